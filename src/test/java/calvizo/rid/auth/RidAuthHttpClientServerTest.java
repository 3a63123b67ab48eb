package calvizo.rid.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.server.StandInServer;
import stubs.server.StandInSettings;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RidAuthHttpClientServerTest {

    /** Signs in with the password and returns what reached the callback: a token, or the error code. */
    private static Object authorize(Application app, String password) throws Exception {
        final Object[] result = new Object[1];
        new RidAuthHttpClient.Builder()
                .setContext(app)
                .setClientId("kankou")
                .setUserName("taro@example.com")
                .setPassword(password)
                .setSecretKey("secret")
                .setResponseCallback(new RidAuthHttpClient.ResponseCallback() {
                    @Override
                    public void onSuccessAuthorize(String token) {
                        result[0] = token;
                    }

                    @Override
                    public void onFailureAuthorize(ErrorCode errorCode) {
                        result[0] = errorCode;
                    }
                })
                .build()
                .authorize();
        for (int i = 0; i < 250 && result[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result[0];
    }

    @Test
    public void theRightPasswordGivesATokenAndAWrongOneTheGrantError() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInSettings.point(app, StandInServer.shared());

        Object token = authorize(app, "taro-pass");
        assertFalse(((String) token).isEmpty());
        assertEquals(ErrorCode.INVALID_GRANT, authorize(app, "wrong"));
    }
}
