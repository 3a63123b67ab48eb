/*
 * Adds or deletes a comment through an authenticated multipart POST. The caller supplies the mode
 * and ids in a map keyed by the KEY_ constants. request refuses to send without an access token,
 * then passes the parsed response to AuthHandler.checkRyoteiAuthResults before returning it.
 */
package net.brisavik.android.kankou.api;

import android.content.Context;
import android.text.TextUtils;

import java.util.Map;

import net.brisavik.android.kankou.rest.RCommentInput;

import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.PartMap;

/**
 * レポートコメント登録API
 */
public class RCommentInputClient extends JalanRestClient.XMLClient.SecureClient {

    public static final String KEY_ACCESS_TOKEN = "access_token";
    public static final String KEY_MODE = "mode";
    public static final String KEY_RYOTEI_ID = "ryoteiId";
    public static final String KEY_REVIEW_ID = "reviewId";
    public static final String KEY_REVIEW_COMMENT = "reviewComment";

    /**
     * Values for the KEY_MODE entry. The client forwards whatever the map holds and does not check
     * them.
     */
    public static final String MODE_INSERT = "1";
    public static final String MODE_DELETE = "2";

    public RCommentInputClient(Context context) {
        super(context);
    }

    public RCommentInput request(Map<String, String> data) throws JalanRestClient.JalanRestClientException {
        // リクエスト
        if (TextUtils.isEmpty(getAccessToken())) throw new JalanRestClient.InvalidAuthException(null);
        RCommentInput results = createAuthAdapter(Api.class).request(getAccessToken(), data);
        // エラーチェック
        JalanRestClient.AuthHandler<JalanRestClient.RyoteiResults> errHandler = new JalanRestClient.AuthHandler<>(JalanRestClient.RyoteiResults.class);
        // This check runs only after the call succeeded at transport level, so it covers result
        // data carried in the parsed body.
        errHandler.checkRyoteiAuthResults(results);
        return results;
    }

    public interface Api {
        String PATH = "/ou/oua1100/xauth/ryotei/oua1107.do";

        @Multipart
        @POST(PATH)
        RCommentInput request(@Part(KEY_ACCESS_TOKEN) String accessToken,
                              @PartMap Map<String, String> data) throws JalanRestClient.JalanRestClientException;
    }
}
