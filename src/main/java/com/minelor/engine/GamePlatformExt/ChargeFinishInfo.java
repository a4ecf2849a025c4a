/*
 * Data holder for a finished charge; jniChargeFinish fills only isSucess from its JSON.
 */
package com.minelor.engine.GamePlatformExt;

import java.util.Set;

//充值完成信息扩展
public class ChargeFinishInfo {
	public String receiptID;// 交易ID
	public boolean isSucess;// 充值结果
    public double price;
    public String currency;
    public boolean isStatistics;
    public Set<Object> params;
}
