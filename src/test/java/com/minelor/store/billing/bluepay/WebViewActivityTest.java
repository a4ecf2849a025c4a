/*
 * Robolectric tests of the web pay page. WebViewActivity's static calls start the page with an
 * Intent from the game activity, and showPage builds the page from that Intent as Android would.
 * Only one page is shown at a time. WebViewRemove finishes the page, and the shown state clears
 * once the page is destroyed. Pages the WebView loads stay in it, while an sms: link goes to the
 * SMS app and the page closes when the user comes back.
 */
package com.minelor.store.billing.bluepay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dalrovel.seagame.CustomGameActivity;
import com.dalrovel.seagame.GameStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The web pay page as the engine drives it: WebViewActivity's static calls, the page started as
 * Android starts the Intent they send.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
	private static final String URL = "https://pay.example/order?id=42";

	private static ActivityController<WebViewActivity> showPage(CustomGameActivity game) {
		// The show call must succeed. The Intent it sends is taken from the game's started
		// activities, and setup() then runs the page up to resume.
		assertTrue(WebViewActivity.WebViewShowWithUrlString(URL));
		Intent intent = shadowOf(game).getNextStartedActivity();
		return Robolectric.buildActivity(WebViewActivity.class, intent).setup();
	}

	private static WebView webView(WebViewActivity page) {
		// The WebView is the first child of the page's content view.
		return (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void pageShownOnceThenRemoved() throws Exception {
		CustomGameActivity game = GameStart.launch();
		ActivityController<WebViewActivity> page = showPage(game);
		assertEquals(URL, shadowOf(webView(page.get())).getLastLoadedUrl());
		assertTrue(WebViewActivity.WebViewShown());
		// A second show while a page is up returns false.
		assertFalse(WebViewActivity.WebViewShowWithUrlString("https://pay.example/other"));
		assertEquals(game.getResources().getConfiguration().locale.getCountry(), WebViewActivity.WebViewCurrentCountryCode());

		assertTrue(WebViewActivity.WebViewRemove());
		assertTrue(page.get().isFinishing());
		// Only after the page is destroyed do shown and a second remove give false.
		page.pause().stop().destroy();
		assertFalse(WebViewActivity.WebViewShown());
		assertFalse(WebViewActivity.WebViewRemove());
	}

	@Test
	public void smsLinkOpensSmsAppAndClosesOnReturn() throws Exception {
		CustomGameActivity game = GameStart.launch();
		ActivityController<WebViewActivity> page = showPage(game);
		WebView view = webView(page.get());
		// false lets the WebView load the https page itself. true means the sms: link was taken
		// over, and the page starts an ACTION_SENDTO Intent with that Uri.
		assertFalse(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://pay.example/next"));
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "sms:10086?body=PAY42"));
		Intent sms = shadowOf(page.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals(Uri.parse("sms:10086?body=PAY42"), sms.getData());

		// Coming back to the page from the SMS app, restart, finishes it.
		page.pause().stop().restart();
		assertTrue(page.get().isFinishing());
		page.destroy();
	}
}
