/*
 * Sends AdWords conversion and remarketing reports using settings from the plugin's info JSON.
 * onCreate reads the conversion ID, the purchase repeat flag and the EventTokens map. It then
 * reports the install conversion and turns on automated usage reporting. The event and purchase
 * methods reuse the stored ID and tokens.
 */
package com.minelor.platformsdk.plugins;

import android.app.Activity;
import android.content.Context;

import com.google.ads.conversiontracking.AdWordsAutomatedUsageReporter;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.ads.conversiontracking.AdWordsRemarketingReporter;
import com.google.ads.conversiontracking.IAPConversionReporter;
import com.minelor.platformsdk.Analytics;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsAdwords extends Analytics {
	
	private String conversionId;
	
	private boolean purchaseIsRepeat;
	
	private JSONObject eventMap;
	
	@Override
	public void onCreate(Activity activity) {
		super.onCreate(activity);
		
		// Keys are read in order and a missing one throws. Fields read before the failure keep
		// their values, and later ones stay null or false. For example, without EventTokens,
		// conversionId is set but no install is reported.
		try {
			ILog("onCreate() keys " + getInfo());
			conversionId = getInfo().getString("ConversionID");
			purchaseIsRepeat = getInfo().getBoolean("PurchaseIsRepeat");
			eventMap = getInfo().getJSONObject("EventTokens");
			
			JSONObject eventParam = eventMap.getJSONObject("InstallEvent");
			String label = eventParam.getString("Label");
			String value = eventParam.getString("Value");
			boolean isRepeat = eventParam.getBoolean("IsRepeat");
			
			// report install event
			AdWordsConversionReporter.reportWithConversionId(activity.getApplicationContext(), conversionId, label, value, isRepeat);
			AdWordsAutomatedUsageReporter.enableAutomatedUsageReporting(activity.getApplicationContext(), conversionId);
			
		}
		catch (JSONException e) {
			ELog("Intialize Adwords failed!",e);
		}
	}
	
	
	@Override
	public void trackEvent(String eventName, HashMap<String, Object> eventData) {
		ILog("trackEvent(" +eventName + "," + eventData +")");
		try {
			
			// A non-null map goes out as a remarketing event. A null map means eventName must be a
			// key in EventTokens with Label, Value and IsRepeat. An unknown name throws and is
			// only logged; without EventTokens (onCreate failed) nothing is sent.
			if(eventData!=null)
			{				
				AdWordsRemarketingReporter.reportWithConversionId(_activity.getApplicationContext(), conversionId, eventData);
			}
			else if (eventMap != null)
			{					
				String label = eventMap.getJSONObject(eventName).getString("Label");
				String value = eventMap.getJSONObject(eventName).getString("Value");
				boolean isRepeat = eventMap.getJSONObject(eventName).getBoolean("IsRepeat");
				AdWordsConversionReporter.reportWithConversionId(_activity.getApplicationContext(), conversionId, label, value, isRepeat);
			}
			
		}
		catch (JSONException e) {
			ELog("Track event failed" ,e);
		}
	}


	@Override
	public void trackPurchase(String sku, String skuName, double price,int quantity,String receipt) {
		ILog("trackPurchase(" +sku + "," + skuName + "," + price + "," + quantity + "," + receipt +")");
		// Locale.ENGLISH keeps a dot as the decimal separator, and %f gives six decimals: price
		// 0.99 and quantity 3 send "2.970000". The repeat flag is the configured PurchaseIsRepeat,
		// which stays false if onCreate failed before reading it.
		IAPConversionReporter.reportWithProductId(_activity.getApplicationContext(), sku, String.format(Locale.ENGLISH,"%f",(price*quantity)), purchaseIsRepeat);
	}
	
	/**
	 * Passes its arguments straight to the IAP reporter, so a caller can supply its own context
	 * and an already formatted total.
	 */
	public void reportWithProduct(Context context, String productId, String transactionTotal, boolean isRepeat) {
		IAPConversionReporter.reportWithProductId(context, productId, transactionTotal, isRepeat);
		}
}
