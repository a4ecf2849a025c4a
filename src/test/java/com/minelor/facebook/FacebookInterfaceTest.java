/*
 * Exercises FacebookInterface inside a launched game. Each call either finishes at once or starts
 * an activity for result; asked() pops and checks that request, and answer() hands a result Intent
 * back to the activity the way Android does. The outcome reaches the engine as a
 * handleFacebookResult line under the Engine log tag, carrying the request name, a numeric status
 * and a payload, and engine() reads it after running the main looper. setUp logs out first, so
 * every test begins with no session, and the static helpers are shared with other tests in the
 * package.
 */
package com.minelor.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.dalrovel.seagame.GameStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The engine's Facebook calls, with the person's answers to the login and the dialogs coming back
 * as result Intents, as on a device; each outcome is what reaches the engine.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookInterfaceTest {
	/**
	 * Action of the Intent that every login, permission grant and switch of user starts.
	 */
	public static final String LOGIN = "com.facebook.LOGIN";
	public static final String RESULT = "FacebookInterface.handleFacebookResult(";
	private Activity activity;

	/**
	 * Starts the game, then drops the activities it started, so a test sees only its own.
	 */
	public static Activity launch() throws Exception {
		Activity activity = GameStart.launch();
		// Each call removes one started activity, so the loop runs until the queue is empty and a
		// test's first asked() sees its own request.
		while (shadowOf(activity).getNextStartedActivityForResult() != null) {
			// The permission request, answered.
		}
		return activity;
	}

	@Before
	public void setUp() throws Exception {
		activity = launch();
		FacebookInterface.logout();
	}

	/** The login or dialog the app started last, which must be of this action. */
	public static Intent asked(Activity activity, String action) {
		// getNextStartedActivityForResult removes what it returns, so each started activity can be
		// checked only once; when nothing was started it returns null and this line throws.
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(action, intent.getAction());
		return intent;
	}

	/** The person's answer, handed to the activity as Android does. */
	public static void answer(Activity activity, Intent asked, int resultCode, Intent data) {
		// receiveResult finds the request code the activity used for this Intent and calls its
		// onActivityResult with it.
		shadowOf(activity).receiveResult(asked, resultCode, data);
	}

	/** A login's RESULT_OK: the account with its token and granted permissions. */
	public static Intent account(String id, String... permissions) {
		// getTokenExpiration reports the expires extra divided by 1000, so 2000000000000 becomes
		// 2000000000.
		return new Intent().putExtra("access_token", "token-" + id).putExtra("id", id)
				.putExtra("name", "User " + id).putExtra("email", id + "@example.com")
				.putExtra("expires", 2000000000000L)
				.putStringArrayListExtra("permissions", new ArrayList<String>(Arrays.asList(permissions)));
	}

	/** The last line that reached the engine once the main looper ran. */
	public static String engine() {
		// Results are delivered through the main looper, so it runs first; with no Engine line at
		// all, get(-1) throws.
		shadowOf(Looper.getMainLooper()).idle();
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Engine");
		return logs.get(logs.size() - 1).msg;
	}

	private Intent asked(String action) {
		return asked(activity, action);
	}

	private void answer(Intent asked, int resultCode, Intent data) {
		answer(activity, asked, resultCode, data);
	}

	private void login(String id, String... permissions) {
		FacebookInterface.login();
		answer(asked(LOGIN), Activity.RESULT_OK, account(id, permissions));
	}

	/**
	 * SHOW_PREVIEW is passed as the string TRUE or FALSE, and the tests show it chooses between
	 * the share dialog and a direct feed post.
	 */
	private static Bundle shareParams(String showPreview) {
		Bundle params = new Bundle();
		params.putString("SHOW_PREVIEW", showPreview);
		params.putString("TITLE", "Sea Game");
		params.putString("URL", "https://example.com/sea");
		params.putString("IMAGE", "https://example.com/sea.png");
		return params;
	}

	@Test
	public void loginMakesTheSession() {
		FacebookInterface.login();
		Intent asked = asked(LOGIN);
		// The login Intent carries the app id, asks for read permissions with public_profile and
		// email first, and is not a publish request.
		assertEquals("YOUR_FACEBOOK_APP_ID", asked.getStringExtra("app_id"));
		assertEquals(Arrays.asList("public_profile", "email"), asked.getStringArrayListExtra("permissions").subList(0, 2));
		assertFalse(asked.getBooleanExtra("publish", true));
		answer(asked, Activity.RESULT_OK, account("1001", "public_profile", "email"));
		assertEquals(RESULT + "FACEBOOK_LOGIN, 0, null)", engine());
		assertEquals("token-1001", FacebookInterface.getAccessToken());
		assertEquals("1001", FacebookInterface.getUserId());
		assertEquals(2000000000, FacebookInterface.getTokenExpiration());

		// Clearing the log means engine() can only return a line written by the second login,
		// which answers from the existing session without starting an activity.
		ShadowLog.clear();
		FacebookInterface.login();
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertEquals(RESULT + "FACEBOOK_LOGIN, 0, null)", engine());
	}

	@Test
	public void loginCancelledOrFailed() {
		FacebookInterface.login();
		answer(asked(LOGIN), Activity.RESULT_CANCELED, null);
		assertEquals(RESULT + "FACEBOOK_LOGIN, 1, null)", engine());
		FacebookInterface.login();
		answer(asked(LOGIN), Activity.RESULT_CANCELED, new Intent().putExtra("error", "net::ERR_INTERNET_DISCONNECTED"));
		// A cancel with no data reports status 1, and a cancel whose data has an error extra
		// reports 4; no token is kept in either case.
		assertEquals(RESULT + "FACEBOOK_LOGIN, 4, null)", engine());
		assertNull(FacebookInterface.getAccessToken());
	}

	@Test
	public void logoutEndsTheSession() {
		login("1002");
		FacebookInterface.logout();
		assertNull(FacebookInterface.getAccessToken());
		// After logout the user id is an empty string, not null, and graph calls report status 2.
		assertEquals("", FacebookInterface.getUserId());
		assertEquals(0, FacebookInterface.getTokenExpiration());
		FacebookInterface.getUserInfo();
		assertEquals(RESULT + "FACEBOOK_GET_USER_INFO, 2, null)", engine());
		FacebookInterface.getInvitableFriends();
		assertEquals(RESULT + "FACEBOOK_GET_INVITABLE_FRIENDS, 2, null)", engine());
	}

	@Test
	public void switchUserLogsInAnotherAccount() {
		login("1003");
		FacebookInterface.switchuser();
		Intent asked = asked(LOGIN);
		// switchuser drops the current token before the new login is answered.
		assertNull(FacebookInterface.getAccessToken());
		answer(asked, Activity.RESULT_OK, account("1004"));
		assertEquals(RESULT + "FACEBOOK_SWITCHUSER, 0, null)", engine());
		assertEquals("1004", FacebookInterface.getUserId());
	}

	@Test
	public void userInfoAnswersTheMergedFields() {
		login("1005");
		// The two field lists are merged without repeats, and id is in the answer even though
		// neither list names it.
		FacebookInterface.SetRequestUserInfoFields("email,name");
		FacebookInterface.SetRequestUserInfoFields("email");
		FacebookInterface.getUserInfo();
		assertEquals(RESULT + "FACEBOOK_GET_USER_INFO, 0, {\"id\":\"1005\",\"name\":\"User 1005\",\"email\":\"1005@example.com\"})", engine());
	}

	@Test
	public void graphRequestsWithAnExpiredTokenFail() {
		FacebookInterface.login();
		// An expires extra of 1000 divides to an expiry of 1, long past, so each graph request
		// fails with status 4 even though the login succeeded.
		answer(asked(LOGIN), Activity.RESULT_OK, account("1006", "user_friends").putExtra("expires", 1000L));
		FacebookInterface.getUserInfo();
		assertEquals(RESULT + "FACEBOOK_GET_USER_INFO, 4, null)", engine());
		FacebookInterface.getInvitableFriends();
		assertEquals(RESULT + "FACEBOOK_GET_INVITABLE_FRIENDS, 4, null)", engine());
		FacebookInterface.getFriendsInGame();
		assertEquals(RESULT + "FACEBOOK_GET_FRIENDS_IN_GAME, 4, null)", engine());
	}

	@Test
	public void friendsInGameAskForUserFriendsFirst() {
		login("1007", "public_profile");
		FacebookInterface.getInvitableFriends();
		// Invitable friends are answered without user_friends, but friends in game first start a
		// login asking for that one permission; once it is granted, the original request
		// completes.
		assertEquals(RESULT + "FACEBOOK_GET_INVITABLE_FRIENDS, 0, {\"data\":[]})", engine());
		FacebookInterface.getFriendsInGame();
		Intent asked = asked(LOGIN);
		assertEquals(Arrays.asList("user_friends"), asked.getStringArrayListExtra("permissions"));
		answer(asked, Activity.RESULT_OK, account("1007", "public_profile", "user_friends"));
		assertEquals(RESULT + "FACEBOOK_GET_FRIENDS_IN_GAME, 0, {\"data\":[]})", engine());

		ShadowLog.clear();
		FacebookInterface.getFriendsInGame();
		// With user_friends now granted, no login is started.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertEquals(RESULT + "FACEBOOK_GET_FRIENDS_IN_GAME, 0, {\"data\":[]})", engine());
	}

	@Test
	public void friendsComeFromTheAccount() {
		String friends = "[{\"id\":\"2001\",\"name\":\"Ann\"},{\"id\":\"2002\",\"name\":\"Bo\"}]";
		FacebookInterface.login();
		answer(asked(LOGIN), Activity.RESULT_OK, account("1011", "user_friends").putExtra("friends", friends));
		FacebookInterface.getFriendsInGame();
		// Both friend lists are filled from the friends extra of the login answer.
		assertEquals(RESULT + "FACEBOOK_GET_FRIENDS_IN_GAME, 0, {\"data\":" + friends + "})", engine());
		FacebookInterface.getInvitableFriends();
		assertEquals(RESULT + "FACEBOOK_GET_INVITABLE_FRIENDS, 0, {\"data\":" + friends + "})", engine());
	}

	@Test
	public void inviteNeedsAnAppLink() {
		// Without an app link the invite fails with status 3, while a null image is accepted.
		FacebookInterface.inviteFriends(null, "https://example.com/sea.png");
		assertEquals(RESULT + "FACEBOOK_INVITE_FRIENDS, 3, null)", engine());
		FacebookInterface.inviteFriends("https://fb.me/seagame", null);
		Intent asked = asked("com.facebook.APP_INVITE");
		assertEquals("https://fb.me/seagame", asked.getStringExtra("app_link_url"));
		answer(asked, Activity.RESULT_OK, new Intent().putExtra("didComplete", true));
		assertEquals(RESULT + "FACEBOOK_INVITE_FRIENDS, 0, Bundle[{didComplete=true}])", engine());
	}

	@Test
	public void gameRequestCarriesItsActionType() {
		login("1008");
		// Pairs of request action and expected action_type extra; gift maps to no action type, and
		// then no object_id is sent either.
		String[][] actions = {{"send", "SEND"}, {"askfor", "ASKFOR"}, {"turn", "TURN"}, {"gift", null}};
		Intent asked = null;
		for (String[] action : actions) {
			FacebookInterface.sendGameRequest("2001", action[0], "life", "Come and play", "Sea Game");
			asked = asked("com.facebook.GAME_REQUEST");
			assertEquals("2001", asked.getStringExtra("to"));
			assertEquals(action[1], asked.getStringExtra("action_type"));
			assertEquals(action[1] == null ? null : "life", asked.getStringExtra("object_id"));
		}
		// Only the last dialog is answered, and its request extra comes back as the payload.
		answer(asked, Activity.RESULT_OK, new Intent().putExtra("request", "req-1"));
		assertEquals(RESULT + "FACEBOOK_SEND_GAME_REQUEST, 0, req-1)", engine());
	}

	@Test
	public void shareLinkWithPreviewOpensTheShareDialog() {
		FacebookInterface.share("links", shareParams("TRUE"));
		Intent asked = asked("com.facebook.SHARE");
		assertEquals("https://example.com/sea", asked.getStringExtra("href"));
		assertEquals("Sea Game", asked.getStringExtra("title"));
		answer(asked, Activity.RESULT_OK, new Intent().putExtra("postId", "post-1"));
		assertEquals(RESULT + "FACEBOOK_SHARE, 0, post-1)", engine());
		FacebookInterface.share("photo", shareParams("TRUE"));
		// A photo share with preview is refused with status 3.
		assertEquals(RESULT + "FACEBOOK_SHARE, 3, null)", engine());
	}

	@Test
	public void shareThroughTheFeedNeedsPublishActions() {
		login("1009", "public_profile");
		FacebookInterface.share("links", shareParams("FALSE"));
		// Without publish_actions the feed share fails with status 5. Granting a publish
		// permission sets the publish extra, and after that the post id is the user id, an
		// underscore and digits.
		assertEquals(RESULT + "FACEBOOK_SHARE, 5, null)", engine());
		FacebookInterface.grantPermission("publish_actions");
		Intent asked = asked(LOGIN);
		assertTrue(asked.getBooleanExtra("publish", false));
		answer(asked, Activity.RESULT_OK, account("1009", "public_profile", "publish_actions"));
		FacebookInterface.share("links", shareParams("FALSE"));
		assertTrue(engine().matches("\\Q" + RESULT + "\\EFACEBOOK_SHARE, 0, 1009_\\d+\\)"));
	}

	@Test
	public void grantPermissionAsksOnlyForWhatIsMissing() {
		login("1010", "public_profile", "email");
		FacebookInterface.grantPermission("email");
		// A permission that is already granted is reported at once, without starting a login.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertEquals(RESULT + "FACEBOOK_GRANT_PERMISSION, 0, email)", engine());
		FacebookInterface.grantPermission("user_friends");
		Intent asked = asked(LOGIN);
		assertEquals(Arrays.asList("user_friends"), asked.getStringArrayListExtra("permissions"));
		assertFalse(asked.getBooleanExtra("publish", true));
		// Clearing before the answer makes the two Engine lines index 0 and 1: the grant result,
		// then the user-info result that follows it.
		ShadowLog.clear();
		answer(asked, Activity.RESULT_OK, account("1010", "public_profile", "email", "user_friends"));
		engine();
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Engine");
		assertEquals(RESULT + "FACEBOOK_GRANT_PERMISSION, 0, user_friends)", logs.get(0).msg);
		assertTrue(logs.get(1).msg.startsWith(RESULT + "FACEBOOK_GET_USER_INFO, 0, {\"id\":\"1010\""));
	}

	@Test
	public void readPermissionsJoinTheLoginOnce() {
		FacebookInterface.setLogInReadPermissions("email,user_birthday");
		FacebookInterface.login();
		List<String> permissions = asked(LOGIN).getStringArrayListExtra("permissions");
		assertEquals(Arrays.asList("public_profile", "email"), permissions.subList(0, 2));
		// Extra read permissions join the login list once each, even when they repeat a default.
		assertEquals(1, Collections.frequency(permissions, "email"));
		assertEquals(1, Collections.frequency(permissions, "user_birthday"));
	}
}
