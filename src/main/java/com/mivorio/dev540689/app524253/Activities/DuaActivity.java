/*
 * Shows the duas of one topic as a vertical list. The topic id and title come from the launching
 * intent, the duas are read from DuaRepository on a worker thread, and the list is built on the UI
 * thread once they arrive. An AdManager is created in onCreate, asked for a banner on every resume
 * and told to tear it down on destroy. The toolbar offers up navigation, which closes the screen,
 * and a share action.
 */
package com.mivorio.dev540689.app524253.Activities;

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
import com.mivorio.dev540689.app524253.Adapters.DuaAdapter;
import com.mivorio.dev540689.app524253.Helper.DuaRepository;
import com.mivorio.dev540689.app524253.Helper.Utils;
import com.mivorio.dev540689.app524253.Interfaces.OnItemClickListener;
import com.mivorio.dev540689.app524253.Models.DuaModel;
import com.mivorio.dev540689.app524253.R;

import java.util.List;
import java.util.Objects;

public class DuaActivity extends AppCompatActivity implements OnItemClickListener {
    /**
     * Null until loading succeeds; it is assigned on the UI thread just before setupRecyclerView
     * reads it.
     */
    List<DuaModel> duaModelList;

    int topicId;
    String topicName;
    RecyclerView rvDua;
    AdManager adsManager;
    private RelativeLayout loadingIndicator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dua);
        adsManager = new AdManager(this);
        adsManager.buildInterstitial();
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        loadingIndicator = findViewById(R.id.listLoadingIndicator);

        // A missing topicId extra falls back to 0, which is passed unchanged to the repository
        // query.
        topicId = getIntent().getIntExtra("topicId", 0);
        topicName = getIntent().getStringExtra("topicName");
        rvDua = findViewById(R.id.rvDuaCategory);
        TextView toolbar_title = findViewById(R.id.toolbar_title);
        toolbar_title.setText(topicName);
        loadDuas();
    }

    private void loadDuas() {
        // Shown before the worker starts and hidden on both the success and failure paths,
        // provided the activity is still alive.
        loadingIndicator.setVisibility(View.VISIBLE);
        new Thread(() -> {
            List<DuaModel> duas;
            try {
                duas = DuaRepository.getInstance(this).getDuasForTopic(topicId);
            } catch (Exception exception) {
                Log.e("DuaActivity", "Unable to load duas", exception);
                runOnUiThread(() -> {
                    // The worker can finish after the user has left, so the UI work is skipped
                    // once the activity is finishing or destroyed rather than touching torn-down
                    // views.
                    if (!isFinishing() && !isDestroyed()) {
                        loadingIndicator.setVisibility(View.GONE);
                        Toast.makeText(this, R.string.error_loading_data, Toast.LENGTH_SHORT).show();
                    }
                });
                // Returning here keeps the success block from running without a loaded list.
                return;
            }
            runOnUiThread(() -> {
                if (!isFinishing() && !isDestroyed()) {
                    duaModelList = duas;
                    setupRecyclerView();
                    loadingIndicator.setVisibility(View.GONE);
                }
            });
        }).start();
    }

    private void setupRecyclerView() {
        rvDua.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        rvDua.setItemAnimator(new DefaultItemAnimator());
        rvDua.setAdapter(new DuaAdapter(this, duaModelList, this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any exception from the banner teardown is swallowed so destruction still completes.
        try {
            adsManager.onDestroyBanner();
        } catch (Exception ignore) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so the banner is requested again after
        // returning from another screen.
        adsManager.buildBanner();
    }

    @Override
    public void onItemClick(View view, int position) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Neither branch returns early; after finishing or sharing, the item still goes to the
        // superclass, and its result is returned.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        if (item.getItemId() == R.id.action_share) {
            Utils.shareApplication(getApplicationContext());
        }

        return super.onOptionsItemSelected(item);
    }

}
