package calvizo.pusna.rs;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What is sent to Pusna-RS about this app and device: top-level entries (appId, deviceId, os,
 * osVersion) and the maps device, diagnostics, push (token) and app. Values are String, Integer
 * or Long.
 */
public class AppInfo implements Parcelable {

    /**
     * A map of values that can take a value only where it has none yet.
     */
    public static class Values extends HashMap<String, Object> {

        private static final long serialVersionUID = 1L;

        public void setDefaultValue(String key, Object value) {
            setDefaultValue(key, value, true);
        }

        /**
         * @param keepEmpty false to replace an empty string as well as a missing value
         */
        public void setDefaultValue(String key, Object value, boolean keepEmpty) {
            Object current = get(key);
            if (current == null || (!keepEmpty && "".equals(current))) {
                put(key, value);
            }
        }
    }

    public final Values entries = new Values();

    public final Values device = new Values();

    public final Values diagnostics = new Values();

    public final Values push = new Values();

    public final Values app = new Values();

    public AppInfo() {
    }

    public void setDefaultValue(String key, Object value) {
        entries.setDefaultValue(key, value);
    }

    public void setDefaultValue(String key, Object value, boolean keepEmpty) {
        entries.setDefaultValue(key, value, keepEmpty);
    }

    public String getPushToken() {
        return (String) push.get("token");
    }

    public void setPushToken(String token) {
        push.put("token", token);
    }

    public String getAppId() {
        return (String) entries.get("appId");
    }

    public void setAppId(String appId) {
        entries.put("appId", appId);
    }

    public String getDeviceId() {
        return (String) entries.get("deviceId");
    }

    public void setDeviceId(String deviceId) {
        entries.put("deviceId", deviceId);
    }

    public void setOS(String os) {
        entries.put("os", os);
    }

    public void setLastPushLaunchAt(long lastPushLaunchAt) {
        diagnostics.put("lastPushLaunchAt", lastPushLaunchAt);
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject(entries);
        json.put("device", new JSONObject(device));
        json.put("diagnostics", new JSONObject(diagnostics));
        json.put("push", new JSONObject(push));
        json.put("app", new JSONObject(app));
        return json;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(entries);
        dest.writeMap(device);
        dest.writeMap(diagnostics);
        dest.writeMap(push);
        dest.writeMap(app);
    }

    @SuppressWarnings("unchecked")
    private static void read(Parcel source, Map<String, Object> map) {
        source.readMap(map, AppInfo.class.getClassLoader());
    }

    public static final Creator<AppInfo> CREATOR = new Creator<AppInfo>() {
        @Override
        public AppInfo createFromParcel(Parcel source) {
            AppInfo appInfo = new AppInfo();
            read(source, appInfo.entries);
            read(source, appInfo.device);
            read(source, appInfo.diagnostics);
            read(source, appInfo.push);
            read(source, appInfo.app);
            return appInfo;
        }

        @Override
        public AppInfo[] newArray(int size) {
            return new AppInfo[size];
        }
    };
}
