package com.mirobex.flashcardcommon;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.Map;

/**
 * Billing results, keyed by SKU.
 */
public interface IBillingClientListener {
    void onGetSku(Map<String, SkuDetails> skuDetails);
    void onPurchaseUpdate(Map<String, Purchase> purchases);
}
