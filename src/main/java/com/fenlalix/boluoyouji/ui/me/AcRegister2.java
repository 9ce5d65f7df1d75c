/*
 * Second step of registration: collects a password and submits it together with the phone number
 * and SMS code that AcRegister1 placed in the launching Intent's extras. clickProcess checks the
 * password length and sends the register request. registerCallback opens AcLogin on success, or
 * otherwise shows the server's error message.
 */
package com.fenlalix.boluoyouji.ui.me;

import android.content.Context;
import android.os.Bundle;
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

public class AcRegister2 extends AcWithHeader {

    private Context context = null;
    private NetWorks netWorks = null;
    private String phoneNum = "";
    private String code = "";
    // 输入密码界面
    private EditText editTextPassword = null;
    // 确定注册按钮
    private Button buttonConfirmRegister = null;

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
        setFrameView(R.layout.ac_user_register2, R.mipmap.ic_arrow_left_white, -1, getString(R.string.wintitle_register2),
                null);

        context = this;
        netWorks = new NetWorks(context);
        // Expects the "phone" and "code" extras that AcRegister1 adds after a successful code
        // check; both are sent back unchanged in the register request.
        Bundle bundle = getIntent().getExtras();
        phoneNum = bundle.getString("phone");
        code = bundle.getString("code");
        // 获得UI元素对象
        editTextPassword = (EditText) findViewById(R.id.et_pw);
        buttonConfirmRegister = (Button) findViewById(R.id.bt_next);
        // 设置监听事件
        buttonConfirmRegister.setOnClickListener(onClickListener);

        TravelsApplication.getInstance().addActivity(this);
    }

    @Override
    protected void clickProcess(int id) {
        super.clickProcess(id);
        // Read before the switch, so the password is taken on every click whatever the view id.
        String password = editTextPassword.getText().toString();
        switch (id) {
            case R.id.bt_next:
                // 判断数值是否合法
                if (!"".equals(password) && password.length() >= 6 && password.length() <= 20) {
                    JSONObject jsonObjectParam = new JSONObject();
                    try {
                        jsonObjectParam.put("phone", phoneNum);
                        jsonObjectParam.put("password", password);
                        jsonObjectParam.put("code", code);
                        // The reply is handled asynchronously by registerCallback.
                        netWorks.register(registerCallback, jsonObjectParam);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    MyToast.showToast("密码格式不正确，请重新输入", context);
                    editTextPassword.setText("");
                }
                break;

            default:
                break;
        }
    }

    /**
     * Status "00" means registered: a toast is shown, then AcLogin is started with "reg" set to
     * "success". Any other status shows getErrorMessage from the reply, and network errors are
     * only logged.
     */
    private MyStringCallBack registerCallback = new MyStringCallBack(context) {
        @Override
        public void onError(Call call, Exception e, int id) {
            Log.d("ICY", "send message on error");
        }

        @Override
        public void onResponse(String response, int id) {
            ParseJsonToClass parseJsonToClass = new ParseJsonToClass(response);
            if (parseJsonToClass.getStatus().equals("00")) {
                MyToast.showToast("注册成功", context);
                Bundle bundle = new Bundle();
                bundle.putString("reg", "success");
                startActivity(bundle, AcLogin.class);
            } else {
                MyToast.showToast(parseJsonToClass.getErrorMessage(), context);
            }
        }
    };


}
