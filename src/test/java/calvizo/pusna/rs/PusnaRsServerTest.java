package calvizo.pusna.rs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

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
public class PusnaRsServerTest {

    @Test
    public void registerPostsTheDeviceToTheBackendAndUnregisterRemovesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServer server = StandInServer.shared();
        StandInSettings.point(app, server);
        PusnaRsManager manager = PusnaRsManager.getInstance(app).setDeviceId("device-under-test");

        manager.register(true);
        Intent register = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(PusnaRsIntentService.class, register).create().get().onHandleIntent(register);

        assertTrue(manager.isRegistered());
        assertEquals(app.getPackageName(), server.pushDevices().get("device-under-test").get("appId").getAsString());

        manager.unregister();
        Intent unregister = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(PusnaRsIntentService.class, unregister).create().get().onHandleIntent(unregister);

        assertTrue(!server.pushDevices().containsKey("device-under-test"));
    }
}
