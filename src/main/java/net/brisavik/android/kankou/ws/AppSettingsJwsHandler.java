/*
 * SAX handler that turns the app settings XML into a list of AppSetting entries, one per Service
 * element. Each entry carries a name, a status and an optional key/value map built from Param
 * blocks of Key and Value pairs. startElement opens a new entry or map and resets the text buffer,
 * characters collects text, and endElement stores the trimmed text into the open entry. The
 * results stay in the public settings field after parsing.
 */
package net.brisavik.android.kankou.ws;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import jp.co.velravik.rs1.androidlib.jws.JwsHandler;

import net.brisavik.android.kankou.util.HandlerUtils;

import org.xml.sax.Attributes;

/**
 * アプリ設定のXMLを解析するためのSAXハンドラ
 *
 */
public final class AppSettingsJwsHandler extends JwsHandler {

    /** SERVICE要素 */
    private static final String SERVICE_ELEMENT = "Service";
    /** NAME要素 */
    private static final String NAME_ELEMENT = "Name";
    /** STATUS要素 */
    private static final String STATUS_ELEMENT = "Status";
    /** PARAM要素 */
    private static final String PARAM_ELEMENT = "Param";
    /** KEY要素 */
    private static final String KEY_ELEMENT = "Key";
    /** VALUE要素 */
    private static final String VALUE_ELEMENT = "Value";

    /**
     * These names are for callers looking entries up in settings; the parsing code does not use
     * them.
     */
    public static final String COUPON_NAME = "Coupon";
    public static final String FOX_NAME = "Fox";
    public static final String KEY_PUSH_SPAN = "PushSpan";
    public static final String KOINOSHIMA_BANNER = "KoinoshimaBanner";
    public static final String PONTA_NAME = "Ponta";

    private static final String XML_PATH = "jalan/doc/app/kankou/app_settings_android.xml";

    /**
     * The location handed to the parent handler is built by HandlerUtils.getUri from XML_PATH and
     * a base address.
     */
    private static String getPath() {
        return HandlerUtils.getUri(XML_PATH, "https://static.example/08_test/");

    }

    /** 各サービス設定情報一覧 */
    public List<AppSetting> settings;

    /** 解析中の設定情報 */
    private AppSetting setting;

    /** 直前のKey要素の値 */
    private String key;

    /** 値の文字列のバッファ */
    private StringBuffer text;

    /**
     * Constructor
     */
    public AppSettingsJwsHandler() {
        // Both constructors ignore the context; the no-argument form only delegates with null.
        this(null);
    }

    public AppSettingsJwsHandler(final Context context) {
        super(getPath());
    }

    @Override
    public void startDocument() {
        // ここでデータ保持用の箱を用意する
        settings = new ArrayList<>();
    }

    @Override
    public void startElement(final String uri, final String localName, final String qName, final Attributes attributes) {
        // The buffer is reset on every start tag and cleared on every end tag, so an element with
        // children gets only text that follows its last opened child, and null once a child has
        // closed.
        text = new StringBuffer();
        final String tagName = (localName.length() > 0) ? localName : qName;
        if (SERVICE_ELEMENT.equalsIgnoreCase(tagName)) {
            setting = new AppSetting();

        } else if (PARAM_ELEMENT.equalsIgnoreCase(tagName)) {
            // Repeated Param elements in one Service share and add to a single map.
            if (setting.mParams == null) {
                setting.mParams = new ContentValues();
            }
        }
    }

    @Override
    public void characters(final char[] ch, final int start, final int length) {
        if (text != null) {
            text.append(ch, start, length);
        }
    }

    @Override
    public void endElement(final String uri, final String localName, final String qName) {
        String value = null;
        if (text != null) {
            // For example, "  on<BR>off " becomes "on\noff".
            value = text.toString().replace("<BR>", "\n").trim();
            text = null;
        }
        final String tagName = (localName.length() > 0) ? localName : qName;
        // Elements outside any open Service are ignored.
        if (setting != null) {
            if (SERVICE_ELEMENT.equalsIgnoreCase(tagName)) {
                settings.add(setting);
                setting = null;

            } else if (NAME_ELEMENT.equalsIgnoreCase(tagName)) {
                setting.mName = value;

            } else if (STATUS_ELEMENT.equalsIgnoreCase(tagName)) {
                setting.mStatus = value;
            } else if (setting.mParams != null) {
                // Param
                if (PARAM_ELEMENT.equalsIgnoreCase(tagName)) {
                    // Clearing the key when a Param closes stops a Key from one block from pairing
                    // with a Value in the next.
                    key = null;
                } else if (KEY_ELEMENT.equalsIgnoreCase(tagName)) {
                    key = value;
                } else if (VALUE_ELEMENT.equalsIgnoreCase(tagName) && !TextUtils.isEmpty(key)) {
                    // A Value is stored only after a non-empty Key in the same block; a repeated
                    // key overwrites the earlier value.
                    setting.mParams.put(key, value);
                }
            }
        }
    }

    @Override
    public void endDocument() {
        // settings is kept so the caller can read it after parsing.
        text = null;
    }

    /**
     * AppSetting is an inner class, so each instance keeps a reference to the handler that created
     * it.
     */
    public class AppSetting {
        /** サービス名 */
        public String mName;

        /** 各パラメータ */
        public ContentValues mParams;

        public String mStatus;
    }

}
