// Stand-in for AppLovin MAX (not served here): what its full-screen ads share. A load posts
// "no fill", or, when AppLovinSdk.setTestFill(true), makes the ad ready; showAd on a ready ad posts
// displayed, then hidden (a rewarded ad posts its reward between). Nothing after destroy().
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.sdk.AppLovinSdk;

abstract class FullScreenAd<L extends MaxAdListener> {
    private final String adUnitId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    L listener;
    private MaxAd readyAd;
    private boolean destroyed;

    FullScreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setListener(L listener) {
        this.listener = listener;
    }

    public void loadAd() {
        // No request is made: fill rests only on the test flag, read at call time.
        final boolean fill = AppLovinSdk.isTestFill();
        handler.post(() -> {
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
        post(() -> listener.onAdDisplayed(ad));
        whileShown(ad);
        post(() -> listener.onAdHidden(ad));
    }

    /** Between displayed and hidden: nothing, unless the ad rewards. */
    void whileShown(MaxAd ad) {
    }

    /** Posts a listener call that is dropped once destroyed or without a listener. */
    void post(Runnable call) {
        handler.post(() -> {
            if (!destroyed && listener != null) call.run();
        });
    }

    void release() {
        destroyed = true;
        readyAd = null;
    }
}
