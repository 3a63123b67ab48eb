package calvizo.core.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * インストールごとに固定の端末IDを返す。
 */
public final class IdUtil {

    private static final String PREFS_NAME = "calvizo_core_id";

    private static final String KEY_UUID = "uuid";

    private IdUtil() {
    }

    /**
     * @return 初回に作成して保存した UUID
     */
    public static synchronized String getUUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String uuid = prefs.getString(KEY_UUID, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_UUID, uuid).commit();
        }
        return uuid;
    }
}
