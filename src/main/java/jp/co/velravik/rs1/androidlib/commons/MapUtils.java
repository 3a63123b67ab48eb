package jp.co.velravik.rs1.androidlib.commons;

import java.util.Map;

/**
 * Map のユーティリティです。
 */
public final class MapUtils {

    private MapUtils() {
    }

    /**
     * @param map Map
     * @return null または空なら true
     */
    public static boolean isEmpty(final Map<?, ?> map) {
        return map == null || map.isEmpty();
    }
}
