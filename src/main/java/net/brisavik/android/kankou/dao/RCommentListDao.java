/*
 * Limits every read and write of comment-list review rows to the version string given at
 * construction. bulkInsert stamps that version onto each row, and query, delete and the loader all
 * filter on version = ?. The context is held weakly. Once it is collected, query and
 * getCursorLoader return null and the other methods do nothing.
 */
package net.brisavik.android.kankou.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import java.lang.ref.WeakReference;
import java.util.List;

import net.brisavik.android.kankou.provider.RyoteiContract;

public final class RCommentListDao {

    private static final ContentValues[] EMPTY_ARRAY = new ContentValues[0];

    /**
     * A weak reference, so this DAO does not keep an Activity or other context alive.
     */
    private final WeakReference<Context> mContextRef;
    private final String mVersion;

    public RCommentListDao(Context context, String version) {
        mContextRef = new WeakReference<>(context);
        mVersion = version;
    }

    public Cursor query() {
        Context context = mContextRef.get();
        if (context == null) {
            return null;
        }
        return context.getContentResolver().query(RyoteiContract.RCommentList.Review.CONTENT_URI,
                RyoteiContract.RCommentList.Review.ALL_COLUMNS,
                "version = ?", new String[]{mVersion}, null);
    }

    public void bulkInsert(List<ContentValues> values) {
        Context context = mContextRef.get();
        if (context == null) {
            return;
        }
        for (ContentValues contentValues : values) {
            // This changes the caller's ContentValues in place and overwrites any version they
            // already held.
            contentValues.put("version", mVersion);
        }
        context.getContentResolver().bulkInsert(RyoteiContract.RCommentList.Review.CONTENT_URI,
                values.toArray(EMPTY_ARRAY));
    }

    public void delete() {
        Context context = mContextRef.get();
        if (context == null) {
            return;
        }
        // Deletes only this version's rows; rows of other versions stay.
        context.getContentResolver().delete(RyoteiContract.RCommentList.Review.CONTENT_URI,
                "version = ?", new String[]{mVersion});
    }

    public Loader<Cursor> getCursorLoader() {
        Context context = mContextRef.get();
        if (context == null) {
            return null;
        }
        // Uses the same selection as query(), but the CursorLoader runs the query in the
        // background and hands the cursor to its loader callbacks.
        return new CursorLoader(context, RyoteiContract.RCommentList.Review.CONTENT_URI,
                RyoteiContract.RCommentList.Review.ALL_COLUMNS, "version = ?",
                new String[]{mVersion}, null);
    }
}
