// Stand-in for AppLovin MAX (not served here): app open ad, as FullScreenAd behaves.
package com.applovin.mediation.ads;

import android.content.Context;

import com.applovin.mediation.MaxAdListener;

public class MaxAppOpenAd extends FullScreenAd<MaxAdListener> {

    public MaxAppOpenAd(String adUnitId, Context context) {
        // The context is ignored here.
        super(adUnitId);
    }

    public void destroy() {
        release();
    }
}
