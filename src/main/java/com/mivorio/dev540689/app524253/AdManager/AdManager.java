/*
 * Routes banner, native, interstitial and rewarded ad requests to one of three network managers.
 * The network for each format comes from a stored name normalized to "ad", "fan" or "app". Each
 * entry point first checks that ads are enabled and that consent allows requests, then checks that
 * the chosen network has a non-empty unit ID before it builds or shows anything. When nothing can
 * be served, it hides the ad container or tells the caller the ad is unavailable. Network managers
 * are created lazily and reused. Interstitial and rewarded results go through once-only guards, so
 * each caller gets a single close or result callback.
 */
package com.mivorio.dev540689.app524253.AdManager;

import android.app.Activity;
import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.mivorio.dev540689.app524253.AdManager.AdNetwork.AdMobManager;
import com.mivorio.dev540689.app524253.AdManager.AdNetwork.ApplovinManager;
import com.mivorio.dev540689.app524253.AdManager.AdNetwork.FacebookManager;
import com.mivorio.dev540689.app524253.AdManager.InterfaceAd.AdMob.OnRewardMobListener;
import com.mivorio.dev540689.app524253.AdManager.InterfaceAd.AppLovin.OnRewardApplovinEarned;
import com.mivorio.dev540689.app524253.AdManager.InterfaceAd.Facebook.OnRewardFacebookListener;
import com.mivorio.dev540689.app524253.AdManager.InterfaceAd.OnAdClosed;
import com.mivorio.dev540689.app524253.AdManager.NativeTemplates.TemplateView;
import com.mivorio.dev540689.app524253.Helper.ApplicationPrefs;
import com.mivorio.dev540689.app524253.R;
import com.mivorio.dev540689.app524253.services.PlayerMediaService;
import com.google.android.ump.UserMessagingPlatform;

import java.util.concurrent.atomic.AtomicBoolean;

public class AdManager {

    /**
     * Static, so the click count and timing it tracks are shared by every AdManager in the
     * process. It is seeded from the elapsed-realtime clock at class load, which only moves
     * forward and is unaffected by wall-clock changes.
     */
    private static final InterstitialFrequencyGate interstitialGate =
            new InterstitialFrequencyGate(SystemClock.elapsedRealtime());
    private final ApplicationPrefs prefs;
    private final Activity activity;

    private AdMobManager adMobManager;
    private FacebookManager facebookManager;
    private ApplovinManager applovinManager;

    public AdManager(Activity activity) {
        this.activity = activity;
        this.prefs = new ApplicationPrefs(activity.getApplicationContext());
    }

    /**
     * Both conditions are rechecked on every call instead of being cached. Turning ads off or a
     * consent change therefore takes effect on the next build or show, including inside reward
     * load callbacks.
     */
    private boolean canShowAds() {
        return prefs.areAdsEnabled()
                && UserMessagingPlatform.getConsentInformation(activity).canRequestAds();
    }

    private boolean useAdMobTestUnits() {
        return prefs.isAdTestMode();
    }

    /**
     * Maps a stored name such as "AdMob" to "ad". Any unrecognized value falls through the switch
     * statements below, which then treat the format as having no network.
     */
    String selectedNetwork(String configuredNetwork) {
        return AdModeConfig.network(configuredNetwork);
    }

    /**
     * In test mode the test banner ID is returned whatever the stored value is, so the emptiness
     * check in buildBanner passes. Otherwise the stored value is trimmed and null becomes empty.
     */
    private String bannerUnit() {
        return AdModeConfig.adMobUnit(
                prefs.getAdMobBanner(), AdModeConfig.TEST_BANNER, useAdMobTestUnits());
    }

    private String interstitialUnit() {
        return AdModeConfig.adMobUnit(
                prefs.getAdMobInterstitial(), AdModeConfig.TEST_INTERSTITIAL, useAdMobTestUnits());
    }

    private String nativeUnit() {
        return AdModeConfig.adMobUnit(
                prefs.getAdMobNative(), AdModeConfig.TEST_NATIVE, useAdMobTestUnits());
    }

    private String rewardUnit() {
        return AdModeConfig.adMobUnit(
                prefs.getAdMobReward(), AdModeConfig.TEST_REWARDED, useAdMobTestUnits());
    }

    /**
     * AppLovin counts as usable only when the SDK key string resource is non-blank; because of the
     * trim, a key of only spaces counts as missing.
     */
    private boolean hasAppLovinKey() {
        return !activity.getString(R.string.applovin_sdk_key).trim().isEmpty();
    }
    /**
     * Creates the manager on first use, so repeated calls on this AdManager reach the same
     * instance and onDestroyBanner can tell whether it was ever used.
     */
    private AdMobManager adMob() {
        if (adMobManager == null) adMobManager = new AdMobManager(activity);
        return adMobManager;
    }

    private FacebookManager facebook() {
        if (facebookManager == null) facebookManager = new FacebookManager(activity);
        return facebookManager;
    }

    private ApplovinManager applovin() {
        if (applovinManager == null) applovinManager = new ApplovinManager(activity);
        return applovinManager;
    }

    /**
     * A view missing from the current layout is ignored rather than causing a crash.
     */
    private void hide(int viewId) {
        View view = activity.findViewById(viewId);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    /* BANNER */
    public void buildBanner() {
        // If ads are off, the network is unknown or its unit ID is empty, control falls out of the
        // switch to the hide call below. Each successful build returns early so the banner
        // container stays visible.
        if (canShowAds()) {
            switch (selectedNetwork(prefs.getBannerNetwork())) {
                case "ad":
                    if (!bannerUnit().isEmpty()) {
                        adMob().buildBannerAd(bannerUnit());
                        return;
                    }
                    break;
                case "fan":
                    if (!prefs.getFacebookBanner().isEmpty()) {
                        facebook().buildBannerFacebook(prefs.getFacebookBanner());
                        return;
                    }
                    break;
                case "app":
                    if (hasAppLovinKey() && !prefs.getApplovinBanner().isEmpty()) {
                        applovin().buildBannerMAX(prefs.getApplovinBanner());
                        return;
                    }
                    break;
            }
        }
        hide(R.id.bodyBanner);
    }

    /* NATIVE */
    public void buildNative() {
        // Uses the same check that callers can query, so the container is hidden for exactly the
        // reasons that method reports. The switch below needs no default because availability
        // already rules out unknown networks.
        if (!isNativeNetworkAvailable()) {
            hide(R.id.bodyNative);
            return;
        }

        switch (selectedNetwork(prefs.getNativeNetwork())) {
            case "ad":
                adMob().buildNativeAd(nativeUnit());
                break;
            case "fan":
                facebook().buildNativeFacebook(prefs.getFacebookNative());
                break;
            case "app":
                applovin().buildNativeAd(prefs.getApplovinNative());
                break;
        }
    }

    /**
     * Variant for list rows, where the caller supplies the views for each row. AdMob renders into
     * the template view, while Facebook and AppLovin render into the frame container; all three
     * also receive the shimmer placeholder.
     */
    public void buildNativeRecyclerview(
            TemplateView templateView,
            FrameLayout networkContainer,
            RelativeLayout shimmer,
            RelativeLayout bodyNative) {

        // When no ad is available, only the native ad body is hidden. The other views
        // passed in are left unchanged.
        if (!isNativeNetworkAvailable()) {
            if (bodyNative != null) {
                bodyNative.setVisibility(View.GONE);
            }
            return;
        }

        switch (selectedNetwork(prefs.getNativeNetwork())) {
            case "ad":
                adMob().buildNativeAdItemViews(nativeUnit(), templateView, shimmer);
                break;
            case "fan":
                facebook().buildNativeFacebookItemViews(prefs.getFacebookNative(), networkContainer, shimmer);
                break;
            case "app":
                applovin().buildNativeAdItemViews(prefs.getApplovinNative(), networkContainer, shimmer);
                break;
        }
    }

    /**
     * True only when ads may be shown and the selected native network has a non-empty unit;
     * AppLovin also needs the SDK key. Example: network "AdMob" with test mode on yields true even
     * with no native unit stored, because the test native ID is substituted.
     */
    public boolean isNativeNetworkAvailable() {
        if (!canShowAds()) {
            return false;
        }
        switch (selectedNetwork(prefs.getNativeNetwork())) {
            case "ad":
                return !nativeUnit().isEmpty();
            case "fan":
                return !prefs.getFacebookNative().isEmpty();
            case "app":
                return hasAppLovinKey() && !prefs.getApplovinNative().isEmpty();
            default:
                return false;
        }
    }

    /* INTERSTITIAL */
    public void buildInterstitial() {
        // Preloads only. Unlike buildBanner, nothing is hidden when no network applies, and no
        // callback reports the outcome.
        if (canShowAds()) {
            switch (selectedNetwork(prefs.getInterstitialNetwork())) {
                case "ad":
                    if (!interstitialUnit().isEmpty()) {
                        adMob().buildInterstitialAd(interstitialUnit());
                    }
                    break;
                case "fan":
                    if (!prefs.getFacebookInterstitial().isEmpty()) {
                        facebook().buildInterstitialFacebook(prefs.getFacebookInterstitial());
                    }
                    break;
                case "app":
                    if (hasAppLovinKey() && !prefs.getApplovinInterstitial().isEmpty()) {
                        applovin().buildInterstitialMAX(prefs.getApplovinInterstitial());
                    }
                    break;
            }
        }
    }

    /**
     * Every skip path calls close directly. When an ad is handed to a network manager, the
     * caller's close comes through singleClose instead.
     */
    public void showInterstitial(View view, OnAdClosed onAdClosed) {
        // A finishing or destroyed activity cannot host a full-screen ad, so the caller continues
        // at once.
        if (!canShowAds() || activity.isFinishing() || activity.isDestroyed()) {
            close(onAdClosed);
            return;
        }

        // Every call that gets this far is recorded by the shared gate, using the stored interval
        // count and seconds. When the gate declines, the caller proceeds with no ad and playback
        // is never paused.
        if (!interstitialGate.recordClick(prefs.getAdInterval(),
                prefs.getInterstitialIntervalSeconds(), SystemClock.elapsedRealtime())) {
            close(onAdClosed);
            return;
        }

        // Only the first call of singleClose resumes playback and forwards the close; later calls
        // return at once, so the caller is closed at most once through this path for each show.
        AtomicBoolean closeAndResumeOnce = new AtomicBoolean(false);
        OnAdClosed singleClose = () -> {
            if (!closeAndResumeOnce.compareAndSet(false, true)) {
                return;
            }
            PlayerMediaService.resumeAfterInterstitial();
            close(onAdClosed);
        };
        // Passed to the network manager so it can pause media playback; resuming is tied to
        // singleClose.
        Runnable pausePlayback = PlayerMediaService::pauseForInterstitial;

        switch (selectedNetwork(prefs.getInterstitialNetwork())) {
            case "ad":
                if (!interstitialUnit().isEmpty()) {
                    adMob().showInterstitial(view, pausePlayback, singleClose);
                    return;
                }
                break;
            case "fan":
                if (!prefs.getFacebookInterstitial().isEmpty()) {
                    facebook().showInterstitial(view, pausePlayback, singleClose);
                    return;
                }
                break;
            case "app":
                if (hasAppLovinKey() && !prefs.getApplovinInterstitial().isEmpty()) {
                    applovin().showInterstitial(view, pausePlayback, singleClose);
                    return;
                }
                break;
        }

        // Reached when the network is unknown or its unit ID is empty; by this point the gate has
        // already recorded this call.
        close(onAdClosed);
    }

    /* REWARDED */
    public interface RewardCallback {
        /**
         * Consulted when a rewarded ad finishes loading. Returning false skips showing, and that
         * load path then calls neither onEarned nor onUnavailable.
         */
        boolean canShow();

        /**
         * Delivered on the UI thread through finishReward, at most once per showRewarded call, and
         * only while the activity is still alive.
         */
        void onEarned();

        /**
         * Called directly on the calling thread when setup fails before any load starts. After a
         * skip or load failure it is called instead through finishReward on the UI thread.
         */
        void onUnavailable();
    }

    /**
     * A null callback makes the call do nothing. Otherwise a listener is registered with the
     * selected network's manager and a load is started. The ad is shown when it loads; an earned
     * reward maps to onEarned, and a skip or failure maps to onUnavailable.
     */
    public void showRewarded(RewardCallback rewardCallback) {
        if (rewardCallback == null) {
            return;
        }
        if (!canShowAds() || activity.isFinishing() || activity.isDestroyed()) {
            rewardCallback.onUnavailable();
            return;
        }

        // Both runnables share this flag, so the first outcome wins and the caller gets one.
        AtomicBoolean finishedOnce = new AtomicBoolean(false);
        Runnable earned = () -> finishReward(finishedOnce, rewardCallback, true);
        Runnable unavailable = () -> finishReward(finishedOnce, rewardCallback, false);

        switch (selectedNetwork(prefs.getRewardNetwork())) {
            case "ad": {
                if (rewardUnit().isEmpty()) {
                    break;
                }
                AdMobManager mob = adMob();
                // Registered before buildRewardVideoAd starts the load a few lines below.
                mob.setOnRewardMobListener(new OnRewardMobListener() {
                    @Override
                    public void onAdRewardLoaded() {
                        // Consent and the caller's readiness are rechecked here because the load
                        // completes later. By then the user may have left the screen or ads may
                        // have been switched off.
                        if (canShowAds() && rewardCallback.canShow()) {
                            mob.showRewardVideo();
                        }
                    }

                    @Override
                    public void onEarnedReward() {
                        earned.run();
                    }

                    @Override
                    public void onVideoSkipped() {
                        // A skip counts as unavailable, not earned; if earned already ran, the
                        // shared flag drops this call.
                        unavailable.run();
                    }

                    @Override
                    public void onAdRewardFailed(String error) {
                        unavailable.run();
                    }
                });
                mob.buildRewardVideoAd(rewardUnit());
                return;
            }
            case "fan": {
                if (prefs.getFacebookReward().isEmpty()) {
                    break;
                }
                FacebookManager fan = facebook();
                // Same flow as the AdMob branch, using the Facebook manager and its reward unit.
                fan.setOnRewardFacebookListener(new OnRewardFacebookListener() {
                    @Override
                    public void onAdRewardLoaded() {
                        if (canShowAds() && rewardCallback.canShow()) {
                            fan.showRewardVideo();
                        }
                    }

                    @Override
                    public void onEarnedReward() {
                        earned.run();
                    }

                    @Override
                    public void onVideoSkipped() {
                        unavailable.run();
                    }

                    @Override
                    public void onAdRewardFailed(String error) {
                        unavailable.run();
                    }
                });
                fan.buildRewardFacebook(prefs.getFacebookReward());
                return;
            }
            case "app": {
                if (!hasAppLovinKey() || prefs.getApplovinReward().isEmpty()) {
                    break;
                }
                ApplovinManager app = applovin();
                // Same flow again; AppLovin's listener interface uses its own method names for the
                // four events.
                app.setOnRewardApplovinEarned(new OnRewardApplovinEarned() {
                    @Override
                    public void onApplovinRewardLoaded() {
                        if (canShowAds() && rewardCallback.canShow()) {
                            app.showRewardVideo();
                        }
                    }

                    @Override
                    public void onApplovinEarnedReward() {
                        earned.run();
                    }

                    @Override
                    public void onApplovinVideoSkipped() {
                        unavailable.run();
                    }

                    @Override
                    public void onApplovinRewardFailed(String error) {
                        unavailable.run();
                    }
                });
                app.buildRewardVideoAd(prefs.getApplovinReward());
                return;
            }
        }

        // Reached when the network is unknown, the reward unit is empty, or the AppLovin key is
        // missing.
        rewardCallback.onUnavailable();
    }

    /**
     * The compareAndSet runs on the calling thread, so the first outcome wins before anything is
     * posted. The result is then posted to the UI thread and dropped if the activity has finished
     * in the meantime. Example: an earned event followed by a failure yields only onEarned.
     */
    private void finishReward(
            AtomicBoolean finishedOnce,
            RewardCallback callback,
            boolean earned) {

        if (!finishedOnce.compareAndSet(false, true)) {
            return;
        }

        activity.runOnUiThread(() -> {
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            if (earned) {
                callback.onEarned();
            } else {
                callback.onUnavailable();
            }
        });
    }

    /**
     * Accepts null so callers can pass no close handler.
     */
    private void close(OnAdClosed onAdClosed) {
        if (onAdClosed != null) {
            onAdClosed.onAdClosed();
        }
    }

    /**
     * Only managers this AdManager has created are touched. The AppLovin native ad is destroyed
     * here along with its banner.
     */
    public void onDestroyBanner() {
        if (adMobManager != null) adMobManager.destroyBannerAd();
        if (facebookManager != null) facebookManager.onBannerDestroy();
        if (applovinManager != null) {
            applovinManager.onDestroyBanner();
            applovinManager.onNativeAdDestroy();
        }
    }

    /**
     * Releases rewarded ads for whichever managers exist; managers that were never created are
     * skipped.
     */
    public void onDestroyReward() {
        if (adMobManager != null) adMobManager.onDestroyReward();
        if (facebookManager != null) facebookManager.onDestroyReward();
        if (applovinManager != null) applovinManager.onDestroyReward();
    }
}
