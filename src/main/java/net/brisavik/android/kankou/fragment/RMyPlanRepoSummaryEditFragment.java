/*
 * Edits the summary of a ryotei record and sends it to be registered or updated: the title and
 * period, a cover image, and for the repo type also a description, companion kind, head count and
 * themes. The host activity supplies the record's database id, type and version through
 * MyRepoSummaryEditListener. For the repo type, initAfterViews loads master data first, and that
 * load then starts the record loader, so the spinners and theme buttons exist before the record's
 * choices are applied. A picked image goes through a resize task and then a compress task, and the
 * finish button stays disabled until that chain ends. finishEdit validates the form, then a
 * background method builds the request and hands it to a separate API fragment, whose callbacks
 * return here and forward the result to the activity.
 */
package net.brisavik.android.kankou.fragment;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.activity.AbstractBaseActivity;
import net.brisavik.android.kankou.activity.ProgressBarIndeterminateInterface;
import net.brisavik.android.kankou.activity.RPeriodSettingByCalendarActivity_;
import net.brisavik.android.kankou.api.RMasterInfoClient;
import net.brisavik.android.kankou.api.RyoteiRegisterClient;
import net.brisavik.android.kankou.api.RyoteiSearchClient;
import net.brisavik.android.kankou.dao.EmptyCursorLoader;
import net.brisavik.android.kankou.dao.RMasterInfoDao;
import net.brisavik.android.kankou.dao.RyoteiSearchDao;
import net.brisavik.android.kankou.provider.RyoteiContract;
import net.brisavik.android.kankou.rest.RyoteiRegister;
import net.brisavik.android.kankou.rest.RyoteiSearch;
import net.brisavik.android.kankou.task.ImageCompressAsyncTask;
import net.brisavik.android.kankou.task.ImageResizeAsyncTask;
import net.brisavik.android.kankou.ui.FlowLayout;
import net.brisavik.android.kankou.ui.KeyboardDetectorView;
import net.brisavik.android.kankou.ui.dialog.SimpleAlertDialogFragment;
import net.brisavik.android.kankou.util.DateUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * The fragment is itself the click listener, the loader callbacks, the image task listener and the
 * API fragment listener, so every asynchronous result comes back to this one instance and its
 * fields.
 */
@EFragment(R.layout.fragment_r_my_plan_repo_summary_edit)
public class RMyPlanRepoSummaryEditFragment extends Fragment
        implements View.OnClickListener, ImageResizeAsyncTask.ImageResizeFinishedListener, LoaderManager.LoaderCallbacks<Cursor>, RPlanRepoRegisterApiFragment.RPlanRepoRegisterApiFragmentListener,RPlanRepoRegisterApiFragment.RPlanRepoRegisterApiResultListener, ImageCompressAsyncTask.ImageCompressAsyncTaskListener{

    /**
     * Loader ids. LOADER_R_MASTER fills the spinners and theme buttons; LOADER_RYOTEI reads the
     * one record being edited and is started only after the master load for the repo type.
     */
    private static final int LOADER_RYOTEI = 0x02;
    private static final int LOADER_R_MASTER = 0x01;
    /**
     * Bundle key that carries mRyoteiDbId into onCreateLoader for LOADER_RYOTEI.
     */
    private static final String LOADER_RYOTEI_PARAM_DATABASE_ID = "_id";
    /**
     * Request codes for startActivityForResult. They must stay distinct because onActivityResult
     * dispatches on them.
     */
    private static final int REQUEST_GALLERY = 0x01;
    private static final int REQUEST_GALLERY_OPEN_DOCUMENT = 0x02;
    private static final String FRAGMENT_TAG_DIALOG = "fragment_dialog";
    /**
     * Every compression writes to this one name, so onImageResizeFinished deletes the previous
     * output before it starts a new compression.
     */
    private static final String COMPRESS_IMAGE_FILENAME = "cassette.jpeg";
    private static final String DIALOG_TAG_IMAGE_CREATE_FAILURE = "image_create_failure";
    /**
     * Limits are measured after each line separator has been replaced by '#'; the watchers and
     * validateInput share the same rule.
     */
    private static final int MAX_INPUT_LENGTH_RYOTEI_TITLE_NAME = 100;
    private static final int MAX_INPUT_LENGTH_DESCRIPTION_TEXT = 1000;
    private static final int MIN_INPUT_LENGTH_DESCRIPTION_TEXT = 50;
    /**
     * Largest allowed day count between the period's start and end, as returned by
     * DateUtil.differenceDates.
     */
    private static final int MAX_RYOTEI_PERIOD_COUNT = 92;
    private static final String DIALOG_TAG_VALIDATION_FAILURE = "validation_failure";
    private static final int REQUEST_R_PERIOD_SETTING_BY_CALENDAR = 0x03;

    /**
     * Built from the platform's line separator, so each separator is replaced by one '#' before
     * any length is counted.
     */
    private static final Pattern CRLF_PATTERN = Pattern.compile(System.getProperty("line.separator"));

    /**
     * Server image id of the loaded record. It is sent with the delete flag when an update removes
     * that image.
     */
    @InstanceState
    String mImageId;
    @ViewById(R.id.compaion_kbn)
    Spinner mCompaionKbn;
    @ViewById(R.id.persons)
    Spinner mPersons;
    @ViewById(R.id.theme_flowlayout)
    FlowLayout mThemeFlowLayout;
    @ViewById(R.id.marginLayout)
    View mMarginLayout;
    @ViewById(R.id.finishButtonLayout)
    LinearLayout mFinishButtonLayout;
    /**
     * Set by deletePhoto and cleared when a new image is resized. It is kept across recreation so
     * the reload can apply the deletion again.
     */
    @InstanceState
    boolean mIsDeleteImg = false;
    private ImageCompressAsyncTask mImageCompressTask;
    /**
     * Path of the compressed temp file. A non-null value means a new image is to be uploaded; the
     * file is deleted when it is replaced or in onDestroy.
     */
    private String mCompressedImagePath;
    private ImageResizeAsyncTask mImageResizeTask;
    @ViewById(R.id.startDateText)
    TextView mStartDateText;
    @ViewById(R.id.endDateText)
    TextView mEndDateText;
    @ViewById(R.id.plan_name)
    EditText mPlanName;
    @ViewById(R.id.btn_finish)
    Button mBtnFinish;
    @ViewById(R.id.plan_name_input_count)
    TextView mPlanNameInputCount;
    @ViewById(R.id.preview_image)
    ImageView mPreviewImage;
    @ViewById(R.id.description_text)
    EditText mDescriptionText;
    @ViewById(R.id.description_text_input_count)
    TextView mDescriptionTextInputCount;
    @ViewById(R.id.layout_for_repo)
    ViewGroup mLayoutForRepo;
    @ViewById(R.id.layout_for_description)
    ViewGroup mLayoutForDescription;
    @ViewById(R.id.btn_image_delete)
    TextView mBtnImageDelete;
    @ViewById(R.id.btn_image_select)
    TextView mBtnImageSelect;
    @ViewById(R.id.keyboardDetector)
    KeyboardDetectorView keyboardDetector;
    @ViewById(R.id.layout_calendar_area)
    ViewGroup mLayoutCalendarArea;
    /**
     * URL of the record's existing server image. It is sent back on update while no new image was
     * chosen, and set to null on delete or on a new pick.
     */
    private String mImgUrlXl;
    /**
     * Period dates as written by DateUtil and the calendar screen, saved across recreation.
     */
    @InstanceState
    String mPeriodStartDate;
    @InstanceState
    String mPeriodEndDate;
    /**
     * DAOs built in initAfterViews; onCreateLoader depends on them being set before any loader
     * starts.
     */
    RMasterInfoDao mRMasterInfoDao;
    private Cursor mRMasterInfoCursor;

    RyoteiSearchDao mRyoteiSearchDao;
    private Cursor mRyoteiSearchCursor;

    private Context mAppContext;
    /**
     * A negative value means a new record, so the create request is used; otherwise it is the
     * local id of the record to update.
     */
    private long mRyoteiDbId;
    private String mVersion;
    /**
     * Server id taken from the loaded record; it stays null for a new record.
     */
    private String mRyoteiId;
    private int mRyoteiType;

    /**
     * URI of an image picked but not yet uploaded, kept so a reload after recreation resizes it
     * again.
     */
    @InstanceState
    Uri mUpdateImage;
    /**
     * Spinner and theme choices captured in onSaveInstanceState and applied by onLoadFinished when
     * the fragment was restored.
     */
    @InstanceState
    String mSelectedTheme;
    @InstanceState
    String mSelectedCompaionKbn;
    @InstanceState
    String mSelectedPersonsRelation;
    @SystemService
    LayoutInflater mInflater;
    /**
     * Master ids that parallel the spinner adapters: position i in a spinner maps to the id at
     * index i. mThemeRelationMap maps a generated toggle view id to its master id.
     */
    ArrayList<String> mCompanionKbnRelation = new ArrayList<>();
    ArrayList<String> mPersonsRelation = new ArrayList<>();
    SparseArray<String> mThemeRelationMap = new SparseArray<>();
    /**
     * Last accepted text of each field, written back when an edit goes over the limit.
     */
    @InstanceState
    String mTempPlanNameString;
    @InstanceState
    String mTempDescriptionTextString;
    /**
     * Shared by both text watchers. It is set just before a programmatic setText so the callback
     * that the setText itself triggers is swallowed once.
     */
    private boolean mSkipTextChangedFlg;
    /**
     * True when recreated from saved state; it decides whether the form is filled from the record
     * or from the saved fields.
     */
    private boolean mIsSavedInstanceState = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The application context outlives the activity and is what the DAOs and EmptyCursorLoader
        // receive.
        mAppContext = context.getApplicationContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mIsSavedInstanceState = true;
        }
    }

    @AfterViews
    void initAfterViews() {
        // On a fresh start the form state is reset; when restored, the values AndroidAnnotations
        // brought back are kept.
        if (!mIsSavedInstanceState) {
            mTempPlanNameString = "";
            mTempDescriptionTextString = "";
            mSelectedCompaionKbn = null;
            mSelectedPersonsRelation = null;
            mSelectedTheme = null;
            mUpdateImage = null;
        }

        mSkipTextChangedFlg = false;

        FragmentActivity activity = getActivity();
        // All wiring and loading depends on the host implementing the listener; with any other
        // activity the form stays unwired and nothing loads.
        if (activity instanceof MyRepoSummaryEditListener) {
            MyRepoSummaryEditListener listener = (MyRepoSummaryEditListener) activity;
            mRyoteiDbId = listener.getRyoteiDbId();
            mVersion = listener.getVersion();
            mRyoteiType = listener.getRyoteiType();

            mRyoteiSearchDao = new RyoteiSearchDao(mAppContext, mVersion);
            mRMasterInfoDao = new RMasterInfoDao(mAppContext);

            //テーマボタンとキーボードの席順による重なり回避の為の処理
            KeyboardDetectorView.OnStateChangeListener keyboardListener = new KeyboardDetectorView.OnStateChangeListener() {
                @Override
                public void onShowKeyboard() {
                    mFinishButtonLayout.setVisibility(View.GONE);
                    mMarginLayout.setVisibility(View.GONE);
                }

                @Override
                public void onHideKeyboard() {
                    mFinishButtonLayout.setVisibility(View.VISIBLE);
                    mMarginLayout.setVisibility(View.VISIBLE);
                }
            };
            keyboardDetector.setOnStateChangeListener(keyboardListener);

            // A new form starts with both period dates set to the current date; a restored one
            // keeps its saved period.
            if (!mIsSavedInstanceState) {
                mPeriodStartDate = DateUtil.getNowDateTime();
                mPeriodEndDate = DateUtil.getNowDateTime();
            }

            setPeriodText();

            mPlanName.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

                }

                /* ¥n => # 変換入力の最大値の保持に使用 */
                @Override
                public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

                    // Ignores the one callback caused by the revert below, so the reverted text is
                    // not measured and stored again.
                    if (mSkipTextChangedFlg) {
                        mSkipTextChangedFlg = false;
                        return;
                    }

                    // Example: with 100 characters accepted, typing a 101st gives length 101 >
                    // 100, so the previous 100-character text is put back, the cursor moves to its
                    // end and the counter still shows 100.
                    final String text = CRLF_PATTERN.matcher(s).replaceAll("#");
                    if (text.length() > MAX_INPUT_LENGTH_RYOTEI_TITLE_NAME) {
                        mSkipTextChangedFlg = true;
                        mPlanName.setText(mTempPlanNameString);
                        mPlanName.setSelection(mTempPlanNameString.length());
                        mPlanNameInputCount.setText(String.valueOf(mTempPlanNameString.length()));
                    } else {
                        mPlanNameInputCount.setText(String.valueOf(text.length()));
                        mTempPlanNameString = s.toString();
                    }

                }

                @Override
                public void afterTextChanged(final Editable s) {

                }
            });

            mBtnImageSelect.setOnClickListener(this);
            mBtnImageDelete.setOnClickListener(this);
            mLayoutCalendarArea.setOnClickListener(this);
            mBtnFinish.setOnClickListener(this);


            // 旅程種別 2 はレポ
            if (mRyoteiType == RyoteiSearchClient.RYOTEI_TYPE_REPO) {
                // Only the repo type shows the description, companion, persons and theme inputs.
                mLayoutForRepo.setVisibility(View.VISIBLE);
                mLayoutForDescription.setVisibility(View.VISIBLE);

                mDescriptionText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

                    }

                    /* ¥n => # 変換入力の最大値の保持に使用 */
                    @Override
                    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {


                        // Same skip rule as the title watcher, sharing the same flag.
                        if (mSkipTextChangedFlg) {
                            mSkipTextChangedFlg = false;
                            return;
                        }

                        final String text = CRLF_PATTERN.matcher(s).replaceAll("#");
                        // Example: pasting text that would reach 1005 characters restores the last
                        // text of 1000 characters or fewer.
                        if (text.length() > MAX_INPUT_LENGTH_DESCRIPTION_TEXT) {
                            mSkipTextChangedFlg = true;
                            mDescriptionText.setText(mTempDescriptionTextString);
                            mDescriptionText.setSelection(mTempDescriptionTextString.length());
                            mDescriptionTextInputCount.setText(String.valueOf(mTempDescriptionTextString.length()));
                        } else {
                            mDescriptionTextInputCount.setText(String.valueOf(text.length()));
                            mTempDescriptionTextString = s.toString();
                        }

                    }

                    @Override
                    public void afterTextChanged(final Editable s) {

                    }
                });


                //マスタ情報取得
                getMasterInfo();

            } else {
                mLayoutForRepo.setVisibility(View.GONE);
                mLayoutForDescription.setVisibility(View.GONE);

                // The other type needs no master data, so an existing record is loaded right away
                // and the progress indicator is shown until onLoadFinished.
                if (mRyoteiDbId >= 0) {
                    if (activity instanceof ProgressBarIndeterminateInterface) {
                        ((ProgressBarIndeterminateInterface) activity).setProgressVisibility(true);
                    }
                    getRyotei();
                }

            }


        }
    }


    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void onActivityResult(final int requestCode,
                                 final int resultCode,
                                 final Intent data) {
        // Any result other than OK re-enables the image button for the gallery requests only,
        // since selectPhoto disabled it.
        switch (resultCode) {
            case FragmentActivity.RESULT_OK:
                switch (requestCode) {
                    case REQUEST_GALLERY:
                        mUpdateImage = data.getData();
                        dispImage(mUpdateImage);
                        //連打制御用で無効にしていたので有効に戻す
                        mBtnImageSelect.setEnabled(true);
                        break;

                    case REQUEST_GALLERY_OPEN_DOCUMENT:
                        final Uri uri = data.getData();
                        mUpdateImage = uri;
                        if (getActivity() != null) {
                            // Keeps only the read/write grants the picker actually gave, masked
                            // from the result flags, so the URI can still be opened later, as a
                            // reload after recreation does.
                            getActivity().getContentResolver().takePersistableUriPermission(uri, data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
                            dispImage(uri);
                        }
                        //連打制御用で無効にしていたので有効に戻す
                        mBtnImageSelect.setEnabled(true);
                        break;

                    case REQUEST_R_PERIOD_SETTING_BY_CALENDAR:
                        // These keys match the extras sent in goPeriodSettingByCalendar.
                        mPeriodStartDate = data.getStringExtra("key_start_date");
                        mPeriodEndDate = data.getStringExtra("key_end_date");

                        setPeriodText();
                        break;

                    default:
                        super.onActivityResult(requestCode, resultCode, data);
                }
                break;

            default:
                switch (requestCode) {
                    case REQUEST_GALLERY:
                    case REQUEST_GALLERY_OPEN_DOCUMENT:
                        //連打制御用で無効にしていたので有効に戻す
                        mBtnImageSelect.setEnabled(true);
                        break;
                    default:
                        super.onActivityResult(requestCode, resultCode, data);
                        break;
                }

        }
        //エディットテキストのフォーカスを外す為
        mPlanName.setFocusable(true);
        // Undoes hideSoftKeyboard, which made both text fields unfocusable before the other screen
        // opened.
        mPlanName.setFocusableInTouchMode(true);
        mDescriptionText.setFocusable(true);
        mDescriptionText.setFocusableInTouchMode(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // A Spinner reports -1 when it has no selection or adapter; the guard prevents get(-1) on
        // the relation lists, which only the repo type fills.
        if (mRyoteiType == RyoteiSearchClient.RYOTEI_TYPE_REPO && mCompaionKbn.getSelectedItemPosition() >= 0
                && mPersons.getSelectedItemPosition() >= 0) {
            mSelectedCompaionKbn = mCompanionKbnRelation.get(mCompaionKbn.getSelectedItemPosition());
            mSelectedPersonsRelation = mPersonsRelation.get(mPersons.getSelectedItemPosition());
            mSelectedTheme = getSelectedTheme();
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        // Removes the compressed temp file so it does not stay in storage after the fragment is
        // gone.
        if (mCompressedImagePath != null) {
            final File file = new File(mCompressedImagePath);
            file.delete();
        }
        super.onDestroy();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // An unknown id, or LOADER_RYOTEI without arguments, falls through to an
        // EmptyCursorLoader, which onLoadFinished ignores.
        switch (id) {
            case LOADER_R_MASTER:
                return mRMasterInfoDao.getCursorLoader();
            case LOADER_RYOTEI:
                if (args != null) {
                    long idRyotei = args.getLong(LOADER_RYOTEI_PARAM_DATABASE_ID);
                    return mRyoteiSearchDao.getCursorLoaderByID(idRyotei);
                }
                break;

        }

        return new EmptyCursorLoader(mAppContext);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (loader instanceof EmptyCursorLoader) {
            return;
        }
        final int id = loader.getId();
        switch (id) {
            case LOADER_R_MASTER:
                // A loader can deliver the same cursor again, for example after the fragment is
                // recreated; skipping it keeps the fields the user has edited.
                if (mRMasterInfoCursor == data) {
                    return;
                }
                mRMasterInfoCursor = data;
                loadMasterInfo(data);

                break;

            case LOADER_RYOTEI:
                if (mRyoteiSearchCursor == data) {
                    return;
                }
                mRyoteiSearchCursor = data;

                // 単一のレコードが取得されるので0固定
                if (!mRyoteiSearchCursor.isClosed() && mRyoteiSearchCursor.getCount() > 0
                        && mRyoteiSearchCursor.moveToPosition(0)) {

                    RyoteiSearch.Ryotei ryotei = RyoteiContract.RyoteiSearch.Ryotei.loadFromCursor(mRyoteiSearchCursor);
                    mRyoteiId = ryotei.ryoteiId;

                    String compaionKbn;
                    String persons;
                    String theme;

                    // A fresh start fills the form from the record. A restored one uses the saved
                    // text and choices so that edits made before recreation are kept.
                    if (!mIsSavedInstanceState) {
                        mPlanName.setText(ryotei.title);
                        // The server keeps the period as yyyyMMdd; the editor holds it as the
                        // period calendar writes and reads it, yyyy-MM-dd.
                        mPeriodStartDate = DateUtil.getTomorrowString(getActivity(), ryotei.ryoteiStartDate, 0);
                        mPeriodEndDate = DateUtil.getTomorrowString(getActivity(), ryotei.ryoteiEndDate, 0);
                        if (!TextUtils.isEmpty(ryotei.description)) {
                            mDescriptionText.setText(ryotei.description);
                        }

                        compaionKbn = ryotei.compaionKbn;
                        persons = ryotei.persons;
                        theme = ryotei.theme;
                    } else {
                        mPlanName.setText(mTempPlanNameString);
                        mDescriptionText.setText(mTempDescriptionTextString);
                        compaionKbn = mSelectedCompaionKbn;
                        persons = mSelectedPersonsRelation;
                        theme = mSelectedTheme;

                    }

                    setPeriodText();


                    // Reset here and set again only when the server image is shown below.
                    mImgUrlXl = null;
                    //生きている場合に登録用
                    if (mUpdateImage != null) {
                        // Starts the resize and compress chain again for the image picked before
                        // recreation.
                        dispImage(mUpdateImage);
                        mBtnImageSelect.setEnabled(true);
                        mBtnImageDelete.setEnabled(true);

                    } else {

                        if (mIsDeleteImg) {
                            // Applies a deletion the user made before recreation, so the
                            // placeholder shows and all image sources stay cleared.
                            deletePhoto();
                        } else {

                            //生きていない場合に登録用（fragmentの場合は画面回転等にも対応できる様、変数として保持する必要あり）変数がnullの場合はWebから既存画像を取得する
                            if (!TextUtils.isEmpty(ryotei.imgUrlXl)) {
                                // Remembered so an update can either keep the server image by URL
                                // or ask for it to be deleted by id.
                                mImageId = ryotei.imgId;
                                mImgUrlXl = ryotei.imgUrlXl;
                                Uri uri = Uri.parse(ryotei.imgUrlXl);
                                Picasso.with(getActivity()).load(uri).into(mPreviewImage);
                                mBtnImageSelect.setEnabled(true);
                                mBtnImageDelete.setEnabled(true);
                            }
                        }
                    }


                    // Selects the spinner entry whose master id matches; if none matches, the
                    // current selection stays.
                    for (int i = 0; i < mCompanionKbnRelation.size(); i++) {
                        if (mCompanionKbnRelation.get(i).equals(compaionKbn)) {
                            mCompaionKbn.setSelection(i);
                        }
                    }

                    for (int i = 0; i < mPersonsRelation.size(); i++) {
                        if (mPersonsRelation.get(i).equals(persons)) {
                            mPersons.setSelection(i);
                        }
                    }

                    ToggleButton toggleButton;
                    // Example: theme "3,7" clears every toggle and then checks those mapped to "3"
                    // and "7". An empty theme leaves the toggles untouched.
                    if (!TextUtils.isEmpty(theme)) {
                        String themes[] = TextUtils.split(theme, ",");
                        for (int themeIndex = 0; themeIndex < mThemeRelationMap.size(); themeIndex++) {
                            toggleButton = (ToggleButton) getView().findViewById(mThemeRelationMap.keyAt(themeIndex));
                            toggleButton.setChecked(false);

                            for (String s : themes) {
                                if (mThemeRelationMap.valueAt(themeIndex).equals(s)) {
                                    toggleButton.setChecked(true);
                                }
                            }
                        }
                    }

                }

                // The progress indicator is hidden even when no row was found.
                FragmentActivity activity = getActivity();

                if (activity instanceof ProgressBarIndeterminateInterface) {
                    ((ProgressBarIndeterminateInterface) activity).setProgressVisibility(false);
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the cached cursor so the same-cursor check in onLoadFinished never compares
        // against a released cursor.
        switch (loader.getId()) {
            case LOADER_R_MASTER:
                mRMasterInfoCursor = null;
                break;

            case LOADER_RYOTEI:
                mRyoteiSearchCursor = null;
                break;

        }
    }


    /**
     * OnClickListenerの実装.
     *
     * @param view 押下されたビュー
     */
    @Override
    public void onClick(final View view) {

        switch (view.getId()) {

            case R.id.btn_image_select:
                selectPhoto();
                break;

            case R.id.btn_image_delete:
                deletePhoto();
                break;

            case R.id.layout_calendar_area:
                goPeriodSettingByCalendar();
                break;

            case R.id.btn_finish:
                finishEdit();
                break;
            default:
                break;
        }
    }

    /**
     * Contract for the host activity: a negative getRyoteiDbId means a new record, and
     * updateRyoteiDb receives the server's registration result.
     */
    public interface MyRepoSummaryEditListener {

        long getRyoteiDbId();

        int getRyoteiType();

        String getVersion();

        void updateRyoteiDb(RyoteiRegister ryoteiRegister);

    }


    /**
     * The select button stays disabled until onActivityResult re-enables it on either outcome, so
     * taps during the picker launch open only one picker.
     */
    private void selectPhoto() {
        hideSoftKeyboard();
        //連打制御
        mBtnImageSelect.setEnabled(false);
        goGallery();
        mBtnImageSelect.requestFocus();
        mBtnImageSelect.requestFocusFromTouch();
    }

    private void deletePhoto() {
        hideSoftKeyboard();

        // A resize still running would show the deleted image again when it finishes.
        cancelImageResizeTask();
        // A compression still running would set the deleted photo's path again when it finishes.
        if (mImageCompressTask != null) {
            mImageCompressTask.cancel(true);
            mImageCompressTask = null;
            // The compress task held the finish button disabled; once it is cancelled, nothing
            // else would re-enable the button.
            mBtnFinish.setEnabled(true);
        }
        mPreviewImage.setImageBitmap(null);
        mPreviewImage.setImageResource(R.drawable.ic_photo_white);
        mBtnImageDelete.requestFocus();
        mBtnImageDelete.requestFocusFromTouch();
        mBtnImageDelete.setEnabled(false);
        mIsDeleteImg = true;

        mPlanName.setFocusable(true);
        mPlanName.setFocusableInTouchMode(true);
        mDescriptionText.setFocusable(true);
        mDescriptionText.setFocusableInTouchMode(true);
        // With all three image sources cleared, updateOrInsertRyotei sends no image fields, and
        // only mIsDeleteImg with mImageId asks the server to remove the old image.
        mCompressedImagePath = null;
        mUpdateImage = null;
        mImgUrlXl = null;

    }

    private void finishEdit() {

        // Taps are ignored while a request or an image task holds the button disabled.
        if (!mBtnFinish.isEnabled()) {
            return;
        }

        // On the success path the button stays disabled; only a validation error, an auth error or
        // a register error enables it again.
        mBtnFinish.setEnabled(false);
        String errorMessage = validateInput();

        //エラーメッセージが空でない場合はバリデーションエラー
        if (!TextUtils.isEmpty(errorMessage)) {
            //連打対策用に無効にしていたので、有効にする
            mBtnFinish.setEnabled(true);

            final SimpleAlertDialogFragment dialog = SimpleAlertDialogFragment.newInstance(errorMessage);
            dialog.show(getFragmentManager(), DIALOG_TAG_VALIDATION_FAILURE);
            return;
        }

        //登録処理
            updateOrInsertRyotei();
    }

    /**
     * initLoader would reuse an existing loader and ignore new arguments, so the old one is
     * destroyed first to load with the current mRyoteiDbId.
     */
    private void getRyotei()
    {
        // Loaderを再生成する場合は必ず破棄する
        getLoaderManager().destroyLoader(LOADER_RYOTEI);
        // 旅程取得
        Bundle args = new Bundle();
        args.putLong(LOADER_RYOTEI_PARAM_DATABASE_ID, mRyoteiDbId);
        getLoaderManager().initLoader(LOADER_RYOTEI, args, this);

    }

    private void getMasterInfo() {
        // initLoader reuses a loader that already exists, whose cursor is then delivered again;
        // the same-cursor check in onLoadFinished handles that.
        getLoaderManager().initLoader(LOADER_R_MASTER, null, this);
    }

    void loadMasterInfo(Cursor cursor) {

        FragmentActivity activity = getActivity();

        // With no activity or no rows, the spinners get no adapters, but the record load below
        // still runs.
        if (activity != null && cursor != null && cursor.moveToFirst()) {

            String description = "";
            String id = "";
            int kbn;
            ArrayAdapter<String> companyAdapter = new ArrayAdapter<>(
                    activity, R.layout.spinner_item);
            companyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            ArrayAdapter<String> personAdapter = new ArrayAdapter<>(
                    activity, R.layout.spinner_item);
            personAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            // Clearing first keeps the relation lists in step with the new adapters when master
            // data is delivered again.
            mCompanionKbnRelation.clear();
            mPersonsRelation.clear();
            mThemeRelationMap.clear();
            mThemeFlowLayout.removeAllViews();

            do {
                // データベースからCURSOR型で値を取得
                id = cursor.getString(2);
                description = cursor.getString(3);
                kbn = cursor.getInt(4);

                //分岐
                switch (kbn) {
                    case RMasterInfoClient.MODE_COMPANION:
                        //同行者スピナー用のデータを格納
                        companyAdapter.add(description);
                        mCompanionKbnRelation.add(id);
                        break;
                    case RMasterInfoClient.MODE_COMPANION_COUNT:
                        //人数用のデータを格納
                        personAdapter.add(description);
                        mPersonsRelation.add(id);
                        break;
                    case RMasterInfoClient.MODE_THEME:
                        int compoundButtonId;
                        do {
                            // Retries while a view with the new id already exists in the fragment,
                            // so findViewById on a theme id always returns its own toggle.
                            compoundButtonId = Tools.generateViewId();
                            //問題無いと思うが、IDがちゃんとかぶらないか一応見ておく。
                        } while (getView().findViewById(compoundButtonId) != null);

                        ToggleButton toggleButton = (ToggleButton) mInflater.inflate(R.layout.inflate_toggle_button, mThemeFlowLayout, false);
                        toggleButton.setId(compoundButtonId);
                        toggleButton.setText(description);
                        mThemeFlowLayout.addView(toggleButton);

                        //テーマ用のデータを格納
                        mThemeRelationMap.put(compoundButtonId, id);
                        break;
                }

            } while (cursor.moveToNext());

            //テーマのレイアウトがおかしいので、ダミーのビュー追加
            View dummy = mInflater.inflate(R.layout.inflate_dummy_view_for_flowlayout, mThemeFlowLayout, false);
            mThemeFlowLayout.addView(dummy);

            // Setting new adapters replaces any earlier ones; their positions line up with
            // mCompanionKbnRelation and mPersonsRelation.
            mCompaionKbn.setAdapter(companyAdapter);
            mPersons.setAdapter(personAdapter);

        }
        //db取得処理(Update時処理)
        if (mRyoteiDbId >= 0) {
            if (activity instanceof ProgressBarIndeterminateInterface) {
                ((ProgressBarIndeterminateInterface) activity).setProgressVisibility(true);
            }
            getRyotei();
        }
    }

    /**
     * Runs on a background thread through AndroidAnnotations and builds the request from the
     * current form values.
     */
    @Background
    public void updateOrInsertRyotei() {

        RyoteiSearch.Ryotei ryotei = new RyoteiSearch.Ryotei();
        ryotei.ryoteiId = mRyoteiId;
        ryotei.title = mPlanName.getText().toString().trim();
        ryotei.ryoteiStartDate = mPeriodStartDate;
        ryotei.ryoteiEndDate = mPeriodEndDate;


        // A newly compressed image takes precedence over the existing server URL; with neither, no
        // image field is set.
        if (!TextUtils.isEmpty(mCompressedImagePath)) {
            ryotei.imgUpdatePath = mCompressedImagePath;
        } else if (mImgUrlXl != null) {
            ryotei.imgUrlXl = mImgUrlXl;
        }
        ryotei.ryoteiType = String.valueOf(mRyoteiType);
        // Only the repo type sends description, companion, persons and theme; the spinner
        // positions index the relation lists.
        if (mRyoteiType == RyoteiSearchClient.RYOTEI_TYPE_REPO) {
            ryotei.description = mDescriptionText.getText().toString();
            ryotei.compaionKbn = mCompanionKbnRelation.get(mCompaionKbn.getSelectedItemPosition());
            ryotei.persons = mPersonsRelation.get(mPersons.getSelectedItemPosition());
            ryotei.theme = getSelectedTheme();
        }


        ryotei.version = mVersion;

        // Example: mRyoteiDbId of -1 creates the record with the delete flag false; 5 updates the
        // existing record.
        if (mRyoteiDbId < 0) {
            ryotei.imgDeleteFlg = RyoteiSearchDao.IMG_DELETE_FLAG_FALSE;
            createRyotei(ryotei);
        } else {
            // The delete flag is sent only when the user removed the image and the server image id
            // is known.
            if (mIsDeleteImg && (mImageId != null)) {
                ryotei.imgDeleteFlg = RyoteiSearchDao.IMG_DELETE_FLAG_TRUE;
                ryotei.imgId = mImageId;
            }
            updateRyotei(ryotei);
        }
    }

    /**
     * Finds the API fragment by tag and sets this as its target so its callbacks reach this
     * fragment. It returns null when the fragment is absent, and then createRyotei and
     * updateRyotei send nothing.
     */
    private RPlanRepoRegisterApiFragment getApiFragment() {
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            Fragment fragment = fm.findFragmentByTag("r_plan_repo_register_api_fragment");
            if (fragment instanceof RPlanRepoRegisterApiFragment) {
                fragment.setTargetFragment(this, 0);
                return (RPlanRepoRegisterApiFragment) fragment;
            }
        }
        return null;
    }

    private void createRyotei(RyoteiSearch.Ryotei ryotei) {
        RPlanRepoRegisterApiFragment apiFragment = getApiFragment();
        if (apiFragment != null) {
            // Same request object for both paths; only the mode tells the API fragment to create
            // or update.
            apiFragment.registerRyotei(ryotei, RyoteiRegisterClient.MODE_REGISTER);
        }
    }

    private void updateRyotei(RyoteiSearch.Ryotei ryotei) {
        RPlanRepoRegisterApiFragment apiFragment = getApiFragment();
        if (apiFragment != null) {
            apiFragment.registerRyotei(ryotei, RyoteiRegisterClient.MODE_UPDATE);
        }
    }

    @Override
    public void onRegisterRyotei(int requestType, RyoteiRegister data) {
        FragmentActivity activity = getActivity();

        //画像がない場合でも、履歴登録でエラーが出ないように、画像データのURLが取得できてないを場合は、入れ直しを行う
        if (TextUtils.isEmpty(data.ryotei.imgUrlXl)) {
            data.ryotei.imgUrlXl = mImgUrlXl;
        }

        if (activity instanceof MyRepoSummaryEditListener) {
            MyRepoSummaryEditListener listener = (MyRepoSummaryEditListener) activity;
            listener.updateRyoteiDb(data);
        }

    }


    /**
     * 認証エラーの通知を受け取る
     *
     * @param requestType 登録種別（1: 新規登録、2: 更新）
     */
    @Override
    @UiThread
    public void onInvalidAuth(int requestType) {
        FragmentActivity activity = getActivity();
        if (activity instanceof AbstractBaseActivity) {
            ((AbstractBaseActivity) activity).goLogin();
            mBtnFinish.setEnabled(true);
        }
    }

    /**
     * 旅程登録に失敗した通知を受け取る
     *
     * @param requestType 登録種別（1: 新規登録、2: 更新）
     * @param data        ダイアログで表示するエラーメッセージを含む登録結果データ
     */
    @Override
    @UiThread
    public void onRyoteiRegisterError(int requestType, RyoteiRegister data) {
        final FragmentActivity activity = getActivity();
        final FragmentManager fm = getFragmentManager();
        // The dialog is shown, and the button re-enabled, only while the fragment is attached to
        // an activity and a fragment manager.
        if (activity != null && fm != null) {
            SimpleAlertDialogFragment fragment = RSimpleErrorDialogFragment.newInstance(data, R.string.default_post_error_message);
            fragment.show(fm, FRAGMENT_TAG_DIALOG);

            //連打防止の為に無効にした旅程登録ボタンを有効にする。
            mBtnFinish.setEnabled(true);
        }
    }

    /**
     * Hides the keyboard of whatever view has focus, then makes both text fields unfocusable so
     * the keyboard does not return; onActivityResult and deletePhoto make them focusable again.
     */
    private void hideSoftKeyboard() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if( inputMethodManager != null ) {
            View focusView = activity.getCurrentFocus();
            if (focusView != null) {
                inputMethodManager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
            }
        }
        mPlanName.setFocusable(false);
        mPlanName.setFocusableInTouchMode(false);
        mDescriptionText.setFocusable(false);
        mDescriptionText.setFocusableInTouchMode(false);
    }

    /**
     * 入力データのバリデーションチェック
     *
     * @return エラーが存在する場合は画面表示用のエラーメッセージを返却、エラーが存在しない場合はnull
     */
    private String validateInput() {

        // Every failure is collected so one dialog can list them all.
        List<String> errorList = new ArrayList<>();

        String planName = mPlanName.getText().toString().trim();

        if (TextUtils.isEmpty(planName)) {
            errorList.add(getResources().getString(R.string.ryotei_common_plan_name) +
                    getResources().getString(R.string.ryotei_common_input_text));
        } else {
            // The same '#' substitution as the watcher, applied to the trimmed name.
            final String text = CRLF_PATTERN.matcher(planName).replaceAll("#");
            if (text.length() > MAX_INPUT_LENGTH_RYOTEI_TITLE_NAME) {
                errorList.add(
                        getResources().getString(R.string.ryotei_common_validation_plan_name_over_max));
            }
        }

        String description = "";


        if (mRyoteiType == RyoteiSearchClient.RYOTEI_TYPE_REPO) {
            description = mDescriptionText.getText().toString().trim();

            if (TextUtils.isEmpty(description)) {
                errorList.add(getResources().getString(R.string.my_repo_summary_edit_description) +
                        getResources().getString(R.string.ryotei_common_input_text));
            } else {
                final String text = CRLF_PATTERN.matcher(description).replaceAll("#");
                // Example: a description of 49 counted characters gives the less-than-minimum
                // message; 1001 gives the over-maximum one; 50 to 1000 passes.
                if (text.length() < MIN_INPUT_LENGTH_DESCRIPTION_TEXT) {
                    errorList.add(
                            getResources().getString(R.string.my_repo_summary_edit_validation_description_less_min));
                } else if (text.length() > MAX_INPUT_LENGTH_DESCRIPTION_TEXT) {
                    errorList.add(
                            getResources().getString(R.string.my_repo_summary_edit_validation_description_over_max));
                }
            }
        }

        boolean isPeriodStartOk = true;
        if (TextUtils.isEmpty(mPeriodStartDate)) {
            errorList.add(getResources().getString(R.string.ryotei_common_period_start) +
                    getResources().getString(R.string.ryotei_common_input_text));
            isPeriodStartOk = false;
        } else {
            boolean result = DateUtil.checkDate(mPeriodStartDate);
            if (!result) {
                errorList.add(
                        getResources().getString(R.string.ryotei_common_period_start) +
                                getResources().getString(R.string.ryotei_common_invalid_text)
                );
                isPeriodStartOk = false;
            }
        }

        boolean isPeriodEndOk = true;
        if (TextUtils.isEmpty(mPeriodEndDate)) {
            errorList.add(getResources().getString(R.string.ryotei_common_period_end) +
                    getResources().getString(R.string.ryotei_common_input_text));
            isPeriodEndOk = false;
        } else {
            boolean result = DateUtil.checkDate(mPeriodEndDate);
            if (!result) {
                errorList.add(
                        getResources().getString(R.string.ryotei_common_period_end) +
                                getResources().getString(R.string.ryotei_common_invalid_text)

                );
                isPeriodEndOk = false;

            }
        }

        // The range checks run only when both dates are present and pass DateUtil.checkDate.
        boolean isPeriodOk = isPeriodStartOk && isPeriodEndOk;

        if (isPeriodOk) {

            // Example: start equal to end gives 0 days and passes; a count below 0 or above 92
            // adds an error.
            int days = DateUtil.differenceDates(mPeriodStartDate, mPeriodEndDate);

            if (days < 0) {
                errorList.add(
                        getResources().getString(R.string.ryotei_common_validation_ryotei_period_under_zero)

                );
                isPeriodOk = false;

            } else if (days > MAX_RYOTEI_PERIOD_COUNT) {
                errorList.add(
                        getResources().getString(R.string.ryotei_common_validation_ryotei_period_max_error)
                );

                isPeriodOk = false;
            }
        }

        //各期間のバリデーションを通っておく必要あり。
        if (isPeriodOk && (mRyoteiType == RyoteiSearchClient.RYOTEI_TYPE_REPO)) {

            // For the repo type only, the end date is compared with the current date using the
            // same differenceDates call as the range check above.
            int days = DateUtil.differenceDates(mPeriodEndDate, DateUtil.getNowDateTime());
            if (days < 0) {

                errorList.add(
                        getResources().getString(R.string.ryotei_common_validation_ryotei_period_not_before)
                );

            }

        }

        // Example: two errors produce "first\nsecond"; with none, null is returned, which
        // finishEdit treats as valid.
        if (errorList.size() > 0) {

            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < errorList.size(); i++) {
                // 2行目以降は改行
                if (i != 0) {
                    sb.append("\n");
                }
                sb.append(errorList.get(i));
            }
            return sb.toString();
        }
        return null;
    }


    private void goPeriodSettingByCalendar() {
        if (getActivity() == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), RPeriodSettingByCalendarActivity_.class);

        // The calendar screen is told the calling type, either "repo" or "plan", with the current
        // period, server id and type.
        if (mRyoteiType == RyoteiSearchClient.RYOTEI_TYPE_REPO) {
            intent.putExtra("key_calling_activity", "repo");
        } else {
            intent.putExtra("key_calling_activity", "plan");
        }

        intent.putExtra("key_start_date", mPeriodStartDate);
        intent.putExtra("key_end_date", mPeriodEndDate);
        intent.putExtra("key_ryotei_id", mRyoteiId);
        intent.putExtra("key_ryotei_type", Integer.toString(mRyoteiType));

        // The chosen dates come back in onActivityResult under
        // REQUEST_R_PERIOD_SETTING_BY_CALENDAR.
        startActivityForResult(intent, REQUEST_R_PERIOD_SETTING_BY_CALENDAR);
    }


    private void goGallery() {
        // Open Document Frameworkで画像を選択する
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        // Results arrive in the REQUEST_GALLERY_OPEN_DOCUMENT branch, where the persistable
        // permission is taken.
        startActivityForResult(intent, REQUEST_GALLERY_OPEN_DOCUMENT);
    }

    private void dispImage(Uri uri) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        // Only one resize runs at a time; the finish button is disabled until the resize and
        // compress chain completes or fails.
        cancelImageResizeTask();
        // The picked image is resized within 1024 by 1024 before being previewed and compressed.
        mImageResizeTask = new ImageResizeAsyncTask(activity, this, uri, 1024, 1024);
        mBtnFinish.setEnabled(false);
        mImageResizeTask.execute();

    }

    /**
     * 画像のリサイズ終了を受け取る
     */
    @Override
    public void onImageResizeFinished(Bitmap bitmap) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        mPreviewImage.setImageBitmap(bitmap);
        if (bitmap != null) {
            // The previous compressed file is deleted first, because the new compression writes to
            // the same fixed name.
            if (mCompressedImagePath != null) {
                final File file = new File(mCompressedImagePath);
                file.delete();
                mCompressedImagePath = null;
            }
            mImageCompressTask = new ImageCompressAsyncTask(activity, COMPRESS_IMAGE_FILENAME, bitmap, this);
            mImageCompressTask.execute();

            //呼ばれた時点でbitmapにはイメージが生成されているので、ここでdeleteボタンは有効化を行う
            mBtnImageDelete.setEnabled(true);
        } else {
            // ダイアログ表示
            final SimpleAlertDialogFragment
                    dialog = SimpleAlertDialogFragment.newInstance(R.string.image_create_failure_message);
            dialog.show(getFragmentManager(), DIALOG_TAG_IMAGE_CREATE_FAILURE);
            mCompressedImagePath = null;
            mPreviewImage.setImageResource(R.drawable.ic_photo_white);
        }

        //エラー時でもfalseでの処理
        mImgUrlXl = null;
        // A newly picked image cancels an earlier deletion, so the update sends the new image
        // instead of a delete flag.
        mIsDeleteImg = false;
        // On success the button stays disabled until onImageCompressFinished; on failure it is
        // enabled right away since no compression follows.
        mBtnFinish.setEnabled(bitmap == null);
        mImageResizeTask = null;
    }

    @Override
    public void onImageCompressFinished(String path) {
        // The returned path becomes the upload source; the button is touched only while the view
        // still exists.
        mImageCompressTask = null;
        mCompressedImagePath = path;
        if (getView() != null) {
            mBtnFinish.setEnabled(true);
        }
    }

    private void cancelImageResizeTask() {
        if (mImageResizeTask != null) {
            // The running task held the finish button disabled, so cancelling it has to enable the
            // button again.
            if (!mImageResizeTask.isCancelled()) {
                mImageResizeTask.cancel(true);
                mImageResizeTask = null;
                mBtnFinish.setEnabled(true);
            }
        }
    }

    /**
     * Joins the master ids of checked toggles with commas in map order, or returns null when none
     * is checked. Example: checked toggles for "2" and "5" give "2,5".
     */
    private String getSelectedTheme() {
        ToggleButton toggleButton;
        List<String> themeList = new ArrayList<>();
        for (int i = 0; i < mThemeRelationMap.size(); i++) {
            //通常状態では、必ずtrueになるため、ここのifはなくても問題はない
            if (getView() != null) {
                toggleButton = (ToggleButton) getView().findViewById(mThemeRelationMap.keyAt(i));
                if (toggleButton.isChecked()) {
                    themeList.add(mThemeRelationMap.valueAt(i));
                }
            }
        }
        if (themeList.size() > 0) {
            return TextUtils.join(",", themeList.toArray());
        }
        return null;

    }

    /**
     * An empty date leaves its label unchanged; otherwise DateUtil.formatDateLabel supplies the
     * shown text.
     */
    private void setPeriodText() {
        if (getActivity() != null) {

            if (!TextUtils.isEmpty(mPeriodStartDate)) {
                mStartDateText.setText(DateUtil.formatDateLabel(mPeriodStartDate));
            }
            if (!TextUtils.isEmpty(mPeriodEndDate)) {
                mEndDateText.setText(DateUtil.formatDateLabel(mPeriodEndDate));
            }
        }
    }

    /**
     * The API fragment asks for a result listener, and this fragment serves as that listener.
     */
    @Override
    public RPlanRepoRegisterApiFragment.RPlanRepoRegisterApiResultListener getResultListener() {
        return this;
    }

    public static class Tools {

        private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

        /**
         * Delegates to View.generateViewId, which returns ids that do not clash with
         * resource-generated view ids.
         */
        public static int generateViewId() {
            return View.generateViewId();
        }
    }

}
