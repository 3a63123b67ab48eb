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
    public int getPosition() {
        return super.getPosition() - mFrom;
    }

    @Override
    public boolean moveToPosition(int position) {
        // Position is relative to the window, so with mFrom 10, position 2 moves the underlying
        // cursor to row 12. A position outside the window leaves the cursor just before or just
        // after it, and returns false.
        if (position < 0 || position >= mCount) {
            super.moveToPosition(position < 0 ? mFrom - 1 : mFrom + mCount);
            return false;
        }
        return super.moveToPosition(position + mFrom);
    }

    @Override
    public boolean move(int offset) {
        return moveToPosition(getPosition() + offset);
    }

    @Override
    public boolean moveToNext() {
        return moveToPosition(getPosition() + 1);
    }

    @Override
    public boolean moveToPrevious() {
        return moveToPosition(getPosition() - 1);
    }

    @Override
    public boolean moveToFirst() {
        return moveToPosition(0);
    }

    @Override
    public boolean moveToLast() {
        // The last row of the window is mFrom + mCount - 1. For example, mFrom 10 and mCount 5
        // give row 14.
        return moveToPosition(mCount - 1);
    }

    @Override
    public boolean isFirst() {
        return mCount != 0 && getPosition() == 0;
    }

    @Override
    public boolean isLast() {
        return mCount != 0 && getPosition() == mCount - 1;
    }

    @Override
    public boolean isBeforeFirst() {
        return mCount == 0 || getPosition() < 0;
    }

    @Override
    public boolean isAfterLast() {
        return mCount == 0 || getPosition() >= mCount;
    }
}
