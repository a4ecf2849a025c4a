/*
 * States are strings so the engine gets one of three answers, and "None" covers every case where
 * the window cannot tell yet.
 */
package com.minelor.engine.utils.Notch;

import android.os.Build;
import android.view.DisplayCutout;
import android.view.Window;
import android.view.WindowInsets;

/**
 * Notch state as the engine reads it: "true", "false", or "None" while it is not known yet.
 */
public class NotchUtils {
	/**
	 * Before the window is laid out nothing can be told, so the state starts unknown; from
	 * Android P on getHasNotchInAndroidP reads it from the window.
	 */
	public static String InitHasNotchScreen() {
		return "None";
	}

	public static String getHasNotchInAndroidP(Window window) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || window == null) {
			return "None";
		}
		// Insets are null while the decor view is not attached, so a call before layout gives
		// "None".
		WindowInsets insets = window.getDecorView().getRootWindowInsets();
		if (insets == null) {
			return "None";
		}
		DisplayCutout cutout = insets.getDisplayCutout();
		// A cutout with no bounding rects counts as no notch.
		return (cutout != null && !cutout.getBoundingRects().isEmpty()) ? "true" : "false";
	}
}
