/*
 * Thin wrappers that pass tag and message straight to android.util.Log at each level; LogException
 * writes the full stack trace at error level.
 */
package com.minelor.engine.utils.system;

import android.util.Log;

/**
 * Log helpers of the engine layer.
 */
public class DebugUtil {
	public static void LogErr(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void LogWarn(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void LogInfo(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void LogDebug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void LogVerbose(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void LogException(String tag, Throwable e) {
		Log.e(tag, Log.getStackTraceString(e));
	}
}
