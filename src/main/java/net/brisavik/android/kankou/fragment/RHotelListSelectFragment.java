/*
 * Shows a paged hotel list whose rows come from a local cursor loader keyed by a query version,
 * while the hosting activity runs the actual searches. The activity reports progress through the
 * onResetQuery, onStartQuery, onResultQuery, onFailedQuery and onFinishQuery callbacks.
 * onResetQuery restarts the loader for a new version, and onResultQuery records how many rows are
 * loaded against the total. A footer view shows the count and a "load more" row that doubles as a
 * retry button. Scrolling to the bottom or tapping the footer asks the activity for the next page,
 * starting at mCount + 1.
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
import android.widget.ListAdapter;
import android.widget.ListView;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.activity.ProgressBarIndeterminateInterface;
import net.brisavik.android.kankou.activity.RSpotEventListSelectActivity_;
import net.brisavik.android.kankou.adapter.RHotelListSelectAdapter;
import net.brisavik.android.kankou.analytics.SiteCatalystPage;
import net.brisavik.android.kankou.analytics.SiteCatalystUtil;
import net.brisavik.android.kankou.dao.EmptyCursorLoader;
import net.brisavik.android.kankou.dao.HotelSearchDao;
import net.brisavik.android.kankou.ui.SightseeingListFooterView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.SystemService;

@EFragment
public class RHotelListSelectFragment extends RetrofitListFragment implements SpotEventListFragmentInterface, RHotelListSelectAdapter.SelectedHotelListener, LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Argument keys read into mRyoteiId and mRyoteiType; they are passed along when page views are
     * tracked in onResume.
     */
    public static final String KEY_RYOTEI_ID = "key_ryotei_id";
    public static final String KEY_RYOTEI_TYPE = "key_ryotei_type";
    /**
     * Bundle key that carries the query version from startLoader to onCreateLoader.
     */
    private static final String KEY_VERSION = "version";
    private static final int LOADER_HOTEL = 1;
    @SystemService
    LayoutInflater mInflater;
    private CursorAdapter mHotelAdapter;
    private SightseeingListFooterView mFooterView;
    /**
     * Index of the last loaded row, or -1 before any result arrives; a negative value means
     * "nothing loaded yet" throughout this class.
     */
    private int mCount;
    /**
     * Total hits reported by the last result, or -1 while unknown; onClickRetryButton checks it to
     * tell "all loaded" from "not yet known".
     */
    private int mTotal;
    /**
     * First visible position at which the last scroll-triggered page request was made; reset to 0
     * by onResetQuery.
     */
    private int mPriorFirst;
    private Context mAppContext;

    @FragmentArg(KEY_RYOTEI_ID)
    String mRyoteiId;

    @FragmentArg(KEY_RYOTEI_TYPE)
    String mRyoteiType;

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // The application context is kept because it outlives the activity, so it can still be
        // used for tracking and empty loaders.
        mAppContext = context.getApplicationContext();
    }

    @AfterViews
    void initAfterViews() {
        // Both values start at -1 so that the first retry or reset takes the "nothing loaded" path
        // and shows the progress view.
        mCount = -1;
        mTotal = -1;
        setErrorText(getString(R.string.default_error_message));
        setEmptyText(getString(R.string.error_search_condition_not_found_list_hotel));
    }

    @Override
    public void onActivityCreated(final @Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        ListView listView = getListView();
        listView.setDivider(null);

        final boolean[] keywordSearch = new boolean[1];
        keywordSearch[0] = false;
        // The footer is added only while the list has no adapter, so a second pass through
        // onActivityCreated with the adapter still set does not stack another footer.
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            mFooterView = (SightseeingListFooterView) mInflater.inflate(R.layout.sightseeing_list_footer, listView, false);
            // Bottom padding the height of the bottom button bar keeps the footer from being
            // hidden under it.
            mFooterView.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.kankouBottomButtonLayoutHeight));
            listView.addFooterView(mFooterView);
            mFooterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickRetryButton();
                }
            });
        }

        if (activity instanceof RSpotEventListSelectFragment.RSpotEventHotelListSelectFragmentListener) {
            keywordSearch[0] = ((RSpotEventListSelectFragment.RSpotEventHotelListSelectFragmentListener) activity).isKeywordSearch();
        }
        // The cursor starts as null; rows appear only once onLoadFinished swaps in the cursor for
        // a query version.
        mHotelAdapter = new RHotelListSelectAdapter(activity, null, keywordSearch[0], this);
        setListAdapter(mHotelAdapter);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                FragmentActivity activity = getActivity();
                if (activity == null || !(view instanceof ListView)) {
                    return;
                }

                // A page is requested only when the list overflows the screen and its last item,
                // which is the footer, is visible. For example, with 21 items (20 rows plus the
                // footer) and 10 visible, firstVisibleItem 11 gives 11 + 10 = 21, so the next page
                // is requested from mCount + 1.
                boolean loadMore = (visibleItemCount < totalItemCount);
                if (loadMore && firstVisibleItem + visibleItemCount == totalItemCount) {
                    // 最下部までスクロールしたら続きを読み込む
                    if (mCount < mTotal && activity instanceof RHotelListSelectFragmentListener) {
                        // 同じ位置での重複読み込みを防ぐ
                        if (firstVisibleItem != mPriorFirst) {
                            // The activity's indeterminate progress indicator is turned on here
                            // and turned off again in onLoadFinished once rows arrive.
                            if (activity instanceof ProgressBarIndeterminateInterface) {
                                ((ProgressBarIndeterminateInterface) activity).setProgressVisibility(true);
                            }
                            mPriorFirst = firstVisibleItem;
                            ((RHotelListSelectFragmentListener) activity).onHotelListQuery(RHotelListSelectFragment.this, mCount + 1);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        FragmentActivity activity = getActivity();
        // Every resume asks for the first page again; the activity then drives the reset and
        // reload callbacks below.
        if (activity instanceof RHotelListSelectFragmentListener) {
            ((RHotelListSelectFragmentListener) activity).onHotelListQuery(this, 1);
            // The tracked page differs depending on whether the activity runs in single-choice
            // mode.
            if (((RHotelListSelectFragmentListener) activity).isSingleChoiceMode()) {
                SiteCatalystUtil.trackStateRyoteiPage(mAppContext, SiteCatalystPage.R_SPOT_EVENT_LIST_SELECT, mRyoteiType, mRyoteiId);
            } else {
                SiteCatalystUtil.trackStateRyoteiPage(mAppContext, SiteCatalystPage.R_CASSETTE_ADD_BY_SPOTLIST, mRyoteiType, mRyoteiId);
            }
        }
    }

    @Override
    public void onResetQuery(String version) {
        // Clearing mPriorFirst lets a scroll to the bottom at the same position trigger a request
        // for the new result set.
        mPriorFirst = 0;
        resetHeaderFooter();
        // The loader is bound to the new version so that the list shows only rows stored for this
        // query.
        startLoader(version);
        // The full-screen progress view appears only while nothing has loaded yet; later resets
        // keep the current list visible.
        if (mCount < 0) {
            showProgress();
        }
    }

    @Override
    public void onStartQuery(String version) {
        updateLoadingFooter();
    }

    @Override
    public void onResultQuery(String version, int count, int total) {
        if (getActivity() != null) {
            updateHeaderFooter(count, total);
            // A total of 0 switches to the empty view with the "no hotels found" text set in
            // initAfterViews.
            if (total == 0) {
                showEmpty();
            }
        }
    }

    @Override
    public void onFailedQuery(Exception e) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        // With no rows shown, the error replaces the list. If rows are already shown, they stay,
        // the footer becomes a "load more" retry, and only a toast reports the error.
        if (mHotelAdapter == null || mHotelAdapter.getCount() == 0) {
            // 初回ロード失敗
            showError(e);
            mFooterView.setLoadMoreVisibility(View.GONE);
        } else {
            if (mFooterView != null) {
                // The label lookup uses tab id 2, the same value getTabId returns; when it is
                // empty, the generic "load more" string is used instead.
                String tabLabel = RSpotEventListSelectActivity_.getSightseeingLabel(2);
                if (!TextUtils.isEmpty(tabLabel)) {
                    mFooterView.setLoadMoreText("さらに20件の" + tabLabel + "を読み込む");
                } else {
                    mFooterView.setLoadMoreText(getString(R.string.more_load_text));
                }
                mFooterView.setLoadMoreVisibility(View.VISIBLE);
                mFooterView.setLoading(false);
                showErrorToast(activity, e);
            }
        }
    }

    @Override
    public void onFinishQuery() {
        // Refreshes row views once a query ends, whether it succeeded or failed.
        mHotelAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClickRetryButton() {
        super.onClickRetryButton();

        // Retrying stops once every row is loaded. A negative mTotal means the total is still
        // unknown, so the request goes ahead.
        if (mCount >= mTotal && mTotal >= 0) {
            return;
        }

        // The first page is requested when nothing has loaded (mCount < 0); otherwise the next
        // page starts right after the last loaded row, e.g. 21 after 20.
        FragmentActivity activity = getActivity();
        if (activity instanceof RHotelListSelectFragmentListener) {
            if (activity instanceof ProgressBarIndeterminateInterface) {
                ((ProgressBarIndeterminateInterface) activity).setProgressVisibility(true);
            }
            ((RHotelListSelectFragmentListener) activity).onHotelListQuery(this, mCount < 0 ? 1 : mCount + 1);
            if (mCount < 0) {
                showProgress();
            }
        }
    }

    @Override
    public void onCheckBoxChanged(String hotelId, String hotelCode, String hotelName) {
        FragmentActivity activity = getActivity();
        if (activity instanceof RHotelListSelectFragmentListener) {
            ((RHotelListSelectFragmentListener) activity).onHotelCheckBoxChanged(hotelId, hotelCode, hotelName);
            // The selection state lives in the activity, so the rows are redrawn to show the new
            // check state.
            mHotelAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean isSelected(String hotelId) {
        FragmentActivity activity = getActivity();
        if (activity instanceof RHotelListSelectFragmentListener) {
            return ((RHotelListSelectFragmentListener) activity).isHotelSelected(hotelId);
        }
        // Without a listening activity, no hotel counts as selected.
        return false;
    }

    @Override
    public void onListViewClick(String hotelId, String hotelCode, boolean first) {
        FragmentActivity activity = getActivity();
        if (activity instanceof RHotelListSelectedListener) {
            ((RHotelListSelectedListener) activity).goHotelDetail(hotelId, hotelCode, first);
        }
    }

    /**
     * Shows the "load more" row again and clears the count text until the next result arrives.
     */
    private void resetHeaderFooter() {
        if (mFooterView != null) {
            mFooterView.setLoadMoreVisibility(View.VISIBLE);
            mFooterView.setDescriptionText(null);
        }
    }

    private void updateHeaderFooter(int count, int total) {
        // These two values gate the scroll loading and retry logic above.
        mCount = count;
        mTotal = total;
        if (mFooterView != null) {
            // The "load more" row stays visible only while more hits remain. For example, count 40
            // with total 40 hides it.
            if (count < total) {
                String tabLabel = RSpotEventListSelectActivity_.getSightseeingLabel(2);
                mFooterView.setLoadMoreText("さらに20件の" + tabLabel + "を読み込む");
                mFooterView.setLoadMoreVisibility(View.VISIBLE);
                mFooterView.setLoading(false);
            } else {
                mFooterView.setLoadMoreVisibility(View.GONE);
            }
            // The count text is filled from a format resource with the loaded count and the total,
            // both passed as strings.
            mFooterView.setDescriptionText(String.format(getResources().getString(R.string.list_footer_count_label), String.valueOf(count), String.valueOf(total)));
        }
    }

    private void updateLoadingFooter() {
        if (mFooterView != null) {
            mFooterView.setLoading(true);
        }
    }

    private void startLoader(String version) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // The loader is destroyed first because initLoader keeps an existing loader with the same
        // id and ignores the new arguments, which would leave the old version's rows showing.
        getLoaderManager().destroyLoader(LOADER_HOTEL);
        Bundle args = new Bundle();
        args.putString(KEY_VERSION, version);
        getLoaderManager().initLoader(LOADER_HOTEL, args, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Without a version, an EmptyCursorLoader is returned, and onLoadFinished ignores its
        // results.
        if (args != null) {
            String version = args.getString(KEY_VERSION);
            FragmentActivity activity = getActivity();
            if (activity == null || version == null) {
                return new EmptyCursorLoader(mAppContext);
            }
            HotelSearchDao dao = new HotelSearchDao(activity, version);
            return dao.getCursorLoader();
        }
        // argsがnullの場合空のカーソルを返す
        return new EmptyCursorLoader(mAppContext);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Results from the empty loader are ignored, so the adapter keeps whatever cursor it
        // already had.
        if (loader instanceof EmptyCursorLoader) {
            return;
        }

        // changeCursor closes the previous cursor. The new one is installed even when it is empty,
        // so old rows disappear.
        mHotelAdapter.changeCursor(data);
        // With zero rows, the list and progress indicator are left as they are; onResultQuery
        // decides whether the empty view is shown.
        if (data.getCount() == 0) {
            // ヒットが0件の場合は何もしない
            return;
        }
        setListShown(true);
        FragmentActivity activity = getActivity();
        if (activity instanceof ProgressBarIndeterminateInterface) {
            ((ProgressBarIndeterminateInterface) activity).setProgressVisibility(false);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // swapCursor returns the old cursor without closing it, which leaves the loader to manage
        // that cursor's lifetime.
        mHotelAdapter.swapCursor(null);
    }

    @Override
    public int getTabId() {
        // Tab id 2 is the same value passed to getSightseeingLabel for the footer text.
        return 2;
    }

    /**
     * Implemented by the hosting activity, which runs the searches and owns the hotel selection
     * state.
     */
    public interface RHotelListSelectFragmentListener {
        /**
         * displayFrom is the 1-based index of the first row to fetch; 1 starts a new search.
         */
        void onHotelListQuery(SpotEventListFragmentInterface fragment, int displayFrom);

        boolean isHotelSelected(String hotelId);

        void onHotelCheckBoxChanged(String hotelId, String hotelCode, String hotelName);

        boolean isSingleChoiceMode();
    }

    /**
     * Optional activity callback for opening a hotel's detail screen from a row tap.
     */
    public interface RHotelListSelectedListener {
        void goHotelDetail(String hotelId, String hotelCode, boolean first);
    }
}
