/*
 * Runs one JSON API call on a background thread and hands the result to a callback on the UI
 * thread. Before the call, optional Referer and SmartPhoneAppID headers are put on the client, and
 * an access token is added to the parameter map unless the response type is ReservationPlan. API
 * and Retrofit failures become a ResponseEntity carrying a status code, and other failures give
 * null. A callback that is null at the end stops the result from being delivered.
 */
package net.brisavik.android.auth;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;

import net.brisavik.android.auth.json.model.reservation.ReservationPlan;
import net.brisavik.android.auth.rest.JalanAuthRestClient;
import net.brisavik.android.auth.rest.client.JwsAuthJsonClient;
import net.brisavik.android.rest.jws.ResponseEntity;

import retrofit.RetrofitError;
import retrofit.client.Response;

public final class AuthJsonTask<T> extends AsyncTask<String, Void, ResponseEntity<T>> {
	private static final String TAG = "AuthJsonTask";
	private static final int DEFAULT_PORT = 80;
	private static final int HTTP_CONNECTION_TIMEOUT = 10000;
	private static final int MAX_CONNECTIONS = 2;
	private static final int MASK = 0xFF;
	private static final int XML_READ_TIMEOUT = 30000;
	/**
	 * A weak reference, so get() may return null once the Context has been collected.
	 */
	private final WeakReference<Context> mContext;
	private final JwsAuthJsonClient<T> mClient;
	/**
	 * This is the caller's own map, and addAuthToken may add a "token" entry to it in place.
	 */
	private final Map<String, Object> mParams;
	private final Class<T> mResponseType;

	private String mReferer;
	private String mSmartPhoneAppID;

	private Callback<T> mCallback;

	public AuthJsonTask(final Context context,
						final JwsAuthJsonClient<T> client,
						final Map<String, Object> params,
						final Class<T> type) {
		mContext = new WeakReference<Context>(context);
		mClient = client;
		mParams = params;
		mResponseType = type;
	}

	public AuthJsonTask<T> setCallback(final Callback<T> callback) {
		// Locked so doInBackground and onPostExecute see a callback that was swapped from another
		// thread consistently.
		synchronized (this) {
			mCallback = callback;
			return this;
		}
	}

	public AuthJsonTask<T> setReferer(final String referer) {
		mReferer = referer;
		return this;
	}

	public AuthJsonTask<T> addSmartPhoneAppID() {
		// Stores a SHA hex digest of the access token, or null when no token is stored. Call it
		// before execute, since doInBackground reads the field.
		mSmartPhoneAppID = getHashedString(JalanAuth.getAccessToken(mContext.get()));
		return this;
	}

	@Override
	protected void onPostExecute(final ResponseEntity<T> result) {
		synchronized (this) {
			if (mCallback == null) {
				return;
			}

			if (Log.isLoggable(TAG, Log.DEBUG) && result != null) {
				Log.d(TAG, "Response status code: " + result.getStatusCode());
			}

			mCallback.onAuthJsonTaskFinished(result);
		}
	}

	@Override
	protected ResponseEntity<T> doInBackground(final String... params) {
		final Map<String, String> headers = new LinkedHashMap<String, String>();

		if (!TextUtils.isEmpty(mReferer)) {
			headers.put("Referer", mReferer);
		}
		if (!TextUtils.isEmpty(mSmartPhoneAppID)) {
			headers.put("SmartPhoneAppID", mSmartPhoneAppID);
		}

		// setHeaders is skipped entirely when neither header applies.
		if (!headers.isEmpty()) {
			mClient.setHeaders(headers);
		}

		// ReservationPlan requests are sent without an added token.
		if (!mResponseType.equals(ReservationPlan.class)) {
			addAuthToken(mParams);
		}
		
		try {
			final T response = mClient.callApi(mParams);

			synchronized (this) {
				// If the callback was cleared during the call, null is returned because nobody
				// will receive the result.
				return mCallback == null ? null : new ResponseEntity<T>(response);
			}
		} catch (final JalanAuthRestClient.JsonClient.JalanAuthException e) {
			Log.e(TAG, e.toString(), e);

			// API errors keep their status code and also the error body when one is present.
			return e.getBody() == null
						   ? new ResponseEntity<T>(e.getStatusCode())
						   : new ResponseEntity<T>(e.getStatusCode(), e.getBody());
		} catch (final RetrofitError e) {
			Log.e(TAG, e.toString(), e);
			final Response response = e.getResponse();
			// -1 marks a Retrofit failure in which no HTTP response was received.
			return response == null ? new ResponseEntity<T>(-1)
										   : new ResponseEntity<T>(response.getStatus());
		} catch (final RuntimeException e) {
			Log.e(TAG, e.toString(), e);
			// Any other failure yields null, so callbacks must accept a null entity.
			return null;
		} catch (final Throwable e) {
			Log.e(TAG, e.toString(), e);
			return null;
		}
	}

	private static String getHashedString(final String str) {
		if (TextUtils.isEmpty(str)) {
			return null;
		}

		MessageDigest digest = null;
		try {
			// "SHA" selects SHA-1, which gives a 20-byte digest.
			digest = MessageDigest.getInstance("SHA"); //$NON-NLS-1$
		} catch (final NoSuchAlgorithmException e) {
			Log.e(TAG, e.toString(), e);
			return null;
		}

		if (digest != null) {
			try {
				digest.update(str.getBytes("UTF-8")); //$NON-NLS-1$
				final byte[] bytes = digest.digest();
				final StringBuilder sb = new StringBuilder();
				for (int j = 0; j < bytes.length; j++) {
					// Each byte is masked to 0..255 and written without zero padding, so 0x0A
					// becomes "a" and the result can be shorter than 40 characters.
					sb.append(Integer.toHexString(bytes[j] & MASK));
				}
				return sb.toString();
			} catch (final UnsupportedEncodingException e) {
				Log.e(TAG, e.toString(), e);
				return null;
			}
		} else {
			return null;
		}
	}

	private void addAuthToken(final Map<String, Object> params) {
		// A token supplied by the caller is kept, and only a missing one is filled from the stored
		// access token.
		if (params.get("token") != null) {
			return;
		}

		params.put("token", JalanAuth.getAccessToken(mContext.get()));
	}

	public interface Callback<T> {
		void onAuthJsonTaskFinished(ResponseEntity<T> responseEntity);
	}
}
