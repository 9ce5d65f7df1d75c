/*
 * Lets a user who signed in through a third-party platform attach a phone number and finish
 * logging in. The send button posts the phone to sendMessage, and an "OK" reply starts a countdown
 * that later re-enables the button. The next button adds the typed code and the platform profile
 * from the launching intent, then calls unionLoginWithPhone. A "00" reply stores the session,
 * empties the local travel tables when a different user was stored, and opens MainAc as a fresh
 * task. codeHandler, count and the send button's state are shared by the click handler, the
 * runnable and the SMS callback.
 */
package com.fenlalix.boluoyouji.ui.me;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.widget.Button;
import android.widget.EditText;

import com.fenlalix.boluoyouji.R;
import com.fenlalix.boluoyouji.common.data.UserInfo;
import com.fenlalix.boluoyouji.common.ui.AcWithHeader;
import com.fenlalix.boluoyouji.database.CupboardSQLiteOpenHelper;
import com.fenlalix.boluoyouji.net.MyStringCallBack;
import com.fenlalix.boluoyouji.net.NetWorks;
import com.fenlalix.boluoyouji.net.ParseJsonToClass;
import com.fenlalix.boluoyouji.net.NetWorkCommon;
import com.fenlalix.boluoyouji.ui.MainAc;
import com.fenlalix.boluoyouji.utils.MyToast;
import com.umeng.analytics.MobclickAgent;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds a phone to a third-party account that has none: AcLogin hands openId, type, nickName,
 * avatar and sex. The phone gets an SMS code, then UnionLoginWithPhone binds it and logs in.
 */
public class AcBindPhone extends AcWithHeader {
    private Context context = null;
    private NetWorks netWorks = null;
    private EditText editTextPhoneNum = null;
    private EditText editTextCode = null;
    private Button getCode = null;
    /**
     * Created with the activity, so codeRunnable runs on the main thread and can change the button
     * directly.
     */
    private Handler codeHandler = new Handler();
    /**
     * Ticks already shown in the current countdown. It is reset to 0 when the countdown ends, so
     * the next send starts from 60 again.
     */
    private long count = 0;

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
        setFrameView(R.layout.ac_bind_phone, R.mipmap.ic_arrow_left_white, -1, "绑定手机", null);
        context = this;
        netWorks = new NetWorks(context);
        editTextPhoneNum = (EditText) findViewById(R.id.et_phone);
        editTextCode = (EditText) findViewById(R.id.et_captcha);
        getCode = (Button) findViewById(R.id.bt_send_capchar);
        getCode.setOnClickListener(onClickListener);
        Button btNext = (Button) findViewById(R.id.bt_next);
        btNext.setOnClickListener(onClickListener);
    }

    @Override
    protected void clickProcess(int id) {
        super.clickProcess(id);
        String phoneNum = editTextPhoneNum.getText().toString();
        // The phone is read before this check, but only the two buttons of this screen go further.
        // Other ids stop here after the base handling.
        if (id != R.id.bt_send_capchar && id != R.id.bt_next) {
            return;
        }
        // Only the length is checked, and for both buttons. Ten digits are refused before any
        // request is made, while any 11 characters pass.
        if (phoneNum.length() != 11) {
            MyToast.showToast("请正确输入电话号码", context);
            return;
        }
        JSONObject jsonObjectParam = new JSONObject();
        try {
            jsonObjectParam.put("phone", phoneNum);
            if (id == R.id.bt_send_capchar) {
                // The button is disabled before the request so a second tap cannot send another
                // SMS. The callback re-enables it on an error or a non-OK reply.
                getCode.setClickable(false);
                getCode.setAlpha(0.6f);
                netWorks.sendMessage(sendMessageCallback, jsonObjectParam);
            } else {
                String code = editTextCode.getText().toString();
                if (code.isEmpty()) {
                    MyToast.showToast("请输入验证码", context);
                    return;
                }
                jsonObjectParam.put("code", code);
                // The platform id goes out under the key "operId". All profile values come from
                // the extras AcLogin put on the intent, with sex already mapped to "1" or "0".
                jsonObjectParam.put("operId", getIntent().getStringExtra("openId"));
                jsonObjectParam.put("type", getIntent().getStringExtra("type"));
                jsonObjectParam.put("nickName", getIntent().getStringExtra("nickName"));
                jsonObjectParam.put("avatar", getIntent().getStringExtra("avatar"));
                jsonObjectParam.put("sex", getIntent().getStringExtra("sex"));
                // The dimmed loading view stays up until bindCallback dismisses it, which it does
                // on both error and reply.
                mInfoView.showLoading().setDimBg();
                netWorks.unionLoginWithPhone(bindCallback, jsonObjectParam);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts down from 60 once a code is sent; the button can be used again afterwards.
     */
    private Runnable codeRunnable = new Runnable() {
        @Override
        public void run() {
            // Trace: the first run, with count 0, shows 60 and sets count to 1. The run with count
            // 60 shows 0 and sets count to 61. The next run, about 61 s after the first, takes
            // this branch and restores the button.
            if (count > 60) {
                getCode.setText("再次发送");
                getCode.setClickable(true);
                getCode.setAlpha(1f);
                count = 0;
            } else {
                getCode.setText((60 - count) + "秒后重新获取");
                codeHandler.postDelayed(this, 1000);
                count++;
            }
        }
    };

    private MyStringCallBack sendMessageCallback = new MyStringCallBack(this) {
        @Override
        public void onError(Call call, Exception e, int id) {
            getCode.setClickable(true);
            getCode.setAlpha(1f);
        }

        @Override
        public void onResponse(String response, int id) {
            ParseJsonToClass parseJsonToClass = new ParseJsonToClass(response);
            // The countdown starts only on an "OK" message, so the button stays disabled until the
            // countdown ends.
            if (parseJsonToClass.getMessage().equals("OK")) {
                MyToast.showToast("已发送", context);
                codeHandler.post(codeRunnable);
            } else {
                MyToast.showToast("短信发送失败", context);
                getCode.setClickable(true);
                getCode.setAlpha(1f);
            }
        }
    };

    private MyStringCallBack bindCallback = new MyStringCallBack(this) {
        @Override
        public void onError(Call call, Exception e, int id) {
            MyToast.showIconToast(R.mipmap.ic_white_face, "登录失败，请重试", context);
            mInfoView.dismiss();
        }

        @Override
        public void onResponse(String response, int id) {
            mInfoView.dismiss();
            ParseJsonToClass parseJsonToClass = new ParseJsonToClass(response);
            if (!parseJsonToClass.getStatus().equals("00")) {
                MyToast.showToast(parseJsonToClass.getErrorMessage(), context);
                return;
            }
            // The user id is read from inside the message object, unlike password login, where the
            // message itself is the id.
            String userId = parseJsonToClass.message.optString("userId");
            // As AcLogin: another user's local travel data is dropped before this user is stored.
            if (UserInfo.getByKey(context, "IsLogin").equals("0") && !UserInfo.getByKey(context, "userid").equals(userId)) {
                UserInfo.logout(context);
                SQLiteDatabase sqlDb = new CupboardSQLiteOpenHelper(context).getWritableDatabase();
                for (String table : new String[]{"GPTravelDetailJson", "GPTravelLocDetailJson", "GPTravelPathJson", "GPTraveJson", "GPPathModel"}) {
                    sqlDb.execSQL("DELETE FROM " + table);
                }
            }
            // These writes come after the wipe step, so they hold the newly bound user.
            UserInfo.setUserInfo(context, "userid", userId);
            UserInfo.setUserInfo(context, "sessionid", parseJsonToClass.getSessionId());
            UserInfo.setUserInfo(context, "phone", editTextPhoneNum.getText().toString());
            // A stored avatar is kept. The platform avatar sent to the server is not written
            // locally; the default is written only when nothing is stored.
            if (UserInfo.getByKey(context, "avatar").isEmpty()) {
                UserInfo.setUserInfo(context, "avatar", NetWorkCommon.getHost("http://www.travelapp.example/") + "User/AppUserHeadImage/default/c1.png");
            }
            UserInfo.setUserInfo(context, "IsLogin", "1");
            Intent intent = new Intent(context, MainAc.class);
            // Clearing the task removes this screen and the login screen from the back stack, so
            // Back from MainAc does not return here.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    };
}
