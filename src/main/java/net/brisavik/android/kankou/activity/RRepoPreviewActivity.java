/*
 * Shows a preview of an outing report, with RPlanRepoEditFragment in read-only preview mode using
 * the auth token, plus view-less fragments for visit order and report registration. The ryotei id
 * comes from the intent on first start but is kept in instance state, so an id replaced through
 * setRyoteiId survives recreation. setCassetteEditted records whether a cassette was edited, and
 * finish turns that into RESULT_OK for the caller. Back and home both go through finish.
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

import java.util.Date;
import java.util.List;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.analytics.SiteCatalystPage;
import net.brisavik.android.kankou.analytics.SiteCatalystUtil;
import net.brisavik.android.kankou.fragment.RPlanRepoEditFragment;
import net.brisavik.android.kankou.fragment.RPlanRepoEditFragment_;
import net.brisavik.android.kankou.fragment.RPlanRepoRegisterApiFragment_;
import net.brisavik.android.kankou.fragment.RVisitOrderFragment_;
import net.brisavik.android.kankou.model.SpotEventId;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;

/**
 * プレビュー画面
 */
@EActivity(R.layout.activity_r_plan_repo_edit)
public class RRepoPreviewActivity extends AbstractBaseActivity implements RPlanRepoEditFragment.RPlanRepoEditFragmentListener, RPlanRepoEditFragment.RPlanRepoCassetteEditListener {

    public static final String INTENT_KEY_RYOTEI_ID = "key_ryotei_id";

    public static final String INTENT_KEY_STORED_VERSION = "key_version";

    private static final String TAG_PLAN_REPO_EDIT = "tag_plan_repo_edit";

    @InstanceState
    String mRyoteiId;

    @InstanceState
    boolean mIsCassetteEdit = false;

    /**
     * Read only when no saved mRyoteiId exists; after that, mRyoteiId is the id used.
     */
    @Extra(INTENT_KEY_RYOTEI_ID)
    String mIntentRyoteiId;

    @Extra(INTENT_KEY_STORED_VERSION)
    String mStoredVersion;

    @AfterViews
    void initAfterViews() {
        // ActionBarの設定
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true); // 「戻る」ボタンを出す
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(R.string.repo_preview_title);
        // Only a fresh start, with no saved id, takes the intent id; after recreation the saved id
        // wins.
        if (mRyoteiId == null) {
            mRyoteiId = mIntentRyoteiId;
        }
        // The tag check keeps fragments restored after recreation from being added twice.
        if (getSupportFragmentManager().findFragmentByTag(TAG_PLAN_REPO_EDIT) == null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            Bundle bundle = new Bundle();
            bundle.putBoolean("key_is_editable", false);
            // Unlike the report screen, this preview sends the auth token, hides convert-to-plan
            // and sets no favourite flag.
            bundle.putBoolean("key_use_auth_token", true);
            bundle.putBoolean("key_show_convert_to_plan", false);
            bundle.putBoolean("key_show_delete", false);
            bundle.putBoolean("key_is_preview", true);
            bundle.putBoolean("key_is_show_summary", true);

            Fragment fragment = new RPlanRepoEditFragment_();
            fragment.setArguments(bundle);

            fragmentTransaction.add(R.id.fragment_container, fragment, TAG_PLAN_REPO_EDIT);
            fragmentTransaction.add(new RVisitOrderFragment_(), "fragment_fetch_visit_order");
            fragmentTransaction.add(new RPlanRepoRegisterApiFragment_(), "r_plan_repo_register_api_fragment");
            fragmentTransaction.commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //SiteCatalyst
        SiteCatalystUtil.trackStateRyoteiPage(getApplicationContext(), SiteCatalystPage.R_REPO_PREVIEW, Integer.toString(2), mRyoteiId);
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
        case R.id.home: {
            finish();
            break;
        }
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back calls finish directly, so the result logic runs, and returns false without passing
        // the event on to super.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        // Without an edit no result is set here, so the caller gets the default RESULT_CANCELED
        // unless a result was set elsewhere.
        if (mIsCassetteEdit) {
            setResult(Activity.RESULT_OK);
        }
        super.finish();
    }

    @Override
    public List<SpotEventId> getAddSpots() {
        return null;
    }

    @Override
    public String getRyoteiId() {
        return mRyoteiId;
    }

    @Override
    public String getStoredVersion() {
        return mStoredVersion;
    }

    @Override
    public String createPersistentKey() {
        // Hex of the current epoch milliseconds; for example, 1000 ms gives "3e8".
        long time = new Date().getTime();
        return Long.toHexString(time);
    }

    @Override
    public int getRyoteiType() {
        return 2;
    }

    @Override
    public void setRyoteiId(String ryoteiId) {
        mRyoteiId = ryoteiId;
    }

    /**
     * Kept in instance state, so an edit made before rotation still yields RESULT_OK on finish.
     */
    @Override
    public void setCassetteEditted(boolean editFlag) {
        mIsCassetteEdit = editFlag;
    }

}
