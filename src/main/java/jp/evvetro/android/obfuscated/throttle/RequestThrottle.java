/*
 * Limits requests to one per key within each 60-second window, using a static map that holds each
 * key's last accepted time. tryAcquire is synchronized, so pruning old entries and recording a new
 * time happen as one step across threads.
 */
package jp.evvetro.android.obfuscated.throttle;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * リクエスト間隔制御クラス.
 */
public final class RequestThrottle {
    /**
     * リクエスト実行判定間隔（ミリ秒）.
     */
    private static final long REQUEST_CHECK_INTERVAL_MS = 60 * 1000L;

    /**
     * リクエスト実施時間管理.
     */
    private static HashMap<String, Long> lastRequestTimes = new HashMap<>();

    /**
     * リクエスト実行判定時間の間隔内か判定.
     *
     * @param timeA 時刻A
     * @param timeB 時刻B
     * @return 実行判定間隔内であればtrue、判定に使用する時間が不正な場合false、それ以外はfalse
     */
    private static boolean isWithinWindow(Long timeA, Long timeB) {
        // True only when timeB lies in the range [timeA, timeA + 60000]; a time earlier than timeA
        // counts as outside.
        return timeA != null && timeB != null && timeA <= timeB && timeB <= timeA + REQUEST_CHECK_INTERVAL_MS;
    }

    /**
     * リクエストの実行可否をスレッドセーフに判定する.
     *
     * @param requestKey     リクエストキー
     * @param requestTime    リクエスト要求時間
     * @param isPassingAllow 未使用
     * @return 実行可能であればtrue
     */
    public static synchronized boolean tryAcquire(String requestKey, Long requestTime, boolean isPassingAllow) {
        boolean result = false;
        if (requestKey == null) {
            return result;
        }
        // Iterates over a copy of the keys so entries can be removed inside the loop; any key
        // whose last time falls outside the window of requestTime is pruned.
        for (String key : new ArrayList<String>(lastRequestTimes.keySet())) {
            if (key == null || isWithinWindow(lastRequestTimes.get(key), requestTime)) {
                continue;
            }
            lastRequestTimes.remove(key);
        }
        // Example: with a last accepted time of 1000, a request at 50000 is inside the window and
        // denied, while one at 70000 is outside, so it is accepted and stored. A null requestTime
        // is never inside, so it is accepted and stored as null.
        if (!isWithinWindow(lastRequestTimes.get(requestKey), requestTime)) {
            lastRequestTimes.put(requestKey, requestTime);
            result = true;
        }
        return result;
    }
}
