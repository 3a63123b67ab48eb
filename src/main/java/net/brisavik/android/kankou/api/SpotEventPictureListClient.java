/*
 * Fetches the picture list for one spot or event as a GET that carries the API key and the
 * caller-built query parameters, and parses the JSON reply into SpotEventPictureList. The
 * constants are the query keys plus the fixed values meant for them, such as a request for 100
 * pictures starting at position 1.
 */
package net.brisavik.android.kankou.api;

import android.content.Context;

import java.util.Map;

import net.brisavik.android.kankou.rest.SpotEventPictureList;

import retrofit.http.GET;
import retrofit.http.Query;
import retrofit.http.QueryMap;

/**
 * スポット/イベント画像一覧クライアント
 */
public class SpotEventPictureListClient extends JalanRestClient.JsonClient.SecureClient {

    public static final String KEY_SPOT_EVENT_ID = "spotEventId";

    public static final String KEY_ODK_TYPE = "odkType";

    public static final String KEY_COUNT = "count";

    public static final String KEY_DISPLAY_FROM = "displayFrom";

    public static final String KEY_ORDER = "order";

    public static final String KEY_PICT_KBN = "pictKbn";

    public static final String KEY_PICT_SIZE = "pictSize";

    /**
     * Paging pair for KEY_COUNT and KEY_DISPLAY_FROM, kept as strings because they go into the
     * string parameter map.
     */
    public static final String COUNT = "100";

    public static final String DISPLAY_FROM = "1";

    /**
     * Values for KEY_ODK_TYPE: spots and gourmet share one value, and events use the other.
     */
    public static final String ODK_TYPE_SPOT_GOURMET = "1";

    public static final String ODK_TYPE_EVENT = "2";

    /**
     * Values for KEY_ORDER.
     */
    public static final String ORDER_NEWEST = "1";

    public static final String ORDER_LIKE = "3";

    /**
     * Values for KEY_PICT_KBN, choosing all pictures or official ones only.
     */
    public static final String PICT_KBN_ALL = "1";

    public static final String PICT_KBN_OFFICIAL = "2";

    interface Api {

        @GET("/ou/oua1500/oua1541.do")
        SpotEventPictureList search(
                @Query("key") String key,
                @QueryMap Map<String, String> params
        );

        String SPOT_GOURMET_DETAIL_PATH = "/ou/oua1500/oua1541.do";

    }

    /**
     * クライアントを初期化します.
     *
     * @param context コンテキスト
     */
    public SpotEventPictureListClient(Context context) {
        super(context);
    }

    /**
     * 指定したパラメータでスポット/イベント画像一覧を取得します.
     *
     * @param params パラメータ群
     * @return スポット/イベント画像一覧
     */
    public SpotEventPictureList search(Map<String, String> params) {
        // Sends getApiKey() as "key" alongside the map entries. Callers fill params with the KEY_
        // constants above, for example KEY_SPOT_EVENT_ID with KEY_ODK_TYPE.
        return createAdapter(Api.class).search(getApiKey(), params);
    }

}
