// Stand-in for AppLovin MAX (not served here): rewarded ad, as FullScreenAd behaves, with the
// reward posted between displayed and hidden.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

public class MaxRewardedAd extends FullScreenAd<MaxRewardedAdListener> {

    private MaxRewardedAd(String adUnitId) {
        super(adUnitId);
    }

    public static MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        // Always a new object; MAX shares one instance per ad unit ID.
        return new MaxRewardedAd(adUnitId);
    }

    @Override
    void whileShown(MaxAd ad) {
        post(() -> listener.onUserRewarded(ad, new MaxReward() {
        }));
    }

    public void destroy() {
        release();
    }
}
