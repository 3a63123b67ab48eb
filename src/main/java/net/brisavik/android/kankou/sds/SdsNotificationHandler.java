package net.brisavik.android.kankou.sds;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import net.brisavik.android.kankou.dao.SdsAppVersionInfoDao;

import calvizo.sds.util.NotificationUtil;

/**
 * Asks the SDS notice server (through calvizo's NotificationUtil) for version-up notices and news,
 * and keeps them: version notices in sds_app_version_info (a version already shown keeps its read
 * flag), news in the sds_notification table (each number once). The screen's listener hears of the
 * reply, or of its failure as a timeout.
 */
public final class SdsNotificationHandler {

    /**
     * The screen waiting for the notices.
     */
    public interface OnNotificationListener {
        void onNotify(List<NotificationUtil.AppVersionInfo> appVersionInfos,
                List<NotificationUtil.AppNotificationInfo> appNotificationInfos);

        void onNotifyTimeout();
    }

    static final Uri NOTIFICATION_URI = Uri.parse("content://net.brisavik.android.kankou/sds_notification");

    private static final SdsNotificationHandler INSTANCE = new SdsNotificationHandler();

    private SdsNotificationHandler() {
    }

    public static SdsNotificationHandler getInstance() {
        return INSTANCE;
    }

    /**
     * Checks without a listener.
     *
     * @param force true to check even within NotificationUtil's interval since the last check
     * @return true when a request was sent
     */
    public boolean check(Context context, boolean force) {
        if (force) {
            NotificationUtil.clearCheckTimeStamp();
        }
        return check(context, null);
    }

    /**
     * @return true when a request was sent: the listener is then called once the reply is stored
     */
    public boolean check(Context context, final OnNotificationListener listener) {
        final Context appContext = context.getApplicationContext();
        return NotificationUtil.check(appContext, new NotificationUtil.OnNotificationListener() {
            @Override
            public void onNotify(List<NotificationUtil.AppVersionInfo> versionInfoList,
                    List<NotificationUtil.AppNotificationInfo> notificationInfoList) {
                saveVersionInfos(appContext, versionInfoList);
                saveNotifications(appContext, notificationInfoList);
                if (listener != null) {
                    listener.onNotify(versionInfoList, notificationInfoList);
                }
            }
        }, new NotificationUtil.OnErrorListener() {
            @Override
            public void onNotifyFailed(Exception e) {
                timeout(listener);
            }

            @Override
            public void onNotResponding(Exception e) {
                timeout(listener);
            }
        });
    }

    private static void timeout(OnNotificationListener listener) {
        if (listener != null) {
            listener.onNotifyTimeout();
        }
    }

    static void saveVersionInfos(Context context, List<NotificationUtil.AppVersionInfo> infos) {
        SdsAppVersionInfoDao dao = new SdsAppVersionInfoDao(context);
        String[] versions = new String[infos.size()];
        for (int i = 0; i < infos.size(); i++) {
            NotificationUtil.AppVersionInfo info = infos.get(i);
            versions[i] = info.version;
            Cursor cursor = dao.queryByVersion(info.version);
            try {
                if (cursor.moveToFirst()) {
                    dao.update(info.version, info.versionUpCd, info.message,
                            cursor.getString(SdsAppVersionInfoDao.COL_ALREADY_READ));
                } else {
                    dao.insert(info.version, info.versionUpCd, info.message, SdsAppVersionInfoDao.ALREADY_READ_OFF);
                }
            } finally {
                cursor.close();
            }
        }
        dao.deleteByNotVersions(versions);
    }

    static void saveNotifications(Context context, List<NotificationUtil.AppNotificationInfo> infos) {
        ContentResolver resolver = context.getContentResolver();
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN);
        for (NotificationUtil.AppNotificationInfo info : infos) {
            String number = String.valueOf(info.number);
            Cursor cursor = resolver.query(NOTIFICATION_URI, new String[] { "_id" }, "notification_no = ?",
                    new String[] { number }, null);
            try {
                if (cursor != null && cursor.getCount() > 0) {
                    continue;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            ContentValues values = new ContentValues();
            values.put("notification_no", info.number);
            values.put("category", info.getProperty("category"));
            values.put("title", info.getProperty("title"));
            values.put("content", info.getProperty("message"));
            values.put("notification_date", info.termFrom == null ? null : format.format(info.termFrom));
            values.put("already_read", "0");
            values.put("importance", info.getProperty("importance"));
            resolver.insert(NOTIFICATION_URI, values);
        }
    }
}
