/*
 * Shows a paged, checkable list of spots or events for one tab, with the host activity doing the
 * querying. The activity is asked for a page through onSpotEventListQuery, then reports back
 * through onResetQuery, onStartQuery, onResultQuery, onFailedQuery and onFinishQuery. onResetQuery
 * restarts a Loader whose SightseeingDao cursor, chosen by a version string, feeds the
 * CursorAdapter. mCount and mTotal hold loaded and available row counts; while mCount < mTotal,
 * reaching the list bottom or tapping the footer requests mCount + 1. Selection state lives in the
 * activity, and the adapter reaches it through isSelected and onCheckBoxChanged.
 */
package net.brisavik.android.kankou.fragment;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import net.brisavik.android.kankou.DebugLog;
import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.activity.ProgressBarIndeterminateInterface;
import net.brisavik.android.kankou.activity.RSpotEventListSelectActivity;
import net.brisavik.android.kankou.activity.RSpotEventListSelectActivity_;
import net.brisavik.android.kankou.adapter.RSpotEventListSelectAdapter;
import net.brisavik.android.kankou.analytics.SiteCatalystPage;
import net.brisavik.android.kankou.analytics.SiteCatalystUtil;
import net.brisavik.android.kankou.dao.EmptyCursorLoader;
import net.brisavik.android.kankou.dao.SightseeingDao;
import net.brisavik.android.kankou.ui.SightseeingListFooterView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.SystemService;

@EFragment
public class RSpotEventListSelectFragment
        extends RetrofitListFragment
        implements SpotEventListFragmentInterface, LoaderManager.LoaderCallbacks<Cursor>, RSpotEventListSelectAdapter.SelectedSpotEventListener {
    private static final String TAG = RSpotEventListSelectFragment.class.getSimpleName();

    /**
     * Argument keys read by the FragmentArg fields below; the builder in
     * RSpotEventListSelectFragment_ writes the same literal strings.
     */
    public static final String KEY_TAB_ID = "key_tab_id";
    public static final String KEY_RYOTEI_ID = "key_ryotei_id";
    public static final String KEY_RYOTEI_TYPE = "key_ryotei_type";

    // Loader用のバージョン
    private static final String KEY_VERSION = "version";
    // スポットイベントLoader用のID
    private static final int LOADER_SPOTEVENTLIST = 1;
    // スポット・イベントリスト Adapter
    private CursorAdapter mSpotEventAdapter;

    @SystemService
    LayoutInflater mInflater;
    /**
     * First visible position at the last scroll-triggered request, so repeated onScroll calls at
     * the same bottom position send only one query; onResetQuery sets it back to 0.
     */
    private int mPriorFirst;
    /**
     * Row count from the last result, or -1 before any result; onResetQuery and onClickRetryButton
     * read a negative value as nothing loaded yet and show the full progress view.
     */
    private int mCount;
    /**
     * Total available rows from the last result, or -1 before any result; onClickRetryButton still
     * queries while it is negative.
     */
    private int mTotal;
    /**
     * Application context taken in onAttach, used for analytics and for the empty loader when no
     * activity is present.
     */
    private Context mAppContext;
    /**
     * Created only when onActivityCreated finds the list without an adapter; stays null otherwise.
     */
    private SightseeingListFooterView mFooterView;

    @FragmentArg(KEY_RYOTEI_ID)
    String mRyoteiId;

    @FragmentArg(KEY_RYOTEI_TYPE)
    String mRyoteiType;

    @FragmentArg(KEY_TAB_ID)
    int mTabId;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mAppContext = context.getApplicationContext();
    }

    @Override
    public int getTabId() {
        return mTabId;
    }

    public interface RSpotEventListSelectFragmentListener {

        void onSpotEventListQuery(RSpotEventListSelectFragment fragment, int tabId, int page);

        void onSpotEventCheckBoxChanged(int tabId, String id, String name, String code);

        boolean isSpotEventSelected(int tabId, String id);
    }

    public interface RSpotEventHotelListSelectFragmentListener {
        int getSelectedTotalCount();

        boolean isKeywordSearch();

        boolean isSingleChoiceMode();
    }

    /**
     * Puts both counters back to -1 and builds the error and empty texts from the tab label; for a
     * label L the error text becomes L followed by が取得できませんでした。.
     */
    @AfterViews
    void initAfterViews() {
        mCount = -1;
        mTotal = -1;
        String sightseeingLabel = RSpotEventListSelectActivity_.getSightseeingLabel(mTabId);
        setErrorText(sightseeingLabel + "が取得できませんでした。");
        setEmptyText(String.format(getResources().getString(R.string.error_search_condition_not_found_list), sightseeingLabel));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            ListView listView = getListView();
            listView.setDivider(null);
            if (listView.getAdapter() == null) {
                // if adapter is null, create footer at first time. adding more than once cause a exception
                mFooterView = (SightseeingListFooterView) mInflater.inflate(R.layout.sightseeing_list_footer, listView, false);
                mFooterView.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.kankouBottomButtonLayoutHeight));
                listView.addFooterView(mFooterView);
                // Tapping the footer goes through the same path as the retry button, so it serves
                // as both load more and retry.
                mFooterView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickRetryButton();
                    }
                });
            }
            // キーワード検索かどうかをadapterに渡す
            boolean keywordSearch = false;
            if (activity instanceof RSpotEventHotelListSelectFragmentListener) {
                keywordSearch = ((RSpotEventHotelListSelectFragmentListener) activity).isKeywordSearch();
            }
            // Starts with no cursor; rows arrive when onLoadFinished swaps one in. Each call here
            // replaces any earlier adapter.
            mSpotEventAdapter = new RSpotEventListSelectAdapter(activity, null, keywordSearch, this);
            setListAdapter(mSpotEventAdapter);
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // nop
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // Loads more only when the list overflows the screen, the last item is
                    // visible, rows remain, and this bottom position has not triggered a query
                    // yet. Example: 21 items, 8 visible, first visible 13 gives 13 + 8 = 21, so
                    // with mCount 20 and mTotal 45 it requests 21.
                    if (visibleItemCount < totalItemCount) {
                        if ((visibleItemCount + firstVisibleItem == totalItemCount)
                                && view instanceof ListView) {
                            if (mCount < mTotal) {
                                if (activity instanceof RSpotEventListSelectFragmentListener) {
                                    if (firstVisibleItem != mPriorFirst) {
                                        mPriorFirst = firstVisibleItem;
                                        if (activity instanceof ProgressBarIndeterminateInterface) {
                                            ((ProgressBarIndeterminateInterface) activity).setProgressVisibility(true);
                                        }
                                        ((RSpotEventListSelectFragmentListener) activity).onSpotEventListQuery(RSpotEventListSelectFragment.this, mTabId, mCount + 1);
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Asks the activity for page 1 on every resume, then records the analytics page, which depends
     * on whether the activity is in single choice mode.
     */
    @Override
    public void onResume() {
        super.onResume();
        final FragmentActivity activity = getActivity();
        if (activity instanceof RSpotEventListSelectFragmentListener) {
            ((RSpotEventListSelectFragmentListener) activity).onSpotEventListQuery(this, mTabId, 1);
        }
        if (activity instanceof RSpotEventHotelListSelectFragmentListener) {
            if (((RSpotEventHotelListSelectFragmentListener) activity).isSingleChoiceMode()) {
                SiteCatalystUtil.trackStateRyoteiPage(mAppContext, SiteCatalystPage.R_SPOT_EVENT_LIST_SELECT, mRyoteiType, mRyoteiId);
            } else {
                SiteCatalystUtil.trackStateRyoteiPage(mAppContext,
                        SiteCatalystPage.R_CASSETTE_ADD_BY_SPOTLIST,
                        mRyoteiType,
                        mRyoteiId);
            }
        }
    }

    /**
     * The activity owns the selection; notifyDataSetChanged redraws rows so each checkbox reflects
     * isSelected again.
     */
    @Override
    public void onCheckBoxChanged(String id, String name, String code) {
        final FragmentActivity activity = getActivity();
        if (activity instanceof RSpotEventListSelectFragmentListener) {
            ((RSpotEventListSelectFragmentListener) activity).onSpotEventCheckBoxChanged(mTabId, id, name, code);
            this.mSpotEventAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Without a listener activity nothing counts as selected.
     */
    @Override
    public boolean isSelected(String id) {
        final FragmentActivity activity = getActivity();
        if (activity instanceof RSpotEventListSelectFragmentListener) {
            return ((RSpotEventListSelectFragmentListener) activity).isSpotEventSelected(mTabId, id);
        }
        return false;
    }

    public interface RSpotEventListSelectedListener {
        void goSpotDetail(String spotId, String spotCd, String spotName, boolean isSelectCheckbox, int tabId);

        void goEventDetail(String eventId, String eventCd, String eventName, boolean isSelectCheckbox);
    }

    /**
     * The event tab opens event details; every other tab opens spot details and passes its tab id.
     */
    @Override
    public void onListViewClick(String id, String name, String cd, boolean isSelect) {
        final FragmentActivity activity = getActivity();
        if (activity instanceof RSpotEventListSelectedListener) {
            if (mTabId == RSpotEventListSelectActivity.TAB_ID_EVENT) {
                ((RSpotEventListSelectedListener) activity).goEventDetail(id, cd, name, isSelect);
            } else {
                ((RSpotEventListSelectedListener) activity).goSpotDetail(id, cd, name, isSelect, mTabId);
            }
        }
    }

    /**
     * Clears mPriorFirst so the next bottom scroll can trigger again, restarts the loader for the
     * new version, and shows the full progress view only if no result has arrived yet.
     */
    @Override
    public void onResetQuery(String version) {
        if (getActivity() != null) {
            mPriorFirst = 0;
            resetHeaderFooter();
            startLoader(version);
            if (mCount < 0) {
                showProgress();
            }
        }
    }

    @Override
    public void onStartQuery(String version) {
        if (getActivity() != null) {
            updateLoadingFooter();
        }
    }

    /**
     * Stores the counts through updateHeaderFooter; a total of 0 switches to the empty view.
     */
    @Override
    public void onResultQuery(String version, int count, int total) {
        if (getActivity() != null) {
            DebugLog.d(TAG, String.format("version: %s count: %d total: %d", version, count, total));
            updateHeaderFooter(count, total);

            if (total == 0) {
                showEmpty();
            }
        }
    }

    /**
     * With no rows shown, the full error view replaces the list and load more is hidden. Otherwise
     * the rows stay, the load more button comes back with its label, loading stops and a toast
     * reports the error.
     */
    @Override
    public void onFailedQuery(Exception exception) {
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            String record;
            if (mSpotEventAdapter == null || mSpotEventAdapter.getCount() == 0) {
                showError(exception);
                mFooterView.setLoadMoreVisibility(View.GONE);
            } else {
                if (mFooterView != null) {
                    record = RSpotEventListSelectActivity_.getSightseeingLabel(mTabId);
                    if (!TextUtils.isEmpty(record)) {
                        mFooterView.setLoadMoreText("さらに20件の" + record + "を読み込む");
                    } else {
                        // An empty tab label falls back to the generic load more text.
                        mFooterView.setLoadMoreText(getString(R.string.more_load_text));
                    }
                    mFooterView.setLoadMoreVisibility(View.VISIBLE);
                    mFooterView.setLoading(false);
                    showErrorToast(activity, exception);
                }
            }
        }
    }

    @Override
    public void onFinishQuery() {
        if (getActivity() != null) {
            mSpotEventAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Queries when rows remain or no total is known yet. Example: mCount -1 asks for 1 and shows
     * full progress; mCount 20 with mTotal 45 asks for 21; mCount 45 with mTotal 45 does nothing.
     */
    @Override
    public void onClickRetryButton() {
        super.onClickRetryButton();
        if (mCount < mTotal || mTotal < 0) {
            final FragmentActivity activity = getActivity();
            if (activity instanceof RSpotEventListSelectFragmentListener) {
                if (activity instanceof ProgressBarIndeterminateInterface) {
                    ((ProgressBarIndeterminateInterface) activity).setProgressVisibility(true);
                }
                ((RSpotEventListSelectFragmentListener) activity).onSpotEventListQuery(RSpotEventListSelectFragment.this, mTabId, mCount >= 0 ? mCount + 1 : 1);
                if (mCount < 0) {
                    showProgress();
                }
            }
        }
    }

    /**
     * Shows load more again and clears the count text before a fresh query.
     */
    private void resetHeaderFooter() {
        if (mFooterView != null) {
            mFooterView.setLoadMoreVisibility(View.VISIBLE);
            mFooterView.setDescriptionText(null);
        }
    }

    /**
     * Example: count 20, total 45 shows the button reading さらに20件の plus the label and fills the
     * description format with 20 and 45; count 45, total 45 hides the button but still shows the
     * counts.
     */
    private void updateHeaderFooter(int count, int total) {
        mCount = count;
        mTotal = total;
        if (mFooterView != null) {
            String record;
            if (mCount < mTotal) {
                record = RSpotEventListSelectActivity_.getSightseeingLabel(mTabId);
                mFooterView.setLoadMoreText("さらに20件の" + record + "を読み込む");
                mFooterView.setLoadMoreVisibility(View.VISIBLE);
                mFooterView.setLoading(false);
            } else {
                mFooterView.setLoadMoreVisibility(View.GONE);
            }
            mFooterView.setDescriptionText(String.format(getResources().getString(R.string.list_footer_count_label), String.valueOf(count), String.valueOf(total)));
        }
    }

    /**
     * Switches the footer to its loading state while a query runs.
     */
    private void updateLoadingFooter() {
        if (mFooterView != null) {
            mFooterView.setLoading(true);
        }
    }

    /**
     * destroyLoader first, because initLoader with an existing id reuses that loader and ignores
     * the new args, so the new version would never be read.
     */
    private void startLoader(String version) {
        if (getActivity() != null) {
            getLoaderManager().destroyLoader(LOADER_SPOTEVENTLIST);
            Bundle args = new Bundle();
            args.putString(KEY_VERSION, version);
            getLoaderManager().initLoader(LOADER_SPOTEVENTLIST, args, this);
        }
    }

    /**
     * Builds a DAO cursor loader for the requested version; missing args, version or activity
     * yield an EmptyCursorLoader instead.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (args != null) {
            FragmentActivity activity = getActivity();
            String version = args.getString(KEY_VERSION);
            if (activity != null && version != null) {
                SightseeingDao dao = new SightseeingDao(activity, version);
                return dao.getCursorLoader();
            }
        }
        // 画面が既に閉じられている場合は、空のLoaderを生成しておく。
        return new EmptyCursorLoader(mAppContext);
    }

    /**
     * changeCursor also closes the previous cursor. An empty result returns before setListShown
     * and before the progress indicator is hidden.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // 画面が既に閉じられている場合はCursor変更処理を行わない。
        if (loader instanceof EmptyCursorLoader) {
            return;
        }

        FragmentActivity activity = getActivity();
        if (activity != null) {
            mSpotEventAdapter.changeCursor(data);
            // Rowが一つもないときは、それ以降の処理を行わないようにする。
            if (data.getCount() == 0) {
                return;
            }
            setListShown(true);

            if (activity instanceof ProgressBarIndeterminateInterface) {
                ((ProgressBarIndeterminateInterface) activity).setProgressVisibility(false);
            }
        }
    }

    /**
     * Drops the adapter's cursor so it no longer uses data the loader is releasing.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mSpotEventAdapter.changeCursor(null);
    }
}
