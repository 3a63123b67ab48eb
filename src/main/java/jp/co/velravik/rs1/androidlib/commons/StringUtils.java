package jp.co.velravik.rs1.androidlib.commons;

/**
 * 文字列のユーティリティです。
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * str が null または空のとき defaultStr を返します。SAX の localName は名前空間を扱わない
     * パーサーでは空文字になるため、qName に置き換えるのに使います。
     *
     * @param str 文字列
     * @param defaultStr 代わりの文字列
     * @return str、または defaultStr
     */
    public static String defaultString(final String str, final String defaultStr) {
        return str == null || str.length() == 0 ? defaultStr : str;
    }
}
