/*
 * Plain data holder for one banner ad: area, prefecture and hotel codes, hotel texts, a picture
 * URL and a click-logging URL, all as public mutable strings with no checks.
 */
package net.brisavik.android.ad.model;

public final class BannerAd {
    /**
     * 大エリアコード
     */
    public String largeArea;

    /**
     * 都道府県コード
     */
    public String prefecture;

    /**
     * ホテルコード
     */
    public String hotelID;

    /**
     * ホテル名
     */
    public String hotelName;

    /**
     * ホテルキャッチ
     */
    public String hotelCatch;

    /**
     * ホテル説明文
     */
    public String hotelCopy;

    /**
     * 画像URL
     */
    public String pictureUrl;

    /**
     * クリックロギングURL
     */
    public String clickLogURL;
}
