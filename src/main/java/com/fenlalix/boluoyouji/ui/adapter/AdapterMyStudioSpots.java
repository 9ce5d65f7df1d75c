/*
 * Shows one custom trip as a list whose row 0 is a header and whose later rows are the trip's
 * days. getItemViewType marks position 0 as the header, and onCreateViewHolder inflates a layout
 * for each type. MyHolder keeps the type in itemType so that onBindViewHolder takes the matching
 * branch. Clicks on either kind of row go through two shared listeners, which pass the view id, a
 * position and the row type to the OnListItemClickListener. setHeaderText reaches the attached
 * header row through the RecyclerView given to the constructor.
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
import com.fenlalix.boluoyouji.model.CustomTripInfo;
import com.fenlalix.boluoyouji.ui.widget.AlwaysMarqueeTextView;
import com.fenlalix.boluoyouji.utils.Tools;

public class AdapterMyStudioSpots extends RecyclerView.Adapter<AdapterMyStudioSpots.MyHolder> {

    public static final int TYPE_HEADER = 0;
    public static final int TYPE_NORMAL = 1;
    private Context context = null;
    private CustomTripInfo journey;
    private OnListItemClickListener clickListener;

    private boolean downloadFlag = false;
    /**
     * Used only by setHeaderText to find the header holder that is currently attached.
     */
    private RecyclerView mReceylerView;

    public AdapterMyStudioSpots(CustomTripInfo journey, Context context, RecyclerView receylerView) {
        this.context = context;
        this.journey = journey;
        mReceylerView = receylerView;
    }

    public void setOnItemClickListener(OnListItemClickListener listener) {
        clickListener = listener;
    }

    /**
     * Updates the header title only while row 0 is attached; otherwise nothing is changed.
     */
    public void setHeaderText(String text) {
        // getItemViewType makes position 0 the header every time, so an attached holder found here
        // has the header layout's tv_title.
        RecyclerView.ViewHolder header = mReceylerView.findViewHolderForAdapterPosition(0);
        if (header == null) {
            return;
        }
        AlwaysMarqueeTextView tv_title = (AlwaysMarqueeTextView) header.itemView.findViewById(R.id.tv_title);
        tv_title.setText(text);
    }

    @Override
    public int getItemViewType(int position) {
        // Example: position 0 gives TYPE_HEADER, and positions 1, 2 and onward give TYPE_NORMAL.
        if (position == 0) {
            return TYPE_HEADER;
        }
        return TYPE_NORMAL;

    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout;
        if (viewType == TYPE_HEADER) {
            layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_studio_header, parent, false);
        } else {
            layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_studio, parent, false);
        }
        // The view type is passed to the holder so it only looks up ids that exist in the inflated
        // layout; fields belonging to the other layout stay null.
        MyHolder vh = new MyHolder(layout, viewType);
        return vh;
    }

    @Override
    public void onBindViewHolder(MyHolder myHolder, int position) {
        if (myHolder.itemType == TYPE_HEADER) {

            // This only hides the edit button for a released trip ("1"); no branch makes it
            // visible again.
            if (journey.getIsRelease().equals("1")) {
                myHolder.ibtedit.setVisibility(View.INVISIBLE);
            }

            // The edit button and the title share one handler, and the receiver tells them apart
            // by view id; onHeaderClick does not read the title's tag and reports position 0.
            myHolder.ibtedit.setOnClickListener(onHeaderClick);
            myHolder.tvTitle.setTag(position);
            myHolder.tvTitle.setOnClickListener(onHeaderClick);
            myHolder.tvTitle.setText(journey.getJourneyName());
            // The subtitle says the trip passes through N scenic spots; for example, 7 gives
            // "途径7个景点".
            myHolder.tvSub.setText("途径" + journey.getPointCount() + "个景点");
            myHolder.tvreward.setText(journey.getRewardCnt() + "人打赏");

        } else {

            if (journey.getIsRelease().equals("1")) {
                myHolder.ibtedit.setVisibility(View.INVISIBLE);
            }

            // row 0 is the header, so day entries are shifted by one
            myHolder.lcItem.setTag(position - 1);
            myHolder.ibtedit.setTag(position - 1);
            myHolder.ibtedit.setOnClickListener(onItemClick);
            myHolder.lcItem.setOnClickListener(onItemClick);
            // Position 1 reads element 0. If the element is null, the text fields keep whatever
            // they were last bound with, and only the default backgrounds below are applied.
            CustomTripInfo.info dayEvent = (CustomTripInfo.info) journey.getInfo().get(position - 1);
            // Backgrounds are reset to the plain stamp before the date check, so a recycled holder
            // that showed today's red style does not keep it.
            myHolder.llLeft.setBackgroundResource(R.drawable.bg_stamp_rim);
            myHolder.llRight.setBackgroundResource(R.drawable.bg_stamp_gray);
            if (dayEvent != null) {
                // The row whose date string equals Tools.getDate() gets the red style, extra
                // horizontal padding and a single-line subtitle; other rows limit the subtitle to
                // one line without single-line mode.
                if (Tools.getDate().equals(dayEvent.getDate())) {
                    myHolder.llLeft.setBackgroundResource(R.drawable.left_red);
                    myHolder.llRight.setBackgroundResource(R.drawable.right_red);
                    myHolder.llRight.setPadding(Tools.dip2px(context, 12), 0, Tools.dip2px(context, 8), 0);
                    myHolder.tvSub.setSingleLine(true);
                }else{
                    myHolder.tvSub.setSingleLine(false);
                    myHolder.tvSub.setMaxLines(1);
                }
                myHolder.tvDay.setText(dayEvent.getDay());
                myHolder.tvTitle.setText(dayEvent.getCitys());
                myHolder.tvSub.setText(dayEvent.getAttractions());
            }

        }
    }

    /**
     * Shared by every day row's card and its edit button. The tag holds the day index set during
     * binding, and a view with no tag is ignored.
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
     * Header clicks always report position 0 and TYPE_HEADER, so only the view id tells the edit
     * button apart from the title.
     */
    private View.OnClickListener onHeaderClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            clickListener.onItemClick(id, 0, TYPE_HEADER);
        }
    };

    /**
     * Holds the views of either layout; which fields are set depends on itemType. tvDay, lcItem
     * and the two backgrounds exist only for day rows, and tvreward exists only for the header.
     */
    class MyHolder extends RecyclerView.ViewHolder {
        AlwaysMarqueeTextView tvTitle;
        TextView tvSub;
        ImageButton ibtedit;
        LinearLayout llLeft, llRight;

        RelativeLayout lcItem;
        TextView tvDay;

        TextView tvreward;

        int itemType;

        public MyHolder(View itemView, int viewType) {
            super(itemView);
            itemType = viewType;
            if (viewType == TYPE_HEADER) {
                tvTitle = (AlwaysMarqueeTextView) itemView.findViewById(R.id.tv_title);
                tvSub = (TextView) itemView.findViewById(R.id.tv_pointcount);
                tvreward = (TextView) itemView.findViewById(R.id.tv_reward);
                ibtedit = (ImageButton) itemView.findViewById(R.id.ibt_edit);
            } else {
                tvDay = (TextView) itemView.findViewById(R.id.tv_day);
                tvTitle = (AlwaysMarqueeTextView) itemView.findViewById(R.id.tv_city);
                tvSub = (AlwaysMarqueeTextView) itemView.findViewById(R.id.tv_path);
                lcItem = (RelativeLayout) itemView.findViewById(R.id.lc_list_item);
                llLeft = (LinearLayout) itemView.findViewById(R.id.ll_left_bg);
                llRight = (LinearLayout) itemView.findViewById(R.id.ll_bg);
                ibtedit = (ImageButton) itemView.findViewById(R.id.ibt_editlist);
            }
        }


    }

    /**
     * Sets the flag and rebinds the rows through notifyDataSetChanged; activeDownload clears the
     * flag in the same way.
     */
    public void forbidDownload() {
        downloadFlag = true;
        notifyDataSetChanged();
    }

    public void activeDownload() {
        downloadFlag = false;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // One header row plus one row per day: 3 days give 4 rows, and positions 1 to 3 map to
        // indices 0 to 2.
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
