/*
 * GameActivity sets up Google Play billing only for gp_android.
 */
package com.minelor.engine.consts;

public enum PlatformChannel {
	gp_android
}
