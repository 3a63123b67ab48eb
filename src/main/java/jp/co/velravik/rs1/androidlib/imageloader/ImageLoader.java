package jp.co.velravik.rs1.androidlib.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.ViewGroup;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.HttpStatus;
import ch.boye.httpclientandroidlib.HttpVersion;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import ch.boye.httpclientandroidlib.conn.params.ConnManagerParams;
import ch.boye.httpclientandroidlib.conn.params.ConnPerRouteBean;
import ch.boye.httpclientandroidlib.conn.scheme.PlainSocketFactory;
import ch.boye.httpclientandroidlib.conn.scheme.Scheme;
import ch.boye.httpclientandroidlib.conn.scheme.SchemeRegistry;
import ch.boye.httpclientandroidlib.conn.ssl.SSLSocketFactory;
import ch.boye.httpclientandroidlib.entity.BufferedHttpEntity;
import ch.boye.httpclientandroidlib.params.BasicHttpParams;
import ch.boye.httpclientandroidlib.params.HttpConnectionParams;
import ch.boye.httpclientandroidlib.params.HttpProtocolParams;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import jp.co.velravik.rs1.androidlib.commons.HttpUtils;
import jp.co.velravik.rs1.androidlib.commons.IOUtils;

/**
 * Task that downloads one image to a file and hands the bitmap to an ImageLoaderHandler. Every
 * instance runs on the shared three-thread pool.
 */
public final class ImageLoader implements Runnable {
	/** ログ用タグ */
	private static final String LOG_TAG = "ImageLoader";

	/**
	 * デフォルトのスレッドプールサイズ
	 */
	private static final int DEFAULT_POOL_SIZE = 3;

	/**
	 * 画像読み込み用スレッドプール
	 */
	private static ThreadPoolExecutor sExecutor = (ThreadPoolExecutor) Executors.newFixedThreadPool(DEFAULT_POOL_SIZE);

	/**
	 * HTTP のデフォルトポート
	 */
	private static final int DEFAULT_PORT = 80;

	/**
	 * HTTPS のデフォルトポート
	 */
	private static final int SECURE_SCHEME_PORT = 443;

	/**
	 * HTTPS のスキーム名
	 */
	private static final String SECURE_SCHEME_NAME = "https";

	/**
	 * {@link ImageLoaderHandler} のインスタンス
	 */
	private ImageLoaderHandler mHandler;

	/**
	 * 画像の保存場所
	 */
	private File mFile;

	/**
	 * ダウンロードの要否
	 */
	private final boolean mDownload;

	/**
	 * 画像の表示幅
	 */
	private final int mWidth;

	/**
	 * 画像の表示高さ
	 */
	private final int mHeight;

	/**
	 * Queues the request and returns at once. With three threads, a fourth request waits in the
	 * pool's queue until a thread is free.
	 */
	public static void load(final ImageLoaderHandler handler, final File file, final boolean enabled,
			final ViewGroup.LayoutParams layoutParams) {
		sExecutor.execute(new ImageLoader(handler, file, enabled, layoutParams));
	}

	private ImageLoader(final ImageLoaderHandler handler, final File file, final boolean enabled,
			final ViewGroup.LayoutParams layoutParams) {
		mHandler = handler;
		mFile = file;
		mDownload = enabled;
		// MATCH_PARENT and WRAP_CONTENT are negative, so only explicit pixel sizes can enable
		// scaling later.
		mWidth = layoutParams.width;
		mHeight = layoutParams.height;
	}

	/**
	 * 画像のダウンロードタスクを実行します。
	 */
	@Override
	public void run() {
		// Scaling needs both sizes to be positive. Otherwise the bitmap decoded from the
		// downloaded bytes is used as is.
		final boolean scale = mWidth > 0 && mHeight > 0;
		Bitmap bmp = null;
		if (mDownload) {
			bmp = download();
		}
		// When scaling, the file is decoded even if mDownload is false, so a file saved by an
		// earlier task is reused.
		notify(scale ? scale(mFile.getAbsolutePath()) : bmp);

		// Drops the references this task holds once the result has been sent.
		mHandler = null;
		mFile = null;
	}

	/**
	 * 画像をダウンロードします。
	 * 
	 * @return ダウンロードした {@link Bitmap}
	 */
	private Bitmap download() {
		try {
			final byte[] image = retrieve();
			// createNewFile returns false when the file already exists. The existing file is then
			// kept and not overwritten.
			if (mFile.createNewFile()) {
				mFile.deleteOnExit();
				final BufferedOutputStream out =
						new BufferedOutputStream(new FileOutputStream(mFile), 8192);
				try {
					out.write(image);
					out.flush();
				} finally {
					IOUtils.closeQuietly(out);
				}
			}
			// When scaling, null is returned here because run decodes the file instead of these
			// bytes.
			return (mWidth > 0 && mHeight > 0) ? null : getBitmap(image);
		} catch (final Throwable e) {
			fileDelete();
			return null;
		}
	}

	/**
	 * 画像を取得します。
	 * 
	 * @return 画像のバイナリ配列
	 * @throws IOException
	 *             入出力例外が発生した場合
	 */
	private byte[] retrieve() throws IOException {
		final HttpGet httpGet = new HttpGet(mHandler.mURL);
		try {
			final HttpResponse response = sHttpClient.execute(httpGet);
			Log.d(LOG_TAG, "[" + response.getStatusLine().getStatusCode() + "] " + mHandler.mURL);
			// Any status other than 200 yields null, and no body is read.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				httpGet.abort();
				return null;
			}
			if (response.getEntity() != null) {
				// Buffers the whole body in memory before it is copied to a byte array.
				final BufferedHttpEntity entity = new BufferedHttpEntity(response.getEntity());
				try {
					final InputStream in = entity.getContent();
					try {
						return IOUtils.toByteArray(in);
					} finally {
						IOUtils.closeQuietly(in);
					}
				} finally {
					// Consuming the entity frees the connection. The client allows only two
					// connections, so a skipped release would stall other loaders.
					entity.consumeContent();
				}
			} else {
				return null;
			}
		} catch (final Throwable t) {
			// Aborting releases the connection that the failed request held.
			httpGet.abort();
			fileDelete();
			return null;
		}
	}

	/**
	 * 画像ファイルを削除します。
	 */
	private void fileDelete() {
		try {
			mFile.delete();
		} catch (final Throwable th) {
			Log.w(LOG_TAG, th.getMessage(), th);
		}
	}

	/**
	 * Handler に画像データを通知します。
	 * 
	 * @param bmp
	 *            画像データ
	 */
	private void notify(final Bitmap bmp) {
		final Bundle data = new Bundle();
		data.putParcelable(ImageLoaderHandler.KEY, bmp);
		final Message message = new Message();
		message.what = ImageLoaderHandler.ID;
		message.setData(data);
		// Sent even when bmp is null, so the handler receives exactly one message per task.
		mHandler.sendMessage(message);
	}

	/**
	 * 表示サイズに合わせて縮小した画像を読み込みます。
	 */
	private Bitmap scale(final String filePath) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the image size into outWidth and outHeight. No pixels are
		// allocated.
		options.inJustDecodeBounds = true;
		getBitmap(filePath, options);
		// Example: a 1000x800 image for a 200x200 view gives ratios 5 and 4. The smaller one, 4,
		// becomes the sample size, so neither side (250x200) falls below the view.
		if (options.outWidth > mWidth || options.outHeight > mHeight) {
			int scale = 0;
			if (options.outWidth > mWidth) {
				scale = options.outWidth / mWidth;
			}
			if (options.outHeight > mHeight) {
				final int _scale = options.outHeight / mHeight;
				if (scale > _scale) {
					scale = _scale;
				}
			}

			if (scale != 0) {
				options.inDither = true;
				options.inSampleSize = scale;
			}
		}
		// The second pass decodes the pixels with the sample size chosen above.
		options.inJustDecodeBounds = false;
		try {
			return getBitmap(filePath, options);
		} catch (final Throwable th) {
			Log.w(LOG_TAG, th.getMessage(), th);
			return null;
		}
	}

	/**
	 * 指定した画像ファイルを読み込みピットマップイメージを作成します。
	 * 
	 * @param file
	 *            画像ファイル
	 * @return ビットマップイメージ
	 */
	public static Bitmap getBitmap(final File file) {
		try {
			final BufferedInputStream in =
					new BufferedInputStream(new FileInputStream(file), 8192);
			try {
				return getBitmap(IOUtils.toByteArray(in));
			} finally {
				IOUtils.closeQuietly(in);
			}
		} catch (final Throwable th) {
			Log.w(LOG_TAG, th.getMessage(), th);
			return null;
		}
	}

	/**
	 * 指定した画像のバイナリ配列からピットマップイメージを作成します。
	 * 
	 * @param bytes
	 *            イメージのバイナリ配列
	 * @return ビットマップイメージ
	 */
	public static Bitmap getBitmap(final byte[] bytes) {
		// All decodes across the pool threads are serialized on this lock. bytes must not be null,
		// because its length is read before the try.
		synchronized (sSkiaWaitLock) {
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPurgeable = true;
			try {
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
			} catch (final Throwable th) {
				Log.w(LOG_TAG, th.getMessage(), th);
				return null;
			}
		}
	}

	/**
	 * 指定したパスの画像ファイルを読み込みピットマップイメージを作成します。
	 * 
	 * @param filePath
	 *            画像ファイルのパス
	 * @param options
	 *            {@link BitmapFactory.Options}
	 * @return ビットマップイメージ
	 */
	public static Bitmap getBitmap(final String filePath, final BitmapFactory.Options options) {
		synchronized (sSkiaWaitLock) {
			// This writes into the caller's options object.
			options.inPurgeable = true;
			try {
				return BitmapFactory.decodeFile(filePath, options);
			} catch (final Throwable th) {
				Log.w(LOG_TAG, th.getMessage(), th);
				return null;
			}
		}
	}

	private static final HttpClient sHttpClient;

	private static final Object sSkiaWaitLock = new Object();

	static {
		final BasicHttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		// Waits up to 7 s to connect and up to 30 s between reads of the response.
		HttpConnectionParams.setConnectionTimeout(params, 7 * 1000);
		HttpConnectionParams.setSoTimeout(params, 30 * 1000);
		HttpConnectionParams.setTcpNoDelay(params, true);
		ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(2));
		// Only two connections are allowed in total while the pool has three threads. A third
		// request can therefore wait up to 30 s, the timeout set next, for a free connection.
		ConnManagerParams.setMaxTotalConnections(params, 2);
		ConnManagerParams.setTimeout(params, 30 * 1000L);

		final SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", DEFAULT_PORT, PlainSocketFactory
				.getSocketFactory()));
		registry.register(new Scheme(SECURE_SCHEME_NAME, SECURE_SCHEME_PORT, SSLSocketFactory.getSocketFactory()));

		sHttpClient = HttpUtils.getHttpClient(null, params, registry);
	}

}
