/*
 * Reads and writes master-info rows through the provider, scoped by a Mode string fixed at
 * construction. bulkInsert writes that Mode into each row, and query and delete filter on Mode =
 * ?. getCursorLoader passes no selection, so its cursor covers rows of every Mode. The context is
 * held weakly, and each method returns null or does nothing once it is gone.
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

import net.brisavik.android.kankou.provider.RyoteiContract;

public final class RMasterInfoDao {

    private static final ContentValues[] EMPTY_ARRAY = new ContentValues[0];

    private final String mMode;
    private final WeakReference<Context> mContextRef;

    public RMasterInfoDao(@NonNull Context context) {
        mContextRef = new WeakReference<>(context);

        // The one-argument constructor sets Mode to the empty string, so insert, query and delete
        // all work on rows stored with that same empty Mode.
        mMode = "";
    }

    public RMasterInfoDao(@NonNull Context context, String mode) {
        mContextRef = new WeakReference<>(context);
        mMode = mode;
    }

    public Cursor query() {
        Context context = mContextRef.get();
        if (context == null) {
            return null;
        }
        return context.getContentResolver().query(RyoteiContract.RMasterInfo.CONTENT_URI,
                                            RyoteiContract.RMasterInfo.ALL_COLUMNS,
                                        "Mode = ?", new String[]{mMode}, null);
    }

    public void bulkInsert(List<ContentValues> values) {
        Context context = mContextRef.get();
        if (context == null) {
            return;
        }
        for (ContentValues contentValues : values) {
            // Overwrites any Mode already in the caller's values, which are modified in place.
            contentValues.put("Mode", mMode);
        }
        context.getContentResolver().bulkInsert(RyoteiContract.RMasterInfo.CONTENT_URI, values.toArray(EMPTY_ARRAY));
    }

    public void delete() {
        Context context = mContextRef.get();
        if (context == null) {
            return;
        }
        context.getContentResolver().delete(RyoteiContract.RMasterInfo.CONTENT_URI,
                "Mode = ?", new String[]{mMode});
    }

    public Loader<Cursor> getCursorLoader() {
        Context context = mContextRef.get();
        if (context == null) {
            return null;
        }
        // No selection or arguments are passed, so the Mode filter that query() applies is not
        // applied here.
        return new CursorLoader(context, RyoteiContract.RMasterInfo.CONTENT_URI,
                RyoteiContract.RMasterInfo.ALL_COLUMNS, null, null, null);
    }

}
