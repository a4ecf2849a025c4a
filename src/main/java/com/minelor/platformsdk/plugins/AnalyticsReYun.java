/*
 * Sends events and purchases to the ReYun Tracking SDK, which onCreate starts with the AppKey
 * setting and a fixed default channel and which onDestroy shuts down. Each event name is
 * translated through the EventTokens object in the plugin's info, and only that token is sent.
 */
package com.minelor.platformsdk.plugins;

import android.app.Activity;
import android.util.Log;

import com.reyun.tracking.sdk.Tracking;
import com.minelor.platformsdk.Analytics;

import java.util.HashMap;

import org.json.JSONException;

public class AnalyticsReYun extends Analytics {

    @Override
    public void onCreate(Activity activity)
    {
        Log.i("TGTS", "ReYun onCreate");
        // Debug mode is switched on right after init, whatever the base class's settings.
        Tracking.initWithKeyAndChannelId(activity, getInfo().optString("AppKey"), "_default_");
        Tracking.setDebugMode(true);
    }

    @Override
    public void trackEvent(String eventName, HashMap<String, Object> eventValues)
    {
        Log.i("TGTS", "ReYun track event");
        try {
            // The event values are ignored. A name missing from EventTokens, or a missing
            // EventTokens object, throws JSONException, which is printed, and nothing is sent.
            Tracking.setEvent(getInfo().getJSONObject("EventTokens").getString(eventName));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void trackPurchase(String orderId, String productId, double price, int quantity, String receipt)
    {
        Log.i("TGTS", "ReYun track purchase");
        // The amount is price × quantity as a float, e.g. 2.5 × 4 = 10.0.
        Tracking.setPayment(receipt, "GooglePlay", "USD", (float)price * (float)quantity);
    }

    @Override
    public void onDestroy()
    {
        Log.i("TGTS", "ReYun on destroy");
        // Shuts down the SDK that onCreate started.
        Tracking.exitSdk();
    }

}
