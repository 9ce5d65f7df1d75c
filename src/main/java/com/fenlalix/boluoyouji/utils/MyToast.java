/*
 * Shows short toasts from any thread. Calls made off the main thread are posted to the main
 * looper. The one static toast is cancelled before each new one, so a fresh message replaces the
 * old one instead of waiting in the queue.
 */
package com.fenlalix.boluoyouji.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 提示框。One toast at a time; callable from any thread (off the main thread it is posted there).
 */
public class MyToast {
    /**
     * Bound to the main looper, so posted work always runs on the UI thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Shared by every caller. showToast and showIconToast only change it inside runOnMain, that
     * is, on the main thread.
     */
    private static Toast toast;

    public static void showToast(final String text, Context context) {
        // The application context is kept so that a toast held in the static field does not hold
        // an Activity.
        final Context ctx = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        runOnMain(new Runnable() {
            @Override
            public void run() {
                cancelToast();
                toast = Toast.makeText(ctx, text, Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }

    /** A toast with the icon iconRes above the text. */
    public static void showIconToast(final int iconRes, final String text, Context context) {
        final Context ctx = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        runOnMain(new Runnable() {
            @Override
            public void run() {
                cancelToast();
                toast = Toast.makeText(ctx, text, Toast.LENGTH_SHORT);
                // A TextView with its icon as the top compound drawable replaces the standard
                // toast layout, so the icon sits above the centered text.
                TextView view = new TextView(ctx);
                view.setText(text);
                view.setGravity(Gravity.CENTER);
                view.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
                toast.setView(view);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    public static void cancelToast() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    private static void runOnMain(Runnable r) {
        // Already on the main thread: run now, so the toast appears in the order of the calls.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }
}
