/*
 * Occupant counts for one room, keyed by its room sequence string.
 */
package net.brisavik.android.auth;

public final class EanRoomPrice {

    // 部屋価格－部屋番号
    public String roomSeq;
    // 部屋価格－大人人数
    public int adultNum;
    // 部屋価格－子供人数
    public int childNum;

}
