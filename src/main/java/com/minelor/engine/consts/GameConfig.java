/*
 * Holds fixed build settings (channel and two feature switches, all compile-time constants) plus
 * one runtime flag, Google billing support, which stays false until setSupportGoogleBilling
 * changes it.
 */
package com.minelor.engine.consts;

public class GameConfig {
	private final static PlatformChannel channel = PlatformChannel.gp_android;
	public final static boolean NEED_CHECK_SIZE = false;
	public final static boolean NEED_REFRESH_SYS_LOCALE = false;
	private static boolean supportGoogleBilling = false;
	
	public static PlatformChannel getPlatformChannel(){
		return channel;
	}

	public static boolean isSupportGoogleBilling() {
		return supportGoogleBilling;
	}

	public static void setSupportGoogleBilling(boolean supportGoogleBilling) {
		GameConfig.supportGoogleBilling = supportGoogleBilling;
	}
}
