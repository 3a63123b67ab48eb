/*
 * Fetches a reservation list with a POST whose values all travel as query parameters: the access
 * token, a query type and two from/count pairs. search throws InvalidAuthException before any
 * request when the token is missing or empty.
 */
package net.brisavik.android.kankou.api;

import android.content.Context;
import android.text.TextUtils;

import net.brisavik.android.kankou.rest.ReservationList;

import retrofit.http.POST;
import retrofit.http.Query;

/**
 * 予約一覧取得API
 */
public class ReservationListClient extends JalanRestClient.XMLClient.SecureClient {

    /**
     * Query type value for search. Other types can be passed as plain strings.
     */
    public static final String QUERY_TYPE_KOUKUNAI = "11";

    public ReservationListClient(Context context) {
        super(context);
    }

    /**
     * The four paging ints are sent unchanged as separate query parameters, and nothing checks
     * their ranges.
     */
    public ReservationList search(String queryType, int dispFromRsv, int dispCountRsv, int dispFromPreRsv, int dispCountPreRsv) throws JalanRestClient.JalanRestClientException {
        if (TextUtils.isEmpty(getAccessToken())) throw new JalanRestClient.InvalidAuthException(null);
        return createAuthAdapter(Api.class).search(getAccessToken(), queryType, dispFromRsv, dispCountRsv, dispFromPreRsv, dispCountPreRsv);
    }

    /**
     * The parameter names live in the interface so that the annotations below can refer to them as
     * constants.
     */
    public interface Api {
        String PATH = "/uw/uwa1000/xauth/rsvlist.do";
        String KEY_ACCESS_TOKEN = "access_token";
        String KEY_QUERY_TYPE = "query_type";
        String KEY_DISP_FROM_RSV = "disp_from_rsv";
        String KEY_DISP_COUNT_RSV = "disp_count_rsv";
        String KEY_DISP_FROM_PRE_RSV = "disp_from_pre_rsv";
        String KEY_DISP_COUNT_PRE_RSV = "disp_count_pre_rsv";

        @POST(PATH)
        ReservationList search(@Query(KEY_ACCESS_TOKEN) String accessToken, @Query(KEY_QUERY_TYPE) String queryType, @Query(KEY_DISP_FROM_RSV) int dispFromRsv, @Query(KEY_DISP_COUNT_RSV) int dispCountRsv, @Query(KEY_DISP_FROM_PRE_RSV) int dispFromPreRsv, @Query(KEY_DISP_COUNT_PRE_RSV) int dispCountPreRsv) throws JalanRestClient.JalanRestClientException;
    }
}
