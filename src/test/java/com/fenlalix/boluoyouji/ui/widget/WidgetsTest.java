/*
 * Robolectric checks of two custom widgets placed in a bare Activity, each reading the laid-out
 * views only after the main looper has run. An HWheelView of three day labels is checked in three
 * ways: which item starts selected (by text size and scroll position), then which indexes its
 * listener reports after a tap and after a hand scroll. A NoScrollViewPager is swiped once with
 * its flag set and once with it cleared.
 */
package com.fenlalix.boluoyouji.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.renretix.hwheelview.HWheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    /**
     * Because this is a field, JUnit builds a new, set-up Activity for every test method, so no
     * view state carries over between tests.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** AcTravelNote2/AcRoutePreview: setSeletion(day-1), onSelected hands back the day counted from 1. */
    @Test
    public void dayWheelSelectsFromZeroAndReportsDaysFromOne() {
        HWheelView wheel = new HWheelView(activity);
        wheel.setOffset(1);
        wheel.setSeletion(1);
        wheel.setItemWidthInDp(50);
        wheel.setTextDifSize(14, 24);
        wheel.setItems(Arrays.asList("D1", "D2", "D3"));
        final List<String> selected = new ArrayList<>();
        wheel.setOnWheelViewListener((index, item) -> selected.add(index + ":" + item));
        activity.setContentView(wheel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
        // Runs the queued layout so that sizes, positions and scrollX are real values before the
        // test reads them.
        shadowOf(Looper.getMainLooper()).idle();

        LinearLayout row = (LinearLayout) wheel.getChildAt(0);
        TextView d1 = (TextView) row.getChildAt(0), d2 = (TextView) row.getChildAt(1);
        assertTrue("day 2 is shown selected", d2.getTextSize() > d1.getTextSize());
        // The selected label's left edge, less the row's left padding, must equal scrollX exactly;
        // the hand scroll below relies on this relation.
        assertEquals(wheel.getScrollX(), d2.getLeft() - row.getPaddingLeft());

        d1.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // scrolled by hand to the third day and let go
        wheel.scrollTo(2 * d1.getWidth() + 3, 0);
        long t = SystemClock.uptimeMillis();
        wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Exactly two reports are expected, which also shows that the initial setSeletion reported
        // nothing.
        assertEquals(Arrays.asList("1:D1", "3:D3"), selected);
    }

    /** MainAc/GuideActivity/AcPicEditCopy: with setNoScroll(true) a swipe does not turn the page. */
    @Test
    public void noScrollPagerIgnoresSwipes() {
        NoScrollViewPager pager = new NoScrollViewPager(activity);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                TextView tv = new TextView(activity);
                tv.setText("page " + position);
                container.addView(tv);
                return tv;
            }
        });
        activity.setContentView(pager);
        shadowOf(Looper.getMainLooper()).idle();

        pager.setNoScroll(true);
        swipeLeft(pager);
        assertEquals(0, pager.getCurrentItem());
        pager.setNoScroll(false);
        swipeLeft(pager);
        assertEquals(1, pager.getCurrentItem());
    }

    /**
     * Drags a finger from right to left across the middle of v. It sends a DOWN 10 px from the
     * right edge, then ten MOVEs 10 ms apart, each a twelfth of the width further left, then an UP
     * at x=10. For a 480 px view that is 470, then 430 … 70, then 10. A second of idling lets the
     * page settle.
     */
    private static void swipeLeft(View v) {
        float y = v.getHeight() / 2f, x = v.getWidth() - 10;
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * v.getWidth() / 12f, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 10, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
