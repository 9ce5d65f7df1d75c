/*
 * Makes a scroller that runs every scroll for mDuration milliseconds, whatever duration the caller
 * asks for, so that a ViewPager that uses it turns pages at a fixed pace.
 */
package com.fenlalix.boluoyouji.utils;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * 固定翻页时长的Scroller，通过反射替换 ViewPager.mScroller 使用
 */
public class VPFixedSpeedScroller extends Scroller {

    /**
     * Default page-turn time in milliseconds; setmDuration changes it for scrolls started
     * afterwards.
     */
    private int mDuration = 1500;

    public VPFixedSpeedScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The duration passed in is ignored on purpose; both overloads use mDuration.
        super.startScroll(startX, startY, dx, dy, mDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, mDuration);
    }

    public void setmDuration(int duration) {
        mDuration = duration;
    }
}
