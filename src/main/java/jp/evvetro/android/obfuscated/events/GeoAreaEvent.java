package jp.evvetro.android.obfuscated.events;

import android.content.Context;

/** The "at" or "left" log of a geo area. */
public class GeoAreaEvent extends BaseEvent {
    public GeoAreaEvent(Context context, String id, String name, String wkt, String longitude, String latitude, String requestType) {
        super(context, requestType);
        put("geoarea_id", id);
        put("name", name);
        put("wkt", wkt);
        put("longitude", longitude);
        put("latitude", latitude);
    }
}
