/*
 * Holds the helpers the tests share: starting the server replacement, pumping the Robolectric main
 * looper, opening the app's user prefs, sending requests to the server replacement, and clearing a
 * process-wide store. call() and newUser() depend on server(), because every request URL is built
 * from the address it returns. idleUntil and idleFor alternate main-looper idling with 10 ms
 * sleeps, so work on other threads can post back to the main thread between rounds.
 */
package com.fenlalix.boluoyouji;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

/** Shared test support: the server replacement and the main looper. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts the server replacement once per JVM; the app reads its address from "app.server". */
    public static String server() {
        return stubserver.StubServer.ensureStarted();
    }

    /** Runs the main looper until the condition holds (the app's network answers arrive there). */
    public static void idleUntil(BooleanSupplier done) {
        // Fifteen seconds bounds the wait. The condition is checked right after each idle, so a
        // condition that already holds returns after one round without sleeping.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Idles the main looper for a while, letting background work answer. */
    public static void idleFor(long ms) {
        long end = System.currentTimeMillis() + ms;
        // The do-while runs the looper at least once, even when ms is 0 or negative.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < end);
    }

    /** The prefs the app keeps its user in (common.data.UserInfo). */
    public static SharedPreferences userPrefs(Context context) {
        return context.getSharedPreferences("sp_user", Context.MODE_PRIVATE);
    }

    /** Sends one request to the server replacement as the app's envelope does; returns the answer. */
    public static JSONObject call(String method, JSONObject parameters) throws Exception {
        // The envelope's userId comes from the parameters' own "userId" field. optString yields ""
        // when the parameters have none.
        return call(method, parameters.optString("userId"), parameters);
    }

    /** The same, with the envelope's userId given apart from the parameters. */
    public static JSONObject call(String method, String userId, JSONObject parameters) throws Exception {
        // The endpoint is the returned server address with ApiService.ashx appended directly.
        HttpURLConnection c = (HttpURLConnection) new URL(server() + "ApiService.ashx").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        JSONObject body = new JSONObject().put("method", method).put("userId", userId).put("parameters", parameters);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        // The "\A" delimiter matches only at the start of the input, so next() returns the whole
        // body as one token. An error status makes getInputStream throw before any parsing.
        try (InputStream in = c.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            return new JSONObject(scanner.useDelimiter("\\A").next());
        }
    }

    /** Registers a new account on the server replacement (phone, password "123456"); returns its user id. */
    public static String newUser(String phone) throws Exception {
        // Register is sent with the code that StubServer.lastCode reports for this phone, so this
        // first call has to run before it.
        call("NotRegisteredCheckAndSM", new JSONObject().put("phone", phone));
        JSONObject answer = call("Register", new JSONObject().put("phone", phone)
                .put("code", stubserver.StubServer.lastCode(phone)).put("password", "123456"));
        // getJSONObject and getString throw JSONException if the answer has no message.userId.
        return answer.getJSONObject("message").getString("userId");
    }

    /** The route-book store is one per process and keeps the storage path of the test that opened it first: drop it. */
    public static void resetRouteBookStore() throws Exception {
        // Setting the static "instance" field to null makes the next caller create a new store
        // with the current test's storage path. This depends on the field keeping exactly that
        // name.
        java.lang.reflect.Field instance = com.fenlalix.boluoyouji.database.OfflineMyDatabaseHelper.class
                .getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
