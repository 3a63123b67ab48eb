package jp.co.velravik.rs1.androidlib.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * 位置情報のユーティリティです。
 */
public final class LocationUtils {

    private LocationUtils() {
    }

    /**
     * 有効なプロバイダの最後の位置情報のうち、最も新しいものを返します。
     *
     * @param context {@link Context}
     * @return 位置情報、ない場合や権限がない場合は null
     */
    public static Location getLastKnownLocation(final Context context) {
        final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (final String provider : manager.getProviders(true)) {
                final Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (final SecurityException e) {
            return null;
        }
        return best;
    }
}
