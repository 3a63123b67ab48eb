/*
 * Reads and writes rows of wifi_tag_data through the given SQLiteDatabase. insertTags turns each
 * tag into a row with _ng_flag set to 1 and hands the batch to executeInsertBatch. findTagName
 * looks up a tag's name by tag id among rows whose flag is 1, and deleteAll clears the table.
 * Query text is built from the table name the base class returns, with the tag id escaped as a
 * quoted SQL literal.
 */
package jp.evvetro.android.obfuscated.geoarea;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import jp.evvetro.android.obfuscated.model.WifiTag;

public final class WifiTagDao extends AbstractDao {
    public WifiTagDao(SQLiteDatabase db) {
        super(db, "wifi_tag_data");
    }
    
	/**
	 * A null list throws NullPointerException at the loop, and every element must be non-null as
	 * well.
	 */
	public final void insertTags(List<WifiTag> tagList) {
		
		List<List<String>> valueList = new ArrayList<List<String>>();
        List<String> value;
		for (WifiTag tag : tagList) {
			// Values go in the same order as the first four columns named in the statement below,
			// so the two must change together.
			value = new ArrayList<String>();
			value.add(tag.wifiId);
			value.add(tag.tagId);
			value.add(tag.tagName);
            // _ng_flag
            value.add("1");
            valueList.add(value);
		}
		
		StringBuilder sql = new StringBuilder();
		sql.append(insertIntoSql()).append(" ");
		sql.append("(");
		sql.append("_wifi_id");
		sql.append(",").append("_wifi_tag_id");
		sql.append(",").append("_wifi_tag_name");
		sql.append(",").append("_ng_flag");
		sql.append(",").append("_created");
		sql.append(",").append("_update_class");
		sql.append(",").append("_modified");
		sql.append(") ");
		// There are seven placeholders against four values per row. _created, _update_class and
		// _modified are not filled from the tag list.
		sql.append(" VALUES(?,?,?,?,?,?,?);");
		
		executeInsertBatch(sql.toString(), valueList, getClass().getCanonicalName());
	}

    /**
     * Returns the name from the first matching row, or null when no row matches or that row's name
     * is NULL.
     */
    public final String findTagName(String tagId) {
        String tagName = null;
        
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ");
        sql.append("_wifi_tag_name");
        sql.append(" FROM ");
        sql.append(getTableName());
        sql.append(" WHERE ");
        sql.append("_ng_flag").append(" = 1");
        sql.append(" AND ");
        // sqlEscapeString wraps the id in single quotes and doubles any quotes inside it, so an id
        // of a'b becomes 'a''b'.
        sql.append("_wifi_tag_id").append(" = ").append(DatabaseUtils.sqlEscapeString(tagId));
        sql.append(" ;");
        
        Cursor cursor = null;
        try {
            cursor = getDatabase().rawQuery(sql.toString(), null);
            
            // When several rows share one tag id, the query sets no order and only the first row
            // is read.
            if (cursor.moveToFirst()) {
                int nameIndex = cursor.getColumnIndex("_wifi_tag_name");
                tagName = cursor.getString(nameIndex);
            }
        } catch (Exception e) {
            throw e;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        
        return tagName;
    }

    public final void deleteAll() {
        StringBuilder sql = new StringBuilder();
        // No WHERE clause is appended, so nothing here narrows the deleteFromSql() text.
        sql.append(deleteFromSql());
        sql.append(";");
        
        SQLiteStatement stmt = null;
        try {
            stmt = getDatabase().compileStatement(sql.toString());
            stmt.execute();
        } catch (Exception e) {
            throw e;
        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }
    }
}
