package net.brisavik.android.kankou.adapter;

import android.content.Context;
import android.database.Cursor;

import net.brisavik.android.kankou.dao.LargeAreaDao;
import net.brisavik.android.kankou.dao.MajorCityDao;

/**
 * The destination's area tree: the Prefectures cursor (_id, code, name, region name; major cities
 * first) as groups, and under each the large areas of that prefecture, or of that major city when
 * the code has the length of a city code. Children: _id, large_area_code, large_area_name.
 */
public class AreaTreeAdapter extends CodeTreeAdapter {

    private final boolean mLargeAreaOnly;
    private final LargeAreaDao mLargeAreaDao;
    private final MajorCityDao mMajorCityDao;

    /**
     * @param largeAreaOnly false to begin each prefecture with its "whole prefecture" row
     */
    public AreaTreeAdapter(Context context, int openIcon, int closedIcon, boolean largeAreaOnly) {
        super(context, openIcon, closedIcon);
        mLargeAreaOnly = largeAreaOnly;
        mLargeAreaDao = new LargeAreaDao(context);
        mMajorCityDao = new MajorCityDao(context);
    }

    @Override
    protected Cursor getChildrenCursor(Cursor groupCursor) {
        String code = groupCursor.getString(1);
        if (code != null && code.length() == MajorCityDao.CITY_CODE_LENGTH) {
            return mMajorCityDao.queryByMajorCityCode(code);
        }
        return mLargeAreaOnly ? mLargeAreaDao.queryByPrefectureCode(code)
                : mLargeAreaDao.unionQueryByPrefectureCode(code);
    }
}
