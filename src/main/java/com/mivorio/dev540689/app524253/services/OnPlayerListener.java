/*
 * Callback contract for player loading, readiness, error messages and playback-status changes.
 */
package com.mivorio.dev540689.app524253.services;

import com.mivorio.dev540689.app524253.Models.AudioModel;

public interface OnPlayerListener {
    void onPlayerLoading();
    void onPlayerReady();
    void onPlayerError(String error);
    /**
     * Carries the playing flag together with the AudioModel it applies to.
     */
    void onPlayerStatus(boolean playing, AudioModel model);
}
