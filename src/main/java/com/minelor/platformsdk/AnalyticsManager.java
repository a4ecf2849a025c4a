/*
 * Loads analytics plugins listed in the keys.json asset, or in keys.txt after passing it through
 * AES.decryptHeaderData, creates each one by reflection, and forwards tracking, user-setting and
 * lifecycle calls to all of them. onCreate must run first. It calls super.onCreate, then
 * loadAllAnalytics reads assets through getActivity() and fills _analytics once. Later calls reach
 * only the plugins in that map. The shared state is that map, keyed by plugin class name, plus the
 * customer UID and the env string, which picks the plugin-name table at load time.
 */
package com.minelor.platformsdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.minelor.platformsdk.plugins.AdjustAttributionCallback;
import com.minelor.platformsdk.plugins.AdjustDeeplinkResponseCallback;
import com.minelor.platformsdk.plugins.AnalyticsAdjust;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONObject;

/**
 * Is itself an Analytics. Most overrides loop over _analytics and pass the same call to each
 * plugin. Several also call the super method first, so the manager keeps its own copy of the
 * value.
 */
public class AnalyticsManager extends Analytics {

	/**
	 * Created when the class loads; sharedInstance hands out this one object.
	 */
	private static final AnalyticsManager _sharedInstance = new AnalyticsManager();

	/**
	 * Keyed by plugin class name, for example "AnalyticsAdjust", so getAnalyticsByName and getUID
	 * must use those names, not the keys.json keys.
	 */
	private HashMap<String, Analytics> _analytics = new HashMap<>();
	/**
	 * Stays empty until setCustomerUID gets a non-empty value. It is copied to the plugins only
	 * inside onCreate, so a UID set after onCreate never reaches them.
	 */
	private String customerUID = "";
	/**
	 * Only the exact value "test" selects TEST_SDK_NAME; any other value, including this default,
	 * selects SDK_NAME.
	 */
	private String env = "product";

	/**
	 * Returns the live map, so a change a caller makes to it changes which plugins every forwarded
	 * call reaches.
	 */
	public HashMap<String, Analytics> getAllAnalytics() {
		return _analytics;
	}

	// Analytics plugin class names
	public static final String AnalyticsFlurry = "AnalyticsFlurry";
	public static final String AnalyticsTapjoy = "AnalyticsTapjoy";
	public static final String AnalyticsInmobi = "AnalyticsInmobi";
	public static final String AnalyticsUmeng  = "AnalyticsUmeng" ;

	public static final String AnalyticsTune = "AnalyticsTune";
	public static final String AnalyticsGoogle = "AnalyticsGoogle";	

	public static final String AnalyticsAppsflyer = "AnalyticsAppsflyer";
	public static final String AnalyticsAmazon = "AnalyticsAmazon";
	public static final String AnalyticsTalkingdata = "AnalyticsTalkingdata";

	public static final String AnalyticsAdjust = "AnalyticsAdjust";
	public static final String AnalyticsAdwords = "AnalyticsAdwords";

	public static final String AnalyticsBugly = "AnalyticsBugly";

	public static final String AnalyticsTeaAgent = "AnalyticsTeaAgent";
	public static final String AnalyticsByteJump = "AnalyticsByteJump";

	/**
	 * Maps the upper-cased keys of the "SDKs" object to plugin class names under
	 * com.minelor.platformsdk.plugins. A key not listed here is skipped.
	 */
	private static HashMap<String,String> SDK_NAME = new HashMap<>();
	/**
	 * Used instead of SDK_NAME when env is "test". Its keys carry a _TEST suffix, so in that mode
	 * a plain key such as "ADJUST" finds nothing and is skipped.
	 */
	private static HashMap<String,String> TEST_SDK_NAME = new HashMap<>();

	static {
		// TUNE and MAT resolve to the same class, and _analytics is keyed by class name. If
		// keys.json lists both, the entry iterated later replaces the earlier instance.
		SDK_NAME.put("TUNE", AnalyticsTune);
		SDK_NAME.put("MAT", AnalyticsTune);
		
		SDK_NAME.put("TAPJOY", AnalyticsTapjoy);
		SDK_NAME.put("INMOBI", AnalyticsInmobi);
		SDK_NAME.put("GOOGLE_ANALYTICS", AnalyticsGoogle);
		SDK_NAME.put("FLURRY", AnalyticsFlurry);
		SDK_NAME.put("UMENG", AnalyticsUmeng);
		SDK_NAME.put("APPSFLYER", AnalyticsAppsflyer);
		SDK_NAME.put("AMAZON", AnalyticsAmazon);
		SDK_NAME.put("TALKINGDATA", AnalyticsTalkingdata);
		SDK_NAME.put("ADJUST", AnalyticsAdjust);
		SDK_NAME.put("ADWORDS", AnalyticsAdwords);
		SDK_NAME.put("BUGLY", AnalyticsBugly);
		// A literal class name with no constant above, so getAnalyticsByName needs this exact
		// string to find the plugin.
		SDK_NAME.put("FIREBASE", "AnalyticsFireBase");
		SDK_NAME.put("TEAAGENT", AnalyticsTeaAgent);
		SDK_NAME.put("BYTEJUMP", AnalyticsByteJump);
		SDK_NAME.put("REYUN", "AnalyticsReYun");

		TEST_SDK_NAME.put("TUNE_TEST", AnalyticsTune);
		TEST_SDK_NAME.put("MAT_TEST", AnalyticsTune);

		TEST_SDK_NAME.put("TAPJOY_TEST", AnalyticsTapjoy);
		TEST_SDK_NAME.put("INMOBI_TEST", AnalyticsInmobi);
		TEST_SDK_NAME.put("GOOGLE_ANALYTICS_TEST", AnalyticsGoogle);
		TEST_SDK_NAME.put("FLURRY_TEST", AnalyticsFlurry);
		TEST_SDK_NAME.put("UMENG_TEST", AnalyticsUmeng);
		TEST_SDK_NAME.put("APPSFLYER_TEST", AnalyticsAppsflyer);
		TEST_SDK_NAME.put("AMAZON_TEST", AnalyticsAmazon);
		TEST_SDK_NAME.put("TALKINGDATA_TEST", AnalyticsTalkingdata);
		TEST_SDK_NAME.put("ADJUST_TEST", AnalyticsAdjust);
		TEST_SDK_NAME.put("ADWORDS_TEST", AnalyticsAdwords);
		TEST_SDK_NAME.put("BUGLY_TEST", AnalyticsBugly);
		TEST_SDK_NAME.put("FIREBASE_TEST", "AnalyticsFireBase");
		TEST_SDK_NAME.put("TEAAGENT_TEST", AnalyticsTeaAgent);
		TEST_SDK_NAME.put("BYTEJUMP_TEST", AnalyticsByteJump);
		TEST_SDK_NAME.put("REYUN_TEST", "AnalyticsReYun");
	}

	/**
	 * Lists only the top level of the assets and needs an exact name match, so a file in a
	 * subfolder is not found. An IOException from the listing is printed and gives false.
	 */
	private boolean isFileExistInAssets(String fileName) {
		boolean fileExist = false;

		try {
			long timeBegin = System.currentTimeMillis();
			Log.d("TGTS", "isFileExistInAssets: timeBegin is [" + timeBegin + "]");
			String[] theList = getActivity().getAssets().list("");
			long timeEnd = System.currentTimeMillis();
			Log.d("TGTS", "isFileExistInAssets: timeEnd is [" + timeEnd + "]");
			Log.d("TGTS", "isFileExistInAssets: time escaped [" + (timeEnd - timeBegin) + "]");
			for (int i=0;i<theList.length;i++) {
				Log.d("FILES", i + " " + theList[i]);
				if (theList[i].equals(fileName)) {
					fileExist = true;
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return fileExist;
	}
	
	static final int BUFFER_SIZE = 4096;

	/**
	 * Copies the whole stream in 4096-byte reads until read returns -1. The stream is left open,
	 * so the caller must close it.
	 */
	private static byte[] InputStreamToByte(InputStream is) throws IOException {
		ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
		byte[] buffer = new byte[BUFFER_SIZE];
		int count;
		while ((count = is.read(buffer, 0, BUFFER_SIZE)) != -1) {
			bytestream.write(buffer, 0, count);
		}
		return bytestream.toByteArray();
	}

	private static InputStream byteToInputStream(byte[] data) throws Exception {
		return new ByteArrayInputStream(data);
	}

	/**
	 * Parses the key file into the plugin map. Example: with env "product", the key "adjust"
	 * upper-cases to "ADJUST", maps to AnalyticsAdjust, and loads
	 * com.minelor.platformsdk.plugins.AnalyticsAdjust. Each plugin receives its own JSON object
	 * and the top-level "Channel" string.
	 */
	private void loadAllAnalytics() {
		// Loading happens at most once per filled map. An env change after a successful load has
		// no effect, while a load that left the map empty is retried on the next onCreate.
		if (!_analytics.isEmpty()) {
			return;
		}

		try {
			SAXParserFactory factory;
			SAXParser parser;
			PlistHandler handler;

			factory = SAXParserFactory.newInstance();
			parser = factory.newSAXParser();
			handler = new PlistHandler();

		    InputStream is = null;
			JSONObject allSDKInfo;
			String channel;

			Log.i("TGTS", "[AnalyticsManager] Load all analytics from \"keys.json\"");
			try {
				long timeBegin = System.currentTimeMillis();
				is = getActivity().getAssets().open("keys.json");
				Log.d("TGTS", "loadAllAnalytics: is is [" + is + "]");
				long timeEnd = System.currentTimeMillis();
				Log.d("TGTS", "loadAllAnalytics: time cscaped [" + (timeEnd - timeBegin)+ "]ms");
			} catch (IOException e) {
				Log.e("TGTS", "loadAllAnalytics: keys.json file not found!");
				Log.i("TGTS", "[AnalyticsManager] Load all analytics from \"keys.txt\"");
				// Fall back to the encrypted key file
				byte[] bytes = null;
				// If keys.txt is also missing, this IOException reaches the outer catch and no
				// plugin is loaded.
				bytes = InputStreamToByte(getActivity().getAssets().open("keys.txt"));
				AES aes = new AES();
				byte[] bytesDecrypt = aes.decryptHeaderData(bytes);
				is = byteToInputStream(bytesDecrypt);				
			}
			byte[] bytes = null;
			bytes = InputStreamToByte(is);
			// Closes whichever stream was opened, either the keys.json asset or the in-memory copy
			// of the decrypted bytes.
			is.close();
			String json = new String(bytes);
			JSONObject allStringObj = new JSONObject(json);
			channel = allStringObj.optString("Channel");
			// A missing or non-object "SDKs" throws here, so the outer catch logs it and the map
			// stays empty.
			allSDKInfo = allStringObj.getJSONObject("SDKs");
			Iterator<String> iter = allSDKInfo.keys();
			// Set before any plugin is created, because each new instance copies _debugMode and
			// _logLevel from the manager. An absent "_Debug" or "_LogLevel" keeps the manager's
			// current value.
			_debugMode = allStringObj.optBoolean("_Debug", isDebugMode());
			AnalyticsLogger.setDebugMode(_debugMode);
			_logLevel = allStringObj.optInt("_LogLevel", getLogLevel());

			while (iter.hasNext()) {
				String key = iter.next();
				// Every value under "SDKs" must be a JSON object. Otherwise the exception ends the
				// whole loop, and plugins already put in the map stay loaded.
				JSONObject info = allSDKInfo.getJSONObject(key);
				String analyticsName;

				Log.i("TGTS", "Env[" + env + "]");
				// Keys are upper-cased before lookup, so "Adjust_Test" and "ADJUST_TEST" both
				// match in test mode.
				if( "test".equals(env))
					analyticsName =TEST_SDK_NAME.get(key.toUpperCase());
				else
					analyticsName = SDK_NAME.get(key.toUpperCase());
				// A key with no entry in the chosen table is logged and skipped rather than
				// treated as an error.
				if(analyticsName==null){
					Log.i("TGTS", "ENV[" + env + "], key[" + key +"] disable");
					continue;
				}
				String myClassPath = "com.minelor.platformsdk.plugins." + analyticsName;	
				Log.i("TGTS", myClassPath);
				// A class that cannot be found or created throws, which stops loading every key
				// after it.
				Class clazz = Class.forName(myClassPath);
				Object instance = clazz.newInstance();

				Log.i("TGTS", "[AnalyticsManager] instance " + instance.getClass().getName());
				// An instance that is not an Analytics is dropped without a log line. The debug
				// and log fields are assigned before setInfo and setChannel.
				if (instance instanceof Analytics) {
					((Analytics)instance)._debugMode = this.isDebugMode();
					((Analytics)instance)._logLevel = this.getLogLevel();
					((Analytics)instance).setInfo(info);
					((Analytics)instance).setChannel(channel);
					_analytics.put(analyticsName, (Analytics)instance);
					Log.i("TGTS", "[AnalyticsManager] Successfully load analytics: " + analyticsName);
				}
			}
		} catch(Exception e) {
			Log.e("TGTS", "[AnalyticsManager] Load analytics error", e);
		}
	}

	public static AnalyticsManager sharedInstance() {
		return _sharedInstance;
	}

	public Analytics getAnalyticsByName(String name) {
		return _analytics.get(name);
	}

	/**
	 * Joins each plugin's getVersion with "|" in HashMap order, so the order is not fixed. With no
	 * plugins the result is "".
	 */
	public String getSupportedAnalyticsVersion() {
		String versions = "";

		for (Map.Entry<String, Analytics> entry : _analytics.entrySet()) {
			Analytics analytics = entry.getValue();
			if (versions.isEmpty()) {
				versions = analytics.getVersion();
			} else {
				versions += "|" + analytics.getVersion();
			}
		}

		return versions;
	}

	/**
	 * Accepts an optional "-", digits, then an optional "." with digits. "7", "12" and "-3.5"
	 * match; "1x2", "3." and "" do not.
	 */
	private boolean isNumeric(String str) {
		Pattern pattern = Pattern.compile("-?[0-9]+(\\.[0-9]+)?");
		Matcher isNum = pattern.matcher(str);
		if( !isNum.matches() ) {
			return false;
		}
		return true;
	}

	private static HashSet<String> STANDARD_PARAMETER_VALUE_KEYS = new HashSet<String>();
	private static HashSet<String> STANDARD_PARAMETER_ATTRIBUTE_KEYS = new HashSet<String>();
	static {
		STANDARD_PARAMETER_VALUE_KEYS.add("event_value");
		STANDARD_PARAMETER_VALUE_KEYS.add("event_value1");
		STANDARD_PARAMETER_VALUE_KEYS.add("event_value2");
		STANDARD_PARAMETER_VALUE_KEYS.add("event_value3");
		STANDARD_PARAMETER_VALUE_KEYS.add("event_value4");
		STANDARD_PARAMETER_VALUE_KEYS.add("event_value5");
		STANDARD_PARAMETER_VALUE_KEYS.add("event_value6");
		STANDARD_PARAMETER_VALUE_KEYS.add("event_value7");
		STANDARD_PARAMETER_VALUE_KEYS.add("event_value8");
		STANDARD_PARAMETER_VALUE_KEYS.add("event_value9");
		STANDARD_PARAMETER_VALUE_KEYS.add("event_value10");

		STANDARD_PARAMETER_ATTRIBUTE_KEYS.add("event_attribute");
		STANDARD_PARAMETER_ATTRIBUTE_KEYS.add("event_attribute1");
		STANDARD_PARAMETER_ATTRIBUTE_KEYS.add("event_attribute2");
		STANDARD_PARAMETER_ATTRIBUTE_KEYS.add("event_attribute3");
		STANDARD_PARAMETER_ATTRIBUTE_KEYS.add("event_attribute4");
		STANDARD_PARAMETER_ATTRIBUTE_KEYS.add("event_attribute5");
	}

	/**
	 * Keeps only event_attribute, event_attribute1..5, event_value and event_value1..10. A String
	 * value under a value key must pass isNumeric; other value types pass unchanged. Every
	 * discarded entry is logged. A null map gives an empty one.
	 */
	private HashMap<String, Object> asStandardParameters(HashMap<String, Object> params) {
		HashMap<String, Object> results = new HashMap<String, Object>();
		if (params == null) {
			return results;
		}
		for (String name : params.keySet()) {
			if (STANDARD_PARAMETER_ATTRIBUTE_KEYS.contains(name)) {
				results.put(name, params.get(name));
			} else if(STANDARD_PARAMETER_VALUE_KEYS.contains(name)) {
				Object value = params.get(name);
				if (value instanceof String) {
					if (isNumeric((String) value)) {
						results.put(name, params.get(name));
					} else {
						AnalyticsLogger.WLog("Discard invalid parameter \"" + name + ":" + params.get(name) + "\", value should be digital");
					}
				} else {
					results.put(name, params.get(name));
				}
			} else {
				AnalyticsLogger.WLog("Discard invalid parameter \"" + name + ":" + params.get(name) + "\", key should be event_value[num] or event_attribute[num]");
			}
		}
		return results;
	}

	
	@Override
	public void trackEvent(String eventName) {
		// Plugins whose isTrackCustomerEventEnabled is false are logged and skipped, not removed.
		// The same check guards every event and timed-event method below except trackCustomEvent.
		for (Map.Entry<String, Analytics> entry : _analytics.entrySet()) {
			Analytics analytics = entry.getValue();
			if (!analytics.isTrackCustomerEventEnabled()) {
				AnalyticsLogger.VLog(analytics.getName() + " disabled customer event!");
			} else {
				analytics.trackEvent(eventName);
			}
		}
	}

	@Override
	public void trackCustomEvent(String eventName,HashMap<String,Object> paraMap) {
		// Has no enable check: every plugin gets the event and the same parameter map.
		for (Map.Entry<String, Analytics> entry : _analytics.entrySet()) {
			Analytics analytics = entry.getValue();
			analytics.trackCustomEvent(eventName,paraMap);
		}
	}

	@Override
	public void trackEvent(String eventName, HashMap<String, Object> params) {
		// Only the plugin named "AnalyticsAmazon" gets a filtered copy. asStandardParameters
		// builds a new map, so the caller's map and the map the other plugins receive are
		// unchanged. Example: {"event_value":"12","level":3} reaches Amazon as
		// {"event_value":"12"}.
		for (Map.Entry<String, Analytics> entry : _analytics.entrySet()) {
			Analytics analytics = entry.getValue();
			if (!analytics.isTrackCustomerEventEnabled()) {
				AnalyticsLogger.VLog(analytics.getName() + " disabled customer event!");
			} else if (analytics.getName().equals("AnalyticsAmazon")) {
				analytics.trackEvent(eventName, asStandardParameters(params));
			} else {
				analytics.trackEvent(eventName, params);
			}
		}
	}
	
	@Override
	public void trackEvent(String eventName, HashMap<String, Object> params, double value) {
		// Same routing as the two-argument form. The value is passed unchanged to every enabled
		// plugin.
		for (Map.Entry<String, Analytics> entry : _analytics.entrySet()) {
			Analytics analytics = entry.getValue();
			if (!analytics.isTrackCustomerEventEnabled()) {
				AnalyticsLogger.VLog(analytics.getName() + " disabled customer event!");
			} else if (analytics.getName().equals("AnalyticsAmazon")) {
				analytics.trackEvent(eventName, asStandardParameters(params), value);
			} else {
				analytics.trackEvent(eventName, params, value);
			}
		}
	}
	
	@Override
	public void trackTimedEventBegin(String eventName) {
		// Begin and end calls are forwarded independently. A plugin that is disabled when the
		// begin arrives but enabled at the end will see an end with no matching begin.
		for (Map.Entry<String, Analytics> entry : _analytics.entrySet()) {
			Analytics analytics = entry.getValue();
			if (!analytics.isTrackCustomerEventEnabled()) {
				AnalyticsLogger.VLog(analytics.getName() + " disabled customer event!");
			} else {
				analytics.trackTimedEventBegin(eventName);
			}
		}
	}
	
	@Override
	public void trackTimedEventBegin(String eventName, HashMap<String, Object> params) {
		for (Map.Entry<String, Analytics> entry : _analytics.entrySet()) {
			Analytics analytics = entry.getValue();
			if (!analytics.isTrackCustomerEventEnabled()) {
				AnalyticsLogger.VLog(analytics.getName() + " disabled customer event!");
			} else {
				analytics.trackTimedEventBegin(eventName, params);
			}

		}
	}
	
	@Override
	public void trackTimedEventEnd(String eventName) {
		for (Map.Entry<String, Analytics> entry : _analytics.entrySet()) {
			Analytics analytics = entry.getValue();
			if (!analytics.isTrackCustomerEventEnabled()) {
				AnalyticsLogger.VLog(analytics.getName() + " disabled customer event!");
			} else {
				analytics.trackTimedEventEnd(eventName);
			}

		}
	}
	
	@Override
	public void trackTimedEventEnd(String eventName, HashMap<String, Object> params) {
		for (Map.Entry<String, Analytics> entry : _analytics.entrySet()) {
			Analytics analytics = entry.getValue();
			if (!analytics.isTrackCustomerEventEnabled()) {
				AnalyticsLogger.VLog(analytics.getName() + " disabled customer event!");
			} else {
				analytics.trackTimedEventEnd(eventName, params);
			}
		}
	}
	
	@Override
	public void trackPurchase(String orderId, String productId, double price, int quantity, String receipt) {
		// Uses the separate isTrackPurchaseEnabled flag, so a plugin can take purchases while
		// refusing custom events, or the other way round.
		for (Map.Entry<String, Analytics> entry : _analytics.entrySet()) {
			Analytics analytics = entry.getValue();
			if (!analytics.isTrackPurchaseEnabled()) {
				AnalyticsLogger.VLog(analytics.getName() + " disabled purchase!");
			} else {
				analytics.trackPurchase(orderId, productId, price, quantity, receipt);
			}

		}
	}

    @Override
	public void onCreate(Activity activity) {
		// Runs before loading because loadAllAnalytics reads assets through getActivity().
		super.onCreate(activity);

		loadAllAnalytics();
		
		for (Map.Entry<String, Analytics> entry : _analytics.entrySet()) {
			Analytics analytics = entry.getValue();
			// Passes the ID data the manager holds at this moment. setAndroidIDData and
			// setAndroidImeiData below only store on the manager, so values set after onCreate are
			// not forwarded.
			analytics.setAndroidIDData(super.getAndroidIdData());
			analytics.setAndroidImeiData(super.getAndroidImeiData());
			analytics.onCreate(activity);
			// Sends the customer UID with an empty type. It may still be "" if setCustomerUID was
			// not called beforehand.
			analytics.setCustomerUID("", this.customerUID);
			// Calls the setters with the debug and log values each plugin already copied from the
			// manager during loading.
			analytics.setDebugMode(analytics.isDebugMode());
			analytics.setLogLevel(analytics.getLogLevel());
			Log.d("TGTS", "onCreate: analytics is [" + analytics.getName() + "], version is [" + analytics.getVersion() + "].");
		}
		AnalyticsLogger.ILog("TGTS Version 1.2.3");

	}

	@Override
	public void onResume() {
		// Lifecycle calls go only to the plugins and never to the superclass. Before onCreate the
		// map is empty, so they do nothing.
		for (Map.Entry<String, Analytics> entry : _analytics.entrySet()) {
			Analytics analytics = entry.getValue();
			analytics.onResume();
		}
	}

	@Override
	public void onPause() {
		for (Map.Entry<String, Analytics> entry : _analytics.entrySet()) {
			Analytics analytics = entry.getValue();
			analytics.onPause();
		}
	}
	
	@Override
	public void onStart() {
		for (Map.Entry<String, Analytics> entry : _analytics.entrySet()) {
			Analytics analytics = entry.getValue();
			analytics.onStart();
		}		
	}
	
	@Override
	public void onStop() {
		for (Map.Entry<String, Analytics> entry : _analytics.entrySet()) {
			Analytics analytics = entry.getValue();
			analytics.onStop();
		}
	}
	
	@Override
	public void onDestroy() {
		for (Map.Entry<String, Analytics> entry : _analytics.entrySet()) {
			Analytics analytics = entry.getValue();
			analytics.onDestroy();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		for (Map.Entry<String, Analytics> entry : _analytics.entrySet()) {
			Analytics analytics = entry.getValue();
			analytics.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean onBackPressed() {
		// Always returns false, whatever each plugin's onBackPressed returns.
		for (Map.Entry<String, Analytics> entry : _analytics.entrySet()) {
			Analytics analytics = entry.getValue();
			analytics.onBackPressed();
		}
		return false;
	}

	@Override
	public void setUserID(String uid) {
		// Stores the value on the manager and then forwards it. setGender, setAge, setDebugMode,
		// setCurrency, setLogLevel and setServerID follow the same order.
		super.setUserID(uid);

		for (Map.Entry<String, Analytics> entry : _analytics.entrySet()) {
			Analytics analytics = entry.getValue();
			analytics.setUserID(uid);
		}
	}

	@Override
	public void setExistingUser(boolean isExisting) {
		// Forwarded only; the manager keeps no copy.
		for (Map.Entry<String, Analytics> entry : _analytics.entrySet()) {
			Analytics analytics = entry.getValue();
			analytics.setExistingUser(isExisting);
		}
	}

	@Override
	public void setGender(String gender) {
		super.setGender(gender);

		for (Map.Entry<String, Analytics> entry : _analytics.entrySet()) {
			Analytics analytics = entry.getValue();
			analytics.setGender(gender);
		}
	}

	@Override
	public void setAge(int age) {
		super.setAge(age);

		for (Map.Entry<String, Analytics> entry : _analytics.entrySet()) {
			Analytics analytics = entry.getValue();
			analytics.setAge(age);
		}
	}

	@Override
	public void setDebugMode(boolean debugMode) {
		super.setDebugMode(debugMode);

		for (Map.Entry<String, Analytics> entry : _analytics.entrySet()) {
			Analytics analytics = entry.getValue();
			analytics.setDebugMode(debugMode);
		}
	}

	@Override
	public void setCurrency(String currencyIso4217Code) {
		super.setCurrency(currencyIso4217Code);
		for (Map.Entry<String, Analytics> entry : _analytics.entrySet()) {
			Analytics analytics = entry.getValue();
			analytics.setCurrency(currencyIso4217Code);
		}
	}

	@Override
	public void setLogLevel(int level) {
		super.setLogLevel(level);
		for (Map.Entry<String, Analytics> entry : _analytics.entrySet()) {
			Analytics analytics = entry.getValue();
			analytics.setLogLevel(level);
		}
	}

	@Override
	public void setServerID(String serverID) {
		super.setServerID(serverID);

		for (Map.Entry<String, Analytics> entry : _analytics.entrySet()) {
			Analytics analytics = entry.getValue();
			analytics.setServerID(serverID);
		}
	}

	@Override
	public String getUID(String type) {
		String uid = "";
		// The type argument is ignored. The Adjust plugin wins when both are loaded, Appsflyer is
		// asked only when Adjust is absent, and with neither loaded the result is "".
		if(_analytics.containsKey(AnalyticsAdjust)){
			Log.i("TGTS", "[AnalyticsManager] getUID from "+AnalyticsAdjust + " " +_analytics);
			uid = _analytics.get(AnalyticsAdjust).getUID("");
		}else if(_analytics.containsKey(AnalyticsAppsflyer)){
			Log.i("TGTS", "[AnalyticsManager] getUID from "+AnalyticsAppsflyer + " " +_analytics);
			uid = _analytics.get(AnalyticsAppsflyer).getUID("");
		}
		Log.i("TGTS", "[AnalyticsManager] getUID value " + uid);

		return uid;
	}

	@Override
	public String getCustomerUID(String type) {
		return this.customerUID;
	}

	@Override
	public void setCustomerUID(String type, String customUID) {
		// Null or empty values leave the current UID in place, and the type is ignored. The value
		// reaches the plugins only through onCreate.
		if (customUID == null || "".equals(customUID)) {
			return;
		}
		
		this.customerUID = customUID;
	}

	@Override
	public void setAndroidImeiData(String data) {
		// Stores the value on the manager only; plugins receive it during onCreate.
		super.setAndroidImeiData(data);
	}

	@Override
	public void setAndroidIDData(String data) {
		super.setAndroidIDData(data);
	}
	@Override
	public void setUserProperty(String key,String value) {
		for (Map.Entry<String, Analytics> entry : _analytics.entrySet()) {
			Analytics analytics = entry.getValue();
			analytics.setUserProperty(key,value);
		}
	}


	/**
	 * Must be called before the first successful onCreate, since env is read only while the map is
	 * being filled.
	 */
	public void setProductEnv(String pro_env) {
		this.env = pro_env;
	}

	public String getProductEnv() {
		return env;
	}

	// Sets the push token on every analytics
    @Override
    public void setPushToken(String token) {
        super.setPushToken(token);
        for (Map.Entry<String, Analytics> entry : _analytics.entrySet()) {
            Analytics analytics = entry.getValue();
            analytics.setPushToken(token);
        }
    }

	/**
	 * 设置是否收集token参数
	 */
	@Override
	public void setRegister(String type, boolean bRegister) {
		// Stores on the manager first, then passes the same type and flag to each plugin.
		super.setRegister(type,bRegister);
		for (Map.Entry<String, Analytics> entry : _analytics.entrySet()) {
			Analytics analytics = entry.getValue();
			analytics.setRegister(type,bRegister);
		}
	}

    /**
     *  Set Adjust attribution callback
     */
    public void setAdjustAttributionCallback(AdjustAttributionCallback callback) {
        // Matches by getName and casts that plugin to AnalyticsAdjust. Before onCreate, or when
        // Adjust is not loaded, the callback is dropped.
        for (Map.Entry<String, Analytics> entry : _analytics.entrySet()) {
            Analytics analytics = entry.getValue();
            if (analytics.getName().equals("AnalyticsAdjust")) {
                ((AnalyticsAdjust) analytics).setAttributionCallback(callback);
            }
        }
    }

    /**
     *  Set Adjust deeplink response callback
     */
    public void setAdjustDeeplinkResponseCallback(AdjustDeeplinkResponseCallback callback) {
        for (Map.Entry<String, Analytics> entry : _analytics.entrySet()) {
            Analytics analytics = entry.getValue();
            if (analytics.getName().equals("AnalyticsAdjust")) {
                ((AnalyticsAdjust) analytics).setDeeplinkResponseCallback(callback);
            }
        }
    }
}
