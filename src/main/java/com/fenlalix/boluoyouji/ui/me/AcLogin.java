/*
 * Signs a user in either with phone and password or through QQ, WeChat or Weibo via ShareSDK.
 * Password login sends userName and the trimmed password to login, and loginCallBack maps status
 * "39", "00" and "88" to wrong password, success and unregistered number. Platform login first
 * fetches the user's profile with showUser and keeps openId, type, nickName, avatar and sex in
 * fields. It then asks unionLoginWithOutPhone whether the account has a phone, and
 * getLoginCallBack either logs in or hands those fields to AcBindPhone. Both success paths empty
 * the local travel tables through sqlDb when a different user was stored, then set IsLogin to "1".
 */
package com.fenlalix.boluoyouji.ui.me;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.fenlalix.boluoyouji.R;
import com.fenlalix.boluoyouji.TravelsApplication;
import com.fenlalix.boluoyouji.common.data.UserInfo;
import com.fenlalix.boluoyouji.common.ui.AcWithHeader;
import com.fenlalix.boluoyouji.database.CupboardSQLiteOpenHelper;
import com.fenlalix.boluoyouji.net.MyStringCallBack;
import com.fenlalix.boluoyouji.net.NetWorks;
import com.fenlalix.boluoyouji.net.ParseJsonToClass;
import com.fenlalix.boluoyouji.net.NetWorkCommon;
import com.fenlalix.boluoyouji.ui.MainAc;
import com.fenlalix.boluoyouji.utils.LogUtil;
import com.fenlalix.boluoyouji.utils.MyToast;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 */
public class AcLogin extends AcWithHeader {

    private Context context = null;
    private NetWorks netWorks = null;
    private EditText editTextPhoneNum = null;
    private EditText editTextPassword = null;//手机号密码
    /**
     * Opened once in initView and used by both callbacks to empty the travel tables, so it must be
     * set before any reply arrives.
     */
    private SQLiteDatabase sqlDb;
    private MyStringCallBack loginCallBack = new MyStringCallBack(this) {
        @Override
        public void onError(Call call, Exception e, int id) {
            // The connectivity check only picks the toast text; both branches end by dismissing
            // the loading view.
            if (isNetworkConnected()) {
                MyToast.showIconToast(R.mipmap.ic_white_face, "登录失败，请重试", mContext);
            } else {
                MyToast.showIconToast(R.mipmap.ic_white_face, "无法连接网络，请检查网络重试", mContext);
            }
            mInfoView.dismiss();
        }

        @Override
        public void onResponse(String response, int id) {
            ParseJsonToClass parseJsonToClass = new ParseJsonToClass(response);
            // Any status other than these three shows no toast, but still reaches the dismiss at
            // the end.
            if (parseJsonToClass.getStatus().equals("39")) {
                MyToast.showIconToast(R.mipmap.ic_white_face, "用户名密码错误", mContext);
            } else if (parseJsonToClass.getStatus().equals("00")) {
                MyToast.showToast("登录成功", context);
                String sessionId = parseJsonToClass.getSessionId();
                // For this request the message is the user id string itself, not an object.
                String userId = (String) parseJsonToClass.getMessage();
                if (UserInfo.getByKey(context, "IsLogin").equals("0")) {//本地有用户信息，比对一下新信息，看看同一个么
                    Log.d("ICY", "the user id:" + userId + ",本地有数据");
                    if (UserInfo.getByKey(context, "userid").equals(userId)) {//相同，只更新sessionid
                        Log.d("ICY", "userId一致，不操作");
                        // For the same user only the session is refreshed; the stored phone and
                        // avatar are left as they were.
                        UserInfo.setUserInfo(mContext, "sessionid", sessionId);
                    } else {//不是同一个人，把数据库和ＳＰ全部清空，重新来
                        Log.d("ICY", "userId不一致，删除数据库");
                        UserInfo.logout(context);//先用户退出
                        //再清空数据库
                        sqlDb.execSQL("DELETE FROM GPTravelDetailJson");
                        sqlDb.execSQL("DELETE FROM GPTravelLocDetailJson");
                        sqlDb.execSQL("DELETE FROM GPTravelPathJson");
                        sqlDb.execSQL("DELETE FROM GPTraveJson");
                        sqlDb.execSQL("DELETE FROM GPPathModel");
                        // The new user's values are stored only after logout has run and the
                        // tables are emptied.
                        UserInfo.setUserInfo(mContext, "userid", userId);
                        UserInfo.setUserInfo(mContext, "sessionid", sessionId);
                        // The phone is copied from the input field as typed, untrimmed.
                        UserInfo.setUserInfo(mContext, "phone", editTextPhoneNum.getText().toString());
                        //如果头像是空的，设置成默认地址
                        if (UserInfo.getByKey(mContext, "avatar").isEmpty()) {
                            UserInfo.setUserInfo(mContext, "avatar", NetWorkCommon.getHost("http://www.travelapp.example/") + "User/AppUserHeadImage/default/c1.png");
                        }
                    }
                } else {//本地无用户信息，设置一下个人信息
                    Log.d("ICY", "the user id:" + userId + ",本地无数据，新建");
                    UserInfo.setUserInfo(mContext, "userid", userId);
                    UserInfo.setUserInfo(mContext, "sessionid", sessionId);
                    UserInfo.setUserInfo(mContext, "phone", editTextPhoneNum.getText().toString());
                    //如果头像是空的，设置成默认地址
                    if (UserInfo.getByKey(mContext, "avatar").isEmpty()) {
                        UserInfo.setUserInfo(mContext, "avatar", NetWorkCommon.getHost("http://www.travelapp.example/") + "User/AppUserHeadImage/default/c1.png");
                    }
                }
                //最后，设置标志
                UserInfo.setUserInfo(mContext, "IsLogin", "1");
                //页面跳转
                Intent intent = new Intent();
                // NEW_TASK with CLEAR_TASK starts MainAc in a fresh task, closing this screen and
                // everything under it.
                intent.setClass(AcLogin.this, MainAc.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            } else if (parseJsonToClass.getStatus().equals("88")) {
                MyToast.showIconToast(R.mipmap.ic_white_face, "该手机号尚未注册", mContext);
            }
            // Reached on every reply, including success, so the loading view never stays up after
            // a response.
            mInfoView.dismiss();
        }
    };

    /**
     * Profile of the last platform sign-in. It is set in qqLogin, weixinLogin or weiboLogin and
     * read when the reply asks for a phone binding.
     */
    private String type = "";
    private String openId = "";
    private String nickName = "";
    private String avatar = "";
    private String sex = "";

    private MyStringCallBack getLoginCallBack = new MyStringCallBack(this) {
        @Override
        public void onError(Call call, Exception e, int id) {
            if (isNetworkConnected()) {
                MyToast.showIconToast(R.mipmap.ic_white_face, "登录失败，请重试", mContext);
            } else {
                MyToast.showIconToast(R.mipmap.ic_white_face, "无法连接网络，请检查网络重试", mContext);
            }
            mInfoView.dismiss();

        }

        @Override
        public void onResponse(String response, int id) {
            ParseJsonToClass parseJsonToClass = new ParseJsonToClass(response);
            if (parseJsonToClass.getStatus().equals("00")) {
                String sessionId = parseJsonToClass.getSessionId();
                JSONObject msg = parseJsonToClass.message;
                String userId = null;
                String phone = null;
                try {
                    // getString throws if a key is absent. The catch leaves that value null, so
                    // with no phone key the binding branch runs.
                    userId = msg.getString("userId");
                    phone = msg.getString("phone");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                LogUtil.e("userid========phone==========" + userId + phone);
                // A non-empty phone means the platform account is already bound, so the user is
                // logged in directly.
                if (!TextUtils.isEmpty(phone)) {
                    //如果返回的是手机号
                    if (UserInfo.getByKey(mContext, "IsLogin").equals("0") && !UserInfo.getByKey(mContext, "userid").equals(userId)) {
                        // Same rule as password login: another stored user's travel data is
                        // dropped first, while a first login or the same user keeps it.
                        UserInfo.logout(mContext);
                        sqlDb.execSQL("DELETE FROM GPTravelDetailJson");
                        sqlDb.execSQL("DELETE FROM GPTravelLocDetailJson");
                        sqlDb.execSQL("DELETE FROM GPTravelPathJson");
                        sqlDb.execSQL("DELETE FROM GPTraveJson");
                        sqlDb.execSQL("DELETE FROM GPPathModel");
                    }
                    UserInfo.setUserInfo(mContext, "userid", userId);
                    UserInfo.setUserInfo(mContext, "sessionid", sessionId);
                    //如果头像是空的，设置成默认地址
                    if (UserInfo.getByKey(mContext, "avatar").isEmpty()) {
                        UserInfo.setUserInfo(mContext, "avatar", NetWorkCommon.getHost("http://www.travelapp.example/") + "User/AppUserHeadImage/default/c1.png");
                    }
                    UserInfo.setUserInfo(mContext, "IsLogin", "1");
                    // Unlike password login, MainAc is started without clearing the task; finish
                    // removes only this screen.
                    startActivity(MainAc.class);
                    finish();
                } else {
                    //如果返回的是空
                    hideLoading();
                    // The loading view was hidden just before this, and this screen stays
                    // underneath AcBindPhone.
                    Intent i = new Intent(AcLogin.this, AcBindPhone.class);
                    i.putExtra("openId", openId);
                    i.putExtra("type", type);
                    i.putExtra("nickName", nickName);
                    i.putExtra("avatar", avatar);
                    // Only the exact text "男" becomes "1"; any other value, including a numeric
                    // gender, becomes "0".
                    if (sex.equals("男")) {
                        sex = "1";
                    } else {
                        sex = "0";
                    }
                    i.putExtra("sex", sex);
                    startActivity(i);
                }
            }
            // Runs for every reply, including statuses other than "00", which otherwise show
            // nothing.
            mInfoView.dismiss();
        }
    };

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
        }
    };

    @Override
    protected void initParams() {
        super.initParams();
    }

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
    protected void initView() {
        // The writable database is opened before the layout, so sqlDb is ready for any later
        // reply.
        CupboardSQLiteOpenHelper dbHelper = new CupboardSQLiteOpenHelper(this);
        sqlDb = dbHelper.getWritableDatabase();
        setFrameView(R.layout.ac_user_login, R.mipmap.ic_arrow_left_white, -1, "登录", "注册");
        context = this;
        // Only "reg" = "success", which AcFindPw3 sends after registering or resetting, triggers
        // exit(). A missing value defaults to "failed".
        if (getIntent().getExtras() != null) {
            //如果是注册页面弹出来的
            if (getIntent().getExtras().getString("reg", "failed").equals("success")) {
                TravelsApplication.getInstance().exit();
            }
        }
        Button btLogin = (Button) findViewById(R.id.bt_login);
        btLogin.setOnClickListener(onClickListener);
        editTextPhoneNum = (EditText) findViewById(R.id.et_phone);
        editTextPassword = (EditText) findViewById(R.id.et_pw);
        editTextPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Spaces are removed as they are typed, so "ab c" becomes "abc". setText calls
                // this watcher again, but the new text has no space, so it stops after one more
                // pass.
                if (s.toString().contains(" ")) {
                    editTextPassword.setText(s.toString().replace(" ", ""));
                }
            }
        });
        TextView tvForget = (TextView) findViewById(R.id.tv_forget);
        tvForget.setOnClickListener(onClickListener);

        netWorks = new NetWorks(this);

        ImageButton ibtWeixin = (ImageButton) findViewById(R.id.ibt_login_weixin);
        ImageButton ibtQQ = (ImageButton) findViewById(R.id.ibt_login_qq);
        ImageButton ibtWeibo = (ImageButton) findViewById(R.id.ibt_login_weibo);
        ibtWeixin.setOnClickListener(onClickListener);
        ibtQQ.setOnClickListener(onClickListener);
        ibtWeibo.setOnClickListener(onClickListener);
    }

    @Override
    protected void clickProcess(int id) {
        super.clickProcess(id);
        // The ids are tested with separate ifs; each click matches at most one.
        if (id == R.id.bt_login) {
            // Loading is shown before the request, and loginCallBack dismisses it on every
            // outcome.
            mInfoView.showLoading().setDimBg();
            String userName = editTextPhoneNum.getText().toString();
            String password = editTextPassword.getText().toString();
            login(userName, password);
        }
        if (id == R.id.tv_forget) {
            // Both links open AcFindPw1; only the "id" extra decides between reset and
            // registration later in the flow.
            Intent i = new Intent(this, AcFindPw1.class);
            i.putExtra("id", "找回密码");
            startActivity(i);

        }
        // The header's right button, labelled "注册" in setFrameView.
        if (id == R.id.bt_header_right) {
            Intent i = new Intent(this, AcFindPw1.class);
            i.putExtra("id", "注册");
            startActivity(i);
        }
        if (id == R.id.ibt_login_weixin) {
            // showLoading runs after the platform call has started. The listener hides it on
            // completion, or on an error or cancel of the user-info action.
            loginWeixin();
            showLoading();
        }
        if (id == R.id.ibt_login_qq) {
            loginQQ();
            showLoading();
        }
        if (id == R.id.ibt_login_weibo) {
            loginWeibo();
            showLoading();
        }
    }

    private void login(String userName, String password) {
        // Only the password is trimmed; the user name is sent as typed.
        String s = password.toString().trim();
        JSONObject jsonObjectParam = new JSONObject();
        try {
            jsonObjectParam.put("userName", userName);
            jsonObjectParam.put("password", s);
            netWorks.login(loginCallBack, jsonObjectParam);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void loginWeixin() {
        login(Wechat.NAME);
    }

    private void loginQQ() {
        login(QQ.NAME);
    }

    private void loginWeibo() {
        login(SinaWeibo.NAME);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Each platform helper fills the same fields from its own key names and sets its type code: QQ
     * "1", WeChat "2", Weibo "3". Only operId and nickName are sent now; the rest waits for a
     * binding.
     */
    private void qqLogin(HashMap<String, Object> data) {
        Platform qzone = ShareSDK.getPlatform(this, QQ.NAME);
        // The openId is read from the platform's stored account, not from the profile map.
        openId = qzone.getDb().getUserId();
        type = "1";
        nickName = data.get("nickname").toString();
        avatar = data.get("figureurl_qq_1").toString();
        sex = data.get("gender").toString();


        LogUtil.e("DATA===" + data.toString());

        JSONObject jsonObjectParam = new JSONObject();
        try {
            jsonObjectParam.put("operId", openId);
            jsonObjectParam.put("nickName", nickName);
            netWorks.unionLoginWithOutPhone(getLoginCallBack, jsonObjectParam);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void weixinLogin(HashMap<String, Object> data) {
        Platform pweichat = ShareSDK.getPlatform(this, Wechat.NAME);
        openId = pweichat.getDb().getUserId();
        type = "2";
        nickName = data.get("nickname").toString();
        avatar = data.get("headimgurl").toString();
        sex = data.get("sex").toString();

        LogUtil.e("DATA===" + data.toString());

        JSONObject jsonObjectParam = new JSONObject();
        try {
            jsonObjectParam.put("operId", openId);
            jsonObjectParam.put("nickName", nickName);
            netWorks.unionLoginWithOutPhone(getLoginCallBack, jsonObjectParam);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void weiboLogin(HashMap<String, Object> data) {
        Platform pweibo = ShareSDK.getPlatform(this, SinaWeibo.NAME);
        openId = pweibo.getDb().getUserId();
        type = "3";
        nickName = data.get("screen_name").toString();
        avatar = data.get("avatar_hd").toString();
        sex = data.get("gender").toString();

        LogUtil.e("DATA===" + data.toString());

        JSONObject jsonObjectParam = new JSONObject();
        try {
            jsonObjectParam.put("operId", openId);
            jsonObjectParam.put("nickName", nickName);
            netWorks.unionLoginWithOutPhone(getLoginCallBack, jsonObjectParam);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a platform sign-in by name; a null name or a platform ShareSDK does not return does
     * nothing.
     */
    public void login(final String platform) {
        if (platform != null) {
            ShareSDK.initSDK(context);
            final Platform plat = ShareSDK.getPlatform(platform);
            if (plat != null) {
                // An existing authorization is removed and the method re-entered, so each tap goes
                // through the platform's authorization again instead of reusing the old account.
                if (plat.isAuthValid()) {
                    plat.removeAccount(true);
                    login(platform);
                } else {
                    plat.SSOSetting(false); //设置false表示使用SSO授权方式
                    // The listener is set before showUser so that it receives the result of that
                    // request.
                    plat.setPlatformActionListener(new PlatformActionListener() {

                        @Override
                        public void onComplete(Platform plat,
                                               int action,
                                               HashMap<String, Object> res) {
                            // Dispatch uses the name captured from the outer call, not the
                            // callback's platform argument.
                            if (platform.equals(QQ.NAME)) {
                                qqLogin(res);
                            } else if (platform.equals(Wechat.NAME)) {
                                weixinLogin(res);
                            } else if (platform.equals(SinaWeibo.NAME)) {
                                weiboLogin(res);
                            }
                            hideLoading();
                        }

                        @Override
                        public void onError(Platform platform,
                                            int action,
                                            Throwable t) {
                            // Only failures of the user-info action are reported; other actions
                            // leave the loading view as it is.
                            if (action == Platform.ACTION_USER_INFOR) {
                                MyToast.showToast("取消登陆", context);
                                hideLoading();
                            }
                        }

                        @Override
                        public void onCancel(Platform platform, int action) {
                            if (action == Platform.ACTION_USER_INFOR) {
                                MyToast.showToast("取消登陆", context);
                                hideLoading();
                            }
                        }
                    });
                    // showUser(null) asks for the authorized user's own profile; the resulting map
                    // arrives in onComplete.
                    plat.showUser(null);
                }
            }
        }

    }

    /**
     * True when an active network exists and is connected or connecting. It is used only to choose
     * the error text.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
        return ni != null && ni.isConnectedOrConnecting();
    }
}
