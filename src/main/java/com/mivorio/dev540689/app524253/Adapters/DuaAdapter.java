/*
 * Shows a numbered list of duas in a RecyclerView, one item_dua row per model, with an optional
 * English reference and a favorite toggle. Each bind fills the holder from the list entry at that
 * position and attaches two click handlers. The favorite button writes through the shared
 * DuaRepository and redraws the heart. A tap on the whole row goes to the caller's listener with
 * its position. The adapter keeps the caller's list reference, so changes to that list need a
 * matching notify call from the caller.
 */
package com.mivorio.dev540689.app524253.Adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mivorio.dev540689.app524253.Helper.DuaRepository;
import com.mivorio.dev540689.app524253.Interfaces.OnItemClickListener;
import com.mivorio.dev540689.app524253.Models.DuaModel;
import com.mivorio.dev540689.app524253.R;

import java.util.List;

public class DuaAdapter extends RecyclerView.Adapter<DuaAdapter.DuaViewHolder> {

    private final Context context;

    private final OnItemClickListener onItemClickListener;

    private final List<DuaModel> list;

    /**
     * Obtained once in the constructor; every favorite toggle in this adapter goes through it.
     */
    private final DuaRepository repository;

    public DuaAdapter(Context context, List<DuaModel> list, OnItemClickListener onItemClickListener) {
        this.context = context;
        this.list = list;
        this.onItemClickListener = onItemClickListener;
        this.repository = DuaRepository.getInstance(context);
    }

    @NonNull
    @Override
    public DuaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dua, parent, false);
        return new DuaViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DuaViewHolder holder, int position) {
        DuaModel item = list.get(position);
        // Numbering is 1-based and follows the position, not any id in the model, so position 0
        // shows "1".
        holder.number.setText(String.valueOf(position + 1));
        holder.text.setText(item.getDua());
        holder.reference.setText(item.getEnReference());
        // TextUtils.isEmpty is true for null as well as "", so items without a reference collapse
        // the line instead of leaving a blank gap.
        holder.reference.setVisibility(TextUtils.isEmpty(item.getEnReference()) ? View.GONE : View.VISIBLE);
        showFavorite(holder.favoriteIcon, item.isFavorite());

        holder.favoriteAction.setOnClickListener(view -> {
            // The bind-time position can be stale once items move, so the current one is read at
            // click time. NO_POSITION means the holder is being removed or is not yet laid out,
            // and the click is dropped.
            int adapterPosition = holder.getBindingAdapterPosition();
            if (adapterPosition == RecyclerView.NO_POSITION) {
                return;
            }
            DuaModel targetDua = list.get(adapterPosition);
            // The icon is redrawn from whatever isFavorite() reports after the repository call,
            // without a notify call, so only this holder's view changes.
            repository.setFavorite(targetDua, !targetDua.isFavorite());
            showFavorite(holder.favoriteIcon, targetDua.isFavorite());
        });

        holder.itemView.setOnClickListener(view -> {
            int adapterPosition = holder.getBindingAdapterPosition();
            // The listener is optional; with null, row taps do nothing.
            if (adapterPosition != RecyclerView.NO_POSITION && onItemClickListener != null) {
                onItemClickListener.onItemClick(view, adapterPosition);
            }
        });
    }

    /**
     * A favorite gets a filled heart tinted with the active color; any other item gets an outlined
     * heart in primary blue.
     */
    private void showFavorite(ImageView icon, boolean favorite) {
        icon.setImageResource(favorite ? R.drawable.ic_favorite : R.drawable.ic_favorite_border);
        icon.setColorFilter(ContextCompat.getColor(context,
                favorite ? R.color.reference_list_favorite_active : R.color.primary_blue));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class DuaViewHolder extends RecyclerView.ViewHolder {

        final TextView number;

        final TextView text;

        final TextView reference;

        final ImageView favoriteIcon;
        final View favoriteAction;

        DuaViewHolder(@NonNull View itemView) {
            super(itemView);
            number = itemView.findViewById(R.id.tvDuaNumber);
            text = itemView.findViewById(R.id.tvDua);
            reference = itemView.findViewById(R.id.tvReference);
            favoriteIcon = itemView.findViewById(R.id.ivFavorite);
            favoriteAction = itemView.findViewById(R.id.favoriteAction);
        }
    }
}
