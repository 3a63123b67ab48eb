package jp.evvetro.android.obfuscated.events;

import android.content.Context;
import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

import jp.evvetro.android.obfuscated.device.DeviceId;
import jp.evvetro.android.obfuscated.settings.IdStore;
import jp.evvetro.android.obfuscated.settings.PrefsStore;
import jp.evvetro.android.obfuscated.settings.SettingsStore;
import jp.evvetro.android.obfuscated.util.DateUtil;
import jp.evvetro.android.obfuscated.util.MetaDataConfig;

/**
 * An event log entry. Its URL is the log endpoint with the common parameters (type, os, app key,
 * uuid, sdk version, time, custom id) and the event's own as the query; the URL is stored in
 * RecordStore and FeedbackSender posts it later.
 */
public class BaseEvent {
    private final String url;
    private final String type;
    private final Map<String, String> params = new LinkedHashMap<String, String>();

    protected BaseEvent(Context context, String type) {
        this.type = type;
        this.url = MetaDataConfig.serverUrl(context, "https://api.vendor.example/api/log");
        put("type", type);
        put("os", "android");
        put("app_key", PrefsStore.getString(context, "pp_common_data", "app_auth_key"));
        put("uuid", IdStore.getUuid(context));
        put("sdk_ver", DeviceId.getSdkVersion());
        put("time", DateUtil.formatCurrent("yyyy-MM-dd HH:mm:ss"));
        put("custom_id", SettingsStore.getCustomId(context));
    }

    protected final void put(String key, String value) {
        if (value != null) {
            params.put(key, value);
        }
    }

    public final String getType() {
        return type;
    }

    public final String getUrl() {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> e : params.entrySet()) {
            builder.appendQueryParameter(e.getKey(), e.getValue());
        }
        return builder.build().toString();
    }
}
