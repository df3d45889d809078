/*
 * Helpers that decide where native ad placeholders go in a list and build an audio list with those
 * placeholders inserted.
 */
package com.mivorio.dev540689.app524253.AdManager;

import com.mivorio.dev540689.app524253.Models.AudioModel;

import java.util.ArrayList;
import java.util.List;

public final class NativeAdPlacement {
    private NativeAdPlacement() {
    }

    /**
     * position is the 1-based count of items already passed. The result is true after every
     * placement-th item except the last one, while insertedAds is below maximum, where zero or
     * less means no limit.
     */
    public static boolean shouldInsertAfter(
            int position,
            int totalItemCount,
            int insertedAds,
            int placement,
            int maximum) {
        // Checking placement first keeps the modulo from dividing by zero.
        return placement > 0
                && position > 0
                && position < totalItemCount
                && position % placement == 0
                && (maximum <= 0 || insertedAds < maximum);
    }

    /**
     * Example with 7 items and placement 3: maximum 1 puts an ad after item 3 only. Maximum 0 puts
     * ads after items 3 and 6, giving 9 entries, and none after item 7 because it is last.
     */
    public static List<AudioModel> insertAudioAds(List<AudioModel> source, int placement, int maximum) {
        List<AudioModel> result = new ArrayList<>();
        int inserted = 0;
        for (int i = 0; i < source.size(); i++) {
            result.add(source.get(i));
            if (shouldInsertAfter(i + 1, source.size(), inserted, placement, maximum)) {
                result.add(AudioModel.nativeAdPlaceholder());
                inserted++;
            }
        }
        return result;
    }
}
