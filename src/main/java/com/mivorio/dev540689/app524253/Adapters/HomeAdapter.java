/*
 * Renders home menu cards from HomeModel entries and turns a tap into an Intent for another
 * screen, shown after an interstitial ad when an ad manager is present. Each bind fills the card
 * through ActivityViewHolder.bind and sets a click listener that calls createIntent and then
 * startActivityWithAd. createIntent routes by the model's id. In ONLINE_MENU mode the id must name
 * an online section held by ActivitySplash. In MAIN_HOME mode fixed keys map to specific screens.
 * The ad step falls back to a direct launch when there is no ad manager or showing the ad throws.
 */
package com.mivorio.dev540689.app524253.Adapters;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.mivorio.dev540689.app524253.Activities.ActivityDownloads;
import com.mivorio.dev540689.app524253.Activities.ActivityFavourite;
import com.mivorio.dev540689.app524253.Activities.ActivityList;
import com.mivorio.dev540689.app524253.Activities.ActivitySplash;
import com.mivorio.dev540689.app524253.Activities.ActivityWebView;
import com.mivorio.dev540689.app524253.Activities.DuaCategoryActivity;
import com.mivorio.dev540689.app524253.Activities.MenuHome;
import com.mivorio.dev540689.app524253.AdManager.AdManager;
import com.mivorio.dev540689.app524253.Helper.Utils;
import com.mivorio.dev540689.app524253.Models.HomeModel;
import com.mivorio.dev540689.app524253.Models.OnlineSection;
import com.mivorio.dev540689.app524253.R;

import java.util.Collections;
import java.util.List;

public class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.ActivityViewHolder> {

    private static final String TAG = "HomeAdapter";

    /**
     * Chooses how createIntent reads a model's id: ONLINE_MENU treats it as an online section id,
     * MAIN_HOME as one of the fixed menu keys.
     */
    public enum AdapterType {
        MAIN_HOME,
        ONLINE_MENU
    }

    private final Activity activity;
    private final List<HomeModel> menuItems;
    private final AdManager adManager;
    private final AdapterType adapterType;

    public HomeAdapter(Activity activity, List<HomeModel> menuItems, AdManager adManager, AdapterType adapterType) {
        this.activity = activity;
        // A null list becomes an immutable empty list, so getItemCount returns 0 instead of
        // throwing.
        this.menuItems = menuItems == null ? Collections.emptyList() : menuItems;
        // May be null; startActivityWithAd then opens the screen with no ad.
        this.adManager = adManager;
        this.adapterType = adapterType;
    }

    @NonNull
    @Override
    public ActivityViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_home_card, parent, false);
        return new ActivityViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ActivityViewHolder holder, int position) {
        HomeModel model = menuItems.get(position);
        holder.bind(model);
        // The listener is replaced on each bind and captures this position's model, so a recycled
        // card never opens the previous item's screen.
        holder.itemView.setOnClickListener(view -> {
            Intent intent = createIntent(model);
            // With no intent the tap is ignored entirely, with no feedback animation.
            if (intent == null) {
                return;
            }
            Utils.animateTapFeedback(view);
            startActivityWithAd(intent);
        });
    }

    @Override
    public int getItemCount() {
        return menuItems.size();
    }

    @Nullable
    private Intent createIntent(@NonNull HomeModel model) {
        // A model without an id cannot be routed, so the tap does nothing.
        String identifier = model.getId();
        if (identifier == null) {
            return null;
        }

        if (adapterType == AdapterType.ONLINE_MENU) {
            // The id has to match a section that ActivitySplash has loaded; a stale or unknown id
            // leaves the tap with no effect, and only the id is passed on to ActivityList.
            OnlineSection section = ActivitySplash.getOnlineSection(identifier);
            if (section == null) {
                return null;
            }
            return new Intent(activity, ActivityList.class)
                    .putExtra("LIST_TYPE", ActivityList.TYPE_DYNAMIC_ONLINE)
                    .putExtra("ONLINE_SECTION_ID", identifier);
        }

        // Null ids have already returned above, so switching on the string cannot throw here.
        switch (identifier) {
            case "title_Dua":
                return new Intent(activity, DuaCategoryActivity.class);
            case "title_web":
                return ActivityWebView.createIntent(activity, ActivityWebView.PAGE_WEBSITE);
            case "list_offline":
                return new Intent(activity, ActivityList.class)
                        .putExtra("LIST_TYPE", ActivityList.TYPE_OFFLINE);
            case "list_Favorite":
                return new Intent(activity, ActivityFavourite.class);
            case "list_downloads":
                return new Intent(activity, ActivityDownloads.class);
            // For example, one loaded section with id "s1" opens ActivityList with
            // ONLINE_SECTION_ID "s1", while zero or several sections open MenuHome instead.
            case "list_online":
                // A single online section opens its list directly
                if (ActivitySplash.onlineSections.size() == 1) {
                    OnlineSection section = ActivitySplash.onlineSections.get(0);
                    return new Intent(activity, ActivityList.class)
                            .putExtra("LIST_TYPE", ActivityList.TYPE_DYNAMIC_ONLINE)
                            .putExtra("ONLINE_SECTION_ID", section.getId());
                }
                return new Intent(activity, MenuHome.class);
            default:
                // Unknown keys are logged and still open MenuHome, so a misconfigured card
                // navigates somewhere rather than doing nothing.
                Log.w(TAG, "Unknown home menu item: " + identifier);
                return new Intent(activity, MenuHome.class);
        }
    }

    private void startActivityWithAd(@NonNull Intent intent) {
        if (adManager == null) {
            activity.startActivity(intent);
            return;
        }
        try {
            // Navigation now depends on the ad manager running the callback, which is what starts
            // the chosen screen.
            adManager.showInterstitial(null, () -> activity.startActivity(intent));
        } catch (RuntimeException exception) {
            // If showing the ad throws, the screen is opened directly so the tap still navigates.
            Log.e(TAG, "Interstitial failed; opening selected screen", exception);
            activity.startActivity(intent);
        }
    }

    /**
     * Looks up the card's four views once per holder; bind then fills them for whichever model the
     * card is showing.
     */
    static final class ActivityViewHolder extends RecyclerView.ViewHolder {
        private final ImageView icon;
        private final TextView title;
        private final TextView subtitle;
        private final ImageView indicator;

        ActivityViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.ivImageResource);
            title = itemView.findViewById(R.id.tvDescription);
            subtitle = itemView.findViewById(R.id.tvDescription1);
            indicator = itemView.findViewById(R.id.ivImage);
        }

        void bind(@NonNull HomeModel model) {
            icon.setImageResource(model.getIconResource());
            // Colour filters are applied again on every bind because a recycled card would
            // otherwise keep the previous item's tint.
            icon.setColorFilter(model.getIconColor());
            title.setText(model.getTitle());
            subtitle.setText(model.getSubtitle());
            // The indicator always uses the same drawable; only its tint varies with the model.
            indicator.setImageResource(R.drawable.sp_tab_active);
            indicator.setColorFilter(model.getIndicatorColor());
        }
    }
}
