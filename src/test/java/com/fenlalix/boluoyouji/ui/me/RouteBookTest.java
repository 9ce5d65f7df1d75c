/*
 * Robolectric tests of the route book list, route book and studio route book screens. Every test
 * starts from a reset route book store and a newly signed-in user. Each test seeds journeys or
 * travels with JSON requests sent through TestSupport.call. It then opens an activity and clicks
 * views in laid-out RecyclerView rows or in the latest dialog. It waits with TestSupport.idleUntil
 * for a toast, dialog, broadcast or started activity. Outcomes are checked on screen and also by
 * reading the server state back with the same request helpers, which are public and static so
 * other tests can reuse them.
 */
package com.fenlalix.boluoyouji.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;

import com.fenlalix.boluoyouji.R;
import com.fenlalix.boluoyouji.TestSupport;
import com.fenlalix.boluoyouji.TravelsApplication;
import com.fenlalix.boluoyouji.database.CupboardSQLiteOpenHelper;
import com.fenlalix.boluoyouji.database.OfflineSharedPreference;
import com.fenlalix.boluoyouji.model.UserInfo;
import com.fenlalix.boluoyouji.ui.customTrip.CustomCityActivity;
import com.fenlalix.boluoyouji.ui.customTrip.CustomSpotActivity;
import com.fenlalix.boluoyouji.ui.start.AcNoTravelNote;
import com.fenlalix.boluoyouji.ui.start.AcSpotOverView;
import com.fenlalix.boluoyouji.ui.start.AcTravelNote2;
import com.fenlalix.boluoyouji.utils.Tools;
import com.fenlalix.boluoyouji.utils.UploadCondition;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.LocalDate;

/** AcMyLines, AcMyRouteBook and AcMyStudioRouteBook against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class RouteBookTest {

    /**
     * Id of the signed-in user. Tests that need a second account sign it in and then reassign this
     * field by signing in again, so later requests and lists run as the new account.
     */
    private String user;

    @Before
    public void signIn() throws Exception {
        // This runs before every test. The tests rely on it: row 0 of each list they open is the
        // journey or travel that the test itself just created.
        TestSupport.resetRouteBookStore();
        user = signInNewUser();
    }

    // ---- AcMyLines ----

    @Test
    public void listsMyRouteBooksAndOpensOne() {
        // Two cities give a route book of two days. The user's own book is expected to open with
        // type "1".
        String jid = newJourney(user, "101", "102");
        AcMyLines ac = lines("地图攻略", null);
        // Row 0 is the only journey in the list. Clicking its surface must start AcMyRouteBook
        // with the journey id, type "1" and a serialized journeyInfo.
        row(ac.findViewById(R.id.rv_mylines), 0).findViewById(R.id.lc_surface).performClick();
        Intent next = shadowOf(ac).getNextStartedActivity();
        assertEquals(AcMyRouteBook.class.getName(), next.getComponent().getClassName());
        assertEquals(jid, next.getStringExtra("journeyId"));
        assertEquals("1", next.getStringExtra("type"));
        assertNotNull(next.getSerializableExtra("journeyInfo"));
    }

    @Test
    public void sharesARouteBookFromTheList() {
        newJourney(user, "101");
        AcMyLines ac = lines("地图攻略", null);
        row(ac.findViewById(R.id.rv_mylines), 0).findViewById(R.id.bt_share).performClick();
        // The test passes once any dialog is showing. The dialog's content is not checked.
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void deletesARouteBookOnlyAfterConfirming() throws Exception {
        // a one-day trip that ended yesterday: deleting it leaves today's recording running
        ask("MadifyJourneyBeginDate", "journeyId", newJourney(user, "101"), "beginDate", LocalDate.now().minusDays(1).toString());
        // The no-record flag is set before the list opens and must still be true after the delete.
        // It is set back to false at the end so later tests do not see it.
        TravelsApplication.setIsNoRouteBookRecord(true);
        AcMyLines ac = lines("地图攻略", null);
        RecyclerView rv = ac.findViewById(R.id.rv_mylines);
        row(rv, 0).findViewById(R.id.bt_delete).performClick();
        // Cancelling the first confirmation must leave the single row in place. Only the second
        // attempt, confirmed with bt_ok, removes the journey from the adapter and from the
        // server's type "1" list.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.bt_cancel).performClick();
        assertEquals(1, rv.getAdapter().getItemCount());
        row(rv, 0).findViewById(R.id.bt_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick();
        // The delete ends asynchronously, so the row count is read only after the success toast
        // appears.
        TestSupport.idleUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, rv.getAdapter().getItemCount());
        assertEquals(0, list(user, "1").length());
        assertTrue(TravelsApplication.isNoRouteBookRecord());
        TravelsApplication.setIsNoRouteBookRecord(false);
    }

    @Test
    public void syncsAPastTravelBeforeOpeningItAndResyncsOnlyAfterAsking() throws Exception {
        // The travel is uploaded with a mobile code other than phone-1, the code stored for the
        // signed-in user. Opening it therefore has to fetch it into the local database first.
        JSONObject travel = uploadTravel(user, "other-phone");
        AcMyLines ac = lines("过往游迹", null);
        View row = row(ac.findViewById(R.id.rv_mylines), 0);
        row.findViewById(R.id.lc_surface).performClick();
        // The started activity is peeked rather than popped, so the next line can still take it
        // off the queue.
        TestSupport.idleUntil(() -> shadowOf(ac).peekNextStartedActivity() != null);
        Intent next = shadowOf(ac).getNextStartedActivity();
        assertEquals(AcNoTravelNote.class.getName(), next.getComponent().getClassName());
        assertEquals(travel.getString("id"), next.getStringExtra("travelId"));
        assertNotNull(next.getStringExtra("picPath"));
        // After the sync, a GPTravelLocDetailJson row must name a non-empty file, which is the
        // photo sent by UploadTravelFile.
        SQLiteDatabase db = new CupboardSQLiteOpenHelper(ac).getWritableDatabase();
        Cursor c = db.rawQuery("select fileName from GPTravelLocDetailJson", null);
        assertTrue(c.moveToFirst());
        assertTrue(new File(c.getString(0)).length() > 0);
        c.close();

        // The note is changed in the tree the server returned and uploaded again, so the server
        // copy now differs from the local one.
        travel.getJSONArray("travelPath").getJSONObject(0).getJSONArray("travelDetail").getJSONObject(0).put("note", "红墙黄瓦");
        ask("UploadTravel", "travelJson", travel.toString());
        row.findViewById(R.id.lc_surface).performClick();
        // The second open must ask first: an AlertDialog shows and no activity starts until its
        // positive button is pressed.
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        assertNull(shadowOf(ac).getNextStartedActivity());
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idleUntil(() -> shadowOf(ac).getNextStartedActivity() != null);
        // A local detail row that carries the new note shows that confirming the dialog replaced
        // the local copy with the server one.
        c = db.rawQuery("select _id from GPTravelDetailJson where note = ?", new String[]{"红墙黄瓦"});
        assertTrue(c.moveToFirst());
        c.close();
    }

    @Test
    public void sharingATravelWithMediaNotUploadedAsksOnMobileDataUnderWifiOnly() throws Exception {
        // This travel uses phone-1, the same code as the signed-in user. The local rows written
        // next carry the same ID, so the app treats it as recorded on this phone.
        String travelId = uploadTravel(user, "phone-1").getString("id");
        // the travel recorded on this phone: its rows and a media file still waiting for upload
        File pic = new File(Tools.getAppDir() + "/media/image/local.jpg");
        // An empty file is enough, because only its path is stored in the rows.
        pic.getParentFile().mkdirs();
        pic.createNewFile();
        android.database.sqlite.SQLiteDatabase db = new CupboardSQLiteOpenHelper(app()).getWritableDatabase();
        // The rows chain through highID. The path row's highID is the travel's app_travelId, each
        // detail row takes the path's _id, and the loc detail takes the detail's _id. The result
        // is one travel with one media entry.
        db.execSQL("insert into GPTraveJson (ID, app_travelId, journeyId, travelName, beginTime) values (?,?,?,?,?)",
                new String[]{travelId, "20240101", "", "我的游迹", "2024-01-01"});
        db.execSQL("insert into GPTravelPathJson (highID, atDay) values (?,?)", new String[]{"20240101", "1"});
        db.execSQL("insert into GPTravelDetailJson (highID, locationId) select _id, '1001' from GPTravelPathJson where highID = '20240101'");
        db.execSQL("insert into GPTravelLocDetailJson (highID, fileName, filePath, describetype) select _id, ?, ?, '1' from GPTravelDetailJson",
                new String[]{pic.getPath(), pic.getPath()});
        // Wi-Fi-only upload together with an active mobile network is the case where sharing must
        // ask before it goes on.
        UploadCondition.setUploadCondition(app(), UploadCondition.WIFI_ONLY);
        ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
        // The mobile NetworkInfo is made the active network, so the app sees mobile data rather
        // than Wi-Fi.
        shadowOf(cm).setActiveNetworkInfo(cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE));

        AcMyLines ac = lines("过往游迹", null);
        row(ac.findViewById(R.id.rv_mylines), 0).findViewById(R.id.bt_share).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        // Confirming the question must open the upload-condition settings screen,
        // AcUploadCondition.
        ask.findViewById(R.id.bt_ok).performClick();
        assertEquals(AcUploadCondition.class.getName(), shadowOf(ac).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void opensAnotherUsersRouteBook() {
        // The other account creates and releases its journey. Signing in again then makes a new
        // account the viewer.
        String other = signInNewUser();
        String jid = newJourney(other, "201");
        ask("ReleaseJourney", "journeyId", jid, "isRelease", "1");
        user = signInNewUser();
        // The other user's id goes in as talent, so the list shows that user's released books.
        // Opening one must pass type "4".
        AcMyLines ac = lines("旅人的地图攻略", other);
        row(ac.findViewById(R.id.rv_mylines), 0).findViewById(R.id.lc_surface).performClick();
        Intent next = shadowOf(ac).getNextStartedActivity();
        assertEquals(jid, next.getStringExtra("journeyId"));
        assertEquals("4", next.getStringExtra("type"));
    }

    // ---- AcMyRouteBook ----

    @Test
    public void opensADayPlaysAndShares() {
        String jid = newJourney(user, "101", "102");
        AcMyRouteBook ac = routeBook(jid, "1");
        RecyclerView rv = ac.findViewById(R.id.my_routebook_header_rv);
        // Row 0 of the header list is a leading row, and each day follows it. With two cities,
        // position 2 is the second day, so dayTh is "2" and allDay is 2. The default of 1 makes a
        // missing extra fail.
        row(rv, 2).findViewById(R.id.lc_list_item).performClick();
        Intent next = shadowOf(ac).getNextStartedActivity();
        assertEquals(AcTravelNote2.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("dayTh"));
        assertEquals(2, next.getIntExtra("allDay", 1));
        assertNotNull(next.getSerializableExtra("routeBook"));

        // The play button must open AcSpotOverView for the same journey.
        ac.findViewById(R.id.ibt_my_routebook_header_play).performClick();
        next = shadowOf(ac).getNextStartedActivity();
        assertEquals(AcSpotOverView.class.getName(), next.getComponent().getClassName());
        assertEquals(jid, next.getStringExtra("journeyId"));

        // Sharing counts as done once a dialog is showing and the right header button is
        // clickable.
        ac.findViewById(R.id.ibt_header_right).performClick();
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ac.findViewById(R.id.ibt_header_right).isClickable());
    }

    @Test
    public void renamesTheRouteBook() throws Exception {
        String jid = newJourney(user, "101");
        AcMyRouteBook ac = routeBook(jid, "1");
        // Clicking the title in header row 0 opens the rename dialog. download_control is the view
        // that confirms it.
        row(ac.findViewById(R.id.my_routebook_header_rv), 0).findViewById(R.id.tv_title).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.mystudio_tittle)).setText("京城三日");
        d.findViewById(R.id.download_control).performClick();
        TestSupport.idleUntil(() -> "更改成功".equals(ShadowToast.getTextOfLatestToast()));
        // The name is read back through GetJourneyNew to show that the server stored it.
        assertEquals("京城三日", journey(jid).getString("journeyName"));
    }

    @Test
    public void changesTheBeginDateThenForcesItOverAClash() throws Exception {
        String first = newJourney(user, "101");
        AcMyRouteBook ac = routeBook(first, "1");
        // fab opens a date picker. Accepting its preset date must store today as the begin date
        // and send an "update" broadcast.
        ac.findViewById(R.id.fab).performClick();
        pickDate();
        TestSupport.idleUntil(() -> hasBroadcast("update"));
        assertEquals(LocalDate.now().toString(), journey(first).getString("beginTime"));

        String second = newJourney(user, "102");
        // A second journey set to the same date clashes with the first one. Forcing it through the
        // AlertDialog moves the date to the second journey, leaves the first with an empty begin
        // date and finishes the activity.
        AcMyRouteBook clash = routeBook(second, "1");
        clash.findViewById(R.id.fab).performClick();
        pickDate();
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idleUntil(clash::isFinishing);
        assertEquals(LocalDate.now().toString(), journey(second).getString("beginTime"));
        assertEquals("", journey(first).getString("beginTime"));
    }

    @Test
    public void joinsAndFavouritesAnotherUsersRouteBookThenRemovesTheFavourite() throws Exception {
        // The journey belongs to another account and is opened by a new user with type "3".
        String other = signInNewUser();
        String jid = newJourney(other, "301");
        user = signInNewUser();
        AcMyRouteBook ac = routeBook(jid, "3");
        // fab joins the book. After the toast, fab must be gone and the user's type "1" list must
        // hold one entry.
        ac.findViewById(R.id.fab).performClick();
        TestSupport.idleUntil(() -> "加入成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, ac.findViewById(R.id.fab).getVisibility());
        assertEquals(1, list(user, "1").length());
        // bt_header_right saves the book as a favourite. It then shows up in the list opened with
        // the title "收藏", where deleting it empties the type "3" list.
        ac.findViewById(R.id.bt_header_right).performClick();
        TestSupport.idleUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));

        RecyclerView rv = lines("收藏", null).findViewById(R.id.rv_mylines);
        row(rv, 0).findViewById(R.id.bt_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick();
        TestSupport.idleUntil(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, list(user, "3").length());
    }

    @Test
    public void downloadsForOfflineUseThenShowsTheLocalCopy() throws Exception {
        String jid = newJourney(user, "101", "102");
        // The offline pack is written to the app directory's routebook folder. It holds a resource
        // file, named by the jid + "_RES" preference, and journey.db.
        download(jid);
        OfflineSharedPreference prefs = new OfflineSharedPreference(app());
        assertTrue(new File(Tools.getAppDir() + "/routebook/" + prefs.getStringValue(jid + "_RES")).exists());
        assertTrue(new File(Tools.getAppDir() + "/routebook/journey.db").exists());

        ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network leaves the app offline. The local copy must still give three
        // header rows (the leading row plus two days), hide the play button and keep the book in
        // the list.
        shadowOf(cm).setActiveNetworkInfo(null);
        AcMyRouteBook offline = routeBook(jid, "1");
        RecyclerView rv = offline.findViewById(R.id.my_routebook_header_rv);
        assertEquals(3, rv.getAdapter().getItemCount());
        assertEquals(View.INVISIBLE, offline.findViewById(R.id.ibt_my_routebook_header_play).getVisibility());
        assertEquals(1, ((RecyclerView) lines("地图攻略", null).findViewById(R.id.rv_mylines)).getAdapter().getItemCount());

        // one city dropped in the city editor (UploadJourneyCity): opened online, the downloaded copy still has two days
        shadowOf(cm).setActiveNetworkInfo(online);
        // The city list is resent with city 101 alone. Opening the book online then gives 2 rows,
        // the leading row plus one day.
        JSONObject trip = p("journeyId", jid, "userId", user);
        trip.put("locList", new JSONArray().put(p("id", "101", "locationName", "101", "planIds", "")));
        ask("UploadJourneyCity", "journeyJson", trip.toString());
        RecyclerView days = routeBook(jid, "1").findViewById(R.id.my_routebook_header_rv);
        assertEquals(2, days.getAdapter().getItemCount());
    }

    /** Opens the route book from the list (which hands on journeyInfo) and downloads its offline pack. */
    public static void download(String jid) {
        // The extras copy what the list passes: type "1" plus journeyInfo, which Gson builds from
        // the signed-in user's first type "1" entry. jid must therefore be that first entry.
        Bundle extras = new Bundle();
        extras.putString("journeyId", jid);
        extras.putString("type", "1");
        UserInfo.UserJourney info = new Gson().fromJson(list(signedInUser(), "1").optJSONObject(0).toString(), UserInfo.UserJourney.class);
        extras.putSerializable("journeyInfo", info);
        AcMyRouteBook ac = Robolectric.buildActivity(AcMyRouteBook.class, new Intent(app(), AcMyRouteBook.class).putExtras(extras))
                .setup().get();
        RecyclerView rv = ac.findViewById(R.id.my_routebook_header_rv);
        // The adapter must exist before row 0 can be laid out and its download button clicked.
        TestSupport.idleUntil(() -> rv.getAdapter() != null);
        row(rv, 0).findViewById(R.id.ibt_download).performClick();
        // download_control confirms the download dialog. The method returns once both the
        // journey-info flag and the line flag for jid are true in the offline preferences.
        ShadowDialog.getLatestDialog().findViewById(R.id.download_control).performClick();
        OfflineSharedPreference prefs = new OfflineSharedPreference(app());
        TestSupport.idleUntil(() -> prefs.getBooleanValue(jid + "_JOURNEYINFO_IS_DOWNLOAD")
                && prefs.getBooleanValue(jid + "_LINE_IS_DOWNLOAD"));
    }

    // ---- AcMyStudioRouteBook ----

    @Test
    public void studioCopyReleasesRenamesAndOpensTheEditors() throws Exception {
        // release "0" opens the studio copy as unreleased. Pressing fab must release it, which is
        // polled through GetWorkRoom until isRelease is "1".
        String jid = newJourney(user, "101");
        Intent i = new Intent(app(), AcMyStudioRouteBook.class).putExtra("journeyId", jid).putExtra("release", "0");
        AcMyStudioRouteBook ac = Robolectric.buildActivity(AcMyStudioRouteBook.class, i).setup().get();
        RecyclerView rv = ac.findViewById(R.id.my_routebook_header_rv);
        TestSupport.idleUntil(() -> rv.getAdapter() != null);
        ac.findViewById(R.id.fab).performClick();
        TestSupport.idleUntil(() -> "1".equals(studioRelease(jid)));
        row(rv, 0).findViewById(R.id.tv_title).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.mystudio_tittle)).setText("工作室路书");
        ShadowDialog.getLatestDialog().findViewById(R.id.download_control).performClick();
        TestSupport.idleUntil(() -> "工作室路书".equals(journey(jid).optString("journeyName")));
        // Edit in header row 0 opens CustomCityActivity. The list button in row 1, the first city,
        // opens CustomSpotActivity with cityPosition 0, so row positions run one ahead of city
        // positions.
        row(rv, 0).findViewById(R.id.ibt_edit).performClick();
        assertEquals(CustomCityActivity.class.getName(), shadowOf(ac).getNextStartedActivity().getComponent().getClassName());
        row(rv, 1).findViewById(R.id.ibt_editlist).performClick();
        Intent spots = shadowOf(ac).getNextStartedActivity();
        assertEquals(CustomSpotActivity.class.getName(), spots.getComponent().getClassName());
        assertEquals(0, spots.getIntExtra("cityPosition", -1));
    }

    // ---- helpers ----

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static AcMyLines lines(String title, String talent) {
        // The title picks which list AcMyLines shows. When talent is given, it is sent as userId
        // to show that user's list.
        Intent i = new Intent(app(), AcMyLines.class).putExtra("title", title);
        if (talent != null) {
            i.putExtra("userId", talent);
        }
        AcMyLines ac = Robolectric.buildActivity(AcMyLines.class, i).setup().get();
        RecyclerView rv = ac.findViewById(R.id.rv_mylines);
        // The method returns only after at least one row exists, which callers rely on before they
        // read row 0.
        TestSupport.idleUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0);
        return ac;
    }

    private static AcMyRouteBook routeBook(String jid, String type) {
        // The intent carries only journeyId and type, with no journeyInfo, unlike the extras built
        // in download.
        Intent i = new Intent(app(), AcMyRouteBook.class).putExtra("journeyId", jid).putExtra("type", type);
        AcMyRouteBook ac = Robolectric.buildActivity(AcMyRouteBook.class, i).setup().get();
        RecyclerView rv = ac.findViewById(R.id.my_routebook_header_rv);
        TestSupport.idleUntil(() -> rv.getAdapter() != null);
        return ac;
    }

    /** The laid-out row at the position. */
    public static View row(RecyclerView rv, int position) {
        // The list is measured and laid out at a fixed 1080 by 4000 px so its rows get bound. A
        // position that is not bound after layout gives a null holder and fails on itemView.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void pickDate() {
        // The latest dialog must be the date picker. Pressing its positive button accepts the date
        // it preselects.
        android.support.v7.app.AlertDialog picker = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static boolean hasBroadcast(String action) {
        // Every broadcast the application has sent so far is scanned for the action.
        for (Intent i : shadowOf(app()).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                return true;
            }
        }
        return false;
    }

    /** One request to the server replacement (TestSupport.call) with the parameters as pairs. */
    public static JSONObject ask(String method, String... kv) {
        // Checked failures become an AssertionError, so a bad request fails the test at the call.
        try {
            return TestSupport.call(method, p(kv));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static JSONObject p(String... kv) {
        JSONObject o = new JSONObject();
        try {
            // Arguments are read as key, value pairs. A trailing key with no value is dropped
            // because i + 1 must stay in range, so ("a", "1", "b") gives {a: "1"}.
            for (int i = 0; i + 1 < kv.length; i += 2) {
                o.put(kv[i], kv[i + 1]);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return o;
    }

    /** A new account of the server replacement, stored as the app's signed-in user. */
    public static String signInNewUser() {
        try {
            String base = TestSupport.server();
            // The phone number is "13" plus nanoTime mod 10^9, padded to nine digits. For example,
            // a remainder of 42 gives 13000000042, so the number changes from one sign-in to the
            // next.
            String id = TestSupport.newUser(String.format("13%09d", System.nanoTime() % 1000000000L));
            // The stored values are the id, an avatar URL on the test server, mobile code phone-1
            // and the login flag. commit() writes them at once, so activities built next read this
            // user.
            TestSupport.userPrefs(app()).edit().putString("userid", id).putString("avatar", base + "pic/avatar.png")
                    .putString("mobileCode", "phone-1").putBoolean("IsLogin", true).commit();
            return id;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static String signedInUser() {
        // Returns an empty string when no user is stored.
        return TestSupport.userPrefs(app()).getString("userid", "");
    }

    /** A route book of the cities for the user, sent as CustomCityActivity sends it (UploadJourneyCity). */
    public static String newJourney(String userId, String... cities) {
        try {
            // Each city id also serves as its name.
            JSONArray locs = new JSONArray();
            for (String c : cities) {
                locs.put(p("id", c, "locationName", c, "planIds", ""));
            }
            // An empty journeyId is sent, and the new id is taken from message.journeyId in the
            // reply.
            JSONObject trip = p("journeyId", "", "userId", userId);
            trip.put("locList", locs);
            trip.put("deleteLocList", new JSONArray());
            JSONObject r = ask("UploadJourneyCity", "journeyJson", trip.toString());
            return r.getJSONObject("message").getString("journeyId");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A past travel with one photo, uploaded the way UpLoadService does (UploadTravel, then UploadTravelFile); the tree with its ids. */
    private static JSONObject uploadTravel(String userId, String mobileCode) throws Exception {
        // Every level shares one fixed timestamp. filePath is made unique with nanoTime and later
        // sent as the uuid of the uploaded file, which ties the photo to its loc detail.
        String t = "2024-01-01 10:00:00";
        JSONObject loc = p("app_travelLocDetailId", "1", "orders", "1", "describetype", "1", "filePath", "photo-" + System.nanoTime(),
                "note", "", "isShow", "1", "userUpdateTime", t, "shootingTime", t, "timeLength", "0");
        JSONObject detail = p("app_travelDetailId", "1", "orders", "1", "locationId", "1001", "userLocId", "",
                "coordinates", "116.397,39.918", "locName", "故宫", "note", "", "userUpdateTime", t);
        detail.put("travelLocDetail", new JSONArray().put(loc));
        JSONObject path = p("app_travelPathId", "1", "atDay", "1", "orders", "1", "travelPath", "116.397,39.918", "pathLength", "0",
                "pathTimes", "0", "travelDate", "2024-01-01", "travelPointTime", "", "userUpdateTime", t);
        path.put("travelDetail", new JSONArray().put(detail));
        JSONObject travel = p("app_travelId", "20240101", "journeyId", "", "travelName", "我的游迹", "beginTime", "2024-01-01",
                "uploadUser", userId, "userUpdateTime", t, "mobileCode", mobileCode);
        travel.put("travelPath", new JSONArray().put(path));
        JSONObject r = ask("UploadTravel", "travelJson", travel.toString(), "userId", userId);
        // A few bytes, Base64-encoded, serve as the uploaded file's content.
        String content = Base64.encodeToString(new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2, 3}, Base64.DEFAULT);
        ask("UploadTravelFile", "uuid", loc.optString("filePath"), "content", content, "ext", "jpg");
        // Returns the message of the UploadTravel reply: the tree with server ids, which the sync
        // test edits and sends again.
        return r.getJSONObject("message");
    }

    /** The user's list of a type as the server gives it (GetTravelByUser). */
    private static JSONArray list(String userId, String type) {
        // In these tests, type "1" is the user's route books and type "3" their favourites.
        return ask("GetTravelByUser", "userId", userId, "type", type).optJSONObject("message").optJSONArray("list");
    }

    private static JSONObject journey(String jid) {
        return ask("GetJourneyNew", "journeyId", jid).optJSONObject("message");
    }

    private static String studioRelease(String jid) {
        // Returns the isRelease value of jid in the signed-in user's studio list. It returns ""
        // when jid or the list is absent, so polling simply keeps waiting.
        JSONArray l = ask("GetWorkRoom", "userId", signedInUser()).optJSONObject("message").optJSONArray("list");
        for (int i = 0; l != null && i < l.length(); i++) {
            if (jid.equals(l.optJSONObject(i).optString("journeyId"))) {
                return l.optJSONObject(i).optString("isRelease");
            }
        }
        return "";
    }
}
