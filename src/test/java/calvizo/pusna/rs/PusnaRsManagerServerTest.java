package calvizo.pusna.rs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.server.StandInServer;
import stubs.server.StandInSettings;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PusnaRsManagerServerTest {

    /** Runs the work that the manager handed to its service. */
    private static void runStartedService(Application app, String action) {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(action, intent.getAction());
        Robolectric.buildService(PusnaRsIntentService.class, intent).create().get().onHandleIntent(intent);
    }

    @Test
    public void registersSendsAndUnregistersTheDeviceWithTheBackend() {
        Application app = RuntimeEnvironment.getApplication();
        StandInServer server = StandInServer.shared();
        StandInSettings.point(app, server);
        PusnaRsManager manager = PusnaRsManager.getInstance(app);

        // a first init whose service cannot start (the app in the background) leaves the next init to send INIT
        PusnaRsManager.getInstance(new ContextWrapper(app) {
            @Override
            public Context getApplicationContext() {
                return this;
            }

            @Override
            public ComponentName startService(Intent service) {
                throw new IllegalStateException("Not allowed to start service: app is in background");
            }
        }).init();
        manager.put("area", "kyoto").init();
        runStartedService(app, PusnaRsIntentService.ACTION_INIT);
        assertTrue(manager.isRegistered());
        String deviceId = manager.getDeviceId();
        JsonObject device = server.pushDevices().get(deviceId);
        assertEquals(app.getPackageName(), device.get("appId").getAsString());
        assertEquals(manager.getRegistrationId(), device.getAsJsonObject("push").get("token").getAsString());
        assertEquals(1, device.getAsJsonObject("diagnostics").get("totalLaunchCount").getAsInt());

        PusnaRsManager.getInstance(app).put("area", "nara").send();
        runStartedService(app, PusnaRsIntentService.ACTION_SEND);
        assertEquals("nara", server.pushDevices().get(deviceId).getAsJsonObject("app").get("area").getAsString());

        manager.unregister();
        runStartedService(app, PusnaRsIntentService.ACTION_UNREGISTER);
        assertFalse(server.pushDevices().containsKey(deviceId));
        assertFalse(manager.isRegistered());
    }
}
