/*
 * Changes the signed-in user's password. The button reads both fields, checks them, and posts the
 * stored userid with the old and new passwords to modifyPassword. An "OK" message closes the
 * screen. Any other reply shows the server's message, unless the status is "04".
 */
package com.fenlalix.boluoyouji.ui.me;

import android.widget.Button;
import android.widget.EditText;

import com.fenlalix.boluoyouji.R;
import com.fenlalix.boluoyouji.common.data.UserInfo;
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
 * 修改密码: the old password and a new one of 6 to 20 characters go to ModifyPassword.
 */
public class AcChangePw extends AcWithHeader {
    private NetWorks netWorks = null;
    private EditText editTextOldPw = null;
    private EditText editTextNewPw = null;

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
        setFrameView(R.layout.ac_change_pw, R.mipmap.ic_arrow_left_white, -1, "修改密码", null);
        netWorks = new NetWorks(this);
        editTextOldPw = (EditText) findViewById(R.id.et_old_pw);
        editTextNewPw = (EditText) findViewById(R.id.et_pw);
        Button btNext = (Button) findViewById(R.id.bt_next);
        btNext.setOnClickListener(onClickListener);
    }

    @Override
    protected void clickProcess(int id) {
        super.clickProcess(id);
        if (id == R.id.bt_next) {
            // Both fields are trimmed, so "  abc123  " is checked and sent as the six-character
            // "abc123".
            String oldPassword = editTextOldPw.getText().toString().trim();
            String newPassword = editTextNewPw.getText().toString().trim();
            if (oldPassword.isEmpty()) {
                MyToast.showToast("请输入原密码", mContext);
            } else if (newPassword.length() < 6 || newPassword.length() > 20) {
                // Only the new-password field is cleared; the old password stays typed for the
                // next try.
                MyToast.showToast("密码格式不正确，请重新输入", mContext);
                editTextNewPw.setText("");
            } else {
                JSONObject jsonObjectParam = new JSONObject();
                try {
                    // The user id comes from local storage, not from the screen, at the moment of
                    // sending.
                    jsonObjectParam.put("userId", UserInfo.getByKey(mContext, "userid"));
                    jsonObjectParam.put("oldPassword", oldPassword);
                    jsonObjectParam.put("newPassword", newPassword);
                    netWorks.modifyPassword(modifyPasswordCallback, jsonObjectParam);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private MyStringCallBack modifyPasswordCallback = new MyStringCallBack(this) {
        @Override
        public void onError(Call call, Exception e, int id) {
            // A network error leaves the screen open with both fields as typed.
            MyToast.showToast("修改失败，请重试", mContext);
        }

        @Override
        public void onResponse(String response, int id) {
            // The base callback runs before the reply is read. For status "04" this callback shows
            // nothing of its own.
            super.onResponse(response, id);
            ParseJsonToClass parseJsonToClass = new ParseJsonToClass(response);
            Object result = parseJsonToClass.getMessage();
            if ("OK".equals(result)) {
                MyToast.showToast("修改成功", mContext);
                finish();
            } else if (!parseJsonToClass.getStatus().equals("04")) {
                // The message is used as the error text here, so the server's own wording reaches
                // the user.
                MyToast.showToast((String) result, mContext);
            }
        }
    };
}
