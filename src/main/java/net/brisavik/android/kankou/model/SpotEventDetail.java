/*
 * Unifies three source shapes, an event, a spot and a hotel search result, into one display record
 * by copying fields in its three constructors. Each constructor sets the fields its source
 * supports; the rest keep their defaults or are set to null. Only the hotel constructor transforms
 * data: it builds a fixed five-entry picture list, turns "<BR>" tags into newlines and formats the
 * update date as text. Lists and maps taken from events and spots are shared with the source
 * object, not copied.
 */
package net.brisavik.android.kankou.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.TreeMap;

import jp.co.velravik.rs1.androidlib.commons.NameValueBean;

import net.brisavik.android.kankou.rest.HotelSearch;

import calvizo.core.util.StringUtil;

/**
 * 観光施設・温泉・祭・イベント詳細(表示用).
 */
public final class SpotEventDetail {

	public String id;

	public String name;

	public String exLrgGenre;

	public String middleGenre;

	public String smallGenre;

	public String prefectureName;

	public String largeAreaName;

	public String pictureURL;

	public ArrayList<NameValueBean> pictures;

	public String summary;

	public Float rating;

	public int ratingCount;

	public TreeMap<Integer, Integer> visitMap;

	public String zipcode;

	public String address;

	public String category;

	public String access;

	public String period;

	public String periodDetail;

	public String price;

	public LinkedHashMap<String, String> facility = new LinkedHashMap<String, String>();

	public String info;

	public String contact;

	public String hp;

	public Integer y;

	public Integer x;

	public String place;

	public String sponsor;

	public String lastUpdate;

	public String hotelDetailUrl;

	/**
	 * constructor.
	 * @param detail 祭・イベント詳細.
	 */
	public SpotEventDetail(EventDetail detail) {
		// Fields with no event counterpart, middleGenre, smallGenre, category and info, stay null,
		// while facility keeps the empty map from its initializer.
		this.id = detail.eventId;
		this.name = detail.eventName;
		this.exLrgGenre = detail.genre;
		this.prefectureName = detail.prefectureName;
		this.largeAreaName = detail.largeAreaName;
		this.pictureURL = detail.pictureURL;
		// pictures and visitMap now refer to the same objects as the source, so changing either
		// detail's collections shows in both.
		this.pictures = detail.pictures;
		this.summary = detail.summary;
		this.rating = detail.rating;
		this.ratingCount = detail.ratingCount;
		this.visitMap = detail.visitMap;
		this.zipcode = detail.zipcode;
		this.address = detail.address;
		this.place = detail.place;
		this.access = detail.access;
		this.period = detail.period;
		this.periodDetail = detail.periodDetail;
		this.price = detail.price;
		this.sponsor = detail.sponsor;
		this.contact = detail.contact;
		this.hp = detail.hp;
		this.lastUpdate = detail.lastUpdate;
		this.y = detail.y;
		this.x = detail.x;
		this.hotelDetailUrl = null;
	}

	/**
	 * constructor.
	 * @param detail 観光施設・温泉詳細.
	 */
	public SpotEventDetail(SpotDetail detail) {
		this.id = detail.spotId;
		this.name = detail.spotName;
		this.exLrgGenre = detail.exLrgGenre;
		this.middleGenre = detail.middleGenre;
		this.smallGenre = detail.smallGenre;
		this.prefectureName = detail.prefectureName;
		this.largeAreaName = detail.largeAreaName;
		this.pictureURL = detail.pictureURL;
		this.pictures = detail.pictures;
		this.summary = detail.summary;
		this.rating = detail.rating;
		this.ratingCount = detail.ratingCount;
		this.visitMap = detail.visitMap;
		this.zipcode = detail.zipcode;
		this.address = detail.address;
		this.category = detail.category;
		this.access = detail.access;
		this.period = detail.period;
		this.price = detail.price;
		// Replaces the initializer's empty map with the spot's own map, so facility is null here
		// whenever the spot's is.
		this.facility = detail.facility;
		this.info = detail.info;
		this.contact = detail.contact;
		this.hp = detail.hp;
		this.y = detail.y;
		this.x = detail.x;
		this.hotelDetailUrl = null;
	}

	/**
	 * constructor.
	 * @param hotel じゃらんナビ 宿泊詳細情報
	 */
	public SpotEventDetail(HotelSearch.Hotel hotel) {
		// Requires hotel.area to be non-null, since its prefecture and large area are read
		// directly; the three genre fields are never set and stay null.
		this.id = hotel.hotelId;
		this.name = hotel.hotelName;
		this.prefectureName = hotel.area.prefecture;
		this.largeAreaName = hotel.area.largeArea;
		this.pictureURL = null;
		this.pictures = getPictureList(hotel);
		this.summary = null;
		// A null or empty caption leaves summary null; otherwise each "<BR>" becomes a newline and
		// the result is trimmed at both ends.
		if (!TextUtils.isEmpty(hotel.hotelCaption)) {
			this.summary = toReplaceBR(hotel.hotelCaption);
		}
		this.rating = hotel.rating;
		this.ratingCount = hotel.numberOfRatings;
		this.visitMap = null;
		this.zipcode = hotel.postCode;
		// Address and access stay null when the hotel has none. Only the
		// uppercase tag "<BR>" becomes a newline.
		this.address = hotel.hotelAddress == null ? null : toReplaceBR(hotel.hotelAddress);
		this.place = null;
		this.category = null;
		this.access = hotel.acsSummary == null ? null : toReplaceBR(hotel.acsSummary);
		this.period = null;
		this.periodDetail = null;
		this.price = null;
		this.sponsor = null;
		this.contact = null;
		this.hp = null;
		// Unlike the other constructors, facility ends up null rather than an empty map, so
		// readers of a hotel-based record must handle a null map.
		this.facility = null;
		this.info = null;
		// Without lastUpdate the field stays null; otherwise year, month and day are concatenated
		// as they are, each followed by 年, 月 or 日, with nothing added or padded.
		if (hotel.lastUpdate != null) {
			this.lastUpdate = hotel.lastUpdate.year + "年" + hotel.lastUpdate.month + "月" + hotel.lastUpdate.day + "日";
		}
		this.y = hotel.y;
		this.x = hotel.x;
		this.hotelDetailUrl = hotel.hotelDetailUrl;
	}

	/**
	 * ArrayList作成.
	 *
	 * @param hotel ホテル情報
	 * @return ArrayList
	 */
	private ArrayList<NameValueBean> getPictureList(final HotelSearch.Hotel hotel) {
		// Always yields exactly five entries in order, entry N taking pictureCaptionN as name and
		// pictureUrlN as value, each passed through StringUtil.defaultString with an empty-string
		// default, so a hotel with fewer pictures still gets five entries.
		ArrayList<NameValueBean> list = new ArrayList<NameValueBean>();
		NameValueBean pic;
		pic = new NameValueBean();
		pic.name = StringUtil.defaultString(hotel.pictureCaption1, "");
		pic.value = StringUtil.defaultString(hotel.pictureUrl1, "");
		list.add(pic);
		pic = new NameValueBean();
		pic.name = StringUtil.defaultString(hotel.pictureCaption2, "");
		pic.value = StringUtil.defaultString(hotel.pictureUrl2, "");
		list.add(pic);
		pic = new NameValueBean();
		pic.name = StringUtil.defaultString(hotel.pictureCaption3, "");
		pic.value = StringUtil.defaultString(hotel.pictureUrl3, "");
		list.add(pic);
		pic = new NameValueBean();
		pic.name = StringUtil.defaultString(hotel.pictureCaption4, "");
		pic.value = StringUtil.defaultString(hotel.pictureUrl4, "");
		list.add(pic);
		pic = new NameValueBean();
		pic.name = StringUtil.defaultString(hotel.pictureCaption5, "");
		pic.value = StringUtil.defaultString(hotel.pictureUrl5, "");
		list.add(pic);
		return list;
	}

	/**
	 * <BR>→改行文字に変換.
	 *
	 * @param str 対象文字列
	 * @return 対象文字列
	 */
	private String toReplaceBR(final String str) {
		// 改行文字に変換
		return str.replace("<BR>", "\n").trim();
	}
}
