package com.fenlalix.boluoyouji.common.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

/**
 * 所有Fragment的基类：mRV 为 onCreateView 返回的根视图，mActivity 为宿主，
 * onClickListener 把点击交给 clickEventProcess
 */
public class BaseFg extends Fragment {

    protected View mRV;
    protected Activity mActivity;
    private ProgressBar progressbar;

    protected View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            clickEventProcess(v, v.getId());
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = getActivity();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRV = view;
    }

    public void clickEventProcess(View v, int id) {

    }

    public void startActivity(Class<?> cls) {
        startActivity(new Intent(mActivity, cls));
    }

    public void startActivity(Bundle extras, Class<?> cls) {
        Intent intent = new Intent(mActivity, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
    }

    /**
     * 在根视图中间显示转轮（根视图不是FrameLayout/RelativeLayout时盖在宿主内容上）
     */
    public void showLoading() {
        if (progressbar == null) {
            progressbar = new ProgressBar(mActivity);
            if (mRV instanceof RelativeLayout) {
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(150, 150);
                lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                ((ViewGroup) mRV).addView(progressbar, lp);
            } else {
                ViewGroup parent = mRV instanceof FrameLayout ? (ViewGroup) mRV
                        : (ViewGroup) mActivity.findViewById(android.R.id.content);
                parent.addView(progressbar, new FrameLayout.LayoutParams(150, 150, Gravity.CENTER));
            }
        }
        progressbar.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        if (progressbar != null) {
            progressbar.setVisibility(View.GONE);
        }
    }
}
