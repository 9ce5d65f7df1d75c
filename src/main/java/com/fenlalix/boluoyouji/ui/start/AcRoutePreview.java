/*
 * Plays back one day of a trip as a timed slideshow of photos and clips read from local SQLite
 * tables, with background music and a WebView map that draws the day's locations and path pieces,
 * and shares that day on request. Online, initView requests a music URL and loads the map page;
 * playback starts once both the music is prepared and the page has finished, whichever comes
 * second. Offline it plays a bundled track and starts at once without the map. getPlayData fills
 * mediaData and the map JSON, playPicture hands them to MixPlayer and the page, and progress
 * callbacks drive the seek bar and the location highlight.
 */
package com.fenlalix.boluoyouji.ui.start;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenlalix.boluoyouji.R;
import com.fenlalix.boluoyouji.cn.sharesdk.onekeyshare.ShareTools;
import com.fenlalix.boluoyouji.common.ui.AcWithHeader;
import com.fenlalix.boluoyouji.database.CupboardSQLiteOpenHelper;
import com.fenlalix.boluoyouji.model.Journey;
import com.fenlalix.boluoyouji.net.MyStringCallBack;
import com.fenlalix.boluoyouji.net.NetWorks;
import com.fenlalix.boluoyouji.net.ParseJsonToClass;
import com.fenlalix.boluoyouji.service.UpLoadService;
import com.fenlalix.boluoyouji.ui.me.AcUploadCondition;
import com.fenlalix.boluoyouji.ui.widget.mixplayer.MediaItem;
import com.fenlalix.boluoyouji.ui.widget.mixplayer.MixPlayer;
import com.fenlalix.boluoyouji.utils.LogUtil;
import com.fenlalix.boluoyouji.utils.MyToast;
import com.fenlalix.boluoyouji.utils.Tools;
import com.fenlalix.boluoyouji.utils.UploadCondition;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import net.renretix.hwheelview.HWheelView;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * desc:单天旅游路线预览 <br/>
 */
public class AcRoutePreview extends AcWithHeader {
    private static final String TAG = AcRoutePreview.class.getSimpleName();

    /**
     * Reports resume to Umeng analytics, paired with the pause report in onPause below.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Music helper obtained in initView; it streams the remote track and is ended in onStop and
     * onDestroy.
     */
    private BackGroundMusic backGroundMusic;
    //测试点数据
    private String[] days = {"D1", "D2", "D3", "D4", "D5", "D6"};
    /**
     * mediaData为播放的媒体数据
     */
    private ArrayList<MediaItem> mediaData;
    /**
     * Bundled tracks used offline; playMusic picks one of them at random.
     */
    private int[] musics = {R.raw.music1
            , R.raw.music2
            , R.raw.music3};

    /**
     * Header right button; it is disabled while a share request is out and re-enabled by the share
     * callback.
     */
    private ImageButton shareButton = null;

    private NetWorks netWorks = null;

    /**
     * Plays mediaData and reports each step through playProgress.
     */
    private MixPlayer mixPlayer;

    //查看的具体的旅行ID
    private String travelId = "";

    private String day = "1";

    /**
     * Hosts the DayPlay.html map page; JavaScript calls into it draw the route and highlight the
     * current location.
     */
    private WebView mWeb;
    //更改是否上传的弹出框
    private Dialog changeUpload;
    /**
     * Title and message for the share dialog, taken from a failed share response.
     */
    private String change_upload_message = "";
    private String change_upload_title = "";

    private String musicUrl = "";
    /**
     * Alias for this activity, assigned at the start of initView.
     */
    private Context context;

    private SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");

    private TextView tvTime;
    private SeekBar seekBar;
    /**
     * Map points, one object with id, x and y per location row; rebuilt by getPlayData and checked
     * by playProgress before any highlight is sent.
     */
    private JSONArray locList;
    /**
     * Map segments between consecutive locations, each carrying the stretch of path text between
     * them.
     */
    private JSONArray planList;

    /**
     * Local journey key; when set, rows are filtered by it and by mSelectedDay.
     */
    private String mJourneyId;
    /**
     * Day number as a string, matched against the atDay column.
     */
    private String mSelectedDay;
    /**
     * Day labels for the day wheel, from the alldays extra.
     */
    private ArrayList<String> mDays = new ArrayList<>();

    private Thread musicThread = null;
    /**
     * Opened writable in initView and used by every query in this class.
     */
    private SQLiteDatabase sqlDb;
    /**
     * Marks travelId as a local path key rather than a server trip ID, which changes how rows are
     * looked up.
     */
    private boolean isLocal = false;
    /**
     * Payload sent to the map page, holding locList and planList.
     */
    private JSONObject mMapData;


    //audio音频播放器
    private static MediaPlayer musicPlayer = null;
    /**
     * Handshake flags between page load and music preparation. Each completion sets its own flag,
     * and whichever sees both true starts playback and clears both, so a later event on one side
     * alone does not start it again.
     */
    private boolean isWebViewFinished = false;
    private boolean isMusicFinished = false;

    /**
     * Sets up the screen, reads the extras, opens the database and chooses the online or offline
     * start path; the window is kept awake during playback.
     */
    @Override
    protected void initView() {
        //屏幕常亮
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        context = this;
        netWorks = new NetWorks(this);
        // Must be set before the music callbacks or onStop use it.
        backGroundMusic = BackGroundMusic.getInstance(context);
        setFrameView(R.layout.ac_route_preview,
                R.mipmap.ic_arrow_left_white,
                R.mipmap.ic_start_share_2,
                null, null);

        // Loading stays visible until playPicture runs.
        showLoading();
        HWheelView dayWheel = (HWheelView) findViewById(R.id.hwv);
        shareButton = (ImageButton) findViewById(R.id.ibt_header_right);
        // An upload is always requested first. If some media still lack a server ID, sharing goes
        // ahead only when the upload setting allows the current network; otherwise a dialog offers
        // to change the setting.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upLoadTravelData();
                if (!checkUploadSucess()) {
                    // mConnectState: 0 for no connection, 1 for Wi-Fi, 2 for mobile data. Wi-Fi is
                    // checked first, so with both connected it is 1.
                    ConnectivityManager connectivityManager = (ConnectivityManager) context
                            .getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    int mConnectState = 0;
                    if (wifiNetInfo.isConnected()) {
                        mConnectState = 1;
                    } else if (mobNetInfo != null && mobNetInfo.isConnected()) {
                        mConnectState = 2;
                    }
                    int netState = UploadCondition.getUploadCondition(mContext);
                    // Allowed when the setting permits any network, or permits Wi-Fi only and
                    // Wi-Fi is up. For example WIFI_ONLY with state 2 leads to the dialog below,
                    // and any other combination does nothing.
                    if (netState == UploadCondition.ALL_OK || (netState == UploadCondition.WIFI_ONLY && mConnectState == 1)) {
                        shareButton.setEnabled(false);
                        LogUtil.e(TAG + ",,,,,,,,,点击了分享");
                        // A local journey key is mapped to its server trip ID through GPTraveJson;
                        // the request is sent only when a row with a non-empty ID exists.
                        if (!TextUtils.isEmpty(mJourneyId)) {
                            Cursor pathJsonData = sqlDb.rawQuery("select * from GPTraveJson where app_travelId=?",
                                    new String[]{mJourneyId});
                            if (pathJsonData.moveToNext()) {
                                String detailId = pathJsonData.getString(pathJsonData.getColumnIndex("ID"));
                                if (!TextUtils.isEmpty(detailId)) {
                                    shareTravelByDay(detailId, mSelectedDay);
                                }
                            }
                            pathJsonData.close();
                        } else {
                            // Without a journey key, travelId is sent as it is.
                            shareTravelByDay(travelId, mSelectedDay);
                        }
                        // Starts the upload service again after the share request, since media are
                        // still pending.
                        MyToast.showToast("正在上传,请等待上传完成后分享", mContext);
                        Tools.startUploadService(getApplicationContext());
                    } else if (netState == UploadCondition.WIFI_ONLY && mConnectState == 2) {
                        showChangeUploadAlert("上传状态更改");
                    }
                } else {
                    // Everything already has a server ID, so the share is requested straight away
                    // with the same ID lookup.
                    shareButton.setEnabled(false);
                    LogUtil.e(TAG + ",,,,,,,,,点击了分享");
                    if (!TextUtils.isEmpty(mJourneyId)) {
                        Cursor pathJsonData = sqlDb.rawQuery("select * from GPTraveJson where app_travelId=?",
                                new String[]{mJourneyId});
                        if (pathJsonData.moveToNext()) {
                            String detailId = pathJsonData.getString(pathJsonData.getColumnIndex("ID"));
                            if (!TextUtils.isEmpty(detailId)) {
                                shareTravelByDay(detailId, mSelectedDay);
                            }
                        }
                        pathJsonData.close();
                    } else {
                        shareTravelByDay(travelId, mSelectedDay);
                    }
                }
            }
        });

        // Reads currentDay, journeyID, alldays, travelId and isLocal. At least one of travelId and
        // journeyID is required.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mSelectedDay = bundle.getString("currentDay");
            mJourneyId = bundle.getString("journeyID");
            mDays = bundle.getStringArrayList("alldays");
            travelId = bundle.getString("travelId");
            isLocal = bundle.getBoolean("isLocal");
            if (TextUtils.isEmpty(travelId) && TextUtils.isEmpty(mJourneyId)) {
                // finish() does not leave initView, so the rest of the setup still runs with the
                // values read here.
                finish();
            }
        } else {
            finish();
        }
        CupboardSQLiteOpenHelper dbHelper = new CupboardSQLiteOpenHelper(this);
        sqlDb = dbHelper.getWritableDatabase();
        dayWheel.setOffset(1);
        // The wheel is zero-based while days start at 1; for example currentDay "3" selects index
        // 2.
        dayWheel.setSeletion(Tools.strToIntDefaultOne(mSelectedDay) - 1);
        dayWheel.setItemWidthInDp(50);
        dayWheel.setTextDifSize(14, 24);
        dayWheel.setItems(mDays);
        dayWheel.setOnWheelViewListener(new HWheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                Log.d(TAG, "selectedIndex: " + selectedIndex + ", item: " + item);
                mixPlayer.stop();
                // The selected index itself becomes the day string, and the day is then rebuilt
                // and replayed.
                mSelectedDay = String.valueOf(selectedIndex);
                getPlayData();
                playPicture();
            }
        });
        // The wheel is configured but hidden, so only the day passed in is shown.
        dayWheel.setVisibility(View.GONE);

        mixPlayer = (MixPlayer) findViewById(R.id.mixplayer);
        tvTime = (TextView) findViewById(R.id.tv_time);
        mWeb = (WebView) findViewById(R.id.web);
        // Online, the start waits for the music and page callbacks. Offline the map page is never
        // loaded, so a bundled track plays and the slideshow starts at once.
        if (isNetworkConnected()) {
            getBGMusic(mJourneyId);
            initWebView();
        } else {
            playMusic();
            getPlayData();
            playPicture();

        }
    }

    //更改上传状态弹出框
    private void showChangeUploadAlert(String changeOperate) {
        //加载自定义布局样式的Dialog
        changeUpload = new Dialog(mContext, R.style.dialog);
        // Builds a full-width dialog from dg_change_upload, and the operation string picks its
        // mode.
        View view = getLayoutInflater().inflate(R.layout.dg_change_upload, null);
        changeUpload.setContentView(view, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT));
        Window window = changeUpload.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        changeUpload.onWindowAttributesChanged(lp);
        Button bt_ok = (Button) view.findViewById(R.id.bt_ok);
        Button bt_cancel = (Button) view.findViewById(R.id.bt_cancel);
        // "上传状态更改" offers to open the upload settings screen. "分享" shows the server's title and
        // message and relabels the buttons, so OK declines and cancel shares anyway.
        if (changeOperate.equals("上传状态更改")) {
            bt_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeUpload.dismiss();
                    Intent intent = new Intent(context, AcUploadCondition.class);
                    startActivity(intent);
                }
            });
            bt_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeUpload.dismiss();
                }
            });
        } else if (changeOperate.equals("分享")) {
            //文本设置
            TextView change_upload_message_1 = (TextView) view.findViewById(R.id.change_upload_message);
            change_upload_message_1.setText(change_upload_message);
            TextView change_upload_title_1 = (TextView) view.findViewById(R.id.change_upload_title);
            change_upload_title_1.setText(change_upload_title);
            //按钮设置
            bt_ok.setText("暂不分享");
            bt_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeUpload.dismiss();
                }
            });
            bt_cancel.setText("仍去分享");
            bt_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // shareUrl was set by the share response even though its status was not "00".
                    ShareTools.share(shareUrl, "", "", context);
                    changeUpload.dismiss();
                }
            });
        }
        changeUpload.show();
    }

    /**
     * 检查游记相关信息是否全部上传
     */
    private boolean checkUploadSucess() {
        // Walks three levels: the day's path rows, their detail rows (GPTravelDetailJson.highID
        // equals the path _id), and each detail's items (GPTravelLocDetailJson.highID equals the
        // detail _id). A non-deleted photo or clip (describetype 1 or 2) with an empty ID counts
        // as not uploaded and gives false. With no such item, or no rows at all, it returns true.
        boolean isAllUpLoad = true;
        try {
            Cursor pathJsonData;
            // Rows are chosen as in getPlayData. A journey key filters by day, and a local
            // travelId takes every day of that key. Otherwise travelId is a GPTraveJson ID, mapped
            // to its app_travelId and limited to day "1".
            if (!TextUtils.isEmpty(mJourneyId)) {
                pathJsonData = sqlDb.rawQuery("select * from GPTravelPathJson where highID=? and atDay=?", new String[]{mJourneyId, mSelectedDay});
            } else {
                if (isLocal) {
                    pathJsonData = sqlDb.rawQuery("select * from GPTravelPathJson where highID = ?", new String[]{
                            travelId
                    });
                } else {
                    //之前上传该段游记已经上传成功
                    Cursor travel = sqlDb.rawQuery("select * from GPTraveJson where ID=?", new String[]{
                            travelId
                    });
                    travel.moveToNext();
                    String pathHighId = travel.getString(travel.getColumnIndex("app_travelId"));
                    pathJsonData = sqlDb.rawQuery("select * from GPTravelPathJson where highID=? and atDay=?", new String[]{pathHighId, "1"});
                    travel.close();

                }
            }
            while (pathJsonData.moveToNext()) {
                String detailId = pathJsonData.getString(pathJsonData.getColumnIndex("_id"));
                Cursor travelDetail = sqlDb.rawQuery("select * from GPTravelDetailJson where highID = ?", new String[]{detailId});
                while (travelDetail.moveToNext()) {
                    String detailLocId = travelDetail.getString(travelDetail.getColumnIndex("_id"));
                    Cursor travelLocDetail = sqlDb.rawQuery("select * from GPTravelLocDetailJson where highID = ?", new String[]{
                            detailLocId
                    });
                    int i = travelLocDetail.getCount();
                    LogUtil.e(TAG + "当前阁楼详情总数量为" + i);
                    while (travelLocDetail.moveToNext()) {
                        String describetype = travelLocDetail.getString(travelLocDetail.getColumnIndex("describetype"));
                        String isDelete = travelLocDetail.getString(travelLocDetail.getColumnIndex("isDelete"));
                        String id = travelLocDetail.getString(travelLocDetail.getColumnIndex("ID"));
                        if (!"yes".equals(isDelete)) {
                            if ("1".equals(describetype) || "2".equals(describetype)) {
                                if (TextUtils.isEmpty(id)) {
                                    isAllUpLoad = false;
                                }
                            }
                        }
                        // Each level breaks out once a pending item is found, closing its own
                        // cursor first.
                        if (!isAllUpLoad)
                            break;
                    }
                    travelLocDetail.close();
                    if (!isAllUpLoad) {
                        break;
                    }
                }
                travelDetail.close();
                if (!isAllUpLoad) {
                    break;
                }
            }
            pathJsonData.close();
        } catch (Exception e) {
            // A failed query is logged and the value found so far is returned, which is true if
            // nothing pending was seen.
            LogUtil.e(TAG + "查询是否有未上传信息异常" + e.toString() + ",,,,," + e.getMessage());
        }
        return isAllUpLoad;
    }

    /**
     * 上传已经选择的游记信息
     */
    private void upLoadTravelData() {
        // Asks UpLoadService to upload with operation code 1. startService returns at once, so the
        // upload check that follows runs before the service has done its work.
        Intent intent = new Intent(this, UpLoadService.class);
        intent.putExtra("upload_operate", 1);
        startService(intent);
    }


    /**
     * share callback
     */
    //分享某一天的游记时调用
    private MyStringCallBack shareTravelByDayCallback = new MyStringCallBack(context) {
        // Handles the share-link response; both outcomes re-enable the share button.
        @Override
        public void onError(Call call, Exception e, int id) {
            Log.d("ICY", "share travel by day on error");
            shareButton.setEnabled(true);
        }

        @SuppressWarnings("ConstantConditions")
        @Override
        public void onResponse(String response, int id) {
            shareButton.setEnabled(true);
            ParseJsonToClass parseJsonToClass = new ParseJsonToClass(response);
            //默认分享图片为空
            String imageUrl = "";
            //往返回的消息中夹带了分享的链接，所以做下调整
            shareUrl = (String) parseJsonToClass.getMessage();
            if (parseJsonToClass.getStatus().equals("00")) {
                if (getIntent().getExtras() != null) {
                    Journey journey = (Journey) getIntent().getExtras().getSerializable("routeBook");
                    String travelName = getIntent().getExtras().getString("travelName");
                    // With a routeBook Journey extra, its pic is used only when it names a .jpg or
                    // .png, and the title comes from travelName. Without it, shareUrl, pic and
                    // travelName are read from the message JSON, and a missing field stops the
                    // reads there, keeping earlier values.
                    if (journey != null) {
                        if (journey.getPic() != null && !journey.getPic().equals("") && (journey.getPic().contains(".jpg") || journey.getPic().contains(".png"))) {
                            imageUrl = journey.getPic();
                        }
                        ShareTools.share(shareUrl, imageUrl, travelName, AcRoutePreview.this.context);
                    } else {
                        JSONObject message = parseJsonToClass.message;
                        try {
                            shareUrl = message.getString("shareUrl");
                            imageUrl = message.getString("pic");
                            travelName = message.getString("travelName");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ShareTools.share(shareUrl, imageUrl, travelName, AcRoutePreview.this.context);
                    }
                } else {
                    // With no extras the link is shared without an image or title.
                    ShareTools.share(shareUrl, "", "", AcRoutePreview.this.context);
                }
            } else {
                String text = parseJsonToClass.getText();
                // On failure the text holds the title and the message joined by "&". For example
                // "T&M" gives title "T" and message "M". Text without "&" gives an empty message.
                String[] split = text.split("&");
                change_upload_title = split[0];
                change_upload_message = split.length > 1 ? split[1] : "";
                showChangeUploadAlert("分享");
            }
        }
    };

    //分享的链接
    private String shareUrl = "";

    /**
     * Releases the static offline player and clears it so playProgress and the seek listener skip
     * it. Ending the remote music ignores any exception so the activity still stops.
     */
    @Override
    protected void onStop() {
        if (musicPlayer != null) {
            musicPlayer.stop();
            musicPlayer.release();
            musicPlayer = null;
        }
        try {
            backGroundMusic.end();
        } catch (Exception e) {

        }
        super.onStop();
    }

    /**
     * Ends the remote music again; any exception is ignored.
     */
    @Override
    protected void onDestroy() {
        try {
            backGroundMusic.end();
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    /**
     * @function : 只查看某一天的列表
     */
    private void getPlayData() {
        // Rebuilds mediaData and the map JSON for the selected day. Each detail row becomes one
        // map point, each pair of consecutive rows one segment, and each non-deleted photo or clip
        // one MediaItem. Any exception is logged and ends the build, leaving mediaData partly
        // filled and mMapData possibly without its lists.
        mMapData = new JSONObject();
        //小地图的json流信息([{id:1,x:111,y:222},{id:2,x:123,y:456}])
        locList = new JSONArray();
        //阁楼的线路连接信息({planType:"",locationId:"8628219061695858688",toLocationId:"8628219076750743552"})
        planList = new JSONArray();
        //加载本地数据
        try {
            mediaData = new ArrayList();
            Cursor pathJsonData;
            // Same row selection as checkUploadSucess.
            if (!TextUtils.isEmpty(mJourneyId)) {
                pathJsonData = sqlDb.rawQuery("select * from GPTravelPathJson where highID=? and atDay=?", new String[]{mJourneyId, mSelectedDay});
            } else {
                if (isLocal) {
                    pathJsonData = sqlDb.rawQuery("select * from GPTravelPathJson where highID = ?", new String[]{
                            travelId
                    });
                } else {
                    //之前上传该段游记已经上传成功
                    Cursor travel = sqlDb.rawQuery("select * from GPTraveJson where ID=?", new String[]{
                            travelId
                    });
                    travel.moveToNext();
                    String pathHighId = travel.getString(travel.getColumnIndex("app_travelId"));
                    pathJsonData = sqlDb.rawQuery("select * from GPTravelPathJson where highID=? and atDay=?", new String[]{pathHighId, "1"});
                    travel.close();

                }
            }
            // Only logs the orders value of every detail row in the table; nothing else reads it.
            Cursor cursor = sqlDb.rawQuery("select * from GPTravelDetailJson", new String[]{});
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String detailID = cursor.getString(cursor.getColumnIndex("highID"));
                    String orders = cursor.getString(cursor.getColumnIndex("orders"));
                    LogUtil.e("所有阁楼数据：" + orders);
                } while (cursor.moveToNext());
            }
            while (pathJsonData.moveToNext()) {
                //自定义索引为添加travelLoc阁楼子数据
                int arrayIndex = 0;
                int count = pathJsonData.getCount();
                String detailId = pathJsonData.getString(pathJsonData.getColumnIndex("_id"));
                //当前天所有阁楼的路径点
                String travelPath = pathJsonData.getString(pathJsonData.getColumnIndex("travelPath"));
                //阁楼中所有的点位
                ArrayMap<Integer, String> points = new ArrayMap<>();
                //阁楼中所有的阁楼id
                ArrayMap<Integer, String> pointId = new ArrayMap<>();
                Cursor travelDetailCursor = sqlDb.rawQuery("select * from GPTravelDetailJson where highID = ?", new String[]{detailId});
                //阁楼浏览
                while (travelDetailCursor.moveToNext()) {
                    LogUtil.e("我是阁楼");
                    ArrayList<MediaItem> mediaDatas = new ArrayList<>();
                    JSONObject jsonObject = new JSONObject();
                    String locationId = travelDetailCursor.getString(travelDetailCursor.getColumnIndex("locationId"));
                    String coordinates = travelDetailCursor.getString(travelDetailCursor.getColumnIndex("coordinates"));
                    String highId = travelDetailCursor.getString(travelDetailCursor.getColumnIndex("highID"));
                    String orders = travelDetailCursor.getString(travelDetailCursor.getColumnIndex("orders"));
                    //添加地点点位：地址
                    points.put(arrayIndex, coordinates);
                    //添加地点id：顺位
                    pointId.put(arrayIndex, locationId);
                    // coordinates must hold at least "x,y"; fewer parts throw and end the build
                    // through the catch below.
                    String[] split = coordinates.split(",");
                    jsonObject.put("id", locationId);
                    jsonObject.put("x", split[0]);
                    jsonObject.put("y", split[1]);
                    jsonObject.put("arearect", "");
                    jsonObject.put("locationName", "");
                    jsonObject.put("locationType", "");
                    locList.put(jsonObject);
                    // From the second location on, a segment is cut from travelPath between the
                    // first occurrences of the previous and current coordinates. For example with
                    // travelPath "1,2;3,4;5,6", previous "1,2" at 0 and current "3,4" at 4 give
                    // "1,2;". When the current coordinate occurs earlier than the previous one, no
                    // segment is added.
                    if (arrayIndex > 0) {
                        JSONObject jsonObject1 = new JSONObject();
                        String laterCoo = points.get(arrayIndex - 1);
                        String afterCoo = points.get(arrayIndex);
                        int start = travelPath.indexOf(laterCoo);
                        int end = travelPath.indexOf(afterCoo);
                        if (start <= end) {
                            String substring = travelPath.substring(start, end);
                            jsonObject1.put("travelPath", substring);
                            jsonObject1.put("planType", "");
                            jsonObject1.put("locationId", pointId.get(arrayIndex - 1));
                            jsonObject1.put("toLocationId", pointId.get(arrayIndex));
                            planList.put(jsonObject1);
                        }
                    }

                    arrayIndex++;
                    //阁楼子数据travelLocDetail添加
                    String detailLocId = travelDetailCursor.getString(travelDetailCursor.getColumnIndex("_id"));
                    Cursor travelLocDetail = sqlDb.rawQuery("select * from GPTravelLocDetailJson where highID = ?", new String[]{
                            detailLocId
                    });
                    int i = travelLocDetail.getCount();
                    LogUtil.e(TAG + "当前阁楼详情总数量为" + i);
                    String ID;
                    while (travelLocDetail.moveToNext()) {
                        String fileName = travelLocDetail.getString(travelLocDetail.getColumnIndex("fileName"));
                        String describetype = travelLocDetail.getString(travelLocDetail.getColumnIndex("describetype"));
                        String timeLength = travelLocDetail.getString(travelLocDetail.getColumnIndex("timeLength"));
                        String isDelete = travelLocDetail.getString(travelLocDetail.getColumnIndex("isDelete"));
                        String note = travelLocDetail.getString(travelLocDetail.getColumnIndex("note"));
                        String shootingTime = travelLocDetail.getString(travelLocDetail.getColumnIndex("shootingTime"));
                        ID = travelLocDetail.getString(travelLocDetail.getColumnIndex("ID"));
                        // Deleted items and other describetype values are left out.
                        if (!"yes".equals(isDelete)) {
                            if ("1".equals(describetype) || "2".equals(describetype)) {
                                //添加子属性
                                MediaItem item = new MediaItem();
                                item.setLocationID(locationId);
                                // describetype "1" is shown for a fixed 2000 ms as media type 2.
                                // "2" becomes media type 1 and lasts its timeLength in seconds
                                // plus 500 ms; for example timeLength "3" gives 3500 ms.
                                if ("1".equals(describetype)) {
                                    item.setMediaType(2);
                                    item.setDuration(2000L);
                                } else {
                                    item.setMediaType(1);
                                    item.setDuration(Tools.strToLong(timeLength) * 1000 + 500L);
                                }
                                item.setDescription(note);
                                item.setMediaPath(fileName);
                                item.setShootingTime(shootingTime);
                                mediaDatas.add(item);
                            }
                        }
                    }
                    // Items are sorted within each location by MediaItem's own ordering and then
                    // appended, so locations keep their row order.
                    Collections.sort(mediaDatas);
                    for (MediaItem mediaItem : mediaDatas) {
                        mediaData.add(mediaItem);
                    }
                    travelLocDetail.close();
                }
                travelDetailCursor.close();
            }
            // The map payload is filled only when the whole build finishes.
            mMapData.put("locList", locList);
            mMapData.put("planList", planList);
            pathJsonData.close();
        } catch (Exception e) {
            LogUtil.e("添加阁楼线路信息异常，小地图" + e.toString() + ",,,,," + e.getMessage());
        }
    }

    /**
     * Enables JavaScript and file access for the asset page, keeps zoom while hiding its buttons,
     * and loads DayPlay.html.
     */
    private void initWebView() {
        mWeb.setVerticalScrollBarEnabled(false);
        mWeb.setHorizontalScrollBarEnabled(false);
        WebSettings setting = mWeb.getSettings();
        // 打开js支持
        setting.setJavaScriptEnabled(true);
        //允许访问文件   
        setting.setAllowFileAccess(true);
        setting.setAllowUniversalAccessFromFileURLs(true);
        // 支持缩放
        setting.setSupportZoom(true);
        // 隐藏缩放控件
        setting.setBuiltInZoomControls(true);
        setting.setDisplayZoomControls(false);
        //设置允许JS弹窗
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        setting.setJavaScriptCanOpenWindowsAutomatically(true);

        setting.setDefaultTextEncodingName("utf-8");

        mWeb.setWebChromeClient(new WebChromeClient());
        mWeb.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Sets this side of the handshake. If the music is already prepared, it starts the
                // map, slideshow and music and clears both flags.
                isWebViewFinished = true;
                if (isNetworkConnected() && isMusicFinished && isWebViewFinished) {
                    getPlayData();
                    playPicture();
                    backGroundMusic.startBackgroundMusic();
                    isMusicFinished = false;
                    isWebViewFinished = false;
                }
            }
        });
        mWeb.loadUrl("file:///android_asset/DayPlay.html");
    }

    /**
     * Handles the music URL response; a successful one starts streaming, and preparedListener
     * completes the handshake.
     */
    private MyStringCallBack getBGMusicCallback = new MyStringCallBack(context) {
        @Override
        public void onError(Call call, Exception e, int id) {
            // Without the remote music the pictures play as soon as the map page is ready.
            isMusicFinished = true;
            if (isWebViewFinished) {
                getPlayData();
                playPicture();
                isMusicFinished = false;
                isWebViewFinished = false;
            }
        }

        @Override
        public void onResponse(String response, int id) {
            ParseJsonToClass parseJsonToClass = new ParseJsonToClass(response);
            if (parseJsonToClass.getStatus().equals("00")) {
                musicUrl = (String) parseJsonToClass.getMessage();
                backGroundMusic.playBackgroundMusic(musicUrl, true, preparedListener);
            } else {
                // On failure the music flag never becomes true, so the map and playback
                // never start and loading stays shown.
                MyToast.showToast(parseJsonToClass.getErrorMessage(), AcRoutePreview.this.context);
            }
        }
    };

    /**
     * Runs when the remote track is prepared. Playback starts here if the page finished first;
     * otherwise onPageFinished starts it.
     */
    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            isMusicFinished = true;
            if (isMusicFinished && isWebViewFinished) {
                getPlayData();
                playPicture();
                backGroundMusic.startBackgroundMusic();
                isMusicFinished = false;
                isWebViewFinished = false;
            }
        }
    };

    /**
     * 播放照片使用js
     **/
    private void playPicture() {
        // Hides loading, draws the day on the map when online, then starts the slideshow. A day
        // with no items instead shows a toast and stops the player.
        hideLoading();
        LogUtil.e("添加的小地图数据为" + mMapData.toString());
        if (isNetworkConnected()) {
            // The map JSON is embedded in a single-quoted JavaScript string literal and passed to
            // setlineandpoint.
            mWeb.loadUrl("javascript:setlineandpoint('" + mMapData.toString() + "')");
        }
        mixPlayer.setPlayProgressListener(playProgress);
        if (mediaData.size() > 0) {
            mixPlayer.setPlayData(mediaData);
            mixPlayer.startPlay();
        } else {
            MyToast.showToast("当天无数据", AcRoutePreview.this);
            mixPlayer.stop();
        }
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        // The seek bar range is the player's total duration in milliseconds, read after
        // setPlayData.
        seekBar.setMax((int) mixPlayer.getTotalDuration());
        seekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
    }

    /**
     * Called by MixPlayer with the position, the total and the current item index. It pauses music
     * at the end, moves the seek bar and asks the map to shake the item's location whenever it
     * differs from the last one sent.
     */
    private MixPlayer.PlayProgress playProgress = new MixPlayer.PlayProgress() {
        // isFist makes the first callback always send a shake, and temp holds the last location ID
        // sent. Both live on this listener, so they carry over when another day is played.
        private boolean isFist = true;
        private String temp;

        @Override
        public void onProgress(long position, long totalDuration, int itemIndex) {
            MediaItem mediaItem = mediaData.get(itemIndex);
            int mediaType = mediaItem.getMediaType();
            // Reaching the end pauses both the remote and the offline music; the seek listener
            // restarts them.
            if (position >= totalDuration) {
                LogUtil.e("播放完成音乐停止" + position + ":" + totalDuration);
                try {
                    backGroundMusic.pauseBackgroundMusic();
                } catch (Exception e) {

                }
                if (musicPlayer != null) {
                    musicPlayer.pause();
                }
            }
            try {
                seekBar.setProgress((int) position);
                MediaItem item = mediaData.get(itemIndex);
                if (isFist) {
                    temp = item.getLocationID();
                }
                JSONObject jsonObject = new JSONObject();
                if (item != null) {
                    String path = item.getMediaPath();
                    path = path.substring(7);
                    // No shake is sent when the day has no map points.
                    if (locList.length() > 0) {
                        try {
                            String locationID = item.getLocationID();
                            jsonObject.put("id", locationID);
                            if (isFist) {
                                LogUtil.e("阁楼跳动的值为" + jsonObject.toString());
                                isFist = false;
                                mWeb.loadUrl("javascript:shakeMyGraphics('" + jsonObject.toString() + "')");
                            } else if (!temp.equals(locationID)) {
                                LogUtil.e("阁楼跳动的值为" + jsonObject.toString());
                                temp = locationID;
                                mWeb.loadUrl("javascript:shakeMyGraphics('" + jsonObject.toString() + "')");
                            }
                        } catch (Exception e) {
                            LogUtil.e("添加跳动景点异常");
                        }
                    }
                }
            } catch (Exception e) {
                LogUtil.e("播放进度异常" + e.toString());
            }
        }
    };

    /**
     * Shows position and total as mm:ss. On release it seeks the player and resumes the music
     * unless the bar was dragged to the very end.
     */
    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Formats the millisecond values as clock minutes and seconds. In time zones offset by
            // whole hours, 75000 ms shows as 01:15, and minutes wrap past an hour, so 3700000 ms
            // shows as 01:40.
            tvTime.setText(formatter.format(progress) + "/" + formatter.format(mixPlayer.getTotalDuration()));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            //跳到对应进度
            Log.e(TAG + "ICY", "the progress is:" + seekBar.getProgress());
            mixPlayer.seekToTime(seekBar.getProgress());
            // Music resumes only below the maximum, since playProgress pauses it at the end.
            if (seekBar.getProgress() < seekBar.getMax()) {

                backGroundMusic.startBackgroundMusic();
                if (musicPlayer != null) {
                    musicPlayer.start();
                }
            }

        }
    };

    /**
     * 分享
     */
    private void shareTravelByDay(String travelId, String day) {
        // Sends travelId, a timestamp and the day to the share endpoint after logging an analytics
        // event; the answer arrives in shareTravelByDayCallback. The travelId parameter hides the
        // field of the same name.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("travelId", travelId);
            jsonObject.put("shareTime", Tools.getTimeStamp());
            jsonObject.put("day", day);
            MobclickAgent.onEvent(context, "FenXiang_YouJiBoFang");
            netWorks.shareTravelByDay(shareTravelByDayCallback, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showBgMusic() {
        // Runs playMusic on a new thread kept in musicThread.
        musicThread = new Thread(new Runnable() {
            @Override
            public void run() {
                playMusic();
            }
        });
        musicThread.start();
    }

    private void playMusic() {
        // Releases any earlier offline player, then creates and starts a looping bundled track.
        // nextInt(100) % 3 chooses it; for example 47 gives index 2, music3. Index 0 comes from 34
        // of the 100 values and the others from 33 each.
        if (musicPlayer != null) {
            musicPlayer.release();
        }
        try {
            Random random = new Random();
            int num = random.nextInt(100);
            musicPlayer = MediaPlayer.create(this, musics[num % 3]);
            musicPlayer.setLooping(true);
            musicPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getBGMusic(String journeyId) {
        // Requests the music URL for the journey, and the result goes to getBGMusicCallback. With
        // a null journeyId, JSONObject.put leaves the key out.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("journeyId", journeyId);
            netWorks.getBGMusic(getBGMusicCallback, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 网络连接判断
     */
    public boolean isNetworkConnected() {
        // True when an active network exists and is connected or still connecting, so a network
        // that is only connecting already counts as online.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
        return ni != null && ni.isConnectedOrConnecting();
    }


}
