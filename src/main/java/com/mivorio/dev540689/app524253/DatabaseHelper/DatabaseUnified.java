/*
 * Stores favourite audio tracks in one SQLite table, with a separate database file for each
 * DatabaseType, and keeps each (track path, list type) pair unique. The constructor picks the
 * file. onCreate builds the current schema directly, while onUpgrade brings older schemas forward
 * step by step: it adds ListType and DateAdded, removes duplicates, builds the unique index and
 * finally rebuilds the table under new column names. Each public method opens the database, runs
 * one statement and closes it in finally. Because of the unique index, adding a pair that already
 * exists replaces the old row instead of duplicating it.
 */
package com.mivorio.dev540689.app524253.DatabaseHelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.mivorio.dev540689.app524253.Models.AudioModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DatabaseUnified extends SQLiteOpenHelper {

    private static final String TAG = "DatabaseUnified";

    /**
     * Raising this makes onUpgrade run with the stored version. The steps there must stay in
     * ascending order, because later steps read columns that earlier ones add.
     */
    private static final int DB_VERSION = 8;

    /**
     * These are the current column names. migrateColumnNames maps older names such as AudioName
     * and AudioPath onto them.
     */
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_TRACK_NAME = "TrackName";
    private static final String COLUMN_TRACK_NUMBER = "TrackNumber";
    private static final String COLUMN_TRACK_ENGLISH = "TrackEnglish";
    private static final String COLUMN_TRACK_AYA = "TrackAya";
    private static final String COLUMN_IMAGE_PATH = "ImagePath";
    private static final String COLUMN_ICON_NAME = "IconName";
    private static final String COLUMN_TRACK_PATH = "TrackPath";
    private static final String COLUMN_LIST_TYPE = "ListType";
    private static final String COLUMN_DATE_ADDED = "DateAdded";

    private static final String TABLE_NAME = "AudioTable";
    /**
     * Scratch table used only during the version 8 rebuild. It is dropped first, so a copy left
     * over from an interrupted attempt cannot make createTable fail.
     */
    private static final String MIGRATION_TABLE = "AudioTable_new";

    public enum DatabaseType {
        OFFLINE,
        ONLINE
    }

    /**
     * Used only to choose a list type when no path is available: OFFLINE gives 1 and ONLINE gives
     * 0.
     */
    private final DatabaseType databaseType;

    public DatabaseUnified(Context context, DatabaseType databaseType) {
        // SQLiteOpenHelper opens lazily, so onCreate or onUpgrade runs on the first
        // getReadableDatabase or getWritableDatabase call, not in this constructor.
        super(context, getDatabaseName(databaseType), null, DB_VERSION);
        this.databaseType = databaseType;
    }

    /**
     * Each type gets its own file and therefore its own table and stored schema version, so the
     * two favourite sets never mix.
     */
    private static String getDatabaseName(DatabaseType type) {
        return type == DatabaseType.OFFLINE ?
                "AudioFavourite.sqlite" :
                "AudioFavourite1.sqlite";
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A fresh install gets the version 8 schema at once, so none of the onUpgrade steps run
        // for it.
        createTable(db, TABLE_NAME);
        createUniqueIndex(db);
    }

    /**
     * Builds the full current schema under the given name, both for the real table and for the
     * migration copy. DateAdded defaults to the insert time in Unix seconds, the same unit
     * addFavourite writes.
     */
    private void createTable(SQLiteDatabase db, String tableName) {
        db.execSQL(
                "CREATE TABLE " + tableName + "("
                        + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + COLUMN_TRACK_NAME + " TEXT,"
                        + COLUMN_TRACK_NUMBER + " TEXT,"
                        + COLUMN_TRACK_ENGLISH + " TEXT,"
                        + COLUMN_TRACK_AYA + " TEXT,"
                        + COLUMN_IMAGE_PATH + " TEXT,"
                        + COLUMN_ICON_NAME + " TEXT,"
                        + COLUMN_TRACK_PATH + " TEXT,"
                        + COLUMN_LIST_TYPE + " INTEGER DEFAULT 0,"
                        + COLUMN_DATE_ADDED + " INTEGER DEFAULT (strftime('%s','now'))"
                        + ")"
        );
    }

    /**
     * Makes each (TrackPath, ListType) pair unique, which is what lets addFavourite's
     * CONFLICT_REPLACE overwrite instead of duplicating; one path may still appear once per list
     * type. There is no IF NOT EXISTS, so it must only run on a table that has just been created.
     */
    private void createUniqueIndex(SQLiteDatabase db) {
        db.execSQL(
                "CREATE UNIQUE INDEX idx_audio_unique " +
                        "ON " + TABLE_NAME + " (" +
                        COLUMN_TRACK_PATH + ", " +
                        COLUMN_LIST_TYPE + ")"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Databases older than version 5 lack ListType. The column is checked first because ALTER
        // TABLE ADD COLUMN fails if the column already exists.
        if (oldVersion < 5) {
            Set<String> columns = tableColumns(db);

            if (!columns.contains(COLUMN_LIST_TYPE)) {
                db.execSQL(
                        "ALTER TABLE " + TABLE_NAME +
                                " ADD COLUMN " + COLUMN_LIST_TYPE + " INTEGER DEFAULT 0"
                );
            }

            // Existing rows are then sorted by their path, since otherwise the new column's
            // default would put every row in list type 0.
            upgradeOldData(db);
        }

        // DateAdded is added with a default of 0, not strftime, because SQLite rejects a
        // non-constant default in ALTER TABLE ADD COLUMN. The UPDATE below fills in the real
        // value.
        if (oldVersion < 6) {
            Set<String> columns = tableColumns(db);

            if (!columns.contains(COLUMN_DATE_ADDED)) {
                db.execSQL(
                        "ALTER TABLE " + TABLE_NAME +
                                " ADD COLUMN " + COLUMN_DATE_ADDED + " INTEGER DEFAULT 0"
                );
            }

            // Every row without a date gets the same upgrade time, so their relative order in
            // getAllFavorites is not defined. Dates already stored are kept.
            db.execSQL(
                    "UPDATE " + TABLE_NAME +
                            " SET " + COLUMN_DATE_ADDED +
                            " = strftime('%s','now')" +
                            " WHERE " + COLUMN_DATE_ADDED + " IS NULL OR " + COLUMN_DATE_ADDED + " = 0"
            );
        }

        // At version 7 the path may still sit in the old AudioPath column, so the column is found
        // by name.
        if (oldVersion < 7) {
            Set<String> columns = tableColumns(db);

            String pathColumn = firstExistingColumn(columns, "AudioPath", COLUMN_TRACK_PATH);

            // If neither path column exists there is nothing to index on, and the step is skipped.
            // Example of the cleanup: rows with rowid 3 and 9 that share a path and list type 1
            // keep only rowid 9.
            if (pathColumn != null) {
                // Keep only the newest row per path/list type before adding the unique index
                db.execSQL(
                        "DELETE FROM " + TABLE_NAME +
                                " WHERE rowid NOT IN (" +
                                "SELECT MAX(rowid) FROM " + TABLE_NAME +
                                " GROUP BY " + pathColumn + ", " + COLUMN_LIST_TYPE +
                                ")"
                );

                // The index goes on whichever path column exists. The version 8 rebuild later
                // recreates it on TrackPath.
                db.execSQL(
                        "CREATE UNIQUE INDEX IF NOT EXISTS idx_audio_unique " +
                                "ON " + TABLE_NAME + " (" +
                                pathColumn + ", " +
                                COLUMN_LIST_TYPE + ")"
                );
            }
        }

        // This step runs last because it copies whatever columns the earlier steps left, including
        // ListType and DateAdded.
        if (oldVersion < 8 && newVersion >= 8) {
            migrateColumnNames(db);
        }
    }

    /**
     * Renames columns by rebuilding the table: copy into a fresh table, drop the old one, then
     * rename. Kept ids carry over. Missing columns become '' for text or 0 for ListType and
     * DateAdded; a missing path becomes NULL, which the unique index lets repeat. A NULL id lets
     * AUTOINCREMENT assign one.
     */
    private void migrateColumnNames(SQLiteDatabase db) {
        // The old column names are read before the copy, so each target column can be mapped to a
        // name that actually exists.
        Set<String> oldColumns = tableColumns(db);

        db.execSQL("DROP TABLE IF EXISTS " + MIGRATION_TABLE);
        createTable(db, MIGRATION_TABLE);

        // The current name is checked before the old one, so a table that already uses the new
        // names copies over unchanged. Example: old columns id, AudioName, AudioPath, ListType,
        // DateAdded give SELECT id, AudioName, '', '', '', '', '', AudioPath, ListType, DateAdded.
        db.execSQL(
                "INSERT INTO " + MIGRATION_TABLE + " ("
                        + COLUMN_ID + ", "
                        + COLUMN_TRACK_NAME + ", "
                        + COLUMN_TRACK_NUMBER + ", "
                        + COLUMN_TRACK_ENGLISH + ", "
                        + COLUMN_TRACK_AYA + ", "
                        + COLUMN_IMAGE_PATH + ", "
                        + COLUMN_ICON_NAME + ", "
                        + COLUMN_TRACK_PATH + ", "
                        + COLUMN_LIST_TYPE + ", "
                        + COLUMN_DATE_ADDED
                        + ") SELECT "
                        + oldColumnOrDefault(oldColumns, "NULL", COLUMN_ID) + ", "
                        + oldColumnOrDefault(oldColumns, "''", COLUMN_TRACK_NAME, "AudioName") + ", "
                        + oldColumnOrDefault(oldColumns, "''", COLUMN_TRACK_NUMBER, "AudioName1") + ", "
                        + oldColumnOrDefault(oldColumns, "''", COLUMN_TRACK_ENGLISH, "AudioName2") + ", "
                        + oldColumnOrDefault(oldColumns, "''", COLUMN_TRACK_AYA, "AudioName3") + ", "
                        + oldColumnOrDefault(oldColumns, "''", COLUMN_IMAGE_PATH, "AudioName4") + ", "
                        + oldColumnOrDefault(oldColumns, "''", COLUMN_ICON_NAME, "AudioName6") + ", "
                        + oldColumnOrDefault(oldColumns, "NULL", COLUMN_TRACK_PATH, "AudioPath") + ", "
                        + oldColumnOrDefault(oldColumns, "0", COLUMN_LIST_TYPE) + ", "
                        + oldColumnOrDefault(oldColumns, "0", COLUMN_DATE_ADDED)
                        + " FROM " + TABLE_NAME
        );

        db.execSQL("DROP TABLE " + TABLE_NAME);
        db.execSQL("ALTER TABLE " + MIGRATION_TABLE + " RENAME TO " + TABLE_NAME);
        // Dropping the old table also dropped its idx_audio_unique, so the name can be created
        // again without a clash.
        createUniqueIndex(db);
    }

    private static Set<String> tableColumns(SQLiteDatabase db) {
        Set<String> columns = new HashSet<>();
        try (Cursor cursor = db.rawQuery("PRAGMA table_info(" + TABLE_NAME + ")", null)) {
            while (cursor.moveToNext()) {
                columns.add(cursor.getString(1));
            }
        }
        return columns;
    }

    /**
     * Candidates are checked in order and the first match wins, so callers list the name they
     * prefer first. Returns null when none of them exist.
     */
    private static String firstExistingColumn(Set<String> columns, String... candidates) {
        for (String candidate : candidates) {
            if (columns.contains(candidate)) return candidate;
        }
        return null;
    }

    /**
     * Returns either a bare column name or an SQL literal such as '' or NULL, to be spliced
     * straight into the rebuild's SELECT list.
     */
    private static String oldColumnOrDefault(Set<String> columns, String defaultValue, String... candidates) {
        String column = firstExistingColumn(columns, candidates);
        return column != null ? column : defaultValue;
    }

    private void upgradeOldData(SQLiteDatabase db) {
        Set<String> columns = tableColumns(db);
        String pathColumn = firstExistingColumn(columns, "AudioPath", COLUMN_TRACK_PATH);

        // Without a path column, every row gets a single value: 1 in the OFFLINE file and 0 in the
        // ONLINE file. Passing null as the where clause updates all rows.
        if (pathColumn == null) {
            ContentValues cv = new ContentValues();
            cv.put(COLUMN_LIST_TYPE,
                    databaseType == DatabaseType.OFFLINE ? 1 : 0);
            db.update(TABLE_NAME, cv, null, null);
            return;
        }

        // Example: a path beginning with https matches 'http%' and gets 0, and a local file path
        // gets 1. LIKE ignores case for ASCII, so HTTP also gives 0. A NULL path makes both tests
        // NULL and falls to ELSE 1.
        db.execSQL(
                "UPDATE " + TABLE_NAME +
                        " SET " + COLUMN_LIST_TYPE + " = CASE " +
                        "WHEN " + pathColumn + " LIKE 'http%' " +
                        "OR " + pathColumn + " LIKE '%online%' " +
                        "THEN 0 ELSE 1 END"
        );
    }

    /**
     * Applies the same rule as upgradeOldData's SQL to a single path, but startsWith and contains
     * are case-sensitive, unlike LIKE. A null path falls back to databaseType.
     */
    private int determineListTypeFromPath(String trackPath) {
        if (trackPath == null) {
            return databaseType == DatabaseType.OFFLINE ? 1 : 0;
        }

        return (trackPath.startsWith("http") || trackPath.contains("online")) ? 0 : 1;
    }

    public boolean addFavourite(String trackName,
                                String trackNumber,
                                String trackEnglish,
                                String trackAya,
                                String imagePath,
                                String iconName,
                                String trackPath,
                                int listType) {

        // Name and path are required because getAllFavorites skips rows that lack either of them.
        if (TextUtils.isEmpty(trackName) || TextUtils.isEmpty(trackPath))
            return false;

        SQLiteDatabase db = getWritableDatabase();

        try {
            ContentValues values = new ContentValues();
            values.put(COLUMN_TRACK_NAME, trackName);
            // Optional fields are stored as '' rather than NULL, so reading them back yields empty
            // strings.
            values.put(COLUMN_TRACK_NUMBER, valueOrEmpty(trackNumber));
            values.put(COLUMN_TRACK_ENGLISH, valueOrEmpty(trackEnglish));
            values.put(COLUMN_TRACK_AYA, valueOrEmpty(trackAya));
            values.put(COLUMN_IMAGE_PATH, valueOrEmpty(imagePath));
            values.put(COLUMN_ICON_NAME, valueOrEmpty(iconName));
            values.put(COLUMN_TRACK_PATH, trackPath);
            values.put(COLUMN_LIST_TYPE, listType);
            // Stored in seconds to match the strftime('%s') default, since getAllFavorites orders
            // by this column.
            values.put(COLUMN_DATE_ADDED, System.currentTimeMillis() / 1000);

            // CONFLICT_REPLACE deletes the existing row with the same path and list type and
            // inserts a new one. Re-adding therefore returns true, gives the track a new id and
            // moves it to the top of the date order.
            return db.insertWithOnConflict(
                    TABLE_NAME,
                    null,
                    values,
                    SQLiteDatabase.CONFLICT_REPLACE
            ) != -1;

        } catch (SQLException e) {
            Log.e(TAG, "خطأ في إضافة المفضلة", e);
            return false;
        } finally {
            // The connection is closed after every call, and the next call reopens it through the
            // helper.
            db.close();
        }
    }

    /**
     * Deletes only the row for this list type, so the same path saved under the other type stays.
     * Returns false when nothing matched or on error.
     */
    public boolean removeFavorite(String trackPath, int listType) {
        if (TextUtils.isEmpty(trackPath)) return false;

        SQLiteDatabase db = getWritableDatabase();

        try {
            return db.delete(
                    TABLE_NAME,
                    COLUMN_TRACK_PATH + " = ? AND " + COLUMN_LIST_TYPE + " = ?",
                    new String[]{trackPath, String.valueOf(listType)}
            ) > 0;
        } catch (SQLException e) {
            Log.e(TAG, "خطأ في إزالة المفضلة", e);
            return false;
        } finally {
            db.close();
        }
    }

    /**
     * Asks for at most one id (limit "1") and only checks whether a row came back.
     */
    public boolean isFavorite(String trackPath, int listType) {
        if (TextUtils.isEmpty(trackPath)) return false;

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;

        try {
            cursor = db.query(
                    TABLE_NAME,
                    new String[]{COLUMN_ID},
                    COLUMN_TRACK_PATH + " = ? AND " + COLUMN_LIST_TYPE + " = ?",
                    new String[]{trackPath, String.valueOf(listType)},
                    null,
                    null,
                    null,
                    "1"
            );

            return cursor.moveToFirst();

        } catch (SQLException e) {
            Log.e(TAG, "خطأ في التحقق من المفضلة", e);
            return false;
        } finally {
            if (cursor != null) cursor.close();
            db.close();
        }
    }

    /**
     * Passing -1 drops the WHERE clause and returns every list type. Results come newest first by
     * DateAdded.
     */
    public List<AudioModel> getAllFavorites(int listType) {
        List<AudioModel> favorites = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;

        try {
            cursor = db.query(
                    TABLE_NAME,
                    null,
                    listType == -1 ? null : COLUMN_LIST_TYPE + " = ?",
                    listType == -1 ? null : new String[]{String.valueOf(listType)},
                    null,
                    null,
                    COLUMN_DATE_ADDED + " DESC"
            );

            while (cursor.moveToNext()) {
                String audioName = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_TRACK_NAME));
                String audioPath = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_TRACK_PATH));

                // Skips rows with an empty name or path, such as those the rebuild copied with a
                // missing AudioPath (NULL) or name ('').
                if (TextUtils.isEmpty(audioName) || TextUtils.isEmpty(audioPath))
                    continue;

                AudioModel audio = new AudioModel(
                        audioName,
                        cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_TRACK_NUMBER)),
                        cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_TRACK_ENGLISH)),
                        cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_TRACK_AYA)),
                        cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_IMAGE_PATH)),
                        cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_ICON_NAME)),
                        audioPath,
                        0,
                        cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_LIST_TYPE))
                );

                favorites.add(audio);
            }

        } catch (SQLException e) {
            Log.e(TAG, "خطأ في جلب المفضلة", e);
        } finally {
            if (cursor != null) cursor.close();
            db.close();
        }

        return favorites;
    }

    public List<AudioModel> getAllFavorites() {
        return getAllFavorites(-1);
    }

    private static String valueOrEmpty(String value) {
        return value != null ? value : "";
    }
}
