package jp.evvetro.android.obfuscated.poi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A notice's POI condition: the location types (home, work, other) and the geo-area tag id the
 * user's POI of one of those types must match.
 */
public class PoiConfig implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<String> poiList = new ArrayList<String>();
    private String geoAreaTagId;

    public void setPoiList(List<String> poiList) { this.poiList = poiList; }
    public List<String> getLocationTypes() { return poiList; }
    public void setGeoAreaTagId(String geoAreaTagId) { this.geoAreaTagId = geoAreaTagId; }
    public String getLocationId() { return geoAreaTagId; }
}
