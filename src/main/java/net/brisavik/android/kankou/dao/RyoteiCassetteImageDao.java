/*
 * Reads and writes cassette image rows through the ContentResolver at the CassetteImage
 * CONTENT_URI, with the same shape as the cassette DAO. Every method first resolves a weakly held
 * Context and falls back to null, -1, 0 or nothing when it is gone. bulkInsert tags rows with the
 * constructor's version string in _version. delete, deleteByCassetteId, getCursorLoader and
 * getCursorLoaderByCassetteID filter on that tag. insert stores its values untouched, while update
 * and getCursorLoaderByID match on _id only. Rows belonging to one cassette are found through
 * their cassetteId column.
 */
package net.brisavik.android.kankou.dao;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import java.lang.ref.WeakReference;
import java.util.List;

import net.brisavik.android.kankou.provider.RyoteiContract;
import net.brisavik.android.kankou.rest.RyoteiCassetteList;

/**
 * 旅程提案郎特集画像DAOクラス
 */
public final class RyoteiCassetteImageDao {

	/**
	 * Weak reference, so a collected Context turns every call into a no-op or a null, -1 or 0
	 * result.
	 */
	private final WeakReference<Context> mContextRef;
	/**
	 * Version written by bulkInsert and used in the WHERE clause of the version-scoped methods.
	 */
	private final String mVersion;

	/**
	 * {@link android.content.ContentResolver#bulkInsert(Uri, ContentValues[])} にて挿入するデータを作成する際に使用する空配列
	 */
	private static final ContentValues[] EMPTY_ARRAY = new ContentValues[0];

	/**
	 * The seven image URL column names, Xs through 4l, in the order written; the lowercase l in
	 * the last two must match the table's column names exactly.
	 */
	public static final String[] CASSETTE_IMAGE_IMG_URL_COLUMNS = {
		"imgUrlXs", "imgUrlS", "imgUrlM",
		"imgUrlL", "imgUrlXl", "imgUrl3l", "imgUrl4l"
	};

	public RyoteiCassetteImageDao(Context context, String version) {
		mContextRef = new WeakReference<Context>(context);
		mVersion = version;
	}

	/**
	 * 旅程提案郎特集画像登録処理 テーブルデータの削除は自動的に行わない
	 *
	 * @param contentValues 登録対象の旅程提案郎特集画像情報
	 * @return DB登録情報のID
	 */
	public long insert(ContentValues contentValues) {
		final Context context = mContextRef.get();
		if (context == null) {
			// -1 stands for both a collected Context and a null Uri from the provider.
			return -1;
		}
		final Uri uri = context.getContentResolver().insert(RyoteiContract.RyoteiCassetteList.CassetteImage.CONTENT_URI,
				contentValues);
		if (uri == null) {
			return -1;
		}
		// The new row id is taken from the last path segment of the returned Uri, e.g. a Uri
		// ending in /7 gives 7.
		return ContentUris.parseId(uri);
	}

	/**
	 * 旅程提案郎特集画像一括登録<br/>
	 * テーブルデータの削除は自動的に行わない
	 *
	 * @param contentValuesList 登録対象の旅程提案郎特集画像リスト
	 * @return 処理結果
	 */
	public int bulkInsert(List<ContentValues> contentValuesList) {
		final Context context = mContextRef.get();
		if (context == null) {
			return 0;
		}
		// Each caller-supplied ContentValues is changed in place, replacing any existing _version
		// with mVersion before the insert.
		for (final ContentValues contentValues : contentValuesList) {
			contentValues.put("_version", mVersion);
		}
		// The empty array only supplies the element type; toArray allocates an array sized to the
		// list. The result is the provider's inserted count.
		return context.getContentResolver().bulkInsert(RyoteiContract.RyoteiCassetteList.CassetteImage.CONTENT_URI,
				contentValuesList.toArray(EMPTY_ARRAY));
	}

	/**
	 * 指定バージョンの旅程提案郎特集画像を削除する
	 *
	 * @return 削除件数
	 */
	public int delete() {
		final Context context = mContextRef.get();
		if (context != null) {
			// Limited to mVersion, so image rows of other versions are kept; 0 is returned when
			// nothing matched or the Context is gone.
			return context.getContentResolver().delete(RyoteiContract.RyoteiCassetteList.CassetteImage.CONTENT_URI,
					// 指定バージョンの行を削除
					"_version = ?",
					// 置換されるパラメータ
					new String[]{mVersion});
		}
		return 0;
	}

	/**
	 * 指定された特集IDに紐づく情報を削除する。<br/>
	 *
	 * @param cassetteId 旅程提案郎特集ID
	 *
	 * @return 削除件数
	 */
	public int deleteByCassetteId(String cassetteId) {
		final Context context = mContextRef.get();
		if (context != null) {
			// A row is deleted only when both its version and its cassetteId match; the arguments
			// bind in that order.
			return context.getContentResolver().delete(RyoteiContract.RyoteiCassetteList.CassetteImage.CONTENT_URI,
					// 指定バージョンかつ指定特集IDの行を削除
					"_version = ? and cassetteId = ?",
					// 置換されるパラメータ
					new String[]{mVersion, cassetteId});
		}
		return 0;
	}

	/**
	 * 旅程提案郎特集画像情報更新
	 *
	 * @param _id 更新対象の旅程提案郎特集画像情報ID
	 * @param cassetteImage 旅程提案郎特集画像情報
	 */
	public void update(long _id, RyoteiCassetteList.CassetteImage cassetteImage) {
		final Context context = mContextRef.get();
		if (context == null) {
			return;
		}

		// The row values come from the contract's converter for the image.
		final ContentValues contentValues = RyoteiContract.RyoteiCassetteList.CassetteImage
				.createContentValues(cassetteImage);

		// The selection matches _id only, so the row is updated whatever its version; the
		// provider's update count is not returned.
		context.getContentResolver().update(
				RyoteiContract.RyoteiCassetteList.CassetteImage.CONTENT_URI,
				// 登録データ
				contentValues,
				// UPDATE対象は_idが一致する行のみ
				"_id = ?",
				// 置換されるパラメータ
				new String[] { String.valueOf(_id) });
	}

	/**
	 * 旅程提案郎特集画像を取得する為の {@link CursorLoader} を作成する。
	 *
	 * @return {@link CursorLoader} インスタンス<br/>
	 *         {@link Context} を既に取得できない場合は {@code null}
	 */
	public Loader<Cursor> getCursorLoader() {
		Context context = mContextRef.get();
		if (context == null) {
			return null;
		}
		// Same rows as the version filter elsewhere, loaded by a CursorLoader, which queries off
		// the main thread and reloads when the content changes.
		return new CursorLoader(context,
				RyoteiContract.RyoteiCassetteList.CassetteImage.CONTENT_URI,
				RyoteiContract.RyoteiCassetteList.CassetteImage.ALL_COLUMNS,
				"_version = ?", new String[]{mVersion},
				null);
	}

	/**
	 * 旅程提案郎特集画像固有の情報を取得する為の {@link CursorLoader} を作成する。
	 *
	 * @param _id 旅程提案郎特集画像情報ID
	 *
	 * @return {@link CursorLoader} インスタンス<br/>
	 *         {@link Context} を既に取得できない場合は {@code null}
	 */
	public Loader<Cursor> getCursorLoaderByID(long _id) {
		Context context = mContextRef.get();
		if (context == null) {
			return null;
		}
		// At most one row can match a given _id, and no version filter applies.
		return new CursorLoader(context,
				RyoteiContract.RyoteiCassetteList.CassetteImage.CONTENT_URI,
				RyoteiContract.RyoteiCassetteList.CassetteImage.ALL_COLUMNS,
				"_id = ?", new String[]{String.valueOf(_id)},
				null);
	}

	/**
	 * 指定された旅程提案郎特集ID の情報を取得する {@link CursorLoader} を作成する。
	 *
	 * @param cassetteId 旅程提案郎特集ID
	 *
	 * @return {@link CursorLoader} インスタンス<br/>
	 *         {@link Context} を既に取得できない場合は {@code null}
	 */
	public Loader<Cursor> getCursorLoaderByCassetteID(String cassetteId) {
		Context context = mContextRef.get();
		if (context == null) {
			return null;
		}
		// Combines the version and cassette filters, so only this version's images for one
		// cassette are loaded; argument order mirrors the placeholders.
		return new CursorLoader(context,
				RyoteiContract.RyoteiCassetteList.CassetteImage.CONTENT_URI,
				RyoteiContract.RyoteiCassetteList.CassetteImage.ALL_COLUMNS,
				// WHERE
				"_version = ? and cassetteId = ?",
				// Parameters of WHERE
				new String[] { mVersion, cassetteId },
				// ORDER BY
				null);
	}
}
