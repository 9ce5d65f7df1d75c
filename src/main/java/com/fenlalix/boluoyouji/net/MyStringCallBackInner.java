/*
 * Gives every string request callback one shared behavior: each response body is logged in full
 * before the subclass handles it. Subclasses that override onResponse keep the logging only if
 * they call super first.
 */
package com.fenlalix.boluoyouji.net;

import com.fenlalix.boluoyouji.utils.LogUtil;
import com.zhy.http.okhttp.callback.StringCallback;

/**
 * Base of every request callback: logs each answer; subclasses read it.
 */
public abstract class MyStringCallBackInner extends StringCallback {

    @Override
    public void onResponse(String response, int id) {
        // Logs the whole body unfiltered, so large or sensitive responses end up in the log in
        // full.
        LogUtil.e("返回数据" + response);
    }
}
