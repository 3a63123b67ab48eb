package jp.evvetro.android.obfuscated.geofence;

import jp.evvetro.android.obfuscated.model.GeoArea;

/**
 * A stay in a polygon geo area, with a copy of the area it was entered in.
 */
public class GeoPolygonSession extends GeoAreaSession {
    private GeoArea area;

    public GeoArea getArea() { return area; }
    public void setArea(GeoArea area) { this.area = area; }
}
