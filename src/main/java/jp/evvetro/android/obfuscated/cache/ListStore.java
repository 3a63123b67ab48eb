/*
 * Reads and writes Item rows through SessionDao on the database that SessionDatabase.getInstance
 * provides. Each method builds a one-off RetryTask. Its execute opens a connection, makes one DAO
 * call, and logs and rethrows any exception. It closes the connection in finally, so no connection
 * stays open between calls. The caller gets the result of executeWithRetry, cast back from Object.
 */
package jp.evvetro.android.obfuscated.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import java.util.List;

import jp.evvetro.android.obfuscated.database.SessionDatabase;
import jp.evvetro.android.obfuscated.geoarea.SessionDao;
import jp.evvetro.android.obfuscated.model.Item;
import jp.evvetro.android.obfuscated.retry.RetryTask;
import jp.evvetro.android.obfuscated.util.Logger;

public final class ListStore {

    /**
     * Returns null for a null context before any database work. It also returns null when
     * getInstance gives no helper. Otherwise it returns the list from getAllSessions.
     */
    public static List<Item> loadAll(Context context) {
        if (context == null) {
            return null;
        }
        return (List<Item>) new RetryTask() {
            @Override
            public final Object execute() {
                SQLiteDatabase db = null;
                try {
                    SessionDatabase helper = SessionDatabase.getInstance(context);
                    if (helper == null) {
                        return null;
                    }
                    db = helper.getReadableDatabase();
                    SessionDao dao = new SessionDao(db);
                    return dao.getAllSessions();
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
    }

    /**
     * Each pair goes to saveSessions unchanged, and the Boolean's meaning is set there. An empty
     * list returns true without touching the database, while a null context or list returns false.
     */
    public static boolean applyChanges(final Context context, final List<Pair<Boolean, Item>> deltas) {
        if (context == null || deltas == null) {
            return false;
        }
        if (deltas.size() == 0) {
            return true;
        }

        Boolean ret = (Boolean) new RetryTask() {
            @Override
            public final Object execute() {
                SQLiteDatabase db = null;
                try {
                    SessionDatabase helper = SessionDatabase.getInstance(context);
                    if (helper == null) {
                        return false;
                    }
                    db = helper.getWritableDatabase();
                    SessionDao dao = new SessionDao(db);
                    dao.saveSessions(deltas);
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
        // A null task result counts as failure, so only an explicit true from execute reaches the
        // caller.
        return ret != null && ret;
    }
}
