/*
 * Tests the start tab's calendar list, FgStartCalendar, hosted in a bare AppCompatActivity. It
 * covers which screen a tapped day opens, how weeks load, and how a server note is downloaded or
 * confirmed before it opens. setUp marks external storage mounted and logs in a new user. openTab
 * attaches the fragment and waits for the first load. tap lays the list out so that its rows bind,
 * then clicks. next idles briefly and takes the next started intent. Tests that need a server note
 * build it with serverNote before opening the tab.
 */
package com.fenlalix.boluoyouji.ui.start;

import static com.fenlalix.boluoyouji.ui.start.StartFixture.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;

import com.fenlalix.boluoyouji.R;
import com.fenlalix.boluoyouji.TestSupport;
import com.fenlalix.boluoyouji.model.Journey;
import com.fenlalix.boluoyouji.ui.customTrip.CustomSpotActivity;
import com.fenlalix.boluoyouji.utils.Tools;
import com.fenlalix.boluoyouji.video.AcVideoPlayNet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

@RunWith(RobolectricTestRunner.class)
public class StartTabTest {

    private String userId;
    private AppCompatActivity host;

    @Before
    public void setUp() throws Exception {
        // External storage is reported mounted before any screen is built.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        userId = StartFixture.login();
    }

    /** The start tab in its host, once the first week has come. */
    private void openTab() {
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow makes sure the fragment's view exists before rv() looks up the list.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FgStartCalendar()).commitNow();
        // Nine items are one week of seven days plus two other rows, which matches the final count
        // of days + 2. Position 1 is today.
        TestSupport.idleUntil(() -> rv().getAdapter().getItemCount() == 9);
    }

    private RecyclerView rv() {
        return host.findViewById(R.id.rv);
    }

    /** Lays the list out (binding its rows; the last one asks for the next week) and taps a view of a row. */
    private void tap(int position, int viewId) {
        RecyclerView rv = rv();
        // The height of 20000 is enough for every loaded row to be laid out and bound, not just
        // the first screenful.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 20000);
        View row = rv.findViewHolderForAdapterPosition(position).itemView;
        (row.getId() == viewId ? row : row.findViewById(viewId)).performClick();
    }

    private Intent next() {
        // Idling lets click handlers that post their work start the activity first.
        TestSupport.idleFor(50);
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void weeksLoadOneAfterAnotherUpToThreeMonths() {
        openTab();
        // The count includes both today and the day three months ahead. If 91 days lie between
        // them, there are 92 day rows and the adapter should hold 94 items.
        int days = (int) ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.now().plusMonths(3)) + 1;
        // Each pass re-lays the list, which binds the last row and loads one more week, until the
        // out-of-range toast appears or 30 passes have run.
        for (int i = 0; i < 30 && !"已超出三个月可规划范围".equals(ShadowToast.getTextOfLatestToast()); i++) {
            tap(1, R.id.lc_list_item);
            TestSupport.idleFor(100);
        }
        assertEquals("已超出三个月可规划范围", ShadowToast.getTextOfLatestToast());
        assertEquals(days + 2, rv().getAdapter().getItemCount());
    }

    @Test
    public void todayOpensTheLiveNoteOtherDaysArePlannedAndPlayShowsTheIntro() {
        openTab();
        tap(1, R.id.lc_list_item);
        // Today with no note opens the live note with an empty travelId.
        Intent live = next();
        assertEquals(AcTravelNoteNoRouteBook2.class.getName(), live.getComponent().getClassName());
        assertEquals("", live.getStringExtra("travelId"));
        // The tab keeps the broadcast location and passes it unchanged to the planning screen.
        host.sendBroadcast(new Intent("location_service_action").putExtra("location_datas", "{\"x\":\"116.4\",\"y\":\"39.9\"}"));
        TestSupport.idleFor(50);
        // Tomorrow, position 2, opens single-day planning with tomorrow as beginDate and isdaynull
        // true.
        tap(2, R.id.lc_list_item);
        Intent plan = next();
        assertEquals("{\"x\":\"116.4\",\"y\":\"39.9\"}", plan.getStringExtra("location"));
        assertEquals(CustomSpotActivity.class.getName(), plan.getComponent().getClassName());
        assertEquals("single_day," + LocalDate.now().plusDays(1) + ",true", plan.getStringExtra("type") + ","
                + plan.getStringExtra("beginDate") + "," + plan.getBooleanExtra("isdaynull", false));
        host.findViewById(R.id.ibt_play).performClick();
        // Without a route book, play opens the video screen.
        assertEquals(AcVideoPlayNet.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void routeBookDaysOfEveryWeekOpenTheirNotesThePlanIsEditedAndPlayShowsTheOverview() throws Exception {
        // The route book has eight days from today, so it reaches into a second week.
        Journey journey = StartFixture.routeBook(userId, Tools.getDate(), "1001", "1001", "1001", "1001", "1001", "1001", "1001", "1001");
        openTab();
        tap(1, R.id.lc_list_item);
        // For a route book day, the note opens only after asynchronous work, so the test waits for
        // the intent.
        TestSupport.idleUntil(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent note = next();
        assertEquals(AcTravelNote2.class.getName(), note.getComponent().getClassName());
        assertEquals(journey.getJourneyId() + ",1,8", ((Journey) note.getSerializableExtra("routeBook")).getJourneyId() + ","
                + note.getStringExtra("dayTh") + "," + note.getIntExtra("allDay", 0));
        // Sixteen items are fourteen days plus the two other rows; the layout in tap has loaded
        // the second week.
        TestSupport.idleUntil(() -> rv().getAdapter().getItemCount() == 16);
        // Position 8 is the eighth day, in the second week.
        tap(8, R.id.lc_list_item);
        TestSupport.idleUntil(() -> shadowOf(host).peekNextStartedActivity() != null);
        assertEquals("8", next().getStringExtra("dayTh"));
        // Editing from row 1 opens multi-day planning for the route book at city position 0.
        tap(1, R.id.ibt_editlist);
        Intent edit = next();
        assertEquals(CustomSpotActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("multi_day,0," + journey.getJourneyId(), edit.getStringExtra("type") + "," + edit.getIntExtra("cityPosition", -1)
                + "," + edit.getStringExtra("journeyId"));
        host.findViewById(R.id.ibt_play).performClick();
        // With a route book, play passes its journeyId.
        assertEquals(journey.getJourneyId(), next().getStringExtra("journeyId"));
    }

    /** Today's note of this user on the server (no route book), with one photo whose file has come. */
    private String serverNote(String mobileCode) throws Exception {
        // nanoTime makes the uuid differ for every note uploaded.
        String now = Tools.getTimeStamp(), uuid = "u-" + mobileCode + System.nanoTime();
        JSONObject loc = new JSONObject().put("app_travelLocDetailId", "1").put("orders", "1").put("describetype", "1")
                .put("filePath", uuid).put("note", "").put("isShow", "1").put("userUpdateTime", now).put("shootingTime", now)
                .put("timeLength", "0").put("operateType", "1");
        JSONObject detail = new JSONObject().put("app_travelDetailId", "1").put("orders", "1").put("locationId", "555")
                .put("coordinates", "116.40,39.91").put("locName", "时空阁楼").put("note", "").put("userUpdateTime", now)
                .put("operateType", "1").put("travelLocDetail", new JSONArray().put(loc));
        JSONObject path = new JSONObject().put("app_travelPathId", "1").put("atDay", "1").put("orders", "1")
                .put("travelPath", "116.39,39.90;116.40,39.91").put("pathLength", "1400").put("pathTimes", "600")
                .put("travelDate", Tools.getDate()).put("travelPointTime", "09:00:00;09:10:00").put("userUpdateTime", now)
                .put("operateType", "1").put("travelDetail", new JSONArray().put(detail));
        // app_travelId is the simple date that the local rows are later checked against.
        // mobileCode decides which phone the note claims.
        JSONObject travel = new JSONObject().put("app_travelId", Tools.getSimpleDate()).put("journeyId", "").put("travelName", "长城一日")
                .put("beginTime", Tools.getDate()).put("uploadUser", userId).put("userUpdateTime", now).put("operateType", "1")
                .put("mobileCode", mobileCode).put("travelPath", new JSONArray().put(path));
        String id = StartFixture.api("UploadTravel", userId, "travelJson", travel.toString()).getJSONObject("message").getString("id");
        // The file is uploaded under the note's uuid, so the photo has content on the server to
        // download.
        StartFixture.api("UploadTravelFile", userId, "uuid", uuid, "content", Base64.encodeToString("jpeg".getBytes(), Base64.NO_WRAP),
                "type", "1", "ext", "jpg", "userId", userId);
        return id;
    }

    @Test
    public void anOldNoteMissingHereIsDownloadedAndClaimedBeforeItOpens() throws Exception {
        // The note is made with an empty mobileCode, so it belongs to no phone yet.
        String travelId = serverNote("");
        openTab();
        tap(1, R.id.lc_list_item);
        TestSupport.idleUntil(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent live = next();
        assertEquals(AcTravelNoteNoRouteBook2.class.getName() + "," + travelId, live.getComponent().getClassName() + "," + live.getStringExtra("travelId"));
        // After the tap, the travel and its path must have been written into the local tables.
        assertEquals(Tools.getSimpleDate() + ",长城一日", rows("select app_travelId, travelName from GPTraveJson where ID=?", travelId).get(0));
        assertEquals("116.39,39.90;116.40,39.91", rows("select travelPath from GPTravelPathJson where highID=?", Tools.getSimpleDate()).get(0));
        String file = rows("select fileName from GPTravelLocDetailJson").get(0);
        // The photo file arrives asynchronously, so the test waits for it on disk.
        TestSupport.idleUntil(() -> new File(file).exists());
        // The server is polled until the note's mobileCode is phone-1, the code login gave this
        // phone. The lambda cannot throw checked exceptions, so they are rethrown as
        // AssertionError.
        TestSupport.idleUntil(() -> {
            try {
                JSONObject row = StartFixture.api("StartQueryForPart", userId, "date", Tools.getDate(), "userId", userId, "days", "1")
                        .getJSONObject("message").getJSONArray("info").getJSONObject(0);
                return row.getString("mobileCode").equals("phone-1");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void aNoteChangedElsewhereAsksBeforeItIsSynced() throws Exception {
        // The note claims phone-2, which differs from this phone's phone-1.
        String travelId = serverNote("phone-2");
        openTab();
        tap(1, R.id.lc_list_item);
        TestSupport.idleUntil(() -> shadowOf(host).peekNextStartedActivity() != null);
        // The first open downloads the note, and its intent is discarded.
        next();
        // Deleting the local photo rows makes the local copy differ from the server's.
        StartFixture.db().execSQL("delete from GPTravelLocDetailJson");

        tap(1, R.id.lc_list_item);
        // The second tap must ask first, and no activity may start until the dialog is answered.
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertEquals(null, shadowOf(host).peekNextStartedActivity());
        ((AlertDialog) ask).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idleUntil(() -> shadowOf(host).peekNextStartedActivity() != null);
        assertEquals(travelId, next().getStringExtra("travelId"));
        // After the sync there is exactly one photo row, and it carries a server ID.
        assertEquals(1, rows("select _id from GPTravelLocDetailJson where ID != ''").size());
    }
}
