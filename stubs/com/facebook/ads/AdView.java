// Stand-in for Facebook Audience Network (not served here): banner view. A load posts onError
// ("no fill"), or onAdLoaded when AudienceNetworkAds.setTestFill(true); nothing after destroy().
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {
    private boolean destroyed;

    public AdView(Context context, String placementId, AdSize adSize) {
        // The placement id and size are ignored in this stub; the real banner requests that
        // placement at that size.
        super(context);
    }

    public AdViewLoadConfigBuilder buildLoadAdConfig() {
        return new AdViewLoadConfigBuilder();
    }

    public void loadAd(AdViewLoadConfig config) {
        final boolean fill = AudienceNetworkAds.isTestFill();
        new Handler(Looper.getMainLooper()).post(() -> {
            AdListener listener = config.listener;
            if (destroyed || listener == null) return;
            if (fill) {
                listener.onAdLoaded(this);
            } else {
                listener.onError(this, AdError.noFill());
            }
        });
    }

    public void destroy() {
        destroyed = true;
    }

    public static final class AdViewLoadConfigBuilder {
        private AdListener listener;

        private AdViewLoadConfigBuilder() {
        }

        public AdViewLoadConfigBuilder withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public AdViewLoadConfig build() {
            return new AdViewLoadConfig(listener);
        }
    }

    public static final class AdViewLoadConfig {
        private final AdListener listener;

        private AdViewLoadConfig(AdListener listener) {
            this.listener = listener;
        }
    }
}
