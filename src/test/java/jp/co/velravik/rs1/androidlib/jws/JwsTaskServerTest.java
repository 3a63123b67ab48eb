package jp.co.velravik.rs1.androidlib.jws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.util.LinkedHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.server.StandInServer;
import stubs.server.StandInSettings;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JwsTaskServerTest {

    @Test
    @SuppressWarnings("unchecked")
    public void getsTheAreaXmlWithTheKeyAndParsesItIntoTheHandler() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServer server = StandInServer.shared();
        StandInSettings.point(app, server);
        final AreaHandler[] done = new AreaHandler[1];

        new JwsTask<AreaHandler>(app, new AreaHandler(), "the-key", null, handler -> done[0] = handler)
                .execute(new LinkedHashMap<String, String>());
        for (int i = 0; i < 200 && done[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(200, done[0].httpStatusCode);
        // Hokkaido, Tokyo, Kanagawa and Kyoto, in the server's order, with their large areas.
        assertEquals(4, done[0].prefectures.size());
        assertEquals("130000", done[0].prefectures.get(1).value);
        assertEquals("東京", done[0].prefectures.get(1).name);
        assertEquals("箱根", done[0].largeAreaMap.get("140000").get(0).name);
        StandInServer.Req sent = null;
        for (StandInServer.Req r : server.requests) {
            if (r.path.equals("/APICommon/AreaSearch/V1/")) {
                sent = r;
            }
        }
        assertFalse(sent.p("key").isEmpty());
    }
}
