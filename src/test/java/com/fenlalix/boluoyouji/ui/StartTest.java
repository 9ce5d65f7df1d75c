package com.fenlalix.boluoyouji.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;

import com.fenlalix.boluoyouji.R;
import com.fenlalix.boluoyouji.TestSupport;
import com.fenlalix.boluoyouji.ui.me.AcLogin;
import com.fenlalix.boluoyouji.ui.me.VectorActivity;
import com.fenlalix.boluoyouji.ui.widget.NoScrollViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/** The start: LoadingActivity hands on by first run and login; the update offer; MainAc's tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** Launches the app and returns the screen LoadingActivity hands on to. */
	private String startFromLauncher() {
		TestSupport.server();
		Robolectric.buildActivity(LoadingActivity.class, new Intent(Intent.ACTION_MAIN)
				.addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, LoadingActivity.class)).setup();
		TestSupport.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void firstRunThenLoggedOutThenLoggedIn() throws Exception {
		assertEquals(VectorActivity.class.getName(), startFromLauncher());

		TestSupport.userPrefs(app).edit().putBoolean("APP_IS_FIRST_RUN", false).commit();
		assertEquals(AcLogin.class.getName(), startFromLauncher());

		TestSupport.userPrefs(app).edit().putString("IsLogin", "1")
				.putString("userid", TestSupport.newUser("13900000101")).commit();
		assertEquals(MainAc.class.getName(), startFromLauncher());
	}

	@Test
	public void aNewerVersionIsOfferedAndClosingItGoesOn() {
		TestSupport.server();
		StubServer.setVersion("2.0.0");
		try {
			Robolectric.buildActivity(LoadingActivity.class).setup();
			TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
					&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
			assertTrue(shadowOf(app).peekNextStartedActivity() == null);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			dialog.findViewById(R.id.download_close).performClick();
			TestSupport.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		} finally {
			StubServer.setVersion("1.0.0");
		}
	}

	@Test
	public void mainShowsThreeTabsAndRemembersTheChosenOne() throws Exception {
		TestSupport.server();
		TestSupport.userPrefs(app).edit().putString("IsLogin", "1")
				.putString("userid", TestSupport.newUser("13900000102")).commit();
		MainAc main = Robolectric.buildActivity(MainAc.class).setup().get();
		ViewGroup tabs = main.findViewById(R.id.tab2);
		assertEquals(3, tabs.getChildCount());
		tabs.getChildAt(2).performClick();
		NoScrollViewPager pager = main.findViewById(R.id.viewpager);
		assertEquals(2, pager.getCurrentItem());
		assertEquals(2, TestSupport.userPrefs(app).getInt("userDefaultTab", 0));
	}
}
