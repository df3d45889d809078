/*
 * Loads and shows AppLovin MAX banner, interstitial, rewarded and native ads for one activity. The
 * constructor starts the SDK when it is not yet initialized. Interstitial and native loads asked
 * for before initialization are held, by the interstitialLoadPending flag and by native slots
 * whose load returned early, and the initialization callback issues them. An interstitial is shown
 * only after a DialogAd finishes. The caller's OnAdClosed waits in a field until
 * finishInterstitial delivers it once, on hide, display failure or a throwing showAd. Each native
 * container FrameLayout gets its own NativeSlot, which owns that container's loader and the ad it
 * shows.
 */
package com.mivorio.dev540689.app524253.AdManager.AdNetwork;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.mivorio.dev540689.app524253.AdManager.DialogAd;
import com.mivorio.dev540689.app524253.AdManager.InterfaceAd.AppLovin.OnRewardApplovinEarned;
import com.mivorio.dev540689.app524253.AdManager.InterfaceAd.OnAdClosed;
import com.mivorio.dev540689.app524253.R;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkUtils;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Holds at most one banner, interstitial and rewarded ad at a time; building one again replaces
 * its field, and the listeners read the fields when their events arrive.
 */
public class ApplovinManager {

    private RelativeLayout layoutAd;
    private MaxAdView maxBanner;
    /**
     * True from buildInterstitialMAX until loadPendingInterstitial issues the first load, so a
     * build made before the SDK is ready can be loaded later from the initialization callback.
     */
    private boolean interstitialLoadPending;
    private MaxInterstitialAd maxInterstitialAd;
    private MaxRewardedAd rewardedAd;

    private OnRewardApplovinEarned onRewardApplovinEarned;
    private DialogAd dialogAd;
    /**
     * Close callback of the interstitial being shown; showLoadedInterstitial sets it just before
     * showAd, and finishInterstitial clears it.
     */
    private OnAdClosed onAdClosed;
    private ConstraintLayout shimmerAd;
    /**
     * Keyed by identity rather than equals, so each container view object maps to its own slot,
     * with at most one slot per container.
     */
    private final Map<FrameLayout, NativeSlot> nativeSlots = new IdentityHashMap<>();
    private final Activity activity;

    public ApplovinManager(Activity activity) {
        this.activity = activity;
        if (!AppLovinSdk.getInstance(activity).isInitialized()) {
            initializeSDK();
        } else {
            configureDebugTestNetworks();
        }
    }

    private void initializeSDK() {
        AppLovinSdk.getInstance(activity.getApplicationContext()).setMediationProvider("max");
        // Replays work queued while the SDK was not ready: the held interstitial load and each
        // native slot; slots that already sent a request skip through their requested flag.
        AppLovinSdk.initializeSdk(activity.getApplicationContext(), config -> {
            configureDebugTestNetworks();
            loadPendingInterstitial();
            // Iterate over a copy: loading may modify the slot map
            for (NativeSlot nativeSlot : new ArrayList<>(nativeSlots.values())) {
                nativeSlot.load();
            }
        });
    }

    private void configureDebugTestNetworks() {
        AppLovinSdk sdk = AppLovinSdk.getInstance(activity);
        String debugTestNetworks = activity.getString(R.string.max_debug_test_networks).trim();
    }

    public void buildBannerMAX(String unitId) {
        // Both views are looked up again on each build, and the banner listener later uses them,
        // so the activity layout must contain adView and shimmerBanner.
        layoutAd = activity.findViewById(R.id.adView);
        shimmerAd = activity.findViewById(R.id.shimmerBanner);

        maxBanner = new MaxAdView(unitId, activity);
        maxBanner.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdLoaded(@NonNull MaxAd ad) {
                displayBannerMax();
            }

            @Override
            public void onAdLoadFailed(@NonNull String adUnit, @NonNull MaxError error) {
                hideBannerSlot();
            }

            @Override
            public void onAdClicked(@NonNull MaxAd ad) {
            }

            @Override
            public void onAdDisplayed(@NonNull MaxAd ad) {
            }

            @Override
            public void onAdHidden(@NonNull MaxAd ad) {
            }

            @Override
            public void onAdDisplayFailed(@NonNull MaxAd ad, @NonNull MaxError error) {
            }

            @Override
            public void onAdExpanded(@NonNull MaxAd ad) {
            }

            @Override
            public void onAdCollapsed(@NonNull MaxAd ad) {
            }
        });
        // Asks for an adaptive banner; displayBannerMax sizes the view to the matching adaptive
        // height.
        maxBanner.setExtraParameter("adaptive_banner", "true");
        maxBanner.loadAd();
    }

    public void buildInterstitialMAX(String unitId) {
        maxInterstitialAd = new MaxInterstitialAd(unitId, activity);
        maxInterstitialAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(@NonNull MaxAd ad) {
            }

            @Override
            public void onAdDisplayed(@NonNull MaxAd ad) {
            }

            @Override
            public void onAdHidden(@NonNull MaxAd ad) {
                // The caller's close callback runs first, then the next interstitial is preloaded
                // so isReady can be true at the next show.
                finishInterstitial();
                maxInterstitialAd.loadAd();
            }

            @Override
            public void onAdClicked(@NonNull MaxAd ad) {
            }

            @Override
            public void onAdLoadFailed(@NonNull String adUnit, @NonNull MaxError error) {
            }

            @Override
            public void onAdDisplayFailed(@NonNull MaxAd ad, @NonNull MaxError error) {
                // A failed display also ends the flow so the caller is not left waiting; no reload
                // is asked for here.
                finishInterstitial();
            }
        });
        // Marks a load as wanted; loadPendingInterstitial sends it now if the SDK is initialized,
        // otherwise the initialization callback sends it.
        interstitialLoadPending = true;
        loadPendingInterstitial();
    }

    private void loadPendingInterstitial() {
        if (!interstitialLoadPending || !AppLovinSdk.getInstance(activity).isInitialized()) return;
        interstitialLoadPending = false;
        // The flag is already cleared, so a finishing or destroyed activity drops the pending load
        // instead of retrying it later.
        if (activity.isFinishing() || activity.isDestroyed()) return;
        if (maxInterstitialAd != null) maxInterstitialAd.loadAd();
    }

    public void buildNativeAd(String unitId) {
        buildNativeAdItemViews(unitId, activity.findViewById(R.id.native_ad_layout), activity.findViewById(R.id.shimmerNative));
    }

    public void buildNativeAdItemViews(String unitId, FrameLayout frameLayout, RelativeLayout relativeLayoutShimmer) {
        // Missing views or a finishing or destroyed activity make this a no-op, and any existing
        // slot for the container stays as it is.
        if (frameLayout == null || relativeLayoutShimmer == null || activity.isFinishing() || activity.isDestroyed()) return;

        // Rebuilding the same container tears down the old slot first, releasing its loader and
        // ad; its late callbacks are then ignored because it is destroyed and no longer the map
        // entry.
        NativeSlot existingSlot = nativeSlots.remove(frameLayout);
        if (existingSlot != null) existingSlot.destroy();

        // The slot's constructor shows the shimmer and hides the container until an ad renders or
        // the load fails.
        NativeSlot nativeSlot = new NativeSlot(unitId, frameLayout, relativeLayoutShimmer);
        nativeSlots.put(frameLayout, nativeSlot);
        nativeSlot.load();
    }

    private MaxNativeAdView createNativeAdView() {
        MaxNativeAdViewBinder binder = new MaxNativeAdViewBinder.Builder(R.layout.max_native_ad)
                .setTitleTextViewId(R.id.max_native_title)
                .setAdvertiserTextViewId(R.id.max_native_advertiser)
                .setBodyTextViewId(R.id.max_native_body)
                .setIconImageViewId(R.id.max_native_icon)
                .setMediaContentViewGroupId(R.id.max_native_media)
                .setOptionsContentViewGroupId(R.id.max_native_options)
                .setCallToActionButtonId(R.id.max_native_cta)
                .build();
        // A new view is made for each loaded ad; the binder maps the ad's assets onto the ids in
        // the max_native_ad layout.
        MaxNativeAdView nativeAdView = new MaxNativeAdView(binder, activity);

        View mediaView = nativeAdView.findViewById(R.id.max_native_media);
        // Clipping to the outline makes the media and icon content crop to any outline their
        // backgrounds give.
        if (mediaView != null) mediaView.setClipToOutline(true);

        View iconView = nativeAdView.findViewById(R.id.max_native_icon);
        if (iconView != null) iconView.setClipToOutline(true);

        return nativeAdView;
    }

    public void onNativeAdDestroy() {
        // Every slot is destroyed and dropped, so a slot built afterwards starts fresh.
        for (NativeSlot nativeSlot : nativeSlots.values()) nativeSlot.destroy();
        nativeSlots.clear();
    }

    public void buildRewardVideoAd(String unitId) {
        rewardedAd = MaxRewardedAd.getInstance(unitId, activity);
        rewardedAd.setListener(new MaxRewardedAdListener() {
            // Set when onUserRewarded fires on this listener; onAdHidden reads it.
            private boolean rewarded;

            @Override
            public void onAdLoaded(@NonNull MaxAd ad) {
                // Events that arrive before setOnRewardApplovinEarned is called are dropped.
                if (onRewardApplovinEarned != null) onRewardApplovinEarned.onApplovinRewardLoaded();
            }

            @Override
            public void onAdDisplayed(@NonNull MaxAd ad) {
            }

            @Override
            public void onAdHidden(@NonNull MaxAd ad) {
                // Called on every close; a close after onUserRewarded is no skip.
                if (onRewardApplovinEarned != null && !rewarded) onRewardApplovinEarned.onApplovinVideoSkipped();
            }

            @Override
            public void onAdClicked(@NonNull MaxAd ad) {
            }

            @Override
            public void onAdLoadFailed(@NonNull String adUnit, @NonNull MaxError error) {
                if (onRewardApplovinEarned != null) {
                    // Load failures and display failures both report through
                    // onApplovinRewardFailed with the error message.
                    onRewardApplovinEarned.onApplovinRewardFailed(error.getMessage());
                }
            }

            @Override
            public void onAdDisplayFailed(@NonNull MaxAd ad, @NonNull MaxError error) {
                if (onRewardApplovinEarned != null) {
                    onRewardApplovinEarned.onApplovinRewardFailed(error.getMessage());
                }
            }

            public void onRewardedVideoStarted(@NonNull MaxAd ad) {
            }

            public void onRewardedVideoCompleted(@NonNull MaxAd ad) {
            }

            @Override
            public void onUserRewarded(@NonNull MaxAd ad, @NonNull MaxReward reward) {
                rewarded = true;
                if (onRewardApplovinEarned != null) onRewardApplovinEarned.onApplovinEarnedReward();
            }
        });
        // Only this one load is made; nothing here reloads after a hide or a failure, so
        // showRewardVideo does nothing until a new build loads another ad.
        rewardedAd.loadAd();
    }

    private void finishInterstitial() {
        // The field is cleared before the call, so a second hide or failure event, or a callback
        // that starts another show, cannot receive the same callback twice.
        OnAdClosed onAdClosed = this.onAdClosed;
        this.onAdClosed = null;
        if (onAdClosed != null) onAdClosed.onAdClosed();
    }

    private void showLoadedInterstitial(Runnable beforeShow, OnAdClosed onAdClosed) {
        // When nothing is ready the caller goes on at once, as if the ad had closed.
        if (maxInterstitialAd == null || !maxInterstitialAd.isReady()) {
            if (onAdClosed != null) onAdClosed.onAdClosed();
            return;
        }
        // The callback is stored before showAd so the listener can deliver it; beforeShow runs
        // before the ad appears.
        this.onAdClosed = onAdClosed;
        if (beforeShow != null) beforeShow.run();
        try {
            maxInterstitialAd.showAd();
        } catch (RuntimeException exception) {
            // If showAd throws, no listener event will follow, so the stored callback is delivered
            // here.
            finishInterstitial();
        }
    }

    public void showInterstitial(View view, Runnable beforeShow, OnAdClosed onAdClosed) {
        if (maxInterstitialAd != null && maxInterstitialAd.isReady()) {
            try {
                if (view != null) view.setClickable(false);
                // The ad is shown only from the dialog's finish callback, and the view stays
                // unclickable until then to block repeat taps.
                dialogAd = new DialogAd(activity);
                dialogAd.setOnDialogAdFinish(() -> {
                    dialogAd.dismiss();
                    dialogAd = null;
                    // If the activity is finishing when the dialog ends, nothing is shown and the
                    // view stays unclickable.
                    if (!activity.isFinishing()) {
                        if (view != null) view.setClickable(true);
                        showLoadedInterstitial(beforeShow, onAdClosed);
                    }
                });
            } catch (Exception e) {
                // If the dialog cannot be set up, the ad is shown at once without it.
                showLoadedInterstitial(beforeShow, onAdClosed);
            }
        } else {
            if (onAdClosed != null) onAdClosed.onAdClosed();
        }
    }

    public void showRewardVideo() {
        // A call made before the ad is ready is ignored, and no listener event fires.
        if (rewardedAd != null && rewardedAd.isReady()) {
            rewardedAd.showAd();
        }
    }

    public void onDestroyReward() {
        if (rewardedAd != null) rewardedAd.destroy();
    }

    public void onDestroyBanner() {
        if (maxBanner != null) maxBanner.destroy();
    }

    private void displayBannerMax() {

        if (maxBanner != null) {
            // Detaches the banner from any earlier parent first, because addView throws when the
            // child already has a parent.
            if (maxBanner.getParent() != null) {
                ((ViewGroup) maxBanner.getParent()).removeView(maxBanner);
            }
            int width = RelativeLayout.LayoutParams.MATCH_PARENT;
            shimmerLayout(true);
            layoutAd.removeAllViews();
            // The height comes in dp from the adaptive banner size for this activity and is
            // converted to pixels; for example, 50 dp at density 2.0 gives 100 px.
            int heightDp = MaxAdFormat.BANNER.getAdaptiveSize(activity).getHeight();
            int heightPx = AppLovinSdkUtils.dpToPx(activity.getApplicationContext(), heightDp);

            maxBanner.setLayoutParams(new RelativeLayout.LayoutParams(width, heightPx));
            layoutAd.addView(maxBanner);
            layoutAd.invalidate();
        }
    }

    private void shimmerLayout(boolean showAdLayout) {
        // bodyBanner is made visible in both modes; only hideBannerSlot hides it.
        View bodyBannerView = activity.findViewById(R.id.bodyBanner);
        if (bodyBannerView != null) bodyBannerView.setVisibility(View.VISIBLE);
        if (showAdLayout) {
            shimmerAd.setVisibility(View.GONE);
            layoutAd.setVisibility(View.VISIBLE);
        } else {
            shimmerAd.setVisibility(View.VISIBLE);
            layoutAd.setVisibility(View.GONE);
        }
    }

    private void hideBannerSlot() {
        // Hides the whole banner area, shimmer included, so a failed load leaves no empty
        // placeholder.
        if (shimmerAd != null) shimmerAd.setVisibility(View.GONE);
        if (layoutAd != null) layoutAd.setVisibility(View.GONE);
        View bodyBannerView = activity.findViewById(R.id.bodyBanner);
        if (bodyBannerView != null) bodyBannerView.setVisibility(View.GONE);
    }

    public void setOnRewardApplovinEarned(OnRewardApplovinEarned onRewardApplovinEarned) {
        this.onRewardApplovinEarned = onRewardApplovinEarned;
    }

    private void logAd(String msg) {
        Log.d(ApplovinManager.class.getName(), msg);
    }

    /**
     * One loader per container, acting as its own listener, together with the container and
     * shimmer views and the ad it currently shows.
     */
    private final class NativeSlot extends MaxNativeAdListener {

        final MaxNativeAdLoader loader;
        final FrameLayout container;
        final RelativeLayout shimmer;
        MaxAd ad;
        /**
         * Set by destroy; load and both callbacks check it.
         */
        boolean destroyed;
        /**
         * Makes load run at most once per slot, so the initial call and the replay after SDK
         * initialization cannot send two requests.
         */
        boolean requested;

        NativeSlot(String unitId, FrameLayout frameLayout, RelativeLayout relativeLayoutShimmer) {
            container = frameLayout;
            shimmer = relativeLayoutShimmer;
            loader = new MaxNativeAdLoader(unitId, activity);
            loader.setNativeAdListener(this);
            shimmer.setVisibility(View.VISIBLE);
            container.setVisibility(View.GONE);
        }

        void load() {
            // Returning early before SDK initialization leaves requested false, so the
            // initialization callback can try again.
            if (destroyed || requested || activity.isFinishing() || activity.isDestroyed() ||
                    !AppLovinSdk.getInstance(activity).isInitialized()) {
                return;
            }
            requested = true;
            loader.loadAd();
        }

        @Override
        public void onNativeAdLoaded(MaxNativeAdView nativeAdView, MaxAd nativeAd) {
            // A late ad for a slot that was destroyed or replaced in the map, or whose activity is
            // gone, is released instead of shown.
            if (destroyed || activity.isFinishing() || activity.isDestroyed() || nativeSlots.get(container) != this) {
                loader.destroy(nativeAd);
                return;
            }

            MaxNativeAdView freshNativeAdView = createNativeAdView();
            // When rendering fails, the ad is released and both views are hidden, leaving the slot
            // empty.
            if (!loader.render(freshNativeAdView, nativeAd)) {
                loader.destroy(nativeAd);
                shimmer.setVisibility(View.GONE);
                container.setVisibility(View.GONE);
                return;
            }

            MaxAd previousAd = ad;
            // Releases the ad being replaced before the new one is kept.
            if (previousAd != null) loader.destroy(previousAd);
            ad = nativeAd;
            container.removeAllViews();
            container.addView(freshNativeAdView);
            shimmer.setVisibility(View.GONE);
            container.setVisibility(View.VISIBLE);
        }

        @Override
        public void onNativeAdLoadFailed(String unitId, MaxError error) {
            // A stale failure from a replaced slot must not hide views that the new slot for the
            // same container now owns.
            if (destroyed || nativeSlots.get(container) != this) return;
            shimmer.setVisibility(View.GONE);
            container.setVisibility(View.GONE);
        }

        void destroy() {
            destroyed = true;
            // Detaching the listener first stops callbacks during teardown, and the destroyed flag
            // covers any that still arrive.
            loader.setNativeAdListener(null);
            MaxAd currentAd = ad;
            if (currentAd != null) loader.destroy(currentAd);
            ad = null;
            loader.destroy();
            container.removeAllViews();
            container.setVisibility(View.GONE);
            shimmer.setVisibility(View.GONE);
        }

    }
}
