/*
 * Forwards analytics to Amazon Mobile Analytics and, when configured, to Amazon Kinesis. onCreate
 * builds the analytics manager from AppID and CognitoID. It builds a Kinesis recorder only if both
 * KinesisPoolId and KinesisRegion are set. Lifecycle calls pause and resume the session, and
 * pausing also flushes queued events. trackEvent and trackPurchase record through the manager,
 * while trackCustomEvent writes "kinesis_"-prefixed events to the recorder on a background task.
 */
package com.minelor.platformsdk.plugins;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.EventClient;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.InitializationException;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.MobileAnalyticsManager;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.monetization.CustomMonetizationEventBuilder;
import com.amazonaws.mobileconnectors.kinesis.kinesisrecorder.KinesisRecorder;
import com.amazonaws.mobileconnectors.kinesis.kinesisrecorder.KinesisRecorderConfig;
import com.amazonaws.regions.Regions;
import com.minelor.platformsdk.Analytics;
import com.minelor.platformsdk.AnalyticsUtils;

import java.util.HashMap;
import java.util.Random;
import java.util.UUID;

public class AnalyticsAmazon extends Analytics {
	
	private MobileAnalyticsManager analytics = null;
	/**
	 * Counts trackEvent calls so that one in every five, starting with the first, flushes the
	 * queued events.
	 */
	private long submitFrequency = 0;

	private KinesisRecorder kinesisRecorder = null;
	private String kinesisResource;
	private String kinesisResourceDebug;
	private String kinesisPartitionKey;



	@Override
	public void onCreate(Activity activity) {
		super.onCreate(activity);

		try {

			ILog("onCreate() keys " + getInfo());
			// optString returns "" rather than null for a missing key, which is why the Kinesis
			// check below also tests for empty strings.
			String appID = getInfo().optString("AppID");
			String cognitoID = getInfo().optString("CognitoID");
			analytics = MobileAnalyticsManager.getOrCreateInstance(
					activity.getApplicationContext(),
					appID,
					cognitoID
					);
			Log.d("TGTS", "onCreate: Initialize Amazon Kinesis.");
			String kinesisCognitoId = getInfo().optString("KinesisPoolId");
			String kinesisRegion = getInfo().optString("KinesisRegion");
			if (kinesisCognitoId != null && !kinesisCognitoId.isEmpty() &&
					kinesisRegion != null && !kinesisRegion.isEmpty()) {
				// Cognito Identifier
				Regions region = Regions.fromName(kinesisRegion);
				// A failure while building the region, credentials or recorder is caught below. In
				// that case kinesisRecorder stays null, but the analytics manager created above
				// remains usable.
				CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
						getActivity().getApplicationContext(), kinesisCognitoId, region);

				UUID uuid = UUID.randomUUID();
				String partitionKey = uuid.toString();
				KinesisRecorderConfig config = new KinesisRecorderConfig().withPartitionKey(partitionKey);
				// Records are kept in the app's private "AmazonKinesis" directory until they are
				// submitted.
				kinesisRecorder = new KinesisRecorder(
						getActivity().getDir("AmazonKinesis", Context.MODE_PRIVATE),
						region,
						credentialsProvider, config);

				// Kinesis resource name
				kinesisResource = getInfo().optString("KinesisResource");
				kinesisResourceDebug = getInfo().optString("KinesisResourceDebug");
			}

		} catch (InitializationException e) {
			ELog("Failed to initialize AWS", e);
		}
		catch (IllegalArgumentException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	@Override
	public void onResume() {
		if (analytics != null) {
			analytics.getSessionClient().resumeSession();
		}
	}
	
	@Override
	public void onPause() {
		if (analytics != null) {
			analytics.getSessionClient().pauseSession();
			// Flushing on pause sends queued events before the app may be stopped.
			analytics.getEventClient().submitEvents();
		}
	}
	
	@Override
	public void setUserID(String userID) {
		super.setUserID(userID);
		_userID = userID;
	}
	
	@Override
	public void trackEvent(String eventName, HashMap<String, Object> eventData) {
		ILog("trackEvent(" +eventName + "," + eventData +")");
		try {
			// If onCreate failed, analytics is null. The resulting exception is caught and logged,
			// so nothing is recorded.
			AnalyticsEvent event = analytics.getEventClient().createEvent(eventName);
			if(eventData != null && !eventData.isEmpty()) {
				HashMap<String, String> eventParam = AnalyticsUtils.convertToStringMap(eventData);
				for (HashMap.Entry<String, String> entry : eventParam.entrySet()) {
					event.withAttribute(entry.getKey(), entry.getValue());
				}
			}
			analytics.getEventClient().recordEvent(event);
			// Writing every 5 events
			if(submitFrequency++ % 5 == 0){
				analytics.getEventClient().submitEvents();
			}


		} catch (Exception e) {
			ELog("trackEvent failed", e);
		}
	}

	@Override
	public void trackPurchase(String sku, String skuName, double price,int quantity,String receipt) {
		ILog("trackPurchase(" +sku + "," + skuName + "," + price + "," + quantity + "," + receipt +")");
		try {
			EventClient eventClient = analytics.getEventClient();
		    CustomMonetizationEventBuilder monetizationEventBuilder =CustomMonetizationEventBuilder.create(eventClient);
			monetizationEventBuilder.withStore(AnalyticsUtils.getMarketType());
			monetizationEventBuilder.withProductId(sku);
			monetizationEventBuilder.withItemPrice(price);
			monetizationEventBuilder.withQuantity((double)quantity);
			monetizationEventBuilder.withCurrency(getCurrency());
			eventClient.recordEvent(monetizationEventBuilder.build());
			// Purchases are submitted at once instead of waiting for the five-call cycle used by
			// trackEvent.
			eventClient.submitEvents();
			
		} catch (Exception e) {
    		ELog("trackPurchase failed" ,e);
    	}
    }

	@Override
	public void trackCustomEvent(final String eventName, final HashMap<String, Object> params){
		Log.i("TGTS", "trackCustomEvent: Track Kinesis event '" + eventName + "'");
		if(!eventName.startsWith("kinesis_")){
			Log.w("TGTS", "prefix error");

			return;
		}
		// Without KinesisPoolId and KinesisRegion in the config there is no recorder to save to.
		if (kinesisRecorder == null) {
			Log.w("TGTS", "Kinesis is not set up");
			return;
		}
		// "kinesis_" is eight characters long, so "kinesis_login" gives the key "login". The
		// stream name then becomes the configured resource plus "_login".
		final String key = eventName.substring(8);


		(new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... voids) {

				try {
					String resourceName = kinesisResource+"_"+key;
					// In debug mode a non-empty KinesisResourceDebug replaces the base name.
					// Otherwise the release resource is used even while debugging.
					if(isDebugMode()) {
						if(kinesisResourceDebug != null && !kinesisResourceDebug.isEmpty()){
							resourceName = kinesisResourceDebug+"_"+key;
						}
					}
					String jsonString = list2StringWithSeparator(params, "|");
					// A fresh random partition key is set on the shared recorder config before
					// each save.
					kinesisRecorder.getKinesisRecorderConfig().withPartitionKey(UUID.randomUUID().toString());
					kinesisRecorder.saveRecord(jsonString, resourceName);
					kinesisRecorder.submitAllRecords();
					return null;
				} catch (AmazonClientException ace) {
					ace.printStackTrace();
					return null;
				}
			}
		}).execute();
	}


	/**
	 * Only values are joined, in HashMap iteration order, and keys are dropped: {a:"x", b:"y"} may
	 * give "x|y" or "y|x". Each value is written as its text, so 5 gives "5". No parameters give
	 * "". Dropping one trailing char assumes a one-char separator.
	 */
	private String list2StringWithSeparator(HashMap<String, Object> eventParam, String separator){
		if (eventParam == null || eventParam.isEmpty()) {
			return "";
		}
		StringBuilder sb = new StringBuilder("");
		for(String key:eventParam.keySet()){
			Object value = eventParam.get(key);
			sb.append(value);
			sb.append(separator);
		}
		String rtStr = sb.toString();
		rtStr = rtStr.substring(0, rtStr.length()-1);
		return rtStr;
	}

	private String createRandomNumber() {
		Random random = new Random();
		StringBuffer sb = new StringBuffer();
		String randWord = "0123456789";
		for (int i = 0; i < 10; i++) {
			sb.append("" + randWord.charAt(random.nextInt(9)));
		}
		return sb.toString();
	}



	@Override
	public String getVersion() {
		// Returns a fixed label instead of asking the SDK for its version.
		return "AmazonMobileAnalytics3.10.1";
	}
	
}
