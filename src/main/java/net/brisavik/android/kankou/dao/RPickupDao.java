/*
 * Manages pickup rows tagged with a _version column, where each method takes the version as an
 * argument instead of storing it. bulkInsert inserts the values as given and does not set
 * _version, so the caller's rows must already carry it. Delete, update and the loader each filter
 * on _version = ?. The context is held weakly; once it is collected, the counting methods return 0
 * and the loader is null.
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

public class RPickupDao {

    private static final ContentValues[] EMPTY_ARRAY = new ContentValues[0];

    /**
     * A one-column projection of picture_url for callers outside this class.
     */
    public static final String[] RPICKUP_PICTURE_URL_COLUMNS = new String[] {
            "picture_url"
    };

    private final WeakReference<Context> mContextRef;

    public RPickupDao(@NonNull Context context) {
        mContextRef = new WeakReference<>(context);
    }

    public void bulkInsert(List<ContentValues> values) {
        Context context = mContextRef.get();
        if (context == null) {
            return;
        }
        // Rows go in unchanged, so the version they carry is whatever the caller put in them.
        context.getContentResolver().bulkInsert(RyoteiContract.RPickup.CONTENT_URI, values.toArray(EMPTY_ARRAY));
    }

    public int deleteOldVersion(String version) {
        Context context = mContextRef.get();
        if (context == null) {
            // 0 here cannot be told apart from a delete that matched no rows.
            return 0;
        }
        return context.getContentResolver().delete(RyoteiContract.RPickup.CONTENT_URI,
                    "_version = ?", new String[]{version});
    }

    /**
     * Retags rows. For example, updateVersion("1", "2") changes every row tagged "1" to "2", after
     * which those rows and any already tagged "2" share one version. Returns the count of updated
     * rows.
     */
    public int updateVersion(String oldVersion, String newVersion) {
        Context context = mContextRef.get();
        if (context == null) {
            return 0;
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("_version", newVersion);
        return context.getContentResolver().update(RyoteiContract.RPickup.CONTENT_URI,
                contentValues,
                "_version = ?", new String[]{oldVersion});

    }

    public Loader<Cursor> getCursorLoader(String version) {
        Context context = mContextRef.get();
        if (context == null) {
            return null;
        }
        return new CursorLoader(context, RyoteiContract.RPickup.CONTENT_URI,
                RyoteiContract.RPickup.ALL_COLUMNS, "_version = ?", new String[] {version}, null);
    }
}
