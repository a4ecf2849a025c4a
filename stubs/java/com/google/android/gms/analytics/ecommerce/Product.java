// Stand-in for Google Analytics (Play services): a product, whose text is the values set on it in name order.
package com.google.android.gms.analytics.ecommerce;

import java.util.TreeMap;

public class Product {
    private final TreeMap<String, Object> values = new TreeMap<String, Object>();

    private Product with(String name, Object value) {
        values.put(name, value);
        return this;
    }

    public Product setId(String id) {
        return with("id", id);
    }

    public Product setName(String name) {
        return with("name", name);
    }

    public Product setPrice(double price) {
        return with("price", price);
    }

    public Product setQuantity(int quantity) {
        return with("quantity", quantity);
    }

    public Product setBrand(String brand) {
        return with("brand", brand);
    }

    public Product setCategory(String category) {
        return with("category", category);
    }

    public Product setVariant(String variant) {
        return with("variant", variant);
    }

    public Product setPosition(int position) {
        return with("position", position);
    }

    public Product setCouponCode(String couponCode) {
        return with("couponCode", couponCode);
    }

    public Product setCustomDimension(int index, String value) {
        return with("dimension" + index, value);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
