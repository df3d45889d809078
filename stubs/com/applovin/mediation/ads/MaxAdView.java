// Stand-in for AppLovin MAX (not served here): banner view. A load posts "no fill", or onAdLoaded
// when AppLovinSdk.setTestFill(true); the listener is read when the post runs.
package com.applovin.mediation.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.sdk.AppLovinSdk;

public class MaxAdView extends FrameLayout {
    private final String adUnitId;
    private MaxAdViewAdListener listener;
    private boolean destroyed;

    public MaxAdView(String adUnitId, Context context) {
        super(context);
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    /**
     * One load only; MAX banners refresh on their own.
     */
    public void loadAd() {
        final boolean fill = AppLovinSdk.isTestFill();
        new Handler(Looper.getMainLooper()).post(() -> {
            MaxAdViewAdListener current = listener;
            if (destroyed || current == null) return;
            if (fill) {
                current.onAdLoaded(new MaxAd() {
                });
            } else {
                current.onAdLoadFailed(adUnitId, () -> "No fill");
            }
        });
    }

    /**
     * Ignored here, unlike MAX.
     */
    public void setExtraParameter(String key, String value) {
    }

    public void destroy() {
        destroyed = true;
    }
}
