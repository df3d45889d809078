// Stand-in for AppLovin MAX (not served here): native ad view; inflates the binder's layout.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MaxNativeAdView extends FrameLayout {
    private final MaxNativeAdViewBinder binder;

    public MaxNativeAdView(MaxNativeAdViewBinder binder, Context context) {
        super(context);
        this.binder = binder;
        LayoutInflater.from(context).inflate(binder.layoutResourceId, this, true);
    }

    // Used by MaxNativeAdLoader.render for a test-filled ad.
    void showTexts() {
        // Fixed texts stand in for the assets that MAX takes from the loaded ad.
        setText(binder.titleTextViewId, "Test title");
        setText(binder.advertiserTextViewId, "Test advertiser");
        setText(binder.bodyTextViewId, "Test body");
        setText(binder.callToActionButtonId, "Install");
    }

    private void setText(int id, String text) {
        View view = id == 0 ? null : findViewById(id);
        if (view instanceof TextView) ((TextView) view).setText(text);
    }
}
