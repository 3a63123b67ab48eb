package calvizo.core.util;

import java.util.List;

/**
 * null を許す文字列ユーティリティ。
 */
public final class StringUtil {

    private StringUtil() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static boolean isNotBlank(String s) {
        return !isBlank(s);
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * @return s が null なら defaultValue
     */
    public static String defaultString(String s, String defaultValue) {
        return s == null ? defaultValue : s;
    }

    /**
     * @return 要素を separator でつないだ文字列。list が null なら null
     */
    public static String join(List<?> list, String separator) {
        if (list == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(list.get(i));
        }
        return sb.toString();
    }

    /**
     * 連続する空白を1つの空白にまとめ、前後の空白を除く。
     */
    public static String squeezeSpace(String s) {
        return s == null ? null : s.replaceAll("\\s+", " ").trim();
    }
}
