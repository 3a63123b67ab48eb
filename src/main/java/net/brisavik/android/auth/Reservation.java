package net.brisavik.android.auth;

/**
 * 予約情報
 */
public class Reservation {

    /** 宿名 */
    public String hotelName;

    /** 宿ID */
    public String hotelId;

    /** 予約番号 */
    public String reservationNo;

    /** チェックイン日(YYYY-MM-DD) */
    public String checkinDate;

    /** 人数 */
    public Integer totalNum;

    /** 代表者名 */
    public String pay;

    /** サービス区分 */
    public String service;

    /** サービス料 */
    public Integer serviceRate;

    /** 税区分 */
    public String priceTaxKbn;

    /** 施設名（英語） */
    public String hotelNameEng;

    /** 予約外利用フラグ */
    public String reservationOutFlg;

    /** クレジットカード決済フラグ */
    public String cardSettleFlg;

    /** サービス区分 */
    public String serviceDv;

    /** tripAI LP URL */
    public String tripAiLpUrl;
    /** tripAI LINE WebChat URL */
    public String tripAiWebChatUrl;
}
