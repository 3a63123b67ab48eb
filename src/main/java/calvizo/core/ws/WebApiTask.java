package calvizo.core.ws;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import calvizo.core.exception.R2TimeoutException;
import calvizo.core.exception.R2WebApiTaskException;
import calvizo.core.util.ConfigUtil;
import calvizo.core.util.HttpClientUtil;
import calvizo.core.util.HttpClientUtil.OnHttpClientListener;
import calvizo.core.util.KeyValue;
import calvizo.core.util.UrlBuilderUtil;

/**
 * <h5><strong><span style="color: red;">DEPRECATED</span></strong></h5>
 * 
 * This is a background task to connect and parse web APIs.
 * 
 * <p>
 * ERROR_CODE definition<br />
 * 1XX: WebApiTask/.Util/.Exception<br />
 * 2XX: Custom WebApiTask<br />
 * 3XX: Custom WebApiTask<br />
 * </p>
 * 
 * <p>
 * Example:
 * <pre class="prettyprint">final TaskCallback<String> taskCallback = new TaskCallback<String>() {
 * 
 *  public void onSuccess(String str) { ...(onSuccess codes)... }
 *  public void onError(int errorCode) { ...(onError codes)... }
 *  public void onCancelled() { ...(onCancelled codes)... }
 *  
 *  }, 
 *  parseCallback = new ParseCallback<String>() {
 * 
 *  public String parse(String str) { ...(parse codes)... }	
 *  public int getErrorCode() { ...(getErrorCode codes)... }
 *  
 *  };
 * 
 *  final WebApiTask&lt;String&gt; task = WebApiTask.getInstance().withContext(context).withTaskCallback(taskCallback).withParser(parseCallback).withMethod("get");
 *  task.execute(baseUrl);

 *  or
 *  
 *  final WebApiTask&lt;String&gt; task = WebApiTask.getInstance().withContext(context).withTaskCallback(taskCallback).withParser(parseCallback).withMethod("post");
 *  task.addParam("param1", "value1");
 *  task.addParam("param2", "value2");
 *  task.execute(baseUrl);
 * </pre>
 * </p>
 * 
 * @param <T> A class for parsed data from a server.
 */
@Deprecated
@TargetApi(Build.VERSION_CODES.DONUT)
public class WebApiTask<T> extends AsyncTask<String, Void, T> {
	
	/**
	 * The context of the running task, held per thread.
	 */
	protected static final ThreadLocal<Context> sLocalContext = new ThreadLocal<Context>();
	
	/**
	 * A value for no error.(Is equal to 0)
	 */
	public static final int ERROR_NOTHING = 0;
	
	/**
	 * A value for network error which occurred in connecting server. Check your network connection state.(Is equal to -101)
	 */
	public static final int ERROR_NETWORK = -101;
	
	/**
	 * A value for unknown error. Check your code whether it is valid or not.(Is equal to -102)
	 */
	public static final int ERROR_UNKNOWN = -102;
	
	/**
	 * A value for web api error which occurred in processing API. Check API state.(Is equal to -103)
	 */
	public static final int ERROR_API = -103;
	
	/**
	 * A value for parsing error which occurred in parsing. Check parsing code.(Is equal to -104)
	 */
	public static final int ERROR_PARSE = -104;
	
	/**
	 * A value for connection timeout which occurred in connecting server. Check your network connection state.(Is equal to -105)
	 */
	public static final int ERROR_CONNECT_TIMEOUT = -105;
	
	/**
	 * A context.
	 */
	protected Context mContext;
	
	/**
	 * Wrapper object for application callback methods.
	 */
	protected TaskCallback<T> mCallback;
	
	/**
	 * A method name.
	 */
	protected String mMethod = "get";
	
	/**
	 * Parsing callback instance.
	 */
	protected ParseCallback<T> mParser;
	
	/**
	 * Request parameters in url format.
	 */
	protected List<KeyValue<String, String>> mParams;
	
	/**
	 * Request headers.
	 */
	protected Map<String, String> mHeaders;
	
	/**
	 * Response charset.
	 */
	protected String mResponseCharset = "UTF-8";
	
	/**
	 * Url encode.
	 */
	protected String mUrlEncode = "UTF-8";
	
	/**
	 * Error code.
	 */
	protected int mErrorCode;
	
	/**
	 * Flag to ignore http client cache.
	 */
	protected boolean mIgnoreCache;
	
	/**
	 * Http client listener.
	 */
	protected OnHttpClientListener mListener;
	
	/**
	 * A callback definition class.
	 */
	public static interface TaskCallback<T> {
		
		/**
		 * Called when task is done.
		 */
		public void onSuccess(T data);
		
		/**
		 * Called when task is cancelled.
		 */
		public void onCancelled();
		
		/**
		 * Called when error is occurred.
		 * @param errorCode An error code.
		 */
		public void onError(int errorCode);
		
	}
	
	/**
	 * A parse callback definition class.
	 */
	public static interface ParseCallback<T> {
		
		/**
		 * Parse receive data in this method.
		 * @param body A string data.
		 * @return data parsed object which must be same kind of TaskCallback's object.
		 */
		public T parse(String body);
		
		/**
		 * Returns custom error code.
		 * @return error code.
		 */
		public int getErrorCode();
	}
	
	/**
	 * Default Constructor.
	 */
	public WebApiTask() {
	}
	
	/**
	 * Constructor.
	 */
	public WebApiTask(Context context, TaskCallback<T> taskCallback, ParseCallback<T> parse) {
		mContext = context;
		mCallback = taskCallback;
		mParser = parse;
	}
	
	/**
	 * Creates an instance of WebApiTask.
	 */
	public static <T> WebApiTask<T> getInstance() {
		return new WebApiTask<T>();
	}
	
	/**
	 * Returns context.
	 */
	public static Context getContext() {
		// Non-null only while doInBackground, onPostExecute or onCancelled runs on the calling
		// thread; null anywhere else.
		return sLocalContext.get();
	}
	
	/**
	 * Sets task callback to this task.
	 */
	public WebApiTask<T> withTaskCallback(TaskCallback<T> taskCallback) {
		mCallback = taskCallback;
		return this;
	}
	
	/**
	 * Sets parser callback to this task.
	 */
	public WebApiTask<T> withParser(ParseCallback<T> parse) {
		mParser = parse;
		return this;
	}
	
	/**
	 * Sets http client listener to this task.
	 */
	public WebApiTask<T> withHttpClientListener(OnHttpClientListener listener) {
		mListener = listener;
		return this;
	}
	
	/**
	 * Sets context to this task.
	 */
	public WebApiTask<T> withContext(Context context) {
		mContext = context;
		return this;
	}
	
	/**
	 * Adds parameter.
	 * @param key parameter key
	 * @param value parameter value
	 */
	public WebApiTask<T> addParam(String key, String value) {
		if(mParams == null) {
			mParams = new ArrayList<KeyValue<String,String>>();
		}
		mParams.add(new KeyValue<String, String>(key, value));
		return this;
	}
	
	/**
	 * Adds parameters.
	 * @param params a KeyValue list
	 */
	public WebApiTask<T> addParams(List<KeyValue<String, String>> params) {
		if(mParams == null) {
			// The given list is kept, not copied, so later addParam calls add to the caller's
			// list.
			mParams = params;
		}
		else {
			mParams.addAll(params);
		}
		return this;
	}
	
	/**
	 * Adds header.
	 * @param key header name
	 * @param value header value
	 */
	public WebApiTask<T> addHeader(String key, String value) {
		if(mHeaders == null) {
			mHeaders = new HashMap<String, String>();
		}
		// A repeated key replaces the earlier value, so each header name is sent once.
		mHeaders.put(key, value);
		return this;
	}
	
	/**
	 * Sets method type to mMethod.
	 * @param method String
	 */
	public WebApiTask<T> withMethod(String method) {
		mMethod = method;
		return this;
	}
	
	/**
	 * Sets response character set to {@link #mResponseCharset}.
	 * @param responseCharset String
	 */
	public WebApiTask<T> withResponseCharset(String responseCharset) {
		mResponseCharset = responseCharset;
		return this;
	}
	
	/**
	 * Sets url encode type to {@link #mUrlEncode}.
	 * @param encode String
	 */
	public WebApiTask<T> withUrlEncode(String encode) {
		mUrlEncode = encode;
		return this;
	}
	
	/**
	 * Sets {@link #mIgnoreCache} to ignore/not-ignore httpclient cache.
	 * @param ignore true to ignore the cache
	 */
	public WebApiTask<T> withIgnoreCache(boolean ignore) {
		mIgnoreCache = ignore;
		return this;
	}
	
	// Life cycle
	protected void onPreExecute() {
		// This section needs to check every component is initialized.
		if(mContext == null || mCallback == null || mParser == null) {
			if(ConfigUtil.isDebug()) {
				Log.w("r2core", "WebApiTask is not initialized. The instances of mContext, mCallback and mParser are required when using this class.");
			}
			// Runs on the thread that calls execute, so a missing context, callback or parser
			// fails there before any background work.
			throw new IllegalArgumentException("WebApiTask is not initialized. The instances of mContext, mCallback and mParser are required when using this class.");
		}
	}
	
	/**
	 * Core action like network, parsing, etc of this method.
	 * @param params String
	 */
	protected T doInBackground(String... params) {
		// Set on the worker thread so parsers and listeners can reach the context through
		// getContext(); removed in finally.
		sLocalContext.set(mContext);
		// Only the first URL is used; further arguments are ignored.
		String baseUrl = params[0];
		try {
			String body;
			// The method match is exact and case-sensitive: only "get" adds parameters to the
			// query string; any other value, including "GET", takes the POST path.
			if(mMethod.equals("get") && mParams != null && !mParams.isEmpty()) {
				UrlBuilderUtil.UrlBuilder urlBuilder = UrlBuilderUtil.build(baseUrl, mUrlEncode);
				for(KeyValue<String, String> param : mParams) {
					urlBuilder.append(param.key, param.value);
				}
				baseUrl = urlBuilder.toUrlString();
			}
			
			// A listener set through withHttpClientListener replaces these defaults, so POST
			// parameters reach the server only through the default listener.
			if(mListener == null) {
				if(mMethod.equals("get")) {
					mListener = new HttpClientUtil.OnGetRequestListener();
				}
				else {
					mListener = new HttpClientUtil.OnPostRequestListener(mParams);
				}
			}
			OnHttpClientListenerWrapper wrapper = new OnHttpClientListenerWrapper(mListener, mHeaders); 
			body = HttpClientUtil.getContentAsString(baseUrl, mResponseCharset, wrapper, mIgnoreCache);

			// This section needs to check the body is not empty.
			if(TextUtils.isEmpty(body)) {
				mErrorCode = ERROR_NETWORK;
				return null;
			}
			
			return mParser.parse(body);
		}
		catch(R2WebApiTaskException apie) {
			// Keeps the exception's own code, so task-specific codes reach onError unchanged.
			mErrorCode = apie.getErrorCode();
		}
		catch(Exception e) {
			boolean isTimedOutException = false;
			if(e instanceof R2TimeoutException) {
				isTimedOutException = true;
			}
			
			if(isTimedOutException) {
				mErrorCode = ERROR_CONNECT_TIMEOUT;
				
				if(ConfigUtil.isDebug()) {
					Log.w("r2core", "Connection timed out.", e);
				}
			}
			else {
				mErrorCode = ERROR_UNKNOWN;
			}
						
			if(ConfigUtil.isDebug()) {
				Log.w("r2core", "WebApiTask error.", e);
			}
		}
		finally { // Resets Thread Local Value
			sLocalContext.remove();
		}
		
		// Every error path returns null; onPostExecute decides success or failure from mErrorCode,
		// not from the result.
		return null;
	}
	
	/**
	 * Result action, above doInBackground returns result of doInBackground.
	 * @param body passed object or null
	 */
	protected void onPostExecute(T body) {
		sLocalContext.set(mContext);
		try {
			// A task error takes precedence; the parser's own error code is checked only when the
			// request and parse raised none.
			if(mErrorCode != ERROR_NOTHING) {
				mCallback.onError(mErrorCode);
				return;
			}
			else if(mParser.getErrorCode() != ERROR_NOTHING) {
				mCallback.onError(mParser.getErrorCode());
				return;
			}
			mCallback.onSuccess(body);
		}
		finally { // Resets Thread Local Value
			sLocalContext.remove();
		}
		
	}
	
	/**
	 * Called when a task is cancelled.
	 */
	protected void onCancelled() {
		sLocalContext.set(mContext);
		try {
			// Set around the callback for the same reason as in doInBackground; removed in finally
			// so the thread keeps no context.
			super.onCancelled();
			mCallback.onCancelled();
		}
		finally { // Resets Thread Local Value
			sLocalContext.remove();
		}
	}
	
	private static class OnHttpClientListenerWrapper implements OnHttpClientListener {
		OnHttpClientListener parent;
		Map<String, String> headers;
		
		OnHttpClientListenerWrapper(OnHttpClientListener parent, Map<String, String> headers) {
			this.parent = parent;
			this.headers = headers;
		}
		
		public Request onCreateRequest(String baseUrl) {
			Request request = parent.onCreateRequest(baseUrl);
			// Headers from addHeader are appended, so a name the listener already set ends up sent
			// twice.
			if(headers != null && !headers.isEmpty()) {
				for(Map.Entry<String, String> entry : headers.entrySet()) {
					// Requests are immutable, so keep the rebuilt one
					request = request.newBuilder().addHeader(entry.getKey(), entry.getValue()).build();
				}
			}
			return request;
		}
		
		public InputStream onCreateResponseStream(Response response) throws IOException {
			return parent.onCreateResponseStream(response);
		}

		public boolean onStatusCheck(int statusCode) {
			return parent.onStatusCheck(statusCode);
		}
		
	}
}
