/*
 * Shows a paged list of reviews with a summary header and a load-more footer, reading rows through
 * a Loader keyed by a version string. Queries run only when the hosting activity implements
 * QueryReviewListInterface, and progress is shown only if it also implements
 * ProgressBarIndeterminateInterface. A page is requested from onActivityCreated, the footer click,
 * scrolling to the last item or the retry button, each asking for rows after those already in the
 * adapter. The query state arrives through the onResetQuery, onStartQuery, onResultQuery,
 * onFailedQuery and onFinishQuery callbacks, which update the footer, header and loader, while
 * onLoadFinished swaps the cursor into the adapter.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import jp.co.velravik.rs1.androidlib.commons.NameValueBean;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.activity.PhotoGalleryActivity;
import net.brisavik.android.kankou.activity.ProgressBarIndeterminateInterface;
import net.brisavik.android.kankou.adapter.SpotEventReviewListAdapter;
import net.brisavik.android.kankou.dao.EmptyCursorLoader;
import net.brisavik.android.kankou.dao.ReviewsDao;
import net.brisavik.android.kankou.ui.SightseeingListFooterView;
import net.brisavik.android.kankou.util.ReviewsUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;

/**
 * スポットイベントのレビュー口コミ一覧画面のフラグメントです。
 */
@EFragment
public class SpotEventReviewListFragment extends CustomListFragment implements ListFragmentInterface,
        LoaderManager.LoaderCallbacks<Cursor> , View.OnClickListener,
        AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

    public static final String KEY_INDEX = "key_index";
    /**
     * Bundle key that carries the version string from resetLoader to onCreateLoader.
     */
    private static final String KEY_VERSION = "version";

    private static final int LOADER_REVIEW_LIST = 1;

    private Context mAppContext;

    /**
     * Version of the current loader; resetLoader compares against it, so an unchanged version
     * keeps the existing loader and its cursor.
     */
    private String mLoaderVersion = null;
    /**
     * Set when the loader is recreated, so that onLoadFinished skips an empty first result instead
     * of revealing the empty view before the data arrives.
     */
    private boolean mResetLoader;

    private SightseeingListFooterView ratingListFooter;
    private View ratingListHeaderView;

    /**
     * Total review count reported by the last onResultQuery; it is compared with the loaded row
     * count to decide whether more pages remain.
     */
    private int mTotal;

    SpotEventReviewListAdapter mSpotEventReviewAdapter;

    /**
     * firstVisibleItem at the last scroll-triggered query; a second onScroll with the same value
     * does not start another query.
     */
    private int mPriorFirst;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Keeps the application context, which stays valid after the activity is gone, for
        // building EmptyCursorLoader.
        mAppContext = activity.getApplicationContext();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FragmentActivity activity = getActivity();
        if (activity instanceof QueryReviewListInterface) {
            // The adapter starts with no cursor; rows arrive later through onLoadFinished. This
            // runs after initAfterViews (onViewCreated precedes onActivityCreated), so the header
            // and footer are already on the list when the adapter is set.
            mSpotEventReviewAdapter = new SpotEventReviewListAdapter(activity, null);
            setListAdapter(mSpotEventReviewAdapter);

            // クエリパラメータの設定
            ((QueryReviewListInterface) activity).initJwsParams();

            // With an empty adapter this asks for rows from index 1.
            startQuery(activity);
            showProgress();
        }
    }

    @AfterViews
    void initAfterViews() {
        FragmentActivity activity = getActivity();

        if (activity != null) {
            // Hides the list until onFinishQuery or onLoadFinished calls setListShown(true).
            setListShown(false);

            LayoutInflater inflater = activity.getLayoutInflater();
            ratingListHeaderView = inflater.inflate(R.layout.kuchikomi_list_header, null);
            ratingListFooter = (SightseeingListFooterView) inflater.inflate(
                    R.layout.sightseeing_list_footer, null);
            ratingListFooter.setLoadMoreText(getString(R.string.more_load_text));
            ratingListFooter.setOnClickListener(this);

            setEmptyText(getResources().getString(R.string.error_faild_to_data_empty));
            setErrorText(getResources().getString(R.string.error_failed_to_load_search));

            ListView listView = getListView();
            listView.setOnItemClickListener(this);
            listView.setSelector(android.R.color.transparent);
            listView.setOnScrollListener(this);
            // The header takes list position 0 and shifts every review position by one, which
            // onItemClick compensates for.
            listView.addHeaderView(ratingListHeaderView);
            listView.addFooterView(ratingListFooter);
        }
    }

    @Override
    public void onClick(View v) {
        // A footer click loads the next page, but only when the activity supports both querying
        // and the progress indicator.
        FragmentActivity activity = getActivity();
        if (activity instanceof QueryReviewListInterface
                && activity instanceof ProgressBarIndeterminateInterface) {
            ((ProgressBarIndeterminateInterface) activity).setProgressVisibility(true);
        } else {
            return;
        }
        startQuery(activity);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FragmentActivity activity = getActivity();
        if (!(activity instanceof QueryReviewListInterface)) {
            return;
        }

        Cursor cursor = (Cursor) parent.getItemAtPosition(position);
        // The header occupies position 0, so list position 1 maps to cursor row 0; a failed move
        // ends the tap.
        if (cursor == null || !cursor.moveToPosition(position - 1)) {
            return;
        }

        // Without a value in column 9 there is nothing to open in the gallery.
        if (cursor.isNull(9)) {
            return;
        }

        // Builds the gallery caption: optional column 1 and a full-width space first, then the sex
        // and age labels joined by '/', a space, the visit season label and date, a newline and
        // column 7. Example: with columns 1, 2 and 3 all null the caption starts with the space
        // before the visit season label.
        StringBuilder titleSb = new StringBuilder();

        if (!cursor.isNull(2)) {
            titleSb.append(ReviewsUtil.getSexLabel(cursor.getString(2)));
        }

        if (!cursor.isNull(3)) {
            if (titleSb.length() > 0) {
                titleSb.append('/');
            }
            titleSb.append(ReviewsUtil.getAgeLabel(cursor.getString(3)));
        }

        titleSb.append(' ');
        titleSb.append(activity.getResources().getString(R.string.visit_season_label));
        titleSb.append(ReviewsUtil.getDateLabel(cursor.getString(4), cursor.getString(5),
                cursor.getString(6)));
        titleSb.append('\n');

        titleSb.append(cursor.getString(7));
        if (!cursor.isNull(1)) {
            // Inserting at index 0 twice puts column 1 before the full-width space, giving column
            // 1, the space, then the rest.
            titleSb.insert(0, '　').insert(0, cursor.getString(1));
        }

        ArrayList<NameValueBean> photoList = new ArrayList<NameValueBean>(1);
        photoList.add(new NameValueBean(titleSb.toString(), cursor.getString(9)));

        String spotName = ((QueryReviewListInterface) activity).getDisplayTitle();

        // Opens PhotoGalleryActivity with a single-entry list whose name is the caption and whose
        // value is column 9.
        startActivity(new Intent(activity, PhotoGalleryActivity.class)
                .putExtra("title", spotName).putParcelableArrayListExtra("list", photoList));
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        // Example: 5 visible of 5 total means everything fits on screen, so no extra page is
        // requested.
        if (visibleItemCount >= totalItemCount) {
            // 全体件数が一画面以下の場合は何もしない
            return;
        }

        // Example: first 12, visible 8, total 20 means the last list item is on screen and a load
        // may start.
        if (visibleItemCount + firstVisibleItem != totalItemCount
                || !(view instanceof ListView)) {
            // 最後の1項目が表示されていない場合は何もしない
            return;
        }

        FragmentActivity activity = getActivity();
        if (!(activity instanceof QueryReviewListInterface)
                || !(activity instanceof ProgressBarIndeterminateInterface)) {
            // Activityが対応していない場合は何もしない
            return;
        }

        // The adapter count excludes the header and footer; with 20 rows and mTotal 35 another
        // page is requested, with 35 rows none is.
        int count = mSpotEventReviewAdapter.getCount();

        if (firstVisibleItem != mPriorFirst && count < mTotal) {
            // ListとFooterを含むため、一度の遷移でScroll発生が2回ある為それを検知
            mPriorFirst = firstVisibleItem;
            ((ProgressBarIndeterminateInterface) activity).setProgressVisibility(true);
            startQuery(activity);
        }
    }

    @Override
    public void onClickRetryButton() {
        // The parent runs its retry handling first; progress and the query then start only when
        // the activity supports both interfaces.
        super.onClickRetryButton();

        FragmentActivity activity = getActivity();
        if (activity instanceof QueryReviewListInterface
                && activity instanceof ProgressBarIndeterminateInterface) {
            ((ProgressBarIndeterminateInterface) activity).setProgressVisibility(true);
        } else {
            return;
        }
        startQuery(activity);
        showProgress();
    }

    @Override
    public void onResetQuery(final String version) {
        // The footer is re-added first in case a complete earlier result removed it, then the
        // loader is recreated only if the version changed.
        resetFooter();
        resetLoader(version);
    }

    @Override
    public void onStartQuery(final String version) {
        if (getActivity() != null) {
            updateLoadingFooter();
        }
    }

    @Override
    public void onResultQuery(final String version, final int count,
            final int total) {
        if (getActivity() != null) {
            // mTotal must be set before updateLoadingFooter(count), which compares count against
            // it.
            mTotal = total;
            updateLoadingFooter(count);
            updateLoadingHeader(total);
        }
    }

    @Override
    public void onFailedQuery(final Exception e) {
        if (getActivity() != null) {
            updateFailedFooter();
            if (mSpotEventReviewAdapter.getCount() <= 0) {
                showError();
            } else {
                showEmpty();
            }
        }
    }

    @Override
    public void onFinishQuery() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            if (activity instanceof ProgressBarIndeterminateInterface) {
                ((ProgressBarIndeterminateInterface) activity).setProgressVisibility(false);
            }

            // Reveals the list whatever the outcome, after clearing the activity's progress
            // indicator.
            setListShown(true);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        // CursorLoaderの生成
        if (args != null) {
            final String version = args.getString(KEY_VERSION);
            final FragmentActivity activity = getActivity();

            // Missing args or a missing version fall through to an empty loader whose result
            // onLoadFinished ignores.
            if (activity != null && version != null) {
                return new ReviewsDao(activity, version).getCursorLoader();
            }
        }

        // 空のCursorを返却する
        return new EmptyCursorLoader(mAppContext);
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor cursor) {
        // Results from the placeholder loader are dropped so they never replace the adapter's
        // cursor.
        if (loader instanceof EmptyCursorLoader) {
            return;
        }

        mSpotEventReviewAdapter.changeCursor(cursor);

        // The reset flag is cleared only on this path, so only one empty result after a reset is
        // skipped.
        if (mResetLoader && cursor.getCount() == 0) {
            // Loaderをリセットした際、空の時は再度DB読み込みが終わるまでCustomListFragmentの空表示に変更しない
            mResetLoader = false;
            return;
        }

        setListShown(true);

        FragmentActivity activity = getActivity();
        if (activity instanceof ProgressBarIndeterminateInterface) {
            ((ProgressBarIndeterminateInterface) activity).setProgressVisibility(false);
        }
    }

    @Override
    public void onLoaderReset(final Loader<Cursor> loader) {
        // 処理なし
    }

    /**
     * クエリを開始します。
     *
     * @param activity Activity
     */
    private void startQuery(FragmentActivity activity) {
        // Passes the 1-based index of the next row: with 20 rows in the adapter the query starts
        // at 21.
        if (activity instanceof QueryReviewListInterface) {
            ((QueryReviewListInterface) activity).startQuery(mSpotEventReviewAdapter.getCount() + 1);
        }
    }

    /**
     * フッターを初期化します。
     */
    private void resetFooter() {
        ListView listView = getListView();
        // updateLoadingFooter(int) removes the footer once every row is loaded; checking the
        // footer count avoids adding it twice.
        if (listView.getFooterViewsCount() == 0) {
            listView.addFooterView(ratingListFooter);
        }
        ratingListFooter.setLoadMoreVisibility(View.VISIBLE);
    }

    /**
     * ローディング状態のフッターに更新します。
     */
    private void updateLoadingFooter() {
        if (ratingListFooter != null) {
            ratingListFooter.setLoading(true);
        }
    }

    /**
     * 検索結果に依存したフッター表示に更新します。
     *
     * @param count 現在の検索結果件数
     */
    private void updateLoadingFooter(final int count) {
        if (ratingListFooter != null) {
            // Example: count 20 of mTotal 35 keeps the load-more footer; count 35 removes it, so
            // the footer can no longer trigger a load.
            if (count < mTotal) {
                ratingListFooter.setLoadMoreVisibility(View.VISIBLE);
                ratingListFooter.setLoading(false);
            } else {
                // 全てのデータの取得が完了した時、Footerを削除する
                getListView().removeFooterView(ratingListFooter);
            }
        }
    }

    /**
     * レビュー件数に依存したヘッダー表示に更新します。
     *
     * @param total レビュー件数
     */
    private void updateLoadingHeader(int total) {

        FragmentActivity activity = getActivity();
        if (!(activity instanceof QueryReviewListInterface)) {
            return;
        }
        QueryReviewListInterface queryActivity = (QueryReviewListInterface) activity;

        // A null rating hides the rating bar and leaves the rating text and the review count
        // untouched.
        Float currentRating = queryActivity.getRating();
        if (currentRating != null) {
            float fCurrentRating = currentRating.floatValue();

            // One decimal place, for example 4 becomes "4.0".
            DecimalFormat decimalFormat = new DecimalFormat("0.0");
            String strCurrentRating = decimalFormat.format(fCurrentRating);

            ((TextView) ratingListHeaderView.findViewById(R.id.kuchikomi_totalRating))
                    .setText(strCurrentRating);
            ((RatingBar) ratingListHeaderView.findViewById(R.id.kuchikomi_totalRatingBar))
                    .setRating(fCurrentRating);
            ((RatingBar) ratingListHeaderView.findViewById(R.id.kuchikomi_totalRatingBar))
                    .setVisibility(View.VISIBLE);

            ((TextView) ratingListHeaderView.findViewById(R.id.ratingCount))
                    .setText("（レビュー" + total + "件）");
        } else {
            ((RatingBar) ratingListHeaderView.findViewById(R.id.kuchikomi_totalRatingBar))
                    .setVisibility(View.GONE);
        }

        TreeMap<Integer, Integer> visitDataMap = queryActivity.getVisitMap();
        if (visitDataMap == null) {
            return;
        }

        // Months, the map keys, are walked in ascending order; the first three whose grade is 1 to
        // 3 fill the TextViews visit_month01 to visit_month03, found by name. Example: grades
        // {1:2, 3:1, 4:2, 5:3} show months 1, 3 and 4 and skip 5. Slots not reached here keep
        // their previous text and visibility.
        TreeMap<Integer, Integer> visitGradeMap = calcVisitGrade(visitDataMap);
        int count = 1;

        for (Map.Entry<Integer, Integer> map : visitGradeMap.entrySet()) {

            // Stops once the three slots are filled.
            if (count > 3) {
                break;
            } else if (map.getValue() > 0 && map.getValue() < 4) {

                String ratingCount = "visit_month0" + count;

                int resId = getResources().getIdentifier(ratingCount, "id",
                        getActivity().getPackageName());
                TextView view = (TextView) ratingListHeaderView.findViewById(resId);
                view.setText(map.getKey().toString() + getString(R.string.month_text));
                view.setVisibility(View.VISIBLE);
                count++;
            }
        }
    }

    /**
     * エラー発生時のフッター表示に更新します。
     */
    private void updateFailedFooter() {
        if (mSpotEventReviewAdapter.getCount() == 0) {
            // 取得済みのデータが無い場合
            showError();
            ratingListFooter.setLoadMoreVisibility(View.GONE);
        } else if (ratingListFooter != null) {
            // 取得済みのデータがある場合
            ratingListFooter.setLoadMoreVisibility(View.VISIBLE);
            ratingListFooter.setLoading(false);
        }
    }

    /**
     * Loaderをリセットします。
     *
     * @param version 新しいバージョン
     */
    private void resetLoader(final String version) {
        // An unchanged version keeps the current loader. destroyLoader comes before initLoader
        // because initLoader would otherwise reuse the existing loader and ignore the new args.
        if (!version.equals(mLoaderVersion)) {
            mResetLoader = true;
            getLoaderManager().destroyLoader(LOADER_REVIEW_LIST);
            final Bundle args = new Bundle();
            args.putString(KEY_VERSION, version);
            mLoaderVersion = version;
            getLoaderManager().initLoader(LOADER_REVIEW_LIST, args, this);
        }
    }

    /**
     * 月ごとの口コミ件数をグレードに変換します。
     *
     * @param source 変換前のMap
     */
    private static TreeMap<Integer, Integer> calcVisitGrade(
            final TreeMap<Integer, Integer> source) {

        // Orders the counts in descending order so the loop below picks the three largest distinct
        // non-zero counts.
        TreeSet<Integer> sortSet = new TreeSet<Integer>(new Comparator<Integer>() {
            /*
             * 大きい順に並べ替えします
             */
            @Override
            public int compare(Integer object1, Integer object2) {

                return (object2 - object1);
            }
        });
        sortSet.addAll(source.values());
        // Removes the value 0, so months without reviews never get a grade.
        sortSet.remove(0); // 口コミ数0のときは無視

        int count = 1;
        int grade1 = 0;
        int grade2 = 0;
        int grade3 = 0;

        // The set holds distinct counts, so months with equal counts share one grade. Grades left
        // unfilled stay 0, which never matches below because zero counts are handled first.
        for (int visitMonthNum : sortSet) {

            if (count > 3) {
                break;
            }

            switch (count) {
                case 1:
                    grade1 = visitMonthNum;
                    break;
                case 2:
                    grade2 = visitMonthNum;
                    break;
                case 3:
                    grade3 = visitMonthNum;
                    break;
                default:
                    break;
            }
            count++;
        }

        TreeMap<Integer, Integer> resultMap = new TreeMap<>();
        // Example: source {1:5, 2:0, 3:8, 4:5, 5:2, 6:1} gives grades 8, 5 and 2 and the result
        // {1:2, 2:0, 3:1, 4:2, 5:3, 6:4}.
        for (Map.Entry<Integer, Integer> map : source.entrySet()) {

            int value = map.getValue();
            if (value == 0) {
                resultMap.put(map.getKey(), 0); // 口コミ数が0の月は0のままセット(口コミ無し)
            } else if (value == grade1) {
                resultMap.put(map.getKey(), 1);
            } else if (value == grade2) {
                resultMap.put(map.getKey(), 2);
            } else if (value == grade3) {
                resultMap.put(map.getKey(), 3);
            } else {
                // 上位3つの口コミ件数に含まれない月はグレード除外対象として4を設定する
                resultMap.put(map.getKey(), 4);
            }
        }
        return resultMap;
    }
}
