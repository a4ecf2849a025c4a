/*
 * Static helpers that reach the activity through GameActivity.gameActivity, so none may be called
 * before onCreate has set it. They ask for permissions under request codes 1 to 3, take a photo
 * under REQUEST_TAKE_PHOTO and report its path through onCustomEngineEvent, queue work on the
 * engine's thread, and open links.
 */
package com.minelor.engine.utils.common;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Process;
import android.provider.MediaStore;

import androidx.core.content.ContextCompat;

import com.minelor.engine.GameActivity;
import com.minelor.engine.utils.system.DebugUtil;
import com.minelor.engine.utils.system.DeviceInfo;

import java.io.File;
import java.io.FileOutputStream;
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

	/**
	 * True only when every entry of PERMISSIONS is granted; it stops at the first one missing.
	 */
	public static boolean isAllGranted() {
		for (String permission : PERMISSIONS) {
			if (ContextCompat.checkSelfPermission(GameActivity.gameActivity, permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	public static void grantPermission() {
		// The flag is set before the request goes out, so it is already true while the dialog
		// shows.
		isRequestPermission = true;
		GameActivity.gameActivity.requestPermissions(PERMISSIONS, 1);
	}

	/** The engine asks for a photo: taken at once when the camera is allowed, else after code 2. */
	public static void grantCameraPermission() {
		if (isGrantedOrAsk(Manifest.permission.CAMERA, 2)) {
			beginTakePhoto();
		}
	}

	/** The engine asks for the accounts: answered at once when allowed, else after code 3. */
	public static void grantAccountPermission() {
		if (isGrantedOrAsk(Manifest.permission.GET_ACCOUNTS, 3)) {
			onCustomEngineEvent("grantAccountCallback", "");
		}
	}

	/**
	 * True only when already granted; otherwise it asks and returns false, so the caller's action
	 * waits for the answer under requestCode.
	 */
	private static boolean isGrantedOrAsk(String permission, int requestCode) {
		if (ContextCompat.checkSelfPermission(GameActivity.gameActivity, permission) == PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		GameActivity.gameActivity.requestPermissions(new String[] {permission}, requestCode);
		return false;
	}

	public static void beginTakePhoto() {
		// Without EXTRA_OUTPUT the camera returns only a small bitmap in the "data" extra, which
		// onActivityResult saves.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		GameActivity.gameActivity.startActivityForResult(intent, REQUEST_TAKE_PHOTO);
	}

	/** Hands the camera's photo to the engine as a file path, "" when none came back. */
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		// GameActivity passes every result here; other request codes are ignored.
		if (requestCode != REQUEST_TAKE_PHOTO) {
			return;
		}
		String path = "";
		if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
			// Always the same file, so each photo replaces the last. A missing or non-Bitmap
			// "data" extra throws inside the try, is logged, and path stays "".
			File file = new File(DeviceInfo.getTempPath(), "photo.jpg");
			try (FileOutputStream out = new FileOutputStream(file)) {
				((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 90, out);
				path = file.getAbsolutePath();
			} catch (Exception e) {
				DebugUtil.LogException(TAG, e);
			}
		}
		// The engine is answered on every photo result, with "" after a cancel or a failure.
		onCustomEngineEvent("takePhotoCallback", path);
	}

	/** Hands an event of the platform layer to the engine. */
	public static native void onCustomEngineEvent(String event, String data);

	/** Builds that are not debuggable report to the production trackers. */
	public static boolean useProductionTrackMode() {
		// A clear FLAG_DEBUGGABLE, as in a release build, gives true.
		return (GameActivity.gameActivity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0;
	}

	/** Whether the game data archive ships in the assets. */
	public static boolean bundleInAsset() {
		try {
			// Only the asset root is listed and the name must match exactly; any failure counts as
			// not bundled.
			return Arrays.asList(GameActivity.gameActivity.getAssets().list("")).contains("minelor.zip");
		} catch (Exception e) {
			DebugUtil.LogException(TAG, e);
			return false;
		}
	}

	public static void killSelf() {
		// Ends the process at once; no lifecycle callbacks such as onDestroy run.
		Process.killProcess(Process.myPid());
	}

	public static void setGCMToken(String token) {
		gcmToken = token;
	}

	/** Runs r on the engine's thread: Unity's when Unity runs the engine, else the GL view's. */
	public static void runOnGLThread(Runnable r) {
		// When neither thread exists r is dropped and never runs; queued work runs later, not
		// before this returns.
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
