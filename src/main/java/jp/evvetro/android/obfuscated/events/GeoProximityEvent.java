package jp.evvetro.android.obfuscated.events;

import android.content.Context;

/** The "servicestart_geo" log of a geofence start. */
public class GeoProximityEvent extends BaseEvent {
    public GeoProximityEvent(Context context) {
        super(context, "servicestart_geo");
    }
}
