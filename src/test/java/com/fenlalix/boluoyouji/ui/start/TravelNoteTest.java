/*
 * Robolectric tests that drive the travel-note map screens and the day replay screen from the
 * outside. Each test logs in through StartFixture, builds a route book or a local note, opens a
 * screen with open() (which also fires the web page's load callback), then clicks buttons or calls
 * the page's JavaScript bridge directly. Results are read from three places: the javascript: URLs
 * the JsLog shadow records, looked up by function name; rows of the local database read through
 * rows(); and the intents, toasts, dialogs and broadcasts that Robolectric's shadows record. setUp
 * resets shared static state and grants what the screens need, so each test starts from the same
 * point.
 */
package com.fenlalix.boluoyouji.ui.start;

import static com.fenlalix.boluoyouji.ui.start.StartFixture.JsLog;
import static com.fenlalix.boluoyouji.ui.start.StartFixture.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.fenlalix.boluoyouji.R;
import com.fenlalix.boluoyouji.TestSupport;
import com.fenlalix.boluoyouji.TravelsApplication;
import com.fenlalix.boluoyouji.model.Journey;
import com.fenlalix.boluoyouji.service.LocationService;
import com.fenlalix.boluoyouji.service.UpLoadService;
import com.fenlalix.boluoyouji.ui.imagepicker.bean.ImageItem;
import com.fenlalix.boluoyouji.ui.imagepicker.ui.ImageGridActivity;
import com.fenlalix.boluoyouji.ui.shelf.AcShelf;
import com.fenlalix.boluoyouji.utils.Tools;
import com.fenlalix.boluoyouji.video.AcVideoRecord;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import javax.imageio.ImageIO;

/**
 * Shadows listed here replace platform code for every test in the class, not only for the test
 * that needs them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {JsLog.class, TravelNoteTest.ScanKeepsUri.class})
public class TravelNoteTest {

    // Robolectric's application, used to reach shadows for permissions, started services,
    // broadcasts and system services.
    private Application app;
    // Id returned by the fixture login, used as the owner of route books and as the uploader when
    // a note is put on the server.
    private String userId;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The recording flag is static on TravelsApplication, and the first test turns it on when
        // recording starts, so it must be reset or later tests would begin mid-recording.
        TravelsApplication.setIsRouteBookRecord(false);
        // JsLog keeps its calls in a static list; clearing it makes index 0 of each lookup refer
        // to this test's first call.
        JsLog.calls.clear();
        // Storage is marked mounted so that paths under the app directory and the media folders
        // are usable.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The GPS provider is enabled so the location service accepts the fixes simulated below.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        userId = StartFixture.login();
    }

    private static String daysAgo(int days) {
        // The literal 86400000L makes the product a long, so large day counts cannot overflow int;
        // days=2 gives the calendar day two days back from now, in the default time zone, as
        // yyyy-MM-dd.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis() - days * 86400000L));
    }

    /** Opens a map screen and lets its page finish loading. */
    private static <T extends Activity> T open(Class<T> cls, Intent extras) {
        // setup() takes the activity through create, start and resume, so its views and web view
        // exist when this returns.
        T activity = Robolectric.buildActivity(cls, new Intent(RuntimeEnvironment.getApplication(), cls).putExtras(extras)).setup().get();
        WebView web = activity.findViewById(R.id.web);
        // Robolectric's WebView loads no page, so the client's onPageFinished is called by hand;
        // this is what makes the screen send its first map calls, such as addPointAndLine.
        shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/TravelsMap.html");
        // Lets the work posted after the load callback run before the test looks at the map calls.
        TestSupport.idleFor(100);
        return activity;
    }

    private static Intent noteOf(Journey journey) {
        // dayTh is passed as the String "1" while allDay is the int 1.
        return new Intent().putExtra("routeBook", journey).putExtra("dayTh", "1").putExtra("allDay", 1);
    }

    private static AcTravelNote2.JsInteration page(Activity activity) {
        // The object registered under "control" is what the page script calls, so tests call its
        // methods to act as the page replying.
        return (AcTravelNote2.JsInteration) shadowOf((WebView) activity.findViewById(R.id.web)).getJavascriptInterface("control");
    }

    /** A small JPEG file (optionally with an EXIF shooting time "yyyy:MM:dd HH:mm:ss"). */
    private static String photo(String name, String exifTime) throws Exception {
        // Files go into the cache directory, so each name maps to a single path that later
        // assertions rebuild with new File(cacheDir, name).
        File file = new File(app().getCacheDir(), name);
        // ImageIO writes a plain 40x30 black JPEG on the JVM, so ExifInterface has a real JPEG to
        // open.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", file);
        // With null no DateTime tag is written; a non-null value such as "yyyy:MM:dd 10:04:00"
        // becomes the photo's shooting time.
        if (exifTime != null) {
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            exif.setAttribute(ExifInterface.TAG_DATETIME, exifTime);
            exif.saveAttributes();
        }
        return file.getAbsolutePath();
    }

    // photo() is static and cannot reach the instance field, so it looks the application up again.
    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The last start of the service among those the app made. */
    private Intent lastStart(Class<?> service) {
        Intent last = null;
        // Each call drains the whole queue of started services, other services included, so a
        // later call sees only starts made after this one.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            // Returns the last matching start, or null if the service was never started since the
            // previous drain.
            if (i.getComponent().getClassName().equals(service.getName())) {
                last = i;
            }
        }
        return last;
    }

    private static Location fix(double lon, double lat, long time) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLongitude(lon);
        l.setLatitude(lat);
        l.setAccuracy(10);
        l.setTime(time);
        // Elapsed realtime is derived from the same millisecond time: time 10000 gives
        // 10,000,000,000 ns, so two fixes keep the same ten-second gap on both clocks.
        l.setElapsedRealtimeNanos(time * 1000000L);
        return l;
    }

    @Test
    public void todaysTrackPhotoAndVideoAreFiledInALoftOnTheRouteBookSpot() throws Exception {
        // A route book dated today, so the screen shows the recording buttons.
        Journey journey = StartFixture.routeBook(userId, Tools.getDate());
        String jid = journey.getJourneyId();
        AcTravelNote2 note = open(AcTravelNote2.class, noteOf(journey));
        // The fixture's default spot 1001 is drawn as soon as the page finishes loading.
        assertTrue(JsLog.of("addPointAndLine").get(0).contains("1001"));

        note.findViewById(R.id.ibt_routebook).performClick();
        // Starting to record stores one travel row keyed by the journey id, with an empty server
        // ID and the default name.
        assertEquals(Collections.singletonList(jid + ",," + "我的游迹"), rows("select app_travelId, ID, travelName from GPTraveJson"));
        assertTrue(TravelsApplication.getRouteBookRecord());
        Intent location = lastStart(LocationService.class);
        assertTrue(location.getBooleanExtra("hasRecord", false));
        assertEquals(jid, location.getStringExtra("travelId"));
        // Robolectric does not run started services, so the test builds the service from the
        // captured intent and calls onStartCommand itself.
        Robolectric.buildService(LocationService.class, location).create().startCommand(0, 1);
        ShadowLocationManager lm = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // Two fixes ten seconds apart and about 0.0005 degrees apart in both axes.
        lm.simulateLocation(fix(116.3960, 39.9170, 10000));
        lm.simulateLocation(fix(116.3965, 39.9175, 20000));
        TestSupport.idleFor(100);
        // Each simulated fix reaches the map as one moveAction call.
        assertEquals(2, JsLog.of("moveAction").size());

        // Registers an activity for the image-capture action so the capture intent has somewhere
        // to resolve.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera());
        note.findViewById(R.id.ibt_pic).performClick();
        // Plays the page's reply with the current position; the capture intent is only read after
        // this reply.
        page(note).getCurrentLocation("116.3965,39.9175,0");
        ShadowActivity.IntentForResult capture = shadowOf(note).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        File shot = new File(((Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // Writes a real JPEG where the camera would have saved it, the path taken from
        // EXTRA_OUTPUT, before reporting success with no data intent.
        new File(photo("shot.jpg", null)).renameTo(shot);
        shadowOf(note).receiveResult(capture.intent, Activity.RESULT_OK, null);

        // The video button reacts to a touch-down, not to a click, so a raw ACTION_DOWN is
        // dispatched.
        note.findViewById(R.id.ibt_video).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        page(note).getCurrentLocation("116.3966,39.9176,0");
        ShadowActivity.IntentForResult video = shadowOf(note).getNextStartedActivityForResult();
        assertEquals(AcVideoRecord.class.getName(), video.intent.getComponent().getClassName());
        assertNotNull(video.intent.getStringExtra("file_name"));
        shadowOf(note).receiveResult(video.intent, Activity.RESULT_OK, null);

        assertEquals(1, rows("select _id from GPTravelPathJson where highID=? and atDay='1'", jid).size());
        // The first fix's longitude 116.3960 is stored as 116.396, since a double prints without
        // trailing zeros, and the two fixes are joined with a semicolon.
        assertTrue(rows("select travelPath from GPTravelPathJson").get(0).startsWith("116.396,39.917;116.3965,39.9175"));
        assertEquals(Collections.singletonList("1001,0,故宫"), rows("select locationId, scenicType, locName from GPTravelDetailJson"));
        // Ordered by _id: the photo (type 1) is filed before the video (type 2), whose path is the
        // app's media/video folder plus file_name and ".mp4".
        assertEquals(Arrays.asList("1," + shot.getAbsolutePath(), "2," + new File(Tools.getAppDir() + "/media/video/"
                + video.intent.getStringExtra("file_name") + ".mp4").getAbsolutePath()), rows("select describetype, fileName from GPTravelLocDetailJson order by _id"));
        assertTrue(rows("select * from GPPathModel").isEmpty());
        note.findViewById(R.id.switch_button).performClick();
        // Two seconds of main-looper time let the switch finish before the visibility of the spot
        // and photo buttons is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE + "," + View.INVISIBLE, note.findViewById(R.id.ibt_spot).getVisibility() + "," + note.findViewById(R.id.ibt_pic).getVisibility());

        // A long click, unlike the click above, stops recording: the flag goes off and a
        // stop_record broadcast is sent.
        note.findViewById(R.id.ibt_routebook).performLongClick();
        assertFalse(TravelsApplication.getRouteBookRecord());
        boolean stopped = false;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            stopped |= "stop_record".equals(i.getAction());
        }
        assertTrue(stopped);
        // Drains the service starts made so far, so the next lookup sees only what leaving the
        // screen started.
        lastStart(UpLoadService.class);
        note.onBackPressed();
        Intent leave = lastStart(UpLoadService.class);
        // Leaving starts the upload service for this journey and day "1".
        assertEquals(jid + ",1", leave.getStringExtra("travelId") + "," + leave.getStringExtra("currentDayTh"));
    }

    /** The media store, which the platform asks to scan the camera intent's file:// output: it keeps the Uri. */
    @Implements(MediaStore.class)
    public static class ScanKeepsUri {
        @Implementation
        protected static Uri scanFile(ContentResolver resolver, File file) {
            return Uri.fromFile(file);
        }
    }

    private static ResolveInfo camera() {
        // Only activityInfo with a package and class name is filled in, which is enough for the
        // package manager to list it as a match.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "camera.app";
        info.activityInfo.name = "camera.app.Capture";
        return info;
    }

    @Test
    public void theWheelTurnsToAnotherDayWithItsSpotsAndButtons() throws Exception {
        // A route book dated yesterday with two spots, so day one is in the past: recording is
        // hidden and export is shown.
        AcTravelNote2 note = open(AcTravelNote2.class, noteOf(StartFixture.routeBook(userId, daysAgo(1), "1001", "1002")));
        assertEquals(View.INVISIBLE, note.findViewById(R.id.ibt_routebook).getVisibility());
        assertEquals(View.VISIBLE, note.findViewById(R.id.ibt_export).getVisibility());
        ((ViewGroup) ((ViewGroup) note.findViewById(R.id.hwv)).getChildAt(0)).getChildAt(1).performClick();
        // Waits for the second map redraw caused by the day change.
        TestSupport.idleUntil(() -> JsLog.of("addPointAndLine").size() == 2);
        assertTrue(JsLog.of("addPointAndLine").get(1).contains("1002"));
        assertEquals("javascript:checkDay('true')", JsLog.of("checkDay").get(1));
        assertEquals(View.VISIBLE, note.findViewById(R.id.ibt_routebook).getVisibility());
        assertEquals(View.INVISIBLE, note.findViewById(R.id.ibt_export).getVisibility());
    }

    @Test
    public void galleryPhotosJoinThePathTheirShootingTimeFallsIn() throws Exception {
        String date = daysAgo(2);
        Journey journey = StartFixture.routeBook(userId, date);
        String jid = journey.getJourneyId();
        // The note already holds old.jpg on day "1"; the picker must list it under disShow so it
        // is not offered again.
        StartFixture.localNote(jid, jid, "", "1", date, photo("old.jpg", null));
        AcTravelNote2 note = open(AcTravelNote2.class, noteOf(journey));

        note.findViewById(R.id.ibt_export).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(note).getNextStartedActivityForResult();
        assertEquals(ImageGridActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertTrue(picker.intent.getExtras().getCharSequenceArrayList("disShow").contains(new File(app.getCacheDir(), "old.jpg").getAbsolutePath()));

        ArrayList<ImageItem> picked = new ArrayList<>();
        for (String time : new String[]{"10:04:00", "15:00:00"}) {
            ImageItem item = new ImageItem();
            // The file name is the hour taken from the time, so "10:04:00" gives 10.jpg, and the
            // EXIF time uses colons in the date as EXIF requires.
            item.path = photo(time.substring(0, 2) + ".jpg", date.replace('-', ':') + " " + time);
            picked.add(item);
        }
        // 1004 is the result code the screen accepts from the picker; the chosen items travel
        // under extra_result_items.
        shadowOf(note).receiveResult(picker.intent, 1004, new Intent().putExtra("extra_result_items", picked));

        // The existing spot 777 of type 1 is followed by a new detail row for spot 1001 of type 0.
        assertEquals(Arrays.asList("777,1", "1001,0"), rows("select locationId, scenicType from GPTravelDetailJson order by _id"));
        // The 10:04 photo is saved with its shooting time written back with dashes, e.g. the
        // picked day followed by " 10:04:00".
        assertEquals(Arrays.asList(new File(app.getCacheDir(), "10.jpg").getAbsolutePath() + "," + date + " 10:04:00"),
                rows("select fileName, shootingTime from GPTravelLocDetailJson where shootingTime like '% 10:04:00'"));
        // Only old.jpg and 10.jpg are stored; the 15:00 photo is left out and the toast reports
        // that no matching track was found.
        assertEquals(2, rows("select _id from GPTravelLocDetailJson").size());
        assertEquals("抱歉，没有找到对应的轨迹", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCategoryAsksForSpotsAroundTheMapExtent() throws Exception {
        AcTravelNote2 note = open(AcTravelNote2.class, noteOf(StartFixture.routeBook(userId, Tools.getDate())));
        note.findViewById(R.id.ibt_spot).performClick();
        // The spot button asks the page for its extent instead of querying at once.
        assertEquals("javascript:getextent()", shadowOf((WebView) note.findViewById(R.id.web)).getLastLoadedUrl());
        // Plays the page's reply as four comma-separated numbers; only spots inside this box are
        // sent back, so one name is present and the other is not.
        page(note).SetMapExtent("116.38,39.90,116.42,39.93");
        TestSupport.idleUntil(() -> !JsLog.of("addAroundPointToMap").isEmpty());
        String around = JsLog.of("addAroundPointToMap").get(0);
        assertTrue(around.contains("故宫") && !around.contains("王府井"));

        note.findViewById(R.id.ibt_spot).performClick();
        // A second click clears the markers already drawn.
        assertFalse(JsLog.of("deleteAroundMarker").isEmpty());
        page(note).SetMapExtent("116.38,39.90,116.42,39.93");
        TestSupport.idleFor(300);
        // An extent reply arriving after the toggle is switched off adds nothing, so the count
        // stays at one.
        assertEquals(1, JsLog.of("addAroundPointToMap").size());
    }

    @Test
    public void aDayIsSharedOnceItsNoteIsOnTheServer() throws Exception {
        Journey journey = StartFixture.routeBook(userId, Tools.getDate());
        String jid = journey.getJourneyId();
        AcTravelNote2 note = open(AcTravelNote2.class, noteOf(journey));
        note.findViewById(R.id.ibt_header_right).performClick();
        // Sharing before the note has a server id only shows a toast.
        assertEquals("您还未生成游迹", ShadowToast.getTextOfLatestToast());

        JSONObject tree = new JSONObject().put("app_travelId", jid).put("journeyId", jid).put("travelName", "我的游迹")
                .put("beginTime", Tools.getDate()).put("uploadUser", userId).put("userUpdateTime", Tools.getTimeStamp())
                .put("operateType", "1").put("mobileCode", "phone-1").put("travelPath", new JSONArray());
        // The note is put on the server through the fixture's API, and the server's id is read
        // from message.id.
        String travelId = StartFixture.api("UploadTravel", userId, "travelJson", tree.toString()).getJSONObject("message").getString("id");
        // The local travel row links the journey to that server id, which is what sharing looks
        // for.
        StartFixture.db().execSQL("insert into GPTraveJson (app_travelId, journeyId, ID) values (?,?,?)", new Object[]{jid, jid, travelId});
        note.findViewById(R.id.ibt_header_right).performClick();
        // The share button is disabled while the share runs and enabled again when it ends, after
        // the dialog is shown.
        assertFalse(note.findViewById(R.id.ibt_header_right).isEnabled());
        TestSupport.idleUntil(() -> note.findViewById(R.id.ibt_header_right).isEnabled());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void flagsOpenTheirPagesPlayNeedsAPictureAndTilesFallBack() throws Exception {
        String date = daysAgo(1);
        Journey journey = StartFixture.routeBook(userId, date);
        String jid = journey.getJourneyId();
        StartFixture.localNote(jid, jid, "", "1", date, photo("p.jpg", null));
        AcTravelNote2 note = open(AcTravelNote2.class, noteOf(journey));
        // The note's one photo gives one marker.
        assertEquals(1, JsLog.of("addMarker").size());
        ShadowActivity shadow = shadowOf(note);

        // gtype "2" opens the shelf screen with the flag's data; gtype "1" below opens the spot
        // detail screen.
        page(note).jumpToTravelDetail("{\"gtype\":\"2\",\"id\":\"777\",\"userLocId\":\"\",\"x\":\"116.41\",\"y\":\"39.92\",\"journeyId\":\"\"}");
        Intent shelf = shadow.getNextStartedActivity();
        assertEquals(AcShelf.class.getName(), shelf.getComponent().getClassName());
        assertTrue(shelf.getStringExtra("acShlfDetaildata").contains("777"));
        page(note).jumpToTravelDetail("{\"gtype\":\"1\",\"id\":\"1001\",\"userLocId\":\"\",\"x\":\"116.397\",\"y\":\"39.918\",\"journeyId\":\"" + jid + "\"}");
        assertEquals(AcSpotDetail.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        note.findViewById(R.id.ibt_play).performClick();
        Intent play = shadow.getNextStartedActivity();
        assertEquals(AcRoutePreview.class.getName(), play.getComponent().getClassName());
        assertEquals("1," + jid, play.getStringExtra("currentDay") + "," + play.getStringExtra("journeyID"));
        // Marking every picture deleted leaves the day with none, so play shows a toast instead of
        // starting the preview.
        StartFixture.db().execSQL("update GPTravelLocDetailJson set isDelete='yes'");
        note.findViewById(R.id.ibt_play).performClick();
        assertEquals("当天无图片", ShadowToast.getTextOfLatestToast());

        // With no tile file the page gets the fallback image path.
        assertEquals("img/tile/null.png", page(note).Adgetmaptile("12", "5", "3"));
        // The arguments ("12", "5", "3") map to the file name 12_3_5.png: the second and third
        // values swap places.
        File tile = new File(Tools.getAppDir() + "/routebook/" + jid + "/12_3_5.png");
        tile.getParentFile().mkdirs();
        tile.createNewFile();
        assertEquals(tile.getAbsolutePath(), page(note).Adgetmaptile("12", "5", "3"));
    }

    @Test
    public void todayWithoutRouteBookRecordsUnderTheDate() throws Exception {
        AcTravelNoteNoRouteBook2 note = open(AcTravelNoteNoRouteBook2.class, new Intent().putExtra("travelId", ""));
        // The title is the current date minus its first two characters followed by a fixed suffix.
        assertEquals(Tools.getDate().substring(2) + "我的游记", ((android.widget.TextView) note.findViewById(R.id.tv_header_title)).getText().toString());
        assertTrue(JsLog.of("addPointAndLine").isEmpty());
        note.findViewById(R.id.ibt_routebook).performClick();
        String key = Tools.getSimpleDate();
        // Without a route book the travel row is keyed by Tools.getSimpleDate() and has an empty
        // journey id.
        assertEquals(Collections.singletonList(key + ",," + Tools.getDate().substring(2) + "我的游记"),
                rows("select app_travelId, journeyId, travelName from GPTraveJson"));
        Intent location = lastStart(LocationService.class);
        assertEquals(key + "," + true, location.getStringExtra("travelId") + "," + location.getBooleanExtra("hasRecord", false));
        boolean listed = false;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            // The new note is announced with a create_new_travle broadcast.
            listed |= "create_new_travle".equals(i.getAction());
        }
        assertTrue(listed);
    }

    @Test
    public void todaysNoteWithoutRouteBookOpensByItsServerId() throws Exception {
        // Today's note is stored under the simple date with server id T9 and one photo.
        StartFixture.localNote(Tools.getSimpleDate(), "", "T9", "1", Tools.getDate(), photo("t.jpg", null));
        StartFixture.db().execSQL("update GPTraveJson set travelName='长城一日'");
        AcTravelNoteNoRouteBook2 note = open(AcTravelNoteNoRouteBook2.class, new Intent().putExtra("travelId", "T9"));
        assertEquals("长城一日", ((android.widget.TextView) note.findViewById(R.id.tv_header_title)).getText().toString());
        assertTrue(JsLog.of("addRealLineToMap").get(0).contains("116.397,39.918;116.41,39.92"));
        assertEquals(1, JsLog.of("addMarker").size());
        note.findViewById(R.id.ibt_routebook).performClick();
        // Recording again on the same day reuses the existing row instead of adding one.
        assertEquals(1, rows("select _id from GPTraveJson").size());
        note.findViewById(R.id.ibt_play).performClick();
        Intent play = shadowOf(note).getNextStartedActivity();
        assertEquals(Tools.getSimpleDate() + ",长城一日", play.getStringExtra("journeyID") + "," + play.getStringExtra("travelName"));
    }

    @Test
    public void aPastNoteWithoutRouteBookShowsFilesPlaysOpensRenamesAndSharesItsDay() throws Exception {
        StartFixture.localNote("20200101", "", "T7", "1", "2020-01-01", photo("q.jpg", null));
        // uploadType is set so the test can see that adding a picture resets it to empty.
        StartFixture.db().execSQL("update GPTraveJson set uploadType='a'");
        AcNoTravelNote note = open(AcNoTravelNote.class, new Intent().putExtra("travelId", "T7").putExtra("travelName", "旧游记")
                .putExtra("isLocal", false));
        assertEquals("旧游记", ((android.widget.TextView) note.findViewById(R.id.tv_header_title)).getText().toString());
        assertTrue(JsLog.of("addRealLineToMap").get(0).contains("116.41"));
        assertEquals(1, JsLog.of("addMarker").size());

        note.findViewById(R.id.ibt_export).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(note).getNextStartedActivityForResult();
        ImageItem item = new ImageItem();
        item.path = photo("q2.jpg", "2020:01:01 10:09:00");
        shadowOf(note).receiveResult(picker.intent, 1004, new Intent().putExtra("extra_result_items", new ArrayList<>(Collections.singletonList(item))));
        // The 10:09 photo is filed under spot 777 through the detail row it joins.
        assertEquals(Collections.singletonList("777"), rows("select d.locationId from GPTravelLocDetailJson l join GPTravelDetailJson d on l.highID = d._id where l.fileName=?", item.path));
        assertEquals(Collections.singletonList(""), rows("select uploadType from GPTraveJson"));
        // Adding a picture starts the upload service with upload_operate 1.
        assertEquals(1, lastStart(UpLoadService.class).getIntExtra("upload_operate", 0));

        note.findViewById(R.id.ibt_play).performClick();
        Intent play = shadowOf(note).getNextStartedActivity();
        assertEquals(AcRoutePreview.class.getName(), play.getComponent().getClassName());
        // A note with no route book passes its server id as travelId and an empty journeyID.
        assertEquals("1,T7,", play.getStringExtra("currentDay") + "," + play.getStringExtra("travelId") + "," + play.getStringExtra("journeyID"));
        ((AcNoTravelNote.JsInteration) shadowOf((WebView) note.findViewById(R.id.web)).getJavascriptInterface("control")).jumpToTravelDetail("{\"gtype\":\"2\",\"id\":\"777\"}");
        assertEquals(AcShelf.class.getName(), shadowOf(note).getNextStartedActivity().getComponent().getClassName());
        // The update_address broadcast renames the marker with the matching id on the map.
        app.sendBroadcast(new Intent("update_address").putExtra("update_address_data", "新阁楼").putExtra("id", "777"));
        TestSupport.idleFor(50);
        assertTrue(JsLog.of("updateMarkerText").get(0).contains("新阁楼"));

        note.findViewById(R.id.ibt_header_right).performClick();
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("暂不分享", ((android.widget.Button) ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok)).getText().toString());
    }

    @Test
    public void aDayReplaysItsPicturesOnTheMapWithMusic() throws Exception {
        // Every media source reports a 60-second duration, so the music player can prepare without
        // a real file.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        StartFixture.localNote("j5", "j5", "", "1", Tools.getDate(), photo("r.jpg", null));
        Intent extras = new Intent().putExtra("currentDay", "1").putExtra("journeyID", "j5").putExtra("travelId", "")
                .putStringArrayListExtra("alldays", new ArrayList<>(Collections.singletonList("D1"))).putExtra("travelName", "我的游迹");
        AcRoutePreview preview = Robolectric.buildActivity(AcRoutePreview.class,
                new Intent(app, AcRoutePreview.class).putExtras(extras)).setup().get();
        WebView web = preview.findViewById(R.id.web);
        assertEquals("file:///android_asset/DayPlay.html", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/DayPlay.html");
        // The replay data is sent only after the page reports it has loaded.
        TestSupport.idleUntil(() -> !JsLog.of("setlineandpoint").isEmpty());
        // The day's picture point carries spot id 777 from the fixture note.
        assertTrue(JsLog.of("setlineandpoint").get(0).contains("\"id\":\"777\""));
        assertEquals(2000, ((android.widget.SeekBar) preview.findViewById(R.id.seekbar)).getMax());
    }
}
