// Stand-in for the Tune SDK: an event, with each value set on it under the name of its setter ("revenue", "attribute1", ...).
package com.tune;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TuneEvent {
    public final String eventName;
    public final Map<String, Object> values = new HashMap<String, Object>();
    public List<TuneEventItem> eventItems;

    public TuneEvent(String eventName) {
        this.eventName = eventName;
    }

    private TuneEvent with(String name, Object value) {
        values.put(name, value);
        return this;
    }

    public TuneEvent withRevenue(double revenue) {
        return with("revenue", revenue);
    }

    public TuneEvent withReceipt(String receiptData, String receiptSignature) {
        return with("receipt", receiptData).with("receiptSignature", receiptSignature);
    }

    public TuneEvent withLevel(int level) {
        return with("level", level);
    }

    public TuneEvent withQuantity(int quantity) {
        return with("quantity", quantity);
    }

    public TuneEvent withRating(int rating) {
        return with("rating", rating);
    }

    public TuneEvent withContentId(String contentId) {
        return with("contentId", contentId);
    }

    public TuneEvent withContentType(String contentType) {
        return with("contentType", contentType);
    }

    public TuneEvent withCurrencyCode(String currencyCode) {
        return with("currencyCode", currencyCode);
    }

    public TuneEvent withSearchString(String searchString) {
        return with("searchString", searchString);
    }

    public TuneEvent withAdvertiserRefId(String advertiserRefId) {
        return with("advertiserRefId", advertiserRefId);
    }

    public TuneEvent withDate1(Date date) {
        return with("date1", date);
    }

    public TuneEvent withDate2(Date date) {
        return with("date2", date);
    }

    public TuneEvent withAttribute1(String value) {
        return with("attribute1", value);
    }

    public TuneEvent withAttribute2(String value) {
        return with("attribute2", value);
    }

    public TuneEvent withAttribute3(String value) {
        return with("attribute3", value);
    }

    public TuneEvent withAttribute4(String value) {
        return with("attribute4", value);
    }

    public TuneEvent withAttribute5(String value) {
        return with("attribute5", value);
    }

    public TuneEvent withEventItems(List<TuneEventItem> items) {
        eventItems = items;
        return this;
    }
}
