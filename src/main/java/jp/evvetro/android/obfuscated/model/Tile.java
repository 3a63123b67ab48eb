package jp.evvetro.android.obfuscated.model;

import java.util.List;

/**
 * A Wi-Fi access point from the wifi list.
 */
public class Tile extends BaseRecord {
    private static final long serialVersionUID = 1L;

    public String wifiId;
    public String ssid;
    public String bssid;
    public String wifiName;
    public String latitude;
    public String longitude;
    public String visibility;
    public int type;
    public List<WifiTag> tags;
}
