/*
 * DAO for the "beacon_tag_data" table. It reads tags that match one column, batch-inserts tags
 * through the base class's transactional insert and deletes tags by kind. Each inserted row stores
 * an upper-cased beacon key and _ng_flag "1", and the base class appends the three bookkeeping
 * values. Lookups compare case-insensitively, while deleteByKind compares exactly.
 */
package jp.evvetro.android.obfuscated.geoarea;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.evvetro.android.obfuscated.model.BeaconTag;

public final class BeaconTagDao extends AbstractDao
{
    public BeaconTagDao(final SQLiteDatabase database) {
        super(database, "beacon_tag_data");
    }
    
    public final List<BeaconTag> findTags(final String columnName, final String value) {
        final StringBuilder sb = new StringBuilder(this.selectAllSql());
        // columnName is placed into the SQL text as given, so it must be a real column of this
        // table; only value is bound. COLLATE nocase folds ASCII letters only.
        sb.append(" WHERE ").append(columnName).append(" = ? COLLATE nocase;");
        ArrayList<BeaconTag> list = new ArrayList<BeaconTag>();
        Cursor cursor = null;
        try {
                cursor = this.getDatabase().rawQuery(sb.toString(), new String[] { String.valueOf(value) });
                // When nothing matches, moveToFirst is false and the empty list is returned, not
                // null.
                if (cursor.moveToFirst()) {
                    final int count = cursor.getCount();
                    if (count == 0) {
                        list = null;
                    }
                    else {
                        // Reads count rows in order, and moveToNext at the end of each pass
                        // positions the cursor on the next row.
                        for (int i = 0; i < count; ++i) {
                            final BeaconTag tag = new BeaconTag();
                            tag.beaconKey = cursor.getString(cursor.getColumnIndex("_beacon_data_id"));
                            tag.tagId = cursor.getString(cursor.getColumnIndex("_beacon_tag_id"));
                            tag.tagName = cursor.getString(cursor.getColumnIndex("_beacon_tag_name"));
                            tag.type = cursor.getString(cursor.getColumnIndex("_beacon_kind"));
                            tag.id = cursor.getInt(cursor.getColumnIndex("_id"));
                            tag.created = cursor.getString(cursor.getColumnIndex("_created"));
                            tag.modified = cursor.getString(cursor.getColumnIndex("_modified"));
                            tag.ngFlag = cursor.getInt(cursor.getColumnIndex("_ng_flag"));
                            tag.updateClass = cursor.getString(cursor.getColumnIndex("_update_class"));
                            list.add(tag);
                            cursor.moveToNext();
                        }
                    }
                }
        } catch (Exception ex) {
            throw ex;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }
    
    public final void insertTags(final List<BeaconTag> list) {
        final ArrayList rows = new ArrayList();
        for (final BeaconTag tag : list) {
            final ArrayList<String> row = new ArrayList<String>();
            // The key is upper-cased with Locale.ENGLISH to keep the stored form
            // locale-independent; a null beaconKey throws NullPointerException.
            row.add(tag.beaconKey.toUpperCase(Locale.ENGLISH));
            row.add(tag.tagId);
            row.add(tag.tagName);
            row.add(tag.type);
            // _ng_flag is set to "1" for every inserted tag, the same as in beacon inserts.
            row.add("1");
            rows.add(row);
        }
        final StringBuilder sb = new StringBuilder(this.insertIntoSql());
        // The 5 row values plus the 3 appended by executeInsertBatch (_created, _update_class,
        // _modified) fill the 8 placeholders in column order.
        sb.append(" (").append("_beacon_data_id").append(",").append("_beacon_tag_id").append(",").append("_beacon_tag_name").append(",").append("_beacon_kind").append(",").append("_ng_flag").append(",").append("_created").append(",").append("_update_class").append(",").append("_modified").append(") ").append(" VALUES(?,?,?,?,?,?,?,?);");
        this.executeInsertBatch(sb.toString(), rows, this.getClass().getCanonicalName());
    }
    
    public final void deleteByKind(final String kind) {
        final StringBuilder sb = new StringBuilder(this.deleteFromSql());
        // The kind is compared exactly here, without nocase, unlike findTags; a null kind is bound
        // as the text "null".
        sb.append(" WHERE ").append("_beacon_kind").append("=?;");
        SQLiteStatement compileStatement = null;
        try {
            compileStatement = this.getDatabase().compileStatement(sb.toString());
            compileStatement.bindString(1, String.valueOf(kind));
            compileStatement.execute();
        }
        catch (Exception ex) {
            throw ex;
        }
        finally {
            if (compileStatement != null) {
                compileStatement.close();
            }
        }
    }
}
