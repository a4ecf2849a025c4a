/*
 * Drives ExtHttpConnection against a local HttpServer. Each test registers handlers with serve,
 * starts requests configured as the engine would, and then waits for the matching engine-log line.
 * The checks cover methods and bodies, AES and gzip decoding, the format taken from Content-Type,
 * downloads, timeouts, refusals, cookies, empty answers, cancellation, uploads, and the view
 * intents for URLs and store pages. Handlers can sleep, so they run on their own thread pool. A
 * semaphore tells the cancel test that a request has arrived.
 */
package com.minelor.engine.utils.network;

import static com.dalrovel.seagame.GameStart.engineLog;
import static com.dalrovel.seagame.GameStart.waitForLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dalrovel.seagame.GameStart;
import com.minelor.engine.GameActivity;
import com.minelor.platformsdk.AES;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.zip.GZIPOutputStream;

/**
 * The engine's HTTP requests against a server on 127.0.0.1, from its calls on ExtHttpConnection to
 * the callbacks that reach the engine.
 */
@RunWith(RobolectricTestRunner.class)
public class ExtHttpConnectionTest {
	/**
	 * Prefix shared by every ExtHttpConnection line in the engine log.
	 */
	private static final String ENGINE = "ExtHttpConnection.";
	private HttpServer server;
	/**
	 * A cached pool, so a sleeping handler never holds up the other requests.
	 */
	private ExecutorService executor;
	/**
	 * Released once for each request whose body has been read; it starts at 0 so that acquire
	 * blocks until a request arrives.
	 */
	private final Semaphore arrived = new Semaphore(0);

	@Before
	public void setUp() throws Exception {
		// The game is launched first; the tests rely on the engine-log capture and on
		// GameActivity.gameActivity being set.
		GameStart.launch();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.start();
	}

	@After
	public void tearDown() {
		server.stop(0);
		// shutdownNow interrupts handlers still asleep in a delay, so no request outlives its
		// test.
		executor.shutdownNow();
	}

	/** The server answers path with body after delay ms; headers are name, value pairs. */
	private void serve(String path, final long delay, final byte[] body, final String... headers) {
		server.createContext(path, exchange -> {
			try {
				byte[] request = read(exchange.getRequestBody());
				// Released before the delay, so the cancel test can act while the answer is still
				// pending.
				arrived.release();
				Thread.sleep(delay);
				for (int i = 0; i < headers.length; i += 2) {
					exchange.getResponseHeaders().add(headers[i], headers[i + 1]);
				}
				// A null body answers with the echo of the request instead.
				byte[] answer = body != null ? body : echo(exchange, request).getBytes("UTF-8");
				// A zero-length answer is sent as -1, meaning no body at all.
				exchange.sendResponseHeaders(200, answer.length == 0 ? -1 : answer.length);
				exchange.getResponseBody().write(answer);
			} catch (Exception e) {
				// the client went away
			} finally {
				exchange.close();
			}
		});
	}

	private static String echo(HttpExchange exchange, byte[] request) {
		// For example, a POST of "a=1" with no cookie echoes "POST a=1 cookie=null"; a GET sends
		// no body, which leaves two spaces.
		return exchange.getRequestMethod() + " " + new String(request) + " cookie=" + exchange.getRequestHeaders().getFirst("Cookie");
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// Copies until end of stream, however many reads that takes.
		for (int n; (n = in.read(buffer)) != -1; ) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/** What the engine does for a request: mode, format (-1: none), callbacks, then start. */
	private ExtHttpConnection request(String path, int mode, int format, String method, String body) {
		ExtHttpConnection connection = new ExtHttpConnection("127.0.0.1:" + server.getAddress().getPort() + path, path);
		connection.setRequestMode(mode);
		// A format of -1 leaves the format unset, so the response's Content-Type decides it.
		if (format >= 0) {
			connection.setRequsetFormat(format);
		}
		connection.setRequestMethod(method);
		connection.setRequestBody(body);
		connection.setHasCommonCallBack(true);
		connection.start();
		return connection;
	}

	/**
	 * Counts engine-log lines that contain the text anywhere, so a prefix counts every callback of
	 * that kind.
	 */
	private static int count(String text) {
		int n = 0;
		for (String line : engineLog()) {
			if (line.contains(text)) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void postSendsItsBodyGetDoesNot() throws Exception {
		assertTrue(engineLog().contains(ENGINE + "initJNI()"));
		serve("/echo", 0, null, "Content-Type", "application/json");
		// A POST carries its body, so "a=1" comes back in the echo; the GET that follows drops it.
		request("/echo", 1, 1, "post", "a=1");
		assertTrue(waitForLog("Engine", ENGINE + "jniCallLuaJsonCallback(200, POST a=1 cookie=null)"));
		request("/echo", 1, 1, "get", "a=1");
		assertTrue(waitForLog("Engine", ENGINE + "jniCallLuaJsonCallback(200, GET  cookie=null)"));
	}

	@Test
	public void encryptedJsonIsDecrypted() throws Exception {
		serve("/secret", 0, new AES().encrypt("{\"gold\":5}".getBytes("UTF-8")).getBytes("UTF-8"));
		serve("/plain", 0, "{\"gold\":5}".getBytes("UTF-8"));
		// Mode 0 decrypts the body with AES before passing on the JSON.
		request("/secret", 0, 1, "get", "");
		assertTrue(waitForLog("Engine", ENGINE + "jniCallLuaJsonCallback(200, {\"gold\":5})"));
		request("/plain", 0, 1, "get", "");
		// Plain JSON fails to decrypt in mode 0, so the error callback receives status 200 and
		// only the /secret request produces a JSON callback.
		assertTrue(waitForLog("Engine", ENGINE + "jniCallLuaErrorCallback(200, Connection get null json, maybe AES Decryption Error)"));
		assertEquals(1, count("jniCallLuaJsonCallback"));
	}

	@Test
	public void gzippedTextIsUnpacked() throws Exception {
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(zipped);
		gzip.write("hello sea".getBytes("UTF-8"));
		gzip.close();
		// With Content-Encoding set to gzip, the body is unpacked before it reaches the text
		// callback.
		serve("/zip", 0, zipped.toByteArray(), "Content-Encoding", "gzip");
		request("/zip", 1, 2, "get", "");
		assertTrue(waitForLog("Engine", ENGINE + "jniCallLuaTextCallback(200, hello sea)"));
	}

	@Test
	public void formatComesFromContentTypeWhenUnset() throws Exception {
		serve("/xml", 0, "<a/>".getBytes("UTF-8"), "Content-Type", "text/xml");
		serve("/png", 0, new byte[3000], "Content-Type", "image/png");
		request("/xml", 1, -1, "get", "");
		assertTrue(waitForLog("Engine", ENGINE + "jniCallLuaTextCallback(200, <a/>)"));
		// With neither mode nor format set, image/png gives the binary callback plus a progress
		// callback at 100.
		ExtHttpConnection png = new ExtHttpConnection("http://127.0.0.1:" + server.getAddress().getPort() + "/png", "png");
		png.setHasCommonCallBack(true);
		png.setHasProgressCallBack(true);
		png.start();
		// The byte array prints as its identity string, so only its "[B@" start is matched.
		assertTrue(waitForLog("Engine", ENGINE + "jniCallLuaBinaryCallback(200, [B@"));
		assertTrue(waitForLog("Engine", ENGINE + "jniCallLuaProgressCallback(100, [B@"));
		serve("/bare", 0, "no type".getBytes("UTF-8"));
		request("/bare", 1, -1, "get", "");
		assertTrue(waitForLog("Engine", ENGINE + "jniCallLuaTextCallback(200, no type)"));
	}

	@Test
	public void downloadWritesTheFileThenCallsBack() throws Exception {
		// Past 21 MB, where the byte count times 100 no longer fits in an int.
		byte[] data = new byte[22 << 20];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) i;
		}
		serve("/data.bin", 0, data);
		// The dl folder does not exist yet, so the download has to create it before writing the
		// file.
		File file = new File(GameActivity.gameActivity.getFilesDir(), "dl/data.bin");
		ExtHttpConnection connection = new ExtHttpConnection("127.0.0.1:" + server.getAddress().getPort() + "/data.bin", "download");
		connection.setRequestMode(2);
		connection.setLocalPath(file.getPath());
		connection.setHasCommonCallBack(true);
		connection.setHasProgressCallBack(true);
		connection.start();
		assertTrue(waitForLog("Engine", ENGINE + "jniCallLuaDownloadCallback(200, " + file.getPath() + ")"));
		assertTrue(waitForLog("Engine", ENGINE + "jniCallLuaProgressCallback(100, [B@"));
		assertTrue(Arrays.equals(data, Files.readAllBytes(file.toPath())));
	}

	@Test
	public void timeoutReportsOnceAndDropsTheAnswer() throws Exception {
		serve("/slow", 1200, "late".getBytes("UTF-8"));
		ExtHttpConnection connection = new ExtHttpConnection("127.0.0.1:" + server.getAddress().getPort() + "/slow", "slow");
		connection.setRequestMode(1);
		// The timeout is given in seconds: 0.8 s against a 1.2 s server delay.
		connection.setTimeOut(0.8);
		connection.setRequsetFormat(2);
		connection.setHasCommonCallBack(true);
		connection.start();
		assertTrue(waitForLog("Engine", ENGINE + "jniCallLuaErrorCallback(0, Connection Timout)"));
		// Waits past the server's 1.2 s delay so a late answer would have arrived; the count
		// checks then show it was dropped and the error was sent only once.
		Thread.sleep(1000);
		waitForLog("ExtHttpConnection", "Catch exception slow");
		assertEquals(1, count("jniCallLuaErrorCallback"));
		assertEquals(0, count("jniCallLuaTextCallback"));
	}

	@Test
	public void refusedConnectionIsAnError() throws Exception {
		// Binds a free port and closes it again, leaving a port on which nothing listens.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		int port = closed.getLocalPort();
		closed.close();
		ExtHttpConnection connection = new ExtHttpConnection("http://127.0.0.1:" + port + "/", "refused");
		connection.setHasCommonCallBack(true);
		connection.start();
		assertTrue(waitForLog("Engine", ENGINE + "jniCallLuaErrorCallback(0, Connection refused"));
	}

	@Test
	public void cookiesGoBackToTheHost() throws Exception {
		// The cookie set by /login must be sent with the next request to the same host and port,
		// and /me echoes it back.
		serve("/login", 0, "ok".getBytes("UTF-8"), "Set-Cookie", "sid=abc; Path=/");
		serve("/me", 0, null);
		request("/login", 1, 2, "get", "");
		assertTrue(waitForLog("Engine", ENGINE + "jniCallLuaTextCallback(200, ok)"));
		request("/me", 1, 2, "get", "");
		assertTrue(waitForLog("Engine", ENGINE + "jniCallLuaTextCallback(200, GET  cookie=sid=abc)"));
	}

	@Test
	public void emptyBodyHasNoCallback() throws Exception {
		// A zero-length answer is only logged and reaches the engine through no callback at all.
		serve("/empty", 0, new byte[0]);
		request("/empty", 1, 2, "get", "");
		assertTrue(waitForLog("ExtHttpConnection", "Connection Get Null Content"));
		assertEquals(0, count(ENGINE + "jniCallLua"));
	}

	@Test
	public void cancelEndsTheRequest() throws Exception {
		serve("/wait", 1500, "late".getBytes("UTF-8"));
		ExtHttpConnection connection = request("/wait", 1, 2, "get", "");
		// Blocks until the server holds the request, so the cancel lands while the answer is still
		// pending.
		arrived.acquire();
		connection.cancle();
		assertTrue(connection.isCanceled());
		assertTrue(waitForLog("Engine", ENGINE + "jniCallLuaErrorCallback("));
		// Waits out the server's 1.5 s delay so that a late answer, if one were delivered, would
		// show up in the count.
		Thread.sleep(1500);
		waitForLog("ExtHttpConnection", "Catch exception /wait");
		assertEquals(0, count("jniCallLuaTextCallback"));
	}

	@Test
	public void uploadSendsTheFileAndPassesTheAnswer() throws Exception {
		serve("/upload", 0, null);
		File file = new File(GameActivity.gameActivity.getFilesDir(), "log.txt");
		FileOutputStream out = new FileOutputStream(file);
		out.write("hello".getBytes("UTF-8"));
		out.close();
		ExtHttpConnection.uploadFile(file.getPath(), "http://127.0.0.1:" + server.getAddress().getPort() + "/upload", "post");
		// The file is posted as JSON with its content in Base64: "hello" becomes "aGVsbG8="
		// followed by a newline, and the echoed answer is passed on unchanged.
		assertTrue(waitForLog("Engine", ENGINE + "UploadCallBackJNI(POST {\"content\":\"aGVsbG8=\\n\"} cookie=null)"));
		server.createContext("/full", exchange -> {
			exchange.sendResponseHeaders(507, -1);
			exchange.close();
		});
		ExtHttpConnection.uploadFile(file.getPath(), "http://127.0.0.1:" + server.getAddress().getPort() + "/full", "post");
		// A 507 answer gives the upload callback an empty string.
		assertTrue(waitForLog("Engine", ENGINE + "UploadCallBackJNI()"));
	}

	@Test
	public void openUrlAndAppDetailStartView() throws Exception {
		ExtHttpConnection.openURL("https://example.com/news");
		Intent page = shadowOf(GameActivity.gameActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("https://example.com/news", page.getDataString());
		// Produces a view intent carrying a market details URI for the given package, aimed at the
		// named store package.
		ExtHttpConnection.launchAppDetail("com.minelor.seagame.gplay", "com.android.vending");
		Intent market = shadowOf(GameActivity.gameActivity).getNextStartedActivity();
		assertEquals("market://details?id=com.minelor.seagame.gplay", market.getDataString());
		assertEquals("com.android.vending", market.getPackage());
	}
}
