package net.brisavik.android.kankou.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.database.Cursor;
import android.database.MatrixCursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SortedJoinCursorTest {

    @Test
    public void eachParentRowGetsItsChildrenInSortOrder() {
        MatrixCursor cassettes = new MatrixCursor(new String[] { "_id", "_version", "ryoteiId", "cassetteId" });
        cassettes.addRow(new Object[] { 1, "v", "R1", "C1" });
        cassettes.addRow(new Object[] { 2, "v", "R1", "C2" });
        MatrixCursor images = new MatrixCursor(new String[] { "_id", "cassetteId", "_version", "imageOrder" });
        images.addRow(new Object[] { 10, "C1", "v", 10 });
        images.addRow(new Object[] { 11, "C2", "v", 1 });
        images.addRow(new Object[] { 12, "C1", "v", 2 });

        SortedJoinCursor joined = new SortedJoinCursor(cassettes, 3, images, 1, 3);

        joined.moveToPosition(0);
        Cursor first = joined.getJoinedChildrenCursor();
        assertEquals(2, first.getCount());
        first.moveToFirst();
        // 2 before 10: the order column is compared as a number.
        assertEquals(12, first.getInt(0));
        joined.moveToPosition(1);
        Cursor second = joined.getJoinedChildrenCursor();
        assertEquals(1, second.getCount());
        joined.close();
        assertFalse(cassettes.isClosed());
    }
}
