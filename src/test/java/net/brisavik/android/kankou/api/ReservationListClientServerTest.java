package net.brisavik.android.kankou.api;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import net.brisavik.android.kankou.rest.ReservationList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.server.StandInServer;
import stubs.server.StandInSettings;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReservationListClientServerTest {

    @Test
    public void countsTheSignedInMembersComingStays() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServer server = StandInServer.shared();
        StandInSettings.point(app, server);
        new AccessTokenDao(app).saveAccessToken(server.login("taro@example.com", "taro-pass"));

        ReservationList list = new ReservationListClient(app).search(ReservationListClient.QUERY_TYPE_KOUKUNAI, 1, 20, 1, 20);

        assertEquals("M0001", list.capMemberID);
        assertEquals("たろう", list.nickname);
        // Two stays to come; the 2020 one is history.
        assertEquals(2, list.numberOfResults);
    }
}
