/*
 * Base for the ad service SAX handlers, holding the request path that AdWsTask turns into a URI
 * and the HTTP status it records.
 */
package net.brisavik.android.ad.ws;

import org.xml.sax.helpers.DefaultHandler;

/**
 * Webサービスへのアクセス結果を受け取るためのHandlerです。<br/>
 * Looperを持つスレッドからこのインスタンスのメソッドを直接使用せず、
 * {@link AdWsTask}からWebサービス呼び出しを行ってください。
 * @see AdWsTask
 */
public abstract class AdWsHandler extends DefaultHandler {

	/** HTTPのステータスコード */
	public int httpStatusCode = -1;

	/** 広告のパス */
	public final String path;

	protected AdWsHandler(String path) {
		this.path = path;
	}
}
