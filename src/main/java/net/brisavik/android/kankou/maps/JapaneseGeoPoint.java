/*
 * Immutable pair of integer latitude and longitude on the Japanese datum, in thousandths of an
 * arc-second, as produced and consumed by GeoPointUtils.
 */
package net.brisavik.android.kankou.maps;

public final class JapaneseGeoPoint {
    private final int mLatitude;
    private final int mLongitude;

    public JapaneseGeoPoint(int latitude, int longitude) {
        this.mLatitude = latitude;
        this.mLongitude = longitude;
    }

    public int getLatitude() {
        return this.mLatitude;
    }

    public int getLongitude() {
        return this.mLongitude;
    }
}
