/*
 * Paged comment list. The host activity runs the queries, and the rows come back through a cursor
 * loader keyed by a version string. Setup asks the activity to initialise its parameters and
 * request the first page. Each later page is requested from the adapter's row count plus one,
 * either by scrolling to the bottom or by tapping the footer. The activity reports progress
 * through the query callbacks. onResetQuery switches the loader to a new version, onResultQuery
 * records the total and updates the footer, and onFailedQuery shows an error view or a toast. The
 * list and spinner are shown again when loading or the query finishes.
 */
package net.brisavik.android.kankou.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.activity.ProgressBarIndeterminateInterface;
import net.brisavik.android.kankou.activity.RCommentListActivity;
import net.brisavik.android.kankou.adapter.RCommentListAdapter;
import net.brisavik.android.kankou.dao.EmptyCursorLoader;
import net.brisavik.android.kankou.dao.RCommentListDao;
import net.brisavik.android.kankou.ui.SightseeingListFooterView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;

@EFragment
public class RCommentListFragment extends RetrofitListFragment implements ListFragmentInterface,
        LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener, AbsListView.OnScrollListener {
    /**
     * Bundle key that carries the version from resetLoader to onCreateLoader.
     */
    private static final String KEY_VERSION = "version";
    private static final int LOADER_R_COMMENT_LIST = 1;
    private Context mAppContext;
    RCommentListAdapter mCommentAdapter;
    private SightseeingListFooterView mFooter;
    /**
     * The first visible row at the last scroll-triggered load; the same position does not request
     * again.
     */
    private int mPriorFirst;
    /**
     * Total count reported by the latest result, used to decide whether more pages exist.
     */
    private int mTotal;
    /**
     * Set when the loader is recreated, so an empty first cursor from the new loader does not
     * reveal the list early.
     */
    private boolean mResetLoader;
    /**
     * Version of the current loader; a reset with an equal version leaves the loader as it is.
     */
    private String mLoaderVersion;

    public interface QueryRCommentListInterface {
        void initJwsParams();
        void startQuery(int from);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mAppContext = context.getApplicationContext();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final FragmentActivity activity = this.getActivity();
        // The adapter starts without a cursor and is filled in onLoadFinished.
        if (activity instanceof QueryRCommentListInterface) {
            this.mCommentAdapter = new RCommentListAdapter(activity, null);
            this.setListAdapter(this.mCommentAdapter);
            this.onPreStartQuery();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only REQUEST_INPUT_COMMENT with RESULT_OK reloads. The loader is dropped and the first
        // query is started again.
        if (resultCode == Activity.RESULT_OK && requestCode == RCommentListActivity.REQUEST_INPUT_COMMENT) {
            // The loader is destroyed only if setup created the adapter; then the first page is
            // requested again.
            if (this.mCommentAdapter != null) {
                this.getLoaderManager().destroyLoader(LOADER_R_COMMENT_LIST);
            }
            this.onPreStartQuery();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @AfterViews
    void initAfterViews() {
        final FragmentActivity activity = this.getActivity();
        if (activity != null) {
            // The list stays hidden behind the progress view until a load finishes or the query
            // ends.
            this.setListShown(false);

            this.mFooter = (SightseeingListFooterView) activity.getLayoutInflater()
                    .inflate(R.layout.sightseeing_list_footer, null);
            // Bottom padding equal to the bottom button bar's height keeps the footer from sitting
            // under that bar.
            this.mFooter.setPadding(0, 0, 0, this.getResources().getDimensionPixelSize(R.dimen.kankouBottomButtonLayoutHeight));
            this.mFooter.setLoadMoreText(this.getString(R.string.more_load_text));
            this.mFooter.setOnClickListener(this);

            this.setEmptyText(this.getResources().getString(R.string.r_comment_nothing));
            this.setErrorText(this.getResources().getString(R.string.error_failed_to_load_search));
            // The standard empty view may be absent, so its styling is applied only when it
            // exists.
            if (this.mStandardEmptyView != null) {
                this.mStandardEmptyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                this.mStandardEmptyView.setTextColor(ContextCompat.getColor(this.mAppContext, R.color.kankouDarkGrayText));
            }

            final ListView listView = this.getListView();
            listView.setSelector(android.R.color.transparent);
            listView.setOnScrollListener(this);
            // The footer counts toward totalItemCount in onScroll.
            listView.addFooterView(this.mFooter);
            listView.setDivider(null);
        }
    }

    @Override
    public void onClick(View view) {
        final FragmentActivity activity = this.getActivity();
        if (activity instanceof QueryRCommentListInterface && activity instanceof ProgressBarIndeterminateInterface) {
            ((ProgressBarIndeterminateInterface)activity).setProgressVisibility(true);
            this.startQuery(activity);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: first visible item 12, 8 visible and 20 in total gives 12 + 8 = 20, so the end
        // is reached. A page is requested if 12 differs from the previous trigger and the adapter
        // holds fewer rows than mTotal.
        if (visibleItemCount < totalItemCount) {
            if (visibleItemCount + firstVisibleItem == totalItemCount) {
                if (view instanceof ListView) {
                    final FragmentActivity activity = this.getActivity();
                    if (activity instanceof QueryRCommentListInterface && activity instanceof ProgressBarIndeterminateInterface) {
                        final int totalCount = this.mCommentAdapter.getCount();
                        if (firstVisibleItem != this.mPriorFirst && totalCount < this.mTotal) {
                            this.mPriorFirst = firstVisibleItem;
                            ((ProgressBarIndeterminateInterface)activity).setProgressVisibility(true);
                            this.startQuery(activity);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {}

    @Override
    public void onClickRetryButton() {
        super.onClickRetryButton();
        final FragmentActivity activity = this.getActivity();
        if (activity instanceof QueryRCommentListInterface && activity instanceof ProgressBarIndeterminateInterface) {
            ((ProgressBarIndeterminateInterface)activity).setProgressVisibility(true);
            this.startQuery(activity);
            // Shows the progress view again while the retried query runs.
            this.showProgress();
        }
    }

    @Override
    public void onResetQuery(String version) {
        // Clearing mPriorFirst lets scrolling trigger loads again from the top.
        this.mPriorFirst = 0;
        this.mFooter.setLoadMoreVisibility(View.VISIBLE);
        this.resetLoader(version);
    }

    @Override
    public void onStartQuery(String baseUrl) {
        this.updateLoadingFooter();
    }

    @Override
    public void onResultQuery(String baseUrl, int size, int total) {
        // Stored even when detached, so the next footer update and scroll check use the new total.
        this.mTotal = total;
        if (this.getActivity() != null) {
            this.updateLoadingFooter(size);
        }
    }

    @Override
    public void onFailedQuery(Exception e) {
        // With no rows yet the failure replaces the list with the error view; with rows already
        // loaded the footer stays usable and a toast is shown.
        if (this.mCommentAdapter.getCount() <= 0) {
            this.showError(e);
            this.mFooter.setLoadMoreVisibility(View.GONE);
        } else {
            if (this.mFooter != null) {
                this.mFooter.setLoadMoreVisibility(View.VISIBLE);
                this.mFooter.setLoading(false);
            }
            this.showErrorToast(this.getActivity(), e);
        }
    }

    @Override
    public void onFinishQuery() {
        final FragmentActivity activity = this.getActivity();
        if (activity instanceof ProgressBarIndeterminateInterface) {
            ((ProgressBarIndeterminateInterface)activity).setProgressVisibility(false);
        }
        // Reveals the list even if no cursor has arrived, so a finished query never leaves it
        // hidden.
        this.setListShown(true);
    }

    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle bundle) {
        // Without a version or an attached activity, an empty loader is returned, and
        // onLoadFinished ignores it.
        if (bundle != null) {
            final String version = bundle.getString(KEY_VERSION);
            final FragmentActivity activity = this.getActivity();
            if (activity != null && version != null) {
                return new RCommentListDao(activity, version).getCursorLoader();
            }
        }
        return new EmptyCursorLoader(this.mAppContext);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Results from the empty loader are ignored, so the adapter and visibility stay as they
        // were.
        if (loader instanceof EmptyCursorLoader) { return; }

        this.mCommentAdapter.changeCursor(cursor);

        // The first empty cursor after a reset keeps the list hidden and the spinner on; every
        // later load shows the list.
        if (this.mResetLoader && cursor.getCount() == 0) {
            this.mResetLoader = false;
        } else {
            this.setListShown(true);
            FragmentActivity activity = this.getActivity();
            if (activity instanceof ProgressBarIndeterminateInterface) {
                ((ProgressBarIndeterminateInterface)activity).setProgressVisibility(false);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {}

    private void onPreStartQuery() {
        final FragmentActivity activity = this.getActivity();
        if (activity instanceof QueryRCommentListInterface) {
            ((QueryRCommentListInterface) activity).initJwsParams();
            this.showProgress();
            this.startQuery(activity);
        }
    }

    private void startQuery(FragmentActivity activity) {
        if (activity instanceof QueryRCommentListInterface) {
            ((QueryRCommentListInterface)activity).startQuery(this.mCommentAdapter.getCount() + 1);
        }
    }

    private void updateLoadingFooter() {
        if (this.mFooter != null) {
            this.mFooter.setLoading(true);
        }
    }

    private void updateLoadingFooter(int size) {
        if (this.mFooter != null) {
            // The footer stays enabled only while size is below the reported total. Otherwise it
            // is hidden and disabled.
            if (size < this.mTotal) {
                this.mFooter.setLoadMoreVisibility(View.VISIBLE);
                this.mFooter.setEnabled(true);
            } else {
                mFooter.setLoadMoreVisibility(View.GONE);
                this.mFooter.setEnabled(false);
            }
            this.mFooter.setLoading(false);
        }
    }

    private void resetLoader(String version) {
        // The same version does nothing. A new version destroys the old loader and starts one
        // carrying that version in its Bundle.
        if (!version.equals(this.mLoaderVersion)) {
            this.mResetLoader = true;
            this.getLoaderManager().destroyLoader(LOADER_R_COMMENT_LIST);

            final Bundle bundle = new Bundle();
            bundle.putString(KEY_VERSION, version);
            this.mLoaderVersion = version;
            this.getLoaderManager().initLoader(LOADER_R_COMMENT_LIST, bundle, this);
        }
    }
}
