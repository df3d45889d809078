// Stand-in for Google Mobile Ads (not served here): native ad loader. A load posts "no fill" to the
// AdListener, or, when MobileAds.setTestFill(true), a native ad with plain texts and no icon or media.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

public class AdLoader {
    private final NativeAd.OnNativeAdLoadedListener nativeAdListener;
    private final AdListener adListener;

    private AdLoader(NativeAd.OnNativeAdLoadedListener nativeAdListener, AdListener adListener) {
        this.nativeAdListener = nativeAdListener;
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        final boolean fill = MobileAds.isTestFill();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fill) {
                if (nativeAdListener != null) nativeAdListener.onNativeAdLoaded(new FilledNativeAd());
            } else if (adListener != null) {
                adListener.onAdFailedToLoad(new LoadAdError("No fill"));
            }
        });
    }

    public static class Builder {
        private NativeAd.OnNativeAdLoadedListener nativeAdListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            this.nativeAdListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.adListener = listener;
            return this;
        }

        /**
         * The options are ignored in this stub; the real builder applies them to the native ads it
         * loads.
         */
        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(nativeAdListener, adListener);
        }
    }

    private static final class FilledNativeAd extends NativeAd {
        @Override
        public void destroy() {
        }

        @Override
        public String getStore() {
            return "Test store";
        }

        @Override
        public String getAdvertiser() {
            return "Test advertiser";
        }

        @Override
        public String getHeadline() {
            return "Test headline";
        }

        @Override
        public String getBody() {
            return "Test body";
        }

        @Override
        public String getCallToAction() {
            return "Install";
        }

        /**
         * No icon or media here, so views meant to show them stay empty.
         */
        @Override
        public Image getIcon() {
            return null;
        }

        @Override
        public MediaContent getMediaContent() {
            return null;
        }
    }
}
