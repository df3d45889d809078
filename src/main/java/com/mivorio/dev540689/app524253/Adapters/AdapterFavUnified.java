/*
 * RecyclerView adapter for favourite tracks. Each row shows a track's language-dependent name,
 * number, verse count, origin label and image, and taps on the row or its remove view go to an
 * OnListFavouriteListener. A null list is treated as empty. Rows with an invalid position or a
 * null entry get an error state that clears the image and listeners. Click handlers read the
 * holder's current position at tap time and check it against the list again, so a stale row does
 * nothing. getItemId derives ids from the track path.
 */
package com.mivorio.dev540689.app524253.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mivorio.dev540689.app524253.Helper.LanguageManager;
import com.mivorio.dev540689.app524253.Interfaces.OnListFavouriteListener;
import com.mivorio.dev540689.app524253.Models.AudioModel;
import com.mivorio.dev540689.app524253.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.Collections;
import java.util.List;

public class AdapterFavUnified extends RecyclerView.Adapter<AdapterFavUnified.ViewHolder> {

    /**
     * Passed by reference to the listener on item clicks, so the receiver sees the adapter's own
     * list.
     */
    private final List<AudioModel> favouriteList;
    private final Activity activity;
    /**
     * May stay null; taps are then ignored. Handlers read this field at tap time, so it can be set
     * after rows are bound.
     */
    private OnListFavouriteListener onListFavouriteListener;

    public AdapterFavUnified(Activity activity, List<AudioModel> favouriteList) {
        this.activity = activity;
        // قائمة فارغة إذا كانت null
        this.favouriteList = favouriteList != null ? favouriteList : Collections.emptyList();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_saved_track, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // التحقق من صحة الموضع
        if (!isValidPosition(position)) {
            // Holders are recycled, so an invalid row must still overwrite every field a previous
            // bind set.
            showErrorState(holder);
            return;
        }

        AudioModel track = favouriteList.get(position);
        // A null entry gets the same error state rather than failing on its getters.
        if (track == null) {
            showErrorState(holder);
            return;
        }

        bindTrackData(holder, track);
    }

    private void bindTrackData(ViewHolder holder, AudioModel track) {
        String trackName = track.getTrackName();
        String trackNumberStr = track.getTrackNumber();
        String trackenglish = track.getTrackEnglish();
        String versesTrack = track.getTrackAya();
        String imgMacMadina = track.getImgMacAndMadina();

        // إعداد النصوص
        setTrackTexts(holder, trackName, trackNumberStr, trackenglish, versesTrack);

        // إعداد أصل السورة (مكية أو مدنية)
        String origin = LanguageManager.surahOrigin(holder.itemView.getContext(), imgMacMadina);
        // A non-empty origin gets a trailing separator, e.g. "X" becomes "X ·"; an empty origin
        // hides the label entirely.
        holder.trackType.setText(origin.isEmpty() ? "" : origin + " ·");
        holder.trackType.setVisibility(origin.isEmpty() ? View.GONE : View.VISIBLE);

        // إعداد الصورة مع معالجة الأخطاء
        loadTrackImage(holder, imgMacMadina);

        // إعداد أحداث النقر
        setupClickListeners(holder);
    }

    /**
     * Resets each view that bindTrackData sets, so no text, image or listener from a recycled row
     * leaks through. The title shows a fixed unavailable-data message.
     */
    private void showErrorState(ViewHolder holder) {
        holder.trackTitle.setText("بيانات غير متاحة");
        holder.trackNumber.setText("");
        holder.trackAya.setText("");
        holder.trackType.setVisibility(View.GONE);
        holder.trackMeta.setVisibility(View.GONE);
        // Clearing first cancels any pending load that would otherwise replace the placeholder set
        // next.
        Glide.with(holder.itemView).clear(holder.trackImage);
        holder.trackImage.setImageResource(R.drawable.progress_player);
        // Dropping listeners makes taps on an error row do nothing.
        holder.itemView.setOnClickListener(null);
        holder.trackRemove.setOnClickListener(null);
    }

    private void setTrackTexts(ViewHolder holder, String trackName, String trackNumberStr, String trackenglish, String versesTrack) {
        // استخدام النص المناسب للغة
        String displayTrackName = LanguageManager.trackName(holder.itemView.getContext(), trackName, trackenglish);
        // Null strings become empty text so a recycled view never keeps the previous track's
        // values.
        holder.trackTitle.setText(displayTrackName != null ? displayTrackName : "");
        holder.trackNumber.setText(trackNumberStr != null ? trackNumberStr : "");
        holder.trackAya.setText(versesTrack != null ? versesTrack : "");

        // The meta row shows only with a non-empty verse count: "7" shows it, null or "" hides it.
        boolean hasVersesCount = versesTrack != null && !versesTrack.isEmpty();
        holder.trackMeta.setVisibility(hasVersesCount ? View.VISIBLE : View.GONE);
        holder.itemView.setContentDescription(displayTrackName == null ? "" : displayTrackName);
    }

    private void loadTrackImage(ViewHolder holder, String imgMacMadina) {
        final int loadingImageId = R.drawable.progress_player;
        // A null or empty path skips Glide and shows the placeholder directly; the same drawable
        // also stands in when a load fails.
        if (imgMacMadina != null && !imgMacMadina.isEmpty()) {
            Glide.with(holder.itemView)
                    .load(imgMacMadina)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(loadingImageId)
                    .error(loadingImageId)
                    .into(holder.trackImage);
        } else {
            // Clearing before setting the resource stops an earlier request for this recycled view
            // from overwriting the placeholder.
            Glide.with(holder.itemView).clear(holder.trackImage);
            holder.trackImage.setImageResource(loadingImageId);
        }
    }

    private void setupClickListeners(ViewHolder holder) {
        // Listeners capture the holder, not the bound position, so the position is looked up when
        // the tap happens.
        holder.itemView.setOnClickListener(v -> handleItemClick(holder));
        holder.trackRemove.setOnClickListener(v -> handleRemoveClick(holder));
    }

    private void handleItemClick(ViewHolder holder) {
        if (onListFavouriteListener == null) return;

        // The position can be NO_POSITION or past the end after a change, e.g. 3 once the list
        // shrinks to 3 items; isValidPosition rejects both.
        int position = holder.getBindingAdapterPosition();
        if (isValidPosition(position)) {
            AudioModel selectedSong = favouriteList.get(position);
            onListFavouriteListener.onFavouriteItemClick(selectedSong, position, favouriteList);
        }
    }

    private void handleRemoveClick(ViewHolder holder) {
        if (onListFavouriteListener == null) return;

        int position = holder.getBindingAdapterPosition();
        if (isValidPosition(position)) {
            AudioModel selectedSong = favouriteList.get(position);
            // Only forwards the item and its position; the adapter does not remove the item or
            // notify itself.
            onListFavouriteListener.onFavouriteItemRemove(selectedSong, position);
        }
    }

    private boolean isValidPosition(int position) {
        // NO_POSITION is -1, so the lower-bound check would also reject it; the upper bound guards
        // against a list that has shrunk.
        return position != RecyclerView.NO_POSITION &&
                position >= 0 &&
                position < favouriteList.size();
    }

    @Override
    public int getItemCount() {
        return favouriteList.size();
    }

    @Override
    public long getItemId(int position) {
        // Uses the path's hash as the id; two paths with equal hashes share an id. Rows without a
        // path fall back to the base id.
        if (isValidPosition(position)) {
            AudioModel track = favouriteList.get(position);
            if (track != null && track.getTrackPath() != null) {
                return track.getTrackPath().hashCode();
            }
        }
        return super.getItemId(position);
    }

    public void setOnListFavouriteListener(OnListFavouriteListener onListFavouriteListener) {
        this.onListFavouriteListener = onListFavouriteListener;
    }

    /**
     * Binds views once; the ids trackTitle1, trackTitle3 and trackTitle4 hold the number, verse
     * count and image.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView trackTitle, trackNumber, trackAya, trackType;
        public ImageView trackImage;
        public View trackMeta;
        public View trackRemove;

        public ViewHolder(View itemView) {
            super(itemView);
            // ربط العناصر مرة واحدة
            trackTitle = itemView.findViewById(R.id.trackTitle);
            trackNumber = itemView.findViewById(R.id.trackTitle1);
            trackImage = itemView.findViewById(R.id.trackTitle4);
            trackAya = itemView.findViewById(R.id.trackTitle3);
            trackType = itemView.findViewById(R.id.trackType);
            trackMeta = itemView.findViewById(R.id.trackMeta);
            trackRemove = itemView.findViewById(R.id.trash);
        }
    }
}
