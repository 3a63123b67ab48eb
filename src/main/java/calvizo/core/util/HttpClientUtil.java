/*
 * Fetches a URL with OkHttp and writes the response body to an output stream, optionally serving
 * and refilling per-URL-pattern byte caches for GET requests. Each fetch method ends in the
 * five-argument toStream. There, a listener builds the request, decides which status codes pass
 * and opens the body stream, while an optional StreamHandler copies the bytes and counts them. The
 * client is the one set for the current thread if present, else one lazily created shared client.
 * The last status code is kept per thread for getStatusCode, and HttpClientContext offers a
 * builder over the same call.
 */
package calvizo.core.util;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.Log;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;
import com.squareup.okhttp.internal.Util;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import okio.Buffer;

import calvizo.core.cache.Cache;
import calvizo.core.exception.R2HttpResponseStatusException;
import calvizo.core.exception.R2IOException;
import calvizo.core.exception.R2SystemException;
import calvizo.core.exception.R2TimeoutException;

/**
 * Static-only helper; the protected constructor keeps code outside the package and subclasses from
 * instantiating it.
 */
@Deprecated
@TargetApi(Build.VERSION_CODES.DONUT)
public class HttpClientUtil {

	private static final String HTTP_GET = "GET";

	private static final MediaType MEDIA_TYPE_UTF_8 = MediaType.parse("UTF-8");

	/**
	 * Per-thread client override, set and removed by setHttpClient; when present it takes priority
	 * over sHttpClient.
	 */
	private static final ThreadLocal<OkHttpClient> sHttpClientLocal = new ThreadLocal<OkHttpClient>();

	/**
	 * Status code of the latest toStream call on the current thread: 0 until a response arrives or
	 * when the call fails first, 200 on a cache hit, otherwise the real response code.
	 */
	private static final ThreadLocal<Integer> statusCodeLocal = new ThreadLocal<Integer>();

	/**
	 * Shared fallback client, created once by createOkHttpClient; volatile so the unlocked null
	 * check in getHttpClient sees the assignment made under the lock.
	 */
	private static volatile OkHttpClient sHttpClient;

	/**
	 * Registered caches in registration order; toStream uses the first holder whose pattern
	 * matches the whole URL.
	 */
	private static final ArrayList<CacheHolder> sCacheHolderList = new ArrayList<CacheHolder>();

	static final int HTTP_STATUS_OK = 200;
	
	static final int HTTP_STATUS_CREATED = 201;
	
	/**
	 * Strategy that toStream calls in this order: onCreateRequest, then onStatusCheck with the
	 * response code, then onCreateResponseStream only if the status passed.
	 */
	public static interface OnHttpClientListener {

		Request onCreateRequest(String url);

		InputStream onCreateResponseStream(Response response) throws IOException;

		boolean onStatusCheck(int statusCode);
	}

	/**
	 * Listener used when none is given: a plain GET that succeeds only on 200.
	 */
	public static class OnGetRequestListener implements OnHttpClientListener {

		@Override
		public Request onCreateRequest(String url) {
			return new Request.Builder().url(url).build();
		}

		@Override
		public InputStream onCreateResponseStream(Response response)
				throws IOException {
			return response.body().byteStream();
		}

		@Override
		public boolean onStatusCheck(int statusCode) {
			return statusCode == HTTP_STATUS_OK;
		}

		/**
		 * Called with the call before it is executed, so it can be canceled while it runs.
		 */
		public void onCreateCall(Call call) {
		}

	}

	public static class OnPostRequestListener implements OnHttpClientListener {

		protected RequestBody mRequestBody;

		public OnPostRequestListener() {
		}

		public OnPostRequestListener(RequestBody body) {
			mRequestBody = body;
		}

		/**
		 * POSTするパラメータのマップから生成。 マップの順序は問わない。 シリアライズ時にキーのヌル チェックはしない。
		 */
		public OnPostRequestListener(Map<String, String> params)
				throws R2SystemException {
			// A null or empty map leaves mRequestBody null, so onCreateRequest sends an empty
			// body.
			if (params != null && !params.isEmpty()) {

				FormEncodingBuilder builder = new FormEncodingBuilder();

				for (Map.Entry<String, String> param : params.entrySet()) {
					builder.add(param.getKey(), param.getValue());
				}

				mRequestBody = builder.build();
			}
		}

		/**
		 * POSTするパラメータから生成。 パラメータの順序が保持される。 シリアライズ時にキーのヌル チェックはしない。
		 */
		public OnPostRequestListener(List<KeyValue<String, String>> params) {
			if (params != null && !params.isEmpty()) {

				FormEncodingBuilder builder = new FormEncodingBuilder();
				for (KeyValue<String, String> kv : params) {
					builder.add(kv.key, kv.value);
				}

				mRequestBody = builder.build();
			}
		}

		@Override
		public Request onCreateRequest(String url) {
			// OkHttp requires a body for POST, so a zero-byte body with no media type is sent when
			// no parameters were given.
			return new Request.Builder().url(url).post(mRequestBody != null
					? mRequestBody : RequestBody.create(null, new byte[0])).build();
		}

		@Override
		public InputStream onCreateResponseStream(Response response)
				throws IOException {
			return response.body().byteStream();
		}

		@Override
		public boolean onStatusCheck(int statusCode) {
			// POST also accepts 201; any other code, e.g. 204, fails the check and toStream throws
			// R2HttpResponseStatusException.
			return statusCode == HTTP_STATUS_OK || statusCode == HTTP_STATUS_CREATED;
		}

	}

	public static class OnFilePostRequestListener implements
			OnHttpClientListener {

		protected RequestBody mRequestBody;

		public OnFilePostRequestListener(Map<String, String> params,
				Map<String, File> files) throws R2SystemException {
			// The multipart body is built even when both maps are null or empty.
			MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM);
			
			if (params != null && !params.isEmpty()) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					builder.addFormDataPart(entry.getKey(), entry.getValue());
				}
			}
			
			if (files != null && !files.isEmpty()) {
				for (Map.Entry<String, File> entry : files.entrySet()) {
					File file = entry.getValue();
					// Each file becomes a part named by its map key, with the file's own name as
					// the filename; OkHttp reads the file when the body is written, not here.
					builder.addFormDataPart(entry.getKey(), file.getName(), RequestBody.create(
							MEDIA_TYPE_UTF_8, file));
				}
			}
			
			mRequestBody = builder.build();
		}

		@Override
		public Request onCreateRequest(String url) {
			return new Request.Builder().url(url).post(mRequestBody).build();
		}

		@Override
		public InputStream onCreateResponseStream(Response response)
				throws IOException {
			return response.body().byteStream();
		}

		@Override
		public boolean onStatusCheck(int statusCode) {
			return statusCode == HTTP_STATUS_OK || statusCode == HTTP_STATUS_CREATED;
		}

	}

	/**
	 * Copies the response body for toStream and counts the bytes; subclasses can override
	 * beforeWrite to track progress against mContentLength.
	 */
	public static class StreamHandler {

		/**
		 * Stays -1 until init runs, and stays -1 when the response has no body.
		 */
		protected long mContentLength = -1L;

		protected long mTotalSize = 0L;

		/**
		 * Called by toStream after the status check passes and before drain, so the length is
		 * known before the first beforeWrite.
		 */
		public void init(Response response) throws IOException {
			ResponseBody body = response.body();
			if (body != null) {
				mContentLength = body.contentLength();
			}
		}

		public void drain(InputStream in, OutputStream out)
				throws R2SystemException {
			BufferedOutputStream bufferedOut;

			// Reuses a caller's buffered stream rather than wrapping it a second time.
			if (out instanceof BufferedOutputStream) {
				bufferedOut = ((BufferedOutputStream) out);
			} else {
				bufferedOut = new BufferedOutputStream(out, 4096);
			}

			final byte[] bytes = new byte[4096];
			int len = 0;
			try {
				// For a 10000-byte body read as 4096, 4096 and 1808 bytes, beforeWrite runs three
				// times and mTotalSize ends at 10000.
				while ((len = in.read(bytes)) != -1) {
					beforeWrite(len);
					bufferedOut.write(bytes, 0, len);
				}
				// Flushes but never closes out, which stays owned by the caller; read or write
				// failures surface as R2IOException.
				bufferedOut.flush();
			} catch (IOException e) {
				throw new R2IOException(e);
			}
		}

		/**
		 * offset is the length of the chunk just read, not a position in the stream.
		 */
		protected void beforeWrite(int offset) {
			mTotalSize = mTotalSize + offset;
		}
	}

	/**
	 * One registered cache: URLs fully matching pattern are served from and stored into cache,
	 * with maxAge passed unchanged to each set call.
	 */
	static class CacheHolder {
		Pattern pattern;

		Cache<byte[]> cache;

		long maxAge;
	}

	protected HttpClientUtil() {
	}

	/**
	 * Affects only the calling thread; null removes the override so later calls use the shared
	 * client.
	 */
	public static void setHttpClient(OkHttpClient oHttpClient) {
		if (oHttpClient == null) {
			if (ConfigUtil.isDebug()) {
				Log.d("r2core", "Removed OkHttpClient from ThreadLocal.");
			}
			sHttpClientLocal.remove();
		} else {
			if (ConfigUtil.isDebug()) {
				Log.d("r2core", "Set OkHttpClient into ThreadLocal.");
			}
			sHttpClientLocal.set(oHttpClient);
		}
	}

	/**
	 * Thread-local client first, then the shared one, creating it on first use.
	 */
	public static OkHttpClient getHttpClient() {
		OkHttpClient client = sHttpClientLocal.get();
		if (client != null) {
			if (ConfigUtil.isDebug()) {
				Log.d("r2core", "Used OkHttpClient in ThreadLocal.");
			}
			return client;
		}

		if (sHttpClient == null) {
			createOkHttpClient();
		}

		return sHttpClient;
	}

	/**
	 * Re-checks under the class lock so concurrent first calls create only one shared client.
	 */
	private static synchronized void createOkHttpClient() {
		if (sHttpClient != null) {
			return;
		}
		sHttpClient = new OkHttpClient();
		// Only the connect timeout is configured here.
		sHttpClient.setConnectTimeout(7, TimeUnit.SECONDS);
	}

	public static void toStream(String url, OutputStream out)
			throws R2SystemException {
		toStream(url, out, null);
	}

	public static void toStream(String url, OutputStream out,
			OnHttpClientListener listener) throws R2SystemException {
		toStream(url, out, listener, null);
	}

	static void toStream(String url, OutputStream out,
			OnHttpClientListener listener, StreamHandler streamHandler)
			throws R2SystemException {
		toStream(url, out, listener, streamHandler, false);
	}

	/**
	 * Returns the Call it built; on a cache hit that Call was never executed. When the status
	 * check rejects the response, the body is closed and R2HttpResponseStatusException propagates.
	 * A socket timeout becomes R2TimeoutException, and any other failure is wrapped in
	 * R2SystemException. Every failure path cancels the call first.
	 */
	static Call toStream(String url, OutputStream out,
			OnHttpClientListener listener, StreamHandler streamHandler,
			boolean ignoreCache) throws R2SystemException {
		InputStream in = null;
		Call call = null;
		boolean useCache = false;

		try {
			// Reset first so getStatusCode reports 0 if this call fails before a response arrives.
			statusCodeLocal.set(0);

			if (listener == null) {
				listener = new OnGetRequestListener();
			}

			// The request and Call are built before the cache lookup, so they exist even when the
			// cache answers.
			Request request = listener.onCreateRequest(url);

			call = getHttpClient().newCall(request);
			// Only OnGetRequestListener gets the Call, so a caller can keep it and cancel the
			// request from another thread.
			if (listener instanceof OnGetRequestListener) {
				((OnGetRequestListener) listener).onCreateCall(call);
			}

			if (ConfigUtil.isDebug()) {
				// debug出力
				Log.d("r2core", "送信します。");
				Log.d("r2core", "送信先: " + request.urlString());
				Log.d("r2core",
						"送信内容:" + "\n" + bodyAsString(request.body()));
				final Headers headers = request.headers();
				final int size = headers.size();
				for (int i = 0; i < size; i++) {
					Log.d("r2core",
							"リクエストヘッダ : " + headers.name(i) + "="
									+ headers.value(i));
				}
			}

			CacheHolder holder = null;

			// The cache is consulted only for GET requests and only when ignoreCache is false.
			if (ignoreCache == false && !sCacheHolderList.isEmpty()) {

				// if GET method
				if (HTTP_GET.equals(request.method())) {

					for (CacheHolder h : sCacheHolderList) {
						// matches() needs the whole URL to fit, e.g. the pattern .*\.png matches
						// a/b.png but not a/b.png?x=1.
						if (h.pattern.matcher(url).matches()) {
							byte[] bytes = h.cache.get(url);
							if (bytes != null) {
								ByteArrayInputStream bIn = null;
								try {
									bIn = new ByteArrayInputStream(bytes);
									IOUtil.copy(bIn, out);
									statusCodeLocal.set(HTTP_STATUS_OK);
									if (ConfigUtil.isDebug()) {
										Log.d("r2core",
												"Request URL: Return from cache. url= "
														+ url);
									}
									useCache = true;
									return call;
								} catch (Exception e) {
									if (ConfigUtil.isDebug()) {
										Log.w("r2core", e);
									}
									// A failed replay clears that whole cache and falls through to
									// the network; holder is still set below, so the fresh
									// response refills it.
									h.cache.clear();
								} finally {
									IOUtil.closeQuietly(bIn);
								}
							}
							// The first matching holder ends the search even on a miss, so later
							// patterns are never tried for this URL.
							holder = h;
							break;
						}
					}
				}
			}

			if (ConfigUtil.isDebug()) {
				Log.d("r2core", "Request URL: url= " + url);
			}

			// Blocks the calling thread until the headers arrive.
			Response response = call.execute();
			final int statusCode = response.code();

			statusCodeLocal.set(statusCode);

			// The status is checked before the stream handler runs or the body is read. A rejected
			// status closes the body and throws with the code and message.
			if (!listener.onStatusCheck(statusCode)) {
				Util.closeQuietly(response.body());
				throw new R2HttpResponseStatusException(
						url, statusCode, response.message());
			}

			if (streamHandler != null) {
				streamHandler.init(response);
			}

			in = listener.onCreateResponseStream(response);

			// The body goes straight to out when no cache matched, the cache is bypassed, or a
			// custom listener accepted a code other than 200, e.g. 201.
			if (holder == null || ignoreCache || statusCode != HTTP_STATUS_OK) {
				if (streamHandler == null) {
					IOUtil.copy(in, out);
				} else {
					streamHandler.drain(in, out);
				}
				response.body().close();
			} else {
				// Caching path: the whole body is held in memory, copied to out, and only then
				// stored with the holder's maxAge.
				ByteArrayOutputStream bOut = null;
				ByteArrayInputStream bIn = null;
				try {
					bOut = new ByteArrayOutputStream();
					if (streamHandler == null) {
						IOUtil.copy(in, bOut);
					} else {
						streamHandler.drain(in, bOut);
					}
					response.body().close();

					final byte[] bytes = bOut.toByteArray();
					bIn = new ByteArrayInputStream(bytes);
					IOUtil.copy(bIn, out);
					holder.cache.set(url, bytes, holder.maxAge);
				} catch (Exception e) {
					if (ConfigUtil.isDebug()) {
						Log.w("r2core", e);
					}
					// Rethrown to the handlers below, so a timeout stays an R2TimeoutException.
					throw e;
				} finally {
					IOUtil.closeQuietly(bOut);
					IOUtil.closeQuietly(bIn);
				}
				return call;
			}
		} catch (SocketTimeoutException e) {
			if (call != null) {
				call.cancel();
			}
			throw new R2TimeoutException(e);
		} catch (R2SystemException e) {
			if (call != null) {
				call.cancel();
			}
			throw e;
		} catch (Exception e) {
			if (call != null) {
				call.cancel();
			}
			throw new R2SystemException("Failed to access "
					+ getAccessUriForException(url), e);
		} finally {
			// On a cache hit in is still null; on every other path this closes the body stream the
			// listener opened.
			if (useCache == false) {
				IOUtil.closeQuietly(in);
			}
		}

		return call;
	}

	/**
	 * Outside debug mode, the query string is dropped from messages, e.g. a/b?id=1 becomes a/b;
	 * null passes through unchanged.
	 */
	static String getAccessUriForException(String uriString) {
		String uri = uriString;
		if (!ConfigUtil.isDebug() && uriString != null) {
			int index = uriString.indexOf('?');
			if (index >= 0) {
				uri = uriString.substring(0, index);
			}
		}
		return uri;
	}

	/**
	 * Uses the default GET listener and the cache; the file stream is closed whether the request
	 * succeeds or throws.
	 */
	public static void toFile(String url, File file) throws R2SystemException {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			toStream(url, out);

		} catch (FileNotFoundException e) {
			throw new R2SystemException(e);
		} finally {
			IOUtil.closeQuietly(out);
		}
	}

	public static byte[] getContentAsBytes(String url) throws R2SystemException {
		return getContentAsBytes(url, null);
	}

	public static byte[] getContentAsBytes(String url,
			OnHttpClientListener listener) throws R2SystemException {

		return getContentAsBytes(url, listener, false);
	}

	/**
	 * Collects the whole body in memory; the cache is bypassed only when ignoreCache is true.
	 */
	public static byte[] getContentAsBytes(String url,
			OnHttpClientListener listener, boolean ignoreCache)
			throws R2SystemException {

		ByteArrayOutputStream out = null;
		try {
			out = new ByteArrayOutputStream(4096);
			toStream(url, out, listener, null, ignoreCache);
			return out.toByteArray();
		} finally {
			IOUtil.closeQuietly(out);
		}
	}

	public static String getContentAsString(String url, String encoding)
			throws R2SystemException {

		return getContentAsString(url, encoding, null);
	}

	public static String getContentAsString(String url, String encoding,
			OnHttpClientListener listener) throws R2SystemException {

		return getContentAsString(url, encoding, listener, false);
	}

	public static String getContentAsString(String url, String encoding,
			OnHttpClientListener listener, boolean ignoreCache)
			throws R2SystemException {
		byte[] bytes = getContentAsBytes(url, listener, ignoreCache);

		try {
			// The request has already run when an unsupported encoding is detected here.
			return new String(bytes, encoding);
		} catch (UnsupportedEncodingException e) {
			throw new R2SystemException("Unsupported encoding: " + encoding, e);
		}
	}

	/**
	 * Registration is silently skipped for a blank pattern, a null cache or a maxAge of zero or
	 * less.
	 */
	public static void addCache(String urlPattern, Cache<byte[]> cache,
			long maxAge) {
		if (StringUtil.isNotBlank(urlPattern) && cache != null && maxAge > 0) {
			CacheHolder holder = new CacheHolder();
			holder.pattern = Pattern.compile(urlPattern);
			holder.cache = cache;
			holder.maxAge = maxAge;

			sCacheHolderList.add(holder);
		}
	}

	/**
	 * Returns 0 when no toStream call has run on this thread yet.
	 */
	public static int getStatusCode() {
		Integer statusCode = statusCodeLocal.get();
		return statusCode == null ? 0 : statusCode.intValue();
	}

	public static HttpClientContext uri(String uri) {
		return new HttpClientContext(uri);
	}

	/**
	 * Builder over toStream: fields set through the with... methods are used by execute, and unset
	 * ones fall back to toStream's defaults.
	 */
	public static class HttpClientContext {

		protected String mUri;

		protected OnHttpClientListener mListener;

		protected OutputStream mOut;

		protected OkHttpClient mHttpClient;

		protected boolean mIgnoreCache = false;

		protected StreamHandler mStreamHandler;

		public HttpClientContext(String uri) {
			mUri = uri;
		}

		public HttpClientContext onHttpClientListener(OnHttpClientListener listener) {
			mListener = listener;
			return this;
		}

		public HttpClientContext withOutputStream(OutputStream out) {
			mOut = out;
			return this;
		}

		public HttpClientContext withHttpClient(OkHttpClient client) {
			mHttpClient = client;
			return this;
		}

		public HttpClientContext withIgnoreCache(boolean ignoreCache) {
			mIgnoreCache = ignoreCache;
			return this;
		}

		public HttpClientContext withStreamHandler(StreamHandler streamHandler) {
			mStreamHandler = streamHandler;
			return this;
		}

		/**
		 * execute 's wrapper method.
		 * 
		 * @return response body decoded with the given charset (UTF-8 if null)
		 * @throws R2SystemException
		 */
		public String getString(String charset) throws R2SystemException {
			try {
				String checkCharset = charset;
				if (checkCharset == null) {
					checkCharset = "UTF-8";
				}
				// A null charset falls back to UTF-8; any non-R2 failure, including decoding, is
				// wrapped in R2SystemException.
				return new String(getBytes(), checkCharset);
			} catch (R2SystemException e) {
				throw e;
			} catch (Exception e) {
				throw new R2SystemException(e);
			}
		}

		/**
		 * Returns null when an output stream was supplied through withOutputStream, since the body
		 * was written there instead.
		 */
		public byte[] getBytes() throws R2SystemException {
			ByteArrayOutputStream bOut = null;

			// Setting mOut here means execute will not create its own buffer, so the bytes land in
			// bOut.
			if (mOut == null) {
				bOut = new ByteArrayOutputStream(4096);
				mOut = bOut;
			}

			try {
				execute();
				return bOut == null ? null : bOut.toByteArray();
			} catch (R2SystemException e) {
				throw e;
			} catch (Exception e) {
				throw new R2SystemException(e);
			} finally {
				IOUtil.closeQuietly(bOut);
			}
		}

		public Call execute() throws R2SystemException {
			
			if (mHttpClient != null) {
				// The client is placed in the thread-local slot only for the duration of this
				// call.
				HttpClientUtil.setHttpClient(mHttpClient);
			}
			
			ByteArrayOutputStream bOut = null;

			if (mOut == null) {
				bOut = new ByteArrayOutputStream(4096);
				mOut = bOut;
			}

			try {
				return HttpClientUtil.toStream(mUri, mOut, mListener,
						mStreamHandler, mIgnoreCache);
			} catch (R2SystemException e) {
				throw e;
			} catch (Exception e) {
				throw new R2SystemException(e);
			} finally {
				IOUtil.closeQuietly(bOut);
				// Removes the thread-local client afterward, so later calls on this thread use the
				// shared client.
				if (mHttpClient != null) {
					HttpClientUtil.setHttpClient(null);
				}
			}
		}
	}

	/**
	 * Used only for debug logging: it writes the request body into a buffer and decodes it as
	 * UTF-8, returning null for bodiless requests such as GET.
	 */
	private static String bodyAsString(RequestBody body) {
		if (body == null) {
			return null;
		}

		try {
			final Buffer buffer = new Buffer();
			body.writeTo(buffer);
			return buffer.readString(Util.UTF_8);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
