/*
 * Base for table-specific DAOs, each bound to one SQLiteDatabase and one table name fixed at
 * construction. Single-row insert and update take ContentValues and stamp the bookkeeping columns
 * _created, _update_class and _modified before calling the database. The batch methods compile one
 * statement, bind every value as a string and run the whole list in one transaction, so a failing
 * row undoes the rows before it. Timestamps come from DateUtil.formatCurrent with the pattern
 * "yyyy/MM/dd HH:mm:ss.SSS", and _update_class holds updateClass.toString(). Subclasses build
 * their statements from the SQL prefix helpers at the end.
 */
package jp.evvetro.android.obfuscated.geoarea;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import jp.evvetro.android.obfuscated.util.Logger;

public abstract class AbstractDao
{
    private final SQLiteDatabase database;
    private final String tableName;
    
    protected AbstractDao(final SQLiteDatabase database, final String tableName) {
        super();
        this.database = database;
        this.tableName = tableName;
    }
    
    /**
     * Mutates and returns the given list. It appends _created (only when withCreated is true),
     * then _update_class, then _modified, so insert column lists must end in that order.
     */
    public static List<String> appendMetadata(final List<String> list, final Object updateClass, final Boolean withCreated) {
        // withCreated is a Boolean that is unboxed here, so passing null throws
        // NullPointerException.
        if (withCreated) {
            list.add(jp.evvetro.android.obfuscated.util.DateUtil.formatCurrent("yyyy/MM/dd HH:mm:ss.SSS"));
        }
        list.add(updateClass.toString());
        // _created and _modified come from separate formatCurrent calls, so on an insert the two
        // values can differ by a few milliseconds.
        list.add(jp.evvetro.android.obfuscated.util.DateUtil.formatCurrent("yyyy/MM/dd HH:mm:ss.SSS"));
        return list;
    }
    
    /**
     * Same stamping as appendMetadata but for ContentValues; put replaces any value the caller
     * already set under these keys.
     */
    private static void putMetadata(final ContentValues contentValues, final Object updateClass, final Boolean withCreated) {
        if (withCreated) {
            contentValues.put("_created", jp.evvetro.android.obfuscated.util.DateUtil.formatCurrent("yyyy/MM/dd HH:mm:ss.SSS"));
        }
        contentValues.put("_update_class", updateClass.toString());
        contentValues.put("_modified", jp.evvetro.android.obfuscated.util.DateUtil.formatCurrent("yyyy/MM/dd HH:mm:ss.SSS"));
    }
    
    protected final long insert(final ContentValues contentValues, final Object updateClass) {
        // Inserts always stamp _created. SQLiteDatabase.insert returns the new row id, or -1 if
        // the row could not be inserted.
        putMetadata(contentValues, updateClass, true);
        return this.database.insert(this.tableName, (String)null, contentValues);
    }
    
    protected final long update(final ContentValues contentValues, final String whereClause, final String[] whereArgs, final Object updateClass) {
        // Passing false leaves _created untouched, so an update keeps the row's original creation
        // time.
        putMetadata(contentValues, updateClass, false);
        final StringBuilder sb = new StringBuilder();
        // whereArgs must be non-null here, because its length is read while building this text.
        sb.append("update tableName:").append(this.tableName).append(" values:").append(contentValues).append(" whereClause:").append(whereClause).append(" args_no:").append(whereArgs.length);
        Logger.debug();
        return this.database.update(this.tableName, contentValues, whereClause, whereArgs);
    }
    
    protected final long delete(final String whereClause, final String[] whereArgs) {
        return this.database.delete(this.tableName, whereClause, whereArgs);
    }
    
    protected final Cursor rawQuery(final String sql) {
        return this.database.rawQuery(sql, (String[])null);
    }
    
    protected final SQLiteDatabase getDatabase() {
        return this.database;
    }
    
    /**
     * Every row is extended in place with _created, _update_class and _modified, so sql needs the
     * row's own placeholders plus three. For example, a 5-value tag row becomes 8 bound values.
     */
    protected final void executeInsertBatch(final String sql, final List<List<String>> rows, final Object updateClass) {
        this.database.beginTransaction();
        SQLiteStatement compileStatement = null;
        try {
            compileStatement = this.database.compileStatement(sql);
            for (final List<String> row : rows) {
                final List<String> values = appendMetadata(row, updateClass, true);
                for (int i = 1; i <= values.size(); ++i) {
                    String value = values.get(i - 1);
                    // A null value is bound as an empty string, so the column gets "" rather than
                    // SQL NULL.
                    if (value == null) {
                        value = "";
                    }
                    compileStatement.bindString(i, value);
                }
                compileStatement.executeInsert();
            }
            // Without this call, endTransaction in the finally block rolls back every row already
            // inserted in the batch.
            this.database.setTransactionSuccessful();
        }
        catch (Exception ex) {
            Logger.error();
            // Rethrown after logging; the finally block still closes the statement and ends the
            // transaction, which rolls the batch back.
            throw ex;
        } finally {
            if (compileStatement != null) {
                compileStatement.close();
            }
            this.database.endTransaction();
        }
    }
    
    /**
     * Each row gets _update_class and _modified appended, then its where args, matching the order
     * SET ... WHERE. A non-empty whereArgsList needs one entry per row. Any failure rolls back the
     * whole batch and is rethrown.
     */
    protected final void executeUpdateBatch(final String sql, final List<List<String>> rows, final Object updateClass, final List<List<String>> whereArgsList) {
        this.database.beginTransaction();
        SQLiteStatement compileStatement = null;
        try {
            try {
                compileStatement = this.database.compileStatement(sql);
                for (int i = 0; i < rows.size(); ++i) {
                    final List<String> values = appendMetadata(rows.get(i), updateClass, false);
                    // When whereArgsList is null or empty, no where values are bound, so sql must
                    // then have no placeholders in its WHERE part.
                    if (whereArgsList != null && whereArgsList.size() > 0) {
                        values.addAll(whereArgsList.get(i));
                    }
                    for (int j = 1; j <= values.size(); ++j) {
                        String value = values.get(j - 1);
                        if (value == null) {
                            value = "";
                        }
                        compileStatement.bindString(j, value);
                    }
                    // The same compiled statement is reused for each row; bindString overwrites
                    // the previous row's bindings position by position.
                    compileStatement.executeUpdateDelete();
                }
                this.database.setTransactionSuccessful();
            } catch (Exception ex) {
                Logger.error();
                throw ex;
            }
        } finally {
            if (compileStatement != null) {
                compileStatement.close();
            }
            // Reached on success and on failure; only a prior setTransactionSuccessful makes the
            // batch's changes stay.
            this.database.endTransaction();
        }
    }
    
    protected final String getTableName() {
        return this.tableName;
    }
    
    /**
     * The helpers below return statement prefixes for this DAO's table; callers append the WHERE,
     * column list or VALUES part.
     */
    public final String selectAllSql() {
        return "SELECT * FROM " + this.tableName;
    }
    
    public final String insertIntoSql() {
        return "INSERT INTO " + this.tableName;
    }
    
    public final String deleteFromSql() {
        return "DELETE FROM " + this.tableName;
    }
    
    public final String updateSql() {
        return "UPDATE " + this.tableName;
    }
    
    public final String tableExistsSql() {
        // Counts sqlite_master rows of type 'table' with this name, which gives 1 when the table
        // exists and 0 when it does not.
        return "SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name='" + this.tableName + "';";
    }
}
