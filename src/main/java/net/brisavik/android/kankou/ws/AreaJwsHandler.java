/*
 * SAX handler that flattens a Region > Prefecture > LargeArea > SmallArea tree into one list of
 * ContentValues rows. Each row is read from the cd and name attributes and also carries its
 * parent's code. Rows are added at their end tags, so children come before their parents in the
 * list. At the end of the document the list is written through PrefectureDao and an update time is
 * saved, provided a context was given and the list is not empty.
 */
package net.brisavik.android.kankou.ws;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

import jp.co.velravik.rs1.androidlib.jws.JwsHandler;

import net.brisavik.android.kankou.dao.PrefectureDao;
import net.brisavik.android.kankou.util.SharedPreferencesUtils;

import org.xml.sax.Attributes;

/**
 * エリアのXMLを解析するためのSAXハンドラ。
 */
public final class AreaJwsHandler extends JwsHandler {

	/** REGION要素 */
	private static final String REGION_ELEMENT = "Region";
	/** PREFECTURE要素 */
	private static final String PREFECTURE_ELEMENT = "Prefecture";
	/** LARGE_AREA要素 */
	private static final String LARGE_AREA_ELEMENT = "LargeArea";
	/** SMALL_AREA要素 */
	private static final String SMALL_AREA_ELEMENT = "SmallArea";

	/** NAME属性 */
	private static final String ATTRS_NAME = "name";
	/** CODE属性 */
	private static final String ATTRS_CODE = "cd";

	/** DB用 */
	private ContentValues region;
	/**
	 * These fields hold the currently open element at each level; a child copies its parent's code
	 * when it starts.
	 */
	private ContentValues prefecture;
	private ContentValues largeArea;
	private ContentValues smallArea;

	public ArrayList<ContentValues> list;

	private Context mContext;

	/**
	 * This constructor passes a null path and leaves the context null, so endDocument writes
	 * nothing.
	 */
	public AreaJwsHandler() {
		super(null);
	}

	public AreaJwsHandler(final Context context) {
		super("APICommon/AreaSearch/V1/");
		mContext = context;
	}

	@Override
	public void startDocument() {
		list = new ArrayList<ContentValues>();
	}

	@Override
	public void startElement(final String namespaceURI, final String localName, final String qName, final Attributes atts) {
		final String tagName = (!TextUtils.isEmpty(localName)) ? localName : qName;
		if (REGION_ELEMENT.equalsIgnoreCase(tagName)) {
			region = new ContentValues();
			region.put("region_code", atts.getValue(ATTRS_CODE));
			region.put("region_name", atts.getValue(ATTRS_NAME));
		} else if (region != null) {
			if (PREFECTURE_ELEMENT.equalsIgnoreCase(tagName)) {
				prefecture = new ContentValues();
				prefecture.put("region_code", region.getAsString("region_code"));
				prefecture.put("prefecture_code", atts.getValue(ATTRS_CODE));
				prefecture.put("prefecture_name", atts.getValue(ATTRS_NAME));
			} else if (prefecture != null) {
				if (LARGE_AREA_ELEMENT.equalsIgnoreCase(tagName)) {
					largeArea = new ContentValues();
					largeArea.put("prefecture_code", prefecture.getAsString("prefecture_code"));
					largeArea.put("large_area_code", atts.getValue(ATTRS_CODE));
					largeArea.put("large_area_name", atts.getValue(ATTRS_NAME));
				} else if (largeArea != null) {
					if (SMALL_AREA_ELEMENT.equalsIgnoreCase(tagName)) {
						smallArea = new ContentValues();
						smallArea.put("large_area_code", largeArea.getAsString("large_area_code"));
						smallArea.put("small_area_code", atts.getValue(ATTRS_CODE));
						smallArea.put("small_area_name", atts.getValue(ATTRS_NAME));
					}
				}
			}
		}
	}

	@Override
	public void endElement(final String namespaceURI, final String localName, final String qName) {
		final String tagName = (!TextUtils.isEmpty(localName)) ? localName : qName;
		// Appending on close puts the deepest rows first: one Region holding one Prefecture, one
		// LargeArea and one SmallArea yields SmallArea, LargeArea, Prefecture, Region.
		if (REGION_ELEMENT.equalsIgnoreCase(tagName)) {
			list.add(region);
			region = null;
		} else if (PREFECTURE_ELEMENT.equalsIgnoreCase(tagName)) {
			list.add(prefecture);
			prefecture = null;
		} else if (LARGE_AREA_ELEMENT.equalsIgnoreCase(tagName)) {
			list.add(largeArea);
			largeArea = null;
		} else if (SMALL_AREA_ELEMENT.equalsIgnoreCase(tagName)) {
			list.add(smallArea);
			smallArea = null;
		}
	}

	@Override
	public void endDocument() {
		// Rows are only inserted here, with no delete beforehand; an empty result saves neither
		// rows nor the update time.
		if (mContext != null && !list.isEmpty()) {
			new PrefectureDao(mContext).insert(list);
			// 時間を保存
			SharedPreferencesUtils.saveUpdateTime(mContext, "net.brisavik.android.kankou.area_update");
		}

		// Clearing the open-element fields lets the handler be reused for another parse without
		// stale parents.
		region = null;
		prefecture = null;
		largeArea = null;
		smallArea = null;
	}
}
