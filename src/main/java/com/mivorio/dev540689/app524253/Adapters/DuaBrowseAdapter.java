/*
 * Flattens dua categories into a three-level accordion for one RecyclerView. Every category is a
 * row; the topics of the single open category follow it, the duas of the single open topic follow
 * that topic, and native ad rows may follow a category's block. Expansion lives in two ids where
 * -1 means closed, and every change to them goes through rebuildRows, which rebuilds the flat list
 * and lets DiffUtil dispatch only the changed positions. Favorites are tracked in a local id set
 * loaded from DuaRepository, and category icons are rendered once, recentred, rescaled and cached.
 */
package com.mivorio.dev540689.app524253.Adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.mivorio.dev540689.app524253.AdManager.AdManager;
import com.mivorio.dev540689.app524253.AdManager.NativeAdPlacement;
import com.mivorio.dev540689.app524253.Adapters.Holder.HolderNative;
import com.mivorio.dev540689.app524253.Helper.DuaRepository;
import com.mivorio.dev540689.app524253.Models.DuaCategoryModel;
import com.mivorio.dev540689.app524253.Models.DuaModel;
import com.mivorio.dev540689.app524253.Models.DuaTopicModel;
import com.mivorio.dev540689.app524253.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class DuaBrowseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int CATEGORY = 0;
    private static final int TOPIC = 1;
    private static final int DUA = 2;
    private static final int AD = 3;

    private final Context context;
    private final List<CategoryGroup> groups;
    /**
     * The flat list the RecyclerView sees; only rebuildRows replaces its contents.
     */
    private final List<Row> rows = new ArrayList<>();
    /**
     * Ids of favorite duas; bindDua reads this set rather than the model's own flag.
     */
    private final Set<Integer> favoriteIds = new HashSet<>();
    /**
     * Normalized icon bitmaps keyed by drawable resource id, shared by all category rows and kept
     * for the adapter's lifetime.
     */
    private final SparseArray<Bitmap> categoryIcons = new SparseArray<>();
    private final DuaRepository repository;
    private final AdManager adManager;
    private final int adInterval;
    private final int nativeMaxCount;
    /**
     * -1 means nothing is open at that level; only one category and one topic can be open at a
     * time.
     */
    private int expandedCategoryId = -1;
    private int expandedTopicId = -1;

    public DuaBrowseAdapter(Context context, List<CategoryGroup> groups, AdManager adManager,
                            int adInterval, int nativeMaxCount) {
        this.context = context;
        this.groups = groups;
        this.adManager = adManager;
        this.adInterval = adInterval;
        this.nativeMaxCount = nativeMaxCount;
        this.repository = DuaRepository.getInstance(context);
        // Favorites are loaded before the first rows exist. This first rebuildRows diffs against
        // an empty list, so it only produces insertions.
        reloadFavoriteIds();
        rebuildRows();
    }

    /**
     * Both ids are taken as given. An id that matches no category or topic leaves that level
     * closed, and a topic shows only if its category is also the expanded one.
     */
    public void restoreExpandedState(int categoryId, int topicId) {
        expandedCategoryId = categoryId;
        expandedTopicId = topicId;
        rebuildRows();
    }

    public int getExpandedCategoryId() {
        return expandedCategoryId;
    }

    public int getExpandedTopicId() {
        return expandedTopicId;
    }

    /**
     * Closes the innermost open level, topic before category, and returns false only when nothing
     * was open.
     */
    public boolean collapseOneLevel() {
        if (expandedTopicId != -1) {
            expandedTopicId = -1;
            rebuildRows();
            return true;
        }
        if (expandedCategoryId != -1) {
            expandedCategoryId = -1;
            rebuildRows();
            return true;
        }
        return false;
    }

    public void refreshFavorites() {
        reloadFavoriteIds();
        // Only dua rows show favorite state, so only they are rebound; category, topic and ad rows
        // keep their views.
        for (int index = 0; index < rows.size(); index++) {
            if (rows.get(index).type == DUA) {
                notifyItemChanged(index);
            }
        }
    }

    private void reloadFavoriteIds() {
        favoriteIds.clear();
        for (DuaModel dua : repository.getFavoriteDuas()) {
            favoriteIds.add(dua.getId());
        }
    }

    private void toggleCategory(int categoryId) {
        // Tapping the open category closes it, tapping another opens that one instead. Either way
        // the topic is reset, so a topic from the previous category does not stay open.
        expandedCategoryId = expandedCategoryId == categoryId ? -1 : categoryId;
        expandedTopicId = -1;
        rebuildRows();
    }

    private void toggleTopic(int topicId) {
        // The category is left as it is; opening one topic replaces any other open topic.
        expandedTopicId = expandedTopicId == topicId ? -1 : topicId;
        rebuildRows();
    }

    /**
     * Keys are built from ids and, for duas, from the index within the topic, so a row keeps its
     * key across rebuilds. DiffUtil can then animate only the rows that appear, disappear or
     * change expansion.
     */
    private void rebuildRows() {
        List<Row> oldRows = new ArrayList<>(rows);
        List<Row> nextRows = new ArrayList<>();
        int categoryCount = 0;
        int ads = 0;
        for (CategoryGroup group : groups) {
            int categoryId = group.category.getId();
            boolean categoryExpanded = categoryId == expandedCategoryId;
            nextRows.add(new Row(CATEGORY, "c:" + categoryId, group, null, null, 0, categoryExpanded));
            if (categoryExpanded) {
                for (TopicGroup topic : group.topics) {
                    int topicId = topic.topic.getId();
                    boolean topicExpanded = topicId == expandedTopicId;
                    nextRows.add(new Row(TOPIC, "t:" + categoryId + ":" + topicId,
                            group, topic, null, 0, topicExpanded));
                    if (topicExpanded) {
                        for (int duaIndex = 0; duaIndex < topic.duas.size(); duaIndex++) {
                            DuaModel dua = topic.duas.get(duaIndex);
                            // The shown number is duaIndex + 1, so numbering restarts at 1 in
                            // every topic.
                            nextRows.add(new Row(DUA, "d:" + categoryId + ":" + topicId + ":" + duaIndex,
                                    group, topic, dua, duaIndex + 1, false));
                        }
                    }
                }
            }
            // The placement arguments are the count of categories so far, the total, ads placed so
            // far and the two limits; none depends on expansion. An ad therefore stays after the
            // same category whatever is open.
            categoryCount++;
            if (adManager.isNativeNetworkAvailable() && NativeAdPlacement.shouldInsertAfter(
                    categoryCount, groups.size(), ads, adInterval, nativeMaxCount)) {
                // Keyed by the preceding category so the ad row is matched across rebuilds instead
                // of being removed and reinserted.
                nextRows.add(new Row(AD, "ad:" + categoryId, null, null, null, 0, false));
                ads++;
            }
        }
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override public int getOldListSize() { return oldRows.size(); }
            @Override public int getNewListSize() { return nextRows.size(); }

            @Override public boolean areItemsTheSame(int oldPosition, int newPosition) {
                return oldRows.get(oldPosition).key.equals(nextRows.get(newPosition).key);
            }

            @Override public boolean areContentsTheSame(int oldPosition, int newPosition) {
                // Only the expanded flag is compared; when it differs the row is rebound and its
                // arrow and highlight update.
                return oldRows.get(oldPosition).expanded == nextRows.get(newPosition).expanded;
            }
        });
        // The new rows must be in place before dispatching, because the dispatched updates trigger
        // binds that read rows.
        rows.clear();
        rows.addAll(nextRows);
        result.dispatchUpdatesTo(this);
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position).type;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == AD) {
            return new HolderNative(inflater, parent);
        }
        if (viewType == CATEGORY) {
            return new CategoryHolder(inflater.inflate(R.layout.item_dua_category, parent, false));
        }
        if (viewType == TOPIC) {
            return new TopicHolder(inflater.inflate(R.layout.item_dua_topic_preview, parent, false));
        }
        // Any other view type is DUA.
        return new DuaHolder(inflater.inflate(R.layout.item_dua, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Row row = rows.get(position);
        if (row.type == AD) {
            HolderNative ad = (HolderNative) holder;
            // The holder's views are handed to the ad manager on every bind.
            adManager.buildNativeRecyclerview(ad.templateView, ad.networkContainer, ad.shimmer, ad.bodyNative);
        } else if (row.type == CATEGORY) {
            bindCategory((CategoryHolder) holder, row);
        } else if (row.type == TOPIC) {
            bindTopic((TopicHolder) holder, row);
        } else {
            bindDua((DuaHolder) holder, row);
        }
    }

    private void bindCategory(CategoryHolder holder, Row row) {
        DuaCategoryModel category = row.category.category;
        holder.title.setText(category.getCategoryName());
        holder.meta.setText(context.getString(R.string.dua_topic_count, row.category.topics.size()));
        holder.meta.setVisibility(View.VISIBLE);
        // getIdentifier returns 0 when no drawable has that name; normalizedCategoryIcon replaces
        // 0 with the default icon.
        int iconId = context.getResources().getIdentifier(category.getImageName(), "drawable", context.getPackageName());
        holder.icon.setImageBitmap(normalizedCategoryIcon(iconId));
        holder.icon.setColorFilter(ContextCompat.getColor(context, R.color.white));
        holder.card.setActivated(row.expanded);
        holder.arrow.setRotation(row.expanded ? -90f : 0f);
        // The click toggles by category id, so the handler does not depend on the row's position.
        holder.card.setOnClickListener(v -> toggleCategory(category.getId()));
    }

    private Bitmap normalizedCategoryIcon(int iconId) {
        if (iconId == 0) {
            iconId = R.drawable.dua_icon;
        }
        Bitmap cached = categoryIcons.get(iconId);
        if (cached != null) {
            return cached;
        }
        Drawable drawable;
        // An id that cannot be loaded as a drawable throws a RuntimeException here; the default
        // icon is used instead.
        try {
            drawable = ContextCompat.getDrawable(context, iconId);
        } catch (RuntimeException ignored) {
            iconId = R.drawable.dua_icon;
            drawable = ContextCompat.getDrawable(context, iconId);
        }
        if (drawable == null) {
            throw new IllegalStateException("Missing dua category icon");
        }
        // Every icon is drawn into a 144×144 bitmap so the transparent margins of different
        // drawables are measured on the same grid.
        int size = 144;
        Bitmap source = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, size, size);
        drawable.draw(new Canvas(source));
        int minX = size;
        int minY = size;
        int maxX = -1;
        int maxY = -1;
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // Alpha is the top byte of the ARGB pixel; values of 12 or less count as empty so
                // faint edge pixels don't widen the box.
                int alpha = source.getPixel(x, y) >>> 24;
                if (alpha > 12) {
                    minX = Math.min(minX, x);
                    minY = Math.min(minY, y);
                    maxX = Math.max(maxX, x);
                    maxY = Math.max(maxY, y);
                }
            }
        }
        // If no pixel passed the threshold, the box is still inverted (maxX -1 against minX 144),
        // and the blank rendering is cached unchanged.
        if (maxX < minX || maxY < minY) {
            categoryIcons.put(iconId, source);
            return source;
        }
        // The larger side of the box is scaled to 118.08 px, 82% of 144. Example: a box spanning x
        // 20..99 and y 30..89 is 80×60, so scale = 118.08 / 80 = 1.476. Its centre (59.5, 59.5) is
        // moved to (72, 72), leaving about 13 px on each side along x.
        float scale = 118.08f / Math.max(maxX - minX + 1, maxY - minY + 1);
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(
                (size / 2f - (minX + maxX) / 2f * scale),
                (size / 2f - (minY + maxY) / 2f * scale));
        Bitmap normalized = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        new Canvas(normalized).drawBitmap(source, matrix, paint);
        // The intermediate rendering is no longer needed once it has been drawn into the
        // normalized bitmap.
        source.recycle();
        // Cached under the resolved id, which after a fallback is the default icon's id.
        categoryIcons.put(iconId, normalized);
        return normalized;
    }

    private void bindTopic(TopicHolder holder, Row row) {
        holder.title.setText(row.topic.topic.getTopicName());
        holder.preview.setText(context.getString(R.string.dua_prayer_count, row.topic.duas.size()));
        holder.card.setActivated(row.expanded);
        holder.arrow.setRotation(row.expanded ? -90f : 0f);
        // Only the topic level toggles here; the enclosing category stays open.
        holder.card.setOnClickListener(v -> toggleTopic(row.topic.topic.getId()));
    }

    private void bindDua(DuaHolder holder, Row row) {
        holder.number.setText(String.valueOf(row.number));
        holder.text.setText(row.dua.getDua());
        holder.reference.setText(row.dua.getEnReference());
        holder.reference.setVisibility(TextUtils.isEmpty(row.dua.getEnReference()) ? View.GONE : View.VISIBLE);
        // State comes from favoriteIds, so it matches the repository after refreshFavorites
        // reloads the set.
        showFavorite(holder.favoriteIcon, favoriteIds.contains(row.dua.getId()));
        holder.favoriteAction.setOnClickListener(v -> {
            // The set is read at click time, so repeated taps alternate even though the row and
            // its listener are not rebuilt.
            boolean favorite = !favoriteIds.contains(row.dua.getId());
            // The repository is written first, then the local set is updated so later binds of
            // this row agree without a reload.
            repository.setFavorite(row.dua, favorite);
            if (favorite) {
                favoriteIds.add(row.dua.getId());
            } else {
                favoriteIds.remove(row.dua.getId());
            }
            showFavorite(holder.favoriteIcon, favorite);
        });
    }

    private void showFavorite(ImageView icon, boolean favorite) {
        icon.setImageResource(favorite ? R.drawable.ic_favorite : R.drawable.ic_favorite_border);
        icon.setColorFilter(ContextCompat.getColor(context,
                favorite ? R.color.reference_list_favorite_active : R.color.primary_blue));
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    /**
     * Caller-built input: a category with its topics in display order; the topic count shown on
     * the card is the size of this list.
     */
    public static final class CategoryGroup {
        public final DuaCategoryModel category;
        public final List<TopicGroup> topics;

        public CategoryGroup(DuaCategoryModel category, List<TopicGroup> topics) {
            this.category = category;
            this.topics = topics;
        }
    }

    /**
     * A topic with its duas in display order; their count is shown on the topic card and their
     * positions give the dua numbers.
     */
    public static final class TopicGroup {
        public final DuaTopicModel topic;
        public final List<DuaModel> duas;

        public TopicGroup(DuaTopicModel topic, List<DuaModel> duas) {
            this.topic = topic;
            this.duas = duas;
        }
    }

    /**
     * One entry of the flat list. Fields a type doesn't use are null or 0: categories carry the
     * group, topics add the topic group, duas add the dua and its 1-based number, and ads carry
     * only their key.
     */
    private static final class Row {
        final int type;
        final String key;
        final CategoryGroup category;
        final TopicGroup topic;
        final DuaModel dua;
        final int number;
        final boolean expanded;

        Row(int type, String key, CategoryGroup category, TopicGroup topic, DuaModel dua, int number, boolean expanded) {
            this.type = type;
            this.key = key;
            this.category = category;
            this.topic = topic;
            this.dua = dua;
            this.number = number;
            this.expanded = expanded;
        }
    }

    private static final class CategoryHolder extends RecyclerView.ViewHolder {
        final View card;
        final TextView title;
        final TextView meta;
        final ImageView icon;
        final ImageView arrow;

        CategoryHolder(View view) {
            super(view);
            card = view.findViewById(R.id.llInfo);
            title = view.findViewById(R.id.tvCategory);
            meta = view.findViewById(R.id.tvCategoryMeta);
            icon = view.findViewById(R.id.ivCategory);
            arrow = view.findViewById(R.id.duaArrow);
        }
    }

    private static final class TopicHolder extends RecyclerView.ViewHolder {
        final View card;
        final TextView title;
        final TextView preview;
        final ImageView arrow;

        TopicHolder(View view) {
            super(view);
            card = view.findViewById(R.id.topicCard);
            title = view.findViewById(R.id.tvTopicName);
            preview = view.findViewById(R.id.tvTopicPreview);
            arrow = view.findViewById(R.id.topicArrow);
        }
    }

    /**
     * Looks up the same item_dua view ids as DuaAdapter's holder, since both adapters inflate that
     * layout.
     */
    private static final class DuaHolder extends RecyclerView.ViewHolder {
        final TextView number;
        final TextView text;
        final TextView reference;
        final ImageView favoriteIcon;
        final View favoriteAction;

        DuaHolder(View view) {
            super(view);
            number = view.findViewById(R.id.tvDuaNumber);
            text = view.findViewById(R.id.tvDua);
            reference = view.findViewById(R.id.tvReference);
            favoriteIcon = view.findViewById(R.id.ivFavorite);
            favoriteAction = view.findViewById(R.id.favoriteAction);
        }
    }

}
