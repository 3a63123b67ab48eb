package net.brisavik.android.kankou.ws;

import android.content.ContentValues;
import android.text.TextUtils;

import java.util.ArrayList;

import jp.co.velravik.rs1.androidlib.jws.JwsHandler;

import org.xml.sax.Attributes;

/**
 * Reads a spot genre asset: Genre@cd,name elements. Each gives one row with the code and the name
 * under the column names given.
 */
public final class SpotGenreHandler extends JwsHandler {

	private static final String GENRE_ELEMENT = "Genre";

	private final String mCodeColumn;
	private final String mNameColumn;

	public ArrayList<ContentValues> list;

	public SpotGenreHandler(String codeColumn, String nameColumn) {
		super(null);
		mCodeColumn = codeColumn;
		mNameColumn = nameColumn;
	}

	@Override
	public void startDocument() {
		list = new ArrayList<ContentValues>();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		final String tagName = !TextUtils.isEmpty(localName) ? localName : qName;
		if (GENRE_ELEMENT.equalsIgnoreCase(tagName)) {
			ContentValues values = new ContentValues();
			values.put(mCodeColumn, attributes.getValue("cd"));
			values.put(mNameColumn, attributes.getValue("name"));
			list.add(values);
		}
	}
}
