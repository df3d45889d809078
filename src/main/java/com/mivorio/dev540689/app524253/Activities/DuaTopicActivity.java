/*
 * Shows the topics of one dua category and opens DuaActivity for a tapped topic. onCreate runs its
 * setup steps in a fixed order: views are looked up first because the intent step writes the title
 * into one of them, and the ad manager exists before any topic can be tapped. Topics are read from
 * DuaRepository on a worker thread and installed on the UI thread, after which the adapter reports
 * taps back through onItemClick. Opening a topic goes through the ad manager's interstitial call,
 * which is handed the startActivity call to run.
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivorio.dev540689.app524253.AdManager.AdManager;
import com.mivorio.dev540689.app524253.Adapters.DuaTopicAdapter;
import com.mivorio.dev540689.app524253.Helper.DuaRepository;
import com.mivorio.dev540689.app524253.Helper.Utils;
import com.mivorio.dev540689.app524253.Interfaces.OnItemClickListener;
import com.mivorio.dev540689.app524253.Models.DuaTopicModel;
import com.mivorio.dev540689.app524253.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class DuaTopicActivity extends AppCompatActivity implements OnItemClickListener {
    
    /**
     * Starts as an empty list rather than null so the bounds check in onItemClick works before
     * loading finishes; replaced by the repository's list on success.
     */
    private List<DuaTopicModel> duaTopicModelList = new ArrayList<>();
    private RecyclerView rvDuaTopic;
    private AdManager adManager;
    private TextView toolbarTitle;
    private RelativeLayout loadingIndicator;
    
    private int categoryId;
    private String categoryName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dua);
        
        // Order matters: extractIntentData writes into toolbarTitle, which initializeViews must
        // already have found, and loadTopicData uses loadingIndicator and the category id read
        // from the intent.
        initializeViews();
        setupToolbar();
        extractIntentData();
        setupAdManager();
        loadTopicData();
    }
    
    private void initializeViews() {
        loadingIndicator = findViewById(R.id.listLoadingIndicator);
        rvDuaTopic = findViewById(R.id.rvDuaCategory);
        toolbarTitle = findViewById(R.id.toolbar_title);
    }
    
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    
    private void extractIntentData() {
        Intent intent = getIntent();
        // A missing categoryId extra becomes 0 and is queried as is.
        categoryId = intent.getIntExtra("categoryId", 0);
        categoryName = intent.getStringExtra("categoryName");
        
        // Without a categoryName extra the title keeps whatever the layout set.
        if (toolbarTitle != null && categoryName != null) {
            toolbarTitle.setText(categoryName);
        }
    }
    
    private void setupAdManager() {
        adManager = new AdManager(this);
        adManager.buildInterstitial();
    }
    
    private void loadTopicData() {
        loadingIndicator.setVisibility(View.VISIBLE);
        new Thread(() -> {
            List<DuaTopicModel> topics;
            try {
                topics = DuaRepository.getInstance(this).getTopicsForCategory(categoryId);
            } catch (Exception exception) {
                Log.e("DuaTopicActivity", "Unable to load dua topics", exception);
                runOnUiThread(() -> {
                    // The worker can finish after the screen is closed, so UI work is skipped when
                    // the activity is finishing or destroyed.
                    if (!isFinishing() && !isDestroyed()) {
                        loadingIndicator.setVisibility(View.GONE);
                        Toast.makeText(this, R.string.error_loading_data, Toast.LENGTH_SHORT).show();
                    }
                });
                return;
            }
            runOnUiThread(() -> {
                if (!isFinishing() && !isDestroyed()) {
                    // The repository's list replaces the initial empty one before the adapter is
                    // built, so the adapter and onItemClick index into the same list.
                    duaTopicModelList = topics;
                    setupRecyclerView();
                    loadingIndicator.setVisibility(View.GONE);
                }
            });
        }).start();
    }
    
    private void setupRecyclerView() {
        rvDuaTopic.setLayoutManager(new LinearLayoutManager(this));
        rvDuaTopic.setItemAnimator(new DefaultItemAnimator());
        rvDuaTopic.setAdapter(new DuaTopicAdapter(this, duaTopicModelList, this));
    }

    @Override
    public void onItemClick(View view, int position) {
        // Rejects any position outside the current list, such as -1 or an index past the end.
        if (position >= 0 && position < duaTopicModelList.size()) {
            DuaTopicModel topic = duaTopicModelList.get(position);
            
            // Create intent for duas within this topic
            Intent intent = new Intent(this, DuaActivity.class);
            // These keys match the extras that DuaActivity reads in onCreate.
            intent.putExtra("topicId", topic.getId());
            intent.putExtra("topicName", topic.getTopicName());
            
            // Go through the interstitial when an ad manager exists, then navigate
            if (adManager != null) {
                // startActivity is wrapped in the callback, so the topic screen opens only when
                // the ad manager invokes it.
                adManager.showInterstitial(view, () -> startActivity(intent));
            } else {
                startActivity(intent);
            }
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adManager != null) {
            // Guarded because the manager is created in onCreate and this check keeps teardown
            // from failing if it was never set.
            adManager.onDestroyBanner();
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        if (adManager != null) {
            adManager.buildBanner();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both handled items return true, so unlike the other dua screens they do not also reach
        // the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        if (item.getItemId() == R.id.action_share) {
            Utils.shareApplication(this);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    

}
