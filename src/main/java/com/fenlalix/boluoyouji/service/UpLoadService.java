/*
 * Converts GPS points cached in GPPathModel into path rows for the current trip and day, then
 * uploads unsent travel notes and, after that, their media files to the server. A start intent
 * with OPERATE 1, or any broadcast the inner receiver gets, starts the note stage in
 * upLoadTravelData. Its callback writes server ids back through insertDatabase, which calls
 * organizeUpLoadDataFile to queue files, and startUpLoadFiles then checks the upload condition and
 * network type. upLoadFiles sends the head of mUpLoadList, and each result removes that head and
 * calls upLoadFiles again. Stop-record and TRANSFORM broadcasts run insertToPath on a pool thread,
 * which ends by starting the note stage. The flags isUpLoading (notes) and upLoading (files) keep
 * each stage from running twice at once.
 */
package com.fenlalix.boluoyouji.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.fenlalix.boluoyouji.common.data.UserInfo;
import com.fenlalix.boluoyouji.database.CupboardSQLiteOpenHelper;
import com.fenlalix.boluoyouji.database.GPTravelLocDetailJson;
import com.fenlalix.boluoyouji.net.MyStringCallBack;
import com.fenlalix.boluoyouji.net.NetWorks;
import com.fenlalix.boluoyouji.net.UpLoadTravelNote;
import com.fenlalix.boluoyouji.utils.CalculateDistance;
import com.fenlalix.boluoyouji.utils.LogUtil;
import com.fenlalix.boluoyouji.utils.ThreadPoolManager;
import com.fenlalix.boluoyouji.utils.TimeUtils;
import com.fenlalix.boluoyouji.utils.Tools;
import com.fenlalix.boluoyouji.utils.UploadCondition;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance holds the open database, the queue and both stage flags. onStart and the receiver
 * run on the main thread, while insertToPath and the file encoding run on pool threads, and both
 * sides touch these fields.
 */
public class UpLoadService extends Service {

    public static final String TAG = UpLoadService.class.getSimpleName();
    /**
     * Intent extra read in onStart. Only the value 1 starts an upload, and the default 0 just
     * updates the trip ids.
     */
    public static final String OPERATE = "upload_operate";
    /**
     * Broadcast action the receiver listens for. It copies the cached points into the path table
     * without any stop-record broadcast.
     */
    public static final String TRANSFORM = "start_transform";

    /**
     * Limit compared with the CalculateDistance.gps2mDouble result between the new segment's first
     * point and the last stored point. At or below it the points are appended to the last path
     * row, and above it a new row is inserted.
     */
    private static final double BREAK_DIS = 300;

    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private ConnectionChangeReceiver myReceiver;
    /**
     * mJourneyId, mSelectedDay and mAppTravelId come from start intents that carry "travelId".
     * They choose the GPTraveJson row and the GPTravelPathJson rows (highID, atDay) that
     * insertToPath writes.
     */
    private String userId, mJourneyId, mSelectedDay, imei, mAppTravelId;
    /**
     * mRetryTravel counts note upload failures and mRetry counts file failures, and onStart with
     * OPERATE 1 resets both. mConnectState stays 0 until the receiver first sees WIFI or a mobile
     * network.
     */
    private int mRetry, mRetryTravel, mConnectState;

    /**
     * Written into the operateType column of each new path row. insertDatabase later sets that
     * column to "2".
     */
    private String mDatabaseOperateType = "1";//刚生成的数据是新增，上传以后改为修改

    private NetWorks netWorks;
    private SQLiteDatabase sqlDb;
    private CupboardSQLiteOpenHelper dbHelper;

    private boolean isToday, isUpLoading;
    /**
     * mUpLoadList is the file queue. Index 0 is the file being sent, and entries are added at the
     * end and removed from the front.
     */
    private Map<Integer, GPTravelLocDetailJson> mUpLoadKeyValue;
    private ArrayList<GPTravelLocDetailJson> mUpLoadList;
    /**
     * First note of the most recent batch. The status "99" branch writes back from this object
     * because that response's message is not used.
     */
    private JSONObject upLoadDataListFirst;

    public static final int WIFI = 1;
    public static final int MOBNET = 2;

    /**
     * Retry limit for both counters. Failures raise the counter to 1, 2, 3, and only values below
     * 3 retry, so a note or file gets at most three attempts in total.
     */
    public static final int UPLOADFILRCOUNT = 3;

    /**
     * Ids start empty, so insertToPath does nothing until a start intent supplies "travelId".
     */
    public UpLoadService() {
        mJourneyId = "";
        mSelectedDay = "";
        mAppTravelId = "";
        mUpLoadKeyValue = new HashMap<>();
        mUpLoadList = new ArrayList<>();

        isUpLoading = false;
        upLoadDataListFirst = null;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The receiver is registered before the database is opened. Any broadcast it gets uses
        // sqlDb, which is set a few lines later in this same onCreate.
        registerReceiver();
        userId = UserInfo.getByKey(UpLoadService.this, "userid");  //获取userID
        imei = UserInfo.getByKey(this, "mobileCode");

        dbHelper = new CupboardSQLiteOpenHelper(this);
        // The one writable connection used by every method here. It stays open until onDestroy.
        sqlDb = dbHelper.getWritableDatabase();

        netWorks = new NetWorks(this);

    }

    @Override
    public void onStart(Intent intent, int startId) {
        LogUtil.e("上传seivice启动了");
        // A null intent leaves all state unchanged.
        if (intent == null) return;
        // Upload-only starts carry no travel extras and keep the ids of the last transform start.
        if (intent.hasExtra("travelId")) {
            isToday = intent.getBooleanExtra("isToday", true);
            mJourneyId = intent.getStringExtra("journeyId");
            mSelectedDay = intent.getStringExtra("currentDayTh");
            mAppTravelId = intent.getStringExtra("travelId");
        }

        // Read again on each start so that a code stored after onCreate is used for the next
        // getUploadData call.
        imei = UserInfo.getByKey(this, "mobileCode");

        int operate = intent.getIntExtra(OPERATE, 0);
        // The retry counters are zeroed on every OPERATE 1 start, so each explicit start gets a
        // fresh set of attempts.
        if (operate == 1) {
            upLoadTravelData();
            mRetry = 0;
            mRetryTravel = 0;
        }
    }

    /**
     * A single receiver handles connectivity changes, received SMS, both stop-record actions and
     * TRANSFORM. Because onReceive checks the network for every action, any of them can also start
     * an upload.
     */
    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter(
                "android.net.conn.CONNECTIVITY_CHANGE");
        intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
        intentFilter.addAction("fgstart_stop_record");
        intentFilter.addAction("stop_record");
        intentFilter.addAction(UpLoadService.TRANSFORM);

        myReceiver = new ConnectionChangeReceiver();
        this.registerReceiver(myReceiver, intentFilter);
    }

    private void unregisterReceiver() {
        this.unregisterReceiver(myReceiver);
    }

    /**
     * Note stage. It runs only when isUpLoading is false and sets the flag. The flag is cleared
     * again by the callback, by being offline, by an empty list, or by an exception. With no
     * unsent notes it goes straight to the file stage. Otherwise the file stage starts only from
     * insertDatabase after a response with status "00" or "99".
     */
    private void upLoadTravelData() {
        LogUtil.e(TAG + "开始上传" + isUpLoading);
        if (!isUpLoading) {
            LogUtil.e(TAG + "开始上传了了了");
            isUpLoading = true;
            LogUtil.e(TAG + "isUpLoading变成true了");
            try {
                JSONObject uploadData = new JSONObject();
                // Unsent notes for this device code, read from the local tables by
                // UpLoadTravelNote.
                ArrayList<JSONObject> upLoadDataList = UpLoadTravelNote.getUploadData(sqlDb, imei);
                LogUtil.e(TAG + "未上传的游记个数为" + upLoadDataList.size());
                LogUtil.e(TAG + "未上传数据为 " + upLoadDataList);
                if (upLoadDataList.size() > 0) {
                    upLoadDataListFirst = upLoadDataList.get(0);
                    // The same uploadData object is reused. "travelJson" is overwritten with each
                    // note before its request, so each request carries one note.
                    for (JSONObject object : upLoadDataList) {
                        uploadData.put("travelJson", object.toString());
                        LogUtil.e(TAG + "开始上传走网络方法了了了");
                        // Checked before every note. When offline the flag is cleared and that
                        // note is not sent, so it stays unsent for a later trigger.
                        if (!NetWorks.isNetworkConnected(this)) {
                            isUpLoading = false;
                            LogUtil.e(TAG + "isUpLoading变成false了，，，8");
                        } else {
                            netWorks.uploadTravel(upLoadTravel, uploadData);
                        }
                    }
                }
                if (upLoadDataList.size() == 0) {
                    isUpLoading = false;
                    LogUtil.e(TAG + "isUpLoading变成false了，，，1");
                    LogUtil.e(TAG + "开始组织上传文件");
                    // With nothing left to send as notes, any files whose notes already have
                    // server ids are queued next.
                    organizeUpLoadDataFile();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Clearing the flag lets the next broadcast or start try the whole stage again.
                isUpLoading = false;
                LogUtil.e(TAG + "isUpLoading变成false了，，，2");
                LogUtil.e("组织上传travel数据异常");
            }
        }
    }

    //自己封装的接口请求数据的回调函数
    private MyStringCallBack upLoadTravel = new MyStringCallBack(this) {
        @Override
        public void onError(Call call, Exception e, int id) {
            // Because the stage reloads unsent notes from the database, a retry sends every note
            // that is still unsent, not just the one that failed.
            isUpLoading = false;
            LogUtil.e(TAG + "isUpLoading变成false了，，，3");
            LogUtil.e("上传游记结果失败" + id);
            mRetryTravel++;
            if (mRetryTravel < UPLOADFILRCOUNT) {
                upLoadTravelData();
            }
        }

        @Override
        public void onResponse(String response, int id) {
            // The flag is cleared before parsing, so a malformed response does not block later
            // triggers.
            isUpLoading = false;
            LogUtil.e(TAG + "isUpLoading变成false了，，，4");
            LogUtil.e("上传游记结果为" + response);
            try {
                JSONObject data = new JSONObject(response);
                JSONObject message = data.optJSONObject("message");
                // With status "00" the server's message carries its ids. Any status other than
                // "00" or "99" writes nothing and does not start the file stage.
                if (data.getString("status").equals("00")) {
                    insertDatabase(message, true);
                } else if (data.getString("status").equals("99")) {
                    insertDatabase(upLoadDataListFirst, false);
                }


            } catch (JSONException e) {
                LogUtil.e("上传游记结果解析异常");
                e.printStackTrace();
            }
        }
    };

    // 根据上传结果更新数据表
    private void insertDatabase(JSONObject travel, boolean isOk) {
        // Walks the note tree travel, travelPath, travelDetail and travelLocDetail, and updates
        // each local row by its app id. Each row gets operateType "2", ID from the JSON "id", and
        // uploadType "a" on success or Tools.getDate() otherwise. getString throws when a key is
        // missing. That skips the remaining updates and the file-stage start, because
        // organizeUpLoadDataFile is only reached after the last update.
        try {

            String upTime;
            if (isOk) {
                upTime = "a";
            } else {
                upTime = Tools.getDate();
            }

            //增加operatetype字段，用于区分是新增还是修改
            sqlDb.execSQL("update GPTraveJson set operateType = ?"
                            + ",ID = ?"
                            + ",uploadType = ? where app_travelId=?",
                    new Object[]{"2", travel.getString("id"), upTime, travel.getString("app_travelId")});
            LogUtil.e("开始插入结果0数据为" + travel.getString("id") + ",,,,,,," + travel.getString("app_travelId"));
            // optJSONArray returns null for a missing key, so a level without children is skipped
            // rather than failing.
            JSONArray array = travel.optJSONArray("travelPath");
            LogUtil.e("开始插入结果0");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    LogUtil.e("开始插入结果1");
                    JSONObject path = array.getJSONObject(i);
                    //增加operatetype字段，用于区分是新增还是修改
                    sqlDb.execSQL("update GPTravelPathJson set operateType = ?"
                                    + ", ID = ?"
                                    + ",uploadType = ? where _id=?",
                            new Object[]{"2", path.getString("id"), upTime, path.getString("app_travelPathId")});
                    JSONArray array1 = path.optJSONArray("travelDetail");
                    if (array1 != null) {
                        for (int j = 0; j < array1.length(); j++) {
                            LogUtil.e("开始插入结果2");
                            JSONObject travelDetail = array1.optJSONObject(j);
                            //增加operatetype字段，用于区分是新增还是修改
                            sqlDb.execSQL("update GPTravelDetailJson set operateType = ?"
                                            + ",ID = ?"
                                            + ",uploadType = ? where _id=?",
                                    new Object[]{"2", travelDetail.getString("id"), upTime, travelDetail.getString("app_travelDetailId")});
                            JSONArray array2 = travelDetail.optJSONArray("travelLocDetail");
                            if (array2 != null) {
                                for (int k = 0; k < array2.length(); k++) {
                                    LogUtil.e("开始插入结果3");
                                    JSONObject travelLocDetail = array2.optJSONObject(k);
                                    // The location row must already exist, and a missing one is
                                    // skipped without an insert.
                                    Cursor cursor = sqlDb.rawQuery("select * from GPTravelLocDetailJson where _id=?",
                                            new String[]{travelLocDetail.getString("app_travelLocDetailId")});
                                    if (cursor.moveToNext()) {
                                        LogUtil.e("开始插入结果4");
                                        if (isOk) {
                                            //增加operatetype字段，用于区分是新增还是修改
                                            sqlDb.execSQL("update GPTravelLocDetailJson set operateType = ?"
                                                            + ",ID = ?"
                                                            + ",uploadType = ? where _id=?",
                                                    new Object[]{"2", travelLocDetail.getString("id"), upTime, travelLocDetail.getString("app_travelLocDetailId")});

                                        } else {
                                            //增加operatetype字段，用于区分是新增还是修改
                                            sqlDb.execSQL("update GPTravelLocDetailJson set operateType = ?"
                                                            + ",ID = ?"
                                                            + ",uploadType = ? where _id=?",
                                                    new Object[]{"2", "", upTime, travelLocDetail.getString("app_travelLocDetailId")});

                                        }
                                    }
                                    cursor.close();
                                }
                            }
                        }
                    }
                }
            }
            // Runs only after every level has been updated, so the queued files reflect the ids
            // just stored.
            organizeUpLoadDataFile();          //遍历图片路径开始上传
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.e("上传结果插入数据库异常" + e.toString());
        }
    }

    /**
     * Adds each location row with a non-empty ID and a non-empty filePath to the end of
     * mUpLoadList, then tries to start the file chain. A successful upload sets filePath to "", so
     * an uploaded file is not queued again.
     */
    private void organizeUpLoadDataFile() {
        // SQLite binds AND tighter than OR. A row matches when isDelete does not contain "yes",
        // when it is null and ID is not null, or when ID is not the empty string.
        Cursor locDetailOrderCursorData = sqlDb.rawQuery("select * from GPTravelLocDetailJson where isDelete not like ? or isDelete is null and ID is not null or ID != ?",
                new String[]{"%" + "yes" + "%", ""});
        while (locDetailOrderCursorData.moveToNext()) {
            if (!locDetailOrderCursorData.getString(locDetailOrderCursorData.getColumnIndex("ID")).equals("")) {
                GPTravelLocDetailJson object = new GPTravelLocDetailJson();
                String filePathUUID = locDetailOrderCursorData.getString(locDetailOrderCursorData.getColumnIndex("filePath"));
                String fileName = locDetailOrderCursorData.getString(locDetailOrderCursorData.getColumnIndex("fileName"));
                String describetype = locDetailOrderCursorData.getString(locDetailOrderCursorData.getColumnIndex("describetype"));

                object.filePath = filePathUUID;
                object.fileName = fileName;
                object.describetype = describetype;

                if (!TextUtils.isEmpty(filePathUUID)) {
                    // contains() filters entries already queued. What counts as equal depends on
                    // GPTravelLocDetailJson's equals.
                    if (!mUpLoadList.contains(object)) {
                        mUpLoadList.add(object);//加入mUpLoadList中的文件是那些不为null，且未上传成功的持久化好的文件
                        LogUtil.e("mUpLoadList中的文件个数为" + mUpLoadList.size() + "mUpLoadList中添加的文件号和名称为" + filePathUUID);
                    }
                }
            }
        }
        locDetailOrderCursorData.close();
        startUpLoadFiles();
    }

    /**
     * Starts the chain only if none is running. A running chain still reaches entries added to the
     * tail, because upLoadFiles always takes index 0.
     */
    private void startUpLoadFiles() {
        int netState = UploadCondition.getUploadCondition(this);
        LogUtil.e(TAG + " netState = " + netState + ", mConnectState = " + mConnectState);
        // Files go out when every network is allowed, or, with WIFI only, when the receiver last saw
        // WIFI.
        if (netState == UploadCondition.ALL_OK || (netState == UploadCondition.WIFI_ONLY && mConnectState == WIFI)) {
            if (!upLoading) {
                upLoadFiles();
            }
        }
    }

    /**
     * True while a file chain is active. The branches of upLoadFiles that end the chain reset it,
     * and the receiver resets it on each broadcast that finds a connected network.
     */
    private boolean upLoading = false;

    /**
     * Sends the head of mUpLoadList on the single pool. Each result removes the head, or keeps it
     * to retry, and calls this method again, so files go out one at a time until the queue is
     * empty or a file runs out of retries.
     */
    private void upLoadFiles() {

        MyStringCallBack upLoadFileCallBack = new MyStringCallBack(UpLoadService.this) {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Requests are sent with id 0, so id here points at the head entry that was just
                // sent.
                if (mUpLoadList.size() > 0) {
                    LogUtil.e("上传游记文件结果失败" + id + ",,,,," + "次数为" + mRetry + ",,,,,," + e.toString() + "......"
                            + e.getMessage() + "失败的文件地址为" + mUpLoadList.get(id).filePath);
                }
                // mRetry is reset only in onStart, so failures add up across different files until
                // the next OPERATE 1 start.
                mRetry++;
                if (mRetry < UPLOADFILRCOUNT) {          //同一个文件重试3次
                    if (mUpLoadList.size() > 0) {
                        GPTravelLocDetailJson pathTemp = mUpLoadList.get(id);
                        if (pathTemp != null) {
                            String path = mUpLoadList.get(id).filePath;
                            LogUtil.e("上传失败回调后的文件名字为" + path + ",,,,,,," + "第几个为" + id);
                            if (!TextUtils.isEmpty(path)) {
                                // The head is kept and sent again. upLoadFiles sets upLoading
                                // itself, so the flag needs no reset here.
                                upLoadFiles();
                            } else {
                                mUpLoadList.remove(id);
                                upLoading = false;
                                upLoadFiles();
                            }
                        } else {
                            LogUtil.e("上传失败回调后的文件为空");
                            mUpLoadList.remove(id);//清除
                            upLoading = false;
                            upLoadFiles();//执行下一个
                        }
                    }
                } else {
                    // Limit reached: the head is dropped and the chain stops without calling
                    // upLoadFiles. Entries still queued wait for the next startUpLoadFiles call.
                    if (mUpLoadList.size() > 0) {
                        mUpLoadList.remove(id);
                    }
                    upLoading = false;
                }

            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    LogUtil.e("UploadService 上传游迹文件成功 返回 response = " + response);
                    JSONObject jsonObject = new JSONObject(response);
                    // On "00" every location row whose filePath equals the returned uuid gets
                    // filePath "". That keeps the row out of later organizeUpLoadDataFile queues.
                    if ("00".equals(jsonObject.getString("status"))) {
                        JSONObject object = jsonObject.optJSONObject("message");
                        String uuid = object.getString("uuid");
                        LogUtil.e("UploadService 上传游迹文件成功 返回 uuid = " + uuid);
                        sqlDb.execSQL("update GPTravelLocDetailJson set filePath = ?"
                                        + " where filePath=? ",
                                new Object[]{"", uuid});
                        // The head of the queue is done: go on with the next queued file.
                        mUpLoadList.remove(0);
                        upLoading = false;
                        upLoadFiles();
                    } else {
                        if (mUpLoadList.size() > 0) {
                            mUpLoadList.remove(0);
                        }
                        upLoading = false;
                        upLoadFiles();
                    }
                } catch (JSONException e) {
                    // A response that is not valid JSON, or has no uuid, leaves the head in place,
                    // so the same file is sent again without counting toward mRetry.
                    e.printStackTrace();
                    upLoading = false;
                    upLoadFiles();
                    LogUtil.e("上传文件结果异常");
                }
            }
        };


        // Set before any branch. Each branch below either queues a send or resets it.
        upLoading = true;
        ThreadPoolManager.ThreadPoolProxy singlePool = ThreadPoolManager.getSinglePool();
        if (mUpLoadList.size() > 0) {   //从collection取第一个对象
            final GPTravelLocDetailJson fileData = mUpLoadList.get(0);
            if (fileData != null) {//如果取出的对象不为空
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // The request sends uuid = filePath and content = base64 of the file at
                        // fileName, plus type, extension and user id. Example: fileName
                        // "dir/clip.mp4" gives ext "mp4". A name with no dot gives lastIndexOf -1,
                        // so substring(0) returns the whole name.
                        JSONObject upLoadFileData = new JSONObject();
                        String content;
                        try {
                            upLoadFileData.put("uuid", fileData.filePath);
                            LogUtil.e("上传文件路径为" + fileData.fileName + ",,,内容为" + fileData.describetype);
                            // describetype "1" is encoded with imgToBase64, and "2" and "3" with
                            // fileToBase64. Any other value, or an empty result, throws and is
                            // handled by the catch below.
                            if ("1".equals(fileData.describetype)) {
                                content = Tools.imgToBase64(fileData.fileName, null);
                                if (!TextUtils.isEmpty(content)) {
                                    upLoadFileData.put("content", content);
                                } else {
                                    throw new IOException("添加base64内容失败1");
                                }

                            } else if ("2".equals(fileData.describetype)) {
                                content = Tools.fileToBase64(fileData.fileName);
                                if (!TextUtils.isEmpty(content)) {
                                    upLoadFileData.put("content", content);
                                } else {
                                    throw new IOException("添加base64内容失败2");
                                }
                            } else if ("3".equals(fileData.describetype)) {
                                content = Tools.fileToBase64(fileData.fileName);
                                if (!TextUtils.isEmpty(content)) {
                                    upLoadFileData.put("content", content);
                                } else {
                                    throw new IOException("添加base64内容失败3");
                                }
                            } else {
                                LogUtil.e("添加base64内容失败");
                                throw new IOException("添加base64内容失败");
                            }
                            upLoadFileData.put("type", fileData.describetype);
                            String ext = fileData.fileName.substring(fileData.fileName.lastIndexOf(".") + 1);
                            upLoadFileData.put("ext", ext);
                            upLoadFileData.put("userId", UserInfo.getByKey(UpLoadService.this, "userid"));
                            // Called on the pool thread. The 0 comes back as id in both callbacks.
                            netWorks.uploadTravelFile(upLoadFileCallBack, upLoadFileData, 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtil.e("文件上传添加异常" + e.toString());
                            if (mUpLoadList.size() > 0) {
                                mUpLoadList.remove(0);
                                upLoading = false;
                                upLoadFiles();
                            }
                        }

                    }
                };

                singlePool.execute(runnable);
            } else {
                // A null head is removed and the chain goes on with the next entry.
                upLoading = false;
                if (mUpLoadList.size() > 0) {
                    mUpLoadList.remove(0);
                    upLoadFiles();
                    LogUtil.e("mUpLoadList中的第一个数据为null");
                }
            }
        } else {
            LogUtil.e("mUpLoadList中数据个数为0" + mUpLoadList.size());
            // An empty queue ends the chain.
            upLoading = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pool tasks still queued, such as insertToPath, use sqlDb after this close.
        sqlDb.close();
        unregisterReceiver();
        LogUtil.e(TAG + " onDestroy!!!");
    }


    /**
     * For every action it first checks connectivity. WIFI is tested before mobile, so with both
     * connected mConnectState becomes WIFI. A connected network resets upLoading and starts the
     * note stage unless one is running. The stop-record actions and TRANSFORM then also convert
     * the cached points, and the SMS action only gets the network part.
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
            if (wifiNetInfo != null && wifiNetInfo.isConnected()) {
                //wifi网络
                LogUtil.e(TAG + "网络状态切换到了WIFI");

                mConnectState = WIFI;

                // Resetting the file flag lets the next startUpLoadFiles begin a new chain after a
                // network change.
                upLoading = false;

                if (!isUpLoading) {
                    LogUtil.e(TAG + "isUpLoading变成false了，，，5");
                    upLoadTravelData();
                    LogUtil.e("网络状态位WIFI");
                } else {
                    LogUtil.e("切换网络状态位WIFI" + isUpLoading);
                }
            } else if (mobNetInfo != null && mobNetInfo.isConnected()) {
                //移动网络
                mConnectState = MOBNET;

                upLoading = false;

                if (!isUpLoading) {
                    LogUtil.e(TAG + "isUpLoading变成false了，，，6");
                    upLoadTravelData();
                    LogUtil.e("网络状态位NET");
                } else {
                    LogUtil.e("切换网络状态位NET" + isUpLoading);
                }
            } else {
                LogUtil.e("网络断开");
            }

            // Both stop-record actions and TRANSFORM do the same thing. Since the upload above has
            // usually set isUpLoading, the upLoadTravelData call at the end of insertToPath is
            // skipped until that stage finishes.
            if (action.equals("fgstart_stop_record")){//无路书
                LogUtil.e(TAG + "无路书发送了停止记录广播,开始将缓存表转正式表");
                asyncInsertToPath();
            }else if (action.equals("stop_record")){//有路书
                LogUtil.e(TAG + "有路书发送了停止记录广播,开始将缓存表转正式表");
                asyncInsertToPath();
            }else if (action.equals(TRANSFORM)){
                LogUtil.e(TAG + "开始直接将缓存表转正式表");
                asyncInsertToPath();
            }

        }
    }

    //把缓存的数据添加到正式表中
    private void asyncInsertToPath() {
        // The table conversion runs on the single pool, so its database work stays off the
        // receiver's main thread.
        ThreadPoolManager.ThreadPoolProxy longPool = ThreadPoolManager.getSinglePool();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                insertToPath();
            }
        };
        longPool.execute(runnable);
    }

    /**
     * Needs a non-empty mAppTravelId and a matching GPTraveJson row. Otherwise nothing is written
     * and GPPathModel is kept. With cached points, it either extends the last path row of this
     * journey and day or inserts a new one, then empties GPPathModel and starts the note stage.
     * Any exception is only logged.
     */
    private void insertToPath() {
        LogUtil.e(TAG + "开始插入的游记ID为" + mAppTravelId);
        if (!TextUtils.isEmpty(mAppTravelId)) {//判断是否添加了游记
            try {
                // Layout: 0 "lon,lat;…" points, 1 ";"-joined times, 2 straight-line length, 3 time
                // difference, 4/5 first lon/lat, 6/7 last lon/lat.
                String[] strs = quaryCurrentPath();
                String upDateTime = Tools.getTimeStamp();

                Cursor cursor = sqlDb.rawQuery("select app_travelId from GPTraveJson where app_travelId=?", new String[]{mAppTravelId});
                LogUtil.e(TAG + "开始插入的游记ID为" + mAppTravelId + ",,,,,,,,,," + cursor.getCount());
                if (cursor.getCount() > 0) {

                    sqlDb.execSQL("update GPTraveJson set userUpdateTime=? where app_travelId=?",
                            new Object[]{upDateTime, mAppTravelId});

                    // The row count is used as the order of the last row, which assumes orders run
                    // 1..n. Example: three rows means the last has orders 3 and a new row gets 4.
                    Cursor pathJson = sqlDb.rawQuery("select * from GPTravelPathJson where highID=? and atDay=?", new String[]{mJourneyId, mSelectedDay});
                    int times = pathJson.getCount();
                    LogUtil.e("locationservice pathJson的数量为" + times);

                    String pathID = "";

                    if (times > 0) {
                        LogUtil.e("已有线路了");
                        // The query has no ORDER BY, so "last" means last in the order SQLite
                        // returns the rows. Only this row's travelPath is compared.
                        pathJson.moveToLast();

                        String lastPath = pathJson.getString(pathJson.getColumnIndex("travelPath"));
                        LogUtil.e("locationservice 最后一个线路的路径为" + lastPath);
                        if (!TextUtils.isEmpty(lastPath)) {

                            // Example: "116.1,39.9;116.2,39.8" gives "116.2,39.8", so beginXY[0]
                            // is longitude and beginXY[1] is latitude.
                            String[] lastPaths = lastPath.split(";");
                            String lastPathText = lastPaths[lastPaths.length - 1];

                            LogUtil.e("locationservice 已有线路的最后一个坐标为" + lastPathText);

                            String[] beginXY = lastPathText.split(",");
                            // quaryCurrentPath returns "0" coordinates when GPPathModel was empty,
                            // so no row is written or extended.
                            if (!strs[4].equalsIgnoreCase("0") && !strs[5].equalsIgnoreCase("0")) {
                                double distance = CalculateDistance.gps2mDouble(strs[4], strs[5], beginXY[0], beginXY[1]);//当前线段起点和上次线路终点的距离差
                                LogUtil.e("和上次记录的最后距离差为" + distance + "前后点为值为" + strs[4] + "," + strs[5] + "," + beginXY[0] + "," + beginXY[1]);
                                // Example: a distance of 120 is appended to the last row, and 450
                                // starts a new row with the next order.
                                if (distance <= BREAK_DIS) {

                                    //查出最后一个已有线路并更新数据
                                    Cursor cursor1 = sqlDb.rawQuery("select * from GPTravelPathJson where highID=? and atDay=? and orders = ?", new String[]{mJourneyId, mSelectedDay, String.valueOf(times)});
                                    if (cursor1.moveToNext()) {
                                        pathID = cursor1.getString(cursor1.getColumnIndex("_id"));
                                        String pathPath = cursor1.getString(cursor1.getColumnIndex("travelPath"));
                                        String pathLength = cursor1.getString(cursor1.getColumnIndex("pathLength"));
                                        String pathTimes = cursor1.getString(cursor1.getColumnIndex("pathTimes"));
                                        String travelPointTime = cursor1.getString(cursor1.getColumnIndex("travelPointTime"));

                                        // Point and time lists are joined with ";". Length and
                                        // duration are combined with Tools.addTwoStr, and the
                                        // update is keyed by orders = times, the row read just
                                        // above.
                                        pathPath = pathPath + ";" + strs[0];
                                        LogUtil.e("更新前两地路径数据为" + pathLength + ",,,,,,,,,," + strs[2]);
                                        pathLength = Tools.addTwoStr(pathLength, strs[2]);
                                        LogUtil.e("更新后两地路径为" + pathLength);

                                        LogUtil.e("前后时间差为" + pathTimes + "," + strs[3]);
                                        pathTimes = Tools.addTwoStr(pathTimes, strs[3]);
                                        travelPointTime = travelPointTime + ";" + strs[1];

                                        ContentValues cv = new ContentValues();
                                        cv.put("travelPath", pathPath);
                                        cv.put("pathLength", pathLength);
                                        cv.put("pathTimes", pathTimes);
                                        cv.put("travelPointTime", travelPointTime);
                                        cv.put("userUpdateTime", upDateTime);

                                        sqlDb.update("GPTravelPathJson", cv, "highID=? and atDay=? and orders = ?", new String[]{mJourneyId, mSelectedDay, String.valueOf(times)});

                                        LogUtil.e("最后一个路径为" + pathPath);
                                    }
                                    cursor1.close();
                                } else {//新建轨迹
                                    LogUtil.e("中断后新建线路");
                                    // New rows get an empty server ID and the operateType from
                                    // mDatabaseOperateType.
                                    sqlDb.execSQL("insert into GPTravelPathJson(atDay, orders, travelPath, pathLength, pathTimes, travelDate, userUpdateTime, travelPointTime, operateType, highID, ID) values(?,?,?,?,?,?,?,?,?,?,?)",
                                            new String[]{mSelectedDay,
                                                    String.valueOf(times + 1),
                                                    strs[0],
                                                    strs[2],
                                                    strs[3],
                                                    Tools.getDate(),
                                                    upDateTime,
                                                    strs[1],
                                                    mDatabaseOperateType,
                                                    mJourneyId,
                                                    ""
                                            });
                                    // The _id is found by matching every inserted value.
                                    // Tools.getDate() is called again, so if its value differs
                                    // from the one inserted, no row matches and pathID stays "".
                                    Cursor cursor1 = sqlDb.rawQuery("select _id from GPTravelPathJson where atDay=? and orders=?" +
                                            "and travelPath=?and pathLength=?and pathTimes=?and travelDate=?and userUpdateTime=?and travelPointTime=?and operateType=?and highID=?", new String[]{mSelectedDay, String.valueOf(times + 1),
                                            strs[0], strs[2], strs[3], Tools.getDate(), upDateTime, strs[1], mDatabaseOperateType, mJourneyId});
                                    if (cursor1.moveToNext()) {
                                        pathID = cursor1.getString(cursor1.getColumnIndex("_id"));
                                    }
                                    cursor1.close();
                                }
                            }
                        }
                    } else {//新建线路
                        // First row for this journey and day: orders is "1".
                        if (!strs[4].equalsIgnoreCase("0") && !strs[5].equalsIgnoreCase("0")) {
                            LogUtil.e("新建线路");
                            sqlDb.execSQL("insert into GPTravelPathJson(atDay, orders, travelPath, pathLength, pathTimes, travelDate, userUpdateTime, travelPointTime, operateType, highID, ID) values(?,?,?,?,?,?,?,?,?,?,?)",
                                    new Object[]{mSelectedDay,
                                            "1",
                                            strs[0],
                                            strs[2],
                                            strs[3],
                                            Tools.getDate(),
                                            upDateTime,
                                            strs[1],
                                            mDatabaseOperateType,
                                            mJourneyId,
                                            ""
                                    });
                            Cursor cursor1 = sqlDb.rawQuery("select _id from GPTravelPathJson where atDay=? and orders=?" +
                                    "and travelPath=?and pathLength=?and pathTimes=?and travelDate=?and userUpdateTime=?and travelPointTime=?and operateType=?and highID=?",
                                    new String[]{mSelectedDay, String.valueOf(1),
                                            strs[0], strs[2], strs[3], Tools.getDate(), upDateTime, strs[1], mDatabaseOperateType, mJourneyId});
                            if (cursor1.moveToNext()) {
                                pathID = cursor1.getString(cursor1.getColumnIndex("_id"));
                            }
                            cursor1.close();
                        }
                    }

                    pathJson.close();

                    // Clears the uploadType that insertDatabase wrote, for the path row just
                    // written and for the note.
                    sqlDb.execSQL("update GPTravelPathJson set uploadType = ? where _id=?",
                            new Object[]{"", pathID});

                    sqlDb.execSQL("update GPTraveJson set uploadType = ? where app_travelId=?",
                            new Object[]{"", mAppTravelId});

                    // Emptied whether or not a path row was written, so the next quaryCurrentPath
                    // starts with no points.
                    deleteTravelDatabase("GPPathModel");         //完全删除GPPathModel表
                    LogUtil.e(TAG + "完全删除GPPathModel表");
                    // Sends the changed note right away, unless the note stage is already running.
                    upLoadTravelData();
                }
                cursor.close();
            } catch (Exception e) {
                LogUtil.e(TAG + "首次添加数据异常" + e.toString());
            }
        }
    }

    private void deleteTravelDatabase(String tableName) {
        // The table name is concatenated into the SQL. The only caller passes the constant
        // "GPPathModel".
        sqlDb.execSQL("DELETE FROM " + tableName);  //删除表中全部数据
    }

    /**
     * Reads every GPPathModel row in query order into the string array insertToPath uses. The
     * length comes from gps2m between the first and last point only, not a sum along the route.
     * With one row the point and time are written twice, so start equals end. With no rows the
     * strings are empty, the coordinates stay "0", and both times stay "00:00:00".
     */
    @NonNull
    private String[] quaryCurrentPath() {

        Cursor travelPathMoment = sqlDb.rawQuery("select * from GPPathModel", new String[]{});

        //收集一条线路坐标
        StringBuilder sb = new StringBuilder();
        StringBuilder sbTime = new StringBuilder();

        /*获得线段开始时间和结束时间*/
        String currentTime;
        String arriveTime = "00:00:00";//到达时间
        String startTime = "00:00:00";//开始时间

        String pathLength;
        String minutePath;

        String pathStartX = "0";
        String pathStartY = "0";
        String pathEndX = "0";
        String pathEndY = "0";
        String lat, lon;

        if (travelPathMoment.getCount() != 0) {

            if (travelPathMoment.getCount() == 1) {
                if (travelPathMoment.moveToNext()) {
                    lon = travelPathMoment.getString(travelPathMoment.getColumnIndex("longitude"));
                    lat = travelPathMoment.getString(travelPathMoment.getColumnIndex("latitude"));
                    currentTime = travelPathMoment.getString(travelPathMoment.getColumnIndex("currentTime"));

                    /*保存开始坐标*/
                    pathStartX = lon;
                    pathStartY = lat;
                    startTime = currentTime;

                    sb.append(lon + ",");
                    sb.append(lat + ";");
                    sbTime.append(currentTime + ";");

                    /*保存结束坐标*/
                    pathEndX = pathStartX;
                    pathEndY = pathStartY;
                    arriveTime = startTime;

                    // The single point is repeated so the path string still has a start and an end
                    // entry.
                    sb.append(lon + ",");
                    sb.append(lat + ";");
                    sbTime.append(currentTime + ";");
                }

            } else {
                if (travelPathMoment.moveToNext()) {
                    lon = travelPathMoment.getString(travelPathMoment.getColumnIndex("longitude"));
                    lat = travelPathMoment.getString(travelPathMoment.getColumnIndex("latitude"));
                    currentTime = travelPathMoment.getString(travelPathMoment.getColumnIndex("currentTime"));

                    /*保存开始坐标*/
                    pathStartX = lon;
                    pathStartY = lat;
                    startTime = currentTime;

                    sb.append(lon + ",");
                    sb.append(lat + ";");
                    sbTime.append(currentTime + ";");
                }

                // Each later row overwrites the end point, so after the loop pathEnd and
                // arriveTime hold the last row.
                while (travelPathMoment.moveToNext()) {
                    lon = travelPathMoment.getString(travelPathMoment.getColumnIndex("longitude"));
                    lat = travelPathMoment.getString(travelPathMoment.getColumnIndex("latitude"));
                    currentTime = travelPathMoment.getString(travelPathMoment.getColumnIndex("currentTime"));
                    /*保存结束坐标*/
                    pathEndX = lon;
                    pathEndY = lat;
                    arriveTime = currentTime;

                    sb.append(lon + ",");
                    sb.append(lat + ";");
                    sbTime.append(currentTime + ";");
                }
            }
        }

        travelPathMoment.close();
        LogUtil.e("数据库长度" + sb.toString().length() + ",,,,,数据库值为：" + sb.toString());

        // Removes the trailing ";" left by the appends. Example: "1,2;3,4;" becomes "1,2;3,4".
        if (sb.toString().length() > 0) {
            sb.deleteCharAt(sb.toString().length() - 1);
        }
        if (sbTime.toString().length() > 0) {
            sbTime.deleteCharAt(sbTime.toString().length() - 1);
        }

        pathLength = CalculateDistance.gps2m(pathStartX, pathStartY, pathEndX, pathEndY);
        LogUtil.e("两地距离为" + pathStartX + "," + pathStartY + "," + pathEndX + "," + pathEndY + "两地距离为" + pathLength);

        /*获得线段时差*/
        LogUtil.e("前后时间差为" + startTime + "," + arriveTime);
        // Duration between the first and last point's currentTime, as computed by
        // TimeUtils.timeDifferent.
        minutePath = TimeUtils.timeDifferent(startTime, arriveTime);

        return new String[]{sb.toString(), sbTime.toString(), pathLength, minutePath, pathStartX, pathStartY, pathEndX, pathEndY};
    }


}
