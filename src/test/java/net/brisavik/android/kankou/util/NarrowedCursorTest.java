package net.brisavik.android.kankou.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.MatrixCursor;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NarrowedCursorTest {

    @Test
    public void iterationStaysInTheWindowWithPositionsRelativeToIt() {
        MatrixCursor rows = new MatrixCursor(new String[] { "_id" });
        for (int i = 0; i < 6; i++) {
            rows.addRow(new Object[] { i });
        }
        NarrowedCursor window = new NarrowedCursor(rows, 2, 3);

        window.moveToPosition(-1);
        List<Integer> seen = new ArrayList<>();
        while (window.moveToNext()) {
            assertEquals(seen.size(), window.getPosition());
            seen.add(window.getInt(0));
        }

        assertEquals(List.of(2, 3, 4), seen);
        assertTrue(window.isAfterLast());
        assertTrue(window.moveToLast());
        assertTrue(window.isLast());
    }
}
