package net.brisavik.android.kankou.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.net.Uri;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.brisavik.android.kankou.rest.RCommentList;
import net.brisavik.android.kankou.rest.RUserInfo;
import net.brisavik.android.kankou.rest.RyoteiCassetteList;
import net.brisavik.android.kankou.rest.RyoteiFavoriteList;
import net.brisavik.android.kankou.rest.RyoteiRegister;
import net.brisavik.android.kankou.rest.SimpleUserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StandInServer;
import stubs.server.StandInSettings;

/**
 * The web clients that act for a signed-in member, each against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class MemberClientsServerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final StandInServer server = StandInServer.shared();

    @Before
    public void setUp() {
        StandInSettings.point(app, server);
        new AccessTokenDao(app).saveAccessToken(server.login("taro@example.com", "taro-pass"));
    }

    private static Map<String, String> params(String... keyValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    private String newPlan(String title) throws Exception {
        RyoteiRegister registered = new RyoteiRegisterClient(app).register(params(
                RyoteiRegisterClient.KEY_MODE, String.valueOf(RyoteiRegisterClient.MODE_REGISTER),
                RyoteiRegisterClient.KEY_RYOTEI_TYPE, "1",
                RyoteiRegisterClient.KEY_TITLE, title,
                RyoteiRegisterClient.KEY_RYOTEI_START_DATE, "2027-04-01",
                RyoteiRegisterClient.KEY_RYOTEI_END_DATE, "2027-04-02"), null);
        assertEquals("Success", registered.result);
        return registered.ryotei.ryoteiId;
    }

    @Test
    public void planGetsACassetteThatIsListedThenThePlanIsDeleted() throws Exception {
        String id = newPlan("春の浅草");
        RyoteiCassetteList.Cassette cassette = new RyoteiCassetteList.Cassette();
        cassette.visitDate = "2027-04-01";
        cassette.visitOrder = 1;
        cassette.cassetteType = RyoteiCassetteRegisterClient.CASSETTE_TYPE_SPOT;
        cassette.contents = new RyoteiCassetteList.CassetteContents();
        cassette.contents.contentsId = "0130000001";

        assertEquals("Success", new RyoteiCassetteRegisterClient(app).registerCassette(id, cassette, new ArrayList<>()).result);
        RyoteiCassetteList list = new RyoteiCassetteListClient(app).requestWithAuthToken(id, null, 1, 20);

        assertEquals(1, list.cassettes.size());
        assertEquals("0130000001", list.cassettes.get(0).contents.contentsId);
        RyoteiCassetteList.Cassette listed = list.cassettes.get(0);
        listed.visitOrder = 2;
        assertEquals("Success", new RyoteiCassetteRegisterClient(app).registerCassette(id, Collections.singletonList(listed)).result);
        list = new RyoteiCassetteListClient(app).requestWithAuthToken(id, null, 1, 20);
        assertEquals(Integer.valueOf(2), list.cassettes.get(0).visitOrder);
        assertEquals("Success", new RyoteiRegisterClient(app).delete(id).result);
    }

    @Test
    public void everyNewImageOfACassetteIsUploaded() throws Exception {
        String id = newPlan("写真の旅");
        RyoteiCassetteList.Cassette cassette = new RyoteiCassetteList.Cassette();
        cassette.visitDate = "2027-04-01";
        cassette.visitOrder = 1;
        cassette.cassetteType = RyoteiCassetteRegisterClient.CASSETTE_TYPE_PHOTO;
        cassette.contents = new RyoteiCassetteList.CassetteContents();
        cassette.imageList = new ArrayList<>();
        for (String name : new String[] {"a.jpg", "b.jpg"}) {
            File file = new File(app.getCacheDir(), name);
            Files.write(file.toPath(), name.getBytes());
            RyoteiCassetteList.CassetteImage image = new RyoteiCassetteList.CassetteImage();
            image.imgUpdatePath = file.getPath();
            cassette.imageList.add(image);
        }

        assertEquals("Success", new RyoteiCassetteRegisterClient(app).registerCassette(id, cassette, new ArrayList<>()).result);
        RyoteiCassetteList list = new RyoteiCassetteListClient(app).requestWithAuthToken(id, null, 1, 20);

        assertEquals(2, list.cassettes.get(0).imageList.size());
    }

    @Test
    public void favoriteIsAddedListedAndRemoved() throws Exception {
        String id = newPlan("京都の秋");
        RyoteiFavoriteRegisterClient favorites = new RyoteiFavoriteRegisterClient(app);

        assertEquals("Success", favorites.register(id, 1).result);
        RyoteiFavoriteList list = new RyoteiFavoriteListClient(app).search(params("displayFrom", "1", "displayPerPage", "20"));
        boolean found = false;
        for (RyoteiFavoriteList.RyoteiFavorite f : list.ryotei) {
            found |= id.equals(f.ryoteiId);
        }
        assertTrue(found);
        assertEquals("Success", favorites.register(id, 2).result);
    }

    @Test
    public void commentIsPostedAndListed() throws Exception {
        String id = newPlan("箱根日帰り");

        new RCommentInputClient(app).request(params("mode", RCommentInputClient.MODE_INSERT, "ryoteiId", id, "reviewComment", "楽しそう"));
        RCommentList list = new RCommentListClient(app).search(params("ryoteiId", id, "displayPerPage", "20", "displayFrom", "1"));

        assertEquals(1, list.numberOfResults);
        assertEquals("楽しそう", list.review.get(0).reviewComment);
    }

    @Test
    public void memberFiguresAndMailAddress() throws Exception {
        RUserInfo info = new RUserInfoClient(app).request();
        SimpleUserInfo user = new SimpleUserInfoClient(app).get(1);

        assertTrue(info.planCnt >= 1);
        assertEquals("たろう", user.nickName);
        assertTrue(user.point.totalPoint >= 1200);
    }

    @Test
    public void reviewIsPosted() throws Exception {
        JalanRestClient.RyoteiResults result = new PostReviewClient(app).post(null, params(
                "rating", "4", "odk_type", "1", "year", "2026", "month", "9", "day", "1", "comment", "湯がよい", "spt_id", "0140000001"));

        assertEquals("Success", result.result);
    }

    @Test
    public void referenceAndLikeAreCounted() {
        long before = new RyoteiReferencedClient(app).referenced("R0004").referenceCnt;
        long after = new RyoteiReferencedClient(app).referenced("R0004").referenceCnt;
        long likes = new ImageLikeClient(app).like("IMG0004").likePictCnt;

        assertEquals(before + 1, after);
        assertEquals(likes + 1, new ImageLikeClient(app).like("IMG0004").likePictCnt);
    }

    @Test
    public void anUnknownTokenSignsTheMemberOut() {
        new AccessTokenDao(app).saveAccessToken("not-a-token");

        try {
            new RUserInfoClient(app).request();
            fail();
        } catch (JalanRestClient.InvalidAuthException expected) {
            assertNull(new AccessTokenDao(app).getAccessToken());
        } catch (JalanRestClient.JalanRestClientException e) {
            fail(e.toString());
        }
    }

    @Test
    public void logoutEndsTheToken() throws Exception {
        LogoutClient.LogoutResult result = new LogoutClient(app).logout();

        assertEquals("Success", result.result);
        try {
            new RUserInfoClient(app).request();
            fail();
        } catch (JalanRestClient.InvalidAuthException expected) {
            assertFalse(new AccessTokenDao(app).isAccessTokenAvailable());
        }
    }
    @Test
    public void aCodeOfTheLoginPageIsExchangedForTheStoredToken() throws Exception {
        HttpURLConnection page = (HttpURLConnection) new URL(server.baseUrl() + "member/OIDCLogin/?client_id=kankou"
                + "&redirect_uri=kankou%3A%2F%2Flogin&login_id=taro%40example.com&password=taro-pass").openConnection();
        page.setInstanceFollowRedirects(false);
        String code = Uri.parse(page.getHeaderField("Location")).getQueryParameter("code");

        LoginClient.LoginResultJSON result = new LoginClient(app).login(code, "consumer-key", "consumer-secret");

        assertEquals(200, result.httpStatusCode);
        assertEquals(result.access_token, new AccessTokenDao(app).getAccessToken());
        assertEquals("たろう", new SimpleUserInfoClient(app).get(0).nickName);
        // A code is good once.
        assertNull(new LoginClient(app).login(code, "consumer-key", "consumer-secret").access_token);
    }
}
