/*
 * Runs the first step of phone verification for both registration and password reset: the user
 * enters an 11-character phone number, requests an SMS code, and submits it for checking. The mode
 * comes from the "id" extra. When it equals "注册", the terms link is shown and the code request
 * goes through notRegisteredCheckAndSM; otherwise it goes through registeredCheckAndSM. A
 * dynamically registered SMS receiver pulls a six-digit code from messages sent by one address and
 * passes it to codeHandler, which writes it into the code field on the main thread. A "00" check
 * result forwards phone, code and mode to AcFindPw3.
 */
package com.fenlalix.boluoyouji.ui.me;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.fenlalix.boluoyouji.R;
import com.fenlalix.boluoyouji.TravelsApplication;
import com.fenlalix.boluoyouji.common.ui.AcWithHeader;
import com.fenlalix.boluoyouji.net.MyStringCallBack;
import com.fenlalix.boluoyouji.net.NetWorks;
import com.fenlalix.boluoyouji.net.ParseJsonToClass;
import com.fenlalix.boluoyouji.net.NetWorkCommon;
import com.fenlalix.boluoyouji.utils.MyToast;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class AcFindPw1 extends AcWithHeader {
    private EditText editTextPhoneNum = null;
    private Context context = null;
    private NetWorks netWorks = null;
    private String phoneNum = "";
    private Button getCode = null;
    private EditText editTextCode = null;
    /**
     * Ticks elapsed in the resend countdown, read and advanced by codeRunnable and reset to 0 when
     * the countdown ends.
     */
    private long count = 0;
    /**
     * The "id" extra, used both as the header title and as the mode flag compared with "注册" here
     * and in sendMessage, then forwarded to AcFindPw3.
     */
    private String title;
    private LinearLayout linearLayout = null;

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void initView() {
        /**
         * 动态注册短信广播接收器
         */
        sr = new SmsReciver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
        // Paired with unregisterReceiver in onDestroy; the receiver delivers codes through
        // codeHandler, which is created at the end of this method.
        mContext.registerReceiver(sr, intentFilter);

        // The caller must supply the "id" extra, because the next check calls isEmpty on it
        // directly.
        title = getIntent().getStringExtra("id");

        if (!title.isEmpty()) {
            setFrameView(R.layout.ac_user_findpw1, R.mipmap.ic_arrow_left_white, -1, title, null);
        }

        if (title.equals("注册")) {
            linearLayout = (LinearLayout) findViewById(R.id.text_agree);
            linearLayout.setVisibility(View.VISIBLE);
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the context field, which is assigned further down in initView, before
                    // any click can be delivered.
                    View v = LayoutInflater.from(context).inflate(R.layout.ac_my_terms, null, false);
                    WebView web =(WebView) v.findViewById(R.id.web);
                    // Shows the protocol page inside a dialog; the base host is resolved through
                    // NetWorkCommon.getHost.
                    web.loadUrl(NetWorkCommon.getHost("http://www.terms-site.example/") + "main/Protocol.htm");
                    AlertDialog ad = new AlertDialog.Builder(context).setView(v).create();
                    ad.show();
                }
            });
        }

        context = this;
        netWorks = new NetWorks(context);

        Button btNext = (Button) findViewById(R.id.bt_next);
        editTextPhoneNum = (EditText) findViewById(R.id.et_phone);

        btNext.setOnClickListener(onClickListener);

        TravelsApplication.getInstance().addActivity(this);

        getCode = (Button) findViewById(R.id.bt_send_capchar);
        getCode.setClickable(true);
        getCode.setOnClickListener(onClickListener);
        getCode.setText("获取验证码");

        editTextCode = (EditText) findViewById(R.id.et_captcha);

        TravelsApplication.getInstance().addActivity(this);

        // Created on the UI thread, so a what == 1 message from SmsReciver sets the code text on
        // the main thread; codeRunnable is scheduled through the same handler.
        codeHandler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        editTextCode.setText((CharSequence) msg.obj);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    protected void clickProcess(int id) {
        super.clickProcess(id);
        // Read fresh on every click, so sendMessage, checkCode and the bundle built after a
        // successful check all use the number currently typed.
        phoneNum = editTextPhoneNum.getText().toString();
        switch (id) {
            case  R.id.bt_send_capchar:   {
                // Only the length is checked: any 11 characters pass, including non-digits, and an
                // empty string fails the length test as well.
                if (phoneNum.equals("") || phoneNum.length() != 11) {
                    MyToast.showToast("请正确输入电话号码", context);
                }  else {
                    sendMessage();
                    // Disabled at once so repeated taps cannot send duplicate requests while the
                    // call is pending; the callbacks re-enable it on every outcome except "00".
                    getCode.setClickable(false);
                    getCode.setAlpha(0.6f);
                }
            } break;

            case R.id.bt_next: {
                if (phoneNum.equals("") || phoneNum.length() != 11) {
                    MyToast.showToast("请正确输入电话号码", context);
                }  else {
                    checkCode();
                }
            } break;
        }
    }

    private Handler codeHandler;
    /**
     * Ticks once per second through codeHandler. The runs with count 0 through 120 show 120 down
     * to 0 seconds and repost themselves. The run with count 121 restores the button, so the
     * button comes back about 122 seconds after a "00" response.
     */
    private Runnable codeRunnable = new Runnable() {
        @Override
        public void run() {
            if (count > 120) {
                getCode.setText("再次发送");
                getCode.setClickable(true);
                getCode.setAlpha(1f);
                count = 0;
                // Drops any queued tick so the countdown stops at this point.
                codeHandler.removeCallbacks(codeRunnable);
            } else if (count <= 120) {
                getCode.setText((120 - count) + "秒后重新获取");
                codeHandler.postDelayed(this, 1000);
                count++;
            }
        }
    };

    /**
     * Registration-path reply: "91" means the number is already registered and "90" means the SMS
     * failed. Only "00" starts the countdown and keeps the button disabled.
     */
    private MyStringCallBack notcheckPhoneCallback = new MyStringCallBack(this) {
        @Override
        public void onError(Call call, Exception e, int id) {
            getCode.setClickable(true);
            getCode.setAlpha(1f);
        }

        @Override
        public void onResponse(String response, int id) {
            ParseJsonToClass parseJsonToClass = new ParseJsonToClass(response);
            String result = parseJsonToClass.getStatus();
            if (result.equals("00")) {
                MyToast.showToast("已发送", context);
                // The countdown starts only once the server confirms the send, not when the button
                // is tapped.
                codeHandler.postDelayed(codeRunnable, 1000);
                getCode.setClickable(false);
                getCode.setAlpha(0.6f);
            } else if (result.equals("91")) {
                MyToast.showToast("该手机已经注册", context);
                getCode.setClickable(true);
                getCode.setAlpha(1f);
            } else if (result.equals("90")) {
                MyToast.showToast("短信发送失败", context);
                getCode.setClickable(true);
                getCode.setAlpha(1f);
            } else {
                getCode.setClickable(true);
                getCode.setAlpha(1f);
            }
        }
    };

    /**
     * This is the reset path. "89" means the number is unknown. Any status other than 00 re-enables
     * the button.
     */
    private MyStringCallBack sendMessageCallback = new MyStringCallBack(this) {
        @Override
        public void onError(Call call, Exception e, int id) {
            Log.d("FindPw", "send message on error");

            getCode.setClickable(true);
            getCode.setAlpha(1f);
        }

        @Override
        public void onResponse(String response, int id) {
            ParseJsonToClass parseJsonToClass = new ParseJsonToClass(response);
            String result = parseJsonToClass.getStatus();

            if (result.equals("00")) {
                MyToast.showToast("已发送", context);
                codeHandler.postDelayed(codeRunnable, 1000);
                getCode.setClickable(false);
                getCode.setAlpha(0.6f);
            } else if (result.equals("89")) {
                MyToast.showToast("手机号不存在", context);
                getCode.setClickable(true);
                getCode.setAlpha(1f);
            } else if (result.equals("90")) {
                MyToast.showToast("短信发送失败", context);
                getCode.setClickable(true);
                getCode.setAlpha(1f);
            } else {
                getCode.setClickable(true);
                getCode.setAlpha(1f);
            }
        }
    };

    /**
     * Verifies the typed code. On "00" the flow moves to AcFindPw3; any other status only shows an
     * error and leaves the form as it is.
     */
    private MyStringCallBack checkCodeCallback = new MyStringCallBack(this) {
        @Override
        public void onError(Call call, Exception e, int id) {
            Log.d("FindPw", "send message on error");

            getCode.setClickable(true);
            getCode.setAlpha(1f);
        }

        @Override
        public void onResponse(String response, int id) {
            ParseJsonToClass parseJsonToClass = new ParseJsonToClass(response);
            String result = parseJsonToClass.getStatus();

            if (result.equals("00")) {
                Bundle bundle = new Bundle();
                bundle.putString("phone", phoneNum);
                // The code is read from the field again at response time, so it is whatever the
                // field holds when the reply arrives.
                bundle.putString("code", editTextCode.getText().toString());
                bundle.putString("id", title);
                startActivity(bundle, AcFindPw3.class);
                // Resets the form so that returning to this screen shows an empty code field and a
                // usable request button.
                editTextCode.setText("");
                getCode.setClickable(true);
                getCode.setAlpha(1f);
            } else {
                MyToast.showToast("验证码错误", context);
            }
        }
    };

    /**
     * Both modes send the same {"phone": ...} body and differ only in the endpoint and the
     * callback that handles the reply.
     */
    private void sendMessage() {
        JSONObject jsonObjectParam = new JSONObject();
        try{
            jsonObjectParam.put("phone", phoneNum);
            if (title.equals("注册")) {
                netWorks.notRegisteredCheckAndSM(notcheckPhoneCallback, jsonObjectParam);
            } else {
                netWorks.registeredCheckAndSM(sendMessageCallback, jsonObjectParam);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The code field is not checked locally, so an empty code is sent to the server as it stands.
     */
    private void checkCode() {
        JSONObject jsonObjectParam = new JSONObject();
        try{
            jsonObjectParam.put("phone", phoneNum);
            jsonObjectParam.put("code", editTextCode.getText().toString());
            netWorks.checkCode(checkCodeCallback, jsonObjectParam);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private SmsReciver sr;

    @Override
    public void onDestroy() {
        super.onDestroy();
        mContext.unregisterReceiver(sr);
    }

    /**
     * An inner (non-static) class so it can reach codeHandler of the enclosing activity.
     */
    public class SmsReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // The "pdus" extra carries one raw PDU per message part, and each part is parsed
                // and scanned separately.
                Object[] pdusObj = (Object[]) bundle.get("pdus");
                for (Object object : pdusObj) {
                    SmsMessage sms = SmsMessage.createFromPdu((byte[]) object);
                    Date date = new Date(sms.getTimestampMillis());//时间
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    // Only messages from this single sender address are scanned for a code.
                    if (sms.getOriginatingAddress().equals("1069000000000000")) {
                        // The lookarounds limit matches to six-digit runs that are not part of
                        // longer digit runs: in "123456, ref 98765432" only 123456 matches. The
                        // loop keeps the last match, so "123456 … 654321" yields 654321.
                        Pattern continuousNumberPattern = Pattern.compile("(?<!\\d)\\d{6}(?!\\d)");
                        Matcher m = continuousNumberPattern.matcher(sms.getDisplayMessageBody());
                        String dynamicPassword = "";
                        while (m.find()) {
                            if(m.group().length() == 6) {    // 从短信内容中获取6位验证码
                                dynamicPassword = m.group();
                            }
                        }
                        // 验证码不为空时填入输入框
                        if (!TextUtils.isEmpty(dynamicPassword)) {
                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = dynamicPassword;
                            // Handed to the main thread through the handler instead of touching
                            // the EditText from the receiver.
                            codeHandler.sendMessage(msg);
                        }

                    }
                }
            }
        }
    }

}
