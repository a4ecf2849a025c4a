package com.minelor.platformsdk.plugins;

/**
 * Callback for Adjust attribution changes, set through EventTracker.setAdjustAttributionCallback.
 */
public interface AdjustAttributionCallback {
}
