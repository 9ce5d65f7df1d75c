/*
 * Drives the app's start tab. At creation it asks the server for today's journey. It then shows
 * either a day-by-day route book list, with an offline-download dialog, or, when there is no route
 * book, a local map page in a WebView for a free-form travel note. In free mode, LocationService
 * broadcasts move the map marker and the orientation sensor turns it. Photos, videos, voice clips
 * and album pictures go into a SQLite chain: travel (GPTraveJson) → daily path (GPTravelPathJson)
 * → loft marker (GPTravelDetailJson) → media (GPTravelLocDetailJson), with GPPathModel holding
 * scratch points not yet merged into a path. sqlDb, the date-based ids and mCurrentArrowLocation
 * are shared by all these steps. initTravelNote or onRestoreState must open sqlDb before any
 * database method runs, and each write ends by starting UpLoadService.
 */
package com.fenlalix.boluoyouji.ui.start;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.fenlalix.boluoyouji.ui.imagepicker.ImagePicker;
import com.fenlalix.boluoyouji.ui.imagepicker.bean.ImageItem;
import com.fenlalix.boluoyouji.ui.imagepicker.ui.ImageGridActivity;
import com.fenlalix.boluoyouji.ui.imagepicker.view.CropImageView;
import com.squareup.picasso.Picasso;
import com.fenlalix.boluoyouji.R;
import com.fenlalix.boluoyouji.TravelsApplication;
import com.fenlalix.boluoyouji.cn.sharesdk.onekeyshare.OnekeyShare;
import com.fenlalix.boluoyouji.cn.sharesdk.onekeyshare.ShareTools;
import com.fenlalix.boluoyouji.database.CupboardSQLiteOpenHelper;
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
import com.fenlalix.boluoyouji.service.LocationService;
import com.fenlalix.boluoyouji.service.UpLoadService;
import com.fenlalix.boluoyouji.ui.MainAc;
import com.fenlalix.boluoyouji.ui.SaveStatedFragment;
import com.fenlalix.boluoyouji.ui.adapter.AdapterSpots;
import com.fenlalix.boluoyouji.ui.me.AcLogin;
import com.fenlalix.boluoyouji.ui.me.GuideActivity;
import com.fenlalix.boluoyouji.ui.shelf.AcShelf;
import com.fenlalix.boluoyouji.ui.widget.VideoRecorder;
import com.fenlalix.boluoyouji.ui.widget.VoiceRecorder;
import com.fenlalix.boluoyouji.utils.CalculateDistance;
import com.fenlalix.boluoyouji.utils.CapturePhotoHelper;
import com.fenlalix.boluoyouji.utils.CompressImage;
import com.fenlalix.boluoyouji.utils.LogUtil;
import com.fenlalix.boluoyouji.utils.MediaFile;
import com.fenlalix.boluoyouji.utils.MyToast;
import com.fenlalix.boluoyouji.utils.SearchArray;
import com.fenlalix.boluoyouji.utils.TimeUtils;
import com.fenlalix.boluoyouji.utils.Tools;
import com.fenlalix.boluoyouji.video.AcVideoRecord;
import com.fenlalix.boluoyouji.video.MySoundPool;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides being the start fragment, it receives orientation events for the map heading. As
 * MainAc.PhotoListener it handles capture and video results, and as MainAc.GPSListener it is
 * called back after the user returns from the location settings screen. Its
 * CompressImage.SaveFileComplete callback, complete(), is empty.
 */
public class FgStart extends SaveStatedFragment implements SensorEventListener, MainAc.PhotoListener, MainAc.GPSListener, CompressImage.SaveFileComplete {
    /**
     * Created in onActivityCreated before the first server query. Every request method here
     * dereferences it, so none may run earlier.
     */
    private NetWorks netWorks = null;
    /**
     * Set to mActivity in onActivityCreated. The DistanceReceiver is unregistered through this
     * context, and the DAO and SharedPreferences calls also use it.
     */
    private Context context = null;
    /**
     * Set in onAttach. Held as MainAc so this fragment can write the activity's mAppTravelId,
     * mJourneyId, mSelectedDay and hasRouteBook fields and register itself as photo and GPS
     * listener.
     */
    private MainAc mMainActivity;
    /**
     * Only assigned in initTravelNote, so it stays null in route-book mode. JavaScript calls that
     * are not behind isWebViewFinished or a null check assume free mode is active.
     */
    private WebView webView = null;
    private ImageButton ibtRecord;
    private RoundCornerProgressBar roundCornerProgressBar;
    private TextView downloadTitle, downloadSize;
    private String date = "";
    private String userId = "";
    /**
     * Id of the server route book from the last successful response. The play button, the offline
     * download chain and the offline preference keys all use it.
     */
    private String journeyId = "";
    /**
     * Cover picture URL of the route book. share() only uses it as a remote image when it contains
     * ".jpg" or ".png".
     */
    private String imageUrl = "";
    /**
     * Raised after the no-route-book guide decision, so the guide is considered at most once per
     * fragment instance, even when need_refresh or mid_night trigger new queries.
     */
    int guideShowCount = 0;
    /**
     * Becomes true in onPageFinished. It gates showMyLocation, the heading updates and the
     * inaccurate-location broadcast, so no JavaScript is sent to a page that has not loaded yet.
     */
    private boolean isWebViewFinished = false;
    /**
     * True once the journey query has returned any response. ConnectionChangeReceiver re-runs the
     * query only while this is false.
     */
    private boolean isLoadSuccess = false;
    /**
     * Whether track recording is on. It is set when GPS is confirmed, and cleared by a long press
     * or by the mid_night broadcast. It is saved across process death in onSaveState.
     */
    private boolean hasRecord = false;

    /**
     * Action broadcast when recording stops, by a long press or by the day change.
     */
    public static final String STOP_RECORD = "fgstart_stop_record";
    /**
     * Action broadcast whenever recording starts, from checkCanUseGPS or gpsListenerResult.
     */
    public static final String START_RECORD = "fgstart_start_record";
    /**
     * Action broadcast after a new free-mode travel row is inserted, telling listeners the travel
     * list changed.
     */
    public static final String UPDATE_INFO = "create_new_travle";
    private Dialog dialogDelete;

    /**
     * JSON text of the last location shown on the map. While it is empty, the photo, video and
     * voice buttons only show a "locating" toast. reGetCurrentCity parses its x and y fields.
     */
    private String mCurrentLocation = "";//当前的定位

    /**
     * Filled asynchronously by JsInteration.getCurrentLocation, by splitting the page's answer on
     * commas. Index 0 and 1 go into GPPathModel as longitude and latitude, and saveFileToDatabase
     * compares index 2 with "0". It is null until the page first answers.
     */
    private String[] mCurrentArrowLocation;

    /**
     * First space-separated token of the geocoded address, used as the name of new lofts. An empty
     * value makes lofts fall back to the default name.
     */
    private String mCurrentCity;
    /**
     * Set once geocoding succeeds. After that, showMyLocation never geocodes again, even if the
     * city came back empty.
     */
    private boolean hasGetCurrentCity = false;

    /**
     * Download-progress dialog built in initRouteList. The callbacks of the download chain dismiss
     * it.
     */
    private AlertDialog downloadDialog;
    private ImageView routeBookPlay, downloadButton, downloadCancelButton;
    private static final String TAG = "FragmentStart";
    /**
     * Registered in onResume and unregistered in onPause, so heading updates stop while the
     * fragment is not visible.
     */
    private SensorManager mSensorManager;

    /**
     * Container that initRouteList, initTravelNote and initErrorView each clear and refill with
     * their own layout.
     */
    private RelativeLayout rlContainer;
    private AdapterSpots mAdapter;

    /**
     * Value written to the describetype column of new media rows: PHOTO, VIDEO or VOICE.
     * checkTodayHasData treats "1" and "2" as visual media.
     */
    private String mUploadType = PHOTO;
    private String mUploadTypeSuffix = "jpg";
    /**
     * Date-based id of today's free-mode travel, read by saveFileToDatabase, startLocation and
     * createTravelNote. It is always set together with mAppTravelId, so both normally hold the
     * same value.
     */
    private String mJourneyId = "";
    /**
     * Same value as mJourneyId. insertToPath and inflateRealPathByDay key their queries on this
     * copy.
     */
    private String mAppTravelId = "";
    /**
     * Stored as operateType on every inserted travel, path, loft and media row.
     */
    private String mDatabaseOperateType = "1";
    /**
     * Day number insertToPath uses for atDay. It stays "1", matching mSelectedDay in free mode.
     */
    private String disStartToday = "1";

    /**
     * Day number saveFileToDatabase and checkTodayHasData use for atDay. initTravelNote resets it
     * to "1".
     */
    private String mSelectedDay = "1";
    /**
     * Set just before the location settings screen opens and cleared on the first
     * gpsListenerResult. Later activity restarts therefore do not re-check GPS.
     */
    private boolean isOpenSettingGps = false;
    /**
     * Request code for ImageGridActivity. onActivityResult handles only this code together with
     * ImagePicker.RESULT_CODE_ITEMS.
     */
    public static final int IMAGE_PICKER = 121;
    private static final int REQUEST_IMAGE = 1;
    /**
     * Used when requesting storage permission. Location permission results arrive under request
     * code 8 in onRequestPermissionsResult instead.
     */
    private static final int RUNTIME_PERMISSION_REQUEST_CODE = 1;
    // 线路中断距离
    private static final double BREAK_DIS = 300.0;
    // 同一阁楼的最大距离
    private static final int SHELF_DIS = 250;
    private static final long TIME_INTERVAL = 300L;
    private ArrayList<String> mSelectPath = new ArrayList<String>();

    //无路书布局中控件
    private ImageButton ibtPic, ibtVideo, ibtVoice, ibtMapPlay, ibtExport;
    /**
     * Button that recentres the map on the user's position through setMyLocationTocenter.
     */
    private ImageView travelFocus;
    /**
     * Panel VoiceRecorder draws its recording view into. It is hidden again when a voice or video
     * result arrives.
     */
    private LinearLayout llcMedia;

    private boolean isUploading = true;

    /**
     * Journey from the last server response, or the offline journey found for today. The list
     * adapter, the download chain and sharing all read it.
     */
    private Journey journey;
    /**
     * Entry from the user-info list whose id matches journeyId. saveJourneyInfo copies its fields
     * into offlineUserJourney.
     */
    private UserInfo.UserJourney userJourney;
    /**
     * Parsed download descriptor. Its map and resource URLs drive the two-file download.
     */
    private DownLoadJourney downLoadJourney;
    /**
     * Created fresh in initRouteList. downloadCoverPic sets its picture path and saveJourneyInfo
     * fills the rest before storing it.
     */
    private OfflineUserJourney offlineUserJourney;

    //相关的数据库操作
    private CupboardSQLiteOpenHelper dbHelper;
    /**
     * Writable database opened in initTravelNote or onRestoreState. All the GP* SQL runs through
     * it, including from the background threads started in clickEventProcess.
     */
    private SQLiteDatabase sqlDb;

    /**
     * Stores the bundle as fragment arguments, so the system can re-create the fragment with the
     * same arguments.
     */
    public static FgStart newInstance(Bundle bundle) {
        FgStart fgStart = new FgStart();
        fgStart.setArguments(bundle);
        return fgStart;
    }

    /**
     * Used only to ask whether the GPS and network providers are enabled. The positions themselves
     * come from LocationService broadcasts.
     */
    private LocationManager mLocMan; //定位需要使用

    /**
     * Reset at the start of each saveFileToDatabase. It receives the _id of a loft found within
     * SHELF_DIS of the capture point, and stays empty when a new loft is needed.
     */
    private String hasLoftID;

    /**
     * Deprecated orientation sensor. In onSensorChanged its values[0] is read as the azimuth.
     */
    private Sensor mOrientation;

    private JSONObject mLocation;
    /**
     * Reused JSON object with a single "header" key. It is overwritten with each azimuth and sent
     * to moveAction1.
     */
    private JSONObject angle;

    //无路书操作再次恢复要用到
    private CapturePhotoHelper mCapturePhotoHelper;
    /**
     * Photo file the camera was writing to. It is saved in onSaveState so a photo taken while the
     * process was killed can still be stored.
     */
    private File mRestorePhotoFile;
    /**
     * Bundle key for the pending photo file. Its location array is stored under the key that
     * follows.
     */
    private static final String EXTRA_RESTORE_PHOTO = "extra_restore_photo";
    private static final String EXTRA_RESTORE_LOCATION = "extra_restore_location";
    /**
     * Media type codes, also stored as describetype in GPTravelLocDetailJson.
     */
    public static final String PHOTO = "1";
    public static final String VIDEO = "2";
    public static final String VOICE = "3";

    //录音
    private VideoRecorder videoRecorder;
    /**
     * Created in initTravelNote with voiceProcessListener. Each voice press calls showRecordView
     * with a new file name.
     */
    private VoiceRecorder voiceRecorder;
    // 视频
    private File videoFile;
    /**
     * Name and file reserved when the video button is pressed. photoListenerResult reads both
     * under request code 5 after AcVideoRecord returns.
     */
    private String videoName;
    /**
     * Length in milliseconds read back from the recorded video file, then divided by 1000 when
     * stored.
     */
    private int duration;

    /**
     * Only its audio source is set, in onCreateView. Voice capture itself goes through
     * VoiceRecorder.
     */
    private MediaRecorder mRecorders = new MediaRecorder();
    /**
     * Looping player started by playMusic when the free-mode map is built, and released in
     * onDestroy.
     */
    private MediaPlayer musicPlayer = null;

    /**
     * Created in initTravelNote. actionStart, actionStop and insertFlag are the ids SoundPool.load
     * returned for the start, stop and insert sounds. SoundPool loads asynchronously, so a play()
     * before loading finishes stays silent.
     */
    private SoundPool soundPool;
    private int actionStart;
    private int actionStop;
    private int insertFlag;

    /**
     * Saves only when a capture helper holds a photo file, that is, when the camera may be in
     * front while the process is killed. It stores the photo file, the last map location array,
     * mJourneyId and hasRecord, so onRestoreState can finish storing the photo.
     */
    @Override
    protected void onSaveState(Bundle outState) {
        super.onSaveState(outState);
        if (mCapturePhotoHelper != null) {
            LogUtil.e("FragmentStart从store中保存了了了");
            mRestorePhotoFile = mCapturePhotoHelper.getPhoto();
            if (mRestorePhotoFile != null) {
                outState.putSerializable(EXTRA_RESTORE_PHOTO, mRestorePhotoFile);
                outState.putStringArray(EXTRA_RESTORE_LOCATION, mCurrentArrowLocation);
                outState.putString("mJourneyId", mJourneyId);
                outState.putBoolean("hasRecord", hasRecord);
            }
        }
    }

    // 照片操作后恢复定位、录音
    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        // A null capture helper marks a fresh instance after process death. In that case
        // initTravelNote has not run, so this reopens the database itself and restores the ids. If
        // a photo was pending, it rebuilds the helper and stores the photo with isRestore true,
        // which skips the sound and the map shake that need a loaded page.
        super.onRestoreState(savedInstanceState);
        LogUtil.e("FragmentStart从restore中恢复了了了");
        if (mCapturePhotoHelper == null) {
            dbHelper = new CupboardSQLiteOpenHelper(mMainActivity);
            sqlDb = dbHelper.getWritableDatabase();
            mJourneyId = savedInstanceState.getString("mJourneyId");
            hasRecord = savedInstanceState.getBoolean("hasRecord");
            // 恢复照片及定位点
            mRestorePhotoFile = (File) savedInstanceState.getSerializable(EXTRA_RESTORE_PHOTO);
            if (mRestorePhotoFile != null) {
                mCapturePhotoHelper = new CapturePhotoHelper(mMainActivity, MediaFile.generateFileName(MediaFile.FileType_Image));
                mCapturePhotoHelper.setPhoto(mRestorePhotoFile);
                mCurrentArrowLocation = savedInstanceState.getStringArray(EXTRA_RESTORE_LOCATION);
                String picPath = mCapturePhotoHelper.getPicPath();
                // Takes the text between the last "/" and the last ".", so "/dir/IMG_1.jpg" yields
                // "IMG_1". The path must contain a dot after its last slash, otherwise substring
                // throws.
                String fileName = picPath.substring(picPath.lastIndexOf("/") + 1, picPath.lastIndexOf("."));
                LogUtil.e("文件名" + fileName + ",,,,,,,,," + mCapturePhotoHelper.getPicPath());
                // Restored photos are stored as PHOTO with a time length of "0" and a "jpg"
                // suffix, like freshly captured ones.
                saveFileToDatabase(fileName, mCapturePhotoHelper.getPicPath(), PHOTO,
                        "0", "jpg", false, true);
            }
        }
    }

    /**
     * Only inflates the frame layout, whose rlc_container later receives the route-book, free-mode
     * or retry layout. The recorder's microphone source is set before the view is returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRecorders.setAudioSource(MediaRecorder.AudioSource.MIC);
        return inflater.inflate(R.layout.fg_start_frame, container, false);
    }

    /**
     * Releases any earlier player first, so rebuilding free mode never leaves two looping players.
     * MediaPlayer.create returns null on failure; the following setLooping then throws, and the
     * catch only prints the stack trace.
     */
    private void playMusic() {
        if (musicPlayer != null) {
            musicPlayer.release();
        }
        try {
            musicPlayer = MediaPlayer.create(mMainActivity, R.raw.soundno);
            musicPlayer.setLooping(true);
            musicPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Undoes what onActivityCreated registered: the DistanceReceiver through context and the
     * connectivity receiver through mMainActivity. Both must have been registered, or
     * unregisterReceiver throws. It also releases the ORMLite helper, cancels OkHttp calls tagged
     * with this fragment and stops the looping music.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        unregisterReceiver();
        OpenHelperManager.releaseHelper();
        OkHttpUtils.getInstance().cancelTag(this);
        if (musicPlayer != null) {
            musicPlayer.stop();
            musicPlayer.release();
            musicPlayer = null;
        }
    }

    /**
     * Unregisters through the context field. It must run after onActivityCreated has assigned that
     * field.
     */
    public void unregisterReceiver(BroadcastReceiver receiver) {
        context.unregisterReceiver(receiver);
    }

    /**
     * Fixed order: show loading, register the connectivity receiver, get the location and sensor
     * services, register DistanceReceiver, then set context and netWorks before the first query,
     * because startQueryForHP dereferences netWorks. With a network, the server response decides
     * the layout. Without one, any offline journey covering today is shown, and the retry view
     * appears if none was found.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showLoading();
        //注册网络广播状态监听
        registerReceiver();

        mLocMan = (LocationManager) mMainActivity.getSystemService(Context.LOCATION_SERVICE);

        mSensorManager = (SensorManager) mMainActivity.getSystemService(Context.SENSOR_SERVICE);
        //方向传感器
        mOrientation = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);

        // Fresh JSON holders. angle is overwritten on every sensor event instead of being
        // reallocated.
        mLocation = new JSONObject();
        angle = new JSONObject();

        /** 注册自定义动态广播消息. */
        IntentFilter filter_dynamic = new IntentFilter();
        // Every action added here is dispatched by DistanceReceiver.onReceive. An action removed
        // here is never delivered there.
        filter_dynamic.addAction("location_service_action");
        filter_dynamic.addAction("location_service_action_notaccuracy");
        filter_dynamic.addAction("mid_night");
        filter_dynamic.addAction("need_refresh");
        filter_dynamic.addAction("update_address");
        filter_dynamic.addAction("update");
        receiver = new DistanceReceiver();
        mMainActivity.registerReceiver(receiver, filter_dynamic);

        // mRV is the root view kept by SaveStatedFragment. Layout lookups go through it instead of
        // getView().
        rlContainer = (RelativeLayout) mRV.findViewById(R.id.rlc_container);
        context = mActivity;
        netWorks = new NetWorks(context);
        // Reads the stored user id. It is sent with every journey query and re-read when
        // connectivity returns.
        userId = com.fenlalix.boluoyouji.common.data.UserInfo.getByKey(mActivity, "userid");
        if (isNetworkConnected()) {
            startQueryForHP(userId);
        } else {
            hideLoading();
            getOfflineJourney();
            // getOfflineJourney switches offline mode on only when it finds a journey covering
            // today, so offline mode still being off means nothing was found and the retry view is
            // needed.
            if (!TravelsApplication.isOfflineMode()) {
                initErrorView();
            }
        }

    }

    // ibVoice和ibVideo底部的触摸监听控制
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        // Returns false so the buttons' normal touch handling keeps running after this. Without a
        // location fix, only a toast is shown and nothing is recorded.
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int id = v.getId();
            if (!TextUtils.isEmpty(mCurrentLocation)) {
                processBtTouch(id, event.getAction());
            } else {
                Toast.makeText(mMainActivity, "正在努力获取您的位置...", Toast.LENGTH_SHORT).show();
            }
            return false;
        }
    };

    /**
     * Acts only on ACTION_DOWN. Both branches refresh the city name and ask the page for the
     * current arrow location, which arrives later in mCurrentArrowLocation. Voice opens the
     * recording panel and disables the other media buttons until voiceProcessListener re-enables
     * them. Video reserves a file and starts AcVideoRecord from the activity under request code 5.
     */
    private void processBtTouch(int id, int action) {
        // 按键Button按下处理
        if (action == MotionEvent.ACTION_DOWN) {
            reGetCurrentCity();
            if (id == R.id.ibt_voice) {
                MobclickAgent.onEvent(context, "YouJi_DianJi_LuZhiYuYin");
                // The page's answer arrives asynchronously through
                // JsInteration.getCurrentLocation, which overwrites mCurrentArrowLocation before
                // the recorded file is saved.
                webView.loadUrl("javascript:GetCurrentLocation()");
                // 开启录音等待view
                llcMedia.setVisibility(View.VISIBLE);
                ibtVoice.setVisibility(View.VISIBLE);
                forbidRightBtn();
                // The generated name becomes the voice file name that VoiceRecorder later reports
                // back through onVoiceSaved.
                voiceRecorder.showRecordView(llcMedia, MediaFile.generateFileName(MediaFile.FileType_Sound));

            } else if (id == R.id.ibt_video) {
                MobclickAgent.onEvent(context, "YouJi_DianJi_LuZhiShiPin");
                webView.loadUrl("javascript:GetCurrentLocation()");
                videoName = MediaFile.generateFileName(MediaFile.FileType_Video);
                // 开启录像
                videoFile = MediaFile.getOutputMediaFile(videoName, MediaFile.FileType_Video);
                Intent intent = new Intent(mMainActivity, AcVideoRecord.class);
                intent.putExtra("file_name", videoName);
                // Started from the activity rather than the fragment. The result is processed by
                // the request code 5 branch of photoListenerResult, which reads videoName and
                // videoFile set just above.
                mMainActivity.startActivityForResult(intent, 5);
            }
        }
    }

    /**
     * Handles only album picks from ImageGridActivity, which this fragment started for
     * IMAGE_PICKER. Camera and video results are processed in photoListenerResult.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.e("返回的请求码和结果码为" + requestCode + ",,,,,,,,," + resultCode);
        if (requestCode == IMAGE_PICKER && resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null) {
                // The picker puts an ArrayList of ImageItem under EXTRA_RESULT_ITEMS, so the
                // unchecked cast matches what was requested.
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                insertImages(images);
            }
        }
    }



    /**
     * Central click dispatcher reached through the onClickListener inherited from
     * SaveStatedFragment. Each branch is keyed by button id, and unknown ids fall through without
     * effect.
     */
    @Override
    public void clickEventProcess(View v, int id) {
        super.clickEventProcess(v, id);
        // Route-book mode: opens the spot overview of the server journey.
        if (id == R.id.ibt_play) {
            Bundle bundle = new Bundle();
            bundle.putString("journeyId", journeyId);
            startActivity(bundle, AcSpotOverView.class);
        } else if (id == R.id.ibt_play_nobook) {
            showDatabase();
            boolean b = checkTodayHasData();
            if (b) {
                Bundle bundle = new Bundle();
                bundle.putString("currentDay", mSelectedDay);
                bundle.putString("journeyID", mJourneyId);
                bundle.putStringArrayList("alldays", new ArrayList<String>());
                bundle.putString("travelId", "");
                // Title shown in the preview: today's date text followed by a fixed suffix.
                bundle.putString("travelName", Tools.getDate() + "我的游迹");
                startActivity(bundle, AcRoutePreview.class);
            } else {
                MyToast.showToast("当天无图片", mMainActivity);
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    insertToPath(false, true);
                }
            }).start();

        } else if (id == R.id.ibt_pic) {
            // Needs a location fix. Before the camera opens it asks the page for the current arrow
            // location, so mCurrentArrowLocation is fresh when the photo is saved.
            if (!TextUtils.isEmpty(mCurrentLocation)) {
                reGetCurrentCity();
                webView.loadUrl("javascript:GetCurrentLocation()");
                toTakePhoto();
            } else {
                Toast.makeText(mMainActivity, "正在努力获取您的位置...", Toast.LENGTH_SHORT).show();
            }

        } else if (id == R.id.ibt_video || id == R.id.ibt_voice) {

        } else if (id == R.id.ibt_export) {

            // disShow carries every file name already stored, so the picker receives what was
            // imported before. Scratch points are also merged on a background thread, so album
            // photos can be matched against up-to-date paths.
            Intent intent = new Intent(mMainActivity, ImageGridActivity.class);
            Bundle bundle = new Bundle();
            bundle.putCharSequenceArrayList("disShow", getDisShow());
            intent.putExtras(bundle);
            startActivityForResult(intent, IMAGE_PICKER);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    insertToPath(false, true);
                }
            }).start();


        } else if (id == R.id.ibt_no_routebook) {
            // Only starts when not already recording. The close icon and media buttons appear at
            // once; if the GPS prompt is cancelled, its listeners restore the idle icon and hide
            // the buttons again.
            if (!hasRecord) {
                soundPool.play(actionStart, 1, 1, 0, 0, 1);
                checkGPSPermission();
                ibtRecord.setImageResource(R.mipmap.ic_map_record_close);
                // 显示录制按钮
                showRightBtn();
            }
        }

    }

    /**
     * Collects the fileName column of every media row in the table, across all travels and
     * including rows marked deleted. The column holds absolute paths, because the inserts store
     * the path there.
     */
    private ArrayList<CharSequence> getDisShow() {
        ArrayList<CharSequence> disShow = new ArrayList<>();

        Cursor locDetailOrderCursor = sqlDb.rawQuery(
                "select fileName from GPTravelLocDetailJson ", null);
        while (locDetailOrderCursor.moveToNext()) {
            String fileName = locDetailOrderCursor.getString(locDetailOrderCursor
                    .getColumnIndex("fileName"));
            disShow.add(fileName);
        }
        locDetailOrderCursor.close();

        return disShow;
    }

    /**
     * Walks today's paths for mJourneyId and mSelectedDay, then their lofts, then their media
     * rows. It returns true at the first row not marked "yes" in isDelete whose describetype is
     * "1" or "2", so a day with only voice clips gives false. An exception is only logged and
     * returns the value reached so far.
     */
    private boolean checkTodayHasData() {
        boolean hasPic = false;
        try {
            ArrayList<String> pathArray = new ArrayList<>();
            //查询当天所有的线路数据
            Cursor pathJson = sqlDb.rawQuery(
                    "select * from GPTravelPathJson where highID=? and atDay=?",
                    new String[]{mJourneyId, mSelectedDay});
            while (pathJson.moveToNext()) {
                String detailId = pathJson.getString(pathJson.getColumnIndex("_id"));
                pathArray.add(pathJson.getString(pathJson.getColumnIndex("travelPath")));
                ArrayMap<Long, Integer> hasFLags = new ArrayMap<>();
                ArrayMap<String, String> idsPicPaths = new ArrayMap<>();
                Cursor travelDetail = sqlDb.rawQuery(
                        "select * from GPTravelDetailJson where highID = ?",
                        new String[]{detailId});
                while (travelDetail.moveToNext()) {
                    String detailLocId = travelDetail
                            .getString(travelDetail.getColumnIndex("_id"));

                    Cursor travelLocDetail = sqlDb.rawQuery(
                            "select * from GPTravelLocDetailJson where highID = ?",
                            new String[]{detailLocId});

                    int i = travelLocDetail.getCount();
                    LogUtil.e("FragmentStart当前阁楼详情总数量为" + i);
                    while (travelLocDetail.moveToNext()) {

                        String travelUrl = travelLocDetail.getString(travelLocDetail
                                .getColumnIndex("fileName"));
                        String fileType = travelLocDetail.getString(travelLocDetail
                                .getColumnIndex("describetype"));
                        String timeLength = travelLocDetail
                                .getString(travelLocDetail
                                        .getColumnIndex("timeLength"));
                        // isDelete holds "yes" or "no". Rows marked "yes" are skipped and never
                        // count as visual media.
                        String isDelete = travelLocDetail.getString(travelLocDetail // 是否删除: yes/no
                                .getColumnIndex("isDelete"));

                        if ("yes".equals(isDelete)) {
                            continue;
                        } else {
                            if ("1".equals(fileType) || "2".equals(fileType)) {
                                hasPic = true;
                                break;
                            }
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
            pathJson.close();
        } catch (Exception e) {
            LogUtil.e("FragmentStart添加阁楼线路信息异常，小地图" + e.toString() + ",,,,," + e.getMessage());
        }
        return hasPic;
    }


    // 录制按钮长按监听
    private void recordLongClick() {
        // Always resets the recording flag, icon and media buttons, even when no recording was
        // active. It then broadcasts STOP_RECORD, stops the page's line drawing and merges scratch
        // points with isDeleteAll true, so GPPathModel is fully emptied and an upload starts.
        // Unlike the click paths, this merge runs on the UI thread.
        hasRecord = false;
        ibtRecord.setImageResource(R.mipmap.ic_map_record);
        // 隐藏录制按钮
        hideRightBtn();
        sendStopRecordBroadcast();
        webView.loadUrl("javascript:stopDrawLine()");
        insertToPath(true, true);

    }

    /**
     * Tells listeners registered for STOP_RECORD that track recording ended.
     */
    private void sendStopRecordBroadcast() {
        Intent intent = new Intent();
        intent.setAction(STOP_RECORD);
        mMainActivity.sendBroadcast(intent);
    }

    /**
     * Tells listeners registered for START_RECORD that track recording began.
     */
    private void sendStartRecordBroadcast() {
        Intent intent = new Intent();
        intent.setAction(START_RECORD);
        mMainActivity.sendBroadcast(intent);
    }

    // 检测权限请求回调
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 1 is the storage request: a denial opens the settings dialog, but a grant does not
        // re-open the camera, so the user taps again. Code 8 reads only the first result: a grant
        // re-checks GPS and starts recording, a denial opens the same dialog.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogUtil.e("无路书申请结果。。。。。。。。。。。");
        if (requestCode == RUNTIME_PERMISSION_REQUEST_CODE) {
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        showMissingPermissionDialog();
                    }
                }
            }
        } else if (requestCode == 8) {
            LogUtil.e("无路书申请定位权限结果");
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {//同意授权
                checkCanUseGPS();
            } else {//拒绝授权
                showMissingPermissionDialog();
            }
        }
    }

    // 开启定位
    private void checkGPSPermission() {
        // Asks for no runtime permission. It goes straight to the GPS provider check.
        checkCanUseGPS();
    }

    /**
     * With GPS off, shows the prompt and changes no state. With GPS on, it creates today's
     * date-based ids, mirrors them into the activity, marks recording, starts LocationService in
     * recording mode, broadcasts START_RECORD and makes sure the travel row exists.
     */
    private void checkCanUseGPS() {
        boolean gps = mLocMan.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!gps) {
            showDeleteAlert();
        } else {
            mJourneyId = Tools.getSimpleDate();
            mAppTravelId = mJourneyId;
            mMainActivity.mAppTravelId = mAppTravelId;
            mMainActivity.mJourneyId = mAppTravelId;
            hasRecord = true;
            startLocation(true);
            sendStartRecordBroadcast();
            createTravelNote();
        }

    }

    /**
     * Inserts the travel row only when none exists for mAppTravelId, so a repeated start under the
     * same id reuses the existing row and sends no update broadcast.
     */
    private void createTravelNote() {
        //检查是不是有无路书游记
        Cursor travelId = sqlDb.rawQuery("select app_travelId from GPTraveJson where app_travelId=?",
                new String[]{mAppTravelId});
        if (travelId.getCount() == 0) {
            String userUpdateTime = Tools.getTimeStamp();
            String date = Tools.getDate();
            // Drops the first two characters of the date text before it becomes the travel-name
            // prefix.
            date = date.substring(2, date.length());
            //插入id景迹名称开始日期上传用户用户修改时间操作字段服务器绑定id
            String INSERT_TRAVELID = "REPLACE INTO GPTraveJson " +
                    "(app_travelId,journeyId,travelName,beginTime,uploadUser,operateType,userUpdateTime,ID) " +
                    "values (?,?,?,?,?,?,?,?)";
            // journeyId and ID are stored empty. The travel is keyed only by the local
            // app_travelId, and its begin time is today's date.
            sqlDb.execSQL(INSERT_TRAVELID, new Object[]{mAppTravelId, "", date + "我的游记", Tools.getDate(),
                    userId, mDatabaseOperateType, userUpdateTime, ""});
            LogUtil.e("FragmentStart新建了一个无路书游记" + date);
            sendUpdateInfo();//更新我的列表
        }
        travelId.close();
    }

    //弹出开启GPS提示dialog
    private void showDeleteAlert() {
        // Despite its name, this is the prompt to enable GPS. OK opens location settings. Cancel,
        // or dismissing with back, hides the media buttons and restores the idle record icon;
        // hasRecord was never set on this path.
        dialogDelete = new Dialog(mMainActivity, R.style.dialog);
        final LayoutInflater inflater = mMainActivity.getLayoutInflater();
        View viewDelete = inflater.inflate(R.layout.dg_gps, null);
        dialogDelete.setContentView(viewDelete, new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT));
        Window window = dialogDelete.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Forces the dialog to full width and wrap-content height. The custom dialog style would
        // otherwise size the window itself.
        dialogDelete.onWindowAttributesChanged(wl);
        Button btOk = (Button) viewDelete.findViewById(R.id.bt_ok);
        Button btCancel = (Button) viewDelete.findViewById(R.id.bt_cancel);

        TextView tipTitle = (TextView) viewDelete.findViewById(R.id.tip_title);

        tipTitle.setText("\"波罗游迹\"想要记录您的位置信息");

        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogDelete.dismiss();
                openGPSSetting();
            }
        });
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogDelete.dismiss();
                hideRightBtn();
                ibtRecord.setImageResource(R.mipmap.ic_map_record);
            }
        });
        dialogDelete.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                hideRightBtn();
                ibtRecord.setImageResource(R.mipmap.ic_map_record);
            }
        });
        dialogDelete.show();
    }

    /**
     * Raises isOpenSettingGps before launching, so gpsListenerResult knows the next return comes
     * from settings. If no activity handles the location settings action, the general settings
     * screen is tried; a failure there is only logged.
     */
    private void openGPSSetting() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        isOpenSettingGps = true;
        try {
            // Request code 9 is handled nowhere in this fragment. The return is noticed through
            // gpsListenerResult instead.
            startActivityForResult(intent, 9);// 设置完成后返回到原来的界面
        } catch (ActivityNotFoundException ex) {
            intent.setAction(Settings.ACTION_SETTINGS);
            try {
                startActivity(intent);
            } catch (Exception e) {
                LogUtil.e("FragmentStart打开gps设置异常" + e.toString());
            }
        }


    }


    /**
     * Called through MainAc.GPSListener. It acts only once after openGPSSetting. If GPS is now on,
     * recording starts as in checkCanUseGPS, except that the travel row is created before the
     * location service starts. If GPS is still off, the UI goes back to idle and location runs
     * without recording, so the map still follows the user.
     */
    @Override
    public void gpsListenerResult() {
        LogUtil.e("FragmentStart重新返回了onRestart");
        if (isOpenSettingGps) {
            LogUtil.e("FragmentStartgps重新返回了onRestart");
            isOpenSettingGps = false;
            boolean gps = mLocMan.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (gps) {
                mJourneyId = Tools.getSimpleDate();
                mAppTravelId = mJourneyId;
                mMainActivity.mAppTravelId = mAppTravelId;
                mMainActivity.mJourneyId = mAppTravelId;
                hasRecord = true;
                createTravelNote();
                startLocation(true);
                sendStartRecordBroadcast();
            } else {
                hideRightBtn();
                ibtRecord.setImageResource(R.mipmap.ic_map_record);
                startLocation(false);
            }
        }
    }

    /**
     * Merges the GPPathModel scratch points into today's paths for mAppTravelId. quaryCurrentPath
     * returns [points, times, length, duration, startX, startY, endX, endY]. A start within
     * BREAK_DIS of the last stored point extends the last path; otherwise path orders n+1 is
     * added, or orders 1 on a first path. A start coordinate of "0" means there are no scratch
     * points, so nothing is merged. It does nothing without an id or travel row, and exceptions
     * are only logged.
     */
    private void insertToPath(boolean isDeleteAll, boolean isUpLoad) {
        boolean empty = TextUtils.isEmpty(mAppTravelId);
        try {
            if (!empty) {
                String[] strs = quaryCurrentPath();
                //查询当天所有的路线进行比较,成功的话插入线路表
                String userUpdateTime = Tools.getTimeStamp();
                Cursor travelId = sqlDb.rawQuery("select app_travelId from GPTraveJson where app_travelId=?",
                        new String[]{mAppTravelId});
                // Only an existing travel row is extended. Without one, this method changes no
                // table.
                if (travelId.getCount() > 0) {//本地已有此无路书，开始操作
                    sqlDb.execSQL("update GPTraveJson set userUpdateTime=? where app_travelId=?",
                            new Object[]{userUpdateTime, mAppTravelId});
                    String travelDetailJsonHighId = "";
                    //有此id则开始进行新线路的判断
                    Cursor pathJson = sqlDb.rawQuery(
                            "select * from GPTravelPathJson where highID=? and atDay=?",
                            new String[]{mAppTravelId, disStartToday});
                    int pathCount = pathJson.getCount();
                    LogUtil.e("pathJson的数量为" + pathCount);
                    // Extending relies on orders running 1..n without gaps, so the row with orders
                    // equal to pathCount is the newest path.
                    if (pathCount > 0) {//此游记有线路了
                        LogUtil.e("已有线路了");
                        pathJson.moveToLast();
                        String lastPath = pathJson
                                .getString(pathJson.getColumnIndex("travelPath"));
                        LogUtil.e("最后一个线路的路径为" + lastPath);
                        if (!TextUtils.isEmpty(lastPath)) {
                            String[] lastPathPoints = lastPath.split(";");
                            // Points are stored as "x,y" pairs joined by ";". The last pair is the
                            // end of the newest path, and its two halves are split out next.
                            String lastPathPoint = lastPathPoints[lastPathPoints.length - 1];
                            LogUtil.e("已有线路的最后一个坐标为" + lastPathPoint);

                            //经过上面的步骤得到最后一段已有线路的重点经纬度值

                            String[] lastPathPointXY = lastPathPoint.split(",");
                            //和当前定位的距离进行判断
                            if (!strs[4].equalsIgnoreCase("0") && !strs[5].equalsIgnoreCase("0")) {
                                // Distance from the first scratch point to the stored end point.
                                // If the previous merge kept its last point in the scratch table,
                                // this distance is 0 and the line continues unbroken.
                                double pathLengthDiff = CalculateDistance
                                        .gps2mDouble(strs[4], strs[5], lastPathPointXY[0], lastPathPointXY[1]);
                                LogUtil.e("和上次记录的最后距离差为" + pathLengthDiff + "前后点为值为"
                                        + strs[4] + "," + strs[5] + "," + lastPathPointXY[0] + ","
                                        + lastPathPointXY[1]);
                                // For example, a gap of 120 appends to path n, while a gap of 450
                                // opens path n+1.
                                if (pathLengthDiff <= BREAK_DIS) {
                                    //在中断的判断内部
                                    Cursor pathJsonLastOders = sqlDb.rawQuery(
                                            "select * from GPTravelPathJson where highID=? and atDay=? and orders = ?",
                                            new String[]{mAppTravelId, disStartToday, pathCount + ""});
                                    if (pathJsonLastOders.moveToNext()) {
                                        travelDetailJsonHighId = pathJsonLastOders.getString(
                                                pathJsonLastOders.getColumnIndex("_id"));
                                        String travelPath = pathJsonLastOders.getString(
                                                pathJsonLastOders.getColumnIndex("travelPath"));
                                        String pathLength = pathJsonLastOders.getString(
                                                pathJsonLastOders.getColumnIndex("pathLength"));
                                        String pathTimes = pathJsonLastOders.getString(
                                                pathJsonLastOders.getColumnIndex("pathTimes"));
                                        String travelPointTime = pathJsonLastOders.getString(
                                                pathJsonLastOders.getColumnIndex("travelPointTime"));
                                        // Appends the scratch segment: "1,2;3,4" plus "3,4;5,6"
                                        // becomes "1,2;3,4;3,4;5,6". The point times are joined
                                        // the same way a few lines below.
                                        travelPath = travelPath + ";" + strs[0];
                                        LogUtil.e("更新前两地路径数据为" + pathLength + ",,,,,,,,,,"
                                                + strs[2]);
                                        // Path length and duration are running totals.
                                        // Tools.addTwoStr adds this segment's values, which
                                        // quaryCurrentPath measured from the segment's start and
                                        // end only.
                                        pathLength = Tools.addTwoStr(pathLength, strs[2]);
                                        LogUtil.e("更新后两地路径为" + pathLength);

                                        LogUtil.e("前后时间差为" + pathTimes + "," + strs[3]);
                                        pathTimes = Tools.addTwoStr(pathTimes, strs[3]);
                                        travelPointTime = travelPointTime + ";" + strs[1];

                                        ContentValues values = new ContentValues();
                                        values.put("travelPath", travelPath);
                                        values.put("pathLength", pathLength);
                                        values.put("pathTimes", pathTimes);
                                        values.put("travelPointTime", travelPointTime);
                                        values.put("userUpdateTime", userUpdateTime);
                                        sqlDb.update("GPTravelPathJson", values,
                                                "highID=? and atDay=? and orders = ?",
                                                new String[]{mAppTravelId, disStartToday,
                                                        pathCount + ""});


                                        LogUtil.e("最后一个路径为" + travelPath);
                                    }
                                    pathJsonLastOders.close();
                                } else {
                                    //超过最大中断距离，新建一条路线
                                    LogUtil.e("中断后新建线路");
                                    //插入线路表
                                    sqlDb.execSQL(
                                            "insert into GPTravelPathJson(atDay, orders, travelPath, " +
                                                    "pathLength, pathTimes, travelDate, userUpdateTime, " +
                                                    "travelPointTime, operateType, highID, ID) " +
                                                    "values(?,?,?,?,?,?,?,?,?,?,?)",
                                            new String[]{disStartToday, String.valueOf(pathCount + 1), strs[0], strs[2], strs[3],
                                                    Tools.getDate(), userUpdateTime, strs[1],
                                                    mDatabaseOperateType, mAppTravelId, ""});
                                    // execSQL returns no row id, so the new row is found again by
                                    // matching every inserted value, and its _id is taken.
                                    Cursor pathJsonQuaryId = sqlDb.rawQuery(
                                            "select _id from GPTravelPathJson where atDay=? and orders=?and travelPath=?and pathLength=?and pathTimes=?and travelDate=?and userUpdateTime=?and travelPointTime=?and operateType=?and highID=?",
                                            new String[]{disStartToday, String.valueOf(pathCount + 1), strs[0],
                                                    strs[2], strs[3], Tools.getDate(), userUpdateTime,
                                                    strs[1], mDatabaseOperateType, mAppTravelId});
                                    if (pathJsonQuaryId.moveToNext()) {
                                        travelDetailJsonHighId = pathJsonQuaryId
                                                .getString(pathJsonQuaryId.getColumnIndex("_id"));
                                    }
                                    pathJsonQuaryId.close();
                                }
                            }
                        }
                    } else {
                        if (!strs[4].equalsIgnoreCase("0") && !strs[5].equalsIgnoreCase("0")) {
                            LogUtil.e("新建线路");
                            //插入线路表
                            sqlDb.execSQL("insert into GPTravelPathJson(atDay, orders, travelPath, pathLength, pathTimes," +
                                            " travelDate, userUpdateTime, travelPointTime, operateType, highID, ID) " +
                                            "values(?,?,?,?,?,?,?,?,?,?,?)",
                                    new Object[]{disStartToday, "1", strs[0], strs[2], strs[3], Tools.getDate(), userUpdateTime, strs[1],
                                            mDatabaseOperateType, mAppTravelId, ""});
                            //此处请求id
                            Cursor pathJsonQuaryId = sqlDb.rawQuery("select _id from GPTravelPathJson where atDay=? and orders=?and travelPath=?and pathLength=?and pathTimes=?and travelDate=?and userUpdateTime=?and travelPointTime=?and operateType=?and highID=?",
                                    new String[]{mSelectedDay, "1", strs[0], strs[2], strs[3], Tools.getDate(), userUpdateTime, strs[1],
                                            mDatabaseOperateType, mJourneyId});
                            // travelDetailJsonHighId stays "" when no row matches, and the
                            // uploadType update below then touches no path row.
                            if (pathJsonQuaryId.moveToNext()) {
                                travelDetailJsonHighId = pathJsonQuaryId.getString(pathJsonQuaryId.getColumnIndex("_id"));
                            }
                            pathJsonQuaryId.close();
                        }
                    }
                    // In every branch the cursors are closed before the uploadType updates and the
                    // scratch cleanup below.
                    pathJson.close();
                    //请求结束,更新该列数据
                    sqlDb.execSQL("update GPTravelPathJson set uploadType = ? where _id=?",
                            new Object[]{"", travelDetailJsonHighId});
                    // Resets uploadType to empty on the touched path row and on the travel row.
                    sqlDb.execSQL("update GPTraveJson set uploadType = ? where app_travelId=?",
                            new Object[]{"", mAppTravelId});
                    //清空临时数据
                    if (isDeleteAll) {
                        // Stopping a recording empties the scratch table. Otherwise only the
                        // newest point is kept, so the next merge starts exactly where this path
                        // ended.
                        deleteTravelDatabaseTrue("GPPathModel");
                    } else {//只留下当前定位点
                        deleteTravelDatabase("GPPathModel");
                    }

                    // Merges done before a capture pass false and let the capture itself start the
                    // upload.
                    if (isUpLoad) {
                        upLoadTravelData();
                    }

                }
                travelId.close();
            }
        } catch (Exception e) {
            LogUtil.e("LocationService "
                    + "首次添加数据异常");
        }
    }

    //打印数据库内容
    private void showDatabase() {
        // Logs every row of the five free-mode tables, for inspection in the log output only.
        displayDatabase("GPPathModel");
        displayDatabase("GPTraveJson");
        displayDatabase("GPTravelPathJson");
        displayDatabase("GPTravelDetailJson");
        displayDatabase("GPTravelLocDetailJson");
    }

    /**
     * The table name is concatenated into the SQL. It is only called with the fixed names from
     * showDatabase.
     */
    private void displayDatabase(String name) {
        Cursor c = sqlDb.rawQuery("select * from " + name, null);
        String[] columnNames = c.getColumnNames();
        StringBuilder sb = new StringBuilder();
        LogUtil.e(name + "无路书数据个数为" + c.getCount());
        while (c.moveToNext()) {
            sb.setLength(0);
            for (String columnName : columnNames) {
                final String colValue = c.getString(c.getColumnIndex(columnName));
                sb.append(columnName).append(": ").append(colValue).append("\n");
            }
            Log.e("table_" + name, sb.toString());
        }
        c.close();
    }

    /**
     * Stores one captured file under today's path and the nearest loft. It skips files whose
     * absolute path is already stored, and stops if there is no journey id. Then it adds the
     * capture point to the scratch points and merges them like insertToPath, keyed on mJourneyId
     * and mSelectedDay. Next it picks a loft within SHELF_DIS or creates one, inserts the media
     * row, clears upload markers, draws a new marker and starts an upload. Any exception only
     * shows a "save failed" toast. isRestore suppresses the sound and the map shake.
     */
    private void saveFileToDatabase(String picName, String picAbsPath, String uploadType,
                                    String timeLength, String suffix, boolean isShoot, boolean isRestore) {
        // Cleared so that a loft matched by an earlier call cannot be reused for this file.
        hasLoftID = "";
        LogUtil.e("FragmentStartmJourneyId的值为" + mJourneyId);
        Cursor hasPicPath = sqlDb.rawQuery("select fileName from GPTravelLocDetailJson where fileName=?",
                new String[]{picAbsPath});
        // The fileName column holds absolute paths, so a file already stored, for example from an
        // album import, is never added twice.
        if (!hasPicPath.moveToNext()) {
            if (!TextUtils.isEmpty(mJourneyId)) {
                try {
                    // Kept in fields because the media insert further down reads mUploadType, not
                    // the parameter.
                    mUploadType = uploadType;
                    mUploadTypeSuffix = suffix;
                    // When the third field from the page is "0", pending scratch points are merged
                    // first, without upload, and the scratch table is emptied, so the capture
                    // point starts a new scratch sequence. A null location array throws here and
                    // ends in the failure toast.
                    if ("0".equals(mCurrentArrowLocation[2])) {
                        insertToPath(false, false);
                        deleteAllTravelDatabase("GPPathModel");
                    }
                    //把实时的经纬度和拍摄时间放入数据库
                    String INSERT_DATA = "REPLACE INTO GPPathModel " +
                            "(currentTime,longitude,latitude) values (?,?,?)";
                    // The capture point becomes a scratch row stamped with the current time of
                    // day, so it takes part in the path merge below.
                    sqlDb.execSQL(INSERT_DATA, new Object[]{Tools.getTimeHMS(), mCurrentArrowLocation[0],
                            mCurrentArrowLocation[1]});
                    // The result now ends at the capture point. strs[6] and strs[7] are therefore
                    // where the picture was taken, which the loft search uses.
                    String[] strs = quaryCurrentPath();
                    //查询当天所有的路线进行比较,成功的话插入线路表
                    String userUpdateTime = Tools.getTimeStamp();
                    // As in insertToPath, nothing below runs without a travel row for this id.
                    Cursor travelId = sqlDb.rawQuery("select app_travelId from GPTraveJson where app_travelId=?",
                            new String[]{mJourneyId});
                    if (travelId.getCount() > 0) {//本地已有此无路书，开始操作
                        //有此id才可以去信息表更新以及插入
                        sqlDb.execSQL("update GPTraveJson set userUpdateTime=? where app_travelId=?",
                                new Object[]{userUpdateTime, mJourneyId});
                        String travelDetailJsonHighId = "";
                        // Receives the _id of a path whose loft matched, when that path differs
                        // from the one just extended. Its uploadType is also reset later.
                        String travelDetailJsonHighIdNew = "";
                        //有此id则开始进行新线路的判断
                        Cursor pathJson = sqlDb.rawQuery(
                                "select * from GPTravelPathJson where highID=? and atDay = ?",
                                new String[]{mJourneyId, mSelectedDay});
                        int pathCount = pathJson.getCount();
                        LogUtil.e("无路书pathJson的数量为" + pathCount);
                        if (pathCount > 0) {//此游记有线路了
                            LogUtil.e("无路书已有线路了");
                            pathJson.moveToLast();
                            String lastPath = pathJson
                                    .getString(pathJson.getColumnIndex("travelPath"));
                            LogUtil.e("无路书最后一个线路的路径为" + lastPath);
                            if (!TextUtils.isEmpty(lastPath)) {
                                String[] lastPathPoints = lastPath.split(";");
                                String lastPathPoint = lastPathPoints[lastPathPoints.length - 1];
                                LogUtil.e("无路书已有线路的最后一个坐标为" + lastPathPoint);

                                //经过上面的步骤得到最后一段已有线路的重点经纬度值

                                String[] lastPathPointXY = lastPathPoint.split(",");
                                //和当前定位的距离进行判断
                                if (!strs[4].equalsIgnoreCase("0") && !strs[5].equalsIgnoreCase("0")) {
                                    // Same rule as insertToPath: at most BREAK_DIS from the last
                                    // stored point extends the newest path, a larger gap adds path
                                    // orders n+1.
                                    double pathLengthDiff = CalculateDistance
                                            .gps2mDouble(strs[4], strs[5], lastPathPointXY[0], lastPathPointXY[1]);
                                    LogUtil.e("无路书和上次记录的最后距离差为" + pathLengthDiff + "前后点为值为"
                                            + strs[4] + "," + strs[5] + "," + lastPathPointXY[0] + ","
                                            + lastPathPointXY[1]);
                                    if (pathLengthDiff <= BREAK_DIS) {
                                        //在中断的判断内部
                                        Cursor pathJsonLastOders = sqlDb.rawQuery(
                                                "select * from GPTravelPathJson where highID=? and atDay=? and orders = ?",
                                                new String[]{mJourneyId, mSelectedDay, pathCount + ""});
                                        if (pathJsonLastOders.moveToNext()) {
                                            travelDetailJsonHighId = pathJsonLastOders.getString(
                                                    pathJsonLastOders.getColumnIndex("_id"));
                                            String travelPath = pathJsonLastOders.getString(
                                                    pathJsonLastOders.getColumnIndex("travelPath"));
                                            String pathLength = pathJsonLastOders.getString(
                                                    pathJsonLastOders.getColumnIndex("pathLength"));
                                            String pathTimes = pathJsonLastOders.getString(
                                                    pathJsonLastOders.getColumnIndex("pathTimes"));
                                            String travelPointTime = pathJsonLastOders.getString(
                                                    pathJsonLastOders.getColumnIndex("travelPointTime"));
                                            travelPath = travelPath + ";" + strs[0];
                                            LogUtil.e("无路书更新前两地路径数据为" + pathLength + ",,,,,,,,,,"
                                                    + strs[2]);
                                            pathLength = Tools.addTwoStr(pathLength, strs[2]);
                                            LogUtil.e("无路书更新后两地路径为" + pathLength);

                                            LogUtil.e("无路书前后时间差为" + pathTimes + "," + strs[3]);
                                            pathTimes = Tools.addTwoStr(pathTimes, strs[3]);
                                            travelPointTime = travelPointTime + ";" + strs[1];

                                            ContentValues values = new ContentValues();
                                            values.put("travelPath", travelPath);
                                            values.put("pathLength", pathLength);
                                            values.put("pathTimes", pathTimes);
                                            values.put("travelPointTime", travelPointTime);
                                            values.put("userUpdateTime", userUpdateTime);
                                            sqlDb.update("GPTravelPathJson", values,
                                                    "highID=? and atDay=? and orders = ?",
                                                    new String[]{mJourneyId, mSelectedDay,
                                                            pathCount + ""});


                                            LogUtil.e("无路书最后一个路径为" + travelPath);
                                        }
                                        pathJsonLastOders.close();
                                    } else {
                                        //超过最大中断距离，新建一条路线
                                        LogUtil.e("无路书中断后新建线路");
                                        //插入线路表
                                        sqlDb.execSQL("insert into GPTravelPathJson(atDay, orders, travelPath, "
                                                        + "pathLength, pathTimes, travelDate, userUpdateTime, "
                                                        + "travelPointTime, operateType, highID, ID) "
                                                        + "values(?,?,?,?,?,?,?,?,?,?,?)",
                                                new String[]{mSelectedDay, String.valueOf(pathCount + 1), strs[0],
                                                        strs[2],
                                                        strs[3], Tools.getDate(), userUpdateTime, strs[1],
                                                        mDatabaseOperateType, mJourneyId, ""});
                                        Cursor pathJsonQuaryId = sqlDb.rawQuery(
                                                "select _id from GPTravelPathJson where atDay=? and orders=?and travelPath=?and pathLength=?and pathTimes=?and travelDate=?and userUpdateTime=?and travelPointTime=?and operateType=?and highID=?",
                                                new String[]{mSelectedDay, String.valueOf(pathCount + 1), strs[0],
                                                        strs[2], strs[3], Tools.getDate(), userUpdateTime,
                                                        strs[1], mDatabaseOperateType, mJourneyId});
                                        if (pathJsonQuaryId.moveToNext()) {
                                            travelDetailJsonHighId = pathJsonQuaryId
                                                    .getString(pathJsonQuaryId.getColumnIndex("_id"));
                                        }
                                        pathJsonQuaryId.close();
                                    }
                                } else {//拍摄时还没有定位点
                                    // Reached when the scratch start is "0". Only the newest
                                    // path's update time is refreshed, and its _id is taken so the
                                    // media still attaches to that path.
                                    LogUtil.e("无路书刚拍完，数据库还没值");
                                    //将线路的更新时间更新就行了
                                    Cursor pathJsonLastOders = sqlDb.rawQuery(
                                            "select * from GPTravelPathJson where highID=? and atDay=? and orders = ?",
                                            new String[]{mJourneyId, mSelectedDay, pathCount + ""});
                                    // Assumes a row with orders equal to pathCount exists. If not,
                                    // reading the _id throws, which ends in the failure toast.
                                    pathJsonLastOders.moveToNext();
                                    travelDetailJsonHighId = pathJsonLastOders.getString(
                                            pathJsonLastOders.getColumnIndex("_id"));
                                    ContentValues values = new ContentValues();
                                    values.put("userUpdateTime", userUpdateTime);
                                    sqlDb.update("GPTravelPathJson", values,
                                            "highID=? and atDay=? and orders = ?",
                                            new String[]{mJourneyId, mSelectedDay,
                                                    pathCount + ""});
                                    pathJsonLastOders.close();
                                }
                            }
                        } else {
                            //第一次当天
                            if (!strs[4].equalsIgnoreCase("0") && !strs[5].equalsIgnoreCase("0")) {
                                LogUtil.e("无路书新建线路");
                                //插入线路表
                                sqlDb.execSQL("insert into GPTravelPathJson(atDay, orders, travelPath, pathLength, pathTimes," +
                                                " travelDate, userUpdateTime, travelPointTime, operateType, highID, ID) " +
                                                "values(?,?,?,?,?,?,?,?,?,?,?)",
                                        new Object[]{mSelectedDay, "1", strs[0], strs[2], strs[3], Tools.getDate(), userUpdateTime, strs[1],
                                                mDatabaseOperateType, mJourneyId, ""});
                                //此处请求id
                                Cursor pathJsonQuaryId = sqlDb.rawQuery("select _id from GPTravelPathJson where atDay=? and orders=?and travelPath=?and pathLength=?and pathTimes=?and travelDate=?and userUpdateTime=?and travelPointTime=?and operateType=?and highID=?",
                                        new String[]{mSelectedDay, "1", strs[0], strs[2], strs[3], Tools.getDate(), userUpdateTime, strs[1],
                                                mDatabaseOperateType, mJourneyId});
                                if (pathJsonQuaryId.moveToNext()) {
                                    travelDetailJsonHighId = pathJsonQuaryId.getString(pathJsonQuaryId.getColumnIndex("_id"));
                                }
                                pathJsonQuaryId.close();
                            }
                        }
                        // Below, the scratch table is trimmed to its newest row, the capture
                        // point, which becomes the start of the next segment.
                        pathJson.close();

                        //=====================清空数据================
                        deleteTravelDatabase("GPPathModel");

                        boolean hasLoft = false;
                        //是不是系统景点
                        boolean isSystemScenic = false;
                        //阁楼的locationType
                        String secnicLocationType = "666";
                        // New lofts are named after the geocoded city, or the default text while
                        // no city is known.
                        String scenicName;
                        //景点名字
                        if (TextUtils.isEmpty(mCurrentCity)) {
                            scenicName = "时空阁楼";
                        } else {
                            scenicName = mCurrentCity;
                        }

                        //阁楼的locationId用当前时间戳
                        String loftLocationId = String.valueOf(System.currentTimeMillis());
                        // Receives the _id of the loft the media row will belong to, whether found
                        // or newly inserted.
                        String TravelLocDetailJsonHighId = "";

                        //标识景点和阁楼
                        String scenicType = "1";
                        // Without a path id, the proximity search is skipped and a loft is
                        // inserted with an empty highID.
                        if (!TextUtils.isEmpty(travelDetailJsonHighId)) {
                            Cursor pathShelfJson = sqlDb.rawQuery(
                                    "select * from GPTravelPathJson where highID = ? and atDay = ?",
                                    new String[]{mJourneyId, mSelectedDay});
                            // 当前线路的所有阁楼的总数
                            int loftCount = 0;
                            // Scans every path of the day. loftCount is overwritten on each pass,
                            // so afterwards it holds the loft count of the last path scanned, and
                            // a new loft gets that count plus one as its orders.
                            while (pathShelfJson.moveToNext()) {
                                Cursor travelDetail = sqlDb.rawQuery(
                                        "select * from GPTravelDetailJson where highID = ? ",
                                        new String[]{pathShelfJson.getString(pathShelfJson
                                                .getColumnIndex("_id"))});
                                loftCount = travelDetail.getCount();
                                LogUtil.e("FragmentStart此线路下所有的阁楼数量为" + loftCount);
                                if (loftCount > 0) {//有阁楼
                                    // A capture end coordinate of "0" counts as found, so no loft
                                    // is created. With hasLoftID still empty, only the failure log
                                    // runs, and the media row is added only if an earlier pass
                                    // left a loft _id behind.
                                    if (!strs[6].equalsIgnoreCase("0") && !strs[7].equalsIgnoreCase("0")) {
                                        // The do-while stops at the first loft within SHELF_DIS or
                                        // at the end of the cursor. Once a match exists, each
                                        // later path still has its first loft tested once, and a
                                        // match there replaces hasLoftID.
                                        do {
                                            if (!travelDetail.moveToNext()) {
                                                break;
                                            }

                                            String coordinates = travelDetail
                                                    .getString(travelDetail.getColumnIndex("coordinates"));
                                            TravelLocDetailJsonHighId = travelDetail.getString(travelDetail
                                                    .getColumnIndex("_id"));

                                            String[] coordinatesXY = coordinates.split(",");
                                            double pathLengthDiff = CalculateDistance
                                                    .gps2mDouble(strs[6], strs[7], coordinatesXY[0],
                                                            coordinatesXY[1]);
                                            // For example, a loft 180 away is reused, while one
                                            // 300 away is not, since SHELF_DIS is 250.
                                            if (pathLengthDiff <= SHELF_DIS) {
                                                LogUtil.e("无路书阁楼间距离为+" + pathLengthDiff);
                                                hasLoftID = TravelLocDetailJsonHighId;
                                                hasLoft = true;
                                                travelDetailJsonHighIdNew = pathShelfJson.getString(pathShelfJson
                                                        .getColumnIndex("_id"));
                                            }
                                        } while (!hasLoft);
                                    } else {
                                        hasLoft = true;
                                        LogUtil.e("无路书刚拍完，还没有新的位置可用");
                                    }
                                }
                                travelDetail.close();
                            }
                            pathShelfJson.close();
                            if (hasLoft) {
                                // An existing loft is reused: its update time is refreshed and its
                                // marker is shaken, unless this is a restore after process death.
                                if (!TextUtils.isEmpty(hasLoftID)) {
                                    LogUtil.e("无路书只需要更新阁楼");
                                    Cursor pathJsonDetailLastOders = sqlDb.rawQuery(
                                            "select * from GPTravelDetailJson where _id=?",
                                            new String[]{hasLoftID});
                                    pathJsonDetailLastOders.moveToNext();
                                    TravelLocDetailJsonHighId = pathJsonDetailLastOders
                                            .getString(pathJsonDetailLastOders
                                                    .getColumnIndex("_id"));
                                    String locationId = pathJsonDetailLastOders
                                            .getString(pathJsonDetailLastOders.getColumnIndex("locationId"));
                                    pathJsonDetailLastOders.close();
                                    ContentValues values = new ContentValues();
                                    values.put("userUpdateTime", userUpdateTime);
                                    sqlDb.update("GPTravelDetailJson", values, "_id = ?",
                                            new String[]{hasLoftID});
                                    JSONObject shakeMaker = new JSONObject();
                                    shakeMaker.put("id", locationId);
                                    if (!isRestore) {
                                        soundPool.play(insertFlag, 1, 1, 0, 0, 1);
                                        // shakeMaker contains only the id key, and locationId
                                        // values created here are digit timestamps, so the plain
                                        // single quotes are not broken.
                                        webView.loadUrl("javascript:shakeMyGraphics('" + shakeMaker.toString() + "')");
                                    }
                                } else {
                                    LogUtil.e("FragmentStart更新阁楼失败");
                                }
                            } else {
                                //插入新的阁楼
                                //插入阁楼数据
                                sqlDb.execSQL("insert into GPTravelDetailJson(orders, locationId, coordinates, "
                                                + "locName, operateType, highID, note, userUpdateTime, "
                                                + "scenicType, ID, locationType) "
                                                + "values(?,?,?,?,?,?,?,?,?,?,?)",
                                        new String[]{String.valueOf(loftCount + 1), loftLocationId,
                                                strs[6] + "," + strs[7],
                                                scenicName, mDatabaseOperateType, travelDetailJsonHighId, "",
                                                userUpdateTime, scenicType, "", secnicLocationType});
                                // The new loft is found again by its update timestamp. If two rows
                                // share the same timestamp, the first one returned wins.
                                Cursor cursorTempd = sqlDb.rawQuery(
                                        "select _id from GPTravelDetailJson where userUpdateTime=?",
                                        new String[]{userUpdateTime});
                                //此处请求id
                                if (cursorTempd.moveToNext()) {
                                    TravelLocDetailJsonHighId = cursorTempd
                                            .getString(cursorTempd.getColumnIndex("_id"));
                                    LogUtil.e("新增建阁楼的id为" + TravelLocDetailJsonHighId);
                                }
                                cursorTempd.close();
                            }
                        } else {
                            //插入阁楼数据
                            sqlDb.execSQL("insert into GPTravelDetailJson(orders, locationId, coordinates, locName, "
                                            + "operateType, highID, note, userUpdateTime, "
                                            + "scenicType, ID,locationType) "
                                            + "values(?,?,?,?,?,?,?,?,?,?,?)",
                                    new Object[]{"1", String.valueOf(loftLocationId), strs[6] + "," + strs[7],
                                            scenicName,
                                            mDatabaseOperateType, travelDetailJsonHighId, "",
                                            userUpdateTime, scenicType, "", secnicLocationType});
                            Cursor cursorTempd = sqlDb.rawQuery(
                                    "select _id from GPTravelDetailJson where userUpdateTime=?",
                                    new String[]{userUpdateTime});
                            //此处请求id
                            if (cursorTempd.moveToNext()) {
                                TravelLocDetailJsonHighId = cursorTempd
                                        .getString(cursorTempd.getColumnIndex("_id"));
                                LogUtil.e("无路书新建阁楼的id为，，，" + TravelLocDetailJsonHighId);
                            }
                            cursorTempd.close();
                        }

                        //插入阁楼详情
                        if (!TextUtils.isEmpty(TravelLocDetailJsonHighId)) {
                            Cursor locDetailOrderCursor = sqlDb.rawQuery(
                                    "select orders from GPTravelLocDetailJson where highID=?",
                                    new String[]{TravelLocDetailJsonHighId});
                            // The next media orders is the current count plus one, so a loft with
                            // 2 files gives the new file orders "3".
                            int locDetailOrder = locDetailOrderCursor.getCount();
                            locDetailOrderCursor.close();

                            //插入新的阁楼详情数据
                            sqlDb.execSQL("insert into GPTravelLocDetailJson(app_travelLocDetailId, orders, describetype, "
                                            + "filePath, fileName, note, isShow, userUpdateTime, "
                                            + "shootingTime, operateType, highID, totalTime, uploadType, timeLength) "
                                            + "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                                    new Object[]{"", String.valueOf(locDetailOrder + 1),
                                            mUploadType, picName, picAbsPath, "", "1", userUpdateTime, userUpdateTime,
                                            mDatabaseOperateType, TravelLocDetailJsonHighId, "", "", timeLength});
                            // Column mapping of the insert above: filePath receives the short
                            // picName and fileName receives the absolute path, which the duplicate
                            // checks compare against.
                            LogUtil.e("无路书新建了一个阁楼详情");
                            // The loft, path and travel rows touched by this capture all get
                            // uploadType reset to empty, so the upload covers them together.
                            sqlDb.execSQL("update GPTravelDetailJson set uploadType = ? where _id=?",
                                    new Object[]{"", TravelLocDetailJsonHighId});
                            sqlDb.execSQL("update GPTravelPathJson set uploadType = ? where _id=?",
                                    new Object[]{"", travelDetailJsonHighId});
                            sqlDb.execSQL("update GPTraveJson set uploadType = ? where app_travelId=?",
                                    new Object[]{"", mJourneyId});
                            if (!TextUtils.isEmpty(travelDetailJsonHighIdNew)) {
                                sqlDb.execSQL("update GPTravelPathJson set uploadType = ? where _id=?",
                                        new Object[]{"", travelDetailJsonHighIdNew});
                            }
                            // Only newly created lofts get a marker. A reused loft was already
                            // drawn and was shaken above.
                            if (!hasLoft) {
                                addFlagsToMap(loftLocationId, isSystemScenic, scenicName, secnicLocationType);
                            }

                            // On devices whose brand is "samsung", the upload starts 300 ms later
                            // through mHandler; everywhere else it starts immediately.
                            if ("samsung".equalsIgnoreCase(Build.BRAND)) {
                                mHandler.sendEmptyMessageDelayed(0, 300);
                            } else {
                                upLoadTravelData();
                            }

                        }
                    }
                    travelId.close();

                } catch (Exception e) {
                    MyToast.showToast("保存失败", mMainActivity);
                }
            }
        }
        hasPicPath.close();
    }

    /**
     * Broadcasts UPDATE_INFO so listening screens can reload the travel list after a new travel
     * row.
     */
    private void sendUpdateInfo() {
        Intent intent = new Intent();
        intent.setAction(UPDATE_INFO);
        mMainActivity.sendBroadcast(intent);
    }

    /**
     * Keeps only the row with the highest _id. Rows 4, 5 and 9 leave only 9; an empty table stays
     * empty.
     */
    private void deleteTravelDatabase(String name) {
        sqlDb
                .execSQL("DELETE FROM " + name + " where _id != ( select max(_id) from " + name + ")");
    }

    /**
     * Empties the whole table, as deleteAllTravelDatabase does.
     */
    private void deleteTravelDatabaseTrue(String name) {
        sqlDb
                .execSQL("DELETE FROM " + name);
    }

    private void deleteAllTravelDatabase(String name) {
        sqlDb
                .execSQL("DELETE FROM " + name);
    }

    /**
     * Looks up the loft's coordinates by locationId and does nothing if none are stored. The
     * marker JSON goes through toJsStringLiteral, because loft names may contain quotes or other
     * non-alphanumeric text. The guide check and the menu buttons run even when building the JSON
     * failed.
     */
    private void addFlagsToMap(String loftLocationId, boolean isSystemScenic, String scenicName, String type) {
        LogUtil.e("fgstart 插旗数据为" + loftLocationId + isSystemScenic + scenicName +
                type);
        Cursor travelDetail = sqlDb.rawQuery(
                "select * from GPTravelDetailJson where locationId = ?",
                new String[]{loftLocationId});
        String xy = "";
        if (travelDetail.moveToNext()) {
            xy = travelDetail.getString(travelDetail
                    .getColumnIndex("coordinates"));
        }
        travelDetail.close();
        if (!TextUtils.isEmpty(xy)) {
            try {
                String[] strs = xy.split(",");
                JSONObject addMakerData = new JSONObject();
                JSONObject shakeMaker = new JSONObject();
                addMakerData.put("x", strs[0]);
                addMakerData.put("y", strs[1]);
                addMakerData.put("locationName", scenicName);
                addMakerData.put("id", loftLocationId);
                shakeMaker.put("id", loftLocationId);
                // isSystemScenic is always false in this file's calls, so new lofts take the
                // addMarker branch with type "666".
                if (isSystemScenic) {
                    addMakerData.put("locationType", type);
                    LogUtil.e("无路书系统景点插旗数据为" + addMakerData.toString());
                    webView.loadUrl(
                            "javascript:addSystemMarker(" + toJsStringLiteral(addMakerData.toString()) + ")");
                    webView.loadUrl("javascript:shakeMyGraphics('" + shakeMaker.toString() + "')");
                } else {
                    addMakerData.put("locationType", "666");
                    LogUtil.e("无路书新建景点插旗数据为" + addMakerData.toString());
                    webView.loadUrl(
                            "javascript:addMarker(" + toJsStringLiteral(addMakerData.toString()) + ")");
                    webView.loadUrl("javascript:shakeMyGraphics('" + shakeMaker.toString() + "')");
                }
                soundPool.play(insertFlag, 1, 1, 0, 0, 1);
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.e("无路书json转换数据异常");
            }

            openGuide();
            showRightDownBtn();
        }

    }


    /**
     * The guide flag defaults to true when absent, and nothing in this method writes it.
     */
    private void openGuide() {
        SharedPreferences sp = mMainActivity.getSharedPreferences("sp_user",
                Context.MODE_PRIVATE);
        boolean isFirst = sp.getBoolean("TRAVEL_NOTE_2_FIRST", true);
        Bundle bundle = new Bundle();
        if (isFirst) {
            bundle.putInt("guide_flag", GuideActivity.TRAVEL_NOTE_2);
            startActivity(bundle, GuideActivity.class);
        }
    }

    /**
     * Starts UpLoadService with operation 1. The service decides what to send.
     */
    private void upLoadTravelData() {
        Intent intent = new Intent(mMainActivity, UpLoadService.class);
        intent.putExtra("upload_operate", 1);
        mMainActivity.startService(intent);
    }

    private void toTakePhoto() {

        // 低版本直接拍照
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and above the camera opens only with storage permission. Otherwise the
            // permission is requested, and onRequestPermissionsResult handles a denial.
            if (ActivityCompat.checkSelfPermission(mMainActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG, "granted permission!");
                turnOnCamera();

            } else {
                Log.i(TAG, "denied permission!");
                // The rationale check is only logged. The request is sent either way.
                if (ActivityCompat.shouldShowRequestPermissionRationale(mMainActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Log.i(TAG, "should show request permission rationale!");
                }
                requestPermission();
            }
        } else {
            turnOnCamera();
        }

    }

    /**
     * Creates the helper once and afterwards only renames its target file, so the helper always
     * points at the newest photo when the result comes back.
     */
    private void turnOnCamera() {
        if (mCapturePhotoHelper == null) {
            mCapturePhotoHelper = new CapturePhotoHelper(mMainActivity, MediaFile.generateFileName(MediaFile.FileType_Image));
        } else {
            // onActivityResult中回调时需要
            mCapturePhotoHelper.setFileName(MediaFile.generateFileName(MediaFile.FileType_Image));
        }
        mCapturePhotoHelper.capture();
    }

    // 申请储存权限
    private void requestPermission() {
        // The system answers in onRequestPermissionsResult under RUNTIME_PERMISSION_REQUEST_CODE.
        ActivityCompat.requestPermissions(mMainActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                RUNTIME_PERMISSION_REQUEST_CODE);
    }


    /**
     * Route-book mode builds the list and copies the server journey id into both activity ids. It
     * stores the day number since the begin date as the activity's selected day; when
     * TimeUtils.getBetweenToDay returns 1, an analytics event is also sent. Otherwise free mode is
     * built, and the loading view is hidden later in onPageFinished.
     */
    private void initView(boolean hasRouteBook, Journey journey) {

        if (hasRouteBook) {
            initRouteList(journey);
            hideLoading();
            mMainActivity.mAppTravelId = journey.getJourneyId();
            mMainActivity.mJourneyId = journey.getJourneyId();
            int dis = TimeUtils.getBetweenToDay(journey.getBeginTime());
            if (dis == 1) {
                MobclickAgent.onEvent(context, "TeShu_ZhanShi_YouLuShuYouJi");
            }
            LogUtil.e("fgstart距离今天天数为" + dis);
            mMainActivity.mSelectedDay = String.valueOf(dis);
            mMainActivity.hasRouteBook = true;
        } else {
            MobclickAgent.onEvent(context, "TeShu_ZhanShi_WuLuShuYouJi");
            initTravelNote();
            LogUtil.e("fgstart 进入无路书");
        }
    }

    /**
     * Replaces the container with the retry layout. The retry button is found through the root
     * view after inflation.
     */
    private void initErrorView() {
        rlContainer.removeAllViews();
        mActivity.getLayoutInflater().inflate(R.layout.dg_re_try_connect, rlContainer, true);
        Button bt_retry = (Button) mRV.findViewById(R.id.bt_retry);
        bt_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNetworkConnected()) {

                }
            }
        });
    }

    /**
     * Rows with itemType 0 are ignored. Other rows build a bundle with the journey and a day
     * number of position plus one, so row 0 is day "1", and open the route-book guide while its
     * first-use flag is unset.
     */
    private AdapterSpots.OnListItemClickListener onListItemClickListener = new AdapterSpots.OnListItemClickListener() {
        @Override
        public void onItemClick(int id, int position, int itemType) {
            if (itemType != 0) {
                Log.d("ICY", "Item -" + position + " clicked");
                Bundle bundle = new Bundle();
                bundle.putSerializable("routeBook", journey);
                bundle.putString("dayTh", String.valueOf(position + 1));

                SharedPreferences sp = context.getSharedPreferences("sp_user", Context.MODE_PRIVATE);
                boolean isFirst = sp.getBoolean("ROUTE_BOOK_FIRST", true);
                if (isFirst) {
                    bundle.putInt("guide_flag", GuideActivity.ROUTE_BOOK);
                    startActivity(bundle, GuideActivity.class);
                }

            }
        }
    };

    private boolean isChecking = false;

    /**
     * Handles the first step of the offline download. Status "00" with both a map and a resource
     * URL starts the map download, which chains the resource, the picture, the day plans, the user
     * info and the cover. Without both URLs, it shows a toast and puts the dialog back into its
     * idle state.
     */
    private MyStringCallBack downLoadJourneyCallback = new MyStringCallBack(context) {
        @Override
        public void onError(Call call, Exception e, int id) {

        }

        @Override
        public void onResponse(String response, int id) {
            ParseJsonToClass parseJsonToClass = new ParseJsonToClass(response);
            if (parseJsonToClass.getStatus().equals("00") && !parseJsonToClass.getMessage().equals("")) {
                downLoadJourney = (DownLoadJourney) parseJsonToClass.getMessage();
                if ((!downLoadJourney.getMap().equals("")) && (!downLoadJourney.getResource().equals(""))) {
                    downLoadMap(downLoadJourney.getMap());
                } else {
                    MyToast.showToast("对不起，该路书暂时还没有离线包", getContext());
                    downloadButton.setTag(true);
                    downloadButton.setImageResource(R.mipmap.download_button);
                    roundCornerProgressBar.setProgress(0);
                    downloadCancelButton.setClickable(true);
                    downloadCancelButton.setAlpha(1f);
                    downloadDialog.dismiss();
                }
            }
        }
    };


    /**
     * Decides the start tab after the journey query. Errors show the retry view. A status of "00"
     * with a non-empty day list means a route book. Otherwise the first-use guide may appear, only
     * on tab 0 and once per instance, with the variant chosen by TRAVEL_NOTE_FIRST. Then initView
     * builds the layout.
     */
    private MyStringCallBack startQueryForHPCallback = new MyStringCallBack(context) {
        @Override
        public void onError(Call call, Exception e, int id) {
            isLoadSuccess = false;
            hideLoading();
            Log.e(TAG, "get start on error");
            initErrorView();
        }

        @Override
        public void onResponse(String response, int id) {
            // Set before parsing, so any response, even one without a route book, stops the
            // connectivity receiver from querying again.
            isLoadSuccess = true;
            Log.e(TAG, "get journey:" + response);
            ParseJsonToClass parseJsonToClass = new ParseJsonToClass(response);
            journey = (Journey) parseJsonToClass.getMessage();

            boolean hasRouteBook = false;
            if (parseJsonToClass.getStatus().equals("00") && journey != null && journey.getInfo() != null) {
                if (journey.getInfo().size() > 0) {
                    hasRouteBook = true;
                    imageUrl = journey.getPic();
                    journeyId = journey.getJourneyId();
                }
            }

            if (mMainActivity.getCurrentPosition() == 0 && !hasRouteBook && guideShowCount == 0) {
                SharedPreferences sp = mMainActivity.getSharedPreferences("sp_user",
                        Context.MODE_PRIVATE);
                boolean isFirst = sp.getBoolean("NO_ROUTE_BOOK_FIRST", true);
                boolean choice = sp.getBoolean("TRAVEL_NOTE_FIRST", true);
                Bundle bundle = new Bundle();

                if (isFirst) {
                    if (choice) {
                        bundle.putInt("guide_flag", GuideActivity.NO_ROUTE_BOOK);
                        startActivity(bundle, GuideActivity.class);
                    } else {
                        bundle.putInt("guide_flag", GuideActivity.NO_ROUTE_BOOK_WITHOUT_1);
                        startActivity(bundle, GuideActivity.class);
                    }
                }
                guideShowCount++;
            }

            initView(hasRouteBook, journey);
        }
    };

    /**
     * Builds the route-book layout: cover image, day list and the hidden download dialog. The
     * download button's tag records its state: true means idle and a press starts downloading and
     * locks the close button; false means downloading and a press cancels the requests tagged
     * "download" and resets the bar.
     */
    private void initRouteList(Journey journey) {
        offlineUserJourney = new OfflineUserJourney();
        rlContainer.removeAllViews();

        View startView = LayoutInflater.from(mActivity).inflate(R.layout.fg_start, rlContainer, true);
        //初始化头部图片
        ImageView ivTop = (ImageView) mRV.findViewById(R.id.iv_top);
        // An empty picture URL keeps the layout's default image.
        if (!journey.getPic().equals("")) {
            Picasso.with(mActivity).load(journey.getPic()).placeholder(R.drawable.pic_1).error(R.drawable.pic_1)
                    .into(ivTop);
        }


        routeBookPlay = (ImageView) startView.findViewById(R.id.ibt_play);
        // In offline mode the play button is hidden, because the overview it opens is reached
        // through the network.
        if (TravelsApplication.isOfflineMode()) {
            routeBookPlay.setVisibility(View.INVISIBLE);
        } else {
            routeBookPlay.setVisibility(View.VISIBLE);
        }
        RecyclerView mRecyclerView = (RecyclerView) mRV.findViewById(R.id.rv);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        mAdapter = new AdapterSpots(journey, context, mRecyclerView);
        mAdapter.setOnItemClickListener(onListItemClickListener);
        mRecyclerView.setAdapter(mAdapter);

        ImageButton ibtPlay = (ImageButton) mRV.findViewById(R.id.ibt_play);
        ibtPlay.setOnClickListener(onClickListener);

        View view = LayoutInflater.from(context).inflate(R.layout.alertdialog_download, null);
        downloadTitle = (TextView) view.findViewById(R.id.download_text);
        downloadSize = (TextView) view.findViewById(R.id.download_size);
        roundCornerProgressBar = (RoundCornerProgressBar) view.findViewById(R.id.download_progressbar);
        roundCornerProgressBar.setProgressColor(Color.parseColor("#ed3b27"));
        // Max 1, because FileCallBack reports progress as a fraction from 0 to 1.
        roundCornerProgressBar.setMax(1);
        roundCornerProgressBar.setRadius(2);
        downloadButton = (ImageView) view.findViewById(R.id.download_control);
        downloadButton.setTag(true);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean flag = (boolean) view.getTag();
                if (flag) {
                    view.setTag(false);
                    ((ImageView) view).setImageResource(R.mipmap.download_cancel);
                    downLoadJourney(journeyId);
                    downloadCancelButton.setClickable(false);
                    downloadCancelButton.setAlpha(0.6f);
                } else {
                    view.setTag(true);
                    ((ImageView) view).setImageResource(R.mipmap.download_button);
                    OkHttpUtils.getInstance().cancelTag("download");
                    roundCornerProgressBar.setProgress(0);
                    downloadCancelButton.setClickable(true);
                    downloadCancelButton.setAlpha(1f);
                }
            }
        });

        downloadCancelButton = (ImageView) view.findViewById(R.id.download_close);
        downloadCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadDialog.dismiss();
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(view);
        builder.setCancelable(false);
        downloadDialog = builder.create();
        // Resumes track recording for today if it was already started.
        checkHasRecord();
    }

    /**
     * Looks up a preference keyed "journeyId,dayNumber", for example "J7,2" on day 2. A stored "Y"
     * restarts LocationService for that day. Nothing happens without a begin time.
     */
    private void checkHasRecord() {
        String beginTime = journey.getBeginTime();

        int total = journey.getInfo().size();
        if (!TextUtils.isEmpty(beginTime)) {
            int fromToday = TimeUtils.getBetweenToDay(beginTime);
            LogUtil.e("FragmentStart今天为第几天，请看" + fromToday);
            String hasBegin = com.fenlalix.boluoyouji.common.data.UserInfo.getByKey(mMainActivity, journey.getJourneyId() + "," + fromToday);

            if ("Y".equals(hasBegin)) {
                startHasRoutBookLocationService(fromToday);
            }
        }
    }

    /**
     * Starts location in route-book mode, using the server journey id as both journeyId and
     * travelId, plus the day number.
     */
    private void startHasRoutBookLocationService(int fromToday) {
        Intent intent = new Intent(mMainActivity, LocationService.class);
        intent.putExtra("location_operate", 1);
        intent.putExtra("isToday", true);
        intent.putExtra("journeyId", journey.getJourneyId());
        intent.putExtra("travelId", journey.getJourneyId());
        intent.putExtra("currentDayTh", "" + fromToday);
        mMainActivity.startService(intent);
    }


    /**
     * Casts the host to MainAc; any other host activity throws ClassCastException here.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mMainActivity = (MainAc) context;
        LogUtil.e("FragmentStart,,,,,挂载了activity" + context.toString());
    }


    /**
     * Builds free mode. It opens the database first, because every handler below uses sqlDb. It
     * creates today's date-based ids with day "1" and copies them to the activity. It loads the
     * sounds, inflates the map layout and wires the buttons. If recording was already on, it
     * restarts it. Finally it loads the local map page, whose onPageFinished draws the stored
     * paths.
     */
    private void initTravelNote() {
        initImagerPicker();
        mMainActivity.setPhotoListener(this);
        mMainActivity.setGPSListener(this);
        dbHelper = new CupboardSQLiteOpenHelper(mMainActivity);
        sqlDb = dbHelper.getWritableDatabase();
        mJourneyId = Tools.getSimpleDate();
        mAppTravelId = mJourneyId;
        mSelectedDay = "1";
        soundPool = MySoundPool.createSoundPool();
        actionStart = soundPool.load(context, R.raw.action_start, 5);
        actionStop = soundPool.load(context, R.raw.action_stop, 5);
        insertFlag = soundPool.load(context, R.raw.insert_media, 5);
        mMainActivity.mAppTravelId = mAppTravelId;
        mMainActivity.mJourneyId = mAppTravelId;
        mMainActivity.mSelectedDay = "1";
        mMainActivity.hasRouteBook = false;
        // Drops any earlier WebView reference before the container is refilled and a new one is
        // looked up.
        if (webView != null) {
            webView = null;
        }
        rlContainer.removeAllViews();
        mActivity.getLayoutInflater().inflate(R.layout.fg_start_no_routebook, rlContainer, true);

        travelFocus = (ImageView) mRV.findViewById(R.id.travel_focus);
        ibtMapPlay = (ImageButton) mRV.findViewById(R.id.ibt_play_nobook);
        ibtMapPlay.setOnClickListener(onClickListener);

        ibtPic = (ImageButton) mRV.findViewById(R.id.ibt_pic);
        ibtPic.setOnClickListener(onClickListener);
        ibtVideo = (ImageButton) mRV.findViewById(R.id.ibt_video);
        ibtVideo.setOnTouchListener(onTouchListener);
        ibtVoice = (ImageButton) mRV.findViewById(R.id.ibt_voice);
        ibtVoice.setOnTouchListener(onTouchListener);

        ibtRecord = (ImageButton) mRV.findViewById(R.id.ibt_no_routebook);
        ibtRecord.setOnClickListener(onClickListener);
        // Consumes the long press by returning true, so the normal click that starts recording
        // does not also fire. The stop sound plays only when a recording was active.
        ibtRecord.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (hasRecord) {//只能点击成功的时候才执行
                    soundPool.play(actionStop, 1, 1, 0, 0, 1);
                }

                recordLongClick();
                return true;
            }
        });

        voiceRecorder = new VoiceRecorder(mMainActivity);
        voiceRecorder.setVoiceProcessListener(voiceProcessListener);

        ibtExport = (ImageButton) mRV.findViewById(R.id.ibt_export);
        ibtExport.setOnClickListener(onClickListener);
        llcMedia = (LinearLayout) mRV.findViewById(R.id.llc_media);
        // After a refresh or restore with recording active, the media buttons are shown and GPS is
        // checked again, which also creates new date-based ids.
        if (hasRecord) {
            showRightBtn();
            ibtRecord.setImageResource(R.mipmap.ic_map_record_close);
            checkGPSPermission();
        } else {
            hideRightBtn();
        }
        // The play and export buttons stay hidden until a stored path or a new marker makes
        // showRightDownBtn run.
        hideRightDownBtn();
        webView = (WebView) mRV.findViewById(R.id.web);
        WebSettings setting = webView.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setAllowFileAccess(true);
        // Allows the local asset page to load other local files. Together with JavaScript and DOM
        // storage it is what the map page relies on.
        setting.setAllowUniversalAccessFromFileURLs(true);
        setting.setSupportZoom(false);
        setting.setBuiltInZoomControls(false);
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        setting.setDefaultTextEncodingName("utf-8");
        setting.setDomStorageEnabled(true);
        // The page calls JsInteration's methods through the object name "control".
        webView.addJavascriptInterface(new JsInteration(), "control");
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            // Runs once the local map page has loaded: hides the loading view, centres the map on
            // the user and marks the page ready. Only then does it draw today's stored paths, so
            // the JavaScript calls find the page's functions defined.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideLoading();
                webView.loadUrl("javascript:setMyLocationTocenter()");
                isWebViewFinished = true;
                inflateRealPathByDay();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                LogUtil.e("FragmentStartwebview的宽高为出错了了了了了了");

            }

            @Override
            public void onScaleChanged(WebView view, float oldScale, float newScale) {
                super.onScaleChanged(view, oldScale, newScale);
                LogUtil.e("FragmentStartwebview的宽高变化了了了了了了");
            }
        });
        // Local asset page containing the JavaScript functions this class calls, such as
        // moveAction, addMarker and addRealLineToMap.
        webView.loadUrl("file:///android_asset/TravelsMap.html");
        playMusic();
        travelFocus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                webView.loadUrl("javascript:setMyLocationTocenter()");
            }
        });

        ViewTreeObserver vto = webView.getViewTreeObserver();
        // Returns true, so every draw pass continues unchanged.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                return true;
            }
        });
    }

    /**
     * Shows the capture buttons and also the play, export and record buttons through
     * showRightDownBtn.
     */
    private void showRightBtn() {
        ibtPic.setVisibility(View.VISIBLE);
        ibtVideo.setVisibility(View.VISIBLE);
        ibtVoice.setVisibility(View.VISIBLE);
        showRightDownBtn();
    }

    /**
     * Hides only the capture buttons. Play and export remain visible.
     */
    private void hideRightBtn() {
        ibtPic.setVisibility(View.GONE);
        ibtVideo.setVisibility(View.GONE);
        ibtVoice.setVisibility(View.GONE);
    }

    private void hideRightDownBtn() {
        ibtMapPlay.setVisibility(View.GONE);
        ibtExport.setVisibility(View.GONE);
    }

    private void showRightDownBtn() {
        ibtMapPlay.setVisibility(View.VISIBLE);
        ibtExport.setVisibility(View.VISIBLE);
        ibtRecord.setVisibility(View.VISIBLE);
    }

    /**
     * Re-enables every button forbidRightBtn disabled, after a voice recording ends.
     */
    private void activeRightBtn() {
        ibtPic.setEnabled(true);
        ibtVideo.setEnabled(true);
        ibtVoice.setEnabled(true);
        ibtMapPlay.setEnabled(true);
        ibtExport.setEnabled(true);
    }

    /**
     * Disables capture and menu buttons while a voice recording is active, so a second capture
     * cannot start.
     */
    private void forbidRightBtn() {
        ibtPic.setEnabled(false);
        ibtVideo.setEnabled(false);
        ibtVoice.setEnabled(false);
        ibtMapPlay.setEnabled(false);
        ibtExport.setEnabled(false);
    }


    /**
     * Configures the shared ImagePicker singleton for album import: up to 9 picks, no camera tile,
     * no crop. The 250 dp focus box and the 500 px output only apply when cropping is on.
     */
    private void initImagerPicker() {
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setShowCamera(false);  //显示拍照按钮
        imagePicker.setCrop(false);        //允许裁剪（单选才有效）
        imagePicker.setSaveRectangle(true); //是否按矩形区域保存
        imagePicker.setSelectLimit(9);    //选中数量限制
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框的形状
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                250, mMainActivity.getResources().getDisplayMetrics());
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                250, mMainActivity.getResources().getDisplayMetrics());
        imagePicker.setFocusHeight(height);        //裁剪框的高度。单位像素（圆形自动取宽高最小值）
        imagePicker.setFocusWidth(width);         //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        imagePicker.setOutPutX(500);//保存文件的宽度。单位像素
        imagePicker.setOutPutY(500);//保存文件的高度。单位像素
    }

    /**
     * Methods called by the page through the "control" object. WebView runs them on its own
     * background thread, not on the UI thread.
     */
    public class JsInteration {
        /**
         * Called when a marker is tapped. The page's message is passed unchanged to the loft
         * screen.
         */
        @JavascriptInterface
        public void jumpToTravelDetail(String message) {
            LogUtil.e("回调结果详情页：" + message);
            toSpotDetail(message);
        }

        /**
         * Answers the page's GetCurrentLocation call. An answer such as "120.1,30.2,0" becomes a
         * three-element array used by the next capture save.
         */
        @JavascriptInterface
        public void getCurrentLocation(String location) {
            LogUtil.e("FragmentStart地图返回的当前点为" + location);
            mCurrentArrowLocation = location.split(",");
        }
    }

    /**
     * Passes the page's message to the loft screen, or to the shelf guide while its first-use flag
     * is unset.
     */
    private void toSpotDetail(String message) {
        Bundle bundle = new Bundle();
        bundle.putString("acShlfDetaildata", message);

        SharedPreferences sp = context.getSharedPreferences("sp_user", Context.MODE_PRIVATE);
        boolean isFirst = sp.getBoolean("SHELF_FIRST", true);
        if (isFirst) {
            bundle.putInt("guide_flag", GuideActivity.SHELF);
            startActivity(bundle, GuideActivity.class);
        } else {
            startActivity(bundle, AcShelf.class);
        }

    }

    //查询当天的路径
    private void inflateRealPathByDay() {
        // Redraws day "1" of mAppTravelId: each stored path is sent to addRealLineToMap with its
        // lofts as markers. Then the unmerged scratch points are drawn as one more line, and
        // location starts without recording. Drawing any stored path also reveals the play and
        // export buttons.
        Cursor travelPath = sqlDb.rawQuery(
                "select * from GPTravelPathJson where atDay=? and highID = ?",
                new String[]{"1", mAppTravelId});
        LogUtil.e("无路书,,,,当天路径数量为" + travelPath.getCount());
        while (travelPath.moveToNext()) {
            String pathString = travelPath
                    .getString(travelPath.getColumnIndex("travelPath"));
            try {
                JSONObject jsonTravelPath = new JSONObject();
                jsonTravelPath.put("travelPath", pathString);
                // Path text holds only digits, commas, dots and semicolons, so plain single quotes
                // around the JSON are enough here.
                webView.loadUrl(
                        "javascript:addRealLineToMap('" + jsonTravelPath.toString() + "')");
                LogUtil.e("无路书path中的真实路径为" + jsonTravelPath.toString());
                // 显示菜单按钮
                showRightDownBtn();
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.e("无路书添加真实线路异常");
            }
            String travelDetailHighId = travelPath
                    .getString(travelPath.getColumnIndex("_id"));
            if (!TextUtils.isEmpty(travelDetailHighId)) {
                inflateFlags(travelDetailHighId);
            }


        }
        travelPath.close();
        //获取今天的路线情况
        String[] sb = quaryCurrentPath();
        try {

            JSONObject jsonTravelPath = new JSONObject();
            jsonTravelPath.put("travelPath", sb[0]);
            webView.loadUrl("javascript:addRealLineToMap('" + jsonTravelPath.toString() + "')");
            LogUtil.e("无路书临时中的真实路径为" + jsonTravelPath.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getInitLoacation();
    }

    /**
     * Draws a marker for every loft of one path, except rows whose scenicType is "0". All drawn
     * markers use type "666", whatever locationType is stored.
     */
    private void inflateFlags(String highId) {
        Cursor travelDetail = sqlDb.rawQuery(
                "select * from GPTravelDetailJson where highID = ?",
                new String[]{highId});
        LogUtil.e("无路书开始循环插路径中的旗子");
        while (travelDetail.moveToNext()) {

            String secnicType = travelDetail
                    .getString(travelDetail.getColumnIndex("scenicType"));
            String xy = travelDetail
                    .getString(travelDetail.getColumnIndex("coordinates"));
            String locationName = travelDetail
                    .getString(travelDetail.getColumnIndex("locName"));
            String id = travelDetail
                    .getString(travelDetail.getColumnIndex("locationId"));
            String locationType = travelDetail
                    .getString(travelDetail.getColumnIndex("locationType"));
            String[] xyLocation = xy.split(",");
            try {
                JSONObject addMakerData = new JSONObject();
                addMakerData.put("x", xyLocation[0]);
                addMakerData.put("y", xyLocation[1]);
                addMakerData.put("locationName", locationName);
                addMakerData.put("id", id);
                LogUtil.e("无路书插旗数据库数据为" + addMakerData.toString());
                // 进行更新
                if (!"0".equals(secnicType)) {
                    addMakerData.put("locationType", "666");
                    webView
                            .loadUrl("javascript:addMarker(" + toJsStringLiteral(addMakerData.toString()) + ")");

                }
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.e("无路书json转换数据异常");
            }

        }
        travelDetail.close();
    }

    /**
     * 通过经纬度查询地点
     */
    public void getCurrentCity(double lon, double la) {
        // Converts to text and hands the coordinates to geocodeAddr. The result arrives later in
        // mCurrentCity.
        String longitude = String.valueOf(lon);
        String latitude = String.valueOf(la);
        // 逆编码
        geocodeAddr(longitude, latitude);
    }

    /**
     * Skipped entirely while offline. Note the argument order: latitude before longitude. The
     * first result's formatted_address is cut at its first space, and "Unnamed" is blanked so
     * lofts fall back to the default name. Errors and malformed replies are ignored or logged.
     */
    public void geocodeAddr(String longitude, String latitude) {
        if (isNetworkConnected()) {
            netWorks.getCurrentAddress(new MyStringCallBack(context) {
                @Override
                public void onError(Call call, Exception e, int id) {
                }

                @Override
                public void onResponse(String response, int id) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray result = jsonObject.optJSONArray("results");
                        // An absent results array throws here, and the catch below only logs it.
                        if (result.length() > 0 && "OK".equals(jsonObject.getString("status"))) {
                            String currrent = ((JSONObject) result.get(0)).getString("formatted_address");
                            hasGetCurrentCity = true;//已经获取到了当前点
                            mCurrentCity = currrent.split(" ")[0];
                            if (mCurrentCity.equals("Unnamed")) {
                                mCurrentCity = "";
                            }
                            LogUtil.e("FragmentStartgoogle谷歌地图返回结果为" + mCurrentCity);
                        }
                    } catch (Exception e) {
                        LogUtil.e("FragmentStartgoogle地图结果解析异常" + e.toString());
                    }

                }
            }, latitude, longitude);
        }
    }

    /**
     * Parses the last location JSON, x as longitude and y as latitude, and geocodes it again. An
     * empty mCurrentLocation throws a JSONException, which is only logged.
     */
    private void reGetCurrentCity() {
        try {
            JSONObject currentLocation = new JSONObject(mCurrentLocation);
            getCurrentCity(Tools.strToDouble(currentLocation.getString("x")), Tools.strToDouble(currentLocation.getString("y")));

        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.e("ActravelNote2,获取位置异常" + e.toString());

        }
    }

    //获取今天画在地图的路径,并且复原
    @NonNull
    private String[] quaryCurrentPath() {
        // Turns the scratch table into a path segment, in cursor order. One row (1,2 at time t)
        // gives "1,2;1,2", times "t;t", equal start and end. Rows A, B and C give "A;B;C", start
        // A, end C. An empty table gives an empty path, start and end "0" and times "00:00:00",
        // which callers detect as "0". The length is only the straight distance from start to end.
        Cursor travelPathMoment = sqlDb.rawQuery(
                "select * from GPPathModel", new String[]{});
        StringBuilder sb = new StringBuilder();
        StringBuilder sbTime = new StringBuilder();

        String pathStartX = "0";
        String pathStartY = "0";
        String pathEndX = "0";
        String pathEndY = "0";
        String startTime = "00:00:00";
        String endTime = "00:00:00";
        if (travelPathMoment.getCount() != 0) {
            // A single point is written twice so the segment still has two points, start equal to
            // end, for line drawing and path merging.
            if (travelPathMoment.getCount() == 1) {
                String pathX;
                String pathY;
                String currentTime;
                if (travelPathMoment.moveToNext()) {
                    pathX = travelPathMoment.getString(travelPathMoment
                            .getColumnIndex("longitude"));
                    pathY = travelPathMoment.getString(travelPathMoment
                            .getColumnIndex("latitude"));
                    currentTime = travelPathMoment.getString(travelPathMoment
                            .getColumnIndex("currentTime"));

                    pathStartX = pathX;
                    pathStartY = pathY;
                    startTime = currentTime;

                    sb.append(pathX).append(",");
                    sb.append(pathY).append(";");
                    sbTime.append(currentTime).append(";");

                    pathEndX = pathStartX;
                    pathEndY = pathStartY;
                    endTime = startTime;
                    sb.append(pathX).append(",");
                    sb.append(pathY).append(";");
                    sbTime.append(currentTime).append(";");

                }

            } else {

                String pathX;
                String pathY;
                String currentTime;
                if (travelPathMoment.moveToNext()) {
                    pathX = travelPathMoment.getString(travelPathMoment
                            .getColumnIndex("longitude"));
                    pathY = travelPathMoment.getString(travelPathMoment
                            .getColumnIndex("latitude"));
                    currentTime = travelPathMoment.getString(travelPathMoment
                            .getColumnIndex("currentTime"));

                    pathStartX = pathX;
                    pathStartY = pathY;
                    startTime = currentTime;

                    sb.append(pathX).append(",");
                    sb.append(pathY).append(";");
                    sbTime.append(currentTime).append(";");
                }
                while (travelPathMoment.moveToNext()) {
                    pathX = travelPathMoment.getString(travelPathMoment
                            .getColumnIndex("longitude"));
                    pathY = travelPathMoment.getString(travelPathMoment
                            .getColumnIndex("latitude"));
                    currentTime = travelPathMoment.getString(travelPathMoment
                            .getColumnIndex("currentTime"));

                    pathEndX = pathX;
                    pathEndY = pathY;
                    endTime = currentTime;
                    sb.append(pathX).append(",");
                    sb.append(pathY).append(";");
                    sbTime.append(currentTime).append(";");
                }
            }
        }

        travelPathMoment.close();

        LogUtil.e("无路书数据库长度" + sb.toString().length() + ",,,,,数据库值为：" + sb.toString());
        // Removes the trailing ";" added after the last point and the last time.
        if (sb.toString().length() > 0) {
            sb.deleteCharAt(sb.toString().length() - 1);
        }
        if (sbTime.toString().length() > 0) {
            sbTime.deleteCharAt(sbTime.toString().length() - 1);
        }
        String pathLength = CalculateDistance
                .gps2m(pathStartX, pathStartY, pathEndX, pathEndY);

        LogUtil.e("无路书两地距离为" + pathStartX + "," + pathStartY + "," + pathEndX + "," + pathEndY + "两地距离为" + pathLength);
        LogUtil.e("无路书前后时间差为" + startTime + "," + endTime);

        String pathTimes = TimeUtils.timeDifferent(startTime, endTime);
        return new String[]{sb.toString(), sbTime.toString(), pathLength, pathTimes,
                pathStartX, pathStartY, pathEndX, pathEndY};
    }

    /**
     * Provider states are only logged. Location is started without recording either way.
     */
    private void getInitLoacation() {
        boolean gps = mLocMan.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean net = mLocMan.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        LogUtil.e("FragmentStart首次调用定位gps" + gps + "网络" + net);
        startLocation(false);
    }

    // 发送开启定位服务
    private void startLocation(boolean hasRecord) {
        // The parameter shadows the field and is sent as the hasRecord extra, telling
        // LocationService whether to record the track. The journeyId extra is empty and the day is
        // "1", which is the free-mode form.
        Intent intent = new Intent(mMainActivity, LocationService.class);
        intent.putExtra("location_operate", 1);
        intent.putExtra("isToday", true);
        intent.putExtra("hasRecord", hasRecord);
        intent.putExtra("journeyId", "");
        intent.putExtra("travelId", mJourneyId);
        intent.putExtra("currentDayTh", "1");
        mMainActivity.startService(intent);
    }

    private void startLocationService() {
        // Same request as startLocation but without the hasRecord extra.
        Intent intent = new Intent(getContext(), LocationService.class);
        intent.putExtra("location_operate", 1);
        intent.putExtra("isToday", true);
        intent.putExtra("journeyId", "");
        intent.putExtra("travelId", mJourneyId);
        intent.putExtra("currentDayTh", "1");
        mMainActivity.startService(intent);
    }

    // 缺少权限时提示去设置中开启
    private void showMissingPermissionDialog() {
        // Explains the missing permission. Cancel shows a camera error toast; Settings opens this
        // app's details page, where the permission can be granted.
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(mMainActivity);
        builder.setTitle(R.string.help);
        builder.setMessage(R.string.help_content);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(mMainActivity, R.string.camera_open_error, Toast.LENGTH_SHORT).show();
            }
        });
        builder.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                turnOnSettings();
            }
        });
        builder.show();
    }

    // 打开应用详情设置页
    private void turnOnSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + mMainActivity.getPackageName()));
        startActivity(intent);
    }

    //广播定义
    private DistanceReceiver receiver;

    /**
     * Dispatches the actions registered in onActivityCreated. Accurate fixes always go to
     * showMyLocation, which checks page readiness itself. Inaccurate fixes are passed on only once
     * the page has loaded. mid_night stops recording, has the activity reset its clock and queries
     * the journey again. need_refresh re-queries and clears the activity's refresh flag.
     */
    private class DistanceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("location_service_action")) {
                String data = intent.getStringExtra("location_datas");
                showMyLocation(data);
            } else if (action.equals("update_address")) {
                updateShelfName(intent.getStringExtra("update_address_data"), intent.getStringExtra("id"));
            } else if (action.equals("location_service_action_notaccuracy")) {
                String data = intent.getStringExtra("location_datas");
                if (isWebViewFinished) {
                    showMyLocation(data);
                }
            } else if (action.equals("update")) {
                // 不做处理
            } else if (action.equals("mid_night")) {//跨天后刷新
                //要停止一切的录音操作，定位操作,刷新路书
                hasRecord = false;
                sendStopRecordBroadcast();
                if (webView != null) {
                    // Only in free mode is there a page to stop drawing; in route-book mode
                    // webView is null.
                    webView.loadUrl("javascript:stopDrawLine()");
                }
                ((MainAc) getActivity()).createClock();
                startQueryForHP(userId);
            } else if (action.equals("need_refresh")) {
                //某天得到了新的数据，刷新一次吧
                startQueryForHP(userId);
                //重置
                ((MainAc) getActivity()).setNeedRefresh(false);
            }
        }

    }


    /**
     * Renames a marker on the map. x, y and type are sent empty, and the page is left to match the
     * marker by id. The JSON is escaped because the name is free text.
     */
    private void updateShelfName(String stringExtra, String id) {
        JSONObject addMakerData = new JSONObject();
        try {
            addMakerData.put("x", "");
            addMakerData.put("y", "");
            addMakerData.put("locationName", stringExtra);
            addMakerData.put("id", id);
            addMakerData.put("locationType", "");
            LogUtil.e("更新阁楼名字数据" + addMakerData.toString());
            // 进行更新
            webView
                    .loadUrl("javascript:updateMarkerText(" + toJsStringLiteral(addMakerData.toString()) + ")");

        } catch (Exception e) {
            LogUtil.e("更新阁楼名字数据异常");
        }
    }

    private static String toJsStringLiteral(String value) {
        StringBuilder sb = new StringBuilder(value.length() + 2).append('\'');
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                // Hex digits are left-padded with zeros to four, so 0x2d becomes "002d".
                String hex = Integer.toHexString(c);
                sb.append("\\u");
                for (int p = hex.length(); p < 4; p++) {
                    sb.append('0');
                }
                sb.append(hex);
            }
        }
        return sb.append('\'').toString();
    }

    /**
     * When day "1" of mJourneyId has no paths left, it clears the map, trims the scratch table to
     * its newest row and starts location again.
     */
    private void updatePath() {
        Cursor travelPath = sqlDb.rawQuery(
                "select * from GPTravelPathJson where atDay=? and highID = ?",
                new String[]{"1", mJourneyId});
        LogUtil.e("无路书更新后,,,,当天路径数量为" + travelPath.getCount());
        if (travelPath.getCount() == 0) {
            webView.loadUrl("javascript:ClearMap()");
            //路都没了清空临时点
            deleteTravelDatabase("GPPathModel");
            getInitLoacation();
        }
        travelPath.close();
    }

    //在地图上显示当前位置
    private void showMyLocation(String data) {
        // Ignores fixes until the page has loaded. It moves the marker, geocodes the city only
        // while no city has ever been obtained, and then records the fix. A JSON error therefore
        // leaves the previous fix in mCurrentLocation.
        if (isWebViewFinished) {
            try {
                JSONObject jsonLocationData = new JSONObject(data);
                webView.loadUrl("javascript:moveAction(" + toJsStringLiteral(jsonLocationData.toString()) + ")");
                if (!TextUtils.isEmpty(mCurrentCity) || hasGetCurrentCity) {//有直接用当前的就行了
                } else {//没有，或者还没有 去跟新景点
                    getCurrentCity(Tools.strToDouble(jsonLocationData.getString("x")), Tools.strToDouble(jsonLocationData.getString("y")));
                }
                mCurrentLocation = jsonLocationData.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Only the azimuth is sent, as "header", and only after the page has loaded. Each sensor event
     * becomes one JavaScript call at the normal sensor rate.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {

        float azimuth_angle = event.values[0];
        float pitch = event.values[1];
        float roll = event.values[2];
        try {
            angle.put("header", azimuth_angle);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (isWebViewFinished) {
            webView.loadUrl("javascript:moveAction1('" + angle.toString() + "')");
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    /**
     * Starts heading updates whenever the fragment becomes visible.
     */
    @Override
    public void onResume() {
        super.onResume();
        mSensorManager.registerListener(this, mOrientation, SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * Stops heading updates whenever the fragment leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        mSensorManager.unregisterListener(this);
    }

    /**
     * Sends today's date and the user id. startQueryForHPCallback decides between the route-book
     * and free layouts. An exception while building the request is only printed.
     */
    private void startQueryForHP(String userId) {
        JSONObject jsonObjectParam = new JSONObject();
        try {
            jsonObjectParam.put("date", Tools.getDate());
            jsonObjectParam.put("userId", userId);
            netWorks.startQueryForHP(startQueryForHPCallback, jsonObjectParam);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private MyStringCallBack getJourneyCallback = new MyStringCallBack(context) {
        @Override
        public void onError(Call call, Exception e, int id) {
            Log.d("ICY", "get journey on error");
        }

        @Override
        public void onResponse(String response, int id) {
            ParseJsonToClass parseJsonToClass = new ParseJsonToClass(response);
            Journey journey = (Journey) parseJsonToClass.getMessage();
        }
    };

    private void getJourney(String journeyId) {
        JSONObject jsonObjectParam = new JSONObject();
        try {
            jsonObjectParam.put("journeyId", journeyId);
            netWorks.getJourney(getJourneyCallback, jsonObjectParam);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Shares the URL returned by the server, with the cover image and the current journey's name.
     */
    private MyStringCallBack shareJourneyCallback = new MyStringCallBack(context) {
        @Override
        public void onError(Call call, Exception e, int id) {
            Log.d("ICY", "share journey on error");
        }

        @Override
        public void onResponse(String response, int id) {
            ParseJsonToClass parseJsonToClass = new ParseJsonToClass(response);
            String shareUrl = (String) parseJsonToClass.getMessage();
            ShareTools.share(shareUrl, imageUrl, journey.getJourneyName(), getContext());
        }
    };

    /**
     * First step of the offline download chain. downLoadJourneyCallback receives the answer.
     */
    private void downLoadJourney(String journeyId) {
        JSONObject jsonObjectParam = new JSONObject();
        try {
            jsonObjectParam.put("journeyId", journeyId);
            netWorks.downLoadJourney(downLoadJourneyCallback, jsonObjectParam);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the map package under the app directory's routebook folder, tagged "download" so the
     * dialog's cancel button can stop it. Progress above 0.8 leaves the bar and labels alone, and
     * the bar jumps to 1 in onResponse. On success the map images are unpacked for journeyId and
     * the resource download starts.
     */
    private void downLoadMap(String url) {
        FileCallBack downLoadMapCallBack = new FileCallBack(Tools.getAppDir() + "/routebook", Tools.getFileName(url)) {
            @Override
            public void inProgress(float progress, long total, int id) {
                if (progress > 0.8f) {

                } else {
                    downloadTitle.setText("正在下载离线包");
                    roundCornerProgressBar.setProgress(progress);
                    downloadSize.setText(Tools.transSize(total));
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {


            }

            @Override
            public void onResponse(File response, int id) {
                OfflineMapImagesDownload offlineMapImagesDownload = new OfflineMapImagesDownload(context, response.getName());
                offlineMapImagesDownload.downloadToLocation(journeyId);
                roundCornerProgressBar.setProgress(1);
                downloadTitle.setText("路书地图下载完成");
                downLoadResource(downLoadJourney.getResource());
            }
        };
        netWorks.downLoadFile(downLoadMapCallBack, url, "download");
    }

    /**
     * Downloads the resource package. The dialog closes when progress reports exactly 1. On
     * success it stores the journey and its day events once, guarded by a "_DAYEVENT_IS_DOWNLOAD"
     * preference. Every time, it records the resource file name and starts the picture and
     * day-plan downloads.
     */
    private void downLoadResource(String url) {
        FileCallBack downLoadResourceCallBack = new FileCallBack(Tools.getAppDir() + "/routebook", Tools.getFileName(url)) {
            @Override
            public void inProgress(float progress, long total, int id) {
                super.inProgress(progress, total, id);
                if (progress == 1) {
                    downloadTitle.setText("路书信息下载完成");
                    downloadDialog.dismiss();
                } else {
                    downloadTitle.setText("正在下载离线包");
                    roundCornerProgressBar.setProgress(progress);
                    downloadSize.setText(Tools.transSize(total));
                }

            }

            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(File response, int id) {
                OfflineSharedPreference offlineSharedPreference = new OfflineSharedPreference(context);
                if (!offlineSharedPreference.getBooleanValue(journeyId + "_DAYEVENT_IS_DOWNLOAD")) {
                    JourneyDAO journeyDAO = new JourneyDAO(context);
                    OfflineDayEventDAO offlineDayEventDAO = new OfflineDayEventDAO(context);
                    journeyDAO.add(journey);
                    for (int i = 0; i < journey.getInfo().size(); i++) {
                        OfflineDayEvent offlineDayEvent = new OfflineDayEvent(journey.getJourneyId(), journey.getInfo().get(i).getDay(),
                                journey.getInfo().get(i).getDate(), journey.getInfo().get(i).getCitys(), journey.getInfo().get(i).getAttractions());
                        offlineDayEventDAO.add(offlineDayEvent);
                    }
                    offlineSharedPreference.setBooleanValue(journeyId + "_DAYEVENT_IS_DOWNLOAD", true);
                }

                offlineSharedPreference.setStringValue(journey.getJourneyId() + "_RES", response.getName());
                downloadPic(Tools.getAppDir() + "/routebook/" + journeyId, "/" + journeyId + "_pic.jpg", journey.getPic());
                downloadRouteBook(journeyId);
            }
        };
        netWorks.downLoadFile(downLoadResourceCallBack, url, "download");
    }

    /**
     * Stores every location and plan of the route book once per journey, guarded by
     * "_LINE_IS_DOWNLOAD". The user-info request, which leads to the final cover download, is only
     * sent on that first store.
     */
    private void downloadRouteBook(final String journeyId) {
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
                OfflineSharedPreference offlineSharedPreference = new OfflineSharedPreference(context);
                if (!offlineSharedPreference.getBooleanValue(journeyId + "_LINE_IS_DOWNLOAD")) {
                    OfflineLocalDAO offlineLocalDAO = new OfflineLocalDAO(context);
                    for (JourneyByDay.Local local : journeyByDay.getLocList()) {
                        OfflineLocal offlineLocal = new OfflineLocal();
                        offlineLocal.setId(local.getId());
                        offlineLocal.setArearect(local.getArearect());
                        offlineLocal.setLocationName(local.getLocationName());
                        offlineLocal.setLocationType(local.getLocationType());
                        offlineLocal.setX(local.getX());
                        offlineLocal.setY(local.getY());
                        offlineLocal.setAtDay(local.getAtDay());
                        offlineLocalDAO.add(offlineLocal);
                    }
                    OfflinePlanDAO offlinePlanDAO = new OfflinePlanDAO(context);
                    for (JourneyByDay.Plan plan : journeyByDay.getPlanList()) {
                        OfflinePlan offlinePlan = new OfflinePlan();
                        offlinePlan.setLocationId(plan.getLocationId());
                        offlinePlan.setPlanType(plan.getPlanType());
                        offlinePlan.setToLocationId(plan.getToLocationId());
                        offlinePlan.setTravelPath(plan.getTravelPath());
                        offlinePlan.setAtDay(plan.getAtDay());
                        offlinePlanDAO.add(offlinePlan);
                    }
                    offlineSharedPreference.setBooleanValue(journeyId + "_LINE_IS_DOWNLOAD", true);
                    getUserInfo(userId);
                }

            }
        };
        JSONObject jsonObjectParam = new JSONObject();
        try {
            jsonObjectParam.put("journeyId", journeyId);
            jsonObjectParam.put("atday", "");
            netWorks.getJourneyByDay(downloadRouteBookCallBack, jsonObjectParam);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Status "04" sends the user to login. Status "00" searches the user's journey list for
     * journeyId, keeps the match for saveJourneyInfo and downloads its cover into the route-book
     * folder.
     */
    private void getUserInfo(String userId) {
        MyStringCallBack getUserInfoCallback = new MyStringCallBack(getContext()) {
            @Override
            public void onError(Call call, Exception e, int id) {
                MyToast.showToast("刷新失败", mMainActivity);
            }

            @Override
            public void onResponse(String response, int id) {
                Log.d("ICY", "get user info response:" + response);
                ParseJsonToClass parseJsonToClass = new ParseJsonToClass(response);
                if (parseJsonToClass.getStatus().equals("04")) {
                    Intent intent = new Intent();
                    intent.setClass(mMainActivity, AcLogin.class);
                    MyToast.showToast("登录已过期，请重新登录", getContext());
                    startActivity(intent);
                } else if (parseJsonToClass.getStatus().equals("00")) {
                    LogUtil.e("我的列表返回值" + response);
                    UserInfo userInfo = (UserInfo) parseJsonToClass.getMessage();
                    if (userInfo.getList() != null) {
                        for (UserInfo.UserJourney item : userInfo.getList()) {
                            if (item.getJourneyId().equals(journeyId)) {
                                userJourney = item;
                                downloadCoverPic(Tools.getAppDir() + "/routebook/" + journeyId, journeyId + "_cover.jpg", item.getPic());
                            }
                        }
                    }
                }
            }
        };
        JSONObject jsonObjectParam = new JSONObject();
        try {
            jsonObjectParam.put("userId", userId);
            netWorks.getUserInfo(getUserInfoCallback, jsonObjectParam);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Last link of the download chain. It records the cover path, saves the journey summary, marks
     * the journey fully downloaded with "_IS_DOWNLOAD" and refreshes the list.
     */
    private void downloadCoverPic(String dir, String file, String url) {
        FileCallBack downloadPicCallBack = new FileCallBack(dir, file) {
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
                OfflineSharedPreference offlineSharedPreference = new OfflineSharedPreference(context);
                offlineSharedPreference.setBooleanValue(journey.getJourneyId() + "_IS_DOWNLOAD", true);

                mAdapter.notifyDataSetChanged();
                MyToast.showToast("离线数据完成", context);
            }
        };
        netWorks.downLoadFile(downloadPicCallBack, url);
    }

    /**
     * Needs userJourney from getUserInfo and offlineUserJourney from initRouteList. The summary
     * row is added only once per journey, guarded by "_JOURNEYINFO_IS_DOWNLOAD".
     */
    private void saveJourneyInfo() {
        OfflineSharedPreference offlineSharedPreference = new OfflineSharedPreference(context);
        if (!offlineSharedPreference.getBooleanValue(journeyId + "_JOURNEYINFO_IS_DOWNLOAD")) {
            OfflineUserJourneyDAO offlineUserJourneyDAO = new OfflineUserJourneyDAO(context);
            offlineUserJourney.setBeginDate(userJourney.getBeginDate());
            offlineUserJourney.setDays(userJourney.getDays());
            offlineUserJourney.setJourneyId(userJourney.getJourneyId());
            offlineUserJourney.setTravelId(userJourney.getTravelId());
            offlineUserJourney.setJourneyName(userJourney.getJourneyName());
            offlineUserJourney.setPassCity(userJourney.getPassCity());
            offlineUserJourneyDAO.add(offlineUserJourney);
            offlineSharedPreference.setBooleanValue(journeyId + "_JOURNEYINFO_IS_DOWNLOAD", true);
        }

    }


    /**
     * Downloads the route-book picture and stores its local path under the journey's "_PIC" key.
     */
    private void downloadPic(String dir, String file, String url) {
        FileCallBack downloadPicCallBack = new FileCallBack(dir, file) {
            @Override
            public void inProgress(float progress, long total, int id) {
                super.inProgress(progress, total, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(File response, int id) {
                OfflineSharedPreference offlineSharedPreference = new OfflineSharedPreference(context);
                offlineSharedPreference.setStringValue(journey.getJourneyId() + "_PIC", response.getAbsolutePath());
            }
        };
        netWorks.downLoadFile(downloadPicCallBack, url);
    }


    /**
     * Asks the server for a share link with the current timestamp. shareJourneyCallback opens the
     * share panel when the link arrives.
     */
    private void shareJourney(String journeyId) {
        JSONObject jsonObjectParam = new JSONObject();
        try {
            jsonObjectParam.put("journeyId", journeyId);
            jsonObjectParam.put("shareTime", Tools.getTimeStamp());
            MobclickAgent.onEvent(getContext(), "FenXiang_YouLuShu_ChuFa_XingChengYuLan");
            netWorks.shareJourney(shareJourneyCallback, jsonObjectParam);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the one-click share panel. A null or empty cover URL, or one without ".jpg" or
     * ".png", is replaced by the default picture in the app directory.
     */
    private void share(String url) {

        ShareSDK.initSDK(context);
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();

        oks.setTitle("波罗游迹");
        oks.setTitleUrl(url);
        oks.setText("分享一个有趣的旅程" + url);
        if (imageUrl != null) {
            if (!imageUrl.equals("")) {
                if (imageUrl.contains(".jpg") || imageUrl.contains(".png")) {
                    oks.setImageUrl(imageUrl);
                } else {
                    oks.setImagePath(Tools.getAppDir() + "/default" + File.separator + "default_pic.png");
                }
            } else {
                oks.setImagePath(Tools.getAppDir() + "/default" + File.separator + "default_pic.png");
            }
        } else {
            oks.setImagePath(Tools.getAppDir() + "/default" + File.separator + "default_pic.png");
        }
        oks.setUrl(url);
        oks.setComment("我是测试评论文本");
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl(url);
        oks.show(context);

    }

    /**
     * A network that is still connecting counts as connected.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) mMainActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
        return ni != null && ni.isConnectedOrConnecting();
    }

    /**
     * Finds a stored journey whose date window contains today. The window runs from the begin date
     * to the begin date plus the number of stored day events, both ends included, so 3 days
     * starting on day D cover D to D+3. The first match is turned into a Journey with its day
     * list, switches offline mode on and is shown as a route book. No journeys, or no match,
     * returns without changing anything.
     */
    private void getOfflineJourney() {
        Journey journey = null;
        List<OfflineDayEvent> listDayEvent = null;
        OfflineMyDatabaseHelper offlineMyDatabaseHelper = OfflineMyDatabaseHelper.getHelper(context);
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        try {
            List<Journey> list = offlineMyDatabaseHelper.getJourneyDao().queryForAll();
            if (list.size() == 0)
                return;
            boolean isFound = false;
            for (Iterator<Journey> iterator = list.iterator(); iterator.hasNext(); ) {
                journey = iterator.next();
                listDayEvent = offlineMyDatabaseHelper.getOfflineDayEventDao().queryBuilder().where().eq("journeyId", journey.getJourneyId()).query();
                if (isInJourney(df.format(new Date()).toString(), journey.getBeginTime(), getDateAfter(journey.getBeginTime(), listDayEvent.size()))) {
                    isFound = true;
                    break;
                }
            }
            // 没有今天正在进行的离线路书
            if (!isFound)
                return;

            List<Journey.DayEvent> dayEventList = new ArrayList<>();
            for (OfflineDayEvent offlineDayEvent : listDayEvent) {
                // DayEvent is an inner class of Journey, so each instance is created through the
                // found journey.
                Journey.DayEvent dayEvent = journey.new DayEvent();
                dayEvent.setDay(offlineDayEvent.getDay());
                dayEvent.setAttractions(offlineDayEvent.getAttractions());
                dayEvent.setCitys(offlineDayEvent.getCitys());
                dayEvent.setDate(offlineDayEvent.getDate());
                dayEventList.add(dayEvent);
            }
            journey.setInfo(dayEventList);
            this.journey = journey;

            TravelsApplication.setOfflineMode(true);
            initView(true, this.journey);
            LogUtil.e("更新数据了了了了");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares whole days. A date that fails to parse, including the "" that getDateAfter returns
     * on error, makes the result false.
     */
    private boolean isInJourney(String nowDate, String firstDate, String lastDate) {
        boolean z = false;
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date dt1 = df.parse(nowDate);
            Date dt2 = df.parse(firstDate);
            Date dt3 = df.parse(lastDate);
            if (dt1.getTime() >= dt2.getTime() && dt1.getTime() <= dt3.getTime())
                z = true;
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return z;
    }

    /**
     * Calendar is lenient, so days past the month end roll over: day 30 plus 5 in a 31-day month
     * gives day 4 of the next month. An unparsable start date returns "".
     */
    private String getDateAfter(String date, int day) {
        Calendar now = Calendar.getInstance();
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date d = df.parse(date);
            now.setTime(d);
            now.set(Calendar.DATE, now.get(Calendar.DATE) + day);
            return df.format(now.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    // 视频、图片、录音等响应处理
    @Override
    public void photoListenerResult(int requestCode, int resultCode, Intent data) {
        // Forwarded by MainAc for the camera and the video recorder. A successful capture is
        // compressed within 800 by 800 and then stored; a cancelled one deletes the empty file the
        // camera left behind.
        if (requestCode == CapturePhotoHelper.CAPTURE_PHOTO_REQUEST_CODE) {
            File photo = mCapturePhotoHelper.getPhoto();
            // Got the photo
            if (photo != null) {
                if (resultCode == Activity.RESULT_OK) {
                    CompressImage.compressAndSave(photo.getAbsolutePath(), 800, 800);
                    picCaptureListener.onPicCaptured(mCapturePhotoHelper.getPicName(), mCapturePhotoHelper.getPicPath());
                } else if (photo.exists()) {// delete empty photo
                    photo.delete();
                }
            }
        } else if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            // Album picks are handled in onActivityResult, so this path ignores them.
            return;
        } else if (requestCode == 5) {//video record
            try {
                Uri uri = Uri.fromFile(videoFile);
                MediaPlayer mediaPlayer = MediaPlayer.create(context, uri);
                // The duration is in milliseconds. If MediaPlayer cannot open the file, the catch
                // leaves the previous value in duration.
                duration = mediaPlayer.getDuration();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Stored in whole seconds: 12500 ms becomes "12".
            saveFileToDatabase(videoName, videoFile.toString(), VIDEO,
                    String.valueOf(duration / 1000), "mp4", false, false);
        }
    }

    @Override
    public void complete() {

    }

    /**
     * Re-enables the video button and drops the recorder. Successful clips of at least 1000 ms are
     * stored, so 800 ms gives a "too short" toast.
     */
    private VideoRecorder.VideoProcessListener videoProcessListener = new VideoRecorder.VideoProcessListener() {
        @Override
        public void onVideoSaved(boolean isSucceed, long duration, String fileName, String filePath) {
            llcMedia.setVisibility(View.GONE);
            ibtVideo.setEnabled(true);
            videoRecorder = null;
            if (isSucceed) {
                if (duration >= 1000) {
                    LogUtil.e("无路书视频isSuceed:" + isSucceed + ",,," +
                            "duration:" + duration + ",,," +
                            "fileName:" + fileName + ",,,," +
                            "filePath:" + filePath);
                    saveFileToDatabase(fileName, filePath, VIDEO,
                            String.valueOf((int) duration / 1000), "mp4", false, false);
                } else {
                    MyToast.showToast("视频时间太短，请重试", mMainActivity);
                }


            }

        }


    };


    // 录音完成回调
    private VoiceRecorder.VoiceProcessListener voiceProcessListener = new VoiceRecorder.VoiceProcessListener() {
        // Whatever the outcome, re-enables the buttons disabled when recording started and hides
        // the panel. Only a successful clip is stored. The cast binds before the division, so 3700
        // ms gives "3".
        @Override
        public void onVoiceSaved(boolean isSucceed, long duration, String fileName, String filePath) {
            if (isSucceed) {
                LogUtil.e("无路书录音isSuceed:" + isSucceed + ",,,," +
                        "duration:" + duration + ",,," +
                        "fileName:" + fileName + ",,,filePath:" + filePath);
                activeRightBtn();
                llcMedia.setVisibility(View.GONE);
                saveFileToDatabase(fileName, filePath, VOICE, String.valueOf((int) duration / 1000), "mp3", false, false);
            } else {
                activeRightBtn();
                llcMedia.setVisibility(View.GONE);
            }

        }
    };

    //图片获取和阁楼信息更新，插入。
    private CapturePhotoHelper.PicCaptureListener picCaptureListener = new CapturePhotoHelper.PicCaptureListener() {
        // Stores each captured photo with a time length of "0" and the "jpg" suffix, the same form
        // onRestoreState uses.
        @Override
        public void onPicCaptured(String fileName, String filePath) {
            LogUtil.e("无路书照相fileName:" + fileName + ",,,,,,filePath:" + filePath);
            // to保存数据库
            saveFileToDatabase(fileName, filePath, PHOTO, "0", "jpg", false, false);
        }
    };

    // 把相册选中的图片归集到线路上
    private void insertImages(ArrayList<ImageItem> images) {
        // Tools.getNextDate is parsed only for the log line. Every picked image is then placed,
        // and a single upload is started after the last one.
        for (ImageItem item : images) {
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date dateTime = format.parse(Tools.getNextDate());
                LogUtil.e("返回图片路径" + item.path + ",,,,图片创建时间" + dateTime + "宽：" + item.width + "高：" + item.height);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            insertImage(item);
        }
        upLoadTravelData();
    }

    /**
     * Matches an album photo to a path by its EXIF shooting time. Within 5 minutes before a path's
     * first point time it goes to the first point. Within 5 minutes after the last point time it
     * goes to the last point. Inside the path's time span it goes to the point SearchArray finds.
     * The first matching path row wins, and no match shows a toast.
     */
    private void insertImage(final ImageItem imageItem) {
        LogUtil.e("图片的路径为" + imageItem.path + "后缀名为" + imageItem.path.substring(imageItem.path.lastIndexOf(".") + 1));

        Cursor pathJson = sqlDb.rawQuery(
                "select * from GPTravelPathJson ", new String[]{});
        boolean isLoop = true;
        while (pathJson.moveToNext() && isLoop) {

            long pathId = pathJson.getLong(pathJson
                    .getColumnIndex("_id"));
            String travelDate = pathJson.getString(pathJson
                    .getColumnIndex("travelDate"));
            String travelPointTime = pathJson.getString(pathJson
                    .getColumnIndex("travelPointTime"));
            String[] travelPointTimes = travelPointTime.split(";");
            // travePoint、travel时间进行对应
            String fDateTime = "";
            try {
                ExifInterface exifInterface = new ExifInterface(imageItem.path);
                fDateTime = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
            } catch (IOException e) {
                e.printStackTrace();
            }

            long shootingTime = TimeUtils.getTimeSecond2(fDateTime);
            // Point times are times of day, so they are joined with the path's travelDate to get a
            // full timestamp before comparing.
            long startTime = TimeUtils.getTimeSecond(travelDate + " " + travelPointTimes[0]);
            long endTime = TimeUtils.getTimeSecond(travelDate + " " + travelPointTimes[travelPointTimes.length - 1]);
            LogUtil.e("照片拍摄时间为" + shootingTime + "开始" + startTime + "，，，结束" + endTime);
            long beforeTime = startTime - shootingTime;
            long afterTime = shootingTime - endTime;
            // For example, with a start of 10:00:00, a photo taken at 09:57:00 is 180 seconds
            // early and goes to the first point. A photo taken exactly at 10:00:00 has beforeTime
            // 0 and goes to the in-span branch.
            if (beforeTime <= 5 * 60 && beforeTime > 0) {
                int index = 0;
                String travelPath = pathJson.getString(pathJson
                        .getColumnIndex("travelPath"));
                String[] travelPathPoints = travelPath.split(";");
                LogUtil.e("fgstart 线路1位置长度为" + travelPathPoints.length);
                String travelPathPoint = travelPathPoints[index];
                insertToDatabase(pathId, String.valueOf(UUID.randomUUID()), imageItem.path,
                        imageItem.path.substring(imageItem.path.lastIndexOf(".") + 1), travelPathPoint, shootingTime);
                isLoop = false;
            } else if (afterTime <= 5 * 60 && afterTime > 0) {

                String travelPath = pathJson.getString(pathJson
                        .getColumnIndex("travelPath"));
                String[] travelPathPoints = travelPath.split(";");
                LogUtil.e("fgstart 线路2位置长度为" + travelPathPoints.length);
                String travelPathPoint = travelPathPoints[travelPathPoints.length - 1];
                insertToDatabase(pathId, String.valueOf(UUID.randomUUID()), imageItem.path,
                        imageItem.path.substring(imageItem.path.lastIndexOf(".") + 1), travelPathPoint, shootingTime);
                isLoop = false;
            } else if (shootingTime >= startTime && shootingTime <= endTime) {
                int index = SearchArray.arrayIndexOf(travelDate, travelPointTimes, shootingTime);
                String travelPath = pathJson.getString(pathJson
                        .getColumnIndex("travelPath"));
                String[] travelPathPoints = travelPath.split(";");
                LogUtil.e("fgstart 线路3位置长度为" + travelPathPoints.length);
                String travelPathPoint = travelPathPoints[index];
                LogUtil.e("图片在路径下的索引为" + index + ",,,,图片插入点坐标应为" + travelPathPoint);
                insertToDatabase(pathId, String.valueOf(UUID.randomUUID()), imageItem.path,
                        imageItem.path.substring(imageItem.path.lastIndexOf(".") + 1), travelPathPoint, shootingTime);
                isLoop = false;
            }
        }
        if (isLoop) {
            MyToast.showToast("没有找到合适线路", mMainActivity);
        }
        pathJson.close();


    }

    /**
     * Stores an album photo at a path point. It skips the photo if that path already holds the
     * same absolute path. Otherwise it reuses a loft within SHELF_DIS of the point or creates one,
     * then adds the media row with the EXIF shooting time. filePath here is a random UUID, stored
     * where captures store their short name.
     */
    private void insertToDatabase(long pathId, String filePath, String fileAbsPath, String substring,
                                  String travelPathPoint, long shootingTime) {
        try {
            String collectionHasLoftID = "";
            mUploadType = PHOTO;
            String userUpdateTime = Tools.getTimeStamp();
            String travelDetailJsonHighId = String.valueOf(pathId);
            boolean hasLoft = false;
            String TravelLocDetailJsonHighId = "";
            String[] strs = travelPathPoint.split(",");
            //是不是系统景点
            boolean isSystemScenic = false;
            //阁楼的locationType
            String secnicLocationType = "666";
            String scenicName;
            //景点名字
            if (TextUtils.isEmpty(mCurrentCity)) {
                scenicName = "时空阁楼";
            } else {
                scenicName = mCurrentCity;
            }

            //阁楼的locationId用当前时间戳
            String loftLocationId = String.valueOf(System.currentTimeMillis());
            //标识景点和阁楼
            String scenicType = "1";
            boolean isNeedBuile = true;
            Cursor travelDetailCursor = sqlDb.rawQuery(
                    "select * from GPTravelDetailJson where highID=?",
                    new String[]{travelDetailJsonHighId});
            // Checks every loft of this path for the same absolute path. The break below only ends
            // the inner loop, but a single hit is enough to skip the insert.
            while (travelDetailCursor.moveToNext()) {
                String LocDetailJsonHighId = travelDetailCursor.getString(travelDetailCursor.
                        getColumnIndex("_id"));
                Cursor locDetailCursor = sqlDb.rawQuery("select * from GPTravelLocDetailJson where highID=?",
                        new String[]{LocDetailJsonHighId});
                while (locDetailCursor.moveToNext()) {
                    String fileName = locDetailCursor.getString(locDetailCursor
                            .getColumnIndex("fileName"));
                    if (fileAbsPath.equals(fileName)) {
                        isNeedBuile = false;
                        LogUtil.e("阁楼内已存在此图片" + fileAbsPath);
                        break;
                    }
                }
                locDetailCursor.close();
            }
            travelDetailCursor.close();
            if (isNeedBuile) {
                Cursor travelDetail = sqlDb.rawQuery(
                        "select * from GPTravelDetailJson where highID=?",
                        new String[]{travelDetailJsonHighId});
                int loftCount = travelDetail.getCount();
                if (loftCount > 0) {
                    while (travelDetail.moveToNext()) {

                        String coordinates = travelDetail
                                .getString(travelDetail.getColumnIndex("coordinates"));
                        TravelLocDetailJsonHighId = travelDetail.getString(travelDetail
                                .getColumnIndex("_id"));

                        String[] coordinatesXY = coordinates.split(",");
                        double pathLengthDiff = CalculateDistance
                                .gps2mDouble(strs[0], strs[1], coordinatesXY[0],
                                        coordinatesXY[1]);
                        // The first loft within SHELF_DIS of the point is reused.
                        if (pathLengthDiff <= SHELF_DIS) {
                            LogUtil.e("照片归集楼楼间距离为+" + pathLengthDiff);
                            collectionHasLoftID = TravelLocDetailJsonHighId;
                            hasLoft = true;
                            break;
                        }
                    }
                    if (hasLoft) {
                        if (!TextUtils.isEmpty(collectionHasLoftID)) {
                            LogUtil.e("照片归集只需要更新阁楼");
                            Cursor pathJsonDetailLastOders = sqlDb.rawQuery(
                                    "select * from GPTravelDetailJson where _id=?",
                                    new String[]{collectionHasLoftID});
                            pathJsonDetailLastOders.moveToNext();
                            TravelLocDetailJsonHighId = pathJsonDetailLastOders
                                    .getString(pathJsonDetailLastOders
                                            .getColumnIndex("_id"));
                            String locationId = pathJsonDetailLastOders
                                    .getString(pathJsonDetailLastOders.getColumnIndex("locationId"));
                            pathJsonDetailLastOders.close();
                            ContentValues values = new ContentValues();
                            values.put("userUpdateTime", userUpdateTime);
                            // The update time is refreshed on the path's loft whose orders equals
                            // loftCount.
                            sqlDb.update("GPTravelDetailJson", values, "highID=? and orders = ?",
                                    new String[]{travelDetailJsonHighId, String.valueOf(loftCount)});
                            shakeFlags(locationId);
                        } else {
                            LogUtil.e("FragmentStart插入更新阁楼失败");
                        }
                    } else {
                        //插入新的阁楼
                        //插入阁楼数据
                        sqlDb.execSQL("insert into GPTravelDetailJson(orders, locationId, coordinates, "
                                        + "locName, operateType, highID, note, userUpdateTime, "
                                        + "scenicType, ID, locationType) "
                                        + "values(?,?,?,?,?,?,?,?,?,?,?)",
                                new String[]{String.valueOf(loftCount + 1), loftLocationId,
                                        strs[0] + "," + strs[1],
                                        scenicName, mDatabaseOperateType, travelDetailJsonHighId, "",
                                        userUpdateTime, scenicType, "", secnicLocationType});
                        Cursor cursorTempd = sqlDb.rawQuery(
                                "select _id from GPTravelDetailJson where userUpdateTime=?",
                                new String[]{userUpdateTime});
                        //此处请求id
                        if (cursorTempd.moveToNext()) {
                            TravelLocDetailJsonHighId = cursorTempd
                                    .getString(cursorTempd.getColumnIndex("_id"));
                            LogUtil.e("照片归集新增建阁楼的id为" + TravelLocDetailJsonHighId);
                        }
                        cursorTempd.close();
                    }
                } else {
                    //插入阁楼数据
                    sqlDb.execSQL("insert into GPTravelDetailJson(orders, locationId, coordinates, locName, "
                                    + "operateType, highID, note, userUpdateTime, "
                                    + "scenicType, ID,locationType) "
                                    + "values(?,?,?,?,?,?,?,?,?,?,?)",
                            new Object[]{"1", String.valueOf(loftLocationId), strs[0] + "," + strs[1],
                                    scenicName,
                                    mDatabaseOperateType, travelDetailJsonHighId, "",
                                    userUpdateTime, scenicType, "", secnicLocationType});
                    Cursor cursorTempd = sqlDb.rawQuery(
                            "select _id from GPTravelDetailJson where userUpdateTime=?",
                            new String[]{userUpdateTime});
                    //此处请求id
                    if (cursorTempd.moveToNext()) {
                        TravelLocDetailJsonHighId = cursorTempd
                                .getString(cursorTempd.getColumnIndex("_id"));
                        LogUtil.e("照片归集新建阁楼的id为，，，" + TravelLocDetailJsonHighId);
                    }
                    cursorTempd.close();
                }
                // Media orders is the loft's current count plus one. The shooting time is stored
                // as a timestamp built from the EXIF seconds times 1000.
                if (!TextUtils.isEmpty(TravelLocDetailJsonHighId)) {
                    Cursor locDetailOrderCursor = sqlDb.rawQuery(
                            "select orders from GPTravelLocDetailJson where highID=?",
                            new String[]{TravelLocDetailJsonHighId});
                    int locDetailOrder = locDetailOrderCursor.getCount();
                    locDetailOrderCursor.close();
                    sqlDb.execSQL("insert into GPTravelLocDetailJson(app_travelLocDetailId, orders, describetype, "
                                    + "filePath, fileName, note, isShow, userUpdateTime, "
                                    + "shootingTime, operateType, highID, totalTime, uploadType, timeLength) "
                                    + "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                            new Object[]{"", String.valueOf(locDetailOrder + 1),
                                    mUploadType, filePath, fileAbsPath, "", "1", userUpdateTime,
                                    Tools.getTimeStamp(shootingTime * 1000),
                                    mDatabaseOperateType, TravelLocDetailJsonHighId, "", "", "0"});
                    LogUtil.e("照片归集新建了一个阁楼详情");
                    sqlDb.execSQL("update GPTravelDetailJson set uploadType = ? where _id=?",
                            new Object[]{"", TravelLocDetailJsonHighId});
                    sqlDb.execSQL("update GPTravelPathJson set uploadType = ? where _id=?",
                            new Object[]{"", travelDetailJsonHighId});
                    sqlDb.execSQL("update GPTraveJson set uploadType = ? where app_travelId=?",
                            new Object[]{"", mJourneyId});
                    if (!hasLoft) {
                        addFlagsToMap(loftLocationId, isSystemScenic, scenicName, secnicLocationType);
                    }
                }
                travelDetail.close();
            }
        } catch (Exception e) {
            LogUtil.e("照片归集异常" + e.toString());
        }

    }

    /**
     * Any message starts UpLoadService. saveFileToDatabase posts the 300 ms delayed message for
     * "samsung" devices.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Intent intent = new Intent(mMainActivity, UpLoadService.class);
            intent.putExtra("upload_operate", 1);
            mMainActivity.startService(intent);
        }
    };

    /**
     * Plays the insert sound and shakes the reused loft's marker. It requires the free-mode
     * WebView and sound pool to exist.
     */
    private void shakeFlags(String locationId) throws JSONException {
        JSONObject shakeMaker = new JSONObject();
        soundPool.play(insertFlag, 1, 1, 0, 0, 1);
        shakeMaker.put("id", locationId);
        webView.loadUrl("javascript:shakeMyGraphics('" + shakeMaker.toString() + "')");
    }

    // 注册广播接收器,用于监听网络状态
    private ConnectionChangeReceiver myReceiver;

    /**
     * Listens for connectivity changes, so a failed first journey query can be retried. onDestroy
     * unregisters this receiver.
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        myReceiver = new ConnectionChangeReceiver();
        mMainActivity.registerReceiver(myReceiver, filter);
    }

    private void unregisterReceiver() {
        mMainActivity.unregisterReceiver(myReceiver);
    }

    /**
     * On any change that leaves Wi-Fi or mobile data connected, it shows loading, re-reads the
     * user id and queries the journey again, but only while no query has succeeded. Disconnects
     * are only logged.
     */
    public class ConnectionChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobNetInfo = connectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiNetInfo = connectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // 如果3G、wifi、2G等网络状态改变，则重新执行加载程序！
            if (wifiNetInfo != null && wifiNetInfo.isConnected()) {
                if (!isLoadSuccess) {
                    showLoading();
                    userId = com.fenlalix.boluoyouji.common.data.UserInfo.getByKey(mActivity, "userid");
                    startQueryForHP(userId);
                    LogUtil.e("FragmentStart网络状态位WIFI");
                }
            } else if (mobNetInfo != null && mobNetInfo.isConnected()) {
                if (!isLoadSuccess) {
                    showLoading();
                    userId = com.fenlalix.boluoyouji.common.data.UserInfo.getByKey(mActivity, "userid");
                    startQueryForHP(userId);
                    LogUtil.e("FragmentStart网络状态位NET");
                }
            } else {
                LogUtil.e("FragmentStart网络断开");
            }
        }

    }

}
