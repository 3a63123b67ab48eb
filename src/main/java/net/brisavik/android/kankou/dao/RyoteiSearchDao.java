/*
 * Stores and loads itinerary search rows through the ContentResolver at the Ryotei CONTENT_URI,
 * scoped to the constructor's version string in a column named version, not _version as in the
 * cassette tables. The Context is held weakly, and every method checks it before touching the
 * resolver. bulkInsert writes the version into every row, and query, delete, deleteByRyoteiId,
 * getCursorLoader and getCursorLoaderByRyoteiId select on it. deleteAll ignores the version and
 * empties the table. The static setTheme helper flattens an itinerary's themes into a
 * comma-separated string without touching storage.
 */
package net.brisavik.android.kankou.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import java.lang.ref.WeakReference;
import java.util.List;

import net.brisavik.android.kankou.provider.RyoteiContract;
import net.brisavik.android.kankou.rest.RyoteiSearch;

/**
 * 旅程情報検索DAOクラス
 */
public final class RyoteiSearchDao {

	/**
	 * Held weakly; a null result from get() makes each method return null, 0 or nothing.
	 */
	private final WeakReference<Context> mContextRef;
	/**
	 * Compared with the version column, which is spelled without the leading underscore used by
	 * the other DAOs.
	 */
	private final String mVersion;

	public static final int IMG_DELETE_FLAG_TRUE  = 1;
	public static final int IMG_DELETE_FLAG_FALSE = 0;

	/**
	 * {@link android.content.ContentResolver#bulkInsert(Uri, ContentValues[])} にて挿入するデータを作成する際に使用する空配列
	 */
	private static final ContentValues[] EMPTY_ARRAY = new ContentValues[0];

	/**
	 * The seven image URL column names; the last two use an uppercase L, unlike the cassette image
	 * list.
	 */
	public static final String[] RYOTEI_IMG_URL_COLUMNS = {
			"imgUrlXs", "imgUrlS", "imgUrlM",
			"imgUrlL", "imgUrlXl", "imgUrl3L", "imgUrl4L"
	};

	public RyoteiSearchDao(Context context, String version) {
		mContextRef = new WeakReference<Context>(context);
		mVersion = version;
	}

	/**
	 * 旅程情報取得
	 *
	 * @return 旅程情報取得情報
	 */
	public Cursor query() {
		final Context context = mContextRef.get();
		if (context == null) {
			return null;
		}
		// Selects on the version column with mVersion, returning all contract columns in default
		// order.
		return context.getContentResolver().query(RyoteiContract.RyoteiSearch.Ryotei.CONTENT_URI,
				RyoteiContract.RyoteiSearch.Ryotei.ALL_COLUMNS,
				// WHERE
				"version = ?",
				// Parameters of WHERE
				new String[] { mVersion },
				// ORDER BY
				null);
	}

	/**
	 * 旅程情報登録処理 テーブルデータの削除は自動的に行わない
	 *
	 * @param contentValues 登録対象の旅程情報
	 * @return DB登録Uri
	 */
	public Uri insert(ContentValues contentValues) {
		final Context context = mContextRef.get();
		if (context == null) {
			return null;
		}
		// The provider's Uri is returned as is, or null when the Context is gone, so callers parse
		// the id themselves.
		return context.getContentResolver().insert(RyoteiContract.RyoteiSearch.Ryotei.CONTENT_URI, contentValues);
	}

	/**
	 * 旅程検索情報一括登録<br/>
	 * テーブルデータの削除は自動的に行わない
	 *
	 * @param contentValuesList 登録対象の旅程検索情報リスト
	 */
	public void bulkInsert(List<ContentValues> contentValuesList) {
		final Context context = mContextRef.get();
		if (context == null) {
			return;
		}
		for (final ContentValues contentValues : contentValuesList) {
			// Overwrites version in each caller-owned ContentValues so the rows become visible to
			// this DAO's filtered reads.
			contentValues.put("version", mVersion);
		}
		// The provider's inserted count is discarded; the method returns nothing.
		context.getContentResolver().bulkInsert(RyoteiContract.RyoteiSearch.Ryotei.CONTENT_URI,
				contentValuesList.toArray(EMPTY_ARRAY));
	}

	/**
	 * 旅程情報更新
	 *
	 * @param _id  更新対象の旅程情報ID
	 * @param contentValues 更新内容
	 * @return 更新件数
	 */
	public int update(long _id, ContentValues contentValues) {
		final Context context = mContextRef.get();
		if (context == null) {
			return 0;
		}
		// Matches on _id only, with no version condition, and returns the provider's update count,
		// 0 when the Context is gone.
		return context.getContentResolver().update(
				RyoteiContract.RyoteiSearch.Ryotei.CONTENT_URI,
				// 登録データ
				contentValues,
				// UPDATE対象は_idが一致する行のみ
				"_id = ?",
				// 置換されるパラメータ
				new String[] { String.valueOf(_id) });
	}

	/**
	 * 指定バージョンの旅程情報を削除する
	 */
	public void delete() {
		final Context context = mContextRef.get();
		if (context != null) {
			// Removes this version's rows only; the delete count is discarded.
			context.getContentResolver().delete(RyoteiContract.RyoteiSearch.Ryotei.CONTENT_URI,
					// 指定バージョンの行を削除
					"version = ?",
					// 置換されるパラメータ
					new String[]{mVersion});
		}
	}

	/**
	 * 指定された旅程IDに紐づく情報を削除する。<br/>
	 *
	 * @param ryoteiId 旅程ID
	 *
	 * @return 削除件数
	 */
	public int deleteByRyoteiId(String ryoteiId) {
		final Context context = mContextRef.get();
		if (context != null) {
			// Placeholders bind ryoteiId first and then mVersion, matching the order in the
			// selection.
			return context.getContentResolver().delete(RyoteiContract.RyoteiSearch.Ryotei.CONTENT_URI,
					// RyoteiIDに紐づく情報
					"ryoteiId = ? and version = ?",
					// 置換されるパラメータ
					new String[]{ryoteiId, mVersion});
		}
		return 0;
	}

	/**
	 * 旅程情報を全て削除する。<br/>
	 */
	public void deleteAll() {
		final Context context = mContextRef.get();
		if (context != null) {
			// With a null selection, every row of the table is deleted across all versions.
			context.getContentResolver().delete(RyoteiContract.RyoteiSearch.Ryotei.CONTENT_URI,
					null,
					// 置換されるパラメータ
					null);
		}
	}

	/**
	 * 旅程を取得する為の {@link CursorLoader} を作成する。
	 *
	 * @return {@link CursorLoader} インスタンス<br/>
	 *         {@link Context} を既に取得できない場合は {@code null}
	 */
	public Loader<Cursor> getCursorLoader() {
		Context context = mContextRef.get();
		if (context == null) {
			return null;
		}
		// Loads the same rows as query() through a CursorLoader, which runs in the background and
		// reloads on content change.
		return new CursorLoader(context,
				RyoteiContract.RyoteiSearch.Ryotei.CONTENT_URI,
				RyoteiContract.RyoteiSearch.Ryotei.ALL_COLUMNS,
				"version = ?", new String[]{mVersion},
				null);
	}

	/**
	 * 旅程固有の情報を取得する為の {@link CursorLoader} を作成する。
	 *
	 * @param _id 旅程情報ID
	 *
	 * @return {@link CursorLoader} インスタンス<br/>
	 *         {@link Context} を既に取得できない場合は {@code null}
	 */
	public Loader<Cursor> getCursorLoaderByID(long _id) {
		Context context = mContextRef.get();
		if (context == null) {
			return null;
		}
		// Selects a single row by _id, ignoring the version.
		return new CursorLoader(context,
				RyoteiContract.RyoteiSearch.Ryotei.CONTENT_URI,
				RyoteiContract.RyoteiSearch.Ryotei.ALL_COLUMNS,
				"_id = ?", new String[]{String.valueOf(_id)},
				null);
	}

	/**
	 * 指定された旅程ID の情報を取得する {@link CursorLoader} を作成する。
	 *
	 * @param ryoteiId 旅程ID
	 *
	 * @return {@link CursorLoader} インスタンス<br/>
	 *         {@link Context} を既に取得できない場合は {@code null}
	 */
	public Loader<Cursor> getCursorLoaderByRyoteiId(String ryoteiId) {
		Context context = mContextRef.get();
		if (context == null) {
			return null;
		}
		// Narrows to this version and one ryoteiId; the argument order follows the placeholders.
		return new CursorLoader(context,
				RyoteiContract.RyoteiSearch.Ryotei.CONTENT_URI,
				RyoteiContract.RyoteiSearch.Ryotei.ALL_COLUMNS,
				// WHERE
				"version = ? and ryoteiId = ?",
				// Parameters of WHERE
				new String[] { mVersion, ryoteiId },
				// ORDER BY
				null);
	}

	/**
	 * Theme情報のリスト作成
	 *
	 * @param ryotei RyoteiSearch情報
	 * @return Theme情報のString
	 */
	public static String setTheme (RyoteiSearch.Ryotei ryotei) {
		// Stays null when themes is null, so null and an empty list give different results.
		String themeList = null;
		if (ryotei.themes != null) {
			final StringBuilder theme_result_builder = new StringBuilder();
			for (final RyoteiSearch.Theme theme : ryotei.themes) {
				// Each theme is followed by a comma, and a null theme string is appended as the
				// text "null".
				theme_result_builder.append(theme.theme).append(",");
			}
			// 末尾のカンマ削除
			themeList = theme_result_builder.length() > 0
					? theme_result_builder.toString().substring(0, theme_result_builder.toString().length() - 1)
					: "";
		}
		return themeList;
	}
}
