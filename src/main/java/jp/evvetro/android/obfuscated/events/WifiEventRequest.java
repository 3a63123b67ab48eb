package jp.evvetro.android.obfuscated.events;

import android.content.Context;

/** A Wi-Fi arrive, visit or depart log with its expiry. */
public class WifiEventRequest extends WifiArriveRequest {
    public WifiEventRequest(Context context, String location, String longitude, String latitude, String rareLocation, String expiry, String extraJson, String requestType) {
        super(context, location, longitude, latitude, rareLocation, extraJson, requestType);
        put("expiry", expiry);
    }
}
