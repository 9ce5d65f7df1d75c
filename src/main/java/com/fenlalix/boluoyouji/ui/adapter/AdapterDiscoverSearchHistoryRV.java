package com.fenlalix.boluoyouji.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlalix.boluoyouji.R;

/**
 * The type Adapter discover search history rv.
 */
public class AdapterDiscoverSearchHistoryRV extends RecyclerView.Adapter<AdapterDiscoverSearchHistoryRV.MyHolder> {
    private Context context = null;
    private String[] searchHistory;

    private ItemClickListener clickListener;

    private View.OnClickListener onItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Integer position = (Integer) v.getTag();
            if (position != null) {
                // The position tag indexes searchHistory directly, so the array must still be the
                // one bound when the row was drawn.
                clickListener.onItemClick(R.id.lc_list_item, searchHistory[position]);
            }
        }
    };

    /**
     * 构造器
     *
     * @param context the context
     */
    public AdapterDiscoverSearchHistoryRV(Context context) {
        this.context = context;
    }

    /**
     * 响应Item点击
     *
     * @param clickListener the click listener
     */
    public void setOnItemClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * 数组填充
     *
     * @param searchHistory the search history
     */
    public void setData(String[] searchHistory) {
        this.searchHistory = searchHistory;
        notifyDataSetChanged();
    }

    /**
     * 清空历史搜索列表
     */
    public void cleanData() {
        // An empty array rather than null, so later taps and counts still work.
        searchHistory = new String[0];
        notifyDataSetChanged();
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_history, parent, false);
        MyHolder vh = new MyHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        holder.historyText.setText(searchHistory[position]);
        holder.historyLayout.setTag(position);
        holder.historyLayout.setOnClickListener(onItemClick);
    }

    @Override
    public int getItemCount() {
        int size = 0;
        if (searchHistory != null)
            size = searchHistory.length;
        return size;
    }

    /**
     * The interface Item click listener.
     */
    public interface ItemClickListener {
        /**
         * On item click.
         *
         * @param resourceId the resource id
         * @param searchKey  the search key
         */
        void onItemClick(int resourceId, String searchKey);
    }

    /**
     * The type My holder.
     */
    public static class MyHolder extends RecyclerView.ViewHolder {


        /**
         * The History text.
         */
        public TextView historyText;
        /**
         * The History layout.
         */
        public LinearLayout historyLayout;

        /**
         * Instantiates a new My holder.
         *
         * @param itemView the item view
         */
        public MyHolder(View itemView) {
            super(itemView);
            historyText = (TextView) itemView.findViewById(R.id.history_text);
            historyLayout = (LinearLayout) itemView.findViewById(R.id.history_layout);
        }
    }

}
