/*
 * Drives FCMMessagingService the way Firebase would, by starting it with messaging Intents after
 * GameStart.launch has brought the game up. Data messages are judged by the notifications posted
 * while the game is paused. Token tests check the "fcmtoken" preference and the three places the
 * token is handed on to. tearDown clears the static FirebaseInstanceId token, so one test's value
 * does not leak into the next.
 */
package com.google.android.FCM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dalrovel.seagame.CustomGameActivity;
import com.dalrovel.seagame.GameStart;
import com.google.firebase.iid.FirebaseInstanceId;
import com.minelor.engine.GameActivity;
import com.minelor.engine.utils.common.CommonUtils;
import com.minelor.platformsdk.Analytics;
import com.minelor.platformsdk.AnalyticsManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FCMMessagingServiceTest {
	/** As the push sender encodes a field: Base64 of the UTF-8 text, then URL-encoded. */
	static String encode(String text) throws Exception {
		// For example, "hi" becomes "aGk=" in Base64 and then "aGk%3D", because URL encoding
		// escapes '='.
		return URLEncoder.encode(Base64.getEncoder().encodeToString(text.getBytes("UTF-8")), "UTF-8");
	}

	/** FCM hands the service its Intent. */
	private static void deliver(Intent intent) {
		// startCommand delivers the Intent as onStartCommand would, with flags 0 and start id 1.
		Robolectric.buildService(FCMMessagingService.class, intent).create().startCommand(0, 1);
	}

	private static List<Notification> messageToGame(CustomGameActivity game, Intent message) {
		// The game is faked as the top task in every test, so the only difference between the
		// background and foreground cases is whether the activity was paused.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = game.getComponentName();
		shadowOf(game.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
		deliver(message.setAction("com.google.firebase.MESSAGING_EVENT").putExtra("from", "1234"));
		return shadowOf(game.getSystemService(NotificationManager.class)).getAllNotifications();
	}

	private static void assertTokenHandedOn(String token) throws Exception {
		// _pushToken is not public, so reflection reads it from the Analytics instance that
		// AnalyticsManager.sharedInstance returns.
		Field analyticsToken = Analytics.class.getDeclaredField("_pushToken");
		analyticsToken.setAccessible(true);
		assertEquals(token, CommonUtils.gcmToken);
		assertEquals(token, GameActivity.pushToken);
		assertEquals(token, analyticsToken.get(AnalyticsManager.sharedInstance()));
	}

	private static String storedToken(Context context) {
		// The default is "" when the key is absent, so an empty result means nothing was stored.
		return context.getSharedPreferences("com.google.android.fcm", Context.MODE_PRIVATE).getString("fcmtoken", "");
	}

	@After
	public void tearDown() {
		FirebaseInstanceId.token = null;
	}

	@Test
	public void dataMessageInBackgroundPostsNotification() throws Exception {
		CustomGameActivity game = GameStart.launch();
		new Instrumentation().callActivityOnPause(game);
		// Non-ASCII text and a '+' check that both the UTF-8 decoding and the URL decoding survive
		// the round trip.
		List<Notification> posted = messageToGame(game, new Intent().putExtra("message", encode("海战今晚 8 点开始 + bonus"))
				.putExtra("push_type", "EVENT").putExtra("url", encode("https://example.com/event?id=7")));
		assertEquals(1, posted.size());
		assertEquals("海战今晚 8 点开始 + bonus", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The saved Intent is the one the PendingIntent would start: it views the decoded url and
		// carries push_type as notificationType.
		Intent opens = shadowOf(posted.get(0).contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, opens.getAction());
		assertEquals("https://example.com/event?id=7", opens.getDataString());
		assertEquals("EVENT", opens.getStringExtra("notificationType"));
	}

	@Test
	public void dataMessageInForegroundPostsNothing() throws Exception {
		CustomGameActivity game = GameStart.launch();
		assertEquals(0, messageToGame(game, new Intent().putExtra("message", encode("hi"))).size());
	}

	@Test
	public void badBase64BecomesEmptyTextThatOpensTheGame() throws Exception {
		CustomGameActivity game = GameStart.launch();
		new Instrumentation().callActivityOnPause(game);
		// Base64 cut short: one character too many for whole groups.
		List<Notification> posted = messageToGame(game, new Intent().putExtra("message", "aGVsbG8gd"));
		assertEquals("", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent opens = shadowOf(posted.get(0).contentIntent).getSavedIntent();
		// With no url, the notification opens the game activity itself, and a missing push_type
		// shows as the fixed text "Notification type is empty".
		assertEquals(CustomGameActivity.class.getName(), opens.getComponent().getClassName());
		assertEquals("Notification type is empty", opens.getStringExtra("notificationType"));
	}

	@Test
	public void newTokenIsStoredAndReused() throws Exception {
		CustomGameActivity game = GameStart.launch();
		// NEW_TOKEN carries the token in the "token" extra, and the service writes it to the
		// preference at once.
		deliver(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "fcm-token-1"));
		assertEquals("fcm-token-1", storedToken(game));
		FCMMessagingService.sendTokenToServer(game);
		assertTokenHandedOn("fcm-token-1");
	}

	@Test
	public void startWithoutStoredTokenAsksFirebase() throws Exception {
		// Set before launch so that the start-up token request finds it; the looper idle below
		// lets the answer arrive.
		FirebaseInstanceId.token = "fcm-token-2";
		CustomGameActivity game = GameStart.launch();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("fcm-token-2", storedToken(game));
		assertTokenHandedOn("fcm-token-2");
	}

	@Test
	public void firebaseFailureStoresNothing() throws Exception {
		// The token is null here because tearDown cleared it, so the lookup fails and only leaves
		// a log line.
		CustomGameActivity game = GameStart.launch();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", storedToken(game));
		boolean logged = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SeaGameFirebaseMessagingService")) {
			logged |= item.msg.equals("get IID/token failed");
		}
		assertTrue(logged);
	}
}
