package jp.evvetro.android;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Wi-Fi 一つを保持する class<br>
 *
 */
public class PPWifi implements Serializable, PPElementInf {

    /** The serialVersionUID. */
    private static final long serialVersionUID = 1L;

    /** The name. */
    protected String name;

    /** The tags. */
    protected List<PPWifiTag> tags;

    /** The wifi id. */
    private final String wifiId;

    /** The bssid. */
    private final String bssid;

    /** The wifi uuid. */
    private final String wifiUuid;

    /**
     * WiFiID、名前、bssid、識別UUID、タグを指定するコンストラクタ<br>
     * <br>
     * タグリストはコピーして保持されます。nullは指定できません。
     *
     * @param wifiId WiFiID
     * @param name 領域名
     * @param bssid bssid
     * @param wifiUuid WiFi識別UUID
     * @param tags タグリスト
     */
    public PPWifi(final String wifiId, final String name, final String bssid, final String wifiUuid, final List<PPWifiTag> tags) {
        super();
        this.wifiId = wifiId;
        this.name = name;
        this.bssid = bssid;
        this.wifiUuid = wifiUuid;
        // The list is copied, so later changes to the caller's list do not reach this object. The
        // PPWifiTag elements themselves are shared. A null list throws NullPointerException here.
        this.tags = new ArrayList<>(tags);
    }

    /**
     * bssid を返します。<br>
     *
     * @return bssid
     */
    public String getBssid() {
        return this.bssid;
    }

    /**
     * ID として bssid を返します。<br>
     *
     * @return bssid
     */
    @Override
    public String getId() {
        // The ID is the bssid, not wifiId. Two instances with the same bssid report the same ID.
        return this.getBssid();
    }

    /**
     * この要素の種類を表します。<br>
     *
     * @return wifi
     */
    @Override
    public String getKind() {
        return "wifi";
    }

    /**
     * 領域の名前を取得します。<br>
     *
     * @return 名前
     */
    public String getName() {
        return this.name;
    }

    /**
     * このWi-Fiに含まれるタグ一覧を表します。<br>
     * 一件もタグが含まれていない場合は 空の List が返ります。<br>
     *
     * @return タグ一覧
     */
    public List<PPWifiTag> getTags() {
        // The internal list is returned directly, so changes made by the caller alter this Wi-Fi's
        // tags. It is never null, because construction fails on null.
        return this.tags;
    }

    /**
     * WiFiIDを返します。<br>
     *
     * @return WiFiID
     */
    public String getWifiId() {
        return this.wifiId;
    }

    /**
     * WiFi識別UUIDを返します。<br>
     *
     * @return WiFi識別UUID
     */
    public String getWifiUuid() {
        return this.wifiUuid;
    }

}
