package jp.evvetro.android.obfuscated.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;

/**
 * Utility functions for the {@link android.location} package.
 */
public final class LocationUtils {
    /**
     * Gets the best last known location from the GPS provider or the NETWORK
     * provider, by comparing their timestamps and accuracy.
     *
     * @param context A {@link Context}.
     * @return The best location provided by either the GPS or the NETWORK
     * provider.
     */
    public static Location getBestLocation(Context context) {
        Location gpsLocation = getLastKnownLocation(context, LocationManager.GPS_PROVIDER);
        Location networkLocation = getLastKnownLocation(context, LocationManager.NETWORK_PROVIDER);
        // Returns location object as per the age and accuracy
        if (gpsLocation != null && networkLocation != null) {
            // 900000 ms is 15 minutes; 300.0 is the largest accepted accuracy radius in meters.
            boolean isRecentGpsValid = isFreshAndAccurate(gpsLocation, 900000L, 300.0);
            boolean isRecentNetworkValid = isFreshAndAccurate(networkLocation, 900000L, 300.0);
            if (isRecentGpsValid && isRecentNetworkValid) {
                // A smaller accuracy value means a tighter radius; on a tie GPS is preferred.
                if (gpsLocation.getAccuracy() <= networkLocation.getAccuracy()) {
                    return gpsLocation;
                } else {
                    return networkLocation;
                }
            } else if (isRecentGpsValid) {
                return gpsLocation;
            } else if (isRecentNetworkValid) {
                return networkLocation;
            } else {
                return gpsLocation.getTime() >= networkLocation.getTime() ? gpsLocation : networkLocation;
            }
        } else if (gpsLocation != null) {
            return gpsLocation;
        } else if (networkLocation != null) {
            return networkLocation;
        }
        return null;
    }

    /**
     * Gets last known location (GPS/NETWORK).
     *
     * @param context          A {@link Context}.
     * @param locationProvider The location provider name; GPS is used if empty.
     * @return Location object representing last known location,
     * or {@code null} if {@code context} is {@code null} or none is available.
     */
    public static Location getLastKnownLocation(Context context, String locationProvider) {
        Location lastKnownLocation = null;
        if (context == null) {
            return null;
        }
        String provider = locationProvider;
        if (TextUtils.isEmpty(locationProvider)) {
            provider = LocationManager.GPS_PROVIDER;
        }
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            lastKnownLocation = locationManager.getLastKnownLocation(provider);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return lastKnownLocation;
    }

    /**
     * Validates a location object's age and accuracy based on the acceptable
     * range given.
     *
     * @param location      The location object representing last known position.
     * @param acceptableAge The acceptable age of location object in milliseconds.
     * @param acceptableAcc The acceptable accuracy in meters.
     * @return {@code false} if the location object is older than the
     * acceptable age or less accurate than the accuracy given,
     * {@code true} otherwise.
     */
    public static boolean isFreshAndAccurate(Location location, long acceptableAge, double acceptableAcc) {
        if (location != null
                && (System.currentTimeMillis() - location.getTime()) <= acceptableAge
                && location.getAccuracy() <= acceptableAcc) {
            return true;
        }
        return false;
    }
}
