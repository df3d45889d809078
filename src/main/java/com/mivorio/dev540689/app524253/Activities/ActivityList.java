/*
 * Shows a list of audio tracks chosen by a list type and an optional section id from the launching
 * intent, and opens the player for a picked track. onCreate reads the intent, sets up views, the
 * toolbar, ads and the stores, then defers loading until the RecyclerView has been laid out. The
 * list comes from PlaylistCatalog, may have native ad rows inserted, and is handed to
 * AdapterUnified, whose play, download and locked callbacks lead back into this activity. Tracks
 * that unlockStore will not play are routed to a bottom sheet that offers a rewarded ad, and
 * earning the reward unlocks the track and opens the player. While resumed, a repeating
 * main-thread task refreshes the download state of visible rows; onResume posts it, onPause
 * removes it, and onDestroy clears all pending handler work.
 */
package com.mivorio.dev540689.app524253.Activities;

import android.app.DownloadManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivorio.dev540689.app524253.AdManager.AdManager;
import com.mivorio.dev540689.app524253.AdManager.NativeAdPlacement;
import com.mivorio.dev540689.app524253.Adapters.AdapterUnified;
import com.mivorio.dev540689.app524253.Helper.ApplicationPrefs;
import com.mivorio.dev540689.app524253.Helper.AudioDownloadRepository;
import com.mivorio.dev540689.app524253.Helper.LanguageManager;
import com.mivorio.dev540689.app524253.Helper.PlaylistCatalog;
import com.mivorio.dev540689.app524253.Helper.TrackUnlockStore;
import com.mivorio.dev540689.app524253.Helper.Utils;
import com.mivorio.dev540689.app524253.Interfaces.OnPlayListListener;
import com.mivorio.dev540689.app524253.Models.AudioModel;
import com.mivorio.dev540689.app524253.Models.OnlineSection;
import com.mivorio.dev540689.app524253.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * نشاط لعرض قائمة الصوتيات
 */
public class ActivityList extends AppCompatActivity {

    private static final String TAG = "ActivityList";
    
    // ثوابت أنواع القوائم
    public static final int TYPE_ONLINE    = 0;
    public static final int TYPE_OFFLINE   = 1;
    /**
     * Types 2 and 3 are the only requested types that ensureCorrectListType forwards unchanged to
     * the player; any other type is replaced by currentListType.
     */
    public static final int OFFLINE_FAVORITES = 2;
    public static final int ONLINE_FAVORITES  = 3;
    public static final int TYPE_DYNAMIC_ONLINE = 8;
    /**
     * Read in onCreate and put unchanged on every player intent, so the player gets the same
     * section as this list.
     */
    public static final String EXTRA_SECTION_ID = "ONLINE_SECTION_ID";

    /**
     * Bound to the main looper so posted work can touch views. It is shared by the download
     * refresh loop and the delayed finish calls of the empty and error states, and onDestroy
     * clears both.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reschedules itself 2000 ms after each run, so it repeats until removed; each post in
     * onResume must be matched by the removal in onPause.
     */
    private final Runnable refreshDownloadStatus = new Runnable() {
        @Override
        public void run() {
            // adapter is null until the deferred load has built it, so early ticks do nothing but
            // still reschedule.
            if (adapter != null && recyclerView != null) {
                adapter.refreshVisibleDownloadStates(recyclerView);
            }
            handler.postDelayed(this, 2_000L);
        }
    };

    // مكونات UI
    private RecyclerView recyclerView;
    private View loadingIndicator;
    private TextView toolbarTitle;
    private TextView playlistCountChip;
    
    // مكونات البيانات
    private AdapterUnified adapter;
    private AdManager adManager;
    private ApplicationPrefs appPreferences;
    private AudioDownloadRepository downloads;
    private TrackUnlockStore unlockStore;
    
    // معلومات التنقل
    private int currentListType;
    /**
     * May be null when the extra is absent; it is passed as-is to PlaylistCatalog and to the
     * player intent.
     */
    private String sectionId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_list);

        // Must run first because the toolbar title and the data load both read currentListType and
        // sectionId.
        initializeIntentData();
        initializeApplication();
    }

    /**
     * تهيئة البيانات من Intent
     */
    private void initializeIntentData() {
        // Falls back to TYPE_ONLINE (0) when the launching intent carries no LIST_TYPE extra.
        currentListType = getIntent().getIntExtra("LIST_TYPE", TYPE_ONLINE);
        sectionId = getIntent().getStringExtra(EXTRA_SECTION_ID);
        
        Log.d(TAG, "=== بدء ActivityList ===");
        Log.d(TAG, "currentListType: " + currentListType);
    }

    /**
     * تهيئة التطبيق
     */
    private void initializeApplication() {
        // Order matters: views come before the toolbar (toolbarTitle) and before loadData
        // (recyclerView.post), and adManager and appPreferences are created before the load that
        // checks them.
        initializeViews();
        setupToolbar();
        setupAdManager();
        setupPreferences();
        loadData();
    }

    /**
     * تهيئة العناصر
     */
    private void initializeViews() {
        recyclerView = findViewById(R.id.recyclerView);
        loadingIndicator = findViewById(R.id.listLoadingIndicator);
        toolbarTitle = findViewById(R.id.toolbar_title);
        playlistCountChip = findViewById(R.id.playlist_count_chip);
        setupRecyclerView();
    }

    /**
     * إعداد RecyclerView
     */
    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Tells the RecyclerView that adapter changes do not alter its own size, so updates skip a
        // full relayout.
        recyclerView.setHasFixedSize(true);
    }

    /**
     * إعداد شريط الأدوات
     */
    private void setupToolbar() {
        // Failures are only logged; the activity carries on without an action bar.
        try {
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            
            if (getSupportActionBar() != null) {
                // The built-in title is hidden because the custom toolbarTitle TextView shows the
                // title instead.
                getSupportActionBar().setDisplayShowTitleEnabled(false);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
            
            updateToolbarTitle();
            
        } catch (Exception e) {
            Log.e(TAG, "Error setting up toolbar", e);
        }
    }

    /**
     * تحديث عنوان شريط الأدوات
     */
    private void updateToolbarTitle() {
        if (toolbarTitle == null) {
            return;
        }

        // A section found in the catalog takes priority; the list-type string resource is used
        // only when this returns null.
        OnlineSection section = PlaylistCatalog.sectionForType(currentListType, sectionId);
        if (section != null) {
            toolbarTitle.setText(section.getDisplayTitle(this));
            return;
        }

        try {
            toolbarTitle.setText(getTitleResourceForListType());
        } catch (Exception e) {
            Log.e(TAG, "Error updating toolbar title", e);
            toolbarTitle.setText(R.string.app_name);
        }
    }

    /**
     * الحصول على مورد العنوان حسب نوع القائمة
     */
    private int getTitleResourceForListType() {
        // Example: type 1 or 2 gives the offline title, and type 3 or any type the catalog treats
        // as online gives the online title. Anything else gets the app name.
        if (currentListType == TYPE_OFFLINE || currentListType == OFFLINE_FAVORITES) {
            return R.string.title_Quran_offline;
        }
        if (currentListType == ONLINE_FAVORITES || PlaylistCatalog.isOnlineType(currentListType)) {
            return R.string.title_Quran_online;
        }
        return R.string.app_name;
    }

    /**
     * إعداد مدير الإعلانات
     */
    private void setupAdManager() {
        try {
            adManager = new AdManager(this);
            // The interstitial is built up front so that startActivityWithAd can show it before
            // the player opens.
            adManager.buildInterstitial();
        } catch (Exception e) {
            Log.e(TAG, "Error initializing AdManager", e);
        }
    }

    /**
     * إعداد الإعدادات
     */
    private void setupPreferences() {
        appPreferences = new ApplicationPrefs(this);
        downloads = new AudioDownloadRepository(this);
        unlockStore = new TrackUnlockStore(this);
    }

    /**
     * تحميل البيانات
     */
    private void loadData() {
        // The list stays hidden and the spinner shows until loadAndDisplayData switches to the
        // content, empty or error state.
        showLoadingState();
        
        // تحميل البيانات بعد رسم التخطيط
        recyclerView.post(() -> {
            // The posted runnable can run after the user has left, so loading is skipped once the
            // activity is finishing or destroyed.
            if (!isFinishing() && !isDestroyed()) {
                loadAndDisplayData();
            }
        });
    }

    /**
     * تحميل وعرض البيانات
     */
    private void loadAndDisplayData() {
        try {
            List<AudioModel> audioModels = getAudioModelsForCurrentType();
            
            // getAudioModelsForCurrentType returns an empty list when it catches an error, so such
            // failures also take this empty path and close the activity.
            if (audioModels.isEmpty()) {
                showEmptyState();
                return;
            }
            
            // Builds a new adapter for this load; later refreshes reuse it through updateData
            // instead.
            setupAdapter(audioModels);
            showContentState();
            
            Log.d(TAG, "✅ تم تحميل البيانات - العدد: " + audioModels.size());
            
        } catch (Exception e) {
            Log.e(TAG, "❌ Error loading and displaying data", e);
            // Reached only for errors thrown outside getAudioModelsForCurrentType, mostly by the
            // state calls; setupAdapter logs its own failures.
            showErrorState();
        }
    }

    /**
     * الحصول على نماذج الصوت للنوع الحالي
     */
    private List<AudioModel> getAudioModelsForCurrentType() {
        try {
            List<AudioModel> baseList = getBaseListForType();

            // The chip counts base tracks before ad rows are inserted. With 114 tracks plus
            // inserted ads it still reads 114. It is updated again on every refreshAdapter call.
            playlistCountChip.setText(getString(R.string.toolbar_track_count, baseList.size()));
            playlistCountChip.setVisibility(View.VISIBLE);
            
            // Ad rows are inserted only when an AdManager exists and reports its native network
            // available; otherwise the base list is returned as is.
            if (shouldShowNativeAds()) {
                return insertNativeAds(baseList);
            }
            
            return baseList;
            
        } catch (Exception e) {
            Log.e(TAG, "Error getting audio models", e);
            return new ArrayList<>();
        }
    }

    /**
     * هل يجب عرض إعلانات أصلية
     */
    private boolean shouldShowNativeAds() {
        // Is false when setupAdManager failed and left adManager null.
        return adManager != null && adManager.isNativeNetworkAvailable();
    }

    /**
     * الحصول على القائمة الأساسية للنوع
     */
    private List<AudioModel> getBaseListForType() {
        // PlaylistCatalog selects the tracks by the same list type and section id used for the
        // title.
        List<AudioModel> playlist = PlaylistCatalog.snapshot(currentListType, sectionId);
        Log.d(TAG, "Loaded playlist " + currentListType + " with " + playlist.size() + " tracks");
        return playlist;
    }

    /**
     * إدراج الإعلانات الأصلية
     */
    private List<AudioModel> insertNativeAds(List<AudioModel> baseList) {
        // Spacing and maximum count of inserted ads come from ApplicationPrefs, so
        // setupPreferences must have run before this.
        return NativeAdPlacement.insertAudioAds(
                baseList,
                appPreferences.getNativeTimer(),
                appPreferences.getNativeMaxCount());
    }

    /**
     * إعداد المحول
     */
    private void setupAdapter(List<AudioModel> audioModels) {
        try {
            // The play listener checks the lock and opens the player; download and locked clicks
            // go to the method references below.
            OnPlayListListener playListener = createPlaylistListener();
            AdapterUnified.DataSource dataSource = getDataSourceForCurrentType();
            
            adapter = new AdapterUnified(this, audioModels, adManager, dataSource);
            adapter.setOnPlayListListener(playListener);
            // Download taps come back here so that lock checks and queueing use this activity's
            // stores.
            adapter.setOnDownloadClickListener(this::handleDownloadClick);
            adapter.setOnLockedClickListener(this::showUnlockSheet);
            recyclerView.setAdapter(adapter);
            
            Log.d(TAG, "✅ تم تهيئة المحول - نوع البيانات: " + dataSource);
            
        } catch (Exception e) {
            Log.e(TAG, "❌ Error setting up adapter", e);
        }
    }

    /**
     * Locked tracks open the unlock sheet, and a finished download opens the downloads screen
     * instead of queueing again. Anything else is queued, with a toast that says whether the track
     * was newly added or was already there.
     */
    private void handleDownloadClick(AudioModel audioModel) {
        if (!unlockStore.canPlay(audioModel)) {
            showUnlockSheet(audioModel);
            return;
        }

        try {
            AudioDownloadRepository.Entry current = downloads.find(audioModel.getTrackPath());
            // Only STATUS_SUCCESSFUL counts as done; pending, running or failed entries fall
            // through to enqueue, whose result picks the toast.
            if (current != null && current.status == DownloadManager.STATUS_SUCCESSFUL) {
                startActivity(new Intent(this, ActivityDownloads.class));
                return;
            }

            boolean added = downloads.enqueue(audioModel);
            showToast(added
                    ? R.string.download_queued
                    : R.string.download_already_added);
            if (adapter != null) {
                // Redraws visible rows at once instead of waiting up to two seconds for the next
                // refresh tick.
                adapter.refreshVisibleDownloadStates(recyclerView);
            }
        } catch (RuntimeException exception) {
            // Only RuntimeException is caught here; the user gets a failure toast and the list
            // stays as it was.
            Log.e(TAG, "Could not enqueue audio download", exception);
            showToast(R.string.download_failed);
        }
    }

    /**
     * الحصول على مصدر البيانات للنوع الحالي
     */
    private AdapterUnified.DataSource getDataSourceForCurrentType() {
        // Only types 1 and 2 map to OFFLINE; every other type, including 3 and 8, maps to ONLINE.
        return (currentListType == TYPE_OFFLINE || currentListType == OFFLINE_FAVORITES)
                ? AdapterUnified.DataSource.OFFLINE
                : AdapterUnified.DataSource.ONLINE;
    }

    /**
     * إنشاء مستمع القائمة
     */
    private OnPlayListListener createPlaylistListener() {
        // The listType argument comes from the adapter; createPlayerIntent later replaces it with
        // currentListType unless it is a favorites type.
        return (view, audioModel, position, listType) -> {
            // The lock is checked again at click time because a track can be unlocked after the
            // list was drawn.
            if (!unlockStore.canPlay(audioModel)) {
                showUnlockSheet(audioModel);
                return;
            }

            // استخدام المعاملات الممررة من قبل Adapter
            openPlayerActivityWithListType(
                    view,
                    audioModel.getTrackName(),
                    audioModel.getTrackNumber(),
                    audioModel.getTrackEnglish(),
                    audioModel.getTrackAya(),
                    audioModel.getImgMacAndMadina(),
                    audioModel.getImgName(),
                    audioModel.getTrackPath(),
                    position,
                    listType
            );
        };
    }

    /**
     * Offers a rewarded ad to unlock one track. Earning the reward unlocks the track by its path,
     * closes the sheet, refreshes the rows and opens the player. If the ad is unavailable, the
     * button is reset so the user can try again.
     */
    private void showUnlockSheet(AudioModel audioModel) {
        if (audioModel == null || isFinishing() || isDestroyed()) {
            return;
        }
        // If the track was unlocked meanwhile, the rows are only refreshed so their lock state
        // updates, and no sheet is shown.
        if (unlockStore.canPlay(audioModel)) {
            refreshAdapter();
            return;
        }

        BottomSheetDialog dialog = new BottomSheetDialog(this);
        // Inflated without a parent because the dialog supplies the container when setContentView
        // is called.
        View sheet = getLayoutInflater().inflate(R.layout.bottom_sheet_unlock_track, null, false);
        dialog.setContentView(sheet);
        // Clears the Material sheet container's background once shown, so only the inflated
        // layout's own background is visible.
        dialog.setOnShowListener(shown -> {
            FrameLayout container = dialog.findViewById(
                    com.google.android.material.R.id.design_bottom_sheet);
            if (container != null) {
                container.setBackgroundColor(Color.TRANSPARENT);
            }
        });

        TextView name = sheet.findViewById(R.id.unlockTrackName);
        name.setText(LanguageManager.trackName(
                this,
                audioModel.getTrackName(),
                audioModel.getTrackEnglish()));
        TextView watch = sheet.findViewById(R.id.unlockWatchButton);
        View cancel = sheet.findViewById(R.id.unlockCancelButton);
        cancel.setOnClickListener(view -> dialog.dismiss());
        watch.setOnClickListener(view -> {
            // The button is disabled while a request is outstanding, so repeated taps cannot start
            // a second rewarded ad.
            if (adManager == null || !watch.isEnabled()) {
                return;
            }
            watch.setEnabled(false);
            watch.setText(R.string.unlock_track_loading);
            adManager.showRewarded(new AdManager.RewardCallback() {
                @Override
                public boolean canShow() {
                    // Lets AdManager skip showing the ad when the sheet has been dismissed or the
                    // activity is ending.
                    return dialog.isShowing() && !isFinishing() && !isDestroyed();
                }

                @Override
                public void onEarned() {
                    // Unlocks are keyed by track path, which is the same key used for downloads
                    // and the player extra.
                    unlockStore.unlock(audioModel.getTrackPath());
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // Rebuilds the list so the unlocked row no longer shows as locked.
                    refreshAdapter();
                    Toast.makeText(ActivityList.this,
                            R.string.unlock_track_done,
                            Toast.LENGTH_SHORT).show();
                    openTrackAfterReward(audioModel);
                }

                @Override
                public void onUnavailable() {
                    // If the sheet is already gone, nothing is reset because the button is no
                    // longer visible.
                    if (!dialog.isShowing()) {
                        return;
                    }
                    watch.setEnabled(true);
                    watch.setText(R.string.unlock_track_watch);
                    Toast.makeText(ActivityList.this,
                            R.string.unlock_track_ad_unavailable,
                            Toast.LENGTH_SHORT).show();
                }
            });
        });
        dialog.show();
    }

    /**
     * Opens the player straight away, without an interstitial. It uses the model's own position
     * and currentListType rather than an adapter position.
     */
    private void openTrackAfterReward(AudioModel audioModel) {
        if (isFinishing() || isDestroyed()) {
            return;
        }

        // Unlike the row-click path, invalid data here returns silently without a toast.
        if (!validateAudioData(audioModel.getTrackName(), audioModel.getTrackPath())) {
            return;
        }

        startActivity(createPlayerIntent(
                audioModel.getTrackName(),
                audioModel.getTrackNumber(),
                audioModel.getTrackEnglish(),
                audioModel.getTrackAya(),
                audioModel.getImgMacAndMadina(),
                audioModel.getImgName(),
                audioModel.getTrackPath(),
                audioModel.getPosition(),
                currentListType));
    }

    /**
     * فتح ActivityPlayer مع نوع القائمة الصحيح
     */
    private void openPlayerActivityWithListType(
            View rowView,
            String trackName,
            String trackNumber,
            String trackEnglish,
            String trackAya,
            String imgMac,
            String imgName,
            String trackPath,
            int position,
            int listType) {

        // A track needs both a non-empty name and a path; otherwise the user sees a generic error
        // and nothing opens.
        if (!validateAudioData(trackName, trackPath)) {
            showToast(R.string.error_unknown);
            return;
        }

        logPlayerLaunchDetails(trackName, trackPath, listType, position);

        Intent playerIntent = createPlayerIntent(trackName, trackNumber, trackEnglish,
                trackAya, imgMac, imgName, trackPath, position, listType);

        // The row view is handed to AdManager along with the intent, so the player opens only
        // after the interstitial step.
        startActivityWithAd(rowView, playerIntent);
    }

    /**
     * التحقق من صحة البيانات
     */
    private boolean validateAudioData(String trackName, String trackPath) {
        // TextUtils.isEmpty treats null and "" alike, so both are rejected.
        if (TextUtils.isEmpty(trackName) || TextUtils.isEmpty(trackPath)) {
            Log.e(TAG, "❌ بيانات الصوت غير صالحة - الاسم: " + trackName + ", المسار: " + trackPath);
            return false;
        }
        return true;
    }

    /**
     * تسجيل تفاصيل فتح المشغل
     */
    private void logPlayerLaunchDetails(String trackName, String trackPath, int listType, int position) {
        Log.d(TAG, "🚀 فتح ActivityPlayer:");
        Log.d(TAG, "   - الاسم: " + trackName);
        Log.d(TAG, "   - المسار: " + trackPath);
        Log.d(TAG, "   - listType: " + listType);
        Log.d(TAG, "   - الموضع: " + position);
    }

    /**
     * إنشاء Intent للمشغل
     */
    private Intent createPlayerIntent(String trackName, String trackNumber, String trackEnglish,
                                    String trackAya, String imgMac, String imgName,
                                    String trackPath, int position, int listType) {

        // التأكد من listType الصحيح قبل إرساله
        int finalListType = ensureCorrectListType(listType);
        
        Log.d(TAG, "📦 إنشاء Intent:");
        Log.d(TAG, "   - LIST_TYPE النهائي: " + finalListType);

        // FLAG_ACTIVITY_CLEAR_TOP makes an existing player already in this task come to the top,
        // with the activities above it closed, instead of a second copy stacking up.
        return new Intent(this, ActivityPlayer.class)
                .putExtra("LIST_TYPE", finalListType)
                .putExtra(EXTRA_SECTION_ID, sectionId)
                .putExtra("EXTRA_AUDIO_TITLE", trackName)
                .putExtra("EXTRA_AUDIO_NUM", trackNumber)
                .putExtra("EXTRA_AUDIO_ENG", trackEnglish)
                .putExtra("EXTRA_AUDIO_AYA", trackAya)
                .putExtra("EXTRA_IMG_MAC_MADINA", imgMac)
                .putExtra("EXTRA_IMG_NAME", imgName)
                .putExtra("EXTRA_AUDIO", trackPath)
                .putExtra("EXTRA_POSITION", position)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    /**
     * التأكد من أن listType صحيح
     * يُبقي أنواع المفضلة OFFLINE_FAVORITES (2) و ONLINE_FAVORITES (3)، وإلا يستخدم currentListType
     */
    private int ensureCorrectListType(int requestedListType) {
        Log.d(TAG, "🔧 تأكد من listType:");
        Log.d(TAG, "   - listType الأصلي: " + requestedListType);
        // Example: with currentListType 8, an adapter value of 0 becomes 8, while a value of 3
        // stays 3.
        if (requestedListType != OFFLINE_FAVORITES && requestedListType != ONLINE_FAVORITES) {
            Log.d(TAG, "   🔄 استخدام currentListType: " + currentListType);
            Log.d(TAG, "   📋 listType النهائي: " + currentListType);
            return currentListType;
        }
        Log.d(TAG, "   ✅ listType صحيح للمفضلة");
        return requestedListType;
    }

    /**
     * بدء النشاط مع إعلان
     */
    private void startActivityWithAd(View rowView, Intent playerIntent) {
        try {
            if (adManager != null) {
                // The player is started only from the callback passed to showInterstitial, so
                // AdManager decides when the player opens.
                adManager.showInterstitial(rowView, () -> {
                    Log.d(TAG, "🎬 بدء ActivityPlayer بعد الإعلان");
                    startActivity(playerIntent);
                });
            } else {
                Log.d(TAG, "🎬 بدء ActivityPlayer مباشرة");
                startActivity(playerIntent);
            }
        } catch (Exception e) {
            // Reached only if showInterstitial throws synchronously; the player is then started
            // directly, with a toast if that also fails.
            Log.e(TAG, "❌ Error starting activity with ad", e);
            // محاولة البدء بدون إعلان
            try {
                startActivity(playerIntent);
            } catch (Exception e2) {
                Log.e(TAG, "❌ Error starting activity without ad", e2);
                showToast(R.string.error_unknown);
            }
        }
    }

    /**
     * عرض حالة التحميل
     */
    private void showLoadingState() {
        // Null checks keep this usable even when a view id is missing from the layout.
        if (recyclerView != null) recyclerView.setVisibility(View.GONE);
        if (loadingIndicator != null) loadingIndicator.setVisibility(View.VISIBLE);
    }

    /**
     * عرض حالة المحتوى
     */
    private void showContentState() {
        if (loadingIndicator != null) loadingIndicator.setVisibility(View.GONE);
        if (recyclerView != null) recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * عرض حالة فارغة
     */
    private void showEmptyState() {
        // The list stays hidden from the loading state; the toast explains why the screen closes
        // about one second later.
        if (loadingIndicator != null) loadingIndicator.setVisibility(View.GONE);
        showToast(R.string.error_no_data);
        
        // إغلاق النشاط بعد تأخير قصير
        handler.postDelayed(this::finish, 1000);
    }

    /**
     * عرض حالة خطأ
     */
    private void showErrorState() {
        // Same one-second delayed finish as the empty state; onDestroy removes it if the activity
        // is destroyed first.
        if (loadingIndicator != null) loadingIndicator.setVisibility(View.GONE);
        showToast(R.string.error_loading_data);
        
        // إغلاق النشاط بعد تأخير قصير
        handler.postDelayed(this::finish, 1000);
    }

    /**
     * عرض رسالة Toast
     */
    private void showToast(int messageResource) {
        try {
            // Failures to show a toast are logged so that message display never breaks a click
            // handler.
            Toast.makeText(this, messageResource, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.e(TAG, "Error showing toast", e);
        }
    }

    // ========== دورة حياة Activity ==========

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            // Returning false on failure tells the framework not to show the menu.
            getMenuInflater().inflate(R.menu.menu_share, menu);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Error creating options menu", e);
            return false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        
        // The toolbar's up arrow just finishes this screen, going back to whatever launched it.
        if (itemId == android.R.id.home) {
            Log.d(TAG, "النقر على زر الرجوع");
            finish();
            return true;
            
        } else if (itemId == R.id.action_share) {
            Utils.shareApplication(this);
            return true;
        }
        
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // refreshAdapter and the download refresh loop both run on every resume, so returning from
        // the player or downloads screen shows current data.
        super.onResume();
        Log.d(TAG, "onResume - تحديث البيانات");
        
        // تحديث البيانات عند العودة
        refreshAdapter();
        // Posted with no delay, so the first tick runs at once and later ones every 2000 ms.
        handler.post(refreshDownloadStatus);
        
        // إعادة تهيئة إعلان البانر إذا لزم الأمر
        initializeBannerAd();
    }

    @Override
    protected void onPause() {
        // Removed before super.onPause so no refresh tick runs while the activity is paused.
        handler.removeCallbacks(refreshDownloadStatus);
        super.onPause();
    }

    /**
     * تحديث المحول
     */
    private void refreshAdapter() {
        // adapter is null until the deferred first load has run, so calls before that do nothing.
        // Each call rebuilds the list, including ad rows and the count chip.
        if (adapter != null) {
            List<AudioModel> updatedList = getAudioModelsForCurrentType();
            adapter.updateData(updatedList);
            Log.d(TAG, "✅ تم تحديث المحول - العدد الجديد: " + updatedList.size());
        }
    }

    /**
     * تهيئة إعلان البانر
     */
    private void initializeBannerAd() {
        // The banner is rebuilt on each resume; any failure is only logged.
        if (adManager != null) {
            try {
                adManager.buildBanner();
            } catch (Exception e) {
                Log.e(TAG, "Error building banner ad", e);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null to removeCallbacksAndMessages drops every pending runnable on the shared
        // handler, including the refresh loop and any delayed finish.
        cleanupResources();
        Log.d(TAG, "onDestroy - تنظيف الموارد");
    }

    /**
     * تنظيف الموارد
     */
    private void cleanupResources() {
        // تنظيف الـ Handler
        handler.removeCallbacksAndMessages(null);
        
        // تنظيف إعلانات البانر والمكافأة
        if (adManager != null) {
            try {
                // Banner and rewarded ad resources are released here; errors are logged and not
                // rethrown.
                adManager.onDestroyBanner();
                adManager.onDestroyReward();
            } catch (Exception e) {
                Log.e(TAG, "Error destroying banner ad", e);
            }
        }
    }
}
