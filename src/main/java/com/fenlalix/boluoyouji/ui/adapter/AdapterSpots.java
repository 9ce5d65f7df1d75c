/*
 * Feeds a RecyclerView with one header row followed by one row per day event of a Journey, so
 * adapter position n (n ≥ 1) shows journey.getInfo().get(n-1) and getItemCount adds one. The
 * header shows the journey name, begin time and share and download buttons. The download button is
 * dimmed and made unclickable when the preference key "<journeyId>_IS_DOWNLOAD" is true. All
 * clicks go through two shared listeners to one OnListItemClickListener as (view id, position,
 * type), so setOnItemClickListener must be called before any row is tapped.
 */
package com.fenlalix.boluoyouji.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlalix.boluoyouji.R;
import com.fenlalix.boluoyouji.database.OfflineSharedPreference;
import com.fenlalix.boluoyouji.model.Journey;
import com.fenlalix.boluoyouji.ui.widget.AlwaysMarqueeTextView;
import com.fenlalix.boluoyouji.utils.Tools;

public class AdapterSpots extends RecyclerView.Adapter<AdapterSpots.MyHolder> {

    private Context context=null;
    private Journey journey;
    private OnListItemClickListener clickListener;

    private RecyclerView mReceylerView;

    /**
     * Starts from the same preference key the header checks; forbidDownload and activeDownload
     * change it and rebind every row, while the header's button state is taken from the preference
     * read in onBindViewHolder.
     */
    private boolean downloadFlag=false;


    /**
     * View type ids; TYPE_HEADER's value 0 also serves as the header's adapter position in
     * getItemViewType.
     */
    public final static int TYPE_HEADER = 0;
    public final static int TYPE_NORMAL = 1;

    public AdapterSpots(Journey journey, Context context, RecyclerView receylerView){
        this.context=context;
        this.journey=journey;
        this.mReceylerView=receylerView;
        OfflineSharedPreference preference = new OfflineSharedPreference(context);
        downloadFlag = preference.getBooleanValue(journey.getJourneyId()+"_IS_DOWNLOAD");
    }

    public void setOnItemClickListener(OnListItemClickListener listener){
        this.clickListener=listener;
    }

    /**
     * Reads the zero-based day index stored as the view's tag in onBindViewHolder and always
     * reports the id R.id.lc_list_item with TYPE_NORMAL.
     */
    private View.OnClickListener onItemClick=new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Integer position=(Integer)v.getTag();
            if (position!=null){
                clickListener.onItemClick(R.id.lc_list_item,position,TYPE_NORMAL);
            }
        }
    };

    /**
     * Passes the tapped view's own id, either the share or the download button, so the listener
     * can tell them apart; the position is always 0.
     */
    private View.OnClickListener onHeaderClick=new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            int id =v.getId();
            clickListener.onItemClick(id,0,TYPE_HEADER);
        }
    };

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header; position 3, for example, is TYPE_NORMAL and binds the day
        // event at index 2.
        return position == TYPE_HEADER? TYPE_HEADER : TYPE_NORMAL;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout = null;
        if (viewType == TYPE_HEADER) {
            layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_main_header, parent, false);
        }
        else {
            layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_main, parent, false);
        }

        // The holder keeps its view type so onBindViewHolder can branch on it and touch only the
        // views that type looked up.
        MyHolder viewHolder = new MyHolder(layout,viewType);
        return viewHolder;
    }



    @Override
    public void onBindViewHolder(MyHolder viewHolder, int position) {

        if (viewHolder.itemType== TYPE_HEADER){

            viewHolder.ibtDownload.setOnClickListener(onHeaderClick);
            OfflineSharedPreference preference = new OfflineSharedPreference(context);
            boolean isDownload = preference.getBooleanValue(journey.getJourneyId()+"_IS_DOWNLOAD");
            // A downloaded journey shows a 60% opaque, unclickable button; the else branch
            // restores both, because a recycled header may still carry the dimmed state.
            if (isDownload){
                viewHolder.ibtDownload.setAlpha(0.6f);
                viewHolder.ibtDownload.setClickable(false);
            }else{
                viewHolder.ibtDownload.setAlpha(1.0f);
                viewHolder.ibtDownload.setClickable(true);
            }
            viewHolder.ibtShare.setOnClickListener(onHeaderClick);
            viewHolder.tvTitle.setText(journey.getJourneyName());
            viewHolder.tvSub.setText(journey.getBeginTime());
        }else {

            // Stores the index into journey.getInfo(), not the adapter position, so listeners
            // receive day indices starting at 0.
            viewHolder.lcItem.setTag(position-1);
            viewHolder.lcItem.setOnClickListener(onItemClick);

            Journey.DayEvent event=journey.getInfo().get(position-1);
            // Resets both backgrounds before the today check, because recycled holders would
            // otherwise keep the red backgrounds of an earlier today row.
            viewHolder.llLeft.setBackgroundResource(R.drawable.bg_stamp_rim);
            viewHolder.llRight.setBackgroundResource(R.drawable.bg_stamp_gray);
            if (event!=null){

                // Exact string comparison, so Tools.getDate() and event.getDate() must use the
                // same format for today's row to be highlighted.
                if (Tools.getDate().equals(event.getDate())){

                   viewHolder.llLeft.setBackgroundResource(R.drawable.left_red);
                   viewHolder.llRight.setBackgroundResource(R.drawable.right_red);
                   viewHolder.llRight.setPadding(Tools.dip2px(context,12),0,Tools.dip2px(context,8),0);
                   viewHolder.tvSub.setSingleLine(true);
                }else {
                    // Rows other than today undo single-line mode and cap the text at one line
                    // instead, so a recycled holder does not keep today's setting.
                    viewHolder.tvSub.setSingleLine(false);
                    viewHolder.tvSub.setMaxLines(1);
                }
                // Text size in sp shrinks with label length: 5 or more characters give 14, exactly
                // 4 give 18, and 3 or fewer give 26.
                if (event.getDay().length()>4){
                    viewHolder.tvDay.setText(event.getDay());
                    viewHolder.tvDay.setTextSize(14);
                }else if (event.getDay().length()>3){
                    viewHolder.tvDay.setText(event.getDay());
                    viewHolder.tvDay.setTextSize(18);
                }else {
                    viewHolder.tvDay.setText(event.getDay());
                    viewHolder.tvDay.setTextSize(26);
                }

                viewHolder.tvDate.setText(transDate(event.getDate()));
                viewHolder.tvTitle.setText(event.getCitys());
                viewHolder.tvSub.setText(event.getAttractions());
            }

        }

    }

    /**
     * Splits on '-' and rebuilds "month-day" without the year, dropping a leading zero from the
     * month only, so the parts "03" and "05" become "3-05". An empty string returns "". Any other
     * input needs at least three parts and a non-empty month part.
     */
    private String transDate(String date) {
        String result = "";
        if (!date.equals("")) {
            String[] sa = date.split("-");
            StringBuffer sb = new StringBuffer();
            if (sa[1].charAt(0) == '0') {
                sb.append(sa[1].charAt(1));
            } else {
                sb.append(sa[1]);
            }
            sb.append("-");
            sb.append(sa[2]);
            result = sb.toString();
        }
        return result;
    }

    /**
     * Changes the flag and calls notifyDataSetChanged, which rebinds the header as well as every
     * day row.
     */
    public void forbidDownload(){
        downloadFlag=true;
        notifyDataSetChanged();

    }


    public void activeDownload(){
        downloadFlag=false;
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        // One extra slot for the header; an empty day list still shows the header.
        return  journey.getInfo().size()+1;
    }


    /**
     * Only the views of its own type are looked up, so the fields for the other type stay null.
     * tvTitle and tvSub point to different layout ids in the header and in a day row.
     */
    class MyHolder extends RecyclerView.ViewHolder{

        AlwaysMarqueeTextView tvTitle;
        TextView tvSub;
        ImageButton ibtShare;
        ImageButton ibtDownload;
        TextView tvDay;
        TextView tvDate;
        LinearLayout lcItem;
        LinearLayout llLeft;
        LinearLayout llRight;
        int itemType;


        public MyHolder(View itemView, int viewType) {
            super(itemView);
            itemType=viewType;

            if(viewType ==TYPE_HEADER) {
                tvTitle = (AlwaysMarqueeTextView) itemView.findViewById(R.id.tv_title);
                tvSub = (TextView)itemView.findViewById(R.id.tv_pointcount);
                ibtShare = (ImageButton) itemView.findViewById(R.id.ibt_edit);
                ibtDownload = (ImageButton) itemView.findViewById(R.id.ibt_download);
            }else {

                tvDay=(TextView)itemView.findViewById(R.id.tv_day);
                tvTitle=(AlwaysMarqueeTextView)itemView.findViewById(R.id.tv_city);
                tvSub=(AlwaysMarqueeTextView)itemView.findViewById(R.id.tv_path);
                tvDate=(TextView)itemView.findViewById(R.id.tv_date);
                lcItem=(LinearLayout)itemView.findViewById(R.id.lc_list_item);
                llLeft=(LinearLayout)itemView.findViewById(R.id.ll_left_bg);
                llRight=(LinearLayout)itemView.findViewById(R.id.ll_bg);
            }
        }
    }


    /**
     * Receives a view id, a position (0 for the header, a day index for rows) and one of the TYPE_
     * constants.
     */
    public interface OnListItemClickListener{
        void onItemClick(int id ,int position, int type);
    }

}
