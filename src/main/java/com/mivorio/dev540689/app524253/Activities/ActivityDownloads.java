/*
 * Lists downloads from AudioDownloadRepository and refreshes the adapter, track-count chip and
 * empty view once a second while the activity is started. Taps arrive through
 * DownloadsAdapter.Actions. A successful download opens ActivityPlayer in single-track mode after
 * an interstitial, an active one opens the delete confirmation, and any other status is enqueued
 * again. The delete sheet is part of the layout. It keeps its target in pendingRemoval and enables
 * a back-press callback only while shown, so back closes the sheet before it can leave the screen.
 */
package com.mivorio.dev540689.app524253.Activities;

import android.app.DownloadManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivorio.dev540689.app524253.AdManager.AdManager;
import com.mivorio.dev540689.app524253.Adapters.DownloadsAdapter;
import com.mivorio.dev540689.app524253.Helper.AudioDownloadRepository;
import com.mivorio.dev540689.app524253.Helper.BottomSheetOverlay;
import com.mivorio.dev540689.app524253.Helper.LanguageManager;
import com.mivorio.dev540689.app524253.Helper.PlaylistCatalog;
import com.mivorio.dev540689.app524253.Models.AudioModel;
import com.mivorio.dev540689.app524253.Models.OnlineSection;
import com.mivorio.dev540689.app524253.R;

import java.util.List;

public final class ActivityDownloads extends AppCompatActivity implements DownloadsAdapter.Actions {

    /**
     * Bound to the main looper so refresh, which touches views, runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    // Polls the download list every second while the screen is visible.
    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            refresh();
            // Reposts itself each time; onStop removes it so the loop stops once the screen is no
            // longer started.
            handler.postDelayed(this, 1000);
        }
    };

    private AdManager adManager;
    private AudioDownloadRepository repository;
    private DownloadsAdapter adapter;
    private TextView playlistCountChip;
    private View empty;
    private View deleteDialogView;
    private View deleteDialogCard;
    private OnBackPressedCallback deleteDialogBackCallback;
    /**
     * Entry waiting for confirmation in the delete sheet; set by onRemove and cleared whenever the
     * sheet closes, so Yes never acts on an entry from an earlier dialog.
     */
    private AudioDownloadRepository.Entry pendingRemoval;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloads);

        repository = new AudioDownloadRepository(this);
        adManager = new AdManager(this);
        // Built here, before any tap can reach showInterstitial in onPrimary.
        adManager.buildInterstitial();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        ((TextView) findViewById(R.id.toolbar_title)).setText(R.string.downloads_title);
        playlistCountChip = findViewById(R.id.playlist_count_chip);
        playlistCountChip.setVisibility(View.VISIBLE);
        empty = findViewById(R.id.downloadsEmpty);
        // Must run before any onRemove call, because showDeleteDialog uses the views and back
        // callback set here.
        setupDeleteDialog();

        RecyclerView list = findViewById(R.id.downloadsList);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new DownloadsAdapter(this);
        list.setAdapter(adapter);

        // First fill of the list; onStart then posts refreshTask, which refreshes again right
        // away.
        refresh();
    }

    private void setupDeleteDialog() {
        deleteDialogView = findViewById(R.id.lyt_dialog_delete);
        deleteDialogCard = findViewById(R.id.dialog_card_view_delete);
        findViewById(R.id.lyt_panel_view_delete).setOnClickListener(v -> showDeleteDialog(false));
        findViewById(R.id.cancel).setOnClickListener(v -> showDeleteDialog(false));
        // The entry is copied before the sheet closes because showDeleteDialog(false) clears
        // pendingRemoval; with no entry the tap only closes the sheet.
        findViewById(R.id.yes).setOnClickListener(v -> {
            AudioDownloadRepository.Entry entry = pendingRemoval;
            pendingRemoval = null;
            if (entry != null) {
                remove(entry);
            }
            showDeleteDialog(false);
        });
        // Starts disabled so back presses fall through to normal handling until the sheet is
        // shown.
        deleteDialogBackCallback = new OnBackPressedCallback(false) {
            @Override
            public void handleOnBackPressed() {
                showDeleteDialog(false);
            }
        };
        // Registered with this activity as lifecycle owner, so the callback only takes part while
        // the activity is started and is dropped when it is destroyed.
        getOnBackPressedDispatcher().addCallback(this, deleteDialogBackCallback);
    }

    @Override
    protected void onStart() {
        super.onStart();
        handler.post(refreshTask);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The banner is built on every resume but torn down only in onDestroy.
        adManager.buildBanner();
    }

    @Override
    protected void onStop() {
        handler.removeCallbacks(refreshTask);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        adManager.onDestroyBanner();
        super.onDestroy();
    }

    private void refresh() {
        List<AudioDownloadRepository.Entry> items = repository.getDownloads();
        // The chip counts every entry whatever its status, e.g. two finished and one failed
        // download show 3.
        playlistCountChip.setText(getString(R.string.toolbar_track_count, items.size()));
        adapter.submit(items);
        empty.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPrimary(AudioDownloadRepository.Entry entry) {
        // Three cases: a successful download plays, an active one goes to removal, and any other
        // status is retried.
        if (entry.status == DownloadManager.STATUS_SUCCESSFUL) {
            // A successful status with no local URI has nothing to play, so it is reported as a
            // failure instead of launching the player.
            if (entry.localUri == null) {
                Toast.makeText(this, R.string.download_failed, Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(this, ActivityPlayer.class)
                    .putExtra("LIST_TYPE", ActivityPlayer.TYPE_DOWNLOADS)
                    .putExtra("IS_SINGLE_TRACK", true)
                    .putExtra("EXTRA_DOWNLOAD_SOURCE_URL", entry.sourceUrl)
                    .putExtra("EXTRA_DOWNLOAD_SOURCE_TITLE", entry.sourceTitle)
                    .putExtra("EXTRA_DOWNLOAD_SOURCE_TITLE_EN", entry.sourceTitleEn)
                    .putExtra("EXTRA_AUDIO_TITLE", entry.title)
                    .putExtra("EXTRA_AUDIO_NUM", entry.number)
                    .putExtra("EXTRA_AUDIO_ENG", entry.english)
                    .putExtra("EXTRA_AUDIO_AYA", entry.aya)
                    .putExtra("EXTRA_IMG_MAC_MADINA", entry.image)
                    .putExtra("EXTRA_IMG_NAME", entry.icon)
                    .putExtra("EXTRA_AUDIO", entry.localUri.toString());
            // The launch is passed to showInterstitial as a callback rather than started directly.
            adManager.showInterstitial(null, () -> startActivity(intent));
            return;
        }
        if (entry.isActive()) {
            onRemove(entry);
        } else {
            retry(entry);
        }
    }

    private void retry(AudioDownloadRepository.Entry entry) {
        try {
            // Rebuilds an AudioModel from the stored entry fields, with the source URL and zeros
            // for the last two arguments; a RuntimeException from building or enqueueing shows a
            // toast instead.
            AudioModel audio = new AudioModel(
                    entry.title,
                    entry.number,
                    entry.english,
                    entry.aya,
                    entry.image,
                    entry.icon,
                    entry.sourceUrl,
                    0,
                    0);
            repository.enqueue(audio);
            // Refreshes now rather than waiting up to a second for refreshTask.
            refresh();
        } catch (RuntimeException e) {
            Toast.makeText(this, R.string.download_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRemove(AudioDownloadRepository.Entry entry) {
        pendingRemoval = entry;
        String trackName = LanguageManager.trackName(this, entry.title, entry.english);
        OnlineSection section = PlaylistCatalog.sectionForTrack(entry.sourceUrl);
        // Source label prefers the catalog section for the URL, then the stored source title in
        // the current language, then the generic downloads title when no source title was saved.
        String sourceTitle = section != null
                ? section.getDisplayTitle(this)
                : TextUtils.isEmpty(entry.sourceTitle)
                ? getString(R.string.downloads_title)
                : LanguageManager.trackName(this, entry.sourceTitle, entry.sourceTitleEn);
        ((TextView) findViewById(R.id.delete_title)).setText(R.string.download_delete_title);
        ((TextView) findViewById(R.id.delete_subtitle)).setText(
                getString(R.string.download_delete_message, trackName, sourceTitle));
        showDeleteDialog(true);
    }

    private void showDeleteDialog(boolean show) {
        // Keeps the back callback in step with visibility so back closes the sheet only while it
        // is open.
        deleteDialogBackCallback.setEnabled(show);
        if (show) {
            BottomSheetOverlay.show(deleteDialogView, deleteDialogCard);
        } else {
            // Clearing here makes Cancel, the outside-panel tap and back all drop the pending
            // entry.
            pendingRemoval = null;
            BottomSheetOverlay.hide(deleteDialogView, deleteDialogCard);
        }
    }

    private void remove(AudioDownloadRepository.Entry entry) {
        // Removal is by repository id; refresh updates the list, chip and empty view immediately.
        repository.remove(entry.id);
        refresh();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
