/*
 * Manages review rows tagged with the _version string given at construction. insert and bulkInsert
 * behave the same: each stamps _version on every item and then bulk-inserts the list. query and
 * getCursorLoader both select _version = ? with the COLUMNS projection, so the COL_ constants
 * index either cursor, and delete removes exactly that version's rows. The context is held weakly.
 * When it has been collected, the read methods return null and the writes are skipped.
 */
package net.brisavik.android.kankou.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import java.lang.ref.WeakReference;
import java.util.List;

import net.brisavik.android.kankou.provider.Reviews;

/**
 * クチコミテーブルのDAOです。
 *
 */
public class ReviewsDao {

    private static final ContentValues[] EMPTY_ARRAY = new ContentValues[0];
    /**
     * The order sets the positions that the COL_ constants use. _id sits at 0 and has no constant.
     */
    private static final String[] COLUMNS = new String[]{
            "_id", // 0
            "nickname", // 1
            "sex", // 2
            "ages", // 3
            "year", // 4
            "month", // 5
            "date", // 6
            "comment", // 7
            "rating", // 8
            "picture_url" // 9
    };
    public static final int COL_NICKNAME = 1;
    public static final int COL_SEX = 2;
    public static final int COL_AGES = 3;
    public static final int COL_YEAR = 4;
    public static final int COL_MONTH = 5;
    public static final int COL_DATE = 6;
    public static final int COL_COMMENT = 7;
    public static final int COL_RATING = 8;
    public static final int COL_PICTURE_URL = 9;
    /**
     * Fixed for this instance's lifetime; every read, insert and delete is scoped to it.
     */
    private final String mVersion;
    private final WeakReference<Context> mContextRef;

    public ReviewsDao(@NonNull Context context, @NonNull String version) {
        mContextRef = new WeakReference<>(context);
        mVersion = version;
    }

    public Cursor query() {
        Context context = mContextRef.get();
        if (context == null) {
            return null;
        }
        return context.getContentResolver().query(Reviews.CONTENT_URI,
                                COLUMNS,
                                "_version = ?",
                                new String[]{mVersion}, null);
    }

    /**
     * Behaves the same as bulkInsert, including the in-place stamping and a single bulkInsert
     * call.
     */
    public void insert(@NonNull List<ContentValues> contentValuesList) {
        for (ContentValues contentValues : contentValuesList) {
            // Stamping runs before the context check, so the caller's list is modified even when
            // nothing ends up being inserted.
            contentValues.put("_version", mVersion);
        }
        Context context = mContextRef.get();
        if (context == null) {
            return;
        }
        context.getContentResolver().bulkInsert(Reviews.CONTENT_URI,
                contentValuesList.toArray(EMPTY_ARRAY));
    }

    public void bulkInsert(@NonNull List<ContentValues> contentValuesList) {
        for (ContentValues contentValues : contentValuesList) {
            contentValues.put("_version", mVersion);
        }
        Context context = mContextRef.get();
        if (context == null) {
            return;
        }
        context.getContentResolver().bulkInsert(Reviews.CONTENT_URI,
                contentValuesList.toArray(EMPTY_ARRAY));
    }

    public void delete() {
        Context context = mContextRef.get();
        if (context == null) {
            return;
        }
        // Leaves rows of other versions untouched.
        context.getContentResolver().delete(Reviews.CONTENT_URI, "_version = ?",
                new String[]{mVersion});
    }

    public Loader<Cursor> getCursorLoader() {
        Context context = mContextRef.get();
        if (context == null) {
            return null;
        }
        // Same selection and projection as query(), so the loader delivers the same rows, loaded
        // in the background.
        return new CursorLoader(context, Reviews.CONTENT_URI, COLUMNS,
                "_version = ?", new String[]{mVersion}, null);
    }

}
