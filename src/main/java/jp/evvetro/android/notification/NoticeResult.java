package jp.evvetro.android.notification;

import java.util.ArrayList;

/**
 * A fetched notice list: the frequency entry first, then the notices; conditional notices need
 * the user info (segments) to be filtered.
 */
public class NoticeResult {
    private ArrayList<NoticeData> notices;
    private boolean hasConditionNotices;

    public ArrayList<NoticeData> getNotices() {
        return notices;
    }

    public void setNotices(ArrayList<NoticeData> notices) {
        this.notices = notices;
    }

    public void setHasConditionNotices(boolean hasConditionNotices) {
        this.hasConditionNotices = hasConditionNotices;
    }

    public boolean needsUserInfo() {
        return hasConditionNotices;
    }
}
