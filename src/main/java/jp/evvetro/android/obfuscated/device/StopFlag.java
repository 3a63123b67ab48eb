/*
 * Defines the SDK stop bits and expands an integer stop state into a map from flag name to
 * boolean.
 */
package jp.evvetro.android.obfuscated.device;

import java.util.HashMap;

/**
 * SDK停止状態を判定する為のフラグを定義するクラスです。各種停止フラグ（intの2^n）を集約し、AND演算で判定を行います。
 */
public enum StopFlag {

    /** SDK停止状態フラグ */
    PPSDK_STOP(0),
    /** Beacon停止状態フラグ */
    BEACON_STOP(1),
    /** ジオエリア停止状態フラグ */
    GEOAREA_STOP(1 << 1),
    /** Wi-Fiトラッキング停止状態フラグ */
    WIFI_STOP(1 << 2),
    /** 時間通知停止状態フラグ */
    TIME_NOTIFICATION_STOP(1 << 3),
    /** エラーログ送信停止状態フラグ */
    ERROR_LOG_STOP(1 << 4);

    /** SDK停止の状態値 */
    private final int flagValue;

    /**
     * コンストラクタ
     * @param flagValue SDK停止の状態値
     */
    StopFlag(int flagValue) {
        this.flagValue = flagValue;
    }

    /**
     * 停止状態を表現するMapを作成します
     * @param stopState フラグの初期値（int型）
     * n = -1の場合はすべて値をtrueに設定します
     * @return フラグの状態を表現するMap
     */
    public static HashMap<String, Boolean> buildStateMap(int stopState) {
        HashMap<String, Boolean> result = new HashMap<String, Boolean>();

        for (StopFlag flag : values()) {
            Boolean nextState;

            // Example: stopState 6 (binary 110) sets GEOAREA_STOP and WIFI_STOP to true and the
            // rest to false. PPSDK_STOP has value 0, so its AND is always 0 and it is true only
            // when stopState is -1.
            if ((stopState == -1) || ((flag.flagValue & stopState) != 0)) {
                nextState = true;
            } else {
                nextState = false;
            }
            // Keys are the enum constant names, such as "BEACON_STOP".
            result.put(flag.name(), nextState);
        }

        return result;
    }
}
