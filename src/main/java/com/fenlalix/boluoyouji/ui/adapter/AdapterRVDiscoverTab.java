/*
 * Lists discover-tab travel notes in a RecyclerView as one row per FgDiscoverTab.DiscoverTab,
 * followed by a single loading row. addData appends only entries not already held in tempSet and
 * then refreshes the list. Binding the loading row while isCanLoadMore is true shows its progress
 * part and calls LoadCallback.onLoad, and tapping a row reports its position and journey id to
 * ItemClickListener. View types are layout resource ids, and each holder stores a type code that
 * decides which child views it finds.
 */
package com.fenlalix.boluoyouji.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenlalix.boluoyouji.R;
import com.fenlalix.boluoyouji.ui.discover.FgDiscoverTab;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 游记doc列表
 */
public class AdapterRVDiscoverTab extends RecyclerView.Adapter<AdapterRVDiscoverTab.MyHolder> {


    private ItemClickListener itemClickListener;

    public static final int TYPE_NORMAL = 1;

    public static final int TYPE_LOAD_MORE = -1;

    private LoadCallback callback;

    /**
     * Starts true and changes only through setCanLoadMore; the adapter itself never turns it off.
     */
    private boolean isCanLoadMore;

    private LayoutInflater layoutInflater;

    private Context context = null;

    private List<FgDiscoverTab.DiscoverTab> list;

    // already added items, used to skip duplicates in addData
    private Set tempSet = new HashSet();

    public AdapterRVDiscoverTab(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);

        isCanLoadMore = true;

        list = new ArrayList<>();
    }

    public void setLoadCallback(LoadCallback callback) {
        this.callback = callback;
    }

    public interface LoadCallback {
        void onLoad();
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }


    public boolean isCanLoadMore() {
        return isCanLoadMore;
    }

    public void setCanLoadMore(boolean canLoadMore) {
        isCanLoadMore = canLoadMore;
    }

    /**
     * Clearing tempSet as well lets previously seen items be added again. Like removeData, it does
     * not notify the RecyclerView.
     */
    public void cleanData() {
        list.clear();
        tempSet.clear();
    }

    public int getDataSize() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Position list.size() is the loading row. With 5 items, positions 0-4 are rows and 5 is
        // loading; an empty list has only the loading row, at 0. The loading layout is the one the
        // calendar adapter also uses.
        return position == list.size() ? R.layout.item_rv_calendar_loading : R.layout.item_rv_discover_tab_fg;

    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(viewType, parent, false);

        // viewType is the layout id from getItemViewType, so it is inflated directly and mapped to
        // type code -1 or 1.
        return viewType == R.layout.item_rv_calendar_loading ? new MyHolder(view, -1) : new MyHolder(view, 1);
    }

    @Override
    public void onBindViewHolder(final MyHolder holder, final int position) {
        switch (holder.getType()) {
            case TYPE_LOAD_MORE:
                // Inside the loading layout, need_load_more is hidden and is_load_more is shown
                // before onLoad is called, so callback must already be set. With loading off, the
                // row is GONE and takes no space.
                if (isCanLoadMore) {
                    holder.llLoadMore.setVisibility(View.VISIBLE);
                    holder.llLoadMore.findViewById(R.id.need_load_more).setVisibility(View.GONE);
                    holder.llLoadMore.findViewById(R.id.is_load_more).setVisibility(View.VISIBLE);
                    callback.onLoad();
                } else {
                    holder.llLoadMore.setVisibility(View.GONE);
                }
                break;
            case TYPE_NORMAL:
                // A new listener is created on each bind and captures this bind's position. It
                // always passes true as isNeedLookLater, and itemClickListener must be set before
                // a tap.
                holder.lcSurface.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        itemClickListener.onItemClick(position, list.get(position).getJourneyId(), true);
                    }
                });
                holder.tvTitle.setText(list.get(position).getJourneyName());
                holder.tvName.setText(list.get(position).getUserName());
                holder.tvViewCount.setText(list.get(position).getViewCount());
                holder.tvFavoriteCount.setText(list.get(position).getFavoriteCount());
                // Glide shows ic_nopic while the cover loads and also when loading it fails.
                Glide.with(context)
                        .load(list.get(position).getCoverPic())
                        .placeholder(R.mipmap.ic_nopic)
                        .error(R.mipmap.ic_nopic)
                        .into(holder.ivPic);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // The +1 is the loading row, which is present even when the list is empty.
        return list.size() + 1;
    }

    /**
     * tempSet is not cleared here, so items seen before a clear are still treated
     * as duplicates when reloaded.
     */
    public void removeData() {
        list.clear();
    }

    public void addData(List<FgDiscoverTab.DiscoverTab> list) {
        List<FgDiscoverTab.DiscoverTab> tempList = new ArrayList<>();
        for (FgDiscoverTab.DiscoverTab d : list) {
            // Set.add returns false for an item already present by equals and hashCode, so
            // duplicates within the same batch and against earlier batches are both dropped, and
            // first-seen order is kept.
            if (tempSet.add(d)) {
                tempList.add(d);
            }
        }

        this.list.addAll(tempList);
        notifyDataSetChanged();
    }

    /**
     * 操作回调
     */
    public interface ItemClickListener {
        void onItemClick(int position, String journeyId, boolean isNeedLookLater);
    }

    static class MyHolder extends RecyclerView.ViewHolder {

        /**
         * Either -1 for the loading row or TYPE_NORMAL; it selects which child views the
         * constructor finds.
         */
        int type;
        LinearLayout lcSurface;
        ImageView ivPic;
        TextView tvTitle;
        TextView tvName;
        TextView tvViewCount;
        TextView tvFavoriteCount;

        LinearLayout llLoadMore;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public MyHolder(View itemView, int type) {
            super(itemView);
            setType(type);
            switch (type) {
                case -1:
                    llLoadMore = (LinearLayout) itemView.findViewById(R.id.calendar_load_more);
                    break;

                case TYPE_NORMAL:
                    lcSurface = (LinearLayout) itemView.findViewById(R.id.lc_surface);
                    ivPic = (ImageView) itemView.findViewById(R.id.iv_pic);
                    tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
                    tvName = (TextView) itemView.findViewById(R.id.tv_name);
                    tvViewCount = (TextView) itemView.findViewById(R.id.tv_view_count);
                    tvFavoriteCount = (TextView) itemView.findViewById(R.id.tv_favorite_count);
                    break;
            }
        }
    }
}
