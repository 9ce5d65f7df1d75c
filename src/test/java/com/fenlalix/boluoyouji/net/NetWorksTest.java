/*
 * Tests NetWorks on three paths: a request answered by a local HTTP listener, the guards that stop
 * a call before it is sent, and a "04" answer that opens the login screen. The shared callBack
 * stores either the exception or the parsed message in answer, and the tests poll that field. The
 * listener copies the request body and Content-Type into fields so they can be asserted
 * afterwards. tearDown removes the proxy properties, stops the listener and evicts OkHttp's pooled
 * connections, so a later test never reuses a socket to the stopped proxy.
 */
package com.fenlalix.boluoyouji.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.fenlalix.boluoyouji.R;
import com.fenlalix.boluoyouji.TestSupport;
import com.fenlalix.boluoyouji.ui.customTrip.AddSpotActivity;
import com.fenlalix.boluoyouji.ui.me.AcLogin;
import com.sun.net.httpserver.HttpServer;
import com.zhy.http.okhttp.OkHttpUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import okhttp3.Call;

@RunWith(RobolectricTestRunner.class)
public class NetWorksTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private String request;
    private String contentType;
    private Object answer;

    /**
     * onResponse calls super first, so the inherited handling runs before anything is recorded.
     * Only getMessage's result lands in answer, not the whole response.
     */
    private final MyStringCallBackInner callBack = new MyStringCallBackInner() {
        @Override
        public void onError(Call call, Exception e, int id) {
            answer = e;
        }

        @Override
        public void onResponse(String response, int id) {
            super.onResponse(response, id);
            answer = new ParseJsonToClass(response).getMessage();
        }
    };

    @After
    public void tearDown() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("http.nonProxyHosts");
        if (server != null) {
            server.stop(0);
            OkHttpUtils.getInstance().getOkHttpClient().connectionPool().evictAll();
        }
    }

    /** A request goes out in the envelope, and its answer is read back on the main thread. */
    @Test
    public void sendsTheEnvelopeAndReadsTheAnswer() throws Exception {
        // Port 0 lets the OS pick any free port. The test reads it back later through
        // getAddress().getPort().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            // Reads the whole request body in 1 KB chunks until read returns -1.
            for (int n; (n = in.read(buf)) != -1; ) {
                body.write(buf, 0, n);
            }
            request = body.toString("UTF-8");
            contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            // A canned Login answer with status "00". The callback is expected to reduce it to
            // "7", the userId inside message.
            byte[] out = ("{\"status\":\"00\",\"text\":\"\",\"sessionId\":\"?\",\"method\":\"Login\",\"timestamp\":\"t\","
                    + "\"message\":{\"userId\":\"7\"}}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        // The app's API address is fixed once per process (the server replacement); this listener
        // takes the request as the HTTP proxy instead.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        // The JVM's default nonProxyHosts exempts local hosts. An empty value sends a local API
        // address through this proxy as well.
        System.setProperty("http.nonProxyHosts", "");
        // Pooled connections were opened before the proxy was set. Evicting them forces a new
        // connection that goes through the proxy.
        OkHttpUtils.getInstance().getOkHttpClient().connectionPool().evictAll();

        new NetWorks(context).login(callBack, new JSONObject().put("userName", "13800000000").put("password", "pw"));
        // The answer is delivered on the main thread, so the callback runs only while the looper
        // is idled.
        TestSupport.idleUntil(() -> answer != null);

        assertEquals("7", answer);
        assertEquals("application/json; charset=utf-8", contentType);
        JSONObject envelope = new JSONObject(request);
        assertEquals("Login", envelope.getString("method"));
        assertEquals("?", envelope.getString("sessionId"));
        // No user is stored in this test's prefs, and the envelope is expected to carry "?" for
        // both sessionId and userId.
        assertEquals("?", envelope.getString("userId"));
        assertEquals("0", envelope.getString("phoneType"));
        assertEquals("13800000000", envelope.getJSONObject("parameters").getString("userName"));
    }

    /** Without network, or without parameters, nothing is sent: the user gets the tip, the callback nothing. */
    @Test
    public void guardsShowTheirTipAndSendNothing() throws Exception {
        NetWorks netWorks = new NetWorks(context);
        // Null parameters get the parameter tip, and this happens before any network check.
        netWorks.login(callBack, null);
        assertEquals(context.getString(R.string.tip_net_param_error), ShadowToast.getTextOfLatestToast());

        // Clearing the active network info sends the next call, which has valid parameters, into
        // the no-network branch.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        netWorks.getUser(callBack, new JSONObject().put("userId", "7"));
        assertEquals(context.getString(R.string.tip_net_no_net), ShadowToast.getTextOfLatestToast());

        // Idling afterwards shows that nothing was queued, because answer stays null.
        TestSupport.idleFor(300);
        assertNull(answer);
    }

    /** An answer "04" (the stored login names no account) sends the user to the login screen (MyStringCallBack). */
    @Test
    public void anExpiredLoginGoesToTheLoginScreen() {
        TestSupport.server();
        // This user id was never registered on the server replacement, and the test expects it to
        // produce the "04" answer.
        TestSupport.userPrefs(context).edit().putString("userid", "no-such-user").commit();
        AddSpotActivity a = Robolectric.buildActivity(AddSpotActivity.class).setup().get();
        ((AddSpotActivity.JsInteration) shadowOf((WebView) a.findViewById(R.id.add_spot_webview)).getJavascriptInterface("control"))
                .setLocation("139.70,35.69");
        TestSupport.idleFor(20);
        ((EditText) a.findViewById(R.id.add_spot_name_text)).setText("我的小店");
        // The header's right button submits the spot. The request carries the unknown user id, so
        // the answer goes through the login redirect.
        a.findViewById(R.id.bt_header_right).performClick();
        // peek leaves the Intent queued, so getNextStartedActivity can still take it on the next
        // line.
        TestSupport.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(AcLogin.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
