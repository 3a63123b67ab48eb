/*
 * Area selection screen that sets its title from the KEY_TITLE extra and acts as the listener for
 * area picks. On a pick it saves the prefecture, large area and display names through
 * LocationConditionHelper, then re-targets its own launch intent at RSpotEventListSelectActivity_
 * with request code 1. When that screen returns RESULT_OK for code 1, the result data is handed
 * back to this screen's caller and the screen closes.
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
import net.brisavik.android.kankou.ui.fragment.AreaListFragment;
import net.brisavik.android.kankou.util.LocationConditionHelper;

/**
 * <p>エリア選択画面Activity</p>
 */
public final class RSpotSearchAreaListActivity extends AppCompatActivity implements
        CustomTitleProgressBarIndeterminate, AreaListFragment.OnAreaSelectedListener {

    /**
     * Extra read in onCreate for the screen title.
     */
    public static final String KEY_TITLE = "title";

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area_list);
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
        // Only an OK result for request 1 is relayed; a cancel leaves this screen open so another
        // area can be chosen.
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
    public void onAreaSelected(String prefectureCode, String prefectureName, String largeAreaCode,
            String largeAreaName) {
        // For example, "Hokkaido" and "Sapporo" give "Hokkaido > Sapporo".
        String destinationName = prefectureName + " > " + largeAreaName;

        // Reuses the received intent so the caller's extras travel on to the next screen; setClass
        // changes only its target.
        Intent intent = getIntent();
        intent.setClass(this, RSpotEventListSelectActivity_.class);
        intent.putExtra("prefecture_code", prefectureCode);
        intent.putExtra("large_area_code", largeAreaCode);

        LocationConditionHelper helper =
                LocationConditionHelper.createInstance(this, true);

        // The selection is stored before the next screen starts.
        helper
            .setPrefectureCode(prefectureCode)
            .setLargeAreaCode(largeAreaCode)
            .setDestinationName(destinationName)
            .setDestinationTitle(largeAreaName)
            .store();

        // Request code 1 matches the check in onActivityResult.
        startActivityForResult(intent, 1);
    }
}
