/*
 * Edits one itinerary entry ("cassette") together with its linked spot ("contents") and its photo,
 * then sends it to the server. Three cursor loaders read the database rows whose ids come from the
 * launching intent, and the form is built in showData only once all three have reported. The user
 * can change the date and time in a picker dialog, pick a spot in a search activity, pick an image
 * that is resized and then compressed to a file, and type a comment of up to 400 counted
 * characters. Saving and deleting are handed to the RVisitOrderFragment tagged
 * "fragment_fetch_visit_order", whose callbacks re-enable the form or close the activity. Fields
 * marked @InstanceState survive recreation, and mIsSavedInstanceState makes every setup method
 * prefer them over the freshly reloaded entities.
 */
package net.brisavik.android.kankou.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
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
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.activity.AbstractBaseActivity;
import net.brisavik.android.kankou.activity.ProgressBarIndeterminateInterface;
import net.brisavik.android.kankou.activity.RSpotSearchActivity_;
import net.brisavik.android.kankou.api.RyoteiSearchClient;
import net.brisavik.android.kankou.dao.EmptyCursorLoader;
import net.brisavik.android.kankou.dao.RyoteiCassetteContentsDao;
import net.brisavik.android.kankou.dao.RyoteiCassetteDao;
import net.brisavik.android.kankou.dao.RyoteiCassetteImageDao;
import net.brisavik.android.kankou.model.SpotEventId;
import net.brisavik.android.kankou.provider.RyoteiContract;
import net.brisavik.android.kankou.rest.RyoteiCassetteList;
import net.brisavik.android.kankou.rest.RyoteiCassetteRegister;
import net.brisavik.android.kankou.task.ImageCompressAsyncTask;
import net.brisavik.android.kankou.task.ImageResizeAsyncTask;
import net.brisavik.android.kankou.ui.KeyboardDetectorView;
import net.brisavik.android.kankou.ui.dialog.OkCancelAlertDialogFragment;
import net.brisavik.android.kankou.ui.dialog.SimpleAlertDialogFragment;
import net.brisavik.android.kankou.util.DatePickerUtil;
import net.brisavik.android.kankou.util.DateUtil;
import net.brisavik.android.kankou.util.SharedPreferencesUtils;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.UiThread;

@EFragment(R.layout.fragment_r_cassette_edit)
public class RCassetteEditFragment extends Fragment implements View.OnClickListener,
        LoaderManager.LoaderCallbacks<Cursor>, ImageResizeAsyncTask.ImageResizeFinishedListener, PickerDialogFragment.OkCancelListener,
        RVisitOrderFragment.RCassetteRegisterApiFragmentListener,
        ImageCompressAsyncTask.ImageCompressAsyncTaskListener, OkCancelAlertDialogFragment.OkCancelAlertDialogFragmentListener {
    /**
     * Key under which each loader's argument Bundle carries the database row id; onCreateLoader
     * reads it back with getLong.
     */
    public static final String BUNDLE_KEY_ID = "bundle_key_id";

    /**
     * Placed between mKenNm and mLargeNm when the area line is built in setCassetteContentsData.
     */
    private static final String AREA_ARROW_LABEL = "＞";

    /**
     * Request codes that onActivityResult switches on; goGallery starts the document picker with
     * GALLERY_OPEN_DOCUMENT_REQUEST and transitionRSpotSearchActivity uses REQUEST_SPOT_SELECT.
     */
    private static final int REQUEST_GALLERY = 0;
    private static final int GALLERY_OPEN_DOCUMENT_REQUEST = 1;
    private static final int REQUEST_SPOT_SELECT = 2;

    /**
     * Request ids passed to RVisitOrderFragment with the register and delete calls.
     */
    private static final int REQUSET_CASSETTE_REGISTER = 20;
    private static final int REQUSET_CASSETTE_DELETE = 21;

    /**
     * Target request codes handed to setTargetFragment, so dialog results come back to this
     * fragment.
     */
    private static final int DIALOG_DATA_DELETE_CONFIRMATION = 11;
    private static final int DIALOG_DATE_PICKER = 12;


    /**
     * Fragment-manager tags for the alert dialogs this fragment shows.
     */
    private static final String DIALOG_TAG_REGISTER_ERROR = "dialog_register_error";
    private static final String DIALOG_TAG_IMAGE_CREATE_FAILURE = "image_create_failure";
    private static final String DIALOG_TAG_DATA_DELETE_CONFIRMATION = "data_delete_confirmation";

    /**
     * Application context taken in onAttach; used where a context must outlive the activity, such
     * as EmptyCursorLoader and the counter colour lookup.
     */
    private Context mAppContext;
    /**
     * The platform line separator used as a regex; each match is replaced by "#" so a line break
     * counts as one character. With a two-character separator such as \r\n, "ab\r\ncd" becomes
     * "ab#cd", a count of 5 instead of 6.
     */
    private static final Pattern CRLF_PATTERN = Pattern.compile(System.getProperty("line.separator"));

    /**
     * Upper bound on the counted comment length enforced by the TextWatcher in setMemoEdit.
     */
    private static final int MAX_INPUT_LENGTH = 400;

    /**
     * File name handed to ImageCompressAsyncTask for the compressed upload image.
     */
    private static final String COMPRESS_IMAGE_FILENAME = "cassette.jpeg";

    private final static int LOADER_R_CASSETTE = 1;
    private final static int LOADER_R_CASSETTE_CONTENTS = 2;
    private final static int LOADER_R_CASSETTE_IMAGE = 3;

    /**
     * The length of this array, 3, is the value initedLoaderCount must reach before onLoadFinished
     * calls showData.
     */
    private final static int[] LOADER_IDS = new int[] {LOADER_R_CASSETTE, LOADER_R_CASSETTE_CONTENTS, LOADER_R_CASSETTE_IMAGE};

    //DBデータ識別用のDB id
    private long mCassetteDbId;
    /**
     * These ids and mCassetteDbId are read from intent extras, default to -1 when an extra is
     * absent, and become the loader arguments in resetCassetteLoader.
     */
    private long mCassetteContentsDbId;
    private long mCassetteImageDbId;

    private String mRyoteiId;
    private String mRyoteiType;
    /**
     * When non-empty, a brand-new cassette gets this as its visit date, and the delete button is
     * hidden.
     */
    private String mInitialVisitDate;
    /**
     * Spot image URL and area names shown in the spot section. On a fresh load they are copied
     * from mCassetteContentsEntity, after a restore their saved values are used, and a spot
     * selection overwrites them.
     */
    @InstanceState
    String mImgurlL;
    @InstanceState
    String mKenNm;
    @InstanceState
    String mLargeNm;

    /**
     * Start and end stamps shown in the date texts, built by onPositiveClick as the date without
     * "/" plus an optional time without ":", for example "YYYY/MM/DD" and "hh:mm" give
     * "YYYYMMDDhhmm". They are saved because the entity is rebuilt from the database after
     * recreation.
     */
    @InstanceState
    String mStartTime;
    @InstanceState
    String mEndTime;
    @InstanceState
    String mVisitDate;

    /**
     * URI of a newly picked local image that has not been saved yet; non-null makes
     * setCassetteImageData show it again instead of the server image.
     */
    @InstanceState
    Uri mUpdateImage;

    /**
     * Running image tasks; a new selection or a delete cancels them so that a stale result cannot
     * reach the preview.
     */
    private ImageResizeAsyncTask mImageResizeTask;
    private ImageCompressAsyncTask mImageCompressTask;

    /**
     * Set by deletePhoto so that, after a restore, setCassetteImageData repeats the delete and the
     * removed server image does not reappear.
     */
    @InstanceState
    boolean mIsDeleteImg = false;

    /**
     * Created in onCreateLoader for each loader id.
     */
    private RyoteiCassetteDao mCassetteDao;
    private RyoteiCassetteContentsDao mCassetteContentsDao;
    private RyoteiCassetteImageDao mCassetteImageDao;

    /**
     * Entities filled by onLoadFinished and edited in place; registerCassette attaches the
     * contents and image entities to mCassetteEntity and sends it.
     */
    private RyoteiCassetteList.Cassette mCassetteEntity;
    private RyoteiCassetteList.CassetteContents mCassetteContentsEntity = null;
    private RyoteiCassetteList.CassetteImage mCassetteImageEntity = null;

    private Button mFinishButton;
    private TextView mMemoRequiredLabel;

    private ToggleButton mPrivacyToggle;

    private EditText mCommentEdit;

    private View mLayoutStartEndDate;
    private TextView mStartDateText;
    private TextView mEndDateText;

    private Button mImageSelectButton;
    private Button mImageDeleteButton;
    private ImageView mPreviewImage;

    private TextView mDeleteCassetteButton;

    /**
     * Comment-length watcher cache: mTempString and mTempLength hold the last accepted text and
     * its counted length, and mSkipTextChangedFlg tells the watcher to ignore the callback caused
     * by its own reverting setText.
     */
    @InstanceState
    boolean mSkipTextChangedFlg;
    @InstanceState
    int mTempLength;
    @InstanceState
    String mTempString;

    /**
     * Counts loaders that have delivered; when the cassette row is missing it jumps straight to
     * LOADER_IDS.length.
     */
    private int initedLoaderCount = 0;
    private boolean mIsSavedInstanceState = false;

    /**
     * The picker dialog while it is showing; mValidator reads its wheel positions, and both dialog
     * callbacks clear it.
     */
    private PickerDialogFragment mDialog;

    /**
     * Path of the latest compressed JPEG; the previous file is deleted whenever a new one is about
     * to be made and again in onDestroy.
     */
    private String mCompressedImagePath;

    private String mMode;
    /**
     * Bounds passed to DatePickerUtil.createDateList, both when the picker is built and when
     * mValidator rebuilds the same list to map positions back to dates.
     */
    private String mRepoStartDate;
    private String mRepoEndDate;

    private TextView mCassetteImageLabel;
    private ViewGroup mCassetteImageEditArea;

    /**
     * Mirrors the privacy toggle so that its state survives recreation.
     */
    @InstanceState
    boolean mPrivacyToggleFlg;

    /**
     * Selected spot id and name; registerCassette copies the id back into the contents entity
     * after a restore.
     */
    @InstanceState
    String mContentsId;

    @InstanceState
    String mContentsName;

    /**
     * Runs when the picker is confirmed. It rebuilds the date and time lists the dialog was built
     * from, turns the selected positions into strings and compares them as strings. It rejects a
     * start date after the end date, or the same date with a start time later than the end time,
     * unless the end time is "--:--". Same date with "12:00" and "09:00" gives the error text,
     * while "12:00" and "--:--" passes. A null return means the values are accepted.
     */
    private PickerDialogFragment.DialogValidator mValidator = new PickerDialogFragment.DialogValidator() {

        private static final long serialVersionUID = 1537051480199754689L;

        @Override
        public String onValidate(Bundle data) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                List<String> list = DatePickerUtil.createTimeList();
                List<String> dateList = new ArrayList<String>(DatePickerUtil.createDateList(mRepoStartDate, mRepoEndDate));

                String startdate = dateList.get(mDialog.getFromDateValue());
                String enddate = dateList.get(mDialog.getToDateValue());
                String starttime = list.get(mDialog.getFromTimeValue());
                String endtime = list.get(mDialog.getToTimeValue());

                //開始時刻が終了時刻より後ではないかチェック
                if (startdate.compareTo(enddate) > 0 || (startdate.compareTo(enddate) == 0 && starttime.compareTo(endtime) > 0 && !TextUtils.equals(endtime,"--:--"))) {
                    return getString(R.string.error_picker_start_end_time);
                }
            }
            return null;
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mAppContext = context.getApplicationContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only records whether this is a recreation; the restored values themselves are injected
        // by the generated subclass.
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mIsSavedInstanceState = true;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            if (activity instanceof ProgressBarIndeterminateInterface) {
                ((ProgressBarIndeterminateInterface) activity).setProgressVisibility(true);
            }

            getIntentParams(activity);

            // The type extra is a string, so the int constant is turned into its string form; for
            // that type the required-memo label and the whole image section are hidden.
            if (Integer.toString(RyoteiSearchClient.RYOTEI_TYPE_PLAN).equals(mRyoteiType)) {
                View view = getView();
                mMemoRequiredLabel = (TextView) view.findViewById(R.id.memoRequiredLabel);
                mMemoRequiredLabel.setVisibility(View.GONE);

                mCassetteImageLabel = (TextView) view.findViewById(R.id.cassetteImageLabel);
                mCassetteImageLabel.setVisibility(View.GONE);

                mCassetteImageEditArea = (ViewGroup) view.findViewById(R.id.cassetteImageEditArea);
                mCassetteImageEditArea.setVisibility(View.GONE);
            }

            resetCassetteLoader();
        }
    }

    @Override
    public void onDestroy() {
        if (mCompressedImagePath != null) {
            new File(mCompressedImagePath).delete();
        }
        super.onDestroy();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            FragmentActivity activity = getActivity();
            switch (requestCode) {
                case REQUEST_GALLERY:
                    mUpdateImage = data.getData();
                    if (mCassetteImageEntity != null) {
                        onActivityResultGallery();
                    } else {
                        mIsGalleryResult = true;
                    }
                    break;
                case GALLERY_OPEN_DOCUMENT_REQUEST:
                    mUpdateImage = data.getData();
                    // The grant flags are kept for takePersistableUriPermission in
                    // onActivityResultGalleryOpenDocument.
                    mFrags = data.getFlags();
                    if (mCassetteImageEntity != null) {
                        onActivityResultGalleryOpenDocument();
                    } else {
                        mIsGalleryOpenDocumentResult = true;
                    }
                    break;
                case REQUEST_SPOT_SELECT:
                    // The search activity leaves its choice in SharedPreferences; only the first
                    // selected id is used. The area names are cleared because the selection
                    // supplies none, and the cassette type follows the genre, with unknown genres
                    // treated as a spot.
                    if (activity != null) {
                        // 関連するスポットを選択
                        SpotEventId spotEventId = SharedPreferencesUtils.getSelectedSpotEventIdList(activity).get(0);
                        mContentsId = spotEventId.id;
                        mCassetteContentsEntity.contentsId = mContentsId;

                        mContentsName = SharedPreferencesUtils.getSelectedName(activity);
                        mCassetteContentsEntity.contentsName = mContentsName;

                        mImgurlL = SharedPreferencesUtils.getSelectedImageUrl(activity);
                        mCassetteContentsEntity.imgUrlL = mImgurlL;

                        mKenNm = null;
                        mLargeNm = null;

                        // ジャンルに応じたカセット種別を設定
                        switch (spotEventId.genre) {
                            case SpotEventId.SPOT_EVENT_TYPE_SPOT:
                                mCassetteEntity.cassetteType = RyoteiCassetteList.Cassette.CASSETTE_TYPE_SPOT;
                                break;
                            case SpotEventId.SPOT_EVENT_TYPE_EVENT:
                                mCassetteEntity.cassetteType = RyoteiCassetteList.Cassette.CASSETTE_TYPE_EVENT;
                                break;
                            case SpotEventId.SPOT_EVENT_TYPE_HOTEL:
                                mCassetteEntity.cassetteType = RyoteiCassetteList.Cassette.CASSETTE_TYPE_HOTEL;
                                break;
                            default:
                                mCassetteEntity.cassetteType = RyoteiCassetteList.Cassette.CASSETTE_TYPE_SPOT;
                                break;
                        }

                        mCassetteContentsEntity.kenNm = null;

                        mCassetteContentsEntity.largeAreaName = null;

                        setCassetteContentsData(getView());
                    }
                    break;
                // Coming back from login after onInvalidAuthCassetteRegister retries the save.
                case AbstractBaseActivity.REQUEST_LOGIN:
                    registerCassette();
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } else {
            switch (requestCode) {
                // A cancelled picker must re-enable the select button that selectPhoto disabled.
                case REQUEST_GALLERY:
                case GALLERY_OPEN_DOCUMENT_REQUEST:
                    if (mImageSelectButton != null) {
                        mImageSelectButton.setEnabled(true);
                    }
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }

        // hideSoftKeyboard made the comment unfocusable before another screen opened; focus is
        // allowed again here for every result.
        if (mCommentEdit != null) {
            //フォーカスを戻す
            mCommentEdit.setFocusable(true);
            mCommentEdit.setFocusableInTouchMode(true);
        }
    }

    /**
     * Marks an already stored server image for deletion, because the new image replaces it, then
     * starts the resize for the preview and upload.
     */
    private void onActivityResultGallery() {
        //カセットデータに画像が登録済みの場合は削除用フラグを立てておく
        if (mCassetteImageEntity.imgId != null) {
            mCassetteImageEntity.imgDeleteFlg = RyoteiCassetteList.CassetteImage.IMG_DELETE_FLG_DELETE; //カセットデータに画像保存済みの場合DBから削除フラグを立てておく
        }
        dispLocalImage(mUpdateImage);
        mImageSelectButton.setEnabled(true);
    }

    private void onActivityResultGalleryOpenDocument() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            //カセットデータに画像が登録済みの場合は削除用フラグを立てておく
            if (mCassetteImageEntity.imgId != null) {
                mCassetteImageEntity.imgDeleteFlg = RyoteiCassetteList.CassetteImage.IMG_DELETE_FLG_DELETE; //カセットデータに画像保存済みの場合DBから削除フラグを立てておく
            }
            // Only the read and write grant bits are kept, since takePersistableUriPermission
            // accepts no other flags. Persisting the grant lets the URI stay readable after this
            // activity result has been handled.
            final int takeFlags = mFrags
                    & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            ContentResolver resolver = activity.getContentResolver();
            resolver.takePersistableUriPermission(mUpdateImage, takeFlags);
            dispLocalImage(mUpdateImage);
            mImageSelectButton.setEnabled(true);
        }
    }

    /**
     * Saved so that a picker result deferred in onActivityResult is still replayed after
     * recreation.
     */
    @InstanceState
    int mFrags;
    @InstanceState
    boolean mIsGalleryResult;
    @InstanceState
    boolean mIsGalleryOpenDocumentResult;

    /**
     * Runs once all three entities exist. It binds every section, shows the delete text only when
     * editing, hides the finish bar while the soft keyboard is up, and finally replays any gallery
     * result that was deferred.
     */
    private void showData() {
        View view = getView();
        setCassetteData(view);
        setCassetteContentsData(view);
        setCassetteImageData(view);

        mDeleteCassetteButton = (TextView) view.findViewById(R.id.editDataDeleteText);
        View divider = view.findViewById(R.id.divider2);
        // A non-empty initial visit date means a new entry is being created, so there is nothing
        // to delete.
        if(!TextUtils.isEmpty(mInitialVisitDate)) {
            // 行程日を伴う新規登録時は、削除ボタンを表示しない
            divider.setVisibility(View.GONE);
            mDeleteCassetteButton.setVisibility(View.GONE);
        } else {
            // 行程日を伴わない編集時には、削除ボタンを表示する
            divider.setVisibility(View.VISIBLE);
            mDeleteCassetteButton.setVisibility(View.VISIBLE);

            mDeleteCassetteButton.setOnClickListener(this);
        }

        mFinishButton = (Button) view.findViewById(R.id.finishButton);
        mFinishButton.setOnClickListener(this);

        final LinearLayout finishButtonLayout = (LinearLayout)view.findViewById(R.id.finishButtonLayout);
        final View marginLayout = view.findViewById(R.id.marginLayout);
        KeyboardDetectorView keyboardDetectorView = (KeyboardDetectorView)view.findViewById(R.id.keyboardDetector);
        keyboardDetectorView.setOnStateChangeListener(new KeyboardDetectorView.OnStateChangeListener() {
            @Override
            public void onShowKeyboard() {
                finishButtonLayout.setVisibility(View.GONE);
                marginLayout.setVisibility(View.GONE);
            }

            @Override
            public void onHideKeyboard() {
                finishButtonLayout.setVisibility(View.VISIBLE);
                marginLayout.setVisibility(View.VISIBLE);
            }
        });

        // Each pending flag is cleared after one replay so that a later showData does not apply
        // the same image again.
        if (mIsGalleryResult) {
            onActivityResultGallery();
            mIsGalleryResult = false;
        } else if (mIsGalleryOpenDocumentResult) {
            onActivityResultGalleryOpenDocument();
            mIsGalleryOpenDocumentResult = false;
        }
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // Handlers below disable their view to block repeated taps; a view that is still disabled
        // ignores the click until a result or dialog callback re-enables it.
        if(!v.isEnabled()) {
            // Viewが利用不可の場合は処理を抜ける
            return;
        }
        switch (v.getId()) {
            case R.id.startEndDateLayout:
                v.setEnabled(false);
                showPickerDialogFragment();
                break;
            case R.id.previewImage:
                selectPhoto();
                break;
            case R.id.imageSelectButton:
                selectPhoto();
                break;
            case R.id.imageDeleteButton:
                deletePhoto();
                break;
            case R.id.finishButton:
                // The button stays disabled during the save; onFailedCassetteRegister or
                // onInvalidAuthCassetteRegister turns it back on.
                if (checkStartEndDate()) {
                    v.setEnabled(false);
                    registerCassette();
                }
                break;
            case R.id.editDataDeleteText:
                // Disabled until the confirmation dialog answers: onPositiveClick(int) deletes and
                // onCancel re-enables.
                v.setEnabled(false);
                OkCancelAlertDialogFragment dialog = OkCancelAlertDialogFragment.newInstance(R.string.delete_confirmation_dialog_message);
                dialog.setTargetFragment(this, DIALOG_DATA_DELETE_CONFIRMATION);
                dialog.show(getFragmentManager(), DIALOG_TAG_DATA_DELETE_CONFIRMATION);
                break;
            case R.id.spotNonSelectLayout:
            case R.id.changeButton:
                transitionRSpotSearchActivity();
                break;
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        FragmentActivity activity = getActivity();
        if (activity != null && args != null) {
            long key;
            switch (id) {
                case LOADER_R_CASSETTE:
                    key = args.getLong(BUNDLE_KEY_ID);
                    mCassetteDao = new RyoteiCassetteDao(activity, null);
                    return mCassetteDao.getCursorLoaderByID(key);
                case LOADER_R_CASSETTE_CONTENTS:
                    key = args.getLong(BUNDLE_KEY_ID);
                    mCassetteContentsDao = new RyoteiCassetteContentsDao(activity, null);
                    return mCassetteContentsDao.getCursorLoaderByID(key);
                case LOADER_R_CASSETTE_IMAGE:
                    key = args.getLong(BUNDLE_KEY_ID);
                    mCassetteImageDao = new RyoteiCassetteImageDao(activity, null);
                    return mCassetteImageDao.getCursorLoaderByID(key);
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
            case LOADER_R_CASSETTE:
                // No cassette row means a new entry: all three entities are created empty and the
                // counter is set to the full count, so showData runs at once without waiting for
                // the other two loaders.
                if (cursor.moveToFirst()) {
                    // 取得できた
                    initedLoaderCount++;
                    mCassetteEntity = RyoteiContract.RyoteiCassetteList.Cassette.loadFromCursor(cursor);
                } else {
                    // 取得できなかった場合
                    mCassetteEntity = new RyoteiCassetteList.Cassette();
                    mCassetteContentsEntity = new RyoteiCassetteList.CassetteContents();
                    mCassetteImageEntity = new RyoteiCassetteList.CassetteImage();
                    // 行程日指定で登録する場合は旅程の行日を設定
                    if(!TextUtils.isEmpty(mInitialVisitDate)) {
                        mCassetteEntity.visitDate = mInitialVisitDate;
                    }
                    // 全Loaderの読み込み完了扱いにする
                    initedLoaderCount = LOADER_IDS.length;
                }
                getLoaderManager().destroyLoader(LOADER_R_CASSETTE);
                break;
            case LOADER_R_CASSETTE_CONTENTS:
                if (cursor.moveToFirst()) {
                    // 取得できた
                    mCassetteContentsEntity = RyoteiContract.RyoteiCassetteList.CassetteContents.loadFromCursor(cursor);
                } else {
                    // 取得できなかった
                    mCassetteContentsEntity = new RyoteiCassetteList.CassetteContents();
                }
                initedLoaderCount++;
                getLoaderManager().destroyLoader(LOADER_R_CASSETTE_CONTENTS);
                break;
            case LOADER_R_CASSETTE_IMAGE:
                if (cursor.moveToFirst()) {
                    // 取得できた
                    mCassetteImageEntity = RyoteiContract.RyoteiCassetteList.CassetteImage.loadFromCursor(cursor);
                } else {
                    // 取得できなかった
                    mCassetteImageEntity = new RyoteiCassetteList.CassetteImage();
                }
                initedLoaderCount++;
                getLoaderManager().destroyLoader(LOADER_R_CASSETTE_IMAGE);
                break;
        }

        FragmentActivity activity = getActivity();
        if(activity != null) {
            if (initedLoaderCount == LOADER_IDS.length) {
                showData();
                if (activity instanceof ProgressBarIndeterminateInterface) {
                    ((ProgressBarIndeterminateInterface)activity).setProgressVisibility(false);
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void onImageResizeFinished(Bitmap compBitmap) {
        FragmentActivity activity = getActivity();
        if(activity != null) {
            mPreviewImage.setImageBitmap(compBitmap);
            cancelImageCompressTask();
            if (compBitmap != null) {
                if (mCompressedImagePath != null) {
                    new File(mCompressedImagePath).delete();
                }
                mImageCompressTask = new ImageCompressAsyncTask(activity, COMPRESS_IMAGE_FILENAME, compBitmap, this);
                mImageCompressTask.execute();
                mImageDeleteButton.setEnabled(true);
            } else {
                SimpleAlertDialogFragment.newInstance(R.string.image_create_failure_message).show(getFragmentManager(), DIALOG_TAG_IMAGE_CREATE_FAILURE);
                mPreviewImage.setImageResource(R.drawable.ic_photo_white);
            }
            mImageResizeTask = null;
        }
    }

    @Override
    public void onImageCompressFinished(String compressedImagePath) {
        // A non-null imgUpdatePath is what registerCassette treats as a new photo when it chooses
        // the cassette type.
        mCompressedImagePath = compressedImagePath;
        mCassetteImageEntity.imgUpdatePath = compressedImagePath;
    }

    @Override
    public void onPositiveClick(int dialogId, String fromDateValue, String toDateValue, String fromTimeValue, String toTimeValue)  {
        String getDate = fromDateValue.replace("/","");
        if (!getDate.equals(mCassetteEntity.visitDate)) {
            mCassetteEntity.visitOrder = null;
            mCassetteEntity.visitDate = getDate;
        }

        mCassetteEntity.startTime = fromDateValue.replace("/","");
        mCassetteEntity.endTime = toDateValue.replace("/","");

        if (!TextUtils.isEmpty(fromTimeValue)) {
            mCassetteEntity.startTime = mCassetteEntity.startTime + fromTimeValue.replace(":","");
        }
        if (!TextUtils.isEmpty(toTimeValue)) {
            mCassetteEntity.endTime = mCassetteEntity.endTime + toTimeValue.replace(":","");
        }
        mStartTime = mCassetteEntity.startTime;
        mEndTime = mCassetteEntity.endTime;
        mVisitDate = mCassetteEntity.visitDate;

        updateStartEndDate();
        mLayoutStartEndDate.setEnabled(true);
        mDialog = null;
    }

    @Override
    public void onNegativeClick(int dialogId) {
        mLayoutStartEndDate.setEnabled(true);
        mDialog = null;
    }

    @Override
    public void onStartCassetteRegister() {
        FragmentActivity activity = getActivity();
        if (activity instanceof ProgressBarIndeterminateInterface) {
            ((ProgressBarIndeterminateInterface)activity).setProgressVisibility(true);
        }
    }

    @Override
    public void onFinishCassetteRegister() {
        FragmentActivity activity = getActivity();
        if (activity instanceof ProgressBarIndeterminateInterface) {
            ((ProgressBarIndeterminateInterface)activity).setProgressVisibility(false);
        }
    }

    @Override
    public void onSuccessCassetteRegister(int requestId, String requestTag, RyoteiCassetteRegister data) {
        setResultActivity();
    }

    @Override
    public void onUpdateDBCassetteRegister(int requestId, int cassetteId) {
    }

    @Override
    public void onInvalidAuthCassetteRegister(int requestId) {
        FragmentActivity activity = getActivity();
        if (activity instanceof AbstractBaseActivity) {
            ((AbstractBaseActivity) activity).goLogin();
            mFinishButton.setEnabled(true);
            mCommentEdit.setFocusable(true);
            mCommentEdit.setFocusableInTouchMode(true);
            mDeleteCassetteButton.setEnabled(true);
        }
    }

    @Override
    public void onFailedCassetteRegister(int requestId, RyoteiCassetteRegister data) {
        FragmentActivity activity = getActivity();
        if(activity != null) {
            SimpleAlertDialogFragment dialog;
            if(data != null && data.errors != null && data.errors.size() > 0 && !TextUtils.isEmpty(data.errors.get(0).message)) {
                // エラーメッセージを表示
                dialog = SimpleAlertDialogFragment.newInstance(data.errors.get(0).message);
            } else {
                // デフォルトエラーメッセージ
                dialog = SimpleAlertDialogFragment.newInstance(R.string.default_post_error_message);
            }
            dialog.show(getFragmentManager(), DIALOG_TAG_REGISTER_ERROR);
            mFinishButton.setEnabled(true);

            //フォーカスを戻す
            mCommentEdit.setFocusable(true);
            mCommentEdit.setFocusableInTouchMode(true);
        }
    }

    @Background
    void registerCassette() {
        FragmentManager manager = getFragmentManager();
        Fragment fragment = manager.findFragmentByTag("fragment_fetch_visit_order");

        if (fragment instanceof RVisitOrderFragment) {
            if (mIsSavedInstanceState) {
                if (!TextUtils.isEmpty(mContentsId)) {
                    mCassetteContentsEntity.contentsId = mContentsId;
                }
                if (!TextUtils.isEmpty(mStartTime)) {
                    mCassetteEntity.startTime = mStartTime;
                }
                if (!TextUtils.isEmpty(mEndTime)) {
                    mCassetteEntity.endTime = mEndTime;
                }
                if (!TextUtils.isEmpty(mVisitDate)) {
                    mCassetteEntity.visitDate = mVisitDate;
                }
            }
            mCassetteEntity.contents = mCassetteContentsEntity;
            if (mCassetteImageEntity != null) {
                mCassetteEntity.imageList = new ArrayList<>();
                mCassetteEntity.imageList.add(mCassetteImageEntity);
            }

            // 種別未設定または写真有無の種別の場合は写真の有無で種別を決める
            if (mCassetteEntity.cassetteType <= 0 ||
                    mCassetteEntity.cassetteType == RyoteiCassetteList.Cassette.CASSETTE_TYPE_PHOTO ||
                    mCassetteEntity.cassetteType == RyoteiCassetteList.Cassette.CASSETTE_TYPE_COMMENT) {
                boolean isPhotoReg = false;
                if (mCassetteEntity.imageList != null) {
                    for (RyoteiCassetteList.CassetteImage img : mCassetteEntity.imageList) {
                        if ((img._id != null && img._id > 0 && img.imgDeleteFlg == RyoteiCassetteList.CassetteImage.IMG_DELETE_FLG_NO_DELETE) || img.imgUpdatePath != null) {
                            isPhotoReg = true; // 写真がある場合
                        }
                    }
                }
                if (isPhotoReg) {
                    mCassetteEntity.cassetteType = RyoteiCassetteList.Cassette.CASSETTE_TYPE_PHOTO; //写真があるものtypeをセット
                } else {
                    mCassetteEntity.cassetteType = RyoteiCassetteList.Cassette.CASSETTE_TYPE_COMMENT; //写真のないものtypeセット
                }
            }

            mCassetteEntity.comment = mCommentEdit.getText().toString();
            // "1" when the toggle is checked, the same value setCassetteData reads as checked.
            mCassetteEntity.openFlag = mPrivacyToggle.isChecked() ? "1" : "0";

            // Stamps that DateUtil.isTimeSelect rejects are sent as null rather than as partial
            // values.
            if (!DateUtil.isTimeSelect(mCassetteEntity.startTime)) {
                mCassetteEntity.startTime = null;
            }
            if (!DateUtil.isTimeSelect(mCassetteEntity.endTime)) {
                mCassetteEntity.endTime = null;
            }

            ((RVisitOrderFragment) fragment).registerCassette(this, REQUSET_CASSETTE_REGISTER, mRyoteiId, mCassetteEntity);
        }
    }

    @Background
    void deleteCassette() {
        FragmentManager manager = getFragmentManager();
        if (manager != null) {
            Fragment fragment = manager.findFragmentByTag("fragment_fetch_visit_order");
            if (fragment instanceof RVisitOrderFragment) {
                ((RVisitOrderFragment) fragment).deleteCassette(this, REQUSET_CASSETTE_DELETE, mRyoteiId, mCassetteEntity.cassetteId);
            }
        }

    }

    @UiThread
    void setResultActivity() {
        FragmentActivity activity = getActivity();
        if(activity != null) {
            activity.setResult(Activity.RESULT_OK, activity.getIntent());
            activity.finish();
        }
    }

    /**
     * Intent パラメータを取得する
     */
    private void getIntentParams(FragmentActivity activity) {
        // Missing long extras default to -1; missing string extras stay null.
        Intent intent = activity.getIntent();
        mRyoteiId = intent.getStringExtra("key_ryotei_id");
        mRyoteiType = intent.getStringExtra("key_ryotei_type");
        mCassetteDbId = intent.getLongExtra("key_cassette_db_id", -1);
        mCassetteContentsDbId = intent.getLongExtra("key_cassette_contents_db_id", -1);
        mCassetteImageDbId = intent.getLongExtra("key_cassette_images_db_id", -1);
        mInitialVisitDate = intent.getStringExtra("key_init_display_date");
        mRepoStartDate = intent.getStringExtra("key_repo_start_date");
        mRepoEndDate = intent.getStringExtra("key_repo_end_date");
        mMode = intent.getStringExtra("key_mode");
    }

    private void resetCassetteLoader() {
        // Each loader is destroyed before initLoader, because initLoader reuses an existing loader
        // with the same id and ignores the new arguments.
        LoaderManager loaderManager = getLoaderManager();
        loaderManager.destroyLoader(LOADER_R_CASSETTE);
        loaderManager.destroyLoader(LOADER_R_CASSETTE_IMAGE);
        Bundle args = new Bundle();
        args.putLong(BUNDLE_KEY_ID, mCassetteDbId);
        loaderManager.initLoader(LOADER_R_CASSETTE, args, this);
        args = new Bundle();
        args.putLong(BUNDLE_KEY_ID, mCassetteImageDbId);
        loaderManager.initLoader(LOADER_R_CASSETTE_IMAGE, args, this);

        resetCassetteContentsLoader();
    }

    private void resetCassetteContentsLoader() {
        LoaderManager loaderManager = getLoaderManager();
        loaderManager.destroyLoader(LOADER_R_CASSETTE_CONTENTS);

        Bundle args = new Bundle();
        args.putLong(BUNDLE_KEY_ID, mCassetteContentsDbId);
        loaderManager.initLoader(LOADER_R_CASSETTE_CONTENTS, args, this);
    }

    /**
     * StartEndDateの設定
     */
    private void setCassetteData(View view) {
        // On a fresh load an empty openFlag counts as "1", so the toggle starts checked, and "0"
        // starts it unchecked; after a restore the saved flag is used.
        mPrivacyToggle = (ToggleButton) view.findViewById(R.id.privacyToggle);

        if (!mIsSavedInstanceState) {
            mPrivacyToggleFlg = TextUtils.equals(TextUtils.isEmpty(mCassetteEntity.openFlag) ? "1" : mCassetteEntity.openFlag, "1");
        }
        mPrivacyToggle.setChecked(mPrivacyToggleFlg);
        mPrivacyToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mPrivacyToggleFlg = isChecked;
            }
        });

        mLayoutStartEndDate = view.findViewById(R.id.startEndDateLayout);
        mLayoutStartEndDate.setOnClickListener(this);
        mStartDateText = (TextView) view.findViewById(R.id.startDateText);
        mEndDateText = (TextView) view.findViewById(R.id.endDateText);
        updateStartEndDate();
        setMemoEdit(view);
    }

    private void setCassetteContentsData(View view) {
        // On a fresh load the display fields are cleared and copied from the contents entity;
        // after a restore the saved values stay. A non-empty name shows the spot card with its
        // image and area line, for example mKenNm "A" and mLargeNm "B" give "A" + AREA_ARROW_LABEL
        // + "B", and only mLargeNm gives the label followed by "B". An empty name shows the
        // clickable "not selected" layout instead.
        if (!mIsSavedInstanceState) {
            mContentsName = null;
            mImgurlL = null;
            mKenNm = null;
            mLargeNm = null;
        }
        RelativeLayout spotLayout = (RelativeLayout)view.findViewById(R.id.spotLayout);
        RelativeLayout spotNonSelectLayout = (RelativeLayout)view.findViewById(R.id.spotNonSelectLayout);
        ImageView spotImage = (ImageView)view.findViewById(R.id.spotImage);

        if (!mIsSavedInstanceState) {
            mContentsName = mCassetteContentsEntity.contentsName;
        }
        if(!TextUtils.isEmpty(mContentsName)) {
            spotLayout.setVisibility(View.VISIBLE);
            spotNonSelectLayout.setVisibility(View.GONE);

            TextView spotNameText = (TextView)view.findViewById(R.id.spotNameText);
            spotNameText.setText(mContentsName);
            if (!mIsSavedInstanceState) {
                mImgurlL = mCassetteContentsEntity.imgUrlL;
            }
            if(!TextUtils.isEmpty(mImgurlL)) {
                spotImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Picasso.with(getActivity())
                        .load(mImgurlL)
                        .error(R.drawable.ph_default_s)
                        .into(spotImage);
                spotImage.setVisibility(View.VISIBLE);
            } else {
                Picasso.with(getActivity())
                        .load(R.drawable.ph_default_s)
                        .into(spotImage);
                spotImage.setScaleType(ImageView.ScaleType.CENTER);
            }
            if (!mIsSavedInstanceState) {
                mKenNm = mCassetteContentsEntity.kenNm;
                mLargeNm = mCassetteContentsEntity.largeAreaName;
            }

            StringBuilder builder = new StringBuilder();
            if(!TextUtils.isEmpty(mKenNm)) {
                builder.append(mKenNm);
            }
            if(!TextUtils.isEmpty(mLargeNm)) {
                builder.append(AREA_ARROW_LABEL);
                builder.append(mLargeNm);
            }

            TextView spotAreaText = (TextView)view.findViewById(R.id.spotAreaText);
            spotAreaText.setText(builder.toString());

            view.findViewById(R.id.changeButton).setOnClickListener(this);
        } else {
            spotLayout.setVisibility(View.GONE);
            spotNonSelectLayout.setVisibility(View.VISIBLE);

            spotNonSelectLayout.setOnClickListener(this);
        }
    }

    private void setCassetteImageData(View view) {
        // Preview priority: a pending local URI, then a delete made earlier, then the server image
        // URL imgUrl3l. The delete button is enabled only when one of these puts an image in
        // place.
        if (!mIsSavedInstanceState) {
            mUpdateImage = null;
        }
        mImageSelectButton = (Button) view.findViewById(R.id.imageSelectButton);
        mImageSelectButton.setOnClickListener(this);
        mImageDeleteButton = (Button) view.findViewById(R.id.imageDeleteButton);
        mImageDeleteButton.setEnabled(false);
        mImageDeleteButton.setOnClickListener(this);
        mPreviewImage = (ImageView) view.findViewById(R.id.previewImage);
        //ギャラリーで画像をセットした場合はその画像を表示
        if (mUpdateImage != null) {
            dispLocalImage(mUpdateImage);
            mImageSelectButton.setEnabled(true);
            mImageDeleteButton.setEnabled(true);
        } else if (mIsDeleteImg) { //すでに画像削除ボタンを押している場合
            deletePhoto();
        } else if (!TextUtils.isEmpty(mCassetteImageEntity.imgUrl3l)) {
            Picasso.with(getActivity())
                    .load(Uri.parse(mCassetteImageEntity.imgUrl3l))
                    .into(mPreviewImage);
            mImageDeleteButton.setEnabled(true);
        }
        mPreviewImage.setOnClickListener(this);
    }

    private void updateStartEndDate() {
        // On a fresh load both stamps start as the visit date and are replaced by the entity's
        // start and end times when these are set; after a restore the saved stamps are formatted
        // unchanged.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            if (!mIsSavedInstanceState) {
                mStartTime = mCassetteEntity.visitDate;
                mEndTime = mCassetteEntity.visitDate;

                if (!TextUtils.isEmpty(mCassetteEntity.startTime)) {
                    mStartTime = mCassetteEntity.startTime;
                }
                if (!TextUtils.isEmpty(mCassetteEntity.endTime)) {
                    mEndTime = mCassetteEntity.endTime;
                }
            }

            mStartDateText.setText(DateUtil.getFormatYMDHM(activity, mStartTime));
            mEndDateText.setText(DateUtil.getFormatYMDHM(activity, mEndTime));
        }
    }

    private void setMemoEdit(View view) {

        final TextView memoInputText = (TextView)view.findViewById(R.id.memoInputCountText);
        mCommentEdit = (EditText)view.findViewById(R.id.memoEdit);

        // On a fresh load the watcher cache is reset. The watcher is not attached yet, so the
        // comment is recorded here as the last accepted text. After restore, the last accepted
        // text is put back instead.
        if (!mIsSavedInstanceState) {
            mTempString = "";
            mTempLength = 0;
            mSkipTextChangedFlg = false;

            // コメント
            if(!TextUtils.isEmpty(mCassetteEntity.comment)) {
                mCommentEdit.setText(mCassetteEntity.comment);
                mTempString = mCassetteEntity.comment;
                mTempLength = CRLF_PATTERN.matcher(mTempString).replaceAll("#").length();
            }
        } else if (!TextUtils.isEmpty(mTempString)) {
            mCommentEdit.setText(mTempString);
        }

        // コメントの入力文字数表示処理
        mCommentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (mSkipTextChangedFlg){
                    mSkipTextChangedFlg = false;
                    return;
                }

                memoInputText.setTextColor(ContextCompat.getColor(mAppContext, R.color.base_black));

                String countedText = CRLF_PATTERN.matcher(s).replaceAll("#");

                if (countedText.length() > MAX_INPUT_LENGTH) {
                    mSkipTextChangedFlg = true;
                    mCommentEdit.setText(mTempString);
                    mCommentEdit.setSelection(mTempString.length());
                    memoInputText.setText(String.valueOf(mTempLength));
                } else {
                    memoInputText.setText(String.valueOf(countedText.length()));
                    mTempString = s.toString();
                    mTempLength = countedText.length();
                }

            }
        });
    }


    private void hideSoftKeyboard() {
        // Besides hiding the keyboard, makes the comment field unfocusable so it cannot take focus
        // and reopen the keyboard; onActivityResult and deletePhoto allow focus again.
        FragmentActivity activity = getActivity();
        if(activity != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                View view = activity.getCurrentFocus();
                if (view != null) {
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
            mCommentEdit.setFocusable(false);
            mCommentEdit.setFocusableInTouchMode(false);
        }
    }

    private void goGallery() {
        // ACTION_OPEN_DOCUMENT returns a content URI whose read permission is persisted when the
        // result is handled.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(intent, GALLERY_OPEN_DOCUMENT_REQUEST);
    }

    private void transitionRSpotSearchActivity() {
        // Opens the spot search in single-choice mode; the chosen spot is read from
        // SharedPreferences in onActivityResult.
        FragmentActivity activity = getActivity();
        if(activity != null) {
            Intent intent = new Intent(activity, RSpotSearchActivity_.class);
            intent.putExtra("is_single_choice_mode", true);
            intent.putExtra("ryotei_id", mRyoteiId);
            intent.putExtra("ryotei_type", mRyoteiType);
            intent.putExtra("visit_date", mCassetteEntity.visitDate);
            intent.putExtra("cassette_version", mCassetteEntity._version);
            startActivityForResult(intent, REQUEST_SPOT_SELECT);
        }
    }

    /**
     * ギャラリー選択で画像を取得
     */
    private void selectPhoto() {

        // The select button stays disabled until onActivityResult re-enables it for either
        // outcome.
        hideSoftKeyboard(); //ギャラリー画面に遷移する前にsoftkeybordを隠す

        mImageSelectButton.setEnabled(false);
        goGallery();

        //ボタンにフォーカス戻す
        mImageSelectButton.requestFocus();
        mImageSelectButton.requestFocusFromTouch();
    }

    private void deletePhoto() {
        // Cancels both image tasks so that no late result restores the preview; a cancelled
        // AsyncTask does not deliver onPostExecute. The pending path and URI are cleared, a stored
        // server image is flagged for deletion, and mIsDeleteImg lets the delete be repeated after
        // recreation.
        hideSoftKeyboard();
        mCommentEdit.setFocusable(true);
        mCommentEdit.setFocusableInTouchMode(true);
        cancelImageResizeTask();
        cancelImageCompressTask();
        mPreviewImage.setImageBitmap(null);
        mCassetteImageEntity.imgUpdatePath = null;
        mUpdateImage = null;
        mIsDeleteImg = true;
        if (mCassetteImageEntity.imgId != null) {
            mCassetteImageEntity.imgDeleteFlg = RyoteiCassetteList.CassetteImage.IMG_DELETE_FLG_DELETE; //カセットデータに画像保存済みの場合DBから削除フラグを立てておく
        }
        ((ImageView) getView().findViewById(R.id.previewImage)).setImageResource(R.drawable.ic_photo_white);

        //ボタンにフォーカス戻す
        mImageDeleteButton.requestFocus();
        mImageDeleteButton.requestFocusFromTouch();
        mImageDeleteButton.setEnabled(false);
    }

    private void showPickerDialogFragment() {
        // After a restore the entity holds reloaded database values, so the saved stamps are
        // pushed back before they seed the picker; missing times fall back to the visit date.
        if (mIsSavedInstanceState) {
            mCassetteEntity.startTime = mStartTime;
            mCassetteEntity.endTime = mEndTime;
        }

        String startDate = mCassetteEntity.startTime != null ? mCassetteEntity.startTime : mCassetteEntity.visitDate;
        String endDate = mCassetteEntity.endTime != null ? mCassetteEntity.endTime : mCassetteEntity.visitDate;

        // フラグメントの生成
        mDialog = PickerDialogFragment.newInstance(
                R.layout.dialog_picker,
                new ArrayList<String>(DatePickerUtil.createDateList(mRepoStartDate, mRepoEndDate)),startDate, endDate,
                mValidator);

        // ターゲットフラグメントを設定（結果の戻り先になるフラグメント）
        mDialog.setTargetFragment(this, DIALOG_DATE_PICKER);
        mDialog.setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Light);
        mDialog.show(getFragmentManager(), this.getClass().getSimpleName());
    }


    /**
     * ローカルの画像を表示
     */
    private void dispLocalImage(Uri uri) {
        // Cancels any running resize first so that only the latest selection reaches
        // onImageResizeFinished.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            cancelImageResizeTask();
            mImageResizeTask = new ImageResizeAsyncTask(activity, this, uri, 1024, 1024);
            mImageResizeTask.execute();
        }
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
    private boolean checkStartEndDate() {
        // Blocks saving only when both date texts are empty.
        if (TextUtils.isEmpty(mStartDateText.getText()) && TextUtils.isEmpty(mEndDateText.getText())) {
            SimpleAlertDialogFragment.newInstance(R.string.dialog_non_select_date_error_message).show(getFragmentManager(), null);
            return false;
        }
        return true;
    }

    @Override
    public void onPositiveClick(int dialogId) {
        deleteCassette();
    }

    @Override
    public void onCancel(int dialogId) {
        mDeleteCassetteButton.setEnabled(true);
    }
}
