package net.brisavik.android.kankou.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import net.brisavik.android.kankou.dao.RMasterInfoDao;
import net.brisavik.android.kankou.dao.RyoteiSearchDao;
import net.brisavik.android.kankou.rest.RyoteiSearch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RyoteiProviderTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static ContentValues ryotei(String id, String title) {
        RyoteiSearch.Ryotei r = new RyoteiSearch.Ryotei();
        r.ryoteiId = id;
        r.title = title;
        ContentValues values = RyoteiContract.RyoteiSearch.Ryotei.createContentValues(r);
        values.remove(RyoteiContract.RyoteiSearch.Ryotei._ID);
        return values;
    }

    @Test
    public void ryoteiRowsGoThroughInsertBulkInsertQueryUpdateAndDelete() {
        RyoteiSearchDao dao = new RyoteiSearchDao(app, "v1");
        ContentValues single = ryotei("R0001", "紅葉の京都");
        single.put(RyoteiContract.RyoteiSearch.Ryotei.VERSION, "v1");
        Uri inserted = dao.insert(single);
        assertNotNull(inserted);
        List<ContentValues> more = new ArrayList<>();
        more.add(ryotei("R0002", "浅草さんぽ"));
        more.add(ryotei("R0003", "箱根の湯"));
        dao.bulkInsert(more);
        new RyoteiSearchDao(app, "v2").bulkInsert(new ArrayList<>(java.util.Collections.singletonList(ryotei("R0009", "別の版"))));

        Cursor c = dao.query();
        assertEquals(3, c.getCount());
        c.close();

        ContentValues change = new ContentValues();
        change.put(RyoteiContract.RyoteiSearch.Ryotei.TITLE, "紅葉の京都 東山");
        assertEquals(1, dao.update(ContentUris.parseId(inserted), change));
        assertEquals(1, dao.deleteByRyoteiId("R0002"));

        c = dao.query();
        List<String> titles = new ArrayList<>();
        while (c.moveToNext()) {
            titles.add(RyoteiContract.RyoteiSearch.Ryotei.loadFromCursor(c).title);
        }
        c.close();
        assertEquals(2, titles.size());
        assertTrue(titles.contains("紅葉の京都 東山"));
        assertTrue(titles.contains("箱根の湯"));
        // The other version's rows are left alone.
        c = new RyoteiSearchDao(app, "v2").query();
        assertEquals(1, c.getCount());
        c.close();
    }

    @Test
    public void newDatabaseHoldsTheMasterInfoOfTheAsset() {
        Cursor companions = new RMasterInfoDao(app, "1").query();
        assertEquals(4, companions.getCount());
        companions.close();
        Cursor transport = new RMasterInfoDao(app, "4").query();
        assertTrue(transport.moveToFirst());
        assertEquals(5, transport.getCount());
        transport.close();
    }
}
