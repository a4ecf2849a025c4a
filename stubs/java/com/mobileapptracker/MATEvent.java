// Stand-in for the MobileAppTracker (TUNE) SDK: an event and the attributes set on it.
package com.mobileapptracker;

import java.util.List;

public class MATEvent {
    public final String name;
    public List<MATEventItem> eventItems;
    public double revenue;
    public String currencyCode;
    public String advertiserRefId;
    public String contentId;
    public int level;
    public int quantity;
    public double rating;

    public MATEvent(String name) {
        this.name = name;
    }

    public MATEvent withEventItems(List<MATEventItem> eventItems) {
        this.eventItems = eventItems;
        return this;
    }

    public MATEvent withRevenue(double revenue) {
        this.revenue = revenue;
        return this;
    }

    public MATEvent withCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
        return this;
    }

    public MATEvent withAdvertiserRefId(String advertiserRefId) {
        this.advertiserRefId = advertiserRefId;
        return this;
    }

    public MATEvent withContentId(String contentId) {
        this.contentId = contentId;
        return this;
    }

    public MATEvent withLevel(int level) {
        this.level = level;
        return this;
    }

    public MATEvent withQuantity(int quantity) {
        this.quantity = quantity;
        return this;
    }

    public MATEvent withRating(double rating) {
        this.rating = rating;
        return this;
    }
}
