/*
 * Wraps ViewPager's intercept check so that an IllegalArgumentException thrown from it is
 * swallowed and the touch is left to the child.
 */
package com.fenlalix.boluoyouji.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 放PhotoView的ViewPager：双指缩放时ViewPager的拦截会因手指序号失效抛IllegalArgumentException，这里吞掉
 */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Returning false lets the event go on to the child view, so the gesture continues
            // instead of the exception propagating.
            return false;
        }
    }
}
