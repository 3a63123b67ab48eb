package calvizo.core.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import calvizo.core.exception.R2SystemException;

/**
 * アプリとネットワークの情報を取得する。
 */
public final class ApplicationUtil {

    private ApplicationUtil() {
    }

    /**
     * @return ネットワークに接続していれば true
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * @return マニフェストの versionName
     * @throws R2SystemException パッケージ情報を取得できない場合
     */
    public static String getVersionName(Context context) throws R2SystemException {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new R2SystemException(e);
        }
    }

    /**
     * @return application 要素の meta-data の値。無ければ null
     */
    public static String getMetaDataAsString(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Object value = info.metaData == null ? null : info.metaData.get(key);
            return value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
