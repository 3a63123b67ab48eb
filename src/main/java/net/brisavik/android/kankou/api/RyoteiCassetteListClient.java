/*
 * Fetches a page of the cassette list for one ryoteiId, either with or without an access token.
 * Each form has an overload that builds the part map from typed arguments and delegates to the map
 * overload. The authenticated map overload adds a token part through createAuthAdapter; the other
 * sends the map alone through createAdapter.
 */
package net.brisavik.android.kankou.api;

import android.content.Context;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.brisavik.android.kankou.rest.RyoteiCassetteList;
import net.brisavik.android.kankou.util.RyoteiSearchUtil;

import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.PartMap;

/**
 * カセット一覧WEBAPI
 */
public class RyoteiCassetteListClient extends JalanRestClient.XMLClient.SecureClient {

    public static final String KEY_ACCESS_TOKEN = "access_token";
    public static final String KEY_RYOTEI_ID = "ryoteiId";
    public static final String KEY_VISIT_DATE = "visitDate";
    public static final String KEY_DISPLAY_FROM = "displayFrom";
    public static final String KEY_DISPLAY_PER_PAGE = "displayPerPage";

    public RyoteiCassetteListClient(Context context) {
        super(context);
    }

    public RyoteiCassetteList requestWithAuthToken(String ryoteiId, Date visitDate, int displayFrom, int displayPerPage) throws JalanRestClient.JalanRestClientException {
        Map<String, String> reqData = new HashMap<String, String>();
        reqData.put(KEY_RYOTEI_ID, ryoteiId);
        // A null visitDate leaves the part out entirely rather than sending an empty value;
        // otherwise RyoteiSearchUtil formats it.
        if (visitDate != null) {
            reqData.put(KEY_VISIT_DATE, RyoteiSearchUtil.visitDateToString(visitDate));
        }
        // Paging numbers go out as decimal strings; for example, displayFrom 21 and displayPerPage
        // 20 become "21" and "20".
        reqData.put(KEY_DISPLAY_FROM, String.valueOf(displayFrom));
        reqData.put(KEY_DISPLAY_PER_PAGE, String.valueOf(displayPerPage));
        return requestWithAuthToken(reqData);
    }

    /**
     * No token check is made here, unlike some other clients; whatever getAccessToken returns is
     * handed to the adapter as the token part.
     */
    public RyoteiCassetteList requestWithAuthToken(Map<String, String> data) throws JalanRestClient.JalanRestClientException {
        return createAuthAdapter(Api.class).requestWithAuthToken(getAccessToken(), data);
    }

    /**
     * Builds the same map as requestWithAuthToken, but it is sent without a token part.
     */
    public RyoteiCassetteList request(String ryoteiId, Date visitDate, int displayFrom, int displayPerPage) throws JalanRestClient.JalanRestClientException {
        Map<String, String> reqData = new HashMap<String, String>();
        reqData.put(KEY_RYOTEI_ID, ryoteiId);
        if (visitDate != null) {
            reqData.put(KEY_VISIT_DATE, RyoteiSearchUtil.visitDateToString(visitDate));
        }
        reqData.put(KEY_DISPLAY_FROM, String.valueOf(displayFrom));
        reqData.put(KEY_DISPLAY_PER_PAGE, String.valueOf(displayPerPage));
        return request(reqData);
    }

    public RyoteiCassetteList request(Map<String, String> data) throws JalanRestClient.JalanRestClientException {
        return createAdapter(Api.class).request(data);
    }

    /**
     * Both methods post to the same path; only the token part differs.
     */
    interface Api {
        String PATH = "/ou/oua1100/xauth/ryotei/oua1102.do";

        @Multipart
        @POST(PATH)
        RyoteiCassetteList requestWithAuthToken(@Part(KEY_ACCESS_TOKEN) String accessToken,
                                                @PartMap Map<String, String> data) throws JalanRestClient.JalanRestClientException;

        @Multipart
        @POST(PATH)
        RyoteiCassetteList request(@PartMap Map<String, String> data) throws JalanRestClient.JalanRestClientException;
    }
}
