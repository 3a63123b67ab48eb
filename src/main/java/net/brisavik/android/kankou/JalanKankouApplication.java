/*
 * Sets up app-wide services once per process in a fixed order: debug flag, handler utility, log
 * library, visitor id, analytics, then the auth library. Its static tracking methods do not send
 * anything; each one only writes a debug log line from a background AsyncTask. DebugLog checks
 * ConfigUtil.isDebug(), so these lines appear only when debug mode is on.
 */
package net.brisavik.android.kankou;

import android.app.Application;
import android.os.AsyncTask;

import jp.co.solnevan.smdkibanlib.UuidManager;

import net.brisavik.android.kankou.analytics.SiteCatalystUtil;
import net.brisavik.android.kankou.util.CommonUtils;
import net.brisavik.android.kankou.util.HandlerUtils;
import net.brisavik.android.kankou.util.LoginHelper;
import net.brisavik.android.kankou.util.SharedPreferencesUtils;

import calvizo.core.util.ConfigUtil;
import calvizo.rid.log.RidLog;

/**
 * アプリのApplicationクラス。
 */
public final class JalanKankouApplication extends Application {
    /** TAG */
    protected static final String TAG = JalanKankouApplication.class.getSimpleName();

    /** ディスパッチ間隔 */
    private static final int GA_DISPATCH_INTERVAL = 300;

    /**
     * {@inheritDoc}<br>
     * <br>
     * アプリケーションの初期化時にコールされる。
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // デバッグ判定
        ConfigUtil.setDebug(this);
        // Runs after the debug flag is set, so the debug log calls below already follow that
        // setting.
        HandlerUtils.init(this);
        // RIDログ設定
        RidLog.init(this, false);

        // vid が未保存または旧形式の場合は UUID の MD5 を新たに保存する
        String vid = SharedPreferencesUtils.getVid(this);
        // A missing vid, or one that contains a hyphen (treated as the old stored form), is
        // replaced by the MD5 of the device UUID. Any other stored value is kept as it is, so this
        // block runs again on a later launch only if the saved value still contains a hyphen.
        if (vid == null || vid.contains("-")) {
            DebugLog.d(TAG, "Analytics firstRun");
            String uuid = new UuidManager(getApplicationContext()).getUUID();
            uuid = CommonUtils.convertMD5(uuid);
            DebugLog.i(TAG, "vid=[" + uuid + "]");
            SharedPreferencesUtils.saveVid(this, uuid);
        }
        //Site Catalyst
        SiteCatalystUtil.init(this);
        // The auth library is set up last, after the debug flag, logging and analytics are in
        // place.
        new LoginHelper().initializeAuthLibrary(this);
    }

    /**
     * ページビューをデバッグログに出力する
     *
     * @param path ページのパス
     */
    public static void trackPageView(final String path) {
        // Each call starts a new AsyncTask. The catch stops a failure while building or writing
        // the message from escaping doInBackground, and logs it as a warning instead.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    DebugLog.d(TAG, "Jalan Analytics trackPageView: " + path);
                } catch (Exception e) {
                    DebugLog.w(TAG, "Jalan Analytics trackPageView error: " + path, e);
                }
                return null;
            }
        }.execute();
    }

    /**
     * イベントをデバッグログに出力する
     *
     * @param category カテゴリ
     * @param action アクション
     * @param label ラベル
     * @param value 値
     */
    public static void trackEvent(final String category, final String action, final String label, final int value) {
        // A null label is written as the text null, and value is appended in decimal, for example
        // 3.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    DebugLog.d(TAG, "Jalan Analytics trackEvent: " + category + " / " + action + " / " + label + " / " + value);
                } catch (Exception e) {
                    DebugLog.w(TAG, "Jalan Analytics trackEvent error: " + category + " / " + action + " / " + label + " / " + value, e);
                }
                return null;
            }
        }.execute();
    }

    public static void stopSession() {
    }
}
