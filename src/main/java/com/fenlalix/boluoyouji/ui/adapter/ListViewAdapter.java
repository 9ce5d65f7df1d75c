/*
 * Backs a ListView with discovery entries followed by one load-more footer row at position
 * list.size(). addData appends only entries not seen before, tracked in tempSet. Tapping an entry
 * reports its index and journey id to ItemClickListener. Tapping the footer switches it to its
 * loading indicator, reports (-1, "", false) and then calls LoadCallback.onLoad. Both listeners
 * must be set before the user taps.
 */
package com.fenlalix.boluoyouji.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

public class ListViewAdapter extends BaseAdapter {

    /**
     * Holds every entry ever added; the duplicate check depends on DiscoverTab's equals and
     * hashCode, and removeData does not empty this set.
     */
    private Set tempSet = new HashSet();
    /**
     * -1：可加载更多
     * 1：常规数据
     */
    public final static int TYPE_LOAD_MORE = -0x1;
    public final static int TYPE_NORMAL = 0x1;
    /**
     * Read each time the footer is built in getView; setCanLoadMore does not refresh the list by
     * itself.
     */
    private boolean isCanLoadMore = true;

    @Override
    public int getCount() {
        // Adds one slot for the footer: with 10 entries there are 11 rows, and position 10 is the
        // footer.
        return list.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    private Context mContext;
    private LoadCallback callback;
    private ItemClickListener itemClickListener;
    private List<FgDiscoverTab.DiscoverTab> list = new ArrayList<>();
    private LayoutInflater inflater;
    public ListViewAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        MyHolder holder = null;
        if (view == null) {
            view = inflater.inflate(R.layout.item_rv_discover_tab_fg, null);
            holder = new MyHolder(view, TYPE_NORMAL);
            view.setTag(holder);
        } else if (i < list.size()) {
            view = inflater.inflate(R.layout.item_rv_discover_tab_fg, null);
            if (view.getTag() != null) {
                holder = (MyHolder) view.getTag();
            } else if(view.getTag() == null) {
                holder = new MyHolder(view, TYPE_NORMAL);
            }
            view.setTag(holder);
        }
        // Entry rows capture their index i in the click listener, which reports the index together
        // with that entry's journey id.
        if (i < list.size()) {
            holder.lcSurface.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(i, list.get(i).getJourneyId(), true);
                }
            });
            holder.tvTitle.setText(list.get(i).getJourneyName());
            holder.tvName.setText(list.get(i).getUserName());
            holder.tvViewCount.setText(list.get(i).getViewCount());
            holder.tvFavoriteCount.setText(list.get(i).getFavoriteCount());
            Glide.with(mContext)
                    .load(list.get(i).getCoverPic())
                    .placeholder(R.mipmap.ic_nopic)
                    .error(R.mipmap.ic_nopic)
                    .into(holder.ivPic);
        } else if (i == list.size()){
            // The footer layout is inflated anew on every call rather than taken from the recycled
            // view.
            view = inflater.inflate(R.layout.item_rv_calendar_loading, null);
            MyHolder holders = new MyHolder(view, TYPE_LOAD_MORE);
            // While more can load, the footer shows the "need load more" prompt and hides the
            // loading indicator; otherwise the whole footer is hidden.
            if (isCanLoadMore) {
                holders.llLoadMore.setVisibility(View.VISIBLE);
                holders.llLoadMore.findViewById(R.id.need_load_more).setVisibility(View.VISIBLE);
                holders.llLoadMore.findViewById(R.id.is_load_more).setVisibility(View.GONE);
                holders.llLoadMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Shows the loading indicator before notifying the listener and the
                        // callback, so the footer reflects the pending load at once.
                        holders.llLoadMore.findViewById(R.id.need_load_more).setVisibility(View.GONE);
                        holders.llLoadMore.findViewById(R.id.is_load_more).setVisibility(View.VISIBLE);
                        itemClickListener.onItemClick(-1, "", false);
                        callback.onLoad();
                    }
                });
            } else {
                holders.llLoadMore.setVisibility(View.GONE);
            }
        }


        return view;
    }

    public void setLoadCallback(LoadCallback callback) {
        this.callback = callback;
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
     * Uses RecyclerView.ViewHolder only as a holder of view references; the type picks which views
     * are looked up, and the others stay null.
     */
    static class MyHolder extends RecyclerView.ViewHolder {

        LinearLayout lcSurface;
        ImageView ivPic;
        TextView tvTitle;
        TextView tvName;
        TextView tvViewCount;
        TextView tvFavoriteCount;
        LinearLayout llLoadMore;
        int type;

        public MyHolder(View itemView, int type) {
            super(itemView);
            this.setType(type);
            switch (type) {
                case TYPE_NORMAL:
                    lcSurface = (LinearLayout) itemView.findViewById(R.id.lc_surface);
                    ivPic = (ImageView) itemView.findViewById(R.id.iv_pic);
                    tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
                    tvName = (TextView) itemView.findViewById(R.id.tv_name);
                    tvViewCount = (TextView) itemView.findViewById(R.id.tv_view_count);
                    tvFavoriteCount = (TextView) itemView.findViewById(R.id.tv_favorite_count);
                    break;
                case TYPE_LOAD_MORE:
                    llLoadMore = (LinearLayout) itemView.findViewById(R.id.calendar_load_more);
                    break;
            }
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    public interface ItemClickListener {
        void onItemClick(int position, String journeyId, boolean journeyDetail);
    }

    public interface LoadCallback{
        void onLoad();
    }

    /**
     * Filters the incoming list through tempSet before appending: with A and B already added,
     * adding B and C appends only C. It then refreshes the list.
     */
    public void addData(List<FgDiscoverTab.DiscoverTab> list) {
        List<FgDiscoverTab.DiscoverTab> tempList = new ArrayList<>();
        for (FgDiscoverTab.DiscoverTab d : list) {
            if (tempSet.add(d)) {
                tempList.add(d);
            }
        }
        this.list.addAll(tempList);
        notifyDataSetChanged();
    }

    /**
     * Clears the shown entries without notifying the list and without clearing tempSet, so entries
     * added earlier are still filtered out by later addData calls.
     */
    public void removeData() {
        this.list.clear();
    }

}
