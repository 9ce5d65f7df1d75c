/*
 * Builds JSON requests for the app's backend and sends them through the shared OkHttpUtils
 * singleton, plus plain GET file downloads and one reverse-geocoding lookup. Almost every public
 * request method follows one pattern: check connectivity with isNetworkConnected, reject a null
 * parameters object, then wrap the caller's JSONObject under "parameters" in an envelope. The
 * envelope carries a server method name, session id, timestamp, app version from getAppVersion,
 * device fields from NetWorkCommon, a fixed key and a user id, and is POSTed as UTF-8 JSON while
 * the call returns at once. Server results reach the caller only through the callback it passed
 * in. Local failures (no network, null parameters) go instead to commenError, which shows a toast
 * and never notifies that callback. The Context given to the constructor feeds every one of these
 * steps.
 */
package com.fenlalix.boluoyouji.net;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.fenlalix.boluoyouji.R;
import com.fenlalix.boluoyouji.common.data.UserInfo;
import com.fenlalix.boluoyouji.utils.LogUtil;
import com.fenlalix.boluoyouji.utils.MyToast;
import com.fenlalix.boluoyouji.utils.Tools;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;

import org.json.JSONObject;

/**
 * okhttp网络库封装
 */

public class NetWorks {
    /**
     * Shared by every request method. It answers connectivity queries, supplies string resources
     * and the toast target for commenError, resolves the package version in getAppVersion, and is
     * passed to NetWorkCommon.getSessionId and UserInfo.getByKey. Nothing reassigns it after
     * construction.
     */
    private Context context;
    /**
     * Result codes: 0 success, 1 error, -1 unknown error, -2 no network, 2 parameter error. Inside
     * this class only RC_NoNet and RC_PARAE are ever raised, both before any request is built.
     * commenError still maps RC_Error and any other value to a message.
     */
    public static final int RC_Success = 0;//正常返回
    public static final int RC_Error = 1;//异常
    public static final int RC_NoNet = -2;//联网失败
    public static final int RC_UnKnowError = -1;//未知错误
    public static final int RC_PARAE = 2;//参数错误

    /**
     * Keeps the context for all later calls and touches the OkHttpUtils singleton. No per-instance
     * HTTP client is created, so every NetWorks object sends through the same shared client and
     * its settings.
     */
    public NetWorks(Context context) {
        this.context = context;
        initOkHttp();
    }

    /**
     * Static so callers can test connectivity before they have a NetWorks instance. It returns
     * false for a null context or when no network is active; otherwise it returns
     * NetworkInfo.isAvailable. That value says a network exists, not that the backend answers.
     */
    public static boolean isNetworkConnected(Context context){
        if(context != null){
            ConnectivityManager mConnectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            // getActiveNetworkInfo returns null when there is no default network, for example in
            // airplane mode. That case falls through to the final false.
            if(mNetworkInfo != null){
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * 初始化okhttp
     */
    private void initOkHttp() {
        OkHttpClient client = OkHttpUtils.getInstance().getOkHttpClient();
        OkHttpUtils.getInstance();
        long connect = client.readTimeoutMillis();
    }

    /**
     * 用户注册
     *
     * @param stringCallback
     * @param jo
     */
    public void register(MyStringCallBackInner stringCallback, JSONObject jo) {
        // Connectivity is tested before the null check, so with no network and jo == null the user
        // sees only the no-network toast. In both failure paths stringCallback is never called. A
        // caller that waits on the callback to hide a progress view gets no signal from this
        // class.
        if (!isNetworkConnected(context)) {
            commenError(RC_NoNet, "");
            return;
        }
        try {
            // Only null is rejected, with RC_PARAE. An empty JSONObject passes and is sent as
            // "parameters":{}.
            if (jo == null) {
                commenError(RC_PARAE, "");
                return;
            }
            // Each call builds a fresh envelope, so concurrent calls share no mutable JSON. The
            // caller's keys stay nested inside "parameters" and never mix with envelope keys.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("method", "Register");
            // Sends the literal "?" for sessionId here, and for userId further down, instead of
            // reading stored values. login, sendMessage and checkCode build their envelopes the
            // same way.
            jsonObject.put("sessionId", "?");
            // The timestamp is computed anew for each request by Tools.getTimeStamp, so calling
            // the method again sends a new value.
            jsonObject.put("timestamp", Tools.getTimeStamp());
            // getAppVersion queries PackageManager on every call. It yields a string such as "
            // V2.3", or "" if the lookup fails.
            jsonObject.put("version", getAppVersion());
            // "0" is the same constant on every envelope in this class. Each method holds its own
            // copy, so a change has to be made in all of them.
            jsonObject.put("phoneType", "0");
            jsonObject.put("phoneModel", NetWorkCommon.phoneModel);
            jsonObject.put("phoneVersion", NetWorkCommon.phoneVersion);
            // The same fixed key literal appears in every envelope; like phoneType, each method
            // keeps a separate copy.
            jsonObject.put("key", "YOUR_API_KEY");
            jsonObject.put("userId", "?");
            // put stores a reference to jo, but the envelope is serialised below inside this same
            // call. Edits the caller makes to jo after the method returns are therefore not sent.
            jsonObject.put("parameters", jo);
            // Posts the serialised envelope as a string body typed application/json; charset=utf-8
            // to NetWorkCommon.apiUrl. execute enqueues the call and returns at once. OkHttpUtils
            // later hands the response, or a network failure, to stringCallback.
            OkHttpUtils
                    .postString()
                    .url(NetWorkCommon.apiUrl)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .content(jsonObject.toString())
                    .build()
                    .execute(stringCallback);
        } catch (Exception e) {
            // Catches a JSONException from put and anything thrown while building the call. Only
            // the stack trace is printed; no toast is shown and the callback is not called.
            e.printStackTrace();
        }

    }

    /**
     * 用户登录
     *
     * @param stringCallback
     * @param jo
     */
    public void login(MyStringCallBackInner stringCallback, JSONObject jo) {
        // Unlike register, this method has no isNetworkConnected check. An offline device still
        // builds and enqueues the request, and the failure reaches stringCallback through
        // OkHttpUtils rather than as a toast.
        try {
            if (jo == null) {
                commenError(RC_PARAE, "");
                return;
            }
            JSONObject jsonObject = new JSONObject();
            // Dispatch name "Login". As in register, sessionId and userId are the literal "?".
            jsonObject.put("method", "Login");
            jsonObject.put("sessionId", "?");
            jsonObject.put("timestamp", Tools.getTimeStamp());
            jsonObject.put("version", getAppVersion());
            jsonObject.put("phoneType", "0");
            jsonObject.put("phoneModel", NetWorkCommon.phoneModel);
            jsonObject.put("phoneVersion", NetWorkCommon.phoneVersion);
            jsonObject.put("key", "YOUR_API_KEY");
            jsonObject.put("userId", "?");
            jsonObject.put("parameters", jo);
            OkHttpUtils
                    .postString()
                    .url(NetWorkCommon.apiUrl)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .content(jsonObject.toString())
                    .build()
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * 发送验证码
     *
     * @param stringCallback
     * @param jo
     */
    public void sendMessage(MyStringCallBackInner stringCallback, JSONObject jo) {
        // Same guard order as register: being offline takes precedence over a null jo, and both
        // failures return before any envelope exists.
        if (!isNetworkConnected(context)) {
            commenError(RC_NoNet, "");
            return;
        }
        try {
            if (jo == null) {
                commenError(RC_PARAE, "");
                return;
            }
            JSONObject jsonObject = new JSONObject();
            // Dispatch name "SendMessage". No stored session or user id is read from the context
            // for this call.
            jsonObject.put("method", "SendMessage");
            jsonObject.put("sessionId", "?");
            jsonObject.put("timestamp", Tools.getTimeStamp());
            jsonObject.put("version", getAppVersion());
            jsonObject.put("phoneType", "0");
            jsonObject.put("phoneModel", NetWorkCommon.phoneModel);
            jsonObject.put("phoneVersion", NetWorkCommon.phoneVersion);
            jsonObject.put("key", "YOUR_API_KEY");
            jsonObject.put("userId", "?");
            jsonObject.put("parameters", jo);
            OkHttpUtils
                    .postString()
                    .url(NetWorkCommon.apiUrl)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .content(jsonObject.toString())
                    .build()
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 验证码校验
     *
     * @param stringCallback
     * @param jo
     */
    public void checkCode(MyStringCallBackInner stringCallback, JSONObject jo) {
        // Returns early when offline. Nothing in this class then notifies stringCallback, so the
        // caller learns of the failure only through the toast the user sees.
        if (!isNetworkConnected(context)) {
            commenError(RC_NoNet, "");
            return;
        }
        try {
            if (jo == null) {
                commenError(RC_PARAE, "");
                return;
            }
            JSONObject jsonObject = new JSONObject();
            // Dispatch name "CheckCode". Like sendMessage, it sends "?" for both sessionId and
            // userId.
            jsonObject.put("method", "CheckCode");
            jsonObject.put("sessionId", "?");
            jsonObject.put("timestamp", Tools.getTimeStamp());
            jsonObject.put("version", getAppVersion());
            jsonObject.put("phoneType", "0");
            jsonObject.put("phoneModel", NetWorkCommon.phoneModel);
            jsonObject.put("phoneVersion", NetWorkCommon.phoneVersion);
            jsonObject.put("key", "YOUR_API_KEY");
            jsonObject.put("userId", "?");
            jsonObject.put("parameters", jo);
            OkHttpUtils
                    .postString()
                    .url(NetWorkCommon.apiUrl)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .content(jsonObject.toString())
                    .build()
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 忘记密码
     *
     * @param stringCallback
     * @param jo
     */
    public void forgetPassword(MyStringCallBackInner stringCallback, JSONObject jo) {
        // Offline or with null jo this returns after a toast; the password change is never
        // attempted.
        if (!isNetworkConnected(context)) {
            commenError(RC_NoNet, "");
            return;
        }
        try {
            if (jo == null) {
                commenError(RC_PARAE, "");
                return;
            }
            JSONObject jsonObject = new JSONObject();
            // The server method is "SetNewPassword", which does not match this Java method's name.
            // Look for that string when matching client calls to server handling.
            jsonObject.put("method", "SetNewPassword");
            jsonObject.put("sessionId", "?");
            jsonObject.put("timestamp", Tools.getTimeStamp());
            jsonObject.put("version", getAppVersion());
            jsonObject.put("phoneType", "0");
            jsonObject.put("phoneModel", NetWorkCommon.phoneModel);
            jsonObject.put("phoneVersion", NetWorkCommon.phoneVersion);
            jsonObject.put("key", "YOUR_API_KEY");
            // Mixed identity: sessionId is still "?", but userId is read from UserInfo under the
            // key "userid". Whatever value is stored there on this device is sent along.
            jsonObject.put("userId", UserInfo.getByKey(context, "userid"));
            jsonObject.put("parameters", jo);
            OkHttpUtils
                    .postString()
                    .url(NetWorkCommon.apiUrl)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .content(jsonObject.toString())
                    .build()
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * 获取用户游记列表
     *
     * @param stringCallback
     * @param jo
     */
    public void getJourney(MyStringCallBackInner stringCallback, JSONObject jo) {
        // From this method on, most envelopes carry stored identity values, so the result depends
        // on what login saved earlier.
        if (!isNetworkConnected(context)) {
            commenError(RC_NoNet, "");
            return;
        }
        try {
            if (jo == null) {
                commenError(RC_PARAE, "");
                return;
            }
            JSONObject jsonObject = new JSONObject();
            // Dispatch name "GetJourney". getJourneyNew and getJourneyNew2 send their own names in
            // the same envelope.
            jsonObject.put("method", "GetJourney");
            // NetWorkCommon.getSessionId(context) is evaluated on every request. A session saved
            // after login is picked up without creating a new NetWorks.
            jsonObject.put("sessionId", NetWorkCommon.getSessionId(context));
            jsonObject.put("timestamp", Tools.getTimeStamp());
            jsonObject.put("version", getAppVersion());
            jsonObject.put("phoneType", "0");
            jsonObject.put("phoneModel", NetWorkCommon.phoneModel);
            jsonObject.put("phoneVersion", NetWorkCommon.phoneVersion);
            jsonObject.put("key", "YOUR_API_KEY");
            // userId is likewise read fresh from UserInfo on each call, never cached in this
            // object.
            jsonObject.put("userId", UserInfo.getByKey(context, "userid"));
            jsonObject.put("parameters", jo);
            OkHttpUtils
                    .postString()
                    .url(NetWorkCommon.apiUrl)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .content(jsonObject.toString())
                    .build()
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 下载游记
     *
     * @param stringCallback
     * @param jo
     */
    public void downLoadJourney(MyStringCallBackInner stringCallback, JSONObject jo) {
        // Guards run in the usual order: the connectivity check first, then the null check.
        if (!isNetworkConnected(context)) {
            commenError(RC_NoNet, "");
            return;
        }
        try {
            if (jo == null) {
                commenError(RC_PARAE, "");
                return;
            }
            JSONObject jsonObject = new JSONObject();
            // Despite the download naming, this is the same JSON POST to apiUrl used by the list
            // calls. It does not go through downLoadFile or a FileCallBack.
            jsonObject.put("method", "DownLoadJourney");
            jsonObject.put("sessionId", NetWorkCommon.getSessionId(context));
            jsonObject.put("timestamp", Tools.getTimeStamp());
            jsonObject.put("version", getAppVersion());
            jsonObject.put("phoneType", "0");
            jsonObject.put("phoneModel", NetWorkCommon.phoneModel);
            jsonObject.put("phoneVersion", NetWorkCommon.phoneVersion);
            jsonObject.put("key", "YOUR_API_KEY");
            jsonObject.put("userId", UserInfo.getByKey(context, "userid"));
            jsonObject.put("parameters", jo);
            OkHttpUtils
                    .postString()
                    .url(NetWorkCommon.apiUrl)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .content(jsonObject.toString())
                    .build()
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取某一游记的图片
     *
     * @param stringCallback
     * @param jo
     */
    public void getJourneyImages(MyStringCallBackInner stringCallback, JSONObject jo) {
        // A toast is the only outcome offline; the images request is not queued for later.
        if (!isNetworkConnected(context)) {
            commenError(RC_NoNet, "");
            return;
        }
        try {
            if (jo == null) {
                commenError(RC_PARAE, "");
                return;
            }
            JSONObject jsonObject = new JSONObject();
            // Dispatch name "GetJourneyImages". The envelope itself carries no journey identifier,
            // so one can only be passed inside jo.
            jsonObject.put("method", "GetJourneyImages");
            jsonObject.put("sessionId", NetWorkCommon.getSessionId(context));
            jsonObject.put("timestamp", Tools.getTimeStamp());
            jsonObject.put("version", getAppVersion());
            jsonObject.put("phoneType", "0");
            jsonObject.put("phoneModel", NetWorkCommon.phoneModel);
            jsonObject.put("phoneVersion", NetWorkCommon.phoneVersion);
            jsonObject.put("key", "YOUR_API_KEY");
            jsonObject.put("userId", UserInfo.getByKey(context, "userid"));
            jsonObject.put("parameters", jo);
            OkHttpUtils
                    .postString()
                    .url(NetWorkCommon.apiUrl)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .content(jsonObject.toString())
                    .build()
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 分享成功后调用返回游记信息
     *
     * @param stringCallback
     * @param jo
     */
    public void shareJourney(MyStringCallBackInner stringCallback, JSONObject jo) {
        // The share result is requested only when the device reports an available network.
        if (!isNetworkConnected(context)) {
            commenError(RC_NoNet, "");
            return;
        }
        try {
            if (jo == null) {
                commenError(RC_PARAE, "");
                return;
            }
            JSONObject jsonObject = new JSONObject();
            // Dispatch name "ShareJourney", sent with the stored session and user id.
            jsonObject.put("method", "ShareJourney");
            jsonObject.put("sessionId", NetWorkCommon.getSessionId(context));
            jsonObject.put("timestamp", Tools.getTimeStamp());
            jsonObject.put("version", getAppVersion());
            jsonObject.put("phoneType", "0");
            jsonObject.put("phoneModel", NetWorkCommon.phoneModel);
            jsonObject.put("phoneVersion", NetWorkCommon.phoneVersion);
            jsonObject.put("key", "YOUR_API_KEY");
            jsonObject.put("userId", UserInfo.getByKey(context, "userid"));
            jsonObject.put("parameters", jo);
            OkHttpUtils
                    .postString()
                    .url(NetWorkCommon.apiUrl)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .content(jsonObject.toString())
                    .build()
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 分享某天游记
     *
     * @param stringCallback
     * @param jo
     */
    public void shareJourneyByDay(MyStringCallBackInner stringCallback, JSONObject jo) {
        // The same two guards as shareJourney apply before the envelope is built.
        if (!isNetworkConnected(context)) {
            commenError(RC_NoNet, "");
            return;
        }
        try {
            if (jo == null) {
                commenError(RC_PARAE, "");
                return;
            }
            JSONObject jsonObject = new JSONObject();
            // Dispatch name "ShareJourneyByDay". Apart from this string, the request matches
            // shareJourney exactly.
            jsonObject.put("method", "ShareJourneyByDay");
            jsonObject.put("sessionId", NetWorkCommon.getSessionId(context));
            jsonObject.put("timestamp", Tools.getTimeStamp());
            jsonObject.put("version", getAppVersion());
            jsonObject.put("phoneType", "0");
            jsonObject.put("phoneModel", NetWorkCommon.phoneModel);
            jsonObject.put("phoneVersion", NetWorkCommon.phoneVersion);
            jsonObject.put("key", "YOUR_API_KEY");
            jsonObject.put("userId", UserInfo.getByKey(context, "userid"));
            jsonObject.put("parameters", jo);
            OkHttpUtils
                    .postString()
                    .url(NetWorkCommon.apiUrl)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .content(jsonObject.toString())
                    .build()
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 分享Travel
     *
     * @param stringCallback
     * @param jo
     */
    public void shareTravelByDay(MyStringCallBackInner stringCallback, JSONObject jo) {
        // Offline calls return after the no-network toast, before the V2 request is built.
        if (!isNetworkConnected(context)) {
            commenError(RC_NoNet, "");
            return;
        }
        try {
            if (jo == null) {
                commenError(RC_PARAE, "");
                return;
            }
            JSONObject jsonObject = new JSONObject();
            // Sends "ShareTravelByDayV2", so the Java name and the server name differ by the V2
            // suffix. shareTravelByDetail likewise sends a V2 name.
            jsonObject.put("method", "ShareTravelByDayV2");
            jsonObject.put("sessionId", NetWorkCommon.getSessionId(context));
            jsonObject.put("timestamp", Tools.getTimeStamp());
            jsonObject.put("version", getAppVersion());
            jsonObject.put("phoneType", "0");
            jsonObject.put("phoneModel", NetWorkCommon.phoneModel);
            jsonObject.put("phoneVersion", NetWorkCommon.phoneVersion);
            jsonObject.put("key", "YOUR_API_KEY");
            jsonObject.put("userId", UserInfo.getByKey(context, "userid"));
            jsonObject.put("parameters", jo);
            OkHttpUtils
                    .postString()
                    .url(NetWorkCommon.apiUrl)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .content(jsonObject.toString())
                    .build()
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取当前位置信息
     *
     * @param stringCallback
     * @param jo
     */
    public void getLocationInfo(MyStringCallBackInner stringCallback, JSONObject jo) {
        // Being offline stops the location lookup before anything is enqueued.
        if (!isNetworkConnected(context)) {
            commenError(RC_NoNet, "");
            return;
        }
        try {
            if (jo == null) {
                commenError(RC_PARAE, "");
                return;
            }
            JSONObject jsonObject = new JSONObject();
            // Dispatch name "LocationInfo". locationInfoNew sends "LocationInfoNew" in an
            // identical envelope, so only the server distinguishes the two.
            jsonObject.put("method", "LocationInfo");
            jsonObject.put("sessionId", NetWorkCommon.getSessionId(context));
            jsonObject.put("timestamp", Tools.getTimeStamp());
            jsonObject.put("version", getAppVersion());
            jsonObject.put("phoneType", "0");
            jsonObject.put("phoneModel", NetWorkCommon.phoneModel);
            jsonObject.put("phoneVersion", NetWorkCommon.phoneVersion);
            jsonObject.put("key", "YOUR_API_KEY");
            jsonObject.put("userId", UserInfo.getByKey(context, "userid"));
            jsonObject.put("parameters", jo);
            OkHttpUtils
                    .postString()
                    .url(NetWorkCommon.apiUrl)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .content(jsonObject.toString())
                    .build()
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 用意见反馈
     *
     * @param stringCallback
     * @param jo
     */
    public void feedback(MyStringCallBackInner stringCallback, JSONObject jo) {
        // Feedback typed while offline is not kept by this method. After the toast it is dropped
        // unless the caller stores it.
        if (!isNetworkConnected(context)) {
            commenError(RC_NoNet, "");
            return;
        }
        try {
            if (jo == null) {
                commenError(RC_PARAE, "");
                return;
            }
            JSONObject jsonObject = new JSONObject();
            // Dispatch name "Feedback". The feedback content can travel only inside jo.
            jsonObject.put("method", "Feedback");
            jsonObject.put("sessionId", NetWorkCommon.getSessionId(context));
            jsonObject.put("timestamp", Tools.getTimeStamp());
            jsonObject.put("version", getAppVersion());
            jsonObject.put("phoneType", "0");
            jsonObject.put("phoneModel", NetWorkCommon.phoneModel);
            jsonObject.put("phoneVersion", NetWorkCommon.phoneVersion);
            jsonObject.put("key", "YOUR_API_KEY");
            jsonObject.put("userId", UserInfo.getByKey(context, "userid"));
            jsonObject.put("parameters", jo);
            OkHttpUtils
                    .postString()
                    .url(NetWorkCommon.apiUrl)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .content(jsonObject.toString())
                    .build()
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 关于我们
     *
     * @param stringCallback
     */
    public void aboutUs(MyStringCallBackInner stringCallback) {
        // Takes no parameters object, so there is no null check here and RC_PARAE cannot be raised
        // by this method.
        if (!isNetworkConnected(context)) {
            commenError(RC_NoNet, "");
            return;
        }
        try {
            // The empty object is sent as "parameters":{}, so this envelope keeps a parameters key
            // like every other request.
            JSONObject jsonObjectParem = new JSONObject();

            JSONObject jsonObject = new JSONObject();
            // Dispatch name "AboutUs", sent with the stored session and user id even though no
            // arguments are needed.
            jsonObject.put("method", "AboutUs");
            jsonObject.put("sessionId", NetWorkCommon.getSessionId(context));
            jsonObject.put("timestamp", Tools.getTimeStamp());
            jsonObject.put("version", getAppVersion());
            jsonObject.put("phoneType", "0");
            jsonObject.put("phoneModel", NetWorkCommon.phoneModel);
            jsonObject.put("phoneVersion", NetWorkCommon.phoneVersion);
            jsonObject.put("key", "YOUR_API_KEY");
            jsonObject.put("userId", UserInfo.getByKey(context, "userid"));
            jsonObject.put("parameters", jsonObjectParem);
            OkHttpUtils
                    .postString()
                    .url(NetWorkCommon.apiUrl)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .content(jsonObject.toString())
                    .build()
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 上传用户头像图片
     *
     * @param stringCallback
     * @param jo
     */
    public void uploadUserHeadImages(MyStringCallBackInner stringCallback, JSONObject jo) {
        // Both guards run before any image data in jo is serialised.
        if (!isNetworkConnected(context)) {
            commenError(RC_NoNet, "");
            return;
        }
        try {
            if (jo == null) {
                commenError(RC_PARAE, "");
                return;
            }
            JSONObject jsonObject = new JSONObject();
            // Dispatch name "UploadUserHeadImages". The body is a JSON string, so any image data
            // has to be inside jo. This call keeps the library's default timeouts, unlike
            // uploadTravelFile.
            jsonObject.put("method", "UploadUserHeadImages");
            jsonObject.put("sessionId", NetWorkCommon.getSessionId(context));
            jsonObject.put("timestamp", Tools.getTimeStamp());
            jsonObject.put("version", getAppVersion());
            jsonObject.put("phoneType", "0");
            jsonObject.put("phoneModel", NetWorkCommon.phoneModel);
            jsonObject.put("phoneVersion", NetWorkCommon.phoneVersion);
            jsonObject.put("key", "YOUR_API_KEY");
            jsonObject.put("userId", UserInfo.getByKey(context, "userid"));
            // jo is nested whole. A large image payload makes the toString below, and the request
            // body, correspondingly large.
            jsonObject.put("parameters", jo);
            OkHttpUtils
                    .postString()
                    .url(NetWorkCommon.apiUrl)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .content(jsonObject.toString())
                    .build()
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 修改用户昵称
     *
     * @param stringCallback
     * @param jo
     */
    public void modifyUserName(MyStringCallBackInner stringCallback, JSONObject jo) {
        // Both guards run first, so an offline rename shows a toast and nothing changes on the
        // server.
        if (!isNetworkConnected(context)) {
            commenError(RC_NoNet, "");
            return;
        }
        try {
            if (jo == null) {
                commenError(RC_PARAE, "");
                return;
            }
            JSONObject jsonObject = new JSONObject();
            // Dispatch name "ModifyUserName". The new name travels inside jo.
            jsonObject.put("method", "ModifyUserName");
            jsonObject.put("sessionId", NetWorkCommon.getSessionId(context));
            jsonObject.put("timestamp", Tools.getTimeStamp());
            jsonObject.put("version", getAppVersion());
            jsonObject.put("phoneType", "0");
            jsonObject.put("phoneModel", NetWorkCommon.phoneModel);
            jsonObject.put("phoneVersion", NetWorkCommon.phoneVersion);
            jsonObject.put("key", "YOUR_API_KEY");
            jsonObject.put("userId", UserInfo.getByKey(context, "userid"));
            jsonObject.put("parameters", jo);
            OkHttpUtils
                    .postString()
                    .url(NetWorkCommon.apiUrl)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .content(jsonObject.toString())
                    .build()
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * 获取用户信息
     *
     * @param stringCallback
     * @param jo
     */
    public void getUserInfo(MyStringCallBackInner stringCallback, JSONObject jo) {
        // Offline calls return at once. A screen that shows cached profile data keeps it, because
        // no callback fires.
        if (!isNetworkConnected(context)) {
            commenError(RC_NoNet, "");
            return;
        }
        try {
            if (jo == null) {
                commenError(RC_PARAE, "");
                return;
            }
            JSONObject jsonObject = new JSONObject();
            // Sends "GetUserInfoNew", while getUser sends "GetUser". The two Java methods target
            // different server names.
            jsonObject.put("method", "GetUserInfoNew");
            jsonObject.put("sessionId", NetWorkCommon.getSessionId(context));
            jsonObject.put("timestamp", Tools.getTimeStamp());
            jsonObject.put("version", getAppVersion());
            jsonObject.put("phoneType", "0");
            jsonObject.put("phoneModel", NetWorkCommon.phoneModel);
            jsonObject.put("phoneVersion", NetWorkCommon.phoneVersion);
            jsonObject.put("key", "YOUR_API_KEY");
            jsonObject.put("userId", UserInfo.getByKey(context, "userid"));
            jsonObject.put("parameters", jo);
            OkHttpUtils
                    .postString()
                    .url(NetWorkCommon.apiUrl)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .content(jsonObject.toString())
                    .build()
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取用户某天游记
     *
     * @param stringCallback
     * @param jo
     */
    public void getJourneyByDay(MyStringCallBackInner stringCallback, JSONObject jo) {
        // The standard connectivity and null guards apply here.
        if (!isNetworkConnected(context)) {
            commenError(RC_NoNet, "");
            return;
        }
        try {
            if (jo == null) {
                commenError(RC_PARAE, "");
                return;
            }
            JSONObject jsonObject = new JSONObject();
            // Dispatch name "GetJourneyByDay". getJourneyByDay2 sends "GetJourneyByDay2" for the
            // edit screen.
            jsonObject.put("method", "GetJourneyByDay");
            jsonObject.put("sessionId", NetWorkCommon.getSessionId(context));
            jsonObject.put("timestamp", Tools.getTimeStamp());
            jsonObject.put("version", getAppVersion());
            jsonObject.put("phoneType", "0");
            jsonObject.put("phoneModel", NetWorkCommon.phoneModel);
            jsonObject.put("phoneVersion", NetWorkCommon.phoneVersion);
            jsonObject.put("key", "YOUR_API_KEY");
            jsonObject.put("userId", UserInfo.getByKey(context, "userid"));
            jsonObject.put("parameters", jo);
            OkHttpUtils
                    .postString()
                    .url(NetWorkCommon.apiUrl)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .content(jsonObject.toString())
                    .build()
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 删除(旧游记)数据
     *
     * @param stringCallback
     * @param jo
     * @param id
     */
    public void deleteJourneyByTraveId(MyStringCallBackInner stringCallback, JSONObject jo, int id) {
        // The id parameter is used only when the request is actually sent. On the toast paths it
        // is never reported back.
        if (!isNetworkConnected(context)) {
            commenError(RC_NoNet, "");
            return;
        }
        try {
            if (jo == null) {
                commenError(RC_PARAE, "");
                return;
            }
            JSONObject jsonObject = new JSONObject();
            // Sends "DeleteByTravelId"; the Java method spells the word differently, but only this
            // string reaches the server.
            jsonObject.put("method", "DeleteByTravelId");
            jsonObject.put("sessionId", NetWorkCommon.getSessionId(context));
            jsonObject.put("timestamp", Tools.getTimeStamp());
            jsonObject.put("version", getAppVersion());
            jsonObject.put("phoneType", "0");
            jsonObject.put("phoneModel", NetWorkCommon.phoneModel);
            jsonObject.put("phoneVersion", NetWorkCommon.phoneVersion);
            jsonObject.put("key", "YOUR_API_KEY");
            jsonObject.put("userId", UserInfo.getByKey(context, "userid"));
            jsonObject.put("parameters", jo);
            // Logs the caller's parameters at error level before sending. Only jo is logged, not
            // the session or user id.
            LogUtil.e("删除游记数据为" + jo.toString());
            // .id(id) attaches the caller's integer to this request, and OkHttpUtils passes it
            // back to the callback methods. A caller issuing deletes with ids 0, 1 and 2 through
            // one callback can match each response to its request.
            OkHttpUtils
                    .postString()
                    .id(id)
                    .url(NetWorkCommon.apiUrl)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .content(jsonObject.toString())
                    .build()
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * 删除(新游记)数据
     *
     * @param stringCallback
     * @param jo
     * @param id
     */
    public void deleteJourneyByJourneyId(MyStringCallBackInner stringCallback, JSONObject jo, int id) {
        // Same guard order as the other delete; the id is only meaningful once the request is
        // enqueued.
        if (!isNetworkConnected(context)) {
            commenError(RC_NoNet, "");
            return;
        }
        try {
            if (jo == null) {
                commenError(RC_PARAE, "");
                return;
            }
            JSONObject jsonObject = new JSONObject();
            // Dispatch name "DeleteByJourneyId". The other delete method targets a different
            // server name and logs jo first; this one does not log.
            jsonObject.put("method", "DeleteByJourneyId");
            jsonObject.put("sessionId", NetWorkCommon.getSessionId(context));
            jsonObject.put("timestamp", Tools.getTimeStamp());
            jsonObject.put("version", getAppVersion());
            jsonObject.put("phoneType", "0");
            jsonObject.put("phoneModel", NetWorkCommon.phoneModel);
            jsonObject.put("phoneVersion", NetWorkCommon.phoneVersion);
            jsonObject.put("key", "YOUR_API_KEY");
            jsonObject.put("userId", UserInfo.getByKey(context, "userid"));
            jsonObject.put("parameters", jo);
            // The same id mechanism as deleteJourneyByTraveId: the integer comes back with the
            // response so the caller can tell which delete finished.
            OkHttpUtils
                    .postString()
                    .id(id)
                    .url(NetWorkCommon.apiUrl)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .content(jsonObject.toString())
                    .build()
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传游记
     *
     * @param stringCallback
     * @param parameters
     */
    public void uploadTravel(MyStringCallBackInner stringCallback, JSONObject parameters) {
        // There is no connectivity check here, so offline calls are enqueued and fail through
        // stringCallback. A null parameters object is still rejected with a toast.
        try {
            if (parameters == null) {
                commenError(RC_PARAE, "");
                return;
            }
            JSONObject jsonObject = new JSONObject();
            // Dispatch name "UploadTravel", posted to the same apiUrl as the ordinary calls.
            jsonObject.put("method", "UploadTravel");
            jsonObject.put("sessionId", NetWorkCommon.getSessionId(context));
            jsonObject.put("timestamp", Tools.getTimeStamp());
            jsonObject.put("version", getAppVersion());
            jsonObject.put("phoneType", "0");
            jsonObject.put("phoneModel", NetWorkCommon.phoneModel);
            jsonObject.put("phoneVersion", NetWorkCommon.phoneVersion);
            jsonObject.put("key", "YOUR_API_KEY");
            jsonObject.put("userId", UserInfo.getByKey(context, "userid"));
            jsonObject.put("parameters", parameters);
            // Logs the full parameters object at error level, so the whole upload payload is
            // written to the log.
            LogUtil.e("网络请求数据" + parameters.toString());
            // connTimeOut(30000) raises the connect timeout of this call alone to 30 000 ms. It is
            // a method of the built request call, so it has to stay between build() and execute().
            OkHttpUtils
                    .postString()
                    .url(NetWorkCommon.apiUrl)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .content(jsonObject.toString())
                    .build()
                    .connTimeOut(30000)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传游记文件
     *
     * @param stringCallback
     * @param jo
     */
    public void uploadTravelFile(MyStringCallBackInner stringCallback, JSONObject jo, int id) {
        // Offline or null-parameter calls return before the id or the upload URL is used.
        if (!isNetworkConnected(context)) {
            commenError(RC_NoNet, "");
            return;
        }
        try {
            if (jo == null) {
                commenError(RC_PARAE, "");
                return;
            }
            JSONObject jsonObject = new JSONObject();
            // Dispatch name "UploadTravelFile". This request goes to NetWorkCommon.uploadUrl and
            // is the only envelope POST in this class not sent to apiUrl.
            jsonObject.put("method", "UploadTravelFile");
            jsonObject.put("sessionId", NetWorkCommon.getSessionId(context));
            jsonObject.put("timestamp", Tools.getTimeStamp());
            jsonObject.put("version", getAppVersion());
            jsonObject.put("phoneType", "0");
            jsonObject.put("phoneModel", NetWorkCommon.phoneModel);
            jsonObject.put("phoneVersion", NetWorkCommon.phoneVersion);
            jsonObject.put("key", "YOUR_API_KEY");
            jsonObject.put("userId", UserInfo.getByKey(context, "userid"));
            jsonObject.put("parameters", jo);
            // Logs the caller's parameters at error level before the upload is enqueued.
            LogUtil.e("上传文件请求参数" + jo.toString());
            // Returns the caller's id to the callback, as the delete calls do, and sets a 40 000
            // ms connect timeout, 10 seconds longer than uploadTravel.
            OkHttpUtils
                    .postString()
                    .id(id)
                    .url(NetWorkCommon.uploadUrl)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .content(jsonObject.toString())
                    .build()
                    .connTimeOut(40000)
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取某天的路线
     *
     * @param stringCallback
     * @param jo
     */
    public void getTravelPathByDay(MyStringCallBackInner stringCallback, JSONObject jo) {
        // The usual guards: no network gives a toast, and a null jo gives the parameter toast.
        if (!isNetworkConnected(context)) {
            commenError(RC_NoNet, "");
            return;
        }
        try {
            if (jo == null) {
                commenError(RC_PARAE, "");
                return;
            }
            JSONObject jsonObject = new JSONObject();
            // Dispatch name "GetTravelPathByDay". The day to fetch can only be given inside jo.
            jsonObject.put("method", "GetTravelPathByDay");
            jsonObject.put("sessionId", NetWorkCommon.getSessionId(context));
            jsonObject.put("timestamp", Tools.getTimeStamp());
            jsonObject.put("version", getAppVersion());
            jsonObject.put("phoneType", "0");
            jsonObject.put("phoneModel", NetWorkCommon.phoneModel);
            jsonObject.put("phoneVersion", NetWorkCommon.phoneVersion);
            jsonObject.put("key", "YOUR_API_KEY");
            jsonObject.put("userId", UserInfo.getByKey(context, "userid"));
            jsonObject.put("parameters", jo);
            OkHttpUtils
                    .postString()
                    .url(NetWorkCommon.apiUrl)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .content(jsonObject.toString())
                    .build()
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取某天的游记详情
     *
     * @param stringCallback
     * @param jo
     */
    public void getTravelDetail(MyStringCallBackInner stringCallback, JSONObject jo) {
        // Returns after a toast on either failure, so the detail view receives no callback.
        if (!isNetworkConnected(context)) {
            commenError(RC_NoNet, "");
            return;
        }
        try {
            if (jo == null) {
                commenError(RC_PARAE, "");
                return;
            }
            JSONObject jsonObject = new JSONObject();
            // Dispatch name "GetTravelDetail", sent with the stored session and user id.
            jsonObject.put("method", "GetTravelDetail");
            jsonObject.put("sessionId", NetWorkCommon.getSessionId(context));
            jsonObject.put("timestamp", Tools.getTimeStamp());
            jsonObject.put("version", getAppVersion());
            jsonObject.put("phoneType", "0");
            jsonObject.put("phoneModel", NetWorkCommon.phoneModel);
            jsonObject.put("phoneVersion", NetWorkCommon.phoneVersion);
            jsonObject.put("key", "YOUR_API_KEY");
            jsonObject.put("userId", UserInfo.getByKey(context, "userid"));
            jsonObject.put("parameters", jo);
            OkHttpUtils
                    .postString()
                    .url(NetWorkCommon.apiUrl)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .content(jsonObject.toString())
                    .build()
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取所有城市列表
     *
     * @param stringCallback
     * @param jo
     */
    public void getAllCities(MyStringCallBackInner stringCallback, JSONObject jo) {
        // Even a full city list requires a non-null jo; pass an empty JSONObject when there are no
        // filters.
        if (!isNetworkConnected(context)) {
            commenError(RC_NoNet, "");
            return;
        }
        try {
            if (jo == null) {
                commenError(RC_PARAE, "");
                return;
            }
            JSONObject jsonObject = new JSONObject();
            // Sends "GetAllCitys", spelled exactly this way. The server matches this literal
            // string, not the Java method name.
            jsonObject.put("method", "GetAllCitys");
            jsonObject.put("sessionId", NetWorkCommon.getSessionId(context));
            jsonObject.put("timestamp", Tools.getTimeStamp());
            jsonObject.put("version", getAppVersion());
            jsonObject.put("phoneType", "0");
            jsonObject.put("phoneModel", NetWorkCommon.phoneModel);
            jsonObject.put("phoneVersion", NetWorkCommon.phoneVersion);
            jsonObject.put("key", "YOUR_API_KEY");
            jsonObject.put("userId", UserInfo.getByKey(context, "userid"));
            jsonObject.put("parameters", jo);
            OkHttpUtils
                    .postString()
                    .url(NetWorkCommon.apiUrl)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .content(jsonObject.toString())
                    .build()
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取周边信息
     *
     * @param stringCallback
     * @param jo
     */
    public void getResourceAround(MyStringCallBackInner stringCallback, JSONObject jo) {
        // Both guards run before the surrounding-resources request is built.
        if (!isNetworkConnected(context)) {
            commenError(RC_NoNet, "");
            return;
        }
        try {
            if (jo == null) {
                commenError(RC_PARAE, "");
                return;
            }
            JSONObject jsonObject = new JSONObject();
            // Dispatch name "GetResourceAround". Any position or radius has to be inside jo,
            // because the envelope carries none.
            jsonObject.put("method", "GetResourceAround");
            jsonObject.put("sessionId", NetWorkCommon.getSessionId(context));
            jsonObject.put("timestamp", Tools.getTimeStamp());
            jsonObject.put("version", getAppVersion());
            jsonObject.put("phoneType", "0");
            jsonObject.put("phoneModel", NetWorkCommon.phoneModel);
            jsonObject.put("phoneVersion", NetWorkCommon.phoneVersion);
            jsonObject.put("key", "YOUR_API_KEY");
            jsonObject.put("userId", UserInfo.getByKey(context, "userid"));
            jsonObject.put("parameters", jo);
            OkHttpUtils
                    .postString()
                    .url(NetWorkCommon.apiUrl)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .content(jsonObject.toString())
                    .build()
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 查询量动态
     *
     * @param stringCallback
     * @param jo
     */
    public void startQuery(MyStringCallBackInner stringCallback, JSONObject jo) {
        // The standard guards apply; the query is not retried after a failure.
        if (!isNetworkConnected(context)) {
            commenError(RC_NoNet, "");
            return;
        }
        try {
            if (jo == null) {
                commenError(RC_PARAE, "");
                return;
            }
            JSONObject jsonObject = new JSONObject();
            // Dispatch name "StartQuery". startQueryForHP and startQueryForPart send their own
            // names in the same envelope shape.
            jsonObject.put("method", "StartQuery");
            jsonObject.put("sessionId", NetWorkCommon.getSessionId(context));
            jsonObject.put("timestamp", Tools.getTimeStamp());
            jsonObject.put("version", getAppVersion());
            jsonObject.put("phoneType", "0");
            jsonObject.put("phoneModel", NetWorkCommon.phoneModel);
            jsonObject.put("phoneVersion", NetWorkCommon.phoneVersion);
            jsonObject.put("key", "YOUR_API_KEY");
            jsonObject.put("userId", UserInfo.getByKey(context, "userid"));
            jsonObject.put("parameters", jo);
            OkHttpUtils
                    .postString()
                    .url(NetWorkCommon.apiUrl)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .content(jsonObject.toString())
                    .build()
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 查询量
     *
     * @param stringCallback
     * @param jo
     */
    public void startQueryForHP(MyStringCallBackInner stringCallback, JSONObject jo) {
        // The same guards as startQuery.
        if (!isNetworkConnected(context)) {
            commenError(RC_NoNet, "");
            return;
        }
        try {
            if (jo == null) {
                commenError(RC_PARAE, "");
                return;
            }
            JSONObject jsonObject = new JSONObject();
            // Dispatch name "StartQueryForHP", with the stored session and user id.
            jsonObject.put("method", "StartQueryForHP");
            jsonObject.put("sessionId", NetWorkCommon.getSessionId(context));
            jsonObject.put("timestamp", Tools.getTimeStamp());
            jsonObject.put("version", getAppVersion());
            jsonObject.put("phoneType", "0");
            jsonObject.put("phoneModel", NetWorkCommon.phoneModel);
            jsonObject.put("phoneVersion", NetWorkCommon.phoneVersion);
            jsonObject.put("key", "YOUR_API_KEY");
            jsonObject.put("userId", UserInfo.getByKey(context, "userid"));
            jsonObject.put("parameters", jo);
            OkHttpUtils
                    .postString()
                    .url(NetWorkCommon.apiUrl)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .content(jsonObject.toString())
                    .build()
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 第三方登录
     *
     * @param stringCallback
     * @param jo
     */
    public void unionLogin(MyStringCallBackInner stringCallback, JSONObject jo) {
        // An offline third-party login shows the toast and leaves the caller's callback untouched.
        if (!isNetworkConnected(context)) {
            commenError(RC_NoNet, "");
            return;
        }
        try {
            if (jo == null) {
                commenError(RC_PARAE, "");
                return;
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("method", "UnionLogin");
            // Unlike hasPassword and the phone-login variants, unionLogin sends both the stored
            // session and the stored user id.
            jsonObject.put("sessionId", NetWorkCommon.getSessionId(context));
            jsonObject.put("timestamp", Tools.getTimeStamp());
            jsonObject.put("version", getAppVersion());
            jsonObject.put("phoneType", "0");
            jsonObject.put("phoneModel", NetWorkCommon.phoneModel);
            jsonObject.put("phoneVersion", NetWorkCommon.phoneVersion);
            jsonObject.put("key", "YOUR_API_KEY");
            jsonObject.put("userId", UserInfo.getByKey(context, "userid"));
            jsonObject.put("parameters", jo);
            OkHttpUtils
                    .postString()
                    .url(NetWorkCommon.apiUrl)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .content(jsonObject.toString())
                    .build()
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 校验手机号
     *
     * @param stringCallback
     * @param jo
     */
    public void checkPhone(MyStringCallBackInner stringCallback, JSONObject jo) {
        // Checking a phone number needs the network; otherwise only the no-network toast appears.
        if (!isNetworkConnected(context)) {
            commenError(RC_NoNet, "");
            return;
        }
        try {
            if (jo == null) {
                commenError(RC_PARAE, "");
                return;
            }
            JSONObject jsonObject = new JSONObject();
            // Dispatch name "CheckPhone". Stored identity values are sent even though the number
            // being checked comes from jo.
            jsonObject.put("method", "CheckPhone");
            jsonObject.put("sessionId", NetWorkCommon.getSessionId(context));
            jsonObject.put("timestamp", Tools.getTimeStamp());
            jsonObject.put("version", getAppVersion());
            jsonObject.put("phoneType", "0");
            jsonObject.put("phoneModel", NetWorkCommon.phoneModel);
            jsonObject.put("phoneVersion", NetWorkCommon.phoneVersion);
            jsonObject.put("key", "YOUR_API_KEY");
            jsonObject.put("userId", UserInfo.getByKey(context, "userid"));
            jsonObject.put("parameters", jo);
            OkHttpUtils
                    .postString()
                    .url(NetWorkCommon.apiUrl)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .content(jsonObject.toString())
                    .build()
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * 版本更新
     *
     * @param stringCallback
     * @param jo
     */
    public void versionUpdate(MyStringCallBackInner stringCallback, JSONObject jo) {
        // Offline, the update check returns without a result, so the caller sees neither "update"
        // nor "no update".
        if (!isNetworkConnected(context)) {
            commenError(RC_NoNet, "");
            return;
        }
        try {
            if (jo == null) {
                commenError(RC_PARAE, "");
                return;
            }
            JSONObject jsonObject = new JSONObject();
            // Dispatch name "VersionUpdate". The installed version also travels in the envelope's
            // "version" field from getAppVersion, as on every request.
            jsonObject.put("method", "VersionUpdate");
            jsonObject.put("sessionId", NetWorkCommon.getSessionId(context));
            jsonObject.put("timestamp", Tools.getTimeStamp());
            jsonObject.put("version", getAppVersion());
            jsonObject.put("phoneType", "0");
            jsonObject.put("phoneModel", NetWorkCommon.phoneModel);
            jsonObject.put("phoneVersion", NetWorkCommon.phoneVersion);
            jsonObject.put("key", "YOUR_API_KEY");
            jsonObject.put("userId", UserInfo.getByKey(context, "userid"));
            jsonObject.put("parameters", jo);
            OkHttpUtils
                    .postString()
                    .url(NetWorkCommon.apiUrl)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .content(jsonObject.toString())
                    .build()
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 修改游记时间
     *
     * @param stringCallback
     * @param jo
     */
    public void madifyJourneyBeginDate(MyStringCallBackInner stringCallback, JSONObject jo) {

        // Both guards run before any date change is sent.
        if (!isNetworkConnected(context)) {
            commenError(RC_NoNet, "");
            return;
        }
        try {
            if (jo == null) {
                commenError(RC_PARAE, "");
                return;
            }
            JSONObject jsonObject = new JSONObject();
            // Sends "MadifyJourneyBeginDate", spelled exactly as written.
            // queryAndMadifyJourneyBeginDate and forcedMadifyJourneyBeginDate send their own
            // names.
            jsonObject.put("method", "MadifyJourneyBeginDate");
            jsonObject.put("sessionId", NetWorkCommon.getSessionId(context));
            jsonObject.put("timestamp", Tools.getTimeStamp());
            jsonObject.put("version", getAppVersion());
            jsonObject.put("phoneType", "0");
            jsonObject.put("phoneModel", NetWorkCommon.phoneModel);
            jsonObject.put("phoneVersion", NetWorkCommon.phoneVersion);
            jsonObject.put("key", "YOUR_API_KEY");
            jsonObject.put("userId", UserInfo.getByKey(context, "userid"));
            jsonObject.put("parameters", jo);
            OkHttpUtils
                    .postString()
                    .url(NetWorkCommon.apiUrl)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .content(jsonObject.toString())
                    .build()
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 音乐库检查更新
     *
     * @param stringCallback
     * @param jo
     */
    public void musicUpdate(MyStringCallBackInner stringCallback, JSONObject jo) {

        // The music-library check is skipped entirely when offline.
        if (!isNetworkConnected(context)) {
            commenError(RC_NoNet, "");
            return;
        }
        try {
            if (jo == null) {
                commenError(RC_PARAE, "");
                return;
            }
            JSONObject jsonObject = new JSONObject();
            // Dispatch name "MusicUpdate". getBGMusic sends "GetBGMusic" in a separate request.
            jsonObject.put("method", "MusicUpdate");
            jsonObject.put("sessionId", NetWorkCommon.getSessionId(context));
            jsonObject.put("timestamp", Tools.getTimeStamp());
            jsonObject.put("version", getAppVersion());
            jsonObject.put("phoneType", "0");
            jsonObject.put("phoneModel", NetWorkCommon.phoneModel);
            jsonObject.put("phoneVersion", NetWorkCommon.phoneVersion);
            jsonObject.put("key", "YOUR_API_KEY");
            jsonObject.put("userId", UserInfo.getByKey(context, "userid"));
            jsonObject.put("parameters", jo);
            OkHttpUtils
                    .postString()
                    .url(NetWorkCommon.apiUrl)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .content(jsonObject.toString())
                    .build()
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * 修改密码
     *
     * @param stringCallback
     * @param jo
     */
    public void modifyPassword(MyStringCallBackInner stringCallback, JSONObject jo) {

        // Returns on the usual guards; the password stays unchanged when offline.
        if (!isNetworkConnected(context)) {
            commenError(RC_NoNet, "");
            return;
        }
        try {
            if (jo == null) {
                commenError(RC_PARAE, "");
                return;
            }
            JSONObject jsonObject = new JSONObject();
            // Sends the stored session and user id, unlike forgetPassword, which sends "?" as
            // sessionId.
            jsonObject.put("method", "ModifyPassword");
            jsonObject.put("sessionId", NetWorkCommon.getSessionId(context));
            jsonObject.put("timestamp", Tools.getTimeStamp());
            jsonObject.put("version", getAppVersion());
            jsonObject.put("phoneType", "0");
            jsonObject.put("phoneModel", NetWorkCommon.phoneModel);
            jsonObject.put("phoneVersion", NetWorkCommon.phoneVersion);
            jsonObject.put("key", "YOUR_API_KEY");
            jsonObject.put("userId", UserInfo.getByKey(context, "userid"));
            jsonObject.put("parameters", jo);
            OkHttpUtils
                    .postString()
                    .url(NetWorkCommon.apiUrl)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .content(jsonObject.toString())
                    .build()
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 更新游记文件(未登录)
     *
     * @param stringCallback
     * @param jo
     */
    public void notRegisteredCheckAndSM(MyStringCallBackInner stringCallback, JSONObject jo) {

        // The same guard order as the other methods: offline first, then a null jo.
        if (!isNetworkConnected(context)) {
            commenError(RC_NoNet, "");
            return;
        }
        try {
            if (jo == null) {
                commenError(RC_PARAE, "");
                return;
            }
            JSONObject jsonObject = new JSONObject();
            // Despite the not-registered naming, the stored session and user id are sent: whatever
            // NetWorkCommon and UserInfo return on this device.
            jsonObject.put("method", "NotRegisteredCheckAndSM");
            jsonObject.put("sessionId", NetWorkCommon.getSessionId(context));
            jsonObject.put("timestamp", Tools.getTimeStamp());
            jsonObject.put("version", getAppVersion());
            jsonObject.put("phoneType", "0");
            jsonObject.put("phoneModel", NetWorkCommon.phoneModel);
            jsonObject.put("phoneVersion", NetWorkCommon.phoneVersion);
            jsonObject.put("key", "YOUR_API_KEY");
            jsonObject.put("userId", UserInfo.getByKey(context, "userid"));
            jsonObject.put("parameters", jo);
            OkHttpUtils
                    .postString()
                    .url(NetWorkCommon.apiUrl)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .content(jsonObject.toString())
                    .build()
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 更新游记文件(已登录)
     *
     * @param stringCallback
     * @param jo
     */
    public void registeredCheckAndSM(MyStringCallBackInner stringCallback, JSONObject jo) {

        // The standard guards precede the envelope.
        if (!isNetworkConnected(context)) {
            commenError(RC_NoNet, "");
            return;
        }
        try {
            if (jo == null) {
                commenError(RC_PARAE, "");
                return;
            }
            JSONObject jsonObject = new JSONObject();
            // Identical to notRegisteredCheckAndSM apart from this dispatch name,
            // "RegisteredCheckAndSM".
            jsonObject.put("method", "RegisteredCheckAndSM");
            jsonObject.put("sessionId", NetWorkCommon.getSessionId(context));
            jsonObject.put("timestamp", Tools.getTimeStamp());
            jsonObject.put("version", getAppVersion());
            jsonObject.put("phoneType", "0");
            jsonObject.put("phoneModel", NetWorkCommon.phoneModel);
            jsonObject.put("phoneVersion", NetWorkCommon.phoneVersion);
            jsonObject.put("key", "YOUR_API_KEY");
            jsonObject.put("userId", UserInfo.getByKey(context, "userid"));
            jsonObject.put("parameters", jo);
            OkHttpUtils
                    .postString()
                    .url(NetWorkCommon.apiUrl)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .content(jsonObject.toString())
                    .build()
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * APP配置信息检查
     *
     * @param stringCallback
     * @param jo
     */
    public void systemConfigUpdate(MyStringCallBackInner stringCallback, JSONObject jo) {

        // An offline configuration check returns after the toast, and nothing is updated locally
        // by this class.
        if (!isNetworkConnected(context)) {
            commenError(RC_NoNet, "");
            return;
        }
        try {
            if (jo == null) {
                commenError(RC_PARAE, "");
                return;
            }
            JSONObject jsonObject = new JSONObject();
            // Dispatch name "SystemConfigUpdate". Any local configuration version has to be sent
            // in jo.
            jsonObject.put("method", "SystemConfigUpdate");
            jsonObject.put("sessionId", NetWorkCommon.getSessionId(context));
            jsonObject.put("timestamp", Tools.getTimeStamp());
            jsonObject.put("version", getAppVersion());
            jsonObject.put("phoneType", "0");
            jsonObject.put("phoneModel", NetWorkCommon.phoneModel);
            jsonObject.put("phoneVersion", NetWorkCommon.phoneVersion);
            jsonObject.put("key", "YOUR_API_KEY");
            jsonObject.put("userId", UserInfo.getByKey(context, "userid"));
            jsonObject.put("parameters", jo);
            OkHttpUtils
                    .postString()
                    .url(NetWorkCommon.apiUrl)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .content(jsonObject.toString())
                    .build()
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取背景音乐
     *
     * @param stringCallback
     * @param jo
     */
    public void getBGMusic(MyStringCallBackInner stringCallback, JSONObject jo) {

        // The usual guards apply before the music list request.
        if (!isNetworkConnected(context)) {
            commenError(RC_NoNet, "");
            return;
        }
        try {
            if (jo == null) {
                commenError(RC_PARAE, "");
                return;
            }
            JSONObject jsonObject = new JSONObject();
            // Dispatch name "GetBGMusic", with the stored session and user id.
            jsonObject.put("method", "GetBGMusic");
            jsonObject.put("sessionId", NetWorkCommon.getSessionId(context));
            jsonObject.put("timestamp", Tools.getTimeStamp());
            jsonObject.put("version", getAppVersion());
            jsonObject.put("phoneType", "0");
            jsonObject.put("phoneModel", NetWorkCommon.phoneModel);
            jsonObject.put("phoneVersion", NetWorkCommon.phoneVersion);
            jsonObject.put("key", "YOUR_API_KEY");
            jsonObject.put("userId", UserInfo.getByKey(context, "userid"));
            jsonObject.put("parameters", jo);
            OkHttpUtils
                    .postString()
                    .url(NetWorkCommon.apiUrl)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .content(jsonObject.toString())
                    .build()
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取定位信息group
     *
     * @param stringCallback
     * @param jo
     */
    public void locationInfoNew(MyStringCallBackInner stringCallback, JSONObject jo) {
        // Offline calls return early, as in getLocationInfo.
        if (!isNetworkConnected(context)) {
            commenError(RC_NoNet, "");
            return;
        }
        try {
            if (jo == null) {
                commenError(RC_PARAE, "");
                return;
            }
            JSONObject jsonObject = new JSONObject();
            // Dispatch name "LocationInfoNew". The envelope is the same as getLocationInfo's; only
            // this name differs.
            jsonObject.put("method", "LocationInfoNew");
            jsonObject.put("sessionId", NetWorkCommon.getSessionId(context));
            jsonObject.put("timestamp", Tools.getTimeStamp());
            jsonObject.put("version", getAppVersion());
            jsonObject.put("phoneType", "0");
            jsonObject.put("phoneModel", NetWorkCommon.phoneModel);
            jsonObject.put("phoneVersion", NetWorkCommon.phoneVersion);
            jsonObject.put("key", "YOUR_API_KEY");
            jsonObject.put("userId", UserInfo.getByKey(context, "userid"));
            jsonObject.put("parameters", jo);
            OkHttpUtils
                    .postString()
                    .url(NetWorkCommon.apiUrl)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .content(jsonObject.toString())
                    .build()
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 更新用户头像
     *
     * @param stringCallback
     * @param jo
     */
    public void modifyUserHeadImages(MyStringCallBackInner stringCallback, JSONObject jo) {
        // Both guards run before any image data is serialised.
        if (!isNetworkConnected(context)) {
            commenError(RC_NoNet, "");
            return;
        }
        try {
            if (jo == null) {
                commenError(RC_PARAE, "");
                return;
            }
            JSONObject jsonObject = new JSONObject();
            // Sends "ModifyUserHeadImages", which differs from uploadUserHeadImages only in this
            // name. Both use default timeouts.
            jsonObject.put("method", "ModifyUserHeadImages");
            jsonObject.put("sessionId", NetWorkCommon.getSessionId(context));
            jsonObject.put("timestamp", Tools.getTimeStamp());
            jsonObject.put("version", getAppVersion());
            jsonObject.put("phoneType", "0");
            jsonObject.put("phoneModel", NetWorkCommon.phoneModel);
            jsonObject.put("phoneVersion", NetWorkCommon.phoneVersion);
            jsonObject.put("key", "YOUR_API_KEY");
            jsonObject.put("userId", UserInfo.getByKey(context, "userid"));
            jsonObject.put("parameters", jo);
            OkHttpUtils
                    .postString()
                    .url(NetWorkCommon.apiUrl)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .content(jsonObject.toString())
                    .build()
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * 新增所有房间名字
     *
     * @param stringCallback
     * @param jo
     */
    public void uploadWorkRoom(MyStringCallBackInner stringCallback, JSONObject jo) {
        // Offline, the room names are not sent and the caller gets only the toast.
        if (!isNetworkConnected(context)) {
            commenError(RC_NoNet, "");
            return;
        }
        try {
            if (jo == null) {
                commenError(RC_PARAE, "");
                return;
            }
            JSONObject jsonObject = new JSONObject();
            // Dispatch name "UploadWorkRoom". All room names travel together inside jo.
            jsonObject.put("method", "UploadWorkRoom");
            jsonObject.put("sessionId", NetWorkCommon.getSessionId(context));
            jsonObject.put("timestamp", Tools.getTimeStamp());
            jsonObject.put("version", getAppVersion());
            jsonObject.put("phoneType", "0");
            jsonObject.put("phoneModel", NetWorkCommon.phoneModel);
            jsonObject.put("phoneVersion", NetWorkCommon.phoneVersion);
            jsonObject.put("key", "YOUR_API_KEY");
            jsonObject.put("userId", UserInfo.getByKey(context, "userid"));
            jsonObject.put("parameters", jo);
            OkHttpUtils
                    .postString()
                    .url(NetWorkCommon.apiUrl)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .content(jsonObject.toString())
                    .build()
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * 查询所有房间名字
     *
     * @param stringCallback
     * @param jo
     */
    public void SearchWorkRoom(MyStringCallBackInner stringCallback, JSONObject jo) {
        // The same guards as uploadWorkRoom.
        if (!isNetworkConnected(context)) {
            commenError(RC_NoNet, "");
            return;
        }
        try {
            if (jo == null) {
                commenError(RC_PARAE, "");
                return;
            }
            JSONObject jsonObject = new JSONObject();
            // Dispatch name "SearchWorkRoom". This Java method is the only one here whose name
            // starts with a capital letter; callers must use SearchWorkRoom.
            jsonObject.put("method", "SearchWorkRoom");
            jsonObject.put("sessionId", NetWorkCommon.getSessionId(context));
            jsonObject.put("timestamp", Tools.getTimeStamp());
            jsonObject.put("version", getAppVersion());
            jsonObject.put("phoneType", "0");
            jsonObject.put("phoneModel", NetWorkCommon.phoneModel);
            jsonObject.put("phoneVersion", NetWorkCommon.phoneVersion);
            jsonObject.put("key", "YOUR_API_KEY");
            jsonObject.put("userId", UserInfo.getByKey(context, "userid"));
            jsonObject.put("parameters", jo);
            OkHttpUtils
                    .postString()
                    .url(NetWorkCommon.apiUrl)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .content(jsonObject.toString())
                    .build()
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 搜索所有目的地
     *
     * @param stringCallback
     * @param jo
     */
    public void destinationSearch(MyStringCallBackInner stringCallback, JSONObject jo) {
        // The standard guards apply before a destination search is sent.
        if (!isNetworkConnected(context)) {
            commenError(RC_NoNet, "");
            return;
        }
        try {
            if (jo == null) {
                commenError(RC_PARAE, "");
                return;
            }
            JSONObject jsonObject = new JSONObject();
            // Dispatch name "DestinationSearch". destinationSearchAll sends
            // "DestinationSearchAll".
            jsonObject.put("method", "DestinationSearch");
            jsonObject.put("sessionId", NetWorkCommon.getSessionId(context));
            jsonObject.put("timestamp", Tools.getTimeStamp());
            jsonObject.put("version", getAppVersion());
            jsonObject.put("phoneType", "0");
            jsonObject.put("phoneModel", NetWorkCommon.phoneModel);
            jsonObject.put("phoneVersion", NetWorkCommon.phoneVersion);
            jsonObject.put("key", "YOUR_API_KEY");
            jsonObject.put("userId", UserInfo.getByKey(context, "userid"));
            jsonObject.put("parameters", jo);
            OkHttpUtils
                    .postString()
                    .url(NetWorkCommon.apiUrl)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .content(jsonObject.toString())
                    .build()
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取用户信息
     *
     * @param stringCallback
     * @param jo
     */
    public void getUser(MyStringCallBackInner stringCallback, JSONObject jo) {
        // Returns on the usual guards without calling the callback.
        if (!isNetworkConnected(context)) {
            commenError(RC_NoNet, "");
            return;
        }
        try {
            if (jo == null) {
                commenError(RC_PARAE, "");
                return;
            }
            JSONObject jsonObject = new JSONObject();
            // Sends "GetUser", a different server name from getUserInfo's "GetUserInfoNew".
            jsonObject.put("method", "GetUser");
            jsonObject.put("sessionId", NetWorkCommon.getSessionId(context));
            jsonObject.put("timestamp", Tools.getTimeStamp());
            jsonObject.put("version", getAppVersion());
            jsonObject.put("phoneType", "0");
            jsonObject.put("phoneModel", NetWorkCommon.phoneModel);
            jsonObject.put("phoneVersion", NetWorkCommon.phoneVersion);
            jsonObject.put("key", "YOUR_API_KEY");
            jsonObject.put("userId", UserInfo.getByKey(context, "userid"));
            jsonObject.put("parameters", jo);
            OkHttpUtils
                    .postString()
                    .url(NetWorkCommon.apiUrl)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .content(jsonObject.toString())
                    .build()
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存游记
     *
     * @param stringCallback
     * @param jo
     */
    public void releaseJourney(MyStringCallBackInner stringCallback, JSONObject jo) {
        // When offline, the journey is not saved on the server by this call; only the toast
        // appears.
        if (!isNetworkConnected(context)) {
            commenError(RC_NoNet, "");
            return;
        }
        try {
            if (jo == null) {
                commenError(RC_PARAE, "");
                return;
            }
            JSONObject jsonObject = new JSONObject();
            // Dispatch name "ReleaseJourney". The journey content travels inside jo.
            jsonObject.put("method", "ReleaseJourney");
            jsonObject.put("sessionId", NetWorkCommon.getSessionId(context));
            jsonObject.put("timestamp", Tools.getTimeStamp());
            jsonObject.put("version", getAppVersion());
            jsonObject.put("phoneType", "0");
            jsonObject.put("phoneModel", NetWorkCommon.phoneModel);
            jsonObject.put("phoneVersion", NetWorkCommon.phoneVersion);
            jsonObject.put("key", "YOUR_API_KEY");
            jsonObject.put("userId", UserInfo.getByKey(context, "userid"));
            jsonObject.put("parameters", jo);
            OkHttpUtils
                    .postString()
                    .url(NetWorkCommon.apiUrl)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .content(jsonObject.toString())
                    .build()
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //获取用户游记列表(新)
    public void getJourneyNew(MyStringCallBackInner stringCallback, JSONObject jo) {
        // The same guards as getJourney.
        if (!isNetworkConnected(context)) {
            commenError(RC_NoNet, "");
            return;
        }
        try {
            if (jo == null) {
                commenError(RC_PARAE, "");
                return;
            }
            JSONObject jsonObject = new JSONObject();
            // Dispatch name "GetJourneyNew". getJourney and getJourneyNew2 send "GetJourney" and
            // "GetJourneyNew2".
            jsonObject.put("method", "GetJourneyNew");
            jsonObject.put("sessionId", NetWorkCommon.getSessionId(context));
            jsonObject.put("timestamp", Tools.getTimeStamp());
            jsonObject.put("version", getAppVersion());
            jsonObject.put("phoneType", "0");
            jsonObject.put("phoneModel", NetWorkCommon.phoneModel);
            jsonObject.put("phoneVersion", NetWorkCommon.phoneVersion);
            jsonObject.put("key", "YOUR_API_KEY");
            jsonObject.put("userId", UserInfo.getByKey(context, "userid"));
            jsonObject.put("parameters", jo);
            OkHttpUtils
                    .postString()
                    .url(NetWorkCommon.apiUrl)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .content(jsonObject.toString())
                    .build()
                    .execute(stringCallback);


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //获取用户游记列表
    public void getJourneyNew2(MyStringCallBackInner stringCallback, JSONObject jo) {

        // The standard guards apply.
        if (!isNetworkConnected(context)) {
            commenError(RC_NoNet, "");
            return;
        }
        try {
            if (jo == null) {
                commenError(RC_PARAE, "");
                return;
            }
            JSONObject jsonObject = new JSONObject();
            // Dispatch name "GetJourneyNew2". Apart from this string the request equals
            // getJourneyNew.
            jsonObject.put("method", "GetJourneyNew2");
            jsonObject.put("sessionId", NetWorkCommon.getSessionId(context));
            jsonObject.put("timestamp", Tools.getTimeStamp());
            jsonObject.put("version", getAppVersion());
            jsonObject.put("phoneType", "0");
            jsonObject.put("phoneModel", NetWorkCommon.phoneModel);
            jsonObject.put("phoneVersion", NetWorkCommon.phoneVersion);
            jsonObject.put("key", "YOUR_API_KEY");
            jsonObject.put("userId", UserInfo.getByKey(context, "userid"));
            jsonObject.put("parameters", jo);
            OkHttpUtils
                    .postString()
                    .url(NetWorkCommon.apiUrl)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .content(jsonObject.toString())
                    .build()
                    .execute(stringCallback);


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 游记详情数据
     *
     * @param stringCallback
     */
    public void getTravelList(MyStringCallBackInner stringCallback, JSONObject jo) {
        // Offline or null jo return after a toast.
        if (!isNetworkConnected(context)) {
            commenError(RC_NoNet, "");
            return;
        }
        try {
            if (jo == null) {
                commenError(RC_PARAE, "");
                return;
            }
            JSONObject jsonObject = new JSONObject();
            // Dispatch name "GetTravelList", with the stored session and user id.
            jsonObject.put("method", "GetTravelList");
            jsonObject.put("sessionId", NetWorkCommon.getSessionId(context));
            jsonObject.put("timestamp", Tools.getTimeStamp());
            jsonObject.put("version", getAppVersion());
            jsonObject.put("phoneType", "0");
            jsonObject.put("phoneModel", NetWorkCommon.phoneModel);
            jsonObject.put("phoneVersion", NetWorkCommon.phoneVersion);
            jsonObject.put("key", "YOUR_API_KEY");
            jsonObject.put("userId", UserInfo.getByKey(context, "userid"));
            jsonObject.put("parameters", jo);
            OkHttpUtils
                    .postString()
                    .url(NetWorkCommon.apiUrl)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .content(jsonObject.toString())
                    .build()
                    .execute(stringCallback);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 修改游记名
     *
     * @param stringCallback
     */
    public void changeJourneyName(MyStringCallBackInner stringCallback, JSONObject jo) {
        // The usual guards run before a rename is sent.
        if (!isNetworkConnected(context)) {
            commenError(RC_NoNet, "");
            return;
        }
        try {
            if (jo == null) {
                commenError(RC_PARAE, "");
                return;
            }
            JSONObject jsonObject = new JSONObject();
            // Dispatch name "ChangeJourneyName". Both the journey and its new name have to be
            // inside jo.
            jsonObject.put("method", "ChangeJourneyName");
            jsonObject.put("sessionId", NetWorkCommon.getSessionId(context));
            jsonObject.put("timestamp", Tools.getTimeStamp());
            jsonObject.put("version", getAppVersion());
            jsonObject.put("phoneType", "0");
            jsonObject.put("phoneModel", NetWorkCommon.phoneModel);
            jsonObject.put("phoneVersion", NetWorkCommon.phoneVersion);
            jsonObject.put("key", "YOUR_API_KEY");
            jsonObject.put("userId", UserInfo.getByKey(context, "userid"));
            jsonObject.put("parameters", jo);
            OkHttpUtils
                    .postString()
                    .url(NetWorkCommon.apiUrl)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .content(jsonObject.toString())
                    .build()
                    .execute(stringCallback);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 游记大厅列表数据
     *
     * @param stringCallback
     */
    public void getWorkRoom(MyStringCallBackInner stringCallback, JSONObject jo) {
        // Offline, the hall list is not requested, so the caller keeps whatever it was showing.
        if (!isNetworkConnected(context)) {
            commenError(RC_NoNet, "");
            return;
        }
        try {
            if (jo == null) {
                commenError(RC_PARAE, "");
                return;
            }
            JSONObject jsonObject = new JSONObject();
            // Sends "GetWorkRoom". searchWorkRoom's server name is "SearchWorkRoom", so the two
            // map to separate server methods.
            jsonObject.put("method", "GetWorkRoom");
            jsonObject.put("sessionId", NetWorkCommon.getSessionId(context));
            jsonObject.put("timestamp", Tools.getTimeStamp());
            jsonObject.put("version", getAppVersion());
            jsonObject.put("phoneType", "0");
            jsonObject.put("phoneModel", NetWorkCommon.phoneModel);
            jsonObject.put("phoneVersion", NetWorkCommon.phoneVersion);
            jsonObject.put("key", "YOUR_API_KEY");
            jsonObject.put("userId", UserInfo.getByKey(context, "userid"));
            jsonObject.put("parameters", jo);
            OkHttpUtils
                    .postString()
                    .url(NetWorkCommon.apiUrl)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .content(jsonObject.toString())
                    .build()
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 新增某天的路线图城市
     *
     * @param stringCallback
     */
    public void uploadJourneyCity(MyStringCallBackInner stringCallback, JSONObject jo) {
        // The standard guards apply before the city is added.
        if (!isNetworkConnected(context)) {
            commenError(RC_NoNet, "");
            return;
        }
        try {
            if (jo == null) {
                commenError(RC_PARAE, "");
                return;
            }
            JSONObject jsonObject = new JSONObject();
            // Dispatch name "UploadJourneyCity".
            jsonObject.put("method", "UploadJourneyCity");
            jsonObject.put("sessionId", NetWorkCommon.getSessionId(context));
            jsonObject.put("timestamp", Tools.getTimeStamp());
            jsonObject.put("version", getAppVersion());
            jsonObject.put("phoneType", "0");
            jsonObject.put("phoneModel", NetWorkCommon.phoneModel);
            jsonObject.put("phoneVersion", NetWorkCommon.phoneVersion);
            jsonObject.put("key", "YOUR_API_KEY");
            jsonObject.put("userId", UserInfo.getByKey(context, "userid"));
            jsonObject.put("parameters", jo);
            OkHttpUtils
                    .postString()
                    .url(NetWorkCommon.apiUrl)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .content(jsonObject.toString())
                    .build()
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 搜索到某天的路线图城市
     *
     * @param stringCallback
     */
    public void getJourneyCity(MyStringCallBackInner stringCallback, JSONObject jo) {
        // The same guards as uploadJourneyCity.
        if (!isNetworkConnected(context)) {
            commenError(RC_NoNet, "");
            return;
        }
        try {
            if (jo == null) {
                commenError(RC_PARAE, "");
                return;
            }
            JSONObject jsonObject = new JSONObject();
            // The method string is sent exactly as written, starting with a lower-case letter,
            // unlike most dispatch names in this class.
            jsonObject.put("method", "getJourneyCity");
            jsonObject.put("sessionId", NetWorkCommon.getSessionId(context));
            jsonObject.put("timestamp", Tools.getTimeStamp());
            jsonObject.put("version", getAppVersion());
            jsonObject.put("phoneType", "0");
            jsonObject.put("phoneModel", NetWorkCommon.phoneModel);
            jsonObject.put("phoneVersion", NetWorkCommon.phoneVersion);
            jsonObject.put("key", "YOUR_API_KEY");
            jsonObject.put("userId", UserInfo.getByKey(context, "userid"));
            jsonObject.put("parameters", jo);
            OkHttpUtils
                    .postString()
                    .url(NetWorkCommon.apiUrl)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .content(jsonObject.toString())
                    .build()
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 将选择的城市用jsonArray格式提交
     *
     * @param stringCallback
     */
    public void uploadJourneyLocation(MyStringCallBackInner stringCallback, JSONObject jo) {
        // The usual guards apply.
        if (!isNetworkConnected(context)) {
            commenError(RC_NoNet, "");
            return;
        }
        try {
            if (jo == null) {
                commenError(RC_PARAE, "");
                return;
            }
            JSONObject jsonObject = new JSONObject();
            // Dispatch name "UploadJourneyLocation". The signature accepts only a JSONObject, so
            // the selected cities' JSONArray has to sit inside jo.
            jsonObject.put("method", "UploadJourneyLocation");
            jsonObject.put("sessionId", NetWorkCommon.getSessionId(context));
            jsonObject.put("timestamp", Tools.getTimeStamp());
            jsonObject.put("version", getAppVersion());
            jsonObject.put("phoneType", "0");
            jsonObject.put("phoneModel", NetWorkCommon.phoneModel);
            jsonObject.put("phoneVersion", NetWorkCommon.phoneVersion);
            jsonObject.put("key", "YOUR_API_KEY");
            jsonObject.put("userId", UserInfo.getByKey(context, "userid"));
            jsonObject.put("parameters", jo);
            OkHttpUtils
                    .postString()
                    .url(NetWorkCommon.apiUrl)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .content(jsonObject.toString())
                    .build()
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 搜索某天路线图数据
     *
     * @param stringCallback
     */
    public void getJourneyLocation(MyStringCallBackInner stringCallback, JSONObject jo) {
        // The standard guards precede the lookup.
        if (!isNetworkConnected(context)) {
            commenError(RC_NoNet, "");
            return;
        }
        try {
            if (jo == null) {
                commenError(RC_PARAE, "");
                return;
            }
            JSONObject jsonObject = new JSONObject();
            // Like getJourneyCity, this dispatch name starts with a lower-case letter and is sent
            // exactly as written.
            jsonObject.put("method", "getJourneyLocation");
            jsonObject.put("sessionId", NetWorkCommon.getSessionId(context));
            jsonObject.put("timestamp", Tools.getTimeStamp());
            jsonObject.put("version", getAppVersion());
            jsonObject.put("phoneType", "0");
            jsonObject.put("phoneModel", NetWorkCommon.phoneModel);
            jsonObject.put("phoneVersion", NetWorkCommon.phoneVersion);
            jsonObject.put("key", "YOUR_API_KEY");
            jsonObject.put("userId", UserInfo.getByKey(context, "userid"));
            jsonObject.put("parameters", jo);
            OkHttpUtils
                    .postString()
                    .url(NetWorkCommon.apiUrl)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .content(jsonObject.toString())
                    .build()
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //登录（未注册）
    public void unionLoginWithPhone(MyStringCallBackInner stringCallback, JSONObject jo) {
        {

            // The extra braces around the body only form a nested block. The guards and the
            // request behave as in the other methods.
            if (!isNetworkConnected(context)) {
                commenError(RC_NoNet, "");
                return;
            }
            try {
                if (jo == null) {
                    commenError(RC_PARAE, "");
                    return;
                }
                JSONObject jsonObject = new JSONObject();
                // Dispatch name "UnionLoginWithPhone".
                jsonObject.put("method", "UnionLoginWithPhone");
                jsonObject.put("sessionId", NetWorkCommon.getSessionId(context));
                jsonObject.put("timestamp", Tools.getTimeStamp());
                jsonObject.put("version", getAppVersion());
                jsonObject.put("phoneType", "0");
                jsonObject.put("phoneModel", NetWorkCommon.phoneModel);
                jsonObject.put("phoneVersion", NetWorkCommon.phoneVersion);
                jsonObject.put("key", "YOUR_API_KEY");
                // userId is the literal "?" while sessionId is the stored one. This mix is shared
                // with hasPassword, unionLoginWithOutPhone and getTravelByUser.
                jsonObject.put("userId", "?");
                jsonObject.put("parameters", jo);
                OkHttpUtils
                        .postString()
                        .url(NetWorkCommon.apiUrl)
                        .mediaType(MediaType.parse("application/json; charset=utf-8"))
                        .content(jsonObject.toString())
                        .build()
                        .execute(stringCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //登录（已注册）
    public void hasPassword(MyStringCallBackInner stringCallback, JSONObject jo) {
        // Offline or null jo return before the password-existence check is sent.
        if (!isNetworkConnected(context)) {
            commenError(RC_NoNet, "");
            return;
        }
        try {
            if (jo == null) {
                commenError(RC_PARAE, "");
                return;
            }
            JSONObject jsonObject = new JSONObject();
            // Dispatch name "HasPassword".
            jsonObject.put("method", "HasPassword");
            jsonObject.put("sessionId", NetWorkCommon.getSessionId(context));
            jsonObject.put("timestamp", Tools.getTimeStamp());
            jsonObject.put("version", getAppVersion());
            jsonObject.put("phoneType", "0");
            jsonObject.put("phoneModel", NetWorkCommon.phoneModel);
            jsonObject.put("phoneVersion", NetWorkCommon.phoneVersion);
            jsonObject.put("key", "YOUR_API_KEY");
            // userId is "?" here too, so any account identifier has to be inside jo.
            jsonObject.put("userId", "?");
            jsonObject.put("parameters", jo);
            OkHttpUtils
                    .postString()
                    .url(NetWorkCommon.apiUrl)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .content(jsonObject.toString())
                    .build()
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //非验证码登录
    public void unionLoginWithOutPhone(MyStringCallBackInner stringCallback, JSONObject jo) {
        // The standard guards apply.
        if (!isNetworkConnected(context)) {
            commenError(RC_NoNet, "");
            return;
        }
        try {
            if (jo == null) {
                commenError(RC_PARAE, "");
                return;
            }
            JSONObject jsonObject = new JSONObject();
            // Dispatch name "UnionLoginWithOutPhone".
            jsonObject.put("method", "UnionLoginWithOutPhone");
            jsonObject.put("sessionId", NetWorkCommon.getSessionId(context));
            jsonObject.put("timestamp", Tools.getTimeStamp());
            jsonObject.put("version", getAppVersion());
            jsonObject.put("phoneType", "0");
            jsonObject.put("phoneModel", NetWorkCommon.phoneModel);
            jsonObject.put("phoneVersion", NetWorkCommon.phoneVersion);
            jsonObject.put("key", "YOUR_API_KEY");
            // Sends "?" as userId with the stored session, like unionLoginWithPhone.
            jsonObject.put("userId", "?");
            jsonObject.put("parameters", jo);
            OkHttpUtils
                    .postString()
                    .url(NetWorkCommon.apiUrl)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .content(jsonObject.toString())
                    .build()
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //非验证码登录之后的提交游记
    public void getTravelByUser(MyStringCallBackInner stringCallback, JSONObject jo) {
        // The usual guards run before the travel submission.
        if (!isNetworkConnected(context)) {
            commenError(RC_NoNet, "");
            return;
        }
        try {
            if (jo == null) {
                commenError(RC_PARAE, "");
                return;
            }
            JSONObject jsonObject = new JSONObject();
            // Dispatch name "GetTravelByUser", although the comment above describes it as
            // submitting a journey; only this string reaches the server.
            jsonObject.put("method", "GetTravelByUser");
            jsonObject.put("sessionId", NetWorkCommon.getSessionId(context));
            jsonObject.put("timestamp", Tools.getTimeStamp());
            jsonObject.put("version", getAppVersion());
            jsonObject.put("phoneType", "0");
            jsonObject.put("phoneModel", NetWorkCommon.phoneModel);
            jsonObject.put("phoneVersion", NetWorkCommon.phoneVersion);
            jsonObject.put("key", "YOUR_API_KEY");
            // userId is "?" here as well. The envelope names no stored user for this request.
            jsonObject.put("userId", "?");
            jsonObject.put("parameters", jo);
            OkHttpUtils
                    .postString()
                    .url(NetWorkCommon.apiUrl)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .content(jsonObject.toString())
                    .build()
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询某个景点的游记
     *
     * @param stringCallback
     * @param jo
     */
    public void startQueryForPart(MyStringCallBack stringCallback, JSONObject jo) {
        // Takes MyStringCallBack rather than MyStringCallBackInner, and execute accepts it the
        // same way. The offline and null-parameter paths still notify neither callback type.
        if (!isNetworkConnected(context)) {
            commenError(RC_NoNet, "");
            return;
        }
        try {
            if (jo == null) {
                commenError(RC_PARAE, "");
                return;
            }
            JSONObject jsonObject = new JSONObject();
            // Dispatch name "StartQueryForPart", sent with the stored session and "?" as userId.
            jsonObject.put("method", "StartQueryForPart");
            jsonObject.put("sessionId", NetWorkCommon.getSessionId(context));
            jsonObject.put("timestamp", Tools.getTimeStamp());
            jsonObject.put("version", getAppVersion());
            jsonObject.put("phoneType", "0");
            jsonObject.put("phoneModel", NetWorkCommon.phoneModel);
            jsonObject.put("phoneVersion", NetWorkCommon.phoneVersion);
            jsonObject.put("key", "YOUR_API_KEY");
            jsonObject.put("userId", "?");
            jsonObject.put("parameters", jo);
            OkHttpUtils
                    .postString()
                    .url(NetWorkCommon.apiUrl)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .content(jsonObject.toString())
                    .build()
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 分享没有多媒体数据的游记
     *
     * @param stringCallback
     */
    public void shareTravelByDetail(MyStringCallBack stringCallback, JSONObject jo) {
        // Same callback type as startQueryForPart and the same connectivity guard.
        if (!isNetworkConnected(context)) {
            commenError(RC_NoNet, "");
            return;
        }
        try {
            // Uses if/else instead of an early return. The effect is the same: a null jo shows the
            // parameter toast and nothing is sent.
            if (jo == null) {
                commenError(RC_PARAE, "");
            } else {
                JSONObject jsonObject = new JSONObject();
                // Sends "ShareTravelByDetailV2", the second name in this class with a V2 suffix.
                jsonObject.put("method", "ShareTravelByDetailV2");
                jsonObject.put("sessionId", NetWorkCommon.getSessionId(context));
                jsonObject.put("timestamp", Tools.getTimeStamp());
                jsonObject.put("version", getAppVersion());
                jsonObject.put("phoneType", "0");
                jsonObject.put("phoneModel", NetWorkCommon.phoneModel);
                jsonObject.put("phoneVersion", NetWorkCommon.phoneVersion);
                jsonObject.put("key", "YOUR_API_KEY");
                jsonObject.put("userId", "?");
                jsonObject.put("parameters", jo);
                OkHttpUtils
                        .postString()
                        .url(NetWorkCommon.apiUrl)
                        .mediaType(MediaType.parse("application/json; charset=utf-8"))
                        .content(jsonObject.toString())
                        .build()
                        .execute(stringCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //赚取积分
    public void addUserPoint(MyStringCallBack stringCallback, JSONObject jo) {
        // Offline, no points are requested, and the MyStringCallBack passed in is not called.
        if (!isNetworkConnected(context)) {
            commenError(RC_NoNet, "");
            return;
        }
        try {
            // A null jo shows the parameter toast through the if branch; the request is built only
            // in the else branch.
            if (jo == null) {
                commenError(RC_PARAE, "");
            } else {
                JSONObject jsonObject = new JSONObject();
                // Dispatch name "AddUserPoint".
                jsonObject.put("method", "AddUserPoint");
                jsonObject.put("sessionId", NetWorkCommon.getSessionId(context));
                jsonObject.put("timestamp", Tools.getTimeStamp());
                jsonObject.put("version", getAppVersion());
                jsonObject.put("phoneType", "0");
                jsonObject.put("phoneModel", NetWorkCommon.phoneModel);
                jsonObject.put("phoneVersion", NetWorkCommon.phoneVersion);
                jsonObject.put("key", "YOUR_API_KEY");
                // userId is the literal "?", so the account credited can only be identified
                // through the stored session or through jo.
                jsonObject.put("userId", "?");
                jsonObject.put("parameters", jo);
                OkHttpUtils
                        .postString()
                        .url(NetWorkCommon.apiUrl)
                        .mediaType(MediaType.parse("application/json; charset=utf-8"))
                        .content(jsonObject.toString())
                        .build()
                        .execute(stringCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //游记编辑页面获取数据（get旧游记数据）
    public void getJourneyByDay2(MyStringCallBackInner stringCallback, JSONObject jo) {
        // The standard guards apply.
        if (!isNetworkConnected(context)) {
            commenError(RC_NoNet, "");
            return;
        }
        try {
            if (jo == null) {
                commenError(RC_PARAE, "");
                return;
            }
            JSONObject jsonObject = new JSONObject();
            // Dispatch name "GetJourneyByDay2". It is separate from "GetJourneyByDay", which
            // getJourneyByDay sends.
            jsonObject.put("method", "GetJourneyByDay2");
            jsonObject.put("sessionId", NetWorkCommon.getSessionId(context));
            jsonObject.put("timestamp", Tools.getTimeStamp());
            jsonObject.put("version", getAppVersion());
            jsonObject.put("phoneType", "0");
            jsonObject.put("phoneModel", NetWorkCommon.phoneModel);
            jsonObject.put("phoneVersion", NetWorkCommon.phoneVersion);
            jsonObject.put("key", "YOUR_API_KEY");
            jsonObject.put("userId", UserInfo.getByKey(context, "userid"));
            jsonObject.put("parameters", jo);
            OkHttpUtils
                    .postString()
                    .url(NetWorkCommon.apiUrl)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .content(jsonObject.toString())
                    .build()
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //获取是否未上传游记
    public void whetherHadNotUpLoadData(MyStringCallBackInner stringCallback, JSONObject jo) {
        // Offline, the check for unsent journeys returns nothing, which a caller must not read as
        // "none pending".
        if (!isNetworkConnected(context)) {
            commenError(RC_NoNet, "");
            return;
        }
        try {
            if (jo == null) {
                commenError(RC_PARAE, "");
                return;
            }
            JSONObject jsonObject = new JSONObject();
            // Dispatch name "WhetherHadNotUpLoadData", sent with the stored session and user id.
            jsonObject.put("method", "WhetherHadNotUpLoadData");
            jsonObject.put("sessionId", NetWorkCommon.getSessionId(context));
            jsonObject.put("timestamp", Tools.getTimeStamp());
            jsonObject.put("version", getAppVersion());
            jsonObject.put("phoneType", "0");
            jsonObject.put("phoneModel", NetWorkCommon.phoneModel);
            jsonObject.put("phoneVersion", NetWorkCommon.phoneVersion);
            jsonObject.put("key", "YOUR_API_KEY");
            jsonObject.put("userId", UserInfo.getByKey(context, "userid"));
            jsonObject.put("parameters", jo);
            OkHttpUtils
                    .postString()
                    .url(NetWorkCommon.apiUrl)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .content(jsonObject.toString())
                    .build()
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //获取所有的编辑游记的数据(主要用于在线编辑游记网页)
    public void getAllTravelData(MyStringCallBackInner stringCallback, JSONObject jo) {
        // The usual guards precede the bulk request.
        if (!isNetworkConnected(context)) {
            commenError(RC_NoNet, "");
            return;
        }
        try {
            if (jo == null) {
                commenError(RC_PARAE, "");
                return;
            }
            JSONObject jsonObject = new JSONObject();
            // Dispatch name "GetAllTravelData". The whole editing data set comes back through the
            // callback in one response.
            jsonObject.put("method", "GetAllTravelData");
            jsonObject.put("sessionId", NetWorkCommon.getSessionId(context));
            jsonObject.put("timestamp", Tools.getTimeStamp());
            jsonObject.put("version", getAppVersion());
            jsonObject.put("phoneType", "0");
            jsonObject.put("phoneModel", NetWorkCommon.phoneModel);
            jsonObject.put("phoneVersion", NetWorkCommon.phoneVersion);
            jsonObject.put("key", "YOUR_API_KEY");
            jsonObject.put("userId", UserInfo.getByKey(context, "userid"));
            jsonObject.put("parameters", jo);
            OkHttpUtils
                    .postString()
                    .url(NetWorkCommon.apiUrl)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .content(jsonObject.toString())
                    .build()
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //1.（调用后台编辑好的数据）比较的方法
    public void getCompareTravelData(MyStringCallBackInner stringCallback, JSONObject jo) {
        // The standard guards apply.
        if (!isNetworkConnected(context)) {
            commenError(RC_NoNet, "");
            return;
        }
        try {
            if (jo == null) {
                commenError(RC_PARAE, "");
                return;
            }
            JSONObject jsonObject = new JSONObject();
            // Dispatch name "GetCompareTravelData".
            jsonObject.put("method", "GetCompareTravelData");
            jsonObject.put("sessionId", NetWorkCommon.getSessionId(context));
            jsonObject.put("timestamp", Tools.getTimeStamp());
            jsonObject.put("version", getAppVersion());
            jsonObject.put("phoneType", "0");
            jsonObject.put("phoneModel", NetWorkCommon.phoneModel);
            jsonObject.put("phoneVersion", NetWorkCommon.phoneVersion);
            jsonObject.put("key", "YOUR_API_KEY");
            jsonObject.put("userId", UserInfo.getByKey(context, "userid"));
            jsonObject.put("parameters", jo);
            OkHttpUtils
                    .postString()
                    .url(NetWorkCommon.apiUrl)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .content(jsonObject.toString())
                    .build()
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //1.（调用后台编辑好的数据）
    public void getTravelDataByIds(MyStringCallBackInner stringCallback, JSONObject jo) {
        // Offline or null jo return after a toast.
        if (!isNetworkConnected(context)) {
            commenError(RC_NoNet, "");
            return;
        }
        try {
            if (jo == null) {
                commenError(RC_PARAE, "");
                return;
            }
            JSONObject jsonObject = new JSONObject();
            // Dispatch name "GetTravelDataByIds". The list of ids has to be inside jo.
            jsonObject.put("method", "GetTravelDataByIds");
            jsonObject.put("sessionId", NetWorkCommon.getSessionId(context));
            jsonObject.put("timestamp", Tools.getTimeStamp());
            jsonObject.put("version", getAppVersion());
            jsonObject.put("phoneType", "0");
            jsonObject.put("phoneModel", NetWorkCommon.phoneModel);
            jsonObject.put("phoneVersion", NetWorkCommon.phoneVersion);
            jsonObject.put("key", "YOUR_API_KEY");
            jsonObject.put("userId", UserInfo.getByKey(context, "userid"));
            jsonObject.put("parameters", jo);
            OkHttpUtils
                    .postString()
                    .url(NetWorkCommon.apiUrl)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .content(jsonObject.toString())
                    .build()
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //新增上传旧游记数据显示状态,跟网页端相关
    public void addMobileCodeToOldTravelData(MyStringCallBackInner stringCallback, JSONObject jo) {
        // The usual guards run first.
        if (!isNetworkConnected(context)) {
            commenError(RC_NoNet, "");
            return;
        }
        try {
            if (jo == null) {
                commenError(RC_PARAE, "");
                return;
            }
            JSONObject jsonObject = new JSONObject();
            // Dispatch name "AddMobileCodeToOldTravelData", sent with the stored session and user
            // id.
            jsonObject.put("method", "AddMobileCodeToOldTravelData");
            jsonObject.put("sessionId", NetWorkCommon.getSessionId(context));
            jsonObject.put("timestamp", Tools.getTimeStamp());
            jsonObject.put("version", getAppVersion());
            jsonObject.put("phoneType", "0");
            jsonObject.put("phoneModel", NetWorkCommon.phoneModel);
            jsonObject.put("phoneVersion", NetWorkCommon.phoneVersion);
            jsonObject.put("key", "YOUR_API_KEY");
            jsonObject.put("userId", UserInfo.getByKey(context, "userid"));
            jsonObject.put("parameters", jo);
            OkHttpUtils
                    .postString()
                    .url(NetWorkCommon.apiUrl)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .content(jsonObject.toString())
                    .build()
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 保存用户位置信息（当使用LBS时提交该信息）
     *
     * @param stringCallback
     */
    public void userLocInfo(MyStringCallBackInner stringCallback, JSONObject jo) {
        // Offline, the position report is skipped and not stored for a later retry.
        if (!isNetworkConnected(context)) {
            commenError(RC_NoNet, "");
            return;
        }
        try {
            // Like shareTravelByDetail, this method uses if/else rather than an early return for a
            // null jo; the outcome is the same.
            if (jo == null) {
                commenError(RC_PARAE, "");
            } else {
                JSONObject jsonObject = new JSONObject();
                // Dispatch name "UserLocInfo". The coordinates travel inside jo.
                jsonObject.put("method", "UserLocInfo");
                jsonObject.put("sessionId", NetWorkCommon.getSessionId(context));
                jsonObject.put("timestamp", Tools.getTimeStamp());
                jsonObject.put("version", getAppVersion());
                jsonObject.put("phoneType", "0");
                jsonObject.put("phoneModel", NetWorkCommon.phoneModel);
                jsonObject.put("phoneVersion", NetWorkCommon.phoneVersion);
                jsonObject.put("key", "YOUR_API_KEY");
                jsonObject.put("userId", UserInfo.getByKey(context, "userid"));
                jsonObject.put("parameters", jo);
                OkHttpUtils
                        .postString()
                        .url(NetWorkCommon.apiUrl)
                        .mediaType(MediaType.parse("application/json; charset=utf-8"))
                        .content(jsonObject.toString())
                        .build()
                        .execute(stringCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 下载文件
     *
     * @param fileCallBack
     * @param url
     */
    public void downLoadFile(FileCallBack fileCallBack, String url) {
        // A plain GET of url with no envelope, no connectivity check and no toast. FileCallBack
        // decides where the bytes are written and reports progress, success or failure.
        OkHttpUtils//
                .get()//
                .url(url)//
                .build()//
                .execute(fileCallBack);
    }

    /**
     * 下载文件
     *
     * @param fileCallBack
     * @param url
     */
    public void downLoadFile(FileCallBack fileCallBack, String url, Object object) {
        // tag(object) labels the call so that all calls sharing the same tag can later be
        // cancelled together through OkHttpUtils, for example when the screen that started the
        // download closes.
        OkHttpUtils//
                .get()//
                .url(url)//
                .tag(object)
                .build()//
                .execute(fileCallBack);
    }

    /**
     * Turns a local error code into a toast and never touches the request callback. Every call
     * site in this class passes an empty description, so the text shown always comes from string
     * resources.
     */
    private boolean commenError(int errorCode, String errorDes) {
        String tip = "";

        // RC_NoNet and RC_PARAE ignore errorDes entirely. RC_Error and every other code, including
        // RC_Success and RC_UnKnowError, prefer a non-empty errorDes and fall back to a resource
        // string.
        switch (errorCode) {
            case RC_NoNet: {
                tip = context.getString(R.string.tip_net_no_net);
                break;
            }
            case RC_PARAE: {
                tip = context.getString(R.string.tip_net_param_error);
                break;
            }
            case RC_Error: {
                // For example, commenError(RC_Error, "timeout") toasts "timeout", while
                // commenError(RC_Error, "") or a null description toasts R.string.tip_net_error,
                // because TextUtils.isEmpty treats null and "" alike.
                tip = TextUtils.isEmpty(errorDes) ? context.getString(R.string.tip_net_error) : errorDes;
                break;
            }
            // Reached for 0, -1 and any unlisted code. With errorDes = "", a value of -1 shows
            // R.string.tip_net_unkonwn_error.
            default:
                tip = TextUtils.isEmpty(errorDes) ? context.getString(R.string.tip_net_unkonwn_error) : errorDes;
        }

        // Shown on the thread that called the request method, because every guard runs
        // synchronously before anything is enqueued.
        MyToast.showToast(tip, context);

        // Always returns true, and every caller in this class ignores the result.
        return true;
    }


    /**
     * 获取版本号
     *
     * @return 当前应用的版本号
     */
    public String getAppVersion() {
        // Starts as "" so that any failure below yields an empty string rather than null in the
        // envelope.
        String result = "";
        try {
            PackageManager manager = context.getPackageManager();
            // Flag 0 asks for no optional package data; only versionName is read from the result.
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            String version = info.versionName;
            // Adds a leading space and a V: versionName "1.4.2" becomes " V1.4.2", which is
            // exactly what the envelope's version field carries.
            result = " V" + version;
        } catch (Exception e) {
            // A NameNotFoundException, or a NullPointerException from a null context, ends up
            // here. The empty result is still returned and sent.
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reverse geocoding: a GET whose query string carries latitude and longitude as strings,
     * inserted unchanged. Offline it shows the no-network toast like the envelope methods, but it
     * posts no envelope at all.
     */
    public void getCurrentAddress(MyStringCallBackInner stringCallback, String latitude, String longitude) {
        if (!isNetworkConnected(context)) {
            commenError(RC_NoNet, "");
            return;
        }
        try {
            // String.format fills the two %s in order, so latitude "31.23" and longitude "121.47"
            // produce latlng=31.23,121.47&sensor=true appended to whatever NetWorkCommon.getHost
            // returns for the base. The values are not URL-encoded here.
            String url = String.format(NetWorkCommon.getHost("http://ditu.google.cn/") + "maps/api/geocode/json?latlng=%s,%s&sensor=true", latitude, longitude);
            OkHttpUtils
                    .get()
                    .url(url)
                    .build()
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //获取游记默认时间
    public void queryAndMadifyJourneyBeginDate(MyStringCallBackInner stringCallback, JSONObject jo) {
        // The standard guards apply before the default date is queried.
        if (!isNetworkConnected(context)) {
            commenError(RC_NoNet, "");
            return;
        }
        try {
            if (jo == null) {
                commenError(RC_PARAE, "");
                return;
            }
            JSONObject jsonObject = new JSONObject();
            // Dispatch name "QueryAndMadifyJourneyBeginDate".
            jsonObject.put("method", "QueryAndMadifyJourneyBeginDate");
            jsonObject.put("sessionId", NetWorkCommon.getSessionId(context));
            jsonObject.put("timestamp", Tools.getTimeStamp());
            jsonObject.put("version", getAppVersion());
            jsonObject.put("phoneType", "0");
            jsonObject.put("phoneModel", NetWorkCommon.phoneModel);
            jsonObject.put("phoneVersion", NetWorkCommon.phoneVersion);
            jsonObject.put("key", "YOUR_API_KEY");
            jsonObject.put("userId", UserInfo.getByKey(context, "userid"));
            jsonObject.put("parameters", jo);
            OkHttpUtils
                    .postString()
                    .url(NetWorkCommon.apiUrl)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .content(jsonObject.toString())
                    .build()
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //更改默认游记时间
    public void forcedMadifyJourneyBeginDate(MyStringCallBackInner stringCallback, JSONObject jo) {
        // Offline or null jo return before the forced change is sent.
        if (!isNetworkConnected(context)) {
            commenError(RC_NoNet, "");
            return;
        }
        try {
            if (jo == null) {
                commenError(RC_PARAE, "");
                return;
            }
            JSONObject jsonObject = new JSONObject();
            // Dispatch name "ForcedMadifyJourneyBeginDate". Of the three begin-date methods, only
            // the server name distinguishes this one.
            jsonObject.put("method", "ForcedMadifyJourneyBeginDate");
            jsonObject.put("sessionId", NetWorkCommon.getSessionId(context));
            jsonObject.put("timestamp", Tools.getTimeStamp());
            jsonObject.put("version", getAppVersion());
            jsonObject.put("phoneType", "0");
            jsonObject.put("phoneModel", NetWorkCommon.phoneModel);
            jsonObject.put("phoneVersion", NetWorkCommon.phoneVersion);
            jsonObject.put("key", "YOUR_API_KEY");
            jsonObject.put("userId", UserInfo.getByKey(context, "userid"));
            jsonObject.put("parameters", jo);
            OkHttpUtils
                    .postString()
                    .url(NetWorkCommon.apiUrl)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .content(jsonObject.toString())
                    .build()
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 获取目的地
     *
     * @param stringCallback
     * @param jo             destinationName 目的地信息
     */
    public void destinationSearchAll(MyStringCallBackInner stringCallback, JSONObject jo) {
        // The usual guards apply.
        if (!isNetworkConnected(context)) {
            commenError(RC_NoNet, "");
            return;
        }
        try {
            if (jo == null) {
                commenError(RC_PARAE, "");
                return;
            }
            JSONObject jsonObject = new JSONObject();
            // Dispatch name "DestinationSearchAll". Per the comment above, jo carries
            // destinationName.
            jsonObject.put("method", "DestinationSearchAll");
            jsonObject.put("sessionId", NetWorkCommon.getSessionId(context));
            jsonObject.put("timestamp", Tools.getTimeStamp());
            jsonObject.put("version", getAppVersion());
            jsonObject.put("phoneType", "0");
            jsonObject.put("phoneModel", NetWorkCommon.phoneModel);
            jsonObject.put("phoneVersion", NetWorkCommon.phoneVersion);
            jsonObject.put("key", "YOUR_API_KEY");
            jsonObject.put("userId", UserInfo.getByKey(context, "userid"));
            jsonObject.put("parameters", jo);
            OkHttpUtils
                    .postString()
                    .url(NetWorkCommon.apiUrl)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .content(jsonObject.toString())
                    .build()
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //获取用户选择的目的地
    public void destinationChoices(MyStringCallBackInner stringCallback, JSONObject jo) {

        // The standard guards precede the request.
        if (!isNetworkConnected(context)) {
            commenError(RC_NoNet, "");
            return;
        }
        try {
            if (jo == null) {
                commenError(RC_PARAE, "");
                return;
            }
            JSONObject jsonObject = new JSONObject();
            // Dispatch name "DestinationChoices", sent with the stored session and user id.
            jsonObject.put("method", "DestinationChoices");
            jsonObject.put("sessionId", NetWorkCommon.getSessionId(context));
            jsonObject.put("timestamp", Tools.getTimeStamp());
            jsonObject.put("version", getAppVersion());
            jsonObject.put("phoneType", "0");
            jsonObject.put("phoneModel", NetWorkCommon.phoneModel);
            jsonObject.put("phoneVersion", NetWorkCommon.phoneVersion);
            jsonObject.put("key", "YOUR_API_KEY");
            jsonObject.put("userId", UserInfo.getByKey(context, "userid"));
            jsonObject.put("parameters", jo);
            OkHttpUtils
                    .postString()
                    .url(NetWorkCommon.apiUrl)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .content(jsonObject.toString())
                    .build()
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //添加收藏
    public void addFavorite(MyStringCallBackInner stringCallback, JSONObject jo) {
        // Offline, no favourite is added and the callback is not called.
        if (!isNetworkConnected(context)) {
            commenError(RC_NoNet, "");
            return;
        }
        try {
            if (jo == null) {
                commenError(RC_PARAE, "");
                return;
            }
            JSONObject jsonObject = new JSONObject();
            // Dispatch name "AddFavorite". The item to favourite travels inside jo.
            jsonObject.put("method", "AddFavorite");
            jsonObject.put("sessionId", NetWorkCommon.getSessionId(context));
            jsonObject.put("timestamp", Tools.getTimeStamp());
            jsonObject.put("version", getAppVersion());
            jsonObject.put("phoneType", "0");
            jsonObject.put("phoneModel", NetWorkCommon.phoneModel);
            jsonObject.put("phoneVersion", NetWorkCommon.phoneVersion);
            jsonObject.put("key", "YOUR_API_KEY");
            jsonObject.put("userId", UserInfo.getByKey(context, "userid"));
            jsonObject.put("parameters", jo);
            OkHttpUtils
                    .postString()
                    .url(NetWorkCommon.apiUrl)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .content(jsonObject.toString())
                    .build()
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //不同地理位置，路径规划
    public void routeBanding(MyStringCallBackInner stringCallback, JSONObject jo) {
        // The usual guards apply before route planning.
        if (!isNetworkConnected(context)) {
            commenError(RC_NoNet, "");
            return;
        }
        try {
            if (jo == null) {
                commenError(RC_PARAE, "");
                return;
            }
            JSONObject jsonObject = new JSONObject();
            // Dispatch name "RouteBanding". The start and end positions have to be inside jo.
            jsonObject.put("method", "RouteBanding");
            jsonObject.put("sessionId", NetWorkCommon.getSessionId(context));
            jsonObject.put("timestamp", Tools.getTimeStamp());
            jsonObject.put("version", getAppVersion());
            jsonObject.put("phoneType", "0");
            jsonObject.put("phoneModel", NetWorkCommon.phoneModel);
            jsonObject.put("phoneVersion", NetWorkCommon.phoneVersion);
            jsonObject.put("key", "YOUR_API_KEY");
            jsonObject.put("userId", UserInfo.getByKey(context, "userid"));
            jsonObject.put("parameters", jo);
            OkHttpUtils
                    .postString()
                    .url(NetWorkCommon.apiUrl)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .content(jsonObject.toString())
                    .build()
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //查询计划
    public void getJourneyByAreaAndTheme(MyStringCallBackInner stringCallback, JSONObject jo) {
        // The standard guards apply.
        if (!isNetworkConnected(context)) {
            commenError(RC_NoNet, "");
            return;
        }
        try {
            if (jo == null) {
                commenError(RC_PARAE, "");
                return;
            }
            JSONObject jsonObject = new JSONObject();
            // Dispatch name "GetJourneyByAreaAndTheme". Area and theme filters travel inside jo.
            jsonObject.put("method", "GetJourneyByAreaAndTheme");
            jsonObject.put("sessionId", NetWorkCommon.getSessionId(context));
            jsonObject.put("timestamp", Tools.getTimeStamp());
            jsonObject.put("version", getAppVersion());
            jsonObject.put("phoneType", "0");
            jsonObject.put("phoneModel", NetWorkCommon.phoneModel);
            jsonObject.put("phoneVersion", NetWorkCommon.phoneVersion);
            jsonObject.put("key", "YOUR_API_KEY");
            jsonObject.put("userId", UserInfo.getByKey(context, "userid"));
            jsonObject.put("parameters", jo);
            OkHttpUtils
                    .postString()
                    .url(NetWorkCommon.apiUrl)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .content(jsonObject.toString())
                    .build()
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //获取游记数据,上传替换游记数据
    public void getTravel(MyStringCallBackInner stringCallback, JSONObject jo) {
        // Offline or null jo return after a toast.
        if (!isNetworkConnected(context)) {
            commenError(RC_NoNet, "");
            return;
        }
        try {
            if (jo == null) {
                commenError(RC_PARAE, "");
                return;
            }
            JSONObject jsonObject = new JSONObject();
            // Dispatch name "GetTravel", with the stored session and user id.
            jsonObject.put("method", "GetTravel");
            jsonObject.put("sessionId", NetWorkCommon.getSessionId(context));
            jsonObject.put("timestamp", Tools.getTimeStamp());
            jsonObject.put("version", getAppVersion());
            jsonObject.put("phoneType", "0");
            jsonObject.put("phoneModel", NetWorkCommon.phoneModel);
            jsonObject.put("phoneVersion", NetWorkCommon.phoneVersion);
            jsonObject.put("key", "YOUR_API_KEY");
            jsonObject.put("userId", UserInfo.getByKey(context, "userid"));
            jsonObject.put("parameters", jo);
            OkHttpUtils
                    .postString()
                    .url(NetWorkCommon.apiUrl)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .content(jsonObject.toString())
                    .build()
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    //通过网页搜索条件去查找项目
    public void searchAll(MyStringCallBackInner stringCallback, JSONObject jo) {
        // The usual guards run before the search is sent.
        if (!isNetworkConnected(context)) {
            commenError(RC_NoNet, "");
            return;
        }
        try {
            if (jo == null) {
                commenError(RC_PARAE, "");
                return;
            }
            JSONObject jsonObject = new JSONObject();
            // Dispatch name "SearchAll". The web search conditions are passed through unchanged
            // inside jo.
            jsonObject.put("method", "SearchAll");
            jsonObject.put("sessionId", NetWorkCommon.getSessionId(context));
            jsonObject.put("timestamp", Tools.getTimeStamp());
            jsonObject.put("version", getAppVersion());
            jsonObject.put("phoneType", "0");
            jsonObject.put("phoneModel", NetWorkCommon.phoneModel);
            jsonObject.put("phoneVersion", NetWorkCommon.phoneVersion);
            jsonObject.put("key", "YOUR_API_KEY");
            jsonObject.put("userId", UserInfo.getByKey(context, "userid"));
            jsonObject.put("parameters", jo);
            OkHttpUtils
                    .postString()
                    .url(NetWorkCommon.apiUrl)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .content(jsonObject.toString())
                    .build()
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //获取达人的旅行指南
    public void getTalentJourney(MyStringCallBackInner stringCallback, JSONObject jo) {
        // The standard guards apply.
        if (!isNetworkConnected(context)) {
            commenError(RC_NoNet, "");
            return;
        }
        try {
            if (jo == null) {
                commenError(RC_PARAE, "");
                return;
            }
            JSONObject jsonObject = new JSONObject();
            // Dispatch name "GetTalentJourney".
            jsonObject.put("method", "GetTalentJourney");
            jsonObject.put("sessionId", NetWorkCommon.getSessionId(context));
            jsonObject.put("timestamp", Tools.getTimeStamp());
            jsonObject.put("version", getAppVersion());
            jsonObject.put("phoneType", "0");
            jsonObject.put("phoneModel", NetWorkCommon.phoneModel);
            jsonObject.put("phoneVersion", NetWorkCommon.phoneVersion);
            jsonObject.put("key", "YOUR_API_KEY");
            jsonObject.put("userId", UserInfo.getByKey(context, "userid"));
            jsonObject.put("parameters", jo);
            OkHttpUtils
                    .postString()
                    .url(NetWorkCommon.apiUrl)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .content(jsonObject.toString())
                    .build()
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //根据tagid获取对应的照片信息
    public void getMixInfo(MyStringCallBackInner stringCallback, JSONObject jo) {
        // The usual guards apply. The tag id mentioned in the comment above can travel only inside
        // jo.
        if (!isNetworkConnected(context)) {
            commenError(RC_NoNet, "");
            return;
        }
        try {
            if (jo == null) {
                commenError(RC_PARAE, "");
                return;
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("method", "GetTravel");
            jsonObject.put("sessionId", NetWorkCommon.getSessionId(context));
            jsonObject.put("timestamp", Tools.getTimeStamp());
            jsonObject.put("version", getAppVersion());
            jsonObject.put("phoneType", "0");
            jsonObject.put("phoneModel", NetWorkCommon.phoneModel);
            jsonObject.put("phoneVersion", NetWorkCommon.phoneVersion);
            jsonObject.put("key", "YOUR_API_KEY");
            // Stored identity values are sent with this lookup, as with most other requests.
            jsonObject.put("userId", UserInfo.getByKey(context, "userid"));
            jsonObject.put("parameters", jo);
            OkHttpUtils
                    .postString()
                    .url(NetWorkCommon.apiUrl)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .content(jsonObject.toString())
                    .build()
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //根据APP封面页获取图片
    public void getShelfAndSpotPicture(MyStringCallBackInner stringCallback, JSONObject jo) {
        // Offline or null jo return before the picture request is built.
        if (!isNetworkConnected(context)) {
            commenError(RC_NoNet, "");
            return;
        }
        try {
            if (jo == null) {
                commenError(RC_PARAE, "");
                return;
            }
            JSONObject jsonObject = new JSONObject();
            // Sends "GetPicture", a server name that does not follow this Java method's name.
            jsonObject.put("method", "GetPicture");
            jsonObject.put("sessionId", NetWorkCommon.getSessionId(context));
            jsonObject.put("timestamp", Tools.getTimeStamp());
            jsonObject.put("version", getAppVersion());
            jsonObject.put("phoneType", "0");
            jsonObject.put("phoneModel", NetWorkCommon.phoneModel);
            jsonObject.put("phoneVersion", NetWorkCommon.phoneVersion);
            jsonObject.put("key", "YOUR_API_KEY");
            jsonObject.put("userId", UserInfo.getByKey(context, "userid"));
            jsonObject.put("parameters", jo);
            OkHttpUtils
                    .postString()
                    .url(NetWorkCommon.apiUrl)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .content(jsonObject.toString())
                    .build()
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 设置某天定位封面
     */
    public void editTravelLocCover(MyStringCallBackInner stringCallback, JSONObject jo) {

        // The standard guards apply before the cover is changed.
        if (!isNetworkConnected(context)) {
            commenError(RC_NoNet, "");
            return;
        }
        try {
            if (jo == null) {
                commenError(RC_PARAE, "");
                return;
            }
            JSONObject jsonObject = new JSONObject();
            // Dispatch name "EditTravelLocCover". The day and the chosen cover have to be inside
            // jo.
            jsonObject.put("method", "EditTravelLocCover");
            jsonObject.put("sessionId", NetWorkCommon.getSessionId(context));
            jsonObject.put("timestamp", Tools.getTimeStamp());
            jsonObject.put("version", getAppVersion());
            jsonObject.put("phoneType", "0");
            jsonObject.put("phoneModel", NetWorkCommon.phoneModel);
            jsonObject.put("phoneVersion", NetWorkCommon.phoneVersion);
            jsonObject.put("key", "YOUR_API_KEY");
            jsonObject.put("userId", UserInfo.getByKey(context, "userid"));
            jsonObject.put("parameters", jo);
            OkHttpUtils
                    .postString()
                    .url(NetWorkCommon.apiUrl)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .content(jsonObject.toString())
                    .build()
                    .execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
