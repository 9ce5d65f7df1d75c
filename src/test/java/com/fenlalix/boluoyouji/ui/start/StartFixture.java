/*
 * Shared setup for the start-tab tests. api wraps TestSupport.call with key-value pairs, and login
 * registers a guest on the server replacement and writes the prefs that mark this phone as logged
 * in. routeBook builds a journey through four server calls in a fixed order. db, values, rows and
 * localNote write and read the app's SQLite tables directly. JsLog shadows WebView to record every
 * loaded URL. login comes first in each test, because the server calls and routeBook need its user
 * id.
 */
package com.fenlalix.boluoyouji.ui.start;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.webkit.WebView;

import com.fenlalix.boluoyouji.TestSupport;
import com.fenlalix.boluoyouji.database.CupboardSQLiteOpenHelper;
import com.fenlalix.boluoyouji.model.Journey;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The start tab's test setup: server calls, a logged-in user, a route book, the local tables, the map's JS calls. */
public final class StartFixture {

    private StartFixture() {
    }

    /** Calls the server replacement as the app does, returning its answer. */
    public static JSONObject api(String method, String userId, Object... keyValues) throws Exception {
        // keyValues alternate key and value, and each key must be a String. For example,
        // api("getJourneyCity", u, "journeyId", j) sends {"journeyId": j}. An odd count throws on
        // the last key.
        JSONObject p = new JSONObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            p.put((String) keyValues[i], keyValues[i + 1]);
        }
        return TestSupport.call(method, userId, p);
    }

    /** A new user of the server, logged in on this phone. */
    public static String login() throws Exception {
        // A random operId registers a new user on every call, so tests never share one.
        String userId = api("UnionLoginWithOutPhone", "?", "operId", UUID.randomUUID().toString(), "nickName", "游客")
                .getJSONObject("message").getString("userId");
        // commit writes synchronously, so activities built right after this see the login, this
        // phone's mobileCode and the three first-run flags turned off.
        TestSupport.userPrefs(RuntimeEnvironment.getApplication()).edit().putString("IsLogin", "1").putString("userid", userId)
                .putString("mobileCode", "phone-1").putBoolean("TRAVEL_NOTE_FIRST", false).putBoolean("TRAVEL_NOTE_2_FIRST", false)
                .putBoolean("SHELF_FIRST", false).commit();
        return userId;
    }

    /**
     * The user's route book in Beijing beginning on the date, one day per seed spot given (day 1 at the Forbidden City
     * 1001, 116.397,39.918, by default).
     */
    static Journey routeBook(String userId, String beginDate, String... daySpots) throws Exception {
        // First, a city is uploaded with an empty journeyId, and the server assigns the journey
        // id.
        JSONObject city = new JSONObject().put("userId", userId).put("journeyId", "")
                .put("locList", new JSONArray().put(new JSONObject().put("id", "101").put("locationName", "北京").put("planIds", "")));
        String journeyId = api("UploadJourneyCity", userId, "journeyJson", city.toString()).getJSONObject("message").getString("journeyId");
        // Second, reading the city back yields the planIds the server assigned.
        String planId = api("getJourneyCity", userId, "journeyId", journeyId).getJSONObject("message").getJSONArray("locList")
                .getJSONObject(0).getString("planIds");
        JSONArray rows = new JSONArray();
        // With no spots given, day 1 gets 1001. Otherwise day n gets daySpots[n-1], and only day 1
        // carries the planId; eight spots give days 1 to 8.
        String[] spots = daySpots.length == 0 ? new String[]{"1001"} : daySpots;
        for (int day = 1; day <= spots.length; day++) {
            rows.put(new JSONObject().put("planId", day == 1 ? planId : "").put("atDay", String.valueOf(day)).put("id", spots[day - 1])
                    .put("userLocId", "").put("orders", "1"));
        }
        JSONObject days = new JSONObject().put("journeyId", journeyId).put("userId", userId).put("beginDate", beginDate).put("locList", rows);
        // Third, the days are uploaded and the answer is ignored.
        api("UploadJourneyLocation", userId, "journeyJson", days.toString());
        // Finally, the journey read back is parsed with Gson, and its id is set from the first
        // call's answer.
        Journey journey = new Gson().fromJson(api("GetJourney", userId, "journeyId", journeyId).getJSONObject("message").toString(), Journey.class);
        journey.setJourneyId(journeyId);
        return journey;
    }

    public static SQLiteDatabase db() {
        // Each call opens a new helper on the app's database.
        return new CupboardSQLiteOpenHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    /** The rows of a query, each as its columns joined by ',' (for short assertions). */
    public static List<String> rows(String sql, String... args) {
        // Each column is read with getString and joined with commas. A null column becomes the
        // text "null" through StringBuilder, so a row of "a", "" and null reads a,,null. The
        // cursor is closed once all rows are read.
        List<String> out = new ArrayList<>();
        Cursor c = db().rawQuery(sql, args);
        while (c.moveToNext()) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < c.getColumnCount(); i++) {
                sb.append(i == 0 ? "" : ",").append(c.getString(i));
            }
            out.add(sb.toString());
        }
        c.close();
        return out;
    }

    /** A local travel (app_travelId, server ID) with one path on the day, one loft and one photo (file) on it. */
    public static void localNote(String appTravelId, String journeyId, String id, String day, String date, String photo) {
        // The four rows are linked through highID. The path points to the travel's app_travelId,
        // the loft to the path's _id, and the photo to the loft's _id, taken from the values
        // insert returns.
        SQLiteDatabase db = db();
        db.insert("GPTraveJson", null, values("app_travelId", appTravelId, "journeyId", journeyId, "travelName", "我的游迹",
                "beginTime", date, "operateType", "1", "ID", id));
        long path = db.insert("GPTravelPathJson", null, values("highID", appTravelId, "atDay", day, "orders", "1",
                "travelPath", "116.397,39.918;116.41,39.92", "pathLength", "1200", "pathTimes", "600", "travelDate", date,
                "travelPointTime", "10:00:00;10:10:00", "operateType", "1", "ID", ""));
        // The loft's locationId 777 is the value PicEditTest passes as travelDetailID.
        long loft = db.insert("GPTravelDetailJson", null, values("highID", String.valueOf(path), "orders", "1", "locationId", "777",
                "coordinates", "116.41,39.92", "locName", "时空阁楼", "scenicType", "1", "locationType", "666", "operateType", "1", "ID", ""));
        // The photo's filePath is built from the travel id, and its shooting time is the date
        // followed by 10:05:00.
        db.insert("GPTravelLocDetailJson", null, values("highID", String.valueOf(loft), "orders", "1", "describetype", "1",
                "filePath", "uuid-" + appTravelId, "fileName", photo, "isShow", "1", "note", "", "shootingTime", date + " 10:05:00",
                "timeLength", "0", "operateType", "1", "ID", ""));
    }

    static ContentValues values(String... keyValues) {
        // Same pairing as api: an odd count throws on the last key.
        ContentValues v = new ContentValues();
        for (int i = 0; i < keyValues.length; i += 2) {
            v.put(keyValues[i], keyValues[i + 1]);
        }
        return v;
    }

    /** Records every url (and javascript: call) the app's web views load. */
    @Implements(WebView.class)
    public static class JsLog extends ShadowWebView {
        /**
         * The list is static, so it collects calls from every web view and every test, and nothing
         * here clears it.
         */
        static final List<String> calls = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            // The URL is recorded before the call is delegated, so the base shadow still keeps its
            // own last-loaded URL.
            calls.add(url);
            super.loadUrl(url);
        }

        /** The javascript: calls of one page function, e.g. "addMarker", with \\uXXXX escapes decoded. */
        static List<String> of(String function) {
            List<String> out = new ArrayList<>();
            for (String url : calls) {
                // Only loads that start with javascript:, the name and an opening parenthesis
                // count, so a name that is a prefix of another does not match it.
                if (url.startsWith("javascript:" + function + "(")) {
                    // Only a backslash-u followed by four lowercase hex digits is matched and
                    // replaced by the character with that code; uppercase hex is left as it is.
                    Matcher m = Pattern.compile("\\\\u([0-9a-f]{4})").matcher(url);
                    StringBuffer sb = new StringBuffer();
                    while (m.find()) {
                        // quoteReplacement is needed because a decoded dollar sign or backslash
                        // would otherwise be read as a group reference or an escape.
                        m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(1), 16))));
                    }
                    out.add(m.appendTail(sb).toString());
                }
            }
            return out;
        }
    }
}
