package net.brisavik.android.kankou.ws;

import android.content.ContentValues;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.TreeMap;

import jp.co.velravik.rs1.androidlib.commons.NameValueBean;
import jp.co.velravik.rs1.androidlib.commons.StringUtils;
import jp.co.velravik.rs1.androidlib.jws.JwsHandler;

import net.brisavik.android.kankou.dao.ReviewsDao;
import net.brisavik.android.kankou.model.SpotDetail;

import org.xml.sax.Attributes;

/**
 * Parses one spot's details into result and stores its reviews through ReviewsDao when the
 * document ends: the spot twin of EventDetailJwsHandler. The reply has NumberOfResults first, then
 * the event reply's elements (DataName, ExLrgGenre, Prefecture, LargeArea, PictureURL/PictureCaption
 * pairs, Summary, PostCode, Address, AccessSummary, OpenTerm, OpenInfo, EventRate, EventInquiry,
 * EventHp, VisitTimes/Visit@month, TotalKuchikomiRating, Avg_odekakekuchikomiCnt, X, Y), the spot's
 * own MidGenre, SmlGenre, Category and Facility@name (text: the facility's value), and SpotKuchikomi
 * reviews with the fields of EventKuchikomi.
 */
public final class SpotDetailJwsHandler extends JwsHandler {

	private ArrayList<ContentValues> ratings;
	private ArrayList<NameValueBean> pictures;
	private ContentValues rating;
	private NameValueBean picture;
	private TreeMap<Integer, Integer> visitMap;
	private Integer visit;
	private String facilityName;
	private final ReviewsDao mReviewsDao;
	private StringBuilder text;

	/** スポット詳細/XML結果 */
	public SpotDetail result;

	public SpotDetailJwsHandler(ReviewsDao reviewsDao) {
		super("rs/rsp0100/Rst0132Action.do");
		mReviewsDao = reviewsDao;
	}

	@Override
	public void startDocument() {
		result = null;
		ratings = null;
		pictures = new ArrayList<NameValueBean>();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		text = new StringBuilder();
		String name = StringUtils.defaultString(localName, qName);
		if ("VisitTimes".equalsIgnoreCase(name)) {
			visitMap = new TreeMap<Integer, Integer>();
			for (int month = 1; month <= 12; month++) {
				visitMap.put(month, 0);
			}
		} else if ("Visit".equalsIgnoreCase(name)) {
			visit = Integer.valueOf(attributes.getValue("month"));
		} else if ("SpotKuchikomi".equalsIgnoreCase(name)) {
			rating = new ContentValues();
		} else if ("Facility".equalsIgnoreCase(name)) {
			facilityName = attributes.getValue("name");
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		if (text != null) {
			text.append(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String characters = null;
		if (text != null) {
			characters = text.toString().replace("<BR>", "\n").trim();
			text = null;
		}
		String name = StringUtils.defaultString(localName, qName);
		if ("NumberOfResults".equalsIgnoreCase(name)) {
			result = new SpotDetail();
			ratings = new ArrayList<ContentValues>(20);
		} else if (result == null) {
			return;
		} else if (rating != null) {
			if ("SpotKuchikomi".equalsIgnoreCase(name)) {
				ratings.add(rating);
				rating = null;
			} else if ("UserName".equalsIgnoreCase(name)) {
				rating.put("nickname", characters);
			} else if ("Sex".equalsIgnoreCase(name)) {
				rating.put("sex", characters);
			} else if ("UserAge".equalsIgnoreCase(name)) {
				rating.put("ages", characters);
			} else if ("TravelYear".equalsIgnoreCase(name)) {
				rating.put("year", characters);
			} else if ("TravelMonth".equalsIgnoreCase(name)) {
				rating.put("month", characters);
			} else if ("TravelDate".equalsIgnoreCase(name)) {
				rating.put("date", characters);
			} else if ("Rating".equalsIgnoreCase(name)) {
				Float value = toFloat(characters);
				if (value != null) {
					rating.put("rating", value);
				}
			} else if ("Comment".equalsIgnoreCase(name)) {
				rating.put("comment", characters);
			} else if ("KuchikomiPicture".equalsIgnoreCase(name)) {
				rating.put("picture_url", characters);
			}
		} else if ("DataName".equalsIgnoreCase(name)) {
			result.spotName = characters;
		} else if ("ExLrgGenre".equalsIgnoreCase(name)) {
			// Two genres are joined as the list screens store them, e.g. "01/02".
			result.exLrgGenre = result.exLrgGenre == null ? characters : result.exLrgGenre + "/" + characters;
		} else if ("MidGenre".equalsIgnoreCase(name)) {
			result.middleGenre = characters;
		} else if ("SmlGenre".equalsIgnoreCase(name)) {
			result.smallGenre = characters;
		} else if ("Prefecture".equalsIgnoreCase(name)) {
			result.prefectureName = characters;
		} else if ("LargeArea".equalsIgnoreCase(name)) {
			result.largeAreaName = characters;
		} else if ("PictureURL".equalsIgnoreCase(name)) {
			if (picture != null) {
				pictures.add(picture);
			}
			picture = TextUtils.isEmpty(characters) ? null : new NameValueBean(null, characters);
		} else if ("PictureCaption".equalsIgnoreCase(name)) {
			if (picture != null) {
				picture.name = characters;
			}
		} else if ("Summary".equalsIgnoreCase(name)) {
			result.summary = characters;
		} else if ("PostCode".equalsIgnoreCase(name)) {
			result.zipcode = characters;
		} else if ("Address".equalsIgnoreCase(name)) {
			result.address = characters;
		} else if ("Category".equalsIgnoreCase(name)) {
			result.category = characters;
		} else if ("AccessSummary".equalsIgnoreCase(name)) {
			result.access = characters;
		} else if ("OpenTerm".equalsIgnoreCase(name)) {
			result.period = characters;
		} else if ("EventRate".equalsIgnoreCase(name)) {
			result.price = characters;
		} else if ("Facility".equalsIgnoreCase(name)) {
			if (facilityName != null) {
				result.facility.put(facilityName, characters);
			}
			facilityName = null;
		} else if ("OpenInfo".equalsIgnoreCase(name)) {
			result.info = characters;
		} else if ("EventInquiry".equalsIgnoreCase(name)) {
			result.contact = characters;
		} else if ("EventHp".equalsIgnoreCase(name)) {
			result.hp = characters;
		} else if ("VisitTimes".equalsIgnoreCase(name)) {
			result.visitMap = visitMap;
			visitMap = null;
		} else if ("Visit".equalsIgnoreCase(name)) {
			visitMap.put(visit, Integer.valueOf(characters));
			visit = null;
		} else if ("TotalKuchikomiRating".equalsIgnoreCase(name)) {
			result.rating = toFloat(characters);
		} else if ("Avg_odekakekuchikomiCnt".equalsIgnoreCase(name)) {
			Float count = toFloat(characters);
			if (count != null) {
				result.ratingCount = count.intValue();
			}
		} else if ("Y".equalsIgnoreCase(name)) {
			Float y = toFloat(characters);
			result.y = y == null ? null : y.intValue();
		} else if ("X".equalsIgnoreCase(name)) {
			Float x = toFloat(characters);
			result.x = x == null ? null : x.intValue();
		}
	}

	private static Float toFloat(String characters) {
		if (TextUtils.isEmpty(characters)) {
			return null;
		}
		try {
			return Float.valueOf(characters);
		} catch (NumberFormatException ignore) {
			return null;
		}
	}

	@Override
	public void endDocument() {
		if (result != null) {
			if (picture != null) {
				pictures.add(picture);
				picture = null;
			}
			if (pictures.size() > 0) {
				result.pictures = pictures;
			}
		}
		if (ratings != null && !ratings.isEmpty()) {
			mReviewsDao.insert(ratings);
		}
		ratings = null;
		text = null;
		visit = null;
		rating = null;
	}
}
