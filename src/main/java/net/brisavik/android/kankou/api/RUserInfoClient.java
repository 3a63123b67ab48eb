/*
 * Fetches the user's info. request checks for an access token, posts it as the only multipart
 * part, then runs the parsed response through AuthHandler.checkRyoteiAuthResults before returning
 * it.
 */
package net.brisavik.android.kankou.api;

import android.content.Context;
import android.text.TextUtils;

import net.brisavik.android.kankou.rest.RUserInfo;

import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;

/**
 * ユーザ情報取得API
 */
public class RUserInfoClient extends JalanRestClient.XMLClient.SecureClient {

    public RUserInfoClient(Context context) {
        super(context);
    }

    public RUserInfo request() throws JalanRestClient.JalanRestClientException {
        // リクエスト
        if (TextUtils.isEmpty(getAccessToken())) throw new JalanRestClient.InvalidAuthException(null);
        // A missing or empty token has already thrown InvalidAuthException above, so this request
        // always carries a non-empty token part.
        RUserInfo results = createAuthAdapter(Api.class).request(getAccessToken());
        // エラーチェック
        JalanRestClient.AuthHandler<JalanRestClient.RyoteiResults> errHandler = new JalanRestClient.AuthHandler<>(JalanRestClient.RyoteiResults.class);
        // This runs only after a transport success, so it covers result data carried in the body.
        errHandler.checkRyoteiAuthResults(results);
        return results;
    }

    interface Api {
        String PATH = "/ou/oua1100/xauth/ryotei/oua1111.do";

        @Multipart
        @POST(PATH)
        RUserInfo request(@Part("access_token") String accessToken) throws JalanRestClient.JalanRestClientException;
    }
}
