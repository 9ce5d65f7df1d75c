/*
 * Sets each page's alpha from its offset to the center: 1 for the current page, falling linearly
 * to 0.5 at one page away, and 0.5 beyond that.
 */
package com.fenlalix.boluoyouji.utils;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 翻页时离开中间的页面逐渐变淡
 */
public class AlphaTransformer implements ViewPager.PageTransformer {

    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(View page, float position) {
        if (position < -1 || position > 1) {
            page.setAlpha(MIN_ALPHA);
        } else {
            // For example, position 0.4 gives 0.5 + 0.5 × 0.6 = 0.8.
            page.setAlpha(MIN_ALPHA + (1 - MIN_ALPHA) * (1 - Math.abs(position)));
        }
    }
}
