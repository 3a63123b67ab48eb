/*
 * Stores, reads, marks and deletes log rows in the SQLite table tn_logging; every method opens a
 * new PPLoggerLoggingDBHelper and closes it in a finally block before returning. All database work
 * runs inside a lock on the one static LogDBSyncObj, so calls from different threads in this
 * process never overlap. Rows get a created timestamp on insert and a NULL sended column.
 * setSendTimeById later fills sended, which takes the row out of getLogFirstSend and lets
 * getLogSendedBeforeDate return it. Most methods report failures through PPLoggerErrorLogTask and
 * return normally, but the two cp_type methods let exceptions reach the caller.
 */
package jp.evvetro.android.logger.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.evvetro.android.logger.error.exception.PPLoggerExceptionFactory;
import jp.evvetro.android.logger.task.PPLoggerErrorLogTask;

/**
 * SQLiteの操作を行うクラスです。
 *
 */
public class PPLoggerLoggingDBUtil {

    /**
     * INSERT SQL
     */
    private final static String INSERT_SQL = "INSERT INTO tn_logging (detail,created) values (?,?)";

    /**
     * SELECT_FIRST_LOG_SQL SQL
     */
    private final static String SELECT_FIRST_LOG_SQL = "SELECT id,detail FROM tn_logging WHERE sended IS NULL";
    /**
     * Only rows whose sended is set can match: a NULL sended compared with < gives NULL, so unsent
     * rows are always left out.
     */
    private final static String SELECT_SENDED_BEFORE_DATE_SQL = "SELECT id,detail FROM tn_logging WHERE sended <  ? ";

    /**
     * SELECT_ALL_LOG_BEFORE_DATE_SQL SQL
     */
    private final static String SELECT_ALL_LOG_BEFORE_DATE_SQL = "SELECT id,detail FROM tn_logging WHERE created < ?";
    /**
     * SELECT_ALL_LOG_WITH_TYPE_SQL SQL
     */
    private final static String SELECT_ALL_LOG_WITH_TYPE_SQL = "SELECT id,detail FROM tn_logging WHERE detail LIKE '%cp_type='||?||'&%' ESCAPE '$'";
    /**
     * DELETE Oldest Log By CpType
     */
    private final static String DELETE_OLDEST_LOG_OF_CP_TYPE = "DELETE FROM tn_logging WHERE id IN (SELECT id FROM tn_logging " +
            "WHERE detail LIKE '%cp_type='||?||'&%' ESCAPE '$' ORDER BY id ASC LIMIT 1)";
    /**
     * DELETE_LOG_BY_ID_SQL
     */

    private final static String DELETE_LOG_BY_ID_SQL = "DELETE  FROM tn_logging WHERE id =  ?";


    /**
     * The filter is on created alone, so rows still waiting to be sent are deleted too if they are
     * old enough.
     */
    private final static String DELETE_LOG_BEFORE_DATE_SQL = "DELETE  FROM tn_logging WHERE created <  ?";


    /**
     * The %s is filled with a comma-joined run of ? placeholders built in deleteLogByIdList, so
     * the ids themselves are still passed as bound arguments.
     */
    private final static String DELETE_LOG_BY_IDLIST_SQL_FORMAT = "DELETE  FROM tn_logging WHERE id in  (%s)";


    /**
     * sended gets the same text format as created, so both columns can be compared against cutoffs
     * formatted with FORMAT_CREATED.
     */
    private final static String SET_SEND_LOG_SQL = "UPDATE tn_logging SET sended  = ?  WHERE id =  ?";

    /**
     * Fixed-width, zero-padded fields ordered from year down to second make plain text comparison
     * with < in SQL match time order; for example a month written 09 sorts before 10 only because
     * of the padding. Locale.ENGLISH keeps the digits ASCII, and the time zone is the JVM default
     * one.
     */
    public static final String FORMAT_CREATED = "yyyy-MM-dd HH:mm:ss";

    /**
     * One static monitor shared by every method in this class, so at most one helper works on the
     * database at a time in this process.
     */
    private static final Object LogDBSyncObj = new Object();

    /**
     * ログデータ保持DBに保存する。
     *
     * @param context context
     * @param detail  saveParam
     */
    public static void saveLogData(Context context, String detail) {
        //同期ロック
        synchronized (LogDBSyncObj) {
            // A null context or detail drops the entry silently; nothing is reported.
            if (context == null || detail == null) {
                return;
            }
            PPLoggerLoggingDBHelper dbHelper = null;
            try {
                // A new helper per call; the finally block below closes it whether the insert
                // worked or not.
                dbHelper = new PPLoggerLoggingDBHelper(context);
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                SimpleDateFormat sdf =
                        new SimpleDateFormat(FORMAT_CREATED, Locale.ENGLISH);
                Date date = new Date();

                // created is the current time cut to whole seconds, so two entries saved within
                // the same second get equal created values.
                db.execSQL(INSERT_SQL, new String[]{detail, sdf.format(date)});
            } catch (Exception e) {
                //SQL操作に失敗した場合
                PPLoggerErrorLogTask.generateErrorLog(context,
                        PPLoggerExceptionFactory.generateException(e));
            } finally {
                // Errors from close are swallowed so they cannot hide or replace an insert failure
                // that has already been reported.
                if (dbHelper != null) {
                    try {
                        dbHelper.close();
                    } catch (Exception e) {
                        //SQLのClose操作に失敗
                    }
                }
            }
        }

    }

    /**
     * @param context       context
     * @param detailList    detailList
     * @param createdParam createdParam
     */
    public static void saveLogDataList(
            Context context,
            List<String> detailList,
            Date createdParam) {
        //同期ロック
        synchronized (LogDBSyncObj) {
            // An empty list returns at once without opening the database.
            if (context == null || detailList == null || detailList.size() == 0) {
                return;
            }
            // A null createdParam falls back to now; every row in the batch shares this one value,
            // so three details passed together get three identical created strings.
            Date createdDate = createdParam;
            if(createdDate ==null)
            {
                 createdDate = new Date();
            }
            PPLoggerLoggingDBHelper dbHelper = null;
            try {
                dbHelper = new PPLoggerLoggingDBHelper(context);
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                SimpleDateFormat sdf =
                        new SimpleDateFormat(FORMAT_CREATED, Locale.ENGLISH);
                // The inserts commit together or not at all: if any execSQL throws,
                // setTransactionSuccessful is skipped and endTransaction rolls the whole batch
                // back before the outer catch reports the error.
                db.beginTransaction();
                try {
                    for (String detail : detailList) {
                        db.execSQL(INSERT_SQL,
                                new String[]{detail, sdf.format(createdDate)});
                    }
                    db.setTransactionSuccessful();
                } finally {
                    // endTransaction must run before the helper is closed in the outer finally,
                    // which is why it sits in its own inner finally.
                    db.endTransaction();
                }
            } catch (Exception e) {
                //SQL操作に失敗した場合
                PPLoggerErrorLogTask.generateErrorLog(context,
                        PPLoggerExceptionFactory.generateException(e));
            } finally {
                if (dbHelper != null) {
                    try {
                        dbHelper.close();
                    } catch (Exception e) {
                        //SQLのClose操作に失敗
                    }
                }
            }
        }
    }

    /**
     * get the Records that have not been sent
     *
     * @param context     context
     * @param sendUntil field
     * @return list of id and detail
     */
    public static List<Pair<Long, String>> getLogFirstSend(
            Context context,
            Date sendUntil) {
        //同期ロック
        synchronized (LogDBSyncObj) {
            // Returns null (not an empty list) when either argument is null.
            if (context == null || sendUntil == null) {
                return null;
            }
            PPLoggerLoggingDBHelper dbHelper = null;
            Cursor cursorResult = null;
            // Stays null if opening the database or running the query throws, so the caller gets
            // null. A failure while reading rows returns the rows collected so far.
            List<Pair<Long, String>> lstResult = null;
            try {
                dbHelper = new PPLoggerLoggingDBHelper(context);
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                String sql = SELECT_FIRST_LOG_SQL;
                // The query has no placeholders, so an empty argument array is passed.
                cursorResult = db.rawQuery(sql, new String[]{});
                lstResult = new ArrayList<Pair<Long, String>>();
                // moveToFirst is false for an empty result, so the method returns an empty list in
                // that case.
                if (cursorResult.moveToFirst()) {
                    do {
                        // Columns are looked up by name, so the order of columns in the SELECT
                        // does not matter.
                        long intLogID = cursorResult.getLong(cursorResult
                                .getColumnIndex("id"));
                        String strLogDetail = cursorResult
                                .getString(cursorResult
                                        .getColumnIndex("detail"));
                        lstResult.add(new Pair<Long, String>(intLogID, strLogDetail));
                    } while (cursorResult.moveToNext());
                }
            } catch (Exception e) {
                //SQL操作に失敗した場合
                PPLoggerErrorLogTask.generateErrorLog(context,
                        PPLoggerExceptionFactory.generateException(e));
            } finally {
                if (cursorResult != null) {
                    try {
                        cursorResult.close();
                    } catch (Exception e) {
                        //SQLのClose操作に失敗
                    }
                }
                if (dbHelper != null) {
                    try {
                        dbHelper.close();
                    } catch (Exception e) {
                        //SQLのClose操作に失敗
                    }
                }
            }
            return lstResult;
        }
    }


    /**
     * get the Records that have been sent before the date
     *
     * @param context                context
     * @param deletDateExclusiveEnd field
     * @return list of id and detail
     */
    public static List<Pair<Long, String>> getLogSendedBeforeDate(
            Context context,
            Date deletDateExclusiveEnd) {
        // This check runs before taking the lock; it touches no shared state.
        if (context == null || deletDateExclusiveEnd == null) {
            return null;
        }
        //同期ロック
        synchronized (LogDBSyncObj) {
            PPLoggerLoggingDBHelper dbHelper = null;
            Cursor cursorResult = null;
            List<Pair<Long, String>> lstResult = null;
            try {
                dbHelper = new PPLoggerLoggingDBHelper(context);
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                String sql = SELECT_SENDED_BEFORE_DATE_SQL;
                SimpleDateFormat sdf =
                        new SimpleDateFormat(FORMAT_CREATED, Locale.ENGLISH);
                // The cutoff is formatted like sended, so the comparison is exclusive: a row sent
                // in the same second as the cutoff is not returned.
                cursorResult = db.rawQuery(sql, new String[]{sdf.format(deletDateExclusiveEnd)});
                lstResult = new ArrayList<Pair<Long, String>>();
                if (cursorResult.moveToFirst()) {
                    do {
                        long intLogID = cursorResult.getLong(cursorResult
                                .getColumnIndex("id"));
                        String strLogDetail = cursorResult
                                .getString(cursorResult
                                        .getColumnIndex("detail"));
                        lstResult.add(new Pair<Long, String>(intLogID, strLogDetail));
                    } while (cursorResult.moveToNext());
                }
            } catch (Exception e) {
                //SQL操作に失敗した場合
                PPLoggerErrorLogTask.generateErrorLog(context,
                        PPLoggerExceptionFactory.generateException(e));
            } finally {
                if (cursorResult != null) {
                    try {
                        cursorResult.close();
                    } catch (Exception e) {
                        //SQLのClose操作に失敗
                    }
                }
                if (dbHelper != null) {
                    try {
                        dbHelper.close();
                    } catch (Exception e) {
                        //SQLのClose操作に失敗
                    }
                }
            }
            return lstResult;
        }
    }

    /**
     * get all Records created before the date
     *
     * @param context                context
     * @param deletDateExclusiveEnd field
     * @return list of id and detail
     */
    public static List<Pair<Long, String>> getAllLogBeforeDate(
            Context context,
            Date deletDateExclusiveEnd) {
        if (context == null || deletDateExclusiveEnd == null) {
            return null;
        }
        // Formatting the cutoff needs no database access, so it is done before entering the lock.
        SimpleDateFormat sdf =
                new SimpleDateFormat(FORMAT_CREATED, Locale.ENGLISH);
        String createdBefore = sdf.format(deletDateExclusiveEnd);
        //同期ロック
        synchronized (LogDBSyncObj) {
            PPLoggerLoggingDBHelper dbHelper = null;
            Cursor cursorResult = null;
            List<Pair<Long, String>> lstResult = null;
            try {
                dbHelper = new PPLoggerLoggingDBHelper(context);
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                String sql = SELECT_ALL_LOG_BEFORE_DATE_SQL;
                // Matches on created only, so both sent and unsent rows older than the cutoff are
                // returned.
                cursorResult = db.rawQuery(sql, new String[]{createdBefore});
                lstResult = new ArrayList<Pair<Long, String>>();
                if (cursorResult.moveToFirst()) {
                    do {
                        long intLogID = cursorResult.getLong(cursorResult
                                .getColumnIndex("id"));
                        String strLogDetail = cursorResult
                                .getString(cursorResult
                                        .getColumnIndex("detail"));
                        lstResult.add(new Pair<Long, String>(intLogID, strLogDetail));
                    } while (cursorResult.moveToNext());
                }
            } catch (Exception e) {
                //SQL操作に失敗した場合
                PPLoggerErrorLogTask.generateErrorLog(context,
                        PPLoggerExceptionFactory.generateException(e));
            } finally {
                if (cursorResult != null) {
                    try {
                        cursorResult.close();
                    } catch (Exception e) {
                        //SQLのClose操作に失敗
                    }
                }
                if (dbHelper != null) {
                    try {
                        dbHelper.close();
                    } catch (Exception e) {
                        //SQLのClose操作に失敗
                    }
                }
            }
            return lstResult;
        }
    }

    /**
     * Delete the log Record
     *
     * @param context
     * @param created field
     */
    public static void deleteLogBeforeDate(
            Context context,
            Date created) {
        //同期ロック
        synchronized (LogDBSyncObj) {
            // Null arguments make this a no-op, and no error is reported.
            if (context == null || created == null) {
                return;
            }
            PPLoggerLoggingDBHelper dbHelper = null;

            SimpleDateFormat sdf =
                    new SimpleDateFormat(FORMAT_CREATED, Locale.ENGLISH);
            try {
                dbHelper = new PPLoggerLoggingDBHelper(context);
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                // Strict < on created: a row created in exactly the cutoff second is kept.
                db.execSQL(DELETE_LOG_BEFORE_DATE_SQL, new String[]{sdf.format(created)});
            } catch (Exception e) {
                //SQL操作に失敗した場合
                PPLoggerErrorLogTask.generateErrorLog(context,
                        PPLoggerExceptionFactory.generateException(e));
            } finally {
                if (dbHelper != null) {
                    try {
                        dbHelper.close();
                    } catch (Exception e) {
                        //SQLのClose操作に失敗
                    }
                }
            }
        }
    }

    /**
     * Delete the log Record
     *
     * @param context
     * @param logID   field
     */
    public static void deleteLogById(
            Context context,
            long logID) {
        //同期ロック
        synchronized (LogDBSyncObj) {
            // Ids of zero or below are ignored without touching the database.
            if (context == null || logID <= 0) {
                return;
            }
            PPLoggerLoggingDBHelper dbHelper = null;
            try {
                dbHelper = new PPLoggerLoggingDBHelper(context);
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                // A missing id deletes nothing and raises no error.
                db.execSQL(DELETE_LOG_BY_ID_SQL, new String[]{String.valueOf(logID)});
            } catch (Exception e) {
                //SQL操作に失敗した場合
                PPLoggerErrorLogTask.generateErrorLog(context,
                        PPLoggerExceptionFactory.generateException(e));
            } finally {
                if (dbHelper != null) {
                    try {
                        dbHelper.close();
                    } catch (Exception e) {
                        //SQLのClose操作に失敗
                    }
                }
            }
        }
    }

    /**
     * Delete the log Record
     *
     * @param context
     * @param logIDList field
     */
    public static void deleteLogByIdList(
            Context context,
            List<Long> logIDList) {
        // An empty list returns early, which also avoids building the SQL "id in ()" with no
        // values.
        if (context == null || logIDList == null || logIDList.size() == 0) {
            return;
        }
        // One placeholder per id; for three ids the joined text is "?,?,?" and the statement
        // becomes "... WHERE id in  (?,?,?)".
        final String[] questionMarks = new String[logIDList.size()];
        Arrays.fill(questionMarks, "?");
        String sqlSub = TextUtils.join(",", questionMarks);
        //同期ロック
        synchronized (LogDBSyncObj) {

            PPLoggerLoggingDBHelper dbHelper = null;
            try {
                dbHelper = new PPLoggerLoggingDBHelper(context);
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                String sql = String.format(DELETE_LOG_BY_IDLIST_SQL_FORMAT, sqlSub);
                // The Long array is passed as bound arguments in list order, one for each
                // placeholder. A list longer than SQLite's host-parameter limit makes execSQL
                // throw, and that failure is reported like any other.
                db.execSQL(sql, logIDList.toArray(new Long[logIDList.size()]));
            } catch (Exception e) {
                //SQL操作に失敗した場合
                PPLoggerErrorLogTask.generateErrorLog(context,
                        PPLoggerExceptionFactory.generateException(e));
            } finally {
                if (dbHelper != null) {
                    try {
                        dbHelper.close();
                    } catch (Exception e) {
                        //SQLのClose操作に失敗
                    }
                }
            }
        }
    }

    /**
     * Delete the log Record
     *
     * @param context   context
     * @param cType param
     */
    public static void deleteOldestLogOfCpType(
            Context context,
            final String cType) throws Exception {
        //同期ロック
        synchronized (LogDBSyncObj) {
            // A null or empty type returns without deleting anything.
            if (context == null || TextUtils.isEmpty(cType)) {
                return;
            }
            PPLoggerLoggingDBHelper dbHelper = null;

            // Unlike most methods here there is no catch: SQL errors and close errors both reach
            // the caller, which is why the method declares throws Exception.
            try {
                dbHelper = new PPLoggerLoggingDBHelper(context);
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                // The subquery picks the single row with the smallest id whose detail contains
                // "cp_type=<type>&", so at most one row goes per call. For type "a", a detail
                // containing "cp_type=a&" matches but one containing "cp_type=ab&" does not.
                db.execSQL(DELETE_OLDEST_LOG_OF_CP_TYPE, new String[]{cType});
            } finally {
                if (dbHelper != null) {
                    dbHelper.close();
                }

            }
        }
    }

    /**
     * @param cType param
     * @return number of records of the cp_type
     * @throws Exception
     */
    public static int getLogCountOfLogCpType(
            Context context,
            final String cType) throws Exception {

        // Exceptions are not caught here, so a failed query reaches the caller instead of
        // returning 0.
        synchronized (LogDBSyncObj) {
            // A null context or empty type counts as zero rows.
            if (context == null || TextUtils.isEmpty(cType)) {
                return 0;
            }
            // Every matching row is loaded into this list and the count is the list size; id and
            // detail are read for each row even though only the number is returned.
            List<Pair<Long, String>> lstLogData = new ArrayList<>();
            Cursor cursorResult = null;
            PPLoggerLoggingDBHelper dbHelper = null;

            try {

                dbHelper = new PPLoggerLoggingDBHelper(context);
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                // The pattern has "&" after the type, so it matches the same rows as the
                // delete-oldest pattern and not longer values that start with the type.
                cursorResult = db.rawQuery(SELECT_ALL_LOG_WITH_TYPE_SQL, new String[]{cType});
                // A null cursor or an empty result leaves the list empty, giving a count of 0.
                if (cursorResult != null && cursorResult.moveToFirst()) {
                    do {
                        long intLogID = cursorResult.getLong(cursorResult
                                .getColumnIndex("id"));
                        String strLogDetail = cursorResult
                                .getString(cursorResult
                                        .getColumnIndex("detail"));
                        lstLogData.add(new Pair<>(intLogID, strLogDetail));
                    } while (cursorResult.moveToNext());
                }
            } finally {
                if (cursorResult != null) {
                    cursorResult.close();
                }
                if (dbHelper != null) {
                    dbHelper.close();
                }

            }
            // The count covers only rows matching the "cp_type=<type>&" pattern, the same rows
            // deleteOldestLogOfCpType chooses from.
            return lstLogData.size();
        }
    }
    /**
     * @param context context
     * @param sendTime sendTime
     * @param LogID    LogID
     */
    public static void setSendTimeById(
            Context context,
            Date sendTime,
            long LogID) {

        synchronized (LogDBSyncObj) {
            // A null sendTime, null context or non-positive id leaves the row unchanged.
            if (context == null || LogID <= 0 || sendTime == null) {
                return;
            }
            PPLoggerLoggingDBHelper dbHelper = null;
            try {
                dbHelper = new PPLoggerLoggingDBHelper(context);
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                SimpleDateFormat sdf =
                        new SimpleDateFormat(FORMAT_CREATED, Locale.ENGLISH);
                // Once sended is set, the row no longer appears in getLogFirstSend. It is returned
                // by getLogSendedBeforeDate for any cutoff later than sendTime's second.
                db.execSQL(SET_SEND_LOG_SQL,
                        new String[]{sdf.format(sendTime), String.valueOf(LogID)});
            } catch (Exception e) {
                //SQL操作に失敗した場合
                PPLoggerErrorLogTask.generateErrorLog(context,
                        PPLoggerExceptionFactory.generateException(e));
            } finally {
                if (dbHelper != null) {
                    try {
                        dbHelper.close();
                    } catch (Exception e) {
                        //SQLのClose操作に失敗
                    }
                }
            }
        }
    }

}
