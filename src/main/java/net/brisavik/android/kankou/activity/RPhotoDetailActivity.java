/*
 * Shows the detail of one photo inside a hosted RPhotoDetailFragment_. Intent extras supply the
 * cassette id and like-button flag, which go to the fragment, and the ryotei id and type, which
 * are used only for page tracking. initAfterViews sets up the toolbar with up navigation and adds
 * the fragment once; onResume reports the page view each time the screen comes to the front.
 */
package net.brisavik.android.kankou.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.analytics.SiteCatalystPage;
import net.brisavik.android.kankou.analytics.SiteCatalystUtil;
import net.brisavik.android.kankou.fragment.RPhotoDetailFragment_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

@EActivity(R.layout.activity_r_photo_detail)
public class RPhotoDetailActivity extends AbstractBaseActivity
        implements ProgressBarIndeterminateInterface {

    /**
     * Filled from intent extras before initAfterViews runs; a missing extra leaves the Java
     * default (0, false, null).
     */
    @Extra(INTENT_KEY_CASSETTE_DB_ID)
    long mCassetteDbId;

    @Extra(INTENT_KEY_SHOW_LIKE_BUTTON)
    boolean mShowLikeButton;

    @Extra(INTENT_KEY_RYOTEI_ID)
    String mRyoteiId;

    @Extra(INTENT_KEY_RYOTEI_TYPE)
    String mRyoteiType;

    public static final String INTENT_KEY_CASSETTE_DB_ID = "cassette_db_id";
    public static final String INTENT_KEY_SHOW_LIKE_BUTTON = "show_like_button";
    public static final String INTENT_KEY_RYOTEI_ID = "ryotei_id";
    public static final String INTENT_KEY_RYOTEI_TYPE = "ryotei_type";

    private static final String FRAGMENT_TAG_R_PHOTO_DETAIL = "fragment_r_photo_detail";

    /**
     * The action bar must exist after setSupportActionBar, since it is dereferenced without a
     * check.
     */
    @AfterViews
    void initAfterViews() {
        // Toolbar
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(getString(R.string.activity_r_photo_detail));

        // After recreation the fragment manager restores the fragment under this tag, so the check
        // keeps a second copy from being stacked on top.
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_R_PHOTO_DETAIL)
                == null) {

            Bundle args = new Bundle();
            // Literal keys carry the same string values as the intent key constants above.
            args.putLong("cassette_db_id", mCassetteDbId);
            args.putBoolean("show_like_button", mShowLikeButton);

            Fragment fragment = new RPhotoDetailFragment_();
            fragment.setArguments(args);

            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragment_container, fragment, FRAGMENT_TAG_R_PHOTO_DETAIL)
                    .commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The like-button flag picks the tracked page: true reports R_PHOTO_DETAIL, false reports
        // R_MY_PHOTO_DETAIL, both with the same ryotei type and id.
        if (mShowLikeButton) {
            SiteCatalystUtil.trackStateRyoteiPage(
                    getApplicationContext(),
                    SiteCatalystPage.R_PHOTO_DETAIL,
                    mRyoteiType,
                    mRyoteiId
            );
        } else {
            SiteCatalystUtil.trackStateRyoteiPage(
                    getApplicationContext(),
                    SiteCatalystPage.R_MY_PHOTO_DETAIL,
                    mRyoteiType,
                    mRyoteiId
            );
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home || id == R.id.home) {
            finish();
        }
        return true;
    }

    @Override
    public void setProgressVisibility(boolean visible) {
        setSupportProgressBarIndeterminateVisibility(visible);
    }
}
