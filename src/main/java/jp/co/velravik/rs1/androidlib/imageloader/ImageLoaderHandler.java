package jp.co.velravik.rs1.androidlib.imageloader;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

/**
 * 画像ダウンロード通知用ハンドラーです。
 */
public class ImageLoaderHandler extends Handler {

	/**
	 * メッセージ ID
	 */
	public static final int ID = 0;

	/**
	 * メッセージ {@link android.os.Bundle} のキー
	 */
	public static final String KEY = "com.orangesignal.android.commons.bitmap";

	/**
	 * このイメージでダウンロードする際の URL です。
	 */
	public final String mURL;

	/** メッセージの通知先になる {@link ImageView} */
	private ImageView mImageView;

	/**
	 * インスタンスを構築します。
	 * 
	 * @param url
	 *            ダウンロードするイメージの URL です。
	 * @param view
	 *            イメージを表示する {@link ImageView} です。
	 */
	public ImageLoaderHandler(final String url, final ImageView view) {
		mURL = url;
		mImageView = view;
	}

	/**
	 * メッセージを処理します。
	 * 
	 * @param msg
	 *            処理対象のメッセージです。
	 */
	@Override
	public void handleMessage(final Message msg) {
		// Runs on this handler's own thread, so the view is touched there and not on a pool
		// thread.
		if (msg.what == ID) {
			setImageBitmap((Bitmap) msg.getData().getParcelable(KEY));
		}
	}

	/**
	 * イメージを表示する {@link ImageView} にビットマップを設定します。
	 * 
	 * <p>
	 * {@link ImageView} のタグがこのハンドラの URL と一致する場合のみ設定し、設定後は {@link ImageView} への参照を解放します。
	 * </p>
	 * 
	 * @param bmp
	 *            表示するイメージです。
	 * @return 設定した場合は true
	 */
	protected boolean setImageBitmap(final Bitmap bmp) {
		// The tag check skips a view that has since been given another URL. After one successful
		// set the view reference is cleared, so a handler serves a single image.
		if (mURL.equals(mImageView.getTag())) {
			mImageView.setImageBitmap(bmp);
			mImageView = null;
			return true;
		} else {
			return false;
		}
	}

}
