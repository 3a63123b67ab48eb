/*
 * Screen that hosts the area list fragment under a toolbar with an up button, titled from the
 * launch intent's title extra. When the fragment reports a chosen area, the activity saves the
 * prefecture code, large-area code and display names as the current location condition. It then
 * opens the spot and event list with the same codes in the intent.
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
 * 観光ガイドエリア一覧表示
 */
public final class AreaListActivity extends AppCompatActivity implements
        CustomTitleProgressBarIndeterminate,
        AreaListFragment.OnAreaSelectedListener {

    public static final String KEY_TITLE = "title";
    public static final String KEY_TRAIN_STATION_NAME = "train_station_name";

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area_list);
        final Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        setTitle(getIntent().getStringExtra(KEY_TITLE));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        switch (item.getItemId()) {
        case android.R.id.home:
        // Both the platform home ID and the app's own home ID close the screen.
        case R.id.home:
            finish();
            break;
        default:
            break;
        }
        // Every item is reported as handled, including ones not matched above.
        return true;
    }

    @Override
    public void setTitleProgressBarIndeterminateVisibility(boolean visible) {
        setSupportProgressBarIndeterminateVisibility(visible);
    }

    @Override
    public void onAreaSelected(String prefectureCode, String prefectureName,
            String areaCode, String areaName) {
        // Example: prefecture "Hokkaido" and area "Sapporo" give "Hokkaido > Sapporo"; a null area
        // name yields "Hokkaido > null" here, though the title extra is then skipped.
        String destinationName = prefectureName + " " + '>' + " " + areaName;
        final Intent intent = new Intent()
                        .putExtra("prefecture_code", prefectureCode)
                        .putExtra("large_area_code", areaCode);
        if (areaName != null) {
            intent.putExtra(KEY_TITLE, areaName);
        }
        intent.setClass(this, SpotEventListActivity_.class);

        // The selection is also saved as the location condition, in addition to the codes put in
        // the intent.
        LocationConditionHelper.createInstance(this, true)
                .setPrefectureCode(prefectureCode)
                .setLargeAreaCode(areaCode)
                .setDestinationName(destinationName)
                .setDestinationTitle(areaName)
                .store();

        startActivity(intent);
    }
}
