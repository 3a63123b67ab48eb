/*
 * Registers and unregisters the device with Google Cloud Messaging and reports the outcome to this
 * app's own receivers as a REGISTRATION broadcast. register caches the GoogleCloudMessaging
 * instance in a static field. unregister broadcasts only when that cache exists, so unregistering
 * in a process that never called register sends no broadcast. IOExceptions are logged and reported
 * and produce no broadcast.
 */
package jp.evvetro.android.obfuscated.gcm;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import jp.evvetro.android.obfuscated.error.ExceptionMapper;
import jp.evvetro.android.obfuscated.events.EventDispatcher;
import jp.evvetro.android.obfuscated.util.Logger;

/**
 * GCMの登録・登録解除
 */
public final class GcmRegistration {

    // インスタンス
    private static GoogleCloudMessaging gcm = null;

    /**
     * GCM登録解除
     * @param context コンテキスト
     */
    public static void unregister(Context context) {
        try {
            if (null != gcm) {
                // On success, the broadcast carries the extra unregistered with the value
                // unregister.
                gcm.unregister();

                sendRegistrationBroadcast(context, "unregistered", "unregister");
            } else {
                GoogleCloudMessaging.getInstance(context).unregister();
            }
        } catch (IOException e) {
            Logger.logError();
            EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
        }
    }

    /**
     * 端末をGCMに登録し、GCMサーバーからregistration ID を取得する。
     * 取得結果は自アプリ宛てのREGISTRATIONブロードキャストで通知する。
     * @param context コンテキスト
     * @param senderID GCMのセンダーID
     */
    public static void register(Context context, String senderID) {
        try {
            // The instance is cached in a static field, and unregister uses it to decide whether
            // to broadcast.
            if (null == gcm) {
                gcm = GoogleCloudMessaging.getInstance(context);
            }
            // gcm.register makes a blocking network request, so this method should not run on the
            // main thread.
            String registrationId = gcm.register(senderID);
            // An empty or null ID is sent as an error extra with a fixed message, while an
            // IOException skips the broadcast entirely.
            if (TextUtils.isEmpty(registrationId)) {
                // 取得失敗
                sendRegistrationBroadcast(context, "error", "Couldn't Get registration ID.");
            } else {
                // 取得成功
                sendRegistrationBroadcast(context, "registration_id", registrationId);
            }
        } catch (IOException e) {
            Logger.logError();
            EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
        }
    }

    private static void sendRegistrationBroadcast(Context context, String key, String regId) {
        try {
            Intent registrationIntent = new Intent();
            registrationIntent.setAction("com.google.android.c2dm.intent.REGISTRATION");

            registrationIntent.putExtra(key, regId);

            // 自アプリ宛てにブロードキャスト
            registrationIntent.setPackage(context.getPackageName());
            // setPackage above limits delivery to this app's receivers. The ordered broadcast is
            // sent with no receiver permission, and any failure is only logged and reported.
            context.sendOrderedBroadcast(registrationIntent, null);
        } catch (Exception e) {
            Logger.logError();
            EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
        }
    }
}
