package com.minelor.engine.utils.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dalrovel.seagame.CustomGameActivity;
import com.dalvolin.gamemaster.GameMaster;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NetworkAccelerationManagerTest {
	private final NetworkAccelerationManager manager = NetworkAccelerationManager.getInstance();
	/** For each notice the listener heard: whether it ran on the UI thread. */
	private final List<Boolean> heard = Collections.synchronizedList(new ArrayList<Boolean>());

	private boolean init(int sdkResult) {
		Activity game = Robolectric.buildActivity(CustomGameActivity.class).setup().get();
		GameMaster.initResult = sdkResult;
		return manager.init(game, () -> heard.add(Looper.myLooper() == Looper.getMainLooper()), 7, "sdk-key", "game-key", "a,b");
	}

	/** Idles the UI thread until the listener heard and the waiting thread ended; interrupts cut its 1 s sleeps short. */
	private void awaitNotice() throws InterruptedException {
		boolean waiting = true;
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
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int logCount(String text) {
		return (int) ShadowLog.getLogsForTag("NetworkAccelerationManager").stream().filter(l -> l.msg.equals(text)).count();
	}

	@Test
	public void gameIsToldWhenAccelerationIsReady() {
		assertFalse(init(-1));
		assertTrue(init(0));
		assertEquals(List.of(7, "sdk-key", "game-key", "a,b"), List.of(GameMaster.initArgs));
		manager.setNetworkAccelerationTimeOut(5);
		manager.setNetworkAccelerationIP("127.0.0.1");
		GameMaster.nodeDetectSucceed = true;
		manager.startNetworkAcceleration();
		assertTrue(GameMaster.started);
		assertEquals(List.of(true), heard);
		assertTrue(manager.isNetworkAccelerationReady());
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
	public void noticeComesOnceWhetherDetectionSucceedsOrTimesOut() throws Exception {
		init(0);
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
		assertEquals(8, logCount("wait node detect..."));
		assertEquals(0, logCount("node detect succ"));
	}
}
