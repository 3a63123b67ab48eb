package jp.evvetro.android;

import java.io.Serializable;

/**
 * A notice handed to the app: its id, title, message and the app data sent with it.
 */
public final class PPNotification implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String noticeId;
    private final String title;
    private final String message;
    private final String appData;

    public PPNotification(String noticeId, String title, String message, String appData) {
        this.noticeId = noticeId;
        this.title = title;
        this.message = message;
        this.appData = appData;
    }

    public String getNoticeId() {
        return noticeId;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getAppData() {
        return appData;
    }
}
