// Stand-in for Google Mobile Ads: banner ad events; with the stand-in only onAdFailedToLoad comes.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
