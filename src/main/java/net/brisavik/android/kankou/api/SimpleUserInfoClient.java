/*
 * Fetches user info with one POST that carries the access token and the query type as URL query
 * parameters, and reads the reply as JSON through an auth-aware adapter.
 */
package net.brisavik.android.kankou.api;

import android.content.Context;

import net.brisavik.android.kankou.rest.SimpleUserInfo;

import retrofit.http.POST;
import retrofit.http.Query;

public class SimpleUserInfoClient extends JalanRestClient.JsonClient.SecureClient {

    /**
     * トークンを表すキー
     */
    public static final String KEY_TOKEN = "token";

    /**
     * 詳細取得種別を表すキー
     */
    public static final String KEY_QUERY_TYPE = "query_type";

    /**
     * Values for the query_type parameter that get sends.
     */
    public static final int QUERY_TYPE_NO_DETAIL = 0;
    public static final int QUERY_TYPE_DETAIL = 1;

    interface Api {
        String PATH = "/ji/api/oauth/0/3/0/mailaddress.do";
        @POST(PATH)
        SimpleUserInfo request(@Query(KEY_TOKEN) String accessToken, @Query(KEY_QUERY_TYPE) int queryType)
            throws JalanRestClient.JalanRestClientException;
    }

    public SimpleUserInfoClient(Context context) {
        super(context);
    }

    /**
     * Passes the stored token and queryType straight through. For example, get(QUERY_TYPE_DETAIL)
     * sends query_type=1. The adapter is also given the auth JSON results class.
     */
    public SimpleUserInfo get(int queryType) throws JalanRestClient.JalanRestClientException {
        SimpleUserInfo simpleUserInfo
                = createAuthAdapter(Api.class, JalanRestClient.JalanAuthJsonResults.class).request(getAccessToken(), queryType);
        return simpleUserInfo;
    }
}
