/*
 * Runs GCMIntentService against a local HTTP server that stands in for the push server. The
 * server's address reaches the code through the push.server.url system property. setUp starts the
 * server on a free port, sets the property, launches the game and installs a package named
 * com.google.android.gsf so that GCM appears present. tearDown removes the property, stops the
 * server and clears the static mute flag. Each request to the server is recorded and answered with
 * the next queued status.
 */
package com.minelor.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.dalrovel.seagame.CustomGameActivity;
import com.dalrovel.seagame.GameStart;
import com.google.android.gcm.GCMRegistrar;
import com.minelor.engine.google.gcm.GCMUtils;
import com.minelor.engine.utils.system.DeviceInfo;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {
	private HttpServer server;
	/** The push server's requests: path, '?', form body. */
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	/** Status codes the push server answers in turn; 200 when none is left. */
	private final Queue<Integer> answers = new ConcurrentLinkedQueue<Integer>();
	private CustomGameActivity game;

	@Before
	public void setUp() throws Exception {
		// Port 0 asks for any free port, and getAddress reports the one that was chosen.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/gcm/", exchange -> {
			// The request is recorded before the answer, so one that gets a 500 is still counted.
			requests.add(exchange.getRequestURI().getPath() + "?" + new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
			Integer status = answers.poll();
			// A length of -1 means the response has no body.
			exchange.sendResponseHeaders(status == null ? 200 : status, -1);
			exchange.close();
		});
		server.start();
		System.setProperty("push.server.url", "http://127.0.0.1:" + server.getAddress().getPort());
		game = GameStart.launch();
		PackageInfo gsf = new PackageInfo();
		gsf.packageName = "com.google.android.gsf";
		shadowOf(game.getPackageManager()).installPackage(gsf);
	}

	@After
	public void tearDown() {
		System.clearProperty("push.server.url");
		server.stop(0);
		GCMIntentService.isAlertMute = false;
	}

	/** GCM delivers an Intent to the app's service. */
	private static void fromGcm(Intent intent) {
		// handleIntent runs onHandleIntent on the test thread, so its work is done by the time
		// this returns.
		Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
	}

	private static Intent registration(String extra, String value) {
		return new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra(extra, value);
	}

	@Test
	public void registersOnPushServer() throws Exception {
		GCMUtils.registerGCMService(game);
		// registerGCMService starts the REGISTER service, which Robolectric only records, so the
		// Intent can be read back here.
		Intent toGcm = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", toGcm.getAction());
		assertEquals(GCMUtils.SENDER_ID, toGcm.getStringExtra("sender"));

		// Acts as GCM answering with an id: the service posts it to register.json with the
		// project, language and locale as form fields.
		fromGcm(registration("registration_id", "reg-1"));
		assertEquals(1, requests.size());
		String request = requests.get(0);
		assertTrue(request, request.startsWith("/gcm/register.json?"));
		for (String pair : new String[] {"register_id=reg-1", "project=seagame", "language=" + DeviceInfo.getLanguage(), "locale=" + DeviceInfo.getCountry()}) {
			assertTrue(request, request.contains(pair));
		}
		assertEquals("reg-1", GCMRegistrar.getRegistrationId(game));
		assertTrue(GCMRegistrar.isRegisteredOnServer(game));
		assertEquals("reg-1", GameActivity.pushToken);
	}

	@Test
	public void retriesAfterServerError() throws Exception {
		// The first POST gets 500 and the second gets the default 200, so two requests and a final
		// registered state show exactly one retry.
		answers.add(500);
		fromGcm(registration("registration_id", "reg-2"));
		assertEquals(2, requests.size());
		assertTrue(GCMRegistrar.isRegisteredOnServer(game));
	}

	@Test
	public void unregistersFromPushServer() throws Exception {
		fromGcm(registration("registration_id", "reg-3"));
		// The "unregistered" extra carries the id being dropped. The server receives that id, and
		// the stored id and the registered flag are cleared.
		fromGcm(registration("unregistered", "reg-3"));
		assertEquals(2, requests.size());
		assertTrue(requests.get(1), requests.get(1).startsWith("/gcm/unregister.json?") && requests.get(1).contains("register_id=reg-3"));
		assertEquals("", GCMRegistrar.getRegistrationId(game));
		assertFalse(GCMRegistrar.isRegisteredOnServer(game));
	}

	@Test
	public void messageInBackgroundPostsNotification() throws Exception {
		new Instrumentation().callActivityOnPause(game);
		// Encoded as a push sender would encode it: Base64 of the UTF-8 text, then URL-encoded.
		String message = URLEncoder.encode(Base64.getEncoder().encodeToString("Your fleet is back".getBytes("UTF-8")), "UTF-8");
		// reserved_type becomes the notificationType extra of the Intent that the notification
		// opens.
		fromGcm(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", message).putExtra("reserved_type", "COMBAT"));
		List<Notification> posted = shadowOf(game.getSystemService(NotificationManager.class)).getAllNotifications();
		assertEquals(1, posted.size());
		assertEquals("Your fleet is back", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("COMBAT", shadowOf(posted.get(0).contentIntent).getSavedIntent().getStringExtra("notificationType"));
	}

	@Test
	public void errorsShowDialogs() throws Exception {
		fromGcm(registration("error", "ACCOUNT_MISSING"));
		// Dialogs appear through the main looper, so the looper is drained before the latest
		// dialog is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(game.getString(R.string.gcm_account_missing), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		fromGcm(registration("error", "AUTHENTICATION_FAILED"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(game.getString(R.string.gcm_authentication_failed), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void mutedErrorsShowNothing() throws Exception {
		// The flag is static, which is why tearDown resets it for the other tests.
		GCMIntentService.isAlertMute = true;
		fromGcm(registration("error", "ACCOUNT_MISSING"));
		shadowOf(Looper.getMainLooper()).idle();
		// With the mute flag set, no dialog is created at all.
		assertNull(ShadowDialog.getLatestDialog());
	}
}
