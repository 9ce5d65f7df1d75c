/*
 * Runs a reset-only code step for a phone number passed in the "phone" extra. It requests an SMS
 * code as soon as the screen opens and starts a 20-tick countdown during which the resend button
 * stays disabled. Resend calls registeredCheckAndSM again, and Next submits phone and typed code
 * to checkCode; a "00" result opens AcFindPw3 with both. codeRunnable and the count field drive
 * the countdown text through codeHandler on the main thread.
 */
package com.fenlalix.boluoyouji.ui.me;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;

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

public class AcFindPw2 extends AcWithHeader {
    private Context context = null;
    private NetWorks netWorks = null;
    /**
     * Stays "" when the activity is started without extras, and that empty number is still sent.
     */
    private String phoneNum = "";
    private Button buttonCode = null;
    private EditText editTextCode = null;
    private long count = 0;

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
        setFrameView(R.layout.ac_user_findpw2, R.mipmap.ic_arrow_left_white, -1, getString(R.string.wintitle_capchar), null);

        context = this;
        netWorks = new NetWorks(context);

        if (getIntent().getExtras() != null) {
            phoneNum = getIntent().getExtras().getString("phone");
        }

        // The first code is requested on open, without any user action.
        sendMessage();

        buttonCode = (Button) findViewById(R.id.bt_send_capchar);
        Button btNext = (Button) findViewById(R.id.bt_next);
        editTextCode  = (EditText) findViewById(R.id.et_captcha);

        buttonCode.setClickable(false);
        buttonCode.setAlpha(0.6f);

        buttonCode.setOnClickListener(onClickListener);
        btNext.setOnClickListener(onClickListener);

        TravelsApplication.getInstance().addActivity(this);

        // Matches what the first tick shows: with count at 0 it also renders 20 seconds.
        buttonCode.setText("20秒后重新获取");

        codeHandler = new Handler();
        codeHandler.postDelayed(codeRunnable, 1000);

    }

    /**
     * On "00" only a toast is shown, because the countdown here is started in initView rather than
     * on the server reply.
     */
    private MyStringCallBack sendMessageCallback = new MyStringCallBack(this) {
        @Override
        public void onError(Call call, Exception e, int id) {
            Log.d("FindPw", "send message on error");

            buttonCode.setClickable(true);
            buttonCode.setAlpha(1f);
        }

        @Override
        public void onResponse(String response, int id) {
            ParseJsonToClass parseJsonToClass = new ParseJsonToClass(response);
            String result = parseJsonToClass.getStatus();
            if (result.equals("00")) {
                MyToast.showToast("已发送", context);
            } else if (result.equals("89")) {
                MyToast.showToast("手机号不存在", context);
                buttonCode.setClickable(true);
                buttonCode.setAlpha(1f);
            } else if (result.equals("90")) {
                MyToast.showToast("短信发送失败", context);
                buttonCode.setClickable(true);
                buttonCode.setAlpha(1f);
            } else {
                buttonCode.setClickable(true);
                buttonCode.setAlpha(1f);
            }
        }
    };

    /**
     * Any failure, whether a network error or a non-"00" status, re-enables the resend button so a
     * fresh code can be requested.
     */
    private MyStringCallBack checkCodeCallback = new MyStringCallBack(this) {
        @Override
        public void onError(Call call, Exception e, int id) {
            Log.d("FindPw", "send message on error");

            buttonCode.setClickable(true);
            buttonCode.setAlpha(1f);
        }

        @Override
        public void onResponse(String response, int id) {
            ParseJsonToClass parseJsonToClass = new ParseJsonToClass(response);
            String result = parseJsonToClass.getStatus();

            if (result.equals("00")) {
                Bundle bundle = new Bundle();
                bundle.putString("phone", phoneNum);
                bundle.putString("code", editTextCode.getText().toString());
                startActivity(bundle, AcFindPw3.class);

                editTextCode.setText("");

                buttonCode.setClickable(true);
                buttonCode.setAlpha(1f);

            } else {
                MyToast.showToast("验证码错误，请重新获取", context);
                buttonCode.setClickable(true);
                buttonCode.setAlpha(1f);
            }
        }
    };

    private Handler codeHandler;

    private Runnable codeRunnable;

    {
        codeRunnable = new Runnable() {
            @Override
            public void run() {
                // The runs with count 0 through 20 show 20 down to 0 seconds and repost
                // themselves; the run with count 21 restores the button, so the wait is about 22
                // seconds.
                if (count > 20) {
                    buttonCode.setText("再次发送");
                    buttonCode.setClickable(true);
                    buttonCode.setAlpha(1f);
                    count = 0;
                    codeHandler.removeCallbacks(codeRunnable);
                } else if (count <= 20) {
                    buttonCode.setText((20 - count) + "秒后重新获取");
                    codeHandler.postDelayed(this, 1000);
                    count ++;
                }
            }
        };
    }

    private void sendMessage() {
        JSONObject jsonObjectParam = new JSONObject();
        try{
            jsonObjectParam.put("phone", phoneNum);
            netWorks.registeredCheckAndSM(sendMessageCallback, jsonObjectParam);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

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

    /**
     * Resend does no phone check here, since the number comes from the extra and not from user
     * input.
     */
    @Override
    protected void clickProcess(int id) {
        super.clickProcess(id);
        switch (id) {
            case  R.id.bt_send_capchar:   {
                sendMessage();
                buttonCode.setClickable(false);
                buttonCode.setAlpha(0.6f);
            } break;

            case R.id.bt_next: {
                checkCode();
            } break;
        }
    }


}
