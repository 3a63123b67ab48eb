/*
 * Sends itinerary searches as multipart POSTs to one endpoint through a Retrofit interface. The
 * constants name the form parts and the fixed values that callers put in a Map<String, String>.
 * Callers call search to use the plain adapter. Or they call searchWithParamToken, which adds the
 * stored access token as its own part and runs the results through an auth check before returning
 * them.
 */
package net.brisavik.android.kankou.api;

import android.content.Context;
import android.text.TextUtils;

import java.util.Map;

import net.brisavik.android.kankou.rest.RyoteiSearch;

import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.PartMap;

/**
 * 旅程検索クライアント.
 */
public class RyoteiSearchClient extends JalanRestClient.XMLClient.SecureClient {

    /**
     * 旅程の種別を表すキー.
     */
    public static final String KEY_RYOTEI_TYPE = "ryoteiType";
    /**
     * エリア大を表すキー.
     */
    public static final String KEY_LARGE_AREA_CODE = "lrgCd";
    /**
     * 都道府県を表すキー.
     */
    public static final String KEY_PREFECTURE_CODE = "kenCd";
    /**
     * 旅程IDを表すキー.
     */
    public static final String KEY_RYOTEI_ID = "ryoteiId";
    /**
     * 月を表すキー.
     */
    public static final String KEY_MONTH = "month";
    /**
     * ソート種別を表すキー.
     */
    public static final String KEY_SORT_ID = "sortId";
    /**
     * 検索開始位置(ページング用)を表すキー.
     */
    public static final String KEY_DISPLAY_FROM = "displayFrom";
    /**
     * 表示件数(ページング用)を表すキー.
     */
    public static final String KEY_DISPLAY_PER_PAGE = "displayPerPage";
    /**
     * キーワードを表すキー.
     */
    public static final String KEY_KEYWORD = "keyword";
    /**
     * コンテンツIDを表すキー.
     */
    public static final String KEY_CONTENTS_ID = "contentsId";
    /**
     * APIキーを表すキー.
     */
    public static final String KEY_API_KEY = "key";
    /**
     * アクセストークンを表すキー.
     */
    public static final String KEY_ACCESS_TOKEN = "access_token";
    /**
     * プランを表す旅程種別.
     */
    public static final int RYOTEI_TYPE_PLAN = 1;
    /**
     * レポを表す旅程種別.
     */
    public static final int RYOTEI_TYPE_REPO = 2;

    /**
     * 1ページあたりの表示件数.
     */
    public static final String DISPLAY_PER_PAGE = "20";
    /**
     * ランキングの1ページあたりの表示件数.
     */
    public static final String DISPLAY_RANKING_PER_PAGE = "50";
    /**
     * トップランキングの表示件数.
     */
    public static final String DISPLAY_TOP_RANKING_COUNT = "5";

    /**
     * Sort values for KEY_SORT_ID, as strings like every other value, because all parameters
     * travel in a Map<String, String>.
     */
    public static final String SORT_ID_NEW = "2";

    public static final String SORT_ID_FAVORITE = "3";

    /**
     * Both overloads post as multipart to the same path, and each map entry becomes one form part.
     */
    public interface Api {

        /**
         * Token-less overload: only the map entries are sent as parts.
         */
        @Multipart
        @POST("/ou/oua1100/xauth/ryotei/oua1101.do")
        RyoteiSearch search(
                @PartMap Map<String, String> params
        ) throws JalanRestClient.JalanRestClientException;

        /**
         * Sends the access token as a separate part named by KEY_ACCESS_TOKEN, next to the map
         * entries.
         */
        @Multipart
        @POST("/ou/oua1100/xauth/ryotei/oua1101.do")
        RyoteiSearch search(
                @Part(KEY_ACCESS_TOKEN) String accessToken,
                @PartMap Map<String, String> params
        ) throws JalanRestClient.JalanRestClientException;

        String PATH = "/ou/oua1100/xauth/ryotei/oua1101.do";

    }

    /**
     * クライアントを初期化します.
     *
     * @param context コンテキスト
     */
    public RyoteiSearchClient(Context context) {
        super(context);
    }

    /**
     * Fails with InvalidAuthException before any request when no token is stored. Otherwise it
     * sends the token and params through the auth adapter and passes the results to
     * checkRyoteiAuthResults. Callers get the results only after that check returns.
     */
    public RyoteiSearch searchWithParamToken(Map<String, String> params) throws JalanRestClient.JalanRestClientException {
        // TextUtils.isEmpty is true for both null and "", so either one takes the exception
        // branch.
        if(!TextUtils.isEmpty(getAccessToken())){
            RyoteiSearch results =
                    createAuthAdapter(Api.class).search(getAccessToken(), params);
            new JalanRestClient.AuthHandler<>(JalanRestClient.RyoteiResults.class).checkRyoteiAuthResults(results);
            return results;
        }else{
            throw new JalanRestClient.InvalidAuthException(null);
        }
    }

    /**
     * 指定したパラメータで旅程検索を実行します.
     *
     * @param params パラメータ群
     * @return 検索結果
     * @throws JalanRestClient.JalanRestClientException 通信エラーなどが発生した場合
     */
    public RyoteiSearch search(
            Map<String, String> params

    ) throws JalanRestClient.JalanRestClientException {
        // Uses the plain adapter with no token part and returns the results without the auth check
        // that searchWithParamToken applies.
        return createAdapter(Api.class).search(params);
    }
}
