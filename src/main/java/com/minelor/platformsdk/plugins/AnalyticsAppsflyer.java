/*
 * Adapts the platform's analytics calls to the AppsFlyer SDK singleton. onCreate starts AppsFlyer
 * only when AppsFlyerDevKey is configured; it turns on device-ID collection and registers a
 * listener that only logs attribution results. Event tracking translates three internal
 * "tgts_track_" names into AppsFlyer standard events and builds their parameter maps. Purchases
 * become af_purchase events with revenue, content, currency and receipt fields. The ID setters
 * pass their values on to the SDK.
 */
package com.minelor.platformsdk.plugins;

import android.app.Activity;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.minelor.platformsdk.Analytics;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsAppsflyer extends  Analytics{

	/**
	 * Translates generic parameter names into AppsFlyer "af_" keys; for example, "receipt" becomes
	 * "af_receipt_id".
	 */
	private static  HashMap<String,String> MAPPING = new HashMap<String,String>();

	static {
		MAPPING.put("level","af_level");
		MAPPING.put("currency","af_currency");
		MAPPING.put("search_string","af_search_string");
		MAPPING.put("content_type","af_content_type");
		MAPPING.put("content_id" , "af_content_id");
		MAPPING.put("quantity" , "af_quantity");
		MAPPING.put("revenue", "af_revenue");
		MAPPING.put("receipt","af_receipt_id");
		MAPPING.put("rating" , "af_rating_value");
		MAPPING.put("parameter1","af_param_1");
		MAPPING.put("parameter2","af_param_2");
		MAPPING.put("parameter3","af_param_3");
		MAPPING.put("parameter4","af_param_4");
		MAPPING.put("parameter5","af_param_5");
	}

	@Override
	public void onCreate(Activity activity) {
		super.onCreate(activity);

		Log.d("TFTS", "onCreate() keys " + getInfo());

		// optString gives "" for a missing key, so a missing dev key skips all SDK setup here. The
		// other methods still call AppsFlyerLib.
		String devKey = getInfo().optString("AppsFlyerDevKey");
		if(devKey != null && devKey.length() > 0 ) {
			// The collection flags are set before logSession, init and start, so they are in place
			// when the SDK begins.
			AppsFlyerLib.getInstance().setCollectOaid(true);
			//Add device id in afsdk
			AppsFlyerLib.getInstance().setCollectIMEI(true);
			AppsFlyerLib.getInstance().setCollectAndroidID(true);
			AppsFlyerLib.getInstance().logSession(activity);

			// Each callback only writes to the log; conversion data is neither stored nor
			// returned.
			AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
				@Override
				public void onConversionDataSuccess(Map<String, Object> conversionData) {
					for (String attrName : conversionData.keySet()) {
						Log.d("LOG_TAG", "attribute: " + attrName + " = " + conversionData.get(attrName));
					}
				}

				@Override
				public void onConversionDataFail(String errorMessage) {
					Log.d("LOG_TAG", "error getting conversion data: " + errorMessage);
				}

				@Override
				public void onAppOpenAttribution(Map<String, String> conversionData) {
					for (String attrName : conversionData.keySet()) {
						Log.d("LOG_TAG", "attribute: " + attrName + " = " + conversionData.get(attrName));
					}
				}


				@Override
				public void onAttributionFailure(String errorMessage) {
					Log.d("LOG_TAG", "error onAttributionFailure : " + errorMessage);
				}
			};

			AppsFlyerLib.getInstance().init(devKey,conversionListener, activity.getApplication());
			AppsFlyerLib.getInstance().start(activity);
		}
	}

	@Override
	public void setUserID(String userID) {
		super.setUserID(userID);
	}

	@Override
	public void setDebugMode(boolean debugMode){
		// Keeps the flag in the base field and also switches AppsFlyer's own debug logging.
		_debugMode = debugMode;
		AppsFlyerLib.getInstance().setDebugLog(debugMode);
	}

	@Override
	public void setCurrency(String currency) {
		AppsFlyerLib.getInstance().setCurrencyCode(currency);
	}
	@Override
	public void trackEvent(String eventName) {
		ILog("trackEvent(" +eventName + ")");
		String ev = getStandardEventName(eventName);
		HashMap<String, Object> eventParam = new HashMap<>();
		// An empty map is sent, so events tracked by name alone carry no parameters.
		AppsFlyerLib.getInstance().logEvent(getActivity(), ev, eventParam);
	}


	/**
	 * Only the three listed names are renamed; any other name, such as "shop_open", passes through
	 * unchanged.
	 */
	private String getStandardEventName(String evtName){
		String ev = evtName;
		if(evtName.equals("tgts_track_achieved_level")){
			ev = "af_level_achieved";

		}else if(evtName.equals("tgts_track_enter_game")){
			ev = "af_login";//登录
		}else if(evtName.equals("tgts_track_tutorial_completion")){
			ev = "af_tutorial_completion";
		}

		return ev;
	}


	private void copyParams(HashMap<String, Object> eventData, HashMap<String, Object> eventParam){
		if(eventData!=null)
		{				
			for (HashMap.Entry<String, Object> entry : eventData.entrySet()) {
				Object value = entry.getValue();
				eventParam.put(entry.getKey(), value);
			}
		}	
	}
	
	private HashMap<String, Object> getStandardParams(String evtName,HashMap<String, Object> eventData){
		HashMap<String,Object> eventParam = new HashMap<String,Object>();
		// For level events, {event_value: 5, event_attribute: "boss"} gives {af_level: "5",
		// af_param_1: "boss"}. Any other entries are dropped.
		if(evtName.equals("tgts_track_achieved_level")){
			//here af_Level is event_value ,and event_attribute is parameter1
			eventParam.put("af_level",getHMStrValue(eventData, "event_value"));
			eventParam.put("af_param_1",getHMStrValue(eventData,"event_attribute"));

		}else if(evtName.equals("tgts_track_tutorial_completion")){
			eventParam.put("af_success","true");
		}else{
			// Every other event keeps all caller entries as given, including
			// tgts_track_enter_game, which is renamed to af_login. A null map gives no parameters.
			copyParams(eventData, eventParam);
		}
        return eventParam;
	}

	
	/**
	 * Does the name translation and the parameter filling of the two methods above in one call. It
	 * writes into the caller's map and returns the new name.
	 */
	private String convertApEvent(String evtName,HashMap<String, Object> eventData, HashMap<String, Object> eventParam){
			
		
		String ev = evtName;
		if(evtName.equals("tgts_track_achieved_level")){
			//here af_Level is event_value ,and event_attribute is parameter1		
			eventParam.put("af_level",getHMStrValue(eventData, "event_value"));
			eventParam.put("af_param_1",getHMStrValue(eventData,"event_attribute"));
			ev = "af_level_achieved";//其中达到的等级放在level字段 当前的等级值放在parameter1
			
		}else if(evtName.equals("tgts_track_enter_game")){
			ev = "af_login";//登录			
		}else if(evtName.equals("tgts_track_tutorial_completion")){			
			eventParam.put("af_success","true");
			ev = "af_tutorial_completion";
		}

		return ev;
	}
	
	/**
	 * A null map, a missing key or a null value gives "", so the parameter is still present.
	 */
	private String getHMStrValue(HashMap<String, Object> eventData,String key){
		Object value = eventData == null ? null : eventData.get(key);
		if(value!=null){
			return value.toString();
		}
		else{
			return "";
		}
		
	}
	
	@Override
	public void trackEvent(String eventName, HashMap<String, Object> eventData) {
		// Parameters are built from the original name, before translation, because
		// getStandardParams matches on the "tgts_track_" names.
		HashMap<String, Object> eventParam = getStandardParams(eventName, eventData);
		
		String ev = getStandardEventName(eventName);
		AppsFlyerLib.getInstance().logEvent(getActivity(), ev, eventParam);
	}

	@Override
	public void trackPurchase(String sku, String skuName, double price, int quantity, String receipt) {
		ILog("trackPurchase(" +sku + "," + skuName + "," + price + "," + quantity + "," +receipt+")" );
		try
		{
			HashMap<String,Object> eventParam = new HashMap<String,Object>();
			double total = price*quantity;
			// Revenue is the plain product as a Double: price 1.99 and quantity 2 give 3.98.
			// Currency comes from the base getCurrency.
			eventParam.put("af_revenue", total);
			eventParam.put("af_content_type", skuName);
			eventParam.put("af_content_id", sku);
			eventParam.put("af_currency", getCurrency());
			eventParam.put("af_receipt_id",receipt);
			AppsFlyerLib.getInstance().logEvent(getActivity(), "af_purchase", eventParam);
		}
		catch (Exception e) {
    		ELog("trackPurchase failed" ,e);
    	}

	}

	@Override
	public String getVersion() {
		return  AppsFlyerLib.getInstance().getSdkVersion();
	}

	@Override
	public void onResume(){

		super.onResume();
		Log.i("TGTS", "onResume");

	}




	@Override
	public String getUID(String deviceID){
		// The deviceID argument is ignored; the ID comes from AppsFlyer for this install.
		String uid = AppsFlyerLib.getInstance().getAppsFlyerUID(getActivity().getApplicationContext());
		return uid;
	}
	@Override
	public void setCustomerUID(String deviceID,String customerID){
		ILog("setCustomerUID(" + customerID + ")");
		AppsFlyerLib.getInstance().setCustomerUserId(customerID);

	}

	@Override
	public String getCustomerUID(String deviceID){
		// Returns "" whatever device ID is passed.
		return "";
	}

	@Override
	public void setAndroidImeiData(String imeiData){
		// Null or empty values return early, so they never replace a value already given to the
		// SDK.
		if(imeiData == null || imeiData.length() == 0){
			return;
		}
		ILog("setAndroidImeiData(" + imeiData + ")");
		super.setAndroidImeiData(imeiData);
		AppsFlyerLib.getInstance().setImeiData(imeiData);
	}

	@Override
	public void setAndroidIDData(String androidIDData){
		// Same early return as the IMEI setter: an empty Android ID is neither stored nor
		// forwarded.
		if(androidIDData == null || androidIDData.length() == 0){
			return;
		}
		ILog("setAndroidIDData(" + androidIDData + ")");
		super.setAndroidIDData(androidIDData);
		AppsFlyerLib.getInstance().setAndroidIdData(androidIDData);
	}
}
