package jp.evvetro.android.obfuscated.model;

import java.util.List;

/**
 * A PP beacon (spot) from the ppbeacon list, keyed by its product number, with the key its
 * frames are decrypted with.
 */
public class Beacon extends BaseRecord {
    private static final long serialVersionUID = 1L;

    public String productNo;
    public String name;
    public double latitude;
    public double longitude;
    public String property;
    public String beaconKey;
    public String hashKey;
    public String beaconDate;
    public String serverDate;
    public List<BeaconTag> tags;
}
