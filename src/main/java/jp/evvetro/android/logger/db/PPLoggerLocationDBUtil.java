/*
 * Stores location samples in the tn_location SQLite table and reads or prunes them. Each public
 * method takes one shared lock, opens a fresh PPLoggerLocationDBHelper, runs one statement, and
 * closes the cursor and helper in finally, so no connection outlives a call. Failures are not
 * thrown. They are passed to PPLoggerErrorLogTask and the method returns normally, and the readers
 * return null. Rows are written by setLocationValue, read either by a creation cutoff or as the
 * newest per provider, and deleted by the same cutoff rule.
 */
package jp.evvetro.android.logger.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.evvetro.android.logger.error.exception.PPLoggerExceptionFactory;
import jp.evvetro.android.logger.task.PPLoggerErrorLogTask;

public class PPLoggerLocationDBUtil {
	
	/**
	 * One static lock shared by every method here, so within a process the inserts, reads and
	 * deletes on tn_location run one at a time and never overlap another of these methods' helper
	 * open or close.
	 */
	private static final Object LogDBSyncObj = new Object();
	//=================================================
	// SQL
	//=================================================
	private static final String SET_LOCATION_VALUE_SQL = 
		" INSERT OR REPLACE INTO tn_location"
		+ "(latitude" 
			  + ",longitude" 
			  + ",accuracy" 
			  + ",provider" 
			  + ",created" + ")"
		+ " VALUES (?,?,?,?,?)"
		;
	/**
	 * The cutoff is strict. With a cutoff of 1000, a row created at 999 is returned and one at
	 * 1000 is not. There is no ORDER BY, so rows come back in whatever order SQLite yields.
	 */
	private static final String GET_LOCATION_LIST_SQL = 
			" SELECT id" 
			+ ",latitude" 
			+ ",longitude" 
			+ ",accuracy" 
			+ ",provider" 
			+ ",created" 
			+ " FROM tn_location"
			+ " WHERE created < ?"
			;
	/**
	 * Uses the same strict cutoff as GET_LOCATION_LIST_SQL, so passing one value to both touches
	 * the same rows, apart from rows written between the two calls, since the lock is released in
	 * between.
	 */
	private static final String DEL_LOC_LIST_SQL = 
			" DELETE"  
			+ " FROM tn_location"
			+ " WHERE created < ?"
			;
	/**
	 * Returns one row per provider. MAX(created) makes SQLite take the other columns from the
	 * newest row of each group.
	 */
	private static final String GET_LAST_LOCATION_LIST_SQL = 
			" SELECT DISTINCT id" 
			+ ",latitude" 
			+ ",longitude" 
			+ ",accuracy" 
			+ ",provider" 
			+ ",MAX(created) AS created" 
			+ " FROM tn_location"
			+ " GROUP BY provider"
			;
	
	/**
	 * Inserts one sample. created is stored exactly as given, so its unit is the caller's choice
	 * and must match the unit later passed as a cutoff.
	 */
	public static void setLocationValue(Context context, 
									  		double lat,
									  		double lon,
									  		double acc,
									  		String prov, 
									  		long created){
		if(context == null)return;
		// A null provider is dropped silently rather than stored, which keeps null keys out of the
		// per-provider map for rows written here.
		if(prov == null)return;
		synchronized (LogDBSyncObj) {
			PPLoggerLocationDBHelper dbHelper = null;
		    //SQLite
			try {
				dbHelper = new PPLoggerLocationDBHelper(context);
		    	SQLiteDatabase db = dbHelper.getWritableDatabase();
		    			
		    	// Bind arguments keep the values out of the SQL text, and the doubles and the long
		    	// are bound as numbers.
		    	db.execSQL(SET_LOCATION_VALUE_SQL 
		    			, new Object[] { lat
		    							,lon
		    							,acc
		    							,prov
		    							,created} 
		    			);
		    			
		    } catch (Exception e) {    
		    	// The error is logged and swallowed, so the caller cannot tell whether the row was
		    	// written.
		    	PPLoggerErrorLogTask.generateErrorLog(context, PPLoggerExceptionFactory.generateException(e));
		    }finally {
		    	// dbHelper stays null if its constructor threw, so this check keeps finally from
		    	// throwing. Close errors are ignored so they cannot replace the outcome.
		    	if (dbHelper != null) {
		    		try {
		    			dbHelper.close();
		    		} catch (Exception e) {
		    			;
		    		}
		    	}
		    }
		}
	}
	
	/**
	 * Plain mutable holder for one tn_location row. Its fields mirror the selected columns, and
	 * toString joins them as name:value pairs.
	 */
	public static class LocationDBEntity{
		public long id;
    	public double latitude;
    	public double longitude;
    	public double accuracy;
    	public String provider;
    	public long created;
    	@Override
    	public String toString(){
    		String ret = "id:" + id + 
    					" latitude:" + latitude +
    					" longitude:" + longitude +
    					" accuracy:" + accuracy +
    					" provider:"+ provider +
    					" created:"+ created;
    		return ret;
    	}
	}
	/**
	 * Returns every sample created strictly before the cutoff, or an empty list when none match.
	 * It returns null if context is null or the query fails, so callers must tell null apart from
	 * empty.
	 */
	public static List<LocationDBEntity> getLocationValueBeforeDate(Context context
			, long created){
		if(context == null)return null;
		List<LocationDBEntity> ret = null;
		synchronized (LogDBSyncObj) {
			PPLoggerLocationDBHelper dbHelper = null;
		    Cursor cursor = null;
		    //SQLite
			try {
				dbHelper = new PPLoggerLocationDBHelper(context);
		    	SQLiteDatabase db = dbHelper.getReadableDatabase();
		    	
		    	// The cutoff is bound as a String because rawQuery takes only String selection
		    	// arguments.
		    	cursor = db.rawQuery(GET_LOCATION_LIST_SQL
		    			, new String[] { String.valueOf(created) } 
		    			); 
		    			
				ret = new ArrayList<LocationDBEntity>();
				
				// Column indices are resolved once by name before the loop rather than for each
				// row.
				final int INDEX_ID = cursor.getColumnIndex("id");
				final int INDEX_LATITUDE = cursor.getColumnIndex("latitude");
				final int INDEX_LONGITUDE = cursor.getColumnIndex("longitude");
				final int INDEX_ACCURACY = cursor.getColumnIndex("accuracy");
				final int INDEX_PROVIDER = cursor.getColumnIndex("provider");
				final int INDEX_CREATED = cursor.getColumnIndex("created");
				
				// moveToFirst returns false on an empty result, which skips the do-while so the
				// list stays empty instead of reading a row that does not exist.
				if(cursor.moveToFirst()){
					do{
						LocationDBEntity data = new LocationDBEntity();
						data.id = cursor.getLong(INDEX_ID);
						data.latitude = cursor.getDouble(INDEX_LATITUDE);
						data.longitude = cursor.getDouble(INDEX_LONGITUDE);
						data.accuracy = cursor.getDouble(INDEX_ACCURACY);
						data.provider = cursor.getString(INDEX_PROVIDER);
						data.created = cursor.getLong(INDEX_CREATED);
						
						ret.add(data);
					}while(cursor.moveToNext());
				}
		    } catch (Exception e) {    
		    	// Reset so that a list half filled before the failure is never returned as if it
		    	// were complete.
		    	ret = null;
		    	PPLoggerErrorLogTask.generateErrorLog(context, PPLoggerExceptionFactory.generateException(e));
		    }finally {
		    	// The cursor is closed before the helper that owns its database.
		    	if (cursor != null) {
		    		try {
		    			cursor.close();
		    		} catch (Exception e) {
		    			;
		    		}
		    	}
		    	if (dbHelper != null) {
		    		try {
		    			dbHelper.close();
		    		} catch (Exception e) {
		    			;
		    		}
		    	}
		    }
		}
		return ret;
	}
	/**
	 * Deletes samples strictly older than the cutoff. A null context or a failed delete leaves the
	 * table as it was, and the caller gets no signal either way.
	 */
	public static void delLocationListBeforeDate(Context context
			, long created){
		if(context == null)return;
		synchronized (LogDBSyncObj) {
			PPLoggerLocationDBHelper dbHelper = null;
		    //SQLite
			try {
				dbHelper = new PPLoggerLocationDBHelper(context);
		    	SQLiteDatabase db = dbHelper.getWritableDatabase();

		    	db.execSQL(DEL_LOC_LIST_SQL
		    			, new String[] { String.valueOf(created) } 
		    			); 

		    } catch (Exception e) {    
		    	PPLoggerErrorLogTask.generateErrorLog(context, PPLoggerExceptionFactory.generateException(e));
		    }finally {
		    	if (dbHelper != null) {
		    		try {
		    			dbHelper.close();
		    		} catch (Exception e) {
		    			;
		    		}
		    	}
		    }
		}
		return;
	}
	/**
	 * Builds a map from each provider to its newest sample. It returns an empty map when the table
	 * is empty, and null on a null context or a failure.
	 */
	public static HashMap<String, LocationDBEntity> getLastLocationDBEntityHash(Context context){
		if(context == null)return null;
		HashMap<String, LocationDBEntity> ret = null;
		synchronized (LogDBSyncObj) {
			PPLoggerLocationDBHelper dbHelper = null;
		    Cursor cursor = null;
		    //SQLite
			try {
				dbHelper = new PPLoggerLocationDBHelper(context);
		    	SQLiteDatabase db = dbHelper.getReadableDatabase();
		    	
		    	// Selection arguments are null because this query has no placeholders.
		    	cursor = db.rawQuery(GET_LAST_LOCATION_LIST_SQL
		    			, null 
		    			); 
				ret = new HashMap<String, LocationDBEntity>();
				
				final int INDEX_ID = cursor.getColumnIndex("id");
				final int INDEX_LATITUDE = cursor.getColumnIndex("latitude");
				final int INDEX_LONGITUDE = cursor.getColumnIndex("longitude");
				final int INDEX_ACCURACY = cursor.getColumnIndex("accuracy");
				final int INDEX_PROVIDER = cursor.getColumnIndex("provider");
				final int INDEX_CREATED = cursor.getColumnIndex("created");
				
				if(cursor.moveToFirst()){
					do{
						LocationDBEntity data = new LocationDBEntity();
						data.id = cursor.getLong(INDEX_ID);
						data.latitude = cursor.getDouble(INDEX_LATITUDE);
						data.longitude = cursor.getDouble(INDEX_LONGITUDE);
						data.accuracy = cursor.getDouble(INDEX_ACCURACY);
						data.provider = cursor.getString(INDEX_PROVIDER);
						data.created = cursor.getLong(INDEX_CREATED);
						
						// GROUP BY provider yields one row per provider, so each put adds a new
						// key and none overwrites another.
						ret.put(data.provider, data);
					}while(cursor.moveToNext());
				}
		    } catch (Exception e) {    
		    	// Reset so a partly built map is not returned after a failure.
		    	ret = null;
		    	PPLoggerErrorLogTask.generateErrorLog(context, PPLoggerExceptionFactory.generateException(e));
		    }finally {
		    	if (cursor != null) {
		    		try {
		    			cursor.close();
		    		} catch (Exception e) {
		    			;
		    		}
		    	}
		    	if (dbHelper != null) {
		    		try {
		    			dbHelper.close();
		    		} catch (Exception e) {
		    			;
		    		}
		    	}
		    }
		}
		return ret;
	}
}
