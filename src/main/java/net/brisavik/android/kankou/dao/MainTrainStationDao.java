/*
 * Reads main train station data through the content provider: all rows ordered by main train area,
 * the stations of one area, and the prefecture of one station. The _INDEX constants give positions
 * in COLUMNS, which the first two queries both project, so they apply to both cursors. The caller
 * owns and closes those cursors.
 */
package net.brisavik.android.kankou.dao;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import net.brisavik.android.kankou.provider.MainTrainAreas;
import net.brisavik.android.kankou.provider.MainTrainStations;

public final class MainTrainStationDao {
    public static final int ID_INDEX = 0;
    public static final int TRAIN_STATION_CODE_INDEX = 1;
    public static final int TRAIN_STATION_NAME_INDEX = 2;
    public static final int TRAIN_STATION_KANA_INDEX = 3;
    public static final int X_INDEX = 4;
    public static final int Y_INDEX = 5;

    private static final String[] COLUMNS = new String[] {
            "_id",
            "train_station_code",
            "train_station_name",
            "train_station_kana_name",
            "x",
            "y",
    };

    private final ContentResolver mContentResolver;

    public MainTrainStationDao(final Context context) {
        mContentResolver = context.getContentResolver();
    }

    /**
     * Queries MainTrainAreas.CONTENT_URI with COLUMNS and no filter, sorted by
     * main_train_area_code.
     */
    public Cursor query() {
        return mContentResolver.query(MainTrainAreas.CONTENT_URI,
                COLUMNS, null, null, "main_train_area_code");
    }

    public Cursor queryByMainTrainAreaCode(final String mainTrainAreaCode) {
        return mContentResolver.query(MainTrainStations.CONTENT_URI, COLUMNS,
                "main_train_area_code = ?", new String[] { mainTrainAreaCode },
                null);
    }

    /**
     * Returns null for a null or empty code or when no row matches. Otherwise it returns the first
     * matching row's prefecture_code, at position 0 of the one-column projection.
     */
    public String getPrefectureCodeByTrainStationCode(final String trainStationCode) {
        final String[] columns = new String[] {
                "prefecture_code"
        };
        if (TextUtils.isEmpty(trainStationCode)) {
            return null;
        }

        final Cursor cursor = mContentResolver.query(MainTrainStations.CONTENT_URI,
                columns,
                "train_station_code = ?", new String[] { trainStationCode },
                null);
        try {
            if (cursor.moveToNext()) {
                return cursor.getString(0);
            }
        } finally {
            cursor.close();
        }
        return null;
    }
}
