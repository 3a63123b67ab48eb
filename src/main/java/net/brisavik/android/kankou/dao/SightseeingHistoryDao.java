/*
 * Keeps a browsing history of sightseeing facilities through the ContentResolver at
 * SightseeingHistorys.CONTENT_URI, with no version scoping. Entries are keyed by kankou_code and
 * ordered by browse_datetime. That column is a formatted timestamp string written by persist and
 * by updateBrowsedDatetime. query and getCursorLoader list newest first, and removeOldestData
 * deletes the entry with the smallest timestamp. isExists and count report on the table without
 * returning rows. The Context is held weakly, and each method returns false, 0, null or nothing
 * once it is gone.
 */
package net.brisavik.android.kankou.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.brisavik.android.kankou.provider.SightseeingHistorys;

/**
 * 閲覧履歴観光地画面DAOクラス
 */
public final class SightseeingHistoryDao {

	/**
	 * Column indices into COLUMNS; valid only for cursors from query() or getCursorLoader().
	 */
	public static final int COL_SIGHTSEEING_CODE  =  1;
	public static final int COL_XLARGE_GENRE_CODE =  2;
	public static final int COL_MIDDLE_GENRE_CODE =  3;
	public static final int COL_SIGHTSEEING_NAME  =  4;
	public static final int COL_PREFECTURE_NAME   =  5;
	public static final int COL_LARGE_AREA_NAME   =  6;
	public static final int COL_PERIOD            =  7;
	public static final int COL_SUMMARY           =  8;
	public static final int COL_RATING            =  9;
	public static final int COL_RATING_COUNT      = 10;
	public static final int COL_PICTURE_URL       = 11;
	public static final int COL_X                 = 12;
	public static final int COL_Y                 = 13;
	public static final int COL_BROWSE_DATETIME   = 14;

	/** 閲覧日時の書式（文字列比較で並び替えるため24時間表記） */
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ssSSS";

	/**
	 * Private projection whose positions the COL_ constants mirror, with _id at 0.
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
			"browse_datetime",
		};

	private final WeakReference<Context> mContextRef;

	public SightseeingHistoryDao(Context context) {
		mContextRef = new WeakReference<Context>(context);
	}

	/**
	 * 閲覧日時に降順に整列した閲覧履歴一覧を取得する。
	 */
	public Cursor query() {
		final Context context = mContextRef.get();
		if (context == null) {
			return null;
		}
		// Newest entries come first because the timestamp strings sort in time order.
		return context.getContentResolver().query(SightseeingHistorys.CONTENT_URI, COLUMNS, null, null,
				// ORDER BY
				"browse_datetime DESC");
	}

	/**
	 * 指定された観光施設コードに対応した閲覧情報が存在するかを判定する。
	 *
	 * @param sightseeingCode 観光施設コード
	 * @return true:存在 false:非存在
	 */
	public boolean isExists(String sightseeingCode) {
		final Context context = mContextRef.get();
		if (context == null) {
			return false;
		}

		// カーソル取得
		final Cursor cursor = context.getContentResolver().query(SightseeingHistorys.CONTENT_URI,
				new String[] { "_id" }, 
				"kankou_code = ? ",
					
				new String[] { sightseeingCode },
			
				// ORDER BY
				"browse_datetime DESC ");
		try {
			// Any matching row counts, so a kankou_code stored more than once still gives true;
			// the cursor is closed before returning.
			return cursor.getCount() > 0;
		}
		finally {
			cursor.close();
		}
	}

	/**
	 * 閲覧履歴件数を取得する。
	 * @return 閲覧履歴件数
	 */
	public int count() {
		final Context context = mContextRef.get();
		if (context == null) {
			return 0;
		}
		final Cursor cursor = context.getContentResolver().query(SightseeingHistorys.CONTENT_URI, new String[] { "_id" }, null, null, null);
		try {
			// Counts every history row by fetching only _id.
			return cursor.getCount();
		}
		finally {
			cursor.close();
		}
	}

	/**
	 * 閲覧日時更新
	 *
	 * @param sightseeingCode 観光施設コード
	 */
	public void updateBrowsedDatetime(String sightseeingCode) {
		final Context context = mContextRef.get();
		if (context == null) {
			return;
		}
		final ContentValues contentValues = new ContentValues();
		// Sets a fresh timestamp on all rows with this code, moving them to the top of the
		// descending order; nothing is inserted if none exist.
		contentValues.put("browse_datetime", new SimpleDateFormat(DATE_FORMAT, Locale.getDefault()).format(new Date()));
		context.getContentResolver().update(
				SightseeingHistorys.CONTENT_URI, contentValues,
				"kankou_code = ?", new String[] { sightseeingCode });
	}

	/**
	 * 新規登録
	 * @param values 新規登録情報
	 */
	public void persist(ContentValues values) {
		// A null argument is ignored before the Context is even checked.
		if (values == null) {
			return;
		}
		final Context context = mContextRef.get();
		if (context == null) {
			return;
		}
		// Overwrites browse_datetime in the caller's values with the current time before
		// inserting.
		values.put("browse_datetime", new SimpleDateFormat(DATE_FORMAT, Locale.getDefault()).format(new Date()));
		context.getContentResolver().insert(SightseeingHistorys.CONTENT_URI, values);
	}

	/**
	 * 削除
	 *
	 * @param sightseeingCode 観光施設コード
	 */
	public void remove(String sightseeingCode) {
		final Context context = mContextRef.get();
		if (context == null) {
			return;
		}
		// Deletes all history rows with this kankou_code.
		context.getContentResolver().delete(SightseeingHistorys.CONTENT_URI,
				"kankou_code = ?", new String[] { sightseeingCode });
	}

	/**
	 * 閲覧日時が最も古い閲覧情報を削除する。
	 */
	public void removeOldestData() {
		final Context context = mContextRef.get();
		if (context == null) {
			return;
		}

		// The LIMIT 1 is carried inside the sort order, so the cursor holds at most the single row
		// with the smallest timestamp.
		final Cursor cursor = context.getContentResolver().query(SightseeingHistorys.CONTENT_URI,
				new String[] { "_id", "kankou_code" },
				null, null,
				// ORDER BY
				"browse_datetime ASC LIMIT 1");
		try {
			// An empty table leaves the loop body unrun; otherwise the oldest row's kankou_code,
			// column 1 of this projection, is deleted, which also removes any other row sharing
			// that code.
			while (cursor.moveToNext()) {
				context.getContentResolver().delete(SightseeingHistorys.CONTENT_URI,
						"kankou_code = ?", new String[] { cursor.getString(1) });
			}
		}
		finally {
			cursor.close();
		}
	}

	/**
	 * 全削除
	 */
	public void removeAll() {
		final Context context = mContextRef.get();
		if (context == null) {
			return;
		}
		// A null selection clears the whole history.
		context.getContentResolver().delete(SightseeingHistorys.CONTENT_URI, null, null);
	}

	/**
	 * 閲覧履歴観光地画面用ローダー
	 * @return ローダー
	 */
	public Loader<Cursor> getCursorLoader() {
		final Context context = mContextRef.get();
		if (context == null) {
			return null;
		}
		// Loader equivalent of query(): same projection and newest-first order, run in the
		// background.
		return new CursorLoader(context,
				SightseeingHistorys.CONTENT_URI,
				COLUMNS,
				null, null,
				// ORDER BY
				"browse_datetime DESC");
	}
}
