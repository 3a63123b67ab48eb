/*
 * Keeps one row per app version string in the app version table, holding the update code, a
 * message and a flag recording whether the message was read. Unlike the other DAOs, it holds the
 * ContentResolver directly, resolved once in the constructor. insertOrUpdate reads a version's
 * existing row before writing, so a new version starts with already_read "0" while an existing one
 * keeps its flag. deleteByNotVersions trims the table down to a given list of versions. The COL_
 * indices are positions in COLUMNS and are valid only for cursors built with that projection, as
 * query and queryByVersion return.
 */
package net.brisavik.android.kankou.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import net.brisavik.android.kankou.provider.SdsAppVersionInfos;

/**
 * アプリバージョン情報DAO
 */
public class SdsAppVersionInfoDao {

	/** アプリバージョン情報取得条件(ID) */
	public static final int COL_ID = 0;
	/** アプリバージョン情報取得条件(バージョン) */
	public static final int COL_VERSION = 1;
	/** アプリバージョン情報取得条件(バージョンアップ判定) */
	public static final int COL_VERSION_UP_CD = 2;
	/** アプリバージョン情報取得条件(メッセージ) */
	public static final int COL_MESSAGE = 3;
	/** アプリバージョン情報取得条件(表示可否) */
	public static final int COL_ALREADY_READ = 4;

	/** アプリバージョン情報表示可否(表示済) */
	public static final String ALREADY_READ_ON = "1";
	/** アプリバージョン情報表示可否(未表示) */
	public static final String ALREADY_READ_OFF = "0";

	/**
	 * アプリバージョン情報構成(アップ判定)
	 */
	/** 通常アップ */
	public static final String NORMAL_UPGRADE = "1";
	/** 強制アップ */
	public static final String FORCE_UPGRADE  = "2";
	/** サービス停止 */
	public static final String STOP_SERVICE   = "9";
	/** 個別対応(A) */
	public static final String CUSTOM_A = "3";
	/** 個別対応(B) */
	public static final String CUSTOM_B = "4";
	/** 個別対応(C) */
	public static final String CUSTOM_C = "5";

	/** 表示情報カラム */
	public static final String[] COLUMNS = new String[] {
			"_id",
			"version",
			"version_up_cd",
			"message",
			"already_read"
		};
	/** コンテントリゾルバ */
	private final ContentResolver mContentResolver;

	/**
	 * コンストラクタ
	 */
	public SdsAppVersionInfoDao(Context context) {
		// The resolver is taken once here, so the Context is only read during construction.
		mContentResolver = context.getContentResolver();
	}

	/**
	 * アプリバージョン情報取得(ALL)
	 * @return アプリバージョン情報
	 */
	public Cursor query() {
		// Every row of the table with the COLUMNS projection and no ordering.
		return mContentResolver.query(SdsAppVersionInfos.CONTENT_URI, COLUMNS, null, null, null);
	}

	/**
	 * アプリバージョン情報取得
	 * @param version バージョン名
	 * @return アプリバージョン情報
	 */
	public Cursor queryByVersion(String version) {
		// Matches rows whose version equals the argument; insertOrUpdate treats any row found as
		// existing.
		return mContentResolver.query(SdsAppVersionInfos.CONTENT_URI, COLUMNS,
				"version = ?"
				, new String[] {version}, null);
	}

	/**
	 * アプリバージョン情報登録
	 * @param version バージョン名
	 * @param versionUpCd アップ判定
	 * @param message メッセージ
	 * @param alreadyRead 表示可否
	 */
	public void insert(String version, String versionUpCd, String message, String alreadyRead) {
		final ContentValues contentValues = new ContentValues();
		contentValues.put("version",       version);
		contentValues.put("version_up_cd", versionUpCd);
		contentValues.put("message",       message);
		contentValues.put("already_read",  alreadyRead);
		// No uniqueness check happens here; inserting a version twice relies on the provider to
		// reject or accept the duplicate.
		mContentResolver.insert(SdsAppVersionInfos.CONTENT_URI, contentValues);
	}

	/**
	 * アプリバージョン情報更新
	 * @param version バージョン名
	 * @param versionUpCd アップ判定
	 * @param message メッセージ
	 * @param alreadyRead 表示可否
	 */
	public void update(String version, String versionUpCd, String message, String alreadyRead) {
		String whereClause = "version= ?";

		final ContentValues contentValues = new ContentValues();
		contentValues.put("version",       version);
		contentValues.put("version_up_cd", versionUpCd);
		contentValues.put("message",       message);
		contentValues.put("already_read",  alreadyRead);
		// Rewrites all four columns of the rows whose version matches; version is set to its own
		// value.
		mContentResolver.update(SdsAppVersionInfos.CONTENT_URI, contentValues, whereClause, new String[] { version });
	}

	/**
	 * アプリバージョン情報表示可否更新
	 * @param version バージョン名
	 * @param alreadyRead 表示可否
	 */
	public void updateAlreadyRead(String version, String alreadyRead) {
		String whereClause = "version= ?";

		final ContentValues contentValues = new ContentValues();
		contentValues.put("version",       version);
		contentValues.put("already_read",  alreadyRead);
		// Only version and already_read are written, so version_up_cd and message stay as they
		// were.
		mContentResolver.update(SdsAppVersionInfos.CONTENT_URI, contentValues, whereClause, new String[] { version });
	}

	/**
	 * アプリバージョン情報 不要な版違い情報を削除する
	 * @param versionMarges 引数で指定した版(versionMarges)では無い行が削除される
	 */
	public void deleteByNotVersions(String[] versionMarges) {
		// SQLインジェクション対策
		StringBuilder whereClause = new StringBuilder();
		// Builds "version NOT IN ( ?,?,? )" for three entries, with one placeholder per array
		// element, so the values are bound as arguments and never spliced into the SQL.
		whereClause.append("version")
				.append(" ").append("NOT IN").append(" ").append("(");
		for (int i = 0; i < versionMarges.length; i++) {
			if (i > 0) {
				//プレースホルダの?とデータを分けてあるので?,になっている
				whereClause.append(",?");
			}
			else {
				// The first placeholder gets a leading space; later ones get ",?".
				whereClause.append(" ").append("?");
			}
		}
		whereClause.append(" ").append(")");

		// The array is passed straight through as the selection arguments, so its length must
		// equal the placeholder count built above.
		mContentResolver.delete(SdsAppVersionInfos.CONTENT_URI, whereClause.toString(), versionMarges);
	}

	/**
	 * アプリバージョン情報全削除
	 */
	public void deleteAll() {
		// A null selection deletes every stored version.
		mContentResolver.delete(SdsAppVersionInfos.CONTENT_URI, null, null);
	}

	/**
	 * アプリバージョン情報登録もしくは更新<br />
	 * 同じバージョン番号がDBに存在していれば更新、存在していなければインサート
	 * @param version バージョン名
	 * @param versionUpCd アップ判定
	 * @param message メッセージ
	 */
	public void insertOrUpdate(String version, String versionUpCd, String message) {
		Cursor cursor = null;
		try {
			cursor = queryByVersion(version);
			// No row yet: the version is inserted with already_read set to ALREADY_READ_OFF.
			if (cursor.getCount() < 1) {
				insert(version, versionUpCd, message, ALREADY_READ_OFF);
			} else {
				if (cursor.moveToFirst()) {
					// An existing row keeps its already_read value, read at COL_ALREADY_READ,
					// while the update code and message are replaced.
					update(version, versionUpCd, message, cursor.getString(COL_ALREADY_READ));
				}
			}
		} catch (Exception e) {
			// 例外は無視する
		} finally {
			// ヌル以外の場合、カーソルクローズ
			if (cursor != null) {
				// Closed on every path, including after a swallowed exception; any exception from
				// the query, insert or update is dropped, so the caller gets no failure signal.
				cursor.close();
			}

		}
	}
}
