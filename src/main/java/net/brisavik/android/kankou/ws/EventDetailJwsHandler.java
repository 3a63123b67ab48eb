/*
 * Parses an event-detail XML response with SAX into one EventDetail held in result, plus a list of
 * reviews that is saved through the supplied ReviewsDao. Each start element opens a text buffer.
 * Each end element trims that text and assigns it by element name: to the open review row while an
 * EventKuchikomi is open, and otherwise to result fields, pictures or the monthly visit map. The
 * last picture and the reviews are flushed in endDocument, so result is complete only after
 * parsing finishes.
 */
package net.brisavik.android.kankou.ws;

import android.content.ContentValues;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.TreeMap;

import jp.co.velravik.rs1.androidlib.commons.NameValueBean;
import jp.co.velravik.rs1.androidlib.commons.StringUtils;
import jp.co.velravik.rs1.androidlib.jws.JwsHandler;

import net.brisavik.android.kankou.dao.ReviewsDao;
import net.brisavik.android.kankou.model.EventDetail;

import org.xml.sax.Attributes;

public final class EventDetailJwsHandler extends JwsHandler {

	private ArrayList<ContentValues> ratings;//口コミ
	private ArrayList<NameValueBean> pictures;
	/** 口コミ */
	private ContentValues rating;
	/** 写真 */
	private NameValueBean picture;
	/**
	 * Maps month (1 to 12) to a visit count, kept in month order; it is built for each VisitTimes
	 * element and handed to result when that element closes.
	 */
	private TreeMap<Integer, Integer> visitMap;
	/**
	 * Holds the month attribute of the open Visit until its text arrives in endElement.
	 */
	private Integer visit;
	private ReviewsDao mReviewsDao;

	/**
	 * 要素テキスト
	 */
	private StringBuilder text;
	/**
	 * イベント詳細/XML結果
	 */
	public EventDetail result;

	public EventDetailJwsHandler(ReviewsDao reviewsDao) {
		super("rs/rsp0100/Rst0133Action.do");
		mReviewsDao = reviewsDao;
	}

	@Override
	public void startDocument() {
		// result and ratings stay null until NumberOfResults closes, while pictures are collected
		// from the start.
		result = null;
		ratings = null;
		pictures = new ArrayList<NameValueBean>();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		text = new StringBuilder();
		String name = StringUtils.defaultString(localName, qName);
		if ("VisitTimes".equalsIgnoreCase(name)) {
			// Every month starts at 0, so a month missing from the XML reads as zero visits.
			visitMap = new TreeMap<Integer, Integer>();
			visitMap.put(1, 0);
			visitMap.put(2, 0);
			visitMap.put(3, 0);
			visitMap.put(4, 0);
			visitMap.put(5, 0);
			visitMap.put(6, 0);
			visitMap.put(7, 0);
			visitMap.put(8, 0);
			visitMap.put(9, 0);
			visitMap.put(10, 0);
			visitMap.put(11, 0);
			visitMap.put(12, 0);
		} else if ("Visit".equalsIgnoreCase(name)) {
			// For example, <Visit month="3">5</Visit> stores month 3 here, and endElement then
			// sets month 3 to 5.
			visit = Integer.valueOf(attributes.getValue("month"));
		} else if ("EventKuchikomi".equalsIgnoreCase(name)) {
			rating = new ContentValues();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		String characters = String.valueOf(ch, start, length);

		if (text != null) {
			text.append(characters);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String characters = null;
		if (text != null) {
			// Only the uppercase <BR> form is turned into a newline here.
			characters = text.toString().replace("<BR>", "\n").trim();
			text = null;
		}
		String name = StringUtils.defaultString(localName, qName);
		if ("NumberOfResults".equalsIgnoreCase(name)) {
			result = new EventDetail();
			// result is created here, so the detail elements handled below must come after
			// NumberOfResults in the document.
			ratings = new ArrayList<ContentValues>(20);
		} else if (rating != null) { // 口コミ
			// While a review is open, every closing tag is routed to this branch, so names such as
			// Comment inside a review never touch result; the EventKuchikomi close moves the row
			// into ratings.
			if ("EventKuchikomi".equalsIgnoreCase(name)) { // 口コミ
				ratings.add(rating);
				rating = null;
			} else if ("UserName".equalsIgnoreCase(name)) { // 口コミ/対象人物の名前
				rating.put("nickname", characters);
			} else if ("Sex".equalsIgnoreCase(name)) { // 口コミ/対象人物の性別
				rating.put("sex", characters);
			} else if ("UserAge".equalsIgnoreCase(name)) { // 口コミ/対象人物の年代
				rating.put("ages", characters);
			} else if ("TravelYear".equalsIgnoreCase(name)) { // 口コミ/旅行した年
				rating.put("year", characters);
			} else if ("TravelMonth".equalsIgnoreCase(name)) { // 口コミ/旅行した月
				rating.put("month", characters);
			} else if ("TravelDate".equalsIgnoreCase(name)) { // 口コミ/旅行した日
				rating.put("date", characters);
			} else if ("Rating".equalsIgnoreCase(name)) { // 口コミ/評価
				if (!TextUtils.isEmpty(characters)) {
					try {
						// An empty or non-numeric rating leaves the rating key absent.
						rating.put("rating", Float.valueOf(characters));
					} catch (NumberFormatException ignore) {
					}
				}
			} else if ("Comment".equalsIgnoreCase(name)) { // 口コミ/コメント
				rating.put("comment", characters);
			} else if ("KuchikomiPicture".equalsIgnoreCase(name)) { // 口コミ/写真
				rating.put("picture_url", characters);
			}
		} else if ("DataName".equalsIgnoreCase(name)) { // イベント名
			result.eventName = characters;
		} else if ("ExLrgGenre".equalsIgnoreCase(name)) { // ジャンル
			// ジャンルが複数存在する場合、「 / 」で連結
			if (result.genre == null) {
				// Genres accumulate; for example, Festival then Music gives "Festival / Music".
				result.genre = characters;
			} else {
				result.genre = result.genre + " / " + characters;
			}
		} else if ("Prefecture".equalsIgnoreCase(name)) { // 都道府県名
			result.prefectureName = characters;
		} else if ("LargeArea".equalsIgnoreCase(name)) { // 大エリア
			result.largeAreaName = characters;
		} else if ("PictureURL".equalsIgnoreCase(name)) {// 会場画像URL
			// Each picture is held until the next PictureURL or endDocument, so the PictureCaption
			// that follows it can set its name.
			if (picture != null) {
				pictures.add(picture);
				picture = null;
			}
			// A URL containing /eventfacility/ leaves no pending picture, so its caption is
			// dropped as well.
			if (characters != null && !characters.contains("/eventfacility/")) { // 施設画像は除外
				picture = new NameValueBean(null, characters);
			}
		} else if ("PictureCaption".equalsIgnoreCase(name)) {// 会場画像コメント
			if (picture != null) {
				picture.name = characters;
			}
		} else if ("Summary".equalsIgnoreCase(name)) {// イベント概要
			result.summary = characters;
		} else if ("PostCode".equalsIgnoreCase(name)) {//郵便番号
			result.zipcode = characters;
		} else if ("Address".equalsIgnoreCase(name)) {//住所
			result.address = characters;
		} else if ("DispSite".equalsIgnoreCase(name)) {// 会場
			result.place = characters;
		} else if ("AccessSummary".equalsIgnoreCase(name)) {// 交通アクセス
			result.access = characters;
		} else if ("OpenTerm".equalsIgnoreCase(name)) {// 期間
			result.period = characters;
		} else if ("OpenInfo".equalsIgnoreCase(name)) {// 期間詳細情報
			result.periodDetail = characters;
		} else if ("EventRate".equalsIgnoreCase(name)) {// 料金
			result.price = characters;
		} else if ("EventOrganizer".equalsIgnoreCase(name)) {// 主催
			result.sponsor = characters;
		} else if ("EventInquiry".equalsIgnoreCase(name)) {// お問い合わせ
			result.contact = characters;
		} else if ("EventHp".equalsIgnoreCase(name)) {// イベント公式サイト
			result.hp = characters;
		} else if ("LastUpdate".equalsIgnoreCase(name)) {// ページ最終更新日
			result.lastUpdate = characters;
		} else if ("VisitTimes".equalsIgnoreCase(name)) {
			// The map is handed to result and the field is cleared for any later VisitTimes
			// element.
			result.visitMap = visitMap;
			visitMap = null;
		} else if ("Visit".equalsIgnoreCase(name)) {
			visitMap.put(visit, Integer.valueOf(characters));
			visit = null;
		} else if ("TotalKuchikomiRating".equalsIgnoreCase(name)) {
			if (!TextUtils.isEmpty(characters)) {
				try {
					result.rating = Float.valueOf(characters);
				} catch (NumberFormatException ignore) {
				}
			}
		} else if ("Avg_odekakekuchikomiCnt".equalsIgnoreCase(name)) {
			if (!TextUtils.isEmpty(characters)) {
				try {
					result.ratingCount = Integer.parseInt(characters);
				} catch (NumberFormatException ignore) {
				}
			}
		} else if ("Y".equalsIgnoreCase(name)) {// Y座標
			if (!TextUtils.isEmpty(characters)) {
				try {
					// Coordinates are parsed as Integer, so a value with a decimal point throws
					// and is skipped.
					result.y = Integer.valueOf(characters);
				} catch (NumberFormatException ignore) {
				}
			}
		} else if ("X".equalsIgnoreCase(name)) {// X座標
			if (!TextUtils.isEmpty(characters)) {
				try {
					result.x = Integer.valueOf(characters);
				} catch (NumberFormatException ignore) {
				}
			}
		}
	}

	@Override
	public void endDocument() {
		if (result != null) {
			// Flushes the last pending picture, since no later PictureURL pushed it.
			if (picture != null) {
				pictures.add(picture);
				picture = null;
			}
			// When no pictures were collected, result.pictures is left unassigned.
			if (pictures.size() > 0) {
				result.pictures = pictures;
			}
		}
		// Reviews are saved through the DAO given to the constructor, and only when at least one
		// review was parsed.
		if (ratings != null && !ratings.isEmpty()) {
            // 保存
			mReviewsDao.insert(ratings);
        }
        ratings = null;
        text = null;
		visit = null;
		rating = null;

    }

}
