package jp.co.prilelor.ridsso.internal.net;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;
import java.util.Map;

/**
 * The outcome of one HttpRequest: a 2xx/3xx answer (Success), an answer read from the error
 * stream (Error), or an exception before any answer (Failure).
 */
public abstract class HttpResponse {

    HttpResponse() {
    }

    public static class Success extends HttpResponse {
        public final int statusCode;
        @Nullable
        public final String body;
        @Nullable
        public final Map<String, List<String>> header;

        public Success(int statusCode, @Nullable String body, @Nullable Map<String, List<String>> header) {
            this.statusCode = statusCode;
            this.body = body;
            this.header = header;
        }
    }

    public static class Error extends HttpResponse {
        public final int statusCode;
        @Nullable
        public final String body;
        @Nullable
        public final Map<String, List<String>> header;

        public Error(int statusCode, @Nullable String body, @Nullable Map<String, List<String>> header) {
            this.statusCode = statusCode;
            this.body = body;
            this.header = header;
        }
    }

    public static class Failure extends HttpResponse {
        @NonNull
        public final Throwable throwable;

        public Failure(@NonNull Throwable throwable) {
            this.throwable = throwable;
        }
    }
}
