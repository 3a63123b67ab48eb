/*
 * Defines the schema of the app's local SQLite database, builds or migrates it when the framework
 * opens it, and fills its master tables from XML files bundled as app assets. onCreate creates
 * every table in one transaction, then setupMasterData parses each asset with a SAX handler and
 * hands the handler's ContentValues to a matching save method in a second transaction. onUpgrade
 * keeps user data in some tables (copying event bookmarks forward for very old versions), rewrites
 * stored picture URLs for versions below 9, and drops and refills the cache and master tables. The
 * static save methods share one pattern: delete every row of the target tables, insert each given
 * row, and return the input count. The nested column interfaces give the column names used both by
 * the CREATE statements here and by other classes.
 */
package net.brisavik.android.kankou.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import net.brisavik.android.kankou.DebugLog;
import net.brisavik.android.kankou.dao.EventBookmarkDao;
import net.brisavik.android.kankou.dao.PreferenceDao;
import net.brisavik.android.kankou.dao.SpotBookmarkDao;
import net.brisavik.android.kankou.util.DatabaseUtil;
import net.brisavik.android.kankou.util.SharedPreferencesUtils;
import net.brisavik.android.kankou.ws.AreaJwsHandler;
import net.brisavik.android.kankou.ws.CouponAreaJwsHandler;
import net.brisavik.android.kankou.ws.CouponSpotJwsHandler;
import net.brisavik.android.kankou.ws.MainPrefectureJwsHandler;
import net.brisavik.android.kankou.ws.MainTrainStationJwsHandler;
import net.brisavik.android.kankou.ws.MajorCityJwsHandler;
import net.brisavik.android.kankou.ws.SpotGenreHandler;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The framework calls onCreate when the database file does not exist yet, and onUpgrade when the
 * version stored in the file is lower than DATABASE_VERSION. Both happen when a readable or
 * writable database is first requested.
 */
public final class JalanSightseeingDatabase extends SQLiteOpenHelper {

    /**
     * Tag for the start and end debug logs of onCreate and onUpgrade; the data-loss warning in
     * onUpgrade logs under its own "Upgrade" tag instead.
     */
    private static final String LOG_TAG = "DatabaseHelper";

    /**
     * Raising this number makes the framework call onUpgrade on installed copies. The oldVersion
     * checks there (below 3, at most 7, below 9) are written against this value, so a new step
     * needs its own check keyed to the new number.
     */
    private static final int DATABASE_VERSION = 9;

    /**
     * Name of the database file the helper opens; a different name would open a separate, empty
     * database and run onCreate for it.
     */
    private static final String DATABASE_NAME = "JalanKankou.db";

    /**
     * Zero-length array passed to List.toArray only to set the element type. Because its length is
     * smaller than any non-empty list, toArray returns a new array of the right size, so this
     * shared constant is never written into.
     */
    private static final ContentValues[] EMPTY_ARRAY = {};

    /**
     * Names of XML assets opened through AssetManager by parse(); each one is read by exactly one
     * setup method and its handler type.
     */
    private static final String AREA_FILENAME = "cache-areas.xml";

    private static final String MAJOR_CITY_FILENAME = "cache-major_cities.xml";

    private static final String MAIN_PREFECTURE_FILENAME = "cache-main-prefectures.xml";

    /**
     * The two coupon assets are read by setupCouponArea and setupCouponSpot, which use different
     * handlers from the area and station files.
     */
    private static final String COUPON_AREA_FILENAME = "coupon_area.xml";

    private static final String COUPON_SPOT_FILENAME = "coupon_spot.xml";

    private static final String MAIN_TRAIN_STATION_FILENAME = "cache-main-train-stations.xml";

    private static final String SPOT_MIDDLE_GENRE_FILENAME = "cache-spot-middle-genre.xml";

    private static final String SPOT_SMALL_GENRE_FILENAME = "cache-spot-small-genre.xml";

    /*
     * テーブル名
     */
    public interface Tables {
        /**
         * Public so that providers and DAOs can use the same table-name strings; each value is
         * both the SQL table name in the CREATE and DROP statements here and the target of inserts
         * and deletes.
         */
        String CAMPAIGNS = "campaign";
        String REGIONS = "region";
        String PREFECTURES = "prefecture";
        String LARGE_AREAS = "large_area";
        String SMALL_AREAS = "small_area";
        String MAJOR_CITIES = "major_city";
        String MAJOR_LARGE_AREAS = "major_large_area";
        String MAIN_PREFECTURES = "main_prefecture";
        String SPOT_SMALL_GENRE = "spot_small_genre";
        String SPOT_MIDDLE_GENRE = "spot_middle_genre";
        String SIGHTSEEING = "kankou";
        String REVIEWS = "review";
        String BOOKMARK_SPOT = "bookmark_spot";
        String BOOKMARK_SPOT_PICTURE = "bookmark_spot_picture";
        String BOOKMARK_SPOT_FACILITY = "bookmark_spot_facility";
        String BOOKMARK_EVENT = "bookmark_event";
        String BOOKMARK_EVENT_PICTURE = "bookmark_event_picture";
        String MAIN_TRAIN_STATIONS = "main_train_station";
        String MAIN_TRAIN_AREAS = "main_train_area";
        String TRAIN_STATIONS = "train_station";
        String TRAIN_LINES = "train_line";
        String POST_REVIEWS = "post_reviews";
        String SIGHTSEEING_HISTORYS = "kankou_historys";
        String SDS_NOTIFICATIONS = "sds_notifications";
        String SDS_APP_VERSION_INFOS = "sds_app_version_info";
        String COUPON_LARGE_AREA = "coupon_large_area";
        String COUPON_SPOT_INFO = "coupon_spot_info";
        String COUPON_ITEM = "coupon_item";
        String PP_GEOFENCE_NOTIFICATION = "pp_geofence_notification";
        String TIMER_NOTIFICATION_PROPERTY = "timer_notification_property";
    }

    /**
     * Each constant is a column-constraint fragment appended directly after a column type in a
     * CREATE statement, so the referencing column and its parent key are written once. Only the
     * two bookmark references add ON DELETE CASCADE, so deleting a bookmark also removes its
     * picture or facility rows when SQLite foreign-key enforcement is on.
     */
    private interface References {
        // region
        String REGION_CODE = "REFERENCES " + Tables.REGIONS + " ("
                + RegionsColumns.REGION_CODE + ")";

        // prefecture
        String PREFECTURE_CODE = "REFERENCES " + Tables.PREFECTURES + " ("
                + PrefecturesColumns.PREFECTURE_CODE + ")";

        // large area
        String LARGE_AREA_CODE = "REFERENCES " + Tables.LARGE_AREAS + " ("
                + LargeAreasColumns.LARGE_AREA_CODE + ")";

        // main train area
        String MAIN_TRAIN_AREA_CODE = "REFERENCES " + Tables.MAIN_TRAIN_AREAS + " ("
                + MainTrainAreasColumns.MAIN_TRAIN_AREA_CODE + ")";

        // event bookmark
        String BOOKMARK_EVENT_CODE = "REFERENCES " + Tables.BOOKMARK_EVENT
                + " (" + EventBookmarkColumns.EVENT_CODE
                + ") ON DELETE CASCADE";

        // spot bookmark
        String BOOKMARK_SPOT_CODE = "REFERENCES " + Tables.BOOKMARK_SPOT
                + " (" + SpotBookmarkColumns.SPOT_CODE
                + ") ON DELETE CASCADE";

        // coupon spot id
        String COUPON_SPOT_ID = "REFERENCES " + Tables.COUPON_SPOT_INFO
                + " (" + CouponSpotInfoColumns.COUPON_SPOT_ID
                + ")";
    }

    /**
     * Start and end times are stored in INTEGER columns, and campaign_code carries UNIQUE ON
     * CONFLICT REPLACE in createCampaignTables, so an insert with an existing code replaces that
     * row.
     */
    interface CampaignsColumns {
        String DISPLAY_PRIORITY = "display_priority";
        String CAMPAIGN_CODE = "campaign_code";
        String CAMPAIGN_NAME = "campaign_name";
        String START_DATE_TIME = "start_date_time";
        String END_DATE_TIME = "end_date_time";
        String BUNNER_URL = "bunner_url";
        String JUMP_URL = "jump_url";
        String JALAN_JUMP_FLG = "jalan_jump_flg";
    }

    /**
     * region_code here is the parent key that the prefecture table points to through
     * References.REGION_CODE.
     */
    interface RegionsColumns {
        String REGION_CODE = "region_code";
        String REGION_NAME = "region_name";
    }

    /**
     * Each prefecture row carries the region_code of its region; saveAreas recognises a prefecture
     * row by the presence of prefecture_name.
     */
    interface PrefecturesColumns {
        String REGION_CODE = "region_code";
        String PREFECTURE_CODE = "prefecture_code";
        String PREFECTURE_NAME = "prefecture_name";
    }

    /**
     * large_area_code is the parent key referenced by small_area rows; saveAreas recognises a
     * large-area row by large_area_name.
     */
    interface LargeAreasColumns {
        String PREFECTURE_CODE = "prefecture_code";
        String LARGE_AREA_CODE = "large_area_code";
        String LARGE_AREA_NAME = "large_area_name";
        String LARGE_AREA_ORDER = "large_area_order";
    }

    interface SmallAreasColumns {
        String LARGE_AREA_CODE = "large_area_code";
        String SMALL_AREA_CODE = "small_area_code";
        String SMALL_AREA_NAME = "small_area_name";
    }

    /**
     * saveMajorCities sends a row to the major_city table when it contains city_name.
     */
    interface MajorCitiesColumns {
        String CITY_CODE = "city_code";
        String CITY_NAME = "city_name";
    }

    /**
     * LARGE_AREA_CITY_CODE holds the same string "city_code" as MajorCitiesColumns.CITY_CODE, so a
     * major large-area row and its city share a column name. saveMajorCities recognises these rows
     * by large_area_name.
     */
    interface MajorLargeAreasColumns {
        String LARGE_AREA_CODE = "large_area_code";
        String LARGE_AREA_CITY_CODE = "city_code";
        String LARGE_AREA_NAME = "large_area_name";
    }

    interface MainPrefecturesColumns {
        String MAIN_PREFECTURE_CODE = "main_prefecture_code";
    }

    /**
     * The genre column names are also passed as literal strings to SpotGenreHandler in the setup
     * methods, so renaming a column here means changing those literals too.
     */
    interface SpotMiddleGenreColumns {
        String SPOT_MIDDLE_GENRE_CODE = "spot_middle_genre_code";
        String SPOT_MIDDLE_GENRE_NAME = "spot_middle_genre_name";
    }

    interface SpotSmallGenreColumns {
        String SPOT_SMALL_GENRE_CODE = "spot_small_genre_code";
        String SPOT_SMALL_GENRE_NAME = "spot_small_genre_name";
    }

    /**
     * Columns of the kankou cache table; the table also has a _version column that is not listed
     * here but is declared NOT NULL, so every inserted row must supply it.
     */
    interface SightseeingColumns {
        String SIGHTSEEING_CODE = "kankou_code";
        String SUMMARY = "summary";
        String PERIOD = "period";
        String PICTURE_URL = "picture_url";
        String SIGHTSEEING_NAME = "kankou_name";
        String XLARGE_GENRE_CODE = "kankou_xlarge_genre_code";
        String MIDDLE_GENRE_CODE = "kankou_middle_genre_code";
        String PREFECTURE_NAME = "prefecture_name";
        String LARGE_AREA_NAME = "large_area_name";
        String X = "x";
        String Y = "y";
        String RATING = "rating";
        String RATING_COUNT = "rating_count";
    }

    interface ReviewsColumns {
        String NICKNAME = "nickname";
        String SEX = "sex";
        String AGES = "ages";
        String YEAR = "year";
        String MONTH = "month";
        String DATE = "date";
        String COMMENT = "comment";
        String RATING = "rating";
        String PICTURE_URL = "picture_url";
    }

    /**
     * SPOT_CODE maps to the column "spot_id", the primary key of bookmark_spot and the parent key
     * that the picture and facility tables cascade from.
     */
    interface SpotBookmarkColumns {
        String SPOT_CODE = "spot_id";
        String SPOT_NAME = "spot_name";
        String SPOT_XLARGE_GENRE_CODE = "spot_xlarge_genre_code";
        String SPOT_MIDDLE_GENRE_CODE = "spot_middle_genre_code";
        String SPOT_SMALL_GENRE_CODE = "spot_small_genre_code";
        String PREFECTURE_NAME = "prefecture_name";
        String LARGE_AREA_NAME = "large_area_name";
        String PICTURE_URL = "picture_url";
        String SUMMARY = "summary";
        String ADDRESS = "address";
        String PERIOD = "period";
        String ZIPCODE = "zipcode";
        String PRICE = "price";
        String CATEGORY = "category";
        String ACCESS = "access";
        String INFO = "info";
        String CONTACT = "contact";
        String HOMEPAGE = "hp";
        String RATING = "rating";
        String RATING_COUNT = "rating_count";
        String HEADER = "section_header";
        String X = "x";
        String Y = "y";
        String BOOKMARKED_DATETIME = "bookmarked_datetime";
    }

    /**
     * spot_id here must match a bookmark_spot row; picture_order is indexed for ordered reads.
     */
    interface SpotBookmarkPictureColumns {
        String SPOT_CODE = "spot_id";
        String PICTURE_URL = "picture_url";
        String PICTURE_CAPTION = "picture_caption";
        String PICTURE_ORDER = "picture_order";
    }

    interface SpotBookmarkFacilityColumns {
        String SPOT_CODE = "spot_id";
        String FACILITY_NAME = "facility_name";
        String FACILITY_VALUE = "facility_value";
        String FACILITY_ORDER = "facility_order";
    }

    /**
     * EVENT_CODE ("event_id") is the primary key of bookmark_event. findAllEventbookmark copies
     * every column listed here into its migration rows except section_header.
     */
    interface EventBookmarkColumns {
        String EVENT_CODE = "event_id";
        String EVENT_NAME = "event_name";
        String EVENT_GENRE_NAME = "event_genre_name";
        String PREFECTURE_NAME = "prefecture_name";
        String LARGE_AREA_NAME = "large_area_name";
        String PICTURE_URL = "picture_url";
        String SUMMARY = "summary";
        String ADDRESS = "address";
        String ZIPCODE = "zipcode";
        String PLACE = "place";
        String PERIOD = "period";
        String PERIOD_DETAIL = "period_detail";
        String PRICE = "price";
        String ACCESS = "access";
        String SPONSOR = "sponsor";
        String CONTACT = "contact";
        String HOMEPAGE = "hp";
        String RATING = "rating";
        String RATING_COUNT = "rating_count";
        String LAST_UPDATE = "last_update";
        String HEADER = "section_header";
        String X = "x";
        String Y = "y";
        String BOOKMARKED_DATETIME = "bookmarked_datetime";
    }

    /**
     * insertEventbookmark treats any row holding picture_order as a picture row, so this key must
     * never appear in a bookmark row.
     */
    interface EventBookmarkPictureColumns {
        String EVENT_CODE = "event_id";
        String PICTURE_URL = "picture_url";
        String PICTURE_CAPTION = "picture_caption";
        String PICTURE_ORDER = "picture_order";
    }

    /**
     * main_train_area_code is unique in its table and is the parent key for main_train_station
     * rows.
     */
    interface MainTrainAreasColumns {
        String MAIN_TRAIN_AREA_CODE = "main_train_area_code";
        String MAIN_TRAIN_AREA_NAME = "main_train_area_name";
    }

    /**
     * A main station row points both to its main train area and to a prefecture; both parents are
     * filled earlier in setupMasterData.
     */
    interface MainTrainStationsColumns {
        String PREFECTURE_CODE = "prefecture_code";
        String MAIN_TRAIN_AREA_CODE = "main_train_area_code";
        String TRAIN_STATION_CODE = "train_station_code";
        String TRAIN_STATION_NAME = "train_station_name";
        String TRAIN_STATION_KANA = "train_station_kana_name";
        String X = "x";
        String Y = "y";
    }

    interface TrainLinesColumns {
        String PREFECTURE_CODE = "prefecture_code";
        String TRAIN_LINE_CODE = "train_line_code";
        String TRAIN_LINE_NAME = "train_line_name";
    }

    interface TrainStationsColumns {
        String PREFECTURE_CODE = "prefecture_code";
        String PREFECTURE_NAME = "prefecture_name";
        String TRAIN_LINE_CODE = "train_line_code";
        String TRAIN_LINE_NAME = "train_line_name";
        String TRAIN_STATION_CODE = "train_station_code";
        String TRAIN_STATION_NAME = "train_station_name";
        String TRAIN_STATION_KANA = "train_station_kana_name";
        String X = "x";
        String Y = "y";
    }

    /**
     * sight_seeing_id is unique with ON CONFLICT REPLACE, so saving a second review for the same
     * id replaces the first row.
     */
    interface PostReviewsColumns {
        String SIGHT_SEEING_TYPE = "sight_seeing_type";
        String SIGHT_SEEING_ID = "sight_seeing_id";
        String REVIEW_PICTURE_URL = "review_picture_url";
        String COMMENT = "comment";
        String TOTAL_RATING = "total_rating";
        String VISIT_YEAR = "visit_year";
        String VISIT_MONTH = "visit_month";
        String VISIT_DAY = "visit_day";
        String REGISTER_DATE = "register_date";
    }

    /**
     * kankou_code is unique with ON CONFLICT REPLACE, so browsing the same item again replaces its
     * row with a new browse_datetime and a new _id. rating, rating_count, x and y are stored as
     * TEXT here, unlike the numeric columns of the other tables.
     */
    interface SightseeingHistorysColumns {
        String SIGHTSEEING_CODE = "kankou_code";
        String XLARGE_GENRE_CODE = "kankou_xlarge_genre_code";
        String MIDDLE_GENRE_CODE = "kankou_middle_genre_code";
        String SIGHTSEEING_NAME = "kankou_name";
        String PREFECTURE_NAME = "prefecture_name";
        String LARGE_AREA_NAME = "large_area_name";
        String PERIOD = "period";
        String SUMMARY = "summary";
        String RATING = "rating";
        String RATING_COUNT = "rating_count";
        String PICTURE_URL = "picture_url";
        String X = "x";
        String Y = "y";
        String BROWSE_DATETIME = "browse_datetime";
    }

    /**
     * IMPOTENCE is the constant for the column "importance"; code outside must use the constant
     * name as it stands.
     */
    interface SdsNotificationsColumns {
        String NOTIFICATION_NO = "notification_no";
        String CATEGORY = "category";
        String TITLE = "title";
        String CONTENT = "content";
        String NOTIFICATION_DATE = "notification_date";
        String ALREADY_READ = "already_read";
        String IMPOTENCE = "importance";
    }

    /**
     * Columns of sds_app_version_info; all are TEXT, including already_read.
     */
    interface SdsAppVersionInfosColumns {
        String VERSION = "version";
        String VERSION_UP_CD = "version_up_cd";
        String MESSAGE = "message";
        String ALREADY_READ = "already_read";
    }

    interface CouponLargeAreaColumns {
        String COUPON_LARGE_AREA_CODE = "coupon_large_area_code";
        String COUPON_LARGE_AREA_NAME = "coupon_large_area_name";
    }

    /**
     * coupon_spot_id is UNIQUE without a conflict clause, so inserting a duplicate makes
     * insertOrThrow throw instead of replacing the row. It is also the parent key of coupon_item.
     */
    interface CouponSpotInfoColumns {
        String SPOT_ORDER = "spot_order";
        String COUPON_SPOT_ID = "coupon_spot_id";
        String LARGE_AREA_CD = "large_area_cd";
        String GEOFENCE_CD = "geofence_cd";
        String CATEGORY_CODE = "category_code";
        String SPOT_NAME = "spot_name";
        String X = "x";
        String Y = "y";
        String POST_CODE = "post_code";
        String ADDRESS = "address";
        String SMALL_AREA_NAME = "small_area_name";
        String OPEN_HOURS = "open_hours";
        String REGULAR_HOLIDAY = "regular_holiday";
        String PARKING = "parking";
        String ACCESS_INFO = "access_info";
        String PHONE_NUMBER = "phone_number";
        String PHONE_MEMO = "phone_memo";
        String SPOT_SUMMARY = "spot_summary";
        String SPOT_THUMBNAIL_URL = "spot_thumbnail_url";
        String SPOT_PICTURE_URL1 = "spot_picture_url1";
        String SPOT_PICTURE_COMMENT1 = "spot_picture_comment1";
        String SPOT_PICTURE_URL2 = "spot_picture_url2";
        String SPOT_PICTURE_COMMENT2 = "spot_picture_comment2";
        String SPOT_PICTURE_URL3 = "spot_picture_url3";
        String SPOT_PICTURE_COMMENT3 = "spot_picture_comment3";
        String RECOMMENDED_MENU1 = "recommended_menu1";
        String RECOMMENDED_PRICE1 = "recommended_price1";
        String RECOMMENDED_MENU2 = "recommended_menu2";
        String RECOMMENDED_PRICE2 = "recommended_price2";
    }

    /**
     * coupon_spot_id must name an existing coupon_spot_info row; coupon_id is unique, so a
     * duplicate coupon makes the insert throw.
     */
    interface CouponItemColumns {
        String COUPON_SPOT_ID = "coupon_spot_id";
        String COUPON_ID = "coupon_id";
        String COUPON_TITLE = "coupon_title";
        String COUPON_CONTENTS = "coupon_contents";
    }

    /**
     * now_sent_count defaults to 0 in the table, so rows inserted without it start with no sends
     * counted.
     */
    interface PPGeofenceNotificationColumns {
        String GEOFENCE_AREA_ID = "geofence_area_id";
        String GEOFENCE_AREA_TYPE = "geofence_area_type";
        String MAX_SEND_COUNT = "max_send_count";
        String NOW_SENT_COUNT = "now_sent_count";
        String NOTIFICATION_TIMER = "notification_timer";
        String TIMER_SPAN = "timer_span";
        String TIME_PERIOD_START = "time_period_start";
        String TIME_PERIOD_END = "time_period_end";
        String NOTIFICATION_DELAY = "notification_delay";
        String NOTIFICATION_TITLE = "notification_title";
        String NOTIFICATION_MESSAGE = "notification_message";
    }

    /**
     * Columns of timer_notification_property, the one table that createCouponTables creates but
     * never drops.
     */
    interface TimerNotificationPropertyColumns {
        String GEOFENCE_AREA_TYPE = "geofence_area_type";
        String NOTIFICATION_TIME = "notification_time";
        String NOTIFICATION_SPAN = "notification_span";
        String SEND_STATE = "send_state";
    }

    /**
     * Kept for opening assets in parse() and for the preference calls made after onCreate and
     * onUpgrade.
     */
    private Context mContext;

    /**
     * Passes a null cursor factory, so the framework's default cursors are used.
     */
    public JalanSightseeingDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    /**
     * Builds the full schema, commits it, then seeds master data in a separate transaction, so a
     * failed asset parse rolls back only the master data and still escapes as an
     * IllegalStateException. Finally it clears the area-update preference kept by PreferenceDao,
     * after the bundled area data has been written.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        DebugLog.d(LOG_TAG, "### onCreate Start ###");
        // The transaction makes the many DROP and CREATE statements apply together; endTransaction
        // in finally commits only if setTransactionSuccessful was reached.
        db.beginTransaction();
        try {
            // Region, prefecture and large-area tables are created before the train tables that
            // reference prefecture codes; each create method drops its tables first, so the
            // sequence also works on a partly built file.
            createCampaignTables(db);
            createAreaTables(db);
            createMajorCityTables(db);
            createMainPrefectureTables(db);
            createGenreTables(db);
            createDataCacheTables(db);
            createBookmarkSpotTables(db);
            createBookmarkEventTables(db);

            createTrainsTables(db);
            createPostReviewTables(db);
            createSightseeingHistoryTables(db);
            createSdsNotificationTable(db);
            createSdsAppVersionInfoTable(db);
            createCouponTables(db);

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        // Runs after the schema commit because each save method deletes from and inserts into the
        // tables created above.
        setupMasterData(db);

        // エリアマスタAPIのタイムスタンプをクリアしておく
        PreferenceDao.removeAreaUpdate(mContext);
        DebugLog.d(LOG_TAG, "### onCreate End ###");
    }

    /**
     * Keeps user data in tables not rebuilt here and rebuilds the cache and master tables. For
     * example, going from 8 to 9 skips the three lower-version blocks, runs the https rewrite,
     * then drops and refills the campaign, cache, area, city, prefecture, train, review, history
     * and coupon tables; the bookmark, SDS, genre and timer tables keep their rows.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // With equal versions there is nothing to migrate; a read-only database cannot run the
        // DROP and CREATE statements below.
        if (db.isReadOnly() || oldVersion == newVersion) {
            return;
        }

        DebugLog.d(LOG_TAG, "### onUpgrade Start ###");
        // Logged as a warning because the recreate calls below discard the contents of every table
        // they rebuild.
        DebugLog.w("Upgrade",
                String.format("Upgrading database from version %d to %d, which will destroy all old data",
                        oldVersion, newVersion));

        // Reads old event bookmarks and their pictures into memory, recreates both event tables
        // with the current columns, then writes the rows back. The read uses
        // EventBookmarkDao.BOOKMARK_COLUMNS, so the old table must already have those columns.
        if (oldVersion < 3) {
            List<ContentValues> eventbookmarks = findAllEventbookmark(db);
            createBookmarkEventTables(db);
            insertEventbookmark(db, eventbookmarks);
        }

        // Dropping and recreating the SDS notification table discards any stored notifications;
        // upgrades from version 8 on keep them.
        if (oldVersion <= 7) {
            createSdsNotificationTable(db);
        }

        // The version-info table follows the same version check as the notification table, so both
        // SDS tables are rebuilt together.
        if (oldVersion <= 7) {
            createSdsAppVersionInfoTable(db);
        }

        // Runs after the event-bookmark copy, so rows copied forward are rewritten as well; the
        // shared-preference rewrite is done by SharedPreferencesUtils on the stored preferences.
        if (oldVersion < 9) {
            replaceHttpWithHttps(db);
            SharedPreferencesUtils.replaceJalanUrlAllSharedPreferences(mContext);
        }

        // These tables are rebuilt on every upgrade regardless of the old version, so their
        // contents are server or asset data rather than user data. createBookmarkSpotTables and
        // createGenreTables are absent here, so spot bookmarks and genre tables keep their rows;
        // the genres are then refilled by setupMasterData.
        createCampaignTables(db);
        createDataCacheTables(db);
        createAreaTables(db);
        createMajorCityTables(db);
        createMainPrefectureTables(db);

        createTrainsTables(db);
        createPostReviewTables(db);
        createSightseeingHistoryTables(db);
        createCouponTables(db);

        // Refills the master tables just recreated, plus the genre tables, which it clears itself
        // before inserting.
        setupMasterData(db);

        // エリアマスタAPIのタイムスタンプをクリアしておく
        PreferenceDao.removeAreaUpdate(mContext);
        DebugLog.d(LOG_TAG, "### onUpgrade Ended ###");
    }

    /**
     * Loads all six bundled master files in one transaction; if any parse or insert throws,
     * endTransaction runs without the success mark and none of the master writes are kept. Areas
     * load before main train stations, so the prefecture rows that station rows reference already
     * exist.
     */
    private void setupMasterData(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            // One parser is created and reused for every file; each parse call runs to completion
            // before the next begins.
            SAXParser sp = getSAXParser();
            setupAreas(db, sp);
            setupMajorCities(db, sp);
            setupMainPrefectures(db, sp);
            setupMainTrainStations(db, sp);
            setupSpotMiddleGenre(db, sp);
            setupSpotSmallGenre(db, sp);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * AreaJwsHandler collects region, prefecture, large-area and small-area rows in one list, and
     * saveAreas sorts them into tables by the name column each row carries.
     */
    private void setupAreas(SQLiteDatabase db, SAXParser sp) {
        AreaJwsHandler handler = new AreaJwsHandler();
        parse(sp, handler, AREA_FILENAME);
        saveAreas(db, handler.list.toArray(EMPTY_ARRAY));
    }

    /**
     * The handler's list mixes city rows and their large-area rows; saveMajorCities routes them by
     * key.
     */
    private void setupMajorCities(SQLiteDatabase db, SAXParser sp) {
        MajorCityJwsHandler handler = new MajorCityJwsHandler();
        parse(sp, handler, MAJOR_CITY_FILENAME);
        saveMajorCities(db, handler.list.toArray(EMPTY_ARRAY));

    }

    private void setupMainPrefectures(SQLiteDatabase db, SAXParser sp) {
        MainPrefectureJwsHandler handler = new MainPrefectureJwsHandler();
        parse(sp, handler, MAIN_PREFECTURE_FILENAME);
        saveMainPrefectures(db, handler.list.toArray(EMPTY_ARRAY));
    }

    /**
     * saveMainTrainStations takes a single array, so areas and stations are packed into one list
     * with a null between them to mark where areas end.
     */
    private void setupMainTrainStations(SQLiteDatabase db, SAXParser sp) {
        MainTrainStationJwsHandler handler = new MainTrainStationJwsHandler();
        parse(sp, handler, MAIN_TRAIN_STATION_FILENAME);

        // エリアと駅の区切りとして null を挟む
        List<ContentValues> data = new ArrayList<>();
        data.addAll(handler.mMainTrainAreas.values());
        // The separator must stay exactly one null between the two groups; saveMainTrainStations
        // skips it, and a second null would stop station inserts at that point.
        data.add(null);
        data.addAll(handler.mMainTrainStations);
        saveMainTrainStations(db, data.toArray(EMPTY_ARRAY));
    }

    /**
     * The handler is given the code and name column names so the same handler type builds rows for
     * both the middle and the small genre tables.
     */
    private void setupSpotMiddleGenre(SQLiteDatabase db, SAXParser sp) {
        SpotGenreHandler handler = new SpotGenreHandler("spot_middle_genre_code",
                "spot_middle_genre_name");
        parse(sp, handler, SPOT_MIDDLE_GENRE_FILENAME);
        saveSpotMiddleGenre(db, handler.list.toArray(EMPTY_ARRAY));
    }

    private void setupSpotSmallGenre(SQLiteDatabase db, SAXParser sp) {
        SpotGenreHandler handler = new SpotGenreHandler("spot_small_genre_code",
                "spot_small_genre_name");
        parse(sp, handler, SPOT_SMALL_GENRE_FILENAME);
        saveSpotSmallGenre(db, handler.list.toArray(EMPTY_ARRAY));
    }

    /**
     * Parses the coupon area asset and replaces the whole coupon_large_area table with its rows.
     */
    private void setupCouponArea(SQLiteDatabase db, SAXParser sp) {
        CouponAreaJwsHandler handler = new CouponAreaJwsHandler();
        parse(sp, handler, COUPON_AREA_FILENAME);
        saveCouponAreas(db, handler.list.toArray(EMPTY_ARRAY));
    }

    /**
     * Spots are saved before coupon items because each coupon_item row references a coupon_spot_id
     * in coupon_spot_info.
     */
    private void setupCouponSpot(SQLiteDatabase db, SAXParser sp) {
        CouponSpotJwsHandler handler = new CouponSpotJwsHandler();
        parse(sp, handler, COUPON_SPOT_FILENAME);
        saveCouponSpots(db, handler.spots.toArray(EMPTY_ARRAY));
        saveCouponItems(db, handler.coupons.toArray(EMPTY_ARRAY));
    }

    /**
     * イベントのブックマークを検索する。
     *
     * @param db SQLiteオブジェクト
     * @return イベントのブックマーク
     */
    private List<ContentValues> findAllEventbookmark(SQLiteDatabase db) {
        // Returns one flat list in which each bookmark row is followed by its picture rows;
        // insertEventbookmark relies on that order to insert a parent before its pictures.
        List<ContentValues> eventbookmarks = new ArrayList<>();

        // Produces text such as "yyyy-MM-dd HH:mm:ss" followed directly by three millisecond
        // digits, in the device's default time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssSSS");

        SelectionBuilder builder = new SelectionBuilder();
        // Passing null as the sort argument leaves the row order to SQLite.
        Cursor mainCursor = builder
                .table(Tables.BOOKMARK_EVENT)
                .query(db, EventBookmarkDao.BOOKMARK_COLUMNS, null);

        try {
            while (mainCursor.moveToNext()) {
                ContentValues row = new ContentValues();
                // The numeric indexes assume EventBookmarkDao.BOOKMARK_COLUMNS lists the columns
                // in exactly this order; reordering that array would put values in the wrong
                // columns. section_header is not copied, so migrated rows have it null.
                row.put(EventBookmarkColumns.EVENT_CODE, mainCursor.getString(0));
                row.put(EventBookmarkColumns.EVENT_NAME, mainCursor.getString(1));
                row.put(EventBookmarkColumns.EVENT_GENRE_NAME, mainCursor.getString(2));
                row.put(EventBookmarkColumns.PREFECTURE_NAME, mainCursor.getString(3));
                row.put(EventBookmarkColumns.LARGE_AREA_NAME, mainCursor.getString(4));
                row.put(EventBookmarkColumns.PICTURE_URL, mainCursor.getString(5));
                row.put(EventBookmarkColumns.RATING, mainCursor.getFloat(6));
                row.put(EventBookmarkColumns.RATING_COUNT, mainCursor.getInt(7));
                row.put(EventBookmarkColumns.SUMMARY, mainCursor.getString(8));
                row.put(EventBookmarkColumns.ZIPCODE, mainCursor.getString(9));
                row.put(EventBookmarkColumns.ADDRESS, mainCursor.getString(10));
                row.put(EventBookmarkColumns.PLACE, mainCursor.getString(11));
                row.put(EventBookmarkColumns.ACCESS, mainCursor.getString(12));
                row.put(EventBookmarkColumns.PERIOD, mainCursor.getString(13));
                row.put(EventBookmarkColumns.PERIOD_DETAIL, mainCursor.getString(14));
                row.put(EventBookmarkColumns.PRICE, mainCursor.getString(15));
                row.put(EventBookmarkColumns.SPONSOR, mainCursor.getString(16));
                row.put(EventBookmarkColumns.CONTACT, mainCursor.getString(17));
                row.put(EventBookmarkColumns.HOMEPAGE, mainCursor.getString(18));
                row.put(EventBookmarkColumns.LAST_UPDATE, mainCursor.getString(19));
                row.put(EventBookmarkColumns.X, mainCursor.getInt(20));
                row.put(EventBookmarkColumns.Y, mainCursor.getInt(21));
                // The old bookmark time is not carried over: every migrated row gets the time of
                // the upgrade. This key also marks the row as a bookmark for insertEventbookmark.
                row.put(EventBookmarkColumns.BOOKMARKED_DATETIME,
                        dateFormat.format(new Date()));
                eventbookmarks.add(row);

                // Pictures are read per bookmark with the event code bound to the placeholder,
                // sorted by their stored picture_order.
                String eventCode = mainCursor.getString(0);
                Cursor pictureCursor = new SelectionBuilder()
                        .table(Tables.BOOKMARK_EVENT_PICTURE)
                        .where(
                                EventBookmarkPictureColumns.EVENT_CODE + " = ?",
                                eventCode)
                        .query(db, EventBookmarkDao.PICTURE_COLUMNS,
                                EventBookmarkPictureColumns.PICTURE_ORDER);
                try {
                    // Orders are renumbered from 1 in sorted order, so stored orders 3, 7 and 9
                    // become 1, 2 and 3; gaps and duplicates in the old numbering disappear.
                    int order = 1;
                    while (pictureCursor.moveToNext()) {
                        ContentValues pictureRow = new ContentValues();
                        pictureRow.put(EventBookmarkPictureColumns.EVENT_CODE, eventCode);
                        pictureRow.put(EventBookmarkPictureColumns.PICTURE_URL,
                                pictureCursor.getString(0));
                        pictureRow.put(EventBookmarkPictureColumns.PICTURE_CAPTION,
                                pictureCursor.getString(1));
                        pictureRow.put(EventBookmarkPictureColumns.PICTURE_ORDER, order);
                        eventbookmarks.add(pictureRow);
                        order++;
                    }
                } finally {
                    pictureCursor.close();
                }
            }
        } finally {
            mainCursor.close();
        }
        return eventbookmarks;
    }

    /**
     * イベントのブックマークを登録する。
     *
     * @param db        SQLiteオブジェクト
     * @param bookmarks イベントのブックマーク
     */
    private void insertEventbookmark(SQLiteDatabase db, List<ContentValues> bookmarks) {
        // Rows are inserted in list order; insertOrThrow stops the loop on the first failed
        // insert, leaving earlier rows in place unless the caller's transaction rolls back.
        for (ContentValues row : bookmarks) {
            // Picture rows are checked first by picture_order; bookmark rows are recognised by
            // bookmarked_datetime, and a row with neither key is skipped silently.
            if (row.containsKey(EventBookmarkPictureColumns.PICTURE_ORDER)) {
                db.insertOrThrow(Tables.BOOKMARK_EVENT_PICTURE, null, row);
            } else if (row.containsKey(EventBookmarkColumns.BOOKMARKED_DATETIME)) {
                db.insertOrThrow(Tables.BOOKMARK_EVENT, null, row);
            }
        }
    }

    /**
     * マスタ更新時のパーサー処理。
     *
     * @param sp       SAXParserオブジェクト
     * @param handler  データ保持用ハンドラ
     * @param fileName マスタファイル名
     */
    private void parse(SAXParser sp, DefaultHandler handler, String fileName) {
        // Wraps every IOException and SAXException in an unchecked IllegalStateException, so a
        // missing or malformed asset aborts setupMasterData and rolls back its transaction.
        try {
            final AssetManager am = mContext.getAssets();
            InputStream stream = am.open(fileName);
            try {
                sp.parse(stream, handler);
            } catch (SAXException e) {
                // The SAXException is converted here so that the finally block still closes the
                // stream before the exception leaves.
                throw new IllegalStateException(e.getMessage(), e);
            } finally {
                // An IOException thrown while closing is caught by the outer handler and converted
                // the same way.
                stream.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /**
     * SAXParserを取得する。
     *
     * @return SAXParser
     */
    private static SAXParser getSAXParser() {
        // A fresh factory and parser per call; configuration or SAX errors become
        // IllegalStateException so callers need no checked handling.
        try {
            final SAXParserFactory spf = SAXParserFactory.newInstance();
            return spf.newSAXParser();
        } catch (ParserConfigurationException | SAXException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /**
     * Replaces all campaign rows with the given ones. Because campaign_code is UNIQUE ON CONFLICT
     * REPLACE, two input rows with the same code leave one table row while the return value still
     * counts both.
     */
    static int saveCampaigns(SQLiteDatabase db, ContentValues[] contentValues) {
        db.delete(Tables.CAMPAIGNS, null, null);
        for (ContentValues values : contentValues) {
            db.insertOrThrow(Tables.CAMPAIGNS, null, values);
        }
        return contentValues.length;
    }

    /**
     * エリアマスタ更新時の書き込み処理。
     *
     * @param db            SQLiteDatabaseオブジェクト
     * @param contentValues 更新リスト
     * @return 更新された件数
     * @throws SQLException 失敗時の例外
     */
    static int saveAreas(SQLiteDatabase db, ContentValues[] contentValues) {
        // Deletes child tables first (small areas, then large areas, prefectures, regions), so no
        // remaining row ever points to a deleted parent, whether or not foreign-key enforcement is
        // on.
        db.delete(Tables.SMALL_AREAS, null, null);
        db.delete(Tables.LARGE_AREAS, null, null);
        db.delete(Tables.PREFECTURES, null, null);
        db.delete(Tables.REGIONS, null, null);
        for (ContentValues values : contentValues) {
            // Each row is routed by the first name column it contains, checked from region down to
            // small area; a row holding region_name goes to the region table even if it also holds
            // other names.
            if (values.containsKey(RegionsColumns.REGION_NAME)) {
                db.insertOrThrow(Tables.REGIONS, null, values);
            } else if (values.containsKey(PrefecturesColumns.PREFECTURE_NAME)) {
                db.insertOrThrow(Tables.PREFECTURES, null, values);
            } else if (values.containsKey(LargeAreasColumns.LARGE_AREA_NAME)) {
                db.insertOrThrow(Tables.LARGE_AREAS, null, values);
            } else if (values.containsKey(SmallAreasColumns.SMALL_AREA_NAME)) {
                db.insertOrThrow(Tables.SMALL_AREAS, null, values);
            } else {
                // A row with none of the four name columns is rejected, which aborts the
                // surrounding transaction when called from setupMasterData.
                throw new SQLException("Failed to insert row into areas");
            }
        }
        // Returns the number of input rows, not of distinct stored rows: the unique code columns
        // replace earlier rows with the same code.
        return contentValues.length;
    }

    /**
     * The middle-genre code is a plain primary key with no conflict clause, so a repeated code in
     * the input makes insertOrThrow throw.
     */
    static int saveSpotMiddleGenre(SQLiteDatabase db, ContentValues[] contentValues) {
        db.delete(Tables.SPOT_MIDDLE_GENRE, null, null);
        for (ContentValues values : contentValues) {
            db.insertOrThrow(Tables.SPOT_MIDDLE_GENRE, null, values);
        }
        return contentValues.length;
    }

    /**
     * Same replacement as the middle genres, against the small-genre table.
     */
    static int saveSpotSmallGenre(SQLiteDatabase db, ContentValues[] contentValues) {
        db.delete(Tables.SPOT_SMALL_GENRE, null, null);
        for (ContentValues values : contentValues) {
            db.insertOrThrow(Tables.SPOT_SMALL_GENRE, null, values);
        }
        return contentValues.length;
    }

    /**
     * Expects areas, one null, then stations. With [A1, A2, null, S1, S2, S3] the first loop
     * inserts A1 and A2, meets null at index 2, moves past it to 3 and stops; the second loop
     * inserts S1 to S3. Without any null every row goes to main_train_area.
     */
    private static int saveMainTrainStations(SQLiteDatabase db, ContentValues[] contentValues) {
        db.delete(Tables.MAIN_TRAIN_STATIONS, null, null);
        db.delete(Tables.MAIN_TRAIN_AREAS, null, null);
        final int length = contentValues.length;

        // null より前がエリア、後ろが駅
        int i;
        // The extra increment before break moves the index past the separator so the station loop
        // starts on the first station.
        for (i = 0; i < length; i++) {
            final ContentValues values = contentValues[i];
            if (values == null) {
                i++;
                break;
            }
            db.insertOrThrow(Tables.MAIN_TRAIN_AREAS, null, values);
        }
        // Continues from where the area loop stopped; a further null ends station inserts early.
        for (; i < length; i++) {
            final ContentValues values = contentValues[i];
            if (values == null) {
                break;
            }
            db.insertOrThrow(Tables.MAIN_TRAIN_STATIONS, null, values);
        }

        // The returned length includes the null separator, so six input entries yield six even
        // though five rows were written.
        return contentValues.length;
    }

    /**
     * Train lines have no unique column, so duplicate input rows are all stored.
     */
    static int saveTrainLines(SQLiteDatabase db, ContentValues[] contentValues) {
        db.delete(Tables.TRAIN_LINES, null, null);
        for (ContentValues values : contentValues) {
            db.insertOrThrow(Tables.TRAIN_LINES, null, values);
        }
        return contentValues.length;
    }

    /**
     * Neither major-city table has a unique column, so each input row becomes its own table row; a
     * row with neither city_name nor large_area_name aborts the save.
     */
    static int saveMajorCities(SQLiteDatabase db, ContentValues[] contentValues) {
        db.delete(Tables.MAJOR_CITIES, null, null);
        db.delete(Tables.MAJOR_LARGE_AREAS, null, null);
        for (ContentValues values : contentValues) {
            if (values.containsKey(MajorCitiesColumns.CITY_NAME)) {
                db.insertOrThrow(Tables.MAJOR_CITIES, null, values);
            } else if (values.containsKey(MajorLargeAreasColumns.LARGE_AREA_NAME)) {
                db.insertOrThrow(Tables.MAJOR_LARGE_AREAS, null, values);
            } else {
                throw new SQLException("Failed to insert row into majorcities");
            }
        }
        return contentValues.length;
    }

    /**
     * main_prefecture_code is UNIQUE ON CONFLICT REPLACE, so repeated codes in the input collapse
     * into one row.
     */
    private static int saveMainPrefectures(SQLiteDatabase db, ContentValues[] contentValues) {
        db.delete(Tables.MAIN_PREFECTURES, null, null);
        for (ContentValues values : contentValues) {
            db.insertOrThrow(Tables.MAIN_PREFECTURES, null, values);
        }
        return contentValues.length;
    }

    /**
     * The table is dropped first, so IF NOT EXISTS never finds an old table and the new column
     * list always applies; all campaign rows are lost each time this runs.
     */
    private static void createCampaignTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + Tables.CAMPAIGNS);
        db.execSQL("CREATE TABLE IF NOT EXISTS " + Tables.CAMPAIGNS + " ("
                + BaseColumns._ID + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
                + CampaignsColumns.DISPLAY_PRIORITY + " INTEGER, "
                + CampaignsColumns.CAMPAIGN_CODE + " TEXT NOT NULL UNIQUE ON CONFLICT REPLACE, "
                + CampaignsColumns.CAMPAIGN_NAME + " TEXT, "
                + CampaignsColumns.START_DATE_TIME + " INTEGER, "
                + CampaignsColumns.END_DATE_TIME + " INTEGER, "
                + CampaignsColumns.BUNNER_URL + " TEXT, "
                + CampaignsColumns.JUMP_URL + " TEXT, "
                + CampaignsColumns.JALAN_JUMP_FLG + " INTEGER)"
        );
    }

    /**
     * Replaces the coupon areas; coupon_large_area_code is UNIQUE without a conflict clause, so a
     * duplicate code makes insertOrThrow throw.
     */
    static int saveCouponAreas(SQLiteDatabase db, ContentValues[] contentValues) {
        db.delete(Tables.COUPON_LARGE_AREA, null, null);
        for (ContentValues values : contentValues) {
            db.insertOrThrow(Tables.COUPON_LARGE_AREA, null, values);
        }
        return contentValues.length;
    }

    /**
     * Replaces all coupon spots; a repeated coupon_spot_id makes the insert throw.
     */
    static int saveCouponSpots(SQLiteDatabase db, ContentValues[] contentValues) {
        db.delete(Tables.COUPON_SPOT_INFO, null, null);
        for (ContentValues values : contentValues) {
            db.insertOrThrow(Tables.COUPON_SPOT_INFO, null, values);
        }
        return contentValues.length;
    }

    /**
     * Each item row must carry a coupon_spot_id and a unique coupon_id; items are written after
     * spots by setupCouponSpot.
     */
    static int saveCouponItems(SQLiteDatabase db, ContentValues[] contentValues) {
        db.delete(Tables.COUPON_ITEM, null, null);
        for (ContentValues values : contentValues) {
            db.insertOrThrow(Tables.COUPON_ITEM, null, values);
        }
        return contentValues.length;
    }

    /**
     * エリアマスタテーブルを作成する。
     *
     * @param db SQLiteDatabaseオブジェクト
     */
    private static void createAreaTables(SQLiteDatabase db) {
        // Drops child tables before their parents, then creates parents first, so every REFERENCES
        // clause names a table that already exists.
        db.execSQL("DROP TABLE IF EXISTS " + Tables.SMALL_AREAS);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.LARGE_AREAS);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.PREFECTURES);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.REGIONS);
        // region_code is the parent key for prefectures; UNIQUE ON CONFLICT REPLACE makes a
        // repeated code replace the old region row with a new _id.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + Tables.REGIONS + " ("
                + BaseColumns._ID + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
                + RegionsColumns.REGION_CODE + " TEXT NOT NULL UNIQUE ON CONFLICT REPLACE, "
                + RegionsColumns.REGION_NAME + " TEXT NOT NULL)");
        // Each prefecture must name a region_code; the prefecture_code here is the parent for
        // large areas, main stations, train lines and train stations.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + Tables.PREFECTURES + " ("
                + BaseColumns._ID + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
                + PrefecturesColumns.REGION_CODE + " TEXT NOT NULL " + References.REGION_CODE
                + ", "
                + PrefecturesColumns.PREFECTURE_CODE + " TEXT NOT NULL UNIQUE ON CONFLICT REPLACE, "
                + PrefecturesColumns.PREFECTURE_NAME + " TEXT NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + Tables.LARGE_AREAS + " ("
                + BaseColumns._ID + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
                + LargeAreasColumns.PREFECTURE_CODE + " TEXT NOT NULL " + References.PREFECTURE_CODE
                + ", "
                + LargeAreasColumns.LARGE_AREA_CODE + " TEXT NOT NULL UNIQUE ON CONFLICT REPLACE, "
                + LargeAreasColumns.LARGE_AREA_NAME + " TEXT NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + Tables.SMALL_AREAS + " ("
                + BaseColumns._ID + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
                + SmallAreasColumns.LARGE_AREA_CODE + " TEXT NOT NULL " + References.LARGE_AREA_CODE
                + ", "
                + SmallAreasColumns.SMALL_AREA_CODE + " TEXT NOT NULL UNIQUE ON CONFLICT REPLACE, "
                + SmallAreasColumns.SMALL_AREA_NAME + " TEXT NOT NULL)");
    }

    /**
     * No unique constraints: city rows and their large-area rows are linked only by the shared
     * city_code value.
     */
    private static void createMajorCityTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + Tables.MAJOR_CITIES);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.MAJOR_LARGE_AREAS);
        db.execSQL("CREATE TABLE IF NOT EXISTS " + Tables.MAJOR_CITIES + " ("
                + BaseColumns._ID + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
                + MajorCitiesColumns.CITY_CODE + " TEXT NOT NULL, "
                + MajorCitiesColumns.CITY_NAME + " TEXT NOT NULL )");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + Tables.MAJOR_LARGE_AREAS + " ("
                + BaseColumns._ID + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
                + MajorLargeAreasColumns.LARGE_AREA_CITY_CODE + " TEXT NOT NULL, "
                + MajorLargeAreasColumns.LARGE_AREA_CODE + " TEXT NOT NULL, "
                + MajorLargeAreasColumns.LARGE_AREA_NAME + " TEXT NOT NULL )");
    }

    /**
     * A single-column table: one row per main prefecture code, with duplicates replaced.
     */
    private static void createMainPrefectureTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + Tables.MAIN_PREFECTURES);
        db.execSQL("CREATE TABLE IF NOT EXISTS " + Tables.MAIN_PREFECTURES + " ("
                + BaseColumns._ID + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
                + MainPrefecturesColumns.MAIN_PREFECTURE_CODE
                + " TEXT NOT NULL UNIQUE ON CONFLICT REPLACE)"
        );
    }

    /**
     * The two tables that reference main_train_area and prefecture are dropped along with their
     * parent; main_train_area is created before main_train_station, which references it.
     */
    private static void createTrainsTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + Tables.TRAIN_STATIONS);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.TRAIN_LINES);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.MAIN_TRAIN_STATIONS);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.MAIN_TRAIN_AREAS);
        db.execSQL("CREATE TABLE IF NOT EXISTS " + Tables.MAIN_TRAIN_AREAS + " ("
                + BaseColumns._ID + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
                + MainTrainAreasColumns.MAIN_TRAIN_AREA_CODE
                + " TEXT NOT NULL UNIQUE ON CONFLICT REPLACE, "
                + MainTrainAreasColumns.MAIN_TRAIN_AREA_NAME + " TEXT NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + Tables.MAIN_TRAIN_STATIONS + " ("
                + BaseColumns._ID + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
                + MainTrainStationsColumns.MAIN_TRAIN_AREA_CODE
                + " TEXT NOT NULL " + References.MAIN_TRAIN_AREA_CODE + ", "
                + MainTrainStationsColumns.PREFECTURE_CODE + " TEXT NOT NULL "
                + References.PREFECTURE_CODE + ", "
                + MainTrainStationsColumns.TRAIN_STATION_CODE
                + " TEXT NOT NULL UNIQUE ON CONFLICT REPLACE, "
                + MainTrainStationsColumns.TRAIN_STATION_NAME + " TEXT NOT NULL,"
                + MainTrainStationsColumns.TRAIN_STATION_KANA + " TEXT NOT NULL,"
                + MainTrainStationsColumns.X + " INTEGER, "
                + MainTrainStationsColumns.Y + " INTEGER)");

        db.execSQL("CREATE TABLE IF NOT EXISTS " + Tables.TRAIN_LINES + " ("
                + BaseColumns._ID + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
                + TrainLinesColumns.PREFECTURE_CODE
                + " TEXT NOT NULL " + References.PREFECTURE_CODE + ", "
                + TrainLinesColumns.TRAIN_LINE_CODE + " TEXT NOT NULL, "
                + TrainLinesColumns.TRAIN_LINE_NAME + " TEXT NOT NULL)");

        // Like the cache tables, train stations carry a NOT NULL _version column, so inserts must
        // supply it; station codes are not unique here, unlike in main_train_station.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + Tables.TRAIN_STATIONS + " ("
                + BaseColumns._ID + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
                + "_version TEXT NOT NULL, "
                + TrainStationsColumns.PREFECTURE_CODE
                + " TEXT NOT NULL " + References.PREFECTURE_CODE + ", "
                + TrainStationsColumns.PREFECTURE_NAME + " TEXT NOT NULL, "
                + TrainStationsColumns.TRAIN_LINE_CODE + " TEXT NOT NULL, "
                + TrainStationsColumns.TRAIN_LINE_NAME + " TEXT NOT NULL, "
                + TrainStationsColumns.TRAIN_STATION_CODE + " TEXT NOT NULL, "
                + TrainStationsColumns.TRAIN_STATION_NAME + " TEXT NOT NULL, "
                + TrainStationsColumns.TRAIN_STATION_KANA + " TEXT NOT NULL, "
                + TrainStationsColumns.X + " INTEGER, "
                + TrainStationsColumns.Y + " INTEGER)");
    }

    /**
     * The genre code is the primary key itself, with no _id column; this runs only from onCreate.
     */
    private static void createGenreTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + Tables.SPOT_MIDDLE_GENRE);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.SPOT_SMALL_GENRE);
        db.execSQL("CREATE TABLE IF NOT EXISTS " + Tables.SPOT_MIDDLE_GENRE + " ("
                + SpotMiddleGenreColumns.SPOT_MIDDLE_GENRE_CODE
                + " TEXT PRIMARY KEY, "
                + SpotMiddleGenreColumns.SPOT_MIDDLE_GENRE_NAME + " TEXT NOT NULL);"
        );
        db.execSQL("CREATE TABLE IF NOT EXISTS " + Tables.SPOT_SMALL_GENRE + " ("
                + SpotSmallGenreColumns.SPOT_SMALL_GENRE_CODE
                + " TEXT PRIMARY KEY, "
                + SpotSmallGenreColumns.SPOT_SMALL_GENRE_NAME + " TEXT NOT NULL);"
        );
    }

    /**
     * kankou and review are cache tables rebuilt on every upgrade; both require _version on every
     * row.
     */
    private static void createDataCacheTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + Tables.SIGHTSEEING);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.REVIEWS);

        // rating is NUMERIC while x and y are INTEGER; prefecture and large-area names are
        // required.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + Tables.SIGHTSEEING + " ("
                + BaseColumns._ID + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
                + "_version TEXT NOT NULL, "
                + SightseeingColumns.SIGHTSEEING_CODE + " TEXT NOT NULL, "
                + SightseeingColumns.XLARGE_GENRE_CODE + " TEXT, "
                + SightseeingColumns.MIDDLE_GENRE_CODE + " TEXT, "
                + SightseeingColumns.SIGHTSEEING_NAME + " TEXT, "
                + SightseeingColumns.PREFECTURE_NAME + " TEXT NOT NULL, "
                + SightseeingColumns.LARGE_AREA_NAME + " TEXT NOT NULL, "
                + SightseeingColumns.PICTURE_URL + " TEXT, "
                + SightseeingColumns.PERIOD + " TEXT, "
                + SightseeingColumns.SUMMARY + " TEXT, "
                + SightseeingColumns.RATING + " NUMERIC, "
                + SightseeingColumns.RATING_COUNT + " INTEGER, "
                + SightseeingColumns.X + " INTEGER, "
                + SightseeingColumns.Y + " INTEGER "
                + ");"
        );

        db.execSQL("CREATE TABLE IF NOT EXISTS " + Tables.REVIEWS + " ("
                + BaseColumns._ID + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
                + "_version TEXT NOT NULL, "
                + ReviewsColumns.NICKNAME + " TEXT, "
                + ReviewsColumns.SEX + " TEXT, "
                + ReviewsColumns.AGES + " TEXT, "
                + ReviewsColumns.YEAR + " TEXT, "
                + ReviewsColumns.MONTH + " TEXT, "
                + ReviewsColumns.DATE + " TEXT, "
                + ReviewsColumns.COMMENT + " TEXT, "
                + ReviewsColumns.RATING + " NUMERIC, "
                + ReviewsColumns.PICTURE_URL + " TEXT "
                + ");"
        );
    }

    /**
     * Runs only from onCreate, so spot bookmarks survive every upgrade handled by onUpgrade.
     */
    private static void createBookmarkSpotTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + Tables.BOOKMARK_SPOT);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.BOOKMARK_SPOT_PICTURE);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.BOOKMARK_SPOT_FACILITY);

        db.execSQL("CREATE TABLE IF NOT EXISTS " + Tables.BOOKMARK_SPOT + " ("
                + SpotBookmarkColumns.SPOT_CODE + " TEXT PRIMARY KEY, "
                + SpotBookmarkColumns.SPOT_NAME + " TEXT NOT NULL, "
                + SpotBookmarkColumns.SPOT_XLARGE_GENRE_CODE + " TEXT, "
                + SpotBookmarkColumns.SPOT_MIDDLE_GENRE_CODE + " TEXT, "
                + SpotBookmarkColumns.SPOT_SMALL_GENRE_CODE + " TEXT, "
                + SpotBookmarkColumns.PREFECTURE_NAME + " TEXT NOT NULL, "
                + SpotBookmarkColumns.LARGE_AREA_NAME + " TEXT NOT NULL, "
                + SpotBookmarkColumns.PICTURE_URL + " TEXT, "
                + SpotBookmarkColumns.SUMMARY + " TEXT, "
                + SpotBookmarkColumns.RATING + " NUMERIC, "
                + SpotBookmarkColumns.RATING_COUNT + " INTEGER, "
                + SpotBookmarkColumns.ZIPCODE + " TEXT, "
                + SpotBookmarkColumns.ADDRESS + " TEXT, "
                + SpotBookmarkColumns.CATEGORY + " TEXT, "
                + SpotBookmarkColumns.ACCESS + " TEXT, "
                + SpotBookmarkColumns.PERIOD + " TEXT, "
                + SpotBookmarkColumns.PRICE + " TEXT, "
                + SpotBookmarkColumns.INFO + " TEXT, "
                + SpotBookmarkColumns.CONTACT + " TEXT, "
                + SpotBookmarkColumns.HOMEPAGE + " TEXT, "
                + SpotBookmarkColumns.X + " INTEGER, "
                + SpotBookmarkColumns.Y + " INTEGER, "
                + SpotBookmarkColumns.HEADER + " TEXT, "
                + SpotBookmarkColumns.BOOKMARKED_DATETIME + " TEXT NOT NULL"
                + ");"
        );

        // Picture rows cascade-delete with their bookmark_spot row when foreign keys are enforced;
        // picture_order gives their display order.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + Tables.BOOKMARK_SPOT_PICTURE + " ("
                + SpotBookmarkPictureColumns.SPOT_CODE + " TEXT NOT NULL "
                + References.BOOKMARK_SPOT_CODE + ", "
                + SpotBookmarkPictureColumns.PICTURE_URL + " TEXT,"
                + SpotBookmarkPictureColumns.PICTURE_CAPTION + " TEXT,"
                + SpotBookmarkPictureColumns.PICTURE_ORDER + " INTEGER"
                + ");"
        );

        db.execSQL("CREATE TABLE IF NOT EXISTS " + Tables.BOOKMARK_SPOT_FACILITY + " ("
                + SpotBookmarkFacilityColumns.SPOT_CODE + " TEXT NOT NULL "
                + References.BOOKMARK_SPOT_CODE + ", "
                + SpotBookmarkFacilityColumns.FACILITY_NAME + " TEXT,"
                + SpotBookmarkFacilityColumns.FACILITY_VALUE + " TEXT,"
                + SpotBookmarkFacilityColumns.FACILITY_ORDER + " INTEGER "
                + ");"
        );

        // Index names follow idx_ + column + "$" + table, for example
        // idx_spot_xlarge_genre_code$bookmark_spot; IF NOT EXISTS lets the statements run again
        // without error.
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_"
                + SpotBookmarkColumns.SPOT_XLARGE_GENRE_CODE + "$" + Tables.BOOKMARK_SPOT + " "
                + "ON " + Tables.BOOKMARK_SPOT + "(" + SpotBookmarkColumns.SPOT_XLARGE_GENRE_CODE
                + ");"
        );
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_"
                + SpotBookmarkColumns.BOOKMARKED_DATETIME + "$" + Tables.BOOKMARK_SPOT + " "
                + "ON " + Tables.BOOKMARK_SPOT + "(" + SpotBookmarkColumns.BOOKMARKED_DATETIME
                + ");"
        );
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_"
                + SpotBookmarkPictureColumns.SPOT_CODE + "$" + Tables.BOOKMARK_SPOT_PICTURE + " "
                + "ON " + Tables.BOOKMARK_SPOT_PICTURE + "(" + SpotBookmarkPictureColumns.SPOT_CODE
                + ");"
        );
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_"
                + SpotBookmarkPictureColumns.PICTURE_ORDER + "$" + Tables.BOOKMARK_SPOT_PICTURE
                + " "
                + "ON " + Tables.BOOKMARK_SPOT_PICTURE + "("
                + SpotBookmarkPictureColumns.PICTURE_ORDER + ");"
        );
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_"
                + SpotBookmarkFacilityColumns.SPOT_CODE + "$" + Tables.BOOKMARK_SPOT_FACILITY
                + " "
                + "ON " + Tables.BOOKMARK_SPOT_FACILITY + "("
                + SpotBookmarkFacilityColumns.SPOT_CODE + ");"
        );
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_"
                + SpotBookmarkFacilityColumns.FACILITY_ORDER + "$" + Tables.BOOKMARK_SPOT_FACILITY
                + " "
                + "ON " + Tables.BOOKMARK_SPOT_FACILITY + "("
                + SpotBookmarkFacilityColumns.FACILITY_ORDER + ");"
        );
    }

    /**
     * Also called from onUpgrade for old versions, after findAllEventbookmark has copied the rows
     * out, since the drops discard them.
     */
    private static void createBookmarkEventTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + Tables.BOOKMARK_EVENT);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.BOOKMARK_EVENT_PICTURE);

        // event_id is a plain primary key, so reinserting an existing event code with
        // insertOrThrow throws.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + Tables.BOOKMARK_EVENT + " ("
                + EventBookmarkColumns.EVENT_CODE + " TEXT PRIMARY KEY, "
                + EventBookmarkColumns.EVENT_NAME + " TEXT NOT NULL, "
                + EventBookmarkColumns.EVENT_GENRE_NAME + " TEXT, "
                + EventBookmarkColumns.PREFECTURE_NAME + " TEXT NOT NULL, "
                + EventBookmarkColumns.LARGE_AREA_NAME + " TEXT NOT NULL, "
                + EventBookmarkColumns.PICTURE_URL + " TEXT, "
                + EventBookmarkColumns.SUMMARY + " TEXT, "
                + EventBookmarkColumns.RATING + " NUMERIC, "
                + EventBookmarkColumns.RATING_COUNT + " INTEGER, "
                + EventBookmarkColumns.ZIPCODE + " TEXT, "
                + EventBookmarkColumns.ADDRESS + " TEXT, "
                + EventBookmarkColumns.PLACE + " TEXT, "
                + EventBookmarkColumns.ACCESS + " TEXT, "
                + EventBookmarkColumns.PERIOD + " TEXT, "
                + EventBookmarkColumns.PERIOD_DETAIL + " TEXT, "
                + EventBookmarkColumns.PRICE + " TEXT, "
                + EventBookmarkColumns.SPONSOR + " TEXT, "
                + EventBookmarkColumns.CONTACT + " TEXT, "
                + EventBookmarkColumns.HOMEPAGE + " TEXT, "
                + EventBookmarkColumns.LAST_UPDATE + " TEXT, "
                + EventBookmarkColumns.X + " INTEGER, "
                + EventBookmarkColumns.Y + " INTEGER, "
                + EventBookmarkColumns.HEADER + " TEXT, "
                + EventBookmarkColumns.BOOKMARKED_DATETIME + " TEXT NOT NULL "
                + ");"
        );
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_"
                + EventBookmarkColumns.BOOKMARKED_DATETIME + "$" + Tables.BOOKMARK_EVENT + " "
                + "ON " + Tables.BOOKMARK_EVENT + "(" + EventBookmarkColumns.BOOKMARKED_DATETIME
                + ");");

        // Pictures are linked to bookmark_event by event_id with ON DELETE CASCADE, and indexed by
        // event_id and picture_order below.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + Tables.BOOKMARK_EVENT_PICTURE + " ("
                + EventBookmarkPictureColumns.EVENT_CODE + " TEXT NOT NULL "
                + References.BOOKMARK_EVENT_CODE + ", "
                + EventBookmarkPictureColumns.PICTURE_URL + " TEXT,"
                + EventBookmarkPictureColumns.PICTURE_CAPTION + " TEXT,"
                + EventBookmarkPictureColumns.PICTURE_ORDER + " INTEGER"
                + ");"
        );
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_"
                + EventBookmarkPictureColumns.EVENT_CODE + "$"
                + Tables.BOOKMARK_EVENT_PICTURE + " "
                + "ON " + Tables.BOOKMARK_EVENT_PICTURE + "("
                + EventBookmarkPictureColumns.EVENT_CODE + ");"
        );
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_"
                + EventBookmarkPictureColumns.PICTURE_ORDER + "$"
                + Tables.BOOKMARK_EVENT_PICTURE + " "
                + "ON " + Tables.BOOKMARK_EVENT_PICTURE + "("
                + EventBookmarkPictureColumns.PICTURE_ORDER + ");"
        );
    }

    /**
     * register_date is required, and one review is kept per sight_seeing_id through ON CONFLICT
     * REPLACE; the table is rebuilt on every upgrade.
     */
    private static void createPostReviewTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + Tables.POST_REVIEWS);
        db.execSQL("CREATE TABLE IF NOT EXISTS " + Tables.POST_REVIEWS + " ("
                + BaseColumns._ID + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
                + PostReviewsColumns.SIGHT_SEEING_TYPE + " TEXT NOT NULL, "
                + PostReviewsColumns.SIGHT_SEEING_ID
                + " TEXT NOT NULL UNIQUE ON CONFLICT REPLACE, "
                + PostReviewsColumns.REVIEW_PICTURE_URL + " TEXT, "
                + PostReviewsColumns.COMMENT + " TEXT, "
                + PostReviewsColumns.TOTAL_RATING + " INTEGER, "
                + PostReviewsColumns.VISIT_YEAR + " INTEGER, "
                + PostReviewsColumns.VISIT_MONTH + " INTEGER, "
                + PostReviewsColumns.VISIT_DAY + " INTEGER, "
                + PostReviewsColumns.REGISTER_DATE + " INTEGER NOT NULL "
                + ")"
        );
    }

    /**
     * Dropped and recreated on every upgrade, so browsing history does not survive a version
     * change.
     */
    private static void createSightseeingHistoryTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + Tables.SIGHTSEEING_HISTORYS);
        db.execSQL("CREATE TABLE IF NOT EXISTS " + Tables.SIGHTSEEING_HISTORYS + " ("
                + BaseColumns._ID + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
                + SightseeingHistorysColumns.SIGHTSEEING_CODE
                + " TEXT NOT NULL UNIQUE ON CONFLICT REPLACE, "
                + SightseeingHistorysColumns.XLARGE_GENRE_CODE + " TEXT, "
                + SightseeingHistorysColumns.MIDDLE_GENRE_CODE + " TEXT, "
                + SightseeingHistorysColumns.SIGHTSEEING_NAME + " TEXT, "
                + SightseeingHistorysColumns.PREFECTURE_NAME + " TEXT, "
                + SightseeingHistorysColumns.LARGE_AREA_NAME + " TEXT, "
                + SightseeingHistorysColumns.PERIOD + " TEXT, "
                + SightseeingHistorysColumns.SUMMARY + " TEXT, "
                + SightseeingHistorysColumns.RATING + " TEXT, "
                + SightseeingHistorysColumns.RATING_COUNT + " TEXT, "
                + SightseeingHistorysColumns.PICTURE_URL + " TEXT, "
                + SightseeingHistorysColumns.X + " TEXT, "
                + SightseeingHistorysColumns.Y + " TEXT, "
                + SightseeingHistorysColumns.BROWSE_DATETIME + " TEXT NOT NULL"
                + ")"
        );
    }

    /**
     * Called from onCreate and from onUpgrade only when the old version is at most 7.
     */
    private static void createSdsNotificationTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + Tables.SDS_NOTIFICATIONS);
        db.execSQL("CREATE TABLE IF NOT EXISTS " + Tables.SDS_NOTIFICATIONS + " ("
                + BaseColumns._ID + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
                + SdsNotificationsColumns.NOTIFICATION_NO + " INTEGER, "
                + SdsNotificationsColumns.CATEGORY + " TEXT, "
                + SdsNotificationsColumns.TITLE + " TEXT, "
                + SdsNotificationsColumns.CONTENT + " TEXT, "
                + SdsNotificationsColumns.NOTIFICATION_DATE + " TEXT, "
                + SdsNotificationsColumns.ALREADY_READ + " TEXT ,"
                + SdsNotificationsColumns.IMPOTENCE + " TEXT "
                + ")"
        );
    }

    /**
     * Same lifetime as the SDS notification table.
     */
    private static void createSdsAppVersionInfoTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + Tables.SDS_APP_VERSION_INFOS);
        db.execSQL("CREATE TABLE IF NOT EXISTS " + Tables.SDS_APP_VERSION_INFOS + " ("
                + BaseColumns._ID + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
                + SdsAppVersionInfosColumns.VERSION + " TEXT, "
                + SdsAppVersionInfosColumns.VERSION_UP_CD + " TEXT, "
                + SdsAppVersionInfosColumns.MESSAGE + " TEXT, "
                + SdsAppVersionInfosColumns.ALREADY_READ + " TEXT "
                + ")"
        );
    }

    /**
     * Drops three coupon tables and the geofence notification table, then recreates them.
     */
    private static void createCouponTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + Tables.COUPON_SPOT_INFO);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.COUPON_ITEM);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.COUPON_LARGE_AREA);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.PP_GEOFENCE_NOTIFICATION);
        // A row inserted without spot_order gets the column default; coordinates are REAL and
        // required, unlike the INTEGER x and y elsewhere.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + Tables.COUPON_SPOT_INFO + " ("
                + BaseColumns._ID + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
                + CouponSpotInfoColumns.SPOT_ORDER + " INTEGER DEFAULT 2000000000, "
                + CouponSpotInfoColumns.COUPON_SPOT_ID + " TEXT NOT NULL UNIQUE, "
                + CouponSpotInfoColumns.LARGE_AREA_CD + " TEXT NOT NULL, "
                + CouponSpotInfoColumns.GEOFENCE_CD + " TEXT NOT NULL, "
                + CouponSpotInfoColumns.CATEGORY_CODE + " TEXT NOT NULL, "
                + CouponSpotInfoColumns.SPOT_NAME + " TEXT NOT NULL, "
                + CouponSpotInfoColumns.X + " REAL NOT NULL, "
                + CouponSpotInfoColumns.Y + " REAL NOT NULL, "
                + CouponSpotInfoColumns.POST_CODE + " TEXT, "
                + CouponSpotInfoColumns.ADDRESS + " TEXT, "
                + CouponSpotInfoColumns.SMALL_AREA_NAME + " TEXT, "
                + CouponSpotInfoColumns.OPEN_HOURS + " TEXT, "
                + CouponSpotInfoColumns.REGULAR_HOLIDAY + " TEXT, "
                + CouponSpotInfoColumns.PARKING + " TEXT, "
                + CouponSpotInfoColumns.ACCESS_INFO + " TEXT, "
                + CouponSpotInfoColumns.PHONE_NUMBER + " TEXT, "
                + CouponSpotInfoColumns.PHONE_MEMO + " TEXT, "
                + CouponSpotInfoColumns.SPOT_SUMMARY + " TEXT, "
                + CouponSpotInfoColumns.SPOT_THUMBNAIL_URL + " TEXT, "
                + CouponSpotInfoColumns.SPOT_PICTURE_URL1 + " TEXT, "
                + CouponSpotInfoColumns.SPOT_PICTURE_COMMENT1 + " TEXT, "
                + CouponSpotInfoColumns.SPOT_PICTURE_URL2 + " TEXT, "
                + CouponSpotInfoColumns.SPOT_PICTURE_COMMENT2 + " TEXT, "
                + CouponSpotInfoColumns.SPOT_PICTURE_URL3 + " TEXT, "
                + CouponSpotInfoColumns.SPOT_PICTURE_COMMENT3 + " TEXT, "
                + CouponSpotInfoColumns.RECOMMENDED_MENU1 + " TEXT, "
                + CouponSpotInfoColumns.RECOMMENDED_PRICE1 + " TEXT, "
                + CouponSpotInfoColumns.RECOMMENDED_MENU2 + " TEXT, "
                + CouponSpotInfoColumns.RECOMMENDED_PRICE2 + " TEXT"
                + ")"
        );
        // Created after coupon_spot_info so its REFERENCES clause names an existing table.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + Tables.COUPON_ITEM + " ("
                + BaseColumns._ID + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
                + CouponItemColumns.COUPON_SPOT_ID + " TEXT NOT NULL "
                + References.COUPON_SPOT_ID + ", "
                + CouponItemColumns.COUPON_ID + " TEXT NOT NULL UNIQUE, "
                + CouponItemColumns.COUPON_TITLE + " TEXT, "
                + CouponItemColumns.COUPON_CONTENTS + " TEXT"
                + ")"
        );
        db.execSQL("CREATE TABLE IF NOT EXISTS " + Tables.COUPON_LARGE_AREA + " ("
                + BaseColumns._ID + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
                + CouponLargeAreaColumns.COUPON_LARGE_AREA_CODE + " TEXT NOT NULL UNIQUE, "
                + CouponLargeAreaColumns.COUPON_LARGE_AREA_NAME + " TEXT NOT NULL"
                + ")"
        );
        // geofence_area_id and geofence_area_type are required; now_sent_count starts at 0 when
        // omitted.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + Tables.PP_GEOFENCE_NOTIFICATION + " ("
                + BaseColumns._ID + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
                + PPGeofenceNotificationColumns.GEOFENCE_AREA_ID + " TEXT NOT NULL, "
                + PPGeofenceNotificationColumns.GEOFENCE_AREA_TYPE + " TEXT NOT NULL, "
                + PPGeofenceNotificationColumns.MAX_SEND_COUNT + " TEXT, "
                + PPGeofenceNotificationColumns.NOW_SENT_COUNT + " INTEGER DEFAULT 0, "
                + PPGeofenceNotificationColumns.NOTIFICATION_TIMER + " TEXT, "
                + PPGeofenceNotificationColumns.TIMER_SPAN + " TEXT, "
                + PPGeofenceNotificationColumns.TIME_PERIOD_START + " TEXT, "
                + PPGeofenceNotificationColumns.TIME_PERIOD_END + " TEXT, "
                + PPGeofenceNotificationColumns.NOTIFICATION_DELAY + " TEXT, "
                + PPGeofenceNotificationColumns.NOTIFICATION_TITLE + " TEXT, "
                + PPGeofenceNotificationColumns.NOTIFICATION_MESSAGE + " TEXT"
                + ")"
        );
        // Not dropped above, so on upgrade IF NOT EXISTS leaves the existing table and its rows
        // untouched.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + Tables.TIMER_NOTIFICATION_PROPERTY + " ("
                + BaseColumns._ID + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
                + TimerNotificationPropertyColumns.GEOFENCE_AREA_TYPE + " TEXT NOT NULL, "
                + TimerNotificationPropertyColumns.NOTIFICATION_TIME + " TEXT, "
                + TimerNotificationPropertyColumns.NOTIFICATION_SPAN + " TEXT, "
                + TimerNotificationPropertyColumns.SEND_STATE + " TEXT "
                + ")"
        );
    }
    private void replaceHttpWithHttps(SQLiteDatabase db) {
        DatabaseUtil.replaceColumnData(db, Tables.BOOKMARK_EVENT,
                SpotBookmarkDao.PICTURE_URL_COLUMNS, "http://", "https://");
        DatabaseUtil.replaceColumnData(db, Tables.BOOKMARK_EVENT_PICTURE,
                SpotBookmarkDao.PICTURE_URL_COLUMNS, "http://", "https://");
        DatabaseUtil.replaceColumnData(db, Tables.BOOKMARK_SPOT,
                EventBookmarkDao.PICTURE_URL_COLUMNS, "http://", "https://");
        DatabaseUtil.replaceColumnData(db, Tables.BOOKMARK_SPOT_PICTURE,
                EventBookmarkDao.PICTURE_URL_COLUMNS, "http://", "https://");
    }
}
