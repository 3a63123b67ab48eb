package jp.evvetro.android.obfuscated.settings;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The ids of the geofences last registered with Play services, kept in "pp_geo_data".
 */
public final class GeofenceStorage {
    private GeofenceStorage() {
    }

    public static List<String> loadGeofenceIds(Context context) {
        String ids = PrefsStore.getString(context, "pp_geo_data", "pp_geofence_ids");
        if (TextUtils.isEmpty(ids)) {
            return new ArrayList<String>();
        }
        return new ArrayList<String>(Arrays.asList(ids.split(",")));
    }

    public static void saveGeofenceIds(Context context, List<String> ids) {
        PrefsStore.putString(context, "pp_geo_data", "pp_geofence_ids", TextUtils.join(",", ids));
    }
}
