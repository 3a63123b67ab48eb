package jp.evvetro.android;

import java.io.Serializable;

/**
 * Wi-Fi タグを保持する class<br>
 *
 */
public final class PPWifiTag implements Serializable, PPTagInf {

	/** The serialVersionUID. */
	private static final long serialVersionUID = 1L;

	/** The tag id. */
	private final String tagId;

	/** The tag name. */
	private final String tagName;

	/** The parent wifi tag visit. */
	private PPWifiTagVisit parentWifiTagVisit;

	/**
	 * Instantiates a new pP wifi tag. 
	 *
	 * @param tagId タグID
	 * @param tagName タグ名
	 */
	public PPWifiTag(final String tagId, final String tagName) {
		super();
		this.tagId = tagId;
		this.tagName = tagName;
		// Until setParentWifiTagVisit is called, getElement returns null.
		this.parentWifiTagVisit = null;
	}

	/**
	 * wifi  を返します。<br>
	 *
	 * @return wifi
	 */
	@Override
	public final PPElementInf getElement() {
		PPElementInf ret = null;
		if (this.parentWifiTagVisit != null) {
			// If getPpWifiVisit() returns null, this line throws NullPointerException.
			ret = this.parentWifiTagVisit.getPpWifiVisit().getPPWifi();
		}
		return ret;
	}

	/**
	 * wifi タグ ID を返します。<br>
	 *
	 * @return wifi タグ ID
	 */
	@Override
	public final String getTagId() {
		return this.tagId;
	}

    /**
     * wifi タグ 名を返します。<br>
     *
     * @return wifi タグ 名
     */
	public final String getTagName() {
		return this.tagName;
	}

	/**
	 * この要素の種類を表します。<br>
	 *
	 * @return wifi_tag_id
	 */
	@Override
	public final String getTargetTagDir() {
		return "wifi_tag_id";
	}

	/**
	 * Sets the parent wifi tag visit.
	 *
	 * @param parentWifiTagVisit the new parent wifi tag visit
	 */
	public final void setParentWifiTagVisit(final PPWifiTagVisit parentWifiTagVisit) {
		// The parent can be replaced or reset to null. Passing null makes getElement return null
		// again.
		this.parentWifiTagVisit = parentWifiTagVisit;
	}
}
