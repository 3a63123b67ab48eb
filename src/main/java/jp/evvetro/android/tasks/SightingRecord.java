package jp.evvetro.android.tasks;

import java.util.Date;

/**
 * When a PP beacon was last decoded, and the value (battery) its frame carried.
 */
public final class SightingRecord {
    public final Date seenAt;
    public final int value;

    public SightingRecord(Date seenAt, int value) {
        this.seenAt = seenAt;
        this.value = value;
    }
}
