/*
 * Configures an OkHttpClient for debug use. allowSelfCert makes it accept any server certificate
 * chain and any host name. putBasicAuth makes it answer HTTP Basic challenges with fixed
 * credentials. AuthTask calls both on a fresh client, only in debug builds.
 */
package calvizo.rid.auth;

import android.util.Log;

import com.squareup.okhttp.Authenticator;
import com.squareup.okhttp.Credentials;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.Proxy;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import calvizo.core.util.ConfigUtil;

class SslSelfCert {

    /**
     * Protocol name passed to SSLContext.getInstance.
     */
    private static final String SSL_CONTEXT = "SSL";

    private static final String AUTH_HEADER = "Authorization";

    static void allowSelfCert(OkHttpClient okHttpClient) throws KeyStoreException
            , NoSuchAlgorithmException
            , CertificateException
            , IOException
            , KeyManagementException
            , UnrecoverableKeyException {
        if (ConfigUtil.isDebug()) {
            Log.d("r2core", "debug self cert create.");
        }
        SSLContext sslContext = SSLContext.getInstance(SSL_CONTEXT);
        // Null key managers mean no client certificate is offered; the single trust manager
        // accepts every chain.
        sslContext.init(null, new TrustManager[]{new DebugX509TrustManager()}, new SecureRandom());
        okHttpClient.setSslSocketFactory(sslContext.getSocketFactory());
        // Returning true for every host turns off matching the host name against the certificate.
        okHttpClient.setHostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String s, SSLSession sslSession) {
                return true;
            }
        });
        if (ConfigUtil.isDebug()) {
            Log.d("r2core", "debug self cert created.");
        }
    }

    static void putBasicAuth(OkHttpClient client
            , final String basicUser
            , final String basicPassword) {
        // Nothing is installed unless both values are present, matching the both-or-neither rule
        // in RidAuthHttpClient.Builder.build.
        if (null == basicUser || null == basicPassword) {
            return;
        }
        if (ConfigUtil.isDebug()) {
            Log.d("r2core", "BASIC Auth : " + basicUser + "/********");
        }
        // OkHttp calls the authenticator after a 401 challenge; it retries the original request
        // with an Authorization header holding Credentials.basic(user, password).
        client.setAuthenticator(new Authenticator() {
            @Override
            public Request authenticate(Proxy dontUseProxy, Response response) throws IOException {
                String credential = Credentials.basic(basicUser, basicPassword);
                Request.Builder builder = response.request().newBuilder();
                builder.header(AUTH_HEADER, credential);
                return builder.build();
            }

            @Override
            public Request authenticateProxy(Proxy dontUseProxy, Response response)
                    throws IOException {
                // Returning null declines proxy challenges, so a 407 response is handed back to
                // the caller as is.
                return null;
            }
        });
    }

    /**
     * The check methods only log and never throw, so every chain passes; getAcceptedIssuers
     * returns null instead of an issuer list.
     */
    private static class DebugX509TrustManager implements X509TrustManager {

        @Override
        public void checkClientTrusted(X509Certificate[] x509Certificates, String s)
                throws CertificateException {
            log(x509Certificates, s);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] x509Certificates, String s)
                throws CertificateException {
            log(x509Certificates, s);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            if (ConfigUtil.isDebug()) {
                Log.d("r2core", "getAcceptedIssuers");
            }
            return null;
        }

        private void log(X509Certificate[] x509Certificates, String s) {
            // Returns at once outside debug builds, so certificates are turned into strings only
            // when logging is on.
            if (!ConfigUtil.isDebug()) {
                return;
            }
            StringBuilder buffer = new StringBuilder();
            for (X509Certificate certificate : x509Certificates) {
                buffer.append(certificate.toString());
            }
            if (ConfigUtil.isDebug()) {
                Log.d("r2core", "checkTrusted : " + buffer.toString() + "/" + s);
            }
        }
    }

}
