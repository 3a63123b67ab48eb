/*
 * Pairs an error kind (beacon, geo area, WiFi, notification or unknown) with a finer cause, such
 * as a frequency limit, a network problem or a notification-info problem, as one Serializable
 * value marked deprecated. The constructor stores both enums as given, null included, and the two
 * getters return them unchanged; no other member of the class changes them. Two public string
 * constants give an action name and an extra key for other code to use; nothing in this class
 * reads them.
 */
package jp.evvetro.android;

import java.io.Serializable;

/**
 * エラーの詳細情報
 * Errorが発生した際に得られる詳細な理由に関する情報
 */
@Deprecated
public class PPErrorCause implements Serializable {

    /**
     * Actionのキー：エラーの原因
     */
    public static final String PPSDK_ACTION_KEY_ERROR_CAUSE = "ppsdk_action_key_error_cause";
    /**
     * Actionのキー：エラーの原因
     */
    public static final String PPSDK_ACTION_ERROR_CAUSE = "jp.evvetro.android.ERROR_CAUSE";

    /**
     * エラー原因(種類)
     */
    private ErrorKind mKind;
    /**
     * エラー原因(詳細)
     */
    private ErrorCause mCause;

    /**
     * コンストラクタ
     * @param kind Errorの種類
     * @param cause Errorの原因
     */
    public PPErrorCause(ErrorKind kind, ErrorCause cause) {
        // Kind and cause are independent, so any pairing is accepted, for example BEACON with
        // NETWORK.
        this.mKind = kind;
        this.mCause = cause;
    }

    /**
     * Errorの原因を取得する
     * @return Errorの原因
     */
    public ErrorCause getCause() {
        return this.mCause;
    }

    /**
     * Errorの種類を取得する
     * @return Errorの種類
     */
    public ErrorKind getKind() {
        return this.mKind;
    }

    /**
     * Errorの種類
     */
    public enum ErrorKind {
        /**
         * Beaconに関するエラー
         */
        BEACON,
        /**
         * GeoAreaに関するエラー
         */
        GEO_AREA,
        /**
         * WiFiに関するエラー
         */
        WIFI,
        /**
         * 自分アップ通知に関するエラー
         */
        NOTIFICATION,
        /**
         * 不明なエラー
         */
        UNKNOWN
    }

    /**
     * Errorの原因
     */
    public enum ErrorCause {
        /**
         * 発見頻度に関するエラー(すべて)
         */
        FREQUENCY,
        /**
         * 連続見人に関するエラー
         */
        FREQUENCY_LOCAL_PER_DAY,
        /**
         * 連続見人非計測時間帯に関するエラー
         */
        FREQUENCY_LOCAL_NG_TIME,
        /**
         * 連続見人件数に関するエラー
         */
        FREQUENCY_PER_DAY,
        /**
         * 初回以後の件数に関するエラー
         */
        FREQUENCY_PER_NOTIFICATION,
        /**
         * 全くの非計測時間帯に関するエラー
         */
        FREQUENCY_NG_TIME,
        /**
         * ネットワークに関するエラー
         */
        NETWORK,
        /**
         * 自分アップ通知詳細ページの設定に関するエラー
         */
        NOTIFICATION_INFO,
        /**
         * 不明なエラー
         */
        UNKNOWN
    }
}
