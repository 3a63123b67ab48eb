/*
 * Receives GCM registration and message broadcasts and routes them. onReceive posts each intent to
 * the main thread. Registration intents update the stored registration id and are then forwarded
 * to every receiver listed in GcmReceiverConfig. Message intents from the fixed sender id go to
 * PPTimeNotificationService, and others go to the receiver configured for their sender. A wake
 * lock keyed by PPTimeNotificationService is held around registration handling and around starting
 * the service, and each is released in a finally block.
 */
package jp.evvetro.android.notification.time;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import jp.evvetro.android.obfuscated.error.ExceptionMapper;
import jp.evvetro.android.obfuscated.events.EventDispatcher;
import jp.evvetro.android.obfuscated.gcm.GcmReceiverConfig;
import jp.evvetro.android.obfuscated.network2.UserInputRequest;
import jp.evvetro.android.obfuscated.settings.DeviceState;
import jp.evvetro.android.obfuscated.settings.IdStore;
import jp.evvetro.android.obfuscated.settings.SettingsStore;
import jp.evvetro.android.obfuscated.util.Logger;
import jp.evvetro.android.obfuscated.util.WakeLocks;
import jp.evvetro.android.tasks.ThreadManager;

/**
 * GCMイベントを受け取るクラス。
 */
public class PPTimeNotificationReceiver extends BroadcastReceiver {

    /** 登録を受け取った時のIntent. */
    public static final String PP_GCM_ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

    /** 受信を受け取った時のIntent. */
    private static final String PP_GCM_ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    /**
     * Extra key holding the sender id that decides how a received message is routed.
     */
    private static final String PP_GCM_INTENT_FROM_KEY = "from";

    /** registration_idのキー. */
    public static final String PP_GCM_INTENT_REGISTRATION_KEY = "registration_id";

    /** errorキー. */
    public static final String PP_GCM_INTENT_ERROR_KEY = "error";

    /** unregisteredキー. */
    public static final String PP_GCM_INTENT_UNREGISTRATION_KEY = "unregistered";

    private void handleMessage(Context context, Intent intent) {
        String from = intent.getExtras().getString(PP_GCM_INTENT_FROM_KEY);
        if (TextUtils.isEmpty(from)) {
            // イベントの送信元が存在しないときは処理しない
            return;
        }

        // Only a sender equal to this constant reaches the notification service; every other
        // sender is forwarded.
        if (from.equals("YOUR_GCM_SENDER_ID")) {
            // ProfilePassportの通知を受け取ったとき
            handleEvveTroMessage(context, intent);

        } else {
            // ProfilePassport以外の通知を受け取った時は宣言しているBroadcastに転送する
            Bundle bundle = intent.getExtras();
            handleMultiGCMMessage(context, bundle, from);
        }
    }

    private void handleMultiGCMMessage(Context context, Bundle bundle, String fromId) {
        // Maps a sender id to the receiver class that should get its messages. A null map or an
        // unknown sender drops the message.
        HashMap<String, Class<? extends BroadcastReceiver>> gcmReceivers = GcmReceiverConfig.loadReceivers(context);

        if (gcmReceivers == null) {
            return;
        }

        if (!gcmReceivers.containsKey(fromId)) {
            // ターゲットが見つからない(=メッセージ送信元が宣言のないBroadcastReceiver)
            return;
        }

        // 送信元に対応するBroadcastReceiverにそのまま転送する
        Intent intent = new Intent(context, gcmReceivers.get(fromId));
        // The forwarded intent keeps the RECEIVE action and all the original extras, is addressed
        // to the configured receiver class, and stays within this package.
        intent.setAction(PP_GCM_ACTION_RECEIVE);
        intent.putExtras(bundle);
        intent.setPackage(context.getPackageName());
        context.sendOrderedBroadcast(intent, null);
    }

    private void handleEvveTroMessage(Context context, Intent intent) {
        if (!SettingsStore.isActiveNotification(context)) {
            // 通知機能を利用しない設定の場合は何もしない
            return;
        }

        if (!DeviceState.isReady(context)) {
            // 準備ができていない場合は何もしない
            return;
        }

        // The lock is taken before starting the service and released in finally, so it is freed
        // whether startService succeeds or throws.
        PowerManager.WakeLock wakeLock = null;
        try {
            wakeLock = WakeLocks.acquireWakeLock(context, PPTimeNotificationService.class);
            // The same intent, with its extras, is redirected to PPTimeNotificationService by
            // setting its component.
            context.startService(intent.setComponent(new ComponentName(context.getPackageName(), PPTimeNotificationService.class.getName())));

        } catch (Exception e) {
            e.getMessage();
            Logger.logError();

            // A failure to start the service is reported asynchronously instead of propagating out
            // of the queued runnable.
            EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));

        } finally {
            WakeLocks.releaseWakeLock(PPTimeNotificationService.class, wakeLock);
        }
    }

    private void handleRegistration(Context context, Intent intent) {
        // pair is null when the intent has none of the error, unregistered or registration extras,
        // and then nothing is forwarded.
        String []pair = handleEvveTroRegistration(context, intent);
        if (pair == null) {
            return;
        }

        HashMap<String, Class<? extends BroadcastReceiver>> gcmReceivers = GcmReceiverConfig.loadReceivers(context);

        // With no configured receivers, only the local id update happens.
        if (gcmReceivers == null || gcmReceivers.size() <= 0) {
            return;
        }

        handleMultiGCMRegistration(context, pair, gcmReceivers.values());
    }

    private String[] handleEvveTroRegistration(Context context, Intent intent) {
        String[] retVal = null;
        String registration = intent.getStringExtra(PP_GCM_INTENT_REGISTRATION_KEY);
        String error = intent.getStringExtra(PP_GCM_INTENT_ERROR_KEY);
        String unregistered = intent.getStringExtra(PP_GCM_INTENT_UNREGISTRATION_KEY);

        // Checks go in a fixed order: error first, then unregistered, then registration. An intent
        // carrying several extras reports only the first one found.
        if (error != null) {
            // Registration failed.
            IdStore.setGcmRegistrationId(context, null);
            retVal = new String[]{PP_GCM_INTENT_ERROR_KEY, error};

        } else if (unregistered != null) {
            // Unregistration done.
            IdStore.setGcmRegistrationId(context, null);
            retVal = new String[]{PP_GCM_INTENT_UNREGISTRATION_KEY, unregistered};

        } else if (registration != null) {
            // Registration succeeded; upload when the id changed.
            String oldRegistration = IdStore.getGcmRegistrationId(context);
            // The id is uploaded only when it differs from the stored one. With nothing stored,
            // equals(null) is false, so the first id is stored and uploaded. Example: stored "A"
            // and received "A" skips the upload.
            if (!registration.equals(oldRegistration)) {
                IdStore.setGcmRegistrationId(context, registration);
                UserInputRequest userInputRequest = new UserInputRequest(context);
                userInputRequest.uploadUserInput();
            }

            // The pair is returned whether or not the id changed, so forwarded receivers see every
            // registration.
            retVal = new String[]{PP_GCM_INTENT_REGISTRATION_KEY, registration};
        }
        return retVal;
    }

    private void handleMultiGCMRegistration(Context context, String[] pair, Collection<Class<? extends BroadcastReceiver>> receivers) {
        if (receivers == null || receivers.size() == 0) {
            return;
        }

        // Each configured receiver gets its own ordered broadcast carrying only the single key and
        // value from pair, for example "error" with its error text.
        Iterator<Class<? extends BroadcastReceiver>> ite = receivers.iterator();
        while (ite.hasNext()) {
            // 複数受け取る可能性もあるのでその場合はBroadcastに転送する
            Class<? extends BroadcastReceiver> receiver = ite.next();
            Intent intent = new Intent(context, receiver);
            intent.setAction(PP_GCM_ACTION_REGISTRATION);
            intent.putExtra(pair[0], pair[1]);
            intent.setPackage(context.getPackageName());
            context.sendOrderedBroadcast(intent, null);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onReceive(final Context context, final Intent intent) {

        // A null context or intent is ignored before anything is queued.
        if (intent == null || context == null) {
            return;
        }

        // Runs on the main thread after onReceive has returned, using the captured context and
        // intent.
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                String action = intent.getAction();
                if (PP_GCM_ACTION_REGISTRATION.equals(action)) {
                    PowerManager.WakeLock wakeLock = null;
                    try {
                        // Registration handling runs under the wake lock; any exception is
                        // reported, and the lock is released in finally.
                        wakeLock = WakeLocks.acquireWakeLock(context, PPTimeNotificationService.class);
                        handleRegistration(context, intent);

                    } catch (Exception e) {
                        e.getMessage();
                        Logger.logError();

                        EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));

                    } finally {
                        WakeLocks.releaseWakeLock(PPTimeNotificationService.class, wakeLock);
                    }

                } else if (PP_GCM_ACTION_RECEIVE.equals(action)) {
                    // Message handling takes its own wake lock, only around starting the service.
                    // Any other action is ignored.
                    handleMessage(context, intent);
                }
            }
        };

        ThreadManager.getInstance().postToMainThread(runnable);
    }
}
