/*
 * Data holder pairing a charge's revenue amount with its currency.
 */
package com.minelor.engine.GamePlatformExt;

//充值完成信息扩展
public class ChargeFinishUploadInfo {
    public double revenue;
    public String currency;
}
