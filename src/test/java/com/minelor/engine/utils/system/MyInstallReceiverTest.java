/*
 * Checks that the manifest sends the install-referrer broadcast to MyInstallReceiver, that
 * delivering it through the main looper runs without error, and that an Intent with no action,
 * passed straight to onReceive, throws nothing.
 */
package com.minelor.engine.utils.system;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyInstallReceiverTest {
	@Test
	public void installReferrerReachesTheReceiver() {
		Application app = RuntimeEnvironment.getApplication();
		Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=test");
		// get(0) throws if no receiver is registered for this action.
		assertTrue(shadowOf(app).getReceiversForIntent(referrer).get(0) instanceof MyInstallReceiver);
		app.sendBroadcast(referrer);
		shadowOf(Looper.getMainLooper()).idle();
		// An Intent without an action is swallowed.
		new MyInstallReceiver().onReceive(app, new Intent());
	}
}
