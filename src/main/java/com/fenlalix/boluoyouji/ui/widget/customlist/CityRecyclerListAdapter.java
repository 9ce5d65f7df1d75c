/*
 * Backs a reorderable list of city stops for the hosting CustomCityActivity, which the context
 * must be, with one row per day labeled D1, D2 and so on. Row taps and delete-button taps go
 * through one shared click handler to an OnListItemClickListener. setEditStatus switches rows
 * between normal mode, where rows respond to taps, and edit mode, where the delete buttons show
 * and rows ignore taps. Drag and swipe callbacks from ItemTouchHelperAdapter edit the caller's
 * list in place. A swipe tells the activity and then removes the city at once, but it is refused
 * for the last remaining city; a move is swapped right away and passed to switchCity only when the
 * row's touch ends.
 */
package com.fenlalix.boluoyouji.ui.widget.customlist;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlalix.boluoyouji.R;
import com.fenlalix.boluoyouji.model.CustomCityData;
import com.fenlalix.boluoyouji.ui.customTrip.CustomCityActivity;
import com.fenlalix.boluoyouji.utils.LogUtil;
import com.fenlalix.boluoyouji.utils.MyToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CityRecyclerListAdapter extends RecyclerView.Adapter <CityRecyclerListAdapter.ItemViewHolder>
        implements ItemTouchHelperAdapter {


    private Context context;

    /**
     * The constructor replaces this with the caller's own list, so every swap, removal and day
     * label here changes the caller's data.
     */
    private List<CustomCityData.CityData> mItems = new ArrayList<CustomCityData.CityData>();

    /**
     * Kind of the latest drag or swipe, MOVE or DELETE, or -1 before any; read by
     * ItemViewHolder.onItemClear.
     */
    private int type = -1;
    private final static int MOVE = 1;
    private final static int DELETE = 2;
    /**
     * From and to positions of the latest move; for a delete only position1 is set.
     */
    private int position1 = -1;
    private int position2 = -1;
    private View.OnLongClickListener onLongClickListener = null;
    public final static int Status_Normal = 1;
    public final static int Status_Edit = 2;
    //当前状态，默认
    private int curStatus = Status_Normal;
    /**
     * Action codes passed to OnListItemClickListener.onItemClick.
     */
    public final static int ClickAction_Delete = 1;
    public final static int ClickAxtion_View = 2;


    private OnStartDragListener mDragStartListener;

    //上层回调
    private OnListItemClickListener clickListener;
    public interface OnListItemClickListener {
        public void onItemClick(int clickAction,int position);
    }
    /**
     * Shared by the row and its delete button. The position comes from the tag set in
     * onBindViewHolder, a null tag ends the click silently, and the delete button's id selects
     * ClickAction_Delete. clickListener must be set before any tap.
     */
    private View.OnClickListener onItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Integer position = (Integer) v.getTag();
            int clickAction =ClickAxtion_View ;
            if (position == null) {
                return;
            }
            int id = v.getId();
            clickAction = id == R.id.ibt_delete ?ClickAction_Delete:clickAction;
            clickListener.onItemClick(clickAction, position);
        }
    };

    public void setOnItemClickListener(OnListItemClickListener listener) {
        this.clickListener = listener;
    }

    public void setItemOnLongClickListener(View.OnLongClickListener onLongClickListener) {
        this.onLongClickListener = onLongClickListener;
    }

    //设置编辑状态
    public void setEditStatus(int status) {
        curStatus = status;
        // Rebinding every row applies the new status to delete-button visibility and row click
        // listeners.
        notifyDataSetChanged();
    }

    public int getEditStatus() {
        return curStatus;
    }

    public CityRecyclerListAdapter(Context context, OnStartDragListener dragStartListener,
                                   List<CustomCityData.CityData> mlist) {
        this.context = context;
        mDragStartListener = dragStartListener;
        // The list is kept by reference, not copied.
        this.mItems = mlist;
    }



    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_custom_list, parent, false);
        ItemViewHolder itemViewHolder = new ItemViewHolder(view);
        return itemViewHolder;
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {
        holder.linearLayout.setOnLongClickListener(onLongClickListener);
        // Example: position 0 is labeled D1 and position 2 is labeled D3; the same label is
        // written into the item, so an item's day follows the row it was last bound to.
        holder.day.setText("D" + (position + 1));
        mItems.get(position).setDay("D" + (position + 1));
        holder.name.setText(mItems.get(position).getLocationName());
        //绑定对应位置的数据到viewholder
        holder.linearLayout.setTag(position);
        // In edit mode a row tap does nothing, which leaves the delete button as the only tap
        // target.
        if (curStatus == Status_Edit) {
            holder.linearLayout.setOnClickListener(null);
        } else {
            holder.linearLayout.setOnClickListener(onItemClick);
        }
        //删除按钮
        holder.ibtDelete.setTag(position);
        holder.ibtDelete.setOnClickListener(onItemClick);
        if (curStatus == Status_Edit) {
            holder.ibtDelete.setVisibility(View.VISIBLE);
        } else {
            holder.ibtDelete.setVisibility(View.GONE);
        }

    }


    @Override
    public void onItemDismiss(int position) {
        type = DELETE;
        position1 = position;
        // Example: with three cities, a swipe at 1 calls deleteCity(1) before the item leaves the
        // list; with one city the swipe is refused with a toast.
        if (mItems.size() > 1) {

            ((CustomCityActivity)context).deleteCity(position1);
            mItems.remove(position);
            notifyItemRemoved(position);
        } else {
            MyToast.showToast("地图攻略最少需要有一个住宿地", context);
            // Row 0, the only row, is rebound and drawn again, since nothing was removed.
            notifyItemChanged(0);
        }


    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Each call overwrites the stored pair, so if it runs more than once before the touch
        // ends, e.g. (0,1) then (1,2), only (1,2) reaches switchCity.
        type = MOVE;
        position1 = fromPosition;
        position2 = toPosition;
        Collections.swap(mItems, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        // Returning true reports that the move was applied.
        return true;
    }


    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public List getData() {
        // Returns the live list, not a copy.
        return mItems;
    }


    /**
     * Inner rather than static, so onItemClear can read the adapter's context and last gesture.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder
            implements ItemTouchHelperViewHolder {

        public final TextView day;
        public final TextView name;
        public LinearLayout linearLayout;
        public ImageButton ibtDelete;

        public ItemViewHolder(View itemView) {
            super(itemView);
            day = (TextView) itemView.findViewById(R.id.item_custom_day);
            name = (TextView) itemView.findViewById(R.id.item_custom_name);
            linearLayout = (LinearLayout) itemView.findViewById(R.id.item_custom_layout);
            ibtDelete = (ImageButton) itemView.findViewById(R.id.ibt_delete);
        }

        @Override
        public void onItemSelected() {
        }

        @Override
        public void onItemClear() {
            LogUtil.e("结束触摸");
            // A drag is reported to the activity only now, with the last stored positions; a
            // delete was already reported in onItemDismiss, so that branch does nothing.
            if (type == MOVE) {
                ((CustomCityActivity)context).switchCity(position1, position2);
            } else if (type == DELETE) {
            }
        }
    }


}
