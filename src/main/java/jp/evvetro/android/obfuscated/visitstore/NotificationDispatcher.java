/*
 * Delivers notice callbacks to a PPNotificationListener through ToastHelper.runOnMainThread. The
 * listener is held in a static field, so constructing any instance replaces it for every instance.
 * Each callback reads the field when its runnable runs and skips the call if it is null.
 */
package jp.evvetro.android.obfuscated.visitstore;

import java.util.ArrayList;
import java.util.List;

import jp.evvetro.android.PPNotification;
import jp.evvetro.android.PPNotificationListener;
import jp.evvetro.android.notification.NoticeData;
import jp.evvetro.android.tasks.ToastHelper;

public final class NotificationDispatcher
{
    /**
     * Static, so the most recently constructed dispatcher's listener receives every callback.
     */
    private static PPNotificationListener notificationListener;
    
    public NotificationDispatcher(final PPNotificationListener notificationListener) {
        super();
        NotificationDispatcher.notificationListener = notificationListener;
    }
    
    public final void dispatchFailureNotice(final int code) {
        final Runnable runnable = new Runnable() {
            @Override
            public final void run() {
                if (NotificationDispatcher.notificationListener == null) {
                    return;
                }
                NotificationDispatcher.notificationListener.onFailureNotice(code);
            }
        };
        ToastHelper.runOnMainThread(runnable);
    }
    
    public final void dispatchExtraDataNotices(final List<NoticeData> list) {
        // Nothing is posted when the listener is null or the list is null or empty. A list with no
        // matching notices still posts an empty result.
        if (NotificationDispatcher.notificationListener != null && list != null && !list.isEmpty()) {
            final ArrayList notices = new ArrayList();
            for (final NoticeData notice : list) {
                // Only notices whose display type is APPDATA_ONLY are kept, each converted to a
                // PPNotification with its id, title, message and app data.
                if (notice != null && notice.getDisplayType() != null && NoticeData.DisplayType.APPDATA_ONLY.equals(notice.getDisplayType())) {
                    notices.add(new PPNotification(notice.getNoticeId(), notice.getTitle(), notice.getMessage(), notice.getAppData()));
                }
            }
            final Runnable runnable = new Runnable() {
                @Override
                public final void run() {
                    // The field is checked again when the runnable runs, because a later
                    // constructor call may have replaced it in the meantime.
                    if (NotificationDispatcher.notificationListener == null) {
                        return;
                    }
                    NotificationDispatcher.notificationListener.didReceiveExtraDataNotifications(notices);
                }
            };
            ToastHelper.runOnMainThread(runnable);
        }
    }
}
