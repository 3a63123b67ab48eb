/*
 * Total for one stay, with per-room prices in a list that starts empty.
 */
package net.brisavik.android.auth;

import java.util.ArrayList;

public final class EanStayPrice {

    // 宿泊回数
    public String stayCount;

    // 合計料金
    public String sumPrice;

    // 部屋ごと合計料金
    public ArrayList<EanRoomPrice> roomPriceList = new ArrayList<EanRoomPrice>();

}
