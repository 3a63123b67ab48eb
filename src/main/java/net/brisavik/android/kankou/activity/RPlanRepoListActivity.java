/*
 * Shows a single list of plans or reports, chosen by an integer type from the launching Intent,
 * and opens the edit or detail screen for the item the user picks. onCreate reads the Intent
 * extras into fields. The layout callback initAfterViews then sets the toolbar title and adds one
 * list fragment through SwitchFragmentHelper, plus a separate API fragment. The list fragments
 * talk back through the listener methods here, which share the requery flag, the query-info map
 * and the id of a deleted item; the map and the id survive recreation as instance state.
 * onActivityResult decides whether the list must reload after a launched screen returns.
 */
package net.brisavik.android.kankou.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;

import java.util.HashMap;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.analytics.SiteCatalystPage;
import net.brisavik.android.kankou.analytics.SiteCatalystUtil;
import net.brisavik.android.kankou.api.RyoteiSearchClient;
import net.brisavik.android.kankou.fragment.RPlanListFragment;
import net.brisavik.android.kankou.fragment.RPlanListFragment_;
import net.brisavik.android.kankou.fragment.RPlanRepoListApiFragment_;
import net.brisavik.android.kankou.fragment.RRepoListFragment_;
import net.brisavik.android.kankou.model.QueryInfo;
import net.brisavik.android.kankou.rest.RyoteiSearch;
import net.brisavik.android.kankou.ui.dialog.SimpleAlertDialogFragment;
import net.brisavik.android.kankou.util.DateUtil;
import net.brisavik.android.kankou.util.SwitchFragmentHelper;
import net.brisavik.android.kankou.util.SwitchFragmentListener;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.InstanceState;

/**
 * マイプラン、マイレポリストを表示するためのActivity
 */
@EActivity(R.layout.activity_r_plan_repo_list)
public class RPlanRepoListActivity extends AbstractBaseActivity
        implements ProgressBarIndeterminateInterface,
                   RPlanListFragment.RPlanRepoListFragmentListener,
                   SwitchFragmentHelper.SwitchControllerFragmentListener {

    /**
     * Request codes passed to startActivityForResult; onActivityResult treats both the same way.
     */
    public static final int REQUEST_PLAN_EDIT = 0;
    public static final int REQUEST_REPO_EDIT = 1;

    public static final String INTENT_KEY_RYOTEI_TYPE = "key_ryotei_type";
    public static final String INTENT_KEY_USE_AUTH_TOKEN = "key_use_auth_token";
    public static final String INTENT_KEY_IS_SELECT_MODE = "key_is_select_mode";
    public static final String INTENT_KEY_SORT_ID = "key_sort_id";
    public static final String INTENT_KEY_PLAN_SELECT_CREATE_FLG = "key_plan_select_create_flg";
    public static final String INTENT_KEY_IS_SHOW_NICK_NAME = "key_is_show_nick_name";
    public static final String INTENT_KEY_SHOW_TUTORIAL_IMAGE = "key_is_from_top";

    /**
     * Fragment tag for the error dialog shown when mIsPlanSelectCreate is set and the picked
     * plan's start date is later than now.
     */
    private static final String DIALOG_TAG_SELECT_ERROR = "select_error";

    /**
     * Tags under which SwitchFragmentListener places the list fragment in R.id.fragment_container.
     */
    private final String TAB_PLAN_LIST = "tab_plan_list";
    private final String TAB_REPO_LIST = "tab_repo_list";

    /**
     * Created in addFragment, so it is null until initAfterViews has run, and
     * getSwitchFragmentHelper returns that null before then.
     */
    private SwitchFragmentHelper mSwitchFragmentHelper;
    // 旅程種別
    private int mRyoteiType;
    // トークン利用
    private boolean mIsWithToken;
    // 選択モードか否か
    private boolean mIsSelectMode = true;
    // 並び順ID
    private String mSortId;
    // プラン選択時新規作成可能
    private boolean mIsPlanSelectCreate = false;
    // ニックネーム表示
    private boolean mIsShowNickName = true;
    // チュートリアル画像表示
    private boolean mShowTutorialImage = false;

    //削除されたので再問い合わせするか
    private boolean mIsRequery = true;
    //Activity復帰時か
    private boolean mIsSavedInstanceState = false;
    /**
     * Query state kept per integer key for the list fragments. It is saved and restored across
     * recreation, so it must stay Serializable.
     */
    @InstanceState
    HashMap<Integer, QueryInfo> mQueryInfoMap = new HashMap<Integer, QueryInfo>();

    /**
     * Id of an item the launched screen reported as deleted. onActivityResult sets it, and the
     * list fragment reads and replaces it through the getter and setter below.
     */
    @InstanceState
    String mPlanRepoDeletedRyoteiId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Marks a recreated activity; onActivityResult uses it to force a reload when a
            // launched screen returns without RESULT_OK.
            mIsSavedInstanceState = true;
        }
        // RPlanRepoListActivity_ sets the layout only after this method returns, so initAfterViews
        // already sees the fields read here.
        getIntentParams();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A page view is tracked on every resume. The plan list is tracked only when the token is
        // used outside select mode. The report list is tracked whenever the token is used. The
        // ranking page is tracked for a report list without the token and with sort id "3". Any
        // other combination sends nothing.
        if (mRyoteiType == RyoteiSearchClient.RYOTEI_TYPE_PLAN) {
            if (mIsWithToken && !mIsSelectMode) {
                SiteCatalystUtil.trackStateRyoteiPage(this.getApplicationContext() , SiteCatalystPage.R_MY_PLAN_LIST, Integer.toString(1), null);
            }
        } else if (mRyoteiType == RyoteiSearchClient.RYOTEI_TYPE_REPO) {
            if (mIsWithToken) {
                SiteCatalystUtil.trackStateRyoteiPage(this.getApplicationContext() , SiteCatalystPage.R_MY_REPO_LIST, Integer.toString(2), null);
            } else if (!TextUtils.isEmpty(mSortId) && TextUtils.equals(mSortId, "3")) {
                SiteCatalystUtil.trackStateRyoteiPage(this.getApplicationContext(), SiteCatalystPage.R_REPO_RANKING, Integer.toString(2), null);
            }
        }
    }

    @AfterViews
    void initAfterViews() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // The title starts empty and stays empty when the type matches neither branch. For
        // reports, sort id "3" wins over select mode: a report list with sort "3" and select mode
        // off still gets the ranking title.
        String title = "";
        if (mRyoteiType == RyoteiSearchClient.RYOTEI_TYPE_PLAN) {
            title = getString(R.string.my_plan_select_list_title);
            if (!mIsSelectMode) {
                title = getString(R.string.my_plan_list_title);
            }
        } else if (mRyoteiType == RyoteiSearchClient.RYOTEI_TYPE_REPO) {
            title = getString(R.string.my_repo_select_list_title);
            if (!TextUtils.isEmpty(mSortId) && TextUtils.equals(mSortId, "3")) {
                title = getString(R.string.repo_ranking_list_title);
            } else if (!mIsSelectMode) {
                title = getString(R.string.my_repo_list_title);
            }
        }
        actionBar.setTitle(title);

        // Fragments are added after the title is set, using the mRyoteiType read from the Intent
        // in onCreate.
        addFragment();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Switches on the result code first, then on the request code.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case REQUEST_PLAN_EDIT:
                    case REQUEST_REPO_EDIT:
                        // The delete flag and id are read only from an OK result that carries
                        // data. The stored id is kept until setPlanRepoDeletedRyoteiId replaces
                        // it.
                        if (data != null) {
                            //削除された旅程
                            if (data.getBooleanExtra("key_plan_repo_delete_flg", false)) {
                                mPlanRepoDeletedRyoteiId = data.getStringExtra("key_ryotei_id");
                            }
                        }
                        // Any OK return from either launched screen reloads the list, whether or
                        // not something was deleted.
                        setIsRequery(true);
                        break;
                    default:
                        setIsRequery(false);
                        break;
                }
                break;
            default:
                // A cancelled return reloads only if this activity was destroyed and recreated
                // while the launched screen was showing. In that case onCreate set the flag, so
                // RESULT_CANCELED still gives requery true, while an ordinary back press gives
                // false.
                if (mIsSavedInstanceState) {
                    setIsRequery(true);
                } else {
                    setIsRequery(false);
                }
                break;
        }
        // The parent's handling runs after the requery flag is set.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Both the platform home id and R.id.home close the screen. True is returned for every
        // item, so no item falls through to the parent.
        if (id == android.R.id.home || id == R.id.home) {
            finish();
        }
        return true;
    }

    @Override
    public void setProgressVisibility(boolean isVisible) {
        setSupportProgressBarIndeterminateVisibility(isVisible);
    }

    @Override
    public int getQueryInfoMapKey() {
        // A single fixed key, since addFragment adds only one list.
        return 0;
    }

    @Override
    public boolean showTutorialImage() {
        return mShowTutorialImage;
    }

    @Override
    public void onPlanRepoSelected(RyoteiSearch.Ryotei ryotei) {

        // A ryoteiType of "1" is handled as a plan; every other value takes the else branch.
        if (ryotei.ryoteiType.equals(String.valueOf(1))) {
            // プランが選択された場合
            if (mIsPlanSelectCreate && !TextUtils.isEmpty(ryotei.ryoteiStartDate) &&
                    ryotei.ryoteiStartDate.compareTo(DateUtil.getNowDateTime()) > 0) {

                SimpleAlertDialogFragment.newInstance(
                        R.string.dialog_select_plan_date_error_message)
                        .show(getSupportFragmentManager(), DIALOG_TAG_SELECT_ERROR);
                return;
            }
            Intent intent = new Intent(this, RPlanRepoEditActivity_.class);
            intent.putExtra(RPlanRepoEditActivity_.M_INTENT_RYOTEI_ID_EXTRA, ryotei.ryoteiId);
            intent.putExtra(RPlanRepoEditActivity_.M_RYOTEI_TYPE_EXTRA, RyoteiSearchClient.RYOTEI_TYPE_PLAN);
            intent.putExtra(RPlanRepoEditActivity_.M_USE_AUTH_TOKEN_EXTRA, mIsWithToken);
            // The edit screen's mIsEditable gets the same value as the token flag.
            intent.putExtra(RPlanRepoEditActivity_.M_IS_EDITABLE_EXTRA, mIsWithToken);
            intent.putExtra(RPlanRepoEditActivity_.M_STORED_VERSION_EXTRA, ryotei.version);
            startActivityForResult(intent, REQUEST_PLAN_EDIT);
            // Cleared after each launch, so onActivityResult counts only a recreation that happens
            // while the launched screen is open.
            mIsSavedInstanceState = false;
        } else {
            //ランキングの場合は遷移先を変更
            Intent intent;
            // With sort id "3" the item opens in RRepoActivity_ with only its id and version.
            // Otherwise it opens in the edit screen as a report.
            if (TextUtils.equals(mSortId, "3")) {
                intent = new Intent(this, RRepoActivity_.class);
                intent.putExtra("key_ryotei_id", ryotei.ryoteiId);
                intent.putExtra("key_version", ryotei.version);
            } else {
                intent = new Intent(this, RPlanRepoEditActivity_.class);
                intent.putExtra(RPlanRepoEditActivity_.M_INTENT_RYOTEI_ID_EXTRA, ryotei.ryoteiId);
                intent.putExtra(RPlanRepoEditActivity_.M_RYOTEI_TYPE_EXTRA, RyoteiSearchClient.RYOTEI_TYPE_REPO);
                intent.putExtra(RPlanRepoEditActivity_.M_USE_AUTH_TOKEN_EXTRA, mIsWithToken);
                intent.putExtra(RPlanRepoEditActivity_.M_IS_EDITABLE_EXTRA, mIsWithToken);
                intent.putExtra(RPlanRepoEditActivity_.M_STORED_VERSION_EXTRA, ryotei.version);
            }
            // Both targets share REQUEST_REPO_EDIT, so an OK result from either one also reloads
            // the list.
            startActivityForResult(intent, REQUEST_REPO_EDIT);
            mIsSavedInstanceState = false;
        }
    }

    @Override
    public boolean isRequery() {
        return mIsRequery;
    }

    @Override
    public void setIsRequery(boolean isRequery) {
        this.mIsRequery = isRequery;
    }

    @Override
    public HashMap<Integer, QueryInfo> getQueryInfoMap() {
        return mQueryInfoMap;
    }

    @Override
    public void setQueryInfoMap(HashMap<Integer, QueryInfo> queryInfoMap) {
        this.mQueryInfoMap = queryInfoMap;
    }

    @Override
    public String getPlanRepoDeletedRyoteiId() {
        return mPlanRepoDeletedRyoteiId;
    }

    @Override
    public void setPlanRepoDeletedRyoteiId(String ryoteiId) {
        this.mPlanRepoDeletedRyoteiId = ryoteiId;
    }

    /**
     * Intentパラメータ取得
     */
    private void getIntentParams() {

        Intent intent = getIntent();
        // Missing extras fall back to type -1, no token, select mode on, a null sort id, no create
        // flag, no nickname and no tutorial image. The nickname default of false replaces the
        // field's initial true.
        mRyoteiType = intent.getIntExtra(INTENT_KEY_RYOTEI_TYPE, -1);
        mIsWithToken = intent.getBooleanExtra(INTENT_KEY_USE_AUTH_TOKEN, false);
        mIsSelectMode = intent.getBooleanExtra(INTENT_KEY_IS_SELECT_MODE, true);
        mSortId = intent.getStringExtra(INTENT_KEY_SORT_ID);
        mIsPlanSelectCreate = intent.getBooleanExtra(INTENT_KEY_PLAN_SELECT_CREATE_FLG, false);
        mIsShowNickName = intent.getBooleanExtra(INTENT_KEY_IS_SHOW_NICK_NAME, false);
        mShowTutorialImage = intent.getBooleanExtra(INTENT_KEY_SHOW_TUTORIAL_IMAGE, false);
    }

    /**
     * Fragmentを追加
     */
    private void addFragment() {

        // Recreated on every call, so each run of initAfterViews builds a fresh helper.
        mSwitchFragmentHelper = new SwitchFragmentHelper(this);
        SwitchFragmentHelper.FragmentHelper fragmentHelper = null;
        Bundle bundle = new Bundle();
        // At most one tab is added, keyed by the list type. The report list also receives the sort
        // id, the nickname flag and a fixed false for key_show_favorite_repo.
        if (mRyoteiType == RyoteiSearchClient.RYOTEI_TYPE_PLAN) {
            bundle.putBoolean("key_use_auth_token", mIsWithToken);
            bundle.putBoolean("key_is_select_mode", mIsSelectMode);
            fragmentHelper = mSwitchFragmentHelper.newFragmentHelper()
                    .setTabId(mRyoteiType)
                    .setArgs(bundle)
                    .setTabListener(new SwitchFragmentListener<>(
                            this, R.id.fragment_container, TAB_PLAN_LIST, RPlanListFragment_.class));
            mSwitchFragmentHelper.addTab(fragmentHelper);
        } else if (mRyoteiType == RyoteiSearchClient.RYOTEI_TYPE_REPO) {
            bundle.putBoolean("key_use_auth_token", mIsWithToken);
            bundle.putBoolean("key_is_select_mode", mIsSelectMode);
            bundle.putString("key_sort_id", mSortId);
            bundle.putBoolean("key_show_favorite_repo", false);
            bundle.putBoolean("key_show_nick_name", mIsShowNickName);
            fragmentHelper = mSwitchFragmentHelper.newFragmentHelper()
                    .setTabId(mRyoteiType)
                    .setArgs(bundle)
                    .setTabListener(new SwitchFragmentListener<>(
                            this, R.id.fragment_container, TAB_REPO_LIST, RRepoListFragment_.class));
            mSwitchFragmentHelper.addTab(fragmentHelper);
        }

        // Selects the first tab and commits the helper's transaction.
        mSwitchFragmentHelper.setInitialTab(0);
        mSwitchFragmentHelper.commit();

        // Fragments survive recreation in the FragmentManager, so the API fragment is looked up by
        // its tag first to avoid adding a second copy.
        if (getSupportFragmentManager().findFragmentByTag("R_PLAN_REPO_API_FRAGMENT") == null) {
            // プラン・レポAPI用FragmentをAdd
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(new RPlanRepoListApiFragment_(), "R_PLAN_REPO_API_FRAGMENT");
            fragmentTransaction.commit();
        }
    }

    @Override
    public SwitchFragmentHelper getSwitchFragmentHelper() {
        return mSwitchFragmentHelper;
    }
}
