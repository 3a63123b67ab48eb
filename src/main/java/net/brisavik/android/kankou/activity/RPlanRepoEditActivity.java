/*
 * Edit screen for a plan or a report, hosting the edit fragment and two fragments without a view,
 * one for visit order and one for the register API. initAfterViews titles the toolbar by ryotei
 * type, settles the ryotei id, limits editing to requests using the auth token and adds the three
 * fragments once. The activity then serves as the edit fragment's listener: it supplies id, type,
 * stored version, spots to add and a persistent key, and accepts a new ryotei id and the
 * cassette-edit flag. That flag decides in finish whether RESULT_OK is returned, and onResume
 * reports the page view.
 */
package net.brisavik.android.kankou.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.analytics.SiteCatalystPage;
import net.brisavik.android.kankou.analytics.SiteCatalystUtil;
import net.brisavik.android.kankou.api.RyoteiSearchClient;
import net.brisavik.android.kankou.fragment.RPlanRepoEditFragment;
import net.brisavik.android.kankou.fragment.RPlanRepoEditFragment_;
import net.brisavik.android.kankou.fragment.RPlanRepoRegisterApiFragment_;
import net.brisavik.android.kankou.fragment.RVisitOrderFragment_;
import net.brisavik.android.kankou.model.SpotEventId;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;

@EActivity(R.layout.activity_r_plan_repo_edit)
public class RPlanRepoEditActivity extends AbstractBaseActivity
        implements RPlanRepoEditFragment.RPlanRepoEditFragmentListener,
        RPlanRepoEditFragment.RPlanRepoCassetteEditListener,
        ProgressBarIndeterminateInterface {

    public static final String INTENT_KEY_RYOTEI_ID = "key_ryotei_id";
    public static final String INTENT_KEY_RYOTEI_TYPE = "ryotei_type";
    public static final String INTENT_KEY_IS_EDITABLE = "key_is_editable";
    public static final String INTENT_KEY_USE_AUTH_TOKEN = "key_use_auth_token";
    public static final String INTENT_KEY_STORED_VERSION = "key_version";
    public static final String INTENT_KEY_ADD_SPOTS = "key_add_spots";
    public static final String INTENT_KEY_PLAN_REPO_DELETE_FLG = "key_plan_repo_delete_flg";

    private static final String TAG_PLAN_REPO_EDIT = "tag_plan_repo_edit";

    /**
     * Kept across recreation; the edit fragment sets it through setCassetteEditted and finish
     * reads it.
     */
    @InstanceState
    boolean mIsCassetteEdit = false;

    @Extra(INTENT_KEY_RYOTEI_ID)
    String mIntentRyoteiId;

    /**
     * Compared with the plan and repo constants; any other value leaves the toolbar without a
     * title.
     */
    @Extra(INTENT_KEY_RYOTEI_TYPE)
    int mRyoteiType;

    @Extra(INTENT_KEY_ADD_SPOTS)
    ArrayList<SpotEventId> mAddSpots;

    /**
     * Restored state takes priority over the intent id. If the intent gives "A" and setRyoteiId
     * later stores "B", "B" survives a rotation and initAfterViews does not overwrite it.
     */
    @InstanceState
    String mRyoteiId;

    @Extra(INTENT_KEY_USE_AUTH_TOKEN)
    boolean mUseAuthToken;

    @Extra(INTENT_KEY_STORED_VERSION)
    String mStoredVersion;

    @Extra(INTENT_KEY_IS_EDITABLE)
    boolean mIsEditable;

    @AfterViews
    void initAfterViews() {
        // Toolbar
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        if (mRyoteiType == RyoteiSearchClient.RYOTEI_TYPE_PLAN) {
            actionBar.setTitle(R.string.my_plan_edit_title);
        } else if (mRyoteiType == RyoteiSearchClient.RYOTEI_TYPE_REPO) {
            actionBar.setTitle(R.string.my_repo_edit_title);
        }

        // Null only when nothing was restored, so the intent id is used just as the starting
        // value.
        if(mRyoteiId == null) {
            mRyoteiId = mIntentRyoteiId;
        }

        // Editing requires the auth token
        mIsEditable &= mUseAuthToken;

        // All three fragments are added in one transaction, so checking one tag is enough to tell
        // whether they already exist.
        if (getSupportFragmentManager().findFragmentByTag(
                "fragment_fetch_visit_order") == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            Bundle args = new Bundle();
            // Editable here already includes the auth-token condition; converting to a plan is
            // hidden and deleting is offered.
            args.putBoolean("key_is_editable", mIsEditable);
            args.putBoolean("key_use_auth_token", mUseAuthToken);
            args.putBoolean("key_show_convert_to_plan", false);
            args.putBoolean("key_show_delete", true);
            args.putBoolean("key_is_preview", false);
            args.putBoolean("key_is_show_summary", true);
            Fragment fragment = new RPlanRepoEditFragment_();
            fragment.setArguments(args);

            transaction.add(R.id.fragment_container, fragment, TAG_PLAN_REPO_EDIT);
            // Added without a container, so these fragments have no view and are found only by
            // tag.
            transaction.add(new RVisitOrderFragment_(), "fragment_fetch_visit_order");
            transaction.add(new RPlanRepoRegisterApiFragment_(),
                    "r_plan_repo_register_api_fragment");
            transaction.commit();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Any type other than plan, unknown values included, is tracked as a repo page. The type
        // string sent is fixed to "1" or "2" instead of being taken from mRyoteiType.
        if (mRyoteiType == RyoteiSearchClient.RYOTEI_TYPE_PLAN) {
            SiteCatalystUtil.trackStateRyoteiPage(
                    getApplicationContext(),
                    SiteCatalystPage.R_MY_PLAN_EDIT,
                    Integer.toString(1),
                    mRyoteiId
            );
        } else {
            SiteCatalystUtil.trackStateRyoteiPage(
                    getApplicationContext(),
                    SiteCatalystPage.R_MY_REPO_EDIT,
                    Integer.toString(2),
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
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through the same finish path as the home button so the result is set;
        // returning false keeps the default back handling from running again.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        // When no cassette edit happened, the result is left as set elsewhere (RESULT_CANCELED by
        // default). The intent keeps key_plan_repo_delete_flg when the ryotei was deleted.
        if (mIsCassetteEdit) setResult(Activity.RESULT_OK, getIntent());
        super.finish();
    }

    @Override
    public String getRyoteiId() {
        return mRyoteiId;
    }

    @Override
    public int getRyoteiType() {
        return mRyoteiType;
    }

    @Override
    public String getStoredVersion() {
        return mStoredVersion;
    }

    @Override
    public List<SpotEventId> getAddSpots() {
        return mAddSpots;
    }


    @Override
    public String createPersistentKey() {
        // Hex of the current time in milliseconds; a time of 1,000,000 ms gives "f4240". Calls
        // within the same millisecond return equal keys.
        return Long.toHexString((new Date()).getTime());
    }

    @Override
    public void setRyoteiId(String newRyoteiId) {
        // Lets the edit fragment replace the id; since mRyoteiId is saved state, the new id also
        // survives recreation and is used for tracking.
        mRyoteiId = newRyoteiId;
    }

    @Override
    public void setProgressVisibility(boolean visible) {
        setSupportProgressBarIndeterminateVisibility(visible);
    }

    @Override
    public void setCassetteEditted(boolean isCassetteEdit) {
        // Setting false after an edit clears the flag, and finish then leaves the result
        // unchanged.
        mIsCassetteEdit = isCassetteEdit;
    }
}
