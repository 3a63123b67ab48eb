/*
 * Logs the user out: it reads the stored access token, removes it through AccessTokenDao, then
 * sends it in a POST to the logout endpoint and returns the parsed XML result. On a Retrofit error
 * it falls back to the error body, or to null.
 */
package net.brisavik.android.kankou.api;

import android.content.Context;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import retrofit.RetrofitError;
import retrofit.http.POST;
import retrofit.http.Query;

public class LogoutClient extends JalanRestClient.XMLClient.SecureClient {

    public LogoutClient(Context context) {
        super(context);
    }

    public LogoutResult logout() {
        // The token is read before it is removed so that the request can still carry it. The
        // stored token stays removed even when the request then fails.
        try {
            // アクセストークン処理
            String accessToken = getAccessToken();
            // トークンを削除
            new AccessTokenDao(mContext.getApplicationContext()).removeAccessToken();
            // リクエスト
            return createAdapter(LogoutClient.Api.class).logout(accessToken);
        } catch (RetrofitError e) {
            // Only a response with a body is parsed; no response, or a body that fails to parse as
            // LogoutResult, ends in the null below.
            try {
                return (LogoutResult) (e.getResponse() != null ? e.getBodyAs(LogoutResult.class) : null);
            } catch (Exception e1) {
            }
        }
        return null;
    }

    interface Api {
        String PATH = "/ji/api/xauth/logout.do";

        @POST(PATH)
        LogoutResult logout(@Query("access_token") String accessToken);
    }

    /**
     * ログアウトリクエスト結果XML用モデル
     */
    @Root(name = "Results", strict = false)
    public static class LogoutResult extends JalanRestClient.RyoteiResults {
        @Element(name = "Code")
        public String code;
        @Element(name = "Message")
        public String message;
    }
}
