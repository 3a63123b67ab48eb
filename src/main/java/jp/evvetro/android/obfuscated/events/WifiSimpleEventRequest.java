package jp.evvetro.android.obfuscated.events;

import android.content.Context;

/** A Wi-Fi arrive, visit or depart log. */
public class WifiSimpleEventRequest extends WifiArriveRequest {
    public WifiSimpleEventRequest(Context context, String location, String longitude, String latitude, String rareLocation, String extraJson, String requestType) {
        super(context, location, longitude, latitude, rareLocation, extraJson, requestType);
    }
}
