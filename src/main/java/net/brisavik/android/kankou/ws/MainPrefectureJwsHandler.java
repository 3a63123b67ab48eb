/*
 * Collects one ContentValues per Prefecture element and stores only its cd attribute, under
 * main_prefecture_code. The list is rebuilt at each startDocument and read by the caller after
 * parsing; text content and end tags are not handled.
 */
package net.brisavik.android.kankou.ws;

import android.content.ContentValues;

import java.util.ArrayList;

import jp.co.velravik.rs1.androidlib.jws.JwsHandler;

import org.xml.sax.Attributes;

/**
 * 都道府県データ
 */
public final class MainPrefectureJwsHandler extends JwsHandler {

	/**
	 * 都道府県コード
	 */
	private static final String ATTRS_MAIN_PREFECTURE_CODE = "cd";
	private static final String PREFECTURE_ELEMENT = "Prefecture";

	public ArrayList<ContentValues> list;

	public MainPrefectureJwsHandler() {
		super(null);
	}

	@Override
	public void startDocument() {
		list = new ArrayList<ContentValues>(); // 都道府県データリスト
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// localName is empty when the parser is not namespace-aware, so qName is used instead;
		// matching ignores case.
		if (PREFECTURE_ELEMENT.equalsIgnoreCase(localName.length() > 0 ? localName : qName)) {
			ContentValues values = new ContentValues();
			values.put("main_prefecture_code", attributes.getValue(ATTRS_MAIN_PREFECTURE_CODE));
			list.add(values);
		}
	}
}
