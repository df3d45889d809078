// Stand-in for AppLovin MAX (not served here): native ad loader. A load posts "no fill", or, when
// AppLovinSdk.setTestFill(true), an ad (with a null view); render fills the binder's text views
// with plain texts. The listener is read when the post runs; nothing is reported after destroy().
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.sdk.AppLovinSdk;

public class MaxNativeAdLoader {
    private final String adUnitId;
    private MaxNativeAdListener listener;
    private boolean destroyed;

    public MaxNativeAdLoader(String adUnitId, Context context) {
        this.adUnitId = adUnitId;
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        final boolean fill = AppLovinSdk.isTestFill();
        new Handler(Looper.getMainLooper()).post(() -> {
            MaxNativeAdListener current = listener;
            if (destroyed || current == null) return;
            if (fill) {
                current.onNativeAdLoaded(null, new MaxAd() {
                });
            } else {
                current.onNativeAdLoadFailed(adUnitId, () -> "No fill");
            }
        });
    }

    public boolean render(MaxNativeAdView nativeAdView, MaxAd ad) {
        if (destroyed || nativeAdView == null || ad == null) return false;
        nativeAdView.showTexts();
        return true;
    }

    /**
     * This stub keeps no ad, so nothing is released here, unlike MAX, which destroys the given
     * native ad.
     */
    public void destroy(MaxAd ad) {
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
