package jp.evvetro.android.obfuscated.ad;

import android.content.Context;

import jp.evvetro.android.obfuscated.conversion.ConversionState;

/**
 * Skips the conversion once it has been confirmed.
 */
public class ConversionFilter {
    public static boolean shouldSkip(Context context) {
        return ConversionState.isSent(context);
    }
}
