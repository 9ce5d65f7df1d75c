/*
 * First step of registration: the user enters a phone number, requests an SMS code, and then
 * submits that code for checking. clickProcess checks the input lengths and starts the requests
 * through NetWorks. checkPhoneCallback and checkCodeCallback handle the replies according to their
 * status string. A successful send starts a once-per-second countdown, run by codeHandler and
 * codeRunnable, which share the count field and keep the send button disabled until the countdown
 * ends. A successful check hands the phone number and code to AcRegister2 in a Bundle.
 */
package com.fenlalix.boluoyouji.ui.me;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.fenlalix.boluoyouji.R;
import com.fenlalix.boluoyouji.TravelsApplication;
import com.fenlalix.boluoyouji.common.ui.AcWithHeader;
import com.fenlalix.boluoyouji.net.MyStringCallBack;
import com.fenlalix.boluoyouji.net.NetWorks;
import com.fenlalix.boluoyouji.net.ParseJsonToClass;
import com.fenlalix.boluoyouji.utils.MyToast;
import com.umeng.analytics.MobclickAgent;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class AcRegister1 extends AcWithHeader {

    private Button getCode = null;
    private LinearLayout checker = null;
    private Button btNext = null;
    private EditText editTextPhoneNum = null;
    private EditText editTextCode = null;
    private NetWorks netWorks = null;
    private Context context = null;
    private boolean isCheck = false;

    /**
     * Ticks elapsed in the resend countdown; codeRunnable increments it on each tick and sets it
     * back to 0 when the countdown ends.
     */
    private long count = 0;
    private Handler codeHandler;    //用于将callback添加到队列的handler;
    private Runnable codeRunnable;  //用于20秒倒计时是否结束的验证

    /**
     * Paired with onPause so the analytics library sees this screen being resumed and paused;
     * AcRegister2 uses the same pair.
     */
    protected void onPostResume() {
        super.onPostResume();
        MobclickAgent.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void initView() {
        setFrameView(R.layout.ac_user_register1, R.mipmap.ic_arrow_left_white, -1, getString(R.string.wintitle_register1),
                null);
        netWorks = new NetWorks(this);
        context = this;

        codeHandler = new Handler();
        // Each run either shows the remaining seconds and reschedules itself one second later, or
        // restores the button once count passes 20. Trace: the first run (count 0) shows 20, the
        // run with count 20 shows 0 and raises count to 21, and the run after that re-enables the
        // button. The label therefore counts from 20 down to 0 over 21 ticks.
        codeRunnable = new Runnable() {
            @Override
            public void run() {
                if (count > 20) {
                    getCode.setText("获取验证码");
                    getCode.setClickable(true);
                    getCode.setAlpha(1.0f);
                    count = 0;
                    // Drops any pending post of this runnable so no further tick runs after the
                    // reset.
                    codeHandler.removeCallbacks(codeRunnable);
                } else if (count <= 20) {
                    getCode.setText((20 - count) + "秒后重新获取");
                    codeHandler.postDelayed(this, 1000);
                    count++;
                }
            }
        };

        btNext = (Button) findViewById(R.id.bt_next);
        getCode = (Button) findViewById(R.id.bt_send_capchar);
        checker = (LinearLayout) findViewById(R.id.lbt_checker);
        editTextPhoneNum = (EditText) findViewById(R.id.et_phone);
        editTextCode = (EditText) findViewById(R.id.et_captcha);

        btNext.setOnClickListener(onClickListener);
        getCode.setOnClickListener(onClickListener);
        checker.setOnClickListener(onClickListener);


        // The send button starts enabled and fully opaque; alpha 0.6 is used throughout this
        // screen as the disabled look.
        getCode.setClickable(true);
        getCode.setAlpha(1.0f);

        TravelsApplication.getInstance().addActivity(this);
    }

    @Override
    protected void clickProcess(int id) {
        super.clickProcess(id);
        switch (id) {
            // Only lengths are checked: the phone must be exactly 11 characters and the code
            // exactly 6, with no digit check. A bad phone number is reported before the code is
            // looked at.
            case R.id.bt_next:
                String phoneNum = editTextPhoneNum.getText().toString();
                String code = editTextCode.getText().toString();
                if (!"".equals(phoneNum) && phoneNum.length() == 11) {
                    if (!"".equals(code) && code.length() == 6) {
                        JSONObject jsonObjectParam = new JSONObject();
                        try {
                            jsonObjectParam.put("phone", phoneNum);
                            jsonObjectParam.put("code", code);
                            // The result arrives asynchronously in checkCodeCallback.
                            netWorks.checkCode(checkCodeCallback, jsonObjectParam);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        MyToast.showToast("验证码错误，请重新输入", context);
                    }
                } else {
                    MyToast.showToast("请正确输入电话号码", context);

                }

                break;
            case R.id.bt_send_capchar:
                phoneNum = editTextPhoneNum.getText().toString();
                if (!"".equals(phoneNum) && phoneNum.length() == 11) {
                    JSONObject jsonObjectParam = new JSONObject();
                    try {
                        jsonObjectParam.put("phone", phoneNum);
                        netWorks.notRegisteredCheckAndSM(checkPhoneCallback,
                                jsonObjectParam);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Disabled as soon as the request is issued so that repeated taps cannot fire
                    // several send requests; the callback then decides when to re-enable it.
                    getCode.setClickable(false);
                    getCode.setAlpha(0.6f);
                } else {
                    MyToast.showToast("请正确输入电话号码", context);

                }
                break;
            default:
                break;
        }
    }

    /**
     * Handles the send-code reply. On a network error, or any status other than "00", the button
     * is re-enabled at once; statuses "91" and "90" also show their own message.
     */
    private MyStringCallBack checkPhoneCallback = new MyStringCallBack(this) {
        @Override
        public void onError(Call call, Exception e, int id) {
            getCode.setClickable(true);
            getCode.setAlpha(1.0f);
        }

        @Override
        public void onResponse(String response, int id) {
            ParseJsonToClass parseJsonToClass = new ParseJsonToClass(response);
            String result = parseJsonToClass.getStatus();
            if (result.equals("00")) {
                MyToast.showToast("已发送", context);
                // Starts the countdown one second later; the button stays disabled until
                // codeRunnable reaches its reset branch.
                codeHandler.postDelayed(codeRunnable, 1000);
                getCode.setClickable(false);
                getCode.setAlpha(0.6f);

            } else if (result.equals("91")) {
                MyToast.showToast("该手机已经注册", context);
                getCode.setClickable(true);
                getCode.setAlpha(1.0f);

            } else if (result.equals("90")) {
                MyToast.showToast("短信发送失败", context);
                getCode.setClickable(true);
                getCode.setAlpha(1.0f);

            } else {
                getCode.setClickable(true);
                getCode.setAlpha(1.0f);
            }


        }
    };

    /**
     * Handles the code-check reply; a network error is only logged and the screen is left as it
     * was.
     */
    private MyStringCallBack checkCodeCallback = new MyStringCallBack(this) {
        @Override
        public void onError(Call call, Exception e, int id) {
            Log.d("ICY", "send message on error");

        }

        @Override
        public void onResponse(String response, int id) {
            ParseJsonToClass parseJsonToClass = new ParseJsonToClass(response);
            if (parseJsonToClass.getStatus().equals("00")) {

                Bundle bundle = new Bundle();
                // The fields are read again when the reply arrives, so the values passed on are
                // whatever the inputs hold at that moment. AcRegister2 reads them back under the
                // same keys.
                bundle.putString("phone", editTextPhoneNum.getText().toString());
                bundle.putString("code", editTextCode.getText().toString());
                startActivity(bundle, AcRegister2.class);
                // Clears the entered code and re-enables the send button for when the user returns
                // to this screen.
                editTextCode.setText("");
                getCode.setClickable(true);
                getCode.setAlpha(1.0f);

            } else {
                MyToast.showToast("验证码错误，请重新获取", context);
                getCode.setClickable(true);
                getCode.setAlpha(1.0f);

            }
        }
    };


}
