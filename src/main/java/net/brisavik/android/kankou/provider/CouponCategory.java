/*
 * Holds the coupon categories as title and code pairs. In each row, index 0 is the display title
 * and index 1 is the code sent to the API.
 */
package net.brisavik.android.kankou.provider;

/**
 * クーポンカテゴリの定数クラス
 */
public final class CouponCategory {
    private CouponCategory() {
    }

    /** カテゴリをAPI送信用の値 */
    public static final String[][] categoryStringsArray = {
            // タイトル・コード
            {"すべて", "kcate00000"},
            {"マリンレジャー", "kcate00001"},
            {"観光体験", "kcate00002"},
            {"ショッピング", "kcate00003"},
            {"グルメ", "kcate00004"},
            {"キレイ", "kcate00005"},
            {"恋の島キャンペーン", "kcate00007"}
    };
}
