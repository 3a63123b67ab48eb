/*
 * Fetches ryotei favorites with one multipart POST. search rejects an empty access token, sends
 * the token plus the caller's map unchanged, and passes the parsed list through
 * checkRyoteiAuthResults before returning it.
 */
package net.brisavik.android.kankou.api;

import android.content.Context;
import android.text.TextUtils;

import java.util.Map;

import net.brisavik.android.kankou.rest.RyoteiFavoriteList;

import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.PartMap;

public class RyoteiFavoriteListClient extends JalanRestClient.XMLClient.SecureClient {
    public static final String KEY_ACCESS_TOKEN = "access_token";
    /**
     * Part names for the paging values. search adds neither of them itself, so any paging parts
     * come from the caller's map.
     */
    public static final String KEY_DISPLAY_FROM = "displayFrom";
    public static final String KEY_DISPLAY_PER_PAGE = "displayPerPage";

    /**
     * Kept as a String because the part map holds only strings.
     */
    public static final String DISPLAY_PER_PAGE = "20";

    public interface Api {
        String PATH = "/ou/oua1100/xauth/ryotei/oua1106.do";

        @Multipart
        @POST(PATH)
        RyoteiFavoriteList search(@Part(KEY_ACCESS_TOKEN) String accessToken, @PartMap Map<String, String> params)
                throws JalanRestClient.JalanRestClientException;
    }

    public RyoteiFavoriteListClient(Context context) {
        super(context);
    }

    public RyoteiFavoriteList search(Map<String, String> params) throws JalanRestClient.JalanRestClientException {
        if (TextUtils.isEmpty(getAccessToken())) {
            throw new JalanRestClient.InvalidAuthException(null);
        }

        Api api = createAuthAdapter(Api.class);
        RyoteiFavoriteList res = api.search(getAccessToken(), params);
        JalanRestClient.AuthHandler<JalanRestClient.RyoteiResults> authHandler = new JalanRestClient.AuthHandler<>(JalanRestClient.RyoteiResults.class);
        authHandler.checkRyoteiAuthResults(res);
        return res;
    }

}
