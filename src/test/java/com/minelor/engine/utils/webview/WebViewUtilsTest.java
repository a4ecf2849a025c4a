/*
 * Tests WebViewUtils, which places one WebView in the game layout at coordinates scaled by
 * DeviceInfo's width and height scales. It also hides, moves and destroys that view, and after an
 * SSL error it asks the player through an AlertDialog whether to go on. webView() fails if two
 * WebViews are ever present, so a second createWebView must replace the first.
 */
package com.minelor.engine.utils.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.dalrovel.seagame.GameStart;
import com.minelor.engine.GameActivity;
import com.minelor.engine.utils.system.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WebViewUtilsTest {
	/**
	 * Scans the game layout's direct children and returns its only WebView, or null when there is
	 * none.
	 */
	private static WebView webView() {
		ViewGroup layout = GameActivity.gameActivity.getGameLayout();
		WebView found = null;
		for (int i = 0; i < layout.getChildCount(); i++) {
			if (layout.getChildAt(i) instanceof WebView) {
				assertNull("one web view at a time", found);
				found = (WebView) layout.getChildAt(i);
			}
		}
		return found;
	}

	@Test
	public void createsHidesMovesAndDestroysTheWebView() throws Exception {
		GameStart.launch();
		float ws = DeviceInfo.getWidthScale();
		float hs = DeviceInfo.getHeightScale();
		WebViewUtils.createWebView("https://first.example/", 0, 0, 10, 10);
		WebView first = webView();
		WebViewUtils.createWebView("news.example/today", 100, 200, 300, 400);
		WebView view = webView();
		assertNotSame(first, view);
		assertEquals("http://news.example/today", shadowOf(view).getLastLoadedUrl());
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
		// Each size and margin is the argument times the matching scale, truncated by the int
		// cast; with a width scale of 1.5, a width of 300 becomes 450 and a left margin of 100
		// becomes 150.
		assertEquals((int) (300 * ws), lp.width);
		assertEquals((int) (400 * hs), lp.height);
		assertEquals((int) (100 * ws), lp.leftMargin);
		assertEquals((int) (200 * hs), lp.topMargin);

		WebViewUtils.hideWebView(true);
		assertEquals(View.INVISIBLE, view.getVisibility());
		WebViewUtils.hideWebView(false);
		assertEquals(View.VISIBLE, view.getVisibility());
		WebViewUtils.moveWebView(50, 60);
		// lp was read before the move, so these checks show that moveWebView edits the existing
		// layout params in place.
		assertEquals((int) (50 * ws), lp.leftMargin);
		assertEquals((int) (60 * hs), lp.topMargin);
		WebViewUtils.destroyWebView();
		assertNull(webView());
	}

	@Test
	public void sslErrorAsksWhetherToProceed() throws Exception {
		GameStart.launch();
		WebViewUtils.createWebView("https://expired.example/", 0, 0, 10, 10);
		// A one-element array lets the anonymous handler record which answer it got.
		final String[] answer = new String[1];
		SslErrorHandler handler = new SslErrorHandler() {
			@Override
			public void proceed() {
				answer[0] = "proceed";
			}

			@Override
			public void cancel() {
				answer[0] = "cancel";
			}
		};
		WebView view = webView();
		// The cast picks the SslCertificate constructor, since a bare null would match more than
		// one overload.
		SslError error = new SslError(SslError.SSL_EXPIRED, (android.net.http.SslCertificate) null, "https://expired.example/");

		shadowOf(view).getWebViewClient().onReceivedSslError(view, handler, error);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("The certificate has expired. Do you want to continue anyway?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets anything the button click posts run before the handler's answer is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("proceed", answer[0]);

		shadowOf(view).getWebViewClient().onReceivedSslError(view, handler, error);
		dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("cancel", answer[0]);
		assertFalse(dialog.isShowing());
		WebViewUtils.destroyWebView();
	}
}
