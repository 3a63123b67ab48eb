package jp.evvetro.android.obfuscated.model;

/**
 * How often a notice was shown: count on the day lastNoticedDay, keyed by noticeKey.
 */
public class FrequencyState extends BaseRecord {
    private static final long serialVersionUID = 1L;

    public String noticeKey;
    public int noticedCount;
    public String lastNoticedDay;
}
