/*
 * Lists large areas whose name contains the host intent's "title" extra, ordered by prefecture
 * code and loaded from the LargeAreas content provider through a CursorLoader. With no title there
 * is no adapter and no loader, and an empty list with the not-found text is shown. A row click
 * reads the cursor, looks up the prefecture name through PrefectureDao and passes codes and names
 * to the host activity, which must implement OnAreaSelectedListener or attaching fails. The
 * instance is retained across configuration changes.
 */
package net.brisavik.android.kankou.ui.fragment;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.adapter.AreaListAdapter;
import net.brisavik.android.kankou.dao.PrefectureDao;
import net.brisavik.android.kankou.provider.LargeAreas;

/**
 * 大エリア一覧を表示するためのフラグメント。
 *
 */
public final class AreaListFragment extends ListFragment implements
        android.support.v4.app.LoaderManager.LoaderCallbacks<Cursor> {

    /** cursor 列のインデックス */
    public static final int ID_INDEX = 0;
    /**
     * Indices follow the order of COLUMNS; changing that array means changing these in step.
     */
    public static final int PREFECTURE_CODE_INDEX = 1;
    public static final int LARGE_AREA_CODE_INDEX = 2;
    public static final int LARGE_AREA_NAME_INDEX = 3;

    /** 結果を取得するカラムの配列 */
    private static final String[] COLUMNS = { "_id", "prefecture_code", "large_area_code",
            "large_area_name" };

    /** カーソルアダプタ */
    private CursorAdapter mAreaAdapter;

    /** 検索条件となる大エリア名称 */
    private String mLargeAreaName;

    /** ソート条件 */
    private String mOrderBy;

    /** コンテキスト */
    private Context mAppContext;

    /** コールバック用のリスナ */
    OnAreaSelectedListener mListener;

    /** 都道府県情報の取得 */
    private PrefectureDao mPrefectureDao;

    /**
     * コールバック用のインターフェース。親アクティビティに実装が必須。
     */
    public interface OnAreaSelectedListener {
        /**
         * Called from onListItemClick with the prefecture code, its name looked up by that code,
         * and the large area code and name.
         */
        void onAreaSelected(String prefectureCode, String prefectureName, String largeAreaCode, String largeAreaName);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the listener makes attach fail with a
            // ClassCastException naming the context.
            mListener = (OnAreaSelectedListener) context;
        } catch (ClassCastException ex) {
            throw new ClassCastException(context.toString() + " must implement OnTrainStationSelectedListener");
        }
        mPrefectureDao = new PrefectureDao(context);
        mAppContext = context.getApplicationContext();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 構成変更時にインスタンスを保持する
        setRetainInstance(true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final FragmentActivity activity = getActivity();
        // The title extra is the search word; null or empty means no search.
        mLargeAreaName = activity.getIntent().getStringExtra("title");

        // The string resource is a format string; "エリア" is inserted into it.
        setEmptyText(String.format(getResources().getString(R.string.error_search_condition_not_found_list), "エリア"));

        if (!TextUtils.isEmpty(mLargeAreaName)) {
            mAreaAdapter = new AreaListAdapter(activity);
            mOrderBy = "prefecture_code";
        }

        // mAreaAdapter is still null when no title was given, so an empty list is set and shown at
        // once.
        setListAdapter(mAreaAdapter);
        if (mAreaAdapter == null) {
            // 検索条件が無い場合は空の一覧を表示する
            setListShown(true);
            return;
        }
        setListShown(false);
        initLoader();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        // 選択されたエリア情報を通知する
        final Cursor cur = (Cursor) mAreaAdapter.getItem(position);

        // The prefecture name is looked up on each click from the prefecture code in column 1.
        mListener.onAreaSelected(cur.getString(PREFECTURE_CODE_INDEX),
                mPrefectureDao.getPrefectureNameByPrefectureCode(cur.getString(PREFECTURE_CODE_INDEX))
                , cur.getString(LARGE_AREA_CODE_INDEX)
                , cur.getString(LARGE_AREA_NAME_INDEX));
    }

    private void initLoader() {
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The name is wrapped in % on both sides, so "京都" becomes "%京都%" and matches any name
        // containing it; % or _ inside the title also act as wildcards. mLargeAreaName is
        // non-empty here because the loader starts only after the adapter was made.
        return new CursorLoader(mAppContext, LargeAreas.CONTENT_URI, COLUMNS,
                "large_area_name Like ?", new String[] { "%" + mLargeAreaName + "%" }, mOrderBy);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // swapCursor leaves the old cursor open; the loader owns the cursors it delivers and
        // closes them.
        mAreaAdapter.swapCursor(data);
        if (isResumed()) {
            setListShown(true);
        } else {
            setListShownNoAnimation(true);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Clears the adapter's reference to the cursor the loader is about to release.
        mAreaAdapter.swapCursor(null);
    }
}
