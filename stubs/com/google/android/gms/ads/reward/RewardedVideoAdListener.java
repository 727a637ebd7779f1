// Stand-in for Google Mobile Ads: rewarded video events (only the ones the app uses).
package com.google.android.gms.ads.reward;

public interface RewardedVideoAdListener {
    void onRewardedVideoAdClosed();
    void onRewarded(RewardItem reward);
}
