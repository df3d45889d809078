/*
 * Robolectric tests of the ad layer, driven the way the screens use it. Each test first moves the
 * clock forward and writes a full set of ad settings into ApplicationPrefs. network() points every
 * ad kind at one of the keys "ad", "fan" or "app", and fill() switches whether the SDK test hooks
 * return ads. Screens come from screen() and home(), and queued callbacks run only when the main
 * looper is drained with idle() or idleFor. The assertions read view visibility, the latest
 * DialogAd and Robolectric's queue of started activities.
 */
package com.mivorio.dev540689.app524253;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.applovin.sdk.AppLovinSdk;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;
import com.mivorio.dev540689.app524253.Activities.ActivityHome;
import com.mivorio.dev540689.app524253.Activities.ActivityList;
import com.mivorio.dev540689.app524253.Activities.MenuHome;
import com.mivorio.dev540689.app524253.AdManager.AdManager;
import com.mivorio.dev540689.app524253.AdManager.AdNetwork.AdMobManager;
import com.mivorio.dev540689.app524253.AdManager.AdNetwork.ApplovinManager;
import com.mivorio.dev540689.app524253.AdManager.AdNetwork.FacebookManager;
import com.mivorio.dev540689.app524253.AdManager.AppOpenAdManager;
import com.mivorio.dev540689.app524253.AdManager.ConsentManager.ConsentManager;
import com.mivorio.dev540689.app524253.AdManager.ConsentManager.ConsentStatus;
import com.mivorio.dev540689.app524253.AdManager.DialogAd;
import com.mivorio.dev540689.app524253.AdManager.InterfaceAd.AdMob.OnRewardMobListener;
import com.mivorio.dev540689.app524253.AdManager.InterfaceAd.AppLovin.OnRewardApplovinEarned;
import com.mivorio.dev540689.app524253.AdManager.InterfaceAd.Facebook.OnRewardFacebookListener;
import com.mivorio.dev540689.app524253.AdManager.NativeAdPlacement;
import com.mivorio.dev540689.app524253.Adapters.Holder.HolderNative;
import com.mivorio.dev540689.app524253.Helper.ApplicationPrefs;
import com.mivorio.dev540689.app524253.Models.AudioModel;
import com.mivorio.dev540689.app524253.services.OnPlayerListener;
import com.mivorio.dev540689.app524253.services.PlayerMediaService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Job 25 through AdManager as the screens call it, on the SDK stand-ins (no fill unless a test
 * turns fill on). MenuHome (started by intent, as a home row does) builds its banner and native
 * slot on resume and serves as the screen for the other ad kinds; home rows show interstitials.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * The keys the network setters accept, one per SDK. The order also fixes the loop order in
     * each test.
     */
    private static final String[] NETWORKS = {"ad", "fan", "app"};
    /** AdManager's frequency gate is static: each test starts a day later than the one before. */
    private static int days;

    /**
     * Every screen built here, closed in tearDown so that activities do not carry over into the
     * next test.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private final ApplicationPrefs prefs = new ApplicationPrefs(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() {
        // The step grows with each test (1 day, then 2 more, and so on), so the last ad time
        // recorded by an earlier test is always far in the past.
        ShadowSystemClock.advanceBy(Duration.ofDays(++days));
        // What AssetManagerExecutor.readSettings writes for a library with every unit filled in.
        prefs.setAdsEnabled(true);
        prefs.setAdTestMode(false);
        prefs.setAcceptPrivacy(true);
        // An interval of 1 with 0 seconds is the loosest gate, and the interstitial tests count
        // their clicks against it.
        prefs.setAdInterval(1);
        prefs.setInterstitialIntervalSeconds(0);
        prefs.setAdMobBanner("mob-banner");
        prefs.setAdMobInterstitial("mob-interstitial");
        prefs.setAdMobNative("mob-native");
        prefs.setAdMobReward("mob-reward");
        prefs.setAdMobOpenAd("mob-open");
        prefs.setFacebookBanner("fan-banner");
        prefs.setFacebookInterstitial("fan-interstitial");
        prefs.setFacebookNative("fan-native");
        prefs.setFacebookReward("fan-reward");
        prefs.setApplovinBanner("max-banner");
        prefs.setApplovinInterstitial("max-interstitial");
        prefs.setApplovinNative("max-native");
        prefs.setApplovinReward("max-reward");
        prefs.setApplovinOpenAd("max-open");
    }

    @After
    public void tearDown() {
        // Fill is static SDK state, so it is reset to off before the next test.
        fill(false);
        for (ActivityController<?> controller : controllers) controller.close();
    }

    // MenuHome.onResume: adManager.buildBanner().
    @Test
    public void bannerFillsItsSlotOrHidesOnNoFill() {
        // Each network is tried both filled and unfilled, which builds six new screens.
        for (String network : NETWORKS) {
            network(network);
            for (boolean filled : new boolean[]{true, false}) {
                fill(filled);
                MenuHome screen = screen();
                String state = network + (filled ? " filled" : " no fill");
                // Filled: the slot shows and holds exactly one ad view. No fill: the slot is gone
                // and the container is empty. In both cases the shimmer ends up gone.
                assertEquals(state, filled ? View.VISIBLE : View.GONE, visibility(screen, R.id.bodyBanner));
                assertEquals(state, filled ? View.VISIBLE : View.GONE, visibility(screen, R.id.adView));
                assertEquals(state, View.GONE, visibility(screen, R.id.shimmerBanner));
                assertEquals(state, filled ? 1 : 0, ((ViewGroup) screen.findViewById(R.id.adView)).getChildCount());
            }
        }
        // With ads off, even a filled network leaves the banner body gone.
        prefs.setAdsEnabled(false);
        fill(true);
        assertEquals(View.GONE, visibility(screen(), R.id.bodyBanner));
    }

    // MenuHome.onResume: adManager.buildNative(); AdapterUnified/DuaBrowseAdapter bind ad rows.
    @Test
    public void nativeRowsAndTheNativeSlotBindALoadedAdOrHide() {
        for (String network : NETWORKS) {
            network(network);
            for (boolean filled : new boolean[]{true, false}) {
                fill(filled);
                MenuHome screen = screen();
                String state = network + (filled ? " filled" : " no fill");
                assertEquals(state, filled, showsTitle(screen.findViewById(R.id.bodyNative), network));
                assertEquals(state, View.GONE, visibility(screen, R.id.shimmerNative));

                // A second AdManager on the same screen drives the recycler path that list
                // adapters use.
                AdManager ads = new AdManager(screen);
                HolderNative row = adRow(screen);
                assertTrue(state, ads.isNativeNetworkAvailable());
                ads.buildNativeRecyclerview(row.templateView, row.networkContainer, row.shimmer, row.bodyNative);
                // The shimmer is visible right after the call, before idle() runs the load
                // callbacks.
                assertEquals(state, View.VISIBLE, row.shimmer.getVisibility());
                idle();
                assertEquals(state, filled, showsTitle(row.bodyNative, network));
                assertEquals(state, View.GONE, row.shimmer.getVisibility());
            }
        }
        prefs.setAdsEnabled(false);
        fill(true);
        MenuHome screen = screen();
        assertEquals(View.GONE, visibility(screen, R.id.bodyNative));
        AdManager ads = new AdManager(screen);
        HolderNative row = adRow(screen);
        // With ads off, the native network reports unavailable and the row body is hidden.
        assertFalse(ads.isNativeNetworkAvailable());
        ads.buildNativeRecyclerview(row.templateView, row.networkContainer, row.shimmer, row.bodyNative);
        assertEquals(View.GONE, row.bodyNative.getVisibility());
    }

    // A home row: adManager.showInterstitial(null, () -> startActivity(intent)).
    @Test
    public void interstitialShowsDialogAdForTwoSecondsThenTheAdThenOpensTheRow() {
        fill(true);
        for (String network : NETWORKS) {
            network(network);
            ActivityHome home = home();   // privacy accepted: onCreate preloads the interstitial
            int clicks = 0;
            // Clicks until the dialog appears, at most three times.
            while (!dialogAdShowing() && clicks < 3) {
                homeRow(home).performClick();
                clicks++;
            }
            // The gate lets every third click through (IntervalClick 1 counts as 3); the clicks it
            // holds back open the row at once.
            assertTrue(network, dialogAdShowing());
            // Only "fan" and "app" must take exactly three clicks; "ad" only has to show within
            // three.
            if (!network.equals("ad")) assertEquals(network, 3, clicks);
            // Every click before the one that showed the dialog opened the row at once.
            for (int held = 1; held < clicks; held++) assertNotNull(network, shadowOf(home).getNextStartedActivity());
            // At 1900 ms the dialog still shows and nothing has started. 200 ms more passes two
            // seconds, so the dialog closes, the ad runs and then the row opens.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
            assertTrue(network, dialogAdShowing());
            assertNull(network, shadowOf(home).getNextStartedActivity());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            assertFalse(network, dialogAdShowing());
            assertEquals(network, ActivityList.class.getName(),
                    shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        // Without fill, no click ever shows the dialog, and every click opens the row at once.
        fill(false);
        ActivityHome home = home();
        for (int click = 1; click <= 3; click++) {
            homeRow(home).performClick();
            assertFalse(dialogAdShowing());
            assertNotNull(shadowOf(home).getNextStartedActivity());
        }
    }

    // While the interstitial shows, the playing track pauses; it resumes when the ad closes.
    @Test
    public void interstitialPausesPlaybackWhileShownThenResumes() throws Exception {
        fill(true);
        network("ad");
        // The service is created directly, and the listener records each play state it reports.
        ServiceController<PlayerMediaService> service = Robolectric.buildService(PlayerMediaService.class).create();
        List<Boolean> playing = new ArrayList<>();
        service.get().setOnPlayerListener(new OnPlayerListener() {
            @Override public void onPlayerLoading() { }
            @Override public void onPlayerReady() { }
            @Override public void onPlayerError(String error) { }
            @Override public void onPlayerStatus(boolean isPlaying, AudioModel model) { playing.add(isPlaying); }
        });
        ActivityHome home = home();
        service.get().setPlaylist(AudioTest.offline());
        service.get().setRepeat(true);
        service.get().playTrack(0);
        // Waits until the service reports playing before the ad is triggered.
        AudioTest.await(() -> service.get().isPlaying());
        for (int clicks = 0; clicks < 3 && !dialogAdShowing(); clicks++) homeRow(home).performClick();
        assertTrue(service.get().isPlaying());
        // Only the states reported after the dialog is up are kept. The 2100 ms cover the dialog
        // and the ad, giving one pause and then one resume.
        playing.clear();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(Arrays.asList(false, true), playing);
        assertTrue(service.get().isPlaying());
        service.destroy();
    }

    @Test
    public void frequencyGateHoldsInterstitialsBackByClickCountAndTime() {
        network("ad");
        fill(true);
        MenuHome screen = screen();
        AdManager ads = new AdManager(screen);
        // Loads an interstitial ahead of time, so the first showInterstitial has one ready.
        ads.buildInterstitial();
        idle();
        int[] runs = {0};
        for (int click = 0; click < 3 && !dialogAdShowing(); click++) ads.showInterstitial(null, () -> runs[0]++);
        assertTrue(dialogAdShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));   // shown; the next ad loaded

        // A stricter gate: four clicks and 60 seconds between ads.
        prefs.setAdInterval(4);
        prefs.setInterstitialIntervalSeconds(60);
        int before = runs[0];
        for (int click = 1; click <= 4; click++) {   // 1-3: count; 4: only ~3 s since the last ad
            ads.showInterstitial(null, () -> runs[0]++);
            assertFalse("click " + click, dialogAdShowing());
            // Each held-back click still runs its action at once.
            assertEquals(before + click, runs[0]);
        }
        ShadowSystemClock.advanceBy(Duration.ofSeconds(60));
        ads.showInterstitial(null, () -> runs[0]++);   // the held count is kept: the next click shows
        assertTrue(dialogAdShowing());
        // The click that shows the ad has not run its action yet; the action waits for the ad.
        assertEquals(before + 4, runs[0]);
    }

    // ActivityList / ActivityPlayer unlock a track only on onEarned.
    @Test
    public void rewardedReportsEarnedOrUnavailable() {
        MenuHome screen = screen();
        for (String network : NETWORKS) {
            network(network);
            fill(true);
            // Each call gets a new AdManager on the same screen.
            assertEquals(network, "earned", reward(new AdManager(screen)));
            fill(false);
            assertEquals(network, "unavailable", reward(new AdManager(screen)));
        }
        // A key that matches no network must still report unavailable rather than report nothing.
        network("none");
        assertEquals("unavailable", reward(new AdManager(screen)));
    }

    // Each network's manager, as AdManager.showRewarded drives it: a video watched to the end
    // reports the reward and no skip when it closes.
    @Test
    public void rewardedVideoWatchedToTheEndReportsNoSkip() {
        // Each manager shows its video as soon as it loads. The list records what each one reports
        // when the video closes, and must end with one earned entry per network and no skipped or
        // failed entries.
        fill(true);
        MenuHome screen = screen();
        List<String> calls = new ArrayList<>();
        AdMobManager mob = new AdMobManager(screen);
        mob.setOnRewardMobListener(new OnRewardMobListener() {
            @Override public void onAdRewardLoaded() { mob.showRewardVideo(); }
            @Override public void onEarnedReward() { calls.add("ad earned"); }
            @Override public void onVideoSkipped() { calls.add("ad skipped"); }
            @Override public void onAdRewardFailed(String error) { calls.add("ad failed"); }
        });
        mob.buildRewardVideoAd("mob-reward");
        idle();
        FacebookManager fan = new FacebookManager(screen);
        fan.setOnRewardFacebookListener(new OnRewardFacebookListener() {
            @Override public void onAdRewardLoaded() { fan.showRewardVideo(); }
            @Override public void onEarnedReward() { calls.add("fan earned"); }
            @Override public void onVideoSkipped() { calls.add("fan skipped"); }
            @Override public void onAdRewardFailed(String error) { calls.add("fan failed"); }
        });
        fan.buildRewardFacebook("fan-reward");
        idle();
        ApplovinManager app = new ApplovinManager(screen);
        app.setOnRewardApplovinEarned(new OnRewardApplovinEarned() {
            @Override public void onApplovinRewardLoaded() { app.showRewardVideo(); }
            @Override public void onApplovinEarnedReward() { calls.add("app earned"); }
            @Override public void onApplovinVideoSkipped() { calls.add("app skipped"); }
            @Override public void onApplovinRewardFailed(String error) { calls.add("app failed"); }
        });
        app.buildRewardVideoAd("max-reward");
        idle();
        assertEquals(Arrays.asList("ad earned", "fan earned", "app earned"), calls);
    }

    // ActivitySplash: beginLaunch + loadAd; ActivityHome.onResume: showOnFirstHomeEntry.
    @Test
    public void appOpenAdShowsOnceOnTheFirstHomeEntryWhenFresh() {
        MenuHome home = screen();
        AppOpenAdManager appOpen = ((QuranApplication) home.getApplication()).getAppOpenAdManager();
        fill(true);
        for (String network : NETWORKS) {
            network(network);
            // The "fan" network has no app-open ad, so nothing is posted for it.
            boolean hasAppOpenAd = !network.equals("fan");
            appOpen.beginLaunch();
            appOpen.loadAd();
            idle();
            appOpen.showOnFirstHomeEntry(home);
            // A shown stand-in ad posts its shown and dismissed callbacks.
            assertEquals(network, hasAppOpenAd, !shadowOf(Looper.getMainLooper()).isIdle());
            idle();
            // A second home entry in the same launch shows nothing, so the looper stays idle.
            appOpen.showOnFirstHomeEntry(home);
            assertTrue(network, shadowOf(Looper.getMainLooper()).isIdle());

            // A new launch with a loaded ad, after which the clock is moved past the ad's age
            // limit before the home entry.
            appOpen.beginLaunch();
            appOpen.loadAd();
            idle();
            ShadowSystemClock.advanceBy(Duration.ofHours(4));   // stale by the home entry
            appOpen.showOnFirstHomeEntry(home);
            assertTrue(network, shadowOf(Looper.getMainLooper()).isIdle());
        }
        // Without fill no ad loads, so the home entry posts nothing.
        fill(false);
        network("ad");
        appOpen.beginLaunch();
        appOpen.loadAd();
        idle();
        appOpen.showOnFirstHomeEntry(home);
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
    }

    @Test
    public void consentFlowReportsItsResultOnce() {
        // A MenuHome hosts the consent flow here instead of the splash.
        MenuHome splash = screen();
        List<String> results = new ArrayList<>();
        ConsentManager consent = new ConsentManager(splash);
        consent.setConsentStatus(recorder(results));
        // The result is posted rather than delivered during the call, so the list stays empty
        // until idle().
        assertTrue(results.isEmpty());
        idle();
        // Success adds the plain string the flow reports, here "COMPLETE"; an error would add an
        // entry starting with "error".
        assertEquals(Collections.singletonList("COMPLETE"), results);
        consent.setConsentStatus(recorder(results));   // the flow runs once
        idle();
        assertEquals(1, results.size());

        MenuHome leaving = screen();
        List<String> late = new ArrayList<>();
        new ConsentManager(leaving).setConsentStatus(recorder(late));
        // The host finishes before the posted result runs, so the callback is never called.
        leaving.finish();
        idle();
        assertTrue(late.isEmpty());
    }

    // ActivityList: insertAudioAds(tracks, NativeTimer, NativeMaxCount).
    @Test
    public void nativeAdPlacementGoesAfterEveryNthTrackNeverLastAndCapped() {
        List<AudioModel> seven = new ArrayList<>();
        for (int i = 0; i < 7; i++) seven.add(new AudioModel());
        // Every 3rd track is followed by an ad, and cap 0 means no cap: 7 tracks give TTTATTTAT,
        // while 6 tracks add no ad after the last one. Cap 1 allows a single ad. Interval 1 with
        // cap 2 stops after two ads. Interval 0 inserts none.
        assertEquals("TTTATTTAT", shape(NativeAdPlacement.insertAudioAds(seven, 3, 0)));
        assertEquals("TTTATTT", shape(NativeAdPlacement.insertAudioAds(seven.subList(0, 6), 3, 0)));
        assertEquals("TTTATTTT", shape(NativeAdPlacement.insertAudioAds(seven, 3, 1)));
        assertEquals("TATATTTTT", shape(NativeAdPlacement.insertAudioAds(seven, 1, 2)));
        assertEquals("TTTTTTT", shape(NativeAdPlacement.insertAudioAds(seven, 0, 0)));
    }

    private MenuHome screen() {
        // setup() takes the activity through create, start and resume, so the onResume ad builds
        // have begun; idle() then delivers their results.
        ActivityController<MenuHome> controller = Robolectric.buildActivity(MenuHome.class).setup();
        controllers.add(controller);
        idle();
        return controller.get();
    }

    private ActivityHome home() {
        ActivityController<ActivityHome> controller = Robolectric.buildActivity(ActivityHome.class).setup();
        controllers.add(controller);
        idle();
        return controller.get();
    }

    /** The offline-list row of the home menu, laid out so that it can be clicked. */
    private static View homeRow(ActivityHome home) {
        RecyclerView list = home.findViewById(R.id.ActRecyclerView);
        // A RecyclerView creates view holders only after it is measured and laid out. The 1080 by
        // 4000 pixel box is large enough for the first row.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        // Position 0 is taken as the offline-list row.
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    private static HolderNative adRow(MenuHome screen) {
        return new HolderNative(LayoutInflater.from(screen), screen.findViewById(R.id.ActRecyclerView));
    }

    private static int visibility(Activity screen, int id) {
        return screen.findViewById(id).getVisibility();
    }

    private void network(String network) {
        // Every ad kind uses the same network, so one call switches the whole screen.
        prefs.setBannerNetwork(network);
        prefs.setInterstitialNetwork(network);
        prefs.setNativeNetwork(network);
        prefs.setRewardNetwork(network);
        prefs.setAppOpenNetwork(network);
    }

    private static void fill(boolean fill) {
        // All three SDKs are switched together, so a test never mixes fill states.
        MobileAds.setTestFill(fill);
        AudienceNetworkAds.setTestFill(fill);
        AppLovinSdk.setTestFill(fill);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean dialogAdShowing() {
        // Only the newest dialog is checked, and only a DialogAd that is showing counts.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof DialogAd && dialog.isShowing();
    }

    /** The network's own title view shows text, and it and every parent up to root are visible. */
    private static boolean showsTitle(View root, String network) {
        // Each network fills a different title view; "ad" uses primary.
        int id = network.equals("ad") ? R.id.primary
                : network.equals("fan") ? R.id.native_ad_title : R.id.max_native_title;
        View title = root.findViewById(id);
        if (!(title instanceof TextView) || ((TextView) title).getText().length() == 0) return false;
        // Walks up from the title to root. Any hidden view along the way means the ad does not
        // count as shown.
        for (View view = title; ; view = (View) view.getParent()) {
            if (view.getVisibility() != View.VISIBLE) return false;
            if (view == root) return true;
        }
    }

    private static String reward(AdManager ads) {
        StringBuilder outcome = new StringBuilder();
        ads.showRewarded(new AdManager.RewardCallback() {
            // canShow returns true, so showRewarded goes ahead. The outcome names whichever
            // callback ran, and stays empty if neither ran before idle() returns.
            @Override public boolean canShow() { return true; }
            @Override public void onEarned() { outcome.append("earned"); }
            @Override public void onUnavailable() { outcome.append("unavailable"); }
        });
        idle();
        return outcome.toString();
    }

    private static ConsentStatus recorder(List<String> results) {
        return new ConsentStatus() {
            // Errors get a prefix, so they cannot be mistaken for a success string.
            @Override public void ConsentError(String error) { results.add("error " + error); }
            @Override public void ConsentSuccessfully(String ok) { results.add(ok); }
        };
    }

    private static String shape(List<AudioModel> rows) {
        StringBuilder shape = new StringBuilder();
        // A marks an ad row and T a track row.
        for (AudioModel row : rows) shape.append(row.hasNativeAd() ? 'A' : 'T');
        return shape.toString();
    }
}
