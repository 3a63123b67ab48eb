/*
 * Lets a signed-in user write a review with a star rating, a comment, a visit date and an optional
 * picture, keep it as a local draft, and pass it to a confirmation screen. All input lives in one
 * PostReview, mPostReview. It is filled from saved state, the launching Intent or the draft table,
 * and shown by update(). The listeners edit it, and saveData() writes it back or startPostReview()
 * hands it on. A fresh screen first checks login and fetches the nickname on a background thread,
 * and only then renders the form; a screen that arrives with a review renders at once. mEditFlg
 * records unsaved edits, so Up and Back ask whether to save, and finish() cancels image work and
 * deletes the temporary image file.
 */
package net.brisavik.android.kankou.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.InputStream;
import java.util.Calendar;
import java.util.regex.Pattern;

import net.brisavik.android.kankou.JalanKankouApplication;
import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.analytics.AnalyticsUtils;
import net.brisavik.android.kankou.analytics.SiteCatalyst;
import net.brisavik.android.kankou.analytics.SiteCatalystPage;
import net.brisavik.android.kankou.api.AccessTokenUtil;
import net.brisavik.android.kankou.api.JalanRestClient;
import net.brisavik.android.kankou.api.SimpleUserInfoClient;
import net.brisavik.android.kankou.dao.LoginDao;
import net.brisavik.android.kankou.dao.PostReviewsDao;
import net.brisavik.android.kankou.model.PostReview;
import net.brisavik.android.kankou.task.ImageResizeAsyncTask;
import net.brisavik.android.kankou.ui.dialog.SimpleAlertDialogFragment;
import net.brisavik.android.kankou.util.AlertDialogUtils;
import net.brisavik.android.kankou.util.CalendarUtils;
import net.brisavik.android.kankou.util.SharedPreferencesUtils;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;

import calvizo.core.util.ToastUtil;

import retrofit.RetrofitError;

/**
 * 口コミ投稿画面.
 */
@EActivity
public class PostReviewActivity extends AbstractBaseActivity
        implements RatingBar.OnRatingBarChangeListener, TextWatcher, ImageResizeAsyncTask.ImageResizeFinishedListener {

    private static final int NUM_ZERO = 0;

    /***
     * 改行コードの判定に使用する正規表現パターン.
     */
    private static final Pattern CRLF_PATTERN = Pattern
            .compile(System.getProperty("line.separator"));

    /**
     * ログイン済かの確認を行うためのSharedPreferencesキ−.
     */
    private static final String HAS_LOGIN = "has_login";

    /**
     * 最大入力数.
     */
    private static final int MAX_INPUT_LENGTH = 1000;

    /** 最小の入力数. */
    private static final int MIN_INPUT_LENGTH = 50;

    /**
     * Intent extra keys used both to read this screen's launch Intent and to fill the Intents it
     * starts; KEY_POST_REVIEW carries a parcelable PostReview and has the same string value as
     * SAVE_POST_REVIEW.
     */
    public static final String KEY_EVT_ID = "evt_id";
    public static final String KEY_POST_REVIEW = "post_review";
    public static final String KEY_ODK_TYPE = "odk_type";
    public static final String KEY_SPT_ID = "spt_id";

    /**
     * RequestCode(ActivityForResult)：訪問日.
     */
    private static final int REVIEW_VISIT_DATE_REQUEST = 1;

    /**
     * RequestCode(ActivityForResult)：ギャラリー.
     */
    private static final int GALLERY_REQUEST = 2;

    /** RequestCode(ActivityForResult)：ギャラリー. */
    private static final int GALLERY_OPEN_DOCUMENT_REQUEST = 3;

    /**
     * Whole-star ratings matched in onRatingChanged after the float rating is truncated to int;
     * any other value, including 0, falls through to the prompt label.
     */
    private static final int RATE_ONE = 1;
    private static final int RATE_TWO = 2;
    private static final int RATE_THREE = 3;
    private static final int RATE_FOUR = 4;
    private static final int RATE_FIVE = 5;

    /**
     * 口コミ保存時用キー. {@link #onSaveInstanceState(Bundle)}などで使用して, 投稿内容を保存いたします.
     */
    private static final String SAVE_POST_REVIEW = "post_review";

    /** 画像登録の際に使用するファイル名. */
    private static final String REVIEW_IMAGE = "review_image.jpg";

    /** 投稿確認へ. */
    private static final int REVIEW_CONFIRMATION_REQUEST = 4;

    /**
     * Its second child holds the form; update() switches to it, so until then the first child is
     * what is shown.
     */
    private ViewSwitcher mViewSwitcher;

    /**
     * Its text changes drive onTextChanged. hideSoftKeyboard turns its focusability off, and it is
     * turned back on after activity results and after a save.
     */
    private EditText mComment;

    private RatingBar mTotalRatingBar;

    private ImageView mPreviewImage;

    /**
     * Enabled only while a resized picture is shown: onImageResizeFinished enables it on success,
     * and it starts disabled and is disabled again when the picture is removed.
     */
    private Button mImageDeleteButton;

    /**
     * Disabled while the date picker is open and re-enabled in onActivityResult whatever the
     * result, so repeated taps cannot launch a second picker.
     */
    private TextView mDateButton;

    /**
     * Disabled while a picture is being resized and while startPostReview runs, so a review cannot
     * be submitted with a half-processed image or twice at once.
     */
    private Button mPostButton;

    /**
     * Analytics instance used by onResume for the view-content event.
     */
    private FirebaseAnalytics mAppMeasurement;

    // --------------------------------------------------
    // ProgressDialog.

    /**********************
     * 画像読み込みthumbnail
     **********************/

    /**
     * 画像処理中のProgressDialog(システムのダイアログ).
     */
    private ProgressDialog mProgressDialog;

    /**
     * 画像処理中のAsyncTask.
     */
    private ImageResizeAsyncTask mImageResizeTask;

    /**
     * アラートのキー: 画像のリサイズ中に生じたエラーを表示.
     */
    private static final int DLG_ERROR_IMAGE_CREATE_FAILURE = 2;

    /**
     * アラートのキー: シンプルなメッセージでのエラーを表示.
     */
    private static final int DLG_ERROR_POST_WITH_SIMPLE_MESSAGE = 3;

    /**********************
     * 入力確認用
     **********************/

    /**
     * ODKタイプ.
     */
    private String mOdkType;

    /**
     * スポットID.
     */
    private String mSpotId;

    /**
     * イベントID.
     */
    private String mEventId;

    /**********************
     * 口コミ投稿関連
     **********************/

    /**
     * 口コミ投稿情報.
     */
    private PostReview mPostReview;

    /**
     * アラートのキー: 保存時に保存確認を出す.
     **/
    private static final int DLG_SAVE_CONFIRM = 4;

    /**
     * アラートのキー: ネットワークがすぐには繋がらないというエラーを表示.
     */
    private static final int DLG_ERROR_NETWORK_NOT_CONNECTABLE = 1;
    /**
     * Last validation message from check(); it is kept in a field because onCreateDialog builds
     * the DLG_ERROR_POST_WITH_SIMPLE_MESSAGE dialog from it.
     */
    private String mErrorMessage;

    /**
     * 口コミ用のDBアクセス用Dao.
     */
    private PostReviewsDao mPostReviewsDao;

    /**********************
     * コメント関係
     **********************/
    /**
     * 一時保存用ストリング. 未入力状態の時の文字列を保持しておく.
     */
    private String mTempString;

    /**
     * 一時保存用文字列長. 未入力状態の時の文字列の長さを保持しておく.
     */
    private int mTempLength;

    /** 自動で変更されてしまった場合は, 監視処理をスキップする判定フラグ. */
    private boolean mSkipTextChangedFlg;

    /**
     * True when something has changed since the last load or save. The text, rating, picture and
     * date handlers set it, and saveData and updateNickname clear it. Up and Back read it to
     * decide whether to show the save confirmation.
     */
    private boolean mEditFlg = false;

    /**********************
     * 口コミ写真関係
     **********************/

    /**
     * 投稿に使う画像のパス.
     */
    private Uri mImagePath;

    // --------------------------------------------------
    // Override methods.

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the whole review under SAVE_POST_REVIEW; onCreate reads it back before looking at
        // the Intent, so after recreation the restored copy wins over the launch extra.
        outState.putParcelable(SAVE_POST_REVIEW, mPostReview);
        super.onSaveInstanceState(outState);
    }

    /**
     * Builds the screen in a fixed order: content view and toolbar, text-watch state, Intent
     * extras, DAO and progress dialog, old-draft cleanup, then one of two paths chosen by whether
     * a review is already available.
     */
    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.activity_post_review);
        mAppMeasurement = FirebaseAnalytics.getInstance(this);

        // データを復元させる.
        if (saveInstanceState != null) {
            mPostReview = saveInstanceState.getParcelable(SAVE_POST_REVIEW);
        }

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar myActionBar = getSupportActionBar();
        myActionBar.setDisplayHomeAsUpEnabled(true);
        myActionBar.setHomeButtonEnabled(true);
        myActionBar.setTitle(getResources().getString(R.string.title_post_review));

        // Resets the state onTextChanged uses to undo over-long input: the last accepted text, its
        // counted length, and the flag that ignores the change caused by that undo.
        mTempString = "";
        mTempLength = 0;
        mSkipTextChangedFlg = false;

        // Intentからデータ取得.
        final Intent intent = getIntent();
        // mOdkType decides which id the draft table is keyed by: "1" selects mSpotId and anything
        // else selects mEventId (see loadData and saveData).
        mOdkType = intent.getStringExtra(KEY_ODK_TYPE);
        mSpotId = intent.getStringExtra(KEY_SPT_ID);
        mEventId = intent.getStringExtra(KEY_EVT_ID);
        // Falls back to the Intent's review only when no saved state supplied one.
        if (mPostReview == null) {
            mPostReview = intent.getParcelableExtra(KEY_POST_REVIEW);
        }
        mPostReviewsDao = new PostReviewsDao(getApplicationContext());
        // Spinner-style and not cancelable by the user; cancelImageResizeTask dismisses it.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);

        // 日数を超えた保存データを削除する.
        PostReviewsDao deleteDao = new PostReviewsDao(this);
        // Runs on each creation before loadData, so a draft removed here is never offered.
        deleteDao.deleteOverDays();

        // No review yet: create an empty one, then check login, which either calls goLogin or
        // starts the nickname fetch. Next, load any stored draft for this id into the review and
        // bind the views. The form itself is rendered later, by updateNickname.
        if (mPostReview == null) {
            // インスタンスの初期化.
            mPostReview = new PostReview();

            // ログインチェック.
            autoLoginCheck();

            // レイアウトの初期化.
            loadData();
            initLayout();
        } else {
            // レイアウトの初期化.
            initLayout();
            // データ設定済なら, 直接更新画面へ.
            update();
            // Edits count as unsaved only when restoring after recreation. update() above fires
            // listeners that set the flag, so this assignment must come after it, or a review
            // passed in by Intent would start out marked as edited.
            mEditFlg = saveInstanceState != null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time the screen returns to the foreground, the same page is reported through three
        // analytics calls.
        JalanKankouApplication.trackPageView("/post_kuchikomi");
        SiteCatalyst siteCatalyst = new SiteCatalyst(getApplicationContext(), SiteCatalystPage.MY_KUCHIKOMI);
        siteCatalyst.trackState();
        AnalyticsUtils.trackViewContent(mAppMeasurement, SiteCatalystPage.MY_KUCHIKOMI);
    }

    /**
     * Every exit goes through here, including the dialog buttons and a finished confirmation. So
     * however the screen closes, a running resize task is stopped and the temporary file is
     * deleted from app-private storage.
     */
    @Override
    public void finish() {
        // 画像リサイズタスクをキャンセルする.
        cancelImageResizeTask();

        // 一時画像ファイルを削除しておく.
        deleteFile(REVIEW_IMAGE);
        super.finish();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Success results: most request codes update mPostReview or the picture and mark the
        // review edited. Login instead continues to the nickname fetch, and confirmation closes
        // this screen.
        if (resultCode == RESULT_OK) {
            // Looked up here because the photo button's listener disables it before leaving and
            // the picture cases re-enable it.
            Button selectButton = (Button) findViewById(R.id.image_select_button);
            switch (requestCode) {
                // ログインの場合.
                case REQUEST_LOGIN:
                    startGetSimpleMemberInfoTask();
                    break;
                case REVIEW_VISIT_DATE_REQUEST:
                    // 口コミ訪問日の場合は, PostReviewに再セット.
                    mPostReview = data.getParcelableExtra(KEY_POST_REVIEW);

                    // 日付を設定.
                    mEditFlg = true;
                    // updateDate fills in today's date if the picker left year or month at -1, and
                    // redraws the button text.
                    updateDate();
                    break;
                // Picture from a plain content pick; unlike the open-document case below, no
                // permission is persisted for this Uri.
                case GALLERY_REQUEST:
                    // ギャラリーの場合は, Image関係を処理.
                    mImagePath = data.getData();
                    // 画像表示.
                    dispImage(mImagePath);
                    selectButton.setEnabled(true);
                    mEditFlg = true;
                    break;
                case GALLERY_OPEN_DOCUMENT_REQUEST:
                    // ギャラリーの場合は, Image関係を処理.
                    mImagePath = data.getData();
                    // Take persistable Uri Permission.
                    // (API Level 19以上でないと動作させてはいけない).
                    final int takeFlags = data.getFlags()
                            & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    // Keeps access to the document across restarts, so the Uri string saved in a
                    // draft can be opened again by updateImage later; only the read and write bits
                    // of the result flags are passed on.
                    getContentResolver().takePersistableUriPermission(mImagePath, takeFlags);
                    // 画像表示.
                    dispImage(mImagePath);
                    selectButton.setEnabled(true);
                    mEditFlg = true;
                    break;
                // A RESULT_OK from the confirmation screen closes this one too; finish() also
                // deletes the temporary file.
                case REVIEW_CONFIRMATION_REQUEST:
                    finish();
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } else {
            // Non-OK results: a cancelled login closes the screen, a cancelled picker only
            // re-enables the photo button, and other codes, including a cancelled date pick, go to
            // the default handling.
            switch (requestCode) {
                // ログインがキャンセルされた場合.
                case REQUEST_LOGIN:
                    finish();
                    break;
                // ギャラリー選択の場合.
                case GALLERY_REQUEST:
                case GALLERY_OPEN_DOCUMENT_REQUEST:
                    Button selectButton = (Button) findViewById(R.id.image_select_button);
                    selectButton.setEnabled(true);
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }
        // 日付とフォーカスを設定.
        mComment.setFocusable(true);
        // Undoes what hideSoftKeyboard and the date button listener turned off before another
        // activity was launched, whatever its result.
        mComment.setFocusableInTouchMode(true);
        mDateButton.setEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.activity_post_review, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
            // Both the platform Up id and an app menu item with id home take the same path: ask to
            // save when edited, otherwise close.
            case R.id.home:
                if (mEditFlg) {
                    // 編集した場合には, 保存確認ダイアログを表示.
                    showDialog(DLG_SAVE_CONFIRM);
                } else {
                    finish();
                }
                break;
            // Save keeps the screen open. Hiding the keyboard first also removes the comment's
            // focusability, so it is given back right after saving.
            case R.id.saveButton:
                // ソフトキーボードを隠す.
                hideSoftKeyboard();
                // データの保存.
                saveData();
                // フォーカスを戻す.
                mComment.setFocusable(true);
                mComment.setFocusableInTouchMode(true);
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key-down of Back is intercepted, and only with unsaved edits. Returning true
        // consumes it, so the activity stays until the user answers. Without edits the event goes
        // on to the default handling, which ends in finish().
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && mEditFlg) {
                // 編集した場合には, 保存確認ダイアログを表示.
                showDialog(DLG_SAVE_CONFIRM);
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The change that follows the revert below comes from setText, not the user. The flag
        // swallows exactly one callback and is then cleared, so the next real edit is checked.
        if (mSkipTextChangedFlg) {
            mSkipTextChangedFlg = false;
            return;
        }
        // 文字数カウンタの色を設定.
        mCommentInputCount.setTextColor(ContextCompat.getColor(this, R.color.base_black));
        // 文字数チェック.
        final String cs = CRLF_PATTERN.matcher(s).replaceAll("#");
        // Length is measured after replacing each line separator with '#', so a separator counts
        // as one character whatever its size. Over MAX_INPUT_LENGTH, the text is reset to
        // mTempString, the cursor goes to its end, and the counter shows mTempLength again.
        if (cs.length() > MAX_INPUT_LENGTH) {
            // 文字数オーバーの場合.
            mSkipTextChangedFlg = true;
            mComment.setText(mTempString);
            mComment.setSelection(mTempString.length());
            mCommentInputCount.setText(String.valueOf(mTempLength));
        } else {
            // 文字数オーバーでない場合.
            mCommentInputCount.setText(String.valueOf(cs.length()));
            // Keeps the accepted text and its counted length as the point to return to on the next
            // over-long change.
            mTempString = s.toString();
            mTempLength = cs.length();
        }
        // Any change, accepted or reverted, marks the review edited.
        mEditFlg = true;
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        String labelText = "";
        final TextView promptRatingLabel = (TextView) findViewById(R.id.prompt_rating_label);
        // Clears any empty-star icon first; the default branch adds it back when no whole star is
        // chosen.
        promptRatingLabel.setCompoundDrawables(null, null, null, null);
        // The float rating is truncated, so 3.0 stores 3 and picks rate_three_text, while 0 stores
        // 0, picks the prompt text and shows the empty star.
        mPostReview.mTotalRating = (int) rating;
        switch (mPostReview.mTotalRating) {
            case RATE_ONE:
                labelText = getResources().getString(R.string.rate_one_text);
                break;
            case RATE_TWO:
                labelText = getResources().getString(R.string.rate_two_text);
                break;
            case RATE_THREE:
                labelText = getResources().getString(R.string.rate_three_text);
                break;
            case RATE_FOUR:
                labelText = getResources().getString(R.string.rate_four_text);
                break;
            case RATE_FIVE:
                labelText = getResources().getString(R.string.rate_five_text);
                break;
            default:
                labelText = getResources().getString(
                        R.string.prompt_rating_text);
                dispRatingPromptStar();
                break;
        }
        promptRatingLabel.setText(labelText);
        // Programmatic setRating from updateRating also lands here and sets the flag.
        mEditFlg = true;
    }

    /**
     * TextWatcher callbacks left empty; all checking happens in onTextChanged.
     */
    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    // --------------------------------------------------
    // Private methods.

    /**
     * ログインチェック処理. ログインしていない場合は自動的にログイン画面へ. ログインしている場合は, 処理を続ける.
     */
    private void autoLoginCheck() {
        // Calls goLogin when LoginDao's mAutoLogin and the has-login preference are both false, or
        // when no access token is available; only with one of those set and an available token
        // does it go straight to the nickname fetch.
        final Context context = getApplicationContext();
        if (!new LoginDao(context).load().mAutoLogin && !SharedPreferencesUtils.getHasLogin(context)) {
            goLogin();
        } else if (AccessTokenUtil.isAccessTokenAvailable(this)) {
            startGetSimpleMemberInfoTask();
        } else {
            goLogin();
        }
    }

    /**
     * 投稿するユーザーのニックネームを取得するメソッド.
     */
    private void startGetSimpleMemberInfoTask() {
        new LoginDao(getApplicationContext());
        getNickname();
    }

    /**
     * 投稿するユーザーのニックネームをバックグラウンドで取得し, 画面を更新する.
     */
    @Background
    void getNickname() {
        // Runs on a background thread through AndroidAnnotations, so the network call does not
        // block the UI. Success leads to rendering the form through updateNickname on the UI
        // thread. An auth failure calls goLogin; other client or network errors show a dialog that
        // closes the screen.
        try {
            new SimpleUserInfoClient(this).get(1);
            updateNickname();
        } catch (JalanRestClient.InvalidAuthException e) {
            // ユーザー認証エラーは, ログイン画面へ自動遷移.
            goLogin();
        } catch (JalanRestClient.JalanRestClientException | RetrofitError e) {
            // 再度リトライ可能なエラー時のみ, エラー表示.
            showRetryView();
        }
    }

    @UiThread
    void updateNickname() {
        // Renders mPostReview into the views, then clears mEditFlg, because the setText and
        // setRating calls inside update() fire the listeners that set it although the user edited
        // nothing.
        update();
        mEditFlg = false;
    }

    @UiThread
    void showRetryView() {
        // The dialog for this id closes the activity on OK or on dismiss, so a failed fetch ends
        // the screen.
        showDialog(DLG_ERROR_NETWORK_NOT_CONNECTABLE);
    }

    /**
     * レイアウトの初期化.
     */
    private void initLayout() {
        // Binds views and listeners only; it shows no review data, which update() does later.
        mViewSwitcher = (ViewSwitcher) findViewById(R.id.screenSwitcher);

        // 総合評価を取得.
        mTotalRatingBar = (RatingBar) findViewById(R.id.total_rating_bar);
        // The activity itself handles rating changes in onRatingChanged.
        mTotalRatingBar.setOnRatingBarChangeListener(this);

        // 口コミ画像プレビューを設定.
        mPreviewImage = (ImageView) findViewById(R.id.preview_image);

        // 投稿ボタンを取得.
        mPostButton = (Button) findViewById(R.id.confirm_button);

        // 日付を取得.
        mDateButton = (TextView) findViewById(R.id.date_button);

        // コメントを入力.
        final InputFilter[] filters = {new InputFilter.LengthFilter(MAX_INPUT_LENGTH)};
        // The filter caps raw input at MAX_INPUT_LENGTH characters before onTextChanged runs its
        // own separator-normalised count against the same limit.
        mCommentInputCount = (TextView) findViewById(R.id.comment_input_count);
        mComment = (EditText) findViewById(R.id.comment_edittext);
        mComment.setFilters(filters);
        mComment.addTextChangedListener(this);

        // ルールスパン.
        final SpannableStringBuilder ruleSpannable = new SpannableStringBuilder();
        final TextView ruleTv = (TextView) findViewById(R.id.post_review_rule);
        // The rule text is built from three string resources: rule_text_01 as plain text,
        // rule_text_02 as a tappable span that opens a web page via ACTION_VIEW, and rule_text_03
        // parsed as HTML with inline images.
        ruleSpannable.append(getResources().getString(R.string.rule_text_01));
        final ClickableSpan clickableSpan = new ClickableSpan() {

            @Override
            public void onClick(final View widget) {
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.travel-guide.example/doc/terms.html"));
                startActivity(intent);
            }

        };
        // The span covers exactly the characters appended from rule_text_02, measured as the
        // builder length before and after; EXCLUSIVE_EXCLUSIVE keeps text appended right after it
        // from joining the link.
        final int clickableStartPos = ruleSpannable.length();
        ruleSpannable.append(getResources().getString(R.string.rule_text_02));
        final int clickableEndPos = ruleSpannable.length();
        ruleSpannable.setSpan(clickableSpan, clickableStartPos, clickableEndPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        final Html.ImageGetter imgGetter = new Html.ImageGetter() {

            @Override
            public Drawable getDrawable(final String source) {
                // Html.fromHtml calls this for each img tag; the source is taken as a drawable
                // resource name in this package and sized to its natural dimensions, since a
                // Drawable without bounds is not drawn.
                final int id = getResources().getIdentifier(source, "drawable", getPackageName());
                final Drawable img = getResources().getDrawable(id);
                img.setBounds(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight());
                return img;
            }

        };
        final Spanned content = Html.fromHtml(getResources().getString(R.string.rule_text_03), imgGetter, null);
        ruleSpannable.append(content);
        ruleTv.setText(ruleSpannable);
        // Without LinkMovementMethod the ClickableSpan would not receive taps.
        ruleTv.setMovementMethod(LinkMovementMethod.getInstance());

        // 「フォトを追加」ボタンを取得.
        final Button imageSelectButton = (Button) findViewById(R.id.image_select_button);
        imageSelectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ソフトキーボードを隠す.
                hideSoftKeyboard();
                // Stays disabled until onActivityResult re-enables it for either result, so a
                // double tap cannot open two pickers.
                imageSelectButton.setEnabled(false);
                // ギャラリー処理へ遷移.
                goGallery();
                // 「フォトを追加」ボタンにフォーカスをセット.
                imageSelectButton.requestFocus();
                imageSelectButton.requestFocusFromTouch();
            }
        });

        // 「フォトを削除」ボタンを取得.
        mImageDeleteButton = (Button) findViewById(R.id.image_delete_button);
        mImageDeleteButton.setEnabled(false);
        mImageDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ソフトキーボードを隠す.
                hideSoftKeyboard();
                // リサイズタスクをキャンセルする.
                cancelImageResizeTask();
                // イメージを消す.
                mPreviewImage.setImageBitmap(null);
                // Removing the picture clears both the saved Uri string and mImagePath, so
                // saveData stores null and a later load shows no picture; the placeholder icon
                // replaces the preview.
                mPostReview.mReviewPictureUrl = null;
                mImagePath = null;
                ImageView previewImage = (ImageView) findViewById(R.id.preview_image);
                previewImage.setImageResource(R.drawable.ic_photo_white);
                // ボタンのフォーカスを外す.
                mImageDeleteButton.requestFocus();
                mImageDeleteButton.requestFocusFromTouch();
                // ボタンをグレーアウト.
                mImageDeleteButton.setEnabled(false);
                mEditFlg = true;
            }
        });

        // 日付更新ボタンを設定.
        mDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ソフトキーボードを隠す.
                hideSoftKeyboard();
                // 訪問日選択画面を表示.
                mDateButton.setEnabled(false);
                // The picker gets the whole review and returns an updated copy, which replaces
                // mPostReview in onActivityResult.
                final Intent intent = new Intent(getApplicationContext(), DatePickerActivity.class).putExtra(KEY_POST_REVIEW, mPostReview);
                startActivityForResult(intent, REVIEW_VISIT_DATE_REQUEST);
                // ボタンにフォーカスをセット.
                mDateButton.requestFocus();
                mDateButton.requestFocusFromTouch();
            }
        });

        // 投稿ボタンのイベント処理.
        mPostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startPostReview();
            }
        });
        // The placeholder is set here; updateImage later replaces it when a stored picture exists.
        ImageView imgView = (ImageView) findViewById(R.id.preview_image);
        imgView.setImageResource(R.drawable.ic_photo_white);
    }

    /**
     * コメントはまだ描画してない状態でのデータの取得.
     */
    private void loadData() {
        // Reads at most one stored draft, the first row for this type and id, into mPostReview; no
        // row leaves the empty review as created. Columns 3 to 8 are read by position and must
        // match the column order of the DAO's query.
        String id = null;
        if (mOdkType.equalsIgnoreCase("1")) {
            id = mSpotId;
        } else {
            id = mEventId;
        }

        final Cursor c = mPostReviewsDao.queryBySightSeeingId(mOdkType, id);
        try {
            if (c == null || c.getCount() <= 0) {
                return;
            } else {
                if (c.moveToFirst()) {
                    mPostReview.mReviewPictureUrl = c.getString(3);
                    mPostReview.mComment = c.getString(4);
                    mPostReview.mTotalRating = c.getInt(5);
                    mPostReview.mVisitYear = c.getInt(6);
                    mPostReview.mVisitMonth = c.getInt(7);
                    mPostReview.mVisitDay = c.getInt(8);
                }
            }
        } finally {
            // Closed in finally, so the early return for an empty result also releases the cursor.
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
    }

    /**
     * 最後にDBへの保存処理.
     */
    private void saveData() {
        // Copies the comment from the view first, since only check and this method move it into
        // mPostReview; rating, picture and date are already kept current by their handlers.
        mPostReview.mComment = mComment.getText().toString();
        String id = null;
        if (mOdkType.equalsIgnoreCase("1")) {
            id = mSpotId;
        } else {
            id = mEventId;
        }
        // sight_seeing_type and sight_seeing_id identify the draft, using the same id choice as
        // loadData.
        final ContentValues values = new ContentValues();
        values.put("sight_seeing_type", mOdkType);
        values.put("sight_seeing_id", id);
        values.put("review_picture_url", mPostReview.mReviewPictureUrl);
        values.put("comment", mPostReview.mComment);
        values.put("total_rating", mPostReview.mTotalRating);
        values.put("visit_year", mPostReview.mVisitYear);
        values.put("visit_month", mPostReview.mVisitMonth);
        values.put("visit_day", mPostReview.mVisitDay);
        // register_date is the current time after CalendarUtils.truncateTime, stored as
        // milliseconds.
        final Calendar calendar = CalendarUtils.getCalendar();
        CalendarUtils.truncateTime(calendar);
        values.put("register_date", calendar.getTimeInMillis());

        mPostReviewsDao.insert(values);
        ToastUtil.showToast(this, R.string.success_save_review);
        // A saved review counts as unedited until the next change.
        mEditFlg = false;
    }

    /*
     * コメントの描画処理
     */
    private void update() {
        // Rating, comment, picture and date are drawn in that order, then the switcher shows the
        // form; several of these calls fire listeners that set mEditFlg, which callers reset when
        // needed.
        updateRating();
        updateComment();
        updateImage();
        updateDate();
        mViewSwitcher.setDisplayedChild(1);
    }

    /**
     * スターレーティングバーの値を更新します.
     */
    private void updateRating() {
        mTotalRatingBar.setVisibility(View.VISIBLE);
        // A stored rating of 0 or less means none was chosen; the bar stays empty and the label
        // gets the empty-star icon.
        if (mPostReview.mTotalRating > 0) {
            mTotalRatingBar.setRating(mPostReview.mTotalRating);
        } else {
            dispRatingPromptStar();
        }
    }

    /**
     * コメントを更新します.
     */
    private void updateComment() {
        mComment.setVisibility(View.VISIBLE);
        // An empty comment leaves the field as it is, so no text-change callback runs.
        if (!TextUtils.isEmpty(mPostReview.mComment)) {
            mComment.setText(mPostReview.mComment);
        }
    }

    /**
     * 口コミに追加した画像を表示します.
     */
    private void updateImage() {
        // The draft keeps the picture as a Uri string. It is parsed back and resized again, so the
        // content must still be readable; if it cannot be opened, dispImage leaves the placeholder
        // in place.
        if (!TextUtils.isEmpty(mPostReview.mReviewPictureUrl)) {
            mImagePath = Uri.parse(mPostReview.mReviewPictureUrl);
            dispImage(mImagePath);
        }
    }

    private void updateDate() {
        // -1 in year or month means no visit date, so today's date is filled in, adding 1 because
        // Calendar.MONTH counts from 0. A day of -1 shows year and month only, as year,
        // slash_text, month.
        if (mPostReview.mVisitYear == -1 || mPostReview.mVisitMonth == -1) {
            final Calendar cal = CalendarUtils.getCalendar();
            mPostReview.mVisitYear = cal.get(Calendar.YEAR);
            mPostReview.mVisitMonth = cal.get(Calendar.MONTH) + 1;
            mPostReview.mVisitDay = cal.get(Calendar.DAY_OF_MONTH);
        }
        final StringBuilder sb = new StringBuilder();
        sb.append(String.valueOf(mPostReview.mVisitYear));
        sb.append(getResources().getString(R.string.slash_text));
        sb.append(String.valueOf(mPostReview.mVisitMonth));
        if (mPostReview.mVisitDay != -1) {
            sb.append(getResources().getString(R.string.slash_text));
            sb.append(String.valueOf(mPostReview.mVisitDay));
        }
        mDateButton.setText(sb.toString());
    }

    /**
     * IDをセットしてから口コミに対するポスト.
     */
    private void startPostReview() {
        // ボタンが無効かつグレーアウトしている場合は, 処理を行わない.
        if (!mPostButton.isEnabled()) {
            return;
        }

        // 多重ポスト防止のための対応.
        mPostButton.setEnabled(false);
        // 入力内容をチェック.
        final String message = check();
        // A non-empty message stops the post: it is kept in mErrorMessage and shown in a dialog
        // fragment, and the button is re-enabled so the user can fix the input.
        if (!TextUtils.isEmpty(message)) {
            mErrorMessage = message;
            SimpleAlertDialogFragment.newInstance(mErrorMessage).show(getSupportFragmentManager(), null);
            mPostButton.setEnabled(true);
            return;
        }

        // The confirmation screen receives the ids and the review, and its RESULT_OK closes this
        // screen in onActivityResult; the button is re-enabled as soon as the start call returns.
        final Intent intent = new Intent(this, ReviewConfirmationActivity_.class);
        intent.putExtra(KEY_ODK_TYPE, mOdkType);
        intent.putExtra(KEY_SPT_ID, mSpotId);
        intent.putExtra(KEY_EVT_ID, mEventId);
        intent.putExtra(KEY_POST_REVIEW, mPostReview);
        startActivityForResult(intent, REVIEW_CONFIRMATION_REQUEST);
        mPostButton.setEnabled(true);
    }

    /**
     * チェック;
     *
     * @return 適合した場合はempty, 適合しなかった場合はエラーメッセージ.
     */
    private String check() {

        // Returns an empty string when everything passes. A comment that is present but outside 50
        // to 1000 counted characters returns only the length message at once, skipping the other
        // checks. Otherwise the messages for a missing rating, comment or visit date are joined
        // with ja_comma_text and closed with validation_end_text. For example, rating 0 with an
        // empty comment gives the rating message, comma, comment message and end text, while a
        // 30-character comment gives only the length message.
        mPostReview.mComment = mComment.getText().toString();

        final StringBuilder sb = new StringBuilder();
        // コメント50文字以上1000文字以内チェック.
        if (!TextUtils.isEmpty(mPostReview.mComment)) {
            // Counted the same way as in onTextChanged, with each line separator replaced by one
            // '#'.
            final String cs = CRLF_PATTERN.matcher(mPostReview.mComment).replaceAll("#");
            if (cs.length() < MIN_INPUT_LENGTH || cs.length() > MAX_INPUT_LENGTH) {
                sb.append(getResources().getString(R.string.comment_input_count));
                return sb.toString();
            }
        }

        // 評価チェック.
        if (mPostReview.mTotalRating <= 0) {
            sb.append(getResources().getString(R.string.rating_input_validation));
        }

        // コメントチェック.
        if (TextUtils.isEmpty(mPostReview.mComment)) {
            if (sb.length() > 0) {
                sb.append(getResources().getString(R.string.ja_comma_text));
            }
            sb.append(getResources().getString(R.string.comment_input_validation));
        }

        // 訪問日チェック.
        if (mPostReview.mVisitYear == -1 || mPostReview.mVisitMonth == -1) {
            if (sb.length() > 0) {
                sb.append(getResources().getString(R.string.ja_comma_text));
            }
            sb.append(getResources().getString(R.string.visit_date_input_validation));
        }
        if (sb.length() > 0) {
            sb.append(getResources().getString(R.string.validation_end_text));
        }

        return sb.toString();
    }

    /**
     * ソフトキーボードを隠す.
     */
    private void hideSoftKeyboard() {
        // Hides the keyboard for whichever view has focus, then makes the comment and the rating
        // bar unfocusable; onActivityResult and the save menu item restore the comment's
        // focusability afterwards.
        final InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            final View currentFoucus = getCurrentFocus();
            if (currentFoucus != null) {
                inputManager.hideSoftInputFromWindow(currentFoucus.getWindowToken(), 0);
            }
        }
        // 本文とレーティングバーの入力フォーカスを外す.
        mComment.setFocusable(false);
        mComment.setFocusableInTouchMode(false);
        mTotalRatingBar.setFocusable(false);
        mTotalRatingBar.setFocusableInTouchMode(false);
    }

    // ギャラリー処理.

    private void goGallery() {
        // Uses the document picker filtered to openable images; its result arrives as
        // GALLERY_OPEN_DOCUMENT_REQUEST, and the action needs API level 19 or higher.
        final Intent target = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        // Filter to only show results that can be "opened".
        // (API Level 19以上でないと動作させてはいけない).
        target.addCategory(Intent.CATEGORY_OPENABLE);
        // 画像を対象にしておく.
        target.setType("image/*");
        startActivityForResult(target, GALLERY_OPEN_DOCUMENT_REQUEST);
    }

    /**
     * プレビューに表示するイメージを生成する. イメージの生成は非同期で行う.
     *
     * @param uri イメージのURI.
     */
    private void dispImage(Uri uri) {
        // ボタンを無効化.
        mPostButton.setEnabled(false);
        // Posting stays blocked until onImageResizeFinished or the early exit below re-enables the
        // button; any previous resize is cancelled first, so only the newest picture's result
        // reaches the preview.
        final WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        final Display disp = wm.getDefaultDisplay();
        // 以前の画像リサイズタスクをキャンセル.
        cancelImageResizeTask();
        // イメージが開けるかを確認.
        InputStream is = null;
        // Opening the stream only tests that the Uri is readable; on failure the button is
        // re-enabled and the current preview stays.
        try {
            is = getContentResolver().openInputStream(uri);
        } catch (Exception e) {
            mPostButton.setEnabled(true);
            return;
        }
        // イメージリサイズタスクを生成.
        mImageResizeTask = new ImageResizeAsyncTask(this, this, uri, disp.getWidth(), disp.getHeight());
        // The test stream is closed before the task starts; errors from closing are ignored.
        try {
            // SafetyでNullチェック.

            if (is != null) {
                is.close();
            }
        } catch (Exception e) {
        }
        // Runs the resize asynchronously with the display width and height handed over above; the
        // result comes back through onImageResizeFinished.
        mImageResizeTask.execute();
    }

    /**
     * ImageResizeAsyncTaskで, リサイズしたイメージのロードが終了したときに呼ばれる.
     *
     * @param bmp 画像のリサイズ後にインスタンス化されたBitmap.
     */
    @Override
    public void onImageResizeFinished(Bitmap bmp) {
        // 画像表示の処理を行う.
        mPreviewImage.setImageBitmap(bmp);
        // The finished task is dropped, so cancelImageResizeTask has nothing left to cancel.
        mImageResizeTask = null;

        // Only a non-null bitmap records the Uri string in the review and enables the delete
        // button. A null bitmap shows the failure dialog and clears both the Uri field and
        // mImagePath, so no unreadable picture is saved.
        if (bmp != null) {
            // 正しく成功した場合.
            if (mImagePath != null) {
                // パスを保存しておく.
                mPostReview.mReviewPictureUrl = mImagePath.toString();
            }
            // 削除ボタンの変更.
            mImageDeleteButton.setTextColor(ContextCompat.getColorStateList(this, R.color.normal_button_text_selector));
            mImageDeleteButton.setBackgroundResource(R.drawable.normal_button_selector);
            mImageDeleteButton.setEnabled(true);
        } else {
            // 失敗した場合.
            showDialog(DLG_ERROR_IMAGE_CREATE_FAILURE);
            mPostReview.mReviewPictureUrl = null;
            mImagePath = null;
            ImageView imgView = (ImageView) findViewById(R.id.preview_image);
            imgView.setImageResource(R.drawable.ic_photo_white);
        }
        // ボタンを有効化.
        mPostButton.setEnabled(true);
    }

    /**
     * 画像リサイズタスクが実行中の場合は, キャンセルする. このとき, プロダイアログも終了.
     */
    private void cancelImageResizeTask() {
        // Cancels only a live task and then re-enables posting, which dispImage had disabled; the
        // progress dialog is dismissed on every call.
        if (mImageResizeTask != null && !mImageResizeTask.isCancelled()) {
            mImageResizeTask.cancel(true);
            mImageResizeTask = null;
            // ボタンを有効化.
            mPostButton.setEnabled(true);
        }
        // プログレスダイアログの終了.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Counter beside the comment: it shows the separator-normalised length, or the last accepted
     * length after a revert.
     */
    private TextView mCommentInputCount;

    /**
     * ラベルに空の星印を表示する.
     */
    private void dispRatingPromptStar() {
        // setCompoundDrawables draws nothing unless bounds are set, so the icon is sized to its
        // intrinsic dimensions.
        final Resources resources = getResources();
        final Drawable drawable = resources.getDrawable(R.drawable.ic_star_gray_small_empty);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        final TextView promptRatingLabel = (TextView) findViewById(R.id.prompt_rating_label);
        promptRatingLabel.setCompoundDrawables(drawable, null, null, null);
    }

    // --------------------------------------------------
    // Dialog process.

    /* 再表示された時にIDからダイアログを識別します */
    @Override
    protected Dialog onCreateDialog(final int id) {

        // Used by the platform's managed dialogs: showDialog(id) builds a dialog here once and
        // then reuses it. Each button therefore calls removeDialog(id), so the next showDialog
        // rebuilds it, for instance with a new mErrorMessage. An unknown id throws
        // IllegalArgumentException.
        switch (id) {
            case DLG_ERROR_NETWORK_NOT_CONNECTABLE:
                // エラー.
                return createAlertFinishDialog(id, getResources().getString(R.string.error_network_not_connectable));
            case DLG_ERROR_IMAGE_CREATE_FAILURE:
                // 画像生成のエラー.
                return createSimpleAlertDialog(id, getResources().getString(R.string.image_create_failure_message));
            case DLG_ERROR_POST_WITH_SIMPLE_MESSAGE:
                // シンプルメッセージでのエラー.
                return createSimpleAlertDialog(id, mErrorMessage);
            case DLG_SAVE_CONFIRM:
                return createSaveConfirmDialog(id);
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * シンプルなアラートを表示する.
     */
    private Dialog createSimpleAlertDialog(final int id, final String message) {

        // OK only discards the dialog; the screen stays open.
        return AlertDialogUtils.getThemeDialog(this).setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                removeDialog(id);
            }
        }).create();
    }

    /**
     * 「終了します」というアラートを表示する.
     */
    private Dialog createAlertFinishDialog(final int id, final String message) {
        // Both the OK button and any other dismissal end the activity, so this dialog cannot be
        // closed while staying on the screen.
        final Dialog alertDialog = AlertDialogUtils.getThemeDialog(this).setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                removeDialog(id);
                finish();
            }
        }).create();
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                removeDialog(id);
                finish();
            }
        });

        return alertDialog;
    }

    /**
     * 保存時の確認ダイアログを生成します.
     */
    private Dialog createSaveConfirmDialog(final int id) {
        final AlertDialog.Builder builder = AlertDialogUtils.getThemeDialog(this);
        builder.setMessage(getResources().getString(R.string.save_confirm_message));
        // The positive button saves the draft, then closes; the negative button closes without
        // saving. Both discard the managed dialog first.
        final Dialog dialog = builder.setPositiveButton(getResources().getString(R.string.save_confirm_ok_text),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        saveData();
                        removeDialog(id);
                        finish();
                    }
                }).setNegativeButton(getResources().getString(R.string.save_confirm_cancel_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                removeDialog(id);
                finish();
            }
        }).create();
        return dialog;
    }
}
