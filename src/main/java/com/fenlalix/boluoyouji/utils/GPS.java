/*
 * Reads whether the GPS location provider is enabled in system settings, and opens the system
 * location settings screen.
 */
package com.fenlalix.boluoyouji.utils;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

public class GPS {

    /**
     * 获取GPS状态
     */
    public static boolean getGpsState(Context context) {
        // 判断GPS模块是否开启
        boolean isOPen = Settings.Secure.isLocationProviderEnabled(context.getContentResolver(), LocationManager.GPS_PROVIDER);
        //打印当前GPS信号状态
        System.out.println("getGpsState:" + isOPen);
        return isOPen;
    }

    /**
     * 跳转到系统位置设置页面
     */
    public static void toSettingGPS(Application activity) {
        Intent intent = new Intent(
                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // Required because startActivity is called on an Application context, which has no task of
        // its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
