package jp.evvetro.android.obfuscated.util;

import java.util.List;

/**
 * The difference of two lists: what the new one adds (inserts) and what it drops (removes).
 */
public final class ListDiffs {
    private ListDiffs() {
    }

    public static void diff(List<String> base, List<String> current, List<String> inserts, List<String> removes) {
        for (String s : current) {
            if (!base.contains(s)) {
                inserts.add(s);
            }
        }
        for (String s : base) {
            if (!current.contains(s)) {
                removes.add(s);
            }
        }
    }
}
