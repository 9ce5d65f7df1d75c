// Replacement for the app's backend: accounts, SMS codes, login, profile, studio, feedback and the app's config and version answers.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import static stubserver.Api.expired;
import static stubserver.Api.fail;
import static stubserver.Api.obj;
import static stubserver.Api.ok;
import static stubserver.Api.str;

final class Accounts {

    private final Api api;
    /** Users by id: id, phone, password, userName, photo, openId, isOpenRoom, title, introduce, price, account. */
    final Map<String, JsonObject> users = new LinkedHashMap<>();
    /** The last code sent to each phone. */
    final Map<String, String> codes = new HashMap<>();
    final List<JsonObject> feedback = new ArrayList<>();
    private final Random random = new Random();

    Accounts(Api api) {
        this.api = api;
        api.on("NotRegisteredCheckAndSM", c -> byPhone(c.p("phone")) != null ? fail("91", "该手机已经注册") : send(c.p("phone")));
        api.on("RegisteredCheckAndSM", c -> byPhone(c.p("phone")) == null ? fail("89", "手机号不存在") : send(c.p("phone")));
        api.on("SendMessage", c -> send(c.p("phone")));
        api.on("CheckCode", c -> codeOk(c) ? ok() : fail("92", "验证码错误"));
        api.on("CheckPhone", c -> byPhone(c.p("phone")) != null ? fail("91", "手机号已存在") : ok());
        api.on("Register", this::register);
        api.on("Login", this::login);
        api.on("SetNewPassword", this::setNewPassword);
        api.on("ModifyPassword", this::modifyPassword);
        api.on("HasPassword", this::hasPassword);
        api.on("UnionLogin", this::unionLogin);
        api.on("UnionLoginWithOutPhone", this::unionLoginWithOutPhone);
        api.on("UnionLoginWithPhone", this::unionLoginWithPhone);
        api.on("GetUser", this::getUser);
        api.on("ModifyUserName", this::modifyUserName);
        api.on("ModifyUserHeadImages", this::modifyHead);
        api.on("UploadUserHeadImages", this::modifyHead);
        api.on("UploadWorkRoom", this::uploadWorkRoom);
        api.on("SearchWorkRoom", this::searchWorkRoom);
        api.on("GetWorkRoom", this::getWorkRoom);
        api.on("Feedback", this::feedback);
        api.on("AboutUs", c -> ok(obj("content", "游记：规划地图攻略，记录每天的旅行足迹、照片、声音与视频。\n客服邮箱：service@example.com")));
        api.on("SystemConfigUpdate", c -> ok(obj("musicAdress", api.base + "music/mtq.mp3", "blVersion", api.version,
                "blAndroidAdress", api.base + "apk/boluoyouji.apk", "collectionDistance", "300", "collectionDistanceForSelf", "50",
                "gpsReturnInterval", "5", "gpsReturnTime", "10", "blIOSUpdate", "0")));
        api.on("VersionUpdate", c -> ok(obj("versionId", api.version, "versionAdress", api.base + "apk/boluoyouji.apk",
                "content", "修复已知问题")));
        api.on("MusicUpdate", c -> ok(obj("music", api.base + "music/mtq.mp3")));
    }

    JsonObject user(String id) {
        return id == null || id.isEmpty() ? null : users.get(id);
    }

    JsonObject byPhone(String phone) {
        for (JsonObject u : users.values()) {
            if (!phone.isEmpty() && str(u, "phone").equals(phone)) {
                return u;
            }
        }
        return null;
    }

    private JsonObject byOpenId(String openId) {
        for (JsonObject u : users.values()) {
            if (!openId.isEmpty() && str(u, "openId").equals(openId)) {
                return u;
            }
        }
        return null;
    }

    private JsonObject newUser(String phone, String password, String name) {
        String id = api.newId();
        JsonObject u = obj("id", id, "phone", phone, "password", password, "openId", "",
                "userName", name.isEmpty() ? "游友" + id : name, "photo", api.base + "User/AppUserHeadImage/default/c1.png",
                "isOpenRoom", "0", "title", "", "introduce", "", "price", "", "account", "");
        users.put(id, u);
        return u;
    }

    /** Issues a 6-digit code to a phone number (printed, as the SMS it stands for). */
    private Api.Answer send(String phone) {
        if (!phone.matches("1\\d{10}")) {
            return fail("90", "短信发送失败");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        System.out.println("[stubserver] SMS to " + phone + ": " + code);
        return ok();
    }

    private boolean codeOk(Api.Call c) {
        return !c.p("code").isEmpty() && c.p("code").equals(codes.get(c.p("phone")));
    }

    private static JsonObject idAndPhone(JsonObject u) {
        return obj("userId", str(u, "id"), "phone", str(u, "phone"));
    }

    private static Api.Answer loggedIn(JsonObject u) {
        Api.Answer a = ok(idAndPhone(u));
        a.sessionId = UUID.randomUUID().toString();
        return a;
    }

    private Api.Answer register(Api.Call c) {
        if (byPhone(c.p("phone")) != null) {
            return fail("91", "该手机已经注册");
        }
        if (!codeOk(c)) {
            return fail("92", "验证码错误");
        }
        if (c.p("password").length() < 6) {
            return fail("93", "密码至少6位");
        }
        codes.remove(c.p("phone"));
        return ok(idAndPhone(newUser(c.p("phone"), c.p("password"), "")));
    }

    private Api.Answer login(Api.Call c) {
        JsonObject u = byPhone(c.p("userName"));
        if (u == null) {
            return fail("88", "该手机号尚未注册");
        }
        if (str(u, "password").isEmpty() || !str(u, "password").equals(c.p("password"))) {
            return fail("39", "用户名密码错误");
        }
        return loggedIn(u);
    }

    private Api.Answer setNewPassword(Api.Call c) {
        JsonObject u = byPhone(c.p("phone"));
        if (u == null) {
            return fail("89", "手机号不存在");
        }
        if (!codeOk(c)) {
            return fail("92", "验证码错误");
        }
        if (c.p("password").length() < 6) {
            return fail("93", "密码至少6位");
        }
        codes.remove(c.p("phone"));
        u.addProperty("password", c.p("password"));
        return ok();
    }

    private Api.Answer modifyPassword(Api.Call c) {
        JsonObject u = user(c.user());
        if (u == null) {
            return expired();
        }
        if (!str(u, "password").isEmpty() && !str(u, "password").equals(c.p("oldPassword"))) {
            return fail("39", "原密码错误");
        }
        if (c.p("newPassword").length() < 6) {
            return fail("93", "密码至少6位");
        }
        u.addProperty("password", c.p("newPassword"));
        return ok();
    }

    private Api.Answer hasPassword(Api.Call c) {
        JsonObject u = c.p("phone").isEmpty() ? user(c.user()) : byPhone(c.p("phone"));
        return ok(obj("hasPassword", u != null && !str(u, "password").isEmpty() ? "1" : "0"));
    }

    private Api.Answer unionLogin(Api.Call c) {
        JsonObject u = byOpenId(c.p("operId"));
        return u == null ? fail("88", "该用户不存在") : loggedIn(u);
    }

    /** A third-party sign-in: the account bound to the openId, made on first use (phone "" until bound). */
    private Api.Answer unionLoginWithOutPhone(Api.Call c) {
        if (c.p("operId").isEmpty()) {
            return fail("99", "登录失败");
        }
        JsonObject u = byOpenId(c.p("operId"));
        if (u == null) {
            u = newUser("", "", c.p("nickName"));
            u.addProperty("openId", c.p("operId"));
        }
        return loggedIn(u);
    }

    /** Binds a phone (checked by its code) to the openId's account, or the openId to the phone's account. */
    private Api.Answer unionLoginWithPhone(Api.Call c) {
        if (c.p("operId").isEmpty()) {
            return fail("99", "登录失败");
        }
        if (!codeOk(c)) {
            return fail("92", "验证码错误");
        }
        codes.remove(c.p("phone"));
        JsonObject byPhone = byPhone(c.p("phone")), byOpen = byOpenId(c.p("operId"));
        JsonObject u = byPhone != null ? byPhone : byOpen != null ? byOpen : newUser("", "", c.p("nickName"));
        if (byOpen != null && byOpen != u) {
            byOpen.addProperty("openId", "");
        }
        u.addProperty("phone", c.p("phone"));
        u.addProperty("openId", c.p("operId"));
        return loggedIn(u);
    }

    private Api.Answer getUser(Api.Call c) {
        JsonObject u = user(c.user());
        return u == null ? expired() : ok(obj("userName", str(u, "userName"), "photo", str(u, "photo"), "isOpenRoom", str(u, "isOpenRoom")));
    }

    private Api.Answer modifyUserName(Api.Call c) {
        JsonObject u = user(c.user());
        if (u == null) {
            return expired();
        }
        if (c.p("userName").trim().isEmpty()) {
            return fail("99", "昵称不能为空");
        }
        u.addProperty("userName", c.p("userName").trim());
        return ok();
    }

    /** photo is a preset's file name ("c3.png", ext "") or the picture in base64 with its ext. */
    private Api.Answer modifyHead(Api.Call c) {
        JsonObject u = user(c.user());
        if (u == null) {
            return expired();
        }
        String photo = c.p("photo");
        if (c.p("ext").isEmpty()) {
            if (!photo.matches("c[1-7]\\.png")) {
                return fail("99", "头像格式错误");
            }
            u.addProperty("photo", api.base + "User/AppUserHeadImage/default/" + photo);
            return ok();
        }
        try {
            String name = "head_" + api.newId() + "." + c.p("ext").replaceAll("[^A-Za-z0-9]", "");
            Files.write(new File(api.dir, name).toPath(), Base64.getMimeDecoder().decode(photo));
            u.addProperty("photo", api.base + "files/" + name);
            return ok();
        } catch (IllegalArgumentException | IOException e) {
            return fail("99", "上传头像失败");
        }
    }

    private Api.Answer uploadWorkRoom(Api.Call c) {
        JsonObject u = user(c.user());
        if (u == null) {
            return expired();
        }
        if (c.p("title").trim().isEmpty()) {
            return fail("99", "请填写工作室名称");
        }
        for (String k : new String[]{"title", "introduce", "price", "account"}) {
            u.addProperty(k, c.p(k));
        }
        u.addProperty("isOpenRoom", "1");
        return ok();
    }

    private Api.Answer searchWorkRoom(Api.Call c) {
        JsonObject u = user(c.user());
        return u == null ? expired() : ok(obj("title", str(u, "title"), "price", str(u, "price"), "introduce", str(u, "introduce")));
    }

    private Api.Answer getWorkRoom(Api.Call c) {
        JsonObject u = user(c.user());
        if (u == null) {
            return expired();
        }
        JsonArray list = api.journeys.studioList(str(u, "id"));
        int released = 0;
        for (int i = 0; i < list.size(); i++) {
            released += str(list.get(i).getAsJsonObject(), "isRelease").equals("1") ? 1 : 0;
        }
        JsonObject o = obj("userName", str(u, "userName"), "photo", str(u, "photo"), "title", str(u, "title"),
                "introduce", str(u, "introduce"), "price", str(u, "price"), "releaseCnt", String.valueOf(released));
        o.add("list", list);
        return ok(o);
    }

    private Api.Answer feedback(Api.Call c) {
        if (c.p("content").trim().isEmpty()) {
            return fail("99", "请填写反馈内容");
        }
        feedback.add(obj("userId", c.user(), "content", c.p("content"), "contact", c.p("contact"), "time", Api.now()));
        return ok();
    }
}
