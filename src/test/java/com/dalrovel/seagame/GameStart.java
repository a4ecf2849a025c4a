/*
 * Shared harness that other tests use to bring the game up under Robolectric. launch takes
 * CustomGameActivity through its whole start, answers its permission request with every permission
 * granted, and then polls the main looper until GameActivity logs startGame. engineLog and
 * waitForLog both read the captured ShadowLog lines, so tests check the results of a launch
 * through log text.
 */
package com.dalrovel.seagame;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Looper;

import com.minelor.engine.utils.common.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: Android launches CustomGameActivity, the user allows the permissions it asks for, and
 * the game starts. Prints what reached the engine.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
	/**
	 * Keeps only the message text of the "Engine" lines, in the order they were logged, so that
	 * tests can check them with contains.
	 */
	public static List<String> engineLog() {
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Engine")) {
			lines.add(item.msg);
		}
		return lines;
	}

	/** Runs the main looper until a log line of tag and text shows, as the app's threads post to it. */
	public static boolean waitForLog(String tag, String text) throws InterruptedException {
		// Up to 200 rounds with a 50 ms sleep give background threads about ten seconds to post.
		// If the text never shows, the method returns false instead of failing.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
				if (item.msg.contains(text)) {
					return true;
				}
			}
			Thread.sleep(50);
		}
		return false;
	}

	/** Launches the game, as in a new process, and allows the permissions it asks for. */
	public static CustomGameActivity launch() throws InterruptedException {
		// The field is static, so it is reset before each launch; otherwise a value from an
		// earlier launch in the same process would remain.
		CommonUtils.isRequestPermission = false;
		CustomGameActivity activity = Robolectric.buildActivity(CustomGameActivity.class).setup().get();
		// This assumes that setup made a permission request. If it made none, request is null and
		// the next line throws.
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
		int[] results = new int[request.requestedPermissions.length];
		java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
		// Granting in the shadow does not reach the activity by itself, so the result callback is
		// called by hand with every permission granted.
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
		waitForLog("GameActivity", "startGame");
		return activity;
	}

	@Test
	public void gameStarts() throws Exception {
		CustomGameActivity activity = launch();
		for (String line : engineLog()) {
			System.out.println("Engine: " + line);
		}
		List<String> engine = engineLog();
		assertTrue(engine.contains("BuglyInterface.initJNI()"));
		assertTrue(engine.contains("AiShiftInterface.initJNI()"));
		assertTrue(waitForLog("GameActivity", "startGame"));
		assertTrue(new File(activity.getFilesDir(), "cacert.pem").length() > 0);
		assertTrue(new File(activity.getFilesDir(), "makeFirstInstall.txt").exists());
		assertTrue(CommonUtils.isAllGranted());
	}
}
