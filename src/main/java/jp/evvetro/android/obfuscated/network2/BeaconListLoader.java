/*
 * Downloads the registered beacon list and replaces the locally stored spots and their "p" tags
 * with it. When S3 authentication is enabled, fetchBeaconList first ensures a valid token and adds
 * signed headers, then requests the gzipped list. On a 2000 status it records the server and
 * client times and compares the list's created timestamp with the one saved last time; saveBeacons
 * runs only when they differ. saveBeacons parses the whole reply into Beacon objects before
 * touching the database, then clears and rewrites the spots.
 */
package jp.evvetro.android.obfuscated.network2;

import android.content.Context;
import android.net.ParseException;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import jp.evvetro.android.obfuscated.cache.BeaconDao;
import jp.evvetro.android.obfuscated.cache.SpotDao;
import jp.evvetro.android.obfuscated.error.ExceptionMapper;
import jp.evvetro.android.obfuscated.events.EventDispatcher;
import jp.evvetro.android.obfuscated.json.JsonMapper;
import jp.evvetro.android.obfuscated.model.Beacon;
import jp.evvetro.android.obfuscated.model.BeaconTag;
import jp.evvetro.android.obfuscated.network.S3Request;
import jp.evvetro.android.obfuscated.settings.BatchPrefs;
import jp.evvetro.android.obfuscated.settings.PrefsStore;
import jp.evvetro.android.obfuscated.util.CoordinateParser;
import jp.evvetro.android.obfuscated.util.DateUtil;
import jp.evvetro.android.obfuscated.util.Logger;
import jp.evvetro.android.obfuscated.util.MetaDataConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ビーコン一覧取得処理。<br />
 */
public final class BeaconListLoader extends ApiRequest {

    public BeaconListLoader(Context context) {
        super(context);
    }

    /**
     * サーバに登録されているビーコン一覧を取得する。
     */
    public final boolean fetchBeaconList() {
        // S3認証が無効化されていない場合は署名を付ける
        if (!MetaDataConfig.isS3AuthDisused(context)) {
            // トークンが有効期間外の場合
            if (!isTokenValid()) {
                // トークン取得を試みる
                TokenFetcher tokenFetcher = new TokenFetcher(context);
                if (!tokenFetcher.fetchToken()) {
                    // 通信失敗、処理中断
                    return false;
                }
            }

            // URL の署名を生成
            String path = "ppbeacon_list.json.gz";
            addSignedHeaders("beacon", path);
        }
        if (appKey != null) {
            // When appKey is null, url keeps whatever the inherited field already holds.
            url = S3Request.buildUrl(appKey, "beacon",
                    "ppbeacon_list.json.gz", uuid);
        }

        boolean result = false;
        HashMap<String, String> responseBeaconList = new HashMap<String, String>();
        try {
            String strResult = "";
            try {
                // A network failure is reported but not rethrown: strResult stays empty, the map
                // stays empty, resultCode remains 0 and the method returns false.
                strResult = httpClient.request(headers, null, url);
            } catch (IOException e) {
                EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
            }
            // The server time is read even when the request failed; it is stored only on a 2000
            // status.
            long serverTime = httpClient.getServerTime();
            Logger.info();
            if (!TextUtils.isEmpty(strResult)) {
                JSONObject json = new JSONObject(strResult);
                responseBeaconList = JsonMapper.toMap(json);
            }
            int resultCode = 0;
            if (!TextUtils.isEmpty(responseBeaconList.get("status_code"))) {
                try {
                    resultCode = Integer.parseInt(responseBeaconList.get("status_code"));
                } catch (NumberFormatException e) {
                    EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
                }
            }
            // サーバーから成功が返ってきたら
            if (2000 == resultCode) {
                BatchPrefs.putLong(context, "ppbeacon_list_server_date", serverTime);
                BatchPrefs.putLong(context, "ppbeacon_list_client_date", new Date().getTime());
                // 前回保存したビーコン一覧の作成日時を取得
                long createdDate = PrefsStore.getLong(context, "pp_logs_data",
                        "ppbeacon_list_created_date");
                // Both sides are milliseconds parsed from created with the pattern yyyy-MM-dd
                // HH:mm:ss; equal values mean the list is unchanged, so true is returned without
                // rewriting the database, though the server and client dates above are already
                // stored.
                if (createdDate == DateUtil.parseToMillis(responseBeaconList.get("created"),
                        "yyyy-MM-dd HH:mm:ss")) {
                    // ビーコン登録日が最新なら、処理しない
                    return true;
                }
                // ビーコン一覧をDBに保存する
                if (saveBeacons(responseBeaconList)) {
                    // The created date is stored only after a successful save, so a failed save
                    // keeps the old value and the next call compares against it and rewrites
                    // again.
                    BatchPrefs.putLong(context, "ppbeacon_list_created_date",
                            DateUtil.parseToMillis(
                                    responseBeaconList.get("created"),
                                    "yyyy-MM-dd HH:mm:ss"));
                    return true;
                }
            }
        } catch (ParseException | JSONException | NullPointerException e) {
            Logger.error();
            EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
            return false;
        } catch (Exception e) {
            EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
            return false;
        }
        // Reached for any status other than 2000 and when saveBeacons fails; result is not changed
        // anywhere above, so this returns false.
        return result;
    }

    /**
     * ビーコン情報をDBに保存する。
     *
     * @return true:保存成功
     */
    private static boolean saveBeacons(HashMap<String, String> beaconsMap) {
        try {
            // All JSON is parsed into spotList first; a malformed entry aborts with false before
            // any deletion, leaving the stored spots as they were.
            ArrayList<Beacon> spotList = new ArrayList<Beacon>();
            // ビーコンリスト
            JSONArray responseBeaconArray = new JSONArray(beaconsMap.get("data"));
            // タグリスト
            JSONArray responseTagArray = new JSONArray(beaconsMap.get("tags"));
            // タグ対応表
            HashMap<String, String> map = new HashMap<String, String>();
            for (int tagIndex = 0; tagIndex < responseTagArray.length(); tagIndex++) {
                JSONObject tagObject = responseTagArray.getJSONObject(tagIndex);
                // Maps tag id to tag name so each beacon's tag ids can be resolved below; a
                // duplicate id keeps the last name.
                map.put(tagObject.getString("id"), tagObject.getString("name"));
            }
            // ビーコン一覧
            for (int beaconsIndex = 0; beaconsIndex < responseBeaconArray.length(); beaconsIndex++) {
                JSONObject object = responseBeaconArray.getJSONObject(beaconsIndex);
                String productNo = object.getString("product_no");
                // タグ
                JSONArray tags = new JSONArray(object.getString("beacon_tags"));
                ArrayList<BeaconTag> tagList = new ArrayList<>();
                for (int i = 0; i < tags.length(); i++) {
                    BeaconTag tag = new BeaconTag();
                    tag.beaconKey = productNo;
                    // beacon_tags was read with getString and parsed again, so it may hold an
                    // array or its text form; each element must be a String, otherwise this cast
                    // throws and the whole save returns false.
                    tag.tagId = (String) tags.get(i);
                    // An id missing from the tags list gives a null tagName rather than an error.
                    tag.tagName = map.get(tags.get(i));
                    tag.type = "p";
                    tagList.add(tag);
                }

                // スポット追加
                Beacon beacon = new Beacon();
                beacon.productNo = productNo;
                beacon.name = object.getString("name");
                beacon.latitude = CoordinateParser.parse(object.getString("latitude"));
                beacon.longitude = CoordinateParser.parse(object.getString("longitude"));
                beacon.property = object.getString("property");
                beacon.beaconKey = object.getString("beaconkey");
                beacon.hashKey = object.getString("hashkey");
                // isNull is checked first because getString on a JSON null would not yield a Java
                // null.
                if (object.isNull("beacon_date")) {
                    beacon.beaconDate = null;
                } else {
                    beacon.beaconDate = object.getString("beacon_date");
                }
                if (object.isNull("server_date")) {
                    beacon.serverDate = null;
                } else {
                    beacon.serverDate = object.getString("server_date");
                }
                beacon.tags = tagList;
                spotList.add(beacon);
            }

            // Deletion runs only when spots already exist; if the spot delete fails nothing is
            // saved, and if the tag delete fails false is returned with the spots already removed.
            if (SpotDao.hasSpots(context)) {
                // 全データ削除
                if (!SpotDao.deleteAllSpots(context)) {
                    return false;
                }
                // タグ全削除
                if (!BeaconDao.deleteBeaconTag(context, "p")) {
                    return false;
                }
            }
            // 取得データ反映
            return SpotDao.saveSpots(context, spotList);
        } catch (JSONException e) {
            EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
            return false;
        } catch (Exception e) {
            EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
            return false;
        }
    }

}
