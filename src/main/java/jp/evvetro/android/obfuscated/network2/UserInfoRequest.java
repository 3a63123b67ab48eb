/*
 * Gets the user's POI geo-area tag ids and member group ids and returns them as string arrays
 * keyed "home", "work", "other" and "member_group_id". A body with OS, package, app key and device
 * UUID is queued on jsonBodies. Preferences then decide whether to call the API: within five
 * minutes of the last successful fetch, the result is rebuilt from the cached JSON strings
 * instead. A reply with status_code 2000 refreshes those cached strings and the fetch time.
 * Failures are reported through EventDispatcher and yield null or a partly filled map.
 */
package jp.evvetro.android.obfuscated.network2;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import java.util.HashMap;

import jp.evvetro.android.obfuscated.device.DeviceId;
import jp.evvetro.android.obfuscated.error.ExceptionMapper;
import jp.evvetro.android.obfuscated.events.EventDispatcher;
import jp.evvetro.android.obfuscated.json.JsonMapper;
import jp.evvetro.android.obfuscated.settings.PrefsStore;
import jp.evvetro.android.obfuscated.util.DeviceInfo;
import jp.evvetro.android.obfuscated.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class UserInfoRequest extends ApiRequest {
    public UserInfoRequest(Context ctx) {
        super(ctx);
    }

    /**
     * Returns null when the HTTP reply is empty or its status is not 2000. Otherwise a key is
     * present only for each section that is non-null in the source.
     */
    public final HashMap<String, String[]> fetchUserInfo() {
        String hashMapError;

        // The URL is set only when an app key exists. Otherwise it keeps the base class value.
        if (appKey != null) {
            url = new StringBuffer()
                    .append("https://api.geo-sdk.example/api/getuserinfo")
                    .toString();
        }

        try {
            JSONObject bodyDataJSONobj = new JSONObject();
            bodyDataJSONobj.put("os", "android");
            bodyDataJSONobj.put("app", DeviceInfo.getAppPackageName(context));
            bodyDataJSONobj.put("app_key", appKey);
            bodyDataJSONobj.put("uuid", DeviceId.getInstance(context).getUuid());
            // Serialized with 4-space indentation.
            jsonBodies.add(bodyDataJSONobj.toString(4));
        } catch (JSONException jsonException) {
            jsonException.getMessage();
            jsonException.fillInStackTrace();
            Logger.logError();
            EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(jsonException));
        } catch (Exception e) {
            EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
        }

        headers.add(new Pair<>("Content-Type", "application/x-www-form-urlencoded"));
        HashMap<String, String> response = new HashMap<>();
        HashMap<String, String[]> result = null;
        try {
            // 最後の取得から5分(300,000ms)以内の場合は"HTTPリクエスト"を実行しない
            final String lastGetTimeStr = PrefsStore.getString(context, "pref_user_info_data", "last_user_info_get_time");
            // A fetch is skipped only when the elapsed time is positive and under 300000 ms. For
            // example, last 1000000 and now 1200000 gives 200000, so the cache is used. A clock
            // set back (elapsed ≤ 0) or an unparseable stored time (treated as 0, so the elapsed
            // time is huge) forces a fetch.
            boolean isGet = true;
            if (!TextUtils.isEmpty(lastGetTimeStr)) {
                long lastGetTime = 0;
                try {
                    lastGetTime = Long.parseLong(lastGetTimeStr);
                } catch (NumberFormatException e) {
                    EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
                }

                final long nowTime = System.currentTimeMillis();
                if (nowTime - lastGetTime < 300000 && nowTime - lastGetTime > 0) {
                    isGet = false;
                }
            }
            if (isGet) {
                hashMapError = httpClient.request(null, jsonBodies, url);
            } else {
                // 前回保存したキャッシュから結果を作成.
                result = new HashMap<>();
                // If nothing was cached, this branch returns an empty map rather than null.
                if (PrefsStore.getString(context, "pref_user_info_data", "poi_geoareatag_id") != null) {
                    JSONObject poiJsonObj = new JSONObject(PrefsStore.getString(context, "pref_user_info_data", "poi_geoareatag_id"));
                    // isNull is true both for a missing key and for JSON null, so absent sections
                    // are left out.
                    if (!poiJsonObj.isNull("home")) {
                        result.put("home", JsonMapper.toStringArray(poiJsonObj.getJSONArray("home")));
                    }
                    if (!poiJsonObj.isNull("work")) {
                        result.put("work", JsonMapper.toStringArray(poiJsonObj.getJSONArray("work")));
                    }
                    if (!poiJsonObj.isNull("other")) {
                        result.put("other", JsonMapper.toStringArray(poiJsonObj.getJSONArray("other")));
                    }
                }
                if (PrefsStore.getString(context, "pref_user_info_data", "member_group_id") != null) {
                    JSONArray groupJsonObjArray = new JSONArray(PrefsStore.getString(context, "pref_user_info_data", "member_group_id"));
                    result.put("member_group_id", JsonMapper.toStringArray(groupJsonObjArray));
                }
                return result;
            }

            // Nested values are read back below as JSON text, so they must come out of toFlatMap
            // as strings.
            if (!TextUtils.isEmpty(hashMapError)) {
                JSONObject json = new JSONObject(hashMapError);
                response = JsonMapper.toFlatMap(json);
            }

            int status_code = 0;
            if (!TextUtils.isEmpty(response.get("status_code"))) {
                try {
                    status_code = Integer.parseInt(response.get("status_code"));
                } catch (NumberFormatException e) {
                    EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
                }
            }
            // result is still null here, so a failed status returns null.
            if (2000 != status_code) {
                return result;
            }

            // キャッシュ更新.
            result = new HashMap<>();
            if (response.get("poi_geoareatag_id") != null) {
                JSONObject poiJsonObj = new JSONObject(response.get("poi_geoareatag_id"));
                if (!poiJsonObj.isNull("home")) {
                    result.put("home", JsonMapper.toStringArray(poiJsonObj.getJSONArray("home")));
                }
                if (!poiJsonObj.isNull("work")) {
                    result.put("work", JsonMapper.toStringArray(poiJsonObj.getJSONArray("work")));
                }
                if (!poiJsonObj.isNull("other")) {
                    result.put("other", JsonMapper.toStringArray(poiJsonObj.getJSONArray("other")));
                }
            }
            if (response.get("member_group_id") != null) {
                JSONArray groupJsonObjArray = new JSONArray(response.get("member_group_id"));
                result.put("member_group_id", JsonMapper.toStringArray(groupJsonObjArray));
            }
            // These puts run only after the reply parsed without error, because an exception above
            // jumps to the catch. Values may be null when the reply lacked a section.
            PrefsStore.put(context, "pref_user_info_data", "poi_geoareatag_id", response.get("poi_geoareatag_id"));
            PrefsStore.put(context, "pref_user_info_data", "member_group_id", response.get("member_group_id"));
            PrefsStore.put(context, "pref_user_info_data", "last_user_info_get_time", Long.toString(System.currentTimeMillis()));
        } catch (JSONException e) {
            EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
        } catch (Exception e) {
            EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
        }
        return result;
    }
}
