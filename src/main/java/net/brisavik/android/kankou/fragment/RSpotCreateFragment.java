/*
 * Builds the screen for creating or editing a spot: name and description fields with live
 * character counts, a genre spinner, an image picked through the system document picker and shrunk
 * in the background, and a locked map whose position becomes the spot's location. The host
 * activity must implement SpotCreateListener, which supplies the version and the database id; an
 * id below zero means a new spot. Once the map is ready, a new spot gets the activity's search
 * word and the device location, and an existing one is loaded through the loader callbacks into
 * the widgets. Map taps, location failure and centre changes all update mLatitude and mLongitude.
 * The create button validates the input, inserts or updates on a background thread, and reports
 * the row id back to the activity on the UI thread.
 */
package net.brisavik.android.kankou.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.activity.ProgressBarIndeterminateInterface;
import net.brisavik.android.kankou.activity.RSpotPositionSettingActivity_;
import net.brisavik.android.kankou.dao.EmptyCursorLoader;
import net.brisavik.android.kankou.dao.RyoteiCassetteContentsDao;
import net.brisavik.android.kankou.maps.MapV2Util;
import net.brisavik.android.kankou.provider.RyoteiContract;
import net.brisavik.android.kankou.rest.RyoteiCassetteList;
import net.brisavik.android.kankou.task.ImageResizeAsyncTask;
import net.brisavik.android.kankou.ui.KeyboardDetectorView;
import net.brisavik.android.kankou.util.AlertDialogUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import calvizo.core.util.ToastUtil;

/**
 * スポット作成画面フラグメント
 *
 */
@EFragment(R.layout.fragment_r_spot_create)
public class RSpotCreateFragment extends Fragment implements
        MapV2Util.OnMyLocationFailedListener,
        MapV2Util.OnCenterChangeListener,
        ImageResizeAsyncTask.ImageResizeFinishedListener,
        LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Matches the platform line separator as a regular expression. Both watchers and validateInput
     * replace each match with a single "#" before counting, so one separator counts as one
     * character whatever its length.
     */
    private static final Pattern CRLF_PATTERN = Pattern.compile(System.getProperty("line.separator"));

    /**
     * The name limit is checked in two places: while typing, in the name watcher, and again in
     * validateInput. Both count after separators are collapsed.
     */
    private static final  int MAX_INPUT_LENGTH_SPOT_NAME = 100;

    /**
     * The description limit is enforced the same way, by the description watcher and by
     * validateInput.
     */
    private static final  int MAX_INPUT_LENGTH_SPOT_DESCRIPTION = 1000;

    /**
     * The host activity must implement this. onCreate casts the activity to it without a check, so
     * any other activity throws ClassCastException there. A negative database id selects the
     * insert path. onInsertOrUpdateFinished receives the row id once a save succeeds.
     */
    public interface SpotCreateListener {
        long getCassetteContentsDatabaseId();
        String getSearchWord();
        String getVersion();
        void onInsertOrUpdateFinished(long id);
    }

    /**
     * Request codes let onActivityResult tell results apart. This one is sent from the map click
     * listener.
     */
    private static final int REQUEST_SPOT_POSITION_SETTING = 2;

    /**
     * goGallery sends this code, and its result branch makes the read grant on the picked Uri
     * persistable.
     */
    private static final int REQUEST_GALLERY_OPEN_DOCUMENT = 3;

    // デフォルト緯度・経度(東京駅の位置)
    // 現在地の取得に失敗した場合に使用する
    private static final double FAILED_DEFAULT_POSITION_LATITUDE = 35.681382;
    /**
     * Besides moving the map, onMyLocationFailed stores these values as the spot's position, so
     * they are saved unless the position is changed afterwards.
     */
    private static final double FAILED_DEFAULT_POSITION_LONGITUDE = 139.766084;

    /**
     * Hidden together with mCreateButtonLayout while the soft keyboard is shown, and shown again
     * when it closes.
     */
    @ViewById(R.id.marginLayout)
    View mMarginLayout;

    @ViewById(R.id.createButtonLayout)
    LinearLayout mCreateButtonLayout;

    /**
     * Displays the name length as counted by the name watcher, with each separator counted once.
     */
    @ViewById(R.id.spot_name_input_count)
    TextView mSpotNameInputCount;

    @ViewById(R.id.spot_description_input_count)
    TextView mSpotDescriptionInputCount;

    // スポット名
    @ViewById(R.id.spot_name)
    EditText mSpotName;

    // スポット新規作成画面のキーボード検知用
    @ViewById(R.id.keyboardDetector)
    KeyboardDetectorView keyboardDetector;

    // スポットジャンル
    private Spinner mSpotGenre;

    // スポット説明
    @ViewById(R.id.spot_description)
    EditText mSpotDescription;

    // 画像削除ボタン
    @ViewById(R.id.btn_image_delete)
    TextView mBtnImageDelete;

    // 画像選択ボタン
    @ViewById(R.id.btn_image_select)
    TextView mBtnImageSelect;

    // スポット作成ボタン
    @ViewById(R.id.btn_create_spot)
    Button mBtnSpotCreate;

    // プレビュー画像
    @ViewById(R.id.preview_image)
    ImageView mPreviewImage;

    /**
     * Created only in onMapReady. moveMap and the location calls dereference it, so they must not
     * run before the map is ready.
     */
    private MapV2Util mMapV2Util;

    /**
     * Set in onMapReady. The map click listener and updateOrInsertCassetteContents read its camera
     * target as a fallback position.
     */
    private GoogleMap mGoogleMap;

    /**
     * Boxed so that null can mean no position yet. It is written by onCenterChange,
     * onMyLocationFailed, the position setting result and a loaded row.
     */
    private Double mLatitude;

    private Double mLongitude;

    /**
     * The application context is kept from onAttach. It is used for colours in
     * onImageResizeFinished and for EmptyCursorLoader.
     */
    private Context mAppContext;

    /**
     * The Uri of the currently chosen image. It is cleared on delete and on a failed resize, and
     * copied into mImgUpdatePath only after a resize succeeds.
     */
    private Uri mImagePath;

    // DB上の_id
    private long mId;

    /**
     * Built in onCreate from the activity and mVersion. It backs the loader, the insert and the
     * update.
     */
    RyoteiCassetteContentsDao mRyoteiCassetteContentsDao;

    // 初回起動フラグ(マップの初期表示に使用する)
    boolean mInitialStart = true;

    // 初回フラグ(スポット名の初期セットに使用する)
    @InstanceState
    boolean mInitialSearch = true;

    // 画像削除フラグ
    private boolean mIsDeleteImg = false;

    /**
     * At most one resize runs at a time. dispImage cancels the previous task before starting a new
     * one, and onImageResizeFinished drops the reference.
     */
    private ImageResizeAsyncTask mImageResizeTask;

    private ProgressDialog mProgressDialog;

    /**
     * This result branch shows the image without taking a persistable permission, unlike
     * REQUEST_GALLERY_OPEN_DOCUMENT.
     */
    private static final int REQUEST_GALLERY = 1;

    /**
     * The same id is checked in onCreateLoader and onLoadFinished, so loaders with any other id
     * are ignored.
     */
    private static final int LOADER_CASSETTE_CONTENTS_ID = 1;

    /**
     * The bundle key that carries mId, stored as a long.
     */
    private static final String LOADER_CASSETTE_CONTENTS_PARAM_DATABASE_ID = "_id";

    /**
     * ErrorDialogFragment reads the message under this key. The two tags separate validation
     * errors from image failures.
     */
    private static final String DIALOG_KEY_ERROR_MESSAGE = "error_message";
    private static final String DIALOG_TAG_ERROR_VALIDATION = "dialog_error_validation";
    private static final String DIALOG_TAG_IMAGE_CREATE_FAILURE = "image_create_failure";

    /**
     * The image Uri string saved with the spot. It is set after a successful resize and made empty
     * by delete. It is copied into the item only when non-empty, so an empty value leaves
     * item.imgUpdatePath unset.
     */
    private String mImgUpdatePath;

    // アクティビティから取得したバージョン
    private String mVersion;

    /**
     * The last accepted text of each field. When an edit pushes a field past its limit, the
     * watcher puts this value back.
     */
    private String mTempSpotNameString;
    private String mTempSpotDescriptionString;
    // テキスト変更制御用フラグ
    private boolean mSkipTextChangedFlg;

    private  Bundle mSavedInstanceState;

    /**
     * Keeps the application context so it stays usable without depending on the activity's
     * lifetime.
     */
    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        mAppContext = context.getApplicationContext();
    }

    /**
     * Resets the over-limit state and reads the version and database id from the host activity.
     * The version must be read first because the DAO is built with it.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTempSpotNameString = "";
        mTempSpotDescriptionString = "";
        mSkipTextChangedFlg = false;

        final FragmentActivity activity = getActivity();
        if (activity != null) {
            mVersion = ((SpotCreateListener) activity).getVersion();
        }

        // If the activity is null, mVersion is still null when the DAO is built.
        mRyoteiCassetteContentsDao = new RyoteiCassetteContentsDao(activity, mVersion);

        mProgressDialog = new ProgressDialog(activity);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);

        if (activity != null) {
            // mId stays at its default of 0 when there is no activity. onMapReady and
            // updateOrInsertCassetteContents branch on mId being below zero.
            mId = ((SpotCreateListener) activity).getCassetteContentsDatabaseId();
        }
    }

    @AfterViews
    void initAfterViews() {
        // The spinner has no @ViewById, so it is looked up by hand from the inflated view.
        mSpotGenre = (Spinner) getView().findViewById(R.id.spot_genre);

        // スポット新規作成画面のキーボード検知用
        // 新規作成ボタンとマージン部分の表示・非表示の制御に使用する
        keyboardDetector.setOnStateChangeListener(new KeyboardDetectorView.OnStateChangeListener() {
            // Hides the create button and the margin while the keyboard is up, so the input area
            // has more room.
            @Override
            public void onShowKeyboard() {
                // 新規作成ボタンを非表示にする
                mCreateButtonLayout.setVisibility(View.GONE);
                // マージン部分を非表示にする
                mMarginLayout.setVisibility(View.GONE);
            }

            @Override
            public void onHideKeyboard() {
                // 新規作成ボタンを表示する
                mCreateButtonLayout.setVisibility(View.VISIBLE);
                // マージン部分を表示する
                mMarginLayout.setVisibility(View.VISIBLE);
            }
        });

        // Caps the name at MAX_INPUT_LENGTH_SPOT_NAME by undoing any edit that goes over the
        // limit, and updates the counter.
        mSpotName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                // The flag is set just before the watcher's own setText. That setText fires
                // onTextChanged again, which this check swallows, then clears the flag. Both
                // watchers share this one flag.
                if (mSkipTextChangedFlg) {
                    mSkipTextChangedFlg = false;
                    return;
                }

                // 入力された文字数を取得
                String inputText = CRLF_PATTERN.matcher(s).replaceAll("#");
                // Counts the text after each line separator has been replaced by a single "#".
                int inputTextCount = inputText.length();

                // 入力された文字数が 追加した時点の文字数が 最大文字数より多い場合
                if (inputTextCount > MAX_INPUT_LENGTH_SPOT_NAME) {
                    // For example, if the text has 100 characters and one more is typed, the count
                    // is 101, which is over 100. The previous 100-character text is restored and
                    // the counter shows 100.
                    mSkipTextChangedFlg = true;

                    // １つ前の一時保持文字列をセットする
                    mSpotName.setText(mTempSpotNameString);
                    // Moves the cursor to the end of the restored text; after setText it would
                    // otherwise sit at the start.
                    mSpotName.setSelection(mTempSpotNameString.length());

                    // テキストの文字数を画面に設定する
                    mSpotNameInputCount.setText(String.valueOf(mTempSpotNameString.length()));
                } else {
                    // テキストの文字数を画面に設定する
                    mSpotNameInputCount.setText(String.valueOf(inputTextCount));

                    //　１つ前の文字列データを保存
                    mTempSpotNameString = s.toString();
                }
            }

            @Override
            public void afterTextChanged(final Editable s) {
            }
        });

        // Mirrors the name watcher for the description, with a limit of
        // MAX_INPUT_LENGTH_SPOT_DESCRIPTION.
        mSpotDescription.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                // Swallows the change event caused by the restoring setText below.
                if (mSkipTextChangedFlg) {
                    mSkipTextChangedFlg = false;
                    return;
                }

                // 入力された文字数を取得
                String inputText = CRLF_PATTERN.matcher(s).replaceAll("#");
                int inputTextCount = inputText.length();

                //　 入力された文字数が 追加した時点の文字数が 最大文字数より多い場合
                if (inputTextCount > MAX_INPUT_LENGTH_SPOT_DESCRIPTION) {
                    // For example, when a paste takes 990 characters to 1020, the count exceeds
                    // 1000, so the 990-character text is restored.
                    mSkipTextChangedFlg = true;

                    // １つ前の一時保持文字列をセットする
                    mSpotDescription.setText(mTempSpotDescriptionString);
                    mSpotDescription.setSelection(mTempSpotDescriptionString.length());

                    // テキストの文字数を画面に設定する
                    mSpotDescriptionInputCount.setText(String.valueOf(mTempSpotDescriptionString.length()));
                } else {
                    // テキストの文字数を画面に設定する
                    mSpotDescriptionInputCount.setText(String.valueOf(inputTextCount));
                    //　１つ前の文字列データを保存
                    mTempSpotDescriptionString = s.toString();
                }
            }

            @Override
            public void afterTextChanged(final Editable s) {
            }
        });


        // 画像選択ボタン　押下処理
        // ギャラリーを開く
        mBtnImageSelect.setOnClickListener(new View.OnClickListener() {
            // The button stays disabled after the tap; onActivityResult re-enables it whether the
            // picker returns OK or is cancelled.
            @Override
            public void onClick(final View v) {
                // ソフトキーボードを閉じる
                hideSoftKeyboard();

                // ボタン二重押し防止のため選択ボタンを無効化
                mBtnImageSelect.setEnabled(false);
                goGallery();

                // Focus moves to the button because hideSoftKeyboard has just made both text
                // fields unfocusable.
                mBtnImageSelect.requestFocus();
                mBtnImageSelect.requestFocusFromTouch();
           }
        });

        // 画像削除ボタン　押下処理
        mBtnImageDelete.setOnClickListener(new View.OnClickListener() {
            // Discards the chosen image and any resize still running, and shows the placeholder.
            // It sets the delete flag so that an update marks the stored image as deleted.
            @Override
            public void onClick(final View v) {
                // ソフトキーボードを閉じる
                hideSoftKeyboard();

                // 画像リサイズタスクのキャンセル
                cancelImageResizeTask();

                // 表示欄に既に表示されているイメージを削除
                mPreviewImage.setImageBitmap(null);
                // With no Uri, a later resize result cannot overwrite mImgUpdatePath.
                mImagePath = null;

                // プレビュー欄に表示する画像を設定する
                mPreviewImage.setImageResource(R.drawable.ic_photo_white);

                mBtnImageDelete.requestFocus();
                mBtnImageDelete.requestFocusFromTouch();

                // 二重押し防止
                mBtnImageDelete.setEnabled(false);

                // 削除フラグを有効にする
                mIsDeleteImg = true;
                // The empty path stops updateOrInsertCassetteContents from setting imgUpdatePath
                // on the item.
                mImgUpdatePath = "";

                // 入力欄のフォーカスを再び有効にする
                mSpotName.setFocusable(true);
                // Undoes the unfocusable state that hideSoftKeyboard set.
                mSpotName.setFocusableInTouchMode(true);
                mSpotDescription.setFocusable(true);
                mSpotDescription.setFocusableInTouchMode(true);
            }
        });

        // スポット新規作成ボタン 押下処理
        mBtnSpotCreate.setOnClickListener(new View.OnClickListener() {
            // Disables the button for the whole save. It is re-enabled here only when validation
            // fails.
            @Override
            public void onClick(final View v) {
                // 二重押し防止
                if (!mBtnSpotCreate.isEnabled()) {
                    return;
                }
                // On a successful save nothing in this code re-enables the button, so a second
                // save cannot start from this screen.
                mBtnSpotCreate.setEnabled(false);

                // バリデーション
                final String message = validateInput();
                // validateInput returns null when there is no error, and TextUtils.isEmpty treats
                // null as empty.
                if (!TextUtils.isEmpty(message)) {
                    mBtnSpotCreate.setEnabled(true);

                    Bundle bundle = new Bundle();
                    bundle.putString(DIALOG_KEY_ERROR_MESSAGE, message);

                    ErrorDialogFragment errorMessageFragment = new ErrorDialogFragment();
                    errorMessageFragment.setArguments(bundle);
                    errorMessageFragment.show(getFragmentManager(), DIALOG_TAG_ERROR_VALIDATION);

                    return;
                }

                // The @Background annotation moves the save to a worker thread, so the click
                // returns at once.
                updateOrInsertCassetteContents();
            }
        });

        // If the child fragment is missing or of another type, no map setup happens and mMapV2Util
        // stays null.
        Fragment mapFragment = getChildFragmentManager().findFragmentById(R.id.map_fragment);
        if (mapFragment instanceof SupportMapFragment) {
            ((SupportMapFragment) mapFragment).getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(final GoogleMap googleMap) {
                    // Everything that needs the map, including loading an existing spot, is
                    // started from this callback.
                    mGoogleMap = googleMap;

                    // マップがクリックされたとき
                    mGoogleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

                        @Override
                        public void onMapClick(final LatLng latLng) {
                            // マップ位置選択画面を開く
                            Bundle bundle = new Bundle();
                            // The current center goes to the position setting screen. The chosen
                            // point comes back under REQUEST_SPOT_POSITION_SETTING.
                            // With no position known yet, the map's centre is sent instead.
                            final LatLng center = mGoogleMap.getCameraPosition().target;
                            // For example, before any position is known, mLatitude is null, so the
                            // latitude of the map's current camera target is sent.
                            bundle.putDouble("latitude", mLatitude != null ? mLatitude : center.latitude);
                            bundle.putDouble("longitude", mLongitude != null ? mLongitude : center.longitude);

                            // The chosen point comes back to onActivityResult under
                            // REQUEST_SPOT_POSITION_SETTING.
                            Intent intent = new Intent(getActivity() , RSpotPositionSettingActivity_.class);
                            intent.putExtras(bundle);
                            startActivityForResult(intent, REQUEST_SPOT_POSITION_SETTING);
                        }
                    });

                    // This is the only place mMapV2Util is created, so moveMap depends on this
                    // callback having run.
                    mMapV2Util = new MapV2Util(getActivity(), mGoogleMap);
                    mMapV2Util.setMyLocationEnabled(true);

                    // mInitialStart is not saved as instance state, unlike mInitialSearch, so it
                    // is true again in each new fragment instance.
                    if (mInitialStart) {
                        // デフォルト位置を設定する
                        mMapV2Util.setDefaultLocation();
                        mInitialStart = false;
                    }

                    // 現在地取得が失敗したときのリスナを設定
                    mMapV2Util.setOnMyLocationFailedListener(RSpotCreateFragment.this);

                    // Centerが変化したときのリスナを設定(現在地取得後の移動を含む)
                    mMapV2Util.setOnCenterChangeListener(RSpotCreateFragment.this);

                    mGoogleMap.setMyLocationEnabled(true);

                    // Turns off all gestures and controls, so the map only moves by code: device
                    // location, a loaded row, or the position setting screen.
                    UiSettings uiSettings = mGoogleMap.getUiSettings();
                    uiSettings.setCompassEnabled(false);
                    uiSettings.setMyLocationButtonEnabled(false);
                    uiSettings.setZoomControlsEnabled(false);
                    uiSettings.setAllGesturesEnabled(false);
                    uiSettings.setRotateGesturesEnabled(false);
                    uiSettings.setScrollGesturesEnabled(false);
                    uiSettings.setTiltGesturesEnabled(false);
                    uiSettings.setZoomGesturesEnabled(false);

                    final FragmentActivity activity = getActivity();

                    // 新規作成の場合は、スポット名の初期表示を実行する。
                    // それ以外の場合は、保存されたデータを表示する。
                    if (mId < 0) {
                        // スポット名の初期表示を実行
                        if (activity instanceof SpotCreateListener) {
                            // The search word passes through the name watcher. For example, a word
                            // of more than 100 characters is replaced by the previous accepted
                            // text, which is empty at this point.
                            mSpotName.setText(((SpotCreateListener) activity).getSearchWord());
                        }
                        mInitialSearch = false;
                        // For a new spot the map moves to the device location, and onCenterChange
                        // then records the position.
                        mMapV2Util.showMyLocation();
                    } else {
                        // プログレスバー表示
                        if (activity instanceof ProgressBarIndeterminateInterface) {
                            ((ProgressBarIndeterminateInterface) activity).setProgressVisibility(true);
                            // Loading starts only when the activity implements
                            // ProgressBarIndeterminateInterface, since it sits inside the same
                            // check as the progress indicator.
                            getCassetteContents();
                        }
                    }
                }
            });
        }

    }

    /**
     * The KITKAT target covers takePersistableUriPermission in the open-document branch.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_GALLERY:
                    // Shows the picked image through a resize. The path becomes mImgUpdatePath
                    // only when the resize succeeds.
                    mImagePath = data.getData();

                    dispImage(mImagePath);

                    // 選択ボタンを有効化
                    mBtnImageSelect.setEnabled(true);
                    break;
                case REQUEST_SPOT_POSITION_SETTING:
                    // These defaults apply only when the result has no such extras.
                    mLatitude = data.getDoubleExtra("latitude", 37.0000000);
                    mLongitude = data.getDoubleExtra("longitude", 136.5000000);
                    // Moves the map to the chosen point; this relies on onMapReady having created
                    // mMapV2Util.
                    moveMap();
                    break;
                case REQUEST_GALLERY_OPEN_DOCUMENT:
                    mImagePath = data.getData();
                    final FragmentActivity activity = getActivity();
                    if (activity != null) {
                        // 永続的なパーミッションを取得
                        int takeFlags = data.getFlags()
                                & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        // Keeps only the read and write grant bits that came with the result.
                        // Persisting the grant lets the saved Uri string be opened again later.
                        getActivity().getContentResolver().takePersistableUriPermission(mImagePath, takeFlags);
                        // イメージを表示
                        dispImage(mImagePath);
                    }
                    // 選択ボタンを有効化
                    mBtnImageSelect.setEnabled(true);
                    break;
                default:
                    // Result codes this fragment does not own go to the superclass.
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } else {
            // ギャラリーを起動キャンセルされた場合は選択ボタンを再度有効化
            if (requestCode == REQUEST_GALLERY || requestCode == REQUEST_GALLERY_OPEN_DOCUMENT ) {
                // A cancelled picker must still re-enable the select button that the click
                // listener disabled.
                mBtnImageSelect.setEnabled(true);
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }

        // 入力欄のフォーカスを再び有効にする
        mSpotName.setFocusable(true);
        // Runs for every result, undoing the unfocusable state that hideSoftKeyboard set before
        // the picker was opened.
        mSpotName.setFocusableInTouchMode(true);
        mSpotDescription.setFocusable(true);
        mSpotDescription.setFocusableInTouchMode(true);
    }

    /**
     * Falls back to a fixed position and tells the user with a toast. The position is stored, so
     * it is what gets saved unless it is changed.
     */
    @Override
    public void onMyLocationFailed(final MapV2Util mapV2Util) {
        mLatitude = FAILED_DEFAULT_POSITION_LATITUDE;
        mLongitude = FAILED_DEFAULT_POSITION_LONGITUDE;
        moveMap();
        ToastUtil.showToast(getActivity(), R.string.mylocation_failed);
    }

    /**
     * Records every new centre, whatever fromUserAction says, so the saved position follows the
     * map.
     */
    @Override
    public void onCenterChange(final MapV2Util mapV2Util, final LatLng center, final LatLng oldCenter,
                               final boolean fromUserAction) {
        mLatitude = center.latitude;
        mLongitude = center.longitude;
    }

    /**
     * Called when a resize ends; a null bitmap means it failed. The create button is enabled again
     * in both cases. If the fragment is detached, nothing runs and mImageResizeTask is kept.
     */
    @Override
    public void onImageResizeFinished(final Bitmap bitmap) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            mPreviewImage.setImageBitmap(bitmap);
            if (bitmap != null) {
                // 削除ボタンを使用可にする
                if (mImagePath != null) {
                    // The path is recorded only on success, and only while a Uri is held.
                    mImgUpdatePath = mImagePath.toString();
                }
                // Gives the delete button its normal look and enables it, now that an image
                // exists.
                mBtnImageDelete.setTextColor(ContextCompat.getColorStateList(mAppContext, R.color.normal_button_text_selector));
                mBtnImageDelete.setBackgroundResource(R.drawable.normal_button_selector);
                mBtnImageDelete.setEnabled(true);

            } else {
                Bundle bundle = new Bundle();
                String message = getResources().getString(R.string.spot_create_error_image_create_failure);
                bundle.putString(DIALOG_KEY_ERROR_MESSAGE, message);

                ErrorDialogFragment errorMessageFragment = new ErrorDialogFragment();
                errorMessageFragment.setArguments(bundle);
                errorMessageFragment.show(getFragmentManager(), DIALOG_TAG_IMAGE_CREATE_FAILURE);

                // Drops the failed Uri and shows the placeholder, so no image is saved.
                mImagePath = null;

                // プレビュー欄に表示する画像を設定する
                mPreviewImage.setImageResource(R.drawable.ic_photo_white);
            }
            // Choosing an image clears any earlier delete, so an update will not mark the new
            // image as deleted.
            mIsDeleteImg = false;

            mBtnSpotCreate.setEnabled(true);

            mImageResizeTask = null;
        }
    }

    // バリデーション用のエラーダイアログ
    public static class ErrorDialogFragment extends DialogFragment {
        @NonNull
        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState) {
            // Callers must call setArguments before showing the dialog, because the bundle is read
            // without a null check.
            Bundle bundle = getArguments();
            final String message = bundle.getString(DIALOG_KEY_ERROR_MESSAGE);

            FragmentActivity activity = getActivity();
            if (activity != null) {
                AlertDialog.Builder builder = AlertDialogUtils.getThemeDialog(activity);
                builder
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                // 何もしない
                            }
                        });

                return builder.create();
            }
            // Returns no dialog when the fragment has no activity.
            return null;
        }
    }


    /**
     * Returns the DAO's loader only for LOADER_CASSETTE_CONTENTS_ID with arguments and an attached
     * activity. Any other case gets EmptyCursorLoader, which onLoadFinished ignores.
     */
    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        if (args != null) {
            // IDはlongで格納されている
            final int databaseId = (int) args.getLong(LOADER_CASSETTE_CONTENTS_PARAM_DATABASE_ID);
            final FragmentActivity activity = getActivity();
            if (activity != null && LOADER_CASSETTE_CONTENTS_ID == id) {
                return mRyoteiCassetteContentsDao.getCursorLoaderByID(databaseId);
            }
        }
        return new EmptyCursorLoader(mAppContext);
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {
        // Results from the placeholder loader are ignored.
        if (loader instanceof EmptyCursorLoader) {
            return;
        }
        if (loader.getId() == LOADER_CASSETTE_CONTENTS_ID) {
            if (!data.isClosed()) {
                // Only the first row of the cursor is used.
                if (data.getCount() > 0 && data.moveToPosition(0)) {
                    // DB値を画面に反映
                    RyoteiCassetteList.CassetteContents item = RyoteiContract.RyoteiCassetteList.CassetteContents.loadFromCursor(data);
                    mSpotName.setText(item.contentsName);
                    mSpotDescription.setText(item.description);

                    // ジャンルの反映
                    final String originalSpotGenre = item.originalSpotGenre;
                    // Stored genre "1" to "5" selects the same spinner position. Any other value
                    // selects 0, which validateInput rejects as no genre. For example, "3" selects
                    // position 3. Saving writes the position back as a string, so values from 0 to
                    // 5 survive a round trip.
                    int selectIndex = 0;
                    switch (originalSpotGenre) {
                    case "1":
                        selectIndex = 1;
                        break;
                    case "2":
                        selectIndex = 2;
                        break;
                    case "3":
                        selectIndex = 3;
                        break;
                    case "4":
                        selectIndex = 4;
                        break;
                    case "5":
                        selectIndex = 5;
                        break;
                    default:
                        selectIndex = 0;
                        break;
                    }
                    mSpotGenre.setSelection(selectIndex);

                    // A stored image is shown through the same resize path as a newly picked one.
                    if (!TextUtils.isEmpty(item.imgUpdatePath)) {
                        dispImage(Uri.parse(item.imgUpdatePath));
                        mBtnImageSelect.setEnabled(true);
                    }

                    //　経度・緯度の反映
                    mLongitude = item.longitude;
                    mLatitude = item.latitude;
                    moveMap();
                }
            }
            // Hides the progress indicator even when the cursor is closed or empty.
            final FragmentActivity activity = getActivity();
            if (activity instanceof ProgressBarIndeterminateInterface) {
                ((ProgressBarIndeterminateInterface) activity).setProgressVisibility(false);
            }

        }
    }

    @Override
    public void onLoaderReset(final Loader<Cursor> loader) {
    }

    /**
     * Loader呼び出し
     *
     */
    private void getCassetteContents() {
        // initLoader reuses an existing loader with the same id and ignores the new arguments.
        // Destroying it first makes the current mId take effect.
        getLoaderManager().destroyLoader(LOADER_CASSETTE_CONTENTS_ID);
        Bundle bundle = new Bundle();
        bundle.putLong(LOADER_CASSETTE_CONTENTS_PARAM_DATABASE_ID, mId);
        getLoaderManager().initLoader(LOADER_CASSETTE_CONTENTS_ID, bundle, RSpotCreateFragment.this);
    }

    /**
     * 画面項目の整合性チェック
     *
     * @return エラー文字列(エラーが無い場合はnull)
     */

    private String validateInput() {
        // Collects one message per failed check, in this order: name, genre, description.
        List<String> messages = new ArrayList<String>();

        // Trimmed first, so a name of only spaces counts as empty.
        String spotName = mSpotName.getText().toString().trim();
        if (TextUtils.isEmpty(spotName)) {
            final String title = getResources().getString(R.string.spot_create_validation_title_spot_name);
            final String postfix = getResources().getString(R.string.spot_create_validation_input_text);
            messages.add(title + postfix);
        } else if (CRLF_PATTERN.matcher(spotName).replaceAll("#").length() > MAX_INPUT_LENGTH_SPOT_NAME) {
            // 100文字を超えている場合
            messages.add(getResources().getString(R.string.spot_create_validation_spot_name_over_max));
        }

        // Position 0 counts as no genre chosen.
        int spinner = mSpotGenre.getSelectedItemPosition();
        if (spinner == 0) {
            final String title = getResources().getString(R.string.spot_create_validation_title_spot_genre);
            final String postfix = getResources().getString(R.string.spot_create_validation_input_text);

            messages.add(title + postfix);
        }

        // 説明の入力チェック
        String spotDescription = mSpotDescription.getText().toString().trim();
        // The description is optional; only its collapsed length is checked.
        if (!TextUtils.isEmpty(spotDescription)
                && CRLF_PATTERN.matcher(spotDescription).replaceAll("#").length() > MAX_INPUT_LENGTH_SPOT_DESCRIPTION) {
        // 1000文字を超えている場合
        messages.add(getResources().getString(R.string.spot_create_validation_spot_name_over_max));
        }

        // For example, an empty name and genre 0 give two messages joined by one "\n". An empty
        // list returns null.
        if (messages.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (int n = 0; n < messages.size(); n++) {
                if (n != 0) {
                    // 2行目以降は改行で連結
                    sb.append("\n");
                }

                sb.append(messages.get(n));
            }
            return sb.toString();
        }
        // エラーなし
        return null;
    }

    /**
     * ソフトキーボードを非表示にする
     *
     */
    private void hideSoftKeyboard() {
        // ソフトキーボードを閉じる
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
        .getSystemService(Context.INPUT_METHOD_SERVICE);

        // Hides the keyboard through whichever view holds focus; with no focused view nothing is
        // hidden.
        if (inputMethodManager != null) {
            final View view = getActivity().getCurrentFocus();
            if (view != null) {
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }

        // 入力欄のフォーカスを無効にする
        mSpotName.setFocusable(false);
        // Callers that need input again re-enable focus themselves: onActivityResult and the
        // delete button.
        mSpotName.setFocusableInTouchMode(false);
        mSpotDescription.setFocusable(false);
        mSpotDescription.setFocusableInTouchMode(false);
    }

    /**
     * スマホのギャラリーを開く
     */
    private void goGallery() {
        // ギャラリーを開く
        Intent openIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        openIntent.addCategory(Intent.CATEGORY_OPENABLE);
        openIntent.setType("image/*");
        // The result arrives under REQUEST_GALLERY_OPEN_DOCUMENT, where the grant on the Uri is
        // made persistable.
        startActivityForResult(openIntent, REQUEST_GALLERY_OPEN_DOCUMENT);
    }

    /**
     * 画像選択時に行う処理
     * フォアグランド側の処理
     * 　・画像の縮小をスタートする
     * @param path メディアファイルのパス
     */
    private void dispImage(final Uri path) {
        // Disables the create button while a resize runs. The button is enabled again by
        // onImageResizeFinished or by cancelImageResizeTask.
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            // 作成ボタンの二重押し防止
            mBtnSpotCreate.setEnabled(false);

            // 前のタスクをキャンセル
            cancelImageResizeTask();

            // 画像をリサイズするAsyncTaskをスタートさせる
            mImageResizeTask = new ImageResizeAsyncTask(activity, this, path, 1024, 1024);
            // The resize runs asynchronously and reports back through onImageResizeFinished on
            // this fragment.
            mImageResizeTask.execute();
        }
    }

    /**
     * リサイズタスクのキャンセル
     *
     */
    private void cancelImageResizeTask() {
        // Cancels only a live task. The create button is re-enabled here because the cancelled
        // task will not report back.
        if (mImageResizeTask != null
                    && !mImageResizeTask.isCancelled()) {
            mImageResizeTask.cancel(true);
            mImageResizeTask = null;

            // 作成ボタンを有効化
            mBtnSpotCreate.setEnabled(true);
        }
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * マップの移動
     *
     */
    private void moveMap() {
        // Unboxes both values, so callers must set mLatitude and mLongitude first.
        final LatLng camera = new LatLng(mLatitude, mLongitude);
        final float zoom = 15.0f;
        mMapV2Util.setCenterAndZoom(camera, zoom, false, false);
    }

    /**
     * 新規作成/編集ボタン押下時に行う処理
     *
     */
    @Background
    void updateOrInsertCassetteContents() {
        // Runs on a worker thread and reads the current widget values into a new item.
        final RyoteiCassetteList.CassetteContents item = new RyoteiCassetteList.CassetteContents();
        // スポット名のセット
        item.contentsName = mSpotName.getText().toString().trim();
        // 説明のセット
        item.description = mSpotDescription.getText().toString().trim();
        // ジャンル行情報のセット
        item.originalSpotGenre = Integer.toString(mSpotGenre.getSelectedItemPosition());
        // 画像情報のセット
        if (!TextUtils.isEmpty(mImgUpdatePath)) {
            item.imgUpdatePath = mImgUpdatePath;
        }

        // 位置が未設定の場合はマップの中心位置を使用する
        if (mLatitude == null || mLongitude == null || mLatitude.equals(0.0) || mLongitude.equals(0.0)) {
            // For example, if no position was ever set, or either value is exactly 0.0, the map's
            // camera target becomes the position and is stored back into the fields.
            LatLng latLng = mGoogleMap.getCameraPosition().target;
            mLatitude = latLng.latitude;
            mLongitude = latLng.longitude;
        }

        item.latitude = mLatitude;
        item.longitude = mLongitude;

        if (mId < 0) {
            // 新規カセットのインサート
            item.imgDeleteFlg = RyoteiCassetteContentsDao.IMG_DELETE_FLG_FALSE;
            // The version is written only on insert.
            item._version = mVersion;
            Uri uri = mRyoteiCassetteContentsDao.insert(RyoteiContract.RyoteiCassetteList.CassetteContents.createContentValues(item));
            if (uri != null) {
                // Keeps the new row id, so a later save on this fragment updates that row.
                mId = ContentUris.parseId(uri);
                // インサートに成功した場合は、完了をアクティビティに通知する
                onInsertOrUpdateFinished();
            }
        } else {
            // 既存カセットのアップデート
            // 削除フラグが有効の場合、画像削除フラグを有効にする
            if (mIsDeleteImg) {
                // Otherwise imgDeleteFlg keeps whatever value the new item starts with.
                item.imgDeleteFlg = RyoteiCassetteContentsDao.IMG_DELETE_FLG_TRUE;
            }
            item._id = (int) mId;
            int updateCount = mRyoteiCassetteContentsDao.update(mId, item);
            // The activity is told only when a row was inserted or updated. On failure there is no
            // notice, and the create button stays disabled.
            if (updateCount > 0) {
                // アップデートに成功した場合は、完了をアクティビティに通知する
                onInsertOrUpdateFinished();
            }
        }
    }

    /**
     * 登録・更新の完了をアクティビティに通知する
     */
    @UiThread
    void onInsertOrUpdateFinished() {
        // The @UiThread annotation runs this on the main thread, so the activity callback can
        // touch views.
        final FragmentActivity activity = getActivity();
        if (activity instanceof SpotCreateListener) {
            ((SpotCreateListener) activity).onInsertOrUpdateFinished(mId);
        }
    }
}
