/*
 * Tests NetworkAccelerationManager, which starts GameMaster and tells the game through a listener
 * once acceleration is ready. init forwards the activity, the listener, an int and three strings
 * to GameMaster, and fails without an SDK key. startNetworkAcceleration runs node detection and
 * calls the listener on the UI thread, either at once or from a waiting thread. The helpers record
 * which thread each notice ran on, wait out that thread, and count log lines. GameMaster exposes
 * what it received as static fields.
 */
package com.minelor.engine.utils.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Looper;

import com.dalrovel.seagame.CustomGameActivity;
import com.dalrovel.seagame.GameStart;
import com.dalvolin.gamemaster.GameMaster;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NetworkAccelerationManagerTest {
	/**
	 * getInstance hands back a shared manager, so each test calls init before starting it.
	 */
	private final NetworkAccelerationManager manager = NetworkAccelerationManager.getInstance();
	/** For each notice the listener heard: whether it ran on the UI thread. */
	private final List<Boolean> heard = Collections.synchronizedList(new ArrayList<Boolean>());

	private boolean init(String sdkKey) {
		Activity game = Robolectric.buildActivity(CustomGameActivity.class).setup().get();
		// The listener records whether it ran on the main looper. The values 7 and "a,b" are
		// forwarded unchanged, as the initArgs check shows.
		return manager.init(game, () -> heard.add(Looper.myLooper() == Looper.getMainLooper()), 7, sdkKey, "game-key", "a,b");
	}

	/** Idles the UI thread until the listener heard and the waiting thread ended; interrupts cut its 1 s sleeps short. */
	private void awaitNotice() throws InterruptedException {
		boolean waiting = true;
		// Loops until a notice was heard and no thread still has a frame from a nested class of
		// the manager, giving up after 2000 rounds of about 5 ms.
		for (int i = 0; i < 2000 && (heard.isEmpty() || waiting); i++) {
			waiting = false;
			for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
				for (StackTraceElement frame : t.getValue()) {
					if (frame.getClassName().startsWith(NetworkAccelerationManager.class.getName() + "$")) {
						waiting = true;
						t.getKey().interrupt();
					}
				}
			}
			// Runs anything the waiting thread posted to the UI thread, which is where the
			// listener is called.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		// Flushes a notice posted during the final round, after the loop's own idle.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int logCount(String text) {
		return (int) ShadowLog.getLogsForTag("NetworkAccelerationManager").stream().filter(l -> l.msg.equals(text)).count();
	}

	@Test
	public void gameIsToldWhenAccelerationIsReady() {
		// An empty SDK key makes init fail, and nothing is forwarded.
		assertFalse(init(""));
		assertTrue(init("sdk-key"));
		assertEquals(List.of(7, "sdk-key", "game-key", "a,b"), List.of(GameMaster.initArgs));
		manager.setNetworkAccelerationTimeOut(5);
		manager.setNetworkAccelerationIP("127.0.0.1");
		GameMaster.nodeDetectSucceed = true;
		// Detection already succeeds, so the notice arrives inside this call, before any idling,
		// and on the UI thread.
		manager.startNetworkAcceleration();
		assertTrue(GameMaster.started);
		assertEquals(List.of(true), heard);
		assertTrue(manager.isNetworkAccelerationReady());
		// The timeout is stored as a Long in GameMaster's settings.
		assertEquals(Long.valueOf(5), GameMaster.settings.get(308));
		assertEquals("127.0.0.1", GameMaster.gameServerIP);
		manager.onPause();
		assertFalse(GameMaster.foreground);
		manager.onResume();
		assertTrue(GameMaster.foreground);
		manager.stopNetworkAcceleration();
		assertFalse(GameMaster.started);
	}

	@Test
	public void theStartRunsItAndTellsTheEngine() throws Exception {
		// Without the SDK key init fails and nothing starts.
		GameMaster.started = false;
		CustomGameActivity first = Robolectric.buildActivity(CustomGameActivity.class).setup().get();
		// The GUID is cleared before the permission result, so the start path passes an empty key,
		// init fails and GameMaster never starts.
		CommonMarketSDKUtils.DALVOLIN_GUID = "";
		first.onRequestPermissionsResult(1, new String[0], new int[0]);
		assertEquals("", GameMaster.initArgs[1]);
		assertFalse(GameMaster.started);

		// A normal launch passes the default GUID and game key with 0 and an empty last string,
		// and GameMaster starts.
		CustomGameActivity game = GameStart.launch();
		Instrumentation android = ShadowInstrumentation.getInstrumentation();
		assertEquals(List.of(0, "YOUR_DALVOLIN_GUID", "YOUR_DALVOLIN_GAME_KEY", ""), List.of(GameMaster.initArgs));
		assertTrue(GameMaster.started);
		String ready = "CommonUtils.onCustomEngineEvent(networkAccelerationReady, )";
		// The engine event comes asynchronously, so the test waits for the log line.
		assertTrue(GameStart.waitForLog("Engine", ready));
		android.callActivityOnPause(game);
		assertFalse(GameMaster.foreground);
		android.callActivityOnResume(game);
		assertTrue(GameMaster.foreground);
		// Pausing and resuming does not send the ready event a second time.
		assertEquals(1, Collections.frequency(GameStart.engineLog(), ready));
		android.callActivityOnDestroy(game);
		assertFalse(GameMaster.started);
	}

	@Test
	public void noticeComesOnceWhetherDetectionSucceedsOrTimesOut() throws Exception {
		init("sdk-key");
		// Detection fails at the start call and succeeds right after, so the waiting thread sees
		// success, logs it once and gives the notice on the UI thread.
		GameMaster.nodeDetectSucceed = false;
		manager.startNetworkAcceleration();
		GameMaster.nodeDetectSucceed = true;
		awaitNotice();
		assertEquals(List.of(true), heard);
		assertEquals(1, logCount("node detect succ"));

		heard.clear();
		ShadowLog.clear();
		GameMaster.nodeDetectSucceed = false;
		manager.startNetworkAcceleration();
		awaitNotice();
		assertEquals(List.of(true), heard);
		// When detection never succeeds, the waiting thread polls eight times and still gives
		// exactly one notice.
		assertEquals(8, logCount("wait node detect..."));
		assertEquals(0, logCount("node detect succ"));
		// Restores the success flag, which is shared, for later tests.
		GameMaster.nodeDetectSucceed = true;
	}
}
