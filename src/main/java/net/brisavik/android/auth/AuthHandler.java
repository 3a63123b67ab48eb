/*
 * Abstract SAX handler base that carries a request path, plus the error code and HTTP status that
 * a request fills in.
 */
package net.brisavik.android.auth;

import org.xml.sax.helpers.DefaultHandler;

public abstract class AuthHandler extends DefaultHandler {
	private static final String BR = "<BR>";
	protected static final String CRLF = "\n";
	protected static final String EMPTY = "";
	protected static final String SPACE = " ";

	public String mErrorCode;
	public int httpStatusCode = -1;
	
	protected final String path;

	protected AuthHandler(String path) {
		this.path = path;
	}

	/**
	 * Example: " a<BR>b " becomes "a\nb".
	 */
	protected static String trim(String str) {
		return str.replace(BR, CRLF).trim();
	}
}
