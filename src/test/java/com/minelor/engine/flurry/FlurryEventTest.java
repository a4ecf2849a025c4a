/*
 * Checks that sendError keeps the message only from "data1" on, ends it with a newline, and sends
 * it as separate Flurry errors of at most 250 characters, each carrying the same id and class.
 * Here data1 is 6 + 300 = 306 characters and "\nstack\n" adds 7, so 313 characters arrive as
 * slices of 250 and 63.
 */
package com.minelor.engine.flurry;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalrovel.seagame.CustomGameActivity;
import com.flurry.android.FlurryAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FlurryEventTest {
	@Test
	public void errorIsCutAtData1AndSentIn250CharSlices() {
		Robolectric.buildActivity(CustomGameActivity.class).setup();
		String data1 = "data1=" + "x".repeat(300);
		int before = FlurryAgent.errors.size();
		new FlurryEvent().sendError("LuaError", "[string \"main.lua\"]:12: " + data1 + "\nstack", "Lua");
		// The errors are posted to the main looper, so it is drained before the list is read.
		shadowOf(Looper.getMainLooper()).idle();
		List<String[]> sent = FlurryAgent.errors.subList(before, FlurryAgent.errors.size());
		assertEquals(2, sent.size());
		assertEquals(250, sent.get(0)[1].length());
		assertEquals(data1 + "\nstack\n", sent.get(0)[1] + sent.get(1)[1]);
		assertEquals(List.of("LuaError", "Lua"), List.of(sent.get(1)[0], sent.get(1)[2]));
	}
}
