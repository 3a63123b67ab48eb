/*
 * Reads location-related extras from an Intent and accepts two key names for each value. The long
 * name is tried first, and the short name only when the long one is absent. Coordinates come back
 * as int, with 0 standing for anything missing or unparsable.
 */
package net.brisavik.android.kankou.util;

import android.content.Intent;

import java.io.Serializable;

/**
 * Intent関連のユーティリティクラス.
 */
public final class IntentUtils {
    private IntentUtils() {
    }

    /**
     * 都道府県コードを取得.
     * 
     * @param intent Intentインスタンス
     * @return 都道府県コード
     */
    public static String getPrefectureCode(Intent intent) {
        // A null intent throws here; only a null extra triggers the fallback, so an empty string
        // is returned as is.
        String prefectureCode = intent.getStringExtra("prefecture_code");
        if (prefectureCode != null) {
            return prefectureCode;
        }
        return intent.getStringExtra("pref");
    }

    /**
     * 指定されたIntentが保持する大エリアコードを取得.
     * 
     * @param intent Intentインスタンス
     * @return 大エリアコード
     */
    public static String getLargeAreaCode(Intent intent) {
        String largeAreaCode = intent.getStringExtra("large_area_code");
        if (largeAreaCode != null) {
            return largeAreaCode;
        }
        return intent.getStringExtra("l_area");
    }

    /**
     * 緯度
     *
     * @param intent Intentインスタンス
     * @return 緯度. 取得できない場合は0
     */
    public static int getLatitude(Intent intent) {
        Serializable intentLatitude = intent.getSerializableExtra("latitude");
        if (intentLatitude == null) {
            intentLatitude = intent.getSerializableExtra("y");
        }

        try {
            // The extra is parsed through toString whatever its type: an Integer or "35681234"
            // parses, while "35.68" or a missing value (NullPointerException on toString) lands in
            // the catch and yields 0, which cannot be told apart from a real 0. A present but
            // non-numeric "latitude" does not fall back to "y".
            return Integer.parseInt(intentLatitude.toString());

        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 経度
     *
     * @param intent Intentインスタンス
     * @return 経度. 取得できない場合は0
     */
    public static int getLongitude(Intent intent) {
        Serializable intentLongitude = intent.getSerializableExtra("longitude");
        if (intentLongitude == null) {
            intentLongitude = intent.getSerializableExtra("x");
        }

        try {
            // Same rules as getLatitude, with "longitude" read first and "x" as the fallback.
            return Integer.parseInt(intentLongitude.toString());

        } catch (Exception e) {
            return 0;
        }
    }
}
