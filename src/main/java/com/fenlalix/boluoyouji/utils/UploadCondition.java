/*
 * Stores the user's upload condition as one int in a private SharedPreferences file:
 * setUploadCondition writes it and getUploadCondition reads it back, falling back to ALL_OK when
 * nothing has been saved.
 */
package com.fenlalix.boluoyouji.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
    * 用户设置的上传条件：
    * 允许所有网络上传，
    * 只允许wifi上传，
    * 禁用上传
 */

public class UploadCondition {
    private static final String NAME_PREF_UPLOAD_CONDITION = "UploadCondition";

    /**
     * These three codes are the only values defined here; setUploadCondition stores whatever int
     * it is given, so callers must pass one of them.
     */
    public static final int WIFI_ONLY = 0;
    public static final int ALL_OK = 1;
    public static final int FORBIDDEN = 2;

    /**
     * 获取用户设置的上传条件，默认所有网络都可上传
     * @param context 上下文环境
     * @return 返回上传条件代码
     */
    public static int getUploadCondition(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(NAME_PREF_UPLOAD_CONDITION, Context.MODE_PRIVATE);
        return sharedPreferences.getInt("upload_condition", ALL_OK);
    }

    /**
     * 设置上传条件
     * @param context 上下文
     * @param state 要设置的状态
     */
    public static void setUploadCondition(Context context, int state) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(NAME_PREF_UPLOAD_CONDITION, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // The key must match the one read in getUploadCondition, or a saved value is never seen.
        editor.putInt("upload_condition", state);

        //添加数据的提交
        editor.apply();
    }
}
