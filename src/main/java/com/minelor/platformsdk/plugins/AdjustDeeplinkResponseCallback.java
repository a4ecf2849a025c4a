/*
 * AnalyticsAdjust asks this about every deferred deep link, and the boolean that comes back goes
 * straight back to the Adjust SDK.
 */
package com.minelor.platformsdk.plugins;

import android.net.Uri;

/**
 * Callback for Adjust deferred deep links, set through
 * EventTracker.setAdjustDeeplinkResponseCallback. Returning true lets the SDK open the link.
 */
public interface AdjustDeeplinkResponseCallback {
    boolean launchReceivedDeeplink(Uri deeplink);
}
