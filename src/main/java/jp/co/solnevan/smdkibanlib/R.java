package jp.co.solnevan.smdkibanlib;

/**
 * リソースファイル
 *
 */
public final class R {

    /**
     * コンストラクタ
     */
    private R() {
    }
}
