package net.brisavik.android.auth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import calvizo.rid.auth.RidAuthLoginManager;

import java.util.concurrent.atomic.AtomicReference;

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
public class ReservationListHandlerServerTest {

    @Test
    public void comingStaysOfTheSignedInMemberAreListed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServer server = StandInServer.shared();
        StandInSettings.point(app, server);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RidAuthLoginManager.saveAccessToken(app, server.login("taro@example.com", "taro-pass"));

        AtomicReference<ReservationListHandler> result = new AtomicReference<>();
        new AuthTask<>(activity, new ReservationListHandler(), result::set).execute(ReservationListHandler.createAuthParams("01", 1, 1));
        for (int i = 0; i < 500 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        ReservationListHandler list = result.get();
        assertEquals(200, list.httpStatusCode);
        assertEquals(2, list.total);
        // A page of one: the earlier of the two coming stays.
        assertEquals(1, list.reservations.size());
        assertEquals("京都東山旅館", list.reservations.get(0).hotelName);
        assertEquals("2099/01/15", list.reservations.get(0).checkinDate);
    }
}
