// Stand-in for Amazon Mobile Analytics: builds a purchase event whose attributes are the values set here.
package com.amazonaws.mobileconnectors.amazonmobileanalytics.monetization;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.EventClient;

/**
 * Unlike the real builder, which gives null when required fields are missing, build here returns
 * the event without checking anything.
 */
public class CustomMonetizationEventBuilder {
    private final AnalyticsEvent event;

    private CustomMonetizationEventBuilder(EventClient eventClient) {
        event = eventClient.createEvent("_monetization.purchase");
    }

    public static CustomMonetizationEventBuilder create(EventClient eventClient) {
        return new CustomMonetizationEventBuilder(eventClient);
    }

    public CustomMonetizationEventBuilder withStore(String store) {
        event.withAttribute("store", store);
        return this;
    }

    public CustomMonetizationEventBuilder withProductId(String productId) {
        event.withAttribute("product_id", productId);
        return this;
    }

    public CustomMonetizationEventBuilder withItemPrice(double price) {
        event.withAttribute("item_price", String.valueOf(price));
        return this;
    }

    public CustomMonetizationEventBuilder withQuantity(double quantity) {
        event.withAttribute("quantity", String.valueOf(quantity));
        return this;
    }

    public CustomMonetizationEventBuilder withCurrency(String currency) {
        event.withAttribute("currency", currency);
        return this;
    }

    public AnalyticsEvent build() {
        return event;
    }
}
