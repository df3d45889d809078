/*
 * Contract between a player screen and its presenter. View receives display updates such as
 * loading states, track info, seek position, errors and playback status, and exposes its Context.
 * Presenter takes user actions (play/pause, skip, seek, shuffle, repeat, sleep timer) and binds or
 * unbinds the playback service. Seeking is bracketed by onSeekStart and onSeekEnd on both sides.
 */
package com.mivorio.dev540689.app524253.Interfaces;

import android.content.Context;

import com.mivorio.dev540689.app524253.Helper.Utils;
import com.mivorio.dev540689.app524253.Models.AudioModel;

import java.util.List;

public interface PlayerContract {
    interface View {

        void showWifiDialog(boolean show);

        void updatePlayerLoading(boolean show);

        void updatePlayPauseButton(boolean isPlaying);

        void updateTrackInfo(AudioModel track);

        /**
         * The progress value arrives with both times already formatted as strings, so the view
         * does no time math.
         */
        void updateSeekBar(int progress, String currentTime, String duration);

        void onPlaybackError(String message);

        void onPlaylistInitialized();

        void onSeekStart();

        void onSeekEnd();

        void showLoading(boolean loading);

        void showError(String message);

        void updatePlaybackStatus(boolean isPlaying, AudioModel currentTrack);

        void setOnClickListener(int id, android.view.View.OnClickListener listener);

        void onServiceConnected();

        void onPlaybackReady();

        Context getContext();
    }

    interface Presenter {
        void initializePlaylist(List<AudioModel> tracks);

        /**
         * Alternative to initializePlaylist that selects tracks by list type and starting position
         * instead of taking a track list.
         */
        void initPlaylist(int listType, int position);

        void playPause();

        void previous();

        void next();

        void startSeekUpdates();

        void stopSeekUpdates();

        void onSeekProgressChanged(int progress);

        void bindService();

        void unbindService();

        void onSeekStart();

        void onSeekEnd(int finalProgress);

        boolean isPlaying();

        void toggleShuffle(boolean isShuffling);

        void toggleRepeat(boolean isRepeating);

        AudioModel getCurrentTrack();

        /**
         * Hands the view a rotation it can pause and resume in place through
         * PausableRotateAnimation.
         */
        Utils.PausableRotateAnimation createRotateAnimation();

        boolean retryCurrentTrack();

        /**
         * Takes minutes and reports success as a boolean.
         */
        boolean setSleepTimer(long minutes);

        void clearSleepTimer();

        /**
         * The remaining time is in milliseconds, while setSleepTimer takes minutes.
         */
        long getSleepTimerRemainingMillis();
    }
}
