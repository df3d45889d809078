/*
 * Checks, without driving screens, the rules the player and download code rest on. These are what
 * PlaylistCatalog returns per list type and lookup key, that TrackUnlockStore keeps unlocks by
 * path across instances, and how PlayerMediaService moves at its list ends under repeat and
 * shuffle. They also cover how AudioDownloadRepository resumes, restarts or fails an interrupted
 * entry when constructed, and how DatabaseUnified keys favourites. ActivitySplash.onlineSections
 * and PlaylistCatalog's offline tracks are static, so each test sets them before use. Fixtures
 * come from AudioTest's static helpers.
 */
package com.mivorio.dev540689.app524253;

import static com.mivorio.dev540689.app524253.AudioTest.*;
import static org.junit.Assert.*;

import android.app.*;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.mivorio.dev540689.app524253.Activities.ActivitySplash;
import com.mivorio.dev540689.app524253.DatabaseHelper.DatabaseUnified;
import com.mivorio.dev540689.app524253.Helper.*;
import com.mivorio.dev540689.app524253.Models.*;
import com.mivorio.dev540689.app524253.services.PlayerMediaService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

/** The rules the audio jobs rest on: catalog, unlocks, play order at the ends, download resume, favourite keys. */
@RunWith(RobolectricTestRunner.class)
public class AudioRulesTest {
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * onlineSections is static, so without this reset the sections one test sets would leak into
     * the next.
     */
    @After public void resetSections() { ActivitySplash.onlineSections = new ArrayList<>(); }

    @Test public void catalogGivesFreshSnapshotsAndFindsSectionsAndTracks() throws Exception {
        List<OnlineSection> sections = sections("https://host.example/a");
        PlaylistCatalog.setOfflineTracks(offline());
        ActivitySplash.onlineSections = sections;
        // Clearing a returned list and then still getting 3 proves that snapshot hands out a new
        // list on each call rather than the catalog's own.
        PlaylistCatalog.snapshot(1, null).clear();
        assertEquals(3, PlaylistCatalog.snapshot(1, null).size());
        // Type 8 needs a matching section id: "s1" gives its three tracks, while an unknown id, or
        // a type such as 3, gives an empty list.
        assertEquals(3, PlaylistCatalog.snapshot(8, "s1").size());
        assertEquals(3, PlaylistCatalog.snapshot(0, null).size());
        assertTrue(PlaylistCatalog.snapshot(8, "none").isEmpty() && PlaylistCatalog.snapshot(3, null).isEmpty());
        // sectionForType returns the very section object only for type 8 with its id; type 1 with
        // the same id gives null.
        assertSame(sections.get(0), PlaylistCatalog.sectionForType(8, "s1"));
        assertNull(PlaylistCatalog.sectionForType(1, "s1"));
        String url = "https://host.example/a/003.mp3";
        assertSame(sections.get(0), PlaylistCatalog.sectionForTrack(url));
        assertNull(PlaylistCatalog.sectionForTrack(""));
        // trackForPath finds online and offline tracks alike; the third online track is locked
        // because the fixture JSON marks it locked:true.
        assertTrue(PlaylistCatalog.trackForPath(url).isLocked());
        assertEquals("Al-Baqarah", PlaylistCatalog.trackForPath(offline().get(1).getTrackPath()).getTrackEnglish());
        assertNull(PlaylistCatalog.trackForPath("file:///unknown.wav"));
        assertTrue(PlaylistCatalog.isOnlineType(0) && PlaylistCatalog.isOnlineType(8));
        assertFalse(PlaylistCatalog.isOnlineType(1) || PlaylistCatalog.isOnlineType(3));
    }

    @Test public void unlocksAreKeptByPathForEveryStore() {
        AudioModel locked = offline().get(2);
        TrackUnlockStore list = new TrackUnlockStore(app);
        assertFalse(list.canPlay(locked));
        // The unlocked first track and the native ad placeholder pass canPlay; only the locked
        // third track is blocked.
        assertTrue(list.canPlay(offline().get(0)) && list.canPlay(AudioModel.nativeAdPlaceholder()));
        // Unlocking another track's path leaves the locked one blocked, so the key is the exact
        // path. Fresh stores read the result back, which shows the unlock is persisted rather than
        // held per instance.
        list.unlock(offline().get(1).getTrackPath());
        assertFalse(new TrackUnlockStore(app).canPlay(locked));
        list.unlock(locked.getTrackPath());
        assertTrue(new TrackUnlockStore(app).canPlay(locked));
    }

    @Test public void nextAndPreviousAtTheListEndsWithRepeatAndShuffle() {
        ServiceController<PlayerMediaService> controller = Robolectric.buildService(PlayerMediaService.class).create();
        PlayerMediaService s = controller.get();
        List<AudioModel> tracks = new ArrayList<>();
        // Rebuilds the offline tracks with the eight-argument constructor, giving each one its
        // list index as position and list type 1.
        for (AudioModel t : offline())
            tracks.add(new AudioModel(t.getTrackName(), t.getTrackNumber(), t.getTrackEnglish(), "", "", t.getTrackPath(), tracks.size(), 1));
        s.setPlaylist(tracks);
        s.playTrack(2);
        // Without repeat, next on the last track stops playback and stays on that track.
        s.next();
        assertFalse(s.isPlaying());
        assertEquals("Al-Ikhlas", s.getCurrentTrack().getTrackEnglish());
        s.setRepeat(true);
        // With repeat, next wraps from the last track to the first; previous on the first track
        // then stays there.
        s.next();
        assertEquals("Al-Fatiha", s.getCurrentTrack().getTrackEnglish());
        s.previous();
        assertEquals("Al-Fatiha", s.getCurrentTrack().getTrackEnglish());

        s.setRepeat(false);
        s.setShuffle(true);
        // Shuffle is checked by coverage: from the first track, two nexts must reach the other
        // two, so no track comes twice before the list is used up.
        Set<String> heard = new HashSet<>(Collections.singleton("Al-Fatiha"));
        s.next();
        String second = s.getCurrentTrack().getTrackEnglish();
        heard.add(second);
        s.next();
        heard.add(s.getCurrentTrack().getTrackEnglish());
        assertEquals(3, heard.size());
        // Under shuffle, previous returns to the track actually heard before, not to its neighbour
        // in list order.
        s.previous();
        assertEquals(second, s.getCurrentTrack().getTrackEnglish());
        // From the second track, one next reaches the last unheard track and the following next
        // stops playback, as at the end of a plain list.
        s.next();
        s.next();
        assertFalse(s.isPlaying());
        controller.destroy();
    }

    /** An entry left running by an earlier process, with part of the file on disk. */
    void interrupted(int id, String url, String file, byte[] partial) throws Exception {
        // Writes the partial bytes as the file name plus ".part" in the app's music folder, and a
        // running entry in the audio_downloads preferences. The AudioDownloadRepository
        // constructor picks this state up.
        File dir = app.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        dir.mkdirs();
        Files.write(new File(dir, file + ".part").toPath(), partial);
        // org.json accepts the unquoted keys and single quotes. The status is
        // DownloadManager.STATUS_RUNNING, so the entry counts as unfinished.
        app.getSharedPreferences("audio_downloads", 0).edit().putString("entries", "[{id:" + id + ",title:'t',sourceUrl:'" + url
                + "',direct:true,filename:'" + file + "',status:" + DownloadManager.STATUS_RUNNING + "}]").commit();
    }

    @Test public void downloadsResumeWithRangeRestartWhenItIsIgnoredAndFailOn404() throws Exception {
        try (Server server = new Server()) {
            byte[] audio = wav();
            server.files.put("/a.mp3", audio);
            String url = server.url("/a.mp3");
            File dir = app.getExternalFilesDir(Environment.DIRECTORY_MUSIC);

            // With 1000 bytes on disk, the repository sends one Range request for bytes=1000- and
            // the server answers 206 with the rest. The finished a.mp3 must equal the whole asset.
            interrupted(-1, url, "a.mp3", Arrays.copyOf(audio, 1000));
            AudioDownloadRepository resumed = new AudioDownloadRepository(app);
            await(() -> resumed.find(url).status == DownloadManager.STATUS_SUCCESSFUL);
            assertEquals(Collections.singletonList("bytes=1000-"), server.ranges);
            assertArrayEquals(audio, Files.readAllBytes(new File(dir, "a.mp3").toPath()));
            // Enqueuing a URL that already has a finished entry returns false.
            assertFalse(resumed.enqueue(new AudioModel("t", "1", "", "", "", url, 0, 8)));

            // With ranged off, the server ignores Range and returns the whole body with 200. The
            // repository must then drop the zero-filled partial rather than append, or b.mp3 would
            // not match the asset.
            server.ranged = false;
            interrupted(-2, url, "b.mp3", new byte[1000]);
            AudioDownloadRepository restarted = new AudioDownloadRepository(app);
            await(() -> restarted.find(url).status == DownloadManager.STATUS_SUCCESSFUL);
            assertArrayEquals(audio, Files.readAllBytes(new File(dir, "b.mp3").toPath()));

            // A 404 for an interrupted entry ends in STATUS_FAILED and leaves no final file.
            interrupted(-3, server.url("/gone.mp3"), "c.mp3", new byte[1000]);
            AudioDownloadRepository failed = new AudioDownloadRepository(app);
            await(() -> failed.find(server.url("/gone.mp3")).status == DownloadManager.STATUS_FAILED);
            assertFalse(new File(dir, "c.mp3").exists());
            // enqueue throws IllegalArgumentException for an offline track.
            assertThrows(IllegalArgumentException.class, () -> failed.enqueue(offline().get(0)));
        }
    }

    @Test public void favouritesAreKeyedByPathAndListType() {
        DatabaseUnified db = new DatabaseUnified(app, DatabaseUnified.DatabaseType.ONLINE);
        String path = "https://host.example/a/001.mp3";
        // The same path under types 8 and 0 makes two rows. A second add under 8 with a new name
        // replaces that row, so the key is path plus list type.
        assertTrue(db.addFavourite("one", "1", "One", "7", "", "", path, 8));
        assertTrue(db.addFavourite("one", "1", "One", "7", "", "", path, 0));
        assertTrue(db.addFavourite("renamed", "1", "One", "7", "", "", path, 8));
        assertEquals(2, db.getAllFavorites().size());
        assertEquals("renamed", db.getAllFavorites(8).get(0).getTrackName());
        // The first remove under type 0 returns true and a second returns false, while the type 8
        // row stays.
        assertTrue(db.removeFavorite(path, 0));
        assertFalse(db.removeFavorite(path, 0));
        assertTrue(db.isFavorite(path, 8));
        // The ONLINE and OFFLINE stores are separate, so a favourite added to one is absent from
        // the other.
        assertFalse(new DatabaseUnified(app, DatabaseUnified.DatabaseType.OFFLINE).isFavorite(path, 8));
    }

    // A version 4 file from before the path column: its rows survive the upgrade without a
    // path, so getAllFavorites skips them, and the favourites work on.
    @Test public void favouritesOpenAfterUpgradingAFileWithoutAPathColumn() {
        // Builds a version 4 AudioFavourite.sqlite by hand, with no path column, so that the
        // OFFLINE DatabaseUnified must upgrade it when it opens.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("AudioFavourite.sqlite"), null);
        old.execSQL("CREATE TABLE AudioTable(id INTEGER PRIMARY KEY AUTOINCREMENT, AudioName TEXT)");
        old.execSQL("INSERT INTO AudioTable(AudioName) VALUES ('one'), ('two')");
        old.setVersion(4);
        old.close();
        DatabaseUnified db = new DatabaseUnified(app, DatabaseUnified.DatabaseType.OFFLINE);
        assertTrue(db.getAllFavorites().isEmpty());
        assertTrue(db.addFavourite("one", "1", "One", "7", "", "", "001.mp3", 1));
        assertEquals(1, db.getAllFavorites(1).size());
    }
}
