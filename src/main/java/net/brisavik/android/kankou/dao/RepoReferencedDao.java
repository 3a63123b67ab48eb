/*
 * Records which ryoteiId values have been referenced and checks for one, through the content
 * provider. The context is held weakly; if it has been collected, isExists answers false and
 * insert does nothing.
 */
package net.brisavik.android.kankou.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;

import java.lang.ref.WeakReference;

import net.brisavik.android.kankou.provider.RyoteiContract;

public final class RepoReferencedDao {

    private static final ContentValues[] EMPTY_ARRAY = new ContentValues[0];

    private final WeakReference<Context> mContextRef;

    public RepoReferencedDao(Context context) {
        mContextRef = new WeakReference<>(context);
    }

    public boolean isExists(@NonNull String ryoteiId) {
        Context context = mContextRef.get();
        if (context != null) {
            // Fetches all columns only to count the matching rows.
            Cursor cursor = context.getContentResolver().query(RyoteiContract.RepoReferenced.CONTENT_URI,
                                                RyoteiContract.RepoReferenced.ALL_COLUMNS,
                                                "ryoteiId = ?",
                                                new String[] {ryoteiId}, null);
            try {
                // Any count above zero is true, so duplicate rows for one id still give true.
                return cursor.getCount() > 0;
            } finally {
                cursor.close();
            }
        }
        // Reached both when the context has been collected and after nothing, so false does not
        // prove that the id is absent.
        return false;
    }

    public void insert(@NonNull String ryoteiId) {
        Context context = mContextRef.get();
        if (context != null) {
            ContentValues values = new ContentValues();
            values.put("ryoteiId", ryoteiId);
            // No existence check comes first, so calling insert twice for one id sends two inserts
            // to the provider.
            context.getContentResolver().insert(RyoteiContract.RepoReferenced.CONTENT_URI, values);
        }
    }
}
