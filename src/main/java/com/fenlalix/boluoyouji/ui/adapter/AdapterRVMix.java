/*
 * Shows a MixInfo journey as a day-by-day timeline with one extra footer row at the end that
 * drives paged loading. setData replaces the whole MixInfo and addData appends a page, then
 * recomputes isCanLoadMore by comparing the last item's day with the total day count. When the
 * footer is bound while loading is allowed, LoadCallback.onLoad is fired, and the caller is
 * expected to answer with addData. getItemViewType returns layout resource ids, which
 * onCreateViewHolder inflates directly and maps to the holder kinds TYPE_NORMAL and
 * TYPE_LOAD_MORE. Row taps go through one shared listener that reads the row position from the
 * view tag.
 */
package com.fenlalix.boluoyouji.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenlalix.boluoyouji.R;
import com.fenlalix.boluoyouji.model.MixInfo;
import com.fenlalix.boluoyouji.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class AdapterRVMix extends RecyclerView.Adapter<AdapterRVMix.MyHolder> {
    private Context context;
    private MixInfo mixInfo;
    private LayoutInflater layoutInflater;
    public static final int TYPE_NORMAL = 0;
    /**
     * Holder kinds, not view types: getItemViewType returns layout ids, and onCreateViewHolder
     * turns the loading layout into TYPE_LOAD_MORE and every other layout into TYPE_NORMAL.
     */
    public static final int TYPE_LOAD_MORE = -1;
    private boolean isCanLoadMore;
    private Map<String, String> dayIndex;
    private LoadCallback callback;
    public interface ItemClickListener {
        void onItemClick(int position, String id, String type, String locationName);
    }
    public interface LoadCallback {
        void onLoad();
    }
    private ItemClickListener itemClickListener;
    public AdapterRVMix(Context context) {
        this.context = context;
        // Starting as true means the first bind of the footer fires onLoad.
        isCanLoadMore = true;
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * One listener serves every row, so the position has to come from the tag set in
     * onBindViewHolder. setItemClickListener must be called before any row is tapped, because the
     * listener is used without a null check.
     */
    private View.OnClickListener onItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            // The id, type and location name are all read from the journey at the tapped position
            // of the currently held MixInfo.
            itemClickListener.onItemClick(position, mixInfo.getJourneyList().get(position).getId(), mixInfo.getJourneyList().get(position).getType(), mixInfo.getJourneyList().get(position).getLocationName());
        }
    };
    public void cleanData(){
        // From here on getItemCount returns 0, but no change notification is sent from this
        // method.
        mixInfo = null;
    }
    public boolean isCanLoadMore() {
        return isCanLoadMore;
    }

    public void setCanLoadMore(boolean canLoadMore) {
        isCanLoadMore = canLoadMore;
    }

    /**
     * Replaces the held data, including its journey list, days and pass-city list, then redraws
     * every row.
     */
    public void setData(MixInfo mixInfo){
        this.mixInfo = mixInfo;
        notifyDataSetChanged();
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * setData must have been called first, because the new journeys are appended to the held
     * MixInfo's list. The incoming MixInfo contributes only its journey list; the total day count
     * comes from the held MixInfo. An empty page turns further loading off.
     */
    public void addData(MixInfo mixInfo){
        if (mixInfo.getJourneyList().size() != 0) {
            for (MixInfo.MixJourney mixJourney : mixInfo.getJourneyList()) {
                this.mixInfo.getJourneyList().add(mixJourney);
                LogUtil.e(mixJourney.getAtday() + "总共：" + this.mixInfo.getJourneyList().size());
            }
            // The last element of the combined list is the last appended journey. For example,
            // with days "5", a page ending on atday "5" gives 5 >= 5 and stops loading, while a
            // page ending on "3" keeps it on. Both values must parse as integers.
            int Max = Integer.parseInt(this.mixInfo.getJourneyList().get(this.mixInfo.getJourneyList().size() - 1).getAtday());
            int maxDay = Integer.parseInt(this.mixInfo.getDays());
            if (Max >= maxDay) {
                setCanLoadMore(false);
            }else {
                setCanLoadMore(true);
            }
            notifyDataSetChanged();
        }else {
            setCanLoadMore(false);
            notifyDataSetChanged();
        }
    }

    public void initDayIndex(){
        dayIndex = new HashMap<>();
        for (int i=0;i<mixInfo.getJourneyList().size();i++){

        }
    }
    /**
     * The callback is invoked from onBindViewHolder whenever the footer is bound while
     * isCanLoadMore is true, so it must be set before that happens.
     */
    public void setLoadCallback(LoadCallback callback){
        this.callback = callback;
    }
    @Override
    public int getItemViewType(int position) {
        // The returned value is the layout resource itself, which lets onCreateViewHolder inflate
        // viewType with no lookup.
        int type = R.layout.item_rv_calendar_loading;
        // Only the extra footer position gets the loading layout.
        if (position >= mixInfo.getJourneyList().size()) {
            type = R.layout.item_rv_calendar_loading;
        } else {
            type = R.layout.item_mix_route_book ;
        }
        return type;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(viewType,parent,false);
        // The holder kind is fixed here and read back in onBindViewHolder's switch.
        return (viewType == R.layout.item_rv_calendar_loading) ?
                new MyHolder(view, TYPE_LOAD_MORE) :
                new MyHolder(view, TYPE_NORMAL);
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        switch (holder.getType()) {
            case TYPE_LOAD_MORE:
                // onLoad fires on every bind of the footer while loading is allowed. INVISIBLE
                // still keeps the footer's space in the list.
                if (isCanLoadMore) {
                    holder.llLoadMore.setVisibility(View.VISIBLE);
                    callback.onLoad();
                } else {
                    holder.llLoadMore.setVisibility(View.INVISIBLE);
                }
                break;
            case TYPE_NORMAL:
                // The cities text is filled only when the pass-city list is non-empty. Otherwise
                // it is cleared.
                if (position != 0) {
                    if (mixInfo.getJourneyList().get(position).getAtday().equals(mixInfo.getJourneyList().get(position - 1).getAtday())) {
                        holder.cities.setText("");
                        holder.upBar.setImageResource(R.mipmap.bar_middle);
                        holder.atDay.setText("");
                    } else {
                        holder.upBar.setImageResource(R.mipmap.bar_end);
                        holder.atDay.setText("D" + mixInfo.getJourneyList().get(position).getAtday());
                        holder.cities.setText(mixInfo.getPasscityList().size() != 0 ? mixInfo.getPasscityList().get(Integer.parseInt(mixInfo.getJourneyList().get(position).getAtday()) - 1).getPasscity() : "");
                    }
                } else {
                    holder.upBar.setImageResource(R.mipmap.bar_start);
                    holder.atDay.setText("D" + mixInfo.getJourneyList().get(position).getAtday());
                    holder.cities.setText(mixInfo.getPasscityList().size() != 0 ? mixInfo.getPasscityList().get(Integer.parseInt(mixInfo.getJourneyList().get(position).getAtday()) - 1).getPasscity() : "");
                }
                // ic_nopic is shown while the picture loads and also if loading fails.
                Glide.with(context).load(mixInfo.getJourneyList().get(position).getPic()).placeholder(R.mipmap.ic_nopic).error(R.mipmap.ic_nopic).into(holder.cover);
                // This tag is what onItemClick reads back as the position.
                holder.layout.setTag(position);
                holder.layout.setOnClickListener(onItemClick);

                holder.picNum.setText(mixInfo.getJourneyList().get(position).getPicNumber() + "图");
                // Only contents containing "</br>" are parsed as HTML; anything else is shown as
                // raw text.
                if (mixInfo.getJourneyList().get(position).getContents().contains("</br>")){
                    holder.info.setText(Html.fromHtml(mixInfo.getJourneyList().get(position).getContents()));
                }else{
                    holder.info.setText(mixInfo.getJourneyList().get(position).getContents());
                }
                if (!TextUtils.isEmpty(mixInfo.getJourneyList().get(position).getLocationName())) {
                    holder.location.setText(mixInfo.getJourneyList().get(position).getLocationName());
                    holder.locationIcon.setVisibility(View.VISIBLE);
                } else {
                    // The text is cleared and the icon hidden so that a recycled row does not keep
                    // the previous journey's location.
                    holder.location.setText("");
                    holder.locationIcon.setVisibility(View.INVISIBLE);
                }
        }
    }

    @Override
    public int getItemCount() {
        // The extra 1 is the footer, so even an empty journey list produces one row, and binding
        // that row can trigger onLoad.
        return mixInfo != null ?mixInfo.getJourneyList().size()+1 : 0;

    }

    /**
     * Only the views belonging to this holder's kind are looked up; the fields of the other kind
     * stay null.
     */
    static class MyHolder extends RecyclerView.ViewHolder{
        int type;
        ImageView upBar;
        TextView atDay;
        ImageView cover;
        TextView cities;
        TextView info;
        TextView location;
        TextView picNum;
        ImageView locationIcon;
        LinearLayout llLoadMore;
        RelativeLayout layout;
        public MyHolder(View itemView,int type) {
            super(itemView);
            setType(type);
            switch (type){
                case TYPE_LOAD_MORE:
                        llLoadMore = (LinearLayout) itemView.findViewById(R.id.calendar_load_more);
                    break;
                case TYPE_NORMAL:
                        upBar = (ImageView) itemView.findViewById(R.id.item_mix_bar);
                        atDay = (TextView) itemView.findViewById(R.id.item_mix_day);
                        cities =  (TextView) itemView.findViewById(R.id.item_mix_cities);
                        cover = (ImageView) itemView.findViewById(R.id.item_mix_cover);
                        info = (TextView) itemView.findViewById(R.id.item_mix_info);
                        location = (TextView) itemView.findViewById(R.id.item_mix_location_text);
                        locationIcon = (ImageView) itemView.findViewById(R.id.item_mix_location_icon);
                        picNum = (TextView) itemView.findViewById(R.id.mix_pic_num);
                        layout = (RelativeLayout) itemView.findViewById(R.id.mix_layout);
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
}
