/*
 * Builds multipart POST requests that add, update, delete or reorder the cassettes of one ryotei,
 * all sent to the same endpoint through Api.register. Every public method first rejects an empty
 * access token. It then fills a flat parameter map with ryoteiId plus indexed keys of the form
 * cassetteList[n].key, and checks the parsed response with checkRyoteiAuthResults before returning
 * it. Cassettes passed in to keep the visit order consistent are appended after the entries being
 * changed, by appendParamsForCorrectVisitOrder, and each is written by putCassetteParams in
 * register or update mode. Indexes must not repeat, because a second entry at the same index
 * overwrites the first one's keys in the HashMap.
 */
package net.brisavik.android.kankou.api;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.brisavik.android.kankou.model.SpotEventId;
import net.brisavik.android.kankou.rest.RyoteiCassetteList;
import net.brisavik.android.kankou.rest.RyoteiCassetteRegister;

import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.PartMap;
import retrofit.mime.TypedFile;

public class RyoteiCassetteRegisterClient extends JalanRestClient.XMLClient.SecureClient {

    /**
     * Part names. Those used inside a cassette entry are appended after its cassetteList[n].
     * prefix, and the image and original-spot ones after a further sub-prefix, e.g.
     * cassetteList[0].originalSpot.sptNm or cassetteList[0].cassetteImgData.registImgCnt.
     */
    public static final String KEY_ACCESS_TOKEN = "access_token";
    public static final String KEY_VISIT_DATE = "visitDate";
    public static final String KEY_VISIT_ORDER = "visitOrder";
    public static final String KEY_RYOTEI_ID = "ryoteiId";
    public static final String KEY_MODE = "mode";
    public static final String KEY_CASSETTE_TYPE = "cassetteType";
    public static final String KEY_CASSETTE_ID = "cassetteId";
    public static final String KEY_SPOT_ID = "sptId";
    public static final String KEY_EVENT_ID = "evtId";
    public static final String KEY_YADO_NO = "yadNo";
    public static final String KEY_TRANSPORTATION_PREFIX = "transportation";
    public static final String KEY_DEPARTURE_PLACE = "departurePlace";
    public static final String KEY_ARRIVAL_PLACE = "arrivalPlace";
    public static final String KEY_TRANSPORTATION_KBN = "transportationKbn";
    public static final String KEY_TRANSPORTATION_NAME = "transportationNm";
    public static final String KEY_COMMENT = "comment";
    public static final String KEY_START_TIME = "startTime";
    public static final String KEY_END_TIME = "endTime";
    public static final String KEY_OPEN_FLG = "openFlg";
    public static final String KEY_IMAGE_DATA_PREFIX = "cassetteImgData.";
    public static final String KEY_IMAGE_COUNT = "registImgCnt";
    public static final String KEY_IMAGE_DATA = "cassImgData";
    /**
     * Sub-prefix for one image deletion inside a cassette entry, where %d is the image's position
     * in the cassette's imageList, giving e.g.
     * cassetteList[1].deleteCassetteImgList[2].deleteCassetteImgId.
     */
    public static final String DELETE_IMAGE_LIST_FORMAT = "deleteCassetteImgList[%d].";
    public static final String KEY_DELETE_IMAGE_ID = "deleteCassetteImgId";
    public static final String KEY_ORIGINAL_SPOT_PREFIX = "originalSpot.";
    public static final String KEY_ORIGINAL_SPOT_NAME = "sptNm";
    public static final String KEY_ORIGINAL_SPOT_GENRE = "sptGenreKbn";
    public static final String KEY_ORIGINAL_SPOT_LARGE_AREA_CODE = "lrgCd";
    public static final String KEY_ORIGINAL_SPOT_PREFECTURE_CODE = "kenCd";
    public static final String KEY_ORIGINAL_SPOT_DESCRIPTION = "sptDescription";
    public static final String KEY_ORIGINAL_SPOT_DELETE_IMAGE_ID = "deleteImgId";
    public static final String KEY_ORIGINAL_SPOT_IMAGE_DATA = "imgData";
    public static final String KEY_ORIGINAL_SPOT_LATITUDE = "y";
    public static final String KEY_ORIGINAL_SPOT_LONGITUDE = "x";

    /**
     * Sent as a decimal string in each entry's mode part. putCassetteParams picks MODE_REGISTER
     * when the cassette has no cassetteId and MODE_UPDATE otherwise. MODE_DELETE is set only by
     * deleteCassette and by the list form of registerCassette.
     */
    public static final int MODE_REGISTER = 1;
    public static final int MODE_UPDATE = 2;
    public static final int MODE_DELETE = 3;

    /**
     * Sent as the cassetteType part. In putCassetteParams the type also decides which id part the
     * contents go into: SPOT and GOURMET both use sptId, while TRANSPORTATION, PHOTO and COMMENT
     * add none.
     */
    public static final int CASSETTE_TYPE_SPOT = 1;
    public static final int CASSETTE_TYPE_EVENT = 2;
    public static final int CASSETTE_TYPE_YADO = 3;
    public static final int CASSETTE_TYPE_GOURMET = 4;
    public static final int CASSETTE_TYPE_ORIGINAL_SPOT = 5;
    public static final int CASSETTE_TYPE_TRANSPORTATION = 6;
    public static final int CASSETTE_TYPE_PHOTO = 7;
    public static final int CASSETTE_TYPE_COMMENT = 8;

    /**
     * Prefix for the n-th cassette entry; index 3 gives cassetteList[3]., so KEY_VISIT_ORDER
     * becomes cassetteList[3].visitOrder.
     */
    private static final String CASSETTE_LIST_FORMAT = "cassetteList[%d].";

    /**
     * Retrofit interface for the single endpoint. The token goes as its own part and each map
     * entry as one more part, where a map value may be a String or a TypedFile.
     */
    public interface Api {
        String PATH = "/ou/oua1100/xauth/ryotei/oua1104.do";

        @Multipart
        @POST(PATH)
        RyoteiCassetteRegister register(@Part(KEY_ACCESS_TOKEN) String accessToken, @PartMap Map<String, Object> paramMap)
                throws JalanRestClient.JalanRestClientException;
    }

    public RyoteiCassetteRegisterClient(Context context) {
        super(context);
    }

    /**
     * スポットリスト（スポットとイベント）挿入
     *
     * @param ryoteiId ID
     * @param visitDate 日付
     * @param visitOrderStart 順序開始番号
     * @param spotList スポットリスト
     * @param cassettes カセットリスト(実際に登録することなく順番をチェックするのに使う)
     * @return 登録結果
     */
    public RyoteiCassetteRegister insertSpotEventList(String ryoteiId, String visitDate, int visitOrderStart, List<SpotEventId> spotList, List<RyoteiCassetteList.Cassette> cassettes) throws JalanRestClient.JalanRestClientException {
        // Fails before any map is built or any network call is made when no token is stored; the
        // other public methods here start with the same check.
        if (TextUtils.isEmpty(getAccessToken())) {
            throw new JalanRestClient.InvalidAuthException(null);
        }

        // Only one ryoteiId part is sent per request; every entry below carries its own visit date
        // and order.
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put(KEY_RYOTEI_ID, ryoteiId);

        for (int i = 0; i < spotList.size(); i++) {
            SpotEventId spot = spotList.get(i);
            String p = String.format(CASSETTE_LIST_FORMAT, i);
            paramMap.put(p + KEY_VISIT_DATE, visitDate);
            // Orders run consecutively from visitOrderStart: with visitOrderStart 3 and two spots,
            // cassetteList[0].visitOrder is "3" and cassetteList[1].visitOrder is "4".
            paramMap.put(p + KEY_VISIT_ORDER, String.valueOf(visitOrderStart + i));
            // genre: 0=スポット, 1=イベント, 2=宿
            switch (spot.genre) {
                case 0:
                    paramMap.put(p + KEY_CASSETTE_TYPE, String.valueOf(RyoteiCassetteRegisterClient.CASSETTE_TYPE_SPOT));
                    paramMap.put(p + KEY_SPOT_ID, spot.id);
                    break;
                case 1:
                    paramMap.put(p + KEY_CASSETTE_TYPE, String.valueOf(RyoteiCassetteRegisterClient.CASSETTE_TYPE_EVENT));
                    paramMap.put(p + KEY_EVENT_ID, spot.id);
                    break;
                case 2:
                    paramMap.put(p + KEY_CASSETTE_TYPE, String.valueOf(RyoteiCassetteRegisterClient.CASSETTE_TYPE_YADO));
                    paramMap.put(p + KEY_YADO_NO, spot.id);
                    break;
            }
            // A genre other than 0, 1 or 2 matches no case, so that entry goes out with date,
            // order, openFlg and mode but with no type or id. New entries here are always open and
            // in register mode.
            paramMap.put(p + KEY_OPEN_FLG, "1");
            paramMap.put(p + KEY_MODE, String.valueOf(MODE_REGISTER));
        }

        // cassettes may be null here, which skips the appended entries. Otherwise they start right
        // after the new ones, at index spotList.size(), so no key is overwritten.
        if (cassettes != null) {
            appendParamsForCorrectVisitOrder(paramMap, spotList.size(), cassettes);
        }

        // Response handling is the same in every request method: the parsed result goes through
        // checkRyoteiAuthResults before it is returned, so anything that check throws reaches the
        // caller instead of the result.
        Api api = createAuthAdapter(Api.class);
        RyoteiCassetteRegister res = api.register(getAccessToken(), paramMap);
        JalanRestClient.AuthHandler<JalanRestClient.RyoteiResults> authHandler = new JalanRestClient.AuthHandler<>(JalanRestClient.RyoteiResults.class);
        authHandler.checkRyoteiAuthResults(res);
        return res;
    }

    /**
     * ファイルリスト挿入
     *
     * @param ryoteiId ID
     * @param visitDate 日付
     * @param visitOrderStart 順序開始番号
     * @param imageList 画像パスリスト
     * @param cassettes カセットリスト(実際に登録することなく順番をチェックするのに使う)
     * @return 登録結果
     */
    public RyoteiCassetteRegister insertImageList(String ryoteiId, String visitDate, int visitOrderStart, List<String> imageList, List<RyoteiCassetteList.Cassette> cassettes) throws JalanRestClient.JalanRestClientException {
        if (TextUtils.isEmpty(getAccessToken())) {
            throw new JalanRestClient.InvalidAuthException(null);
        }
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put(KEY_RYOTEI_ID, ryoteiId);

        // 画像1枚につき1カセット
        for (int i = 0; i < imageList.size(); i++) {
            String p = String.format(CASSETTE_LIST_FORMAT, i);
            paramMap.put(p + KEY_VISIT_DATE, visitDate);
            paramMap.put(p + KEY_VISIT_ORDER, String.valueOf(visitOrderStart + i));
            paramMap.put(p + KEY_CASSETTE_TYPE, String.valueOf(RyoteiCassetteRegisterClient.CASSETTE_TYPE_PHOTO));
            // Each photo entry holds exactly one image, so the count is fixed at "1" and the file
            // key has no [n] index, unlike the cassImgData[n] keys built by putCassetteParams.
            paramMap.put(p + KEY_IMAGE_DATA_PREFIX + KEY_IMAGE_COUNT, "1");
            // The MIME type is fixed to image/jpeg whatever the file's real format.
            paramMap.put(p + KEY_IMAGE_DATA_PREFIX + KEY_IMAGE_DATA, new TypedFile("image/jpeg", new File(imageList.get(i))));
            paramMap.put(p + KEY_OPEN_FLG, "1");
            paramMap.put(p + KEY_MODE, String.valueOf(MODE_REGISTER));
        }

        // Appended entries start at imageList.size(); an empty imageList puts them from
        // cassetteList[0].
        if (cassettes != null) {
            appendParamsForCorrectVisitOrder(paramMap, imageList.size(), cassettes);
        }

        Api api = createAuthAdapter(Api.class);
        RyoteiCassetteRegister res = api.register(getAccessToken(), paramMap);
        JalanRestClient.AuthHandler<JalanRestClient.RyoteiResults> authHandler = new JalanRestClient.AuthHandler<>(JalanRestClient.RyoteiResults.class);
        authHandler.checkRyoteiAuthResults(res);
        return res;
    }

    /**
     * RyoteiCassetteを挿入
     * 挿入できるのは一度に1件のみ
     *
     * @param ryoteiId ID
     * @param cassette 挿入するCassette
     * @param cassettes 順番を変えるカセットリスト
     * @return 登録結果
     */
    public RyoteiCassetteRegister registerCassette(String ryoteiId, RyoteiCassetteList.Cassette cassette, List<RyoteiCassetteList.Cassette> cassettes) throws JalanRestClient.JalanRestClientException {
        if (TextUtils.isEmpty(getAccessToken())) {
            throw new JalanRestClient.InvalidAuthException(null);
        }
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put(KEY_RYOTEI_ID, ryoteiId);
        // This cassette is sent at index 0, and the cassettes whose visit order it shifts follow
        // from cassetteList[1].
        String p = String.format(CASSETTE_LIST_FORMAT, 0);
        // putCassetteParams picks register mode when cassette.cassetteId is null, so this one
        // method both adds and edits a single cassette.
        putCassetteParams(paramMap, p, cassette);
        // Unlike the insert methods there is no null check here, so cassettes must be non-null;
        // pass an empty list when no other cassette moves.
        appendParamsForCorrectVisitOrder(paramMap, 1, cassettes);

        Api api = createAuthAdapter(Api.class);
        RyoteiCassetteRegister res = api.register(getAccessToken(), paramMap);
        JalanRestClient.AuthHandler<JalanRestClient.RyoteiResults> authHandler = new JalanRestClient.AuthHandler<>(JalanRestClient.RyoteiResults.class);
        authHandler.checkRyoteiAuthResults(res);
        return res;
    }

    /**
     * 旅程カセットリストを更新する
     *
     * @return 登録結果
     */
    public RyoteiCassetteRegister updateCassetteList(String ryoteiId, List<RyoteiCassetteList.Cassette> cassettes) throws JalanRestClient.JalanRestClientException {
        if (TextUtils.isEmpty(getAccessToken())) {
            throw new JalanRestClient.InvalidAuthException(null);
        }
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put(KEY_RYOTEI_ID, ryoteiId);
        // Offset 0: the list itself is the whole change. Entry i goes to cassetteList[i] and is
        // registered or updated according to its cassetteId. cassettes must be non-null.
        appendParamsForCorrectVisitOrder(paramMap, 0, cassettes);

        Api api = createAuthAdapter(Api.class);
        RyoteiCassetteRegister res = api.register(getAccessToken(), paramMap);
        JalanRestClient.AuthHandler<JalanRestClient.RyoteiResults> authHandler = new JalanRestClient.AuthHandler<>(JalanRestClient.RyoteiResults.class);
        authHandler.checkRyoteiAuthResults(res);
        return res;
    }

    /**
     * 旅程カセット削除する
     *
     * @param ryoteiId ID
     * @param cassetteId 削除するRyoteiCassetteId
     */
    public RyoteiCassetteRegister deleteCassette(String ryoteiId, String cassetteId, List<RyoteiCassetteList.Cassette> cassettes) throws JalanRestClient.JalanRestClientException {
        if (TextUtils.isEmpty(getAccessToken())) {
            throw new JalanRestClient.InvalidAuthException(null);
        }
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put(KEY_RYOTEI_ID, ryoteiId);
        // 削除も常に1つ
        int idx = 0;
        String p = String.format(CASSETTE_LIST_FORMAT, idx);
        // The deletion entry holds only cassetteId and mode; no date, order or type is sent for
        // it.
        paramMap.put(p + KEY_CASSETTE_ID, cassetteId);
        paramMap.put(p + KEY_MODE, String.valueOf(MODE_DELETE));
        // The remaining cassettes follow from cassetteList[1]; with two of them, they occupy [1]
        // and [2].
        appendParamsForCorrectVisitOrder(paramMap, 1, cassettes);

        Api api = createAuthAdapter(Api.class);
        RyoteiCassetteRegister res = api.register(getAccessToken(), paramMap);
        JalanRestClient.AuthHandler<JalanRestClient.RyoteiResults> authHandler = new JalanRestClient.AuthHandler<>(JalanRestClient.RyoteiResults.class);
        authHandler.checkRyoteiAuthResults(res);
        return res;
    }

    /**
     * RyoteiCassetteを更新または削除する
     * リスト内の全件を一度に送信する
     *
     * @param ryoteiId ID
     * @return 登録結果
     */
    public RyoteiCassetteRegister registerCassette(String ryoteiId, List<RyoteiCassetteList.Cassette> cassettes) throws JalanRestClient.JalanRestClientException {
        if (TextUtils.isEmpty(getAccessToken())) {
            throw new JalanRestClient.InvalidAuthException(null);
        }
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put(KEY_RYOTEI_ID, ryoteiId);

        // Entries are written directly, not through putCassetteParams. Only the id, the mode and,
        // for kept cassettes, the date and order are sent; type, contents, images, comment and
        // times are left out.
        for (int idx = 0; idx < cassettes.size(); idx++) {
            RyoteiCassetteList.Cassette cassette = cassettes.get(idx);
            String p = String.format(CASSETTE_LIST_FORMAT, idx);
            paramMap.put(p + KEY_CASSETTE_ID, cassette.cassetteId);
            // Any non-zero deleteFlag sends delete mode with just the cassetteId. For example,
            // deleteFlag 1 at index 2 yields cassetteList[2].cassetteId and cassetteList[2].mode =
            // "3".
            if (cassette.deleteFlag != 0) {
                paramMap.put(p + KEY_MODE, String.valueOf(MODE_DELETE));
            } else {
                paramMap.put(p + KEY_VISIT_DATE, cassette.visitDate);
                paramMap.put(p + KEY_VISIT_ORDER, String.valueOf(cassette.visitOrder));
                paramMap.put(p + KEY_MODE, String.valueOf(MODE_UPDATE));
            }
        }

        Api api = createAuthAdapter(Api.class);
        RyoteiCassetteRegister res = api.register(getAccessToken(), paramMap);
        JalanRestClient.AuthHandler<JalanRestClient.RyoteiResults> authHandler = new JalanRestClient.AuthHandler<>(JalanRestClient.RyoteiResults.class);
        authHandler.checkRyoteiAuthResults(res);
        return res;
    }

    /**
     * 実際に登録することなく順番をチェックするのに使う
     *
     * @param paramMap 通常登録するPrameterMap
     * @param idx 通常最後の要素
     * @param cassettes カセットリスト
     */
    private void appendParamsForCorrectVisitOrder(Map<String, Object> paramMap, int idx, List<RyoteiCassetteList.Cassette> cassettes) {
        // Entry i lands at index i + idx, so idx must equal the number of entries already in the
        // map. With idx 2 and three cassettes, they fill cassetteList[2] to cassetteList[4]; an
        // empty list adds nothing.
        for (int i = 0; i < cassettes.size(); i++) {
            RyoteiCassetteList.Cassette cassette = cassettes.get(i);
            String p = String.format(CASSETTE_LIST_FORMAT, i + idx);
            putCassetteParams(paramMap, p, cassette);
        }
    }

    /**
     * Writes every part of one cassette entry under prefix p, which must already end in the dot,
     * e.g. cassetteList[1].; any key already present under the same prefix is overwritten.
     */
    private void putCassetteParams(Map<String,Object> paramMap, String p, RyoteiCassetteList.Cassette cassette) {
        // visit_order のチェックを行うため、全部Cassetteのmodeに対応
        if (cassette.cassetteId == null) {
            paramMap.put(p + KEY_MODE, String.valueOf(MODE_REGISTER));
        } else {
            paramMap.put(p + KEY_CASSETTE_ID, cassette.cassetteId);
            paramMap.put(p + KEY_MODE, String.valueOf(MODE_UPDATE));
        }
        paramMap.put(p + KEY_VISIT_DATE, cassette.visitDate);
        paramMap.put(p + KEY_VISIT_ORDER, String.valueOf(cassette.visitOrder));
        // cassetteType is sent as its number whether or not it matches one of the CASSETTE_TYPE
        // constants.
        paramMap.put(p + KEY_CASSETTE_TYPE, String.valueOf(cassette.cassetteType));

        // Content ids and all the image handling below depend on contents being present. A
        // cassette with null contents sends none of them, even when its imageList is set.
        if (cassette.contents != null) {
            RyoteiCassetteList.CassetteContents contents = cassette.contents;
            switch(cassette.cassetteType) {
            // SPOT and GOURMET share the sptId part; a type with no case here adds no content id.
            case CASSETTE_TYPE_SPOT:
            case CASSETTE_TYPE_GOURMET:
                paramMap.put(p + KEY_SPOT_ID, contents.contentsId);
                break;
            case CASSETTE_TYPE_EVENT:
                paramMap.put(p + KEY_EVENT_ID, contents.contentsId);
                break;
            case CASSETTE_TYPE_YADO:
                paramMap.put(p + KEY_YADO_NO, contents.contentsId);
                break;
            // Original spots carry their data under the originalSpot. sub-prefix, e.g.
            // cassetteList[0].originalSpot.sptId.
            case CASSETTE_TYPE_ORIGINAL_SPOT:
                paramMap.put(p + KEY_ORIGINAL_SPOT_PREFIX + KEY_SPOT_ID, contents.contentsId);
                paramMap.put(p + KEY_ORIGINAL_SPOT_PREFIX + KEY_ORIGINAL_SPOT_NAME, contents.contentsName);
                paramMap.put(p + KEY_ORIGINAL_SPOT_PREFIX + KEY_ORIGINAL_SPOT_GENRE, contents.originalSpotGenre);
                paramMap.put(p + KEY_ORIGINAL_SPOT_PREFIX + KEY_ORIGINAL_SPOT_DESCRIPTION, contents.description);
                // Any non-zero imgDeleteFlg sends the current imgId as the deleteImgId part; a
                // replacement file is added independently whenever imgUpdatePath is set.
                if (contents.imgDeleteFlg != 0) {
                    paramMap.put(p + KEY_ORIGINAL_SPOT_PREFIX + KEY_ORIGINAL_SPOT_DELETE_IMAGE_ID, contents.imgId);
                }
                if (contents.imgUpdatePath != null) {
                    paramMap.put(p + KEY_ORIGINAL_SPOT_PREFIX + KEY_ORIGINAL_SPOT_IMAGE_DATA, new TypedFile("image/jpeg", new File(contents.imgUpdatePath)));
                }
                // NaN and infinite coordinates are left out. Every finite value, 0.0 included, is
                // sent in its String.valueOf form, e.g. 35.5 as "35.5".
                if (!Double.isNaN(contents.latitude) && !Double.isInfinite(contents.latitude)) {
                    paramMap.put(p + KEY_ORIGINAL_SPOT_PREFIX + KEY_ORIGINAL_SPOT_LATITUDE, String.valueOf(contents.latitude));
                }
                if (!Double.isNaN(contents.longitude) && !Double.isInfinite(contents.longitude)) {
                    paramMap.put(p + KEY_ORIGINAL_SPOT_PREFIX + KEY_ORIGINAL_SPOT_LONGITUDE, String.valueOf(contents.longitude));
                }
                break;
            }

            if (cassette.imageList != null) {
                // registCount counts only images that have a new file, so the file indexes stay
                // contiguous even when other images in the list are only deleted.
                int registCount = 0;
                for (int j = 0; j < cassette.imageList.size(); j++) {
                    RyoteiCassetteList.CassetteImage image = cassette.imageList.get(j);
                    String deleteImagePrefix = String.format(DELETE_IMAGE_LIST_FORMAT, j);
                    // An image is marked for deletion only when it has an imgId and its flag
                    // differs from IMG_DELETE_FLG_NO_DELETE.
                    if (image.imgId != null && image.imgDeleteFlg != RyoteiCassetteList.CassetteImage.IMG_DELETE_FLG_NO_DELETE) {
                        paramMap.put(p + deleteImagePrefix + KEY_DELETE_IMAGE_ID, image.imgId);
                    }
                    // Each file takes the next index, cassImgData[0] up to cassImgData[registCount - 1].
                    if (image.imgUpdatePath != null) {
                        paramMap.put(p + KEY_IMAGE_DATA_PREFIX + KEY_IMAGE_DATA + "[" + registCount + "]", new TypedFile("image/jpeg", new File(image.imgUpdatePath)));
                        registCount++;
                    }
                }
                // The count part is sent only when at least one file was added; two new files, for
                // example, give cassImgData[0], cassImgData[1] and registImgCnt "2".
                if (registCount > 0) {
                    paramMap.put(p + KEY_IMAGE_DATA_PREFIX + KEY_IMAGE_COUNT, String.valueOf(registCount));
                }
            }
        }

        // These four parts are written for every cassette, whatever its type or contents.
        paramMap.put(p + KEY_COMMENT, cassette.comment);
        paramMap.put(p + KEY_START_TIME, cassette.startTime);
        paramMap.put(p + KEY_END_TIME, cassette.endTime);
        paramMap.put(p + KEY_OPEN_FLG, cassette.openFlag);
    }

}
