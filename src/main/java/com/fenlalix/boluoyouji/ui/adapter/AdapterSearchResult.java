/*
 * Shows destination search results as name rows. When the search type is "3", the last entry is
 * shown as an "add destination" row instead of a result. Taps go through one shared listener that
 * reads a tag: a result row reports its list position, and the add row reports -1. The listener
 * always receives R.id.lc_list_item as the view id.
 */
package com.fenlalix.boluoyouji.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlalix.boluoyouji.R;
import com.fenlalix.boluoyouji.model.DestinationInfo;
import com.fenlalix.boluoyouji.utils.LogUtil;

import java.util.List;

/**
 * 搜索条的列表
 */
public class AdapterSearchResult extends RecyclerView.Adapter<AdapterSearchResult.MyHolder> {
    private List<DestinationInfo> destinationInfoList = null;
    private Context context = null;
    private OnListItemClickListener clickListener;
    /**
     * Only the value "3" turns on the add-destination row; the comparison is made with equals on
     * this field, so it must not be null.
     */
    private String searchType = "";
    public interface OnListItemClickListener {
        void onItemClick(int view, int position);
    }
    public AdapterSearchResult(List<DestinationInfo> data, Context context, String type) {
        destinationInfoList = data;
        this.context = context;
        this.searchType = type;
    }

    public void setOnItemClickListener(OnListItemClickListener listener){
        clickListener = listener;
    }
    private View.OnClickListener onItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // An untagged view is ignored. A tag of -1 comes from the add row and tells the
            // listener that the user chose to add the typed name.
            Integer position = (Integer) v.getTag();
            if (position != null){
                clickListener.onItemClick(R.id.lc_list_item,position);
            }
        }
    };
    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid_search_result, parent, false);
        MyHolder holder = new MyHolder(view, viewType);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        if (searchType.equals("3")){
            // With four entries and type "3", positions 0 to 2 show names, and position 3 shows
            // the add row with its text built from the last entry's name.
            if (position == destinationInfoList.size()-1){
                holder.resultLayout.setVisibility(View.INVISIBLE);
                holder.addLayout.setVisibility(View.VISIBLE);
                if (destinationInfoList.get(position) != null ) {
                    holder.addText.setText("添加目的地\"" + destinationInfoList.get(position).getName() + "\"");
                    // The tag of -1 marks the add row, so the listener does not receive a list
                    // position for it.
                    holder.addLayout.setTag(-1);
                    holder.addLayout.setOnClickListener(onItemClick);
                }
                holder.resultLayout.setTag(position);
                holder.resultLayout.setOnClickListener(onItemClick);
            }else{
                // Both layouts exist in every cell, so each bind sets both visibilities; otherwise
                // a recycled cell could keep the add row showing.
                holder.resultLayout.setVisibility(View.VISIBLE);
                holder.addLayout.setVisibility(View.INVISIBLE);
                if (destinationInfoList.get(position) != null ) {
                    holder.searchHotText.setText(destinationInfoList.get(position).getName());
                }
                holder.resultLayout.setTag(position);
                holder.resultLayout.setOnClickListener(onItemClick);
            }
        }else{
            holder.resultLayout.setVisibility(View.VISIBLE);
            holder.addLayout.setVisibility(View.INVISIBLE);
            if (destinationInfoList.get(position) != null ) {
                holder.searchHotText.setText(destinationInfoList.get(position).getName());
            }
            holder.resultLayout.setTag(position);
            holder.resultLayout.setOnClickListener(onItemClick);
        }
        LogUtil.e("搜索结果，，，，，，，"+destinationInfoList.get(position).getName());
    }

    @Override
    public int getItemCount() {
        // Logs the list size on every call and returns it unchanged, so the add row takes up one
        // of the entries rather than adding an extra row.
        LogUtil.e("搜索结果数量，，，，，，，"+ destinationInfoList.size());
        return destinationInfoList.size();
    }

    class MyHolder extends RecyclerView.ViewHolder {
        TextView searchHotText, addText;
        RelativeLayout linearLayout, resultLayout, addLayout;


        public MyHolder(View itemView, int type) {
            super(itemView);
            searchHotText = (TextView) itemView.findViewById(R.id.item_search_result_text);
            addText = (TextView) itemView.findViewById(R.id.item_search_add_text);
            linearLayout = (RelativeLayout) itemView.findViewById(R.id.item_search_result);
            resultLayout = (RelativeLayout) itemView.findViewById(R.id.item_search_result_layout);
            addLayout = (RelativeLayout) itemView.findViewById(R.id.item_search_add_layout);
        }
    }

}
