package net.brisavik.android.kankou.ws;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

import jp.co.velravik.rs1.androidlib.jws.JwsHandler;

import net.brisavik.android.kankou.dao.TrainLineDao;
import net.brisavik.android.kankou.util.SharedPreferencesUtils;

import org.xml.sax.Attributes;

/**
 * Parses the train lines of every prefecture, the line twin of AreaJwsHandler: Prefecture@cd
 * elements holding Line@cd,name elements. When the document ends the lines replace the stored
 * ones and the update time is saved.
 */
public final class TrainLineJwsHandler extends JwsHandler {

	private static final String PREFECTURE_ELEMENT = "Prefecture";
	private static final String LINE_ELEMENT = "Line";

	public ArrayList<ContentValues> list;

	private String mPrefectureCode;

	private final Context mContext;

	public TrainLineJwsHandler(final Context context) {
		super("APICommon/TrainLineSearch/V1/");
		mContext = context;
	}

	@Override
	public void startDocument() {
		list = new ArrayList<ContentValues>();
		mPrefectureCode = null;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		final String tagName = !TextUtils.isEmpty(localName) ? localName : qName;
		if (PREFECTURE_ELEMENT.equalsIgnoreCase(tagName)) {
			mPrefectureCode = attributes.getValue("cd");
		} else if (LINE_ELEMENT.equalsIgnoreCase(tagName) && mPrefectureCode != null) {
			ContentValues line = new ContentValues();
			line.put("prefecture_code", mPrefectureCode);
			line.put("train_line_code", attributes.getValue("cd"));
			line.put("train_line_name", attributes.getValue("name"));
			list.add(line);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		final String tagName = !TextUtils.isEmpty(localName) ? localName : qName;
		if (PREFECTURE_ELEMENT.equalsIgnoreCase(tagName)) {
			mPrefectureCode = null;
		}
	}

	@Override
	public void endDocument() {
		// An empty reply keeps the stored lines and the old update time.
		if (!list.isEmpty()) {
			new TrainLineDao(mContext).insert(list);
			SharedPreferencesUtils.saveUpdateTime(mContext, SharedPreferencesUtils.TRAIN_LINE_UPDATE_KEY);
		}
	}
}
