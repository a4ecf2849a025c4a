/*
 * Drives Google Play billing end to end through StoreUtils on a launched game, reading engine
 * calls from GameStart.engineLog and store state from BillingClient's static fields. Each test
 * starts with only "gem" offered, nothing owned and no paid signature; setting nextPaidSignature
 * makes the next buy succeed. A paid buy reaches the engine as a verifyPurchase call and its token
 * is then consumed, while failures reach it as transactionFailed with a flag. Other tests cover
 * buying during billing setup, replay of unconsumed purchases, lost billing and price lookups.
 */
package com.minelor.engine.utils.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.dalrovel.seagame.CustomGameActivity;
import com.dalrovel.seagame.GameStart;
import com.minelor.engine.GamePlatformExt.StaticGameHelper;
import com.minelor.engine.consts.GameConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Google Play billing as the engine drives it through StoreUtils, with the store offering "gem".
 */
@RunWith(RobolectricTestRunner.class)
public class StoreUtilsTest {
	@Before
	public void offerGem() throws Exception {
		// The store state is static and outlives each test, so it is reset here before every test.
		BillingClient.offered.clear();
		BillingClient.owned.clear();
		BillingClient.nextPaidSignature = null;
		BillingClient.offered.add(new SkuDetails("{\"productId\":\"gem\",\"type\":\"inapp\",\"price\":\"$0.99\"}"));
	}

	private static String engineLine(String start) throws InterruptedException {
		// Waits for the line to show up, then returns the first matching one, or null if none ever
		// came.
		GameStart.waitForLog("Engine", start);
		for (String line : GameStart.engineLog()) {
			if (line.startsWith(start)) {
				return line;
			}
		}
		return null;
	}

	private static int productQueries() {
		int n = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GooglePayApi")) {
			// Each "GetProductList: " message under the GooglePayApi tag counts as one product
			// query.
			n += item.msg.startsWith("GetProductList: ") ? 1 : 0;
		}
		return n;
	}

	@Test
	public void paidPurchaseReachesEngineAndIsConsumed() throws Exception {
		GameStart.launch();
		// The launch registers StoreUtils with the engine through initJNI.
		assertTrue(GameStart.engineLog().contains("StoreUtils.initJNI()"));
		BillingClient.nextPaidSignature = "sig-gem";
		StoreUtils.buy("gem");
		String line = engineLine("StoreUtils.verifyPurchase(");
		assertTrue(line, line.contains("\"productId\":\"gem\"") && line.contains("sig-gem"));
		// The token is the last argument: the text after the final ", " with the closing
		// parenthesis dropped.
		String token = line.substring(line.lastIndexOf(", ") + 2, line.length() - 1);
		assertTrue(BillingClient.consumed.contains(token));
		// Consuming the purchase also removes it from the owned list.
		assertTrue(BillingClient.owned.isEmpty());
		StoreUtils.ConfirmTransactionCompleted();
		assertTrue(GameStart.waitForLog("GameActivity", "ComfirOrder"));
		assertEquals("$0.99", StoreUtils.getProductPrice("gem"));
		// For a product the store does not offer, the price lookup returns the not-supported text.
		assertEquals("Billing not supported", StoreUtils.getProductPrice("ruby"));
	}

	@Test
	public void unpaidPurchaseEndsCancelled() throws Exception {
		GameStart.launch();
		StoreUtils.buy("gem");
		// Without a paid signature the purchase ends cancelled, and the flag is false.
		assertEquals("StoreUtils.transactionFailed(false)", engineLine("StoreUtils.transactionFailed("));
		assertTrue(BillingClient.owned.isEmpty());
	}

	@Test
	public void productTheStoreLacksFails() throws Exception {
		GameStart.launch();
		BillingClient.nextPaidSignature = "sig-ruby";
		StoreUtils.buy("ruby");
		// A product missing from the store fails with the flag true, and the paid signature is
		// left unused.
		assertEquals("StoreUtils.transactionFailed(true)", engineLine("StoreUtils.transactionFailed("));
		assertEquals("sig-ruby", BillingClient.nextPaidSignature);
	}

	@Test
	public void buyDuringSetupWaitsThenBuys() throws Exception {
		GameStart.launch();
		// The activity starts again in the same process; its billing setup has not finished yet.
		ActivityController<CustomGameActivity> again = Robolectric.buildActivity(CustomGameActivity.class).create();
		BillingClient.nextPaidSignature = "sig-wait";
		StoreUtils.buy("gem");
		// When the buy returns, only one product query has been logged.
		assertEquals(1, productQueries());
		assertTrue(engineLine("StoreUtils.verifyPurchase(").contains("sig-wait"));
		// GooglePayApi asked again once the setup had finished.
		assertEquals(2, productQueries());
		again.destroy();
		// Destroying the second activity releases the engine binding.
		assertEquals("StoreUtils.releaseJNI()", engineLine("StoreUtils.releaseJNI("));
	}

	@Test
	public void unfinishedPurchasesReplayOnce() throws Exception {
		GameStart.launch();
		BillingClient.owned.add(new Purchase("{\"productId\":\"gem\",\"purchaseToken\":\"left-1\"}", "sig-left"));
		// An owned but unconsumed purchase is replayed to the engine with its signature and token,
		// then consumed.
		StoreUtils.queryNotFinishItem();
		assertTrue(engineLine("StoreUtils.verifyPurchase(").endsWith(", sig-left, left-1)"));
		assertTrue(BillingClient.consumed.contains("left-1"));
		BillingClient.owned.add(new Purchase("{\"productId\":\"gem\",\"purchaseToken\":\"left-2\"}", "sig-left"));
		StoreUtils.queryNotFinishItem();
		// A second call does not replay: "left-2" stays owned.
		assertEquals(1, BillingClient.owned.size());
	}

	@Test
	public void withoutBillingBuyShowsDialog6() throws Exception {
		GameStart.launch();
		// Reports a lost billing connection through the stored state listener, which turns billing
		// support off.
		BillingClient.stateListener.onBillingServiceDisconnected();
		assertFalse(GameConfig.isSupportGoogleBilling());
		StoreUtils.buy("gem");
		// With billing off, the buy fails with the flag true and shows an alert dialog titled
		// "Billing not supported".
		assertEquals("StoreUtils.transactionFailed(true)", engineLine("StoreUtils.transactionFailed("));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Billing not supported", shadowOf(dialog).getTitle().toString());
		// A new game activity's setup brings billing back.
		Robolectric.buildActivity(CustomGameActivity.class).create();
		// Runs the new activity's setup callbacks so that billing support comes back.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(GameConfig.isSupportGoogleBilling());
	}

	@Test
	public void enginePriceRequestKnowsPricesBeforeABuy() throws Exception {
		// Added before launch, so the startup product query already knows "pearl".
		BillingClient.offered.add(new SkuDetails("{\"productId\":\"pearl\",\"type\":\"inapp\",\"price\":\"$4.99\"}"));
		GameStart.launch();
		// Takes comma-separated ids. "ruby" is not offered, and the native call still carries the
		// details of the offered ones.
		StaticGameHelper.jniGetProductPrice("gem,pearl,ruby");
		String line = engineLine("StaticGameHelper.nativeSetProductPrice(");
		assertTrue(line, line.contains("\"productId\":\"gem\"") && line.contains("\"price\":\"$4.99\""));
		assertEquals("$0.99", StoreUtils.getProductPrice("gem"));
		assertEquals("$4.99", StoreUtils.getProductPrice("pearl"));
	}

	@Test
	public void badNonceIsReadAsZero() throws Exception {
		// Needs no launch: a non-numeric nonce is logged as 0, along with the
		// NumberFormatException.
		StoreUtils.getPurchaseInformation("not-a-number");
		assertTrue(GameStart.waitForLog("StoreUtils", "native get sercure nonce: 0"));
		assertTrue(GameStart.waitForLog("StoreUtils", "NumberFormatException"));
	}
}
