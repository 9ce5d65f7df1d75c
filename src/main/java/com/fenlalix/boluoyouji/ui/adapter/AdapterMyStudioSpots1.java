/*
 * Shows a Journey as a header row followed by one row per day, with the layout and behaviour
 * chosen by a type string set at construction. Type "1" uses the main header layout, which has a
 * download button; every other type uses the studio header, which has a reward line. Types "2" and
 * "3" hide the edit buttons, and type "2" shows the begin time instead of the spot count. MyHolder
 * is an inner class that reads type while looking up views, so type decides which header fields
 * exist. onBindViewHolder only touches the fields that exist for the current type.
 */
package com.fenlalix.boluoyouji.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlalix.boluoyouji.R;
import com.fenlalix.boluoyouji.model.Journey;
import com.fenlalix.boluoyouji.ui.widget.AlwaysMarqueeTextView;
import com.fenlalix.boluoyouji.utils.Tools;

public class AdapterMyStudioSpots1 extends RecyclerView.Adapter<AdapterMyStudioSpots1.MyHolder> {

    public static final int TYPE_HEADER = 0;
    public static final int TYPE_NORMAL = 1;
    private Context context = null;
    private Journey journey;
    private OnListItemClickListener clickListener;

    private boolean downloadFlag = false;
    private RecyclerView mReceylerView;
    /**
     * onCreateViewHolder, onBindViewHolder and MyHolder's constructor all call equals on this
     * value, so it must be non-null; the values this code checks are "1", "2" and "3".
     */
    private String type;

    public AdapterMyStudioSpots1(Journey journey, Context context, RecyclerView receylerView, String type) {
        this.context = context;
        this.journey = journey;
        mReceylerView = receylerView;
        this.type = type;
    }

    public void setOnItemClickListener(OnListItemClickListener listener) {
        clickListener = listener;
    }

    public void setHeaderText(String text) {
        RecyclerView.ViewHolder holder = mReceylerView.findViewHolderForAdapterPosition(0);
        // Checks that the holder at position 0 is this adapter's header before writing the title;
        // if no holder is attached, or the holder is not a header, nothing changes.
        if (holder instanceof MyHolder && ((MyHolder) holder).itemType == TYPE_HEADER) {
            ((MyHolder) holder).tvTitle.setText(text);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        }
        return TYPE_NORMAL;

    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout;
        if (viewType == TYPE_HEADER) {
            // Type "1" uses the main header layout, which MyHolder searches for ibt_download;
            // every other type uses the studio header, which it searches for tv_reward.
            if(type.equals("1")){
                layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_main_header, parent, false);
            }else{
                layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_studio_header, parent, false);
            }
        } else {
            layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_studio, parent, false);
        }
        MyHolder vh = new MyHolder(layout, viewType);
        return vh;
    }

    @Override
    public void onBindViewHolder(MyHolder myHolder, int position) {
        if (myHolder.itemType == TYPE_HEADER) {
            // Set for every type first, and type "2" overwrites it below with the begin time;
            // getPointCount() must return a non-null object because toString is called on it.
            myHolder.tvSub.setText("途径"+journey.getPointCount().toString()+"个景点");

            if(type.equals("1")){

                // The download button is shown and made clickable only when hasPack is "1" and
                // hidden when it is "0"; any other value leaves the button as the layout or an
                // earlier bind left it.
                if(journey.getHasPack().equals("1")){
                    myHolder.ibtDownload.setVisibility(View.VISIBLE);
                    myHolder.ibtDownload.setOnClickListener(onHeaderClick);
                }else if(journey.getHasPack().equals("0")){
                    myHolder.ibtDownload.setVisibility(View.GONE);
                }
            }

            if(type.equals("2")){
                myHolder.ibtedit.setVisibility(View.GONE);
                myHolder.tvSub.setText(journey.getBeginTime());
            }

            if(type.equals("3")){
                myHolder.ibtedit.setVisibility(View.GONE);
            }
            // The header handler is attached even in types where the edit button was just set to
            // GONE.
            myHolder.ibtedit.setOnClickListener(onHeaderClick);
            myHolder.tvTitle.setTag(position);
            myHolder.tvTitle.setOnClickListener(onHeaderClick);
            myHolder.tvTitle.setText(journey.getJourneyName());
            // tvreward is looked up only for headers whose type is not "1", so this check matches
            // MyHolder; the reward text is cleared, not filled.
            if(!type.equals("1")){
                myHolder.tvreward.setText("");
            }

        } else {

            // row 0 is the header, so day entries are shifted by one
            myHolder.lcItem.setTag(position - 1);
            myHolder.ibtedit.setTag(position - 1);

            // type is fixed for the adapter's lifetime, so in types "2" and "3" every recycled day
            // row hides its edit button the same way.
            if(type.equals("2")){
                myHolder.ibtedit.setVisibility(View.GONE);
            }

            if(type.equals("3")){
                myHolder.ibtedit.setVisibility(View.GONE);
            }
            myHolder.ibtedit.setOnClickListener(onItemClick);
            myHolder.lcItem.setOnClickListener(onItemClick);
            Journey.DayEvent dayEvent = (Journey.DayEvent) journey.getInfo().get(position - 1);
            // Backgrounds are reset before the date check so that a recycled row drops the red
            // style it had for today.
            myHolder.llLeft.setBackgroundResource(R.drawable.bg_stamp_rim);
            myHolder.llRight.setBackgroundResource(R.drawable.bg_stamp_gray);
            if (dayEvent != null) {
                if (Tools.getDate().equals(dayEvent.getDate())) {
                    myHolder.llLeft.setBackgroundResource(R.drawable.left_red);
                    myHolder.llRight.setBackgroundResource(R.drawable.right_red);
                    myHolder.llRight.setPadding(Tools.dip2px(context, 12), 0, Tools.dip2px(context, 8),0);
                    myHolder.tvSub.setSingleLine(true);
                }else{
                    myHolder.tvSub.setSingleLine(false);
                    myHolder.tvSub.setMaxLines(1);
                }
                // The date column shows the shortened month-day from transDate; dayEvent.getDate()
                // must be non-null because transDate calls equals on it.
                myHolder.tvDate.setText(transDate(dayEvent.getDate()));
                myHolder.tvDay.setText(dayEvent.getDay());
                myHolder.tvTitle.setText(dayEvent.getCitys());
                myHolder.tvSub.setText(dayEvent.getAttractions());
            }

        }
    }

    // turns "yyyy-MM-dd" into "M-dd", dropping a leading zero of the month
    private String transDate(String date){
        // An empty input gives an empty result. Otherwise the input must have at least three
        // dash-separated parts and a two-character month. For example, month "03" and day "05"
        // give "3-05", while month "11" stays "11".
        String result = "";
        if(!date.equals("")){
            String[] sa = date.split("-");
            StringBuffer sb = new StringBuffer();
            if(sa[1].charAt(0) == '0'){
                sb.append(sa[1].charAt(1));
            }else{
                sb.append(sa[1]);
            }
            sb.append("-");
            sb.append(sa[2]);
            result = sb.toString();
        }
        return result;
    }

    /**
     * Shared by every day row's card and its edit button. The tag is the day index (position minus
     * one) set during binding, and a view with no tag is ignored.
     */
    private View.OnClickListener onItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            Integer position = (Integer) v.getTag();
            if (position != null)
                clickListener.onItemClick(id, position, TYPE_NORMAL);
        }
    };

    /**
     * The header always reports position 0 and TYPE_HEADER; only the view id tells the edit
     * button, the title and the download button apart.
     */
    private View.OnClickListener onHeaderClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            clickListener.onItemClick(id, 0, TYPE_HEADER);
        }
    };

    /**
     * Inner class, so it can read the adapter's type. Each header holds either ibtDownload (type
     * "1") or tvreward (other types); the other field stays null.
     */
    class MyHolder extends RecyclerView.ViewHolder {
        AlwaysMarqueeTextView tvTitle;
        TextView tvSub;
        ImageButton ibtedit;
        LinearLayout llLeft, llRight;

        RelativeLayout lcItem;
        TextView tvDay;

        ImageButton ibtDownload;
        TextView tvreward;

        int itemType;


        public MyHolder(View itemView, int viewType) {
            super(itemView);
            itemType = viewType;
            if (viewType == TYPE_HEADER) {
                tvSub = (TextView) itemView.findViewById(R.id.tv_pointcount);
                tvTitle = (AlwaysMarqueeTextView) itemView.findViewById(R.id.tv_title);
                ibtedit = (ImageButton) itemView.findViewById(R.id.ibt_edit);

                // Reads the enclosing adapter's type, which the adapter's constructor has already
                // set by the time any holder is created.
                if(type.equals("1")){
                    ibtDownload = (ImageButton) itemView.findViewById(R.id.ibt_download);
                }else{
                    tvreward = (TextView) itemView.findViewById(R.id.tv_reward);
                }
            } else {
                tvDay = (TextView) itemView.findViewById(R.id.tv_day);
                // tv_date is looked up only for day rows, which show the result of transDate.
                tvDate = (TextView) itemView.findViewById(R.id.tv_date);
                tvTitle = (AlwaysMarqueeTextView) itemView.findViewById(R.id.tv_city);
                tvSub = (AlwaysMarqueeTextView) itemView.findViewById(R.id.tv_path);
                lcItem = (RelativeLayout) itemView.findViewById(R.id.lc_list_item);
                llLeft = (LinearLayout) itemView.findViewById(R.id.ll_left_bg);
                llRight = (LinearLayout) itemView.findViewById(R.id.ll_bg);
                ibtedit = (ImageButton) itemView.findViewById(R.id.ibt_editlist);
            }
        }

        TextView tvDate;


    }

    @Override
    public int getItemCount() {
        // One header row plus one row per day; for example, 4 days give 5 rows.
        return journey.getInfo().size() + 1;
    }

    /**
     * viewId is the id of the clicked view; position is the day index for a day row or 0 for the
     * header; viewType is TYPE_NORMAL or TYPE_HEADER.
     */
    public interface OnListItemClickListener {
        void onItemClick(int viewId, int position, int viewType);
    }
}
