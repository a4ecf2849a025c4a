/*
 * Static logging front for the analytics layer. Every level writes under one shared tag, and only
 * while the flag set through setDebugMode is true, so nothing is printed until a caller turns
 * debug mode on.
 */
package com.minelor.platformsdk;

import android.util.Log;

/**
 * Log of the analytics layer, under the tag "TGTS". Quiet unless debug mode is on.
 */
public class AnalyticsLogger {

	private static final String TAG = "TGTS";
	/**
	 * Volatile, so a change made on one thread is seen by logging calls on other threads.
	 */
	private static volatile boolean _debugMode = false;

	public static void setDebugMode(boolean debugMode) {
		_debugMode = debugMode;
	}

	public static void ALog(String msg) {
		if (_debugMode) {
			Log.println(Log.ASSERT, TAG, msg);
		}
	}

	public static void ELog(String msg) {
		if (_debugMode) {
			Log.e(TAG, msg);
		}
	}

	public static void WLog(String msg) {
		if (_debugMode) {
			Log.w(TAG, msg);
		}
	}

	public static void ILog(String msg) {
		if (_debugMode) {
			Log.i(TAG, msg);
		}
	}

	public static void DLog(String msg) {
		if (_debugMode) {
			Log.d(TAG, msg);
		}
	}

	public static void VLog(String msg) {
		if (_debugMode) {
			Log.v(TAG, msg);
		}
	}
}
