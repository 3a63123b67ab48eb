/*
 * Searches hotels through an XML API over the secure scheme and parses the reply into HotelSearch
 * with the Simple XML converter. Callers put query values into a map under the KEY_ constants, and
 * both search overloads send the API key as the "key" parameter along with those entries. One
 * overload returns the parsed result on the calling thread; the other hands it to a Retrofit
 * Callback. PICT_SIZE and XML_PTN are ready-made values for KEY_PICT_SIZE and KEY_XML_PTN.
 */
package net.brisavik.android.kankou.api;

import android.content.Context;

import java.util.Map;

import net.brisavik.android.kankou.rest.HotelSearch;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;
import retrofit.http.QueryMap;

public class HotelSearchClient extends JalanRestClient.XMLClient.SecureClient {
    public HotelSearchClient(Context context) {
        super(context);
    }

    public static final String PICT_SIZE = "5"; //写真サィズ

    public static final String KEY_XML_PTN = "xml_ptn";                             //取得XML種別
    public static final String XML_PTN = "1";                                       //検索

    public static final String KEY_RANGE = "range";                                 //検索範囲
    public static final String KEY_LARGE_AREA_CODE = "l_area";                      //大エリアコード
    public static final String KEY_LOCATION_X = "x";                                //経度(必須)
    public static final String KEY_LOCATION_Y = "y";                                //緯度(必須)
    public static final String KEY_PICT_SIZE = "pict_size";                         //写真サイズ
    public static final String KEY_COUNT = "count";                                 //件数
    public static final String KEY_START = "start";                                 //開始位置
    public static final String KEY_H_ID = "h_id";                                   //ホテルID


    interface Api {
        /**
         * Both Api methods use this one path. Retrofit 1 tells them apart by signature: the method
         * taking a Callback is asynchronous, and the one returning HotelSearch blocks.
         */
        String HOTEL_SEARCH_PATH = "/rs/rsp0100/Rst0107Action.do";

        @GET(HOTEL_SEARCH_PATH)
        void search(@Query("key") String key, @QueryMap Map<String, String> params, Callback<HotelSearch> callback);

        @GET(HOTEL_SEARCH_PATH)
        HotelSearch search(@Query("key") String key, @QueryMap Map<String, String> params);
    }

    // > 非同期処理.
    public void search(Map<String, String> params, Callback<HotelSearch> callback) {
        // Returns at once. The outcome, either the result or a RetrofitError, arrives through
        // callback.
        createAdapter(Api.class).search(getApiKey(), params, callback);
    }

    // > 同期処理.
    public HotelSearch search(Map<String, String> params) {
        // Blocks until the response is parsed, and failures surface as a RetrofitError thrown from
        // here.
        return createAdapter(Api.class).search(getApiKey(), params);
    }
}
