/*
 * Acts as a static entry point that keeps the active configuration, starts the single-sign-on
 * library from it, and forwards token and cap-ID storage to helpers. Until initialize runs, config
 * holds a builder default with every string empty and no analytics callback. Access tokens go
 * through RidAuthLoginManager, while cap IDs and the last logged-in cap ID go through
 * SharedPreferencesUtils.
 */
package net.brisavik.android.auth

import android.content.Context

import jp.co.prilelor.ridsso.RIDSSO
import jp.co.prilelor.ridsso.RSOConfig

import kotlin.jvm.JvmStatic

import net.brisavik.android.auth.util.SharedPreferencesUtils

import calvizo.rid.auth.RidAuthLoginManager

@Suppress("UNUSED")
object JalanAuth {

    /**
     * The private setter means only initialize replaces this, so readers see either the empty
     * default or the last config passed in.
     */
    var config = JalanAuthConfig.Builder().build()
        private set

    /**
     * Call this function to initialize config values.
     *
     * @param config set parameters to [JalanAuthConfig.Builder]
     */
    @JvmStatic fun initialize(config: JalanAuthConfig) {
        this.config = config
        // The SSO client takes its client ID and front and API URLs from the same config, with
        // logging always switched on.
        RIDSSO.initialize(RSOConfig.builder()
                .setClientId(config.clientId)
                .setSSOFrontUri(config.frontUrl)
                .setSSOApiUri(config.apiUrl)
                .setLogging(true)
                .build())
    }

    @JvmStatic fun getAccessToken(context: Context): String? = RidAuthLoginManager.getAccessToken(context)

    @JvmStatic fun isAccessTokenAvailable(context: Context) = RidAuthLoginManager.isLogin(context)

    @JvmStatic internal fun saveAccessToken(context: Context, token: String) = RidAuthLoginManager.saveAccessToken(context, token)

    /**
     * Removal stores a null token through the save call instead of using a separate delete.
     */
    @JvmStatic fun removeAccessToken(context: Context) = RidAuthLoginManager.saveAccessToken(context, null)

    @JvmStatic fun getCapId(context: Context) = SharedPreferencesUtils.getCapId(context)

    @JvmStatic fun saveCapId(context: Context, capId: String) = SharedPreferencesUtils.saveCapId(context, capId)

    @JvmStatic fun removeCapId(context: Context) = SharedPreferencesUtils.removeCapId(context)

    @JvmStatic fun getLastLogInCapId(context: Context) = SharedPreferencesUtils.getLastLogInCapId(context)

    @JvmStatic fun saveLastLogInCapId(context: Context, capId: String) = SharedPreferencesUtils.saveLastLogInCapId(context, capId)

    @JvmStatic fun removeLastLogInCapId(context: Context) = SharedPreferencesUtils.removeLastLogInCapId(context)
}
