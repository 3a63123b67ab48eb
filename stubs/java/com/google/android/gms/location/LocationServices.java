/*
 * Stand-in for Google Play services' LocationServices: the location API handle and the fused
 * location and geofencing entry points (see FusedLocationProviderApi and GeofencingApi).
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {
    public static final Api API = new Api("LocationServices.API");
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
    public static final GeofencingApi GeofencingApi = new GeofencingApi();

    private LocationServices() {
    }
}
