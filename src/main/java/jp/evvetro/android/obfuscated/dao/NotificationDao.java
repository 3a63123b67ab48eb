package jp.evvetro.android.obfuscated.dao;

import android.content.Context;

import java.util.List;

import jp.evvetro.android.obfuscated.model.NotificationRecord;

/**
 * How often each notice was shown.
 */
public interface NotificationDao {
    NotificationRecord findByKey(Context context, String noticeId);

    boolean insert(Context context, List<NotificationRecord> records);

    boolean update(Context context, List<NotificationRecord> records);
}
