/*
 * Sets or clears the favorite state of one ryotei. register rejects an empty access token, posts
 * the token, ryoteiId and mode as three multipart parts, and checks the parsed result with
 * checkRyoteiAuthResults before returning it.
 */
package net.brisavik.android.kankou.api;

import android.content.Context;
import android.text.TextUtils;

import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;

public class RyoteiFavoriteRegisterClient extends JalanRestClient.XMLClient.SecureClient {
    /**
     * Mode values sent as decimal strings. register passes any int through without checking that
     * it is one of these, e.g. MODE_DELETE goes as "2".
     */
    public static final int MODE_FAVORITE = 1;
    public static final int MODE_DELETE = 2;

    public interface Api {
        String KEY_ACCESS_TOKEN = "access_token";
        String KEY_RYOTEI_ID = "ryoteiId";
        String KEY_MODE = "mode";

        String PATH = "/ou/oua1100/xauth/ryotei/oua1105.do";

        @Multipart
        @POST(PATH)
        JalanRestClient.RyoteiResults register(@Part(KEY_ACCESS_TOKEN) String accessToken,
                               @Part(KEY_RYOTEI_ID) String ryoteiId,
                               @Part(KEY_MODE) String mode
                ) throws JalanRestClient.JalanRestClientException;

    }

    public RyoteiFavoriteRegisterClient(Context context) {
        super(context);
    }

    public JalanRestClient.RyoteiResults register(String ryoteiId, int mode) throws JalanRestClient.JalanRestClientException {
        if (TextUtils.isEmpty(getAccessToken())) {
            throw new JalanRestClient.InvalidAuthException(null);
        }

        Api api = createAuthAdapter(Api.class);
        // mode is converted here because every part of the multipart call is declared as a String.
        JalanRestClient.RyoteiResults res = api.register(getAccessToken(), ryoteiId, String.valueOf(mode));
        JalanRestClient.AuthHandler<JalanRestClient.RyoteiResults> authHandler = new JalanRestClient.AuthHandler<>(JalanRestClient.RyoteiResults.class);
        authHandler.checkRyoteiAuthResults(res);
        return res;
    }
}
