/*
 * Robolectric tests that start CustomGameActivity, so the game's start loads the analytics plugins
 * named in assets/keys.json. Each test then calls EventTracker's static methods and reads back
 * what each analytics SDK class recorded in its public lists and fields. Those lists are static
 * and keep what earlier tests sent, so checks read the newest matching entry, through last and
 * appsFlyer, or compare a count taken before the calls. AnalyticsManager.sharedInstance() is the
 * manager the start filled, and amazon() and google() reach two of its plugins' clients. A test
 * that changes EventTracker state with effects beyond itself, such as the currency or an open
 * scene, sets it back before it ends.
 */
package com.minelor.platformsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.provider.Settings;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustEvent;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.MobileAnalyticsManager;
import com.amazonaws.mobileconnectors.kinesis.kinesisrecorder.KinesisRecorder;
import com.amazonaws.regions.Regions;
import com.appsflyer.AppsFlyerLib;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.dalrovel.seagame.CustomGameActivity;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.ads.conversiontracking.IAPConversionReporter;
import com.google.android.gms.analytics.Tracker;
import com.minelor.engine.utils.common.CommonUtils;
import com.minelor.platformsdk.plugins.AnalyticsAmazon;
import com.minelor.platformsdk.plugins.AnalyticsGoogle;
import com.reyun.tracking.sdk.Tracking;
import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.lib.EventUtils;
import com.tune.Tune;
import com.tune.TuneEvent;
import com.tune.TuneGender;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * The analytics as the game drives them: the start loads the plugins named in assets/keys.json,
 * then the engine's EventTracker calls reach what each plugin's SDK received.
 */
@RunWith(RobolectricTestRunner.class)
public class EventTrackerTest {
	/**
	 * Kept so that a test can drive the game through pause and resume after setup.
	 */
	private ActivityController<CustomGameActivity> controller;
	private CustomGameActivity activity;

	/** Android starts the game, on a device with an Android id, for a user who allowed its permissions before. */
	@Before
	public void launch() {
		// Set before setup() below, so the start already finds both the Android id and the granted
		// permissions when it runs.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c2e7b1d4068");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CommonUtils.PERMISSIONS);
		// setup() runs create, start, postCreate, resume and visible in turn, so each test begins
		// with the game in the foreground and the plugins loaded.
		controller = Robolectric.buildActivity(CustomGameActivity.class).setup();
		activity = controller.get();
	}

	/**
	 * Copies first because the SDK lists may be added to from other threads, such as the Kinesis
	 * tasks, so size and get read one snapshot. An empty list throws IndexOutOfBoundsException,
	 * which fails the test.
	 */
	private static <T> T last(List<T> list) {
		List<T> copy = new ArrayList<T>(list);
		return copy.get(copy.size() - 1);
	}

	/** What AppsFlyer got for the last event of this name. */
	private static Map<String, Object> appsFlyer(String name) {
		// Scans a reversed copy so that the newest event of that name wins. For a name never sent
		// it returns null, and the caller's get then fails with a NullPointerException.
		List<Map.Entry<String, Map<String, Object>>> events = new ArrayList<Map.Entry<String, Map<String, Object>>>(AppsFlyerLib.getInstance().events);
		Collections.reverse(events);
		for (Map.Entry<String, Map<String, Object>> event : events) {
			if (event.getKey().equals(name)) {
				return event.getValue();
			}
		}
		return null;
	}

	/** Amazon's manager, made at the start with the keys of keys.json. */
	private MobileAnalyticsManager amazon() throws Exception {
		// The start already made the one manager, so getOrCreateInstance just returns it, and the
		// ids passed here are never compared with its own.
		return MobileAnalyticsManager.getOrCreateInstance(activity, "YOUR_AMAZON_APP_ID", "YOUR_AMAZON_COGNITO_ID");
	}

	private static Tracker google() {
		// A null from getAnalyticsByName fails here at getDefaultTracker with a
		// NullPointerException, and a plugin of another class under that name fails the cast.
		return ((AnalyticsGoogle) AnalyticsManager.sharedInstance().getAnalyticsByName("AnalyticsGoogle")).getDefaultTracker();
	}

	@Test
	public void startLoadsTheKeyFilePluginsAndSendsTheDeviceInformation() {
		// Set equality: exactly these nine plugins, in any order, with no others loaded.
		assertEquals(new HashSet<String>(Arrays.asList("AnalyticsTune", "AnalyticsGoogle", "AnalyticsAppsflyer", "AnalyticsAmazon",
				"AnalyticsAdwords", "AnalyticsTeaAgent", "AnalyticsByteJump", "AnalyticsReYun", "AnalyticsAdjust")), AnalyticsManager.sharedInstance().getAllAnalytics().keySet());
		// The start's _StartSession carries the device and session fields. Only build_model is
		// compared by value, since the others vary from run to run.
		Map<String, Object> start = appsFlyer("_StartSession");
		assertEquals(Build.MODEL, start.get("build_model"));
		assertTrue(start.containsKey("screen_width") && start.containsKey("session_id") && start.containsKey("install_id"));
		// This machine's /proc/cpuinfo has no "Hardware" line: Tune and Google still get the start.
		assertTrue(Tune.getInstance().events.stream().anyMatch(e -> e.eventName.equals("_StartSession")));
		assertTrue(google().hits.stream().anyMatch(h -> "_StartSession".equals(h.get("action"))));

		assertEquals("YOUR_APPSFLYER_DEV_KEY", AppsFlyerLib.getInstance().devKey);
		assertEquals("YOUR_TUNE_ADVERTISER_ID", Tune.getInstance().advertiserId);
		assertEquals("YOUR_GOOGLE_ANALYTICS_TRACKING_ID", google().trackingId);
		// Recorders gather across tests, so the newest one is the one this start made.
		assertEquals(Regions.US_EAST_1, last(KinesisRecorder.recorders).region);
		assertEquals("YOUR_ADWORDS_CONVERSION_ID YOUR_ADWORDS_INSTALL_LABEL 0.00 false", last(AdWordsConversionReporter.reports));
		assertEquals("googleplay", TeaAgent.config.channel);
		assertEquals("YOUR_BYTEJUMP_APP_ID", AppLog.config.appId);
		assertEquals("YOUR_REYUN_APP_KEY", Tracking.appKey);
	}

	@Test
	public void adjustSendsEventsAndPurchasesByTheirTokensAndHandsOnItsAttribution() {
		assertEquals("YOUR_ADJUST_APP_TOKEN production", Adjust.config.appToken + " " + Adjust.config.environment);
		// A one-element array, because the lambda can only capture an effectively final local.
		AdjustAttribution[] seen = new AdjustAttribution[1];
		EventTracker.setAdjustAttributionCallback(attribution -> seen[0] = attribution);
		EventTracker.trackEvent("tgts_track_tutorial_completion");
		// Worked: price 1.5 × count 2 gives the purchase revenue of 3.0, which is asserted below
		// together with the purchase token and USD.
		EventTracker.trackEndPay("o3", "gem", 1.5, 2, "r3", true);
		AdjustEvent purchase = last(Adjust.events);
		assertEquals("YOUR_ADJUST_PURCHASE_TOKEN 3.0 USD", purchase.token + " " + purchase.revenue + " " + purchase.currency);
		// The tutorial event was sent first, so it sits second from last once the purchase has
		// followed it.
		assertEquals("YOUR_ADJUST_TUTORIAL_TOKEN", Adjust.events.get(Adjust.events.size() - 2).token);
		// getUID reads Adjust's adid, which was made when the start created the Adjust SDK.
		assertEquals(Adjust.getAdid(), EventTracker.getUID());
		AdjustAttribution attribution = new AdjustAttribution();
		Adjust.attributionChanged(attribution);
		// The same instance arrives, so the callback gets the attribution object unchanged.
		assertSame(attribution, seen[0]);
	}

	@Test
	public void testEnvironmentLoadsOnlyTheKeysListedForIt() {
		// A fresh manager rather than the shared one, so the plugins the other tests use stay
		// loaded.
		AnalyticsManager manager = new AnalyticsManager();
		manager.setProductEnv("test");
		manager.onCreate(activity);
		// keys.json names no _TEST keys.
		assertEquals(Collections.emptySet(), manager.getAllAnalytics().keySet());
	}

	@Test
	public void standardEventsCarryTheEventAndUserInfo() {
		// Counted before the calls, so ReYun events left by earlier tests don't affect the check
		// at the end.
		int reyun = Tracking.events.size();
		// The user info is set before the events so that they carry it. trackLogin runs before
		// trackAchievedLevel(..., 8), so the login still has level 7.
		EventTracker.setUserID("u42");
		EventTracker.setLevel(7);
		EventTracker.setServerID("s3");
		EventTracker.setGender("f");
		EventTracker.trackLogin(true, "GooglePlay");
		EventTracker.trackRegistration(EventTracker.TGTSRegistrationMethodGooglePlay);
		EventTracker.trackAchievement("first_win");
		EventTracker.trackAchievedLevel("loop1", 8);
		EventTracker.trackBuyItem("sword", 2, 300L);
		EventTracker.trackUseItem("potion", 1, 0L);

		Map<String, Object> login = appsFlyer("_Login");
		// The success flag true reaches AppsFlyer as 1.
		assertEquals(1, login.get("event_value"));
		assertEquals("u42", login.get("user_id"));
		assertEquals(7, login.get("user_level"));
		assertEquals("s3", login.get("server_id"));
		assertEquals("GooglePlay", appsFlyer("_Registration").get("event_attribute"));
		assertEquals("first_win", appsFlyer("_Achievement").get("event_attribute"));
		assertEquals(8, appsFlyer("_AchievedLevel").get("event_value"));
		// The price stays a long, 300L, rather than an int.
		assertEquals(300L, appsFlyer("_BuyItem").get("event_value1"));
		assertEquals("potion", appsFlyer("_UseItem").get("event_attribute"));

		// Each recorded entry is a method name with its arguments, here the login and registration
		// reports with GooglePlay and true.
		assertTrue(GameReportHelper.events.containsAll(Arrays.asList("onEventLogin[GooglePlay, true]", "onEventRegister[GooglePlay, true]")));
		assertTrue(EventUtils.events.contains("setLogin[GooglePlay, true]"));
		assertEquals("_UseItem", last(google().hits).get("action"));
		assertEquals("_UseItem", last(Tune.getInstance().events).eventName);
		assertEquals("u42", Tune.getInstance().userId);
		assertEquals(TuneGender.FEMALE, Tune.getInstance().gender);
		// keys.json turns standard events off for ReYun.
		assertEquals(reyun, Tracking.events.size());
	}

	@Test
	public void payStepsAndASuccessfulEndRecordThePurchase() throws Exception {
		EventTracker.setCurrency("EUR");
		EventTracker.trackBeginPay("o1", "gem", 4.99, 3);
		// Each pay step sends a _Purchase event whose event_step names the step. It is read right
		// after each call because the next call adds a newer one.
		assertEquals("_begin", appsFlyer("_Purchase").get("event_step"));
		EventTracker.trackCancelPay("o1", "gem", 4.99, 3);
		assertEquals("_cancel", appsFlyer("_Purchase").get("event_step"));
		EventTracker.trackEndPayStore("o1", "gem", 4.99, 3, "r1", true);
		assertEquals("_endstore", appsFlyer("_Purchase").get("event_step"));
		EventTracker.trackEndPay("o1", "gem", 4.99, 3, "r1", true);
		assertEquals("_end", appsFlyer("_Purchase").get("event_step"));

		Map<String, Object> purchase = appsFlyer("af_purchase");
		// The revenue is 4.99 × 3 = 14.97, the whole order, compared within 1e-9.
		assertEquals(4.99 * 3, (Double) purchase.get("af_revenue"), 1e-9);
		assertEquals("o1", purchase.get("af_content_id"));
		assertEquals("r1", purchase.get("af_receipt_id"));
		assertEquals("EUR", purchase.get("af_currency"));
		// Currency is static EventTracker state, so it is set back to USD, which other tests
		// expect. The reports checked next were made during the pay: the ReYun line reads USD
		// although EUR was set, and the same 14.97 is printed as 14.970000 in one report and
		// 14.969999 in the other.
		EventTracker.setCurrency("USD");
		assertEquals("o1 14.970000 true", last(IAPConversionReporter.reports));
		assertEquals("r1 GooglePlay USD 14.969999", last(Tracking.payments));
		TuneEvent tune = last(Tune.getInstance().events);
		assertEquals("o1", tune.eventItems.get(0).itemname);
		assertEquals("r1", tune.values.get("advertiserRefId"));
		Map<String, String> hit = last(google().hits);
		assertEquals("transaction", hit.get("screen"));
		// The Google product keeps the unit price 4.99 and the quantity 3, not the 14.97 total.
		assertEquals("{brand=MineLor, id=o1, name=gem, price=4.99, quantity=3}", hit.get("product1"));
		assertTrue(hit.get("productAction").contains("transactionId=r1"));
		AnalyticsEvent amazonPurchase = last(amazon().getEventClient().events);
		assertEquals("_monetization.purchase", amazonPurchase.eventType);
		// Amazon gets the quantity as the string "3.0".
		assertEquals("3.0", amazonPurchase.attributes.get("quantity"));
		assertTrue(last(GameReportHelper.events).startsWith("onEventPurchase[null, gem, "));
		assertTrue(last(EventUtils.events).endsWith("true, 15]"));

		// A failed end with no receipt sends a _Purchase with event_value2 0 and a digit string in
		// event_attribute3. It adds no IAP conversion report, so the count taken here stays the
		// same.
		int reports = IAPConversionReporter.reports.size();
		EventTracker.trackEndPay("o2", "gem", 0.99, 1, null, false);
		assertEquals(0, appsFlyer("_Purchase").get("event_value2"));
		assertTrue(((String) appsFlyer("_Purchase").get("event_attribute3")).matches("\\d+"));
		assertEquals(reports, IAPConversionReporter.reports.size());
	}

	@Test
	public void customEventsReachThePluginsAndKinesisNamesReachTheRecorder() throws Exception {
		// The map mixes the standard keys with an unknown one, note, and a non-numeric
		// event_value1 of "1x2", to show what each plugin keeps.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("event_value", "12");
		params.put("event_attribute", "loop1");
		params.put("event_value1", "1x2");
		params.put("event_value2", "5");
		params.put("note", "x");
		EventTracker.trackEvent("tgts_track_achieved_level", params);
		Map<String, Object> level = appsFlyer("af_level_achieved");
		// AppsFlyer's af_level takes event_value, and af_param_1 takes event_attribute.
		assertEquals("12", level.get("af_level"));
		assertEquals("loop1", level.get("af_param_1"));
		AnalyticsEvent amazon = last(amazon().getEventClient().events);
		assertEquals("tgts_track_achieved_level", amazon.eventType);
		// Amazon keeps three of the five keys, leaving out note and the event_value1 of "1x2".
		Map<String, String> standard = new HashMap<String, String>();
		standard.put("event_value", "12");
		standard.put("event_attribute", "loop1");
		standard.put("event_value2", "5");
		assertEquals(standard, amazon.attributes);
		assertTrue(last(AppLog.events).startsWith("tgts_track_achieved_level {"));

		HashMap<String, Object> pack = new HashMap<String, Object>();
		pack.put("event_value3", "gold_pack");
		// The value 2.7 reaches Google as "2", so the fraction is dropped, not rounded up.
		EventTracker.trackEvent("open_pack", pack, 2.7);
		assertEquals("2", last(google().hits).get("value"));
		// event_value3 becomes the first argument of onEventViewContent. Amazon gets no
		// attributes, because the keys it keeps don't include event_value3.
		assertEquals("onEventViewContent[gold_pack, null, null]", last(GameReportHelper.events));
		assertEquals(Collections.emptyMap(), last(amazon().getEventClient().events).attributes);

		EventTracker.trackEvent("tgts_track_tutorial_completion");
		// The tutorial event maps to af_tutorial_completion with no values, to the AdWords
		// tutorial label, to ReYun's tutorial event and to a quest report.
		assertEquals(Collections.emptyMap(), appsFlyer("af_tutorial_completion"));
		assertEquals("YOUR_ADWORDS_CONVERSION_ID YOUR_ADWORDS_TUTORIAL_LABEL 0.00 false", last(AdWordsConversionReporter.reports));
		assertEquals("YOUR_REYUN_TUTORIAL_EVENT", last(Tracking.events));
		assertTrue(last(GameReportHelper.events).startsWith("onEventQuest[tgts_track_tutorial_completion"));

		HashMap<String, Object> record = new HashMap<String, Object>();
		record.put("server", "s3");
		// kinesis_ events go to the Kinesis recorder, whose submit runs as a background task. The
		// loop below waits up to 100 × 50 ms = 5 s for it.
		EventTracker.trackEvent("kinesis_login", record);
		KinesisRecorder recorder = last(KinesisRecorder.recorders);
		for (int i = 0; i < 100 && recorder.submitted == 0; i++) {
			Thread.sleep(50);
		}
		String[] saved = last(recorder.records);
		// The part after "kinesis_", here login, is added to the stream name, and the server value
		// lands in the record's third field.
		assertEquals("YOUR_KINESIS_STREAM_login", saved[0]);
		assertEquals("s3", saved[2]);
		assertEquals(1, recorder.submitted);

		// Kinesis tasks run at once here, so what would fail on the background thread fails the test.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		HashMap<String, Object> number = new HashMap<String, Object>();
		number.put("level", 12);
		EventTracker.trackEvent("kinesis_level", number);
		// The int 12 is stored as the string "12".
		assertEquals("12", last(recorder.records)[2]);
		EventTracker.trackEvent("kinesis_logout", new HashMap<String, Object>());
		// An empty map leaves the third field empty, hence the trailing space.
		assertEquals("YOUR_KINESIS_STREAM_logout ", last(recorder.records)[0] + " " + last(recorder.records)[2]);
		// An Amazon entry without KinesisPoolId and KinesisRegion has no recorder.
		AnalyticsAmazon noKinesis = new AnalyticsAmazon();
		noKinesis.setInfo(new JSONObject("{\"AppID\": \"YOUR_AMAZON_APP_ID\", \"CognitoID\": \"YOUR_AMAZON_COGNITO_ID\"}"));
		noKinesis.onCreate(activity);
		noKinesis.trackCustomEvent("kinesis_login", record);
		// The count is still the three records of kinesis_login, kinesis_level and kinesis_logout
		// above, so the entry without Kinesis keys added none.
		assertEquals(3, recorder.records.size());
	}

	@Test
	public void eventsWithoutParametersStillReachThePlugins() throws Exception {
		// Without parameters the login method is null. The second argument is true for
		// registration and false for these logins, unlike trackLogin(true, ...) in the
		// standard-events test.
		EventTracker.trackEvent("_Registration");
		EventTracker.trackEvent("_Login");
		HashMap<String, Object> way = new HashMap<String, Object>();
		way.put("event_attribute", "Wechat");
		EventTracker.trackEvent("_Login", way);
		assertTrue(GameReportHelper.events.containsAll(Arrays.asList("onEventRegister[null, true]", "onEventLogin[null, false]", "onEventLogin[Wechat, false]")));
		assertTrue(EventUtils.events.containsAll(Arrays.asList("setRegister[null, true]", "setLogin[null, false]", "setLogin[Wechat, false]")));

		// A null map still sends the event, with af_level as an empty string.
		EventTracker.trackEvent("tgts_track_achieved_level", null);
		assertEquals("", appsFlyer("af_level_achieved").get("af_level"));
		EventTracker.trackEvent("open_pack", null, 2.7);
		assertEquals("2", last(google().hits).get("value"));
		assertEquals("open_pack", last(amazon().getEventClient().events).eventType);
	}

	@Test
	public void timedEventSendsItsDurationOnlyAfterABegin() throws Exception {
		// Worked: a 30 ms gap gives an event named battle whose event_value is at least "0.030",
		// in seconds with three decimals.
		EventTracker.trackTimedEventBegin("battle");
		Thread.sleep(30);
		EventTracker.trackTimedEventEnd("battle");
		String seconds = (String) appsFlyer("battle").get("event_value");
		assertTrue(seconds.matches("\\d+\\.\\d{3}") && Double.parseDouble(seconds) >= 0.03);

		// An end or an in-scene sample for a name never begun sends nothing, so the count stays
		// the same.
		int events = AppsFlyerLib.getInstance().events.size();
		EventTracker.trackTimedEventEnd("never_begun");
		EventTracker.trackInScene("never_begun");
		assertEquals(events, AppsFlyerLib.getInstance().events.size());
	}

	@Test
	public void backgroundAndForegroundAreTrackedAndReachTheSdks() throws Exception {
		int sessions = Tune.getInstance().sessions;
		// Going to the background sends _Activity with _begin, pauses the Amazon session and
		// clears TeaAgent's resumed flag. Coming back sends _end, resumes both and opens one more
		// Tune session.
		controller.pause();
		assertEquals("_begin", appsFlyer("_Activity").get("event_step"));
		assertTrue(amazon().getSessionClient().paused);
		assertFalse(TeaAgent.resumed);
		controller.resume();
		assertEquals("_end", appsFlyer("_Activity").get("event_step"));
		assertFalse(amazon().getSessionClient().paused);
		assertTrue(TeaAgent.resumed);
		assertEquals(sessions + 1, Tune.getInstance().sessions);
	}

	@Test
	public void enteringASceneLeavesThePreviousOneAndInSceneSamplesComeAfterTenSeconds() throws Exception {
		// Even with the interval set to 1.0, the first _in sample is checked to come no sooner
		// than 10 s after entering arena.
		EventTracker.setTrackInSceneInterval(1.0);
		EventTracker.trackEnterScene("lobby");
		// Worked: 300 update calls while in lobby, and lobby's end then carries 300 in
		// event_value1.
		for (int i = 0; i < 300; i++) {
			EventTracker.update();
		}
		long begin = System.currentTimeMillis();
		EventTracker.trackEnterScene("arena");
		try {
			// Entering arena sends lobby's _end and then arena's _begin, so these are the last two
			// AppsFlyer events, in that order.
			List<Map.Entry<String, Map<String, Object>>> events = new ArrayList<Map.Entry<String, Map<String, Object>>>(AppsFlyerLib.getInstance().events);
			Map<String, Object> lobbyEnd = events.get(events.size() - 2).getValue();
			assertEquals("lobby", lobbyEnd.get("event_attribute"));
			assertEquals("_end", lobbyEnd.get("event_step"));
			assertEquals(300L, lobbyEnd.get("event_value1"));
			Map<String, Object> arenaBegin = events.get(events.size() - 1).getValue();
			assertEquals("arena", arenaBegin.get("event_attribute"));
			assertEquals("_begin", arenaBegin.get("event_step"));

			// Polls every 100 ms for up to 15 s after entering arena.
			while (!"_in".equals(appsFlyer("_SceneStat").get("event_step")) && System.currentTimeMillis() - begin < 15000) {
				Thread.sleep(100);
			}
			assertEquals("_in", appsFlyer("_SceneStat").get("event_step"));
			assertTrue(System.currentTimeMillis() - begin >= 10000);
		} finally {
			// Leaves arena even when a check fails, so the scene doesn't stay entered for later
			// tests.
			EventTracker.trackEndScene("arena");
		}
	}
}
