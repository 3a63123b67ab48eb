package jp.evvetro.android.obfuscated.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import jp.evvetro.android.obfuscated.geoarea.AbstractDao;
import jp.evvetro.android.obfuscated.model.Beacon;

/**
 * The PP beacon (spot) table pp_beacon_data of PpBeaconDatabase.
 */
public final class SpotDataDao extends AbstractDao {

    public SpotDataDao(SQLiteDatabase db) {
        super(db, "pp_beacon_data");
    }

    public boolean tableExists() {
        Cursor c = getDatabase().rawQuery(tableExistsSql(), null);
        try {
            return c.moveToFirst() && c.getInt(0) > 0;
        } finally {
            c.close();
        }
    }

    public long insert(Beacon beacon) {
        getDatabase().delete(getTableName(), "_product_no = ?", new String[] {beacon.productNo});
        ContentValues values = new ContentValues();
        values.put("_product_no", beacon.productNo);
        values.put("_name", beacon.name == null ? "" : beacon.name);
        values.put("_latitude", beacon.latitude);
        values.put("_longitude", beacon.longitude);
        values.put("_property", beacon.property == null ? "" : beacon.property);
        values.put("_beaconkey", beacon.beaconKey == null ? "" : beacon.beaconKey);
        values.put("_hashkey", beacon.hashKey == null ? "" : beacon.hashKey);
        values.put("_beacon_date", beacon.beaconDate == null ? "" : beacon.beaconDate);
        values.put("_server_date", beacon.serverDate == null ? "" : beacon.serverDate);
        values.put("_ng_flag", 1);
        return insert(values, getClass().getCanonicalName());
    }

    public void insertAll(List<Beacon> beacons) {
        getDatabase().beginTransaction();
        try {
            for (Beacon beacon : beacons) {
                insert(beacon);
            }
            getDatabase().setTransactionSuccessful();
        } finally {
            getDatabase().endTransaction();
        }
    }

    public Beacon findById(String productNo) {
        return findOne("_product_no = ?", new String[] {productNo});
    }

    /** A beacon id read from a frame: the product number or the hash key. */
    public Beacon findByKey(String key) {
        return findOne("_product_no = ? OR _hashkey = ?", new String[] {key, key});
    }

    public void clearAll() {
        getDatabase().delete(getTableName(), null, null);
    }

    private Beacon findOne(String where, String[] args) {
        Cursor c = getDatabase().query(getTableName(), null, where, args, null, null, null);
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            Beacon b = new Beacon();
            b.id = c.getInt(c.getColumnIndex("_id"));
            b.productNo = c.getString(c.getColumnIndex("_product_no"));
            b.name = c.getString(c.getColumnIndex("_name"));
            b.latitude = c.getDouble(c.getColumnIndex("_latitude"));
            b.longitude = c.getDouble(c.getColumnIndex("_longitude"));
            b.property = c.getString(c.getColumnIndex("_property"));
            b.beaconKey = c.getString(c.getColumnIndex("_beaconkey"));
            b.hashKey = c.getString(c.getColumnIndex("_hashkey"));
            b.beaconDate = c.getString(c.getColumnIndex("_beacon_date"));
            b.serverDate = c.getString(c.getColumnIndex("_server_date"));
            b.created = c.getString(c.getColumnIndex("_created"));
            b.modified = c.getString(c.getColumnIndex("_modified"));
            b.ngFlag = c.getInt(c.getColumnIndex("_ng_flag"));
            b.updateClass = c.getString(c.getColumnIndex("_update_class"));
            return b;
        } finally {
            c.close();
        }
    }
}
