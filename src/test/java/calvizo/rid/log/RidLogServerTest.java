package calvizo.rid.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.server.StandInServer;
import stubs.server.StandInSettings;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RidLogServerTest {

    @Test
    public void logoutLogIsPostedToTheLogServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServer server = StandInServer.shared();
        StandInSettings.point(app, server);
        int before = server.ridLogs().size();

        assertTrue(RidLog.init(app, false));
        RidLog.sendLogoutLog();
        for (int i = 0; i < 200 && server.ridLogs().size() == before; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(before + 1, server.ridLogs().size());
        JsonObject batch = server.ridLogs().get(before);
        assertEquals(1, batch.getAsJsonArray("logs").size());
        assertTrue(batch.getAsJsonArray("logs").get(0).toString().contains("logout"));
    }
}
