/*
 * Shows a read-only outing report for the ryotei id passed in the intent. It hosts
 * RPlanRepoEditFragment in preview mode, plus view-less fragments for visit order, the user's
 * favourite-report list and favourite toggling. initAfterViews sets up the toolbar, adds those
 * fragments once, wires the comment and reference buttons and starts a background lookup of the
 * local referenced record. Each onResume asks the favourite fragment to query again; its
 * onUpdateFavoriteRepoList callback redraws the header and, after a successful login return,
 * replays a favourite change that was refused for invalid auth. mStartFavoriteUpdate is true while
 * a favourite request is in flight and is exposed through isStartFavoriteUpdate.
 */
package net.brisavik.android.kankou.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import java.util.Date;
import java.util.List;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.adapter.RRepoListAdapter;
import net.brisavik.android.kankou.analytics.SiteCatalystPage;
import net.brisavik.android.kankou.analytics.SiteCatalystUtil;
import net.brisavik.android.kankou.api.JalanRestClient;
import net.brisavik.android.kankou.api.RyoteiReferencedClient;
import net.brisavik.android.kankou.dao.RepoReferencedDao;
import net.brisavik.android.kankou.fragment.RFavoriteRepoFragment;
import net.brisavik.android.kankou.fragment.RFavoriteRepoFragment_;
import net.brisavik.android.kankou.fragment.RMyFavoriteRepoListApiFragment_;
import net.brisavik.android.kankou.fragment.RPlanRepoEditFragment;
import net.brisavik.android.kankou.fragment.RPlanRepoEditFragment_;
import net.brisavik.android.kankou.fragment.RSimpleErrorDialogFragment;
import net.brisavik.android.kankou.fragment.RVisitOrderFragment_;
import net.brisavik.android.kankou.model.SpotEventId;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import calvizo.core.util.ToastUtil;

import retrofit.RetrofitError;

/**
 *
 * おでかけレポ画面
 */
@EActivity(R.layout.activity_r_repo)
public class RRepoActivity extends AbstractBaseActivity implements RPlanRepoEditFragment.RPlanRepoEditFragmentListener,
                                                                   RRepoListAdapter.RepoFavoriteListener,
                                                                   RFavoriteRepoFragment.RFavoriteRepoFragmentListener,
                                                                   View.OnClickListener {

    private static final String TAG = RRepoActivity.class.getSimpleName();

    /**
     * Extra key for the ryotei id; goRComment also forwards the id under this same key to the
     * comment list.
     */
    public static final String INTENT_KEY_RYOTEI_ID = "key_ryotei_id";

    /**
     * Extra key for the stored version, which getStoredVersion returns unchanged.
     */
    public static final String INTENT_KEY_STORED_VERSION = "key_version";

    @ViewById(R.id.button_repo_comment)
    ImageButton mButtonRepoComment;

    @ViewById(R.id.button_repo_reference)
    ImageButton mButtonRepoReference;

    /**
     * Used to check whether the fragments are already present, for example after recreation, and
     * to find the edit fragment in onUpdateFavoriteRepoList.
     */
    private static final String FRAGMENT_TAG_PLAN_REPO_EDIT = "tag_plan_repo_edit";

    private static final String DIALOG_TAG_REFERENCED_ERROR = "dialog_tag_referenced_error";

    private static final String DIALOG_TAG_REPO_FAVORITE_ERROR = "dialog_repo_favorite_error";

    /**
     * True once this report is marked referenced, either from RepoReferencedDao or after a
     * successful server call. It is written on background threads and read by updateReferenced on
     * the UI thread.
     */
    private boolean mReferenced;

    @Extra(INTENT_KEY_RYOTEI_ID)
    String mRyoteiId;

    @Extra(INTENT_KEY_STORED_VERSION)
    String mStoredVersion;

    /**
     * お気に入り情報取得済みの判定フラグ
     */
    private boolean mIsAcquiredFavoriteInfo = false;

    /**
     * The favourite state requested when the server answered with invalid auth;
     * onUpdateFavoriteRepoList replays it after login.
     */
    private boolean mIsFavorited;

    /**
     * True from the moment setRepoFavorite hands a request to RFavoriteRepoFragment until any one
     * of its callbacks runs.
     */
    private boolean mStartFavoriteUpdate = false;

    /**
     * Set only when REQUEST_LOGIN returns RESULT_OK. It is consumed once in
     * onUpdateFavoriteRepoList.
     */
    private boolean mIsReturnLogin = false;

    @AfterViews
    void initAfterViews() {
        // ActionBarの設定
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true); // 「戻る」ボタンを出す
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(R.string.repo_title);
        // Looking the edit fragment up by tag stops fragments that the FragmentManager restored
        // after recreation from being added a second time.
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_PLAN_REPO_EDIT) == null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            Bundle bundle = new Bundle();
            // Configures the shared edit fragment for viewing only: not editable, no auth token,
            // no delete, with convert-to-plan, summary and favourite controls shown.
            bundle.putBoolean("key_is_editable", false);
            bundle.putBoolean("key_use_auth_token", false);
            bundle.putBoolean("key_show_convert_to_plan", true);
            bundle.putBoolean("key_show_delete", false);
            bundle.putBoolean("key_is_preview", true);
            bundle.putBoolean("key_is_show_summary", true);
            bundle.putBoolean("key_show_repo_favorite", true);
            Fragment fragment = new RPlanRepoEditFragment_();
            fragment.setArguments(bundle);

            fragmentTransaction.add(R.id.fragment_container, fragment, FRAGMENT_TAG_PLAN_REPO_EDIT);
            // These three fragments are added without a container, so they have no view;
            // r_favorite_repo_fragment is found again by its tag in the favourite methods below.
            fragmentTransaction.add(new RVisitOrderFragment_(), "fragment_fetch_visit_order");
            fragmentTransaction.add(new RMyFavoriteRepoListApiFragment_(), "r_my_favorite_repo_list_api_fragment");
            fragmentTransaction.add(new RFavoriteRepoFragment_(), "r_favorite_repo_fragment");
            fragmentTransaction.commit();
        }
        mButtonRepoComment.setOnClickListener(this);
        mButtonRepoReference.setOnClickListener(this);
        // Runs on every view binding, so the reference button is refreshed from the DAO each time
        // the screen is created.
        checkIsReferenced();
    }

    /**
     * REQUEST_LOGIN is handled as the login result. Only the flag is set here; the favourite is
     * replayed after onResume's query completes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // ログイン成功
        if (requestCode == REQUEST_LOGIN) {
            // Only a successful login sets mIsReturnLogin; any other result leaves the pending
            // favourite change unreplayed.
            if (resultCode == Activity.RESULT_OK) {
                mIsReturnLogin = true;
                super.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 以前取得したお気に入りの最新状態を更新する
        startFavoriteQuery();
        //SiteCatalyst
        SiteCatalystUtil.trackStateRyoteiPage(getApplicationContext(), SiteCatalystPage.R_REPO, Integer.toString(2), mRyoteiId);
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        // Both the framework and app home ids close the screen. Every item, handled or not, is
        // reported as consumed by returning true.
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_repo_comment: {
                goRComment();
                break;
            }
            case R.id.button_repo_reference: {
                // Passes the opposite of the current state. requestReferenced only acts while
                // mReferenced is false, and updateReferenced then disables the button, so this can
                // set the mark but not clear it.
                requestReferenced(!mReferenced);
                break;
            }
            default: {
                ;
            }
        }
    }

    /**
     * Opens the comment list for the same ryotei id.
     */
    private void goRComment() {
        Intent intent = new Intent(this, RCommentListActivity_.class);
        intent.putExtra(INTENT_KEY_RYOTEI_ID, mRyoteiId);
        startActivity(intent);
    }

    /**
     * Runs on a background thread. synchronized makes concurrent calls run one after another, so a
     * second call sees mReferenced as set by the first. A "Success" result stores the id in
     * RepoReferencedDao, so checkIsReferenced finds it next time, and refreshes the button. Any
     * other result, or a RetrofitError, shows the post-error dialog instead.
     */
    @Background
    synchronized void requestReferenced(boolean referenced) {
        if (!mReferenced) {
            try {
                if (new RyoteiReferencedClient(this).referenced(mRyoteiId).result.equalsIgnoreCase("Success")) {
                    new RepoReferencedDao(this).insert(mRyoteiId);
                    mReferenced = referenced;
                    updateReferenced();
                } else {
                    RSimpleErrorDialogFragment.newInstance(null, R.string.default_post_error_message).show(
                            getSupportFragmentManager(), DIALOG_TAG_REFERENCED_ERROR);
                }
            } catch (RetrofitError e) {
                RSimpleErrorDialogFragment.newInstance(null, R.string.default_post_error_message).show(
                        getSupportFragmentManager(), DIALOG_TAG_REFERENCED_ERROR);
            }
        }
    }

    /**
     * Runs on the UI thread so the background methods can call it. selected mirrors mReferenced;
     * once the report is referenced the button is disabled, and nothing here enables it again.
     */
    @UiThread
    void updateReferenced() {
        mButtonRepoReference.setSelected(mReferenced);
        if (mReferenced) {
            mButtonRepoReference.setEnabled(false);
        }
    }

    /**
     * The DAO lookup runs on a background thread; updateReferenced then posts the result back to
     * the button on the UI thread.
     */
    @Background
    void checkIsReferenced() {
        mReferenced = new RepoReferencedDao(getApplicationContext()).isExists(mRyoteiId);
        updateReferenced();
    }

    /**
     * This screen adds no spots, so it answers null.
     */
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
        // Hex form of the current epoch milliseconds; for example, 1000 ms gives "3e8". Two calls
        // within the same millisecond return the same key.
        long time = new Date().getTime(); 
        return Long.toHexString(time);
    }

    @Override
    public int getRyoteiType() {
        // The same value 2 that onResume sends as the type in the SiteCatalyst call.
        return 2;
    }

    @Override
    public void setRyoteiId(String ryoteiId) {
        // Replaces the id; goRComment, the onResume tracking and the favourite replay all read the
        // new value afterwards.
        mRyoteiId = ryoteiId;
    }

    @Override
    public boolean isAcquiredFavoriteInfo() {
        // False until the first onUpdateFavoriteRepoList callback; nothing in this class resets it
        // afterwards.
        return mIsAcquiredFavoriteInfo;
    }

    @Override
    public boolean isStartFavoriteUpdate() {
        return mStartFavoriteUpdate;
    }

    @Override
    public boolean isRepoFavorited(String repoId) {
        // Delegates to the favourite fragment. If no fragment with that tag is found, or it is of
        // another type, the report counts as not favourited.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("r_favorite_repo_fragment");
        if (fragment instanceof RFavoriteRepoFragment) {
            RFavoriteRepoFragment favoriteFragment = (RFavoriteRepoFragment) fragment;
            return favoriteFragment.isRepoFavorited(repoId);
        } else {
            return false;
        }
    }

    @Override
    public void onRepoFavoriteChanged(String repoId, boolean favorited) {
        setRepoFavorite(repoId, favorited);
    }

    /**
     * If the favourite fragment is missing, no request is sent and mStartFavoriteUpdate stays
     * unchanged. Every callback below clears the flag again. Invalid auth also saves the requested
     * state and opens login, so the change can be retried.
     */
    private void setRepoFavorite(String repoId, boolean favorited) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("r_favorite_repo_fragment");
        if (fragment instanceof RFavoriteRepoFragment) {
            mStartFavoriteUpdate = true;
            RFavoriteRepoFragment favoriteFragment = (RFavoriteRepoFragment) fragment;
            favoriteFragment.setRepoFavorite(repoId, favorited, new RFavoriteRepoFragment.OnSetFavoriteRepoListener() {
                @Override
                public void onSuccessRepoFavorited(String ryoteiId, boolean favorite) {
                    if (favorite) {
                        ToastUtil.showToast(RRepoActivity.this, getString(R.string.add_favorite_repo_finished), 0);
                    } else {
                        ToastUtil.showToast(RRepoActivity.this, getString(R.string.delete_favorite_repo_finished), 0);
                    }
                    mStartFavoriteUpdate = false;
                }
                @Override
                public void onFailedRestClientRepoFavorited(JalanRestClient.JalanRestClientException e) {
                    // エラーダイアログの表示
                    RSimpleErrorDialogFragment.newInstance((JalanRestClient.RyoteiResults) e.result, R.string.default_post_error_message).show(
                            getSupportFragmentManager(), DIALOG_TAG_REPO_FAVORITE_ERROR);
                    mStartFavoriteUpdate = false;
                }

                @Override
                public void onFailedRepoFavorited(Exception e) {
                    // This overload may receive a JalanRestClientException, whose result is
                    // unwrapped for the dialog; any other exception gives the dialog a null
                    // result.
                    JalanRestClient.RyoteiResults results = (e instanceof JalanRestClient.JalanRestClientException) ? (JalanRestClient.RyoteiResults) ((JalanRestClient.JalanRestClientException) e).result : null;
                    // エラーダイアログの表示
                    RSimpleErrorDialogFragment.newInstance(results, R.string.default_post_error_message).show(
                            getSupportFragmentManager(), DIALOG_TAG_REPO_FAVORITE_ERROR);
                    mStartFavoriteUpdate = false;
                }

                @Override
                public void onFailedRepoFavorited(JalanRestClient.RyoteiResults result) {
                    // エラーダイアログの表示
                    RSimpleErrorDialogFragment.newInstance(result, R.string.default_post_error_message).show(
                            getSupportFragmentManager(), DIALOG_TAG_REPO_FAVORITE_ERROR);
                    mStartFavoriteUpdate = false;
                }

                @Override
                public void onInvalidAuthRepoFavorited() {
                    mStartFavoriteUpdate = false;
                    // Remembered so onUpdateFavoriteRepoList can resend the same state once the
                    // login screen returns OK.
                    mIsFavorited = favorited;
                    goLogin();
                }

            });
        }
    }

    @Override
    public void onUpdateFavoriteRepoList() {
        // Set first, so isAcquiredFavoriteInfo is already true when the header redraw below asks
        // for it.
        mIsAcquiredFavoriteInfo = true;
        // おでかけレポではお気に入り反映のため、お気に入り情報の取得完了後に再描画
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_PLAN_REPO_EDIT);
        if (fragment instanceof RPlanRepoEditFragment) {
            ((RPlanRepoEditFragment) fragment).updateRyoteiHeader();
        }
        // Replays the saved state for this screen's ryotei id, then clears the flag so later list
        // updates do not repeat it.
        if (mIsReturnLogin) {
            setRepoFavorite(mRyoteiId, mIsFavorited);
            mIsReturnLogin = false;
        }
    }

    /**
     * Returns without querying when no fragment with that tag is found.
     */
    private void startFavoriteQuery() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("r_favorite_repo_fragment");
        if (fragment instanceof RFavoriteRepoFragment) {
            RFavoriteRepoFragment favoriteFragment = (RFavoriteRepoFragment) fragment;
            favoriteFragment.startFavoriteQuery(1);
        }
    }
}
