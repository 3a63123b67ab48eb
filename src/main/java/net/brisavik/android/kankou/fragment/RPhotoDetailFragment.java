/*
 * Fragment that pages through one cassette's images and lets the user like them. After the views
 * are bound, two loaders start: one reads the cassette row by database id, and one reads the set
 * of liked image ids. When the cassette row arrives, its id and version start a third loader whose
 * cursor feeds the pager adapter. The liked ids are copied into a set on a background thread under
 * this object's lock, which the adapter queries through isImageLiked. A like posts to the server
 * in the background, records the id locally on success and toggles the host's progress indicator.
 */
package net.brisavik.android.kankou.fragment;

import android.content.Context;
import android.database.Cursor;
import android.database.StaleDataException;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;

import java.util.HashSet;
import java.util.Set;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.activity.ProgressBarIndeterminateInterface;
import net.brisavik.android.kankou.adapter.RPhotoDetailPagerAdapter;
import net.brisavik.android.kankou.api.ImageLikeClient;
import net.brisavik.android.kankou.dao.EmptyCursorLoader;
import net.brisavik.android.kankou.dao.ImageLikedDao;
import net.brisavik.android.kankou.dao.RyoteiCassetteDao;
import net.brisavik.android.kankou.dao.RyoteiCassetteImageDao;
import net.brisavik.android.kankou.provider.RyoteiContract;
import net.brisavik.android.kankou.rest.RyoteiCassetteList;
import net.brisavik.android.kankou.ui.dialog.SimpleAlertDialogFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import retrofit.RetrofitError;

@EFragment(R.layout.fragment_r_photo_detail)
public class RPhotoDetailFragment extends Fragment
        implements LoaderManager.LoaderCallbacks<Cursor>, RPhotoDetailPagerAdapter.OnImageLikedListener
{
    private final static String TAG = RPhotoDetailFragment.class.getSimpleName();

    /**
     * Argument keys used by the builder and injectFragmentArguments_; changing them breaks
     * argument delivery.
     */
    public final static String BUNDLE_KEY_CASSETTE_DB_ID = "cassette_db_id";
    public final static String BUNDLE_KEY_SHOW_LIKE_BUTTON = "show_like_button";

    /**
     * Keys inside loader argument bundles, kept apart from the fragment argument keys.
     */
    private final static String LOADER_KEY_CASSETTE_DB_ID = "key_cassette_db_id";
    private final static String LOADER_KEY_CASSETTE_ID = "key_cassette_id";
    private final static String LOADER_KEY_VERSION = "key_version";

    /**
     * Loader ids; onLoadFinished dispatches on them, so each must stay distinct.
     */
    private final static int LOADER_CASSETTE = 1;
    private final static int LOADER_CASSETTE_IMAGE = 2;
    private final static int LOADER_IMAGE_LIKED = 3;

    private static final String DIALOG_TAG_REGISTER_ERROR = "dialog_register_error";

    @ViewById(R.id.viewpager)
    ViewPager mViewPager;

    @FragmentArg(BUNDLE_KEY_CASSETTE_DB_ID)
    long mCassetteDbId;

    @FragmentArg(BUNDLE_KEY_SHOW_LIKE_BUTTON)
    boolean mShowLikeButton;

    private RPhotoDetailPagerAdapter mPagerAdapter;

    /**
     * Guarded by this object's monitor; null means that no liked-id set is available yet or the
     * last read failed.
     */
    private Set<String> mImageLikedInfo;

    /**
     * Kept so onCreateLoader can still build a loader when getActivity returns null.
     */
    private Context mAppContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mAppContext = context.getApplicationContext();
    }

    @AfterViews
    void initAfterViews() {
        // Adapter and listener are set before any loader starts, because onLoadFinished may hand a
        // cursor to the adapter right away.
        mPagerAdapter = new RPhotoDetailPagerAdapter(getActivity(), mShowLikeButton);
        mPagerAdapter.setOnImageLikedListener(this);
        mViewPager.setAdapter(mPagerAdapter);

        Bundle bundle = new Bundle();
        bundle.putLong(LOADER_KEY_CASSETTE_DB_ID, mCassetteDbId);
        getLoaderManager().initLoader(LOADER_CASSETTE, bundle, this);

        // The liked-id loader takes no arguments, since it reads every liked row.
        getLoaderManager().initLoader(LOADER_IMAGE_LIKED, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            switch (id) {
                case LOADER_CASSETTE:
                    long dbId = args.getLong(LOADER_KEY_CASSETTE_DB_ID);
                    return new RyoteiCassetteDao(activity, null).getCursorLoaderByID(dbId);
                case LOADER_CASSETTE_IMAGE:
                    String cassetteId = args.getString(LOADER_KEY_CASSETTE_ID);
                    String version = args.getString(LOADER_KEY_VERSION);
                    return new RyoteiCassetteImageDao(activity, version).getCursorLoaderByCassetteID(cassetteId);
                case LOADER_IMAGE_LIKED:
                    return new ImageLikedDao(activity).getCursorLoader();
            }
        }

        // With no activity, or an unknown id, an EmptyCursorLoader is returned; onLoadFinished
        // ignores it, so nothing downstream runs.
        return new EmptyCursorLoader(mAppContext);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (loader instanceof EmptyCursorLoader) return;

        switch (loader.getId()) {
            case LOADER_CASSETTE:
                // An empty cassette cursor skips this block, so the image loader never starts and
                // the pager keeps no data.
                if (cursor.moveToFirst()) {
                    RyoteiCassetteList.Cassette cassette = RyoteiContract.RyoteiCassetteList.Cassette.loadFromCursor(cursor);
                    LoaderManager loaderManager = getLoaderManager();
                    Bundle bundle = new Bundle();
                    bundle.putString(LOADER_KEY_CASSETTE_ID, cassette.cassetteId);
                    bundle.putString(LOADER_KEY_VERSION, cassette._version);
                    // restartLoader replaces any existing loader with this id, so a later
                    // cassette reload uses the new cassette id and version.
                    loaderManager.restartLoader(LOADER_CASSETTE_IMAGE, bundle, this);
                }
                break;
            case LOADER_CASSETTE_IMAGE:
                // The adapter takes the image cursor as its data source.
                mPagerAdapter.changeCursor(cursor);
                break;
            case LOADER_IMAGE_LIKED:
                createImageLikedInfo(cursor);
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Background
    void createImageLikedInfo(final Cursor cursor) {
        Set<String> imageIds = new HashSet<String>();
        try {
            if (cursor.moveToFirst()) {
                do {
                    // Each row's imageId goes into a fresh set, so duplicate rows collapse to one
                    // entry.
                    imageIds.add(RyoteiContract.ImageLiked.loadFromCursor(cursor).imageId);
                } while (cursor.moveToNext());
            }
        } catch (IllegalStateException | StaleDataException e) {
            // If the cursor is closed or stale mid-read, the set is cleared and no refresh is
            // posted, so isImageLiked reports false for every id until the next successful load.
            synchronized (this) {
                mImageLikedInfo = null;
            }
            return;
        }

        synchronized (this) {
            // The whole set is swapped in at once under the lock, so readers see either the old
            // set or the complete new one.
            mImageLikedInfo = imageIds;
        }

        // The refresh lets visible pages re-query isImageLiked with the new set.
        updateViewPager();
    }

    @UiThread
    void updateViewPager() {
        mPagerAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean isImageLiked(String imageId) {
        synchronized (this) {
            // Example: with loaded ids {a, b}, "a" gives true and "c" gives false; before the
            // first load finishes every id gives false.
            if (mImageLikedInfo == null) return false;
            return mImageLikedInfo.contains(imageId);
        }
    }

    @Background
    @Override
    public void likeImage(String imageId) {
        // An image already in the local set returns at once, with no request sent.
        if (isImageLiked(imageId)) return;

        try {
            showProgress();
            // The id is stored locally only when the server's result string equals Success,
            // ignoring case; any other result changes nothing.
            if (new ImageLikeClient(getActivity()).like(imageId).result.equalsIgnoreCase("Success")) {
                new ImageLikedDao(getActivity()).insert(imageId);
            }
        } catch (RetrofitError e) {
            // A RetrofitError shows an alert only while a fragment manager is available.
            FragmentManager fragmentManager = getFragmentManager();
            if (fragmentManager != null) {
                SimpleAlertDialogFragment.newInstance(R.string.default_post_error_message).show(fragmentManager, DIALOG_TAG_REGISTER_ERROR);
            }
        }
        hideProgress();

    }

    @UiThread
    void showProgress() {
        FragmentActivity activity = getActivity();
        // Only hosts implementing ProgressBarIndeterminateInterface show progress; for any other
        // host, this and hideProgress do nothing.
        if (activity instanceof ProgressBarIndeterminateInterface) {
            ((ProgressBarIndeterminateInterface)activity).setProgressVisibility(true);
        }
    }

    @UiThread
    void hideProgress() {
        FragmentActivity activity = getActivity();
        if (activity instanceof ProgressBarIndeterminateInterface) {
            ((ProgressBarIndeterminateInterface)activity).setProgressVisibility(false);
        }
    }
}
