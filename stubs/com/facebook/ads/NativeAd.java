// Stand-in for Facebook Audience Network (not served here): native ad. A load posts onError
// ("no fill"), or, when AudienceNetworkAds.setTestFill(true), onAdLoaded(this); a loaded ad has
// plain texts and a call to action. Registering views does nothing.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.List;

public class NativeAd extends NativeAdBase {
    private boolean loaded;

    public NativeAd(Context context, String placementId) {
    }

    public NativeAdLoadConfigBuilder buildLoadAdConfig() {
        return new NativeAdLoadConfigBuilder();
    }

    public void loadAd(NativeLoadAdConfig config) {
        final boolean fill = AudienceNetworkAds.isTestFill();
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = fill;
            NativeAdListener listener = config.listener;
            if (listener == null) return;
            if (fill) {
                listener.onAdLoaded(this);
            } else {
                listener.onError(this, AdError.noFill());
            }
        });
    }

    public void unregisterView() {
    }

    public String getAdvertiserName() {
        // Fixed texts stand in for the loaded ad's assets.
        return loaded ? "Test advertiser" : null;
    }

    public String getAdBodyText() {
        return loaded ? "Test body" : null;
    }

    public String getAdCallToAction() {
        return loaded ? "Install" : null;
    }

    public String getSponsoredTranslation() {
        return loaded ? "Sponsored" : null;
    }

    public boolean hasCallToAction() {
        return loaded;
    }

    /**
     * Registering does nothing here, so no clicks or impressions are reported; the real ad tracks
     * the given views and reports them to the listener.
     */
    public void registerViewForInteraction(View view, MediaView mediaView, MediaView adIconView,
                                           List<View> clickableViews) {
    }

    public static final class NativeAdLoadConfigBuilder {
        private NativeAdListener listener;

        private NativeAdLoadConfigBuilder() {
        }

        public NativeAdLoadConfigBuilder withAdListener(NativeAdListener listener) {
            this.listener = listener;
            return this;
        }

        public NativeAdLoadConfigBuilder withMediaCacheFlag(MediaCacheFlag mediaCacheFlag) {
            return this;
        }

        public NativeLoadAdConfig build() {
            return new NativeLoadAdConfig(listener);
        }
    }

    public static final class NativeLoadAdConfig {
        private final NativeAdListener listener;

        private NativeLoadAdConfig(NativeAdListener listener) {
            this.listener = listener;
        }
    }
}
