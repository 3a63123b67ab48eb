/*
 * Stores the push library's settings in two private SharedPreferences files, caches the GCM Sender
 * ID, and sends HTTP requests with debug logging. The Sender ID comes from the preferences or from
 * the manifest meta-data. Both preference objects and the Sender ID live in static fields filled
 * on first use, so later calls ignore the Context they are given. The registration ID, state and
 * GCM fallback flag are each written with a synchronous commit and read back with defaults of
 * null, 0 and false. send asks the listener to build the request, runs it on the shared client
 * from OkHttpClientFactory and returns the response with its body unread.
 */
package calvizo.pusna.rs.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.squareup.okhttp.Headers;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

import okio.Buffer;

import calvizo.core.util.ConfigUtil;
import calvizo.pusna.rs.OkHttpClientFactory;

/**
 * 内部用ユーティリティ。<br>
 */
@SuppressWarnings("deprecation")
public class PusnaRsUtil {
    
    // static
    // ------------------------------------------------------------------------------------------

    private static SharedPreferences sPrefs;

    /**
     * Kept in its own file, so the registration ID is stored apart from the state and fallback
     * keys held in sPrefs.
     */
    private static SharedPreferences sRegistrationIdPref;

    /**
     * Null until a lookup succeeds; a failed lookup leaves it null, so the next call searches
     * again instead of reusing the failure.
     */
    private static String sSenderId;

    // constructor
    // ------------------------------------------------------------------------------------------

    protected PusnaRsUtil() {
        super();
    }

    // public
    // ------------------------------------------------------------------------------------------

    public static SharedPreferences getPreferences(Context context) {

        // The first caller's Context opens the file; every later call returns this same instance,
        // whatever Context it passes.
        if (sPrefs == null) {

            sPrefs = context.getSharedPreferences("pusna_rs", Context.MODE_PRIVATE);
        }

        return sPrefs;
    }

    public static SharedPreferences getRegistrationIdPreferences(Context context) {

        if (sRegistrationIdPref == null) {

            sRegistrationIdPref = context.getSharedPreferences("pusna_rs_registration_id", Context.MODE_PRIVATE);
        }

        return sRegistrationIdPref;
    }

    /**
     * GCMで利用するSender ID。<br>
     * <p>一度読み込んだIDはキャッシュに保持し、次に呼ばれたときからはキャッシュのIDを返す。</p>
     * @param context コンテキスト
     * @return GCMへの登録に必要なSender ID。
     */
    public static String getSenderId(Context context) {
        // Lookup order is the "sender_id" preference first, then the manifest meta-data; a value
        // found in either place is kept in sSenderId.
        if (null == sSenderId) {
            sSenderId = getPreferences(context).getString("sender_id", null);
            if (null != sSenderId) {
                return sSenderId;
            }
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo;
            try {
                // GET_META_DATA is required, otherwise ApplicationInfo.metaData is not filled in.
                applicationInfo = packageManager.getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                if (ConfigUtil.isDebug()) {
                    Log.e("R2PusnaRs", "Cannot get the package's meta-data: " 
                            + e.getMessage());
                }
                // Returns null without caching anything, so a later call retries the whole lookup.
                return null;
            }
            // metaData is null when the manifest defines no meta-data at all
            sSenderId = applicationInfo.metaData == null ? null
                    : applicationInfo.metaData.getString("calvizo.pusna.rs.R2_PUSNA_RS_SENDER_ID");
            if (null == sSenderId) {
                if (ConfigUtil.isDebug()) {
                    Log.e("R2PusnaRs", "Please set the SENDER_ID as meta-data");
                }
                return null;
            }
        }

        return sSenderId;
    }

    public static void storeRegistrationId(Context context, String registrationId) {

        SharedPreferences preferences = getRegistrationIdPreferences(context);

        // commit writes synchronously before returning, so a following getRegistrationId sees the
        // value; passing null removes the key, after which getRegistrationId returns null.
        preferences.edit()
                .putString("registration_id", registrationId)
                .commit();

    }

    public static String getRegistrationId(Context context) {

        SharedPreferences preferences = getRegistrationIdPreferences(context);

        return preferences.getString("registration_id", null);
    }

    public static void storeState(Context context, int state) {
        getPreferences(context).edit().putInt("state", state).commit();
    }

    public static int getState(Context context) {
        // 0 is returned when no state has been stored yet.
        return getPreferences(context).getInt("state", 0);
    }

    public static void storeGcmFallback(Context context, boolean fallback) {
        getPreferences(context).edit().putBoolean("gcm_fallback", fallback).commit();
    }

    public static boolean getGcmFallback(Context context) {
        return getPreferences(context).getBoolean("gcm_fallback", false);
    }

    public static void enableGcmFallback(Context context) {
        storeGcmFallback(context, true);
    }

    public static void disableGcmFallback(Context context) {
        storeGcmFallback(context, false);
    }

    /**
     * Returns the same value as getGcmFallback; it is false until enableGcmFallback or
     * storeGcmFallback(context, true) has run.
     */
    public static boolean isGcmFallback(Context context) {
        return getGcmFallback(context);
    }

    /**
     * リクエストの送信を行う。<br>
     * デバッグ時には、送信データのヘッダー内容をログに出力する。
     * @param serverUrl リクエストの送信先URL
     * @param listener リクエストの作成リスナー
     * @return レスポンス
     * @throws IOException 例外
     */
    public static Response send(String serverUrl, OkHttpClientFactory.OnOkHttpClientListener listener)
            throws IOException {
        // The listener builds the whole Request, including URL, headers and body; this method only
        // logs and executes it.
        Request httpRequest = listener.onCreateRequest(serverUrl);
        if (ConfigUtil.isDebug()) {
            Log.d("r2core", "送信先: " + httpRequest.urlString());
            // The body is serialized into a separate buffer for the log only in debug builds.
            Log.d("r2core", "送信内容:\n" + bodyAsString(httpRequest.body()));
        }
        OkHttpClient client = OkHttpClientFactory.getOkHttpClient();
        // execute is synchronous: it blocks the calling thread until the response arrives or an
        // IOException is thrown.
        Response response = client.newCall(httpRequest).execute();
        if (ConfigUtil.isDebug()) {
            Log.d("r2core", "レスポンスを受信しました。");
            Headers headers = response.headers();
            int size = headers.size();
            for (int i = 0; i < size; i++) {
                Log.d("r2core", "レスポンスヘッダ : " + headers.name(i)
                        + "=" + headers.value(i));
            }
        }
        // The body is left open; the caller has to read or close it.
        return response;
    }

    /**
     * リクエストBODYの出力のために利用する。<br>
     * @param requestBody リクエストBODY
     * @return request body from reference.
     */
    public static String bodyAsString(RequestBody requestBody) {
        // Writes the body into an in-memory okio Buffer, then decodes it with the charset named in
        // the body's Content-Type.
        try {
            Buffer buffer = new Buffer();
            requestBody.writeTo(buffer);
            return buffer.readString(requestBody.contentType().charset());
        } catch (IOException e) {
            // The IOException is wrapped in an unchecked RuntimeException, so send needs no extra
            // handling for the log step.
            throw new RuntimeException(e);
        }
    }
}
