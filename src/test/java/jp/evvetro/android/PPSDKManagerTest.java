package jp.evvetro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import jp.evvetro.android.logger.PPLogger;
import jp.evvetro.android.obfuscated.device.DeviceId;
import stubs.server.StandInServer;
import stubs.server.StandInSettings;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PPSDKManagerTest {

    static final class Listener implements PPSDKManagerListener {
        volatile Integer result;

        @Override
        public void onSuccessServiceStart() {
            result = 0;
        }

        @Override
        public void onFailureServiceStart(int errorCode) {
            result = errorCode;
        }
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 3000 && !done.call(); i++) {
            Thread.sleep(10);
            try {
                shadowOf(Looper.getMainLooper()).idle();
            } catch (IllegalStateException finishedTwice) {
                // Robolectric finishes an ordered broadcast sent from a background thread once more on
                // the main looper; the broadcast itself was delivered.
                if (!"Broadcast already finished".equals(finishedTwice.getMessage())) {
                    throw finishedTwice;
                }
            }
        }
    }

    @Test
    public void serviceStartFetchesTokenStartsLoggerAndStopUndoesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServer server = StandInServer.shared();
        StandInSettings.point(app, server);
        final Listener listener = new Listener();

        PPSDKManager.serviceStartWithAppId(app, "IF-KNK-00001", listener);
        waitFor(() -> listener.result != null && PPLogger.getLogger(app).getStartFlag());

        assertEquals(Integer.valueOf(0), listener.result);
        assertTrue(PPSDKManager.isServiceStarted(app));
        assertTrue(PPLogger.getLogger(app).getStartFlag());
        assertTrue(server.requests.stream().anyMatch(r -> r.path.equals("/api/gettoken/")));

        PPSDKManager.serviceStop(app);
        waitFor(() -> !PPSDKManager.isServiceStarted(app));
        assertFalse(PPSDKManager.isServiceStarted(app));
        assertFalse(PPLogger.getLogger(app).getStartFlag());
    }

    @Test
    public void serviceStartWithoutKeyFailsWith1001AndWithAnUnknownKeyWith1003() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final Listener listener = new Listener();

        PPSDKManager.serviceStartWithAppId(app, "", listener);
        waitFor(() -> listener.result != null);

        assertEquals(Integer.valueOf(1001), listener.result);
        assertFalse(PPSDKManager.isServiceStarted(app));

        StandInSettings.point(app, StandInServer.shared());
        // A token that an earlier start left would spare the fetch.
        DeviceId.getInstance(app).sessionToken = null;
        final Listener unknown = new Listener();
        PPSDKManager.serviceStartWithAppId(app, "IF-XXX-99999", unknown);
        waitFor(() -> unknown.result != null);

        assertEquals(Integer.valueOf(1003), unknown.result);
        assertFalse(PPSDKManager.isServiceStarted(app));
    }
}
