/*
 * Describes the tables of the app's local travel database and moves rows between that database and
 * the app's model objects. Each nested contract gives one table its name, a content URI under one
 * shared authority, a pair of integer pattern codes, MIME type parts, column-name constants, a
 * projection array (ALL_COLUMNS) and the position of each column in that array (ColumnIndices).
 * createContentValues copies a model object's fields into ContentValues keyed by column name,
 * ready for writing. loadFromCursor builds a model object from the current cursor row by reading
 * fixed positions. Reading therefore works only when the cursor was queried with that contract's
 * ALL_COLUMNS, because ColumnIndices mirrors that array's order.
 */
package net.brisavik.android.kankou.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 旅程情報にアクセスするDBのスキーマ
 */
public final class RyoteiContract
{
    /**
     * The private constructor stops this outer class from being created outside itself. It only
     * groups the per-table contracts below, and callers reach everything through static members.
     */
    private RyoteiContract() {
    }

    /** 旅程画像的中のデータにアクセスするコントラクトクラス。*/
    public static final class ImageLiked implements BaseColumns
    {
        /**
         * Table name for the liked-image rows. It also serves as CONTENT_URI's only path segment
         * and as CONTENT_URI_PATH, so renaming the table here changes the URI callers use as well.
         */
        public static final String TABLE_NAME = "ImageLiked";
        /**
         * The same authority string appears in every contract in this holder. All tables therefore
         * sit under one authority and are told apart only by the path segment that follows it.
         */
        public static final String AUTHORITY = "net.brisavik.android.kankou.ryotei";
        /**
         * Built once when the class is initialised: the content scheme, AUTHORITY as the authority
         * part, and TABLE_NAME appended as the single path segment. Because the field is static
         * final, every caller shares this one Uri instance.
         */
        public static final Uri    CONTENT_URI = new Uri.Builder()
                                                    .scheme(ContentResolver.SCHEME_CONTENT)
                                                    .authority(AUTHORITY)
                                                    .appendPath(TABLE_NAME)
                                                    .build();
        /**
         * Equal to TABLE_NAME in this contract. RyoteiFavorite shows that the two can differ, so
         * code that compares a URI path must use this field rather than the table name.
         */
        public static final String CONTENT_URI_PATH = TABLE_NAME;
        /**
         * Integer codes for the MANY and ONE forms of this contract's URI. Across this holder the
         * pairs run 1 and 2, 3 and 4, and so on up to 23 and 24, with MANY odd and ONE even, so no
         * two contracts share a value. A new contract needs a pair that is not yet taken.
         */
        public static final int    CONTENT_URI_PATTERN_MANY = 1;
        public static final int    CONTENT_URI_PATTERN_ONE = 2;

        /**
         * This string is identical in every contract here; only MIMETYPE_TYPE varies from one
         * contract to the next.
         */
        public static final String MIMETYPE_NAME = "net.brisavik.android.kankou.provider.provider";
        /**
         * Lower-case type string for this contract. The values differ between contracts, except
         * that RyoteiFavorite and RyoteiSearch.Ryotei carry the same one.
         */
        public static final String MIMETYPE_TYPE = "imageliked";

        /**
         * フィールド名
         */
        public static final String IMAGEID = "imageId";

        /**
         * Projection with the id column at position 0 and the image id at position 1.
         * loadFromCursor depends on exactly this order through ColumnIndices, so a cursor queried
         * with a different projection would put values into the wrong fields.
         */
        public static final String [] ALL_COLUMNS = {
            _ID,
            IMAGEID,
        };

        /**
         * Turns a liked-image model into write values. The row id is put together with the image
         * id, so the id column is taken from the model instead of being left out. Keys are the
         * column-name constants rather than ColumnIndices positions, so the order of the put calls
         * has no effect on the result.
         */
        public static ContentValues createContentValues(net.brisavik.android.kankou.model.ImageLiked imageInfo){
            ContentValues values = new ContentValues();
            values.put(_ID, imageInfo._id);
            values.put(IMAGEID, imageInfo.imageId);
            return values;
        }

        /** cursorからレコード一行分取り出す */
        public static net.brisavik.android.kankou.model.ImageLiked loadFromCursor(final Cursor cursor)
        {
            // Reads only the row the cursor currently points at and never moves the cursor. The
            // caller positions it first, for example with moveToFirst or moveToNext, and closes it
            // afterwards.
            net.brisavik.android.kankou.model.ImageLiked fav = new net.brisavik.android.kankou.model.ImageLiked();
            // Position 0 is read as an int without looking up the column name. With a projection
            // of IMAGEID alone, position 0 would hold the image id and position 1 would be out of
            // range, so this method assumes the cursor came from ALL_COLUMNS.
            fav._id = cursor.getInt(ColumnIndices._ID);
            fav.imageId = cursor.getString(ColumnIndices.IMAGEID);
            return fav;
        }

        /**
         * Columns index (Same as ALL_COLUMNS index).
         */
        public static final class ColumnIndices
        {
            /**
             * Holds only index constants; the private constructor keeps it from being
             * instantiated.
             */
            private ColumnIndices() {}

            /**
             * Positions inside ALL_COLUMNS: _ID is 0 and IMAGEID is 1. Adding or reordering an
             * entry in ALL_COLUMNS means renumbering these constants to match, or loadFromCursor
             * reads the wrong column.
             */
            public static final int _ID = 0;
            public static final int IMAGEID = 1;
        }
    }

    /** 参照済み旅程のデータにアクセスするコントラクトクラス。*/
    public static final class RepoReferenced implements BaseColumns
    {
        /**
         * Table name for this contract. As in ImageLiked, it also forms CONTENT_URI's path segment
         * and CONTENT_URI_PATH.
         */
        public static final String TABLE_NAME = "RepoReferenced";
        public static final String AUTHORITY = "net.brisavik.android.kankou.ryotei";
        public static final Uri    CONTENT_URI = new Uri.Builder()
                                                    .scheme(ContentResolver.SCHEME_CONTENT)
                                                    .authority(AUTHORITY)
                                                    .appendPath(TABLE_NAME)
                                                    .build();
        public static final String CONTENT_URI_PATH = TABLE_NAME;
        /**
         * Codes 3 and 4 follow ImageLiked's 1 and 2. A matcher that tells the tables apart relies
         * on these values staying unique across the holder.
         */
        public static final int    CONTENT_URI_PATTERN_MANY = 3;
        public static final int    CONTENT_URI_PATTERN_ONE = 4;

        public static final String MIMETYPE_NAME = "net.brisavik.android.kankou.provider.provider";
        /**
         * Type string unique to this contract within the holder.
         */
        public static final String MIMETYPE_TYPE = "reporeferenced";

        /**
         * フィールド名
         */
        public static final String RYOTEIID = "ryoteiId";

        /**
         * Two-column projection in the order given by ColumnIndices: the id first, then ryoteiId.
         */
        public static final String [] ALL_COLUMNS = {
            _ID,
            RYOTEIID,
        };

        /**
         * Same shape as ImageLiked.createContentValues, but for a RepoReferenced model; the
         * parameter keeps its declared name. The id and ryoteiId are stored under their
         * column-name keys, so the result holds both the row id and the itinerary id.
         */
        public static ContentValues createContentValues(net.brisavik.android.kankou.model.RepoReferenced imageInfo){
            ContentValues values = new ContentValues();
            values.put(_ID, imageInfo._id);
            values.put(RYOTEIID, imageInfo.ryoteiId);
            return values;
        }

        /** cursorからレコード一行分取り出す */
        public static net.brisavik.android.kankou.model.RepoReferenced loadFromCursor(final Cursor cursor)
        {
            // Starts from a fresh model object and fills both fields by position from the current
            // row, so a cursor that is not on a valid row causes the Cursor getters to fail here.
            net.brisavik.android.kankou.model.RepoReferenced fav = new net.brisavik.android.kankou.model.RepoReferenced();
            // Reads the id as an int at position 0 and ryoteiId as a string at position 1. Both
            // positions come from ColumnIndices and match ALL_COLUMNS.
            fav._id = cursor.getInt(ColumnIndices._ID);
            fav.ryoteiId = cursor.getString(ColumnIndices.RYOTEIID);
            return fav;
        }

        /**
         * Columns index (Same as ALL_COLUMNS index).
         */
        public static final class ColumnIndices
        {
            private ColumnIndices() {}

            /**
             * _ID sits at 0 and RYOTEIID at 1, mirroring the array above.
             */
            public static final int _ID = 0;
            public static final int RYOTEIID = 1;
        }
    }

    /**
     * 観光地情報
     */
    public static final class Sightseeings {
        /**
         * Private constructor; Sightseeings only serves as a namespace for the Kankou contract.
         */
        private Sightseeings() {
        }

        /**
         * Contract for the sightseeing table. Unlike every other row contract in this holder, it
         * has no _ID in ALL_COLUMNS, createContentValues or loadFromCursor, even though it
         * implements BaseColumns. Its column positions therefore start with KANKOU_CODE at 0.
         */
        public static final class Kankou implements BaseColumns{
            /**
             * Table name; it also forms the path segment of CONTENT_URI and the value of
             * CONTENT_URI_PATH.
             */
            public static final String TABLE_NAME = "Sightseeing";
            public static final String AUTHORITY  = "net.brisavik.android.kankou.ryotei";
            public static final Uri    CONTENT_URI = new Uri.Builder()
                                                    .scheme(ContentResolver.SCHEME_CONTENT)
                                                    .authority(AUTHORITY)
                                                    .appendPath(TABLE_NAME)
                                                    .build();
            public static final String CONTENT_URI_PATH = TABLE_NAME;
            /**
             * Codes 5 and 6 in the sequence shared across the holder.
             */
            public static final int CONTENT_URI_PATTERN_MANY = 5;
            public static final int CONTENT_URI_PATTERN_ONE = 6;

            public static final String MIMETYPE_NAME = "net.brisavik.android.kankou.provider.provider";
            /**
             * Type string unique to this contract.
             */
            public static final String MIMETYPE_TYPE = "sightseeing";

            /**
             * フィールド名
             */
            /** 観光地コード。*/
            public static final String KANKOU_CODE = "kankou_code";
            /** 観光地名。*/
            public static final String KANKOU_NAME = "kankou_name";
            /** 都道府県名。*/
            public static final String PREFECTURE_NAME = "prefecture_name";
            /** エリア名。*/
            public static final String LARGE_AREA_NAME = "large_area_name";
            /** 大ジャンルコード。*/
            public static final String KANKOU_XLARGE_GENRE_CODE = "kankou_xlarge_genre_code";
            /** 中ジャンルコード。*/
            public static final String KANKOU_MIDDLE_GENRE_CODE = "kankou_middle_genre_code";
            /** 画像URL。*/
            public static final String PICTURE_URL = "picture_url";
            /** 概要。*/
            public static final String SUMMARY = "summary";
            /** X座標。*/
            public static final String X = "x";
            /** Y座標。*/
            public static final String Y = "y";
            /** 期間。*/
            public static final String PERIOD = "period";
            /** 評価。*/
            public static final String RATING = "rating";
            /** 評価数。*/
            public static final String RATING_COUNT = "rating_count";

            /**
             * Thirteen columns in the order of ColumnIndices 0 to 12. There is no id column, so a
             * query with this projection returns only the spot's own data and no row id.
             */
            public static final String[] ALL_COLUMNS = {
                    KANKOU_CODE,
                    KANKOU_NAME,
                    PREFECTURE_NAME,
                    LARGE_AREA_NAME,
                    KANKOU_XLARGE_GENRE_CODE,
                    KANKOU_MIDDLE_GENRE_CODE,
                    PICTURE_URL,
                    SUMMARY,
                    X,
                    Y,
                    PERIOD,
                    RATING,
                    RATING_COUNT
            };

            /**
             * Columns index (Same as ALL_COLUMNS index).
             */
            public static final class ColumnIndices {
                /**
                 * Index holder only; the private constructor keeps it from being instantiated.
                 */
                private ColumnIndices() {
                }

                /**
                 * KANKOU_CODE is position 0 because ALL_COLUMNS starts with it rather than with
                 * _ID. An id column added at the front of the array would push every index below
                 * up by one, for example RATING_COUNT from 12 to 13.
                 */
                public static final int KANKOU_CODE = 0;
                /** 観光地名。*/
                public static final int KANKOU_NAME = 1;
                /** 都道府県名。*/
                public static final int PREFECTURE_NAME = 2;
                /** エリア名。*/
                public static final int LARGE_AREA_NAME = 3;
                /** 大ジャンルコード。*/
                public static final int KANKOU_XLARGE_GENRE_CODE = 4;
                /** 中ジャンルコード。*/
                public static final int KANKOU_MIDDLE_GENRE_CODE = 5;
                /** 画像URL。*/
                public static final int PICTURE_URL = 6;
                /** 概要。*/
                public static final int SUMMARY = 7;
                /** X座標。*/
                public static final int X = 8;
                /** Y座標。*/
                public static final int Y = 9;
                /** 期間。*/
                public static final int PERIOD = 10;
                /** 評価。*/
                public static final int RATING = 11;
                /** 評価数。*/
                public static final int RATING_COUNT = 12;
            }

            /**
             * Copies all thirteen fields of a Kankou object from the rest package into values
             * keyed by column name. No _ID is put, so this object does not set any id column the
             * table may have.
             */
            public static ContentValues createContentValues(
                    net.brisavik.android.kankou.rest.Sightseeings.Kankou sightseeing) {
                ContentValues values = new ContentValues();
                values.put(KANKOU_CODE,             sightseeing.kankou_code);
                values.put(KANKOU_NAME,             sightseeing.kankou_name);
                values.put(PREFECTURE_NAME,         sightseeing.prefecture_name);
                values.put(LARGE_AREA_NAME,         sightseeing.large_area_name);
                values.put(KANKOU_XLARGE_GENRE_CODE,sightseeing.kankou_xlarge_genre_code);
                values.put(KANKOU_MIDDLE_GENRE_CODE,sightseeing.kankou_middle_genre_code);
                values.put(PICTURE_URL,             sightseeing.picture_url);
                values.put(SUMMARY,                 sightseeing.summary);
                // The coordinates go in with whatever type the model fields hold. loadFromCursor
                // reads them back with getInt, so they come out of the database as ints.
                values.put(X,                       sightseeing.x);
                values.put(Y,                       sightseeing.y);
                values.put(PERIOD,                  sightseeing.period);
                // rating is stored from the model field here and read back as a string, while
                // rating_count is read back as an int.
                values.put(RATING,                  sightseeing.rating);
                values.put(RATING_COUNT,            sightseeing.rating_count);
                return values;
            }

            /** cursorからレコード一行分取り出す */
            public static net.brisavik.android.kankou.rest.Sightseeings.Kankou loadFromCursor(final Cursor cursor) {
                // Builds a fresh Kankou object from the row the cursor currently points at,
                // reading thirteen positions from 0 to 12. The cursor must have been queried with
                // ALL_COLUMNS and already positioned by the caller.
                net.brisavik.android.kankou.rest.Sightseeings.Kankou sightseeing =
                        new net.brisavik.android.kankou.rest.Sightseeings.Kankou();
                // The text columns are read with getString, which returns null for a NULL column,
                // so missing text stays null in the model.
                sightseeing.kankou_code         = cursor.getString(ColumnIndices.KANKOU_CODE);
                sightseeing.kankou_name         = cursor.getString(ColumnIndices.KANKOU_NAME);
                sightseeing.prefecture_name     = cursor.getString(ColumnIndices.PREFECTURE_NAME);
                sightseeing.large_area_name     = cursor.getString(ColumnIndices.LARGE_AREA_NAME);
                sightseeing.kankou_xlarge_genre_code=cursor.getString(ColumnIndices.KANKOU_XLARGE_GENRE_CODE);
                sightseeing.kankou_middle_genre_code=cursor.getString(ColumnIndices.KANKOU_MIDDLE_GENRE_CODE);
                sightseeing.picture_url         = cursor.getString(ColumnIndices.PICTURE_URL);
                sightseeing.summary             = cursor.getString(ColumnIndices.SUMMARY);
                // The coordinates are read as int. For a NULL column the result of Cursor.getInt
                // is left to the cursor implementation, so a missing coordinate cannot be told
                // apart from a number here.
                sightseeing.x                   = cursor.getInt(ColumnIndices.X);
                sightseeing.y                   = cursor.getInt(ColumnIndices.Y);
                sightseeing.period              = cursor.getString(ColumnIndices.PERIOD);
                // rating is read as text, not as a number. Hotel.loadFromCursor, by contrast,
                // reads its rating as a float that can be null.
                sightseeing.rating              = cursor.getString(ColumnIndices.RATING);
                sightseeing.rating_count        = cursor.getInt(ColumnIndices.RATING_COUNT);
                return sightseeing;
            }
        }
    }

    /** ホテル情報 */
    public static final class HotelSearch
    {
        /**
         * Private constructor; HotelSearch only serves as a namespace for the Hotel contract.
         */
        private HotelSearch()
        {
        }

        /**
         * Contract for hotel rows, with 37 columns from _ID at 0 to BLOGFLG at 36. Unlike the
         * other contracts, it fills ALL_COLUMNS in a static block from the ColumnIndices
         * constants, so the projection order follows the index constants by construction rather
         * than by a list kept by hand.
         */
        public static final class Hotel implements BaseColumns
        {
            /**
             * Table name; it also forms CONTENT_URI's path segment and CONTENT_URI_PATH.
             */
            public static final String TABLE_NAME = "Hotel";
            public static final String AUTHORITY = "net.brisavik.android.kankou.ryotei";
            /**
             * The same builder chain as in the other contracts, written on one line: content
             * scheme, the shared AUTHORITY, then TABLE_NAME as the only path segment.
             */
            public static final Uri CONTENT_URI = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(AUTHORITY).appendPath(TABLE_NAME).build();
            public static final String CONTENT_URI_PATH = TABLE_NAME;
            /**
             * Codes 7 and 8 in the sequence shared across the holder.
             */
            public static final int CONTENT_URI_PATTERN_MANY = 7;
            public static final int CONTENT_URI_PATTERN_ONE = 8;
            public static final String MIMETYPE_NAME = "net.brisavik.android.kankou.provider.provider";
            public static final String MIMETYPE_TYPE = "hotel";

            /**
             * Column-name constants for this table. Names such as x, y and rating also appear in
             * Sightseeing, but each contract's constants address only its own table.
             */
            public static final String VERSION = "version";
            public static final String HOTELID = "hotelId";
            public static final String HOTELNAME = "hotelName";
            public static final String POSTCODE = "postCode";
            public static final String HOTELADDRESS = "hotelAddress";
            public static final String HOTELTYPE = "hotelType";
            public static final String HOTELDETAILURL = "hotelDetailUrl";
            public static final String HOTELCATCHCOPY = "hotelCatchCopy";
            public static final String HOTELCAPTION = "hotelCaption";
            public static final String ACSSUMMARY = "acsSummary";
            public static final String PICTUREURL1 = "pictureUrl1";
            public static final String PICTUREURL2 = "pictureUrl2";
            public static final String PICTUREURL3 = "pictureUrl3";
            public static final String PICTUREURL4 = "pictureUrl4";
            public static final String PICTUREURL5 = "pictureUrl5";
            public static final String PICTURECAPTION1 = "pictureCaption1";
            public static final String PICTURECAPTION2 = "pictureCaption2";
            public static final String PICTURECAPTION3 = "pictureCaption3";
            public static final String PICTURECAPTION4 = "pictureCaption4";
            public static final String PICTURECAPTION5 = "pictureCaption5";
            public static final String CHECKINTIME = "checkInTime";
            public static final String CHECKOUTTIME = "checkOutTime";
            public static final String X = "x";
            public static final String Y = "y";
            public static final String SAMPLERATEFROM = "sampleRateFrom";
            public static final String YADADULTUNITPRICE = "yadAdultUnitPrice";
            public static final String YADADULTUNITPRICEUNIT = "yadAdultUnitPriceUnit";
            public static final String YADPRICEUNITPATTERN = "yadPriceUnitPattern";
            public static final String ONSENNAME = "onsenName";
            public static final String HOTELNAMEKANA = "hotelNameKana";
            public static final String CREDITCARD = "creditCard";
            public static final String NUMBEROFRATINGS = "numberOfRatings";
            public static final String RATING = "rating";
            public static final String GALLERYOPENFLG = "galleryOpenFlg";
            public static final String HIGHCLASS = "highClass";
            public static final String BLOGFLG = "blogFlg";

            /**
             * Sized from the highest index: BLOGFLG is 36, so the array has 37 slots. If a column
             * is added after BLOGFLG, this expression must use the new last index. Otherwise the
             * static block writes past the end, and class initialisation fails with an
             * ExceptionInInitializerError caused by an ArrayIndexOutOfBoundsException.
             */
            public static final String[] ALL_COLUMNS = new String[ColumnIndices.BLOGFLG + 1];

            static {
                // Each name is stored at its own ColumnIndices position, so ALL_COLUMNS and
                // ColumnIndices cannot drift apart. An index that no line assigns would stay null
                // in the projection, and if two constants shared an index, the later assignment
                // would win. This block runs after the array above exists, because static
                // initialisers run in source order.
                ALL_COLUMNS[ColumnIndices._ID] = _ID;
                ALL_COLUMNS[ColumnIndices.VERSION] = VERSION;
                ALL_COLUMNS[ColumnIndices.HOTELID] = HOTELID;
                ALL_COLUMNS[ColumnIndices.HOTELNAME] = HOTELNAME;
                ALL_COLUMNS[ColumnIndices.POSTCODE] = POSTCODE;
                ALL_COLUMNS[ColumnIndices.HOTELADDRESS] = HOTELADDRESS;
                ALL_COLUMNS[ColumnIndices.HOTELTYPE] = HOTELTYPE;
                ALL_COLUMNS[ColumnIndices.HOTELDETAILURL] = HOTELDETAILURL;
                ALL_COLUMNS[ColumnIndices.HOTELCATCHCOPY] = HOTELCATCHCOPY;
                ALL_COLUMNS[ColumnIndices.HOTELCAPTION] = HOTELCAPTION;
                ALL_COLUMNS[ColumnIndices.ACSSUMMARY] = ACSSUMMARY;
                ALL_COLUMNS[ColumnIndices.PICTUREURL1] = PICTUREURL1;
                ALL_COLUMNS[ColumnIndices.PICTUREURL2] = PICTUREURL2;
                ALL_COLUMNS[ColumnIndices.PICTUREURL3] = PICTUREURL3;
                ALL_COLUMNS[ColumnIndices.PICTUREURL4] = PICTUREURL4;
                ALL_COLUMNS[ColumnIndices.PICTUREURL5] = PICTUREURL5;
                ALL_COLUMNS[ColumnIndices.PICTURECAPTION1] = PICTURECAPTION1;
                ALL_COLUMNS[ColumnIndices.PICTURECAPTION2] = PICTURECAPTION2;
                ALL_COLUMNS[ColumnIndices.PICTURECAPTION3] = PICTURECAPTION3;
                ALL_COLUMNS[ColumnIndices.PICTURECAPTION4] = PICTURECAPTION4;
                ALL_COLUMNS[ColumnIndices.PICTURECAPTION5] = PICTURECAPTION5;
                ALL_COLUMNS[ColumnIndices.CHECKINTIME] = CHECKINTIME;
                ALL_COLUMNS[ColumnIndices.CHECKOUTTIME] = CHECKOUTTIME;
                ALL_COLUMNS[ColumnIndices.X] = X;
                ALL_COLUMNS[ColumnIndices.Y] = Y;
                ALL_COLUMNS[ColumnIndices.SAMPLERATEFROM] = SAMPLERATEFROM;
                ALL_COLUMNS[ColumnIndices.YADADULTUNITPRICE] = YADADULTUNITPRICE;
                ALL_COLUMNS[ColumnIndices.YADADULTUNITPRICEUNIT] = YADADULTUNITPRICEUNIT;
                ALL_COLUMNS[ColumnIndices.YADPRICEUNITPATTERN] = YADPRICEUNITPATTERN;
                ALL_COLUMNS[ColumnIndices.ONSENNAME] = ONSENNAME;
                ALL_COLUMNS[ColumnIndices.HOTELNAMEKANA] = HOTELNAMEKANA;
                ALL_COLUMNS[ColumnIndices.CREDITCARD] = CREDITCARD;
                ALL_COLUMNS[ColumnIndices.NUMBEROFRATINGS] = NUMBEROFRATINGS;
                ALL_COLUMNS[ColumnIndices.RATING] = RATING;
                ALL_COLUMNS[ColumnIndices.GALLERYOPENFLG] = GALLERYOPENFLG;
                ALL_COLUMNS[ColumnIndices.HIGHCLASS] = HIGHCLASS;
                ALL_COLUMNS[ColumnIndices.BLOGFLG] = BLOGFLG;
            }

            /**
             * Copies all 37 model fields, the id included, into values keyed by column name. Put
             * order does not matter, because ContentValues is keyed by name.
             */
            public static ContentValues createContentValues(net.brisavik.android.kankou.rest.HotelSearch.Hotel hotelInfo)
            {
                ContentValues values = new ContentValues();
                // The row id is taken from the model, so the id column is written with the
                // object's own value.
                values.put(_ID, hotelInfo._id);
                values.put(VERSION, hotelInfo.version);
                values.put(HOTELID, hotelInfo.hotelId);
                values.put(HOTELNAME, hotelInfo.hotelName);
                values.put(POSTCODE, hotelInfo.postCode);
                values.put(HOTELADDRESS, hotelInfo.hotelAddress);
                values.put(HOTELTYPE, hotelInfo.hotelType);
                values.put(HOTELDETAILURL, hotelInfo.hotelDetailUrl);
                values.put(HOTELCATCHCOPY, hotelInfo.hotelCatchCopy);
                values.put(HOTELCAPTION, hotelInfo.hotelCaption);
                values.put(ACSSUMMARY, hotelInfo.acsSummary);
                values.put(PICTUREURL1, hotelInfo.pictureUrl1);
                values.put(PICTUREURL2, hotelInfo.pictureUrl2);
                values.put(PICTUREURL3, hotelInfo.pictureUrl3);
                values.put(PICTUREURL4, hotelInfo.pictureUrl4);
                values.put(PICTUREURL5, hotelInfo.pictureUrl5);
                values.put(PICTURECAPTION1, hotelInfo.pictureCaption1);
                values.put(PICTURECAPTION2, hotelInfo.pictureCaption2);
                values.put(PICTURECAPTION3, hotelInfo.pictureCaption3);
                values.put(PICTURECAPTION4, hotelInfo.pictureCaption4);
                values.put(PICTURECAPTION5, hotelInfo.pictureCaption5);
                values.put(CHECKINTIME, hotelInfo.checkInTime);
                values.put(CHECKOUTTIME, hotelInfo.checkOutTime);
                values.put(X, hotelInfo.x);
                values.put(Y, hotelInfo.y);
                values.put(SAMPLERATEFROM, hotelInfo.sampleRateFrom);
                values.put(YADADULTUNITPRICE, hotelInfo.yadAdultUnitPrice);
                values.put(YADADULTUNITPRICEUNIT, hotelInfo.yadAdultUnitPriceUnit);
                values.put(YADPRICEUNITPATTERN, hotelInfo.yadPriceUnitPattern);
                values.put(ONSENNAME, hotelInfo.onsenName);
                values.put(HOTELNAMEKANA, hotelInfo.hotelNameKana);
                values.put(CREDITCARD, hotelInfo.creditCard);
                values.put(NUMBEROFRATINGS, hotelInfo.numberOfRatings);
                // rating is put from the model field as it is. loadFromCursor brings it back as a
                // float or null.
                values.put(RATING, hotelInfo.rating);
                values.put(GALLERYOPENFLG, hotelInfo.galleryOpenFlg);
                values.put(HIGHCLASS, hotelInfo.highClass);
                values.put(BLOGFLG, hotelInfo.blogFlg);
                return values;
            }

            /** cursorからレコード一行分取り出す */
            public static net.brisavik.android.kankou.rest.HotelSearch.Hotel loadFromCursor(final Cursor cursor)
            {
                // Builds a fresh Hotel object from the current cursor row, reading positions 0 to
                // 36 in the order of ColumnIndices. The caller positions the cursor before calling
                // and closes it afterwards.
                net.brisavik.android.kankou.rest.HotelSearch.Hotel hotelInfo = new net.brisavik.android.kankou.rest.HotelSearch.Hotel();
                // The id is read as an int at position 0. The remaining text fields follow with
                // getString, which returns null for NULL columns.
                hotelInfo._id = cursor.getInt(ColumnIndices._ID);
                hotelInfo.version = cursor.getString(ColumnIndices.VERSION);
                hotelInfo.hotelId = cursor.getString(ColumnIndices.HOTELID);
                hotelInfo.hotelName = cursor.getString(ColumnIndices.HOTELNAME);
                hotelInfo.postCode = cursor.getString(ColumnIndices.POSTCODE);
                hotelInfo.hotelAddress = cursor.getString(ColumnIndices.HOTELADDRESS);
                hotelInfo.hotelType = cursor.getString(ColumnIndices.HOTELTYPE);
                hotelInfo.hotelDetailUrl = cursor.getString(ColumnIndices.HOTELDETAILURL);
                hotelInfo.hotelCatchCopy = cursor.getString(ColumnIndices.HOTELCATCHCOPY);
                hotelInfo.hotelCaption = cursor.getString(ColumnIndices.HOTELCAPTION);
                hotelInfo.acsSummary = cursor.getString(ColumnIndices.ACSSUMMARY);
                hotelInfo.pictureUrl1 = cursor.getString(ColumnIndices.PICTUREURL1);
                hotelInfo.pictureUrl2 = cursor.getString(ColumnIndices.PICTUREURL2);
                hotelInfo.pictureUrl3 = cursor.getString(ColumnIndices.PICTUREURL3);
                hotelInfo.pictureUrl4 = cursor.getString(ColumnIndices.PICTUREURL4);
                hotelInfo.pictureUrl5 = cursor.getString(ColumnIndices.PICTUREURL5);
                hotelInfo.pictureCaption1 = cursor.getString(ColumnIndices.PICTURECAPTION1);
                hotelInfo.pictureCaption2 = cursor.getString(ColumnIndices.PICTURECAPTION2);
                hotelInfo.pictureCaption3 = cursor.getString(ColumnIndices.PICTURECAPTION3);
                hotelInfo.pictureCaption4 = cursor.getString(ColumnIndices.PICTURECAPTION4);
                hotelInfo.pictureCaption5 = cursor.getString(ColumnIndices.PICTURECAPTION5);
                hotelInfo.checkInTime = cursor.getString(ColumnIndices.CHECKINTIME);
                hotelInfo.checkOutTime = cursor.getString(ColumnIndices.CHECKOUTTIME);
                // The coordinates are read as int. As with the other getInt reads here, a NULL
                // column gives whatever the cursor implementation returns for null.
                hotelInfo.x = cursor.getInt(ColumnIndices.X);
                hotelInfo.y = cursor.getInt(ColumnIndices.Y);
                hotelInfo.sampleRateFrom = cursor.getString(ColumnIndices.SAMPLERATEFROM);
                hotelInfo.yadAdultUnitPrice = cursor.getString(ColumnIndices.YADADULTUNITPRICE);
                hotelInfo.yadAdultUnitPriceUnit = cursor.getString(ColumnIndices.YADADULTUNITPRICEUNIT);
                hotelInfo.yadPriceUnitPattern = cursor.getString(ColumnIndices.YADPRICEUNITPATTERN);
                hotelInfo.onsenName = cursor.getString(ColumnIndices.ONSENNAME);
                hotelInfo.hotelNameKana = cursor.getString(ColumnIndices.HOTELNAMEKANA);
                hotelInfo.creditCard = cursor.getString(ColumnIndices.CREDITCARD);
                // numberOfRatings is read as an int, so a NULL count is not told apart from a
                // number, unlike rating on the next line.
                hotelInfo.numberOfRatings = cursor.getInt(ColumnIndices.NUMBEROFRATINGS);
                // Only this column is checked for NULL before it is read. A NULL becomes a null
                // field instead of the number that Cursor.getFloat would give, which the Cursor
                // interface leaves to the implementation. A stored 4.5 yields 4.5, and a NULL
                // leaves the field null, so "no rating" stays distinct from 0.
                hotelInfo.rating = cursor.isNull(ColumnIndices.RATING) ? null : cursor.getFloat(ColumnIndices.RATING);
                hotelInfo.galleryOpenFlg = cursor.getString(ColumnIndices.GALLERYOPENFLG);
                hotelInfo.highClass = cursor.getString(ColumnIndices.HIGHCLASS);
                hotelInfo.blogFlg = cursor.getString(ColumnIndices.BLOGFLG);
                return hotelInfo;
            }

            /**
             * Columns index (Same as ALL_COLUMNS index).
             */
            public static final class ColumnIndices
            {
                /**
                 * Index holder only; the private constructor keeps it from being instantiated.
                 */
                private ColumnIndices()
                {
                }

                /**
                 * Positions 0 to 36. The static block in Hotel places each name at the index given
                 * here, so changing a number here moves the column in ALL_COLUMNS too.
                 */
                public static final int _ID = 0;
                public static final int VERSION = 1;
                public static final int HOTELID = 2;
                public static final int HOTELNAME = 3;
                public static final int POSTCODE = 4;
                public static final int HOTELADDRESS = 5;
                public static final int HOTELTYPE = 6;
                public static final int HOTELDETAILURL = 7;
                public static final int HOTELCATCHCOPY = 8;
                public static final int HOTELCAPTION = 9;
                public static final int ACSSUMMARY = 10;
                public static final int PICTUREURL1 = 11;
                public static final int PICTUREURL2 = 12;
                public static final int PICTUREURL3 = 13;
                public static final int PICTUREURL4 = 14;
                public static final int PICTUREURL5 = 15;
                public static final int PICTURECAPTION1 = 16;
                public static final int PICTURECAPTION2 = 17;
                public static final int PICTURECAPTION3 = 18;
                public static final int PICTURECAPTION4 = 19;
                public static final int PICTURECAPTION5 = 20;
                public static final int CHECKINTIME = 21;
                public static final int CHECKOUTTIME = 22;
                public static final int X = 23;
                public static final int Y = 24;
                public static final int SAMPLERATEFROM = 25;
                public static final int YADADULTUNITPRICE = 26;
                public static final int YADADULTUNITPRICEUNIT = 27;
                public static final int YADPRICEUNITPATTERN = 28;
                public static final int ONSENNAME = 29;
                public static final int HOTELNAMEKANA = 30;
                public static final int CREDITCARD = 31;
                public static final int NUMBEROFRATINGS = 32;
                public static final int RATING = 33;
                public static final int GALLERYOPENFLG = 34;
                public static final int HIGHCLASS = 35;
                /**
                 * BLOGFLG is the highest index and sets the length of ALL_COLUMNS through BLOGFLG
                 * + 1, so it has to remain the last position unless that expression changes as
                 * well.
                 */
                public static final int BLOGFLG = 36;
            }
        }
    }

    /** 旅程その他の情報にアクセスするコントラクトクラス。*/
    public static final class RMasterInfo implements BaseColumns
    {
        /**
         * Table name; it also forms CONTENT_URI's path segment and CONTENT_URI_PATH.
         */
        public static final String TABLE_NAME = "RMasterInfo";
        public static final String AUTHORITY = "net.brisavik.android.kankou.ryotei";
        public static final Uri    CONTENT_URI = new Uri.Builder()
                                                    .scheme(ContentResolver.SCHEME_CONTENT)
                                                    .authority(AUTHORITY)
                                                    .appendPath(TABLE_NAME)
                                                    .build();
        public static final String CONTENT_URI_PATH = TABLE_NAME;
        /**
         * Codes 9 and 10 in the sequence shared across the holder.
         */
        public static final int    CONTENT_URI_PATTERN_MANY = 9;
        public static final int    CONTENT_URI_PATTERN_ONE = 10;

        public static final String MIMETYPE_NAME = "net.brisavik.android.kankou.provider.provider";
        /**
         * Type string unique to this contract.
         */
        public static final String MIMETYPE_TYPE = "rmasterinfo";

        /**
         * フィールド名
         */
        public static final String _VERSION = "_version";
        /**
         * These column names start with a capital letter, matching the model fields Code, CodeNm
         * and Mode that createContentValues and loadFromCursor copy one to one.
         */
        public static final String CODE = "Code";
        public static final String CODENM = "CodeNm";
        public static final String MODE = "Mode";

        /**
         * Five columns in the order of ColumnIndices 0 to 4: id, _version, Code, CodeNm, Mode.
         */
        public static final String [] ALL_COLUMNS = {
            _ID,
            _VERSION,
            CODE,
            CODENM,
            MODE
        };

        /**
         * Copies the id, _version and the three code fields of an RMasterInfo object from the rest
         * package into values keyed by column name.
         */
        public static ContentValues createContentValues(net.brisavik.android.kankou.rest.RMasterInfo majorInfo)
        {
            ContentValues values = new ContentValues();
            values.put(_ID, majorInfo._id);
            values.put(_VERSION, majorInfo._version);
            values.put(CODE, majorInfo.Code);
            values.put(CODENM, majorInfo.CodeNm);
            values.put(MODE, majorInfo.Mode);
            return values;
        }

        /** cursorからレコード一行分取り出す */
        public static net.brisavik.android.kankou.rest.RMasterInfo loadFromCursor(final Cursor cursor)
        {
            // Builds a fresh RMasterInfo object from the current row, reading positions 0 to 4.
            net.brisavik.android.kankou.rest.RMasterInfo majorInfo = new net.brisavik.android.kankou.rest.RMasterInfo();
            majorInfo._id = cursor.getInt(ColumnIndices._ID);
            majorInfo._version = cursor.getString(ColumnIndices._VERSION);
            majorInfo.Code = cursor.getString(ColumnIndices.CODE);
            majorInfo.CodeNm = cursor.getString(ColumnIndices.CODENM);
            // Mode is read as an int, while Code and CodeNm are read as strings, so Mode keeps a
            // numeric type in the model.
            majorInfo.Mode = cursor.getInt(ColumnIndices.MODE);
            return majorInfo;
        }

        /**
         * Columns index (Same as ALL_COLUMNS index).
         */
        public static final class ColumnIndices
        {
            private ColumnIndices() {}

            /**
             * _ID at 0 through MODE at 4, mirroring ALL_COLUMNS.
             */
            public static final int _ID = 0;
            public static final int _VERSION = 1;
            public static final int CODE = 2;
            public static final int CODENM = 3;
            public static final int MODE = 4;
        }
    }

    /** アプリが保持しているレビュー情報 */
    public static final class RCommentList
    {
        /**
         * Private constructor; RCommentList only serves as a namespace for the Review contract.
         */
        private RCommentList() {
        }

        /**
         * Contract for the review rows the app holds, with nine columns from _ID at 0 to VERSION
         * at 8.
         */
        public static final class Review implements BaseColumns {
            /**
             * The table is called RComment rather than taking the nested class name. CONTENT_URI
             * and CONTENT_URI_PATH both take this value.
             */
            public static final String TABLE_NAME = "RComment";
            public static final String AUTHORITY  = "net.brisavik.android.kankou.ryotei";
            public static final Uri    CONTENT_URI = new Uri.Builder()
                    .scheme(ContentResolver.SCHEME_CONTENT)
                    .authority(AUTHORITY)
                    .appendPath(TABLE_NAME)
                    .build();
            public static final String CONTENT_URI_PATH = TABLE_NAME;
            /**
             * Codes 11 and 12 in the sequence shared across the holder.
             */
            public static final int CONTENT_URI_PATTERN_MANY = 11;
            public static final int CONTENT_URI_PATTERN_ONE = 12;

            public static final String MIMETYPE_NAME = "net.brisavik.android.kankou.provider.provider";
            /**
             * Type string unique to this contract.
             */
            public static final String MIMETYPE_TYPE = "rcomment";

            /**
             * フィールド名
             */
            public static final String RYOTEIID   = "ryoteiId";
            public static final String REVIEWID   = "reviewId";
            public static final String CAPMEMBERID= "capMemberId";
            public static final String NICKNAME   = "nickName";
            public static final String REVIEWDATE = "reviewDate";
            public static final String REVIEWCOMMENT = "reviewComment";
            public static final String AUTHORFLG = "authorFlg";
            public static final String VERSION = "version";

            /**
             * Nine columns in the order of ColumnIndices 0 to 8. ryoteiId at position 1 links each
             * review to an itinerary by its id.
             */
            public static final String [] ALL_COLUMNS = {
                    _ID,
                    RYOTEIID,
                    REVIEWID,
                    CAPMEMBERID,
                    NICKNAME,
                    REVIEWDATE,
                    REVIEWCOMMENT,
                    AUTHORFLG,
                    VERSION
            };

            /**
             * Columns index (Same as ALL_COLUMNS index).
             */
            public static final class ColumnIndices {
                private ColumnIndices() {
                }

                /**
                 * _ID at 0 through VERSION at 8. A column inserted in ALL_COLUMNS must be inserted
                 * here at the same place, and every later index shifted.
                 */
                public static final int _ID = 0;
                public static final int RYOTEIID = 1;
                public static final int REVIEWID = 2;
                public static final int CAPMEMBERID = 3;
                public static final int NICKNAME = 4;
                public static final int REVIEWDATE = 5;
                public static final int REVIEWCOMMENT = 6;
                public static final int AUTHORFLG = 7;
                public static final int VERSION = 8;
            }

            /**
             * Copies all nine Review fields, the id included, into values keyed by column name.
             */
            public static ContentValues createContentValues(
                    net.brisavik.android.kankou.rest.RCommentList.Review review) {
                ContentValues values = new ContentValues();
                values.put(_ID, review._id);
                values.put(RYOTEIID, review.ryoteiId);
                values.put(REVIEWID, review.reviewId);
                values.put(CAPMEMBERID, review.capMemberId);
                values.put(NICKNAME, review.nickName);
                values.put(REVIEWDATE, review.reviewDate);
                values.put(REVIEWCOMMENT, review.reviewComment);
                // authorFlg is put with the model's type. loadFromCursor reads it back with
                // getInt, so it is handled as a number, not as text.
                values.put(AUTHORFLG, review.authorFlg);
                values.put(VERSION, review.version);
                return values;
            }

            /** cursorからレコード一行分取り出す */
            public static net.brisavik.android.kankou.rest.RCommentList.Review loadFromCursor(final Cursor cursor) {
                // Builds a fresh Review object from the current cursor row, reading positions 0 to
                // 8.
                net.brisavik.android.kankou.rest.RCommentList.Review review =
                        new net.brisavik.android.kankou.rest.RCommentList.Review();
                review._id = cursor.getInt(ColumnIndices._ID);
                review.ryoteiId = cursor.getString(ColumnIndices.RYOTEIID);
                review.reviewId = cursor.getString(ColumnIndices.REVIEWID);
                review.capMemberId = cursor.getString(ColumnIndices.CAPMEMBERID);
                review.nickName = cursor.getString(ColumnIndices.NICKNAME);
                review.reviewDate = cursor.getString(ColumnIndices.REVIEWDATE);
                review.reviewComment = cursor.getString(ColumnIndices.REVIEWCOMMENT);
                // authorFlg is the only field besides the id that is read as an int. A NULL there
                // gives whatever the cursor implementation returns for null.
                review.authorFlg = cursor.getInt(ColumnIndices.AUTHORFLG);
                review.version = cursor.getString(ColumnIndices.VERSION);
                return review;
            }
        }
    }

    /** お気に入りに登録している旅程情報 */
    public static final class RyoteiFavoriteList
    {
        /**
         * Private constructor; RyoteiFavoriteList only serves as a namespace for the
         * RyoteiFavorite contract.
         */
        private RyoteiFavoriteList() {
        }

        /**
         * Contract for itineraries saved as favourites, with 26 columns. Its URI path differs from
         * its table name, which the other contracts do not do.
         */
        public static final class RyoteiFavorite implements BaseColumns {
            /**
             * This TABLE_NAME is the same string as RyoteiSearch.Ryotei.TABLE_NAME. The two
             * contracts thus name one table but are reached through different URI paths and
             * pattern codes.
             */
            public static final String TABLE_NAME = "RyoteiSearch";
            public static final String AUTHORITY  = "net.brisavik.android.kankou.ryotei";
            /**
             * CONTENT_URI is built from this path rather than from TABLE_NAME, so the URI ends in
             * RyoteiFavorite, not in the table name.
             */
            public static final String CONTENT_URI_PATH = "RyoteiFavorite";
            public static final Uri    CONTENT_URI = new Uri.Builder()
                    .scheme(ContentResolver.SCHEME_CONTENT)
                    .authority(AUTHORITY)
                    .appendPath(CONTENT_URI_PATH)
                    .build();
            /**
             * Codes 13 and 14 in the sequence shared across the holder; they differ from
             * RyoteiSearch's 17 and 18 even though both contracts share a table name.
             */
            public static final int CONTENT_URI_PATTERN_MANY = 13;
            public static final int CONTENT_URI_PATTERN_ONE = 14;

            public static final String MIMETYPE_NAME = "net.brisavik.android.kankou.provider.provider";
            /**
             * The same type string as RyoteiSearch.Ryotei, so these two contracts cannot be told
             * apart by this value alone.
             */
            public static final String MIMETYPE_TYPE = "ryoteisearch";

            /**
             * フィールド名
             */
            public static final String RYOTEIID   = "ryoteiId";
            public static final String RYOTEITYPE = "ryoteiType";
            public static final String TITLE      = "title";
            public static final String DESCRIPTION= "description";
            public static final String RYOTEISTARTDATE = "ryoteiStartDate";
            public static final String RYOTEIENDDATE = "ryoteiEndDate";
            public static final String THEME      = "theme";
            public static final String COMPAIONKBN= "compaionKbn";
            public static final String PERSONS    = "persons";
            public static final String PERSONSADT = "personsAdt";
            public static final String PERSONSCHD = "personsChd";
            public static final String BUDGETKBN  = "budgetKbn";
            public static final String IMGURLXL   = "imgUrlXl";
            public static final String OLDRYOTEIID= "oldRyoteiId";
            public static final String PUBLICATIONKBN = "publicationKbn";
            public static final String CAPMEMBERID= "capMemberId";
            public static final String NICKNAME   = "nickName";
            public static final String PVCNT      = "pvCnt";
            public static final String CLIPCNT    = "clipCnt";
            public static final String COPYCNT    = "copyCnt";
            public static final String REVIEWCNT  = "reviewCnt";
            public static final String LIKEPICTTOTAL = "likePictTotal";
            public static final String REFERENCECNT = "referenceCnt";
            public static final String CONTENTSCNT= "contentsCnt";
            public static final String VERSION    = "version";

            /**
             * Twenty-six columns that form a subset of RyoteiSearch's. It lacks imgId, the image
             * URL columns other than imgUrlXl, likePictCnt, imgUpdatePath and imgDeleteFlg. Index
             * numbers therefore differ between the two contracts even for the same name:
             * OLDRYOTEIID is 14 here and 22 in RyoteiSearch.
             */
            public static final String [] ALL_COLUMNS = {
                    _ID,
                    RYOTEIID,
                    RYOTEITYPE,
                    TITLE,
                    DESCRIPTION,
                    RYOTEISTARTDATE,
                    RYOTEIENDDATE,
                    THEME,
                    COMPAIONKBN,
                    PERSONS,
                    PERSONSADT,
                    PERSONSCHD,
                    BUDGETKBN,
                    IMGURLXL,
                    OLDRYOTEIID,
                    PUBLICATIONKBN,
                    CAPMEMBERID,
                    NICKNAME,
                    PVCNT,
                    CLIPCNT,
                    COPYCNT,
                    REVIEWCNT,
                    LIKEPICTTOTAL,
                    REFERENCECNT,
                    CONTENTSCNT,
                    VERSION
            };

            /**
             * Columns index (Same as ALL_COLUMNS index).
             */
            public static final class ColumnIndices {
                private ColumnIndices() {
                }

                /**
                 * _ID at 0 through VERSION at 25, mirroring ALL_COLUMNS above, not RyoteiSearch's
                 * numbering.
                 */
                public static final int _ID = 0;
                public static final int RYOTEIID = 1;
                public static final int RYOTEITYPE = 2;
                public static final int TITLE = 3;
                public static final int DESCRIPTION = 4;
                public static final int RYOTEISTARTDATE = 5;
                public static final int RYOTEIENDDATE = 6;
                public static final int THEME = 7;
                public static final int COMPAIONKBN = 8;
                public static final int PERSONS = 9;
                public static final int PERSONSADT = 10;
                public static final int PERSONSCHD = 11;
                public static final int BUDGETKBN = 12;
                public static final int IMGURLXL = 13;
                public static final int OLDRYOTEIID = 14;
                public static final int PUBLICATIONKBN = 15;
                public static final int CAPMEMBERID = 16;
                public static final int NICKNAME = 17;
                public static final int PVCNT = 18;
                public static final int CLIPCNT = 19;
                public static final int COPYCNT = 20;
                public static final int REVIEWCNT = 21;
                public static final int LIKEPICTTOTAL = 22;
                public static final int REFERENCECNT = 23;
                public static final int CONTENTSCNT = 24;
                public static final int VERSION = 25;
            }

            /**
             * Copies all 26 favourite fields, the id included, into values keyed by column name.
             */
            public static ContentValues createContentValues(
                    net.brisavik.android.kankou.rest.RyoteiFavoriteList.RyoteiFavorite favorite) {
                ContentValues values = new ContentValues();
                values.put(_ID, favorite._id);
                values.put(RYOTEIID, favorite.ryoteiId);
                values.put(RYOTEITYPE, favorite.ryoteiType);
                values.put(TITLE, favorite.title);
                values.put(DESCRIPTION, favorite.description);
                values.put(RYOTEISTARTDATE, favorite.ryoteiStartDate);
                values.put(RYOTEIENDDATE, favorite.ryoteiEndDate);
                values.put(THEME, favorite.theme);
                values.put(COMPAIONKBN, favorite.compaionKbn);
                // persons, personsAdt and personsChd are put with the model's types.
                // loadFromCursor reads all three back with getInt.
                values.put(PERSONS, favorite.persons);
                values.put(PERSONSADT, favorite.personsAdt);
                values.put(PERSONSCHD, favorite.personsChd);
                values.put(BUDGETKBN, favorite.budgetKbn);
                values.put(IMGURLXL, favorite.imgUrlXl);
                values.put(OLDRYOTEIID, favorite.oldRyoteiId);
                values.put(PUBLICATIONKBN, favorite.publicationKbn);
                values.put(CAPMEMBERID, favorite.capMemberId);
                values.put(NICKNAME, favorite.nickName);
                values.put(PVCNT, favorite.pvCnt);
                values.put(CLIPCNT, favorite.clipCnt);
                values.put(COPYCNT, favorite.copyCnt);
                // The model's commentCnt is stored under the reviewCnt column, and likePictCnt
                // under likePictTotal. Field and column names differ here, and loadFromCursor maps
                // them back the same way.
                values.put(REVIEWCNT, favorite.commentCnt);
                values.put(LIKEPICTTOTAL, favorite.likePictCnt);
                values.put(REFERENCECNT, favorite.referenceCnt);
                values.put(CONTENTSCNT, favorite.contentsCnt);
                values.put(VERSION, favorite.version);
                return values;
            }

            /** cursorからレコード一行分取り出す */
            public static net.brisavik.android.kankou.rest.RyoteiFavoriteList.RyoteiFavorite loadFromCursor(
                    final Cursor cursor) {
                // Builds a fresh RyoteiFavorite object from the current row, reading positions 0
                // to 25.
                net.brisavik.android.kankou.rest.RyoteiFavoriteList.RyoteiFavorite favorite =
                        new net.brisavik.android.kankou.rest.RyoteiFavoriteList.RyoteiFavorite();
                favorite._id = cursor.getInt(ColumnIndices._ID);
                favorite.ryoteiId = cursor.getString(ColumnIndices.RYOTEIID);
                favorite.ryoteiType = cursor.getString(ColumnIndices.RYOTEITYPE);
                favorite.title = cursor.getString(ColumnIndices.TITLE);
                favorite.description = cursor.getString(ColumnIndices.DESCRIPTION);
                favorite.ryoteiStartDate = cursor.getString(ColumnIndices.RYOTEISTARTDATE);
                favorite.ryoteiEndDate = cursor.getString(ColumnIndices.RYOTEIENDDATE);
                favorite.theme = cursor.getString(ColumnIndices.THEME);
                favorite.compaionKbn = cursor.getString(ColumnIndices.COMPAIONKBN);
                // persons is read as an int here, while RyoteiSearch.Ryotei reads its persons
                // column with getString.
                favorite.persons = cursor.getInt(ColumnIndices.PERSONS);
                favorite.personsAdt = cursor.getInt(ColumnIndices.PERSONSADT);
                favorite.personsChd = cursor.getInt(ColumnIndices.PERSONSCHD);
                favorite.budgetKbn = cursor.getString(ColumnIndices.BUDGETKBN);
                favorite.imgUrlXl = cursor.getString(ColumnIndices.IMGURLXL);
                favorite.oldRyoteiId = cursor.getString(ColumnIndices.OLDRYOTEIID);
                favorite.publicationKbn = cursor.getString(ColumnIndices.PUBLICATIONKBN);
                favorite.capMemberId = cursor.getString(ColumnIndices.CAPMEMBERID);
                favorite.nickName = cursor.getString(ColumnIndices.NICKNAME);
                favorite.pvCnt = cursor.getInt(ColumnIndices.PVCNT);
                favorite.clipCnt = cursor.getInt(ColumnIndices.CLIPCNT);
                favorite.copyCnt = cursor.getInt(ColumnIndices.COPYCNT);
                // The reverse of the mapping in createContentValues: reviewCnt fills commentCnt,
                // and likePictTotal fills likePictCnt.
                favorite.commentCnt = cursor.getInt(ColumnIndices.REVIEWCNT);
                favorite.likePictCnt = cursor.getInt(ColumnIndices.LIKEPICTTOTAL);
                favorite.referenceCnt = cursor.getInt(ColumnIndices.REFERENCECNT);
                favorite.contentsCnt = cursor.getInt(ColumnIndices.CONTENTSCNT);
                favorite.version = cursor.getString(ColumnIndices.VERSION);
                return favorite;
            }
        }
    }

    /** ピックアップ情報アクセスに使用する */
    public static final class RPickup implements BaseColumns
    {
        /**
         * Table name for this contract; it also forms CONTENT_URI's path segment and
         * CONTENT_URI_PATH.
         */
        public static final String TABLE_NAME = "RPickup";
        public static final String AUTHORITY = "net.brisavik.android.kankou.ryotei";
        public static final Uri    CONTENT_URI = new Uri.Builder()
                                                    .scheme(ContentResolver.SCHEME_CONTENT)
                                                    .authority(AUTHORITY)
                                                    .appendPath(TABLE_NAME)
                                                    .build();
        public static final String CONTENT_URI_PATH = TABLE_NAME;
        /**
         * Codes 15 and 16 in the sequence shared across the holder.
         */
        public static final int    CONTENT_URI_PATTERN_MANY = 15;
        public static final int    CONTENT_URI_PATTERN_ONE = 16;

        public static final String MIMETYPE_NAME = "net.brisavik.android.kankou.provider.provider";
        /**
         * Type string unique to this contract.
         */
        public static final String MIMETYPE_TYPE = "rpickup";

        /**
         * フィールド名
         */
        public static final String _VERSION = "_version";
        public static final String WORD = "word";
        public static final String SPOT_COUNT = "spot_count";
        public static final String PICTURE_URL = "picture_url";

        /**
         * Five columns in the order of ColumnIndices 0 to 4: id, _version, word, spot_count,
         * picture_url.
         */
        public static final String [] ALL_COLUMNS = {
            _ID,
            _VERSION,
            WORD,
            SPOT_COUNT,
            PICTURE_URL
        };

        /**
         * Copies an RPickup object's id, _version, word, spotCount and pictureUrl into values
         * keyed by column name. The parameter keeps its declared name.
         */
        public static ContentValues createContentValues(net.brisavik.android.kankou.rest.RPickup categoryInfo)
        {
            ContentValues values = new ContentValues();
            values.put(_ID, categoryInfo._id);
            values.put(_VERSION, categoryInfo._version);
            values.put(WORD, categoryInfo.word);
            // spotCount goes in as the model holds it, and loadFromCursor reads it back as a
            // string, so the count travels as text.
            values.put(SPOT_COUNT, categoryInfo.spotCount);
            values.put(PICTURE_URL, categoryInfo.pictureUrl);
            return values;
        }

        /** cursorからレコード一行分取り出す */
        public static net.brisavik.android.kankou.rest.RPickup loadFromCursor(final Cursor cursor)
        {
            // Builds a fresh RPickup object from the current row, reading positions 0 to 4.
            net.brisavik.android.kankou.rest.RPickup categoryInfo = new net.brisavik.android.kankou.rest.RPickup();
            categoryInfo._id = cursor.getInt(ColumnIndices._ID);
            categoryInfo._version = cursor.getString(ColumnIndices._VERSION);
            categoryInfo.word = cursor.getString(ColumnIndices.WORD);
            // spot_count is read with getString, so a NULL column stays null rather than turning
            // into a number.
            categoryInfo.spotCount = cursor.getString(ColumnIndices.SPOT_COUNT);
            categoryInfo.pictureUrl = cursor.getString(ColumnIndices.PICTURE_URL);
            return categoryInfo;
        }
        /**
         * Columns index (Same as ALL_COLUMNS index).
         */
        public static final class ColumnIndices
        {
            private ColumnIndices() {}

            /**
             * _ID at 0 through PICTURE_URL at 4, mirroring ALL_COLUMNS.
             */
            public static final int _ID = 0;
            public static final int _VERSION = 1;
            public static final int WORD = 2;
            public static final int SPOT_COUNT = 3;
            public static final int PICTURE_URL = 4;

        }
    }

    /** 旅程検索結果の情報 */
    public static final class RyoteiSearch
    {
        /**
         * Private constructor; RyoteiSearch only serves as a namespace for the Ryotei contract.
         */
        private RyoteiSearch() {
        }

        /**
         * Contract for itinerary search results, with 36 columns from _ID at 0 to IMGDELETEFLG at
         * 35. It shares its table name with RyoteiFavorite but has its own URI path and pattern
         * codes.
         */
        public static final class Ryotei implements BaseColumns {
            /**
             * Table name; here it also forms the URI path. RyoteiFavorite reuses this name with a
             * different path.
             */
            public static final String TABLE_NAME = "RyoteiSearch";
            public static final String AUTHORITY  = "net.brisavik.android.kankou.ryotei";
            public static final Uri    CONTENT_URI = new Uri.Builder()
                    .scheme(ContentResolver.SCHEME_CONTENT)
                    .authority(AUTHORITY)
                    .appendPath(TABLE_NAME)
                    .build();
            public static final String CONTENT_URI_PATH = TABLE_NAME;
            /**
             * Codes 17 and 18 in the sequence shared across the holder.
             */
            public static final int CONTENT_URI_PATTERN_MANY = 17;
            public static final int CONTENT_URI_PATTERN_ONE = 18;

            public static final String MIMETYPE_NAME = "net.brisavik.android.kankou.provider.provider";
            /**
             * The same type string as RyoteiFavorite.
             */
            public static final String MIMETYPE_TYPE = "ryoteisearch";

            /**
             * フィールド名
             */
            public static final String RYOTEIID   = "ryoteiId";
            public static final String RYOTEITYPE = "ryoteiType";
            public static final String TITLE      = "title";
            public static final String DESCRIPTION= "description";
            public static final String RYOTEISTARTDATE = "ryoteiStartDate";
            public static final String RYOTEIENDDATE = "ryoteiEndDate";
            public static final String THEME      = "theme";
            public static final String COMPAIONKBN= "compaionKbn";
            public static final String PERSONS    = "persons";
            public static final String PERSONSADT = "personsAdt";
            public static final String PERSONSCHD = "personsChd";
            public static final String BUDGETKBN  = "budgetKbn";
            public static final String IMGID      = "imgId";
            public static final String IMGURLXS   = "imgUrlXs";
            public static final String IMGURLS    = "imgUrlS";
            public static final String IMGURLM    = "imgUrlM";
            public static final String IMGURLL    = "imgUrlL";
            public static final String IMGURLXL   = "imgUrlXl";
            public static final String IMGURL3L   = "imgUrl3L";
            public static final String IMGURL4L   = "imgUrl4L";
            public static final String LIKEPICTCNT= "likePictCnt";
            public static final String OLDRYOTEIID= "oldRyoteiId";
            public static final String PUBLICATIONKBN = "publicationKbn";
            public static final String CAPMEMBERID= "capMemberId";
            public static final String NICKNAME   = "nickName";
            public static final String PVCNT      = "pvCnt";
            public static final String CLIPCNT    = "clipCnt";
            public static final String COPYCNT    = "copyCnt";
            public static final String REVIEWCNT  = "reviewCnt";
            public static final String LIKEPICTTOTAL = "likePictTotal";
            public static final String REFERENCECNT = "referenceCnt";
            public static final String CONTENTSCNT= "contentsCnt";
            public static final String VERSION    = "version";
            public static final String IMGUPDATEPATH = "imgUpdatePath";
            public static final String IMGDELETEFLG = "imgDeleteFlg";

            /**
             * Thirty-six columns in the order of ColumnIndices 0 to 35, adding image id, several
             * image URL sizes, likePictCnt and the image update columns to what RyoteiFavorite
             * holds.
             */
            public static final String [] ALL_COLUMNS = {
                    _ID,
                    RYOTEIID,
                    RYOTEITYPE,
                    TITLE,
                    DESCRIPTION,
                    RYOTEISTARTDATE,
                    RYOTEIENDDATE,
                    THEME,
                    COMPAIONKBN,
                    PERSONS,
                    PERSONSADT,
                    PERSONSCHD,
                    BUDGETKBN,
                    IMGID,
                    IMGURLXS,
                    IMGURLS,
                    IMGURLM,
                    IMGURLL,
                    IMGURLXL,
                    IMGURL3L,
                    IMGURL4L,
                    LIKEPICTCNT,
                    OLDRYOTEIID,
                    PUBLICATIONKBN,
                    CAPMEMBERID,
                    NICKNAME,
                    PVCNT,
                    CLIPCNT,
                    COPYCNT,
                    REVIEWCNT,
                    LIKEPICTTOTAL,
                    REFERENCECNT,
                    CONTENTSCNT,
                    VERSION,
                    IMGUPDATEPATH,
                    IMGDELETEFLG
            };

            /**
             * Columns index (Same as ALL_COLUMNS index).
             */
            public static final class ColumnIndices {
                private ColumnIndices() {
                }

                /**
                 * _ID at 0 through IMGDELETEFLG at 35. These numbers apply only to this
                 * projection, so reusing them with RyoteiFavorite's cursor would read the wrong
                 * columns.
                 */
                public static final int _ID = 0;
                public static final int RYOTEIID = 1;
                public static final int RYOTEITYPE = 2;
                public static final int TITLE = 3;
                public static final int DESCRIPTION = 4;
                public static final int RYOTEISTARTDATE = 5;
                public static final int RYOTEIENDDATE = 6;
                public static final int THEME = 7;
                public static final int COMPAIONKBN = 8;
                public static final int PERSONS = 9;
                public static final int PERSONSADT = 10;
                public static final int PERSONSCHD = 11;
                public static final int BUDGETKBN = 12;
                public static final int IMGID = 13;
                public static final int IMGURLXS = 14;
                public static final int IMGURLS = 15;
                public static final int IMGURLM = 16;
                public static final int IMGURLL = 17;
                public static final int IMGURLXL = 18;
                public static final int IMGURL3L = 19;
                public static final int IMGURL4L = 20;
                public static final int LIKEPICTCNT = 21;
                public static final int OLDRYOTEIID = 22;
                public static final int PUBLICATIONKBN = 23;
                public static final int CAPMEMBERID = 24;
                public static final int NICKNAME = 25;
                public static final int PVCNT = 26;
                public static final int CLIPCNT = 27;
                public static final int COPYCNT = 28;
                public static final int REVIEWCNT = 29;
                public static final int LIKEPICTTOTAL = 30;
                public static final int REFERENCECNT = 31;
                public static final int CONTENTSCNT = 32;
                public static final int VERSION = 33;
                public static final int IMGUPDATEPATH = 34;
                public static final int IMGDELETEFLG = 35;
            }

            /**
             * Copies all 36 Ryotei fields, the id included, into values keyed by column name.
             * Unlike RyoteiFavorite, field names match column names here: reviewCnt goes to
             * reviewCnt, and likePictTotal to likePictTotal.
             */
            public static ContentValues createContentValues(
                    net.brisavik.android.kankou.rest.RyoteiSearch.Ryotei ryotei) {
                ContentValues values = new ContentValues();
                values.put(_ID, ryotei._id);
                values.put(RYOTEIID, ryotei.ryoteiId);
                values.put(RYOTEITYPE, ryotei.ryoteiType);
                values.put(TITLE, ryotei.title);
                values.put(DESCRIPTION, ryotei.description);
                values.put(RYOTEISTARTDATE, ryotei.ryoteiStartDate);
                values.put(RYOTEIENDDATE, ryotei.ryoteiEndDate);
                values.put(THEME, ryotei.theme);
                values.put(COMPAIONKBN, ryotei.compaionKbn);
                // persons is put with the model's type. loadFromCursor reads it back as a string,
                // while personsAdt and personsChd are read as ints.
                values.put(PERSONS, ryotei.persons);
                values.put(PERSONSADT, ryotei.personsAdt);
                values.put(PERSONSCHD, ryotei.personsChd);
                values.put(BUDGETKBN, ryotei.budgetKbn);
                values.put(IMGID, ryotei.imgId);
                values.put(IMGURLXS, ryotei.imgUrlXs);
                values.put(IMGURLS, ryotei.imgUrlS);
                values.put(IMGURLM, ryotei.imgUrlM);
                values.put(IMGURLL, ryotei.imgUrlL);
                values.put(IMGURLXL, ryotei.imgUrlXl);
                values.put(IMGURL3L, ryotei.imgUrl3L);
                values.put(IMGURL4L, ryotei.imgUrl4L);
                // likePictCnt and likePictTotal are two separate columns in this table, at
                // positions 21 and 30.
                values.put(LIKEPICTCNT, ryotei.likePictCnt);
                values.put(OLDRYOTEIID, ryotei.oldRyoteiId);
                values.put(PUBLICATIONKBN, ryotei.publicationKbn);
                values.put(CAPMEMBERID, ryotei.capMemberId);
                values.put(NICKNAME, ryotei.nickName);
                values.put(PVCNT, ryotei.pvCnt);
                values.put(CLIPCNT, ryotei.clipCnt);
                values.put(COPYCNT, ryotei.copyCnt);
                values.put(REVIEWCNT, ryotei.reviewCnt);
                values.put(LIKEPICTTOTAL, ryotei.likePictTotal);
                values.put(REFERENCECNT, ryotei.referenceCnt);
                values.put(CONTENTSCNT, ryotei.contentsCnt);
                values.put(VERSION, ryotei.version);
                values.put(IMGUPDATEPATH, ryotei.imgUpdatePath);
                values.put(IMGDELETEFLG, ryotei.imgDeleteFlg);
                return values;
            }

            /** cursorからレコード一行分取り出す */
            public static net.brisavik.android.kankou.rest.RyoteiSearch.Ryotei loadFromCursor(final Cursor cursor) {
                // Builds a fresh Ryotei object from the current row, reading positions 0 to 35.
                net.brisavik.android.kankou.rest.RyoteiSearch.Ryotei ryotei =
                        new net.brisavik.android.kankou.rest.RyoteiSearch.Ryotei();
                ryotei._id = cursor.getInt(ColumnIndices._ID);
                ryotei.ryoteiId = cursor.getString(ColumnIndices.RYOTEIID);
                ryotei.ryoteiType = cursor.getString(ColumnIndices.RYOTEITYPE);
                ryotei.title = cursor.getString(ColumnIndices.TITLE);
                ryotei.description = cursor.getString(ColumnIndices.DESCRIPTION);
                ryotei.ryoteiStartDate = cursor.getString(ColumnIndices.RYOTEISTARTDATE);
                ryotei.ryoteiEndDate = cursor.getString(ColumnIndices.RYOTEIENDDATE);
                ryotei.theme = cursor.getString(ColumnIndices.THEME);
                ryotei.compaionKbn = cursor.getString(ColumnIndices.COMPAIONKBN);
                // persons is read with getString here, though RyoteiFavorite reads the same column
                // name with getInt.
                ryotei.persons = cursor.getString(ColumnIndices.PERSONS);
                ryotei.personsAdt = cursor.getInt(ColumnIndices.PERSONSADT);
                ryotei.personsChd = cursor.getInt(ColumnIndices.PERSONSCHD);
                ryotei.budgetKbn = cursor.getString(ColumnIndices.BUDGETKBN);
                ryotei.imgId = cursor.getString(ColumnIndices.IMGID);
                ryotei.imgUrlXs = cursor.getString(ColumnIndices.IMGURLXS);
                ryotei.imgUrlS = cursor.getString(ColumnIndices.IMGURLS);
                ryotei.imgUrlM = cursor.getString(ColumnIndices.IMGURLM);
                ryotei.imgUrlL = cursor.getString(ColumnIndices.IMGURLL);
                ryotei.imgUrlXl = cursor.getString(ColumnIndices.IMGURLXL);
                ryotei.imgUrl3L = cursor.getString(ColumnIndices.IMGURL3L);
                ryotei.imgUrl4L = cursor.getString(ColumnIndices.IMGURL4L);
                ryotei.likePictCnt = cursor.getInt(ColumnIndices.LIKEPICTCNT);
                ryotei.oldRyoteiId = cursor.getString(ColumnIndices.OLDRYOTEIID);
                ryotei.publicationKbn = cursor.getString(ColumnIndices.PUBLICATIONKBN);
                ryotei.capMemberId = cursor.getString(ColumnIndices.CAPMEMBERID);
                ryotei.nickName = cursor.getString(ColumnIndices.NICKNAME);
                // The counters are read as ints. A NULL counter gives whatever the cursor
                // implementation returns for null, not a null field.
                ryotei.pvCnt = cursor.getInt(ColumnIndices.PVCNT);
                ryotei.clipCnt = cursor.getInt(ColumnIndices.CLIPCNT);
                ryotei.copyCnt = cursor.getInt(ColumnIndices.COPYCNT);
                ryotei.reviewCnt = cursor.getInt(ColumnIndices.REVIEWCNT);
                ryotei.likePictTotal = cursor.getInt(ColumnIndices.LIKEPICTTOTAL);
                ryotei.referenceCnt = cursor.getInt(ColumnIndices.REFERENCECNT);
                ryotei.contentsCnt = cursor.getInt(ColumnIndices.CONTENTSCNT);
                ryotei.version = cursor.getString(ColumnIndices.VERSION);
                ryotei.imgUpdatePath = cursor.getString(ColumnIndices.IMGUPDATEPATH);
                // imgDeleteFlg is read as an int, the last position in the projection.
                ryotei.imgDeleteFlg = cursor.getInt(ColumnIndices.IMGDELETEFLG);
                return ryotei;
            }
        }
    }

    /** カセット情報を取得するクラス */
    public static final class RyoteiCassetteList
    {
        /**
         * Private constructor; RyoteiCassetteList only serves as a namespace for the cassette,
         * cassette contents and cassette image contracts.
         */
        private RyoteiCassetteList()
        {
        }

        /** カセットテーブルアクセスに使用する */
        public static final class Cassette implements BaseColumns
        {
            /**
             * Table name; it also forms CONTENT_URI's path segment and CONTENT_URI_PATH.
             */
            public static final String TABLE_NAME = "RyoteiCassette";
            public static final String AUTHORITY = "net.brisavik.android.kankou.ryotei";
            public static final Uri    CONTENT_URI = new Uri.Builder()
                                                        .scheme(ContentResolver.SCHEME_CONTENT)
                                                        .authority(AUTHORITY)
                                                        .appendPath(TABLE_NAME)
                                                        .build();
            public static final String CONTENT_URI_PATH = TABLE_NAME;
            /**
             * Codes 19 and 20 in the sequence shared across the holder.
             */
            public static final int    CONTENT_URI_PATTERN_MANY = 19;
            public static final int    CONTENT_URI_PATTERN_ONE = 20;

            public static final String MIMETYPE_NAME = "net.brisavik.android.kankou.provider.provider";
            /**
             * Type string unique to this contract.
             */
            public static final String MIMETYPE_TYPE = "ryoteicassette";

            /**
             * フィールド名
             */
            public static final String _VERSION = "_version";
            public static final String RYOTEIID = "ryoteiId";
            public static final String CASSETTEID = "cassetteId";
            public static final String VISITDATE = "visitDate";
            public static final String VISITORDER = "visitOrder";
            public static final String STARTTIME = "startTime";
            public static final String ENDTIME = "endTime";
            public static final String CASSETTETYPE = "cassetteType";
            public static final String COMMENT = "comment";
            public static final String TRANSPORTATIONKBN = "transportationKbn";
            public static final String TRANSPORTATIONNAME = "transportationName";
            public static final String DEPARTUREPLACE = "departurePlace";
            public static final String ARRIVALPLACE = "arrivalPlace";
            public static final String OPENFLAG = "openFlag";
            public static final String DELETEFLAG = "deleteFlag";

            /**
             * Sixteen columns in the order of ColumnIndices 0 to 15, with _VERSION directly after
             * _ID and ryoteiId at 2 linking each cassette to an itinerary.
             */
            public static final String [] ALL_COLUMNS = {
                _ID,
                _VERSION,
                RYOTEIID,
                CASSETTEID,
                VISITDATE,
                VISITORDER,
                STARTTIME,
                ENDTIME,
                CASSETTETYPE,
                COMMENT,
                TRANSPORTATIONKBN,
                TRANSPORTATIONNAME,
                DEPARTUREPLACE,
                ARRIVALPLACE,
                OPENFLAG,
                DELETEFLAG
            };

            /**
             * Copies all sixteen Cassette fields, the id included, into values keyed by column
             * name.
             */
            public static ContentValues createContentValues(net.brisavik.android.kankou.rest.RyoteiCassetteList.Cassette cassetteInfo)
            {
                ContentValues values = new ContentValues();
                values.put(_ID, cassetteInfo._id);
                values.put(_VERSION, cassetteInfo._version);
                values.put(RYOTEIID, cassetteInfo.ryoteiId);
                values.put(CASSETTEID, cassetteInfo.cassetteId);
                values.put(VISITDATE, cassetteInfo.visitDate);
                // visitOrder is put with the model's type, and loadFromCursor reads it back as an
                // int.
                values.put(VISITORDER, cassetteInfo.visitOrder);
                values.put(STARTTIME, cassetteInfo.startTime);
                values.put(ENDTIME, cassetteInfo.endTime);
                values.put(CASSETTETYPE, cassetteInfo.cassetteType);
                values.put(COMMENT, cassetteInfo.comment);
                values.put(TRANSPORTATIONKBN, cassetteInfo.transportationKbn);
                values.put(TRANSPORTATIONNAME, cassetteInfo.transportationName);
                values.put(DEPARTUREPLACE, cassetteInfo.departurePlace);
                values.put(ARRIVALPLACE, cassetteInfo.arrivalPlace);
                values.put(OPENFLAG, cassetteInfo.openFlag);
                values.put(DELETEFLAG, cassetteInfo.deleteFlag);
                return values;
            }

            /** cursorからレコード一行分取り出す */
            public static net.brisavik.android.kankou.rest.RyoteiCassetteList.Cassette loadFromCursor(final Cursor cursor)
            {
                // Builds a fresh Cassette object from the current row, reading positions 0 to 15.
                net.brisavik.android.kankou.rest.RyoteiCassetteList.Cassette cassetteInfo = new net.brisavik.android.kankou.rest.RyoteiCassetteList.Cassette();
                cassetteInfo._id = cursor.getInt(ColumnIndices._ID);
                cassetteInfo._version = cursor.getString(ColumnIndices._VERSION);
                cassetteInfo.ryoteiId = cursor.getString(ColumnIndices.RYOTEIID);
                cassetteInfo.cassetteId = cursor.getString(ColumnIndices.CASSETTEID);
                cassetteInfo.visitDate = cursor.getString(ColumnIndices.VISITDATE);
                // visitOrder, cassetteType and transportationKbn are read as ints, while the date
                // and time columns are read as strings.
                cassetteInfo.visitOrder = cursor.getInt(ColumnIndices.VISITORDER);
                cassetteInfo.startTime = cursor.getString(ColumnIndices.STARTTIME);
                cassetteInfo.endTime = cursor.getString(ColumnIndices.ENDTIME);
                cassetteInfo.cassetteType = cursor.getInt(ColumnIndices.CASSETTETYPE);
                cassetteInfo.comment = cursor.getString(ColumnIndices.COMMENT);
                cassetteInfo.transportationKbn = cursor.getInt(ColumnIndices.TRANSPORTATIONKBN);
                cassetteInfo.transportationName = cursor.getString(ColumnIndices.TRANSPORTATIONNAME);
                cassetteInfo.departurePlace = cursor.getString(ColumnIndices.DEPARTUREPLACE);
                cassetteInfo.arrivalPlace = cursor.getString(ColumnIndices.ARRIVALPLACE);
                // openFlag is read as a string while deleteFlag is read as an int, so the two
                // flags have different types in the model.
                cassetteInfo.openFlag = cursor.getString(ColumnIndices.OPENFLAG);
                cassetteInfo.deleteFlag = cursor.getInt(ColumnIndices.DELETEFLAG);
                return cassetteInfo;
            }
            /**
             * Columns index (Same as ALL_COLUMNS index).
             */
            public static final class ColumnIndices
            {
                private ColumnIndices() {}

                /**
                 * _ID at 0 through DELETEFLAG at 15, mirroring ALL_COLUMNS.
                 */
                public static final int _ID = 0;
                public static final int _VERSION = 1;
                public static final int RYOTEIID = 2;
                public static final int CASSETTEID = 3;
                public static final int VISITDATE = 4;
                public static final int VISITORDER = 5;
                public static final int STARTTIME = 6;
                public static final int ENDTIME = 7;
                public static final int CASSETTETYPE = 8;
                public static final int COMMENT = 9;
                public static final int TRANSPORTATIONKBN = 10;
                public static final int TRANSPORTATIONNAME = 11;
                public static final int DEPARTUREPLACE = 12;
                public static final int ARRIVALPLACE = 13;
                public static final int OPENFLAG = 14;
                public static final int DELETEFLAG = 15;
            }
        }


        /** カセットコンテンツテーブルアクセスに使用する */
        public static final class CassetteContents implements BaseColumns
        {
            /**
             * Table name; it also forms CONTENT_URI's path segment and CONTENT_URI_PATH.
             */
            public static final String TABLE_NAME = "RyoteiCassetteContents";
            public static final String AUTHORITY = "net.brisavik.android.kankou.ryotei";
            public static final Uri    CONTENT_URI = new Uri.Builder()
                                                        .scheme(ContentResolver.SCHEME_CONTENT)
                                                        .authority(AUTHORITY)
                                                        .appendPath(TABLE_NAME)
                                                        .build();
            public static final String CONTENT_URI_PATH = TABLE_NAME;
            /**
             * Codes 21 and 22 in the sequence shared across the holder.
             */
            public static final int    CONTENT_URI_PATTERN_MANY = 21;
            public static final int    CONTENT_URI_PATTERN_ONE = 22;

            public static final String MIMETYPE_NAME = "net.brisavik.android.kankou.provider.provider";
            /**
             * Type string unique to this contract.
             */
            public static final String MIMETYPE_TYPE = "ryoteicassettecontents";

            /**
             * フィールド名
             */
            public static final String _VERSION = "_version";
            public static final String CASSETTEID = "cassetteId";
            public static final String CONTENTSID = "contentsId";
            public static final String CONTENTSNAME = "contentsName";
            public static final String DESCRIPTION = "description";
            public static final String ORIGINALSPOTGENRE = "originalSpotGenre";
            public static final String STATUS = "status";
            public static final String EVAL = "eval";
            public static final String KUCHIKOMICNT = "kuchikomiCnt";
            public static final String IMGID = "imgId";
            public static final String IMGURLXS   = "imgUrlXs";
            public static final String IMGURLS    = "imgUrlS";
            public static final String IMGURLM    = "imgUrlM";
            public static final String IMGURLL    = "imgUrlL";
            public static final String IMGURLXL   = "imgUrlXl";
            /**
             * These two column names end in a lower-case l (imgUrl3l, imgUrl4l), whereas
             * RyoteiSearch spells its columns imgUrl3L and imgUrl4L. The model fields copied below
             * use the lower-case spelling too.
             */
            public static final String IMGURL3L   = "imgUrl3l";
            public static final String IMGURL4L   = "imgUrl4l";
            public static final String LIKEPICTCNT= "likePictCnt";
            public static final String KENCD = "kenCd";
            public static final String KENNM = "kenNm";
            public static final String LARGEAREACODE = "largeAreaCode";
            public static final String LARGEAREANAME = "largeAreaName";
            public static final String LATITUDE = "latitude";
            public static final String LONGITUDE = "longitude";
            public static final String CITYCODE = "cityCode";
            public static final String CITYNAME = "cityName";
            public static final String IMGUPDATEPATH = "imgUpdatePath";
            public static final String IMGDELETEFLG = "imgDeleteFlg";

            /**
             * CASSETTEID comes before _VERSION here, the reverse of Cassette's order, so the index
             * constants differ: _VERSION is 2 here and 1 in Cassette. The array holds 29 columns,
             * from _ID at 0 to IMGDELETEFLG at 28.
             */
            public static final String [] ALL_COLUMNS = {
                _ID,
                CASSETTEID,
                _VERSION,
                CONTENTSID,
                CONTENTSNAME,
                DESCRIPTION,
                ORIGINALSPOTGENRE,
                STATUS,
                EVAL,
                KUCHIKOMICNT,
                IMGID,
                IMGURLXS,
                IMGURLS,
                IMGURLM,
                IMGURLL,
                IMGURLXL,
                IMGURL3L,
                IMGURL4L,
                LIKEPICTCNT,
                KENCD,
                KENNM,
                LARGEAREACODE,
                LARGEAREANAME,
                LATITUDE,
                LONGITUDE,
                CITYCODE,
                CITYNAME,
                IMGUPDATEPATH,
                IMGDELETEFLG
            };

            /**
             * Copies all 29 CassetteContents fields, the id included, into values keyed by column
             * name.
             */
            public static ContentValues createContentValues(net.brisavik.android.kankou.rest.RyoteiCassetteList.CassetteContents cassetteContentInfo)
            {
                ContentValues values = new ContentValues();
                values.put(_ID, cassetteContentInfo._id);
                values.put(CASSETTEID, cassetteContentInfo.cassetteId);
                values.put(_VERSION, cassetteContentInfo._version);
                values.put(CONTENTSID, cassetteContentInfo.contentsId);
                values.put(CONTENTSNAME, cassetteContentInfo.contentsName);
                values.put(DESCRIPTION, cassetteContentInfo.description);
                values.put(ORIGINALSPOTGENRE, cassetteContentInfo.originalSpotGenre);
                values.put(STATUS, cassetteContentInfo.status);
                // The model field eVal is stored under the column named eval.
                values.put(EVAL, cassetteContentInfo.eVal);
                values.put(KUCHIKOMICNT, cassetteContentInfo.kuchikomiCnt);
                values.put(IMGID, cassetteContentInfo.imgId);
                values.put(IMGURLXS, cassetteContentInfo.imgUrlXs);
                values.put(IMGURLS, cassetteContentInfo.imgUrlS);
                values.put(IMGURLM, cassetteContentInfo.imgUrlM);
                values.put(IMGURLL, cassetteContentInfo.imgUrlL);
                values.put(IMGURLXL, cassetteContentInfo.imgUrlXl);
                values.put(IMGURL3L, cassetteContentInfo.imgUrl3l);
                values.put(IMGURL4L, cassetteContentInfo.imgUrl4l);
                values.put(LIKEPICTCNT, cassetteContentInfo.likePictCnt);
                values.put(KENCD, cassetteContentInfo.kenCd);
                values.put(KENNM, cassetteContentInfo.kenNm);
                values.put(LARGEAREACODE, cassetteContentInfo.largeAreaCode);
                values.put(LARGEAREANAME, cassetteContentInfo.largeAreaName);
                // latitude and longitude are put with the model's types, and loadFromCursor reads
                // them back as doubles.
                values.put(LATITUDE, cassetteContentInfo.latitude);
                values.put(LONGITUDE, cassetteContentInfo.longitude);
                values.put(CITYCODE, cassetteContentInfo.cityCode);
                values.put(CITYNAME, cassetteContentInfo.cityName);
                values.put(IMGUPDATEPATH, cassetteContentInfo.imgUpdatePath);
                values.put(IMGDELETEFLG, cassetteContentInfo.imgDeleteFlg);
                return values;
            }

            /** cursorからレコード一行分取り出す */
            public static net.brisavik.android.kankou.rest.RyoteiCassetteList.CassetteContents loadFromCursor(final Cursor cursor)
            {
                // Builds a fresh CassetteContents object from the current row, reading positions 0
                // to 28.
                net.brisavik.android.kankou.rest.RyoteiCassetteList.CassetteContents cassetteContentInfo = new net.brisavik.android.kankou.rest.RyoteiCassetteList.CassetteContents();
                cassetteContentInfo._id = cursor.getInt(ColumnIndices._ID);
                cassetteContentInfo.cassetteId = cursor.getString(ColumnIndices.CASSETTEID);
                cassetteContentInfo._version = cursor.getString(ColumnIndices._VERSION);
                cassetteContentInfo.contentsId = cursor.getString(ColumnIndices.CONTENTSID);
                cassetteContentInfo.contentsName = cursor.getString(ColumnIndices.CONTENTSNAME);
                cassetteContentInfo.description = cursor.getString(ColumnIndices.DESCRIPTION);
                cassetteContentInfo.originalSpotGenre = cursor.getString(ColumnIndices.ORIGINALSPOTGENRE);
                cassetteContentInfo.status = cursor.getString(ColumnIndices.STATUS);
                cassetteContentInfo.eVal = cursor.getString(ColumnIndices.EVAL);
                // kuchikomiCnt is read as a string, while likePictCnt a few lines below is read as
                // an int.
                cassetteContentInfo.kuchikomiCnt = cursor.getString(ColumnIndices.KUCHIKOMICNT);
                cassetteContentInfo.imgId = cursor.getString(ColumnIndices.IMGID);
                cassetteContentInfo.imgUrlXs = cursor.getString(ColumnIndices.IMGURLXS);
                cassetteContentInfo.imgUrlS = cursor.getString(ColumnIndices.IMGURLS);
                cassetteContentInfo.imgUrlM = cursor.getString(ColumnIndices.IMGURLM);
                cassetteContentInfo.imgUrlL = cursor.getString(ColumnIndices.IMGURLL);
                cassetteContentInfo.imgUrlXl = cursor.getString(ColumnIndices.IMGURLXL);
                cassetteContentInfo.imgUrl3l = cursor.getString(ColumnIndices.IMGURL3L);
                cassetteContentInfo.imgUrl4l = cursor.getString(ColumnIndices.IMGURL4L);
                cassetteContentInfo.likePictCnt = cursor.getInt(ColumnIndices.LIKEPICTCNT);
                cassetteContentInfo.kenCd = cursor.getString(ColumnIndices.KENCD);
                cassetteContentInfo.kenNm = cursor.getString(ColumnIndices.KENNM);
                cassetteContentInfo.largeAreaCode = cursor.getString(ColumnIndices.LARGEAREACODE);
                cassetteContentInfo.largeAreaName = cursor.getString(ColumnIndices.LARGEAREANAME);
                // The coordinates are read with getDouble, so fractional values survive, unlike
                // the int coordinates in Sightseeing and Hotel.
                cassetteContentInfo.latitude = cursor.getDouble(ColumnIndices.LATITUDE);
                cassetteContentInfo.longitude = cursor.getDouble(ColumnIndices.LONGITUDE);
                cassetteContentInfo.cityCode = cursor.getString(ColumnIndices.CITYCODE);
                cassetteContentInfo.cityName = cursor.getString(ColumnIndices.CITYNAME);
                cassetteContentInfo.imgUpdatePath = cursor.getString(ColumnIndices.IMGUPDATEPATH);
                cassetteContentInfo.imgDeleteFlg = cursor.getInt(ColumnIndices.IMGDELETEFLG);
                return cassetteContentInfo;
            }
            /**
             * Columns index (Same as ALL_COLUMNS index).
             */
            public static final class ColumnIndices
            {
                private ColumnIndices() {}

                /**
                 * _ID at 0 through IMGDELETEFLG at 28, following ALL_COLUMNS with CASSETTEID at 1
                 * and _VERSION at 2.
                 */
                public static final int _ID = 0;
                public static final int CASSETTEID     = 1;
                public static final int _VERSION       = 2;
                public static final int CONTENTSID     = 3;
                public static final int CONTENTSNAME   = 4;
                public static final int DESCRIPTION    = 5;
                public static final int ORIGINALSPOTGENRE = 6;
                public static final int STATUS         = 7;
                public static final int EVAL           = 8;
                public static final int KUCHIKOMICNT   = 9;
                public static final int IMGID          = 10;
                public static final int IMGURLXS       = 11;
                public static final int IMGURLS        = 12;
                public static final int IMGURLM        = 13;
                public static final int IMGURLL        = 14;
                public static final int IMGURLXL       = 15;
                public static final int IMGURL3L       = 16;
                public static final int IMGURL4L       = 17;
                public static final int LIKEPICTCNT    = 18;
                public static final int KENCD          = 19;
                public static final int KENNM          = 20;
                public static final int LARGEAREACODE  = 21;
                public static final int LARGEAREANAME  = 22;
                public static final int LATITUDE       = 23;
                public static final int LONGITUDE      = 24;
                public static final int CITYCODE       = 25;
                public static final int CITYNAME       = 26;
                public static final int IMGUPDATEPATH  = 27;
                public static final int IMGDELETEFLG   = 28;
            }
        }


        /** カセット画像テーブルアクセスに使用する */
        public static final class CassetteImage implements BaseColumns
        {
            /**
             * Table name; it also forms CONTENT_URI's path segment and CONTENT_URI_PATH.
             */
            public static final String TABLE_NAME = "RyoteiCassetteImages";
            public static final String AUTHORITY = "net.brisavik.android.kankou.ryotei";
            public static final Uri    CONTENT_URI = new Uri.Builder()
                                                        .scheme(ContentResolver.SCHEME_CONTENT)
                                                        .authority(AUTHORITY)
                                                        .appendPath(TABLE_NAME)
                                                        .build();
            public static final String CONTENT_URI_PATH = TABLE_NAME;
            /**
             * Codes 23 and 24, the highest pair in the holder; the next contract would start at
             * 25.
             */
            public static final int    CONTENT_URI_PATTERN_MANY = 23;
            public static final int    CONTENT_URI_PATTERN_ONE = 24;

            public static final String MIMETYPE_NAME = "net.brisavik.android.kankou.provider.provider";
            /**
             * Type string unique to this contract.
             */
            public static final String MIMETYPE_TYPE = "ryoteicassetteimages";

            /**
             * フィールド名
             */
            public static final String CASSETTEID = "cassetteId";
            public static final String _VERSION = "_version";
            public static final String IMAGEORDER = "imageOrder";
            public static final String IMGID = "imgId";
            public static final String IMGURLXS   = "imgUrlXs";
            public static final String IMGURLS    = "imgUrlS";
            public static final String IMGURLM    = "imgUrlM";
            public static final String IMGURLL    = "imgUrlL";
            public static final String IMGURLXL   = "imgUrlXl";
            public static final String IMGURL3L   = "imgUrl3l";
            public static final String IMGURL4L   = "imgUrl4l";
            public static final String LIKEPICTCNT= "likePictCnt";
            public static final String IMGUPDATEPATH = "imgUpdatePath";
            public static final String IMGDELETEFLG = "imgDeleteFlg";

            /**
             * Fifteen columns in the order of ColumnIndices 0 to 14, with cassetteId at 1 linking
             * each image row to a cassette and imageOrder at 3.
             */
            public static final String [] ALL_COLUMNS = {
                _ID,
                CASSETTEID,
                _VERSION,
                IMAGEORDER,
                IMGID,
                IMGURLXS,
                IMGURLS,
                IMGURLM,
                IMGURLL,
                IMGURLXL,
                IMGURL3L,
                IMGURL4L,
                LIKEPICTCNT,
                IMGUPDATEPATH,
                IMGDELETEFLG
            };

            /**
             * Copies all fifteen CassetteImage fields, the id included, into values keyed by
             * column name.
             */
            public static ContentValues createContentValues(net.brisavik.android.kankou.rest.RyoteiCassetteList.CassetteImage cassetteImageInfo)
            {
                ContentValues values = new ContentValues();
                values.put(_ID, cassetteImageInfo._id);
                values.put(CASSETTEID, cassetteImageInfo.cassetteId);
                values.put(_VERSION, cassetteImageInfo._version);
                // imageOrder is put with the model's type, and loadFromCursor reads it back as an
                // int.
                values.put(IMAGEORDER, cassetteImageInfo.imageOrder);
                values.put(IMGID, cassetteImageInfo.imgId);
                values.put(IMGURLXS, cassetteImageInfo.imgUrlXs);
                values.put(IMGURLS, cassetteImageInfo.imgUrlS);
                values.put(IMGURLM, cassetteImageInfo.imgUrlM);
                values.put(IMGURLL, cassetteImageInfo.imgUrlL);
                values.put(IMGURLXL, cassetteImageInfo.imgUrlXl);
                values.put(IMGURL3L, cassetteImageInfo.imgUrl3l);
                values.put(IMGURL4L, cassetteImageInfo.imgUrl4l);
                values.put(LIKEPICTCNT, cassetteImageInfo.likePictCnt);
                values.put(IMGUPDATEPATH, cassetteImageInfo.imgUpdatePath);
                values.put(IMGDELETEFLG, cassetteImageInfo.imgDeleteFlg);
                return values;
            }

            /** cursorからレコード一行分取り出す */
            public static net.brisavik.android.kankou.rest.RyoteiCassetteList.CassetteImage loadFromCursor(final Cursor cursor)
            {
                // Builds a fresh CassetteImage object from the current row, reading positions 0 to
                // 14.
                net.brisavik.android.kankou.rest.RyoteiCassetteList.CassetteImage cassetteImageInfo = new net.brisavik.android.kankou.rest.RyoteiCassetteList.CassetteImage();
                cassetteImageInfo._id = cursor.getInt(ColumnIndices._ID);
                cassetteImageInfo.cassetteId = cursor.getString(ColumnIndices.CASSETTEID);
                cassetteImageInfo._version = cursor.getString(ColumnIndices._VERSION);
                // imageOrder, likePictCnt and imgDeleteFlg are read as ints, while the id, version
                // and URL columns are read as strings.
                cassetteImageInfo.imageOrder = cursor.getInt(ColumnIndices.IMAGEORDER);
                cassetteImageInfo.imgId = cursor.getString(ColumnIndices.IMGID);
                cassetteImageInfo.imgUrlXs = cursor.getString(ColumnIndices.IMGURLXS);
                cassetteImageInfo.imgUrlS = cursor.getString(ColumnIndices.IMGURLS);
                cassetteImageInfo.imgUrlM = cursor.getString(ColumnIndices.IMGURLM);
                cassetteImageInfo.imgUrlL = cursor.getString(ColumnIndices.IMGURLL);
                cassetteImageInfo.imgUrlXl = cursor.getString(ColumnIndices.IMGURLXL);
                cassetteImageInfo.imgUrl3l = cursor.getString(ColumnIndices.IMGURL3L);
                cassetteImageInfo.imgUrl4l = cursor.getString(ColumnIndices.IMGURL4L);
                cassetteImageInfo.likePictCnt = cursor.getInt(ColumnIndices.LIKEPICTCNT);
                cassetteImageInfo.imgUpdatePath = cursor.getString(ColumnIndices.IMGUPDATEPATH);
                cassetteImageInfo.imgDeleteFlg = cursor.getInt(ColumnIndices.IMGDELETEFLG);
                return cassetteImageInfo;
            }
            /**
             * Columns index (Same as ALL_COLUMNS index).
             */
            public static final class ColumnIndices
            {
                private ColumnIndices() {}

                /**
                 * _ID at 0 through IMGDELETEFLG at 14, mirroring ALL_COLUMNS.
                 */
                public static final int _ID = 0;
                public static final int CASSETTEID     = 1;
                public static final int _VERSION       = 2;
                public static final int IMAGEORDER     = 3;
                public static final int IMGID          = 4;
                public static final int IMGURLXS       = 5;
                public static final int IMGURLS        = 6;
                public static final int IMGURLM        = 7;
                public static final int IMGURLL        = 8;
                public static final int IMGURLXL       = 9;
                public static final int IMGURL3L       = 10;
                public static final int IMGURL4L       = 11;
                public static final int LIKEPICTCNT    = 12;
                public static final int IMGUPDATEPATH  = 13;
                public static final int IMGDELETEFLG   = 14;
            }
        }
    }
}
