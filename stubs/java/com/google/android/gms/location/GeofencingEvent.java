/*
 * Stand-in for Google Play services' GeofencingEvent: reads a geofence event from the Intent that
 * carries it, under the EXTRA_* keys below (transition, triggering request ids, triggering
 * location, error code).
 */
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

public final class GeofencingEvent {
    public static final String EXTRA_TRANSITION = "com.google.android.gms.location.extra.TRANSITION";
    public static final String EXTRA_GEOFENCE_IDS = "com.google.android.gms.location.extra.GEOFENCE_IDS";
    public static final String EXTRA_LOCATION = "com.google.android.gms.location.extra.LOCATION";
    public static final String EXTRA_ERROR_CODE = "com.google.android.gms.location.extra.ERROR_CODE";

    private final int mErrorCode;
    private final int mTransition;
    private final List<Geofence> mGeofences;
    private final Location mLocation;

    private GeofencingEvent(int errorCode, int transition, List<Geofence> geofences, Location location) {
        mErrorCode = errorCode;
        mTransition = transition;
        mGeofences = geofences;
        mLocation = location;
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        if (intent == null || !intent.hasExtra(EXTRA_TRANSITION) && !intent.hasExtra(EXTRA_ERROR_CODE)) {
            return null;
        }
        List<Geofence> geofences = new ArrayList<>();
        ArrayList<String> ids = intent.getStringArrayListExtra(EXTRA_GEOFENCE_IDS);
        if (ids != null) {
            for (String id : ids) {
                Geofence recorded = LocationServices.GeofencingApi.find(id);
                geofences.add(recorded != null ? recorded : new Geofence(id));
            }
        }
        return new GeofencingEvent(intent.getIntExtra(EXTRA_ERROR_CODE, -1),
                intent.getIntExtra(EXTRA_TRANSITION, -1), geofences,
                (Location) intent.getParcelableExtra(EXTRA_LOCATION));
    }

    public boolean hasError() {
        return mErrorCode != -1;
    }

    public int getGeofenceTransition() {
        return mTransition;
    }

    public List<Geofence> getTriggeringGeofences() {
        return mGeofences;
    }

    public Location getTriggeringLocation() {
        return mLocation;
    }
}
