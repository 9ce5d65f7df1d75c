/*
 * Stores the logged-in user's details in the private preferences file sp_user and reads them back.
 * Login state depends only on whether a non-empty user id is stored. setUserInfo writes only
 * non-empty values, so fields are cleared only through logout, which overwrites them with empty
 * strings. The current day string is kept in a separate preferences file.
 */
package com.fenlalix.boluoyouji.common.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.fenlalix.boluoyouji.utils.MyToast;

public class UserInfo {

    public static final String SPTag_User = "sp_user";
    public static final String Key_IsLogin = "IsLogin";
    public static final String TODAY_DATE = "today";
    public static final String Key_PhoneNum = "phone";
    public static final String Key_Pw = "pw";
    public static final String Key_UserId = "userid";
    public static final String Key_Name = "name";
    public static final String Key_Avatar = "avatar";
    public static final String Key_SessionId = "sessionid";
    public static final String Key_Room = "room";
    public static final String Mobile_Code = "mobileCode";
    public static final String ADD_SPOT_SEARCH_TYPE = "addSpotSearchType";


    public static void setUserInfo(Context context, String phoneNum, String pw,
                                   String userid, String name, String avatar, String sessionid) {
        SharedPreferences sp = context.getSharedPreferences(SPTag_User,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Null or empty arguments are skipped rather than written, so a partial update keeps the
        // values stored before.
        if (!TextUtils.isEmpty(phoneNum)) {
            editor.putString(Key_PhoneNum, phoneNum);
        }
        if (!TextUtils.isEmpty(pw)) {
            editor.putString(Key_Pw, pw);
        }
        if (!TextUtils.isEmpty(userid)) {
            editor.putString(Key_UserId, userid);
        }
        if (!TextUtils.isEmpty(name)) {
            editor.putString(Key_Name, name);
        }
        if (!TextUtils.isEmpty(avatar)) {
            editor.putString(Key_Avatar, avatar);
        }
        if (!TextUtils.isEmpty(sessionid)) {
            editor.putString(Key_SessionId, sessionid);
        }

        // commit writes synchronously, so a getByKey right after this call sees the new values.
        editor.commit();
    }

    public static void setUserInfo(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(SPTag_User,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // An empty value leaves the key unchanged; the commit still runs, with no edits.
        if (!TextUtils.isEmpty(value)) {
            editor.putString(key, value);
        }
        editor.commit();
    }

    /**
     * True once setUserInfo has stored a non-empty user id, and false again after logout empties
     * it.
     */
    public static boolean isLogin(Context context) {
        String id = getByKey(context, Key_UserId);
        return !TextUtils.isEmpty(id);
    }

    public static boolean isLogin(Context context, boolean ifGo2Login) {
        boolean isLogin = isLogin(context);
        return isLogin;
    }

    public static boolean isLoginAndAction(Context context) {
        boolean isLogin = isLogin(context);
        if (!isLogin) {
            // Shows a "please log in first" toast when the user is not logged in; the result is
            // still returned so that the caller can stop its action.
            MyToast.showToast("请先登录", context);
        }
        return isLogin;
    }

    public static void logout(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SPTag_User,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Keys are set to empty strings instead of removed; getByKey returns the same empty string
        // either way, so isLogin then reads false.
        editor.putString(Key_PhoneNum, "");
        editor.putString(Key_Pw, "");
        editor.putString(Key_UserId, "");
        editor.putString(Key_Name, "");
        editor.putString(Key_Avatar, "");
        editor.putString(Key_SessionId, "");

        editor.commit();
    }

    public static String getSession(Context context) {
        return getByKey(context, Key_SessionId);
    }

    public static String getByKey(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(SPTag_User,
                Context.MODE_PRIVATE);
        // A missing key gives an empty string.
        return sp.getString(key, "");
    }

    public static void setTodayDate(Context context, String today) {
        // Uses its own preferences file, named TODAY_DATE, with the same string as the key; it is
        // apart from sp_user, so logout leaves it alone.
        SharedPreferences sp = context.getSharedPreferences(TODAY_DATE,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        if (!TextUtils.isEmpty(today)) {
            editor.putString(TODAY_DATE, today);
        }
        // apply saves asynchronously, unlike the commit used for user data.
        editor.apply();
    }

    public static String getTodayDate(Context context) {
        SharedPreferences sp = context.getSharedPreferences(TODAY_DATE,
                Context.MODE_PRIVATE);
        return sp.getString(TODAY_DATE, "");
    }

}
