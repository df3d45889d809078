// Stand-in for AppLovin MAX (not served here): interstitial ad, as FullScreenAd behaves.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdListener;

public class MaxInterstitialAd extends FullScreenAd<MaxAdListener> {

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        // The activity is ignored here.
        super(adUnitId);
    }
}
