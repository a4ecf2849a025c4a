/*
 * Drives FirebaseInterface's phone sign-in in a launched game. setSMSLanguageCode sets the auth
 * language, verifyPhoneNumber starts a session, and verifySMSCode completes it with the code that
 * PhoneAuthProvider.lastSentCode reports for the number. Every outcome reaches the engine as one
 * onPhoneNumberAuthResult line with success, a message, the user id and the id token, the last two
 * null on failure. log() runs the main looper before reading, since results arrive through it.
 */
package com.minelor.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalrovel.seagame.CustomGameActivity;
import com.dalrovel.seagame.GameStart;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Firebase phone-number sign-in as the engine drives it: the SMS language, the number to verify,
 * then the code the player read in the SMS.
 */
@RunWith(RobolectricTestRunner.class)
public class FirebaseInterfaceTest {
	private static final String PHONE = "+15551234567";
	private CustomGameActivity game;

	/**
	 * Returns every message logged under the tag so far, not only new ones, after running the main
	 * looper.
	 */
	private static List<String> log(String tag) {
		shadowOf(Looper.getMainLooper()).idle();
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			lines.add(item.msg);
		}
		return lines;
	}

	@Before
	public void launch() throws Exception {
		game = GameStart.launch();
	}

	@Test
	public void rightCodeSignsIn() throws Exception {
		FirebaseInterface.setSMSLanguageCode("fr");
		FirebaseInterface.verifyPhoneNumber(PHONE);
		assertTrue(log("FirebaseInterface").contains("verify phone number succeed, sms sent, waiting sms code"));
		FirebaseInterface.verifySMSCode(PhoneAuthProvider.lastSentCode(PHONE));
		List<String> engine = log("Engine");
		FirebaseUser user = FirebaseAuth.getInstance().currentUser;
		assertEquals(PHONE, user.phoneNumber);
		// On success the message field is empty, and the id and token come from the signed-in
		// user.
		assertTrue(engine.contains("FirebaseInterface.onPhoneNumberAuthResult(true, , " + user.getUid() + ", " + user.idToken + ")"));
		assertEquals("fr", FirebaseAuth.getInstance().languageCode);
	}

	@Test
	public void emptyLanguageCodeIsRefused() {
		FirebaseInterface.setSMSLanguageCode("de");
		FirebaseInterface.setSMSLanguageCode("");
		assertTrue(log("FirebaseInterface").contains("language code specified is empty"));
		// An empty code is logged and ignored, so the earlier language stays.
		assertEquals("de", FirebaseAuth.getInstance().languageCode);
	}

	@Test
	public void verifyFailuresReachEngine() {
		FirebaseInterface.verifyPhoneNumber("");
		// This number fails verification, while the empty one before it is refused earlier with
		// its own message.
		FirebaseInterface.verifyPhoneNumber("5551234567");
		FirebaseInterface.setMainActivity(null);
		FirebaseInterface.verifyPhoneNumber(PHONE);
		// The activity is put back, so the game's reference is restored for anything that follows.
		FirebaseInterface.setMainActivity(game);
		List<String> engine = log("Engine");
		assertTrue(engine.contains("FirebaseInterface.onPhoneNumberAuthResult(false, phone number is empty, null, null)"));
		assertTrue(engine.contains("FirebaseInterface.onPhoneNumberAuthResult(false, verify phone number failed, null, null)"));
		assertTrue(engine.contains("FirebaseInterface.onPhoneNumberAuthResult(false, activity context is null, null, null)"));
	}

	@Test
	public void wrongCodeFailsThenNothingIsPending() {
		FirebaseInterface.verifyPhoneNumber(PHONE);
		// Only runs the looper, so the verification finishes before a code is sent.
		log("Engine");
		// Appending a digit makes the code wrong; the failure ends the pending session, so the
		// right code afterwards finds none.
		FirebaseInterface.verifySMSCode(PhoneAuthProvider.lastSentCode(PHONE) + "0");
		assertTrue(log("Engine").contains("FirebaseInterface.onPhoneNumberAuthResult(false, get user info failed, null, null)"));
		FirebaseInterface.verifySMSCode("");
		FirebaseInterface.verifySMSCode(PhoneAuthProvider.lastSentCode(PHONE));
		List<String> engine = log("Engine");
		assertTrue(engine.contains("FirebaseInterface.onPhoneNumberAuthResult(false, sms code inputted is empty, null, null)"));
		assertTrue(engine.contains("FirebaseInterface.onPhoneNumberAuthResult(false, there is not session pending for a sms code, null, null)"));
		// Exactly three engine lines for the whole test show that a successful verifyPhoneNumber
		// writes none.
		assertEquals(3, engine.stream().filter(l -> l.startsWith("FirebaseInterface.")).count());
	}

	@Test
	public void idTokenFailureReachesEngine() {
		FirebaseInterface.verifyPhoneNumber(PHONE);
		log("Engine");
		// idTokenError is static, so the finally block clears it to keep it from failing other
		// tests.
		FirebaseUser.idTokenError = new FirebaseException("A network error has occurred.");
		try {
			FirebaseInterface.verifySMSCode(PhoneAuthProvider.lastSentCode(PHONE));
			assertEquals(List.of("FirebaseInterface.onPhoneNumberAuthResult(false, get user info failed, null, null)"),
					log("Engine").stream().filter(l -> l.startsWith("FirebaseInterface.")).toList());
		} finally {
			FirebaseUser.idTokenError = null;
		}
	}
}
