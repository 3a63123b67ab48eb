package net.brisavik.android.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

import calvizo.rid.auth.RidAuthLoginManager;
import stubs.server.StandInServer;
import stubs.server.StandInSettings;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AuthTaskTest {

    private static LogoutHandler logout(Activity activity) throws InterruptedException {
        return run(activity, new LogoutHandler(), LogoutHandler.createAuthParams());
    }

    private static <H extends AuthHandler> H run(Activity activity, H handler, java.util.LinkedHashMap<String, String> params)
            throws InterruptedException {
        AtomicReference<H> result = new AtomicReference<>();
        new AuthTask<>(activity, handler, result::set).execute(params);
        for (int i = 0; i < 500 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result.get();
    }

    @Test
    public void reservationDetailIsParsedAndAnExpiredTokenIsDropped() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServer server = StandInServer.shared();
        StandInSettings.point(app, server);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RidAuthLoginManager.saveAccessToken(app, server.login("taro@example.com", "taro-pass"));

        ReservationDetailHandler detail = run(activity, new ReservationDetailHandler("0", "0"),
                ReservationDetailHandler.createAuthParams("0001234567", "0", "0"));
        assertEquals(200, detail.httpStatusCode);
        assertEquals("京料理の夕食付きプラン", detail.mReservation.planName);
        assertEquals("京都東山旅館", detail.mReservation.hotelName);
        assertTrue(JalanAuth.isAccessTokenAvailable(app));

        server.expireTokens();
        ReservationDetailHandler expired = run(activity, new ReservationDetailHandler("0", "0"),
                ReservationDetailHandler.createAuthParams("0001234567", "0", "0"));
        assertEquals("expired_token", expired.mErrorCode);
        assertFalse(JalanAuth.isAccessTokenAvailable(app));
    }

    @Test
    public void logoutEndsTheTokenAtTheServerAndHere() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServer server = StandInServer.shared();
        StandInSettings.point(app, server);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        String token = server.login("hanako@example.com", "hanako-pass");
        RidAuthLoginManager.saveAccessToken(app, token);
        LogoutHandler done = logout(activity);
        assertEquals(200, done.httpStatusCode);
        assertNull(done.mErrorCode);
        assertFalse(JalanAuth.isAccessTokenAvailable(app));

        // the ended token is refused, and the error is read from the reply
        RidAuthLoginManager.saveAccessToken(app, token);
        LogoutHandler refused = logout(activity);
        assertEquals(401, refused.httpStatusCode);
        assertEquals("invalid_token", refused.mErrorCode);
        assertFalse(JalanAuth.isAccessTokenAvailable(app));
    }
}
