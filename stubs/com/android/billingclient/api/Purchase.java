// Stand-in for Google Play Billing: a purchase; only BillingClient.recordTestPurchase creates one.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {

    public @interface PurchaseState {
        int PURCHASED = 1;
    }

    final String sku;
    final String skuType;
    final String purchaseToken;
    final int purchaseState;
    boolean acknowledged;

    Purchase(String sku, String skuType, String purchaseToken, int purchaseState, boolean acknowledged) {
        this.sku = sku;
        this.skuType = skuType;
        this.purchaseToken = purchaseToken;
        this.purchaseState = purchaseState;
        this.acknowledged = acknowledged;
    }

    /** A snapshot: later changes to the recorded purchase do not show in it. */
    Purchase copy() {
        return new Purchase(sku, skuType, purchaseToken, purchaseState, acknowledged);
    }

    public String getSku() { return sku; }
    public String getPurchaseToken() { return purchaseToken; }
    public int getPurchaseState() { return purchaseState; }
    public boolean isAcknowledged() { return acknowledged; }

    public static class PurchasesResult {
        private final List<Purchase> purchasesList;

        /**
         * Holds only the list, which is null when disconnected; the library's result also carries
         * the response code.
         */
        PurchasesResult(List<Purchase> purchasesList) {
            this.purchasesList = purchasesList;
        }

        public List<Purchase> getPurchasesList() { return purchasesList; }
    }
}
