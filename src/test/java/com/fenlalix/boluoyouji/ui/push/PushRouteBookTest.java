/*
 * Drives a tapped route-book push notification end to end: a UMessage naming PushRouteBook goes
 * through the push agent's own click handler, and the started intent is built into a real activity
 * whose WebView loads the share page. The page's JavaScript side is played by calling the
 * activity's "control" interface directly. The first half runs with no signed-in user, so the app
 * asks for a phone and passes it back to the page. The second half writes a user into prefs first,
 * so the URL carries that phone and the open AcMyLines list grows from one journey to two.
 */
package com.fenlalix.boluoyouji.ui.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.EditText;

import com.fenlalix.boluoyouji.R;
import com.fenlalix.boluoyouji.TestSupport;
import com.fenlalix.boluoyouji.ui.me.AcMyLines;
import com.fenlalix.boluoyouji.ui.me.RouteBookTest;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class PushRouteBookTest {

    /**
     * One application instance is shared by the push agent, the prefs and the activity launches,
     * so started activities can be read back from its shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aTappedPushOpensTheRouteBookToTakeIntoMyLinesOrShare() throws Exception {
        String server = TestSupport.server();
        // The journey is created under a third, freshly registered phone, so it starts out in
        // neither later user's own list.
        String jid = RouteBookTest.newJourney(TestSupport.newUser(phone()), "101");

        // no one signed in: the app asks for a phone and hands it to the page
        String typed = phone(), typedUser = TestSupport.newUser(typed);
        ShadowWebView web = tap(jid);
        // No phone parameter is appended here because nobody is signed in; compare the "&phone="
        // suffix checked in the second half.
        assertEquals(server + "main/lushushare.htm?isapp=1&lushuid=" + jid, web.getLastLoadedUrl());
        // "2" is the request that makes the app show its phone dialog, which is then read back as
        // the latest dialog.
        page(web).BindRouteBook("2");
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.phoneNum)).setText(typed);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the posted javascript: load run before the last loaded URL is checked.
        TestSupport.idleFor(50);
        assertEquals("javascript:BindRouteBook(\"" + typed + "\")", web.getLastLoadedUrl());
        take(web, jid, typed);
        // A type "1" query for the typed user returns exactly one entry once the page's binding
        // has gone through.
        assertEquals(1, RouteBookTest.ask("GetTravelByUser", "userId", typedUser, "type", "1")
                .getJSONObject("message").getJSONArray("list").length());
        page(web).shareRouteBook(server + "media/r.jpg", "北京三日", "故宫和长城");
        // A new latest dialog shows sharing opened its own dialog instead of reusing the phone
        // prompt.
        assertTrue(ShadowDialog.getLatestDialog() != ask);

        // signed in with a phone: my lines list it after the app's refresh broadcast
        String mine = phone(), me = TestSupport.newUser(mine);
        RouteBookTest.newJourney(me, "102");
        // commit() writes synchronously, so AcMyLines sees this user when it is built on the next
        // line.
        TestSupport.userPrefs(app).edit().putString("userid", me).putString("phone", mine).commit();
        RecyclerView lines = Robolectric.buildActivity(AcMyLines.class, new Intent(app, AcMyLines.class).putExtra("title", "地图攻略"))
                .setup().get().findViewById(R.id.rv_mylines);
        // Waits for the list to load the user's own journey "102" before the route book is taken.
        TestSupport.idleUntil(() -> lines.getAdapter().getItemCount() == 1);
        web = tap(jid);
        assertTrue(web.getLastLoadedUrl().endsWith("&phone=" + mine));
        take(web, jid, mine);
        TestSupport.idleUntil(() -> lines.getAdapter().getItemCount() == 2);
    }

    private static String phone() {
        // "13" plus nine zero-padded digits of nanoTime modulo 10^9, always 11 characters; e.g. a
        // nanoTime ending in 000042117 gives "13000042117".
        return String.format("13%09d", System.nanoTime() % 1000000000L);
    }

    /** The push service's part: a notification for the route book arrives and is tapped (the app's own click handler). */
    private ShadowWebView tap(String jid) {
        UMessage msg = new UMessage();
        msg.activity = PushRouteBook.class.getName();
        msg.extra.put("journeyid", jid);
        // openActivity starts the named activity with the message's extras; the intent is only
        // recorded by the shadow, not run.
        PushAgent.getInstance(app).getNotificationClickHandler().openActivity(app, msg);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(PushRouteBook.class.getName(), next.getComponent().getClassName());
        // Building the recorded intent runs the activity's setup, so its WebView has already
        // loaded the page when the shadow is returned.
        return shadowOf((WebView) Robolectric.buildActivity(PushRouteBook.class, next).setup().get().findViewById(R.id.push_webview));
    }

    private static PushRouteBook.JsInteration page(ShadowWebView web) {
        return (PushRouteBook.JsInteration) web.getJavascriptInterface("control");
    }

    /** The page's part in taking it (lushushare.htm's BindRouteBook): RouteBanding for the phone, then control.BindRouteBook("1"). */
    private static void take(ShadowWebView web, String jid, String phone) throws Exception {
        // "00" is the success status the server returns for the binding.
        assertEquals("00", TestSupport.call("RouteBanding", new JSONObject().put("journeyId", jid).put("phone", phone)).getString("status"));
        page(web).BindRouteBook("1");
    }
}
