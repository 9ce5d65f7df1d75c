/*
 * Binds a list of the user's custom trips to RecyclerView cards, with one card per list element.
 * onCreateViewHolder inflates the card, and StudioViewHolder looks up its views once.
 * onBindViewHolder casts the element at that position to StudioInfo.CustomTrip and fills in the
 * name, day count, release icon, collect and reward counts and picture. A tap on a card calls the
 * listener stored by setOnItemClickListener directly, so that listener has to be set before a card
 * is tapped.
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

import com.squareup.picasso.Picasso;
import com.fenlalix.boluoyouji.R;
import com.fenlalix.boluoyouji.model.StudioInfo;

import java.io.File;
import java.util.List;

public class AdapterMyStudio extends RecyclerView.Adapter<AdapterMyStudio.StudioViewHolder> {

    private Context mContext;
    /**
     * Raw list whose elements must all be StudioInfo.CustomTrip, because onBindViewHolder casts to
     * that type; the adapter keeps the caller's list reference, so its current size sets the row
     * count.
     */
    private List userJourneys;
    private MyItemClickListener mItemClickListener;

    public AdapterMyStudio(Context context, List userJourneys) {
        mContext = context;
        this.userJourneys = userJourneys;
    }

    @Override
    public StudioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_studio_myline, parent, false);
        StudioViewHolder StudioViewHolder = new StudioViewHolder(view);
        return StudioViewHolder;
    }

    @Override
    public void onBindViewHolder(StudioViewHolder holder, final int position) {
        StudioInfo.CustomTrip journey = (StudioInfo.CustomTrip) userJourneys.get(position);

        holder.tvTitle.setText(journey.getJourneyName());
        // Wraps the day count in parentheses and adds the character for days, so 5 is shown as
        // "(5天)".
        holder.tvDate.setText("(" + journey.getDays() + "天)");

        // Only the exact string "1" counts as released; any other value shows the unreleased icon,
        // and both branches set an icon so a recycled card never keeps the previous trip's state.
        if (journey.getIsRelease().equals("1")) {
            holder.ivRelease.setImageResource(R.mipmap.ic_studio_released);
        } else {
            holder.ivRelease.setImageResource(R.mipmap.ic_studio_release);
        }
        holder.ivCollect.setText(journey.getCollectCnt()+"人收藏");
        holder.tvRoute.setText(journey.getRewardCnt()+"人打赏");
        if(!TextUtils.isEmpty(journey.getPic())){
            // A picture string containing "http" anywhere is loaded as a URL, and any other
            // non-empty value is loaded as a local file path; the same placeholder image shows
            // while loading and on error.
            if(journey.getPic().contains("http")){
                Picasso.with(mContext).load(journey.getPic()).placeholder(R.mipmap.ic_nopic).error(R.mipmap.ic_nopic).into(holder.ivPic);
            }else{
                Picasso.with(mContext).load(new File(journey.getPic())).placeholder(R.mipmap.ic_nopic).error(R.mipmap.ic_nopic).into(holder.ivPic);
            }
        }else {
            // The image must be set explicitly here, and any pending load cancelled, because a
            // recycled holder would otherwise keep or later receive the previous trip's picture.
            Picasso.with(mContext).cancelRequest(holder.ivPic);
            holder.ivPic.setImageResource(R.mipmap.ic_nopic);
        }

        // A new listener is attached on every bind and reports the position captured at that bind,
        // not a position looked up at click time.
        holder.lcSurface.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mItemClickListener.onItemClick(position);
            }
        });
    }

    public void setOnItemClickListener(MyItemClickListener listener) {
        mItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return userJourneys.size();
    }

    public static class StudioViewHolder extends RecyclerView.ViewHolder {
        LinearLayout lcSurface;
        TextView tvTitle, tvDate, tvRoute;
        ImageView ivPic;
        TextView ivCollect;
        ImageView ivRelease;

        public StudioViewHolder(View itemView) {
            super(itemView);
            lcSurface = (LinearLayout) itemView.findViewById(R.id.lc_surface);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            tvDate = (TextView) itemView.findViewById(R.id.tv_date);
            tvRoute = (TextView) itemView.findViewById(R.id.tv_route);
            ivPic = (ImageView) itemView.findViewById(R.id.iv_pic);
            ivCollect = (TextView) itemView.findViewById(R.id.iv_collect);
            ivRelease = (ImageView) itemView.findViewById(R.id.iv_release);
        }
    }

    /**
     * Callback that receives the adapter position of the tapped card.
     */
    public interface MyItemClickListener {
        void onItemClick(int position);
    }
}
