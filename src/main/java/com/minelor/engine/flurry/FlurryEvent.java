/*
 * Builds one Flurry analytics event as a map of string parameters and sends it, or splits an error
 * message into Flurry error reports. The constructor seeds every event with the current Google and
 * gateway status codes and a Unix timestamp in seconds. addEvent adds entries and sendEvent posts
 * the map from the UI thread. sendError first trims each line of the message, then sends it in
 * pieces of at most 250 characters.
 */
package com.minelor.engine.flurry;

import com.flurry.android.FlurryAgent;
import com.minelor.engine.GameActivity;

import java.util.HashMap;

public class FlurryEvent {
	private final static boolean DEBUG = false;
	private final static String TAG = "FlurryEvent";
	public static final int ERROR_MESSAGE_CHAR_MAX_COUNT = 250;
	private HashMap<String, String> args = null;

	public FlurryEvent(){
		args = new HashMap<String, String>();
		addEvent("NetWork", "GOOGLE_"+Integer.toString(GameActivity.googleStatus) + ":GATEWAY_" + Integer.toString(GameActivity.gatewayStatus));
		addEvent("Time", (System.currentTimeMillis()/1000) + "");
	}
	
	/**
	 * The name is a map key, so a repeated name replaces the earlier value, including the seeded
	 * NetWork and Time entries.
	 */
	public void addEvent(String eventName, String eventData){
		args.put(eventName, eventData);
	}
	
	/**
	 * The map is read only when the UI thread runs the task, so entries added after this call but
	 * before it runs are still sent.
	 */
	public void sendEvent(final String eventId){
		GameActivity.gameActivity.runOnUiThread(new Runnable() {
			public void run() {
				FlurryAgent.logEvent(eventId, args);
			}
		});
	}
	
	/**
	 * For each line where data1 appears after the first character, drops everything before it,
	 * e.g. "at x data1=5" becomes "data1=5"; every kept line, the last included, ends with a
	 * newline.
	 */
	public String shotenError(String errorMsg) {
		String submit = "";
		String[] splits = errorMsg.split("\n");
		for (int i = 0; i < splits.length; i++) {
			String temp = splits[i];
			int data1Start = temp.indexOf("data1");
			if (data1Start > 0) {
				submit += temp.substring(data1Start) + "\n";
			} else {
				submit += temp + "\n";
			}
		}
		return submit;
	}
	
	public void sendError(final String errorId, final String message, final String errorClass){
		GameActivity.gameActivity.runOnUiThread(new Runnable() {
			public void run() {	
				String errorMsg = shotenError(message);
				// Sends consecutive slices under the same errorId and class, e.g. a 600-character
				// message becomes reports of 250, 250 and 100 characters.
				while (errorMsg.length() != 0) {
					String temp = errorMsg.substring(0, ERROR_MESSAGE_CHAR_MAX_COUNT > errorMsg.length() ? errorMsg.length() : ERROR_MESSAGE_CHAR_MAX_COUNT);
					FlurryAgent.onError(errorId, temp, errorClass);
					errorMsg = errorMsg.substring(ERROR_MESSAGE_CHAR_MAX_COUNT > errorMsg.length() ? errorMsg.length() : ERROR_MESSAGE_CHAR_MAX_COUNT);
				}
			}
		});
	}
}
