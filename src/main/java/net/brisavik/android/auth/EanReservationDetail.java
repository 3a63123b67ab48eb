/*
 * Plain holder for one reservation's details with public mutable fields and no logic. The int
 * counts default to 0. The three lists start empty, so readers can iterate them without null
 * checks unless a caller replaces them.
 */
package net.brisavik.android.auth;

import java.util.ArrayList;

public final class EanReservationDetail {
    // 予約基本情報
    public String reservationNo;
    public String eanReservationNo;
    public String reservationTime;
    public String eanReservationFlg;
    public String reservationOutFlg;
    public int roomCount;
    public int stayCount;
    public String checkinDate;
    public String checkinInstructions;
    public String cancelPolicy;

    // 宿泊施設情報
    public String hotelName;
    public String hotelNameEng;
    public String postCode;
    public String address;

    // プラン情報
    public String planDetail;
    public String roomTypeName;

    // 部屋人数情報
    public ArrayList<EanRoomPeopleNumber> roomPeopleNumberList = new ArrayList<EanRoomPeopleNumber>();

    // 部屋リクエスト
    public ArrayList<EanRoomRequest> roomRequestList = new ArrayList<EanRoomRequest>();

    // 支払情報詳細
    public String pay;
    public String payReal;
    public String payMethod;
    public String sumPirce;
    public String useCouponName;
    public String useCouponPrice;
    public String realUsePoint;

    /**
     * Boxed so that an absent point value stays null, unlike the int counts above, which read as
     * 0.
     */
    public Integer commonGetPoint;
    public Integer commonCmpGetPoint;
    public Integer limitedGetPoint;
    public Integer totalGetPoint;
    public Integer restCommonGetPoint;
    public String pointInfoPageUrl;

    // 宿泊ごとの合計料金
    public ArrayList<EanStayPrice> stayPriceList = new ArrayList<EanStayPrice>();
}
