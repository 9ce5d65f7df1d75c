package com.fenlalix.boluoyouji;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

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
}
