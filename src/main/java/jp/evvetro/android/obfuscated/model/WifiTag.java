package jp.evvetro.android.obfuscated.model;

/**
 * A tag of a Wi-Fi access point.
 */
public class WifiTag extends BaseRecord {
    private static final long serialVersionUID = 1L;

    public String wifiId;
    public String tagId;
    public String tagName;
}
