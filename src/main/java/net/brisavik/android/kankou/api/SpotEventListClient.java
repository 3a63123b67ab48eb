/*
 * Runs the spot and event list search as a GET. The API key and the caller-built map both go out
 * as query parameters, and the XML reply is parsed into Sightseeings. The constants are the query
 * keys and the extra-genre values that callers place in the map under KEY_EX_LARGE_GENRE.
 */
package net.brisavik.android.kankou.api;

import android.content.Context;

import java.util.Map;

import net.brisavik.android.kankou.rest.Sightseeings;

import retrofit.http.GET;
import retrofit.http.Query;
import retrofit.http.QueryMap;

/**
 * スポット/イベント一覧検索クライアント.
 */
public class SpotEventListClient extends JalanRestClient.XMLClient.SecureClient {

    /**
     * エリアを表すキー.
     */
    public static final String KEY_LARGE_AREA_CODE = "l_area";

    /**
     * キーワードを表すキー.
     */
    public static final String KEY_KEYWORD = "h_name";

    /**
     * 日付を表すキー.
     */
    public static final String KEY_EVENTDATE = "eventdate";

    /**
     * 並び順を表すキー.
     */
    public static final String KEY_ORDER = "order";

    /**
     * 取得件数を表すキー.
     */
    public static final String KEY_COUNT = "count";

    /**
     * 表示位置を表すキー.
     */
    public static final String KEY_START = "start";

    /**
     * 経度を表すキー.
     */
    public static final String KEY_LOCATION_X = "x";

    /**
     * 緯度を表すキー.
     */
    public static final String KEY_LOCATION_Y = "y";

    /**
     * 画像サイズを表すキー.
     */
    public static final String KEY_PICT_SIZE = "pict_size";

    /**
     * 特殊ジャンルを表すキー.
     */
    public static final String KEY_EX_LARGE_GENRE = "ex_lrg_genre";

    /**
     * スポットカテゴリを表すキー.
     */
    public static final String KEY_ODK_TYPE = "odk_type";

    /**
     * 特殊ジャンル：スポットを表す値.
     */
    public static final String EX_LARGE_GENRE_SPOT = "01";

    /**
     * 特殊ジャンル：グルメを表す値.
     */
    public static final String EX_LARGE_GENRE_GOURMET = "02";

    /**
     * 特殊ジャンル：イベントを表す値.
     */
    public static final String EX_LARGE_GENRE_EVENT = null;

    /**
     * 特殊ジャンル：レポを表す値.
     */
    public static final String EX_LARGE_GENRE_REPO = null;

    /**
     * 特殊ジャンル：その他を表す値.
     */
    public static final String EX_LARGE_GENRE_OTHER = "04";

    /**
     * The key argument becomes the "key" query parameter, and each map entry becomes one more
     * query parameter.
     */
    interface Api {

        @GET("/rs/rsp0100/Rst0131Action.do")
        public Sightseeings search(
                @Query("key") String key,
                @QueryMap Map<String, String> params
        );

        String SPOT_EVENT_LIST_SEARCH_PATH = "/rs/rsp0100/Rst0131Action.do";

    }

    /**
     * クライアントを初期化します.
     *
     * @param context コンテキスト
     */
    public SpotEventListClient(Context context) {
        super(context);
    }

    /**
     * 指定したパラメータでスポット/イベント一覧検索を実行します.
     *
     * @param params パラメータ群
     * @return スポット/イベント一覧
     */
    public Sightseeings search(
            Map<String, String> params
    ) {
        // Adds getApiKey() as the "key" parameter itself, so params should not carry a "key" entry
        // of its own, or the parameter would be sent twice. createAdapter is called on every
        // search.
        return createAdapter(Api.class).search(getApiKey(), params);
    }

}
