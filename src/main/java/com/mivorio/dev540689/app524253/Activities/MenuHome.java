/*
 * Shows the online sections loaded earlier into ActivitySplash.onlineSections as a single-column
 * list under a toolbar with an up arrow and a share action. onCreate sets the layout, then creates
 * the AdManager, the toolbar and the list in that order, because the adapter is handed the
 * AdManager. The banner and native ads are built on every resume, and the banner is released on
 * destroy. Each step catches and logs its own exceptions, so a failure in one step leaves the rest
 * of the screen working.
 */
package com.mivorio.dev540689.app524253.Activities;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivorio.dev540689.app524253.AdManager.AdManager;
import com.mivorio.dev540689.app524253.Adapters.HomeAdapter;
import com.mivorio.dev540689.app524253.Helper.Utils;
import com.mivorio.dev540689.app524253.Models.HomeModel;
import com.mivorio.dev540689.app524253.Models.OnlineSection;
import com.mivorio.dev540689.app524253.R;

import java.util.ArrayList;
import java.util.List;

public class MenuHome extends AppCompatActivity {

	private static final String TAG = "MenuHome";
	private static final int GRID_SPAN_COUNT = 1;

	private AdManager adManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_online_sections);
		initializeApplication();
	}

	/**
	 * The AdManager must be assigned before setupRecyclerView passes it to HomeAdapter. If its
	 * construction threw, the adapter receives null.
	 */
	private void initializeApplication() {
		initializeAdManager();
		setupToolbar();
		setupRecyclerView();
	}

	/**
	 * Only construction and the interstitial are prepared here. Banner and native ads wait for
	 * onResume.
	 */
	private void initializeAdManager() {
		try {
			adManager = new AdManager(this);
			adManager.buildInterstitial();
			adManager.isNativeNetworkAvailable();

		} catch (Exception e) {
			Log.e(TAG, "Error initializing AdManager", e);
		}
	}

	private void setupToolbar() {
		try {
			Toolbar toolbar = findViewById(R.id.toolbar);
			if (toolbar == null) {
				Log.e(TAG, "Toolbar not found in layout");
				return;
			}

			setSupportActionBar(toolbar);

			if (getSupportActionBar() != null) {
				getSupportActionBar().setDisplayShowTitleEnabled(false);
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			}

			TextView tvTitle = findViewById(R.id.toolbar_title);
			if (tvTitle != null) {
				tvTitle.setText(R.string.title_Quran_online);
			}

		} catch (Exception e) {
			Log.e(TAG, "Error setting up toolbar", e);
		}
	}

	/**
	 * If building the items or the adapter throws, the error is logged and the list stays without
	 * an adapter, so it shows nothing.
	 */
	private void setupRecyclerView() {
		try {
			RecyclerView recyclerView = findViewById(R.id.ActRecyclerView);
			if (recyclerView == null) {
				Log.e(TAG, "RecyclerView not found in layout");
				return;
			}

			List<HomeModel> menuItems = createMenuItems();
			HomeAdapter adapter = new HomeAdapter(this, menuItems,
					adManager, HomeAdapter.AdapterType.ONLINE_MENU);

			configureRecyclerView(recyclerView, adapter);

		} catch (Exception e) {
			Log.e(TAG, "Error setting up recyclerView", e);
		}
	}

	/**
	 * With a span count of 1, the grid lays out one item per row and acts as a plain vertical
	 * list.
	 */
	private void configureRecyclerView(RecyclerView recyclerView, HomeAdapter adapter) {
		recyclerView.setAdapter(adapter);
		recyclerView.setLayoutManager(new GridLayoutManager(this, GRID_SPAN_COUNT));
		recyclerView.setHasFixedSize(false);
	}

	/**
	 * Each section becomes one HomeModel with its id, its title and subtitle resolved against this
	 * context, the same two online colours and the music icon. An empty onlineSections yields an
	 * empty list. A null one throws, and setupRecyclerView catches and logs it.
	 */
	private List<HomeModel> createMenuItems() {
		List<HomeModel> menuItems = new ArrayList<>();

		for (OnlineSection section : ActivitySplash.onlineSections)
			menuItems.add(
					new HomeModel(section.getId(),
							ContextCompat.getColor(this, R.color.color_list_online),
							ContextCompat.getColor(this, R.color.color_online),
							section.getDisplayTitle(this),
							section.getDisplaySubtitle(this),
							R.drawable.ic_music));
		return menuItems;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try {
			getMenuInflater().inflate(R.menu.menu_share, menu);
			customizeShareIcon(menu);
			return true;
		} catch (Exception e) {
			Log.e(TAG, "Error creating options menu", e);
			return false;
		}
	}

	private void customizeShareIcon(Menu menu) {
		try {
			MenuItem shareItemMenu = menu.findItem(R.id.action_share);
			if (shareItemMenu != null) {
				Drawable icon = shareItemMenu.getIcon();
				if (icon != null) {
					// The icon is mutated first so the white tint changes only this drawable and
					// not the state it shares with other users of the same resource.
					icon.mutate();
					icon.setColorFilter(ContextCompat.getColor(this, R.color.white),
							PorterDuff.Mode.SRC_IN);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Error customizing share icon", e);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			int itemId = item.getItemId();
			// android.R.id.home is the up arrow enabled in setupToolbar. Tapping it simply closes
			// this screen.
			if (itemId == android.R.id.home) {
				handleHomeButton();
				return true;
			} else if (itemId == R.id.action_share) {
				handleShareButton();
				return true;
			}
			// Any other item gets the default handling.
			return super.onOptionsItemSelected(item);
		} catch (Exception e) {
			Log.e(TAG, "Error handling options item selection", e);
			return false;
		}
	}

	private void handleHomeButton() {
		finish();
	}

	private void handleShareButton() {
		try {
			Utils.shareApplication(this);
		} catch (Exception e) {
			Log.e(TAG, "Error sharing application", e);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		initializeAds();
	}

	/**
	 * This runs on every resume, including the first one after onCreate. It is skipped when the
	 * AdManager could not be constructed.
	 */
	private void initializeAds() {
		if (adManager != null) {
			try {
				adManager.buildBanner();
				adManager.buildNative();
			} catch (Exception e) {
				Log.e(TAG, "Error initializing ads on resume", e);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		cleanupResources();
	}

	/**
	 * Only the banner is released here.
	 */
	private void cleanupResources() {
		if (adManager != null) {
			try {
				adManager.onDestroyBanner();
			} catch (Exception e) {
				Log.e(TAG, "Error destroying banner ad", e);
			}
		}
	}
}
