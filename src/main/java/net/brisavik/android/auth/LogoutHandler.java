/*
 * SAX handler for the logout reply. It copies the text of Code and Message elements nested in an
 * Error element into mErrorCode and mErrorMessage. Names match without regard to case, and
 * localName falls back to qName because a parser that is not namespace-aware, like
 * SAXParserFactory's default, leaves localName empty.
 */
package net.brisavik.android.auth;

import android.text.TextUtils;

import java.util.LinkedHashMap;

import org.xml.sax.Attributes;

public final class LogoutHandler extends AuthHandler {

    public LogoutHandler() {
        super("ji/api/xauth/logout.do");
    }

    private static final String ERROR_ELEMENT = "Error";
    private static final String ERROR_CODE_ELEMENT = "Code";
    private static final String ERROR_MESSAGE_ELEMENT = "Message";

    // Values Format
    private static final int ZERO = 0;

    public String mErrorMessage;

    private StringBuffer text;
    private boolean inError;

    @Override
    public void startDocument() {
        /** initialize value */
        mErrorCode = null;
        mErrorMessage = null;
        inError = false;
    }

    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) {
        // A fresh buffer per start tag holds only text after the latest tag: for
        // <Error><Code>invalid_token</Code></Error>, Code's end reads 'invalid_token'.
        text = new StringBuffer();

        if (ERROR_ELEMENT.equalsIgnoreCase(TextUtils.isEmpty(localName) ? qName : localName)) {
            inError = true;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        if (text != null) {
            text.append(ch, start, length);
        }
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName) {
        if (TextUtils.isEmpty(localName)) {
            localName = qName;
        }

        if (ERROR_ELEMENT.equalsIgnoreCase(localName)) {
            inError = false;
        } else if (inError) {
            if (ERROR_CODE_ELEMENT.equalsIgnoreCase(localName)) {
                mErrorCode = text.toString();
            } else if (ERROR_MESSAGE_ELEMENT.equalsIgnoreCase(localName)) {
                mErrorMessage = text.toString();
            }
        }
    }

    @Override
    public void endDocument() {
        text = null;
    }

    /**
     * Logout sends no parameters, so the map starts empty.
     */
    public static LinkedHashMap<String, String> createAuthParams() {
        return new LinkedHashMap<String, String>(ZERO);
    }
}
