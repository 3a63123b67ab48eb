/*
 * Stores user attributes set by the app, a single tag value and a set of short key/value segments,
 * in local preferences and uploads them through UserInputRequest. Each setter checks its input and
 * does nothing when the value is unchanged. Otherwise it writes the new value and uploads only
 * when the SDK is started and not remotely stopped. setUserOptOut instead stores the
 * notification-active flag and re-registers push senders on the notification thread.
 */
package jp.evvetro.android.obfuscated.control;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import jp.evvetro.android.tasks.PushRegistrar;
import jp.evvetro.android.tasks.ThreadManager;

public final class UserSegments {

    /**
     * The segments are cleared with commit, so the wipe finishes before the upload starts.
     */
    public static void clearUserSegments(Context context) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("pp_user_segments", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.clear();
            editor.commit();
        }
        // Unlike the setters, there is no change check, so every call uploads while the SDK is
        // running.
        if (jp.evvetro.android.obfuscated.settings.DeviceState.isSdkStarted(context)) {
            if (!jp.evvetro.android.obfuscated.settings.DeviceState.isSdkStopped(context)) {
                uploadUserInput(context);
            }
        }
    }

    /**
     * A null value is allowed and stored as the new value. A non-null value must be alphanumeric
     * and at most 128 characters long.
     */
    public static void setUserTag(Context context, String value) throws IllegalArgumentException {
        if (context == null) {
            throw new IllegalArgumentException("Context is null.");
        }
        if (value != null) {
            if (!value.matches("^[0-9A-Za-z]*$")) {
                throw new IllegalArgumentException("Value can only use alphanumeric character.");
            }
            if (value.length() > 128) {
                throw new IllegalArgumentException("Value is longer than 128.");
            }
        }

        String perValue = jp.evvetro.android.obfuscated.settings.SettingsStore.getAppValue(context);

        // Equal values return before any write or upload; for example, a stored "abc" with a new
        // "abc", or null for both, does nothing.
        if ((value == null && perValue == null) || (perValue != null && perValue.equals(value))) {
            return;
        }

        jp.evvetro.android.obfuscated.settings.SettingsStore.setAppValue(context, value);

        if (jp.evvetro.android.obfuscated.settings.DeviceState.isSdkStarted(context)) {
            if (!jp.evvetro.android.obfuscated.settings.DeviceState.isSdkStopped(context)) {
                uploadUserInput(context);
            }
        }
    }

    /**
     * Keys must be non-empty alphanumeric strings of at most 9 characters. Values follow the same
     * character and length rule, and a null value removes the key.
     */
    public static void setUserSegment(Context context, String keyName, String segValue) throws IllegalArgumentException {
        if (context == null) {
            throw new IllegalArgumentException("Context is null.");
        }
        if (TextUtils.isEmpty(keyName)) {
            throw new IllegalArgumentException("User segment key is null or empty.");
        }
        if (!keyName.matches("^[0-9A-Za-z]*$")) {
            throw new IllegalArgumentException("User segment key can only use alphanumeric character.");
        }
        if (keyName.length() > 9) {
            throw new IllegalArgumentException("The length of user segment key is longer than 9.");
        }
        if (segValue != null) {
            if (!segValue.matches("^[0-9A-Za-z]*$")) {
                throw new IllegalArgumentException("User segment value can only use alphanumeric character.");
            }
            if (segValue.length() > 9) {
                throw new IllegalArgumentException("The length of user segment value is longer than 9.");
            }
        }

        String existingValue = jp.evvetro.android.obfuscated.settings.PrefsStore.getString(context, "pp_user_segments", keyName);

        // For example, with key "tier" stored as "gold", setting "gold" returns here, while null
        // removes the entry below and then uploads.
        if ((segValue == null && existingValue == null) || (existingValue != null && existingValue.equals(segValue))) {
            return;
        }

        if (segValue == null) {
            jp.evvetro.android.obfuscated.settings.PrefsStore.remove(context, "pp_user_segments", keyName);
        } else {
            jp.evvetro.android.obfuscated.settings.PrefsStore.putString(context, "pp_user_segments", keyName, segValue);
        }

        if (jp.evvetro.android.obfuscated.settings.DeviceState.isSdkStarted(context)) {
            if (!jp.evvetro.android.obfuscated.settings.DeviceState.isSdkStopped(context)) {
                uploadUserInput(context);
            }
        }
    }

    /**
     * The flag is stored at once on the caller's thread. The push re-registration runs later on
     * the notification thread, where a null context ends it.
     */
    public static void setUserOptOut(final Context context, boolean enabled) {
        jp.evvetro.android.obfuscated.settings.SettingsStore.setActiveNotification(context, enabled);
        Runnable pRunnable = new Runnable() {
            @Override
            public final void run() {
                if (context == null) return;
                // Push senders are unregistered first and then registered again from the stored
                // list.
                PushRegistrar.unregister(context);
                PushRegistrar.registerStoredSenders(context);
            }
        };
        ThreadManager.getInstance().postToNotificationThread(pRunnable);
    }

    /**
     * A new request is built for each upload.
     */
    private static void uploadUserInput(Context context) {
        new jp.evvetro.android.obfuscated.network2.UserInputRequest(context).uploadUserInput();
    }
}
