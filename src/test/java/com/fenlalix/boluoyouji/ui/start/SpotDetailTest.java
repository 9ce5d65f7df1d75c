/*
 * Exercises the spot detail, photo viewer, map overview player and route preview screens under
 * Robolectric, against the server replacement that TestSupport.server or RouteBookTest's sign-in
 * helpers start. Each test builds one activity from an Intent, waits with TestSupport.idleUntil
 * for an asynchronous answer to reach a view, then checks views, started intents, toasts or
 * popups. detail builds AcSpotDetail's JSON extra for a seed spot, a user's own point or a
 * downloaded journey. title reads the shared header title that most assertions compare. The
 * BackGroundMusic player is a singleton shared across tests, so the overview test ends it before
 * starting.
 */
package com.fenlalix.boluoyouji.ui.start;

import static com.fenlalix.boluoyouji.ui.me.RouteBookTest.ask;
import static com.fenlalix.boluoyouji.ui.me.RouteBookTest.newJourney;
import static com.fenlalix.boluoyouji.ui.me.RouteBookTest.p;
import static com.fenlalix.boluoyouji.ui.me.RouteBookTest.signInNewUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenlalix.boluoyouji.R;
import com.fenlalix.boluoyouji.TestSupport;
import com.fenlalix.boluoyouji.common.ui.SimpleImageBanner;
import com.fenlalix.boluoyouji.ui.me.RouteBookTest;
import com.fenlalix.boluoyouji.utils.Tools;
import com.fenlalix.boluoyouji.utils.UploadCondition;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Scanner;

/** AcSpotDetail, AcSpotDetailPhotoView, AcSpotOverView and AcRoutePreview's share against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class SpotDetailTest {

    @Test
    public void showsASpotFromTheServerAndOpensItsPictures() {
        TestSupport.server();
        // Only the seed spot id is set; the point and journey ids are left empty.
        AcSpotDetail ac = detail("1001", "", "");
        // The title is filled from the server's answer, so it is the signal that loading has
        // finished.
        TestSupport.idleUntil(() -> "故宫".equals(title(ac)));
        ViewPager vp = ac.findViewById(R.id.vp);
        assertEquals(3, vp.getAdapter().getCount());
        // A ViewPager populates its pages during measure, so measuring it and idling briefly lets
        // the intro page bind before tv_intro is read.
        vp.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        TestSupport.idleFor(50);
        assertTrue(((TextView) ac.findViewById(R.id.tv_intro)).getText().toString().contains("皇宫"));

        ViewPager pics = ((SimpleImageBanner) ac.findViewById(R.id.sib_detail_pic)).getViewPager();
        // Tapping the first banner picture must start the photo viewer with both of the spot's
        // pictures.
        pics.getChildAt(0).performClick();
        Intent next = shadowOf(ac).getNextStartedActivity();
        assertEquals(AcSpotDetailPhotoView.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getStringArrayExtra("pics").length);
    }

    @Test
    public void offersOnlyTheInstalledMapAppsToGoThere() {
        TestSupport.server();
        AcSpotDetail ac = detail("1001", "", "");
        TestSupport.idleUntil(() -> "故宫".equals(title(ac)));
        ac.findViewById(R.id.go_here_fab).performClick();
        // Robolectric's package manager starts empty, so the first tap can only show the toast for
        // no map app.
        assertEquals("您手机上还没有装地图APP，无法进行导航", ShadowToast.getTextOfLatestToast());

        PackageInfo gaode = new PackageInfo();
        gaode.packageName = "com.autonavi.minimap";
        // Only this one map package is installed, so the popup hides the baidu entry, and choosing
        // this app launches its androidamap URI.
        shadowOf(app().getPackageManager()).installPackage(gaode);
        ac.findViewById(R.id.go_here_fab).performClick();
        View menu = shadowOf(app()).getLatestPopupWindow().getContentView();
        assertEquals(View.GONE, menu.findViewById(R.id.baidu_map).getVisibility());
        menu.findViewById(R.id.gaode_map).performClick();
        assertTrue(shadowOf(ac).getNextStartedActivity().getData().toString().startsWith("androidamap://viewMap?"));
    }

    @Test
    public void showsAUsersOwnPoint() {
        String user = signInNewUser();
        // The new point's userLocId comes back in the answer and is passed to detail in place of a
        // seed id.
        String id = ask("AddUserPoint", "countryName", "", "provinceName", "", "cityName", "", "locationName", "我的小馆",
                "locationType", "2", "longitude", "116.40000 ", "latitude", "39.91000 ", "address", "东城区", "userId", user)
                .optJSONObject("message").optString("userLocId");
        AcSpotDetail ac = detail("", id, "");
        TestSupport.idleUntil(() -> "我的小馆".equals(title(ac)));
    }

    @Test
    public void showsADownloadedSpotOffline() {
        signInNewUser();
        // The journey is made for the signed-in user, whose id is read back from the prefs, with
        // the seed city 101.
        String jid = newJourney(TestSupport.userPrefs(app()).getString("userid", ""), "101");
        RouteBookTest.download(jid);
        ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
        // With no active network, the screen has only the downloaded data. The title is therefore
        // read at once, without waiting, and the pager still has three pages.
        shadowOf(cm).setActiveNetworkInfo(null);
        AcSpotDetail ac = detail("101", "", jid);
        assertEquals("北京", title(ac));
        assertEquals(3, ((ViewPager) ac.findViewById(R.id.vp)).getAdapter().getCount());
    }

    @Test
    public void photoViewerCountsThePages() {
        String[] pics = {"http://127.0.0.1/a.png", "http://127.0.0.1/b.png", "http://127.0.0.1/c.png"};
        // The pictures are passed directly. Position 1 opens the second of three, so the counter
        // reads 2/3, position plus one over the count, and moving to item 2 gives 3/3.
        Intent i = new Intent(app(), AcSpotDetailPhotoView.class).putExtra("pics", pics).putExtra("position", 1);
        AcSpotDetailPhotoView ac = Robolectric.buildActivity(AcSpotDetailPhotoView.class, i).setup().get();
        ViewPager vp = ac.findViewById(R.id.photo_view_view_pager);
        assertEquals(1, vp.getCurrentItem());
        assertEquals("2/3", title(ac));
        vp.setCurrentItem(2);
        assertEquals("3/3", title(ac));
    }

    @Test
    public void photoViewerShowsTheServersPictures() {
        TestSupport.server();
        // In server mode the viewer loads the pictures of id 1002 itself and shows a fixed title
        // instead of the counter.
        Intent i = new Intent(app(), AcSpotDetailPhotoView.class).putExtra("isMix", true).putExtra("id", "1002").putExtra("type", "1");
        AcSpotDetailPhotoView ac = Robolectric.buildActivity(AcSpotDetailPhotoView.class, i).setup().get();
        ViewPager vp = ac.findViewById(R.id.photo_view_view_pager);
        TestSupport.idleUntil(() -> vp.getAdapter() != null && vp.getAdapter().getCount() == 2);
        assertEquals("查看照片", title(ac));
    }

    @Test
    public void overviewPlaysThePicturesWithMusicOnTheMap() throws Exception {
        String user = signInNewUser();
        String jid = newJourney(user, "101", "102", "103");
        // Every data source reports a 60000 ms duration, so the music player can prepare under
        // Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 100));
        // screens end the shared player when they stop; earlier tests' screens never stopped
        BackGroundMusic.getInstance(app()).end();
        AcSpotOverView ac = Robolectric.buildActivity(AcSpotOverView.class, new Intent(app(), AcSpotOverView.class)
                .putExtra("journeyId", jid)).setup().get();
        // The screen loads the asset page into its web view.
        WebView web = ac.findViewById(R.id.overview_web);
        assertEquals("file:///android_asset/LinePlay.html", shadowOf(web).getLastLoadedUrl());
        // Robolectric never runs the page, so its finished callback is fired by hand. The screen's
        // requests begin from that callback.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        // the pictures' answer comes before the music is prepared (the two requests race)
        TestSupport.idleUntil(() -> ReflectionHelpers.getField(ac, "journeyImages") != null);
        // Each poll advances the main looper by 100 ms until the screen has called setlineandpoint
        // with the line and points.
        TestSupport.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shadowOf(web).getLastLoadedUrl().startsWith("javascript:setlineandpoint('");
        });
        SimpleImageBanner sib = ac.findViewById(R.id.sib_pic);
        // The journey has three days with one seed spot each, and the banner shows three pictures.
        assertEquals(3, sib.getViewPager().getAdapter().getCount());
        assertEquals(View.VISIBLE, ac.findViewById(R.id.overview_progressbar).getVisibility());
        sib.getViewPager().setCurrentItem(1);
        // Swiping to the second picture makes the screen ask the page to move along the line.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:moveAction('"));
        // swiped back to the first picture: nothing to move from
        sib.getViewPager().setCurrentItem(0);
        // Going back to the first picture must leave the screen running.
        assertFalse(ac.isFinishing());

        // the page defines what the screen calls and tells the screen when it is ready
        InputStream in = app().getAssets().open("LinePlay.html");
        // The screen's JavaScript calls are checked only by their URL prefix, so the real asset is
        // read to confirm it defines those functions and starts its control.
        String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        assertTrue(page.contains("function setlineandpoint(") && page.contains("function moveAction(") && page.contains("control.begin()"));
    }

    @Test
    public void aDayWhoseMediaAreAllOnTheServerIsSharedAtOnce() throws Exception {
        String user = signInNewUser();
        // Uploads are set to Wi-Fi only before the share is tried.
        UploadCondition.setUploadCondition(app(), UploadCondition.WIFI_ONLY);
        JSONObject tree = p("app_travelId", "s1", "journeyId", "s1", "travelName", "我的游迹", "beginTime", Tools.getDate(),
                "uploadUser", user, "userUpdateTime", Tools.getTimeStamp(), "operateType", "1", "mobileCode", "phone-1");
        tree.put("travelPath", new JSONArray());
        // The tree is uploaded with an empty travelPath, and the server returns the travel id that
        // the local note is given.
        String travelId = ask("UploadTravel", "travelJson", tree.toString(), "userId", user).getJSONObject("message").getString("id");
        StartFixture.localNote("s1", "s1", travelId, "1", Tools.getDate(), "s.jpg");
        // Every local photo row is given a server ID, which makes the day's media count as already
        // on the server.
        StartFixture.db().execSQL("update GPTravelLocDetailJson set ID = 'f1'");
        // travelId is left empty, so the preview finds the note through journeyID s1 and the
        // single day.
        Intent i = new Intent(app(), AcRoutePreview.class).putExtra("currentDay", "1").putExtra("journeyID", "s1").putExtra("travelId", "")
                .putStringArrayListExtra("alldays", new ArrayList<>(Collections.singletonList("D1")));
        AcRoutePreview ac = Robolectric.buildActivity(AcRoutePreview.class, i).setup().get();
        View share = ac.findViewById(R.id.ibt_header_right);
        share.performClick();
        // The share button stays disabled while the share works and becomes enabled again once it
        // has finished.
        assertFalse(share.isEnabled());
        TestSupport.idleUntil(share::isEnabled);
        // getLatestDialog must return a dialog here, and that dialog must have no bt_ok view.
        assertNull("the share page, not a dialog", ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok));
    }

    // ---- helpers ----

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static AcSpotDetail detail(String id, String userLocId, String journeyId) {
        // Every spot gets the same fixed coordinates and gtype 1, and journeyId is also sent as
        // its own extra.
        String data = p("id", id, "userLocId", userLocId, "x", "116.397", "y", "39.918", "journeyId", journeyId, "gtype", "1").toString();
        Intent i = new Intent(app(), AcSpotDetail.class).putExtra("acShlfDetaildata", data).putExtra("journeyId", journeyId);
        return Robolectric.buildActivity(AcSpotDetail.class, i).setup().get();
    }

    private static String title(Activity ac) {
        // Every screen tested here shares the tv_header_title header.
        return ((TextView) ac.findViewById(R.id.tv_header_title)).getText().toString();
    }
}
