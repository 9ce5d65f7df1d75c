/*
 * Runs the app from its launcher entry through at most six screens, each started from the Intent
 * the previous screen fired. Before the first screen, start.as seeds the user prefs: "first"
 * leaves them as they are, any other value marks first run as done, and "loggedIn" also registers
 * a user on the server replacement and stores its id. For each screen the main looper idles for
 * three seconds, then the visible texts are printed and the decor view is drawn into
 * target/screens/step-SimpleName.png.
 */
package com.fenlalix.boluoyouji;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlalix.boluoyouji.ui.LoadingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: runs the app from its launcher with the server replacement, follows the screens its own code
 * opens, prints each with its texts and writes a PNG of it to target/screens. -Dstart.as=first|loggedOut|loggedIn.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The server must already be up when the loading screen starts, because that screen may
        // call it at once.
        TestSupport.server();
        Application app = RuntimeEnvironment.getApplication();
        String as = System.getProperty("start.as", "first");
        if (!as.equals("first")) {
            TestSupport.userPrefs(app).edit().putBoolean("APP_IS_FIRST_RUN", false).apply();
        }
        if (as.equals("loggedIn")) {
            TestSupport.userPrefs(app).edit().putString("IsLogin", "1")
                    .putString("userid", TestSupport.newUser("13900000001")).apply();
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, LoadingActivity.class);
        // The cap of six stops two screens that open each other from looping forever. The loop
        // also ends as soon as a screen starts nothing.
        for (int step = 1; intent != null && step <= 6; step++) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            TestSupport.idleFor(3000);
            System.out.println("== " + step + ": " + activity.getClass().getName());
            View root = activity.getWindow().getDecorView();
            printTexts(root);
            File png = new File(dir, step + "-" + activity.getClass().getSimpleName() + ".png");
            // A view that was never laid out reports 0 by 0, and createBitmap rejects a zero size,
            // so each side is clamped to at least 1.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                    Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            FileOutputStream out = new FileOutputStream(png);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("   screen: " + png.getPath());
            // Starts made through the activity are checked first. Starts made through the
            // application context are the fallback.
            intent = shadowOf(activity).getNextStartedActivity();
            if (intent == null) {
                intent = shadowOf(app).getNextStartedActivity();
            }
        }
    }

    /**
     * Depth-first walk that prints every non-empty TextView text, which includes buttons and edit
     * fields. A view that is not VISIBLE is skipped together with its whole subtree.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
