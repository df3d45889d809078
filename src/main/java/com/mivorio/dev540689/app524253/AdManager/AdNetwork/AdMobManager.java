/*
 * Loads and shows Google Mobile Ads formats for one activity: an adaptive banner, interstitials,
 * native ads and rewarded ads. Each build method starts an asynchronous load. SDK callbacks then
 * fill the fields that hold the loaded ad and swap shimmer placeholders for the ad, or hide them.
 * Interstitials go through showInterstitial, which shows DialogAd first and leaves the close
 * callback for finishInterstitial to deliver. Rewarded ads go through showRewardVideo and report
 * to the registered OnRewardMobListener. Every request is built by buildAdRequest, which also sets
 * the SDK-wide content rating cap.
 */
package com.mivorio.dev540689.app524253.AdManager.AdNetwork;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.mivorio.dev540689.app524253.AdManager.DialogAd;
import com.mivorio.dev540689.app524253.AdManager.InterfaceAd.AdMob.OnRewardMobListener;
import com.mivorio.dev540689.app524253.AdManager.InterfaceAd.OnAdClosed;
import com.mivorio.dev540689.app524253.AdManager.NativeTemplates.TemplateView;
import com.mivorio.dev540689.app524253.R;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.concurrent.atomic.AtomicBoolean;

@SuppressLint("LogNotTimber")
public class AdMobManager {

    /**
     * Ready-to-show interstitial; null while none is loaded, after a load failure, and as soon as
     * one is dismissed or fails to show.
     */
    private InterstitialAd mInterstitialAdMob;
    /**
     * Single slot shared by both native loaders; each newly accepted native ad destroys whatever
     * this held before.
     */
    private NativeAd currentNativeAd;
    /**
     * Set by a successful rewarded load and cleared by showRewardVideo or onDestroyReward, so a
     * loaded ad can be shown once.
     */
    private RewardedAd currentRewardedAd;
    private final Activity activity;
    private AdView adView;
    private OnRewardMobListener onRewardMobListener;
    private RelativeLayout layoutAd;
    private ConstraintLayout shimmerAd;
    private DialogAd dialogAd;
    /**
     * Pending close callback for the interstitial on screen; finishInterstitial consumes it.
     */
    private OnAdClosed onAdClosed;

    public AdMobManager(final Activity activity) {
        this.activity = activity;
        MobileAds.initialize(activity.getApplicationContext());
    }

    /**
     * Sets layoutAd and shimmerAd from the activity layout, which shimmerLayout and
     * displayBannerAd depend on, so it must run before them. A loaded banner replaces the shimmer,
     * while a failure hides the whole banner area including bodyBanner.
     */
    public void buildBannerAd(final String adId) {
        layoutAd = activity.findViewById(R.id.adView);
        shimmerAd = activity.findViewById(R.id.shimmerBanner);
        shimmerLayout(false);
        adView = new AdView(activity.getApplicationContext());
        adView.setAdSize(getAdSize());
        adView.setAdUnitId(adId);
        adView.loadAd(buildAdRequest());
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(final LoadAdError adError) {
                super.onAdFailedToLoad(adError);
                hideBannerSlot();
            }

            public void onAdLoaded() {
                super.onAdLoaded();
                displayBannerAd();
            }
        });
    }

    private AdSize getAdSize() {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts screen width from pixels to dp, truncating; for example 1080 px at density 2.75
        // gives 392.7, cast to 392 dp, which sizes an anchored adaptive banner for the current
        // orientation.
        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity.getApplicationContext(), adWidth);
    }

    /**
     * On dismissal it clears the slot, fires the pending close callback and reloads with the same
     * unit id. A show failure clears the slot and fires the callback without reloading, and a load
     * failure just leaves the slot empty.
     */
    public void buildInterstitialAd(final String adId) {

        InterstitialAd.load(activity.getApplicationContext(), adId, buildAdRequest(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                mInterstitialAdMob = interstitialAd;
                mInterstitialAdMob.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        mInterstitialAdMob = null;
                        finishInterstitial();
                        buildInterstitialAd(adId);
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        mInterstitialAdMob = null;
                        finishInterstitial();
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                mInterstitialAdMob = null;
            }
        });

    }

    /**
     * Shows the shimmer while loading into the activity's native_view; on failure both views are
     * hidden, so the slot disappears.
     */
    public void buildNativeAd(final String adId) {
        final RelativeLayout shimmerNative = activity.findViewById(R.id.shimmerNative);
        final TemplateView templateView = activity.findViewById(R.id.native_view);
        shimmerNative.setVisibility(View.VISIBLE);
        templateView.setVisibility(View.GONE);
        final AdLoader adLoader = new AdLoader.Builder(
                activity.getApplicationContext(),
                adId).forNativeAd(nativeAd -> {
                    try {
                        // An ad arriving after the activity began finishing or recreating is
                        // destroyed instead of being bound to views that are going away.
                        if (activity.isFinishing() || activity.isChangingConfigurations()) {
                            nativeAd.destroy();
                            return;
                        }
                        // The previous ad is destroyed before the new one is kept, so only one
                        // native ad stays alive through this field.
                        if (currentNativeAd != null) currentNativeAd.destroy();
                        currentNativeAd = nativeAd;
                        templateView.setVisibility(View.VISIBLE);
                        shimmerNative.setVisibility(View.GONE);
                        templateView.setNativeAd(nativeAd);
                    } catch (Exception ignored) {
                    }
                }

        ).withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                templateView.setVisibility(View.GONE);
                shimmerNative.setVisibility(View.GONE);
            }
        })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .setAdChoicesPlacement(
                                activity.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL ?
                                        NativeAdOptions.ADCHOICES_BOTTOM_LEFT : NativeAdOptions.ADCHOICES_BOTTOM_RIGHT)
                        .build()
                ).build();
        adLoader.loadAd(buildAdRequest());
    }

    /**
     * Same flow as buildNativeAd but for caller-supplied views. It shares currentNativeAd, so a
     * load here destroys the ad last kept by either method.
     */
    public void buildNativeAdItemViews(final String adId, final TemplateView templateView,
                                       final RelativeLayout shimmer) {
        shimmer.setVisibility(View.VISIBLE);
        templateView.setVisibility(View.GONE);
        final AdLoader adLoader = new AdLoader.Builder(
                activity.getApplicationContext(),
                adId).forNativeAd(nativeAd -> {
                    try {
                        if (activity.isFinishing() || activity.isChangingConfigurations()) {
                            nativeAd.destroy();
                            return;
                        }
                        if (currentNativeAd != null) currentNativeAd.destroy();
                        currentNativeAd = nativeAd;
                        templateView.setVisibility(View.VISIBLE);
                        shimmer.setVisibility(View.GONE);
                        templateView.setNativeAd(nativeAd);
                    } catch (Exception ignored) {
                    }
                }

        ).withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                templateView.setVisibility(View.GONE);
                shimmer.setVisibility(View.GONE);
            }
        })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .setAdChoicesPlacement(
                                activity.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL ?
                                        NativeAdOptions.ADCHOICES_BOTTOM_LEFT : NativeAdOptions.ADCHOICES_BOTTOM_RIGHT)
                        .build()
                ).build();
        adLoader.loadAd(buildAdRequest());
    }

    /**
     * Outcomes are reported only if a listener is set when the callback fires; the loaded ad is
     * kept either way.
     */
    public void buildRewardVideoAd(final String adId) {
        RewardedAd.load(activity.getApplicationContext(), adId, buildAdRequest(), new RewardedAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                if (onRewardMobListener != null)
                    onRewardMobListener.onAdRewardFailed(loadAdError.getMessage());
            }

            @Override
            public void onAdLoaded(RewardedAd ad) {
                currentRewardedAd = ad;
                if (onRewardMobListener != null) onRewardMobListener.onAdRewardLoaded();
            }
        });
    }

    /**
     * Does nothing when no rewarded ad is loaded. The field is cleared before showing, so a second
     * call cannot show the same ad until buildRewardVideoAd loads another.
     */
    public void showRewardVideo() {
        if (currentRewardedAd != null) {
            final RewardedAd rewardedAd = currentRewardedAd;
            currentRewardedAd = null;
            // A holder object is needed because the reward lambda writes the flag and the
            // dismissal callback reads it, and both can only capture effectively final locals.
            AtomicBoolean earned = new AtomicBoolean(false);
            rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // A dismissal reports onVideoSkipped only when no reward came through the show
                    // callback first.
                    if (onRewardMobListener != null && !earned.get()) onRewardMobListener.onVideoSkipped();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    if (onRewardMobListener != null)
                        onRewardMobListener.onAdRewardFailed("FailedToShowFullScreenContent : " + adError.getMessage());
                }

                @Override
                public void onAdShowedFullScreenContent() {
                }
            });
            rewardedAd.show(activity, rewardItem -> {
                earned.set(true);
                if (onRewardMobListener != null) onRewardMobListener.onEarnedReward();
            });
        }
    }

    /**
     * Drops the reference so showRewardVideo does nothing until another load succeeds.
     */
    public void onDestroyReward() {
        if (currentRewardedAd != null) {
            currentRewardedAd = null;
        }
    }

    /**
     * Sets the maximum content rating to MA in the SDK-wide request configuration on every call,
     * then builds a plain request. The setting is global to MobileAds, not attached to the
     * returned request.
     */
    private AdRequest buildAdRequest() {
        final RequestConfiguration.Builder builder = MobileAds.getRequestConfiguration().toBuilder();
        builder.setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_MA);
        MobileAds.setRequestConfiguration(builder.build());
        return new AdRequest.Builder().build();
    }

    /**
     * Reads and clears onAdClosed before invoking it, so each stored callback is delivered at most
     * once even if more than one end path runs.
     */
    private void finishInterstitial() {
        final OnAdClosed callback = onAdClosed;
        onAdClosed = null;
        if (callback != null) callback.onAdClosed();
    }

    /**
     * With no ad loaded it calls onAdEnd at once. Otherwise it stores onAdEnd for
     * finishInterstitial, runs startAction just before the ad appears, and treats a runtime
     * exception from show like a show failure.
     */
    private void showLoadedInterstitial(Runnable startAction, OnAdClosed onAdEnd) {
        if (mInterstitialAdMob == null) {
            if (onAdEnd != null) onAdEnd.onAdClosed();
            return;
        }
        onAdClosed = onAdEnd;
        if (startAction != null) startAction.run();
        try {
            mInterstitialAdMob.show(activity);
        } catch (RuntimeException error) {
            mInterstitialAdMob = null;
            finishInterstitial();
        }
    }

    /**
     * When an interstitial is ready, this disables the tapped view and shows DialogAd. After the
     * dialog's delay it is dismissed, and if the activity is still alive the view is re-enabled
     * and the ad shown. If building the dialog throws, the ad is shown at once. With no ad,
     * onAdEnd runs immediately and startAction never runs.
     */
    public void showInterstitial(View view, Runnable startAction, final OnAdClosed onAdEnd) {
        if (mInterstitialAdMob != null) {
            try {
                if (view != null) view.setClickable(false);
                dialogAd = new DialogAd(activity);
                dialogAd.setOnDialogAdFinish(() -> {
                    dialogAd.dismiss();
                    dialogAd = null;
                    if (!activity.isFinishing()) {
                        if (view != null) view.setClickable(true);
                        showLoadedInterstitial(startAction, onAdEnd);
                    }
                });
            } catch (Exception e) {
                showLoadedInterstitial(startAction, onAdEnd);
            }
        } else {
            if (onAdEnd != null) onAdEnd.onAdClosed();
        }
    }


    /**
     * A View can have only one parent, and addView throws if it already has one, so adView is
     * first detached from any earlier container.
     */
    private void displayBannerAd() {
        try {
            if (adView != null) {
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }
                shimmerLayout(true);
                layoutAd.removeAllViews();
                layoutAd.addView(adView);
                layoutAd.invalidate();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Does nothing if buildBannerAd was never called.
     */
    public void destroyBannerAd() {
        if (adView != null) adView.destroy();
    }

    /**
     * Always makes bodyBanner visible, then shows either the banner container (true) or the
     * shimmer (false).
     */
    private void shimmerLayout(boolean showAd) {
        View bodyView = activity.findViewById(R.id.bodyBanner);
        if (bodyView != null) bodyView.setVisibility(View.VISIBLE);
        if (showAd) {
            shimmerAd.setVisibility(View.GONE);
            layoutAd.setVisibility(View.VISIBLE);
        } else {
            shimmerAd.setVisibility(View.VISIBLE);
            layoutAd.setVisibility(View.GONE);
        }
    }

    /**
     * Null checks let this run even if the views were never found. Unlike shimmerLayout it also
     * hides bodyBanner, so the failed slot takes no layout space.
     */
    private void hideBannerSlot() {
        if (shimmerAd != null) shimmerAd.setVisibility(View.GONE);
        if (layoutAd != null) layoutAd.setVisibility(View.GONE);
        View bodyView = activity.findViewById(R.id.bodyBanner);
        if (bodyView != null) bodyView.setVisibility(View.GONE);
    }

    public void setOnRewardMobListener(OnRewardMobListener rewardListener) {
        this.onRewardMobListener = rewardListener;
    }

    private void logAd(String msg) {
        Log.d("motya", msg);
    }


}
