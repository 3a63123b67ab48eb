/*
 * A list fragment that shows one tab of spots or events, with paging driven by the host activity
 * and rows read from a local cursor. The host, as SpotEventListFragmentListener, carries out each
 * page request and reports back through onResetQuery, onStartQuery, onResultQuery and
 * onFailedQuery. onResetQuery restarts a loader over SightseeingDao for the reported version, and
 * the loaded cursor feeds SpotEventListAdapter. mCount and mTotal, set from each result, gate both
 * scroll-triggered paging and the footer's load-more and retry click. Row clicks go to a
 * SpotEventSelectedListener host, and a floating button opens the favorites screen beside a count
 * badge.
 */
package net.brisavik.android.kankou.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import net.brisavik.android.kankou.DebugLog;
import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.activity.FavoriteActivity_;
import net.brisavik.android.kankou.activity.ProgressBarIndeterminateInterface;
import net.brisavik.android.kankou.activity.SpotEventListActivity;
import net.brisavik.android.kankou.adapter.SpotEventListAdapter;
import net.brisavik.android.kankou.analytics.SiteCatalystPage;
import net.brisavik.android.kankou.analytics.SiteCatalystUtil;
import net.brisavik.android.kankou.dao.EmptyCursorLoader;
import net.brisavik.android.kankou.dao.SightseeingDao;
import net.brisavik.android.kankou.ui.SightseeingListFooterView;
import net.brisavik.android.kankou.ui.SightseeingListHeaderView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;

/**
 * スポット一覧
 */
@EFragment
public class SpotEventListFragment extends RetrofitListFragment implements SpotEventListFragmentInterface, LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = SpotEventListFragment.class.getSimpleName();

    public static final String KEY_LARGE_AREA_CODE = "key_large_area_code";
    public static final String KEY_TAB_ID = "key_tab_id";

    /**
     * Bundle key that carries the data version from resetLoader to onCreateLoader.
     */
    private static final String KEY_VERSION = "version";
    private static final int LOADER_SPOTEVENTLIST = 0x01;

    @SystemService
    LayoutInflater mInflater;

    @FragmentArg(KEY_LARGE_AREA_CODE)
    String mLargeAreaCode;

    private Context mAppContext;

    SpotEventListAdapter mSpotEventAdapter;

    private SightseeingListHeaderView mHeaderView;
    private SightseeingListFooterView mFooterView;

    /**
     * Rows fetched so far and total available, as last reported by onResultQuery. The value -1
     * means no result yet.
     */
    private int mCount;
    /**
     * firstVisibleItem at the last scroll-triggered request. It is reset to -1 whenever a query
     * starts from the first page.
     */
    private int mPriorFirst;
    private int mTotal;
    private TextView mTextFavoriteCount;

    @FragmentArg(KEY_TAB_ID)
    int mTabId;

    @AfterViews
    void initAfterViews() {
        // Both start at -1. Since -1 >= -1, scroll paging stays off until the first result, and a
        // retry click asks for page 1 instead.
        mCount = -1;
        mTotal = -1;

        String label = SpotEventListActivity.getSightseeingLabel(mTabId);
        // Error and empty messages are built from the tab's label, so each tab names its own kind
        // of item.
        setErrorText(label + "が取得できませんでした。");
        setEmptyText(String.format(getResources().getString(R.string.error_search_condition_not_found_list), label));

        // getView() is available here because this runs after views are injected.
        View layoutFavoriteBtn = getView().findViewById(R.id.floating_favorite_layout);
        layoutFavoriteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                if(activity != null) {
                    Intent intent = new Intent(activity, FavoriteActivity_.class);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onAttach(Context activity){
        super.onAttach(activity);
        // The application context is kept so that analytics and the fallback EmptyCursorLoader do
        // not hold the activity.
        mAppContext = activity.getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_spot_event_list, container, false);
        // Favorite-count badge, filled by updateFavoriteCount.
        mTextFavoriteCount = (TextView)rootView.findViewById(R.id.spot_favorite_count);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ListView listView = getListView();
        listView.setDivider(null);

        // The header and footer are added only while the list has no adapter, so a repeated
        // onActivityCreated does not stack extra copies.
        if(listView.getAdapter() == null){
            mHeaderView = (SightseeingListHeaderView) mInflater.inflate(
                    R.layout.sightseeing_list_header, listView, false);
            // The header is passed as not selectable, so tapping it does not produce a row click.
            listView.addHeaderView(mHeaderView, null, false);

            mFooterView = (SightseeingListFooterView) mInflater.inflate(
                    R.layout.sightseeing_list_footer, listView, false);
            float density = getResources().getDisplayMetrics().density;
            // Converts 120dp to pixels with rounding. At density 2.0, 120 × 2 + 0.5 = 240.5, which
            // truncates to 240.
            int px = (int)(120.0f*density+0.5f);
            mFooterView.setMinimumHeight(px);
            listView.addFooterView(mFooterView);
            // A footer tap follows the retry path, which also serves as load-more.
            mFooterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickRetryButton();
                }
            });
        }

        FragmentActivity activity = getActivity();

        boolean isKeywordSearch = false;
        // Keyword-search mode comes from the host. It stays false when the host does not implement
        // the listener.
        if (activity instanceof SpotEventListFragmentListener) {
            SpotEventListFragmentListener listener = (SpotEventListFragmentListener) activity;
            isKeywordSearch = listener.isKeywordSearch();
        }

        // The adapter starts without a cursor; onLoadFinished supplies one.
        mSpotEventAdapter = new SpotEventListAdapter(activity, null, isKeywordSearch);
        if (activity instanceof SpotEventListAdapter.SpotEventFavoriteListener) {
            mSpotEventAdapter.setOnSpotEventFavoriteChangedListener(
                    (SpotEventListAdapter.SpotEventFavoriteListener) activity);
        }

        setListAdapter(mSpotEventAdapter);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // nothing to do
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // When every item fits on screen there is nothing to page into. totalItemCount
                // includes the header and footer.
                if (visibleItemCount >= totalItemCount) {
                    return;
                }

                // Bottom is reached when the first visible index plus the visible count equals the
                // total, for example 15 + 6 = 21.
                boolean isBottom = visibleItemCount + firstVisibleItem == totalItemCount;
                if (isBottom && view instanceof ListView) {
                    // Stops once all rows are fetched, and also before any result while both
                    // values are still -1.
                    if (mCount >= mTotal) {
                        return;
                    }
                    FragmentActivity activity = getActivity();
                    if (activity instanceof SpotEventListFragmentListener) {
                        // onScroll fires many times at the bottom. Comparing with mPriorFirst
                        // sends a single request per new bottom position.
                        if (firstVisibleItem != mPriorFirst) {
                            mPriorFirst = firstVisibleItem;
                            if (activity instanceof ProgressBarIndeterminateInterface) {
                                ProgressBarIndeterminateInterface progressBar = (ProgressBarIndeterminateInterface) activity;
                                progressBar.setProgressVisibility(true);
                            }
                            SpotEventListFragmentListener listener = (SpotEventListFragmentListener) activity;
                            // Asks from mCount + 1, so after 20 rows the host receives 21.
                            listener.onSpotEventListQuery(SpotEventListFragment.this,
                                    mTabId, mCount + 1);
                        }
                    }
                }
            }
        });

        if (activity instanceof SpotEventListFragmentListener) {
            SpotEventListFragmentListener listener = (SpotEventListFragmentListener) activity;
            // Resetting mPriorFirst lets the next bottom scroll request more pages.
            mPriorFirst = -1;
            // Initial query always starts at 1.
            listener.onSpotEventListQuery(this, mTabId, 1);
            showProgress();

            // お気に入り数を更新
            updateFavoriteCount();

            SiteCatalystUtil.trackStateSpotEventList(mAppContext, SiteCatalystPage.SPOT_EVENT_LIST, mLargeAreaCode, false);
        }
    }

    @Override
    public void onDetach() {
        if (mSpotEventAdapter != null) {
            // Removes the activity as favorite listener so the adapter stops calling into the
            // detaching activity.
            mSpotEventAdapter.setOnSpotEventFavoriteChangedListener(null);
        }
        super.onDetach();
    }

    @Override
    public int getTabId() {
        return mTabId;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Cursor cursor = (Cursor)l.getItemAtPosition(position);
        FragmentActivity activity = getActivity();
        if (cursor != null && activity instanceof SpotEventSelectedListener ) {
            // A row whose middle genre code is null is treated as an event; any other row is a
            // spot.
            boolean event = cursor.getString(cursor.getColumnIndex("kankou_middle_genre_code")) == null;

            // These columns are read by position, so the indexes depend on the column order of the
            // loaded cursor.
            String kankouCode = cursor.getString(1);
            String commentPointName = cursor.getString(11);
            String itemCode = cursor.getString(4);

            if (event) {
                ((SpotEventSelectedListener) activity).goEventDetail(kankouCode, commentPointName, itemCode);
            } else {
                ((SpotEventSelectedListener) activity).goSpotDetail(kankouCode, commentPointName, itemCode);
            }
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public void onResetQuery(String version) {
        if (getActivity() == null) {
            return;
        }

        // A reset clears the header label and footer text, reopens load-more, and allows scroll
        // paging again before reloading rows for the new version.
        resetHeaderFooter();
        mPriorFirst = -1;
        resetLoader(version);

        // The progress view is shown only when no result has arrived yet.
        if (mCount < 0) {
            showProgress();
        }
    }

    @Override
    public void onStartQuery(String version) {
        if (getActivity() == null) {
            return;
        }
        // Puts the footer into its loading state for the running request.
        updateLoadingFooter();
    }

    @Override
    public void onFinishQuery() {
    }

    @Override
    public void onResultQuery(String version, int count, int total) {
        if (getActivity() == null) {
            return;
        }

        DebugLog.d(TAG, String.format("version: %s count: %d total: %d", version, count, total));
        // Stores count and total before any view update, so paging decisions use the newest
        // numbers.
        updateHeaderFooter(count, total);
        // An empty cursor leaves the list unchanged in onLoadFinished, so the empty state is shown
        // here when total is 0.
        if (total == 0) {
            showEmpty();
        }
    }

    @Override
    public void onFailedQuery(Exception e) {
        if (getActivity() == null) {
            return;
        }
        // With no rows shown, the full error view replaces the list. Otherwise the rows stay, the
        // footer offers loading again and a toast reports the error.
        if(getListAdapter() == null || getListAdapter().getCount() == 0){
            showError(e);
            mFooterView.setLoadMoreVisibility(View.GONE);
        }else {
            if(mFooterView != null){
                String label = SpotEventListActivity.getSightseeingLabel(mTabId);
                if(!TextUtils.isEmpty(label)){
                    // Uses the tab label in the fixed 20-row text, falling back to the generic
                    // string when the label is empty.
                    mFooterView.setLoadMoreText("さらに20件の" + label + "を読み込む");
                }else {
                    mFooterView.setLoadMoreText(getString(R.string.more_load_text));
                }
                mFooterView.setLoadMoreVisibility(View.VISIBLE);
                mFooterView.setLoading(false);
            }
            showErrorToast(getActivity(), e);
        }
    }

    @Override
    public void onClickRetryButton() {
        super.onClickRetryButton();

        // Nothing is left to fetch once count reaches total. The mTotal >= 0 test lets a retry
        // pass before the first result, when both are -1.
        if (mCount >= mTotal && mTotal >= 0) {
            return;
        }

        FragmentActivity activity = getActivity();
        if (activity instanceof SpotEventListFragmentListener) {
            if (activity instanceof ProgressBarIndeterminateInterface) {
                ProgressBarIndeterminateInterface progressBar = (ProgressBarIndeterminateInterface)activity;
                progressBar.setProgressVisibility(true);
            }
            SpotEventListFragmentListener listener = (SpotEventListFragmentListener) activity;
            // Page 1 when nothing is loaded, otherwise mCount + 1. For example, mCount -1 gives 1
            // and mCount 40 gives 41.
            int page = mCount >= 0 ? mCount + 1 : 1;
            listener.onSpotEventListQuery(this, mTabId, page);

            if (mCount < 0) {
                showProgress();
            }
        }
    }

    private void resetHeaderFooter() {
        // Both views exist only after onActivityCreated added them.
        if (mHeaderView == null || mFooterView == null) {
            return;
        }
        mHeaderView.clearLabel();
        mFooterView.setLoadMoreVisibility(View.VISIBLE);
        mFooterView.setDescriptionText(null);
    }

    private void updateHeaderFooter(int count, int total) {
        if (getActivity() == null) {
            return;
        }
        // Counts are stored even when the views are missing, so paging still works.
        mCount = count;
        mTotal = total;

        if (mHeaderView == null || mFooterView == null) {
            return;
        }
        mHeaderView.setLabel(getOrderLabel(), total);
        // Load-more stays visible while rows remain, for example at 20 of 57, and is hidden at 57
        // of 57.
        if (count < total) {
            String label = SpotEventListActivity.getSightseeingLabel(mTabId);
            mFooterView.setLoadMoreText("さらに20件の" + label + "を読み込む");
            mFooterView.setLoadMoreVisibility(View.VISIBLE);
            mFooterView.setLoading(false);
        } else {
            mFooterView.setLoadMoreVisibility(View.GONE);
        }
        String format = getResources().getString(R.string.list_footer_count_label);
        // Count and total are passed as strings, so the format resource uses string placeholders.
        mFooterView.setDescriptionText(String.format(format, String.valueOf(count), String.valueOf(total)));
    }

    private String getOrderLabel() {
        // Tab id 3 gets the famous-order label; every other tab gets the favorite-order label.
        if (mTabId != 3) {
            return getString(R.string.label_ordar_favorite);
        } else {
            return getString(R.string.label_ordar_famous);
        }
    }

    private void updateLoadingFooter() {
        if (mFooterView != null) {
            mFooterView.setLoading(true);
        }
    }

    private void resetLoader(String version) {
        if (getActivity() == null) {
            return;
        }
        // Destroying the loader first makes initLoader build a new one with the new version.
        // initLoader alone would reuse an existing loader with this id and ignore the new args.
        getLoaderManager().destroyLoader(LOADER_SPOTEVENTLIST);
        Bundle args = new Bundle();
        args.putString(KEY_VERSION, version);
        getLoaderManager().initLoader(LOADER_SPOTEVENTLIST, args, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (args != null) {
            String version = args.getString(KEY_VERSION);
            FragmentActivity activity = getActivity();
            if (activity != null && version != null) {
                SightseeingDao dao = new SightseeingDao(activity, version);
                return dao.getCursorLoader();
            }
        }

        // Without a version or an activity, an EmptyCursorLoader is returned, and onLoadFinished
        // ignores its results.
        return new EmptyCursorLoader(mAppContext);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (loader instanceof EmptyCursorLoader) {
            return;
        }

        FragmentActivity activity = getActivity();
        if (activity != null) {
            mSpotEventAdapter.changeCursor(data);

            // An empty cursor leaves the list hidden and the progress indicator running;
            // onResultQuery shows the empty state instead.
            if (data.getCount() == 0) {
                return;
            }
            setListShown(true);

            if (activity instanceof ProgressBarIndeterminateInterface) {
                ProgressBarIndeterminateInterface progressBar = (ProgressBarIndeterminateInterface) activity;
                progressBar.setProgressVisibility(false);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Detaches the cursor so the adapter holds no data from the reset loader.
        mSpotEventAdapter.changeCursor(null);
    }

    /**
     * The annotation runs the body on the UI thread, so callers on other threads may refresh the
     * list.
     */
    @UiThread
    public void updateListView() {
        if (getActivity() != null) {
            if (mSpotEventAdapter != null) {
                mSpotEventAdapter.notifyDataSetChanged();
            }

            // お気に入り数を更新
            updateFavoriteCount();
        }
    }

    private void updateFavoriteCount(){
        FragmentActivity activity = getActivity();
        if (activity instanceof SpotEventListFragmentListener) {
            SpotEventListFragmentListener listener = (SpotEventListFragmentListener) activity;
            Integer favoriteCount = listener.getFavoriteSpotCount();
            // A null count hides the badge with INVISIBLE, which keeps its layout space.
            if(favoriteCount != null){
                mTextFavoriteCount.setVisibility(View.VISIBLE);
                mTextFavoriteCount.setText(String.valueOf(favoriteCount));
            }else{
                mTextFavoriteCount.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Callbacks the host activity implements to run paged queries and supply mode and favorite
     * count.
     */
    public interface SpotEventListFragmentListener {
        boolean isKeywordSearch();

        /**
         * requestedPage receives 1 for a fresh list, or mCount + 1 when paging on.
         */
        void onSpotEventListQuery(SpotEventListFragmentInterface fragment, int tabId, int requestedPage);

        Integer getFavoriteSpotCount();
    }

    /**
     * Host callbacks for opening a tapped row. Rows with a null middle genre code go to
     * goEventDetail, and all other rows go to goSpotDetail.
     */
    public interface SpotEventSelectedListener {
        void goSpotDetail(String kankouCode, String commentPointName, String spotItemCode);
        void goEventDetail(String kankouCode, String commentPointName, String spotItemCode);
    }
}
