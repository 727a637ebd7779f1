// Stand-in for Google Play Billing: store details of a product, with a fixed price.
package com.android.billingclient.api;

public class SkuDetails {

    private final String sku;
    private final String type;

    SkuDetails(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }

    public String getSku() { return sku; }
    public String getType() { return type; }
    public String getPrice() { return "$0.99"; }
    public String getTitle() { return sku; }
    public String getDescription() { return "Stand-in product " + sku; }
}
