package net.brisavik.android.kankou;

import android.util.Log;

import calvizo.core.util.ConfigUtil;

/**
 * ログ出力ユーティリティクラス
 *
 */
public final class DebugLog {
    /**
     * Verboseログを出力する
     *
     * @param tag ログのタグに指定する文字列
     * @param msg ログ文字列
     */
    public static void v(String tag, String msg) {
        // Every method here writes only while ConfigUtil.isDebug() is true. Arguments are still
        // evaluated when it is false, so string building at call sites always runs.
        if (ConfigUtil.isDebug()) {
            Log.v(tag, msg);
        }
    }

    /**
     * Verboseログを出力する
     *
     * @param tag ログのタグに指定する文字列
     * @param msg ログ文字列
     * @param tr 例外
     */
    public static void v(String tag, String msg, Throwable tr) {
        if (ConfigUtil.isDebug()) {
            // Same gate. The throwable's stack trace is logged with the message only in debug.
            Log.v(tag, msg, tr);
        }
    }

    /**
     * Infoログを出力する
     *
     * @param tag ログのタグに指定する文字列
     * @param msg ログ文字列
     */
    public static void i(String tag, String msg) {
        if (ConfigUtil.isDebug()) {
            Log.i(tag, msg);
        }
    }

    /**
     * Infoログを出力する
     *
     * @param tag ログのタグに指定する文字列
     * @param msg ログ文字列
     * @param tr 例外
     */
    public static void i(String tag, String msg, Throwable tr) {
        if (ConfigUtil.isDebug()) {
            Log.i(tag, msg, tr);
        }
    }

    /**
     * Debugログを出力する
     *
     * @param tag ログのタグに指定する文字列
     * @param msg ログ文字列
     */
    public static void d(String tag, String msg) {
        if (ConfigUtil.isDebug()) {
            Log.d(tag, msg);
        }
    }

    /**
     * Debugログを出力する
     *
     * @param tag ログのタグに指定する文字列
     * @param msg ログ文字列
     * @param tr 例外
     */
    public static void d(String tag, String msg, Throwable tr) {
        if (ConfigUtil.isDebug()) {
            Log.d(tag, msg, tr);
        }
    }

    /**
     * Warnログを出力する
     *
     * @param tag ログのタグに指定する文字列
     * @param msg ログ文字列
     */
    public static void w(String tag, String msg) {
        if (ConfigUtil.isDebug()) {
            Log.w(tag, msg);
        }
    }

    /**
     * Warnログを出力する
     *
     * @param tag ログのタグに指定する文字列
     * @param msg ログ文字列
     * @param tr 例外
     */
    public static void w(String tag, String msg, Throwable tr) {
        if (ConfigUtil.isDebug()) {
            Log.w(tag, msg, tr);
        }
    }

    /**
     * Errorログを出力する
     *
     * @param tag ログのタグに指定する文字列
     * @param msg ログ文字列
     */
    public static void e(String tag, String msg) {
        if (ConfigUtil.isDebug()) {
            // Errors are dropped too when isDebug() is false, so nothing here reaches logcat then.
            Log.e(tag, msg);
        }
    }

    /**
     * Errorログを出力する
     *
     * @param tag ログのタグに指定する文字列
     * @param msg ログ文字列
     * @param tr 例外
     */
    public static void e(String tag, String msg, Throwable tr) {
        if (ConfigUtil.isDebug()) {
            Log.e(tag, msg, tr);
        }
    }
}
