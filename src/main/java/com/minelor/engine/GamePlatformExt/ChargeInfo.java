/*
 * Data holder for a charge request; jniCharge fills only sku and isQuickCharge before posting it
 * as MSG_CHARGE.
 */
package com.minelor.engine.GamePlatformExt;

//充值基本信息
public class ChargeInfo {
	public String sku;
	public String Passport;
	public int RuningID;
	public int ServerID;
	public String ServerName;
	public int PlayerLevel;
	public String PlayerID;
	public String PlayerName;
	public String OrderID;
	public String NotifyUrl;
	public double Price;
	public int Quantity;
	public boolean isQuickCharge;
}
