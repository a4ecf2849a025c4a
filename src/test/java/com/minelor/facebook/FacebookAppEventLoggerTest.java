/*
 * Checks that FacebookAppEventLogger forwards activation and events to AppEventsLogger, which
 * records each call as a string. The value is passed only when the second argument is true, a
 * whole value prints as 1.0, and params follow the value.
 */
package com.minelor.facebook;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FacebookAppEventLoggerTest {
	@Test
	public void eventsReachFacebookWithTheirValueAndParams() throws Exception {
		FacebookInterfaceTest.launch();
		// Only entries added after this point are compared, so calls made during launch do not
		// count.
		int before = AppEventsLogger.events.size();
		FacebookAppEventLogger.activateApp();
		Bundle params = new Bundle();
		params.putString("level", "3");
		FacebookAppEventLogger.logEvnet("tutorial_done", false, 0, null);
		FacebookAppEventLogger.logEvnet("purchase", true, 4.99, null);
		FacebookAppEventLogger.logEvnet("level_up", true, 1, params);
		assertEquals(Arrays.asList("activateApp", "logEvent(tutorial_done)", "logEvent(purchase, 4.99)",
				"logEvent(level_up, 1.0, Bundle[{level=3}])"), AppEventsLogger.events.subList(before, before + 4));
	}
}
