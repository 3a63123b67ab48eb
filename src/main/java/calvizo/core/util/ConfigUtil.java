package calvizo.core.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * デバッグビルドかどうかを保持する。
 */
public final class ConfigUtil {

    private static boolean sDebug;

    private ConfigUtil() {
    }

    /**
     * アプリの debuggable フラグからデバッグ状態を設定する。
     */
    public static void setDebug(Context context) {
        sDebug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * @return デバッグビルドなら true。setDebug の前は false。
     */
    public static boolean isDebug() {
        return sDebug;
    }
}
