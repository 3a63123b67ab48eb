/*
 * Stand-in for Google Play services' LocationRequest: the interval, priority and number of
 * updates that the FusedLocationProviderApi stand-in asks Android's LocationManager for.
 */
package com.google.android.gms.location;

import android.os.SystemClock;

public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    int mPriority = PRIORITY_BALANCED_POWER_ACCURACY;
    long mInterval = 60 * 60 * 1000L;
    long mFastestInterval = mInterval / 6;
    long mExpirationTime = Long.MAX_VALUE;
    int mNumUpdates = Integer.MAX_VALUE;

    private LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        mPriority = priority;
        return this;
    }

    public LocationRequest setInterval(long millis) {
        mInterval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        mFastestInterval = millis;
        return this;
    }

    public LocationRequest setExpirationTime(long millis) {
        mExpirationTime = millis;
        return this;
    }

    public LocationRequest setExpirationDuration(long millis) {
        mExpirationTime = SystemClock.elapsedRealtime() + millis;
        return this;
    }

    public LocationRequest setNumUpdates(int numUpdates) {
        mNumUpdates = numUpdates;
        return this;
    }
}
