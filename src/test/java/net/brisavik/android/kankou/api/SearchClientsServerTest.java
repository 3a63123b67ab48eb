package net.brisavik.android.kankou.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

import com.google.gson.Gson;

import net.brisavik.android.kankou.rest.DetailCommentList;
import net.brisavik.android.kankou.rest.HotelSearch;
import net.brisavik.android.kankou.rest.RMasterInfo;
import net.brisavik.android.kankou.rest.RPickup;
import net.brisavik.android.kankou.rest.RyoteiSearch;
import net.brisavik.android.kankou.rest.Sightseeings;
import net.brisavik.android.kankou.rest.SpotDetail;
import net.brisavik.android.kankou.rest.SpotEventPictureList;

import org.junit.Before;
import org.simpleframework.xml.core.Persister;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StandInServer;
import stubs.server.StandInSettings;

/**
 * The web clients that need no login, each against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchClientsServerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        StandInSettings.point(app, StandInServer.shared());
    }

    private static Map<String, String> params(String... keyValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    @Test
    public void spotEventListFiltersByArea() {
        Sightseeings result = new SpotEventListClient(app).search(params("l_area", "261400", "count", "10", "start", "1"));

        assertTrue(result.numberOfResults > 0);
        for (Sightseeings.Kankou k : result.kankou) {
            assertEquals("京都市", k.large_area_name);
        }
    }

    @Test
    public void hotelSearchFindsTheHotelById() {
        HotelSearch result = new HotelSearchClient(app).search(params("h_id", "300002", "xml_ptn", "1"));

        assertEquals(1, result.numberOfResults);
        assertEquals("京都東山旅館", result.hotel.get(0).hotelName);
    }

    @Test
    public void gourmetDetailComesAsJson() {
        SpotDetail result = new SpotGourmetDetailClient(app).search(params("sptId", "0260000003", "count", "5", "displayFrom", "1"));

        assertEquals("祇園 湯豆腐", result.sptName);
    }

    @Test
    public void localHotelsOfAGourmetDetailKeepTheirHotelFields() {
        // The reply goes through Retrofit's default converter, Gson.
        SpotDetail result = new Gson().fromJson("{\"localHotelInfo\":[{\"hotelId\":\"300002\",\"planName\":\"朝食付き\"}]}", SpotDetail.class);
        Object hotel = result.localHotelInfo.get(0);

        assertEquals("300002", ((SpotDetail.LocalHotelInfo) hotel).hotelId);
        assertEquals("朝食付き", ((SpotDetail.LocalHotelInfo) hotel).planName);
    }

    @Test
    public void commentsAndPicturesOfASpot() {
        DetailCommentList comments = new DetailCommentListClient(app).search(
                params("spotEventId", "0130000001", "odkType", "1", "count", "10", "displayFrom", "1"));
        SpotEventPictureList pictures = new SpotEventPictureListClient(app).search(
                params("spotEventId", "0130000001", "odkType", "1", "count", "100", "displayFrom", "1"));

        assertEquals(2, comments.numberOfResults);
        assertEquals(2, comments.kuchikomi.size());
        assertTrue(pictures.pictuers.size() > 0);
    }

    @Test
    public void publicReportsAreSearched() throws Exception {
        RyoteiSearch result = new RyoteiSearchClient(app).search(params("ryoteiType", "2", "displayFrom", "1", "displayPerPage", "20"));

        assertEquals("Success", result.result);
        assertTrue(result.numberOfResults > 0);
        for (RyoteiSearch.Ryotei r : result.ryotei) {
            assertEquals("2", r.ryoteiType);
        }
    }

    @Test
    public void masterInfoOfAMode() {
        RMasterInfo.Results result = new RMasterInfoClient(app).getInfo(RMasterInfoClient.MODE_TRANSPORTATION);

        assertEquals(Integer.valueOf(4), result.Mode);
        assertEquals(5, result.Names.size());
    }

    @Test
    public void pickupKeywordsOfAMonth() {
        RPickup.Results result = new RPickupClient(app).getInfo(8);

        // Night views, temples and fireworks are the August keywords.
        assertEquals(4, result.Keywords.size());
    }

    @Test
    public void bundledPickupFallbackReadsAsTheSameReply() throws Exception {
        RPickup.Results fallback = new Persister().read(RPickup.Results.class, app.getAssets().open("pickupKeywordData.xml"));

        assertEquals(3, fallback.Keywords.size());
        assertEquals("温泉", fallback.Keywords.get(0).word);
    }
}
