// Stand-in for AppLovin MAX (not served here): app open ad. A load posts "no fill", or, when
// AppLovinSdk.setTestFill(true), makes the ad ready; showAd on a ready ad posts displayed, then
// hidden. Nothing is reported after destroy().
package com.applovin.mediation.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.sdk.AppLovinSdk;

public class MaxAppOpenAd {
    private final String adUnitId;
    private MaxAdListener listener;
    private MaxAd readyAd;
    private boolean destroyed;

    public MaxAppOpenAd(String adUnitId, Context context) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) {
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
            if (!destroyed && listener != null) listener.onAdHidden(ad);
        });
    }

    public void destroy() {
        destroyed = true;
        readyAd = null;
    }
}
