package jp.evvetro.android.obfuscated.util;

/**
 * The SDK's internal log hooks. Release builds log nothing: every hook is a no-op.
 */
public final class Logger {
    private Logger() {
    }

    public static void d() { }
    public static void debug() { }
    public static void e() { }
    public static void error() { }
    public static void flush() { }
    public static void info() { }
    public static void logDebug() { }
    public static void logEncryptError() { }
    public static void logError() { }
    public static void logGeoAreaDatabaseError() { }
    public static void logInfo() { }
    public static void logNotificationDatabaseError() { }
    public static void logPermissionError() { }
    public static void logPlayServicesError() { }
    public static void logPushUnavailable() { }
    public static void logReadError() { }
    public static void logWarning() { }
    public static void logWriteError() { }
}
