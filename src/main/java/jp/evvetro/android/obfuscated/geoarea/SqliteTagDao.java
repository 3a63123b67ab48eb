package jp.evvetro.android.obfuscated.geoarea;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jp.evvetro.android.obfuscated.dao.GeoAreaTagProvider;
import jp.evvetro.android.obfuscated.model.GeoAreaTag;

/**
 * The geo-area tag table geo_area_tag_data of GeoAreaDatabase.
 */
public final class SqliteTagDao extends AbstractDao implements GeoAreaTagProvider {

    public SqliteTagDao(SQLiteDatabase db) {
        super(db, "geo_area_tag_data");
    }

    @Override
    public boolean saveTags(Context context, List<List<String>> tags) {
        String sql = insertIntoSql() + " (_geo_area_id,_geo_area_tag_id,_geo_area_tag_name,_ng_flag,_created,_update_class,_modified) VALUES(?,?,?,?,?,?,?);";
        executeInsertBatch(sql, tags, getClass().getCanonicalName());
        return true;
    }

    @Override
    public List<GeoAreaTag> getTags(Context context, int geoAreaId) {
        List<GeoAreaTag> result = new ArrayList<GeoAreaTag>();
        Cursor c = getDatabase().query(getTableName(), null, "_geo_area_id = ?", new String[] {String.valueOf(geoAreaId)}, null, null, "_id");
        try {
            while (c.moveToNext()) {
                GeoAreaTag tag = new GeoAreaTag();
                tag.id = c.getInt(c.getColumnIndex("_id"));
                tag.geoAreaId = c.getInt(c.getColumnIndex("_geo_area_id"));
                tag.geoAreaTagId = c.getString(c.getColumnIndex("_geo_area_tag_id"));
                tag.geoAreaTagName = c.getString(c.getColumnIndex("_geo_area_tag_name"));
                tag.ngFlag = c.getInt(c.getColumnIndex("_ng_flag"));
                tag.created = c.getString(c.getColumnIndex("_created"));
                tag.modified = c.getString(c.getColumnIndex("_modified"));
                tag.updateClass = c.getString(c.getColumnIndex("_update_class"));
                result.add(tag);
            }
        } finally {
            c.close();
        }
        return result;
    }

    @Override
    public boolean isSaved(Context context) {
        getDatabase().delete(getTableName(), null, null);
        return true;
    }
}
