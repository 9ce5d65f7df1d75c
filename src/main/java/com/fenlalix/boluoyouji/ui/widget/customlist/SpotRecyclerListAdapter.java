/*
 * Backs a reorderable list of spots for the hosting CustomSpotActivity, which the context must be,
 * and shows each spot's location name. Taps reach an OnListItemClickListener through one shared
 * handler. setEditStatus switches between rows that respond to taps and visible delete buttons. A
 * swipe tells the activity through deleteSpot, removes the spot from the caller's list with no
 * minimum count, and rebinds the rows after it. A drag swaps items in place, and the move reaches
 * switchSpot only when the row's touch ends.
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
import com.fenlalix.boluoyouji.model.CustomSpotData;
import com.fenlalix.boluoyouji.ui.customTrip.CustomSpotActivity;
import com.fenlalix.boluoyouji.utils.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SpotRecyclerListAdapter extends RecyclerView.Adapter<SpotRecyclerListAdapter.ItemViewHolder>
        implements ItemTouchHelperAdapter {

    private Context context;

    /**
     * The constructor replaces this with the caller's own list; swaps and removals here change
     * that list.
     */
    private List<CustomSpotData.LocData> mItems = new ArrayList<CustomSpotData.LocData>();

    /**
     * Latest gesture kind and its positions, kept for onItemClear; -1 until a gesture happens.
     */
    private int type = -1;
    private final static int MOVE = 1;
    private final static int DELETE = 2;
    private int position1 = -1;
    private int position2 = -1;
    private View.OnLongClickListener onLongClickListener = null;
    public final static int Status_Normal = 1;
    public final static int Status_Edit = 2;
    //当前状态，默认
    private int curStatus = Status_Normal;
    /**
     * Codes sent to onItemClick to tell a delete-button tap from a row tap.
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
     * Both the row and the delete button use this handler. Their position tag decides which item,
     * and a missing tag makes the click a no-op. It assumes a click listener has been set.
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
        // notifyDataSetChanged rebinds all rows so each one picks up the new delete-button
        // visibility and click setting.
        notifyDataSetChanged();
    }

    public int getEditStatus() {
        return curStatus;
    }


    public SpotRecyclerListAdapter(Context context, OnStartDragListener dragStartListener,
                                   List<CustomSpotData.LocData> mlist) {
        this.context = context;
        mDragStartListener = dragStartListener;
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
        // Only the name is filled in; the day TextView is not set here.
        CustomSpotData.LocData contact = mItems.get(position);
        holder.name.setText(contact.getLocationName());

        // onItemClick reports this tag, so it has to be refreshed whenever rows shift.
        holder.linearLayout.setTag(position);
        // Rows ignore taps in edit mode; only the delete button responds.
        if (curStatus == Status_Edit) {
            holder.linearLayout.setOnClickListener(null);
        } else {
            holder.linearLayout.setOnClickListener(onItemClick);
        }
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
        // There is no minimum count, so even the last spot can be swiped away.
        type = DELETE;
        position1 = position;
        ((CustomSpotActivity) context).deleteSpot(position1);
        // The activity is told first, and then the item leaves the shared list.
        mItems.remove(position);
        // Example: removing index 1 from five items leaves four, and the range call below rebinds
        // rows 1 to 3 so their tags read 1, 2 and 3.
        notifyItemRemoved(position);
        // 后面的行前移一位，重绑以更新它们的位置标签
        notifyItemRangeChanged(position, mItems.size() - position);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // The stored pair is overwritten on every call, so only the latest pair reaches
        // switchSpot.
        type = MOVE;
        position1 = fromPosition;
        position2 = toPosition;
        Collections.swap(mItems, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        // Returning true tells the caller that the swap was applied.
        return true;
    }


    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public List getData() {
        // Hands out the live list rather than a copy.
        return mItems;
    }

    /**
     * Inner class, so onItemClear can reach the adapter's context and gesture state.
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
            // Moves are passed to the activity only now, when the touch ends; deletes were already
            // handled in onItemDismiss.
            if (type == MOVE) {
                ((CustomSpotActivity) context).switchSpot(position1, position2);
            } else if (type == DELETE) {
            }
        }
    }


}
