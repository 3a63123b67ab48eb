package jp.evvetro.android;

/**
 * An element a tag belongs to (beacon, Wi-Fi or geo area).
 */
public interface PPElementInf {
    String getId();

    String getKind();
}
