/*
 * Keeps outgoing log records in the send_log_data table, each with a log text, a type and a fault
 * count. Records are added one at a time, read back in full or filtered by type, and counted by
 * type. A row's fault count can be raised in SQL. Rows are removed by id, as the oldest of a type,
 * or when they are both old enough and have failed often enough. The table name and SQL prefixes
 * come from AbstractDao as the constructor sets it up, and every method opens and closes its own
 * statement or cursor in finally and rethrows any exception unchanged.
 */
package jp.evvetro.android.obfuscated.geoarea;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import jp.evvetro.android.obfuscated.model.Record;

public final class SendLogDao extends AbstractDao {

    public SendLogDao(SQLiteDatabase database) {
        // getTableName and the AbstractDao SQL prefix helpers use the table name given here for
        // every query in this class.
        super(database, "send_log_data");
    }

    /**
     * Adds one to the fault count of row id. If no row has that id, nothing changes and no error is
     * raised.
     */
    public final void incrementFaultCount(long id) {
        // The increment happens inside SQL, so Java never reads and writes the value back; a row
        // at 2 becomes 3. The id goes into the SQL text as a quoted literal rather than being
        // bound as a parameter.
        StringBuilder sql = new StringBuilder(updateSql()).append(" SET ").append("_send_log_fault_count").append("=").append("_send_log_fault_count").append("+ 1").append(" WHERE ").append("_id").append(" = '").append(id).append("';");
        SQLiteStatement statement = null;
        try {
            try {
                statement = getDatabase().compileStatement(sql.toString());
                statement.execute();
            } catch (Exception e) {
                throw e;
            }
        } finally {
            // Closing in finally releases the compiled statement whether execute succeeded or
            // threw.
            if (statement != null) {
                statement.close();
            }
        }
    }

    /**
     * A row is deleted only when it is both at or before the cutoff and has failed at least
     * minFaultCount times. Rows meeting just one of the two conditions stay.
     */
    public final void deleteExpiredLogs(String cutoff, int minFaultCount) {
        // minFaultCount goes into the SQL as an integer literal, while the cutoff is bound to the
        // single placeholder. With minFaultCount 3, a row created at or before the cutoff with
        // fault count 3 is deleted; one with count 2 stays.
        StringBuilder sql = new StringBuilder(deleteFromSql()).append(" WHERE ").append("_created").append(" <= ?").append(" AND ").append("_send_log_fault_count").append(" >= ").append(minFaultCount).append(";");
        SQLiteStatement statement = null;
        try {
            try {
                statement = getDatabase().compileStatement(sql.toString());
                // _created is compared against bound text, so the cutoff must use the stored
                // format and order correctly as text. A null cutoff is bound as the text "null".
                statement.bindString(1, String.valueOf(cutoff));
                statement.execute();
            } catch (Exception e) {
                throw e;
            }
        } finally {
            if (statement != null) {
                statement.close();
            }
        }
    }

    /**
     * Only the log text, type and fault count are written. Any id on the record is ignored, and
     * this method supplies neither _id nor _created. The class's canonical name is passed to
     * insert along with the values.
     */
    public final void insertLog(Record record) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("_send_log", record.sendLog);
        contentValues.put("_send_log_type", record.sendLogType);
        contentValues.put("_send_log_fault_count", Integer.valueOf(record.faultCount));
        insert(contentValues, getClass().getCanonicalName());
    }

    /**
     * A null or empty type selects every row; otherwise only rows of that type match.
     * sqlEscapeString quotes the value and doubles any embedded single quote. The fault count is
     * not among the selected columns.
     */
    private String buildSelectSql(String type) {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT ");
        sb.append("_id");
        sb.append(",");
        sb.append("_send_log");
        sb.append(",");
        sb.append("_send_log_type");
        sb.append(" FROM ");
        sb.append(getTableName());
        if (!TextUtils.isEmpty(type)) {
            sb.append(" WHERE ");
            sb.append("_send_log_type");
            sb.append("=");
            sb.append(DatabaseUtils.sqlEscapeString(type));
        }
        sb.append(";");
        return sb.toString();
    }

    /**
     * Returns an empty list, not null, when the table has no rows, because moveToFirst then fails
     * and the loop is skipped. Unlike getLogsByType it also fills faultCount, reading the columns
     * that selectAllSql returns by name.
     */
    public final ArrayList<Record> getAllLogs() {
        String sql = selectAllSql() + ";";
        ArrayList<Record> records = new ArrayList<>();
        Cursor cursor = null;
        try {
            try {
                cursor = rawQuery(sql);
                if (cursor.moveToFirst()) {
                    int count = cursor.getCount();
                    if (count == 0) {
                        return null;
                    }
                    // The loop runs getCount times and steps with moveToNext, so it visits each
                    // row once, starting from the first.
                    for (int i = 0; i < count; i++) {
                        Record record = new Record();
                        // _id is read with getInt, so the record holds it as an int.
                        record.id = cursor.getInt(cursor.getColumnIndex("_id"));
                        record.sendLog = cursor.getString(cursor.getColumnIndex("_send_log"));
                        record.sendLogType = cursor.getString(cursor.getColumnIndex("_send_log_type"));
                        record.faultCount = cursor.getInt(cursor.getColumnIndex("_send_log_fault_count"));
                        records.add(record);
                        cursor.moveToNext();
                    }
                }
                return records;
            } catch (Exception e) {
                throw e;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns null rather than an empty list when nothing matches, so callers must check for null.
     * This method leaves faultCount unset on the records because buildSelectSql does not select
     * that column.
     */
    public final List<Record> getLogsByType(String type) {
        String sql = buildSelectSql(type);
        Cursor cursor = null;
        try {
            try {
                cursor = rawQuery(sql);
                if (!cursor.moveToFirst()) {
                    return null;
                }
                int count = cursor.getCount();
                if (count == 0) {
                    return null;
                }
                List<Record> records = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    Record record = new Record();
                    record.id = cursor.getInt(cursor.getColumnIndex("_id"));
                    record.sendLog = cursor.getString(cursor.getColumnIndex("_send_log"));
                    record.sendLogType = cursor.getString(cursor.getColumnIndex("_send_log_type"));
                    records.add(record);
                    cursor.moveToNext();
                }
                return records;
            } catch (Exception e) {
                throw e;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The id is bound with bindLong; if no row has that id, the delete changes nothing and raises
     * no error.
     */
    public final void deleteById(long id) {
        StringBuilder sql = new StringBuilder(deleteFromSql()).append(" WHERE ").append("_id").append(" = ?;");
        SQLiteStatement statement = null;
        try {
            try {
                statement = getDatabase().compileStatement(sql.toString());
                statement.bindLong(1, id);
                statement.execute();
            } catch (Exception e) {
                throw e;
            }
        } finally {
            if (statement != null) {
                statement.close();
            }
        }
    }

    /**
     * Counts by running the same SELECT as getLogsByType and taking the cursor's row count, so a
     * null or empty type counts every row. An empty result gives 0.
     */
    public final int countByType(String type) {
        String sql = buildSelectSql(type);
        Cursor cursor = null;
        try {
            try {
                cursor = rawQuery(sql);
                return cursor.moveToFirst() ? cursor.getCount() : 0;
            } catch (Exception e) {
                throw e;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The subquery picks the one _id of that type with the smallest _created, and the outer delete
     * removes it, so each call deletes at most one row. Unlike buildSelectSql, this method does
     * not treat an empty type as all types; it binds the empty type and compares it as a value.
     */
    public final void deleteOldestByType(String type) {
        StringBuilder sql = new StringBuilder(deleteFromSql()).append(" WHERE ").append("_id").append(" IN (SELECT ").append("_id").append(" FROM ").append(getTableName()).append(" WHERE ").append("_send_log_type").append(" = ? ORDER BY ").append("_created").append(" ASC LIMIT 1);");
        try {
            // execSQL binds type to the placeholder, so quotes inside it need no escaping.
            getDatabase().execSQL(sql.toString(), new String[]{type});
        } catch (Exception e) {
            throw e;
        }
    }
}
