/*
 * Lists the user's bookmarked spots for one fixed genre code, read through SpotBookmarkDao into a
 * FavoriteAdapter. The list sits above a keyword search box that hands trimmed text to the host
 * activity. Checkbox changes and selection queries from the adapter are passed to the host through
 * SelectedSpotListener. Tapping a row opens the spot detail screen for a result, which is also
 * passed to the host. Each onResume re-queries the bookmarks, sets the tracking path, and reports
 * page views for the list and for the ids it contains.
 */
package net.brisavik.android.kankou.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import net.brisavik.android.kankou.JalanKankouApplication;
import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.activity.SearchableActivityListener;
import net.brisavik.android.kankou.activity.SpotEventDetailActivity;
import net.brisavik.android.kankou.adapter.FavoriteAdapter;
import net.brisavik.android.kankou.dao.PreferenceDao;
import net.brisavik.android.kankou.dao.SpotBookmarkDao;
import net.brisavik.android.kankou.rest.DetailType;
import net.brisavik.android.kankou.ui.SightseeingListFooterView;
import net.brisavik.android.kankou.ui.SightseeingListHeaderView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

/**
 * お気に入りスポット一覧フラグメント
 */
@EFragment(R.layout.fragment_favorite_list)
public class RSpotSearchFavoriteFragment extends Fragment implements FavoriteAdapter.SelectedSpotListener {

    // 定数定義
    private static final String BASE_PATH = "/favorites";
    /**
     * The same key strings are used as argument keys by the event-list map fragment.
     */
    public static final String KEY_RYOTEI_ID = "key_ryotei_id";
    public static final String KEY_RYOTEI_TYPE = "key_ryotei_type";
    /**
     * Request code for the detail screen, checked in onActivityResult.
     */
    private static final int REQUEST_SPOT_DETAIL = 0;
    // endregion

    // region フィールド
    // Adapter
    FavoriteAdapter mListAdapter;
    // インスタンス変数
    @FragmentArg(KEY_RYOTEI_ID)
    String mRyoteiId;
    @FragmentArg(KEY_RYOTEI_TYPE)
    String mRyoteiType;
    // Widget
    @ViewById(android.R.id.list)
    ListView mListView;
    @ViewById(R.id.keywordSearchLayout)
    LinearLayout mKeywordSearchLayout;
    @ViewById(R.id.searchEditText)
    EditText mSearchEditText;
    /**
     * Stays null when the host activity does not implement the interface. Every use checks for
     * null first.
     */
    SelectedSpotListener mSelectedSpotListener;
    /**
     * The application context is kept rather than the activity, and is used for the DAO,
     * preferences and the adapter.
     */
    private Context mAppContext;
    private String mPath;

    SpotBookmarkDao mSpotBookmarkDao;
    // インスタンス変数
    private static final String sGenre = "01";

    // endregion

    // region コンテキスト

    /*
    * activity,context获取
    * */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mAppContext = context.getApplicationContext();
        // Created here so the DAO exists before onResume queries it.
        mSpotBookmarkDao = new SpotBookmarkDao(mAppContext);

        if (context instanceof SelectedSpotListener) {
            mSelectedSpotListener = (SelectedSpotListener) context;
        }
    }
    // endregion

    @AfterViews
    void initAfterViews() {
        mKeywordSearchLayout.setVisibility(View.VISIBLE);
        mSearchEditText.setFocusable(true);
        mSearchEditText.setFocusableInTouchMode(true);
        mSearchEditText.setHint(R.string.keyword_search_hint);

        mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // ハードウェアキーの Enter は押下時のみ検索する
                if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                    // Key events other than ACTION_DOWN are consumed without searching, so one
                    // Enter press triggers one search. IME actions arrive with a null event and
                    // always reach the search.
                    return true;
                }
                // Always returns true, so every editor action counts as handled.
                return startKeywordSearch(v);
            }
        });
    }

    // region ライフサイクル

    /**
     * Fragment活性化
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FragmentActivity activity = getActivity();
        // Without an activity the list is never set up, and onResume would then fail on the null
        // adapter.
        if (activity == null) {
            return;
        }

        // These views are looked up in the host activity's layout, not the fragment's, so that
        // layout must provide empty_header, empty_footer, favoriteSection and android.R.id.empty.
        SightseeingListHeaderView header = (SightseeingListHeaderView) activity.findViewById(R.id.empty_header);
        header.setLabel(0);

        // Footer
        SightseeingListFooterView footer = (SightseeingListFooterView) activity.findViewById(R.id.empty_footer);
        footer.setLoadMoreVisibility(View.GONE);

        // お気に入りセクションを表示
        (activity.findViewById(R.id.favoriteSection)).setVisibility(LinearLayout.VISIBLE);

        // A blank, non-selectable footer as tall as the kankouBottomButtonLayoutHeight dimension
        // pads the end of the list.
        AbsListView.LayoutParams paramsFooter = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT
                , getResources().getDimensionPixelSize(R.dimen.kankouBottomButtonLayoutHeight));
        LinearLayout layoutView = new LinearLayout(activity);
        layoutView.setLayoutParams(paramsFooter);
        // The footer is added before setAdapter, which older ListView versions require.
        mListView.addFooterView(layoutView, null, false);

        // The adapter starts with no cursor, and onResume supplies one.
        mListAdapter = new FavoriteAdapter(mAppContext, null, this, false, true);
        mListView.setAdapter(mListAdapter);

        mListView.setEmptyView(activity.findViewById(android.R.id.empty));

        registerForContextMenu(mListView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Must come before update, which uses mPath for tracking.
        setPath();
        PreferenceDao.putGenre(mAppContext, sGenre);
        // Each resume replaces the adapter's cursor with a fresh query for the genre.
        mListAdapter.changeCursor(mSpotBookmarkDao.queryByGenreCode(sGenre));
        update();
    }

    @Override
    public void onDestroy() {
        // Detaches the cursor before the fragment is destroyed.
        mListAdapter.changeCursor(null);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results other than RESULT_OK are dropped for every request code, including codes that
        // super would otherwise handle.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_SPOT_DETAIL:
                    if (mSelectedSpotListener != null) {
                        mSelectedSpotListener.onSpotDetailResult(data);
                    }
                    break;

                default:
                    super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    // endregion

    // region ListView押下処理

    /**
     * スポットCheckBox変更
     *
     * @param id      スポットID
     * @param spotName スポット名
     * @param picture スポット画像URL
     */
    @Override
    public void onSpotCheckBoxChanged(String id, String spotName, String picture) {
        // The list is redrawn only when a host exists, so the checkboxes re-read their state
        // through isSpotSelected.
        if (mSelectedSpotListener != null) {
            mSelectedSpotListener.onSpotCheckBoxChanged(id, spotName, picture);
            mListAdapter.notifyDataSetChanged();
        }
    }

    /*
     * スポット選択チェック処理
     *
     * @param id スポットID
     * @return 選択済み：true
     * 未選択：false
     */
    @Override
    public boolean isSpotSelected(String id) {
        // With no host, every spot reads as unselected.
        if (mSelectedSpotListener != null) {
            return mSelectedSpotListener.isSpotSelected(id);
        }
        return false;
    }

    /**
     * ListView押下時詳細画面遷移
     *
     * @param id      スポットID
     * @param spotName スポット名
     * @param picture スポット画像URL
     */
    @Override
    public void onListViewClick(String id, String spotName, String picture, boolean isCassetteAdded) {
        // スポット詳細画面遷移
        Intent intent = new Intent(getActivity(), SpotEventDetailActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("picture", picture);
        intent.putExtra("key_spot_name", spotName);
        intent.putExtra("is_mode_cassette_add", true);
        intent.putExtra("is_cassette_added", isCassetteAdded);
        intent.putExtra("ryotei_id", mRyoteiId);
        intent.putExtra("ryotei_type", mRyoteiType);
        intent.putExtra("detail_type", DetailType.SPOT);
        // Started from the fragment so the result returns to this fragment's onActivityResult with
        // REQUEST_SPOT_DETAIL.
        startActivityForResult(intent, REQUEST_SPOT_DETAIL);
    }
    // endregion

    // region プライベートメソッド

    private void setPath() {
        // sGenre is "01", so mPath becomes "/favorites/see". For codes other than these three,
        // mPath would keep its previous value, which is null at first.
        if ("01".equals(sGenre)) {
            mPath = BASE_PATH + "/see";
        } else if ("02".equals(sGenre)) {
            mPath = BASE_PATH + "/eat";
        } else if ("04".equals(sGenre)) {
            mPath = BASE_PATH + "/other";
        }
    }

    private void update() {
        mSpotBookmarkDao.updateHeader(sGenre);
        // カーソルの再取得
        if (mListAdapter != null && mListAdapter.getCursor() != null) {
            // If requery fails, the adapter is not notified and keeps showing the old rows.
            if (mListAdapter.getCursor().requery()) {
                mListAdapter.notifyDataSetChanged();

            }
        }

        // Reports the bare list path first, whether or not any rows exist.
        JalanKankouApplication.trackPageView(mPath);

        // The loop body runs at most once because of the break, and only for a non-null cursor
        // with rows. For example, rows whose first column holds "a" and "b" are tracked as
        // "/favorites/see/a,b".
        for (Cursor cursor = mListAdapter != null ? mListAdapter.getCursor() : null; cursor != null && cursor.getCount() > 0; ) {
            StringBuilder stringBuilder = new StringBuilder();
            // Resets to before the first row so moveToNext visits every row, wherever the adapter
            // left the cursor.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                if (stringBuilder.length() > 0) {
                    stringBuilder.append(',');
                }
                stringBuilder.append(cursor.getString(0));
            }
            // Both inserts go at index 0, so the '/' is placed first and mPath then lands in front
            // of it.
            stringBuilder.insert(0, '/');
            stringBuilder.insert(0, mPath);
            JalanKankouApplication.trackPageView(stringBuilder.toString());
            break;
        }
    }

    private boolean startKeywordSearch(View tv) {
        String keyword = mSearchEditText.getText().toString();
        // A blank or whitespace-only keyword does nothing. Otherwise the trimmed text is passed to
        // the host, and only if the host implements SearchableActivityListener.
        if (!TextUtils.isEmpty(keyword.trim())) {
            FragmentActivity activity = getActivity();
            if (activity instanceof SearchableActivityListener) {
                ((SearchableActivityListener) activity).startKeywordSearch(tv, keyword.trim());
            }
        }

        return true;
    }
    // endregion

    // region スポット選択リスナー

    /**
     * スポット選択リスナー
     */
    public interface SelectedSpotListener {

        /**
         * 選択済みスポットの合計数
         *
         * @return 選択数
         */
        int getSelectedTotalCount();

        /**
         * スポット選択有無判定
         *
         * @param id スポットID
         * @return 選択判定結果
         * true：選択済み
         * false：未選択
         */
        boolean isSpotSelected(String id);

        /**
         * スポットCheckBox変更通知
         *
         * @param id      選択されたスポットのID
         * @param spotName 選択されたスポットの名称
         * @param picture 選択されたスポットの画像URL
         */
        void onSpotCheckBoxChanged(String id, String spotName, String picture);

        /**
         * スポット詳細画面終了時のコールバック。
         *
         * @param data 画面遷移時の返却データ
         */
        void onSpotDetailResult(Intent data);
    }

    // endregion
}
