/*
 * Constant strings for checking ID token payload values: two issuer values and an amr value.
 */
package jp.co.prilelor.ridsso.internal.oidc;

public class OIDCIdTokenProperties {
    public static final String PAYLOAD_ISSUER_RIKUPON = "https://issuer.example/";
    public static final String PAYLOAD_ISSUER_SELF = "https://self-issued.me";
    public static final String PAYLOAD_AMR_VALUES = "urn:recruit:amr:touchid";
    /**
     * The private constructor keeps this class from being instantiated.
     */
    private OIDCIdTokenProperties() {}
}
