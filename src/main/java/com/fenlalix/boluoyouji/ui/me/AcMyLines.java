/*
 * Shows one of four journey lists, picked by the title extra, and carries out view, share and
 * delete on its rows. Types 1 to 3 ask the server for the user's list and put local records that
 * were never uploaded ahead of it, in AdapterRVRouteMe. Type 4 pages another user's journeys into
 * AdapterRVDiscoverTab. Before a travel record opens in type 2, a TravelInDatabase thread brings
 * the four linked SQLite tables (GPTraveJson, GPTravelPathJson, GPTravelDetailJson,
 * GPTravelLocDetailJson) into line with the server and downloads media files. It then posts
 * CHECK_COMPLETE, and MyHandler answers by calling actionView. A broadcast receiver and every
 * onPostResume reload the list through onRefresh.
 */
package com.fenlalix.boluoyouji.ui.me;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.daimajia.swipe.util.Attributes;
import com.fenlalix.boluoyouji.R;
import com.fenlalix.boluoyouji.TravelsApplication;
import com.fenlalix.boluoyouji.cn.sharesdk.onekeyshare.ShareTools;
import com.fenlalix.boluoyouji.common.ui.AcWithHeader;
import com.fenlalix.boluoyouji.database.CupboardSQLiteOpenHelper;
import com.fenlalix.boluoyouji.database.OfflineMyDatabaseHelper;
import com.fenlalix.boluoyouji.database.OfflineUserJourney;
import com.fenlalix.boluoyouji.model.UserInfo;
import com.fenlalix.boluoyouji.net.MyStringCallBack;
import com.fenlalix.boluoyouji.net.NetWorks;
import com.fenlalix.boluoyouji.net.ParseJsonToClass;
import com.fenlalix.boluoyouji.net.NetWorkCommon;
import com.fenlalix.boluoyouji.service.UpLoadService;
import com.fenlalix.boluoyouji.ui.adapter.AdapterRVDiscoverTab;
import com.fenlalix.boluoyouji.ui.adapter.AdapterRVRouteMe;
import com.fenlalix.boluoyouji.ui.discover.FgDiscoverTab;
import com.fenlalix.boluoyouji.ui.start.AcNoTravelNote;
import com.fenlalix.boluoyouji.ui.start.AcTravelNoteNoRouteBook2;
import com.fenlalix.boluoyouji.utils.DividerItemDecoration;
import com.fenlalix.boluoyouji.utils.LogUtil;
import com.fenlalix.boluoyouji.utils.MyToast;
import com.fenlalix.boluoyouji.utils.TimeUtils;
import com.fenlalix.boluoyouji.utils.Tools;
import com.fenlalix.boluoyouji.utils.UploadCondition;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the refresh listener of the swipe layout and as both the load-more and the item-click
 * callback of the discover adapter. Those two adapter callbacks only fire in type 4, because that
 * is the only type that installs AdapterRVDiscoverTab.
 */
public class AcMyLines extends AcWithHeader
        implements SwipeRefreshLayout.OnRefreshListener,
        AdapterRVDiscoverTab.LoadCallback,
        AdapterRVDiscoverTab.ItemClickListener {
    /**
     * The message code MyHandler reacts to. It is sent once the selected record's local data is
     * ready, either at once or after syncing and downloading, and its only effect is a call to
     * actionView.
     */
    private final static int CHECK_COMPLETE = 1;
    /**
     * Holds the server journey list from the last successful list reply. It is assigned in the
     * list callbacks and not read anywhere else in this class.
     */
    private List<UserInfo.UserJourney> list = null;
    private SwipeRefreshLayout mRefreshLayput;
    /**
     * Paths of the cover files that getLocalData picked for local-only rows. UpdateReceiver
     * refreshes the list only when a deleted picture's path is in here.
     */
    private List<String> mLocalPic = new ArrayList<>();
    private AdapterRVRouteMe mAdapter;
    /**
     * Runs parallel to mDataSet by index. Local-only rows add null and server rows add their
     * mobile code, so mobileCode.get(position) always describes the tapped row, provided both
     * lists are filled together.
     */
    private List<String> mobileCode = new ArrayList<>();
    private NetWorks netWorks = null;
    /**
     * The signed-in user's id, read once from stored user info in initParams and sent with every
     * list, favorite and page request.
     */
    private String userId = "";
    private Context context;
    private RecyclerView recyclerView;
    /**
     * Set from the title in initParams: "1", "2" or "3" for the user's own lists and "4" for
     * another user's journeys. It is sent to the server as the list type and picks the adapter,
     * the share branch and the view flow.
     */
    private String type = "1";

    private String activityTitle;

    /**
     * Gate for paging. onLoad clears it before it asks for the next page, and only a "00" page
     * reply sets it again, so scrolling cannot start a second page request while one is pending.
     */
    private boolean isLoad;
    /**
     * Set when a type 4 item opens AcMyRouteBook. On return, onPostResume sees it, reloads every
     * page fetched so far and clears it.
     */
    private boolean isStartActivity;
    private String talentUserId = "";
    private String imageUrl = "";
    /**
     * mJourneyId through mTravelId copy the tapped row on every swipe action. actionView and the
     * sync thread run later and read the row from these fields instead of from the callback
     * arguments.
     */
    private String mJourneyId = "";
    private String mBeginDate = "";
    private String mName = "";
    private String mTravelId = "";
    /**
     * Index of the last tapped row, or -1 after a refresh. It indexes mDataSet and mobileCode in
     * the view flow, and the list callbacks scroll back to it when it is 0 or more.
     */
    private int mPosition;
    /**
     * Row awaiting removal after a delete or unfavorite request. It is set on confirm before the
     * request goes out, so the callbacks know which row to drop; -1 means none, and
     * updateSourceData restores -1.
     */
    private int mDeletePosition = -1;
    /**
     * Grows by one for each server delete. The new value is the request id passed to NetWorks, and
     * deleteArray maps it to the travel id it was for. For example, the second delete gets id 2
     * mapped to its travelId.
     */
    private int deleteSequence = 0;
    private HashMap<Integer, String> deleteArray = new HashMap<>();
    /**
     * Set when TimeUtils.checkInDays reports that the deleted record's days cover today.
     * sendDeleteBroadCast then stops the running recording and clears this flag.
     */
    private boolean isDeleteTodayData = false;
    /**
     * TravelInDatabase declares its own travelInDatabase, isNeedUpdate and isDeleteTodayData
     * fields. Code inside that thread class reads and writes those, never these outer fields.
     */
    private boolean travelInDatabase = false;
    private boolean isNeedUpdate = false;
    /**
     * Filled by compareTravelData with three sets of server ids of local rows the server no longer
     * lists. showIfUpdateDialog deletes those rows.
     */
    private List<Set<String>> isNeedDelete = new ArrayList<>();
    /**
     * Comma-joined ids to fetch again, each prefixed P (path), D (detail) or L (location detail),
     * for example "P12,D40,L7". compareTravelData rebuilds it and drops the trailing comma.
     */
    private StringBuffer sb = new StringBuffer();
    /**
     * Title and message of the share dialog, split from the server text when a travel-note share
     * is refused.
     */
    private String change_upload_title = "";
    private String change_upload_message = "";

    private Dialog dialogDelete;
    private Dialog changeUpload;
    private String shareName;
    /**
     * Link from the last travel-note share reply. It is stored even when the status is not "00",
     * so the dialog's share-anyway button can still use it.
     */
    private String shareUrl = "";

    /**
     * Registered on mContext in initParams and unregistered in onDestroy, so it refreshes the list
     * only while this screen exists.
     */
    private UpdateReceiver receiver;
    /**
     * These sync progress views are created by showUpdateAlert and updated from the saveFile
     * callbacks.
     */
    private AlertDialog downloadDialog;
    private TextView downloadSize;
    private MyHandler handler;
    private RoundCornerProgressBar roundCornerProgressBar;
    /**
     * Writable database opened in initParams. Every query here uses it, including those from the
     * TravelInDatabase thread.
     */
    private SQLiteDatabase sqlDb;


    /**
     * Backing list of AdapterRVRouteMe in types 1 to 3. The list callbacks clear it, add the
     * local-only rows and then append the server rows, so local rows always come first.
     */
    private ArrayList<UserInfo.UserJourney> mDataSet;

    //发现
    private boolean isDiscover;
    private AdapterRVDiscoverTab mAdapterDiscover;
    private List<FgDiscoverTab.DiscoverTab> journeyList;
    /**
     * Last page asked for in type 4. It starts at 0, and initData adds one before each request, so
     * the first request asks for page 1.
     */
    private int pageNumber;
    /**
     * Action broadcast after every delete, whether the record was local or on the server.
     */
    public static final String LINEDELETE = "linedelete";

    // 列表项操作：1 查看，2 分享，3 删除
    private AdapterRVRouteMe.SwipeItemClickListener itemClickListener =
            new AdapterRVRouteMe.SwipeItemClickListener() {


                // Handles a swipe action on a row. It first stores the row's ids, date and name in
                // fields, then shares, opens the delete dialog or views. Sharing a travel record
                // starts the upload service and, when local media are still present, checks the
                // upload network rule before it shares.
                @Override
                public void onItemClick(boolean isLocal, int position, final String journeyId, final String travelId, int actionType, final String beginDate, final String name, String days) {

                    mJourneyId = journeyId;
                    mPosition = position;
                    mBeginDate = beginDate;
                    mName = name;
                    mTravelId = travelId;
                    if (actionType == AdapterRVRouteMe.ActionType_Share) {
                        shareName = name;
                        // The row's picture becomes the share image for the share calls and for
                        // the share-anyway button.
                        imageUrl = mDataSet.get(position).getPic();
                        if (!TextUtils.isEmpty(journeyId)) {
                            if (!TextUtils.isEmpty(travelId)) {
                                // Starts UpLoadService before the check below, so records with
                                // pending media begin uploading whatever the network rule decides.
                                upLoadTravelData();
                                // checkDayHasData looks the record up by its server ID. It returns
                                // true only when some local media row that is not marked deleted
                                // still has a file path.
                                if (checkDayHasData(travelId)) {
                                    ConnectivityManager connManager = (ConnectivityManager) context
                                            .getSystemService(CONNECTIVITY_SERVICE);
                                    NetworkInfo mWifi = connManager
                                            .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                                    NetworkInfo mMob = connManager
                                            .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                                    // Encoding: 0 means no connection, 1 means Wi-Fi, 2 means
                                    // mobile data. Wi-Fi is tested first, so a device on both
                                    // counts as 1.
                                    int mConnectState = 0;
                                    if (mWifi.isConnected()) {
                                        mConnectState = 1;
                                    } else if (mMob != null && mMob.isConnected()) {
                                        mConnectState = 2;
                                    }
                                    int netState = UploadCondition.getUploadCondition(mContext);
                                    // With ALL_OK, or WIFI_ONLY while on Wi-Fi, the note is shared
                                    // and the upload service started. With WIFI_ONLY on mobile
                                    // data, the dialog offers the upload settings. Any other state
                                    // does nothing.
                                    if (netState == UploadCondition.ALL_OK || (netState == UploadCondition.WIFI_ONLY && mConnectState == 1)) {
                                        shareTravelNote(travelId);
                                        Tools.startUploadService(getApplicationContext());
                                    } else if (netState == UploadCondition.WIFI_ONLY && mConnectState == 2) {
                                        showChangeUploadAlert("上传状态更改");
                                    }
                                } else {
                                    // With a journey id, and with no local media left, only type
                                    // "2" shares the travel note; the other types do nothing here.
                                    if (type.equals("2")) {
                                        shareTravelNote(travelId);
                                    }

                                }
                            } else {
                                shareJourney(journeyId);
                            }

                        } else {
                            // Rows without a journey id follow the same rule, except that with no
                            // local media they share the note for every type.
                            if (!TextUtils.isEmpty(travelId)) {
                                upLoadTravelData();
                                if (checkDayHasData(travelId)) {
                                    ConnectivityManager connManager = (ConnectivityManager) context
                                            .getSystemService(CONNECTIVITY_SERVICE);
                                    NetworkInfo mWifi = connManager
                                            .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                                    NetworkInfo mMob = connManager
                                            .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                                    int mConnectState = 0;
                                    if (mWifi.isConnected()) {
                                        mConnectState = 1;
                                    } else if (mMob != null && mMob.isConnected()) {
                                        mConnectState = 2;
                                    }
                                    int netState = UploadCondition.getUploadCondition(mContext);
                                    if (netState == UploadCondition.ALL_OK || (netState == UploadCondition.WIFI_ONLY && mConnectState == 1)) {
                                        shareTravelNote(travelId);
                                        Tools.startUploadService(getApplicationContext());
                                    } else if (netState == UploadCondition.WIFI_ONLY && mConnectState == 2) {
                                        showChangeUploadAlert("上传状态更改");
                                    }
                                } else {
                                    // No local media remain to upload, so the note is shared
                                    // without checking the network rule.
                                    shareTravelNote(travelId);
                                }

                            }

                        }
                    } else if (actionType == AdapterRVRouteMe.ActionType_Delete) {
                        // Only opens the confirmation dialog; the deletion starts from its OK
                        // button.
                        showDeleteAlert(position, journeyId, travelId, isLocal, beginDate, days);
                    } else if (actionType == AdapterRVRouteMe.ActionType_View) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        // Travel rows show the loading view first. actionView or a sync callback
                        // hides it. In type "2" the sync thread decides when actionView runs,
                        // while other types open the record at once.
                        if (!TextUtils.isEmpty(travelId)) {
                            showLoading();
                            if (type.equals("2")) {
                                // Passes the device's stored mobile code and the tapped row's
                                // code. run compares the two to decide whether a sync is needed.
                                new TravelInDatabase(mContext, travelId, com.fenlalix.boluoyouji.common.data.UserInfo.getByKey(mContext, "mobileCode"), mobileCode.get(position)).start();
                            } else {
                                actionView();
                            }

                        } else if (!TextUtils.isEmpty(journeyId)) {
                            // Journey-only rows open AcMyRouteBook directly. The row itself is
                            // passed as a serializable extra so the next screen has the journey's
                            // basic data.
                            MobclickAgent.onEvent(mContext, "WoDe_DianJi_XingChengYuLan_BangDing");
                            bundle.putString("journeyId", journeyId);
                            bundle.putSerializable("journeyInfo", mDataSet.get(position));//路书的基本信息；
                            bundle.putString("type", type);
                            if (type.equals("3")) {
                                // Favorites tell the route book screen that the data predates any
                                // unfavorite, while the discover path sends "1".
                                bundle.putString("isCancel", "0");//判断获得的是否是删除收藏之前的数据
                            }
                            intent.putExtras(bundle);
                            intent.setClass(mContext, AcMyRouteBook.class);
                            startActivity(intent);

                        }
                    }


                }

            };

    /**
     * Prepares state before initView: the network helper, the handler, the database and the list
     * type. It also registers the refresh receiver, which onDestroy releases.
     */
    @Override
    protected void initParams() {
        netWorks = new NetWorks(mContext);
        context = this;
        // A Handler with no arguments binds to the looper of the thread that runs initParams. That
        // lets the sync thread reach actionView through it.
        handler = new MyHandler();
        mPosition = -1;
        isLoad = true;
        // The writable database stays open for the life of the screen and is shared with the
        // background thread.
        CupboardSQLiteOpenHelper dbHelper = new CupboardSQLiteOpenHelper(mContext);
        sqlDb = dbHelper.getWritableDatabase();
        userId = com.fenlalix.boluoyouji.common.data.UserInfo.getByKey(mContext, "userid");
        activityTitle = getIntent().getStringExtra("title");
        // Each exact title literal selects type 2, 3 or 1. A title that merely contains the last
        // literal selects type 4 and needs a "userId" extra. A title matching none of these keeps
        // the defaults: type "1" and isDiscover false.
        if (activityTitle.equals("过往游迹")) {
            type = "2";
            isDiscover = false;
        } else if (activityTitle.equals("收藏")) {
            type = "3";
            isDiscover = true;
        } else if (activityTitle.equals("地图攻略")) {
            type = "1";
            isDiscover = false;
        } else if (activityTitle.contains("的地图攻略")) {
            pageNumber = 0;
            isStartActivity = false;
            type = "4";
            isDiscover = true;
            // The other user whose journeys are paged. An empty value makes getTalentJourney show
            // a toast and send nothing.
            talentUserId = getIntent().getExtras().getString("userId", "");
        }

        // Listens for new-record, deleted-picture and update broadcasts. UpdateReceiver turns all
        // of them into onRefresh, except that deleted pictures count only when they are local
        // covers.
        IntentFilter intentFilter = new IntentFilter();
        receiver = new UpdateReceiver();
        intentFilter.addAction("create_new_travle");
        intentFilter.addAction("delete_pic");
        intentFilter.addAction("update");
        intentFilter.addAction("update");
        mContext.registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void initView() {

        // Builds the header layout with the title from the intent. The body must exist before the
        // views below are looked up.
        setFrameView(R.layout.ac_mylines, R.mipmap.ic_arrow_left_white, -1, activityTitle, null);
        mRefreshLayput = (SwipeRefreshLayout) findViewById(R.id.refresh_mylines);
        mRefreshLayput.setColorSchemeResources(R.color.colorPrimary,
                R.color.colorAccent,
                R.color.colorFontChecked,
                R.color.ez_et_underline_gay);
        recyclerView = (RecyclerView) findViewById(R.id.rv_mylines);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // Type 4 fills its adapter page by page and loads page 1 right away. The other types start
        // with an empty list and are filled by onPostResume calling onRefresh.
        if (type.equals("4")) {
            mAdapterDiscover = new AdapterRVDiscoverTab(mContext);
            mAdapterDiscover.setItemClickListener(this);
            mAdapterDiscover.setLoadCallback(this);
            recyclerView.setAdapter(mAdapterDiscover);
            initData();//发现
        } else {
            mDataSet = new ArrayList<>();
            mAdapter = new AdapterRVRouteMe(mContext, mDataSet);
            mAdapter.setMode(Attributes.Mode.Single);
            mAdapter.setActionListener(itemClickListener);
            recyclerView.setAdapter(mAdapter);

        }

        mRefreshLayput.setOnRefreshListener(this);
        // Added once for both adapters, because later adapter swaps keep the RecyclerView's
        // decorations.
        recyclerView.addItemDecoration(new DividerItemDecoration(mContext, 1));
    }

    /**
     * Requests the next page of 20 for the other user. For example, after two pages pageNumber is
     * 2, and this call asks for page "3" with count "20".
     */
    private void initData() {
        isStartActivity = false;
        pageNumber++;
        getTalentJourney(talentUserId, pageNumber + "", "20", userId);
    }

    /**
     * Called by the discover adapter when it wants more rows. The isLoad check drops repeat calls
     * until the pending page's "00" reply sets isLoad again.
     */
    @Override
    public void onLoad() {
        if (isLoad) {
            isLoad = false;
            initData();
        }
    }

    /**
     * Opens a discover item only when it has a journey id and the tap was on the item itself
     * (isItem). The saved position and isStartActivity let onPostResume reload and scroll back on
     * return.
     */
    @Override
    public void onItemClick(int position, String journeyId, boolean isItem) {
        if (!TextUtils.isEmpty(journeyId) && isItem) {
            mPosition = position;
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("journeyId", journeyId);
            bundle.putString("type", type);
            bundle.putString("isCancel", "1");
            bundle.putBoolean("isDiscover", isDiscover);
            intent.putExtras(bundle);
            intent.setClass(context, AcMyRouteBook.class);
            isStartActivity = true;
            startActivity(intent);

        }
    }

    /**
     * Opens the selected row, using the fields stored by the swipe callback. It runs directly or
     * through MyHandler after a sync. It also stops the refresh spinner and hides the loading
     * view, because the sync flow leaves both running.
     */
    private void actionView() {
        mRefreshLayput.setRefreshing(false);
        hideLoading();
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(mJourneyId)) {
            MobclickAgent.onEvent(mContext, "WoDe_DianJi_XingChengYuLan_BangDing");
            bundle.putString("journeyId", mJourneyId);
            // Needs mPosition to still point at the same row in mDataSet. A refresh between tap
            // and sync reply clears and rebuilds the list.
            bundle.putSerializable("journeyInfo", mDataSet.get(mPosition));//路书的基本信息；
            bundle.putString("type", type);
            intent.putExtras(bundle);
            intent.setClass(mContext, AcMyRouteBook.class);
            startActivity(intent);
        } else {
            // A record that began on the current date (Tools.getDate) opens the live recording
            // screen. Any other date opens the read-only note screen with the row's picture.
            if (Tools.getDate().equals(mBeginDate)) {
                Intent intent1 = new Intent();
                intent1.putExtra("travelId", mTravelId);
                intent1.setClass(this, AcTravelNoteNoRouteBook2.class);
                startActivity(intent1);
            } else {
                MobclickAgent.onEvent(mContext, "WoDe_DianJi_XingChengYuLan_BenDi");
                Bundle b = new Bundle();
                b.putString("travelId", mTravelId);
                b.putString("startTime", mBeginDate);
                b.putString("travelName", mName);
                b.putBoolean("isLocal", false);
                b.putString("picPath", mDataSet.get(mPosition).getPic());
                startActivity(b, AcNoTravelNote.class);
            }

        }
    }

    /**
     * Builds the sync progress dialog but does not show it. addAllTravelDataToDatabase shows it
     * right after, and saveFile updates and closes it.
     */
    private void showUpdateAlert() {
        View view = LayoutInflater.from(context).inflate(R.layout.alertdialog_download, null);
        ((TextView) view.findViewById(R.id.download_text)).setText("正在同步数据");
        //隐藏关闭按钮
        view.findViewById(R.id.download_close).setVisibility(View.GONE);
        downloadSize = (TextView) view.findViewById(R.id.download_size);
        roundCornerProgressBar = (RoundCornerProgressBar) view.findViewById(R.id.download_progressbar);
        roundCornerProgressBar.setProgressColor(Color.parseColor("#ed3b27"));
        // A maximum of 1 lets saveFile pass a fraction: 3 of 12 files downloaded gives 0.25.
        roundCornerProgressBar.setMax(1f);
        roundCornerProgressBar.setRadius(2);

        ImageView getIt = (ImageView) view.findViewById(R.id.download_control);
        getIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadDialog.dismiss();
            }
        });
        // The close control and the close button are hidden and the dialog cannot be cancelled.
        // Only saveFile dismisses it: after the last file or on a download error.
        getIt.setVisibility(View.GONE);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        builder.setCancelable(false);
        downloadDialog = builder.create();
    }

    /**
     * One dialog layout serves two modes, picked by the string argument. The upload mode leads to
     * the upload settings screen. The share mode shows the server's title and message and lets the
     * user share anyway.
     */
    private void showChangeUploadAlert(String uploadType) {
        changeUpload = new Dialog(mContext, R.style.dialog);

        View viewDelete = getLayoutInflater().inflate(R.layout.dg_change_upload, null);
        changeUpload.setContentView(viewDelete, new WindowManager.LayoutParams(-1, -2));

        Window window = changeUpload.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        // In WindowManager.LayoutParams, -1 is MATCH_PARENT and -2 is WRAP_CONTENT, so the dialog
        // spans the screen width and wraps its height.
        wl.width = -1;
        wl.height = -2;
        changeUpload.onWindowAttributesChanged(wl);

        Button btOk = (Button) viewDelete.findViewById(R.id.bt_ok);
        Button btCancel = (Button) viewDelete.findViewById(R.id.bt_cancel);
        if (uploadType.equals("上传状态更改")) {
            btOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeUpload.dismiss();
                    // Opens AcUploadCondition so the user can allow uploads on mobile data.
                    Intent i = new Intent(context, AcUploadCondition.class);
                    startActivity(i);
                }
            });
            btCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeUpload.dismiss();
                }
            });
        } else if (uploadType.equals("分享")) {
            TextView tv = (TextView) viewDelete.findViewById(R.id.change_upload_message);
            tv.setText(change_upload_message);
            tv = (TextView) viewDelete.findViewById(R.id.change_upload_title);
            tv.setText(change_upload_title);
            // In share mode the buttons are relabelled: OK only closes, and Cancel shares with
            // shareUrl and imageUrl from the refused request.
            btOk.setText("暂不分享");
            btOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeUpload.dismiss();
                }
            });
            btCancel.setText("仍去分享");
            btCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareTools.share(shareUrl, imageUrl, shareName, mContext);
                    changeUpload.dismiss();
                }
            });

        }
        changeUpload.show();

    }


    /**
     * Confirms a delete for the tapped row. OK shows the loading view and stores the row index,
     * then either unfavorites (type "3") or deletes the journey or travel record.
     */
    private void showDeleteAlert(final int position, final String journeyId, final String travelId, final boolean isLocal, final String beginDate, final String days) {
        dialogDelete = new Dialog(mContext, R.style.dialog);

        View viewDelete = getLayoutInflater().inflate(R.layout.dg_delete, null);
        dialogDelete.setContentView(viewDelete, new WindowManager.LayoutParams(-1, -2));

        Window window = dialogDelete.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = -1;
        wl.height = -2;
        dialogDelete.onWindowAttributesChanged(wl);

        Button btOk = (Button) viewDelete.findViewById(R.id.bt_ok);
        Button btCancel = (Button) viewDelete.findViewById(R.id.bt_cancel);
        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogDelete.dismiss();

                showLoading();
                mDeletePosition = position;
                if (type.equals("3")) {
                    // Sending isCancel "1" removes the favorite on the server. addFavorite's reply
                    // then removes the row.
                    addFavorite(journeyId, userId, "1");
                } else {
                    deleteTravelAndJourney(travelId, journeyId, isLocal, beginDate, days);
                }

            }
        });
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogDelete.dismiss();
            }
        });
        dialogDelete.show();

    }

    /**
     * If the deleted record covers today, the running recording is stopped: "stop_record" when the
     * row has both ids, "fgstart_stop_record" for a travel id only. The recording flags are also
     * cleared. LINEDELETE is broadcast in every case.
     */
    private void sendDeleteBroadCast(boolean isToday, final String journeyId, final String travelId) {
        if (isToday) {
            Intent intent = new Intent();
            if (!TextUtils.isEmpty(journeyId)) {
                if (!TextUtils.isEmpty(travelId)) {
                    intent.setAction("stop_record");
                }
            } else if (!TextUtils.isEmpty(travelId)) {
                intent.setAction("fgstart_stop_record");
            }
            // When neither id is set, this intent has no action and is still sent.
            sendBroadcast(intent);
            isDeleteTodayData = false;
            TravelsApplication.setIsRouteBookRecord(false);
            TravelsApplication.setIsNoRouteBookRecord(false);
        }
        Intent i = new Intent();
        i.setAction(LINEDELETE);
        sendBroadcast(i);
    }

    /**
     * Removes the row at mDeletePosition from the list and the adapter. The range notify re-binds
     * the rows that moved up, so their positions match mDataSet again.
     */
    private void updateSourceData() {
        mDataSet.remove(mDeletePosition);
        mAdapter.notifyItemRemoved(mDeletePosition);
        mAdapter.notifyItemRangeChanged(mDeletePosition, mDataSet.size());
        mDeletePosition = -1;
    }

    /**
     * Offline fallback for type "1", built from OfflineMyDatabaseHelper's cached journeys. An
     * empty cache leaves the list and the refresh spinner as they were.
     */
    private void getUserInfoOffLine() {
        OfflineMyDatabaseHelper offlineMyDatabaseHelper = OfflineMyDatabaseHelper.getHelper(mContext);
        try {
            List<OfflineUserJourney> list = offlineMyDatabaseHelper.getUserJourneyDao().queryForAll();
            UserInfo userInfo = new UserInfo();
            //有离线数据的时候
            if (list.size() != 0) {
                mDataSet.clear();
                for (OfflineUserJourney item : list) {
                    // UserJourney is an inner class, so each row is made through the one UserInfo
                    // instance.
                    UserInfo.UserJourney userJourney = userInfo.new UserJourney();
                    userJourney.setPic(item.getPic());
                    userJourney.setTravelId(item.getTravelId());
                    userJourney.setPassCity(item.getPassCity());
                    userJourney.setJourneyName(item.getJourneyName());
                    userJourney.setBeginDate(item.getBeginDate());
                    userJourney.setDays(item.getDays());
                    userJourney.setJourneyId(item.getJourneyId());
                    mDataSet.add(userJourney);
                }
                mAdapter.notifyDataSetChanged();
                mRefreshLayput.setRefreshing(false);
            }


        } catch (SQLException e) {
            e.printStackTrace();
        }


    }

    /**
     * Deletes a row. Local-only rows are removed from the database and the list at once. Server
     * rows first have their local copy deleted and the recording stopped if needed. Then one
     * delete request goes out, and only a "00" reply removes the row from the list.
     */
    private void deleteTravelAndJourney(String travelId, String journeyId, boolean isLocal, String beginDate, String days) {


        MyStringCallBack deleteTravelAndJourneyCallback = new MyStringCallBack(mContext) {
            @Override
            public void onError(Call call, Exception e, int id) {
                hideLoading();
                MyToast.showToast("当前网络环境不佳，删除失败", mContext);
            }

            @Override
            public void onResponse(String response, int id) {
                hideLoading();
                ParseJsonToClass parseJsonToClass = new ParseJsonToClass(response);
                String message = (String) parseJsonToClass.getMessage();
                LogUtil.e("删除成功后数据为" + response + ",,,id为" + id);
                // Status "00" means the delete was accepted. Any other status hides the loading
                // view and leaves the row in place.
                if ("00".equals(parseJsonToClass.getStatus())) {
                    MyToast.showToast("删除成功", mContext);
                    if (mDeletePosition != -1) {
                        updateSourceData();
                    }
                }

            }
        };
        // isDeleteTodayData is only set here, never cleared; sendDeleteBroadCast clears it after
        // it acts on it.
        if (TimeUtils.checkInDays(beginDate, days)) {
            isDeleteTodayData = true;
        }
        if (!isLocal) {
            // For server rows the broadcast and the local removal happen before the request. They
            // are not undone if the request fails.
            sendDeleteBroadCast(isDeleteTodayData, journeyId, travelId);
            if (!TextUtils.isEmpty(travelId)) {
                // The row's travelId is its server ID, so the local record is found by the ID
                // column.
                deleteDatabase(travelId, false);
            }
            JSONObject jsonObjectParam = new JSONObject();

            try {
                // A journey id wins: such rows are deleted through the journey, and the
                // travel-only call is used only when there is no journey id.
                if (!TextUtils.isEmpty(journeyId)) {
                    LogUtil.e("删除路书");
                    jsonObjectParam.put("journeyId", journeyId);
                    deleteSequence++;
                    deleteArray.put(deleteSequence,travelId);
                    netWorks.deleteJourneyByJourneyId(deleteTravelAndJourneyCallback, jsonObjectParam,deleteSequence);
                } else if (!TextUtils.isEmpty(travelId) && TextUtils.isEmpty(journeyId)) {
                    jsonObjectParam.put("travelId", travelId);
                    deleteSequence++;
                    deleteArray.put(deleteSequence,travelId);
                    LogUtil.e("删除游记,,,序号为"+deleteSequence);
                    netWorks.deleteJourneyByTraveId(deleteTravelAndJourneyCallback, jsonObjectParam,deleteSequence);
                } else {
                    hideLoading();
                    Log.d("删除游记及路书", "参数有误");
                    MyToast.showToast("服务器返回数据错误，删除失败", mContext);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // A local-only row's travelId is the app_travelId key that getLocalData read.
            deleteDatabase(travelId, true);
            updateSourceData();
            hideLoading();
            sendDeleteBroadCast(isDeleteTodayData, journeyId, travelId);
        }

    }

    /*
    获取用户路线
     */
    private void getTravelByUser(String userId, String type) {
        // Rebuilds the list on each reply, even when the status is neither "04" nor "00": it
        // clears everything and re-adds the local rows. Status "04" opens the login screen. Status
        // "00" appends the server rows, installs a new adapter and scrolls back to mPosition.
        MyStringCallBack getTravelByUserCallback = new MyStringCallBack(this) {
            @Override
            public void onError(Call call, Exception e, int id) {
                mRefreshLayput.setRefreshing(false);
                MyToast.showToast("获取数据失败", mContext);
            }

            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                LogUtil.e("我的列表返回值" + response);
                mLocalPic.clear();
                mDataSet.clear();
                mobileCode.clear();
                // Local rows go in before the server rows, which fixes their place at the top.
                getLocalData();
                mRefreshLayput.setRefreshing(false);
                ParseJsonToClass parseJsonToClass = new ParseJsonToClass(response);
                if (parseJsonToClass.getStatus().equals("04")) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, AcLogin.class);
                    MyToast.showToast("登录已过期，请重新登录", mContext);
                    startActivity(intent);
                } else if (parseJsonToClass.getStatus().equals("00")) {
                    UserInfo userInfo = (UserInfo) parseJsonToClass.getMessage();
                    if (userInfo.getList() != null) {
                        list = userInfo.getList();
                        for (UserInfo.UserJourney item : userInfo.getList()) {
                            mDataSet.add(item);
                            mobileCode.add(item.getMobileCode());
                        }
                        // A fresh adapter replaces the old one on each load, so the swipe mode and
                        // the action listener must be set again.
                        mAdapter = new AdapterRVRouteMe(mContext, mDataSet);
                        mAdapter.setMode(Attributes.Mode.Single);
                        mAdapter.setActionListener(itemClickListener);
                        recyclerView.setAdapter(mAdapter);
                        if (mPosition >= 0) {
                            recyclerView.scrollToPosition(mPosition);
                        }

                    }
                }

            }
        };
        JSONObject jsonObjectParam = new JSONObject();
        try {
            jsonObjectParam.put("userId", userId);
            jsonObjectParam.put("type", type);
            // With no network no request is sent; the spinner is stopped and the current list
            // stays.
            if (isNetworkConnected()) {
                netWorks.getTravelByUser(getTravelByUserCallback, jsonObjectParam);
            } else {
                mRefreshLayput.setRefreshing(false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Fetches one page of the other user's journeys. The last two arguments are strings because
     * they go straight into the JSON request.
     */
    private void getTalentJourney(final String talentUserId, String pageNumber, final String pageCount, String userId) {
        MyStringCallBack getTalentJourneyCallback = new MyStringCallBack(context) {

            @Override
            public void onError(Call call, Exception e, int id) {
                MyToast.showToast("获取数据失败", context);
                LogUtil.e("FgDiscoverTab getJourneyByAreaAndTheme 从服务器获取数据失败");
            }

            @Override
            public void onResponse(String response, int id) {
                ParseJsonToClass parseJsonToClass = new ParseJsonToClass(response);
                LogUtil.e("我的列表返回值" + response);
                mRefreshLayput.setRefreshing(false);
                if (parseJsonToClass.getStatus().equals("00")) {
                    // Each "00" reply starts a new page list and reopens the load gate. A parse
                    // error partway keeps the rows built so far.
                    journeyList = new ArrayList<>();
                    isLoad = true;
                    try {
                        JSONObject themeJson = new JSONObject(response);
                        JSONArray themeListJsons = themeJson.optJSONObject("message").optJSONArray("journeyList");
                        LogUtil.e("数量：" + (themeListJsons != null ? themeListJsons.length() : 0));
                        if (themeListJsons != null) {
                            // DiscoverTab is an inner class of FgDiscoverTab, so a throwaway
                            // fragment instance is created only to construct the rows.
                            FgDiscoverTab tempFg = new FgDiscoverTab();
                            for (int i = 0; i < themeListJsons.length(); i++) {
                                JSONObject themeListJson = themeListJsons.getJSONObject(i);
                                FgDiscoverTab.DiscoverTab dt = tempFg.new DiscoverTab(themeListJson.getString("journeyId"), themeListJson.getString("journeyName"), themeListJson.getString("coverPic"), themeListJson.getString("userName"), themeListJson.getString("viewCount"), themeListJson.getString("favoriteCount"));
                                journeyList.add(dt);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mAdapterDiscover.addData(journeyList);
                    LogUtil.e("journeyList size = " + journeyList.size());
                    // A page shorter than pageCount is the last page. For example, asking for "20"
                    // and getting 7 rows turns off load-more.
                    if (journeyList.size() < Integer.parseInt(pageCount)) {
                        mAdapterDiscover.setCanLoadMore(false);
                    }
                    recyclerView.setVisibility(View.VISIBLE);
                    if (mPosition >= 0) {
                        recyclerView.scrollToPosition(mPosition);
                    }

                }


            }
        };

        JSONObject jsonObjectParam = new JSONObject();
        try {
            if (!TextUtils.isEmpty(talentUserId)) {
                jsonObjectParam.put("talentUserId", talentUserId);
                jsonObjectParam.put("userId", userId);
                jsonObjectParam.put("pageNumber", pageNumber);
                jsonObjectParam.put("pageCount", pageCount);

                netWorks.getTalentJourney(getTalentJourneyCallback, jsonObjectParam);
            } else {
                MyToast.showToast("获取达人数据失败", mContext);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same rebuild as getTravelByUser, through getTravelList. It sends only the user id, not the
     * list type, and does not scroll back afterwards.
     */
    private void getTravelList(String userId) {
        MyStringCallBack getTravelByUserCallback = new MyStringCallBack(this) {
            @Override
            public void onError(Call call, Exception e, int id) {
                mRefreshLayput.setRefreshing(false);
                MyToast.showToast("获取数据失败", mContext);
            }

            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                LogUtil.e("我的列表返回值" + response);
                mLocalPic.clear();
                mDataSet.clear();
                mobileCode.clear();
                getLocalData();
                mRefreshLayput.setRefreshing(false);
                ParseJsonToClass parseJsonToClass = new ParseJsonToClass(response);
                if (parseJsonToClass.getStatus().equals("04")) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, AcLogin.class);
                    MyToast.showToast("登录已过期，请重新登录", mContext);
                    startActivity(intent);
                } else if (parseJsonToClass.getStatus().equals("00")) {
                    UserInfo userInfo = (UserInfo) parseJsonToClass.getMessage();
                    if (userInfo.getList() != null) {
                        list = userInfo.getList();
                        for (UserInfo.UserJourney item : userInfo.getList()) {
                            mDataSet.add(item);
                            mobileCode.add(item.getMobileCode());
                        }
                        mAdapter = new AdapterRVRouteMe(mContext, mDataSet);
                        mAdapter.setMode(Attributes.Mode.Single);
                        mAdapter.setActionListener(itemClickListener);
                        recyclerView.setAdapter(mAdapter);

                    }
                }

            }
        };
        JSONObject jsonObjectParam = new JSONObject();
        try {
            jsonObjectParam.put("userId", userId);
            if (isNetworkConnected()) {
                netWorks.getTravelList(getTravelByUserCallback, jsonObjectParam);
            } else {
                mRefreshLayput.setRefreshing(false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //分享
    private void shareTravelNote(String travelId) {
        // Asks the server for a share link for the whole travel note (day "0"). Status "00" opens
        // the share sheet. Any other status shows the share dialog with the server's title and
        // message.
        MyStringCallBack shareTravelNoteCallback = new MyStringCallBack(mContext) {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                ParseJsonToClass parseJsonToClass = new ParseJsonToClass(response);
                // Stored before the status check, so the share-anyway button in the refusal dialog
                // can use this reply's link.
                shareUrl = (String) parseJsonToClass.getMessage();
                if (parseJsonToClass.getStatus().equals("00")) {
                    ShareTools.share(shareUrl, imageUrl, shareName, mContext);
                } else {
                    // A non-"00" reply carries "title&message" text; a text with no "&" leaves str
                    // with one element and an empty message.
                    String[] str = parseJsonToClass.getText().split("&");
                    change_upload_title = str[0];
                    change_upload_message = str.length > 1 ? str[1] : "";
                    showChangeUploadAlert("分享");
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }
        };
        JSONObject jsonObjectParam = new JSONObject();
        try {
            jsonObjectParam.put("travelId", travelId);
            jsonObjectParam.put("shareTime", Tools.getTimeStamp());
            jsonObjectParam.put("day", "0");
            MobclickAgent.onEvent(mContext, "FenXiang_WuLuShu_WoDe");

            netWorks.shareTravelByDay(shareTravelNoteCallback, jsonObjectParam);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets or clears a favorite on the server. Called from the delete dialog in type "3" with
     * isCancel "1"; a "00" reply removes the row at mDeletePosition.
     */
    private void addFavorite(String journeyId, String userId, String isCancel) {
        MyStringCallBack addFavoriteCallback = new MyStringCallBack(context) {
            @Override
            public void onError(Call call, Exception e, int id) {
                hideLoading();
                MyToast.showToast("当前网络环境不佳，删除失败", mContext);
            }

            @Override
            public void onResponse(String response, int id) {
                hideLoading();
                ParseJsonToClass parseJsonToClass = new ParseJsonToClass(response);
                if (parseJsonToClass.getStatus().equals("00")) {
                    MyToast.showToast("取消收藏成功", context);
                    if (mDeletePosition != -1) {
                        updateSourceData();
                    }
                }
            }
        };
        JSONObject jsonObjectParam = new JSONObject();
        try {
            jsonObjectParam.put("journeyId", journeyId);
            jsonObjectParam.put("userId", userId);
            jsonObjectParam.put("isCancel", isCancel);

            netWorks.addFavorite(addFavoriteCallback, jsonObjectParam);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Asks the server for a journey share link. Status "00" shares it, status "84" shows the
     * server's text, and other statuses or errors do nothing.
     */
    private void shareJourney(String journeyId) {
        MyStringCallBack shareJourneyCallback = new MyStringCallBack(mContext) {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                ParseJsonToClass parseJsonToClass = new ParseJsonToClass(response);
                if (parseJsonToClass.getStatus().equals("00")) {
                    // This local shareUrl hides the field, so a journey share never changes the
                    // link the share dialog reuses.
                    String shareUrl = (String) parseJsonToClass.getMessage();
                    ShareTools.share(shareUrl, imageUrl, shareName, mContext);
                } else if (parseJsonToClass.getStatus().equals("84")) {
                    MyToast.showToast(parseJsonToClass.getText(), context);
                }

            }
        };
        JSONObject jsonObjectParam = new JSONObject();
        try {
            jsonObjectParam.put("journeyId", journeyId);
            jsonObjectParam.put("shareTime", Tools.getTimeStamp());
            MobclickAgent.onEvent(mContext, "FenXiang_YouLuShu_WoDe");

            netWorks.shareJourney(shareJourneyCallback, jsonObjectParam);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Deletes a travel record and everything under it. Location-detail rows and their media files
     * go first, then their detail rows, then their path rows, then the record. The key column
     * depends on isLocal. Any exception is logged, and the rest of the steps are skipped.
     */
    private void deleteDatabase(String travelOrJourneyId, boolean isLocal) {
        try {
            Cursor travelJson;
            if (isLocal) {
                LogUtil.e(TAG + "本地删除数据为" + travelOrJourneyId);
                travelJson = sqlDb.rawQuery("select * from GPTraveJson where app_travelId = ?", new String[]{travelOrJourneyId});
            } else {
                LogUtil.e(TAG + "网络删除数据为" + travelOrJourneyId);
                travelJson = sqlDb.rawQuery("select * from GPTraveJson where ID = ?", new String[]{travelOrJourneyId});
            }


            // Only the first matching record is walked. Its app_travelId is the highID of its path
            // rows.
            if (travelJson.moveToNext()) {
                String pathHighId = travelJson.getString(travelJson.getColumnIndex("app_travelId"));

                Cursor pathJson = sqlDb.rawQuery("select * from GPTravelPathJson where highID = ?", new String[]{pathHighId});
                while (pathJson.moveToNext()) {
                    // The chain of links: a path row's _id is the highID of its detail rows, and a
                    // detail row's _id is the highID of its location rows.
                    String detailHighId = pathJson.getString(pathJson.getColumnIndex("_id"));
                    Cursor detailJson = sqlDb.rawQuery("select * from GPTravelDetailJson where highID=?", new String[]{detailHighId});
                    while (detailJson.moveToNext()) {
                        String locHighId = detailJson.getString(detailJson.getColumnIndex("_id"));
                        Cursor locJson = sqlDb.rawQuery("select * from GPTravelLocDetailJson where highID=?", new String[]{locHighId});
                        while (locJson.moveToNext()) {
                            String filePath = locJson.getString(locJson.getColumnIndex("fileName"));
                            String filePathId = locJson.getString(locJson.getColumnIndex("_id"));
                            File file = new File(filePath);
                            // A missing file is skipped, but its row is still deleted.
                            if (file.exists()) {
                                file.delete();//只删除真实存在的文件
                            }
                            LogUtil.e(TAG + "删除了文件" + filePath);
                            sqlDb.delete("GPTravelLocDetailJson", "_id = ?", new String[]{filePathId});

                            LogUtil.e(TAG + "删除了数据库id为1111111" + filePathId);

                        }
                        locJson.close();
                        sqlDb.delete("GPTravelDetailJson", "_id = ?", new String[]{locHighId});
                        LogUtil.e(TAG + "删除了数据库id为2222222222" + locHighId);
                    }
                    detailJson.close();
                    sqlDb.delete("GPTravelPathJson", "_id = ?", new String[]{detailHighId});
                    LogUtil.e(TAG + "删除了数据库id为33333333" + detailHighId);
                }
                pathJson.close();
            }
            if (isLocal) {
                sqlDb.delete("GPTraveJson", "app_travelId = ?", new String[]{travelOrJourneyId});
            } else {
                sqlDb.delete("GPTraveJson", "ID = ?", new String[]{travelOrJourneyId});
                LogUtil.e(TAG + "删除了数据库id为44444444" + travelOrJourneyId);
            }
            travelJson.close();
            // Empties the whole GPPathModel table, not only the rows of this record.
            sqlDb.execSQL("DELETE FROM GPPathModel");
        } catch (Exception e) {
            LogUtil.e("删除游记或文件异常" + e.toString());
        }
    }

    /**
     * Appends the records that were never uploaded: those with an empty server ID and an empty
     * journeyId. Each gets fixed labels, "1" day and the first media file not marked deleted as
     * its picture. That file path is also recorded in mLocalPic.
     */
    private void getLocalData() {
        Cursor travelData = sqlDb.rawQuery("select * from GPTraveJson where (ID=? or ID = null) and journeyId == ?", new String[]{"", ""});
        while (travelData.moveToNext()) {
            UserInfo.UserJourney userJourney = new UserInfo().new UserJourney();
            userJourney.setJourneyName(travelData.getString(travelData.getColumnIndex("travelName")));
            userJourney.setPic(NetWorkCommon.getHost("http://media.example/") + "save_images");
            userJourney.setBeginDate(travelData.getString(travelData.getColumnIndex("beginTime")));
            userJourney.setCreateTime(travelData.getString(travelData.getColumnIndex("beginTime")));
            // Local-only rows always show one day and the same fixed pass-city label.
            userJourney.setDays("1");
            userJourney.setPassCity("我的游迹");
            userJourney.setJourneyId("");
            String localTravelId = travelData.getString(travelData.getColumnIndex("app_travelId"));
            userJourney.setTravelId(localTravelId);
            String pic = "";
            userJourney.setLocal(true);
            Cursor travelPathJson = sqlDb.rawQuery("select _id from GPTravelPathJson where highID = ? ", new String[]{localTravelId});
            while (travelPathJson.moveToNext()) {
                Cursor travelDetailJson = sqlDb.rawQuery("select _id from GPTravelDetailJson where highID = ? ", new String[]{travelPathJson.getString(travelPathJson.getColumnIndex("_id"))});
                while (travelDetailJson.moveToNext()) {
                    Cursor travelLocDetailJson = sqlDb.rawQuery("select * from GPTravelLocDetailJson where highID = ?", new String[]{travelDetailJson.getString(travelDetailJson.getColumnIndex("_id"))});
                    while (travelLocDetailJson.moveToNext()) {

                        // Rows marked "yes" in isDelete are skipped. The first other row supplies
                        // the cover, and the breaks below then leave all three loops.
                        if (!"yes".equals(travelLocDetailJson.getString(travelLocDetailJson.getColumnIndex("isDelete")))) {
                            pic = travelLocDetailJson.getString(travelLocDetailJson.getColumnIndex("fileName"));
                            mLocalPic.add(pic);
                            break;
                        }

                    }
                    travelLocDetailJson.close();
                    if (!TextUtils.isEmpty(pic)) {
                        break;
                    }
                }
                travelDetailJson.close();
                if (!TextUtils.isEmpty(pic)) {
                    break;
                }
            }
            travelPathJson.close();
            // A record with no usable media gets an empty picture.
            userJourney.setPic(pic);
            mDataSet.add(userJourney);
            // The null keeps mobileCode the same length as mDataSet, so later rows keep their
            // codes lined up.
            mobileCode.add(null);
        }
        travelData.close();
    }


    /**
     * Types 1 to 3 hand the starting intent back with RESULT_FIRST_USER so the caller can tell
     * this screen closed. Type 4 just finishes.
     */
    @Override
    public void onBackPressed() {
        if (type.equals("4")) {
            finish();
        } else {
            Intent i = getIntent();
            setResult(RESULT_FIRST_USER, i);
            finish();
        }
    }


    /**
     * Replaces the list body with a retry layout. Retry recreates the activity only when a network
     * is present; otherwise the tap does nothing.
     */
    private void initErrorView() {
        RelativeLayout re = (RelativeLayout) findViewById(R.id.my_routebook_body);
        re.removeAllViews();
        getLayoutInflater().inflate(R.layout.dg_re_try_connect, re, true);
        Button bt_retry = (Button) findViewById(R.id.bt_retry);
        bt_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNetworkConnected()) recreate();
            }
        });
    }

    /**
     * Starts UpLoadService with upload_operate 1 so pending local data begins uploading.
     */
    private void upLoadTravelData() {
        Intent intent = new Intent(this, UpLoadService.class);
        intent.putExtra("upload_operate", 1);
        startService(intent);
    }

    /**
     * Turns list-changing broadcasts into onRefresh. A deleted picture triggers a refresh only
     * when it is the cover of a local-only row, since other deletions do not change what this list
     * shows.
     */
    private class UpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("create_new_travle") || action.equals("update")) {
                onRefresh();
            } else if (action.equals("delete_pic")) {
                String data = intent.getStringExtra("pic_path");
                boolean contains = mLocalPic.contains(data);
                if (contains) {
                    onRefresh();
                }
            } else if (action.equals("update")) {
                onRefresh();

            }

        }
    }

    /**
     * Takes a server travel ID and maps it to the local app_travelId. It returns true as soon as
     * one location-detail row under that record has a non-empty filePath and is not marked
     * deleted. It returns false when the record is missing or a query fails.
     */
    private boolean checkDayHasData(String mJourneyId) {
        boolean hasPic = false;

        try {
            List<String> diaryTime = new ArrayList<>();
            Cursor travel = sqlDb.rawQuery("select * from GPTraveJson where ID=?", new String[]{mJourneyId});
            if (travel.moveToNext()) {
                String travelId = travel.getString(travel.getColumnIndex("app_travelId"));


                Cursor pathJsonData = sqlDb.rawQuery("select * from GPTravelPathJson where highID=?", new String[]{travelId});

                while (pathJsonData.moveToNext()) {
                    String pathJsonId = pathJsonData.getString(pathJsonData.getColumnIndex("_id"));
                    String travelPath = pathJsonData.getString(pathJsonData.getColumnIndex("travelPath"));

                    Map<String, String> cityMap = new ArrayMap<>();
                    Map<String, List<String>> localTime = new ArrayMap<>();
                    Cursor travelDetail = sqlDb.rawQuery("select * from GPTravelDetailJson where highID = ?", new String[]{pathJsonId});
                    while (travelDetail.moveToNext()) {
                        String detailJsonId = travelDetail.getString(travelDetail.getColumnIndex("_id"));
                        // Rows with a null or empty filePath are left out by the query itself,
                        // before the isDelete check.
                        Cursor travelLocDetail = sqlDb.rawQuery("select * from GPTravelLocDetailJson where highID = ? and filePath is not null and filePath != ?", new String[]{detailJsonId, ""});
                        int i = travelLocDetail.getCount();
                        LogUtil.e(TAG + "当前阁楼详情总数量为" + i);
                        while (travelLocDetail.moveToNext()) {
                            String state = travelLocDetail.getString(travelLocDetail.getColumnIndex("isDelete"));
                            if (!"yes".equals(state)) {
                                hasPic = true;
                                break;
                            }
                        }
                        if (hasPic) {
                            break;
                        }
                        travelLocDetail.close();
                    }
                    if (hasPic) {
                        break;
                    }
                    travelDetail.close();
                }
                pathJsonData.close();
            }
            travel.close();

        } catch (Exception e) {
            LogUtil.e(TAG + "添加阁楼线路信息异常，小地图" + e.toString() + ",,,,," + e.getMessage());
        }
        return hasPic;
    }

    /**
     * Background thread for viewing a type "2" record. It decides whether the local copy must be
     * synced with the server, performs the network steps, database writes and downloads, and
     * finally sends CHECK_COMPLETE. Its own flag fields hide the outer ones of the same names.
     */
    private class TravelInDatabase extends Thread {
        private String travelId = "";
        /**
         * loaclImei is the device's stored mobile code and imei is the tapped row's code. Equal
         * codes and an existing local record mean the record was made here and needs no sync.
         */
        private String loaclImei = "";
        private String imei = "";
        private boolean isDeleteTodayData = false;
        private boolean travelInDatabase = false;
        private boolean isNeedUpdate = false;
        /**
         * Number of media files to download and number finished. saveFile compares them to know
         * when the last file has arrived.
         */
        private int needUpdateCount = 0;
        private int updateCount = 0;

        protected Context mContext;

        public TravelInDatabase() {
        }

        public TravelInDatabase(Context mContext, String travelId, String loaclImei, String imei) {
            this.travelId = travelId;
            this.mContext = mContext;
            this.imei = imei;
            this.loaclImei = loaclImei;
        }


        /**
         * If the record exists locally and the two codes match, it completes at once. A null or
         * different row code, or a missing local record, goes to the server check. For example, a
         * record stored locally under another device's code is compared, not opened directly.
         */
        @Override
        public void run() {
            checkTravelInDatabase(travelId);
            LogUtil.e(TAG + " travelid " + travelId);
            if (travelInDatabase) {
                LogUtil.e(TAG + " 存储的IMEI=" + imei);
                if (imei == null || !imei.equals(loaclImei)) {
                    whetherHadNotUpLoadData();
                } else if (imei.equals(loaclImei)) {
                    handler.sendEmptyMessage(CHECK_COMPLETE);
                }
            } else {
                whetherHadNotUpLoadData();
            }
        }

        /**
         * Only counts rows with this server ID. Errors are logged and leave travelInDatabase at
         * its previous value.
         */
        private void checkTravelInDatabase(String travelId) {
            Cursor temp = null;
            try {
                temp = sqlDb.rawQuery("select * from GPTraveJson where ID=?", new String[]{travelId});
                if (temp.getCount() > 0) {
                    travelInDatabase = true;
                } else {
                    travelInDatabase = false;
                }
                LogUtil.e(TAG + " checkTravelInDatabase travelInDataBase==" + travelInDatabase);
            } catch (Exception e) {
                LogUtil.e(TAG + " checkTravelInDatabase 查询数据库出错" + e.toString());
            } finally {
                if (temp != null) {
                    temp.close();
                }
            }
        }

        /**
         * Asks the server about the record. Statuses "00" and "85" lead to the same choice:
         * compare when a local copy exists, otherwise download everything. Other statuses stop the
         * flow with the loading view still showing.
         */
        private void whetherHadNotUpLoadData() {
            MyStringCallBack whetherHadNotUpLoadDataCallback = new MyStringCallBack(mContext) {
                @Override
                public void onError(Call call, Exception e, int id) {
                    hideLoading();
                    MyToast.showToast("获取数据失败", mContext);
                }

                @Override
                public void onResponse(String response, int id) {
                    super.onResponse(response, id);
                    ParseJsonToClass parseJsonToClass = new ParseJsonToClass(response);
                    if (parseJsonToClass.getStatus().equals("00")) {
                        LogUtil.e(TAG + " whetherHadNotUpLoadData返回值没有未上传的" + response);

                        if (travelInDatabase) {
                            LogUtil.e(TAG + " 本地有数据，对比数据");
                            getCompareTravelData();
                        } else {
                            LogUtil.e(TAG + " 本地没有数据，获取所有");
                            getAllTravelData();
                        }
                    } else if (parseJsonToClass.getStatus().equals("85")) {
                        LogUtil.e(TAG + " whetherHadNotUpLoadData返回值有未上传的" + response);
                        LogUtil.e(TAG + " 服务器返回不一致");
                        if (travelInDatabase) {
                            LogUtil.e(TAG + " 本地有数据,比对数据");
                            getCompareTravelData();
                        } else {
                            LogUtil.e(TAG + " 本地无数据,下载所有");
                            getAllTravelData();
                        }
                    }
                }
            };
            JSONObject jsonObjectParam = new JSONObject();
            try {
                // Uses the outer mTravelId, which the swipe callback set to the same id this
                // thread was given.
                jsonObjectParam.put("travelId", mTravelId);
                netWorks.whetherHadNotUpLoadData(whetherHadNotUpLoadDataCallback, jsonObjectParam);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Downloads the whole record and stores it with flag 1, which also writes the GPTraveJson
         * row before its children.
         */
        private void getAllTravelData() {
            MyStringCallBack getAllTravelDataCallback = new MyStringCallBack(mContext) {
                @Override
                public void onError(Call call, Exception e, int id) {
                    hideLoading();
                    MyToast.showToast("获取数据失败", mContext);
                }

                @Override
                public void onResponse(String response, int id) {
                    super.onResponse(response, id);
                    ParseJsonToClass parseJsonToClass = new ParseJsonToClass(response);
                    if (parseJsonToClass.getStatus().equals("00")) {
                        LogUtil.e(TAG + " getAllTravelData返回值" + response);

                        JSONObject data = null;
                        try {
                            data = new JSONObject(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        JSONObject message = data.optJSONObject("message");
                        addAllTravelDataToDatabase(message, 1);
                    }
                }
            };
            JSONObject jsonObjectParam = new JSONObject();
            try {
                jsonObjectParam.put("travelId", mTravelId);
                netWorks.getAllTravelData(getAllTravelDataCallback, jsonObjectParam);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Downloads the server's record and compares it with the local rows. Changed or missing
         * rows, or extra local rows, open the sync dialog. Otherwise it registers the device's
         * code when the row's code is empty and completes.
         */
        private void getCompareTravelData() {
            MyStringCallBack getCompareTravelDataCallback = new MyStringCallBack(mContext) {
                @Override
                public void onError(Call call, Exception e, int id) {
                    hideLoading();
                    MyToast.showToast("获取数据失败", mContext);
                }

                @Override
                public void onResponse(String response, int id) {
                    super.onResponse(response, id);
                    ParseJsonToClass parseJsonToClass = new ParseJsonToClass(response);
                    if (parseJsonToClass.getStatus().equals("00")) {
                        LogUtil.e(TAG + " getCompareTravelData 返回值" + response);
                        JSONObject data = null;
                        try {
                            data = new JSONObject(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        JSONObject message = data.optJSONObject("message");
                        compareTravelData(message);
                        if (isNeedUpdate) {
                            showIfUpdateDialog();
                        } else {
                            // isNeedDelete holds three sets in order: path ids, detail ids, then
                            // loc-detail ids; a missing array in the response gives an empty set.
                            if (isNeedDelete.get(0).size() != 0 || isNeedDelete.get(1).size() != 0 || isNeedDelete.get(2).size() != 0) {
                                showIfUpdateDialog();
                            } else {
                                LogUtil.e(TAG + " 比对数据后，无需更新，进入页面");

                                // Only an empty code, not a null one, is registered to this device
                                // before opening.
                                if (mobileCode.get(mPosition) != null && mobileCode.get(mPosition).equals("")) {
                                    addMobileCodeToOldTravelData();
                                }
                                handler.sendEmptyMessage(CHECK_COMPLETE);
                            }

                        }
                    }

                }

            };
            JSONObject jsonObjectParam = new JSONObject();
            try {
                jsonObjectParam.put("travelId", mTravelId);
                netWorks.getCompareTravelData(getCompareTravelDataCallback, jsonObjectParam);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Asks the user to confirm the sync. Pending updates are fetched by id. With deletions
         * only, the stale rows are removed by server ID and the record opens. Cancel only stops
         * the spinner and leaves the record closed.
         */
        private void showIfUpdateDialog() {
            android.support.v7.app.AlertDialog dlg = new android.support.v7.app.AlertDialog.Builder(mContext)
                    .setTitle("您有未同步的内容，确认同步？")
                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (isNeedUpdate) {
                                LogUtil.e(TAG + " 比对数据后，应更新数据 ");

                                if (mobileCode.get(mPosition) != null && mobileCode.get(mPosition).equals("")) {
                                    addMobileCodeToOldTravelData();
                                }
                                // The ids fetched are the prefixed list compareTravelData built in
                                // sb.
                                getTravelDataByIds(sb.toString());
                            } else {
                                if (isNeedDelete.get(0).size() != 0 || isNeedDelete.get(1).size() != 0 || isNeedDelete.get(2).size() != 0) {
                                    LogUtil.e(TAG + " 比对数据后，应删除数据 isNeedDelete = " + isNeedDelete.toString());

                                    for (String aa : isNeedDelete.get(0)) {
                                        sqlDb.delete("GPTravelPathJson", "ID=?", new String[]{aa});
                                    }
                                    for (String aa : isNeedDelete.get(1)) {
                                        sqlDb.delete("GPTravelDetailJson", "ID=?", new String[]{aa});
                                    }
                                    for (String aa : isNeedDelete.get(2)) {
                                        sqlDb.delete("GPTravelLocDetailJson", "ID=?", new String[]{aa});
                                    }
                                    handler.sendEmptyMessage(CHECK_COMPLETE);
                                }

                            }
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            mRefreshLayput.setRefreshing(false);
                        }
                    }).create();
            dlg.show();
        }

        /**
         * Writes server rows into the local tables with REPLACE, which inserts a row or, on a
         * uniqueness conflict, replaces the old one. Flag 1 (full download) also writes the travel
         * row; flag 2 (changed rows) writes only children. Media rows are saved and their files
         * downloaded, and the device's code is registered last.
         */
        private void addAllTravelDataToDatabase(JSONObject travel, int flag) {
            Cursor c = null;
            String app_travelId = "";
            try {
                if (flag == 1) {
                    app_travelId = "";
                    // The local key is the journeyId, or else beginTime without dashes. For
                    // example, "12-34" gives "1234". Child rows of the record are linked to it
                    // through this key.
                    if (!TextUtils.isEmpty(travel.getString("journeyId"))) {
                        app_travelId = travel.getString("journeyId");
                    } else {
                        app_travelId = travel.getString("beginTime");
                        app_travelId = app_travelId.replaceAll("-", "");
                    }
                    sqlDb.execSQL("REPLACE into GPTraveJson (operateType,ID,uploadType,journeyId,travelName,beginTime,uploadUser,userUpdateTime, app_travelId) values(?,?,?,?,?,?,?,?,?)", new String[]{
                            "0", travel.getString("id"), "a", travel.getString("journeyId"),
                            travel.getString("travelName"), travel.getString("beginTime"), travel.getString("uploadUser"),
                            travel.getString("userUpdateTime"), app_travelId,
                    });
                    LogUtil.e(TAG + " 开始插入trave数据为" + travel.getString("id") + ",,,,,,," + app_travelId);
                }
                JSONArray pathArr = travel.optJSONArray("travelPath");
                if (pathArr != null) {
                    for (int i = 0; i < pathArr.length(); i++) {
                        LogUtil.e(TAG + "开始插入travelPath");

                        JSONObject pathObj = pathArr.getJSONObject(i);
                        sqlDb.execSQL("REPLACE into GPTravelPathJson (operateType, ID,uploadType,highID, atDay,orders,travelPath,pathLength,pathTimes,travelDate,userUpdateTime,travelPointTime) values(?,?,?,?,?,?,?,?,?,?,?,?)", new String[]{
                                "0", pathObj.getString("id") + "", "a",
                                app_travelId, pathObj.getString("atDay"),
                                pathObj.getString("orders"), pathObj.getString("travelPath"),
                                pathObj.getString("pathLength"), pathObj.getString("pathTimes"),
                                pathObj.getString("travelDate"), pathObj.getString("userUpdateTime"),
                                pathObj.getString("travelPointTime"),
                        });
                    }
                }

                JSONArray detailArr = travel.optJSONArray("travelDetail");
                if (detailArr != null) {
                    for (int j = 0; j < detailArr.length(); j++) {
                        LogUtil.e(TAG + "开始插入travelDetail");

                        JSONObject detailObj = detailArr.optJSONObject(j);
                        String locationId;
                        String scenicType = "0";
                        // Location id choice: a user location gets a "u" prefix (55 gives "u55"),
                        // otherwise the shared location id is used. Without either, the detail's
                        // own id is used and scenicType becomes "1".
                        if (!TextUtils.isEmpty(detailObj.getString("userLocId"))) {
                            locationId = "u" + detailObj.getString("userLocId");
                        } else if (!TextUtils.isEmpty(detailObj.getString("locationId"))) {
                            locationId = detailObj.getString("locationId");
                        } else {
                            locationId = detailObj.getString("id");
                            scenicType = "1";
                        }

                        if (c != null) {
                            c.close();
                        }

                        // Paths must be inserted before details because the detail's highId is the
                        // local _id of the path row found here; if no row is found, the detail and
                        // its files' rows are skipped.
                        c = sqlDb.rawQuery("select _id from GPTravelPathJson where ID = ?", new String[]{detailObj.getString("travelPathId")});
                        if (!c.moveToNext()) {
                            continue;
                        }
                        String app_travelPathId = c.getString(c.getColumnIndex("_id"));

                        sqlDb.execSQL("REPLACE into GPTravelDetailJson (operateType,ID,uploadType,highId,orders,locationId,coordinates,locName,note,userUpdateTime,scenicType,locationType) values(?,?,?,?,?,?,?,?,?,?,?,?)", new String[]{
                                "0", detailObj.getString("id") + "", "a",
                                app_travelPathId, detailObj.getString("orders"),
                                locationId, detailObj.getString("coordinates"),
                                detailObj.getString("locName"), detailObj.getString("note"), detailObj.getString("userUpdateTime"),
                                scenicType, "666",
                        });
                    }
                }
                JSONArray locDetailArr = travel.optJSONArray("travelLocDetail");
                if (locDetailArr != null) {
                    // With files to fetch, the progress dialog is shown and its total set before
                    // any download starts. With none, the record opens at once.
                    if (locDetailArr.length() > 0) {
                        showUpdateAlert();
                        downloadDialog.show();
                        try {
                            // Pauses this callback's thread for one second after the dialog is
                            // shown.
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Must be set before the downloads below, because each finished download
                        // compares its count against this total.
                        needUpdateCount = locDetailArr.length();
                        downloadSize.setText(locDetailArr.length() + "个文件");
                    } else {
                        handler.sendEmptyMessage(CHECK_COMPLETE);
                    }
                    for (int k = 0; k < locDetailArr.length(); k++) {
                        LogUtil.e(TAG + "开始插入travelLocDetail");

                        JSONObject locDetailObj = locDetailArr.optJSONObject(k);
                        String path = locDetailObj.getString("filePath");
                        String[] aa = path.split("/");
                        // Keeps the last path segment as the local file name: "a/b/c.jpg" gives
                        // "c.jpg".
                        path = aa[aa.length - 1];
                        String dis = locDetailObj.getString("describetype");
                        // Types 1, 2 and 3 map to the image, video and sound folders. Any other
                        // number stays as the raw string and becomes the folder name.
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
                        if (c != null) {
                            c.close();
                        }
                        c = sqlDb.rawQuery("select _id from GPTravelDetailJson where ID = ?", new String[]{locDetailObj.getString("travelDetailId")});
                        // With no local detail row to attach to, the file is still downloaded so
                        // the progress count can reach its total, but no row is written.
                        if (!c.moveToNext()) {
                            saveFile(locDetailObj.getString("filePath"), dis, path);
                            continue;
                        }
                        // The app_travelId variable is reused here to hold the parent detail row's
                        // local _id.
                        app_travelId = c.getString(c.getColumnIndex("_id"));
                        sqlDb.execSQL("REPLACE into GPTravelLocDetailJson (operateType,ID,uploadType,highId,orders,describetype,fileName,isShow,note,userUpdateTime,shootingTime,timeLength) values(?,?,?,?,?,?,?,?,?,?,?,?)", new String[]{
                                "0", locDetailObj.getString("id") + "", "a",
                                app_travelId, locDetailObj.getString("orders"),
                                locDetailObj.getString("describetype"), Tools.getAppDir() + "/media/" + dis + "/" + path,
                                locDetailObj.getString("isShow"), locDetailObj.getString("note"), locDetailObj.getString("userUpdateTime"),
                                locDetailObj.getString("shootingTime"), locDetailObj.getString("timeLength"),
                        });
                        saveFile(locDetailObj.getString("filePath"), dis, path);
                    }
                }
                // Runs for both flags and even when no files were listed, so each full or partial
                // sync registers this device's code on the server.
                addMobileCodeToOldTravelData();
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.e(TAG + "结果插入数据库异常" + e.toString());
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }

        /**
         * Tells the server this device's mobile code for the selected record. A "00" reply is only
         * parsed; failure shows a toast and hides the loading view.
         */
        private void addMobileCodeToOldTravelData() {
            MyStringCallBack addMobileCodeToOldTravelDataCallback = new MyStringCallBack(mContext) {
                @Override
                public void onError(Call call, Exception e, int id) {
                    hideLoading();
                    MyToast.showToast("获取数据失败", mContext);
                }

                @Override
                public void onResponse(String response, int id) {
                    super.onResponse(response, id);
                    ParseJsonToClass parseJsonToClass = new ParseJsonToClass(response);
                    if (parseJsonToClass.getStatus().equals("00")) {
                        LogUtil.e(TAG + " addMobileCodeToOldTravelData 返回值" + response);
                        JSONObject data = null;
                        try {
                            data = new JSONObject(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        JSONObject message = data.optJSONObject("message");
                    }
                }

            };
            JSONObject jsonObjectParam = new JSONObject();
            try {
                jsonObjectParam.put("travelId", mTravelId);
                jsonObjectParam.put("mobileCode", com.fenlalix.boluoyouji.common.data.UserInfo.getByKey(mContext, "mobileCode"));
                netWorks.addMobileCodeToOldTravelData(addMobileCodeToOldTravelDataCallback, jsonObjectParam);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Rebuilds sb and isNeedDelete from the server record. Each server row missing locally, or
         * differing in the compared columns, is added to sb. Each local sibling row the server no
         * longer lists goes into that level's delete set. If sb ends up non-empty, the trailing
         * comma is dropped and isNeedUpdate is set.
         */
        private void compareTravelData(JSONObject travel) {
            Cursor c = null;
            isNeedUpdate = false;
            sb = new StringBuffer();
            isNeedDelete = new ArrayList<>();
            try {
                JSONArray pathArr = travel.optJSONArray("travelPath");
                if (pathArr != null) {
                    Set<String> dePath=new HashSet<>();
                    Set<String> isDePath=new HashSet<>();
                    for (int i = 0; i < pathArr.length(); i++) {
                        if (c != null) {
                            c.close();
                        }
                        // Finds the local parent of this server path and collects the IDs of all
                        // local paths under that parent. Those IDs are the candidates for
                        // deletion.
                        c = sqlDb.rawQuery("select highId from GPTravelPathJson where ID = ?", new String[]{pathArr.getJSONObject(i).getString("id")});
                        if (c.moveToFirst()) {
                            String t = c.getString(0);
                            c.close();
                            c = sqlDb.rawQuery("select ID from GPTravelPathJson where highId = ?", new String[]{t});
                            while (c.moveToNext()) {
                                dePath.add(c.getString(c.getColumnIndex("ID")));
                            }
                        }
                        if (c != null) {
                            c.close();
                        }
                        LogUtil.e(TAG + "开始比对travelPath");

                        JSONObject pathObj = pathArr.getJSONObject(i);
                        // A path row missing locally is added to sb for download.
                        c = sqlDb.rawQuery("select highId from GPTravelPathJson where ID = ?", new String[]{pathObj.getString("id")});
                        if (c.getCount() == 0) {
                            LogUtil.e(TAG + " compareTravelData travelPath 没有查询到相关数据");

                            sb.append("P" + pathObj.getString("id") + ",");
                        } else if (c.getCount() > 0) {
                            LogUtil.e(TAG + " compareTravelData travelPath 相等");

                            isDePath.add(pathObj.getString("id"));
                        }
                    }
                    // Whatever remains is local-only. For example, server paths 5 and 6 with local
                    // paths 5 and 7 give sb "P6," and the delete set {7}.
                    dePath.removeAll(isDePath);
                    LogUtil.e(TAG + " compareTravelData depath =" + dePath.size());
                    isNeedDelete.add(dePath);
                    if (c != null) {
                        c.close();
                    }
                } else {
                    isNeedDelete.add(new HashSet<String>());
                }

                JSONArray detailArr = travel.optJSONArray("travelDetail");
                if (detailArr != null) {
                    Set<String> deDetail=new HashSet<>();
                    Set<String> isDeDetail=new HashSet<>();
                    for (int j = 0; j < detailArr.length(); j++) {
                        if (c != null) {
                            c.close();
                        }
                        c = sqlDb.rawQuery("select highId from GPTravelDetailJson where ID = ?", new String[]{detailArr.getJSONObject(j).getString("id")});
                        if (c.moveToFirst()) {
                            String t = c.getString(0);
                            c.close();
                            c = sqlDb.rawQuery("select ID from GPTravelDetailJson where highId = ?", new String[]{t});
                            while (c.moveToNext()) {
                                deDetail.add(c.getString(c.getColumnIndex("ID")));
                            }
                        }
                        if (c != null) {
                            c.close();
                        }
                        LogUtil.e(TAG + "开始比对travelDetail");

                        JSONObject detailObj = detailArr.optJSONObject(j);
                        c = sqlDb.rawQuery("select * from GPTravelDetailJson where ID = ?", new String[]{detailObj.getString("id")});
                        if (c.moveToNext()) {
                            // A detail counts as changed when its orders or note text differs from
                            // the server's.
                            if (!c.getString(c.getColumnIndex("orders")).equals(detailObj.getString("orders")) || !c.getString(c.getColumnIndex("note")).equals(detailObj.getString("note"))) {
                                LogUtil.e(TAG + " compareTravelData GPTravelDetailJson 不相等,更新数据库");

                                sb.append("D" + detailObj.getString("id") + ",");
                            }
                            isDeDetail.add(detailObj.getString("id"));
                        } else {
                            LogUtil.e(TAG + " compareTravelData GPTravelDetailJson 没有查询到相关数据");

                            sb.append("D" + detailObj.getString("id") + ",");
                        }
                    }
                    deDetail.removeAll(isDeDetail);
                    LogUtil.e(TAG + " compareTravelData deDetail =" + deDetail.size());
                    isNeedDelete.add(deDetail);
                    if (c != null) {
                        c.close();
                    }
                } else {
                    isNeedDelete.add(new HashSet<String>());
                }

                JSONArray locDetailArr = travel.optJSONArray("travelLocDetail");
                if (locDetailArr != null) {
                    Set<String> deLocal=new HashSet<>();
                    Set<String> isDeLocal=new HashSet<>();
                    for (int k = 0; k < locDetailArr.length(); k++) {
                        if (c != null) {
                            c.close();
                        }
                        c = sqlDb.rawQuery("select highId from GPTravelLocDetailJson where ID = ?", new String[]{locDetailArr.getJSONObject(k).getString("id")});
                        if (c.moveToFirst()) {
                            String t = c.getString(0);
                            c.close();
                            c = sqlDb.rawQuery("select ID from GPTravelLocDetailJson where highId = ?", new String[]{t});
                            while (c.moveToNext()) {
                                deLocal.add(c.getString(c.getColumnIndex("ID")));
                            }
                        }
                        if (c != null) {
                            c.close();
                        }
                        LogUtil.e(TAG + "开始比对travelLocDetail");

                        JSONObject locDetailObj = locDetailArr.optJSONObject(k);
                        c = sqlDb.rawQuery("select * from GPTravelLocDetailJson where ID = ?", new String[]{locDetailObj.getString("id")});
                        if (c.moveToNext()) {
                            // A location detail also counts as changed when its isShow value
                            // differs.
                            if (!c.getString(c.getColumnIndex("orders")).equals(locDetailObj.getString("orders")) || !c.getString(c.getColumnIndex("note")).equals(locDetailObj.getString("note")) || !c.getString(c.getColumnIndex("isShow")).equals(locDetailObj.getString("isShow"))) {
                                LogUtil.e(TAG + " compareTravelData GPTravelLocDetailJson 不相等,更新数据库");

                                sb.append("L" + locDetailObj.getString("id") + ",");
                            }
                            isDeLocal.add(locDetailObj.getString("id"));
                        } else {
                            LogUtil.e(TAG + " compareTravelData GPTravelLocDetailJson 没有查询到相关数据");

                            sb.append("L" + locDetailObj.getString("id") + ",");
                        }
                        if (c != null) {
                            c.close();
                        }
                    }
                    deLocal.removeAll(isDeLocal);
                    LogUtil.e(TAG + " compareTravelData deLocal =" + deLocal.size());
                    isNeedDelete.add(deLocal);
                    if (c != null) {
                        c.close();
                    }
                } else {
                    isNeedDelete.add(new HashSet<String>());
                }

            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.e(TAG + "结果插入数据库异常" + e.toString());
            } finally {
                if (c != null) {
                    c.close();
                }
                // Runs even after a JSON error, so whatever was collected until then still
                // triggers the update.
                if (sb.length() != 0) {
                    isNeedUpdate = true;
                    sb.deleteCharAt(sb.length() - 1);
                    LogUtil.e(TAG + " 需要更新 sb= " + String.valueOf(sb));
                }
            }
        }

        /**
         * Fetches only the rows named in the comma-joined list, for example "P6,D40", and stores
         * them with flag 2.
         */
        private void getTravelDataByIds(String pdl) {
            MyStringCallBack getTravelDataByIdsCallback = new MyStringCallBack(mContext) {
                @Override
                public void onError(Call call, Exception e, int id) {
                    hideLoading();
                    MyToast.showToast("获取数据失败", mContext);
                }

                @Override
                public void onResponse(String response, int id) {
                    super.onResponse(response, id);
                    ParseJsonToClass parseJsonToClass = new ParseJsonToClass(response);
                    if (parseJsonToClass.getStatus().equals("00")) {
                        LogUtil.e(TAG + " getTravelDataByIds 返回值" + response);
                        JSONObject data = null;
                        try {
                            data = new JSONObject(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        JSONObject message = data.optJSONObject("message");
                        addAllTravelDataToDatabase(message, 2);
                    }
                }
            };
            JSONObject jsonObjectParam = new JSONObject();
            try {
                jsonObjectParam.put("relateIds", pdl);
                netWorks.getTravelDataByIds(getTravelDataByIdsCallback, jsonObjectParam);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Downloads one media file to the app's media folder under the type folder. Every success
         * advances the progress bar; the last one closes the dialog and opens the record. A
         * failure closes the dialog without opening it.
         */
        private void saveFile(String url, final String dis, String path) {
            LogUtil.e(TAG + " saveFile :" + url + "," + dis + "," + path);

            FileCallBack downloadPicCallBack = new FileCallBack(Tools.getAppDir() + "/media/" + dis, "/" + path) {
                @Override
                public void inProgress(float progress, long total, int id) {
                    super.inProgress(progress, total, id);

                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    LogUtil.e("savefile error");
                    downloadDialog.dismiss();
                    MyToast.showToast("同步失败，请重试！", context);

                }

                @Override
                public void onResponse(File response, int id) {
                    // Marks the folder with Tools.setNoMedia after each successful file.
                    Tools.setNoMedia(Tools.getAppDir() + "/media/" + dis);
                    LogUtil.e(TAG + " saveFile ok");

                    updateCount++;
                    roundCornerProgressBar.setProgress((float) updateCount / needUpdateCount);
                    // Completion depends on every file succeeding, because an error does not
                    // increase updateCount.
                    if (updateCount == needUpdateCount) {
                        try {
                            Thread.sleep(1000);
                            downloadDialog.dismiss();
                            handler.sendEmptyMessage(CHECK_COMPLETE);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                }
            };
            netWorks.downLoadFile(downloadPicCallBack, url);
        }

    }


    /**
     * Receives CHECK_COMPLETE from the sync thread and from its callbacks, and calls actionView on
     * the looper it was bound to in initParams.
     */
    private class MyHandler extends Handler {
        public MyHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CHECK_COMPLETE:
                    actionView();
                    break;
            }
        }
    }


    /**
     * True when the active network is connected or still connecting; with no active network it is
     * false.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
        return ni != null && ni.isConnectedOrConnecting();
    }


    /**
     * Pairs with MobclickAgent.onResume in onPostResume so the analytics library can time this
     * screen.
     */
    @Override
    protected void onPause() {

        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the receiver that initParams registered on the same context.
        mContext.unregisterReceiver(receiver);
    }

    /**
     * Reloads the list for the current type and clears mPosition first. Offline, type "1" falls
     * back to the cached journeys, and the other types swap the body for the retry view.
     */
    @Override
    public void onRefresh() {
        LogUtil.e("刷新回调");
        mPosition = -1;
        if (isNetworkConnected()) {
            if (type.equals("4")) {
                initData();
            } else {
                getTravelByUser(userId, type);
                LogUtil.e("我的userid为" + userId);
            }
        } else {
            if (type.equals("1")) {
                getUserInfoOffLine();

            } else {
                initErrorView();
            }

        }
    }

    /**
     * Runs on every return to the screen. Types 1 to 3 refresh each time. Type 4 reloads only
     * after an item was opened: it refetches all pages seen so far as one page, so three pages
     * come back as one request for "60" rows.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        MobclickAgent.onResume(this);
        if (type.equals("4")) {
            if (isStartActivity) {
                mAdapterDiscover.removeData();
                getTalentJourney(talentUserId, "1", "" + pageNumber * 20, userId);
                isStartActivity = false;
            }
        } else {
            onRefresh();
        }

    }


}
