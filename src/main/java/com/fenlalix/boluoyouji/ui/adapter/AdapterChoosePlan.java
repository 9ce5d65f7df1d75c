/*
 * Lists travel plans as selectable rows in a RecyclerView, keeping from the given list only
 * journeys whose begin date is empty. Each row shows the journey name, its pass-city route with
 * commas turned into ">", the day count in parentheses, a cover picture and a radio icon. Tapping
 * a row records its position as the chosen one and reports it, with the journey id, to the
 * listener registered through setActionListener, which has to be set before the first tap.
 */
package com.fenlalix.boluoyouji.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;
import com.fenlalix.boluoyouji.R;
import com.fenlalix.boluoyouji.model.UserInfo;

import java.io.File;
import java.util.ArrayList;

/**
 * 填充方案列表
 */
public class AdapterChoosePlan extends RecyclerView.Adapter<AdapterChoosePlan.SimpleViewHolder> {


    /**
     * The only view type getItemViewType returns; onCreateViewHolder inflates the plan row layout
     * only for this value.
     */
    public static final int ViewType_view = 1;
    private ItemClickListener ItemClickListener;
    private ArrayList<UserInfo.UserJourney> userJourneys;
    private Context mContext;
    /**
     * Position of the last tapped row, or -1 before any tap; binding draws the checked radio icon
     * only for this position.
     */
    private int choosePosition = -1;

    /**
     * Instantiates a new Adapter choose plan.
     *
     * @param context     the context
     * @param userPoints the user journey
     */
    public AdapterChoosePlan(Context context, ArrayList<UserInfo.UserJourney> userPoints) {
        this.mContext = context;
        // The adapter keeps its own filtered list rather than the caller's, so later changes to
        // the caller's list do not reach it. For example, of three journeys where one has a begin
        // date, two rows remain.
        this.userJourneys = new ArrayList<>();
        for (UserInfo.UserJourney uj : userPoints) {
            if (TextUtils.isEmpty(uj.getBeginDate())) this.userJourneys.add(uj);
        }

    }


    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        if (viewType == ViewType_view) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_rv_choose_plan, parent, false);
        }
        return new SimpleViewHolder(view);

    }

    @Override
    public void onBindViewHolder(final SimpleViewHolder viewHolder, final int position) {
        final int type = getItemViewType(position);
        if (type == ViewType_view) {
            final UserInfo.UserJourney journey = userJourneys.get(position);
            viewHolder.tvTitle.setText(journey.getJourneyName());
            //显示路线
            viewHolder.tvRoute.setText(transCities(journey.getPassCity()));
            // The day count is wrapped in parentheses, so 5 days shows as "(5天)".
            viewHolder.tvDate.setText("(" + journey.getDays() + "天)");
            //选择
            if (choosePosition == position) {
                viewHolder.ibtRadio.setImageResource(R.mipmap.ic_choose_planed);
            } else {
                viewHolder.ibtRadio.setImageResource(R.mipmap.ic_choose_plan);
            }
            // Because the constructor keeps only journeys with an empty begin date, the else
            // branch runs for every row held here and the begin-date line is hidden.
            if (!TextUtils.isEmpty(journey.getBeginDate())) {

                viewHolder.tvBeginDate.setText("出发日期：" + journey.getBeginDate());
            } else {
                viewHolder.tvBeginDate.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(journey.getPic())) {
                // A picture string containing "http" is loaded by Glide as a URL; any other string
                // is treated as a local file path and loaded by Picasso. Both fall back to the
                // no-picture image.
                if (journey.getPic().contains("http")) {
                    Glide.with(mContext).load(journey.getPic()).placeholder(R.mipmap.ic_nopic).error(R.mipmap.ic_nopic).into(viewHolder.ivPic);
                } else {
                    Picasso.with(mContext).load(new File(journey.getPic())).placeholder(R.mipmap.ic_nopic).error(R.mipmap.ic_nopic).into(viewHolder.ivPic);

                }
            } else {
                // Pending loads from both libraries are cancelled so that a recycled holder does
                // not later receive a picture meant for an earlier journey; then the placeholder
                // is shown.
                Glide.clear(viewHolder.ivPic);
                Picasso.with(mContext).cancelRequest(viewHolder.ivPic);
                viewHolder.ivPic.setImageResource(R.mipmap.ic_nopic);
            }


            // The listener captures the position and journey from bind time, and the same position
            // is passed both as the row position and as the chosen position.
            viewHolder.lcSurface.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    choosePosition = position;
                    ItemClickListener.onItemClick(position, journey.getJourneyId(), position);

                }
            });
        }
    }

    /**
     * Trans cities string.
     *
     * @param routeStr the route str
     */
    private String transCities(String routeStr) {
        String routeShowFinalStr = "";
        // An empty route gives an empty string; otherwise "A,B,C" becomes "A>B>C".
        if (!routeStr.equals("")) {

            routeShowFinalStr = routeStr.replace(",", ">");

        }

        return routeShowFinalStr;
    }

    /**
     * Gets item count.
     *
     * @return the item count
     */
    @Override
    public int getItemCount() {
        return userJourneys.size();
    }

    /**
     * 只有一种view类型
     *
     * @param position
     * @return
     */
    @Override
    public int getItemViewType(int position) {

        return ViewType_view;

    }


    public void setActionListener(ItemClickListener ItemClickListener) {
        this.ItemClickListener = ItemClickListener;
    }


    /**
     * The interface Item click listener.
     */
    public interface ItemClickListener {
        /**
         * On item click.
         *
         * @param position     the position
         * @param journeyId    the journey id
         * @param choosePosition the choose position
         */
        void onItemClick(int position,String journeyId,int choosePosition);

    }

    /**
     * The type Simple view holder.
     */
    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        /**
         * The Lc surface.
         */
        LinearLayout lcSurface;
        /**
         * The Tv title.
         */
        TextView tvTitle;
        /**
         * The Tv date.
         */
        TextView tvDate;
        /**
         * The Tv route.
         */
        TextView tvRoute;
        /**
         * The Iv pic.
         */
        ImageView ivPic;

        /**
         * The Ibt radio.
         */
        ImageView ibtRadio;
        /**
         * The Tv begin date.
         */
        TextView tvBeginDate;

        /**
         * Instantiates a new Simple view holder.
         *
         * @param itemView the item view
         */
        public SimpleViewHolder(View itemView) {
            super(itemView);
            lcSurface = (LinearLayout) itemView.findViewById(R.id.lc_surface);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            tvDate = (TextView) itemView.findViewById(R.id.tv_date);
            tvRoute = (TextView) itemView.findViewById(R.id.tv_route);
            ivPic = (ImageView) itemView.findViewById(R.id.iv_pic);
            ibtRadio = (ImageView) itemView.findViewById(R.id.ibt_radio);
            tvBeginDate = (TextView) itemView.findViewById(R.id.tv_begin_date);
        }
    }
}
