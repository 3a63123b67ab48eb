/*
 * Downloads the geo-area list file, parses it into GeoArea objects with their boundary locations
 * and tags, and saves them. Work is skipped when the file's created stamp matches the one kept
 * from the last successful save. fetchGeoAreas signs the request when S3 auth is in use, reads
 * status_code and created from the response map, and hands the map to storeGeoAreas. storeGeoAreas
 * builds a tag id-to-name map, parses the data field through parseGeoAreas, parseCoordinates and
 * parseTags, checks the DAOs when data already exists, and passes the list to NearbyBeaconStore.
 * The created stamp is written only after that save reports success.
 */
package jp.evvetro.android.obfuscated.network2;

import android.content.Context;
import android.net.ParseException;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import jp.evvetro.android.obfuscated.cache.NearbyBeaconStore;
import jp.evvetro.android.obfuscated.factory.GeoAreaDaoFactory;
import jp.evvetro.android.obfuscated.error.ExceptionMapper;
import jp.evvetro.android.obfuscated.events.EventDispatcher;
import jp.evvetro.android.obfuscated.json.JsonMapper;
import jp.evvetro.android.obfuscated.model.GeoArea;
import jp.evvetro.android.obfuscated.model.GeoAreaLocation;
import jp.evvetro.android.obfuscated.model.GeoAreaTag;
import jp.evvetro.android.obfuscated.network.S3Request;
import jp.evvetro.android.obfuscated.dao.AreaDao;
import jp.evvetro.android.obfuscated.dao.GeoAreaLocationRepository;
import jp.evvetro.android.obfuscated.dao.GeoAreaTagProvider;
import jp.evvetro.android.obfuscated.settings.PrefsStore;
import jp.evvetro.android.obfuscated.util.CoordinateParser;
import jp.evvetro.android.obfuscated.util.DateUtil;
import jp.evvetro.android.obfuscated.util.Logger;
import jp.evvetro.android.obfuscated.util.MetaDataConfig;

/**
 * ジオエリアデータ取得クライアント.
 */
public final class GeoAreaFetcher extends ApiRequest {
    /**
     * コンテキストを設定するコンストラクタ.
     *
     * @param context コンテキスト
     */
    public GeoAreaFetcher(final Context context) {
        super(context);
    }

    /**
     * タグリスト情報の抽出処理.
     *
     * @param areaId   エリアID
     * @param taglist タグリスト単体
     * @param tagName  タグ名ハッシュマップ
     * @return タグ名一覧
     * @throws JSONException 型の解析に失敗
     */
    private static List<GeoAreaTag> parseTags(final int areaId, final JSONArray taglist,
                                              final HashMap<String, String> tagName)
            throws JSONException {
        // Builds one GeoAreaTag per taglist entry, in array order, each tied to the given areaId.
        List<GeoAreaTag> geoAreaTags = new ArrayList<GeoAreaTag>();
        int tagCount = taglist.length();
        for (int k = 0; k < tagCount; k++) {
            GeoAreaTag osmTag = new GeoAreaTag();
            osmTag.geoAreaId = areaId;
            // Each entry must be a JSON string; any other type throws ClassCastException here,
            // which is not a JSONException and reaches the caller's generic catch.
            osmTag.geoAreaTagId = (String) taglist.get(k);
            // An id that is absent from the tags map gives a null tag name rather than an error.
            osmTag.geoAreaTagName = tagName.get(taglist.get(k));
            geoAreaTags.add(osmTag);
        }
        return geoAreaTags;
    }

    /**
     * ジオエリア一覧を生成する.
     *
     * @param content ジオエリア情報のJSON文字列
     * @param tagName タグ名ハッシュマップ
     * @return ジオエリア一覧
     * @throws JSONException JSON型の処理に失敗
     */
    private List<GeoArea> parseGeoAreas(final String content, final HashMap<String, String> tagName)
            throws JSONException {
        // JSONで結果を取得.
        JSONArray geoareas = new JSONArray(content);
        // Entries that fail the id, radius or tag checks are skipped one by one, but a missing
        // required key throws JSONException and aborts the whole list.
        List<GeoArea> geoAreaList = new ArrayList<GeoArea>();
        int count = geoareas.length();
        for (int i = 0; i < count; i++) {
            JSONObject jsonGeoArea = geoareas.getJSONObject(i);
            // 座標情報のJSONを抽出する.
            JSONObject coordinate = jsonGeoArea.getJSONObject("geoarea_detail");
            int areaId = parseIntOrZero(jsonGeoArea.getString("geoarea_id"));
            // Zero covers both a literal id of 0 and an id that failed to parse; either way the
            // entry is skipped.
            if (areaId == 0) {
                continue;
            }
            List<GeoAreaLocation> pointsOnBoundary = parseCoordinates(coordinate, areaId);
            // A null list means the radius could not be parsed, so the whole area is skipped.
            if (pointsOnBoundary == null) {
                continue;
            }
            JSONArray taglist = jsonGeoArea.getJSONArray("geoarea_tags");
            // Areas with an empty tag list are dropped entirely.
            if (taglist.length() == 0) {
                continue;
            }
            GeoArea geoArea = new GeoArea();
            // 座標情報を保管.
            geoArea.locations = pointsOnBoundary;
            // タグ名リストを保管.
            geoArea.tags = parseTags(areaId, taglist, tagName);
            int areaIdValue = areaId;
            geoArea.geoAreaId = areaIdValue;
            geoArea.areaType = jsonGeoArea.getInt("area_type");
            geoArea.name = jsonGeoArea.getString("name");
            geoArea.shapeType = jsonGeoArea.getInt("shape_type");
            // shape_typeが2の場合は北東、南西の座標情報を設定.
            if (2 == geoArea.shapeType) {
                // Only shape_type 2 reads the outline corners; for other shapes the north-east and
                // south-west fields are not set here.
                JSONObject coordinateTop = coordinate.getJSONObject("outline_top_coordinate");
                JSONObject northEast = coordinateTop.getJSONObject("north_east");
                geoArea.northEastLat = CoordinateParser.parse(northEast.getString("latitude"));
                geoArea.northEastLon = CoordinateParser.parse(northEast.getString("longitude"));
                JSONObject southWest = coordinateTop.getJSONObject("south_west");
                geoArea.southWestLat = CoordinateParser.parse(southWest.getString("latitude"));
                geoArea.southWestLon = CoordinateParser.parse(southWest.getString("longitude"));
            }
            geoAreaList.add(geoArea);
        }
        return geoAreaList;
    }

    /**
     * 座標データのJSON型の処理.
     *
     * @param coordinate 座標情報
     * @param areaId     エリアID
     * @return 座標情報一覧、半径が不正な場合はnull
     * @throws JSONException 型の解析に失敗
     */
    private List<GeoAreaLocation> parseCoordinates(final JSONObject coordinate, final int areaId)
            throws JSONException {
        // -1 is the failure marker returned by parseRadius, so a radius string of "-1" is rejected
        // in the same way as a non-numeric one.
        int radius = parseRadius(coordinate.getString("radius"));
        if (-1 == radius) {
            return null;
        }
        List<GeoAreaLocation> coordinateList = new ArrayList<GeoAreaLocation>();
        JSONArray coordinateJsonArray = coordinate.getJSONArray("coordinate_list");
        int coordinateLength = coordinateJsonArray.length();
        // Every location gets the same areaId and radius, and the num values come straight from
        // coordinate_list in array order.
        for (int j = 0; j < coordinateLength; j++) {
            JSONObject coordinateJson = coordinateJsonArray.getJSONObject(j);
            GeoAreaLocation coordinateT = new GeoAreaLocation();
            int areaIdValue = areaId;
            coordinateT.geoAreaId = areaIdValue;
            coordinateT.num = coordinateJson.getInt("num");
            coordinateT.latitude = CoordinateParser.parse(coordinateJson.getString("latitude"));
            coordinateT.longitude = CoordinateParser.parse(coordinateJson.getString("longitude"));
            int radiusValue = radius;
            coordinateT.radius = radiusValue;
            coordinateList.add(coordinateT);
        }
        return coordinateList;
    }

    /**
     * テキストの文字列を整数にして返す.
     * バリデーション失敗時は0を返す.
     *
     * @param text テキスト
     * @return 整数
     */
    private static int parseIntOrZero(final String text) {
        // A parse failure is reported asynchronously and mapped to 0, so callers cannot tell the
        // input "0" from bad input.
        int numInteger = 0;
        try {
            numInteger = Integer.parseInt(text);
        } catch (NumberFormatException exception) {
            EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(exception));
        }
        return numInteger;
    }

    /**
     * テキストの文字列を整数にして返す.
     * バリデーション失敗時は-1を返す.
     *
     * @param text テキスト
     * @return 整数
     */
    private static int parseRadius(final String text) {
        // Works like parseIntOrZero but falls back to -1, so a radius of 0 still passes while bad
        // input is rejected.
        int numInteger = -1;
        try {
            numInteger = Integer.parseInt(text);
        } catch (NumberFormatException exception) {
            EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(exception));
        }
        return numInteger;
    }

    /**
     * ジオエリア情報を保存する.
     *
     * @param target APIレスポンスのハッシュマップ
     * @return 実行結果
     */
    private boolean storeGeoAreas(final HashMap<String, String> target) {
        try {
            // タグIDとタグ名の対応を保持
            JSONArray cardJson = new JSONArray(target.get("tags"));
            HashMap<String, String> tagName = new HashMap<String, String>();
            int count = cardJson.length();
            for (int k = 0; k < count; k++) {
                JSONObject geoarea = cardJson.getJSONObject(k);
                tagName.put(geoarea.getString("id"), geoarea.getString("name"));
            }
            List<GeoArea> geoareaList = parseGeoAreas(target.get("data"), tagName);
            boolean isStored = false;
            // The readable DAO decides whether earlier data exists; a null DAO counts as no data,
            // which skips the checks below.
            AreaDao areaDao = GeoAreaDaoFactory.getReadableAreaDao(context);
            if (areaDao != null) {
                isStored = areaDao.isStored(context);
            }
            // 既存データがある場合は各DAOの結果がすべてtrueでなければfalseを返す.
            if (isStored) {
                boolean isAllSaved = false;
                // A null context, or any of the three writable DAOs being null, leaves isAllSaved
                // false, so the method returns false.
                if (context != null) {
                    AreaDao writableAreaDao = GeoAreaDaoFactory.getWritableAreaDao(context);
                    if (writableAreaDao != null) {
                        boolean isSavedAreaDao = writableAreaDao.isSaved(context);
                        GeoAreaTagProvider writableTagDao = GeoAreaDaoFactory.getWritableTagDao(context);
                        if (writableTagDao != null) {
                            boolean isSavedTagDao = writableTagDao.isSaved(context);
                            GeoAreaLocationRepository writableLocationDao =
                                    GeoAreaDaoFactory.getWritableLocationDao(context);
                            if (writableLocationDao != null) {
                                boolean isSavedLocationDao = writableLocationDao.isSaved(context);
                                isAllSaved = isSavedAreaDao && isSavedTagDao && isSavedLocationDao;
                            }
                        }
                    }
                }
                if (!isAllSaved) {
                    return false;
                }
            }
            // The final result is whatever NearbyBeaconStore reports for the parsed list, even
            // when that list is empty.
            return NearbyBeaconStore.saveNearbyBeacons(context, geoareaList);
        } catch (JSONException exception) {
            EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(exception));
        } catch (ParseException exception) {
            EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(exception));
        } catch (Exception exception) {
            EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(exception));
        }
        return false;
    }

    /**
     * geoarea_list.json.gzを取得する.
     *
     * @return 実行結果
     */
    public final boolean fetchGeoAreas() {
        if (!MetaDataConfig.isS3AuthDisused(context)) {
            // 有効期限を確認.
            if (!isTokenValid() && !new TokenFetcher(context).fetchToken()) {
                return false;
            }
            // ヘッダに署名を追加.
            addSignedHeaders("geoarea", "geoarea_list.json.gz");
        }
        if (appKey != null) {
            url = S3Request.buildUrl(appKey, "geoarea", "geoarea_list.json.gz", uuid);
        }
        // HTTPリクエストを投げる.
        HashMap<String, String> parsedGeoarea = new HashMap<String, String>();
        try {
            String response = httpClient.request(headers, null, url);
            if (!TextUtils.isEmpty(response)) {
                parsedGeoarea = JsonMapper.toMap(new JSONObject(response));
            }
            int statusCode = 0;
            if (!TextUtils.isEmpty(parsedGeoarea.get("status_code"))) {
                statusCode = parseIntOrZero(parsedGeoarea.get("status_code"));
            }
            if (2000 == statusCode) {
                // 前回作成日を取得.
                long lastCreated = PrefsStore.getLong(context, "pp_logs_data", "geoarea_list_created_date");
                // created uses the space-separated yyyy-MM-dd HH:mm:ss format, unlike the token
                // expiration format; a parse failure throws into the catches below.
                long created = DateUtil.parseToMillis(parsedGeoarea.get("created"), "yyyy-MM-dd HH:mm:ss");
                // A stamp equal to the stored one means the data is unchanged, so nothing is
                // parsed or saved and the call reports true at once.
                if (lastCreated == created) {
                    return true;
                } else if (storeGeoAreas(parsedGeoarea)) {
                    // The stamp is stored only after a successful save; after a failed save the
                    // stamps still differ, so the next call parses and saves again.
                    PrefsStore.put(context, "pp_logs_data", "geoarea_list_created_date",
                            DateUtil.parseToMillis(parsedGeoarea.get("created"), "yyyy-MM-dd HH:mm:ss"));
                    return true;
                }
            }
        } catch (JSONException exception) {
            new StringBuilder("JSONException").append(exception.getMessage()).toString();
            Logger.logError();
            EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(exception));
        } catch (ParseException exception) {
            new StringBuilder("ParseException").append(exception.getMessage()).toString();
            Logger.logError();
            EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(exception));
        } catch (NullPointerException exception) {
            new StringBuilder("NullPointerException").append(exception.getMessage()).toString();
            Logger.logError();
            EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(exception));
        } catch (IOException exception) {
            EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(exception));
        } catch (Exception exception) {
            EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(exception));
        }
        return false;
    }
}
