package com.mivorio.dev540689.app524253.Interfaces;

import android.view.View;

import com.mivorio.dev540689.app524253.Models.AudioModel;

/**
 * Called when an item in a playlist is clicked.
 */
@FunctionalInterface
public interface OnPlayListListener {

    void onPlayListClick(View view, AudioModel audio, int position, int listType);
}
