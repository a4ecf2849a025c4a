package com.minelor.engine.utils.common;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Process;
import android.provider.MediaStore;

import androidx.core.content.ContextCompat;

import com.minelor.engine.GameActivity;
import com.minelor.engine.utils.system.DebugUtil;

import java.util.Arrays;

public class CommonUtils {
	private static final String TAG = "CommonUtils";

	/** The permissions the start asks for with request code 1. */
	public static final String[] PERMISSIONS = {
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE
	};
	public static final int REQUEST_TAKE_PHOTO = 100;

	/** Set once the start has asked for the permissions, so it asks only once. */
	public static boolean isRequestPermission = false;
	public static String gcmToken = "";

	public static boolean isAllGranted() {
		for (String permission : PERMISSIONS) {
			if (ContextCompat.checkSelfPermission(GameActivity.gameActivity, permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	public static void grantPermission() {
		isRequestPermission = true;
		GameActivity.gameActivity.requestPermissions(PERMISSIONS, 1);
	}

	public static void beginTakePhoto() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		GameActivity.gameActivity.startActivityForResult(intent, REQUEST_TAKE_PHOTO);
	}

	/** Hands an event of the platform layer to the engine. */
	public static native void onCustomEngineEvent(String event, String data);

	/** Builds that are not debuggable report to the production trackers. */
	public static boolean useProductionTrackMode() {
		return (GameActivity.gameActivity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0;
	}

	/** Whether the game data archive ships in the assets. */
	public static boolean bundleInAsset() {
		try {
			return Arrays.asList(GameActivity.gameActivity.getAssets().list("")).contains("minelor.zip");
		} catch (Exception e) {
			DebugUtil.LogException(TAG, e);
			return false;
		}
	}

	public static void killSelf() {
		Process.killProcess(Process.myPid());
	}

	public static void setGCMToken(String token) {
		gcmToken = token;
	}

	/** Runs r on the engine's thread: Unity's when Unity runs the engine, else the GL view's. */
	public static void runOnGLThread(Runnable r) {
		if (GameActivity.gameActivity.uGLThread != null) {
			GameActivity.gameActivity.uGLThread.queueEvent(r);
		} else if (GameActivity.gameActivity.mGLView != null) {
			GameActivity.gameActivity.mGLView.queueEvent(r);
		}
	}

	/**
	 * Without a market package url is opened as it is; with one, url is an app's package whose
	 * detail page that market shows.
	 */
	public static void openURL(String url, String marketPkg) {
		Intent intent;
		if (marketPkg == null || marketPkg.isEmpty()) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		} else {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + url));
			intent.setPackage(marketPkg);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		GameActivity.gameActivity.startActivity(intent);
	}
}
