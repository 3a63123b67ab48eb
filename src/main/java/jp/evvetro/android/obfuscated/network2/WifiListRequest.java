/*
 * Fetches the Wi-Fi list object "wifi_list.json.gz" and replaces the Tile records kept in
 * TileStore with it. syncWifiList makes sure a token exists and signs the request unless S3 auth
 * is disabled, builds the URL, fetches and flattens the JSON reply, and checks for status 2000. It
 * then compares the reply's "created" time with the one saved in preferences and calls
 * storeWifiList only when they differ. Errors are reported through EventDispatcher and end as a
 * false return.
 */
package jp.evvetro.android.obfuscated.network2;

import android.content.Context;
import android.net.ParseException;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import jp.evvetro.android.obfuscated.cache.TileStore;
import jp.evvetro.android.obfuscated.error.ExceptionMapper;
import jp.evvetro.android.obfuscated.events.EventDispatcher;
import jp.evvetro.android.obfuscated.json.JsonMapper;
import jp.evvetro.android.obfuscated.model.Tile;
import jp.evvetro.android.obfuscated.model.WifiTag;
import jp.evvetro.android.obfuscated.settings.PrefsStore;
import jp.evvetro.android.obfuscated.network.S3Request;
import jp.evvetro.android.obfuscated.util.DateUtil;
import jp.evvetro.android.obfuscated.util.Logger;
import jp.evvetro.android.obfuscated.util.MetaDataConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WifiListRequest extends ApiRequest {
    public WifiListRequest(Context ctx) {
        super(ctx);
    }

    /**
     * Parses the reply into Tile objects and their WifiTag lists, then clears and rewrites
     * TileStore. Returns true only when upsertAll succeeds. A parse error happens before any
     * deletion, so it leaves the stored list intact.
     */
    private static boolean storeWifiList(HashMap<String, String> response) {

        boolean ret = false;

        try {
            // parse dataJsonStr.
            final ArrayList<Tile> tiles = new ArrayList<>();
            final JSONArray dataJsonAry = new JSONArray(response.get("data"));
            // "tags" is optional here. Without it every tag name resolves to null.
            JSONArray tagsJsonAry = new JSONArray();
            if (response.get("tags") != null) {
                tagsJsonAry = new JSONArray(response.get("tags"));
            }
            final HashMap<String, String> tagNameStore = new HashMap<>();
            for (int idx = 0; idx < tagsJsonAry.length(); idx++) {
                JSONObject tagJson = tagsJsonAry.getJSONObject(idx);
                tagNameStore.put(tagJson.getString("id"), tagJson.getString("name"));
            }

            for (int idx = 0; idx < dataJsonAry.length(); idx++) {

                JSONObject dataJson = dataJsonAry.getJSONObject(idx);

                ArrayList<WifiTag> tags = new ArrayList<>();
                // Entries with a missing or null "wifi_tags" get an empty tag list.
                if (!dataJson.isNull("wifi_tags")) {
                    JSONArray tagJsons = new JSONArray(dataJson.getString("wifi_tags"));

                    for (int idx2 = 0; idx2 < tagJsons.length(); idx2++) {
                        WifiTag tag = new WifiTag();
                        // Tags are linked to their Wi-Fi entry by the entry's "id".
                        tag.wifiId = dataJson.getString("id");
                        // Tag ids must be JSON strings. Any other type throws ClassCastException,
                        // which aborts the whole list with false.
                        tag.tagId = (String) tagJsons.get(idx2);
                        tag.tagName = tagNameStore.get(tagJsons.get(idx2));
                        tags.add(tag);
                    }
                }

                Tile tile = new Tile();
                tile.wifiId = dataJson.getString("id");
                tile.ssid = dataJson.getString("wifi_uuid");
                tile.bssid = dataJson.getString("bssid");
                tile.wifiName = dataJson.getString("name");
                // Coordinates are kept as the raw strings from the reply.
                tile.latitude = dataJson.getString("latitude");
                tile.longitude = dataJson.getString("longitude");
                tile.visibility = dataJson.getString("visibility");
                tile.tags = tags;

                tiles.add(tile);
            }

            // 得られたWiFiリスト情報をデバイス内(DB)に保存.
            if (TileStore.hasAny(context)) {
                // 以前からデバイス内(DB)に保存されていたWiFiリストを削除.
                if (!(TileStore.clearAll(context) && TileStore.clearValues(context))) {
                    return false;
                }
            }
            // デバイス内(DB)に新しくWiFiリストを保存.
            ret = TileStore.upsertAll(context, tiles);

        } catch (JSONException e) {
            EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
        } catch (Exception e) {
            EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
        }

        return ret;
    }

    /**
     * Returns true when the list was stored or unchanged. Returns false on token failure, a
     * non-2000 status, a store failure or an exception.
     */
    public final boolean syncWifiList() {
        boolean ret = false;
        String hashMapError = "";

        if (!MetaDataConfig.isS3AuthDisused(context)) {
            if (!isTokenValid()) {
                boolean isGetToken = new TokenFetcher(context).fetchToken();
                if (!isGetToken) {
                    return false;
                }
            }
            addSignedHeaders("wifi", "wifi_list.json.gz");
        }

        // Without an app key the URL keeps the base class value.
        if (appKey != null) {
            url = S3Request.buildUrl(appKey, "wifi", "wifi_list.json.gz", uuid);
        }
        HashMap<String, String> resultMap = new HashMap<>();

        try {
            try {
                // On IOException the reply stays "", so the status stays 0 and the method returns
                // false.
                hashMapError = httpClient.request(headers, null, url);
            } catch (IOException e) {
                EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
            }

            if (!TextUtils.isEmpty(hashMapError)) {
                JSONObject json = new JSONObject(hashMapError);
                resultMap = JsonMapper.toMap(json);
            }

            // A missing or non-numeric status leaves 0, which fails the 2000 check.
            int status_code = 0;
            if (!TextUtils.isEmpty(resultMap.get("status_code"))) {
                try {
                    status_code = Integer.parseInt(resultMap.get("status_code"));
                } catch (NumberFormatException e) {
                    EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
                }
            }
            if (2000 != status_code) {
                return false;
            }

            // WIFIリストの作成日と前回保存した作成日を保持
            final long nowDay = PrefsStore.getLong(context, "pp_logs_data", "wifi_list_created_date");
            final long wifiCreatedDay = DateUtil.parseToMillis(resultMap.get("created"), "yyyy-MM-dd HH:mm:ss");

            // 作成日が前回保存した作成日と同じ場合はWIFIリストの更新を行わない
            if (nowDay == wifiCreatedDay) {
                return true;
            }

            if (storeWifiList(resultMap)) {
                // Saved under the same preference file and key that is read above, and only after
                // a successful store.
                PrefsStore.put(context, "pp_logs_data", "wifi_list_created_date", DateUtil.parseToMillis(resultMap.get("created"), "yyyy-MM-dd HH:mm:ss"));
                ret = true;
            }

        } catch (ParseException | JSONException | NullPointerException e) {
            Logger.logError();
            EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
        } catch (Exception e) {
            EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
        }

        return ret;
    }
}
