package jp.evvetro.android.obfuscated.geofence;

public class GeoPolygonSession {
}
