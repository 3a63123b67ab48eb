/*
 * Registers the app for GCM push with a comma-joined list of sender ids, or unregisters it, after
 * checking that the needed permissions are granted and that Google Play services report SUCCESS.
 * registerStoredSenders passes the sender ids keyed in the stored receiver map into register.
 * register puts the basic sender id first only when push is on, notifications are active and the
 * device is not registered yet. unregister clears the stored registration id even when the push
 * check fails.
 */
package jp.evvetro.android.tasks;

import android.content.Context;
import android.os.Build;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.HashMap;
import java.util.Set;

import jp.evvetro.android.obfuscated.events.EventDispatcher;
import jp.evvetro.android.obfuscated.error.ExceptionMapper;
import jp.evvetro.android.obfuscated.gcm.GcmReceiverConfig;
import jp.evvetro.android.obfuscated.gcm.GcmRegistration;
import jp.evvetro.android.obfuscated.settings.DeviceState;
import jp.evvetro.android.obfuscated.settings.IdStore;
import jp.evvetro.android.obfuscated.settings.SettingsStore;
import jp.evvetro.android.obfuscated.util.DeviceInfo;
import jp.evvetro.android.obfuscated.util.Logger;

public final class PushRegistrar {

    /**
     * ローカルストレージに保存されているgcm_receiversのSenderIDを取得し、GCMに登録する
     *
     * @param context コンテキスト
     */
    public static void registerStoredSenders(Context context) {
        // GCMのreceiverレスポンスを全て取得
        HashMap<String, Class<? extends android.content.BroadcastReceiver>> settings = GcmReceiverConfig.loadReceivers(context);
        // senders stays null when no receivers are stored, and register then handles only the
        // basic sender id.
        Set<String> senders = null;
        if (settings != null) {
            senders = settings.keySet();
        }
        register(context, senders);
    }

    public static void register(final Context context, final Set<String> additionalSenderIds) {
        // Check for the google play service.
        if (!checkPushSupport(context)) {
            Logger.logPushUnavailable();
            return;
        }
        boolean needsToRegisterBasicSenderId = false;
        // Example: with the basic id needed and senders a and b, the list is
        // "YOUR_GCM_SENDER_ID,a,b", with a and b in the set's iteration order; without the basic
        // id it is "a,b".
        StringBuilder buffer = new StringBuilder();
        boolean isPushOn = DeviceState.isPushEnabled(context);
        if (isPushOn && SettingsStore.isActiveNotification(context) && !DeviceState.isPushRegistered(context)) {
            needsToRegisterBasicSenderId = true;
        }
        if (needsToRegisterBasicSenderId) {
            buffer.append("YOUR_GCM_SENDER_ID");
        }
        if (additionalSenderIds != null) {
            for (String senderId : additionalSenderIds) {
                if (senderId == null) {
                    continue;
                }
                // A comma goes in only after something is already in the buffer, so no leading
                // comma appears; null ids are skipped.
                if (buffer.length() > 0) {
                    buffer.append(",");
                }
                buffer.append(senderId);
            }
        }
        final String senderIds = buffer.toString();
        // An empty list makes no registration call.
        if (senderIds.length() > 0) {
            GcmRegistration.register(context, senderIds);
        }
    }

    public static void unregister(Context context) {
        // The GCM unregister call depends on the support check, but the stored id below is cleared
        // in both cases.
        if (checkPushSupport(context)) {
            // GCMの解除
            GcmRegistration.unregister(context);
        }
        //ローカルストレージの情報を消す
        IdStore.setGcmRegistrationId(context, null);
    }

    private static boolean checkPushSupport(final Context context) {
        // The app-specific C2D_MESSAGE permission name is built from the package name.
        final String PUSH_PERMISSION_STRING = context.getPackageName() + ".permission.C2D_MESSAGE";
        final boolean hasGcmAccessPermissions;
        // INTERNET, the C2D_MESSAGE permission and the c2dm RECEIVE permission are required on
        // every API level.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            // API 15以下ではGET_ACCOUNTSの許諾も必要
            hasGcmAccessPermissions = DeviceInfo.hasPermission(context, "android.permission.GET_ACCOUNTS")
                    && DeviceInfo.hasPermission(context, "android.permission.INTERNET")
                    && DeviceInfo.hasPermission(context, PUSH_PERMISSION_STRING)
                    && DeviceInfo.hasPermission(context, "com.google.android.c2dm.permission.RECEIVE");
        } else {
            hasGcmAccessPermissions = DeviceInfo.hasPermission(context, "android.permission.INTERNET")
                    && DeviceInfo.hasPermission(context, PUSH_PERMISSION_STRING)
                    && DeviceInfo.hasPermission(context, "com.google.android.c2dm.permission.RECEIVE");
        }
        if (!hasGcmAccessPermissions) {
            return false;
        }
        // Any exception from the availability check is reported asynchronously, logged and treated
        // as no push support, as is any result other than SUCCESS.
        try {
            int installedGooglePlayService = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
            if (installedGooglePlayService != ConnectionResult.SUCCESS) {
                return false;
            }
        } catch (Exception e) {
            EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
            Logger.logPlayServicesError();
            return false;
        }
        return true;
    }
}
