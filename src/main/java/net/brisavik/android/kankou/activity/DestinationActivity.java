package net.brisavik.android.kankou.activity;

import android.content.Intent;
import android.location.Location;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.maps.GeoPointUtils;
import net.brisavik.android.kankou.maps.JapaneseGeoPoint;
import net.brisavik.android.kankou.ui.SlidingTabStrip;
import net.brisavik.android.kankou.ui.fragment.AreaExpandableListFragment;
import net.brisavik.android.kankou.ui.fragment.TrainLineExpandableListFragment;
import net.brisavik.android.kankou.ui.fragment.TrainStationListFragment;
import net.brisavik.android.kankou.util.LocationConditionHelper;
import net.brisavik.android.kankou.util.SwitchFragmentHelper;
import net.brisavik.android.kankou.util.SwitchFragmentListener;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/*
 * 目的地選択画面: エリアと駅の二つのタブから検索結果画面 (SpotEventListActivity_) を開く
 */
@EActivity(R.layout.activity_sightseeing_destination)
public class DestinationActivity extends AbstractBaseActivity implements
        SwitchFragmentHelper.SwitchControllerFragmentListener,
        AreaExpandableListFragment.OnAreaSelectedListener,
        TrainLineExpandableListFragment.OnTrainLineSelectedListener,
        TrainStationListFragment.OnTrainStationSelectedListener {

    private static final String TAB_AREA = "tab_area";
    private static final String TAB_TRAIN = "tab_train";
    private static final String TAG_STATION_LIST = "station_list";

    @ViewById(R.id.tabstrip)
    SlidingTabStrip mTabStrip;

    private SwitchFragmentHelper mSwitchFragmentHelper;

    @AfterViews
    void initAfterViews() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        mSwitchFragmentHelper = new SwitchFragmentHelper(this);
        mSwitchFragmentHelper.addTab(mSwitchFragmentHelper.newFragmentHelper()
                .setText(R.string.arealist_tab_area)
                .setTabListener(new SwitchFragmentListener<AreaExpandableListFragment>(this,
                        R.id.fragment_container, TAB_AREA, AreaExpandableListFragment.class)));
        mSwitchFragmentHelper.addTab(mSwitchFragmentHelper.newFragmentHelper()
                .setText(R.string.arealist_tab_station)
                .setTabListener(new SwitchFragmentListener<TrainLineExpandableListFragment>(this,
                        R.id.fragment_container, TAB_TRAIN, TrainLineExpandableListFragment.class)));
        mSwitchFragmentHelper.setInitialTab(0);
        mSwitchFragmentHelper.setSlidingTabStrip(mTabStrip);
        mSwitchFragmentHelper.commit();
    }

    @Override
    public SwitchFragmentHelper getSwitchFragmentHelper() {
        return mSwitchFragmentHelper;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onLargeAreaSelected(String prefectureCode, String prefectureName,
            String largeAreaCode, String largeAreaName) {
        String title = largeAreaName != null ? largeAreaName : prefectureName;
        LocationConditionHelper.createInstance(this, true)
                .setPrefectureCode(prefectureCode)
                .setLargeAreaCode(largeAreaCode)
                .setDestinationName(largeAreaName != null ? prefectureName + " > " + largeAreaName : prefectureName)
                .setDestinationTitle(title)
                .store();
        startActivity(new Intent(this, SpotEventListActivity_.class)
                .putExtra("prefecture_code", prefectureCode)
                .putExtra("large_area_code", largeAreaCode)
                .putExtra(SpotEventListActivity.KEY_TITLE, title));
    }

    @Override
    public void onMyLocationSelected(Location location, String locationName) {
        JapaneseGeoPoint point = GeoPointUtils.toJapaneseGeoPoint(location.getLatitude(), location.getLongitude());
        LocationConditionHelper.createInstance(this, true)
                .setMyLocation(true)
                .setDestinationName(locationName)
                .setDestinationTitle(locationName)
                .store();
        startActivity(new Intent(this, SpotEventListActivity_.class)
                .putExtra("latitude", point.getLatitude())
                .putExtra("longitude", point.getLongitude())
                .putExtra(SpotEventListActivity.KEY_SEARCH_FROM_MY_LOCATION, true)
                .putExtra(SpotEventListActivity.KEY_TITLE, locationName));
    }

    @Override
    public void goSearchArea(String searchWord) {
        startActivity(new Intent(this, AreaListActivity.class).putExtra(AreaListActivity.KEY_TITLE, searchWord));
    }

    @Override
    public void onMainTrainStationSelected(String prefectureCode, String prefectureName,
            String trainStationCode, String trainStationName, int x, int y) {
        LocationConditionHelper.createInstance(this, true)
                .setTrainPrefectureCode(prefectureCode)
                .setTrainStationCode(trainStationCode)
                .setDestinationName(prefectureName + " > " + trainStationName)
                .setDestinationTitle(trainStationName)
                .store();
        startActivity(new Intent(this, SpotEventListActivity_.class)
                .putExtra("train_prefecture_code", prefectureCode)
                .putExtra("train_station_code", trainStationCode)
                .putExtra("latitude", y)
                .putExtra("longitude", x)
                .putExtra(SpotEventListActivity.KEY_TITLE, trainStationName));
    }

    @Override
    public void onTrainLineSelected(String prefectureCode, String prefectureName,
            String trainLineCode, String trainLineName) {
        showStations(prefectureCode, trainLineCode, null, trainLineName);
    }

    @Override
    public void goSearchStation(String keyword) {
        showStations(null, null, keyword, keyword);
    }

    /** The station list reads its condition from the intent of its host, as in the plan screens. */
    private void showStations(String prefectureCode, String trainLineCode, String stationName, String title) {
        getIntent().putExtra("train_prefecture_code", prefectureCode)
                .putExtra("train_line_code", trainLineCode)
                .putExtra(AreaListActivity.KEY_TRAIN_STATION_NAME, stationName);
        getSupportActionBar().setTitle(title);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, new TrainStationListFragment(), TAG_STATION_LIST)
                .addToBackStack(TAG_STATION_LIST)
                .commit();
    }

    @Override
    public void onTrainStationSelected(String trainPrefectureCode, String prefectureName,
            String trainLineCode, String trainLineName, String trainStationCode,
            String trainStationName, int longitude, int latitude) {
        LocationConditionHelper.createInstance(this, true)
                .setTrainPrefectureCode(trainPrefectureCode)
                .setTrainLineCode(trainLineCode)
                .setTrainStationCode(trainStationCode)
                .setDestinationName(prefectureName + " > " + trainLineName + " > " + trainStationName)
                .setDestinationTitle(trainStationName)
                .store();
        startActivity(new Intent(this, SpotEventListActivity_.class)
                .putExtra("train_prefecture_code", trainPrefectureCode)
                .putExtra("train_line_code", trainLineCode)
                .putExtra("train_station_code", trainStationCode)
                .putExtra("latitude", latitude)
                .putExtra("longitude", longitude)
                .putExtra(SpotEventListActivity.KEY_TITLE, trainStationName));
    }
}
