package jp.evvetro.android.obfuscated.model;

/**
 * A tag of a beacon. beaconKey is the PP beacon's product number or the Apple beacon's
 * "uuid_major_minor"; type is "p" (PP beacon) or "i" (iBeacon).
 */
public class BeaconTag extends BaseRecord {
    private static final long serialVersionUID = 1L;

    public String beaconKey;
    public String tagId;
    public String tagName;
    public String type;
}
