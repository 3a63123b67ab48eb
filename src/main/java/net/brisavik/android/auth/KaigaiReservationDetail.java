/*
 * Plain holder for one reservation's details with public mutable fields and no logic. Booking,
 * facility, plan and payment values sit side by side. The Integer point fields stay null until
 * set, while the int fields read as 0, and stayPriceList starts empty.
 */
package net.brisavik.android.auth;

import java.util.ArrayList;

public final class KaigaiReservationDetail {
    // 予約基本情報
    public String reservationNo;
    public String reservationTime;
    public String reservationOutFlg;
    public int roomCount;
    public int stayCount;
    public String checkinDate;
    public String cancelFee;
    public String checkinTime;
    /**
     * cancelKgn and cancelNyo each have five numbered slots held as separate fields, not lists, so
     * a sixth value would need new fields.
     */
    public String cancelKgn1;
    public String cancelKgn2;
    public String cancelKgn3;
    public String cancelKgn4;
    public String cancelKgn5;
    public String cancelNyo1;
    public String cancelNyo2;
    public String cancelNyo3;
    public String cancelNyo4;
    public String cancelNyo5;

    // 宿泊施設情報
    public String hotelName;
    public String hotelNameEng;
    public String postCode;
    public String address;
    public String phone;
    public String fixTaxEng;
    public int breakfastPlaceCode;
    public int dinnerPlaceCode;
    public String jknFrom;
    public String jknTo;
    public String fixTaxNote;

    // プラン情報
    public String planName;
    public int mealType;
    public String service;
    public String roomTypeName;
    public String priceMemo;

    // 支払情報詳細
    public String pay;
    public String payEng;
    public String serviceChargeEng;
    public String rateTaxEng;
    public String totalPriceEng;
    public String usePoint;
    public String usePointEng;
    /**
     * taxRate is a float and serviceRate an int, so only the tax rate can hold a fraction.
     */
    public float taxRate;
    public int serviceRate;

    public Integer commonGetPoint;
    public Integer commonCmpGetPoint;
    public Integer limitedGetPoint;
    public Integer totalGetPoint;
    public Integer restCommonGetPoint;
    public String pointInfoPageUrl;
    public String taxRateNote;
    public String serviceCharge;

    // 宿泊ごとの合計料金
    public ArrayList<StayPrice> stayPriceList = new ArrayList<StayPrice>();
}
