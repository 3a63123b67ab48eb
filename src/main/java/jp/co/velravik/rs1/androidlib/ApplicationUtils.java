package jp.co.velravik.rs1.androidlib;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

/**
 * アプリケーション全般のユーティリティです。
 */
public final class ApplicationUtils {

    private ApplicationUtils() {
    }

    /**
     * デバッグ可能なビルドかどうかを返します。
     *
     * @param context {@link Context}
     * @return android:debuggable が true なら true
     */
    public static boolean isDebugable(final Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * ネットワークに接続しているかどうかを返します。
     *
     * @param context {@link Context}
     * @return 接続中なら true
     */
    public static boolean isNetworkAvailable(final Context context) {
        final ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * トーストを短く表示します。
     *
     * @param context {@link Context}
     * @param resId 文字列リソースID
     */
    public static void showToast(final Context context, final int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * トーストを短く表示します。
     *
     * @param context {@link Context}
     * @param text 表示する文字列
     */
    public static void showToast(final Context context, final CharSequence text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * アプリのバージョン名を返します。
     *
     * @param context {@link Context}
     * @return バージョン名、取得できない場合は空文字
     */
    public static String getVersionName(final Context context) {
        try {
            final String name = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (final PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
