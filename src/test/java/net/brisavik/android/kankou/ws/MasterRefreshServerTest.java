package net.brisavik.android.kankou.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import calvizo.sds.R2ExceptionHandler;

import jp.co.velravik.rs1.androidlib.jws.JwsHandler;
import jp.co.velravik.rs1.androidlib.jws.JwsTask;

import net.brisavik.android.kankou.TestHost;
import net.brisavik.android.kankou.activity.SplashActivity;
import net.brisavik.android.kankou.activity.TopActivity_;
import net.brisavik.android.kankou.dao.CampaignDao;
import net.brisavik.android.kankou.dao.PrefectureDao;
import net.brisavik.android.kankou.dao.ReviewsDao;
import net.brisavik.android.kankou.dao.TrainLineDao;
import net.brisavik.android.kankou.dao.TrainStationDao;
import net.brisavik.android.kankou.provider.RyoteiContract;
import net.brisavik.android.kankou.provider.TrainStations;
import net.brisavik.android.kankou.util.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StandInServer;
import stubs.server.StandInSettings;

/**
 * The master refreshers: each JWS handler run through the app's task against the stand-in server,
 * writing its tables; and as Splash and Top start them (settings, Ryotei master info, campaigns,
 * pickup).
 */
@RunWith(RobolectricTestRunner.class)
public class MasterRefreshServerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private FragmentActivity activity;

    @Before
    public void setUp() {
        StandInSettings.point(app, StandInServer.shared());
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    private <H extends JwsHandler> H run(H handler, LinkedHashMap<String, String> params) throws InterruptedException {
        final Object[] done = new Object[1];
        new JwsTaskWrapper<H>(activity, handler, new JwsTask.Callback<H>() {
            @Override
            public void onJwsTaskFinished(H finished) {
                done[0] = finished;
            }
        }).execute(params);
        for (int i = 0; i < 250 && done[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("no reply", done[0]);
        assertEquals(200, handler.httpStatusCode);
        return handler;
    }

    private static int count(Cursor c) {
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    @Test
    public void areasReplaceTheAreaMasterAndStampTheUpdate() throws Exception {
        assertTrue(SharedPreferencesUtils.isNeedUpdate(app, SharedPreferencesUtils.AREA_UPDATE_KEY));

        run(new AreaJwsHandler(app), new LinkedHashMap<String, String>());

        assertEquals("260000", new PrefectureDao(app).getPrefectureCodeByPrefectureName("京都"));
        assertFalse(SharedPreferencesUtils.isNeedUpdate(app, SharedPreferencesUtils.AREA_UPDATE_KEY));
    }

    @Test
    public void trainLinesAreStoredPerPrefecture() throws Exception {
        run(new TrainLineJwsHandler(app), new LinkedHashMap<String, String>());

        assertEquals(2, count(new TrainLineDao(app).queryByPrefectureCode("130000")));
        assertEquals("260000", new TrainLineDao(app).getPrefectureCodeByTrainLineCode("L0003"));
    }

    @Test
    public void stationsOfALineAreStoredUnderTheSearchVersion() throws Exception {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("rsn_cd", "L0001");
        params.put("start", "1");
        params.put("count", "100");

        TrainStationJwsHandler handler = run(new TrainStationJwsHandler(new TrainStationDao(app, "v1")), params);

        assertEquals(2, handler.total);
        Cursor c = app.getContentResolver().query(TrainStations.CONTENT_URI, new String[] { "train_station_name", "x" },
                "_version = ? AND train_line_code = ?", new String[] { "v1", "L0001" }, "train_station_code");
        assertTrue(c.moveToFirst());
        assertEquals("東京駅", c.getString(0));
        assertEquals(139 * 3600000 + 45 * 60000 + 56000, c.getInt(1));
        assertEquals(2, c.getCount());
        c.close();
    }

    @Test
    public void appSettingsAndCampaignsAreParsed() throws Exception {
        AppSettingsJwsHandler settings = run(new AppSettingsJwsHandler(app), new LinkedHashMap<String, String>());
        CampaignHandler campaigns = run(new CampaignHandler(app), new LinkedHashMap<String, String>());

        assertEquals(3, settings.settings.size());
        assertEquals("Coupon", settings.settings.get(1).mName);
        assertEquals("1", settings.settings.get(1).mStatus);
        assertEquals("1", settings.settings.get(1).mParams.getAsString(AppSettingsJwsHandler.KOINOSHIMA_BANNER));
        assertEquals(2, campaigns.campaignValues.size());
    }

    @Test
    public void eventDetailIsParsedAndItsReviewsStored() throws Exception {
        ReviewsDao reviews = new ReviewsDao(app, "e1");
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("evt_id", "e013000001");
        params.put("start", "1");
        params.put("count", "20");

        EventDetailJwsHandler handler = run(new EventDetailJwsHandler(reviews), params);

        assertEquals("隅田川花火大会", handler.result.eventName);
        assertEquals("東京", handler.result.prefectureName);
        assertEquals(1, count(reviews.query()));
    }
    private int rows(android.net.Uri uri, String selection, String... args) {
        return count(app.getContentResolver().query(uri, null, selection, args, null));
    }

    @Test
    public void splashStoresTheServiceSettingsAndRenewsTheRyoteiMasterInfo() throws Exception {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        try {
            splashRenewsTheMasterInfo();
        } finally {
            forgetTheCrashReporter(before);
        }
    }

    /** Splash installs the crash reporter once per process: this leaves the process as it was. */
    private static void forgetTheCrashReporter(Thread.UncaughtExceptionHandler before) throws Exception {
        Field installed = R2ExceptionHandler.class.getDeclaredField("sExceptionHandler");
        installed.setAccessible(true);
        installed.set(null, null);
        Thread.setDefaultUncaughtExceptionHandler(before);
    }

    private void splashRenewsTheMasterInfo() {
        // The master info bundled with the app is version 0; each mode the server gives replaces it.
        assertEquals(22, rows(RyoteiContract.RMasterInfo.CONTENT_URI, "_version = ?", "0"));

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestHost.waitFor(() -> rows(RyoteiContract.RMasterInfo.CONTENT_URI, "_version = ?", "0") == 0
                && !SharedPreferencesUtils.isNeedUpdateRMasterInfo(app));
        // Its timer to Top stops here: the next test's process stays quiet.
        splash.finish();

        assertEquals(0, rows(RyoteiContract.RMasterInfo.CONTENT_URI, "_version = ?", "0"));
        assertEquals(5, rows(RyoteiContract.RMasterInfo.CONTENT_URI, "Mode = ?", "4"));
        // Coupon is on with its banner, Fox is off (stand-in data set).
        assertTrue(SharedPreferencesUtils.isCouponAvailable(app));
        assertTrue(SharedPreferencesUtils.isKoinoshimaBannerEnable(app));
        assertFalse(SharedPreferencesUtils.isFoxAvailable(app));
    }

    /** A mode the server fails to give keeps the master info it had; the modes it gave replace theirs once. */
    @Test
    public void splashKeepsTheMasterInfoOfAModeTheServerFails() throws Exception {
        android.net.Uri masterInfo = RyoteiContract.RMasterInfo.CONTENT_URI;
        JsonObject masters = StandInServer.shared().data().getAsJsonObject("masterInfo");
        JsonElement transport = masters.remove("4");
        // The master info outlives the test in the process's database: it is put back after.
        List<ContentValues> kept = new ArrayList<>();
        long last = 0;
        Cursor c = app.getContentResolver().query(masterInfo, null, null, null, null);
        while (c.moveToNext()) {
            ContentValues row = new ContentValues();
            DatabaseUtils.cursorRowToContentValues(c, row);
            kept.add(row);
            last = Math.max(last, row.getAsLong("_id"));
        }
        c.close();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        try {
            int transportRows = rows(masterInfo, "Mode = ?", "4");
            String old = String.valueOf(last);
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            TestHost.waitFor(() -> rows(masterInfo, "Mode != ? AND _id <= ?", "4", old) == 0);
            splash.finish();

            assertEquals(0, rows(masterInfo, "Mode != ? AND _id <= ?", "4", old));
            assertEquals(masters.getAsJsonArray("1").size(), rows(masterInfo, "Mode = ?", "1"));
            assertTrue(transportRows > 0);
            assertEquals(transportRows, rows(masterInfo, "Mode = ?", "4"));
        } finally {
            masters.add("4", transport);
            app.getContentResolver().delete(masterInfo, null, null);
            app.getContentResolver().bulkInsert(masterInfo, kept.toArray(new ContentValues[0]));
            forgetTheCrashReporter(before);
        }
    }

    @Test
    public void topStoresTheCampaignsAndFallsBackToTheBundledPickup() {
        // The settings host does not answer: the pickup request fails.
        app.getApplicationInfo().metaData.putString("SETTINGS_SERVER_AUTHORITY", "127.0.0.1:1");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("SETTINGS_SERVER_AUTHORITY", "127.0.0.1:1");

        Robolectric.buildActivity(TopActivity_.class).setup();
        TestHost.waitFor(() -> rows(RyoteiContract.RPickup.CONTENT_URI, "_version = ?", "current") > 0
                && count(new CampaignDao(app).query("20991231 23:59")) > 0);

        Set<String> words = new HashSet<>();
        Cursor pickup = app.getContentResolver().query(RyoteiContract.RPickup.CONTENT_URI, new String[] { "word", "picture_url" },
                "_version = ?", new String[] { "current" }, null);
        while (pickup.moveToNext()) {
            words.add(pickup.getString(0));
            assertTrue(pickup.getString(1), pickup.getString(1).startsWith("https://www.guide.example/"));
        }
        pickup.close();
        assertEquals(new HashSet<>(java.util.Arrays.asList("温泉", "寺", "夜景")), words);
        Cursor campaigns = new CampaignDao(app).query("20991231 23:59");
        assertEquals(2, campaigns.getCount());
        campaigns.close();
    }
}
