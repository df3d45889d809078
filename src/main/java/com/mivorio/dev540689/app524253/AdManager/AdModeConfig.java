/*
 * Normalizes stored ad network names to short codes and picks AdMob unit IDs, returning fixed test
 * IDs when test mode is on.
 */
package com.mivorio.dev540689.app524253.AdManager;

import java.util.Locale;

public final class AdModeConfig {

    /**
     * One ID per ad format; adMobUnit returns it in place of the stored unit when test mode is on.
     */
    public static final String TEST_APP_OPEN = "ca-app-pub-3940256099942544/9257395921";
    public static final String TEST_BANNER = "ca-app-pub-3940256099942544/9214589741";
    public static final String TEST_INTERSTITIAL = "ca-app-pub-3940256099942544/1033173712";
    public static final String TEST_REWARDED = "ca-app-pub-3940256099942544/5224354917";
    public static final String TEST_NATIVE = "ca-app-pub-3940256099942544/2247696110";

    private AdModeConfig() {
    }

    /**
     * Null becomes empty. "admob", "facebook" and "applovin", in any case and with surrounding
     * spaces, map to "ad", "fan" and "app". Other values come back trimmed and lowercased, so " AD
     * " also yields "ad".
     */
    public static String network(String configuredNetwork) {
        if (configuredNetwork == null) {
            return "";
        }
        switch (configuredNetwork.trim().toLowerCase(Locale.ROOT)) {
            case "admob":
                return "ad";
            case "facebook":
                return "fan";
            case "applovin":
                return "app";
            default:
                return configuredNetwork.trim().toLowerCase(Locale.ROOT);
        }
    }

    /**
     * Test mode overrides any stored value, even a blank one.
     */
    public static String adMobUnit(String configured, String test, boolean testMode) {
        if (testMode) {
            return test;
        }
        return configured == null ? "" : configured.trim();
    }
}
