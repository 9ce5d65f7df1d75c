package com.fenlalix.boluoyouji.ui.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.EditText;

import com.fenlalix.boluoyouji.R;
import com.fenlalix.boluoyouji.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushRouteBookTest {

	@Test
	public void thePushedRouteBookPageBindsItAndSharesIt() throws Exception {
		String server = TestSupport.server();
		Application app = RuntimeEnvironment.getApplication();
		PushRouteBook push = Robolectric.buildActivity(PushRouteBook.class,
				new Intent(app, PushRouteBook.class).putExtra("journeyid", "J7")).setup().get();
		WebView web = push.findViewById(R.id.push_webview);
		ShadowWebView shadow = shadowOf(web);
		assertEquals(server + "main/lushushare.htm?isapp=1&lushuid=J7", shadow.getLastLoadedUrl());
		PushRouteBook.JsInteration page = (PushRouteBook.JsInteration) shadow.getJavascriptInterface("control");

		page.BindRouteBook("1");
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals("update", sent.get(sent.size() - 1).getAction());

		page.BindRouteBook("2");
		AlertDialog phone = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) phone.findViewById(R.id.phoneNum)).setText("13800000000");
		phone.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idleFor(50);
		assertEquals("javascript:BindRouteBook(\"13800000000\")", shadow.getLastLoadedUrl());

		page.shareRouteBook(server + "media/r.jpg", "北京三日", "故宫和长城");
		assertTrue(ShadowDialog.getLatestDialog() != phone);
	}
}
