/*
 * Shows a review draft received through the Intent (rating label, comment, visit date and an
 * optional photo) and, after the user confirms, posts it to the server. onCreate reads the extras,
 * and update() fills the views; if there is a photo, dispImage starts ImageResizeAsyncTask, and
 * onImageResizeFinished shows the result. Posting runs startPostReviewTask, then
 * ImageCompressAsyncTask, then onImageCompressFinished, execPostReviewTask and the background
 * postReviewRequest, whose outcome reaches onPostReviewTaskFinished on the UI thread. The enabled
 * state of mPostButton serves as a shared busy flag: it is turned off while a resize or post is in
 * flight and turned back on by every finishing or cancelling path. On success the saved entry in
 * PostReviewsDao is deleted and the activity finishes with RESULT_OK.
 */
package net.brisavik.android.kankou.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.util.Calendar;
import java.util.HashMap;
import java.util.regex.Pattern;

import net.brisavik.android.kankou.JalanKankouApplication;
import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.analytics.SiteCatalyst;
import net.brisavik.android.kankou.analytics.SiteCatalystPage;
import net.brisavik.android.kankou.api.JalanRestClient;
import net.brisavik.android.kankou.api.PostReviewClient;
import net.brisavik.android.kankou.api.SimpleUserInfoClient;
import net.brisavik.android.kankou.dao.LoginDao;
import net.brisavik.android.kankou.dao.PostReviewsDao;
import net.brisavik.android.kankou.model.PostReview;
import net.brisavik.android.kankou.task.ImageCompressAsyncTask;
import net.brisavik.android.kankou.task.ImageResizeAsyncTask;
import net.brisavik.android.kankou.util.AlertDialogUtils;
import net.brisavik.android.kankou.util.CalendarUtils;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;

import calvizo.core.util.ApplicationUtil;

import retrofit.RetrofitError;

@EActivity
public class ReviewConfirmationActivity extends AbstractBaseActivity implements RatingBar.OnRatingBarChangeListener,
        ImageResizeAsyncTask.ImageResizeFinishedListener, ImageCompressAsyncTask.ImageCompressAsyncTaskListener {

    // KEY
    public static final String KEY_EVT_ID = "evt_id";
    /**
     * These Intent keys double as form field names in execPostReviewTask, so renaming one also
     * changes what is sent to the server.
     */
    public static final String KEY_ODK_TYPE = "odk_type";
    public static final String KEY_POST_REVIEW = "post_review";
    public static final String KEY_SPT_ID = "spt_id";

    // save
    private static final String SAVE_EVT_ID = "evt_id";
    /**
     * Bundle keys for onSaveInstanceState; they hold the same strings as the Intent keys but are
     * used only with the saved-state Bundle.
     */
    private static final String SAVE_ODK_TYPE = "odk_type";
    private static final String SAVE_POST_REVIEW = "post_review";
    private static final String SAVE_SPT_ID = "spt_id";

    // 改行コード対応用
    private static final Pattern CRLF_PATTERN = Pattern.compile(System.getProperty("line.separator"));

    // 評価
    private static final int RATE_FIVE = 5;
    /**
     * The values 1 to 5 select the label in onRatingChanged; any other stored rating falls back to
     * the "three" label.
     */
    private static final int RATE_FOUR = 4;
    private static final int RATE_THREE = 3;
    private static final int RATE_TWO = 2;
    private static final int RATE_ONE = 1;

    // Viewswitcher
    private ViewSwitcher mViewSwitcher;

    // 圧縮後の画像ファイル名
    private static final String REVIEW_IMAGE_FILENAME = "review.jpg";

    // 選択したスポットID
    private String mSpotId;

    // 選択したイベントID
    private String mEventId;

    // 口コミ対象の種別
    private String mOdkType;

    // 投稿する口コミ情報
    private PostReview mPostReview;

    // Parts
    private ProgressDialog mProgressDialog;

    /**
     * Non-null only while a resize is running; onImageResizeFinished and cancelImageResizeTask set
     * it back to null.
     */
    private ImageResizeAsyncTask mImageResizeTask;

    /**
     * This field is never reset to null, so cancelImageCompressTask relies on isCancelled() to
     * avoid cancelling twice.
     */
    private ImageCompressAsyncTask mImageCompressTask;

    private PostReviewsDao mPostReviewsDao;

    private TextView mComment;

    private Button mModifyButton;

    private Button mPostButton;

    /**
     * Set from mReviewPictureUrl in updateImage and cleared when resizing fails;
     * onPostReviewTaskFinished uses it to choose which completion page view to track.
     */
    private Uri mImagePath;

    private ImageView mPreviewImage;

    private RatingBar mTotalRatingBar;

    private TextView mDateText;

    /**
     * Dialog ids 0 to 7 are turned into dialogs by onCreateDialog; any other id makes it throw
     * IllegalArgumentException.
     */
    private static final int DLG_ERROR_NETWORK_NOT_AVAILABLE = 0;

    private static final int DLG_ERROR_NETWORK_NOT_CONNECTABLE = 1;

    private static final int DLG_ERROR_JWS_NOT_AVAILABLE = 2;

    private static final int DLG_ERROR_IMAGE_CREATE_FAILURE = 3;

    /**
     * This dialog has no fixed text and shows whatever mErrorMessage holds when it is built.
     */
    private static final int DLG_ERROR_POST_WITH_SIMPLE_MESSAGE = 4;

    private static final int DLG_POST_CONFIRM = 5;

    private static final int DLG_RE_LOGIN_ENCOURAGE = 6;

    private static final int DLG_POST_COMPLETE = 7;

    /**
     * Filled in by onPostReviewTaskFinished before DLG_ERROR_POST_WITH_SIMPLE_MESSAGE or
     * DLG_RE_LOGIN_ENCOURAGE is shown; those dialogs read it only when they are created.
     */
    private String mErrorMessage;

    /**
     * Held only while the error-code lookup runs, and recycled as soon as the loop ends.
     */
    private TypedArray mErrorMessageArray;

    /**
     * PostReview goes into the Bundle as a Parcelable, so its state, including a picture URI
     * written back by onImageResizeFinished, survives a configuration change.
     */
    protected void onSaveInstanceState(final Bundle outState) {
        outState.putString(SAVE_ODK_TYPE, mOdkType);
        outState.putString(SAVE_SPT_ID, mSpotId);
        outState.putString(SAVE_EVT_ID, mEventId);
        outState.putParcelable(SAVE_POST_REVIEW, mPostReview);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_confirmation);

        // These restored values are then overwritten by the Intent extras read further down,
        // because the Intent still carries them after recreation.
        if (savedInstanceState != null) {
            mOdkType = savedInstanceState.getString(SAVE_ODK_TYPE);
            mSpotId = savedInstanceState.getString(SAVE_SPT_ID);
            mEventId = savedInstanceState.getString(SAVE_EVT_ID);
            mPostReview = savedInstanceState.getParcelable(SAVE_POST_REVIEW);
        }

        // Set a Toolbar to replace the ActionBar.
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Setup ActionBar
        final ActionBar actionBar = getSupportActionBar();
        // The home/up button is handled in onOptionsItemSelected, which just finishes this screen.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(getResources().getString(R.string.title_review_confirmation));

        final Intent intent = getIntent();

        mOdkType = intent.getStringExtra(KEY_ODK_TYPE);
        mSpotId = intent.getStringExtra(KEY_SPT_ID);
        mEventId = intent.getStringExtra(KEY_EVT_ID);

        // mPostReview must not be null; initLayout/update and every post path dereference it
        // without checks.
        mPostReview = intent.getParcelableExtra(KEY_POST_REVIEW);

        mPostReviewsDao = new PostReviewsDao(getApplicationContext());

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Back cannot cancel the spinner; it closes only through the dismiss() calls in the
        // finishing and cancel paths.
        mProgressDialog.setCancelable(false);

        // initLayout must run first, because update() writes to the views that initLayout looks
        // up.
        initLayout();
        update();

    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Both home ids finish the activity; returning true for every item means no menu item
        // reaches the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
            case R.id.home:
                finish();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        JalanKankouApplication.trackPageView("/review_confirmation");
        SiteCatalyst siteCatalyst = new SiteCatalyst(getApplicationContext(), SiteCatalystPage.MY_KUCHIKOMI_CONFIRM);
        siteCatalyst.trackState();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissing here means no spinner is still showing while the activity is paused.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Results other than RESULT_OK are dropped for every request code; with RESULT_OK, only
        // REQUEST_LOGIN is handled here and other codes go to the superclass.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    // Only a RESULT_OK result for REQUEST_LOGIN refetches member info. Any other
                    // result code is ignored.
                    case REQUEST_LOGIN:
                        startGetSimpleMemberInfoTask();
                        break;
                    default:
                        super.onActivityResult(requestCode, resultCode, data);
                }
                break;
            default:
                break;
        }
    }

    /*  ImageResizeFinishedListener */

    @Override
    public void onImageResizeFinished(final Bitmap photo) {

        // Passing a null bitmap clears the preview, so a failed resize leaves no stale image
        // behind.
        mPreviewImage.setImageBitmap(photo);

        mImageResizeTask = null;

        if (photo != null) {
            if (mImagePath != null) {
                // The URI string is written back into the draft, so it is saved with the instance
                // state.
                mPostReview.mReviewPictureUrl = mImagePath.toString();
            }
            mPreviewImage.setVisibility(View.VISIBLE);
        } else {
            // On failure the picture reference is removed from both the draft and mImagePath, so
            // the post goes out without an image.
            showDialog(DLG_ERROR_IMAGE_CREATE_FAILURE);
            mPostReview.mReviewPictureUrl = null;
            mImagePath = null;
        }

        // 投稿ボタンを有効にする
        mPostButton.setEnabled(true);

    }

    /* OnRatingBarChangeListener */

    @Override
    public void onRatingChanged(final RatingBar ratingBar, final float rating, final boolean fromUser) {
        // The label comes from the stored mTotalRating, not from the rating argument; for example,
        // a stored value of 0 shows the "three" text.
        int rate = mPostReview.mTotalRating;
        String rateText;
        int ratingTextResId;

        switch (rate) {
            case RATE_FIVE:
                ratingTextResId = R.string.rate_five_text;
                break;
            case RATE_FOUR:
                ratingTextResId = R.string.rate_four_text;
                break;
            case RATE_THREE:
                ratingTextResId = R.string.rate_three_text;
                break;
            case RATE_TWO:
                ratingTextResId = R.string.rate_two_text;
                break;
            case RATE_ONE:
                ratingTextResId = R.string.rate_one_text;
                break;
            default:
                ratingTextResId = R.string.rate_three_text;
                break;
        }
        rateText = getResources().getString(ratingTextResId);
        final TextView textView = findViewById(R.id.rating_text);
        textView.setText(rateText);
    }

    /**
     * The member-info lookup itself happens in getNickname on a worker thread.
     */
    private void startGetSimpleMemberInfoTask() {
        new LoginDao(getApplicationContext());
        getNickname();
    }

    @Background
    void getNickname() {
        try {
            // The returned user info is not kept; on success the views are simply refreshed. An
            // auth failure sends the user to login, and any other client or Retrofit failure shows
            // the not-connectable dialog.
            new SimpleUserInfoClient(this).get(1);
            updateNickname();
        } catch (JalanRestClient.InvalidAuthException e) {
            goLogin();
        } catch (JalanRestClient.JalanRestClientException | RetrofitError e) {
            showRetryView();
        }
    }

    @UiThread
    void updateNickname() {
        // update() also calls updateImage, which starts a new resize and disables the post button
        // again whenever the draft has a picture.
        update();
    }

    @UiThread
    void showRetryView() {
        showDialog(DLG_ERROR_NETWORK_NOT_CONNECTABLE);
    }

    /**
     * 口コミ投稿タスクの開始
     */
    private void startPostReviewTask() {

        // A disabled button means a resize or post is already in flight, so a second confirm tap
        // does nothing.
        if (!mPostButton.isEnabled()) {
            return;
        }

        mPostButton.setEnabled(false);

        // Without a connection, the button is re-enabled straight away, since no task will run to
        // re-enable it later.
        if (!ApplicationUtil.isNetworkConnected(getApplicationContext())) {
            showDialog(DLG_ERROR_NETWORK_NOT_AVAILABLE);
            mPostButton.setEnabled(true);
            return;
        }

        // 画像情報の取得
        BitmapDrawable drawable = (BitmapDrawable) mPreviewImage.getDrawable();
        if (drawable != null) {
            Bitmap bitmap = drawable.getBitmap();
            // 画像圧縮用タスクを開始
            if (bitmap != null) {
                // The compress task writes REVIEW_IMAGE_FILENAME and reports the file path, or an
                // empty value on failure, through onImageCompressFinished.
                mImageCompressTask = new ImageCompressAsyncTask(this, REVIEW_IMAGE_FILENAME, bitmap, this);
                mImageCompressTask.execute();
            } else {
                // 画像なしでタスク開始
                execPostReviewTask(null);
            }
        } else {
            // 画像なしでタスク開始
            execPostReviewTask(null);
        }

        // プログレスダイアログ設定
        mProgressDialog.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(final DialogInterface dialog) {
                cancelImageResizeTask();
            }

        });
        // The spinner is shown after the work has been started on another thread, and the
        // finishing paths dismiss it.
        mProgressDialog.setMessage(getResources().getString(R.string.now_posting_review));
        mProgressDialog.show();

    }

    private void execPostReviewTask(final String reviewPictureFilePath) {
        // Seven covers the most keys ever added: odk_type, one id, comment, rating, year, month
        // and day.
        final HashMap<String, String> value = new HashMap<>(7);
        value.put(KEY_ODK_TYPE, mOdkType);
        // An odk type equal to "1" (ignoring case) sends spt_id; any other value sends evt_id.
        // mOdkType must not be null.
        if (mOdkType.equalsIgnoreCase(String.valueOf(1))) {
            value.put(KEY_SPT_ID, mSpotId);
        } else {
            value.put(KEY_EVT_ID, mEventId);
        }

        // 改行コードを\r\nに置き換える
        final String comment = CRLF_PATTERN.matcher(mPostReview.mComment).replaceAll("\r\n");
        value.put("comment", comment);

        value.put("rating", String.valueOf(mPostReview.mTotalRating));
        value.put("year", String.valueOf(mPostReview.mVisitYear));
        value.put("month", String.valueOf(mPostReview.mVisitMonth));
        // A day of -1 means no day was chosen, so the day field is left out, while year and month
        // are always sent.
        if (mPostReview.mVisitDay != -1) {
            value.put("day", String.valueOf(mPostReview.mVisitDay));
        }

        postReviewRequest(reviewPictureFilePath, value);

    }

    /**
     * The post runs on a worker thread, and the result goes to onPostReviewTaskFinished on the UI
     * thread.
     */
    @Background
    void postReviewRequest(final String reviewPictureFilePath, final HashMap<String, String> value) {
        try {
            onPostReviewTaskFinished(new PostReviewClient(this).post(reviewPictureFilePath, value));
        } catch (JalanRestClient.InvalidAuthException e) {
            goLogin();
        } catch (JalanRestClient.JalanRestClientException e) {
            showRetryView();
        } catch (RetrofitError e) {
            onPostReviewRetrofitError(e);
        }
        // This runs after every outcome, including success, and is queued behind the result
        // callback; it re-enables the button and dismisses the spinner.
        cancelPostReviewTask();
    }

    @UiThread
    void onPostReviewRetrofitError(RetrofitError e) {
        // Only HTTP 503 gets the service-unavailable dialog; other statuses, or no response at
        // all, get the not-connectable dialog.
        if (e != null && e.getResponse() != null && e.getResponse().getStatus() == 503) {
            mPostButton.setEnabled(true);
            showDialog(DLG_ERROR_JWS_NOT_AVAILABLE);
        } else {
            showRetryView();
        }
    }

    @UiThread
    void onPostReviewTaskFinished(final JalanRestClient.RyoteiResults res) {

        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }

        // The id matches the one chosen in execPostReviewTask, so the same spot or event entry is
        // deleted.
        final String id =
                mOdkType.equalsIgnoreCase(String.valueOf(1)) ? mSpotId : mEventId;

        // 口コミ投稿成功
        if (TextUtils.equals(res.result, "Success")) {
            // Removes the stored entry for this spot or event once the server has accepted the
            // review.
            mPostReviewsDao.deleteBySightSeeingId(mOdkType, id);

            if (mImagePath != null) {
                JalanKankouApplication.trackPageView("/post_kuchikomi/complete/photo");
            } else {
                JalanKankouApplication.trackPageView("/post_kuchikomi/complete");
            }
            showDialog(DLG_POST_COMPLETE);
        }
        // 口コミ投稿失敗
        else {
            // 投稿ボタンを有効にする
            mPostButton.setEnabled(true);

            mErrorMessage = getResources().getString(R.string.error_failed_to_post_review);
            // When errors is present, only its first entry is looked at, so the list must not be
            // empty.
            if (res.errors != null) {
                final String code = res.errors.get(0).code;
                final String errorDescription = res.errors.get(0).message;
                // 認証に関わるエラーの場合
                if ("invalid_token".equalsIgnoreCase(code)
                        || "expired_token".equalsIgnoreCase(code)
                        || "invalid_request".equalsIgnoreCase(code)
                        || "invalid_grant".equalsIgnoreCase(code)
                        || "server_error".equalsIgnoreCase(code)) {

                    // Default message for the auth-related codes, used when no entry in the lookup
                    // table matches.
                    mErrorMessage = getResources().getString(R.string.disp_mou_etc);

                    // Each item of this array refers to a string array: [0] is a substring to look
                    // for in the server's error message, and [1] is the text to show. The first
                    // match wins, so table order sets priority.
                    mErrorMessageArray = getResources().obtainTypedArray(R.array.post_error_message_parent);

                    for (int i = 0; i < mErrorMessageArray.length(); i++) {
                        final int resId = mErrorMessageArray.getResourceId(i, -1);
                        if (resId != -1) {
                            final String[] strings = getResources().getStringArray(resId);
                            if (TextUtils.indexOf(errorDescription, strings[0]) != -1) {
                                mErrorMessage = strings[1];
                                break;
                            }
                        }
                    }
                    mErrorMessageArray.recycle();
                } else {
                    // 投稿エラー画面を表示
                    mErrorMessage = getResources().getString(R.string.error_failed_to_post_review);
                }
            }

            // Any chosen message that contains the re_login_string text opens the dialog that
            // offers a fresh login instead of a plain alert.
            if (TextUtils.indexOf(mErrorMessage, getResources().getString(R.string.re_login_string)) != -1) {
                showDialog(DLG_RE_LOGIN_ENCOURAGE);
            } else {
                showDialog(DLG_ERROR_POST_WITH_SIMPLE_MESSAGE);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog;

        // These managed dialogs are cached by showDialog until removeDialog is called; every
        // button below calls it, so the next show rebuilds the dialog with the current
        // mErrorMessage.
        switch (id) {
            case DLG_ERROR_NETWORK_NOT_AVAILABLE:
                final String networkAvailableError = getResources().getString(R.string.error_network_not_available);
                dialog = createSimpleAlertDialog(id, networkAvailableError);
                break;
            case DLG_ERROR_NETWORK_NOT_CONNECTABLE:
                final String networkConnectableError = getResources().getString(R.string.error_network_not_connectable);
                dialog = createSimpleAlertDialog(id, networkConnectableError);
                break;

            case DLG_ERROR_JWS_NOT_AVAILABLE:
                final String jwsNotAvailableError = getResources().getString(R.string.error_jws_unavailable);
                dialog = createSimpleAlertDialog(id, jwsNotAvailableError);
                break;
            case DLG_ERROR_IMAGE_CREATE_FAILURE:
                final String imageCreateFailure = getResources().getString(R.string.image_create_failure_message);
                dialog = createSimpleAlertDialog(id, imageCreateFailure);
                break;
            case DLG_ERROR_POST_WITH_SIMPLE_MESSAGE:
                dialog = createSimpleAlertDialog(id, mErrorMessage);
                break;
            case DLG_POST_CONFIRM:
                dialog = createPostConfirmDialog(id);
                break;
            case DLG_RE_LOGIN_ENCOURAGE:
                dialog = createReLoginEncourageDialog(id);
                break;
            case DLG_POST_COMPLETE:
                dialog = createPostCompleteDialog(id);
                break;
            default:
                throw new IllegalArgumentException();
        }
        return dialog;
    }

    /**
     * メッセージ表示ダイアログを開く
     */
    private Dialog createSimpleAlertDialog(final int id, final String message) {
        Dialog dialog;
        AlertDialog.Builder builder = AlertDialogUtils.getThemeDialog(this);
        builder.setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                removeDialog(id);
            }
        });
        dialog = builder.create();
        return dialog;
    }

    /**
     * 投稿確認ダイアログを開く
     */

    private Dialog createPostConfirmDialog(final int id) {
        Dialog dialog;
        AlertDialog.Builder builder = AlertDialogUtils.getThemeDialog(this);
        builder.setMessage(getResources().getString(R.string.post_confirm_message));
        builder.setPositiveButton(getResources().getString(R.string.post_confirm_ok_text), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // Confirming starts the post; the dialog is removed right after, so the next
                // confirmation builds a fresh one.
                startPostReviewTask();
                removeDialog(id);
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.post_confirm_cancel_text), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                removeDialog(id);
            }
        });
        dialog = builder.create();
        return dialog;
    }

    /**
     * 再ログイン促進ダイアログを開く
     */

    private Dialog createReLoginEncourageDialog(final int id) {
        Dialog dialog;
        AlertDialog.Builder builder = AlertDialogUtils.getThemeDialog(this);
        builder.setMessage(mErrorMessage);
        builder.setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                goLogin();
                removeDialog(id);
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.post_confirm_cancel_text), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                removeDialog(id);
            }
        });
        dialog = builder.create();
        return dialog;
    }

    /**
     * 投稿完了ダイアログを開く
     */
    private Dialog createPostCompleteDialog(final int id) {
        Dialog dialog;
        AlertDialog.Builder builder = AlertDialogUtils.getThemeDialog(this);
        // The dialog cannot be cancelled, so the only way out is OK, which returns RESULT_OK and
        // runs the cleanup.
        builder.setCancelable(false);
        builder.setTitle(getResources().getString(R.string.post_complete_title));
        builder.setMessage(getResources().getString(R.string.post_complete_message));
        builder.setPositiveButton(getResources().getString(R.string.post_complete_ok_text), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                removeDialog(id);
                setResult(RESULT_OK);
                cancelTaskFinish();
            }
        });
        dialog = builder.create();
        return dialog;
    }

    private void initLayout() {
        mViewSwitcher = findViewById(R.id.screenSwitcher);
        mTotalRatingBar = findViewById(R.id.rating_bar);
        // Registering this listener is how onRatingChanged updates the rating label whenever the
        // bar's rating changes.
        mTotalRatingBar.setOnRatingBarChangeListener(this);

        mPreviewImage = findViewById(R.id.picture);

        mPostButton = findViewById(R.id.post_button);
        mModifyButton = findViewById(R.id.modify_button);

        mDateText = findViewById(R.id.travel_date);

        mComment = findViewById(R.id.comment);

        mPostButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // The post button never posts directly; it always asks for confirmation first.
                showDialog(DLG_POST_CONFIRM);
            }
        });

        mModifyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // "Modify" just closes this screen, returning to the previous one without a result
                // being set.
                finish();
            }
        });
    }

    private void update() {
        updateRating();
        updateComment();
        updateImage();
        updateDate();

        // Switches the ViewSwitcher to its second child once every field has been filled.
        mViewSwitcher.setDisplayedChild(1);
    }

    private void updateRating() {
        mTotalRatingBar.setVisibility(View.VISIBLE);
        // A rating of 0 or less leaves the bar at its layout default and sets no label.
        if (mPostReview.mTotalRating > 0) {
            mTotalRatingBar.setRating(mPostReview.mTotalRating);
        }
    }

    private void updateComment() {
        mComment.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(mPostReview.mComment)) {
            mComment.setText(mPostReview.mComment);
        }
    }

    private void updateImage() {
        // With no picture URL, no resize starts and the post button keeps its current state.
        if (!TextUtils.isEmpty(mPostReview.mReviewPictureUrl)) {
            mImagePath = Uri.parse(mPostReview.mReviewPictureUrl);
            dispImage(mImagePath);
        }
    }

    private void dispImage(final Uri imageUri) {
        // 画像の読み込みタスクを開始
        mPostButton.setEnabled(false);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        mImageResizeTask = new ImageResizeAsyncTask(this, this, imageUri, display.getWidth(), display.getHeight());
        mImageResizeTask.execute();
    }

    private void updateDate() {
        // A value of -1 marks an unset field; if either the year or the month is unset, all three
        // are replaced with today's date. Calendar.MONTH is zero-based, so January (0) is stored
        // as 1.
        if (mPostReview.mVisitYear == -1 || mPostReview.mVisitMonth == -1) {
            final Calendar cal = CalendarUtils.getCalendar();
            mPostReview.mVisitYear = cal.get(Calendar.YEAR);
            mPostReview.mVisitMonth = cal.get(Calendar.MONTH) + 1;
            mPostReview.mVisitDay = cal.get(Calendar.DAY_OF_MONTH);
        }
        // The date is built as year, slash_text, month and, if set, slash_text and day; for month
        // 7 with day -1 the text ends in slash_text followed by "7".
        final StringBuilder date = new StringBuilder();
        date.append(String.valueOf(mPostReview.mVisitYear));
        date.append(getResources().getString(R.string.slash_text));
        date.append(String.valueOf(mPostReview.mVisitMonth));
        if (mPostReview.mVisitDay != -1) {
            date.append(getResources().getString(R.string.slash_text));
            date.append(String.valueOf(mPostReview.mVisitDay));
        }
        mDateText.setText(date.toString());
    }

    /**
     * Cancels both image tasks, deletes the compressed image file from app-private storage, then
     * closes the screen.
     */
    private void cancelTaskFinish() {
        cancelImageResizeTask();
        cancelImageCompressTask();
        deleteFile(REVIEW_IMAGE_FILENAME);
        finish();
    }

    @Override
    public void onImageCompressFinished(String compressedImageFilePath) {
        // An empty path means compression failed, so the user is told and the button is re-enabled
        // instead of posting.
        if (TextUtils.isEmpty(compressedImageFilePath)) {
            showDialog(DLG_ERROR_IMAGE_CREATE_FAILURE);
            mPostButton.setEnabled(true);
        } else {
            execPostReviewTask(compressedImageFilePath);
            // The button stays disabled while the request is in flight; cancelPostReviewTask
            // re-enables it afterwards.
            mPostButton.setEnabled(false);
        }
    }

    @UiThread
    void cancelImageCompressTask() {
        // The button is re-enabled only when a live task was actually cancelled, and the spinner
        // is dismissed either way.
        if (mImageCompressTask != null && !mImageCompressTask.isCancelled()) {
            mImageCompressTask.cancel(true);
            mPostButton.setEnabled(true);
        }
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @UiThread
    void cancelImageResizeTask() {
        // Clearing the field marks that no resize is pending, which matches what
        // onImageResizeFinished does.
        if (mImageResizeTask != null && !mImageResizeTask.isCancelled()) {
            mImageResizeTask.cancel(true);
            mImageResizeTask = null;
            mPostButton.setEnabled(true);
        }
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @UiThread
    void cancelPostReviewTask() {
        // Runs after every post attempt, whatever the result, so the button cannot stay stuck in
        // its disabled state.
        mPostButton.setEnabled(true);
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }
}
