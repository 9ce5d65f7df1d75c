package com.fenlalix.boluoyouji.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlalix.boluoyouji.R;
import com.fenlalix.boluoyouji.model.UserPoint;

import java.util.List;

/**
 * 添加景点-搜索结果
 */

public class AdapterAddSpotSearchResult extends RecyclerView.Adapter<AdapterAddSpotSearchResult.MyHolder> {
    private Context context = null;
    private List<UserPoint> userPoints = null;

    private OnListItemClickListener clickListener;
    /**
     * Set by getItemCount and read by onBindViewHolder, so binding relies on the count having been
     * taken first for the current data.
     */
    private boolean isNullResult = false;

    private View.OnClickListener onItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag holds the adapter position set at bind time; an untagged view is ignored.
            Integer position = (Integer) v.getTag();
            if (position != null) {
                clickListener.onItemClick(v.getId(), position);
            }
        }
    };

    public AdapterAddSpotSearchResult(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(OnListItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Does not notify the adapter; the caller must refresh. The list must not be null, since
     * getItemCount reads its size directly.
     */
    public void setData(List<UserPoint> userPoints) {
        this.userPoints = userPoints;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_spot_search_result, parent, false);
        MyHolder vh = new MyHolder(v, viewType);
        return vh;
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        // The message row clears the tag, so onItemClick ignores taps on it even if the holder kept
        // the listener from an earlier bind.
        if (!isNullResult) {
            holder.searchHotText.setTag(position);
            holder.searchHotText.setOnClickListener(onItemClick);
            holder.searchHotText.setText(userPoints.get(position).getLocationName());
        } else {
            holder.searchHotText.setTag(null);
            holder.searchHotText.setText("抱歉，没有搜索到您要的景点");
        }
    }

    @Override
    public int getItemCount() {
        // an empty result still shows one row with the "nothing found" message
        int size = 1;
        // An empty list gives 1, so there is always exactly one row to show the message.
        if (userPoints.size() != 0) {
            isNullResult = false;
            size = userPoints.size();
        } else
            isNullResult = true;
        return size;
    }

    /**
     * The interface On list item click listener.
     */
    public interface OnListItemClickListener {
        /**
         * On item click.
         *
         * @param resourceId the resource id
         * @param position   the position
         */
        public void onItemClick(int resourceId, int position);
    }

    class MyHolder extends RecyclerView.ViewHolder {

        /**
         * The Search hot text.
         */
        TextView searchHotText;

        /**
         * Instantiates a new My holder.
         *
         * @param itemView the item view
         * @param viewType the view type
         */
        public MyHolder(View itemView, int viewType) {
            super(itemView);
            searchHotText = (TextView) itemView.findViewById(R.id.item_search_result_text);
        }
    }

}
