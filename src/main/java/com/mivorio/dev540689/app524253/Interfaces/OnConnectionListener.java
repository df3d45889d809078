/*
 * Result callback for a content load. Success delivers offline tracks, promoted apps and online
 * sections together in one call; failure delivers only a message.
 */
package com.mivorio.dev540689.app524253.Interfaces;

import com.mivorio.dev540689.app524253.Models.AudioModel;
import com.mivorio.dev540689.app524253.Models.OnlineSection;
import com.mivorio.dev540689.app524253.Models.PromotedApp;

import java.util.List;

public interface OnConnectionListener {

    void onConnectionSuccessful(List<AudioModel> offlineTracks, List<PromotedApp> promotedAppItems,
                                List<OnlineSection> onlineSections);

    void onConnectionFailed(String message);
}
