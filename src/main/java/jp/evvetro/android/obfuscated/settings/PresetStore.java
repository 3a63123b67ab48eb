package jp.evvetro.android.obfuscated.settings;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The user segments (presets) that UserSegments.setUserSegment writes to "pp_user_segments".
 */
public final class PresetStore {
    private PresetStore() {
    }

    public static HashMap<String, String> getAll(Context context) {
        HashMap<String, String> result = new HashMap<String, String>();
        for (Map.Entry<String, ?> e : context.getSharedPreferences("pp_user_segments", Context.MODE_PRIVATE).getAll().entrySet()) {
            if (e.getValue() != null) {
                result.put(e.getKey(), e.getValue().toString());
            }
        }
        return result;
    }

    public static HashMap<String, String> getPresets(Context context) {
        return getAll(context);
    }
}
