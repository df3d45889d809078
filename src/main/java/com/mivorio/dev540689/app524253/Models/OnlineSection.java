/*
 * Builds groups of remote audio tracks from a JSON configuration and holds each group as an
 * immutable section. parse reads the "OnlineSections" array and looks up each entry's playlist
 * array by key in the same root object. It turns every usable track into an AudioModel whose path
 * joins the section base URL, the file name and Config.MP3. The display title and subtitle are
 * picked per context by LanguageManager.trackName from the default and English strings.
 */
package com.mivorio.dev540689.app524253.Models;

import android.content.Context;

import com.mivorio.dev540689.app524253.Config;
import com.mivorio.dev540689.app524253.Helper.AudioLibraryData;
import com.mivorio.dev540689.app524253.Helper.LanguageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public final class OnlineSection {
    private final String id;
    private final String title;
    private final String subtitle;
    private final String titleEn;
    private final String subtitleEn;
    private final List<AudioModel> tracks;

    /**
     * Sets the English title and English subtitle to "".
     */
    public OnlineSection(String id, String title, String subtitle, List<AudioModel> tracks) {
        this(id, title, subtitle, "", "", tracks);
    }

    public OnlineSection(String id, String title, String subtitle, String titleEn, String subtitleEn,
                         List<AudioModel> tracks) {
        this.id = id;
        this.title = title;
        this.subtitle = subtitle;
        this.titleEn = titleEn;
        this.subtitleEn = subtitleEn;
        // Copies and then wraps the list, so later changes to the caller's list are not seen, and
        // mutating getTracks() throws UnsupportedOperationException.
        this.tracks = Collections.unmodifiableList(new ArrayList<>(tracks));
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleEn() {
        return titleEn;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getDisplayTitle(Context context) {
        return LanguageManager.trackName(context, title, titleEn);
    }

    public String getDisplaySubtitle(Context context) {
        return LanguageManager.trackName(context, subtitle, subtitleEn);
    }

    public List<AudioModel> getTracks() {
        return tracks;
    }

    /**
     * Returns an empty list, never null, when "OnlineSections" is absent or is not an array;
     * defaultSubtitle is used for entries that have no "subtitle".
     */
    public static List<OnlineSection> parse(JSONObject remote, String defaultSubtitle) {
        List<OnlineSection> sections = new ArrayList<>();
        JSONArray configured = remote.optJSONArray("OnlineSections");
        if (configured == null) {
            return sections;
        }

        Set<String> seenIds = new HashSet<>();
        for (int i = 0; i < configured.length(); i++) {
            JSONObject config = configured.optJSONObject(i);
            // Non-object entries are skipped, and entries lacking "enabled" count as enabled.
            if (config == null || !config.optBoolean("enabled", true)) {
                continue;
            }

            String id = config.optString("id", "").trim();
            String title = config.optString("title", "").trim();
            String playlistKey = config.optString("playlist", "").trim();
            String baseUrl = config.optString("baseUrl", "").trim();
            // The playlist value is a key into the root object, so an empty or unknown key yields
            // null and the section is dropped below.
            JSONArray remoteTracks = remote.optJSONArray(playlistKey);

            // Requires a non-empty id and title, an unused id, a playlist array and an http(s)
            // base URL. A duplicate id is rejected only if an earlier section with that id
            // actually kept tracks.
            if (id.isEmpty() || title.isEmpty() || seenIds.contains(id) || remoteTracks == null
                    || !(baseUrl.startsWith("https://") || baseUrl.startsWith("http://"))) {
                continue;
            }
            // Guarantees a single separator between the base and the file name. For example,
            // ".../audio" plus "001" becomes ".../audio/001" followed by Config.MP3.
            if (!baseUrl.endsWith("/")) {
                baseUrl = baseUrl + "/";
            }

            // Positions come from tracks.size(), so they stay contiguous even when entries are
            // skipped. If entry 1 is skipped, entry 2 gets position 1 while trackNumber still
            // receives raw index 2.
            List<AudioModel> tracks = new ArrayList<>();
            for (int index = 0; index < remoteTracks.length(); index++) {
                JSONObject track = remoteTracks.optJSONObject(index);
                if (track == null) {
                    continue;
                }

                // Tracks with no "track" file name are skipped; the file name is appended to the
                // base URL unencoded.
                String fileName = track.optString("track", "").trim();
                if (fileName.isEmpty()) {
                    continue;
                }

                // Every online track gets list type 8. "Version" fills the verse-count slot, and a
                // missing "Ico" leaves just the asset prefix as the image path.
                tracks.add(new AudioModel(
                        track.optString("title", ""),
                        AudioLibraryData.trackNumber(track, index),
                        track.optString("titleEn", ""),
                        track.optString("Version", ""),
                        "file:///android_asset/" + track.optString("Ico", ""),
                        baseUrl + fileName + Config.MP3,
                        tracks.size(),
                        8,
                        track.optBoolean("locked", false)
                ));
            }

            // The id is recorded only here, so a section without usable tracks is dropped and does
            // not reserve its id.
            if (!tracks.isEmpty()) {
                seenIds.add(id);
                sections.add(new OnlineSection(id, title, config.optString("subtitle", defaultSubtitle),
                        config.optString("titleEn", ""), config.optString("subtitleEn", ""), tracks));
            }
        }
        return sections;
    }
}
