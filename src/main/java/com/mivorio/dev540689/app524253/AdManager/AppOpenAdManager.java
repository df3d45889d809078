/*
 * Loads and shows at most one app open ad per launch, from AdMob or AppLovin MAX depending on the
 * stored network. beginLaunch opens a launch window and loadAd fetches an ad while it is open.
 * showOnFirstHomeEntry closes the window on its first call, and shows the ad only if one for the
 * current unit is loaded and under four hours old. Load callbacks throw the result away if the
 * window has closed, consent has changed, or the network or unit changed during the load. The
 * loading and showing flags keep loads from overlapping or starting during a show.
 */
package com.mivorio.dev540689.app524253.AdManager;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.mivorio.dev540689.app524253.Helper.ApplicationPrefs;
import com.mivorio.dev540689.app524253.R;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.ump.UserMessagingPlatform;

public final class AppOpenAdManager {

    private static final String TAG = "AppOpenAdManager";

    /**
     * Four hours in milliseconds: 4 × 60 × 60 × 1000 = 14,400,000. hasFreshAd treats an ad at or
     * past this age as stale.
     */
    private static final long MAX_AD_AGE_MILLIS = 4L * 60L * 60L * 1000L;

    private final Context context;
    private final ApplicationPrefs prefs;

    /**
     * Limits AppLovin SDK initialization to one attempt per launch; beginLaunch resets it.
     */
    private boolean appLovinInitializationAttempted;
    private MaxAppOpenAd maxAppOpenAd;

    private AppOpenAd appOpenAd;
    private boolean loading;
    private boolean showing;
    private boolean launchOpportunityAvailable;
    /**
     * Unit and load time of the last kept load, shared by both networks. hasFreshAd compares these
     * against the currently configured unit.
     */
    private String loadedUnitId;
    private long loadedAtElapsedMillis;
    /**
     * True while the AppLovin SDK is initializing, so repeated loadAd calls do not start a second
     * initialization.
     */
    private boolean initializingAppLovin;

    public AppOpenAdManager(Context context) {
        // Keeps only the application context, so this object holds no reference to the activity
        // that created it.
        this.context = context.getApplicationContext();
        this.prefs = new ApplicationPrefs(this.context);
    }

    /**
     * Must be called before loadAd; until it is, both loadAd and showOnFirstHomeEntry return
     * without doing anything.
     */
    public void beginLaunch() {
        launchOpportunityAvailable = true;
        appLovinInitializationAttempted = false;
    }

    public void loadAd() {
        if (!launchOpportunityAvailable || !canRequestAds() || loading || showing) {
            return;
        }

        String network = selectedNetwork();
        String unitId = configuredUnitId(network);
        // Any network other than "ad" or "app" yields an empty unit ID and also stops here.
        if (unitId.isEmpty()) {
            return;
        }

        if ("ad".equals(network)) {
            loadAdMob(unitId);
        } else if ("app".equals(network)) {
            loadAppLovin(unitId);
        }
    }

    private void loadAdMob(String unitId) {
        // An AdMob ad still fresh for the same unit is reused instead of loading another one.
        if (hasFreshAd("ad", unitId)) {
            return;
        }

        // The old ad is cleared first, so hasFreshAd cannot report it while the new load is
        // running.
        appOpenAd = null;
        loading = true;
        AppOpenAd.load(
                context,
                unitId,
                new AdRequest.Builder().build(),
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        loading = false;
                        // The load may finish after the launch window has closed or the settings
                        // have changed; the ad is then dropped rather than kept for the wrong
                        // unit.
                        if (!launchOpportunityAvailable || !canRequestAds()
                                || !"ad".equals(selectedNetwork())
                                || !unitId.equals(configuredUnitId("ad"))) {
                            return;
                        }
                        appOpenAd = ad;
                        loadedUnitId = unitId;
                        loadedAtElapsedMillis = SystemClock.elapsedRealtime();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        loading = false;
                    }
                });
    }

    private void loadAppLovin(String unitId) {
        // A blank SDK key, a fresh ad for this unit or an initialization already in progress ends
        // the call.
        if (context.getString(R.string.applovin_sdk_key).trim().isEmpty()
                || hasFreshAd("app", unitId)
                || initializingAppLovin) {
            return;
        }

        AppLovinSdk sdk = AppLovinSdk.getInstance(context);
        if (!sdk.isInitialized()) {
            // If initialization was already tried this launch and the SDK is still not ready,
            // loading is given up until the next beginLaunch.
            if (appLovinInitializationAttempted) {
                return;
            }
            appLovinInitializationAttempted = true;
            initializingAppLovin = true;
            sdk.setMediationProvider("max");
            // On completion loadAd runs again; this time it passes the initialized check above and
            // reaches the ad load.
            AppLovinSdk.initializeSdk(context, configuration -> {
                initializingAppLovin = false;
                if (sdk.isInitialized()) {
                    loadAd();
                }
            });
            return;
        }

        // The previous MAX ad is destroyed before being replaced, and loadedUnitId is cleared so
        // the old ad is not reported as fresh.
        if (maxAppOpenAd != null) {
            maxAppOpenAd.destroy();
        }
        MaxAppOpenAd ad = new MaxAppOpenAd(unitId, context);
        maxAppOpenAd = ad;
        loadedUnitId = null;
        loading = true;
        ad.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd maxAd) {
                loading = false;
                // The identity check ignores callbacks from an ad that has since been replaced;
                // the remaining checks match the AdMob path.
                if (maxAppOpenAd != ad || !launchOpportunityAvailable || !canRequestAds()
                        || !"app".equals(selectedNetwork())
                        || !unitId.equals(configuredUnitId("app"))) {
                    return;
                }
                loadedUnitId = unitId;
                loadedAtElapsedMillis = SystemClock.elapsedRealtime();
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                loading = false;
            }

            @Override
            public void onAdDisplayFailed(MaxAd maxAd, MaxError error) {
                finishAppLovinAd(ad);
            }

            @Override
            public void onAdHidden(MaxAd maxAd) {
                finishAppLovinAd(ad);
            }

            @Override public void onAdDisplayed(MaxAd maxAd) {}
            @Override public void onAdClicked(MaxAd maxAd) {}
        });
        ad.loadAd();
    }

    /**
     * State is cleared only if the given ad is still the current one, so a late callback from a
     * replaced ad just resets showing.
     */
    private void finishAppLovinAd(MaxAppOpenAd ad) {
        showing = false;
        if (maxAppOpenAd == ad) {
            maxAppOpenAd = null;
            loadedUnitId = null;
            ad.destroy();
        }
    }

    public void showOnFirstHomeEntry(Activity activity) {
        if (!launchOpportunityAvailable) {
            return;
        }
        // The window closes before any other check, so each beginLaunch allows at most one show
        // attempt, even when nothing ends up shown.
        launchOpportunityAvailable = false;

        if (activity == null || activity.isFinishing() || activity.isDestroyed()
                || showing || !canRequestAds()) {
            return;
        }

        String network = selectedNetwork();
        String unitId = configuredUnitId(network);
        // For "app", a fresh ad means maxAppOpenAd is non-null and ready, which the showAd call
        // below depends on.
        if (unitId.isEmpty() || !hasFreshAd(network, unitId)) {
            return;
        }

        if ("app".equals(network)) {
            showing = true;
            try {
                maxAppOpenAd.showAd();
            } catch (RuntimeException e) {
                Log.w(TAG, "Could not show AppLovin app open ad", e);
                finishAppLovinAd(maxAppOpenAd);
            }
            return;
        }

        // The AdMob ad is taken out of the field before showing so it cannot be shown twice.
        // showing is cleared when the ad is dismissed or fails to display.
        AppOpenAd ad = appOpenAd;
        appOpenAd = null;
        showing = true;
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                showing = false;
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                showing = false;
            }
        });

        try {
            ad.show(activity);
        } catch (RuntimeException e) {
            Log.w(TAG, "Could not show app open ad", e);
            showing = false;
        }
    }

    private boolean canRequestAds() {
        return prefs.areAdsEnabled()
                && prefs.isAcceptPrivacy()
                && UserMessagingPlatform.getConsentInformation(context).canRequestAds();
    }

    String selectedNetwork() {
        return AdModeConfig.network(prefs.getAppOpenNetwork());
    }

    /**
     * AppLovin units are used as stored, trimmed, with no test substitution. AdMob units go
     * through test-mode substitution, and any other network yields an empty string.
     */
    private String configuredUnitId(String network) {
        if ("app".equals(network)) {
            return prefs.getApplovinOpenAd().trim();
        }
        if (!"ad".equals(network)) {
            return "";
        }
        return AdModeConfig.adMobUnit(
                prefs.getAdMobOpenAd(),
                AdModeConfig.TEST_APP_OPEN,
                prefs.isAdTestMode());
    }

    /**
     * A negative age, meaning the stored load time is ahead of the clock, also counts as stale.
     * Example: an ad loaded at 1,000 ms and checked at 14,401,000 ms has an age of 14,400,000,
     * equal to the limit, so the result is false.
     */
    private boolean hasFreshAd(String network, String unitId) {
        long ageMillis = SystemClock.elapsedRealtime() - loadedAtElapsedMillis;
        if (!unitId.equals(loadedUnitId) || ageMillis < 0L || ageMillis >= MAX_AD_AGE_MILLIS) {
            return false;
        }
        if ("app".equals(network)) {
            return maxAppOpenAd != null && maxAppOpenAd.isReady();
        }
        return "ad".equals(network) && appOpenAd != null;
    }
}
