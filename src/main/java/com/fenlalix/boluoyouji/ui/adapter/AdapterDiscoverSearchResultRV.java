/*
 * Feeds a RecyclerView with a search result shown as up to three stacked sections: destinations,
 * then journeys, then users. Each non-empty section is followed by one load-more row, and an empty
 * section is left out together with its load-more row. getItemCount, getItemViewType,
 * onBindViewHolder, onItemClick and the sticky-header methods each work out, from the three list
 * sizes alone, which section and list index a flat position falls on, so their boundary arithmetic
 * must change in step. Bound rows store their position as a view tag, which the shared click
 * listener reads back before calling the ItemClickListener with fifteen arguments.
 */
package com.fenlalix.boluoyouji.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import com.fenlalix.boluoyouji.R;
import com.fenlalix.boluoyouji.model.DiscoverSearchResult;
import com.fenlalix.boluoyouji.utils.CircleTransform;

import java.util.List;

/**
 * Here D, J and U are the sizes of the destination, journey and user lists. For D=2, J=3 and U=1
 * the adapter shows 9 rows: destinations at 0 to 1, load-more at 2, journeys at 3 to 5, load-more
 * at 6, the user at 7, and load-more at 8. An empty section adds no rows, so with D=0 the journeys
 * start at position 0 and the users directly after the journey load-more row.
 */
public class AdapterDiscoverSearchResultRV extends RecyclerView.Adapter<AdapterDiscoverSearchResultRV.MyHolder> implements StickyRecyclerHeadersAdapter{
    /**
     * Holds the whole result. It stays null until setData runs, and until then getItemCount
     * reports 0, so the list stays empty.
     */
    private DiscoverSearchResult discoverSearchResult;
    /**
     * onClick calls this without a null check, so it must be set before a row can be tapped.
     */
    private ItemClickListener clickListener;
    /**
     * Context handed to Glide and Picasso for every image load in onBindViewHolder.
     */
    private Context context;

    public AdapterDiscoverSearchResultRV(Context context) {
        this.context=context;
    }

    /**
     * Replaces the whole result and redraws every row. The append methods below write into the
     * lists of this object, so setData must have stored a non-null result before any of them runs.
     */
    public void setData(DiscoverSearchResult data) {
        discoverSearchResult = data;
        notifyDataSetChanged();
    }
    /**
     * Adds the new destinations to the end of the current destination list in place, then redraws
     * everything. The journey and user sections sit after the destinations, so every later
     * position, including the load-more rows, moves down by the number added.
     */
    public void setDesData(List<DiscoverSearchResult.Destination> destnList){
        for (DiscoverSearchResult.Destination data:destnList) {
            // The list returned by getDestnList is modified directly, so it must accept additions.
            discoverSearchResult.getDestnList().add(data);
        }
        notifyDataSetChanged();
    }
    /**
     * Adds the new journeys in place to the list held by the current result. User rows and the
     * last load-more row move down by the number added, while destination positions stay the same.
     */
    public void setJourData(List<DiscoverSearchResult.Journey> journeyList){
        for (DiscoverSearchResult.Journey data:journeyList) {
            discoverSearchResult.getJourneyList().add(data);
        }
        notifyDataSetChanged();
    }
    /**
     * Users form the last section, so adding users moves only the final load-more row.
     */
    public void setUserData(List<DiscoverSearchResult.User> userList){
        for (DiscoverSearchResult.User data:userList) {
            discoverSearchResult.getUserList().add(data);
        }
        notifyDataSetChanged();
    }

    public void addData() {

    }

    /**
     * The listener is stored once and used by the shared onItemClick for every section.
     */
    public void setOnItemClickListener(ItemClickListener listener) {
        this.clickListener = listener;
    }
    /**
     * Returns R.layout.item_discover_search_result for destination, journey and user rows, and
     * R.layout.item_discover_search_loadmore for the row right after each non-empty section. It
     * returns 0 only for positions at or past getItemCount, which onCreateViewHolder inflates like
     * a result row. Layout ids serve as view types because onCreateViewHolder and the MyHolder
     * constructor compare against them directly.
     */
    @Override
    public int getItemViewType(int position) {
        int type = R.layout.item_discover_search_result;
        // With destinations present, positions 0 to D-1 keep the default result type and position
        // D is the destination load-more row.
        if (discoverSearchResult.getDestnList().size() != 0) {
            if (position >= discoverSearchResult.getDestnList().size()){
                if (position == discoverSearchResult.getDestnList().size()) {
                    type = R.layout.item_discover_search_loadmore;
                } else {
                    if (discoverSearchResult.getJourneyList().size() != 0) {
                        // A value of zero or less for J+D+1-position means the position lies past
                        // the journey rows, and exactly zero marks the journey load-more row at
                        // D+J+1. For example, with D=2 and J=3, position 6 gives 3+2+1-6=0, so it
                        // is a load-more row, while position 5 gives 1 and stays a journey row.
                        if (((discoverSearchResult.getJourneyList().size() + discoverSearchResult.getDestnList().size() + 1 - position) <= 0)){
                            if (discoverSearchResult.getJourneyList().size() + discoverSearchResult.getDestnList().size() + 1 - position == 0) {
                                type = R.layout.item_discover_search_loadmore;
                            } else {
                                if (discoverSearchResult.getUserList().size() != 0) {
                                    // Users run from D+J+2 up to their load-more row at D+J+U+2.
                                    // With D=2, J=3 and U=1, position 8 gives 0 and is load-more,
                                    // and position 7 gives 1, so it keeps the result type.
                                    if((discoverSearchResult.getJourneyList().size() + discoverSearchResult.getDestnList().size() + discoverSearchResult.getUserList().size() + 2 - position <= 0)){
                                        type = discoverSearchResult.getJourneyList().size() + discoverSearchResult.getDestnList().size() + discoverSearchResult.getUserList().size() + 2 - position == 0 ?
                                                R.layout.item_discover_search_loadmore : 0;
                                    }
                                } else {
                                    // No users follow the journeys, so any position past the
                                    // journey load-more row lies outside getItemCount.
                                    type = 0;
                                }
                            }
                        }
                    } else {
                        if (discoverSearchResult.getUserList().size() != 0) {
                            // Without journeys, the users come directly after the destination
                            // load-more row and end with their own load-more row at D+U+1.
                            if (discoverSearchResult.getDestnList().size() + discoverSearchResult.getUserList().size() + 1 - position <= 0) {
                                type = discoverSearchResult.getDestnList().size() + discoverSearchResult.getUserList().size() + 1 - position == 0 ?
                                        R.layout.item_discover_search_loadmore : 0;
                            }
                        } else {
                            type = 0;
                        }
                    }
                }
            }
        } else {
            // With no destinations, journeys start at position 0 and their load-more row sits at
            // position J.
            if (discoverSearchResult.getJourneyList().size() != 0) {
                if (position >= discoverSearchResult.getJourneyList().size()){
                    if (position == discoverSearchResult.getJourneyList().size()) {
                        type = R.layout.item_discover_search_loadmore;
                    } else {
                        if (discoverSearchResult.getUserList().size() != 0) {
                            // Users then fill positions J+1 to J+U, and their load-more row sits
                            // at J+U+1. For example, with J=3 and U=2, position 6 is load-more.
                            if((discoverSearchResult.getUserList().size() + discoverSearchResult.getJourneyList().size() + 1 - position <= 0)){
                                type = discoverSearchResult.getUserList().size() + discoverSearchResult.getJourneyList().size() + 1 - position == 0 ?
                                        R.layout.item_discover_search_loadmore : 0;
                            }
                        } else {
                            type = 0;
                        }
                    }
                }
            } else {
                // With only users, positions 0 to U-1 are users and position U is load-more. With
                // every list empty the type is 0, but getItemCount is then 0 too.
                if (discoverSearchResult.getUserList().size() != 0) {
                    if((discoverSearchResult.getUserList().size() - position <= 0)){
                        type = discoverSearchResult.getUserList().size() - position == 0 ?
                                R.layout.item_discover_search_loadmore : 0;
                    }
                } else {
                    type = 0;
                }
            }
        }
        return type;
    }

    /**
     * Inflates the load-more layout only for its own view type, and the result layout for
     * everything else, including type 0. The view type also goes to MyHolder so it looks up the
     * child views that exist in the inflated layout.
     */
    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyHolder holder;
        View view = null;
        if (viewType == R.layout.item_discover_search_result ) {
            view =LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_discover_search_result, parent, false);
            holder = new MyHolder(view, viewType);
        }else if (viewType == R.layout.item_discover_search_loadmore ){
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_discover_search_loadmore, parent, false);
            holder = new MyHolder(view, viewType);
        }else {
            view =LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_discover_search_result, parent, false);
            holder = new MyHolder(view, viewType);
        }
        return holder;
    }

    /**
     * Follows the same section boundaries as getItemViewType, turns the flat position into an
     * index in the matching list, and either fills a result row or wires a load-more row. Every
     * result branch sets the visibility of both image views and of the journey-only fields,
     * because recycled holders move between sections and would keep the previous row's state.
     * Every bound row gets its position as a tag and the shared onItemClick listener.
     */
    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        if (discoverSearchResult.getDestnList().size()!=0){
           // The destination section comes first, so the position is the destination index itself.
           if (position<discoverSearchResult.getDestnList().size()){
              // A destination with an empty picture shows the placeholder image.
              if (!discoverSearchResult.getDestnList().get(position).getPic().equals("")){
                  // Glide shows the placeholder while loading and also on a failed load. userImg
                  // is hidden because destinations use the rectangular image.
                  Glide.with(context).load(discoverSearchResult.getDestnList().get(position).getPic()).placeholder(R.mipmap.ic_nopic).error(R.mipmap.ic_nopic).into(holder.resultImg);
                  holder.userImg.setVisibility(View.INVISIBLE);
                  holder.resultImg.setVisibility(View.VISIBLE);
              }else {
                  Glide.with(context).load(R.mipmap.ic_nopic).into(holder.resultImg);
                  holder.userImg.setVisibility(View.INVISIBLE);
                  holder.resultImg.setVisibility(View.VISIBLE);
              }
               // An area type of "1" shows the country name with the country label, and any other
               // value shows the city name with the city label.
               if (discoverSearchResult.getDestnList().get(position).getAreaType().equals("1")){
                               holder.resultName.setText(discoverSearchResult.getDestnList().get(position).getCountryName());
                               holder.resultType.setText("国家");
               }else {
                   holder.resultName.setText(discoverSearchResult.getDestnList().get(position).getCityName());
                   holder.resultType.setText("城市");
               }
               // The route-count line is built around the destination's count value.
               holder.resultRouteNum.setText("共"+discoverSearchResult.getDestnList().get(position).getCount()+"条地图攻略");
               // The follow and look counters belong to journey rows. For a destination their
               // numbers are blanked and their labels hidden, so only the name, type and route
               // count show.
               holder.resultFollowText.setVisibility(View.INVISIBLE);
               holder.resultLookText.setVisibility(View.INVISIBLE);
               holder.resultRouteDays.setText("");
               holder.resultFollowNum.setText("");
               holder.resultLookNum.setText("");
               // The tag carries the adapter position that onItemClick uses to find the same
               // destination again.
               holder.resultLayout.setTag(position);
               holder.resultLayout.setOnClickListener(onItemClick);
           }else {
               // Position D is the destination load-more row. That holder only has the loadmore
               // view, so only that view is touched.
               if (position==discoverSearchResult.getDestnList().size()){
                   holder.loadmore.setTag(position);
                   holder.loadmore.setOnClickListener(onItemClick);
               }else {
                   if (discoverSearchResult.getJourneyList().size()!=0){
                       if (discoverSearchResult.getJourneyList().size()+discoverSearchResult.getDestnList().size()+1-position>0){
                           // The journey index skips the D destinations and their load-more row.
                           // For example, with D=2, position 3 gives p=0 and position 5 gives p=2.
                           int p = position-discoverSearchResult.getDestnList().size()-1;
                           //Journey
                           if (discoverSearchResult.getJourneyList()!=null&&discoverSearchResult.getJourneyList().size()>0){
                               // The journey cover has a placeholder while loading but no separate
                               // error image.
                               Glide.with(context).load(discoverSearchResult.getJourneyList().get(p).getCoverPic()).placeholder(R.mipmap.ic_nopic)
                                       .into(holder.resultImg);
                               holder.userImg.setVisibility(View.INVISIBLE);
                               holder.resultImg.setVisibility(View.VISIBLE);
                               holder.resultName.setText(discoverSearchResult.getJourneyList().get(p).getJourneyName());
                               // The day count is shown in parentheses after the name. The
                               // favourite and view counts fill the follow and look number views.
                               holder.resultRouteDays.setText("("+discoverSearchResult.getJourneyList().get(p).getDays()+"天)");
                               holder.resultFollowNum.setText(discoverSearchResult.getJourneyList().get(p).getFavoriteCount());
                               holder.resultLookNum.setText(discoverSearchResult.getJourneyList().get(p).getViewCount());
                               holder.resultRouteDays.setVisibility(View.VISIBLE);
                               holder.resultFollowNum.setVisibility(View.VISIBLE);
                               holder.resultLookNum.setVisibility(View.VISIBLE);
                           }
                           // The destination-only fields are cleared. On journey rows the look
                           // label is shown while the follow label stays hidden.
                           holder.resultType.setText("");
                           holder.resultFollowText.setVisibility(View.INVISIBLE);
                           holder.resultLookText.setVisibility(View.VISIBLE);
                           holder.resultRouteNum.setText("");
                           holder.resultLayout.setTag(position);
                           holder.resultLayout.setOnClickListener(onItemClick);
                       }else {
                           // Position D+J+1 is the journey load-more row.
                           if (discoverSearchResult.getJourneyList().size()+discoverSearchResult.getDestnList().size()+1-position==0) {
                               holder.loadmore.setTag(position);
                               holder.loadmore.setOnClickListener(onItemClick);
                           }else {
                               if (discoverSearchResult.getUserList().size() != 0) {
                                   // The user index skips the destinations, the journeys and both
                                   // of their load-more rows. For example, with D=2 and J=3,
                                   // position 7 gives 7-2-3-2=0.
                                   int p = position-discoverSearchResult.getDestnList().size()-discoverSearchResult.getJourneyList().size()-2;
                                   if ((discoverSearchResult.getJourneyList().size() + discoverSearchResult.getDestnList().size() + discoverSearchResult.getUserList().size() + 2 - position > 0)) {
                                       //User
                                       if (!discoverSearchResult.getUserList().get(p).getPhoto().equals("")) {
                                           // A non-empty photo is loaded by Picasso, cropped round
                                           // by CircleTransform, into userImg, which then replaces
                                           // resultImg. An empty photo falls back to the
                                           // placeholder shown in resultImg.
                                           Picasso.with(context).load(discoverSearchResult.getUserList().get(p).getPhoto()).placeholder(R.mipmap.ic_nopic).error(R.mipmap.ic_nopic).transform(new CircleTransform()).into(holder.userImg);
                                           holder.userImg.setVisibility(View.VISIBLE);
                                           holder.resultImg.setVisibility(View.INVISIBLE);
                                       }else {
                                           Glide.with(context).load(R.mipmap.ic_nopic).into(holder.resultImg);
                                           holder.userImg.setVisibility(View.INVISIBLE);
                                           holder.resultImg.setVisibility(View.VISIBLE);
                                       }
                                       holder.resultType.setText("");
                                       holder.resultName.setText(discoverSearchResult.getUserList().get(p).getUserName());
                                       // Journey-only fields are hidden, not cleared. A recycled
                                       // holder reused for a journey row sets them visible
                                       // again.
                                       holder.resultRouteDays.setVisibility(View.INVISIBLE);
                                       holder.resultFollowNum.setVisibility(View.INVISIBLE);
                                       holder.resultLookNum.setVisibility(View.INVISIBLE);
                                       holder.resultFollowText.setVisibility(View.INVISIBLE);
                                       holder.resultLookText.setVisibility(View.INVISIBLE);
                                       // The route-count line shows how many guides the user has
                                       // published, built from the user's count value.
                                       holder.resultRouteNum.setText("发布了" + discoverSearchResult.getUserList().get(p).getCount() + "条地图攻略");
                                       holder.resultLayout.setTag(position);
                                       holder.resultLayout.setOnClickListener(onItemClick);
                                   }else {
                                       // Position D+J+U+2 is the user load-more row. Anything
                                       // larger lies past getItemCount and binds nothing.
                                       if (((discoverSearchResult.getJourneyList().size() + discoverSearchResult.getDestnList().size() + discoverSearchResult.getUserList().size() + 2 - position) == 0)){
                                           //loadmore
                                           holder.loadmore.setTag(position);
                                           holder.loadmore.setOnClickListener(onItemClick);
                                       }
                                   }
                               }
                           }
                       }
                   }else {
                       if (discoverSearchResult.getUserList().size() != 0) {
                           // Without journeys, user indices skip only the destinations and their
                           // load-more row.
                           int p = position-discoverSearchResult.getDestnList().size()-1;
                           // Users fill positions D+1 to D+U, and D+U+1 is their load-more row.
                           // For example, with D=2 and U=4, position 3 maps to p=0, position 6
                           // maps to p=3, and position 7 is load-more.
                           if (discoverSearchResult.getDestnList().size() + discoverSearchResult.getUserList().size() + 1 - position > 0) {
                               //User
                               holder.resultType.setText("");
                               if (!discoverSearchResult.getUserList().get(p).getPhoto().equals("")) {
                                   Picasso.with(context).load(discoverSearchResult.getUserList().get(p).getPhoto()).placeholder(R.mipmap.ic_nopic).error(R.mipmap.ic_nopic).transform(new CircleTransform()).into(holder.userImg);
                                   holder.userImg.setVisibility(View.VISIBLE);
                                   holder.resultImg.setVisibility(View.INVISIBLE);
                               }else {
                                   Glide.with(context).load(R.mipmap.ic_nopic).into(holder.resultImg);
                                   holder.userImg.setVisibility(View.INVISIBLE);
                                   holder.resultImg.setVisibility(View.VISIBLE);
                               }
                               holder.resultName.setText(discoverSearchResult.getUserList().get(p).getUserName());
                               holder.resultRouteDays.setVisibility(View.INVISIBLE);
                               holder.resultFollowNum.setVisibility(View.INVISIBLE);
                               holder.resultLookNum.setVisibility(View.INVISIBLE);
                               holder.resultFollowText.setVisibility(View.INVISIBLE);
                               holder.resultLookText.setVisibility(View.INVISIBLE);
                               holder.resultRouteNum.setText("发布了" + discoverSearchResult.getUserList().get(p).getCount() + "条地图攻略");
                               holder.resultLayout.setTag(position);
                               holder.resultLayout.setOnClickListener(onItemClick);
                           }else if (discoverSearchResult.getDestnList().size() + discoverSearchResult.getUserList().size() + 1 - position == 0) {
                               //loadmore
                               holder.loadmore.setTag(position);
                               holder.loadmore.setOnClickListener(onItemClick);
                           }
                       }
                   }
               }
           }
        }else {
            // With no destinations, journeys begin at position 0, so the position is the journey
            // index directly.
            if (discoverSearchResult.getJourneyList().size()!=0){
                if (position<discoverSearchResult.getJourneyList().size()){
                    if (holder.resultType!=null){
                        holder.resultType.setText("");
                    }
                    //Journey
                    if (discoverSearchResult.getJourneyList()!=null&&discoverSearchResult.getJourneyList().size()>0){
                        Glide.with(context).load(discoverSearchResult.getJourneyList().get(position).getCoverPic()).placeholder(R.mipmap.ic_nopic).into(holder.resultImg);
                        holder.userImg.setVisibility(View.INVISIBLE);
                        holder.resultImg.setVisibility(View.VISIBLE);
                        holder.resultName.setText(discoverSearchResult.getJourneyList().get(position).getJourneyName());
                        holder.resultRouteDays.setText("("+discoverSearchResult.getJourneyList().get(position).getDays()+"天)");
                        holder.resultFollowNum.setText(discoverSearchResult.getJourneyList().get(position).getFavoriteCount());
                        holder.resultLookNum.setText(discoverSearchResult.getJourneyList().get(position).getViewCount());
                        holder.resultLookNum.setVisibility(View.VISIBLE);
                        holder.resultRouteDays.setVisibility(View.VISIBLE);
                        holder.resultFollowNum.setVisibility(View.VISIBLE);
                    }
                    holder.resultFollowText.setVisibility(View.INVISIBLE);
                    holder.resultLookText.setVisibility(View.VISIBLE);
                    holder.resultRouteNum.setText("");
                    holder.resultLayout.setTag(position);
                    holder.resultLayout.setOnClickListener(onItemClick);
                }else {
                    // Position J is the journey load-more row.
                    if (position==discoverSearchResult.getJourneyList().size()){
                        //loadmore
                        holder.loadmore.setTag(position);
                        holder.loadmore.setOnClickListener(onItemClick);
                    }else {
                        if (discoverSearchResult.getUserList().size() != 0) {
                            if (holder.resultType!=null){
                                holder.resultType.setText("");
                            }
                            // Users fill positions J+1 to J+U, so with J=3, position 4 maps to
                            // p=0. Position J+U+1 is their load-more row.
                            if ((discoverSearchResult.getUserList().size() + discoverSearchResult.getJourneyList().size() + 1 - position > 0)) {
                                int p = position-discoverSearchResult.getJourneyList().size()-1;
                                //User
                                if (!discoverSearchResult.getUserList().get(p).getPhoto().equals("")){
                                    Picasso.with(context).load(discoverSearchResult.getUserList().get(p).getPhoto()).placeholder(R.mipmap.ic_nopic).error(R.mipmap.ic_nopic).transform(new CircleTransform()).into(holder.userImg);
                                    holder.userImg.setVisibility(View.VISIBLE);
                                    holder.resultImg.setVisibility(View.INVISIBLE);
                                }else {
                                    Glide.with(context).load(R.mipmap.ic_nopic).into(holder.resultImg);
                                    holder.userImg.setVisibility(View.INVISIBLE);
                                    holder.resultImg.setVisibility(View.VISIBLE);
                                }

                                holder.resultName.setText(discoverSearchResult.getUserList().get(p).getUserName());
                                holder.resultRouteDays.setVisibility(View.INVISIBLE);
                                holder.resultFollowNum.setVisibility(View.INVISIBLE);
                                holder.resultLookNum.setVisibility(View.INVISIBLE);
                                holder.resultFollowText.setVisibility(View.INVISIBLE);
                                holder.resultLookText.setVisibility(View.INVISIBLE);
                                holder.resultRouteNum.setText("发布了"+discoverSearchResult.getUserList().get(p).getCount()+"条地图攻略");
                                holder.resultLayout.setTag(position);
                                holder.resultLayout.setOnClickListener(onItemClick);
                            }else {
                                if ((discoverSearchResult.getUserList().size() + discoverSearchResult.getJourneyList().size() + 1 - position == 0)){
                                    //loadmore
                                    holder.loadmore.setTag(position);
                                    holder.loadmore.setOnClickListener(onItemClick);
                                }
                            }
                        }
                    }
                }
            }else {
               // With only users, the position is the user index and position U is the load-more
               // row.
               if (discoverSearchResult.getUserList().size()!=0){
                    if ((discoverSearchResult.getUserList().size() - position > 0)){
                        if (holder.resultType!=null){
                            holder.resultType.setText("");
                        }
                        if (!discoverSearchResult.getUserList().get(position).getPhoto().equals("")){
                            Picasso.with(context).load(discoverSearchResult.getUserList().get(position).getPhoto()).placeholder(R.mipmap.ic_nopic).error(R.mipmap.ic_nopic).transform(new CircleTransform()).into(holder.userImg);
                            holder.userImg.setVisibility(View.VISIBLE);
                            holder.resultImg.setVisibility(View.INVISIBLE);
                        }else {
                            Glide.with(context).load(R.mipmap.ic_nopic).into(holder.resultImg);
                            holder.userImg.setVisibility(View.INVISIBLE);
                            holder.resultImg.setVisibility(View.VISIBLE);
                        }
                        holder.resultName.setText(discoverSearchResult.getUserList().get(position).getUserName());
                        holder.resultRouteDays.setVisibility(View.INVISIBLE);
                        holder.resultFollowNum.setVisibility(View.INVISIBLE);
                        holder.resultLookNum.setVisibility(View.INVISIBLE);
                        holder.resultFollowText.setVisibility(View.INVISIBLE);
                        holder.resultLookText.setVisibility(View.INVISIBLE);
                        holder.resultRouteNum.setText("发布了"+discoverSearchResult.getUserList().get(position).getCount()+"条地图攻略");
                        holder.resultLayout.setTag(position);
                        holder.resultLayout.setOnClickListener(onItemClick);
                    }else {
                        if ((discoverSearchResult.getUserList().size() - position == 0)){
                            //loadmore
                            holder.loadmore.setTag(position);
                            holder.loadmore.setOnClickListener(onItemClick);
                        }
                    }
                }
            }
        }
    }

    /**
     * The header id is the character code of the section marker from getItem, so "1", "2", "3" and
     * "0" give 49, 50, 51 and 48. Next to each other, rows with the same id share one sticky
     * header.
     */
    @Override
    public long getHeaderId(int position) {
        return getItem(position).charAt(0);
    }
    /**
     * Returns "1" for destination rows and their load-more row, "2" for journeys and theirs, "3"
     * for users and theirs, and "0" for positions past every section. The inclusive comparisons
     * put each load-more row in the section above it, where getItemViewType instead treats it as a
     * separate row type. For example, with D=2, J=3 and U=1, positions 0 to 2 give "1", 3 to 6
     * give "2", and 7 to 8 give "3".
     */
    public String getItem(int position) {
        String headText = "0";
        if (discoverSearchResult.getDestnList().size() != 0) {
            if (position <= discoverSearchResult.getDestnList().size()) {
                headText = "1";
            } else {
                if (discoverSearchResult.getJourneyList().size() != 0) {
                    // J+D+1-position is zero or more for journeys and for the journey load-more
                    // row at D+J+1.
                    if ((discoverSearchResult.getJourneyList().size() + discoverSearchResult.getDestnList().size() + 1 - position >= 0)){
                        headText = "2";
                    } else {
                        if (discoverSearchResult.getUserList().size() != 0) {
                            if (discoverSearchResult.getJourneyList().size() + discoverSearchResult.getDestnList().size() + discoverSearchResult.getUserList().size() + 2 - position >= 0) {
                                headText = "3";
                            }
                        }
                    }
                } else if (discoverSearchResult.getUserList().size() != 0) {
                    // Without journeys, the user section, including its load-more row, runs up to
                    // D+U+1.
                    if (discoverSearchResult.getDestnList().size() + discoverSearchResult.getUserList().size() + 1 - position >= 0) {
                        headText = "3";
                    }
                }
            }

        }else {
            if (discoverSearchResult.getJourneyList().size() != 0) {
                // Without destinations, positions 0 to J, meaning the journeys plus their
                // load-more row, map to "2".
                if (discoverSearchResult.getJourneyList().size() - position >= 0) {
                    headText = "2";
                } else {
                    if (discoverSearchResult.getUserList().size() != 0) {
                        // The users and their load-more row then run up to J+U+1.
                        if (discoverSearchResult.getJourneyList().size() + discoverSearchResult.getUserList().size() + 1 - position >= 0) {
                            headText = "3";
                        }
                    }
                }
            }else {
                if (discoverSearchResult.getUserList().size() != 0) {
                    // With only users, positions 0 to U map to "3".
                    if (discoverSearchResult.getUserList().size() - position >= 0) {
                        headText = "3";
                    }
                }
            }
        }
        return headText;
    }
    /**
     * Every sticky header uses the same layout, and onBindHeaderViewHolder sets the title for each
     * section.
     */
    @Override
    public MyHolder2 onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.discover_index_text_header, parent, false);
        MyHolder2 headHolder = new MyHolder2(view);
        return headHolder;
    }

    /**
     * Chooses the destination, journey or user title with the same boundaries as getItem, so a
     * header's title matches the id of the rows under it. Positions that getItem marks "0" leave
     * the title as it was.
     */
    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewholder, int position) {
        if (discoverSearchResult.getDestnList().size() != 0) {
            if (position <= discoverSearchResult.getDestnList().size()) {
                ((MyHolder2)viewholder).headerName.setText("目的地");
            } else {
                if (discoverSearchResult.getJourneyList().size() != 0) {
                    if (discoverSearchResult.getJourneyList().size() + discoverSearchResult.getDestnList().size() + 1 - position >= 0) {
                        ((MyHolder2)viewholder).headerName.setText("地图攻略");
                    } else {
                        if (discoverSearchResult.getUserList().size() != 0&&discoverSearchResult.getJourneyList().size() + discoverSearchResult.getDestnList().size() + discoverSearchResult.getUserList().size() + 2 - position >= 0){
                                ((MyHolder2)viewholder).headerName.setText("用户");
                        }
                    }
                } else if (discoverSearchResult.getUserList().size() != 0&&discoverSearchResult.getDestnList().size() + discoverSearchResult.getUserList().size() + 1 - position >= 0){
                    ((MyHolder2)viewholder).headerName.setText("用户");
                }

            }
        }else {
            if (discoverSearchResult.getJourneyList().size() != 0) {
                if (discoverSearchResult.getJourneyList().size() - position >= 0) {
                    ((MyHolder2)viewholder).headerName.setText("地图攻略");
                } else {
                    if (discoverSearchResult.getUserList().size() != 0&&discoverSearchResult.getJourneyList().size() + discoverSearchResult.getUserList().size() + 1 - position >= 0){
                        ((MyHolder2)viewholder).headerName.setText("用户");
                    }
                }
            }else {
                if (discoverSearchResult.getUserList().size() != 0&&discoverSearchResult.getUserList().size()  - position >= 0){
                    ((MyHolder2)viewholder).headerName.setText("用户");
                }
            }
        }
    }
    /**
     * One listener serves every result row and load-more row. It reads the position stored in the
     * view's tag, works out the section and list index again from the current list sizes, and
     * passes the row's fields to clickListener. The last argument names the section: "1" for
     * destinations, "2" for journeys and "4" for users. Load-more rows send only the position and
     * that section code, and every other argument is empty.
     */
    private View.OnClickListener onItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Tags are set in onBindViewHolder. If the lists change without a rebind, the same
            // position could point at a different item.
            Integer position = (Integer) v.getTag();
            if (position != null) {
                if (discoverSearchResult.getDestnList().size()!=0){
                    //Destination
                    if (position<discoverSearchResult.getDestnList().size()){
                        // Destination clicks fill the itemName through areaType arguments with the
                        // city name, city code, country name, country code, country rect, x, y and
                        // area type. The id, follow and user arguments are empty.
                        clickListener.onItemClick(position,"","",discoverSearchResult.getDestnList().get(position).getCityName(),
                                                  discoverSearchResult.getDestnList().get(position).getCitycode(), discoverSearchResult.getDestnList().get(position).getCountryName(),
                                                  discoverSearchResult.getDestnList().get(position).getCountryCode(),discoverSearchResult.getDestnList().get(position).getCountryRect(),
                                                  discoverSearchResult.getDestnList().get(position).getX(),discoverSearchResult.getDestnList().get(position).getY(),discoverSearchResult.getDestnList().get(position).getAreaType(),"","","","1");
                    }else {
                        if (position==discoverSearchResult.getDestnList().size()){
                            //loadmore
                            clickListener.onItemClick(position,"","","","","","","","","","","","","","1");
                        }else{
                           if (discoverSearchResult.getJourneyList().size()!=0){
                               //Journey
                               if (discoverSearchResult.getJourneyList().size()+discoverSearchResult.getDestnList().size()+1-position>0){
                                   // This uses the same journey index as onBindViewHolder. The
                                   // journey id goes into itemId, the favourite flag into
                                   // isFollow, and the day count into the from argument.
                                   int p = position-discoverSearchResult.getDestnList().size()-1;
                                   clickListener.onItemClick(position, discoverSearchResult.getJourneyList().get(p).getJourneyId(),
                                           discoverSearchResult.getJourneyList().get(p).getIsFavorite(), "", "", "",
                                           "", "", "", "", "", "",
                                           "", discoverSearchResult.getJourneyList().get(p).getDays(), "2");
                               }else if (discoverSearchResult.getJourneyList().size()+discoverSearchResult.getDestnList().size()+1-position==0) {
                                   //loadmore
                                   clickListener.onItemClick(position, "", "", "", "", "", "",
                                           "", "", "", "", "", "", "", "2");

                               }else {
                                   if (discoverSearchResult.getUserList().size()!=0) {
                                       // The user index skips the destinations, the journeys and
                                       // two load-more rows, and the user's name and id fill the
                                       // userName and userId arguments.
                                       int p = position-discoverSearchResult.getDestnList().size()-discoverSearchResult.getJourneyList().size()-2;

                                       if (discoverSearchResult.getJourneyList().size()+discoverSearchResult.getDestnList().size()+discoverSearchResult.getUserList().size()+2-position>0){
                                           clickListener.onItemClick(position, "", "", "", "",
                                                   "", "", "",
                                                   "", "", "", discoverSearchResult.getUserList().get(p).getUserName(),
                                                   discoverSearchResult.getUserList().get(p).getId(), "", "4");
                                       }else {
                                           if (discoverSearchResult.getJourneyList().size()+discoverSearchResult.getDestnList().size()+discoverSearchResult.getUserList().size()+2-position==0){
                                               clickListener.onItemClick(position, "", "", "", "", "", "",
                                                       "", "", "", "", "", "", "", "4");
                                           }
                                       }
                                   }
                               }
                           }else if (discoverSearchResult.getUserList().size()!=0) {
                               // Without journeys, only the destinations and their load-more row
                               // precede the users.
                               int p = position-discoverSearchResult.getDestnList().size()-1;
                               // Positions D+1 to D+U are users, and D+U+1 is the load-more row,
                               // which sends only the section code "4".
                               if (discoverSearchResult.getDestnList().size()+discoverSearchResult.getUserList().size()+1-position>0){
                                   //User
                                   clickListener.onItemClick(position, "", "", "", "",
                                           "", "", "",
                                           "", "", "", discoverSearchResult.getUserList().get(p).getUserName(),
                                           discoverSearchResult.getUserList().get(p).getId(), "", "4");
                               }else if (discoverSearchResult.getDestnList().size()+discoverSearchResult.getUserList().size()+1-position==0){
                                   //loadmore
                                   clickListener.onItemClick(position, "", "", "", "", "", "",
                                           "", "", "", "", "", "", "", "4");
                               }
                           }
                        }
                    }
                }else{
                    // Without destinations the journey section starts at 0, so the position is the
                    // journey index directly.
                    if (discoverSearchResult.getJourneyList().size()!=0){
                        //Journey
                        if (position<discoverSearchResult.getJourneyList().size()){
                            clickListener.onItemClick(position,discoverSearchResult.getJourneyList().get(position).getJourneyId(),
                                    discoverSearchResult.getJourneyList().get(position).getIsFavorite(),"","","",
                                                    "","","","","","",
                                                    "",discoverSearchResult.getJourneyList().get(position).getDays(),"2");
                        }else {
                            // Position J is the journey load-more row, which sends only the
                            // position and "2".
                            if (position==discoverSearchResult.getJourneyList().size()){
                                //loadmore
                                clickListener.onItemClick(position,"","","","","","",
                                        "","","","","","","","2");

                            }else {
                                if (discoverSearchResult.getUserList().size()!=0){
                                    if (discoverSearchResult.getUserList().size()+discoverSearchResult.getJourneyList().size()+1-position>0){
                                        // Users follow the journey load-more row at J, so the
                                        // index is position minus J minus 1. For example, with
                                        // J=3, position 4 gives 0.
                                        int p = position-discoverSearchResult.getJourneyList().size()-1;
                                        //User
                                        clickListener.onItemClick(position,"","","","","",
                                                "","","","","",
                                                discoverSearchResult.getUserList().get(p).getUserName(),
                                                discoverSearchResult.getUserList().get(p).getId(),"","4");
                                    }else {
                                        if (discoverSearchResult.getUserList().size()+discoverSearchResult.getJourneyList().size()+1-position == 0){
                                            //loadmore
                                            clickListener.onItemClick(position, "", "", "", "",
                                                    "", "", "",
                                                    "", "", "", "", "", "", "4");
                                        }
                                    }
                                }
                            }
                        }
                    }else{
                        // With only users, the position is the user index, and position U is the
                        // load-more row.
                        if (discoverSearchResult.getUserList().size()!=0) {
                            if (discoverSearchResult.getUserList().size()-position>0){
                                //User
                                clickListener.onItemClick(position,"","","","","",
                                                          "","","","","",
                                                          discoverSearchResult.getUserList().get(position).getUserName(),
                                                          discoverSearchResult.getUserList().get(position).getId(),"","4");
                            } else {
                                //loadmore
                                if (discoverSearchResult.getUserList().size()-position==0){
                                    clickListener.onItemClick(position, "", "", "", "",
                                            "", "", "",
                                            "", "", "", "", "", "", "4");
                                }
                            }
                        }
                    }
                }
            }
        }
    };
    /**
     * Each non-empty list adds its size plus one load-more row, each empty list adds nothing, and
     * a null result gives 0. For example, with D=2, J=0 and U=4 the count is 2+4+2=8, and with all
     * three lists non-empty it is D+J+U+3.
     */
    @Override
    public int getItemCount() {
        return discoverSearchResult != null ? discoverSearchResult.getDestnList().size()!=0 ?
                discoverSearchResult.getJourneyList().size()!=0 ?discoverSearchResult.getUserList().size()!=0?
                                                                discoverSearchResult.getDestnList().size()+discoverSearchResult.getJourneyList().size()+discoverSearchResult.getUserList().size()+3:
                                                                discoverSearchResult.getDestnList().size()+discoverSearchResult.getJourneyList().size()+2:
                (discoverSearchResult.getUserList().size()!=0 ? discoverSearchResult.getDestnList().size()+discoverSearchResult.getUserList().size()+2 : discoverSearchResult.getDestnList().size()+1)
                :discoverSearchResult.getJourneyList().size()!=0 ?
                discoverSearchResult.getUserList().size()!=0 ?
                        discoverSearchResult.getJourneyList().size()+discoverSearchResult.getUserList().size()+2:
                        discoverSearchResult.getJourneyList().size()+1
                :discoverSearchResult.getUserList().size()!=0?discoverSearchResult.getUserList().size()+1:0:0;
    }

    /**
     * Holds either the result-row views or the single load-more view, depending on the view type
     * passed from onCreateViewHolder, and the other group stays null. Binding code must therefore
     * only touch the fields that match the row's view type, which holds as long as
     * onBindViewHolder uses the same boundaries as getItemViewType.
     */
    public static class MyHolder extends RecyclerView.ViewHolder {
        public ImageView userImg;
        public ImageView resultImg;
        public TextView resultName;
        public TextView resultRouteNum;
        public TextView resultType;
        public TextView resultRouteDays;
        public TextView resultFollowNum;
        public TextView resultLookNum;
        public TextView resultLookText;
        public TextView resultFollowText;
        /**
         * This is the clickable result row that takes the position tag.
         */
        public RelativeLayout resultLayout;
        /**
         * It is set only when the holder was built for a view type other than the result layout.
         */
        public RelativeLayout loadmore;
        /**
         * integer is the view type, which is a layout id. Any value other than the result layout
         * looks up only the load-more view.
         */
        public MyHolder(View itemView,int integer) {
            super(itemView);
            if (integer==R.layout.item_discover_search_result){
                userImg = (ImageView) itemView.findViewById(R.id.destination_user_img);
                resultImg = (ImageView) itemView.findViewById(R.id.destination_img);
                resultName = (TextView) itemView.findViewById(R.id.destination_name);
                resultRouteNum = (TextView) itemView.findViewById(R.id.destination_route_num);
                resultType = (TextView) itemView.findViewById(R.id.destination_type);
                resultRouteDays = (TextView) itemView.findViewById(R.id.destination_route_days);
                resultFollowNum = (TextView) itemView.findViewById(R.id.destination_follow_num);
                resultLookNum = (TextView) itemView.findViewById(R.id.destination_look_num);
                resultLookText = (TextView) itemView.findViewById(R.id.destination_look_text);
                resultFollowText = (TextView) itemView.findViewById(R.id.destination_follow_text);
                resultLayout = (RelativeLayout) itemView.findViewById(R.id.result_layout);
            }else {
                loadmore = (RelativeLayout) itemView.findViewById(R.id.search_load_more);
            }

        }
    }
    /**
     * The sticky-header holder has a single title view, which onBindHeaderViewHolder fills.
     */
    public static class MyHolder2 extends RecyclerView.ViewHolder {
        public TextView headerName;
        public MyHolder2(View itemView) {
            super(itemView);
            headerName = (TextView) itemView.findViewById(R.id.index_head_text);
        }
    }
    /**
     * position is the flat adapter position, not the index inside the section's list. Arguments
     * that do not apply arrive as empty strings, and the last argument names the section as "1",
     * "2" or "4".
     */
    public interface ItemClickListener {
        public void onItemClick(int position, String itemId, String isFollow, String itemName, String cityCode, String countryName,
                String countryId, String areaRect, String x, String y, String areaType, String userName, String userId, String from, String sendDage);
    }
}
