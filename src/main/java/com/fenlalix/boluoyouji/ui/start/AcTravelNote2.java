/*
 * Runs the per-day trip screen. A WebView map loaded from a bundled HTML page is driven through
 * javascript: calls and answers through the JsInteration bridge named "control", with buttons to
 * start a recording, take photos, record video, import gallery images and share the day. Captured
 * media go into a four-level SQLite chain: GPTraveJson for the trip, GPTravelPathJson for each
 * day's path segments, GPTravelDetailJson for marker rows at coordinates and GPTravelLocDetailJson
 * for the media in them, each child pointing to its parent through highID. Live points arrive as
 * broadcasts from LocationService, are buffered in GPPathModel, and are merged into the day's path
 * when a photo or video is saved. Choosing a day loads the planned route into mRoutBook from the
 * server or the offline tables, then draws the stored paths and markers; location and orientation
 * pushes wait for isWebViewFinished.
 */
package com.fenlalix.boluoyouji.ui.start;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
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
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.fenlalix.boluoyouji.R;
import com.fenlalix.boluoyouji.TravelsApplication;
import com.fenlalix.boluoyouji.cn.sharesdk.onekeyshare.ShareTools;
import com.fenlalix.boluoyouji.common.data.UserInfo;
import com.fenlalix.boluoyouji.common.ui.AcWithHeader;
import com.fenlalix.boluoyouji.database.CupboardSQLiteOpenHelper;
import com.fenlalix.boluoyouji.database.OfflineLocal;
import com.fenlalix.boluoyouji.database.OfflineLocalDAO;
import com.fenlalix.boluoyouji.database.OfflinePlan;
import com.fenlalix.boluoyouji.database.OfflinePlanDAO;
import com.fenlalix.boluoyouji.model.ImageItemSort;
import com.fenlalix.boluoyouji.model.Journey;
import com.fenlalix.boluoyouji.model.JourneyByDay;
import com.fenlalix.boluoyouji.net.MyStringCallBack;
import com.fenlalix.boluoyouji.net.NetWorks;
import com.fenlalix.boluoyouji.net.ParseJsonToClass;
import com.fenlalix.boluoyouji.service.LocationService;
import com.fenlalix.boluoyouji.service.UpLoadService;
import com.fenlalix.boluoyouji.ui.imagepicker.ImagePicker;
import com.fenlalix.boluoyouji.ui.imagepicker.bean.ImageItem;
import com.fenlalix.boluoyouji.ui.imagepicker.ui.ImageGridActivity;
import com.fenlalix.boluoyouji.ui.imagepicker.view.CropImageView;
import com.fenlalix.boluoyouji.ui.me.AcUploadCondition;
import com.fenlalix.boluoyouji.ui.me.GuideActivity;
import com.fenlalix.boluoyouji.ui.shelf.AcShelf;
import com.fenlalix.boluoyouji.ui.widget.VideoRecorder;
import com.fenlalix.boluoyouji.utils.CalculateDistance;
import com.fenlalix.boluoyouji.utils.CapturePhotoHelper;
import com.fenlalix.boluoyouji.utils.CompressImage;
import com.fenlalix.boluoyouji.utils.GlideImageLoader;
import com.fenlalix.boluoyouji.utils.LogUtil;
import com.fenlalix.boluoyouji.utils.MediaFile;
import com.fenlalix.boluoyouji.utils.MyToast;
import com.fenlalix.boluoyouji.utils.SearchArray;
import com.fenlalix.boluoyouji.utils.TimeUtils;
import com.fenlalix.boluoyouji.utils.Tools;
import com.fenlalix.boluoyouji.utils.UploadCondition;
import com.fenlalix.boluoyouji.video.AcVideoRecord;
import com.fenlalix.boluoyouji.video.MySoundPool;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.renretix.hwheelview.HWheelView;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AcTravelNote2 extends AcWithHeader implements SensorEventListener,Serializable {
    private static final String TAG=AcTravelNote2.class.getSimpleName();
    private static final long serialVersionUID = 123456L;
    /**
     * runtimepermission
     */
    private static final int RUNTIME_PERMISSION_REQUEST_CODE = 1;

    /**
     * Set to the activity itself in initView; the network callbacks and toasts use it.
     */
    private Context context;
    private String dayTh;
    /**
     * Journey from the routeBook extra; it supplies the begin date, the journey id, the day list
     * and the name.
     */
    private Journey mJourneyData;

    /**
     * Output file chosen when the video button is touched; it is read back when request 5 returns.
     */
    private File videoFile;
    private int duration;
    private VideoRecorder videoRecorder;//录像工具类
    private String videoName;
    private SensorManager mSensorManager;//传感器管理者
    private Sensor mOrientation;
    private JSONObject mLocation;
    private JSONObject angle;
    private WebView mWeb;
    /**
     * Request code for the ImageGridActivity picker; onActivityResult handles it only together
     * with ImagePicker.RESULT_CODE_ITEMS, so the picker returning any other result code is
     * ignored.
     */
    private static final int IMAGE_PICKER=1;

    private LocationManager mLocMan;
    /**
     * Day labels taken from the journey's DayEvent list in initView; they fill the day wheel and
     * are handed to AcRoutePreview as "alldays".
     */
    private ArrayList<String> mDays=new ArrayList<>();
    private HWheelView dayWheel;
    private ImageButton ibtPic;
    private ImageButton ibtVideo;
    private ImageButton ibtExport;
    private ImageButton ibtRouteBook;
    private ImageButton ibtSpot;
    private ImageButton ibtHotel;
    private ImageButton ibtShopping;
    private ImageButton ibtRestaurant;
    private ImageView switchButton;
    private ImageButton ibtPlay;
    private ImageView shareButton = null;

    private LinearLayout llcMedia;
    private int mAllDay;
    /**
     * Screen mode from the intent; "1" and "3" select discover mode, where the tools are hidden
     * and the today logic is skipped.
     */
    private String type;
    private NetWorks netWorks = null;
    /**
     * Used only at the end of saveFileToDatabase to defer the upload start by 200 ms for one
     * device brand; it holds the application context, not the activity.
     */
    private InnerHandler mHandler = null;
    private String travelId = "";
    private String day = "";
    private String searchType;
    /**
     * True when the shown day is today according to TimeUtils, from the journey start date and day
     * number. It gates location pushes, the buffered-path overlay, the record tools and the
     * transform broadcasts.
     */
    private boolean isToday = false;
    private String startDay;
    private LinearLayout searchLayout;
    private LinearLayout recordLayout;

    private DistanceReceiver receiver;
    private String userId = "";
    /**
     * SoundPool sample ids loaded in initView: insertFlag plays when media lands on a marker,
     * actionStart and actionStop when recording starts and stops.
     */
    private int insertFlag,actionStart,actionStop;

    private String hasLoftID; //在上次拍摄的基础上再次拍摄时，检测到如果在原楼间距离范围内，则将目前的点在原楼更新，这是原楼层ID.便于通知地图更新页面
    private SoundPool soundPool;

    private String mCurrentCity;
    private boolean hasGetCurrentCity = false;

    /**
     * JSON text of the last location pushed to the map, with x and y keys. It stays empty until
     * the first fix, and while it is empty the photo and video buttons only show a waiting toast.
     */
    private String mCurrentLocation = "";


    //照片的上传类型，默认为照片类型
    private String mUploadType="1";
    //照片的上传后缀名，默认为jpg
    private String mUploadTypeSuffix="jpg";

    //数据库记录的操作类型，默认为1
    private String mDatabaseOperateType="1";

    /**
     * Set just before the location settings screen is opened; onRestart reads and clears it, so
     * GPS is checked again only after coming back from that screen.
     */
    private boolean isOpenSettingGps=false;

    /**
     * Set once the map page has finished loading; location and orientation updates that arrive
     * before then are dropped.
     */
    private boolean isWebViewFinished=false;

    /**
     * Which tool row the switch button shows: "search" for the nearby-category buttons, "record"
     * for the media buttons. showRecordBtn reads it and the switch click toggles it.
     */
    private String buttonFlag="search";

    /**
     * Set by inflateRealPathByDay when the selected day has at least one stored path; together
     * with recorded it decides whether the switch button is visible.
     */
    private boolean isHaveTravleNote=false;

    /**
     * Mirrors the application-wide recording flag: read from TravelsApplication in initView,
     * turned on by the record button, turned off by a long press or the mid_night broadcast, and
     * passed to LocationService as hasRecord.
     */
    private boolean hasRecorded;
    /**
     * Becomes true on the first accurate location broadcast for today after the page loaded, and
     * from then on lets the switch button show.
     */
    private boolean recorded = false;

    private boolean hasGpsSignal;

    public static final String PHOTO = "1";
    public static final String VIDEO = "2";
    public static final String VOICE = "3";
    public static final String STOP_RECORD = "stop_record";
    public static final String TRANSFORM = "start_transform";

    /**
     * Meters. If a new segment's first buffered point is 120 m from the end of the day's last
     * path, the segment is appended to that path; at 350 m a new path row is started.
     */
    private static final double BREAK_DIS=300;//前后地址之间的断点间隔距离

    private static final String EXTRA_RESTORE_PHOTO = "extra_restore_photo";

    /**
     * Meters. A save point within this distance of an existing marker row, for example 80 m away,
     * reuses that row instead of creating a new one; matching against the planned route uses a
     * separate 500 m radius.
     */
    private static final int SHELF_DIS=100;//自动归集点时判断的距离范围

    /**
     * Seconds, compared with the gap between EXIF shooting time and a path's start or end. For a
     * path from 10:00:00 to 11:00:00, a photo at 09:57:00 gives 180 and snaps to the first point,
     * while one at 09:54:00 gives 360 and is not placed on that path.
     */
    private static final long TIME_INTERVAL=300;  //时间范围，单位秒
    private static final String EXTRA_RESTORE_LOCATION = "extra_restore_location";

    private String pathXStart;
    private String disStartToday;

    /**
     * onSave调用流程。
     *
     * @param outState
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves state only while a capture helper exists and holds a photo file, so that a camera
        // result arriving after the activity is recreated can still find the file, the last map
        // point and the journey.
        super.onSaveInstanceState(outState);
        if(mCapturePhotoHelper != null){
            LogUtil.e(TAG+"从store中保存了了了");
            mRestorePhotoFile = mCapturePhotoHelper.getPhoto();
            if (mRestorePhotoFile != null) {
                outState.putSerializable(EXTRA_RESTORE_PHOTO, mRestorePhotoFile);
                outState.putStringArray(EXTRA_RESTORE_LOCATION,mCurrentArrowLocation);
                outState.putSerializable("data",mJourneyData);
            }
        }
    }

    /**
     * onRestore调用流程。
     *
     * @param savedInstanceState
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        LogUtil.e(TAG+"从restore中恢复了了了");
        // Rebuilds the helper only when none exists, which is the case after recreation; a key
        // that was not saved gives null for its field.
        if (mCapturePhotoHelper == null) {
            //恢复调用相机时调用的照片路径。
            mRestorePhotoFile = (File) savedInstanceState.getSerializable(EXTRA_RESTORE_PHOTO);
            // 初始化CapturePhotoHelper
            mCapturePhotoHelper = new CapturePhotoHelper(this,
                    MediaFile.generateFileName(MediaFile.FileType_Image));
            // 将CapturePhotoHelper中的File值设置好
            mCapturePhotoHelper.setPhoto(mRestorePhotoFile);
            mCurrentArrowLocation=savedInstanceState.getStringArray(EXTRA_RESTORE_LOCATION);

            mJourneyData= (Journey) savedInstanceState.getSerializable("data");
        }
    }

    /**
     * Day number shown on the map, as text; it is the atDay value used by the path queries and by
     * saves. It starts as the intent's dayTh and is replaced by the wheel index when a day is
     * selected.
     */
    private String mSelectedDay;
    private String mAppTravelId;
    /**
     * Created lazily by turnOnCamera or by onRestoreInstanceState; it holds the file the camera
     * writes into, which onActivityResult reads back.
     */
    private CapturePhotoHelper mCapturePhotoHelper;
    private File mRestorePhotoFile;
    /**
     * Fields split from the comma-separated text the page sends through getCurrentLocation: index
     * 0 and 1 are longitude and latitude, and saveFileToDatabase checks whether index 2 equals
     * "0".
     */
    private String[] mCurrentArrowLocation;
    private ImageView travelFocus;

    /**
     * Writable handle opened in initView and used by the raw queries throughout this class.
     */
    private SQLiteDatabase sqlDb;
    private CupboardSQLiteOpenHelper dbHelper;

    /**
     * Dispatches on request code: the camera code from CapturePhotoHelper, the picker by its
     * result code, 5 for AcVideoRecord and 9 for the location settings screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "requestCode: " + requestCode +" resultCode: "+resultCode+ " data: " + data);
        if (requestCode == CapturePhotoHelper.CAPTURE_PHOTO_REQUEST_CODE){
            if(mCapturePhotoHelper != null) {
                LogUtil.e(TAG+"mCapturePhotoHelper不为null");
                File photo = mCapturePhotoHelper.getPhoto();
                if(photo != null) {
                    // On success the photo is published to the gallery, passed to
                    // CompressImage.compressAndSave with 800 and 800, and then stored through
                    // picCaptureListener; on cancel the empty file prepared for the camera is
                    // deleted.
                    if (resultCode == RESULT_OK) {
                        // 使其在系统相册与图库中可见
                        try {
                            // A gallery failure is only logged, so the photo is still compressed
                            // and saved into the trip.
                            MediaStore.Images.Media.insertImage(context.getContentResolver(), photo.getAbsolutePath(), photo.getName(), null);
                        } catch (Exception e) {
                            LogUtil.e(TAG+"添加到相册异常"+e.toString());
                        }
                        CompressImage.compressAndSave(photo.getAbsolutePath(), 800, 800);
                        // The listener stores the file under the trip at the current map point
                        // through saveFileToDatabase.
                        picCaptureListener.onPicCaptured(mCapturePhotoHelper.getPicName(),mCapturePhotoHelper.getPicPath());
                    }
                    else {
                        if(photo.exists()){
                            photo.delete();
                        }
                    }
                }
            }else{
                LogUtil.e(TAG+"mCapturePhotoHelper为null");
            }

        }else if(resultCode==ImagePicker.RESULT_CODE_ITEMS){
            // Picked items are placed on stored paths by their EXIF time rather than at the
            // current position.
            if (data != null && requestCode == IMAGE_PICKER) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                LogUtil.e("插入文件111111  "+images.get(0).addTime);
                insertImages(images);
            }
        }else if (requestCode == 5) {
            // Buttons were disabled when the recorder was launched; they are re-enabled whatever
            // the result.
            activeBtn();
            if (resultCode == RESULT_OK) {
                try {
                    Uri uri = Uri.fromFile(videoFile);
                    // Duration is read in milliseconds from a MediaPlayer built on the file; if
                    // this throws, the duration value already in the field is used below.
                    MediaPlayer mediaPlayer=MediaPlayer.create(context,uri);
                    duration=mediaPlayer.getDuration();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Stored as a video with its length in whole seconds, for example 12500 ms becomes
                // "12".
                saveFileToDatabase(videoName, videoFile.toString(), VIDEO, String.valueOf(duration / 1000),"mp4",false);
            }
        }else if(requestCode==9){
            LogUtil.e(TAG+"设置gps返回结果"+resultCode+",,,");
        }
    }

    /**
     * Sorts the picked images by shooting time, places each one on a stored path of the selected
     * day, and then starts one upload pass for the whole batch.
     */
    private void insertImages(ArrayList<ImageItem> images) {
        //提取图片、排序、插入
        for(ImageItem imageItem:sortImages(images)){
            insertImage(imageItem);
        }
        upLoadTravelData();
    }

    /**
     * Copies each item into an ImageItemSort carrying its EXIF date text, sorts them with
     * ImageItemSort's own ordering, and copies the fields back, so the result holds new ImageItem
     * objects in that order. If the EXIF read throws, setShootTime is skipped but the image is
     * kept.
     */
    private ArrayList<ImageItem> sortImages(ArrayList<ImageItem> images) {
        List<ImageItemSort> imageSorts=new ArrayList<>();
        for(ImageItem imageItem:images){
            ImageItemSort imageItemSort=new ImageItemSort();
            imageItemSort.addTime=imageItem.addTime;
            imageItemSort.height=imageItem.height;
            imageItemSort.mimeType=imageItem.mimeType;
            imageItemSort.name=imageItem.name;
            imageItemSort.path=imageItem.path;
            imageItemSort.width=imageItem.width;
            imageItemSort.size=imageItem.size;
            try {
                // The EXIF DateTime text read from the file itself is the source of the sort key.
                ExifInterface exifInterface=new ExifInterface(imageItem.path);
                String fDateTime=exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
                imageItemSort.setShootTime(fDateTime);
            } catch (IOException e) {
                e.printStackTrace();
            }
            imageSorts.add(imageItemSort);
        }
        // Collections.sort is stable, so images with equal keys keep the order the picker
        // returned.
        Collections.sort(imageSorts);
        ArrayList<ImageItem> images2=new ArrayList<>();
        for(ImageItemSort imageItemSort:imageSorts){
            ImageItem imageItem=new ImageItem();
            imageItem.addTime=imageItemSort.addTime;
            imageItem.height=imageItemSort.height;
            imageItem.mimeType=imageItemSort.mimeType;
            imageItem.name=imageItemSort.name;
            imageItem.path=imageItemSort.path;
            imageItem.width=imageItemSort.width;
            imageItem.size=imageItemSort.size;
            images2.add(imageItem);
        }
        return images2;
    }

    /**
     * Walks the selected day's path rows and places the photo on the first row whose time span,
     * widened by TIME_INTERVAL on each side, contains the EXIF shooting time; if no row matches, a
     * toast says no path was found. Any exception is logged and the image is skipped.
     */
    private void insertImage(ImageItem imageItem) {
        //提取图片和时间
        try {
            LogUtil.e("图片的路径为"+imageItem.path+"后缀名为"+imageItem.path.substring(imageItem.path.lastIndexOf(".")+1));
            //对比图片的时间和线路的时间，进行插入
            boolean isLoop=true;
            Cursor pathJson=sqlDb.rawQuery("select * from GPTravelPathJson  where atDay=? and highID = ?", new String[]{mSelectedDay,mJourneyId});
            // isLoop stops the walk after the first row that takes the photo.
            while(pathJson.moveToNext()&&isLoop){
                long pathId=pathJson.getLong(pathJson.getColumnIndex("_id"));
                String travelDate=pathJson.getString(pathJson.getColumnIndex("travelDate"));
                String travelPointTime=pathJson.getString(pathJson.getColumnIndex("travelPointTime"));
                // travelPointTime and travelPath are parallel ';'-separated lists: the time at
                // index i belongs to the coordinate at index i, which is what lets a time index
                // pick a map point.
                String[] travelPointTimes=travelPointTime.split(";");
                LogUtil.e("actravelnote2 线路时间长度为"+travelPointTimes.length);
                long shootingTime;

                //获取提取图片的拍摄时间
                String fDateTime="";
                try {
                    ExifInterface exifInterface=new ExifInterface(imageItem.path);
                    fDateTime=exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // EXIF time is converted with getTimeSecond2 while path times use getTimeSecond on
                // "date time" text; both give seconds for the differences below.
                shootingTime=TimeUtils.getTimeSecond2(fDateTime);

                // The path's bounds are the times of its first and last point on its travelDate.
                long startTime=TimeUtils.getTimeSecond(travelDate+" "+travelPointTimes[0]);
                long endTime=TimeUtils.getTimeSecond(travelDate+" "+travelPointTimes[travelPointTimes.length-1]);

                long   disBefore;
                long   disAfter;

                LogUtil.e(pathJson.getCount()+" 照片拍摄时间为"+fDateTime +"开始"+travelPointTimes[0]+"，，，结束"+travelPointTimes[travelPointTimes.length-1]);

                // disBefore is positive when the photo precedes the path start and disAfter when
                // it follows the end; a photo exactly at a bound gives 0 and falls through to the
                // in-span branch.
                disBefore=startTime-shootingTime;
                disAfter=shootingTime-endTime;

                // Shot up to TIME_INTERVAL seconds before the path started: pinned to the path's
                // first coordinate.
                if(disBefore<=TIME_INTERVAL&&disBefore>0){  //图片拍摄在开始前
                    int index=0;
                    String travelPath=pathJson.getString(pathJson.getColumnIndex("travelPath"));
                    String[] travelPathPoints=travelPath.split(";");
                    LogUtil.e("actravelnote2 线路1位置长度为"+travelPathPoints.length);
                    String travelPathPoint=travelPathPoints[index];
                    insertToDatabase(pathId, String.valueOf(UUID.randomUUID()),imageItem.path,imageItem.path.substring(imageItem.path.lastIndexOf(".")+1),travelPathPoint,shootingTime);
                    isLoop=false;
                }else if(disAfter<=TIME_INTERVAL&&disAfter>0){//图片拍摄在结束后
                    String travelPath=pathJson.getString(pathJson.getColumnIndex("travelPath"));
                    String[] travelPathPoints=travelPath.split(";");
                    LogUtil.e("actravelnote2 线路2位置长度为"+travelPathPoints.length);
                    String travelPathPoint=travelPathPoints[travelPathPoints.length-1];
                    insertToDatabase(pathId, String.valueOf(UUID.randomUUID()),imageItem.path,imageItem.path.substring(imageItem.path.lastIndexOf(".")+1),travelPathPoint,shootingTime);
                    isLoop=false;
                }else if(shootingTime>=startTime&&shootingTime<=endTime){
                    int index=SearchArray.arrayIndexOf(travelDate,travelPointTimes,shootingTime);
                    String travelPath=pathJson.getString(pathJson.getColumnIndex("travelPath"));
                    String[] travelPathPoints=travelPath.split(";");
                    LogUtil.e("actravelnote2 线路3位置长度为"+travelPathPoints.length);
                    String travelPathPoint=travelPathPoints[index];
                    LogUtil.e("图片在路径下的索引为"+index+",,,,图片插入点坐标应为"+travelPathPoint);
                    insertToDatabase(pathId, String.valueOf(UUID.randomUUID()),imageItem.path,imageItem.path.substring(imageItem.path.lastIndexOf(".")+1),travelPathPoint,shootingTime);
                    isLoop=false;
                }
            }
            // isLoop still true means no path row accepted the photo.
            if(isLoop){
                MyToast.showToast("抱歉，没有找到对应的轨迹",this);
            }
            pathJson.close();
        }catch (Exception e){
            LogUtil.e("axtravelnote2  归集数据添加异常"+e.toString());
        }
    }

    /**
     * Attaches one imported photo to path row pathId at travelPathPoint, given as "x,y". The file
     * is skipped if a media row under this path's markers already lists it; otherwise the nearest
     * marker row within SHELF_DIS is reused, or a new one is created, snapped to a planned place
     * within 500 m when mRoutBook has one. A media row is then added and the upload flags cleared.
     */
    private void insertToDatabase(long pathId, String uid, String absPath, String suffix,String travelPathPoint,long shootingTime) {
        try {
            String hasLoftIDCollection = "";
            mUploadType = PHOTO;
            String userUpdateTime = Tools.getTimeStamp();
            String travelDetailJsonHighId;
            String TravelLocDetailJsonHighId = "";
            // Marker rows in GPTravelDetailJson point at the path row's _id through highID.
            travelDetailJsonHighId = String.valueOf(pathId);

            boolean hasLoft = false;
            // strs[0] and strs[1] are the longitude and latitude of the chosen path point; a
            // planned-place match overwrites them with that place's coordinates.
            String[] strs = travelPathPoint.split(",");

            String ScenicName = "";
            String ScenicType;
            boolean isSystemScenic=false;//判断是否匹配到系统景点
            String secnicLocationType="666";//景点类型，默认无

            //为景点建楼准备的参数
            if (TextUtils.isEmpty(mCurrentCity)) {
                ScenicName = "时空阁楼";
            } else {
                ScenicName = mCurrentCity;
            }
            // A millisecond timestamp serves as the locationId of a user-created marker unless a
            // planned place supplies its own id.
            String ScenicID = String.valueOf(System.currentTimeMillis());
            ScenicType = "1";

            //如果阁楼内已存在相同的图片，则不再新建
            boolean isNeedBuild=true;
            // Duplicate check: the file path is compared with the fileName column of the media
            // rows under each marker of this path.
            Cursor travelDetailCursor = sqlDb.rawQuery("select * from GPTravelDetailJson where highID=?", new String[]{travelDetailJsonHighId});
            while (travelDetailCursor.moveToNext()) {
                String LocDetailJsonHighId = travelDetailCursor.getString(travelDetailCursor.getColumnIndex("_id"));
                Cursor locDetailCursor=sqlDb.rawQuery("select * from GPTravelLocDetailJson where highID=?",new String[]{LocDetailJsonHighId});
                while (locDetailCursor.moveToNext()){
                    String fileName=locDetailCursor.getString(locDetailCursor.getColumnIndex("fileName"));
                    // The break leaves only the inner loop; the outer loop continues, but
                    // isNeedBuild stays false.
                    if(absPath.equals(fileName)){
                        isNeedBuild=false;
                        LogUtil.e("阁楼内已存在此图片"+absPath);
                        break;
                    }
                }
                locDetailCursor.close();
            }
            travelDetailCursor.close();

            // A duplicate ends the method here: nothing is written and no upload flag changes.
            if(isNeedBuild){
                Cursor travelDetail = sqlDb.rawQuery("select * from GPTravelDetailJson where highID=?", new String[]{travelDetailJsonHighId});
                // loftCount is the number of marker rows already on this path; a new row takes
                // orders loftCount + 1, so three existing rows give orders 4.
                int loftCount = travelDetail.getCount();
                if (loftCount > 0) {
                    // minDis starts at SHELF_DIS so only rows within range can win, and each row
                    // at least as close replaces the earlier choice; with rows at 90 m and 40 m,
                    // the 40 m row is kept.
                    double minDis = SHELF_DIS;
                    while (travelDetail.moveToNext()) {
                        String coordinates = travelDetail.getString(travelDetail.getColumnIndex("coordinates"));
                        TravelLocDetailJsonHighId = travelDetail.getString(travelDetail.getColumnIndex("_id"));
                        String[] coordinatesXY = coordinates.split(",");
                        //将每个地点和楼宇距离进行比较
                        double tempDis = CalculateDistance.gps2mDouble(strs[0], strs[1], coordinatesXY[0], coordinatesXY[1]);
                        if (tempDis <= SHELF_DIS) {
                            LogUtil.e("照片归集楼楼间距离为+"+tempDis);
                            if (tempDis <= minDis) {
                                //是最近的吗？
                                minDis = tempDis;
                                //将旧点的id记录下来，肯定选取距离最小的点
                                hasLoftIDCollection = TravelLocDetailJsonHighId;
                                hasLoft = true;
                            }
                        }
                    }

                    //是否找到原楼层
                    if (!hasLoft) {
                        //逐个对比官方景点，取500米以内的点
                        if (mRoutBook != null) {
                            // The marker code reads the day's planned places from message.locList;
                            // the first place within 500 m in list order wins, not the nearest
                            // one.
                            JSONObject resultMessage = (JSONObject) mRoutBook.get("message");
                            JSONArray resultLocList = resultMessage.optJSONArray("locList");
                            if (resultLocList.length() > 0) {
                                for (int i = 0; i < resultLocList.length(); i++) {
                                    JSONObject resulePoint = resultLocList.optJSONObject(i);
                                    double tempDis = CalculateDistance.gps2mDouble(strs[0], strs[1], resulePoint.getString("x"), resulePoint.getString("y"));
                                    LogUtil.e("照片归集系统景点距离为+"+tempDis);
                                    // A match moves the marker to the planned place and takes its
                                    // id, or "u" plus userLocId when id is empty, together with
                                    // its name and locationType, and marks the row scenicType "0";
                                    // inflateFlags later turns a "u" id back into userLocId.
                                    if (tempDis <= 500) {
                                        strs[0] = resulePoint.getString("x");
                                        strs[1] = resulePoint.getString("y");

                                        if(!TextUtils.isEmpty(resulePoint.getString("id"))){
                                            ScenicID=resulePoint.getString("id");
                                        }else{
                                            ScenicID="u"+ resulePoint.getString("userLocId");
                                        }
                                        ScenicName=resulePoint.getString("locationName");
                                        secnicLocationType=resulePoint.getString("locationType");
                                        isSystemScenic=true;
                                        ScenicType="0";
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    // Reuse branch: only the update time is stamped and the existing marker is
                    // shaken on the map; no marker row is created.
                    if (hasLoft) {
                        //再次判断是否还有楼，以防意外
                        if (!TextUtils.isEmpty(hasLoftIDCollection)) {
                            LogUtil.e("照片归集只需要更新阁楼");
                            Cursor pathJsonDetailLastOders = sqlDb.rawQuery("select * from GPTravelDetailJson where _id=?", new String[]{hasLoftIDCollection});
                            pathJsonDetailLastOders.moveToNext();
                            TravelLocDetailJsonHighId = pathJsonDetailLastOders.getString(pathJsonDetailLastOders.getColumnIndex("_id"));
                            String locationId = pathJsonDetailLastOders.getString(pathJsonDetailLastOders.getColumnIndex("locationId"));
                            pathJsonDetailLastOders.close();

                            ContentValues values = new ContentValues();
                            values.put("userUpdateTime", userUpdateTime);

                            // Stamps the update time on this path's marker row whose orders equals
                            // loftCount.
                            sqlDb.update("GPTravelDetailJson", values, "highID=? and orders = ?",
                                    new String[]{travelDetailJsonHighId, String.valueOf(loftCount)});

                            //改变标记位置
                            JSONObject shakeMaker = new JSONObject();
                            shakeMaker.put("id", locationId);
                            soundPool.play(insertFlag, 1, 1, 0, 0, 1);
                            // The shake is addressed by the marker's locationId, the same id that
                            // was given to addMarker or addSystemMarker.
                            mWeb.loadUrl("javascript:shakeMyGraphics('" + escapeJsString(shakeMaker.toString()) + "')");

                        } else {
                            LogUtil.e(TAG + "插入更新阁楼失败");
                        }
                    } else {
                        //新建楼
                        sqlDb.execSQL("insert into GPTravelDetailJson(orders, locationId, coordinates, locName, operateType, highID, note, userUpdateTime, scenicType, ID, locationType) values(?,?,?,?,?,?,?,?,?,?,?)", new String[]{String.valueOf(loftCount + 1), ScenicID, strs[0] + "," + strs[1], ScenicName, mDatabaseOperateType, travelDetailJsonHighId, "", userUpdateTime, ScenicType, "",secnicLocationType});
                        // The new row's _id is found again by its coordinate string. The newest
                        // row with that "x,y" is the one just inserted.
                        Cursor cursorTempd = sqlDb.rawQuery("select _id from GPTravelDetailJson where coordinates=? order by _id desc", new String[]{strs[0] + "," + strs[1]});
                        if (cursorTempd.moveToNext()) {
                            TravelLocDetailJsonHighId = cursorTempd.getString(cursorTempd.getColumnIndex("_id"));
                            LogUtil.e("照片归集新增建阁楼的id为"+TravelLocDetailJsonHighId);
                        }
                        cursorTempd.close();
                    }
                } else {
                    //逐个对比官方景点，取500米以内的点
                    if (mRoutBook != null) {
                        // No marker rows on this path yet: the same planned-place snap runs, and
                        // the first marker is created with orders "1".
                        JSONObject resultMessage = (JSONObject) mRoutBook.get("message");
                        JSONArray resultLocList = resultMessage.optJSONArray("locList");
                        if (resultLocList.length() > 0) {
                            for (int i = 0; i < resultLocList.length(); i++) {
                                JSONObject resulePoint = resultLocList.optJSONObject(i);
                                double tempDis = CalculateDistance.gps2mDouble(strs[0], strs[1], resulePoint.getString("x"), resulePoint.getString("y"));
                                LogUtil.e("照片归集系统景点距离为+"+tempDis);
                                if (tempDis <= 500) {
                                    strs[0] = resulePoint.getString("x");
                                    strs[1] = resulePoint.getString("y");

                                    if(!TextUtils.isEmpty(resulePoint.getString("id"))){
                                        ScenicID=resulePoint.getString("id");
                                    }else{
                                        ScenicID="u"+ resulePoint.getString("userLocId");
                                    }
                                    ScenicName=resulePoint.getString("locationName");
                                    secnicLocationType=resulePoint.getString("locationType");
                                    isSystemScenic=true;
                                    ScenicType="0";
                                    break;
                                }
                            }
                        }
                    }
                    sqlDb.execSQL("insert into GPTravelDetailJson(orders, locationId, coordinates, locName, operateType, highID, note, userUpdateTime, scenicType, ID,locationType) values(?,?,?,?,?,?,?,?,?,?,?)", new Object[]{"1", String.valueOf(ScenicID), strs[0] + "," + strs[1], ScenicName, mDatabaseOperateType, travelDetailJsonHighId, "", userUpdateTime, ScenicType, "",secnicLocationType});
                    // As above, the new row is found again by its coordinate string, newest first.
                    Cursor cursorTempd = sqlDb.rawQuery("select _id from GPTravelDetailJson where coordinates=? order by _id desc", new String[]{strs[0] + "," + strs[1]});
                    if (cursorTempd.moveToNext()) {
                        TravelLocDetailJsonHighId = cursorTempd.getString(cursorTempd.getColumnIndex("_id"));
                        LogUtil.e("照片归集新建阁楼的id为，，，"+TravelLocDetailJsonHighId);
                    }
                    cursorTempd.close();
                }

                // Empty means no marker row could be resolved, so no media row is written.
                if (!TextUtils.isEmpty(TravelLocDetailJsonHighId)) {

                    //进行楼宇详情的更新
                    Cursor locDetailOrderCursor=sqlDb.rawQuery("select orders from GPTravelLocDetailJson where highID=?",new String[]{TravelLocDetailJsonHighId});
                    // The new media row takes orders count + 1 within its marker row, so two
                    // existing rows give 3.
                    int locDetailOrder=locDetailOrderCursor.getCount();
                    locDetailOrderCursor.close();

                    // In this insert the UUID goes into filePath and the image's path into
                    // fileName, the column that the duplicate check and getDisShow read.
                    // shootingTime is multiplied by 1000 to turn seconds into milliseconds for the
                    // timestamp.
                    sqlDb.execSQL("insert into GPTravelLocDetailJson(app_travelLocDetailId, orders, describetype, filePath, " + "fileName, note, isShow, userUpdateTime, shootingTime, operateType, highID, " + "totalTime, uploadType, timeLength) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{"", String.valueOf(locDetailOrder + 1), mUploadType, uid, absPath, "", "1", userUpdateTime, Tools.getTimeStamp(shootingTime*1000), mDatabaseOperateType, TravelLocDetailJsonHighId, "", "","0"});
                    LogUtil.e("照片归集新建了一个阁楼详情");

                    //恢复可上传标志
                    sqlDb.execSQL("update GPTravelDetailJson set uploadType = ? where _id=?", new Object[]{"", TravelLocDetailJsonHighId});
                    sqlDb.execSQL("update GPTravelPathJson set uploadType = ? where _id=?", new Object[]{"", travelDetailJsonHighId});
                    sqlDb.execSQL("update GPTraveJson set uploadType = ? where app_travelId=?", new Object[]{"", mJourneyId});

                    if(!hasLoft){
                        //为新建景点阁楼添加坐标
                        addFlagsToMap(ScenicID,isSystemScenic,ScenicName,secnicLocationType);
                    }
                }
                travelDetail.close();
            }
        } catch (Exception e) {
            LogUtil.e("照片归集异常"+e.toString());
        }
    }

    /**
     * Planned route for the selected day, null before the first day load. The marker code reads
     * message.locList from it, and getJourneyByDayOfflineData wraps its data under message to give
     * that shape.
     */
    private JSONObject mRoutBook;
    /**
     * Journey id from the intent; it serves as app_travelId of the trip row and as highID of its
     * path rows.
     */
    private String mJourneyId;

    private void getShelfAddress(String lCurrentLoft) {
    }

    /**
     * Asks UpLoadService to run with upload_operate 1.
     */
    private void upLoadTravelData() {
        Intent intent=new Intent(this, UpLoadService.class);
        intent.putExtra("upload_operate",1);
        startService(intent);
    }


    /**
     * Reads back the coordinates of the marker row with this locationId and asks the page to add a
     * planned-place marker through addSystemMarker, keeping its type, or a user marker through
     * addMarker with type "666", then to shake it, and plays the insert sound. The first-use guide
     * check runs even when no row was found.
     */
    private void addFlagsToMap(String id,boolean systemLocaionId,String ScenicName,String type) {

        LogUtil.e("actravelnote2 插旗数据为"+id+systemLocaionId+ScenicName+type);

        Cursor travelDetail = sqlDb.rawQuery("select * from GPTravelDetailJson where locationId = ?", new String[]{id});
        String xy="";
        if (travelDetail.moveToNext()) {
            xy = travelDetail.getString(travelDetail.getColumnIndex("coordinates"));
        }
        travelDetail.close();

        if(!TextUtils.isEmpty(xy)){
            //如果是不重合的新楼,地图添加新的楼层
            try {
                String[] strs=xy.split(",");
                JSONObject addMakerData=new JSONObject();
                JSONObject shakeMaker = new JSONObject();
                addMakerData.put("x",strs[0]);
                addMakerData.put("y",strs[1]);
                addMakerData.put("locationName",ScenicName);
                addMakerData.put("id",id);
                shakeMaker.put("id", id);
                //添加地图标记,移动地图到中心
                if(systemLocaionId){
                    addMakerData.put("locationType",type);
                    LogUtil.e("系统景点插旗数据为"+addMakerData.toString());
                    mWeb.loadUrl("javascript:addSystemMarker('" + escapeJsString(addMakerData.toString()) + "')");
                    mWeb.loadUrl("javascript:shakeMyGraphics('" + escapeJsString(shakeMaker.toString()) + "')");
                }else{
                    addMakerData.put("locationType","666");
                    LogUtil.e("新建景点插旗数据为"+addMakerData.toString());
                    mWeb.loadUrl("javascript:addMarker('" + escapeJsString(addMakerData.toString()) + "')");
                    mWeb.loadUrl("javascript:shakeMyGraphics('" + escapeJsString(shakeMaker.toString()) + "')");
                }
                soundPool.play(insertFlag, 1, 1, 0, 0, 1);
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.e("actravelnote2 json转换数据异常"+e.toString());
            }
        }
        //进行翻卡指引
        openGuide();
    }


    private  MediaPlayer musicPlayer=null;

    /**
     * Releases any earlier player before creating a looping one from the bundled sound, so
     * repeated calls keep a single player; onDestroy stops and releases it.
     */
    private void playMusic(){
        if(musicPlayer!=null){
            musicPlayer.release();
        }
        try{
            musicPlayer=MediaPlayer.create(this,R.raw.soundno);
            musicPlayer.setLooping(true);
            musicPlayer.start();
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * The values reach geocodeAddr as longitude then latitude.
     */
    public void getCurrentCity(double lon, double lat) {
        //改用google的地图转换
        geocodeAddr(String.valueOf(lon), String.valueOf(lat));
    }

    /**
     * Request code 1 comes from the camera flow, 8 from the location flow in getLoacation.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogUtil.e("申请结果。。。。。。。。。。。");
        switch (requestCode) {
            case RUNTIME_PERMISSION_REQUEST_CODE:
                for (int i = 0; i < permissions.length; i++) {
                    String permission = permissions[i];
                    switch (permission) {
                        // Only the storage entry is acted on: a grant opens the camera, a denial
                        // shows the settings dialog whose cancel button finishes the activity.
                        case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                Log.i(TAG, "onRequestPermissionsResult: permission is granted!");
                                turnOnCamera();
                            } else {
                                showMissingPermissionDialog();
                            }
                            break;
                    }
                }
                break;
            case 8:
                LogUtil.e("申请结果");
                // Only the first result, the one for coarse location, is read before the location
                // service is started.
                if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    Log.i(TAG, "onRequestPermissionsResult: permission is granted!");
                    startLocation(hasRecorded);
                }else{
                    showMissingPermissionDialog();
                }
                break;
            default:
                break;
        }
    }

    /**
     * An analytics resume and a page-view event are sent after each resume.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(context,"YouJi_ZhanShi_YouJiYe");
    }

    /**
     * Lets the pre-draw listener log the map's size on the first draw only.
     */
    private boolean isFirstShow = true;

    /**
     * Builds the screen in a fixed order: it reads the intent and opens the database before the
     * journey fields are used, finds the buttons before any show*Btn call touches them, and loads
     * the map page last so that onPageFinished can draw the selected day.
     */
    @Override
    protected void initView() {
        userId = UserInfo.getByKey(this,"userid");
        context = this;
        netWorks = new NetWorks(this);
        setFrameView(R.layout.ac_travel_note2, R.mipmap.ic_arrow_left_white,  R.mipmap.ic_start_share_2, null,null);
        showLoading();
        mLocMan = (LocationManager) getSystemService(LOCATION_SERVICE);
        mHandler = new InnerHandler(getApplicationContext());
        travelFocus = (ImageView) findViewById(R.id.travel_focus);


        //初始化图库引擎
        ImagePicker imagePicker = ImagePicker.getInstance();
        // Import allows up to nine images with cropping off; the crop settings below only matter
        // if cropping is turned on.
        imagePicker.setShowCamera(false);                      //显示拍照按钮
        imagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器
        imagePicker.setCrop(false);                            //允许裁剪（单选才有效）
        imagePicker.setSaveRectangle(true);                   //是否按矩形区域保存
        imagePicker.setSelectLimit(9);              //选中数量限制
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框的形状
        // Sounds load in the background; the returned ids are kept for the play calls made later.
        soundPool = MySoundPool.createSoundPool();
        insertFlag = soundPool.load(context,R.raw.insert_media, 5);
        actionStart = soundPool.load(context,R.raw.action_start, 5);
        actionStop = soundPool.load(context,R.raw.action_stop, 5);
        // 250 dp converted to pixels for the crop box on this screen's density.
        int width1= (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,250,getResources().getDisplayMetrics());
        int height1= (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,250,getResources().getDisplayMetrics());
        imagePicker.setFocusHeight(height1);                    //裁剪框高度
        imagePicker.setFocusWidth(width1);                     //裁剪框宽度
        imagePicker.setOutPutX(500);                          //保存文件的宽度
        imagePicker.setOutPutY(500);

        Intent intent = getIntent();

        if (intent != null) {
            dayTh = intent.getStringExtra("dayTh");
            LogUtil.e("传过来的为第几天"+dayTh);
            mJourneyData = (Journey) intent.getSerializableExtra("routeBook");
            mAllDay = intent.getIntExtra("allDay", 1);
            // type defaults to "2" when the extra is missing.
            type = intent.getExtras().getString("type","2");
        } else {
            Toast.makeText(this, "数据出错", Toast.LENGTH_SHORT).show();
            finish();
        }

        //注册广播
        IntentFilter intentFilter = new IntentFilter();
        // Registered here and unregistered in onDestroy, so the broadcasts are handled for the
        // activity's whole lifetime, including while it is in the background.
        receiver = new DistanceReceiver();
        intentFilter.addAction("gps_signal_state");
        intentFilter.addAction("location_service_action");
        intentFilter.addAction("location_service_action_notaccuracy");
        intentFilter.addAction("update_address");
        intentFilter.addAction("pre_finish");
        intentFilter.addAction("mid_night");
        // Location, address, GPS-state, pre-finish and midnight actions all go to
        // DistanceReceiver.
        registerReceiver(receiver, intentFilter);

        dbHelper = new CupboardSQLiteOpenHelper(this);

        sqlDb = dbHelper.getWritableDatabase();
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // The orientation sensor supplies the heading sent to the page; listening starts in
        // onResume.
        mOrientation = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        mLocation = new JSONObject();
        angle = new JSONObject();
        // The routeBook extra must be present: its begin date drives the today test and its id
        // keys the stored rows.
        startDay = mJourneyData.getBeginTime();
        LogUtil.e("开始日期为"+startDay);
        mJourneyId = mJourneyData.getJourneyId();
        mAppTravelId = mJourneyId;
        mSelectedDay = dayTh;

        if (!TextUtils.isEmpty(startDay)) {
            isToday = TimeUtils.judgeIsToday(startDay, Tools.strToInt(dayTh));
        }


        List<String> days = new ArrayList<>();
        for (Journey.DayEvent info : mJourneyData.getInfo()) {
            days.add(info.getDay());
        }

        mDays.addAll(days);
        dayWheel = (HWheelView )findViewById(R.id.hwv);
        dayWheel.setOffset(1);
        // The wheel is positioned at dayTh minus one.
        dayWheel.setSeletion(Tools.strToIntDefaultOne(dayTh) - 1);
        dayWheel.setItemWidthInDp(50);
        dayWheel.setTextDifSize(14, 24);
        dayWheel.setItems(mDays);

        dayWheel.setOnWheelViewListener(new HWheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                showLoading();
                // The wheel index itself becomes the day value for the queries below, replacing
                // the earlier selection before the reload.
                mSelectedDay=String.valueOf(selectedIndex);
                // Discover mode hides the tools and skips the today logic, but the route is still
                // reloaded below.
                if(type.equals("3")||type.equals("1")){

                    discoverMode();
                }else {

                    if (!startDay.equals("")) {
                        isToday = TimeUtils.judgeIsToday(startDay, selectedIndex);
                    } else {
                        isToday = false;
                    }
                    // Tells the page whether the new day is today before its data is drawn.
                    mWeb.loadUrl("javascript:checkDay('" + isToday + "')");

                    // Today shows the record tools while recording and the start tools otherwise;
                    // other days get past or future tools by comparing with the start date.
                    if (isToday) {
                        if (hasRecorded) {
                            showRecordBtn();
                        } else {
                            showTodayBtn();
                        }
                    } else {
                        if (TimeUtils.judgeBeforeToday(startDay, selectedIndex)) {
                            showPastDayBtn();
                        } else {
                            showFutureBtn();
                        }
                    }
                }
                LogUtil.e("selectedIndex: " + selectedIndex + ", item: " + item + ",istoday" + isToday);
                // The four branches come down to connectivity alone: with a network the online map
                // and the server route are loaded, without one the offline map and the local
                // tables, whatever the offline-mode setting is.
                if (isNetworkConnected() && !TravelsApplication.isOfflineMode()) {
                    mWeb.loadUrl("javascript:onlinemap()");
                    getJourneyByDayData();
                } else if (!isNetworkConnected() && TravelsApplication.isOfflineMode()) {
                    mWeb.loadUrl("javascript:offlinemap()");
                    getJourneyByDayOfflineData();
                }else if(isNetworkConnected() && TravelsApplication.isOfflineMode()){
                    mWeb.loadUrl("javascript:onlinemap()");
                    getJourneyByDayData();
                }else if(!isNetworkConnected() && !TravelsApplication.isOfflineMode()){
                    mWeb.loadUrl("javascript:offlinemap()");
                    getJourneyByDayOfflineData();
                }
            }
        });
        // mWeb is assigned after the wheel listener is set; the listener runs only on user
        // selection, which comes later.
        mWeb = (WebView) findViewById(R.id.web);
        ibtPic = (ImageButton) findViewById(R.id.ibt_pic);
        ibtVideo= (ImageButton) findViewById(R.id.ibt_video);
        ibtExport = (ImageButton) findViewById(R.id.ibt_export);
        ibtRestaurant = (ImageButton) findViewById(R.id.ibt_restaurant);
        ibtShopping = (ImageButton) findViewById(R.id.ibt_shopping);
        ibtSpot = (ImageButton) findViewById(R.id.ibt_spot);
        ibtHotel = (ImageButton) findViewById(R.id.ibt_hotel);
        switchButton = (ImageView) findViewById(R.id.switch_button);

        // The four category buttons share one listener that keeps at most one category active.
        ibtRestaurant.setOnClickListener(searchOnclikListener);
        ibtShopping.setOnClickListener(searchOnclikListener);
        ibtSpot.setOnClickListener(searchOnclikListener);
        ibtHotel.setOnClickListener(searchOnclikListener);

        searchLayout = (LinearLayout) findViewById(R.id.search_tools);
        recordLayout = (LinearLayout) findViewById(R.id.record_tools);
        ibtPlay = (ImageButton) findViewById(R.id.ibt_play);
        shareButton = (ImageButton) findViewById(R.id.ibt_header_right);
        llcMedia = (LinearLayout) findViewById(R.id.llc_media);
        ibtPic.setOnClickListener(onClickListener);
        ibtExport.setOnClickListener(onClickListener);

        // Toggles buttonFlag and flips between the two tool rows with the animations below.
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (buttonFlag.equals("record")) {
                    //显示查找按钮
                    buttonFlag = "search";
                    switchSearchButton();
                } else {
                    //显示录制按钮
                    buttonFlag = "record";
                    switchRecordButton();
                }
                LogUtil.e("fuck" + recordLayout.getVisibility() + " : " + searchLayout.getVisibility());
            }
        });

        ibtPlay.setOnClickListener(onClickListener);
        travelId = "";
        day = "";
        // Sharing needs the trip's ID from GPTraveJson; a missing row or an empty ID only shows a
        // toast.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Cursor travelId = sqlDb.rawQuery("select ID from GPTraveJson where app_travelId=?", new String[]{mJourneyId});
                if (travelId.moveToNext()) {
                    String shareID = travelId.getString(travelId.getColumnIndex("ID"));
                    if (!TextUtils.isEmpty(shareID)) {
                        upLoadTravelData();
                        // When the trip has media, the upload condition is checked first: with
                        // wifi-only uploads on mobile data the user is offered the upload settings
                        // and nothing is shared, in other unmet conditions nothing happens, and
                        // otherwise the day is shared and uploading starts. Without media the day
                        // is shared directly.
                        if (checkDayHasData(shareID)) {
                            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                            NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                            NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                            int mConnectState = 0;
                            int netState;
                            // mConnectState is 0 with no connection, 1 on wifi and 2 on mobile
                            // data.
                            if (wifiNetInfo.isConnected()) {
                                //wifi已打开
                                mConnectState = 1;
                            } else if (mobNetInfo != null && mobNetInfo.isConnected()) {
                                //数据已打开
                                mConnectState = 2;
                            }

                            netState = UploadCondition.getUploadCondition(mContext);
                            //当前网络不满足上传条件
                            if (netState != UploadCondition.ALL_OK && !(netState == UploadCondition.WIFI_ONLY && mConnectState == 1)) {
                                if (netState == UploadCondition.WIFI_ONLY && mConnectState == 2) {
                                    showChangeUploadAlert("上传状态更改");
                                }
                            } else {
                                // The button stays disabled until the share callback re-enables
                                // it, which blocks repeated taps during the request.
                                v.setEnabled(false);
                                shareTravelByDay(shareID, mSelectedDay);
                                Tools.startUploadService(mContext);
                            }
                        } else {
                            v.setEnabled(false);
                            shareTravelByDay(shareID, mSelectedDay);
                        }
                    } else {
                        MyToast.showToast("您还未上传", AcTravelNote2.this);
                    }
                } else {
                    MyToast.showToast("您还未生成游迹", AcTravelNote2.this);
                }
                travelId.close();

                // For today, sharing also starts the transform service and broadcasts TRANSFORM,
                // as back, play and export do.
                if (isToday) {
                    immediateStartTransformService();
                    LogUtil.e(TAG+"分享==转换表");
                    Intent i=new Intent();
                    i.setAction(TRANSFORM);
                    sendBroadcast(i);
                }
            }
        });
        // Video uses a touch listener so that recording begins on finger down.
        ibtVideo.setOnTouchListener(onTouchListener);
        ibtRouteBook = (ImageButton) findViewById(R.id.ibt_routebook);
        ibtRouteBook.setOnClickListener(onClickListener);   //点击开始记录
        //长按停止记录

        hasRecorded = TravelsApplication.getRouteBookRecord();
        // The record icon reflects the stored recording state when the screen opens.
        if (hasRecorded) {
            //显示暂停按钮
            ibtRouteBook.setImageResource(R.mipmap.ic_map_record_close);
        } else {
            //未在记录时显示开始按钮
            ibtRouteBook.setImageResource(R.mipmap.ic_map_record);
        }

        // A long press stops an active recording: it clears the flags, sends STOP_RECORD and
        // returns to the search tools. It returns true so that no click follows.
        ibtRouteBook.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (hasRecorded) {
                    hasRecorded = false;
                    buttonFlag = "search";
                    soundPool.play(actionStop, 1, 1, 0, 0, 1);
                    ibtRouteBook.setImageResource(R.mipmap.ic_map_record);
                    TravelsApplication.setIsRouteBookRecord(false);
                    sendStopRecordBroadcast();
                    hideRecordBtn();
                }
                return true;
            }
        });


        //显示按钮
        if(type.equals("3")||type.equals("1")){

            discoverMode();
        }else {
            if (isToday) {
                showTodayBtn();
            } else {
                if (TimeUtils.judgeBeforeToday(startDay, Tools.strToInt(dayTh))) {
                    showPastDayBtn();
                } else {
                    showFutureBtn();
                }
            }
        }
        mWeb.setVerticalScrollBarEnabled(false);
        mWeb.setHorizontalScrollBarEnabled(false);

        // JavaScript runs the asset page and its calls into the "control" bridge; the file-access
        // settings apply to the file: page and to file paths the bridge returns.
        WebSettings setting = mWeb.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setAllowFileAccess(true);
        setting.setAllowUniversalAccessFromFileURLs(true);
        setting.setSupportZoom(true);
        setting.setBuiltInZoomControls(true);
        setting.setDisplayZoomControls(false);
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        setting.setDefaultTextEncodingName("utf-8");
        // JsInteration methods become callable from page script as control followed by the method
        // name.
        mWeb.addJavascriptInterface(new JsInteration(), "control");
        mWeb.setWebChromeClient(new WebChromeClient());

        // The first day load happens here, once the page exists, so the drawing calls reach a
        // loaded page.
        mWeb.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                isWebViewFinished = true;
                mWeb.loadUrl("javascript:checkDay('" + isToday + "')");
                if (isNetworkConnected() && !TravelsApplication.isOfflineMode()) {
                    mWeb.loadUrl("javascript:onlinemap()");
                    getJourneyByDayData();
                } else if (!isNetworkConnected() && TravelsApplication.isOfflineMode()) {
                    mWeb.loadUrl("javascript:offlinemap()");
                    getJourneyByDayOfflineData();
                }else if(isNetworkConnected() && TravelsApplication.isOfflineMode()){
                    mWeb.loadUrl("javascript:onlinemap()");
                    getJourneyByDayData();
                }else if(!isNetworkConnected() && !TravelsApplication.isOfflineMode()){
                    mWeb.loadUrl("javascript:offlinemap()");
                    getJourneyByDayOfflineData();
                }
            }
        });


        // The online or offline mode set just below is set again in onPageFinished together with
        // the data load.
        mWeb.loadUrl("file:///android_asset/TravelsMap.html");

        if(isNetworkConnected()) {
            mWeb.loadUrl("javascript:onlinemap()");
        } else {
            mWeb.loadUrl("javascript:offlinemap()");
        }

        //播放环境音乐
        playMusic();
        // Recentres the map on the user's position.
        travelFocus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWeb.loadUrl("javascript:setMyLocationTocenter()");
            }
        });
        // The pre-draw listener logs the size once and returns true so that drawing goes on.
        ViewTreeObserver viewTreeObserver=webView.getViewTreeObserver();
        viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if(isFirstShow) {
                        LogUtil.e(TAG+"webView的位置为" + webView.getWidth() + ",,,,," + webView.getHeight());
                        isFirstShow = false;
                }
                return true;
            }
        });
    }

    /**
     * Alpha doubles as selection state: 1 is unselected, 0.6 selected. Tapping an unselected
     * button sets searchType and selects it; tapping the selected one clears all four. In both
     * cases the page is asked for its extent, which comes back through SetMapExtent.
     */
    private View.OnClickListener searchOnclikListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ibt_spot:
                    if (ibtSpot.getAlpha()== 1f) {//未选
                        searchType = "5";
                        setSpot();
                    } else {
                        cleanSearch();
                    }
                    break;
                case R.id.ibt_restaurant:
                    if (ibtRestaurant.getAlpha() == 1f) {//未选
                        searchType = "2";
                        setRestaurant();
                    } else {
                        cleanSearch();
                    }

                    break;
                case R.id.ibt_hotel:
                    if (ibtHotel.getAlpha() == 1f) {//未选
                        searchType = "3";
                        setHotel();
                    } else {
                        cleanSearch();
                    }
                    break;
                case R.id.ibt_shopping:
                    if (ibtShopping.getAlpha() == 1f) {//未选
                        searchType = "8";
                        setShopping();
                    } else {
                        cleanSearch();
                    }
                    break;
                default:
                    break;
            }
            mWeb.loadUrl("javascript:getextent()");
        }
    };

    /**
     * Returns false so the touch still reaches the button's normal handling; video starts only
     * once a location is known.
     */
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int id = v.getId();
            if (!TextUtils.isEmpty(mCurrentLocation)) {
                processBtTouch(id, event.getAction());
            } else {
                Toast.makeText(AcTravelNote2.this, "正在努力获取您的位置...", Toast.LENGTH_SHORT).show();
            }
            return false;
        }
    };

    /**
     * Dialog shared by both modes of showChangeUploadAlert; the share callback fills the title and
     * message texts for the share mode.
     */
    private Dialog changeUpload;
    private String change_upload_title="";
    private String change_upload_message="";
    /**
     * Two modes chosen by the argument text: the upload-status mode offers AcUploadCondition, and
     * the share mode shows the server's title and message and lets the user share anyway with
     * shareUrl.
     */
    private void showChangeUploadAlert(String uploadType) {


        changeUpload=new Dialog(mContext, R.style.dialog);
        View viewDelete=getLayoutInflater().inflate(R.layout.dg_change_upload,null);
        changeUpload.setContentView(viewDelete,new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT));

        final Window window=changeUpload.getWindow();
        WindowManager.LayoutParams wl=window.getAttributes();
        wl.width=WindowManager.LayoutParams.MATCH_PARENT;
        wl.height=WindowManager.LayoutParams.WRAP_CONTENT;
        changeUpload.onWindowAttributesChanged(wl);


        Button btOk= (Button) viewDelete.findViewById(R.id.bt_ok);
        Button btCancel= (Button) viewDelete.findViewById(R.id.bt_cancel);

        if(uploadType.equals("上传状态更改")){
            btOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeUpload.dismiss();
                    Intent i=new Intent(context,AcUploadCondition.class);
                    startActivity(i);
                }
            });
            btCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeUpload.dismiss();
                }
            });
        }else if(uploadType.equals("分享")){
            TextView message= (TextView) viewDelete.findViewById(R.id.change_upload_message);
            TextView title= (TextView) viewDelete.findViewById(R.id.change_upload_title);
            message.setText(change_upload_message);
            title.setText(change_upload_title);
            btOk.setText("暂不分享");
            btOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeUpload.dismiss();
                }
            });
            // In share mode the OK button only dismisses and the cancel button shares.
            btCancel.setText("仍去分享");
            btCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareTools.share(shareUrl, "", "", context);
                    changeUpload.dismiss();
                }
            });
        }

        changeUpload.show();

    }

    /**
     * Broadcasts STOP_RECORD to end the recording.
     */
    private void sendStopRecordBroadcast() {
        Intent intent = new Intent();
        intent.setAction(STOP_RECORD);
        sendBroadcast(intent);
    }

    /**
     * Returns result code 98 with the shown day under at_day to the caller before finishing.
     */
    @Override
    public void onBackPressed() {
        Bundle bundle = new Bundle();
        bundle.putString("at_day", mSelectedDay);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(98, intent);
        if (isToday) {
            immediateStartTransformService();
            LogUtil.e(TAG+"返回===转换表");
            Intent i=new Intent();
            i.setAction(TRANSFORM);
            sendBroadcast(i);
        }
        super.onBackPressed();
    }

    /**
     * Starts UpLoadService with the today flag, the journey and the day number; the journey id is
     * sent as both journeyId and travelId. Callers pair it with a TRANSFORM broadcast.
     */
    private void immediateStartTransformService() {
        Intent intent = new Intent(this, UpLoadService.class);
        intent.putExtra("isToday", isToday);
        intent.putExtra("journeyId", mJourneyId);
        intent.putExtra("travelId", mJourneyId);
        intent.putExtra("currentDayTh",dayTh);
        startService(intent);
    }


    /**
     * Past days: only import and play remain visible; capture, recording, focus and search are
     * hidden.
     */
    private void showPastDayBtn() {
        ibtPic.setVisibility(View.INVISIBLE);
        ibtVideo.setVisibility(View.INVISIBLE);
        travelFocus.setVisibility(View.INVISIBLE);
        ibtExport.setVisibility(View.VISIBLE);
        ibtPlay.setVisibility(View.VISIBLE);
        ibtRouteBook.setVisibility(View.INVISIBLE);
        ibtHotel.setVisibility(View.INVISIBLE);
        ibtRestaurant.setVisibility(View.INVISIBLE);
        ibtSpot.setVisibility(View.INVISIBLE);
        ibtShopping.setVisibility(View.INVISIBLE);
        switchButton.setVisibility(View.INVISIBLE);
        cleanSearch();
    }

    /**
     * Today: while recording, the media tools and switch show; otherwise the record button, focus
     * button and search categories show. The check after the branch then sets the switch again,
     * visible only once the day has a stored path or an accurate fix has arrived.
     */
    private void showTodayBtn() {
        if (hasRecorded) {
            ibtPic.setVisibility(View.VISIBLE);
            ibtVideo.setVisibility(View.VISIBLE);
            ibtExport.setVisibility(View.VISIBLE);
            ibtPlay.setVisibility(View.VISIBLE);
            ibtHotel.setVisibility(View.INVISIBLE);
            ibtRestaurant.setVisibility(View.INVISIBLE);
            ibtSpot.setVisibility(View.INVISIBLE);
            ibtShopping.setVisibility(View.INVISIBLE);
            switchButton.setVisibility(View.VISIBLE);
        } else {
            ibtPic.setVisibility(View.INVISIBLE);
            ibtVideo.setVisibility(View.INVISIBLE);
            travelFocus.setVisibility(View.VISIBLE);
            ibtExport.setVisibility(View.INVISIBLE);
            ibtPlay.setVisibility(View.INVISIBLE);
            ibtRouteBook.setVisibility(View.VISIBLE);
            ibtHotel.setVisibility(View.VISIBLE);
            ibtRestaurant.setVisibility(View.VISIBLE);
            ibtSpot.setVisibility(View.VISIBLE);
            ibtShopping.setVisibility(View.VISIBLE);
            switchButton.setVisibility(View.INVISIBLE);
        }
        if (isHaveTravleNote || recorded) {
            switchButton.setVisibility(View.VISIBLE);
        } else {
            switchButton.setVisibility(View.INVISIBLE);
        }
        cleanSearch();
    }

    /**
     * Future days: all tools listed are hidden and the search is cleared.
     */
    private void showFutureBtn() {
        ibtPic.setVisibility(View.INVISIBLE);
        ibtVideo.setVisibility(View.INVISIBLE);
        travelFocus.setVisibility(View.INVISIBLE);
        ibtExport.setVisibility(View.INVISIBLE);
        ibtPlay.setVisibility(View.INVISIBLE);
        ibtRouteBook.setVisibility(View.INVISIBLE);
        ibtHotel.setVisibility(View.INVISIBLE);
        ibtRestaurant.setVisibility(View.INVISIBLE);
        ibtSpot.setVisibility(View.INVISIBLE);
        ibtShopping.setVisibility(View.INVISIBLE);
        switchButton.setVisibility(View.INVISIBLE);
        cleanSearch();
    }

    /**
     * Called for each stored path; today exposes the switch, other days expose import and play.
     */
    private void showHasTravelNoteBtn() {
        //这里的除去今天，指不能录制
        if (isToday) {
            switchButton.setVisibility(View.VISIBLE);
        } else {
            ibtExport.setVisibility(View.VISIBLE);
            ibtPlay.setVisibility(View.VISIBLE);
        }
    }

    //如果是断点继续录制，需要直接显示下部按钮
    private void showRecordBtn() {
        // Resume case: the search row or the media row is shown according to buttonFlag, and the
        // record button stays visible.
        if (buttonFlag.equals("search")) {
            ibtPic.setVisibility(View.INVISIBLE);
            ibtVideo.setVisibility(View.INVISIBLE);
            ibtExport.setVisibility(View.INVISIBLE);
            ibtPlay.setVisibility(View.INVISIBLE);
            ibtHotel.setVisibility(View.VISIBLE);
            ibtRestaurant.setVisibility(View.VISIBLE);
            ibtSpot.setVisibility(View.VISIBLE);
            ibtShopping.setVisibility(View.VISIBLE);
            switchButton.setVisibility(View.VISIBLE);

        } else {
            ibtPic.setVisibility(View.VISIBLE);
            ibtVideo.setVisibility(View.VISIBLE);
            ibtExport.setVisibility(View.VISIBLE);
            ibtPlay.setVisibility(View.VISIBLE);
            ibtHotel.setVisibility(View.INVISIBLE);
            ibtRestaurant.setVisibility(View.INVISIBLE);
            ibtSpot.setVisibility(View.INVISIBLE);
            ibtShopping.setVisibility(View.INVISIBLE);
            switchButton.setVisibility(View.VISIBLE);

        }
        ibtRouteBook.setVisibility(View.VISIBLE);
        cleanSearch();
        LogUtil.e("fuck" + recordLayout.getVisibility() + " : " + searchLayout.getVisibility());
    }

    /**
     * Discover mode hides the tools; travelFocus is left as it was.
     */
    private void discoverMode(){
        ibtPic.setVisibility(View.INVISIBLE);
        ibtVideo.setVisibility(View.INVISIBLE);
        ibtExport.setVisibility(View.INVISIBLE);
        ibtPlay.setVisibility(View.INVISIBLE);
        ibtHotel.setVisibility(View.INVISIBLE);
        ibtRestaurant.setVisibility(View.INVISIBLE);
        ibtSpot.setVisibility(View.INVISIBLE);
        ibtShopping.setVisibility(View.INVISIBLE);
        switchButton.setVisibility(View.INVISIBLE);
        ibtRouteBook.setVisibility(View.INVISIBLE);
    }
    //隐藏除搜索外其他按钮
    private void hideRecordBtn() {
        // After recording stops: search categories shown, media tools hidden, and the switch shown
        // only when the day has a stored path or a fix.
        ibtPic.setVisibility(View.INVISIBLE);
        ibtVideo.setVisibility(View.INVISIBLE);
        ibtExport.setVisibility(View.INVISIBLE);
        ibtPlay.setVisibility(View.INVISIBLE);
        ibtHotel.setVisibility(View.VISIBLE);
        ibtRestaurant.setVisibility(View.VISIBLE);
        ibtSpot.setVisibility(View.VISIBLE);
        ibtShopping.setVisibility(View.VISIBLE);

        if (isHaveTravleNote || recorded) {
            switchButton.setVisibility(View.VISIBLE);
        } else {
            switchButton.setVisibility(View.INVISIBLE);
        }

        ibtRouteBook.setVisibility(View.VISIBLE);
        cleanSearch();
        LogUtil.e("fuck" + recordLayout.getVisibility() + " : " + searchLayout.getVisibility());
    }

    /**
     * Flips from the record row to the search row: the record row turns from 0 to 90 degrees,
     * edge-on, then the search row turns from 270 to 360 while the record row returns to 0.
     * Visibilities are swapped when the first quarter-turn ends.
     */
    private void switchSearchButton() {
        // 翻转显示搜索按钮
        ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(searchLayout, "rotationY", 270, 360);
        ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(recordLayout, "rotationY", 0, 90);
        ObjectAnimator objectAnimator3 = ObjectAnimator.ofFloat(recordLayout, "rotationY", 90, 0);
        AnimatorSet animatorSet = new AnimatorSet();
        // setDuration on the set gives each child 500 ms, so the whole flip takes about one
        // second.
        animatorSet.setDuration(500);
        animatorSet.play(objectAnimator1);
        animatorSet.play(objectAnimator2).with(objectAnimator3).after(objectAnimator1);
        animatorSet.start();
        objectAnimator1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ibtPic.setVisibility(View.INVISIBLE);
                ibtVideo.setVisibility(View.INVISIBLE);
                ibtExport.setVisibility(View.INVISIBLE);
                ibtPlay.setVisibility(View.INVISIBLE);
                ibtHotel.setVisibility(View.VISIBLE);
                ibtRestaurant.setVisibility(View.VISIBLE);
                ibtSpot.setVisibility(View.VISIBLE);
                ibtShopping.setVisibility(View.VISIBLE);
            }
        });
        cleanSearch();
    }

    /**
     * Mirror of switchSearchButton; photo and video become visible only while recording.
     */
    private void switchRecordButton() {
        // 翻转显示录制按钮
        ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(recordLayout, "rotationY", 270, 360);
        ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(searchLayout, "rotationY", 0, 90);
        ObjectAnimator objectAnimator3 = ObjectAnimator.ofFloat(searchLayout, "rotationY", 90, 0);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(500);
        animatorSet.play(objectAnimator1);
        animatorSet.play(objectAnimator2).with(objectAnimator3).after(objectAnimator1);
        animatorSet.start();

        objectAnimator1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (hasRecorded) {
                    ibtPic.setVisibility(View.VISIBLE);
                    ibtVideo.setVisibility(View.VISIBLE);
                } else {
                    ibtPic.setVisibility(View.INVISIBLE);
                    ibtVideo.setVisibility(View.INVISIBLE);
                }
                ibtExport.setVisibility(View.VISIBLE);
                ibtPlay.setVisibility(View.VISIBLE);
                ibtHotel.setVisibility(View.INVISIBLE);
                ibtRestaurant.setVisibility(View.INVISIBLE);
                ibtSpot.setVisibility(View.INVISIBLE);
                ibtShopping.setVisibility(View.INVISIBLE);
            }
        });
        cleanSearch();
    }

    //激活按钮
    private void activeBtn() {
        // Paired with forbidBtn in processBtTouch; onActivityResult re-enables the buttons when
        // the video request returns.
        ibtPic.setEnabled(true);
        ibtVideo.setEnabled(true);
        ibtExport.setEnabled(true);
        ibtPlay.setEnabled(true);
    }

    //禁止按钮
    private void forbidBtn() {
        ibtPic.setEnabled(false);
        ibtVideo.setEnabled(false);
        ibtExport.setEnabled(false);
        ibtPlay.setEnabled(false);
    }

    /**
     * Called by the page through GetAroundPoint. It asks for the extent again only while a
     * category is selected, and posts to the view so the call runs on the UI thread, since bridge
     * calls arrive on another thread.
     */
    private void getAroundPoint() {
        if (ibtSpot.getAlpha() == 0.6f) {
            mWeb.post(new Runnable() {
                @Override
                public void run() {
                    mWeb.loadUrl("javascript:getextent()");
                }
            });
        } else if (ibtRestaurant.getAlpha() == 0.6f) {
            mWeb.post(new Runnable() {
                @Override
                public void run() {
                    mWeb.loadUrl("javascript:getextent()");
                }
            });
        } else if (ibtHotel.getAlpha() == 0.6f) {
            mWeb.post(new Runnable() {
                @Override
                public void run() {
                    mWeb.loadUrl("javascript:getextent()");
                }
            });
        } else if (ibtShopping.getAlpha() == 0.6f) {
            mWeb.post(new Runnable() {
                @Override
                public void run() {
                    mWeb.loadUrl("javascript:getextent()");
                }
            });
        }
    }

    /**
     * setSpot, setRestaurant, setHotel and setShopping each set one category to 0.6 alpha and
     * reset the other three to 1.
     */
    private void setSpot() {
        ibtSpot.setAlpha(0.6f);
        ibtRestaurant.setAlpha(1f);
        ibtHotel.setAlpha(1f);
        ibtShopping.setAlpha(1f);
    }

    private void setRestaurant() {
        ibtSpot.setAlpha(1f);
        ibtRestaurant.setAlpha(0.6f);
        ibtHotel.setAlpha(1f);
        ibtShopping.setAlpha(1f);
    }

    private void setHotel() {
        ibtSpot.setAlpha(1f);
        ibtRestaurant.setAlpha(1f);
        ibtHotel.setAlpha(0.6f);
        ibtShopping.setAlpha(1f);
    }

    private void setShopping() {
        ibtSpot.setAlpha(1f);
        ibtRestaurant.setAlpha(1f);
        ibtHotel.setAlpha(1f);
        ibtShopping.setAlpha(0.6f);
    }

    /**
     * Resets all four categories and removes the nearby markers from the page.
     */
    private void cleanSearch() {
        ibtSpot.setAlpha(1f);
        ibtRestaurant.setAlpha(1f);
        ibtHotel.setAlpha(1f);
        ibtShopping.setAlpha(1f);
        mWeb.loadUrl("javascript:deleteAroundMarker()");
    }

    /**
     * Server route for the selected day, keyed by journey id and atday. On success for today the
     * loading indicator stays up until the first location reaches showMyLocation.
     */
    protected void getJourneyByDayData() {
        JSONObject params = new JSONObject();
        try {
            params.put("journeyId", mJourneyId);
            params.put("atday", mSelectedDay);
            LogUtil.e("第几天的数据：" + mSelectedDay + "是否为当天:" + isToday);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A fresh NetWorks instance replaces the field, which getCurrentRangeData and the share
        // call also use.
        netWorks = new NetWorks(this);
        netWorks.getJourneyByDay2(new MyStringCallBack(context) {
            @Override
            public void onError(Call call, Exception e, int id) {
                MyToast.showToast("连接出错", context);
                hideLoading();
            }

            @Override
            public void onResponse(String response, int id) {
                if (!isToday) {
                    hideLoading();
                }
                LogUtil.e(TAG+"返回是数据为" + response);
                try {
                    // The raw response becomes mRoutBook before drawing.
                    mRoutBook = new JSONObject(response);
                    inflateJourneyByDay();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, params);
    }

    /**
     * Offline route: the DAOs read the day's places and plans, the helper is released after each
     * read, and the rows are rebuilt as a JourneyByDay.
     */
    protected void getJourneyByDayOfflineData() {
        //查询该天的地点名称和路径
        OfflineLocalDAO offlineLocalDAO = new OfflineLocalDAO(context);
        List<OfflineLocal> list = offlineLocalDAO.get(mSelectedDay);
        OpenHelperManager.releaseHelper();
        OfflinePlanDAO offlinePlanDAO = new OfflinePlanDAO(context);
        List<OfflinePlan> list1 = offlinePlanDAO.get(mSelectedDay);
        OpenHelperManager.releaseHelper();

        JourneyByDay journeyByDay = new JourneyByDay();
        for (OfflineLocal offlineLocal : list) {
            Set<OfflineLocal> set = new HashSet<>();
            if (set.add(offlineLocal)) {
                JourneyByDay.Local local = journeyByDay.new Local();
                local.setAtDay(offlineLocal.getAtDay());
                local.setArearect(offlineLocal.getArearect());
                local.setId(offlineLocal.getId());
                local.setLocationName(offlineLocal.getLocationName());
                local.setLocationType(offlineLocal.getLocationType());
                local.setX(offlineLocal.getX());
                local.setY(offlineLocal.getY());
                journeyByDay.getLocList().add(local);
            }
        }

        for (OfflinePlan offlinePlan : list1) {
            Set<OfflinePlan> set = new HashSet<>();
            if (set.add(offlinePlan)) {
                JourneyByDay.Plan plan = journeyByDay.new Plan();
                plan.setAtDay(offlinePlan.getAtDay());
                plan.setLocationId(offlinePlan.getLocationId());
                plan.setPlanType(offlinePlan.getPlanType());
                plan.setToLocationId(offlinePlan.getToLocationId());
                plan.setTravelPath(offlinePlan.getTravelPath());
                journeyByDay.getPlanList().add(plan);
            }
        }

        // Gson turns the object into JSON, which is wrapped under message so that the later reads
        // of message.locList find the places.
        Gson gson = new Gson();
        try {
            JSONObject jsonObject = new JSONObject(gson.toJson(journeyByDay));
            mRoutBook = new JSONObject();
            mRoutBook.put("message", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        inflateJourneyByDay();
        hideLoading();
    }

    private void getCurrentRange() {
        showLoading();
        mWeb.loadUrl("javascript:getextent()");
    }

    /**
     * strs comes from the page's extent text: minimum longitude, minimum latitude, maximum
     * longitude and maximum latitude, in that order; searchType picks the category.
     */
    private void getCurrentRangeData(String[] strs) {
        JSONObject jsonObjectParem = new JSONObject();
        try {
            jsonObjectParem.put("locType", searchType);
            jsonObjectParem.put("minLongitude", strs[0]);
            jsonObjectParem.put("minLatitude", strs[1]);
            jsonObjectParem.put("maxLongitude", strs[2]);
            jsonObjectParem.put("maxLatitude", strs[3]);
            LogUtil.e("传递的参数为：" + strs[0] + ",,,," + strs[1] + ",,,,,,,," + strs[2] + ",,,,," + strs[3]);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        netWorks.getResourceAround(new MyStringCallBack(context) {
            @Override
            public void onError(Call call, Exception e, int id) {
                hideLoading();
            }

            @Override
            public void onResponse(String response, int id) {
                hideLoading();
                LogUtil.e("附近数据为" + response);
                JSONObject json = null;
                try {
                    json = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (json != null) {
                    // The whole response is handed to the page to draw the nearby points.
                    mWeb.loadUrl("javascript:addAroundPointToMap('" + escapeJsString(json.toString()) + "')");
                }
            }
        }, jsonObjectParem);
    }

    /**
     * gtype in the marker's message picks the screen: "1" and "0" open AcSpotDetail, "2" opens
     * AcShelf, or the guide first while SHELF_FIRST is missing or true. The full message is
     * forwarded under acShlfDetaildata.
     */
    private void toSpotDetail(String message) {
        Bundle bundle = new Bundle();
        bundle.putString("acShlfDetaildata", message);

        String intentType = "";
        try {
            JSONObject json = new JSONObject(message);
            intentType = json.getString("gtype");
        } catch (Exception e) {
            e.printStackTrace();
        }
        boolean isFirst = context.getSharedPreferences("sp_user", 0).getBoolean("SHELF_FIRST", true);

        if (!TextUtils.isEmpty(intentType)) {
            if (intentType.equals("1")) {//区域、景点
                startActivity(bundle, AcSpotDetail.class);
            } else if (intentType.equals("2")) {//阁楼
                if (isFirst) {
                    bundle.putInt("guide_flag", GuideActivity.SHELF);
                    startActivity(bundle, GuideActivity.class);
                } else {
                    startActivity(bundle, AcShelf.class);
                }
            } else if (intentType.equals("0")) {//上传点
                startActivity(bundle, AcSpotDetail.class);
            }
        }
    }

    /**
     * Apostrophes become a typographic ’ before escaping; the planned route is drawn first and the
     * recorded paths after it.
     */
    private void inflateJourneyByDay() {
        LogUtil.e("路书数据为" + mRoutBook.toString());
        String routeBookText = mRoutBook.toString().replaceAll("'", "’");

        mWeb.loadUrl("javascript:addPointAndLine('" + escapeJsString(routeBookText) + "')");
        inflateRealPathByDay();
    }

    /**
     * Escapes text for a single-quoted JavaScript string inside a javascript: URL: backslash and
     * both quote marks get a backslash, line breaks and the two Unicode line separators become
     * escape sequences, and % and < become \x25 and \x3c. For example, it's 50% becomes it\'s
     * 50\x25.
     */
    private static String escapeJsString(String text) {
        StringBuilder sb = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '%': sb.append("\\x25"); break;
                case '<': sb.append("\\x3c"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Draws the day's stored paths and their markers, then for today the buffered GPPathModel
     * points and the location flow, and finally calls againCorrectionMap on the page.
     */
    protected void inflateRealPathByDay() {
        //添加真实路径

        Cursor travelPath = sqlDb.rawQuery("select * from GPTravelPathJson where atDay=? and highID = ?", new String[]{mSelectedDay, mJourneyId});
        LogUtil.e(mSelectedDay + ",,,,当天路径数量为" + travelPath.getCount());
        while (travelPath.moveToNext()) {
            // Any stored path for the day marks the day as having a note.
            isHaveTravleNote = true;
            String pathString = travelPath.getString(travelPath.getColumnIndex("travelPath"));
            String travelDate = travelPath.getString(travelPath.getColumnIndex("travelDate"));
            String travelPointTime = travelPath.getString(travelPath.getColumnIndex("travelPointTime"));
            try {
                JSONObject jsonTravelPath = new JSONObject();
                jsonTravelPath.put("travelPath", pathString);
                mWeb.loadUrl("javascript:addRealLineToMap('" + escapeJsString(jsonTravelPath.toString()) + "')");
                LogUtil.e("path中的真实路径为" + jsonTravelPath.toString());
                // Outside discover mode, a stored path reveals the switch for today or import and
                // play for other days.
                if (!type.equals("3")&&!type.equals("1")) {//显示预览路线书
                    showHasTravelNoteBtn();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.e("添加真实线路异常");
            }


            // Marker rows reference this path row's _id.
            String travelDetailHighId = travelPath.getString(travelPath.getColumnIndex("_id"));

            //添加旗子
            if (!TextUtils.isEmpty(travelDetailHighId))
                inflateFlags(travelDetailHighId);
        }
        travelPath.close();

        if (isToday) {
            // currentPath[0] is the ';'-joined list of points not yet merged into a path row.
            String[] currentPath = quaryCurrentPath();
            try {
                JSONObject jsonTravelPath = new JSONObject();
                jsonTravelPath.put("travelPath", currentPath[0]);
                mWeb.loadUrl("javascript:addRealLineToMap('" + escapeJsString(jsonTravelPath.toString()) + "')");
                LogUtil.e("临时中的真实路径为" + jsonTravelPath.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            //因为是今天，所以获取定位服务
            getLoacation();
        }

        mWeb.loadUrl("javascript:againCorrectionMap()");
    }

    /**
     * Reads the buffered GPPathModel points in cursor order and returns points, times, length,
     * duration, startX, startY, endX and endY. Points are "x,y" joined by ';' and times are joined
     * by ';'. An empty table gives empty lists and "0" coordinates, which saveFileToDatabase
     * treats as no new points.
     */
    @NonNull
    private String[] quaryCurrentPath() {
        Cursor travelPathMoment = sqlDb.rawQuery("select * from GPPathModel", new String[]{});
        StringBuilder sb = new StringBuilder();
        StringBuilder sbTime = new StringBuilder();

        String pathStartX="0";
        String pathStartY="0";
        String pathEndX = "0";
        String pathEndY = "0";
        String startTime = "00:00:00";
        String endTime = "00:00:00";

        if (travelPathMoment.getCount() != 0) {
            // A single point is written twice so that the segment has a start and an end: a row
            // 116.4, 39.9 at 10:00:00 yields "116.4,39.9;116.4,39.9" and "10:00:00;10:00:00", with
            // equal start and end.
            if (travelPathMoment.getCount() == 1) {
                //当仅有一条点是使用此方式添加
                if (travelPathMoment.moveToNext()) {
                    String pathX = travelPathMoment.getString(travelPathMoment.getColumnIndex("longitude"));
                    String pathY = travelPathMoment.getString(travelPathMoment.getColumnIndex("latitude"));
                    String currentTime = travelPathMoment.getString(travelPathMoment.getColumnIndex("currentTime"));
                    pathStartX=pathX;
                    pathStartY=pathY;
                    startTime=currentTime;
                    sb.append(pathX).append(",");
                    sb.append(pathY).append(";");
                    sbTime.append(currentTime).append(";");
                    pathEndX=pathStartX;
                    pathEndY=pathStartY;
                    endTime=startTime;
                    //时间和位置都添加该值
                    sb.append(pathX).append(",");
                    sb.append(pathY).append(";");
                    sbTime.append(currentTime).append(";");
                }
            } else {
                //当点的个数大于1个是使用此方式添加
                if (travelPathMoment.moveToNext()) {
                    String pathX = travelPathMoment.getString(travelPathMoment.getColumnIndex("longitude"));
                    String pathY = travelPathMoment.getString(travelPathMoment.getColumnIndex("latitude"));
                    String currentTime = travelPathMoment.getString(travelPathMoment.getColumnIndex("currentTime"));
                    pathStartX=pathX;
                    pathStartY=pathY;
                    startTime=currentTime;
                    //时间和位置都添加该值
                    sb.append(pathX).append(",");
                    sb.append(pathY).append(";");
                    sbTime.append(currentTime).append(";");
                }
                // With several rows, the first sets the start and the last sets the end.
                while (travelPathMoment.moveToNext()) {
                    String pathX = travelPathMoment.getString(travelPathMoment.getColumnIndex("longitude"));
                    String pathY = travelPathMoment.getString(travelPathMoment.getColumnIndex("latitude"));
                    String currentTime = travelPathMoment.getString(travelPathMoment.getColumnIndex("currentTime"));
                    pathEndX=pathX;
                    pathEndY=pathY;
                    endTime=currentTime;
                    //时间和位置都添加该值
                    sb.append(pathX).append(",");
                    sb.append(pathY).append(";");
                    sbTime.append(currentTime).append(";");
                }
            }
        }
        travelPathMoment.close();
        LogUtil.e("数据库长度"+sb.toString().length()+",,,,,数据库值为："+sb.toString());
        // Drops the trailing ';' left by the append loop.
        if(sb.toString().length()>0){
            sb.deleteCharAt(sb.toString().length() - 1);
        }
        if(sbTime.toString().length()>0){
            sbTime.deleteCharAt(sbTime.toString().length() - 1);
        }
        // Distance between the first and the last point only, not a sum over the points in
        // between.
        String pathLength=CalculateDistance.gps2m(pathStartX,pathStartY, pathEndX,pathEndY);
        LogUtil.e("两地距离为"+pathStartX+","+pathStartY+","+pathEndX+","+pathEndY+"两地距离为"+pathLength);
        LogUtil.e("前后时间差为"+startTime+","+endTime);
        String pathTimes=TimeUtils.timeDifferent(startTime,endTime);
        return new String[]{sb.toString(), sbTime.toString(), pathLength, pathTimes, pathStartX, pathStartY, pathEndX, pathEndY};
    }

    /**
     * Sends each marker row of one path to the page. A locationId containing "u" marks a user
     * place: the "u" is removed, the rest is sent as userLocId and id is left empty. scenicType
     * "0" goes through addSystemMarker with the row's type, other rows through addMarker with
     * "666".
     */
    private void inflateFlags(String highId) {
        //查询旗子数据
        Cursor travelDetail = sqlDb.rawQuery("select * from GPTravelDetailJson where highID = ?", new String[]{highId});
        LogUtil.e("开始循环插路径中的旗子");
        while (travelDetail.moveToNext()) {
            String secnicType = travelDetail.getString(travelDetail.getColumnIndex("scenicType"));
            String xy = travelDetail.getString(travelDetail.getColumnIndex("coordinates"));
            String locationName = travelDetail.getString(travelDetail.getColumnIndex("locName"));
            String id = travelDetail.getString(travelDetail.getColumnIndex("locationId"));
            String shelfId = travelDetail.getString(travelDetail.getColumnIndex("ID"));
            String locationType = travelDetail.getString(travelDetail.getColumnIndex("locationType"));
            String[] xyLocation = xy.split(",");
            try {
                JSONObject addMakerData = new JSONObject();
                addMakerData.put("x", xyLocation[0]);
                addMakerData.put("y", xyLocation[1]);
                addMakerData.put("locationName", locationName);
                addMakerData.put("shelfId", shelfId);
                if(id.contains("u")){
                    String newId=id.replace("u","");
                    addMakerData.put("id", "");
                    addMakerData.put("userLocId", newId);
                }else{
                    addMakerData.put("id", id);
                    addMakerData.put("userLocId", "");
                }

                LogUtil.e("插旗数据库数据为"+addMakerData.toString());
                if ("0".equals(secnicType)){
                    addMakerData.put("locationType", locationType);
                    mWeb.loadUrl("javascript:addSystemMarker('" + escapeJsString(addMakerData.toString())+ "')");
                }else {
                    addMakerData.put("locationType", "666");
                    mWeb.loadUrl("javascript:addMarker('" + escapeJsString(addMakerData.toString())+ "')");
                }


            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.e("json转换数据异常");
            }
        }
        travelDetail.close();
    }

    /**
     * Shows the first-use guide while the TRAVEL_NOTE_2_FIRST preference is missing or true; this
     * class does not write that preference.
     */
    private void openGuide() {
        boolean isFirst = getSharedPreferences("sp_user", 0).getBoolean("TRAVEL_NOTE_2_FIRST", true);
        Bundle bundle = new Bundle();
        if (isFirst) {
            bundle.putInt("guide_flag", GuideActivity.TRAVEL_NOTE_2);
            startActivity(bundle, GuideActivity.class);
        }
    }


    /**
     * On Android 6.0 and later, asks for location permission when neither fine nor coarse is
     * granted, using request code 8, which onRequestPermissionsResult answers; otherwise it goes
     * straight to the GPS check.
     */
    private void getLoacation() {
        //6.0获取定位权限
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.M){
            LogUtil.e("版本大于6.0");
            if(ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION},8);
                LogUtil.e("6.0申请权限");
            }else{
                LogUtil.e("权限已授予");
                checkGPS();
            }
        }else{
            LogUtil.e("版本小于6.0");
            checkGPS();
        }
    }

    /**
     * If GPS is off, opens the location settings with request code 9 and sets isOpenSettingGps,
     * falling back to the general settings when that screen cannot be found. With GPS on, the
     * location service starts at once.
     */
    private void checkGPS() {
        boolean gps = mLocMan.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!gps) {
            Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            isOpenSettingGps = true;
            try {
                startActivityForResult(intent, 9);
            } catch (ActivityNotFoundException ex) {
                // The Android SDK doc says that the location settings activity
                // may not be found. In that case show the general settings.

                // General settings activity
                intent.setAction(android.provider.Settings.ACTION_SETTINGS);
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    LogUtil.e(TAG+"打开gps设置异常"+e.toString() );
                }
            }
        }else{
            startLocation(hasRecorded);
        }
    }

    /**
     * Back from the settings: if GPS was switched on, the trip row is ensured and location starts;
     * if it is still off, nothing further happens.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        LogUtil.e(TAG+"gps重新返回了onRestart");
        if(isOpenSettingGps){
            isOpenSettingGps=false;
            boolean gps = mLocMan.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if(gps){
                createTravelNote();
                startLocation(hasRecorded);
            }
        }
    }

    /**
     * Always starts the service as today. mSelectedDay carries the day currently shown.
     */
    private void startLocation(boolean hasRecord) {
        // The service receives the journey id as both journeyId and travelId.
        Intent intent=new Intent(this, LocationService.class);
        intent.putExtra("location_operate",1);
        intent.putExtra("isToday",true);
        intent.putExtra("hasRecord",hasRecord);
        intent.putExtra("isStart",true);
        intent.putExtra("journeyId",mJourneyId);
        intent.putExtra("travelId",mJourneyId);
        intent.putExtra("currentDayTh",mSelectedDay);
        startService(intent);
    }

    /**
     * Creates the trip row once per journey, with an empty ID, today's date as begin time and a
     * fixed default name.
     */
    protected void createTravelNote() {
        Cursor travelId = sqlDb.rawQuery("select app_travelId from GPTraveJson where app_travelId=?", new String[]{mJourneyId});
        if (travelId.getCount() == 0) {
            String userUpdateTime = Tools.getTimeStamp();
            String INSERT_TRAVELID = "REPLACE INTO GPTraveJson (app_travelId,journeyId,travelName,beginTime,uploadUser,operateType," +
                    "userUpdateTime,ID) values (?,?,?,?,?,?,?,?)";
            sqlDb.execSQL(INSERT_TRAVELID, new Object[]{mJourneyId, mJourneyId, "我的游迹", Tools.getDate(), userId, mDatabaseOperateType, userUpdateTime, ""});
        }
        travelId.close();
    }



    private void updateShelfName(String address, String lCurrentLoft) {
    }

    /**
     * 移动定点，或者画线
     *
     * @param data
     */
    private void showMyLocation(String data) {
        // Ignored until the page has loaded. The first fix hides the loading indicator, a geocode
        // lookup for the city name runs until one succeeds, and the data becomes mCurrentLocation,
        // which unlocks photo and video.
        if (isWebViewFinished) {
            try {
                hideLoading();
                JSONObject jsonLocationData = new JSONObject(data);
                //移动用户图标定位
                mWeb.loadUrl("javascript:moveAction('" + escapeJsString(jsonLocationData.toString()) + "')");
                if (TextUtils.isEmpty(mCurrentCity)&&!hasGetCurrentCity) {
                    getCurrentCity(Tools.strToDouble(jsonLocationData.getString("x")), Tools.strToDouble(jsonLocationData.getString("y")));
                }
                mCurrentLocation = jsonLocationData.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * Handles photo, play, record and export clicks after the base class has handled the id.
     */
    @Override
    protected void clickProcess(int id) {
        super.clickProcess(id);
        if (id == R.id.ibt_pic) {
            MobclickAgent.onEvent(context,"YouJi_DianJi_PaiShe");
            // Photo needs a known position; the page is asked for its current point, which comes
            // back through getCurrentLocation into mCurrentArrowLocation for the save.
            if (!TextUtils.isEmpty(mCurrentLocation)){
                reGetCurrentCity();
                mWeb.loadUrl("javascript:GetCurrentLocation()");
                toTakePhoto();
            }else{
                Toast.makeText(this, "正在努力获取您的位置...", Toast.LENGTH_SHORT).show();
            }

        } else if (id == R.id.ibt_play) {
            MobclickAgent.onEvent(context,"YouJi_DianJi_BoFang");
            // For today, play also starts the transform service and broadcasts TRANSFORM before
            // checking for media.
            if (isToday) {
                immediateStartTransformService();
                LogUtil.e(TAG+"播放===转换表");
                Intent i=new Intent();
                i.setAction(TRANSFORM);
                sendBroadcast(i);
            }
            // The preview opens only when the day has a photo or video that is not marked deleted.
            boolean hasData=checkTodayHasData();
            if(hasData){
                Bundle bundle = new Bundle();
                bundle.putString("currentDay", mSelectedDay);
                bundle.putString("journeyID", mJourneyId);
                bundle.putStringArrayList("alldays", mDays);
                // The routeBook extra is forwarded from the launching intent, not from
                // mJourneyData.
                bundle.putSerializable("routeBook", getIntent().getExtras().getSerializable("routeBook"));
                bundle.putString("travelId", "");
                bundle.putString("travelName", mJourneyData.getJourneyName());
                startActivity(bundle, AcRoutePreview.class);
            }else {
                MyToast.showToast("当天无图片", this);
            }
        } else if (id == R.id.ibt_routebook) {
            // Starts recording: sets hasRecorded and the app-wide flag, may show the first-use
            // guide, broadcasts create_travel, switches to the record tools, ensures the trip row
            // and starts location. While already recording this branch does nothing; stopping is a
            // long press.
            if (!hasRecorded) {
                hasRecorded = true;
                MobclickAgent.onEvent(context,"LuShu_DianJi_KaiPai");
                soundPool.play(actionStart, 1, 1, 0, 0, 1);
                Bundle bundle = new Bundle();
                bundle.putSerializable("routeBook", mJourneyData);
                bundle.putString("dayTh", mSelectedDay);
                bundle.putInt("allDay", mAllDay);

                // Guide choice: TRAVEL_NOTE while NO_ROUTE_BOOK_FIRST is missing or true,
                // otherwise TRAVEL_NOTE_WITHOUT_1; no guide once TRAVEL_NOTE_FIRST is false.
                SharedPreferences preferences = context.getSharedPreferences("sp_user", 0);
                boolean isFirst = preferences.getBoolean("TRAVEL_NOTE_FIRST", true);
                boolean choice = preferences.getBoolean("NO_ROUTE_BOOK_FIRST", true);
                if (isFirst) {
                    if (choice) {
                        bundle.putInt("guide_flag", GuideActivity.TRAVEL_NOTE);
                        startActivity(bundle, GuideActivity.class);
                    } else {
                        bundle.putInt("guide_flag", GuideActivity.TRAVEL_NOTE_WITHOUT_1);
                        startActivity(bundle, GuideActivity.class);
                    }
                }
                ibtRouteBook.setImageResource(R.mipmap.ic_map_record_close);
                TravelsApplication.setIsRouteBookRecord(true);
                Intent i=new Intent();
                i.putExtra("journeyId",mJourneyId);
                // create_travel carries the journey id to the receivers of that action.
                i.setAction("create_travel");
                sendBroadcast(i);
                buttonFlag = "record";
                showRecordBtn();
                createTravelNote();
                startLocation(hasRecorded);
            }
        } else if (id == R.id.ibt_export) {
            MobclickAgent.onEvent(context,"YouJi_DianJi_YiJianShangChuan");
            // The picker receives the stored media paths under disShow; its result is handled in
            // onActivityResult with IMAGE_PICKER.
            Intent intent=new Intent(this, ImageGridActivity.class);
            Bundle bundle=new Bundle();
            bundle.putCharSequenceArrayList("disShow",getDisShow());
            intent.putExtras(bundle);
            startActivityForResult(intent,IMAGE_PICKER);

            // For today, export also triggers the transform right after the picker is launched.
            if (isToday) {
                immediateStartTransformService();
                LogUtil.e(TAG+"点击选择图片==转换表");
                Intent i=new Intent();
                i.setAction(TRANSFORM);
                sendBroadcast(i);
            }
        }
    }

    /**
     * Collects the fileName column of every media row across all trips, which holds each stored
     * file's path.
     */
    private ArrayList<CharSequence> getDisShow() {
        ArrayList<CharSequence> disShow=new ArrayList<>();
        Cursor locDetailOrderCursor=sqlDb.rawQuery("select fileName from GPTravelLocDetailJson ",null);
        while (locDetailOrderCursor.moveToNext()){
            String fileName=locDetailOrderCursor.getString(locDetailOrderCursor.getColumnIndex("fileName"));
            disShow.add(fileName);
        }
        locDetailOrderCursor.close();
        return disShow;
    }


    /**
     * 检测当天的数据是否有值
     *
     * @return
     */

    private boolean checkTodayHasData() {

        // Looks for a photo or video (describetype "1" or "2") not marked deleted under the
        // selected day's paths. Without mJourneyId it falls back to the trip whose ID equals
        // travelId and checks day "1". Exceptions are logged and count as no data.
        boolean hasPic = false;

        try {

            ArrayList<String> detailIds = new ArrayList<>();
            Cursor pathJsonData;
            if (!TextUtils.isEmpty(mJourneyId)) {
                pathJsonData = sqlDb.rawQuery("select * from GPTravelPathJson where highID=? and atDay=?", new String[]{mJourneyId,mSelectedDay});
            } else {
                Cursor travel = sqlDb.rawQuery("select * from GPTraveJson where ID=?", new String[]{travelId});
                travel.moveToNext();
                String pathHighId = travel.getString(travel.getColumnIndex("app_travelId"));
                pathJsonData = sqlDb.rawQuery("select * from GPTravelPathJson where highID=? and atDay=?", new String[]{pathHighId,"1"});
                travel.close();
            }
            while (pathJsonData.moveToNext()) {
                String detailId = pathJsonData.getString(pathJsonData.getColumnIndex("_id"));
                String currentPath = pathJsonData.getString(pathJsonData.getColumnIndex("travelPath"));
                ArrayMap<String, String> travelPathInfo = new ArrayMap<>();
                ArrayMap<String, Integer> travelPathSmall = new ArrayMap<>();
                Cursor travelDetail = sqlDb.rawQuery("select * from GPTravelDetailJson where highID = ?", new String[]{detailId});
                while (travelDetail.moveToNext()) {
                    String detailLocId = travelDetail.getString(travelDetail.getColumnIndex("_id"));

                    Cursor travelLocDetail = sqlDb.rawQuery("select * from GPTravelLocDetailJson where highID = ?", new String[]{detailLocId});

                    int i = travelLocDetail.getCount();
                    LogUtil.e(TAG +"当前阁楼详情总数量为" + i);
                    while(travelLocDetail.moveToNext()){
                        String fileName=travelLocDetail.getString(travelLocDetail.getColumnIndex("fileName"));
                        String fileType=travelLocDetail.getString(travelLocDetail.getColumnIndex("describetype"));
                        String timeLength=travelLocDetail.getString(travelLocDetail.getColumnIndex("timeLength"));
                        String isDelete=travelLocDetail.getString(travelLocDetail.getColumnIndex("isDelete"));
                        //未删除的照片或视频
                        if(!"yes".equals(isDelete) && ("1".equals(fileType) || "2".equals(fileType))){
                            // The breaks carry the match out through all three loops.
                            hasPic=true;
                            break;
                        }
                    }
                    if(hasPic){
                        break;
                    }
                    travelLocDetail.close();
                }
                if(hasPic){
                    break;
                }
                travelDetail.close();
            }
            pathJsonData.close();
        } catch (Exception e) {
            LogUtil.e(TAG+"添加阁楼线路信息异常，小地图" + e.toString()+",,,,,"+e.getMessage());
        }
        return hasPic;
    }

    /**
     * Runs the geocode lookup again from the stored position; a JSON error is logged and the city
     * stays as it was.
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

    /**
     * Camera results are saved as a photo with zero length and the jpg suffix.
     */
    private CapturePhotoHelper.PicCaptureListener picCaptureListener = new CapturePhotoHelper.PicCaptureListener() {
        @Override
        public void onPicCaptured(String picName, String picPath) {
            LogUtil.e("照相fileName:"+ picName + ",,,,,," + "filePath:" + picPath);
            saveFileToDatabase(picName, picPath, PHOTO,"0","jpg",false);
        }
    };

    /**
     * Restores the media row once VideoRecorder finishes and saves successful clips with their
     * length in whole seconds.
     */
    private VideoRecorder.VideoProcessListener videoProcessListener = new VideoRecorder.VideoProcessListener() {
        @Override
        public void onVideoSaved(boolean isSuceed, long duration, String fileName, String filePath) {
            ibtPic.setVisibility(View.VISIBLE);
            ibtVideo.setVisibility(View.VISIBLE);
            ibtExport.setVisibility(View.VISIBLE);
            ibtPlay.setVisibility(View.VISIBLE);
            llcMedia.setVisibility(View.GONE);
            ibtVideo.setEnabled(true);
            videoRecorder = null;
            if (isSuceed) {
                LogUtil.e("视频isSuceed:" + isSuceed + ",,,duration:" + duration + ",,,fileName:" + fileName + ",,,," + "filePath:" + filePath);
                saveFileToDatabase(fileName, filePath, VIDEO,String.valueOf(duration / 1000),"mp4",false);
            }
        }
    };

    /**
     * Registered here and unregistered in onPause, so no orientation updates arrive while the
     * screen is paused.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mSensorManager.registerListener(this,mOrientation,SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        mSensorManager.unregisterListener(this);
    }

    /**
     * Only values[0], the heading, is sent to the page under header, for example {"header":90.0}.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        float azimuth_angle=event.values[0]; //手机与正北的角度。手机左侧倾角为负值
        float pitch=event.values[1];//绕X轴方向旋转角度 手机下侧倾角度为正值
        float roll=event.values[2];//绕Y轴方向旋转角度 手机左侧倾角为正值
        try {
            angle.put("header", azimuth_angle);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(mWeb!=null&&isWebViewFinished) {
            mWeb.loadUrl("javascript:moveAction1('" + angle.toString() + "')");
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * On finger down the city is refreshed. For the video button the page is asked for its current
     * point, the tools are disabled, a file name and output file are chosen, and AcVideoRecord
     * starts with request code 5, whose result saves videoFile.
     */
    private void processBtTouch(int id, int action) {
        if (action == MotionEvent.ACTION_DOWN) {
            reGetCurrentCity();
            if (id == R.id.ibt_video) {
                mWeb.loadUrl("javascript:GetCurrentLocation()");
                MobclickAgent.onEvent(context,"YouJi_DianJi_LuZhiShiPin");
                forbidBtn();
                videoName = MediaFile.generateFileName(MediaFile.FileType_Video);
                videoFile = MediaFile.getOutputMediaFile(videoName, MediaFile.FileType_Video);
                Intent intent = new Intent(this, AcVideoRecord.class);
                intent.putExtra("file_name", videoName);
                startActivityForResult(intent, 5);
            }
        }
    }

    /**
     * Before 6.0 the camera opens directly; from 6.0 on, storage and camera must both be granted,
     * and each missing one is requested separately with request code 1.
     */
    private void toTakePhoto() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getPackageManager().checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, getPackageName()) == PackageManager.PERMISSION_GRANTED
                    && getPackageManager().checkPermission(Manifest.permission.CAMERA, getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG, "granted permission!");
                turnOnCamera();
            } else {
                Log.i(TAG, "denied permission!");
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Log.i(TAG, "should show request permission rationale!");
                }
                if (getPackageManager().checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                    requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                if (getPackageManager().checkPermission(Manifest.permission.CAMERA, getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                    requestPermission(Manifest.permission.CAMERA);
                }
            }
        } else {
            turnOnCamera();
        }
    }

    /**
     * Each capture gets a newly generated file name before the camera is launched.
     */
    private void turnOnCamera() {
        if (mCapturePhotoHelper == null) {
            mCapturePhotoHelper = new CapturePhotoHelper(this, MediaFile.generateFileName(MediaFile.FileType_Image));
        } else {
            mCapturePhotoHelper.setFileName(MediaFile.generateFileName(MediaFile.FileType_Image));
        }
        mCapturePhotoHelper.capture();
    }

    private void requestPermission(String permission) {
        ActivityCompat.requestPermissions(this, new String[]{permission}, RUNTIME_PERMISSION_REQUEST_CODE);
    }

    /**
     * Cancel shows a toast and finishes the activity; Settings opens this app's details page.
     */
    private void showMissingPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.help);
        builder.setMessage(R.string.help_content);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(mContext, R.string.camera_open_error, Toast.LENGTH_SHORT).show();
                finish();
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

    //打开应用详情设置页
    private void turnOnSettings() {
        // Opens this app's system details page, where the permissions can be granted.
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }


    /**
     * Handles location, address, GPS-state and midnight broadcasts. Location updates are drawn
     * only for today once the page has loaded; accurate ones also set recorded.
     */
    private class DistanceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action=intent.getAction();
            if(action.equals("location_service_action")){
                String data=intent.getStringExtra("location_datas");
                LogUtil.e(TAG+" 接收准确的定位数据为："+data);
                if(isWebViewFinished&&isToday) {
                    recorded=true;
                    showMyLocation(data);
                }
            }else if(action.equals("update_address")){
                updateShelfName(intent.getStringExtra("update_address_data"),intent.getStringExtra("id"));
            }else if(action.equals("pre_finish")){

            }else if(action.equals("location_service_action_notaccuracy")){
                String data=intent.getStringExtra("location_datas");
                if(isWebViewFinished&&isToday) {
                    showMyLocation(data);
                }
            }else if(action.equals("gps_signal_state")){
                // The GPS signal state is only stored in hasGpsSignal.
                hasGpsSignal=intent.getBooleanExtra("has_gps_signal",false);
                LogUtil.e(TAG+"  gps可用状态为："+hasGpsSignal);
            }else if(action.equals("mid_night")){


                // At midnight recording stops: stopDrawLine is called on the page, the flags are
                // cleared, STOP_RECORD is sent, the wheel moves to the index equal to the old day
                // number, and dayTh advances by one, so "3" becomes "4".
                if (webView != null) {
                    webView.loadUrl("javascript:stopDrawLine()");
                    LogUtil.e("切天:停止当天画线");
                }

                ibtRouteBook.setImageResource(R.mipmap.ic_map_record);
                TravelsApplication.setIsRouteBookRecord(false);
                hasRecorded = false;
                sendStopRecordBroadcast();

                dayWheel.setSeletion(Integer.parseInt(mSelectedDay));
                int atday = Tools.strToInt(dayTh);
                dayTh = "" + ++atday;
            }
        }
    }

    /**
     * Last share URL from the server; empty until a share reply arrives.
     */
    private String shareUrl = "";

    /**
     * Methods called by page script through the "control" bridge; they run on a WebView thread,
     * not on the UI thread.
     */
    public class JsInteration {
        /**
         * 点击地图标记跳转详情页
         * @param message 跳转参数
         */
        @JavascriptInterface
        public void jumpToTravelDetail(String message) {
            LogUtil.e("回调结果详情页："+message);
            MobclickAgent.onEvent(context,"YouJi_DianJi_XiaoHongQi");
            toSpotDetail(message);
        }

        @JavascriptInterface
        public void currentRange(String minx) {
            LogUtil.e("点击回调结果" + minx);
            // The page sends four comma-separated numbers, passed on to getCurrentRangeData.
            String[] strs = minx.split(",");
            getCurrentRangeData(strs);
        }

        @JavascriptInterface
        public String getmaptile(int level, int row, int col) {
            MyToast.showToast("" +(level + row + col), context);
            return Tools.getAppDir() + "/routebook/" + mJourneyId + level + "_" + col + "_" + row + ".png";
        }

        @JavascriptInterface
        public String Adgetmaptile(String level, String row, String col) {
            LogUtil.e("离线地图 l-r-c" + level + "-" + row + "-" + col);
            LogUtil.e("离线地图1" + Tools.getAppDir() + "/routebook/" + mJourneyId + "/" + level + "_" + col + "_" + row + ".png");
            // Offline tile lookup in routebook/<journeyId>/ under the app directory, named
            // level_col_row.png: level 15, row 100, col 200 gives 15_200_100.png. A missing file
            // returns the page's relative placeholder path.
            File file = new File(Tools.getAppDir() + "/routebook/" + mJourneyId + "/" + level + "_" + col + "_" + row + ".png");
            if (file.exists()) {
                return file.getAbsolutePath();
            } else {
                return "img/tile/null.png";
            }
        }
        @android.webkit.JavascriptInterface
        public void getCurrentLocation(String location) {
            LogUtil.e(TAG+"地图返回的当前点为"+location);
            // Stored for saveFileToDatabase and carried across recreation by the instance-state
            // methods.
            mCurrentArrowLocation=location.split(",");
            LogUtil.e(TAG+"mCurrentArrowLocation的长度为"+mCurrentArrowLocation.length);
        }
        /**
         * 输出网页日志
         */
        @android.webkit.JavascriptInterface
        public void ShowLog(String text) {
            LogUtil.e("游记路书数据"+text);
        }

        /**
         * 获取当前范围
         */
        @android.webkit.JavascriptInterface
        public void SetMapExtent(String data) {
            // Nearby points are fetched only while a category is selected, so extent reports
            // during plain panning are ignored.
            if (ibtShopping.getAlpha() == 0.6f||ibtHotel.getAlpha()==0.6f||ibtRestaurant.getAlpha()==0.6f||ibtSpot.getAlpha()==0.6f) {
                String[] strs = data.split(",");
                getCurrentRangeData(strs);
            }
        }
        /**
         * 获取当前附近信息
         */
        @android.webkit.JavascriptInterface
        public void GetAroundPoint() {
            getAroundPoint();
        }
    }



    /**
     * Static and holding the application context, so a pending delayed message does not keep the
     * activity; any message starts an upload pass.
     */
    public static class InnerHandler extends Handler {
        public Context mContext;

        public InnerHandler(Context context) {
            mContext = context;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Intent intent=new Intent(mContext, UpLoadService.class);
            intent.putExtra("upload_operate",1);
            mContext.startService(intent);
        }
    }


    @Override
    protected void onHeaderRightBtClick() {
        super.onHeaderRightBtClick();
    }

    /**
     * 将数据存入数据库
     */
    private void saveFileToDatabase(String fileName, String filePath, String type,String totalTime,String suffix,boolean isShoot) {

        // Clears the last reused marker id before this save decides it again.
        hasLoftID = "";

        // Without a journey id nothing is saved.
        if(TextUtils.isEmpty(mJourneyId)){
            return;
        }else {


            LogUtil.e(TAG+"开始保存1,,,,,,"+mCurrentArrowLocation.length);
            try {

                //照片的上传类型
                mUploadType = type;
                //后缀名
                mUploadTypeSuffix=suffix;
                // When the map point's third field is "0", the transform service is started,
                // TRANSFORM is broadcast, and the current map point is buffered in GPPathModel
                // with the current time, so the merge below has a point to attach.
                if("0".equals(mCurrentArrowLocation[2])){
                    LogUtil.e(TAG+"开始保存2");
                    immediateStartTransformService();
                    LogUtil.e(TAG+"保存文件到数据库之前转换表");
                    Intent i=new Intent();
                    i.setAction(TRANSFORM);
                    sendBroadcast(i);
                    String INSERT_DATA = "REPLACE INTO GPPathModel (currentTime,longitude,latitude) values (?,?,?)";
                    //当拍照时，因为没有开启实时路径记录，所以需要将这段时间的点位记录下来，在GPPathModel表里
                    sqlDb.execSQL(INSERT_DATA, new Object[]{Tools.getTimeHMS(), mCurrentArrowLocation[0], mCurrentArrowLocation[1]});
                }


                LogUtil.e(TAG+"开始保存3");

                // Snapshot of the buffered points; they are merged into a path row below and
                // GPPathModel is emptied afterwards.
                String[] strs=quaryCurrentPath();
                String userUpdateTime = Tools.getTimeStamp();

                //插入游迹信息
                Cursor travelId = sqlDb.rawQuery("select app_travelId from GPTraveJson where app_travelId=?", new String[]{mJourneyId});
                // Touches the trip row, or creates it with the same values as createTravelNote.
                if (travelId.getCount() > 0) {
                    sqlDb.execSQL("update GPTraveJson set userUpdateTime=? where app_travelId=?",new Object[]{userUpdateTime,mJourneyId});
                } else {
                    String INSERT_TRAVELID = "REPLACE INTO GPTraveJson (app_travelId,journeyId,travelName,beginTime,uploadUser,operateType,userUpdateTime,ID) values (?,?,?,?,?,?,?,?)";
                    sqlDb.execSQL(INSERT_TRAVELID, new Object[]{mJourneyId, mJourneyId, "我的游迹", Tools.getDate(), userId, mDatabaseOperateType, userUpdateTime, ""});
                }
                travelId.close();

                String travelDetailJsonHighId = "";
                String travelDetailJsonHighIdNew = "";
                // Path rows are numbered by orders; the last one, with orders equal to pathCount,
                // is the merge candidate.
                Cursor pathJson = sqlDb.rawQuery("select * from GPTravelPathJson where highID=? and atDay=?", new String[]{mJourneyId,mSelectedDay});
                int pathCount = pathJson.getCount();
                LogUtil.e("pathJson的数量为" + pathCount);
                if (pathCount > 0) {
                    LogUtil.e("已有线路了");
                    //继续增加线路
                    pathJson.moveToLast();
                    String lastPath = pathJson.getString(pathJson.getColumnIndex("travelPath"));
                    LogUtil.e("最后一个线路的路径为" + lastPath);
                    if (!TextUtils.isEmpty(lastPath)) {
                        String[] lastPathPoints = lastPath.split(";");
                        String lastPathPoint = lastPathPoints[lastPathPoints.length - 1];
                        LogUtil.e("已有线路的最后一个坐标为" + lastPathPoint);
                        String[] lastPathPointXY = lastPathPoint.split(",");
                        // strs[4] and strs[5] hold the "0" defaults when no point was buffered;
                        // then the media is attached to the last existing path row without
                        // changing its points.
                        if(!strs[4].equalsIgnoreCase("0")&&!strs[5].equalsIgnoreCase("0")){
                            double disDiff = CalculateDistance.gps2mDouble(strs[4],strs[5], lastPathPointXY[0], lastPathPointXY[1]);
                            LogUtil.e("和上次记录的最后距离差为" + disDiff+"前后点为值为"+strs[4]+ "," +strs[5]+","+lastPathPointXY[0]+","+lastPathPointXY[1]);
                            // Within BREAK_DIS of the last path's end, the segment's points,
                            // times, length and duration are appended to that row, the length and
                            // duration combined with Tools.addTwoStr.
                            if(disDiff<=BREAK_DIS) {

                                Cursor pathJsonLastOders = sqlDb.rawQuery("select * from GPTravelPathJson where highID=? and atDay=? and orders = ?", new String[]{mJourneyId, mSelectedDay, String.valueOf(pathCount)});
                                if(pathJsonLastOders.moveToNext()){
                                    travelDetailJsonHighId = pathJsonLastOders.getString(pathJsonLastOders.getColumnIndex("_id"));
                                    String travelPath = pathJsonLastOders.getString(pathJsonLastOders.getColumnIndex("travelPath"));
                                    String pathLength = pathJsonLastOders.getString(pathJsonLastOders.getColumnIndex("pathLength"));
                                    String pathTimes = pathJsonLastOders.getString(pathJsonLastOders.getColumnIndex("pathTimes"));
                                    String travelPointTime = pathJsonLastOders.getString(pathJsonLastOders.getColumnIndex("travelPointTime"));
                                    // Points and times are appended after a ';' so the two lists
                                    // stay index-aligned.
                                    travelPath+=";" + strs[0];
                                    LogUtil.e("更新前两地路径数据为" + pathLength + ",,,,,,,,,," + strs[2]);
                                    pathLength=Tools.addTwoStr(pathLength, strs[2]);
                                    LogUtil.e("更新后两地路径为" + pathLength );
                                    LogUtil.e("前后时间差为" + pathTimes + "," + strs[3]);
                                    pathTimes=Tools.addTwoStr(pathTimes, strs[3]);
                                    travelPointTime +=";" +strs[1];
                                    ContentValues values = new ContentValues();
                                    values.put("travelPath", travelPath);
                                    values.put("pathLength", pathLength);
                                    values.put("pathTimes", pathTimes);
                                    values.put("travelPointTime", travelPointTime);
                                    values.put("userUpdateTime", userUpdateTime);
                                    sqlDb.update("GPTravelPathJson", values, "highID=? and atDay=? and orders = ?",
                                            new String[]{mJourneyId, mSelectedDay, String.valueOf(pathCount)});
                                    LogUtil.e("最后一个路径为" +travelPath);

                                }
                                pathJsonLastOders.close();
                            }else{
                                LogUtil.e("中断后新建线路");
                                // Beyond BREAK_DIS a new path row starts with orders pathCount +
                                // 1, for example the fourth path of the day after three.
                                sqlDb.execSQL("insert into GPTravelPathJson(atDay, orders, travelPath, pathLength, pathTimes, travelDate, userUpdateTime, travelPointTime, operateType, highID, ID) values(?,?,?,?,?,?,?,?,?,?,?)", new String[]{mSelectedDay, String.valueOf(pathCount + 1), strs[0], strs[2], strs[3],Tools.getDate(), userUpdateTime, strs[1], mDatabaseOperateType, mJourneyId, ""});
                                // The new row's _id is found again by matching all the inserted
                                // values.
                                Cursor pathJsonQuaryId=sqlDb.rawQuery("select _id from GPTravelPathJson where atDay=? and orders=?and travelPath=?and pathLength=?and pathTimes=?and travelDate=?and userUpdateTime=?and travelPointTime=?and operateType=?and highID=?", new String[]{mSelectedDay, String.valueOf(pathCount + 1), strs[0], strs[2], strs[3],Tools.getDate(), userUpdateTime, strs[1], mDatabaseOperateType, mJourneyId});
                                if(pathJsonQuaryId.moveToNext()){
                                    travelDetailJsonHighId=pathJsonQuaryId.getString(pathJsonQuaryId.getColumnIndex("_id"));
                                }
                                pathJsonQuaryId.close();
                            }
                        }else{
                            //查询最后一个线路的id，用作楼宇的highId
                            LogUtil.e("刚拍完，数据库还没值");
                            Cursor pathJsonLastOders = sqlDb.rawQuery("select * from GPTravelPathJson where highID=? and atDay=? and orders = ?", new String[]{mJourneyId, mSelectedDay, String.valueOf(pathCount)});
                            pathJsonLastOders.moveToNext();
                            travelDetailJsonHighId = pathJsonLastOders.getString(pathJsonLastOders.getColumnIndex("_id"));
                            ContentValues values = new ContentValues();
                            values.put("userUpdateTime", userUpdateTime);
                            sqlDb.update("GPTravelPathJson", values, "highID=? and atDay=? and orders = ?",
                                    new String[]{mJourneyId, mSelectedDay, String.valueOf(pathCount)});
                            pathJsonLastOders.close();
                        }
                    }
                } else {
                    //新建线路，将本次的新线路路径使用
                    if(!strs[4].equalsIgnoreCase("0")&&!strs[5].equalsIgnoreCase("0")) {
                        LogUtil.e("新建线路");
                        // First path of the day, created only when points were buffered; with
                        // none, travelDetailJsonHighId stays empty and the else branch further
                        // down places the marker.
                        sqlDb.execSQL("insert into GPTravelPathJson(atDay, orders, travelPath, pathLength, pathTimes, travelDate, userUpdateTime, travelPointTime, operateType, highID, ID) values(?,?,?,?,?,?,?,?,?,?,?)", new Object[]{mSelectedDay, "1", strs[0], strs[2], strs[3], Tools.getDate(), userUpdateTime, strs[1], mDatabaseOperateType, mJourneyId, ""});
                        Cursor pathJsonQuaryId = sqlDb.rawQuery("select _id from GPTravelPathJson where atDay=? and orders=?and travelPath=?and pathLength=?and pathTimes=?and travelDate=?and userUpdateTime=?and travelPointTime=?and operateType=?and highID=?", new String[]{mSelectedDay, "1", strs[0], strs[2], strs[3], Tools.getDate(), userUpdateTime, strs[1], mDatabaseOperateType, mJourneyId});
                        if(pathJsonQuaryId.moveToNext()){
                            travelDetailJsonHighId=pathJsonQuaryId.getString(pathJsonQuaryId.getColumnIndex("_id"));
                        }
                        pathJsonQuaryId.close();
                    }
                }
                pathJson.close();
                // Buffered points are consumed once merged, so the next segment starts empty.
                sqlDb.execSQL("DELETE FROM GPPathModel");

                //添加阁楼信息
                boolean hasLoft = false;//标记是否有楼，如果有楼，则只需要添加准确地点参数即可。没楼需要新建阁楼

                boolean isSystemScenic=false;//判断是否匹配到系统景点
                String scenicType;
                String secnicLocationType="666";//景点类型，默认无
                String ScenicName = "";

                if (TextUtils.isEmpty(mCurrentCity)) {
                    ScenicName = "时空阁楼";
                } else {
                    ScenicName = mCurrentCity;
                }
                // Defaults for a user-created marker: a timestamp id, the city name or a fixed
                // fallback, and scenicType "1".
                String ScenicID = String.valueOf(System.currentTimeMillis());
                String TravelLocDetailJsonHighId = "";
                scenicType = "1";
                // With a path row to attach to, the marker rows of the day's path rows are
                // searched for one within SHELF_DIS of the segment end.
                if (!TextUtils.isEmpty(travelDetailJsonHighId)) {
                    Cursor pathShelfJson = sqlDb.rawQuery("select * from GPTravelPathJson where highID = ? and atDay = ?", new String[]{mJourneyId, mSelectedDay});
                    int loftCount;
                    loftCount = 0;
                    // loftCount ends as the marker count of the last path row visited, which sets
                    // orders for a new marker.
                    while (pathShelfJson.moveToNext()) {
                        //逐个检测是否有楼，是否在附近
                        Cursor travelDetail = sqlDb.rawQuery("select * from GPTravelDetailJson where highID = ? ", new String[]{pathShelfJson.getString(pathShelfJson.getColumnIndex("_id"))});
                        loftCount = travelDetail.getCount();

                        if (loftCount > 0) {
                            //判断本次聚集的最后一个点的坐标是否有值，有值继续检测，无值不用检测
                            if(strs[6].equalsIgnoreCase("0")||strs[6].equalsIgnoreCase("0")) {
                                LogUtil.e("刚拍完，还没有新的位置可用");
                                hasLoft=true;
                            }else {
                                // A marker row within SHELF_DIS sets hasLoftID and the id of its
                                // path, and the inner loop stops.
                                while (travelDetail.moveToNext()) {
                                    String coordinates = travelDetail.getString(travelDetail.getColumnIndex("coordinates"));
                                    TravelLocDetailJsonHighId = travelDetail.getString(travelDetail.getColumnIndex("_id"));
                                    String[] coordinatesXY = coordinates.split(",");
                                    LogUtil.e(TAG+ "已有阁楼坐标为" + coordinatesXY[0]+","+coordinatesXY[1]);
                                    double disDiff = CalculateDistance.gps2mDouble(strs[6], strs[7], coordinatesXY[0], coordinatesXY[1]);


                                    if (disDiff <= SHELF_DIS) {
                                        LogUtil.e("阁楼间距离为+"+disDiff);
                                        //有楼阁了，新建路径使用原有的楼阁id
                                        hasLoftID = TravelLocDetailJsonHighId;
                                        //对应的阁楼分别是哪个楼宇和楼层用于修改楼宇信息里的全名等信息
                                        travelDetailJsonHighIdNew = pathShelfJson.getString(pathShelfJson.getColumnIndex("_id"));
                                        hasLoft = true;
                                    }
                                    if(hasLoft){
                                        break;
                                    }
                                }
                                travelDetail.close();
                            }
                            //是否找到原楼层
                            if (!hasLoft) {
                                //逐个对比官方景点，取500米以内的点
                                if (mRoutBook != null) {
                                    // No nearby marker yet: the segment end is snapped to the
                                    // first planned place within 500 m.
                                    JSONObject resultMessage = (JSONObject) mRoutBook.get("message");
                                    JSONArray resultLocList = resultMessage.optJSONArray("locList");
                                    if (resultLocList.length() > 0) {
                                        for (int i = 0; i < resultLocList.length(); i++) {
                                            JSONObject resulePoint = resultLocList.optJSONObject(i);
                                            double tempDis = CalculateDistance.gps2mDouble(strs[6], strs[7], resulePoint.getString("x"), resulePoint.getString("y"));
                                            LogUtil.e("系统景点距离为+"+tempDis);
                                            if (tempDis <= 500) {
                                                strs[6] = resulePoint.getString("x");
                                                strs[7] = resulePoint.getString("y");

                                                if(!TextUtils.isEmpty(resulePoint.getString("id"))){
                                                    ScenicID=resulePoint.getString("id");
                                                }else{
                                                    ScenicID="u"+ resulePoint.getString("userLocId");
                                                }
                                                ScenicName=resulePoint.getString("locationName");
                                                secnicLocationType=resulePoint.getString("locationType");
                                                isSystemScenic=true;
                                                scenicType="0";
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    pathShelfJson.close();

                    // Reuse branch: the marker row's update time is stamped and its map marker
                    // shaken; the new media row goes under it.
                    if (hasLoft) {
                        LogUtil.e("只需要更新阁楼");
                        //原楼id在hasLoftID中
                        if (!TextUtils.isEmpty(hasLoftID)) {
                            Cursor pathJsonDetailLastOders = sqlDb.rawQuery("select * from GPTravelDetailJson where _id=?", new String[]{hasLoftID});
                            pathJsonDetailLastOders.moveToNext();
                            TravelLocDetailJsonHighId = pathJsonDetailLastOders.getString(pathJsonDetailLastOders.getColumnIndex("_id"));
                            String locationId = pathJsonDetailLastOders.getString(pathJsonDetailLastOders.getColumnIndex("locationId"));
                            pathJsonDetailLastOders.close();

                            ContentValues values = new ContentValues();
                            values.put("userUpdateTime", userUpdateTime);

                            sqlDb.update("GPTravelDetailJson", values, "_id = ?",
                                    new String[]{hasLoftID});
                            //改变标记位置
                            JSONObject shakeMaker = new JSONObject();
                            shakeMaker.put("id", locationId);

                            mWeb.loadUrl("javascript:shakeMyGraphics('" + escapeJsString(shakeMaker.toString()) + "')");
                        } else {
                            LogUtil.e(TAG+"更新阁楼失败");
                        }
                    } else {
                        //否则新建楼
                        //即使为本次记录的第一次，也需要添加标识物
                        if (mRoutBook != null) {
                            // New marker: the first planned place within 500 m supplies
                            // coordinates, id, name and type, and the row is inserted with orders
                            // loftCount + 1 under the current path row.
                            JSONObject resultMessage = (JSONObject) mRoutBook.get("message");
                            JSONArray resultLocList = resultMessage.optJSONArray("locList");
                            if (resultLocList.length() > 0) {
                                for (int i = 0; i < resultLocList.length(); i++) {
                                    JSONObject resulePoint = resultLocList.optJSONObject(i);
                                    double tempDis = CalculateDistance.gps2mDouble(strs[6], strs[7], resulePoint.getString("x"), resulePoint.getString("y"));
                                    LogUtil.e("系统景点距离为+"+tempDis);
                                    if (tempDis <= 500) {
                                        strs[6] = resulePoint.getString("x");
                                        strs[7] = resulePoint.getString("y");

                                        if(!TextUtils.isEmpty(resulePoint.getString("id"))){
                                            ScenicID=resulePoint.getString("id");
                                        }else{
                                            ScenicID="u"+ resulePoint.getString("userLocId");
                                        }
                                        ScenicName=resulePoint.getString("locationName");
                                        secnicLocationType=resulePoint.getString("locationType");
                                        isSystemScenic=true;
                                        scenicType="0";
                                        break;
                                    }
                                }
                            }
                        }
                        sqlDb.execSQL("insert into GPTravelDetailJson(orders, locationId, coordinates, locName, operateType, highID, note, userUpdateTime, scenicType, ID, locationType) values(?,?,?,?,?,?,?,?,?,?,?)", new String[]{String.valueOf(loftCount + 1), ScenicID, strs[6] + "," + strs[7], ScenicName, mDatabaseOperateType, travelDetailJsonHighId, "", userUpdateTime, scenicType, "",secnicLocationType});
                        // The newest row with these coordinates is taken as the one just inserted.
                        Cursor cursorTempd = sqlDb.rawQuery("select _id from GPTravelDetailJson where coordinates=? order by _id desc", new String[]{strs[6] + "," + strs[7]});
                        if (cursorTempd.moveToNext()) {
                            TravelLocDetailJsonHighId = cursorTempd.getString(cursorTempd.getColumnIndex("_id"));
                            LogUtil.e("新增建阁楼的id为"+TravelLocDetailJsonHighId);

                        }
                        cursorTempd.close();
                        getShelfAddress(TravelLocDetailJsonHighId);
                    }
                } else {
                    //逐个对比官方景点，取500米以内的点
                    if (mRoutBook != null) {
                        // No path row: the same snap runs, then a marker is inserted with orders
                        // "1" and an empty highID.
                        JSONObject resultMessage = (JSONObject) mRoutBook.get("message");
                        JSONArray resultLocList = resultMessage.optJSONArray("locList");
                        if (resultLocList.length() > 0) {
                            for (int i = 0; i < resultLocList.length(); i++) {
                                JSONObject resulePoint = resultLocList.optJSONObject(i);
                                double tempDis = CalculateDistance.gps2mDouble(strs[6], strs[7], resulePoint.getString("x"), resulePoint.getString("y"));
                                LogUtil.e("系统景点距离为+"+tempDis);
                                if (tempDis <= 500) {
                                    strs[6] = resulePoint.getString("x");
                                    strs[7] = resulePoint.getString("y");

                                    if(!TextUtils.isEmpty(resulePoint.getString("id"))){
                                        ScenicID=resulePoint.getString("id");
                                    }else{
                                        ScenicID="u"+ resulePoint.getString("userLocId");
                                    }
                                    ScenicName=resulePoint.getString("locationName");
                                    secnicLocationType=resulePoint.getString("locationType");
                                    isSystemScenic=true;
                                    scenicType="0";
                                    break;
                                }
                            }
                        }
                    }
                    sqlDb.execSQL("insert into GPTravelDetailJson(orders, locationId, coordinates, locName, operateType, highID, note, userUpdateTime, scenicType, ID,locationType) values(?,?,?,?,?,?,?,?,?,?,?)", new Object[]{"1", String.valueOf(ScenicID), strs[6] + "," + strs[7], ScenicName, mDatabaseOperateType, travelDetailJsonHighId, "", userUpdateTime, scenicType, "",secnicLocationType});
                    Cursor cursorTempd = sqlDb.rawQuery("select _id from GPTravelDetailJson where coordinates=? order by _id desc", new String[]{strs[6] + "," + strs[7]});
                    if (cursorTempd.moveToNext()) {
                        TravelLocDetailJsonHighId = cursorTempd.getString(cursorTempd.getColumnIndex("_id"));
                        LogUtil.e("新建阁楼的id为，，，"+TravelLocDetailJsonHighId);
                    }
                    cursorTempd.close();
                    getShelfAddress(TravelLocDetailJsonHighId);
                }

                    //查询相应楼层下的相应详情数量
                    if (!TextUtils.isEmpty(TravelLocDetailJsonHighId)) {

                        //进行楼宇详情的更新
                        Cursor locDetailOrderCursor=sqlDb.rawQuery("select orders from GPTravelLocDetailJson where highID=?",new String[]{TravelLocDetailJsonHighId});
                        // Media row orders continue from the count within this marker row, so two
                        // existing rows give 3.
                        int locDetailOrder=locDetailOrderCursor.getCount();
                        locDetailOrderCursor.close();

                        // Here the caller's file name goes into filePath and the file path into
                        // fileName, matching insertToDatabase's use of those columns; shootingTime
                        // is the save time.
                        sqlDb.execSQL("insert into GPTravelLocDetailJson(app_travelLocDetailId, orders, describetype, filePath, " + "fileName, note, isShow, userUpdateTime, shootingTime, operateType, highID, " + "totalTime, uploadType, timeLength) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{"", String.valueOf(locDetailOrder+1), type, fileName, filePath, "", "1", userUpdateTime, userUpdateTime, mDatabaseOperateType, TravelLocDetailJsonHighId, "", "",totalTime});
                        LogUtil.e("新建了一个阁楼详情");

                        //进行线路数据上传标志的重置,允许再次上传
                        ContentValues values6 = new ContentValues();
                        // Clearing uploadType on the marker row, the path row, the reused marker's
                        // path row and the trip row marks the chain for upload again.
                        values6.put("uploadType", "");
                        sqlDb.update("GPTravelDetailJson", values6, "_id=?", new String[]{TravelLocDetailJsonHighId});
                        ContentValues values8 = new ContentValues();
                        values8.put("uploadType", "");
                        sqlDb.update("GPTravelPathJson", values8, "_id=?", new String[]{travelDetailJsonHighId});
                        ContentValues values7 = new ContentValues();
                        values7.put("uploadType", "");
                        sqlDb.update("GPTraveJson", values7, "app_travelId=?", new String[]{mJourneyId});
                        if (!TextUtils.isEmpty(travelDetailJsonHighIdNew)) {
                            ContentValues values9 = new ContentValues();
                            values9.put("uploadType", "");
                            sqlDb.update("GPTravelPathJson", values9, "_id=?", new String[]{travelDetailJsonHighIdNew});
                        }

                        // Only new markers are added to the page; reused ones were shaken above.
                        if (!hasLoft) {
                            addFlagsToMap(ScenicID,isSystemScenic,ScenicName,secnicLocationType);
                        }

                        //进行数据库的批量上传
                        if ("samsung".equalsIgnoreCase(Build.BRAND)) {
                            // For one device brand the upload pass starts 200 ms later through
                            // mHandler; otherwise it starts at once.
                            mHandler.sendEmptyMessageDelayed(0, 200);
                        } else {
                            upLoadTravelData();
                        }
                    }
            } catch (Exception e) {
                LogUtil.e(TAG+"插入数据异常"+e.toString());
                MyToast.showToast("保存失败", this);
            }
        }
    }

    /**
     * 文件上传成功后的数据上传
     */
    private MyStringCallBack upLoadTravelCallback = new MyStringCallBack(context) {
        @Override
        public void onError(Call call, Exception e, int id) {
            Log.d("ICY", "upLoad Travel on error");
        }

        @Override
        public void onResponse(String response, int id) {
            ParseJsonToClass parseJsonToClass = new ParseJsonToClass(response);
            String message = (String) parseJsonToClass.getMessage();
        }
    };

    /**
     * Unregisters the receiver, frees the music player, and hands the day to the transform service
     * as back does.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        if(musicPlayer!=null){
            musicPlayer.stop();
            musicPlayer.release();
            musicPlayer=null;
        }
        //转化路径表
        immediateStartTransformService();
        LogUtil.e(TAG+"退出页面转换表");
        Intent i=new Intent();
        i.setAction(TRANSFORM);
        sendBroadcast(i);
    }


    /**
     * Debug dump that logs each row of a table column by column.
     */
    private void displayDatabase(String tableName) {
        Cursor cursor = sqlDb.rawQuery("select * from " + tableName, null);
        String[] columnNames = cursor.getColumnNames();
        StringBuilder sb = new StringBuilder();

        LogUtil.e(tableName+"数据个数为"+cursor.getCount());
        while (cursor.moveToNext()) {
            sb.setLength(0);
            for (String name : columnNames) {
                String colValue = cursor.getString(cursor.getColumnIndex(name));
                sb.append(name).append(": ").append(colValue)
                        .append("\n");
            }
            Log.e("table_"+tableName, sb.toString());
        }
        cursor.close();
    }


    /**
     * 将游览数据上传到后台正式表
     *
     */
    private void upLoadTravel(JSONObject jsonParemeters) {
        netWorks.uploadTravel(upLoadTravelCallback, jsonParemeters);
    }


    /**
     * 将文件上传到后台
     *
     * @param uuid       唯一标识
     * @param base64Str  文件内容
     * @param type       文件类型
     * @param ext        jpg等
     * @param userId     用户id
     */
    private void upLoadTravelFile(String uuid, String base64Str, String type, String ext, String userId) {
        JSONObject jsonObjectParam = new JSONObject();
        try {
            jsonObjectParam.put("uuid", uuid);
            jsonObjectParam.put("content", base64Str);
            jsonObjectParam.put("type", type);

            jsonObjectParam.put("ext", ext);
            jsonObjectParam.put("userId", userId);
            netWorks.uploadTravelFile(upLoadTravelFileCallback, jsonObjectParam, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private MyStringCallBack upLoadTravelFileCallback = new MyStringCallBack(context) {
        @Override
        public void onError(Call call, Exception e, int id) {
            Log.d("ICY", "upLoad Travel  file on error");
        }

        @Override
        public void onResponse(String response, int id) {
            ParseJsonToClass parseJsonToClass = new ParseJsonToClass(response);
            String message = (String) parseJsonToClass.getMessage();
        }
    };

    /**
     * 按天分享游记
     */
    private void shareTravelByDay(String travelId, String day) {
        // Posts travelId, the share time and the day; the reply arrives in
        // shareTravelByDayCallback.
        JSONObject jsonObjectParam = new JSONObject();
        try {
            jsonObjectParam.put("travelId", travelId);
            jsonObjectParam.put("shareTime", Tools.getTimeStamp());
            jsonObjectParam.put("day", day);
            MobclickAgent.onEvent(context, "FenXiang_YouLuShu_YouJi");
            netWorks.shareTravelByDay(shareTravelByDayCallback, jsonObjectParam);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 分享游记
     */
    private MyStringCallBack shareTravelByDayCallback = new MyStringCallBack(context) {
        @Override
        public void onError(Call call, Exception e, int id) {
            Log.d("ICY", "share travel by day on error");
            shareButton.setEnabled(true);
        }

        @Override
        public void onResponse(String response, int id) {
            // The share button is re-enabled on both outcomes.
            shareButton.setEnabled(true);
            ParseJsonToClass parseJsonToClass = new ParseJsonToClass(response);
            // The message field is kept as the share URL; the dialog's share action reuses it.
            shareUrl = (String) parseJsonToClass.getMessage();
            // Status "00" shares with the journey name and its picture when the picture text
            // contains .jpg or .png; status "84" shows the share dialog with a title and message
            // split from the text.
            if (parseJsonToClass.getStatus().equals("00")) {
                if (getIntent().getExtras() != null) {
                    Journey routeBook = (Journey) getIntent().getExtras().getSerializable("routeBook");
                    String pic = "";
                    if (routeBook.getPic() != null && !routeBook.getPic().equals("") && (routeBook.getPic().contains(".jpg") || routeBook.getPic().contains(".png"))) {
                        pic = routeBook.getPic();
                    }
                    ShareTools.share(shareUrl, pic, routeBook.getJourneyName(), context);
                } else {
                    ShareTools.share(shareUrl, "", "", context);
                }
            } else if(parseJsonToClass.getStatus().equals("84")){
                // "Title&Body" gives title "Title" and message "Body"; text without '&' gives an
                // empty message.
                String[] parts = parseJsonToClass.getText().split("&");
                change_upload_title=parts[0];
                change_upload_message=parts.length > 1 ? parts[1] : "";
                showChangeUploadAlert("分享");
            }
        }
    };



    /**
     * 检测网络连接状态
     *
     * @return
     */

    public boolean isNetworkConnected() {
        // A connection that is still connecting counts as connected.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }


    /**
     * Reverse geocoding needs a network; offline the city stays unknown and markers use the
     * default name. The request passes latitude before longitude.
     */
    public void geocodeAddr(String lon, String lat) {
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
                        if (result.length() > 0 && "OK".equals(jsonObject.getString("status"))) {
                            String currrent = ((JSONObject) result.get(0)).getString("formatted_address");
                            // Set on an OK reply, which stops the automatic lookups in
                            // showMyLocation even if the name is then cleared.
                            hasGetCurrentCity=true;
                            // The city is the first space-separated word of the first formatted
                            // address, so "Lisbon Portugal" gives "Lisbon"; "Unnamed" is cleared
                            // to empty, which keeps the default marker name in use.
                            mCurrentCity = currrent.split(" ")[0];
                            if (mCurrentCity.equals("Unnamed")) {
                                mCurrentCity = "";
                            }
                        }
                    } catch (Exception e) {
                        LogUtil.e(TAG+"google地图结果解析异常"+e.toString());
                    }
                }
            }, lat, lon);
        }
    }


    /**
     * For the trip whose ID is given, checks the marker rows on every day's paths for a media row
     * with a non-empty filePath that is not marked deleted.
     */
    private boolean checkDayHasData(String mJourneyId) {
        boolean hasPic = false;
        try {
            ArrayList<String> detailIds = new ArrayList<>();
            Cursor pathJsonData;
            Cursor travel = sqlDb.rawQuery("select * from GPTraveJson where ID=?", new String[]{mJourneyId});
            if (travel.moveToNext()) {
                String pathHighId = travel.getString(travel.getColumnIndex("app_travelId"));
                pathJsonData = sqlDb.rawQuery("select * from GPTravelPathJson where highID=?", new String[]{pathHighId});
                while (pathJsonData.moveToNext()) {
                    String detailId = pathJsonData.getString(pathJsonData.getColumnIndex("_id"));
                    String currentPath = pathJsonData.getString(pathJsonData.getColumnIndex("travelPath"));
                    ArrayMap<String, String> travelPathInfo = new ArrayMap<>();
                    ArrayMap<String, Integer> travelPathSmall = new ArrayMap<>();
                    Cursor travelDetail = sqlDb.rawQuery("select * from GPTravelDetailJson where highID = ?", new String[]{detailId});
                    while (travelDetail.moveToNext()) {
                        String detailLocId = travelDetail.getString(travelDetail.getColumnIndex("_id"));
                        //判断详情内有没有带文件的记录
                        Cursor travelLocDetail = sqlDb.rawQuery("select * from GPTravelLocDetailJson where highID = ? and filePath is not null and filePath != ?", new String[]{detailLocId, ""});
                        int i = travelLocDetail.getCount();
                        LogUtil.e(TAG +"当前阁楼详情总数量为" + i);
                        while (travelLocDetail.moveToNext()) {
                            String isDelete = travelLocDetail.getString(travelLocDetail.getColumnIndex("isDelete"));
                            // Deleted rows are skipped; the first other row ends the search.
                            if ("yes".equals(isDelete)) {
                                continue;
                            } else {
                                hasPic = true;
                                break;
                            }
                        }
                        if(hasPic){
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
            LogUtil.e(TAG+"添加阁楼线路信息异常，小地图" + e.toString()+",,,,,"+e.getMessage());
        }
        return hasPic;
    }
}
