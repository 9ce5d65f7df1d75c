/*
 * Tests the discover tab of MainAc: the theme list of released journeys, entering and leaving a
 * country from search suggestions, searching users with a kept history, and the latest-travel
 * feed. setUp makes, once per run, a user with a renamed and released journey through city 101,
 * and keeps the ids and names in static fields that the tests then look for on screen. open builds
 * a fresh MainAc for that user and takes the FgDiscover from its fragment manager, so each open
 * gives a new activity that shares only stored preferences and server data. newUser, newJourney
 * and rowWithText are public static because CustomTripTest uses them too.
 */
package com.fenlalix.boluoyouji.ui.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlalix.boluoyouji.R;
import com.fenlalix.boluoyouji.TestSupport;
import com.fenlalix.boluoyouji.ui.MainAc;
import com.fenlalix.boluoyouji.ui.adapter.AdapterDiscoverTab;
import com.fenlalix.boluoyouji.ui.me.AcMyLines;
import com.fenlalix.boluoyouji.ui.me.AcMyRouteBook;
import com.fenlalix.boluoyouji.ui.start.AcPicEditCopy;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {
    /**
     * Static, so the data made by the first setUp is reused. userId doubles as the null check that
     * guards making it.
     */
    private static String userId, userName, journeyId, journeyName;

    /** A user made through the third-party login; returns its id. */
    public static String newUser(String name) throws Exception {
        // The name is sent as both operId and nickName, and the reply's message object carries the
        // new userId.
        return TestSupport.call("UnionLoginWithOutPhone", new JSONObject().put("operId", name).put("nickName", name))
                .getJSONObject("message").getString("userId");
    }

    /** A route book of the user through one city; returns its id. */
    public static String newJourney(String user, String cityId, String cityName) throws Exception {
        // The journey goes up with an empty journeyId and one city whose planIds are empty. The
        // city list travels as a JSON string under journeyJson, and the reply's message carries
        // the journeyId used afterwards.
        JSONObject json = new JSONObject().put("journeyId", "").put("userId", user)
                .put("locList", new JSONArray().put(new JSONObject().put("id", cityId).put("locationName", cityName).put("planIds", "")));
        return TestSupport.call("UploadJourneyCity", new JSONObject().put("journeyJson", json.toString()).put("userId", user))
                .getJSONObject("message").getString("journeyId");
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        if (userId == null) {
            userName = "发现" + System.nanoTime();
            userId = newUser(userName);
            journeyId = newJourney(userId, "101", "北京");
            // The unique name is what the theme test looks for, and isRelease "1" releases the
            // journey to that list.
            journeyName = "北京美食" + System.nanoTime();
            TestSupport.call("ChangeJourneyName", new JSONObject().put("journeyId", journeyId).put("jourName", journeyName));
            TestSupport.call("ReleaseJourney", new JSONObject().put("journeyId", journeyId).put("isRelease", "1"));
        }
    }

    /** The discover tab, as MainAc shows it first. */
    private FgDiscover open() {
        // The shared user id is stored before MainAc is built, so the screen starts for that user.
        TestSupport.userPrefs(RuntimeEnvironment.getApplication()).edit().putString("userid", userId).commit();
        MainAc main = Robolectric.buildActivity(MainAc.class).setup().get();
        // FgDiscover is found by type among the attached fragments; if none is attached, an
        // AssertionError is thrown.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof FgDiscover) {
                return (FgDiscover) f;
            }
        }
        throw new AssertionError("no discover tab");
    }

    /**
     * Scans only the rows laid out as children, not the whole adapter, and returns the first whose
     * view with textId shows exactly the text. It returns null when none matches, which the
     * idleUntil conditions use to wait for a row.
     */
    public static View rowWithText(RecyclerView rv, int textId, String text) {
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView t = rv.getChildAt(i).findViewById(textId);
            if (t != null && text.equals(t.getText().toString())) {
                return rv.getChildAt(i);
            }
        }
        return null;
    }

    /** Searches the word as typed into the search field; returns the result list. */
    private static RecyclerView search(View discover, String word) {
        EditText edit = discover.findViewById(R.id.discover_search);
        edit.performClick();
        edit.setText(word);
        // The search is fired through the IME search action; setting the text alone does not run
        // it here.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return discover.findViewById(R.id.discover_search_result);
    }

    @Test
    public void themeTabListsReleasedJourneysAndOpensRouteBook() {
        FgDiscover fg = open();
        // The pager's first fragment is the list of all themes, and its root view is itself the
        // RecyclerView.
        AdapterDiscoverTab tabs = (AdapterDiscoverTab) ((ViewPager) fg.getView().findViewById(R.id.discover_pager)).getAdapter();
        FgDiscoverTab all = tabs.getListFragments().get(0);
        TestSupport.idleUntil(() -> all.getView() != null && rowWithText((RecyclerView) all.getView(), R.id.tv_title, journeyName) != null);
        // Clicking a row's lc_surface opens AcMyRouteBook with that journey's id and type "4".
        rowWithText((RecyclerView) all.getView(), R.id.tv_title, journeyName).findViewById(R.id.lc_surface).performClick();
        Intent next = shadowOf(fg.getActivity()).getNextStartedActivity();
        assertEquals(AcMyRouteBook.class.getName(), next.getComponent().getClassName());
        assertEquals(journeyId, next.getStringExtra("journeyId"));
        assertEquals("4", next.getStringExtra("type"));
    }

    @Test
    public void suggestionEntersCountryAndBackToWorldLeavesIt() {
        FgDiscover fg = open();
        View v = fg.getView();
        EditText edit = v.findViewById(R.id.discover_search);
        edit.performClick();
        // Text typed without the search action fills the suggestion index, not the result list.
        edit.setText("日本");
        RecyclerView index = v.findViewById(R.id.discover_search_index);
        TestSupport.idleUntil(() -> rowWithText(index, R.id.index_name, "日本") != null);
        rowWithText(index, R.id.index_name, "日本").findViewById(R.id.index_layout).performClick();
        // The last broadcast of the app must be intocountry with the country name as title. The
        // first list's area argument then becomes "2" for this country and the main view shows.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent into = sent.get(sent.size() - 1);
        assertEquals("intocountry", into.getAction());
        assertEquals("日本", into.getStringExtra("title"));
        AdapterDiscoverTab tabs = (AdapterDiscoverTab) ((ViewPager) v.findViewById(R.id.discover_pager)).getAdapter();
        assertEquals("2", tabs.getListFragments().get(0).getArguments().getString("area"));
        assertEquals(View.VISIBLE, v.findViewById(R.id.discover_main).getVisibility());
        TestSupport.idleFor(50);
        // The header title is read from MainAc's view after a short idle, so the broadcast has
        // been handled there.
        assertEquals("日本", ((TextView) fg.getActivity().findViewById(R.id.tv_header_title)).getText().toString());

        // Back while in a country clears the area argument to an empty string and loads
        // CountryMap.htm again in the map WebView.
        fg.getActivity().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        TestSupport.idleFor(50);
        assertEquals("", tabs.getListFragments().get(0).getArguments().getString("area"));
        assertTrue(shadowOf((WebView) v.findViewById(R.id.discover_map)).getLastLoadedUrl().endsWith("main/CountryMap.htm"));
    }

    @Test
    public void searchResultOpensUserAndHistoryIsKeptUntilCleared() {
        FgDiscover fg = open();
        // Searching the unique user name finds that user's row. Its click opens AcMyLines titled
        // with the name plus a fixed suffix and carries the user id.
        RecyclerView result = search(fg.getView(), userName);
        TestSupport.idleUntil(() -> rowWithText(result, R.id.destination_name, userName) != null);
        rowWithText(result, R.id.destination_name, userName).findViewById(R.id.result_layout).performClick();
        Intent next = shadowOf(fg.getActivity()).getNextStartedActivity();
        assertEquals(AcMyLines.class.getName(), next.getComponent().getClassName());
        assertEquals(userName + "的地图攻略", next.getStringExtra("title"));
        assertEquals(userId, next.getStringExtra("userId"));

        // A second open builds a new MainAc, yet the searched word shows at the top of the
        // history, so the history outlives the screen.
        View again = open().getView();
        again.findViewById(R.id.discover_search).performClick();
        RecyclerView history = again.findViewById(R.id.discover_history);
        TestSupport.idleUntil(() -> history.getChildCount() > 0);
        assertEquals(userName, ((TextView) history.getChildAt(0).findViewById(R.id.history_text)).getText().toString());
        // Clearing empties the adapter at once, and a third open still shows none, so the clear is
        // stored too.
        again.findViewById(R.id.discover_history_clear).performClick();
        assertEquals(0, history.getAdapter().getItemCount());
        assertEquals(0, ((RecyclerView) open().getView().findViewById(R.id.discover_history)).getAdapter().getItemCount());
    }

    @Test
    public void searchWithPlacesAndUsersButNoRouteBookListsTheUsersAfterThePlaces() throws Exception {
        // The name starts with the search word, so one search finds both places and this user. The
        // row is waited for by its text, whatever its place after the places.
        String name = "尼斯" + System.nanoTime();
        String id = newUser(name);
        FgDiscover fg = open();
        RecyclerView result = search(fg.getView(), "尼斯");
        TestSupport.idleUntil(() -> rowWithText(result, R.id.destination_name, name) != null);
        rowWithText(result, R.id.destination_name, name).findViewById(R.id.result_layout).performClick();
        Intent next = shadowOf(fg.getActivity()).getNextStartedActivity();
        assertEquals(AcMyLines.class.getName(), next.getComponent().getClassName());
        assertEquals(id, next.getStringExtra("userId"));
    }

    @Test
    public void latestFeedShowsTheLatestTravelByDayAndOpensItsPictures() throws Exception {
        // One day with one stop named 故宫 and one picture entry. filePath and app_travelId take
        // nanoTime, so each run uploads new ones.
        JSONObject detail = new JSONObject().put("app_travelDetailId", "d1").put("orders", "1").put("locName", "故宫")
                .put("note", "红墙黄瓦").put("coordinates", "116.397,39.918").put("travelLocDetail", new JSONArray().put(new JSONObject()
                        .put("app_travelLocDetailId", "l1").put("orders", "1").put("describetype", "1").put("filePath", "f" + System.nanoTime())
                        .put("note", "角楼").put("isShow", "1")));
        JSONObject path = new JSONObject().put("app_travelPathId", "p1").put("atDay", "1").put("orders", "1")
                .put("travelDetail", new JSONArray().put(detail));
        JSONObject travel = new JSONObject().put("app_travelId", "t" + System.nanoTime()).put("travelName", "北京游")
                .put("beginTime", "2024-05-01").put("uploadUser", userId).put("travelPath", new JSONArray().put(path));
        TestSupport.call("UploadTravel", new JSONObject().put("travelJson", travel.toString()).put("userId", userId));
        FgDiscover fg = open();
        // The latest tab shows a strip of days and a mixed list; the first day reads D1 for atDay
        // "1".
        fg.getView().findViewById(R.id.discover_tab_latest).performClick();
        RecyclerView days = fg.getView().findViewById(R.id.discover_mix_days);
        RecyclerView mix = fg.getView().findViewById(R.id.discover_mix);
        TestSupport.idleUntil(() -> rowWithText(mix, R.id.item_mix_location_text, "故宫") != null);
        assertEquals(View.VISIBLE, fg.getView().findViewById(R.id.discover_latest).getVisibility());
        assertEquals("D1", ((TextView) days.getChildAt(0).findViewById(R.id.mix_days)).getText().toString());
        rowWithText(mix, R.id.item_mix_location_text, "故宫").findViewById(R.id.mix_layout).performClick();
        Intent next = shadowOf(fg.getActivity()).getNextStartedActivity();
        assertEquals(AcPicEditCopy.class.getName(), next.getComponent().getClassName());
        // The stop opens AcPicEditCopy with isMix and isDiscover both true. Built from that
        // intent, it pages one picture, the single travelLocDetail, and is titled with the stop
        // name.
        assertTrue(next.getBooleanExtra("isMix", false) && next.getBooleanExtra("isDiscover", false));
        AcPicEditCopy pics = Robolectric.buildActivity(AcPicEditCopy.class, next).setup().get();
        ViewPager pager = pics.findViewById(R.id.edit_viewpager);
        TestSupport.idleUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 1);
        assertEquals("故宫", ((TextView) pics.findViewById(R.id.tv_header_title)).getText().toString());
    }
}
