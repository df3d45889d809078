/*
 * Shows the entries of AudioDownloadRepository as a list, one row each, with title, number, aya,
 * origin, artwork and a status line. The caller replaces the whole list through submit. Each row
 * sends taps to the Actions callbacks: the trash view always calls onRemove, and the row calls
 * onPrimary only when its entry is not active. Every bind rebuilds the row's text, listeners and
 * visibility, but reloads the image only when its URL has changed.
 */
package com.mivorio.dev540689.app524253.Adapters;

import android.app.DownloadManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mivorio.dev540689.app524253.Helper.AudioDownloadRepository;
import com.mivorio.dev540689.app524253.Helper.LanguageManager;
import com.mivorio.dev540689.app524253.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

public final class DownloadsAdapter extends RecyclerView.Adapter<DownloadsAdapter.Holder> {
    public interface Actions {
        void onPrimary(AudioDownloadRepository.Entry entry);
        void onRemove(AudioDownloadRepository.Entry entry);
    }

    /**
     * A list owned by the adapter; submit copies the entries into it, so later changes to the
     * caller's list do not show up here.
     */
    private final List<AudioDownloadRepository.Entry> entries = new ArrayList<>();
    private final Actions actions;

    public DownloadsAdapter(Actions actions) { this.actions = actions; }

    /**
     * next must not be null, because addAll throws on null; notifyDataSetChanged then rebinds
     * every visible row.
     */
    public void submit(List<AudioDownloadRepository.Entry> next) {
        entries.clear();
        entries.addAll(next);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_saved_track, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder h, int pos) {
        AudioDownloadRepository.Entry e = entries.get(pos);
        boolean completed = e.status == DownloadManager.STATUS_SUCCESSFUL;
        boolean failed = e.status == DownloadManager.STATUS_FAILED;
        h.title.setText(LanguageManager.trackName(h.itemView.getContext(), e.title, e.english));
        h.number.setText(e.number);
        h.aya.setText(e.aya);
        String origin = LanguageManager.surahOrigin(h.itemView.getContext(), e.image);
        h.type.setText(origin.isEmpty() ? "" : origin + " ·");
        h.type.setVisibility(origin.isEmpty() ? View.GONE : View.VISIBLE);
        h.meta.setVisibility(TextUtils.isEmpty(e.aya) ? View.GONE : View.VISIBLE);
        String image = e.image == null ? "" : e.image;
        // A null image becomes "", so a fresh holder (boundImageUrl null) still binds once,
        // showing the placeholder, and a recycled holder skips Glide when the URL is the same.
        if (!image.equals(h.boundImageUrl)) {
            h.boundImageUrl = image;
            if (TextUtils.isEmpty(image)) {
                // Clearing cancels any load still pending for this ImageView, so an older request
                // from a recycled row cannot replace the placeholder.
                Glide.with(h.itemView).clear(h.image);
                h.image.setImageResource(R.drawable.progress_player);
            } else {
                Glide.with(h.itemView).load(image).diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.progress_player).error(R.drawable.progress_player).into(h.image);
            }
        }
        // The checks run failed, running, paused, and any other status falls back to the pending
        // label; completed rows never show the label, because status is empty for them.
        int label = failed ? R.string.download_failed : e.status == DownloadManager.STATUS_RUNNING
                ? R.string.download_running : e.status == DownloadManager.STATUS_PAUSED
                ? R.string.download_paused : R.string.download_pending;
        String status = completed ? "" : h.itemView.getContext().getString(label);
        // The progress suffix is added only when the size is known, so a running entry with
        // bytesTotal 0 shows just its label.
        if (e.isActive() && e.bytesTotal > 0) status += " " + h.itemView.getContext().getString(R.string.download_progress, e.progress());
        h.status.setText(status);
        h.status.setVisibility(completed ? View.GONE : View.VISIBLE);
        h.remove.setOnClickListener(v -> actions.onRemove(e));
        // A copy is needed because status is reassigned above, and the lambda can only capture an
        // effectively final variable.
        String shownStatus = status;
        h.itemView.setOnClickListener(v -> {
            if (e.isActive()) Toast.makeText(v.getContext(), shownStatus, Toast.LENGTH_SHORT).show();
            else actions.onPrimary(e);
        });
        h.itemView.setContentDescription(h.title.getText() + (status.isEmpty() ? "" : " " + status));
    }

    @Override public int getItemCount() { return entries.size(); }

    static final class Holder extends RecyclerView.ViewHolder {
        final TextView title, number, aya, type, status;
        final ImageView image;
        final View meta, remove;
        /**
         * The last image URL loaded into this holder, used by onBindViewHolder to skip reloading.
         */
        String boundImageUrl;
        Holder(View v) {
            super(v);
            title = v.findViewById(R.id.trackTitle); number = v.findViewById(R.id.trackTitle1);
            aya = v.findViewById(R.id.trackTitle3); type = v.findViewById(R.id.trackType);
            status = v.findViewById(R.id.downloadStatus); image = v.findViewById(R.id.trackTitle4);
            meta = v.findViewById(R.id.trackMeta); remove = v.findViewById(R.id.trash);
        }
    }
}
