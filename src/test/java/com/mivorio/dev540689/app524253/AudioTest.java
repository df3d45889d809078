/*
 * Drives the audio screens end to end under Robolectric. The tests cover lists, a player bound to
 * a real PlayerMediaService, the sleep timer, favourites, downloads from a loopback HTTP server,
 * unlocking tracks by reward, the media notification and the error dialog. setUp seeds the shared
 * static state: the offline tracks, empty online sections, a short rotation duration and no ad
 * fill. A test may call online() to start a Server and point the sections at it. Activities go
 * through open() so that tearDown can close them, and player() must run before the player activity
 * so bindService gets the service's binder.
 */
package com.mivorio.dev540689.app524253;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.MobileAds;
import com.mivorio.dev540689.app524253.Activities.*;
import com.mivorio.dev540689.app524253.DatabaseHelper.DatabaseUnified;
import com.mivorio.dev540689.app524253.Helper.*;
import com.mivorio.dev540689.app524253.Models.AudioModel;
import com.mivorio.dev540689.app524253.Models.OnlineSection;
import com.mivorio.dev540689.app524253.services.PlayerMediaService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.*;

import java.io.*;
import java.net.InetSocketAddress;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.BooleanSupplier;

/** Jobs 12-21: lists, player, sleep timer, favourites, downloads, locked tracks, notification, error dialog. */
@RunWith(RobolectricTestRunner.class)
public class AudioTest {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same preferences the app reads, so setting values here changes how the screens behave.
     */
    final ApplicationPrefs prefs = new ApplicationPrefs(app);
    /**
     * Every controller created by open(), closed in tearDown.
     */
    final List<ActivityController<?>> opened = new ArrayList<>();
    ServiceController<PlayerMediaService> service;
    Server server;

    /** The bundled Data.json's offline tracks, the last one locked. */
    static List<AudioModel> offline() {
        // Columns map as follows: 0 is the first constructor argument, 5 the second, 1 the third
        // and 2 the fourth, while 3 names the image under images/ and 4 the wav under player/. The
        // last constructor argument locks only index 2.
        String[][] d = {{"الفاتحة", "Al-Fatiha", "7", "makki", "001", "1"}, {"البقرة", "Al-Baqarah", "286", "madani", "002", "2"},
                {"الإخلاص", "Al-Ikhlas", "4", "makki", "112", "112"}};
        List<AudioModel> list = new ArrayList<>();
        for (int i = 0; i < 3; i++)
            list.add(new AudioModel(d[i][0], d[i][5], d[i][1], d[i][2], "file:///android_asset/images/" + d[i][3] + ".png",
                    "file:///android_asset/player/" + d[i][4] + ".wav", i, 1, i == 2));
        return list;
    }

    /** One online section "s1" with tracks 001, 002 and the locked 003 under base. */
    static List<OnlineSection> sections(String base) throws Exception {
        // The section's playlist field names a sibling array in the same object. Each track URL is
        // baseUrl plus the track number and .mp3, as AudioRulesTest's lookup of 003.mp3 under its
        // base shows.
        return OnlineSection.parse(new JSONObject("{OnlineSections:[{id:'s1',title:'قراء',titleEn:'Reciters',playlist:'p',"
                + "baseUrl:'" + base + "'}],p:[{track:'001',title:'الفاتحة',titleEn:'Al-Fatiha',Version:'7',Ico:'images/makki.png'},"
                + "{track:'002',title:'البقرة',titleEn:'Al-Baqarah'},{track:'003',title:'الكوثر',titleEn:'Al-Kawthar',locked:true}]}"), "");
    }

    static byte[] wav() throws Exception {
        // The bundled player/001.wav, also played by offline track 0. The server uses it as the
        // body for online tracks, and the 3 s durations the player tests wait for come from it.
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("player/001.wav")) { return in.readAllBytes(); }
    }

    /** Loopback HTTP server: files by path, else 404; a Range is answered with 206 while ranged. */
    static final class Server implements AutoCloseable {
        /**
         * Keyed by request path. Tests add bodies while the server thread is serving, hence the
         * concurrent map.
         */
        final Map<String, byte[]> files = new ConcurrentHashMap<>();
        /**
         * Every Range header received, in order, so a test can check exactly what a resume asked
         * for.
         */
        final List<String> ranges = new CopyOnWriteArrayList<>();
        /**
         * Set on the test thread and read on the server thread.
         */
        volatile boolean ranged = true;
        final HttpServer http;

        Server() throws Exception {
            // Port 0 lets the system pick a free port, which url() reads back.
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            http.createContext("/", this::handle);
            http.start();
        }

        String url(String path) { return "http://127.0.0.1:" + http.getAddress().getPort() + path; }

        private void handle(HttpExchange ex) throws IOException {
            byte[] body = files.get(ex.getRequestURI().getPath());
            String range = ex.getRequestHeaders().getFirst("Range");
            if (range != null) ranges.add(range);
            if (body == null) { ex.sendResponseHeaders(404, -1); ex.close(); return; }
            // Stripping non-digits turns bytes=1000- into 1000. When ranged is off or there is no
            // Range header, the body is served from 0.
            int from = range != null && ranged ? Integer.parseInt(range.replaceAll("\\D", "")) : 0;
            // A 206 is sent only for a non-zero offset, and the length is what remains: for
            // example, skipping 1000 of N bytes sends N minus 1000.
            ex.sendResponseHeaders(from > 0 ? 206 : 200, body.length - from);
            try (OutputStream out = ex.getResponseBody()) { out.write(body, from, body.length - from); }
        }

        @Override public void close() { http.stop(0); }
    }

    /**
     * Robolectric's view-animation runner moves the fake clock on by one turn of the player's
     * artwork rotation (Config.rotateDuration, 25 s), which would play the 3 s test tracks through.
     */
    @Before public void setUp() {
        // Config is static, so tearDown puts back 25000 for any later code.
        Config.rotateDuration = 1;
        // Ads get no fill unless a test turns it on, so reward loads fail by default.
        MobileAds.setTestFill(false);
        // Lists and the player read their tracks from PlaylistCatalog, so this replaces whatever
        // an earlier test or a splash run loaded.
        PlaylistCatalog.setOfflineTracks(offline());
        ActivitySplash.onlineSections = new ArrayList<>();
    }

    @After public void tearDown() {
        // Walks each controller through pause, stop and destroy. A screen that has already
        // finished may throw, and that is ignored so the rest of the cleanup still runs.
        for (ActivityController<?> c : opened) { try { c.pause().stop().destroy(); } catch (RuntimeException ignored) { } }
        if (service != null) service.destroy();
        if (server != null) server.close();
        MobileAds.setTestFill(false);
        Config.rotateDuration = 25000;
    }

    void online() throws Exception {
        // A new server per test. Its random port becomes part of every online track URL, so the
        // sections are parsed only after the server starts.
        server = new Server();
        List<OnlineSection> s = sections(server.url("/a"));
        ActivitySplash.onlineSections = new ArrayList<>(s);
    }

    /** The player is not made visible: drawing moves the fake clock too. */
    <T extends Activity> T open(Class<T> type, Intent intent) {
        // Idling afterwards runs the work posted during create, start and resume before the caller
        // asserts anything.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).create().start().resume();
        if (type != ActivityPlayer.class) c.visible();
        opened.add(c);
        ShadowLooper.idleMainLooper();
        return c.get();
    }

    ActivityList list(int type) {
        // Type 8 lists need the section id s1; other types pass none.
        return open(ActivityList.class, new Intent(app, ActivityList.class).putExtra("LIST_TYPE", type)
                .putExtra(ActivityList.EXTRA_SECTION_ID, type == 8 ? "s1" : null));
    }

    Intent track(int type, String path) {
        // EXTRA_AUDIO is the path the player starts on; the section id is always s1, whatever the
        // type.
        return new Intent(app, ActivityPlayer.class).putExtra("LIST_TYPE", type).putExtra("ONLINE_SECTION_ID", "s1").putExtra("EXTRA_AUDIO", path);
    }

    /** Opens the player with PlayerMediaService bound the way Android would bind it. */
    ActivityPlayer player(Intent intent) {
        service = Robolectric.buildService(PlayerMediaService.class).create();
        // Robolectric does not bind services on its own. Registering the created service's binder
        // under its component makes the player's bindService receive that instance.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PlayerMediaService.class), service.get().onBind(null));
        ActivityPlayer player = open(ActivityPlayer.class, intent);
        // A second idle delivers the connection callback posted by the bind, so the player is
        // attached before tests touch it.
        ShadowLooper.idleMainLooper();
        return player;
    }

    static View row(Activity a, int id, int position) {
        RecyclerView rv = a.findViewById(id);
        // RecyclerView creates view holders only during layout, so a fixed 1080 by 4000 pass is
        // forced before the holder is looked up.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View v, int id) { return ((TextView) v.findViewById(id)).getText().toString(); }

    static String text(Activity a, int id) { return text(a.getWindow().getDecorView(), id); }

    static int shown(View v, int id) { return v.findViewById(id).getVisibility(); }

    /**
     * Reads the resource id the drawable was created from, which tells the icon states apart.
     */
    static int icon(Activity a, int id) { return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId(); }

    static Intent started(Activity a) { return shadowOf(a).getNextStartedActivity(); }

    /** Lets loopback and ExoPlayer threads work while the fake clock moves in small steps. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 300 rounds of 20 ms, about six seconds of real time, before the final assertion
        // fails.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test public void offlineListShowsRowsCountLockAndNativeAdRows() {
        ActivityList a = list(1);
        // The count chip shows the three fixture tracks.
        assertEquals("3 tracks", text(a, R.id.playlist_count_chip));
        View first = row(a, R.id.recyclerView, 0), locked = row(a, R.id.recyclerView, 2);
        // A row joins the English title, the third constructor value and a label built from the
        // makki value.
        assertEquals("Al-Fatiha 7 Meccan ·", text(first, R.id.trackTitle) + " " + text(first, R.id.trackTitle3) + " " + text(first, R.id.trackType));
        assertEquals(VISIBLE, shown(first, R.id.Favourite));
        // Offline rows have no download control; a locked row shows the lock and hides the
        // favourite control.
        assertEquals(GONE, shown(first, R.id.downloadAction));
        assertEquals(VISIBLE, shown(locked, R.id.trackLocked));
        assertEquals(GONE, shown(locked, R.id.Favourite));

        prefs.setAdMobNative("native-unit");
        prefs.setNativeTimer(1);
        ActivityList withAds = list(1);
        // Five items are the three tracks plus two native ad rows, given a native unit and a timer
        // of 1. The count chip ignores the ad rows.
        assertEquals(5, ((RecyclerView) withAds.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals("3 tracks", text(withAds, R.id.playlist_count_chip));
    }

    @Test public void onlineSectionListShowsItsTracksWithDownloadRings() throws Exception {
        online();
        ActivityList a = list(8);
        assertEquals("Reciters", text(a, R.id.toolbar_title));
        assertEquals("3 tracks", text(a, R.id.playlist_count_chip));
        // The second online track has a download ring, and the locked third track has none.
        assertEquals(VISIBLE, shown(row(a, R.id.recyclerView, 1), R.id.downloadAction));
        assertEquals(GONE, shown(row(a, R.id.recyclerView, 2), R.id.downloadAction));
    }

    @Test public void tappedTrackPlaysPausesSkipsAndSeeks() throws Exception {
        ActivityList a = list(1);
        // Tapping row 0 only starts the player intent, which started() reads back and player()
        // then opens.
        row(a, R.id.recyclerView, 0).performClick();
        ActivityPlayer p = player(started(a));
        PlayerMediaService s = service.get();
        assertEquals("Al-Fatiha", text(p, R.id.trackTitle));
        assertTrue(s.isPlaying());
        p.findViewById(R.id.play).performClick();
        assertFalse(s.isPlaying());
        assertEquals(R.drawable.ic_play_arrow_white, icon(p, R.id.play));

        // Waits until the player has learned the 3 s duration before seeking, because the seek
        // depends on it.
        await(() -> "00:03".equals(text(p, R.id.timeTotal)));
        SeekBar bar = p.findViewById(R.id.seekbar);
        shadowOf(bar).getOnSeekBarChangeListener().onStartTrackingTouch(bar);
        // Progress 50 lands at 1500 ms of the 3000 ms track, half the bar. The start and stop
        // tracking calls around it act out a user drag.
        bar.setProgress(50);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(1500, s.getCurrentPosition());
        // Playback is paused, so after the seek the counter settles at one second.
        await(() -> "00:01".equals(text(p, R.id.timeCounter)));

        p.findViewById(R.id.next).performClick();
        // Next and previous on the player move through the offline list in order.
        assertEquals("Al-Baqarah", text(p, R.id.trackTitle));
        p.findViewById(R.id.previous).performClick();
        assertEquals("Al-Fatiha", text(p, R.id.trackTitle));
        assertEquals("Offline Quran", text(p, R.id.toolbar_title));
    }

    @Test public void repeatAndShuffleAreSavedAndExclusive() {
        Intent intent = track(1, offline().get(0).getTrackPath());
        ActivityPlayer p = player(intent);
        // Shuffle on, then repeat on, turns shuffle off; both choices are saved in prefs.
        p.findViewById(R.id.random).performClick();
        assertTrue(prefs.isPlayerRandom());
        p.findViewById(R.id.repeat_btn).performClick();
        assertTrue(prefs.isPlayerRepeat());
        assertFalse(prefs.isPlayerRandom());
        // A second player instance draws its icons from the saved prefs rather than from the first
        // screen.
        ActivityPlayer again = open(ActivityPlayer.class, intent);
        assertEquals(R.drawable.repeat_off, icon(again, R.id.repeat_btn));
        assertEquals(R.drawable.shuffle, icon(again, R.id.random));
        // Turning shuffle on there clears repeat, so the two stay exclusive in both directions.
        again.findViewById(R.id.random).performClick();
        assertFalse(prefs.isPlayerRepeat());
    }

    /** Repeat keeps the short track playing while the fake clock runs to the timer. */
    @Test public void sleepTimerSliderPresetSetCountdownStopAndFire() {
        prefs.setPlayerRepeat(true);
        ActivityPlayer p = player(track(1, offline().get(0).getTrackPath()));
        PlayerMediaService s = service.get();
        p.findViewById(R.id.sleep).performClick();
        assertEquals(VISIBLE, shown(p.getWindow().getDecorView(), R.id.lyt_dialog_timer));
        SeekBar slider = p.findViewById(R.id.seek_bar_timer);
        // The slider is offset by one: progress 0 shows 1 min, the maximum shows 120 min, and the
        // 30 min preset sets progress 29.
        shadowOf(slider).getOnSeekBarChangeListener().onProgressChanged(slider, 0, true);
        assertEquals("1 min", text(p, R.id.txt_minutes));
        shadowOf(slider).getOnSeekBarChangeListener().onProgressChanged(slider, slider.getMax(), true);
        assertEquals("120 min", text(p, R.id.txt_minutes));
        p.findViewById(R.id.sleep_preset_30).performClick();
        assertEquals("30 min", text(p, R.id.txt_minutes));
        assertEquals(29, slider.getProgress());
        // Setting the timer starts the service countdown at exactly 30 minutes, and the summary
        // shows it as hours, minutes and seconds.
        p.findViewById(R.id.btn_set_timer).performClick();
        assertEquals(TimeUnit.MINUTES.toMillis(30), s.getSleepTimerRemainingMillis());
        assertEquals("Playback stops in 00:30:00", text(p, R.id.sleep_timer_summary));
        p.findViewById(R.id.btn_stop_timer).performClick();
        assertEquals(0, s.getSleepTimerRemainingMillis());

        // Set again at the 30 minutes still chosen. After 29 minutes of fake time playback still
        // runs, and the thirtieth minute stops it and makes the service stop itself.
        p.findViewById(R.id.btn_set_timer).performClick();
        ShadowLooper.idleMainLooper(29, TimeUnit.MINUTES);
        assertTrue(s.isPlaying());
        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
        assertFalse(s.isPlaying());
        assertEquals(0, s.getSleepTimerRemainingMillis());
        assertTrue(shadowOf(s).isStoppedBySelf());
    }

    @Test public void favouritesFromRowAndPlayerThenScreenPlaysAndRemoves() throws Exception {
        online();
        ActivityList a = list(8);
        // The heart on online row 0 stores the track URL under type 8 in the ONLINE database.
        row(a, R.id.recyclerView, 0).findViewById(R.id.Favourite).performClick();
        String url = server.url("/a/001.mp3"), offlinePath = offline().get(1).getTrackPath();
        DatabaseUnified onlineDb = new DatabaseUnified(app, DatabaseUnified.DatabaseType.ONLINE);
        assertTrue(onlineDb.isFavorite(url, 8));
        ActivityPlayer p = player(track(1, offlinePath));
        p.findViewById(R.id.play).performClick();
        p.findViewById(R.id.trackFavourite).performClick();
        // The 600 ms idle runs whatever the favourite tap posted before the OFFLINE database is
        // read.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertTrue(new DatabaseUnified(app, DatabaseUnified.DatabaseType.OFFLINE).isFavorite(offlinePath, 1));
        assertEquals(R.drawable.ic_favorite, icon(p, R.id.trackFavourite));

        ActivityFavourite f = open(ActivityFavourite.class, new Intent(app, ActivityFavourite.class));
        // The first tab lists only the offline favourite.
        assertEquals("1 tracks", text(f, R.id.playlist_count_chip));
        assertEquals("Al-Baqarah", text(row(f, R.id.recyclerview_fav, 0), R.id.trackTitle));
        // button_qorae switches to the second list, which holds the online favourite.
        f.findViewById(R.id.button_qorae).performClick();
        assertEquals(VISIBLE, f.findViewById(R.id.list1).getVisibility());
        View fav = row(f, R.id.recyclerview_fav1, 0);
        fav.performClick();
        Intent play = started(f);
        assertEquals(url, play.getStringExtra("EXTRA_AUDIO"));
        // Playing a favourite opens the player on its URL as a single track.
        assertTrue(play.getBooleanExtra("IS_SINGLE_TRACK", false));
        fav.findViewById(R.id.trash).performClick();
        assertEquals(VISIBLE, f.findViewById(R.id.lyt_dialog_delete).getVisibility());
        // Trash asks first, and the subtitle names the track and its section's English title.
        assertEquals("Remove Al-Fatiha from Reciters?", text(f, R.id.delete_subtitle));
        f.findViewById(R.id.yes).performClick();
        // Removing the only online favourite shows the empty view and deletes the database row.
        assertEquals(VISIBLE, f.findViewById(R.id.empty1).getVisibility());
        assertFalse(onlineDb.isFavorite(url, 8));
    }

    @Test public void downloadFromRingThenScreenPlaysRetriesAndDeletes() throws Exception {
        online();
        // Only 001 is served and 002 gets a 404, so one download succeeds and one fails.
        server.files.put("/a/001.mp3", wav());
        ActivityList a = list(8);
        row(a, R.id.recyclerView, 0).findViewById(R.id.downloadAction).performClick();
        assertEquals("Track added to downloads", ShadowToast.getTextOfLatestToast());
        row(a, R.id.recyclerView, 1).findViewById(R.id.downloadAction).performClick();
        AudioDownloadRepository repo = new AudioDownloadRepository(app);
        String ok = server.url("/a/001.mp3"), failed = server.url("/a/002.mp3");
        // Both downloads run in the background, so the test waits until each reaches its final
        // status.
        await(() -> repo.find(ok).status == DownloadManager.STATUS_SUCCESSFUL && repo.find(failed).status == DownloadManager.STATUS_FAILED);

        ActivityDownloads d = open(ActivityDownloads.class, new Intent(app, ActivityDownloads.class));
        assertEquals("2 tracks", text(d, R.id.playlist_count_chip));
        // The failed entry sits at position 0 and the finished one at position 1.
        View failedRow = row(d, R.id.downloadsList, 0), okRow = row(d, R.id.downloadsList, 1);
        assertEquals("Download failed", text(failedRow, R.id.downloadStatus));
        assertEquals(GONE, shown(okRow, R.id.downloadStatus));
        okRow.performClick();
        Intent play = started(d);
        // The downloads screen opens the player with list type 9, and the current track is the
        // local file rather than the URL.
        assertEquals(9, play.getIntExtra("LIST_TYPE", 0));
        ActivityPlayer p = player(play);
        assertEquals("Reciters downloads", text(p, R.id.toolbar_title));
        assertEquals(repo.find(ok).localUri.toString(), service.get().getCurrentTrack().getTrackPath());

        server.files.put("/a/002.mp3", wav());
        // With 002 now served, a tap on the failed row retries it until it succeeds.
        failedRow.performClick();
        await(() -> repo.find(failed).status == DownloadManager.STATUS_SUCCESSFUL);

        // The file path is taken before the delete so that its removal can be checked afterwards.
        File file = new File(repo.find(ok).localUri.getPath());
        row(d, R.id.downloadsList, 1).findViewById(R.id.trash).performClick();
        assertEquals("Delete Al-Fatiha from Reciters?", text(d, R.id.delete_subtitle));
        d.findViewById(R.id.yes).performClick();
        // Deleting removes both the repository entry and the file, and the chip drops to one.
        assertNull(repo.find(ok));
        assertFalse(file.exists());
        assertEquals("1 tracks", text(d, R.id.playlist_count_chip));
    }

    @Test public void lockedTrackOpensOnlyAfterAnEarnedRewardedAd() {
        AudioModel locked = offline().get(2);
        // Opening a locked track directly finishes the player at once.
        assertTrue(player(track(1, locked.getTrackPath())).isFinishing());

        prefs.setAdMobReward("reward-unit");
        ActivityList a = list(1);
        // With a reward unit set, tapping the locked row shows an unlock dialog instead of
        // starting the player.
        row(a, R.id.recyclerView, 2).performClick();
        assertNull(started(a));
        View watch = ShadowDialog.getLatestDialog().findViewById(R.id.unlockWatchButton);
        watch.performClick();
        ShadowLooper.idleMainLooper();
        // Without fill the ad does not load, so only a toast appears and nothing is unlocked.
        assertEquals("No ad available right now, try later", ShadowToast.getTextOfLatestToast());
        assertFalse(new TrackUnlockStore(app).canPlay(locked));

        // With fill, the earned reward unlocks the path, starts the player on it and redraws the
        // row without its lock.
        MobileAds.setTestFill(true);
        watch.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(new TrackUnlockStore(app).canPlay(locked));
        assertEquals(locked.getTrackPath(), started(a).getStringExtra("EXTRA_AUDIO"));
        assertEquals(GONE, shown(row(a, R.id.recyclerView, 2), R.id.trackLocked));
    }

    /**
     * Robolectric's MediaController does not reach the session, so the notification's own actions
     * drive it. Repeat keeps the short track playing while the fake clock moves.
     */
    @Test public void mediaNotificationControlsPlayback() throws Exception {
        prefs.setPlayerRepeat(true);
        // The permission is granted and the prompt is marked done, so the player does not start
        // PermissionNotification.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        prefs.setPlayerNotificationsAccepted();
        prefs.setNotificationChoiceCompleted();
        ActivityPlayer p = player(track(1, offline().get(0).getTrackPath()));
        assertNull(started(p));
        PlayerMediaService s = service.get();
        Notification n = shadowOf(s).getLastForegroundNotification();
        assertNotNull(n.extras.getParcelable(Notification.EXTRA_MEDIA_SESSION));
        // Actions are used by index: 2 moves to the next track, 0 moves back, 1 toggles play and 3
        // stops the service. The intents of the first notification n are reused throughout.
        s.onStartCommand(shadowOf(n.actions[2].actionIntent).getSavedIntent(), 0, 1);
        assertEquals("Al-Baqarah", s.getCurrentTrack().getTrackEnglish());
        s.onStartCommand(shadowOf(n.actions[0].actionIntent).getSavedIntent(), 0, 1);
        assertEquals("Al-Fatiha", s.getCurrentTrack().getTrackEnglish());
        // Waits for a rebuilt notification whose middle action reads Pause before toggling it.
        await(() -> "Pause".contentEquals(shadowOf(s).getLastForegroundNotification().actions[1].title));
        s.onStartCommand(shadowOf(n.actions[1].actionIntent).getSavedIntent(), 0, 1);
        assertFalse(s.isPlaying());
        assertEquals("Play", shadowOf(s).getLastForegroundNotification().actions[1].title);
        s.onStartCommand(shadowOf(n.actions[1].actionIntent).getSavedIntent(), 0, 1);
        assertTrue(s.isPlaying());
        s.onStartCommand(shadowOf(n.actions[3].actionIntent).getSavedIntent(), 0, 1);
        assertFalse(s.isPlaying());
        assertTrue(shadowOf(s).isStoppedBySelf());
    }

    @Test public void notificationPromptSkipDefersAndAcceptAsksPermission() {
        // With no earlier choice saved, opening the player starts the PermissionNotification
        // prompt.
        Intent prompt = started(player(track(1, offline().get(0).getTrackPath())));
        assertEquals(PermissionNotification.class.getName(), prompt.getComponent().getClassName());
        PermissionNotification skip = open(PermissionNotification.class, prompt);
        ShadowDialog.getLatestDialog().findViewById(R.id.skipPermission).performClick();
        // Skipping defers the choice and closes the prompt without marking it done.
        assertTrue(prefs.isNotificationChoiceDeferred() && skip.isFinishing());
        open(ActivitySplash.class, new Intent(app, ActivitySplash.class));      // the next launch offers it again
        assertEquals(PermissionNotification.class.getName(), started(open(ActivityPlayer.class, track(1, offline().get(0).getTrackPath()))).getComponent().getClassName());

        PermissionNotification accept = open(PermissionNotification.class, prompt);
        ShadowDialog.getLatestDialog().findViewById(R.id.acceptPermission).performClick();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(accept).getLastRequestedPermission().requestedPermissions[0]);
        // The grant result is fed in by hand, after which the acceptance and completion flags are
        // both set and the prompt closes.
        accept.onRequestPermissionsResult(22, new String[]{Manifest.permission.POST_NOTIFICATIONS},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(prefs.hasAcceptedPlayerNotifications() && prefs.hasCompletedNotificationChoice() && accept.isFinishing());
    }

    /** Robolectric's default network is not validated, so the player opens offline. */
    @Test public void onlineNoNetworkAndAudioErrorDialogRetries() throws Exception {
        online();
        // An online track with no validated network shows the wifi dialog instead of playing.
        ActivityPlayer p = player(track(8, server.url("/a/001.mp3")));
        View dialog = p.findViewById(R.id.lyt_dialog_wifi);
        assertEquals(VISIBLE, dialog.getVisibility());
        assertEquals("No internet connection", text(p, R.id.wifi_dialog_title));
        // Refreshing while still offline only shows a toast and keeps the progress bar hidden.
        p.findViewById(R.id.refresh).performClick();
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        assertEquals(GONE, p.findViewById(R.id.progress_bar).getVisibility());

        ConnectivityManager cm = p.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // Adding INTERNET and VALIDATED to the active network lets the player try the URL. The
        // server has no file yet and answers 404, so the dialog switches to the playback error.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        await(() -> "Could not play the track".equals(text(p, R.id.wifi_dialog_title)));
        server.files.put("/a/001.mp3", wav());
        // Once the file is served, refresh shows progress, and the dialog hides when playback
        // starts.
        p.findViewById(R.id.refresh).performClick();
        assertEquals(VISIBLE, p.findViewById(R.id.progress_bar).getVisibility());
        await(() -> dialog.getVisibility() == GONE);
        assertTrue(service.get().isPlaying());
    }
}
