package calvizo.rid.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.google.gson.JsonArray;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import calvizo.MetaData;
import stubs.server.StandInServer;
import stubs.server.StandInSettings;

@RunWith(RobolectricTestRunner.class)
public class RidLogQueueTest {

    @Test
    public void eventsTheServerDidNotTakeAreKeptInLogsDatAndSentWithTheNext() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MetaData.put(app, "R2_RID_LOG_SERVER_URL", MetaData.unreachableUrl("rid"));
        // JalanKankouApplication.onCreate has run RidLog.init(app, false)

        // the first activity of the process sends the launch and the resume log
        Robolectric.buildActivity(Activity.class).setup();
        JSONArray logs = awaitLogs(app, 2);
        Set<String> actions = new HashSet<>();
        for (int i = 0; i < 2; i++) {
            actions.add(logs.getJSONObject(i).getJSONObject("event").getString("action"));
            assertEquals(1, logs.getJSONObject(i).getJSONObject("diagnostics").getInt("totalLaunchCount"));
        }
        assertEquals(new HashSet<>(Arrays.asList("launch", "resume")), actions);

        RidLog.sendLoginLogWithRID("ＴＡＲＯ@example.com");
        JSONObject login = awaitLogs(app, 3).getJSONObject(2);
        assertEquals("login", login.getJSONObject("event").getString("action"));
        assertEquals("__app", login.getJSONObject("event").getString("category"));
        // the login id goes encrypted, with its RSA-encrypted key and the IV
        assertNotNull(login.getString("rid"));
        assertNotNull(login.getString("secret"));
        assertEquals(16, login.getString("vector").length());

        // the next event, once the server answers, takes the kept ones along
        StandInServer server = StandInServer.shared();
        StandInSettings.point(app, server);
        int before = server.ridLogs().size();
        RidLog.sendLogoutLog();
        for (int i = 0; i < 300 && server.ridLogs().size() == before; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        JsonArray sent = server.ridLogs().get(before).getAsJsonArray("logs");
        assertEquals(4, sent.size());
        assertTrue(sent.get(3).toString().contains("logout"));
        synchronized (LogSendingTask.class) {
            assertNull(LogFileUtil.readLog(app));
        }
    }

    private static JSONArray awaitLogs(Application app, int count) throws Exception {
        for (int i = 0; i < 300; i++) {
            JSONObject saved;
            // the sending task reads and writes the file under this lock
            synchronized (LogSendingTask.class) {
                saved = LogFileUtil.readLog(app);
            }
            if (saved != null && saved.getJSONArray("logs").length() >= count) {
                return saved.getJSONArray("logs");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        throw new AssertionError("logs.dat does not hold " + count + " entries");
    }
}
