/*
 * Checks how CommonMarketSDKUtils links the game activity's lifecycle and the engine's tracking
 * calls to the market SDKs. The SDK classes expose what they received as plain fields. The tests
 * drive CustomGameActivity through Robolectric's ActivityController and then read those fields:
 * keys set at startup, a session begun on start and ended on stop, and teardown on destroy. The
 * last test calls the static tracking entry points directly and checks each event's name and
 * payload in call order.
 */
package com.minelor.engine.utils.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;

import com.dalrovel.seagame.CustomGameActivity;
import com.flurry.android.FlurryAgent;
import com.minelor.engine.utils.common.CommonUtils;
import com.minelor.engine.utils.system.DeviceInfo;
import com.mobileapptracker.MATEvent;
import com.mobileapptracker.MATEventItem;
import com.mobileapptracker.MobileAppTracker;
import com.nanigans.android.sdk.NanigansEventManager;
import com.umeng.commonsdk.utils.UMUtils;
import com.minelor.seagame.gplay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CommonMarketSDKUtilsTest {
	@Test
	public void gameLifecycleDrivesTheMarketSdks() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		byte[] cert = {1, 2, 3};
		// Gives the package a known signing certificate so the key hash logged at startup can be
		// predicted.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] {new Signature(cert)};
		shadowOf(app).grantPermissions(CommonUtils.PERMISSIONS);
		ActivityController<CustomGameActivity> game = Robolectric.buildActivity(CustomGameActivity.class).setup();

		// Recomputes the expected hash the same way: the SHA-1 digest of the certificate bytes,
		// Base64-encoded.
		String hash = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA").digest(cert));
		// The logged message ends in a newline, so the match must include it.
		assertTrue(ShadowLog.getLogsForTag("CommonMarketSDKUtils").stream().anyMatch(l -> l.msg.equals("KeyHash for facebook: " + hash + "\n")));
		assertEquals("YOUR_FACEBOOK_APP_ID", NanigansEventManager.getInstance().fbAppId);
		assertEquals("YOUR_FLURRY_API_KEY", FlurryAgent.apiKey);
		assertEquals(app.getString(R.string.Umeng_api_key), UMUtils.getAppkey(app));
		Map<String, String> created = null;
		// Keeps the parameters of the last "T0TonCreate" event. If none was logged, created stays
		// null and the UDID check below throws.
		for (Map.Entry<String, Map<String, String>> event : FlurryAgent.events) {
			created = event.getKey().equals("T0TonCreate") ? event.getValue() : created;
		}
		assertEquals(DeviceInfo.getUDIDExt(), created.get("UDID"));
		MobileAppTracker tracker = MobileAppTracker.getInstance();
		assertEquals("YOUR_MAT_ADVERTISER_ID", tracker.advertiserId);
		// The activity itself is handed to the tracker as its referral source, and setup counts
		// exactly one session.
		assertSame(game.get(), tracker.referralSource);
		assertEquals(1, tracker.sessions);
		assertTrue(FlurryAgent.sessionActive);

		// Pausing and stopping the activity ends the session it began.
		game.pause().stop();
		assertFalse(FlurryAgent.sessionActive);
		// A back press finishes the activity; destroying it then tears down the Nanigans manager.
		game.get().onBackPressed();
		assertTrue(game.get().isFinishing());
		game.destroy();
		assertTrue(NanigansEventManager.getInstance().destroyed);
	}

	@Test
	public void permissionsAreAskedOnce() {
		// Clearing the flag lets setup request permissions again. Request code 1 marks that
		// request.
		CommonUtils.isRequestPermission = false;
		ActivityController<CustomGameActivity> game = Robolectric.buildActivity(CustomGameActivity.class).setup();
		ShadowActivity.PermissionsRequest asked = shadowOf(game.get()).getLastRequestedPermission();
		assertEquals(1, asked.requestCode);
		game.pause().resume();
		// Pausing and resuming does not ask again: the last request is still the very same object.
		assertSame(asked, shadowOf(game.get()).getLastRequestedPermission());
	}

	@Test
	public void engineTrackingReachesNanigansAndTheTracker() {
		// Sets up the tracker singleton that all the onTrackerEvent calls below report to.
		CommonMarketSDKUtils.initMobileAppTrackerManager(RuntimeEnvironment.getApplication(), "adv", "conv");
		CommonMarketSDKUtils.trackNanigansSetUserId("u1");
		// Price and quantity arrive as strings and are parsed: "4.99" becomes the float 4.99f and
		// "2" becomes the double 2.0, as the expected array shows.
		CommonMarketSDKUtils.trackNanigansPurchase("4.99", "gems", "2");
		NanigansEventManager nanigans = NanigansEventManager.getInstance();
		assertEquals("u1", nanigans.userId);
		assertArrayEquals(new Object[] {4.99f, "gems", 2.0}, nanigans.purchases.get(nanigans.purchases.size() - 1));

		// Arguments in order: item id, item name, unit price, quantity, revenue, currency,
		// reference id. They land in the event item as item, attribute1, unitPrice and quantity,
		// and in the event as revenue, currencyCode and advertiserRefId.
		CommonMarketSDKUtils.onTrackerEventPurchase("gems", "Gem pack", 4.99, 2, 9.98, "USD", "order-1");
		CommonMarketSDKUtils.onTrackerEventAchievementUnlocked("first-win");
		CommonMarketSDKUtils.onTrackerEventLevelAchieved(5);
		CommonMarketSDKUtils.onTrackerEventSpentCredits(30);
		CommonMarketSDKUtils.onTrackerEventTutorialComplete();
		CommonMarketSDKUtils.onTrackerEventInvite();
		CommonMarketSDKUtils.onTrackerEventRated(4.5);
		CommonMarketSDKUtils.onTrackerEventShare();
		List<MATEvent> events = MobileAppTracker.getInstance().events;
		List<String> names = new ArrayList<String>();
		events.forEach(e -> names.add(e.name));
		// One event per call, in call order, so index 6 is the "rated" event and carries the 4.5
		// rating.
		assertEquals(List.of("purchase", "achievement_unlocked", "level_achieved", "spent_credits", "tutorial_complete", "invite", "rated", "share"), names);
		MATEvent sale = events.get(0);
		MATEventItem item = sale.eventItems.get(0);
		assertEquals(List.of("gems", 2, 4.99, "Gem pack"), List.of(item.item, item.quantity, item.unitPrice, item.attribute1));
		assertEquals(List.of(9.98, "USD", "order-1"), List.of(sale.revenue, sale.currencyCode, sale.advertiserRefId));
		assertEquals("first-win", events.get(1).contentId);
		assertEquals(5, events.get(2).level);
		assertEquals(30, events.get(3).quantity);
		assertEquals(4.5, events.get(6).rating, 0);
	}
}
