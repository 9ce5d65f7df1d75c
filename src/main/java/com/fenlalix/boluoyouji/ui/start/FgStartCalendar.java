/*
 * Shows the user's trip calendar as a pull-to-refresh list that loads seven days per request, with
 * a cover image and a play button above it. Tapping a day opens the trip editor, a single-day
 * planner or a travel note. Before a note opens, the trip's rows in four local tables are checked
 * against the server. That check either downloads everything, refetches the changed ids, or asks
 * the user and then deletes rows the server no longer lists. The tap sets shared fields
 * (isHasJourney, mobileCode, travelInDatabase) and the comparison sets others (isNeedUpdate,
 * isNeedDelete, sb), and the asynchronous callbacks read all of them later. A location broadcast
 * receiver keeps the latest location string so it can be passed to the planner.
 */
package com.fenlalix.boluoyouji.ui.start;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;
import com.fenlalix.boluoyouji.R;
import com.fenlalix.boluoyouji.TravelsApplication;
import com.fenlalix.boluoyouji.common.data.UserInfo;
import com.fenlalix.boluoyouji.common.ui.BaseFg;
import com.fenlalix.boluoyouji.database.CupboardSQLiteOpenHelper;
import com.fenlalix.boluoyouji.model.Journey;
import com.fenlalix.boluoyouji.model.TravelCalendar;
import com.fenlalix.boluoyouji.net.MyStringCallBack;
import com.fenlalix.boluoyouji.net.NetWorks;
import com.fenlalix.boluoyouji.net.ParseJsonToClass;
import com.fenlalix.boluoyouji.net.NetWorkCommon;
import com.fenlalix.boluoyouji.service.LocationService;
import com.fenlalix.boluoyouji.ui.adapter.AdapterRVCalendar;
import com.fenlalix.boluoyouji.ui.customTrip.CustomSpotActivity;
import com.fenlalix.boluoyouji.utils.LogUtil;
import com.fenlalix.boluoyouji.utils.MyToast;
import com.fenlalix.boluoyouji.utils.Tools;
import com.fenlalix.boluoyouji.video.AcVideoPlayNet;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


/**
 * The fragment serves as the adapter's load-more and row-click handler and as the pull-to-refresh
 * listener, so all list paging runs through its own fields.
 */
public class FgStartCalendar extends BaseFg implements AdapterRVCalendar.LoadCallback, AdapterRVCalendar.ItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Holds only the newest page returned by the server, because each successful response replaces
     * it. onLoad takes its next date from this page, and onItemClick looks up mobile codes only in
     * this page.
     */
    private TravelCalendar travelCalendar;
    private AdapterRVCalendar adapterRVCalendar;
    private SwipeRefreshLayout refreshLayout;
    private ImageView imageAvatar,imageViewCover;
    private RelativeLayout rlContainer;
    private RecyclerView recyclerView;
    private ImageButton imageViewPlay;
    private Context context;
    /**
     * Latest location string from a location broadcast, passed to the planner for days without a
     * route book. It stays empty until the first broadcast arrives.
     */
    private String location="";
    /**
     * Registered on the activity in initView and unregistered in onDestroy.
     */
    private DistanceReceiver receiver;
    /**
     * Writable database opened at the end of initView. Every local sync read, insert and delete
     * goes through this one handle.
     */
    private SQLiteDatabase sqlDb;
    /**
     * Set from the first calendar page: true when the response has a cover picture. It decides
     * whether the play button opens the route-book overview or the intro video.
     */
    private boolean isHasRouteBook=false;
    /**
     * Set by onItemClick before any network call. actionView reads it when the asynchronous sync
     * finishes, to pick the route-book note or the note without a route book.
     */
    private boolean isHasJourney=false;
    /**
     * Journey id of the first day of the first page. An empty id in a later response leaves the
     * earlier value in place.
     */
    private String todayJourneyId;
    private String mCurrentCity;
    /**
     * travelInDatabase is written by checkTravelInDatabase and read both right away and later
     * inside whetherHadNotUpLoadData's callback. isNeedUpdate is written only by
     * compareTravelData.
     */
    private boolean travelInDatabase=false,isNeedUpdate=false;
    /**
     * After a comparison this holds three sets of server IDs to delete locally: paths at index 0,
     * details at 1 and files at 2. Before the first comparison the list is empty.
     */
    private List<Set<String>> isNeedDelete=new ArrayList<>();
    /**
     * Comma-separated list of prefixed ids to refetch, built by compareTravelData and sent when
     * the sync dialog is confirmed.
     */
    private StringBuffer sb=new StringBuffer();
    /**
     * Device code of the tapped day as reported by the server. It is null when the day is not in
     * the last loaded page. An empty value makes the sync paths send this device's code via
     * addMobileCodeToOldTravelData.
     */
    private String mobileCode="";
    private String TAG="";
    /**
     * Shared client created in initView. getMoreCalendar, getJourney and geocodeAddr each build
     * their own instance instead.
     */
    private NetWorks netWorks=null;

    /**
     * Stores the given bundle as the fragment's arguments.
     */
    public static FgStartCalendar newInstance(Bundle bundle){
        FgStartCalendar fragment=new FgStartCalendar();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflation is the only work done here. The views are looked up later, in
        // onActivityCreated, through mRV.
        return inflater.inflate(R.layout.fg_start_calendar,container,false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the adapter, Picasso, the layout manager and the geocoding callback.
        this.context=context;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the list, starts a new empty page and re-enables load-more, so the reload from
        // today replaces the rows instead of appending to them.
        if (adapterRVCalendar!=null){
            travelCalendar=new TravelCalendar();
            adapterRVCalendar.cleanData();
            adapterRVCalendar.setCanLoadMore(true);
        }

        // Every resume requests the first seven days again, starting from today's date.
        getCalendar(Tools.getDate());

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The views must be found before initView runs, because initView wires listeners and the
        // adapter onto them.
        rlContainer=(RelativeLayout)mRV.findViewById(R.id.rlc_container);
        imageViewCover=(ImageView)mRV.findViewById(R.id.iv_top);
        recyclerView=(RecyclerView)mRV.findViewById(R.id.rv);
        imageViewPlay=(ImageButton) mRV.findViewById(R.id.ibt_play);
        refreshLayout=(SwipeRefreshLayout)mRV.findViewById(R.id.refresh_calendar);
        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the receiver that initView registered on the same activity.
        getActivity().unregisterReceiver(receiver);
    }

    private void initView(){
        // Creates the shared network client first, because getCalendar in onResume and the sync
        // calls use it.
        netWorks=new NetWorks(getContext());
        TAG=getClass().getSimpleName();
        travelCalendar=new TravelCalendar();
        receiver=new DistanceReceiver();
        // Listens for three actions. Only the two location actions change state, by storing the
        // location string.
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction("need_refresh");
        intentFilter.addAction("location_service_action");
        intentFilter.addAction("location_service_action_notaccuracy");
        getActivity().registerReceiver(receiver,intentFilter);

        // Default cover, shown until a calendar response sets a picture or the fallback image.
        imageViewCover.setImageResource(R.drawable.pic_1);
        // The fragment receives the adapter's row clicks and load-more requests, which lead to
        // onItemClick and onLoad.
        adapterRVCalendar=new AdapterRVCalendar(context);
        adapterRVCalendar.setItemClickListener(this);
        adapterRVCalendar.setLoadCallback(this);

        refreshLayout.setColorSchemeResources(R.color.colorPrimary,R.color.colorAccent,R.color.colorFontChecked,R.color.ez_et_underline_gay);
        refreshLayout.setOnRefreshListener(this);

        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapterRVCalendar);

        // With a route book, the play button opens the overview for today's journey. Otherwise it
        // plays the intro video, whose URL is built from the media host plus a fixed path.
        imageViewPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isHasRouteBook){
                    Bundle bundle=new Bundle();
                    bundle.putString("journeyId",todayJourneyId);
                    startActivity(bundle,AcSpotOverView.class);
                }else {
                    Bundle bundle=new Bundle();
                    bundle.putString("INTENT_NAME_VIDEO_PATH",NetWorkCommon.getHost("http://media.example/") + "video/intro.mp4");
                    startActivity(bundle,AcVideoPlayNet.class);
                }

            }
        });
        // Starts the location service for today with no record flag and empty journey and travel
        // ids. Its broadcasts later fill location.
        startLocation(false);
        // The database must be open before any row tap, because onItemClick queries it at once
        // through checkTravelInDatabase.
        CupboardSQLiteOpenHelper dbHelper = new CupboardSQLiteOpenHelper(getContext());
        sqlDb = dbHelper.getWritableDatabase();

    }

    /**
     * Requests seven days from the given date for the stored user id. On success it replaces
     * travelCalendar, updates the cover and play-button mode, and appends the days to the list.
     */
    private void getCalendar(String date){
        MyStringCallBack startQueryForPartCallback=new MyStringCallBack(getContext()) {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                // The refresh spinner is stopped on both error and response, so a failed pull does
                // not leave it spinning.
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                refreshLayout.setRefreshing(false);
                ParseJsonToClass parseJsonToClass=new ParseJsonToClass(response);
                // Only the "00" status fills the list. "86" ends paging, and any other status
                // leaves the list as it is.
                if (parseJsonToClass.getStatus().equals("00")){
                    LogUtil.e(TAG+" "+response.toString());

                    travelCalendar=(TravelCalendar)parseJsonToClass.getMessage();

                    // The first day of the page supplies the journey id used by the play button.
                    if (!TextUtils.isEmpty(travelCalendar.getInfo().get(0).getJourneyId())){
                        todayJourneyId=travelCalendar.getInfo().get(0).getJourneyId();
                    }

                    // A cover picture means a route book exists. Picasso shows pic_1 while loading
                    // and on failure, and the play button is switched to the overview.
                    if (!TextUtils.isEmpty(travelCalendar.getPic())){

                        Picasso.with(context)
                                .load(travelCalendar.getPic())
                                .placeholder(R.drawable.pic_1)
                                .error(R.drawable.pic_1)
                                .into(imageViewCover);
                        isHasRouteBook=true;
                    }else {
                        // Without a picture the lesson image is shown and the play button falls
                        // back to the intro video.
                        imageViewCover.setImageResource(R.drawable.lesson);
                        isHasRouteBook=false;
                    }
                    adapterRVCalendar.addData(travelCalendar.getInfo());
                } else if (parseJsonToClass.getStatus().equals("86")){
                    // Stops further load-more calls, removes the trailing list row and shows a
                    // toast saying the three-month planning range is exceeded.
                    adapterRVCalendar.setCanLoadMore(false);
                    adapterRVCalendar.notifyItemRemoved(adapterRVCalendar.getDataSize()+1);
                    MyToast.showToast("已超出三个月可规划范围",getContext());
                }
            }
        };
        // The day count is sent as the string "7". A failure while building the parameters is only
        // printed, so no request is made.
        JSONObject jsonObjectParam=new JSONObject();
        try {
            jsonObjectParam.put("date",date);
            jsonObjectParam.put("userId", UserInfo.getByKey(getContext(),"userid"));
            jsonObjectParam.put("days","7");
            netWorks.startQueryForPart(startQueryForPartCallback,jsonObjectParam);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Next-page request made by onLoad. It is the same as getCalendar except that it leaves the
     * cover, todayJourneyId and the play-button mode unchanged.
     */
    private void getMoreCalendar(String date){
        MyStringCallBack startQueryForPartCallback=new MyStringCallBack(getContext()) {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                refreshLayout.setRefreshing(false);
                ParseJsonToClass parseJsonToClass=new ParseJsonToClass(response);
                if (parseJsonToClass.getStatus().equals("00")){

                    // Replacing travelCalendar with the newest page lets the following onLoad
                    // continue from this page's last date.
                    travelCalendar=(TravelCalendar)parseJsonToClass.getMessage();


                    adapterRVCalendar.addData(travelCalendar.getInfo());
                } else if (parseJsonToClass.getStatus().equals("86")){
                    adapterRVCalendar.setCanLoadMore(false);
                    // Same end-of-range handling as in getCalendar: no more loading, the trailing
                    // row is removed and a toast is shown.
                    adapterRVCalendar.notifyItemRemoved(adapterRVCalendar.getDataSize()+1);
                    MyToast.showToast("已超出三个月可规划范围",getContext());
                }
            }
        };
        NetWorks netWorks=new NetWorks(getContext());
        JSONObject jsonObjectParam=new JSONObject();
        try {
            jsonObjectParam.put("date",date);
            jsonObjectParam.put("userId", UserInfo.getByKey(getContext(),"userid"));
            jsonObjectParam.put("days","7");
            netWorks.startQueryForPart(startQueryForPartCallback,jsonObjectParam);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Fetches a journey by id and opens AcTravelNote2 with it. For example, position 3 on a
     * five-day journey passes dayTh "3" and allDay 5.
     */
    private void getJourney(final String journeyId, final int position){
        MyStringCallBack getJourneyCallback=new MyStringCallBack(getContext()) {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);

                ParseJsonToClass parseJsonToClass=new ParseJsonToClass(response);
                // Any status other than "00" opens nothing and shows nothing.
                if (parseJsonToClass.getStatus().equals("00")){

                    Journey journey=(Journey)parseJsonToClass.getMessage();
                    // The requested id is set on the parsed journey so that the next screen
                    // receives it with the journey.
                    journey.setJourneyId(journeyId);
                    Bundle bundle=new Bundle();
                    bundle.putSerializable("routeBook",journey);
                    bundle.putString("dayTh",String.valueOf(position));
                    bundle.putInt("allDay",journey.getInfo().size());
                    startActivity(bundle,AcTravelNote2.class);

                }
            }
        };
        NetWorks netWorks=new NetWorks(getContext());
        JSONObject jsonObjectParam=new JSONObject();
        try {
            jsonObjectParam.put("journeyId",journeyId);
            netWorks.getJourney(getJourneyCallback,jsonObjectParam);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Loads the seven days that follow the last date in the newest page. Calendar.add rolls the
     * day over month and year ends.
     */
    @Override
    public void onLoad() {

        // An empty newest page requests nothing, so loading stops there.
        if (travelCalendar.getInfo().size()>0){
            Calendar calendar=Calendar.getInstance();
            try {
                SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd");
                // Dates are expected in yyyy-MM-dd form. A value that cannot be parsed is printed
                // and no request is made.
                calendar.setTime(simpleDateFormat.parse(travelCalendar.getInfo().get(travelCalendar.getInfo().size()-1).getDate()));
                calendar.add(Calendar.DAY_OF_MONTH,1);
                Date tomorrow=new Date(calendar.getTimeInMillis());
                String tomorrowDate=simpleDateFormat.format(tomorrow);
                getMoreCalendar(tomorrowDate);

            } catch (ParseException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * position is the route-book day number of the tapped row (0 without one). The row's mobile
     * code is found by its date in the last loaded page; a row of an earlier page leaves it null,
     * which sends the note through the server check.
     */
    @Override
    public void onItemClick(int position, String journeyId, String travelId, String date,int type) {
        // Reset before the lookup. If several days in the page share the date, the last match
        // wins.
        mobileCode=null;
        for (TravelCalendar.Calendar calendar:travelCalendar.getInfo()){
            if (calendar.getDate().equals(date)){
                mobileCode=calendar.getMobileCode();
            }
        }

        // The edit button opens the trip editor for this journey. The route-book day number
        // becomes a zero-based city index, so day 2 gives cityPosition 1.
        if (type==R.id.ibt_editlist){
            LogUtil.e("点击按键编辑"+position);
            Intent intent=new Intent();
            // Marks the editor session as an existing trip rather than a new custom trip.
            TravelsApplication.setNewCustomTrip(false);
            intent.setClass(getActivity(), CustomSpotActivity.class);
            Bundle bundle=new Bundle();
            bundle.putInt("cityPosition",position-1);
            bundle.putString("journeyId",journeyId);
            bundle.putString("type","multi_day");
            bundle.putString("thenewtype","SINGLE_MULTI");
            bundle.putBoolean("isfg",true);
            intent.putExtras(bundle);
            startActivity(intent);
        }else {
            if (TextUtils.isEmpty(journeyId)){
            //没有路书
            isHasJourney=false;
                // Without a route book, only today's row can open a travel note. Any other date
                // opens the single-day planner for that date instead.
                if (Tools.getDate().equals(date)){
                //是今天没有路书
                    if (!TextUtils.isEmpty(travelId)){//有手机游记
                        LogUtil.e(TAG+" "+"今天无路书有游记");

                        // The note opens at once only when the trip is stored locally and the
                        // row's device code equals this device's stored code. Any other case goes
                        // through the server check first.
                        checkTravelInDatabase(travelId);
                        if (travelInDatabase){
                            String myIMEI= UserInfo.getByKey(getContext(),"mobileCode");
                            LogUtil.e(TAG+" "+"存储的IMEI="+myIMEI);
                            // A null code (day not in the newest page) or a code from another
                            // device both trigger the server check.
                            if (mobileCode==null||(!(mobileCode.equals(myIMEI)))){
                                whetherHadNotUpLoadData(travelId,journeyId,position);
                            }else if (mobileCode.equals(myIMEI)){
                                actionView(travelId,journeyId,position);
                            }

                        }else {
                            whetherHadNotUpLoadData(travelId,journeyId,position);
                        }

                    }else {//无手机游记
                        LogUtil.e(TAG+" "+"今天无路书无游记");
                        // Today has neither route book nor note, so the note page without a route
                        // book opens with the empty travelId.
                        Intent intent=new Intent();
                        intent.putExtra("travelId",travelId);
                        intent.setClass(getActivity(), AcTravelNoteNoRouteBook2.class);
                        startActivity(intent);



                    }

                }else {
                //不是今天没有路书
                    LogUtil.e(TAG+"非今天无路书");
                    // Opens the planner for a single day, passing the last known location, the
                    // tapped date and the flag for a day with no plan.
                    Intent intent=new Intent();
                    intent.setClass(getActivity(), CustomSpotActivity.class);
                    Bundle bundle=new Bundle();
                    bundle.putString("type","single_day");
                    bundle.putString("location",location);
                    bundle.putString("beginDate",date);
                    bundle.putBoolean("isdaynull",true);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

            }else {
            //有路书
            isHasJourney=true;
                // A route book without a note needs no local sync, so the journey is fetched and
                // opened directly.
                if (TextUtils.isEmpty(travelId)){
                //没有手机游记
                    LogUtil.e(TAG+" "+"有路书无游记");
                    getJourney(journeyId,position);


                }else {
                //有手机游记
                    LogUtil.e(TAG+" "+"有路书有游记");

                    // Same rule as for today without a route book: open directly only for a local
                    // copy written on this device, otherwise check with the server first.
                    checkTravelInDatabase(travelId);
                    if (travelInDatabase){
                        String myIMEI= UserInfo.getByKey(getContext(),"mobileCode");
                        LogUtil.e(TAG+" "+"存储的IMEI="+myIMEI);
                        if (mobileCode==null||(!(mobileCode.equals(myIMEI)))){
                            whetherHadNotUpLoadData(travelId,journeyId,position);
                        }else if (mobileCode.equals(myIMEI)){
                            actionView(travelId,journeyId,position);
                        }

                    }else {
                        whetherHadNotUpLoadData(travelId,journeyId,position);
                    }





                }

            }

            }

    }

    /**
     * Final step of every sync path. It reads isHasJourney as set by the most recent tap to choose
     * the route-book note or the note without one.
     */
    private void actionView(String travelId, String journeyId, int position){
        if (isHasJourney){
            getJourney(journeyId,position);
        }else {
            Intent intent=new Intent();
            intent.putExtra("travelId",travelId);
            intent.setClass(getActivity(), AcTravelNoteNoRouteBook2.class);
            startActivity(intent);
        }

    }

    /**
     * Asks the server about this travel id. "00" leads to a comparison when a local copy exists
     * and to a full download when none does. "85" always leads to a comparison.
     */
    private void whetherHadNotUpLoadData(final String travelId,final String journeyId,final int position){
        MyStringCallBack whetherHadNotUpLoadDataCallback=new MyStringCallBack(getContext()){
            @Override
            public void onError(Call call, Exception e, int id) {
                // This handler does not call super and does not open the note. It only shows a
                // failure toast.
                MyToast.showToast("获取数据失败",getContext());
            }

            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);

                ParseJsonToClass parseJsonToClass=new ParseJsonToClass(response);
                if (parseJsonToClass.getStatus().equals("00")){
                    LogUtil.e(TAG+" "+"whetherHadNotUpLoadData返回值没有未上传的"+response);
                    // Reads the shared flag, which holds the result of the most recent
                    // checkTravelInDatabase call.
                    if (travelInDatabase){
                        //没有未上传的
                        LogUtil.e(TAG+" "+"本地有数据，对比数据");
                        getCompareTravelData(travelId,journeyId,position);
                    }else {
                        LogUtil.e(TAG+" "+"本地没有数据，获取所有");
                        getAllTravelData(travelId,journeyId,position);


                    }

                } else if (parseJsonToClass.getStatus().equals("85")){
                    //有未上传的
                    LogUtil.e(TAG+" "+"whetherHadNotUpLoadData返回值有未上传的"+response);
                    LogUtil.e(TAG+" "+"服务器返回不一致，对比数据");
                    getCompareTravelData(travelId,journeyId,position);
                }
            }
        };
        JSONObject jsonObjectParam=new JSONObject();
        try {
            jsonObjectParam.put("travelId",travelId);
            netWorks.whetherHadNotUpLoadData(whetherHadNotUpLoadDataCallback,jsonObjectParam);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Downloads the whole trip, writes it with whatType 1 so the parent trip row is created as
     * well, and then opens the note.
     */
    private void getAllTravelData(final String travelId,final String journeyId,final int position){
        MyStringCallBack getAllTravelDataCallback=new MyStringCallBack(getContext()){
            @Override
            public void onError(Call call, Exception e, int id) {
                MyToast.showToast("获取数据失败",getContext());
            }

            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);

                ParseJsonToClass parseJsonToClass=new ParseJsonToClass(response);
                if (parseJsonToClass.getStatus().equals("00")){
                    LogUtil.e(TAG+" "+"getAllTravelData返回值"+response);
                    JSONObject jsonObjectTravel = null;
                    try {
                        // The raw response is parsed again here to reach the "message" object as
                        // JSON for the database writer.
                        jsonObjectTravel = new JSONObject(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    JSONObject jsonObjectMe = jsonObjectTravel.optJSONObject("message");
                    addAllTravelDataToDatabase(jsonObjectMe, 1,journeyId);

                    // Only an empty code, not a null one, triggers sending this device's code for
                    // the trip before the note opens.
                    if (mobileCode!=null&&mobileCode.equals("")){
                        addMobileCodeToOldTravelData(travelId);
                    }
                    actionView(travelId,journeyId,position);
                }
            }
        };
        JSONObject jsonObjectParam=new JSONObject();
        try {
            jsonObjectParam.put("travelId",travelId);
            netWorks.getAllTravelData(getAllTravelDataCallback,jsonObjectParam);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the server's current copy of the trip and compares it with the local rows. Refetches
     * or deletions need the user's confirmation in the dialog, and a match opens the note at once.
     */
    private void getCompareTravelData(final String travelId,final String journeyId,final int position){
        MyStringCallBack getCompareTravelDataCallback=new MyStringCallBack(getContext()){
            @Override
            public void onError(Call call, Exception e, int id) {
                MyToast.showToast("获取数据失败",getContext());
            }

            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);

                ParseJsonToClass parseJsonToClass=new ParseJsonToClass(response);
                if (parseJsonToClass.getStatus().equals("00")){
                    LogUtil.e(TAG+" "+"getCompareTravelData 返回值"+response);
                    JSONObject jsonObjectTravel = null;
                    try {
                        jsonObjectTravel = new JSONObject(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    JSONObject jsonObjectMe = jsonObjectTravel.optJSONObject("message");
                    compareTravelData(jsonObjectMe);

                    // Changed or missing rows come first: the dialog's confirm then refetches them
                    // by id.
                    if (isNeedUpdate){
                        showDialog(travelId,journeyId,position);
                    }else {//无需更新，isNeedDelete是否有数据
                        // All three delete sets empty together with no refetch list means the
                        // local copy matches, so the note opens without asking.
                        if (isNeedDelete.get(0).size()==0&&
                                isNeedDelete.get(1).size()==0&&
                                isNeedDelete.get(2).size()==0){
                            LogUtil.e(TAG+" "+"比对数据后，无需更新，进入页面");
                            if (mobileCode!=null&&mobileCode.equals("")){
                                addMobileCodeToOldTravelData(travelId);
                            }
                            actionView(travelId,journeyId,position);

                        }else {
                            //需要删除
                            showDialog(travelId,journeyId,position);

                        }

                    }


                }





            }
        };
        JSONObject jsonObjectParam=new JSONObject();
        try {
            jsonObjectParam.put("travelId",travelId);
            netWorks.getCompareTravelData(getCompareTravelDataCallback,jsonObjectParam);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Writes a server trip into four tables with REPLACE, linking each level to the local _id of
     * its parent. Paths take app_travelId as highID, details take the path's _id and files take
     * the detail's _id. whatType 1 also writes the parent trip row. A JSONException from any
     * missing key stops the remaining writes, and rows already written stay.
     */
    private void addAllTravelDataToDatabase(JSONObject jsonObjectMe, int whatType,String journeyId) {
        Cursor query = null;
        String app_travelId = "";
        String app_travelPathId = "";

        //判断是第一次添加还是更新
        try {
            // The local trip key is the journeyId when it is present. Otherwise it is beginTime
            // without dashes, so yyyy-MM-dd becomes yyyyMMdd.
            if (1 == whatType) {
                if (!TextUtils.isEmpty(jsonObjectMe.getString("journeyId"))) {
                    app_travelId = jsonObjectMe.getString("journeyId");
                }else {
                    app_travelId=jsonObjectMe.getString("beginTime");
                    app_travelId=app_travelId.replaceAll("-","");
                }

                // REPLACE inserts the row, or replaces an existing row when a unique constraint
                // conflicts. operateType "0" and uploadType "a" are written as fixed values.
                sqlDb.execSQL("REPLACE into GPTraveJson (operateType,ID,uploadType,journeyId,travelName,beginTime,uploadUser,userUpdateTime, app_travelId) values(?,?,?,?,?,?,?,?,?)"
                        , new String[]{
                                "0"
                                , jsonObjectMe.getString("id")
                                , "a"
                                , jsonObjectMe.getString("journeyId")
                                , jsonObjectMe.getString("travelName")
                                , jsonObjectMe.getString("beginTime")
                                , jsonObjectMe.getString("uploadUser")
                                , jsonObjectMe.getString("userUpdateTime")
                                , app_travelId});

                LogUtil.e(TAG + " " + "开始插入trave数据为" + jsonObjectMe.getString("id") + "," +
                        ",," +
                        "" + "," +
                        "," +
                        "," +
                        "," + app_travelId);
            }
            //存储travelPath表内容
            JSONArray AtheavelPath = jsonObjectMe.optJSONArray("travelPath");
            // Each server path is stored under app_travelId. That key is set only when whatType is
            // 1.
            if (AtheavelPath != null) {
                for (int i = 0; i < AtheavelPath.length(); i++) {
                    LogUtil.e(TAG + "开始插入travelPath");

                    JSONObject jsonObjectPath = AtheavelPath.getJSONObject(i);

                    sqlDb.execSQL("REPLACE into GPTravelPathJson (operateType, ID,uploadType,highID, atDay," +
                            "orders,travelPath,pathLength,pathTimes,travelDate,userUpdateTime,travelPointTime) values(?,?,?,?,  ?,?,?,?,  ?,?,?,?)"
                            , new String[]{
                                    "0"
                                    , jsonObjectPath.getString("id")
                                    , "a"
                                    , app_travelId
                                    , jsonObjectPath.getString("atDay")
                                    , jsonObjectPath.getString("orders")
                                    , jsonObjectPath.getString("travelPath")
                                    , jsonObjectPath.getString("pathLength")
                                    , jsonObjectPath.getString("pathTimes")
                                    , jsonObjectPath.getString("travelDate")
                                    , jsonObjectPath.getString("userUpdateTime")
                                    , jsonObjectPath.getString("travelPointTime")});


                }
            }


            //存储travelDetail表内容
            JSONArray heavelDetail = jsonObjectMe.optJSONArray("travelDetail");
            if (heavelDetail != null) {
                for (int j = 0; j < heavelDetail.length(); j++) {
                    LogUtil.e(TAG + "开始插入travelDetail");
                    JSONObject jsonObjectDetail = heavelDetail.optJSONObject(j);
                    String locationId = "";
                    String scenicType = "0";//判断是否是景点 0不是景点 1是景点
                    // Location id precedence: a user location id is stored with a "u" prefix
                    // (userLocId 7 gives "u7"), then locationId, and otherwise the detail's own
                    // id, which also marks the row as scenic.
                    if (!TextUtils.isEmpty(jsonObjectDetail.getString("userLocId"))) {
                        locationId = "u" + jsonObjectDetail.getString("userLocId");
                    } else if (!TextUtils.isEmpty(jsonObjectDetail.getString("locationId"))) {
                        locationId = jsonObjectDetail.getString("locationId");
                    } else {
                        locationId = jsonObjectDetail.getString("id");
                        scenicType = "1";
                    }
                    // The previous cursor is closed before the variable is reused for the next
                    // lookup.
                    if (query != null) {
                        query.close();
                    }
                    // Uses the local _id of the parent path row. If no row matches, the detail and
                    // its files' rows are skipped.
                    query = sqlDb.rawQuery("select _id from GPTravelPathJson where ID = ?", new String[]{jsonObjectDetail.getString("travelPathId")});

                    if (query.moveToNext()) {
                        app_travelPathId = query.getString(query.getColumnIndex("_id"));
                    } else {
                        continue;
                    }

                    // The detail is linked to its path through that path's local _id, not through
                    // the server travelPathId.
                    sqlDb.execSQL("REPLACE into GPTravelDetailJson (operateType,ID,uploadType,highId," +
                                    "orders,locationId,coordinates,locName,note,userUpdateTime,scenicType," +
                                    "locationType) " +
                                    "values(?,?,?,?,  ?,?,?,?,  ?,?,?,?)"
                            , new String[]{
                                    "0"
                                    , jsonObjectDetail.getString("id")
                                    , "a"
                                    , app_travelPathId
                                    , jsonObjectDetail.getString("orders")
                                    , locationId
                                    , jsonObjectDetail.getString("coordinates")
                                    , jsonObjectDetail.getString("locName")
                                    , jsonObjectDetail.getString("note")
                                    , jsonObjectDetail.getString("userUpdateTime")
                                    , scenicType
                                    , "666"});

                }
            }
            //存储表数据
            JSONArray everyDetail = jsonObjectMe.optJSONArray("travelLocDetail");
            if (everyDetail != null) {
                for (int k = 0; k < everyDetail.length(); k++) {
                    LogUtil.e(TAG + "开始插入travelLocDetail");
                    JSONObject filePathObject = everyDetail.optJSONObject(k);

                    // Keeps only the last path segment as the local file name, so "a/b/c.jpg"
                    // becomes "c.jpg".
                    String filePath = filePathObject.getString("filePath");
                    String filePathArray[] = filePath.split("/");

                    filePath = filePathArray[filePathArray.length - 1];

                    String dis = filePathObject.getString("describetype");//判断是什么类型
                    // describetype 1, 2 and 3 pick the image, video and sound folders. Any other
                    // number keeps its raw text as the folder name.
                    switch (Integer.parseInt(dis)) {
                        case 1:
                            dis = "image";
                            break;
                        case 2:
                            dis = "video";
                            break;
                        case 3:
                            dis = "sound";
                            break;
                    }
                    if (query != null) {
                        query.close();
                    }


                    query = sqlDb.rawQuery("select _id from GPTravelDetailJson where ID = ?", new String[]{filePathObject.getString("travelDetailId")});
                    // A file whose detail row is not stored here is skipped.
                    if (!query.moveToNext()) {
                        continue;
                    }

                    // The detail row's local _id becomes the file row's highId.
                    app_travelId = query.getString(query.getColumnIndex("_id"));
                    // fileName points to appDir/media/<type>/<name>, the same location saveFile
                    // downloads into, so the stored path matches the downloaded file.
                    sqlDb.execSQL("REPLACE into GPTravelLocDetailJson (operateType," +
                                    "ID,uploadType,highId,orders," +
                                    "describetype,fileName,isShow," +
                                    "note,userUpdateTime," +
                                    "shootingTime,timeLength) values(?,?,?,?,  ?,?,?,?,  ?,?,?,?)"
                            , new String[]{
                                    "0"
                                    , filePathObject.getString("id")
                                    , "a"
                                    , app_travelId
                                    , filePathObject.getString("orders")
                                    , filePathObject.getString("describetype")
                                    , Tools.getAppDir() + "/media/" + dis + "/" + filePath
                                    , filePathObject.getString("isShow")
                                    , filePathObject.getString("note")
                                    , filePathObject.getString("userUpdateTime")
                                    , filePathObject.getString("shootingTime")
                                    , filePathObject.getString("timeLength")});

                    // Downloads from the full server path but saves under the shortened name in
                    // the type folder.
                    saveFile(filePathObject.getString("filePath"), dis, filePath);


                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.e(TAG + "结果插入数据库异常" + "" + e.toString());
        } finally {
            // Closes the last cursor whether the loops finished or a JSONException ended them.
            if (query != null) {
                query.close();
            }
        }
    }

    /**
     * Downloads filePath into appDir/media/<dis> with the name "/" plus filePath1. Progress is
     * passed to super, a success is logged and errors are left unhandled.
     */
    private void saveFile(String filePath, final String dis, String filePath1) {
        LogUtil.e(TAG+" "+"saveFile :"+filePath+","+dis+","+filePath1);
        FileCallBack downloadPicCallBack=new FileCallBack(Tools.getAppDir() + "/media/" + dis,"/"+filePath1) {


            @Override
            public void inProgress(float progress, long total, int id) {
                super.inProgress(progress, total, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(File response, int id) {
                LogUtil.e(TAG+" "+"saveFile ok");
            }
        };
        netWorks.downLoadFile(downloadPicCallBack,filePath);
    }

    /**
     * Asks the user to confirm syncing unsynced content. Cancel does nothing, and the note is then
     * not opened.
     */
    private void showDialog(final String travelId,final String journeyId,final int position) {

        AlertDialog dlg = new AlertDialog.Builder(getContext())
                .setTitle("您有未同步的内容，确认同步？")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {

                        // isNeedUpdate takes precedence: deletions are applied only when nothing
                        // needs refetching.
                        if (isNeedUpdate){
                            LogUtil.e(TAG+" "+"比对数据后，应更新数据 ");
                            if (mobileCode!=null&&mobileCode.equals("")){
                                addMobileCodeToOldTravelData(travelId);
                            }
                            // Sends the refetch list built by compareTravelData. The note opens
                            // after the rows are written.
                            getTravelDataByIds(sb.toString(),travelId,journeyId,position);


                        }else {
                            if (isNeedDelete.get(0).size()!=0||
                                    isNeedDelete.get(1).size()!=0||
                                    isNeedDelete.get(2).size()!=0) {
                                //需要删除
                                LogUtil.e(TAG+" "+"比对数据后，应删除数据 isNeedDelete = " + isNeedDelete.toString());


                                // Deletes by server ID, path rows first, then details, then files,
                                // and then opens the note.
                                for (String s : isNeedDelete.get(0)) {
                                    sqlDb.delete("GPTravelPathJson", "ID=?", new String[]{s});
                                }
                                for (String s : isNeedDelete.get(1)) {
                                    sqlDb.delete("GPTravelDetailJson", "ID=?", new String[]{s});
                                }
                                for (String s : isNeedDelete.get(2)) {
                                    sqlDb.delete("GPTravelLocDetailJson", "ID=?", new String[]{s});
                                }
                                actionView(travelId,journeyId,position);

                            }
                        }

                    }
                })




                .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {


                    }

                })

                .create();
        dlg.show();
    }

    /**
     * Sends the comma-separated prefixed id list as relateIds, writes the returned rows with
     * whatType 2 so no trip row is written, and opens the note.
     */
    private void getTravelDataByIds(String pdl,final String travelId,final String journeyId,final int position){
        MyStringCallBack getTravelDataByIdsCallback=new MyStringCallBack(getContext()){
            @Override
            public void onError(Call call, Exception e, int id) {
                MyToast.showToast("获取数据失败",getContext());
            }

            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);

                ParseJsonToClass parseJsonToClass=new ParseJsonToClass(response);
                if (parseJsonToClass.getStatus().equals("00")){
                    LogUtil.e(TAG+" "+"getTravelDataByIds 返回值"+response);
                    JSONObject jsonObjectTravel = null;
                    try {
                        jsonObjectTravel = new JSONObject(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    JSONObject jsonObjectMe = jsonObjectTravel.optJSONObject("message");
                    addAllTravelDataToDatabase(jsonObjectMe, 2,journeyId);
                    actionView(travelId,journeyId,position);

                }





            }
        };
        JSONObject jsonObjectParam=new JSONObject();
        try {
            jsonObjectParam.put("relateIds",pdl);
            netWorks.getTravelDataByIds(getTravelDataByIdsCallback,jsonObjectParam);
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Sends this device's stored mobile code for the trip. A "00" response is parsed and logged,
     * and nothing else changes locally.
     */
    private void addMobileCodeToOldTravelData(final String travelId){
        MyStringCallBack addMobileCodeToOldTravelDataCallback=new MyStringCallBack(getContext()){
            @Override
            public void onError(Call call, Exception e, int id) {
                MyToast.showToast("获取数据失败",getContext());
            }

            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);

                ParseJsonToClass parseJsonToClass=new ParseJsonToClass(response);
                if (parseJsonToClass.getStatus().equals("00")){
                    LogUtil.e(TAG+" "+"addMobileCodeToOldTravelData 返回值"+response);
                    JSONObject jsonObjectTravel = null;
                    try {
                        jsonObjectTravel = new JSONObject(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    JSONObject jsonObjectMe = jsonObjectTravel.optJSONObject("message");

                }





            }
        };
        JSONObject jsonObjectParam=new JSONObject();
        try {
            jsonObjectParam.put("travelId",travelId);
            jsonObjectParam.put("mobileCode", UserInfo.getByKey(getContext(),"mobileCode"));
            netWorks.addMobileCodeToOldTravelData(addMobileCodeToOldTravelDataCallback,jsonObjectParam);
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Sets travelInDatabase from whether GPTraveJson holds a row whose ID is the travel id. If the
     * query throws, the flag keeps its previous value.
     */
    private void checkTravelInDatabase(String travelId){
        Cursor temp = null;
        try {
            temp = sqlDb.rawQuery("select * from GPTraveJson where ID=?", new String[]{travelId});
            if (temp.getCount()>0){
                travelInDatabase=true;
            }else {
                travelInDatabase=false;
            }
            LogUtil.e(TAG+" "+"checkTravelInDatabase travelInDataBase=="+travelInDatabase);
        } catch (Exception e) {
            LogUtil.e(TAG+" "+"checkTravelInDatabase 查询数据库出错"+e.toString());
        } finally {
            if (temp != null) {
                temp.close();
            }
        }

    }

    /**
     * Fills isNeedDelete and sb from a server snapshot and sets isNeedUpdate. Each table adds one
     * set to isNeedDelete, in path, detail, file order; a table missing from the response adds an
     * empty set. sb collects ids to refetch as "P<id>," for paths, "D<id>," for details and
     * "L<id>," for files. For example, with detail 12 changed and file 40 unknown locally, sb ends
     * as "D12,L40" once the trailing comma is cut.
     */
    private void compareTravelData(JSONObject jsonObjectMe){
        // Resets all three outputs so that nothing from an earlier tap leaks into this comparison.
        isNeedUpdate=false;
        sb=new StringBuffer();
        Cursor query = null;
        isNeedDelete=new ArrayList<>();
        //比对travelPath表内容
        try {

            JSONArray AtheavelPath = jsonObjectMe.optJSONArray("travelPath");
            if (AtheavelPath != null) {
                Set<String> dePath=new HashSet<>();
                Set<String> isDePath=new HashSet<>();
                for (int i = 0; i < AtheavelPath.length(); i++) {

                    if (query != null) {
                        query.close();
                    }
                    // Gathers every local sibling under the same parent as this server path. After
                    // the loop, the siblings the server no longer lists remain for deletion: local
                    // paths 1, 2, 3 against server paths 1, 2 leave {3}.
                    query = sqlDb.rawQuery("select highId from GPTravelPathJson where ID = ?", new String[]{AtheavelPath.getJSONObject(i).getString("id")});
                    if (query.moveToFirst()){
                        query = sqlDb.rawQuery("select ID from GPTravelPathJson where highId = ?", new String[]{query.getString(0)});
                    }
                    while (query.moveToNext()){
                        dePath.add(query.getString(query.getColumnIndex("ID")));
                    }
                    LogUtil.e(TAG + "开始比对travelPath");

                    JSONObject jsonObjectPath = AtheavelPath.getJSONObject(i);
                    if (query != null) {
                        query.close();
                    }
                    // A path unknown locally is queued as "P<id>" for refetch.
                    query = sqlDb.rawQuery("select highId from GPTravelPathJson where ID = ?", new String[]{jsonObjectPath.getString("id")});
                    // Paths are checked for presence only. Their fields are not compared.
                    if (query.getCount()==0) {
                        LogUtil.e(TAG + " compareTravelData travelPath 没有查询到相关数据");
                        sb.append("P" + jsonObjectPath.getString("id") + ",");
                    }else if (query.getCount()>0){
                        LogUtil.e(TAG + " compareTravelData travelPath 相等");
                        isDePath.add(jsonObjectPath.getString("id"));

                    }




                }
                // Candidates minus the ids the server still lists gives the stale local paths.
                dePath.removeAll(isDePath);
                LogUtil.e(TAG + " compareTravelData depath =" + dePath.size());

                isNeedDelete.add(dePath);

            } else {
                isNeedDelete.add(new HashSet<String>());
            }


            //比对travelDetail表内容
            JSONArray heavelDetail = jsonObjectMe.optJSONArray("travelDetail");
            if (heavelDetail != null) {
                Set<String> deDetail=new HashSet<>();
                Set<String> isDeDetail=new HashSet<>();
                for (int j = 0; j < heavelDetail.length(); j++) {

                    if (query != null) {
                        query.close();
                    }
                    // Same sibling gathering for details: every local detail under the same parent
                    // becomes a deletion candidate until the server lists it.
                    query = sqlDb.rawQuery("select highId from GPTravelDetailJson where ID = ?", new String[]{heavelDetail.getJSONObject(j).getString("id")});
                    if (query.moveToFirst()){
                        query = sqlDb.rawQuery("select ID from GPTravelDetailJson where highId = ?", new String[]{query.getString(0)});
                    }
                    while (query.moveToNext()){
                        deDetail.add(query.getString(query.getColumnIndex("ID")));
                    }
                    LogUtil.e(TAG + "开始比对travelDetail");
                    JSONObject jsonObjectDetail = heavelDetail.optJSONObject(j);
                    if (query != null) {
                        query.close();
                    }
                    query = sqlDb.rawQuery("select * from GPTravelDetailJson where ID = ?", new String[]{jsonObjectDetail.getString("id")});


                    // A stored detail is queued for refetch when its orders or note differ from
                    // the server. It is still counted as present, so it is not deleted.
                    if (query.moveToNext()) {
                        if (!query.getString(query.getColumnIndex("orders")).equals(jsonObjectDetail.getString("orders"))||
                                !query.getString(query.getColumnIndex("note")).equals(jsonObjectDetail.getString("note"))) {
                            LogUtil.e(TAG + " compareTravelData GPTravelDetailJson 不相等," +"更新数据库");
                            sb.append("D" + jsonObjectDetail.getString("id") + ",");
                        }
                        isDeDetail.add(jsonObjectDetail.getString("id"));

                    }else {
                        LogUtil.e(TAG + " compareTravelData GPTravelDetailJson 没有查询到相关数据");
                        sb.append("D" + jsonObjectDetail.getString("id") + ",");
                    }

                }
                deDetail.removeAll(isDeDetail);
                LogUtil.e(TAG + " compareTravelData deDetail =" + deDetail.size());
                isNeedDelete.add(deDetail);

            } else {
                isNeedDelete.add(new HashSet<String>());
            }
            //比对travelLocDetail表内容
            JSONArray everyDetail = jsonObjectMe.optJSONArray("travelLocDetail");
            if (everyDetail != null) {
                Set<String> deLocal=new HashSet<>();
                Set<String> isDeLocal=new HashSet<>();
                for (int k = 0; k < everyDetail.length(); k++) {

                    if (query != null) {
                        query.close();
                    }
                    // Same sibling gathering for file rows.
                    query = sqlDb.rawQuery("select highId from GPTravelLocDetailJson where ID = ?", new String[]{everyDetail.getJSONObject(k).getString("id")});
                    if (query.moveToFirst()){
                        query = sqlDb.rawQuery("select ID from GPTravelLocDetailJson where highId = ?", new String[]{query.getString(0)});
                    }
                    while (query.moveToNext()){
                        deLocal.add(query.getString(query.getColumnIndex("ID")));
                    }
                    LogUtil.e(TAG + "开始比对travelLocDetail");
                    JSONObject filePathObject = everyDetail.optJSONObject(k);
                    if (query != null) {
                        query.close();
                    }
                    query = sqlDb.rawQuery("select * from GPTravelLocDetailJson where ID = ?", new String[]{filePathObject.getString("id")});
                    if (query.moveToNext()) {
                        // A file row is queued when orders, note or isShow differ. Other fields,
                        // such as the file name, are not compared.
                        if (!query.getString(query.getColumnIndex("orders")).equals(filePathObject.getString("orders"))||
                                !query.getString(query.getColumnIndex("note")).equals(filePathObject.getString("note"))||
                                !query.getString(query.getColumnIndex("isShow")).equals(filePathObject.getString("isShow"))) {
                            LogUtil.e(TAG + " compareTravelData GPTravelLocDetailJson 不相等" + ",更新数据库");
                            sb.append("L" + filePathObject.getString("id") + ",");
                        }
                        isDeLocal.add(filePathObject.getString("id"));
                    }else {
                        LogUtil.e(TAG + " compareTravelData GPTravelLocDetailJson 没有查询到相关数据");
                        sb.append("L" + filePathObject.getString("id") + ",");
                    }

                }
                deLocal.removeAll(isDeLocal);
                LogUtil.e(TAG + " compareTravelData deLocal =" + deLocal.size());
                isNeedDelete.add(deLocal);

            } else {
                isNeedDelete.add(new HashSet<String>());
            }



        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.e(TAG + "结果插入数据库异常" + "" + e.toString());
        } finally {
            if (query != null) {
                query.close();
            }
            // Runs in finally, so ids queued before a JSONException still count. Any queued id
            // sets isNeedUpdate and drops the trailing comma.
            if (sb.length()!=0){
                isNeedUpdate=true;
                sb.deleteCharAt(sb.length() - 1);
                LogUtil.e(TAG+" "+"需要更新 sb= "+sb);

            }

        }
    }



    @Override
    public void onRefresh() {
        travelCalendar=new TravelCalendar();
        adapterRVCalendar.cleanData();
        adapterRVCalendar.setCanLoadMore(true);
        getCalendar(Tools.getDate());
    }

    /**
     * Asks the location service for today with empty journey and travel ids and day "1". hasRecord
     * passes the note flag.
     */
    private void startLocation(boolean hasRecord) {
        // 启动定位服务
        Intent intent=new Intent(getActivity(), LocationService.class);
        intent.putExtra("location_operate",1);
        intent.putExtra("isToday",true);
        intent.putExtra("hasRecord",hasRecord);//游记标记
        intent.putExtra("journeyId","");
        intent.putExtra("travelId","");
        intent.putExtra("currentDayTh","1");

        getActivity().startService(intent);
    }

    /**
     * Both location actions store the location_datas extra. "need_refresh" is received but changes
     * nothing.
     */
    private class DistanceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("location_service_action")) {
                String data = intent.getStringExtra("location_datas");
                showMyLocation(data);
            }else if (action.equals("location_service_action_notaccuracy")) {
                String data = intent.getStringExtra("location_datas");
                showMyLocation(data);

            }else if (action.equals("need_refresh")){


            }

        }
    }

    private void showMyLocation(String position){
        // Only stores the string. Nothing on screen changes until a planner is opened with it.
        location=position;
    }

    /**
     * Looks up an address for the coordinates. Note the callback is given latitude before
     * longitude. With status "OK" and at least one result, the city is the first space-separated
     * word of the first formatted_address.
     */
    public void geocodeAddr(String longitude,String latitude) {
        NetWorks netWorks=new NetWorks(getContext());

        netWorks.getCurrentAddress(new MyStringCallBack(context) {
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray result = jsonObject.optJSONArray("results");
                    // A missing results array or any parse failure ends in the empty catch, which
                    // leaves mCurrentCity unchanged.
                    if (result.length() > 0) {
                        if ("OK".equals(jsonObject.getString("status"))) {
                            String currrent=((JSONObject) result.get(0)).getString("formatted_address");
                            mCurrentCity=currrent.split(" ")[0];
                            // A first word of "Unnamed" clears the city to an empty string.
                            if (mCurrentCity.equals("Unnamed")){
                                mCurrentCity="";
                            }

                        }
                    }
                } catch (Exception e) {
                }
            }
        },latitude,longitude);

    }






}
