/*
 * Builds absolute URLs for static content by prefixing a path with a base chosen at call time, and
 * rewrites hosts in full URLs to match the build type. init stores the application context so that
 * getUri can read the STATIC_SERVER_URL meta-data on every call. Before init, or when that entry
 * is missing or empty, the base falls back to the debug or release host according to
 * ConfigUtil.isDebug.
 */
package net.brisavik.android.kankou.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import calvizo.core.util.ConfigUtil;

/**
 * Handler接続用の利用ユーティリティクラス.
 */
public final class HandlerUtils {
    
    public static final String RELEASE_URI = "https://www.guide.example/";
    public static final String TEST_URI = "https://s3-ap-northeast-1.amazonaws.com/example-devstatic/08_test/";
    public static final String DEBUG_URI = "https://www.dev.guide.example/";
    public static final String RELEASE_DOMAIN = "www.guide.example";
    public static final String DEBUG_DOMAIN = "www.dev.guide.example";
    private static final String NO_URI = "";
    /** Meta-data naming the static XML server ("scheme://host[:port]/"); when set it replaces the hosts above. */
    static final String STATIC_SERVER_URL = "STATIC_SERVER_URL";
    private static Context sContext;

    private HandlerUtils() {
        
    }
    
    /**
     * Remembers the app, whose meta-data STATIC_SERVER_URL is read on each getUri.
     */
    public static void init(Context context) {
        // Keeping the application context rather than the caller's keeps an activity out of this
        // static field.
        sContext = context.getApplicationContext();
    }

    public static String getUri(String uri) {
        return getUri(uri, NO_URI);
    }

    public static String getUri(String uri, String releaseUri) {
        Bundle metaData = null;
        try {
            metaData = sContext == null ? null : sContext.getPackageManager()
                    .getApplicationInfo(sContext.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            // no setting: the hosts below
        }
        // Precedence: a non-empty meta-data value wins; otherwise debug builds use the caller's
        // releaseUri, or DEBUG_URI when it is empty, and release builds use RELEASE_URI whatever
        // was passed.
        if (metaData != null && !TextUtils.isEmpty(metaData.getString(STATIC_SERVER_URL))) {
            releaseUri = metaData.getString(STATIC_SERVER_URL);
        } else if (ConfigUtil.isDebug()) {
            releaseUri = TextUtils.isEmpty(releaseUri) ? DEBUG_URI : releaseUri;
        } else {
            releaseUri = RELEASE_URI;
        }
        // Plain concatenation, so the base must end with "/"; in a debug build with no meta-data,
        // getUri("a.xml") returns DEBUG_URI followed by "a.xml".
        return releaseUri + uri;
    }
    
    /**
     * URLのドメインをビルド設定に応じて置き換える.
     * デバッグ時はリリース用のドメインをデバッグ用のドメインに置き換え、
     * リリース時はデバッグ用のドメインをリリース用のドメインに置き換える.
     *
     * @param uri 置き換え対象のURL
     * @return ドメインを置き換えたURL
     */
    public static String getReplaceDomain(String uri) {
        String replacedUrl;
        if (ConfigUtil.isDebug()) {
            // String.replace swaps every occurrence of the domain, not just the host part; a null
            // uri throws NullPointerException.
            replacedUrl = uri.replace(RELEASE_DOMAIN, DEBUG_DOMAIN);
        } else {
            replacedUrl = uri.replace(DEBUG_DOMAIN, RELEASE_DOMAIN);
        }
        return replacedUrl;
    }
}
