/*
 * Subclasses JwsTask so that callers pass only an activity and a handler: both constructors read
 * the key from the jws_key string resource and pass null as the fourth argument, and one of them
 * also forwards a callback.
 */
package net.brisavik.android.kankou.ws;

import android.support.v4.app.FragmentActivity;

import jp.co.velravik.rs1.androidlib.jws.JwsHandler;
import jp.co.velravik.rs1.androidlib.jws.JwsTask;

import net.brisavik.android.kankou.R;

/**
 * JwsTask.java のラッパークラス
 *
 * @param <H> ハンドラの型
 */
public final class JwsTaskWrapper<H extends JwsHandler> extends JwsTask<H> {

	public JwsTaskWrapper(final FragmentActivity context, H handler) {
		super(context, handler, context.getString(R.string.jws_key), null);
	}

	public JwsTaskWrapper(FragmentActivity context, H handler, Callback<H> callback) {
		super(context, handler, context.getString(R.string.jws_key), null, callback);
	}
}
