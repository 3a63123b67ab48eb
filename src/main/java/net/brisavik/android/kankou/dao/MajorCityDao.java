/*
 * Looks up the large areas that belong to a major city code through MajorCities.CONTENT_URI and
 * returns the open cursor, which the caller must close.
 */
package net.brisavik.android.kankou.dao;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import net.brisavik.android.kankou.provider.MajorCities;

public final class MajorCityDao {
    /**
     * Positions in LARGE_AREA_COLUMNS, the projection that queryByMajorCityCode uses.
     */
    public static final int COL_ID_INDEX = 0;
    public static final int COL_CITY_CODE = 1;
    public static final int COL_CITY_NAME = 2;

    public static final int CITY_CODE_LENGTH = 2;

    private final ContentResolver mContentResolver;

    private static final String[] LARGE_AREA_COLUMNS = new String[] {
            "_id",
            "large_area_code",
            "large_area_name",
    };

    public MajorCityDao(final Context context) {
        mContentResolver = context.getContentResolver();
    }

    public Cursor queryByMajorCityCode(final String majorCityCode) {
        return mContentResolver.query(MajorCities.CONTENT_URI, LARGE_AREA_COLUMNS,
                "city_code = ?", new String[] { majorCityCode },
                null);
    }
}
