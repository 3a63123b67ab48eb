package net.brisavik.android.auth.rest;

import android.content.Context;

import net.brisavik.android.auth.JalanAuth;
import net.brisavik.android.auth.json.model.AbstractAuth;
import net.brisavik.android.kankou.api.JalanRestClient;

import retrofit.ErrorHandler;
import retrofit.RetrofitError;

/**
 * Jalan 認証用コネクタ
 * <p/>
 * non-secure モードはサポートされません。
 */
public class JalanAuthRestClient extends JalanRestClient.JsonClient.SecureClient {

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     */
    JalanAuthRestClient(Context context) {
        // Package-private, so code outside this package reaches this class only through JsonClient
        // and its subclasses.
        super(context);
    }

    /**
     * アクセストークンを取得する
     *
     * @return アクセストークン
     */
    protected String getAccessToken() {
        // Looked up through JalanAuth with this client's context on every call, rather than stored
        // in the client.
        return JalanAuth.getAccessToken(mContext);
    }

    /**
     * Jalan 認証エラーを検知するコネクタ
     */
    public static class JsonClient extends JalanAuthRestClient {
        /**
         * コンストラクタ
         *
         * @param context コンテキスト
         */
        public JsonClient(Context context) {
            super(context);
        }

        /**
         * Retrofit Rest Adapter のインスタンスを作成する
         *
         * @param serviceClass Retrofit service class
         * @param resultType   リザルトタイプ
         * @param <T>          Retrofit service class
         * @param <U>          リザルトタイプ
         * @return Retrofit Rest {@link retrofit.RestAdapter} インターフェース
         */
        public <T, U> T createAuthAdapter(Class<T> serviceClass, Class<U> resultType) {
            // Builds a new adapter on every call. The error handler is bound to resultType, so
            // error bodies are parsed as that type.
            return this.createAdapterBuilder()
                    .setErrorHandler(new JalanAuthJsonHandler<U>(resultType))
                    .build()
                    .create(serviceClass);
        }

        /**
         * Jalan 認証エラーを検知するために JSON を解析する {@link ErrorHandler}
         *
         * @param <T> リザルトタイプ
         */
        public static class JalanAuthJsonHandler<T> implements ErrorHandler {
            Class<T> mResultType;

            /**
             * コンストラクタ
             *
             * @param resultType リザルトタイプ
             */
            public JalanAuthJsonHandler(Class<T> resultType) {
                mResultType = resultType;
            }

            /**
             * エラーを処理する
             *
             * @param cause 例外
             * @return 例外
             */
            @Override
            public Throwable handleError(RetrofitError cause) {
                // Without a response, as on a network failure, there is no status or body, so the
                // original RetrofitError is returned unchanged.
                if (cause.getResponse() != null) {
                    int status = cause.getResponse().getStatus();
                    // The error body is parsed as the result type. It becomes the exception body
                    // only when that type extends AbstractAuth.
                    Object body;
                    try {
                        body = cause.getBodyAs(this.mResultType);
                    } catch (RuntimeException e) {
                        body = null;
                    }
                    if (body instanceof AbstractAuth) {
                        return new JalanAuthException(status, (AbstractAuth) body);
                    } else if (status >= 400 && status < 500) {
                        // A 4xx whose body is not an AbstractAuth still becomes an auth error,
                        // with a null body. 5xx and other statuses fall through to cause.
                        return new JalanAuthException(status, null);
                    }
                }
                return cause;
            }
        }

        /**
         * Jalan 認証エラーを表す例外 {@link java.lang.RuntimeException}
         * <p/>
         * ボディと変換された JSON レスポンスとステータスコードから認証エラーを判別して使用します。
         */
        public static class JalanAuthException extends RuntimeException {
            int mStatusCode;
            AbstractAuth mBody;

            /**
             * コンストラクタ
             * @param statusCode ステータスコード
             * @param body JSON レスポンス
             */
            public JalanAuthException(int statusCode, AbstractAuth body) {
                // body is null when a 4xx response carried no AbstractAuth body, so callers must
                // check getBody() before use.
                mStatusCode = statusCode;
                mBody = body;
            }

            /**
             * JSON レスポンスを取得する
             * @return JSON レスポンス
             */
            public AbstractAuth getBody() {
                return mBody;
            }

            /**
             * ステータスコードを取得する
             * @return ステータスコード
             */
            public int getStatusCode() {
                return mStatusCode;
            }
        }
    }
}
