/*
 * Shows destination search results in a RecyclerView under one sticky header, turning each country
 * entry into the country row followed by one row per city. setData copies the incoming list,
 * builds the flattened list and refreshes the view. getItemCount works out the same count from the
 * copied list, while binding and clicks read the flattened list by position. Each row shows a
 * short name and a country, city or spot label. A tap passes the entry's id, type, names, area
 * rectangle, coordinates and country fields to the registered listener.
 */
package com.fenlalix.boluoyouji.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import com.fenlalix.boluoyouji.R;
import com.fenlalix.boluoyouji.model.DiscoverSearchIndex;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果
 */

public class AdapterDiscoverSearchIndexRV extends RecyclerView.Adapter<AdapterDiscoverSearchIndexRV.MyHolder> implements StickyRecyclerHeadersAdapter {


    private ItemClickListener clickListener ;
    /**
     * Copy of the last list given to setData, in the order received; getItemCount counts from it.
     */
    private List<DiscoverSearchIndex> destinationInfoList = new ArrayList<>();
    /**
     * The flattened rows that are actually bound and clicked. Its size has to equal the count
     * getItemCount works out from destinationInfoList.
     */
    private List<DiscoverSearchIndex> discoverSearchIndices = new ArrayList<>();

    private View.OnClickListener onItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the position set at bind time, so every value comes from the flattened
            // entry at that index. For a city row built in setData, the country code and area are
            // those of its parent country.
            Integer position = (Integer) v.getTag();
            if (position != null) {
                clickListener.onItemClick(
                        position,
                        discoverSearchIndices.get(position).getId(),
                        discoverSearchIndices.get(position).getType(),
                        discoverSearchIndices.get(position).getName(),
                        discoverSearchIndices.get(position).getShortName(),
                        discoverSearchIndices.get(position).getArearect(),
                        discoverSearchIndices.get(position).getX(),
                        discoverSearchIndices.get(position).getY(),
                        discoverSearchIndices.get(position).getCountryCode(),
                        discoverSearchIndices.get(position).getCountryArea()

                );
            }
        }
    };

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_discover_search_index, parent, false);
        MyHolder vh = new MyHolder(v);
        return vh;
    }

    /**
     * Sets on item click listener.
     *
     * @param clickListener the click listener
     */
    public void setOnItemClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Sets data.
     *
     * @param destinationInfoList the destination info list
     */
    public void setData(List<DiscoverSearchIndex> destinationInfoList) {
        // A null list is ignored, and the previous rows stay.
        if (destinationInfoList != null) {
            this.destinationInfoList.clear();
            this.destinationInfoList.addAll(destinationInfoList);
            discoverSearchIndices = new ArrayList<>();
            for (DiscoverSearchIndex discoverSearchIndex : this.destinationInfoList) {
                // Type "1" marks a country. The country is added first, then each of its cities
                // becomes a new type "2" entry. For example, country "X" with cities "A" and "B"
                // gives the rows X, "A(X)" and "B(X)".
                if (discoverSearchIndex.getType().equals("1")) {
                    discoverSearchIndices.add(discoverSearchIndex);
                    for (DiscoverSearchIndex.City city : discoverSearchIndex.getCityList()) {
                        DiscoverSearchIndex discoverSearchIndex1 = new DiscoverSearchIndex();
                        // The full name joins city and country. The short name, which is what the
                        // row displays, is the city alone.
                        discoverSearchIndex1.setName(city.getName() + "(" + discoverSearchIndex.getName() + ")");
                        discoverSearchIndex1.setId(city.getId());
                        discoverSearchIndex1.setShortName(city.getName());
                        discoverSearchIndex1.setEnglishName(city.getEnglishName());
                        discoverSearchIndex1.setX(city.getX());
                        discoverSearchIndex1.setY(city.getY());
                        discoverSearchIndex1.setArearect(city.getArearect());
                        discoverSearchIndex1.setType("2");// 城市
                        discoverSearchIndex1.setCountryArea(discoverSearchIndex.getArearect());
                        discoverSearchIndex1.setCountryCode(discoverSearchIndex.getId());
                        discoverSearchIndex1.setCountryName(discoverSearchIndex.getName());
                        discoverSearchIndices.add(discoverSearchIndex1);
                    }
                } else {
                    discoverSearchIndices.add(discoverSearchIndex);
                }
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        // Guards against binding while the flattened list is still empty.
        if(discoverSearchIndices.size()!=0) {
            holder.indexName.setText(discoverSearchIndices.get(position).getShortName());
            // Picks the label by type: "1" gives country, "2" gives city, and any other value
            // gives spot.
            if (discoverSearchIndices.get(position).getType().equals("1")) {
                holder.indexType.setText("国家");
            } else if (discoverSearchIndices.get(position).getType().equals("2")) {
                holder.indexType.setText("城市");
            } else {
                holder.indexType.setText("景点");
            }
            holder.indexLayout.setTag(position);
            holder.indexLayout.setOnClickListener(onItemClick);
        }
    }

    @Override
    public long getHeaderId(int position) {
        // getItem returns "1" for every position, so every row gets the same header id, the
        // character code of '1' (49). The sticky header library therefore groups the whole list
        // under a single header.
        return getItem(position).charAt(0);
    }

    /**
     * Get item string.
     *
     * @param position the position
     * @return the string
     */
    public String getItem(int position) {
        return "1";
    }

    @Override
    public MyHolder2 onCreateHeaderViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.discover_index_text_header, parent, false);
        MyHolder2 vh = new MyHolder2(v);
        return vh;
    }

    /**
     * The header text is fixed and does not depend on position.
     */
    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((MyHolder2) holder).headerName.setText("目的地");
    }

    @Override
    public int getItemCount() {
        // Counts one for each entry, plus the size of its city list when the entry is a country,
        // matching the flattening in setData. One country with two cities plus one spot gives 1 +
        // 2 + 1 = 4.
        int size = 0;
        if (destinationInfoList != null) {
            size = 0;
            for (DiscoverSearchIndex discoverSearchIndex : destinationInfoList) {
                size++;
                if (discoverSearchIndex.getType().equals("1")) {
                    size += destinationInfoList.get(destinationInfoList.indexOf(discoverSearchIndex)).getCityList().size();
                }
            }
        }
        return size;
    }

    /**
     * The type My holder.
     */
    public static class MyHolder extends RecyclerView.ViewHolder {


        /**
         * The Index name.
         */
        public TextView indexName, /**
         * The Index type.
         */
        indexType;
        /**
         * The Index layout.
         */
        public RelativeLayout indexLayout;

        /**
         * Instantiates a new My holder.
         *
         * @param itemView the item view
         */
        public MyHolder(View itemView) {
            super(itemView);
            indexName = (TextView) itemView.findViewById(R.id.index_name);
            indexType = (TextView) itemView.findViewById(R.id.index_type);
            indexLayout = (RelativeLayout) itemView.findViewById(R.id.index_layout);
        }
    }

    /**
     * The interface Item click listener.
     */
    public interface ItemClickListener {
        /**
         * On item click.
         *
         * @param position    the position
         * @param Id          the id
         * @param type        the type
         * @param searchKey   the search key
         * @param shortName   the short name
         * @param arearect    the arearect
         * @param x           the x
         * @param y           the y
         * @param countryCode the country code
         * @param countryArea the country area
         */
        void onItemClick(int position, String Id, String type, String searchKey, String shortName, String arearect, String x, String y, String countryCode, String countryArea);
    }

    /**
     * The type My holder 2.
     */
    public static class MyHolder2 extends RecyclerView.ViewHolder {

        /**
         * The Header name.
         */
        public TextView headerName;

        /**
         * Instantiates a new My holder 2.
         *
         * @param itemView the item view
         */
        public MyHolder2(View itemView) {
            super(itemView);
            headerName = (TextView) itemView.findViewById(R.id.index_head_text);
        }
    }
}
