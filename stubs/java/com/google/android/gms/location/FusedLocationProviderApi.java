/*
 * Stand-in for Google Play services' FusedLocationProviderApi: hands on to Android's
 * LocationManager (which Robolectric serves, so a run can set the location). The last location is
 * the newest of the providers' last known fixes; updates come from every enabled provider.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {

    private final Map<LocationListener, android.location.LocationListener> mListeners = new HashMap<>();

    FusedLocationProviderApi() {
    }

    private static LocationManager getLocationManager(GoogleApiClient client) {
        client.checkConnected();
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = getLocationManager(client);
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
            final LocationListener listener) {
        final LocationManager manager = getLocationManager(client);
        removeLocationUpdates(client, listener);
        final int numUpdates = request.mNumUpdates;
        android.location.LocationListener forward = new android.location.LocationListener() {
            private int mCount;

            @Override
            public void onLocationChanged(Location location) {
                synchronized (mListeners) {
                    if (mListeners.get(listener) != this || mCount >= numUpdates) {
                        return;
                    }
                    if (++mCount >= numUpdates) {
                        manager.removeUpdates(this);
                        mListeners.remove(listener);
                    }
                }
                listener.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        synchronized (mListeners) {
            mListeners.put(listener, forward);
        }
        for (String provider : manager.getProviders(true)) {
            manager.requestLocationUpdates(provider, request.mFastestInterval, 0f, forward,
                    Looper.getMainLooper());
        }
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        LocationManager manager = getLocationManager(client);
        android.location.LocationListener forward;
        synchronized (mListeners) {
            forward = mListeners.remove(listener);
        }
        if (forward != null) {
            manager.removeUpdates(forward);
        }
    }
}
