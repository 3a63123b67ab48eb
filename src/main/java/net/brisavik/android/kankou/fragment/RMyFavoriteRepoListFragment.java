/*
 * Shows the user's favourite plans as a paged list with a summary header and a load-more footer.
 * startQuery finds the API fragment by tag and asks it for rows from position 1, or from just past
 * the rows already shown. The API fragment reports back through onResetQuery, onStartQuery,
 * onResultQuery, onFailedQuery, onFinishQuery and onInvalidAuthException. onResetQuery (re)starts
 * two cursor loaders: one loads the rows for the current version and one loads master data that
 * fills the adapter's theme and companion maps. A long press opens a delete dialog that reports
 * back through onActivityResult. removeRepo then unregisters the plan in the background, and
 * onSuccessRemoveRepo adjusts the cached result the activity holds and requeries. mIsRequery
 * decides whether onResume replays that cached result or queries again.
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
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.HashMap;
import java.util.LinkedHashMap;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.activity.AbstractBaseActivity;
import net.brisavik.android.kankou.activity.ProgressBarIndeterminateInterface;
import net.brisavik.android.kankou.activity.RRepoActivity_;
import net.brisavik.android.kankou.adapter.RRepoListAdapter;
import net.brisavik.android.kankou.api.JalanRestClient;
import net.brisavik.android.kankou.api.RMasterInfoClient;
import net.brisavik.android.kankou.api.RyoteiFavoriteRegisterClient;
import net.brisavik.android.kankou.dao.EmptyCursorLoader;
import net.brisavik.android.kankou.dao.RMasterInfoDao;
import net.brisavik.android.kankou.dao.RyoteiSearchDao;
import net.brisavik.android.kankou.model.QueryInfo;
import net.brisavik.android.kankou.provider.RyoteiContract;
import net.brisavik.android.kankou.rest.RyoteiSearch;
import net.brisavik.android.kankou.ui.SightseeingListFooterView;
import net.brisavik.android.kankou.ui.SightseeingListHeaderView;
import net.brisavik.android.kankou.util.AlertDialogUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;

import retrofit.RetrofitError;

/**
 *
 * プラン一覧画面
 *
 */
@EFragment
public class RMyFavoriteRepoListFragment extends RetrofitListFragment
        implements RPlanRepoListFragmentInterface, LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener,
        AbsListView.OnScrollListener, AdapterView.OnItemLongClickListener {

    /**
     * Read in onActivityCreated. If the caller did not set it, the summary is not shown.
     */
    public static final String BUNDLE_KEY_IS_SHOW_SUMMARY = "key_is_show_summary";
    /**
     * The two loader ids must stay distinct, because onCreateLoader and onLoadFinished branch on
     * them.
     */
    private static final int LOADER_R_MY_FAVORITE_REPO_LIST = 1;
    private static final int LOADER_R_MASTER = 2;
    /**
     * Both request codes come back through onActivityResult. REQUEST_CODE_DELETE comes from the
     * dialog, and REQUEST_REPO_EDIT comes from the detail screen.
     */
    private static final int REQUEST_CODE_DELETE = 1;
    public static final int REQUEST_REPO_EDIT = 2;
    /**
     * The same key carries the plan id in the dialog arguments, in the dialog's result Intent and
     * in the Intent that opens the detail screen.
     */
    private static final String KEY_RYOTEI_ID = "key_ryotei_id";
    private static final String KEY_TITLE = "key_title";
    /**
     * Bundle key for the loader arguments. onCreateLoader needs it to build the row loader.
     */
    private static final String KEY_VERSION = "version";
    private static final String DIALOG_TAG_DELETE = "delete";

    /** 表示件数 */
    private int mTotal;

    /** ライフサイクルを考慮し、今のバージョンを保持 */
    @InstanceState
    String mNowVersion;

    @SystemService
    LayoutInflater mInflater;

    /**
     * The application context is used for EmptyCursorLoader, so the fallback loader does not need
     * the activity.
     */
    private Context mAppContext;

    /**
     * Null until onActivityCreated runs. It starts with no cursor, and rows arrive through
     * onLoadFinished.
     */
    RRepoListAdapter mRepoAdapter;

    /**
     * The first visible position at the last scroll-triggered load. It stops repeated requests
     * while the list keeps reporting the same bottom position, and onResetQuery sets it back to 0.
     */
    private int mPriorFirst;

    private SightseeingListHeaderView mHeaderView;
    private SightseeingListFooterView mFooterView;

    /** 選択したplanのId */
    private String mSelectId;

    /** 他画面から戻った時に再検索するかフラグ */
    private boolean mIsRequery = true;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Only the application context is kept, so no Activity reference is held here.
        mAppContext = activity.getApplicationContext();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Bundle bundle = getArguments();
            // サマリーを表示するかどうか
            boolean isShowSummary = bundle.getBoolean(BUNDLE_KEY_IS_SHOW_SUMMARY);

            // アダプタ初期化
            mRepoAdapter = new RRepoListAdapter(activity, null, true, false, false, isShowSummary, false, false);
            // Rows are filled later by onLoadFinished through changeCursor.
            setListAdapter(mRepoAdapter);
        }
    }

    @AfterViews
    void initAfterViews() {
        // The list stays hidden until onLoadFinished receives a non-empty cursor, or until an
        // empty or error view replaces it.
        setListShown(false);
        setEmptyText(getResources().getString(R.string.error_faild_to_data_empty));
        setErrorText(getResources().getString(R.string.error_failed_to_load_search));

        ListView listView = getListView();
        // ヘッダ
        mHeaderView = (SightseeingListHeaderView) mInflater.inflate(R.layout.sightseeing_list_header, listView, false);
        // フッタ
        mFooterView = (SightseeingListFooterView) mInflater.inflate(R.layout.sightseeing_list_footer, listView, false);
        mFooterView.setLoadMoreText(getString(R.string.more_load_text));
        mFooterView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // フッタをクリックされた場合もプログレスバーを表示させる
                FragmentActivity activity = getActivity();
                if (activity instanceof ProgressBarIndeterminateInterface) {
                    ((ProgressBarIndeterminateInterface) activity).setProgressVisibility(true);
                }
                // false means append: the request starts right after the rows the adapter already
                // has.
                startQuery(false);
            }
        });
        listView.setDivider(null);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
        listView.setOnItemLongClickListener(this);
        listView.addFooterView(mFooterView);
        // The header is added with null data and as not selectable, so taps on it never reach
        // onItemClick.
        listView.addHeaderView(mHeaderView, null, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // mIsRequery starts true, so the first resume always loads. Later resumes load only when
        // the flag has been set again.
        startRequery();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // The delete dialog calls onActivityResult directly with RESULT_OK. Any other OK
            // result sets up a requery only if it came from the detail screen. For example, a
            // RESULT_OK from some other request code sets mIsRequery to false.
            if (resultCode == Activity.RESULT_OK) {
                // プラン削除
                if (requestCode == REQUEST_CODE_DELETE) {
                    String ryoteiId = data.getStringExtra(KEY_RYOTEI_ID);
                    // removeRepo runs in the background, so the network call stays off the UI
                    // thread.
                    removeRepo(ryoteiId);
                } else {
                    // 詳細画面から戻った場合のみ再検索する
                    mIsRequery = requestCode == REQUEST_REPO_EDIT;
                }
            } else {
                // リクエストコードではなくmIsRequeryでフラグ管理する
                mIsRequery = false;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * プラン削除
     *
     * @param ryoteiId
     */
    @Background
    void removeRepo(String ryoteiId) {
        try {
            // お気に入り解除(APIコール)
            new RyoteiFavoriteRegisterClient(getActivity()).register(ryoteiId, RyoteiFavoriteRegisterClient.MODE_DELETE);
            FragmentActivity activity = getActivity();
            if (activity != null) {
                // ryotei_searchから削除
                int deleteCount = new RyoteiSearchDao(activity, mNowVersion).deleteByRyoteiId(ryoteiId);
                if (deleteCount <= 0) {
                    // マイお気にいり一覧APIフラグメントから再検索
                    if (activity instanceof RMyFavoriteRepoListApiFragment.RMyFavoriteRepoListApiListener) {
                        ((RMyFavoriteRepoListApiFragment.RMyFavoriteRepoListApiListener) activity).setQueryInfoMap(null);
                    }
                }
            }
            // リストの再検索
            onSuccessRemoveRepo();
        } catch (JalanRestClient.InvalidAuthException e) {
            // 認証エラー時は画面を閉じる
            FragmentActivity activity = getActivity();
            if (activity != null) {
                // An authentication error during deletion closes the screen.
                activity.finish();
            }
        } catch (JalanRestClient.JalanRestClientException e) {
            // 何もしない
        } catch (RetrofitError e) {
            // 何もしない
        }
    }

    /**
     * プラン削除時の成功処理
     */
    @UiThread
    void onSuccessRemoveRepo() {
        // The flag is set first, so the startRequery at the end is sure to run.
        mIsRequery = true;
        // Locks the same monitor as startRequery, so the cached map is not read while it is being
        // replaced.
        synchronized (this) {
            FragmentActivity activity = getActivity();
            if (activity instanceof RMyFavoriteRepoListApiFragment.RMyFavoriteRepoListApiListener) {
                RMyFavoriteRepoListApiFragment.RMyFavoriteRepoListApiListener apiListener = (RMyFavoriteRepoListApiFragment.RMyFavoriteRepoListApiListener) activity;
                // マイお気にいり一覧APIフラグメントのマップを削除し、リスト削除を即時反映する
                HashMap<Integer, QueryInfo> map = apiListener.getQueryInfoMap();
                // The map is cleared first and set again only if it existed. A null map stays
                // null, and the next requery then goes back to the API.
                apiListener.setQueryInfoMap(null);
                if (map != null) {
                    QueryInfo info = map.get(0);
                    info.version = map.get(0).version;
                    // The count and total of entry 0 are each lowered by one to account for the
                    // deleted plan. For example, count 20 and total 35 become 19 and 34.
                    info.count = map.get(0).count - 1;
                    info.total = map.get(0).total - 1;
                    map.put(0, info);
                    apiListener.setQueryInfoMap(map);
                }
            }
        }
        // Because mIsRequery is true, this replays the adjusted entry (or starts a new query), and
        // the loader restarts with the current version.
        startRequery();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // The footer was added with null data, so tapping it yields null here and no screen opens.
        Cursor cursor = (Cursor) parent.getItemAtPosition(position);
        if (cursor == null || cursor.isClosed()) {
            return;
        }
        RyoteiSearch.Ryotei ryotei = RyoteiContract.RyoteiSearch.Ryotei.loadFromCursor(cursor);
        mSelectId = ryotei.ryoteiId;
        Intent intent = new Intent(getActivity(), RRepoActivity_.class);
        intent.putExtra(KEY_RYOTEI_ID, mSelectId);
        // The version is passed along with the id to the detail screen.
        intent.putExtra("key_version", ryotei.version);
        // REQUEST_REPO_EDIT makes an OK result from the detail screen trigger a requery when the
        // user comes back.
        startActivityForResult(intent, REQUEST_REPO_EDIT);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only acts when the list is longer than the screen. The item counts include the header
        // and the footer.
        if (visibleItemCount < totalItemCount) {
            // True once the last item, the footer, is on screen.
            if ((visibleItemCount + firstVisibleItem) == totalItemCount && view instanceof ListView) {
                FragmentActivity activity = getActivity();
                int itemCount = mRepoAdapter.getCount();
                // Skips when the bottom is reported again at the same first position. For example,
                // a load at position 10 sets mPriorFirst to 10, and further reports at 10 are
                // ignored until new rows move the position.
                if (firstVisibleItem != mPriorFirst) {
                    // 全件表示されていなければ続きのデータを取得
                    if (itemCount < mTotal) {
                        mPriorFirst = firstVisibleItem;
                        if (activity instanceof ProgressBarIndeterminateInterface) {
                            ((ProgressBarIndeterminateInterface) activity).setProgressVisibility(true);
                        }
                        startQuery(false);
                    }
                }
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
        Cursor cursor = (Cursor) parent.getItemAtPosition(position);
        if (cursor == null || cursor.isClosed()) {
            return false;
        }
        RyoteiSearch.Ryotei ryotei = RyoteiContract.RyoteiSearch.Ryotei.loadFromCursor(cursor);
        Bundle bundle = new Bundle();
        bundle.putString(KEY_RYOTEI_ID, ryotei.ryoteiId);
        bundle.putString(KEY_TITLE, ryotei.title);
        DialogFragment fragment = new RemoveDialogFragment();
        fragment.setArguments(bundle);
        // The target fragment and REQUEST_CODE_DELETE let the dialog's OK button send the chosen
        // id back through this fragment's onActivityResult.
        fragment.setTargetFragment(RMyFavoriteRepoListFragment.this, REQUEST_CODE_DELETE);
        fragment.show(getFragmentManager(), DIALOG_TAG_DELETE);
        return true;
    }

    /**
     * A public static nested class, so the fragment manager can recreate it. It reads its id and
     * title only from its arguments.
     */
    public static class RemoveDialogFragment extends DialogFragment {

        @Override
        @NonNull
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle bundle = getArguments();
            final String ryoteiId = bundle.getString(KEY_RYOTEI_ID);
            final String title = bundle.getString(KEY_TITLE);

            FragmentActivity activity = getActivity();
            if (activity != null) {
                AlertDialog.Builder builder = AlertDialogUtils.getThemeDialog(activity);
                // The plan title is placed into the confirmation message.
                builder.setMessage(String.format(getResources().getString(R.string.plan_repo_delete_dialog_message), title))
                        .setPositiveButton(getResources().getString(R.string.dialog_ok_text), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Fragment fragment = getTargetFragment();
                                if (fragment != null) {
                                    Intent intent = new Intent();
                                    intent.putExtra(KEY_RYOTEI_ID, ryoteiId);
                                    // Calls the target's onActivityResult directly. Without a
                                    // target fragment, confirming does nothing.
                                    fragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                                }
                            }
                        }).setNegativeButton(getResources().getString(R.string.dialog_cancel_text), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dismiss();
                            }
                        });
                return builder.create();
            }
            return null;
        }
    }

    @Override
    public void onClickRetryButton() {
        super.onClickRetryButton();
        FragmentActivity activity = getActivity();
        if (activity instanceof ProgressBarIndeterminateInterface) {
            ((ProgressBarIndeterminateInterface) activity).setProgressVisibility(true);
        }
        // true resets paging, so the query starts again from position 1.
        startQuery(true);
        // Shows the progress state while the API fragment works.
        showProgress();
    }

    /**
     * クエリリセット時のコールバック
     *
     * @param version
     */
    @Override
    public void onResetQuery(String version) {
        // Starting a new result set clears the scroll guard, shows the load-more footer again and
        // (re)starts the loaders for this version.
        mPriorFirst = 0;
        resetFooter();
        resetLoader(version);
    }

    /**
     * 検索スタートのコールバック
     */
    @Override
    public void onStartQuery(String version) {
        updateLoadingFooter();
    }

    /**
     * 検索開始処理
     *
     * @param isReset
     */
    private void startQuery(boolean isReset) {
        // If no fragment with this tag exists, or it has another type, no query is made.
        Fragment fragment = getFragmentManager().findFragmentByTag("r_my_favorite_repo_list_api_fragment");
        if (fragment instanceof RMyFavoriteRepoListApiFragment) {
            int start = 1;
            if (!isReset) {
                // Positions start at 1. For example, with 20 rows already shown, an append starts
                // at 21.
                start += mRepoAdapter.getCount();
            }
            ((RMyFavoriteRepoListApiFragment) fragment).startQuery(this, start);
        }
    }

    /**
     * フッタのリセット
     */
    private void resetFooter() {
        mFooterView.setLoadMoreVisibility(View.VISIBLE);
    }

    /**
     * フッタをローディング表示にする
     */
    private void updateLoadingFooter() {
        if (mFooterView != null) {
            mFooterView.setLoading(true);
        }
    }

    /**
     * 検索成功時
     *
     * @param version
     * @param count
     * @param total
     */
    @Override
    public void onResultQuery(String version, int count, int total) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        // 全件数
        mTotal = total;

        // A total of zero shows the empty view. Otherwise the footer and the header are updated
        // from count and total.
        if (mTotal == 0) {
            showEmpty();
        } else {
            updateLoadingFooter(count);
            updateLoadingHeader();
        }
        // The adapter is refreshed in both cases.
        mRepoAdapter.notifyDataSetChanged();
    }

    /**
     * 検索失敗時
     *
     * @param e
     */
    @Override
    public void onFailedQuery(Exception e) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // No rows yet means this was the first load: show the full-screen error and hide the
            // footer. Otherwise keep the rows, stop the footer spinner and show a toast.
            if (getListAdapter().getCount() == 0) {
                // 初回の時
                showError(e);
                // 初回からのエラーの場合は画面Viewのエラーを表示、フッターは非表示にする
                mFooterView.setLoadMoreVisibility(View.GONE);
            } else {
                if (mFooterView != null) {
                    // フッターを表示させてローディングアニメーションを停止させる
                    mFooterView.setLoadMoreVisibility(View.VISIBLE);
                    mFooterView.setLoading(false);
                }

                showErrorToast(activity, e);
            }
        }
    }

    @Override
    public void onInvalidAuthException() {
        FragmentActivity activity = getActivity();
        if (activity instanceof AbstractBaseActivity) {
            ((AbstractBaseActivity) activity).goLogin();
            // The flag is set again, so coming back from login reloads the list in onResume.
            mIsRequery = true;
        }
    }

    @Override
    public void onFinishQuery() {
        FragmentActivity activity = getActivity();
        if (activity instanceof ProgressBarIndeterminateInterface) {
            ((ProgressBarIndeterminateInterface) activity).setProgressVisibility(false);
        }
    }

    /**
     * フッタクリアと件数更新
     *
     * @param itemCount
     */
    private void updateLoadingFooter(int itemCount) {
        if (mFooterView != null) {
            // For example, count 20 of total 35 shows load-more, while count 35 of 35 removes the
            // footer from the list.
            if (itemCount < mTotal) {
                mFooterView.setLoadMoreVisibility(View.VISIBLE);
                mFooterView.setLoading(false);
            } else {
                // After this, resetFooter only changes the footer's visibility and does not add it
                // back to the list.
                getListView().removeFooterView(mFooterView);
            }
        }
    }

    /**
     * ヘッダビューの更新
     */
    private void updateLoadingHeader() {
        if (mHeaderView != null) {
            // The header shows the total, not the number of rows loaded.
            mHeaderView.setLabel(mTotal);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        FragmentActivity activity = getActivity();
        // The row loader needs a version in its arguments. Without one, or without an activity,
        // the empty loader is returned instead, and onLoadFinished ignores it.
        if (id == LOADER_R_MY_FAVORITE_REPO_LIST) {
            if (bundle != null) {
                String version = bundle.getString(KEY_VERSION);
                if (activity != null && version != null) {
                    return new RyoteiSearchDao(activity, version).getCursorLoader();
                }
            }
        } else if (id == LOADER_R_MASTER) {
            if (activity != null) {
                return new RMasterInfoDao(activity).getCursorLoader();
            }
        }
        // Returning a loader in every case keeps the LoaderManager supplied even when the real one
        // cannot be built.
        return new EmptyCursorLoader(mAppContext);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Results from the fallback loader are ignored, so neither the adapter nor the maps
        // change.
        if (loader instanceof EmptyCursorLoader) {
            return;
        }
        int id = loader.getId();
        if (id == LOADER_R_MY_FAVORITE_REPO_LIST) {
            mRepoAdapter.changeCursor(cursor);
            // An empty cursor leaves the list hidden. onResultQuery's showEmpty covers the case of
            // zero results.
            if (cursor.getCount() == 0) {
                return;
            }
            setListShown(true);
            FragmentActivity activity = getActivity();
            if (activity instanceof ProgressBarIndeterminateInterface) {
                ((ProgressBarIndeterminateInterface) activity).setProgressVisibility(false);
            }
        } else if (id == LOADER_R_MASTER) {
            // アダプタのテーマ、同行者情報更新
            LinkedHashMap<String, String> themeMap = new LinkedHashMap<String, String>();
            LinkedHashMap<String, String> companionMap = new LinkedHashMap<String, String>();
            LinkedHashMap<String, String> companionCountMap = new LinkedHashMap<String, String>();
            // Column 4 picks the category, and columns 2 and 3 give the key and the value. A
            // repeated key keeps its first position but takes the later value.
            if (cursor.moveToFirst()) {
                do {
                    // category 1：同行者、2：プランテーマ、5：同行者人数
                    if (cursor.getInt(4) == RMasterInfoClient.MODE_COMPANION) {
                        // companion_map
                        companionMap.put(cursor.getString(2), cursor.getString(3));
                    } else if (cursor.getInt(4) == RMasterInfoClient.MODE_THEME) {
                        // theme_map
                        themeMap.put(cursor.getString(2), cursor.getString(3));
                    } else if (cursor.getInt(4) == RMasterInfoClient.MODE_COMPANION_COUNT) {
                        // companion_count_map
                        companionCountMap.put(cursor.getString(2), cursor.getString(3));
                    }
                } while (cursor.moveToNext());
                // The maps are replaced only when the cursor has at least one row. An empty cursor
                // leaves the earlier maps in place.
                mRepoAdapter.setThemeMap(themeMap);
                mRepoAdapter.setCompanionMap(companionMap);
                mRepoAdapter.setCompanionCountMap(companionCountMap);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the cursor, so the adapter stops referring to data the loader has released.
        mRepoAdapter.changeCursor(null);
    }

    /**
     * 他Activityから戻った際の再取得
     */
    private void startRequery() {
        // Does nothing unless the flag is set. If the activity does not implement the listener,
        // the flag also stays set.
        if (mIsRequery) {
            QueryInfo planRepoInfo = null;
            FragmentActivity activity = getActivity();
            if (activity instanceof RMyFavoriteRepoListApiFragment.RMyFavoriteRepoListApiListener) {
                RMyFavoriteRepoListApiFragment.RMyFavoriteRepoListApiListener apiListener = (RMyFavoriteRepoListApiFragment.RMyFavoriteRepoListApiListener) activity;
                // Shares its monitor with onSuccessRemoveRepo, so the read of entry 0 never
                // happens in the middle of that update.
                synchronized (this) {
                    HashMap<Integer, QueryInfo> map = apiListener.getQueryInfoMap();
                    if (map != null) {
                        planRepoInfo = map.get(0);
                    }
                }
                // With no cached entry or no version, a fresh API query starts from position 1.
                // Otherwise the cached result is replayed at once through the same callbacks the
                // API fragment would use.
                if (planRepoInfo == null || planRepoInfo.version == null) {
                    // APIフラグメントで再検索の開始
                    startQuery(true);
                    showProgress();
                } else {
                    // 取得済みの検索結果を反映
                    onResetQuery(planRepoInfo.version);
                    onResultQuery(planRepoInfo.version, planRepoInfo.count, planRepoInfo.total);
                    onFinishQuery();
                }
                // Cleared after either path, so the next resume does nothing unless a result or
                // callback sets the flag again.
                mIsRequery = false;
            }
        }
    }

    private void resetLoader(String version) {
        // バージョンが変わっていたらLoader再度初期化
        if (!TextUtils.equals(mNowVersion, version)) {
            mNowVersion = version;
            getLoaderManager().destroyLoader(LOADER_R_MY_FAVORITE_REPO_LIST);
        }
        Bundle bundle = new Bundle();
        bundle.putString(KEY_VERSION, version);
        // For an unchanged version, initLoader keeps the existing loader and its data.
        getLoaderManager().initLoader(LOADER_R_MY_FAVORITE_REPO_LIST, bundle, this);
        // The master loader is created once and then reused, so its maps are not reloaded on each
        // reset.
        getLoaderManager().initLoader(LOADER_R_MASTER, null, this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 特になにもさせない
    }
}
