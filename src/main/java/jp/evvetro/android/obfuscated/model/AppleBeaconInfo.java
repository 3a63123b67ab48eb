package jp.evvetro.android.obfuscated.model;

import java.util.List;

/**
 * An Apple iBeacon from the beacon list.
 */
public class AppleBeaconInfo extends BaseRecord {
    private static final long serialVersionUID = 1L;

    public String uuid;
    public int major;
    public int minor;
    public String name;
    public double latitude;
    public double longitude;
    public String property;
    public List<BeaconTag> tags;
}
