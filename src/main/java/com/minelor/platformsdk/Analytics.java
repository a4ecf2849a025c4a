/*
 * A plugin's settings are plain fields that setters store and getters return, each instance its
 * own except the currency. setInfo reads the three tracking switches from the plugin's key-file
 * entry, and onCreate is the only step that marks a plugin ready. Everything else does nothing, or
 * returns an empty default, until a plugin overrides it.
 */
package com.minelor.platformsdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.util.HashMap;
import java.util.Random;

import org.json.JSONObject;

/**
 * Base of the analytics plugins and of AnalyticsManager. AnalyticsManager creates each plugin by
 * class name and hands it its entry of the key file through setInfo. Event and lifecycle methods
 * do nothing here; a plugin overrides the ones its SDK needs.
 */
public class Analytics {

	/**
	 * _activity stays null and _initialized false until onCreate runs; an override of onCreate
	 * must call super to keep that working.
	 */
	protected Activity _activity;
	protected boolean _initialized = false;
	protected boolean _debugMode = false;
	protected int _logLevel = 0;

	/**
	 * Strings stay null and numbers 0 until their setters run.
	 */
	protected String _userID;
	protected String _gender;
	protected int _age;
	protected int _level;
	protected String _serverID;
	protected String _pushToken;

	private JSONObject _info = new JSONObject();
	private String _channel = "";
	/** One currency for the manager and every plugin, whichever setCurrency set it. */
	private static String _currency = "USD";
	private String _customerUID = "";
	private String _androidIdData;
	private String _androidImeiData;

	/**
	 * Each switch of the plugin's entry is on unless the entry sets it to false.
	 */
	private boolean _trackStandardEvent = true;
	private boolean _trackCustomerEvent = true;
	private boolean _trackPurchase = true;

	/**
	 * Replaces the whole entry and re-reads all three switches; {"_TrackPurchase":false} turns
	 * purchases off and leaves the other two on.
	 */
	public void setInfo(JSONObject info) {
		_info = info;
		_trackStandardEvent = info.optBoolean("_TrackStandardEvent", true);
		_trackCustomerEvent = info.optBoolean("_TrackCustomerEvent", true);
		_trackPurchase = info.optBoolean("_TrackPurchase", true);
	}

	public JSONObject getInfo() {
		return _info;
	}

	public void setChannel(String channel) {
		_channel = channel;
	}

	public String getChannel() {
		return _channel;
	}

	/**
	 * The class's simple name, "FooAnalytics" for a class x.FooAnalytics; getVersion gives the
	 * same unless overridden.
	 */
	public String getName() {
		return getClass().getSimpleName();
	}

	public String getVersion() {
		return getName();
	}

	public boolean isTrackStandardEventEnabled() {
		return _trackStandardEvent;
	}

	public boolean isTrackCustomerEventEnabled() {
		return _trackCustomerEvent;
	}

	public boolean isTrackPurchaseEnabled() {
		return _trackPurchase;
	}

	public Activity getActivity() {
		return _activity;
	}

	// Lifecycle

	public void onCreate(Activity activity) {
		_activity = activity;
		_initialized = true;
	}

	public void onStart() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onDestroy() {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public boolean onBackPressed() {
		return false;
	}

	// Events

	/**
	 * Goes to trackEvent(eventName, null); a plugin that sends plain events overrides either.
	 */
	public void trackEvent(String eventName) {
		// Overrides of the two-argument form must accept null params, since this form passes null.
		trackEvent(eventName, null);
	}

	public void trackEvent(String eventName, HashMap<String, Object> params) {
	}

	/**
	 * Goes to trackEvent(eventName, params) without the value.
	 */
	public void trackEvent(String eventName, HashMap<String, Object> params, double value) {
		trackEvent(eventName, params);
	}

	public void trackCustomEvent(String eventName, HashMap<String, Object> params) {
	}

	public void trackTimedEventBegin(String eventName) {
	}

	public void trackTimedEventBegin(String eventName, HashMap<String, Object> params) {
	}

	public void trackTimedEventEnd(String eventName) {
	}

	public void trackTimedEventEnd(String eventName, HashMap<String, Object> params) {
	}

	public void trackPurchase(String orderId, String productId, double price, int quantity, String receipt) {
	}

	/**
	 * A transaction id for a purchase that came without one: the user id, the time in
	 * milliseconds and a random number, joined by "_".
	 */
	public static String generateRandomTransactionID(String userID) {
		// Gives "42_<millis>_<0..999999>" for user "42" and "null_..." for a null user; two calls
		// in the same millisecond match only when both random draws match.
		return userID + "_" + System.currentTimeMillis() + "_" + new Random().nextInt(1000000);
	}

	// User and settings

	public void setUserID(String userID) {
		_userID = userID;
	}

	public String getUserID() {
		return _userID;
	}

	public void setExistingUser(boolean isExisting) {
	}

	public void setGender(String gender) {
		_gender = gender;
	}

	public void setAge(int age) {
		_age = age;
	}

	public void setLevel(int level) {
		_level = level;
	}

	public void setServerID(String serverID) {
		_serverID = serverID;
	}

	public void setCurrency(String currencyIso4217Code) {
		_currency = currencyIso4217Code;
	}

	public String getCurrency() {
		return _currency;
	}

	public void setDebugMode(boolean debugMode) {
		_debugMode = debugMode;
	}

	public boolean isDebugMode() {
		return _debugMode;
	}

	public void setLogLevel(int level) {
		_logLevel = level;
	}

	public int getLogLevel() {
		return _logLevel;
	}

	public void setPushToken(String token) {
		_pushToken = token;
	}

	public void setRegister(String type, boolean bRegister) {
	}

	public void setUserProperty(String key, String value) {
	}

	/**
	 * An empty string for every type unless overridden.
	 */
	public String getUID(String type) {
		return "";
	}

	/**
	 * type is ignored: one value serves every type, and getCustomerUID returns it for any type.
	 */
	public void setCustomerUID(String type, String customUID) {
		_customerUID = customUID;
	}

	public String getCustomerUID(String type) {
		return _customerUID;
	}

	/**
	 * Both ids are stored as given and stay null until set.
	 */
	public void setAndroidIDData(String data) {
		_androidIdData = data;
	}

	public String getAndroidIdData() {
		return _androidIdData;
	}

	public void setAndroidImeiData(String data) {
		_androidImeiData = data;
	}

	public String getAndroidImeiData() {
		return _androidImeiData;
	}

	// Log for plugins, through AnalyticsLogger

	protected void ILog(String msg) {
		// No check of _logLevel or _debugMode happens here; every message goes on to
		// AnalyticsLogger.
		AnalyticsLogger.ILog(msg);
	}

	protected void DLog(String msg) {
		AnalyticsLogger.DLog(msg);
	}

	protected void ELog(String msg, Throwable e) {
		// The stack trace follows the message after a line break.
		AnalyticsLogger.ELog(msg + "\n" + Log.getStackTraceString(e));
	}
}
