/*
 * Shows the short names of hot destinations as grid cells and reports a tapped cell to
 * OnListItemClickListener by its position. One shared click listener reads the position back from
 * the tag set on each cell's layout during binding.
 */
package com.fenlalix.boluoyouji.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlalix.boluoyouji.R;
import com.fenlalix.boluoyouji.model.DestinationInfo;

import java.util.List;

/**
 * 搜索条的列表
 */
public class AdapterSearchHot extends RecyclerView.Adapter<AdapterSearchHot.MyHolder> {
    /**
     * The list is kept by reference, so changes made by the caller show up after the next change
     * notification.
     */
    private List<DestinationInfo> destinationInfoList = null;
    private Context context = null;
    private OnListItemClickListener clickListener;
    public interface OnListItemClickListener {
        void onItemClick(int view, int position);
    }
    public AdapterSearchHot(List<DestinationInfo> data,Context context) {
        destinationInfoList = data;
        this.context = context;
    }

    public void setOnItemClickListener(OnListItemClickListener listener){
        clickListener = listener;
    }
    private View.OnClickListener onItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Views that were never tagged are ignored.
            Integer position = (Integer) v.getTag();
            if (position != null){
                // R.id.lc_list_item is always reported as the view id, whichever cell was tapped,
                // so the listener tells cells apart only by position. setOnItemClickListener must
                // be called before a tap.
                clickListener.onItemClick(R.id.lc_list_item,position);
            }
        }
    };
    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid_search_hot, parent, false);
        MyHolder holder = new MyHolder(view, viewType);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        holder.searchHotText.setText(destinationInfoList.get(position).getShortName());
        // The tag is refreshed on every bind so that a recycled cell reports its current position.
        holder.linearLayout.setTag(position);
        holder.linearLayout.setOnClickListener(onItemClick);
    }


    @Override
    public int getItemCount() {
        return destinationInfoList.size();
    }

    class MyHolder extends RecyclerView.ViewHolder {
        TextView searchHotText;
        LinearLayout linearLayout;
        int itemType;

        public MyHolder(View itemView, int type) {
            super(itemView);
            itemType = type;
            searchHotText = (TextView) itemView.findViewById(R.id.item_search_hot_text);
            linearLayout = (LinearLayout) itemView.findViewById(R.id.item_search_hot);
        }
    }

}
