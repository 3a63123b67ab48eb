package net.brisavik.android.kankou.ws;

import android.content.ContentValues;
import android.text.TextUtils;

import java.util.ArrayList;

import jp.co.velravik.rs1.androidlib.jws.JwsHandler;

import net.brisavik.android.kankou.dao.TrainStationDao;
import net.brisavik.android.kankou.maps.GeoPointUtils;

import org.xml.sax.Attributes;

/**
 * Parses one page of a station search, the search twin of MainTrainStationJwsHandler:
 * NumberOfResults, then Station@prefCd,prefName,lineCd,lineName,stnCd,name,kana,X,Y elements (X, Y
 * as DMS text, "139 45 56.123" or "139.45.56"). All but X and Y are required: the station table
 * holds them NOT NULL. When the document ends the stations are stored through the DAO under its
 * version.
 */
public final class TrainStationJwsHandler extends JwsHandler {

	private static final String TOTAL_ELEMENT = "NumberOfResults";
	private static final String STATION_ELEMENT = "Station";
	private static final String TRAIN_STATION_NAME_SUFFIX = "駅";

	/** Total number of stations found, -1 until the reply gives it. */
	public int total = -1;

	public ArrayList<ContentValues> list;

	private final TrainStationDao mTrainStationDao;

	private StringBuilder mText;

	public TrainStationJwsHandler(TrainStationDao trainStationDao) {
		super("APICommon/StationSearch/V1/");
		mTrainStationDao = trainStationDao;
	}

	@Override
	public void startDocument() {
		total = -1;
		list = new ArrayList<ContentValues>();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		final String tagName = !TextUtils.isEmpty(localName) ? localName : qName;
		if (TOTAL_ELEMENT.equalsIgnoreCase(tagName)) {
			mText = new StringBuilder();
		} else if (STATION_ELEMENT.equalsIgnoreCase(tagName)) {
			ContentValues values = new ContentValues();
			values.put("prefecture_code", attributes.getValue("prefCd"));
			values.put("prefecture_name", attributes.getValue("prefName"));
			values.put("train_line_code", attributes.getValue("lineCd"));
			values.put("train_line_name", attributes.getValue("lineName"));
			values.put("train_station_code", attributes.getValue("stnCd"));
			values.put("train_station_name", attributes.getValue("name") + TRAIN_STATION_NAME_SUFFIX);
			values.put("train_station_kana_name", attributes.getValue("kana"));
			putDms(values, "x", attributes.getValue("X"));
			putDms(values, "y", attributes.getValue("Y"));
			list.add(values);
		}
	}

	private static void putDms(ContentValues values, String key, String value) {
		if (!TextUtils.isEmpty(value)) {
			try {
				values.put(key, GeoPointUtils.parseDMS(value.trim()));
			} catch (IllegalArgumentException ignore) {
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		if (mText != null) {
			mText.append(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		final String tagName = !TextUtils.isEmpty(localName) ? localName : qName;
		if (TOTAL_ELEMENT.equalsIgnoreCase(tagName) && mText != null) {
			try {
				total = Integer.parseInt(mText.toString().trim());
			} catch (NumberFormatException e) {
				total = -1;
			}
			mText = null;
		}
	}

	@Override
	public void endDocument() {
		if (!list.isEmpty()) {
			mTrainStationDao.insert(list);
		}
	}
}
