package calvizo.rid.log;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

import calvizo.core.util.ConfigUtil;

/**
 * Builds one log entry as the log server takes it (keys in {@link Constants.RequestParams}).
 */
final class ParamJsonBuilder {

    private ParamJsonBuilder() {
    }

    static JSONObject createParams(Context context, String rid, String category, String action, String label,
            String value, int locationPermissionStatus, Double latitude, Double longitude, String adobeAnalyticsId,
            String pusnaDeviceId) {
        JSONObject json = new JSONObject();
        try {
            if (!TextUtils.isEmpty(rid)) {
                putEncryptedRid(json, rid);
            }
            json.put(Constants.RequestParams.APP_ID, context.getPackageName());
            json.put(Constants.RequestParams.LOG_ID, UUID.randomUUID().toString());
            json.put(Constants.RequestParams.OS, Constants.RequestValues.OS);
            json.put(Constants.RequestParams.OS_VERSION, Build.VERSION.RELEASE);
            json.put(Constants.RequestParams.LANGUAGE, Locale.getDefault().getLanguage());
            json.put(Constants.RequestParams.PUSNA_RS_DEVICE_ID, pusnaDeviceId);
            json.put(Constants.RequestParams.ADOBE_ANALYTICS_ID, adobeAnalyticsId);

            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            json.put(Constants.RequestParams.Device.THIS, new JSONObject()
                    .put(Constants.RequestParams.Device.NAME, Build.DEVICE)
                    .put(Constants.RequestParams.Device.CARRIER, tm == null ? null : tm.getNetworkOperatorName())
                    .put(Constants.RequestParams.Device.MODEL, Build.MODEL));
            json.put(Constants.RequestParams.Push.THIS, new JSONObject()
                    .put(Constants.RequestParams.Push.PERMISSION_STATUS, getPushPermissionStatus(context)));

            String versionName = getVersionName(context);
            SharedPreferences counts =
                    context.getSharedPreferences(Constants.LAUNCH_COUNT_XML, Context.MODE_PRIVATE);
            json.put(Constants.RequestParams.Diagnostics.THIS, new JSONObject()
                    .put(Constants.RequestParams.Diagnostics.APP_VERSION, versionName)
                    .put(Constants.RequestParams.Diagnostics.CURRENT_LAUNCH_COUNT,
                            counts.getInt(Constants.CURRENT_LAUNCH_COUNT_PREFERENCE_KEY + versionName, 0))
                    .put(Constants.RequestParams.Diagnostics.TOTAL_LAUNCH_COUNT,
                            counts.getInt(Constants.TOTAL_LAUNCH_COUNT_PREFERENCE_KEY, 0)));
            json.put(Constants.RequestParams.Event.THIS, new JSONObject()
                    .put(Constants.RequestParams.Event.DATETIME,
                            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(new Date()))
                    .put(Constants.RequestParams.Event.CATEGORY, category)
                    .put(Constants.RequestParams.Event.ACTION, action)
                    .put(Constants.RequestParams.Event.LABEL, label)
                    .put(Constants.RequestParams.Event.VALUE, value));
            json.put(Constants.RequestParams.Location.THIS, new JSONObject()
                    .put(Constants.RequestParams.Location.LATITUDE, latitude)
                    .put(Constants.RequestParams.Location.LONGITUDE, longitude)
                    .put(Constants.RequestParams.Location.PERMISSION_STATUS, locationPermissionStatus));

            json.put(Constants.RequestParams.HMAC_SIGNATURE, createSignature(json));
        } catch (Exception e) {
            if (ConfigUtil.isDebug()) {
                Log.e("r2core", e.getMessage(), e);
            }
        }
        return json;
    }

    /**
     * @return the permissions the manifest requests, never null
     */
    static List<String> getRequestedPermissions(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                return Arrays.asList(info.requestedPermissions);
            }
        } catch (PackageManager.NameNotFoundException e) {
            if (ConfigUtil.isDebug()) {
                Log.e("r2core", e.getMessage(), e);
            }
        }
        return new ArrayList<String>();
    }

    static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Push needs the C2DM receive permission and the app's own C2D_MESSAGE permission with signature
     * protection; with both, the status follows whether the user lets the app notify.
     */
    private static int getPushPermissionStatus(Context context) {
        String c2dMessage = context.getPackageName() + Constants.PushPermission.PERMISSION_C2D_MESSAGE_SUFFIX;
        List<String> requested = getRequestedPermissions(context);
        if (!requested.contains(Constants.PushPermission.C2DM_PERMISSION_RECEIVE) || !requested.contains(c2dMessage)) {
            return Constants.RequestValues.Push.PermissionStatus.NOT_REQUIRED_BY_APP;
        }
        try {
            PermissionInfo info = context.getPackageManager().getPermissionInfo(c2dMessage, 0);
            if ((info.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) != PermissionInfo.PROTECTION_SIGNATURE) {
                return Constants.RequestValues.Push.PermissionStatus.NOT_REQUIRED_BY_APP;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return Constants.RequestValues.Push.PermissionStatus.NOT_REQUIRED_BY_APP;
        }
        return NotificationManagerCompat.from(context).areNotificationsEnabled()
                ? Constants.RequestValues.Push.PermissionStatus.GRANTED_BY_USER
                : Constants.RequestValues.Push.PermissionStatus.DENIED_BY_USER;
    }

    /**
     * The rid is AES-encrypted with a fresh key and IV; the key goes RSA-encrypted with the common
     * public key as "secret", the IV as "vector".
     */
    private static void putEncryptedRid(JSONObject json, String rid) throws Exception {
        SecureRandom random = new SecureRandom();
        byte[] key = new byte[Constants.RID_ENCRYPTION.RID.COMMON_KEY_LENGTH];
        random.nextBytes(key);
        StringBuilder iv = new StringBuilder();
        for (int i = 0; i < Constants.RID_ENCRYPTION.RID.IV_LENGTH; i++) {
            String chars = Constants.RID_ENCRYPTION.RID.IV_CHARS;
            iv.append(chars.charAt(random.nextInt(chars.length())));
        }
        Cipher aes = Cipher.getInstance(Constants.RID_ENCRYPTION.RID.ENCRYPT_CIPHER_ALGORITHM);
        aes.init(Cipher.ENCRYPT_MODE,
                new SecretKeySpec(key, Constants.RID_ENCRYPTION.RID.ENCRYPT_KEY_ALGORITHM),
                new IvParameterSpec(iv.toString().getBytes(Constants.RID_ENCRYPTION.RID.IV_CHARSET)));
        byte[] encryptedRid = aes.doFinal(rid.getBytes(Constants.RID_ENCRYPTION.RID.CHARSET));

        PublicKey publicKey = KeyFactory.getInstance(Constants.RID_ENCRYPTION.COMMON_KEY.DER_ALGORITHM).generatePublic(
                new X509EncodedKeySpec(Base64.decode(Constants.RID_ENCRYPTION.COMMON_KEY.PEM, Base64.DEFAULT)));
        Cipher rsa = Cipher.getInstance(Constants.RID_ENCRYPTION.COMMON_KEY.ALGORITHM);
        rsa.init(Cipher.ENCRYPT_MODE, publicKey);

        json.put(Constants.RequestParams.RID, Base64.encodeToString(encryptedRid, Constants.RID_ENCRYPTION_BASE64_FLAG));
        json.put(Constants.RequestParams.SECRET, Base64.encodeToString(rsa.doFinal(key), Constants.RID_ENCRYPTION_BASE64_FLAG));
        json.put(Constants.RequestParams.VECTOR, iv.toString());
    }

    /**
     * HMAC-SHA256 (lower-case hex) of the entry flattened to "a.b=value" pairs in key order,
     * joined by "&amp;".
     */
    private static String createSignature(JSONObject json) throws Exception {
        Map<String, String> flat = new TreeMap<String, String>();
        flatten("", json, flat);
        StringBuilder message = new StringBuilder();
        for (Map.Entry<String, String> e : flat.entrySet()) {
            if (message.length() > 0) {
                message.append('&');
            }
            message.append(e.getKey()).append('=').append(e.getValue());
        }
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(Constants.HMAC_SECRET_KEY.getBytes(Constants.RID_LOG_ENC), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(message.toString().getBytes(Constants.RID_LOG_ENC))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static void flatten(String prefix, JSONObject json, Map<String, String> out) throws JSONException {
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = json.get(key);
            if (value instanceof JSONObject) {
                flatten(prefix + key + Constants.HMAC_MAP_KEY_SEPARATOR, (JSONObject) value, out);
            } else {
                out.put(prefix + key, String.valueOf(value));
            }
        }
    }
}
