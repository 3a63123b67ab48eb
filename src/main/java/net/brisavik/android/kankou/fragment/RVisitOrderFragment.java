/*
 * Keeps a trip's ordered list of visit cassettes in step with the server and the local database,
 * and works out the visit-order renumbering for edits. fetchCassetteList pages the list from the
 * REST client on background threads, clears visit dates outside the trip period, sorts the list,
 * bulk-inserts cassette, contents and image rows tagged with a fresh version key, and keeps the
 * sorted list in mCassetteList. To rebuild the list from the database, loadCassetteList or onStart
 * starts two cursor loaders for a version; their results are signalled to mAllLoadFinished, whose
 * call() joins the cursors into a new mCassetteList. The insert, register, reorder and delete
 * calls read mCassetteList, send the server the cassettes whose 1-based visit order must change,
 * and report through RCassetteRegisterApiFragmentListener, while fetches report through
 * RCassetteListApiFragmentListener.
 */
package net.brisavik.android.kankou.fragment;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.StaleDataException;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import net.brisavik.android.kankou.DebugLog;
import net.brisavik.android.kankou.api.JalanRestClient;
import net.brisavik.android.kankou.api.RyoteiCassetteListClient;
import net.brisavik.android.kankou.api.RyoteiCassetteRegisterClient;
import net.brisavik.android.kankou.dao.EmptyCursorLoader;
import net.brisavik.android.kankou.dao.RyoteiCassetteContentsDao;
import net.brisavik.android.kankou.dao.RyoteiCassetteDao;
import net.brisavik.android.kankou.dao.RyoteiCassetteImageDao;
import net.brisavik.android.kankou.model.SpotEventId;
import net.brisavik.android.kankou.provider.RyoteiContract;
import net.brisavik.android.kankou.rest.RyoteiCassetteList;
import net.brisavik.android.kankou.rest.RyoteiCassetteRegister;
import net.brisavik.android.kankou.util.SortedJoinCursor;
import net.brisavik.android.kankou.util.WaitForSignals;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.UiThread;

import retrofit.RetrofitError;

@EFragment
public class RVisitOrderFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    private static final String TAG = RVisitOrderFragment.class.getSimpleName();

    public static final String FRAGMENT_TAG = "fragment_fetch_visit_order";

    /**
     * Loader ids: onCreateLoader and onLoadFinished switch on them, and loadCassetteList and
     * onStart start both loaders with the same version argument.
     */
    private static final int LOADER_CASSETTE = 1;
    private static final int LOADER_CASSETTE_CONTENTS = 2;
    /**
     * Bundle key for the version passed to the loaders; a bundle without it gets an
     * EmptyCursorLoader.
     */
    private static final String BUNDLE_KEY_VERSION = "version";

    /**
     * Signal ids for mAllLoadFinished, one per loader: onLoadFinished sends SIGNAL_CASSETTE for
     * the cassette loader and SIGNAL_CONTENTS for the contents loader.
     */
    private static final int SIGNAL_CASSETTE = 1;
    private static final int SIGNAL_CONTENTS = 2;

    /**
     * Callbacks for one edit call: onStartCassetteRegister first, then onSuccess, onInvalidAuth or
     * onFailed, and onFinishCassetteRegister last. onFailed carries the server's result when the
     * error holds one. Only deleteCassette also sends onUpdateDBCassetteRegister, with counts 1
     * and 1.
     */
    public interface RCassetteRegisterApiFragmentListener {
        void onStartCassetteRegister();
        void onUpdateDBCassetteRegister(int cassetteCount, int contentsCount);
        void onFinishCassetteRegister();
        void onSuccessCassetteRegister(int type, String ryoteiId,
                                       RyoteiCassetteRegister result);
        void onInvalidAuthCassetteRegister(int type);
        void onFailedCassetteRegister(int type, RyoteiCassetteRegister result);
    }

    /**
     * Callbacks for a fetch: onResetQuery with the new version for the first page only,
     * onStartQuery for each page, onUpdateDBQuery with the counts just before rows are inserted,
     * then onFinishQuery. On error, onInvalidAuth or onFailedQuery comes before onFinishQuery.
     */
    public interface RCassetteListApiFragmentListener {
        void onResetQuery(String version);
        void onStartQuery(String version);
        void onUpdateDBQuery(String version, int cassetteCount, int numRows, int contentsCount, int imageCount, int visitedCount);
        void onFinishQuery();
        void onInvalidAuth();
        void onFailedQuery(Exception e);
    }

    @InstanceState String mRyoteiId;
    @InstanceState String mVersion;

    /**
     * Application context, set in onAttach; loaders and DAOs use it so they do not hold the
     * activity.
     */
    private Context mAppContext;

    /**
     * Latest cursors from the two loaders, set to null on reset; written and read under the
     * fragment's lock.
     */
    private Cursor mCassetteCursor;
    private Cursor mContentsCursor;

    /**
     * Cassettes in visit order: index i holds the cassette whose visit order should be i + 1, and
     * every renumbering method below relies on that. It is replaced by onFetchAllCassettes or
     * onSuccessLoadCassette and must be filled before any edit call.
     */
    private List<RyoteiCassetteList.Cassette> mCassetteList;
    /**
     * Orders by the visitDate string, dated before undated, then by visitOrder, ordered before
     * unordered. With dates A < B, (B, 1), (A, 5) and (none, 2) sort as A/5, B/1, none/2. A null
     * element compares as smaller on either side.
     */
    private Comparator<RyoteiCassetteList.Cassette> mCassetteComparator = new Comparator<RyoteiCassetteList.Cassette>() {
        @Override
        public int compare(RyoteiCassetteList.Cassette first, RyoteiCassetteList.Cassette second) {
            if (first == null || second == null) return -1;
            if (first.visitDate != null) {
                if (second.visitDate == null) return -1;
                int dateRtn = first.visitDate.compareTo(second.visitDate);
                if (dateRtn != 0) return dateRtn;
            } else {
                if (second.visitDate != null) return 1;
            }
            if (first.visitOrder != null) {
                if (second.visitOrder == null) return -1;
                return first.visitOrder - second.visitOrder;
            } else {
                if (second.visitOrder == null) return 0;
                return 1;
            }
        }
    };
    /**
     * Server's total result count, taken from each page; -1 until a page arrives and reset by
     * fetchCassetteList.
     */
    private int mNumRows = -1;

    /**
     * Its call() hook starts the cursor join. onLoadFinished signals it and clears the contents
     * signal on a count mismatch; loadCassetteList and onUpdateDBCassetteRegister reset it.
     */
    WaitForSignals mAllLoadFinished = new WaitForSignals(new int[]{SIGNAL_CASSETTE, SIGNAL_CONTENTS }) {
        @Override
        public Void call() {
            onSuccessLoadCassette();
            return null;
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mAppContext = context.getApplicationContext();
    }

    @Override
    public void onStart() {
        super.onStart();
        // mVersion is saved instance state, so after a restore the loaders reattach to the rows
        // that were stored under it. A fragment that still holds its list (a plain restart) keeps
        // it: the host fetches again under a new version and deletes the old rows, so loaders on
        // the old version would replace the list with none.
        if (mVersion != null && mCassetteList == null) {
            Bundle args = new Bundle();
            args.putString(BUNDLE_KEY_VERSION, mVersion);
            getLoaderManager().initLoader(LOADER_CASSETTE, args, this);
            getLoaderManager().initLoader(LOADER_CASSETTE_CONTENTS, args, this);
        }
    }

    /**
     * Starts a new fetch at position 1 with an empty accumulator; requestCassetteList does the
     * work in the background.
     */
    public void fetchCassetteList(RCassetteListApiFragmentListener mListenerCassetteList, String ryoteiId, String startDate, String endDate, boolean useAuthToken, boolean showAll) {
        mNumRows = -1;
        mRyoteiId = ryoteiId;
        requestCassetteList(mListenerCassetteList, new ArrayList<RyoteiCassetteList.Cassette>(), ryoteiId, startDate, endDate, 1, useAuthToken, showAll);
    }

    @Background
    public void requestCassetteList(RCassetteListApiFragmentListener listener, ArrayList<RyoteiCassetteList.Cassette> fetchedList, String ryoteiId, String startDate, String endDate, int page, boolean useAuthToken, boolean showAll) {
        FragmentActivity context = getActivity();
        if (context == null) return;

        try {
            // Only the first call makes a new version key, so every batch of one fetch is stored
            // under the same key.
            if (page == 1) {
                mVersion = createPersistentKey();
                onResetQuery(listener, mVersion);
            }
            onStartQuery(listener);

            RyoteiCassetteList result;
            if (useAuthToken) {
                result = new RyoteiCassetteListClient(context).requestWithAuthToken(ryoteiId, null, page, 100);
            } else {
                result = new RyoteiCassetteListClient(context).request(ryoteiId, null, page, 100);
            }

            if (fetchedList != null) {
                mNumRows = result.numberOfResults;
                if (result.cassettes != null) fetchedList.addAll(result.cassettes);
                // The fetch ends once the accumulated list reaches the server's total. A total of
                // 230 ends after batches of 100, 100 and 30; a total of 0 ends after the first
                // call.
                if (fetchedList.size() >= mNumRows) {
                    onFetchAllCassettes(listener, fetchedList, ryoteiId, startDate, endDate, showAll);
                } else {
                    // The next request passes the 1-based position of the next item, e.g. 101 once
                    // the first 100 are in.
                    requestCassetteList(listener, fetchedList, ryoteiId, startDate, endDate, fetchedList.size() + 1, useAuthToken, showAll);
                }
            }

        } catch (JalanRestClient.InvalidAuthException e) {
            onInvalidAuth(listener);
            onFinishQuery(listener);
        } catch (JalanRestClient.JalanRestClientException | RetrofitError e) {
            onFailedQuery(listener, e);
            onFinishQuery(listener);
        }
    }

    /**
     * Joins this instance's identity hash and the current time in milliseconds, both in hex, with
     * an underscore. Hash 255 and time 4096 give "ff_1000", so a new key differs unless the same
     * instance makes it within the same millisecond.
     */
    String createPersistentKey() {
        long hash = System.identityHashCode(this);
        long time = new Date().getTime();
        return Long.toHexString(hash) + "_" + Long.toHexString(time);
    }

    /**
     * Finishes a fetch: it normalises and orders the list, stores it under mVersion in three
     * tables and makes it the current mCassetteList.
     */
    @Background
    void onFetchAllCassettes(RCassetteListApiFragmentListener listener, ArrayList<RyoteiCassetteList.Cassette> fetchedList, String ryoteiId, String startDate, String endDate, boolean showAll) {
        FragmentActivity context = getActivity();
        if (context == null) return;

        // Drop visit dates outside the travel period
        for (RyoteiCassetteList.Cassette cell : fetchedList) {
            // This is a plain string comparison, so startDate, endDate and visitDate must share a
            // sortable format. Clearing a date also clears its start and end times, and the
            // cassette then sorts among the undated ones.
            if (cell.visitDate != null && (cell.visitDate.compareTo(startDate) < 0 || cell.visitDate.compareTo(endDate) > 0)) {
                cell.visitDate = null;
                cell.startTime = null;
                cell.endTime = null;
            }
        }

        // The sort runs after the clearing so that cassettes dropped from the period land at the
        // end.
        Collections.sort(fetchedList, mCassetteComparator);

        List<ContentValues> valuesListForCassette = new ArrayList<>();
        List<ContentValues> valuesListForContents = new ArrayList<>();
        List<ContentValues> valuesListForImage = new ArrayList<>();
        int visitCount = 0;

        for (int i = 0; i < fetchedList.size(); i++) {
            RyoteiCassetteList.Cassette cell = fetchedList.get(i);

            // Ids are cleared so the database assigns new ones. Every row carries the version, and
            // contents and images are linked to their cassette by cassetteId.
            cell._id = null;
            cell._version = mVersion;
            cell.ryoteiId = ryoteiId;

            cell.contents._id = null;
            cell.contents._version = mVersion;
            cell.contents.cassetteId = cell.cassetteId;

            valuesListForCassette.add(RyoteiContract.RyoteiCassetteList.Cassette.createContentValues(cell));
            valuesListForContents.add(RyoteiContract.RyoteiCassetteList.CassetteContents.createContentValues(cell.contents));

            if (fetchedList.get(i).imageList != null) {
                for (int j = 0; j < cell.imageList.size(); j++) {
                    cell.imageList.get(j)._id = null;
                    cell.imageList.get(j)._version = mVersion;
                    cell.imageList.get(j).cassetteId = cell.cassetteId;
                    valuesListForImage.add(RyoteiContract.RyoteiCassetteList.CassetteImage.createContentValues(cell.imageList.get(j)));
                }
            }

            // Counts dated cassettes, or every cassette when showAll is set.
            if (showAll || cell.visitDate != null) visitCount++;
        }

        // Reports before the inserts. The cassette and contents counts both equal the list size;
        // numRows is the server total.
        onResultQuery(listener, mVersion, valuesListForCassette.size(), mNumRows, valuesListForContents.size(), valuesListForImage.size(), visitCount);

        DebugLog.d(TAG, String.format("bulkInsert this:%x version:%s", System.identityHashCode(this), mVersion));
        // The list becomes visible under the lock shared with the loader callbacks and the join
        // only after all three inserts.
        new RyoteiCassetteDao(context, mVersion).bulkInsert(valuesListForCassette);
        new RyoteiCassetteContentsDao(context, mVersion).bulkInsert(valuesListForContents);
        new RyoteiCassetteImageDao(context, mVersion).bulkInsert(valuesListForImage);
        synchronized (this) { mCassetteList = fetchedList; }

        onFinishQuery(listener);
    }

    @UiThread
    void onResetQuery(RCassetteListApiFragmentListener listener, String version) {
        if (listener != null) listener.onResetQuery(version);
    }

    @UiThread
    void onStartQuery(RCassetteListApiFragmentListener listener) {
        // Passes the field mVersion, so it reports the key of the fetch in progress.
        if (listener != null) listener.onStartQuery(mVersion);
    }
    @UiThread
    void onInvalidAuth(RCassetteListApiFragmentListener listener) {
        if (listener != null) listener.onInvalidAuth();
    }

    @UiThread
    void onResultQuery(RCassetteListApiFragmentListener listener, String version, int cassetteCount, int numRows, int contentsCount, int imageCount, int visitedCount) {
        if (listener != null) listener.onUpdateDBQuery(version, cassetteCount, numRows, contentsCount, imageCount, visitedCount);
    }

    @UiThread
    void onFailedQuery(RCassetteListApiFragmentListener listener, Exception e) {
        if (listener != null) listener.onFailedQuery(e);
    }

    @UiThread
    void onFinishQuery(RCassetteListApiFragmentListener listener) {
        if (listener != null) listener.onFinishQuery();
    }

    /**
     * Points the fragment at a stored version and starts both loaders with it. The signals are
     * reset first so that earlier signals do not combine with this load's. The listener argument
     * is not used.
     */
    public void loadCassetteList(RCassetteListApiFragmentListener listener, String version) {
        Bundle args = new Bundle();
        args.putString(BUNDLE_KEY_VERSION, version);
        mVersion = version;
        mAllLoadFinished.reset();
        getLoaderManager().initLoader(LOADER_CASSETTE, args, this);
        getLoaderManager().initLoader(LOADER_CASSETTE_CONTENTS, args, this);
    }

    /**
     * Returns a DAO cursor loader for the version in args. With no activity, no version or an
     * unknown id it returns an EmptyCursorLoader, whose results onLoadFinished ignores, so no
     * signal follows.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Context context = getActivity();
        String version = args.getString(BUNDLE_KEY_VERSION);
        if (context == null || version == null) return new EmptyCursorLoader(mAppContext);
        switch(id) {
            case LOADER_CASSETTE:
                return new RyoteiCassetteDao(mAppContext, version).getCursorLoader();
            case LOADER_CASSETTE_CONTENTS:
                return new RyoteiCassetteContentsDao(mAppContext, version).getCursorLoader();
        }
        return new EmptyCursorLoader(mAppContext);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (loader instanceof EmptyCursorLoader) return;
        switch (loader.getId()) {
            case LOADER_CASSETTE:
                synchronized (this) {
                    mCassetteCursor = cursor;
                    // If both cursors are open but hold different row counts, the contents cursor
                    // does not match these cassette rows, so its signal is cleared before
                    // SIGNAL_CASSETTE is sent.
                    if (mCassetteCursor != null && !mCassetteCursor.isClosed() && mContentsCursor != null && !mContentsCursor.isClosed() && mCassetteCursor.getCount() != mContentsCursor.getCount()) {
                        mAllLoadFinished.clear(SIGNAL_CONTENTS);
                    }
                }
                mAllLoadFinished.signal(SIGNAL_CASSETTE);
                break;
            case LOADER_CASSETTE_CONTENTS:
                synchronized (this) {
                    // The cursor and its signal are set together under the lock.
                    mContentsCursor = cursor;
                    mAllLoadFinished.signal(SIGNAL_CONTENTS);
                }
                break;
        }
    }

    /**
     * Drops references to the cursors the loader is releasing, so the join does not read them.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId()) {
            case LOADER_CASSETTE:
                synchronized (this) { mCassetteCursor = null; }
                break;
            case LOADER_CASSETTE_CONTENTS:
                synchronized (this) { mContentsCursor = null; }
                break;
        }
    }

    /**
     * Rebuilds mCassetteList from the two cursors. Row i of the cassette cursor becomes cassette
     * i, with the first joined contents row as its contents, or null when there is none. It runs
     * under the fragment's lock so the cursors cannot be swapped midway.
     */
    @Background
    void onSuccessLoadCassette() {
        try {
            synchronized (this) {
                SortedJoinCursor joinCursor = new SortedJoinCursor(mCassetteCursor, 3,
                        mContentsCursor, 1, 3);
                List<RyoteiCassetteList.Cassette> cassetteList = new ArrayList<>();
                for (int i = 0; i < mCassetteCursor.getCount(); i++) {
                    mCassetteCursor.moveToPosition(i);
                    joinCursor.moveToPosition(i);
                    Cursor c = joinCursor.getJoinedChildrenCursor();
                    RyoteiCassetteList.CassetteContents con = (c == null || !c.moveToFirst()) ? null : RyoteiContract.RyoteiCassetteList.CassetteContents.loadFromCursor(c);
                    RyoteiCassetteList.Cassette cell = RyoteiContract.RyoteiCassetteList.Cassette.loadFromCursor(mCassetteCursor);
                    cell.contents = con;
                    DebugLog.d(TAG, String.format("cassette id:%s order:%d", cell.cassetteId, cell.visitOrder));
                    cassetteList.add(cell);
                }
                mCassetteList = cassetteList;
            }
        } catch (IllegalStateException | StaleDataException e) {
            ;
        }
    }

    /**
     * Adds spot events after the cassettes dated up to visitDate. The server gets the first new
     * 1-based order and the cassettes that move down to make room.
     */
    @Background
    public void insertSpotEventList(RCassetteRegisterApiFragmentListener listener, int type, String ryoteiId, String visitDate, List<SpotEventId> spotEventIds) {
        Context context = getActivity();
        if (context == null) return;

        try {
            onStartCassetteRegister(listener);

            // With dates d1, d1, d2, d3 and visitDate d2 this is 3, so the new events take orders
            // 4 onward and the d3 cassette shifts by the event count.
            int visitOrder = getLastVisitOrderForVisitDate(visitDate);
            List<RyoteiCassetteList.Cassette> modifyCassetteList = createCorrectVisitOrderCassetteListForInsert(visitOrder, spotEventIds.size());
            RyoteiCassetteRegister result = new RyoteiCassetteRegisterClient(getActivity()).insertSpotEventList(ryoteiId, visitDate, visitOrder + 1, spotEventIds, modifyCassetteList);
            updateDb(result);

            onSuccessCassetteRegister(listener, type, ryoteiId, result);
        } catch (JalanRestClient.InvalidAuthException e) {
            onInvalidAuth(listener, type);
        } catch (JalanRestClient.JalanRestClientException | RetrofitError e) {
            if (e instanceof JalanRestClient.JalanRestClientException && ((JalanRestClient.JalanRestClientException)e).result != null && (((JalanRestClient.JalanRestClientException)e).result instanceof RyoteiCassetteRegister)) {
                onFailedCassetteRegister(listener, type, (RyoteiCassetteRegister)((JalanRestClient.JalanRestClientException) e).result);
            } else {
                onFailedCassetteRegister(listener, type, null);
            }
        } finally {
            // Runs after success and after each caught error, so the listener always gets a
            // closing call once the start was sent.
            onFinishCassetteRegister(listener);
        }
    }

    /**
     * Same placement as insertSpotEventList for a list of images; the result is reported without
     * an updateDb call.
     */
    @Background
    public void insertImageList(RCassetteRegisterApiFragmentListener listener, int type, String ryoteiId, String visitDate, List<String> imageList) {
        FragmentActivity context = getActivity();
        if (context == null) return;

        try {
            onStartCassetteRegister(listener);

            int lastVisitOrder = getLastVisitOrderForVisitDate(visitDate);
            List<RyoteiCassetteList.Cassette> modifyCassetteList = createCorrectVisitOrderCassetteListForInsert(lastVisitOrder, imageList.size());
            RyoteiCassetteRegister result = new RyoteiCassetteRegisterClient(context).insertImageList(ryoteiId, visitDate, lastVisitOrder + 1, imageList, modifyCassetteList);
            onSuccessCassetteRegister(listener, type, ryoteiId, result);
        } catch (JalanRestClient.InvalidAuthException e) {
            onInvalidAuth(listener, type);
        } catch (JalanRestClient.JalanRestClientException | RetrofitError e) {
            if (e instanceof JalanRestClient.JalanRestClientException && ((JalanRestClient.JalanRestClientException)e).result != null && (((JalanRestClient.JalanRestClientException)e).result instanceof RyoteiCassetteRegister)) {
                onFailedCassetteRegister(listener, type, (RyoteiCassetteRegister)((JalanRestClient.JalanRestClientException) e).result);
            } else {
                onFailedCassetteRegister(listener, type, null);
            }
        } finally {
            onFinishCassetteRegister(listener);
        }
    }

    /**
     * Saves one cassette and renumbers the others into consecutive orders around it.
     */
    @Background
    public void registerCassette(RCassetteRegisterApiFragmentListener listener, int type, String ryoteiId, RyoteiCassetteList.Cassette cell) {
        FragmentActivity context = getActivity();
        if (context == null) return;
        try {
            onStartCassetteRegister(listener);

            Integer forSkipVisitOrder = null;
            // A cassette without a visit order is placed at the end of its date, after the
            // cassettes up to that date.
            if (cell.visitOrder == null) {
                // This also writes the new order into the caller's cell.
                cell.visitOrder = getLastVisitOrderForVisitDate(cell.visitDate) + 1;
                forSkipVisitOrder = cell.visitOrder;
            }
            List<RyoteiCassetteList.Cassette> modifyCassetteList = new ArrayList<>();
            // Each other cassette gets order i + skip + 1. When that reaches the slot kept for the
            // new order, skip moves the rest down one. With A, B, C at 1, 2, 3 and slot 3, A and B
            // keep 1 and 2 and C becomes 4. If the cassette is itself in the list, skip-- closes
            // its old place. A cassette that already had an order keeps its own index slot.
            for (int i = 0, skip = 0; i < mCassetteList.size(); i++) {
                RyoteiCassetteList.Cassette ignoreCell = mCassetteList.get(i);
                if (forSkipVisitOrder != null && forSkipVisitOrder == (i + 1 + skip)) {
                    skip++;
                }
                if (ignoreCell.cassetteId.equals(cell.cassetteId)) {
                    if (forSkipVisitOrder != null) skip--;
                } else {
                    if (ignoreCell.visitOrder != i + skip + 1) {
                        modifyCassetteList.add(createUpdateVisitOrderCassette(ignoreCell, i + skip + 1));
                    }
                }
            }

            // The saved cassette goes as its own argument; the correction list holds only the
            // other cassettes.
            RyoteiCassetteRegister result = new RyoteiCassetteRegisterClient(context).registerCassette(ryoteiId, cell, modifyCassetteList);
            updateDb(result);

            onSuccessCassetteRegister(listener, type, ryoteiId, result);
        } catch (JalanRestClient.InvalidAuthException e) {
            onInvalidAuth(listener, type);
        } catch (JalanRestClient.JalanRestClientException | RetrofitError e) {
            if (e instanceof JalanRestClient.JalanRestClientException && ((JalanRestClient.JalanRestClientException)e).result != null && (((JalanRestClient.JalanRestClientException)e).result instanceof RyoteiCassetteRegister)) {
                onFailedCassetteRegister(listener, type, (RyoteiCassetteRegister)((JalanRestClient.JalanRestClientException) e).result);
            } else {
                onFailedCassetteRegister(listener, type, null);
            }
        } finally {
            onFinishCassetteRegister(listener);
        }
    }

    /**
     * Moves the cassette at oldIndex to index, both 0-based into mCassetteList, and sends every
     * order that changes. The moved cassette gets index + 1 and the given visitDate and is always
     * sent.
     */
    @Background
    public void updateCassetteOrder(RCassetteRegisterApiFragmentListener listener, int type, String ryoteiId, int oldIndex, int index, String visitDate) {
        FragmentActivity context = getActivity();
        if (context == null) return;

        try {
            onStartCassetteRegister(listener);

            // With sign -1 the cassette moves down the list and those passed over move up one
            // order; sign +1 is the reverse. Moving 0 to 2 in A, B, C, D gives B 1, C 2, A 3, with
            // D unchanged; moving 3 to 1 gives D 2, B 3, C 4.
            int sign = (oldIndex < index) ? -1 : 1;
            List<RyoteiCassetteList.Cassette> modifyCassetteList = new ArrayList<>();
            int modifyIndex = index + 1;
            for (int i = 0; i < mCassetteList.size(); i++) {
                RyoteiCassetteList.Cassette ignoreCell = mCassetteList.get(i);
                int newVisitOrder;
                if (i == oldIndex) {
                    newVisitOrder = modifyIndex;
                } else if (sign < 0 && oldIndex < i && i <= index || sign > 0 && index <= i && i < oldIndex) {
                    newVisitOrder = i + 1 + sign;
                } else {
                    newVisitOrder = i + 1;
                }
                if (i == oldIndex) {
                    RyoteiCassetteList.Cassette upCas = createUpdateVisitOrderCassette(ignoreCell, newVisitOrder);
                    upCas.visitDate = visitDate;
                    modifyCassetteList.add(upCas);
                } else if (ignoreCell.visitOrder != newVisitOrder) {
                    modifyCassetteList.add(createUpdateVisitOrderCassette(ignoreCell, newVisitOrder));
                }
            }

            RyoteiCassetteRegister result = new RyoteiCassetteRegisterClient(context).updateCassetteList(ryoteiId, modifyCassetteList);
            updateDb(result);

            onSuccessCassetteRegister(listener, type, ryoteiId, result);
        } catch (JalanRestClient.InvalidAuthException e) {
            onInvalidAuth(listener, type);
        } catch (JalanRestClient.JalanRestClientException | RetrofitError e) {
            if (e instanceof JalanRestClient.JalanRestClientException && ((JalanRestClient.JalanRestClientException)e).result != null && ((JalanRestClient.JalanRestClientException)e).result instanceof RyoteiCassetteRegister) {
                onFailedCassetteRegister(listener, type, (RyoteiCassetteRegister)((JalanRestClient.JalanRestClientException) e).result);
            } else {
                onFailedCassetteRegister(listener, type, null);
            }
        } finally {
            onFinishCassetteRegister(listener);
        }
    }

    /**
     * Deletes a cassette on the server, then reports a local change of one cassette and one
     * contents row and removes that cassette's rows under the current version.
     */
    @Background
    public void deleteCassette(RCassetteRegisterApiFragmentListener listener, int type, String ryoteiId, String cassetteId) {
        FragmentActivity context = getActivity();
        if (context == null) return;
        try {
            onStartCassetteRegister(listener);

            List<RyoteiCassetteList.Cassette> modifyCassetteList = createCorrectVisitOrderCassetteListForDelete(cassetteId);
            RyoteiCassetteRegister result = new RyoteiCassetteRegisterClient(context).deleteCassette(ryoteiId, cassetteId, modifyCassetteList);

            onUpdateDBCassetteRegister(listener, 1, 1);

            updateDb(result, cassetteId);

            onSuccessCassetteRegister(listener, type, ryoteiId, result);
        } catch (JalanRestClient.InvalidAuthException e) {
            onInvalidAuth(listener, type);
        }  catch (JalanRestClient.JalanRestClientException | RetrofitError e) {
            if (e instanceof JalanRestClient.JalanRestClientException && ((JalanRestClient.JalanRestClientException)e).result != null && ((JalanRestClient.JalanRestClientException)e).result instanceof RyoteiCassetteRegister) {
                onFailedCassetteRegister(listener, type, (RyoteiCassetteRegister)((JalanRestClient.JalanRestClientException) e).result);
            } else {
                onFailedCassetteRegister(listener, type, null);
            }
        } finally {
            onFinishCassetteRegister(listener);
        }
    }

    private void updateDb(RyoteiCassetteRegister registerResult) {
        // The register result is not written back to the database
    }

    /**
     * Removes the deleted cassette's rows from all three tables under mVersion, then applies the
     * general result update.
     */
    private void updateDb(RyoteiCassetteRegister registerResult, String deleteCassetteId) {
        RyoteiCassetteDao cassetteDao = new RyoteiCassetteDao(mAppContext, mVersion);
        RyoteiCassetteContentsDao contentsDao = new RyoteiCassetteContentsDao(mAppContext, mVersion);
        RyoteiCassetteImageDao imageDao = new RyoteiCassetteImageDao(mAppContext, mVersion);

        cassetteDao.deleteByCassetteId(deleteCassetteId);
        contentsDao.deleteByCassetteId(deleteCassetteId);
        imageDao.deleteByCassetteId(deleteCassetteId);

        updateDb(registerResult);
    }

    @UiThread
    void onStartCassetteRegister(RCassetteRegisterApiFragmentListener listener) {
        if (listener != null) listener.onStartCassetteRegister();
    }

    /**
     * Besides notifying the listener, resets mAllLoadFinished on the main thread.
     */
    @UiThread
    void onUpdateDBCassetteRegister(RCassetteRegisterApiFragmentListener listener, int cassetteCount, int contentsCount) {
        mAllLoadFinished.reset();
        if (listener != null) listener.onUpdateDBCassetteRegister(cassetteCount, contentsCount);
    }

    @UiThread
    void onFinishCassetteRegister(RCassetteRegisterApiFragmentListener listener) {
        if (listener != null) listener.onFinishCassetteRegister();
    }

    @UiThread
    void onSuccessCassetteRegister(RCassetteRegisterApiFragmentListener listener, int type, String ryoteiId, RyoteiCassetteRegister result) {
        if (listener != null) listener.onSuccessCassetteRegister(type, ryoteiId, result);
    }

    @UiThread
    void onInvalidAuth(RCassetteRegisterApiFragmentListener listener, int type) {
        if (listener != null) listener.onInvalidAuthCassetteRegister(type);
    }

    @UiThread
    void onFailedCassetteRegister(RCassetteRegisterApiFragmentListener listener, int type, RyoteiCassetteRegister result) {
        if (listener != null) listener.onFailedCassetteRegister(type, result);
    }

    /**
     * Returns how many cassettes stay before a new item on visitDate: the index of the first dated
     * cassette whose date sorts after it, or the list size when none does or visitDate is null.
     * This relies on mCassetteList being sorted by date.
     */
    private int getLastVisitOrderForVisitDate(String visitDate) {
        if (visitDate == null) return mCassetteList.size();

        for (int i = 0; i < mCassetteList.size(); i++) {
            RyoteiCassetteList.Cassette cell = mCassetteList.get(i);
            if (cell.visitDate != null && visitDate.compareTo(cell.visitDate) < 0) return i;
        }
        return mCassetteList.size();
    }

    /**
     * Lists copies of the cassettes whose order changes when insertCount items take orders from
     * insertPosition + 1 onward. Cassettes before that point keep i + 1; those at or after it get
     * i + 1 + insertCount. Cassettes already numbered right are left out.
     */
    private List<RyoteiCassetteList.Cassette> createCorrectVisitOrderCassetteListForInsert(int insertPosition, int insertCount) {
        List<RyoteiCassetteList.Cassette> modifyCassetteList = new ArrayList<>();
        for (int i = 0; i < mCassetteList.size(); i++) {
            RyoteiCassetteList.Cassette cell = mCassetteList.get(i);
            int order = (i < insertPosition) ? (i + 1) : (i + 1 + insertCount);
            if (cell.visitOrder != order) {
                modifyCassetteList.add(createUpdateVisitOrderCassette(cell, order));
            }
        }
        return modifyCassetteList;
    }

    /**
     * Cassettes after the deleted one close the gap with order i; deleting B from A, B, C gives C
     * order 2. The deleted cassette is never listed, and an unknown id only renumbers the list to
     * 1..n.
     */
    private List<RyoteiCassetteList.Cassette> createCorrectVisitOrderCassetteListForDelete(String cassetteId) {
        List<RyoteiCassetteList.Cassette> modifyCassetteList = new ArrayList<>();
        boolean found = false;
        for (int i = 0; i < mCassetteList.size(); i++) {
            RyoteiCassetteList.Cassette cell = mCassetteList.get(i);
            int order = found ? i : (i + 1);
            if (cassetteId.equals(cell.cassetteId)) {
                found = true;
            } else if (cell.visitOrder != order) {
                modifyCassetteList.add(createUpdateVisitOrderCassette(cell, order));
            }
        }
        return modifyCassetteList;
    }

    private RyoteiCassetteList.Cassette createUpdateVisitOrderCassette(RyoteiCassetteList.Cassette original, int newVisitOrder) {
        RyoteiCassetteList.CassetteContents con = null;
        if (original.contents != null) {
            con = new RyoteiCassetteList.CassetteContents();
            for (Field f : RyoteiCassetteList.CassetteContents.class.getFields()) {
                if (f.getAnnotation(DatabaseField.class) != null) {
                    try { f.set(con, f.get(original.contents)); } catch (IllegalAccessException e) { ; }
                }
            }
        }
        RyoteiCassetteList.Cassette newCas = new RyoteiCassetteList.Cassette();
        for (Field f : RyoteiCassetteList.Cassette.class.getFields()) {
            if (f.getAnnotation(DatabaseField.class) != null) {
                try { f.set(newCas, f.get(original)); } catch (IllegalAccessException e) { ; }
            }
        }
        newCas.contents = con;
        newCas.visitOrder = newVisitOrder;
        return newCas;
    }

    /**
     * True only when every cassette has a non-empty comment; an empty list gives true.
     */
    public boolean checkFillMemo() {
        for (int i = 0; i < mCassetteList.size(); i++) {
            if (TextUtils.isEmpty(mCassetteList.get(i).comment)) return false;
        }
        return true;
    }
}
