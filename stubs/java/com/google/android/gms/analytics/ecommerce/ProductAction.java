// Stand-in for Google Analytics (Play services): a product action, whose text is its action and the values set on it in name order.
package com.google.android.gms.analytics.ecommerce;

import java.util.TreeMap;

public class ProductAction {
    /**
     * Only click and purchase here; the real class also has others, such as ACTION_ADD and
     * ACTION_REFUND.
     */
    public static final String ACTION_CLICK = "click";
    public static final String ACTION_PURCHASE = "purchase";

    private final TreeMap<String, Object> values = new TreeMap<String, Object>();

    public ProductAction(String action) {
        values.put("action", action);
    }

    private ProductAction with(String name, Object value) {
        values.put(name, value);
        return this;
    }

    public ProductAction setTransactionId(String id) {
        return with("transactionId", id);
    }

    public ProductAction setTransactionAffiliation(String affiliation) {
        return with("affiliation", affiliation);
    }

    public ProductAction setTransactionRevenue(double revenue) {
        return with("revenue", revenue);
    }

    public ProductAction setTransactionTax(double tax) {
        return with("tax", tax);
    }

    public ProductAction setTransactionShipping(double shipping) {
        return with("shipping", shipping);
    }

    public ProductAction setTransactionCouponCode(String couponCode) {
        return with("couponCode", couponCode);
    }

    public ProductAction setProductActionList(String list) {
        return with("list", list);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
