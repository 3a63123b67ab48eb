package net.brisavik.android.kankou.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the current location through Android's LocationManager: a recent last known fix is
 * reported at once, otherwise one update is requested from the enabled providers, and a failure is
 * reported when none is enabled, permission is missing or no fix comes in time.
 */
public class MyLocationManager implements LocationListener {

    /**
     * The screen that asked; at most one of the three is called per start.
     */
    public interface Callback {
        void onLastKnownLocationSuccess(Location location);

        void onMyLocationSuccess(Location location);

        void onMyLocationFailure();
    }

    /** A last known fix younger than this (15 minutes) is used as it is. */
    static final long LIMIT_FRESHNESS = 1000 * 60 * 15;

    /** How long an update is waited for. */
    static final long TIMEOUT = 1000 * 30;

    private final LocationManager mLocationManager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Callback mCallback;
    private boolean mRequesting;

    private final Runnable mTimeout = new Runnable() {
        @Override
        public void run() {
            if (mRequesting) {
                stopMyLocation();
                if (mCallback != null) {
                    mCallback.onMyLocationFailure();
                }
            }
        }
    };

    public MyLocationManager(Context context) {
        mLocationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /**
     * @return the system's LocationManager, or null when no location provider is on (the screens
     *         then offer no current location)
     */
    public LocationManager getLocationManager() {
        return enabledProviders().isEmpty() ? null : mLocationManager;
    }

    private List<String> enabledProviders() {
        List<String> providers = new ArrayList<>();
        if (mLocationManager != null) {
            providers.addAll(mLocationManager.getProviders(true));
            providers.remove(LocationManager.PASSIVE_PROVIDER);
        }
        return providers;
    }

    public void startMyLocation() {
        stopMyLocation();
        List<String> providers = enabledProviders();
        if (providers.isEmpty()) {
            failed();
            return;
        }
        try {
            Location best = null;
            for (String provider : providers) {
                Location location = mLocationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
            if (best != null && best.getTime() > System.currentTimeMillis() - LIMIT_FRESHNESS) {
                if (mCallback != null) {
                    mCallback.onLastKnownLocationSuccess(best);
                }
                return;
            }
            mRequesting = true;
            for (String provider : providers) {
                mLocationManager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
            }
            mHandler.postDelayed(mTimeout, TIMEOUT);
        } catch (SecurityException e) {
            stopMyLocation();
            failed();
        }
    }

    public void stopMyLocation() {
        mRequesting = false;
        mHandler.removeCallbacks(mTimeout);
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(this);
        }
    }

    private void failed() {
        if (mCallback != null) {
            mCallback.onMyLocationFailure();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if (!mRequesting) {
            return;
        }
        stopMyLocation();
        if (mCallback != null) {
            mCallback.onMyLocationSuccess(location);
        }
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
}
