/*
 * Stores and reads sightseeing-spot bookmarks through a content provider. Each bookmarked spot is
 * a main row plus ordered picture rows and facility rows. insert turns a SpotDetail into one
 * bulkInsert batch, and findBySpotId reverses it: it reads the main row, then calls the picture
 * and facility lookups for the same spot id. The other methods count bookmarks, test for one,
 * delete them, or return CursorLoaders over them. Every method first takes the Context from a weak
 * reference; if it has been collected, the method does nothing and returns null, false or 0.
 */
package net.brisavik.android.kankou.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.co.velravik.rs1.androidlib.commons.NameValueBean;

import net.brisavik.android.kankou.model.SpotDetail;
import net.brisavik.android.kankou.provider.SpotBookmark;
import net.brisavik.android.kankou.provider.SpotBookmarkFacility;
import net.brisavik.android.kankou.provider.SpotBookmarkPicture;

/**
 * 観光地ブックマークにデータアクセスするためのDaoクラス
 */
public final class SpotBookmarkDao {

    /** スポットコード */
    public static final int COL_BOOKMARK_SPOT_CODE = 0;
    /** スポット名 */
    public static final int COL_BOOKMARK_SPOT_NAME = 1;
    /** 大ジャンルコード */
    public static final int COL_BOOKMARK_SPOT_XLARGE_GENRE_CODE = 2;
    /** 中ジャンルコード */
    public static final int COL_BOOKMARK_SPOT_MIDDLE_GENRE_CODE = 3;
    /** 小ジャンルコード */
    public static final int COL_BOOKMARK_SPOT_SMALL_GENRE_CODE = 4;
    /** 都道府県 */
    public static final int COL_BOOKMARK_PREFECTURE_NAME = 5;
    /** 大エリア */
    public static final int COL_BOOKMARK_LARGE_AREA_NAME = 6;
    /** 画像のURL */
    public static final int COL_BOOKMARK_PICTURE_URL = 7;
    /** 評価 */
    public static final int COL_BOOKMARK_RATING = 8;
    /** 評価件数 */
    public static final int COL_BOOKMARK_RATING_COUNT = 9;
    /** 概要 */
    public static final int COL_BOOKMARK_SUMMARY = 10;
    /** 郵便番号 */
    public static final int COL_BOOKMARK_ZIPCODE = 11;
    /** 住所 */
    public static final int COL_BOOKMARK_ADDRESS = 12;
    /** カテゴリ */
    public static final int COL_BOOKMARK_CATEGORY = 13;
    /** アクセス */
    public static final int COL_BOOKMARK_ACCESS = 14;
    /** 開催期間 */
    public static final int COL_BOOKMARK_PERIOD = 15;
    /** 料金 */
    public static final int COL_BOOKMARK_PRICE = 16;
    /** 基本情報 */
    public static final int COL_BOOKMARK_INFO = 17;
    /** 問い合わせ先 */
    public static final int COL_BOOKMARK_CONTACT = 18;
    /** ホームページ */
    public static final int COL_BOOKMARK_HOMEPAGE = 19;
    /** 経度 */
    public static final int COL_BOOKMARK_X = 20;
    /** 緯度 */
    public static final int COL_BOOKMARK_Y = 21;

    /**
     * Shared zero-length array passed to toArray so that it allocates a ContentValues[] of the
     * right size without creating a new empty array on each insert.
     */
    private static final ContentValues[] EMPTY_ARRAY = new ContentValues[0];

    /**
     * The order here fixes the column positions that the public COL_BOOKMARK_* constants (0 to 21)
     * index into; section_header and bookmarked_datetime sit at 22 and 23 with no constant. The
     * key is aliased to _id, the column name Android cursor adapters require. The constants only
     * hold for cursors built with this projection, not for the null-projection queries below.
     */
    private static final String[] BOOKMARK_COLUMNS = {
            "spot_id AS _id",
            "spot_name",
            "spot_xlarge_genre_code",
            "spot_middle_genre_code",
            "spot_small_genre_code",
            "prefecture_name",
            "large_area_name",
            "picture_url",
            "rating",
            "rating_count",
            "summary",
            "zipcode",
            "address",
            "category",
            "access",
            "period",
            "price",
            "info",
            "contact",
            "hp",
            "x",
            "y",
            "section_header",
            "bookmarked_datetime"
    };

    /**
     * 画像用のカラム
     */
    private static final String[] PICTURE_COLUMNS = new String[] {
            "picture_url",
            "picture_caption"
    };

    /**
     * Positions within PICTURE_COLUMNS; keep them in step with that array's order.
     */
    private static final int COL_PICTURE_URL = 0;
    private static final int COL_PICTURE_CAPTION = 1;

    /**
     * 画像用のカラム
     */
    public static final String[] PICTURE_URL_COLUMNS = new String[] {
            "picture_url"
    };

    /**
     * オプション検索用カラム（設備）
     */
    private static final String[] FACILITY_COLUMNS = new String[] {
            "facility_name",
            "facility_value"
    };

    /**
     * Positions within FACILITY_COLUMNS; keep them in step with that array's order.
     */
    private static final int COL_FACILITY_NAME = 0;
    private static final int COL_FACILITY_VALUE = 1;

    /** Contextをweak referenceでもつ */
    private final WeakReference<Context> mContextRef;

    /**
     * コンストラクタ
     * @param context Context
     */
    public SpotBookmarkDao(Context context) {
        // Only a weak reference is kept, so holding this DAO does not keep an Activity or other
        // Context alive; the cost is that every method must check for a collected Context.
        mContextRef = new WeakReference<Context>(context);
    }

    /**
     * 大ジャンルコードで検索して一覧を取得する
     * @param xLargeGenreCode 大ジャンルコード
     * @return ブックマークの一覧
     */
    public Cursor queryByGenreCode(String xLargeGenreCode) {
        // Returns the cursor open; the caller must close it.
        Context context = mContextRef.get();
        if (context != null) {
            // The join URI with a null projection returns whatever columns the provider produces
            // for that join, so the COL_BOOKMARK_* positions do not apply to this cursor.
            return context.getContentResolver().query(
                    SpotBookmark.JOIN_CONTENT_URI,
                    null,
                    "spot_xlarge_genre_code = ?",
                    new String[]{ xLargeGenreCode },
                    null
            );
        }
        return null;
    }

    /**
     * スポットコードで検索して詳細情報を取得する
     * @param spotId スポットコード
     * @return 詳細情報
     */
    public SpotDetail findBySpotId(String spotId) {
        // Makes up to three queries (main row, pictures, facilities), and each one fetches the
        // Context again on its own.
        Context context = mContextRef.get();
        if (context != null) {
            ContentResolver resolver = context.getContentResolver();
            Cursor cursor = resolver.query(
                    SpotBookmark.CONTENT_URI,
                    BOOKMARK_COLUMNS,
                    "spot_id = ?",
                    new String[] { spotId },
                    null
            );
            try {
                SpotDetail detailBean = new SpotDetail();
                // An unknown spot id returns null; the finally block still closes the cursor.
                if (cursor.getCount() == 0) {
                    return null;
                }
                // Only the first matching row is read.
                cursor.moveToFirst();
                detailBean.spotId = cursor.getString(COL_BOOKMARK_SPOT_CODE);
                detailBean.spotName = cursor.getString(COL_BOOKMARK_SPOT_NAME);
                detailBean.exLrgGenre = cursor.getString(COL_BOOKMARK_SPOT_XLARGE_GENRE_CODE);
                detailBean.middleGenre = cursor.getString(COL_BOOKMARK_SPOT_MIDDLE_GENRE_CODE);
                detailBean.smallGenre = cursor.getString(COL_BOOKMARK_SPOT_SMALL_GENRE_CODE);
                detailBean.prefectureName = cursor.getString(COL_BOOKMARK_PREFECTURE_NAME);
                detailBean.largeAreaName = cursor.getString(COL_BOOKMARK_LARGE_AREA_NAME);
                detailBean.pictureURL = cursor.getString(COL_BOOKMARK_PICTURE_URL);
                // Rating, rating count, x and y are set only when the column is non-null;
                // otherwise the field keeps the value SpotDetail already gives it.
                if (!cursor.isNull(COL_BOOKMARK_RATING)) {
                    detailBean.rating = cursor.getFloat(COL_BOOKMARK_RATING);
                }
                if (!cursor.isNull(COL_BOOKMARK_RATING_COUNT)) {
                    detailBean.ratingCount = cursor.getInt(COL_BOOKMARK_RATING_COUNT);
                }
                detailBean.summary = cursor.getString(COL_BOOKMARK_SUMMARY);
                detailBean.zipcode = cursor.getString(COL_BOOKMARK_ZIPCODE);
                detailBean.address = cursor.getString(COL_BOOKMARK_ADDRESS);
                detailBean.category = cursor.getString(COL_BOOKMARK_CATEGORY);
                detailBean.access = cursor.getString(COL_BOOKMARK_ACCESS);
                detailBean.period = cursor.getString(COL_BOOKMARK_PERIOD);
                detailBean.price = cursor.getString(COL_BOOKMARK_PRICE);
                detailBean.info = cursor.getString(COL_BOOKMARK_INFO);
                detailBean.contact = cursor.getString(COL_BOOKMARK_CONTACT);
                detailBean.hp = cursor.getString(COL_BOOKMARK_HOMEPAGE);
                if (!cursor.isNull(COL_BOOKMARK_X)) {
                    detailBean.x = cursor.getInt(COL_BOOKMARK_X);
                }
                if (!cursor.isNull(COL_BOOKMARK_Y)) {
                    detailBean.y = cursor.getInt(COL_BOOKMARK_Y);
                }
                // Both lookups return null if the Context is collected partway through, so
                // pictures or facility can be null even when the main row was found.
                detailBean.pictures = findPictureBySpotId(detailBean.spotId);
                detailBean.facility = findFacilityBySpotId(detailBean.spotId);
                return detailBean;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }

    /**
     * 指定したスポットコードのブックマークが存在するか
     * @param spotId スポットコード
     * @return true :存在する false :存在しない
     */
    public boolean isExists(String spotId) {
        Context context = mContextRef.get();
        if (context != null) {
            // Projects only spot_id because just the row count is used.
            Cursor cursor = context.getContentResolver().query(
                    SpotBookmark.CONTENT_URI,
                    new String[]{"spot_id"},
                    "spot_id = ?",
                    new String[]{spotId},
                    null
            );
            try {
                return cursor.getCount() > 0;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // Also returned when the Context has been collected, so false does not prove that no
        // bookmark exists.
        return false;
    }

    /**
     * ブックマークの件数を返す
     * @return 件数
     */
    public int count() {
        Context context = mContextRef.get();
        if (context != null) {
            // Counts rows by fetching spot_id for every bookmark and reading the cursor's count;
            // no COUNT query is used.
            Cursor cursor = context.getContentResolver().query(
                    SpotBookmark.CONTENT_URI,
                    new String[]{"spot_id"},
                    null,
                    null,
                    null
            );
            try {
                return cursor.getCount();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // Returned both when there are no bookmarks and when the Context has been collected.
        return 0;
    }

    /**
     * ヘッダの情報を変更する。
     * @param xLargeGenreCode 大ジャンルコード
     */
    public void updateHeader(String xLargeGenreCode) {
        Context context = mContextRef.get();
        if (context != null) {
            // No ContentValues are passed. The selection qualifies the column with the alias b, so
            // it only makes sense against the statement the provider builds for
            // HEADER_CONTENT_URI.
            context.getContentResolver().update(
                    SpotBookmark.HEADER_CONTENT_URI,
                    null,
                    "b.spot_xlarge_genre_code = ?",
                    new String[]{xLargeGenreCode}
            );
        }
    }

    /**
     * ブックマークにデータを1件挿入する
     * @param detailBean 詳細情報のapiリスポンス
     */
    public void insert(SpotDetail detailBean) {
        // A null detail inserts nothing and does not touch the Context.
        if (detailBean == null) {
            return;
        }
        Context context = mContextRef.get();
        if (context != null) {
            // Milliseconds follow the seconds with no separator. Because every field is
            // fixed-width and ordered from year down to milliseconds, the strings sort in time
            // order.
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssSSS");

            // The batch holds one main bookmark row first, then one row per picture, then one row
            // per facility. Each row carries spot_id so that all of them tie back to the same
            // spot.
            ArrayList<ContentValues> cvList = new ArrayList<ContentValues>();
            ContentValues values = new ContentValues();
            values.put("spot_id", detailBean.spotId);
            values.put("spot_name", detailBean.spotName);
            values.put("spot_xlarge_genre_code", detailBean.exLrgGenre);
            values.put("spot_middle_genre_code", detailBean.middleGenre);
            values.put("spot_small_genre_code", detailBean.smallGenre);
            values.put("prefecture_name", detailBean.prefectureName);
            values.put("large_area_name", detailBean.largeAreaName);
            values.put("picture_url", detailBean.pictureURL);
            values.put("summary", detailBean.summary);
            // rating, rating_count, x and y are always written, even when findBySpotId would have
            // skipped them as null when reading.
            values.put("rating", detailBean.rating);
            values.put("rating_count", detailBean.ratingCount);
            values.put("zipcode", detailBean.zipcode);
            values.put("address", detailBean.address);
            values.put("category", detailBean.category);
            values.put("access", detailBean.access);
            values.put("period", detailBean.period);
            values.put("price", detailBean.price);
            values.put("info", detailBean.info);
            values.put("contact", detailBean.contact);
            values.put("hp", detailBean.hp);
            values.put("y", detailBean.y);
            values.put("x", detailBean.x);
            // Stamped once per insert with the device's current local time.
            values.put("bookmarked_datetime", fmt.format(new Date()));
            cvList.add(values);

            // picture_order numbers the pictures from 1 in list order; for example, three pictures
            // get 1, 2 and 3. findPictureBySpotId sorts by this column to restore the order.
            int sort = 1;
            if (detailBean.pictures != null && !detailBean.pictures.isEmpty()) {
                for (NameValueBean picture : detailBean.pictures) {
                    values = new ContentValues();
                    values.put("spot_id", detailBean.spotId);
                    // NameValueBean.value holds the URL and name holds the caption;
                    // findPictureBySpotId builds its beans with the same mapping.
                    values.put("picture_url", picture.value);
                    values.put("picture_caption", picture.name);
                    values.put("picture_order", sort++);
                    cvList.add(values);
                }
            }
            // The counter is reset so that facility_order also starts at 1, independent of how
            // many pictures there were.
            sort = 1;
            if (detailBean.facility != null && !detailBean.facility.isEmpty()) {
                // facility_order follows the map's iteration order. Reading back into a
                // LinkedHashMap sorted by facility_order keeps that order.
                for (Map.Entry<String, String> item : detailBean.facility.entrySet()) {
                    values = new ContentValues();
                    values.put("spot_id", detailBean.spotId);
                    values.put("facility_name", item.getKey());
                    values.put("facility_value", item.getValue());
                    values.put("facility_order", sort++);
                    cvList.add(values);
                }
            }

            // All rows go to the bookmark URI in a single bulkInsert call; they differ only in
            // which keys each ContentValues carries.
            context.getContentResolver().bulkInsert(
                    SpotBookmark.CONTENT_URI,
                    cvList.toArray(EMPTY_ARRAY)
            );
        }
    }

    /**
     * ブックマークのレコードを全て削除する
     */
    public void delete() {
        Context context = mContextRef.get();
        if (context != null) {
            // A null selection removes every bookmark row.
            context.getContentResolver().delete(SpotBookmark.CONTENT_URI, null, null);
        }
    }

    /**
     * 指定したスポットコードのレコードを削除する。
     * @param spotId スポットコード
     */
    public void deleteBySpotId(String spotId) {
        Context context = mContextRef.get();
        if (context != null) {
            context.getContentResolver().delete(
                    SpotBookmark.CONTENT_URI,
                    "spot_id = ?",
                    new String[]{spotId}
            );
        }
    }

    /**
     * 指定したスポットコードのレコードを削除する。
     * @param spotIds スポットコード
     */
    public void deleteBySpotIds(ArrayList<String> spotIds) {
        Context context = mContextRef.get();
        if (context != null) {
            // Builds one placeholder per id; for example, three ids give "?, ?, ?", and the
            // selection becomes spot_id IN (?, ?, ?) with the ids bound in list order.
            StringBuilder condition = new StringBuilder();
            for (int i = 0; i < spotIds.size(); i++) {
                if (i == 0) {
                    condition.append("?");
                } else {
                    condition.append(", ?");
                }
            }
            context.getContentResolver().delete(
                    SpotBookmark.CONTENT_URI,
                    "spot_id IN (" + condition.toString() + ")",
                    spotIds.toArray(new String[0])
            );
        }
    }

    /**
     * 画像用のデータを検索する
     * @param spotId スポットコード
     * @return 画像情報
     */
    private ArrayList<NameValueBean> findPictureBySpotId(String spotId) {
        Context context = mContextRef.get();
        if (context != null) {
            ContentResolver resolver = context.getContentResolver();
            // Sorted by picture_order so that the list comes back in the order insert numbered the
            // pictures.
            Cursor cursor = resolver.query(
                    SpotBookmarkPicture.CONTENT_URI,
                    PICTURE_COLUMNS,
                    "spot_id = ?",
                    new String[] { spotId },
                    "picture_order"
            );
            try {
                // Capacity is preset to the row count. A spot with no pictures yields an empty
                // list rather than null.
                ArrayList<NameValueBean> list = new ArrayList<NameValueBean>(cursor.getCount());
                while (cursor.moveToNext()) {
                    list.add(
                            new NameValueBean(
                                    cursor.getString(COL_PICTURE_CAPTION),
                                    cursor.getString(COL_PICTURE_URL)
                            )
                    );
                }
                return list;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }

    /**
     * 設備条件を取得する
     * @param spotId スポットコード
     * @return オプション検索の設備
     */
    private LinkedHashMap<String, String> findFacilityBySpotId(String spotId) {
        Context context = mContextRef.get();
        if (context != null) {
            ContentResolver resolver = context.getContentResolver();
            // Sorted by facility_order so that the map's insertion order matches the order the
            // facilities were saved in.
            Cursor cursor = resolver.query(
                    SpotBookmarkFacility.CONTENT_URI,
                    FACILITY_COLUMNS,
                    "spot_id = ?",
                    new String[]{ spotId },
                    "facility_order"
            );
            try {
                // If two rows share a facility_name, the later one overwrites the earlier value
                // but keeps the key in its first position.
                LinkedHashMap<String, String> map = new LinkedHashMap<String, String>(cursor.getCount());
                while (cursor.moveToNext()) {
                    map.put(
                            cursor.getString(COL_FACILITY_NAME),
                            cursor.getString(COL_FACILITY_VALUE)
                    );
                }
                return map;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }

    /**
     * observeしているCursorLoaderを生成する。
     * @return 生成したCursorLoader
     */
    public Loader<Cursor> getCursorLoader() {
        Context context = mContextRef.get();
        if (context != null) {
            // Requests every bookmark column with no filter or sort order; the loader queries in
            // the background and reloads when the provider reports changes to the URI.
            return new CursorLoader(
                    context,
                    SpotBookmark.CONTENT_URI,
                    null,
                    null,
                    null,
                    null
            );
        }
        return null;
    }

    /**
     * observeしているCursorLoaderを生成する。
     * @param latLngFlg true:経緯度の値を含む false:全て含む
     * @param xLargeGenreCode 検索対象の大ジャンルコード
     * @return 生成したCursorLoader
     */
    public Loader<Cursor> getCursorLoaderByGenreCodeAndLatLngFlg(String xLargeGenreCode, boolean latLngFlg) {
        Context context = mContextRef.get();
        if (context != null) {
            // x > 0 AND y > 0 leaves out bookmarks whose longitude or latitude is zero or
            // negative, for example unset coordinates, such as when only mappable spots are
            // wanted.
            if (latLngFlg) {
                return new CursorLoader(
                        context,
                        SpotBookmark.CONTENT_URI,
                        BOOKMARK_COLUMNS,
                        "spot_xlarge_genre_code = ? AND x > 0 AND y > 0",
                        new String[]{xLargeGenreCode},
                        null
                );
            }
            // Without the flag, every bookmark of the genre is returned. Both branches use
            // BOOKMARK_COLUMNS, so the COL_BOOKMARK_* positions apply to these cursors.
            return new CursorLoader(
                    context,
                    SpotBookmark.CONTENT_URI,
                    BOOKMARK_COLUMNS,
                    "spot_xlarge_genre_code = ?",
                    new String[] { xLargeGenreCode },
                    null
            );
        }
        return null;
    }

}
