package net.brisavik.android.kankou;

/**
 * アプリ全体で共有する値
 */
public final class Globals {

    /**
     * コンストラクタ。他クラスからのインスタンス化を禁止する。
     */
    private Globals() {
        // コンストラクタ。他クラスからのインスタンス化を禁止する。
    }

    /** RequestCodeに対応するキーを格納した定数 */
    public static final String KEY_REQUEST_CODE = "requestCode";

    /** 目的地の座標に対応するキーを格納した定数 */
    public static final String KEY_DESTINATION = "destination";

    /** 目的地の名称に対応するキーを格納した定数 */
    public static final String KEY_DESTINATION_TITLE = "destination_title";

    /** 現在地に対応するキーを格納した定数 */
    public static final String KEY_MYLOCATION = "mylocation";

    /** 駅都道府県コードに対応するキーを格納した定数 */
    public static final String KEY_TRAIN_PREFECTURE_CODE = "train_prefecture_code";

    /** 路線検索の路線コードに対応するキーを格納した定数 */
    public static final String KEY_TRAIN_LINE_CODE = "train_line_code";

    /** 路線検索の駅コードに対応するキーを格納した定数 */
    public static final String KEY_TRAIN_STATION_CODE = "train_station_code";

    /** 座標(緯度)に対応する定数 */
    public static final String KEY_LATITUDE = "latitude";

    /** 座標(経度)に対応する定数 */
    public static final String KEY_LONGITUDE = "longitude";

    /** エリア選択時の大エリアコードに対応する定数 */
    public static final String KEY_LARGE_AREA_CODE = "large_area_code";

    /** エリア選択時の都道府県コードに対応する定数 */
    public static final String KEY_PREFECTURE_CODE = "prefecture_code";

    /** エリア選択時の小エリアコードに対応する定数 */
    public static final String KEY_SMALL_AREA_CODE = "small_area_code";

    /** エリア選択時の主要都市コードに対応する定数 */
    public static final String KEY_MAJOR_CITY_CODE = "major_city_code";


}
