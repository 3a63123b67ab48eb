/*
 * Parses a coupon-spot XML document with SAX into two lists of ContentValues: one row per
 * CouponAvailableSpot and one row per nested Coupon, with each coupon tagged with its spot's
 * coupon_spot_id. startElement opens a fresh text buffer and creates the spot or coupon record.
 * characters appends text to that buffer, and endElement trims the text and stores it in the open
 * record under a column name chosen by the element name. If a Context was supplied, endDocument
 * then replaces the stored spots through the DAOs, adds the coupons and records the spot update
 * time. The lists and the count are public and are rebuilt at each startDocument.
 */
package net.brisavik.android.kankou.ws;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import jp.co.velravik.rs1.androidlib.jws.JwsHandler;

import net.brisavik.android.kankou.dao.CouponItemDao;
import net.brisavik.android.kankou.dao.CouponSpotInfoDao;
import net.brisavik.android.kankou.util.HandlerUtils;
import net.brisavik.android.kankou.util.SharedPreferencesUtils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * クーポンスポット
 */
public final class CouponSpotJwsHandler extends JwsHandler {

	/**
	 * エレメント/クーポンスポット
	 */
	private static final String COUPON_AVAILABLE_SPOT_ELEMENT = "CouponAvailableSpot";

	/**
	 * エレメント/クーポンスポットID
	 */
	private static final String COUPON_SPOT_ID_ELEMENT = "CouponSpotId";

	/**
	 * エレメント/クーポンスポット名
	 */
	private static final String SPOT_NAME_ELEMENT = "SpotName";

	/**
	 * エレメント/大エリアコード
	 */
	private static final String LARGE_AREA_CD_ELEMENT = "LargeAreaCd";

	/**
	 * エレメント/小エリア名
	 */
	private static final String SMALL_AREA_ELEMENT = "SmallArea";

	/**
	 * エレメント/ジオフェンスコード
	 */
	private static final String GEOFENCE_CD_ELEMENT = "GeofenceCd";

	/**
	 * エレメント/カテゴリコード
	 */
	private static final String CATEGORY_CODE_ELEMENT = "CategoryCode";

	/**
	 * エレメント/X座標
	 */
	private static final String X_ELEMENT = "X";

	/**
	 * エレメント/Y座標
	 */
	private static final String Y_ELEMENT = "Y";

	/**
	 * エレメント/郵便番号
	 */
	private static final String POST_CODE_ELEMENT = "PostCode";

	/**
	 * エレメント/住所
	 */
	private static final String ADDRESS_ELEMENT = "Address";

	/**
	 * エレメント/営業時間
	 */
	private static final String OPEN_HOURS_ELEMENT = "OpenHours";

	/**
	 * エレメント/定休日
	 */
	private static final String REGULAR_HOLIDAY_ELEMENT = "RegularHoliday";

	/**
	 * エレメント/駐車場
	 */
	private static final String PARKING_ELEMENT = "Parking";

	/**
	 * エレメント/アクセス情報
	 */
	private static final String ACCESS_INFO_ELEMENT = "AccessInfo";

	/**
	 * エレメント/電話番号
	 */
	private static final String PHONE_NUMBER_ELEMENT = "PhoneNumber";

	/**
	 * エレメント/電話メモ
	 */
	private static final String PHONE_MEMO_ELEMENT = "PhoneMemo";

	/**
	 * エレメント/スポット概要
	 */
	private static final String SPOT_SUMMARY_ELEMENT = "SpotSummary";

	/**
	 * エレメント/サムネイル画像URL
	 */
	private static final String SPOT_THUMBNAIL_URL_ELEMENT = "SpotThumbnailUrl";

	/**
	 * エレメント/スポット画像
	 */
	private static final String SPOT_PICTURE_URL_ELEMENT = "SpotPictureUrl";

	/**
	 * エレメント/スポット画像コメント
	 */
	private static final String SPOT_PICTURE_COMMENT_ELEMENT = "SpotPictureComment";

	/**
	 * エレメント/お勧めな食べ物
	 */
	private static final String MENU_INFO_ELEMENT = "MenuInfo";

	/**
	 * エレメント/お勧め必要金額
	 */
	private static final String PRICE_INFO_ELEMENT = "PriceInfo";

	/**
	 * エレメント/ジオフェンス
	 */
	private static final String GEOFENCE_INFO_ELEMENT = "GeofenceInfo";

	/**
	 * エレメント/検索結果数
	 */
	private static final String NUMBER_OF_RESULTS_ELEMENT = "NumberOfResults";

	/**
	 * エレメント/表示順
	 */
	private static final String SPOT_ORDER_ELEMENT = "SpotOrder";

	/**
	 * エレメント/クーポン
	 */
	private static final String COUPON_ELEMENT = "Coupon";

	/**
	 * エレメント/クーポンID
	 */
	private static final String COUPON_ID_ELEMENT = "CouponId";

	/**
	 * エレメント/クーポンコンテンツ
	 */
	private static final String COUPON_CONTENTS_ELEMENT = "CouponContents";

	/**
	 * エレメント/クーポンタイクル
	 */
	private static final String COUPON_TITLE_ELEMENT = "CouponTitle";

	/**
	 * クーポンスポット、クーポン情報リスト
	 */
	public List<ContentValues> spots, coupons;

	/** クーポンスポット数 */
	public int mCouponSpotCount;

	/**
	 * 未設定値
	 */
	public static final int UNKNOWN = -1;

	/**
	 * クーポンスポット、クーポン格納テンプり
	 */
	private ContentValues spot, coupon;

	/**
	 * クーポンスポット、クーポンジオフェンスコードバッファ
	 */
	private StringBuffer tempGeoCode;

	/**
	 * 要素テンプり
	 */
	private StringBuffer text;
	/**
	 * Only the one-argument constructor sets this; when it is null, endDocument leaves the
	 * database untouched and the parsed data is available only through the public fields.
	 */
	private Context mContext;

	/**
	 * クーポンスポットXML
	 */
	private static final String XML_PATH = "jalan/doc/app/kankou/coupon/coupon_spot.xml";

	/**
	 * Use this constructor when parsed results should be written to the database; the handler path
	 * comes from getPath.
	 */
	public CouponSpotJwsHandler(Context context) {
		super(getPath());
		mContext = context;
	}

	/**
	 * Leaves both the path and the context null, so parsing fills spots, coupons and
	 * mCouponSpotCount without persisting anything.
	 */
	public CouponSpotJwsHandler() {
		super(null);
	}

	@Override
	public void startDocument() {
		// Stays UNKNOWN (-1) unless a NumberOfResults element is closed.
		mCouponSpotCount = UNKNOWN;

		// 初期化
		spots = new ArrayList<ContentValues>();
		coupons = new ArrayList<ContentValues>();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// Every element start replaces the buffer, so a container element such as
		// CouponAvailableSpot reaches endElement with a null buffer once its children have closed.
		text = new StringBuffer();
		// localName is empty when the parser is not namespace-aware, so qName is used instead;
		// matching ignores case.
		String name = localName.length() > 0 ? localName : qName;
		// A Coupon start copies the coupon_spot_id already stored on the current spot, so
		// CouponSpotId must close before any Coupon inside the same CouponAvailableSpot.
		if (COUPON_AVAILABLE_SPOT_ELEMENT.equalsIgnoreCase(name)) {
			// クーポンスポット
			spot = new ContentValues();
		} else if (COUPON_ELEMENT.equalsIgnoreCase(name)) {
			// クーポン
			coupon = new ContentValues();

			// クーポンスポットId
			coupon.put("coupon_spot_id", spot.getAsString("coupon_spot_id"));
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		if (text != null) {
			// SAX may deliver one element's text in several chunks, so the chunks are appended
			// rather than assigned.
			text.append(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String s = null;
		if (text != null) {
			// Only the lowercase <br> marker is turned into a newline before trimming; for
			// example, " Mon<br>Tue " becomes Mon, a newline, then Tue.
			s = text.toString().replace("<br>", "\n").trim();
			// Clearing the buffer makes characters ignore the whitespace between this closing tag
			// and the next start tag.
			text = null;
		}
		String name = localName.length() > 0 ? localName : qName;
		// NumberOfResults is read whether or not a spot is open.
		if (NUMBER_OF_RESULTS_ELEMENT.equalsIgnoreCase(name)) {
			// 検索結果数
			mCouponSpotCount = Integer.parseInt(s);
		} else if (spot != null) {
			// Spot fields are recorded only while a CouponAvailableSpot is open; its closing tag
			// moves the finished record into spots.
			if (COUPON_AVAILABLE_SPOT_ELEMENT.equalsIgnoreCase(name)) {
				// クーポンスポット情報
				spots.add(spot);
				spot = null;
			} else if (SPOT_ORDER_ELEMENT.equalsIgnoreCase(name)) {
				// クーポンスポット順番
				if (!TextUtils.isEmpty(s)) {
					try {
						// A non-numeric order is skipped, which leaves spot_order absent.
						spot.put("spot_order", Integer.valueOf(s));
					} catch (NumberFormatException ignore) {
					}
				}
			} else if (COUPON_SPOT_ID_ELEMENT.equalsIgnoreCase(name)) {
				// クーポンスポットId
				spot.put("coupon_spot_id", s);
			} else if (LARGE_AREA_CD_ELEMENT.equalsIgnoreCase(name)) {
				// 大エリアコード
				spot.put("large_area_cd", s);
			} else if (GEOFENCE_INFO_ELEMENT.equalsIgnoreCase(name) && tempGeoCode != null) {
				// ジオフェンス情報終了
				spot.put("geofence_cd", tempGeoCode.toString());
				// Resetting the buffer starts a fresh code list for the next spot; a GeofenceInfo
				// that contained no codes stores nothing, because the buffer is still null.
				tempGeoCode = null;
			} else if (GEOFENCE_CD_ELEMENT.equalsIgnoreCase(name)) {
				// ジオフェンスコード
				if (tempGeoCode == null) {
					// The first code starts the buffer and each later code is preceded by a comma;
					// for example, A1 then B2 gives "A1,B2".
					tempGeoCode = new StringBuffer();
				} else {
					tempGeoCode.append(",");
				}
				tempGeoCode.append(s);
			} else if (CATEGORY_CODE_ELEMENT.equalsIgnoreCase(name)) {
				// カテゴリコード
				spot.put("category_code", s);
			} else if (SPOT_NAME_ELEMENT.equalsIgnoreCase(name)) {
				// クーポンスポット名
				spot.put("spot_name", s);
			} else if (X_ELEMENT.equalsIgnoreCase(name) && !TextUtils.isEmpty(s)) {
				// X座標
				try {
					// Coordinates are stored as Double; empty text skips this branch, and an
					// unparseable value is dropped.
					spot.put("x", Double.valueOf(s));
				} catch (NumberFormatException ignore) {
				}
			} else if (Y_ELEMENT.equalsIgnoreCase(name) && !TextUtils.isEmpty(s)) {
				// Y座標
				try {
					spot.put("y", Double.valueOf(s));
				} catch (NumberFormatException ignore) {
				}
			} else if (POST_CODE_ELEMENT.equalsIgnoreCase(name)) {
				// 郵便番号
				spot.put("post_code", s);
			} else if (ADDRESS_ELEMENT.equalsIgnoreCase(name)) {
				// 住所
				spot.put("address", s);
			} else if (SMALL_AREA_ELEMENT.equalsIgnoreCase(name)) {
				// 小エリア
				spot.put("small_area_name", s);
			} else if (OPEN_HOURS_ELEMENT.equalsIgnoreCase(name)) {
				// 営業時間
				spot.put("open_hours", s);
			} else if (REGULAR_HOLIDAY_ELEMENT.equalsIgnoreCase(name)) {
				// 定休日
				spot.put("regular_holiday", s);
			} else if (PARKING_ELEMENT.equalsIgnoreCase(name)) {
				// 駐車場
				spot.put("parking", s);
			} else if (ACCESS_INFO_ELEMENT.equalsIgnoreCase(name)) {
				// アクセス情報
				spot.put("access_info", s);
			} else if (PHONE_NUMBER_ELEMENT.equalsIgnoreCase(name)) {
				// 電話番号
				spot.put("phone_number", s);
			} else if (PHONE_MEMO_ELEMENT.equalsIgnoreCase(name)) {
				// 電話メモ
				spot.put("phone_memo", s);
			} else if (SPOT_SUMMARY_ELEMENT.equalsIgnoreCase(name)) {
				// スポット概要
				spot.put("spot_summary", s);
			} else if (SPOT_THUMBNAIL_URL_ELEMENT.equalsIgnoreCase(name)) {
				// サムネイル画像URL
				spot.put("spot_thumbnail_url", s);
			} else if (SPOT_PICTURE_URL_ELEMENT.equalsIgnoreCase(name)) {
				// スポット画像
				if (!spot.containsKey("spot_picture_url1")) {
					// Repeated SpotPictureUrl elements fill slots 1 to 3 in document order, and
					// any fourth or later URL is dropped; comments fill their own slots
					// separately, so a comment pairs with a picture only by position.
					spot.put("spot_picture_url1", s);
				} else if (!spot.containsKey("spot_picture_url2")) {
					spot.put("spot_picture_url2", s);
				} else if (!spot.containsKey("spot_picture_url3")) {
					spot.put("spot_picture_url3", s);
				}
			} else if (SPOT_PICTURE_COMMENT_ELEMENT.equalsIgnoreCase(name)) {
				// スポット画像コメント
				if (!spot.containsKey("spot_picture_comment1")) {
					spot.put("spot_picture_comment1", s);
				} else if (!spot.containsKey("spot_picture_comment2")) {
					spot.put("spot_picture_comment2", s);
				} else if (!spot.containsKey("spot_picture_comment3")) {
					spot.put("spot_picture_comment3", s);
				}
			} else if (MENU_INFO_ELEMENT.equalsIgnoreCase(name)) {
				// お勧めな食べ物
				if (!spot.containsKey("recommended_menu1")) {
					// There are only two menu slots and two price slots; further entries are
					// ignored.
					spot.put("recommended_menu1", s);
				} else if (!spot.containsKey("recommended_menu2")) {
					spot.put("recommended_menu2", s);
				}
			} else if (PRICE_INFO_ELEMENT.equalsIgnoreCase(name)) {
				// お勧め必要金額
				if (!spot.containsKey("recommended_price1")) {
					spot.put("recommended_price1", s);
				} else if (!spot.containsKey("recommended_price2")) {
					spot.put("recommended_price2", s);
				}
			} else if (coupon != null) {
				// Coupon names are checked last, so they are recorded only while both a spot and a
				// coupon are open; the closing Coupon tag moves the record into coupons.
				if (COUPON_ELEMENT.equalsIgnoreCase(name)) {
					// クーポン情報
					coupons.add(coupon);
					coupon = null;
				} else if (COUPON_ID_ELEMENT.equalsIgnoreCase(name)) {
					// クーポンId
					coupon.put("coupon_id", s);
				} else if (COUPON_TITLE_ELEMENT.equalsIgnoreCase(name)) {
					// クーポンタイクル
					coupon.put("coupon_title", s);
				} else if (COUPON_CONTENTS_ELEMENT.equalsIgnoreCase(name)) {
					// クーポンコンテンツ
					coupon.put("coupon_contents", s);
				}
			}
		}
	}

	@Override
	public void endDocument() {
		if (mContext != null) {
			CouponSpotInfoDao spotInfoDao;
			CouponItemDao itemDao;

			if (!spots.isEmpty()) {
				spotInfoDao = new CouponSpotInfoDao(mContext);
				// Existing spot rows are deleted before the new list is inserted, and only when
				// the response held at least one spot, so an empty response keeps the previous
				// rows and their saved update time.
				spotInfoDao.delete();
				spotInfoDao.insert(spots);
				// データ更新時間を保存する
				SharedPreferencesUtils.saveUpdateTime(mContext, "net.brisavik.android.kankou.coupon_spot_update");
			}

			if (!coupons.isEmpty()) {
				// Coupons are inserted without any delete beforehand; the second constructor
				// argument is null.
				itemDao = new CouponItemDao(mContext, null);
				itemDao.insert(coupons);
			}
		}

		// Clears the per-element temporaries so that an unfinished record is not carried into the
		// next parse.
		text = null;
		spot = null;
		coupon = null;
	}

	private static String getPath() {
		// Passes the relative XML path and a fixed base address to HandlerUtils.getUri; the result
		// becomes the path given to JwsHandler.
		return HandlerUtils.getUri(XML_PATH, "https://s3-ap-northeast-1.amazonaws.com/example-bucket/08_test/");
	}
}
