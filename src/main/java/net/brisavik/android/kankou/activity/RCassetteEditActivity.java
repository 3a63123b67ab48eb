/*
 * Screen for editing the cassettes of one ryotei. The generated subclass injects the ryotei id and
 * start and end dates, and it calls initAfterViews once the layout exists; that method sets up the
 * toolbar and adds a UI-less RVisitOrderFragment_ under a fixed tag. Each onResume asks that
 * fragment to fetch the cassette list, then records a tracking page view. A cancelled login
 * request closes the screen and returns the intent with a cancel flag, while every other result
 * goes to AbstractBaseActivity.
 */
package net.brisavik.android.kankou.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.analytics.SiteCatalystPage;
import net.brisavik.android.kankou.analytics.SiteCatalystUtil;
import net.brisavik.android.kankou.fragment.RVisitOrderFragment;
import net.brisavik.android.kankou.fragment.RVisitOrderFragment_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

@EActivity(R.layout.activity_r_cassette_edit)
public class RCassetteEditActivity extends AbstractBaseActivity implements ProgressBarIndeterminateInterface {
    /**
     * Extra keys. This class reads only the ryotei id, start date and end date (through injection)
     * and the ryotei type (in onResume).
     */
    public static final String INTENT_KEY_RYOTEI_ID = "key_ryotei_id";
    public static final String INTENT_KEY_RYOTEI_TYPE = "key_ryotei_type";
    public static final String INTENT_KEY_REPO_START_DATE = "key_repo_start_date";
    public static final String INTENT_KEY_REPO_END_DATE = "key_repo_end_date";
    public static final String INTENT_KEY_MODE = "key_mode";
    public static final String INTENT_KEY_CASSETTE_DB_ID = "key_cassette_db_id";
    public static final String INTENT_KEY_CASSETTE_CONTENTS_DB_ID = "key_cassette_contents_db_id";
    public static final String INTENT_KEY_CASSETTE_IMAGES_DB_ID = "key_cassette_images_db_id";
    public static final String INTENT_KEY_INIT_DISPLAY_DATE = "key_init_display_date";
    public static final String INTENT_IS_LOGIN_CANCEL = "key_is_login_cancel";

    /**
     * Values intended for the INTENT_KEY_MODE extra; this class does not read that extra.
     */
    public static final String MODE_ADD_BY_MEMO = "mode_add_by_memo";
    public static final String MODE_CASSETTE_EDIT = "mode_cassette_edit";

    /**
     * Filled by the generated subclass from the intent extras; each stays null when its key is
     * absent.
     */
    @Extra(INTENT_KEY_RYOTEI_ID)
    String mRyoteiId;
    @Extra(INTENT_KEY_REPO_START_DATE)
    String mRyoteiStartDate;
    @Extra(INTENT_KEY_REPO_END_DATE)
    String mRyoteiEndDate;

    /**
     * Every callback is empty, so the start, finish, failure, auth or database-update events of a
     * fetch cause no reaction in this activity.
     */
    RVisitOrderFragment.RCassetteListApiFragmentListener mCassetteListApiFragmentListener
            = new RVisitOrderFragment.RCassetteListApiFragmentListener() {
                @Override
                public void onStartQuery(final String query_name) {}

                @Override
                public void onFinishQuery() {}

                @Override
                public void onFailedQuery(final Exception e) {}

                @Override
                public void onInvalidAuth() {}

                @Override
                public void onResetQuery(final String query_name) {}

                @Override
                public void onUpdateDBQuery(final String query_name
                        , final int ryotei_type
                        , final int week_cnt
                        , final int cassette_datas_cnt
                        , final int cassette_data_images_cnt
                        , final int cassette_date_cnt) {}
            };

    @AfterViews
    void initAfterViews() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(getResources().getString(R.string.r_cassette_edit_title));

        // 通常の取得処理
        if (getSupportFragmentManager().findFragmentByTag("fragment_fetch_visit_order") == null) {
            // The tag check prevents a second copy after recreation, because the fragment manager
            // restores fragments it already holds. Adding without a container id gives the
            // fragment no view.
            final Fragment fragment = new RVisitOrderFragment_();
            getSupportFragmentManager().beginTransaction().add(fragment, "fragment_fetch_visit_order").commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The instanceof test also covers a missing fragment, in which case no fetch runs on this
        // resume.
        final Fragment fragment = getSupportFragmentManager().findFragmentByTag("fragment_fetch_visit_order");
        if (fragment instanceof RVisitOrderFragment) {
            ((RVisitOrderFragment) fragment).fetchCassetteList(
                    mCassetteListApiFragmentListener, mRyoteiId, mRyoteiStartDate, mRyoteiEndDate
                    , true, true);
        }
        // トレーサビリティ対応
        final String ryoteiType = getIntent().getStringExtra(RCassetteEditActivity.INTENT_KEY_RYOTEI_TYPE);
        // ryoteiType is read straight from the intent and is passed as null when the extra is
        // absent.
        SiteCatalystUtil.trackStateRyoteiPage(getApplicationContext(), SiteCatalystPage.R_CASSETTE_EDIT, ryoteiType, mRyoteiId);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // requestCodeでonActivityResultをハンドリングする
        if (requestCode == REQUEST_LOGIN) {
            // A cancelled login sends the original intent back with INTENT_IS_LOGIN_CANCEL set to
            // true and closes the screen. A successful one goes to the base class.
            if (resultCode == RESULT_OK) {
                // For the login request, result codes other than RESULT_OK and RESULT_CANCELED
                // match neither branch and are dropped.
                super.onActivityResult(requestCode, resultCode, data);
            } else if (resultCode == RESULT_CANCELED) {
                // ログインキャンセルの処理
                final Intent intent = getIntent();
                intent.putExtra(INTENT_IS_LOGIN_CANCEL, true);
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both home ids finish the screen, and true is returned for every item.
        switch (item.getItemId()) {
        case android.R.id.home:
        case R.id.home:
            finish();
            break;
        }

        return true;
    }

    @Override
    public void setProgressVisibility(boolean visibility) {
        // Satisfies ProgressBarIndeterminateInterface by delegating to the support action bar's
        // indeterminate progress.
        setSupportProgressBarIndeterminateVisibility(visibility);
    }
}
