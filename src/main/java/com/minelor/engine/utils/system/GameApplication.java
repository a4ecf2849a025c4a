/*
 * Application subclass that installs itself as the default uncaught exception handler for every
 * thread when the process starts. On an uncaught throwable it logs the thread name and stack trace
 * through DebugUtil, then calls CommonUtils.killSelf, the current default handler and
 * System.exit(10) in turn, unless isIgnoredException accepts the throwable, in which case it only
 * logs a warning.
 */
package com.minelor.engine.utils.system;

import android.app.Application;
import android.content.res.Configuration;
import android.util.Log;

import com.minelor.engine.utils.common.CommonUtils;

/**
 * application level global class
 */
public class GameApplication extends Application implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "GameApplication";
	private static final boolean DEBUG = false;

	@Override
	public void onCreate() {
		super.onCreate();
		//register uncaught exception handler
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		if (!isIgnoredException(ex)) {
			DebugUtil.LogErr(TAG, String.format("Application crashed on thread: %s\n" +
					"with uncaught exception: %s",
					thread.getName(),
					Log.getStackTraceString(ex)));
			CommonUtils.killSelf();
			//default exception handler
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(thread, ex);
			System.exit(10);
		} else {
			DebugUtil.LogWarn(TAG, String.format("Ignoring on thread: %s\n,exception: %s",
					thread.getName(),
					Log.getStackTraceString(ex)));
		}
	}

	/**
	 * Returns false for every throwable, so uncaughtException always takes the log-and-exit
	 * branch.
	 */
	private boolean isIgnoredException(Throwable ex) {
		return false;
	}

}
