/*
 * Parses the banner ad reply into a single BannerAd through SAX callbacks. Each start tag begins a
 * fresh text buffer, and character events fill it. Each end tag assigns the trimmed text to the
 * BannerAd field whose element name matches, ignoring case. Nothing is recorded until a HotelID
 * element starts, since that is where the BannerAd is created.
 */
package net.brisavik.android.ad.ws;

import jp.co.velravik.rs1.androidlib.commons.StringUtils;

import net.brisavik.android.ad.model.BannerAd;

import org.xml.sax.Attributes;

public final class BannerAdWsHandler extends AdWsHandler {

	private static final String HOTEL_ID_ELEMENT = "HotelID";
	private static final String HOTEL_NAME_ELEMENT = "HotelName";
	private static final String HOTEL_CATCH_ELEMENT = "HotelCatch";
	private static final String HOTEL_COPY_ELEMENT = "HotelCopy";
	private static final String PICTURE_URL_ELEMENT = "HotelPictureURL";
	private static final String PREFECTURE_ELEMENT = "Prefecture";
	private static final String CLICK_LOG_URL = "ClickLogUrl";

	private StringBuffer text;
	/**
	 * Set only when a HotelID element starts; startDocument does not clear it.
	 */
	public BannerAd mBannerAdHotel;

	public BannerAdWsHandler() {
		super("uw/uwp0740/uww0740.do");
	}

	@Override
	public void startDocument() {
	}

	@Override
	public void startElement(String uri, String _localName, String qName,
			Attributes attributes) {
		text = new StringBuffer();
		final String localName = StringUtils.defaultString(_localName, qName);
		if (HOTEL_ID_ELEMENT.equalsIgnoreCase(localName)) {
			// A later HotelID replaces the current ad, so only the last one in the reply survives,
			// and fields read before it are lost.
			this.mBannerAdHotel = new BannerAd();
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
			// Because the buffer is cleared here, text after a child element's end tag is dropped
			// and a parent element ends with null data; only leaf elements yield values.
			text = null;
		}
		final String localName = StringUtils.defaultString(_localName, qName);
		if (mBannerAdHotel != null) {
			if (HOTEL_ID_ELEMENT.equalsIgnoreCase(localName)) {
				mBannerAdHotel.hotelID = data;

			} else if (HOTEL_NAME_ELEMENT.equalsIgnoreCase(localName)) {
				mBannerAdHotel.hotelName = data;

			} else if (HOTEL_CATCH_ELEMENT.equalsIgnoreCase(localName)) {
				mBannerAdHotel.hotelCatch = data;

			} else if (HOTEL_COPY_ELEMENT.equalsIgnoreCase(localName)) {
				mBannerAdHotel.hotelCopy = data;

			} else if (PICTURE_URL_ELEMENT.equalsIgnoreCase(localName)) {
				mBannerAdHotel.pictureUrl = data;

			} else if (PREFECTURE_ELEMENT.equalsIgnoreCase(localName)) {
				mBannerAdHotel.prefecture = data;

			} else if (CLICK_LOG_URL.equalsIgnoreCase(localName)) {
				mBannerAdHotel.clickLogURL = data;
			}
		}

	}

	@Override
	public void endDocument() {
		text = null;
	}
}
