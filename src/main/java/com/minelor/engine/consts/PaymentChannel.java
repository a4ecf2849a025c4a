/*
 * Plain constants with no fields; only their names and order tell them apart.
 */
package com.minelor.engine.consts;

public enum PaymentChannel {
	google_play,
	wechat
}
