/*
 * Obtains temporary storage credentials from the token endpoint unless the current ones are still
 * valid. New credentials are written both to IdStore and to the DeviceId singleton, so later
 * signed requests and isTokenValid see them. The request body carries the OS, package name, app
 * key and UUID, and no headers are sent. The response status_code selects the outcome: 2000 stores
 * the credentials and may apply remote_stop flags, 9999 applies stop flags with -1, and anything
 * else only logs. Apart from the early return for a still-valid token, only the 2000 path returns
 * true.
 */
package jp.evvetro.android.obfuscated.network2;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import jp.evvetro.android.obfuscated.control.RemoteStopManager;
import jp.evvetro.android.obfuscated.device.DeviceId;
import jp.evvetro.android.obfuscated.error.ExceptionMapper;
import jp.evvetro.android.obfuscated.events.EventDispatcher;
import jp.evvetro.android.obfuscated.json.JsonMapper;
import jp.evvetro.android.obfuscated.settings.IdStore;
import jp.evvetro.android.obfuscated.util.DeviceInfo;
import jp.evvetro.android.obfuscated.util.Logger;

/**
 * トークン取得クライアント.
 */
public final class TokenFetcher extends ApiRequest {
    /**
     * コンテキストを設定するコンストラクタ.
     *
     * @param context コンテキスト
     */
    public TokenFetcher(final Context context) {
        super(context);
    }

    /**
     * ステータス制御設定.
     *
     * @param status ステータス
     */
    private static void applyRemoteStop(final int status) {
        // Hands the status to RemoteStopManager, which applies the stop flags using the shared
        // static Context.
        RemoteStopManager stopManager = new RemoteStopManager();
        stopManager.applyStopFlags(context, status);
    }

    /**
     * トークンを取得する.
     *
     * @return 完了フラグ
     */
    public final boolean fetchToken() {
        // A token with at least ten minutes left makes the network call unnecessary.
        if (isTokenValid()) {
            return true;
        }
        url = new StringBuffer().append("https://api.vendor.example/api/").append("gettoken/").toString();
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("os", "android");
            jsonObj.put("app", DeviceInfo.getAppPackageName(context));
            jsonObj.put("app_key", appKey);
            jsonObj.put("uuid", DeviceId.getInstance(context).getUuid());
            // The body is pretty-printed with an indent of 4.
            String json = jsonObj.toString(4);
            // Replaces any body left in jsonBodies by an earlier call on this instance.
            jsonBodies.clear();
            jsonBodies.add(json);
        } catch (JSONException exception) {
            exception.getMessage();
            exception.fillInStackTrace();
            Logger.logError();
            EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(exception));
        } catch (Exception exception) {
            EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(exception));
        }
        boolean isResponseSuccess = false;
        try {
            // Headers are null, so this endpoint is called without the signed headers that
            // addSignedHeaders would add.
            String response = httpClient.request(null, jsonBodies, url);
            HashMap<String, String> tokenResult = new HashMap<String, String>();
            if (!TextUtils.isEmpty(response)) {
                JSONObject json = new JSONObject(response);
                tokenResult = JsonMapper.toMap(json);
            }
            int statusCode = 0;
            // A missing or non-numeric status_code leaves statusCode at 0, which takes the final
            // else branch.
            if (!TextUtils.isEmpty(tokenResult.get("status_code"))) {
                try {
                    statusCode = Integer.parseInt(tokenResult.get("status_code"));
                } catch (NumberFormatException exception) {
                    EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(exception));
                }
            }
            if (2000 == statusCode) {
                String accessKeyId = tokenResult.get("access_key_id");
                String secretAccessKey = tokenResult.get("secret_access_key");
                String sessionToken = tokenResult.get("session_token");
                String expiration = tokenResult.get("expiration");

                // 共通データを更新.
                IdStore.putCommonData(context, "access_key_id", accessKeyId);
                // The IdStore writes keep the values in that store, while the DeviceId fields set
                // next are the ones that isTokenValid and addSignedHeaders read.
                IdStore.putCommonData(context, "secret_access_key", secretAccessKey);
                IdStore.putCommonData(context, "session_token", sessionToken);
                IdStore.putCommonData(context, "expiration", expiration);

                // DeviceIdを更新.
                DeviceId deviceId = DeviceId.getInstance(context);
                deviceId.accessKeyId = tokenResult.get("access_key_id");
                deviceId.secretAccessKey = tokenResult.get("secret_access_key");
                deviceId.sessionToken = tokenResult.get("session_token");
                deviceId.expiration = tokenResult.get("expiration");

                // ステータスコード制御.
                String remoteStop = tokenResult.get("remote_stop");
                if (!TextUtils.isEmpty(remoteStop)) {
                    // remote_stop must be an integer string; Integer.valueOf throws otherwise, and
                    // because isResponseSuccess is set only after this step, the generic catch
                    // leaves the result false.
                    applyRemoteStop(Integer.valueOf(remoteStop));
                }
                isResponseSuccess = true;
                new StringBuilder("正常終了:").append(tokenResult.get("access_key_id"))
                        .append(", ").append(tokenResult.get("secret_access_key"))
                        .append(",").append(tokenResult.get("session_token")).append(", ")
                        .append(tokenResult.get("expiration")).append(", ")
                        .append(tokenResult.get("remote_stop")).toString();
                Logger.logInfo();
            } else if (9999 == statusCode) {
                // Status 9999 applies stop flags with -1 and leaves isResponseSuccess false.
                applyRemoteStop(-1);
            } else {
                new StringBuilder("異常終了").append(" statusCode:").append(tokenResult.get("status_code"))
                        .append(", Message:").append(tokenResult.get("message")).toString();
                Logger.logInfo();
            }
        } catch (JSONException exception) {
            new StringBuilder("JSONException").append(exception.getMessage()).toString();
            Logger.logError();
            EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(exception));
        } catch (NullPointerException exception) {
            new StringBuilder("NullPointerException").append(exception.getMessage()).toString();
            Logger.logError();
            EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(exception));
        } catch (IOException exception) {
            EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(exception));
        } catch (Exception exception) {
            EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(exception));
        }
        return isResponseSuccess;
    }
}
