package jp.co.solnevan.smdkibanlib;

/**
 * 共有 UUID の取得方法です。
 */
interface UuidProvider {

    /**
     * @return 共有 UUID
     */
    String get();
}
