/*
 * Sends feedback text. The commit button posts the stored userid and the trimmed text to feedback,
 * and an "OK" message thanks the user and closes the screen. Other replies show a generic failure
 * toast, except status "04", which gets none here.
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
 * 意见反馈: sends the typed text with Feedback and closes once the server has it.
 */
public class AcFeedback extends AcWithHeader {
    private NetWorks netWorks = null;
    private EditText editTextContent = null;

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
        setFrameView(R.layout.ac_feedback, R.mipmap.ic_arrow_left_white, -1, "意见反馈", null);
        netWorks = new NetWorks(this);
        editTextContent = (EditText) findViewById(R.id.et_content);
        Button btCommit = (Button) findViewById(R.id.bt_commit);
        btCommit.setOnClickListener(onClickListener);
    }

    @Override
    protected void clickProcess(int id) {
        super.clickProcess(id);
        if (id == R.id.bt_commit) {
            String content = editTextContent.getText().toString().trim();
            // The text is trimmed first, so input made only of spaces or line breaks counts as
            // empty and no request is sent.
            if (content.isEmpty()) {
                MyToast.showToast("请输入反馈内容", mContext);
                return;
            }
            JSONObject jsonObjectParam = new JSONObject();
            try {
                // The userid is read from local storage at send time.
                jsonObjectParam.put("userId", UserInfo.getByKey(mContext, "userid"));
                jsonObjectParam.put("content", content);
                netWorks.feedback(feedbackCallback, jsonObjectParam);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private MyStringCallBack feedbackCallback = new MyStringCallBack(this) {
        @Override
        public void onError(Call call, Exception e, int id) {
            // A failed request and a non-OK reply show the same text, and the typed content stays
            // in the field for another try.
            MyToast.showToast("提交失败，请重试", mContext);
        }

        @Override
        public void onResponse(String response, int id) {
            // The base callback runs before the reply is read. With status "04", nothing further
            // is shown here.
            super.onResponse(response, id);
            ParseJsonToClass parseJsonToClass = new ParseJsonToClass(response);
            if ("OK".equals(parseJsonToClass.getMessage())) {
                MyToast.showToast("感谢您的反馈", mContext);
                // finish runs only after the server has accepted the text.
                finish();
            } else if (!parseJsonToClass.getStatus().equals("04")) {
                MyToast.showToast("提交失败，请重试", mContext);
            }
        }
    };
}
