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

/**
 * Data access for the send_log_data table. Each row is one queued log entry with a type and a
 * count of failed sends.
 */
public final class SendLogDao extends AbstractDao {

    public SendLogDao(SQLiteDatabase sQLiteDatabase) {
        super(sQLiteDatabase, "send_log_data");
    }

    /**
     * Adds one to the fault count of row j. If no row has that id, nothing changes and no error is
     * raised.
     */
    public final void incrementFaultCount(long j) {
        StringBuilder sbAppend = new StringBuilder(updateSql()).append(" SET ").append("_send_log_fault_count").append("=").append("_send_log_fault_count").append("+ 1").append(" WHERE ").append("_id").append(" = '").append(j).append("';");
        SQLiteStatement sQLiteStatementCompileStatement = null;
        try {
            try {
                sQLiteStatementCompileStatement = getDatabase().compileStatement(sbAppend.toString());
                sQLiteStatementCompileStatement.execute();
            } catch (Exception e) {
                throw e;
            }
        } finally {
            if (sQLiteStatementCompileStatement != null) {
                sQLiteStatementCompileStatement.close();
            }
        }
    }

    /**
     * A row is deleted only when it is both at or before the cutoff str and has failed at least i
     * times. Rows meeting just one of the two conditions stay.
     */
    public final void deleteExpiredLogs(String str, int i) {
        StringBuilder sbAppend = new StringBuilder(deleteFromSql()).append(" WHERE ").append("_created").append(" <= ?").append(" AND ").append("_send_log_fault_count").append(" >= ").append(i).append(";");
        SQLiteStatement sQLiteStatementCompileStatement = null;
        try {
            try {
                sQLiteStatementCompileStatement = getDatabase().compileStatement(sbAppend.toString());
                // _created is compared against bound text, so the cutoff must use the stored
                // format and order correctly as text. A null str is bound as the text "null".
                sQLiteStatementCompileStatement.bindString(1, String.valueOf(str));
                sQLiteStatementCompileStatement.execute();
            } catch (Exception e) {
                throw e;
            }
        } finally {
            if (sQLiteStatementCompileStatement != null) {
                sQLiteStatementCompileStatement.close();
            }
        }
    }

    /**
     * Only the log, its type and the fault count are set here. _id and _created are not written by
     * this method.
     */
    public final void insertLog(Record record) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("_send_log", record.sendLog);
        contentValues.put("_send_log_type", record.sendLogType);
        contentValues.put("_send_log_fault_count", Integer.valueOf(record.faultCount));
        insert(contentValues, getClass().getCanonicalName());
    }

    /**
     * A null or empty str selects every row; otherwise only rows of that type match.
     * sqlEscapeString quotes the value and doubles any embedded single quote. The fault count is
     * not among the selected columns.
     */
    private String buildSelectSql(String str) {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT ");
        sb.append("_id");
        sb.append(",");
        sb.append("_send_log");
        sb.append(",");
        sb.append("_send_log_type");
        sb.append(" FROM ");
        sb.append(getTableName());
        if (!TextUtils.isEmpty(str)) {
            sb.append(" WHERE ");
            sb.append("_send_log_type");
            sb.append("=");
            sb.append(DatabaseUtils.sqlEscapeString(str));
        }
        sb.append(";");
        return sb.toString();
    }

    /**
     * When the table has no rows, moveToFirst fails and an empty list is returned. Unlike
     * getLogsByType, this also reads the fault count.
     */
    public final ArrayList<Record> getAllLogs() {
        String str = selectAllSql() + ";";
        ArrayList<Record> arrayList = new ArrayList<>();
        Cursor cursorQuery = null;
        try {
            try {
                cursorQuery = rawQuery(str);
                if (cursorQuery.moveToFirst()) {
                    int count = cursorQuery.getCount();
                    if (count == 0) {
                        return null;
                    }
                    // The loop runs once per row, and moveToNext advances exactly once per record
                    // built.
                    for (int i = 0; i < count; i++) {
                        Record record = new Record();
                        record.id = cursorQuery.getInt(cursorQuery.getColumnIndex("_id"));
                        record.sendLog = cursorQuery.getString(cursorQuery.getColumnIndex("_send_log"));
                        record.sendLogType = cursorQuery.getString(cursorQuery.getColumnIndex("_send_log_type"));
                        record.faultCount = cursorQuery.getInt(cursorQuery.getColumnIndex("_send_log_fault_count"));
                        arrayList.add(record);
                        cursorQuery.moveToNext();
                    }
                }
                return arrayList;
            } catch (Exception e) {
                throw e;
            }
        } finally {
            if (cursorQuery != null) {
                cursorQuery.close();
            }
        }
    }

    /**
     * Returns null, not an empty list, when no row matches. faultCount keeps the Record default
     * because buildSelectSql leaves that column out.
     */
    public final List<Record> getLogsByType(String str) {
        String strBuildSelectSql = buildSelectSql(str);
        Cursor cursorQuery = null;
        try {
            try {
                cursorQuery = rawQuery(strBuildSelectSql);
                if (!cursorQuery.moveToFirst()) {
                    return null;
                }
                int count = cursorQuery.getCount();
                if (count == 0) {
                    return null;
                }
                List<Record> arrayList2 = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    Record record = new Record();
                    record.id = cursorQuery.getInt(cursorQuery.getColumnIndex("_id"));
                    record.sendLog = cursorQuery.getString(cursorQuery.getColumnIndex("_send_log"));
                    record.sendLogType = cursorQuery.getString(cursorQuery.getColumnIndex("_send_log_type"));
                    arrayList2.add(record);
                    cursorQuery.moveToNext();
                }
                return arrayList2;
            } catch (Exception e) {
                throw e;
            }
        } finally {
            if (cursorQuery != null) {
                cursorQuery.close();
            }
        }
    }

    public final void deleteById(long j) {
        StringBuilder sbAppend = new StringBuilder(deleteFromSql()).append(" WHERE ").append("_id").append(" = ?;");
        SQLiteStatement sQLiteStatementCompileStatement = null;
        try {
            try {
                sQLiteStatementCompileStatement = getDatabase().compileStatement(sbAppend.toString());
                sQLiteStatementCompileStatement.bindLong(1, j);
                sQLiteStatementCompileStatement.execute();
            } catch (Exception e) {
                throw e;
            }
        } finally {
            if (sQLiteStatementCompileStatement != null) {
                sQLiteStatementCompileStatement.close();
            }
        }
    }

    /**
     * Counts by loading the matching rows. A null or empty type counts the whole table, and no
     * rows gives 0.
     */
    public final int countByType(String str) {
        String strBuildSelectSql = buildSelectSql(str);
        Cursor cursorQuery = null;
        try {
            try {
                cursorQuery = rawQuery(strBuildSelectSql);
                return cursorQuery.moveToFirst() ? cursorQuery.getCount() : 0;
            } catch (Exception e) {
                throw e;
            }
        } finally {
            if (cursorQuery != null) {
                cursorQuery.close();
            }
        }
    }

    /**
     * Removes at most one row: the one of this type with the earliest _created. Nothing is removed
     * when no row has the type.
     */
    public final void deleteOldestByType(String str) {
        StringBuilder sbAppend = new StringBuilder(deleteFromSql()).append(" WHERE ").append("_id").append(" IN (SELECT ").append("_id").append(" FROM ").append(getTableName()).append(" WHERE ").append("_send_log_type").append(" = ? ORDER BY ").append("_created").append(" ASC LIMIT 1);");
        try {
            getDatabase().execSQL(sbAppend.toString(), new String[]{str});
        } catch (Exception e) {
            throw e;
        }
    }
}
