/*
 * Serves dua categories, topics and duas from a JSON asset that is parsed lazily, on first access,
 * into two cached JSONArrays. Favourites are kept as a set of id strings in SharedPreferences.
 * Every public read walks the cached arrays and builds new model objects, and dua reads also apply
 * the current favourite set. Names go through LanguageManager.trackName, so results follow the UI
 * language at the moment of the call. getInstance hands out one instance per Application context.
 * The arrays are guarded by the instance lock and the favourites by a lock on prefs.
 */
package com.mivorio.dev540689.app524253.Helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.mivorio.dev540689.app524253.Models.DuaCategoryModel;
import com.mivorio.dev540689.app524253.Models.DuaModel;
import com.mivorio.dev540689.app524253.Models.DuaTopicModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Duas from the bundled asset {@code duas.json}, read once. Favourite dua ids are kept in the
 * SharedPreferences file {@code dua_favorites}. Every list is a new list; an unknown id gives an
 * empty one.
 */
public final class DuaRepository {

    private static final String TAG = "DuaRepository";
    private static final String ASSET = "duas.json";
    private static final String PREFS = "dua_favorites";
    private static final String KEY_IDS = "ids";

    /**
     * Process-wide cache, replaced when getInstance receives a different Application context.
     */
    private static DuaRepository instance;

    private final Context context;
    private final SharedPreferences prefs;
    private JSONArray categories;
    private JSONArray topics;

    private DuaRepository(Context context) {
        // This is always the Application context, because getInstance is the only caller. Holding
        // it therefore never keeps an activity alive.
        this.context = context;
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized DuaRepository getInstance(Context context) {
        Context application = context.getApplicationContext();
        // One Application per process, so this builds once; a new Application (a test) gets its own.
        if (instance == null || instance.context != application) {
            instance = new DuaRepository(application);
        }
        return instance;
    }

    /**
     * Builds one model per array entry, in file order.
     */
    public List<DuaCategoryModel> getCategories() {
        List<DuaCategoryModel> result = new ArrayList<>();
        JSONArray items = categories();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            result.add(new DuaCategoryModel(name(item), item.optInt("id"), item.optString("image")));
        }
        return result;
    }

    /** Topics list the categories they sit under, so one topic can appear under several. */
    public List<DuaTopicModel> getTopicsForCategory(int categoryId) {
        List<DuaTopicModel> result = new ArrayList<>();
        JSONArray items = topics();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            // A topic with no categories array is never matched. The break adds a topic at most
            // once, even if it lists the same category twice.
            JSONArray under = item.optJSONArray("categories");
            for (int c = 0; under != null && c < under.length(); c++) {
                if (under.optInt(c) == categoryId) {
                    result.add(new DuaTopicModel(item.optInt("id"), name(item), item.optString("image")));
                    break;
                }
            }
        }
        return result;
    }

    /**
     * The loop does not stop at the first match, so every topic entry with this id adds its duas.
     * The favourite flags all come from a single read of the prefs.
     */
    public List<DuaModel> getDuasForTopic(int topicId) {
        List<DuaModel> result = new ArrayList<>();
        JSONArray items = topics();
        Set<String> favorites = favoriteIds();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item.optInt("id") == topicId) {
                addDuas(item, favorites, false, result);
            }
        }
        return result;
    }

    /**
     * Walks every topic in file order and keeps only favourited duas. A dua id that appears under
     * two topics is listed twice.
     */
    public List<DuaModel> getFavoriteDuas() {
        List<DuaModel> result = new ArrayList<>();
        JSONArray items = topics();
        Set<String> favorites = favoriteIds();
        for (int i = 0; i < items.length(); i++) {
            addDuas(items.optJSONObject(i), favorites, true, result);
        }
        return result;
    }

    /** Stores the flag for the dua's id and sets it on the model. */
    public void setFavorite(DuaModel dua, boolean favorite) {
        // Locking on prefs makes the read-modify-write of the id set atomic between concurrent
        // setFavorite calls.
        synchronized (prefs) {
            Set<String> ids = favoriteIds();
            if (favorite) {
                ids.add(String.valueOf(dua.getId()));
            } else {
                ids.remove(String.valueOf(dua.getId()));
            }
            prefs.edit().putStringSet(KEY_IDS, ids).apply();
        }
        // The model's flag is set after the write is queued; apply() persists it asynchronously.
        dua.setFavorite(favorite);
    }

    private void addDuas(JSONObject topic, Set<String> favorites, boolean onlyFavorites,
                         List<DuaModel> out) {
        JSONArray duas = topic.optJSONArray("duas");
        for (int d = 0; duas != null && d < duas.length(); d++) {
            JSONObject dua = duas.optJSONObject(d);
            // Ids are compared as decimal strings, so dua 42 matches a stored "42".
            int id = dua.optInt("id");
            boolean favorite = favorites.contains(String.valueOf(id));
            // When onlyFavorites is false, every dua is added, favourite or not.
            if (favorite || !onlyFavorites) {
                out.add(new DuaModel(id, dua.optString("text"), dua.optString("reference"), favorite));
            }
        }
    }

    private Set<String> favoriteIds() {
        // The stored set must not be changed in place, so a copy is returned.
        return new HashSet<>(prefs.getStringSet(KEY_IDS, new HashSet<>()));
    }

    private String name(JSONObject item) {
        return LanguageManager.trackName(context, item.optString("name"), item.optString("nameEn"));
    }

    /**
     * synchronized, so two threads cannot both parse the asset; both accessors go through load().
     */
    private synchronized JSONArray categories() {
        load();
        return categories;
    }

    private synchronized JSONArray topics() {
        load();
        return topics;
    }

    private void load() {
        // categories is assigned last and is reset to null on failure, so a non-null value means
        // both arrays were read.
        if (categories != null) {
            return;
        }
        try (InputStream input = context.getAssets().open(ASSET)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            // Collects all the bytes before decoding them as UTF-8, so a multi-byte character
            // split across two buffer reads still decodes correctly.
            while ((read = input.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
            JSONObject root = new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
            topics = root.getJSONArray("topics");
            categories = root.getJSONArray("categories");
        } catch (IOException | JSONException exception) {
            // Unchecked for the callers, which report a load failure; the next call tries again.
            topics = null;
            categories = null;
            Log.e(TAG, "Unable to read " + ASSET, exception);
            throw new IllegalStateException("Unable to read " + ASSET, exception);
        }
    }
}
