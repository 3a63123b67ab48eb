package jp.evvetro.android.obfuscated.dao;

import android.content.Context;

import java.util.List;

import jp.evvetro.android.obfuscated.model.GeoAreaLocation;

/**
 * The stored geo-area locations. GeoAreaLocationDao implements the abstract methods; the default
 * ones are the names its callers use.
 */
public interface GeoAreaLocationRepository {
    List<GeoAreaLocation> getAll(Context context);

    List<GeoAreaLocation> getNear(Context context, double latitude, double longitude);

    List<GeoAreaLocation> getById(Context context, int geoAreaId);

    boolean insertAll(Context context, List<List<String>> locations);

    boolean deleteAll(Context context);

    default List<GeoAreaLocation> loadAll(Context context) {
        return getAll(context);
    }

    default List<GeoAreaLocation> findNearby(Context context, double latitude, double longitude) {
        return getNear(context, latitude, longitude);
    }

    default List<GeoAreaLocation> getLocations(Context context, int geoAreaId) {
        return getById(context, geoAreaId);
    }

    default boolean saveLocations(Context context, List<List<String>> locations) {
        return insertAll(context, locations);
    }

    /** Clears the stored locations before a new list is saved. */
    default boolean isSaved(Context context) {
        return deleteAll(context);
    }
}
