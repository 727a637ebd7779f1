// Stand-in for Google Mobile Ads: the reward granted for a watched video.
package com.google.android.gms.ads.reward;

/**
 * Has no getType or getAmount, which the SDK's RewardItem declares.
 */
public interface RewardItem {
}
