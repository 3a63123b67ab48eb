package net.brisavik.android.rest.jws;

import java.net.HttpURLConnection;

import net.brisavik.android.auth.json.model.AbstractAuth;

/**
 * The result of one JSON API call (AuthJsonTask): the parsed body with status 200, or the HTTP
 * status of a failed call (-1 without a response) with the error body the server sent, if any.
 */
public class ResponseEntity<T> {
    private final int mStatusCode;
    private final T mBody;
    private final AbstractAuth mErrorBody;

    public ResponseEntity(T body) {
        this(HttpURLConnection.HTTP_OK, body, null);
    }

    public ResponseEntity(int statusCode) {
        this(statusCode, null, null);
    }

    public ResponseEntity(int statusCode, AbstractAuth errorBody) {
        this(statusCode, null, errorBody);
    }

    private ResponseEntity(int statusCode, T body, AbstractAuth errorBody) {
        mStatusCode = statusCode;
        mBody = body;
        mErrorBody = errorBody;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public T getBody() {
        return mBody;
    }

    public AbstractAuth getErrorBody() {
        return mErrorBody;
    }
}
