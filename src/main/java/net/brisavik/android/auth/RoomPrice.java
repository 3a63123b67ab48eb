package net.brisavik.android.auth;

/**
 * 金額内訳クラス
 */
public final class RoomPrice {

    /** ルームシーケンス */
    public String roomSeq;

    /** 総計 */
    public String totalPrice;

    /** A料金 */
    public String adultPrice;

    /** A数 */
    public int adultCount;

    /** C1料金 */
    public String child1Price;

    /** C1数 */
    public int child1Count;

    /** C2料金 */
    public String child2Price;

    /** C2数 */
    public int child2Count;

    /** C3料金 */
    public String child3Price;

    /** C3数 */
    public int child3Count;

    /** C4料金 */
    public String child4Price;

    /** C4数 */
    public int child4Count;

    /** C5料金 */
    public String child5Price;

    /** C5数 */
    public int child5Count;

}
