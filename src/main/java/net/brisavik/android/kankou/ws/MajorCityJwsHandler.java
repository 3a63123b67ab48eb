package net.brisavik.android.kankou.ws;

import android.content.ContentValues;
import android.text.TextUtils;

import java.util.ArrayList;

import jp.co.velravik.rs1.androidlib.jws.JwsHandler;

import org.xml.sax.Attributes;

/**
 * Reads the major cities asset: MajorCity@cd,name elements, each holding the LargeArea@cd,name
 * elements that make up the city. Gives one major_city row per city (city_code, city_name) and one
 * major_large_area row per area (city_code, large_area_code, large_area_name).
 */
public final class MajorCityJwsHandler extends JwsHandler {

	private static final String MAJOR_CITY_ELEMENT = "MajorCity";
	private static final String LARGE_AREA_ELEMENT = "LargeArea";

	public ArrayList<ContentValues> list;

	private String mCityCode;

	public MajorCityJwsHandler() {
		super(null);
	}

	@Override
	public void startDocument() {
		list = new ArrayList<ContentValues>();
		mCityCode = null;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		final String tagName = !TextUtils.isEmpty(localName) ? localName : qName;
		if (MAJOR_CITY_ELEMENT.equalsIgnoreCase(tagName)) {
			mCityCode = attributes.getValue("cd");
			ContentValues city = new ContentValues();
			city.put("city_code", mCityCode);
			city.put("city_name", attributes.getValue("name"));
			list.add(city);
		} else if (LARGE_AREA_ELEMENT.equalsIgnoreCase(tagName) && mCityCode != null) {
			ContentValues area = new ContentValues();
			area.put("city_code", mCityCode);
			area.put("large_area_code", attributes.getValue("cd"));
			area.put("large_area_name", attributes.getValue("name"));
			list.add(area);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		final String tagName = !TextUtils.isEmpty(localName) ? localName : qName;
		if (MAJOR_CITY_ELEMENT.equalsIgnoreCase(tagName)) {
			mCityCode = null;
		}
	}
}
