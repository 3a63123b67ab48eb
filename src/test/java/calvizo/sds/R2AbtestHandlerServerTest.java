package calvizo.sds;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.server.StandInServer;
import stubs.server.StandInSettings;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class R2AbtestHandlerServerTest {

    @Test
    public void fetchesTheDevicesTestCaseKeepsItAndWaitsADayBeforeAskingAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInSettings.point(app, StandInServer.shared());
        final boolean[] done = new boolean[1];

        assertTrue(R2AbtestHandler.init(app, new R2AbtestHandler.AbtestListener() {
            @Override
            public void onInitialized() {
                done[0] = true;
            }

            @Override
            public void onError(Exception e) {
                throw new AssertionError(e);
            }
        }));
        for (int i = 0; i < 300 && !done[0]; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        String testcase = R2AbtestHandler.getTestcase("T001");
        assertTrue(testcase, Arrays.asList("A", "B").contains(testcase));
        String saved = app.getSharedPreferences("sds-abtest", Context.MODE_PRIVATE).getAll().toString();
        assertTrue(saved, saved.contains("T001") && saved.contains(testcase));
        assertFalse(R2AbtestHandler.init(app));
    }
}
