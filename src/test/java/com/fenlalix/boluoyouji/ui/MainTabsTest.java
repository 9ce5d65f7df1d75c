package com.fenlalix.boluoyouji.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.fenlalix.boluoyouji.R;
import com.fenlalix.boluoyouji.entity.TabEntity;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

	@Test
	public void aTapSelectsItsTabOnceAndASecondTapReselects() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CommonTabLayout tab = new CommonTabLayout(activity);
		ArrayList<CustomTabEntity> tabs = new ArrayList<>();
		for (String title : new String[]{"发现", "出发", "我的"}) {
			tabs.add(new TabEntity(title, R.mipmap.ic_tab_me_white, R.mipmap.ic_tab_me));
		}
		tab.setTabData(tabs);
		final StringBuilder events = new StringBuilder();
		tab.setOnTabSelectListener(new OnTabSelectListener() {
			@Override
			public void onTabSelect(int position) {
				events.append("select").append(position).append(' ');
			}

			@Override
			public void onTabReselect(int position) {
				events.append("reselect").append(position).append(' ');
			}
		});
		tab.setCurrentTab(1);
		tab.getChildAt(2).performClick();
		tab.getChildAt(2).performClick();
		assertEquals(2, tab.getCurrentTab());
		assertEquals("select2 reselect2 ", events.toString());
	}
}
