package com.mirobex.flashcardcommon;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

/**
 * Rewarded video ad. Loading starts in the constructor; the outcome of showVideoAd is reported
 * to IAdsCallbacks.onRewardVideo as one of the VIDEO_* codes.
 */
public class Ad implements RewardedVideoAdListener {

    /** No video to show: it failed to load or was not loaded yet when asked. */
    public static final int VIDEO_NOT_AVAILABLE = -1;
    /** The user closed the video before the reward. */
    public static final int VIDEO_CLOSED = 3;
    /** The video was watched to the end. */
    public static final int VIDEO_REWARDED = 5;

    private final Activity activity;
    private final IAdsCallbacks callbacks;
    private final RewardedVideoAd rewardedVideoAd;
    private boolean rewarded;

    public Ad(Activity activity, IAdsCallbacks callbacks, String adUnitId, String unused) {
        this.activity = activity;
        this.callbacks = callbacks;
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(activity);
        rewardedVideoAd.setRewardedVideoAdListener(this);
        rewardedVideoAd.loadAd(adUnitId, getAdRequest());
    }

    public static AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }

    public void showVideoAd() {
        if (rewardedVideoAd.isLoaded()) {
            rewarded = false;
            rewardedVideoAd.show();
        } else {
            report(VIDEO_NOT_AVAILABLE);
        }
    }

    public void resume() {
        rewardedVideoAd.resume(activity);
    }

    public void pause() {
        rewardedVideoAd.pause(activity);
    }

    public void destroy() {
        rewardedVideoAd.destroy(activity);
    }

    private void report(int action) {
        if (callbacks != null) callbacks.onRewardVideo(action);
    }

    @Override
    public void onRewarded(RewardItem reward) {
        rewarded = true;
        report(VIDEO_REWARDED);
    }

    @Override
    public void onRewardedVideoAdClosed() {
        if (!rewarded) report(VIDEO_CLOSED);
    }
}
