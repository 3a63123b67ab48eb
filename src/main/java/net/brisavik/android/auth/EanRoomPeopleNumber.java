/*
 * Occupancy for one room: adult counts default to 0, and child ages are strings left null.
 */
package net.brisavik.android.auth;

public final class EanRoomPeopleNumber {

    // 部屋人数＿部屋番号
    public String roomSeq;
    // 部屋人数＿男大人人数
    public int manNumber;
    // 部屋人数＿女大人人数
    public int womanNumber;
    // 部屋人数＿子供１歳齢
    public String child1Age;
    // 部屋人数＿子供２歳齢
    public String child2Age;
    // 部屋人数＿子供３歳齢
    public String child3Age;

}
