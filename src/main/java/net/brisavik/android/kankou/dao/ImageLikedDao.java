/*
 * Records liked image ids in the ImageLiked table through the content provider and checks whether
 * an id is already there. The Context is held weakly, so each method does nothing, or returns
 * false or null, once it is collected. isExists and insert each work on one imageId, and
 * getCursorLoader loads every stored row.
 */
package net.brisavik.android.kankou.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import java.lang.ref.WeakReference;

import net.brisavik.android.kankou.provider.RyoteiContract.ImageLiked;

public final class ImageLikedDao {

    private final WeakReference<Context> mContextRef;

    public ImageLikedDao(final Context context) {
        mContextRef = new WeakReference<Context>(context);
    }

    /**
     * True when at least one row has this imageId. All of ImageLiked.ALL_COLUMNS are queried,
     * although only the row count is used.
     */
    public boolean isExists(final String imageId) {
        final Context context = mContextRef.get();
        if (context != null) {
            final Cursor cursor = context.getContentResolver().query(
                    ImageLiked.CONTENT_URI,
                    ImageLiked.ALL_COLUMNS,
                    "imageId = ?", new String[]{imageId},
                    null);
            try {
                if (cursor.getCount() > 0) {
                    return true;
                }
            } finally {
                cursor.close();
            }
        }
        return false;
    }

    public void insert(final String imageId) {
        final Context context = mContextRef.get();
        if (context != null) {
            ContentValues values = new ContentValues();
            // Only imageId is set; insert performs no existence check of its own.
            values.put("imageId", imageId);
            context.getContentResolver().insert(ImageLiked.CONTENT_URI, values);
        }
    }

    public Loader<Cursor> getCursorLoader() {
        final Context context = mContextRef.get();
        if (context != null) {
            return new CursorLoader(context, ImageLiked.CONTENT_URI,
                    ImageLiked.ALL_COLUMNS, null, null,null);
        }
        return null;
    }

    private static final ContentValues[] EMPTY_ARRAY = new ContentValues[0];

}
