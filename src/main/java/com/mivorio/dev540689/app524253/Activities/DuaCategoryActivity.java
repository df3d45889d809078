/*
 * Shows every dua category as an expandable list in which a category opens into its topics and a
 * topic into its duas. A worker thread reads all categories, their topics and each topic's duas
 * from DuaRepository, wraps them in CategoryGroup and TopicGroup objects, and hands the finished
 * tree to a DuaBrowseAdapter on the UI thread. The expanded category and topic are saved with the
 * instance state and reapplied to the new adapter after recreation. Back and up navigation first
 * collapse one level of the tree and close the screen only when nothing is left to collapse.
 */
package com.mivorio.dev540689.app524253.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivorio.dev540689.app524253.AdManager.AdManager;
import com.mivorio.dev540689.app524253.Adapters.DuaBrowseAdapter;
import com.mivorio.dev540689.app524253.Helper.ApplicationPrefs;
import com.mivorio.dev540689.app524253.Helper.DuaRepository;
import com.mivorio.dev540689.app524253.Helper.Utils;
import com.mivorio.dev540689.app524253.Models.DuaCategoryModel;
import com.mivorio.dev540689.app524253.Models.DuaModel;
import com.mivorio.dev540689.app524253.Models.DuaTopicModel;
import com.mivorio.dev540689.app524253.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class DuaCategoryActivity extends AppCompatActivity {

    /**
     * Bundle keys for the expanded category and topic ids; a missing key is read back as -1,
     * meaning nothing to restore.
     */
    private static final String STATE_CATEGORY = "expanded_category";
    private static final String STATE_TOPIC = "expanded_topic";

    private RecyclerView list;
    private RelativeLayout loadingIndicator;
    private AdManager adManager;
    private DuaBrowseAdapter adapter;
    /**
     * Filled from the saved state in onCreate and applied once the adapter exists; -1 means no
     * restore.
     */
    private int restoredCategoryId = -1;
    private int restoredTopicId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dua);
        if (savedInstanceState != null) {
            restoredCategoryId = savedInstanceState.getInt(STATE_CATEGORY, -1);
            restoredTopicId = savedInstanceState.getInt(STATE_TOPIC, -1);
        }

        adManager = new AdManager(this);
        adManager.buildInterstitial();
        loadingIndicator = findViewById(R.id.listLoadingIndicator);
        list = findViewById(R.id.rvDuaCategory);
        list.setLayoutManager(new LinearLayoutManager(this));
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        // With change animations off, rows updated through change notifications redraw in place
        // instead of cross-fading.
        itemAnimator.setSupportsChangeAnimations(false);
        list.setItemAnimator(itemAnimator);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView toolbarTitle = findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.title_Dua);
        // Registered with the activity as lifecycle owner, so the dispatcher drops the callback
        // when the activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // If there is no adapter yet or nothing left to collapse, the callback disables
                // itself and re-dispatches the press so the next handler or the default back
                // behaviour runs; once disabled it stays disabled.
                if (adapter == null || !adapter.collapseOneLevel()) {
                    setEnabled(false);
                    getOnBackPressedDispatcher().onBackPressed();
                }
            }
        });
        loadContent();
    }

    private void loadContent() {
        loadingIndicator.setVisibility(View.VISIBLE);
        new Thread(() -> {
            List<DuaBrowseAdapter.CategoryGroup> groups = new ArrayList<>();
            try {
                DuaRepository repository = DuaRepository.getInstance(this);
                // Caches each topic's duas by topic id, so a topic listed under several categories
                // is queried once and its TopicGroups share one list; for example topic 7 under
                // categories 1 and 3 costs a single getDuasForTopic call.
                Map<Integer, List<DuaModel>> duasByTopic = new HashMap<>();
                for (DuaCategoryModel category : repository.getCategories()) {
                    List<DuaBrowseAdapter.TopicGroup> topics = new ArrayList<>();
                    for (DuaTopicModel topic : repository.getTopicsForCategory(category.getId())) {
                        List<DuaModel> duas = duasByTopic.get(topic.getId());
                        if (duas == null) {
                            duas = repository.getDuasForTopic(topic.getId());
                            duasByTopic.put(topic.getId(), duas);
                        }
                        topics.add(new DuaBrowseAdapter.TopicGroup(topic, duas));
                    }
                    groups.add(new DuaBrowseAdapter.CategoryGroup(category, topics));
                }
            } catch (RuntimeException exception) {
                Log.e("DuaCategoryActivity", "Unable to load dua content", exception);
                runOnUiThread(() -> {
                    if (!isFinishing() && !isDestroyed()) {
                        loadingIndicator.setVisibility(View.GONE);
                        Toast.makeText(this, R.string.error_loading_data, Toast.LENGTH_SHORT).show();
                    }
                });
                return;
            }
            runOnUiThread(() -> {
                if (!isFinishing() && !isDestroyed()) {
                    // The two preference values are passed unchanged to the adapter along with the
                    // ad manager.
                    ApplicationPrefs prefs = new ApplicationPrefs(this);
                    adapter = new DuaBrowseAdapter(this, groups, adManager,
                            prefs.getNativeTimer(), prefs.getNativeMaxCount());
                    // Restored state is applied before setAdapter so the first layout already
                    // shows the saved expansion.
                    if (restoredCategoryId != -1) {
                        adapter.restoreExpandedState(restoredCategoryId, restoredTopicId);
                    }
                    list.setAdapter(adapter);
                    loadingIndicator.setVisibility(View.GONE);
                }
            });
        }).start();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // If loading has not finished, no ids are written and a recreated screen starts fully
        // collapsed.
        if (adapter != null) {
            outState.putInt(STATE_CATEGORY, adapter.getExpandedCategoryId());
            outState.putInt(STATE_TOPIC, adapter.getExpandedTopicId());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adapter != null) {
            // Runs on each return to the foreground, for example after DuaFavoriteActivity closes;
            // it is skipped while loading is still in progress.
            adapter.refreshFavorites();
        }
        if (adManager != null) {
            adManager.buildBanner();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_dua, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_dua_favorites) {
            startActivity(new Intent(this, DuaFavoriteActivity.class));
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            // Up behaves like back: it collapses one level if possible and otherwise finishes;
            // either way the event is consumed.
            if (adapter == null || !adapter.collapseOneLevel()) {
                finish();
            }
            return true;
        }
        if (item.getItemId() == R.id.action_share) {
            Utils.shareApplication(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adManager != null) {
            adManager.onDestroyBanner();
        }
    }
}
