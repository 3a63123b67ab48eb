/*
 * Wraps a cursor with a reference count so several holders can share it, and the underlying cursor
 * closes only when the count drops to zero or below. Each retain adds one holder: with no retain a
 * single close closes the cursor, and after two retains two closes are needed.
 */
package net.brisavik.android.kankou.util;

import android.database.Cursor;
import android.database.CursorWrapper;

// Cursorを複数のCursorWrapperから参照されてもCursorをcloseさせないようにするためのクラス
public class ReferencedCursor extends CursorWrapper {

    protected final Cursor mCursor;
    private int mReferencedCount;

    public ReferencedCursor(Cursor cursor) {
        super(cursor);
        mCursor = cursor;
        mReferencedCount = 0;
    }

    // Cursorの参照数をカウントし、元のCursorを返す
    synchronized public Cursor retain() {
        // Returns the wrapped cursor itself, not this wrapper, so only closes made on this wrapper
        // lower the count.
        mReferencedCount++;
        return mCursor;
    }

    // 参照数を減らし、参照がなくなったらCursorを閉じる
    @Override
    synchronized public void close() {
        mReferencedCount--;
        if (mReferencedCount <= 0) {
            super.close();
        }
    }
}
