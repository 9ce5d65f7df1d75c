/*
 * Returns false from both interception and touch handling, so the pager never pages by finger and
 * only code can change the page. It has only a Context constructor, so it cannot be inflated from
 * XML.
 */
package com.fenlalix.boluoyouji.ui.widget.mixplayer;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

/**
 * 混剪播放的容器：只由播放器翻页（播完一项、seek），不响应手指滑动
 */
public class UTViewPager extends ViewPager {

    public UTViewPager(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
