/*
 * Drives the app's start flow under Robolectric. Each test calls TestSupport.server() first, then
 * builds LoadingActivity or MainAc and checks the intents, dialogs, preferences and database rows
 * that follow. startFromLauncher is the shared path: it launches LoadingActivity as a launcher
 * would and reads back the class of the screen it starts, so the first-run test calls it three
 * times and changes user preferences between calls. The Application's shadow holds the queues of
 * started activities, services and broadcasts that the assertions read, so each step takes its own
 * intents off before the next step is checked. The update test sets StubServer's version and puts
 * the old one back in a finally block.
 */
package com.fenlalix.boluoyouji.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.ViewGroup;

import com.fenlalix.boluoyouji.R;
import com.fenlalix.boluoyouji.TestSupport;
import com.fenlalix.boluoyouji.database.CupboardSQLiteOpenHelper;
import com.fenlalix.boluoyouji.service.UpLoadService;
import com.fenlalix.boluoyouji.ui.me.AcMyLines;
import com.fenlalix.boluoyouji.ui.me.AcLogin;
import com.fenlalix.boluoyouji.ui.me.VectorActivity;
import com.fenlalix.boluoyouji.ui.widget.NoScrollViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalDate;
import java.time.ZoneId;

import stubserver.StubServer;

/** The start: LoadingActivity hands on by first run and login; the update offer; MainAc's tabs and its day change. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The Robolectric application of the current test. Its shadow collects every activity, service
     * and broadcast started anywhere in the app, which is why the checks read from it and not from
     * one activity.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Launches the app and returns the screen LoadingActivity hands on to. */
    private String startFromLauncher() {
        TestSupport.server();
        // ACTION_MAIN with CATEGORY_LAUNCHER makes this a launcher start, and setup() takes the
        // activity through create, start and resume.
        Robolectric.buildActivity(LoadingActivity.class, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, LoadingActivity.class)).setup();
        // peek leaves the intent in the queue and the get below removes it, so a later call of
        // this method reads its own launch and not this one.
        TestSupport.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void firstRunThenLoggedOutThenLoggedIn() throws Exception {
        // On a first run the hand-off is VectorActivity, and an UpLoadService start carrying
        // upload_operate 1 is also queued; the default of 0 makes a missing extra fail the check.
        assertEquals(VectorActivity.class.getName(), startFromLauncher());
        Intent upload = shadowOf(app).getNextStartedService();
        assertEquals(UpLoadService.class.getName(), upload.getComponent().getClassName());
        assertEquals(1, upload.getIntExtra("upload_operate", 0));

        // commit writes at once, so the next launch reads the flag. With first run over but no
        // IsLogin, the hand-off is AcLogin.
        TestSupport.userPrefs(app).edit().putBoolean("APP_IS_FIRST_RUN", false).commit();
        assertEquals(AcLogin.class.getName(), startFromLauncher());

        // IsLogin is stored as the string "1" and userid as a freshly made user; with both set the
        // hand-off is MainAc.
        TestSupport.userPrefs(app).edit().putString("IsLogin", "1")
                .putString("userid", TestSupport.newUser("13900000101")).commit();
        assertEquals(MainAc.class.getName(), startFromLauncher());
    }

    @Test
    public void aNewerVersionIsOfferedAndClosingItGoesOn() {
        TestSupport.server();
        // With version 2.0.0 set, LoadingActivity is expected to show the update dialog; the
        // finally block restores 1.0.0 so later tests start from it.
        StubServer.setVersion("2.0.0");
        try {
            Robolectric.buildActivity(LoadingActivity.class).setup();
            TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && ShadowAlertDialog.getLatestAlertDialog().isShowing());
            // While the dialog shows no activity has been started, because the hand-off waits for
            // the answer.
            assertTrue(shadowOf(app).peekNextStartedActivity() == null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // Clicking download_close declines the update, and the wait that follows passes only
            // once LoadingActivity starts its next screen anyway.
            dialog.findViewById(R.id.download_close).performClick();
            TestSupport.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        } finally {
            StubServer.setVersion("1.0.0");
        }
    }

    /** A new custom trip comes back to MainAc on "我的" with the route books on top; a tab click is remembered. */
    @Test
    public void mainShowsThreeTabsAndRemembersTheChosenOne() throws Exception {
        TestSupport.server();
        TestSupport.userPrefs(app).edit().putString("IsLogin", "1")
                .putString("userid", TestSupport.newUser("13900000102")).commit();
        // custom "1" is the extra CustomCityActivity sends after saving a new trip (see
        // CustomTripTest). With it MainAc opens on page 2 and starts AcMyLines.
        MainAc main = Robolectric.buildActivity(MainAc.class, new Intent(app, MainAc.class).putExtra("custom", "1")).setup().get();
        NoScrollViewPager pager = main.findViewById(R.id.viewpager);
        assertEquals(2, pager.getCurrentItem());
        Intent lines = shadowOf(main).getNextStartedActivity();
        assertEquals(AcMyLines.class.getName(), lines.getComponent().getClassName());
        assertEquals("地图攻略", lines.getStringExtra("title"));
        ViewGroup tabs = main.findViewById(R.id.tab2);
        assertEquals(3, tabs.getChildCount());
        // Clicking the second of the three tab views (index 1) moves the pager to page 1 and
        // stores 1 under userDefaultTab; the default of 0 in getInt keeps a missing write from
        // passing.
        tabs.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, TestSupport.userPrefs(app).getInt("userDefaultTab", 0));
    }

    /** A new day joins the cached track to the last path of its day; at midnight the travel goes to the upload service. */
    @Test
    public void aNewDayStoresTheCachedTrackAndMidnightHandsTheTravelOn() throws Exception {
        TestSupport.server();
        // Rows are written straight into the app's database before MainAc is created, so its
        // start-up finds them.
        SQLiteDatabase db = new CupboardSQLiteOpenHelper(app).getWritableDatabase();
        db.execSQL("insert into GPTraveJson(app_travelId, journeyId) values('m1', 'm1')");
        String path = "insert into GPTravelPathJson(highID, atDay, orders, travelPath, pathLength, pathTimes, travelPointTime) values('m1', ?, '1', ?, '0', '0', '09:00:00')";
        // Travel m1 gets one path for day 1 and one for day 2, each a single "lon,lat" point. The
        // GPPathModel rows are the cached track to be joined to the last day.
        db.execSQL(path, new Object[]{"1", "116.40,39.90"});
        db.execSQL(path, new Object[]{"2", "116.50,39.95"});
        db.execSQL("insert into GPPathModel(longitude, latitude, currentTime) values('116.501', '39.951', '10:00:00'), ('116.502', '39.952', '10:05:00')");
        MainAc main = Robolectric.buildActivity(MainAc.class).setup().get();
        // Worked example: day 2's "116.50,39.95" gains the two cached points in insert order,
        // joined by ";". The cache table is then empty.
        assertEquals("116.50,39.95;116.501,39.951;116.502,39.952",
                DatabaseUtils.stringForQuery(db, "select travelPath from GPTravelPathJson where atDay = '2'", null));
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "GPPathModel"));

        // CREATE_TRAVEL with journeyId m1 schedules an alarm. Its trigger is checked as next local
        // midnight minus 12000 ms, so a midnight of 00:00:00.000 gives 23:59:48.000 the day
        // before.
        main.sendBroadcast(new Intent(MainAc.CREATE_TRAVEL).putExtra("journeyId", "m1"));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        assertEquals(LocalDate.now().plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli() - 12000, alarm.triggerAtTime);
        // Sending the alarm's PendingIntent runs what the alarm would run. The wait then needs a
        // TRANSFORM broadcast to have gone out.
        alarm.operation.send();
        TestSupport.idleUntil(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> MainAc.TRANSFORM.equals(i.getAction())));
        Intent upload = shadowOf(app).getNextStartedService();
        // Other services can be queued before it, so the queue is drained until the UpLoadService
        // intent comes up, and that intent must carry travel m1.
        while (!upload.getComponent().getClassName().equals(UpLoadService.class.getName())) {
            upload = shadowOf(app).getNextStartedService();
        }
        assertEquals("m1", upload.getStringExtra("travelId"));
    }
}
