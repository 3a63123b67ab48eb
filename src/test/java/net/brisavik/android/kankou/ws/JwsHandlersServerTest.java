package net.brisavik.android.kankou.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import java.util.LinkedHashMap;

import jp.co.velravik.rs1.androidlib.jws.JwsHandler;

import net.brisavik.android.kankou.dao.ReviewsDao;
import net.brisavik.android.kankou.dao.TrainStationDao;
import net.brisavik.android.kankou.util.HandlerUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.server.StandInServer;
import stubs.server.StandInSettings;

/** The event detail and station search handlers, run by JwsTaskWrapper against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JwsHandlersServerTest {
    private Application app;
    private FragmentActivity activity;

    @Before
    public void pointAtServer() {
        app = RuntimeEnvironment.getApplication();
        StandInSettings.point(app, StandInServer.shared());
        // As the application does at its start.
        HandlerUtils.init(app);
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    private <H extends JwsHandler> H fetch(H handler, String... params) throws Exception {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i + 1 < params.length; i += 2) {
            map.put(params[i], params[i + 1]);
        }
        final Object[] done = new Object[1];
        new JwsTaskWrapper<H>(activity, handler, h -> done[0] = h).execute(map);
        for (int i = 0; i < 250 && done[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(done[0]);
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
    public void eventDetailWithItsReviewsSaved() throws Exception {
        ReviewsDao reviews = new ReviewsDao(app, "event-test");
        EventDetailJwsHandler detail = fetch(new EventDetailJwsHandler(reviews), "evt_id", "e013000001", "start", "1", "count", "3");
        assertEquals("隅田川花火大会", detail.result.eventName);
        assertEquals("東京23区内", detail.result.largeAreaName);
        assertEquals(Integer.valueOf(9), detail.result.visitMap.get(7));
        assertEquals(1, detail.result.pictures.size());
        assertEquals(1, count(reviews.query()));
    }

    @Test
    public void stationSearchByPartOfTheName() throws Exception {
        TrainStationJwsHandler stations = fetch(new TrainStationJwsHandler(new TrainStationDao(app, "station-test")),
                "stn_name", "上", "start", "1", "count", "100", "xml_ptn", "1");
        assertEquals(1, stations.total);
        assertEquals("上野駅", stations.list.get(0).getAsString("train_station_name"));
        assertEquals("L0001", stations.list.get(0).getAsString("train_line_code"));
    }
}
