/*
 * Computes the point a fixed short great-circle distance from a given location along a bearing in
 * degrees, and returns it as a new Location rounded to six decimal places.
 */
package jp.evvetro.android.obfuscated.geofence;

import android.location.Location;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * 位置情報のオフセップ値
 */
public final class GeoLocationOffset {

    public static Location offsetLocation (Location location, int bearing, double angularDistance, String locationProvider) {
        // 角距離には引数ではなく固定値（ラジアン）を使用する
        // Convert to radians
        double latitudeRad = Math.toRadians(location.getLatitude());
        double longitudeRad = Math.toRadians(location.getLongitude());
        double bearingInRadians = Math.toRadians(bearing);

        // Spherical destination formula: the new latitude comes from the start latitude, the fixed
        // angular distance in radians and the bearing.
        double newLatitudeRad = Math.asin(Math.sin(latitudeRad) * Math.cos(1.5695785540320357e-05) + Math.cos(latitudeRad) * Math.sin(1.5695785540320357e-05) * Math.cos(bearingInRadians));

        double newLongitudeRad;
        // At a pole the cosine is zero and the longitude formula below would divide by it, so the
        // longitude is kept unchanged.
        if (0 == Math.cos(newLatitudeRad)) {
            newLongitudeRad = longitudeRad;
        }
        else {
            double value = (Math.sin(bearingInRadians) * Math.sin(1.5695785540320357e-05) / Math.cos(newLatitudeRad));
            newLongitudeRad = longitudeRad + Math.asin(value) + Math.PI;
            // Adding pi, taking the remainder by two pi, then subtracting pi wraps the result
            // across the antimeridian: 179 degrees plus 2 gives 181, plus 180 gives 361, 361
            // modulo 360 is 1, and minus 180 gives -179.
            newLongitudeRad = (newLongitudeRad % (2 * Math.PI)) - Math.PI;
        }

        // The US locale makes the decimal separator a dot so Double.valueOf can parse the text
        // back; the six-fraction-digit limit does the rounding.
        NumberFormat formatter = NumberFormat.getInstance(Locale.US);
        formatter.setGroupingUsed(false);
        formatter.setMaximumFractionDigits(6);

        double _latitude = 0;
        double _longitude = 0;
        // If parsing fails, any coordinate not yet assigned stays 0.
        try {
            String latitudeString = formatter.format(Math.toDegrees(newLatitudeRad));
            String longitudeString = formatter.format(Math.toDegrees(newLongitudeRad));
            _latitude = Double.valueOf(latitudeString);
            _longitude = Double.valueOf(longitudeString);
        }
        catch (NumberFormatException e) {
        }

        // The result carries only the provider, latitude and longitude; no time or accuracy is
        // copied from the input.
        Location _location = new Location(locationProvider);
        _location.setLongitude(_longitude);
        _location.setLatitude(_latitude);
        return _location;
    }
}
