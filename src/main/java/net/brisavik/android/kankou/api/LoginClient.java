/*
 * Logs in by exchanging a code for an access token at a JSON endpoint over the secure scheme.
 * login builds a signed, form-encoded parameter set with createAuthParams and posts it through an
 * adapter whose LoginErrorHandler turns every failure into UnauthorizedException. Any returned
 * access_token is stored through AccessTokenDao. The caller receives a LoginResultJSON with
 * httpStatusCode filled in, or null when an error body cannot be read. The signature covers the
 * plain consumer key, which is replaced by an AES-encrypted form only after signing.
 */
package net.brisavik.android.kankou.api;

import android.content.Context;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import net.brisavik.android.kankou.R;

import org.apache.commons.codec.binary.Base64;

import retrofit.ErrorHandler;
import retrofit.RetrofitError;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public class LoginClient extends JalanRestClient.JsonClient.SecureClient {
    public LoginClient(Context context) {
        super(context);
    }
    
    private static final String JWS_OAUTH_CONSUMER_KEY       = "oauth_consumer_key";       // クライアント
    private static final String JWS_OAUTH_NONCE              = "oauth_nonce";              // 乱数
    private static final String JWS_OAUTH_SIGNATURE_METHOD   = "oauth_signature_method";   // 署名方式
    private static final String JWS_OAUTH_SIGNATURE_METHOD_VALUE   = "HMAC-SHA1";   // 署名方式
    /**
     * The value comes from System.currentTimeMillis, so it is in milliseconds, not seconds.
     */
    private static final String JWS_OAUTH_TIMESTAMP          = "oauth_timestamp";          // システム日時(Linuxタイム) 
    private static final String JWS_OAUTH_VERSION            = "oauth_version";            // バージョン
    private static final String JWS_OAUTH_VERSION_VALUE      = "2.0";
    private static final String JWS_OAUTH_SIGNATURE          = "oauth_signature";          // 署名
    private static final String JWS_XAUTH_MODE               = "x_auth_mode";
    private static final String JWS_XAUTH_MODE_VALUE         = "client_auth";
    private static final String JWS_CODE                     = "code";
    
    private static final String ENCODING = "utf-8";
    private static final String SHA1 = "HmacSHA1";
    private static final String AES = "AES";


    interface Api {
        /**
         * createAccessUri repeats this path. The two must stay equal, or the signature is computed
         * over a different URL from the one posted to.
         */
        String LOGIN_PATH = "/ji/api/jia4001.do";

        /**
         * Declaring UnauthorizedException lets Retrofit 1 throw the handler's checked exception
         * from this method unchanged.
         */
        @FormUrlEncoded
        @POST(LOGIN_PATH)
        LoginResultJSON login(@FieldMap Map<String,String> params) throws UnauthorizedException;
    }
    
    /**
     * Field names match the JSON keys. httpStatusCode is not read from the body; login or
     * UnauthorizedException sets it.
     */
    public static class LoginResultJSON {
        public String access_token;
        public long expires_in;
        public String error;
        public int httpStatusCode;
    }
    
    /**
     * Wraps every RetrofitError, network failures included, so login has only one exception type
     * to catch.
     */
    static class LoginErrorHandler implements ErrorHandler {

        @Override
        public Throwable handleError(RetrofitError cause) {
            return new UnauthorizedException(cause);
        }
        
    }
    
    static class UnauthorizedException extends Exception {
        LoginResultJSON mResult;
        
        public UnauthorizedException(RetrofitError cause) {
            super(cause);
            
            try {
                // Any failure, such as a missing response or a body that is not this JSON, leaves
                // mResult null.
                mResult = (LoginResultJSON)cause.getBodyAs(LoginResultJSON.class);
                if (mResult != null) {
                    mResult.httpStatusCode = cause.getResponse().getStatus();
                }
            } catch(Exception e) {
                mResult = null;
            }
        }
    }
    
    public LoginResultJSON login(String code, String oAuthConsumerKey, String appSecret) {
        
        // A new adapter with LoginErrorHandler is built for each call, and it is null if the
        // handler could not be created.
        Api api = createAdapter(Api.class, LoginErrorHandler.class);
        
        LinkedHashMap<String,String> params = createAuthParams(code, oAuthConsumerKey, appSecret);
        
        try {
            LoginResultJSON res = api.login(params);
            // A successful body carries no status, so 200 is filled in here.
            res.httpStatusCode = HttpURLConnection.HTTP_OK;
            // Only a present token is saved. A reply without access_token leaves any stored token
            // untouched.
            if (res.access_token != null) {
                  new AccessTokenDao(mContext.getApplicationContext()).saveAccessToken(res.access_token);
            }
            
            return res;
        } catch(UnauthorizedException e) {
            // May be null when the error body could not be parsed.
            return e.mResult;
        }
        
    }
    
    /**
     * authority() encodes its value, unlike the encodedAuthority used for the adapter endpoint.
     * For a plain host name, both give the same URL.
     */
    private Uri createAccessUri() {
        return (new Uri.Builder()
                    .scheme(getScheme())
                    .authority(getAuthority())
                    .path("/ji/api/jia4001.do")
                ).build();
    }


    protected LinkedHashMap<String,String> createAuthParams(String code, String oAuthConsumerKey, String appSecret) {
        // LinkedHashMap keeps insertion order, and the signature base string lists the parameters
        // in exactly this order, not sorted.
        LinkedHashMap<String,String> params = new LinkedHashMap<String, String>(8);
        
        String oAuthCustomerKey = oAuthConsumerKey; 
        params.put(JWS_OAUTH_CONSUMER_KEY, oAuthCustomerKey);
        // A fresh random UUID is generated for each call.
        params.put(JWS_OAUTH_NONCE, UUID.randomUUID().toString());
        params.put(JWS_OAUTH_SIGNATURE_METHOD, JWS_OAUTH_SIGNATURE_METHOD_VALUE);
        params.put(JWS_OAUTH_TIMESTAMP, String.valueOf(System.currentTimeMillis()));
        params.put(JWS_OAUTH_VERSION, JWS_OAUTH_VERSION_VALUE);
        params.put(JWS_XAUTH_MODE, JWS_XAUTH_MODE_VALUE);
        params.put(JWS_CODE, code);
        String url = createAccessUri().toString();
        // Signing happens before oauth_signature is added and while the consumer key is still
        // plain, so neither the signature nor the encrypted key is part of the signed text.
        String signature = createSignature(url, params, appSecret);
        params.put(JWS_OAUTH_SIGNATURE, signature);
        
        // Each resource int is narrowed to a byte, keeping its low eight bits. The resulting
        // length must be a valid AES key size of 16, 24 or 32 bytes, or getAesEncryptCipher throws
        // IllegalStateException.
        int[] encKey = mContext.getResources().getIntArray(R.array.enc_key);
        byte[] encKeyByte = new byte[encKey.length];
        for (int i = 0;i < encKey.length;i++) {
            encKeyByte[i] = (byte)encKey[i];
        }
        String encOAuthConsumerKey = encrypt(oAuthCustomerKey, encKeyByte);

        // put on an existing key replaces the value but keeps the key's original position, so the
        // encrypted key is still sent first.
        params.put(JWS_OAUTH_CONSUMER_KEY, encOAuthConsumerKey);

        return params;
    }
    
    private static String createSignature(String url, LinkedHashMap<String, String> params, String appSecret) {
        StringBuilder allParamsBuilder = new StringBuilder();
        
        // Keys and values are joined raw, with no per-value encoding, so a=1 and b=2 give
        // "a=1&b=2".
        for (Map.Entry<String, String> e: params.entrySet()) {
            if (allParamsBuilder.length() > 0) {
                allParamsBuilder.append('&');
            }
            allParamsBuilder.append(e.getKey());
            allParamsBuilder.append('=');
            allParamsBuilder.append(e.getValue());
        }
        
        try {
            StringBuilder sigBaseBuilder = new StringBuilder();
            final String method = "POST";
            // The base string is "POST&" + the encoded URL + "&" + the encoded parameter string.
            // Continuing the example, "a=1&b=2" becomes "a%3D1%26b%3D2".
            sigBaseBuilder.append(method).append('&')
                          .append(URLEncoder.encode(url, ENCODING)).append('&')
                          .append(URLEncoder.encode(allParamsBuilder.toString(), ENCODING));

            Mac mac;
            try {
                mac = Mac.getInstance(SHA1);
                // The HMAC key is the app secret with '&' appended, encoded as UTF-8.
                mac.init(new SecretKeySpec((appSecret + '&').getBytes(ENCODING), SHA1));
            } catch (NoSuchAlgorithmException e) {
                // HmacSHA1は標準で使用可能なアルゴリズムのため、
                // 通常この例外は発生しない。IllegalStateExceptionを投げる。
                throw new IllegalStateException(e.getMessage(), e);
            } catch (InvalidKeyException e) {
                throw new IllegalStateException(e.getMessage(), e);
            }

            // The raw HMAC-SHA1 digest is Base64-encoded and returned as a UTF-8 string.
            return new String(Base64.encodeBase64(mac.doFinal(sigBaseBuilder.toString().getBytes(ENCODING))), ENCODING);
        } catch (UnsupportedEncodingException e) {
            // utf-8は標準で使用可能なエンコードのため、通常この例外は
            // 発生しない。IllegalStateExceptionを投げる。
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
    
    private static String encrypt(String plain, byte[] pass) {        
        Cipher aesCipher = getAesEncryptCipher(pass);
        
        try {
            // Encrypts the UTF-8 bytes of the plain text and returns the result Base64-encoded.
            // Block-size and padding errors become IllegalArgumentException.
            return new String(Base64.encodeBase64(aesCipher.doFinal(plain.getBytes(ENCODING))), ENCODING);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e.getMessage(), e);
        } catch (IllegalBlockSizeException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        } catch (BadPaddingException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }
    
    private static Cipher getAesEncryptCipher(byte[] pass) {
        Cipher aesCipher;
        try {
            // Asking for plain "AES" leaves the mode and padding to the provider's default
            // transformation.
            aesCipher = Cipher.getInstance(AES);
            aesCipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(pass, AES));            
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e.getMessage(), e);
        } catch (NoSuchPaddingException e) {
            throw new IllegalStateException(e.getMessage(), e);
        } catch (InvalidKeyException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        return aesCipher;
    }    
}
