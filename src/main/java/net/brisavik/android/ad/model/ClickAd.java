/*
 * Plain data holder for one click ad: prefecture and hotel codes, hotel name, ad copy, picture URL
 * and the hotel detail URL.
 */
package net.brisavik.android.ad.model;

public final class ClickAd {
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
     * 広告コピー
     */
    public String adCopy;

    /**
     * 画像URL
     */
    public String pictureUrl;

    /**
     * 詳細URL
     */
    public String hotelDetailURL;
}
