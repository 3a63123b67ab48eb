package jp.co.velravik.rs1.androidlib.commons;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import ch.boye.httpclientandroidlib.conn.scheme.SchemeRegistry;
import ch.boye.httpclientandroidlib.impl.client.AbstractHttpClient;
import ch.boye.httpclientandroidlib.impl.client.DefaultHttpClient;
import ch.boye.httpclientandroidlib.impl.conn.tsccm.ThreadSafeClientConnManager;
import ch.boye.httpclientandroidlib.params.HttpParams;
import ch.boye.httpclientandroidlib.params.HttpProtocolParams;

/**
 * HTTP 通信のユーティリティです。
 */
public final class HttpUtils {

    private HttpUtils() {
    }

    /**
     * 複数スレッドから共有できる HTTP クライアントを作成します。
     *
     * @param context {@link Context}、null の場合は User-Agent を設定しない
     * @param params 接続パラメータ(接続数の上限やタイムアウト)
     * @param schemeRegistry 使用するスキーム
     * @return スレッドセーフな接続管理を持つクライアント
     */
    public static AbstractHttpClient getHttpClient(final Context context, final HttpParams params,
            final SchemeRegistry schemeRegistry) {
        if (context != null) {
            HttpProtocolParams.setUserAgent(params, getUserAgent(context));
        }
        return new DefaultHttpClient(new ThreadSafeClientConnManager(params, schemeRegistry), params);
    }

    /**
     * このアプリの User-Agent を返します。例: "net.example.app/1.0.0 (Android 15; Pixel)"
     *
     * @param context {@link Context}
     * @return User-Agent
     */
    public static String getUserAgent(final Context context) {
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (final PackageManager.NameNotFoundException e) {
            // keeps the empty version
        }
        return context.getPackageName() + "/" + versionName + " (Android " + Build.VERSION.RELEASE + "; "
                + Build.MODEL + ")";
    }
}
