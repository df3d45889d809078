/*
 * Gathers user consent through Google's User Messaging Platform and starts the Mobile Ads SDK once
 * ads may be requested. Nothing runs until setConsentStatus receives a non-null callback. That
 * first call runs init, which requests a consent info update; loadForm then shows a form if one is
 * required, and complete reports the result. complete reports to the callback at most once, and
 * not at all if the activity is finishing or destroyed. The SDK may be started early in init or
 * later in complete, but an atomic flag lets it start only once.
 */
package com.mivorio.dev540689.app524253.AdManager.ConsentManager;

import android.app.Activity;

import com.google.android.gms.ads.MobileAds;
import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

import java.util.concurrent.atomic.AtomicBoolean;

public class ConsentManager {

    /**
     * getAndSet lets only the first caller through, so init and complete can both try without
     * initializing twice.
     */
    private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);
    private final Activity activity;
    private ConsentInformation consentInformation;
    /**
     * When non-null, each request carries debug settings that force EEA geography for this hashed
     * test device.
     */
    private String deviceID;
    private boolean started;
    private boolean completed;
    private ConsentStatus consentStatus;


    public ConsentManager(Activity activity) {
        this.activity = activity;
    }

    public ConsentManager(Activity activity, String id) {
        this.activity = activity;
        this.deviceID = id;
    }


    private void init() {
        consentInformation = UserMessagingPlatform.getConsentInformation(activity);
        // On success the form step runs. On failure the error's message goes straight to complete
        // as an error.
        consentInformation.requestConsentInfoUpdate(activity, params(), this::loadForm, e -> complete(e.getMessage()));


        // Check if you can initialize the Google Mobile Ads SDK in parallel
        // while checking for new consent information.

        if (consentInformation.canRequestAds()) {
            initializeMobileAdsSdk();
        }
    }


    public void loadForm() {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // A null form error counts as success: complete(null) reports "COMPLETE", otherwise the
        // message is reported as an error.
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, f -> complete(f == null ? null : f.getMessage()));
    }


    private void complete(String message) {
        // completed limits the report to a single call even if both update and form callbacks end
        // up here.
        if (completed || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        completed = true;
        if (consentInformation.canRequestAds()) {
            initializeMobileAdsSdk();
        }
        if (consentStatus != null) {
            if (message == null) {
                consentStatus.ConsentSuccessfully("COMPLETE");
            } else {
                consentStatus.ConsentError(message);
            }
        }
    }

    private ConsentRequestParameters params() {
        if (deviceID != null) {
            return new ConsentRequestParameters.Builder()
                    .setTagForUnderAgeOfConsent(false)
                    .setConsentDebugSettings(consentDebug()).build();
        }
        return new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false).build();
    }

    private ConsentDebugSettings consentDebug() {
        return new ConsentDebugSettings.Builder(activity)
                .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
                .addTestDeviceHashedId(deviceID)
                .build();
    }


    private void initializeMobileAdsSdk() {
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            return;
        }
        MobileAds.initialize(activity.getApplicationContext());
    }

    public void setConsentStatus(ConsentStatus consentStatus) {
        this.consentStatus = consentStatus;
        // started allows init only once; later calls just replace the callback that complete will
        // report to.
        if (consentStatus != null && !started) {
            started = true;
            init();
        }
    }
}
