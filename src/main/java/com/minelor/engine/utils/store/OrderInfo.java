/*
 * Holds one store order: buyer, item, payment channel, success and closed flags, and dates. Fields
 * start as empty strings or false, except itemId and paymentChannel, which stay null until set.
 * toString puts every field but itemId on one line.
 */
package com.minelor.engine.utils.store;

import com.minelor.engine.consts.PaymentChannel;

/**
 * Just a container class for order information.
 */
public class OrderInfo {
    private String orderId = "";
    private String userName = "";
    private String itemName = "";
    private String itemId;
    private String serialNum = "";
    private boolean isSucceeded = false;
    private boolean isClosed = false;
    private String createDate = "";
    private String closeDate = "";
    /**
     * Must be set before toString runs, because toString calls paymentChannel.toString() directly.
     * The no-argument constructor leaves it null.
     */
    private PaymentChannel paymentChannel;

    public OrderInfo() {
    }

    /**
     * Sets only the identity fields. itemName, serialNum, both flags and both dates keep their
     * defaults until their setters run.
     */
    public OrderInfo(String userName, String orderId, String itemId,
            PaymentChannel paymentChannel) {
        this.userName = userName;
        this.orderId = orderId;
        this.itemId = itemId;
        this.paymentChannel = paymentChannel;
    }

    @Override
    public String toString() {
        // The success flag is labelled isSuccessed in the output although it reads isSucceeded,
        // and the string ends with a newline character.
        return String.format("orderId: %s, itemName: %s, userName: %s, paymentChannel: %s, serialNum: %s, isSuccessed: %s, isClosed: %s, createDate: %s, closeDate: %s \n",
                orderId,
                itemName,
                userName,
                paymentChannel.toString(),
                serialNum,
                String.valueOf(isSucceeded),
                String.valueOf(isClosed),
                createDate,
                closeDate);
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public PaymentChannel getPaymentChannel() {
        return paymentChannel;
    }

    public void setPaymentChannel(PaymentChannel paymentChannel) {
        this.paymentChannel = paymentChannel;
    }

    public String getSerialNum() {
        return serialNum;
    }

    public void setSerialNum(String serialNum) {
        this.serialNum = serialNum;
    }

    public boolean isSucceeded() {
        return isSucceeded;
    }

    public void setSucceeded(boolean isSucceeded) {
        this.isSucceeded = isSucceeded;
    }

    public boolean isClosed() {
        return isClosed;
    }

    public void setClosed(boolean isClosed) {
        this.isClosed = isClosed;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getCloseDate() {
        return closeDate;
    }

    public void setCloseDate(String closeDate) {
        this.closeDate = closeDate;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

}
