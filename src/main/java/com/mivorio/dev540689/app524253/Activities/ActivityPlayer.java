/*
 * Runs the audio player screen: it reads the track and list context from the launching Intent,
 * refuses to open a locked track unless launched from the notification, and hands playback to a
 * PlayerPresenter that binds to a service and calls back through the PlayerContract.View methods.
 * Intent data and helpers must exist before setupUI and initializePlayer run, because both read
 * preferences, the database and the list type. The track fields start from the Intent, are
 * overwritten by updateTrackInfo on every track the presenter reports, and drive favourites and
 * the online check. Two in-layout overlays, a sleep-timer panel and a connectivity panel, sit
 * above the player; back closes them before the screen. While the activity is resumed and a timer
 * runs, the timer panel repaints once per second through uiHandler.
 */
package com.mivorio.dev540689.app524253.Activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import com.mivorio.dev540689.app524253.AdManager.AdManager;
import com.mivorio.dev540689.app524253.DatabaseHelper.DatabaseUnified;
import com.mivorio.dev540689.app524253.Helper.ApplicationPrefs;
import com.mivorio.dev540689.app524253.Helper.BottomSheetOverlay;
import com.mivorio.dev540689.app524253.Helper.LanguageManager;
import com.mivorio.dev540689.app524253.Helper.PlaylistCatalog;
import com.mivorio.dev540689.app524253.Helper.TrackUnlockStore;
import com.mivorio.dev540689.app524253.Helper.Utils;
import com.mivorio.dev540689.app524253.Interfaces.PlayerContract;
import com.mivorio.dev540689.app524253.Models.AudioModel;
import com.mivorio.dev540689.app524253.Models.OnlineSection;
import com.mivorio.dev540689.app524253.R;
import com.mivorio.dev540689.app524253.Views.PlayerWaveSeekBar;
import com.mivorio.dev540689.app524253.Views.TimedSeekBar;
import com.mivorio.dev540689.app524253.presenters.PlayerPresenter;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Several View callbacks wrap their work in runOnUiThread, so the presenter may call them from any
 * thread; updatePlayPauseButton and onSeekStart/onSeekEnd touch state directly and expect the main
 * thread.
 */
public class ActivityPlayer extends AppCompatActivity implements PlayerContract.View {
    // Constants
    private static final String TAG = "ActivityPlayer";
    /**
     * Parallel to SLEEP_PRESET_IDS by index, so entry i of one pairs with entry i of the other (60
     * minutes with sleep_preset_60); both loops index the two arrays together, so their lengths
     * must stay equal.
     */
    private static final int[] SLEEP_PRESET_MINUTES = {15, 30, 60, 120};
    private static final int[] SLEEP_PRESET_IDS = {
            R.id.sleep_preset_15,
            R.id.sleep_preset_30,
            R.id.sleep_preset_60,
            R.id.sleep_preset_120
    };

    // Intent extras
    public static final String EXTRA_AUDIO_TITLE = "EXTRA_AUDIO_TITLE";
    /**
     * These keys, plus the literal keys "LIST_TYPE", "ONLINE_SECTION_ID" and "IS_SINGLE_TRACK",
     * are read once in initializeIntentData; later track changes come from the presenter, not from
     * the Intent.
     */
    public static final String EXTRA_AUDIO_NUM = "EXTRA_AUDIO_NUM";
    public static final String EXTRA_AUDIO_ENG = "EXTRA_AUDIO_ENG";
    public static final String EXTRA_AUDIO_AYA = "EXTRA_AUDIO_AYA";
    public static final String EXTRA_IMG_MAC_MADINA = "EXTRA_IMG_MAC_MADINA";
    public static final String EXTRA_IMG_NAME = "EXTRA_IMG_NAME";
    public static final String EXTRA_WHERE_FROM = "EXTRA_JSON_NAME";
    public static final String EXTRA_AUDIO_PATH = "EXTRA_AUDIO";
    public static final String EXTRA_POSITION = "EXTRA_POSITION";
    public static final String EXTRA_NOTIFICATION = "EXTRA_NOTIFICATION";
    public static final String EXTRA_AUDIO_LIST = "EXTRA_AUDIO_LIST";
    /**
     * The download-source extras matter only for TYPE_DOWNLOADS titles and the lock check, where a
     * non-empty source URL takes precedence over the audio path.
     */
    public static final String EXTRA_DOWNLOAD_SOURCE_URL = "EXTRA_DOWNLOAD_SOURCE_URL";
    public static final String EXTRA_DOWNLOAD_SOURCE_TITLE = "EXTRA_DOWNLOAD_SOURCE_TITLE";
    public static final String EXTRA_DOWNLOAD_SOURCE_TITLE_EN = "EXTRA_DOWNLOAD_SOURCE_TITLE_EN";

    // List type constants
    public static final int TYPE_ONLINE = 0;
    /**
     * The values are not consecutive; TYPE_OFFLINE, OFFLINE_FAVORITES and TYPE_DOWNLOADS select
     * the offline database, and both favourites types load the playlist of their base type.
     */
    public static final int TYPE_OFFLINE = 1;
    public static final int TYPE_DOWNLOADS = 9;
    public static final int TYPE_DYNAMIC_ONLINE = 8;
    public static final int OFFLINE_FAVORITES = 2;
    public static final int ONLINE_FAVORITES = 3;

    // Tracks the current resume/pause state of this Activity instance.
    public static boolean isPlayerActivityVisible = false;

    // UI Components
    private ImageView albumArtView;
    private ImageView playButton;
    private ImageView favoriteButton;
    private ImageView sleepButton;
    private ImageView randomButton;
    private ImageView repeatButton;
    /**
     * Receives the preview time on every update but its progress only while the user is not
     * dragging.
     */
    private PlayerWaveSeekBar seekBar;
    private TextView totalTimeView;
    private TextView currentTimeView;
    private TextView trackTitleView;
    private TextView toolbarTitleView;
    private ProgressBar loadingProgress;
    /**
     * Visible only while paused and the current track is playable; hidden when playing or locked.
     */
    private ProgressBar pauseIndicator;
    /**
     * Spinner inside the connectivity panel; its visibility also serves as the in-flight guard for
     * the refresh button.
     */
    private LinearLayout progressBar;
    /**
     * The back handler checks the visibility of both overlays to decide whether back closes a
     * panel or the screen.
     */
    private View lytDialogTimer;
    private View lytDialogWifi;

    // Core Components
    private PlayerContract.Presenter playerPresenter;
    /**
     * Opened against the offline or online store according to the list type, and closed in
     * onDestroy.
     */
    private DatabaseUnified databaseHelper;
    private ApplicationPrefs preferences;
    private AdManager adManager;
    /**
     * Created by the presenter and paused or resumed to follow the playback state.
     */
    private Utils.PausableRotateAnimation rotateAnimation;

    // Data
    private String currentTrackTitle;
    private String trackNumber;
    private String trackEnglish;
    private String trackAya;
    private String imgMacMadina;
    private String imgName;
    /**
     * Identifies the current track for favourites, the playlist position lookup and, in
     * single-track mode, the online check; replaced whenever the presenter reports a new track.
     */
    private String audioPath;
    private String downloadSourceUrl;
    private String downloadSourceTitle;
    private String downloadSourceTitleEn;
    private String sectionId;
    /**
     * Fixed for the life of the screen; updateTrackInfo never changes it, so favourites stay keyed
     * to the list the screen was opened with.
     */
    private int currentListType;
    /**
     * Starts as the Intent position and is corrected in loadPlaylist against the loaded list.
     */
    private int currentPosition;
    /**
     * When true, the playlist load is postponed until the service connects and the lock check in
     * onCreate is skipped.
     */
    private boolean isFromNotification;
    
    // UI state
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * A single stored Runnable, so removeCallbacks can find and cancel the tick that was queued
     * earlier.
     */
    private final Runnable sleepTimerUiUpdate = this::refreshSleepTimerUi;
    /**
     * Held so onDestroy can cancel a favourite toggle still waiting on its delay.
     */
    private Runnable pendingFavoriteToggle;
    /**
     * Kept at one or more, since it is always a seek-bar progress plus one or a preset; replaced
     * by the saved value in initTimerDialog.
     */
    private long selectedSleepMinutes = 1;
    /**
     * Set and cleared by the presenter through onSeekStart and onSeekEnd while the user drags the
     * seek bar.
     */
    private boolean isSeeking = false;
    private boolean isSingleTrackMode = false;
    /**
     * True only between a refresh tap that started a retry and the next ready or error callback.
     */
    private boolean waitingForWifiRetry = false;
    /**
     * Null until the first updateTrackInfo; every lock check treats null as playable.
     */
    private AudioModel currentTrackModel;
    private TrackUnlockStore unlockStore;
    /**
     * Gates the once-per-second timer reschedule, so no ticks queue while the screen is paused.
     */
    private boolean uiResumed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        // Initialize components
        initializeComponents();
        // The track is checked against the catalog before any UI is built; finish plus return
        // skips the remaining setup, so onDestroy sees a null presenter and must null-check it.
        if (!isFromNotification && isCurrentTrackLocked()) {
            Toast.makeText(this, R.string.list_item_subtitle_locked, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        setupUI();
        setupEventListeners();
        initializePlayer();
        initTimerDialog();
        initWifiDialog();
        // Only on a fresh creation, so recreating the activity after a configuration change does
        // not open the permission screen again.
        if (savedInstanceState == null && Utils.shouldShowNotificationChoice(this)) {
            startActivity(new Intent(this, PermissionNotification.class));
        }
    }

    private void initializeComponents() {
        // Views come first, then the Intent, because initializeHelpers needs currentListType to
        // choose the database.
        initializeViews();
        initializeIntentData();
        initializeHelpers();
    }

    private void initializeViews() {
        // Buttons
        playButton = findViewById(R.id.play);
        seekBar = findViewById(R.id.seekbar);

        // Time displays
        totalTimeView = findViewById(R.id.timeTotal);
        currentTimeView = findViewById(R.id.timeCounter);

        // Track information
        trackTitleView = findViewById(R.id.trackTitle);
        albumArtView = findViewById(R.id.imageView_heart);
        favoriteButton = findViewById(R.id.trackFavourite);
        sleepButton = findViewById(R.id.sleep);
        randomButton = findViewById(R.id.random);
        repeatButton = findViewById(R.id.repeat_btn);
        loadingProgress = findViewById(R.id.loadingProgress);
        pauseIndicator = findViewById(R.id.icon_player_pause);
        toolbarTitleView = findViewById(R.id.toolbar_title);

        lytDialogTimer = findViewById(R.id.lyt_dialog_timer);
        lytDialogWifi = findViewById(R.id.lyt_dialog_wifi);
        progressBar = findViewById(R.id.progress_bar);
    }

    private void initializeIntentData() {
        Intent intent = getIntent();

        // A missing list type falls back to TYPE_ONLINE.
        currentListType = intent.getIntExtra("LIST_TYPE", TYPE_ONLINE);
        sectionId = intent.getStringExtra("ONLINE_SECTION_ID");
        currentTrackTitle = intent.getStringExtra(EXTRA_AUDIO_TITLE);
        trackNumber = intent.getStringExtra(EXTRA_AUDIO_NUM);
        trackEnglish = intent.getStringExtra(EXTRA_AUDIO_ENG);
        trackAya = intent.getStringExtra(EXTRA_AUDIO_AYA);
        imgMacMadina = intent.getStringExtra(EXTRA_IMG_MAC_MADINA);
        imgName = intent.getStringExtra(EXTRA_IMG_NAME);
        audioPath = intent.getStringExtra(EXTRA_AUDIO_PATH);
        downloadSourceUrl = intent.getStringExtra(EXTRA_DOWNLOAD_SOURCE_URL);
        downloadSourceTitle = intent.getStringExtra(EXTRA_DOWNLOAD_SOURCE_TITLE);
        downloadSourceTitleEn = intent.getStringExtra(EXTRA_DOWNLOAD_SOURCE_TITLE_EN);
        // Defaults to 0 and may be out of range here; loadPlaylist clamps it.
        currentPosition = intent.getIntExtra(EXTRA_POSITION, 0);
        isFromNotification = intent.getBooleanExtra(EXTRA_NOTIFICATION, false);
        isSingleTrackMode = intent.getBooleanExtra("IS_SINGLE_TRACK", false);

    }

    private void initializeHelpers() {
        preferences = new ApplicationPrefs(this);

        // Offline, offline favourites and downloads use the offline database.
        DatabaseUnified.DatabaseType dbType = getDatabaseTypeForListType(currentListType);
        databaseHelper = new DatabaseUnified(this, dbType);
        unlockStore = new TrackUnlockStore(this);

        // Initialize ad manager
        adManager = new AdManager(this);
        adManager.buildInterstitial(); // إعداد الإعلان البيني
    }

    /**
     * Any type not named here, including both online favourites and any other online type, maps to
     * the online database; for example ONLINE_FAVORITES (3) gives ONLINE while OFFLINE_FAVORITES
     * (2) gives OFFLINE.
     */
    private DatabaseUnified.DatabaseType getDatabaseTypeForListType(int listType) {
        switch (listType) {
            case TYPE_OFFLINE:
            case OFFLINE_FAVORITES:
            case TYPE_DOWNLOADS:
                return DatabaseUnified.DatabaseType.OFFLINE;
            default:
                return DatabaseUnified.DatabaseType.ONLINE;
        }
    }

    /**
     * Runs before initializePlayer, so playerPresenter is still null and updateControlButtonsState
     * only sets icons and preferences without calling toggleShuffle or toggleRepeat.
     */
    private void setupUI() {
        setupToolbar();
        updateToolbarTitle();
        applyThemeColors();
        updateControlButtonsState();
        updateFavoriteIcon();

    }

    private void setupToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar));
        // requireNonNull throws here if the layout's toolbar did not become the action bar, rather
        // than failing silently on the next line.
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void applyThemeColors() {
        // SRC_ATOP keeps each icon's shape and replaces its colour with the primary blue.
        int primaryBlue = getResources().getColor(R.color.primary_blue);

        playButton.setColorFilter(primaryBlue, PorterDuff.Mode.SRC_ATOP);
        sleepButton.setColorFilter(primaryBlue, PorterDuff.Mode.SRC_ATOP);
        favoriteButton.setColorFilter(primaryBlue, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Download lists return early with their own title, so the later switch handles only the other
     * list types.
     */
    private void updateToolbarTitle() {
        if (currentListType == TYPE_DOWNLOADS) {
            // The catalog section found from the source URL wins; otherwise the stored title pair
            // is localised through LanguageManager.
            OnlineSection section = PlaylistCatalog.sectionForTrack(downloadSourceUrl);
            String sourceTitle = section != null
                    ? section.getDisplayTitle(this)
                    : LanguageManager.trackName(this, downloadSourceTitle, downloadSourceTitleEn);
            // An empty source title falls back to the plain downloads title, keeping the
            // single-line default layout.
            if (!TextUtils.isEmpty(sourceTitle)) {
                toolbarTitleView.setText(getString(R.string.downloads_player_title, sourceTitle));
                toolbarTitleView.setMaxLines(2);
                toolbarTitleView.setGravity(Gravity.CENTER);
            } else {
                toolbarTitleView.setText(R.string.downloads_title);
            }
            return;
        }

        // Section lookup by type and section id first; a single track opened outside any section
        // is then looked up by its own path.
        OnlineSection section = PlaylistCatalog.sectionForType(currentListType, sectionId);
        if (section == null && isSingleTrackMode) {
            section = PlaylistCatalog.sectionForTrack(audioPath);
        }
        if (section != null) {
            toolbarTitleView.setText(section.getDisplayTitle(this));
            return;
        }

        // Fallback when no catalog section matched, chosen only from the list type.
        int titleRes;
        switch (currentListType) {
            case TYPE_OFFLINE:
            case OFFLINE_FAVORITES:
                titleRes = R.string.title_Quran_offline;
                break;
            case TYPE_DOWNLOADS:
                titleRes = R.string.downloads_title;
                break;
            case ONLINE_FAVORITES:
                titleRes = R.string.title_Quran_online;
                break;
            default:
                // For other types the catalog decides whether they count as online; anything else
                // shows the app name.
                if (PlaylistCatalog.isOnlineType(currentListType)) {
                    titleRes = R.string.title_Quran_online;
                } else {
                    titleRes = R.string.app_name;
                }
                break;
        }
        toolbarTitleView.setText(titleRes);
    }

    /**
     * The update methods also write the preferences, so this call rewrites the saved values
     * unchanged.
     */
    private void updateControlButtonsState() {
        updateRandomButtonState(preferences.isPlayerRandom());
        updateRepeatButtonState(preferences.isPlayerRepeat());
    }

    private void setupEventListeners() {
        // Playback controls
        playButton.setOnClickListener(v -> handlePlayPause());
        findViewById(R.id.next).setOnClickListener(v -> handleNext());
        findViewById(R.id.previous).setOnClickListener(v -> handlePrevious());

        sleepButton.setOnClickListener(v -> handleSleepTime());

        // Control buttons
        randomButton.setOnClickListener(v -> handleRandomToggle());
        repeatButton.setOnClickListener(v -> handleRepeatToggle());
        favoriteButton.setOnClickListener(v -> handleFavoriteToggle());

        // Seek bar
        setupSeekBarListener();
        setupBackPressHandler();
    }

    /**
     * Opens the panel only when it is hidden, so a second tap does not restart the header
     * animation.
     */
    private void handleSleepTime() {
        Utils.animateTapFeedback(sleepButton);
        if (lytDialogTimer.getVisibility() != View.VISIBLE) {
            showTimerDialog(true);
        }
    }

    /**
     * The lock check comes first, so a locked online track shows the unlock sheet even without a
     * network; only then does an online list without a network open the connectivity panel.
     */
    private void handlePlayPause() {
        if (currentTrackModel != null && !unlockStore.canPlay(currentTrackModel)) {
            showUnlockSheet(currentTrackModel);
        } else if (isOnlineListType() && !isNetworkAvailable()) {
            showWifiDialog(true);
            showError(getString(R.string.dialogue_no_internet_title));
        } else if (playerPresenter != null) {
            playerPresenter.playPause();
        }
    }

    private void handleNext() {
        // No null check: clicks are delivered only after onCreate returns, by which point
        // initializePlayer has created the presenter.
        playerPresenter.next();
    }

    private void handlePrevious() {
        playerPresenter.previous();
    }

    /**
     * The playability check is repeated so that a track unlocked in the meantime, or a closing
     * activity, never gets a sheet.
     */
    private void showUnlockSheet(AudioModel audio) {
        if (audio == null || unlockStore.canPlay(audio) || isFinishing() || isDestroyed()) {
            return;
        }
        BottomSheetDialog sheet = new BottomSheetDialog(this);
        View view = getLayoutInflater().inflate(R.layout.bottom_sheet_unlock_track, null, false);
        sheet.setContentView(view);
        // Clears the Material container background so that only the inflated layout's own
        // background is visible.
        sheet.setOnShowListener(dialog -> {
            FrameLayout content = sheet.findViewById(com.google.android.material.R.id.design_bottom_sheet);
            if (content != null) content.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        });
        TextView name = view.findViewById(R.id.unlockTrackName);
        name.setText(LanguageManager.trackName(this, audio.getTrackName(), audio.getTrackEnglish()));
        TextView watch = view.findViewById(R.id.unlockWatchButton);
        view.findViewById(R.id.unlockCancelButton).setOnClickListener(v -> sheet.dismiss());
        // The button is disabled and relabelled before requesting the ad, so repeated taps cannot
        // start a second request; only onUnavailable re-enables it.
        watch.setOnClickListener(v -> {
            if (adManager == null || !watch.isEnabled()) return;
            watch.setEnabled(false);
            watch.setText(R.string.unlock_track_loading);
            adManager.showRewarded(new AdManager.RewardCallback() {
                @Override
                public boolean canShow() {
                    return sheet.isShowing() && !isFinishing() && !isDestroyed();
                }

                @Override
                public void onEarned() {
                    unlockStore.unlock(audio.getTrackPath());
                    if (sheet.isShowing()) {
                        sheet.dismiss();
                    }
                    updatePlayPauseButton(false);
                    if (currentTrackModel != null && Objects.equals(currentTrackModel.getTrackPath(), audio.getTrackPath())) {
                        playerPresenter.retryCurrentTrack();
                    }
                    Toast.makeText(ActivityPlayer.this, R.string.unlock_track_done, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onUnavailable() {
                    if (!sheet.isShowing()) return;
                    watch.setEnabled(true);
                    watch.setText(R.string.unlock_track_watch);
                    Toast.makeText(ActivityPlayer.this, R.string.unlock_track_ad_unavailable, Toast.LENGTH_SHORT).show();
                }
            });
        });
        sheet.show();
    }

    /**
     * Shuffle and repeat are mutually exclusive: with repeat on, turning shuffle on turns repeat
     * off, while turning shuffle off leaves repeat as it is.
     */
    private void handleRandomToggle() {
        Utils.animateTapFeedback(randomButton);
        boolean newState = !preferences.isPlayerRandom();
        updateRandomButtonState(newState);
        if (newState) {
            updateRepeatButtonState(false);
        }
    }

    private void handleRepeatToggle() {
        Utils.animateTapFeedback(repeatButton);
        boolean newState = !preferences.isPlayerRepeat();
        updateRepeatButtonState(newState);
        if (newState) {
            updateRandomButtonState(false);
        }
    }

    /**
     * Acts as a debounce: the button stays disabled for 500 ms, then the toggle runs and
     * re-enables it, so rapid taps cannot queue several database writes.
     */
    private void handleFavoriteToggle() {
        Utils.animateTapFeedback(favoriteButton);
        favoriteButton.setEnabled(false);
        pendingFavoriteToggle = () -> {
            pendingFavoriteToggle = null;
            toggleFavoriteStatus();
            favoriteButton.setEnabled(true);
        };
        uiHandler.postDelayed(pendingFavoriteToggle, 500);
    }

    /**
     * Only user-driven progress is forwarded, since setProgress in updateSeekBar also fires
     * onProgressChanged with fromUser false.
     */
    private void setupSeekBarListener() {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && playerPresenter != null) {
                    playerPresenter.onSeekProgressChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (playerPresenter != null) {
                    playerPresenter.onSeekStart();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (playerPresenter != null) {
                    playerPresenter.onSeekEnd(seekBar.getProgress());
                }
            }
        });
    }

    /**
     * The callback is always enabled, so every system back gesture goes through handleBackPressed.
     */
    private void setupBackPressHandler() {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                handleBackPressed();
            }
        });
    }

    /**
     * Back closes the timer panel first, then the connectivity panel, and only then the screen;
     * when opened from the notification, Home is started first so the app is still showing after
     * finish.
     */
    private void handleBackPressed() {
        if (lytDialogTimer != null && lytDialogTimer.getVisibility() == View.VISIBLE) {
            showTimerDialog(false);
        } else if (lytDialogWifi != null && lytDialogWifi.getVisibility() == View.VISIBLE) {
            showWifiDialog(false);
        } else {
            if (isFromNotification) {
                startActivity(new Intent(getApplicationContext(), ActivityHome.class));
            }
            finish();
        }
    }

    /**
     * When not opened from the notification, the playlist is passed to the presenter before the
     * service binds; otherwise onServiceConnected decides, giving priority to the track the
     * service is already playing.
     */
    private void initializePlayer() {
        // Initialize presenter
        playerPresenter = new PlayerPresenter(this, this, preferences, databaseHelper);

        // Setup animations
        rotateAnimation = playerPresenter.createRotateAnimation();
        if (rotateAnimation != null && albumArtView != null) {
            albumArtView.startAnimation(rotateAnimation);
        }

        // Load playlist
        if (!isFromNotification) {
            loadPlaylist();
        }

        // Bind to service
        playerPresenter.bindService();
    }

    /**
     * Uses the download source URL when present, otherwise the audio path; a path the catalog does
     * not know counts as unlocked.
     */
    private boolean isCurrentTrackLocked() {
        String path = !TextUtils.isEmpty(downloadSourceUrl) ? downloadSourceUrl : audioPath;
        AudioModel audio = PlaylistCatalog.trackForPath(path);
        return audio != null && !new TrackUnlockStore(this).canPlay(audio);
    }

    /**
     * Builds either a one-item list or the full catalog list, then aligns currentPosition with it;
     * for example, with 10 tracks and no path match an Intent position of 14 becomes 9 and −3
     * becomes 0.
     */
    private void loadPlaylist() {
        List<AudioModel> playlist = new ArrayList<>();

        try {
            if (isSingleTrackMode) {
                // وضع عنصر واحد
                AudioModel singleTrack = createSingleTrackModel();
                if (singleTrack != null) {
                    playlist.add(singleTrack);
                    currentPosition = 0;
                }
            } else {
                // تحميل القائمة الكاملة
                playlist.addAll(loadPlaylistFromSource(currentListType));

                // تأكيد الموضع بناء على المسار
                if (!playlist.isEmpty()) {
                    int trackIndex = findCurrentTrackInPlaylist(playlist);
                    currentPosition = trackIndex != -1 ? trackIndex : Math.max(0, Math.min(currentPosition, playlist.size() - 1));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "خطأ في تحميل قائمة التشغيل", e);
            showError(getString(R.string.error_loading_playlist));
        }

        // تهيئة المشغل
        if (playerPresenter != null && !playlist.isEmpty()) {
            playerPresenter.initializePlaylist(playlist);
        } else {
            showError("فشل في تحميل قائمة التشغيل");
        }
    }

    /**
     * Returns null when the title or path is missing, which leaves the playlist empty; the other
     * missing text fields become empty strings.
     */
    private AudioModel createSingleTrackModel() {
        if (currentTrackTitle != null && audioPath != null) {
            return new AudioModel(
                    currentTrackTitle,
                    trackNumber != null ? trackNumber : "",
                    trackEnglish != null ? trackEnglish : "",
                    trackAya != null ? trackAya : "",
                    imgMacMadina != null ? imgMacMadina : "",
                    imgName != null ? imgName : "",
                    audioPath,
                    0,
                    currentListType);
        }
        return null;
    }

    /**
     * Returns the first entry whose path equals audioPath exactly, skipping null entries; with no
     * path or no match the result is −1.
     */
    private int findCurrentTrackInPlaylist(List<AudioModel> playlist) {
        if (audioPath == null) return -1;

        for (int i = 0; i < playlist.size(); i++) {
            AudioModel audio = playlist.get(i);
            if (audio != null && audioPath.equals(audio.getTrackPath())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Favourites types are mapped to their base type, so for example ONLINE_FAVORITES plays the
     * TYPE_ONLINE snapshot for the same section id.
     */
    private List<AudioModel> loadPlaylistFromSource(int listType) {
        if (listType == OFFLINE_FAVORITES) {
            listType = TYPE_OFFLINE;
        }
        if (listType == ONLINE_FAVORITES) {
            listType = TYPE_ONLINE;
        }

        return PlaylistCatalog.snapshot(listType, sectionId);
    }

    /**
     * Catches exceptions from the database calls and shows a toast, so a storage failure cannot
     * crash the delayed toggle.
     */
    private void toggleFavoriteStatus() {
        if (TextUtils.isEmpty(currentTrackTitle)) {
            showError(getString(R.string.error_track_info));
            return;
        }

        try {
            if (isFavoriteListType()) {
                toggleFavorite();
            } else {
                showError(getString(R.string.favourite_blocked));
            }
        } catch (Exception e) {
            Log.e(TAG, "Error updating favorites", e);
            showError(getString(R.string.error_updating_favorites));
        }
    }

    private boolean isFavoriteListType() {
        return isSingleTrackMode ||
                PlaylistCatalog.isOnlineType(currentListType) ||
                currentListType == TYPE_OFFLINE ||
                currentListType == TYPE_DOWNLOADS ||
                currentListType == ONLINE_FAVORITES ||
                currentListType == OFFLINE_FAVORITES;
    }


    /**
     * The icon is refreshed only after a successful add or remove; on failure the method returns
     * early and the icon keeps its previous state.
     */
    private void toggleFavorite() {
        if (TextUtils.isEmpty(currentTrackTitle) || TextUtils.isEmpty(audioPath)) {
            showError("بيانات المقطع غير مكتملة");
            return;
        }

        // Keyed by path and list type together, so the same path under two list types is counted
        // as two separate favourites.
        boolean isCurrentlyFavorite = databaseHelper.isFavorite(audioPath, currentListType);

        if (isCurrentlyFavorite) {
            boolean removed = databaseHelper.removeFavorite(audioPath, currentListType);
            if (removed) {
                showFavoriteToast(false);
            } else {
                showError("فشل في إزالة المقطع من المفضلة");
                return;
            }
        } else {
            boolean added = databaseHelper.addFavourite(
                    currentTrackTitle,
                    trackNumber,
                    trackEnglish,
                    trackAya,
                    imgMacMadina,
                    imgName,
                    audioPath,
                    currentListType);
            if (added) {
                showFavoriteToast(true);
            } else {
                showError("فشل في إضافة المقطع إلى المفضلة");
                return;
            }
        }

        updateFavoriteIcon();
    }

    /**
     * The message is built as an action phrase, the track title, and a closing phrase, each chosen
     * by wasAdded.
     */
    private void showFavoriteToast(boolean wasAdded) {
        String message = new StringBuilder()
                .append(getString(wasAdded ? R.string.add_favourite : R.string.remove_favourite))
                .append(" ")
                .append(currentTrackTitle)
                .append(" ")
                .append(getString(wasAdded ? R.string.add_favourite_to : R.string.remove_favourite_from))
                .toString();

        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Does nothing if the view is missing; otherwise it sets the icon, persists the flag and, once
     * the presenter exists, passes it to playback.
     */
    private void updateRandomButtonState(boolean isActive) {
        if (randomButton != null) {
            randomButton.setImageResource(isActive ? R.drawable.shuffle_off : R.drawable.shuffle);
            preferences.setPlayerRandom(isActive);
            if (playerPresenter != null) {
                playerPresenter.toggleShuffle(isActive);
            }
        }
    }

    private void updateRepeatButtonState(boolean isActive) {
        if (repeatButton != null) {
            repeatButton.setImageResource(isActive ? R.drawable.repeat_off : R.drawable.repeat);
            preferences.setPlayerRepeat(isActive);
            if (playerPresenter != null) {
                playerPresenter.toggleRepeat(isActive);
            }
        }
    }

    /**
     * The database is queried inside runOnUiThread, so the icon always reflects the current
     * audioPath and list type at the moment the block runs.
     */
    private void updateFavoriteIcon() {
        if (favoriteButton == null) return;

        runOnUiThread(() -> {
            boolean isFav = databaseHelper.isFavorite(audioPath, currentListType);
            int iconRes = isFav ? R.drawable.ic_favorite : R.drawable.ic_favorite_border;
            favoriteButton.setImageResource(iconRes);
        });
    }

    @Override
    public void updateSeekBar(int progress, String currentTime, String totalTime) {
        runOnUiThread(() -> {
            if (seekBar != null) {
                seekBar.setPreviewTime(currentTime);
            }
            if (isSeeking) {
                if (currentTimeView != null) {
                    currentTimeView.setText(currentTime);
                }
            } else {
                if (seekBar != null) {
                    seekBar.setProgress(progress);
                }

                if (currentTimeView != null) {
                    currentTimeView.setText(currentTime);
                }
                if (totalTimeView != null) {
                    totalTimeView.setText(totalTime);
                }
            }
        });
    }

    @Override
    public void updatePlaybackStatus(boolean isPlaying, AudioModel currentTrack) {
        runOnUiThread(() -> {
            if (currentTrack != null) {
                updateTrackInfo(currentTrack);
                if (unlockStore != null && !unlockStore.canPlay(currentTrack)) {
                    showLoading(false);
                    updateSeekBar(0, "00:00", "00:00");
                }
            }
            updatePlayPauseButton(isPlaying);
        });
    }

    @Override
    public void updatePlayPauseButton(boolean isPlaying) {
        boolean locked = currentTrackModel != null
                && unlockStore != null
                && !unlockStore.canPlay(currentTrackModel);
        if (playButton != null) {
            int iconRes = locked ? R.drawable.ic_lock
                    : isPlaying ? R.drawable.ic_pause_white : R.drawable.ic_play_arrow_white;
            playButton.setImageResource(iconRes);
            playButton.setContentDescription(getString(locked ? R.string.list_item_subtitle_locked
                    : isPlaying ? R.string.player_pause_action : R.string.player_play_action));
        }

        if (pauseIndicator != null) {
            pauseIndicator.setVisibility(isPlaying || locked ? View.GONE : View.VISIBLE);
        }

        if (rotateAnimation != null) {
            if (isPlaying) {
                rotateAnimation.resume();
            } else {
                rotateAnimation.pause();
            }
        }
    }

    @Override
    public void updateTrackInfo(AudioModel track) {
        runOnUiThread(() -> {
            if (track == null || trackTitleView == null || albumArtView == null || favoriteButton == null)
                return;

            try {
                // Update current track data
                this.currentTrackModel = track;
                currentTrackTitle = track.getTrackName();
                trackNumber = track.getTrackNumber();
                trackEnglish = track.getTrackEnglish();
                trackAya = track.getTrackAya();
                imgMacMadina = track.getImgMacAndMadina();
                imgName = track.getImgName();
                audioPath = track.getTrackPath();

                // Update UI
                trackTitleView.setText(LanguageManager.trackName(this, currentTrackTitle, trackEnglish));
                updateFavoriteIcon();

                // Update play state
                boolean isPlaying = playerPresenter != null && playerPresenter.isPlaying();
                updatePlayPauseButton(isPlaying);

            } catch (Exception e) {
                Log.e(TAG, "Error updating track info", e);
                resetTrackInfo();
            }
        });
    }

    /**
     * Used only after an exception while applying a track: it clears the title and resets the
     * favourite icon.
     */
    private void resetTrackInfo() {
        if (trackTitleView != null) {
            trackTitleView.setText("");
        }
        if (favoriteButton != null) {
            favoriteButton.setImageResource(R.drawable.ic_favorite);
        }
    }

    @Override
    public void showLoading(boolean show) {
        runOnUiThread(() -> {
            if (loadingProgress != null) {
                loadingProgress.setVisibility(show ? View.VISIBLE : View.GONE);
            }
            if (playButton != null) {
                playButton.setEnabled(!show);
            }
        });
    }

    /**
     * Lists that are not online hide the panel and skip all wiring; online lists wire the panel
     * and open it immediately if there is no network at launch.
     */
    public void initWifiDialog() {
        if (!isOnlineListType()) {
            if (lytDialogWifi != null) lytDialogWifi.setVisibility(View.GONE);
            return;
        }
        lytDialogWifi = findViewById(R.id.lyt_dialog_wifi);
        View lytPanel = findViewById(R.id.lyt_panel_view_wifi);

        progressBar = findViewById(R.id.progress_bar);

        lytPanel.setOnClickListener(v -> showWifiDialog(false));

        LinearLayout btnRefresh = findViewById(R.id.refresh);
        if (btnRefresh != null) {
            btnRefresh.setOnClickListener(v -> handleRefreshClick());
        }

        // زر إغلاق الحوار (إلغاء)
        View btnCancel = findViewById(R.id.btn_cancel_wifi);
        if (btnCancel != null) {
            // Hides the panel and then closes the screen after 300 ms, checking again because the
            // activity may already be finishing by then.
            btnCancel.setOnClickListener(v -> {
                hideWifiDialog();
                // إغلاق الشاشة كاملة بعد تأخير بسيط
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    if (!isFinishing() && !isDestroyed()) {
                        finish();
                    }
                }, 300);
            });
        }

        if (isNetworkAvailable()) {
            lytDialogWifi.setVisibility(View.GONE);
        } else {
            showWifiDialog(true);
        }
    }

    /**
     * The visible spinner blocks repeat taps; with no network it is hidden again with an error,
     * otherwise a retry starts.
     */
    private void handleRefreshClick() {
        if (progressBar.getVisibility() != View.VISIBLE) { // منع النقر المتعدد
            progressBar.setVisibility(View.VISIBLE);

            if (!isNetworkAvailable()) {
                progressBar.setVisibility(View.GONE);
                showError(getString(R.string.dialogue_no_internet_title));
                return;
            }
            // Set before the retry call so a ready callback arriving during or after it finds the
            // flag; cleared again if the retry cannot start.
            waitingForWifiRetry = true;
            if (playerPresenter == null || !playerPresenter.retryCurrentTrack()) {
                waitingForWifiRetry = false;
                progressBar.setVisibility(View.GONE);
                showError(getString(R.string.service_not_ready));
            }
        }
    }

    /**
     * Clears the retry flag as well, so a later ready callback does not act on a panel the user
     * already closed.
     */
    private void hideWifiDialog() {
        waitingForWifiRetry = false;
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
        BottomSheetOverlay.hide(lytDialogWifi, findViewById(R.id.dialog_card_view_wifi));
    }

    @Override
    public void showWifiDialog(boolean show) {
        if (!isOnlineListType()) {
            if (lytDialogWifi != null) lytDialogWifi.setVisibility(View.GONE);
            return;
        }
        if (isFinishing() || isDestroyed())
            return;

        runOnUiThread(() -> {
            if (show) {
                boolean hasNetwork = isNetworkAvailable();
                TextView title = findViewById(R.id.wifi_dialog_title);
                TextView subtitle = lytDialogWifi.findViewById(R.id.wifi_dialog_subtitle);
                title.setText(hasNetwork ? R.string.dialogue_audio_error_title : R.string.dialogue_no_internet_title);
                subtitle.setText(hasNetwork ? R.string.dialogue_audio_error_subtitle : R.string.dialogue_no_internet_subtitle);
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                // Shows the panel only when hidden, so repeated errors only update its text.
                if (lytDialogWifi.getVisibility() != View.VISIBLE) {
                    BottomSheetOverlay.show(lytDialogWifi, findViewById(R.id.dialog_card_view_wifi));
                }
            } else {
                hideWifiDialog();
            }
        });

    }

    @Override
    public void onPlaybackReady() {
        runOnUiThread(() -> {
            if (waitingForWifiRetry && !isFinishing() && !isDestroyed()) hideWifiDialog();
        });
    }

    @Override
    public void onPlaybackError(String error) {
        runOnUiThread(() -> {
            waitingForWifiRetry = false;
            if (progressBar != null) progressBar.setVisibility(View.GONE);
            if (isOnlineListType()) showWifiDialog(true);
            showError(error);
        });
    }

    /**
     * From API 23 the active network must report both INTERNET and VALIDATED, the latter meaning
     * the system confirmed real connectivity; older devices fall back to isConnected, and any
     * exception counts as offline.
     */
    private boolean isNetworkAvailable() {
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            if (cm == null) return false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Network network = cm.getActiveNetwork();
                if (network == null) return false;
                NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
                return capabilities != null
                        && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                        && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
            }

            @SuppressWarnings("deprecation")
            NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        } catch (Exception e) {
            Log.e(TAG, "Error checking connection", e);
            return false;
        }
    }

    private boolean isOnlineListType() {
        if (PlaylistCatalog.isOnlineType(currentListType) || currentListType == ONLINE_FAVORITES) {
            return true;
        }
        return isSingleTrackMode
                && audioPath != null
                && (audioPath.startsWith("https://") || audioPath.startsWith("http://"));
    }

    /**
     * The seek bar is zero-based: a saved 30 minutes sets progress 29, and dragging to progress 44
     * selects 45 minutes.
     */
    public void initTimerDialog() {
        lytDialogTimer = findViewById(R.id.lyt_dialog_timer);
        View lytPanel = findViewById(R.id.lyt_panel_view_timer);
        lytPanel.setOnClickListener(v -> showTimerDialog(false));

        TimedSeekBar timerSeekBar = findViewById(R.id.seek_bar_timer);
        selectedSleepMinutes = preferences.getSleepSelectedMinutes();
        timerSeekBar.setProgress((int) selectedSleepMinutes - 1);

        timerSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Programmatic setProgress calls from the presets and from setup are ignored here,
                // since those callers already save and refresh.
                if (!fromUser) {
                    return;
                }
                selectedSleepMinutes = progress + 1L;
                preferences.setSleepSelectedMinutes((int) selectedSleepMinutes);
                refreshSleepTimerUi();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Slightly enlarges the card while dragging; animateSleepTimeCard returns it to
                // normal size when the drag ends.
                View card = findViewById(R.id.sleep_time_card);
                card.animate().cancel();
                card.animate().scaleX(1.015f).scaleY(1.015f).setDuration(120).start();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                animateSleepTimeCard();
            }
        });

        // Presets respond only while the seek bar is enabled, which refreshSleepTimerUi allows
        // only when no timer is running.
        for (int i = 0; i < SLEEP_PRESET_IDS.length; i++) {
            final int minutes = SLEEP_PRESET_MINUTES[i];
            findViewById(SLEEP_PRESET_IDS[i]).setOnClickListener(v -> {
                if (timerSeekBar.isEnabled()) {
                    selectedSleepMinutes = minutes;
                    preferences.setSleepSelectedMinutes(minutes);
                    timerSeekBar.setProgress(minutes - 1);
                    refreshSleepTimerUi();
                    animateSleepTimeCard();
                }
            });
        }

        View btnCancel = findViewById(R.id.btn_cancel_timer);
        View btnSet = findViewById(R.id.btn_set_timer);
        View btnStop = findViewById(R.id.btn_stop_timer);

        btnCancel.setOnClickListener(v -> showTimerDialog(false));
        btnSet.setOnClickListener(v -> {
            // The panel closes only if the presenter accepted the timer; otherwise startTimer has
            // already shown an error.
            if (startTimer(selectedSleepMinutes)) {
                showTimerDialog(false);
            }
        });
        btnStop.setOnClickListener(v -> {
            // The stop button stops a running timer; with no timer it acts as cancel and just
            // closes the panel.
            if (playerPresenter != null && playerPresenter.getSleepTimerRemainingMillis() > 0) {
                stopTimer();
            } else {
                showTimerDialog(false);
            }
        });
        refreshSleepTimerUi();
    }

    /**
     * On show, the header icon starts small and tilted by −12°, then springs back to normal with
     * an overshoot.
     */
    private void showTimerDialog(boolean show) {
        View dialog = lytDialogTimer;
        if (show) {
            BottomSheetOverlay.show(dialog, findViewById(R.id.dialog_card_view_timer));
            View icon = findViewById(R.id.sleep_timer_header_icon);
            icon.animate().cancel();
            icon.setScaleX(0.82f);
            icon.setScaleY(0.82f);
            icon.setRotation(-12f);
            icon.animate()
                    .scaleX(1f)
                    .scaleY(1f)
                    .rotation(0f)
                    .setDuration(360)
                    .setInterpolator(new OvershootInterpolator(1.2f))
                    .start();
        } else {
            BottomSheetOverlay.hide(dialog, findViewById(R.id.dialog_card_view_timer));
        }
    }

    /**
     * Starts the card slightly shrunk and springs it back to full size, giving feedback after a
     * drag or preset tap.
     */
    private void animateSleepTimeCard() {
        View card = findViewById(R.id.sleep_time_card);
        card.animate().cancel();
        card.setScaleX(0.985f);
        card.setScaleY(0.985f);
        card.animate()
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(260)
                .setInterpolator(new OvershootInterpolator(1.4f))
                .start();
    }


    /**
     * Returns false with an error toast when the presenter is missing or rejects the timer.
     */
    private boolean startTimer(long minutes) {
        if (playerPresenter != null && playerPresenter.setSleepTimer(minutes)) {
            refreshSleepTimerUi();
            return true;
        }
        showError(getString(R.string.service_not_ready));
        return false;
    }

    /**
     * Refreshes even without a presenter, so the panel goes back to its idle state.
     */
    private void stopTimer() {
        if (playerPresenter != null) {
            playerPresenter.clearSleepTimer();
        }
        refreshSleepTimerUi();
    }

    /**
     * Removing the pending tick first keeps at most one queued; remaining time is rounded up to
     * whole seconds, so 1 ms shows 1 s and 60001 ms shows 61 s, and a running timer never shows
     * zero.
     */
    private void refreshSleepTimerUi() {
        uiHandler.removeCallbacks(sleepTimerUiUpdate);
        if (isFinishing() || isDestroyed()) {
            return;
        }

        long remainingMs = playerPresenter == null ? 0L : playerPresenter.getSleepTimerRemainingMillis();
        boolean running = remainingMs > 0L;
        long remainingSeconds = (remainingMs + 999L) / 1000L;
        String remainingText = Utils.formatDuration(remainingSeconds);

        TimedSeekBar timerSeekBar = findViewById(R.id.seek_bar_timer);
        // Disabling the seek bar while running also disables the presets through their isEnabled
        // check.
        timerSeekBar.setEnabled(!running);
        timerSeekBar.setBubbleTextOverride(running ? remainingText : null);

        View presets = findViewById(R.id.sleep_timer_presets);
        presets.setVisibility(running ? View.GONE : View.VISIBLE);
        for (int i = 0; i < SLEEP_PRESET_IDS.length; i++) {
            // A preset is highlighted only when it matches the selection and no timer runs; a
            // 45-minute selection highlights none.
            findViewById(SLEEP_PRESET_IDS[i])
                    .setSelected(!running && selectedSleepMinutes == SLEEP_PRESET_MINUTES[i]);
        }

        findViewById(R.id.btn_set_timer).setVisibility(running ? View.GONE : View.VISIBLE);
        ((TextView) findViewById(R.id.btn_stop_timer))
                .setText(running ? R.string.sleep_timer_stop : R.string.sleep_timer_cancel);
        ((TextView) findViewById(R.id.sleep_selected_label))
                .setText(running ? R.string.sleep_timer_remaining : R.string.sleep_timer_selected);
        ((TextView) findViewById(R.id.txt_minutes)).setText(
                running ? remainingText : getString(R.string.sleep_timer_minutes_format, selectedSleepMinutes));
        ((TextView) findViewById(R.id.sleep_timer_summary)).setText(running
                ? getString(R.string.sleep_timer_countdown_format, remainingText)
                : getString(R.string.sleep_timer_summary_format, selectedSleepMinutes));

        sleepButton.setImageResource(running ? R.drawable.ic_alarm_on : R.drawable.ic_alarm_off);

        View dialog = lytDialogTimer;
        ((TextView) dialog.findViewById(R.id.timer_dialog_subtitle)).setText(
                running ? R.string.sleep_timer_running_subtitle : R.string.title_alarm_subtitle);
        ((ImageView) dialog.findViewById(R.id.timer_dialog_icon)).setImageResource(
                running ? R.drawable.ic_time : R.drawable.ic_sleep_time);
        ((TextView) dialog.findViewById(R.id.list_text1)).setText(R.string.title_alarm);
        // Reschedules only while resumed; onResume calls this method again to restart the ticks.
        if (running && uiResumed) {
            uiHandler.postDelayed(sleepTimerUiUpdate, 1000);
        }
    }

    // Implement PlayerContract.View interface methods

    @Override
    public void onServiceConnected() {
        if (playerPresenter != null) {
            AudioModel currentTrack = playerPresenter.getCurrentTrack();
            if (isFromNotification && currentTrack != null) {
                updateTrackInfo(currentTrack);
                updatePlaybackStatus(playerPresenter.isPlaying(), currentTrack);
            } else {
                if (isFromNotification) {
                    loadPlaylist();
                }
                playerPresenter.initPlaylist(currentListType, currentPosition);
            }
            // Refreshed here because the presenter can report remaining timer time only once the
            // service is connected.
            refreshSleepTimerUi();
        }
    }

    @Override
    public void onSeekStart() {
        isSeeking = true;
    }

    @Override
    public void onSeekEnd() {
        isSeeking = false;
    }

    @Override
    public void showError(String message) {
        runOnUiThread(() ->
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow follows the same path as system back, including closing panels
        // first.
        if (item.getItemId() == android.R.id.home) {
            handleBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set before refreshSleepTimerUi so the call below can schedule per-second ticks.
        uiResumed = true;

        isPlayerActivityVisible = true;

        // Enable seekbar progress updates.
        if (playerPresenter != null) {
            playerPresenter.startSeekUpdates();
        }
        refreshSleepTimerUi();
        

        // Refresh the favorite icon in case its state changed elsewhere.
        updateFavoriteIcon();

        try {
            // The banner is rebuilt on every resume; failures are only logged so they cannot block
            // resuming.
            adManager.buildBanner();
        } catch (Exception e) {
            Log.e(TAG, "Error building banner ad", e);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared before the tick is removed so no refresh still running reschedules another one.
        uiResumed = false;
        
        
        // Stop seekbar updates while the player UI is not visible.
        if (playerPresenter != null) {
            playerPresenter.stopSeekUpdates();
        }
        uiHandler.removeCallbacks(sleepTimerUiUpdate);
        isPlayerActivityVisible = false;
    }

    @Override
    protected void onDestroy() {
        // Delayed callbacks are cancelled before the database closes, so a pending favourite
        // toggle cannot query a closed database.
        if (pendingFavoriteToggle != null) {
            uiHandler.removeCallbacks(pendingFavoriteToggle);
            pendingFavoriteToggle = null;
        }
        uiHandler.removeCallbacks(sleepTimerUiUpdate);
        if (adManager != null) {
            adManager.onDestroyBanner();
        }
        if (rotateAnimation != null) {
            rotateAnimation.cancel();
        }
        if (playerPresenter != null) {
            playerPresenter.unbindService();
        }
        // Closed last before super, after the presenter unbinds, since earlier steps may still
        // read favourites.
        if (databaseHelper != null) {
            databaseHelper.close();
        }
        super.onDestroy();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void onPlaylistInitialized() {
        // Update UI once the playlist is ready.
        if (playerPresenter != null) {
            AudioModel currentTrack = playerPresenter.getCurrentTrack();
            if (currentTrack != null) {
                updateTrackInfo(currentTrack);
            }
        }
    }

    @Override
    public void updatePlayerLoading(boolean isLoading) {
        showLoading(isLoading);
    }


    @Override
    public void setOnClickListener(int viewId, View.OnClickListener listener) {
        View view = findViewById(viewId);
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

}
