/*
 * Checks that the results of two network probes, each run by an httpTask against a local HTTP
 * server, are attached to later Flurry events. The server answers 404 on /gateway and 200
 * everywhere else. The test waits until GameActivity's static status fields reach the expected
 * values, then sends an event and reads the "NetWork" parameter of the last event the agent
 * recorded.
 */
package com.minelor.engine;

import static org.junit.Assert.assertEquals;

import com.dalrovel.seagame.CustomGameActivity;
import com.flurry.android.FlurryAgent;
import com.minelor.engine.flurry.FlurryEvent;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class HttpTaskTest {
	/**
	 * Starts one probe: the URL and flag are set before execute, and the result arrives later on
	 * the task's own schedule.
	 */
	private static void probe(String url, String flag) {
		httpTask task = new httpTask();
		task.setUrl(url, flag);
		task.execute();
	}

	@Test
	public void probeResultsGoOutWithEveryFlurryEvent() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// A length of -1 sends the status with no body, which is all a probe needs.
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/gateway") ? 404 : 200, -1);
			exchange.close();
		});
		server.start();
		try {
			Robolectric.buildActivity(CustomGameActivity.class).setup();
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			probe(base + "/", "Google");
			probe(base + "/gateway", "GateWay");
			// Polls every 50 ms for up to 200 rounds (10 s) and stops early once both fields hold
			// the expected values; on timeout the assertion still runs and fails, showing the
			// actual string.
			for (int i = 0; i < 200 && (GameActivity.googleStatus != 3 || GameActivity.gatewayStatus != 404); i++) {
				Thread.sleep(50);
			}
			new FlurryEvent().sendEvent("Probe");
			assertEquals("GOOGLE_3:GATEWAY_404", FlurryAgent.events.get(FlurryAgent.events.size() - 1).getValue().get("NetWork"));
		} finally {
			server.stop(0);
		}
	}
}
