package jp.evvetro.android.logger.util.preferences;

import android.content.Context;

/**
 * The PPUUID an earlier logger version kept, in the preference file pp_uuid_prefs.
 */
public class PPLoggerUUIDPrefsPreferences extends PPLoggerSharedPreferences {
    public PPLoggerUUIDPrefsPreferences(Context context) {
        super(context, "pp_uuid_prefs");
    }

    public String getOldPPUUID() throws Exception {
        return getString("ppuuid");
    }
}
