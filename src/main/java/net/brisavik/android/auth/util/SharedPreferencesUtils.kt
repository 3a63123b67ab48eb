/*
 * Keeps two nullable strings, a cap id and the last log-in cap id, in the app's default
 * SharedPreferences, each with get, save and remove. Every public call looks up the preferences
 * through one private helper, and writes use apply(), which updates memory at once and persists to
 * disk asynchronously.
 */
package net.brisavik.android.auth.util

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

class SharedPreferencesUtils {
    companion object {
        private const val CAP_ID = "cap_id"

        private fun getSharedPreferences(context: Context): SharedPreferences {
            return PreferenceManager.getDefaultSharedPreferences(context)
        }

        fun getCapId(context: Context): String? {
            // Null when the key was never saved or has been removed.
            return getSharedPreferences(context).getString(CAP_ID, null)
        }

        /**
         * Saving a null capId clears the key, the same as removeCapId.
         */
        fun saveCapId(context: Context, capId: String?) {
            getSharedPreferences(context).edit().putString(CAP_ID, capId).apply()
        }

        fun removeCapId(context: Context) {
            getSharedPreferences(context).edit().remove(CAP_ID).apply()
        }

        private const val LAST_LOG_IN_CAP_ID = "last_log_in_cap_id"

        fun getLastLogInCapId(context: Context): String? {
            return getSharedPreferences(context).getString(LAST_LOG_IN_CAP_ID, null)
        }

        fun saveLastLogInCapId(context: Context, capId: String?) {
            getSharedPreferences(context).edit().putString(LAST_LOG_IN_CAP_ID, capId).apply()
        }

        fun removeLastLogInCapId(context: Context) {
            getSharedPreferences(context).edit().remove(LAST_LOG_IN_CAP_ID).apply()
        }
    }
}
