/*
 * Fetches the beacon list object "beacon_list.json.gz" and replaces the locally stored beacons and
 * their "i" tags with it. syncBeaconList drives the flow: unless S3 auth is disabled in metadata
 * it makes sure a token exists and adds signed headers, then builds the URL, fetches the reply and
 * flattens the JSON into a map. That map goes to storeBeaconList only when its status is 2000 and
 * its "created" time differs from the one saved in preferences. Errors are reported asynchronously
 * through EventDispatcher instead of being thrown, so callers only ever see a boolean.
 */
package jp.evvetro.android.obfuscated.network2;

import android.content.Context;
import android.net.ParseException;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import jp.evvetro.android.obfuscated.cache.BeaconDao;
import jp.evvetro.android.obfuscated.error.ExceptionMapper;
import jp.evvetro.android.obfuscated.events.EventDispatcher;
import jp.evvetro.android.obfuscated.json.JsonMapper;
import jp.evvetro.android.obfuscated.model.AppleBeaconInfo;
import jp.evvetro.android.obfuscated.model.BeaconTag;
import jp.evvetro.android.obfuscated.settings.BatchPrefs;
import jp.evvetro.android.obfuscated.settings.PrefsStore;
import jp.evvetro.android.obfuscated.network.S3Request;
import jp.evvetro.android.obfuscated.util.CoordinateParser;
import jp.evvetro.android.obfuscated.util.DateUtil;
import jp.evvetro.android.obfuscated.util.Logger;
import jp.evvetro.android.obfuscated.util.MetaDataConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BeaconListRequest extends ApiRequest {
    public BeaconListRequest(Context ctx) {
        super(ctx);
    }

    /**
     * Turns the "data" and "tags" JSON strings of the reply map into AppleBeaconInfo objects, then
     * swaps them into BeaconDao. Returns true only when saveBeaconData succeeds. The whole list is
     * parsed before anything is deleted, so a JSON or other error while parsing leaves the stored
     * beacons untouched and yields false.
     */
    private static boolean storeBeaconList(HashMap<String, String> response) {

        boolean ret = false;
        try {
            // parse dataJsonStr.
            final ArrayList<AppleBeaconInfo> beacons = new ArrayList<>();
            final JSONArray dataJsonArray = new JSONArray(response.get("data"));
            final JSONArray tagsJsonAry = new JSONArray(response.get("tags"));
            // Lookup from tag id to tag name, built before the beacons so that each beacon's tag
            // ids can be resolved. If an id appears twice, the later entry wins.
            final HashMap<String, String> tagNameStore = new HashMap<>();
            for (int i = 0; i < tagsJsonAry.length(); i++) {
                JSONObject tagData = tagsJsonAry.getJSONObject(i);
                tagNameStore.put(tagData.getString("id"), tagData.getString("name"));
            }

            for (int idx = 0; idx < dataJsonArray.length(); idx++) {

                final JSONObject dataJson = dataJsonArray.getJSONObject(idx);
                // "beacon_tags" is read as a string and parsed again, so it must hold JSON array
                // text.
                final JSONArray tagJsonArray = new JSONArray(dataJson.getString("beacon_tags"));

                final String beaconName = dataJson.getString("name");
                final String beaconUuid = dataJson.getString("beacon_uuid");
                int beaconMajor;
                int beaconMinor;

                // A beacon whose major or minor is not an integer is reported and skipped, and the
                // rest of the list is still processed.
                try {
                    beaconMajor = Integer.parseInt(dataJson.getString("beacon_major"));
                    beaconMinor = Integer.parseInt(dataJson.getString("beacon_minor"));
                } catch (NumberFormatException e) {
                    EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
                    continue;
                }

                final String beaconProperty = dataJson.getString("property");

                // Identifies the beacon to its tags, e.g. uuid "abc", major 10, minor 3 gives
                // "abc_10_3".
                final String beaconKey = beaconUuid + "_" + beaconMajor + "_" + beaconMinor;

                final ArrayList<BeaconTag> beaconTags = new ArrayList<>();
                for (int idx2 = 0; idx2 < tagJsonArray.length(); idx2++) {
                    BeaconTag beaconTag = new BeaconTag();
                    beaconTag.beaconKey = beaconKey;
                    // Tag ids must be JSON strings. Any other type throws ClassCastException,
                    // which the outer catch turns into false for the whole list.
                    beaconTag.tagId = (String) tagJsonArray.get(idx2);
                    // Null when the id is not in the "tags" list.
                    beaconTag.tagName = tagNameStore.get(tagJsonArray.get(idx2));
                    // Tags are stored with type "i", the same type that is deleted below, so only
                    // this kind of tag is replaced.
                    beaconTag.type = "i";
                    beaconTags.add(beaconTag);
                }

                AppleBeaconInfo appleBeaconInfo = new AppleBeaconInfo();
                appleBeaconInfo.uuid = beaconUuid;
                appleBeaconInfo.name = beaconName;
                appleBeaconInfo.major = beaconMajor;
                appleBeaconInfo.minor = beaconMinor;
                appleBeaconInfo.latitude = CoordinateParser.parse(dataJson.getString("latitude"));
                appleBeaconInfo.longitude = CoordinateParser.parse(dataJson.getString("longitude"));
                appleBeaconInfo.property = beaconProperty;
                appleBeaconInfo.tags = beaconTags;

                beacons.add(appleBeaconInfo);
            }

            // Old data is cleared only when some exists. If deleteAll fails, deleteBeaconTag is
            // not called, and either failure returns false without saving the new list.
            if (BeaconDao.hasBeaconData(context)) {
                if (!(BeaconDao.deleteAll(context)
                        && BeaconDao.deleteBeaconTag(context, "i"))) {
                    return false;
                }
            }
            // save.
            ret = BeaconDao.saveBeaconData(context, beacons);

        } catch (JSONException e) {
            EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
        } catch (Exception e) {
            EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
        }

        return ret;
    }

    /**
     * Returns true when the list was stored or was already current. Returns false when the token
     * fetch fails, the status is not 2000, the store fails or an exception occurs.
     */
    public final boolean syncBeaconList() {
        boolean result = false;
        String hashMapError = "";

        // Token checks and signed headers apply only while S3 auth is in use.
        if (!MetaDataConfig.isS3AuthDisused(context)) {
            if (!isTokenValid()) {
                boolean isGetToken = new TokenFetcher(context).fetchToken();
                if (!isGetToken) {
                    return false;
                }
            }
            addSignedHeaders("beacon", "beacon_list.json.gz");
        }

        // Without an app key the URL is not rebuilt and keeps whatever value the base class holds.
        if (appKey != null) {
            url = S3Request.buildUrl(appKey, "beacon", "beacon_list.json.gz", uuid);
        }
        HashMap<String, String> resultMap = new HashMap<>();

        try {

            // An IOException is reported and the reply stays "", so the status remains 0 and the
            // method returns false.
            try {
                hashMapError = httpClient.request(headers, null, url);
            } catch (IOException e) {
                EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
            }


            if (!TextUtils.isEmpty(hashMapError)) {
                JSONObject json = new JSONObject(hashMapError);
                resultMap = JsonMapper.toMap(json);
            }

            // The status defaults to 0, so a missing or non-numeric status_code fails the 2000
            // check below.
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

            // Beaconリストの作成日と前回保存した作成日を保持
            final long nowDay = PrefsStore.getLong(context, "pp_logs_data", "beacon_list_created_date");
            // Both sides are epoch milliseconds, so equal values mean the same list was already
            // saved.
            final long beaconCreatedDay = DateUtil.parseToMillis(resultMap.get("created"), "yyyy-MM-dd HH:mm:ss");

            // 作成日が前回保存した作成日と同じ場合はBeaconリストの更新を行わない
            if (nowDay == beaconCreatedDay) {
                return true;
            }

            // save response.
            if (storeBeaconList(resultMap)) {
                // The creation time is recorded only after a successful store, so a failed store
                // is retried on the next sync.
                BatchPrefs.put(context, "beacon_list_created_date", DateUtil.parseToMillis(resultMap.get("created"), "yyyy-MM-dd HH:mm:ss"));
                result = true;
            }
        } catch (ParseException e) {
            e.getMessage();
            Logger.logError();
            EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
        } catch (JSONException e) {
            new StringBuilder("JSONException").append(e.getMessage()).toString();
            Logger.logError();
            EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
        } catch (NullPointerException e) {
            new StringBuilder("NullPointerException").append(e.getMessage()).toString();
            Logger.logError();
            EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
        } catch (Exception e) {
            EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
        }
        return result;
    }
}
