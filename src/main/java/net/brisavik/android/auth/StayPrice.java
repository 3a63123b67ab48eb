/*
 * Holds one stay's night count, total and room price breakdown list, which always starts empty.
 */
package net.brisavik.android.auth;

import java.util.ArrayList;

/**
 * 利用プラン詳細
 */
public final class StayPrice {

    /** 宿泊数 */
    public int stayCount;

    /** 料金 */
    public String totalPrice;

    public ArrayList<RoomPrice> roomPriceList;

    {
        roomPriceList = new ArrayList<RoomPrice>();
    }

}
