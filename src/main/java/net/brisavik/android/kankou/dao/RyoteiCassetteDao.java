/*
 * Reads and writes cassette rows through the ContentResolver at the Cassette CONTENT_URI, scoping
 * most reads and deletes to the version string given at construction. The Context is held only
 * weakly, so each method first dereferences it and returns null, -1, 0 or nothing once it has been
 * collected. bulkInsert stamps every row with that version, which is what lets query, delete,
 * deleteByCassetteId and getCursorLoader find the rows again. insert writes the values exactly as
 * passed. update and getCursorLoaderByID select by _id alone.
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
 * 旅程提案郎特集DAOクラス
 */
public final class RyoteiCassetteDao {

	/**
	 * Weak so that keeping this DAO does not keep its Context reachable; every method must
	 * re-check the result of get() for null.
	 */
	private final WeakReference<Context> mContextRef;
	/**
	 * Matched against the _version column by the version-scoped reads and deletes, and written
	 * into each row by bulkInsert.
	 */
	private final String mVersion;

	/**
	 * {@link android.content.ContentResolver#bulkInsert(Uri, ContentValues[])} にて挿入するデータを作成する際に使用する空配列
	 */
	private static final ContentValues[] EMPTY_ARRAY = new ContentValues[0];

	public RyoteiCassetteDao(Context context, String version) {
		mContextRef = new WeakReference<Context>(context);
		mVersion = version;
	}

	/**
	 * 旅程提案郎特集情報取得
	 *
	 * @return 旅程提案郎特集情報取得情報
	 */
	public Cursor query() {
		// A collected Context yields null rather than a Cursor, so callers must null-check the
		// result.
		final Context context = mContextRef.get();
		if (context == null) {
			return null;
		}
		// Returns all columns of rows whose _version equals mVersion, in the provider's default
		// order because ORDER BY is null.
		return context.getContentResolver().query(RyoteiContract.RyoteiCassetteList.Cassette.CONTENT_URI,
				RyoteiContract.RyoteiCassetteList.Cassette.ALL_COLUMNS,
				// WHERE
				"_version = ?",
				// Parameters of WHERE
				new String[] { mVersion },
				// ORDER BY
				null);
	}

	/**
	 * 旅程提案郎特集情報登録処理 テーブルデータの削除は自動的に行わない
	 *
	 * @param contentValues 登録対象の旅程提案郎特集情報
	 * @return DB登録情報のID
	 */
	public long insert(ContentValues contentValues) {
		final Context context = mContextRef.get();
		if (context == null) {
			// -1 covers both a collected Context and a provider that returned no Uri.
			return -1;
		}
		final Uri uri = context.getContentResolver().insert(RyoteiContract.RyoteiCassetteList.Cassette.CONTENT_URI,
				contentValues);
		if (uri == null) {
			return -1;
		}
		// parseId reads the trailing numeric path segment, so a returned Uri ending in /42 gives
		// 42.
		return ContentUris.parseId(uri);
	}

	/**
	 * 旅程提案郎特集情報一括登録<br/>
	 * テーブルデータの削除は自動的に行わない
	 *
	 * @param contentValuesList 登録対象の旅程提案郎特集情報リスト
	 * @return 処理結果
	 */
	public int bulkInsert(List<ContentValues> contentValuesList) {
		final Context context = mContextRef.get();
		if (context == null) {
			return 0;
		}
		// Mutates the caller's ContentValues in place and overwrites any _version they already
		// carry.
		for (final ContentValues contentValues : contentValuesList) {
			contentValues.put("_version", mVersion);
		}
		// toArray with a zero-length array allocates a ContentValues[] of the list's size; the
		// provider's reported count is returned.
		return context.getContentResolver().bulkInsert(RyoteiContract.RyoteiCassetteList.Cassette.CONTENT_URI,
				contentValuesList.toArray(EMPTY_ARRAY));
	}

	/**
	 * 旅程提案郎特集情報更新
	 *
	 * @param _id  更新対象の旅程提案郎特集情報ID
	 * @param cassette 旅程提案郎特集情報
	 */
	public void update(long _id, RyoteiCassetteList.Cassette cassette) {
		final Context context = mContextRef.get();
		if (context == null) {
			return;
		}

		// The values come from the contract's converter, and the selection adds no version
		// condition, so a row with this _id is updated whatever its version.
		final ContentValues contentValues = RyoteiContract.RyoteiCassetteList.Cassette
				.createContentValues(cassette);
		context.getContentResolver().update(
				RyoteiContract.RyoteiCassetteList.Cassette.CONTENT_URI,
				// 登録データ
				contentValues,
				// UPDATE対象は_idが一致する行のみ
				"_id = ?",
				// 置換されるパラメータ
				new String[] { String.valueOf(_id) });
	}

	/**
	 * 指定バージョンの旅程提案郎特集情報を削除する
	 *
	 * @return 削除件数
	 */
	public int delete() {
		final Context context = mContextRef.get();
		if (context != null) {
			// Only rows of this DAO's version are removed; rows stored under other versions stay.
			return context.getContentResolver().delete(RyoteiContract.RyoteiCassetteList.Cassette.CONTENT_URI,
					// 指定バージョンの行を削除
					"_version = ?",
					// 置換されるパラメータ
					new String[]{mVersion});
		}
		return 0;
	}

	/**
	 * 指定された旅程提案郎特集IDに紐づく情報を削除する。<br/>
	 *
	 * @param cassetteId 旅程提案郎特集ID
	 *
	 * @return 削除件数
	 */
	public int deleteByCassetteId(String cassetteId) {
		final Context context = mContextRef.get();
		if (context != null) {
			// Both the version and the cassette id must match, so the same cassette id stored
			// under another version survives.
			return context.getContentResolver().delete(RyoteiContract.RyoteiCassetteList.Cassette.CONTENT_URI,
					// 指定バージョンかつ指定特集IDの行を削除
					"_version = ? and cassetteId = ?",
					// 置換されるパラメータ
					new String[]{mVersion, cassetteId});
		}
		return 0;
	}

	/**
	 * 旅程提案郎特集を取得する為の {@link CursorLoader} を作成する。
	 *
	 * @return {@link CursorLoader} インスタンス<br/>
	 *         {@link Context} を既に取得できない場合は {@code null}
	 */
	public Loader<Cursor> getCursorLoader() {
		Context context = mContextRef.get();
		if (context == null) {
			return null;
		}
		// Uses the same projection and selection as query(), so it yields the same rows, but the
		// CursorLoader runs the query off the main thread and reloads on content changes.
		return new CursorLoader(context,
				RyoteiContract.RyoteiCassetteList.Cassette.CONTENT_URI,
				RyoteiContract.RyoteiCassetteList.Cassette.ALL_COLUMNS,
				"_version = ?", new String[]{mVersion},
				null);
	}

	/**
	 * Loader for the single row with this _id; unlike getCursorLoader it applies no version
	 * filter. Returns null once the Context is gone.
	 */
	public Loader<Cursor> getCursorLoaderByID(long _id) {
		Context context = mContextRef.get();
		if (context == null) {
			return null;
		}
		return new CursorLoader(context,
				RyoteiContract.RyoteiCassetteList.Cassette.CONTENT_URI,
				RyoteiContract.RyoteiCassetteList.Cassette.ALL_COLUMNS,
				"_id = ?", new String[]{String.valueOf(_id)},
				null);
	}
}
