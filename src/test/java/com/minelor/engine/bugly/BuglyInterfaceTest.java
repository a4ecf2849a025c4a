/*
 * Drives BuglyInterface through a launched game and checks what reaches the recording CrashReport
 * and BuglyLog classes and the Android log. It covers the app id and channel chosen at launch,
 * custom and thrown crash reports together with the UDID event that goes with them, the five log
 * levels, player id and user data, and the release that purge triggers on the engine side. Several
 * of these values are static, so each test restores what it changes.
 */
package com.minelor.engine.bugly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.os.Looper;

import com.dalrovel.seagame.CustomGameActivity;
import com.dalrovel.seagame.GameStart;
import com.minelor.engine.GameActivity;
import com.minelor.engine.utils.system.DeviceInfo;
import com.minelor.platformsdk.EventTracker;
import com.minelor.seagame.gplay.R;
import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BuglyInterfaceTest {
	/**
	 * True only when some entry under the tag has exactly this message; a longer or shorter text
	 * does not match.
	 */
	private static boolean logged(String tag, String text) {
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.equals(text));
	}

	@Test
	public void crashesAreReportedWithTheUdidEvent() throws Exception {
		CustomGameActivity game = GameStart.launch();
		assertEquals(game.getString(R.string.BuglyAppId), CrashReport.appId);
		assertEquals("GP", CrashReport.strategy.appChannel);
		EventTracker.setDebugMode(true);
		try {
			// The report list outlives a single test, so only the entries added after this index
			// are examined.
			int before = CrashReport.reports.size();
			BuglyInterface.sendCustomBugly("lua state lost");
			// testCrash throws, yet it still leaves a report: crash type 0, with the callback map
			// holding Key=Value.
			assertThrows(RuntimeException.class, BuglyInterface::testCrash);
			List<CrashReport.Report> reports = CrashReport.reports.subList(before, CrashReport.reports.size());
			assertEquals(2, reports.size());
			assertEquals("lua state lost", reports.get(0).throwable.getMessage());
			assertEquals(0, reports.get(1).crashType);
			assertEquals("Value", reports.get(1).callbackMap.get("Key"));
			assertTrue(logged("TGTS", "[EventTracker][trackEvent]eventName : Crash with params{UDID=" + DeviceInfo.getUdid() + "}"));
		} finally {
			EventTracker.setDebugMode(false);
		}
	}

	@Test
	public void debuggableBuildReportsToTheTestApp() throws Exception {
		// The flag has to be set before launch, because the app id is chosen while the game
		// starts.
		RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		CustomGameActivity game = GameStart.launch();
		assertEquals(game.getString(R.string.BuglyTestAppId), CrashReport.appId);
	}

	@Test
	public void engineLogsUserAndReleaseReachBugly() throws Exception {
		Robolectric.buildActivity(CustomGameActivity.class).setup();
		BuglyInterface.sendErrorLog("e");
		BuglyInterface.sendWarnLog("w");
		BuglyInterface.sendInfoLog("i");
		BuglyInterface.sendDebugLog("d");
		BuglyInterface.sendVerboseLog("v");
		assertTrue(BuglyLog.lines.containsAll(List.of("E/BuglyInterface: e", "W/BuglyInterface: w", "I/BuglyInterface: i", "D/BuglyInterface: d", "V/BuglyInterface: v")));
		BuglyInterface.setBuglyPlayerId("player-9");
		assertEquals("player-9", CrashReport.userId);
		BuglyInterface.setBuglyUserData("server", "s1");
		assertEquals("s1", CrashReport.userData.get("server"));

		// The release reaches the engine through the main looper, so each round drains the looper
		// and then sleeps; this gives up to 100 rounds of 50 ms (5 s).
		BuglyInterface.purge();
		for (int i = 0; i < 100 && !logged("Engine", "BuglyInterface.releaseJNI()"); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(logged("Engine", "BuglyInterface.releaseJNI()"));
	}

	@Test
	public void userDataNeedsAnActivity() {
		// With no static activity, setBuglyUserData stores nothing; the activity is put back in
		// finally so later tests still see it.
		GameActivity game = GameActivity.gameActivity;
		GameActivity.gameActivity = null;
		try {
			BuglyInterface.setBuglyUserData("guild", "g1");
			assertFalse(CrashReport.userData.containsKey("guild"));
		} finally {
			GameActivity.gameActivity = game;
		}
	}
}
