// Stand-in for the Adjust SDK: keeps the config, the session state and each tracked event; the device id (adid) is made when the SDK first starts; a test's own call reports an attribution change or a deferred deep link to the config's listeners.
package com.adjust.sdk;

import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class Adjust {
    public static AdjustConfig config;
    public static boolean resumed;
    public static final List<AdjustEvent> events = Collections.synchronizedList(new ArrayList<AdjustEvent>());
    private static String adid;

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
        if (adid == null) {
            adid = UUID.randomUUID().toString().replace("-", "");
        }
    }

    public static void trackEvent(AdjustEvent event) {
        events.add(event);
    }

    public static void onResume() {
        resumed = true;
    }

    public static void onPause() {
        resumed = false;
    }

    /**
     * This stub makes the adid locally on the first onCreate, while Adjust's adid comes from its
     * server and is null until then.
     */
    public static String getAdid() {
        return adid;
    }

    /** The SDK's server reported a new attribution for this install. */
    public static void attributionChanged(AdjustAttribution attribution) {
        if (config.onAttributionChangedListener != null) {
            config.onAttributionChangedListener.onAttributionChanged(attribution);
        }
    }

    /** A deferred deep link came for this install: it is opened unless the listener says no. */
    public static void deferredDeeplink(Uri deeplink) {
        if (config.onDeeplinkResponseListener == null || config.onDeeplinkResponseListener.launchReceivedDeeplink(deeplink)) {
            config.context.startActivity(new Intent(Intent.ACTION_VIEW, deeplink).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
