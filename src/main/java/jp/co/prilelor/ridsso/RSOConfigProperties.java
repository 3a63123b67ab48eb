package jp.co.prilelor.ridsso;

import android.net.Uri;

/**
 * RID SSO Config Properties.
 * It is a variable potentially defined in the library.
 */
public class RSOConfigProperties {
    // Config Properties
    public static final boolean DEFAULT_LOGGING = false;
    public static final boolean DEFAULT_WEB_CONTENTS_DEBUGGING_ENABLED = false;
    /**
     * 30000 ms = 30 s. Applied by RSOConfig.Builder unless a setter overrides it.
     */
    public static final int DEFAULT_READ_TIME_OUT_MILLIS = 30000; // 30sec=30000
    public static final int DEFAULT_CONNECT_TIME_OUT_MILLIS = 30000; // 30sec=30000
    /**
     * Used when no URI, or an empty string, is given to the matching builder setter.
     */
    public static final Uri DEFAULT_DOMAIN_SSO_FRONT = Uri.parse("https://front.sso.example");
    public static final Uri DEFAULT_DOMAIN_SSO_API = Uri.parse("https://api.sso.example");
    public static final Uri DEFAULT_CERT_KEYS_API_DOMAIN = Uri.parse("https://certkeys.example");

    private RSOConfigProperties() {

    }
}
