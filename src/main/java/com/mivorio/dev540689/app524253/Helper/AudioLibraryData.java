/*
 * Holds the asset URI prefix, the bundled JSON file name and the JSON key names used to read the
 * offline audio library, plus one helper that derives a track's display number from a track
 * object.
 */
package com.mivorio.dev540689.app524253.Helper;

import org.json.JSONObject;

/** Shared keys and asset locations of the audio library data. */
public final class AudioLibraryData {

    public static final String ASSET_URI_PREFIX = "file:///android_asset/";
    public static final String BUNDLED_JSON_FILE = "Data.json";
    public static final String OFFLINE_PLAYLIST_KEY = "playList";

    public static final String TRACK_TITLE_KEY = "title";
    public static final String TRACK_NUMBER_KEY = "number";
    public static final String TRACK_ENGLISH_TITLE_KEY = "titleEn";
    public static final String TRACK_IMAGE_FILE_KEY = "Ico";
    public static final String TRACK_VERSE_COUNT_KEY = "Version";
    public static final String TRACK_AUDIO_FILE_KEY = "track";

    private AudioLibraryData() {
    }

    /** Returns the track's number, else a numeric audio file name, else its position plus one. */
    public static String trackNumber(JSONObject track, int sourcePosition) {
        // A non-blank explicit number wins, trimmed.
        String explicitNumber = track.optString(TRACK_NUMBER_KEY, "").trim();
        if (!explicitNumber.isEmpty()) {
            return explicitNumber;
        }
        String audioFile = track.optString(TRACK_AUDIO_FILE_KEY, "").trim();
        // For example "007" matches, parses to 7 and returns "7"; "0" or a value too large for int
        // falls through to the position.
        if (audioFile.matches("[0-9]+")) {
            try {
                int number = Integer.parseInt(audioFile);
                if (number > 0) {
                    return Integer.toString(number);
                }
            } catch (NumberFormatException ignored) {
            }
        }
        // The position is zero-based, so position 4 gives "5".
        return Integer.toString(sourcePosition + 1);
    }
}
