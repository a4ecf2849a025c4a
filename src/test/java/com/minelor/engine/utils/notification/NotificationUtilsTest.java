/*
 * Exercises NotificationUtils through the game activity's lifecycle under Robolectric. Pushes
 * queued with addLocalPush are handed to LocalNotificationService when the activity pauses, and
 * that service is stopped and its notifications cleared when the activity resumes. The per-type
 * switches set in setUp decide which queued pushes may actually post, and a switched-off or
 * cancelled queue yields no start intent. The dialog tests check how createAlertDialog renders
 * HTML text and whether its buttons open a link.
 */
package com.minelor.engine.utils.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.dalrovel.seagame.CustomGameActivity;
import com.dalrovel.seagame.GameStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationUtilsTest {
	private CustomGameActivity game;
	private ShadowApplication app;
	/**
	 * Current time in whole seconds, the unit addLocalPush takes fire times in; for example, now +
	 * 300 fires five minutes out.
	 */
	private long now;

	@Before
	public void setUp() throws Exception {
		game = GameStart.launch();
		app = shadowOf(RuntimeEnvironment.getApplication());
		now = System.currentTimeMillis() / 1000;
		NotificationUtils.setLocalPushSwitch("BUILD", true);
		// COMBAT is off: its push still travels in the start intent (see the contents check) but
		// is never posted.
		NotificationUtils.setLocalPushSwitch("COMBAT", false);
	}

	@Test
	public void localPushesRunFromPauseToResume() throws Exception {
		NotificationUtils.addLocalPush("Farm ready", "BUILD", now + 300);
		// Same text as the first push but due sooner; at 31 seconds only this one is due, which is
		// why exactly one notification appears.
		NotificationUtils.addLocalPush("Farm ready", "BUILD", now + 30);
		NotificationUtils.addLocalPush("Wall done", "BUILD", now + 600);
		NotificationUtils.addLocalPush("Fleet back", "COMBAT", now + 30);
		// Already in the past, so the start intent leaves it out, as the contains check below
		// requires.
		NotificationUtils.addLocalPush("Harvest", "BUILD", now - 10);
		new Instrumentation().callActivityOnPause(game);

		Intent started = app.getNextStartedService();
		assertEquals(LocalNotificationService.class.getName(), started.getComponent().getClassName());
		// The queued texts travel to the service in the NOTIFICATION_CONTENTS string-array extra.
		List<String> contents = Arrays.asList(started.getStringArrayExtra("NOTIFICATION_CONTENTS"));
		assertEquals(true, contents.containsAll(Arrays.asList("Farm ready", "Wall done", "Fleet back")) && !contents.contains("Harvest"));
		// Robolectric records the start but does not run the service, so the test builds it from
		// the captured intent and delivers one start command.
		Robolectric.buildService(LocalNotificationService.class, started).create().startCommand(0, 1);
		ShadowNotificationManager notifications = shadowOf(game.getSystemService(NotificationManager.class));
		// Advancing 31 seconds passes now + 30 but not now + 300: "Farm ready" (BUILD) posts,
		// while "Fleet back" (COMBAT) is held back by its switch.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertEquals(1, notifications.size());
		Notification posted = notifications.getAllNotifications().get(0);
		assertEquals("Farm ready", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Tapping the notification reopens the game with the push type in the notificationType
		// extra.
		assertEquals("BUILD", shadowOf(posted.contentIntent).getSavedIntent().getStringExtra("notificationType"));

		new Instrumentation().callActivityOnResume(game);
		assertEquals(LocalNotificationService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
		assertEquals(0, notifications.size());
		// Idling past the latest fire time shows that stopping the service also dropped its
		// pending timers.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(600));
		assertEquals(0, notifications.size());
	}

	@Test
	public void nothingStartsWhenSwitchesAreOffOrPushesCancelled() throws Exception {
		NotificationUtils.addLocalPush("Farm ready", "BUILD", now + 30);
		NotificationUtils.setLocalPushSwitch("BUILD", false);
		// The only queued push has its type switched off, so no start intent is built.
		assertNull(NotificationUtils.getStartLocalPushIntent());
		NotificationUtils.setLocalPushSwitch("BUILD", true);
		// With the queue emptied, pausing starts nothing even though the switch is back on.
		NotificationUtils.cancelAllLocalPush();
		new Instrumentation().callActivityOnPause(game);
		assertNull(app.getNextStartedService());
	}

	@Test
	public void serviceStartedInForegroundPromotesItself() throws Exception {
		NotificationUtils.addLocalPush("Farm ready", "BUILD", now + 30);
		// The flag is static and shared by all tests, so the finally block restores it whether or
		// not the assertion passes.
		LocalNotificationService.useStartForeground = true;
		try {
			LocalNotificationService service = Robolectric.buildService(LocalNotificationService.class, NotificationUtils.getStartLocalPushIntent()).create().startCommand(0, 1).get();
			// In foreground mode, the service promotes itself using LOCAL_PUSH_SERVICE_ID as its
			// notification id.
			assertEquals(NotificationUtils.LOCAL_PUSH_SERVICE_ID, shadowOf(service).getLastForegroundNotificationId());
		} finally {
			LocalNotificationService.useStartForeground = false;
		}
	}

	@Test
	public void alertDialogWithLinkOpensIt() throws Exception {
		AlertDialog dialog = NotificationUtils.createAlertDialog(game, "<b>Event</b> starts", "https://example.com/event");
		dialog.show();
		// The message is rendered as HTML, so the tags are dropped from the visible text.
		assertEquals("Event starts", shadowOf(dialog).getMessage().toString());
		assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		// With a link present, the positive button opens it through an ACTION_VIEW intent.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent opened = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("https://example.com/event", opened.getDataString());
	}

	@Test
	public void alertDialogWithoutLinkOnlyCloses() throws Exception {
		while (shadowOf(game).getNextStartedActivity() != null) {
			// Drops what the start opened (the permission request).
		}
		// A link of only whitespace counts as no link: the negative button is hidden and the
		// positive one just dismisses the dialog.
		AlertDialog dialog = NotificationUtils.createAlertDialog(game, "Maintenance at noon", " ");
		dialog.show();
		assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(game).getNextStartedActivity());
	}
}
