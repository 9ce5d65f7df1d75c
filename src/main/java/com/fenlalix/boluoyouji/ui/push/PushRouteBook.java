/*
 * Shows a shared route page in a WebView, keyed by the "journeyid" intent extra, and lets the
 * page's script call back into the activity. onResume copies the intent extras into params, reads
 * journeyid and reloads the page through initWeb, which adds the stored phone number when there is
 * one. The page calls BindRouteBook through the "control" bridge. Type "1" broadcasts the "update"
 * action. Type "2" asks for a phone number in a dialog and posts it through myHandler, so the
 * page's own BindRouteBook function receives it. onNewIntent swaps in the new intent so the next
 * onResume reads fresh extras.
 */
package com.fenlalix.boluoyouji.ui.push;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.fenlalix.boluoyouji.R;
import com.fenlalix.boluoyouji.cn.sharesdk.onekeyshare.ShareTools;
import com.fenlalix.boluoyouji.common.data.UserInfo;
import com.fenlalix.boluoyouji.common.ui.AcWithHeader;
import com.fenlalix.boluoyouji.utils.LogUtil;
import com.fenlalix.boluoyouji.net.NetWorkCommon;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PushRouteBook extends AcWithHeader {
    public static final String TAG = PushRouteBook.class.getSimpleName();
    private Context context;
    private WebView pushWebview;

    private String journeyId;
    private Map params;
    private String phoneNum = "";

	/**
	 * The prefix ends with "lushuid=", so the journey id is appended directly after it, with any
	 * phone parameter after that.
	 */
	private static final String PUSH_URL = NetWorkCommon.getHost("http://www.routebook.example/") + "main/lushushare.htm?isapp=1&lushuid=";

    /**
     * Action of the broadcast that send() emits; only receivers registered for "update" get it.
     */
    public static final String ADDPUSH = "update";

    @Override
    protected void initView() {
        context = PushRouteBook.this;
        setFrameView(R.layout.activity_push_route_book, R.mipmap.ic_arrow_left_white,
                -1, null, null);
        // params is filled in onResume, so it has to exist before the first resume.
        params =new HashMap();
        pushWebview = (WebView) findViewById(R.id.push_webview);
        pushWebview.setVerticalScrollBarEnabled(false);
        pushWebview.setHorizontalScrollBarEnabled(false);

        WebSettings setting = pushWebview.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setAllowFileAccess(false);
        setting.setAllowFileAccessFromFileURLs(false);
        setting.setAllowUniversalAccessFromFileURLs(false);

        // 支持缩放
        setting.setSupportZoom(true);
        // 启用内置缩放装置
        setting.setBuiltInZoomControls(true);
        // 设置自带的缩放控制条是否可见
        setting.setDisplayZoomControls(false);

        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        // 设置编码格式
        setting.setDefaultTextEncodingName("utf-8");

        // The page's script sees JsInteration as the object "control", and it can call only the
        // methods marked @JavascriptInterface.
        pushWebview.addJavascriptInterface(new JsInteration(), "control");
        pushWebview.setWebChromeClient(new WebChromeClient());
        pushWebview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
    }
    public void initWeb(){
        // Any value other than the empty string adds a phone parameter. For example, journeyId
        // "42" with phone "123" loads PUSH_URL + "42&phone=123".
        phoneNum=UserInfo.getByKey(context,"phone");
        if(!"".equals(phoneNum)){
            pushWebview.loadUrl(PUSH_URL+journeyId+"&phone="+phoneNum);
            LogUtil.e(TAG + "已登陆用户进入推送，lushuid=" + journeyId+",phone="+phoneNum);
        }else{
            pushWebview.loadUrl(PUSH_URL+journeyId);
            LogUtil.e(TAG + "未登陆用户进入推送，lushuid=" + journeyId);
        }
    }
    public void send(){
        Intent intent=new Intent(ADDPUSH);
        sendBroadcast(intent);
    }
    /**
     * WebView calls these bridge methods on its own background thread, not the UI thread, so work
     * on the WebView is handed to myHandler.
     */
    public class JsInteration {

        //分享按钮
        @JavascriptInterface
        public void shareRouteBook(String imgUrl,String strTitle,String strDescribe){
            ShareTools.share(imgUrl, strTitle, strDescribe, context);
        }
        @JavascriptInterface
        public void BindRouteBook(String type){
            // Only "1" and "2" do anything; any other type is ignored.
            if (type.equals("1")) {
                send();
                LogUtil.e(TAG + "更新-我的");
            }else if(type.equals("2")){
                LayoutInflater factory = LayoutInflater.from(context);
                final View textEntryView = factory.inflate(R.layout.phone_dialog, null);
                AlertDialog dlg=new AlertDialog.Builder(context)
                        .setTitle("")
                        .setView(textEntryView)
                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                EditText secondPwd = (EditText) textEntryView.findViewById(R.id.phoneNum);
                                String inputPwd = secondPwd.getText().toString();
                                // Overwrites the phone field with the typed text; the next initWeb
                                // reads the stored value again and replaces it.
                                phoneNum=inputPwd;
                                LogUtil.e(TAG+"获取未登录用户手机号"+phoneNum);
                                // Posting to the handler moves the loadUrl call onto the main
                                // thread, where WebView calls must run.
                                myHandler.sendEmptyMessage(1);
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        })
                        .create();
                dlg.show();
            }

        }
    }
    /**
     * The handler is created with the activity, so it runs its messages on the main thread.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // JSONObject.quote wraps the text in double quotes and escapes it, so typed
                    // input becomes a JavaScript string literal. For example, 123 becomes
                    // javascript:BindRouteBook("123").
                    pushWebview.loadUrl("javascript:BindRouteBook(" + JSONObject.quote(phoneNum) + ")");
                    LogUtil.e(TAG +"未登录用户发送手机号码" + phoneNum);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 让onResume通过getIntent取到最新的intent
        setIntent(intent);
    };
    @Override
    protected void onResume() {
        super.onResume();
        // Extras are merged into params, which is never cleared, so keys from earlier intents stay
        // unless a new intent overwrites them; a value that is not a String is stored as null.
        Bundle bun = getIntent().getExtras();
        if (bun != null) {
            Set it = (Set) bun.keySet();
            for (Object key : it) {
                params.put(key, bun.getString((String) key));
            }
        }
        journeyId = (String) params.get("journeyid");
        LogUtil.e(TAG + "进入推送，lushuid=" + journeyId);
        // Runs on every resume, so returning to this screen reloads the page.
        initWeb();
    }
}
