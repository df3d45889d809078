// Stand-in for AppLovin MAX (not served here): rewarded ad. A load posts "no fill", or, when
// AppLovinSdk.setTestFill(true), makes the ad ready; showAd on a ready ad posts displayed, the
// reward, then hidden. Nothing is reported after destroy().
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.sdk.AppLovinSdk;

public class MaxRewardedAd {
    private final String adUnitId;
    private MaxRewardedAdListener listener;
    private MaxAd readyAd;
    private boolean destroyed;

    private MaxRewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        return new MaxRewardedAd(adUnitId);
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        final boolean fill = AppLovinSdk.isTestFill();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) return;
            if (fill) {
                readyAd = new MaxAd() {
                };
                if (listener != null) listener.onAdLoaded(readyAd);
            } else if (listener != null) {
                listener.onAdLoadFailed(adUnitId, () -> "No fill");
            }
        });
    }

    public boolean isReady() {
        return readyAd != null;
    }

    public void showAd() {
        final MaxAd ad = readyAd;
        if (ad == null) return;
        readyAd = null;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            if (!destroyed && listener != null) listener.onAdDisplayed(ad);
        });
        handler.post(() -> {
            if (!destroyed && listener != null) listener.onUserRewarded(ad, new MaxReward() {
            });
        });
        handler.post(() -> {
            if (!destroyed && listener != null) listener.onAdHidden(ad);
        });
    }

    public void destroy() {
        destroyed = true;
        readyAd = null;
    }
}
