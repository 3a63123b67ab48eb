/*
 * Holds the preferences file name and the two keys under which the repository stores its string
 * values.
 */
package jp.co.prilelor.ridsso.internal.preferences;

/**
 * RSO preferences storable property.
 */
class RSOPreferencesProperties {
    static final String PREF_NAME = "ridssopref";
    static final String KEY_ONE_TIME_TOKEN = "ridsso_prefKey_oneTimeToken";
    public static final String KEY_LAST_ADD_ACCOUNT_CLIENT_APP = "ridsso_prefKey_last_client_app";

    private RSOPreferencesProperties() {
    }
}
