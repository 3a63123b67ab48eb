/*
 * Shows a list of saved trip plans (ryotei) read from a local cursor loader, while page requests
 * go through a headless fragment tagged "R_PLAN_REPO_API_FRAGMENT" that receives this fragment and
 * whose outcomes arrive through the query callbacks (onResetQuery, onStartQuery, onResultQuery,
 * onFailedQuery, onFinishQuery, onInvalidAuthException). The host activity implements
 * RPlanRepoListFragmentListener and holds the shared state: a requery flag, cached QueryInfo per
 * key, a pending deleted id and whether a tutorial is shown. On resume the fragment checks login,
 * then either replays cached results or starts a fresh query from row 1. Scrolling to the end or
 * tapping the footer asks for the next page. Long press opens a delete dialog whose result comes
 * back through onActivityResult, then a background delete runs and the list is requeried with
 * adjusted counts.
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

import java.util.HashMap;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.activity.AbstractBaseActivity;
import net.brisavik.android.kankou.activity.ProgressBarIndeterminateInterface;
import net.brisavik.android.kankou.activity.RPlanRepoEditActivity_;
import net.brisavik.android.kankou.adapter.RPlanListAdapter;
import net.brisavik.android.kankou.api.AccessTokenUtil;
import net.brisavik.android.kankou.api.JalanRestClient;
import net.brisavik.android.kankou.api.RyoteiRegisterClient;
import net.brisavik.android.kankou.api.RyoteiSearchClient;
import net.brisavik.android.kankou.dao.EmptyCursorLoader;
import net.brisavik.android.kankou.dao.LoginDao;
import net.brisavik.android.kankou.dao.RyoteiSearchDao;
import net.brisavik.android.kankou.model.QueryInfo;
import net.brisavik.android.kankou.provider.RyoteiContract;
import net.brisavik.android.kankou.rest.RyoteiRegister;
import net.brisavik.android.kankou.rest.RyoteiSearch;
import net.brisavik.android.kankou.ui.SightseeingListFooterView;
import net.brisavik.android.kankou.util.AlertDialogUtils;
import net.brisavik.android.kankou.util.SharedPreferencesUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;

import retrofit.RetrofitError;

@EFragment
public class RPlanListFragment extends CustomListFragment implements RPlanRepoListFragmentInterface,
                                                                     LoaderManager.LoaderCallbacks<Cursor>, AbsListView.OnScrollListener, AdapterView.OnItemLongClickListener,
                                                                     View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Argument keys read in initAfterViews; the same literal "key_use_auth_token" is also put on
     * the intent that opens the plan editor.
     */
    public static final String BUNDLE_KEY_USE_AUTH_TOKEN = "key_use_auth_token";
    public static final String BUNDLE_KEY_IS_SELECT_MODE = "key_is_select_mode";

    /**
     * Request codes for startActivityForResult; each one picks a branch in onActivityResult for
     * both OK and cancelled results.
     */
    public static final int REQUEST_LOGIN_TO_QUERY = 0;
    public static final int REQUEST_LOGIN_FROM_TUTORIAL = 1;
    public static final int REQUEST_LOGIN_TO_REMOVE = 2;
    public static final int REQUEST_NEW_CREATE_PLAN = 3;

    private static final String DIALOG_TAG_DELETE = "dialog_delete";
    private static final String DIALOG_TAG_ERROR = "dialog_error";

    /**
     * Dialog codes share the onActivityResult switch with the request codes above, so their values
     * have to stay distinct from 0 to 3.
     */
    private static final int DIALOG_CODE_DELETE = 10;
    private static final int DIALOG_CODE_ERROR = 11;
    private static final int DIALOG_CODE_SELECT_ERROR = 12;

    private static final String DIALOG_BUNDLE_KEY_RYOTEI_ID = "dialog_bundle_key_ryotei_id";
    private static final String DIALOG_BUNDLE_KEY_TITLE = "dialog_bundle_key_title";

    /**
     * Negative sentinel for mTotal meaning no result yet or login needed; it keeps onScroll from
     * paging (count < -1 is never true) and makes the tutorial button start login instead of plan
     * creation.
     */
    private static final int TOTAL_NEED_LOGIN = -1;

    @SystemService
    LayoutInflater mInflater;

    private Context mAppContext;

    private RPlanListAdapter mPlanAdapter;
    /**
     * Starts true but initAfterViews overwrites it whenever arguments exist, and Bundle.getBoolean
     * gives false for a missing key.
     */
    private boolean mIsSelectMode = true;
    private boolean mIsWithToken;
    private int mTotal = TOTAL_NEED_LOGIN;
    /**
     * First visible position at the time of the last scroll-triggered page request, so the same
     * bottom position does not fire a request again.
     */
    private int mPriorFirst;
    private static final int LOADER_R_PLAN_LIST = 1;

    private static final String LOADER_BUNDLE_KEY_VERSION = "version";

    private SightseeingListFooterView mFooterView;

    View mNewCreateButtonLayout;
    Button mNewCreateButton;
    View mTutorialLayout;
    Button mTutorialButton;
    ImageView mTutorialImg;
    /**
     * Version of the cached result set the loader is bound to; set in resetLoader and used by
     * removePlan to delete the matching local row.
     */
    private String mNowVersion;

    /**
     * Saved across recreation so the delete can be retried with this id once the login started
     * from removePlan returns OK.
     */
    @InstanceState
    String mRemoveRyoteiId;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The application context is kept so the login check and the empty loader do not keep a
        // reference to the activity.
        mAppContext = context.getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_r_plan_repo_list, container, false);
        mNewCreateButtonLayout = rootView.findViewById(R.id.newCreateButtonLayout);
        mTutorialLayout = rootView.findViewById(R.id.tutorialLayout);
        mTutorialImg = (ImageView) rootView.findViewById(R.id.tutorialImg);
        mTutorialImg.setImageResource(R.drawable.edit_plan_tutorial);
        mNewCreateButton = (Button) rootView.findViewById(R.id.newCreateButton);
        mTutorialButton = (Button) rootView.findViewById(R.id.tutorialButton);
        return rootView;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @AfterViews
    void initAfterViews() {
        // The list stays hidden (progress shown) until onLoadFinished receives a cursor with at
        // least one row.
        setListShown(false);

        Bundle args = getArguments();
        if(args != null) {
            mIsWithToken = args.getBoolean(BUNDLE_KEY_USE_AUTH_TOKEN);
            // The long-click delete and the footer's bottom padding below depend on this mode, so
            // it must be read before the list is configured.
            mIsSelectMode = args.getBoolean(BUNDLE_KEY_IS_SELECT_MODE);
        }

        setErrorText(getResources().getString(R.string.error_failed_to_load_search));

        ListView listView = getListView();
        listView.setDivider(null);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
        // Deleting by long press is only offered outside select mode.
        if( !mIsSelectMode ){
            listView.setOnItemLongClickListener(this);
        }
        // Adds the footer only when this ListView has none yet, so repeated view setup does not
        // stack footers.
        if(listView.getFooterViewsCount() <= 0) {
            mFooterView = (SightseeingListFooterView) mInflater.inflate(R.layout.sightseeing_list_footer, null);
            mFooterView.setLoadMoreText(getString(R.string.more_load_text));
            // ボタン名を変更する場合はここで mFooterView を利用して変更する
            mFooterView.setOnClickListener(this);
            if( !mIsSelectMode ){
                // In edit mode the bottom padding equals the height of the bottom button bar so
                // the footer and last row are not hidden behind the new-plan button.
                mFooterView.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.kankouBottomButtonLayoutHeight));
            }
            listView.addFooterView(mFooterView);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FragmentActivity activity = getActivity();
        if(activity != null) {
            // The adapter starts with no cursor; rows arrive when the loader calls onLoadFinished.
            mPlanAdapter = new RPlanListAdapter(activity, null, false);
            setListAdapter(mPlanAdapter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mIsWithToken) {
            if (!autoLoginCheck()) {
                mTotal = TOTAL_NEED_LOGIN;
                showTutorialLayout(R.string.login);
                return;
            }
        }
        FragmentActivity activity = getActivity();
        if(activity != null
                && activity instanceof RPlanRepoListFragmentListener) {
            RPlanRepoListFragmentListener listener = (RPlanRepoListFragmentListener) activity;
            String deletedPlanRepoRyoteiId = listener.getPlanRepoDeletedRyoteiId();
            if(TextUtils.isEmpty(deletedPlanRepoRyoteiId)){
                startRequery();
            }else{
                removePlan(deletedPlanRepoRyoteiId, false);
            }
        }else{
            startRequery();
        }
    }

    /**
     * Runs before onResume when returning from another activity, so setting the requery flag and
     * clearing the cached map here makes the following onResume start a fresh query.
     * DIALOG_CODE_DELETE is not a real activity result: the delete dialog calls this method itself
     * with an intent holding the plan id.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        FragmentActivity activity = getActivity();
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_LOGIN_TO_QUERY:
                    if( activity instanceof RPlanRepoListFragmentListener ){
                        RPlanRepoListFragmentListener listener = (RPlanRepoListFragmentListener)activity;
                        listener.setIsRequery(true);
                        listener.setQueryInfoMap(null);
                    }
                    break;
                case REQUEST_LOGIN_FROM_TUTORIAL:
                    if( activity instanceof RPlanRepoListFragmentListener ){
                        RPlanRepoListFragmentListener listener = (RPlanRepoListFragmentListener)activity;
                        listener.setIsRequery(true);
                        listener.setQueryInfoMap(null);
                    }
                    break;
                case REQUEST_LOGIN_TO_REMOVE:
                    // Retries the delete that failed on authentication, using the id saved in
                    // removePlan.
                    removePlan(mRemoveRyoteiId, true);
                    break;
                case DIALOG_CODE_DELETE:
                    String ryoteiId = data.getStringExtra(DIALOG_BUNDLE_KEY_RYOTEI_ID);
                    removePlan(ryoteiId,true);
                    break;
                case REQUEST_NEW_CREATE_PLAN:
                    if( activity instanceof RPlanRepoListFragmentListener ){
                        RPlanRepoListFragmentListener listener = (RPlanRepoListFragmentListener)activity;
                        listener.setIsRequery(true);
                        listener.setQueryInfoMap(null);
                    }
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            switch (requestCode) {
                case REQUEST_LOGIN_TO_QUERY:
                    if( activity instanceof RPlanRepoListFragmentListener) {
                        boolean isTutorial = ((RPlanRepoListFragmentListener)activity).showTutorialImage();
                        if (!isTutorial) {
                            activity.finish();
                        }
                    }
                    break;
                case REQUEST_LOGIN_FROM_TUTORIAL:
                    if( activity instanceof RPlanRepoListFragmentListener){
                        boolean isTutorial = ((RPlanRepoListFragmentListener)activity).showTutorialImage();
                        if( !isTutorial ){
                            activity.finish();
                        }
                    }
                    break;
                case REQUEST_LOGIN_TO_REMOVE:
                    if(activity instanceof RPlanRepoListFragmentListener) {
                        boolean isTutorial = ((RPlanRepoListFragmentListener)activity).showTutorialImage();
                        if (!isTutorial) {
                            activity.finish();
                        }
                    }
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.newCreateButton:
                moveToRMyPlanSummaryEditActivity();
                break;
            case R.id.tutorialButton:
                if(mTotal == 0){
                    moveToRMyPlanSummaryEditActivity();
                } else {
                    if (mIsWithToken) {
                        if (!autoLoginCheck()) {
                            goLogin(REQUEST_LOGIN_FROM_TUTORIAL);
                        }
                    }
                }
                break;
            default:
                if (v == mFooterView) {
                    FragmentActivity activity = getActivity();
                    if (activity instanceof ProgressBarIndeterminateInterface) {
                        ((ProgressBarIndeterminateInterface) activity).setProgressVisibility(true);
                    }
                    // false appends: the next page starts after the rows already in the adapter.
                    startQuery(false);
                }
                break;
        }
    }

    /**
     * Tapping the footer also reaches this method, but its list item is not a cursor, so the null
     * check returns early.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Cursor c = (Cursor)adapterView.getItemAtPosition(position);
        if (c == null || c.isClosed()) {
            return;
        }

        RyoteiSearch.Ryotei ryotei = RyoteiContract.RyoteiSearch.Ryotei.loadFromCursor(c);

        FragmentActivity activity = getActivity();
        if(activity instanceof RPlanRepoListFragmentListener) {
            RPlanRepoListFragmentListener listener = (RPlanRepoListFragmentListener)activity;
            listener.onPlanRepoSelected(ryotei);
        }
    }

    /**
     * Returns unless every row does not fit on screen and the last position is visible. For
     * example with 21 items (20 rows plus footer), first visible 15 and 6 visible, 15 + 6 equals
     * 21 and paging is considered.
     */
    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // 追加読み込み
        if (visibleItemCount >= totalItemCount || visibleItemCount + firstVisibleItem != totalItemCount) {
            return;
        }

        // スクロールによる追加読み込み
        if (absListView instanceof ListView) {
            FragmentActivity activity = getActivity();
            RPlanListAdapter adapter = mPlanAdapter;
            int count = adapter.getCount();

            // Pages only when the position changed since the last request and fewer rows are
            // loaded than the server total, e.g. 20 rows of 45 loads more but 45 of 45 does not.
            if(firstVisibleItem != mPriorFirst) {
                if (count < mTotal) {
                    mPriorFirst = firstVisibleItem;
                    if (activity instanceof ProgressBarIndeterminateInterface) {
                        ((ProgressBarIndeterminateInterface) activity).setProgressVisibility(true);
                    }
                    startQuery(false);
                }
            }
        }
    }

    /**
     * Only registered outside select mode. Returning true consumes the press so the item click is
     * not fired as well.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        Cursor c = (Cursor)adapterView.getItemAtPosition(position);
        if(c != null && !c.isClosed()) {
            RyoteiSearch.Ryotei ryotei = RyoteiContract.RyoteiSearch.Ryotei.loadFromCursor(c);

            Bundle args = new Bundle();
            args.putString(DIALOG_BUNDLE_KEY_RYOTEI_ID, ryotei.ryoteiId);
            args.putString(DIALOG_BUNDLE_KEY_TITLE,ryotei.title);

            RPlanListDialogFragment fragment = new RPlanListDialogFragment();
            fragment.setArguments(args);
            // The target request code both selects the delete message in RPlanListDialogFragment
            // and is the code its OK button reports back to onActivityResult.
            fragment.setTargetFragment(this,DIALOG_CODE_DELETE);
            fragment.show(getFragmentManager(), DIALOG_TAG_DELETE);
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

        // Retry restarts from row 1 rather than appending.
        startQuery(true);
        showProgress();
    }

    /**
     * Called when a new result set starts or a cached one is replayed: the footer is made visible
     * so it can serve as the loading indicator, mPriorFirst is reset so scroll paging can fire
     * again, and the loader is pointed at the given version.
     */
    @Override
    public void onResetQuery(String nowVersion) {
        FragmentActivity activity = getActivity();
        // 再表示
        if(activity != null) {
            // ローディング表示を利用するので常に表示する
            mFooterView.setLoadMoreVisibility(View.VISIBLE);
            mFooterView.setOnClickListener(this);
            mPriorFirst = 0;
            resetLoader(nowVersion);
            showProgress();
        }
    }

    @Override
    public void onStartQuery(String nowVersion) {
        FragmentActivity activity = getActivity();
        if(activity != null) {
            updateLoadingFooter();
        }
    }

    /**
     * total decides the screen: at most zero shows the tutorial if the host wants it, else exactly
     * zero in edit mode shows the empty view with the create button, else the error view. A
     * positive total shows the create button in edit mode and a load-more footer while count is
     * below total, e.g. count 20 and total 45 gives hasNext true.
     */
    @Override
    public void onResultQuery(String version, int count, int total) {
        FragmentActivity activity = getActivity();
        if(activity == null) {
            return;
        }
        mTotal = total;
        if(mTotal <= 0){
            if( activity instanceof RPlanRepoListFragmentListener
                    && ((RPlanRepoListFragmentListener)activity).showTutorialImage()) {
                showTutorialLayout(R.string.my_plan_new_create_button_label);
            } else if(mTotal == 0 && !mIsSelectMode){
                mNewCreateButtonLayout.setVisibility(View.VISIBLE);
                mTutorialLayout.setVisibility(View.GONE);
                mNewCreateButton.setText(getResources().getString(R.string.my_plan_new_create_button_label));
                mNewCreateButton.setOnClickListener(this);
                showEmpty();
            } else {
                showError();
            }
        } else {
            // 計画作成ボタン表示
            if (!mIsSelectMode) {
                mNewCreateButtonLayout.setVisibility(View.VISIBLE);
                mTutorialLayout.setVisibility(View.GONE);
                mNewCreateButton.setText(getResources().getString(R.string.my_plan_new_create_button_label));
                mNewCreateButton.setOnClickListener(this);
            }

            boolean hasNext = count < mTotal;
            updateLoadingFooter(hasNext);
        }
    }

    /**
     * Swaps the create-button bar for the tutorial layout; the label is the caller's choice while
     * the click action is decided later in onClick from mTotal.
     */
    private void showTutorialLayout(int stringId) {
        mNewCreateButtonLayout.setVisibility(View.GONE);
        mTutorialLayout.setVisibility(View.VISIBLE);
        mTutorialButton.setText(getResources().getString(stringId));
        mTutorialButton.setOnClickListener(this);
    }

    @Override
    public void onFailedQuery(Exception exception) {
        updateFailedFooter();
    }

    @Override
    public void onFinishQuery() {
        FragmentActivity activity = getActivity();
        if(activity instanceof ProgressBarIndeterminateInterface) {
            ((ProgressBarIndeterminateInterface) activity).setProgressVisibility(false);
        }
    }

    /**
     * Resets mTotal to the sentinel so the tutorial button starts login; hosts that do not show
     * the tutorial go straight to the login screen with REQUEST_LOGIN_TO_QUERY.
     */
    @Override
    public void onInvalidAuthException() {
        mTotal = TOTAL_NEED_LOGIN;
        FragmentActivity activity = getActivity();
        // ログインに進まない、気分エリアクセスアプリのチュートリアルを表示
        if( activity instanceof RPlanRepoListFragmentListener
                && ((RPlanRepoListFragmentListener)activity).showTutorialImage()) {
            mNewCreateButtonLayout.setVisibility(View.GONE);
            mTutorialLayout.setVisibility(View.VISIBLE);
            mTutorialButton.setText(getResources().getString(R.string.login));
            mTutorialButton.setOnClickListener(this);
        } else {
            goLogin(REQUEST_LOGIN_TO_QUERY);
        }
    }

    /**
     * A real loader needs a bundle, a version and an attached activity; otherwise an
     * EmptyCursorLoader is returned, and onLoadFinished ignores its results.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        if(bundle != null) {
            String version = bundle.getString(LOADER_BUNDLE_KEY_VERSION);
            FragmentActivity activity = getActivity();
            if(activity != null && version != null) {
                RyoteiSearchDao dao = new RyoteiSearchDao(activity, version);
                return dao.getCursorLoader();
            }
        }
        return new EmptyCursorLoader(mAppContext);
    }

    /**
     * changeCursor also closes the previous cursor. An empty cursor leaves the list hidden, since
     * onResultQuery decides between the empty, tutorial and error views.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if(loader instanceof EmptyCursorLoader){
            return;
        }
        mPlanAdapter.changeCursor(cursor);
        if(cursor.getCount() == 0){
            return;
        }
        setListShown(true);
        FragmentActivity activity = getActivity();
        if(activity instanceof ProgressBarIndeterminateInterface) {
            ((ProgressBarIndeterminateInterface) activity).setProgressVisibility(false);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's cursor so it does not keep using one the loader is about to release.
        mPlanAdapter.changeCursor(null);
    }

    /**
     * Acts only when the host's requery flag is set, and clears the flag in both branches so the
     * next resume does not repeat the work. A cached QueryInfo at key 0 with a version is replayed
     * through the same callbacks the query would call, restoring the list from the local data
     * without a network request; otherwise the API fragment is set up for plans with page size
     * "20" and queried from row 1.
     */
    private void startRequery() {
        FragmentActivity activity = getActivity();
        if (activity instanceof RPlanRepoListFragmentListener) {
            RPlanRepoListFragmentListener listener = (RPlanRepoListFragmentListener)activity;
            if (listener.isRequery()) {
                QueryInfo queryInfo = null;
                // The shared map is read under the same lock that onSuccessRemovePlan uses when it
                // rewrites it.
                synchronized(this) {
                    HashMap<Integer, QueryInfo> queryInfoMap = listener.getQueryInfoMap();
                    if(queryInfoMap != null) {
                        queryInfo = queryInfoMap.get(0);
                    }
                }
                if(queryInfo != null && queryInfo.version != null) {
                    // 既にクエリが実行されているので結果を取得
                    onResetQuery(queryInfo.version);
                    onResultQuery(queryInfo.version, queryInfo.count, queryInfo.total);
                    onFinishQuery();
                } else {
                    // クエリが実行されていないか、エラーが発生していたので新規取得
                    Fragment fragment = getFragmentManager().findFragmentByTag("R_PLAN_REPO_API_FRAGMENT");
                    if(fragment instanceof RPlanRepoListApiFragment) {
                        ((RPlanRepoListApiFragment) fragment).initJwsParams(RPlanRepoListApiFragment.RYOTEI_PLAN, null, null, "20", false, null);
                        startQuery(true);
                        showProgress();
                    }
                }
                listener.setIsRequery(false);
            }
        }
    }

    /**
     * start is a 1-based row index: a reset begins at 1, an append begins after the loaded rows,
     * e.g. 20 rows give start 21. Nothing happens if the API fragment is not found.
     */
    private void startQuery(boolean isResetList) {
        Fragment fragment = getFragmentManager().findFragmentByTag("R_PLAN_REPO_API_FRAGMENT");
        if(fragment instanceof RPlanRepoListApiFragment) {
            int start = 1;
            if (!isResetList) {
                start += mPlanAdapter.getCount();
            }
            ((RPlanRepoListApiFragment) fragment).startQuery(this, RPlanRepoListApiFragment.RYOTEI_PLAN, start,mIsWithToken);
        }
    }

    /**
     * Runs on a background thread. The server delete happens only when isWithDelete is true,
     * followed by the local delete in the current version's data; if no local row was removed, the
     * cached map is cleared so the requery fetches fresh data instead of replaying wrong counts.
     * An auth failure saves the id and sends the user to login, and other client or Retrofit
     * errors show an error dialog.
     */
    @Background
    void removePlan(String ryoteiId, boolean isWithDelete) {
        try {
            if(isWithDelete) {
                RyoteiRegisterClient registerClient = new RyoteiRegisterClient(getActivity());
                registerClient.delete(ryoteiId);
            }
            FragmentActivity activity = getActivity();
            if(activity != null) {
                int count = new RyoteiSearchDao(activity, mNowVersion).deleteByRyoteiId(ryoteiId);
                if(count <= 0){
                    if( activity instanceof RPlanRepoListFragmentListener) {
                        RPlanRepoListFragmentListener listener = (RPlanRepoListFragmentListener) activity;
                        listener.setQueryInfoMap(null);
                    }
                }
            }
            onSuccessRemovePlan();
        } catch (JalanRestClient.InvalidAuthException e) {
            mRemoveRyoteiId = ryoteiId;
            goLogin(REQUEST_LOGIN_TO_REMOVE);
        } catch (JalanRestClient.JalanRestClientException | RetrofitError e) {
            onFailedRemovePlan(e);
        }
    }

    /**
     * Back on the UI thread, it clears the host's pending deleted id so onResume does not delete
     * again, sets the requery flag, and takes the entry at key 0, lowers its count and total by
     * one (20 and 45 become 19 and 44) and stores it under the host's current key. If removePlan
     * cleared the map, that step is skipped and startRequery runs a fresh query instead.
     */
    @UiThread
    void onSuccessRemovePlan() {
        FragmentActivity activity = getActivity();
        if(activity instanceof RPlanRepoListFragmentListener) {
            RPlanRepoListFragmentListener listener = (RPlanRepoListFragmentListener)activity;
            listener.setIsRequery(true);
            listener.setPlanRepoDeletedRyoteiId(null);
            synchronized (this) {
                HashMap<Integer, QueryInfo> queryInfoMap = listener.getQueryInfoMap();
                int nowKey = listener.getQueryInfoMapKey();
                if(queryInfoMap != null){
                    QueryInfo queryInfo = queryInfoMap.get(0);
                    queryInfo.version = queryInfoMap.get(0).version;
                    queryInfo.count = queryInfoMap.get(0).count -1;
                    queryInfo.total = queryInfoMap.get(0).total -1;
                    queryInfoMap.put(nowKey, queryInfo);
                    listener.setQueryInfoMap(queryInfoMap);
                }
            }
        }
        startRequery();
    }

    /**
     * When the exception carries a RyoteiRegister result, the dialog is built from it; otherwise
     * only the default post error message is used.
     */
    @UiThread
    void onFailedRemovePlan(Exception e) {
        FragmentManager fragmentManager = getFragmentManager();
        if(fragmentManager != null) {
            DialogFragment fragment;
            if(e instanceof JalanRestClient.JalanRestClientException && ((JalanRestClient.JalanRestClientException) e).result instanceof RyoteiRegister) {
                fragment = RSimpleErrorDialogFragment.newInstance((RyoteiRegister) ((JalanRestClient.JalanRestClientException) e).result, R.string.default_post_error_message);
            } else {
                fragment = RSimpleErrorDialogFragment.newInstance(null, R.string.default_post_error_message);
            }
            fragment.setTargetFragment(this, DIALOG_CODE_ERROR);
            fragment.show(fragmentManager, DIALOG_TAG_ERROR);
        }
    }

    /**
     * Switches the footer to its loading state when a query starts.
     */
    private void updateLoadingFooter() {
        if (mFooterView != null) {
            mFooterView.setLoading(true);
        }
    }

    /**
     * With more pages the footer offers load-more; with none, select mode removes the footer,
     * while edit mode keeps it (its padding clears the bottom button bar) but hides the text and
     * click. The loading state is ended in every case.
     */
    private void updateLoadingFooter(boolean hasNext) {
        if(mFooterView != null) {
            if(hasNext) {
                // さらに表示するになる場合
                mFooterView.setLoadMoreVisibility(View.VISIBLE);
                mFooterView.setOnClickListener(this);
            } else {
                if (mIsSelectMode) {
                    getListView().removeFooterView(mFooterView);
                } else {
                    mFooterView.setLoadMoreVisibility(View.GONE);
                    mFooterView.setOnClickListener(null);
                }
            }
            mFooterView.setLoading(false);
        }
    }

    /**
     * With no rows the error view replaces the list; with rows the load-more footer stays
     * clickable so the failed page can be requested again.
     */
    private void updateFailedFooter() {
        // 0件表示の場合
        if (mPlanAdapter.getCount() == 0) {
            showError();
            mFooterView.setLoadMoreVisibility(View.GONE);
            mFooterView.setOnClickListener(null);
        } else {
            if(mFooterView != null) {
                // さらに表示するになる場合
                mFooterView.setLoadMoreVisibility(View.VISIBLE);
                mFooterView.setOnClickListener(this);
                mFooterView.setLoading(false);
            }
        }
    }

    /**
     * initLoader reuses an existing loader with the same id and ignores new arguments, so the old
     * loader is destroyed first when the version changes; for the same version the existing loader
     * and its data are kept.
     */
    private void resetLoader(String version) {
        if(!TextUtils.equals(mNowVersion, version)) {
            mNowVersion = version;
            getLoaderManager().destroyLoader(LOADER_R_PLAN_LIST);
        }
        Bundle args = new Bundle();
        args.putString(LOADER_BUNDLE_KEY_VERSION, version);
        getLoaderManager().initLoader(LOADER_R_PLAN_LIST, args, this);
    }

    /**
     * Runs on the UI thread because removePlan calls it from its background thread.
     */
    @UiThread
    void goLogin(int requestCodeNeedLogin){
        FragmentActivity activity = getActivity();
        if(activity instanceof AbstractBaseActivity) {
            ((AbstractBaseActivity)activity).goLogin(requestCodeNeedLogin, this);
        }
    }

    private void moveToRMyPlanSummaryEditActivity(){
        FragmentActivity activity = getActivity();
        if(activity != null){
            Intent intent = new Intent(activity, RPlanRepoEditActivity_.class);
            intent.putExtra("ryotei_type", RyoteiSearchClient.RYOTEI_TYPE_PLAN);
            intent.putExtra("key_use_auth_token", true);
            intent.putExtra("key_is_editable", true);
            // The OK result of REQUEST_NEW_CREATE_PLAN sets the requery flag so the new plan
            // appears after returning.
            startActivityForResult(intent,REQUEST_NEW_CREATE_PLAN);
        }
    }

    /**
     * Login counts only when auto-login or a has-logged-in flag is set and an access token is
     * available; in any other case the stored token is removed, so the call has a side effect as
     * well as an answer.
     */
    private boolean autoLoginCheck() {
        boolean isAutoLogin = new LoginDao(mAppContext).load().mAutoLogin;
        boolean hasLogin = SharedPreferencesUtils.getHasLogin(mAppContext);
        if ((isAutoLogin || hasLogin) && AccessTokenUtil.isAccessTokenAvailable(mAppContext)) {
            return true;
        }
        AccessTokenUtil.removeAccessToken(mAppContext);
        return false;
    }

    /**
     * A static nested class so the framework can recreate it; which message it shows depends on
     * the target request code set by the caller, and a code not handled below gives a dialog with
     * no message or buttons.
     */
    public static class RPlanListDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState) {
            FragmentActivity activity = getActivity();
            if (activity == null) return null;
            AlertDialog.Builder alertDialogBuilder = AlertDialogUtils.getThemeDialog(activity);
            final int type = getTargetRequestCode();
            switch (type) {
                case DIALOG_CODE_DELETE: {
                    Bundle args = getArguments();
                    final String ryoteiId = args.getString(DIALOG_BUNDLE_KEY_RYOTEI_ID);
                    String title = args.getString(DIALOG_BUNDLE_KEY_TITLE);
                    alertDialogBuilder.setMessage(String.format(getResources().getString(R.string.plan_repo_delete_dialog_message),title))
                            .setPositiveButton(getResources().getString(R.string.dialog_ok_text), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Fragment fragment = getTargetFragment();
                                    if(fragment != null) {
                                        Intent intent = new Intent();
                                        intent.putExtra(DIALOG_BUNDLE_KEY_RYOTEI_ID, ryoteiId);
                                        // The result is delivered by calling the target fragment's
                                        // onActivityResult directly with the id extra, which leads
                                        // to removePlan with a server delete.
                                        fragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                                    }
                                }
                            });
                    alertDialogBuilder.setNegativeButton(getResources().getString(R.string.dialog_cancel_text), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dismiss();
                        }
                    });
                    break;
                }
                case DIALOG_CODE_SELECT_ERROR: {
                    alertDialogBuilder.setMessage(getResources().getString(R.string.dialog_select_plan_date_error_message))
                            .setPositiveButton(getResources().getString(R.string.dialog_ok_text), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dismiss();
                                }
                            });
                    break;
                }
            }

            return alertDialogBuilder.create();
        }
    }

    /**
     * Contract for the host activity, which keeps the list's state across fragment recreation: the
     * requery flag, QueryInfo cached by integer key (this fragment reads key 0 and writes under
     * getQueryInfoMapKey), the id of a plan deleted elsewhere, and whether the tutorial is shown
     * instead of leaving on a cancelled login.
     */
    public interface RPlanRepoListFragmentListener {
        void onPlanRepoSelected(RyoteiSearch.Ryotei ryotei);

        String getPlanRepoDeletedRyoteiId();

        void setPlanRepoDeletedRyoteiId(String ryoteiId);

        HashMap<Integer,QueryInfo> getQueryInfoMap();

        void setQueryInfoMap(HashMap<Integer,QueryInfo> queryInfoMap);

        int getQueryInfoMapKey();

        boolean isRequery();

        void setIsRequery(boolean isRequery);

        boolean showTutorialImage();
    }
}
