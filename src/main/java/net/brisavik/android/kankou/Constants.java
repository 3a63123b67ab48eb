package net.brisavik.android.kankou;

/**
 * アプリ全体で共有する定数値
 */
public final class Constants {

    /**
     * コンストラクタ。他クラスからのインスタンス化を禁止する。
     */
    private Constants() {
        // コンストラクタ。他クラスからのインスタンス化を禁止する。
    }

    /** "https://"を表す文字列を格納した定数 */
    public static final String HTTPS_SCHEME = "https://";

    /** "http://"を表す文字列を格納した定数 */
    public static final String HTTP_SCHEME = "http://";

    /** "/"を表す文字列を格納した定数 */
    public static final String SLASH = "/";

}
