/*
 * Wraps single SendLogDao calls on SendLogDatabase for Record rows. Every method runs its DAO call
 * inside a RetryTask's execute. Execute takes a readable or writable connection from the helper
 * and closes it in finally, so no two calls share an open connection. Exceptions are logged and
 * rethrown out of execute, except in removeKey, which has no catch. Results come back as Object
 * from executeWithRetry and are cast. A null Boolean or count becomes false or 0.
 */
package jp.evvetro.android.obfuscated.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.List;

import jp.evvetro.android.obfuscated.database.SendLogDatabase;
import jp.evvetro.android.obfuscated.geoarea.SendLogDao;
import jp.evvetro.android.obfuscated.model.Record;
import jp.evvetro.android.obfuscated.retry.RetryTask;
import jp.evvetro.android.obfuscated.util.Logger;

public class RecordStore {

    /**
     * There is no null-context guard here, so context goes straight to getInstance. A missing
     * helper yields null. A DAO exception is logged and rethrown, and finally still closes the
     * connection.
     */
    public static List<Record> loadAll(Context context) {
        return (List<Record>) new RetryTask() {
            @Override
            public final Object execute() throws Exception {
                // The list is assigned inside try, so the close in finally has run before the list
                // is returned.
                List<Record> list;
                SQLiteDatabase db = null;
                try {
                    SendLogDatabase helper = SendLogDatabase.getInstance(context);
                    if (helper == null) {
                        return null;
                    }
                    db = helper.getReadableDatabase();
                    SendLogDao dao = new SendLogDao(db);
                    list = dao.getAllLogs();
                } catch (Exception e) {
                    Logger.e();
                    throw e;
                } finally {
                    if (db != null) {
                        db.close();
                    }
                }
                return list;
            }
        }.executeWithRetry(context);
    }

    /**
     * Follows the same flow as loadAll, but filters through getLogsByType. The type is passed
     * unchecked, so null or empty handling rests with the DAO.
     */
    public static List<Record> loadByKey(Context context, final String type) {
        return (List<Record>) new RetryTask() {
            @Override
            public final Object execute() throws Exception {
                List<Record> list;
                SQLiteDatabase db = null;
                try {
                    SendLogDatabase helper = SendLogDatabase.getInstance(context);
                    if (helper == null) {
                        return null;
                    }
                    db = helper.getReadableDatabase();
                    SendLogDao dao = new SendLogDao(db);
                    list = dao.getLogsByType(type);
                } catch (Exception e) {
                    Logger.e();
                    throw e;
                } finally {
                    if (db != null) {
                        db.close();
                    }
                }
                return list;
            }
        }.executeWithRetry(context);
    }

    /**
     * Nothing is returned, so the caller cannot tell a missing helper from a completed insert.
     * Failures are logged with Logger.d rather than Logger.e before being rethrown.
     */
    public static void saveRecord(Context context, final Record record) {
        new RetryTask() {
            @Override
            public final Object execute() throws Exception {
                SQLiteDatabase db = null;
                try {
                    SendLogDatabase helper = SendLogDatabase.getInstance(context);
                    if (helper == null) {
                        return null;
                    }
                    db = helper.getWritableDatabase();
                    SendLogDao dao = new SendLogDao(db);
                    dao.insertLog(record);
                } catch (Exception e) {
                    Logger.d();
                    throw e;
                } finally {
                    if (db != null) {
                        db.close();
                    }
                }
                return null;
            }
        }.executeWithRetry(context);
    }

    /**
     * The DAO call made here is incrementFaultCount(id), not deleteById. The method that calls
     * SendLogDao.deleteById is removeRecord.
     */
    public static boolean deleteById(Context context, final long id) {
        Boolean ret = (Boolean) new RetryTask() {
            @Override
            public final Object execute() throws Exception {
                SQLiteDatabase db = null;
                try {
                    SendLogDatabase helper = SendLogDatabase.getInstance(context);
                    if (helper == null) {
                        return false;
                    }
                    db = helper.getWritableDatabase();
                    SendLogDao dao = new SendLogDao(db);
                    dao.incrementFaultCount(id);
                } catch (Exception e) {
                    RecordStore.class.getSimpleName();
                    Logger.e();
                    throw e;
                } finally {
                    if (db != null) {
                        db.close();
                    }
                }
                return true;
            }
        }.executeWithRetry(context);
        // Returns true only when execute finished the DAO call. A missing helper gives false, and
        // so does a null task result.
        return ret != null && ret;
    }

    /**
     * Returns true once deleteExpiredLogs(cutoff, pruneSize) completes, and false when no helper
     * exists.
     */
    public static boolean pruneKeeping(Context context, final String cutoff, final int pruneSize) {
        Boolean ret = (Boolean) new RetryTask() {
            @Override
            public final Object execute() throws Exception {
                SQLiteDatabase db = null;
                try {
                    SendLogDatabase helper = SendLogDatabase.getInstance(context);
                    if (helper == null) {
                        return false;
                    }
                    db = helper.getWritableDatabase();
                    SendLogDao dao = new SendLogDao(db);
                    // cutoff and pruneSize pass through unchanged, and deleteExpiredLogs sets
                    // their meaning and any bounds.
                    dao.deleteExpiredLogs(cutoff, pruneSize);
                } catch (Exception e) {
                    RecordStore.class.getSimpleName();
                    Logger.e();
                    throw e;
                } finally {
                    if (db != null) {
                        db.close();
                    }
                }
                return true;
            }
        }.executeWithRetry(context);
        return ret != null && ret;
    }


    /**
     * A null context returns 0 up front, and a missing helper also gives 0. Otherwise the count
     * comes from countByType, boxed as an Integer by the task and unboxed below.
     */
    public static int countByKey(Context context, final String type) throws Exception {
        if (context == null) {
            return 0;
        }
        Integer count = (Integer) new RetryTask() {
            @Override
            public final Object execute() throws Exception {
                SQLiteDatabase db = null;
                try {
                    SendLogDatabase helper = SendLogDatabase.getInstance(context);
                    if (helper == null) {
                        return 0;
                    }
                    db = helper.getReadableDatabase();
                    SendLogDao dao = new SendLogDao(db);
                    return dao.countByType(type);
                } catch (Exception e) {
                    Logger.e();
                    throw e;
                } finally {
                    if (db != null) {
                        db.close();
                    }
                }
            }
        }.executeWithRetry(context);
        // This check guards the unboxing, because returning a null Integer as an int would throw
        // NullPointerException.
        if (count != null) {
            return count;
        } else {
            return 0;
        }
    }

    /**
     * Calls SendLogDao.deleteById for the id. Returns true once that call completes, and false for
     * a missing helper or a null task result.
     */
    public static boolean removeRecord(Context context, final long id) {


        Boolean ret = (Boolean) new RetryTask() {
            @Override
            public final Object execute() throws Exception {
                SQLiteDatabase db = null;
                try {
                    SendLogDatabase helper = SendLogDatabase.getInstance(context);
                    if (helper == null) {
                        return false;
                    }
                    db = helper.getWritableDatabase();
                    SendLogDao dao = new SendLogDao(db);
                    dao.deleteById(id);
                } catch (Exception e) {
                    Logger.e();
                    throw e;
                } finally {
                    if (db != null) {
                        db.close();
                    }
                }
                return true;
            }
        }.executeWithRetry(context);
        return ret != null && ret;
    }


    /**
     * A null context or a null or empty type returns false before any database work, since
     * TextUtils.isEmpty covers both null and empty.
     */
    public static boolean removeKey(final Context context, final String type) throws Exception {
        if (context == null || TextUtils.isEmpty(type)) {
            return false;
        }
        Boolean b = (Boolean) new RetryTask() {
            @Override
            public final Object execute() throws Exception {
                SQLiteDatabase db = null;
                try {
                    SendLogDatabase helper = SendLogDatabase.getInstance(context);
                    if (helper == null) {
                        return false;
                    }
                    db = helper.getWritableDatabase();

                    SendLogDao dao = new SendLogDao(db);
                    // deleteOldestByType decides which rows of this type are removed; this method
                    // only reports that the call returned.
                    dao.deleteOldestByType(type);
                } finally {
                    if (db != null) {
                        db.close();
                    }
                }
                return true;
            }
        }.executeWithRetry(context);
        return (b != null && b);
    }

}
