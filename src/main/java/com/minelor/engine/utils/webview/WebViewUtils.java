/*
 * Shows one web page inside the game's layout, placed in design coordinates that are scaled by the
 * device's width and height factors. All methods share the single static view. Creating a view
 * replaces any existing one, while hiding, moving, layer switching and destroying act on whichever
 * view is current. Hiding and moving do nothing once the view has been destroyed, so callers may
 * invoke them at any time.
 */
package com.minelor.engine.utils.webview;

import java.lang.reflect.Method;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.http.SslError;
import android.os.Build;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.minelor.engine.GameActivity;
import com.minelor.engine.utils.system.DebugUtil;
import com.minelor.engine.utils.system.DeviceInfo;

/**
 * WebView里的公共静态方法.
 */
public class WebViewUtils {
	private static final String
	TAG = "WebViewUtils";
	private static final boolean
	DEBUG = false;
	/**
	 * mWebView: 只有这一个webView
	 */
	private static WebView
	mWebView;
	/**
	 * webview_URL检查封装.
	 */
	static private String formatUrl(final String url) {
		String	new_URL	= url;
		if (!((url.startsWith("http://")) || (url.startsWith("https://")) || (url.startsWith("market://")))) {
			new_URL	= String.format("http://%s", url);
		}
		return new_URL;
	}
	/**
	 * 创建WebView.
	 *
	 */
	@SuppressWarnings("deprecation")
	public static void createWebView(String url, int x, int y, int width, int height) {
		// Removing and destroying the previous view first keeps the single-view rule, so repeated
		// calls never stack views in the layout.
		if (mWebView != null) {
			GameActivity.gameActivity.getGameLayout().removeView(mWebView);
			mWebView.destroy();
			mWebView = null;
		}
		mWebView = new WebView(GameActivity.gameActivity);
		// The compound assignment narrows the scaled product back to int by truncation; with a
		// scale of 1.5, x = 33 gives 49.
		width *= DeviceInfo.getWidthScale();
		height *= DeviceInfo.getHeightScale();
		x *= DeviceInfo.getWidthScale();
		y *= DeviceInfo.getHeightScale();
		// Margins inside the game's RelativeLayout place the top-left corner, and moveWebView
		// later relies on these params being RelativeLayout.LayoutParams.
		RelativeLayout.LayoutParams	layoutParams = new RelativeLayout.LayoutParams(width, height);
		layoutParams.leftMargin = x;
		layoutParams.topMargin = y;
		mWebView.setBackgroundColor(Color.TRANSPARENT);
		mWebView.setHorizontalScrollBarEnabled(false);
		// Load errors are only logged, while SSL errors wait on the user's choice in a dialog.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errCode, String des, String url) {
				DebugUtil.LogErr(TAG, String.format("WebView onReceivedError, errorCode: %d, description: %s, failingUrl: %s", errCode, des, url));
			}
			@Override
			public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error){
				AlertDialog.Builder builder = new AlertDialog.Builder(GameActivity.gameActivity);
				String message = "SSL Certificate error.";
				// Only the four listed primary errors get a specific text; any other code keeps
				// the generic message.
				switch (error.getPrimaryError()){
					case SslError.SSL_UNTRUSTED:
						message = "The certificate authority is not trusted.";
						break;
					case SslError.SSL_EXPIRED:
						message = "The certificate has expired.";
						break;
					case SslError.SSL_IDMISMATCH:
						message = "The certificate Hostname mismatch.";
						break;
					case SslError.SSL_NOTYETVALID:
						message = "The certificate is not yet valid.";
						break;
				}
				message += " Do you want to continue anyway?";
				builder.setTitle("SSL Certificate Error");
				builder.setMessage(message);
				// The handler stays pending until a button is pressed: continue calls proceed and
				// cancel calls cancel.
				builder.setPositiveButton("continue", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						handler.proceed();
					}
				});
				builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						handler.cancel();
					}
				});
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		});
		// The view is attached before its settings are applied and the page is loaded, so the page
		// loads into a view that is already placed.
		GameActivity.gameActivity.getGameLayout().addView(mWebView, layoutParams);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.loadUrl(formatUrl(url));
	}
	/**
	 * 设置层类型为软件渲染.
	 * Honeycomb(3.0)以前版本不存在setLayerType, 通过反射调用.
	 *
	 */
	public static void setLayerTypeToSoftware() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			try {
				// If no view exists, the null dereference throws inside the try and is only
				// logged, as is any reflection failure.
				Method method = mWebView.getClass().getMethod("setLayerType", new Class[] { int.class, Paint.class });
				method.invoke(mWebView, new Object[] { View.LAYER_TYPE_SOFTWARE, null });
			} catch (Exception e) {
				DebugUtil.LogException(TAG, e);
			}
		}
	}
	/**
	 * 隐藏或展现webView.
	 *
	 * @param hide true表示隐藏
	 */
	public static void hideWebView(boolean hide) {
		if (mWebView == null) {
			return;
		}
		if (hide) {
			// INVISIBLE keeps the view's layout space, so showing it again restores it at the same
			// position.
			mWebView.setVisibility(View.INVISIBLE);
		} else {
			mWebView.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * cleanup WebView resources.
	 *
     */
	public static void destroyWebView() {
		if (mWebView != null) {
			GameActivity.gameActivity.getGameLayout().removeView(mWebView);
			mWebView.destroy();
			mWebView = null;
		}
	}
	/**
	 * 移动WebView.
	 *
	 */
	public static void moveWebView(int x, int y) {
		if (mWebView != null) {
			// The cast holds because createWebView attached the view with RelativeLayout params;
			// only the margins change, and width and height stay as created.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mWebView.getLayoutParams();
			// Scaling matches creation but uses an explicit cast, so x = 33 at a scale of 1.5
			// again gives 49.
			params.leftMargin = (int) (x * DeviceInfo.getWidthScale());
			params.topMargin = (int) (y * DeviceInfo.getHeightScale());
			mWebView.setLayoutParams(params);
		}
	}
}
