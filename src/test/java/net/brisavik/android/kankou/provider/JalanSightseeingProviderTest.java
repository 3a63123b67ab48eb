package net.brisavik.android.kankou.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Arrays;

import net.brisavik.android.kankou.dao.EventBookmarkDao;
import net.brisavik.android.kankou.dao.LargeAreaDao;
import net.brisavik.android.kankou.dao.MajorCityDao;
import net.brisavik.android.kankou.dao.MainTrainStationDao;
import net.brisavik.android.kankou.dao.PostReviewsDao;
import net.brisavik.android.kankou.dao.PrefectureDao;
import net.brisavik.android.kankou.dao.SightseeingDao;
import net.brisavik.android.kankou.dao.SightseeingHistoryDao;
import net.brisavik.android.kankou.dao.SpotBookmarkDao;
import net.brisavik.android.kankou.model.EventDetail;
import net.brisavik.android.kankou.model.SpotDetail;
import net.brisavik.android.kankou.ws.AreaJwsHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JalanSightseeingProviderTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static int count(Cursor c) {
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    @Test
    public void newDatabaseServesTheMasterDataOfTheAssets() {
        PrefectureDao prefectures = new PrefectureDao(app);
        assertEquals("130000", prefectures.getPrefectureCodeByPrefectureName("東京"));
        assertEquals("箱根", new LargeAreaDao(app).getLargeAreaNameByLargeAreaCode("140500"));
        // Without a projection the prefecture list starts with the major cities.
        Cursor all = app.getContentResolver().query(Prefectures.CONTENT_URI, null, null, null, null);
        assertEquals(3 + 4, count(all));
        Cursor tokyo = new MajorCityDao(app).queryByMajorCityCode("91");
        assertTrue(tokyo.moveToFirst());
        assertEquals("東京23区内", tokyo.getString(2));
        tokyo.close();
        Cursor stations = new MainTrainStationDao(app).queryByMainTrainAreaCode("A05");
        assertEquals(2, count(stations));
        // The main prefectures come first, then every prefecture.
        assertEquals(3 + 4, count(app.getContentResolver().query(MainPrefectures.CONTENT_URI, null, null, null, null)));
        assertEquals(10, count(app.getContentResolver().query(SpotMiddleGenre.CONTENT_URI, null, null, null, null)));
    }

    @Test
    public void areaBulkInsertReplacesTheAreaMaster() {
        AreaJwsHandler handler = new AreaJwsHandler();
        handler.startDocument();
        ContentValues region = new ContentValues();
        region.put("region_code", "09");
        region.put("region_name", "沖縄");
        ContentValues pref = new ContentValues();
        pref.put("region_code", "09");
        pref.put("prefecture_code", "470000");
        pref.put("prefecture_name", "沖縄");
        ArrayList<ContentValues> rows = new ArrayList<>();
        rows.add(pref);
        rows.add(region);

        assertEquals(2, new PrefectureDao(app).insert(rows));

        assertEquals("470000", new PrefectureDao(app).getPrefectureCodeByPrefectureName("沖縄"));
        assertNull(new PrefectureDao(app).getPrefectureCodeByPrefectureName("東京"));
        assertNull(new LargeAreaDao(app).getLargeAreaNameByLargeAreaCode("140500"));
    }

    @Test
    public void spotBookmarkIsStoredWithItsPicturesAndDeleted() {
        SpotBookmarkDao dao = new SpotBookmarkDao(app);
        SpotDetail spot = new SpotDetail();
        spot.spotId = "0130000001";
        spot.spotName = "浅草寺";
        spot.prefectureName = "東京";
        spot.largeAreaName = "東京23区内";
        spot.exLrgGenre = "01";
        spot.pictures = new ArrayList<>();
        spot.pictures.add(new jp.co.velravik.rs1.androidlib.commons.NameValueBean("雷門", "http://img.example/1.jpg"));
        spot.facility.put("駐車場", "なし");

        dao.insert(spot);

        assertTrue(dao.isExists("0130000001"));
        assertEquals(1, dao.count());
        SpotDetail read = dao.findBySpotId("0130000001");
        assertEquals("浅草寺", read.spotName);
        assertEquals("http://img.example/1.jpg", read.pictures.get(0).value);
        assertEquals("なし", read.facility.get("駐車場"));
        dao.deleteBySpotId("0130000001");
        assertFalse(dao.isExists("0130000001"));
    }

    @Test
    public void eventBookmarksKeepTheirPicturesInOrderAndAreDeletedByIds() {
        EventBookmarkDao dao = new EventBookmarkDao(app);
        EventDetail event = new EventDetail();
        event.eventId = "e013000001";
        event.eventName = "隅田川花火大会";
        event.prefectureName = "東京";
        event.largeAreaName = "東京23区内";
        event.pictures = new ArrayList<>();
        event.pictures.add(new jp.co.velravik.rs1.androidlib.commons.NameValueBean("打ち上げ", "https://img.example/1.jpg"));
        event.pictures.add(new jp.co.velravik.rs1.androidlib.commons.NameValueBean("屋形船", "https://img.example/2.jpg"));
        EventDetail other = new EventDetail();
        other.eventId = "e026000001";
        other.eventName = "祇園祭";
        other.prefectureName = "京都";
        other.largeAreaName = "京都市";

        dao.insert(other);
        dao.insert(event);

        assertEquals(2, dao.count());
        EventDetail read = dao.findByEventId("e013000001");
        assertEquals("隅田川花火大会", read.eventName);
        assertEquals("屋形船", read.pictures.get(1).name);
        assertEquals("https://img.example/2.jpg", read.pictures.get(1).value);
        // The favourites list: one section header per prefecture, in prefecture code order.
        dao.updateHeader();
        Cursor list = dao.query();
        assertTrue(list.moveToFirst());
        assertEquals("東京", list.getString(1));
        assertTrue(list.moveToNext());
        assertEquals("京都", list.getString(1));
        list.close();
        dao.deleteByEventIds(new ArrayList<>(Arrays.asList("e013000001", "e026000001")));
        assertEquals(0, dao.count());
    }

    @Test
    public void searchResultsAreKeptPerSearchVersion() {
        ContentValues kinkakuji = new ContentValues();
        kinkakuji.put("kankou_code", "0260000002");
        kinkakuji.put("kankou_name", "金閣寺");
        kinkakuji.put("prefecture_name", "京都");
        kinkakuji.put("large_area_name", "京都市");
        ContentValues asakusa = new ContentValues();
        asakusa.put("kankou_code", "0130000001");
        asakusa.put("kankou_name", "浅草寺");
        asakusa.put("prefecture_name", "東京");
        asakusa.put("large_area_name", "東京23区内");
        SightseeingDao kyoto = new SightseeingDao(app, "kyoto");
        SightseeingDao tokyo = new SightseeingDao(app, "tokyo");

        kyoto.insert(Arrays.asList(kinkakuji));
        tokyo.insert(Arrays.asList(asakusa));
        kyoto.delete();

        assertEquals(0, count(kyoto.query()));
        Cursor c = tokyo.query();
        assertTrue(c.moveToFirst());
        assertEquals("浅草寺", c.getString(SightseeingDao.COL_SIGHTSEEING_NAME));
        c.close();
    }

    @Test
    public void browsingHistoryDropsItsOldestEntry() {
        SightseeingHistoryDao dao = new SightseeingHistoryDao(app);
        ContentValues kinkakuji = new ContentValues();
        kinkakuji.put("kankou_code", "0260000002");
        kinkakuji.put("kankou_name", "金閣寺");
        dao.persist(kinkakuji);
        // Browsed long before.
        ContentValues earlier = new ContentValues();
        earlier.put("browse_datetime", "2000-01-01 00:00:00000");
        app.getContentResolver().update(SightseeingHistorys.CONTENT_URI, earlier, "kankou_code = ?", new String[] { "0260000002" });
        ContentValues asakusa = new ContentValues();
        asakusa.put("kankou_code", "0130000001");
        asakusa.put("kankou_name", "浅草寺");
        dao.persist(asakusa);

        dao.removeOldestData();

        assertFalse(dao.isExists("0260000002"));
        assertEquals(1, dao.count());
        Cursor c = dao.query();
        assertTrue(c.moveToFirst());
        assertEquals("浅草寺", c.getString(SightseeingHistoryDao.COL_SIGHTSEEING_NAME));
        c.close();
    }

    private static ContentValues draft(String spotId, String comment, long registered) {
        ContentValues values = new ContentValues();
        values.put("sight_seeing_type", "1");
        values.put("sight_seeing_id", spotId);
        values.put("comment", comment);
        values.put("register_date", registered);
        return values;
    }

    @Test
    public void reviewDraftsAreOnePerSpotAndExpireAfter30Days() {
        PostReviewsDao dao = new PostReviewsDao(app);
        long now = System.currentTimeMillis();
        dao.insert(draft("0130000001", "下書き", now));
        dao.insert(draft("0130000001", "書き直し", now));
        dao.insert(draft("0260000001", "古い下書き", now - 40L * 24 * 60 * 60 * 1000));

        assertEquals(1, dao.deleteOverDays());

        Cursor c = dao.queryBySightSeeingId("1", "0130000001");
        assertTrue(c.moveToFirst());
        assertEquals("書き直し", c.getString(c.getColumnIndex("comment")));
        assertEquals(1, c.getCount());
        c.close();
        assertEquals(0, count(dao.queryBySightSeeingId("1", "0260000001")));
    }

    @Test
    public void upgradeFromVersion8KeepsBookmarksAndSwitchesThemToHttps() {
        SpotBookmarkDao dao = new SpotBookmarkDao(app);
        SpotDetail spot = new SpotDetail();
        spot.spotId = "0260000001";
        spot.spotName = "清水寺";
        spot.prefectureName = "京都";
        spot.largeAreaName = "京都市";
        spot.pictureURL = "http://img.example/kiyomizu.jpg";
        dao.insert(spot);
        // An install of version 8: the same file, older version number.
        JalanSightseeingDatabase helper = new JalanSightseeingDatabase(app);
        SQLiteDatabase db = helper.getWritableDatabase();
        db.setVersion(8);
        helper.close();

        SQLiteDatabase upgraded = new JalanSightseeingDatabase(app).getWritableDatabase();

        assertEquals(9, upgraded.getVersion());
        Cursor c = upgraded.query("bookmark_spot", new String[] { "spot_name", "picture_url" }, null, null, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals("清水寺", c.getString(0));
        assertEquals("https://img.example/kiyomizu.jpg", c.getString(1));
        c.close();
    }

    @Test
    public void upgradeFromVersion2KeepsTheEventBookmarksAddressAndAccess() {
        EventDetail event = new EventDetail();
        event.eventId = "e013000001";
        event.eventName = "隅田川花火大会";
        event.prefectureName = "東京";
        event.largeAreaName = "東京23区内";
        event.address = "東京都台東区";
        event.access = "浅草駅から徒歩5分";
        new EventBookmarkDao(app).insert(event);
        JalanSightseeingDatabase helper = new JalanSightseeingDatabase(app);
        helper.getWritableDatabase().setVersion(2);
        helper.close();

        SQLiteDatabase upgraded = new JalanSightseeingDatabase(app).getWritableDatabase();

        Cursor c = upgraded.query("bookmark_event", new String[] { "address", "access" }, null, null, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals("東京都台東区", c.getString(0));
        assertEquals("浅草駅から徒歩5分", c.getString(1));
        c.close();
    }

    @Test
    public void upgradeFromVersion8SwitchesTheSiteUrlsInThePreferencesToHttps() {
        SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(app);
        defaults.edit().putString("top_url", "http://www.jalan.net/kankou/").commit();
        SharedPreferences other = app.getSharedPreferences("site", Context.MODE_PRIVATE);
        other.edit().putString("spot_url", "http://www.d1.jalan.net/kankou/spt_0260000001/").putString("map_url", "http://maps.example/").commit();
        JalanSightseeingDatabase helper = new JalanSightseeingDatabase(app);
        helper.getWritableDatabase().setVersion(8);
        helper.close();

        new JalanSightseeingDatabase(app).getWritableDatabase();

        assertEquals("https://www.jalan.net/kankou/", defaults.getString("top_url", null));
        assertEquals("https://www.d1.jalan.net/kankou/spt_0260000001/", other.getString("spot_url", null));
        assertEquals("http://maps.example/", other.getString("map_url", null));
    }
}
