/*
 * Connects the analytics plugin hooks to the Adjust SDK. onCreate has to run first: it builds the
 * SDK config from the entry's AppToken and from the product environment, and then starts Adjust.
 * onResume and onPause pass the lifecycle on so that the SDK can follow sessions. The two callback
 * fields are read inside the SDK listeners at the moment each event arrives, so a callback set
 * after onCreate still takes effect.
 */
package com.minelor.platformsdk.plugins;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnDeeplinkResponseListener;
import com.minelor.platformsdk.Analytics;
import com.minelor.platformsdk.AnalyticsManager;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Adjust plugin, loaded by AnalyticsManager for the "ADJUST" key ("ADJUST_TEST" in the test
 * environment, which reports to Adjust's sandbox). Events go out by their token in the entry's
 * EventTokens, purchases by its PurchaseToken with their revenue. The SDK's attribution changes
 * and deferred deep links go to the callbacks that the game sets through EventTracker.
 */
public class AnalyticsAdjust extends Analytics {
    /**
     * Both fields stay null until their setters run, and the listeners in onCreate check for null
     * on every event.
     */
    private AdjustAttributionCallback attributionCallback;
    private AdjustDeeplinkResponseCallback deeplinkResponseCallback;

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
        Log.i("TGTS", "Adjust onCreate");
        // Only the exact value "test" chooses the sandbox; any other value, null included, reports
        // to production.
        String environment = "test".equals(AnalyticsManager.sharedInstance().getProductEnv())
                ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION;
        AdjustConfig config = new AdjustConfig(activity.getApplicationContext(), getInfo().optString("AppToken"), environment);
        config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution attribution) {
                Log.d("TGTS", "Adjust attribution: " + attribution.network + " " + attribution.campaign);
                if (attributionCallback != null) {
                    attributionCallback.onAttributionChanged(attribution);
                }
            }
        });
        // Without a callback the SDK opens the deep link itself.
        config.setOnDeeplinkResponseListener(new OnDeeplinkResponseListener() {
            @Override
            public boolean launchReceivedDeeplink(Uri deeplink) {
                return deeplinkResponseCallback == null || deeplinkResponseCallback.launchReceivedDeeplink(deeplink);
            }
        });
        Adjust.onCreate(config);
    }

    @Override
    public void trackEvent(String eventName, HashMap<String, Object> eventValues) {
        // Only events named in EventTokens are sent.
        JSONObject tokens = getInfo().optJSONObject("EventTokens");
        // optString gives "" both when the name is absent and when EventTokens is missing, and the
        // length check then drops the event. eventValues are never passed to Adjust.
        String token = tokens == null ? "" : tokens.optString(eventName);
        if (token.length() > 0) {
            Adjust.trackEvent(new AdjustEvent(token));
        }
    }

    @Override
    public void trackPurchase(String orderId, String productId, double price, int quantity, String receipt) {
        ILog("trackPurchase(" + orderId + "," + productId + "," + price + "," + quantity + "," + receipt + ")");
        AdjustEvent event = new AdjustEvent(getInfo().optString("PurchaseToken"));
        // Revenue is the total for the order: for example, price 2.5 with quantity 2 reports 5.0
        // in the plugin's currency. orderId and receipt only go to the log.
        event.setRevenue(price * quantity, getCurrency());
        Adjust.trackEvent(event);
    }

    @Override
    public void onResume() {
        Adjust.onResume();
    }

    @Override
    public void onPause() {
        Adjust.onPause();
    }

    @Override
    public String getUID(String type) {
        // The type argument is ignored, so every request returns Adjust's device id.
        return Adjust.getAdid();
    }

    /**
     * This can be called before or after onCreate, because the listener reads the field each time
     * an attribution changes.
     */
    public void setAttributionCallback(AdjustAttributionCallback callback) {
        attributionCallback = callback;
    }

    public void setDeeplinkResponseCallback(AdjustDeeplinkResponseCallback callback) {
        deeplinkResponseCallback = callback;
    }
}
