/*
 * One room's smoking and bed requests, as strings keyed by room sequence.
 */
package net.brisavik.android.auth;

public final class EanRoomRequest {

    // 部屋リクエスト－部屋番号
    public String roomSeq;
    // 部屋リクエスト－タバコ
    public String smoke;
    // 部屋リクエスト－ベッド
    public String bedType;

}
