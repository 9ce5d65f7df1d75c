/*
 * Runs the device location listener and turns each fix into an in-app broadcast. Fixes with an
 * accuracy of 50 m or better go out under one action, all others under another. While recording is
 * on, each accurate fix is also written as a point into the GPPathModel table. A start command
 * with location_operate 1 switches listening and recording on, either stop broadcast switches
 * recording off, and the GPS on/off state is broadcast separately. hasRecord is written by start
 * commands and the stop receiver and read in onLocationChanged; all three run on the main thread
 * here.
 */
package com.fenlalix.boluoyouji.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.fenlalix.boluoyouji.database.CupboardSQLiteOpenHelper;
import com.fenlalix.boluoyouji.utils.LogUtil;
import com.fenlalix.boluoyouji.utils.Tools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定位服务：location_operate为1时开始接收GPS和网络定位，每个位置以location_service_action
 * （精度足够）或location_service_action_notaccuracy广播出去，location_datas为{"x":经度,"y":纬度}。
 * 记录游迹时（hasRecord）把精确的点存入GPPathModel临时表，停止记录的广播到来后不再存点，
 * 临时表由UpLoadService转为正式线路。
 */
public class LocationService extends Service implements LocationListener {

    public static final String TAG = LocationService.class.getSimpleName();
    public static final String ACTION_LOCATION = "location_service_action";
    public static final String ACTION_LOCATION_NOT_ACCURACY = "location_service_action_notaccuracy";
    public static final String ACTION_GPS_STATE = "gps_signal_state";

    /**
     * Both the GPS and network providers are asked for updates at most every 3000 ms and only
     * after at least 5 m of movement, so a device standing still produces few fixes.
     */
    private static final long MIN_TIME = 3000;//两次定位的最短间隔，毫秒
    private static final float MIN_DISTANCE = 5;//两次定位的最短距离，米
    /**
     * A fix whose reported accuracy is 50 m or less is treated as accurate. Example: 30 m is
     * accurate and may be stored; 80 m is only broadcast under the not-accurate action.
     */
    private static final float ACCURACY = 50;//精确定位的精度上限，米

    private LocationManager mLocMan;
    private SQLiteDatabase sqlDb;
    private StopReceiver receiver;
    /**
     * Becomes true once at least one provider accepted the listener, which keeps repeated start
     * commands from registering again.
     */
    private boolean isListening;
    private boolean hasRecord;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mLocMan = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // One writable database for the service's lifetime; onLocationChanged inserts path points
        // through it.
        sqlDb = new CupboardSQLiteOpenHelper(this).getWritableDatabase();
        receiver = new StopReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("stop_record");
        filter.addAction("fgstart_stop_record");
        // Both actions go to the same receiver and have the same effect: recording stops and
        // listening continues.
        registerReceiver(receiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart by the system delivers a null intent. The null check lets it through
        // without starting to listen. Any operate value other than 1 changes nothing.
        if (intent != null && intent.getIntExtra("location_operate", 0) == 1) {
            // Recording needs both extras. isToday defaults to true, so only hasRecord must be
            // sent to record. hasRecord is set anew on every start command, even when listening is
            // already running.
            hasRecord = intent.getBooleanExtra("hasRecord", false) && intent.getBooleanExtra("isToday", true);
            LogUtil.e(TAG + "开始定位，记录游迹：" + hasRecord);
            startListening();
        }
        return START_STICKY;
    }

    private void startListening() {
        // Returning early keeps the same listener from being registered a second time on each
        // start command.
        if (isListening) {
            return;
        }
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            // Each provider is tried on its own. A missing permission or an unknown provider skips
            // only that one, and isListening stays false if both fail, so a later start command
            // tries again.
            try {
                if (mLocMan.getProvider(provider) != null) {
                    mLocMan.requestLocationUpdates(provider, MIN_TIME, MIN_DISTANCE, this);
                    isListening = true;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                LogUtil.e(TAG + "无法使用定位" + provider + e.toString());
            }
        }
        // Reports whether the GPS provider is switched on. This is sent even if the registration
        // above failed.
        sendGpsState(mLocMan.isProviderEnabled(LocationManager.GPS_PROVIDER));
    }

    @Override
    public void onLocationChanged(Location location) {
        // The hasAccuracy check matters because a fix without an accuracy reports 0.0, which would
        // otherwise pass the 50 m limit.
        boolean accurate = location.hasAccuracy() && location.getAccuracy() <= ACCURACY;
        String lon = String.valueOf(location.getLongitude());
        String lat = String.valueOf(location.getLatitude());
        JSONObject data = new JSONObject();
        try {
            data.put("x", lon);
            data.put("y", lat);
            // The JSON also carries the accuracy in metres, so receivers can weigh a fix
            // themselves.
            data.put("accuracy", location.getAccuracy());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (accurate && hasRecord) {
            // Only accurate fixes are stored, and only while recording; coordinates are stored as
            // text through bind arguments.
            sqlDb.execSQL("INSERT INTO GPPathModel (currentTime,longitude,latitude) values (?,?,?)",
                    new Object[]{Tools.getTimeHMS(), lon, lat});
        }
        Intent intent = new Intent(accurate ? ACTION_LOCATION : ACTION_LOCATION_NOT_ACCURACY);
        intent.putExtra("location_datas", data.toString());
        // Limiting the intent to this package keeps the position from reaching other apps'
        // receivers.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
        // Only the GPS provider's state is reported. Switching the network provider on or off
        // sends nothing.
        if (LocationManager.GPS_PROVIDER.equals(provider)) {
            sendGpsState(true);
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        if (LocationManager.GPS_PROVIDER.equals(provider)) {
            sendGpsState(false);
        }
    }

    private void sendGpsState(boolean hasSignal) {
        Intent intent = new Intent(ACTION_GPS_STATE);
        intent.putExtra("has_gps_signal", hasSignal);
        sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops updates and drops the receiver registered in onCreate, so neither outlives the
        // service.
        mLocMan.removeUpdates(this);
        unregisterReceiver(receiver);
    }

    //停止记录后只定位，不再存点
    private class StopReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the recording flag is cleared. Fixes keep being broadcast until the service is
            // destroyed.
            hasRecord = false;
        }
    }
}
