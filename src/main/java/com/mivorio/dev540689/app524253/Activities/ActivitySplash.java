/*
 * Runs the launch sequence. The app-open ad manager is told a launch began, then an
 * AssetManagerExecutor fetches the library from Config.ONLINE_LINK. A successful load fills the
 * static section and promoted-app lists and PlaylistCatalog's offline tracks, then starts the ad
 * load. Success and failure both lead to the consent flow, and either consent outcome schedules
 * the jump to ActivityLanguageChoice after Config.SPLASH_TIME seconds. When the load fails, the
 * static lists keep whatever they held before, which is empty on a first launch. The delayed jump
 * is posted on a main-thread handler so that onDestroy can cancel it.
 */
package com.mivorio.dev540689.app524253.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mivorio.dev540689.app524253.AdManager.AppOpenAdManager;
import com.mivorio.dev540689.app524253.AdManager.ConsentManager.ConsentManager;
import com.mivorio.dev540689.app524253.AdManager.ConsentManager.ConsentStatus;
import com.mivorio.dev540689.app524253.Config;
import com.mivorio.dev540689.app524253.Helper.ApplicationPrefs;
import com.mivorio.dev540689.app524253.Helper.AssetManagerExecutor;
import com.mivorio.dev540689.app524253.Helper.PlaylistCatalog;
import com.mivorio.dev540689.app524253.Interfaces.OnConnectionListener;
import com.mivorio.dev540689.app524253.Models.AudioModel;
import com.mivorio.dev540689.app524253.Models.OnlineSection;
import com.mivorio.dev540689.app524253.Models.PromotedApp;
import com.mivorio.dev540689.app524253.QuranApplication;
import com.mivorio.dev540689.app524253.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: loads the library (hosted link, else the bundled Data.json), runs the consent
 * flow and the app-open ad setup, waits Config.SPLASH_TIME seconds, then opens the language choice,
 * which goes on home once the language is set up.
 */
public class ActivitySplash extends AppCompatActivity {

    /**
     * Read by getOnlineSection and by PlaylistCatalog. A successful load assigns a new copy here
     * instead of changing the existing list.
     */
    public static List<OnlineSection> onlineSections = new ArrayList<>();
    public static List<PromotedApp> moreAppsList = new ArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Linear search by section id that returns the first match. It returns null when no section
     * has that id, which includes the time before any library has loaded.
     */
    public static OnlineSection getOnlineSection(String id) {
        for (OnlineSection section : onlineSections) {
            if (section.getId().equals(id)) return section;
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // A notification prompt put off with "Not now" is offered again once per launch.
        new ApplicationPrefs(this).clearNotificationChoiceDeferred();
        AppOpenAdManager appOpenAdManager = ((QuranApplication) getApplication()).getAppOpenAdManager();
        // beginLaunch runs on every launch, before the load starts. loadAd follows only from the
        // success callback.
        appOpenAdManager.beginLaunch();
        new AssetManagerExecutor(this, Config.ONLINE_LINK).setOnConnectionListener(new OnConnectionListener() {
            @Override
            public void onConnectionSuccessful(List<AudioModel> offlineTracks, List<PromotedApp> promotedAppItems,
                                               List<OnlineSection> sections) {
                // Copies are stored, so later changes the executor makes to its own lists never
                // reach these shared fields.
                onlineSections = new ArrayList<>(sections);
                moreAppsList = new ArrayList<>(promotedAppItems);
                PlaylistCatalog.setOfflineTracks(offlineTracks);
                // The ad settings are in the preferences only now.
                appOpenAdManager.loadAd();
                askConsent();
            }

            @Override
            public void onConnectionFailed(String message) {
                // The message is shown, but the launch still goes on to consent and the next
                // screen.
                Toast.makeText(ActivitySplash.this, message, Toast.LENGTH_LONG).show();
                askConsent();
            }
        });
    }

    private void askConsent() {
        new ConsentManager(this).setConsentStatus(new ConsentStatus() {
            @Override
            public void ConsentError(String error) {
                openNextScreen();
            }

            @Override
            public void ConsentSuccessfully(String ok) {
                openNextScreen();
            }
        });
    }

    /**
     * Both consent outcomes end here. The delay is in seconds, so a SPLASH_TIME of 3 waits 3000
     * ms. The isFinishing/isDestroyed check drops the jump if the screen was left during the wait.
     */
    private void openNextScreen() {
        handler.postDelayed(() -> {
            if (isFinishing() || isDestroyed()) return;
            startActivity(new Intent(this, ActivityLanguageChoice.class));
            finish();
        }, Config.SPLASH_TIME * 1000L);
    }

    @Override
    protected void onDestroy() {
        // Cancels a pending jump, so a destroyed splash never starts the language screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
