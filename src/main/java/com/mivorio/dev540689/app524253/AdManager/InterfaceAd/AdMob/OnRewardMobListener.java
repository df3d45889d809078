/*
 * Rewarded-ad callbacks: reward earned, video skipped, ad loaded, or load failed with message.
 */
package com.mivorio.dev540689.app524253.AdManager.InterfaceAd.AdMob;

public interface OnRewardMobListener {
    void onEarnedReward();

    void onVideoSkipped();

    void onAdRewardLoaded();

    void onAdRewardFailed(String error);
}
