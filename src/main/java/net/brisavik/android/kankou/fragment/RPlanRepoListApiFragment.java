/*
 * Runs paged trip searches for several list types, stores the returned rows in the local database
 * and reports progress to a list callback. A caller first builds the request parameters for a type
 * with initJwsParams and then calls startQuery with a start offset. searchRyoteiList then runs off
 * the main thread: it fetches a page, writes it to the database under a version key, and copies
 * the version, count and total into the activity. Only one search runs at a time, guarded by
 * mQuerying under the fragment's own lock, and every callback is handed to the main thread.
 */
package net.brisavik.android.kankou.fragment;

import android.content.ContentValues;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.brisavik.android.kankou.api.JalanRestClient;
import net.brisavik.android.kankou.api.RyoteiSearchClient;
import net.brisavik.android.kankou.dao.RyoteiSearchDao;
import net.brisavik.android.kankou.provider.RyoteiContract;
import net.brisavik.android.kankou.rest.RyoteiSearch;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.UiThread;

import retrofit.RetrofitError;

@EFragment
public class RPlanRepoListApiFragment extends Fragment {
    /**
     * Public list type ids, used as keys in both sRyoteiTypeMap and mQueryInfoMap; 2 is not
     * assigned, so looking up type 2 in sRyoteiTypeMap yields null.
     */
    public static final int RYOTEI_PLAN = 0;
    public static final int RYOTEI_REPO = 1;
    public static final int RYOTEI_RANKING = 3;
    public static final String FRAGMENT_TAG = "R_PLAN_REPO_API_FRAGMENT";
    /**
     * Maps a list type to the ryoteiType value sent in the request; it is filled once in the
     * static block below.
     */
    private static Map<Integer, String> sRyoteiTypeMap = new HashMap<Integer, String>();

    static {
        sRyoteiTypeMap.put(RYOTEI_PLAN, String.valueOf(RyoteiSearchClient.RYOTEI_TYPE_PLAN));
        sRyoteiTypeMap.put(RYOTEI_REPO, String.valueOf(RyoteiSearchClient.RYOTEI_TYPE_REPO));
        // Ranking sends the same request type value as report lists, but keeps its own key, so its
        // parameters and version are stored apart from RYOTEI_REPO.
        sRyoteiTypeMap.put(RYOTEI_RANKING, String.valueOf(RyoteiSearchClient.RYOTEI_TYPE_REPO));
    }

    /**
     * Implemented by the host activity to supply the area filter parameters that initJwsParams
     * merges into a request.
     */
    public interface RPlanRepoListApiFragmentListener {
        HashMap<String, String> getAreaParams();
    }

    /**
     * Search state for one list type: the version key that tags its stored rows, and the request
     * parameters reused for every page.
     */
    static class QueryInfo implements Parcelable {
        String version;
        HashMap<String, String> jwsParams;

        QueryInfo() {
        }

        /**
         * Reads fields in the same order writeToParcel writes them; changing the order on one side
         * alone breaks unparceling.
         */
        QueryInfo(Parcel in) {
            version = in.readString();
            jwsParams = (HashMap<String, String>) in.readSerializable();
        }

        public static final Parcelable.Creator CREATOR = new Creator<QueryInfo>() {
            @Override
            public QueryInfo createFromParcel(Parcel source) {
                return new QueryInfo(source);
            }

            @Override
            public QueryInfo[] newArray(int size) {
                return new QueryInfo[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(version);
            dest.writeSerializable(jwsParams);
        }
    }

    /**
     * Search state for each list type; the subclass saves and restores it across recreation under
     * the key mQueryInfoMap.
     */
    @InstanceState
    HashMap<Integer, QueryInfo> mQueryInfoMap = new HashMap<Integer, QueryInfo>();

    /**
     * Application context, set in onAttach and used for database access so the DAO does not hold
     * the activity; it is null before attach.
     */
    Context mAppContext;
    /**
     * True while a search is running; it is read and written only inside blocks synchronized on
     * this fragment.
     */
    private boolean mQuerying;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        mAppContext = activity.getApplicationContext();
    }

    /**
     * Builds the request parameters for one list type and replaces any earlier QueryInfo for it,
     * so the new entry has no version until a search with reset assigns one. displayFrom is not
     * set here; startQuery adds it for each page.
     */
    public void initJwsParams(int ryoteiType, String sortId, String modeSelect, String displayNumber, boolean alwaysMode, String keyword) {
        HashMap<String, String> jwsParams = new HashMap<String, String>();

        jwsParams.put("displayPerPage", displayNumber);
        if (!TextUtils.isEmpty(sortId)) {
            jwsParams.put("sortId", sortId);
        }

        if (!TextUtils.isEmpty(modeSelect)) {
            jwsParams.put("month", modeSelect);
        }

        // With a month or alwaysMode, the activity's area parameters are merged in and no
        // ryoteiType is sent; otherwise the type value from sRyoteiTypeMap is sent and area
        // parameters are left out. putAll runs after sortId and month are set, so an area entry
        // with the same key replaces them.
        if (!TextUtils.isEmpty(modeSelect) || alwaysMode) {
            FragmentActivity activity = getActivity();
            if (activity instanceof RPlanRepoListApiFragmentListener) {
                RPlanRepoListApiFragmentListener listener = (RPlanRepoListApiFragmentListener) activity;
                jwsParams.putAll(listener.getAreaParams());
            }
        } else {
            jwsParams.put("ryoteiType", sRyoteiTypeMap.get(ryoteiType));
        }
        // Unlike the other optional values, an empty keyword is still sent; only null is skipped.
        if (keyword != null) {
            jwsParams.put("keyword", keyword);
        }

        QueryInfo info = new QueryInfo();
        info.jwsParams = jwsParams;
        mQueryInfoMap.put(ryoteiType, info);
    }

    /**
     * Requires initJwsParams to have run for ryoteiType first, since this lookup would otherwise
     * return null. A displayFrom of 1 marks the first page and triggers a reset; resetFlag is
     * passed on as withTokenFlg, so it selects the token search rather than the reset.
     */
    public void startQuery(RPlanRepoListFragmentInterface listener, int ryoteiType, int displayFrom, boolean resetFlag) {
        mQueryInfoMap.get(ryoteiType).jwsParams.put("displayFrom", String.valueOf(displayFrom));
        searchRyoteiList(listener, ryoteiType, displayFrom == 1, resetFlag);
    }

    @Background
    void searchRyoteiList(RPlanRepoListFragmentInterface listener, Integer ryoteiType, boolean reset, boolean withTokenFlg) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // The check and the set happen under one lock, so two concurrent calls cannot both start a
        // search.
        synchronized (this) {
            if (mQuerying) {
                return;
            }
            mQuerying = true;
        }

        try {
            QueryInfo info = mQueryInfoMap.get(ryoteiType);

            // A reset requests deletion of the stored rows for every type's current version, then
            // gives this type a fresh version. For example, if getTime() returned 4096 the key
            // would be "1000", and type 1 would get "1000_1".
            if (reset) {
                deleteAllVersions();
                info.version = createPersistentKey() + "_"
                        + ryoteiType;
                onResetQuery(listener, info.version);
            }

            // Callbacks are posted to the main thread in this order: reset, start, then result or
            // failure, then finish.
            onStartQuery(listener, info.version);

            RyoteiSearch result;
            // withTokenFlg picks searchWithParamToken, otherwise search is used; both receive the
            // same parameter map, including displayFrom.
            if (withTokenFlg) {
                result = new RyoteiSearchClient(activity).searchWithParamToken(info.jwsParams);
            } else {
                result = new RyoteiSearchClient(activity).search(info.jwsParams);
            }

            // Rows are written before any result callback is posted, so the listener can read them
            // by version.
            onInsertDB(ryoteiType, result, info.version);

            final String version = info.version;
            // count is the last position this page covers: displayFrom 21 with displayPerPage 20
            // gives 40, even when numberOfResults is only 35.
            final int count = result.displayFrom + result.displayPerPage - 1;
            final int total = result.numberOfResults;
            synchronized (this) {
                // Copies version, count and total into the activity's own map of model QueryInfo
                // objects, which is a different class from the nested one. The map or the entry is
                // created when missing, and the map is written back with setQueryInfoMap.
                if (activity instanceof RPlanListFragment.RPlanRepoListFragmentListener) {
                    RPlanListFragment.RPlanRepoListFragmentListener l = (RPlanListFragment.RPlanRepoListFragmentListener) activity;
                    HashMap<Integer, net.brisavik.android.kankou.model.QueryInfo> queryInfoMap = l.getQueryInfoMap();
                    final int qimKey = l.getQueryInfoMapKey();
                    net.brisavik.android.kankou.model.QueryInfo qi;
                    if (queryInfoMap != null) {
                        qi = queryInfoMap.get(qimKey);
                    } else {
                        queryInfoMap = new HashMap<Integer, net.brisavik.android.kankou.model.QueryInfo>();
                        qi = null;
                    }
                    if (qi == null) {
                        qi = new net.brisavik.android.kankou.model.QueryInfo();
                    }
                    qi.version = version;
                    qi.count = count;
                    qi.total = total;
                    queryInfoMap.put(qimKey, qi);
                    l.setQueryInfoMap(queryInfoMap);
                }
            }

            onResultQuery(listener, version, count, total);

        } catch (JalanRestClient.InvalidAuthException e) {
            // Authentication failures get their own callback; other client errors are reported
            // with a null exception, and Retrofit errors with the exception itself.
            onInvalidAuthFailed(listener);
        } catch (JalanRestClient.JalanRestClientException e) {
            onFailedQuery(listener, null);
        } catch (RetrofitError e) {
            onFailedQuery(listener, e);
        } finally {
            // Runs on every exit once the flag is set, including unexpected exceptions, so a
            // failed search does not leave later searches blocked.
            synchronized (this) {
                onFinishQuery(listener);
                mQuerying = false;
            }
        }

    }

    /**
     * Lets callers check, under the same lock, whether a search is in progress.
     */
    synchronized boolean nowQuerying() {
        return mQuerying;
    }

    /**
     * Requests deletion for each type's stored version; entries without a version are skipped
     * inside deleteOldData.
     */
    private void deleteAllVersions() {
        for (Integer ryoteiType : mQueryInfoMap.keySet()) {
            deleteOldData(mQueryInfoMap.get(ryoteiType).version);
        }
    }

    /**
     * Runs on a background thread through the subclass, so each deletion is queued and the caller
     * does not wait for it.
     */
    @Background
    void deleteOldData(String version) {
        if (version != null) {
            RyoteiSearchDao db = new RyoteiSearchDao(mAppContext, version);
            db.delete();
        }
    }

    /**
     * Each of these methods forwards to the list callback on the main thread and does nothing when
     * the listener is null.
     */
    @UiThread
    void onResetQuery(RPlanRepoListFragmentInterface listener, String version) {
        if (listener != null) {
            listener.onResetQuery(version);
        }
    }

    @UiThread
    void onStartQuery(RPlanRepoListFragmentInterface listener, String version) {
        if (listener != null) {
            listener.onStartQuery(version);
        }
    }

    @UiThread
    void onResultQuery(RPlanRepoListFragmentInterface listener, String version, int count, int total) {
        if (listener != null) {
            listener.onResultQuery(version, count, total);
        }
    }

    @UiThread
    void onFinishQuery(RPlanRepoListFragmentInterface listener) {
        if (listener != null) {
            listener.onFinishQuery();
        }
    }

    @UiThread
    void onFailedQuery(RPlanRepoListFragmentInterface listener, Exception e) {
        if (listener != null) {
            listener.onFailedQuery(e);
        }
    }

    @UiThread
    void onInvalidAuthFailed(RPlanRepoListFragmentInterface listener) {
        if (listener != null) {
            listener.onInvalidAuthException();
        }
    }

    /**
     * Stamps each row with its computed theme and the current version, then inserts the whole page
     * in one bulk call; a null result or an empty list writes nothing.
     */
    private void onInsertDB(int ryoteiType, RyoteiSearch result,
                            String version) {
        if (result != null && result.ryotei != null && result.ryotei.size() > 0) {
            List<ContentValues> valuesList = new ArrayList<ContentValues>();
            for (RyoteiSearch.Ryotei ryotei : result.ryotei) {
                ryotei.theme = RyoteiSearchDao.setTheme(ryotei);
                ryotei.version = version;
                valuesList.add(RyoteiContract.RyoteiSearch.Ryotei.createContentValues(ryotei));
            }
            // info.version is the same value that was passed in as version, since both come from
            // the same entry.
            QueryInfo info = mQueryInfoMap.get(ryoteiType);
            RyoteiSearchDao db = new RyoteiSearchDao(mAppContext, info.version);
            db.bulkInsert(valuesList);
        }
    }

    /**
     * The current time in milliseconds as lowercase hex, used as the base of a version key.
     */
    private String createPersistentKey() {
        return Long.toHexString(new Date().getTime());
    }

}
