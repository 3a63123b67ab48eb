/*
 * Stand-in for com.tojc.ormlite.android's OrmLiteSimpleContentProvider (ormlite-content-provider,
 * not served): a ContentProvider that routes each URI through its MatcherController to a
 * @DatabaseTable table (an ITEM URI's last segment is the row's _id) and does the database work on
 * the served ormlite-android open helper that getHelperClass names.
 */
package com.tojc.ormlite.android;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.tojc.ormlite.android.framework.MatcherController;

public abstract class OrmLiteSimpleContentProvider<T extends OrmLiteSqliteOpenHelper> extends ContentProvider {

    private MatcherController mMatcherController;
    private T mHelper;

    protected abstract Class<T> getHelperClass();

    protected void setMatcherController(MatcherController matcherController) {
        mMatcherController = matcherController;
    }

    public synchronized T getHelper() {
        if (mHelper == null) {
            mHelper = OpenHelperManager.getHelper(getContext(), getHelperClass());
        }
        return mHelper;
    }

    private MatcherController.Pattern match(Uri uri) {
        return mMatcherController.match(uri);
    }

    /** The selection narrowed to the URI's row when the pattern names one row. */
    private static String where(MatcherController.Pattern pattern, String selection) {
        if (!pattern.item) {
            return selection;
        }
        return selection == null || selection.length() == 0 ? "_id = ?" : "_id = ? AND (" + selection + ")";
    }

    private static String[] whereArgs(MatcherController.Pattern pattern, Uri uri, String[] selectionArgs) {
        if (!pattern.item) {
            return selectionArgs;
        }
        String[] args = new String[1 + (selectionArgs == null ? 0 : selectionArgs.length)];
        args[0] = uri.getLastPathSegment();
        if (selectionArgs != null) {
            System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
        }
        return args;
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    @Override
    public String getType(Uri uri) {
        return match(uri).mimeType;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatcherController.Pattern pattern = match(uri);
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(pattern.table);
        Cursor cursor = builder.query(getHelper().getReadableDatabase(), projection, where(pattern, selection),
                whereArgs(pattern, uri, selectionArgs), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        MatcherController.Pattern pattern = match(uri);
        long id = getHelper().getWritableDatabase().insert(pattern.table, null, values);
        if (id < 0) {
            return null;
        }
        Uri inserted = ContentUris.withAppendedId(pattern.contentUri, id);
        notifyChange(inserted);
        return inserted;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        MatcherController.Pattern pattern = match(uri);
        SQLiteDatabase db = getHelper().getWritableDatabase();
        int count = 0;
        db.beginTransaction();
        try {
            for (ContentValues value : values) {
                if (db.insert(pattern.table, null, value) >= 0) {
                    count++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        MatcherController.Pattern pattern = match(uri);
        int count = getHelper().getWritableDatabase().update(pattern.table, values, where(pattern, selection),
                whereArgs(pattern, uri, selectionArgs));
        if (count >= 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        MatcherController.Pattern pattern = match(uri);
        int count = getHelper().getWritableDatabase().delete(pattern.table, where(pattern, selection),
                whereArgs(pattern, uri, selectionArgs));
        if (count >= 0) {
            notifyChange(uri);
        }
        return count;
    }
}
