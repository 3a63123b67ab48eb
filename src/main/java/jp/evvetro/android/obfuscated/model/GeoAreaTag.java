package jp.evvetro.android.obfuscated.model;

/**
 * A tag of a geo area.
 */
public class GeoAreaTag extends BaseRecord {
    private static final long serialVersionUID = 1L;

    public int geoAreaId;
    public String geoAreaTagId;
    public String geoAreaTagName;
}
