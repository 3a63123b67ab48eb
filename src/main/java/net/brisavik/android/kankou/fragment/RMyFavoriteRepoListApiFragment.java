/*
 * Fetches favourite plans page by page from a REST client on a background thread and stores each
 * page in a local database under a query version. The first page deletes the rows of earlier
 * versions and starts a new version; later pages reuse the stored version, so their rows
 * accumulate with the first page. Progress is reported to an RPlanRepoListFragmentInterface on the
 * UI thread, and the version, loaded count and total are also copied into the activity's query
 * map. The mQuerying flag, guarded by this object's lock, allows only one search at a time.
 */
package net.brisavik.android.kankou.fragment;

import android.content.ContentValues;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.brisavik.android.kankou.api.JalanRestClient;
import net.brisavik.android.kankou.api.RyoteiFavoriteListClient;
import net.brisavik.android.kankou.dao.RyoteiSearchDao;
import net.brisavik.android.kankou.provider.RyoteiContract;
import net.brisavik.android.kankou.rest.RyoteiFavoriteList;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.UiThread;

import retrofit.RetrofitError;

@EFragment
public class RMyFavoriteRepoListApiFragment extends Fragment {
    public static final String FRAGMENT_TAG = "r_my_favorite_repo_list_api_fragment";
    Context mAppContext;
    /**
     * True while searchRyoteiList is running; it is read and written only under synchronized
     * (this).
     */
    private boolean mQuerying;

    /**
     * Only key 0 is used. The map is saved with the instance state, so the current version
     * survives recreation of the fragment.
     */
    @InstanceState HashMap<Integer, QueryInfo> mQueryInfoMap = new HashMap<>();

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        mAppContext = context.getApplicationContext();
    }

    public void startQuery(RPlanRepoListFragmentInterface rprlfi, int displayFrom) {
        HashMap<String, String> params = new HashMap<>();
        // Pages hold 20 rows; displayFrom is the 1-based index of the first row requested.
        params.put("displayPerPage", "20");
        params.put("displayFrom", String.valueOf(displayFrom));
        QueryInfo queryInfo = new QueryInfo();
        queryInfo.jwsParams = params;
        QueryInfo previous = mQueryInfoMap.get(0);
        // Later pages keep the previous version, so for example displayFrom 21 appends under the
        // version set by page 1. displayFrom 1 leaves version null, and searchRyoteiList then sets
        // a new one.
        if (displayFrom != 1 && previous != null) {
            queryInfo.version = previous.version;
        }

        mQueryInfoMap.put(0, queryInfo);
        searchRyoteiList(rprlfi, displayFrom == 1);
    }

    @Background
    void searchRyoteiList(RPlanRepoListFragmentInterface rprlfi, boolean first) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        synchronized (this) {
            // A search started while another is running returns here without calling any
            // callbacks.
            if (mQuerying) {
                return;
            }
            mQuerying = true;
        }

        try {
            QueryInfo queryInfo = mQueryInfoMap.get(0);
            if (first) {
                // 古いデータを削除する
                deleteAllVersions();

                queryInfo.version = createPersistentKey();
                onResetQuery(rprlfi, queryInfo.version);
            }
            onStartQuery(rprlfi, queryInfo.version);

            RyoteiFavoriteListClient client = new RyoteiFavoriteListClient(activity);
            RyoteiFavoriteList resp = client.search(queryInfo.jwsParams);

            onInsertDB(resp, queryInfo.version);

            String version = queryInfo.version;
            // The count is the index of the last row on this page. For example, displayFrom 21
            // with displayPerPage 20 gives 40.
            int count = resp.displayFrom + resp.displayPerPage - 1;
            int total = resp.numberOfResults;
            synchronized (this) {
                if (activity instanceof RMyFavoriteRepoListApiFragment.RMyFavoriteRepoListApiListener) {
                    RMyFavoriteRepoListApiFragment.RMyFavoriteRepoListApiListener listener = (RMyFavoriteRepoListApiFragment.RMyFavoriteRepoListApiListener) activity;

                    // The activity's copy is created when missing and is always written back
                    // through setQueryInfoMap, including when it was newly created.
                    HashMap<Integer, net.brisavik.android.kankou.model.QueryInfo> queryInfoMap = listener.getQueryInfoMap();
                    net.brisavik.android.kankou.model.QueryInfo queryInfo1;
                    if (queryInfoMap != null) {
                        queryInfo1 = queryInfoMap.get(0);
                    } else {
                        queryInfoMap = new HashMap<>();
                        queryInfo1 = null;
                    }
                    if (queryInfo1 == null) {
                        queryInfo1 = new net.brisavik.android.kankou.model.QueryInfo();
                    }

                    queryInfo1.version = version;
                    queryInfo1.count = count;
                    queryInfo1.total = total;
                    queryInfoMap.put(0, queryInfo1);
                    listener.setQueryInfoMap(queryInfoMap);
                }
            }

            onResultQuery(rprlfi, queryInfo.version, resp.displayFrom + resp.displayPerPage - 1, resp.numberOfResults);
        } catch (final RetrofitError e) {
            onFailedQuery(rprlfi, e);
        } catch (JalanRestClient.InvalidAuthException e) {
            onInvalidAuthFailed(rprlfi);
        } catch (JalanRestClient.JalanRestClientException e) {
            onFailedQuery(rprlfi, e);
        } finally {
            // Runs on success and on each handled failure, so the list is always refreshed and the
            // next search is allowed.
            synchronized (this) {
                onFinishQuery(rprlfi);
                mQuerying = false;
            }
        }
    }

    synchronized boolean nowQuerying() {
        return mQuerying;
    }

    private void deleteAllVersions() {
        Iterator<Integer> it = mQueryInfoMap.keySet().iterator();
        while (it.hasNext()) {
            int key = it.next();
            QueryInfo queryInfo = mQueryInfoMap.get(key);
            // Each deletion is queued as its own background task, so this loop returns before the
            // rows are gone.
            deleteOldData(queryInfo.version);
        }
    }

    @Background
    void deleteOldData(String oldVersion) {
        if (oldVersion != null) {
            new RyoteiSearchDao(mAppContext, oldVersion).delete();
        }
    }

    @UiThread
    void onResetQuery(RPlanRepoListFragmentInterface rprlfi, String version) {
        // Each UI callback below is posted to the main thread and skipped when no listener was
        // given.
        if (rprlfi != null) {
            rprlfi.onResetQuery(version);
        }
    }

    @UiThread
    void onStartQuery(RPlanRepoListFragmentInterface rprlfi, String version) {
        if (rprlfi != null) {
            rprlfi.onStartQuery(version);
        }
    }

    @UiThread
    void onResultQuery(RPlanRepoListFragmentInterface rprlfi, String version, int count, int total) {
        if (rprlfi != null) {
            rprlfi.onResultQuery(version, count, total);
        }
    }

    @UiThread
    void onFinishQuery(RPlanRepoListFragmentInterface rprlfi) {
        if (rprlfi != null) {
            rprlfi.onFinishQuery();
        }
    }

    @UiThread
    void onFailedQuery(RPlanRepoListFragmentInterface rprlfi, Exception e) {
        if (rprlfi != null) {
            rprlfi.onFailedQuery(e);
        }
    }

    @UiThread
    void onInvalidAuthFailed(RPlanRepoListFragmentInterface rprlfi) {
        if (rprlfi != null) {
            rprlfi.onInvalidAuthException();
        }
    }

    private void onInsertDB(RyoteiFavoriteList resp, String version) {
        if (resp == null || resp.ryotei == null) {
            // データなし
            return;
        }

        List<ContentValues> cvList = new ArrayList<>();
        for (RyoteiFavoriteList.RyoteiFavorite ryotei : resp.ryotei) {
            // テーマをカンマ区切りで連結する
            if (ryotei.themes != null) {
                StringBuilder sb = new StringBuilder();
                for (RyoteiFavoriteList.Theme theme : ryotei.themes) {
                    sb.append(theme.theme);
                    sb.append(",");
                }
                if (sb.length() > 0) {
                    ryotei.theme = sb.toString().substring(0, sb.toString().length() - 1);
                }
            }
            // Each row is tagged with the version so that it can be loaded or deleted by version.
            ryotei.version = version;
            ContentValues cv = RyoteiContract.RyoteiFavoriteList.RyoteiFavorite.createContentValues(ryotei);
            cvList.add(cv);
        }

        // Rows are inserted under the version of the query that fetched them.
        new RyoteiSearchDao(mAppContext, version).bulkInsert(cvList);
    }

    /**
     * 重複しない値を生成
     */
    private String createPersistentKey() {
        // The current time in milliseconds, written in hexadecimal; for example, 255 ms gives
        // "ff".
        return Long.toHexString(new Date().getTime());
    }

    /**
     * Holds the version and request parameters for one query; it is Parcelable so that
     * mQueryInfoMap can be saved with the instance state.
     */
    static class QueryInfo implements Parcelable {
        String version;
        HashMap<String, String> jwsParams;

        QueryInfo() {
        }

        QueryInfo(Parcel in) {
            // The fields are read in the same order writeToParcel writes them: the version first,
            // then the parameter map.
            version = in.readString();
            jwsParams = (HashMap<String, String>) in.readSerializable();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(version);
            dest.writeSerializable(jwsParams);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Parcelable.Creator CREATOR = new Parcelable.Creator<QueryInfo>() {
            @Override
            public QueryInfo createFromParcel(Parcel in) {
                return new QueryInfo(in);
            }

            @Override
            public QueryInfo[] newArray(int size) {
                return new QueryInfo[size];
            }
        };
    }

    /**
     * Lets the activity keep its own record of the version, loaded count and total of the latest
     * page.
     */
    public interface RMyFavoriteRepoListApiListener {
        HashMap<Integer, net.brisavik.android.kankou.model.QueryInfo> getQueryInfoMap();
        void setQueryInfoMap(HashMap<Integer, net.brisavik.android.kankou.model.QueryInfo> queryInfoHashMap);
    }
}
