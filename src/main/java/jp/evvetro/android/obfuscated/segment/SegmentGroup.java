package jp.evvetro.android.obfuscated.segment;

import java.util.HashMap;
import java.util.List;

/**
 * A notice's segment condition: per user-data key the values that match, combined with "and"
 * (all keys must match) or "or".
 */
public class SegmentGroup extends HashMap<String, String[]> {
    private static final long serialVersionUID = 1L;

    private String andOr = "or";

    public void setSegmentGroupAndOr(String andOr) { this.andOr = andOr; }

    public String[] put(String key, List<String> values) {
        return put(key, values.toArray(new String[0]));
    }

    public boolean isAllMatch() { return "and".equalsIgnoreCase(andOr); }
}
