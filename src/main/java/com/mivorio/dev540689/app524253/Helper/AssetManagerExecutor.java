/*
 * Loads the audio track list, promoted apps, online sections, ad settings and update info from a
 * hosted JSON document. It falls back to the Data.json asset when the link is blank, the request
 * fails or the remote JSON cannot be parsed. Loading runs once, on a background thread started by
 * the first non-null listener registration. Parsing writes settings into ApplicationPrefs and
 * fills three lists, and the outcome is then posted to the UI thread. Failure of the bundled data
 * is reported through onConnectionFailed with the exception message.
 */
package com.mivorio.dev540689.app524253.Helper;

import android.app.Activity;
import android.util.Log;

import com.mivorio.dev540689.app524253.BuildConfig;
import com.mivorio.dev540689.app524253.Config;
import com.mivorio.dev540689.app524253.Interfaces.OnConnectionListener;
import com.mivorio.dev540689.app524253.Models.AudioModel;
import com.mivorio.dev540689.app524253.Models.OnlineSection;
import com.mivorio.dev540689.app524253.Models.PromotedApp;
import com.mivorio.dev540689.app524253.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssetManagerExecutor {

    private static final String TAG = "AssetManagerExecutor";
    private final String link;
    /**
     * The three lists are filled on the loader thread and handed to the listener by reference.
     * Each parse clears them first, so a failed remote attempt leaves no half-filled entries for
     * the fallback.
     */
    private final List<AudioModel> offlineList = new ArrayList<>();
    private final List<PromotedApp> appsList = new ArrayList<>();
    private final List<OnlineSection> onlineSections = new ArrayList<>();
    private final Activity activity;
    private final ApplicationPrefs prefs;
    private OnConnectionListener listener;
    /**
     * Set once the loader thread starts and never reset. Later registrations only change which
     * listener receives the result.
     */
    private boolean started;

    public AssetManagerExecutor(Activity activity, String link) {
        this.activity = activity;
        this.link = link;
        prefs = new ApplicationPrefs(activity.getApplicationContext());
    }

    public void setOnConnectionListener(OnConnectionListener listener) {
        this.listener = listener;
        // A null listener does not start loading, but a later non-null one does. Because the
        // publish methods read the field on the UI thread, replacing the listener before the
        // result arrives redirects it to the new one.
        if (started || listener == null) return;
        started = true;
        new Thread(this::load, "library-loader").start();
    }

    private void load() {
        // A null or blank link skips the network entirely and goes straight to the bundled asset.
        String remote = link == null || link.trim().isEmpty() ? null : fetchRemote();
        if (remote != null) {
            try {
                JSONObject root = new JSONObject(remote);
                parseLibrary(root);
                // UpdateControl may be absent. In that case optJSONObject returns null, and that
                // null is what reaches UpdateConfig.fromJson.
                applyUpdate(UpdateConfig.fromJson(root.optJSONObject("UpdateControl")));
                publishSuccess();
                return;
            } catch (Exception exception) {
                // Any exception lands here, including a missing required key, and falls through to
                // the bundled data. Settings already written to prefs remain until the bundled
                // parse overwrites them.
                Log.w(TAG, "Hosted library unavailable; using bundled data", exception);
            }
        }
        // Fall back to the JSON bundled in the assets
        try {
            JSONObject root = new JSONObject(readBundledJson());
            parseLibrary(root);
            applyUpdate(UpdateConfig.fromJson(root.optJSONObject("UpdateControl")));
            publishSuccess();
        } catch (Exception exception) {
            Log.e(TAG, "Could not load bundled library", exception);
            // getMessage can be null for some exceptions, and that null is passed on to the
            // listener as is.
            publishFailure(exception.getMessage());
        }
    }

    private void applyUpdate(UpdateConfig update) {
        // All four update fields are rewritten on every successful load, replacing update data
        // from any earlier run.
        prefs.setUpdateUrl(update.updateUrl);
        prefs.setUpdateTitle(update.title);
        prefs.setUpdateMessage(update.message);
        // Whether the update is shown is decided against this build's version code.
        prefs.setUpdateAvailable(update.shouldShow(BuildConfig.VERSION_CODE));
    }

    private void parseLibrary(JSONObject root) throws JSONException {
        // Both required roots are read before clearLists. A document missing AdsController or
        // playList therefore throws without discarding previous results.
        JSONObject ads = root.getJSONObject("AdsController");
        JSONArray localTracks = root.getJSONArray("playList");
        clearLists();
        readSettings(ads);
        readOfflineTracks(localTracks);
        onlineSections.addAll(OnlineSection.parse(
                root,
                activity.getString(R.string.Name_ChyAKH)
        ));
        // AppsPromote is required too. Its absence throws after the settings and tracks have
        // already been applied.
        readPromotedApps(root.getJSONArray("AppsPromote"));
    }

    private void clearLists() {
        offlineList.clear();
        appsList.clear();
        onlineSections.clear();
    }

    private void readSettings(JSONObject object) throws JSONException {
        prefs.setAdsEnabled(object.optBoolean("AdsEnabled", true));
        prefs.setAdTestMode(object.optBoolean("TestMode", false));
        prefs.setBannerNetwork(object.optString("BannerNetwork", "ad"));
        prefs.setInterstitialNetwork(object.optString("InterstitialNetwork", "ad"));
        prefs.setNativeNetwork(object.optString("NativeNetwork", "ad"));
        prefs.setRewardNetwork(object.optString("RewardNetwork", "ad"));
        // When AppOpenNetwork is missing, its default depends on the open-ad id: an empty id gives
        // "none", and any id gives "ad".
        prefs.setAppOpenNetwork(object.optString(
                "AppOpenNetwork",
                object.optString("AdMob_OpenAd", "").isEmpty() ? "none" : "ad"
        ));
        // IntervalClick, NativeTimer, RateTime, PrivacyUrl, webUrl and three of the ad ids are
        // read with get methods, so a missing one aborts the parse midway. The optional fields use
        // opt defaults instead.
        prefs.setAdInterval(object.getInt("IntervalClick"));
        prefs.setInterstitialIntervalSeconds(
                object.optInt("InterstitialIntervalSeconds", 120)
        );
        prefs.setAdMobBanner(object.getString("AdMob_Banner"));
        prefs.setAdMobInterstitial(object.getString("AdMob_InterstitialAd"));
        prefs.setAdMobOpenAd(object.optString("AdMob_OpenAd", ""));
        prefs.setAdMobNative(object.getString("AdMob_Native"));
        prefs.setAdMobReward(object.optString("AdMob_RewardedAd", ""));
        prefs.setFacebookBanner(object.optString("Facebook_Banner", ""));
        prefs.setFacebookInterstitial(object.optString("Facebook_InterstitialAd", ""));
        prefs.setFacebookNative(object.optString("Facebook_Native", ""));
        prefs.setFacebookReward(object.optString("Facebook_RewardedAd", ""));
        prefs.setApplovinBanner(object.optString("Applovin_Banner", ""));
        prefs.setApplovinInterstitial(object.optString("Applovin_InterstitialAd", ""));
        prefs.setApplovinNative(object.optString("Applovin_Native", ""));
        prefs.setApplovinReward(object.optString("Applovin_RewardedAd", ""));
        prefs.setApplovinOpenAd(object.optString("Applovin_OpenAd", ""));
        prefs.setNativeTimer(object.getInt("NativeTimer"));
        prefs.setNativeMaxCount(object.optInt("NativeMaxCount", 0));
        prefs.setRateTime(object.getInt("RateTime"));
        prefs.setPrivacyUrl(object.getString("PrivacyUrl"));
        prefs.setWebUrl(object.getString("webUrl"));
        prefs.setDeveloperName(object.optString("DeveloperName", "quran+karim+mp3"));
        prefs.setContactEmail(object.optString("ContactEmail", "support@app.example"));
    }

    private void readOfflineTracks(JSONArray array) throws JSONException {
        for (int index = 0; index < array.length(); index++) {
            JSONObject item = array.getJSONObject(index);
            // The fallback name is the track field followed by the fixed extension from Config.
            String fallback = item.getString("track") + Config.AMR;
            String file = item.optString("audioFile", fallback);
            // Only accept plain audio file names; anything else uses the track-based name
            if (!file.matches("[A-Za-z0-9_-]+\\.(amr|mp3|m4a|ogg|wav)")) file = fallback;
            // "surah_1.mp3" passes the pattern and is kept. "../x.mp3" or "a b.mp3" fails it and
            // is replaced by the track-based name, so the URI always points inside the audio asset
            // folder.
            String uri = "file:///android_asset/" + Config.AUDIO_ASSET_FOLDER + file;
            // The list position is passed both to AudioLibraryData.trackNumber and as an argument
            // of its own. The locked flag defaults to false.
            offlineList.add(new AudioModel(
                    item.getString("title"), AudioLibraryData.trackNumber(item, index),
                    item.getString("titleEn"), item.getString("Version"),
                    "file:///android_asset/" + item.getString("Ico"), uri,
                    index, 1, item.optBoolean("locked", false)
            ));
        }
    }

    private void readPromotedApps(JSONArray array) throws JSONException {
        for (int index = 0; index < array.length(); index++) {
            JSONObject item = array.getJSONObject(index);
            // Each promoted app needs all four fields, and a single missing one fails the whole
            // parse.
            appsList.add(new PromotedApp(
                    item.getString("name"), item.getString("icon"),
                    item.getString("download"), item.getString("packageName")
            ));
        }
    }

    private String fetchRemote() {
        HttpURLConnection connection = null;
        try {
            // The refresh parameter is joined with "&" when the link already has a query, so
            // "lib.json?v=2" becomes "lib.json?v=2&refresh=" followed by the current millis.
            String separator = link.contains("?") ? "&" : "?";
            // Timestamp parameter keeps caches from serving a stale copy
            connection = (HttpURLConnection) new URL(
                    link + separator + "refresh=" + System.currentTimeMillis()
            ).openConnection();
            // Waits of at most 10 seconds to connect and 15 seconds per read bound how long the
            // loader blocks before falling back.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            connection.setUseCaches(false);
            connection.setRequestProperty("Cache-Control", "no-cache, no-store");
            connection.setRequestProperty("Pragma", "no-cache");
            connection.setRequestMethod("GET");
            // Any status other than 200 returns null and triggers the bundled fallback. The
            // finally block still disconnects.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            try (InputStream stream = connection.getInputStream()) {
                return readText(stream);
            }
        } catch (IOException exception) {
            // MalformedURLException is a subclass of IOException, so a malformed link also ends
            // here and returns null.
            Log.w(TAG, "Could not fetch hosted library", exception);
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    private String readBundledJson() throws IOException {
        // A missing asset throws IOException, which load's final catch reports as a failure.
        try (InputStream stream = activity.getAssets().open("Data.json")) {
            return readText(stream);
        }
    }

    private String readText(InputStream stream) throws IOException {
        StringBuilder builder = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(stream, StandardCharsets.UTF_8)
        )) {
            // Text is read in 8192-char chunks, decoded as UTF-8, until read returns -1 at end of
            // stream.
            char[] buffer = new char[8192];
            int count;
            while ((count = reader.read(buffer)) != -1) {
                builder.append(buffer, 0, count);
            }
        }
        return builder.toString();
    }

    private void publishSuccess() {
        // The listener is looked up when the runnable runs on the UI thread, so the latest
        // registration receives the lists and a null listener is skipped.
        activity.runOnUiThread(() -> {
            if (listener != null) {
                listener.onConnectionSuccessful(offlineList, appsList, onlineSections);
            }
        });
    }

    private void publishFailure(String message) {
        // Failure is delivered the same way as success, on the UI thread and only when a listener
        // is currently set.
        activity.runOnUiThread(() -> {
            if (listener != null) listener.onConnectionFailed(message);
        });
    }
}
