package jp.evvetro.android.obfuscated.model;

import java.util.List;

/**
 * A geo area from the server's geoarea list: shape type 1 is a circle (one location with a
 * radius), 2 a polygon (its vertices and bounding box).
 */
public class GeoArea extends BaseRecord {
    private static final long serialVersionUID = 1L;

    public int geoAreaId;
    public String name;
    public int areaType;
    public int shapeType;
    public double southWestLat;
    public double southWestLon;
    public double northEastLat;
    public double northEastLon;
    public List<GeoAreaLocation> points;
    public double[] bounds;
    public List<GeoAreaLocation> locations;
    public List<GeoAreaTag> tags;
}
