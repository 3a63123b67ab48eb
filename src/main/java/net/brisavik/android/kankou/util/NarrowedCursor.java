package net.brisavik.android.kankou.util;

import android.database.Cursor;

public class NarrowedCursor extends ReferencedCursor {
    // Offset in the underlying cursor
    private final int mFrom;
    // Number of valid elements in our window
    private final int mCount;

    /**
     * Create a narrowed cursor from cursor.
     */
    public NarrowedCursor(Cursor cursor, int from, int count) {
        super(cursor);
        mFrom = from;
        mCount = count;

        // Move the underlying cursor to the start of the narrowed range.
        moveToPosition(0);
    }

    @Override
    public int getCount() {
        return mCount;
    }

    @Override
    public boolean moveToPosition(int position) {
        // Position is relative to the window, so with mFrom 10, position 2 moves the underlying
        // cursor to row 12.
        return super.moveToPosition(position + mFrom);
    }

    @Override
    public boolean moveToFirst() {
        return super.moveToPosition(mFrom);
    }

    @Override
    public boolean moveToLast() {
        // The last row of the window is mFrom + mCount - 1. For example, mFrom 10 and mCount 5
        // give row 14.
        return super.moveToPosition(mFrom + mCount - 1);
    }
}
