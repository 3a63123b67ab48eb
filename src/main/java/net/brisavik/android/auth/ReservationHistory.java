package net.brisavik.android.auth;

/**
 * 履歴クラス
 */
public final class ReservationHistory extends Reservation {

    /** 使用ポイント */
    public String usePoint;

    /** ポイント内訳 */
    public String usePointBreakDown;

    /** 獲得ポイント */
    public String getPoint;

    /** ポイント獲得可否理由 */
    public String reasonCode;

}
