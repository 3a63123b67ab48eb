/*
 * Fetches a page of comments for one ryoteiId through a multipart POST whose parts come straight
 * from the caller's map.
 */
package net.brisavik.android.kankou.api;

import android.content.Context;

import java.util.Map;

import net.brisavik.android.kankou.rest.RCommentList;

import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.PartMap;

/**
 * レポートコメント一覧取得API
 */
public class RCommentListClient extends JalanRestClient.XMLClient.SecureClient {

    /**
     * Kept as a string because it goes into the part map unchanged, under KEY_DISPLAY_PER_PAGE.
     */
    public static final String DISPLAY_PER_PAGE = "20";

    public static final String KEY_ACCESS_TOKEN = "access_token";
    public static final String KEY_RYOTEI_ID = "ryoteiId";
    public static final String KEY_DISPLAY_PER_PAGE = "displayPerPage";
    public static final String KEY_DISPLAY_FROM = "displayFrom";

    public RCommentListClient(Context context) {
        super(context);
    }

    /**
     * No access token is added or checked here. If one is needed, it must already be in the map
     * under KEY_ACCESS_TOKEN.
     */
    public RCommentList search(Map<String, String> data) throws JalanRestClient.JalanRestClientException {
        // リクエスト
        return createAuthAdapter(Api.class).search(data);
    }

    public interface Api {
        String PATH = "/ou/oua1100/xauth/ryotei/oua1108.do";

        @Multipart
        @POST(PATH)
        RCommentList search(@PartMap Map<String, String> data);
    }
}
