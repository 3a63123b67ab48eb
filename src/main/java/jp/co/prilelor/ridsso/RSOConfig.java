package jp.co.prilelor.ridsso;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import jp.co.prilelor.ridsso.internal.RSOConfigDebug;
import jp.co.prilelor.ridsso.internal.oidc.OIDCBasicAuthNUser;

/**
 * RIDSSO Config.<br>
 * Set parameters when call {@link RIDSSO#initialize(RSOConfig)}
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class RSOConfig {

    /**
     * There are no setters, so every value is fixed once the constructor has copied it from the
     * builder.
     */
    @NonNull private Uri ssoFrontUri;
    @NonNull private Uri ssoApiUri;
    @NonNull private Uri certKeysApiDomainUri;
    @Nullable private OIDCBasicAuthNUser ssoFrontBasicAuthNUser;
    @Nullable private OIDCBasicAuthNUser ssoApiBasicAuthNUser;
    @NonNull private String clientId;
    private boolean isLogging;
    private boolean isWebContentsDebuggingEnabled;
    private int readTimeOutMillis;
    private int connectTimeOutMillis;
    @NonNull private RSOConfigDebug configDebug;

    /**
     * Builder's constructor is private, so the builder comes from builder(). A null builder throws
     * IllegalArgumentException.
     */
    public RSOConfig(@NonNull Builder builder) {

        if (builder == null) {
            throw new IllegalArgumentException("RSOConfig.Builder instance is null");
        }

        this.ssoFrontUri = builder.ssoFrontUri;
        this.ssoApiUri = builder.ssoApiUri;
        this.certKeysApiDomainUri = builder.certKeysApiDomainUri;
        this.ssoFrontBasicAuthNUser = builder.ssoFrontBasicAuthNUser;
        this.ssoApiBasicAuthNUser = builder.ssoApiBasicAuthNUser;
        this.clientId = builder.clientId;
        this.isLogging = builder.isLogging;
        this.isWebContentsDebuggingEnabled = builder.isWebContentsDebuggingEnabled;
        this.readTimeOutMillis = builder.readTimeOutMillis;
        this.connectTimeOutMillis = builder.connectTimeOutMillis;
        this.configDebug = builder.configDebug;
    }

    /**
     * @return Builder
     */
    @NonNull
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Uses only the RSOConfigProperties defaults, with no client ID and no basic-auth users.
     */
    @NonNull
    public static RSOConfig defaultConfig() {
        return new Builder().build();
    }

    /**
     * Get SSO-Front URL.
     * @return SSO-Front URL
     */
    @NonNull
    public Uri getSSOFrontUri() {
        return ssoFrontUri;
    }

    /**
     * Get SSO-API domain URL.
     * @return SSO-API domain URL
     */
    @NonNull
    public Uri getSSOApiUri() {
        return ssoApiUri;
    }

    /**
     * Get Cert-Key API Domain URL.
     * @return Cert-Key API Domain URL
     */
    @NonNull
    public Uri getCertKeysApiDomainUri() {
        return certKeysApiDomainUri;
    }



    public boolean isLogging() {
        return isLogging;
    }

    public boolean isWebContentsDebuggingEnabled() {
        return isWebContentsDebuggingEnabled;
    }

    @Nullable
    public OIDCBasicAuthNUser getSSOFrontBasicAuthNUser() {
        return ssoFrontBasicAuthNUser;
    }

    @Nullable
    public OIDCBasicAuthNUser getSSOApiBasicAuthNUser() {
        return ssoApiBasicAuthNUser;
    }

    /**
     * Get RID SSO client ID.
     * @return client id.
     */
    @Nullable
    public String getClientId() {
        // Null unless setClientId was given a non-empty value, because the builder sets no
        // default.
        return clientId;
    }

    @NonNull
    public RSOConfigDebug getConfigDebug() {
        // Never null: the builder starts from defaultConfigDebug and its setter ignores null.
        return configDebug;
    }

    /**
     * Value in milliseconds, always 0 or more, because negative values are dropped by the builder.
     */
    public int getReadTimeOutMillis() {
        return readTimeOutMillis;
    }

    public int getConnectTimeOutMillis() {
        return connectTimeOutMillis;
    }

    public static class Builder {

        @NonNull private Uri ssoFrontUri;
        @NonNull private Uri ssoApiUri;
        @NonNull private Uri certKeysApiDomainUri;
        @Nullable private OIDCBasicAuthNUser ssoFrontBasicAuthNUser;
        @Nullable private OIDCBasicAuthNUser ssoApiBasicAuthNUser;
        @NonNull private String clientId;
        private boolean isLogging;
        private boolean isWebContentsDebuggingEnabled;
        private int readTimeOutMillis;
        private int connectTimeOutMillis;
        @NonNull private RSOConfigDebug configDebug;

        /**
         * set default value
         */
        private Builder() {
            // Defaults from RSOConfigProperties. The client ID and both basic-auth users are left
            // null.
            this.ssoFrontUri = RSOConfigProperties.DEFAULT_DOMAIN_SSO_FRONT;
            this.ssoApiUri = RSOConfigProperties.DEFAULT_DOMAIN_SSO_API;
            this.certKeysApiDomainUri = RSOConfigProperties.DEFAULT_CERT_KEYS_API_DOMAIN;
            this.isLogging = RSOConfigProperties.DEFAULT_LOGGING;
            this.isWebContentsDebuggingEnabled = RSOConfigProperties.DEFAULT_WEB_CONTENTS_DEBUGGING_ENABLED;
            this.readTimeOutMillis = RSOConfigProperties.DEFAULT_READ_TIME_OUT_MILLIS;
            this.connectTimeOutMillis = RSOConfigProperties.DEFAULT_CONNECT_TIME_OUT_MILLIS;
            this.configDebug = RSOConfigDebug.defaultConfigDebug();
        }

        /**
         * Set SSO Front URL. Recommend using {@link #setSSOFrontUri(Uri)}
         * @param uriString SSO Front URL
         * @return Builder
         */
        public Builder setSSOFrontUri(@NonNull String uriString) {
            // A null or empty string keeps the previous value. Uri.parse does not validate, so a
            // malformed string is stored as parsed.
            if (TextUtils.isEmpty(uriString)) {
                return this;
            }

            return setSSOFrontUri(Uri.parse(uriString));
        }

        /**
         * Set SSO Front URL.
         * @param ssoFrontUri SSO Front URL
         * @return Builder
         */
        public Builder setSSOFrontUri(@NonNull Uri ssoFrontUri) {
            // A null argument is ignored, keeping the current URI.
            if (ssoFrontUri == null) {
                return this;
            }
            this.ssoFrontUri = ssoFrontUri;
            return this;
        }

        /**
         * Set SSO API domain URL. Recommend using {@link #setSSOApiUri(Uri)}
         * @param uriString SSO API domain URL
         * @return Builder
         */
        public Builder setSSOApiUri(@NonNull String uriString) {
            if (TextUtils.isEmpty(uriString)) {
                return this;
            }

            return setSSOApiUri(Uri.parse(uriString));
        }

        /**
         * Set SSO API domain URL.
         * @param ssoApiUri SSO API domain URL
         * @return Builder
         */
        public Builder setSSOApiUri(@NonNull Uri ssoApiUri) {
            if (ssoApiUri == null) {
                return this;
            }
            this.ssoApiUri = ssoApiUri;
            return this;
        }

        /**
         * Set Cert Keys API domain URL. Recommend using {@link #setSSOCertKeysApiDomainUri(Uri)}
         * @param uriString Cert Keys API domain URL
         * @return Builder
         */
        public Builder setSSOCertKeysApiDomainUri(@NonNull String uriString) {
            if (TextUtils.isEmpty(uriString)) {
                return this;
            }

            return setSSOCertKeysApiDomainUri(Uri.parse(uriString));
        }

        /**
         * Set Cert Keys API domain URL.
         * @param certKeysApiDomainUri Cert Keys API domain URL
         * @return Builder
         */
        public Builder setSSOCertKeysApiDomainUri(@NonNull Uri certKeysApiDomainUri) {
            if (certKeysApiDomainUri == null) {
                return this;
            }
            this.certKeysApiDomainUri = certKeysApiDomainUri;
            return this;
        }

        /**
         * Set SSO Front BasicAuthN user info. If there is no value, not set.
         * @param user BasicAuthN ID
         * @param password BasicAuthN Password
         * @return Builder
         */
        public Builder setSSOFrontBasicAuthNUser(@NonNull String user, @NonNull String password) {
            // Both values must be non-empty; otherwise the previous user is kept, which is null by
            // default. Once set, this user cannot be cleared through the builder.
            if (TextUtils.isEmpty(user) || TextUtils.isEmpty(password)) {
                return this;
            }
            this.ssoFrontBasicAuthNUser = new OIDCBasicAuthNUser(user, password);
            return this;
        }

        /**
         * Set SSO API BasicAuthN user info. If there is no value, not set.
         * @param user BasicAuthN ID
         * @param password BasicAuthN Password
         * @return Builder
         */
        public Builder setSSOApiBasicAuthNUser(@NonNull String user, @NonNull String password) {
            if (TextUtils.isEmpty(user) || TextUtils.isEmpty(password)) {
                return this;
            }
            this.ssoApiBasicAuthNUser = new OIDCBasicAuthNUser(user, password);
            return this;
        }

        /**
         * Set RID SSO client ID.
         * @param clientId Accounts client id.
         * @return Builder
         */
        public Builder setClientId(@NonNull String clientId) {
            // An empty value is ignored, so clientId stays null when this is never given a value.
            if (TextUtils.isEmpty(clientId)) {
                return this;
            }
            this.clientId = clientId;
            return this;
        }

        /**
         * Enabling logging for whole of SDK
         * @return Builder
         */
        public Builder setLogging(boolean isLogging) {
            this.isLogging = isLogging;
            return this;
        }

        /**
         * Enabling web contents debugging
         * @return Builder
         */
        public Builder setWebContentsDebuggingEnabled(boolean isEnabled) {
            this.isWebContentsDebuggingEnabled = isEnabled;
            return this;
        }

        /**
         * Set milliseconds to SSO-API read timeout. Default is 30000 ms.
         * @param readTimeOutMillis read to millis
         * @return Builder
         */
        public Builder setSSOApiReadTimeOutMillis(@IntRange(from = 0) int readTimeOutMillis) {
            // A negative value is ignored and keeps the current value, 30000 ms by default. 0 is
            // accepted.
            if (readTimeOutMillis < 0) {
                return this;
            }
            this.readTimeOutMillis = readTimeOutMillis;
            return this;
        }

        /**
         * Set milliseconds to SSO-API connect timeout. Default is 30000 ms.
         * @param connectTimeOutMillis connect timeout millis
         * @return Builder
         */
        public Builder setSSOApiConnectTimeOutMillis(@IntRange(from = 0) int connectTimeOutMillis) {
            if (connectTimeOutMillis < 0) {
                return this;
            }
            this.connectTimeOutMillis = connectTimeOutMillis;
            return this;
        }

        /**
         * Set debug config, used for testing by developers.
         * @param configDebug the ConfigDebug
         * @return Builder
         */
        Builder setConfigDebug(@NonNull RSOConfigDebug configDebug) {
            // Package-private, so only code in this package can replace the debug config. Null
            // keeps the default.
            if (configDebug == null) {
                return this;
            }
            this.configDebug = configDebug;
            return this;
        }

        /**
         * Build RSOConfig from builder
         * @return RSOConfig instance
         */
        public RSOConfig build() {
            // Performs no validation and does not reset the builder, so each call returns a new
            // config built from its current values.
            return new RSOConfig(this);
        }
    }
}
