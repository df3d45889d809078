/*
 * Keeps app settings, ad configuration and one-time onboarding flags in one private
 * SharedPreferences file, each value under a fixed string key. Every setter opens an editor and
 * calls apply(), so a read right after a write in the same process sees the new value while the
 * disk write may still be pending. Getters supply a default when a key is absent. A few getters
 * also clamp or validate the stored value, so callers get a usable result even when the stored
 * data is out of range or blank. Instances keep no values of their own, so any number of them
 * built on the same file read and write the same store.
 */
package com.mivorio.dev540689.app524253.Helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Patterns;

/**
 * Each method is a single read or a single edit of the backing store. Nothing is cached in the
 * object, so two instances created from different contexts never disagree.
 */
public class ApplicationPrefs {

    // Google AdMob Settings
    private static final String ADMOB_BANNER            = "AdMobBanner";
    /**
     * These strings are the names actually persisted on disk. Renaming one orphans the values
     * already saved under the old name, and the matching getter then returns its default until the
     * value is written again.
     */
    private static final String ADMOB_INTERSTITIAL      = "AdMobInterstitial";
    private static final String ADMOB_OPEN_AD           = "AdMobOpenAd";
    private static final String ADMOB_NATIVE            = "AdMobNative";
    private static final String ADMOB_REWARD            = "AdMobReward";

    // Meta Facebook Settings
    private static final String FACEBOOK_BANNER         = "Facebook_Banner";
    private static final String FACEBOOK_INTERSTITIAL   = "Facebook_Interstitial";
    private static final String FACEBOOK_NATIVE         = "Facebook_Native";
    private static final String FACEBOOK_REWARD         = "Facebook_RewardedAd";

    // Applovin Settings
    private static final String APPLOVIN_BANNER         = "ApplovinBanner";
    private static final String APPLOVIN_INTERSTITIAL   = "ApplovinInterstitial";
    private static final String APPLOVIN_OPEN_AD        = "ApplovinOpenAd";
    private static final String APPLOVIN_NATIVE         = "ApplovinNative";
    private static final String APPLOVIN_REWARD         = "ApplovinReward";

    // Ads and app state settings
    private static final String BANNER_NETWORK          = "BannerNetwork";
    /**
     * Network selector keys hold one choice per ad format. They are written by the library loader
     * from the downloaded or bundled settings.
     */
    private static final String INTERSTITIAL_NETWORK    = "InterstitialNetwork";
    private static final String NATIVE_NETWORK          = "NativeNetwork";
    private static final String REWARD_NETWORK          = "RewardNetwork";
    private static final String APP_OPEN_NETWORK        = "AppOpenNetwork";
    private static final String AD_TEST_MODE            = "AdTestMode";
    private static final String ADS_ENABLED             = "AdsEnabled";
    private static final String AD_INTERVAL             = "AdInterval";
    private static final String INTERSTITIAL_INTERVAL_SECONDS = "InterstitialIntervalSeconds";
    private static final String ACCEPT_PRIVACY          = "AcceptPrivacy";
    private static final String LANGUAGE_SETUP_COMPLETED = "LanguageSetupCompleted";
    private static final String NOTIFICATION_PERMISSION_REQUESTED = "NotificationPermissionRequested";
    private static final String NOTIFICATION_CHOICE_COMPLETED = "NotificationChoiceCompleted";
    private static final String NOTIFICATION_CHOICE_DEFERRED  = "NotificationChoiceDeferred";
    private static final String PLAYER_NOTIFICATIONS_ACCEPTED = "PlayerNotificationsAccepted";
    /**
     * The player and update keys start in lowercase, unlike most others. The spelling is what is
     * stored, so it must stay as written for existing values to be found.
     */
    private static final String PLAYER_REPEAT           = "playerRepeat";
    private static final String PLAYER_RANDOM           = "playerRandom";
    private static final String SLEEP_SELECTED_MINUTES  = "sleepSelectedMinutes";
    private static final String UPDATE_URL              = "updateUrl";
    private static final String UPDATE_TITLE            = "updateTitle";
    private static final String UPDATE_MESSAGE          = "updateMessage";
    private static final String UPDATE_AVAILABLE        = "updateAvailable";

    // Native ad and app info settings
    private static final String NATIVE_TIMER            = "NativeTimer";
    private static final String NATIVE_MAX_COUNT        = "NativeMaxCount";
    private static final String RATE_TIME               = "RateTime";
    private static final String PRIVACY_URL             = "PrivacyUrl";
    private static final String WEB_URL                 = "webUrl";
    private static final String DEVELOPER_NAME          = "DeveloperName";
    private static final String CONTACT_EMAIL           = "ContactEmail";

    /**
     * Single backing store used by every getter and setter, opened once in the constructor.
     */
    private final SharedPreferences prefs;

    public ApplicationPrefs(Context context) {
        // The file name is fixed and the mode restricts it to this app. Every instance therefore
        // shares one store, whichever Context built it.
        prefs = context.getSharedPreferences("AdController", Context.MODE_PRIVATE);
    }

    public void setAcceptPrivacy(boolean accept) {
        prefs.edit().putBoolean(ApplicationPrefs.ACCEPT_PRIVACY, accept).apply();
    }

    public boolean isAcceptPrivacy() {
        return prefs.getBoolean(ApplicationPrefs.ACCEPT_PRIVACY, false);
    }

    /**
     * When the language flag was never written, the default is whether the privacy key exists at
     * all. An install that already stored a privacy answer, true or false, thus counts as having
     * finished language setup. Once the flag itself is stored, it alone decides.
     */
    public boolean hasCompletedLanguageSetup() {
        return prefs.getBoolean(
                ApplicationPrefs.LANGUAGE_SETUP_COMPLETED,
                prefs.contains(ApplicationPrefs.ACCEPT_PRIVACY)
        );
    }

    public void setLanguageSetupCompleted() {
        prefs.edit().putBoolean(ApplicationPrefs.LANGUAGE_SETUP_COMPLETED, true).apply();
    }

    /**
     * False until setPlayerNotificationsAccepted has run. There is no method here that sets it
     * back to false.
     */
    public boolean hasAcceptedPlayerNotifications() {
        return prefs.getBoolean(ApplicationPrefs.PLAYER_NOTIFICATIONS_ACCEPTED, false);
    }

    public void setPlayerNotificationsAccepted() {
        prefs.edit().putBoolean(ApplicationPrefs.PLAYER_NOTIFICATIONS_ACCEPTED, true).apply();
    }

    public boolean wasNotificationPermissionRequested() {
        return prefs.getBoolean(ApplicationPrefs.NOTIFICATION_PERMISSION_REQUESTED, false);
    }

    public boolean hasCompletedNotificationChoice() {
        return prefs.getBoolean(ApplicationPrefs.NOTIFICATION_CHOICE_COMPLETED, false);
    }

    /**
     * Completing the choice also removes the deferred flag in the same edit.
     * isNotificationChoiceDeferred therefore returns false afterwards without a separate call.
     */
    public void setNotificationChoiceCompleted() {
        prefs.edit()
                .putBoolean(ApplicationPrefs.NOTIFICATION_CHOICE_COMPLETED, true)
                .remove(ApplicationPrefs.NOTIFICATION_CHOICE_DEFERRED)
                .apply();
    }

    /**
     * Returns false when the key is missing, which is the state after
     * clearNotificationChoiceDeferred or setNotificationChoiceCompleted.
     */
    public boolean isNotificationChoiceDeferred() {
        return prefs.getBoolean(ApplicationPrefs.NOTIFICATION_CHOICE_DEFERRED, false);
    }

    /**
     * Deferral is only ever stored as true. It is undone by removing the key, not by writing
     * false.
     */
    public void deferNotificationChoice() {
        prefs.edit().putBoolean(ApplicationPrefs.NOTIFICATION_CHOICE_DEFERRED, true).apply();
    }

    public void clearNotificationChoiceDeferred() {
        prefs.edit().remove(ApplicationPrefs.NOTIFICATION_CHOICE_DEFERRED).apply();
    }

    /**
     * A one-way flag like the other notification markers. Once set, it stays true because nothing
     * here clears it.
     */
    public void setNotificationPermissionRequested() {
        prefs.edit().putBoolean(ApplicationPrefs.NOTIFICATION_PERMISSION_REQUESTED, true).apply();
    }

    public void setUpdateUrl(String value) {
        prefs.edit().putString(ApplicationPrefs.UPDATE_URL, value).apply();
    }

    /**
     * Returns an empty string when no update data has been saved. The same holds for the title and
     * message getters below.
     */
    public String getUpdateUrl() {
        return prefs.getString(ApplicationPrefs.UPDATE_URL, "");
    }

    public void setUpdateTitle(String value) {
        prefs.edit().putString(ApplicationPrefs.UPDATE_TITLE, value).apply();
    }

    public String getUpdateTitle() {
        return prefs.getString(ApplicationPrefs.UPDATE_TITLE, "");
    }

    public void setUpdateMessage(String value) {
        prefs.edit().putString(ApplicationPrefs.UPDATE_MESSAGE, value).apply();
    }

    public String getUpdateMessage() {
        return prefs.getString(ApplicationPrefs.UPDATE_MESSAGE, "");
    }

    public void setUpdateAvailable(boolean value) {
        prefs.edit().putBoolean(ApplicationPrefs.UPDATE_AVAILABLE, value).apply();
    }

    /**
     * False until a stored true says otherwise. The loader rewrites this on every successful
     * parse.
     */
    public boolean isUpdateAvailable() {
        return prefs.getBoolean(ApplicationPrefs.UPDATE_AVAILABLE, false);
    }

    public void setBannerNetwork(String value) {
        prefs.edit().putString(ApplicationPrefs.BANNER_NETWORK, value).apply();
    }

    public String getBannerNetwork() {
        // The network getters return "ad" when the key is unset. This is the same value the loader
        // writes when the JSON omits the field.
        return prefs.getString(ApplicationPrefs.BANNER_NETWORK, "ad");
    }

    public void setInterstitialNetwork(String value) {
        prefs.edit().putString(ApplicationPrefs.INTERSTITIAL_NETWORK, value).apply();
    }

    public String getInterstitialNetwork() {
        return prefs.getString(ApplicationPrefs.INTERSTITIAL_NETWORK, "ad");
    }

    public void setNativeNetwork(String value) {
        prefs.edit().putString(ApplicationPrefs.NATIVE_NETWORK, value).apply();
    }

    public String getNativeNetwork() {
        return prefs.getString(ApplicationPrefs.NATIVE_NETWORK, "ad");
    }

    public void setRewardNetwork(String value) {
        prefs.edit().putString(ApplicationPrefs.REWARD_NETWORK, value).apply();
    }

    public String getRewardNetwork() {
        return prefs.getString(ApplicationPrefs.REWARD_NETWORK, "ad");
    }

    public void setAppOpenNetwork(String value) {
        prefs.edit().putString(ApplicationPrefs.APP_OPEN_NETWORK, value).apply();
    }

    public String getAppOpenNetwork() {
        return prefs.getString(ApplicationPrefs.APP_OPEN_NETWORK, "ad");
    }

    /**
     * Stored exactly as given. isAdTestMode reads it back with a default of false.
     */
    public void setAdTestMode(boolean value) {
        prefs.edit().putBoolean(ApplicationPrefs.AD_TEST_MODE, value).apply();
    }

    public void setAdsEnabled(boolean value) {
        prefs.edit().putBoolean(ApplicationPrefs.ADS_ENABLED, value).apply();
    }

    /**
     * Ads count as enabled until a false has been stored.
     */
    public boolean areAdsEnabled() {
        return prefs.getBoolean(ApplicationPrefs.ADS_ENABLED, true);
    }

    public boolean isAdTestMode() {
        return prefs.getBoolean(ApplicationPrefs.AD_TEST_MODE, false);
    }

    public void setAdInterval(int adInterval) {
        prefs.edit().putInt(ApplicationPrefs.AD_INTERVAL, adInterval).apply();
    }

    public int getAdInterval() {
        // Defaults to 1 when never stored. The setter does not clamp, so a stored zero or negative
        // number comes back unchanged.
        return prefs.getInt(ApplicationPrefs.AD_INTERVAL, 1);
    }

    public void setInterstitialIntervalSeconds(int seconds) {
        prefs.edit()
                .putInt(ApplicationPrefs.INTERSTITIAL_INTERVAL_SECONDS, Math.max(0, seconds))
                .apply();
    }

    public int getInterstitialIntervalSeconds() {
        // The default of 120 applies only when the key is absent. A stored 0 is returned as 0.
        return prefs.getInt(ApplicationPrefs.INTERSTITIAL_INTERVAL_SECONDS, 120);
    }

    public void setPlayerRepeat(boolean value) {
        prefs.edit().putBoolean(ApplicationPrefs.PLAYER_REPEAT, value).apply();
    }

    public boolean isPlayerRepeat() {
        return prefs.getBoolean(ApplicationPrefs.PLAYER_REPEAT, false);
    }

    public void setPlayerRandom(boolean value) {
        prefs.edit().putBoolean(ApplicationPrefs.PLAYER_RANDOM, value).apply();
    }

    public boolean isPlayerRandom() {
        return prefs.getBoolean(ApplicationPrefs.PLAYER_RANDOM, false);
    }

    public void setSleepSelectedMinutes(int minutes) {
        prefs.edit()
                .putInt(ApplicationPrefs.SLEEP_SELECTED_MINUTES, Math.max(1, Math.min(120, minutes)))
                .apply();
    }

    public int getSleepSelectedMinutes() {
        // Clamped again on read, so even a value written to this key by other code lands in
        // 1..120. The default is 1.
        return Math.max(1, Math.min(120, prefs.getInt(ApplicationPrefs.SLEEP_SELECTED_MINUTES, 1)));
    }

    public void setAdMobBanner(String value) {
        prefs.edit().putString(ApplicationPrefs.ADMOB_BANNER, value).apply();
    }

    public String getAdMobBanner() {
        // The ad unit getters in this group and the two below return an empty string when the key
        // was never written.
        return prefs.getString(ApplicationPrefs.ADMOB_BANNER, "");
    }

    public void setAdMobInterstitial(String value) {
        prefs.edit().putString(ApplicationPrefs.ADMOB_INTERSTITIAL, value).apply();
    }

    public String getAdMobInterstitial() {
        return prefs.getString(ApplicationPrefs.ADMOB_INTERSTITIAL, "");
    }

    public void setAdMobOpenAd(String value) {
        prefs.edit().putString(ApplicationPrefs.ADMOB_OPEN_AD, value).apply();
    }

    public String getAdMobOpenAd() {
        return prefs.getString(ApplicationPrefs.ADMOB_OPEN_AD, "");
    }

    public void setAdMobNative(String value) {
        prefs.edit().putString(ApplicationPrefs.ADMOB_NATIVE, value).apply();
    }

    public String getAdMobNative() {
        return prefs.getString(ApplicationPrefs.ADMOB_NATIVE, "");
    }

    public void setAdMobReward(String value) {
        prefs.edit().putString(ApplicationPrefs.ADMOB_REWARD, value).apply();
    }

    public String getAdMobReward() {
        return prefs.getString(ApplicationPrefs.ADMOB_REWARD, "");
    }

    public void setFacebookBanner(String value) {
        prefs.edit().putString(ApplicationPrefs.FACEBOOK_BANNER, value).apply();
    }

    public String getFacebookBanner() {
        return prefs.getString(ApplicationPrefs.FACEBOOK_BANNER, "");
    }

    public void setFacebookInterstitial(String value) {
        prefs.edit().putString(ApplicationPrefs.FACEBOOK_INTERSTITIAL, value).apply();
    }

    public String getFacebookInterstitial() {
        return prefs.getString(ApplicationPrefs.FACEBOOK_INTERSTITIAL, "");
    }

    public void setFacebookNative(String value) {
        prefs.edit().putString(ApplicationPrefs.FACEBOOK_NATIVE, value).apply();
    }

    public String getFacebookNative() {
        return prefs.getString(ApplicationPrefs.FACEBOOK_NATIVE, "");
    }

    public void setFacebookReward(String value) {
        prefs.edit().putString(ApplicationPrefs.FACEBOOK_REWARD, value).apply();
    }

    public String getFacebookReward() {
        return prefs.getString(ApplicationPrefs.FACEBOOK_REWARD, "");
    }

    public void setApplovinBanner(String value) {
        prefs.edit().putString(ApplicationPrefs.APPLOVIN_BANNER, value).apply();
    }

    public String getApplovinBanner() {
        return prefs.getString(ApplicationPrefs.APPLOVIN_BANNER, "");
    }

    public void setApplovinInterstitial(String value) {
        prefs.edit().putString(ApplicationPrefs.APPLOVIN_INTERSTITIAL, value).apply();
    }

    public String getApplovinInterstitial() {
        return prefs.getString(ApplicationPrefs.APPLOVIN_INTERSTITIAL, "");
    }

    public void setApplovinNative(String value) {
        prefs.edit().putString(ApplicationPrefs.APPLOVIN_NATIVE, value).apply();
    }

    public String getApplovinNative() {
        return prefs.getString(ApplicationPrefs.APPLOVIN_NATIVE, "");
    }

    public void setApplovinReward(String value) {
        prefs.edit().putString(ApplicationPrefs.APPLOVIN_REWARD, value).apply();
    }

    public String getApplovinReward() {
        return prefs.getString(ApplicationPrefs.APPLOVIN_REWARD, "");
    }

    public void setApplovinOpenAd(String value) {
        prefs.edit().putString(ApplicationPrefs.APPLOVIN_OPEN_AD, value).apply();
    }

    public String getApplovinOpenAd() {
        return prefs.getString(ApplicationPrefs.APPLOVIN_OPEN_AD, "");
    }

    public void setPrivacyUrl(String value) {
        prefs.edit().putString(ApplicationPrefs.PRIVACY_URL, value).apply();
    }

    public String getPrivacyUrl() {
        // Empty string when unset. The value is stored exactly as the loader received it.
        return prefs.getString(ApplicationPrefs.PRIVACY_URL, "");
    }

    public void setWebUrl(String value) {
        prefs.edit().putString(ApplicationPrefs.WEB_URL, value).apply();
    }

    public String getWebUrl() {
        return prefs.getString(ApplicationPrefs.WEB_URL, "");
    }

    public void setDeveloperName(String value) {
        prefs.edit().putString(ApplicationPrefs.DEVELOPER_NAME, value).apply();
    }

    public String getDeveloperName() {
        // The fixed default is passed as the missing-key value and is also used when the stored
        // text is blank.
        String value = prefs.getString(ApplicationPrefs.DEVELOPER_NAME, "quran+karim+mp3");
        // A whitespace-only name falls back to the default. Any other name is returned trimmed, so
        // "  Studio " becomes "Studio".
        return value == null || value.trim().isEmpty() ? "quran+karim+mp3" : value.trim();
    }

    public void setContactEmail(String value) {
        prefs.edit().putString(ApplicationPrefs.CONTACT_EMAIL, value).apply();
    }

    public String getContactEmail() {
        // The fixed fallback address is used for a missing key and for any stored value that fails
        // validation.
        String value = prefs.getString(ApplicationPrefs.CONTACT_EMAIL, "support@app.example");
        // The stored text is trimmed before it is matched against the platform email pattern. An
        // empty or malformed value yields the fallback. A valid address with surrounding spaces is
        // returned without them.
        return value == null || !Patterns.EMAIL_ADDRESS.matcher(value.trim()).matches()
                ? "support@app.example"
                : value.trim();
    }

    public void setNativeTimer(int time) {
        prefs.edit().putInt(ApplicationPrefs.NATIVE_TIMER, time).apply();
    }

    public int getNativeTimer() {
        // Returns 0 when unset. The setter stores the given number without clamping.
        return prefs.getInt(ApplicationPrefs.NATIVE_TIMER, 0);
    }

    public void setNativeMaxCount(int value) {
        // Negatives become 0 both on write and again on read, so the count returned is never below
        // zero.
        prefs.edit().putInt(ApplicationPrefs.NATIVE_MAX_COUNT, Math.max(0, value)).apply();
    }

    public int getNativeMaxCount() {
        return Math.max(0, prefs.getInt(ApplicationPrefs.NATIVE_MAX_COUNT, 0));
    }

    public void setRateTime(int time) {
        prefs.edit().putInt(ApplicationPrefs.RATE_TIME, time).apply();
    }

    public int getRateTime() {
        // Returns 0 when unset. The value is stored exactly as given, with no range check.
        return prefs.getInt(ApplicationPrefs.RATE_TIME, 0);
    }
}
