/*
 * When the flag is set, blocks paging by touch by refusing both interception and touch handling.
 * The flag starts false, so the pager behaves normally until it is set.
 */
package com.fenlalix.boluoyouji.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可关闭手指滑动翻页的ViewPager，setNoScroll(true) 后只能由代码 setCurrentItem 翻页
 */
public class NoScrollViewPager extends ViewPager {

    private boolean noScroll = false;

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With noScroll true, the super call is short-circuited, so the pager never starts a drag
        // and the children receive the touches.
        return !noScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false here also means the pager does not consume touches that reach it
        // directly.
        return !noScroll && super.onTouchEvent(ev);
    }
}
