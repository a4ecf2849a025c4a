/*
 * Registers the device for GCM push messages and records the registration id with the game's push
 * server. When GCM holds no id yet, registerGCMService only asks GCM to register. When an id is
 * stored, it publishes the id to CommonUtils and the activity, and runs register on a background
 * AsyncTask if the server has not yet recorded it. register and unregister post form-encoded
 * parameters through request, and register retries with exponential backoff. mRegisterTask keeps
 * the pending task so that purge can cancel it.
 */
package com.minelor.engine.google.gcm;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gcm.GCMRegistrar;
import com.minelor.engine.GameActivity;
import com.minelor.engine.utils.common.CommonUtils;
import com.minelor.engine.utils.system.DebugUtil;
import com.minelor.engine.utils.system.DeviceInfo;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

public class GCMUtils {

	private static final String TAG = "GCMUtils";
	private static final boolean DEBUG = true;
	private static final boolean DEBUG_CHECK_MANIFEST = true;
	// The game's push server, unless the setting (system property) "push.server.url" names another.
	private static final String SERVER_URL = "https://push.gateway.example";
	private static final String REGISTER_SUB = "/gcm/register.json";
	private static final String UNREGISTER_SUB = "/gcm/unregister.json";
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	// milliseconds
	private static final int BACKOFF_MILLI_SECONDS = 2000;
	// retry time
	private static final int MAX_ATTEMPTS = 10;
	private static final Random random = new Random();
	/**
	 * Non-null only while a server registration started by registerGCMService is pending;
	 * onPostExecute or purge clears it.
	 */
	private static AsyncTask<Void, Void, Void> mRegisterTask = null;

	public static void registerGCMService(final Context context) {
		try {
			// DEBUG_CHECK_MANIFEST is a constant true, so the device and manifest checks, GCM
			// registration and the registered-on-server flag updates all run; setting it false
			// would skip every one of those GCMRegistrar calls.
			if (DEBUG_CHECK_MANIFEST) {
				GCMRegistrar.checkDevice(context);
				GCMRegistrar.checkManifest(context);
			}
			
			final String regId = GCMRegistrar.getRegistrationId(context);
			// An empty id means GCM holds no registration, and this branch only requests one; it
			// does not contact the push server.
			if (regId.equals("")) {
				// GCM服务未注册
				DebugUtil.LogDebug(TAG, "GCM Service not registered, start to register");
				if (DEBUG_CHECK_MANIFEST) {
					GCMRegistrar.register(context, SENDER_ID);
				}
			}else{
				// GCM服务已注册
				DebugUtil.LogDebug(TAG, "GCM Service already registered, registerId: " + regId);
				CommonUtils.setGCMToken(regId);
				if(GameActivity.gameActivity != null){
					GameActivity.pushToken = regId;
					GameActivity.gameActivity.SetPushToken();
				}
				
				// The token reaches the activity before this check, so it is set even if the later
				// server registration fails.
				if(GCMRegistrar.isRegisteredOnServer(context)){
					DebugUtil.LogDebug(TAG, "GCM Service has saved on our server");
				}else{
					DebugUtil.LogDebug(TAG, "GCM Service hasn't saved on our server, start to register on our server");
					mRegisterTask = new AsyncTask<Void, Void, Void> () {
						@Override
						protected Void doInBackground(Void... params) {
							// When every server attempt fails, the device is also unregistered
							// from GCM.
							boolean registered = register(context, regId);
							if (!registered) {
								GCMRegistrar.unregister(context);
							}
							return null;
						}
						
						@Override
						protected void onPostExecute(Void result) {
							mRegisterTask = null;
						}
					};
					// Runs off the main thread because register blocks on network calls and sleeps
					// between retries.
					mRegisterTask.execute(null, null, null);
				}
			}
		} catch (Exception e) {
			DebugUtil.LogException(TAG, e);
		}
	}
	
	/**
	 * Blocks the calling thread for up to ten attempts and returns true on the first HTTP 200. It
	 * returns false once the attempts run out or the sleep is interrupted. project is sent only
	 * when the activity exists.
	 */
	public static boolean register(final Context context, String regId) {
		DebugUtil.LogInfo(TAG, "registering device (regId = " + regId + ")");

		Map<String, String> params = new HashMap<String, String>();
		params.put("register_id", regId);
		params.put("language", DeviceInfo.getLanguage());
		params.put("locale", DeviceInfo.getCountry());
		if (GameActivity.gameActivity != null) {
			params.put("project", GameActivity.gameActivity.getProjectID());
		}
		CommonUtils.setGCMToken(regId);
		if(GameActivity.gameActivity != null){
			GameActivity.pushToken = regId;
			GameActivity.gameActivity.SetPushToken();
		}
		
		// Worked example: the first wait is 2000 ms plus 0 to 999 ms, say 2500. It doubles after
		// each failed attempt (5000, 10000, …), so the nine waits between ten attempts total 2500
		// × 511 = 1,277,500 ms, about 21 minutes.
		long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);
		int statusCode = 0;
		for (int attempt = 1; attempt <= MAX_ATTEMPTS; attempt++) {
			DebugUtil.LogDebug(TAG, "Attempt #" + attempt + " to register");
			try {
				statusCode = request(System.getProperty("push.server.url", SERVER_URL) + REGISTER_SUB, params);
			} catch (IOException e) {
				DebugUtil.LogErr(TAG, "Failed to register on attempt " + attempt);
				DebugUtil.LogException(TAG, e);
				// A connection failure is recorded as status 0, so it counts as a failed attempt
				// just like any status other than 200.
				statusCode = 0;
			}
			if (statusCode == 200) {
				DebugUtil.LogDebug(TAG, "Register on server successfully");
				if (DEBUG_CHECK_MANIFEST) {
					GCMRegistrar.setRegisteredOnServer(context, true);
				}
				return true;
			}else{
				DebugUtil.LogErr(TAG, String.format("Failed to register on attemp %d, statusCode: %d", attempt, statusCode));
			}
			// Leaves the loop without sleeping after the last attempt, since no retry follows.
			if (attempt == MAX_ATTEMPTS) {
				break;
			}
			try {
				DebugUtil.LogDebug(TAG, "Sleeping for " + backoff + " ms before retry");
				Thread.sleep(backoff);
			} catch (InterruptedException e) {
				DebugUtil.LogDebug(TAG, "Thread interrupted: abort remaining retries!");
				// Restore interrupted state...
				Thread.currentThread().interrupt();
				break;
			}
			// increase backoff exponentially
			backoff *= 2;
		}
		return false;
	}
	
	/**
	 * The registered-on-server flag is cleared after any reply, whatever its status; only an
	 * IOException leaves it unchanged.
	 */
	public static void unregister(final Context context, String regId) {
		DebugUtil.LogInfo(TAG, "unregistering device (regId = " + regId + ")");

		Map<String, String> params = new HashMap<String, String>();
		params.put("register_id", regId);
		params.put("project", GameActivity.gameActivity.getProjectID());

		try {
			int statusCode = request(System.getProperty("push.server.url", SERVER_URL) + UNREGISTER_SUB, params);
			if (statusCode == 200) {
				DebugUtil.LogDebug(TAG, "unregister on our server successfully");
			}
			if (DEBUG_CHECK_MANIFEST) {
				GCMRegistrar.setRegisteredOnServer(context, false);
			}
		} catch (IOException e) {
			DebugUtil.LogException(TAG, e);
		}
	}

	/**
	 * Returns the HTTP status code. A malformed URL is turned into an IllegalArgumentException
	 * instead of an IOException.
	 */
	private static int request(String urlString, Map<String, String> params) throws IOException {
		URL url;
		try {
			url = new URL(urlString);
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException("invalid url: " + urlString);
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) url.openConnection();

			// Every request carries the device udid as a header.
			conn.addRequestProperty("udid", DeviceInfo.getUdid());
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");

			// With parameters, the body is posted with a fixed length and caching off; with null,
			// a DELETE without a body is sent instead.
			if (params != null) {
				byte[] body = makeBody(params);
				conn.setDoOutput(true);
				conn.setUseCaches(false);
				conn.setFixedLengthStreamingMode(body.length);
				conn.setRequestMethod("POST");
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}else{
				conn.setRequestMethod("DELETE");
			}
			// handle the response
			int status = conn.getResponseCode();
			DebugUtil.LogDebug(TAG, String.format("connect to url: %s, return statusCode: %d", urlString, status));
			return status;
		} finally {
			// Disconnecting in finally releases the connection whether the status was read or an
			// exception was thrown.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Joins the entries as key=value pairs separated by '&', in HashMap iteration order, e.g.
	 * register_id=abc&project=p, with no trailing separator.
	 */
	private static byte[] makeBody(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		for (Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator(); iterator.hasNext();) {
			Map.Entry<String, String> param = iterator.next();
			sb.append(param.getKey()).append('=').append(param.getValue());
			if (iterator.hasNext()) {
				sb.append('&');
			}
		}
		String body = sb.toString();
		DebugUtil.LogVerbose(TAG, "Posting: " + body);
		return body.getBytes();
	}
	
	/**
	 * Cancels with interruption, so an interrupt during register's backoff sleep makes it stop its
	 * remaining retries.
	 */
	public static void purge() {
		if (mRegisterTask != null) {
			mRegisterTask.cancel(true);
			mRegisterTask = null;
		}
	}

}
