// Replacement for the app's backend: uploaded travels (travel > path > detail > media rows with the ids it assigns), their files, sharing and the feed.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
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

final class Travels {

    private static final String[] TRAVEL = {"app_travelId", "journeyId", "travelName", "beginTime", "uploadUser", "userUpdateTime", "mobileCode"};
    private static final String[] PATH = {"atDay", "orders", "travelPath", "pathLength", "pathTimes", "travelDate", "travelPointTime", "userUpdateTime"};
    private static final String[] DETAIL = {"orders", "locationId", "userLocId", "coordinates", "locName", "note", "userUpdateTime"};
    private static final String[] LOC = {"orders", "describetype", "note", "isShow", "userUpdateTime", "shootingTime", "timeLength"};

    private final Api api;
    /** Rows by server id; each child row names its parent (travelId, travelPathId, travelDetailId). */
    final Map<String, JsonObject> travels = new LinkedHashMap<>(), paths = new LinkedHashMap<>(),
            details = new LinkedHashMap<>(), locs = new LinkedHashMap<>();
    /** Stored file name by the uuid the app gave it. */
    final Map<String, String> files = new HashMap<>();

    Travels(Api api) {
        this.api = api;
        api.on("UploadTravel", this::upload);
        api.on("UploadTravelFile", this::uploadFile);
        api.on("WhetherHadNotUpLoadData", c -> {
            JsonObject t = travels.get(c.p("travelId"));
            return t == null ? fail("99", "游记不存在") : pending(t) ? fail("85", "有未上传的数据") : ok();
        });
        api.on("GetAllTravelData", c -> data(c, null));
        api.on("GetCompareTravelData", c -> data(c, null));
        api.on("GetTravelDataByIds", this::byIds);
        api.on("AddMobileCodeToOldTravelData", c -> {
            JsonObject t = travels.get(c.p("travelId"));
            if (t == null) {
                return fail("99", "游记不存在");
            }
            t.addProperty("mobileCode", c.p("mobileCode"));
            return ok();
        });
        api.on("DeleteByTravelId", c -> {
            delete(travels, c.p("travelId"));
            return ok();
        });
        api.on("GetTravelPathByDay", this::pathByDay);
        api.on("GetTravelDetail", this::detail);
        api.on("ShareTravelByDayV2", this::shareDay);
        api.on("ShareTravelByDetailV2", this::shareDetail);
        api.on("GetPicture", this::pictures);
        api.on("EditTravelLocCover", this::cover);
        api.on("GetTravel", this::feed);
        api.on("GetAllCitys", this::cities);
    }

    // ---- the rows ----

    static List<JsonObject> children(Map<String, JsonObject> rows, String parentKey, String parentId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : rows.values()) {
            if (str(r, parentKey).equals(parentId)) {
                out.add(r);
            }
        }
        out.sort((a, b) -> Integer.compare(Api.num(str(a, "orders"), 0), Api.num(str(b, "orders"), 0)));
        return out;
    }

    List<JsonObject> pathsOf(JsonObject t) {
        List<JsonObject> out = children(paths, "travelId", str(t, "id"));
        out.sort((a, b) -> Integer.compare(Api.num(str(a, "atDay"), 0), Api.num(str(b, "atDay"), 0)));
        return out;
    }

    List<JsonObject> detailsOf(JsonObject t) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : pathsOf(t)) {
            out.addAll(children(details, "travelPathId", str(p, "id")));
        }
        return out;
    }

    List<JsonObject> locsOf(JsonObject t) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject d : detailsOf(t)) {
            out.addAll(children(locs, "travelDetailId", str(d, "id")));
        }
        return out;
    }

    /** Deletes a row and everything under it. */
    private void delete(Map<String, JsonObject> rows, String id) {
        if (rows.remove(id) == null) {
            return;
        }
        if (rows == travels) {
            for (JsonObject p : children(paths, "travelId", id)) {
                delete(paths, str(p, "id"));
            }
        } else if (rows == paths) {
            for (JsonObject d : children(details, "travelPathId", id)) {
                delete(details, str(d, "id"));
            }
        } else if (rows == details) {
            for (JsonObject l : children(locs, "travelDetailId", id)) {
                locs.remove(str(l, "id"));
            }
        }
    }

    void deleteByJourney(String journeyId) {
        for (JsonObject t : new ArrayList<>(travels.values())) {
            if (!journeyId.isEmpty() && str(t, "journeyId").equals(journeyId)) {
                delete(travels, str(t, "id"));
            }
        }
    }

    String fileUrl(JsonObject loc) {
        String name = files.get(str(loc, "uuid"));
        return api.base + "files/" + (name != null ? name : str(loc, "uuid"));
    }

    /** Whether a media row's file has not come yet. */
    private boolean pending(JsonObject t) {
        for (JsonObject l : locsOf(t)) {
            if (!files.containsKey(str(l, "uuid"))) {
                return true;
            }
        }
        return false;
    }

    private List<JsonObject> images(JsonObject detail) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject l : children(locs, "travelDetailId", str(detail, "id"))) {
            if (str(l, "describetype").equals("1")) {
                out.add(l);
            }
        }
        return out;
    }

    private String coverPic(List<JsonObject> detailsOrEmpty) {
        for (JsonObject d : detailsOrEmpty) {
            for (JsonObject l : images(d)) {
                return fileUrl(l);
            }
        }
        return "";
    }

    /** The seed cities the travel's places lie in, or "我的游迹". */
    String passCity(JsonObject t) {
        Set<String> names = new LinkedHashSet<>();
        for (JsonObject d : detailsOf(t)) {
            Places.Place city = cityAt(str(d, "coordinates"));
            if (city != null) {
                names.add(city.name);
            }
        }
        return names.isEmpty() ? "我的游迹" : String.join("、", names);
    }

    private Places.Place cityAt(String coordinates) {
        try {
            String[] xy = coordinates.split(";")[0].split(",");
            return api.places.nearest(Places.parse(xy[0]), Places.parse(xy[1]), "2", 100);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private int days(JsonObject t) {
        int n = 1;
        for (JsonObject p : pathsOf(t)) {
            n = Math.max(n, Api.num(str(p, "atDay"), 1));
        }
        return n;
    }

    /** The user's travels as rows of the app's lists (model.UserInfo.UserJourney). */
    JsonArray userList(String userId) {
        JsonArray out = new JsonArray();
        for (JsonObject t : travels.values()) {
            if (str(t, "userId").equals(userId)) {
                Journeys.Journey j = api.journeys.journeys.get(str(t, "journeyId"));
                String pic = coverPic(detailsOf(t));
                out.add(obj("journeyName", str(t, "travelName"), "pic", pic.isEmpty() && j != null ? api.journeys.pic(j) : pic,
                        "beginDate", str(t, "beginTime"), "days", String.valueOf(days(t)), "passCity", passCity(t),
                        "journeyId", str(t, "journeyId"), "travelId", str(t, "id"), "createTime", str(t, "createTime"),
                        "mobileCode", str(t, "mobileCode")));
            }
        }
        return out;
    }

    /** The user's travel on a route book, or else the one begun (or with a path) on the date. */
    JsonObject onDate(String userId, String date, String journeyId) {
        for (JsonObject t : travels.values()) {
            if (!str(t, "userId").equals(userId)) {
                continue;
            }
            if (!journeyId.isEmpty()) {
                if (str(t, "journeyId").equals(journeyId)) {
                    return t;
                }
                continue;
            }
            if (str(t, "journeyId").isEmpty()) {
                boolean on = str(t, "beginTime").equals(date);
                for (JsonObject p : pathsOf(t)) {
                    on |= str(p, "travelDate").equals(date);
                }
                if (on) {
                    return t;
                }
            }
        }
        return null;
    }

    // ---- upload ----

    /**
     * The app's travel tree (parameters.travelJson, as text): each level is matched by its server "id", else by its
     * app_ id under the same parent (so a resent row is not stored twice), else made; operateType "3" deletes it. The
     * answer is the same tree with every level's "id" set. A level sent with no fields of its own is passed over.
     */
    private Api.Answer upload(Api.Call c) {
        JsonObject tree = Api.json(c, "travelJson");
        if (tree == null) {
            return fail("99", "游记数据格式错误");
        }
        String userId = c.user().isEmpty() ? str(tree, "uploadUser") : c.user();
        if (api.accounts.user(userId) == null) {
            return expired();
        }
        JsonObject out = tree.deepCopy();
        JsonObject t = upsert(travels, out, TRAVEL, "app_travelId", "userId", userId);
        if (t == null) {
            return fail("99", "游记数据不完整");
        }
        if (!t.has("createTime")) {
            t.addProperty("createTime", Api.now());
        }
        for (JsonElement pe : array(out, "travelPath")) {
            JsonObject p = upsert(paths, pe.getAsJsonObject(), PATH, "app_travelPathId", "travelId", str(t, "id"));
            for (JsonElement de : array(pe.getAsJsonObject(), "travelDetail")) {
                JsonObject d = p == null ? null : upsert(details, de.getAsJsonObject(), DETAIL, "app_travelDetailId", "travelPathId", str(p, "id"));
                for (JsonElement le : array(de.getAsJsonObject(), "travelLocDetail")) {
                    JsonObject l = d == null ? null : upsert(locs, le.getAsJsonObject(), LOC, "app_travelLocDetailId", "travelDetailId", str(d, "id"));
                    if (l != null && le.getAsJsonObject().has("filePath")) {
                        l.addProperty("uuid", str(le.getAsJsonObject(), "filePath"));
                    }
                }
            }
        }
        if (str(out, "operateType").equals("3")) {
            delete(travels, str(t, "id"));
        }
        return ok(out);
    }

    private static JsonArray array(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    /** Stores one level of the tree under its parent and writes the server id into the sent level. */
    private JsonObject upsert(Map<String, JsonObject> rows, JsonObject sent, String[] fields, String appKey, String parentKey, String parentId) {
        if (!sent.has("id") && !sent.has(appKey)) {
            return null;
        }
        JsonObject row = rows.get(str(sent, "id"));
        if (row != null && !str(row, parentKey).equals(parentId)) {
            row = null;
        }
        if (row == null && !str(sent, appKey).isEmpty()) {
            for (JsonObject r : rows.values()) {
                if (str(r, parentKey).equals(parentId) && str(r, appKey).equals(str(sent, appKey))
                        && (rows != travels || str(r, "mobileCode").equals(str(sent, "mobileCode")))) {
                    row = r;
                }
            }
        }
        if (row == null) {
            row = obj("id", api.newId(), parentKey, parentId);
            rows.put(str(row, "id"), row);
        }
        row.addProperty(appKey, str(sent, appKey));
        for (String f : fields) {
            if (sent.has(f)) {
                row.addProperty(f, str(sent, f));
            }
        }
        sent.addProperty("id", str(row, "id"));
        if (rows != travels && str(sent, "operateType").equals("3")) {
            delete(rows, str(row, "id"));
        }
        return row;
    }

    /** A media file (base64) for the uuid a media row names. */
    private Api.Answer uploadFile(Api.Call c) {
        String uuid = c.p("uuid");
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(c.p("content"));
        } catch (IllegalArgumentException e) {
            bytes = new byte[0];
        }
        if (uuid.isEmpty() || bytes.length == 0) {
            return fail("99", "文件内容为空");
        }
        String ext = c.p("ext").replaceAll("[^A-Za-z0-9]", "");
        String name = uuid.replaceAll("[^A-Za-z0-9_-]", "_") + (ext.isEmpty() ? "" : "." + ext);
        try {
            Files.write(new File(api.dir, name).toPath(), bytes);
        } catch (IOException e) {
            return fail("99", "保存文件失败");
        }
        files.put(uuid, name);
        return ok(obj("uuid", uuid));
    }

    // ---- reading back ----

    private JsonObject pathJson(JsonObject p) {
        return obj("id", str(p, "id"), "atDay", str(p, "atDay"), "orders", str(p, "orders"), "travelPath", str(p, "travelPath"),
                "pathLength", str(p, "pathLength"), "pathTimes", str(p, "pathTimes"), "travelDate", str(p, "travelDate"),
                "userUpdateTime", str(p, "userUpdateTime"), "travelPointTime", str(p, "travelPointTime"));
    }

    private JsonObject detailJson(JsonObject d) {
        return obj("id", str(d, "id"), "travelPathId", str(d, "travelPathId"), "userLocId", str(d, "userLocId"),
                "locationId", str(d, "locationId"), "coordinates", str(d, "coordinates"), "locName", str(d, "locName"),
                "note", str(d, "note"), "orders", str(d, "orders"), "userUpdateTime", str(d, "userUpdateTime"));
    }

    private JsonObject locJson(JsonObject l) {
        return obj("id", str(l, "id"), "travelDetailId", str(l, "travelDetailId"), "filePath", fileUrl(l),
                "describetype", str(l, "describetype"), "orders", str(l, "orders"), "isShow", str(l, "isShow"), "note", str(l, "note"),
                "userUpdateTime", str(l, "userUpdateTime"), "shootingTime", str(l, "shootingTime"), "timeLength", str(l, "timeLength"));
    }

    /** The travel's header and its three flat arrays; relateIds ("P1,D2,L3") keeps only the rows named. */
    private Api.Answer data(Api.Call c, Set<String> only) {
        JsonObject t = travels.get(c.p("travelId"));
        if (t == null) {
            return fail("99", "游记不存在");
        }
        JsonObject o = obj("id", str(t, "id"), "journeyId", str(t, "journeyId"), "travelName", str(t, "travelName"),
                "beginTime", str(t, "beginTime"), "uploadUser", str(t, "uploadUser"), "userUpdateTime", str(t, "userUpdateTime"),
                "mobileCode", str(t, "mobileCode"));
        JsonArray pa = new JsonArray(), da = new JsonArray(), la = new JsonArray();
        for (JsonObject p : pathsOf(t)) {
            if (only == null || only.contains("P" + str(p, "id"))) {
                pa.add(pathJson(p));
            }
            for (JsonObject d : children(details, "travelPathId", str(p, "id"))) {
                if (only == null || only.contains("D" + str(d, "id"))) {
                    da.add(detailJson(d));
                }
                for (JsonObject l : children(locs, "travelDetailId", str(d, "id"))) {
                    if (only == null || only.contains("L" + str(l, "id"))) {
                        la.add(locJson(l));
                    }
                }
            }
        }
        o.add("travelPath", pa);
        o.add("travelDetail", da);
        o.add("travelLocDetail", la);
        return ok(o);
    }

    private Api.Answer byIds(Api.Call c) {
        Set<String> ids = new LinkedHashSet<>();
        for (String s : c.p("relateIds").split(",")) {
            ids.add(s.trim());
        }
        for (String id : ids) {
            if (c.p("travelId").isEmpty() && id.length() > 1) {
                String raw = id.substring(1);
                if (id.startsWith("L")) {
                    raw = str(locs.get(raw), "travelDetailId");
                }
                if (id.startsWith("L") || id.startsWith("D")) {
                    raw = str(details.get(raw), "travelPathId");
                }
                c.p.addProperty("travelId", str(paths.get(raw), "travelId"));
            }
        }
        return data(c, ids);
    }

    private Api.Answer pathByDay(Api.Call c) {
        JsonObject t = travels.get(c.p("travelId"));
        for (JsonObject p : t == null ? new ArrayList<JsonObject>() : pathsOf(t)) {
            if (str(p, "atDay").equals(c.p("atDay")) || c.p("atDay").isEmpty()) {
                JsonArray list = new JsonArray();
                for (JsonObject d : children(details, "travelPathId", str(p, "id"))) {
                    list.add(obj("travelDetailId", str(d, "id"), "orders", str(d, "orders"), "locId",
                            str(d, "locationId").isEmpty() ? str(d, "userLocId") : str(d, "locationId"),
                            "locType", str(d, "userLocId").isEmpty() ? "0" : "1", "locName", str(d, "locName"), "coordinates", str(d, "coordinates")));
                }
                JsonObject o = obj("travelPathId", str(p, "id"), "orders", str(p, "orders"));
                o.add("travelPath", list);
                return ok(o);
            }
        }
        return fail("99", "没有该天的游迹");
    }

    private Api.Answer detail(Api.Call c) {
        JsonObject d = details.get(c.p("travelDetailId"));
        if (d == null) {
            return fail("99", "没有该游记");
        }
        JsonArray list = new JsonArray();
        for (JsonObject l : children(locs, "travelDetailId", str(d, "id"))) {
            list.add(obj("travelLocDetailId", str(l, "id"), "orders", str(l, "orders"), "describeType", str(l, "describetype"),
                    "filePath", fileUrl(l), "isShow", str(l, "isShow"), "note", str(l, "note")));
        }
        JsonObject o = obj("travelDetailId", str(d, "id"), "locName", str(d, "locName"), "note", str(d, "note"));
        o.add("travelLocDetail", list);
        return ok(o);
    }

    // ---- sharing, pictures, feed, footprint ----

    /** A share answer: "00", or "84" with "title&message" when the travel is not all up yet (the link still comes). */
    private Api.Answer share(JsonObject t, String url, String pic) {
        JsonObject m = obj("shareUrl", t == null ? "" : url, "pic", pic, "travelName", str(t, "travelName"));
        Api.Answer a = t == null ? fail("84", "提示&这篇游记还没有上传，上传后才能分享")
                : pending(t) ? fail("84", "提示&还有内容没有上传完，现在分享的游记可能不完整") : ok();
        a.message = m;
        return a;
    }

    private Api.Answer shareDay(Api.Call c) {
        JsonObject t = travels.get(c.p("travelId"));
        String day = c.p("day").isEmpty() ? "0" : c.p("day");
        return share(t, api.base + "main/travelshare.htm?travelId=" + str(t, "id") + "&day=" + day, t == null ? "" : coverPic(detailsOf(t)));
    }

    private Api.Answer shareDetail(Api.Call c) {
        JsonObject d = details.get(c.p("travelDetailId"));
        JsonObject p = d == null ? null : paths.get(str(d, "travelPathId"));
        JsonObject t = p == null ? null : travels.get(str(p, "travelId"));
        List<JsonObject> one = new ArrayList<>();
        if (d != null) {
            one.add(d);
        }
        return share(t, api.base + "main/travelshare.htm?travelId=" + str(t, "id") + "&detailId=" + str(d, "id"), coverPic(one));
    }

    /** The pictures of a travel detail (or of a seed place): [{pic, note, isShow, isCover, id}]. */
    private Api.Answer pictures(Api.Call c) {
        JsonArray out = new JsonArray();
        JsonObject d = details.get(c.p("id"));
        if (d != null) {
            for (JsonObject l : images(d)) {
                out.add(obj("pic", fileUrl(l), "note", str(l, "note"), "isShow", str(l, "isShow"),
                        "isCover", str(l, "isCover").isEmpty() ? "0" : str(l, "isCover"), "id", str(l, "id")));
            }
        } else if (api.places.get(c.p("id")) != null) {
            Places.Place p = api.places.get(c.p("id"));
            for (int n = 1; n <= 2; n++) {
                out.add(obj("pic", api.places.pic(p.id, n), "note", p.summary, "isShow", "1", "isCover", n == 1 ? "1" : "0", "id", p.id + "_" + n));
            }
        }
        return ok(out);
    }

    private Api.Answer cover(Api.Call c) {
        JsonObject l = locs.get(c.p("id"));
        if (l == null) {
            return fail("99", "图片不存在");
        }
        if (c.p("isCover").equals("1")) {
            for (JsonObject other : children(locs, "travelDetailId", str(l, "travelDetailId"))) {
                other.addProperty("isCover", "0");
            }
        }
        l.addProperty("isCover", c.p("isCover").equals("1") ? "1" : "0");
        l.addProperty("userUpdateTime", c.p("updateTime"));
        return ok();
    }

    /** The latest travel (or the one asked for) day by day: each place with its first picture and note. */
    private Api.Answer feed(Api.Call c) {
        JsonObject t = travels.get(c.p("travelId"));
        if (t == null) {
            for (JsonObject x : travels.values()) {
                if (!detailsOf(x).isEmpty()) {
                    t = x;
                }
            }
        }
        JsonArray items = new JsonArray(), cities = new JsonArray();
        int days = t == null ? 0 : days(t);
        for (int day = 1; day <= days; day++) {
            Set<String> names = new LinkedHashSet<>();
            for (JsonObject p : pathsOf(t)) {
                if (Api.num(str(p, "atDay"), 1) != day) {
                    continue;
                }
                for (JsonObject d : children(details, "travelPathId", str(p, "id"))) {
                    List<JsonObject> imgs = images(d);
                    Places.Place city = cityAt(str(d, "coordinates"));
                    if (city != null) {
                        names.add(city.name);
                    }
                    items.add(obj("id", str(d, "id"), "type", "1", "locationName", str(d, "locName"), "atday", String.valueOf(day),
                            "pic", imgs.isEmpty() ? "" : fileUrl(imgs.get(0)), "picNumber", String.valueOf(imgs.size()), "contents", str(d, "note")));
                }
            }
            cities.add(obj("passcity", names.isEmpty() ? str(t, "travelName") : String.join("、", names)));
        }
        JsonObject o = obj("days", String.valueOf(days), "travelId", str(t, "id"), "travelName", str(t, "travelName"));
        o.add("journeyList", Api.page(items, c, 20));
        o.add("passcityList", cities);
        return ok(o);
    }

    /** The cities of the user's footprint: type "1" been there (a travel), "2" only planned (a route book). */
    private Api.Answer cities(Api.Call c) {
        if (api.accounts.user(c.user()) == null) {
            return expired();
        }
        Map<String, String> type = new LinkedHashMap<>();
        for (JsonObject t : travels.values()) {
            if (str(t, "userId").equals(c.user())) {
                for (JsonObject d : detailsOf(t)) {
                    Places.Place city = cityAt(str(d, "coordinates"));
                    if (city != null) {
                        type.put(city.id, "1");
                    }
                }
            }
        }
        for (Journeys.Journey j : api.journeys.owned(c.user())) {
            for (Journeys.City city : j.cities) {
                if (api.places.get(city.id) != null && !type.containsKey(city.id)) {
                    type.put(city.id, "2");
                }
            }
        }
        JsonArray out = new JsonArray();
        for (Map.Entry<String, String> e : type.entrySet()) {
            Places.Place p = api.places.get(e.getKey());
            out.add(obj("id", p.id, "cityName", p.name, "countryName", api.places.up(p, "1").name, "x", Places.coord(p.x),
                    "y", Places.coord(p.y), "type", e.getValue()));
        }
        return ok(out);
    }
}
