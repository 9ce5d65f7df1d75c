/*
 * Collects a new password for the phone and SMS code passed in the extras. It sends phone,
 * password and code to either register or forgetPassword, chosen once from the "id" extra. Both
 * requests share passwordCallback. On status "00" it opens AcLogin with "reg" = "success"; on any
 * other status it shows the server's error text. The screen registers itself with the application
 * through addActivity during setup.
 */
package com.fenlalix.boluoyouji.ui.me;

import android.content.Context;
import android.os.Bundle;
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

/**
 * Last step of sign-up and password reset: takes the phone and code checked by AcFindPw1 or
 * AcFindPw2 and sets the password. With "id" = "注册" the phone is registered, otherwise (also
 * with no "id", as AcFindPw2 sends) the password is reset. Either way the login screen follows.
 */
public class AcFindPw3 extends AcWithHeader {

    private Context context = null;
    private NetWorks netWorks = null;
    /**
     * Filled from the extras in initView and sent unchanged; this screen never edits them.
     */
    private String phoneNum = "";
    private String code = "";
    private String title = "";
    private EditText editTextPassword = null;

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
        Bundle bundle = getIntent().getExtras();
        phoneNum = bundle.getString("phone");
        code = bundle.getString("code");
        // A missing "id" yields "找回密码". That value both titles the header and selects the reset
        // request.
        title = bundle.getString("id", "找回密码");
        // Only "注册" swaps in a string resource; any other id is shown as the title text itself.
        setFrameView(R.layout.ac_user_findpw3, R.mipmap.ic_arrow_left_white, -1,
                title.equals("注册") ? getString(R.string.wintitle_register2) : title, null);

        context = this;
        netWorks = new NetWorks(context);
        editTextPassword = (EditText) findViewById(R.id.et_pw);
        Button btNext = (Button) findViewById(R.id.bt_next);
        btNext.setOnClickListener(onClickListener);

        // Registered so that the exit() call AcLogin makes on "reg" = "success" can reach this
        // screen as well.
        TravelsApplication.getInstance().addActivity(this);
    }

    @Override
    protected void clickProcess(int id) {
        super.clickProcess(id);
        if (id == R.id.bt_next) {
            // Not trimmed, unlike AcChangePw, so spaces count toward the length and are sent.
            String password = editTextPassword.getText().toString();
            // The same rule as AcRegister2: 6 to 20 characters, the field is cleared otherwise.
            if (password.length() >= 6 && password.length() <= 20) {
                JSONObject jsonObjectParam = new JSONObject();
                try {
                    jsonObjectParam.put("phone", phoneNum);
                    jsonObjectParam.put("password", password);
                    jsonObjectParam.put("code", code);
                    // The same title test picks the request here and the success text later, so
                    // the two always match.
                    if (title.equals("注册")) {
                        netWorks.register(passwordCallback, jsonObjectParam);
                    } else {
                        netWorks.forgetPassword(passwordCallback, jsonObjectParam);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                MyToast.showToast("密码格式不正确，请重新输入", context);
                editTextPassword.setText("");
            }
        }
    }

    private MyStringCallBack passwordCallback = new MyStringCallBack(this) {
        @Override
        public void onError(Call call, Exception e, int id) {
            // A network failure keeps the typed password so the user can retry.
            MyToast.showToast("设置失败，请重试", context);
        }

        @Override
        public void onResponse(String response, int id) {
            ParseJsonToClass parseJsonToClass = new ParseJsonToClass(response);
            if (parseJsonToClass.getStatus().equals("00")) {
                MyToast.showToast(title.equals("注册") ? "注册成功" : "密码设置成功", context);
                // As AcRegister2: the login screen closes the screens of this flow.
                Bundle bundle = new Bundle();
                bundle.putString("reg", "success");
                startActivity(bundle, AcLogin.class);
            } else {
                MyToast.showToast(parseJsonToClass.getErrorMessage(), context);
            }
        }
    };
}
