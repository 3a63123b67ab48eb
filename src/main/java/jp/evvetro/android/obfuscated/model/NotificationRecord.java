package jp.evvetro.android.obfuscated.model;

/**
 * How often a notice was shown for a tag: count on date (yyyyMMdd), last shown at updatedAt.
 */
public class NotificationRecord extends FrequencyState {
    private static final long serialVersionUID = 1L;

    public String noticeId;
    public String tagId;
    public int count;
    public String date;
    public String updatedAt;
}
