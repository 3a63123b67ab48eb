/*
 * Hosts the spot or event map fragment and answers its listener calls with the name, address and
 * center point read from the launch intent's extras. After views bind, the toolbar gets the name
 * as title and an up button that closes the screen.
 */
package net.brisavik.android.kankou.activity;

import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;

import com.google.android.gms.maps.model.LatLng;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.analytics.SiteCatalyst;
import net.brisavik.android.kankou.analytics.SiteCatalystPage;
import net.brisavik.android.kankou.fragment.SpotEventDetailMapFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_spot_event_detail_map)
public class SpotEventDetailMapActivity extends AbstractBaseActivity implements SpotEventDetailMapFragment.SpotEventDetailMapListener {

    /**
     * Keys the getters below read; callers must put the extras under these names.
     */
    public static final String INTENT_KEY_SPOT_NAME = "spot_name";
    public static final String INTENT_KEY_ADDRESS = "address";
    public static final String INTENT_KEY_LAT = "lat";
    public static final String INTENT_KEY_LON = "lon";

    @AfterViews
    void initAfterViews() {
        // toolbar設定
        final Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        // The title may be null when no name extra is set.
        actionBar.setTitle(getSpotEventName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        final SiteCatalyst sc = new SiteCatalyst(getApplicationContext(), SiteCatalystPage.DETAIL_MAP);
        sc.trackState();
    }

    @Override
    public LatLng getCenterPosition() {
        final Intent intent = getIntent();
        final double lat = intent.getDoubleExtra(INTENT_KEY_LAT, 0.0);
        final double lon = intent.getDoubleExtra(INTENT_KEY_LON, 0.0);
        // Both coordinates must be positive; a missing extra defaults to 0.0 and gives null.
        // Example: lat 35.0, lon 139.0 yields a point; lon -0.5 yields null.
        if (lat > 0.0 && lon > 0.0) {
            return new LatLng(lat, lon);
        }
        return null;
    }

    @Override
    public String getSpotEventName() {
        final Intent intent = getIntent();
        // An empty or a missing name both give null.
        if (!TextUtils.isEmpty(intent.getStringExtra(INTENT_KEY_SPOT_NAME))) {
            return intent.getStringExtra(INTENT_KEY_SPOT_NAME);
        }
        return null;
    }

    @Override
    public String getAddress() {
        final Intent intent = getIntent();
        if (!TextUtils.isEmpty(intent.getStringExtra(INTENT_KEY_ADDRESS))) {
            return intent.getStringExtra(INTENT_KEY_ADDRESS);
        }
        return null;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int itemId = item.getItemId();
        // Both the platform and the app home IDs close the screen; every item is reported as
        // handled.
        if (itemId == android.R.id.home || itemId == R.id.home) {
            finish();
        }
        return true;
    }
}
