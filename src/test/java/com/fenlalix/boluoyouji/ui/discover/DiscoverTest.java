package com.fenlalix.boluoyouji.ui.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlalix.boluoyouji.R;
import com.fenlalix.boluoyouji.TestSupport;
import com.fenlalix.boluoyouji.ui.adapter.AdapterDiscoverTab;
import com.fenlalix.boluoyouji.ui.me.AcMyLines;
import com.fenlalix.boluoyouji.ui.me.AcMyRouteBook;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {
	private static String userId, userName, journeyId, journeyName;

	/** Sends one request to the server replacement as the app's envelope does (test data set-up). */
	public static JSONObject call(String method, JSONObject params) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(TestSupport.server() + "ApiService.ashx").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
		JSONObject env = new JSONObject().put("method", method).put("sessionId", "?").put("timestamp", "")
				.put("version", "1.0").put("phoneType", "0").put("phoneModel", "").put("phoneVersion", "").put("key", "")
				.put("userId", params.optString("userId", "?")).put("parameters", params);
		try (OutputStream out = c.getOutputStream()) {
			out.write(env.toString().getBytes("UTF-8"));
		}
		return new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
	}

	/** A user made through the third-party login; returns its id. */
	public static String newUser(String name) throws Exception {
		return call("UnionLoginWithOutPhone", new JSONObject().put("operId", name).put("nickName", name))
				.getJSONObject("message").getString("userId");
	}

	/** A route book of the user through one city; returns its id. */
	public static String newJourney(String user, String cityId, String cityName) throws Exception {
		JSONObject json = new JSONObject().put("journeyId", "").put("userId", user)
				.put("locList", new JSONArray().put(new JSONObject().put("id", cityId).put("locationName", cityName).put("planIds", "")));
		return call("UploadJourneyCity", new JSONObject().put("journeyJson", json.toString()).put("userId", user))
				.getJSONObject("message").getString("journeyId");
	}

	@Before
	public void setUp() throws Exception {
		TestSupport.server();
		if (userId == null) {
			userName = "发现" + System.nanoTime();
			userId = newUser(userName);
			journeyId = newJourney(userId, "101", "北京");
			journeyName = "北京美食" + System.nanoTime();
			call("ChangeJourneyName", new JSONObject().put("journeyId", journeyId).put("jourName", journeyName));
			call("ReleaseJourney", new JSONObject().put("journeyId", journeyId).put("isRelease", "1"));
		}
	}

	private FgDiscover open() {
		AppCompatActivity a = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		TestSupport.userPrefs(a).edit().putString("userid", userId).commit();
		FgDiscover fg = FgDiscover.newInstance(null);
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fg).commitNow();
		return fg;
	}

	public static View rowWithText(RecyclerView rv, int textId, String text) {
		for (int i = 0; i < rv.getChildCount(); i++) {
			TextView t = rv.getChildAt(i).findViewById(textId);
			if (t != null && text.equals(t.getText().toString())) {
				return rv.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void themeTabListsReleasedJourneysAndOpensRouteBook() {
		FgDiscover fg = open();
		AdapterDiscoverTab tabs = (AdapterDiscoverTab) ((ViewPager) fg.getView().findViewById(R.id.discover_pager)).getAdapter();
		FgDiscoverTab all = tabs.getListFragments().get(0);
		TestSupport.idleUntil(() -> all.getView() != null && rowWithText((RecyclerView) all.getView(), R.id.tv_title, journeyName) != null);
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
		edit.setText("日本");
		RecyclerView index = v.findViewById(R.id.discover_search_index);
		TestSupport.idleUntil(() -> rowWithText(index, R.id.index_name, "日本") != null);
		rowWithText(index, R.id.index_name, "日本").findViewById(R.id.index_layout).performClick();
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent into = sent.get(sent.size() - 1);
		assertEquals("intocountry", into.getAction());
		assertEquals("日本", into.getStringExtra("title"));
		AdapterDiscoverTab tabs = (AdapterDiscoverTab) ((ViewPager) v.findViewById(R.id.discover_pager)).getAdapter();
		assertEquals("2", tabs.getListFragments().get(0).getArguments().getString("area"));
		assertEquals(View.VISIBLE, v.findViewById(R.id.discover_main).getVisibility());

		fg.getActivity().sendBroadcast(new Intent("backtoworld"));
		TestSupport.idleFor(50);
		assertEquals("", tabs.getListFragments().get(0).getArguments().getString("area"));
		assertTrue(shadowOf((WebView) v.findViewById(R.id.discover_map)).getLastLoadedUrl().endsWith("main/CountryMap.htm"));
	}

	@Test
	public void searchResultOpensUserAndHistoryIsKeptUntilCleared() {
		FgDiscover fg = open();
		View v = fg.getView();
		EditText edit = v.findViewById(R.id.discover_search);
		edit.performClick();
		edit.setText(userName);
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		RecyclerView result = v.findViewById(R.id.discover_search_result);
		TestSupport.idleUntil(() -> rowWithText(result, R.id.destination_name, userName) != null);
		rowWithText(result, R.id.destination_name, userName).findViewById(R.id.result_layout).performClick();
		Intent next = shadowOf(fg.getActivity()).getNextStartedActivity();
		assertEquals(AcMyLines.class.getName(), next.getComponent().getClassName());
		assertEquals(userName + "的地图攻略", next.getStringExtra("title"));
		assertEquals(userId, next.getStringExtra("userId"));

		View again = open().getView();
		again.findViewById(R.id.discover_search).performClick();
		RecyclerView history = again.findViewById(R.id.discover_history);
		TestSupport.idleUntil(() -> history.getChildCount() > 0);
		assertEquals(userName, ((TextView) history.getChildAt(0).findViewById(R.id.history_text)).getText().toString());
		again.findViewById(R.id.discover_history_clear).performClick();
		assertEquals(0, history.getAdapter().getItemCount());
		assertEquals(0, ((RecyclerView) open().getView().findViewById(R.id.discover_history)).getAdapter().getItemCount());
	}

	@Test
	public void latestFeedShowsTheLatestTravelByDay() throws Exception {
		JSONObject detail = new JSONObject().put("app_travelDetailId", "d1").put("orders", "1").put("locName", "故宫")
				.put("note", "红墙黄瓦").put("coordinates", "116.397,39.918");
		JSONObject path = new JSONObject().put("app_travelPathId", "p1").put("atDay", "1").put("orders", "1")
				.put("travelDetail", new JSONArray().put(detail));
		JSONObject travel = new JSONObject().put("app_travelId", "t" + System.nanoTime()).put("travelName", "北京游")
				.put("beginTime", "2024-05-01").put("uploadUser", userId).put("travelPath", new JSONArray().put(path));
		call("UploadTravel", new JSONObject().put("travelJson", travel.toString()).put("userId", userId));
		FgDiscover fg = open();
		fg.getView().findViewById(R.id.discover_tab_latest).performClick();
		RecyclerView days = fg.getView().findViewById(R.id.discover_mix_days);
		RecyclerView mix = fg.getView().findViewById(R.id.discover_mix);
		TestSupport.idleUntil(() -> days.getAdapter().getItemCount() > 0);
		assertEquals(View.VISIBLE, fg.getView().findViewById(R.id.discover_latest).getVisibility());
		assertEquals("D1", ((TextView) days.getChildAt(0).findViewById(R.id.mix_days)).getText().toString());
		assertTrue(mix.getAdapter().getItemCount() > 1);
	}
}
