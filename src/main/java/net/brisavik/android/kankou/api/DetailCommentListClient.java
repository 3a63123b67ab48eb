/*
 * Fetches the 口コミ list as JSON over the secure scheme. Callers fill a map using the KEY_
 * constants. search builds a Retrofit adapter and sends the API key as the "key" query parameter,
 * with every map entry added as a further query parameter. The response body is converted into a
 * DetailCommentList. The call is synchronous and blocks the calling thread, so on Android it has
 * to run off the main thread.
 */
package net.brisavik.android.kankou.api;

import android.content.Context;

import java.util.Map;

import net.brisavik.android.kankou.rest.DetailCommentList;

import retrofit.http.GET;
import retrofit.http.Query;
import retrofit.http.QueryMap;

/**
 * 口コミ一覧.
 */
public class DetailCommentListClient extends JalanRestClient.JsonClient.SecureClient {
    public DetailCommentListClient(Context context) {
        super(context);
    }

    /**
     * These constants are keys for the params map passed to search. Each key has its own wire
     * name.
     */
    public static final String KEY_ODK_TYPE = "odkType";									//口コミ種別
    public static final String KEY_COMPANIONS = "companions";								//同行者
	public static final String KEY_COUNT = "count";											//件数
	public static final String KEY_ORDER = "order";											//並び順
	public static final String KEY_USER_SEARCH_KEY = "userSearchKey";							//userSearchKey
    public static final String KEY_SPOT_EVENT_ID = "spotEventId";                            // スポットイベントID
	public static final String KEY_DISPLAY_FROM = "displayFrom";							//利用経路

    public static final String KEY_PICT_SIZE = "pictSize";             //写真サイズ

    /* JSON */
    interface Api {
        String DETAIL_COMMENT_LIST_PATH = "/ou/oua1500/oua1531.do";

        @GET(DETAIL_COMMENT_LIST_PATH)
        DetailCommentList search(@Query("key") String key, @QueryMap Map<String, String> params);
    }

    public DetailCommentList search(Map<String, String> params) {
        // A new adapter is built on every call, so the endpoint is rebuilt from this client's
        // fields and the API key is looked up again each time.
        return createAdapter(Api.class).search(getApiKey(), params);
    }
}
