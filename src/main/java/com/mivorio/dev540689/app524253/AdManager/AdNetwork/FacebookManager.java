/*
 * Loads Audience Network banner, interstitial, native and rewarded-video ads and shows them in the
 * views of one host Activity. The constructor starts the SDK. Each build method then creates an ad
 * object for a placement id, which gets a fixed prefix when the prefs' test mode is on, attaches a
 * listener and starts an asynchronous load. The listeners then either swap a placeholder for the
 * rendered ad, or hide the slot and log the error. An interstitial is shown in two steps:
 * showInterstitial opens a DialogAd, and the dialog's finish callback calls
 * showLoadedInterstitial, which stores the caller's close callback until finishInterstitial hands
 * it back exactly once. Rewarded-video events go to the listener from setOnRewardFacebookListener,
 * and events that arrive while it is null are dropped.
 */
package com.mivorio.dev540689.app524253.AdManager.AdNetwork;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.mivorio.dev540689.app524253.AdManager.DialogAd;
import com.mivorio.dev540689.app524253.AdManager.InterfaceAd.Facebook.OnRewardFacebookListener;
import com.mivorio.dev540689.app524253.AdManager.InterfaceAd.OnAdClosed;
import com.mivorio.dev540689.app524253.Helper.ApplicationPrefs;
import com.mivorio.dev540689.app524253.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdViewAttributes;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;

import java.util.ArrayList;
import java.util.List;

public class FacebookManager {

    private final Activity activity;
    private final ApplicationPrefs prefs;
    private InterstitialAd interstitialAd;
    private RewardedVideoAd rewardedVideoAd;
    /**
     * Close callback of the interstitial currently being shown; showLoadedInterstitial sets it and
     * finishInterstitial takes it out, so it fires at most once per show.
     */
    private OnAdClosed onAdClosed;
    private OnRewardFacebookListener onRewardFacebookListener;
    /**
     * Current ad of the single native slot; each buildNativeFacebook call replaces it, and
     * onAdLoaded renders only a response whose ad is this same object.
     */
    private NativeAd fanNativeAd;
    /**
     * Banner view of the last buildBannerFacebook call; displayBannerAd moves it into layoutAd and
     * onBannerDestroy releases it.
     */
    private AdView adView;
    /**
     * Set only by buildBannerFacebook; shimmerLayout uses it and layoutAd without null checks, so
     * the banner layout ids must exist in the activity.
     */
    private ConstraintLayout shimmerAd;
    private RelativeLayout layoutAd;
    NativeAdLayout fanNativeAdLayout;
    /**
     * Holds the waiting dialog between showInterstitial and its finish callback, which dismisses
     * it and clears this field.
     */
    private DialogAd dialogAd;

    public FacebookManager(Activity activity) {
        this.activity = activity;
        this.prefs = new ApplicationPrefs(activity.getApplicationContext());
        // The SDK is started at most once per process from the application context; later
        // instances see it initialized and skip this.
        if (!AudienceNetworkAds.isInitialized(activity.getApplicationContext())) {
            AudienceNetworkAds.initialize(activity.getApplicationContext());
        }
    }

    /**
     * Read from prefs on every call, so a change of test mode applies to the next build and to the
     * next error log.
     */
    private boolean useTestAds() {
        return prefs.isAdTestMode();
    }

    /**
     * Gives the placeholder a fixed height of 120 dp in pixels, e.g. density 2.75 gives round(330)
     * = 330 px; if the view has no layout params yet, only its visibility changes.
     */
    private void showCompactNativePlaceholder(RelativeLayout shimmerNative) {
        ViewGroup.LayoutParams params = shimmerNative.getLayoutParams();
        if (params != null) {
            float density = activity.getResources().getDisplayMetrics().density;
            params.height = Math.round(120 * density);
            shimmerNative.setLayoutParams(params);
        }
        shimmerNative.setVisibility(View.VISIBLE);
    }

    public void buildBannerFacebook(String id) {
        layoutAd = activity.findViewById(R.id.adView);
        shimmerAd = activity.findViewById(R.id.shimmerBanner);
        // While loading, the shimmer is shown and the ad container is hidden; onAdLoaded reverses
        // this through displayBannerAd.
        shimmerLayout(false);

        // In test mode the id gets a fixed prefix and a '#', e.g. "123" becomes
        // "IMG_16_9_APP_INSTALL#123"; in live mode it is used unchanged.
        String bannerId = useTestAds() ? ("IMG_16_9_APP_INSTALL#" + id) : id;
        adView = new AdView(activity, bannerId, AdSize.BANNER_HEIGHT_50);
        AdView.AdViewLoadConfig loadAdConfig = adView.buildLoadAdConfig()
                .withAdListener(new AdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // A failed banner hides the whole banner area, bodyBanner included, so no
                        // empty shimmer stays on screen.
                        hideBannerSlot();
                        logAdError("Banner", adError);
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        displayBannerAd();
                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }
                }).build();
        // Returns at once; the listener above receives the result later.
        adView.loadAd(loadAdConfig);
    }

    public void buildInterstitialFacebook(String id) {
        String placementId = useTestAds() ? ("IMG_16_9_APP_INSTALL#" + id) : id;
        interstitialAd = new InterstitialAd(activity, placementId);
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDismissed(Ad ad) {
                // The caller's close callback runs before the reload, and the reload prepares the
                // next ad so a later showInterstitial can find isAdLoaded true.
                finishInterstitial();
                interstitialAd.loadAd();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // A load or show error still hands the close callback back, so a flow waiting on
                // the close goes on; no reload is started from here.
                finishInterstitial();
                logAdError("Interstitial", adError);
            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }
        };

        // Only loads; the ad is displayed through showInterstitial, which checks isAdLoaded first.
        interstitialAd.loadAd(
                interstitialAd.buildLoadAdConfig()
                        .withAdListener(interstitialAdListener)
                        .build());
    }

    public void buildNativeFacebook(String id) {

        // All three ids must be in the activity's current layout; findViewById returns null
        // otherwise and the calls below throw.
        RelativeLayout shimmerNative = activity.findViewById(R.id.shimmerNative);
        FrameLayout nativeAdContainer = activity.findViewById(R.id.native_ad_layout);
        fanNativeAdLayout = activity.findViewById(R.id.fan_native_ad_container);
        showCompactNativePlaceholder(shimmerNative);
        nativeAdContainer.setVisibility(View.GONE);

        String placementId = useTestAds() ? ("IMG_16_9_LINK#" + id) : id;
        fanNativeAd = new NativeAd(activity, placementId);
        // Set a listener to get notified on changes or when the native ad is loaded.
        NativeAd.NativeAdLoadConfigBuilder nativeAdLoadConfigBuilder = fanNativeAd.buildLoadAdConfig()
                .withAdListener(new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(Ad ad) {
                        // Native ad finished downloading all assets
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        shimmerNative.setVisibility(View.GONE);
                        logAdError("Native", adError);
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        fanNativeAdLayout.setVisibility(View.VISIBLE);
                        nativeAdContainer.setVisibility(View.VISIBLE);
                        // Ignore a loaded ad that is not the current one
                        if (fanNativeAd == null || fanNativeAd != ad) {
                            return;
                        }
                        // Inflate Native Ad into Container
                        // Unregister last ad
                        fanNativeAd.unregisterView();

                        // Add the Ad view into the ad container.

                        LinearLayout adView = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.gnt_fan_sm_template_view,
                                fanNativeAdLayout, false);

                        LinearLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
                        AdOptionsView adOptionsView = new AdOptionsView(activity, fanNativeAd, fanNativeAdLayout);
                        // Clearing first keeps a single AdChoices icon at index 0 when the same
                        // container is filled again.
                        adChoicesContainer.removeAllViews();
                        adChoicesContainer.addView(adOptionsView, 0);

                        // Create native UI using the ad metadata.

                        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
                        MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
                        MediaView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
                        nativeAdMedia.setClipToOutline(true);
                        nativeAdIcon.setClipToOutline(true);
                        TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
                        TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
                        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

                        // Set the Text.
                        nativeAdTitle.setText(fanNativeAd.getAdvertiserName());
                        nativeAdBody.setText(fanNativeAd.getAdBodyText());
                        // INVISIBLE rather than GONE keeps the button's space, so the template's
                        // layout does not change between ads with and without a call to action.
                        nativeAdCallToAction.setVisibility(fanNativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                        nativeAdCallToAction.setText(fanNativeAd.getAdCallToAction());
                        sponsoredLabel.setText(fanNativeAd.getSponsoredTranslation());

                        // Create a list of clickable views
                        NativeAdViewAttributes nativeAdViewAttributes = new NativeAdViewAttributes(activity.getApplicationContext());
                        nativeAdViewAttributes.setButtonColor(activity.getResources().getColor(R.color.color_native_button));
                        nativeAdViewAttributes.setButtonTextColor(Color.WHITE);
                        List<View> clickableViews = new ArrayList<>();
                        clickableViews.add(nativeAdTitle);
                        clickableViews.add(sponsoredLabel);
                        clickableViews.add(nativeAdIcon);
                        clickableViews.add(nativeAdMedia);
                        clickableViews.add(nativeAdBody);
                        clickableViews.add(nativeAdCallToAction);
                        // Register the clickable views to listen for clicks.
                        fanNativeAd.registerViewForInteraction(
                                adView,
                                nativeAdMedia,
                                nativeAdIcon,
                                clickableViews);

                        // The shimmer is hidden only after the ad view is built; removeAllViews
                        // keeps at most one ad in the container.
                        shimmerNative.setVisibility(View.GONE);
                        fanNativeAdLayout.removeAllViews();
                        fanNativeAdLayout.addView(adView);
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        // Native ad clicked
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        // Native ad impression
                    }
                });

        // Initiate a request to load an ad.
        fanNativeAd.loadAd(
                nativeAdLoadConfigBuilder
                        .withMediaCacheFlag(NativeAdBase.MediaCacheFlag.ALL)
                        .build());
    }

    /**
     * Same rendering as buildNativeFacebook, but the caller supplies the views and the ad lives in
     * a local the listener captures, so each call, such as one per list row, owns its own ad. The
     * NativeAdLayout is looked up inside the given container.
     */
    public void buildNativeFacebookItemViews(String id, FrameLayout nativeAdContainer, RelativeLayout shimmerNative) {

        showCompactNativePlaceholder(shimmerNative);
        nativeAdContainer.setVisibility(View.GONE);
        NativeAdLayout nativeAdLayout = nativeAdContainer.findViewById(R.id.fan_native_ad_container);

        String placementId = useTestAds() ? ("IMG_16_9_LINK#" + id) : id;
        NativeAd nativeAd = new NativeAd(activity, placementId);
        NativeAdListener nativeAdListener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                shimmerNative.setVisibility(View.GONE);
                logAdError("Native list item", adError);
            }

            @Override
            public void onAdLoaded(Ad ad) {


                // Ignore a loaded ad that is not this one, or a closing activity
                if (nativeAd == null || nativeAd != ad || activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                nativeAd.unregisterView();
                new NativeAdViewAttributes(activity.getApplicationContext());

                LayoutInflater inflater = LayoutInflater.from(activity);

                shimmerNative.setVisibility(View.GONE);
                // Unlike the single-slot variant, the container is made visible only after the
                // checks above have passed.
                nativeAdContainer.setVisibility(View.VISIBLE);
                LinearLayout adView = (LinearLayout) inflater.inflate(R.layout.gnt_fan_sm_template_view,
                        nativeAdLayout, false);

                // Add the AdChoices icon
                LinearLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
                AdOptionsView adOptionsView = new AdOptionsView(activity, nativeAd, nativeAdLayout);
                adChoicesContainer.removeAllViews();
                adChoicesContainer.addView(adOptionsView, 0);

                // Create native UI using the ad metadata.

                TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
                MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
                MediaView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
                nativeAdMedia.setClipToOutline(true);
                nativeAdIcon.setClipToOutline(true);
                TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
                TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
                Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

                // Set the Text.
                nativeAdTitle.setText(nativeAd.getAdvertiserName());
                nativeAdBody.setText(nativeAd.getAdBodyText());
                nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

                // Create a list of clickable views
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdTitle);
                clickableViews.add(sponsoredLabel);
                clickableViews.add(nativeAdIcon);
                clickableViews.add(nativeAdMedia);
                clickableViews.add(nativeAdBody);
                clickableViews.add(nativeAdCallToAction);
                // Register the clickable views to listen for clicks.
                nativeAd.registerViewForInteraction(
                        adView,
                        nativeAdMedia,
                        nativeAdIcon,
                        clickableViews);
                // Add the Ad view into the ad container.
                nativeAdLayout.removeAllViews();
                nativeAdLayout.addView(adView);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };

        NativeAd.NativeAdLoadConfigBuilder nativeAdLoadConfigBuilder = nativeAd.buildLoadAdConfig()
                .withAdListener(nativeAdListener);

        nativeAd.loadAd(
                nativeAdLoadConfigBuilder
                        .withMediaCacheFlag(NativeAdBase.MediaCacheFlag.ALL)
                        .build());
    }

    public void buildRewardFacebook(String id) {
        // Rewarded video uses its own test-mode prefix, in the same id#placement form as the other
        // formats.
        String placementId = useTestAds() ? ("VID_HD_16_9_15S_APP_INSTALL#" + id) : id;
        rewardedVideoAd = new RewardedVideoAd(activity, placementId);
        RewardedVideoAdListener rewardedVideoAdListener = new RewardedVideoAdListener() {
            // A close after the completion is no skip.
            private boolean completed;

            @Override
            public void onRewardedVideoCompleted() {
                completed = true;
                // Completion sets the flag before the reward callback, so the close that follows
                // is not reported as a skip.
                if (onRewardFacebookListener != null) {
                    onRewardFacebookListener.onEarnedReward();
                }
            }

            @Override
            public void onRewardedVideoClosed() {
                // A close before completion reports onVideoSkipped; a close after completion
                // reports nothing more.
                if (onRewardFacebookListener != null && !completed) {
                    onRewardFacebookListener.onVideoSkipped();
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                if (onRewardFacebookListener != null) {
                    // The listener receives only the SDK's message text; the code and mode go to
                    // the log below.
                    onRewardFacebookListener.onAdRewardFailed(adError.getErrorMessage());
                }
                logAdError("Rewarded", adError);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Tells the listener that showRewardVideo will now find a loaded ad.
                if (onRewardFacebookListener != null) {
                    onRewardFacebookListener.onAdRewardLoaded();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };

        rewardedVideoAd.loadAd(
                rewardedVideoAd.buildLoadAdConfig()
                        .withAdListener(rewardedVideoAdListener)
                        .build());

    }

    /**
     * The field is cleared before the callback runs, so a second dismiss or error cannot fire the
     * same callback again, and a callback that starts a new show can store its own callback
     * without it being wiped here.
     */
    private void finishInterstitial() {
        OnAdClosed callback = onAdClosed;
        onAdClosed = null;
        if (callback != null) {
            callback.onAdClosed();
        }
    }

    /**
     * Checks again whether an ad is loaded, since the dialog waits before this call. If none is
     * loaded, the callback runs at once so the caller never waits, and beforeShow is skipped;
     * beforeShow runs only when show is about to be called.
     */
    private void showLoadedInterstitial(Runnable beforeShow, OnAdClosed onAdClosed) {
        if (interstitialAd == null || !interstitialAd.isAdLoaded()) {
            if (onAdClosed != null) onAdClosed.onAdClosed();
            return;
        }
        this.onAdClosed = onAdClosed;
        if (beforeShow != null) beforeShow.run();
        try {
            interstitialAd.show();
        } catch (RuntimeException e) {
            // A show that throws hands the stored callback back just as a dismiss would.
            finishInterstitial();
        }
    }

    /**
     * Without a loaded ad no dialog opens and the close callback runs at once. Otherwise the view
     * is made non-clickable to block repeated taps while the dialog waits, and becomes clickable
     * again only if the activity is still running. If the activity is finishing, the interstitial
     * is not shown and onAdClosed is not called. If building the dialog throws, the ad is shown at
     * once.
     */
    public void showInterstitial(View view, Runnable beforeShow, OnAdClosed onAdClosed) {
        if (interstitialAd == null || !interstitialAd.isAdLoaded()) {
            if (onAdClosed != null) onAdClosed.onAdClosed();
            return;
        }
        try {
            if (view != null) view.setClickable(false);
            dialogAd = new DialogAd(activity);
            dialogAd.setOnDialogAdFinish(() -> {
                dialogAd.dismiss();
                dialogAd = null;
                if (!activity.isFinishing()) {
                    if (view != null) view.setClickable(true);
                    showLoadedInterstitial(beforeShow, onAdClosed);
                }
            });
        } catch (Exception e) {
            showLoadedInterstitial(beforeShow, onAdClosed);
        }
    }

    /**
     * Does nothing and calls no listener if no video is loaded, or if it was destroyed.
     */
    public void showRewardVideo() {
        if (rewardedVideoAd == null || !rewardedVideoAd.isAdLoaded()) {
            return;
        }
        rewardedVideoAd.show();
    }

    /**
     * Destroys the ad and nulls the field, so a later showRewardVideo returns early.
     */
    public void onDestroyReward() {
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy();
            rewardedVideoAd = null;
        }
    }

    /**
     * A View can have only one parent, so the banner is detached from any earlier container before
     * it is added here. Exceptions are caught and ignored, so a failure leaves the views as they
     * were at that step.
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
        } catch (Exception ignored) {
        }
    }

    /**
     * Always makes bodyBanner visible, which undoes hideBannerSlot when a new banner load starts.
     */
    private void shimmerLayout(boolean show) {
        View bodyBanner = activity.findViewById(R.id.bodyBanner);
        if (bodyBanner != null) bodyBanner.setVisibility(View.VISIBLE);
        if (show) {
            shimmerAd.setVisibility(View.GONE);
            layoutAd.setVisibility(View.VISIBLE);
        } else {
            shimmerAd.setVisibility(View.VISIBLE);
            layoutAd.setVisibility(View.GONE);
        }
    }

    /**
     * Null checks let this run even when the banner views were never found.
     */
    private void hideBannerSlot() {
        if (shimmerAd != null) shimmerAd.setVisibility(View.GONE);
        if (layoutAd != null) layoutAd.setVisibility(View.GONE);
        View bodyBanner = activity.findViewById(R.id.bodyBanner);
        if (bodyBanner != null) bodyBanner.setVisibility(View.GONE);
    }

    public void setOnRewardFacebookListener(OnRewardFacebookListener onRewardFacebookListener) {
        this.onRewardFacebookListener = onRewardFacebookListener;
    }

    public void onBannerDestroy() {
        // The field is not nulled, so a later displayBannerAd still sees the destroyed view.
        if (adView != null) {
            adView.destroy();
        }
    }

    public void onRewardVideoDestroy() {
        // Same effect as onDestroyReward: destroy the ad, then null the field.
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy();
            rewardedVideoAd = null;
        }
    }

    private void logAd(String message) {
        Log.d(FacebookManager.class.getName(), message);
    }

    /**
     * Gives one warning line per failure, e.g. "Native failed: code=<code>, mode=live,
     * message=<text>", with the mode read from prefs at logging time.
     */
    private void logAdError(String adType, AdError adError) {
        Log.w(FacebookManager.class.getName(), adType + " failed: code=" + adError.getErrorCode()
                + ", mode=" + (useTestAds() ? "test" : "live")
                + ", message=" + adError.getErrorMessage());
    }
}
