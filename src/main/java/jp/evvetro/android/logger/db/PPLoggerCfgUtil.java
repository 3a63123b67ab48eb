/*
 * Stores and reads configuration entries as type/key/value rows in the pp_logger_cfg table through
 * PPLoggerCfgDBHelper. Every public method follows the same pattern. It returns early on a null
 * Context and takes the class-wide lock. It then opens a fresh helper, runs its SQL and reports
 * any exception through PPLoggerErrorLogTask instead of throwing. Finally it closes the helper in
 * a finally block whose own exceptions are ignored. Because all methods share one static lock,
 * calls into this class run one at a time, and callers never open or close the database
 * themselves.
 */
package jp.evvetro.android.logger.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import java.util.HashMap;
import java.util.List;

import jp.evvetro.android.logger.error.exception.PPLoggerExceptionFactory;
import jp.evvetro.android.logger.task.PPLoggerErrorLogTask;

public class PPLoggerCfgUtil {

    private static final String GET_CFG_VALUE_SQL = " SELECT key,value FROM pp_logger_cfg WHERE  type = ?";
    private static final String SET_CFG_VALUE_SQL = " INSERT OR REPLACE INTO pp_logger_cfg(type,key,value) VALUES (?,?,?)";
    private static final String DELETE_CFG_VALUE_SQL = " DELETE FROM pp_logger_cfg WHERE key = ?";
    private static final String DELETE_ALL_SQL = " DELETE FROM pp_logger_cfg";

    /**
     * One lock shared by every method, so no two calls of this class touch the configuration
     * database at the same time.
     */
    private static final Object LogDBSyncObj = new Object();

    public static void deleteAll(Context context)
    {
        if (context == null)
            return;

        synchronized (LogDBSyncObj)
        {
            PPLoggerCfgDBHelper dbHelper = null;

            try
            {

                // A new helper is built on each call and closed in finally, so no connection is
                // kept between calls.
                dbHelper = new PPLoggerCfgDBHelper(context);
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                // Removes rows of every type; a failure is only logged, so the caller gets no
                // signal that nothing was deleted.
                db.execSQL(DELETE_ALL_SQL);

            }
            catch (Exception e)
            {
                PPLoggerErrorLogTask.generateErrorLog(context,
                        PPLoggerExceptionFactory.generateException(e));
            }
            finally
            {
                try
                {
                    if (dbHelper != null) {
                        dbHelper.close();
                    }
                }
                catch (Exception e)
                {
                    ;
                }
            }
        }
    }

    /**
     * Returns true when the delete ran without throwing, even if no row matched, and false for a
     * null Context or any database error.
     */
    public static boolean deleteCfgValue(Context context,String key)
    {
        if (context == null)
            return false;

        boolean ret = false;

        synchronized (LogDBSyncObj)
        {
            PPLoggerCfgDBHelper dbHelper = null;

            try
            {

                dbHelper = new PPLoggerCfgDBHelper(context);
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                // Matches on key alone, so the key is removed under every type that holds it.
                db.execSQL(DELETE_CFG_VALUE_SQL,new String[]{key});
                ret = true;

            }
            catch (Exception e)
            {
                PPLoggerErrorLogTask.generateErrorLog(context,
                        PPLoggerExceptionFactory.generateException(e));
            }
            finally
            {
                try
                {
                    if (dbHelper != null) {
                        dbHelper.close();
                    }
                }
                catch (Exception e)
                {
                    ;
                }
            }
        }

        return ret;
    }


    /**
     * Writes one entry; a null type or key makes the call a silent no-op.
     */
    public static void setCfgValue(Context context,String type,String key,String value)
    {
        if ((context == null) || (type == null) || (key == null))
            return;

        synchronized (LogDBSyncObj)
        {
            PPLoggerCfgDBHelper dbHelper = null;

            try
            {

                dbHelper = new PPLoggerCfgDBHelper(context);
                SQLiteDatabase db = dbHelper.getWritableDatabase();

                // INSERT OR REPLACE overwrites a row that would break a uniqueness constraint of
                // the table instead of failing, so repeating a write updates the entry.
                db.execSQL(SET_CFG_VALUE_SQL,new String[]{type,key,value});
            }
            catch (Exception e)
            {
                PPLoggerErrorLogTask.generateErrorLog(context,
                        PPLoggerExceptionFactory.generateException(e));
            }
            finally
            {
                try
                {
                    if (dbHelper != null) {
                        dbHelper.close();
                    }
                }
                catch (Exception e)
                {
                    ;
                }
            }
        }
    }

    /**
     * Writes all pairs under one type; a null or empty list does nothing.
     */
    public static void setCfgValueList(Context context,String type,List<Pair<String,String>> valueList)
    {
        if ((context == null) || (type == null) || (valueList == null) || (valueList.size() == 0))
            return;

        synchronized (LogDBSyncObj)
        {
            PPLoggerCfgDBHelper dbHelper = null;

            try
            {

                dbHelper = new PPLoggerCfgDBHelper(context);
                SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
                // The transaction makes the batch all-or-nothing, for example three pairs are
                // either all stored or none are.
                sqLiteDatabase.beginTransaction();

                try {
                    for(Pair<String,String> v : valueList) {
                        sqLiteDatabase.execSQL(SET_CFG_VALUE_SQL,new String[]{type,v.first,v.second});
                    }
                    sqLiteDatabase.setTransactionSuccessful();
                }
                finally
                {
                    // Runs even when an insert throws; it commits only if setTransactionSuccessful
                    // was reached, otherwise rolls back, and the exception then reaches the outer
                    // catch to be logged.
                    sqLiteDatabase.endTransaction();
                }

            }
            catch (Exception e)
            {
                PPLoggerErrorLogTask.generateErrorLog(context,
                        PPLoggerExceptionFactory.generateException(e));
            }
            finally
            {
                try
                {
                    if (dbHelper != null) {
                        dbHelper.close();
                    }
                }
                catch (Exception e)
                {
                    ;
                }
            }
        }
    }

    /**
     * Returns a map of key to value for the type: empty when no rows exist, null for a null
     * argument or any error, so callers must check for null.
     */
    public static HashMap<String, String> getCfgValueHash(Context context,String type)
    {
        if ((context == null) || (type == null))
            return null;

        synchronized (LogDBSyncObj)
        {
            PPLoggerCfgDBHelper dbHelper = null;
            Cursor cursor = null;

            try
            {

                dbHelper = new PPLoggerCfgDBHelper(context);
                cursor = dbHelper.getReadableDatabase().rawQuery(GET_CFG_VALUE_SQL,new String[]{type});

                HashMap<String,String> valueHash = new HashMap<String,String>();
                if (cursor.moveToFirst())
                {
                    do {
                        // If two rows of the type share a key, the later row read wins in the map.
                        valueHash.put(cursor.getString(cursor.getColumnIndex("key")),cursor.getString(cursor.getColumnIndex("value")));
                    }while(cursor.moveToNext());
                }

                // The finally block still runs after this return, closing helper and cursor.
                return valueHash;
            }
            catch (Exception e)
            {
                PPLoggerErrorLogTask.generateErrorLog(context,
                        PPLoggerExceptionFactory.generateException(e));
                return null;
            }
            finally
            {
                try
                {
                    if (dbHelper != null) {
                        dbHelper.close();
                    }
                    if (cursor != null)
                    {
                        cursor.close();
                    }
                }
                catch (Exception e)
                {
                    ;
                }
            }
        }
    }


}
