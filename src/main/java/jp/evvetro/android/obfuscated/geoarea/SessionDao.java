/*
 * Mirrors session Item objects into the session_data table. saveSessions applies a batch of
 * changes in one transaction. Each pair's Boolean chooses between writing the item over any
 * conflicting row (true) and deleting the row that matches its tag flag, type and type key
 * (false). getAllSessions reads every row back into Items. The related type key list is stored as
 * one comma-joined string and split again on read, so a key must not contain a comma if it is to
 * come back unchanged.
 */
package jp.evvetro.android.obfuscated.geoarea;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.evvetro.android.obfuscated.model.Item;

public final class SessionDao extends AbstractDao {

    public SessionDao(SQLiteDatabase database) {
        super(database, "session_data");
    }

    /**
     * Entries with a null pair, flag, item or type key are skipped silently. All changes commit
     * together or not at all: a failure skips setTransactionSuccessful, so the endTransaction in
     * the catch rolls back before the error is rethrown.
     */
    public final void saveSessions(List<Pair<Boolean, Item>> list) {
        SQLiteDatabase database = getDatabase();
        database.beginTransaction();
        try {
            try {
                for (Pair<Boolean, Item> pair : list) {
                    if (pair != null && pair.first != null && pair.second != null && pair.second.typeKey != null) {
                        if (pair.first.booleanValue()) {
                            ContentValues contentValues = new ContentValues();
                            // The flag is stored as 1 or 0, the same encoding that the delete
                            // arguments and the == 1 test in getAllSessions rely on.
                            contentValues.put("_tag_flag", Integer.valueOf(pair.second.tagFlag ? 1 : 0));
                            contentValues.put("_type", Integer.valueOf(pair.second.type));
                            contentValues.put("_type_key", pair.second.typeKey);
                            // A null session id is stored as an empty string, so it reads back as
                            // empty rather than null.
                            contentValues.put("_session_id", pair.second.sessionId != null ? pair.second.sessionId : "");
                            contentValues.put("_start_time", pair.second.startTime);
                            contentValues.put("_last_update_time", pair.second.lastUpdateTime);
                            // For example, keys a and b are stored as a,b. A null list and an
                            // empty list are both stored as an empty string, which getAllSessions
                            // turns back into an unset list.
                            contentValues.put("_relat_type_key_list", pair.second.relatTypeKeyList != null ? TextUtils.join(",", pair.second.relatTypeKeyList) : "");
                            // A row that conflicts on a unique constraint is removed and this one
                            // inserted in its place.
                            database.insertWithOnConflict(getTableName(), null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
                        } else {
                            database.delete(getTableName(), "_tag_flag = ? AND _type = ? AND _type_key = ?", new String[]{pair.second.tagFlag ? "1" : "0", String.valueOf(pair.second.type), pair.second.typeKey});
                        }
                    }
                }
                database.setTransactionSuccessful();
                // Calling endTransaction after setTransactionSuccessful commits the changes.
                if (database != null && database.inTransaction()) {
                    database.endTransaction();
                }
            } catch (Exception e) {
                throw e;
            }
        } catch (Throwable th) {
            if (database != null && database.inTransaction()) {
                database.endTransaction();
            }
            throw th;
        }
    }

    /**
     * Returns an empty list, never null, when the table is empty. The query selects all columns
     * with no filter or ordering.
     */
    public final List<Item> getAllSessions() {
        List<Item> items = new ArrayList<>();
        Cursor cursor = null;
        try {
            try {
                cursor = getDatabase().query(getTableName(), null, null, null, null, null, null);
                if (cursor.moveToFirst()) {
                    do {
                        Item item = new Item();
                        item.sessionId = cursor.getString(cursor.getColumnIndex("_session_id"));
                        item.type = cursor.getInt(cursor.getColumnIndex("_type"));
                        item.typeKey = cursor.getString(cursor.getColumnIndex("_type_key"));
                        item.tagFlag = cursor.getInt(cursor.getColumnIndex("_tag_flag")) == 1;
                        item.startTime = cursor.getString(cursor.getColumnIndex("_start_time"));
                        item.lastUpdateTime = cursor.getString(cursor.getColumnIndex("_last_update_time"));
                        String relatTypeKeys = cursor.getString(cursor.getColumnIndex("_relat_type_key_list"));
                        if (relatTypeKeys != null && !"".equals(relatTypeKeys)) {
                            // For example, a,b becomes a list of a and b. The split result is
                            // copied into an ArrayList so callers can add to or remove from it.
                            item.relatTypeKeyList = new ArrayList<>(Arrays.asList(relatTypeKeys.split(",")));
                        }
                        items.add(item);
                    } while (cursor.moveToNext());
                }
                return items;
            } catch (Exception e) {
                throw e;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
