/*
 * Base for the app's Retrofit 1 clients. It works out the scheme, host and API key, builds a
 * RestAdapter with a User-Agent interceptor, and maps error responses to exceptions. Subclasses
 * pick a format by extending XMLClient (Simple XML) or JsonClient (the default converter). Their
 * SecureClient variants replace the plain "http" scheme with one taken from manifest metadata.
 * Each API call builds a fresh adapter. AuthHandler reads mAccessTokenDao from its enclosing
 * client, and only getAccessToken sets that field, so token clean-up on auth errors happens only
 * after getAccessToken has run on the same client.
 */
package net.brisavik.android.kankou.api;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import java.io.Serializable;
import java.net.HttpURLConnection;
import java.util.List;

import jp.co.velravik.rs1.androidlib.commons.HttpUtils;
import jp.co.velravik.rs1.androidlib.jws.JwsSettings;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.util.SharedPreferencesUtils;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

import retrofit.ErrorHandler;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.UrlConnectionClient;
import retrofit.RetrofitError;
import retrofit.converter.SimpleXMLConverter;

public class JalanRestClient {
    public static final String CONTENT_TYPE_BINARY = "application/octet-stream";
    /**
     * Always the application context, taken in the constructor, so a client holds no activity.
     */
    protected final Context mContext;

    /* package-private */
    static class XMLClient extends JalanRestClient {
        XMLClient(Context context) {
            super(context);
        }

        @Override
        protected RestAdapter.Builder createAdapterBuilder() {
            // Response bodies are parsed by Simple XML, so result classes need its annotations, as
            // RyoteiResults has.
            return super.createAdapterBuilder().setConverter(new SimpleXMLConverter());
        }

        public static class SettingsClient extends JalanRestClient.XMLClient.SecureClient {
            public SettingsClient(Context context) {
                super(context);
            }

            /**
             * Settings clients use the host from the SETTINGS_SERVER_AUTHORITY metadata instead of
             * the JwsSettings base URL, still over the secure scheme.
             */
            @Override
            protected String getAuthority() {
                return mSettingsAuthority;
            }
        }

        public static class SecureClient extends JalanRestClient.XMLClient {
            public SecureClient(Context context) {
                super(context);
            }

            @Override
            protected String getScheme() {
                // Replaces "http" with the scheme from the manifest, which is null if the metadata
                // lookup failed.
                return mSecureScheme;
            }

        }
    }

    public static class JsonClient extends JalanRestClient {
        JsonClient(Context context) {
            super(context);
        }

        public static class SecureClient extends JalanRestClient.JsonClient {
            protected SecureClient(Context context) {
                super(context);
            }

            @Override
            protected String getScheme() {
                return mSecureScheme;
            }
        }
    }

    /**
     * Filled by the constructor from the manifest metadata key RYOTEI_API_SERVER_SCHEME.
     */
    protected String mSecureScheme = null;

    /**
     * Host part of the JwsSettings base URL, without the scheme or a trailing slash.
     */
    protected String mAuthority = null;
    protected String mSettingsAuthority = null;

    /**
     * Null until getAccessToken runs, and AuthHandler clears tokens only when it is set.
     */
    private AccessTokenDao mAccessTokenDao = null;

    JalanRestClient(Context context) {
        mContext = context.getApplicationContext();
        
        // Field initializers have already set mSecureScheme to null by the time this runs, so the
        // block executes for every new instance.
        if (mSecureScheme == null) {
            try {
                final PackageManager pm = mContext.getPackageManager();
                final ApplicationInfo ai = pm.getApplicationInfo(mContext.getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
                
                // With no meta-data block, metaData is null, and Bundle.EMPTY makes both lookups
                // return null instead of throwing.
                final Bundle metaData = ai.metaData != null ? ai.metaData : Bundle.EMPTY;
                mSecureScheme = metaData.getString("RYOTEI_API_SERVER_SCHEME");
                mSettingsAuthority = metaData.getString("SETTINGS_SERVER_AUTHORITY");
                
            } catch (PackageManager.NameNotFoundException e) {
                // Do nothing
            }
            
            final String baseUrl = JwsSettings.getBaseUrl(mContext);
            mAuthority = baseUrl.replaceAll("https?://", "").replaceAll("/$", "");
        }
    }

    protected String getAuthority() {
        return mAuthority;
    }

    protected String getApiKey() {
        // The key comes from JwsSettings, which is given the jws_key string resource as its second
        // argument.
        return JwsSettings.getApiKey(mContext, mContext.getString(R.string.jws_key));
    }

    protected String getAccessToken() {
    	// Storing the DAO here is what enables AuthHandler's token clearing for this client.
    	mAccessTokenDao = new AccessTokenDao(this.mContext.getApplicationContext());
        return mAccessTokenDao.getAccessToken();
    }

    protected String getEndpoint() {
        return (new Uri.Builder()
                        .scheme(getScheme())
                        .encodedAuthority(getAuthority())
        ).build().toString();
    }

    protected RestAdapter.Builder createAdapterBuilder() {
        // A new interceptor is made for each builder. It adds a User-Agent header from HttpUtils
        // to every request the adapter sends.
        RequestInterceptor requestInterceptor = new JalanUserAgentRequestInterceptor(mContext);

        // HttpURLConnection, since the OkHttp 2 on the class path refuses the body-less POSTs that
        // some of these APIs use.
        return new RestAdapter.Builder()
                .setClient(new UrlConnectionClient())
                .setEndpoint(getEndpoint())
                .setRequestInterceptor(requestInterceptor)
        ;
    }

    public static class JalanUserAgentRequestInterceptor implements RequestInterceptor {
        private final Context mContext;

        public JalanUserAgentRequestInterceptor(Context context) {
            mContext = context;
        }

        @Override
        public void intercept(RequestFacade request) {
            request.addHeader("User-Agent", HttpUtils.getUserAgent(mContext));
        }
    }

    /**
     * Uses AuthHandler with RyoteiResults as the error-body type, which is the XML error shape.
     */
    protected <T> T createAuthAdapter(Class<T> clazz) {
        return createAdapterBuilder()
                .setErrorHandler(new AuthHandler<>(RyoteiResults.class))
                .build()
                .create(clazz);
    }
    
    /**
     * Same as above, but the caller names the error-body type, for example JalanAuthJsonResults.
     */
    protected <T,U> T createAuthAdapter(Class<T> clazz, Class<U> resultType) {
        return createAdapterBuilder()
                .setErrorHandler(new AuthHandler<>(resultType))
                .build()
                .create(clazz);
    }    

    /**
     * No error handler is set, so Retrofit throws its RetrofitError unchanged.
     */
    protected <T> T createAdapter(Class<T> clazz) {
        return createAdapterBuilder()
                .build()
                .create(clazz);
    }
    /**
     * The handler is created through its no-argument constructor. If that fails, the method
     * returns null instead of an adapter.
     */
    protected <T> T createAdapter(Class<T> clazz, Class<? extends ErrorHandler> errorHandlerClass) {
        
        try {
            return createAdapterBuilder()
                    .setErrorHandler(errorHandlerClass.newInstance())
                    .build()
                    .create(clazz);
        } catch (InstantiationException e) {
            return null;
        } catch (IllegalAccessException e) {
            return null;
        }
    }

    protected String getScheme() {
        // Default scheme for clients that do not override it.
        return "http";
    }

    // errorHandlerで使用するためpublicである必要がある
    @Root(name = "Results", strict = false)
    public static class RyoteiResults implements Serializable {
        public static final String RESULT_SUCCESS = "Success";

        public static final String CODE_INVALID_REQUEST = "invalid_request";
        public static final String CODE_INVALID_GRANT = "invalid_grant";
        public static final String CODE_INVALID_TOKEN = "invalid_token";
        public static final String CODE_EXPIRED_TOKEN = "expired_token";
        public static final String CODE_SERVER_ERROR = "server_error";

        /**
         * Result is required, so a body without it fails to parse, and AuthHandler then treats the
         * body as absent.
         */
        @Element(name = "Result")
        public String result;

        @ElementList(name = "Error", inline = true, required = false)
        @Path(value = "Errors")
        public List<Error> errors;

        // Errors Error node case, else case.
        @Element(name = "Code", required = false)
        @Path(value = "Errors")
        public String code;
        @Element(name = "Message", required = false)
        @Path(value = "Errors")
        public String message;
        @Element(name = "MsgCode", required = false)
        @Path(value = "Errors")
        public String msgCode;
        
        @Root(strict = false, name = "Error")
        public static class Error implements Serializable {
            /**
             * Inside a listed error, all three children are required.
             */
            @Element(name = "Code")
            public String code;
            @Element(name = "Message")
            public String message;
            @Element(name = "MsgCode")
            public String msgCode;
        }
    }

    // errorHandlerで使用するためpublicである必要がある
    @Root(name = "Results", strict = false)
    public static class DetailErrorResults implements Serializable {
        /**
         * Same shape as RyoteiResults but with lower-case element names. It is used only where a
         * caller passes it as the result type.
         */
        @Element(name = "result")
        public String result;

        @ElementList(name = "errors", inline = true, required = false)
        @Path(value = "errors")
        public List<Error> errors;

        @Root(strict = false, name = "errors")
        public static class Error implements Serializable {
            @Element(name = "message")
            public String message;
            @Element(name = "param")
            public String param;
            @Element(name = "code")
            public String code;
        }
    }

    /**
     * JSON error-body type. AuthHandler recognises it but does nothing with its content.
     */
    public static class JalanAuthJsonResults {
        public String errorCd;
        public String message;
    }
    
    /**
     * Declared as an inner class, not static, so it can reach the enclosing client's
     * mAccessTokenDao and mContext.
     */
    public class AuthHandler<T> implements ErrorHandler {

        Class<T> mResultType;

        public AuthHandler(Class<T> resultType) {
            mResultType = resultType;
        }

        @Override
        public Throwable handleError(RetrofitError cause) {
            Object results = null;
            
            // With no response, for example on a network failure, the original RetrofitError is
            // returned as is.
            if (cause.getResponse() != null) {
                int statusCode = cause.getResponse().getStatus();
                // A 503 is passed through as the plain RetrofitError, without reading the body.
                if (statusCode == HttpURLConnection.HTTP_UNAVAILABLE) {
                    return cause;
                }
                
                try {
                    // Any parse failure leaves results null, so a body that does not match the
                    // type is treated as no body.
                    results = cause.getBodyAs(mResultType);
                } catch (Exception e) {
                    // Do nothing
                }
                
                if (results != null) {
                    if (mAccessTokenDao != null) {
                        // checkRyoteiAuthResults returns normally only when both errors and code
                        // are absent. In that case the status checks below still run.
                        if (results instanceof RyoteiResults) {
                            try {
                                checkRyoteiAuthResults((RyoteiResults)results);
                            } catch (JalanRestClientException e) {
                                return e;
                            }
                        } else if (results instanceof JalanAuthJsonResults) {
                            // 処理なし
                        }
                    }    
                } 
                
                // A 401 or 403 clears the token only when this client has a DAO. Without one, the
                // method falls through to the generic exception.
                if (statusCode == HttpURLConnection.HTTP_FORBIDDEN
                        || statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    if (mAccessTokenDao != null) {
                        mAccessTokenDao.removeAccessToken();
                        // 強制的にログアウトされたと判断させるためfalseを渡す
                        SharedPreferencesUtils.saveIsIntentionalLogout(mContext, false);

                        // The new InvalidAuthException parses the body again with mResultType
                        // instead of reusing results.
                        return new InvalidAuthException(cause, mResultType);
                        }
                }
                
                // Other statuses, and auth statuses on a client without a DAO, end here carrying
                // whatever body was parsed, possibly null.
                return new JalanRestClientException(cause, results);
            }

            return cause;
        }

        /**
         * Any list entry makes this method throw, even one with an unrelated code. The token is
         * cleared only for invalid_token or expired_token, and the first such entry ends the loop.
         * For example, errors [server_error, expired_token] clears the token and throws
         * InvalidAuthException.
         */
        public void checkRyoteiAuthResults(RyoteiResults results) throws JalanRestClientException {
            if (results.errors != null) {
                for (RyoteiResults.Error error : results.errors) {
                    if (RyoteiResults.CODE_INVALID_TOKEN.equals(error.code)
                            || RyoteiResults.CODE_EXPIRED_TOKEN.equals(error.code)) {
                    	mAccessTokenDao.removeAccessToken();
                                                                                                                                                                                                                        // 強制的にログアウトされたと判断させるためfalseを渡す
                        SharedPreferencesUtils.saveIsIntentionalLogout(mContext, false);
                        throw new InvalidAuthException(results);
                    }
                }
                
                throw new JalanRestClientException(results);
            }
            // The single-error form, reached only when no list was parsed.
            if (results.code != null) {
                // 認証
                if (RyoteiResults.CODE_INVALID_TOKEN.equals(results.code)
                        || RyoteiResults.CODE_EXPIRED_TOKEN.equals(results.code)) {
                	mAccessTokenDao.removeAccessToken();
                                                                                                                                                                                                                    // 強制的にログアウトされたと判断させるためfalseを渡す
                    SharedPreferencesUtils.saveIsIntentionalLogout(mContext, false);
                    throw new InvalidAuthException(results);
                } 
                
                throw new JalanRestClientException(results);
            }
        }
    }
    
    public static class JalanRestClientException extends Exception {
        /**
         * The parsed error body, or null when it could not be read. Callers cast it to the type
         * they expect.
         */
        public Object result;

        /**
         * Parses the body from the RetrofitError, so a body that does not match resultType leaves
         * result null.
         */
        public <T> JalanRestClientException(RetrofitError e, Class<T> resultType) {
            super(e);
            try {
                result = e.getBodyAs(resultType);
            } catch (Exception e2) {
                result = null;
            }
        }
        
        public <T> JalanRestClientException(RetrofitError e, T res) {
            super(e);
            try {
                result = res;
            } catch (Exception e2) {
                result = null;
            }
        }
        
        /**
         * Built from an already-parsed XML error with no cause, so getCause() returns null.
         */
        public JalanRestClientException(RyoteiResults result) {
            this.result = result;
        }
    }
    
    /**
     * Subclass of JalanRestClientException, so a catch for this type has to come before a catch
     * for its parent.
     */
    public static class InvalidAuthException extends JalanRestClientException {
        public <T> InvalidAuthException(RetrofitError e, Class<T> resultType) {
            super(e, resultType);
        }

        public InvalidAuthException(RyoteiResults result) {
            super(result);
        }
    }
}
