// Stand-in for Google Analytics (Play services): builds a hit as a map of the values set on it; products, impressions and the product action go in as their text.
package com.google.android.gms.analytics;

import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
    protected static class HitBuilder<T extends HitBuilder<T>> {
        private final Map<String, String> hit = new HashMap<String, String>();

        @SuppressWarnings("unchecked")
        public T set(String name, String value) {
            hit.put(name, value);
            return (T) this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(hit);
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {
        /**
         * Keys here are plain names such as category; the real builders use parameter keys such as
         * &ec.
         */
        public EventBuilder setCategory(String category) {
            return set("category", category);
        }

        public EventBuilder setAction(String action) {
            return set("action", action);
        }

        public EventBuilder setLabel(String label) {
            return set("label", label);
        }

        public EventBuilder setValue(long value) {
            return set("value", String.valueOf(value));
        }
    }

    public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {
        private int products;
        private int impressions;

        public ScreenViewBuilder addProduct(Product product) {
            return set("product" + (++products), product.toString());
        }

        public ScreenViewBuilder addImpression(Product product, String impressionList) {
            return set("impression" + (++impressions), impressionList + " " + product);
        }

        public ScreenViewBuilder setProductAction(ProductAction action) {
            return set("productAction", action.toString());
        }
    }
}
