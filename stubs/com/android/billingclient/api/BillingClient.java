// Stand-in for Google Play Billing: a store that never takes money; purchases exist only when a test records them.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String INAPP = "inapp";
    }

    // Shared by every client in the process, like the real store's account.
    private static final List<Purchase> purchases = new ArrayList<>();
    private static final List<BillingClient> connectedClients = new ArrayList<>();
    private static int nextToken = 1;

    private final PurchasesUpdatedListener listener;
    private boolean ready;
    private boolean ended;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) { return new Builder(); }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) { this.listener = listener; return this; }
        public Builder enablePendingPurchases() { return this; }
        /**
         * Accepts a null listener and a builder without enablePendingPurchases; the library's
         * build() throws IllegalArgumentException for either.
         */
        public BillingClient build() { return new BillingClient(listener); }
    }

    /**
     * For tests only: records a purchase of an in-app sku in state PURCHASED, not acknowledged,
     * and delivers onPurchasesUpdated(OK, [purchase]) to every connected client (posted).
     */
    public static Purchase recordTestPurchase(String sku) {
        Purchase purchase = new Purchase(sku, SkuType.INAPP, "test-token-" + nextToken++,
                Purchase.PurchaseState.PURCHASED, false);
        purchases.add(purchase);
        for (BillingClient client : connectedClients) {
            List<Purchase> update = Collections.singletonList(purchase.copy());
            post(() -> {
                if (client.ready && client.listener != null)
                    client.listener.onPurchasesUpdated(result(BillingResponseCode.OK), update);
            });
        }
        return purchase.copy();
    }

    /** For tests only: forgets every recorded purchase and every connected client. */
    public static void resetForTests() {
        purchases.clear();
        connectedClients.clear();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        post(() -> {
            if (ended) return;
            ready = true;
            if (!connectedClients.contains(this)) connectedClients.add(this);
            // Setup always succeeds here, and onBillingServiceDisconnected is never called; the
            // library can report an error code or a dropped connection.
            stateListener.onBillingSetupFinished(result(BillingResponseCode.OK));
        });
    }

    public void endConnection() {
        ended = true;
        ready = false;
        connectedClients.remove(this);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        BillingResult result = status(BillingResponseCode.OK);
        List<SkuDetails> list = ready ? new ArrayList<>() : null;
        if (list != null) {
            // Details are made for every requested sku, even one the store has no product for; the
            // library returns only products it knows.
            for (String sku : params.getSkusList()) list.add(new SkuDetails(sku));
        }
        post(() -> responseListener.onSkuDetailsResponse(result, list));
    }

    /** Synchronous: copies of this process's recorded purchases of that type. */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> list = ready ? new ArrayList<>() : null;
        if (list != null) {
            for (Purchase p : purchases) if (p.skuType.equals(skuType)) list.add(p.copy());
        }
        return new Purchase.PurchasesResult(list);
    }

    /** The stand-in store never takes money: every purchase flow ends as cancelled by the user. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (ready && listener != null)
            post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null));
        // Returns OK although no purchase screen is shown, unlike the library, which opens Google
        // Play's purchase flow.
        return status(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                    AcknowledgePurchaseResponseListener responseListener) {
        Purchase purchase = find(params.getPurchaseToken());
        if (purchase != null) purchase.acknowledged = true;
        BillingResult result = status(purchase != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED);
        post(() -> responseListener.onAcknowledgePurchaseResponse(result));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        Purchase purchase = find(params.getPurchaseToken());
        if (purchase != null) purchases.remove(purchase);
        BillingResult result = status(purchase != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED);
        post(() -> responseListener.onConsumeResponse(result, params.getPurchaseToken()));
    }

    private Purchase find(String token) {
        for (Purchase p : purchases) if (ready && p.purchaseToken.equals(token)) return p;
        return null;
    }

    /** The given code when connected, SERVICE_DISCONNECTED otherwise. */
    private BillingResult status(int code) {
        return result(ready ? code : BillingResponseCode.SERVICE_DISCONNECTED);
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
