/*
 * Fetches spot or gourmet detail by posting the API key and the caller-built parameters as
 * URL-encoded form fields, and parses the JSON reply into SpotDetail.
 */
package net.brisavik.android.kankou.api;

import android.content.Context;

import java.util.Map;

import net.brisavik.android.kankou.rest.SpotDetail;

import retrofit.http.Field;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public class SpotGourmetDetailClient extends JalanRestClient.JsonClient.SecureClient {

    public static final String KEY_SPT_ID = "sptId";

    public static final String KEY_PICT_SIZE = "pictSize";

    public static final String KEY_DISP_KBN = "dispKbn";

    public static final String KEY_COUNT = "count";

    public static final String KEY_DISPLAY_FROM = "displayFrom";

    /**
     * Form-encoded POST: the key argument becomes the "key" field, and each map entry becomes
     * another field.
     */
    interface Api {

        @FormUrlEncoded
        @POST("/rs/rsp0100/Rst0137Action.do")
        SpotDetail search(
                @Field("key") String key,
                @FieldMap Map<String, String> params
        );

        String SPOT_GOURMET_DETAIL_PATH = "/rs/rsp0100/Rst0137Action.do";

    }

    /**
     * クライアントを初期化します.
     *
     * @param context コンテキスト
     */
    public SpotGourmetDetailClient(Context context) {
        super(context);
    }

    /**
     * 指定したパラメータでスポット/グルメ詳細検索を実行します.
     *
     * @param params パラメータ群
     * @return スポット/グルメ詳細情報
     */
    public SpotDetail search(Map<String, String> params) {
        // Adds getApiKey() as the key field. The params keys are the KEY_ constants above, such as
        // KEY_SPT_ID for the spot and KEY_COUNT with KEY_DISPLAY_FROM for paging.
        return createAdapter(Api.class).search(getApiKey(), params);
    }

}
