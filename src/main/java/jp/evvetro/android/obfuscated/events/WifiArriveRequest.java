package jp.evvetro.android.obfuscated.events;

import android.content.Context;

/** An arrive, visit or depart log by location. */
public class WifiArriveRequest extends BaseEvent {
    public WifiArriveRequest(Context context, String location, String longitude, String latitude, String rareLocation, String extraJson, String requestType) {
        super(context, requestType);
        put("location", location);
        put("longitude", longitude);
        put("latitude", latitude);
        put("rare_location", rareLocation);
        put("extra", extraJson);
    }
}
