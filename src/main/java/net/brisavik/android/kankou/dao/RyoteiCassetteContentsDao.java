/*
 * Manages cassette-content rows tagged with _version, using the version given at construction.
 * bulkInsert stamps that version on each row. For rows whose imgId starts with "Y", it also fills
 * imgUrlM and imgUrlL with URLs built by createHotelSpotImageUrl, which picks a CDN host by
 * comparing the configured base URL with a string-array resource. insert, insertGetId and update
 * write the given values without adding _version. update, getCursorLoaderByID and insertGetId's
 * result work on the _id of one row, while delete, deleteByCassetteId and getCursorLoader filter
 * on the version. The context is held weakly, and each method returns null, 0 or -1 once it is
 * gone.
 */
package net.brisavik.android.kankou.dao;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.List;

import jp.co.velravik.rs1.androidlib.jws.JwsSettings;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.provider.RyoteiContract;
import net.brisavik.android.kankou.rest.RyoteiCassetteList;

/**
 * カセットコンテンツテーブルのDAO
 *
 */
public final class RyoteiCassetteContentsDao {

    /**
     * Public projection of the seven image-URL columns, ordered from XS to 4L, for callers outside
     * this class.
     */
    public static final String[] CASSETTE_CONTENTS_IMG_URL_COLUMNS = new String[] {
            "imgUrlXs",
            "imgUrlS",
            "imgUrlM",
            "imgUrlL",
            "imgUrlXl",
            "imgUrl3l",
            "imgUrl4l"
    };

    /**
     * The imgId prefix that marks a hotel image; it is also written again into the built URL path.
     */
    private static final String HOTEL_IMG_ID_SYMBOL = "Y";
    private static final String IMG_SIZE_M = "M";
    private static final String IMG_SIZE_L = "L";
    private static final String HTTPS = "https://";
    private static final String SLASH = "/";
    private static final String IMG_URL_PARTS = "jalan/images/pict";
    private static final String EXTENSION_JPG = ".jpg";
    /**
     * The host used when the base URL matches neither the second nor the third entry of the
     * base-URL array.
     */
    private static final String DOMAIN_RELEASE = "cdn.example/";
    private static final String DOMAIN_D1 = "cdn.d1.example/";
    private static final String DOMAIN_D13 = "cdn.d13.example/";

    private static final ContentValues[] EMPTY_ARRAY = new ContentValues[0];

    public static final String ORIGINAL_SPOT_GENRE_SPOT = "1";
    public static final String ORIGINAL_SPOT_GENRE_EVENT = "2";
    public static final String ORIGINAL_SPOT_GENRE_YADO = "3";
    public static final String ORIGINAL_SPOT_GENRE_GOURMET = "4";
    public static final String ORIGINAL_SPOT_GENRE_OTHER = "5";

    public static final int IMG_DELETE_FLG_TRUE = 1;
    public static final int IMG_DELETE_FLG_FALSE = 0;

    private String mVersion;
    private final WeakReference<Context> mContextRef;

    public RyoteiCassetteContentsDao(@NonNull Context context,
            @NonNull String version) {
        mContextRef = new WeakReference<>(context);
        mVersion = version;
    }

    public Uri insert(@NonNull ContentValues values) {
        Context context = mContextRef.get();
        if (context == null) {
            return null;
        }
        return context.getContentResolver().insert(
                RyoteiContract.RyoteiCassetteList.CassetteContents.CONTENT_URI, values);
    }

    /**
     * The id is parsed from the last path segment of the returned Uri. -1 means the context was
     * collected or the provider returned no Uri.
     */
    public long insertGetId(ContentValues values) {
        Context context = mContextRef.get();
        if (context == null) {
            return -1;
        }
        Uri uri = context.getContentResolver().insert(
                RyoteiContract.RyoteiCassetteList.CassetteContents.CONTENT_URI, values);
        if (uri != null) {
            return ContentUris.parseId(uri);
        }
        return -1;
    }

    /**
     * Returns the count reported by the provider, or 0 if the context is gone; the caller's
     * ContentValues are modified in place.
     */
    public int bulkInsert(@NonNull List<ContentValues> contentValuesList) {
        Context context = mContextRef.get();
        if (context == null) {
            return 0;
        }
        for (ContentValues values : contentValuesList) {
            values.put("_version", mVersion);
            // お宿画像
            String imgId = values.getAsString("imgId");
            // The isEmpty check makes substring(0, 1) safe. createHotelSpotImageUrl also reads
            // index 6, so a "Y" imgId must be at least seven characters long, or substring throws.
            if (!TextUtils.isEmpty(imgId) && TextUtils.equals(imgId.substring(0, 1), HOTEL_IMG_ID_SYMBOL)) {
                values.put("imgUrlM", createHotelSpotImageUrl(imgId, IMG_SIZE_M));
                values.put("imgUrlL", createHotelSpotImageUrl(imgId, IMG_SIZE_L));
            }
        }
        return context.getContentResolver().bulkInsert(
                RyoteiContract.RyoteiCassetteList.CassetteContents.CONTENT_URI,
                                                    contentValuesList.toArray(EMPTY_ARRAY));
    }

    /**
     * Matches a single row by _id, regardless of its version, and replaces its columns with the
     * values built from contents.
     */
    public int update(long id, @NonNull RyoteiCassetteList.CassetteContents contents) {
        Context context = mContextRef.get();
        if (context == null) {
            return 0;
        }
        ContentValues values = RyoteiContract.RyoteiCassetteList.CassetteContents.createContentValues(contents);
        return context.getContentResolver().update(
                RyoteiContract.RyoteiCassetteList.CassetteContents.CONTENT_URI, values,
                "_id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Deletes every row of this version and returns the count.
     */
    public int delete() {
        Context context = mContextRef.get();
        if (context == null) {
            return 0;
        }
        return context.getContentResolver().delete(
                RyoteiContract.RyoteiCassetteList.CassetteContents.CONTENT_URI,
                            "_version = ?", new String[] {mVersion});
    }

    /**
     * 指定されたカセットIDのカセットコンテンツデータを削除します。
     *
     * @param cassetteId カセットコンテンツデータのカセットID
     * @return 削除件数
     */
    public int deleteByCassetteId(@NonNull String cassetteId) {
        Context context = mContextRef.get();
        if (context == null) {
            return 0;
        }
        // Both conditions must hold, so a cassetteId's rows under other versions are kept.
        return context.getContentResolver().delete(
                RyoteiContract.RyoteiCassetteList.CassetteContents.CONTENT_URI,
                                "_version = ? and " +
                                "cassetteId = ?",
                                new String[] {mVersion, cassetteId});
    }

    public Loader<Cursor> getCursorLoader() {
        Context context = mContextRef.get();
        if (context == null) {
            return null;
        }
        return new CursorLoader(context, RyoteiContract.RyoteiCassetteList.CassetteContents.CONTENT_URI,
                RyoteiContract.RyoteiCassetteList.CassetteContents.ALL_COLUMNS,
                "_version = ?",
                new String[] {mVersion}, null);
    }

    /**
     * Selects by _id alone; the version filter is not applied.
     */
    public Loader<Cursor> getCursorLoaderByID(long cassetteContentsId) {
        Context context = mContextRef.get();
        if (context == null) {
            return null;
        }
        return new CursorLoader(context, RyoteiContract.RyoteiCassetteList.CassetteContents.CONTENT_URI,
                RyoteiContract.RyoteiCassetteList.CassetteContents.ALL_COLUMNS,
                "_id = ?", new String[]{String.valueOf(cassetteContentsId)},
                null);
    }

    /**
     * お宿の画像URLを作成
     *
     * @param imgId 画像ID
     * @param baseName 画像サイズ
     * @return 画像URL
     */
    private String createHotelSpotImageUrl(String imgId, String baseName) {
        Context context = mContextRef.get();
        if (context == null) {
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder();
        String baseUrl = JwsSettings.getBaseUrl(context);
        // baseUrls[2] is always read first, so this array must hold at least three entries.
        String[] baseUrls = context.getResources().getStringArray(R.array.jws_base_urls);
        // 接続先のベースURLに応じてCDNのドメインを切り替える
        stringBuilder.append(HTTPS);
        // The index-2 entry is checked before index 1, and any other base URL falls through to the
        // release host.
        if (TextUtils.equals(baseUrl, baseUrls[2])) {
            stringBuilder.append(DOMAIN_D13);
        } else if (TextUtils.equals(baseUrl, baseUrls[1])) {
            stringBuilder.append(DOMAIN_D1);
        } else {
            stringBuilder.append(DOMAIN_RELEASE);
        }
        stringBuilder.append(IMG_URL_PARTS)
                .append(baseName)
                .append(SLASH)
                .append(HOTEL_IMG_ID_SYMBOL)
                .append(imgId.substring(6, 7))
                .append(SLASH)
                .append(imgId.substring(0, 7))
                .append(SLASH)
                .append(imgId)
                .append(EXTENSION_JPG);
        return stringBuilder.toString();
    }
}
