// Stands in for anjlab billing's SkuDetails: a product's listing in the store.
package com.anjlab.android.iab.v3;

public class SkuDetails {

    public final String productId;
    public final Double priceValue;
    public final String priceText;

    SkuDetails(String productId, Double priceValue, String priceText) {
        this.productId = productId;
        this.priceValue = priceValue;
        this.priceText = priceText;
    }
}
