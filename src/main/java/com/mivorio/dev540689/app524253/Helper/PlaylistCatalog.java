/*
 * Looks up tracks for playback. Offline tracks are held here as a copy set by the splash, while
 * online tracks are read live from ActivitySplash.onlineSections. snapshot builds a new list for a
 * list type. sectionForType and sectionForTrack find a section by id or by the track it holds.
 * trackForPath searches the offline tracks first, then the online ones. The synchronized methods
 * all share the class lock.
 */
package com.mivorio.dev540689.app524253.Helper;

import com.mivorio.dev540689.app524253.Activities.ActivitySplash;
import com.mivorio.dev540689.app524253.Models.AudioModel;
import com.mivorio.dev540689.app524253.Models.OnlineSection;

import java.util.ArrayList;
import java.util.List;

/**
 * The loaded library's tracks by list type: 1 the offline list, 8 an online section's tracks,
 * 0 every online track (the sections are ActivitySplash.onlineSections). Snapshots are new lists
 * that callers may change.
 */
public final class PlaylistCatalog {

    private static final int TYPE_ONLINE = 0;
    private static final int TYPE_OFFLINE = 1;
    private static final int TYPE_SECTION = 8;

    private static List<AudioModel> offlineTracks = new ArrayList<>();

    private PlaylistCatalog() {
    }

    /** Called by the splash once the library is loaded. */
    public static synchronized void setOfflineTracks(List<AudioModel> offline) {
        // Copied, so later changes to the caller's list do not change the catalog.
        offlineTracks = new ArrayList<>(offline);
    }

    public static synchronized List<AudioModel> snapshot(int listType, String sectionId) {
        List<AudioModel> tracks = new ArrayList<>();
        // Any other combination gives an empty list: type 8 with a null id, type 0 with an id, or
        // an unknown type.
        if (listType == TYPE_OFFLINE) {
            tracks.addAll(offlineTracks);
        } else if (listType == TYPE_SECTION && sectionId != null) {
            // sectionForType returns null when no section has that id, and the list then stays
            // empty.
            OnlineSection section = sectionForType(listType, sectionId);
            if (section != null) tracks.addAll(section.getTracks());
        } else if (listType == TYPE_ONLINE && sectionId == null) {
            for (OnlineSection section : ActivitySplash.onlineSections) tracks.addAll(section.getTracks());
        }
        return tracks;
    }

    public static synchronized OnlineSection sectionForType(int listType, String sectionId) {
        // Type 1 never names a section, so the method returns null before searching.
        if (!isOnlineType(listType)) return null;
        for (OnlineSection section : ActivitySplash.onlineSections) {
            if (section.getId().equals(sectionId)) return section;
        }
        return null;
    }

    /**
     * When a path appears in several sections, the first section that holds it wins.
     */
    public static synchronized OnlineSection sectionForTrack(String trackPath) {
        if (trackPath == null || trackPath.isEmpty()) return null;
        for (OnlineSection section : ActivitySplash.onlineSections) {
            for (AudioModel track : section.getTracks()) {
                if (trackPath.equals(track.getTrackPath())) return section;
            }
        }
        return null;
    }

    public static boolean isOnlineType(int listType) {
        return listType == TYPE_ONLINE || listType == TYPE_SECTION;
    }

    /**
     * Offline tracks are searched first, so a path found in both lists resolves to the offline
     * track. The calls to snapshot reuse the class lock already held, which is reentrant.
     */
    public static synchronized AudioModel trackForPath(String path) {
        if (path == null) return null;
        for (AudioModel track : snapshot(TYPE_OFFLINE, null)) {
            if (path.equals(track.getTrackPath())) return track;
        }
        for (AudioModel track : snapshot(TYPE_ONLINE, null)) {
            if (path.equals(track.getTrackPath())) return track;
        }
        return null;
    }
}
