package com.fenlalix.boluoyouji.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.fenlalix.boluoyouji.TestSupport;
import com.fenlalix.boluoyouji.model.CustomCityData;
import com.fenlalix.boluoyouji.model.Journey;
import com.fenlalix.boluoyouji.model.JourneyByDay;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.util.function.BiConsumer;

import okhttp3.Call;

/** The server replacement's rules the app's jobs rest on, through NetWorks and ParseJsonToClass as the app calls them. */
@RunWith(RobolectricTestRunner.class)
public class ServerRulesTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() {
		TestSupport.server();
	}

	private ParseJsonToClass ask(BiConsumer<NetWorks, MyStringCallBackInner> request) {
		String[] out = new String[1];
		request.accept(new NetWorks(context), new MyStringCallBackInner() {
			@Override
			public void onResponse(String response, int id) {
				out[0] = response;
			}

			@Override
			public void onError(Call call, Exception e, int id) {
				out[0] = "{}";
			}
		});
		TestSupport.idleUntil(() -> out[0] != null);
		return new ParseJsonToClass(out[0]);
	}

	private static JSONObject p(Object... kv) {
		JSONObject o = new JSONObject();
		try {
			for (int i = 0; i + 1 < kv.length; i += 2) {
				o.put((String) kv[i], kv[i + 1]);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		return o;
	}

	/** Registers a phone with the code the server sent it; returns the new user's id. */
	private String register(String phone, String password) throws Exception {
		assertEquals("00", ask((n, cb) -> n.notRegisteredCheckAndSM(cb, p("phone", phone))).getStatus());
		JSONObject params = p("phone", phone, "password", password, "code", "0000".equals(stubserver.StubServer.lastCode(phone)) ? "1111" : "0000");
		assertEquals("92", ask((n, cb) -> n.register(cb, params)).getStatus());
		params.put("code", stubserver.StubServer.lastCode(phone));
		ParseJsonToClass r = ask((n, cb) -> n.register(cb, params));
		assertEquals("00", r.getStatus());
		return (String) r.getMessage();
	}

	@Test
	public void registerWithTheSentCodeThenLoginOnlyWithThePassword() throws Exception {
		String phone = "139" + (System.nanoTime() % 90000000L + 10000000L);
		String userId = register(phone, "secret1");

		ParseJsonToClass login = ask((n, cb) -> n.login(cb, p("userName", phone, "password", "secret1")));
		assertEquals("00", login.getStatus());
		assertEquals(userId, login.getMessage());
		assertFalse(login.getSessionId().isEmpty());
		assertEquals("91", ask((n, cb) -> n.notRegisteredCheckAndSM(cb, p("phone", phone))).getStatus());
		assertEquals("39", ask((n, cb) -> n.login(cb, p("userName", phone, "password", "secret2"))).getStatus());
		assertEquals("88", ask((n, cb) -> n.login(cb, p("userName", "13600000000", "password", "secret1"))).getStatus());
		assertEquals("89", ask((n, cb) -> n.registeredCheckAndSM(cb, p("phone", "13600000000"))).getStatus());
	}

	@Test
	public void aRouteBookOfCitiesAndSpotsReadsBack() throws Exception {
		String userId = register("135" + (System.nanoTime() % 90000000L + 10000000L), "secret1");
		TestSupport.userPrefs(context).edit().putString("userid", userId).commit();
		JSONObject cities = p("journeyId", "", "userId", userId, "deleteLocList", new JSONArray(), "locList", new JSONArray()
				.put(p("id", "101", "locationName", "北京", "planIds", "")).put(p("id", "102", "locationName", "上海", "planIds", "")));
		ParseJsonToClass made = ask((n, cb) -> n.uploadJourneyCity(cb, p("journeyJson", cities.toString())));
		String journeyId = (String) made.getMessage();
		assertNotNull(journeyId);

		CustomCityData city = (CustomCityData) ask((n, cb) -> n.getJourneyCity(cb, p("journeyId", journeyId))).getMessage();
		assertEquals(2, city.getLocList().size());
		String beijingDay = city.getLocList().get(0).getPlanIds();
		JSONObject spots = p("journeyId", journeyId, "userId", userId, "beginDate", "2030-05-01", "locList", new JSONArray()
				.put(p("planId", beijingDay, "atDay", "1", "orders", "1", "id", "1001", "locationName", "故宫", "operateType", "1"))
				.put(p("planId", beijingDay, "atDay", "1", "orders", "2", "id", "1002", "locationName", "天坛", "operateType", "1")));
		assertEquals("OK", ask((n, cb) -> n.uploadJourneyLocation(cb, p("journeyJson", spots.toString()))).getMessage());

		Journey journey = (Journey) ask((n, cb) -> n.getJourneyNew(cb, p("journeyId", journeyId))).getMessage();
		assertEquals("北京等2城地图攻略", journey.getJourneyName());
		assertEquals(2, journey.getInfo().size());
		assertEquals("故宫、天坛", journey.getInfo().get(0).getAttractions());
		assertEquals("2030-05-02", journey.getInfo().get(1).getDate());
		assertEquals("上海", journey.getInfo().get(1).getCitys());
		JourneyByDay day = (JourneyByDay) ask((n, cb) -> n.getJourneyByDay2(cb, p("journeyId", journeyId, "atday", "1"))).getMessage();
		assertEquals("1002", day.getLocList().get(1).getId());
		assertEquals("1002", day.getPlanList().get(0).getToLocationId());
	}

	@Test
	public void anUploadedTravelIsAnsweredWithItsIdsAndServesItsFile() throws Exception {
		String userId = register("133" + (System.nanoTime() % 90000000L + 10000000L), "secret1");
		TestSupport.userPrefs(context).edit().putString("userid", userId).commit();
		JSONObject loc = p("app_travelLocDetailId", "7", "orders", "1", "describetype", "1", "filePath", "uuid-" + System.nanoTime(),
				"note", "", "isShow", "1", "id", "", "operateType", "1");
		JSONObject detail = p("app_travelDetailId", "5", "orders", "1", "locationId", "1001", "coordinates", "116.397,39.918",
				"locName", "故宫", "note", "", "id", "", "operateType", "1", "travelLocDetail", new JSONArray().put(loc));
		JSONObject path = p("app_travelPathId", "3", "atDay", "1", "orders", "1", "travelPath", "116.397,39.918", "id", "",
				"operateType", "1", "travelDetail", new JSONArray().put(detail));
		JSONObject travel = p("app_travelId", "20300501", "journeyId", "", "travelName", "我的游迹", "beginTime", "2030-05-01",
				"uploadUser", userId, "id", "", "operateType", "1", "mobileCode", "phone-1", "travelPath", new JSONArray().put(path));

		ParseJsonToClass up = ask((n, cb) -> n.uploadTravel(cb, p("travelJson", travel.toString())));
		assertEquals("00", up.getStatus());
		JSONObject t = up.message, l = t.getJSONArray("travelPath").getJSONObject(0).getJSONArray("travelDetail").getJSONObject(0)
				.getJSONArray("travelLocDetail").getJSONObject(0);
		assertEquals("20300501", t.getString("app_travelId"));
		assertEquals("7", l.getString("app_travelLocDetailId"));
		assertFalse(t.getString("id").isEmpty() || l.getString("id").isEmpty());
		assertEquals("85", ask((n, cb) -> n.whetherHadNotUpLoadData(cb, p("travelId", t.optString("id")))).getStatus());

		ParseJsonToClass file = ask((n, cb) -> n.uploadTravelFile(cb, p("uuid", loc.optString("filePath"), "content", "AQID",
				"type", "1", "ext", "jpg", "userId", userId), 0));
		assertEquals(loc.getString("filePath"), file.message.getString("uuid"));
		assertEquals("00", ask((n, cb) -> n.whetherHadNotUpLoadData(cb, p("travelId", t.optString("id")))).getStatus());
		JSONObject data = ask((n, cb) -> n.getAllTravelData(cb, p("travelId", t.optString("id")))).message;
		JSONObject media = data.getJSONArray("travelLocDetail").getJSONObject(0);
		assertEquals(l.getString("id"), media.getString("id"));
		try (InputStream in = new URL(media.getString("filePath")).openStream()) {
			assertEquals(3, in.read(new byte[8]));
		}
	}
}
