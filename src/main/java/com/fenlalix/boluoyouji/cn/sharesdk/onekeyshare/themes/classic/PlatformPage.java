package com.fenlalix.boluoyouji.cn.sharesdk.onekeyshare.themes.classic;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlalix.boluoyouji.cn.sharesdk.onekeyshare.OnekeyShareThemeImpl;

import java.util.ArrayList;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

/**
 * The page listing the share platforms; a tap on one shares to it and closes the page.
 */
public abstract class PlatformPage {
    private final OnekeyShareThemeImpl impl;
    private Context context;
    private Dialog dialog;

    public PlatformPage(OnekeyShareThemeImpl impl) {
        this.impl = impl;
    }

    public void show(Context context) {
        this.context = context;
        onCreate();
    }

    public void onCreate() {
        final PlatformPageAdapter adapter = newAdapter(new ArrayList<Object>(ShareSDK.getPlatformList()));
        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(context);
        title.setText("分享到");
        title.setGravity(Gravity.CENTER);
        title.setPadding(0, 24, 0, 24);
        page.addView(title);
        GridView grid = new GridView(context);
        grid.setNumColumns(adapter.getLineSize());
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                impl.shareSilently((Platform) adapter.getItem(position));
            }
        });
        page.addView(grid);
        dialog = new Dialog(context);
        dialog.setContentView(page);
        dialog.show();
    }

    protected void requestPortraitOrientation() {
        if (context instanceof Activity) {
            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public Context getContext() {
        return context;
    }

    protected abstract PlatformPageAdapter newAdapter(ArrayList<Object> cells);
}
