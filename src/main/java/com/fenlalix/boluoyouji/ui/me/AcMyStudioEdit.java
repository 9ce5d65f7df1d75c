/*
 * Lets the user edit their studio's title, introduction and price, and shows the cached name in a
 * plain TextView. initView reads the cached "room" flag; when it is "1", the current values are
 * fetched through SearchWorkRoom and the searchWorkRoom callback fills the fields. Saving, from
 * the save button or the exit dialog, goes through saveData and UploadWorkRoom. On server status
 * "00", the uploadWorkRoom callback returns result code 0 and finishes, which AcMyStudio uses to
 * reload. Leaving by the back key or the header's left button always goes through the
 * save-or-cancel dialog.
 */
package com.fenlalix.boluoyouji.ui.me;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenlalix.boluoyouji.R;
import com.fenlalix.boluoyouji.common.data.UserInfo;
import com.fenlalix.boluoyouji.common.ui.AcWithHeader;
import com.fenlalix.boluoyouji.model.StudioRegister;
import com.fenlalix.boluoyouji.net.MyStringCallBack;
import com.fenlalix.boluoyouji.net.NetWorkCommon;
import com.fenlalix.boluoyouji.net.NetWorks;
import com.fenlalix.boluoyouji.net.ParseJsonToClass;
import com.fenlalix.boluoyouji.utils.LogUtil;
import com.fenlalix.boluoyouji.utils.MyToast;
import com.umeng.analytics.MobclickAgent;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class AcMyStudioEdit extends AcWithHeader {
    private Context context = null;
    private String userId = null;
    private TextView ibt_edit_name;
    private EditText ibt_edit_tittle;
    private EditText ibt_edit_introduce;
    private EditText ibt_edit_price;
    private NetWorks netWorks = null;
    private TextView my_terms;


    protected void initParams() {
        super.initParams();
    }

    protected void onPostResume() {
        super.onPostResume();
        // Reports the page to Umeng analytics; it is paired with MobclickAgent.onPause in onPause.
        MobclickAgent.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);

    }

    @Override
    protected void initView() {
        // Builds the page inside the header frame, with a left-arrow icon and the title 编辑资料.
        setFrameView(R.layout.ac_studio_edit, R.mipmap.ic_arrow_left_white, -1, "编辑资料", null);
        context = this;
        userId = UserInfo.getByKey(context, "userid");
        String room = UserInfo.getByKey(context, "room");
        ibt_edit_name = (TextView) findViewById(R.id.ibt_edit_name);
        ibt_edit_tittle = (EditText) findViewById(R.id.ibt_edit_tittle);
        ibt_edit_introduce = (EditText) findViewById(R.id.ibt_edit_introduce);
        ibt_edit_price = (EditText) findViewById(R.id.ibt_edit_price);
        ibt_edit_name.setText(UserInfo.getByKey(context, "name"));
        netWorks = new NetWorks(this);
        ImageButton ibt_studiosure = (ImageButton) findViewById(R.id.ibt_studiosure);
        /*1是非新用户，需要显示原有的数据*/
        if (room.equals("1")) {
            if (isNetworkConnected()) {
                SearchWorkRoom(userId);
                LogUtil.e("我的userid为" + userId);
            }
            // Any other room value leaves the fields empty and keeps the default save-button
            // image.
            ibt_studiosure.setImageResource(R.mipmap.ic_mystudio_edithold);
        }
        ibt_studiosure.setOnClickListener(onClickListener);

        my_terms = (TextView) findViewById(R.id.my_terms);
        my_terms.setOnClickListener(onClickListener);
    }


    @Override
    protected void clickProcess(int id) {
        if (id == R.id.ibt_studiosure) {
            saveData();
        } else if(id==R.id.my_terms){
            View tips = LayoutInflater.from(context).inflate(R.layout.ac_my_terms, null, false);
            WebView mWeb = (WebView) tips.findViewById(R.id.web);
            mWeb.loadUrl(NetWorkCommon.getApiHead() + "main/TermsOfService.htm");
            AlertDialog dlg = new AlertDialog.Builder(context)
                    .setView(tips)
                    .create();
            dlg.show();

        }else if (id == R.id.ibt_header_left) {
            // The header's left button asks about saving instead of closing the page straight
            // away.
            showDialog();
        }
    }


    private void saveData() {
        // Field text is sent exactly as typed, without trimming or checks. The price stays a
        // string, so "100" goes out as "100".
        String tittle = ibt_edit_tittle.getText().toString();
        String intorduce = ibt_edit_introduce.getText().toString();
        String price = ibt_edit_price.getText().toString();
        // When offline, saving does nothing and the page stays open.
        if (isNetworkConnected()) {
            UploadWorkRoom(userId, tittle, intorduce, price);
        }
    }



    /*查询工作室资料返回Callback*/
    private MyStringCallBack searchWorkRoom = new MyStringCallBack(context) {
        @Override
        public void onError(Call call, Exception e, int id) {
            MyToast.showToast("刷新失败", context);
        }

        @Override
        public void onResponse(String response, int id) {
            ParseJsonToClass parseJsonToClass = new ParseJsonToClass(response);
            // Status "04" leads to login, and "00" fills the fields. Other statuses and network
            // errors leave the fields as they are.
            if (parseJsonToClass.getStatus().equals("04")) {
                Intent intent = new Intent();
                intent.setClass(context, AcLogin.class);
                MyToast.showToast("登录已过期，请重新登录", context);
                startActivity(intent);
            } else if (parseJsonToClass.getStatus().equals("00")) {
                LogUtil.e("我的列表返回值" + response);
                StudioRegister sr = (StudioRegister) parseJsonToClass.getMessage();
                // Each of title, price and introduction is filled in when its stored value is
                // non-empty.
                if (!TextUtils.isEmpty(sr.getTitle())) {
                    ibt_edit_tittle.setText(sr.getTitle());
                }
                if (!TextUtils.isEmpty(sr.getPrice())) {
                    ibt_edit_price.setText(sr.getPrice());
                }
                if (!TextUtils.isEmpty(sr.getIntroduce())) {
                    ibt_edit_introduce.setText(sr.getIntroduce());
                }
            }
        }
    };

    private void SearchWorkRoom(String userId) {
        /*请求参数："userId"*/
        JSONObject jsonObjectParam = new JSONObject();
        try {
            jsonObjectParam.put("userId", userId);
            if (isNetworkConnected())
                netWorks.SearchWorkRoom(searchWorkRoom, jsonObjectParam);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*更新编辑资料返回Callback*/
    private MyStringCallBack uploadWorkRoom = new MyStringCallBack(context) {

        @Override
        public void onError(Call call, Exception e, int id) {
            MyToast.showToast("刷新失败", context);
        }

        @Override
        public void onResponse(String response, int id) {
            ParseJsonToClass parseJsonToClass = new ParseJsonToClass(response);
            if (parseJsonToClass.getStatus().equals("04")) {
                Intent intent = new Intent();
                intent.setClass(context, AcLogin.class);
                MyToast.showToast("登录已过期，请重新登录", context);
                startActivity(intent);
            } else if (parseJsonToClass.getStatus().equals("00")) {
                // On success the message is a plain string, which is only logged.
                String sr = (String) parseJsonToClass.getMessage();
                LogUtil.e("更新工作室内容==" + sr);
                Intent i = getIntent();
                // Result code 0 answering request code 3 makes AcMyStudio reload the studio. The
                // page closes only here, after the server accepts the update.
                setResult(0, i);
                finish();
            }
        }
    };

    private void UploadWorkRoom(String userId, String tittle, String intorduce, String price) {
        /*请求参数："userId"、"title"、"introduce"、"price"、"account"*/
        JSONObject jsonObjectParam = new JSONObject();
        try {
            jsonObjectParam.put("userId", userId);
            jsonObjectParam.put("title", tittle);
            jsonObjectParam.put("introduce", intorduce);
            jsonObjectParam.put("price", price);
            // The account field is always sent as an empty string.
            jsonObjectParam.put("account", "");
            if (isNetworkConnected())
                netWorks.uploadWorkRoom(uploadWorkRoom, jsonObjectParam);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            // No active network yields false; otherwise the result is true while the network is
            // connected or still connecting.
            return networkInfo.isConnectedOrConnecting();
        }
        return false;
    }

    public void onBackPressed() {
        // The back key never closes the page directly; the dialog decides what happens.
        showDialog();
    }

    private void showDialog() {
        AlertDialog dlg = new AlertDialog.Builder(context)
                .setTitle("您编辑好的内容是否保存")
                .setPositiveButton("保存", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The dialog closes at once, but the page finishes only after a "00"
                        // reply. When offline or on failure, the page stays open.
                        saveData();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Finishing without setResult hands the caller RESULT_CANCELED, which is
                        // also 0, so AcMyStudio reloads in this case too.
                        finish();
                    }
                })
                .create();
        dlg.show();
    }
}
