/*
 * Wraps a billing client for one in-app product, SKU_REMOVE_AD, and reports the results to an
 * IBillingClientListener. The constructor builds the client with this object as purchase listener
 * and starts connecting. Once setup reports OK, it requests the product details and the purchases
 * already owned, and hands each to the listener as a map keyed by SKU. Later purchases arrive
 * through onPurchasesUpdated and are forwarded the same way. Callers acknowledge or consume
 * purchases through the public methods and end the connection with destroy.
 */
package com.mirobex.a1000words;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.mirobex.flashcardcommon.IBillingClientListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PurchaseManager implements PurchasesUpdatedListener {

    private BillingClient billingClient;
    /**
     * The application context, not the caller's, is kept and used both for the builder and for the
     * acknowledgement toast.
     */
    private Context context;
    /**
     * Set true only after a setup result of OK, and set false on disconnect or destroy; nothing in
     * this class reconnects.
     */
    private boolean connected;
    private IBillingClientListener iBillingClientListener;
    static final String SKU_REMOVE_AD = "remove_ad";
    public PurchaseManager(Context c,IBillingClientListener i)
    {
        this.context = c.getApplicationContext();
        this.iBillingClientListener = i;
        this.billingClient = BillingClient.newBuilder(context)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        // Connecting starts at construction, so listener callbacks can arrive at any time after
        // the constructor returns.
        connect();
    }

    private void connect()
    {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int response = billingResult.getResponseCode();
                // Any other response leaves connected false and runs no queries.
                if (response == BillingClient.BillingResponseCode.OK)
                {
                    connected = true;
                    // The details query is asynchronous, while getPurchase calls the listener
                    // within this callback, so onPurchaseUpdate can fire before onGetSku.
                    getSKU();
                    getPurchase();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                connected = false;
            }
        });
    }

    private void getSKU()
    {
        List<String> skuList = new ArrayList<>();
        skuList.add(SKU_REMOVE_AD);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {

            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList)
            {
                // On a failed query or a null list, onGetSku is not called at all.
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null )
                {
                    Map<String, SkuDetails> map = new HashMap<>();
                    for (SkuDetails details : skuDetailsList)
                    {
                        map.put(details.getSku(), details);
                    }
                    iBillingClientListener.onGetSku(map);
                }
            }
        });
    }
    private void getPurchase() {
        // queryPurchases answers synchronously from the client's cached purchases, without a
        // callback.
        Purchase.PurchasesResult pR = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        List<Purchase>purchasesList = pR.getPurchasesList();
        if (purchasesList != null) {
            iBillingClientListener.onPurchaseUpdate(makePurchaseMap(purchasesList));
        }
    }

    /**
     * Keys are SKUs, so if two purchases share a SKU, the later one in the list replaces the
     * earlier one.
     */
    private Map<String,Purchase>makePurchaseMap(List<Purchase> purchases) {
        Map<String,Purchase>map = new HashMap<>();
        for (Purchase purchase : purchases) {
            Log.d(Prefs.LOGTAG, "iteratePurchase"+purchase.getPurchaseState());
            map.put(purchase.getSku(), purchase);
        }
        return map;
    }

    public BillingClient getBillingClient() {
        return billingClient;
    }

    public boolean isConnected() {
        return connected;
    }

    public void destroy()
    {
        if (billingClient != null)
        {
            connected = false;
            billingClient.endConnection();
        }
    }

    /**
     * Consuming is asynchronous; the callback reads the response code, but the outcome is not
     * passed on to iBillingClientListener.
     */
    public void consumePurchase(final Purchase purchase)
    {
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();

        ConsumeResponseListener listener = new ConsumeResponseListener()
        {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken)
            {
                billingResult.getResponseCode();
            }
        };

        billingClient.consumeAsync(consumeParams, listener);
    }

    /**
     * Only purchases in the PURCHASED state that are not yet acknowledged are sent, so pending or
     * already acknowledged purchases are ignored. The toast appears for whatever response code
     * comes back.
     */
    public void acknowledgePurchase(Purchase purchase)
    {
        if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
        {
            if(!purchase.isAcknowledged())
            {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                        new AcknowledgePurchaseResponseListener() {
                            @Override
                            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                              Toast.makeText(context, "Purchase acknowledge", Toast.LENGTH_LONG).show();
                            }
                        });
            }
        }
    }


    /**
     * Only OK results with a list are forwarded, in the same map form as getPurchase; canceled or
     * failed flows reach no listener, and nothing is acknowledged automatically.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases)
    {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null)
        {
            iBillingClientListener.onPurchaseUpdate(makePurchaseMap(purchases));
        }
    }
}
