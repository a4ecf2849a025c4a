/*
 * Checks that SoCailUtils passes login and session close to FacebookInterface. After a logout,
 * FaceBookLogin posts a login request. Answering it OK reports FACEBOOK_LOGIN with code 0 to the
 * engine, and CloseSession leaves no access token.
 */
package com.minelor.engine.utils.socail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.minelor.facebook.FacebookInterface;
import com.minelor.facebook.FacebookInterfaceTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SoCailUtilsTest {
	@Test
	public void facebookLoginThenCloseSession() throws Exception {
		Activity activity = FacebookInterfaceTest.launch();
		FacebookInterface.logout();
		SoCailUtils.FaceBookLogin();
		// The login runs posted to the main looper, so it must be idled before the request exists.
		shadowOf(Looper.getMainLooper()).idle();
		Intent asked = FacebookInterfaceTest.asked(activity, FacebookInterfaceTest.LOGIN);
		FacebookInterfaceTest.answer(activity, asked, Activity.RESULT_OK, FacebookInterfaceTest.account("1011"));
		assertEquals(FacebookInterfaceTest.RESULT + "FACEBOOK_LOGIN, 0, null)", FacebookInterfaceTest.engine());
		SoCailUtils.CloseSession();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(FacebookInterface.getAccessToken());
	}
}
