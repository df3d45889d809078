/*
 * Keeps a list of audio download entries as one JSON array in shared preferences, and fetches each
 * entry's file over HTTP on a pool of two worker threads. Every public method and every progress
 * callback takes the class-wide lock, reads the whole list from preferences, changes it and writes
 * it back, so separate instances share state only through preferences and the static task map.
 * enqueue checks the URL, drops a failed entry for the same URL, stores a new entry at the front
 * and starts a DirectAudioDownloader, whose callbacks reach storage through updateProgress. Reads
 * call refresh, which works out the shown status from the file on disk or, for entries without the
 * direct flag, from the system DownloadManager.
 */
package com.mivorio.dev540689.app524253.Helper;

import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.mivorio.dev540689.app524253.Models.AudioModel;
import com.mivorio.dev540689.app524253.Models.OnlineSection;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AudioDownloadRepository {
    private static final String PREFS = "audio_downloads";
    private static final String KEY_ENTRIES = "entries";
    /**
     * Static, so every instance serialises its read-modify-write of the single preferences key;
     * two writers working at once could otherwise each save a list missing the other's change.
     */
    private static final Object LOCK = new Object();
    /**
     * With two threads, at most two transfers run at once; later tasks wait in the pool's queue.
     */
    private static final ExecutorService WORKERS = Executors.newFixedThreadPool(2);
    /**
     * Maps an entry id to its submitted task: startDownload refuses a second task for an id
     * already present, remove cancels through it, and each task removes its own mapping when it
     * ends.
     */
    private static final ConcurrentHashMap<Long, Future<?>> TASKS = new ConcurrentHashMap<>();

    /**
     * Descriptive fields are fixed at construction, while status and byte counts are overwritten
     * by refresh and updateProgress; localUri is never persisted and only refresh sets it.
     */
    public static final class Entry {
        public final long id;
        public final String title;
        public final String number;
        public final String english;
        public final String aya;
        public final String image;
        public final String icon;
        public final String sourceUrl;
        public final String sourceTitle;
        public final String sourceTitleEn;
        public final long createdAt;
        public final boolean direct;
        public final String filename;
        /**
         * Stays pending after readEntries unless the entry is direct, because only direct entries
         * have a stored status to restore.
         */
        public int status = DownloadManager.STATUS_PENDING;
        public long bytesDownloaded;
        /**
         * -1 marks an unknown total size, which progress() treats as 0 %.
         */
        public long bytesTotal = -1L;
        public Uri localUri;

        private Entry(long id, String title, String number, String english, String aya, String image, String icon,
                      String sourceUrl, String sourceTitle, String sourceTitleEn, long createdAt,
                      boolean direct, String filename) {
            this.id = id;
            this.title = title;
            this.number = number;
            this.english = english;
            this.aya = aya;
            this.image = image;
            this.icon = icon;
            this.sourceUrl = sourceUrl;
            this.sourceTitle = sourceTitle;
            this.sourceTitleEn = sourceTitleEn;
            this.createdAt = createdAt;
            this.direct = direct;
            this.filename = filename;
        }

        /**
         * Uses long arithmetic and caps the result at 100, for example 3,000 of 12,000 bytes gives
         * 3,000 * 100 / 12,000 = 25; an unknown or zero total gives 0.
         */
        public int progress() {
            return bytesTotal > 0
                    ? (int) Math.min(100L, bytesDownloaded * 100L / bytesTotal)
                    : 0;
        }

        /**
         * resumeInterruptedDownloads uses this to pick which stored direct entries to restart.
         */
        public boolean isActive() {
            return status == DownloadManager.STATUS_PAUSED
                    || status == DownloadManager.STATUS_PENDING
                    || status == DownloadManager.STATUS_RUNNING;
        }
    }

    private final Context context;
    private final DownloadManager manager;
    private final SharedPreferences preferences;

    /**
     * Holds the application context so the repository does not keep an activity alive; creating an
     * instance restarts any interrupted direct downloads.
     */
    public AudioDownloadRepository(Context context) {
        this.context = context.getApplicationContext();
        this.manager = (DownloadManager) this.context.getSystemService(Context.DOWNLOAD_SERVICE);
        this.preferences = this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        resumeInterruptedDownloads();
    }

    /**
     * Returns freshly parsed and refreshed objects on each call, so changes callers make to them
     * are never saved.
     */
    public List<Entry> getDownloads() {
        synchronized (LOCK) {
            List<Entry> entries = readEntries();
            for (Entry entry : entries) {
                refresh(entry);
            }
            return entries;
        }
    }

    /**
     * Returns the first stored entry with exactly this source URL, refreshed, or null when none
     * matches.
     */
    public Entry find(String sourceUrl) {
        synchronized (LOCK) {
            List<Entry> entries = readEntries();
            for (Entry entry : entries) {
                if (entry.sourceUrl.equals(sourceUrl)) {
                    refresh(entry);
                    return entry;
                }
            }
            return null;
        }
    }

    /**
     * Returns false when an entry for the URL already exists in any state except failed; throws
     * for null audio, a missing path or a scheme other than http or https.
     */
    public boolean enqueue(AudioModel audio) {
        if (audio == null || audio.getTrackPath() == null) {
            throw new IllegalArgumentException("Missing audio URL");
        }
        String sourceUrl = audio.getTrackPath();
        String scheme = Uri.parse(sourceUrl).getScheme();
        if (!"https".equalsIgnoreCase(scheme) && !"http".equalsIgnoreCase(scheme)) {
            throw new IllegalArgumentException("Only online audio can be downloaded");
        }

        synchronized (LOCK) {
            List<Entry> entries = readEntries();
            // Loops over a copy because entries.remove inside the loop would otherwise break
            // iteration of the same list.
            for (Entry existing : new ArrayList<>(entries)) {
                if (existing.sourceUrl.equals(sourceUrl)) {
                    refresh(existing);
                    // A pending, running, paused or successful entry blocks a second copy; only a
                    // failed one is cleared and replaced.
                    if (existing.status != DownloadManager.STATUS_FAILED) return false;
                    if (existing.direct) deleteFiles(existing);
                    else if (manager != null) manager.remove(existing.id);
                    entries.remove(existing);
                }
            }

            // The id is the negated creation time, stepped down by one while another entry holds
            // it, for example createdAt 5000 gives -5000, or -5001 if -5000 is taken.
            long createdAt = System.currentTimeMillis();
            long id = -createdAt;
            while (true) {
                boolean collision = false;
                for (Entry entry : entries) {
                    if (entry.id == id) {
                        collision = true;
                        break;
                    }
                }
                if (!collision) break;
                id--;
            }

            // Keeps only the digits of the track number (for example "No. 12" gives "12") and adds
            // the URL hash and creation time, so enqueuing the same URL again after a failure gets
            // a new file name.
            String filename = "Abdelbasset_"
                    + safe(audio.getTrackNumber()).replaceAll("[^0-9]", "")
                    + "_" + Integer.toHexString(sourceUrl.hashCode())
                    + "_" + createdAt + ".mp3";
            OnlineSection section = PlaylistCatalog.sectionForTrack(sourceUrl);
            Entry entry = new Entry(id,
                    safe(audio.getTrackName()),
                    safe(audio.getTrackNumber()),
                    safe(audio.getTrackEnglish()),
                    safe(audio.getTrackAya()),
                    safe(audio.getImgMacAndMadina()),
                    safe(audio.getImgName()),
                    sourceUrl,
                    section == null ? "" : section.getTitle(),
                    section == null ? "" : section.getTitleEn(),
                    createdAt,
                    true,
                    filename);
            // Inserting at index 0 keeps the stored list newest first.
            entries.add(0, entry);
            // Saved before the download starts because updateProgress finds the entry by id in
            // storage, and a callback that finds nothing returns false and stops the downloader.
            saveEntries(entries);

            startDownload(entry);
            return true;
        }
    }

    /**
     * Cancels the task before taking the lock, interrupting its worker; the downloader then stops
     * without reporting failure, and any later callback finds no entry and gets false.
     */
    public void remove(long id) {
        Future<?> task = TASKS.remove(id);
        if (task != null) task.cancel(true);
        synchronized (LOCK) {
            List<Entry> entries = readEntries();
            // Walks backwards so removing by index does not skip an entry; every entry with this
            // id is removed.
            for (int index = entries.size() - 1; index >= 0; index--) {
                Entry entry = entries.get(index);
                if (entry.id != id) continue;
                if (entry.direct) deleteFiles(entry);
                else if (manager != null) manager.remove(id);
                entries.remove(index);
            }
            saveEntries(entries);
        }
    }

    /**
     * Restarts direct entries still marked paused, pending or running whose final file is absent;
     * a leftover ".part" file lets the downloader resume with a Range request.
     */
    private void resumeInterruptedDownloads() {
        synchronized (LOCK) {
            List<Entry> entries = readEntries();
            for (Entry entry : entries) {
                if (entry.direct && entry.isActive() && !fileFor(entry).isFile()) startDownload(entry);
            }
        }
    }

    /**
     * Ensures at most one task per id; the worker reads only the entry's URL, file name and id,
     * and all progress goes through updateProgress rather than this Entry object.
     */
    private void startDownload(Entry entry) {
        synchronized (LOCK) {
            if (TASKS.containsKey(entry.id)) return;
            Future<?> task = WORKERS.submit(() -> {
                try {
                    new DirectAudioDownloader(entry.sourceUrl, fileFor(entry),
                            (status, downloaded, total) -> updateProgress(entry.id, status, downloaded, total)).run();
                } finally {
                    // Clearing the mapping when the run ends allows a later startDownload for the
                    // same id.
                    TASKS.remove(entry.id);
                }
            });
            TASKS.put(entry.id, task);
        }
    }

    /**
     * Returns false once the entry has been removed, which the downloader reads as loss of
     * ownership; each call rewrites the whole list.
     */
    private boolean updateProgress(long id, int status, long downloaded, long total) {
        synchronized (LOCK) {
            List<Entry> entries = readEntries();
            for (Entry entry : entries) {
                if (entry.id != id) continue;
                entry.status = status;
                entry.bytesDownloaded = downloaded;
                entry.bytesTotal = total;
                saveEntries(entries);
                return true;
            }
            return false;
        }
    }

    /**
     * Prefers the app-specific external music directory, falls back to internal files, creates the
     * directory if needed and throws when that fails.
     */
    private File fileFor(Entry entry) {
        File directory = context.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        if (directory == null) directory = context.getFilesDir();
        if (!directory.exists() && !directory.mkdirs()) {
            throw new IllegalStateException("Cannot create audio directory");
        }
        return new File(directory, entry.filename);
    }

    /**
     * Deletes both the final file and the ".part" file the downloader writes beside it.
     */
    private void deleteFiles(Entry entry) {
        File file = fileFor(entry);
        if (file.exists()) file.delete();
        File partial = new File(file.getPath() + ".part");
        if (partial.exists()) partial.delete();
    }

    /**
     * For direct entries a non-empty file on disk overrides the stored state with success, its
     * length and a file Uri; a stored success whose file is gone becomes failed, and other stored
     * states are kept.
     */
    private void refresh(Entry entry) {
        if (entry.direct) {
            File file = fileFor(entry);
            if (file.isFile() && file.length() > 0L) {
                entry.status = DownloadManager.STATUS_SUCCESSFUL;
                entry.bytesDownloaded = file.length();
                entry.bytesTotal = file.length();
                entry.localUri = Uri.fromFile(file);
            } else if (entry.status == DownloadManager.STATUS_SUCCESSFUL) {
                entry.status = DownloadManager.STATUS_FAILED;
            }
            return;
        }

        // Starts from failed with no bytes, so a missing manager, a missing row or a query error
        // leaves the entry failed; values from the DownloadManager row replace these defaults.
        entry.status = DownloadManager.STATUS_FAILED;
        entry.bytesDownloaded = 0L;
        entry.bytesTotal = -1L;
        entry.localUri = null;
        if (manager == null) return;
        try (Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(entry.id))) {
            if (cursor == null || !cursor.moveToFirst()) return;
            entry.status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
            entry.bytesDownloaded = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            entry.bytesTotal = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            if (entry.status == DownloadManager.STATUS_SUCCESSFUL) {
                entry.localUri = manager.getUriForDownloadedFile(entry.id);
                // A success whose file Uri cannot be obtained is shown as failed.
                if (entry.localUri == null) entry.status = DownloadManager.STATUS_FAILED;
            }
        } catch (RuntimeException ignored) {
            entry.status = DownloadManager.STATUS_FAILED;
        }
    }

    /**
     * A missing key parses as an empty list; objects without an id are skipped, missing text
     * fields become empty strings, and a parse error stops reading and returns the entries read so
     * far.
     */
    private List<Entry> readEntries() {
        List<Entry> output = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(preferences.getString(KEY_ENTRIES, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                if (object == null || !object.has("id")) continue;
                output.add(new Entry(object.getLong("id"),
                        object.optString("title"),
                        object.optString("number"),
                        object.optString("english"),
                        object.optString("aya"),
                        object.optString("image"),
                        object.optString("icon"),
                        object.optString("sourceUrl"),
                        object.optString("sourceTitle"),
                        object.optString("sourceTitleEn"),
                        object.optLong("createdAt"),
                        object.optBoolean("direct"),
                        object.optString("filename")));
                Entry entry = output.get(output.size() - 1);
                if (entry.direct) {
                    entry.status = object.optInt("status", DownloadManager.STATUS_PENDING);
                    entry.bytesDownloaded = object.optLong("bytesDownloaded");
                    entry.bytesTotal = object.optLong("bytesTotal", -1L);
                }
            }
        } catch (Exception ignored) {
        }
        return output;
    }

    /**
     * Progress fields and the file name are written only for direct entries; apply() updates the
     * in-memory preferences at once, so the next readEntries sees this list while the disk write
     * finishes later.
     */
    private void saveEntries(List<Entry> entries) {
        JSONArray array = new JSONArray();
        for (Entry entry : entries) {
            JSONObject object = new JSONObject();
            try {
                object.put("id", entry.id);
                object.put("title", entry.title);
                object.put("number", entry.number);
                object.put("english", entry.english);
                object.put("aya", entry.aya);
                object.put("image", entry.image);
                object.put("icon", entry.icon);
                object.put("sourceUrl", entry.sourceUrl);
                object.put("sourceTitle", entry.sourceTitle);
                object.put("sourceTitleEn", entry.sourceTitleEn);
                object.put("createdAt", entry.createdAt);
                if (entry.direct) {
                    object.put("direct", true);
                    object.put("filename", entry.filename);
                    object.put("status", entry.status);
                    object.put("bytesDownloaded", entry.bytesDownloaded);
                    object.put("bytesTotal", entry.bytesTotal);
                }
                array.put(object);
            } catch (Exception ignored) {
            }
        }
        preferences.edit().putString(KEY_ENTRIES, array.toString()).apply();
    }

    /**
     * Turns null into an empty string so entries built from AudioModel never hold null text.
     */
    private static String safe(String value) {
        return value == null ? "" : value;
    }
}
