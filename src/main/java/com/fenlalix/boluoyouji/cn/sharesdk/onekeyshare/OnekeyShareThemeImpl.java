package com.fenlalix.boluoyouji.cn.sharesdk.onekeyshare;

import android.content.Context;

import com.fenlalix.boluoyouji.cn.sharesdk.onekeyshare.themes.classic.port.PlatformPagePort;
import com.fenlalix.boluoyouji.utils.MyToast;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

/**
 * The classic share theme: shows the platform page and shares to the platform chosen there,
 * telling the user how it ended.
 */
public class OnekeyShareThemeImpl implements PlatformActionListener {
    private final HashMap<String, Object> shareParamsMap;
    private final boolean disableSSO;
    private Context context;

    public OnekeyShareThemeImpl(HashMap<String, Object> shareParamsMap, boolean disableSSO) {
        this.shareParamsMap = shareParamsMap;
        this.disableSSO = disableSSO;
    }

    public void show(Context context) {
        this.context = context;
        new PlatformPagePort(this).show(context);
    }

    public void shareSilently(Platform platform) {
        platform.SSOSetting(disableSSO);
        platform.setPlatformActionListener(this);
        platform.share(new Platform.ShareParams(shareParamsMap));
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        MyToast.showToast("分享成功", context);
    }

    @Override
    public void onError(Platform platform, int action, Throwable t) {
        MyToast.showToast("分享失败", context);
    }

    @Override
    public void onCancel(Platform platform, int action) {
        MyToast.showToast("分享已取消", context);
    }
}
