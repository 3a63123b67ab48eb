package jp.evvetro.android.obfuscated.dao;

import android.content.Context;
import android.location.Location;

import java.util.List;

import jp.evvetro.android.obfuscated.model.GeoArea;

/**
 * The stored geo areas. GeoAreaDao implements the abstract methods; the default ones are the
 * names its callers use.
 */
public interface AreaDao {
    List<GeoArea> findByLocation(Context context, Location location);

    GeoArea getById(Context context, int geoAreaId);

    boolean insertAll(Context context, List<GeoArea> areas);

    boolean deleteAll(Context context);

    boolean isNgFlagSet(Context context);

    int countNgFlagged(Context context);

    default List<GeoArea> findAreasAt(Context context, Location location) {
        return findByLocation(context, location);
    }

    default GeoArea findArea(Context context, int geoAreaId) {
        return getById(context, geoAreaId);
    }

    default boolean saveAreas(Context context, List<GeoArea> areas) {
        return insertAll(context, areas);
    }

    /** Whether areas are stored (stored rows carry NG flag 1). */
    default boolean isStored(Context context) {
        return isNgFlagSet(context);
    }

    /** Clears the stored areas before a new list is saved. */
    default boolean isSaved(Context context) {
        return deleteAll(context);
    }

    default int count(Context context) {
        return countNgFlagged(context);
    }
}
