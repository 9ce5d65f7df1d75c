/*
 * Shows one travel note that has no route book. A WebView map page is loaded from the app's
 * assets, and the note's recorded day-1 paths and their lofts are drawn on it from local SQLite
 * tables. Photos the user imports are sorted by their EXIF shooting time. Each photo is matched to
 * a recorded path by that time and then to a nearby loft or a system scenic spot. It is stored as
 * loft and detail rows, and UpLoadService is started to sync them. Sharing, nearby-resource
 * lookups and shop-detail navigation go through the network helpers and the JavaScript bridge, and
 * all of them share sqlDb, mWeb and the intent-derived fields set in initView.
 */
package com.fenlalix.boluoyouji.ui.start;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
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
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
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

import com.fenlalix.boluoyouji.R;
import com.fenlalix.boluoyouji.cn.sharesdk.onekeyshare.ShareTools;
import com.fenlalix.boluoyouji.common.data.UserInfo;
import com.fenlalix.boluoyouji.common.ui.AcWithHeader;
import com.fenlalix.boluoyouji.database.CupboardSQLiteOpenHelper;
import com.fenlalix.boluoyouji.model.ImageItemSort;
import com.fenlalix.boluoyouji.model.Journey;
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
import com.fenlalix.boluoyouji.ui.widget.VoiceRecorder;
import com.fenlalix.boluoyouji.utils.CalculateDistance;
import com.fenlalix.boluoyouji.utils.CapturePhotoHelper;
import com.fenlalix.boluoyouji.utils.CompressImage;
import com.fenlalix.boluoyouji.utils.GlideImageLoader;
import com.fenlalix.boluoyouji.utils.LogUtil;
import com.fenlalix.boluoyouji.utils.MyToast;
import com.fenlalix.boluoyouji.utils.SearchArray;
import com.fenlalix.boluoyouji.utils.TimeUtils;
import com.fenlalix.boluoyouji.utils.Tools;
import com.fenlalix.boluoyouji.utils.UploadCondition;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * initView fills sqlDb, mWeb, netWorks and the intent fields that nearly every other method reads,
 * so none of them can run before it.
 */
public class AcNoTravelNote extends AcWithHeader {
    //未创建路书时的游记

    private static final int IMAGE_PICKER = 1;
    /**
     * Key under which the pending camera file is put into the saved-state Bundle, so it survives
     * the activity being recreated.
     */
    private static final String EXTRA_RESTORE_PHOTO = "extra_restore_photo";
    /**
     * Media type codes written into the describetype column through mUploadType; checkTodayHasData
     * counts rows whose describetype is "1" or "2" as playable content.
     */
    public static final String PHOTO = "1";
    public static final String VIDEO = "2";
    public static final String VOICE = "3";

    private Context context;
    private Dialog changeUpload;
    private CupboardSQLiteOpenHelper dbHelper;
    private SQLiteDatabase sqlDb;
    private String[] days = {"D1", "D2", "D3", "D4", "D5", "D6"};
    private ArrayList<String> mDays = new ArrayList<>();
    private NetWorks netWorks = null;
    private ImageView shareButton = null;
    private WebView mWeb;
    private String travelName;

    /**
     * Matched against GPTraveJson.app_travelId when isLocal is true and against GPTraveJson.ID
     * otherwise; it is also sent as both journeyId and travelId to UpLoadService.
     */
    private String travelId = "";
    private ImageButton ibtPic, ibtVideo, ibtPlay;
    private ImageButton ibtPicb, ibtVideob, ibtPlayb;
    private ImageButton ibtExport;
    private ImageButton ibtExportb;
    private boolean isToday;
    private String mSelectedDay;
    private JSONObject mLocation;
    private JSONObject angle;
    /**
     * When non-null, its "message" object's "locList" array supplies the system scenic spots that
     * a photo point can snap to within a distance of 500.
     */
    private JSONObject mRoutBook;
    /**
     * Filled by getCurrentCity; while it is empty, new lofts fall back to a fixed default name in
     * insertToDatabase.
     */
    private String mCurrentCity;
    private String dayTh;
    private LinearLayout llcMedia;
    /**
     * The matched travel's app_travelId, set by inflateRealPathByDay; insertToTravelDetail uses it
     * to blank uploadType on that GPTraveJson row.
     */
    private String mJourneyId;
    private Journey mJourneyData;
    private ImageButton ibtVoice, ibtVoiceb;
    private String userId = "";
    private boolean hasGetCurrentCity = false;
    /**
     * While this is empty, tapping the photo button only shows a "locating" toast.
     */
    private String mCurrentLocation = "";
    private static final String TAG = AcNoTravelNote.class.getSimpleName();
    private static final int RUNTIME_PERMISSION_REQUEST_CODE = 0x00000001;//运行时权限请求码
    private File mRestorePhotoFile;
    private CapturePhotoHelper mCapturePhotoHelper;
    /**
     * Both values are written into every new detail row, as describetype and as operateType.
     */
    private String mUploadType = PHOTO;
    private String mUploadTypeSuffix = "jpg";
    /**
     * Written as operateType on every loft and detail row this class inserts.
     */
    private String mDatabaseOperateType = "1";
    private boolean isLocal = false;
    private VideoRecorder videoRecorder;
    private VoiceRecorder voiceRecorder;
    private Sensor mOrientation;
    private String day = "";
    /**
     * Tolerance, in seconds, for a photo shot just before a path starts or just after it ends;
     * shooting times are seconds, as insertToTravelDetail multiplies them by 1000 to get
     * milliseconds.
     */
    private static final long TIME_INTERVAL = 300;
    private DistanceReceiver receiver;
    private String change_upload_message = "";
    private String change_upload_title = "";
    /**
     * _id of the last day-1 path row drawn by inflateRealPathByDay; deleteShelf removes the lofts
     * under this path.
     */
    private String shelfHighId;
    private String pathXStart;
    private String picPath;
    private String startDay;

    /**
     * Paired with MobclickAgent.onPause in onPause, so the analytics session brackets the time the
     * screen is in the foreground.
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

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // super is called first, so the framework's own view state is saved before the photo file
        // is added to the same Bundle.
        super.onSaveInstanceState(outState);
        //发生内存重启前
        if (mCapturePhotoHelper != null) {
            mRestorePhotoFile = mCapturePhotoHelper.getPhoto();
            if (mRestorePhotoFile != null) {
                outState.putSerializable(EXTRA_RESTORE_PHOTO, mRestorePhotoFile);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        //发生内存重启后
        if (mCapturePhotoHelper != null) {
            // If the key was never saved, getSerializable returns null and the helper receives
            // null as its photo.
            mRestorePhotoFile = (File) savedInstanceState.getSerializable(EXTRA_RESTORE_PHOTO);
            mCapturePhotoHelper.setPhoto(mRestorePhotoFile);
        }

    }

    private LocationManager mLocMan;


    /**
     * Two result sources are handled here. CAPTURE_PHOTO_REQUEST_CODE is the camera capture.
     * RESULT_CODE_ITEMS together with IMAGE_PICKER is the multi-image picker. Everything else goes
     * to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "requestCode: " + requestCode + " resultCode: " + resultCode + " data: " + data);
        // This branch is chosen by requestCode alone. Any result code counts here, and the picker
        // branch below is chosen by resultCode instead.
        if (requestCode == CapturePhotoHelper.CAPTURE_PHOTO_REQUEST_CODE) {//拍照回调
            File photo = mCapturePhotoHelper.getPhoto();
            if (photo != null) {
                if (resultCode == Activity.RESULT_OK) {
                    //存之前先压缩
                    CompressImage.compressAndSave(photo.getAbsolutePath(), 800, 800);
                } else {
                    if (photo.exists()) {
                        photo.delete();
                    }
                }
            }
        } else if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {//多图选择回调
            // The picker result code is only acted on when it answers IMAGE_PICKER; the log line
            // below reads element 0, so the returned list must not be empty.
            if (data != null && requestCode == IMAGE_PICKER) {
                final ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");

                LogUtil.e("插入文件111111  " + images.get(0).addTime);
                //这里需要对所选图片排序


                insertImages(images);


            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Inserts the whole batch oldest-first, then starts one upload for the batch rather than one
     * upload per image.
     */
    private void insertImages(ArrayList<ImageItem> images) {
        ArrayList<ImageItem> imageSort = sortImages(images);
        for (ImageItem imageItem : imageSort) {
            insertImage(imageItem);
        }
        upLoadTravelData();
    }

    /**
     * Wraps each item as an ImageItemSort that also carries the EXIF DateTime, sorts by
     * ImageItemSort's own ordering, and copies the listed fields back into new ImageItem objects.
     * An unreadable file only logs the IOException, so its shoot time stays unset but it is still
     * sorted and returned. Fields not copied here do not reach the result.
     */
    private ArrayList<ImageItem> sortImages(ArrayList<ImageItem> images) {
        List<ImageItemSort> sorts = new ArrayList<>();
        for (ImageItem image : images) {
            ImageItemSort sort = new ImageItemSort();
            sort.addTime = image.addTime;
            sort.height = image.height;
            sort.mimeType = image.mimeType;
            sort.name = image.name;
            sort.path = image.path;
            sort.width = image.width;
            sort.size = image.size;
            try {
                ExifInterface exif = new ExifInterface(image.path);
                String time = exif.getAttribute(ExifInterface.TAG_DATETIME);//拍摄时间
                sort.setShootTime(time);
            } catch (IOException e) {
                e.printStackTrace();
            }

            sorts.add(sort);
        }


        Collections.sort(sorts);

        ArrayList<ImageItem> items = new ArrayList<>();
        for (ImageItemSort sort : sorts) {
            ImageItem image = new ImageItem();
            image.addTime = sort.addTime;
            image.height = sort.height;
            image.mimeType = sort.mimeType;
            image.name = sort.name;
            image.path = sort.path;
            image.width = sort.width;
            image.size = sort.size;
            items.add(image);
        }

        return items;
    }

    /**
     * Looks for the first GPTravelPathJson row whose time span covers the photo's EXIF time and
     * hands that row's _id and a matching "x,y" point to insertToDatabase. At most one path
     * receives the photo.
     */
    private void insertImage(ImageItem imageItem) {
        LogUtil.e("图片的路径为" + imageItem.path + "后缀名为" + imageItem.path.substring(imageItem.path.lastIndexOf(".") + 1));

        //1.拿到一条路线与时间区间
        Cursor pathJson = sqlDb.rawQuery("select * from GPTravelPathJson ", new String[]{});

        boolean isLoop = true;

        while (pathJson.moveToNext() && isLoop) {
            //下面为插入本条线路数据
            long id = pathJson.getLong(pathJson.getColumnIndex("_id"));
            //单条路径时间区间数组
            String travelDate = pathJson.getString(pathJson.getColumnIndex("travelDate"));

            String travelPointTime = pathJson.getString(pathJson.getColumnIndex("travelPointTime"));
            // travelPointTime is a semicolon-separated list of times of day. Its first and last
            // entries, each joined to travelDate, give the path's start and end.
            String[] time = travelPointTime.split(";");

            //2.拿到当前图片拍摄时间
            String s = "";
            // The EXIF time is read again for each path row. If reading fails, s stays empty and
            // the value given to getTimeSecond2 is not a real shooting time.
            try {
                ExifInterface exif = new ExifInterface(imageItem.path);
                s = exif.getAttribute(ExifInterface.TAG_DATETIME);
            } catch (IOException e) {
                e.printStackTrace();
            }
            long shootingTime = TimeUtils.getTimeSecond2(s);

            //3.判断当前图片拍摄时间是否在路径时间区间中
            long startTime = TimeUtils.getTimeSecond(travelDate + " " + time[0]);

            long endTime = TimeUtils.getTimeSecond(travelDate + " " + time[time.length - 1]);

            LogUtil.e("照片拍摄时间为" + shootingTime + "开始" + startTime + "，，，结束" + endTime);
            // Worked example: the path starts at 10:00:00 and the photo was shot at 09:57:00, so
            // longBefore = 180. That is at most 300 and above 0, so the photo snaps to the path's
            // first point.
            long longBefore = startTime - shootingTime;
            long longAfer = shootingTime - endTime;

            //3.1在开始时间前五分钟，插入起点线路的时间点


            if (longBefore <= TIME_INTERVAL && longBefore > 0) {
                // Index 0 of the semicolon-split travelPath is the path's first recorded point.
                int index = 0;
                String travelPath = pathJson.getString(pathJson.getColumnIndex("travelPath"));
                String[] gps = travelPath.split(";");
                LogUtil.e("acnotravelnote 线路1位置长度为" + gps.length);
                String xy = gps[index];
                insertToDatabase(id, String.valueOf(UUID.randomUUID()), imageItem.path, imageItem.path.substring(imageItem.path.lastIndexOf(".") + 1), xy, shootingTime);
                isLoop = false;
            } else //3.2在结束时间后五分钟，插入结束线路的时间点
            if (longAfer <= TIME_INTERVAL && longAfer > 0) {

                String travelPath = pathJson.getString(pathJson.getColumnIndex("travelPath"));
                String[] gps = travelPath.split(";");
                LogUtil.e("acnotravelnote 线路2位置长度为" + gps.length);
                // The last point of travelPath is used, matching the end time.
                String xy = gps[gps.length - 1];
                insertToDatabase(id, String.valueOf(UUID.randomUUID()), imageItem.path, imageItem.path.substring(imageItem.path.lastIndexOf(".") + 1), xy, shootingTime);
                isLoop = false;
            } else if (shootingTime >= startTime && shootingTime <= endTime) {
                //3.3在时间范围内，插入此时对应的点，此时需要对比离哪一个比较近
                int index = SearchArray.arrayIndexOf(travelDate, time, shootingTime);
                String travelPath = pathJson.getString(pathJson.getColumnIndex("travelPath"));
                String[] gps = travelPath.split(";");
                LogUtil.e("acnotravelnote 线路3位置长度为" + gps.length);
                String xy = gps[index];
                LogUtil.e("图片在路径下的索引为" + index + ",,,,图片插入点坐标应为" + xy);
                insertToDatabase(id, String.valueOf(UUID.randomUUID()), imageItem.path, imageItem.path.substring(imageItem.path.lastIndexOf(".") + 1), xy, shootingTime);
                isLoop = false;
            }

        }
        //3.4没有一条路满足要求，提示
        if (isLoop) {

            MyToast.showToast("没有找到合适线路", AcNoTravelNote.this);

        }
        pathJson.close();
    }

    /**
     * Files one photo under path pathId. It is skipped if any loft of that path already has a
     * detail with this image path. Otherwise the photo is attached to the nearest existing loft
     * within a distance of 100. Failing that, it becomes a new loft, placed on a system scenic
     * spot within 500 when one exists. Any exception, including JSON errors from mRoutBook, is
     * caught and only logged, so partial inserts made before it stay in the database.
     */
    private void insertToDatabase(long pathId, String videoAlbumId, String imgUrl, String substring, String xy, long shootingTime) {
        try {
            String collectionHasLoftID = "";
            String timeStamp = Tools.getTimeStamp();
            String id = String.valueOf(pathId);
            boolean isCollectionSuccess = false;
            String loftId = "";
            // xy is "x,y"; strs can be overwritten below when the point snaps to a system scenic
            // spot, so later inserts use the snapped coordinates.
            String[] strs = xy.split(",");
            boolean isSystemScenic = false;
            String locationType = "666";
            String locName;
            if (TextUtils.isEmpty(mCurrentCity)) {
                locName = "时空阁楼";

            } else {
                locName = mCurrentCity;

            }

            // A millisecond timestamp serves as the locationId of a user-created loft.
            // addFlagsToMap finds the loft again by this value, so it must not repeat between
            // lofts.
            String locationId = String.valueOf(System.currentTimeMillis());
            String scenicType = "1";
            boolean needAdd = true;
            // Duplicate check: every loft of this path and every detail under each loft is
            // scanned. insertToTravelDetail stores the image path in fileName, so an image already
            // filed here is found and needAdd becomes false.
            Cursor cursorT = sqlDb.rawQuery("select * from GPTravelDetailJson where highID=?", new String[]{id});
            while (cursorT.moveToNext()) {
                String highID = cursorT.getString(cursorT.getColumnIndex("_id"));
                Cursor cursorTempT = sqlDb.rawQuery("select * from GPTravelLocDetailJson where highID=?", new String[]{highID});
                while (cursorTempT.moveToNext()) {
                    String fileName = cursorTempT.getString(cursorTempT.getColumnIndex("fileName"));
                    if (imgUrl.equals(fileName)) {
                        needAdd = false;
                        LogUtil.e("阁楼内已存在此图片" + imgUrl);
                        break;
                    }
                }
                cursorTempT.close();
                if (!needAdd) {
                    break;
                }


            }
            cursorT.close();


            if (needAdd) {
                Cursor detailCursor = sqlDb.rawQuery("select * from GPTravelDetailJson where highID=?", new String[]{id});
                // The loft count doubles as the orders value; a new loft gets count + 1, so orders
                // run 1..n when lofts are only added here.
                int orders = detailCursor.getCount();
                if (orders > 0) {//如果该楼下有数据,采集图片

                    //先判断离各自楼阁中的那一部分比较近
                    double max = 100;
                    double min = max;
                    while (detailCursor.moveToNext()) {
                        //图片楼阁与每一个楼阁之间的距离，若距离小于，可认为该图片属于该楼阁

                        String coordinates = detailCursor.getString(detailCursor.getColumnIndex("coordinates"));
                        loftId = detailCursor.getString(detailCursor.getColumnIndex("_id"));

                        String[] strsFor = coordinates.split(",");

                        double v = CalculateDistance.gps2mDouble(strs[0], strs[1], strsFor[0], strsFor[1]);
                        if (v <= max) {
                            //判断哪一个楼阁最合适

                            LogUtil.e("照片归集楼楼间距离为+" + v);
                            if (v <= min) {
                                min = v;
                                isCollectionSuccess = true;

                                collectionHasLoftID = loftId;
                            }

                        }
                    }
                    // No loft was close enough. The first system spot in locList within 500 takes
                    // over the coordinates, id, name and type; this is the first one in list
                    // order, not the nearest.
                    if (!isCollectionSuccess) {
                        if (mRoutBook != null) {
                            JSONObject json = (JSONObject) mRoutBook.get("message");

                            JSONArray locationsArray = json.optJSONArray("locList");
                            // optJSONArray returns null when "locList" is missing; length() then
                            // throws and the outer catch ends the whole insert.
                            if (locationsArray.length() > 0) {
                                for (int s = 0; s < locationsArray.length(); s++) {
                                    JSONObject location = locationsArray.optJSONObject(s);
                                    //判断距离
                                    double v = CalculateDistance.gps2mDouble(strs[0], strs[1], location.getString("x"), location.getString("y"));
                                    LogUtil.e("照片归集系统景点距离为+" + v);
                                    if (v <= 500) {
                                        strs[0] = location.getString("x");
                                        strs[1] = location.getString("y");
                                        locationId = location.getString("id");
                                        locName = location.getString("locationName");
                                        locationType=location.getString("locationType");
                                        isSystemScenic = true;
                                        scenicType = "0";
                                        break;
                                    }
                                }


                            }
                        }
                    }
                    if (isCollectionSuccess) {//已归集到现有楼阁，只更新该楼阁


                        if (!TextUtils.isEmpty(collectionHasLoftID)) {
                            LogUtil.e("照片归集只需要更新阁楼" + videoAlbumId + ",,," + collectionHasLoftID);
                            // The loft is read back by _id to get its locationId, which the map
                            // page uses to highlight that marker.
                            Cursor loftCursor = sqlDb.rawQuery("select * from GPTravelDetailJson where _id=?", new String[]{collectionHasLoftID});
                            loftCursor.moveToNext();
                            String highId = loftCursor.getString(loftCursor.getColumnIndex("_id"));
                            //插入楼阁详情数据
                            String app_locationId = loftCursor.getString(loftCursor.getColumnIndex("locationId"));

                            insertToTravelDetail(highId, videoAlbumId, imgUrl, timeStamp, shootingTime, id, 1);

                            loftCursor.close();


                            ContentValues cv2 = new ContentValues();
                            cv2.put("userUpdateTime", timeStamp);
                            // The row updated is the one whose orders equals the loft count, which
                            // with orders running 1..n is the highest-ordered loft of this path.
                            sqlDb.update("GPTravelDetailJson", cv2, "highID=? and orders = ?", new String[]{id, String.valueOf(orders)});//更新该楼阁时间
                            JSONObject data = new JSONObject();
                            data.put("id", app_locationId);
                            webView.loadUrl("javascript:shakeMyGraphics(" + toJsStringLiteral(data.toString()) + ")");
                        } else {
                            LogUtil.e(TAG + "插入更新阁楼失败");
                        }


                    } else {//否则新增阁楼

                        //新增楼阁
                        sqlDb.execSQL("insert into GPTravelDetailJson(orders, locationId, coordinates, locName, operateType, highID, note, userUpdateTime, scenicType, ID, locationType) values(?,?,?,?,?,?,?,?,?,?,?)",
                                new String[]{String.valueOf(orders + 1), locationId, strs[0] + "," + strs[1], locName, mDatabaseOperateType, id, "", timeStamp, scenicType, "", locationType});

                        // The new loft is found again by its coordinate string to get its _id. The
                        // newest row with those coordinates is the one just inserted.
                        Cursor cursorTempd = sqlDb.rawQuery("select _id from GPTravelDetailJson where coordinates=? order by _id desc", new String[]{strs[0] + "," + strs[1]});
                        if (cursorTempd.moveToNext()) {
                            loftId = cursorTempd.getString(cursorTempd.getColumnIndex("_id"));
                            insertToTravelDetail(loftId, videoAlbumId, imgUrl, timeStamp, shootingTime, id, 2);

                            LogUtil.e("照片归集新增建阁楼的id为" + loftId);

                        }
                        cursorTempd.close();

                    }

                } else {//如果该楼下无数据，开始匹配整个系统
                    if (mRoutBook != null) {
                        JSONObject json = (JSONObject) mRoutBook.get("message");

                        JSONArray locationsArray = json.optJSONArray("locList");
                        if (locationsArray.length() > 0) {
                            for (int s = 0; s < locationsArray.length(); s++) {
                                JSONObject location = locationsArray.optJSONObject(s);
                                //判断距离
                                double v = CalculateDistance.gps2mDouble(strs[0], strs[1], location.getString("x"), location.getString("y"));
                                LogUtil.e("照片归集系统景点距离为+" + v);
                                if (v <= 500) {
                                    strs[0] = location.getString("x");
                                    strs[1] = location.getString("y");
                                    locationId = location.getString("id");
                                    locName = location.getString("locationName");
                                    locationType=location.getString("locationType");

                                    isSystemScenic = true;
                                    scenicType = "0";
                                    break;
                                }
                            }


                        }
                    }
                    sqlDb.execSQL("insert into GPTravelDetailJson(orders, locationId, coordinates, locName, operateType, highID, note, userUpdateTime, scenicType, ID,locationType) values(?,?,?,?,?,?,?,?,?,?,?)",
                            new Object[]{"1", String.valueOf(locationId), strs[0] + "," + strs[1], locName, mDatabaseOperateType, id, "", timeStamp, scenicType, "", locationType});

                    Cursor cursorTempd2 = sqlDb.rawQuery("select _id from GPTravelDetailJson where coordinates=? order by _id desc", new String[]{strs[0] + "," + strs[1]});
                    if (cursorTempd2.moveToNext()) {
                        loftId = cursorTempd2.getString(cursorTempd2.getColumnIndex("_id"));
                        insertToTravelDetail(loftId, videoAlbumId, imgUrl, timeStamp, shootingTime, id, 3);

                        LogUtil.e("照片归集新建阁楼的id为，，，" + loftId);

                    }

                    cursorTempd2.close();


                }


                // Only a newly created loft gets a map marker; attaching to an existing loft just
                // shakes that marker.
                if (!TextUtils.isEmpty(loftId) && !isCollectionSuccess) {
                    addFlagsToMap(locationId, isSystemScenic, locName, locationType);
                }
                detailCursor.close();

            }
        } catch (Exception e) {
            LogUtil.e("照片归集异常" + e.toString());
        }
    }

    /**
     * filePath receives the generated UUID and fileName receives the image path, and the duplicate
     * check and getDisShow rely on that order. The new detail's orders is the existing count + 1.
     * The shooting time in seconds is stored as a millisecond timestamp. uploadType is then
     * blanked on the loft, on its path (id) and on the travel row of mJourneyId; shunxu is used
     * only in the log.
     */
    private void insertToTravelDetail(String loftId, String filePath, String fileName, String timeStamp, long shootingTime, String id, int shunxu) {
        if (!TextUtils.isEmpty(loftId)) {
            Cursor cursorT = sqlDb.rawQuery("select * from GPTravelLocDetailJson where highID=?", new String[]{loftId});
            int orders = cursorT.getCount();
            cursorT.close();

            sqlDb.execSQL("insert into GPTravelLocDetailJson(app_travelLocDetailId, orders, describetype, filePath, fileName, note, isShow, userUpdateTime, shootingTime, operateType, highID, totalTime, uploadType, timeLength) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                    new Object[]{"", String.valueOf(orders + 1), mUploadType, filePath, fileName, "", "1", timeStamp,
                            Tools.getTimeStamp(shootingTime * 1000), mDatabaseOperateType, loftId, "", "", "0"});//拍摄时间以毫秒存储

            LogUtil.e("照片归集新建了一个阁楼详情" + Tools.getTimeStamp(shootingTime * 1000) + ",,,," + loftId + "来自：" + shunxu + "阁楼时间：" + timeStamp);

            sqlDb.execSQL("update GPTravelDetailJson set uploadType = ? where _id=?", new Object[]{"", loftId});
            sqlDb.execSQL("update GPTravelPathJson set uploadType = ? where _id=?", new Object[]{"", id});
            sqlDb.execSQL("update GPTraveJson set uploadType = ? where app_travelId=?", new Object[]{"", mJourneyId});

        }

    }

    /**
     * travelId is sent as both journeyId and travelId, with the day fixed to "1".
     */
    private void upLoadTravelData() {

        //开启更新云端游记数据
        Intent i = new Intent(AcNoTravelNote.this, UpLoadService.class);
        i.putExtra("isToday", true);
        i.putExtra("journeyId", travelId);
        i.putExtra("travelId", travelId);
        i.putExtra("currentDayTh", "1");
        i.putExtra("upload_operate", 1);
        startService(i);
    }

    /**
     * Reads the coordinates back from the first loft with this locationId, then adds a system
     * marker that keeps the spot's own locationType, or a user marker typed "666". Either way the
     * new marker is shaken. If no row matches, nothing is drawn.
     */
    private void addFlagsToMap(String locationId, boolean isSystemScenic, String name, String locationType) {
        LogUtil.e("acnotravelnote 插旗数据为" + locationId + isSystemScenic + name + locationType);

        String xy = "";
        Cursor cursor = sqlDb.rawQuery("select * from GPTravelDetailJson where locationId = ?", new String[]{locationId});
        if (cursor.moveToNext()) {

            xy = cursor.getString(cursor.getColumnIndex("coordinates"));


        }
        cursor.close();


        if (!TextUtils.isEmpty(xy)) {
            try {
                String[] strs = xy.split(",");
                JSONObject data = new JSONObject();
                JSONObject data2 = new JSONObject();
                data.put("x", strs[0]);
                data.put("y", strs[1]);
                data.put("locationName", name);
                data.put("id", locationId);
                data2.put("id", locationId);
                if (isSystemScenic) {
                    data.put("locationType", locationType);
                    LogUtil.e("系统景点插旗数据为" + data.toString());
                    mWeb.loadUrl("javascript:addSystemMarker(" + toJsStringLiteral(data.toString()) + ")");
                    mWeb.loadUrl("javascript:shakeMyGraphics(" + toJsStringLiteral(data2.toString()) + ")");
                } else {
                    data.put("locationType", "666");
                    LogUtil.e("新建景点插旗数据为" + data.toString());
                    mWeb.loadUrl("javascript:addMarker(" + toJsStringLiteral(data.toString()) + ")");
                    mWeb.loadUrl("javascript:shakeMyGraphics(" + toJsStringLiteral(data2.toString()) + ")");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.e("json转换数据异常");
            }
        }

    }

    /**
     * Geocoder is asked for at most one address; the loop keeps the locality of the last address
     * returned. When nothing is found, mCurrentCity becomes "", which insertToDatabase treats as
     * no city.
     */
    public void getCurrentCity(double longitude, double latitude) {
        String currentCity = "";

        Geocoder gc = new Geocoder(this);
        List<Address> locationList = null;
        try {
            locationList = gc.getFromLocation(latitude, longitude, 1); // 返回1个地址

        } catch (IOException e) {
            hasGetCurrentCity = false;
            e.printStackTrace();
        }
        if (locationList != null && locationList.size() > 0) {
            for (int i = 0; i < locationList.size(); i++) {
                Address address = locationList.get(i);
                currentCity = address.getLocality();

            }
        }
        LogUtil.e("当前城市为" + currentCity);
        // This runs after the catch as well, so the flag ends true whenever the method returns.
        hasGetCurrentCity = true;
        mCurrentCity = currentCity;

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogUtil.e("申请结果。。。。。。。。。。。");//可以在这里知道申请成功或者失败的结果
        // RUNTIME_PERMISSION_REQUEST_CODE covers the storage request made by requestPermission.
        // Request code 8 starts LocationService on grant and checks only the first result.
        if (requestCode == RUNTIME_PERMISSION_REQUEST_CODE) {
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        showMissingPermissionDialog();
                    } else {
                        Log.i(TAG, "onRequestPermissionsResult: permission is granted!");
                    }
                }
            }
        } else if (requestCode == 8) {
            LogUtil.e("申请结果");
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showMissingPermissionDialog();
            } else {
                Log.i(TAG, "onRequestPermissionsResult: permission is granted!");
                Intent intent = new Intent(this, LocationService.class);
                intent.putExtra("location_operate", 1);
                intent.putExtra("isToday", isToday);
                startService(intent);

            }
        }
    }


    @Override
    protected void initView() {
        userId = UserInfo.getByKey(this, "userid");
        context = this;
        netWorks = new NetWorks(this);
        Intent intent = getIntent();
        // Reads travelName, travelId, isLocal, picPath and startTime from the launching intent;
        // travelId is required by every later query.
        if (intent != null) {
            Bundle b = intent.getExtras();

            startDay = b.getString("startTime");
            isLocal = b.getBoolean("isLocal");
            picPath = b.getString("picPath");
            travelName = b.getString("travelName");
            travelId = b.getString("travelId");
            LogUtil.e("开始日期为"+startDay+"，，，，，，，travelID为"+travelId);


        } else {
            Toast.makeText(this, "数据出错", Toast.LENGTH_SHORT).show();
            finish();
        }


        // The header title is the travelName from the intent; inflateRealPathByDay later replaces
        // the field with the database value.
        setFrameView(R.layout.ac_travel_note_no_routebook, R.mipmap.ic_arrow_left_white, R.mipmap.ic_start_share_2, travelName, null);
        showLoading();


        // ImagePicker is a shared instance, so these settings apply when ImageGridActivity is
        // opened from the export button: no camera tile and at most 9 images.
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setShowCamera(false);  //是否显示拍照按钮
        imagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器

        imagePicker.setCrop(false);        //是否允许裁剪（单选才有效）
        imagePicker.setSaveRectangle(true); //是否按矩形区域保存
        imagePicker.setSelectLimit(9);    //选中数量限制
        imagePicker.setStyle(CropImageView.Style.CIRCLE);  //裁剪框的形状
        // 250 dp converted to pixels for the current screen; at a density of 3 this gives 750 px.
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, getResources().getDisplayMetrics());
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, getResources().getDisplayMetrics());
        imagePicker.setFocusHeight(height);               //裁剪框的高度
        imagePicker.setFocusWidth(width);                //裁剪框的宽度
        imagePicker.setOutPutX(500);                //保存文件的宽度。单位像素
        imagePicker.setOutPutY(500);

        dayTh = "1";

        IntentFilter intentFilter = new IntentFilter();
        // Registered here and unregistered in onDestroy. Both actions are received, but
        // DistanceReceiver acts only on "update_address".
        receiver = new DistanceReceiver();
        intentFilter.addAction("location_service_action");
        intentFilter.addAction("update_address");
        registerReceiver(receiver, intentFilter);
        dbHelper = new CupboardSQLiteOpenHelper(this);
        // One writable database handle, used by every query and insert in this class.
        sqlDb = dbHelper.getWritableDatabase();
        mLocation = new JSONObject();
        angle = new JSONObject();

        mSelectedDay = dayTh;
        isToday = false;

        mWeb = (WebView) findViewById(R.id.web);
        ibtPic = (ImageButton) findViewById(R.id.ibt_pic);

        ibtVideo = (ImageButton) findViewById(R.id.ibt_video);

        ibtVoice = (ImageButton) findViewById(R.id.ibt_voice);


        ibtExport = (ImageButton) findViewById(R.id.ibt_export);


        ibtPicb = (ImageButton) findViewById(R.id.ibt_pic_b);
        ibtVideob = (ImageButton) findViewById(R.id.ibt_video_b);
        ibtVoiceb = (ImageButton) findViewById(R.id.ibt_voice_b);
        ibtExportb = (ImageButton) findViewById(R.id.ibt_export_b);


        ibtPlay = (ImageButton) findViewById(R.id.ibt_play);


        ibtPlayb = (ImageButton) findViewById(R.id.ibt_play_fake);
        shareButton = (ImageButton) findViewById(R.id.ibt_header_right);


        llcMedia = (LinearLayout) findViewById(R.id.llc_media);


        ibtPic.setOnClickListener(onClickListener);
        ibtExport.setOnClickListener(onClickListener);
        ibtPlay.setOnClickListener(onClickListener);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing first starts an upload. If the travel has media it checks the network
                // and the user's upload condition: it shares and starts the upload service when
                // the condition allows it, and asks to change the setting when only Wi-Fi is
                // allowed but the phone is on mobile data. A travel with no media is shared at
                // once.
                upLoadTravelData();
                if (checkDayHasData(travelId)) {
                    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
                    NetworkInfo mWiFiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    NetworkInfo mMobileNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    // 0 means neither Wi-Fi nor mobile is connected. With WIFI_ONLY and state 0,
                    // neither branch below runs, so nothing is shared.
                    int mConnectState = 0;//获取网络连接状态，WiFi连接为1，移动网络为2
                    if (mWiFiNetworkInfo.isConnected()) {
                        mConnectState = 1;
                    } else if (mMobileNetworkInfo != null && mMobileNetworkInfo.isConnected()) {
                        mConnectState = 2;
                    }
                    int stateInt = UploadCondition.getUploadCondition(mContext);
                    if (stateInt == UploadCondition.ALL_OK || (stateInt == UploadCondition.WIFI_ONLY && mConnectState == 1)) {//满足上传条件时分享并开启上传服务
                        shareTravelByDay(travelId, mSelectedDay);
                        Tools.startUploadService(getApplicationContext());
                    } else if (stateInt == UploadCondition.WIFI_ONLY && mConnectState == 2) {
                        showChangeUploadAlert("上传状态更改");
                    }
                } else {
                    shareTravelByDay(travelId, mSelectedDay);

                }

            }
        });
        ImageButton ibtRoutBook = (ImageButton) findViewById(R.id.ibt_routebook);
        ibtRoutBook.setOnClickListener(onClickListener);
        // The route-book button is hidden because this note has no route book.
        ibtRoutBook.setVisibility(View.GONE);


        //设置滚动条不可见
        mWeb.setVerticalScrollBarEnabled(false);
        mWeb.setHorizontalScrollBarEnabled(false);
        WebSettings webSettings = mWeb.getSettings();
        // JavaScript must be on for the marker and path functions called through loadUrl and for
        // the "control" bridge. File access lets the local asset page load its resources.
        webSettings.setJavaScriptEnabled(true);//设置是否支持js脚本
        webSettings.setAllowFileAccess(true);//是否允许js在file环境下添加file控件，即能否访问file协议
        webSettings.setAllowUniversalAccessFromFileURLs(true);
        webSettings.setSupportZoom(true);//设置WebiView支持缩放，这个支持只是个总开关，不打开他，将无法显示放大缩小按钮选项。
        webSettings.setBuiltInZoomControls(true);//设置是否出现缩放工具 true为出现，false不出现
        webSettings.setDisplayZoomControls(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webSettings.setDefaultTextEncodingName("utf-8");//设置页面的编码组合以解决页面有时会出现乱码
        //设置js接口
        mWeb.addJavascriptInterface(new JsInteration(), "control");
        mWeb.setWebChromeClient(new WebChromeClient());
        mWeb.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Paths and markers are drawn only after the page has finished loading, so its
                // JavaScript functions exist when they are called.
                inflateRealPathByDay();

            }
        });
        mWeb.loadUrl("file:///android_asset/TravelsMap.html");

        // Media buttons are hidden and only the export and play buttons are shown.
        hideBtn();
        showBtnBelow();


    }

    /**
     * True when any path of the travel whose server ID equals travelId has a non-deleted detail
     * with a non-empty filePath. It always looks up by ID regardless of isLocal, and any exception
     * is caught and yields false.
     */
    private boolean checkDayHasData(String travelId) {

        boolean hasData = false;
        try {
            Cursor pathT = sqlDb.rawQuery("select * from GPTraveJson where ID=?", new String[]{travelId});

            if (pathT.moveToNext()) {

                String highID = pathT.getString(pathT.getColumnIndex("app_travelId"));
                //查询所有线路表中符合highID的



                Cursor pathCursor = sqlDb.rawQuery("select * from GPTravelPathJson where highID=?", new String[]{highID});
                while (pathCursor.moveToNext()) {
                    String id = pathCursor.getString(pathCursor.getColumnIndex("_id"));
                    //路径数据
                    String travelPath1 = pathCursor.getString(pathCursor.getColumnIndex("travelPath"));

                    Cursor cursor1 = sqlDb.rawQuery("select * from GPTravelDetailJson where highID = ?", new String[]{id});

                    if (cursor1.getCount() > 0) {

                        while (cursor1.moveToNext()) {

                            //查询楼阁附带的文件数据
                            String highId = cursor1.getString(cursor1.getColumnIndex("_id"));
                            // Details inserted by this class carry a UUID in filePath, so imported
                            // photos pass this filter.
                            Cursor cursorT = sqlDb.rawQuery("select * from GPTravelLocDetailJson where highID = ? and filePath is not null and filePath != ?", new String[]{highId, ""});

                            int count = cursorT.getCount();
                            LogUtil.e(TAG + "当前阁楼详情总数量为" + count);
                            while (cursorT.moveToNext()) {
                                String isDelete = cursorT.getString(cursorT.getColumnIndex("isDelete"));
                                if (!"yes".equals(isDelete)) {
                                    hasData = true;
                                    break;
                                }

                            }
                            if (hasData) {
                                break;
                            }

                            cursorT.close();

                        }
                        if (hasData) {
                            break;
                        }

                    }

                    cursor1.close();
                }
                pathCursor.close();


            }

            pathT.close();
        } catch (Exception e) {
            LogUtil.e(TAG + "添加阁楼线路信息异常，小地图" + e.toString() + ",,,,," + e.getMessage());

        }
        return hasData;
    }

    /**
     * Builds the same dialog for two modes chosen by the exact text passed in. "上传状态更改" opens the
     * upload-condition screen on OK. "分享" shows the server's title and message; there OK means
     * "not now" and Cancel shares anyway with the last shareUrl.
     */
    private void showChangeUploadAlert(String change_upload) {
        changeUpload = new Dialog(mContext, R.style.dialog);
        View viewDelete = getLayoutInflater().inflate(R.layout.dg_change_upload, null);
        changeUpload.setContentView(viewDelete, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT));
        Window dialogWindow = changeUpload.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        changeUpload.onWindowAttributesChanged(lp);
        Button okButton = (Button) viewDelete.findViewById(R.id.bt_ok);
        Button cancelButton = (Button) viewDelete.findViewById(R.id.bt_cancel);
        if (change_upload.equals("上传状态更改")) {
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeUpload.dismiss();
                    Intent intent = new Intent(context, AcUploadCondition.class);
                    startActivity(intent);
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeUpload.dismiss();
                }
            });
        } else if (change_upload.equals("分享")) {

            TextView message = (TextView) viewDelete.findViewById(R.id.change_upload_message);
            message.setText(change_upload_message);
            TextView title = (TextView) viewDelete.findViewById(R.id.change_upload_title);
            title.setText(change_upload_title);
            okButton.setText("暂不分享");
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeUpload.dismiss();
                }
            });

            cancelButton.setText("仍去分享");
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses shareUrl, picPath and travelName as they stand when the button is
                    // pressed.
                    ShareTools.share(AcNoTravelNote.this.shareUrl, AcNoTravelNote.this.picPath, AcNoTravelNote.this.travelName, AcNoTravelNote.this.context);
                    changeUpload.dismiss();
                }
            });
        }
        changeUpload.show();
    }

    /**
     * Toggles the top and bottom copies of the photo, video and voice buttons together.
     */
    public void hideBtn() {
        ibtPic.setVisibility(View.INVISIBLE);
        ibtVideo.setVisibility(View.INVISIBLE);
        ibtVoice.setVisibility(View.INVISIBLE);

        ibtPicb.setVisibility(View.INVISIBLE);
        ibtVideob.setVisibility(View.INVISIBLE);
        ibtVoiceb.setVisibility(View.INVISIBLE);
    }

    /**
     * Toggles the export and play buttons together with their bottom copies.
     */
    public void hideBtnBelow() {
        ibtExportb.setVisibility(View.INVISIBLE);
        ibtExport.setVisibility(View.INVISIBLE);

        ibtPlay.setVisibility(View.INVISIBLE);
        ibtPlayb.setVisibility(View.INVISIBLE);
    }

    public void showBtnBelow() {
        ibtExportb.setVisibility(View.VISIBLE);
        ibtExport.setVisibility(View.VISIBLE);

        ibtPlay.setVisibility(View.VISIBLE);
        ibtPlayb.setVisibility(View.VISIBLE);
    }


    public void showBtn() {
        ibtPic.setVisibility(View.VISIBLE);
        ibtVideo.setVisibility(View.VISIBLE);
        ibtVoice.setVisibility(View.VISIBLE);

        ibtPicb.setVisibility(View.VISIBLE);
        ibtVideob.setVisibility(View.VISIBLE);
        ibtVoiceb.setVisibility(View.VISIBLE);
    }

    /**
     * The argument is joined straight into the SQL, so it must be a table name; every row of that
     * table is deleted.
     */
    private void deleteTravelDatabase(String databaseName) {
        sqlDb.execSQL("DELETE FROM " + databaseName);
    }


    private void getCurrentRange() {
        // The loading view is hidden again in the network callback of getCurrentRangeData.
        showLoading();
        mWeb.loadUrl("javascript:getextent()");
    }

    /**
     * strs must hold minLongitude, minLatitude, maxLongitude and maxLatitude in that order. With
     * fewer than four entries the array access throws outside the JSONException catch.
     */
    private void getCurrentRangeData(String[] strs) {
        JSONObject jsonObjectParem = new JSONObject();
        try {
            jsonObjectParem.put("minLongitude", strs[0]);
            jsonObjectParem.put("minLatitude", strs[1]);
            jsonObjectParem.put("maxLongitude", strs[2]);
            jsonObjectParem.put("maxLatitude", strs[3]);
            LogUtil.e("传递的参数为：" + strs[0] + ",,,," + strs[1] + "" +
                    ",,,,,,,," + strs[2] + ",,,,," + strs[3]);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        netWorks.getResourceAround(new MyStringCallBack(context) {
            @Override
            public void onError(Call call, Exception e, int id) {
                hideLoading();
            }

            // Loading is hidden on both error and success. A response that is not valid JSON is
            // logged and nothing is sent to the map.
            @Override
            public void onResponse(String response, int id) {
                hideLoading();
                LogUtil.e("附近数据为" + response);
                JSONObject responseJson = null;
                try {
                    responseJson = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (responseJson != null) {
                    mWeb.loadUrl("javascript:addAroundPointToMap(" + toJsStringLiteral(responseJson.toString()) + ")");
                }

            }
        }, jsonObjectParem);
    }


    //进入商家页签
    private void toSpotDetail(String acShelfDatailDate) {
        Bundle params = new Bundle();
        params.putString("acShlfDetaildata", acShelfDatailDate);
        LogUtil.e(TAG + " acShelfDatailDate= " + acShelfDatailDate);
        SharedPreferences spUser = context.getSharedPreferences("sp_user", MODE_PRIVATE);
        boolean isFirstShelf = spUser.getBoolean("SHELF_FIRST", true);
        if (isFirstShelf) {
            params.putInt("guide_flag", GuideActivity.SHELF);
            startActivity(params, GuideActivity.class);
        } else {
            startActivity(params, AcShelf.class);
        }
    }

    //第一次加载线路
    private void inflateRealPathByDay() {
        hideLoading();
        Cursor pathT = null;
        if (isLocal) {
            pathT = sqlDb.rawQuery("select * from GPTraveJson where app_travelId = ?", new String[]{travelId});
        } else {
            pathT = sqlDb.rawQuery("select * from GPTraveJson where ID=?", new String[]{travelId});
        }

        LogUtil.e(TAG + "无路书游记个数为" + pathT.getCount() + ",,,,,travelId为" + travelId);

        if (pathT.moveToNext()) {
            travelName = pathT.getString(pathT.getColumnIndex("travelName"));
            String highID = pathT.getString(pathT.getColumnIndex("app_travelId"));
            mJourneyId = highID;
            //查询所有线路表中符合highID与当前天数的

            Cursor cursor1 = sqlDb.rawQuery("select * from GPTravelPathJson where atDay=? and highID = ?", new String[]{"1", highID});
            LogUtil.e(",,,,当天路径数量为" + cursor1.getCount());
            while (cursor1.moveToNext()) {
                String travelPath1 = cursor1.getString(cursor1.getColumnIndex("travelPath"));
                try {
                    JSONObject jsonObjectChild = new JSONObject();
                    jsonObjectChild.put("travelPath", travelPath1);
                    mWeb.loadUrl("javascript:addRealLineToMap(" + toJsStringLiteral(jsonObjectChild.toString()) + ")");
                    LogUtil.e("path中的真实路径为" + jsonObjectChild.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtil.e("添加真实线路异常");
                }
                String id = cursor1.getString(cursor1.getColumnIndex("_id"));
                if (!TextUtils.isEmpty(id)) {
                    shelfHighId = id;
                    inflateFlags(id);

                } else {
                    // Only for a path without an _id; inflateFlags recenters the map itself after
                    // its markers.
                    mWeb.loadUrl("javascript:againCorrectionMap()");

                }
            }
            cursor1.close();

        }
        pathT.close();

    }

    /**
     * Removes the loft rows under shelfHighId; their detail rows in GPTravelLocDetailJson are not
     * touched here.
     */
    private void deleteShelf() {

        Cursor cursorT = sqlDb.rawQuery("select * from GPTravelDetailJson where highID = ?", new String[]{shelfHighId});
        while (cursorT.moveToNext()) {
            long _id = cursorT.getLong(cursorT.getColumnIndex("_id"));
            sqlDb.execSQL("delete from GPTravelDetailJson  where _id=?", new Long[]{_id});

        }
        cursorT.close();

    }

    /**
     * Adds one marker per loft of the path: scenicType "0" gives a system marker with its stored
     * locationType, and anything else gives a user marker typed "666". The distance between
     * consecutive lofts is only logged. The map is recentered once after all markers.
     */
    private void inflateFlags(String id) {
        Cursor cursorT = sqlDb.rawQuery("select * from GPTravelDetailJson where highID = ?", new String[]{id});
        LogUtil.e("开始循环插路径中的旗子");
        String[] previous = null;
        while (cursorT.moveToNext()) {
            String scenicType = cursorT.getString(cursorT.getColumnIndex("scenicType"));
            String xy = cursorT.getString(cursorT.getColumnIndex("coordinates"));
            String locName = cursorT.getString(cursorT.getColumnIndex("locName"));
            String app_locationId = cursorT.getString(cursorT.getColumnIndex("locationId"));
            String locationType = cursorT.getString(cursorT.getColumnIndex("locationType"));

            String[] split = xy.split(",");
            if (previous != null) {
                double v = CalculateDistance.gps2mDouble(previous[0], previous[1], split[0], split[1]);
                LogUtil.e("" + v);
            }

            previous = xy.split(",");

            try {
                JSONObject data = new JSONObject();
                data.put("x", split[0]);
                data.put("y", split[1]);
                data.put("locationName", locName);
                data.put("id", app_locationId);


                LogUtil.e("插旗数据库数据为" + data.toString());
                if ("0".equals(scenicType)) {

                    data.put("locationType", locationType);
                    mWeb.loadUrl("javascript:addSystemMarker(" + toJsStringLiteral(data.toString()) + ")");
                } else {
                    data.put("locationType", "666");
                    mWeb.loadUrl("javascript:addMarker(" + toJsStringLiteral(data.toString()) + ")");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.e("json转换数据异常");
            }
        }
        cursorT.close();
        mWeb.loadUrl("javascript:againCorrectionMap()");
    }


    /**
     * Only the name and id are meaningful; the empty coordinates and type fill the object shape
     * the page function receives.
     */
    private void updateShelfName(String arr, String id) {


        JSONObject data = new JSONObject();

        try {
            data.put("x", "");
            data.put("y", "");
            data.put("locationName", arr);
            data.put("id", id);
            data.put("locationType", "");
            LogUtil.e("更新阁楼名字数据" + data.toString());
            mWeb.loadUrl("javascript:updateMarkerText(" + toJsStringLiteral(data.toString()) + ")");
        } catch (Exception e) {
            LogUtil.e("更新阁楼名字数据异常");
        }


    }

    private static String toJsStringLiteral(String value) {
        StringBuilder sb = new StringBuilder(value.length() + 2);
        sb.append('\'');
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        sb.append('\'');
        return sb.toString();
    }

    /**
     * ibt_pic only warns while no location is known. ibt_play opens the route preview for day "1"
     * when photo or video content exists. ibt_export opens the picker, hiding images already
     * filed, and logs every travel table.
     */
    @Override
    protected void clickProcess(int buttonId) {
        super.clickProcess(buttonId);
        if (buttonId == R.id.ibt_pic) {
            if (TextUtils.isEmpty(mCurrentLocation)) {//获取不到位置的情况下，不进行拍照
                Toast.makeText(this, "正在努力获取您的位置...", Toast.LENGTH_SHORT).show();
            }
        } else if (buttonId == R.id.ibt_play) {
            boolean b = checkTodayHasData();
            if (b) {
                Bundle bundle = new Bundle();
                bundle.putString("currentDay", "1");
                bundle.putString("travelId", travelId);
                bundle.putString("journeyID", "");
                bundle.putStringArrayList("alldays", mDays);
                bundle.putBoolean("isLocal", isLocal);
                bundle.putString("travelName", travelName);

                startActivity(bundle, AcRoutePreview.class);
            } else {
                MyToast.showToast("当天无图片", AcNoTravelNote.this);

            }
        } else if (buttonId == R.id.ibt_routebook) {
            finish();

        } else if (buttonId == R.id.ibt_export) {

            Intent intent = new Intent(this, ImageGridActivity.class);
            Bundle b = new Bundle();
            // All fileName values in the table are image paths of photos already imported, in
            // every travel, and the picker gets them as the disShow list.
            b.putCharSequenceArrayList("disShow", getDisShow());
            intent.putExtras(b);
            startActivityForResult(intent, IMAGE_PICKER);

            //打印数据库内容
            displayDatabase("GPPathModel");
            displayDatabase("GPTraveJson");
            displayDatabase("GPTravelPathJson");
            displayDatabase("GPTravelDetailJson");
            displayDatabase("GPTravelLocDetailJson");
        }
    }

    private ArrayList<CharSequence> getDisShow() {
        ArrayList<CharSequence> arr = new ArrayList<>();
        Cursor cursorT = sqlDb.rawQuery("select fileName from GPTravelLocDetailJson ", null);
        while (cursorT.moveToNext()) {
            String fileName = cursorT.getString(cursorT.getColumnIndex("fileName"));
            arr.add(fileName);
        }
        cursorT.close();
        return arr;
    }


    /**
     * Local notes match paths whose highID is travelId itself, with no day filter. Others find the
     * travel by ID and use its day-1 paths. The result is true once a non-deleted detail with
     * describetype "1" or "2" is found.
     */
    private boolean checkTodayHasData() {
        boolean hasData = false;
        try {
            Cursor pathT = null;
            if (isLocal) {
                pathT = sqlDb.rawQuery("select * from GPTravelPathJson where highID = ?", new String[]{travelId});
            } else {
                Cursor travelT = sqlDb.rawQuery("select * from GPTraveJson where ID=?", new String[]{travelId});
                // If no travel row matches, getString throws and the catch returns false.
                travelT.moveToNext();

                String highID = travelT.getString(travelT.getColumnIndex("app_travelId"));
                //查询所有线路表中符合highID与当前天数的
                pathT = sqlDb.rawQuery("select * from GPTravelPathJson where highID=? and atDay=?", new String[]{highID, "1"});
                travelT.close();
            }
            while (pathT.moveToNext()) {
                String id = pathT.getString(pathT.getColumnIndex("_id"));
                //路径数据
                String travelPath1 = pathT.getString(pathT.getColumnIndex("travelPath"));

                Cursor cursor1 = sqlDb.rawQuery("select * from GPTravelDetailJson where highID = ?", new String[]{id});

                if (cursor1.getCount() > 0) {

                    while (cursor1.moveToNext()) {

                        //查询楼阁附带的图片数据
                        String highId = cursor1.getString(cursor1.getColumnIndex("_id"));
                        Cursor cursorT = sqlDb.rawQuery("select * from GPTravelLocDetailJson where highID = ?", new String[]{highId});

                        int count = cursorT.getCount();
                        LogUtil.e(TAG + "当前阁楼详情总数量为" + count);
                        while (cursorT.moveToNext()) {
                            String fileName = cursorT.getString(cursorT.getColumnIndex("fileName"));

                            String describetype = cursorT.getString(cursorT.getColumnIndex("describetype"));
                            String timeLength = cursorT.getString(cursorT.getColumnIndex("timeLength"));
                            String isDelete = cursorT.getString(cursorT.getColumnIndex("isDelete"));
                            if (!"yes".equals(isDelete)) {
                                if ("1".equals(describetype) || "2".equals(describetype)) {
                                    hasData = true;
                                    break;
                                }
                            }

                        }
                        if (hasData) {
                            break;
                        }

                        cursorT.close();

                    }
                    if (hasData) {
                        break;
                    }

                }

                cursor1.close();
            }

            pathT.close();
        } catch (Exception e) {
            LogUtil.e(TAG + "添加阁楼线路信息异常，小地图" + e.toString() + ",,,,," + e.getMessage());

        }
        return hasData;
    }

    private void requestPermission() {
        // The result arrives in onRequestPermissionsResult under the same request code.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, RUNTIME_PERMISSION_REQUEST_CODE);
    }


    /**
     * Cancel shows an error toast and closes this screen; the positive button opens the app's
     * system settings page so the permission can be granted there.
     */
    private void showMissingPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.help);
        builder.setMessage(R.string.help_content);

        // 拒绝, 退出应用
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(mContext, R.string.camera_open_error, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });

        builder.setPositiveButton(R.string.settings,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        turnOnSettings();
                    }
                });

        builder.show();
    }

    /**
     * 开启设置界面
     */
    private void turnOnSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    @Override
    protected void onHeaderRightBtClick() {
        super.onHeaderRightBtClick();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registerReceiver call in initView.
        unregisterReceiver(receiver);
    }

    /**
     * Writes every row of the named table to the log, one entry per row listing column: value
     * pairs; the name is joined straight into the SQL.
     */
    private void displayDatabase(String db) {

        Cursor c = sqlDb.rawQuery("select * from " + db, null);
        String[] columns = c.getColumnNames();
        StringBuilder sb = new StringBuilder();
        LogUtil.e(db + "数据个数为" + c.getCount());
        while (c.moveToNext()) {
            sb.setLength(0);
            for (String col : columns) {
                String value = c.getString(c.getColumnIndex(col));
                sb.append(col).append(": ").append(value).append("\n");
            }
            Log.e("table_" + db, sb.toString());
        }
        c.close();
    }


    /**
     * 注入js函数监听
     */
    public class JsInteration {

        @JavascriptInterface
        public void GetAroundPoint() {

        }

        /**
         * 跳转至商家的页面
         */
        @JavascriptInterface
        public void jumpToTravelDetail(final String acShelfDatailDate) {
            LogUtil.e("回调结果详情页：" + acShelfDatailDate);
            toSpotDetail(acShelfDatailDate);
        }

        @JavascriptInterface
        public void currentRange(String minx) {
            LogUtil.e("点击回调结果" + minx);
            String[] strs = minx.split(",");
            getCurrentRangeData(strs);

            //在函数返回经纬度。调用网络查询。
        }


    }

    /**
     * The callback parses the response's message but keeps no result.
     */
    private void upLoadTravel(JSONObject jsonParameter) {

        netWorks.uploadTravel(upLoadTravelCallback, jsonParameter);

    }

    private MyStringCallBack upLoadTravelCallback = new MyStringCallBack(context) {
        @Override
        public void onError(Call call, Exception e, int id) {
            Log.d("TRAVEL", "upLoad Travel on error");
        }

        @Override
        public void onResponse(String response, int id) {
            ParseJsonToClass parseJson = new ParseJsonToClass(response);
            String message = (String) parseJson.getMessage();
        }
    };

    /**
     * Sends one file as base64 content with its uuid, type code, extension and user id; request id
     * 0 is passed with it.
     */
    private void upLoadTravelFile(String uuid, String fileBase64, String type, String ext, String userId) {
        JSONObject jsonObjectParam = new JSONObject();
        try {
            jsonObjectParam.put("uuid", uuid);
            jsonObjectParam.put("content", fileBase64);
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
            Log.d("TRAVEL", "upLoad Travel  file on error");
        }

        @Override
        public void onResponse(String response, int id) {


            ParseJsonToClass parseJson = new ParseJsonToClass(response);
            String message = (String) parseJson.getMessage();

        }
    };

    private String shareUrl = "";

    /**
     * Logs an analytics event, then asks the server for a share link for this travel and day;
     * shareTravelByDayCallback handles the reply.
     */
    private void shareTravelByDay(String journeyId, String currentDay) {

        JSONObject jsonObjectParam = new JSONObject();
        try {
            jsonObjectParam.put("travelId", journeyId);
            jsonObjectParam.put("shareTime", Tools.getTimeStamp());
            jsonObjectParam.put("day", currentDay);
            MobclickAgent.onEvent(context, "FenXiang_WuLuShu_YouJi");
            netWorks.shareTravelByDay(shareTravelByDayCallback, jsonObjectParam);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private MyStringCallBack shareTravelByDayCallback = new MyStringCallBack(context) {
        @Override
        public void onError(Call call, Exception e, int id) {
            Log.d("TRAVEL", "share travel by day on error");
        }

        @Override
        public void onResponse(String response, int id) {


            ParseJsonToClass parseJson = new ParseJsonToClass(response);
            // shareUrl is replaced on every response, even when the status is not "00", and the
            // dialog's share-anyway button uses whatever it then holds.
            shareUrl = (String) parseJson.getMessage();
            // Status "00" means the share link is in the message. Otherwise text is expected as
            // "title&message"; text without '&' gives an empty message.
            if (parseJson.getStatus().equals("00"))
            {
                ShareTools.share(shareUrl, picPath, travelName, context);
            }
            else
            {
                String[] message = parseJson.getText().split("&");
                change_upload_title = message[0];
                change_upload_message = message.length > 1 ? message[1] : "";
                showChangeUploadAlert("分享");
            }

        }
    };

    private class DistanceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The first test follows from the second, so only "update_address" renames a marker;
            // "location_service_action" broadcasts arrive and are ignored.
            if (!action.equals("location_service_action") && action.equals("update_address")) {
                updateShelfName(intent.getStringExtra("update_address_data"), intent.getStringExtra("id"));
            }

        }
    }


}
