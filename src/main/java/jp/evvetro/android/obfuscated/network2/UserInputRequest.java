/*
 * Uploads device and user details as one JSON body to the user-input endpoint: OS, package, device
 * UUID, timezone offset, SDK version, push registration id, member value and presets.
 * uploadUserInput sets the URL, calls buildDeviceJson to queue the body on jsonBodies, adds a form
 * Content-Type header and posts. It reports success when the reply is non-empty JSON.
 */
package jp.evvetro.android.obfuscated.network2;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import java.util.HashMap;
import java.util.Iterator;

import jp.evvetro.android.obfuscated.device.DeviceId;
import jp.evvetro.android.obfuscated.error.ExceptionMapper;
import jp.evvetro.android.obfuscated.events.EventDispatcher;
import jp.evvetro.android.obfuscated.json.JsonMapper;
import jp.evvetro.android.obfuscated.settings.IdStore;
import jp.evvetro.android.obfuscated.settings.PresetStore;
import jp.evvetro.android.obfuscated.settings.SettingsStore;
import jp.evvetro.android.obfuscated.util.DeviceInfo;
import jp.evvetro.android.obfuscated.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class UserInputRequest extends ApiRequest {
    public UserInputRequest(Context ctx) {
        super(ctx);
    }

    /**
     * If any step throws, the exception is reported and nothing is queued, yet uploadUserInput
     * still sends the request.
     */
    private void buildDeviceJson() {
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("os", "android");
            jsonObj.put("app_id", DeviceInfo.getAppPackageName(context));
            jsonObj.put("uuid", DeviceId.getInstance(context).getUuid());
            jsonObj.put("time_zone", DeviceInfo.getTimezoneOffsetHours());
            jsonObj.put("sdk_ver", String.valueOf(DeviceId.getSdkVersion()));
            jsonObj.put("pp_ver", "2");

            String deviceToken = IdStore.getGcmRegistrationId(context);
            // An empty or missing token becomes JSON.NULL, because putting a Java null would
            // remove the key instead of sending it.
            jsonObj.put("device_token", TextUtils.isEmpty(deviceToken) ? JSONObject.NULL : IdStore.getGcmRegistrationId(context));

            jsonObj.put("member_id", SettingsStore.getAppValue(context));

            // Each preset value is wrapped in a one-element array, e.g. {"k":"v"} becomes
            // {"k":["v"]}.
            HashMap<String, String> presetList = PresetStore.getPresets(context);
            JSONObject presetObj = null;
            if (presetList != null) {
                presetObj = new JSONObject();
                Iterator iterator = presetList.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();

                    JSONArray vals = new JSONArray();
                    vals.put(presetList.get(key));
                    presetObj.put(key, vals);
                }
            }
            // With no presets the "Preset" key is still sent, as JSON null.
            jsonObj.put("Preset", (presetObj == null) ? JSONObject.NULL : presetObj);

            jsonBodies.add(jsonObj.toString());

        } catch (JSONException jsonException) {
            jsonException.getMessage();
            jsonException.fillInStackTrace();
            Logger.logError();
            EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(jsonException));
        } catch (Exception e) {
            EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
        }
    }

    /**
     * The status code is not checked. True means only that the reply was non-empty and converted
     * from JSON without error.
     */
    public final boolean uploadUserInput() {
        boolean ret = false;

        if (appKey != null) {
            url = new StringBuffer()
                    .append("https://asns.geo-sdk.example/asns/user/input")
                    .toString();
        }

        // build body.
        buildDeviceJson();

        // set Content-Type to headers.
        headers.add(new Pair<>("Content-Type", "application/x-www-form-urlencoded"));

        try {
            String hashMapError = httpClient.request(null, jsonBodies, url);
            if (!TextUtils.isEmpty(hashMapError)) {
                JSONObject json = new JSONObject(hashMapError);
                // The converted map is discarded. Only a thrown exception changes the outcome,
                // leaving ret false.
                JsonMapper.toMap(json);
                ret = true;
            }
        } catch (JSONException e) {
            EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
        } catch (Exception e) {
            EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
        }

        return ret;
    }
}
