/*
 * Checks GameActivity state after GameStart.launch. The background flag follows pause and resume,
 * and while a Unity GL thread is set, native answers wait until that thread runs.
 */
package com.minelor.engine;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalrovel.seagame.CustomGameActivity;
import com.dalrovel.seagame.GameStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
	@Test
	public void pauseAndResumeMarkTheBackground() throws Exception {
		CustomGameActivity activity = GameStart.launch();
		activity.onPause();
		assertTrue(activity.isEnterBackground);
		activity.onResume();
		assertFalse(activity.isEnterBackground);
	}

	@Test
	public void underUnityTheAnswersWaitForItsDrain() throws Exception {
		CustomGameActivity activity = GameStart.launch();
		// With uGLThread set, CallNativeLogoutEnd only queues the call and run() drains it. The
		// finally block clears the field so the next caller finds no thread set.
		activity.uGLThread = new UnityGLThread();
		try {
			activity.CallNativeLogoutEnd();
			assertFalse(GameStart.engineLog().contains("StaticGameHelper.nativeLogoutEnd()"));
			activity.uGLThread.run();
			assertTrue(GameStart.engineLog().contains("StaticGameHelper.nativeLogoutEnd()"));
		} finally {
			activity.uGLThread = null;
		}
	}
}
