// Stand-in for Google Mobile Ads: banner ad events; no ad loads, so none comes from the stand-in.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
