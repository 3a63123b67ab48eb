package net.brisavik.android.kankou.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.google.android.gms.maps.model.LatLng;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.fragment.RSpotPositionSettingFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

/**
 * スポット位置設定画面. The map opens on the "latitude"/"longitude" extras; the point the user
 * sets comes back under the same keys with RESULT_OK.
 */
@EActivity(R.layout.activity_r_spot_position_setting)
public class RSpotPositionSettingActivity extends AppCompatActivity
        implements RSpotPositionSettingFragment.SpotPositionSettingListener {

    public static final String INTENT_KEY_LATITUDE = "latitude";
    public static final String INTENT_KEY_LONGITUDE = "longitude";

    @AfterViews
    void initAfterViews() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home || id == R.id.home) {
            finish();
        }
        return true;
    }

    @Override
    public LatLng getCenterPosition() {
        Intent intent = getIntent();
        return new LatLng(intent.getDoubleExtra(INTENT_KEY_LATITUDE, 0), intent.getDoubleExtra(INTENT_KEY_LONGITUDE, 0));
    }

    @Override
    public void onSettingFinished(Double latitude, Double longitude) {
        Intent intent = new Intent();
        intent.putExtra(INTENT_KEY_LATITUDE, latitude.doubleValue());
        intent.putExtra(INTENT_KEY_LONGITUDE, longitude.doubleValue());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
