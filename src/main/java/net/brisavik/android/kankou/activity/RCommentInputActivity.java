/*
 * Screen for posting a comment on a ryotei. The ryotei id is read from the intent in onCreate, and
 * mJwsParams, kept across recreation as instance state, collects the request parameters through
 * initJwsParams and startQuery. startInsertComment sends them on a background thread, guarded by
 * the mQuerying flag, and finishes with RESULT_OK on success. On failure it shows an error dialog
 * on the main thread or sends the user to login. The progress indicator is hidden after every
 * attempt that passes the guard.
 */
package net.brisavik.android.kankou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import java.util.LinkedHashMap;

import jp.co.velravik.rs1.androidlib.ApplicationUtils;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.analytics.SiteCatalystPage;
import net.brisavik.android.kankou.analytics.SiteCatalystUtil;
import net.brisavik.android.kankou.api.JalanRestClient;
import net.brisavik.android.kankou.api.RCommentInputClient;
import net.brisavik.android.kankou.fragment.RCommentInputFragment;
import net.brisavik.android.kankou.fragment.RSimpleErrorDialogFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.UiThread;

import retrofit.RetrofitError;

/**
 * コメント入力Activity
 */
@EActivity(R.layout.activity_r_comment_input)
public class RCommentInputActivity extends AbstractBaseActivity
        implements RCommentInputFragment.QueryRCommentInputInterface, ProgressBarIndeterminateInterface {

    /**
     * Extra key read by getIntentParams.
     */
    public static final String INTENT_KEY_RYOTEI_ID = "key_ryotei_id";

    private static final String DIALOG_TAG_INPUT_ERROR = "dialog_tag_input_error";
    private static final String DIALOG_TAG_NETWORK_NOT_AVAILABLE = "dialog_tag_network_not_available";
    /**
     * Not saved as instance state, so it is read from the intent again on every onCreate. It is
     * null when the extra is absent, and that null then goes into the request and the tracking
     * call.
     */
    private String mRyoteiId;

    // 送信パラメータ
    @InstanceState
    LinkedHashMap<String, String> mJwsParams = new LinkedHashMap<>();

    // 多重起動防止
    private boolean mQuerying;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs after super.onCreate on every creation, including recreation.
        super.onCreate(savedInstanceState);
        // Intent時のパラメータ解析
        getIntentParams();
    }

    @AfterViews
    void initAfterViews() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(getResources().getString(R.string.r_comment_input_title));
    }

    @Override
    protected void onResume() {
        // The tracking call that follows passes the fixed ryotei type string "2" together with the
        // id read in onCreate.
        super.onResume();

        // トレーサビリティ対応
        SiteCatalystUtil.trackStateRyoteiPage(getApplicationContext(), SiteCatalystPage.R_COMMENT_INPUT, Integer.toString(2), mRyoteiId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both home ids close the screen without sending, and true is returned for every item.
        switch (item.getItemId()) {
            case android.R.id.home:
            case R.id.home:
                finish();
                break;
        }
        return true;
    }

    @Override
    public void setProgressVisibility(boolean visibility) {
        setSupportProgressBarIndeterminateVisibility(visibility);
    }

    /**
     * 送信パラメータ mJwsParams の初期化
     */
    @Override
    public void initJwsParams() {
        // 新規投稿のパラメータ
        mJwsParams.put("ryoteiId", mRyoteiId);
        // LinkedHashMap keeps insertion order, so the first request sends ryoteiId, mode, then
        // reviewComment. A repeated put replaces the value but keeps the key's original position.
        mJwsParams.put("mode", "1");
    }

    @Override
    public void startQuery(final String comment) {
        // Each call overwrites any earlier comment in mJwsParams before starting the send.
        mJwsParams.put("reviewComment", comment);
        // HTTPアクセス等， ネットワークアクセス処理の開始
        startInsertComment();
    }

    /**
     * コメントを投稿する
     */
    @Background
    void startInsertComment() {
        // While a send is in flight, a new call returns here before the try, so its finally block
        // and progress hiding are not reached.
        if (nowQuerying()) {
            return;
        }

        synchronized (this) {
            mQuerying = true;
        }

        // onResult runs only when request returns without throwing; no response content is
        // inspected here.
        try {
            if (ApplicationUtils.isNetworkAvailable(getApplicationContext())) {
                // コメント投稿のアクセス
                new RCommentInputClient(this).request(mJwsParams);
                onResult();
            } else {
                // ネットワークなし
                onNetworkNotAvailable();
            }
        } catch (JalanRestClient.InvalidAuthException e) {
            // An authentication failure hands off to the base class's login flow, and the finally
            // block still hides the progress indicator.
            goLogin();
        } catch (JalanRestClient.JalanRestClientException e) {
            onJalanRestClientException(e);
        } catch (RetrofitError e) {
            onRetrofitError(e);
        } finally {
            // Runs after success, no network and each caught error. Exceptions of other types
            // still pass through here before propagating, so the flag is always cleared.
            synchronized (this) {
                onFinishQuery();
                mQuerying = false;
            }
        }
    }

    /**
     * 実行後のコールバック
     */
    @UiThread
    void onResult() {
        // 結果を返す
        setResult(RESULT_OK);
        // 終了
        finish();
    }

    @UiThread
    void onFinishQuery() {
        setProgressVisibility(false);
    }

    @UiThread
    void onJalanRestClientException(final JalanRestClient.JalanRestClientException e) {
        // An error dialog appears only when the exception carries a RyoteiResults; otherwise
        // nothing is shown for this error.
        if (e != null && e.result instanceof JalanRestClient.RyoteiResults) {
            RSimpleErrorDialogFragment.newInstance(
                    (JalanRestClient.RyoteiResults) e.result
                    , R.string.default_post_error_message)
                    .show(getSupportFragmentManager(), DIALOG_TAG_INPUT_ERROR);
        }
    }

    @UiThread
    void onRetrofitError(final RetrofitError e) {
        // Retrofit failures use the service-unavailable dialog, under the same tag as input
        // errors.
        RSimpleErrorDialogFragment.newInstanceForServiceUnavailable(
                e, R.string.default_post_error_message)
                .show(getSupportFragmentManager(), DIALOG_TAG_INPUT_ERROR);
    }

    @UiThread
    void onNetworkNotAvailable() {
        // Shown under its own tag, separate from the post-error dialogs.
        RSimpleErrorDialogFragment.newInstanceForNetworkNotAvailable()
                .show(getSupportFragmentManager(), DIALOG_TAG_NETWORK_NOT_AVAILABLE);
    }

    /**
     * Locks on this, the same monitor as the synchronized blocks in startInsertComment, so reads
     * of the flag see its latest write.
     */
    synchronized boolean nowQuerying() {
        return mQuerying;
    }

    /**
     * getStringExtra gives null when the key is absent.
     */
    private void getIntentParams() {
        final Intent intent = getIntent();
        mRyoteiId = intent.getStringExtra(INTENT_KEY_RYOTEI_ID);
    }

}
