package com.minelor.platformsdk.plugins;

/**
 * Callback for Adjust deferred deep links, set through
 * EventTracker.setAdjustDeeplinkResponseCallback.
 */
public interface AdjustDeeplinkResponseCallback {
}
