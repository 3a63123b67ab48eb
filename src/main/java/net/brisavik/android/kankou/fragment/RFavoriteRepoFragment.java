/*
 * Keeps an in-memory set of plan ids the user has favorited, plus a total count, so callers can
 * ask isRepoFavorited and getFavoriteRepoCount, and toggles a favorite through
 * RyoteiFavoriteRegisterClient. Loading runs as a chain: startFavoriteQuery asks the fragment
 * tagged "r_my_favorite_repo_list_api_fragment" for a page, and onResultQuery asks for the next
 * page until the last one, then starts a cursor loader for that version. onLoadFinished keeps the
 * cursor, and createFavoriteRepoInfo reads ids from it off the UI thread. The favorite set is only
 * read and written while holding the lock on this, and writes to the cursor field take the same
 * lock. Changes reach the host activity through onUpdateFavoriteRepoList, and each toggle's
 * outcome reaches an OnSetFavoriteRepoListener.
 */
package net.brisavik.android.kankou.fragment;

import android.content.Context;
import android.database.Cursor;
import android.database.StaleDataException;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import java.util.HashSet;
import java.util.Set;

import net.brisavik.android.kankou.api.JalanRestClient;
import net.brisavik.android.kankou.api.RyoteiFavoriteRegisterClient;
import net.brisavik.android.kankou.dao.EmptyCursorLoader;
import net.brisavik.android.kankou.dao.RyoteiSearchDao;
import net.brisavik.android.kankou.provider.RyoteiContract;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;

import retrofit.RetrofitError;

@EFragment
public class RFavoriteRepoFragment
    extends Fragment
    implements RPlanRepoListFragmentInterface, LoaderManager.LoaderCallbacks<Cursor>
{

    public static final String FRAGMENT_TAG = "r_favorite_repo_fragment";

    /**
     * Key under which onResultQuery hands the query version to onCreateLoader.
     */
    private static final String BUNDLE_KEY_VERSION = "version";

    private static final int LOADER_FAVORITE_REPO = 1;

    /**
     * Application context taken in onAttach and used to build loaders; it is null before the first
     * attach.
     */
    private Context mAppContext;

    private String mRyoteiFavoriteVersion;

    private Cursor mFavoriteRepoCursor;
    /**
     * Total from the latest query result, zero after an auth failure, null before either;
     * setRepoFavorite adjusts it on success.
     */
    private Integer mFavoriteRepoCount;
    /**
     * Null until the cursor has been read successfully, and reset to null when a read fails, so
     * null means not known.
     */
    private Set<String> mFavoriteRepoInfo;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mAppContext = context.getApplicationContext();
    }

    public void startFavoriteQuery(int page) {
        // Does nothing when no fragment has that tag or it is of another type.
        Fragment fragment = getFragmentManager().findFragmentByTag("r_my_favorite_repo_list_api_fragment");
        if (fragment instanceof RMyFavoriteRepoListApiFragment) {
            ((RMyFavoriteRepoListApiFragment) fragment).startQuery(this, page);
        }
    }

    public boolean isRepoFavorited(String planId) {
        synchronized(this) {
            // While the set is null, every id reports as not favorited.
            return (mFavoriteRepoInfo != null) ? mFavoriteRepoInfo.contains(planId) : false;
        }
    }

    public Integer getFavoriteRepoCount() {
        return mFavoriteRepoCount;
    }

    public interface OnSetFavoriteRepoListener {
        void onSuccessRepoFavorited(String repoId, boolean isFavorite);
        void onFailedRepoFavorited(JalanRestClient.RyoteiResults result);
        void onFailedRepoFavorited(Exception e);
        void onInvalidAuthRepoFavorited();
        void onFailedRestClientRepoFavorited(JalanRestClient.JalanRestClientException e);
    }

    /**
     * Runs off the UI thread and does nothing once the fragment is detached; every listener
     * callback is posted back to the UI thread.
     */
    @Background
    public void setRepoFavorite(String repoId, boolean isFavorite, OnSetFavoriteRepoListener listener) {
        FragmentActivity parent = getActivity();

        if (parent != null) {
            try {
                JalanRestClient.RyoteiResults ryoteiResults = new RyoteiFavoriteRegisterClient(parent).register(repoId, isFavorite ? RyoteiFavoriteRegisterClient.MODE_FAVORITE : RyoteiFavoriteRegisterClient.MODE_DELETE);
                // Only a result equal to "Success", ignoring case, counts as success; a null
                // response or any other result goes to the failure callback.
                if (ryoteiResults != null && ryoteiResults.result != null && ryoteiResults.result.equalsIgnoreCase("Success")) {
                    if (isFavorite == true) {
                        synchronized(this) {
                            // The count rises only when the id was newly added, so favoriting the
                            // same id twice counts once; if the set is not loaded yet, neither
                            // changes.
                            if (mFavoriteRepoInfo != null && mFavoriteRepoInfo.add(repoId) && mFavoriteRepoCount != null) {
                                mFavoriteRepoCount ++;
                            }
                        }
                    } else {
                        synchronized(this) {
                            if (mFavoriteRepoInfo != null && mFavoriteRepoInfo.remove(repoId)) {
                                // The count is only lowered for an id that was in the set, and
                                // never drops below zero.
                                if (mFavoriteRepoCount != null && mFavoriteRepoCount > 0) {
                                    mFavoriteRepoCount --;
                                }
                            }
                        }
                    }
                    onSuccessRepoFavorited(listener, repoId, isFavorite);
                } else {
                    onFailedRepoFavorited(listener, ryoteiResults);
                }
                // The host is told after both a success and a server-reported failure, but not
                // when one of the exceptions below is caught.
                onUpdateFavoriteRepoList();
            } catch (JalanRestClient.InvalidAuthException e) {
                onInvalidAuthRepoFavorited(listener);
            } catch (JalanRestClient.JalanRestClientException e) {
                onFailedRestClientRepoFavorited(listener, e);
            } catch (RetrofitError e) {
                // Retrofit errors go to the Exception overload, unlike client errors, which have
                // their own callback.
                onFailedRepoFavorited(listener, e);
            }
        }
    }

    /**
     * The listener forwarders below all skip a null listener, so callers may pass null when they
     * don't need the outcome.
     */
    @UiThread
    void onSuccessRepoFavorited(OnSetFavoriteRepoListener listener, String repoId, boolean isFavorite) {
        if (listener != null) {
            listener.onSuccessRepoFavorited(repoId, isFavorite);
        }
    }

    @UiThread
    void onFailedRestClientRepoFavorited(OnSetFavoriteRepoListener listener, JalanRestClient.JalanRestClientException e) {
        if (listener != null) {
            listener.onFailedRestClientRepoFavorited(e);
        }
    }

    @UiThread
    void onFailedRepoFavorited(OnSetFavoriteRepoListener listener, JalanRestClient.RyoteiResults result) {
        if (listener != null) {
            listener.onFailedRepoFavorited(result);
        }
    }

    @UiThread
    void onFailedRepoFavorited(OnSetFavoriteRepoListener listener, Exception e) {
        if (listener != null) {
            listener.onFailedRepoFavorited(e);
        }
    }

    @UiThread
    void onInvalidAuthRepoFavorited(OnSetFavoriteRepoListener listener) {
        if (listener != null) {
            listener.onInvalidAuthRepoFavorited();
        }
    }

    @Override
    public void onStartQuery(String version) {
    }

    @Override
    public void onFailedQuery(Exception e) {
    }

    /**
     * On auth failure the count becomes 0 and the host is told; the favorite set is left
     * unchanged.
     */
    @Override
    public void onInvalidAuthException() {
        if (getActivity() != null) {
            mFavoriteRepoCount = 0;
            onUpdateFavoriteRepoList();
        }
    }

    @Override
    public void onResetQuery(String version) {
        mRyoteiFavoriteVersion = version;
    }

    /**
     * The next page is requested while page is below countAll; with countAll 3, pages 1 and 2 each
     * request the next page, and page 3 starts the loader.
     */
    @Override
    public void onResultQuery(String version, int page, int countAll) {
        if (getActivity() != null) {
            mFavoriteRepoCount = countAll;

            if (page < countAll) {
                startFavoriteQuery(page + 1);
            } else {
                Bundle bundle = new Bundle();
                bundle.putString(BUNDLE_KEY_VERSION, version);
                // initLoader reuses an existing loader with this id, in which case the new bundle
                // and its version are not used.
                getLoaderManager().initLoader(LOADER_FAVORITE_REPO, bundle, this);
            }
        }
    }

    @Override
    public void onFinishQuery() {
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        // A detached fragment or an unknown id gets an EmptyCursorLoader, whose results
        // onLoadFinished ignores.
        if (getActivity() != null) {
            switch (id) {
                case LOADER_FAVORITE_REPO:
                    return new RyoteiSearchDao(mAppContext, bundle.getString(BUNDLE_KEY_VERSION)).getCursorLoader();
            }
        }
        return new EmptyCursorLoader(mAppContext);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (loader instanceof EmptyCursorLoader) {
            return;
        }

        switch (loader.getId()) {
            case LOADER_FAVORITE_REPO:
                // A cursor is taken only when it is new and its row count equals the last reported
                // total; with a total of 5, a 4-row cursor is skipped and the set stays as it was.
                if (mFavoriteRepoCursor != cursor && cursor.getCount() == mFavoriteRepoCount) {
                    synchronized(this) {
                        mFavoriteRepoCursor = cursor;
                    }
                    createFavoriteRepoInfo();
                }
                break;

        }
    }

    /**
     * Runs off the UI thread. The set is rebuilt while holding the lock, so isRepoFavorited never
     * sees a half-built set.
     */
    @Background
    void createFavoriteRepoInfo() {
        try {
            Set<String> favorites = new HashSet<>();

            synchronized(this) {
                // With no cursor, or a closed one, the set becomes null and the host is not
                // notified.
                if (mFavoriteRepoCursor == null || mFavoriteRepoCursor.isClosed()) {
                    mFavoriteRepoInfo = null;
                    return;
                }

                try {
                    // Reading continues from the cursor's current position.
                    while(mFavoriteRepoCursor.moveToNext()) {
                        net.brisavik.android.kankou.rest.RyoteiFavoriteList.RyoteiFavorite favorite = RyoteiContract.RyoteiFavoriteList.RyoteiFavorite.loadFromCursor(mFavoriteRepoCursor);
                        favorites.add(favorite.ryoteiId);
                    }
                } catch(IllegalStateException | StaleDataException e) {
                    mFavoriteRepoInfo = null;
                    return;
                }

                // An empty read replaces the set only when none exists yet; an existing set is
                // kept rather than emptied.
                if (mFavoriteRepoInfo != null && favorites.size() == 0) {
                    // keep the current set
                } else {
                    mFavoriteRepoInfo = favorites;
                }
            }
            // The host is notified outside the lock.
            onUpdateFavoriteRepoList();
        } catch (StaleDataException e) {
            // ignore
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId()) {
            case LOADER_FAVORITE_REPO:
                synchronized(this) {
                    // The reset cursor is dropped so it isn't read again; the favorite set built
                    // from it stays.
                    mFavoriteRepoCursor = null;
                }
                break;
        }
    }

    /**
     * Implemented by the host activity to learn that the favorite set or count changed.
     */
    public interface RFavoriteRepoFragmentListener {
        void onUpdateFavoriteRepoList();
    }

    @UiThread
    void onUpdateFavoriteRepoList() {
        FragmentActivity parent = getActivity();
        // Hosts that don't implement the listener are skipped.
        if (parent instanceof RFavoriteRepoFragmentListener) {
            ((RFavoriteRepoFragmentListener)parent).onUpdateFavoriteRepoList();
        }
    }
}
