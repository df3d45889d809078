/*
 * Shows the shared ActivitySplash.moreAppsList in a vertical RecyclerView. If that list is empty,
 * it calls Utils.openMoreApps and closes at once instead. onCreate inflates the layout only after
 * that check. It then finds the views, sets up the toolbar and builds the list in that order,
 * because setupRecyclerView uses the views that initializeViews looks up. The toolbar has a
 * white-tinted share action and an up arrow that closes the screen.
 */
package com.mivorio.dev540689.app524253.Activities;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivorio.dev540689.app524253.Adapters.AdapterAd;
import com.mivorio.dev540689.app524253.Helper.Utils;
import com.mivorio.dev540689.app524253.R;

import java.util.Objects;

public class ActivityApps extends AppCompatActivity {
    private RecyclerView appsRecyclerView;
    private View emptyStateView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check runs before setContentView, so an empty list never inflates a layout, and the
        // return keeps the view setup below from running on a finishing activity.
        if (ActivitySplash.moreAppsList.isEmpty()) {
            Utils.openMoreApps(this);
            finish();
            return;
        }
        setContentView(R.layout.activity_apps);
        initializeViews();
        setupToolbar();
        setupRecyclerView();
    }

    private void initializeViews() {
        appsRecyclerView = findViewById(R.id.recyclerView);
        emptyStateView = findViewById(R.id.empty);
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // requireNonNull makes a missing action bar fail here with an exception rather than on the
        // next line.
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) findViewById(R.id.toolbar_title)).setText(R.string.more_list);
    }

    private void setupRecyclerView() {
        appsRecyclerView.setHasFixedSize(true);
        appsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        showAppsList();
    }

    /**
     * The empty-state view is always hidden here because onCreate reaches this path only with a
     * non-empty list.
     */
    private void showAppsList() {
        appsRecyclerView.setVisibility(View.VISIBLE);
        emptyStateView.setVisibility(View.GONE);
        appsRecyclerView.setAdapter(new AdapterAd(getApplicationContext(), ActivitySplash.moreAppsList));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_share, menu);
        styleShareIcon(menu);
        return true;
    }

    private void styleShareIcon(Menu menu) {
        MenuItem shareItem = menu.findItem(R.id.action_share);
        if (shareItem == null) {
            return;
        }
        Drawable icon = shareItem.getIcon();
        if (icon != null) {
            // mutate gives this item its own drawable state, so the color filter does not tint
            // other uses of the same icon resource.
            icon.mutate();
            icon.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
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
