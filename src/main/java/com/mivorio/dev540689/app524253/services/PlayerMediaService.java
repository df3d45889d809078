/*
 * Plays a list of AudioModel tracks through ExoPlayer as a bound and startable Android service,
 * and mirrors the player's state to a media session, a foreground media notification and an
 * optional OnPlayerListener. Callers bind through LocalBinder, hand over a list with setPlaylist,
 * then drive playback with playTrack, play, pause, next, previous and seekTo. Notification buttons
 * arrive as intents in onStartCommand and media buttons arrive through the session callback, and
 * both route into those same methods. The playback methods share one current position:
 * currentTrackIndex, audioModel and the cached display fields. A static activeInstance lets
 * interstitial code pause and later resume the service, and a Handler drives both the
 * once-a-second notification refresh and the sleep timer.
 */
package com.mivorio.dev540689.app524253.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.media.app.NotificationCompat;

import com.mivorio.dev540689.app524253.Activities.ActivityPlayer;
import com.mivorio.dev540689.app524253.Helper.ApplicationPrefs;
import com.mivorio.dev540689.app524253.Helper.TrackUnlockStore;
import com.mivorio.dev540689.app524253.Helper.Utils;
import com.mivorio.dev540689.app524253.Models.AudioModel;
import com.mivorio.dev540689.app524253.R;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Holds one ExoPlayer and one MediaSessionCompat for its lifetime. Both are built in onCreate and
 * released in onDestroy, after which player is null and the null checks in play, pause, seekTo and
 * the getters turn those calls into no-ops.
 */
public class PlayerMediaService extends Service {

    private static final String TAG = "PlayerMediaService";
    /**
     * Every startForeground call passes this same id, so each refresh replaces the one
     * notification instead of adding another.
     */
    public static final int NOTIFICATION_ID = 22;
    public static final String NOTIFICATION_CHANNEL_ID = "PlayerAudioServiceChannel";
    /**
     * Intent actions sent by the notification buttons through pendingAction and dispatched in
     * onStartCommand.
     */
    public static final String ACTION_PLAY_PAUSE = "ACTION_PLAY_PAUSE";
    public static final String ACTION_NEXT = "ACTION_NEXT";
    public static final String ACTION_PREVIOUS = "ACTION_PREVIOUS";
    public static final String ACTION_STOP = "ACTION_STOP";

    private final IBinder binder = new LocalBinder();
    private ExoPlayer player;
    private MediaSessionCompat mediaSession;
    private AudioManager audioManager;
    private OnPlayerListener onPlayerListener;

    /**
     * Holds a private copy of the caller's list (see setPlaylist), so later changes to the
     * caller's list cannot shift indices here.
     */
    private List<AudioModel> playlist = new ArrayList<>();
    private boolean isRepeat = false;
    private boolean isShuffle = false;
    /**
     * Only pauseForInterstitial sets this, and only after it has paused. Any other pause clears it
     * first, so resumeAfterInterstitial restarts only playback that the interstitial itself
     * stopped.
     */
    private boolean pausedByInterstitial;
    /**
     * While shuffle is on, holds a permutation of 0..size-1 that gives the play order. next and
     * previous move through positions in this list and map them back to playlist indices. It is
     * empty while shuffle is off.
     */
    private final List<Integer> shuffledIndices = new ArrayList<>();
    /**
     * Index into playlist of the current track. setPlaylist resets it to 0 when it falls past the
     * end of the new list.
     */
    private int currentTrackIndex = 0;
    private AudioModel audioModel;

    private final Handler handler = new Handler();
    /**
     * Runs once when the sleep timer elapses. The end time is zeroed first, so
     * getSleepTimerRemainingMillis reports 0 before the service shuts down.
     */
    private final Runnable sleepTimerRunnable = () -> {
        sleepTimerEndElapsedRealtime = 0;
        stopPlayback();
    };

    /**
     * Display fields copied from the current AudioModel in playTrack. updateNotification reads
     * them for the notification text, the artwork and the extras of the intent that reopens
     * ActivityPlayer.
     */
    private String audioTitle = "";
    private String audioPath = "";
    private String audioENG = "";
    private String audioImgName = "";

    /**
     * Builds the player with track selection pinned to the highest supported bitrate.
     * Constant-bitrate seeking is enabled, so streams without a seek index can still be seeked by
     * estimating the position from the bitrate. The listener attached here drives the
     * OnPlayerListener callbacks and the auto-advance.
     */
    private void initExoplayer() {
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(getApplicationContext());
        DefaultTrackSelector.Parameters parameters = trackSelector.buildUponParameters()
                .setForceHighestSupportedBitrate(true)
                .setMaxAudioBitrate(Integer.MAX_VALUE)
                .build();
        trackSelector.setParameters(parameters);

        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory()
                .setConstantBitrateSeekingEnabled(true);

        player = new ExoPlayer.Builder(this)
                .setTrackSelector(trackSelector)
                .setMediaSourceFactory(new DefaultMediaSourceFactory(this, extractorsFactory))
                .build();

        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                if (state == Player.STATE_BUFFERING) {
                    if (onPlayerListener != null)
                        onPlayerListener.onPlayerLoading();
                } else if (state == Player.STATE_READY) {
                    if (onPlayerListener != null)
                        onPlayerListener.onPlayerReady();
                    // STATE_READY also fires after a seek or a rebuffer while paused. Starting the
                    // progress loop only when playWhenReady is set keeps the once-a-second refresh
                    // off for a paused player.
                    if (player.getPlayWhenReady()) {
                        startProgressNotification();
                    }
                    updateNotification();
                } else if (state == Player.STATE_ENDED) {
                    // Auto-advances at the end of a track. When the last track ends and isRepeat
                    // is off, next pauses instead.
                    next();
                }
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                if (onPlayerListener != null) {
                    onPlayerListener.onPlayerError(error.getMessage());
                }
            }
        });
    }

    /**
     * Ducks to 10% volume on a transient loss that allows ducking, and restores full volume on
     * gain. A permanent or transient loss calls pause, which also abandons focus, so playback does
     * not resume by itself when focus returns.
     */
    private final AudioManager.OnAudioFocusChangeListener audioFocusListener =
            focusChange -> {
                if (player == null) return;
                if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                    player.setVolume(0.1f);
                } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                    player.setVolume(1.0f);
                } else if (
                        focusChange == AudioManager.AUDIOFOCUS_LOSS ||
                                focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT
                ) {
                    pause();
                }
            };

    /**
     * Self-rescheduling one-second tick that redraws the notification's progress bar. It stops
     * rescheduling as soon as the player is not playing, so a paused or ended track ends the loop
     * without an explicit cancel.
     */
    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (player != null && player.isPlaying()) {
                updateNotification();
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Published for the static interstitial helpers. onDestroy clears it only if it still
        // points at this instance.
        activeInstance = this;
        // The session is created before the player, so updateNotification, which the player's
        // listener reaches, always finds a session to read its token from.
        initMediaSession();

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        createNotificationChannel();
        initExoplayer();
    }

    /**
     * Replaces whatever the player held with this one item and starts it as soon as it is ready.
     * The player holds only one item at a time, so track order is kept by this class rather than
     * by ExoPlayer.
     */
    private void prepareMediaItem(String uri) {
        MediaItem mediaItem = new MediaItem.Builder().setUri(uri).build();
        player.setMediaItem(mediaItem);
        player.prepare();
        player.setPlayWhenReady(true);
    }

    /**
     * Returned from onBind; in-process clients call getService to reach this instance directly.
     */
    public class LocalBinder extends Binder {
        public PlayerMediaService getService() {
            return PlayerMediaService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, a missing action or an unknown action does nothing.
        if (intent != null && intent.getAction() != null) {
            switch (intent.getAction()) {
                case ACTION_PLAY_PAUSE:
                    if (player.isPlaying()) pause();
                    else play();
                    break;
                case ACTION_NEXT:
                    next();
                    break;
                case ACTION_PREVIOUS:
                    previous();
                    break;
                case ACTION_STOP:
                    stopPlayback();
                    break;
            }
        }
        // START_NOT_STICKY means the system will not recreate the service after killing it for
        // memory.
        return START_NOT_STICKY;
    }

    /**
     * Makes playlist[index] the current track. An empty playlist or an out-of-range index is
     * ignored and leaves everything unchanged. A locked track becomes current without playing. An
     * unlocked track switches only if audio focus is granted; otherwise not even currentTrackIndex
     * changes.
     */
    public void playTrack(int index) {
        if (playlist.isEmpty() || index < 0 || index >= playlist.size()) return;
        AudioModel selectedTrack = playlist.get(index);
        // Locked track: stop playback but still show it as the current track
        if (!new TrackUnlockStore(this).canPlay(selectedTrack)) {
            // Clearing the items leaves getMediaItemCount at 0. play relies on that count to
            // detect that this track was never loaded and must go through playTrack again.
            player.setPlayWhenReady(false);
            player.stop();
            player.clearMediaItems();

            stopProgressNotification();
            abandonAudioFocus();

            currentTrackIndex = index;
            this.audioModel = selectedTrack;
            this.audioPath = audioModel.getTrackPath();
            this.audioTitle = audioModel.getTrackName();
            this.audioENG = audioModel.getTrackEnglish();
            this.audioImgName = audioModel.getImgName();
            updateNotification();

            if (onPlayerListener != null) {
                onPlayerListener.onPlayerStatus(false, audioModel);
            }
            return;
        }


        if (requestAudioFocus() == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            currentTrackIndex = index;
            audioModel = playlist.get(currentTrackIndex);

            this.audioPath = audioModel.getTrackPath();
            this.audioTitle = audioModel.getTrackName();
            this.audioENG = audioModel.getTrackEnglish();
            this.audioImgName = audioModel.getImgName();

            // A track with no path still becomes current, but nothing is loaded, the notification
            // is not refreshed and the listener is not told.
            if (this.audioPath == null || this.audioPath.isEmpty()) return;

            prepareMediaItem(this.audioPath);
            updateNotification();

            startProgressNotification();

            if (onPlayerListener != null) {
                onPlayerListener.onPlayerStatus(true, audioModel);
            }

            if (mediaSession != null) {
                mediaSession.setPlaybackState(getPlayBackState());
            }
        }
    }

    /**
     * Reloads the current track from scratch, for example after a playback error. It returns false
     * only when the index no longer points into the playlist. It returns true even if playTrack
     * then declines because the track is locked or focus is refused.
     */
    public boolean retryCurrentTrack() {
        if (playlist.isEmpty() ||
                currentTrackIndex < 0 ||
                currentTrackIndex >= playlist.size()) {
            return false;
        }
        playTrack(currentTrackIndex);
        return true;
    }

    /**
     * Resumes the current track. It does nothing when there is no current track or the track is
     * locked. A track that was cleared from the player goes back through playTrack, and an ended
     * track is rewound to 0 before it resumes.
     */
    public void play() {
        if (player == null) return;
        if (audioModel != null && !new TrackUnlockStore(this).canPlay(audioModel)) return;
        if (audioModel != null && player.getMediaItemCount() == 0) {
            playTrack(currentTrackIndex);
            return;
        }
        if (!player.isPlaying() && audioModel != null) {
            if (requestAudioFocus() == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                if (player.getPlaybackState() == Player.STATE_ENDED) {
                    player.seekTo(0);
                }
                player.setPlayWhenReady(true);
                startProgressNotification();
                updateNotification();
                if (onPlayerListener != null) {
                    onPlayerListener.onPlayerStatus(true, audioModel);
                }
                if (mediaSession != null) {
                    mediaSession.setPlaybackState(getPlayBackState());
                }
            }
        }
    }

    public AudioModel getCurrentTrack() {
        return audioModel;
    }

    /**
     * Returns a new list, so callers cannot change the service's playlist through it.
     */
    public List<AudioModel> getPlaylist() {
        return new ArrayList<>(playlist);
    }

    /**
     * Full shutdown used by the notification's Close button, the session's onStop and the sleep
     * timer. It cancels the timer and pauses, which drops focus and notifies the listener. It then
     * removes the foreground notification and asks the system to stop the service; a client that
     * is still bound keeps the service alive until it unbinds.
     */
    private void stopPlayback() {
        clearSleepTimer();
        pause();
        stopForeground(true);
        stopSelf();
    }

    /**
     * The elapsedRealtime at which the sleep timer fires, or 0 when no timer is set.
     * elapsedRealtime keeps counting during deep sleep and ignores wall-clock changes.
     */
    private long sleepTimerEndElapsedRealtime;

    /**
     * Replaces any earlier timer. Values below 1 are raised to one minute, so 0 or -5 gives 60000
     * ms, and 30 gives 30*60*1000 = 1800000 ms.
     */
    public void setSleepTimerMinutes(long minutes) {
        clearSleepTimer();
        long delayMillis = Math.max(1L, minutes) * 60 * 1000;
        sleepTimerEndElapsedRealtime = SystemClock.elapsedRealtime() + delayMillis;
        handler.postDelayed(sleepTimerRunnable, delayMillis);
    }

    public void clearSleepTimer() {
        handler.removeCallbacks(sleepTimerRunnable);
        sleepTimerEndElapsedRealtime = 0;
    }

    /**
     * Example: a 5-minute timer set at elapsedRealtime 1000000 ends at 1300000, so a query at
     * 1120000 returns 180000. The result is clamped at 0 in case the handler has not yet run after
     * the end time.
     */
    public long getSleepTimerRemainingMillis() {
        if (sleepTimerEndElapsedRealtime == 0) return 0;
        return Math.max(0L, sleepTimerEndElapsedRealtime - SystemClock.elapsedRealtime());
    }

    /**
     * The media item stays loaded, so play resumes from the same position. The interstitial flag
     * is cleared first, so a user pause made during an interstitial is not undone by
     * resumeAfterInterstitial.
     */
    public void pause() {
        pausedByInterstitial = false;
        if (player == null) return;
        player.setPlayWhenReady(false);
        stopProgressNotification();
        updateNotification();

        if (mediaSession != null) {
            mediaSession.setPlaybackState(getPlayBackState());
        }
        if (onPlayerListener != null) {
            onPlayerListener.onPlayerStatus(false, audioModel);
        }
        abandonAudioFocus();
    }

    /**
     * Advances in play order, using the position within shuffledIndices when shuffle is on and the
     * playlist index otherwise. Example without shuffle: with 3 tracks at index 2 and repeat off,
     * 2+1 is not below 3, so it pauses. Example with shuffle: with order [2,0,1] and current track
     * 0, position 1 becomes 2 and track 1 plays.
     */
    public void next() {
        if (playlist.isEmpty()) return;
        // If the current index is missing from shuffledIndices, indexOf gives -1, and the step
        // lands on the first shuffled position.
        int current = isShuffle ?
                shuffledIndices.indexOf(currentTrackIndex) :
                currentTrackIndex;
        if (current + 1 < playlist.size()) {
            current++;
        } else if (isRepeat) {
            current = 0;
        } else {
            pause();
            return;
        }
        playTrack(isShuffle ?
                shuffledIndices.get(current) :
                current);
    }

    /**
     * Steps back one position in the same order that next uses. At the first position it does not
     * wrap; instead it rewinds the current track to 0 through seekTo, which skips a locked track.
     */
    public void previous() {
        if (playlist.isEmpty()) return;
        int current = isShuffle ?
                shuffledIndices.indexOf(currentTrackIndex) :
                currentTrackIndex;
        if (current > 0) {
            playTrack(isShuffle ?
                    shuffledIndices.get(current - 1) :
                    current - 1);
        } else {
            seekTo(0);
        }
    }

    /**
     * Also sets ExoPlayer's own repeat mode to repeat the single loaded item. isRepeat separately
     * makes next wrap from the last track to the first.
     */
    public void setRepeat(boolean repeat) {
        this.isRepeat = repeat;
        if (player != null) {
            player.setRepeatMode(repeat ? Player.REPEAT_MODE_ONE : Player.REPEAT_MODE_OFF);
        }
    }

    public void setShuffle(boolean shuffle) {
        // A call that does not change the mode is ignored, so the existing shuffle order is not
        // rebuilt mid-playback.
        if (this.isShuffle == shuffle) return;
        this.isShuffle = shuffle;
        if (shuffle) {
            generateShuffledIndices();
        } else {
            shuffledIndices.clear();
        }
    }

    /**
     * Shuffles all indices, then moves the current track to position 0, so next continues with the
     * remaining tracks. Example: with 4 tracks, current 2 and a shuffle result of [3,2,0,1], the
     * order becomes [2,3,0,1].
     */
    private void generateShuffledIndices() {
        shuffledIndices.clear();
        for (int i = 0; i < playlist.size(); i++) shuffledIndices.add(i);
        Collections.shuffle(shuffledIndices);
        // Keep the current track first in the shuffled order
        if (shuffledIndices.remove(Integer.valueOf(currentTrackIndex))) {
            shuffledIndices.add(0, currentTrackIndex);
        }
    }

    public void seekTo(long position) {
        if (player == null) return;
        // Ignored for a locked track, so neither the user nor previous can move its position.
        if (audioModel != null && !new TrackUnlockStore(this).canPlay(audioModel)) return;
        player.seekTo(position);
        updateNotification();
        if (mediaSession != null) {
            mediaSession.setPlaybackState(getPlayBackState());
        }
    }

    /**
     * Only moves the index, and out-of-range positions are ignored. Nothing is loaded here; a
     * later playTrack(currentTrackIndex), as in play or retryCurrentTrack, picks it up.
     */
    public void setCurrentPosition(int position) {
        if (position >= 0 && position < playlist.size()) {
            currentTrackIndex = position;
        }
    }

    public long getDuration() {
        // ExoPlayer reports a negative C.TIME_UNSET while the duration is unknown. Clamping it to
        // 0 gives the notification an indeterminate progress bar.
        return player != null ? Math.max(0, player.getDuration()) : 0;
    }

    public long getCurrentPosition() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    public boolean isPlaying() {
        // Counts as playing whenever playback is requested and has not ended, including while
        // buffering. ExoPlayer.isPlaying is false during buffering.
        return player != null && player.getPlayWhenReady() && player.getPlaybackState() != Player.STATE_ENDED;
    }

    /**
     * Static, so other code can reach the running service without binding. It does nothing when no
     * instance exists or nothing is playing. The flag is set after pause because pause clears it.
     */
    public static void pauseForInterstitial() {
        PlayerMediaService service = activeInstance;
        if (service != null && service.isPlaying()) {
            service.pause();
            service.pausedByInterstitial = true;
        }
    }

    /**
     * Resumes only if the pause came from pauseForInterstitial and no other pause has cleared the
     * flag since. play may still decline for a locked track or refused focus.
     */
    public static void resumeAfterInterstitial() {
        PlayerMediaService service = activeInstance;
        if (service != null && service.pausedByInterstitial) {
            service.pausedByInterstitial = false;
            if (!service.isPlaying()) {
                service.play();
            }
        }
    }

    /**
     * One-entry artwork cache keyed by the image name, so the once-a-second notification refresh
     * does not decode the bitmap again.
     */
    private Bitmap cachedArtwork;
    private String cachedArtworkPath;

    /**
     * Loads artwork from an asset URI, from a content URI, or otherwise from a file path. It falls
     * back to the default icon when the name is empty, when decoding returns null or when any
     * exception is thrown. The result, the default included, is cached for that name.
     */
    private Bitmap getAudioIconBitmap() {
        if (Objects.equals(audioImgName, cachedArtworkPath) &&
                cachedArtwork != null) {
            return cachedArtwork;
        }

        cachedArtworkPath = audioImgName;
        if (audioImgName == null || audioImgName.isEmpty()) {
            cachedArtwork = getDefaultBitmap();
            return cachedArtwork;
        }

        try {
            Bitmap bitmap;
            if (audioImgName.startsWith("file:///android_asset/")) {
                bitmap = getBitmapFromAssets(audioImgName);
            } else if (audioImgName.startsWith("content://")) {
                bitmap = MediaStore.Images.Media.getBitmap(
                        getContentResolver(),
                        Uri.parse(audioImgName)
                );
            } else {
                bitmap = BitmapFactory.decodeFile(audioImgName);
            }

            cachedArtwork = bitmap != null
                    ? bitmap
                    : getDefaultBitmap();
        } catch (Exception e) {
            cachedArtwork = getDefaultBitmap();
        }

        return cachedArtwork;
    }

    private Bitmap getBitmapFromAssets(String uriString) throws IOException {
        // Strips the scheme prefix, because AssetManager.open takes a path relative to the assets
        // folder.
        String path = uriString.replace("file:///android_asset/", "");
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes at half width and half height, a quarter of the pixels, to keep the
        // notification's large icon small.
        options.inSampleSize = 2;
        try (InputStream is = getAssets().open(path)) {
            return BitmapFactory.decodeStream(is, null, options);
        }
    }

    private Bitmap getDefaultBitmap() {
        return BitmapFactory.decodeResource(getResources(), R.drawable.ic_music_note);
    }

    private void createNotificationChannel() {
        // Notification channels exist only from Android 8.0 (API 26); older versions rely on the
        // builder's priority. Sound, vibration, lights and the badge are off so the once-a-second
        // refresh stays silent. Re-creating an existing channel keeps the user's settings for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    NOTIFICATION_CHANNEL_ID,
                    getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_HIGH
            );

            channel.setDescription(
                    getString(R.string.app_name) + " Notification music control."
            );
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setShowBadge(false);
            channel.setSound(null, null);

            NotificationManager manager = getSystemService(NotificationManager.class);
            if (manager != null) {
                manager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * Rebuilds and reposts the foreground notification, then updates the session metadata and
     * state; it runs on state changes and once a second while playing. If the user declined player
     * notifications, notifications are disabled, or the runtime permission is required but not
     * granted, it drops foreground status and deactivates the session instead. Playback itself is
     * left running.
     */
    private void updateNotification() {
        ApplicationPrefs prefs = new ApplicationPrefs(this);
        if (!prefs.hasAcceptedPlayerNotifications() ||
                !NotificationManagerCompat.from(this).areNotificationsEnabled() ||
                (Utils.requiresNotificationPermission() &&
                        ContextCompat.checkSelfPermission(
                                this,
                                android.Manifest.permission.POST_NOTIFICATIONS
                        ) != PackageManager.PERMISSION_GRANTED
                )) {
            stopForeground(true);
            if (mediaSession != null) {
                mediaSession.setActive(false);
            }
            return;
        }

        // Reactivates a session that the opt-out branch above may have turned off.
        if (mediaSession != null && !mediaSession.isActive()) {
            mediaSession.setActive(true);
        }

        long currentPosition = getCurrentPosition();
        long duration = getDuration();

        String playPauseLabel = player.isPlaying() ?
                "Pause" :
                "Play";
        int playPauseIcon = player.isPlaying() ?
                R.drawable.ic_pause_white :
                R.drawable.ic_play_arrow_white;

        // The extras carry the current track's fields, so tapping the notification opens
        // ActivityPlayer on that track.
        Intent openPlayerIntent = new Intent(
                getApplicationContext(),
                ActivityPlayer.class
        );
        openPlayerIntent.putExtra(
                "EXTRA_AUDIO",
                audioPath
        );
        openPlayerIntent.putExtra(
                "EXTRA_AUDIO_TITLE",
                audioTitle
        );
        openPlayerIntent.putExtra(
                "EXTRA_AUDIO_ENG",
                audioENG
        );
        openPlayerIntent.putExtra(
                "EXTRA_IMG_NAME",
                audioImgName
        );
        openPlayerIntent.putExtra(
                "EXTRA_NOTIFICATION",
                true
        );
        if (audioModel != null) {
            openPlayerIntent.putExtra(
                    "LIST_TYPE",
                    audioModel.getListType()
            );
        }

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
        // extras on each refresh, so a tap opens the track that was current at the last update.
        // FLAG_IMMUTABLE is required when targeting Android 12 and later.
        PendingIntent contentIntent = PendingIntent.getActivity(
                this,
                0,
                openPlayerIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        // Actions are added in the order previous, play/pause, next, close, so compact-view
        // indices 0, 1 and 2 show every button except Close. setOngoing follows player.isPlaying,
        // so the user can swipe the notification away only while nothing is playing.
        androidx.core.app.NotificationCompat.Builder builder =
                new androidx.core.app.NotificationCompat.Builder(
                        this,
                        NOTIFICATION_CHANNEL_ID
                )
                        .setPriority(androidx.core.app.NotificationCompat.PRIORITY_MAX)
                        .setCategory(androidx.core.app.NotificationCompat.CATEGORY_TRANSPORT)
                        .setVisibility(androidx.core.app.NotificationCompat.VISIBILITY_PUBLIC)
                        .setOngoing(player.isPlaying())
                        .setShowWhen(false)
                        .setOnlyAlertOnce(true)
                        .setColor(
                                ContextCompat.getColor(
                                        getApplicationContext(),
                                        R.color.accent_gold
                                )
                        )
                        .setContentTitle(audioENG)
                        .setContentText(audioTitle + audioENG)
                        .setSmallIcon(R.drawable.ic_music_note)
                        .setLargeIcon(getAudioIconBitmap())
                        .setSound(null)
                        .setSilent(true)
                        .setContentIntent(contentIntent)
                        .addAction(
                                R.drawable.ic_previous_grey,
                                "Previous",
                                pendingAction(ACTION_PREVIOUS)
                        )
                        .addAction(
                                playPauseIcon,
                                playPauseLabel,
                                pendingAction(ACTION_PLAY_PAUSE)
                        )
                        .addAction(
                                R.drawable.ic_next_grey,
                                "Next",
                                pendingAction(ACTION_NEXT)
                        )
                        .addAction(
                                R.drawable.ic_close,
                                "Close",
                                pendingAction(ACTION_STOP)
                        )
                        .setStyle(
                                new NotificationCompat.MediaStyle()
                                        .setMediaSession(
                                                mediaSession.getSessionToken()
                                        )
                                        .setShowActionsInCompactView(
                                                0,
                                                1,
                                                2
                                        )
                        )
                        .setProgress(
                                (int) duration,
                                (int) currentPosition,
                                duration == 0
                        );

        // Each refresh posts through startForeground with the same id, which keeps the service in
        // the foreground and updates the existing notification in place.
        startForeground(NOTIFICATION_ID, builder.build());

        // Session updates are guarded, so a failure there is only logged and does not undo the
        // notification posted above.
        try {
            mediaSession.setMetadata(
                    new MediaMetadataCompat.Builder()
                            .putString(
                                    MediaMetadataCompat.METADATA_KEY_TITLE,
                                    getString(R.string.app_name)
                            )
                            .putString(
                                    MediaMetadataCompat.METADATA_KEY_ARTIST,
                                    audioTitle + "   " + audioENG
                            )
                            .putLong(
                                    MediaMetadataCompat.METADATA_KEY_DURATION,
                                    duration
                            )
                            .build()
            );

            mediaSession.setPlaybackState(
                    getPlayBackState()
            );
        } catch (RuntimeException failure) {
            Log.w(TAG, "Could not update media session", failure);
        }
    }

    /**
     * Builds a service PendingIntent that delivers the action back to onStartCommand. The action's
     * hashCode serves as the request code, giving each button its own entry.
     */
    private PendingIntent pendingAction(String action) {
        Intent intent = new Intent(this, PlayerMediaService.class);
        intent.setAction(action);
        return PendingIntent.getService(
                this,
                action.hashCode(),
                intent,
                PendingIntent.FLAG_IMMUTABLE
        );
    }

    /**
     * Routes media-button and transport-control events, such as those from a headset, the lock
     * screen or other controllers, into the same methods the app calls. Every source therefore
     * follows the same track, focus and lock rules.
     */
    private void initMediaSession() {
        mediaSession = new MediaSessionCompat(getApplicationContext(), getString(R.string.app_name));

        mediaSession.setFlags(
                MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                        MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS
        );

        mediaSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public void onPlay() {
                play();
            }

            @Override
            public void onPause() {
                pause();
            }

            @Override
            public void onSkipToNext() {
                next();
            }

            @Override
            public void onSkipToPrevious() {
                previous();
            }

            @Override
            public void onStop() {
                stopPlayback();
            }

            @Override
            public void onSeekTo(long pos) {
                seekTo(pos);
            }
        });

        mediaSession.setActive(true);
    }

    /**
     * Reports playing or paused from ExoPlayer.isPlaying, so buffering shows as paused, at speed
     * 1. The supported actions match the callbacks registered in initMediaSession.
     */
    private PlaybackStateCompat getPlayBackState() {
        int state = player.isPlaying() ?
                PlaybackStateCompat.STATE_PLAYING :
                PlaybackStateCompat.STATE_PAUSED;

        return new PlaybackStateCompat.Builder()
                .setState(
                        state,
                        getCurrentPosition(),
                        1f
                )
                .setActions(
                        PlaybackStateCompat.ACTION_PLAY |
                                PlaybackStateCompat.ACTION_PAUSE |
                                PlaybackStateCompat.ACTION_SEEK_TO |
                                PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
                                PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS |
                                PlaybackStateCompat.ACTION_STOP
                )
                .build();
    }

    private void startProgressNotification() {
        // Removing first keeps only one tick pending, even when this is called twice in a row, as
        // from playTrack and then STATE_READY.
        handler.removeCallbacks(progressRunnable);
        handler.postDelayed(progressRunnable, 1000);
    }

    private void stopProgressNotification() {
        handler.removeCallbacks(progressRunnable);
    }

    /**
     * Returns AUDIOFOCUS_REQUEST_FAILED when no AudioManager is available. Volume is reset to full
     * first in case an earlier duck left it at 0.1. Focus changes after the request reach
     * audioFocusListener.
     */
    private int requestAudioFocus() {
        if (audioManager == null) {
            return AudioManager.AUDIOFOCUS_REQUEST_FAILED;
        }
        player.setVolume(1.0f);
        return audioManager.requestAudioFocus(
                audioFocusListener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN
        );
    }

    /**
     * Copies the list, and null becomes an empty list. currentTrackIndex is kept unless it falls
     * past the end of the new list. When shuffle is on, a new order is built for the new size. The
     * loaded media item and audioModel are left as they are.
     */
    public void setPlaylist(List<AudioModel> tracks) {
        playlist = tracks == null ? new ArrayList<>() : new ArrayList<>(tracks);
        if (currentTrackIndex >= playlist.size()) currentTrackIndex = 0;
        if (isShuffle) generateShuffledIndices();
    }

    public int getPlaylistSize() {
        return playlist.size();
    }

    /**
     * Holds one listener at a time: a new call replaces the previous one, and null removes it.
     * onDestroy also clears it.
     */
    public void setOnPlayerListener(OnPlayerListener listener) {
        this.onPlayerListener = listener;
    }

    private void abandonAudioFocus() {
        if (audioManager != null) {
            audioManager.abandonAudioFocus(audioFocusListener);
        }
    }

    private void destroyMediaSession() {
        if (mediaSession != null) {
            mediaSession.release();
        }
    }

    /**
     * Nulling the reference after release lets the null checks elsewhere treat the service as
     * having no player.
     */
    private void destroyExoplayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Set in onCreate and read by the static interstitial methods.
     */
    private static PlayerMediaService activeInstance;

    /**
     * The timers are cleared before the player is released, so no pending progress tick or sleep
     * callback runs against a released player. The listener, player, session, audio focus and
     * foreground notification follow.
     */
    @Override
    public void onDestroy() {
        pausedByInterstitial = false;
        if (activeInstance == this) {
            activeInstance = null;
        }
        clearSleepTimer();
        stopProgressNotification();
        onPlayerListener = null;
        destroyExoplayer();
        destroyMediaSession();
        abandonAudioFocus();
        stopForeground(true);
        super.onDestroy();
    }
}
