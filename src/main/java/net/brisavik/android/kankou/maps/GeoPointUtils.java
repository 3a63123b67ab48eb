package net.brisavik.android.kankou.maps;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;

import java.math.BigDecimal;

/**
 * Converts between LatLng degrees and JapaneseGeoPoint integers in thousandths of an arc-second
 * (degrees × 3600 × 1000).
 */
public final class GeoPointUtils {

    /**
     * Constant of degree.
     */
    public static final double DEGRATE = 1E6;

    /**
     * Number of individual element that makes up the DMS.
     */
    private static final int DMS_ITEM_COUNT = 3;

    /**
     * Number of individual element that makes up the DMSS.
     */
    private static final int DMSS_ITEM_COUNT = DMS_ITEM_COUNT + 1;

    /**
     * 一つ当たりの単位数.</br>
     */
    private static final int UNIT = 1000;

    /**
     * インスタンス化しないこと.
     */
    private GeoPointUtils() {

    }

    /**
     * google座標系移行日本測地系.
     *
     * @param wgsGeoPoint
     *            google座標系
     * @return 日本測地系
     */
    public static JapaneseGeoPoint toJapaneseGeoPoint(LatLng wgsGeoPoint) {
        return toJapaneseGeoPoint(wgsGeoPoint.latitude, wgsGeoPoint.longitude);
    }

    /**
     * google座標系移行日本測地系.
     *
     * @param wgsLatitude
     *            google座標系の緯度
     * @param wgsLongitude
     *            google座標系の経度
     * @return 日本測地系
     */
    public static JapaneseGeoPoint toJapaneseGeoPoint(double wgsLatitude, double wgsLongitude) {
        double radLatitude = wgsLatitude;
        double radLongitude = wgsLongitude;
        // Linear formula, latitude first. The int cast truncates toward zero. For example, 35.0
        // degrees scales to 126,000,000 units before the shift terms are applied.
        return new JapaneseGeoPoint(
                (int) ((radLatitude * 1.000106961 - radLongitude * 0.000017467 - 0.004602017) * 3600 * UNIT),
                (int) ((radLongitude * 1.000083049 + radLatitude * 0.000046047 - 0.010041046) * 3600 * UNIT));
    }

    /**
     * japanese座標系移行世界座標系.
     *
     * @param jGeoPoint
     *            日本測地系
     * @return (WGS)google座標系
     */
    public static LatLng toWorldGeoPoint(JapaneseGeoPoint jGeoPoint) {
        return toWorldGeoPoint(jGeoPoint.getLatitude(), jGeoPoint.getLongitude());
    }

    /**
     * Japanese座標系移行世界座標系.
     *
     * @param jLatitude
     *            日本測地系の緯度
     * @param jLongitude
     *            日本測地系の経度
     * @return (WGS)google座標系
     */
    public static LatLng toWorldGeoPoint(int jLatitude, int jLongitude) {
        // Units back to degrees, e.g. 126,000,000 / 3600 / 1000 = 35.0, then a linear shift.
        // Because of the truncation above, this is not an exact inverse of toJapaneseGeoPoint.
        double dLatitude = ((double) jLatitude) / 3600 / UNIT;
        double dLongitude = ((double) jLongitude) / 3600 / UNIT;
        return new LatLng(dLatitude - 0.00010695 * dLatitude + 0.000017464 * dLongitude + 0.0046017,
                dLongitude - 0.000046038 * dLatitude - 0.000083043 * dLongitude + 0.01004);
    }

    /**
     * Degree座標の作成(限定メソッド).
     *
     * @param y
     *            緯度
     * @param x
     *            経度
     *
     * @return Degree座標
     */
    public static LatLng toDegreeWorldGeoPoint(int y, int x) {
        // Unit conversion only, with no shift terms, unlike toWorldGeoPoint.
        double latitude = ((double) y) / 3600 / UNIT;
        double longitude = ((double) x) / 3600 / UNIT;
        return new LatLng(latitude, longitude);
    }

    /**
     * 日本測地系のDMS文字列を計算する.<br/>
     * date format is described "dd mm ss ***" -> int mSec(ms)
     *
     * @param dmsString
     *            基本的には、「度分秒(dd mm ss)」をスペースで区切った文字列を対象としている。<br>
     *            "ddmmss"の様に、スペースによる区切りの無い文字列の場合は、正常に動作しない可能性があるので暖気他のこと。<br>
     *            なお、[.]区切りの場合はこのメソッドで処理可能。
     * @return パースされた日本測地系座標
     * @throws IllegalArgumentException
     *             不正なデータの場合
     */
    public static int parseDMS(String dmsString) {
        // Splits on a single space or a single dot.
        return parseDMS(dmsString, "( |\\.)");
    }

    /**
     * 日本測地系のDMSS文字列を計算する.<br/>
     * date format is described "dd mm ss ***" -> int mSec(ms)
     *
     * @param dmsString
     *            基本的には、「度分秒(dd mm ss)」をスペースで区切った文字列を対象としている。<br>
     *            "ddmmss"の様に、スペースによる区切りの無い文字列の場合は、正常に動作しない可能性があるので暖気他のこと。<br>
     *            なお、[.]区切りの場合はこのメソッドで処理可能。
     * @param sepalater
     *            dmsStringのセパレータ文字列
     * @return パースされた世界測地系座標
     * @throws IllegalArgumentException
     *             不正なデータの場合
     */
    public static int parseDMS(String dmsString, String sepalater) {
        if (dmsString == null) {
            throw new IllegalArgumentException("DMS must not be null");
        }
        // Consecutive separators produce empty parts, which fail parsing and throw
        // IllegalArgumentException. Fewer than three parts also throws, with no message.
        String[] dms = dmsString.split(sepalater);
        if ((dms == null) || (dms.length < DMS_ITEM_COUNT)) {
            throw new IllegalArgumentException();
        }
        try {
            int point = 0;
            // Degrees, minutes and seconds are summed in thousandths of an arc-second. A degree
            // value of 597 or more overflows int.
            point += Integer.parseInt(dms[0]) * 60 * 60 * UNIT;
            point += Integer.parseInt(dms[1]) * 60 * UNIT;
            point += Integer.parseInt(dms[2]) * UNIT;
            if (dms.length >= DMSS_ITEM_COUNT) {
                // The fourth part is a decimal fraction of a second, truncated to thousandths. "35
                // 39 29.1572" gives 126,000,000 + 2,340,000 + 29,000 + 157 = 128,369,157. Parts
                // beyond the fourth are ignored.
                BigDecimal bigDecimal = new BigDecimal("0." + dms[3]);
                point += bigDecimal.multiply(new BigDecimal(UNIT)).intValue();
            }
            return point;
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(e.getMessage(),  e);
        }
    }

    public static Intent createStreetviewIntent(LatLng geoPoint) {
        // Latitude comes before longitude, each formatted by Double.toString.
        return new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("google.streetview:cbll="
                + geoPoint.latitude + "," + geoPoint.longitude + "&cbp=1,0,,0,1.0"));
    }
}
