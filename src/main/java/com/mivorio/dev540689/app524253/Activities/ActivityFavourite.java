/*
 * Shows the user's favourite tracks from two stores, offline and online, in two tabs, and each tab
 * has its own RecyclerView, empty view and list container. onCreate wires up the views, the ad
 * manager and one DatabaseUnified per store, loads both lists, and then picks a tab from the saved
 * state. onResume loads both lists again. Tapping an item works out its position in the adapter's
 * list and opens ActivityPlayer through the interstitial callback. The remove action opens an
 * in-layout bottom sheet whose yes button deletes from the matching store and reloads the visible
 * tab. The cached lists and isOfflineSelected drive the count chip and the empty views.
 */
package com.mivorio.dev540689.app524253.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivorio.dev540689.app524253.AdManager.AdManager;
import com.mivorio.dev540689.app524253.Adapters.AdapterFavUnified;
import com.mivorio.dev540689.app524253.DatabaseHelper.DatabaseUnified;
import com.mivorio.dev540689.app524253.Helper.BottomSheetOverlay;
import com.mivorio.dev540689.app524253.Helper.LanguageManager;
import com.mivorio.dev540689.app524253.Helper.PlaylistCatalog;
import com.mivorio.dev540689.app524253.Interfaces.OnListFavouriteListener;
import com.mivorio.dev540689.app524253.Models.AudioModel;
import com.mivorio.dev540689.app524253.Models.OnlineSection;
import com.mivorio.dev540689.app524253.R;

import java.util.List;

public class ActivityFavourite extends AppCompatActivity {

    // ========== الثوابت ==========
    private static final String TAG = "ActivityFavourite";
    /**
     * These are the values isOfflineSelected takes, so switchToTab(TAB_OFFLINE) selects the
     * offline list and switchToTab(TAB_ONLINE) selects the online one.
     */
    private static final boolean TAB_OFFLINE = true;
    private static final boolean TAB_ONLINE = false;

    // ========== المكونات الرئيسية ==========
    private AdManager adManager;
    /**
     * Both fields use the same class with a different DatabaseType. If construction throws, they
     * stay null, and each load method then ends in its catch block and shows the empty view.
     */
    private DatabaseUnified databaseOffline;
    private DatabaseUnified databaseOnline;

    private TextView playlistCountChip;
    // ========== واجهات RecyclerView ==========
    private RecyclerView recyclerViewOffline;
    private RecyclerView recyclerViewOnline;
    private LinearLayout emptyViewOffline;
    private LinearLayout emptyViewOnline;
    private RelativeLayout listContainerOffline;
    private RelativeLayout listContainerOnline;
    private View deleteDialogView;
    /**
     * This callback is enabled only while the delete sheet is open, so Back closes the sheet
     * instead of finishing the activity.
     */
    private OnBackPressedCallback deleteDialogBackCallback;

    // ========== أزرار التبويبات ==========
    private View buttonList;
    private View buttonQurra;
    private ImageView iconOffline;
    private ImageView iconOnline;
    private TextView offlineTabText;
    private TextView onlineTabText;

    // ========== حالة التطبيق ==========
    private boolean isOfflineSelected = true;
    /**
     * Set in setupTabButtons from ActivitySplash.onlineSections. When it is false, the tab bar is
     * hidden and switchToTab forces the offline tab.
     */
    private boolean hasOnlineSections;
    /**
     * These lists are kept so the count chip and removeFromLocalList can work without querying
     * again. A null list, left after a failed load, is treated as empty everywhere.
     */
    private List<AudioModel> currentOfflineFavourites;
    private List<AudioModel> currentOnlineFavourites;

    // ========== دورة حياة النشاط ==========
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites);

        // The order matters. setupTabButtons reads listContainerOffline, which initializeViews
        // sets. The loads need the databases. switchToTab reads hasOnlineSections, which
        // setupTabButtons sets.
        initializeViews();
        setupAdManager();
        setupDatabaseHelpers();
        setupRecyclerViews();
        setupTabButtons();
        loadAllFavourites();
        // A fresh start always opens the offline tab, and a recreated activity reads the key
        // written in onSaveInstanceState. Because isOfflineSelected already starts as true,
        // opening the offline tab on first start counts as unchanged and skips the fade.
        switchToTab(savedInstanceState == null
                || savedInstanceState.getBoolean("favorite_offline_tab", TAB_OFFLINE));
    }

    // ========== تهيئة المكونات ==========
    private void initializeViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView titleTextView = findViewById(R.id.toolbar_title);
        playlistCountChip = findViewById(R.id.playlist_count_chip);
        playlistCountChip.setVisibility(View.VISIBLE);

        recyclerViewOffline = findViewById(R.id.recyclerview_fav);
        recyclerViewOnline = findViewById(R.id.recyclerview_fav1);

        emptyViewOffline = findViewById(R.id.empty);
        emptyViewOnline = findViewById(R.id.empty1);

        listContainerOffline = findViewById(R.id.list);
        listContainerOnline = findViewById(R.id.list1);
        deleteDialogView = findViewById(R.id.lyt_dialog_delete);
        // Tapping the dimmed panel behind the card closes the sheet the same way Cancel does.
        findViewById(R.id.lyt_panel_view_delete).setOnClickListener(v -> showDeleteDialog(false));
        deleteDialogBackCallback = new OnBackPressedCallback(false) {
            @Override public void handleOnBackPressed() { showDeleteDialog(false); }
        };
        getOnBackPressedDispatcher().addCallback(this, deleteDialogBackCallback);

        buttonQurra = findViewById(R.id.button_qorae);
        buttonList = findViewById(R.id.button_list);
        iconOffline = findViewById(R.id.mg4);
        iconOnline = findViewById(R.id.mg3);
        offlineTabText = findViewById(R.id.tt1);
        onlineTabText = findViewById(R.id.tt2);

        setSupportActionBar(toolbar);
        // The custom title view is filled in only when the toolbar became the action bar, and the
        // built-in title is turned off so only that view shows.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false); // ✅ إخفاء العنوان الافتراضي
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            titleTextView.setText(R.string.title_Quran_favourite);
        }
    }

    private void setupAdManager() {
        adManager = new AdManager(this);
        adManager.buildInterstitial();
    }

    private void setupDatabaseHelpers() {
        try {
            databaseOffline = new DatabaseUnified(getApplicationContext(), DatabaseUnified.DatabaseType.OFFLINE);
            databaseOnline = new DatabaseUnified(getApplicationContext(), DatabaseUnified.DatabaseType.ONLINE);
        } catch (Exception e) {
            Log.e(TAG, "خطأ في إنشاء قاعدة البيانات", e);
        }
    }

    /**
     * Finds the section label for the confirmation text. The offline type gets a fixed string.
     * Other types are looked up by list type first and then by track path, and if both fail the
     * generic online string is used.
     */
    private String getListTypeName(int listType, String trackPath) {
        // النوع 1 هو القائمة المحلية
        if (listType == ActivityList.TYPE_OFFLINE) return getString(R.string.title_Quran_offline);
        OnlineSection section = PlaylistCatalog.sectionForType(listType, null);
        if (section == null) section = PlaylistCatalog.sectionForTrack(trackPath);
        return section != null ? section.getDisplayTitle(this) : getString(R.string.title_Quran_online);
    }

    private void setupRecyclerViews() {
        // A grid with one span lays the items out as a single-column list.
        recyclerViewOffline.setLayoutManager(new GridLayoutManager(this, 1));
        recyclerViewOnline.setLayoutManager(new GridLayoutManager(this, 1));
    }

    private void setupTabButtons() {
        hasOnlineSections = !ActivitySplash.onlineSections.isEmpty();
        // The view with id koko is shown only when online sections exist. Without them, the
        // offline container is also unpinned from below it and aligned to the parent top, so it
        // takes up the freed space.
        findViewById(R.id.koko).setVisibility(hasOnlineSections ? View.VISIBLE : View.GONE);
        if (!hasOnlineSections) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listContainerOffline.getLayoutParams();
            params.removeRule(RelativeLayout.BELOW);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            listContainerOffline.setLayoutParams(params);
        }

        buttonList.setOnClickListener(v -> switchToTab(TAB_OFFLINE));
        buttonQurra.setOnClickListener(v -> switchToTab(TAB_ONLINE));
    }

    private void switchToTab(boolean showOfflineTab) {
        // A request for the online tab when there are no online sections falls back to the offline
        // tab.
        if (!showOfflineTab && !hasOnlineSections) showOfflineTab = TAB_OFFLINE;
        // The old and new tabs are compared before the field is overwritten, so the fade runs only
        // on a real switch.
        boolean changed = isOfflineSelected != showOfflineTab;
        isOfflineSelected = showOfflineTab;
        buttonList.setBackgroundResource(showOfflineTab ? R.drawable.bg_favorite_tab_selected : R.drawable.bg_favorite_tab_idle);
        buttonQurra.setBackgroundResource(showOfflineTab ? R.drawable.bg_favorite_tab_idle : R.drawable.bg_favorite_tab_selected);
        buttonList.setSelected(showOfflineTab);
        buttonQurra.setSelected(!showOfflineTab);

        int selectedTextColor = ContextCompat.getColor(this, R.color.white);
        int unselectedTextColor = ContextCompat.getColor(this, R.color.primary_blue);
        offlineTabText.setTextColor(showOfflineTab ? selectedTextColor : unselectedTextColor);
        onlineTabText.setTextColor(showOfflineTab ? unselectedTextColor : selectedTextColor);
        iconOffline.setColorFilter(showOfflineTab ? selectedTextColor : unselectedTextColor);
        iconOnline.setColorFilter(showOfflineTab ? unselectedTextColor : selectedTextColor);

        listContainerOffline.setVisibility(showOfflineTab ? View.VISIBLE : View.GONE);
        listContainerOnline.setVisibility(showOfflineTab ? View.GONE : View.VISIBLE);

        View visible = showOfflineTab ? listContainerOffline : listContainerOnline;
        View hidden = showOfflineTab ? listContainerOnline : listContainerOffline;
        // Running animations are cancelled, and the hidden container's alpha is reset to 1, so a
        // container hidden mid-fade is fully opaque the next time it shows.
        hidden.animate().cancel();
        hidden.setAlpha(1f);
        visible.animate().cancel();
        if (changed) {
            // For example, going from offline to online sets the online container to alpha 0 and
            // fades it to 1 over 180 ms.
            visible.setAlpha(0f);
            visible.animate().alpha(1f).setDuration(180).start();
        } else visible.setAlpha(1f);
        // The count chip follows the tab that is now selected.
        updateEmptyStates();
    }

    // ========== تحميل البيانات ==========
    private void loadAllFavourites() {
        // Each load builds a new adapter over a new list read from the database, and
        // updateEmptyStates then refreshes the chip using the new lists.
        loadOfflineFavourites();
        loadOnlineFavourites();
        updateEmptyStates();
    }

    private void loadOfflineFavourites() {
        try {
            // Any exception here, including a null database, sets the list to null and shows the
            // empty view.
            currentOfflineFavourites = databaseOffline.getAllFavorites();
            AdapterFavUnified adapter = new AdapterFavUnified(this, currentOfflineFavourites);
            recyclerViewOffline.setAdapter(adapter);
            // The false flag means removals started from this adapter go to the offline database.
            setupFavouriteListener(adapter, false);
            updateEmptyViewVisibility(emptyViewOffline, currentOfflineFavourites == null || currentOfflineFavourites.isEmpty());
        } catch (Exception e) {
            Log.e(TAG, "خطأ في تحميل المفضلة المحلية", e);
            currentOfflineFavourites = null;
            updateEmptyViewVisibility(emptyViewOffline, true);
        }
    }

    private void loadOnlineFavourites() {
        try {
            currentOnlineFavourites = databaseOnline.getAllFavorites();
            AdapterFavUnified adapter = new AdapterFavUnified(this, currentOnlineFavourites);
            recyclerViewOnline.setAdapter(adapter);
            setupFavouriteListener(adapter, true); // هنا isOnline صحيح
            updateEmptyViewVisibility(emptyViewOnline, currentOnlineFavourites == null || currentOnlineFavourites.isEmpty());
        } catch (Exception e) {
            Log.e(TAG, "خطأ في تحميل المفضلة عبر الإنترنت", e);
            currentOnlineFavourites = null;
            updateEmptyViewVisibility(emptyViewOnline, true);
        }
    }

    private void updateEmptyStates() {
        // runOnUiThread runs this at once when called on the main thread. When the active list is
        // null, the chip shows a count of 0.
        runOnUiThread(() -> {
            boolean offlineEmpty = currentOfflineFavourites == null || currentOfflineFavourites.isEmpty();
            boolean onlineEmpty = currentOnlineFavourites == null || currentOnlineFavourites.isEmpty();
            List<AudioModel> activeList = isOfflineSelected ? currentOfflineFavourites : currentOnlineFavourites;
            playlistCountChip.setText(getString(R.string.toolbar_track_count, activeList == null ? 0 : activeList.size()));
            updateEmptyViewVisibility(emptyViewOffline, offlineEmpty);
            updateEmptyViewVisibility(emptyViewOnline, onlineEmpty);
        });
    }

    // ========== معالجة التفاعلات ==========
    private void setupFavouriteListener(AdapterFavUnified adapter, boolean isOnline) {
        adapter.setOnListFavouriteListener(new OnListFavouriteListener() {
            @Override
            public void onFavouriteItemClick(AudioModel audio, int pos, List<AudioModel> list) {
                handleItemClick(audio, pos, list);
            }

            @Override
            public void onFavouriteItemRemove(AudioModel audio, int position) {
                // Passes the adapter position together with the item's own list type. The isOnline
                // flag comes from the adapter that the listener was attached to.
                showRemoveConfirmationDialog(audio.getTrackName(), audio.getTrackEnglish(), audio.getTrackPath(), position, audio.getListType(), isOnline);
            }
        });
    }

    /**
     * Makes sure the position really points at the tapped item. Example: position 5 in a list of 3
     * is out of range, so the list is searched by name and path. A miss gives 0, the match check
     * at index 0 then fails, the second search returns -1, and the method shows a toast and stops.
     */
    private void handleItemClick(AudioModel clicked, int position, List<AudioModel> list) {
        if (list == null || list.isEmpty()) {
            Toast.makeText(this, "القائمة فارغة", Toast.LENGTH_SHORT).show();
            return;
        }

        int correctPosition = position;

        // التحقق من صحة الموضع
        if (correctPosition < 0 || correctPosition >= list.size()) {
            correctPosition = findCorrectPosition(list, clicked.getTrackName(), clicked.getTrackPath());
            if (correctPosition == -1) correctPosition = 0;
        }

        // التحقق من تطابق البيانات
        if (!isDataMatching(list.get(correctPosition), clicked.getTrackName(), clicked.getTrackPath())) {
            correctPosition = findCorrectPosition(list, clicked.getTrackName(), clicked.getTrackPath());
            if (correctPosition == -1) {
                Toast.makeText(this, "تعذر العثور على العنصر", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        AudioModel track = list.get(correctPosition);
        // The list type comes from the tapped item and not from the tab.
        launchPlayerActivity(track, correctPosition, clicked.getListType());
    }

    private boolean isDataMatching(AudioModel track, String name, String path) {
        return track != null && name.equals(track.getTrackName()) && path.equals(track.getTrackPath());
    }

    /**
     * A linear scan that returns the first item whose name and path both match, so duplicates
     * resolve to the earliest index. It returns -1 when nothing matches.
     */
    private int findCorrectPosition(List<AudioModel> list, String name, String path) {
        for (int i = 0; i < list.size(); i++) {
            AudioModel track = list.get(i);
            if (track != null && name.equals(track.getTrackName()) && path.equals(track.getTrackPath()))
                return i;
        }
        return -1;
    }

    private void launchPlayerActivity(AudioModel track, int position, int listType) {
        if (track == null) {
            Toast.makeText(this, "بيانات العنصر غير صالحة", Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(this, ActivityPlayer.class);
        intent.putExtra("LIST_TYPE", listType);
        intent.putExtra("EXTRA_AUDIO_TITLE", track.getTrackName());
        intent.putExtra("EXTRA_AUDIO_NUM", track.getTrackNumber());
        intent.putExtra("EXTRA_AUDIO_ENG", track.getTrackEnglish());
        intent.putExtra("EXTRA_AUDIO_AYA", track.getTrackAya());
        intent.putExtra("EXTRA_IMG_MAC_MADINA", track.getImgMacAndMadina());
        intent.putExtra("EXTRA_IMG_NAME", track.getImgName());
        intent.putExtra("EXTRA_AUDIO", track.getTrackPath());
        intent.putExtra("EXTRA_POSITION", position);
        // The player is told to play just this one track. CLEAR_TOP removes any activities above
        // an existing ActivityPlayer in the task.
        intent.putExtra("IS_SINGLE_TRACK", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The player is started from the callback handed to showInterstitial. Without an ad
        // manager it starts right away.
        if (adManager != null)
            adManager.showInterstitial(null, () -> startActivity(intent));
        else startActivity(intent);
    }

    // ========== إدارة واجهة المستخدم ==========
    private void updateEmptyViewVisibility(LinearLayout emptyView, boolean isEmpty) {
        if (emptyView != null) emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    }

    // ========== دوال الحذف ==========
    private void showRemoveConfirmationDialog(String title, String english, String path, int position, int listType, boolean isOnline) {
        // The buttons are bound again for each request, so Yes always acts on the most recently
        // chosen item.
        setupDialogButtons(title, english, path, position, listType, isOnline);
        showDeleteDialog(true);
    }

    private void setupDialogButtons(String title, String english, String path, int position, int listType, boolean isOnline) {
        LinearLayout yesButton = findViewById(R.id.yes);
        TextView subtitle = findViewById(R.id.delete_subtitle);
        if (subtitle != null) {
            String sectionName = getListTypeName(listType, path);
            String displayName = LanguageManager.trackName(this, title, english);
            subtitle.setText(getString(R.string.remove_favorite_confirmation, displayName, sectionName));
        }

        // Each call replaces the previous listener, and the new one captures this item's title,
        // path, position, list type and store.
        yesButton.setOnClickListener(v -> {
            removeFavoriteItem(title, path, position, listType, isOnline);
            showDeleteDialog(false);
        });

        findViewById(R.id.cancel).setOnClickListener(v -> showDeleteDialog(false));
    }

    private void removeFavoriteItem(String title, String path, int position, int listType, boolean isOnline) {

        // The store is chosen by which tab's adapter raised the request, and the row is deleted by
        // its path and list type.
        DatabaseUnified targetDatabase = isOnline ? databaseOnline : databaseOffline;
        boolean removed = false;

        if (targetDatabase != null) {
            removed = targetDatabase.removeFavorite(path, listType);
        }

        // Both branches reload the visible tab. A failure also shows a longer toast with the
        // title.
        if (removed) {
            handleSuccessfulRemoval(title, position, isOnline);
        } else {
            handleFailedRemoval(title, isOnline);
        }
    }

    private void handleSuccessfulRemoval(String title, int position, boolean isOnline) {
        // The local removal is followed by refreshCurrentTab, which reloads that list from the
        // database and replaces the adapter.
        runOnUiThread(() -> {
            // تحديث القوائم المحلية
            removeFromLocalList(position, isOnline);
            // تحديث الواجهة
            refreshCurrentTab();
            // عرض رسالة النجاح
            showRemovalToast(title);
        });
    }

    private void handleFailedRemoval(String title, boolean isOnline) {
        runOnUiThread(() -> {
            Toast.makeText(this, "فشل في إزالة \"" + title + "\". جاري التحديث...", Toast.LENGTH_LONG).show();
            // محاولة تحديث الواجهة على أي حال
            refreshCurrentTab();
        });
    }

    private void removeFromLocalList(int position, boolean isOnline) {
        try {
            List<AudioModel> targetList = isOnline ? currentOnlineFavourites : currentOfflineFavourites;
            // A null list or an out-of-range position is skipped without any change.
            if (targetList != null && position >= 0 && position < targetList.size()) {
                targetList.remove(position);
            }
        } catch (Exception e) {
            Log.e(TAG, "خطأ في الإزالة من القائمة المحلية", e);
        }
    }

    /**
     * Only the selected tab is reloaded, because removals come from the adapter of the tab the
     * user is viewing.
     */
    private void refreshCurrentTab() {
        // تحديث فوري
        runOnUiThread(() -> {
            if (isOfflineSelected) {
                loadOfflineFavourites();
            } else {
                loadOnlineFavourites();
            }
            updateEmptyStates();
        });
    }

    private void showRemovalToast(String title) {
        Toast.makeText(this, getString(R.string.remove_favourite) + " " + title + " " + getString(R.string.remove_favourite_from), Toast.LENGTH_SHORT).show();
    }

    // ========== دوال الحوار ==========
    private void showDeleteDialog(boolean show) {
        // The back callback's state follows the sheet's visibility, so Back is captured only while
        // the sheet is shown.
        deleteDialogBackCallback.setEnabled(show);
        View cardView = findViewById(R.id.dialog_card_view_delete);
        if (show) {
            BottomSheetOverlay.show(deleteDialogView, cardView);
        } else {
            BottomSheetOverlay.hide(deleteDialogView, cardView);
        }
    }

    // ========== دوال التحديث ==========
    public void refreshFavourites() {
        // A public entry point that reloads both tabs and the empty states.
        loadAllFavourites();
    }

    // ========== دوال دورة الحياة للتطبيق ==========
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // This key is the one onCreate reads to restore the selected tab.
        outState.putBoolean("favorite_offline_tab", isOfflineSelected);
        super.onSaveInstanceState(outState);
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow closes this screen.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adManager != null) adManager.buildBanner();
        // The lists are reloaded on every resume, so changes made in the player show on return. On
        // first start this runs right after the load in onCreate.
        refreshFavourites();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The banner is released after the superclass's teardown.
        if (adManager != null) adManager.onDestroyBanner();
    }
}
