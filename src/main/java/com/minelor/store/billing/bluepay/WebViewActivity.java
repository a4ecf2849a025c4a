/*
 * A full-screen WebView activity that loads the URL passed in the "urlString" extra and hands any
 * URL starting with "sms" to the system through ACTION_SENDTO. Once such a link has been opened,
 * the activity finishes when it is restarted. A static reference to the live instance is set in
 * onCreate and cleared in onDestroy. Static helpers use it to report whether the view is shown, to
 * refuse a second launch and to close it.
 */
package com.minelor.store.billing.bluepay;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.minelor.store.PFPay;

public class WebViewActivity extends Activity {
    /**
     * Refers to the current instance only between onCreate and onDestroy, and is null otherwise.
     */
    private static WebViewActivity sWebViewActivity = null;
    /**
     * Set once an SMS intent has been started and checked in onRestart.
     */
    private boolean mSmsActivityOpened = false;
    private WebView mWebView = null;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sWebViewActivity = this;
        mWebView = new WebView(this);
        setContentView(mWebView);
        // The client is installed before loadUrl, so navigations from the loaded page pass through
        // handleSmsUrl.
        bridgeWebPage(mWebView);
        String urlString = getIntent().getStringExtra("urlString");
        if (urlString != null) {
            mWebView.loadUrl(urlString);
        }
    }

    protected void onRestart() {
        super.onRestart();
        // onRestart runs when the activity returns from being stopped, for example after the SMS
        // app; the view closes only if an SMS link was opened.
        if (mSmsActivityOpened) {
            finish();
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        sWebViewActivity = null;
    }

    private void bridgeWebPage(WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (handleSmsUrl(url)) {
                    return true;
                }
                return false;
            }

            // The String overload serves older API levels and this overload serves N and later;
            // both delegate to handleSmsUrl.
            @TargetApi(Build.VERSION_CODES.N)
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (handleSmsUrl(request.getUrl().toString())) {
                    return true;
                }
                return false;
            }

            private boolean handleSmsUrl(String url) {
                // Matches any URL that begins with "sms"; returning true stops the WebView from
                // loading it itself.
                if (url == null || !url.startsWith("sms")) {
                    return false;
                }
                startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
                mSmsActivityOpened = true;
                return true;
            }
        });
    }

    public static String WebViewCurrentCountryCode() {
        Activity activity = PFPay.getMainActivity();
        if (activity == null) {
            return "";
        }
        // The country of the main activity's configured locale, or "" when there is no activity.
        return activity.getResources().getConfiguration().locale.getCountry();
    }

    public static boolean WebViewShowWithUrlString(String urlString) {
        Activity activity = PFPay.getMainActivity();
        if (activity == null) {
            return false;
        }
        // Returns false while an instance exists, so the helper does not start a second one.
        if (sWebViewActivity != null) {
            return false;
        }
        Intent webViewIntent = new Intent(activity, WebViewActivity.class);
        webViewIntent.putExtra("urlString", urlString);
        activity.startActivity(webViewIntent);
        return true;
    }

    public static boolean WebViewRemove() {
        if (sWebViewActivity != null) {
            // finish is asynchronous and the reference is cleared only in onDestroy, so
            // WebViewShown can stay true for a short time afterward.
            sWebViewActivity.finish();
            return true;
        }
        return false;
    }

    public static boolean WebViewShown() {
        return sWebViewActivity != null;
    }

    public static void WebViewFinilize() {
        WebViewRemove();
    }

    /**
     * No setup is needed, so this always returns true.
     */
    public static boolean WebViewInitialize() {
        return true;
    }
}
