package com.fenlalix.boluoyouji.common.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import net.renretix.infoview.InfoView;

/**
 * 所有Activity的基类：TAG、mContext、mInfoView 及 startActivity 的简写
 */
public class BaseAc extends AppCompatActivity {

    protected String TAG;
    protected Context mContext;
    /**
     * 遮罩提示，由子类从布局中取得（AcWithHeader.setFrameView）
     */
    protected InfoView mInfoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = getClass().getSimpleName();
        mContext = this;
    }

    public void startActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void startActivity(Bundle extras, Class<?> cls) {
        Intent intent = new Intent(this, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
    }
}
