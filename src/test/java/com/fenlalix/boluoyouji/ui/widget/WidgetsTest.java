package com.fenlalix.boluoyouji.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static android.app.Activity.RESULT_OK;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlalix.boluoyouji.R;
import com.fenlalix.boluoyouji.TestSupport;
import com.fenlalix.boluoyouji.TravelsApplication;
import com.fenlalix.boluoyouji.model.CustomCityData;
import com.fenlalix.boluoyouji.model.DestinationInfo;
import com.fenlalix.boluoyouji.ui.customTrip.CustomCityActivity;
import com.fenlalix.boluoyouji.ui.widget.customlist.ItemTouchHelperAdapter;
import com.fenlalix.boluoyouji.ui.widget.customlist.SimpleItemTouchHelperCallback;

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
		shadowOf(Looper.getMainLooper()).idle();

		LinearLayout row = (LinearLayout) wheel.getChildAt(0);
		TextView d1 = (TextView) row.getChildAt(0), d2 = (TextView) row.getChildAt(1);
		assertTrue("day 2 is shown selected", d2.getTextSize() > d1.getTextSize());
		assertEquals(wheel.getScrollX(), d2.getLeft() - row.getPaddingLeft());

		d1.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// scrolled by hand to the third day and let go
		wheel.scrollTo(2 * d1.getWidth() + 3, 0);
		long t = SystemClock.uptimeMillis();
		wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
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

	/** CustomCityActivity: dragging a city along the horizontal list and letting go reorders and renumbers the days. */
	@Test
	public void draggingACityReordersTheDays() {
		TestSupport.server();
		TravelsApplication.setNewCustomTrip(true);
		Intent in = new Intent(activity, CustomCityActivity.class).putExtra("search_result", place("1", "中国"));
		CustomCityActivity a = Robolectric.buildActivity(CustomCityActivity.class, in).setup().get();
		for (DestinationInfo city : Arrays.asList(place("101", "北京"), place("102", "上海"))) {
			a.findViewById(R.id.custom_city_search).performClick();
			shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, RESULT_OK,
					new Intent().putExtra("search_result", city));
		}
		RecyclerView cities = a.findViewById(R.id.custom_city_recyclerview);
		TestSupport.idleUntil(() -> cities.getChildCount() == 2);
		ItemTouchHelperAdapter adapter = (ItemTouchHelperAdapter) cities.getAdapter();
		SimpleItemTouchHelperCallback callback = new SimpleItemTouchHelperCallback(adapter);
		RecyclerView.ViewHolder first = cities.findViewHolderForAdapterPosition(0);
		int flags = callback.getMovementFlags(cities, first);
		assertEquals(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, flags >> 16);

		callback.onMove(cities, first, cities.findViewHolderForAdapterPosition(1));
		callback.clearView(cities, first);
		TestSupport.idleFor(200);
		CustomCityData.CityData day1 = (CustomCityData.CityData) adapter.getData().get(0);
		assertEquals("上海", day1.getLocationName());
		assertEquals("D1", day1.getDay());
	}

	private static DestinationInfo place(String id, String name) {
		DestinationInfo p = new DestinationInfo();
		p.setId(id);
		p.setName(name);
		p.setShortName(name);
		p.setArearect("");
		return p;
	}
}
