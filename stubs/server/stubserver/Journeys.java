// Replacement for the app's backend: route books (journeys of cities with one plan per day and spots per plan), dates, favourites, release, sharing and discovery.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static stubserver.Api.expired;
import static stubserver.Api.fail;
import static stubserver.Api.obj;
import static stubserver.Api.ok;
import static stubserver.Api.str;

final class Journeys {

    /** A spot of a day: a seed place (locationId) or the user's own point (userLocId). */
    static final class Spot {
        String locationId = "", userLocId = "", name = "", type = "", discript = "", orders = "", appId = "", googlePathId = "";
        double x, y;

        String key() {
            return locationId.isEmpty() ? "u" + userLocId : locationId;
        }
    }

    /** One day of the route book. */
    static final class Plan {
        String id;
        final List<Spot> spots = new ArrayList<>();
    }

    static final class City {
        String id, name, rect = "";
        double x, y;
        final List<Plan> plans = new ArrayList<>();
    }

    static final class Journey {
        String id, userId, name, beginDate = "", createTime, isRelease = "0";
        int views;
        final Set<String> favorites = new LinkedHashSet<>();
        final List<City> cities = new ArrayList<>();
    }

    private static final String[] MUSIC = {"EdCalle-Twilight", "JesseCook-Cascada", "OscarLopez-LovingYou"};

    private final Api api;
    final Map<String, Journey> journeys = new LinkedHashMap<>();

    Journeys(Api api) {
        this.api = api;
        api.on("UploadJourneyCity", this::uploadCity);
        api.on("getJourneyCity", this::getCity);
        api.on("UploadJourneyLocation", this::uploadLocation);
        api.on("getJourneyLocation", this::getLocation);
        api.on("ChangeJourneyName", this::changeName);
        api.on("DeleteByJourneyId", this::delete);
        api.on("GetJourney", c -> journey(c, false));
        api.on("GetJourneyNew", c -> journey(c, false));
        api.on("GetJourneyNew2", c -> journey(c, true));
        api.on("GetJourneyByDay", this::byDay);
        api.on("GetJourneyByDay2", this::byDay);
        api.on("StartQuery", this::startQuery);
        api.on("StartQueryForHP", this::startQueryForHP);
        api.on("StartQueryForPart", this::startQueryForPart);
        api.on("QueryAndMadifyJourneyBeginDate", this::queryDate);
        api.on("ForcedMadifyJourneyBeginDate", this::forceDate);
        api.on("MadifyJourneyBeginDate", this::setDate);
        api.on("AddFavorite", this::favorite);
        api.on("RouteBanding", this::banding);
        api.on("ReleaseJourney", this::release);
        api.on("ShareJourney", c -> share(c, ""));
        api.on("ShareJourneyByDay", c -> share(c, c.p("day")));
        api.on("GetJourneyImages", this::images);
        api.on("GetBGMusic", c -> ok(obj("bgMusic", api.base + "music/" + MUSIC[Math.abs(c.p("journeyId").hashCode()) % 3] + ".mp3")));
        api.on("DownLoadJourney", this::download);
        api.on("GetTravelByUser", this::travelByUser);
        api.on("GetTravelList", this::travelList);
        api.on("GetUserInfoNew", this::userInfoNew);
        api.on("GetTalentJourney", this::talent);
        api.on("GetJourneyByAreaAndTheme", this::areaAndTheme);
        api.on("SearchAll", this::searchAll);
    }

    // ---- the route book's shape ----

    static List<Plan> days(Journey j) {
        List<Plan> out = new ArrayList<>();
        for (City city : j.cities) {
            out.addAll(city.plans);
        }
        return out;
    }

    static City cityOf(Journey j, Plan p) {
        for (City city : j.cities) {
            if (city.plans.contains(p)) {
                return city;
            }
        }
        return null;
    }

    static String date(Journey j, int dayIndex) {
        return j.beginDate.isEmpty() ? "" : LocalDate.parse(j.beginDate).plusDays(dayIndex).toString();
    }

    /** The owner's journey whose days cover the date. */
    Journey covering(String userId, String date) {
        for (Journey j : journeys.values()) {
            if (j.userId.equals(userId) && !j.beginDate.isEmpty() && dayOf(j, date) >= 0) {
                return j;
            }
        }
        return null;
    }

    /** The 0-based day of the journey on the date, or -1. */
    static int dayOf(Journey j, String date) {
        try {
            long d = LocalDate.parse(date).toEpochDay() - LocalDate.parse(j.beginDate).toEpochDay();
            return d >= 0 && d < days(j).size() ? (int) d : -1;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private String spotPic(Spot s) {
        return s.locationId.isEmpty() ? api.base + "pic/userpoint_" + s.userLocId + ".png" : api.places.pic(s.locationId, 1);
    }

    String pic(Journey j) {
        for (Plan p : days(j)) {
            for (Spot s : p.spots) {
                return spotPic(s);
            }
        }
        return j.cities.isEmpty() ? api.base + "pic/journey_" + j.id + ".png" : api.places.pic(j.cities.get(0).id, 1);
    }

    private static String passCity(Journey j) {
        StringBuilder sb = new StringBuilder();
        for (City c : j.cities) {
            sb.append(sb.length() == 0 ? "" : "、").append(c.name);
        }
        return sb.toString();
    }

    private static String attractions(Plan p) {
        StringBuilder sb = new StringBuilder();
        for (Spot s : p.spots) {
            sb.append(sb.length() == 0 ? "" : "、").append(s.name);
        }
        return sb.toString();
    }

    private int pointCount(Journey j) {
        int n = 0;
        for (Plan p : days(j)) {
            n += p.spots.size();
        }
        return n;
    }

    /** The app's model.Journey. */
    JsonObject journeyJson(Journey j, String viewer) {
        JsonObject owner = api.accounts.user(j.userId);
        JsonObject o = obj("journeyId", j.id, "journeyName", j.name, "pic", pic(j), "beginTime", j.beginDate,
                "pointCount", String.valueOf(pointCount(j)), "photo", str(owner, "photo"), "userName", str(owner, "userName"),
                "hasPack", packs() ? "1" : "0", "isRelease", j.isRelease, "rewardCnt", "0",
                "isFavorite", j.favorites.contains(viewer) ? "1" : "0", "days", String.valueOf(days(j).size()),
                "passCity", passCity(j), "createTime", j.createTime);
        JsonArray info = new JsonArray();
        List<Plan> days = days(j);
        for (int i = 0; i < days.size(); i++) {
            info.add(obj("day", "D" + (i + 1), "date", date(j, i), "citys", cityOf(j, days.get(i)).name,
                    "attractions", attractions(days.get(i))));
        }
        o.add("info", info);
        return o;
    }

    /** A row of the app's lists (model.UserInfo.UserJourney). */
    JsonObject userJourney(Journey j) {
        return obj("journeyName", j.name, "pic", pic(j), "beginDate", j.beginDate, "days", String.valueOf(days(j).size()),
                "passCity", passCity(j), "journeyId", j.id, "travelId", "", "createTime", j.createTime, "mobileCode", "");
    }

    /** A card of the discover lists. */
    private JsonObject card(Journey j, String viewer) {
        return obj("journeyId", j.id, "journeyName", j.name, "coverPic", pic(j), "userName", str(api.accounts.user(j.userId), "userName"),
                "viewCount", String.valueOf(j.views), "favoriteCount", String.valueOf(j.favorites.size()),
                "days", String.valueOf(days(j).size()), "isFavorite", j.favorites.contains(viewer) ? "1" : "0");
    }

    JsonArray studioList(String userId) {
        JsonArray out = new JsonArray();
        for (Journey j : journeys.values()) {
            if (j.userId.equals(userId)) {
                out.add(obj("journeyName", j.name, "pic", pic(j), "journeyId", j.id, "days", String.valueOf(days(j).size()),
                        "createTime", j.createTime, "isRelease", j.isRelease, "collectCnt", String.valueOf(j.favorites.size()),
                        "rewardCnt", "0"));
            }
        }
        return out;
    }

    List<Journey> owned(String userId) {
        List<Journey> out = new ArrayList<>();
        for (Journey j : journeys.values()) {
            if (j.userId.equals(userId)) {
                out.add(j);
            }
        }
        return out;
    }

    /** The app's JourneyByDay for one day ("1".."n") or all (""): the day's spots (its city when it has none) and the legs between them. */
    JsonObject byDay(Journey j, String atday) {
        JsonArray locList = new JsonArray(), planList = new JsonArray();
        List<Plan> days = j == null ? new ArrayList<Plan>() : days(j);
        for (int i = 0; i < days.size(); i++) {
            String day = String.valueOf(i + 1);
            if (!atday.isEmpty() && !atday.equals(day)) {
                continue;
            }
            List<JsonObject> locs = new ArrayList<>();
            for (Spot s : days.get(i).spots) {
                locs.add(obj("id", s.locationId, "userLocId", s.userLocId, "locationName", s.name, "locationType", s.type,
                        "x", Places.coord(s.x), "y", Places.coord(s.y), "arearect", rect(s), "atDay", day));
            }
            if (locs.isEmpty()) {
                City c = cityOf(j, days.get(i));
                locs.add(obj("id", c.id, "userLocId", "", "locationName", c.name, "locationType", "", "x", Places.coord(c.x),
                        "y", Places.coord(c.y), "arearect", c.rect, "atDay", day));
            }
            for (int k = 0; k < locs.size(); k++) {
                locList.add(locs.get(k));
                JsonObject from = locs.get(k), to = k + 1 < locs.size() ? locs.get(k + 1) : null;
                planList.add(obj("locationId", key(from), "planType", "1", "toLocationId", to == null ? "" : key(to),
                        "travelPath", to == null ? "" : str(from, "x") + "," + str(from, "y") + ";" + str(to, "x") + "," + str(to, "y"),
                        "atDay", day));
            }
        }
        JsonObject o = new JsonObject();
        o.add("locList", locList);
        o.add("planList", planList);
        return o;
    }

    private static String key(JsonObject loc) {
        return str(loc, "id").isEmpty() ? "u" + str(loc, "userLocId") : str(loc, "id");
    }

    private String rect(Spot s) {
        Places.Place p = api.places.get(s.locationId);
        return p != null ? p.rect : "";
    }

    /** The discript the owner gave a user point in a journey (planId may name the journey or the day). */
    String discript(String planId, String userLocId) {
        for (Journey j : journeys.values()) {
            for (Plan p : days(j)) {
                for (Spot s : p.spots) {
                    if (s.userLocId.equals(userLocId) && (j.id.equals(planId) || p.id.equals(planId))) {
                        return s.discript;
                    }
                }
            }
        }
        return "";
    }

    /** Whether offline packs can be built here (see Pack; false when the Android runtime is absent). */
    static boolean packs() {
        try {
            return Pack.available();
        } catch (Throwable e) {
            return false;
        }
    }

    private Journey get(Api.Call c) {
        return journeys.get(c.p("journeyId"));
    }

    private static Api.Answer missing() {
        return fail("99", "该地图攻略不存在");
    }

    // ---- building a route book ----

    private Api.Answer uploadCity(Api.Call c) {
        JsonObject data = Api.json(c, "journeyJson");
        if (data == null) {
            return fail("99", "参数错误");
        }
        String userId = str(data, "userId").isEmpty() ? c.user() : str(data, "userId");
        if (api.accounts.user(userId) == null) {
            return expired();
        }
        Journey j = journeys.get(str(data, "journeyId"));
        if (!str(data, "journeyId").isEmpty() && (j == null || !j.userId.equals(userId))) {
            return missing();
        }
        JsonArray locList = data.has("locList") ? data.getAsJsonArray("locList") : new JsonArray();
        if (j == null && locList.size() == 0) {
            return fail("99", "请至少添加一个城市");
        }
        List<Plan> old = j == null ? new ArrayList<Plan>() : days(j);
        List<City> cities = new ArrayList<>();
        for (JsonElement e : locList) {
            JsonObject l = e.getAsJsonObject();
            City city = new City();
            city.id = str(l, "id");
            city.name = str(l, "locationName");
            Places.Place p = api.places.get(city.id);
            if (p != null) {
                city.x = p.x;
                city.y = p.y;
                city.rect = p.rect;
            }
            for (String planId : str(l, "planIds").split(",")) {
                for (Plan plan : old) {
                    if (plan.id.equals(planId.trim()) && !contains(cities, plan)) {
                        city.plans.add(plan);
                    }
                }
            }
            if (city.plans.isEmpty()) {
                Plan plan = new Plan();
                plan.id = api.newId();
                city.plans.add(plan);
            }
            cities.add(city);
        }
        if (j == null) {
            j = new Journey();
            j.id = api.newId();
            j.userId = userId;
            j.createTime = Api.now();
            j.name = cities.get(0).name + (cities.size() > 1 ? "等" + cities.size() + "城" : "") + "地图攻略";
            journeys.put(j.id, j);
        }
        j.cities.clear();
        j.cities.addAll(cities);
        return ok(obj("journeyId", j.id, "journeyName", j.name));
    }

    private static boolean contains(List<City> cities, Plan plan) {
        for (City c : cities) {
            if (c.plans.contains(plan)) {
                return true;
            }
        }
        return false;
    }

    private Api.Answer getCity(Api.Call c) {
        Journey j = get(c);
        if (j == null) {
            return missing();
        }
        JsonArray locList = new JsonArray(), planList = new JsonArray();
        for (int i = 0; i < j.cities.size(); i++) {
            City city = j.cities.get(i), next = i + 1 < j.cities.size() ? j.cities.get(i + 1) : null;
            StringBuilder ids = new StringBuilder();
            for (Plan p : city.plans) {
                ids.append(ids.length() == 0 ? "" : ",").append(p.id);
            }
            locList.add(obj("id", city.id, "locationName", city.name, "planIds", ids.toString(), "x", Places.coord(city.x),
                    "y", Places.coord(city.y), "arearect", city.rect, "day", "D" + (i + 1)));
            planList.add(obj("locationId", city.id, "toLocationId", next == null ? "" : next.id, "travelPath", next == null ? ""
                    : Places.coord(city.x) + "," + Places.coord(city.y) + ";" + Places.coord(next.x) + "," + Places.coord(next.y)));
        }
        JsonObject o = new JsonObject();
        o.add("locList", locList);
        o.add("planList", planList);
        return ok(o);
    }

    /**
     * The spots of days (UploadCustomSpotData): each row names its day by planId; operateType "3" removes the place from
     * the day, others add or update it (one row per place and day). Rows with no known planId go to new days, one per
     * distinct atDay, added to the city of the upload's other days (else the last city). journeyId "" makes a new journey.
     */
    private Api.Answer uploadLocation(Api.Call c) {
        JsonObject data = Api.json(c, "journeyJson");
        if (data == null) {
            data = c.p;
        }
        Journey j = journeys.get(str(data, "journeyId"));
        String userId = str(data, "userId").isEmpty() ? c.user() : str(data, "userId");
        if (api.accounts.user(userId) == null) {
            return expired();
        }
        JsonArray rows = data.has("locList") ? data.getAsJsonArray("locList") : new JsonArray();
        if (j == null && str(data, "journeyId").isEmpty()) {
            // A day planned with no route book (single_day): a new journey in the city of its first spot, its day made below.
            City city = firstCity(rows);
            if (city == null) {
                return fail("99", "请至少添加一个景点");
            }
            j = new Journey();
            j.id = api.newId();
            j.userId = userId;
            j.createTime = Api.now();
            j.name = city.name + "地图攻略";
            j.cities.add(city);
            journeys.put(j.id, j);
        }
        if (j == null || !j.userId.equals(userId)) {
            return missing();
        }
        if (!str(data, "beginDate").isEmpty()) {
            j.beginDate = str(data, "beginDate");
        }
        Map<String, Plan> plans = new LinkedHashMap<>();
        City home = null;
        for (Plan p : days(j)) {
            plans.put(p.id, p);
        }
        for (JsonElement e : rows) {
            Plan p = plans.get(str(e.getAsJsonObject(), "planId"));
            if (p != null && home == null) {
                home = cityOf(j, p);
            }
        }
        Map<String, Plan> added = new LinkedHashMap<>();
        for (JsonElement e : rows) {
            JsonObject r = e.getAsJsonObject();
            Plan p = plans.get(str(r, "planId"));
            boolean delete = str(r, "operateType").equals("3");
            if (p == null && !delete) {
                p = added.get(str(r, "atDay"));
                if (p == null && !j.cities.isEmpty()) {
                    p = new Plan();
                    p.id = api.newId();
                    (home != null ? home : j.cities.get(j.cities.size() - 1)).plans.add(p);
                    added.put(str(r, "atDay"), p);
                }
                if (p == null) {
                    continue;
                }
            }
            Spot s = new Spot();
            s.locationId = str(r, "id");
            s.userLocId = str(r, "userLocId");
            Spot old = null;
            for (Plan any : days(j)) {
                for (Spot x : any.spots) {
                    if (x.key().equals(s.key()) && (any == p || p == null || !str(r, "appId").isEmpty() && str(r, "appId").equals(x.appId))) {
                        old = x;
                        any.spots.remove(x);
                        break;
                    }
                }
            }
            if (delete) {
                continue;
            }
            Places.Place place = api.places.get(s.locationId);
            JsonObject point = api.places.userPoints.get(s.userLocId);
            if (place == null && point == null) {
                continue;
            }
            s.name = str(r, "locationName").isEmpty() ? (place != null ? place.name : str(point, "locationName")) : str(r, "locationName");
            s.type = str(r, "locationType").isEmpty() ? (place != null ? place.locType : str(point, "locationType")) : str(r, "locationType");
            s.x = place != null ? place.x : Places.parse(str(point, "x"));
            s.y = place != null ? place.y : Places.parse(str(point, "y"));
            s.discript = r.has("discript") || old == null ? str(r, "discript") : old.discript;
            s.orders = str(r, "orders");
            s.appId = str(r, "appId");
            s.googlePathId = str(r, "googlePathId");
            p.spots.add(s);
            Collections.sort(p.spots, Comparator.comparingInt((Spot x) -> Api.num(x.orders, Integer.MAX_VALUE)));
        }
        return ok(obj("journeyId", j.id, "journeyName", j.name));
    }

    /** The city of the first spot added in the rows: its seed city, else the city near the user's point, else the point's own. */
    private City firstCity(JsonArray rows) {
        for (JsonElement e : rows) {
            JsonObject r = e.getAsJsonObject(), point = api.places.userPoints.get(str(r, "userLocId"));
            Places.Place p = api.places.up(api.places.get(str(r, "id")), "2");
            if (p == null && point != null) {
                p = api.places.nearest(Places.parse(str(point, "x")), Places.parse(str(point, "y")), "2", 100);
            }
            if (str(r, "operateType").equals("3") || p == null && point == null) {
                continue;
            }
            City city = new City();
            city.id = p != null ? p.id : "";
            city.name = p != null ? p.name : str(point, "cityName").isEmpty() ? str(point, "locationName") : str(point, "cityName");
            city.x = p != null ? p.x : Places.parse(str(point, "x"));
            city.y = p != null ? p.y : Places.parse(str(point, "y"));
            city.rect = p != null ? p.rect : "";
            return city;
        }
        return null;
    }

    /** The days (CustomSpotData: the day's city as id/cityId, locationName/cityName, arearect) of a journey, or of the plans named, with their spots. */
    private Api.Answer getLocation(Api.Call c) {
        Journey j = get(c);
        JsonArray out = new JsonArray();
        if (j == null) {
            return ok(out);
        }
        List<Plan> days = days(j);
        List<String> wanted = new ArrayList<>();
        for (String s : c.p("planIds").split(",")) {
            if (!s.trim().isEmpty()) {
                wanted.add(s.trim());
            }
        }
        for (int i = 0; i < days.size(); i++) {
            Plan p = days.get(i);
            if (!wanted.isEmpty() && !wanted.contains(p.id)) {
                continue;
            }
            City city = cityOf(j, p);
            JsonObject day = obj("id", city.id, "locationName", city.name, "arearect", city.rect, "cityId", city.id, "cityName", city.name,
                    "journeyId", j.id, "planId", p.id, "atDay", String.valueOf(i + 1), "date", date(j, i));
            JsonArray locs = new JsonArray();
            for (Spot s : p.spots) {
                locs.add(obj("appId", s.appId, "planId", p.id, "atDay", String.valueOf(i + 1), "orders", s.orders, "id", s.locationId,
                        "locationName", s.name, "locationType", s.type, "discript", s.discript, "userLocId", s.userLocId,
                        "googlePathId", s.googlePathId, "x", Places.coord(s.x), "y", Places.coord(s.y), "arearect", rect(s)));
            }
            day.add("locList", locs);
            out.add(day);
        }
        return ok(out);
    }

    private Api.Answer changeName(Api.Call c) {
        Journey j = get(c);
        if (j == null) {
            return missing();
        }
        if (c.p("jourName").trim().isEmpty()) {
            return fail("99", "名称不能为空");
        }
        j.name = c.p("jourName").trim();
        return ok();
    }

    private Api.Answer delete(Api.Call c) {
        journeys.remove(c.p("journeyId"));
        api.travels.deleteByJourney(c.p("journeyId"));
        return ok();
    }

    private Api.Answer journey(Api.Call c, boolean view) {
        Journey j = get(c);
        if (j == null) {
            return missing();
        }
        if (view && !j.userId.equals(c.user())) {
            j.views++;
        }
        return ok(journeyJson(j, c.user()));
    }

    private Api.Answer byDay(Api.Call c) {
        Journey j = get(c);
        Api.Answer a = j == null ? missing() : ok();
        a.message = byDay(j, c.p("atday"));
        return a;
    }

    private Api.Answer startQuery(Api.Call c) {
        Journey j = covering(c.user(), c.p("date"));
        return ok(byDay(j, j == null ? "" : String.valueOf(dayOf(j, c.p("date")) + 1)));
    }

    /** Today's route book of the user; no message when there is none. */
    private Api.Answer startQueryForHP(Api.Call c) {
        Journey j = covering(c.user(), c.p("date"));
        Api.Answer a = ok();
        a.message = j == null ? null : journeyJson(j, c.user());
        return a;
    }

    /** The calendar: `days` dates from `date`, each with the route-book day and the travel on it; "86" past three months. */
    private Api.Answer startQueryForPart(Api.Call c) {
        LocalDate from;
        try {
            from = LocalDate.parse(c.p("date"));
        } catch (RuntimeException e) {
            return fail("99", "日期错误");
        }
        LocalDate limit = LocalDate.now().plusMonths(3);
        if (from.isAfter(limit)) {
            return fail("86", "已超出三个月可规划范围");
        }
        String userId = c.user();
        JsonArray info = new JsonArray();
        String pic = "";
        for (int i = 0; i < Math.max(1, Api.num(c.p("days"), 7)) && !from.plusDays(i).isAfter(limit); i++) {
            String date = from.plusDays(i).toString();
            Journey j = covering(userId, date);
            JsonObject travel = api.travels.onDate(userId, date, j == null ? "" : j.id);
            JsonObject row = obj("date", date, "day", "", "journeyId", "", "travelId", str(travel, "id"), "citys", "",
                    "attractions", "", "mobileCode", str(travel, "mobileCode"));
            if (j != null) {
                int d = dayOf(j, date);
                Plan p = days(j).get(d);
                row = obj("date", date, "day", "D" + (d + 1), "journeyId", j.id, "travelId", str(travel, "id"),
                        "citys", cityOf(j, p).name, "attractions", attractions(p), "mobileCode", str(travel, "mobileCode"));
                pic = i == 0 ? pic(j) : pic;
            } else if (travel != null) {
                row.addProperty("citys", api.travels.passCity(travel));
            }
            info.add(row);
        }
        JsonObject o = obj("pic", pic);
        o.add("info", info);
        return ok(o);
    }

    /** Other route books of the owner whose days meet the days the journey would take from the date. */
    private List<String> clashes(Journey j, LocalDate from) {
        List<String> out = new ArrayList<>();
        int n = Math.max(1, days(j).size());
        for (Journey o : owned(j.userId)) {
            if (o != j && !o.beginDate.isEmpty()) {
                LocalDate b = LocalDate.parse(o.beginDate), e = b.plusDays(Math.max(1, days(o).size()) - 1);
                if (!b.isAfter(from.plusDays(n - 1)) && !e.isBefore(from)) {
                    out.add(o.id);
                }
            }
        }
        return out;
    }

    private Api.Answer queryDate(Api.Call c) {
        Journey j = get(c);
        if (j == null) {
            return missing();
        }
        LocalDate d;
        try {
            d = LocalDate.parse(c.p("beginDate"));
        } catch (RuntimeException e) {
            return fail("83", "日期格式错误");
        }
        if (d.isBefore(LocalDate.now())) {
            return fail("83", "不能选择今天之前的日期");
        }
        List<String> clash = clashes(j, d);
        if (!clash.isEmpty()) {
            Api.Answer a = fail("87", "所选日期与其他地图攻略的日期冲突，确定覆盖吗？");
            a.message = obj("journeyIds", String.join(",", clash));
            return a;
        }
        j.beginDate = d.toString();
        return ok(obj("journeyIds", ""));
    }

    private Api.Answer forceDate(Api.Call c) {
        Journey j = get(c);
        if (j == null) {
            return missing();
        }
        try {
            j.beginDate = LocalDate.parse(c.p("beginDate")).toString();
        } catch (RuntimeException e) {
            return fail("83", "日期格式错误");
        }
        for (String id : c.p("journeyIds").split(",")) {
            Journey o = journeys.get(id.trim());
            if (o != null && o != j && o.userId.equals(j.userId)) {
                o.beginDate = "";
            }
        }
        return ok();
    }

    private Api.Answer setDate(Api.Call c) {
        Journey j = get(c);
        if (j == null) {
            return missing();
        }
        try {
            j.beginDate = c.p("beginDate").isEmpty() ? "" : LocalDate.parse(c.p("beginDate")).toString();
        } catch (RuntimeException e) {
            return fail("83", "日期格式错误");
        }
        return ok();
    }

    private Api.Answer favorite(Api.Call c) {
        Journey j = get(c);
        if (api.accounts.user(c.user()) == null) {
            return expired();
        }
        if (j == null) {
            return fail("82", "该地图攻略已不存在");
        }
        if (c.p("isCancel").equals("1")) {
            j.favorites.remove(c.user());
        } else {
            j.favorites.add(c.user());
        }
        return ok();
    }

    /** Adds a copy of the route book to the user's own (the user found by phone where no userId is given). */
    private Api.Answer banding(Api.Call c) {
        Journey j = get(c);
        JsonObject u = c.user().isEmpty() ? api.accounts.byPhone(c.p("phone")) : api.accounts.user(c.user());
        if (u == null) {
            return expired();
        }
        if (j == null) {
            return missing();
        }
        Journey copy = new Journey();
        copy.id = api.newId();
        copy.userId = str(u, "id");
        copy.name = j.name;
        copy.createTime = Api.now();
        for (City city : j.cities) {
            City cc = new City();
            cc.id = city.id;
            cc.name = city.name;
            cc.x = city.x;
            cc.y = city.y;
            cc.rect = city.rect;
            for (Plan p : city.plans) {
                Plan pc = new Plan();
                pc.id = api.newId();
                pc.spots.addAll(p.spots);
                cc.plans.add(pc);
            }
            copy.cities.add(cc);
        }
        journeys.put(copy.id, copy);
        return ok(obj("journeyId", copy.id));
    }

    private Api.Answer release(Api.Call c) {
        Journey j = get(c);
        if (j == null) {
            return missing();
        }
        j.isRelease = c.p("isRelease").equals("1") ? "1" : "0";
        return ok();
    }

    private Api.Answer share(Api.Call c, String day) {
        Journey j = get(c);
        if (j == null) {
            return fail("84", "该地图攻略不存在");
        }
        return ok(obj("shareUrl", api.base + "main/lushushare.htm?lushuid=" + j.id + (day.isEmpty() ? "" : "&day=" + day),
                "pic", pic(j), "journeyName", j.name));
    }

    /** The route (map: as JourneyByDay), whether it has only cities, and a picture per stop (pic last). */
    private Api.Answer images(Api.Call c) {
        Journey j = get(c);
        if (j == null) {
            return missing();
        }
        JsonObject map = byDay(j, "");
        JsonArray pics = new JsonArray();
        boolean cityOnly = pointCount(j) == 0;
        for (JsonElement e : map.getAsJsonArray("locList")) {
            JsonObject l = e.getAsJsonObject();
            Places.Place p = api.places.get(str(l, "id"));
            Places.Place city = p == null ? null : api.places.up(p, "2");
            pics.add(obj("id", key(l), "cityName", city != null ? city.name : str(l, "locationName"), "imageUrl",
                    p != null ? api.places.pic(p.id, 1) : api.base + "pic/userpoint_" + str(l, "userLocId") + ".png"));
        }
        JsonObject o = new JsonObject();
        o.add("map", map);
        o.addProperty("isCity", cityOnly ? "1" : "0");
        o.add("pic", pics);
        return ok(o);
    }

    private Api.Answer download(Api.Call c) {
        Journey j = get(c);
        if (j == null) {
            return missing();
        }
        boolean pack = packs();
        return ok(obj("map", pack ? api.base + "routebook/" + j.id + "_map.mbtiles" : "",
                "resource", pack ? api.base + "routebook/" + j.id + "_res.db" : ""));
    }

    // ---- lists ----

    private JsonObject listMessage(JsonObject user, JsonArray list) {
        JsonObject o = obj("userName", str(user, "userName"), "photo", str(user, "photo"));
        o.add("list", list);
        return o;
    }

    /** type "1" the user's route books, "2" the user's travels, "3" the route books the user keeps as favourites. */
    private Api.Answer travelByUser(Api.Call c) {
        JsonObject u = api.accounts.user(c.user());
        if (u == null) {
            return expired();
        }
        String type = c.p("type");
        JsonArray list = type.equals("2") ? api.travels.userList(c.user()) : new JsonArray();
        for (Journey j : journeys.values()) {
            if (type.equals("1") && j.userId.equals(c.user()) || type.equals("3") && j.favorites.contains(c.user())) {
                list.add(userJourney(j));
            }
        }
        return ok(listMessage(u, list));
    }

    private Api.Answer travelList(Api.Call c) {
        JsonObject u = api.accounts.user(c.user());
        return u == null ? expired() : ok(listMessage(u, api.travels.userList(c.user())));
    }

    private Api.Answer userInfoNew(Api.Call c) {
        JsonObject u = api.accounts.user(c.user());
        if (u == null) {
            return expired();
        }
        JsonArray list = new JsonArray();
        for (Journey j : journeys.values()) {
            if (j.userId.equals(c.user()) || j.favorites.contains(c.user())) {
                list.add(userJourney(j));
            }
        }
        list.addAll(api.travels.userList(c.user()));
        return ok(listMessage(u, list));
    }

    private JsonObject cards(List<Journey> list, Api.Call c) {
        JsonArray all = new JsonArray();
        for (Journey j : list) {
            all.add(card(j, c.user()));
        }
        JsonObject o = new JsonObject();
        o.add("journeyList", Api.page(all, c, 20));
        return o;
    }

    private List<Journey> released() {
        List<Journey> out = new ArrayList<>();
        for (Journey j : journeys.values()) {
            if (j.isRelease.equals("1")) {
                out.add(0, j);
            }
        }
        return out;
    }

    private Api.Answer talent(Api.Call c) {
        List<Journey> list = new ArrayList<>();
        for (Journey j : released()) {
            if (j.userId.equals(c.p("talentUserId"))) {
                list.add(j);
            }
        }
        return ok(cards(list, c));
    }

    /** Whether one of the route book's cities is, or lies in, the place (id or name). */
    private boolean passes(Journey j, String place) {
        for (City city : j.cities) {
            Places.Place p = api.places.get(city.id), country = api.places.up(p, "1");
            if (city.id.equals(place) || city.name.contains(place) || country != null && (country.id.equals(place) || country.name.equals(place))) {
                return true;
            }
        }
        return false;
    }

    /** Released route books, newest first, in the area (country or city; all if none) whose name holds the theme. */
    private Api.Answer areaAndTheme(Api.Call c) {
        List<Journey> list = new ArrayList<>();
        for (Journey j : released()) {
            if ((c.p("area").isEmpty() || passes(j, c.p("area"))) && (c.p("theme").isEmpty() || j.name.contains(c.p("theme")))) {
                list.add(j);
            }
        }
        return ok(cards(list, c));
    }

    private Api.Answer searchAll(Api.Call c) {
        String k = c.p("keyword").trim();
        JsonArray destn = new JsonArray(), users = new JsonArray();
        List<Journey> found = new ArrayList<>();
        for (Places.Place p : api.places.byId.values()) {
            if (!p.type.equals("3") && Places.matches(p, k)) {
                int count = 0;
                for (Journey j : released()) {
                    count += passes(j, p.id) ? 1 : 0;
                }
                Places.Place country = api.places.up(p, "1");
                destn.add(obj("pic", api.places.pic(p.id, 1), "areaType", p.type, "countryName", country.name,
                        "cityName", p.type.equals("2") ? p.name : "", "count", String.valueOf(count), "citycode", p.type.equals("2") ? p.id : "",
                        "countryCode", country.id, "countryRect", country.rect, "x", Places.coord(p.x), "y", Places.coord(p.y)));
            }
        }
        for (Journey j : released()) {
            if (k.isEmpty() || j.name.contains(k) || passes(j, k)) {
                found.add(j);
            }
        }
        for (JsonObject u : api.accounts.users.values()) {
            if (k.isEmpty() || str(u, "userName").contains(k)) {
                int count = 0;
                for (Journey j : released()) {
                    count += j.userId.equals(str(u, "id")) ? 1 : 0;
                }
                users.add(obj("id", str(u, "id"), "userName", str(u, "userName"), "photo", str(u, "photo"), "count", String.valueOf(count)));
            }
        }
        JsonObject o = new JsonObject();
        o.add("destnList", Api.page(destn, c, 20));
        o.add("journeyList", cards(found, c).getAsJsonArray("journeyList"));
        o.add("userList", Api.page(users, c, 20));
        return ok(o);
    }
}
