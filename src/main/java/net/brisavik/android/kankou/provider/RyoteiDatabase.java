package net.brisavik.android.kankou.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

import net.brisavik.android.kankou.dao.HotelSearchDao;
import net.brisavik.android.kankou.dao.RPickupDao;
import net.brisavik.android.kankou.dao.RyoteiCassetteContentsDao;
import net.brisavik.android.kankou.dao.RyoteiCassetteImageDao;
import net.brisavik.android.kankou.dao.RyoteiSearchDao;
import net.brisavik.android.kankou.model.ImageLiked;
import net.brisavik.android.kankou.model.RepoReferenced;
import net.brisavik.android.kankou.rest.HotelSearch;
import net.brisavik.android.kankou.rest.RCommentList;
import net.brisavik.android.kankou.rest.RMasterInfo;
import net.brisavik.android.kankou.rest.RPickup;
import net.brisavik.android.kankou.rest.RyoteiCassetteList;
import net.brisavik.android.kankou.rest.RyoteiSearch;
import net.brisavik.android.kankou.util.DatabaseUtil;

import org.simpleframework.xml.core.Persister;

public class RyoteiDatabase extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "JalanRyotei.db";
	
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases, with the
	 * stored number passed as oldVersion.
	 */
	private static final int DATABASE_VERSION = 2;
	
	private static final String CACHE_RMASTERINFO_FILE = "cache-rmasterinfo.xml";

	private final Context mContext;

	public RyoteiDatabase(final Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		// Keeps the application context rather than the caller's, because the helper holds it for
		// its whole lifetime; here it is used only to open assets.
		mContext = context.getApplicationContext();
	}

	@Override
	public void onCreate(final SQLiteDatabase db, final ConnectionSource connectionSource) {
		db.beginTransaction();
		try {
			TableUtils.createTable(connectionSource, RMasterInfo.class);
			TableUtils.createTable(connectionSource, RyoteiSearch.Ryotei.class);
			TableUtils.createTable(connectionSource, RCommentList.Review.class);
			TableUtils.createTable(connectionSource, RyoteiCassetteList.Cassette.class);
			TableUtils.createTable(connectionSource, RyoteiCassetteList.CassetteContents.class);
			TableUtils.createTable(connectionSource, RyoteiCassetteList.CassetteImage.class);
			TableUtils.createTable(connectionSource, RPickup.class);
			TableUtils.createTable(connectionSource, RepoReferenced.class);
			TableUtils.createTable(connectionSource, ImageLiked.class);
			TableUtils.createTable(connectionSource, HotelSearch.Hotel.class);

			// Seeding runs inside the same transaction, but setupRMasterInfo swallows its own
			// failures, so a missing or unparsable asset still lets the tables commit with fewer
			// or no master rows.
			setupMasterData(db);
			
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			// nothing to do
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public void onUpgrade(final SQLiteDatabase db, final ConnectionSource connectionSource, final int oldVersion,
			final int newVersion) {
		// Upgrading from 1 to 2 passes this check and reaches the http-to-https rewrite; a
		// read-only handle or equal versions change nothing.
		if (db.isReadOnly() || oldVersion == newVersion) {
			return;
		}

		// データベースアップデート
		if (oldVersion < 2) {
			// httpになっているURLをhttpsに変更する
			replaceHttpWithHttps(db);
		}
	}

	/**
	 * マスターデータをセットアップします
	 */
	void setupMasterData(final SQLiteDatabase db) {
		setupRMasterInfo(db);
	}

	/**
	 * 利用方法一覧を設定します
	 */
	void setupRMasterInfo(final SQLiteDatabase db) {
		InputStream input = null;
		try {
			input = mContext.getAssets().open(CACHE_RMASTERINFO_FILE);
			Persister persister = new Persister();
			// Simple XML deserializes the whole file into a list of Results groups, each carrying
			// a Mode and a list of names.
			RMasterInfo.RMasterInfoList rmasterinfos = persister.read(RMasterInfo.RMasterInfoList.class, input);
			for (RMasterInfo.Results results : rmasterinfos.ResultList) {
				int mode = results.Mode;
				for (RMasterInfo info : results.Names) {
					ContentValues values = RyoteiContract.RMasterInfo.createContentValues(info);
					// Every seeded row gets version 0 and the Mode of its enclosing group, so
					// names under a group with Mode 1 and names under one with Mode 2 are stored
					// with 1 and 2.
					values.put("_version", 0);
					values.put("Mode", mode);
					// Inserts through the raw handle, not ORMLite; SQLiteDatabase.insert returns
					// -1 on failure instead of throwing, and that result is not checked.
					db.insert("RMasterInfo", null, values);
				}
			}
		} catch (Exception e) {
			/* nothing to do */
		} finally {
			// If opening the asset threw, input is still null and there is nothing to close.
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					/* nothing to do */
				}
			}
		}
	}

	/**
	 * DBのURLをhttpからhttpsに変更する
	 * 
	 * @param db DBオブジェクト
	 */
	private void replaceHttpWithHttps(final SQLiteDatabase db) {
		DatabaseUtil.replaceColumnData(db, "RPickup", RPickupDao.RPICKUP_PICTURE_URL_COLUMNS,
				"http://", "https://");
		DatabaseUtil.replaceColumnData(db, "Hotel", HotelSearchDao.HOTEL_PICTURE_URL_COLUMNS,
				"http://", "https://");
		DatabaseUtil.replaceColumnData(db, "RyoteiSearch", RyoteiSearchDao.RYOTEI_IMG_URL_COLUMNS,
				"http://", "https://");
		DatabaseUtil.replaceColumnData(db, "RyoteiCassetteImages",
				RyoteiCassetteImageDao.CASSETTE_IMAGE_IMG_URL_COLUMNS, "http://", "https://");
		DatabaseUtil.replaceColumnData(db, "RyoteiCassetteContents",
				RyoteiCassetteContentsDao.CASSETTE_CONTENTS_IMG_URL_COLUMNS, "http://", "https://");
	}
	
}
