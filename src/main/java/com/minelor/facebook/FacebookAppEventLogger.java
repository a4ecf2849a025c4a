/*
 * Forwards app activation and custom events to the Facebook App Events logger, using the main
 * activity from GameAppInfo as context.
 */
package com.minelor.facebook;

import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.minelor.googleplay.GameAppInfo;

public class FacebookAppEventLogger {
	private static AppEventsLogger logger = null;
	/**
	 * Creates one logger lazily on first use and reuses it afterwards, so the main activity must
	 * already be available by then.
	 */
	private static AppEventsLogger getLogger(){
		if( logger == null ){
			logger=AppEventsLogger.newLogger(GameAppInfo.getMainActivity());
		}
		return logger;
	}
	public static void activateApp(){
		AppEventsLogger.activateApp(GameAppInfo.getMainActivity());
	}
	public static void deactivateApp(){
		AppEventsLogger.deactivateApp(GameAppInfo.getMainActivity());
	}
	public static void logEvnet(String event,boolean has_valuesum,double valuesum,Bundle args) {
		// Picks the overload from the flag and whether args is null; for example, has_valuesum
		// false with a bundle logs the event and args, and valuesum is ignored whenever the flag
		// is false.
		if (!has_valuesum && args == null) {
			getLogger().logEvent(event);
		} else if(has_valuesum && args == null){
			getLogger().logEvent(event, valuesum);
		} else if(!has_valuesum){
			getLogger().logEvent(event, args);
		}else{
			getLogger().logEvent(event, valuesum,args);
		}
	}
}
