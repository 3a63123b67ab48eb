/*
 * Exposes the app's SQLite tables through a ContentProvider, with every call first mapping its URI
 * to an integer code through one static UriMatcher. Most codes resolve to a single table through
 * buildSimpleSelection and SelectionBuilder, while a few read URIs build their own SQL: unions
 * that put a labelled group of rows before prefecture rows, and bookmark joins sorted by
 * prefecture code then bookmark time. Writes use insertOrThrow for single rows, one transaction
 * per bulkInsert batch, and SelectionBuilder for generic update and delete. The bookmark header
 * updates rebuild section_header from whatever bookmarks are stored at the time of the call. Query
 * cursors register for their URI, and each write calls notifyChange, so open cursors learn of
 * changes.
 */
package net.brisavik.android.kankou.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Arrays;

import net.brisavik.android.kankou.DebugLog;

/**
 * データベースの内容を検索、更新、挿入、削除を行う。
 *
 */
public final class JalanSightseeingProvider extends ContentProvider {
	/**
	 * Tag passed to every DebugLog.v call in this provider.
	 */
	private static final String TAG = "JalanKankouProvider";

	/**
	 * All matcher entries are registered under this authority, so a URI with any other authority
	 * never matches a code.
	 */
	private static final String AUTHORITY = "net.brisavik.android.kankou";

	/**
	 * Package-visible root to which the PATH_ segments below can be appended to form this
	 * provider's content URIs.
	 */
	static final Uri BASE_CONTENT_URI = Uri.parse("content://" + AUTHORITY);

	/**
	 * Declared above the PATH_ and URI_MATCH_ fields, which works because those are compile-time
	 * constants inlined into buildUriMatcher rather than read at class initialisation.
	 */
	private static final UriMatcher sUriMatcher = buildUriMatcher();
	/**
	 * Created in onCreate and shared by every query, insert, update and delete call.
	 */
	private SQLiteOpenHelper mOpenHelper;

	/**
	 * Each path is one literal segment with no wildcard, so a URI with an id appended, such as the
	 * one insert returns, matches no code.
	 */
	static final String PATH_REGIONS = "regions";
	static final String PATH_PREFECTURES = "prefectures";
	static final String PATH_LARGE_AREAS = "large_areas";
	static final String PATH_SMALL_AREAS = "small_areas";
	static final String PATH_MAJOR_CITIES = "major_cities";
	static final String PATH_PREFECTURES_NO_MAJOR_CITY = "prefectures_no_major_city";
	static final String PATH_MAIN_PREFECTURES = "main_prefectures";
	static final String PATH_SPOT_MIDDLE_GENRE = "spot_middle_genre";
	static final String PATH_SPOT_SMALL_GENRE = "spot_small_genre";
	static final String PATH_SIGHTSEEING = "sightseeing";
	static final String PATH_REVIEWS = "reviews";
	static final String PATH_BOOKMARK_EVENT = "bookmark_event";
	static final String PATH_BOOKMARK_SPOT = "bookmark_spot";
	static final String PATH_BOOKMARK_SPOT_FACILITY = "bookmark_spot_facility";
	static final String PATH_BOOKMARK_SPOT_PICTURE = "bookmark_spot_picture";
	static final String PATH_BOOKMARK_EVENT_PICTURE = "bookmark_event_picture";
	static final String PATH_BOOKMARK_EVENT_JOIN = "bookmark_event_join";
	static final String PATH_BOOKMARK_SPOT_JOIN = "bookmark_spot_join";
	static final String PATH_BOOKMARK_SPOT_HEADER = "bookmark_spot_header";
	static final String PATH_BOOKMARK_EVENT_HEADER = "bookmark_event_header";
	static final String PATH_POST_REVIEWS = "post_reviews";
	static final String PATH_MAIN_TRAIN_AREAS = "main_train_areas";
	static final String PATH_MAIN_TRAIN_STATIONS = "main_train_stations";
	static final String PATH_TRAIN_LINES = "train_lines";
	static final String PATH_TRAIN_STATIONS = "train_stations";
	static final String PATH_SIGHTSEEING_HISTORYS = "kankou_historys";
	static final String PATH_SDS_NOTIFICATIONS = "sds_notification";
	static final String PATH_SDS_APP_VERSION_INFO = "sds_app_version_info";
	static final String PATH_CAMPAIGNS = "campaigns";
	static final String PATH_COUPON_SPOT_INFO = "coupon_spot_info";
	static final String PATH_COUPON_ITEM = "coupon_item";
	static final String PATH_COUPON_LARGE_AREAS = "coupon_large_areas";
	static final String PATH_PP_GEOFENCE_NOTIFICATION = "pp_geofence_notification";
	static final String PATH_TIMER_NOTIFICATION_PROPERTY = "timer_notification_property";

	/**
	 * Match codes only need to be distinct and different from UriMatcher.NO_MATCH (-1), because
	 * the switches below only compare them; the numeric grouping carries no meaning in the code.
	 */
	private static final int URI_MATCH_PREFECTURES = 10;
	private static final int URI_MATCH_LARGE_AREAS = 11;
	private static final int URI_MATCH_SMALL_AREAS = 12;
	private static final int URI_MATCH_MAIN_TRAIN_AREAS = 13;
	private static final int URI_MATCH_MAIN_TRAIN_STATIONS = 14;
	private static final int URI_MATCH_TRAIN_LINES = 15;
	private static final int URI_MATCH_TRAIN_STATIONS = 16;
	private static final int URI_MATCH_MAJOR_CITIES = 17;
	private static final int URI_MATCH_PREFECTURES_NO_MAJOR_CITY = 18;
	private static final int URI_MATCH_MAIN_PREFECTURES = 19;
	private static final int URI_MATCH_SPOT_MIDDLE_GENRE= 20;
	private static final int URI_MATCH_SPOT_SMALL_GENRE= 21;
	private static final int URI_MATCH_CAMPAIGNS = 80;
	private static final int URI_MATCH_COUPON_SPOT_INFO = 81;
	private static final int URI_MATCH_COUPON_ITEM = 82;
	private static final int URI_MATCH_COUPON_LARGE_AREAS = 83;
	private static final int URI_MATCH_PP_GEOFENCE_NOTIFICATION = 84;
	private static final int URI_MATCH_TIMER_NOTIFICATION_PROPERTY=85;
	/**
	 * Declared out of numeric order; its value of 1 still collides with no other code.
	 */
	private static final int URI_MATCH_REGIONS = 1;
	private static final int URI_MATCH_SIGHTSEEING = 30;
	private static final int URI_MATCH_REVIEWS = 31;
	private static final int URI_MATCH_SDS_NOTIFICATIONS = 32;
	private static final int URI_MATCH_SDS_APP_VERSION_INFO = 33;
	private static final int URI_MATCH_BOOKMARK_EVENT = 50;
	private static final int URI_MATCH_BOOKMARK_EVENT_PICTURE = 51;
	private static final int URI_MATCH_BOOKMARK_EVENT_JOIN = 52;
	private static final int URI_MATCH_BOOKMARK_EVENT_HEADER = 53;
	private static final int URI_MATCH_BOOKMARK_SPOT = 40;
	private static final int URI_MATCH_BOOKMARK_SPOT_PICTURE = 41;
	private static final int URI_MATCH_BOOKMARK_SPOT_FACILITY = 42;
	private static final int URI_MATCH_BOOKMARK_SPOT_JOIN = 43;
	private static final int URI_MATCH_BOOKMARK_SPOT_HEADER = 44;
	private static final int URI_MATCH_POST_REVIEWS = 60;
	private static final int URI_MATCH_SIGHTSEEING_HISTORYS = 70;

	/**
	 * ProviderのURIとの対応を作成する。
	 * @return uriとマッチングルールの対応テーブル
	 */
	private static UriMatcher buildUriMatcher() {
		// NO_MATCH as the root code makes every unregistered URI return -1, which delete tests for
		// and the other switches send to their default branches.
		final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
		matcher.addURI(AUTHORITY, PATH_CAMPAIGNS, URI_MATCH_CAMPAIGNS);

		matcher.addURI(AUTHORITY, PATH_PREFECTURES, URI_MATCH_PREFECTURES);
		matcher.addURI(AUTHORITY, PATH_PREFECTURES_NO_MAJOR_CITY,URI_MATCH_PREFECTURES_NO_MAJOR_CITY);
		matcher.addURI(AUTHORITY, PATH_LARGE_AREAS, URI_MATCH_LARGE_AREAS);
		matcher.addURI(AUTHORITY, PATH_SMALL_AREAS, URI_MATCH_SMALL_AREAS);
		matcher.addURI(AUTHORITY, PATH_MAJOR_CITIES, URI_MATCH_MAJOR_CITIES);
		matcher.addURI(AUTHORITY, PATH_MAIN_PREFECTURES, URI_MATCH_MAIN_PREFECTURES);
		matcher.addURI(AUTHORITY, PATH_SPOT_MIDDLE_GENRE, URI_MATCH_SPOT_MIDDLE_GENRE);
		matcher.addURI(AUTHORITY, PATH_SPOT_SMALL_GENRE, URI_MATCH_SPOT_SMALL_GENRE);
		matcher.addURI(AUTHORITY, PATH_SIGHTSEEING, URI_MATCH_SIGHTSEEING);
		matcher.addURI(AUTHORITY, PATH_REVIEWS, URI_MATCH_REVIEWS);
		matcher.addURI(AUTHORITY, PATH_BOOKMARK_SPOT, URI_MATCH_BOOKMARK_SPOT);
		matcher.addURI(AUTHORITY, PATH_BOOKMARK_SPOT_PICTURE,URI_MATCH_BOOKMARK_SPOT_PICTURE);
		matcher.addURI(AUTHORITY, PATH_BOOKMARK_SPOT_FACILITY,URI_MATCH_BOOKMARK_SPOT_FACILITY);
		matcher.addURI(AUTHORITY, PATH_BOOKMARK_SPOT_JOIN,URI_MATCH_BOOKMARK_SPOT_JOIN);
		matcher.addURI(AUTHORITY, PATH_BOOKMARK_SPOT_HEADER,URI_MATCH_BOOKMARK_SPOT_HEADER);
		matcher.addURI(AUTHORITY, PATH_BOOKMARK_EVENT, URI_MATCH_BOOKMARK_EVENT);
		matcher.addURI(AUTHORITY, PATH_BOOKMARK_EVENT_PICTURE,URI_MATCH_BOOKMARK_EVENT_PICTURE);
		matcher.addURI(AUTHORITY, PATH_BOOKMARK_EVENT_JOIN,URI_MATCH_BOOKMARK_EVENT_JOIN);
		matcher.addURI(AUTHORITY, PATH_BOOKMARK_EVENT_HEADER,URI_MATCH_BOOKMARK_EVENT_HEADER);
		matcher.addURI(AUTHORITY, PATH_POST_REVIEWS, URI_MATCH_POST_REVIEWS);
		matcher.addURI(AUTHORITY, PATH_MAIN_TRAIN_AREAS, URI_MATCH_MAIN_TRAIN_AREAS);
		matcher.addURI(AUTHORITY, PATH_MAIN_TRAIN_STATIONS, URI_MATCH_MAIN_TRAIN_STATIONS);
		matcher.addURI(AUTHORITY, PATH_TRAIN_LINES, URI_MATCH_TRAIN_LINES);
		matcher.addURI(AUTHORITY, PATH_TRAIN_STATIONS, URI_MATCH_TRAIN_STATIONS);
		matcher.addURI(AUTHORITY, PATH_REGIONS, URI_MATCH_REGIONS);
		matcher.addURI(AUTHORITY, PATH_SIGHTSEEING_HISTORYS, URI_MATCH_SIGHTSEEING_HISTORYS);
		matcher.addURI(AUTHORITY, PATH_SDS_NOTIFICATIONS, URI_MATCH_SDS_NOTIFICATIONS);
		matcher.addURI(AUTHORITY, PATH_SDS_APP_VERSION_INFO, URI_MATCH_SDS_APP_VERSION_INFO);

		// クーポン
		matcher.addURI(AUTHORITY, PATH_COUPON_SPOT_INFO, URI_MATCH_COUPON_SPOT_INFO);
		matcher.addURI(AUTHORITY, PATH_COUPON_ITEM, URI_MATCH_COUPON_ITEM);
		matcher.addURI(AUTHORITY, PATH_COUPON_LARGE_AREAS, URI_MATCH_COUPON_LARGE_AREAS);
		matcher.addURI(AUTHORITY, PATH_PP_GEOFENCE_NOTIFICATION, URI_MATCH_PP_GEOFENCE_NOTIFICATION);

		matcher.addURI(AUTHORITY, PATH_TIMER_NOTIFICATION_PROPERTY,URI_MATCH_TIMER_NOTIFICATION_PROPERTY);

		return matcher;
	}

	/**
	 * Only constructs the helper; the database file is opened later, on the first
	 * getReadableDatabase or getWritableDatabase call.
	 */
	@Override
	public boolean onCreate() {
		mOpenHelper =new JalanSightseeingDatabase(getContext());
		return true;
	}

	/**
	 * No MIME type is reported for any URI; every call throws, registered paths included.
	 */
	@Override
	public String getType(Uri uri) {
		throw new UnsupportedOperationException("Unknown uri: " +uri);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		DebugLog.v(TAG,"query(uri=" + uri + ", proj=" +	Arrays.toString(projection) + ")");

		// Opened per call; the helper caches the connection, so repeated queries reuse one
		// database object.
		final SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		final int match = sUriMatcher.match(uri);
		Cursor c;

		switch (match) {
			// With no projection this URI returns a two-part list: major_city rows labelled with a
			// constant region_name, then prefecture rows joined to their region. With a projection
			// it reads the prefecture table alone.
			case URI_MATCH_PREFECTURES:
				if (projection == null) {
					StringBuilder sql = new StringBuilder();
					// In a UNION ALL the result column names come from the first SELECT, so the
					// prefecture rows are read under city_code and city_name. A WHERE added after
					// the union binds only to the second SELECT, so a selection filters prefecture
					// rows and never major cities, while ORDER BY sorts the whole union.
					sql.append("SELECT city_code AS _id,"
							+ " city_code,"
							+ " city_name,"
							+ " '主要都市' AS region_name"
							+ " FROM major_city"
							+ " UNION ALL SELECT prefecture._id AS _id,"
							+ " prefecture_code,"
							+ " prefecture_name,"
							+ " region_name"
							+ " FROM prefecture"
							+ " INNER JOIN region"
							+ " ON region.region_code = prefecture.region_code");
					// The caller's selection text goes into the SQL as is; its ? placeholders are
					// bound from selectionArgs by rawQuery.
					if (selection != null && selection.length() > 0) {
						sql.append(" WHERE ");
						sql.append(selection);
					}
					if (sortOrder != null && sortOrder.length() > 0) {
						sql.append(" ORDER BY ");
						sql.append(sortOrder);
					}
					c = db.rawQuery(sql.toString(), selectionArgs);
				} else {
					c = db.query("prefecture",
								 projection,
								 selection,
								 selectionArgs,
								 null,
								 null,
								 sortOrder);
				}
				// Registers the cursor for this URI so a later notifyChange on it or on a
				// descendant URI reaches the cursor's observers.
				c.setNotificationUri(getContext().getContentResolver(), uri);
				return c;

			// With no projection this returns the large areas of one city: the city code is always
			// selectionArgs[0], and the caller's selection text is not used. For example,
			// selectionArgs {"C1"} binds city_code = 'C1'.
			case URI_MATCH_MAJOR_CITIES:
				if (projection == null) {
					StringBuilder sql = new StringBuilder();
					sql.append("SELECT _id AS _id,"
							+ " large_area_code,"
							+ " large_area_name"
							+ " FROM major_large_area"
							+ " WHERE city_code = ?");
					if (sortOrder != null && sortOrder.length() > 0) {
						sql.append(" ORDER BY ");
						sql.append(sortOrder);
					}
					// Needs selectionArgs with at least one element; any further arguments are
					// dropped because the SQL has a single placeholder.
					String cityCode = selectionArgs[0];
					String[] sqlArgs = new String[1];
					sqlArgs[0] = cityCode;
					c = db.rawQuery(sql.toString(), sqlArgs);
				} else {
					// With a projection this queries major_large_area, while buildSimpleSelection
					// maps this same code to major_city for the generic update and delete paths.
					c = db.query("major_large_area",
								 projection,
								 selection,
								 selectionArgs,
								 null,
								 null,
								 sortOrder);
				}
				c.setNotificationUri(getContext().getContentResolver(), uri);
				return c;
			// With no selection, main prefectures labelled with a constant region_name come first,
			// followed by every prefecture with its region; with a selection, only the second
			// SELECT is built, so the WHERE clause filters one plain query.
			case URI_MATCH_MAIN_PREFECTURES:
				if (projection == null) {
					StringBuilder sql = new StringBuilder();
					if (TextUtils.isEmpty(selection)) {
						sql.append("SELECT main_prefecture._id AS _id,"
										 + " main_prefecture.main_prefecture_code AS prefecture_code,"
										 + " prefecture.prefecture_name,"
										 + " '主要都道府県' AS region_name"
										 + " FROM main_prefecture"
										 + " INNER JOIN prefecture"
										 + " ON main_prefecture.main_prefecture_code = prefecture.prefecture_code UNION ALL ");
					}
					// Here _id is prefecture_code, not prefecture._id as in the PREFECTURES
					// branch, so ids read from this cursor are prefecture codes.
					sql.append("SELECT prefecture_code AS _id,"
									 + " prefecture_code,"
									 + " prefecture_name,"
									 + " region_name"
									 + " FROM prefecture"
									 + " INNER JOIN region"
									 + " ON region.region_code = prefecture.region_code");
					if (!TextUtils.isEmpty(selection)) {
						sql.append(" WHERE ");
						sql.append(selection);
					}
					if (!TextUtils.isEmpty(sortOrder)) {
						sql.append(" ORDER BY ");
						sql.append(sortOrder);
					}
					c = db.rawQuery(sql.toString(), selectionArgs);
				} else {
					c = db.query("prefecture",
								 projection,
								 selection,
								 selectionArgs,
								 null,
								 null,
								 sortOrder);
				}
				c.setNotificationUri(getContext().getContentResolver(), uri);
				return c;
			// Train areas are aliased to prefecture_code and prefecture_name so both halves of the
			// union share one column layout, and a selection filters only the prefecture half.
			case URI_MATCH_MAIN_TRAIN_AREAS:
				if (projection == null) {
					final StringBuilder sql = new StringBuilder();
					sql.append("SELECT main_train_area_code AS _id,"
									 + " main_train_area_code AS prefecture_code,"
									 + " main_train_area_name AS prefecture_name,"
									 + " '主要都市' AS region_name"
									 + " FROM main_train_area"
									 + " UNION ALL SELECT prefecture_code AS _id,"
									 + " prefecture_code,"
									 + " prefecture_name,"
									 + " region_name"
									 + " FROM prefecture"
									 + " INNER JOIN region"
									 + " ON region.region_code = prefecture.region_code");
					if (selection != null && selection.length() > 0) {
						sql.append(" WHERE ");
						sql.append(selection);
					}
					if (sortOrder != null && sortOrder.length() > 0) {
						sql.append(" ORDER BY ");
						sql.append(sortOrder);
					}
					c = db.rawQuery(sql.toString(), selectionArgs);
				} else {
					// With a projection this reads prefecture rather than main_train_area, so the
					// train area rows are absent.
					c = db.query("prefecture",
								 projection,
								 selection,
								 selectionArgs,
								 null,
								 null,
								 sortOrder);
				}
				c.setNotificationUri(getContext().getContentResolver(), uri);
				return c;
			// With no projection, a synthetic first row (_id 0, NULL code, the prefecture name
			// with a fixed suffix) precedes the large_area rows picked by the caller's selection.
			// That selection is required, because it is appended directly after WHERE.
			case URI_MATCH_LARGE_AREAS:
				if (projection == null) {
				  StringBuilder sql = new StringBuilder();
				  sql.append("SELECT 0 AS _id,"
								   + " NULL AS large_area_code,"
								   + " prefecture_name|| '全域' AS large_area_name"
								   + " FROM prefecture"
								   + " WHERE prefecture_code = ?"
								   + " UNION ALL SELECT _id AS _id,"
								   + " large_area_code,"
								   + " large_area_name"
								   + " FROM large_area WHERE "
								   + selection);
				  // ORDER BY applies to the whole union, so the sort order decides where the
				  // synthetic row appears.
				  if (sortOrder != null && sortOrder.length() > 0) {
					sql.append(" ORDER BY ");
					sql.append(sortOrder);
				  }
				  // The SQL holds one placeholder of its own plus those in the selection, and both
				  // receive the same prefecture code. For example, selection "prefecture_code = ?"
				  // with args {"P"} becomes sqlArgs {"P","P"}, so the selection must hold exactly
				  // one ?.
				  String prefectureCode = selectionArgs[0];
				  String[] sqlArgs = new String[2];
				  sqlArgs[0] = prefectureCode;
				  sqlArgs[1] = prefectureCode;
				  c = db.rawQuery(sql.toString(), sqlArgs);
				} else {
				  c = db.query("large_area",
						   projection,
						   selection,
						   selectionArgs,
						   null,
						   null,
						   sortOrder);
				}
				c.setNotificationUri(getContext().getContentResolver(), uri);
				return c;

			// The same prefecture and region join as PREFECTURES, without the major_city rows.
			case URI_MATCH_PREFECTURES_NO_MAJOR_CITY:
				if (projection == null) {
					StringBuilder sql = new StringBuilder();
					sql.append("SELECT prefecture._id AS _id,"
							+ " prefecture_code,"
							+ " prefecture_name,"
							+ " region_name"
							+ " FROM prefecture"
							+ " INNER JOIN region"
							+ " ON region.region_code = prefecture.region_code");
					if (selection != null && selection.length() > 0) {
						sql.append(" WHERE ");
						sql.append(selection);
					}
					if (sortOrder != null && sortOrder.length() > 0) {
						sql.append(" ORDER BY ");
						sql.append(sortOrder);
					}
					c = db.rawQuery(sql.toString(), selectionArgs);
				} else {
					c = db.query("prefecture",
								 projection,
								 selection,
								 selectionArgs,
								 null,
								 null,
								 sortOrder);
				}
				c.setNotificationUri(getContext().getContentResolver(), uri);
				return c;

			// Projection and sortOrder are not used here. The spot and event joins return the same
			// twelve columns in the same positions, with NULL where a kind has no value: the spot
			// join has no period and the event join has no genre codes. The fixed ordering matches
			// the one update uses to place section headers.
			case URI_MATCH_BOOKMARK_SPOT_JOIN: {
				StringBuilder sql = new StringBuilder();
				sql.append("SELECT b.spot_id AS _id,");
				sql.append("b.section_header,");
				sql.append("b.spot_xlarge_genre_code,");
				sql.append("b.spot_middle_genre_code,");
				sql.append("b.spot_name,");
				sql.append("b.prefecture_name,");
				sql.append("b.large_area_name,");
				sql.append("NULL,");
				sql.append("b.summary,");
				sql.append("b.rating,");
				sql.append("b.rating_count,");
				sql.append("b.picture_url");
				sql.append(" FROM bookmark_spot  AS b");
				// A LEFT OUTER JOIN keeps bookmarks whose prefecture name is not in prefecture.
				// Their prefecture_code is NULL, and SQLite sorts NULL first in ascending order,
				// so those rows lead the list.
				sql.append(" LEFT OUTER JOIN prefecture  AS p ");
				sql.append(" ON b.prefecture_name=p.prefecture_name");
				// The selection is required and inserted as is; selectionArgs bind its
				// placeholders.
				sql.append(" WHERE " + selection);
				sql.append(" ORDER BY p.prefecture_code, b.bookmarked_datetime");

				c = db.rawQuery(sql.toString(), selectionArgs);
				c.setNotificationUri(getContext().getContentResolver(), uri);
				return c;
			}
			// Always returns every event bookmark: selection, selectionArgs, projection and
			// sortOrder are all unused.
			case URI_MATCH_BOOKMARK_EVENT_JOIN: {
				StringBuilder sql = new StringBuilder();
				sql.append("SELECT b.event_id AS _id,");
				sql.append("b.section_header,");
				sql.append("NULL,");
				sql.append("NULL,");
				sql.append("b.event_name,");
				sql.append("b.prefecture_name,");
				sql.append("b.large_area_name,");
				sql.append("b.period,");
				sql.append("b.summary,");
				sql.append("b.rating,");
				sql.append("b.rating_count,");
				sql.append("b.picture_url");
				sql.append(" FROM bookmark_event  AS b");
				sql.append(" LEFT OUTER JOIN prefecture  AS p ");
				sql.append(" ON b.prefecture_name=p.prefecture_name");
				sql.append(" ORDER BY p.prefecture_code, b.bookmarked_datetime");

				c = db.rawQuery(sql.toString(), null);
				c.setNotificationUri(getContext().getContentResolver(), uri);
				return c;
			}
			// With no projection, the inner joins return one row per coupon item of a spot, and
			// drop spots that have no matching large area or item. SELECT * yields the columns of
			// all three tables.
			case URI_MATCH_COUPON_SPOT_INFO:
				if (projection == null) {
					StringBuilder sql = new StringBuilder();
					sql.append("SELECT *"
							+ " FROM coupon_spot_info"
							+ " INNER JOIN coupon_large_area"
							+ " ON coupon_large_area.coupon_large_area_code = coupon_spot_info.large_area_cd"
							+ " INNER JOIN coupon_item"
							+ " ON coupon_item.coupon_spot_id = coupon_spot_info.coupon_spot_id");
					if (selection != null && selection.length() > 0) {
						sql.append(" WHERE ");
						sql.append(selection);
					}
					if (sortOrder != null && sortOrder.length() > 0) {
						sql.append(" ORDER BY ");
						sql.append(sortOrder);
					}
					c = db.rawQuery(sql.toString(), selectionArgs);
				} else {
					c = db.query("coupon_spot_info",
								 projection,
								 selection,
								 selectionArgs,
								 null,
								 null,
								 sortOrder);
				}
				c.setNotificationUri(getContext().getContentResolver(), uri);
				return c;

			// Every other code goes through buildSimpleSelection, which throws
			// UnsupportedOperationException for NO_MATCH and for registered codes it does not map,
			// such as the event header URI.
			default:
				final SelectionBuilder builder = buildSimpleSelection(uri);
				// The caller's selection and arguments are added to the table chosen for the URI
				// before the query runs.
				c = builder.where(selection, selectionArgs).query(db, projection, sortOrder);
				c.setNotificationUri(getContext().getContentResolver(), uri);
				return c;
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		DebugLog.v(TAG,"insert(uri=" + uri + ", values=" + values +")");

		// Insert handles six table URIs, and each branch follows the same steps: insert, append
		// the new row id to the URI, notify, and return that URI.
		final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		final int match = sUriMatcher.match(uri);

		long rowId;
		switch (match) {
			case URI_MATCH_SDS_NOTIFICATIONS: {
				// insertOrThrow raises SQLException when the row cannot be written, so a failed
				// insert leaves the method before any notification.
				rowId = db.insertOrThrow("sds_notifications", null, values);
				if (rowId == -1) throw new SQLException("Failed to insert row into " + uri);
				// For example, row id 7 gives .../sds_notification/7. Cursors registered on the
				// parent URI also get notified, because notification reaches descendant URIs.
				Uri notificationUri = Uri.withAppendedPath(uri, String.valueOf(rowId));
				getContext().getContentResolver().notifyChange(notificationUri, null);
				return notificationUri;
			}
			case URI_MATCH_SDS_APP_VERSION_INFO: {
				rowId = db.insertOrThrow("sds_app_version_info", null, values);
				if (rowId == -1) throw new SQLException("Failed to insert row into " + uri);
				Uri notificationUri = Uri.withAppendedPath(uri, String.valueOf(rowId));
				getContext().getContentResolver().notifyChange(notificationUri, null);
				return notificationUri;
			}
			case URI_MATCH_POST_REVIEWS: {
				rowId = db.insertOrThrow("post_reviews", null, values);
				if (rowId == -1) throw new SQLException("Failed to insert row into " + uri);
				Uri notificationUri = Uri.withAppendedPath(uri, String.valueOf(rowId));
				getContext().getContentResolver().notifyChange(notificationUri, null);
				return notificationUri;
			}
			case URI_MATCH_SIGHTSEEING_HISTORYS: {
				rowId = db.insertOrThrow("kankou_historys", null, values);
				if (rowId == -1) throw new SQLException("Failed to insert row into " + uri);
				Uri notificationUri = Uri.withAppendedPath(uri, String.valueOf(rowId));
				getContext().getContentResolver().notifyChange(notificationUri, null);
				return notificationUri;
			}
			case URI_MATCH_PP_GEOFENCE_NOTIFICATION: {
				rowId = db.insertOrThrow("pp_geofence_notification", null, values);
				if (rowId == -1) throw new SQLException("Failed to insert row into " + uri);
				Uri notificationUri = Uri.withAppendedPath(uri, String.valueOf(rowId));
				getContext().getContentResolver().notifyChange(notificationUri, null);
				return notificationUri;
			}
			case URI_MATCH_TIMER_NOTIFICATION_PROPERTY: {
				rowId = db.insertOrThrow("timer_notification_property", null, values);
				if (rowId == -1) throw new SQLException("Failed to insert row into " + uri);
				Uri notificationUri = Uri.withAppendedPath(uri, String.valueOf(rowId));
				getContext().getContentResolver().notifyChange(notificationUri, null);
				return notificationUri;
			}
			// All other codes, registered or not, are refused for single-row insert.
			default: {
				throw new IllegalArgumentException("Unknown URI " + uri);
			}
		}
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
	        final int match = sUriMatcher.match(uri);
	        SQLiteDatabase db;
		switch (match) {
			// The whole array goes to the database helper's saveAreas, and its return value is
			// passed on as the count; the region, prefecture, large area and small area URIs are
			// all notified afterwards.
			case URI_MATCH_PREFECTURES: {
				// 地名の一括保存
				db = mOpenHelper.getWritableDatabase();
				// If the save throws, endTransaction runs without setTransactionSuccessful, so the
				// batch rolls back and the exception leaves before any notifyChange.
				db.beginTransaction();
				int result;
				try {
					result = JalanSightseeingDatabase.saveAreas(db, values);
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
				ContentResolver resolver = getContext().getContentResolver();
				resolver.notifyChange(Regions.CONTENT_URI, null);
				resolver.notifyChange(Prefectures.CONTENT_URI, null);
				resolver.notifyChange(LargeAreas.CONTENT_URI, null);
				resolver.notifyChange(SmallAreas.CONTENT_URI, null);
				return result;
			}
			case URI_MATCH_CAMPAIGNS: {
				//キャンペーンの一括保存
				db = mOpenHelper.getWritableDatabase();
				db.beginTransaction();
				int result;
				try {
					// The campaign batch is written by the helper's saveCampaigns, and only the
					// campaign URI is notified.
					result = JalanSightseeingDatabase.saveCampaigns(db, values);
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
				ContentResolver resolver = getContext().getContentResolver();
				resolver.notifyChange(Campaigns.CONTENT_URI, null);
				return result;
			}
			case URI_MATCH_TRAIN_LINES: {
				// 路線の一括保存
				db = mOpenHelper.getWritableDatabase();
				db.beginTransaction();
				int result;
				try {
					// The train line batch is written by the helper's saveTrainLines, and only the
					// train line URI is notified.
					result = JalanSightseeingDatabase.saveTrainLines(db, values);
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
				getContext().getContentResolver().notifyChange(TrainLines.CONTENT_URI, null);
				return result;
			}
			// Each station is inserted only if no row already has the same _version,
			// prefecture_code, train_line_code and train_station_code, so a repeated batch adds no
			// duplicates.
			case URI_MATCH_TRAIN_STATIONS: {
				// 未登録の駅のみ一括挿入
				db = mOpenHelper.getWritableDatabase();
				db.beginTransaction();
				try {
					// One lookup query runs per input row inside the transaction, so rows inserted
					// earlier in the same batch are seen by later lookups.
					for (ContentValues contentValues : values) {
						Cursor trainStationCursor = db.query(
							"train_station",
							null,
							"_version = ?"
							+ " AND prefecture_code = ?"
							+ " AND train_line_code = ?"
							+ " AND train_station_code = ?",
							new String[]{
								contentValues.getAsString("_version"),
								contentValues.getAsString("prefecture_code"),
								contentValues.getAsString("train_line_code"),
								contentValues.getAsString("train_station_code")
							},
							null,
							null,
							null
						);
						try {
							if (trainStationCursor.getCount() == 0) {
								db.insertOrThrow("train_station", null, contentValues);
							}
						} finally {
							// Closed in finally so each per-row cursor is released even when
							// insertOrThrow throws.
							trainStationCursor.close();
						}

					}
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
				getContext().getContentResolver().notifyChange(uri, null);
				// Returns the input count, not the number inserted: 10 values of which 3 already
				// exist insert 7 rows and still return 10.
				return values.length;
			}
			// Plain batch insert: any row that fails throws and rolls back the whole batch, and
			// the return value is the array length.
			case URI_MATCH_SIGHTSEEING: {
				db = mOpenHelper.getWritableDatabase();
				db.beginTransaction();
				try {
					for (ContentValues contentValues : values) {
						db.insertOrThrow("kankou", null, contentValues);
					}
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
				getContext().getContentResolver().notifyChange(uri, null);
				return values.length;
			}
			case URI_MATCH_REVIEWS: {
				db = mOpenHelper.getWritableDatabase();
				db.beginTransaction();
				try {
					for (ContentValues contentValues : values) {
						db.insertOrThrow("review", null, contentValues);
					}
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
				getContext().getContentResolver().notifyChange(uri, null);
				return values.length;
			}
			case URI_MATCH_COUPON_SPOT_INFO: {
				db = mOpenHelper.getWritableDatabase();
				db.beginTransaction();
				try {
					for (ContentValues contentValues : values) {
						db.insertOrThrow("coupon_spot_info", null, contentValues);
					}
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
				getContext().getContentResolver().notifyChange(uri, null);
				return values.length;
			}
			case URI_MATCH_COUPON_ITEM: {
				db = mOpenHelper.getWritableDatabase();
				db.beginTransaction();
				try {
					for (ContentValues contentValues : values) {
						db.insertOrThrow("coupon_item", null, contentValues);
					}
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
				getContext().getContentResolver().notifyChange(uri, null);
				return values.length;
			}
			case URI_MATCH_COUPON_LARGE_AREAS: {
				db = mOpenHelper.getWritableDatabase();
				db.beginTransaction();
				try {
					for (ContentValues contentValues : values) {
						db.insertOrThrow("coupon_large_area", null, contentValues);
					}
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
				getContext().getContentResolver().notifyChange(uri, null);
				return values.length;
			}

			// One array mixes three kinds of row, sent to their tables by key: picture_order is
			// checked first, then facility_order, then bookmarked_datetime. A row that has none of
			// these keys is skipped without notice.
			case URI_MATCH_BOOKMARK_SPOT: {
	                    long rowId = -1;
	                    int countPicture = 0;
	                    int countFacilty = 0;

	                    // データベース
	                    db = mOpenHelper.getWritableDatabase();
	                    db.beginTransaction();
	                    try {
	                        for (ContentValues contentValues : values) {
	                            if (contentValues.containsKey("picture_order")) {
	                                db.insertOrThrow("bookmark_spot_picture", null, contentValues);
	                                countPicture++;
	                            } else if (contentValues.containsKey("facility_order")) {
	                                db.insertOrThrow("bookmark_spot_facility", null, contentValues);
	                                countFacilty++;
	                            } else if (contentValues.containsKey("bookmarked_datetime")) {
	                                // rowId keeps the id of the last bookmark_spot row inserted;
	                                // if the batch holds no bookmarked_datetime row, it stays -1
	                                // and -1 is the id appended below.
	                                rowId = db.insertOrThrow("bookmark_spot", null, contentValues);
	                            }
	                        }

	                        db.setTransactionSuccessful();
	                    } finally {
	                        db.endTransaction();
	                    }

	                    ContentResolver resolver = getContext().getContentResolver();
	                    resolver.notifyChange(ContentUris.withAppendedId(SpotBookmark.CONTENT_URI, rowId),null);
	                    // Picture and facility URIs are notified only when the batch wrote at
	                    // least one row of that kind.
	                    if (countPicture > 0) {
	                        resolver.notifyChange(SpotBookmarkPicture.CONTENT_URI, null);
	                    }
	                    if (countFacilty > 0) {
	                        resolver.notifyChange(SpotBookmarkFacility.CONTENT_URI, null);
	                    }
	                    // Returns 1 however many rows of each kind were written.
	                    return 1;
	                }

			// Same routing as the spot branch, but with only picture rows and event rows, since
			// events have no facility table here.
			case URI_MATCH_BOOKMARK_EVENT: {
	                    long rowId = -1;
	                    int countPicture = 0;

                            // データベース
	                    db = mOpenHelper.getWritableDatabase();
	                    db.beginTransaction();
	                    try {
	                        for (ContentValues contentValues : values) {
	                            if (contentValues.containsKey("picture_order")) {
	                                db.insertOrThrow("bookmark_event_picture", null, contentValues);
	                                countPicture++;
	                            } else if (contentValues.containsKey("bookmarked_datetime")) {
	                                rowId = db.insertOrThrow("bookmark_event", null, contentValues);
	                            }
	                        }
	                        db.setTransactionSuccessful();
	                    } finally {
	                        db.endTransaction();
	                    }

	                    ContentResolver resolver = getContext().getContentResolver();
	                    resolver.notifyChange(ContentUris.withAppendedId(EventBookmark.CONTENT_URI, rowId), null);
	                    if (countPicture > 0) {
	                        resolver.notifyChange(EventBookmarkPicture.CONTENT_URI, null);
	                    }
	                    return 1;
	                }

			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		DebugLog.v(TAG,"update(uri=" + uri + ", values=" + values +")");
		// Every code that reaches the generic update at the end of this method is listed below;
		// any other code throws before a row is changed.
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();

		int match = sUriMatcher.match(uri);
		switch (match) {
			// values are not used here. All spot headers are cleared, then the rows picked by the
			// selection are walked in the join's order, and the prefecture name is written onto
			// the first bookmark of each prefecture. For prefectures A, A, B, rows one and three
			// get A and B, and row two keeps NULL.
			case URI_MATCH_BOOKMARK_SPOT_HEADER: {
				// ブックマークに見出しを付ける。
				db.beginTransaction();
				try {
					ContentValues v = new ContentValues();
					// The same ContentValues object is reused: the put inside the loop replaces
					// this null with the prefecture name.
					v.putNull("section_header");
					db.update("bookmark_spot", v, null, null);

					StringBuilder sql = new StringBuilder();
					sql.append("SELECT b.spot_id, b.prefecture_name");
					sql.append(" FROM bookmark_spot  AS b");
					sql.append(" LEFT OUTER JOIN prefecture  AS p ");
					sql.append(" ON b.prefecture_name=p.prefecture_name");
					// The selection is required here and is inserted as is into the SQL.
					sql.append(" WHERE " + selection);
					sql.append(" ORDER BY p.prefecture_code, b.bookmarked_datetime");

					Cursor cursor = db.rawQuery(sql.toString(), selectionArgs);
					try {
						String currentPrefectureName = null;
						while (cursor.moveToNext()) {
							String nextPrefectureName = cursor.getString(1);
							// currentPrefectureName starts as null, so the first row always
							// differs and always gets a header.
							if (!nextPrefectureName.equals(currentPrefectureName)) {
								currentPrefectureName = nextPrefectureName;
								v.put("section_header", currentPrefectureName);
								db.update(
									"bookmark_spot",
									v,
									"spot_id = ?",
									new String[] { cursor.getString(0) });
							}
						}
					} finally {
						cursor.close();
					}

					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}

				getContext().getContentResolver().notifyChange(SpotBookmark.JOIN_CONTENT_URI,null);
				getContext().getContentResolver().notifyChange(uri,null);
				// Returns 1 no matter how many headers were written; both the join URI and the
				// header URI are notified.
				return 1;
			}
			// Works like the spot header branch but walks every event bookmark; selection and
			// selectionArgs are unused.
			case URI_MATCH_BOOKMARK_EVENT_HEADER: {
				// イベントにブックマークに見出しを付ける。
				db.beginTransaction();
				try {
					ContentValues v = new ContentValues();
					v.putNull("section_header");
					db.update("bookmark_event", v, null, null);

					StringBuilder sql = new StringBuilder();
					sql.append("SELECT b.event_id, b.prefecture_name");
					sql.append(" FROM bookmark_event  AS b");
					sql.append(" LEFT OUTER JOIN prefecture  AS p ");
					sql.append(" ON b.prefecture_name=p.prefecture_name");
					sql.append(" ORDER BY p.prefecture_code, b.bookmarked_datetime");

					Cursor cursor = db.rawQuery(sql.toString(), null);
					try {
						String currentPrefectureName = null;
						while (cursor.moveToNext()) {
							String nextPrefectureName = cursor.getString(1);
							if (!nextPrefectureName.equals(currentPrefectureName)) {
								currentPrefectureName = nextPrefectureName;
								v.put("section_header", currentPrefectureName);
								db.update(
									"bookmark_event",
									v,
									"event_id = ?",
									new String[] { cursor.getString(0) });
							}
						}
					} finally {
						cursor.close();
					}

					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}

				getContext().getContentResolver().notifyChange(EventBookmark.JOIN_CONTENT_URI,null);
				getContext().getContentResolver().notifyChange(uri,null);
				return 1;
			}
			// These four codes fall through to the generic single-table update below.
			case URI_MATCH_SIGHTSEEING_HISTORYS:
			case URI_MATCH_SDS_APP_VERSION_INFO:
			case URI_MATCH_TIMER_NOTIFICATION_PROPERTY:
			case URI_MATCH_PP_GEOFENCE_NOTIFICATION:
				break;
			default: {
				throw new IllegalArgumentException("Unknown URI " + uri);
			}
		}
		DebugLog.v(TAG,"update(uri=" + uri + ", values=" + values +")");
		// The table comes from the URI's code, and the count is the number of rows the
		// SelectionBuilder update changed.
		final SelectionBuilder builder = buildSimpleSelection(uri);
		final int count = builder.where(selection, selectionArgs).update(db, values);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		DebugLog.v(TAG,"delete(uri=" + uri + ")");

		// NO_MATCH is rejected before the database is opened for writing. Registered codes with no
		// table in buildSimpleSelection (prefectures_no_major_city, main_prefectures, both join
		// URIs and the event header) still throw, but from buildSimpleSelection.
		final int match = sUriMatcher.match(uri);
		if (match == UriMatcher.NO_MATCH) {
			throw new UnsupportedOperationException("Unknown uri: " +	uri);
		}

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		SelectionBuilder builder = buildSimpleSelection(uri);
		// The URI is notified after the delete even if no row was removed.
		int count = builder.where(selection, selectionArgs).delete(db);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	/**
	 * URIに対応するテーブルを指定したSelectionBuilderを返す。
	 *
	 * @param uri 対象のURI
	 * @return テーブルを指定したビルダー
	 */
	private static SelectionBuilder buildSimpleSelection(Uri uri) {
		// Matches the URI again on its own, so it can be called with any URI; it gives a builder
		// tied to exactly one table.
		final SelectionBuilder builder = new SelectionBuilder();

		final int match = sUriMatcher.match(uri);
		switch (match) {
			case URI_MATCH_REGIONS:
				return builder.table("region");
			case URI_MATCH_PREFECTURES:
				return builder.table("prefecture");
			case URI_MATCH_MAJOR_CITIES:
				return builder.table("major_city");
			case URI_MATCH_LARGE_AREAS:
				return builder.table("large_area");
			case URI_MATCH_SMALL_AREAS:
				return builder.table("small_area");
			case URI_MATCH_MAIN_TRAIN_AREAS:
				return builder.table("main_train_area");
			case URI_MATCH_MAIN_TRAIN_STATIONS:
				return builder.table("main_train_station");
			case URI_MATCH_TRAIN_LINES:
				return builder.table("train_line");
			case URI_MATCH_TRAIN_STATIONS:
				return builder.table("train_station");
			case URI_MATCH_SPOT_MIDDLE_GENRE:
				return builder.table("spot_middle_genre");
			case URI_MATCH_SPOT_SMALL_GENRE:
				return builder.table("spot_small_genre");
			case URI_MATCH_SIGHTSEEING:
				return builder.table("kankou");
			case URI_MATCH_REVIEWS:
				return builder.table("review");
			case URI_MATCH_BOOKMARK_SPOT:
				return builder.table("bookmark_spot");
			case URI_MATCH_BOOKMARK_SPOT_PICTURE:
				return builder.table("bookmark_spot_picture");
			case URI_MATCH_BOOKMARK_SPOT_FACILITY:
				return builder.table("bookmark_spot_facility");
			case URI_MATCH_BOOKMARK_EVENT:
				return builder.table("bookmark_event");
			case URI_MATCH_BOOKMARK_EVENT_PICTURE:
				return builder.table("bookmark_event_picture");
			// The spot header URI maps to bookmark_spot, so a generic query on it reads the
			// bookmark table itself.
			case URI_MATCH_BOOKMARK_SPOT_HEADER:
				return builder.table("bookmark_spot");
			case URI_MATCH_POST_REVIEWS:
				return builder.table("post_reviews");
			case URI_MATCH_SDS_NOTIFICATIONS:
				return builder.table("sds_notifications");
			case URI_MATCH_SDS_APP_VERSION_INFO:
				return builder.table("sds_app_version_info");
			case URI_MATCH_SIGHTSEEING_HISTORYS:
				return builder.table("kankou_historys");
			case URI_MATCH_CAMPAIGNS:
				return builder.table("campaign");
			case URI_MATCH_COUPON_SPOT_INFO:
				return builder.table("coupon_spot_info");
			case URI_MATCH_COUPON_ITEM:
				return builder.table("coupon_item");
			case URI_MATCH_COUPON_LARGE_AREAS:
				return builder.table("coupon_large_area");
			case URI_MATCH_PP_GEOFENCE_NOTIFICATION:
				return builder.table("pp_geofence_notification");
			case URI_MATCH_TIMER_NOTIFICATION_PROPERTY:
				return builder.table("timer_notification_property");
		}
		// Reached by NO_MATCH and by every registered code not listed above; all callers let this
		// exception propagate.
		throw new UnsupportedOperationException("Unknown uri: " +	uri);
	}

}
