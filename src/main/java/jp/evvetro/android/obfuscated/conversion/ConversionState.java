package jp.evvetro.android.obfuscated.conversion;

import android.content.Context;

/**
 * Whether the ad conversion was confirmed (PPSDKManager.validateConversionWithApplicationOpenUrl).
 */
public class ConversionState {
    public static boolean isSent(Context context) {
        return context.getSharedPreferences("pp_ad_manager.cfg", Context.MODE_PRIVATE).getBoolean("pp_is_sent_conversion_correct", false);
    }
}
