/*
 * Stand-in for Google Play services' GeofencingApi: records the geofences added with the
 * PendingIntent that is to carry their events. Geofence events come to the app as Intents read by
 * GeofencingEvent.fromIntent.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeofencingApi {

    private final Map<String, Geofence> mGeofences = new LinkedHashMap<>();
    private final Map<String, PendingIntent> mIntents = new LinkedHashMap<>();

    GeofencingApi() {
    }

    public synchronized void addGeofences(GoogleApiClient client, List<Geofence> geofences,
            PendingIntent pendingIntent) {
        client.checkConnected();
        if (pendingIntent == null) {
            throw new IllegalArgumentException("PendingIntent not set.");
        }
        for (Geofence geofence : geofences) {
            mGeofences.put(geofence.getRequestId(), geofence);
            mIntents.put(geofence.getRequestId(), pendingIntent);
        }
    }

    public synchronized void removeGeofences(GoogleApiClient client, List<String> requestIds) {
        client.checkConnected();
        for (String requestId : requestIds) {
            mGeofences.remove(requestId);
            mIntents.remove(requestId);
        }
    }

    public synchronized void removeGeofences(GoogleApiClient client, PendingIntent pendingIntent) {
        client.checkConnected();
        for (Iterator<Map.Entry<String, PendingIntent>> it = mIntents.entrySet().iterator(); it.hasNext();) {
            Map.Entry<String, PendingIntent> entry = it.next();
            if (entry.getValue().equals(pendingIntent)) {
                mGeofences.remove(entry.getKey());
                it.remove();
            }
        }
    }

    synchronized Geofence find(String requestId) {
        return mGeofences.get(requestId);
    }

    /** The geofences registered now, in the order they were added. */
    public synchronized List<Geofence> getGeofences() {
        return new ArrayList<>(mGeofences.values());
    }
}
