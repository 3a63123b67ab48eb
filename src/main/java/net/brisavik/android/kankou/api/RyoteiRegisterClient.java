/*
 * Creates, updates or deletes a ryotei through one endpoint with three multipart signatures.
 * register sends a String map built by the caller, adding a picture as an imageData part only when
 * a path is given. delete sends just the token, the mode and the ryoteiId. Both methods check the
 * parsed response with checkRyoteiAuthResults before returning it.
 */
package net.brisavik.android.kankou.api;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.Map;

import net.brisavik.android.kankou.rest.RyoteiRegister;

import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.PartMap;
import retrofit.mime.TypedFile;

public class RyoteiRegisterClient extends JalanRestClient.XMLClient.SecureClient {
    /**
     * Part names for the ryotei request. Apart from the token, the image, and delete's mode and
     * ryoteiId, the class puts none of them itself, so the rest must be keys in the map passed to
     * register.
     */
    public static final String KEY_ACCESS_TOKEN= "access_token";
    public static final String KEY_MODE= "mode";
    public static final String KEY_RYOTEI_ID= "ryoteiId";
    public static final String KEY_OLD_RYOTEI_ID= "oldRyoteiId";
    public static final String KEY_RYOTEI_TYPE= "ryoteiType";
    public static final String KEY_PUBLICATION_KBN= "publicationKbn";
    public static final String KEY_TITLE= "title";
    public static final String KEY_RYOTEI_START_DATE= "ryoteiStartDate";
    public static final String KEY_RYOTEI_END_DATE= "ryoteiEndDate";
    public static final String KEY_DELETE_IMAGE_ID= "deleteImageId";
    public static final String KEY_IMAGE_DATA= "imageData";
    public static final String KEY_THEME= "theme";
    public static final String KEY_THEMES= "themes";
    public static final String KEY_DESCRIPTION= "description";
    public static final String KEY_BUDGET_KBN= "budgetKbn";
    public static final String KEY_PERSONS= "persons";
    public static final String KEY_PERSONS_ADT= "personsAdt";
    public static final String KEY_PERSONS_CHD= "personsChd";
    public static final String KEY_COMPANION_KBN= "companionKbn";

    /**
     * Mode values. register adds no mode part of its own, so any mode it carries is whatever
     * params holds, while delete always sends MODE_DELETE as "3".
     */
    public static final int MODE_REGISTER = 1;
    public static final int MODE_UPDATE = 2;
    public static final int MODE_DELETE = 3;

    public static final int RYOTEI_TYPE_PLAN = 1;
    public static final int RYOTEI_TYPE_REPO = 2;

    public static final int PUBLICATION_KBN_PRIVATE = 0;
    public static final int PUBLICATION_KBN_PROTECTED = 1;
    public static final int PUBLICATION_KBN_PUBLIC = 2; // 公開

    public interface Api {
        String PATH ="/ou/oua1100/xauth/ryotei/oua1103.do";

        /**
         * Used when an image is attached; Java picks between the two register overloads by
         * argument count.
         */
        @Multipart
        @POST(PATH)
        RyoteiRegister register(@Part(KEY_ACCESS_TOKEN) String accessToken, @PartMap Map<String, String> paramMap, @Part(KEY_IMAGE_DATA) TypedFile file)
                throws JalanRestClient.JalanRestClientException;

        @Multipart
        @POST(PATH)
        RyoteiRegister register(@Part(KEY_ACCESS_TOKEN) String accessToken, @PartMap Map<String, String> paramMap)
                throws JalanRestClient.JalanRestClientException;

        /**
         * A separate signature so that a deletion needs no parameter map.
         */
        @Multipart
        @POST(PATH)
        RyoteiRegister delete(@Part(KEY_ACCESS_TOKEN) String accessToken, @Part(KEY_MODE) String mode, @Part(KEY_RYOTEI_ID) String ryoteiId)
                throws JalanRestClient.JalanRestClientException;
    }

    public RyoteiRegisterClient(Context context) {
        super(context);
    }

    /**
     * 旅程登録リクエストを投げる
     *
     * @param params 各パラメータ
     * @param imagePath 画像データパス(画像データがない場合はnull)
     * @return RyoteiRegister
     */
    public RyoteiRegister register(Map<String, String> params, final String imagePath) throws JalanRestClient.JalanRestClientException {
        if (TextUtils.isEmpty(getAccessToken())) {
            throw new JalanRestClient.InvalidAuthException(null);
        }
        RyoteiRegister res;
        // A null path and an empty path both select the overload without a file part.
        if (!TextUtils.isEmpty(imagePath)) {
            // The file goes as application/octet-stream, whereas cassette images in
            // RyoteiCassetteRegisterClient are sent as image/jpeg.
            TypedFile file = new TypedFile("application/octet-stream", new File(imagePath));
            Api api = createAuthAdapter(Api.class);
            res = api.register(getAccessToken(), params, file);
        } else {
            Api api = createAuthAdapter(Api.class);
            res = api.register(getAccessToken(), params);
        }
        JalanRestClient.AuthHandler<JalanRestClient.RyoteiResults> authHandler = new JalanRestClient.AuthHandler<>(JalanRestClient.RyoteiResults.class);
        authHandler.checkRyoteiAuthResults(res);
        return res;
    }

    /**
     * 旅程削除リクエストを投げる
     *
     * @param ryoteiId 削除したい旅程ID
     * @return RyoteiRegister
     */
    public RyoteiRegister delete(String ryoteiId) throws  JalanRestClient.JalanRestClientException {
        Api api = createAuthAdapter(Api.class);
        // The mode is fixed to MODE_DELETE, so this call never carries a register or an update.
        RyoteiRegister res = api.delete(getAccessToken(), String.valueOf(MODE_DELETE), ryoteiId);
        JalanRestClient.AuthHandler<JalanRestClient.RyoteiResults> authHandler = new JalanRestClient.AuthHandler<>(JalanRestClient.RyoteiResults.class);
        authHandler.checkRyoteiAuthResults(res);
        return res;
    }

}
