package jp.evvetro.android.obfuscated.events;

import android.content.Context;

import java.util.Map;

/** A log of the given type whose parameters are the given map. */
public class MapEventRequest extends BaseEvent {
    public MapEventRequest(Context context, Map<String, String> map, String requestType, String tgJson) {
        super(context, requestType);
        for (Map.Entry<String, String> e : map.entrySet()) {
            put(e.getKey(), e.getValue());
        }
        put("tg", tgJson);
    }
}
