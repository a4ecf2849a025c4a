// Stand-in for the MobileAppTracker (TUNE) SDK: an event item and the attributes set on it.
package com.mobileapptracker;

public class MATEventItem {
    public final String item;
    public int quantity;
    public double unitPrice;
    public String attribute1;

    public MATEventItem(String item) {
        this.item = item;
    }

    public MATEventItem withQuantity(int quantity) {
        this.quantity = quantity;
        return this;
    }

    public MATEventItem withUnitPrice(double unitPrice) {
        this.unitPrice = unitPrice;
        return this;
    }

    public MATEventItem withAttribute1(String attribute1) {
        this.attribute1 = attribute1;
        return this;
    }
}
