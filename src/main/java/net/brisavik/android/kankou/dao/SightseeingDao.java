/*
 * Stores and loads sightseeing facility rows through the ContentResolver at
 * Sightseeing.CONTENT_URI. Rows are tagged and filtered by the constructor's version string in
 * _version. insert stamps that tag on every row before a bulk insert, and query, delete and
 * getCursorLoader select on it. The Context is held weakly, and each method becomes a no-op or
 * returns null once it is gone. The public COL_ constants index into cursors built with the
 * private COLUMNS projection.
 */
package net.brisavik.android.kankou.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import java.lang.ref.WeakReference;
import java.util.List;

import net.brisavik.android.kankou.provider.Sightseeing;

/**
 * 観光施設DAOクラス
 */
public final class SightseeingDao {

	/**
	 * Column indices line up with COLUMNS, where index 0 is _id; they hold only for cursors from
	 * query() or getCursorLoader().
	 */
	public static final int COL_SIGHTSEEING_CODE         = 1;
	public static final int COL_XLARGE_GENRE_CODE        = 2;
	public static final int COL_MIDDLE_GENRE_CODE        = 3;
	public static final int COL_SIGHTSEEING_NAME         = 4;
	public static final int COL_PREFECTURE_NAME          = 5;
	public static final int COL_LARGE_AREA_NAME          = 6;
	public static final int COL_PERIOD                   = 7;
	public static final int COL_SUMMARY                  = 8;
	public static final int COL_RATING                   = 9;
	public static final int COL_RATING_COUNT             = 10;
	public static final int COL_PICTURE_URL              = 11;
	public static final int COL_X                        = 12;
	public static final int COL_Y                        = 13;

	/**
	 * Private projection shared by query() and getCursorLoader(); reordering it changes the
	 * meaning of every COL_ constant.
	 */
	private static final String[] COLUMNS = {
			"_id",
			"kankou_code",
			"kankou_xlarge_genre_code",
			"kankou_middle_genre_code",
			"kankou_name",
			"prefecture_name",
			"large_area_name",
			"period",
			"summary",
			"rating",
			"rating_count",
			"picture_url",
			"x",
			"y",
		};

	/**
	 * Weakly held Context that each method checks before use.
	 */
	private final WeakReference<Context> mContextRef;
	/**
	 * Written to _version on insert and used in every selection.
	 */
	private final String mVersion;

	/**
	 * {@link android.content.ContentResolver#bulkInsert(android.net.Uri, ContentValues[])} にて挿入するデータを作成する際に使用する空配列
	 */
	private static final ContentValues[] EMPTY_ARRAY = new ContentValues[0];

	public SightseeingDao(Context context, String version) {
		mContextRef = new WeakReference<Context>(context);
		mVersion = version;
	}

	/**
	 * 観光施設取得情報取得
	 *
	 * @return 観光施設情報
	 */
	public Cursor query() {
		final Context context = mContextRef.get();
		if (context == null) {
			return null;
		}
		// Returns this version's facilities in default order, or null when the Context is gone.
		return context.getContentResolver().query(Sightseeing.CONTENT_URI, COLUMNS,
				"_version = ?", new String[] { mVersion }, null);
	}

	/**
	 * 観光施設登録処理
	 *
	 * @param valuesList 登録処理を行う観光施設
	 */
	public void insert(List<ContentValues> valuesList) {
		final Context context = mContextRef.get();
		if (context == null) {
			return;
		}
		// バージョン情報に設定
		for (final ContentValues values: valuesList) {
			// Mutates the caller's values, replacing any _version already present.
			values.put("_version", mVersion);	
		}
		// All rows go in one bulkInsert call; the inserted count is discarded.
		context.getContentResolver().bulkInsert(Sightseeing.CONTENT_URI,
				valuesList.toArray(EMPTY_ARRAY));
	}

	/**
	 * 観光施設削除
	 * <br>指定バージョンの観光施設を削除する
	 */
	public void delete() {
		final Context context = mContextRef.get();
		if (context != null) {
			// Deletes only rows tagged with mVersion.
			context.getContentResolver().delete(
					Sightseeing.CONTENT_URI, "_version = ?", new String[] { mVersion });
		}
	}

	/**
	 * 観光施設取得を行うローダーを作成。
	 *
	 * @return ローダー
	 */
	public Loader<Cursor> getCursorLoader() {
		final Context context = mContextRef.get();
		if (context == null) {
			return null;
		}
		
		// A background CursorLoader over the same projection and version filter as query().
		return new CursorLoader(context, Sightseeing.CONTENT_URI, COLUMNS,
				"_version = ?", new String[] { mVersion }, null);
	}
}
