/*
 * Shows one route book and lets the user change its start date, rename, share, favourite or join
 * it, or download it for offline use. The intent's type picks the mode. When online, types "1" and
 * "2" load through getJourneyNew and type "3" through getJourneyNew2; when offline, onResume
 * rebuilds the journey from local tables. Each successful load fills the shared journey field,
 * rebuilds the list adapter and refreshes any stored offline dates. The download runs as a chain
 * of callbacks, each stage started by the previous one's success and guarded by per-journey flags
 * so that rows are not added twice.
 */
package com.fenlalix.boluoyouji.ui.me;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.squareup.picasso.Picasso;
import com.fenlalix.boluoyouji.R;
import com.fenlalix.boluoyouji.TravelsApplication;
import com.fenlalix.boluoyouji.cn.sharesdk.onekeyshare.ShareTools;
import com.fenlalix.boluoyouji.common.ui.AcWithHeader;
import com.fenlalix.boluoyouji.database.JourneyDAO;
import com.fenlalix.boluoyouji.database.OfflineDayEvent;
import com.fenlalix.boluoyouji.database.OfflineDayEventDAO;
import com.fenlalix.boluoyouji.database.OfflineLocal;
import com.fenlalix.boluoyouji.database.OfflineLocalDAO;
import com.fenlalix.boluoyouji.database.OfflineMapImagesDownload;
import com.fenlalix.boluoyouji.database.OfflineMyDatabaseHelper;
import com.fenlalix.boluoyouji.database.OfflinePlan;
import com.fenlalix.boluoyouji.database.OfflinePlanDAO;
import com.fenlalix.boluoyouji.database.OfflineSharedPreference;
import com.fenlalix.boluoyouji.database.OfflineUserJourney;
import com.fenlalix.boluoyouji.database.OfflineUserJourneyDAO;
import com.fenlalix.boluoyouji.model.DownLoadJourney;
import com.fenlalix.boluoyouji.model.Journey;
import com.fenlalix.boluoyouji.model.JourneyByDay;
import com.fenlalix.boluoyouji.model.UserInfo;
import com.fenlalix.boluoyouji.net.MyStringCallBack;
import com.fenlalix.boluoyouji.net.NetWorks;
import com.fenlalix.boluoyouji.net.ParseJsonToClass;
import com.fenlalix.boluoyouji.ui.adapter.AdapterMyStudioSpots1;
import com.fenlalix.boluoyouji.ui.adapter.AdapterSpots;
import com.fenlalix.boluoyouji.ui.customTrip.CustomCityActivity;
import com.fenlalix.boluoyouji.ui.customTrip.CustomSpotActivity;
import com.fenlalix.boluoyouji.ui.start.AcSpotOverView;
import com.fenlalix.boluoyouji.ui.start.AcTravelNote2;
import com.fenlalix.boluoyouji.ui.widget.AlwaysMarqueeTextView;
import com.fenlalix.boluoyouji.ui.widget.DateTimePickDialogUtil;
import com.fenlalix.boluoyouji.utils.CircleTransform;
import com.fenlalix.boluoyouji.utils.LogUtil;
import com.fenlalix.boluoyouji.utils.MyToast;
import com.fenlalix.boluoyouji.utils.Tools;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.renretix.infoview.InfoView;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Overrides the header hooks onHeaderRightBtClick for favouriting and onHeaderRightIbtClick for
 * sharing. initView builds the screen once, and onResume loads the journey each time the screen
 * returns.
 */
public class AcMyRouteBook extends AcWithHeader {
    public Activity activity;
    /**
     * Id of the shown journey, taken from the intent. Requests and offline preference keys are
     * built from it.
     */
    private String journeyId = "";
    private FloatingActionButton fab;
    /**
     * Broadcast action sent after the start date changes successfully.
     */
    public static final String UPDATE_SUCESS = "update";
    /**
     * Favourite state as a string. "0" means favourited and shows the collected icon; "1" or any
     * other value shows the uncollected icon. It starts from the intent and is overwritten by the
     * server's isFavorite in type "3" loads.
     */
    private String isCancel = "1";
    private String userId = "";
    public ImageButton btHeaderRight;
    private NetWorks netWorks = null;    //联网类对象
    private Context context = null;    //上下文
    private AdapterSpots adapterSpots = null;   //适配器
    private AdapterMyStudioSpots1 adapterSpots1 = null;   //适配器1
    private RelativeLayout parentLayout = null;      //parentLayout
    private ImageView imageViewTop = null;    //头图
    RecyclerView recyclerView = null;   //列表
    ImageButton ibtPlay = null;    //播放
    /**
     * Mode from the intent. "1" and "2" are loaded with getJourneyNew. "3", also reached from "4",
     * is loaded with getJourneyNew2 and gets the favourite button and the join action.
     */
    private String type;    //进入何种状态
    /**
     * Current journey, shared by the load callbacks, the download chain, renaming and the list
     * click handlers. It stays null until an online or offline load assigns it.
     */
    private Journey journey;      //行书封装类
    private UserInfo.UserJourney userJourney;
    private String imageUrl;       //头图地址
    private String startDate;      //开始日期
    /**
     * Package info set by downLoadJourneyCallback; the map stage reads its resource URL once the
     * map file has arrived.
     */
    private DownLoadJourney downLoadJourney;      //下载行书的对象
    /**
     * Dialog with a progress bar and start/cancel control. It and its views are fields because the
     * download callbacks update them, and the list click handler may replace them with new
     * instances.
     */
    private AlertDialog downloadDialog;   //离线包下载弹框
    private TextView downloadTitle;       //下载的tittle
    private TextView downloadSize;        //下载大小
    private ImageView downloadButton;     //离线包下载控制按钮
    private ImageView downloadCancelButton;   //离线下载包取消按钮
    private RoundCornerProgressBar roundCornerProgressBar;
    /**
     * Summary row filled across the download chain: the cover picture callback sets its picture
     * path, then saveJourneyInfo copies the remaining fields and stores it.
     */
    private OfflineUserJourney offlineUserJourney;
    private AlertDialog myRouteBookGuide;
    private EditText mystudioTittle;
    private ImageView iv_avatar;
    private View fa_avatar;
    /**
     * Set by handler message 1 after a successful join; onResume's type "1" branch hides the
     * action button when it is true.
     */
    private boolean isJoin=false;
    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Reports the resume and a page event to the analytics agent; onPause reports the matching
        // pause.
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(context, "WoDe_ZhanShi_XiongChengYuLan");

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void initView() {
        // Builds the screen and the download dialog. setFrameView must come after type and
        // isCancel are read from the intent, because it chooses the title and favourite icon from
        // them.
        context = this;
        offlineUserJourney = new OfflineUserJourney();
        if (getIntent().getExtras() != null) {
            // A missing type defaults to "1", and "4" is treated exactly as "3" from here on.
            type = getIntent().getExtras().getString("type", "1");
            if (type.equals("4")) {
                type = "3";

            }
            isCancel = getIntent().getExtras().getString("isCancel", "1");
            journeyId = getIntent().getExtras().getString("journeyId");
        }

        // User id sent with the favourite, join and type "3" load requests.
        userId = com.fenlalix.boluoyouji.common.data.UserInfo.getByKey(context, "userid");
        setFrameView(R.layout.activity_ac_mystudio_route_book, R.mipmap.ic_arrow_left_white, R.mipmap.ic_start_share_2);
        fab = (FloatingActionButton) findViewById(R.id.fab);

        // In type "3" the floating button joins the journey as a plan; in other types it opens a
        // date picker for the start date.
        if (type.equals("3")) {
            fab.setImageResource(R.drawable.entry_plan);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LogUtil.e(TAG + " 加入计划");
                    // The loading indicator is hidden by routeBanding's callback on both success
                    // and error.
                    showLoading();
                    routeBanding(journeyId, userId);
                }
            });
        } else {
            fab.setImageResource(R.drawable.calendar_change);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MobclickAgent.onEvent(context, "WoDe_DianJi_XingChengYuLan_XiuGaiRiQi");
                    // Uses activity, which is assigned further down in this method; a click can
                    // only arrive after initView returns, so it is set by then.
                    DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(activity, "");
                    dateTimePicKDialog.dateTimePicKDialog();
                }
            });

        }

        parentLayout = (RelativeLayout) findViewById(R.id.my_routebook_parent_layout);
        ViewTreeObserver vto = parentLayout.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                SharedPreferences preferences = context.getSharedPreferences("sp_user", MODE_PRIVATE);
                Boolean MY_ROUTE_BOOK_FIRST = preferences.getBoolean("MY_ROUTE_BOOK_FIRST", true);
                int height = parentLayout.getHeight();
                parentLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        myRouteBookGuide = new AlertDialog.Builder(context).setView(getGuideWindow()).create();

        context = this;
        activity = this;
        netWorks = new NetWorks(context);
        fa_avatar = findViewById(R.id.fa_avatar);
        // The avatar area is hidden in type "1".
        if (type.equals("1")) {
            fa_avatar.setVisibility(View.INVISIBLE);
        }
        iv_avatar = (ImageView) findViewById(R.id.iv_avatar);
        // Starts with the signed-in user's avatar. A successful online load replaces it with the
        // journey's photo or the pic_1 fallback.
        Picasso.with(mContext).load(com.fenlalix.boluoyouji.common.data.UserInfo.getByKey(mContext, "avatar")).transform(new CircleTransform()).into(iv_avatar);
        imageViewTop = (ImageView) findViewById(R.id.iv_my_routebook_header_top);
        recyclerView = (RecyclerView) findViewById(R.id.my_routebook_header_rv);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        ibtPlay = (ImageButton) findViewById(R.id.ibt_my_routebook_header_play);
        ibtPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(context, "WoDe_DianJi_XingChengYuLan_BoFang");
                Bundle bundle = new Bundle();
                bundle.putString("journeyId", journeyId);
                // Opens the spot overview for this journey. onResume shows this button only when a
                // network is available.
                startActivity(bundle, AcSpotOverView.class);
            }
        });

        View downloadDialogContent = LayoutInflater.from(context).inflate(R.layout.alertdialog_download, null);
        downloadTitle = (TextView) downloadDialogContent.findViewById(R.id.download_text);
        downloadSize = (TextView) downloadDialogContent.findViewById(R.id.download_size);
        roundCornerProgressBar = (RoundCornerProgressBar) downloadDialogContent.findViewById(R.id.download_progressbar);
        roundCornerProgressBar.setProgressColor(Color.parseColor("#ed3b27"));
        // The max is 1.1 so that the map stage, which sets 1.1 on completion, fills the bar, while
        // progress fractions cover part of it. For example, 0.5 shows as 0.5/1.1, about 45%. The
        // resource stage then drives the same bar from its own fractions.
        roundCornerProgressBar.setMax((float) 1.1);
        roundCornerProgressBar.setRadius(2);

        downloadButton = (ImageView) downloadDialogContent.findViewById(R.id.download_control);
        // The tag holds the control state. true means idle, so the next click starts a download;
        // false means running, so the next click cancels it.
        downloadButton.setTag(true);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isStart = (boolean) v.getTag();
                if (isStart) {
                    v.setTag(false);
                    ((ImageView) v).setImageResource(R.mipmap.download_cancel);
                    // Disables the list's download entry while the chain runs, and greys out the
                    // close control so the dialog cannot be closed mid-download.
                    forbidButton(R.id.ibt_download);
                    downLoadJourney(journeyId);
                    downloadCancelButton.setClickable(false);
                    downloadCancelButton.setAlpha((float) 0.6);
                } else {
                    v.setTag(true);
                    ((ImageView) v).setImageResource(R.mipmap.download_button);
                    activeButton(R.id.ibt_download);

                    // downLoadMap and downLoadResource pass the "download" tag, so this stops
                    // whichever of those two file transfers is running.
                    OkHttpUtils.getInstance().cancelTag("download");
                    roundCornerProgressBar.setProgress(0);
                    downloadCancelButton.setClickable(true);
                    downloadCancelButton.setAlpha((float) 1.0);
                }
            }
        });

        downloadCancelButton = (ImageView) downloadDialogContent.findViewById(R.id.download_close);
        downloadCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only closes the dialog; this control is clickable only while no download is
                // running.
                downloadDialog.dismiss();

            }
        });

        AlertDialog.Builder downloadAlertDialogBuilder = new AlertDialog.Builder(this);
        downloadAlertDialogBuilder.setView(downloadDialogContent);
        // Not cancelable, so back presses and outside taps do not dismiss it; only the close
        // control does.
        downloadAlertDialogBuilder.setCancelable(false);
        downloadDialog = downloadAlertDialogBuilder.create();
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so the journey is fetched again after returning from the edit
        // screens started from the list.
        super.onResume();
        // Play and the action button need the server, so they are hidden offline and the journey
        // is read from the local tables.
        if (isNetworkConnected()) {
            ibtPlay.setVisibility(View.VISIBLE);
            if (type.equals("1")) {
                getJourneyNew(journeyId);
                fab.setVisibility(View.VISIBLE);
                if (isJoin){
                    fab.setVisibility(View.GONE);
                }
            } else if (type.equals("2")) {
                getJourneyNew(journeyId);
                // In type "2" the date button stays invisible.
                fab.setVisibility(View.INVISIBLE);
            } else if (type.equals("3")) {
                getJourneyNew2(journeyId);
                fab.setVisibility(View.VISIBLE);
            }
        } else {
            ibtPlay.setVisibility(View.INVISIBLE);
            fab.setVisibility(View.INVISIBLE);
            getOfflineJourney(journeyId);
        }
    }


    /**
     * 首次打开我的行书,介绍我的行书
     */
    private View getGuideWindow() {
        View popupConetentView = LayoutInflater.from(context).inflate(R.layout.my_route_book_guide, null);

        return popupConetentView;
    }


    /**
     * 修改行程名字
     */
    private void editJourneyName(String journeyId, final String ename) {

        MyStringCallBack editJourneyNameCallback = new MyStringCallBack(context) {
            // On status "00" the in-memory journey name is updated. Other statuses and network
            // errors are ignored here; the caller has already set the list header text before the
            // reply arrives.
            @Override
            public void onResponse(String response, int id) {
                ParseJsonToClass parseJsonToClass = new ParseJsonToClass(response);
                if (parseJsonToClass.getStatus().equals("00")) {
                    MyToast.showToast("更改成功", context);
                    journey.setJourneyName(ename);
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
            }
        };
        JSONObject jsonObjectParam = new JSONObject();
        try {
            jsonObjectParam.put("journeyId", journeyId);
            jsonObjectParam.put("jourName", ename);
            MobclickAgent.onEvent(context, "FenXiang_YouLuShu_ChuFa_XingChengYuLan");
            netWorks.changeJourneyName(editJourneyNameCallback, jsonObjectParam);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void show() {
        super.show();
    }

    /**
     * 修改日期
     */
    public void changeDate(final String dateTime) {
        // Asks the server to move the start date. Status "00" reloads the journey and broadcasts
        // UPDATE_SUCESS. "87" asks for confirmation with the server's text and, on confirm, calls
        // forcedMadifyJourneyBeginDate. "83" only shows the server's text.
        MyStringCallBack changeDateCallback = new MyStringCallBack(context) {
            @Override
            public void onResponse(String response, int id) {
                LogUtil.e(TAG + " 绑定日期 : " + response);
                final ParseJsonToClass parseJsonToClass = new ParseJsonToClass(response);
                if (parseJsonToClass.getStatus().equals("00")) {
                    LogUtil.e("修改日期成功了");
                    // Reloading shows the loading indicator again, and getJourneyNewCallback hides
                    // it.
                    getJourneyNew(journeyId);
                    Intent intent = new Intent();
                    intent.setAction(UPDATE_SUCESS);
                    sendBroadcast(intent);
                } else if (parseJsonToClass.getStatus().equals("87")) {
                    android.support.v7.app.AlertDialog dlg = new android.support.v7.app.AlertDialog.Builder(context)
                            .setTitle("提示")
                            .setMessage(parseJsonToClass.getText())
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // The reply's message is read as a string of journey ids and
                                    // forwarded unchanged to the forced update.
                                    String journeyIds = (String) parseJsonToClass.getMessage();
                                    LogUtil.e(TAG + " 确认覆盖路书 " + journeyIds);
                                    forcedMadifyJourneyBeginDate(dateTime, journeyIds);
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            }).create();
                    dlg.show();
                    hideLoading();
                } else if (parseJsonToClass.getStatus().equals("83")) {
                    android.support.v7.app.AlertDialog dlg = new android.support.v7.app.AlertDialog.Builder(context)
                            .setTitle("提示")
                            .setMessage(parseJsonToClass.getText())
                            .setNegativeButton("知道了", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            }).create();
                    dlg.show();
                    hideLoading();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                hideLoading();
                LogUtil.e(TAG + " 绑定日期网络错误");
                MyToast.showToast("绑定日期服务器返回错误", context);
            }
        };

        LogUtil.e("选择的日期为" + dateTime);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        JSONObject jsonObjectParam = new JSONObject();
        try {
            // beginDate is sent exactly as the caller passed it; this method neither parses nor
            // checks it.
            jsonObjectParam.put("beginDate", dateTime);
            jsonObjectParam.put("journeyId", journeyId);
            netWorks.queryAndMadifyJourneyBeginDate(changeDateCallback, jsonObjectParam);
            LogUtil.e("开始修改日期网络请求");
            showLoading();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 强制修改日期
     */
    public void forcedMadifyJourneyBeginDate(final String dateTime, String journeyIds) {
        MyStringCallBack forcedMadifyJourneyBeginDateCallback = new MyStringCallBack(context) {
            // On success the activity closes instead of reloading. Any other status or a network
            // error hides loading and shows a toast.
            @Override
            public void onResponse(String response, int id) {
                LogUtil.e(TAG + " forcedMadifyJourneyBeginDate : " + response);
                ParseJsonToClass parseJsonToClass = new ParseJsonToClass(response);
                if (parseJsonToClass.getStatus().equals("00")) {
                    LogUtil.e(TAG + " 强制修改日期成功了");
                    hideLoading();
                    finish();
                } else {
                    hideLoading();
                    MyToast.showToast("强制修改日期服务器返回错误", context);
                    LogUtil.e(TAG + " " + parseJsonToClass.getText());
                    LogUtil.e(TAG + " 强制修改日期服务器返回错误");
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                hideLoading();
                LogUtil.e(TAG + " 强制修改日期网络错误");
                MyToast.showToast("强制修改日期服务器返回错误", context);
            }
        };

        LogUtil.e("选择的日期为" + dateTime);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        JSONObject jsonObjectParam = new JSONObject();
        try {
            jsonObjectParam.put("beginDate", dateTime);
            // journeyId here is this activity's field; the ids from the "87" reply go separately
            // in journeyIds.
            jsonObjectParam.put("journeyId", journeyId);
            jsonObjectParam.put("journeyIds", journeyIds);
            netWorks.forcedMadifyJourneyBeginDate(forcedMadifyJourneyBeginDateCallback, jsonObjectParam);
            LogUtil.e("开始修改日期网络请求");
            showLoading();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private MyStringCallBack getJourneyCallback = new MyStringCallBack(context) {
        @Override
        public void onResponse(String response, int id) {
            Log.d("ICY", "get all city response:" + response);
            ParseJsonToClass parseJsonToClass = new ParseJsonToClass(response);
            if (parseJsonToClass.getStatus().equals("00")) {
                Journey myJourney = (Journey) parseJsonToClass.getMessage();
                myJourney.setJourneyId(journeyId);
                journey = myJourney;
                imageUrl = myJourney.getPic();
                startDate = myJourney.getBeginTime();

                if (!TextUtils.isEmpty(myJourney.getPic())) {
                    Picasso.with(context)
                            .load(myJourney.getPic())
                            .placeholder(R.drawable.pic_1)
                            .error(R.drawable.pic_1)
                            .into(imageViewTop);
                } else {
                    Picasso.with(context)
                            .load("www")
                            .placeholder(R.drawable.pic_1)
                            .error(R.drawable.pic_1)
                            .into(imageViewTop);
                }
                adapterSpots1 = new AdapterMyStudioSpots1(myJourney, context, recyclerView,type);    //列表适配器
                adapterSpots1.setOnItemClickListener(ListItemClickListener);
                recyclerView.setAdapter(adapterSpots1);
                adapterSpots1.notifyDataSetChanged();
                LogUtil.e("更新数据了了了了");
                new OfflineSharedPreference(context);

                hideLoading();
                updateOfflineJourney(journeyId);
            }
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            initErrorView();
        }
    };


    /**
     * 更新离线数据
     * @param journeyId
     */
    private void updateOfflineJourney(String journeyId) {
        // Only journeys whose summary was saved by saveJourneyInfo have offline rows. For those,
        // the server's begin time is copied into the stored OfflineUserJourney and Journey rows,
        // then each stored day gets the date of a server day.
        OfflineSharedPreference sharedPreference = new OfflineSharedPreference(context);
        if (sharedPreference.getBooleanValue(journeyId + "_JOURNEYINFO_IS_DOWNLOAD")) {
            new OfflineUserJourney();
            OfflineUserJourneyDAO dao=new OfflineUserJourneyDAO(context);
            // Relies on the summary row existing whenever the flag is set, since saveJourneyInfo
            // adds the row and sets the flag together.
            OfflineUserJourney f=dao.get("journeyId",journeyId);
            f.setBeginDate(journey.getBeginTime());
            dao.update(f);

            JourneyDAO d = new JourneyDAO(context);
            Journey j = d.get("journeyId", journey.getJourneyId());
            j.setBeginTime(journey.getBeginTime());
            LogUtil.e("journey=" + j.getBeginTime() + "," + j.getJourneyId() + "," + journey.getBeginTime());

            d.update(j);

            OfflineDayEventDAO o = new OfflineDayEventDAO(context);
            // journey is the freshly loaded server copy here; the load callbacks assign it before
            // calling this method.
            List<Journey.DayEvent> li = journey.getInfo();
            List<OfflineDayEvent> list = o.get("journeyId", journeyId);

                // Day rows are matched to the server days by position. This assumes both lists
                // have the same order; stored rows past the end of the server list are left as
                // they are.
                for (int i = 0; i < list.size() && i < li.size(); i++) {
                    OfflineDayEvent f1 =list.get(i);
                    f1.setDate(li.get(i).getDate());
                    o.update(f1);
                }


        }
    }

    /**
     * 获取行书
     */
    private void getJourneyNew(String journeyId) {
        JSONObject jsonObjectParam = new JSONObject();
        // Used for types "1" and "2" and after a date change; results arrive in
        // getJourneyNewCallback.
        try {
            jsonObjectParam.put("journeyId", journeyId);
            netWorks.getJourneyNew(getJourneyNewCallback, jsonObjectParam);
            showLoading();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取行书(带用户id)
     */
    private void getJourneyNew2(String journeyId) {
        JSONObject jsonObjectParam = new JSONObject();
        // Type "3" variant. It also sends userId, and its callback reads the favourite state from
        // the reply.
        try {
            jsonObjectParam.put("journeyId", journeyId);
            jsonObjectParam.put("userId", userId);
            netWorks.getJourneyNew2(getJourneyNew2Callback, jsonObjectParam);
            showLoading();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads types "1" and "2". Any status other than "00" leaves the loading indicator showing,
     * and a network error hides it and shows the retry view.
     */
    private MyStringCallBack getJourneyNewCallback = new MyStringCallBack(context) {
        @Override
        public void onResponse(String response, int id) {
            ParseJsonToClass parseJsonToClass = new ParseJsonToClass(response);
            if (parseJsonToClass.getStatus().equals("00")) {
                LogUtil.e("我的列表返回值" + response);

                Journey myJourney = (Journey) parseJsonToClass.getMessage();

                myJourney.getPointCount();

                    // The reply's journey is given the intent's id, so later keys and requests
                    // that read journey.getJourneyId() match journeyId.
                    myJourney.setJourneyId(journeyId);
                    journey = myJourney;
                    imageUrl = myJourney.getPic();
                    startDate = myJourney.getBeginTime();
                    // An empty picture URL falls back to the pic_1 placeholder and error drawable
                    // instead of loading an empty path.
                    if (!TextUtils.isEmpty(myJourney.getPic())) {
                        Picasso.with(context)
                                .load(myJourney.getPic())
                                .placeholder(R.drawable.pic_1)
                                .error(R.drawable.pic_1)
                                .into(imageViewTop);
                    } else {
                        Picasso.with(context)
                                .load("www")
                                .placeholder(R.drawable.pic_1)
                                .error(R.drawable.pic_1)
                                .into(imageViewTop);
                    }
                    if (!TextUtils.isEmpty(myJourney.getPhoto())) {
                        Picasso.with(mContext).load(myJourney.getPhoto()).transform(new CircleTransform()).into(iv_avatar);
                    } else {
                        Picasso.with(context)
                                .load("www")
                                .placeholder(R.drawable.pic_1)
                                .error(R.drawable.pic_1)
                                .into(iv_avatar);
                    }
                    // The user name view is shown only when the reply has a name; otherwise it
                    // keeps its layout visibility.
                    if (!TextUtils.isEmpty(myJourney.getUserName())) {
                        findViewById(R.id.iv_username).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.iv_username)).setText(myJourney.getUserName());
                    }
                    // A new adapter is built on every load rather than the old one being updated,
                    // and the mode type is passed through to it.
                    adapterSpots1 = new AdapterMyStudioSpots1(myJourney, context, recyclerView,type);    //列表适配器
                    adapterSpots1.setOnItemClickListener(ListItemClickListener);
                    recyclerView.setAdapter(adapterSpots1);
                    adapterSpots1.notifyDataSetChanged();
                    LogUtil.e("更新数据了了了了");

                    new OfflineSharedPreference(context);

                    // Loading is hidden before updateOfflineJourney brings the stored dates in
                    // line with this reply.
                    hideLoading();
                    updateOfflineJourney(journeyId);
            }
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            LogUtil.e("获取失败");
            hideLoading();
            initErrorView();
        }
    };
    private MyStringCallBack getJourneyNew2Callback = new MyStringCallBack(context) {
        // Same flow as getJourneyNewCallback, plus the favourite state. isFavorite "0" sets
        // isCancel to "1" and "1" sets it to "0"; an empty or other value keeps the intent's
        // value.
        @Override
        public void onResponse(String response, int id) {
            ParseJsonToClass parseJsonToClass = new ParseJsonToClass(response);
            if (parseJsonToClass.getStatus().equals("00")) {
                LogUtil.e("我的列表返回值" + response);

                Journey myJourney = (Journey) parseJsonToClass.getMessage();

                myJourney.getPointCount();

                    myJourney.setJourneyId(journeyId);
                    journey = myJourney;
                    imageUrl = myJourney.getPic();
                    startDate = myJourney.getBeginTime();
                    if (!TextUtils.isEmpty(myJourney.getPic())) {
                        Picasso.with(context)
                                .load(myJourney.getPic())
                                .placeholder(R.drawable.pic_1)
                                .error(R.drawable.pic_1)
                                .into(imageViewTop);
                    } else {
                        Picasso.with(context)
                                .load("www")
                                .placeholder(R.drawable.pic_1)
                                .error(R.drawable.pic_1)
                                .into(imageViewTop);
                    }

                    if (!TextUtils.isEmpty(myJourney.getIsFavorite())) {
                        if (myJourney.getIsFavorite().equals("0")) {
                            isCancel="1";
                        } else if (myJourney.getIsFavorite().equals("1")) {
                            isCancel="0";
                        }
                    }
                // Posted even when isFavorite was empty, so handler message 0 redraws the
                // favourite icon from whatever isCancel now holds.
                myHandler.sendEmptyMessage(0);
                    if (!TextUtils.isEmpty(myJourney.getPhoto())) {
                        Picasso.with(mContext).load(myJourney.getPhoto()).transform(new CircleTransform()).into(iv_avatar);
                    } else {
                        Picasso.with(context)
                                .load("www")
                                .placeholder(R.drawable.pic_1)
                                .error(R.drawable.pic_1)
                                .into(iv_avatar);
                    }
                    if (!TextUtils.isEmpty(myJourney.getUserName())) {
                        findViewById(R.id.iv_username).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.iv_username)).setText(myJourney.getUserName());
                    }
                    adapterSpots1 = new AdapterMyStudioSpots1(myJourney, context, recyclerView,type);    //列表适配器
                    adapterSpots1.setOnItemClickListener(ListItemClickListener);
                    recyclerView.setAdapter(adapterSpots1);
                    adapterSpots1.notifyDataSetChanged();
                    LogUtil.e("更新数据了了了了");

                    hideLoading();
                    updateOfflineJourney(journeyId);
            }
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            LogUtil.e("获取失败");
            hideLoading();
            initErrorView();
        }
    };

    /**
     * 下载行书
     */
    private void downLoadJourney(String journeyId) {
        // First stage of the download chain; downLoadJourneyCallback continues from the reply.
        JSONObject jsonObjectParam = new JSONObject();
        try {
            jsonObjectParam.put("journeyId", journeyId);
            netWorks.downLoadJourney(downLoadJourneyCallback, jsonObjectParam);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private MyStringCallBack downLoadJourneyCallback = new MyStringCallBack(context) {
        // Needs status "00" and a non-empty message. If the map or resource URL is empty, the
        // dialog controls are reset to idle and the dialog closes; otherwise the map download
        // starts. Other statuses and network errors leave the dialog as it is.
        @Override
        public void onResponse(String response, int id) {
            ParseJsonToClass parseJsonToClass = new ParseJsonToClass(response);
            if (parseJsonToClass.getStatus().equals("00")) {
                if (!parseJsonToClass.getMessage().equals("")) {
                    downLoadJourney = (DownLoadJourney) parseJsonToClass.getMessage();
                    if (downLoadJourney.getMap().equals("") || downLoadJourney.getResource().equals("")) {
                        MyToast.showToast("对不起，该路书暂时还没有离线包", context);
                        downloadButton.setTag(true);
                        downloadButton.setImageResource(R.mipmap.download_button);
                        roundCornerProgressBar.setProgress(0);
                        downloadCancelButton.setClickable(true);
                        downloadCancelButton.setAlpha((float) 1.0);
                        downloadDialog.dismiss();
                    } else {
                        downLoadMap(downLoadJourney.getMap());
                    }
                }

            }
        }

        @Override
        public void onError(Call call, Exception e, int id) {

        }
    };

    /**
     * 下载地图
     *
     * @param downloadLocationUrl
     */
    private void downLoadMap(String downloadLocationUrl) {

        // Saves the map into the app directory's routebook folder under the file name taken from
        // the URL, tagged "download" so the cancel control can stop it.
        FileCallBack downLoadMapCallBack = new FileCallBack(Tools.getAppDir() + "/routebook", Tools.getFileName(downloadLocationUrl)) {
            @Override
            public void inProgress(float percent, long total, int id) {
                super.inProgress(percent, total, id);
                // Exactly 1.0 is skipped here because completion is drawn by onResponse, which
                // sets the bar to its 1.1 maximum.
                if (percent != 1.0f) {
                    downloadTitle.setText("正在下载离线包");
                    roundCornerProgressBar.setProgress(percent);
                    downloadSize.setText(Tools.transSize(total));
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // Only an error whose message contains "404" resets the dialog to idle and
                // re-enables the download entry.
                if (e.getMessage().contains("404")) {
                    downloadButton.setTag(true);
                    downloadButton.setImageResource(R.mipmap.download_button);
                    activeButton(R.id.ibt_download);

                    OkHttpUtils.getInstance().cancelTag("download");
                    roundCornerProgressBar.setProgress(0);
                    downloadCancelButton.setClickable(true);
                    downloadCancelButton.setAlpha((float) 1.0);
                    MyToast.showToast("暂时还没有本路书的离线包", context);
                }
            }

            @Override
            public void onResponse(File response, int id) {
                // The saved map file is handed to OfflineMapImagesDownload by name for this
                // journey, and the resource download starts only after that.
                OfflineMapImagesDownload offlineMapImagesDownload = new OfflineMapImagesDownload(context, response.getName());
                offlineMapImagesDownload.downloadToLocation(journeyId);
                roundCornerProgressBar.setProgress(1.1f);
                downloadTitle.setText("路书地图下载完成");
                downLoadResource(downLoadJourney.getResource());
            }

            @Override
            public File saveFile(Response response, int id) throws IOException {
                return super.saveFile(response, id);
            }
        };
        netWorks.downLoadFile(downLoadMapCallBack, downloadLocationUrl, "download");

    }

    /**
     * 下载行书信息等
     *
     * @param downloadMessageUrl
     */
    private void downLoadResource(String downloadMessageUrl) {
        // Second file stage, saved beside the map and also tagged "download".
        FileCallBack downLoadResourceCallBack = new FileCallBack(Tools.getAppDir() + "/routebook", Tools.getFileName(downloadMessageUrl)) {
            @Override
            public void inProgress(float percent, long total, int id) {
                super.inProgress(percent, total, id);
                // At exactly 1.0 the dialog closes before onResponse runs; the remaining stages
                // continue without the dialog.
                if (percent == 1.0f) {
                    downloadTitle.setText("路书信息下载完成");
                    downloadDialog.dismiss();
                } else {
                    downloadTitle.setText("正在下载离线包");
                    roundCornerProgressBar.setProgress(percent);
                    downloadSize.setText(Tools.transSize(total));
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                MyToast.showToast(e.getMessage(), context);
            }

            @Override
            public void onResponse(File response, int id) {
                OfflineSharedPreference sharedPreference = new OfflineSharedPreference(context);
                // The journey row and one OfflineDayEvent per day are added once per journey; for
                // a three-day journey that is three day rows. The flag stops a later download from
                // adding them again.
                if (!sharedPreference.getBooleanValue(journeyId + "_DAYEVENT_IS_DOWNLOAD")) {
                    JourneyDAO journeyDAO = new JourneyDAO(context);
                    OfflineDayEventDAO dayEventDAO = new OfflineDayEventDAO(context);
                    journeyDAO.add(journey);
                    for (int i = 0; i < journey.getInfo().size(); i++) {
                        OfflineDayEvent dayEvent = new OfflineDayEvent(
                                journey.getJourneyId(),
                                journey.getInfo().get(i).getDay(),
                                journey.getInfo().get(i).getDate(),
                                journey.getInfo().get(i).getCitys(),
                                journey.getInfo().get(i).getAttractions());
                        dayEventDAO.add(dayEvent);
                    }
                    sharedPreference.setBooleanValue(journeyId + "_DAYEVENT_IS_DOWNLOAD", true);
                }

                // Remembers the resource file name under <journeyId>_RES.
                sharedPreference.setStringValue(journey.getJourneyId() + "_RES", response.getName());

                // The header picture goes to routebook/<journeyId>/<journeyId>_pic.jpg. Its
                // callback stores the absolute path under <journeyId>_PIC, which getOfflineJourney
                // loads offline.
                downloadPic(Tools.getAppDir() + "/routebook/" + journeyId, journeyId + "_pic.jpg", journey.getPic());


                downloadRouteBook(journeyId);

                // The cover is downloaded only when the launching intent carried a journeyInfo
                // summary, and only its callback reaches saveJourneyInfo. The
                // _JOURNEYINFO_IS_DOWNLOAD flag checked by getOfflineJourney and
                // updateOfflineJourney is therefore set only on this path.
                if (getIntent().getExtras() != null && getIntent().getExtras().getSerializable("journeyInfo") != null) {
                    userJourney = (UserInfo.UserJourney) getIntent().getExtras().getSerializable("journeyInfo");
                    downloadCoverPic(Tools.getAppDir() + "/routebook/" + journeyId, journeyId + "_cover.jpg", userJourney.getPic());
                }

            }
        };
        netWorks.downLoadFile(downLoadResourceCallBack, downloadMessageUrl, "download");
    }

    /**
     * 保存行书列表数据
     */
    private void saveJourneyInfo() {
        OfflineSharedPreference sharedPreference = new OfflineSharedPreference(context);
        // Copies the intent's summary into offlineUserJourney, whose picture path the cover
        // callback set just before, and stores it once. Setting _JOURNEYINFO_IS_DOWNLOAD lets the
        // journey open offline and have its dates refreshed.
        if (!sharedPreference.getBooleanValue(journeyId + "_JOURNEYINFO_IS_DOWNLOAD")) {
            LogUtil.e("开始保存路书列表数据乐乐乐乐乐乐乐乐乐乐乐乐乐乐乐乐了");
            OfflineUserJourneyDAO dao = new OfflineUserJourneyDAO(context);
            offlineUserJourney.setBeginDate(userJourney.getBeginDate());
            offlineUserJourney.setDays(userJourney.getDays());
            offlineUserJourney.setJourneyId(userJourney.getJourneyId());
            offlineUserJourney.setTravelId(userJourney.getTravelId());
            offlineUserJourney.setJourneyName(userJourney.getJourneyName());
            offlineUserJourney.setPassCity(userJourney.getPassCity());

            dao.add(offlineUserJourney);
            sharedPreference.setBooleanValue(journeyId + "_JOURNEYINFO_IS_DOWNLOAD", true);
            sharedPreference.setBooleanValue(journey.getJourneyId() + "_IS_DOWNLOAD", true);
            LogUtil.e("保存路书列表数据乐乐乐乐乐乐乐乐乐乐乐乐乐乐乐乐了");
        }
    }

    /**
     * 下载路书路书数据
     *
     * @param journeyId
     */
    private void downloadRouteBook(final String journeyId) {
        // Stores every location and plan from the reply once per journey, guarded by
        // <journeyId>_LINE_IS_DOWNLOAD. The completion toast shows whether or not rows were added
        // this time.
        MyStringCallBack downloadRouteBookCallBack = new MyStringCallBack(context) {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }

            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);

                ParseJsonToClass parseJsonToClass = new ParseJsonToClass(response);
                JourneyByDay journeyByDay = (JourneyByDay) parseJsonToClass.getMessage();

                OfflineSharedPreference sharedPreference = new OfflineSharedPreference(context);

                if (!sharedPreference.getBooleanValue(journeyId + "_LINE_IS_DOWNLOAD")) {
                    OfflineLocalDAO localDAO = new OfflineLocalDAO(context);
                    for (JourneyByDay.Local local : journeyByDay.getLocList()) {
                        OfflineLocal offlineLocal = new OfflineLocal();
                        offlineLocal.setId(local.getId());
                        offlineLocal.setArearect(local.getArearect());
                        offlineLocal.setLocationName(local.getLocationName());
                        offlineLocal.setLocationType(local.getLocationType());
                        offlineLocal.setX(local.getX());
                        offlineLocal.setY(local.getY());
                        offlineLocal.setAtDay(local.getAtDay());
                        localDAO.add(offlineLocal);
                    }

                    OfflinePlanDAO planDAO = new OfflinePlanDAO(context);
                    for (JourneyByDay.Plan plan : journeyByDay.getPlanList()) {
                        OfflinePlan offlinePlan = new OfflinePlan();
                        offlinePlan.setLocationId(plan.getLocationId());
                        offlinePlan.setPlanType(plan.getPlanType());
                        offlinePlan.setToLocationId(plan.getToLocationId());
                        offlinePlan.setTravelPath(plan.getTravelPath());
                        offlinePlan.setAtDay(plan.getAtDay());
                        planDAO.add(offlinePlan);
                    }

                    sharedPreference.setBooleanValue(journeyId + "_LINE_IS_DOWNLOAD", true);
                }

                MyToast.showToast("离线数据完成", context);
            }
        };

        JSONObject jsonObjectParam = new JSONObject();
        try {
            jsonObjectParam.put("journeyId", journeyId);
            // An empty atday is sent together with the journey id in this day query.
            jsonObjectParam.put("atday", "");
            netWorks.getJourneyByDay2(downloadRouteBookCallBack, jsonObjectParam);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void downloadPic(String destFileDir, String destFileName, String picUrl) {

        // Fetches a picture to the given folder and name. Only on success is its absolute path
        // recorded under <journeyId>_PIC; errors are not handled here.
        FileCallBack downloadPicCallBack = new FileCallBack(destFileDir, destFileName) {
            @Override
            public void inProgress(float progress, long total, int id) {
                super.inProgress(progress, total, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(File response, int id) {
                OfflineSharedPreference sharedPreference = new OfflineSharedPreference(context);
                sharedPreference.setStringValue(journey.getJourneyId() + "_PIC", response.getAbsolutePath());
            }
        };
        netWorks.downLoadFile(downloadPicCallBack, picUrl);
    }

    private void downloadCoverPic(String destFileDir, String destFileName, String picUrl) {

        // On success the cover's path is stored on offlineUserJourney and then the summary is
        // saved. This order matters because saveJourneyInfo adds the row with whatever picture
        // path is set at that moment.
        FileCallBack downloadPicCallBack = new FileCallBack(destFileDir, destFileName) {
            @Override
            public void inProgress(float progress, long total, int id) {
                super.inProgress(progress, total, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(File response, int id) {
                offlineUserJourney.setPic(response.getAbsolutePath());
                saveJourneyInfo();
            }
        };
        netWorks.downLoadFile(downloadPicCallBack, picUrl);
    }

    /**
     * Set by the header share button; while true, the share callback re-enables that button on
     * reply or error.
     */
    private boolean shareByRight = true;
    private MyStringCallBack shareJourneyCallback = new MyStringCallBack(context) {
        @Override
        public void onResponse(String response, int id) {
            ParseJsonToClass parseJsonToClass = new ParseJsonToClass(response);
            // The reply's message is the share URL, shared together with the header image URL and
            // the journey name.
            String url = (String) parseJsonToClass.getMessage();

            if (journey != null) {
                ShareTools.share(url, imageUrl, journey.getJourneyName(), context);
            }
            if (shareByRight) {
                activeButton(R.id.ibt_header_right);
            }
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            Log.d("ICY", "share journey on error");
            if (shareByRight) {
                activeButton(R.id.ibt_header_right);
            }
        }
    };

    private void shareJourney(String journeyId) {
        // Sends the journey id with the current timestamp; shareJourneyCallback opens the share
        // UI.
        JSONObject jsonObjectParam = new JSONObject();
        try {
            jsonObjectParam.put("journeyId", journeyId);
            jsonObjectParam.put("shareTime", Tools.getTimeStamp());
            MobclickAgent.onEvent(context, "FenXiang_YouLuShu_ChuFa_XingChengYuLan");
            netWorks.shareJourney(shareJourneyCallback, jsonObjectParam);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取离线下载数据库的行程信息
     */
    private void getOfflineJourney(String journeyId) {
        // Offline load. It needs the summary flag set by saveJourneyInfo, otherwise the retry view
        // is shown. It reads the stored journey and its day events, rebuilds the day list and
        // shows it with AdapterSpots, whose clicks go to onListItemClickListener.
        OfflineSharedPreference sharedPreference = new OfflineSharedPreference(context);
        if (sharedPreference.getBooleanValue(journeyId + "_JOURNEYINFO_IS_DOWNLOAD")) {
            OfflineMyDatabaseHelper offlineMyDatabaseHelper = OfflineMyDatabaseHelper.getHelper(context);

            try {
                List<Journey> list = offlineMyDatabaseHelper.getJourneyDao().queryBuilder().where().eq("journeyId", journeyId).query();
                List<OfflineDayEvent> listDayEvent = offlineMyDatabaseHelper.getOfflineDayEventDao().queryBuilder().where().eq("journeyId", journeyId).query();
                List<Journey.DayEvent> dayEventList = new ArrayList<>();
                // DayEvent is an inner class, so a Journey instance must exist for journey.new
                // DayEvent(); the stored row replaces this placeholder below.
                journey = new Journey();
                for (OfflineDayEvent dayEvent : listDayEvent) {
                    Journey.DayEvent event = journey.new DayEvent();
                    event.setDay(dayEvent.getDay());
                    event.setAttractions(dayEvent.getAttractions());
                    event.setCitys(dayEvent.getCitys());
                    event.setDate(dayEvent.getDate());
                    dayEventList.add(event);
                }

                if (list.size() != 0) {
                    // Only the first matching row is used, and its day list follows the query
                    // order of the OfflineDayEvent rows.
                    list.get(0).setInfo(dayEventList);
                    journey = list.get(0);
                    imageUrl = journey.getPic();
                    startDate = journey.getBeginTime();
                    // The header image is read from the file saved by downloadPic, not from the
                    // network.
                    Picasso.with(context)
                            .load(new File(sharedPreference.getStringValue(journey.getJourneyId() + "_PIC")))
                            .placeholder(R.drawable.pic_1)
                            .error(R.drawable.pic_1)
                            .into(imageViewTop);
                    adapterSpots = new AdapterSpots(journey, context, recyclerView);    //列表适配器
                    adapterSpots.setOnItemClickListener(onListItemClickListener);
                    recyclerView.setAdapter(adapterSpots);
                    adapterSpots.notifyDataSetChanged();
                    LogUtil.e("更新数据了了了了");
                } else {
                    MyToast.showToast("离线数据出错", context);
                }

            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else {
            initErrorView();
        }
    }


    /**
     * 初始化异常界面
     */
    private void initErrorView() {
        // Replaces the whole body with the retry layout. Retry recreates the activity only when a
        // network is up; otherwise the tap does nothing.
        RelativeLayout re = (RelativeLayout) findViewById(R.id.my_routebook_body);
        re.removeAllViews();
        getLayoutInflater().inflate(R.layout.dg_re_try_connect, re, true);
        Button bt_retry = (Button) findViewById(R.id.bt_retry);
        bt_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNetworkConnected()) {
                    recreate();
                }
            }
        });

    }

    /**
     * 判断新日期是否晚于当前日期
     *
     * @param nowDate
     * @param newDate
     * @return
     */
    private boolean isDateRight(String nowDate, String newDate) {
        boolean isRight = false;
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date dt1 = df.parse(nowDate);
            Date dt2 = df.parse(newDate);
            if (dt1.getTime() < dt2.getTime()) {
                isRight = true;
            } else {
                isRight = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isRight;
    }

    /**
     * 检查网络是否可以连接
     *
     * @return
     */
    public boolean isNetworkConnected() {
        // True while the active network is connected or still connecting; false when there is no
        // active network.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
        return ni != null && ni.isConnectedOrConnecting();
    }

    @Override
    protected void onDestroy() {
        // Releases the ORMLite helper through OpenHelperManager and cancels any OkHttpUtils
        // requests tagged with this activity.
        super.onDestroy();
        OpenHelperManager.releaseHelper();
        OkHttpUtils.getInstance().cancelTag(this);

    }

    private void forbidButton(int id) {
        // Disables the view and dims it to 60% opacity; activeButton undoes both.
        findViewById(id).setClickable(false);
        findViewById(id).setAlpha((float) 0.6);

    }

    private void activeButton(int id) {
        findViewById(id).setClickable(true);
        findViewById(id).setAlpha((float) 1.0);

    }

    protected void setFrameView(int contentViewResId, int leftIcon, int rightIcon) {
        // Looks up the header controls, routes their clicks to the shared onClickListener and sets
        // the icons, where -1 skips an icon. It reads type and isCancel, so initView must set them
        // first.
        setContentView(contentViewResId);

        ibtHeaderLeft = (ImageButton) findViewById(R.id.ibt_header_left);
        ibtHeaderRight = (ImageButton) findViewById(R.id.ibt_header_right);
        btHeaderRight = (ImageButton) findViewById(R.id.bt_header_right);
        tvHeaderTitle = (AlwaysMarqueeTextView) findViewById(R.id.tv_header_title);
        mInfoView = (InfoView) findViewById(R.id.infoview);
        if (null != ibtHeaderLeft)
            ibtHeaderLeft.setOnClickListener(onClickListener);
        if (null != ibtHeaderRight)
            ibtHeaderRight.setOnClickListener(onClickListener);
        if (null != btHeaderRight)
            btHeaderRight.setOnClickListener(onClickListener);

        if (leftIcon != -1) {
            setLeftIcon(leftIcon);
        }
        if (rightIcon != -1) {
            setRightIcon(rightIcon);
        }
        // The second right-side button is the favourite toggle, shown only in type "3".
        if (type.equals("3")) {
            if (isCancel.equals("0")) {
                setRightIcon1(R.mipmap.ic_start_cllected);
            } else {
                setRightIcon1(R.mipmap.ic_start_cllect);
            }
        }
        // Types "1" and "3" share one title and "2" has its own; other values leave the title
        // unset.
        if (type.equals("3")) {
            setWinTitle("地图攻略");
        } else if (type.equals("2")) {
            setWinTitle("游迹回顾");
        } else if (type.equals("1")) {

            setWinTitle("地图攻略");
        }

    }

    public void setRightIcon1(int icon) {
        // Also makes the button visible, since it is hidden until a favourite icon is set.
        if (null != btHeaderRight) {
            btHeaderRight.setImageResource(icon);
            btHeaderRight.setVisibility(View.VISIBLE);
        }
    }

    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages from the network callbacks. 0 redraws the favourite icon from isCancel, and
            // 1 marks a successful join by hiding the action button and setting isJoin. Both act
            // only in type "3".
            switch (msg.what) {
                case 0:
                    if (type.equals("3")) {
                        if (isCancel.equals("0")) {
                            setRightIcon1(R.mipmap.ic_start_cllected);
                        } else {
                            setRightIcon1(R.mipmap.ic_start_cllect);
                        }
                    }
                    break;
                case 1:
                    if (type.equals("3")) {
                        fab.setVisibility(View.GONE);
                        isJoin=true;
                    }
                    break;
            }
        }
    };


    @Override
    protected void onHeaderRightBtClick() {
        // Favourite button. addFavorite's callback hides the loading indicator on both success and
        // error.
        LogUtil.e(TAG + " 点击收藏按钮");
        showLoading();
        addFavorite(journeyId, userId);
    }

    private void addFavorite(String journeyId, String userId) {

        // Sends the opposite of the current state and flips isCancel only on "00". For example,
        // isCancel "1" sends "0"; on "00" it becomes "0", the favourited toast shows and message 0
        // swaps in the collected icon. Status "82" shows the server's text and keeps the state.
        MyStringCallBack addFavoriteCallback = new MyStringCallBack(context) {
            @Override
            public void onResponse(String response, int id) {
                hideLoading();
                ParseJsonToClass parseJsonToClass = new ParseJsonToClass(response);
                if (parseJsonToClass.getStatus().equals("00")) {
                    if (isCancel.equals("0")) {
                        isCancel = "1";
                    } else if (isCancel.equals("1")) {
                        isCancel = "0";
                    }
                    if (isCancel.equals("0")) {
                        MyToast.showToast("收藏成功", context);
                    } else if (isCancel.equals("1")) {
                        MyToast.showToast("取消收藏成功", context);
                    }
                    myHandler.sendEmptyMessage(0);


                } else if (parseJsonToClass.getStatus().equals("82")) {
                    MyToast.showToast(parseJsonToClass.getText(), context);
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                hideLoading();
                MyToast.showToast("当前网络环境不佳，删除失败", mContext);
            }
        };

        JSONObject jsonObjectParam = new JSONObject();
        try {
            jsonObjectParam.put("journeyId", journeyId);
            jsonObjectParam.put("userId", userId);

            // isC is the requested state: "0" when isCancel is "1" and "1" when it is "0". Any
            // other isCancel sends an empty string.
            String isC="";
            if (isCancel.equals("0")) {
                isC= "1";
            }   else if (isCancel.equals("1")) {
                isC = "0";
            }
            jsonObjectParam.put("isCancel",isC);
            netWorks.addFavorite(addFavoriteCallback, jsonObjectParam);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void routeBanding(String journeyId, String userId) {
        // Adds this journey to the user's plans. On "00", handler message 1 hides the action
        // button and sets isJoin.
        MyStringCallBack routeBandingCallback = new MyStringCallBack(context) {
            @Override
            public void onResponse(String response, int id) {
                hideLoading();
                ParseJsonToClass parseJsonToClass = new ParseJsonToClass(response);
                if (parseJsonToClass.getStatus().equals("00")) {
                    MyToast.showToast("加入成功", context);
                    myHandler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                hideLoading();
                MyToast.showToast("当前网络环境不佳，删除失败", mContext);
            }
        };

        JSONObject jsonObjectParam = new JSONObject();
        try {
            jsonObjectParam.put("journeyId", journeyId);
            jsonObjectParam.put("userId", userId);
            netWorks.routeBanding(routeBandingCallback, jsonObjectParam);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onHeaderRightIbtClick() {
        // Share button. It is dimmed and disabled right after sending, and shareByRight makes the
        // callback re-enable it when the reply or an error arrives.
        shareJourney(journeyId);
        forbidButton(R.id.ibt_header_right);
        shareByRight = true;
    }

    /**
     * rv的itemMeunt监听事件
     */
    private AdapterMyStudioSpots1.OnListItemClickListener ListItemClickListener = new AdapterMyStudioSpots1.OnListItemClickListener() {
        // Clicks from the online adapter. itemType 0 handles ibt_edit, tv_title and ibt_download.
        // Other item types carry a position: ibt_editlist opens the spot editor for it, and any
        // other id opens that day's note.
        @Override
        public void onItemClick(int id, int position, int itemType) {
            if (itemType == 0) {
                if (id == R.id.ibt_edit) {
                    Intent intent = new Intent();
                    // Clears the new-custom-trip flag before opening CustomCityActivity with this
                    // journey's id.
                    TravelsApplication.setNewCustomTrip(false);
                    intent.setClass(activity, CustomCityActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("journeyId", journeyId);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }else if(id==R.id.tv_title){
                    // Reuses the download dialog layout as a rename dialog by showing the title
                    // edit and hiding the size and progress views.
                    View dialogContent = LayoutInflater.from(context).inflate(R.layout.alertdialog_download, null);
                    mystudioTittle=(EditText)dialogContent.findViewById(R.id.mystudio_tittle);
                    mystudioTittle.setVisibility(View.VISIBLE);
                    mystudioTittle.setText(journey.getJourneyName());
                    mystudioTittle.setSelection(journey.getJourneyName().length());
                    // This branch overwrites the shared downloadTitle, downloadButton,
                    // downloadCancelButton and downloadDialog fields, while the size and progress
                    // views here are locals. The ibt_download branch rebuilds all of them before
                    // showing the download dialog.
                    downloadTitle = (TextView) dialogContent.findViewById(R.id.download_text);
                    downloadTitle.setText("给你的地图攻略取个好名吧");
                    TextView downloadSize = (TextView) dialogContent.findViewById(R.id.download_size);
                    downloadSize.setVisibility(View.INVISIBLE);
                    RoundCornerProgressBar roundCornerProgressBar = (RoundCornerProgressBar) dialogContent.findViewById(R.id.download_progressbar);
                    roundCornerProgressBar.setVisibility(View.INVISIBLE);
                    downloadButton = (ImageView) dialogContent.findViewById(R.id.download_control);
                    downloadButton.setImageResource(R.mipmap.ic_mystudio_line_namehold);
                    downloadButton.setOnClickListener(new View.OnClickListener() {



                        @Override
                        public void onClick(View v) {

                                // The header text changes at once, before the server replies;
                                // journey's name is updated only in editJourneyName's callback on
                                // "00".
                                editJourneyName(journeyId,mystudioTittle.getText().toString());
                            adapterSpots1.setHeaderText(mystudioTittle.getText().toString());
                            downloadDialog.dismiss();

                        }
                    });
                    downloadCancelButton = (ImageView) dialogContent.findViewById(R.id.download_close);
                    downloadCancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            downloadDialog.dismiss();

                        }
                    });

                    AlertDialog.Builder downloadAlertDialogBuilder = new AlertDialog.Builder(context);
                    downloadAlertDialogBuilder.setView(dialogContent);
                    downloadAlertDialogBuilder.setCancelable(false);
                    downloadDialog = downloadAlertDialogBuilder.create();

                    downloadDialog.show();
                } else if (id == R.id.ibt_download) {
                    // Builds the download dialog anew and shows it.
                    View downloadDialogContent = LayoutInflater.from(context).inflate(R.layout.alertdialog_download, null);
                    // The new views are stored in the same fields the download callbacks update,
                    // so progress is drawn on this new dialog.
                    downloadTitle = (TextView) downloadDialogContent.findViewById(R.id.download_text);
                    downloadSize = (TextView) downloadDialogContent.findViewById(R.id.download_size);
                    roundCornerProgressBar = (RoundCornerProgressBar) downloadDialogContent.findViewById(R.id.download_progressbar);
                    roundCornerProgressBar.setProgressColor(Color.parseColor("#ed3b27"));
                    roundCornerProgressBar.setMax((float) 1.1);
                    roundCornerProgressBar.setRadius(2);
                    downloadButton = (ImageView) downloadDialogContent.findViewById(R.id.download_control);
                    downloadButton.setTag(true);
                    downloadButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            boolean isStart = (boolean) v.getTag();
                            if (isStart) {
                                v.setTag(false);
                                ((ImageView) v).setImageResource(R.mipmap.download_cancel);
                                forbidButton(R.id.ibt_download);
                                downLoadJourney(journeyId);
                                downloadCancelButton.setClickable(false);
                                downloadCancelButton.setAlpha((float) 0.6);
                            } else {
                                v.setTag(true);
                                ((ImageView) v).setImageResource(R.mipmap.download_button);
                                activeButton(R.id.ibt_download);

                                OkHttpUtils.getInstance().cancelTag("download");
                                roundCornerProgressBar.setProgress(0);
                                downloadCancelButton.setClickable(true);
                                downloadCancelButton.setAlpha((float) 1.0);
                            }
                        }
                    });

                    downloadCancelButton = (ImageView) downloadDialogContent.findViewById(R.id.download_close);
                    downloadCancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            downloadDialog.dismiss();
                        }
                    });
                    downloadDialog = new AlertDialog.Builder(context).setView(downloadDialogContent).setCancelable(false).create();
                    downloadDialog.show();
                }

            } else {
                if (id == R.id.ibt_editlist) {
                    LogUtil.e("点击按键编辑" + position);
                    Intent intent = new Intent();
                    TravelsApplication.setNewCustomTrip(false);
                    intent.setClass(activity, CustomSpotActivity.class);
                    Bundle bundle = new Bundle();
                    // position is passed as a zero-based cityPosition, along with the type
                    // "multi_day".
                    bundle.putInt("cityPosition", position);
                    bundle.putString("journeyId", journeyId);
                    bundle.putString("type", "multi_day");
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    LogUtil.e("点击进入页" + position);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("routeBook", journey);
                    bundle.putInt("allDay", journey.getInfo().size());
                    // dayTh is one-based, so position 0 opens day "1"; allDay is the number of day
                    // entries in journey.
                    bundle.putString("dayTh", String.valueOf(position + 1));
                    // The online handler passes type along; the offline handler below does not.
                    bundle.putString("type", type);
                    startActivity(bundle, AcTravelNote2.class);
                }

            }
        }
    };

    /**
     * 监听事件
     */
    private AdapterSpots.OnListItemClickListener onListItemClickListener = new AdapterSpots.OnListItemClickListener() {
        // Clicks from the offline adapter. The download entry shows the dialog built in initView,
        // and any other item opens that day's note with a one-based dayTh.
        @Override
        public void onItemClick(int id, int position, int itemType) {
            if (itemType == 0) {
                if (id == R.id.ibt_download) {
                    MobclickAgent.onEvent(context, "WoDe_DianJi_XingChengYuLan_XiaZai");
                    Log.d("ICY", "Header downloade clicked");
                    downloadDialog.show();
                }
            } else {
                Bundle bundle = new Bundle();
                bundle.putSerializable("routeBook", journey);
                bundle.putString("dayTh", String.valueOf(position + 1));
                bundle.putInt("allDay", journey.getInfo().size());
                startActivity(bundle, AcTravelNote2.class);
            }
        }
    };
}
