package jp.co.prilelor.ridsso;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;

import jp.co.prilelor.ridsso.account.RSOAccountRepository;
import jp.co.prilelor.ridsso.internal.Logger;
import jp.co.prilelor.ridsso.internal.oidc.OIDCParamFactory;
import jp.co.prilelor.ridsso.utils.UriUtils;
import jp.co.prilelor.ridsso.view.chooseaccount.RSOChooseAccountActivity;

/**
 * RID SSO Endpoint class.
 */
public class RIDSSO {

    private static final String TAG = RIDSSO.class.getSimpleName();
    /**
     * API level floor for the non-SSO OIDC login path, checked by
     * isSupportToCurrentSdkVersionForNonSSOOIDCLogin. It is lower than the LOLLIPOP (21) floor
     * that every SSO entry point checks.
     */
    public static final int OIDC_LOGIN_MIN_SUPPORT_VERSION = 16;
    public static final int MIN_SUPPORT_SDK_VERSION = 21;
    
    private RIDSSO() {}

    /**
     * Null until initialize runs. getConfig throws while it is null, and so does
     * checkSSOLoginStart, which reads it.
     */
    @Nullable private static RSOConfig config;

    // -------------------
    // Common
    // -------------------

    /**
     * Enabling to use SDK, RID Common SSO Library, call at application class.
     * @param config The SSO config.
     */
    public static void initialize(@NonNull RSOConfig config) {

        // The @NonNull annotation is not enforced at runtime, so a null config is rejected here
        // before it is stored.
        if (config == null) {
            throw new IllegalArgumentException("Must not be set null to config.");
        }

        // The config is stored before its settings are applied. Calling initialize again replaces
        // the whole config and reapplies the logging flag.
        RIDSSO.config = config;

        applyConfig(config);
    }

    /**
     * Get SSO config.
     * @return The SSO config.
     */
    @NonNull
    public static RSOConfig getConfig() throws IllegalStateException {
        if (config == null) throw new IllegalStateException("SSO config not initialized.");
        return config;
    }

    /**
     * Copies settings from the config into process-wide state. Today that is only the Logger
     * switch.
     */
    private static void applyConfig(@NonNull RSOConfig config) {
        if (config == null) {
            throw new IllegalArgumentException("Must not be set null to config.");
        }

        // ログ設定
        Logger.setLoggingEnabled(config.isLogging());
    }

    /**
     * Check current SDK Version.
     * Check sdk feature of {@link Build.VERSION_CODES#LOLLIPOP} or upper.
     * Warning, check this before use SSO client.
     * @return Return true, if this client supported sdk.
     */
    public static boolean isSupportToCurrentSdkVersion() {
        // Below API 21 the SSO calls are skipped. getAccounts returns an empty array, hasAccounts
        // returns false and chooseAccount returns without starting anything.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Logger.d(TAG, "RID SSO is not support current sdk version:" + Build.VERSION.SDK_INT);
            return false;
        }
        return true;
    }

    /**
     * Check current SDK Version for Non SSO OIDC Login.
     * @see #isSupportToCurrentSdkVersion
     * @return Return true, if this client supported sdk.
     */
    public static boolean isSupportToCurrentSdkVersionForNonSSOOIDCLogin() {
        if (Build.VERSION.SDK_INT < OIDC_LOGIN_MIN_SUPPORT_VERSION) {
            Logger.d(TAG, "Non SSO OIDC Login is not support current sdk version:" + Build.VERSION.SDK_INT);
            return false;
        }
        return true;
    }

    /**
     * Check the needed permissions are granted, see {@link RSOPermissions#NEEDS_PERMISSION}.
     * Warning, check this before use SSO client.
     * @param context The context.
     * @return Return true, if this client has permission.
     */
    public static boolean checkNeedsPermission(@NonNull Context context) {
        // The application context is passed, so every context of the app gives the same result.
        if (!RSOPermissions.checkNeedsPermission(context.getApplicationContext())) {
            Logger.d(TAG, "Not granted needs permission.");
            return false;
        }
        return true;
    }

    /**
     * Checks is there a RID SSO accounts.
     * @param context The context.
     * @return Return true, if this client has Accounts and has permission.
     */
    public static boolean hasAccounts(@NonNull Context context) {
        // The && chain short-circuits, so the account repository is only reached once the SDK and
        // permission checks pass. getAccounts then repeats both checks itself.
        return isSupportToCurrentSdkVersion() && checkNeedsPermission(context) && getAccounts(context).length > 0;
    }

    /**
     * @param context The context.
     * @return If exist, return all accounts.
     */
    @NonNull
    public static Account[] getAccounts(@NonNull Context context) {

        // An unsupported SDK or a missing permission yields an empty array, never null, so callers
        // can always read length.
        if (!isSupportToCurrentSdkVersion()) {
            return new Account[0];
        }

        if (!checkNeedsPermission(context)) {
            return new Account[0];
        }

        // A new repository is created on every call, bound to the application context.
        RSOAccountRepository accountRepository = new RSOAccountRepository(context.getApplicationContext());
        return accountRepository.getAccounts();
    }

    // -------------------
    // Choose Account
    // -------------------
    /**
     * @param activity The host activity to startActivityForResult RSOChooseAccountActivity.
     * @see #chooseAccount(Activity, RSOClientParam, String, int)
     */
    public static void chooseAccount(@NonNull Activity activity) {
        RSOClientParam param = null;
        String accountName = null;
        RIDSSO.chooseAccount(activity, param, accountName, Request.Code.CHOOSE_ACCOUNT);
    }

    /**
     * @param activity The host activity to startActivityForResult RSOChooseAccountActivity.
     * @param requestCode The request code.
     * @see #chooseAccount(Activity, RSOClientParam, String, int)
     */
    public static void chooseAccount(@NonNull Activity activity, @Request.Code.Define int requestCode) {
        RSOClientParam param = null;
        String accountName = null;
        RIDSSO.chooseAccount(activity, param, accountName, requestCode);
    }

    /**
     * @param activity The host activity to startActivityForResult RSOChooseAccountActivity.
     * @param clientParam The client params.
     * @see #chooseAccount(Activity, RSOClientParam, String, int)
     */
    public static void chooseAccount(@NonNull Activity activity, @Nullable RSOClientParam clientParam) {
        String accountName = null;
        RIDSSO.chooseAccount(activity, clientParam, accountName, Request.Code.CHOOSE_ACCOUNT);
    }

    /**
     * @param activity The host activity to startActivityForResult RSOChooseAccountActivity.
     * @param clientParam The client params.
     * @param requestCode The request code.
     * @see #chooseAccount(Activity, RSOClientParam, String, int)
     */
    public static void chooseAccount(@NonNull Activity activity, @Nullable RSOClientParam clientParam, @Request.Code.Define int requestCode) {
        String accountName = null;
        RIDSSO.chooseAccount(activity, clientParam, accountName, requestCode);
    }

    /**
     * @see #chooseAccount(Activity, RSOClientParam, String, int)
     */
    public static void chooseAccount(@NonNull Activity activity, @Nullable RSOClientParam clientParam, @Nullable String accountName) {
        RIDSSO.chooseAccount(activity, clientParam, accountName, Request.Code.CHOOSE_ACCOUNT);
    }

    /**
     * Start choosing a RID SSO account.
     * @param activity The host activity for result from RSOChooseAccountActivity.
     * @param clientParam The client params. It is delivered after login completion.
     * @param accountName The selectable account name.
     * @param requestCode Request Code. RIDSSO.Request.Code
     */
    public static void chooseAccount(@NonNull Activity activity, @Nullable RSOClientParam clientParam, @Nullable String accountName, @Request.Code.Define int requestCode) {

        // These early returns are silent: no activity starts, so onActivityResult never fires for
        // requestCode. Callers should run isSupportToCurrentSdkVersion and checkNeedsPermission
        // first if they need to tell the user.
        if (!isSupportToCurrentSdkVersion()) {
            return;
        }

        if (!checkNeedsPermission(activity)) {
            return;
        }

        // ユーザーのアカウント一覧を取得
        Account[] targetAccounts = getAccounts(activity);

        // アカウント選択画面を起動：startActivityForResults(activity)
        Intent intent = RSOChooseAccountActivity.createIntent(activity
                , new ArrayList<Account>(Arrays.asList(targetAccounts))
                , clientParam
                , accountName
        );
        // The chooser is started even when the account list is empty. The result reaches the
        // activity's onActivityResult with this requestCode, and its extras use the keys in
        // Result.Success or Result.Error. The list is copied into an ArrayList because
        // Arrays.asList does not return a java.util.ArrayList.
        activity.startActivityForResult(intent, requestCode);
    }

    @NonNull
    public static String factoryState() {
        // Each call builds a new factory and returns its value for the OIDC state parameter. The
        // state comes back under Result.Success.EXTRA_KEY_STATE.
        OIDCParamFactory paramFactory = new OIDCParamFactory();
        return paramFactory.factoryState();
    }

    @NonNull
    public static String factoryNonce() {
        OIDCParamFactory paramFactory = new OIDCParamFactory();
        return paramFactory.factoryNonce();
    }

    public static boolean checkSSOLoginStart(Uri uri) {

        Uri ssoFrontBaseUri = getConfig().getSSOFrontUri();
        // path() replaces any path already on the front URI rather than appending to it.
        Uri authZRequestUri = ssoFrontBaseUri.buildUpon()
                .path(getConfig().getConfigDebug().getAuthZRequestUriPath())
                .build();

        return UriUtils.validate(uri,
                authZRequestUri.getScheme(),
                authZRequestUri.getHost(),
                authZRequestUri.getPath(),
                null,
                null);
    }

    // -------------------
    // Activity Request
    // -------------------
    public static class Request {
        public static class Code {

            /**
             * This is the default request code for the chooseAccount overloads that take none.
             * Pass another code if the host activity already uses 1.
             */
            public static final int CHOOSE_ACCOUNT = 1;

            /**
             * SOURCE retention means this is checked by lint only. Any int can still be passed at
             * runtime.
             */
            @IntDef(flag=false, value={
                    CHOOSE_ACCOUNT,
            })
            @Retention(RetentionPolicy.SOURCE)
            public @interface Define {}

            @NonNull
            public static String toStringFromCode(@Code.Define int code) {
                switch (code) {
                    case CHOOSE_ACCOUNT:
                        return "CHOOSE_ACCOUNT";
                }
                // A code not listed above maps to an empty string, not null.
                return "";
            }
        }

    }

    // -------------------
    // Activity Result
    // -------------------
    public static class Result {

        public static class Success {
            public static final String EXTRA_KEY_CODE = "code";
            public static final String EXTRA_KEY_CODE_VERIFIER = "code_verifier";
            public static final String EXTRA_KEY_STATE = "state";
            /**
             * The wire key string differs from the constant's name. Senders and readers must use
             * this exact string.
             */
            public static final String EXTRA_KEY_CLIENT_PARAM = "loginParam";
            /**
             * "authAccount" and "accountType" have the same values as
             * AccountManager.KEY_ACCOUNT_NAME and KEY_ACCOUNT_TYPE.
             */
            public static final String EXTRA_KEY_ACCOUNT_NAME = "authAccount";
            public static final String EXTRA_KEY_ACCOUNT_TYPE = "accountType";
        }

        public static class Error {
            public static final String EXTRA_KEY_ERROR_CODE = "error_code";
            public static final String EXTRA_KEY_ERROR_MESSAGE = "error_message";

            public static class Code {

                // 操作エラー
                public static final int OPERATION_CANCELED = 100;
                /**
                 * These values are part of the activity result contract that callers switch on, so
                 * existing numbers must not change.
                 */
                public static final int ILLEGAL_ARGUMENT = 101;
                public static final int NETWORK_ERROR = 102;
                public static final int SERVER_ERROR = 103;
                public static final int INVALID_KEY_STATE = 104;
                public static final int UNSUPPORTED_OPERATION = 105;
                public static final int EMPTY_ACCOUNT_LIST = 106;
                public static final int NOT_GRANTED_NEEDS_PERMISSION = 107;
                public static final int NOT_SUPPORT_SDK_VERSION = 108;
                public static final int SSO_NOT_AVAILABLE = 109;
                public static final int CANT_RECEIVE_ADD_ACCOUNT_RESULT = 110;

                /**
                 * UNKNOWN sits apart from the 100-series range.
                 */
                public static final int UNKNOWN = 999;

                /**
                 * A new code must be added both here and in toStringFromCode. Otherwise lint will
                 * reject it, or its name will come out as "".
                 */
                @IntDef(flag=false, value={
                        OPERATION_CANCELED,
                        ILLEGAL_ARGUMENT,
                        NETWORK_ERROR,
                        SERVER_ERROR,
                        INVALID_KEY_STATE,
                        UNSUPPORTED_OPERATION,
                        EMPTY_ACCOUNT_LIST,
                        NOT_GRANTED_NEEDS_PERMISSION,
                        NOT_SUPPORT_SDK_VERSION,
                        SSO_NOT_AVAILABLE,
                        CANT_RECEIVE_ADD_ACCOUNT_RESULT,

                        UNKNOWN
                })
                @Retention(RetentionPolicy.SOURCE)
                public @interface Define {}

                @NonNull
                public static String toStringFromCode(@Code.Define int code) {
                    // The case order differs from the declaration order, which has no effect. Any
                    // unmatched code falls through to "".
                    switch (code) {
                        case OPERATION_CANCELED:
                            return "OPERATION_CANCELED";
                        case ILLEGAL_ARGUMENT:
                            return "ILLEGAL_ARGUMENT";
                        case NETWORK_ERROR:
                            return "NETWORK_ERROR";
                        case SERVER_ERROR:
                            return "SERVER_ERROR";
                        case INVALID_KEY_STATE:
                            return "INVALID_KEY_STATE";
                        case UNSUPPORTED_OPERATION:
                            return "UNSUPPORTED_OPERATION";
                        case UNKNOWN:
                            return "UNKNOWN";
                        case EMPTY_ACCOUNT_LIST:
                            return "EMPTY_ACCOUNT_LIST";
                        case NOT_GRANTED_NEEDS_PERMISSION:
                            return "NOT_GRANTED_NEEDS_PERMISSION";
                        case NOT_SUPPORT_SDK_VERSION:
                            return "NOT_SUPPORT_SDK_VERSION";
                        case SSO_NOT_AVAILABLE:
                            return "SSO_NOT_AVAILABLE";
                        case CANT_RECEIVE_ADD_ACCOUNT_RESULT:
                            return "CANT_RECEIVE_ADD_ACCOUNT_RESULT";
                    }
                    return "";
                }
            }
        }
    }
}
