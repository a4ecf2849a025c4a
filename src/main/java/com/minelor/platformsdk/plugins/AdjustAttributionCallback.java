/*
 * AnalyticsAdjust logs the network and campaign of each attribution first, and then passes it on
 * only when a callback has been set.
 */
package com.minelor.platformsdk.plugins;

import com.adjust.sdk.AdjustAttribution;

/**
 * Callback for Adjust attribution changes, set through EventTracker.setAdjustAttributionCallback.
 */
public interface AdjustAttributionCallback {
    void onAttributionChanged(AdjustAttribution attribution);
}
