/*
 * Callbacks through which the platform layer reports login, logout, charge, product price and
 * share results back to the game.
 */
package com.minelor.engine.GamePlatformExt;

public interface PlatformExtGameInterface {
	public void CallNativeLoginEnd(Object obj);//登陆结束信息

	public void CallNativeLogoutEnd();//登出结束信息

	public void CallNativeChargeEnd(Object obj);//充值结束信息

	public void CallNativeProductPriceEnd(String info);//商品列表信息

	public void CallNativeShareEnd(boolean result);//分享结束信息

}
