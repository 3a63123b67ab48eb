/*
 * Shows one ryotei of type PLAN or REPO as a header row followed by its cassettes, and lets the
 * user add, edit, reorder and delete cassettes and publish or unpublish a REPO. The ryotei is
 * fetched over REST on a background thread, stored under a version key, and read back through
 * loaders. The cassette list is fetched by a sibling RVisitOrderFragment, found by the tag
 * "fragment_fetch_visit_order", which calls back into this fragment as it writes version-keyed
 * tables. Three WaitForSignals objects join these asynchronous inputs: one builds the header, one
 * sets up the publish and preview footer, and one hands all three cassette cursors to the adapter
 * together. A photo cassette goes through resize, compress, a copy into the cache directory and an
 * insert request, in that order.
 */
package net.brisavik.android.kankou.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.brisavik.android.kankou.DebugLog;
import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.activity.AbstractBaseActivity;
import net.brisavik.android.kankou.activity.HotelDetailActivity;
import net.brisavik.android.kankou.activity.ProgressBarIndeterminateInterface;
import net.brisavik.android.kankou.activity.RCassetteEditActivity_;
import net.brisavik.android.kankou.activity.RMyPlanRepoSummaryEditActivity_;
import net.brisavik.android.kankou.activity.RPhotoDetailActivity_;
import net.brisavik.android.kankou.activity.RRepoPreviewActivity_;
import net.brisavik.android.kankou.activity.RSpotSearchActivity_;
import net.brisavik.android.kankou.activity.SpotEventDetailActivity;
import net.brisavik.android.kankou.adapter.RPlanListAdapter;
import net.brisavik.android.kankou.adapter.RPlanRepoEditRecyclerAdapter;
import net.brisavik.android.kankou.adapter.RPlanRepoEditRecyclerAdapterListener;
import net.brisavik.android.kankou.adapter.RRepoListAdapter;
import net.brisavik.android.kankou.api.JalanRestClient;
import net.brisavik.android.kankou.api.RMasterInfoClient;
import net.brisavik.android.kankou.api.RyoteiRegisterClient;
import net.brisavik.android.kankou.api.RyoteiSearchClient;
import net.brisavik.android.kankou.dao.EmptyCursorLoader;
import net.brisavik.android.kankou.dao.RMasterInfoDao;
import net.brisavik.android.kankou.dao.RyoteiCassetteContentsDao;
import net.brisavik.android.kankou.dao.RyoteiCassetteDao;
import net.brisavik.android.kankou.dao.RyoteiCassetteImageDao;
import net.brisavik.android.kankou.dao.RyoteiSearchDao;
import net.brisavik.android.kankou.model.SpotEventId;
import net.brisavik.android.kankou.provider.RyoteiContract;
import net.brisavik.android.kankou.rest.DetailType;
import net.brisavik.android.kankou.rest.RyoteiCassetteList;
import net.brisavik.android.kankou.rest.RyoteiCassetteRegister;
import net.brisavik.android.kankou.rest.RyoteiRegister;
import net.brisavik.android.kankou.rest.RyoteiSearch;
import net.brisavik.android.kankou.task.ImageCompressAsyncTask;
import net.brisavik.android.kankou.task.ImageResizeAsyncTask;
import net.brisavik.android.kankou.ui.DragDropItemDecoration;
import net.brisavik.android.kankou.ui.PinnedHeaderItemDecoration;
import net.brisavik.android.kankou.ui.dialog.OkCancelAlertDialogFragment;
import net.brisavik.android.kankou.ui.dialog.PublishRepoDialogFragment;
import net.brisavik.android.kankou.ui.dialog.PublishRepoDialogFragment_;
import net.brisavik.android.kankou.ui.dialog.SimpleAlertDialogFragment;
import net.brisavik.android.kankou.util.RyoteiSearchUtil;
import net.brisavik.android.kankou.util.WaitForSignals;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import retrofit.RetrofitError;

@EFragment(R.layout.fragment_r_plan_repo_edit)
public class RPlanRepoEditFragment extends Fragment
        implements RVisitOrderFragment.RCassetteListApiFragmentListener,
        LoaderManager.LoaderCallbacks<Cursor>,
        RPlanRepoEditRecyclerAdapterListener,
        ImageResizeAsyncTask.ImageResizeFinishedListener,
        ImageCompressAsyncTask.ImageCompressAsyncTaskListener,
        RPlanRepoRegisterApiFragment.RPlanRepoRegisterApiFragmentListener,
        OkCancelAlertDialogFragment.OkCancelAlertDialogFragmentListener,
        RVisitOrderFragment.RCassetteRegisterApiFragmentListener,
        PublishRepoDialogFragment.PublishRepoDialogFragmentListener,
        SimpleAlertDialogFragment.SimpleAlertDialogFragmentListener {

    private static final String TAG = RPlanRepoEditFragment.class.getSimpleName();

    /**
     * Used both as a loader argument key, holding the table version a DAO should read, and as an
     * extra key on the preview intent.
     */
    private static final String BUNDLE_KEY_RYOTEI_ID = "key_ryotei_id";
    private static final String BUNDLE_KEY_VERSION = "key_version";
    private static final String DIALOG_TAG_ERROR_REMOVE_REPO = "dialog_error_remove_repo";
    private static final String DIALOG_TAG_REGISTER_ERROR = "dialog_register_error";
    private static final String DIALOG_TAG_TO_DELETE = "dialog_to_delete";
    private static final String DIALOG_TAG_TO_DELETE_RYOTEI = "dialog_to_delete_ryotei";
    private static final String DIALOG_TAG_RYOTEI_REGISTER_ERROR = "dialog_ryotei_register_error";
    private static final String DIALOG_TAG_RYOTEI_REGISTER_SUCCEED = "dialog_ryotei_register_succeed";
    private static final String DIALOG_TAG_ERROR_PUBLISH_REPO = "dialog_error_publish_repo";
    private static final String DIALOG_TAG_CONFIRM_PUBLISH_REPO = "dialog_confirm_publish_repo";
    /**
     * Every compress run writes under this same name, so onImageCompressFinished copies the result
     * to a uniquely named temp file before its path is queued for upload.
     */
    private static final String COMPRESS_IMAGE_FILENAME = "cassette.jpeg";

    public static final String BUNDLE_KEY_IS_EDITABLE = "key_is_editable";
    public static final String BUNDLE_KEY_IS_PREVIEW = "key_is_preview";
    public static final String BUNDLE_KEY_SHOW_DELETE = "key_show_delete";
    public static final String BUNDLE_KEY_SHOW_CONVERT_TO_PLAN = "key_show_convert_to_plan";
    public static final String BUNDLE_KEY_SHOW_REPO_FAVORITE = "key_show_repo_favorite";
    public static final String BUNDLE_KEY_ISH_SHOW_SUMMARY = "key_is_show_summary";
    public static final String BUNDLE_KEY_USE_AUTH_TOKEN = "key_use_auth_token";

    /**
     * The host activity implements this. Most entry points check for it with instanceof and do
     * nothing when it is missing, so a host without it gets a fragment that never loads.
     */
    public interface RPlanRepoEditFragmentListener {
        String getRyoteiId();

        void setRyoteiId(String ryoteiId);

        int getRyoteiType();

        /**
         * An empty value here makes onResume use createPersistentKey instead, and makes
         * requestRyotei insert the fetched ryotei into the local table under that new key.
         */
        String getStoredVersion();

        String createPersistentKey();

        List<SpotEventId> getAddSpots();
    }

    /**
     * Hosts implementing this are told that something changed after a create, an edit, a preview,
     * or a publish or unpublish dialog closes.
     */
    public interface RPlanRepoCassetteEditListener {
        void setCassetteEditted(boolean cassetteEditted);
    }

    /**
     * Login request codes. In onActivityResult a RESULT_CANCELED for any of them finishes the host
     * activity. An OK result for publish, unpublish or remove re-runs that action.
     */
    private static final int REQUEST_LOGIN_TO_CASSETTE_LIST = 1;
    private static final int REQUEST_LOGIN_TO_RYOTEI_SEARCH = 2;
    private static final int REQUEST_LOGIN_TO_RYOTEI_PUBLISH = 3;
    private static final int REQUEST_LOGIN_TO_REMOVE_RYOTEI = 4;
    private static final int REQUEST_LOGIN_TO_RYOTEI_UNPUBLISH = 5;
    private static final int REQUEST_CASSETTE_ADD_BY_SPOT = 11;
    private static final int REQUEST_CASSETTE_ADD_BY_PHOTO = 12;
    private static final int REQUEST_CASSETTE_ADD_BY_MEMO = 13;
    private static final int REQUEST_CASSETTE_EDIT = 21;
    private static final int REQUEST_CASSETTE_ORIGINAL_SPOT_EDIT = 22;
    private static final int REQUEST_PREVIEW_REPO = 71;
    private static final int REQUEST_INSERT_FAVORITE_SPOTS = 63;

    /**
     * Loader ids shared by onCreateLoader, onLoadFinished and onLoaderReset. The three cassette
     * loaders are always restarted together with the same version argument.
     */
    private static final int LOADER_RYOTEI = 1;
    private static final int LOADER_CASSETTE = 2;
    private static final int LOADER_CASSETTE_CONTENTS = 3;
    private static final int LOADER_CASSETTE_IMAGES = 4;
    private static final int LOADER_R_MASTER = 5;

    private static final int REQUEST_CREATE_RYOTEI = 41;
    private static final int REQUEST_EDIT_RYOTEI = 42;
    private static final int REQUEST_GALLERY = 51;
    private static final int REQUEST_GALLERY_OPEN_DOCUMENT = 52;
    /**
     * Injected by the generated subclass once the layout is inflated. They are null before
     * initAfterViews runs.
     */
    @ViewById(android.R.id.empty)
    View mLayoutEmpty;
    @ViewById(R.id.list_container)
    View mListContainer;
    @ViewById(R.id.progress)
    View mProgressContainer;
    @ViewById(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @ViewById(R.id.button_retry)
    Button mRetryButton;

    @ViewById(R.id.layout_preview_repo)
    View mLayoutPreviewRepo;
    @ViewById(R.id.button_preview_repo)
    Button mButtonPreviewRepo;
    @ViewById(R.id.layout_publish_repo)
    View mLayoutPublishRepo;
    @ViewById(R.id.button_publish_repo)
    Button mButtonPublishRepo;
    @ViewById(R.id.layout_unpublish_repo)
    View mLayoutUnpublishRepo;
    @ViewById(R.id.button_unpublish_repo)
    Button mButtonUnpublishRepo;

    /**
     * Set only when the ryotei loader delivers a row. Click handlers, the footer and delete or
     * publish paths read its fields directly, so they rely on that load having happened first.
     */
    private RyoteiSearch.Ryotei mRyotei;
    /**
     * Request codes passed to RVisitOrderFragment. onSuccessCassetteRegister reacts only to
     * REQUEST_INSERT_IMAGE and REQUEST_INSERT_FAVORITE_SPOTS.
     */
    private static final int REQUEST_DELETE_CASSETTE = 62;
    private static final int REQUEST_UPDATE_CASSETTE_ORDER = 64;
    private static final int REQUEST_INSERT_IMAGE = 61;

    private static final int REQUEST_SPOT_DETAIL = 31;
    private static final int REQUEST_EVENT_DETAIL = 32;
    private static final int REQUEST_HOTEL_DETAIL = 33;

    /**
     * Set as the register API fragment's target request code. onInvalidAuth maps 73 to the
     * unpublish login and anything else to the publish login, and onSaveFinished picks the success
     * message from it.
     */
    private static final int REQUEST_PUBLISH_RYOTEI = 72;
    private static final int REQUEST_UNPUBLISH_RYOTEI = 73;

    /**
     * Target request codes for the success alert. onDismiss reads them to decide whether to finish
     * the activity.
     */
    private static final int DIALOG_PUBLISH_SUCCEED = 3;

    private static final int DIALOG_UNPUBLISH_SUCCEED = 4;

    private static final int REQUEST_DIALOG_CONFIRM_PUBLISH_REPO = 74;

    @FragmentArg(BUNDLE_KEY_ISH_SHOW_SUMMARY)
    boolean mIsShowSummary;

    @FragmentArg(BUNDLE_KEY_IS_EDITABLE)
    boolean mIsEditable;

    @FragmentArg(BUNDLE_KEY_IS_PREVIEW)
    boolean mIsPreview;

    @FragmentArg(BUNDLE_KEY_SHOW_DELETE)
    boolean mShowDelete;

    @FragmentArg(BUNDLE_KEY_SHOW_CONVERT_TO_PLAN)
    boolean mShowConvertToPlan;

    @FragmentArg(BUNDLE_KEY_SHOW_REPO_FAVORITE)
    boolean mShowRepoFavorite;

    @FragmentArg(BUNDLE_KEY_USE_AUTH_TOKEN)
    boolean mUseAuthToken;

    private RPlanListAdapter mPlanAdapter;
    private RRepoListAdapter mRepoAdapter;

    /**
     * Taken from the loaded ryotei. updateRyoteiDb writes it back when the server's register
     * response has no image URL, so the stored image is not blanked.
     */
    @InstanceState
    String mImgUrlXl;

    /**
     * Stored when the delete menu item is chosen and read in onPositiveClick after the user
     * confirms. Keeping it in instance state lets the confirm still work if the fragment is
     * recreated while the dialog is open.
     */
    @InstanceState
    String mDeleteCassetteId;

    @InstanceState
    boolean mSpotAddSucceed;

    /**
     * Version of the cassette tables the three cassette loaders currently read.
     * restartCassetteLoader compares against it, and onResetQuery deletes the tables stored under
     * it.
     */
    @InstanceState
    String mVersion;

    /**
     * Version key for the ryotei table. onResume sets it from the host's stored version or a new
     * persistent key, and it is passed to the ryotei loader, the DAO insert and the summary
     * screens.
     */
    @InstanceState
    String mRyoteiVersion;

    /**
     * Signal ids. The header gate waits on 2, 3 and 4; the footer gate on 1 and 2; the cassette
     * gate on 7, 8, 9, 10, 11 and 12; and the image registration gate on 5 and 6.
     */
    private static final int SIGNAL_INITIAL_VIEWS = 1;
    private static final int SIGNAL_RYOTEI = 2;
    private static final int SIGNAL_R_MASTER_INFO = 3;
    private static final int SIGNAL_PLAN_REPO_ADAPTER = 4;
    private static final int SIGNAL_COMPRESS_IMAGE = 5;
    private static final int SIGNAL_CASSETTE_LIST = 6;
    private static final int SIGNAL_R_PLAN_REPO_ADAPTER = 7;
    private static final int SIGNAL_CASSETTE_CURSOR = 8;
    private static final int SIGNAL_CONTENTS_CURSOR = 9;
    private static final int SIGNAL_IMAGES_CURSOR = 10;
    private static final int SIGNAL_RESULT_COUNT = 11;
    private static final int SIGNAL_INSERT_IMAGE = 12;

    private static final int DIALOG_TO_DELETE = 1;
    private static final int DIALOG_TO_DELETE_RYOTEI = 2;

    /**
     * Cassette count reported by the sibling fragment and lowered by onUpdateDBCassetteRegister.
     * The publish button requires at least 3.
     */
    private int mDispCasseteCount;
    /**
     * Visit date chosen in the add popup for a photo cassette. It is read later, when the
     * registration gate sends the insert.
     */
    private String mVisitDateToAdd;

    private RPlanRepoEditRecyclerAdapter mPlanRepoEditAdapter;
    private Context mAppContext;

    /**
     * onActivityResult runs before onResume, so a gallery result sets this first. onResume then
     * skips signalling SIGNAL_INSERT_IMAGE, and the cassette gate waits until the insert request
     * reports success, failure or invalid auth.
     */
    private boolean mIsStartOnPreResizeImage = false;
    /**
     * -1 is passed to the adapter until the sibling reports a row count. onResetQuery and
     * onLoaderReset return it to -1.
     */
    private int mNumRows = -1;

    /**
     * Lets goLogin start at most one login between resumes. onResume clears it.
     */
    private boolean mStartLogin;

    private ImageResizeAsyncTask mImageResizeTask;
    private ImageCompressAsyncTask mImageCompressTask;
    /**
     * A new instance is made for each picked image in resizeImage. Its call() sets this back to
     * null, after which onUpdateDBQuery stops signalling it.
     */
    RegisterImageWaitForSingals mRegisterImage = null;

    private PinnedHeaderItemDecoration mPinnedHeaderItemDecoration;
    /**
     * Registered both as an item decoration and as a touch listener in onActivityCreated, and
     * started by onCassetteLongClick.
     */
    private final DragDropItemDecoration mDragDropItemDecoration = new DragDropItemDecoration();

    /**
     * Joins the two inputs a photo insert needs: the compressed temp file, signalled from
     * onImageCompressFinished, and a fresh cassette list, signalled from onUpdateDBQuery.
     */
    class RegisterImageWaitForSingals extends WaitForSignals {

        private String mTempImagePath;

        public RegisterImageWaitForSingals() {
            super(new int[]{SIGNAL_COMPRESS_IMAGE, SIGNAL_CASSETTE_LIST});
        }

        public void setTempImagePath(String tempImagePath) {
            mTempImagePath = tempImagePath;
        }

        /**
         * Sends a one-element path list together with the visit date chosen in the popup. The
         * field is cleared even when the sibling fragment is not found, in which case no insert is
         * sent.
         */
        @Override
        public Void call() {
            FragmentManager fm = getFragmentManager();
            if (fm != null) {
                Fragment fragment = fm.findFragmentByTag("fragment_fetch_visit_order");
                if (fragment instanceof RVisitOrderFragment) {
                    RVisitOrderFragment visitOrderFragment = (RVisitOrderFragment) fragment;
                    List<String> imgList = new ArrayList<>();
                    imgList.add(mTempImagePath);
                    visitOrderFragment.insertImageList(RPlanRepoEditFragment.this, REQUEST_INSERT_IMAGE, mRyotei.ryoteiId, mVisitDateToAdd, imgList);
                }
            }
            mRegisterImage = null;
            return super.call();
        }
    }

    /**
     * Builds the ryotei header once master data, the ryotei cursor and the adapter are all
     * present. The three maps are only needed for REPO headers.
     */
    class RyoteiHeaderWaitForSignals extends WaitForSignals {
        protected Cursor mRyoteiCursor;
        private Map<String, String> mThemeMap;
        private Map<String, String> mCompanionMap;
        private Map<String, String> mCompanionCountMap;

        public RyoteiHeaderWaitForSignals() {
            super(new int[]{SIGNAL_R_MASTER_INFO, SIGNAL_RYOTEI, SIGNAL_PLAN_REPO_ADAPTER});
        }

        public void setRyoteiCursor(Cursor cursor) {
            mRyoteiCursor = cursor;
        }

        public void setThemeMap(Map<String, String> themeMap) {
            mThemeMap = themeMap;
        }

        public void setCompanionMap(Map<String, String> companionMap) {
            mCompanionMap = companionMap;
        }

        public void setCompanionCountMap(Map<String, String> companionCountMap) {
            mCompanionCountMap = companionCountMap;
        }

        /**
         * Works only with a host listener and a ryotei cursor that has a first row. PLAN gets an
         * RPlanListAdapter and REPO an RRepoListAdapter configured from the fragment args and the
         * master maps; any other type leaves the header unchanged. The favorite listener is
         * attached only when favorites are shown and the host implements it.
         */
        @Override
        public Void call() {
            FragmentActivity activity = getActivity();
            if (activity instanceof RPlanRepoEditFragmentListener) {
                if (mRyoteiCursor != null && mRyoteiCursor.moveToFirst()) {
                    RPlanRepoEditFragmentListener listener = (RPlanRepoEditFragmentListener) activity;
                    int ryoteiType = listener.getRyoteiType();
                    if (ryoteiType == RyoteiSearchClient.RYOTEI_TYPE_PLAN) {
                        mPlanAdapter = new RPlanListAdapter(activity, null, true);
                        mPlanRepoEditAdapter.changeHeaderCursor(mRyoteiCursor, mPlanAdapter);
                    } else if (ryoteiType == RyoteiSearchClient.RYOTEI_TYPE_REPO) {
                        mRepoAdapter = new RRepoListAdapter(activity, null, !mIsEditable, false, mShowRepoFavorite, mIsShowSummary, (mIsEditable && !mIsPreview), false);
                        mRepoAdapter.setThemeMap(mThemeMap);
                        mRepoAdapter.setCompanionMap(mCompanionMap);
                        mRepoAdapter.setCompanionCountMap(mCompanionCountMap);
                        mPlanRepoEditAdapter.changeHeaderCursor(mRyoteiCursor, mRepoAdapter);
                        if (mShowRepoFavorite && activity instanceof RRepoListAdapter.RepoFavoriteListener) {
                            mRepoAdapter.setOnRyoteiFavoriteChangedListener((RRepoListAdapter.RepoFavoriteListener) activity);
                        }
                    }
                }
            }
            return null;
        }
    }

    /**
     * Collects the adapter and the three cassette cursors, which arrive from different loaders and
     * threads, so the adapter is only ever given a matching set together with the latest counts.
     */
    class RPlanRepoEditAdapterWaitForSignals extends WaitForSignals {
        // interface between thread
        private RPlanRepoEditRecyclerAdapter mPlanRepoAdapter;
        private Cursor mCassetteCursor;
        private Cursor mContentsCursor;
        private Cursor mImagesCursor;

        public RPlanRepoEditAdapterWaitForSignals() {
            super(new int[]{SIGNAL_R_PLAN_REPO_ADAPTER, SIGNAL_RESULT_COUNT,
                    SIGNAL_CASSETTE_CURSOR, SIGNAL_CONTENTS_CURSOR, SIGNAL_IMAGES_CURSOR, SIGNAL_INSERT_IMAGE});
        }

        /**
         * The adapter is stored and signalled inside the same lock, so call() never sees the
         * signal without the adapter.
         */
        void setAdapter(RPlanRepoEditRecyclerAdapter adapter) {
            synchronized (this) {
                mPlanRepoAdapter = adapter;
                signal(SIGNAL_R_PLAN_REPO_ADAPTER);
            }
        }

        /**
         * If the current contents cursor's row count differs from the new cassette cursor's, the
         * contents signal is cleared and the gate waits for a matching contents load. For example,
         * 5 cassette rows against 4 contents rows clears SIGNAL_CONTENTS_CURSOR, while 5 against 5
         * keeps it.
         */
        void setCassetteCursor(Cursor cursor) {
            synchronized (this) {
                mCassetteCursor = cursor;
                if (mCassetteCursor != null) {
                    if (mContentsCursor != null) {
                        if (mContentsCursor.getCount() != mCassetteCursor.getCount()) {
                            clear(SIGNAL_CONTENTS_CURSOR);
                        }
                    }
                }
            }
            signal(SIGNAL_CASSETTE_CURSOR);
        }

        void setContentsCursor(Cursor cursor) {
            synchronized (this) {
                mContentsCursor = cursor;
            }
            signal(SIGNAL_CONTENTS_CURSOR);
        }

        void setImagesCursor(Cursor cursor) {
            synchronized (this) {
                mImagesCursor = cursor;
            }
            signal(SIGNAL_IMAGES_CURSOR);
        }

        /**
         * The three clear methods are used by onUpdateDBQuery and onUpdateDBCassetteRegister so
         * the gate waits for cursors reloaded after a table change instead of reusing stale ones.
         */
        void clearCassetteCursor() {
            clear(SIGNAL_CASSETTE_CURSOR);
        }

        void clearContentsCursor() {
            clear(SIGNAL_CONTENTS_CURSOR);
        }

        void clearImagesCursor() {
            clear(SIGNAL_IMAGES_CURSOR);
        }

        /**
         * Passes all three cursors plus mNumRows and mDispCasseteCount under the lock, then
         * switches from the progress view to the list.
         */
        @Override
        public Void call() {
            synchronized (this) {
                mPlanRepoAdapter.changeCassetteCursor(mCassetteCursor, mContentsCursor, mImagesCursor,
                        mNumRows, mDispCasseteCount);
            }
            setListShown();
            return super.call();
        }

        /**
         * Dropping the adapter and cursors here means that after onStart or onPause a new adapter
         * and fresh cursors must arrive before the list is filled again.
         */
        @Override
        public void reset() {
            super.reset();
            synchronized (this) {
                mPlanRepoAdapter = null;
                mCassetteCursor = null;
                mContentsCursor = null;
                mImagesCursor = null;
            }
        }
    }

    RyoteiHeaderWaitForSignals mUpdateRyoteiHeader = new RyoteiHeaderWaitForSignals();

    /**
     * Needs the injected views and a loaded ryotei. The buttons appear only for a REPO fetched
     * with the auth token. Outside preview only the preview button is shown; in preview the
     * unpublish button appears for a public ryotei and the publish button otherwise. The gate
     * resets itself when done.
     */
    WaitForSignals mUpdateRyoteiFooter = new WaitForSignals(new int[]{SIGNAL_INITIAL_VIEWS, SIGNAL_RYOTEI}) {
        @Override
        public Void call() {
            // ryoteiType is held as a string in the model, so the int constant is converted before
            // comparing.
            if (mRyotei.ryoteiType.equals(String.valueOf(RyoteiSearchClient.RYOTEI_TYPE_REPO))
                    && mUseAuthToken) {
                if (!mIsPreview) {
                    mLayoutPreviewRepo.setVisibility(View.VISIBLE);
                    mButtonPreviewRepo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The preview screen gets the same ryotei id and version keys this
                            // fragment uses, and its OK result marks the host as edited.
                            Intent intent = new Intent(getActivity(), RRepoPreviewActivity_.class);
                            intent.putExtra(BUNDLE_KEY_RYOTEI_ID, mRyotei.ryoteiId);
                            intent.putExtra(BUNDLE_KEY_VERSION, mRyoteiVersion);
                            startActivityForResult(intent, REQUEST_PREVIEW_REPO);
                        }
                    });
                } else {
                    if (mRyotei.publicationKbn != null &&
                            mRyotei.publicationKbn.equals(String.valueOf(RyoteiRegisterClient.PUBLICATION_KBN_PUBLIC))) {
                        mLayoutUnpublishRepo.setVisibility(View.VISIBLE);
                        mButtonUnpublishRepo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Disabling the button on the first click drops repeated taps.
                                // enablePublishButton turns it back on after a register error.
                                if (v.isEnabled()) {
                                    v.setEnabled(false);
                                    unpublishRyotei(mRyotei);
                                }
                            }
                        });
                    } else {
                        mLayoutPublishRepo.setVisibility(View.VISIBLE);
                        mButtonPublishRepo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                if (v.isEnabled()) {
                                    v.setEnabled(false);
                                    // Publish rules, checked in order: a non-empty title and a
                                    // description of at least 50 characters; then a loaded
                                    // cassette cursor with at least 3 cassettes; then the
                                    // sibling's memo check. For example, a 49-character
                                    // description shows the description error, and 2 cassettes
                                    // show the count error. Each failure re-enables the button,
                                    // and passing all checks opens the confirm dialog.
                                    if (!TextUtils.isEmpty(mRyotei.title) &&
                                            mRyotei.description != null &&
                                            mRyotei.description.length() >= 50) {
                                        // This reads the cassette gate's cursor field directly on
                                        // the UI thread; a non-null cursor means the cassette
                                        // loader has delivered.
                                        if (mRPlanRepoEditAdapterWaitForSignals.mCassetteCursor != null &&
                                                mDispCasseteCount >= 3) {
                                            FragmentManager fm = getFragmentManager();
                                            Fragment fragment = fm.findFragmentByTag("fragment_fetch_visit_order");
                                            if (fragment instanceof RVisitOrderFragment) {
                                                if (!((RVisitOrderFragment) fragment).checkFillMemo()) {
                                                    DialogFragment errorDialog = SimpleAlertDialogFragment.newInstance(R.string.error_publish_cassette_empty_memo);
                                                    errorDialog.show(getFragmentManager(), DIALOG_TAG_ERROR_PUBLISH_REPO);
                                                    v.setEnabled(true);
                                                } else {
                                                    showPublishRepoDialog();
                                                }
                                            }
                                        } else {
                                            DialogFragment errorDialog = SimpleAlertDialogFragment.newInstance(R.string.error_publish_cassette_count);
                                            errorDialog.show(getFragmentManager(), DIALOG_TAG_ERROR_PUBLISH_REPO);
                                            v.setEnabled(true);
                                        }
                                    } else {
                                        DialogFragment errorDialog = SimpleAlertDialogFragment.newInstance(R.string.error_publish_repo_description);
                                        errorDialog.show(getFragmentManager(), DIALOG_TAG_ERROR_PUBLISH_REPO);
                                        v.setEnabled(true);
                                    }
                                }
                            }
                        });
                    }
                }

            }
            reset();
            return null;
        }
    };

    RPlanRepoEditAdapterWaitForSignals mRPlanRepoEditAdapterWaitForSignals = new RPlanRepoEditAdapterWaitForSignals();

    /**
     * Handed to the register API fragment through getResultListener. It turns publish or unpublish
     * results into a local DB update, a login, or an error dialog.
     */
    private RPlanRepoRegisterApiFragment.RPlanRepoRegisterApiResultListener
            mPlanRepoRegisterApiResultListener = new RPlanRepoRegisterApiFragment.RPlanRepoRegisterApiResultListener() {
        @Override
        public void onRegisterRyotei(int requestCode, RyoteiRegister ryoteiRegister) {
            updateRyoteiDb(requestCode, ryoteiRegister);
        }

        @Override
        public void onInvalidAuth(int requestCode) {
            // Publish and unpublish share this callback, so the request code decides which action
            // runs again after login.
            goLogin(requestCode == REQUEST_UNPUBLISH_RYOTEI ? REQUEST_LOGIN_TO_RYOTEI_UNPUBLISH : REQUEST_LOGIN_TO_RYOTEI_PUBLISH);
        }

        @Override
        public void onRyoteiRegisterError(int requestCode, RyoteiRegister ryoteiRegister) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                DialogFragment errorDialog = RSimpleErrorDialogFragment.newInstance(ryoteiRegister, R.string.default_post_error_message);
                errorDialog.show(getFragmentManager(), DIALOG_TAG_RYOTEI_REGISTER_ERROR);
                // Both publish and unpublish buttons are re-enabled so the user can try again
                // after the error dialog.
                enablePublishButton();
            }
        }
    };

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // The loaders created in onCreateLoader use this application context for their DAOs rather
        // than the activity.
        mAppContext = context.getApplicationContext();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mPinnedHeaderItemDecoration = new PinnedHeaderItemDecoration();
        mRecyclerView.addItemDecoration(mPinnedHeaderItemDecoration);
        mRecyclerView.addItemDecoration(mDragDropItemDecoration);
        mRecyclerView.addOnItemTouchListener(mDragDropItemDecoration);
        mPlanRepoEditAdapter = null;
    }

    @AfterViews
    void initAfterViews() {
        // Reset first so the footer starts from a clean state for this view hierarchy, then mark
        // the views as ready.
        mUpdateRyoteiFooter.reset();
        mUpdateRyoteiFooter.signal(SIGNAL_INITIAL_VIEWS);

        mRetryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fetchRyoteiCassettes();
            }
        });
    }


    @Override
    public void onStart() {
        // Resetting before super.onStart clears the cassette gate before the loaders can deliver
        // cursors again on start.
        mRPlanRepoEditAdapterWaitForSignals.reset();
        super.onStart();
    }

    @Override
    public void onResume() {
        // The order matters: the master loader is started for REPO only, the version is fixed
        // before any fetch uses it, the insert-image signal is decided, and only then does the
        // fetch start.
        super.onResume();

        FragmentActivity activity = getActivity();
        if (activity instanceof RPlanRepoEditFragmentListener) {
            RPlanRepoEditFragmentListener listener = (RPlanRepoEditFragmentListener) activity;
            if (activity.isFinishing()) {
                return;
            }

            mStartLogin = false;

            int ryoteiType = listener.getRyoteiType();

            LoaderManager lm = getLoaderManager();
            if (ryoteiType == RyoteiSearchClient.RYOTEI_TYPE_REPO) {
                // initLoader reuses an existing master loader, so master data is read at most once
                // per loader lifetime.
                lm.initLoader(LOADER_R_MASTER, null, this);
            }

            mRyoteiVersion = listener.getStoredVersion();
            // For example, a host with no stored version gets a new persistent key here, and
            // requestRyotei then inserts the fetched ryotei under that key.
            if (TextUtils.isEmpty(mRyoteiVersion)) {
                mRyoteiVersion = listener.createPersistentKey();
            }
            if (!mIsStartOnPreResizeImage) {
                mRPlanRepoEditAdapterWaitForSignals.signal(SIGNAL_INSERT_IMAGE);
            }
            mIsStartOnPreResizeImage = false;

            fetchRyoteiCassettes();
        }
    }

    /**
     * With no ryotei id the create screen opens instead; its result sets the id, and the next
     * onResume fetches. With an id, the ryotei loader is rebuilt, the header and footer wait for a
     * new row, and the server fetch starts on a background thread.
     */
    private void fetchRyoteiCassettes() {
        FragmentActivity activity = getActivity();
        if (activity instanceof RPlanRepoEditFragmentListener) {
            RPlanRepoEditFragmentListener listener = (RPlanRepoEditFragmentListener) (activity);
            int ryoteiType = listener.getRyoteiType();
            String ryoteiId = listener.getRyoteiId();
            if (ryoteiId == null) {
                goCreateRyotei();
            } else {
                mUpdateRyoteiHeader.reset();
                LoaderManager lm = getLoaderManager();
                // initLoader would keep an existing loader and ignore the new arguments, so
                // destroying it first forces onCreateLoader to run with the current
                // mRyoteiVersion.
                lm.destroyLoader(LOADER_RYOTEI);
                Bundle args = new Bundle();
                args.putString(BUNDLE_KEY_VERSION, mRyoteiVersion);
                lm.initLoader(LOADER_RYOTEI, args, this);
                // PLAN headers need no master data, and REPO master maps already loaded can be
                // reused, so in both cases the master signal is set straight away.
                if (ryoteiType == RyoteiSearchClient.RYOTEI_TYPE_PLAN ||
                        mUpdateRyoteiHeader.mThemeMap != null) {
                    mUpdateRyoteiHeader.signal(SIGNAL_R_MASTER_INFO);
                }
                // Clearing these makes the header and footer wait for the freshly loaded ryotei
                // row rather than an older cursor.
                mUpdateRyoteiHeader.clear(SIGNAL_RYOTEI);
                mUpdateRyoteiFooter.clear(SIGNAL_RYOTEI);

                requestRyotei(ryoteiId);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Detaching the adapter and resetting the gate means a fresh adapter is built on the next
        // resume.
        mRecyclerView.setAdapter(null);
        mRPlanRepoEditAdapterWaitForSignals.reset();
    }

    /**
     * KITKAT is the level that added takePersistableUriPermission, which the open-document branch
     * calls.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        FragmentActivity activity = getActivity();
        switch (requestCode) {
            case REQUEST_LOGIN_TO_CASSETTE_LIST:
                if (resultCode == Activity.RESULT_OK) {
                    // do nothing
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    if (activity != null) {
                        activity.finish();
                    }
                }
                break;
            case REQUEST_LOGIN_TO_RYOTEI_SEARCH:
                if (resultCode == Activity.RESULT_CANCELED) {
                    if (activity != null) {
                        activity.finish();
                    }
                }
                break;
            case REQUEST_LOGIN_TO_RYOTEI_PUBLISH:
                if (resultCode == Activity.RESULT_OK) {
                    publishRepo(mRyotei);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    if (activity != null) {
                        activity.finish();
                    }
                }
                break;
            case REQUEST_LOGIN_TO_RYOTEI_UNPUBLISH:
                if (resultCode == Activity.RESULT_OK) {
                    unpublishRyotei(mRyotei);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    if (activity != null) {
                        activity.finish();
                    }
                }
                break;
            case REQUEST_LOGIN_TO_REMOVE_RYOTEI:
                if (resultCode == Activity.RESULT_OK) {
                    removeRyotei(mRyotei.ryoteiId);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    if (activity != null) {
                        activity.finish();
                    }
                }
                break;
            // These screens report a cancelled login through a returned extra rather than the
            // result code, and that cancel finishes the host too.
            case REQUEST_CASSETTE_ADD_BY_MEMO:
            case REQUEST_CASSETTE_EDIT:
                if (data != null) {
                    if (data.getBooleanExtra("key_is_login_cancel", false)) {
                        if (activity != null) {
                            activity.finish();
                        }
                    }
                }
                break;
            case REQUEST_CREATE_RYOTEI:
                // The new local row id becomes the ryotei id, so the onResume that follows this
                // result fetches it. Any other result finishes the host, since there is no ryotei
                // to show.
                if (resultCode == Activity.RESULT_OK) {
                    String key = data.getStringExtra("result_ryotei_db_id");
                    if (activity != null) {
                        if (activity instanceof RPlanRepoEditFragmentListener) {
                            ((RPlanRepoEditFragmentListener) activity).setRyoteiId(key);
                        }
                        if (activity instanceof RPlanRepoCassetteEditListener) {
                            ((RPlanRepoCassetteEditListener) activity).setCassetteEditted(true);
                        }
                    }
                } else {
                    if (activity != null) {
                        activity.finish();
                    }
                }
                break;
            case REQUEST_EDIT_RYOTEI:
            case REQUEST_PREVIEW_REPO:
                if (resultCode == Activity.RESULT_OK) {
                    if (activity instanceof RPlanRepoCassetteEditListener) {
                        ((RPlanRepoCassetteEditListener) activity).setCassetteEditted(true);
                    }
                }
                break;
            case REQUEST_GALLERY:
                if (resultCode == Activity.RESULT_OK) {
                    // Setting this before onResume keeps SIGNAL_INSERT_IMAGE cleared until the
                    // photo insert reports back.
                    mIsStartOnPreResizeImage = true;
                    onPreResizeImage(data.getData());
                }
                break;
            case REQUEST_GALLERY_OPEN_DOCUMENT:
                if (activity != null) {
                    if (resultCode == Activity.RESULT_OK) {
                        mIsStartOnPreResizeImage = true;
                        // Only the read and write grant bits present on the returned intent are
                        // kept, so the permission taken matches what the picker granted.
                        final int takeFlags = data.getFlags()
                                & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        activity.getContentResolver().takePersistableUriPermission(data.getData(), takeFlags);
                        onPreResizeImage(data.getData());
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Called by the sibling when it starts writing a new table version. The old version's tables
     * are deleted, the counts return to their initial values, all three cursor signals are
     * cleared, and the loaders restart on the new version.
     */
    @Override
    public void onResetQuery(String version) {
        if (mVersion != null) {
            deleteOldData(mVersion);
        }
        mNumRows = -1;
        mDispCasseteCount = 0;
        mRPlanRepoEditAdapterWaitForSignals.clear(SIGNAL_CASSETTE_CURSOR);
        mRPlanRepoEditAdapterWaitForSignals.clear(SIGNAL_CONTENTS_CURSOR);
        mRPlanRepoEditAdapterWaitForSignals.clear(SIGNAL_IMAGES_CURSOR);
        restartCassetteLoader(version);
    }

    @Override
    public void onStartQuery(String query) {
        FragmentActivity activity = getActivity();
        if (activity instanceof ProgressBarIndeterminateInterface) {
            ((ProgressBarIndeterminateInterface) activity).setProgressVisibility(true);
        }
        showProgress();
    }

    /**
     * With numRows at 0 no signals are cleared, so the current cursors stay valid. The images
     * signal is cleared only when requestListCount is non-zero. For example, numRows 4 with
     * requestListCount 0 clears the cassette and contents signals but keeps the images signal. Any
     * pending photo registration is told the list is fresh.
     */
    @Override
    public void onUpdateDBQuery(String version, int limit, int numRows, int totalCount, int requestListCount,
                                int dispCasseteCount) {
        mNumRows = numRows;
        mDispCasseteCount = dispCasseteCount;
        if (numRows != 0) {
            mRPlanRepoEditAdapterWaitForSignals.clearCassetteCursor();
            mRPlanRepoEditAdapterWaitForSignals.clearContentsCursor();
            if (requestListCount != 0) {
                mRPlanRepoEditAdapterWaitForSignals.clearImagesCursor();
            }
        }
        mRPlanRepoEditAdapterWaitForSignals.signal(SIGNAL_RESULT_COUNT);
        if (mRegisterImage != null) {
            mRegisterImage.signal(SIGNAL_CASSETTE_LIST);
        }
    }

    @Override
    public void onInvalidAuth() {
        // Only an attached fragment starts login; a cancel finishes the host through
        // REQUEST_LOGIN_TO_CASSETTE_LIST.
        final Activity activity = getActivity();
        if (activity != null) {
            goLogin(REQUEST_LOGIN_TO_CASSETTE_LIST);
        }
    }

    @Override
    public void onFailedQuery(Exception e) {
        showError();
    }

    @Override
    public void onFinishQuery() {
        FragmentActivity activity = getActivity();
        if (activity instanceof ProgressBarIndeterminateInterface) {
            ((ProgressBarIndeterminateInterface) activity).setProgressVisibility(false);
        }
    }

    @Override
    public void onPositiveClick(int requestCode) {
        FragmentManager fm;
        switch (requestCode) {
            // The cassette id was saved in mDeleteCassetteId when the menu item was chosen,
            // because the dialog callback carries only the request code.
            case DIALOG_TO_DELETE:
                fm = getFragmentManager();
                Fragment fragment = fm.findFragmentByTag("fragment_fetch_visit_order");
                if (fragment instanceof RVisitOrderFragment) {
                    ((RVisitOrderFragment) fragment).deleteCassette(this, REQUEST_DELETE_CASSETTE, mRyotei.ryoteiId, mDeleteCassetteId);
                }
                break;
            case DIALOG_TO_DELETE_RYOTEI:
                removeRyotei(mRyotei.ryoteiId);
                break;
        }
    }

    /**
     * Runs on the UI thread to show progress, then hands the URI to the background resize.
     */
    @UiThread
    void onPreResizeImage(Uri data) {
        showProgress();
        resizeImage(data);
    }

    /**
     * A new registration gate is made for every picked image, and any running resize is cancelled,
     * so only the latest pick goes on. The two 1024 values are the size limits passed to the
     * resize task.
     */
    @Background
    void resizeImage(Uri uri) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            mRegisterImage = new RegisterImageWaitForSingals();
            cancelImageResizeTask();
            mImageResizeTask = new ImageResizeAsyncTask(activity, this,
                    uri, 1024, 1024);
            mImageResizeTask.execute();
        }
    }

    /**
     * A null bitmap starts no compress, so SIGNAL_COMPRESS_IMAGE never arrives and no insert is
     * sent for that pick. Any earlier compress is cancelled before the new one starts.
     */
    @Override
    public void onImageResizeFinished(Bitmap result) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            cancelImageCompressTask();
            if (result != null) {
                mImageCompressTask = new ImageCompressAsyncTask(activity, COMPRESS_IMAGE_FILENAME, result, this);
                mImageCompressTask.execute();
            }
        }
        mImageResizeTask = null;
    }

    private void cancelImageResizeTask() {
        if (mImageResizeTask != null && !mImageResizeTask.isCancelled()) {
            mImageResizeTask.cancel(true);
            mImageResizeTask = null;
        }
    }

    private void cancelImageCompressTask() {
        if (mImageCompressTask != null && !mImageCompressTask.isCancelled()) {
            mImageCompressTask.cancel(true);
        }
    }

    /**
     * The compressed file is copied to a unique temp file in the cache directory, and that path is
     * given to the registration gate. An IO failure is swallowed, so the gate is never signalled
     * for that image.
     */
    @Override
    public void onImageCompressFinished(String filePath) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            InputStream in = null;
            try {
                in = new FileInputStream(filePath);
                File tempFile = File.createTempFile("img", ".jpeg", new File(activity.getCacheDir().getAbsolutePath()));
                OutputStream out = new FileOutputStream(tempFile);
                copyStream(in, out);
                mRegisterImage.setTempImagePath(tempFile.getAbsolutePath());
                mRegisterImage.signal(SIGNAL_COMPRESS_IMAGE);
            } catch (FileNotFoundException e) {
            } catch (IOException e) {
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

    /**
     * Copies in 16384-byte chunks until read returns 0 or less. The buffered output is flushed
     * explicitly because only the underlying streams are closed; without the flush the last partly
     * filled buffer would never reach the file. Both underlying streams are closed here, including
     * the caller's input.
     */
    private void copyStream(InputStream in, OutputStream out) {
        BufferedInputStream bis = new BufferedInputStream(in);
        BufferedOutputStream bos = new BufferedOutputStream(out);

        byte[] bytes = new byte[16384];
        int len;

        try {
            while ((len = bis.read(bytes)) > 0) {
                bos.write(bytes, 0, len);
            }
            bos.flush();
        } catch (IOException e) {
        } finally {
            try {
                in.close();
                out.close();
            } catch (IOException e) {
            }
        }
    }

    @Override
    public void onStartCassetteRegister() {
        FragmentActivity activity = getActivity();
        if (activity instanceof ProgressBarIndeterminateInterface) {
            ((ProgressBarIndeterminateInterface) activity).setProgressVisibility(true);
        }
    }

    /**
     * Subtracts what the register removed, so mNumRows 10 with entryListNum 1 becomes 9. All three
     * cursor signals are cleared so the adapter waits for every reloaded cursor before redrawing.
     */
    @Override
    public void onUpdateDBCassetteRegister(int entryListNum, int entrySpotNum) {
        mNumRows -= entryListNum;
        mDispCasseteCount -= entrySpotNum;
        // trigger update adapter
        mRPlanRepoEditAdapterWaitForSignals.clearCassetteCursor();
        mRPlanRepoEditAdapterWaitForSignals.clearContentsCursor();
        mRPlanRepoEditAdapterWaitForSignals.clearImagesCursor();
        mRPlanRepoEditAdapterWaitForSignals.signal(SIGNAL_RESULT_COUNT);
    }

    @Override
    public void onFinishCassetteRegister() {
        FragmentActivity activity = getActivity();
        if (activity instanceof ProgressBarIndeterminateInterface) {
            ((ProgressBarIndeterminateInterface) activity).setProgressVisibility(false);
        }
    }

    /**
     * After a photo insert the insert-image signal is released, and after a favorite-spot insert
     * the success flag is set. Both refetch the cassette list from page 1 using the loaded
     * ryotei's dates. Other request codes, such as delete or reorder, trigger nothing here.
     */
    @Override
    public void onSuccessCassetteRegister(int requestCode, String ryoteiId, RyoteiCassetteRegister ryoteiCassetteRegister) {
        if (getActivity() != null) {
            boolean fetchListFlag = false;
            switch (requestCode) {
                case REQUEST_INSERT_IMAGE:
                    mRPlanRepoEditAdapterWaitForSignals.signal(SIGNAL_INSERT_IMAGE);
                    fetchListFlag = true;
                    break;
                case REQUEST_INSERT_FAVORITE_SPOTS:
                    mSpotAddSucceed = true;
                    fetchListFlag = true;
                    break;
            }

            if (fetchListFlag) {
                requestCassetteList(mRyotei.ryoteiId, mRyotei.ryoteiStartDate, mRyotei.ryoteiEndDate, 1);
            }
        }
    }

    @Override
    public void onInvalidAuthCassetteRegister(int requestCode) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            goLogin(requestCode);
            // The insert-image signal is set whatever the request, so the cassette gate is not
            // left waiting on an insert that has ended.
            mRPlanRepoEditAdapterWaitForSignals.signal(SIGNAL_INSERT_IMAGE);
        }
    }

    @Override
    public void onFailedCassetteRegister(int requestCode, RyoteiCassetteRegister result) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            DialogFragment errorDialog = RSimpleErrorDialogFragment.newInstance(result, R.string.default_post_error_message);
            errorDialog.show(getFragmentManager(), DIALOG_TAG_REGISTER_ERROR);
            mRPlanRepoEditAdapterWaitForSignals.signal(SIGNAL_INSERT_IMAGE);
        }
    }

    /**
     * Runs on a background thread and asks for one result, display from 1 with one per page. The
     * adapter is built on the UI thread from the parsed start and end dates. The row is inserted
     * locally only when the host had no stored version, and the cassette list is then requested.
     * An empty result stops here.
     */
    @Background
    void requestRyotei(String ryoteiId) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("ryoteiId", ryoteiId);
            params.put("displayFrom", "1");
            params.put("displayPerPage", "1");
            RyoteiSearch result = null;
            FragmentActivity activity = getActivity();
            if (activity != null) {
                if (mUseAuthToken) {
                    result = new RyoteiSearchClient(activity).searchWithParamToken(params);
                } else {
                    result = new RyoteiSearchClient(activity).search(params);
                }
                if (result != null && result.ryotei != null && result.ryotei.size() > 0) {
                    RyoteiSearch.Ryotei ryotei = result.ryotei.get(0);
                    createListAdapter(RyoteiSearchUtil.parseVisitDate(ryotei.ryoteiStartDate),
                            RyoteiSearchUtil.parseVisitDate(ryotei.ryoteiEndDate));

                    RyoteiSearchDao dao = new RyoteiSearchDao(activity.getApplicationContext(), mRyoteiVersion);
                    if (activity instanceof RPlanRepoEditFragmentListener &&
                            TextUtils.isEmpty(((RPlanRepoEditFragmentListener) activity).getStoredVersion())) {
                        ryotei.theme = RyoteiSearchDao.setTheme(ryotei);
                        ryotei.version = mRyoteiVersion;
                        dao.insert(RyoteiContract.RyoteiSearch.Ryotei.createContentValues(ryotei));
                    }

                    requestCassetteList(ryoteiId, ryotei.ryoteiStartDate, ryotei.ryoteiEndDate, 1);
                }
            }
        } catch (JalanRestClient.InvalidAuthException e) {
            // goLogin is a @UiThread method, so calling it from this background thread is posted
            // to the UI thread.
            goLogin(REQUEST_LOGIN_TO_RYOTEI_SEARCH);
        } catch (JalanRestClient.JalanRestClientException | RetrofitError e) {
            showErrorInUiThread();
        }
    }

    @UiThread
    void showErrorInUiThread() {
        showError();
    }

    /**
     * Delegates to the sibling fragment, which calls back through the
     * RCassetteListApiFragmentListener methods. The page argument is not passed on.
     */
    void requestCassetteList(String ryoteiId, String startDate, String endDate, int page) {
        if (getFragmentManager() != null) {
            Fragment fragment = getFragmentManager().findFragmentByTag("fragment_fetch_visit_order");
            if (fragment instanceof RVisitOrderFragment) {
                ((RVisitOrderFragment) fragment).fetchCassetteList(this, ryoteiId, startDate, endDate, mUseAuthToken, mIsEditable);
            }
        }
    }

    /**
     * Builds a new adapter on every call, with the top space shown for REPO when editable or in
     * preview. The adapter is given to both the recycler and the cassette gate before the header
     * signal is raised, so the header gate never sees a null mPlanRepoEditAdapter.
     */
    @UiThread
    void createListAdapter(Date visitDateFrom, Date visitDateTo) {
        FragmentActivity activity = getActivity();
        if (activity instanceof RPlanRepoEditFragmentListener) {
            DebugLog.d(TAG, "createListAdapter");
            RPlanRepoEditFragmentListener listener = (RPlanRepoEditFragmentListener) activity;
            int ryoteiType = listener.getRyoteiType();
            boolean showTopSpaceFlag = ryoteiType == RyoteiSearchClient.RYOTEI_TYPE_REPO && (mIsEditable || mIsPreview);
            mPlanRepoEditAdapter = new RPlanRepoEditRecyclerAdapter(ryoteiType, visitDateFrom, visitDateTo, 0,
                    mIsEditable, mIsPreview, mShowDelete, showTopSpaceFlag);
            mPlanRepoEditAdapter.setRPlanRepoEditAdapterListener(this);
            mRecyclerView.setAdapter(mPlanRepoEditAdapter);
            mRPlanRepoEditAdapterWaitForSignals.setAdapter(mPlanRepoEditAdapter);
            mUpdateRyoteiHeader.signal(SIGNAL_PLAN_REPO_ADAPTER);
        }
    }

    /**
     * Deletes the cassette, contents and image rows stored under the given version; nothing
     * happens when detached.
     */
    private void deleteOldData(String version) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Context appContext = activity.getApplicationContext();
            RyoteiCassetteDao cassetteDao = new RyoteiCassetteDao(
                    appContext, version);
            cassetteDao.delete();

            RyoteiCassetteContentsDao contentsDao = new RyoteiCassetteContentsDao(
                    appContext, version);
            contentsDao.delete();

            RyoteiCassetteImageDao imagesDao = new RyoteiCassetteImageDao(
                    appContext, version);
            imagesDao.delete();
        }
    }

    /**
     * A null or unchanged version does nothing, so repeated resets on one version keep the
     * loaders. A new version destroys and restarts all three cassette loaders with it.
     */
    @UiThread
    void restartCassetteLoader(String version) {
        if (version != null) {
            if (!version.equals(mVersion)) {
                if (getActivity() != null) {
                    mVersion = version;
                    Bundle args = new Bundle();
                    args.putString(BUNDLE_KEY_VERSION, mVersion);
                    LoaderManager lm = getLoaderManager();
                    lm.destroyLoader(LOADER_CASSETTE);
                    lm.destroyLoader(LOADER_CASSETTE_CONTENTS);
                    lm.destroyLoader(LOADER_CASSETTE_IMAGES);
                    lm.restartLoader(LOADER_CASSETTE, args, this);
                    lm.restartLoader(LOADER_CASSETTE_CONTENTS, args, this);
                    lm.restartLoader(LOADER_CASSETTE_IMAGES, args, this);
                }
            }
        }
    }


    /**
     * Error state: the list container is shown with the empty view and its retry button, and the
     * recycler is hidden.
     */
    void showError() {
        mProgressContainer.setVisibility(View.GONE);
        mListContainer.setVisibility(View.VISIBLE);
        mLayoutEmpty.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
    }

    void showProgress() {
        mProgressContainer.setVisibility(View.VISIBLE);
        mListContainer.setVisibility(View.GONE);
    }

    void setListShown() {
        mProgressContainer.setVisibility(View.GONE);
        mListContainer.setVisibility(View.VISIBLE);
        mLayoutEmpty.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * The ryotei loader filters by the host's ryotei id when one is set and otherwise reads every
     * row of the version. When detached, or for an unknown id, an EmptyCursorLoader is returned,
     * and onLoadFinished ignores its results.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            DebugLog.d(TAG, String.format("Create loader:%d", id));
            switch (id) {
                case LOADER_RYOTEI:
                    RyoteiSearchDao dao = new RyoteiSearchDao(mAppContext, bundle.getString(BUNDLE_KEY_VERSION));
                    String ryoteiId = null;
                    if (activity instanceof RPlanRepoEditFragmentListener) {
                        ryoteiId = ((RPlanRepoEditFragmentListener) activity).getRyoteiId();
                    }
                    if (!TextUtils.isEmpty(ryoteiId)) {
                        return dao.getCursorLoaderByRyoteiId(ryoteiId);
                    }
                    return dao.getCursorLoader();
                case LOADER_CASSETTE:
                    return new RyoteiCassetteDao(mAppContext, bundle.getString(BUNDLE_KEY_VERSION)).getCursorLoader();
                case LOADER_CASSETTE_CONTENTS:
                    return new RyoteiCassetteContentsDao(mAppContext, bundle.getString(BUNDLE_KEY_VERSION)).getCursorLoader();
                case LOADER_CASSETTE_IMAGES:
                    return new RyoteiCassetteImageDao(mAppContext, bundle.getString(BUNDLE_KEY_VERSION)).getCursorLoader();
                case LOADER_R_MASTER:
                    return new RMasterInfoDao(mAppContext).getCursorLoader();
            }
        }
        return new EmptyCursorLoader(mAppContext);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (loader instanceof EmptyCursorLoader) {
            return;
        }
        DebugLog.d(TAG, String.format("Finished loader:%d %x", loader.getId(), System.identityHashCode(data)));
        switch (loader.getId()) {
            case LOADER_RYOTEI:
                // An empty cursor raises no signal, so the header and footer keep waiting until a
                // row arrives.
                if (data.moveToFirst()) {
                    mRyotei = RyoteiContract.RyoteiSearch.Ryotei.loadFromCursor(data);
                    mUpdateRyoteiHeader.setRyoteiCursor(data);
                    mUpdateRyoteiHeader.signal(SIGNAL_RYOTEI);
                    mUpdateRyoteiFooter.signal(SIGNAL_RYOTEI);
                    mImgUrlXl = mRyotei.imgUrlXl;
                }
                break;
            case LOADER_CASSETTE:
                mRPlanRepoEditAdapterWaitForSignals.setCassetteCursor(data);
                break;
            case LOADER_CASSETTE_CONTENTS:
                mRPlanRepoEditAdapterWaitForSignals.setContentsCursor(data);
                break;
            case LOADER_CASSETTE_IMAGES:
                mRPlanRepoEditAdapterWaitForSignals.setImagesCursor(data);
                break;
            // Each master row goes to one map chosen by the mode in column 4, with column 2 as key
            // and column 3 as value. LinkedHashMap keeps cursor order. The signal is raised only
            // when at least one row exists, so a REPO header waits while master data is empty.
            case LOADER_R_MASTER:
                LinkedHashMap<String, String> themeMap = new LinkedHashMap<>();
                LinkedHashMap<String, String> companionMap = new LinkedHashMap<>();
                LinkedHashMap<String, String> companionCountMap = new LinkedHashMap<>();
                if (data.moveToFirst()) {
                    do {
                        if (data.getInt(4) == RMasterInfoClient.MODE_COMPANION) {
                            companionMap.put(data.getString(2), data.getString(3));
                        } else if (data.getInt(4) == RMasterInfoClient.MODE_THEME) {
                            themeMap.put(data.getString(2), data.getString(3));
                        } else if (data.getInt(4) == RMasterInfoClient.MODE_COMPANION_COUNT) {
                            companionCountMap.put(data.getString(2), data.getString(3));
                        }
                    } while (data.moveToNext());
                    mUpdateRyoteiHeader.setThemeMap(themeMap);
                    mUpdateRyoteiHeader.setCompanionMap(companionMap);
                    mUpdateRyoteiHeader.setCompanionCountMap(companionCountMap);
                    mUpdateRyoteiHeader.signal(SIGNAL_R_MASTER_INFO);
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Only the ryotei and cassette loaders drop their references here. A -1 row count and 0
        // cassettes match the values used before any query.
        switch (loader.getId()) {
            case LOADER_RYOTEI:
                if (mPlanRepoEditAdapter != null) {
                    mPlanRepoEditAdapter.changeHeaderCursor(null);
                }
                if (mUpdateRyoteiHeader != null) {
                    mUpdateRyoteiHeader.setRyoteiCursor(null);
                }
                break;
            case LOADER_CASSETTE:
                if (mPlanRepoEditAdapter != null) {
                    mPlanRepoEditAdapter.changeCassetteCursor(null, null, null, -1, 0);
                }
                break;
        }
    }

    @Override
    public void onHeaderClick(View v) {
        if (mIsEditable) {
            goRPlanRepoSummary();
        }
    }

    /**
     * Spot search gets the current cassette version; a photo stores the date first because the
     * picker result comes back later; a memo opens the editor in add mode. The photo entry is
     * hidden for PLAN.
     */
    @Override
    public void onCassetteAddClick(View v, final Date visitDate) {
        PopupMenu popupMenu = new PopupMenu(getActivity(), v);
        popupMenu.getMenuInflater().inflate(R.menu.activity_plan_repo_edit, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                Intent intent;
                switch (menuItem.getItemId()) {
                    case R.id.menu_add_by_spot:
                        intent = new Intent(getActivity(), RSpotSearchActivity_.class);
                        intent.putExtra("ryotei_id", mRyotei.ryoteiId);
                        intent.putExtra("ryotei_type", mRyotei.ryoteiType);
                        intent.putExtra("visit_date", RyoteiSearchUtil.visitDateToString(visitDate));
                        intent.putExtra("cassette_version", mVersion);
                        startActivityForResult(intent, REQUEST_CASSETTE_ADD_BY_SPOT);
                        break;
                    case R.id.menu_add_by_photo:
                        mVisitDateToAdd = RyoteiSearchUtil.visitDateToString(visitDate);
                        goGallery();
                        break;
                    case R.id.menu_add_by_memo:
                        intent = new Intent(getActivity(), RCassetteEditActivity_.class);
                        intent.putExtra("key_ryotei_id", mRyotei.ryoteiId);
                        intent.putExtra("key_ryotei_type", mRyotei.ryoteiType);
                        intent.putExtra("key_repo_start_date", mRyotei.ryoteiStartDate);
                        intent.putExtra("key_repo_end_date", mRyotei.ryoteiEndDate);
                        intent.putExtra("key_init_display_date", RyoteiSearchUtil.visitDateToString(visitDate));
                        intent.putExtra("key_mode", "mode_add_by_memo");
                        startActivityForResult(intent, REQUEST_CASSETTE_ADD_BY_MEMO);
                        break;
                    default:
                        return false;
                }
                return true;
            }
        });
        FragmentActivity activity = getActivity();
        if (activity instanceof RPlanRepoEditFragmentListener) {
            RPlanRepoEditFragmentListener listener = (RPlanRepoEditFragmentListener) (activity);
            int ryoteiType = listener.getRyoteiType();
            if (ryoteiType == RyoteiSearchClient.RYOTEI_TYPE_PLAN) {
                MenuItem menuItem = popupMenu.getMenu().findItem(R.id.menu_add_by_photo);
                if (menuItem != null) {
                    menuItem.setVisible(false);
                }
            }
        }
        popupMenu.show();
    }

    @Override
    public void onCassetteLongClick(View v, int positionToTabLayout) {
        // Dragging is only started when editable; the drop is reported through onCassetteDrop.
        if (mIsEditable) {
            mDragDropItemDecoration.startDrag(mRecyclerView, v);
        }
    }

    /**
     * The contents cursor gives the target id in column 3 and its name in column 4. Gourmet opens
     * the spot/event detail screen with the spot name key and spot request code, and an unknown
     * type opens nothing.
     */
    @Override
    public void onCassetteSpotClick(View v, int position, Cursor cassetteCursor, Cursor contentsCursor, Cursor imagesCursor) {
        if (cassetteCursor != null) {
            Intent intent;
            int requestCode = 0;
            // column 8 of the cassette holds the contents type
            switch (cassetteCursor.getInt(8)) {
                case RyoteiCassetteList.Cassette.CASSETTE_TYPE_SPOT:
                    intent = new Intent(getActivity(), SpotEventDetailActivity.class);
                    intent.putExtra("id", contentsCursor.getString(3));
                    intent.putExtra("key_spot_name", contentsCursor.getString(4));
                    intent.putExtra("detail_type", DetailType.SPOT);
                    requestCode = REQUEST_SPOT_DETAIL;
                    break;
                case RyoteiCassetteList.Cassette.CASSETTE_TYPE_EVENT:
                    intent = new Intent(getActivity(), SpotEventDetailActivity.class);
                    intent.putExtra("id", contentsCursor.getString(3));
                    intent.putExtra("key_event_name", contentsCursor.getString(4));
                    intent.putExtra("detail_type", DetailType.EVENT);
                    requestCode = REQUEST_EVENT_DETAIL;
                    break;
                case RyoteiCassetteList.Cassette.CASSETTE_TYPE_HOTEL:
                    intent = new Intent(getActivity(), HotelDetailActivity.class);
                    intent.putExtra("key_hotel_id", contentsCursor.getString(3));
                    intent.putExtra("key_hotel_name", contentsCursor.getString(4));
                    requestCode = REQUEST_HOTEL_DETAIL;
                    break;
                case RyoteiCassetteList.Cassette.CASSETTE_TYPE_GOURMET:
                    intent = new Intent(getActivity(), SpotEventDetailActivity.class);
                    intent.putExtra("id", contentsCursor.getString(3));
                    intent.putExtra("key_spot_name", contentsCursor.getString(4));
                    intent.putExtra("detail_type", DetailType.GOURMET);
                    requestCode = REQUEST_SPOT_DETAIL;
                    break;
                default:
                    intent = null;
            }
            if (intent != null) {
                startActivityForResult(intent, requestCode);
            }
        }
    }

    /**
     * The cursors must already be positioned on the clicked cassette. The image row id is added
     * only when the images cursor has rows.
     */
    @Override
    public void onCassetteClick(View v, int position, Cursor cassetteCursor, Cursor contentsCursor, Cursor imagesCursor) {
        if (mIsEditable) {
            Intent intent = new Intent(getActivity(), RCassetteEditActivity_.class);
            intent.putExtra("key_ryotei_id", mRyotei.ryoteiId);
            intent.putExtra("key_ryotei_type", mRyotei.ryoteiType);
            intent.putExtra("key_cassette_db_id", cassetteCursor.getLong(0));
            intent.putExtra("key_cassette_contents_db_id", contentsCursor.getLong(0));
            if (imagesCursor.getCount() > 0) {
                intent.putExtra("key_cassette_images_db_id", imagesCursor.getLong(0));
            }
            intent.putExtra("key_repo_start_date", mRyotei.ryoteiStartDate);
            intent.putExtra("key_repo_end_date", mRyotei.ryoteiEndDate);
            intent.putExtra("key_mode", "mode_cassette_edit");
            startActivityForResult(intent, REQUEST_CASSETTE_EDIT);
        }
    }

    @Override
    public void onCassetteImageClick(View v, int position, Cursor cassetteCursor, Cursor contentsCursor, Cursor imagesCursor) {
        Intent intent = new Intent(getActivity(), RPhotoDetailActivity_.class);
        intent.putExtra("cassette_db_id", cassetteCursor.getLong(0));
        // The like button is shown only in a non-editable preview.
        intent.putExtra("show_like_button", (!mIsEditable && mIsPreview));
        FragmentActivity activity = getActivity();
        if (activity instanceof RPlanRepoEditFragmentListener) {
            RPlanRepoEditFragmentListener listener = (RPlanRepoEditFragmentListener) (activity);
            String id = listener.getRyoteiId();
            int ryoteiType = listener.getRyoteiType();
            intent.putExtra("ryotei_id", id);
            intent.putExtra("ryotei_type", Integer.toString(ryoteiType));
        }
        startActivity(intent);
    }

    /**
     * Parsed up front because the delete branch needs the cassette id after the popup closes. The
     * show-spot item is made visible only when the contents row has a contents id.
     */
    @Override
    public void onCassetteMenuClick(final View view, final int cursorPosition, final Cursor cassetteCursor,
                                    final Cursor contentsCursor, final Cursor imagesCursor) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            final RyoteiCassetteList.Cassette cassetteList = RyoteiContract.RyoteiCassetteList.Cassette.loadFromCursor(cassetteCursor);
            PopupMenu popupMenu = new PopupMenu(activity, view);
            popupMenu.getMenuInflater().inflate(R.menu.popup_menu_r_plan_repo_edit, popupMenu.getMenu());
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    switch (menuItem.getItemId()) {
                        case R.id.menu_plan_repo_edit_cassette:
                            onCassetteClick(view, cursorPosition, cassetteCursor, contentsCursor, imagesCursor);
                            break;
                        case R.id.menu_plan_repo_edit_show_spot:
                            onCassetteSpotClick(view, cursorPosition, cassetteCursor, contentsCursor, imagesCursor);
                            break;
                        case R.id.menu_plan_repo_edit_delete_cassette:
                            mDeleteCassetteId = cassetteList.cassetteId;
                            DialogFragment dlg = OkCancelAlertDialogFragment.newInstance(R.string.delete_confirmation_dialog_message);
                            dlg.setTargetFragment(RPlanRepoEditFragment.this, DIALOG_TO_DELETE);
                            dlg.show(getFragmentManager(), DIALOG_TAG_TO_DELETE);
                            break;
                    }
                    return false;
                }
            });
            if (RyoteiContract.RyoteiCassetteList.CassetteContents.loadFromCursor(contentsCursor).contentsId != null) {
                MenuItem menuItem = popupMenu.getMenu().findItem(R.id.menu_plan_repo_edit_show_spot);
                if (menuItem != null) {
                    menuItem.setVisible(true);
                }
            }
            popupMenu.show();
        }
    }

    /**
     * Only the positions and cassette id are sent to the sibling; it reorders on the server and
     * the list refreshes through its callbacks.
     */
    @Override
    public void onCassetteDrop(int positionFrom, int positionTo, String cassetteId, Cursor cassetteCursor) {
        FragmentManager fm = getFragmentManager();
        Fragment fragment = fm.findFragmentByTag("fragment_fetch_visit_order");
        if (fragment instanceof RVisitOrderFragment) {
            ((RVisitOrderFragment) fragment).updateCassetteOrder(this, REQUEST_UPDATE_CASSETTE_ORDER, mRyotei.ryoteiId, positionFrom, positionTo, cassetteId);
        }
    }

    @Override
    public void onDeleteRepoClick(View v) {
        DialogFragment dlg = OkCancelAlertDialogFragment.newInstance(R.string.delete_confirmation_dialog_message);
        dlg.setTargetFragment(RPlanRepoEditFragment.this, DIALOG_TO_DELETE_RYOTEI);
        dlg.show(getFragmentManager(), DIALOG_TAG_TO_DELETE_RYOTEI);
    }

    /**
     * Runs on a background thread. On success the host finishes with RESULT_OK and a delete flag
     * in its intent, and invalid auth goes through a login whose OK result retries the delete.
     */
    @Background
    void removeRyotei(String ryoteiId) {
        try {
            new RyoteiRegisterClient(getActivity()).delete(ryoteiId);
            onSuccessRemoveRepo();
        } catch (JalanRestClient.InvalidAuthException e) {
            goLogin(REQUEST_LOGIN_TO_REMOVE_RYOTEI);
        } catch (JalanRestClient.JalanRestClientException | RetrofitError e) {
            onFailedRemoveRepo(e);
        }
    }

    @UiThread
    void onSuccessRemoveRepo() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Intent intent = activity.getIntent();
            intent.putExtra("key_plan_repo_delete_flg", true);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    /**
     * The server's error body is shown only when the exception carries a RyoteiRegister result;
     * otherwise only the default message is used.
     */
    @UiThread
    void onFailedRemoveRepo(Exception e) {
        if (getActivity() != null) {
            DialogFragment errorDialog;
            if (e instanceof JalanRestClient.JalanRestClientException &&
                    ((JalanRestClient.JalanRestClientException) e).result instanceof RyoteiRegister) {
                errorDialog = RSimpleErrorDialogFragment.newInstance(
                        (RyoteiRegister) (((JalanRestClient.JalanRestClientException) e).result),
                        R.string.default_post_error_message);
            } else {
                errorDialog = RSimpleErrorDialogFragment.newInstance(null,
                        R.string.default_post_error_message);
            }
            errorDialog.show(getFragmentManager(), DIALOG_TAG_ERROR_REMOVE_REPO);
        }
    }

    /**
     * Opens the summary editor without a ryotei id, so the row it creates comes back as the
     * REQUEST_CREATE_RYOTEI result.
     */
    private void goCreateRyotei() {
        FragmentActivity activity = getActivity();
        if (activity instanceof RPlanRepoEditFragmentListener) {
            Intent intent = new Intent(activity, RMyPlanRepoSummaryEditActivity_.class);
            RPlanRepoEditFragmentListener listener = (RPlanRepoEditFragmentListener) activity;
            int ryoteiType = listener.getRyoteiType();
            intent.putExtra("ryotei_type", ryoteiType);
            intent.putExtra("version", mRyoteiVersion);
            startActivityForResult(intent, REQUEST_CREATE_RYOTEI);
        }
    }

    private void goRPlanRepoSummary() {
        FragmentActivity activity = getActivity();
        if (activity instanceof RPlanRepoEditFragmentListener) {
            Intent intent = new Intent(activity, RMyPlanRepoSummaryEditActivity_.class);
            RPlanRepoEditFragmentListener listener = (RPlanRepoEditFragmentListener) activity;
            int ryoteiType = listener.getRyoteiType();
            intent.putExtra("ryotei_type", ryoteiType);
            intent.putExtra("version", mRyoteiVersion);
            // The local row id is read as an int and widened to long for the extra.
            intent.putExtra("ryotei_db_id", (long) mRyotei._id.intValue());
            intent.putExtra("ryotei_id", mRyotei.ryoteiId);
            startActivityForResult(intent, REQUEST_EDIT_RYOTEI);
        }
    }

    private void goGallery() {
        // Opening a document rather than a plain pick lets onActivityResult take a persistable
        // permission on the URI.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_GALLERY_OPEN_DOCUMENT);
    }

    /**
     * Runs on the UI thread so background callers can use it. With mStartLogin set, further calls
     * before the next onResume are ignored.
     */
    @UiThread
    void goLogin(int requestCode) {
        FragmentActivity activity = getActivity();
        if (activity instanceof AbstractBaseActivity) {
            if (!mStartLogin) {
                mStartLogin = true;
                ((AbstractBaseActivity) activity).goLogin(requestCode, this);
            }
        }
    }

    void showPublishRepoDialog() {
        DialogFragment dlg = new PublishRepoDialogFragment_();
        dlg.setTargetFragment(RPlanRepoEditFragment.this, REQUEST_DIALOG_CONFIRM_PUBLISH_REPO);
        dlg.show(getFragmentManager(), DIALOG_TAG_CONFIRM_PUBLISH_REPO);
    }

    @Override
    public void onPublishClicked(View v) {
        publishRepo(mRyotei);
    }

    @Override
    public void onPublishCanceled() {
        mButtonPublishRepo.setEnabled(true);
    }

    /**
     * The register API fragment is shared with unpublish, so its target request code is set on
     * each call; the result listener later tells the two apart by that code.
     */
    void publishRepo(RyoteiSearch.Ryotei ryotei) {
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            Fragment fragment = fm.findFragmentByTag("r_plan_repo_register_api_fragment");
            if (fragment instanceof RPlanRepoRegisterApiFragment) {
                fragment.setTargetFragment(this, REQUEST_PUBLISH_RYOTEI);
                ((RPlanRepoRegisterApiFragment) fragment).publishRyotei(ryotei, RyoteiRegisterClient.PUBLICATION_KBN_PUBLIC);
            }
        }
    }

    @UiThread
    void enablePublishButton() {
        if (getActivity() != null) {
            mButtonPublishRepo.setEnabled(true);
            mButtonUnpublishRepo.setEnabled(true);
        }
    }

    void unpublishRyotei(RyoteiSearch.Ryotei ryotei) {
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            Fragment fragment = fm.findFragmentByTag("r_plan_repo_register_api_fragment");
            if (fragment instanceof RPlanRepoRegisterApiFragment) {
                fragment.setTargetFragment(this, REQUEST_UNPUBLISH_RYOTEI);
                ((RPlanRepoRegisterApiFragment) fragment).publishRyotei(ryotei, RyoteiRegisterClient.PUBLICATION_KBN_PRIVATE);
            }
        }
    }

    @Override
    public RPlanRepoRegisterApiFragment.RPlanRepoRegisterApiResultListener getResultListener() {
        return mPlanRepoRegisterApiResultListener;
    }

    /**
     * Runs on a background thread. The server's ryotei replaces the local row's values, keeping
     * the previous image URL when the response has none. _id and version are removed so the row
     * keeps its local key and version, and the dialog only follows an update that touched at least
     * one row.
     */
    @Background
    public void updateRyoteiDb(int requestCode, RyoteiRegister laterRyotei) {
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity != null) {
            RyoteiSearchDao dao = new RyoteiSearchDao(fragmentActivity, mRyoteiVersion);
            ContentValues values = RyoteiContract.RyoteiSearch.Ryotei.createContentValues(laterRyotei.ryotei);
            if (TextUtils.isEmpty(laterRyotei.ryotei.imgUrlXl)) {
                values.put("imgUrlXl", mImgUrlXl);
            }
            values.remove("_id");
            values.remove("version");
            int result = dao.update(mRyotei._id.intValue(), values);

            if (result > 0) {
                onSaveFinished(requestCode);
            }
        }
    }

    /**
     * Any request code other than publish shows the unpublish message.
     */
    @UiThread
    void onSaveFinished(int requestCode) {
        if (getActivity() != null) {
            DialogFragment dlg;
            if (requestCode == REQUEST_PUBLISH_RYOTEI) {
                dlg = SimpleAlertDialogFragment.newInstance(R.string.publish_repo_succeed);
                dlg.setTargetFragment(RPlanRepoEditFragment.this, DIALOG_PUBLISH_SUCCEED);
            } else {
                dlg = SimpleAlertDialogFragment.newInstance(R.string.unpublish_repo_succeed);
                dlg.setTargetFragment(RPlanRepoEditFragment.this, DIALOG_UNPUBLISH_SUCCEED);
            }
            dlg.show(getFragmentManager(), DIALOG_TAG_RYOTEI_REGISTER_SUCCEED);
        }
    }

    /**
     * Position 0 is the header row, so only it is redrawn.
     */
    public void updateRyoteiHeader() {
        if (mPlanRepoEditAdapter != null) {
            mPlanRepoEditAdapter.notifyItemChanged(0);
        }
    }

    @Override
    public void onCancel(int requestCode) {
    }

    /**
     * After a publish the host is marked edited and finishes with RESULT_OK. After an unpublish it
     * is only marked edited and stays open. Other dialogs do nothing here.
     */
    @Override
    public void onDismiss(int requestCode) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            if (requestCode == DIALOG_PUBLISH_SUCCEED) {
                if (activity instanceof RPlanRepoCassetteEditListener) {
                    ((RPlanRepoCassetteEditListener) activity).setCassetteEditted(true);
                }
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            } else if (requestCode == DIALOG_UNPUBLISH_SUCCEED) {
                if (activity instanceof RPlanRepoCassetteEditListener) {
                    ((RPlanRepoCassetteEditListener) activity).setCassetteEditted(true);
                }
            }
        }
    }
}
