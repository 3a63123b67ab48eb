package jp.evvetro.android;

import java.io.Serializable;

/**
 * iBeacon タグを保持する class<br>
 *
 */
public final class PPiBeaconTag implements Serializable, PPTagInf {

    /** The serialVersionUID. */
    private static final long serialVersionUID = 1L;

    /** The tag id. */
    private final String tagId;

    /** The tag kind. */
    private final String tagKind;

    /** The tag name. */
    private final String tagName;

    /** The parent ibeacon tag visit. */
    private PPiBeaconTagVisit parentBeaconTagVisit;

    /**
     * Instantiates a new pPibeacon tag.
     *
     * @param tagId   タグID.
     * @param tagName タグ名.
     * @param tagKind   タグの種別.
     */
    public PPiBeaconTag(final String tagId, final String tagName, final String tagKind) {
        // The constructor takes the name before the kind. Both are Strings, so swapped arguments
        // would still compile.
        super();
        this.tagId = tagId;
        this.tagName = tagName;
        this.tagKind = tagKind;
        // Until setParentBeaconTagVisit is called, getElement returns null.
        this.parentBeaconTagVisit = null;
    }

    /**
     * iBeacon を返します。<br>
     *
     * @return iBeacon iBeacon.
     */
    @Override
    public PPElementInf getElement() {
        PPElementInf ret = null;
        if (this.parentBeaconTagVisit != null) {
            // If getPpiBeaconVisit() returns null, this line throws NullPointerException.
            ret = this.parentBeaconTagVisit.getPpiBeaconVisit().getPPiBeacon();
        }
        return ret;
    }

    /**
     * iBeacon タグ ID を返します。<br>
     *
     * @return iBeacon タグ ID.
     */
    @Override
    public String getTagId() {
        return this.tagId;
    }

    /**
     * iBeacon 種別 を返します。<br>
     *
     * @return iBeacon 種別.
     */
    public String getTagKind() {
        return this.tagKind;
    }

    /**
     * iBeacon タグ 名を返します。<br>
     *
     * @return iBeacon タグ 名.
     */
    public String getTagName() {
        return this.tagName;
    }

    /**
     * この要素の種類を表します。<br>
     *
     * @return beacon_tag_id.
     */
    @Override
    public String getTargetTagDir() {
        // This key differs from the "wifi_tag_id" key of PPWifiTag, which keeps beacon tags and
        // Wi-Fi tags apart.
        return "beacon_tag_id";
    }

    /**
     * Sets the parent ibeacon tag visit.
     *
     * @param parentBeaconTagVisit the new parent ibeacon tag visit
     */
    public void setParentBeaconTagVisit(final PPiBeaconTagVisit parentBeaconTagVisit) {
        // The parent can be replaced or reset to null. Passing null makes getElement return null
        // again.
        this.parentBeaconTagVisit = parentBeaconTagVisit;
    }
}
