package jp.evvetro.android;

/**
 * A tag whose notices can be requested with PPSDKManager.sendTagNotification.
 */
public interface PPTagInf {
    PPElementInf getElement();

    String getTagId();

    /** The directory of the tag's notice list on the server, e.g. "beacon_tag_id". */
    String getTargetTagDir();
}
