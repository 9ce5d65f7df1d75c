package com.fenlalix.boluoyouji.cn.sharesdk.onekeyshare;

import android.content.Context;
import android.text.TextUtils;

import com.fenlalix.boluoyouji.R;
import com.fenlalix.boluoyouji.common.CommonData;
import com.fenlalix.boluoyouji.utils.Tools;

import java.io.File;

/**
 * Shares a link: the title (the app name when empty), the link, and its picture when it is a
 * .jpg/.png address, else the default share picture the app saves at start.
 */
public class ShareTools {

    public static void share(String url, String imageUrl, String title, Context context) {
        String appName = context.getString(R.string.app_name);
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setTitle(TextUtils.isEmpty(title) ? appName : title);
        oks.setTitleUrl(url);
        oks.setText("分享一个有趣的旅程" + url);
        if (imageUrl != null && (imageUrl.contains(".jpg") || imageUrl.contains(".png"))) {
            oks.setImageUrl(imageUrl);
        } else {
            oks.setImagePath(Tools.getAppDir() + CommonData.APP_DEFAULT_DATA + File.separator + CommonData.APP_DEFAULT_SHARE_PIC);
        }
        oks.setUrl(url);
        oks.setSite(appName);
        oks.setSiteUrl(url);
        oks.show(context);
    }
}
