/*
 * Immutable values parsed from the library JSON. fromJson replaces absent values with defaults and
 * trims the URL, and shouldShow compares version codes.
 */
package com.mivorio.dev540689.app524253.Helper;

import org.json.JSONObject;

/**
 * The library's "UpdateControl" object: the newest version code, a link to it, and the sheet's
 * title and message. A missing object or key gives an update that is never shown.
 */
public final class UpdateConfig {

    public final int versionCode;
    public final String updateUrl;
    public final String title;
    public final String message;

    private UpdateConfig(int versionCode, String updateUrl, String title, String message) {
        this.versionCode = versionCode;
        this.updateUrl = updateUrl;
        this.title = title;
        this.message = message;
    }

    public static UpdateConfig fromJson(JSONObject json) {
        if (json == null) return new UpdateConfig(0, "", "", "");
        return new UpdateConfig(json.optInt("versionCode", 0), json.optString("url", "").trim(),
                json.optString("title", ""), json.optString("message", ""));
    }

    /** True when a newer version than the running one is announced with a link to it. */
    public boolean shouldShow(int currentVersionCode) {
        // Example: versionCode 12 with a link shows for a running 11 but not for 12. A link that
        // is blank after trimming never shows.
        return versionCode > currentVersionCode && !updateUrl.isEmpty();
    }
}
