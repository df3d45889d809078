/*
 * Lists the duas that the repository reports as favorites, or an empty-state view when there are
 * none. The list is read once per creation on a worker thread and applied on the UI thread, where
 * the adapter is set and the empty view and the list swap visibility. Ad handling matches the
 * other dua screens: an interstitial is built on create, a banner on each resume, and the banner
 * is torn down on destroy.
 */
package com.mivorio.dev540689.app524253.Activities;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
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

public class DuaFavoriteActivity extends AppCompatActivity implements OnItemClickListener {

    private AdManager adsManager;
    private RecyclerView rvFavoriteDua;
    /**
     * Shown only when the loaded list is empty, with the list hidden; otherwise the reverse.
     */
    private LinearLayout empty;
    private View loadingIndicator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dua_favorite);
        adsManager = new AdManager(this);
        adsManager.buildInterstitial();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView toolbar_title = findViewById(R.id.toolbar_title);
        toolbar_title.setText(R.string.title_favourite_Dua);

        empty = findViewById(R.id.empty);
        loadingIndicator = findViewById(R.id.favoriteLoadingIndicator);
        rvFavoriteDua = findViewById(R.id.rvFavoriteDua);
        rvFavoriteDua.setLayoutManager(new LinearLayoutManager(this));

        loadFavorites();
    }

    private void loadFavorites() {
        // The indicator is not made visible here, so its state before loading comes from the
        // layout.
        new Thread(() -> {
            List<DuaModel> duaList;
            try {
                duaList = DuaRepository.getInstance(this).getFavoriteDuas();
            } catch (RuntimeException exception) {
                Log.e("DuaFavoriteActivity", "Unable to load favorites", exception);
                runOnUiThread(() -> {
                    // Skipped when the activity is finishing or destroyed, since the worker can
                    // outlive the screen; on failure the list and empty view keep their layout
                    // visibility.
                    if (!isFinishing() && !isDestroyed()) {
                        loadingIndicator.setVisibility(View.GONE);
                        Toast.makeText(this, R.string.error_loading_data, Toast.LENGTH_SHORT).show();
                    }
                });
                return;
            }
            runOnUiThread(() -> {
                if (!isFinishing() && !isDestroyed()) {
                    rvFavoriteDua.setAdapter(new DuaAdapter(this, duaList, this));
                    // With zero favorites the empty view is visible and the list gone; with one or
                    // more it is the opposite.
                    empty.setVisibility(duaList.isEmpty() ? View.VISIBLE : View.GONE);
                    rvFavoriteDua.setVisibility(duaList.isEmpty() ? View.GONE : View.VISIBLE);
                    loadingIndicator.setVisibility(View.GONE);
                }
            });
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Exceptions from banner teardown are swallowed so onDestroy always completes.
        try {
            adsManager.onDestroyBanner();
        } catch (Exception ignore) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Favorites are not reloaded here; only the banner is requested again on each resume.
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
        // Neither branch returns early, so the item also reaches the superclass, and its result is
        // returned.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        if (item.getItemId() == R.id.action_share) {
            Utils.shareApplication(getApplicationContext());
        }

        return super.onOptionsItemSelected(item);
    }

}
