/*
 * Tests GooglePlayInterface sign-in through GooglePlayActivity. login() starts the game, calls
 * login and builds GooglePlayActivity from the Intent the game started. answer() then checks the
 * picker request, puts the activity through a stop and restart, and delivers the picker's result.
 * The engine always gets one handleSignInResult line with id, id token and email, all null on any
 * failure, and checkLogin reports whether an account is signed in.
 */
package com.minelor.googleplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dalrovel.seagame.CustomGameActivity;
import com.dalrovel.seagame.GameStart;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/**
 * Google Play sign-in as the engine drives it: login(clientId) starts GooglePlayActivity, which
 * starts the account picker; the picker's answer comes back to its onActivityResult.
 */
@RunWith(RobolectricTestRunner.class)
public class GooglePlayInterfaceTest {
	/**
	 * True when any message under the tag so far contains the text.
	 */
	private static boolean logged(String tag, String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.contains(text)) {
				return true;
			}
		}
		return false;
	}

	/** The engine calls login; Android starts the GooglePlayActivity that the game asked for. */
	private static ActivityController<GooglePlayActivity> login(String clientId) throws Exception {
		CustomGameActivity game = GameStart.launch();
		GooglePlayInterface.login(clientId);
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(game).getNextStartedActivityForResult().intent;
		assertEquals(GooglePlayActivity.class.getName(), started.getComponent().getClassName());
		// setup() runs the activity through create, start and resume, and by then it has started
		// the picker.
		return Robolectric.buildActivity(GooglePlayActivity.class, started).setup();
	}

	/**
	 * Logs in and hands the picker's answer back as Android does: the picker covers the activity,
	 * which starts again before it gets the answer.
	 */
	private static GooglePlayActivity answer(int resultCode, Intent data) throws Exception {
		ActivityController<GooglePlayActivity> controller = login("1234-abc.apps.googleusercontent.com");
		GooglePlayActivity activity = controller.get();
		ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
		// Checks the picker's request code, and that the client id and the email request are
		// passed on.
		assertEquals(1001, picker.requestCode);
		assertEquals("1234-abc.apps.googleusercontent.com", picker.intent.getStringExtra("serverClientId"));
		assertTrue(picker.intent.getBooleanExtra("requestEmail", false));
		// Replays the stop and restart the picker causes; the loop then fails if the restart
		// started the picker a second time.
		controller.pause().stop().restart().start();
		for (ShadowActivity.IntentForResult next; (next = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
			assertNotEquals(picker.intent.getAction(), next.intent.getAction());
		}
		shadowOf(activity).receiveResult(picker.intent, resultCode, data);
		// Whatever the result, the activity finishes once it has handed the result on.
		assertTrue(activity.isFinishing());
		return activity;
	}

	@Test
	public void signedInAccountReachesEngine() throws Exception {
		answer(Activity.RESULT_OK, new Intent().putExtra("id", "10769150350006150715").putExtra("idToken", "eyJhbGciOi.id.token").putExtra("email", "player@example.com"));
		assertTrue(logged("Engine", "GooglePlayInterface.handleSignInResult(10769150350006150715, eyJhbGciOi.id.token, player@example.com)"));
		assertTrue(GooglePlayInterface.checkLogin());
	}

	@Test
	public void failedSignInReachesEngineWithNulls() throws Exception {
		// The status code of a failed sign-in is logged under GooglePlay, and the engine gets only
		// nulls.
		answer(Activity.RESULT_CANCELED, new Intent().putExtra("statusCode", 12501));
		assertTrue(logged("Engine", "GooglePlayInterface.handleSignInResult(null, null, null)"));
		assertTrue(logged("GooglePlay", "login exception: 12501"));
	}

	@Test
	public void emptyAnswerReachesEngineWithNulls() throws Exception {
		// With no data at all, the failure is logged as login failed.
		answer(Activity.RESULT_CANCELED, null);
		assertTrue(logged("Engine", "GooglePlayInterface.handleSignInResult(null, null, null)"));
		assertTrue(logged("GooglePlay", "login failed"));
	}

	@Test
	public void noClientIdFinishesAtOnceWithNulls() throws Exception {
		// With an empty client id no picker is started; the activity finishes inside setup and
		// still reports nulls to the engine.
		GooglePlayActivity activity = login("").get();
		assertNotEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", shadowOf(activity).peekNextStartedActivity().getAction());
		assertTrue(activity.isFinishing());
		assertTrue(logged("Engine", "GooglePlayInterface.handleSignInResult(null, null, null)"));
		assertFalse(GooglePlayInterface.checkLogin());
	}

	@Test
	public void logoutSignsOut() throws Exception {
		answer(Activity.RESULT_OK, new Intent().putExtra("id", "10769150350006150715"));
		assertEquals("10769150350006150715", GoogleSignIn.signedInAccount.getId());
		assertTrue(GooglePlayInterface.checkLogin());
		GooglePlayInterface.logout();
		// Sign-out completes through the main looper before the signed-in account is gone.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(GoogleSignIn.signedInAccount);
		assertFalse(GooglePlayInterface.checkLogin());
	}
}
