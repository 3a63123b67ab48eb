/*
 * Stores and loads hotel search results through HotelSearch.Hotel.CONTENT_URI, partitioned by the
 * version string given to the constructor. bulkInsert writes that version into every row, and
 * delete and getCursorLoader select only rows with the same version, so each DAO instance sees and
 * clears only its own batch. Single-row insert, update and getCursorLoaderByID work by content or
 * _id and do not filter by version. Each method does nothing, or returns null or 0, once the
 * weakly held Context has been collected.
 */
package net.brisavik.android.kankou.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import java.lang.ref.WeakReference;
import java.util.List;

import net.brisavik.android.kankou.provider.RyoteiContract.HotelSearch;

public final class HotelSearchDao {

    public static final String[] HOTEL_PICTURE_URL_COLUMNS = new String[] {
            "pictureUrl1"     // url1
            , "pictureUrl2"     // url2
            , "pictureUrl3"     // url3
            , "pictureUrl4"     // url4
            , "pictureUrl5"     // url5
    };

    private final WeakReference<Context> mContextRef;

    private final String mVersion;

    public HotelSearchDao(final Context context, final String version) {
        mContextRef = new WeakReference<Context>(context);
        mVersion = version;
    }

    /**
     * Inserts values exactly as given, adding no version, and returns the provider's URI for the
     * new row.
     */
    public Uri insert(final ContentValues values) {
        final Context context = mContextRef.get();
        if (context != null) {
            return context.getContentResolver().insert(
                    HotelSearch.Hotel.CONTENT_URI, values);
        }
        return null;
    }

    public void bulkInsert(final List<ContentValues> values) {
        final Context context = mContextRef.get();
        if (context != null) {
            // Writes the version into the caller's own ContentValues objects, so they still carry
            // it after the call.
            for (ContentValues value: values) {
                value.put("version", mVersion);
            }
            context.getContentResolver().bulkInsert(
                    HotelSearch.Hotel.CONTENT_URI, values.toArray(EMPTY_ARRAY));
        }
    }

    /**
     * Returns the number of rows the provider reports as changed for this _id, or 0 when the
     * context is gone.
     */
    public int update(final long id, final ContentValues values) {
        final Context context = mContextRef.get();
        if (context != null) {
            return context.getContentResolver().update(
                    HotelSearch.Hotel.CONTENT_URI, values,
                    "_id = ?", new String[] { String.valueOf(id) });
        }
        return 0;
    }

    public void delete() {
        final Context context = mContextRef.get();
        if (context != null) {
            context.getContentResolver().delete(
                    HotelSearch.Hotel.CONTENT_URI,
                    "version = ?", new String[] { mVersion });
        }
    }

    private static final ContentValues[] EMPTY_ARRAY = new ContentValues[0];

    public Loader<Cursor> getCursorLoader() {
        final Context context = mContextRef.get();
        if (context != null) {
            return new CursorLoader(context,
                    HotelSearch.Hotel.CONTENT_URI, HotelSearch.Hotel.ALL_COLUMNS,
                    "version = ?", new String[] { mVersion }, null);
        }
        return null;
    }

    /**
     * Looks up a row by _id regardless of its version.
     */
    public Loader<Cursor> getCursorLoaderByID(final long id) {
        final Context context = mContextRef.get();
        if (context != null) {
            return new CursorLoader(context,
                    HotelSearch.Hotel.CONTENT_URI, HotelSearch.Hotel.ALL_COLUMNS,
                    "_id = ?", new String[] { String.valueOf(id) }, null);
        }
        return null;
    }
}
