/*
 * Shows a paged list of the user's trip reports ("repo" rows) from a local cursor loader, and lets
 * the user open, create or long-press-delete entries. Paging is delegated to the fragment tagged
 * "R_PLAN_REPO_API_FRAGMENT": startQuery passes this fragment to it, and the interface methods
 * onResetQuery, onStartQuery, onResultQuery, onFailedQuery, onFinishQuery and
 * onInvalidAuthException drive the loaders, header, footer and tutorial views. mTotal (with -1
 * meaning login is needed) and mNowVersion (the data version the list loader reads) are the shared
 * state. When the host activity is an RPlanRepoListFragmentListener, it holds the requery flag and
 * the cached per-tab query info. onResume consults these to decide whether to query again. A
 * deletion runs from the confirm dialog to onActivityResult, then to removeRepo in the background,
 * then to onSuccessRemoveRepo on the UI thread, and ends in startRequery.
 */
package net.brisavik.android.kankou.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.LinkedHashMap;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.activity.AbstractBaseActivity;
import net.brisavik.android.kankou.activity.ProgressBarIndeterminateInterface;
import net.brisavik.android.kankou.activity.RMyFavoriteRepoListActivity_;
import net.brisavik.android.kankou.activity.RPlanRepoEditActivity_;
import net.brisavik.android.kankou.activity.SpotEventListActivity_;
import net.brisavik.android.kankou.adapter.RRepoListAdapter;
import net.brisavik.android.kankou.analytics.SiteCatalystPage;
import net.brisavik.android.kankou.analytics.SiteCatalystUtil;
import net.brisavik.android.kankou.api.AccessTokenUtil;
import net.brisavik.android.kankou.api.JalanRestClient;
import net.brisavik.android.kankou.api.RMasterInfoClient;
import net.brisavik.android.kankou.api.RyoteiRegisterClient;
import net.brisavik.android.kankou.api.RyoteiSearchClient;
import net.brisavik.android.kankou.dao.EmptyCursorLoader;
import net.brisavik.android.kankou.dao.LoginDao;
import net.brisavik.android.kankou.dao.RMasterInfoDao;
import net.brisavik.android.kankou.dao.RyoteiSearchDao;
import net.brisavik.android.kankou.model.QueryInfo;
import net.brisavik.android.kankou.provider.RyoteiContract;
import net.brisavik.android.kankou.rest.RyoteiRegister;
import net.brisavik.android.kankou.rest.RyoteiSearch;
import net.brisavik.android.kankou.ui.SightseeingListFooterView;
import net.brisavik.android.kankou.ui.SightseeingListHeaderView;
import net.brisavik.android.kankou.util.AlertDialogUtils;
import net.brisavik.android.kankou.util.SharedPreferencesUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;

import retrofit.RetrofitError;

/**
 * レポの一覧を表示
 */
@EFragment
public class RRepoListFragment extends CustomListFragment implements RPlanRepoListFragmentInterface, LoaderManager.LoaderCallbacks<Cursor>,
        AbsListView.OnScrollListener, AdapterView.OnItemLongClickListener, View.OnClickListener {

    /**
     * Injected by the AndroidAnnotations SystemService annotation and used in initAfterViews to
     * inflate the header and footer views.
     */
    @SystemService
    LayoutInflater mInflater;

    /**
     * Request codes for goLogin and startActivityForResult, handled in onActivityResult, whose
     * switch also handles the dialog codes below, so all of these values must stay distinct.
     */
    public static final int REQUEST_LOGIN_TO_QUERY = 0;
    public static final int REQUEST_LOGIN_FROM_TUTORIAL = 1;
    public static final int REQUEST_LOGIN_TO_REMOVE = 2;
    public static final int REQUEST_NEW_CREATE_REPO = 3;

    /**
     * Bundle key under which resetLoader hands the data version to onCreateLoader for the list
     * loader.
     */
    private static final String LOADER_BUNDLE_KEY_VERSION = "version";
    private static final String DIALOG_BUNDLE_KEY_RYOTEI_ID = "dialog_bundle_key_ryotei_id";
    private static final String DIALOG_BUNDLE_KEY_TITLE = "dialog_bundle_key_title";
    private static final String DIALOG_TAG_DELETE = "dialog_delete";
    private static final String DIALOG_TAG_ERROR = "dialog_error";
    /**
     * Target request codes for the delete confirmation dialog and the error dialog; the delete
     * dialog calls onActivityResult directly with its code.
     */
    private static final int DIALOG_CODE_DELETE = 10;
    private static final int DIALOG_CODE_ERROR = 11;
    /**
     * Loader ids: 1 reads the repo rows for mNowVersion, 2 reads the master label data that is
     * split into maps in onLoadFinished.
     */
    private static final int LOADER_R_REPO_LIST = 1;
    private static final int LOADER_R_MASTER = 2;
    /**
     * Sentinel for mTotal meaning the user must log in. Because it is negative, onScroll's
     * currentCount < mTotal check never passes (0 < -1 is false), so no paging happens while it is
     * set.
     */
    private static final int TOTAL_NEED_LOGIN = -1;

    /**
     * Argument keys read in initAfterViews. A missing boolean key reads as false, and a missing
     * string key reads as null.
     */
    public static final String BUNDLE_KEY_USE_AUTH_TOKEN = "key_use_auth_token";
    public static final String BUNDLE_KEY_IS_SELECT_MODE = "key_is_select_mode";
    public static final String BUNDLE_KEY_IS_SHOW_HEADER = "key_is_show_header";
    public static final String BUNDLE_KEY_SORT_ID = "key_sort_id";
    public static final String BUNDLE_KEY_SHOW_FAVORITE_REPO = "key_show_favorite_repo";
    public static final String BUNDLE_KEY_SHOW_NICK_NAME = "key_show_nick_name";
    public static final String BUNDLE_KEY_USE_AREA_PARAMS = "key_use_area_params";
    public static final String BUNDLE_KEY_LARGE_AREA_CODE = "key_large_area_code";
    public static final String BUNDLE_KEY_KEYWORD = "key_keyword";

    /**
     * Created in onActivityCreated with no cursor. onLoadFinished and onLoaderReset swap its
     * cursor.
     */
    private RRepoListAdapter mRepoAdapter;

    // SavedStateオブジェクトとして保持
    @InstanceState
    String mSelectRyoteiId;

    /**
     * Holds the id of a repo whose server delete failed on authentication, so that a successful
     * login (REQUEST_LOGIN_TO_REMOVE) can retry the delete. Because it is kept as instance state,
     * it survives recreation while the login screen is in front.
     */
    @InstanceState
    String mRemoveRyoteiId;

    /**
     * Copied from the arguments. Select mode and favourite-count mode each turn off long-press
     * delete, the new-create button and the footer's bottom padding.
     */
    private boolean mIsSelectMode;
    private boolean mIsWithToken;
    private boolean mShowFavoriteRepoCount;
    private String mSortId;
    /**
     * Stays true only when no arguments exist at all. With arguments but no nick-name key,
     * initAfterViews sets it to false.
     */
    private boolean mShowNickName = true;
    private boolean mIsShowHeader = false;
    private boolean mUseAreaParams;
    private String mLargeAreaCode;
    private String mKeyword;

    /**
     * First visible position at which onScroll last requested a page. A new page is requested only
     * when this position changes, so repeated scroll callbacks at the same spot do not send
     * duplicate queries. onResetQuery resets it to 0.
     */
    private int mPriorFirst;
    /**
     * Total hits for the current query, or TOTAL_NEED_LOGIN. When a sort id is set, onResultQuery
     * pins it to 50.
     */
    private int mTotal = TOTAL_NEED_LOGIN;
    /**
     * Version the list loader currently reads. resetLoader replaces it, and removeRepo deletes
     * local rows under it.
     */
    private String mNowVersion;
    private SightseeingListHeaderView mHeaderView;
    private SightseeingListFooterView mFooterView;

    View mNewCreateButtonLayout;
    View mTutorialLayout;
    ImageView mTutorialImg;
    Button mNewCreateButton;
    Button mTutorialButton;
    View mFavoriteRepoCount;
    TextView mTextFavoriteCount;

    /**
     * Application context captured in onAttach, used for login checks and the placeholder loader
     * so they do not depend on a live activity.
     */
    private Context mAppContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mAppContext = context.getApplicationContext();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_r_plan_repo_list, container, false);
        mNewCreateButtonLayout = view.findViewById(R.id.newCreateButtonLayout);
        mTutorialLayout = view.findViewById(R.id.tutorialLayout);
        mTutorialImg = (ImageView)view.findViewById(R.id.tutorialImg);
        mTutorialImg.setImageResource(R.drawable.edit_repo_tutorial);
        mNewCreateButton = (Button)view.findViewById(R.id.newCreateButton);
        mTutorialButton = (Button)view.findViewById(R.id.tutorialButton);
        mFavoriteRepoCount = view.findViewById(R.id.floating_favorite_repo_layout);
        mTextFavoriteCount = (TextView) view.findViewById(R.id.favorite_repo_count);
        return view;
    }

    @AfterViews
    void initAfterViews() {
        // Keeps the list hidden until onLoadFinished receives a non-empty repo cursor.
        setListShown(false);

        Bundle bundle = getArguments();

        // Without arguments, every mode flag keeps its field default: no token, not select mode,
        // nick names shown, no header.
        if (bundle != null) {
            mIsWithToken = bundle.getBoolean(BUNDLE_KEY_USE_AUTH_TOKEN);
            mIsSelectMode = bundle.getBoolean(BUNDLE_KEY_IS_SELECT_MODE);
            mSortId = bundle.getString(BUNDLE_KEY_SORT_ID);
            mShowFavoriteRepoCount = bundle.getBoolean(BUNDLE_KEY_SHOW_FAVORITE_REPO);
            mShowNickName = bundle.getBoolean(BUNDLE_KEY_SHOW_NICK_NAME);
            mUseAreaParams = bundle.getBoolean(BUNDLE_KEY_USE_AREA_PARAMS, false);
            mIsShowHeader = bundle.getBoolean(BUNDLE_KEY_IS_SHOW_HEADER, false);
            mLargeAreaCode = bundle.getString(BUNDLE_KEY_LARGE_AREA_CODE);
            mKeyword = bundle.getString(BUNDLE_KEY_KEYWORD);
        }

        setErrorText(getResources().getString(R.string.error_failed_to_load_search));

        ListView listView = getListView();
        listView.setDivider(null);
        listView.setOnScrollListener(this);

        // Long-press deletion is offered only in the plain own-list mode.
        if (!mIsSelectMode && !mShowFavoriteRepoCount) {
            listView.setOnItemLongClickListener(this);
        }

        // Adds the header and footer only while the list has no footer, so running this again on
        // the same ListView does not stack a second pair.
        if (listView.getFooterViewsCount() <= 0) {
            if (mIsShowHeader) {
                mHeaderView = (SightseeingListHeaderView) mInflater.inflate(R.layout.sightseeing_list_header, listView, false);
                listView.addHeaderView(mHeaderView, null, false);
            }

            // The footer doubles as a "load more" button. Its click reaches onClick's default
            // branch and requests the next page.
            mFooterView = (SightseeingListFooterView) mInflater.inflate(R.layout.sightseeing_list_footer, null);
            mFooterView.setLoadMoreText(getString(R.string.more_load_text));
            mFooterView.setOnClickListener(this);

            // Bottom padding equal to the bottom button layout's height keeps the last rows clear
            // of the new-create button shown in this mode.
            if (!mIsSelectMode && !mShowFavoriteRepoCount) {
                int height = getResources().getDimensionPixelSize(R.dimen.kankouBottomButtonLayoutHeight);
                mFooterView.setPadding(0, 0, 0, height);
            }
            float scale = getResources().getDisplayMetrics().density;
            // 120dp converted to pixels and rounded; at density 2.0 this gives (int)(240 + 0.5) =
            // 240 px.
            mFooterView.setMinimumHeight((int) (120 * scale + 0.5f));
            listView.addFooterView(mFooterView);
        }

        if (mShowFavoriteRepoCount) {
            mFavoriteRepoCount.setVisibility(View.VISIBLE);
            mFavoriteRepoCount.setOnClickListener(this);
        }

        setEmptyText(getString(R.string.error_faild_to_data_empty));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

         // The flags passed in are nick-name display, whether a sort id is set, and
         // favourite-count mode; the cursor arrives later from the loader.
         mRepoAdapter = new RRepoListAdapter(activity, null,
                 mShowNickName, !TextUtils.isEmpty(mSortId), mShowFavoriteRepoCount, false, false, false);

        // Only a host that implements the favourite listener is told when a repo's favourite state
        // changes.
        if (activity instanceof RRepoListAdapter.RepoFavoriteListener) {
            mRepoAdapter.setOnRyoteiFavoriteChangedListener((RRepoListAdapter.RepoFavoriteListener) activity);
        }

        setListAdapter(mRepoAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Login matters only in token mode. autoLoginCheck also deletes a stored token that fails
        // the check.
        if (!mIsWithToken || autoLoginCheck()) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                if (activity instanceof RPlanListFragment.RPlanRepoListFragmentListener) {
                    String planRepoDeletedRyoteiId = ((RPlanListFragment.RPlanRepoListFragmentListener) activity).getPlanRepoDeletedRyoteiId();
                    // When the host reports a repo deleted elsewhere, it is removed locally only
                    // (isServerRemove false). That path ends in startRequery through
                    // onSuccessRemoveRepo.
                    if (!TextUtils.isEmpty(planRepoDeletedRyoteiId)) {
                        removeRepo(planRepoDeletedRyoteiId, false);
                    } else {
                        startRequery();
                    }
                } else {
                    startRequery();
                }

                // In favourite-count mode, this also restarts the favourite fragment's query from
                // 1 so the badge count is refreshed.
                if (mShowFavoriteRepoCount) {
                    Fragment fragment = getFragmentManager().findFragmentByTag("r_favorite_repo_fragment");
                    if (fragment instanceof RFavoriteRepoFragment) {
                        ((RFavoriteRepoFragment)fragment).startFavoriteQuery(1);
                    }
                }
            }
        } else {
            // Marks login as needed, which stops paging. The tutorial button's click in onClick
            // then leads to goLogin instead of the editor.
            mTotal = TOTAL_NEED_LOGIN;
            showTutorialLayout(R.string.login);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        FragmentActivity activity = getActivity();
        // Handles both results from started activities and the delete dialog's direct call with
        // DIALOG_CODE_DELETE.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case DIALOG_CODE_DELETE:
                    String ryoteiId = intent.getStringExtra(DIALOG_BUNDLE_KEY_RYOTEI_ID);
                    removeRepo(ryoteiId, true);
                    break;
                // After a login, a new repo or a tutorial login, the host's requery flag is set
                // and its cached query info is dropped, so the next onResume runs a fresh
                // startRequery.
                case REQUEST_LOGIN_TO_QUERY:
                    if (activity instanceof RPlanListFragment.RPlanRepoListFragmentListener) {
                        RPlanListFragment.RPlanRepoListFragmentListener listener = (RPlanListFragment.RPlanRepoListFragmentListener)activity;
                        listener.setIsRequery(true);
                        listener.setQueryInfoMap(null);
                    }
                    break;
                case REQUEST_LOGIN_TO_REMOVE:
                    removeRepo(mRemoveRyoteiId, true);
                    break;
                case REQUEST_NEW_CREATE_REPO:
                    if (activity instanceof RPlanListFragment.RPlanRepoListFragmentListener) {
                        RPlanListFragment.RPlanRepoListFragmentListener listener = (RPlanListFragment.RPlanRepoListFragmentListener)activity;
                        listener.setIsRequery(true);
                        listener.setQueryInfoMap(null);
                    }
                    break;
                case REQUEST_LOGIN_FROM_TUTORIAL:
                    if (activity instanceof RPlanListFragment.RPlanRepoListFragmentListener) {
                        RPlanListFragment.RPlanRepoListFragmentListener listener = (RPlanListFragment.RPlanRepoListFragmentListener)activity;
                        listener.setIsRequery(true);
                        listener.setQueryInfoMap(null);
                    }
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, intent);
                    break;
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            switch (requestCode) {
                // A cancelled login closes the host activity unless the host shows the tutorial
                // image, which can offer the login button instead.
                case REQUEST_LOGIN_TO_QUERY:
                case REQUEST_LOGIN_FROM_TUTORIAL:
                case REQUEST_LOGIN_TO_REMOVE:
                    if (activity instanceof RPlanListFragment.RPlanRepoListFragmentListener) {
                        RPlanListFragment.RPlanRepoListFragmentListener listener = (RPlanListFragment.RPlanRepoListFragmentListener)activity;
                        if(!listener.showTutorialImage()) {
                            activity.finish();
                        }
                    }
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, intent);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        FragmentActivity activity = getActivity();

        switch (v.getId()) {
            case R.id.floating_favorite_repo_layout:
                if (activity != null) {
                    Intent intent = new Intent(activity, RMyFavoriteRepoListActivity_.class);
                    intent.putExtra("key_is_show_summary", false);
                    startActivity(intent);
                }
                break;
            case R.id.newCreateButton:
                moveToRMyRepoSummaryEditActivity();
                break;
            case R.id.tutorialButton:
                // A mTotal of 0 means the user is logged in with no repos, so the button opens the
                // editor. Otherwise it starts login, unless the token check now passes, in which
                // case the click does nothing.
                if (mTotal == 0) {
                    moveToRMyRepoSummaryEditActivity();
                } else {
                    if (!mIsWithToken || autoLoginCheck()) {
                        return;
                    }
                    goLogin(REQUEST_LOGIN_FROM_TUTORIAL);
                }
                break;
            default:
                // The footer has no id handled by the cases above, so it is matched by identity.
                // Its click asks for the next page from the current adapter count.
                if (v == mFooterView) {
                    if (activity instanceof ProgressBarIndeterminateInterface) {
                        ((ProgressBarIndeterminateInterface) activity).setProgressVisibility(true);
                    }
                    startQuery(false);
                }
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // getItemAtPosition on the ListView accounts for the header view's offset, which indexing
        // the adapter directly would not.
        Cursor c = (Cursor)l.getItemAtPosition(position);

        if (c != null && !c.isClosed()) {
            RyoteiSearch.Ryotei ryotei = RyoteiContract.RyoteiSearch.Ryotei.loadFromCursor(c);

            FragmentActivity activity = getActivity();
            if (activity instanceof RPlanListFragment.RPlanRepoListFragmentListener) {
                RPlanListFragment.RPlanRepoListFragmentListener listener = (RPlanListFragment.RPlanRepoListFragmentListener) activity;
                listener.onPlanRepoSelected(ryotei);
            }

            // Stored in instance state so the selection survives recreation.
            mSelectRyoteiId = ryotei.ryoteiId;
        }

        super.onListItemClick(l, v, position, id);
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {}

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // True only when the list is longer than what is visible and the last item is on screen.
        // For example, first 15, visible 6 and total 21 gives 15 + 6 = 21. The total counts the
        // header and footer views too.
        boolean loadMore = visibleItemCount < totalItemCount && visibleItemCount + firstVisibleItem == totalItemCount;

        if (!loadMore || !(view instanceof ListView)) {
            return;
        }

        FragmentActivity activity = getActivity();
        int currentCount = mRepoAdapter.getCount();

        if (firstVisibleItem != mPriorFirst) {
            // Stops once the adapter holds mTotal rows; mPriorFirst moves only when a page is
            // actually requested.
            if (currentCount < mTotal) {
                mPriorFirst = firstVisibleItem;
                if (activity instanceof ProgressBarIndeterminateInterface) {
                    ((ProgressBarIndeterminateInterface) activity).setProgressVisibility(true);
                }
                startQuery(false);
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Passes the repo id and title to the confirm dialog. The dialog reports back to this
        // fragment with DIALOG_CODE_DELETE. Returning true consumes the long press so no item
        // click follows.
        Cursor cursor = (Cursor)adapterView.getItemAtPosition(position);
        if (cursor != null && !cursor.isClosed()) {
            RyoteiSearch.Ryotei ryotei = RyoteiContract.RyoteiSearch.Ryotei.loadFromCursor(cursor);
            Bundle bundle = new Bundle();
            bundle.putString(DIALOG_BUNDLE_KEY_RYOTEI_ID, ryotei.ryoteiId);
            bundle.putString(DIALOG_BUNDLE_KEY_TITLE, ryotei.title);
            RemoveDialogFragment rmd = new RemoveDialogFragment();
            rmd.setArguments(bundle);
            rmd.setTargetFragment(this, DIALOG_CODE_DELETE);
            rmd.show(getFragmentManager(), DIALOG_TAG_DELETE);
            return true;
        }
        return false;
    }

    @Override
    public void onClickRetryButton() {
        super.onClickRetryButton();
        FragmentActivity activity = getActivity();
        if (activity instanceof ProgressBarIndeterminateInterface) {
            ((ProgressBarIndeterminateInterface) activity).setProgressVisibility(true);
        }
        // A retry starts again from the first row rather than continuing from the adapter count.
        startQuery(true);
        showProgress();
    }

    @Override
    public void onResetQuery(@NonNull String version) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        // A new query version resets the paging guard, clears the header and footer, and points
        // the loaders at the new version.
        mPriorFirst = 0;
        resetHeaderFooter();
        resetLoader(version);
        showProgress();
    }

    @Override
    public void onStartQuery(String version) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        updateLoadingFooter();
    }

    @Override
    public void onResultQuery(String version, int count, int total) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        // With a sort id, the total is fixed at 50, matching the 50-row cap in startQuery and the
        // page size of 50 in startRequery.
        if (TextUtils.isEmpty(mSortId)) {
            mTotal = total;
        } else {
            mTotal = Integer.parseInt("50");
        }

        // A non-positive total shows either the host's tutorial with a create label or the empty
        // text. The new-create button appears only for exactly zero results in own-list mode.
        if (mTotal <= 0) {
            if (activity instanceof RPlanListFragment.RPlanRepoListFragmentListener
                    && ((RPlanListFragment.RPlanRepoListFragmentListener) activity).showTutorialImage()) {
                showTutorialLayout(R.string.my_repo_new_create_button_label);
            } else {
                if (mTotal == 0  && !mIsSelectMode && !mShowFavoriteRepoCount) {
                    mNewCreateButtonLayout.setVisibility(View.VISIBLE);
                    mTutorialLayout.setVisibility(View.GONE);
                    mNewCreateButton.setText(getResources().getString(R.string.my_repo_new_create_button_label));
                    mNewCreateButton.setOnClickListener(this);
                }
                showEmpty();
            }
        } else {
            if (!mIsSelectMode && !mShowFavoriteRepoCount) {
                mNewCreateButtonLayout.setVisibility(View.VISIBLE);
                mTutorialLayout.setVisibility(View.GONE);
                mNewCreateButton.setText(getResources().getString(R.string.my_repo_new_create_button_label));
                mNewCreateButton.setOnClickListener(this);
            }
            updateHeaderFooter(count, mTotal);
        }
    }

    /**
     * Swaps the bottom button bar for the tutorial block. The label is only display: onClick
     * chooses between editor and login from mTotal.
     */
    private void showTutorialLayout(int displayTextId) {
        mNewCreateButtonLayout.setVisibility(View.GONE);
        mTutorialLayout.setVisibility(View.VISIBLE);
        mTutorialButton.setText(getResources().getString(displayTextId));
        mTutorialButton.setOnClickListener(this);
    }

    @Override
    public void onFailedQuery(Exception e) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        // With no rows loaded, this shows the full error view. With rows, the footer becomes a
        // tappable retry for the next page.
        updateFailedFooter();
    }

    @Override
    public void onFinishQuery() {
        FragmentActivity activity = getActivity();
        if (activity instanceof ProgressBarIndeterminateInterface) {
            ((ProgressBarIndeterminateInterface) activity).setProgressVisibility(false);
        }
    }

    @Override
    public void onInvalidAuthException() {
        // Set before the activity check so paging stops even when the fragment is detached.
        mTotal = TOTAL_NEED_LOGIN;
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (activity instanceof RPlanListFragment.RPlanRepoListFragmentListener) {
            RPlanListFragment.RPlanRepoListFragmentListener listener = (RPlanListFragment.RPlanRepoListFragmentListener) activity;
            if (listener.showTutorialImage()) {
                mNewCreateButtonLayout.setVisibility(View.GONE);
                mTutorialLayout.setVisibility(View.VISIBLE);
                mTutorialButton.setText(getResources().getString(R.string.login));
                mTutorialButton.setOnClickListener(this);
            } else {
                // With no tutorial to show, this goes straight to login. A successful
                // REQUEST_LOGIN_TO_QUERY result then marks the host for requery.
                goLogin(REQUEST_LOGIN_TO_QUERY);
            }
        } else {
            goLogin(REQUEST_LOGIN_TO_QUERY);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        FragmentActivity activity = getActivity();

        // Whenever the activity, arguments or version are missing, a placeholder EmptyCursorLoader
        // is returned so the LoaderManager always gets a loader; onLoadFinished ignores its
        // results.
        if (id == LOADER_R_REPO_LIST) {
            if (args != null && activity != null) {
                String version = args.getString(LOADER_BUNDLE_KEY_VERSION);
                if (version != null) {
                    return new RyoteiSearchDao(activity, version).getCursorLoader();
                }
            }
        } else if (id == LOADER_R_MASTER) {
            if (activity != null) {
                return new RMasterInfoDao(activity).getCursorLoader();
            }
        }
        return new EmptyCursorLoader(mAppContext);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        if (cursorLoader instanceof EmptyCursorLoader) {
            return;
        }

        int loaderId = cursorLoader.getId();

        if (loaderId == LOADER_R_REPO_LIST) {
            mRepoAdapter.changeCursor(cursor);

            // An empty repo cursor leaves the list hidden and the progress indicator as it is. The
            // empty text or tutorial is chosen in onResultQuery.
            if (cursor.getCount() == 0) {
                return;
            }

            setListShown(true);
            FragmentActivity activity = getActivity();
            if (activity instanceof ProgressBarIndeterminateInterface) {
                ((ProgressBarIndeterminateInterface) activity).setProgressVisibility(false);
            }

        } else if (loaderId == LOADER_R_MASTER) {
            // Master rows are split by the mode in column 4 into code-to-label maps, keyed by
            // column 2 with the label from column 3. LinkedHashMap keeps cursor order, a repeated
            // key keeps its last label, and other modes are skipped. The adapter gets the maps
            // only when the cursor has at least one row.
            LinkedHashMap<String, String> themeMap = new LinkedHashMap<>();
            LinkedHashMap<String, String> companionMap = new LinkedHashMap<>();
            LinkedHashMap<String, String> companionCountMap = new LinkedHashMap<>();
            if (cursor.moveToFirst()) {
                do {
                    if (cursor.getInt(4) == RMasterInfoClient.MODE_COMPANION) {
                        companionMap.put(cursor.getString(2), cursor.getString(3));
                    } else if (cursor.getInt(4) == RMasterInfoClient.MODE_THEME) {
                        themeMap.put(cursor.getString(2), cursor.getString(3));
                    } else if (cursor.getInt(4) == RMasterInfoClient.MODE_COMPANION_COUNT) {
                        companionCountMap.put(cursor.getString(2), cursor.getString(3));
                    }
                } while (cursor.moveToNext());
                mRepoAdapter.setThemeMap(themeMap);
                mRepoAdapter.setCompanionMap(companionMap);
                mRepoAdapter.setCompanionCountMap(companionCountMap);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Runs for either loader id and always drops the list cursor.
        mRepoAdapter.changeCursor(null);
    }

    /**
     * Does nothing unless the host is the listener and its requery flag is set. The flag is
     * cleared at the end, even when the API fragment was not found, so later onResume calls skip
     * the query until something sets the flag again.
     */
    private void startRequery() {
        FragmentActivity activity = getActivity();
        if (activity instanceof RPlanListFragment.RPlanRepoListFragmentListener) {
            RPlanListFragment.RPlanRepoListFragmentListener listener = (RPlanListFragment.RPlanRepoListFragmentListener) activity;
            if (listener.isRequery()) {

                synchronized (this) {
                    HashMap<Integer, QueryInfo> queryInfoMap = listener.getQueryInfoMap();
                    int selectedTabIndex = listener.getQueryInfoMapKey();
                    if (queryInfoMap != null) {
                        QueryInfo queryInfo = queryInfoMap.get(selectedTabIndex);
                    }
                }

                Fragment fragment = getFragmentManager().findFragmentByTag("R_PLAN_REPO_API_FRAGMENT");
                if (fragment instanceof RPlanRepoListApiFragment) {
                    // Page size is 50 when a sort id is set and 20 otherwise.
                    String count = !TextUtils.isEmpty(mSortId) ? "50" : "20";
                    ((RPlanRepoListApiFragment) fragment).initJwsParams(RPlanRepoListApiFragment.RYOTEI_REPO, mSortId, null, count, mUseAreaParams, mKeyword);
                    startQuery(true);
                    showProgress();
                }

                // Records the analytics page state only when hosted by the spot/event list
                // activity.
                if (activity instanceof SpotEventListActivity_) {
                    SiteCatalystUtil.trackStateSpotEventList(activity.getApplicationContext(), SiteCatalystPage.SPOT_EVENT_LIST_REPO, mLargeAreaCode, true);
                }

                listener.setIsRequery(false);
            }
        }
    }

    /**
     * With a sort id, no further page is requested once the adapter holds 50 rows. The start
     * position is 1-based: a fresh query uses 1, and with 20 rows loaded the next page starts at
     * 21.
     */
    private void startQuery(boolean init) {

        // ソート指定時は50件まで
        if (!TextUtils.isEmpty(mSortId) && !(mRepoAdapter.getCount() < Integer.parseInt("50"))) {
            return;
        }

        Fragment fragment = getFragmentManager().findFragmentByTag("R_PLAN_REPO_API_FRAGMENT");
        if (fragment instanceof RPlanRepoListApiFragment) {
            int start = init ? 1 : mRepoAdapter.getCount() + 1;

            ((RPlanRepoListApiFragment) fragment).startQuery(this, RPlanRepoListApiFragment.RYOTEI_REPO, start, mIsWithToken);
        }
    }

    /**
     * Runs on a background thread. It optionally deletes on the server first, then deletes the
     * local rows for the id under mNowVersion. If no local row matched, the host's cached query
     * info is cleared so counts come from a new query. An auth failure remembers the id and asks
     * for login, and REST errors show the error dialog on the UI thread.
     */
    @Background
    void removeRepo(String ryoteiId, boolean isServerRemove) {
        try {
            if (isServerRemove) {
                RyoteiRegisterClient registerClient = new RyoteiRegisterClient(getActivity());
                registerClient.delete(ryoteiId);
            }
            FragmentActivity activity = getActivity();
            if (activity != null) {
                RyoteiSearchDao dao = new RyoteiSearchDao(activity, mNowVersion);
                int count = dao.deleteByRyoteiId(ryoteiId);
                if (count <= 0) {
                    if (activity instanceof RPlanListFragment.RPlanRepoListFragmentListener) {
                        RPlanListFragment.RPlanRepoListFragmentListener listener = (RPlanListFragment.RPlanRepoListFragmentListener) activity;
                        listener.setQueryInfoMap(null);
                    }
                }
            }

            // Reached even when the activity is gone; onSuccessRemoveRepo then only calls
            // startRequery, which finds no listener and stops.
            onSuccessRemoveRepo();

        } catch (JalanRestClient.InvalidAuthException e) {
            mRemoveRyoteiId = ryoteiId;
            goLogin(REQUEST_LOGIN_TO_REMOVE);
        } catch (JalanRestClient.JalanRestClientException | RetrofitError e) {
            onFailedRemoveRepo(e);
        }
    }

    /**
     * Lowers the selected tab's cached total and count by one, for example total 12 and count 12
     * become 11 and 11. It then asks the host to clear the deleted id and sets the requery flag,
     * so startRequery below runs a fresh query.
     */
    @UiThread
    void onSuccessRemoveRepo() {

        FragmentActivity activity = getActivity();
        if (activity instanceof RPlanListFragment.RPlanRepoListFragmentListener) {
            RPlanListFragment.RPlanRepoListFragmentListener listener = (RPlanListFragment.RPlanRepoListFragmentListener) activity;
            listener.setIsRequery(true);
            listener.setPlanRepoDeletedRyoteiId(null);

            synchronized (this) {
                HashMap<Integer, QueryInfo> queryInfoMap = listener.getQueryInfoMap();
                int selectedTabIndex = listener.getQueryInfoMapKey();

                if (queryInfoMap != null && queryInfoMap.get(selectedTabIndex) != null) {
                    QueryInfo queryInfo = queryInfoMap.get(selectedTabIndex);
                    String version = queryInfo.version;
                    int total = queryInfo.total;

                    queryInfo.version = version;
                    queryInfo.total = total - 1;
                    queryInfo.count = queryInfo.count - 1;
                    queryInfoMap.put(selectedTabIndex, queryInfo);
                    listener.setQueryInfoMap(queryInfoMap);
                }
            }
        }
        startRequery();
    }

    /**
     * Without a fragment manager the fragment is detached, so no dialog is shown. Every case uses
     * the default post error message, and the server result is passed on only when the exception
     * carries a RyoteiRegister.
     */
    @UiThread
    void onFailedRemoveRepo(Exception e) {
        FragmentManager fm = getFragmentManager();
        if (fm == null) {
            return;
        }

        DialogFragment dialogFragment;
        if (e instanceof JalanRestClient.JalanRestClientException) {
            JalanRestClient.JalanRestClientException re = (JalanRestClient.JalanRestClientException) e;
            if (re.result instanceof RyoteiRegister) {
                dialogFragment = RSimpleErrorDialogFragment.newInstance((RyoteiRegister)re.result, R.string.default_post_error_message);
            } else {
                dialogFragment = RSimpleErrorDialogFragment.newInstance(null, R.string.default_post_error_message);
            }
        } else {
            dialogFragment = RSimpleErrorDialogFragment.newInstance(null, R.string.default_post_error_message);
        }

        dialogFragment.setTargetFragment(this, DIALOG_CODE_ERROR);
        dialogFragment.show(fm, DIALOG_TAG_ERROR);
    }

    private void updateLoadingFooter() {
        if (mFooterView != null) {
            mFooterView.setLoading(true);
        }
    }

    private void updateFailedFooter() {
        // With an empty list, the footer's load-more is hidden and the full error view is shown
        // instead.
        if (mRepoAdapter.getCount() == 0) {
            showError();
            mFooterView.setLoadMoreVisibility(View.GONE);
            mFooterView.setOnClickListener(null);
        } else if (mFooterView != null) {
            mFooterView.setLoadMoreVisibility(View.VISIBLE);
            mFooterView.setOnClickListener(this);
            mFooterView.setLoading(false);
        }
    }

    /**
     * initLoader reuses an existing loader with the same id and ignores the new bundle. Destroying
     * the list loader when the version changes is what makes it be rebuilt for the new version.
     * The master loader is created once and then reused.
     */
    private void resetLoader(@NonNull String version) {
        if (!TextUtils.equals(mNowVersion, version)) {
            mNowVersion = version;
            getLoaderManager().destroyLoader(LOADER_R_REPO_LIST);
        }

        Bundle bundle = new Bundle();
        bundle.putString(LOADER_BUNDLE_KEY_VERSION, version);

        getLoaderManager().initLoader(LOADER_R_REPO_LIST, bundle, this);
        getLoaderManager().initLoader(LOADER_R_MASTER, null, this);
    }

    /**
     * Opens the editor for a new repo in token mode; REQUEST_NEW_CREATE_REPO brings the result
     * back to trigger a requery.
     */
    private void moveToRMyRepoSummaryEditActivity() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Intent intent = new Intent(activity, RPlanRepoEditActivity_.class);
            intent.putExtra("ryotei_type", RyoteiSearchClient.RYOTEI_TYPE_REPO);
            intent.putExtra(BUNDLE_KEY_USE_AUTH_TOKEN, true);
            intent.putExtra("key_is_editable", true);
            startActivityForResult(intent, REQUEST_NEW_CREATE_REPO);
        }
    }

    /**
     * Acts only when both views exist, which happens only in header mode.
     */
    private void resetHeaderFooter() {
        if (mHeaderView != null && mFooterView != null) {
            mHeaderView.clearLabel();
            mFooterView.setLoadMoreVisibility(View.VISIBLE);
            mFooterView.setOnClickListener(this);
            mFooterView.setDescriptionText(null);
        }
    }

    /**
     * The footer's load-more stays while count < total. For example, 20 of 35 keeps it tappable,
     * while 35 of 35 hides it and detaches its click listener.
     */
    private void updateHeaderFooter(int count, int total) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        mTotal = total;
        if (mHeaderView != null) {
            mHeaderView.setLabel(getString(R.string.label_ordar_new), mTotal);
        }

        if (mFooterView != null) {
            if (count < mTotal) {
                mFooterView.setLoadMoreVisibility(View.VISIBLE);
                mFooterView.setOnClickListener(this);
                mFooterView.setLoading(false);
            } else {
                mFooterView.setLoadMoreVisibility(View.GONE);
                mFooterView.setOnClickListener(null);
            }
        }
    }

    /**
     * Runs on the UI thread because removeRepo calls it from its background thread. Login starts
     * only from an AbstractBaseActivity host, and its result returns to this fragment's
     * onActivityResult.
     */
    @UiThread
    void goLogin(int requestCode) {
        FragmentActivity activity = getActivity();
        if (activity instanceof AbstractBaseActivity) {
            ((AbstractBaseActivity) activity).goLogin(requestCode, this);
        }
    }

    /**
     * Runs on the UI thread so callers on any thread can redraw the rows and refresh the favourite
     * badge.
     */
    @UiThread
    public void updateListView() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        if (mRepoAdapter != null) {
            mRepoAdapter.notifyDataSetChanged();
        }

        // お気に入り数更新
        updateFavoriteCount();
    }

    /**
     * Takes the count from the favourite fragment. A null count hides the badge with INVISIBLE,
     * which keeps its layout space.
     */
    private void updateFavoriteCount() {
        FragmentManager fm = getFragmentManager();
        if (fm == null) {
            return;
        }

        // RFavoriteRepoFragment
        Fragment fragment = fm.findFragmentByTag("r_favorite_repo_fragment");
        if (fragment instanceof RFavoriteRepoFragment) {
            Integer count = ((RFavoriteRepoFragment) fragment).getFavoriteRepoCount();
            if (count != null) {
                mTextFavoriteCount.setVisibility(View.VISIBLE);
                mTextFavoriteCount.setText(String.valueOf(count));
            } else {
                mTextFavoriteCount.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Treats the user as logged in when either auto-login is saved or the preferences flag is set,
     * and a usable access token exists. Otherwise it removes the stored token as a side effect and
     * returns false.
     */
    private boolean autoLoginCheck() {
        LoginDao loginDao = new LoginDao(mAppContext);
        boolean hasLogin = loginDao.load().mAutoLogin || SharedPreferencesUtils.getHasLogin(mAppContext);
        if (!hasLogin ||
                !AccessTokenUtil.isAccessTokenAvailable(mAppContext)) {
            AccessTokenUtil.removeAccessToken(mAppContext);
            return false;
        }
        return true;
    }

    /**
     * Static nested class so the fragment manager can recreate it from its arguments. On confirm,
     * it calls the target fragment's onActivityResult directly with RESULT_OK and the repo id, and
     * cancel only dismisses the dialog.
     */
    public static class RemoveDialogFragment extends DialogFragment {
        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle bundle = getArguments();
            final String ryoteiId = bundle.getString(DIALOG_BUNDLE_KEY_RYOTEI_ID);
            String title = bundle.getString(DIALOG_BUNDLE_KEY_TITLE);

            FragmentActivity activity = getActivity();

            if (activity != null) {
                AlertDialog.Builder builder = AlertDialogUtils.getThemeDialog(activity);

                // The repo title is formatted into the localized confirmation message.
                String message = String.format(getResources().getString(R.string.plan_repo_delete_dialog_message), title);

                builder.setMessage(message)
                .setPositiveButton(getResources().getString(R.string.dialog_ok_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Fragment fragment = getTargetFragment();
                        if (fragment != null) {
                            Intent intent = new Intent();
                            intent.putExtra(DIALOG_BUNDLE_KEY_RYOTEI_ID, ryoteiId);
                            fragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                        }
                    }
                })
                .setNegativeButton(getResources().getString(R.string.dialog_cancel_text), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                    }
                });
                return builder.create();
            }
            return null;
        }
    }
}
