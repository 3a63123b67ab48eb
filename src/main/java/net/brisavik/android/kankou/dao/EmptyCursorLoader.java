/*
 * CursorLoader that logs any exception thrown while loading and returns null instead of letting it
 * escape.
 */
package net.brisavik.android.kankou.dao;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import net.brisavik.android.kankou.DebugLog;

/**
 * 読み込み中に例外が発生した場合は null を返すカーソルローダです.
 *
 */
public final class EmptyCursorLoader extends CursorLoader {

    private static final String TAG = "EmptyCursorLoader";

    public EmptyCursorLoader (Context context) {
        // Keeps only the application context, so an activity passed in is not retained by the
        // loader.
        super(context.getApplicationContext());
    }

    @Override
    public Cursor loadInBackground() {
        Cursor cursor = null;
        try {
            // 例外が発生する場合があるため例外処理を行う
            cursor = super.loadInBackground();
        } catch (Exception e) {
            // 例外が発生した場合は null を返します
            DebugLog.e(TAG, e.toString());
        }
        // Null here means the load failed or produced no cursor, so consumers of the result must
        // handle null.
        return cursor;
    }
}
