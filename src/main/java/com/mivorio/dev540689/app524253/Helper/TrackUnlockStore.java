/*
 * Decides whether a track may play. Unlocked tracks always may; locked ones may only once unlock
 * has stored true under their path in the unlocked_tracks preferences.
 */
package com.mivorio.dev540689.app524253.Helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.mivorio.dev540689.app524253.Models.AudioModel;

/**
 * The locked tracks that the user has unlocked, by track path, kept in app storage so that every
 * instance sees them. Callers unlock only after a rewarded ad was earned.
 */
public final class TrackUnlockStore {

    private final SharedPreferences prefs;

    public TrackUnlockStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("unlocked_tracks", Context.MODE_PRIVATE);
    }

    public boolean canPlay(AudioModel track) {
        // Tracks with the same path share one unlock, and a path that was never unlocked reads as
        // false.
        return !track.isLocked() || prefs.getBoolean(track.getTrackPath(), false);
    }

    public void unlock(String trackPath) {
        prefs.edit().putBoolean(trackPath, true).apply();
    }
}
