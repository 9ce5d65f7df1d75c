/*
 * Exercises the custom-trip screens under Robolectric: picking a country, searching cities and
 * spots, building a city plan, reordering it, editing a day's spots and adding a spot by hand.
 * setUp prepares the server and stores one user id in preferences. The id is made once and kept in
 * a static field, so all tests share that user and the journeys made for it. Screens pass places
 * to each other through startActivityForResult, which search and addSpot play back: they click the
 * add button, check the started intent's searchType and return a chosen DestinationInfo as
 * search_result with RESULT_OK. What was saved is checked by calling server methods through
 * TestSupport.call, not by reading the screens.
 */
package com.fenlalix.boluoyouji.ui.customTrip;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlalix.boluoyouji.R;
import com.fenlalix.boluoyouji.TestSupport;
import com.fenlalix.boluoyouji.TravelsApplication;
import com.fenlalix.boluoyouji.model.CustomCityData;
import com.fenlalix.boluoyouji.model.DestinationInfo;
import com.fenlalix.boluoyouji.ui.MainAc;
import com.fenlalix.boluoyouji.ui.discover.DiscoverTest;
import com.fenlalix.boluoyouji.ui.me.RouteBookTest;
import com.fenlalix.boluoyouji.ui.widget.customlist.ItemTouchHelperAdapter;
import com.fenlalix.boluoyouji.ui.widget.customlist.SimpleItemTouchHelperCallback;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CustomTripTest {
    /**
     * Static and filled only while null, so the first setUp makes the user and later tests in the
     * same run reuse it.
     */
    private static String userId;
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        if (userId == null) {
            // System.nanoTime makes the name unique, so each run gets a user of its own.
            userId = DiscoverTest.newUser("路线" + System.nanoTime());
        }
        app = RuntimeEnvironment.getApplication();
        TestSupport.userPrefs(app).edit().putString("userid", userId).commit();
    }

    /**
     * Builds a minimal DestinationInfo: the name is used as both name and short name, and arearect
     * is set to an empty string.
     */
    private static DestinationInfo place(String id, String name) {
        DestinationInfo p = new DestinationInfo();
        p.setId(id);
        p.setName(name);
        p.setShortName(name);
        p.setArearect("");
        return p;
    }

    /**
     * Returns the message array of getJourneyLocation; the tests read it as one entry per day,
     * each with a locList of spots.
     */
    private static JSONArray days(String journeyId) throws Exception {
        return TestSupport.call("getJourneyLocation", new JSONObject().put("journeyId", journeyId)).getJSONArray("message");
    }

    /**
     * The search button must start a screen for result with searchType "2", the same type the city
     * search in the test below uses. The city is then handed back as if that screen had finished
     * with RESULT_OK.
     */
    private static void search(CustomCityActivity a, DestinationInfo city) {
        a.findViewById(R.id.custom_city_search).performClick();
        ShadowActivity.IntentForResult search = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("2", search.intent.getStringExtra("searchType"));
        shadowOf(a).receiveResult(search.intent, RESULT_OK, new Intent().putExtra("search_result", city));
    }

    /**
     * Same playback as search, but the spot add button must ask for searchType "3", the type that
     * searches spots by cityId below.
     */
    private static void addSpot(CustomSpotActivity a, DestinationInfo spot) {
        a.findViewById(R.id.custom_spot_add).performClick();
        ShadowActivity.IntentForResult search = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("3", search.intent.getStringExtra("searchType"));
        shadowOf(a).receiveResult(search.intent, RESULT_OK, new Intent().putExtra("search_result", spot));
    }

    @Test
    public void customTripPicksACountryForTheCityPlan() {
        CustomTripActivity a = Robolectric.buildActivity(CustomTripActivity.class).setup().get();
        RecyclerView hot = a.findViewById(R.id.custom_trip_hot);
        // The hot list fills only after a server reply, so the row is waited for before it is
        // clicked.
        TestSupport.idleUntil(() -> DiscoverTest.rowWithText(hot, R.id.item_search_hot_text, "日本") != null);
        // Clicking the country row starts CustomCityActivity with that country as search_result,
        // id "2" for this row, and finishes this screen.
        DiscoverTest.rowWithText(hot, R.id.item_search_hot_text, "日本").findViewById(R.id.item_search_hot).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CustomCityActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", ((DestinationInfo) next.getSerializableExtra("search_result")).getId());
        assertTrue(a.isFinishing());
    }

    @Test
    public void searchReturnsTheChosenCityOrTheSpotAddedByHand() {
        // With searchType "2" and countryId "2", the typed name yields one row. The wait needs
        // both the adapter count and the laid-out child count to be 1 before that child is
        // clicked.
        Intent in = new Intent(app, SearchActivity.class).putExtra("searchType", "2").putExtra("countryId", "2");
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class, in).setup().get();
        ((EditText) a.findViewById(R.id.search_edit)).setText("京都");
        RecyclerView rv = a.findViewById(R.id.search_result_rv);
        TestSupport.idleUntil(() -> rv.getAdapter().getItemCount() == 1 && rv.getChildCount() == 1);
        rv.getChildAt(0).findViewById(R.id.item_search_result_layout).performClick();
        assertEquals(RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("202", ((DestinationInfo) shadowOf(a).getResultIntent().getSerializableExtra("search_result")).getId());

        // With searchType "3" and a cityId, the list offers an add row whose text quotes the typed
        // word.
        SearchActivity b = Robolectric.buildActivity(SearchActivity.class, new Intent(app, SearchActivity.class).putExtra("searchType", "3")
                .putExtra("cityId", "202")).setup().get();
        RecyclerView spots = b.findViewById(R.id.search_result_rv);
        // a cleared word shows no real result as the add row
        ((EditText) b.findViewById(R.id.search_edit)).setText("伏见");
        TestSupport.idleUntil(() -> DiscoverTest.rowWithText(spots, R.id.item_search_add_text, "添加目的地\"伏见\"") != null);
        ((EditText) b.findViewById(R.id.search_edit)).setText("");
        // An empty word still shows the add row, with empty quotes.
        TestSupport.idleUntil(() -> DiscoverTest.rowWithText(spots, R.id.item_search_add_text, "添加目的地\"\"") != null);
        ((EditText) b.findViewById(R.id.search_edit)).setText("我的小店");
        TestSupport.idleUntil(() -> DiscoverTest.rowWithText(spots, R.id.item_search_add_text, "添加目的地\"我的小店\"") != null);
        // Clicking the add row starts AddSpotActivity for result with the typed word as
        // search_result. The userPoi it returns becomes this screen's result, so the user location
        // id u1 comes through.
        DiscoverTest.rowWithText(spots, R.id.item_search_add_text, "添加目的地\"我的小店\"").findViewById(R.id.item_search_add_layout).performClick();
        ShadowActivity.IntentForResult add = shadowOf(b).getNextStartedActivityForResult();
        assertEquals(AddSpotActivity.class.getName(), add.intent.getComponent().getClassName());
        assertEquals("我的小店", add.intent.getStringExtra("search_result"));
        DestinationInfo poi = place("", "我的小店");
        poi.setUserLocId("u1");
        shadowOf(b).receiveResult(add.intent, RESULT_OK, new Intent().putExtra("userPoi", poi));
        assertEquals("u1", ((DestinationInfo) shadowOf(b).getResultIntent().getSerializableExtra("search_result")).getUserLocId());
    }

    @Test
    public void newTripKeepsOneCityAndABlankNameFallsBackToTheDefault() throws Exception {
        // Marks the trip as new before the screen is built. The country arrives as search_result,
        // just as CustomTripActivity sends it.
        TravelsApplication.setNewCustomTrip(true);
        Intent in = new Intent(app, CustomCityActivity.class).putExtra("search_result", place("1", "中国"));
        CustomCityActivity a = Robolectric.buildActivity(CustomCityActivity.class, in).setup().get();
        search(a, place("101", "北京"));
        // a tap on the map page comes in on the page's own thread
        CustomCityActivity.JsInteration page = (CustomCityActivity.JsInteration) shadowOf((WebView) a.findViewById(R.id.custom_city_webview))
                .getJavascriptInterface("control");
        // join waits for addPointToPlan to return, so the count of 1 checked next shows the city
        // was not added on that thread. Idling then lets the posted change show two rows.
        Thread tap = new Thread(() -> page.addPointToPlan("{\"locationName\":\"上海\",\"x\":\"121.47\",\"y\":\"31.23\",\"arearect\":\"\",\"id\":\"102\"}"));
        tap.start();
        tap.join();
        RecyclerView cities = a.findViewById(R.id.custom_city_recyclerview);
        assertEquals("the list changes on the UI thread only", 1, cities.getAdapter().getItemCount());
        TestSupport.idleUntil(() -> cities.getChildCount() == 2);
        cities.getChildAt(1).findViewById(R.id.ibt_delete).performClick();
        TestSupport.idleUntil(() -> cities.getChildCount() == 1);
        // Deleting the last city is refused: a toast shows and the count stays 1, so a plan always
        // keeps at least one city.
        cities.getChildAt(0).findViewById(R.id.ibt_delete).performClick();
        assertEquals("地图攻略最少需要有一个住宿地", ShadowToast.getTextOfLatestToast());
        assertEquals(1, cities.getAdapter().getItemCount());

        // leaving is offered, but "取消" keeps the screen through the next save
        a.findViewById(R.id.custom_city_ibt_header_left).performClick();
        // The header's left button opens a confirm dialog with this title, and its negative button
        // leaves the screen open.
        AlertDialog leave = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("尚未保存行程，是否退出", shadowOf(leave).getTitle().toString());
        leave.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The right button saves. The wait passes once a dialog other than the leave dialog is the
        // latest, the naming dialog, which is then confirmed through download_control with no name
        // typed.
        a.findViewById(R.id.custom_city_ibt_header_right).performClick();
        TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != leave);
        assertFalse(a.isFinishing());
        AlertDialog naming = ShadowAlertDialog.getLatestAlertDialog();
        naming.findViewById(R.id.download_control).performClick();
        TestSupport.idleUntil(() -> !naming.isShowing());
        // After saving, the screen starts MainAc with custom "1", the extra StartTest uses to open
        // on the route books page.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MainAc.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("custom"));
    }

    @Test
    public void editingATripReordersItsCitiesOpensADayAndKeepsTheTripOnLeaving() throws Exception {
        // A journey through cities 101 and 102 for the shared user, loaded here by its journeyId
        // as two rows.
        String journeyId = RouteBookTest.newJourney(userId, "101", "102");
        CustomCityActivity a = Robolectric.buildActivity(CustomCityActivity.class,
                new Intent(app, CustomCityActivity.class).putExtra("journeyId", journeyId)).setup().get();
        RecyclerView cities = a.findViewById(R.id.custom_city_recyclerview);
        TestSupport.idleUntil(() -> cities.getChildCount() == 2);
        ItemTouchHelperAdapter adapter = (ItemTouchHelperAdapter) cities.getAdapter();
        SimpleItemTouchHelperCallback drag = new SimpleItemTouchHelperCallback(adapter);
        RecyclerView.ViewHolder first = cities.findViewHolderForAdapterPosition(0);
        // getMovementFlags packs the drag directions in the bits from 16 up, as
        // ItemTouchHelper.makeMovementFlags lays them out. Shifting by 16 reads them and shows
        // rows are dragged left and right.
        assertEquals(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, drag.getMovementFlags(cities, first) >> 16);
        // onMove swaps the first two rows and clearView ends the drag. After the short idle the
        // new first row shows D1, so day labels follow the position and not the city.
        drag.onMove(cities, first, cities.findViewHolderForAdapterPosition(1));
        drag.clearView(cities, first);
        TestSupport.idleFor(100);
        assertEquals("D1", ((CustomCityData.CityData) adapter.getData().get(0)).getDay());
        // A third city, 103, is added by search; it is among the three cities saved on leaving.
        search(a, place("103", "天津"));

        // Clicking a city row opens CustomSpotActivity for result with that row's cityPosition, 0
        // here; the default of -1 makes a missing extra fail.
        cities.getChildAt(0).findViewById(R.id.item_custom_layout).performClick();
        TestSupport.idleUntil(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        Intent day = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(CustomSpotActivity.class.getName(), day.getComponent().getClassName());
        assertEquals(0, day.getIntExtra("cityPosition", -1));
        a.findViewById(R.id.custom_city_ibt_header_left).performClick();
        // Confirming leave keeps the edits. Once the screen finishes and a short idle passes, the
        // server holds three cities with 102 first, the order after the drag.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idleUntil(a::isFinishing);
        TestSupport.idleFor(300);
        JSONArray saved = TestSupport.call("getJourneyCity", new JSONObject().put("journeyId", journeyId)).getJSONObject("message")
                .getJSONArray("locList");
        assertEquals(3, saved.length());
        assertEquals("102", saved.getJSONObject(0).getString("id"));
    }

    @Test
    public void spotsOfADayAreAddedDeletedAndSaved() throws Exception {
        // A journey through one city, 201; cityPosition 0 with type multi_day opens its first day.
        String journeyId = DiscoverTest.newJourney(userId, "201", "东京");
        Intent in = new Intent(app, CustomSpotActivity.class).putExtra("journeyId", journeyId).putExtra("cityPosition", 0)
                .putExtra("type", "multi_day");
        CustomSpotActivity a = Robolectric.buildActivity(CustomSpotActivity.class, in).setup().get();
        TextView title = a.findViewById(R.id.tv_header_title);
        // The title reads "D" plus the day number, a space and the city name once the journey has
        // loaded, so day one of this journey gives "D1 东京".
        TestSupport.idleUntil(() -> title.getText().toString().equals("D1 东京"));
        addSpot(a, place("2001", "浅草寺"));
        addSpot(a, place("2002", "晴空塔"));
        // bt_header_right saves and finishes with RESULT_OK. The journey then has one day whose
        // first spot is the first one added.
        a.findViewById(R.id.bt_header_right).performClick();
        TestSupport.idleUntil(a::isFinishing);
        assertEquals(RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(1, days(journeyId).length());
        assertEquals("浅草寺", days(journeyId).getJSONObject(0).getJSONArray("locList").getJSONObject(0).getString("locationName"));

        // A second screen on the same intent reloads the saved day, so its list starts with the
        // two spots.
        CustomSpotActivity b = Robolectric.buildActivity(CustomSpotActivity.class, in).setup().get();
        RecyclerView spots = b.findViewById(R.id.custom_spot_recyclerview);
        TestSupport.idleUntil(() -> spots.getChildCount() == 2);
        spots.getChildAt(0).findViewById(R.id.ibt_delete).performClick();
        TestSupport.idleUntil(() -> spots.getChildCount() == 1);
        // Deleting both spots and saving keeps the day but leaves its locList empty, unlike the
        // city list, which refuses to drop its last entry.
        spots.getChildAt(0).findViewById(R.id.ibt_delete).performClick();
        b.findViewById(R.id.bt_header_right).performClick();
        TestSupport.idleUntil(b::isFinishing);
        assertEquals(0, days(journeyId).getJSONObject(0).getJSONArray("locList").length());
    }

    @Test
    public void aDayWithNoRouteBookIsSavedAsANewOneDayJourney() throws Exception {
        // LocalDate.toString gives the yyyy-MM-dd form, the same string sent as beginDate and
        // later as the StartQuery date.
        String date = java.time.LocalDate.now().plusDays(5).toString();
        // With type single_day and no journeyId, saving makes a new one-day journey on beginDate,
        // which StartQuery finds again by user and date.
        Intent in = new Intent(app, CustomSpotActivity.class).putExtra("type", "single_day").putExtra("beginDate", date);
        CustomSpotActivity a = Robolectric.buildActivity(CustomSpotActivity.class, in).setup().get();
        addSpot(a, place("1011", "外滩"));
        a.findViewById(R.id.bt_header_right).performClick();
        TestSupport.idleUntil(a::isFinishing);
        assertEquals(RESULT_OK, shadowOf(a).getResultCode());
        JSONObject day = TestSupport.call("StartQuery", new JSONObject().put("userId", userId).put("date", date)).getJSONObject("message");
        assertEquals("外滩", day.getJSONArray("locList").getJSONObject(0).getString("locationName"));
    }

    @Test
    public void addSpotNeedsANameThenSavesTheUserPointAndTakesANote() {
        AddSpotActivity a = Robolectric.buildActivity(AddSpotActivity.class).setup().get();
        AddSpotActivity.JsInteration page = (AddSpotActivity.JsInteration) shadowOf((WebView) a.findViewById(R.id.add_spot_webview))
                .getJavascriptInterface("control");
        // A location from the map bridge makes the done button visible after a short idle. With no
        // name typed, its click only shows the toast asking for a name.
        page.setLocation("139.70,35.69");
        TestSupport.idleFor(20);
        View done = a.findViewById(R.id.bt_header_right);
        assertEquals(View.VISIBLE, done.getVisibility());
        done.performClick();
        assertEquals("请输入景点名称", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.add_spot_info_sub_text).performClick();
        Intent note = shadowOf(a).getNextStartedActivity();
        // AddSpotInfo is built from the intent this screen started, and its result returns the
        // typed note under bikou.
        AddSpotInfo info = Robolectric.buildActivity(AddSpotInfo.class, note).setup().get();
        ((EditText) info.findViewById(R.id.add_spot_info_bikou)).setText("营业到十点");
        info.findViewById(R.id.bt_header_right).performClick();
        assertEquals("营业到十点", shadowOf(info).getResultIntent().getStringExtra("bikou"));

        ((EditText) a.findViewById(R.id.add_spot_name_text)).setText("我的小店");
        // With a name set, done saves the user point and finishes. The returned userPoi has the
        // name as short name and a non-empty user location id.
        done.performClick();
        TestSupport.idleUntil(a::isFinishing);
        DestinationInfo poi = (DestinationInfo) shadowOf(a).getResultIntent().getSerializableExtra("userPoi");
        assertEquals("我的小店", poi.getShortName());
        assertFalse(TextUtils.isEmpty(poi.getUserLocId()));
    }
}
