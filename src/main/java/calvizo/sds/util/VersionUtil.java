package calvizo.sds.util;

/**
 * "1.2.3" 形式のバージョンを比較する。
 */
public final class VersionUtil {

    private VersionUtil() {
    }

    /**
     * @param current 比較元（null なら最も古いものとして扱う）
     * @param target 比較先
     * @return target が新しければ 1、同じなら 0、古ければ -1
     */
    public static int compareVersion(String current, String target) {
        String[] a = current == null ? new String[0] : current.split("\\.");
        String[] b = target == null ? new String[0] : target.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int diff = Integer.compare(part(b, i), part(a, i));
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        if (i >= parts.length) {
            return 0;
        }
        String digits = parts[i].replaceAll("\\D.*$", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
