package net.brisavik.android.kankou.util;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.MatrixCursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Wraps a parent cursor and joins a child cursor to it: for the parent's current row,
 * {@link #getJoinedChildrenCursor()} gives the child rows whose key column equals the parent's
 * key column, sorted by the child's sort column (numerically when both values are numbers).
 */
public class SortedJoinCursor extends CursorWrapper {

    private final Cursor mParent;
    private final int mParentKeyIndex;
    private final Cursor mChild;
    private final Map<String, List<Integer>> mChildRows = new HashMap<>();

    public SortedJoinCursor(Cursor parent, int parentKeyIndex, Cursor child, int childKeyIndex, final int childSortIndex) {
        super(parent);
        mParent = parent;
        mParentKeyIndex = parentKeyIndex;
        mChild = child;
        final List<String> sortValues = new ArrayList<>();
        for (int i = 0; child.moveToPosition(i); i++) {
            String key = child.getString(childKeyIndex);
            sortValues.add(child.getString(childSortIndex));
            List<Integer> rows = mChildRows.get(key);
            if (rows == null) {
                rows = new ArrayList<>();
                mChildRows.put(key, rows);
            }
            rows.add(i);
        }
        Comparator<Integer> bySortColumn = new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                return compareValues(sortValues.get(a), sortValues.get(b));
            }
        };
        for (List<Integer> rows : mChildRows.values()) {
            Collections.sort(rows, bySortColumn);
        }
    }

    private static int compareValues(String a, String b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        try {
            return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
        } catch (NumberFormatException e) {
            return a.compareTo(b);
        }
    }

    /**
     * Closes nothing: the parent and the child belong to whoever passed them in, and the same
     * child is joined again to the next parent (RPlanRepoEditRecyclerAdapter closes the old join
     * while the new one reads the child).
     */
    @Override
    public void close() {
    }

    @Override
    public boolean isClosed() {
        return mChild.isClosed() || mParent.isClosed();
    }

    /**
     * @return the child rows of the parent's current row (possibly none), on its first row, or null
     *         when the parent is on no row
     */
    public Cursor getJoinedChildrenCursor() {
        if (mParent.isBeforeFirst() || mParent.isAfterLast()) {
            return null;
        }
        List<Integer> rows = mChildRows.get(mParent.getString(mParentKeyIndex));
        MatrixCursor joined = new MatrixCursor(mChild.getColumnNames());
        if (rows != null) {
            int columns = mChild.getColumnCount();
            for (int row : rows) {
                mChild.moveToPosition(row);
                Object[] values = new Object[columns];
                for (int c = 0; c < columns; c++) {
                    switch (mChild.getType(c)) {
                        case Cursor.FIELD_TYPE_INTEGER:
                            values[c] = mChild.getLong(c);
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            values[c] = mChild.getDouble(c);
                            break;
                        case Cursor.FIELD_TYPE_BLOB:
                            values[c] = mChild.getBlob(c);
                            break;
                        case Cursor.FIELD_TYPE_NULL:
                            values[c] = null;
                            break;
                        default:
                            values[c] = mChild.getString(c);
                    }
                }
                joined.addRow(values);
            }
        }
        // The callers read the first child row without moving to it.
        joined.moveToFirst();
        return joined;
    }
}
