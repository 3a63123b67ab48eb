package jp.evvetro.android.obfuscated.model;

/**
 * One location of a geo area: the centre of a circle or a polygon vertex (num gives the order).
 */
public class GeoAreaLocation extends BaseRecord {
    private static final long serialVersionUID = 1L;

    public int geoAreaId;
    public int num;
    public double latitude;
    public double longitude;
    public int radius;
}
