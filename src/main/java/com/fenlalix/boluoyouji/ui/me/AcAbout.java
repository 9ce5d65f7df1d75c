/*
 * Opens a page with a header titled 关于我们 and requests the AboutUs content while setting up the
 * view, then renders the returned HTML into the page's WebView.
 */
package com.fenlalix.boluoyouji.ui.me;

import com.fenlalix.boluoyouji.R;
import com.fenlalix.boluoyouji.common.ui.AcWithHeader;
import com.fenlalix.boluoyouji.net.MyStringCallBack;
import com.fenlalix.boluoyouji.net.NetWorks;
import com.fenlalix.boluoyouji.net.ParseJsonToClass;
import com.fenlalix.boluoyouji.utils.MyToast;
import com.umeng.analytics.MobclickAgent;

import okhttp3.Call;

/**
 * 关于我们: shows the AboutUs content from the server in the page's WebView.
 */
public class AcAbout extends AcWithHeader {

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Paired with MobclickAgent.onPause below so the analytics SDK can track time spent on
        // this page; the two calls must stay together.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void initView() {
        setFrameView(R.layout.ac_about, R.mipmap.ic_arrow_left_white, -1, "关于我们", null);
        // Issued after setFrameView has installed the layout that the response will be drawn into.
        new NetWorks(this).aboutUs(aboutCallback);
    }

    private MyStringCallBack aboutCallback = new MyStringCallBack(this) {
        @Override
        public void onError(Call call, Exception e, int id) {
            MyToast.showToast("加载失败，请重试", mContext);
        }

        @Override
        public void onResponse(String response, int id) {
            super.onResponse(response, id);
            ParseJsonToClass parseJsonToClass = new ParseJsonToClass(response);
            // Any status other than "00" leaves the page blank and shows no message.
            if (parseJsonToClass.getStatus().equals("00")) {
                // The message is rendered as UTF-8 HTML; with a null base URL, any relative links
                // or images in it have no server to resolve against.
                webView.loadDataWithBaseURL(null, (String) parseJsonToClass.getMessage(), "text/html", "utf-8", null);
            }
        }
    };
}
