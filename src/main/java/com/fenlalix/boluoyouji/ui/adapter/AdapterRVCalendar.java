/*
 * Shows a travel schedule in a RecyclerView as a header row, then one row per
 * TravelCalendar.Calendar day entry, then a trailing loading row. Callers fill it with addData or
 * clear it with cleanData. They also set a LoadCallback, which is invoked whenever the loading row
 * is bound while loading more is allowed, and an ItemClickListener, which receives the day number,
 * ids and date of a tapped row or edit button. Each day row is styled by comparing its date with
 * Tools.getDate(): a matching date is drawn red with "NOW", while later and earlier dates are
 * drawn gray with different edit-button rules. View types are layout resource ids, and each holder
 * keeps a matching type code that decides which child views it looks up and how it is bound.
 */
package com.fenlalix.boluoyouji.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlalix.boluoyouji.R;
import com.fenlalix.boluoyouji.model.Journey;
import com.fenlalix.boluoyouji.model.TravelCalendar;
import com.fenlalix.boluoyouji.utils.LogUtil;
import com.fenlalix.boluoyouji.utils.Tools;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AdapterRVCalendar extends RecyclerView.Adapter<AdapterRVCalendar.MyHolder> {


    private AdapterSpots.OnListItemClickListener clickListener;

    /**
     * Receives every click routed through onItemClick, which calls it without a null check, so it
     * must be set before any row or edit button can be tapped.
     */
    private ItemClickListener itemClickListener;

    /**
     * Holder type codes that MyHolder's constructor and onBindViewHolder branch on;
     * onCreateViewHolder passes the literals -1, 0 and 1, which must stay equal to TYPE_LOAD_MORE,
     * TYPE_HEADER and TYPE_NORMAL.
     */
    public static final int TYPE_NORMAL = 1;

    public static final int TYPE_LOAD_MORE = -1;


    //游记
    private Journey journey;

    /**
     * Called from onBindViewHolder each time the loading row is bound while isCanLoadMore is true,
     * so it must be set before the list can scroll to that row.
     */
    private LoadCallback callback;

    private static final int YEAR = 2;//returns yyyy
    private static final int MONTH_DAY = 3;//returns MM-dd

    /**
     * Starts true and is recalculated by every addData call from the size of the batch passed in.
     */
    private boolean isCanLoadMore;

    private LayoutInflater layoutInflater;

    /**
     * Kept for the dip-to-pixel padding conversions done while binding day rows.
     */
    private Context context = null;

    public static final int TYPE_HEADER = 0;

    /**
     * Day entries. Adapter position p maps to index p - 1 here, because position 0 is the header.
     */
    private List<TravelCalendar.Calendar> list;

    public AdapterRVCalendar(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);

        isCanLoadMore = true;

        list = new ArrayList<>();
    }

    public void setLoadCallback(LoadCallback callback) {
        this.callback = callback;
    }

    public interface LoadCallback {
        void onLoad();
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
     * Does not notify the RecyclerView and leaves isCanLoadMore unchanged; the views refresh on
     * the next addData call.
     */
    public void cleanData() {
        list.clear();
    }

    public void addData(List<TravelCalendar.Calendar> list) {
        this.list.addAll(list);
        // The decision rests on the incoming batch alone. A batch of more than 90 entries turns
        // loading off, and any smaller batch, including an empty one, turns it back on, however
        // many entries this.list already holds.
        if (list.size() > 90) {
            LogUtil.e(this.list.size() + "日程天数");
            setCanLoadMore(false);
        } else {
            setCanLoadMore(true);
        }
        notifyDataSetChanged();
    }

    public int getDataSize() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The footer test comes first. With n entries, position 0 is the header, 1..n are days and
        // n+1 is the loading row. For example, an empty list gives header at 0 and loading at 1;
        // three entries give days at 1-3 and loading at 4.
        return position == list.size() + 1 ? R.layout.item_rv_calendar_loading : position == 0 ? R.layout.item_rv_calendar_head : R.layout.item_rv_calendar;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is a layout id returned by getItemViewType, so it is inflated directly and then
        // mapped back to the holder type code.
        View view = layoutInflater.inflate(viewType, parent, false);

        return viewType == R.layout.item_rv_calendar_loading ? new MyHolder(view, -1) : viewType == R.layout.item_rv_calendar_head ?
                new MyHolder(view, 0) : new MyHolder(view, 1);
    }

    @Override
    public void onBindViewHolder(final MyHolder holder, final int position) {
        switch (holder.getType()) {
            case TYPE_LOAD_MORE:
                // Each bind of the loading row while loading is enabled shows it and calls onLoad;
                // when loading is off, the row stays INVISIBLE, so it still takes its space.
                if (isCanLoadMore) {
                    holder.llLoadMore.setVisibility(View.VISIBLE);
                    callback.onLoad();
                } else {
                    LogUtil.e(list.size() + "日程天数");
                    holder.llLoadMore.setVisibility(View.INVISIBLE);
                }
                break;
            case TYPE_HEADER:
                holder.headerCalendar.setText("日程安排");
                break;
            case TYPE_NORMAL:
                // The row and its edit button share onItemClick, and each carries the current
                // entry as its tag, so a recycled holder reports the entry it was last bound to;
                // view.getId() tells the listener which of the two was clicked.
                holder.lcItem.setOnClickListener(onItemClick);
                holder.lcItem.setTag(list.get(position - 1));

                holder.ibtedit.setOnClickListener(onItemClick);
                holder.ibtedit.setTag(list.get(position - 1));

                // There are three styles: the entry date string equals Tools.getDate(); the entry
                // date is later according to isDateRight; or the date is earlier or cannot be
                // parsed.
                if (Tools.getDate().equals(list.get(position - 1).getDate())) {
                    holder.llLeft.setBackgroundResource(R.drawable.left_red);
                    holder.llRight.setBackgroundResource(R.drawable.right_red);
                    holder.llRight.setPadding(Tools.dip2px(context, 12), 0, Tools.dip2px(context, 8), 0);
                    holder.tvSub.setSingleLine(true);
                    holder.tvDate.setText(getDate(list.get(position - 1).getDate(), MONTH_DAY));
                    holder.tvDay.setText("NOW");
                    // In this branch the attractions text, not the city text, decides the layout.
                    // With no attractions, an empty journey id gives the "游迹开拍" title without an
                    // edit button; otherwise the row shows "攻略自助" with the edit button and the
                    // city and route text.
                    if (!TextUtils.isEmpty(list.get(position - 1).getAttractions())) {
                        holder.tvTitle.setText(list.get(position - 1).getCitys());
                        holder.tvSub.setText(list.get(position - 1).getAttractions());
                        holder.mainTitle.setVisibility(View.GONE);
                        holder.ibtedit.setVisibility(View.GONE);
                    } else {
                        if (TextUtils.isEmpty(list.get(position - 1).getJourneyId())) {
                            holder.ibtedit.setVisibility(View.GONE);
                            holder.mainTitle.setVisibility(View.VISIBLE);
                            holder.mainTitle.setText("游迹开拍");
                        } else {
                            holder.mainTitle.setText("攻略自助");
                            holder.ibtedit.setVisibility(View.VISIBLE);
                            holder.tvTitle.setText(list.get(position - 1).getCitys());
                            holder.tvSub.setText(list.get(position - 1).getAttractions());
                        }
                    }
                } else {
                    // Later dates show the year in tvDate and MM-dd in tvDay. The edit button is
                    // visible only when the entry has a journey id, whether or not cities are
                    // present.
                    if (isDateRight(Tools.getDate(), list.get(position - 1).getDate())) {
                        holder.llLeft.setBackgroundResource(R.drawable.bg_stamp_rim);
                        holder.llRight.setBackgroundResource(R.drawable.bg_stamp_gray);
                        holder.llRight.setPadding(Tools.dip2px(context, 12), 0, Tools.dip2px(context, 8), 0);
                        holder.tvSub.setSingleLine(true);
                        holder.tvDate.setText(getDate(list.get(position - 1).getDate(), YEAR));
                        holder.tvDay.setText(getDate(list.get(position - 1).getDate(), MONTH_DAY));
                        if (!TextUtils.isEmpty(list.get(position - 1).getCitys())) {
                            holder.tvTitle.setText(list.get(position - 1).getCitys());
                            holder.tvSub.setText(list.get(position - 1).getAttractions());
                            holder.mainTitle.setVisibility(View.GONE);
                            if (!TextUtils.isEmpty(list.get(position - 1).getJourneyId())) {
                                holder.ibtedit.setVisibility(View.VISIBLE);
                            } else {
                                holder.ibtedit.setVisibility(View.GONE);
                            }
                        } else {
                            if (TextUtils.isEmpty(list.get(position - 1).getJourneyId())) {
                                holder.ibtedit.setVisibility(View.GONE);
                            } else {
                                holder.ibtedit.setVisibility(View.VISIBLE);
                            }
                            holder.mainTitle.setText("攻略自助");
                            holder.mainTitle.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Earlier dates, and dates that isDateRight cannot parse, never show the
                        // edit button.
                        holder.llLeft.setBackgroundResource(R.drawable.bg_stamp_rim);
                        holder.llRight.setBackgroundResource(R.drawable.bg_stamp_gray);
                        holder.llRight.setPadding(Tools.dip2px(context, 12), 0, Tools.dip2px(context, 8), 0);
                        holder.tvSub.setSingleLine(true);
                        holder.tvDate.setText(getDate(list.get(position - 1).getDate(), YEAR));
                        holder.tvDay.setText(getDate(list.get(position - 1).getDate(), MONTH_DAY));
                        if (!TextUtils.isEmpty(list.get(position - 1).getCitys())) {
                            holder.tvTitle.setText(list.get(position - 1).getCitys());
                            holder.tvSub.setText(list.get(position - 1).getAttractions());
                            holder.mainTitle.setVisibility(View.GONE);
                            holder.ibtedit.setVisibility(View.GONE);
                        } else {
                            holder.ibtedit.setVisibility(View.GONE);
                            holder.mainTitle.setText("攻略自助");
                            holder.mainTitle.setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;
        }
    }

    @Override
    public int getItemCount() {

        // The +2 is for the header and loading rows, so an empty list still shows both.
        return list.size() + 2;
    }


    /**
     * 时间对比
     */
    private boolean isDateRight(String nowDate, String newDate) {
        // Returns true only when newDate is strictly later than nowDate after both are parsed as
        // yyyy-MM-dd. Equal dates give false, and so does any parse failure, which prints its
        // stack trace.
        boolean isRight = false;
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date dt1 = df.parse(nowDate);
            Date dt2 = df.parse(newDate);
            if (dt1.getTime() < dt2.getTime()) {
                isRight = true;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return isRight;
    }

    /**
     * 日期格式化
     */
    private String getDate(String str, int type) {
        // Splits on "-". YEAR returns the first part, MONTH_DAY rejoins the second and third as
        // MM-dd, and any other type returns str unchanged. MONTH_DAY on a string with fewer than
        // two hyphens throws ArrayIndexOutOfBoundsException.
        String[] date = str.split("-");
        if (type == YEAR) {
            str = date[0];
        } else if (type == MONTH_DAY) {
            str = date[1] + "-" + date[2];
        }
        return str;
    }

    /**
     * 操作回调
     */
    public interface ItemClickListener {
        /**
         * day is the entry's day text with every "D" removed and parsed, or 0; viewId is the id of
         * the clicked view, either the row or its edit button.
         */
        void onItemClick(int day, String journeyId, String travelId, String date, int viewId);
    }

    static class MyHolder extends RecyclerView.ViewHolder {

        /**
         * One of TYPE_LOAD_MORE, TYPE_HEADER or TYPE_NORMAL; it is fixed when the holder is
         * created from its layout.
         */
        int type;

        LinearLayout lcItem;

        LinearLayout llLeft;
        LinearLayout llRight;

        TextView tvDay;
        TextView tvTitle;
        TextView tvSub;
        TextView tvDate;

        TextView mainTitle;

        ImageButton ibtedit;

        TextView headerCalendar;

        LinearLayout llLoadMore;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        /**
         * Only the views belonging to the given type are looked up, and the fields for the other
         * types stay null, so binding must branch on getType().
         */
        public MyHolder(View itemView, int type) {
            super(itemView);
            setType(type);
            switch (type) {
                case -1:
                    llLoadMore = (LinearLayout) itemView.findViewById(R.id.calendar_load_more);
                    break;
                case TYPE_HEADER:
                    headerCalendar = (TextView) itemView.findViewById(R.id.header_calendar);
                    break;
                case TYPE_NORMAL:
                    tvDay = (TextView) itemView.findViewById(R.id.tv_day);
                    tvTitle = (TextView) itemView.findViewById(R.id.tv_city);
                    tvSub = (TextView) itemView.findViewById(R.id.tv_path);
                    tvDate = (TextView) itemView.findViewById(R.id.tv_date);
                    lcItem = (LinearLayout) itemView.findViewById(R.id.lc_list_item);
                    llLeft = (LinearLayout) itemView.findViewById(R.id.ll_left_bg);
                    llRight = (LinearLayout) itemView.findViewById(R.id.ll_bg);
                    mainTitle = (TextView) itemView.findViewById(R.id.main_title);
                    ibtedit = (ImageButton) itemView.findViewById(R.id.ibt_editlist);
                    break;
            }
        }
    }

    /**
     * 日程点击事件
     */

    private View.OnClickListener onItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Reads back the tag set in onBindViewHolder and ignores a view that has none. The day
            // is parsed only when both the cities and the day text are non-empty, so "D3" becomes
            // 3; otherwise 0 is passed. Integer.parseInt throws NumberFormatException if anything
            // besides digits remains after the "D" characters are removed.
            TravelCalendar.Calendar calendar = (TravelCalendar.Calendar) view.getTag();
            if (calendar != null) {
                if (!TextUtils.isEmpty(calendar.getCitys())) {
                    if (!TextUtils.isEmpty(calendar.getDay())) {
                        itemClickListener.onItemClick(Integer.parseInt(calendar.getDay().replaceAll("D", "")), calendar.getJourneyId(), calendar.getTravelId(), calendar.getDate(), view.getId());
                    } else {
                        itemClickListener.onItemClick(0, calendar.getJourneyId(), calendar.getTravelId(), calendar.getDate(), view.getId());
                    }
                } else {
                    itemClickListener.onItemClick(0, calendar.getJourneyId(), calendar.getTravelId(), calendar.getDate(), view.getId());
                }
            }
        }
    };
}
