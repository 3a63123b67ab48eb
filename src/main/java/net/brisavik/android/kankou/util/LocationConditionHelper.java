/*
 * Collects one search location condition through chained setters and writes it to the activity's
 * private SharedPreferences in a single store call. Instances come only from createInstance, and
 * each setter just records a value and returns the same helper, so nothing is saved until store
 * runs. store writes all twelve keys every time, so a value left unset overwrites whatever was
 * saved before.
 */
package net.brisavik.android.kankou.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;

/**
 * LocationConditionの情報を管理.
 */
public final class LocationConditionHelper {

    private final FragmentActivity mActivity;

    /**
     * Starts false and changes only through setMyLocation; when true, store saves zero
     * coordinates.
     */
    private boolean mMyLocation;
    private String mMajorCityCode;
    private String mPrefectureCode;
    private String mLargeAreaCode;
    private String mSmallAreaCode;
    private String mTrainPrefectureCode;
    private String mTrainLineCode;
    private String mTrainStationCode;
    /**
     * Saved under "longitude" and mY under "latitude", matching the x/longitude and y/latitude
     * pairing that IntentUtils reads.
     */
    private int mX;
    private int mY;
    private String mDestinationName;
    private String mDestinationTitle;

    public static LocationConditionHelper createInstance(FragmentActivity activity, boolean myLocation) {
        return new LocationConditionHelper(activity, myLocation);
    }

    private LocationConditionHelper(FragmentActivity activity, boolean myLocation) {
        mActivity = activity;
    }

    public LocationConditionHelper setMyLocation(boolean myLocation) {
        mMyLocation = myLocation;
        return this;
    }

    public LocationConditionHelper setDestinationName(String destinationName) {
        mDestinationName = destinationName;
        return this;
    }

    public LocationConditionHelper setDestinationTitle(String destinationTitle) {
        mDestinationTitle = destinationTitle;
        return this;
    }

    public LocationConditionHelper setMajorCityCode(String majorCityCode) {
        mMajorCityCode = majorCityCode;
        return this;
    }

    public LocationConditionHelper setPrefectureCode(String prefectureCode) {
        mPrefectureCode = prefectureCode;
        return this;
    }

    public LocationConditionHelper setLargeAreaCode(String largeAreaCode) {
        mLargeAreaCode = largeAreaCode;
        return this;
    }

    public LocationConditionHelper setSmallAreaCode(String smallAreaCode) {
        mSmallAreaCode = smallAreaCode;
        return this;
    }

    public LocationConditionHelper setTrainPrefectureCode(String trainPrefectureCode) {
        mTrainPrefectureCode = trainPrefectureCode;
        return this;
    }

    public LocationConditionHelper setTrainLineCode(String trainLineCode) {
        mTrainLineCode = trainLineCode;
        return this;
    }

    public LocationConditionHelper setTrainStationCode(String trainStationCode) {
        mTrainStationCode = trainStationCode;
        return this;
    }

    public LocationConditionHelper setX(int x) {
        mX = x;
        return this;
    }

    public LocationConditionHelper setY(int y) {
        mY = y;
        return this;
    }

    public void store() {
        // 現在地の場合は座標を０にする
        mX = mMyLocation ? 0 : mX;
        mY = mMyLocation ? 0 : mY;

        SharedPreferences.Editor editor = mActivity.getSharedPreferences((String) null, Context.MODE_PRIVATE).edit();
        editor.putBoolean("mylocation", mMyLocation);
        // The editor treats a null string as removal of that key, so an unset code clears any
        // earlier value.
        editor.putString("major_city_code", mMajorCityCode);
        editor.putString("prefecture_code", mPrefectureCode);
        editor.putString("large_area_code", mLargeAreaCode);
        editor.putString("small_area_code", mSmallAreaCode);
        editor.putString("train_prefecture_code", mTrainPrefectureCode);
        editor.putString("train_line_code", mTrainLineCode);
        editor.putString("train_station_code", mTrainStationCode);
        editor.putInt("longitude", mX);
        editor.putInt("latitude", mY);
        editor.putString("destination", mDestinationName);
        editor.putString("destination_title", mDestinationTitle);
        // commit writes synchronously on the calling thread before store returns.
        editor.commit();
    }
}
