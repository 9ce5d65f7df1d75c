/*
 * Lists the user's journeys as swipeable rows built on the SwipeLayout library's
 * RecyclerSwipeAdapter, with share and delete buttons under each row's surface. A tap on the
 * surface or on either button is forwarded to SwipeItemClickListener together with the journey's
 * ids, name and dates, plus one of the ActionType codes. The inherited mItemManger tracks which
 * rows are swiped open. Cover images load through Glide when the path contains "http" and through
 * Picasso from a local file otherwise.
 */
package com.fenlalix.boluoyouji.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.squareup.picasso.Picasso;
import com.fenlalix.boluoyouji.R;
import com.fenlalix.boluoyouji.model.UserInfo;

import java.io.File;
import java.util.ArrayList;

public class AdapterRVRouteMe extends RecyclerSwipeAdapter<AdapterRVRouteMe.SimpleViewHolder>{
    /**
     * View-type ids; item_rv_route is inflated for ViewType_Swipe, and only ViewType_Swipe rows
     * are bound.
     */
    public static final int ViewType_Swipe  = 1;
    public static final int ViewType_Countdown = 2;
    public static final int ViewType_Settings = 3;
    /**
     * Codes passed as actionType to the listener; this adapter's own buttons send View, Share and
     * Delete.
     */
    public static final int ActionType_View = 1;
    public static final int ActionType_Share = 2;
    public static final int ActionType_Delete = 3;
    public static final int ActionType_Settings = 4;
    public static final int ActionType_CountDown  = 5;
    private Context mContext;
    private ArrayList<UserInfo.UserJourney> userJourneys;
    private SwipeItemClickListener swipeItemClickListener;
    public interface SwipeItemClickListener {
        /**
         * Every field comes from the bound journey, except that share sends empty strings for
         * beginDate and days.
         */
        void onItemClick(boolean isLocal, int position, String id, String travelId, int actionType, String beginDate,String name,String days);
    }
    /**
     * If the inflated view has a swipe container, every field is looked up; otherwise only the
     * surface and the title are.
     */
    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        SwipeLayout swipeLayout;
        LinearLayout lcSurface;
        TextView tvTitle;
        TextView tvDate;
        TextView tvBeginDate;
        TextView tvRoute;
        Button btDelete;
        Button btShare;
        ImageView ivPic;

        public SimpleViewHolder(View itemView) {
            super(itemView);
            swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe);
            if (swipeLayout != null ){
                lcSurface = (LinearLayout) itemView.findViewById(R.id.lc_surface);
                tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
                tvDate = (TextView) itemView.findViewById(R.id.tv_date);
                tvRoute = (TextView) itemView.findViewById(R.id.tv_route);
                btDelete = (Button) itemView.findViewById(R.id.bt_delete);
                btShare = (Button) itemView.findViewById(R.id.bt_share);
                ivPic = (ImageView) itemView.findViewById(R.id.iv_pic);
                tvBeginDate = (TextView) itemView.findViewById(R.id.tv_begin_date);
            }else{
                lcSurface = (LinearLayout) itemView.findViewById(R.id.lc_surface);
                tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            }

        }
    }

    public AdapterRVRouteMe(Context context, ArrayList<UserInfo.UserJourney> userJourneys) {
        mContext = context;
        this.userJourneys = userJourneys;
    }

    /**
     * Only the list reference is swapped and no change notification is sent, so the list redraws
     * on the caller's next notify call.
     */
    public void setDataSet(ArrayList<UserInfo.UserJourney> userJourneys){
        this.userJourneys = userJourneys;
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = null;
        if (viewType == ViewType_Swipe){
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rv_route, parent, false);
        }
        return new SimpleViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final SimpleViewHolder viewHolder, final int position) {
        if (getItemViewType(position) == ViewType_Swipe) {
            // The item and position are captured as finals so that the click listeners below
            // report the journey that was bound here.
            final UserInfo.UserJourney item = userJourneys.get(position);
            // In LayDown mode the buttons stay fixed underneath while the surface slides away.
            viewHolder.swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
            viewHolder.tvTitle.setText(item.getJourneyName());
            viewHolder.tvRoute.setText(transCities(item.getPassCity()));
            viewHolder.tvDate.setText("(" + item.getDays() + "天)");
            // GONE removes the begin-date line entirely when there is no date, instead of leaving
            // a blank gap.
            if (!TextUtils.isEmpty(item.getBeginDate())) {
                viewHolder.tvBeginDate.setVisibility(View.VISIBLE);
                viewHolder.tvBeginDate.setText("出发日期：" + item.getBeginDate());
            } else {
                viewHolder.tvBeginDate.setVisibility(View.GONE);
            }
            // Any path containing "http" is treated as a remote URL; any other non-empty value is
            // opened as a local file.
            if (!TextUtils.isEmpty(item.getPic())) {
                if (item.getPic().contains("http")) {
                    Glide.with(mContext).load(item.getPic()).placeholder(R.mipmap.ic_nopic).error(R.mipmap.ic_nopic).into(viewHolder.ivPic);
                } else {
                    Picasso.with(mContext).load(new File(item.getPic())).placeholder(R.mipmap.ic_nopic).error(R.mipmap.ic_nopic).into(viewHolder.ivPic);
                }
            } else {
                // With no picture, pending requests from both libraries are cancelled so that a
                // recycled view cannot later receive an older row's image, and then the
                // placeholder is set.
                Glide.clear(viewHolder.ivPic);
                Picasso.with(mContext).cancelRequest(viewHolder.ivPic);
                viewHolder.ivPic.setImageResource(R.mipmap.ic_nopic);
            }
            viewHolder.btDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row is taken out of the shown set and all open rows are closed before
                    // the listener runs, so no row is left swiped open once the item is deleted.
                    mItemManger.removeShownLayouts(viewHolder.swipeLayout);
                    mItemManger.closeAllItems();
                    swipeItemClickListener.onItemClick(item.isLocal(),position, item.getJourneyId(), item.getTravelId(), ActionType_Delete, item.getBeginDate(), item.getJourneyName(), item.getDays());
                }
            });

            viewHolder.btShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    swipeItemClickListener.onItemClick(item.isLocal(),position, item.getJourneyId(), item.getTravelId(), ActionType_Share, "", item.getJourneyName(), "");
                }
            });
            viewHolder.lcSurface.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    swipeItemClickListener.onItemClick(item.isLocal(),position, item.getJourneyId(), item.getTravelId(), ActionType_View, item.getBeginDate(), item.getJourneyName(), item.getDays());
                }
            });
            // Registers the row with the swipe manager, so that its open or closed state follows
            // the position across view recycling.
            mItemManger.bindView(viewHolder.itemView, position);
        }
    }
    /**
     * Turns a comma-separated city list into arrows; for example, "A,B,C" becomes "A>B>C", and an
     * empty string stays empty.
     */
    private String transCities(String s){
        String x = "";
        if (!s.equals("")){
            x = s.replace(",",">");
        }
        return x;
    }
    @Override
    public int getItemCount() {
        return userJourneys.size();
    }

    @Override
    public int getItemViewType(int position) {
        int type = 2;
        if(position == userJourneys.size()){
            type = ViewType_Settings;
        }else{
            type = ViewType_Swipe;
        }
        return type;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    public void setActionListener(SwipeItemClickListener actionListener){
        this.swipeItemClickListener = actionListener;
    }
}
