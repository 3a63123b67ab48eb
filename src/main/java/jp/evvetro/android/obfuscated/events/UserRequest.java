package jp.evvetro.android.obfuscated.events;

import android.content.Context;

import jp.evvetro.android.obfuscated.util.DeviceInfo;

/** The daily "USER" log: device and app. */
public class UserRequest extends BaseEvent {
    public UserRequest(Context context) {
        super(context, "USER");
        put("os_ver", DeviceInfo.getOsVersion());
        put("model", DeviceInfo.getDeviceModel());
        put("package", DeviceInfo.getAppPackageName(context));
        put("time_zone", DeviceInfo.getTimezoneOffsetHours());
    }
}
