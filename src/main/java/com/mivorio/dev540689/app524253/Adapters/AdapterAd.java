/*
 * RecyclerView adapter that lists promoted apps. Each row shows the app's name, its trimmed
 * download count and a Glide-loaded icon. Each row also gets spoken descriptions that join these
 * details with an ad label. Tapping the row or its install view runs one shared action, chosen by
 * the app's package name: rate this app, open a web link, or install by package.
 */
package com.mivorio.dev540689.app524253.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mivorio.dev540689.app524253.Helper.Utils;
import com.mivorio.dev540689.app524253.Models.PromotedApp;
import com.mivorio.dev540689.app524253.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

public class AdapterAd extends RecyclerView.Adapter<AdapterAd.HolderAd> {
    /**
     * Kept by reference, so callers changing it must notify the adapter for getItemCount and
     * binding to stay in step.
     */
    private final List<PromotedApp> apps;

    private final Context context;

    public AdapterAd(Context context, List<PromotedApp> apps) {
        this.context = context;
        this.apps = apps;
    }

    @NonNull
    @Override
    public HolderAd onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new HolderAd(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_promoted_app, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull HolderAd holder, int position) {
        PromotedApp app = apps.get(position);
        holder.name.setText(app.getName());
        // A null count becomes empty text; for example " 10K " is shown as "10K".
        String downloadCount = app.getDownload() == null ? "" : app.getDownload().trim();
        holder.downloads.setText(downloadCount);
        holder.downloads.setContentDescription(holder.itemView.getContext().getString(
                R.string.promoted_app_download_count, downloadCount));
        // The same drawable serves as placeholder while loading and as the fallback when the icon
        // fails to load.
        Glide.with(holder.itemView)
                .load(app.getIcon())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.progress_player)
                .error(R.drawable.progress_player)
                .into(holder.icon);
        // The row reads as name, formatted download count and the ad label, joined by commas.
        holder.itemView.setContentDescription(app.getName() + ", "
                + holder.itemView.getContext().getString(
                R.string.promoted_app_download_count, downloadCount)
                + ", " + holder.itemView.getContext().getString(R.string.txt_ad));
        // A package name starting with "http" is opened as a web link; no package rates this app.
        View.OnClickListener clickListener = view -> {
            // The listener captures the app bound in this pass; each rebind installs a fresh
            // listener, so a recycled row acts on its current app.
            String linkApp = app.getPackageName();
            if (linkApp == null || linkApp.isEmpty()) {
                Utils.rateApplication(context);
            } else if (linkApp.startsWith("http")) {
                Utils.openWebLink(context, linkApp);
            } else {
                Utils.installApp(context, linkApp);
            }
        };
        holder.itemView.setOnClickListener(clickListener);
        // The install view shares the row's listener, so both targets behave identically.
        holder.install.setOnClickListener(clickListener);

    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    /**
     * Looks up the row's views once per holder instead of on every bind.
     */
    static final class HolderAd extends RecyclerView.ViewHolder {
        final ImageView icon;
        final View install;
        final TextView name, downloads;

        HolderAd(View v) {
            super(v);
            icon = v.findViewById(R.id.icon_ad);
            name = v.findViewById(R.id.app_name);
            downloads = v.findViewById(R.id.app_download);
            install = v.findViewById(R.id.install);
        }
    }

}
