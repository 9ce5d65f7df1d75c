// Replacement for the app's backend: reads the app's request envelope, routes on "method" and builds the answer envelope.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Requests are {"method","sessionId","timestamp","version","phoneType","phoneModel","phoneVersion","key","userId",
 * "parameters":{...}}; every answer is {"status","text","sessionId","method" (echoed),"timestamp","message"}.
 * "00" ok, "04" the userId names no account (the app goes to its login screen), other codes as each method says.
 * Parameters of some methods, as the screens send them (no screen calls SetNewPassword, CheckPhone, HasPassword or
 * UnionLogin; the other methods read what their callers send):
 * Feedback {userId, content, contact}; ModifyPassword {userId, oldPassword, newPassword};
 * SetNewPassword {phone, code, password}; SendMessage/CheckPhone {phone}; HasPassword {phone | userId};
 * UnionLogin {operId}; UnionLoginWithPhone {operId, nickName, phone, code};
 * DestinationSearch {keyword, searchType "1" countries | "2" cities | "3" spots | "" all, countryId, cityId};
 * DestinationSearchAll {keyword}; DestinationChoices {}; SearchAll {keyword, userId, pageNumber, pageCount};
 * GetTravel {travelId (optional: the latest travel else), pageNumber, pageCount};
 * GetJourneyByAreaAndTheme {area (country id or name, optional), theme (optional), userId, pageNumber, pageCount};
 * getJourneyLocation {journeyId, planIds (optional)}; UploadJourneyLocation {journeyJson: UploadCustomSpotData}.
 */
final class Api {

    interface Handler {
        Answer handle(Call c);
    }

    static final class Answer {
        String status;
        String text;
        String sessionId;
        JsonElement message = new JsonObject();
    }

    /** One request: its method, envelope and parameters. */
    static final class Call {
        final String method;
        final JsonObject env;
        final JsonObject p;

        Call(String method, JsonObject env, JsonObject p) {
            this.method = method;
            this.env = env;
            this.p = p;
        }

        String p(String key) {
            return str(p, key);
        }

        /** The user named in the parameters, else in the envelope ("?" and "" mean none). */
        String user() {
            String u = p("userId");
            if (u.isEmpty() || u.equals("?")) {
                u = str(env, "userId");
            }
            return u.equals("?") ? "" : u;
        }
    }

    final String base;
    final File dir;
    final Places places;
    final Accounts accounts;
    final Journeys journeys;
    final Travels travels;
    String version = "1.0.0";
    private int seq = 10000;
    private final Map<String, Handler> handlers = new HashMap<>();

    Api(String base, File dir) {
        this.base = base;
        this.dir = dir;
        places = new Places(this);
        accounts = new Accounts(this);
        journeys = new Journeys(this);
        travels = new Travels(this);
    }

    void on(String method, Handler h) {
        handlers.put(method, h);
    }

    Set<String> methods() {
        return new TreeSet<>(handlers.keySet());
    }

    /** A new id, unique over every kind of record. */
    synchronized String newId() {
        return String.valueOf(seq++);
    }

    synchronized String answer(String body) {
        JsonObject env;
        try {
            env = JsonParser.parseString(body).getAsJsonObject();
        } catch (Exception e) {
            env = new JsonObject();
        }
        String method = str(env, "method");
        JsonObject p = env.has("parameters") && env.get("parameters").isJsonObject() ? env.getAsJsonObject("parameters") : new JsonObject();
        Handler h = handlers.get(method);
        Answer a;
        try {
            a = h == null ? fail("99", "未知的接口" + method) : h.handle(new Call(method, env, p));
        } catch (RuntimeException e) {
            e.printStackTrace();
            a = fail("99", "服务器错误");
        }
        JsonObject out = new JsonObject();
        out.addProperty("status", a.status);
        out.addProperty("text", a.text);
        String session = a.sessionId != null ? a.sessionId : str(env, "sessionId");
        out.addProperty("sessionId", session.isEmpty() ? "?" : session);
        out.addProperty("method", method);
        out.addProperty("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        if (a.message != null) {
            out.add("message", a.message);
        }
        return out.toString();
    }

    static Answer ok(JsonElement message) {
        Answer a = new Answer();
        a.status = "00";
        a.text = "成功";
        if (message != null) {
            a.message = message;
        }
        return a;
    }

    static Answer ok() {
        return ok(null);
    }

    static Answer fail(String status, String text) {
        Answer a = new Answer();
        a.status = status;
        a.text = text;
        return a;
    }

    static Answer expired() {
        return fail("04", "登录已过期，请重新登录");
    }

    static String str(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) {
            return "";
        }
        JsonElement e = o.get(key);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** An object of string pairs: obj("a", "1", "b", "2"). */
    static JsonObject obj(String... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            o.addProperty(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        }
        return o;
    }

    /** A parameter that holds JSON, as text (the app's journeyJson/travelJson) or as an object. */
    static JsonObject json(Call c, String key) {
        JsonElement e = c.p.get(key);
        try {
            if (e != null && e.isJsonPrimitive()) {
                e = JsonParser.parseString(e.getAsString());
            }
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (Exception ex) {
            return null;
        }
    }

    static int num(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return dflt;
        }
    }

    /** Items [from, from+count) of a 1-based page. */
    static JsonArray page(JsonArray all, Call c, int dfltCount) {
        int count = Math.max(1, num(c.p("pageCount"), dfltCount));
        int from = (Math.max(1, num(c.p("pageNumber"), 1)) - 1) * count;
        JsonArray out = new JsonArray();
        for (int i = from; i < all.size() && i < from + count; i++) {
            out.add(all.get(i));
        }
        return out;
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
