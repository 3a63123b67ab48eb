/*
 * Builds request signatures and URLs for storage object GETs, using static methods and no shared
 * state. createSignature joins the method, empty MD5 and content-type lines, the current date, a
 * security-token header line and the resource path. It then signs that string with HMAC-SHA1 under
 * the secret key and Base64-encodes the result. buildUrl adds the same fixed segments, type,
 * optional model name and file name after a fixed host, so the URL path matches the signed path,
 * and appends a uuid query.
 */
package jp.evvetro.android.obfuscated.network;

import android.content.Context;
import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import jp.evvetro.android.obfuscated.error.ExceptionMapper;
import jp.evvetro.android.obfuscated.events.EventDispatcher;
import jp.evvetro.android.obfuscated.util.DateUtil;
import jp.evvetro.android.obfuscated.util.Logger;

/**
 * S3のリクエストを担当するクラスです。
 *
 */
public final class S3Request {
    private static final String DELIM = "/";

    public static String createSignature(
            Context context,
            final String type,
            final String modelName,
            final String fileName,
            final String accessKey,
            final String secretKey,
            final String securityToken) {

        // Returned unchanged as "" when any credential is null or signing fails.
        String signature    = "";

        // Read once, so the string to sign carries a single timestamp.
        final String dateString = DateUtil.formatNow();
        final String path = buildPath(type, modelName, fileName);

        final StringBuilder builder = new StringBuilder();
        // Line order is fixed: method, MD5, content type, date, token header, path; every line but
        // the path ends with "\n".
        builder.append("GET");
        builder.append("\n");

        //MD5 = 空文字を許容
        builder.append("\n");

        //Content-Type = 空文字を許容
        builder.append("\n");

        //Date
        builder.append(dateString);
        builder.append("\n");

        //x-amz-security-token
        builder.append("x-amz-security-token:");
        // A null token would append "null", but the null check below then skips signing.
        builder.append(securityToken);
        builder.append("\n");

        //path
        builder.append(path);

        final String stringToSign = builder.toString();

        // All three credentials must be non-null, though accessKey only gates signing and is not
        // part of the HMAC.
        if (securityToken != null && secretKey != null && accessKey != null) {

            try {
                Mac mac = Mac.getInstance("HmacSHA1");
                // getBytes uses the platform default charset for both the key and the signed text.
                mac.init(new SecretKeySpec(secretKey.getBytes(), mac.getAlgorithm()));
                // HMAC-SHA1 yields 20 bytes, which encode to 28 Base64 characters.
                byte[] rawHmac = mac.doFinal(stringToSign.getBytes());
                // NO_WRAP: a line break would make the Authorization header invalid.
                signature = Base64.encodeToString(rawHmac, Base64.NO_WRAP);
            } catch (NoSuchAlgorithmException e) {
                e.getMessage();
                Logger.error();
                EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
            } catch (InvalidKeyException e) {
                e.getMessage();
                Logger.error();
                EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
            } catch (Exception e) {
                // Any other failure is reported too, and signature stays "".
                EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
            }
        }

        return signature;
    }

    private static String buildPath(
            final String type,
            final String modelName,
            final String fileName) {

        final StringBuffer builder = new StringBuffer();

        builder.append("/");
        builder.append("manager-v2-s3");
        builder.append(DELIM);
        builder.append("manager_v2");
        builder.append(DELIM);
        builder.append("app_key");
        builder.append(DELIM);
        builder.append(type);
        builder.append(DELIM);

        // The model segment is optional: type "img", model null and file "a.png" end the path in
        // "/img/a.png", while model "m1" gives "/img/m1/a.png".
        if (modelName != null) {
            builder.append(modelName);
            builder.append(DELIM);
        }
        // A null fileName is appended as the text "null".
        builder.append(fileName);

        return builder.toString();
    }

    public static String buildUrl(
            final String type,
            final String modelName,
            final String fileName,
            final String uuid) {

        final StringBuffer builder = new StringBuffer();

        // The segments after the host repeat those in buildPath, so the path signed by
        // createSignature matches this URL's path.
        builder.append("https://s3-ap-northeast-1.amazonaws.com/");
        builder.append("manager-v2-s3");
        builder.append(DELIM);
        builder.append("manager_v2");
        builder.append(DELIM);
        builder.append("app_key");
        builder.append(DELIM);
        builder.append(type);
        builder.append(DELIM);

        if (modelName != null) {
            builder.append(modelName);
            builder.append(DELIM);
        }
        builder.append(fileName);

        builder.append("?");
        builder.append("uuid=");
        // uuid is appended as given, with no URL encoding, and the query is not part of the signed
        // path.
        builder.append(uuid);// UUID 追加

        return builder.toString();

    }
}
