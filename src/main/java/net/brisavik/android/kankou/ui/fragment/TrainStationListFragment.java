/*
 * Lists stations fetched page by page from a web task and stored through TrainStationDao under a
 * per-instance version key, then read back from the TrainStations provider by a CursorLoader
 * filtered on that key. The search criteria (station name, prefecture, line) come from the
 * activity's intent. The instance is retained, and the version is also saved in state, so
 * recreation reads the same stored rows; they are deleted when the activity finishes. The host
 * must implement OnTrainStationSelectedListener, which receives the clicked row's codes, names and
 * coordinates.
 */
package net.brisavik.android.kankou.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import java.net.HttpURLConnection;
import java.util.Date;
import java.util.LinkedHashMap;

import jp.co.velravik.rs1.androidlib.jws.JwsTask;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.adapter.TrainStationListAdapter;
import net.brisavik.android.kankou.dao.TrainStationDao;
import net.brisavik.android.kankou.provider.TrainStations;
import net.brisavik.android.kankou.ui.dialog.NetworkNotAvailableAlertDialogFragment;
import net.brisavik.android.kankou.ws.JwsTaskWrapper;
import net.brisavik.android.kankou.ws.TrainStationJwsHandler;

import calvizo.core.util.ApplicationUtil;
import calvizo.core.util.ToastUtil;

public final class TrainStationListFragment extends ListFragment
        implements JwsTask.Callback<TrainStationJwsHandler>, LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Bundle key for mVersion.
     */
    private static final String SAVE_PERSISTENT_VERSION = "_version";

    OnTrainStationSelectedListener mListener;
    /**
     * Tags the stored rows of this fragment instance; it is also the selection argument of the
     * loader query.
     */
    private String mVersion;
    private JwsTaskWrapper<TrainStationJwsHandler> mJws;
    private TrainStationDao mTrainStationDao;
    private String mTrainStationName;
    private String mPrefectureCode;
    private String mTrainLineCode;
    /**
     * A TrainStationListAdapter for name searches, otherwise a two-line SimpleCursorAdapter;
     * chosen in onActivityCreated.
     */
    private CursorAdapter mTrainStationAdapter;
    /**
     * Null, meaning the provider's default order, unless a station name is searched; then rows are
     * sorted by prefecture_code.
     */
    private String mOrderBy;
    /**
     * Set after execute and cleared in onJwsTaskFinished; on restore it tells whether a fetch was
     * cut off.
     */
    private boolean mJwsRunning;

    /**
     * Positions in COLUMNS, used by onListItemClick to read the clicked row.
     */
    public static final int ID_INDEX = 0;
    public static final int TRAIN_STATION_CODE_INDEX = 1;
    public static final int TRAIN_STATION_NAME_INDEX = 2;
    public static final int TRAIN_STATION_KANA_INDEX = 3;
    public static final int TRAIN_LINE_CODE_INDEX = 4;
    public static final int TRAIN_LINE_NAME_INDEX = 5;
    public static final int PREFECTURE_CODE_INDEX = 6;
    public static final int PREFECTURE_NAME_INDEX = 7;
    public static final int X_INDEX = 8;
    public static final int Y_INDEX = 9;

    private static final String[] COLUMNS = new String[]{
        "_id",
        "train_station_code",
        "train_station_name",
        "train_station_kana_name",
        "train_line_code",
        "train_line_name",
        "prefecture_code",
        "prefecture_name",
        "x",
        "y"
    };

    private Context mAppContext;

    public interface OnTrainStationSelectedListener {
        void onTrainStationSelected(String prefectureCode, String prefectureName,
                String lineCode, String lineName, String stationCode, String stationName,
                int x, int y);
    }

    // Key that tags the station rows stored for this fragment instance
    private static String createPersistentKey() {
        // The key is the current time in milliseconds in hex; for example, 4096 ms gives "1000".
        Date d = new Date();
        return Long.toHexString(d.getTime());
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        if (activity instanceof OnTrainStationSelectedListener) {
            mListener = (OnTrainStationSelectedListener) activity;
        } else {
            // Attaching to a host without the listener fails right away instead of at the first
            // click.
            throw new ClassCastException(activity.toString() +
                    " must implement OnTrainStationSelectedListener");
        }
        mAppContext = activity.getApplicationContext();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Lets a recreated instance find the rows it already stored.
        outState.putString(SAVE_PERSISTENT_VERSION, mVersion);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance skips onCreate on configuration changes; the saved version covers a
        // new instance built from saved state.
        setRetainInstance(true);
        if (savedInstanceState != null) {
            mVersion = savedInstanceState.getString(SAVE_PERSISTENT_VERSION);
        }
        if (mVersion == null) {
            mVersion = createPersistentKey();
        }
        mTrainStationDao = new TrainStationDao(mAppContext, mVersion);
        Intent intent = getActivity().getIntent();
        mTrainStationName = intent.getStringExtra("train_station_name");
        mPrefectureCode = intent.getStringExtra("train_prefecture_code");
        mTrainLineCode = intent.getStringExtra("train_line_code");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Resources r = getResources();
        // The generic not-found message is filled in with the station wording.
        String emptyText = String.format(r.getString(
                R.string.error_search_condition_not_found_list),
                r.getString(R.string.error_search_condition_not_found_station));
        setEmptyText(emptyText);
        FragmentActivity activity = getActivity();
        if (!TextUtils.isEmpty(mTrainStationName)) {
            mTrainStationAdapter = new TrainStationListAdapter(activity);
            mOrderBy = "prefecture_code";
        } else {
            mTrainStationAdapter = new SimpleCursorAdapter(activity,
                    R.layout.simple_list_item_2,
                    null,
                    new String[]{ "train_station_name", "train_station_kana_name" },
                    new int[]{ android.R.id.text1, android.R.id.text2 },
                    0);
        }
        setListAdapter(mTrainStationAdapter);
        // Hidden until onLoadFinished.
        setListShown(false);
        // Fetches on first creation, and again after a restore if the earlier fetch was still
        // running; otherwise a restore reads the rows already stored for this version.
        if (savedInstanceState == null) {
            startJws();
        } else if (mJwsRunning) {
            // Deletes rows the interrupted fetch may have stored before fetching again.
            mTrainStationDao.delete();
            startJws();
        } else {
            initLoader();
        }
    }

    @Override
    public void onDestroyView() {
        cancelJws();
        FragmentActivity activity = getActivity();
        // Stored rows are deleted only when the activity is finishing; a configuration change
        // keeps them for the same version.
        if (activity != null && activity.isFinishing()) {
            mTrainStationDao.delete();
        }
        super.onDestroyView();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // getItem returns the adapter's cursor moved to the clicked position.
        Cursor cursor = (Cursor) mTrainStationAdapter.getItem(position);
        mListener.onTrainStationSelected(
                cursor.getString(PREFECTURE_CODE_INDEX),
                cursor.getString(PREFECTURE_NAME_INDEX),
                cursor.getString(TRAIN_LINE_CODE_INDEX),
                cursor.getString(TRAIN_LINE_NAME_INDEX),
                cursor.getString(TRAIN_STATION_CODE_INDEX),
                cursor.getString(TRAIN_STATION_NAME_INDEX),
                cursor.getInt(X_INDEX),
                cursor.getInt(Y_INDEX));
    }

    /**
     * When offline, it shows whatever rows are already stored for this version, along with the
     * network dialog.
     */
    void startJws() {
        cancelJws();
        if (!ApplicationUtil.isNetworkConnected(mAppContext)) {
            initLoader();
            NetworkNotAvailableAlertDialogFragment dialogFragment =
                    NetworkNotAvailableAlertDialogFragment.newInstance(true);
            dialogFragment.show(getFragmentManager(), null);
            return;
        }
        LinkedHashMap<String, String> argMap = new LinkedHashMap<>();
        // Each criterion is sent only when present in the intent.
        if (!TextUtils.isEmpty(mTrainStationName)) {
            argMap.put("stn_name", mTrainStationName);
        }
        if (!TextUtils.isEmpty(mPrefectureCode)) {
            argMap.put("pref", mPrefectureCode);
        }
        if (!TextUtils.isEmpty(mTrainLineCode)) {
            argMap.put("rsn_cd", mTrainLineCode);
        }
        // The page start is one-based and follows the rows already shown: 0 rows gives "1", and
        // 100 rows gives "101".
        argMap.put("start",
                String.valueOf(mTrainStationAdapter.getCount() + 1));
        argMap.put("count", "100");
        argMap.put("xml_ptn", "1");
        mJws = new JwsTaskWrapper<>(getActivity(), new TrainStationJwsHandler(mTrainStationDao));
        mJws.setOnCallback(this);
        mJws.execute(argMap);
        mJwsRunning = true;
    }

    private void cancelJws() {
        if (mJws != null && !mJws.isCancelled()) {
            mJws.cancel(true);
        }
    }

    @Override
    public void onJwsTaskFinished(TrainStationJwsHandler handler) {
        mJwsRunning = false;
        // A failure is a non-200 status or a total of -1; a 503 gets its own toast. Either way the
        // loader still runs and shows what was stored.
        if (handler.httpStatusCode != HttpURLConnection.HTTP_OK
                || handler.total == -1) {
            if (handler.httpStatusCode == HttpURLConnection.HTTP_UNAVAILABLE) {
                ToastUtil.showToast(mAppContext, R.string.error_jws_unavailable);
            } else {
                ToastUtil.showToast(mAppContext, R.string.error_failed_to_load_train_station);
            }
        }
        initLoader();
    }

    private void initLoader() {
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle savedInstance) {
        // Only rows tagged with this instance's version are returned, in the COLUMNS order that
        // the index constants assume.
        return new CursorLoader(mAppContext,
                TrainStations.CONTENT_URI,
                COLUMNS,
                "_version = ?",
                new String[]{ mVersion },
                mOrderBy);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // swapCursor leaves the old cursor open; the loader owns and closes it.
        mTrainStationAdapter.swapCursor(cursor);
        if (isResumed()) {
            setListShown(true);
        } else {
            setListShownNoAnimation(true);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mTrainStationAdapter.swapCursor(null);
    }
}
