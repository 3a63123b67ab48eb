package jp.evvetro.android.obfuscated.util;

import org.json.JSONObject;

import java.util.Map;

/**
 * Coordinates as sent in the lists, and the JSON text of the session lines.
 */
public final class CoordinateParser {
    private CoordinateParser() {
    }

    /** A latitude or longitude; empty or malformed text gives 0. */
    public static double parse(String value) {
        try {
            return Double.parseDouble(value.trim());
        } catch (NullPointerException | NumberFormatException e) {
            return 0d;
        }
    }

    public static String toJson(Map<String, String> map) {
        return new JSONObject(map).toString();
    }

    public static String toJsonString(Map<String, String> map) {
        return toJson(map);
    }
}
