// Stand-in for the Adjust SDK's event: keeps its token and, for a purchase, the revenue and currency.
package com.adjust.sdk;

public class AdjustEvent {
    public final String token;
    public Double revenue;
    public String currency;

    public AdjustEvent(String eventToken) {
        token = eventToken;
    }

    public void setRevenue(double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }
}
