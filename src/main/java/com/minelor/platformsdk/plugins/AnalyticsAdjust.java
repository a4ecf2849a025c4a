package com.minelor.platformsdk.plugins;

import com.minelor.platformsdk.Analytics;

/**
 * Adjust plugin, loaded by AnalyticsManager for the "Adjust" key. It keeps the callbacks that
 * the game sets through EventTracker.
 */
public class AnalyticsAdjust extends Analytics {
    private AdjustAttributionCallback attributionCallback;
    private AdjustDeeplinkResponseCallback deeplinkResponseCallback;

    public void setAttributionCallback(AdjustAttributionCallback callback) {
        attributionCallback = callback;
    }

    public void setDeeplinkResponseCallback(AdjustDeeplinkResponseCallback callback) {
        deeplinkResponseCallback = callback;
    }
}
