package com.fenlalix.boluoyouji.cn.sharesdk.onekeyshare;

import android.content.Context;

import java.util.HashMap;

import cn.sharesdk.framework.ShareSDK;

/**
 * One-click share: collects what is shared, then shows the platform page; the platform the user
 * taps receives it.
 */
public class OnekeyShare {
    private final HashMap<String, Object> params = new HashMap<>();
    private boolean disableSSO;

    public void setTitle(String title) {
        params.put("title", title);
    }

    public void setTitleUrl(String titleUrl) {
        params.put("titleUrl", titleUrl);
    }

    public void setText(String text) {
        params.put("text", text);
    }

    public void setImageUrl(String imageUrl) {
        params.put("imageUrl", imageUrl);
    }

    public void setImagePath(String imagePath) {
        params.put("imagePath", imagePath);
    }

    public void setUrl(String url) {
        params.put("url", url);
    }

    public void setComment(String comment) {
        params.put("comment", comment);
    }

    public void setSite(String site) {
        params.put("site", site);
    }

    public void setSiteUrl(String siteUrl) {
        params.put("siteUrl", siteUrl);
    }

    public void disableSSOWhenAuthorize() {
        disableSSO = true;
    }

    public void show(Context context) {
        ShareSDK.initSDK(context);
        OnekeyShareThemeImpl theme = new OnekeyShareThemeImpl(params, disableSSO);
        theme.show(context);
    }
}
