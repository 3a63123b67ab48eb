/*
 * Station selection screen that sets its title from the KEY_TITLE extra and acts as the listener
 * for station picks. On a pick it builds a "prefecture > line > station" name and adds the station
 * codes, coordinates and that name to its own launch intent. It saves the same values through
 * LocationConditionHelper, then starts RSpotEventListSelectActivity_ with request code 1. An OK
 * result for that request is passed back to this screen's caller and the screen closes.
 */
package net.brisavik.android.kankou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import jp.co.velravik.rs1.androidlib.jws.CustomTitleProgressBarIndeterminate;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.ui.fragment.TrainStationListFragment;
import net.brisavik.android.kankou.util.LocationConditionHelper;

/**
 * <p>駅選択画面Activity</p>
 */
public final class RSpotSearchTrainStationListActivity extends AppCompatActivity implements
        CustomTitleProgressBarIndeterminate, TrainStationListFragment.OnTrainStationSelectedListener {

    /**
     * Extra read in onCreate for the title, and rewritten with the station name before the next
     * screen is launched.
     */
    public static final String KEY_TITLE = "title";

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train_station_list);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        // Shows the Up arrow; its presses reach onOptionsItemSelected as android.R.id.home.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        Intent intent = getIntent();
        // A missing extra gives a null title.
        setTitle(intent.getStringExtra(KEY_TITLE));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for request 1 is relayed; a cancel keeps this screen open so another
        // station can be chosen.
        if ((resultCode == RESULT_OK)
                && (requestCode == 1)) {

            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Both home ids close the screen, and true is returned for every item, so no item is
        // passed on for further handling.
        if ((itemId == android.R.id.home) || (itemId == R.id.home)) {
            finish();
        }
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setTitleProgressBarIndeterminateVisibility(boolean visible) {
        setSupportProgressBarIndeterminateVisibility(visible);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onTrainStationSelected(String trainPrefectureCode, String prefectureName,
            String trainLineCode, String trainLineName, String trainStationCode,
            String trainStationName, int longitude, int latitude) {
        // For example, "Tokyo", "Yamanote" and "Shibuya" give "Tokyo > Yamanote > Shibuya".
        String destinationName = prefectureName + " > " + trainLineName + " > "
                + trainStationName;

        // Reuses the received intent so the caller's extras travel on; setClass changes only its
        // target.
        Intent intent = getIntent();
        intent.setClass(this, RSpotEventListSelectActivity_.class);
        // Coordinates are put as int extras, so the reader must use getIntExtra.
        intent.putExtra("latitude", latitude);
        intent.putExtra("longitude", longitude);
        intent.putExtra("train_prefecture_code", trainPrefectureCode);
        intent.putExtra("train_line_code", trainLineCode);
        intent.putExtra("train_station_code", trainStationCode);
        intent.putExtra("destination", destinationName);
        // Replaces the incoming title, so the next screen is titled with the station name.
        intent.putExtra(KEY_TITLE, trainStationName);

        LocationConditionHelper helper =
                LocationConditionHelper.createInstance(this, true);

        // Longitude goes to X and latitude to Y, the same pairing as the intent extras above; the
        // values are stored before the next screen starts.
        helper
            .setTrainPrefectureCode(trainPrefectureCode)
            .setTrainLineCode(trainLineCode)
            .setTrainStationCode(trainStationCode)
            .setX(longitude)
            .setY(latitude)
            .setDestinationName(destinationName)
            .setDestinationTitle(trainStationName)
            .store();

        // Request code 1 matches the check in onActivityResult.
        startActivityForResult(intent, 1);
    }
}
