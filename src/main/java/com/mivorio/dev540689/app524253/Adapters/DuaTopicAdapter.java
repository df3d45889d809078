/*
 * Shows dua topics in a RecyclerView, one row per topic with its name and an icon picked by
 * matching the model's image name against a fixed set of drawable names. The constructor stores
 * the context, list and click listener. onCreateViewHolder inflates item_dua_category, and the
 * holder tints the icon and wires clicks once per view. onBindViewHolder then fills the text and
 * icon for each position. A tap is passed to the listener as the clicked view plus the item's
 * adapter position, so the caller looks the topic up in its own list.
 */
package com.mivorio.dev540689.app524253.Adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mivorio.dev540689.app524253.Interfaces.OnItemClickListener;
import com.mivorio.dev540689.app524253.Models.DuaTopicModel;
import com.mivorio.dev540689.app524253.R;

import java.util.List;

public class DuaTopicAdapter extends RecyclerView.Adapter<DuaTopicAdapter.TopicViewHolder> {
    /**
     * Read by the inner view holder to resolve the tint colour when each holder is built.
     */
    private final Context context;
    /**
     * Stored as given, not copied, so getItemCount and binding read the caller's list directly and
     * changes to it only show after a notify call.
     */
    private final List<DuaTopicModel> list;
    /**
     * May be null; clicks are then ignored by the null check in onClick.
     */
    private final OnItemClickListener onItemClickListener;

    /**
     * Non-static inner class so it can reach the adapter's context and listener fields.
     */
    public class TopicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView ivCategory;
        TextView tvTopicName;

        TopicViewHolder(View view) {
            super(view);
            ivCategory = view.findViewById(R.id.ivCategory);
            tvTopicName = view.findViewById(R.id.tvCategory);
            // Only the llInfo view gets the listener, so taps on other parts of the row do
            // nothing.
            view.findViewById(R.id.llInfo).setOnClickListener(this);
            // Every row uses the same colour, so the tint is applied once at creation rather than
            // on each bind; SRC_ATOP keeps the drawable's shape and paints it primary blue.
            ivCategory.setColorFilter(ContextCompat.getColor(context, R.color.primary_blue), PorterDuff.Mode.SRC_ATOP);
        }
        public void onClick(View view) {
            // The position is read at tap time, not captured at bind, so it stays right after
            // items move; NO_POSITION, seen while an item is being removed or a layout is pending,
            // is dropped.
            int pos = getBindingAdapterPosition();
            if (pos != RecyclerView.NO_POSITION && onItemClickListener != null) {
                onItemClickListener.onItemClick(view, pos);
            }
        }
    }

    public DuaTopicAdapter(Context context, List<DuaTopicModel> list,
                           OnItemClickListener onItemClickListener) {
        this.list = list;
        this.context = context;
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public TopicViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the layout params are inflated correctly.
        return new TopicViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_dua_category, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TopicViewHolder holder, int position) {
        holder.tvTopicName.setText(list.get(position).getTopicName());
        int resId;
        // A switch on a null String throws NullPointerException, so a missing name becomes "" and
        // falls through to the default icon.
        switch (list.get(position).getImageName() != null ? list.get(position).getImageName() : ""){
            case "ic_prayer":
                resId = R.drawable.ic_prayer;
                break;
            case "ic_ablution":
                resId = R.drawable.ic_ablution;
                break;
            case "ic_after_prayer":
                resId = R.drawable.ic_after_prayer;
                break;
            case "ic_mosque":
                resId = R.drawable.ic_mosque;
                break;
            case "ic_travel":
                resId = R.drawable.ic_travel;
                break;
            case "ic_morning_evening":
                resId = R.drawable.ic_morning_evening;
                break;
            case "ic_sleeping":
                resId = R.drawable.ic_sleeping;
                break;
            case "ic_home":
                resId = R.drawable.ic_home;
                break;
            case "ic_toilet":
                resId = R.drawable.ic_toilet;
                break;
            case "ic_people":
                resId = R.drawable.ic_people;
                break;
            case "ic_trust":
                resId = R.drawable.ic_trust;
                break;
            case "ic_children":
                resId = R.drawable.ic_children;
                break;
            case "ic_garment":
                resId = R.drawable.ic_garment;
                break;
            case "ic_eating":
                resId = R.drawable.ic_eating;
                break;
            case "ic_rain":
                resId = R.drawable.ic_rain;
                break;
            case "ic_sorrow":
                resId = R.drawable.ic_sorrow;
                break;
            case "ic_decision":
                resId = R.drawable.ic_decision;
                break;
            case "ic_rizq":
                resId = R.drawable.ic_rizq;
                break;
            case "ic_guidance":
                resId = R.drawable.ic_guidance;
                break;
            case "ic_loss":
                resId = R.drawable.ic_loss;
                break;
            case "ic_hajj_umrah":
                resId = R.drawable.ic_hajj_umrah;
                break;
            case "ic_protection":
                resId = R.drawable.ic_protection;
                break;
            case "ic_ramadan":
                resId = R.drawable.ic_ramadan;
                break;
            case "ic_thanking_praising_allah":
                resId = R.drawable.ic_thanking_praising_allah;
                break;
            case "ic_abuse":
                resId = R.drawable.ic_abuse;
                break;
            case "ic_deceased":
                resId = R.drawable.ic_deceased;
                break;
            case "ic_quran_duas":
                resId = R.drawable.ic_quran_duas;
                break;
            case "ic_judgement":
                resId = R.drawable.ic_judgement;
                break;
            case "ic_sick_people":
                resId = R.drawable.ic_sick_people;
                break;
            case "ic_against_shirk_satan_evil":
                resId = R.drawable.ic_against_shirk_satan_evil;
                break;
            case "ic_allahs_mercy_rahmath":
                resId = R.drawable.ic_allahs_mercy_rahmath;
                break;
            case "ic_all_time":
                resId = R.drawable.ic_all_time;
                break;
            case "ic_iman_ihsan":
                resId = R.drawable.ic_iman_ihsan;
                break;
            case "ic_forgiveness":
                resId = R.drawable.ic_forgiveness;
                break;
            case "ic_knowledge":
                resId = R.drawable.ic_knowledge;
                break;
            case "ic_finance_wealth":
                resId = R.drawable.ic_finance_wealth;
                break;
            default:
                resId = R.drawable.ic_all_time;
                break;
        }
        // Set on every bind because holders are recycled; every branch assigns resId, so a reused
        // row never keeps the previous topic's icon.
        holder.ivCategory.setImageResource(resId);
    }

    @Override
    public int getItemCount() {
        // Size of the shared list as it is now, so it must match what the adapter was last told
        // about.
        return list.size();
    }

}
