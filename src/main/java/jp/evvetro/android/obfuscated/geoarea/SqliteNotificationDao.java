package jp.evvetro.android.obfuscated.geoarea;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import jp.evvetro.android.obfuscated.dao.NotificationDao;
import jp.evvetro.android.obfuscated.model.NotificationRecord;

/**
 * The table notification_data of NotificationDatabase: per notice, how often and when it was
 * shown.
 */
public final class SqliteNotificationDao extends AbstractDao implements NotificationDao {

    public SqliteNotificationDao(SQLiteDatabase db) {
        super(db, "notification_data");
    }

    @Override
    public NotificationRecord findByKey(Context context, String noticeId) {
        Cursor c = getDatabase().query(getTableName(), null, "_notification_id = ?", new String[] {noticeId}, null, null, null);
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            NotificationRecord r = new NotificationRecord();
            r.id = c.getInt(c.getColumnIndex("_id"));
            r.noticeId = c.getString(c.getColumnIndex("_notification_id"));
            r.count = c.getInt(c.getColumnIndex("_notified_count"));
            r.tagId = c.getString(c.getColumnIndex("_tag_id"));
            r.updatedAt = c.getString(c.getColumnIndex("_notified_time"));
            r.date = c.getString(c.getColumnIndex("_reset_time"));
            r.noticeKey = r.noticeId;
            r.noticedCount = r.count;
            r.created = c.getString(c.getColumnIndex("_created"));
            r.modified = c.getString(c.getColumnIndex("_modified"));
            return r;
        } finally {
            c.close();
        }
    }

    private static ContentValues toValues(NotificationRecord r) {
        ContentValues values = new ContentValues();
        values.put("_notification_id", r.noticeId);
        values.put("_notified_count", r.count);
        values.put("_tag_id", r.tagId == null ? "" : r.tagId);
        values.put("_notified_time", r.updatedAt);
        values.put("_reset_time", r.date);
        return values;
    }

    @Override
    public boolean insert(Context context, List<NotificationRecord> records) {
        boolean ok = true;
        for (NotificationRecord r : records) {
            ContentValues values = toValues(r);
            values.put("_ng_flag", 1);
            ok &= insert(values, getClass().getCanonicalName()) != -1;
        }
        return ok;
    }

    @Override
    public boolean update(Context context, List<NotificationRecord> records) {
        boolean ok = true;
        for (NotificationRecord r : records) {
            ok &= update(toValues(r), "_notification_id = ?", new String[] {r.noticeId}, getClass().getCanonicalName()) > 0;
        }
        return ok;
    }
}
