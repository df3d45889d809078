/*
 * Rewarded-ad callbacks: reward earned, video skipped, ad loaded, or failure with an error
 * message.
 */
package com.mivorio.dev540689.app524253.AdManager.InterfaceAd.AppLovin;

public interface OnRewardApplovinEarned {
    void onApplovinEarnedReward();

    void onApplovinVideoSkipped();

    void onApplovinRewardLoaded();

    void onApplovinRewardFailed(String error);
}
