package jp.evvetro.android.logger.util.preferences;

public class PPLoggerUUIDPrefsPreferences {
}
