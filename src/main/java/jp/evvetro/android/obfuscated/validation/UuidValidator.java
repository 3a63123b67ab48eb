package jp.evvetro.android.obfuscated.validation;

import android.content.Context;

import jp.evvetro.android.obfuscated.uuid.UuidAgent;

/**
 * Accepts a stored device UUID only in the form UuidAgent gives.
 */
public class UuidValidator {
    public static boolean isValid(Context context, UuidAgent agent, String id) {
        return agent.matches(id);
    }
}
