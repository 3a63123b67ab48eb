/*
 * Parses the click ad reply into a list of ClickAd objects, one per Hotel element. A Hotel start
 * tag creates the current ad. The end tags of its child elements copy their trimmed text into it
 * by case-insensitive name. The Hotel end tag appends the ad to the list and clears it, so child
 * elements outside any Hotel are ignored.
 */
package net.brisavik.android.ad.ws;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import jp.co.velravik.rs1.androidlib.commons.StringUtils;

import net.brisavik.android.ad.model.ClickAd;

import org.xml.sax.Attributes;

public class ClickAdWsHandler extends AdWsHandler {

	public List<ClickAd> result;
	private ClickAd clickAdHotel;
	private static final String HOTEL_ELEMENT = "Hotel";
	private static final String HOTEL_ID_ELEMENT = "HotelID";
	private static final String HOTEL_NAME_ELEMENT = "HotelName";
	private static final String PREFECTURE_ELEMENT = "Prefecture";
	private static final String PICTURE_URL_ELEMENT = "PictureURL";
	private static final String HOTEL_DETAIL_URL_ELEMENT = "HotelDetailURL";
	private static final String HOTEL_AD_COPY_ELEMENT = "AdCopy";

	private StringBuffer text;

	public ClickAdWsHandler() {
		super("uw/uwp0700/uww0700.do");
	}

	@Override
	public void startDocument() {
		// Each parse starts from a new empty list, so result is non-null once parsing begins and
		// holds no entries from an earlier parse.
		result = new ArrayList<ClickAd>();
	}

	@Override
	public void startElement(String uri, String _localName, String qName,
			Attributes attributes) {
		text = new StringBuffer();
		final String localName = StringUtils.defaultString(_localName, qName);
		if (HOTEL_ELEMENT.equalsIgnoreCase(localName)) {
			clickAdHotel = new ClickAd();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		if (text != null) {
			text.append(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String _localName, String qName) {
		String data = null;
		if (text != null) {
			data = text.toString().trim();
			text = null;
		}
		final String localName = StringUtils.defaultString(_localName, qName);
		if (clickAdHotel != null) {
			if (HOTEL_ELEMENT.equalsIgnoreCase(localName)) {
				result.add(clickAdHotel);
				clickAdHotel = null;

			} else if (PREFECTURE_ELEMENT.equalsIgnoreCase(localName)) {
				clickAdHotel.prefecture = data;
			} else if (HOTEL_ID_ELEMENT.equalsIgnoreCase(localName)) {
				clickAdHotel.hotelID = data;

			} else if (HOTEL_NAME_ELEMENT.equalsIgnoreCase(localName)) {
				clickAdHotel.hotelName = data;

			} else if (HOTEL_DETAIL_URL_ELEMENT.equalsIgnoreCase(localName)) {
				clickAdHotel.hotelDetailURL = data;

			} else if (HOTEL_AD_COPY_ELEMENT.equalsIgnoreCase(localName)) {
				clickAdHotel.adCopy = data;

			} else if (PICTURE_URL_ELEMENT.equalsIgnoreCase(localName)
					&& TextUtils.isEmpty(clickAdHotel.pictureUrl)) {
				clickAdHotel.pictureUrl = data;

			}
		}

	}

	@Override
	public void endDocument() {
		text = null;
	}
}
