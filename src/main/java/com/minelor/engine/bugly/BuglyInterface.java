/*
 * Static bridge from game code to Bugly crash reporting: init and purge start and release a native
 * counterpart through JNI, while the other methods pass logs, caught-error reports and user
 * identifiers straight to the Bugly SDK. purge does not release the native side on the caller's
 * thread; it queues the release task on uGLThread and on mGLView, each one that is non-null.
 */
package com.minelor.engine.bugly;

import com.minelor.engine.GameActivity;
import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;

public class BuglyInterface {

	private final static String TAG = "BuglyInterface";

	private static native void initJNI();

	private static native void releaseJNI();

	public static void init() {
		initJNI();
	}

	/**
	 * Does nothing when there is no GameActivity, and the release runs only later, when a queue
	 * processes the task, not before this method returns.
	 */
	public static void purge() {
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				releaseJNI();
			}
		};
		if (GameActivity.gameActivity != null) {
			if (GameActivity.gameActivity.uGLThread != null) {
				GameActivity.gameActivity.uGLThread.queueEvent(runnable);
			}
			if (GameActivity.gameActivity.mGLView != null) {
				GameActivity.gameActivity.mGLView.queueEvent(runnable);
			}
		}
	}

	/**
	 * Wraps the text in a new Exception, so the report carries the stack trace of this call site
	 * rather than that of any real failure.
	 */
	public static void sendCustomBugly(String info) {
		CrashReport.postCatchedException(new Exception(info));
	}
	
	public static void sendErrorLog(String logInfo){
		BuglyLog.e(TAG, logInfo);
	}
	
	public static void sendWarnLog(String logInfo){
		BuglyLog.w(TAG, logInfo);
	}
	
	public static void sendInfoLog(String logInfo){
		BuglyLog.i(TAG, logInfo);
	}
	
	public static void sendDebugLog(String logInfo){
		BuglyLog.d(TAG, logInfo);
	}
	
	public static void sendVerboseLog(String logInfo){
		BuglyLog.v(TAG, logInfo);
	}
	
	public static void setBuglyPlayerId(String playerId){
		CrashReport.setUserId(playerId);
	}
	
	/**
	 * The activity is needed only for its application context; when there is none, the pair is
	 * dropped without notice.
	 */
	public static void setBuglyUserData(String key, String value){
		if (GameActivity.gameActivity != null) {
			CrashReport.putUserData(GameActivity.gameActivity.getApplicationContext(), key, value);
		}
	}

	public static void testCrash() {
		 CrashReport.testJavaCrash();
	}

}
