// Stand-in for Facebook Audience Network (not served here): rewarded video ad. A load posts onError
// ("no fill"), or, when AudienceNetworkAds.setTestFill(true), onAdLoaded; show() on a loaded ad
// posts the impression, the completion (reward), then the close. Nothing after destroy().
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class RewardedVideoAd implements Ad {
    private RewardedVideoAdListener listener;
    private boolean loaded;
    private boolean destroyed;

    public RewardedVideoAd(Context context, String placementId) {
    }

    public RewardedVideoAdLoadConfigBuilder buildLoadAdConfig() {
        return new RewardedVideoAdLoadConfigBuilder();
    }

    public void loadAd(RewardedVideoLoadAdConfig config) {
        listener = config.listener;
        final boolean fill = AudienceNetworkAds.isTestFill();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) return;
            loaded = fill;
            if (listener == null) return;
            if (fill) {
                listener.onAdLoaded(this);
            } else {
                listener.onError(this, AdError.noFill());
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean show() {
        if (!loaded) return false;
        loaded = false;
        Handler handler = new Handler(Looper.getMainLooper());
        // Impression, reward and close all follow at once here; the real ad reports completion
        // after the video plays and close when the user closes it.
        handler.post(() -> {
            if (!destroyed && listener != null) listener.onLoggingImpression(this);
        });
        handler.post(() -> {
            if (!destroyed && listener != null) listener.onRewardedVideoCompleted();
        });
        handler.post(() -> {
            if (!destroyed && listener != null) listener.onRewardedVideoClosed();
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
    }

    public static final class RewardedVideoAdLoadConfigBuilder {
        private RewardedVideoAdListener listener;

        private RewardedVideoAdLoadConfigBuilder() {
        }

        public RewardedVideoAdLoadConfigBuilder withAdListener(RewardedVideoAdListener listener) {
            this.listener = listener;
            return this;
        }

        public RewardedVideoLoadAdConfig build() {
            return new RewardedVideoLoadAdConfig(listener);
        }
    }

    public static final class RewardedVideoLoadAdConfig {
        private final RewardedVideoAdListener listener;

        private RewardedVideoLoadAdConfig(RewardedVideoAdListener listener) {
            this.listener = listener;
        }
    }
}
