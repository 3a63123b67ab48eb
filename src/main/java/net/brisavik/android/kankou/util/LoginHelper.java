/*
 * Builds the login screen Intent and configures the auth library for the app.
 * initializeAuthLibrary reads the JWS base URL and an environment index from JwsSettings, and each
 * private getter then picks one config value. Debug builds take the entry at that index from a
 * resource array and log it, while release builds read one fixed release resource. createIntent
 * wraps the stored vid in an auth context with fixed type values and a login theme. The class
 * holds no instance state, so its methods can be called on any instance.
 */
package net.brisavik.android.kankou.util;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import jp.co.velravik.rs1.androidlib.jws.JwsSettings;

import net.brisavik.android.auth.AnalyticsCallback;
import net.brisavik.android.auth.JalanAuth;
import net.brisavik.android.auth.JalanAuthActivity;
import net.brisavik.android.auth.JalanAuthConfig;
import net.brisavik.android.auth.JalanAuthContext;
import net.brisavik.android.kankou.DebugLog;
import net.brisavik.android.kankou.R;

import org.apache.commons.lang3.StringUtils;

import calvizo.core.util.ConfigUtil;

/**
 * 認証関連の処理をまとめるヘルパークラス.
 */
public final class LoginHelper {

    private static final String TAG = "LoginHelper";

    /**
     * ログイン画面用のIntentを作成.
     *
     * @param context {@link Context}
     * @return ログイン画面を表示させるためのIntent
     */
    public Intent createIntent(@NonNull Context context) {
        // Whatever vid SharedPreferencesUtils returns, including null, is passed unchanged to the
        // builder.
        String vid = SharedPreferencesUtils.getVid(context);
        JalanAuthContext jalanAuthContext = JalanAuthContext.newBuilder()
                .setAuthType(1)
                .setScreenType(0)
                .setVid(vid)
                .build();

        return JalanAuthActivity.newIntent(context, jalanAuthContext, R.style.JalanKankouLoginTheme);
    }

    /**
     * SDKを初期化.
     *
     * @param context {@link Context}
     */
    public void initializeAuthLibrary(@NonNull Context context) {
        // Every resource and settings lookup below goes through this application context.
        Context appContext = context.getApplicationContext();
        String jwsBaseUrl = JwsSettings.getBaseUrl(appContext);
        // This index selects the element of every debug resource array below, so each array needs
        // an entry at that position, or the getter throws ArrayIndexOutOfBoundsException.
        int recruitCloudEnv = JwsSettings.getApiKeyIndex(appContext, jwsBaseUrl);
        JalanAuthConfig jalanAuthConfig = JalanAuthConfig.newBuilder()
                .setBaseUrl(getBaseUrl(appContext, jwsBaseUrl))
                .setClientId(getClientId(appContext, recruitCloudEnv))
                .setFrontUrl(getFrontUrl(appContext, recruitCloudEnv))
                .setApiUrl(getApiUrl(appContext, recruitCloudEnv))
                .setAnalyticsCallback(createAnalyticsCallback())
                .setAppType(getAppType(appContext))
                .setConsumerKey(getConsumerKey(appContext, recruitCloudEnv))
                .setSignatureKey(getSignatureKey(appContext, recruitCloudEnv))
                .build();
        // The config is fully built before initialize runs. Release builds ignore both jwsBaseUrl
        // and the index for every value and read release resources only.
        JalanAuth.initialize(jalanAuthConfig);
    }

    @NonNull
    private AnalyticsCallback createAnalyticsCallback() {
        // Every hook only logs, and only in debug builds; none of them passes data anywhere else.
        AnalyticsCallback callback = new AnalyticsCallback() {
            @Override
            public void onLoginSuccess() {
                if (ConfigUtil.isDebug()) {
                    DebugLog.i(TAG, "AnalyticsCallback: onLoginSuccess");
                }
            }

            @Override
            public void onLoginError(boolean isHandlerError, String errorStatusCode, String errorCode) {
                // A null or empty status code ends the call without logging, even in debug builds,
                // so an errorCode on its own is never logged.
                if (TextUtils.isEmpty(errorStatusCode)) {
                    return;
                }
                if (ConfigUtil.isDebug()) {
                    DebugLog.i(TAG, "AnalyticsCallback: onLoginError: statusCode: " + errorStatusCode + ", errorCode: " + errorCode);
                }
            }

            @Override
            public void onWebViewLinkClicked(int originUrlType) {
                switch (originUrlType) {
                    default:
                        break;
                }
            }
        };
        return callback;
    }

    private String getBaseUrl(@NonNull Context context, String jwsBaseUrl) {
        String baseUrl;
        if (ConfigUtil.isDebug()) {
            // stripEnd removes every trailing "/" and leaves a null input as null, so a base
            // ending in "//" loses both slashes.
            baseUrl = StringUtils.stripEnd(jwsBaseUrl, "/");
            DebugLog.i(TAG, "BaseUrl: " + baseUrl);
        } else {
            baseUrl = context.getResources().getString(R.string.base_url_release);
        }
        return baseUrl;
    }

    private String getClientId(@NonNull Context context, int recruitCloudEnv) {
        String clientId;
        if (ConfigUtil.isDebug()) {
            // The debug value is element recruitCloudEnv of the array; for example, index 1 takes
            // the second entry.
            clientId = context.getResources().getStringArray(R.array.oidc_client_ids)[recruitCloudEnv];
            DebugLog.i(TAG, "ClientId: " + clientId);
        } else {
            clientId = context.getResources().getString(R.string.oidc_client_id_release);
        }
        return clientId;
    }

    private String getFrontUrl(@NonNull Context context, int recruitCloudEnv) {
        String frontUrl;
        if (ConfigUtil.isDebug()) {
            frontUrl = context.getResources().getStringArray(R.array.recruit_front_urls)[recruitCloudEnv];
            DebugLog.i(TAG, "FrontUrl: " + frontUrl);
        } else {
            frontUrl = context.getResources().getString(R.string.recruit_front_url_release);
        }
        return frontUrl;
    }

    private String getApiUrl(@NonNull Context context, int recruitCloudEnv) {
        String apiUrl;
        if (ConfigUtil.isDebug()) {
            apiUrl = context.getResources().getStringArray(R.array.recruit_api_urls)[recruitCloudEnv];
            DebugLog.i(TAG, "ApiUrl: " + apiUrl);
        } else {
            apiUrl = context.getResources().getString(R.string.recruit_api_url_release);
        }
        return apiUrl;
    }

    /**
     * The same resource is read in every build type, with no index involved.
     */
    private String getAppType(@NonNull Context context) {
        return context.getString(R.string.oidc_app_type);
    }

    private String getConsumerKey(@NonNull Context context, int recruitCloudEnv) {
        String consumerKey;
        if (ConfigUtil.isDebug()) {
            // As in the other debug getters, the key is taken from the array at the environment
            // index.
            consumerKey = context.getResources().getStringArray(R.array.oidc_consumer_keys)[recruitCloudEnv];
            // キーそのものはログに出さない
            DebugLog.i(TAG, "ConsumerKey: index " + recruitCloudEnv);
        } else {
            consumerKey = context.getResources().getString(R.string.oidc_consumer_key_release);
        }
        return consumerKey;
    }

    private String getSignatureKey(@NonNull Context context, int recruitCloudEnv) {
        String signatureKey;
        if (ConfigUtil.isDebug()) {
            signatureKey = context.getResources().getStringArray(R.array.oidc_signature_keys)[recruitCloudEnv];
            // キーそのものはログに出さない
            DebugLog.i(TAG, "SignatureKey: index " + recruitCloudEnv);
        } else {
            signatureKey = context.getResources().getString(R.string.oidc_signature_key_release);
        }
        return signatureKey;
    }

}
