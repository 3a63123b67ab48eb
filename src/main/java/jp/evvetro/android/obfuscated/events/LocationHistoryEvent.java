package jp.evvetro.android.obfuscated.events;

import android.content.Context;

import jp.evvetro.android.obfuscated.settings.BatchPrefs;

/** The "location" log: the location history GeofenceManager collected. */
public class LocationHistoryEvent extends BaseEvent {
    public LocationHistoryEvent(Context context) {
        super(context, "location");
        put("location_history", BatchPrefs.getStoredLocation(context));
        put("detail_location_history", BatchPrefs.getDetailHistoryPrefix(context));
    }
}
