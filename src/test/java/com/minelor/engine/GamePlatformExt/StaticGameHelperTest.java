/*
 * Exercises StaticGameHelper in both directions. The first test makes the engine's jni calls and
 * matches the "PlatformInterface" log, then sends answers through the game interface and checks
 * that each reaches the engine log. The second swaps in a Handler that records messages instead of
 * delivering them, so the ChargeInfo and ChargeFinishInfo built from JSON can be inspected.
 */
package com.minelor.engine.GamePlatformExt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalrovel.seagame.GameStart;
import com.minelor.engine.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class StaticGameHelperTest {
	@Test
	public void engineCallsReachThePlatformAndItsAnswersReachTheEngine() throws Exception {
		GameStart.launch();
		StaticGameHelper.jniLogin();
		StaticGameHelper.jniLogout();
		StaticGameHelper.jniCharge("{\"sku\":\"gem1\",\"QuickCharge\":true}");
		StaticGameHelper.jniChargeFinish("{\"is_succeeded\":true}");
		StaticGameHelper.jniGetProductPrice("gem1,gem2");
		StaticGameHelper.jniExit();
		StaticGameHelper.jniUnlockAchievement("first_win");
		StaticGameHelper.jniShowAchievement();
		StaticGameHelper.jniSubmitLeaderBoardScore("power", 120);
		StaticGameHelper.jniShowLeaderBoard();
		StaticGameHelper.jniReportGameInfo("level=3");
		StaticGameHelper.jniRequestUnfinishedReceipt();
		// The log is read only after the main looper has been drained.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> platform = ShadowLog.getLogsForTag("PlatformInterface").stream().map(item -> item.msg).collect(Collectors.toList());
		// The list must match exactly and in order, so any added or reworded platform log line
		// fails this check.
		assertEquals(Arrays.asList("login no support", "logout no support", "Charge no support", "Exit no support",
				"UnlockAchievement no support", "ShowAchievement no support", "SubmitLeaderBoard no support",
				"ShowLeaderBoard no support", "Default Record,do nothing!", "level=3"), platform);

		PlatformExtGameInterface game = PlatformExtInterface.mGameInterface;
		// An identity check: the interface the platform calls back into is the running
		// GameActivity itself.
		assertTrue(game == GameActivity.gameActivity);
		game.CallNativeLoginEnd("{\"uid\":\"u1\"}");
		game.CallNativeLogoutEnd();
		game.CallNativeChargeEnd("gem1");
		game.CallNativeProductPriceEnd("{\"gem1\":\"$0.99\"}");
		game.CallNativeShareEnd(true);
		// Answers reach the engine asynchronously, so the test waits for the last one sent before
		// reading the whole log.
		assertTrue(GameStart.waitForLog("Engine", "StaticGameHelper.nativeShareEnd(true)"));
		assertTrue(GameStart.engineLog().containsAll(Arrays.asList("StaticGameHelper.nativeLoginEnd({\"uid\":\"u1\"})",
				"StaticGameHelper.nativeLogoutEnd()", "StaticGameHelper.nativeChargeEnd(gem1)",
				"StaticGameHelper.nativeSetProductPrice({\"gem1\":\"$0.99\"})")));
	}

	@Test
	public void chargeWithoutQuickChargeAndBadFinishJson() {
		final List<Message> sent = new ArrayList<Message>();
		// Every Handler send method ends up in sendMessageAtTime, so overriding it captures each
		// message without ever handling it.
		StaticGameHelper.setGameHnadler(new Handler(Looper.getMainLooper()) {
			@Override
			public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
				sent.add(msg);
				return true;
			}
		});
		StaticGameHelper.jniCharge("{\"sku\":\"gem1\"}");
		StaticGameHelper.jniChargeFinish("not json");
		// Puts the game's own handler back, because the helper's handler is static and shared by
		// later code.
		StaticGameHelper.setGameHnadler(GameActivity.gameHandler);
		ChargeInfo charge = (ChargeInfo) sent.get(0).obj;
		assertEquals("gem1", charge.sku);
		// Without a QuickCharge key the charge is not quick, and finish text that is not JSON
		// gives a failed finish instead of an exception.
		assertFalse(charge.isQuickCharge);
		assertEquals(StaticGameHelper.MSG_CHARGE_FINISH, sent.get(1).what);
		assertFalse(((ChargeFinishInfo) sent.get(1).obj).isSucess);
	}
}
