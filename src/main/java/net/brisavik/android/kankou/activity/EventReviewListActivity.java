/*
 * Shows a paged list of reviews for one event, fetched from a server and stored locally. Paging
 * runs through the QueryReviewListInterface methods: initJwsParams fixes the page size and a
 * version key, and startQuery(start) stores the offset and sends a JwsTaskWrapper request whose
 * handler writes results into a ReviewsDao for that key. onJwsTaskFinished keeps the rating and
 * visit map from the result, reports the covered range and total to the list fragment, and clears
 * the busy flag. The version key survives rotation, and the rows stored for it are deleted in
 * onDestroy.
 */
package net.brisavik.android.kankou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.TreeMap;

import jp.co.velravik.rs1.androidlib.ApplicationUtils;
import jp.co.velravik.rs1.androidlib.jws.JwsTaskListener;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.analytics.SiteCatalyst;
import net.brisavik.android.kankou.analytics.SiteCatalystPage;
import net.brisavik.android.kankou.dao.ReviewsDao;
import net.brisavik.android.kankou.fragment.ListFragmentInterface;
import net.brisavik.android.kankou.fragment.QueryReviewListInterface;
import net.brisavik.android.kankou.model.EventDetail;
import net.brisavik.android.kankou.ws.EventDetailJwsHandler;
import net.brisavik.android.kankou.ws.JwsTaskWrapper;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.InstanceState;

/**
 * イベント口コミ一覧画面
 *
 */
@EActivity(R.layout.activity_spot_event_review_list)
public class EventReviewListActivity extends AbstractBaseActivity implements
        JwsTaskListener<EventDetailJwsHandler>, View.OnClickListener, ProgressBarIndeterminateInterface,
        QueryReviewListInterface {
    /**
     * Request code used by onPostReview when opening the review-post screen for a result.
     */
    public static final int REQUEST_REVIEW = 1;
    public static final String INTENT_ACTION_BAR_TITLE = "title";
    public static final String INTENT_JWS_PARAMS = "jws_params";
    private static final String REQUEST_KEY_START = "start";
    private static final String REQUEST_KEY_COUNT = "count";
    /**
     * Page size sent as the count parameter; it is a string because mJwsParams holds only string
     * values, and onJwsTaskFinished parses it back to compute the last index.
     */
    private static final String COUNT = "20";

    /** 口コミのリストを取得するために使う請求パラメータ */
    @InstanceState
    LinkedHashMap<String, String> mJwsParams = new LinkedHashMap<>();

    /**
     * 口コミの全件数
     *
     * @see #mReviewsDao
     */
    @InstanceState
    int mTotal;

    /**
     * データベース用のバージョン
     *
     * <p>
     * 画面が回転されても値を維持する。
     * </p>
     *
     * @see #mReviewsDao
     */
    @InstanceState
    String mVersion;

    /**
     * サーバに口コミ一覧を問い合わせるためのクラス
     */
    private JwsTaskWrapper<EventDetailJwsHandler> mJws;

    /** クエリ要求を実行中か否か */
    private boolean mQuerying;

    /** 口コミ一覧のDBクラス */
    private ReviewsDao mReviewsDao;

    /** 口コミを表示するFragment */
    private Fragment mFragment;

    /**
     * レビュー画面で設定する平均評価点
     */
    private Float mRating;

    /**
     * レビュー画面で設定する来訪者マップ
     */
    private TreeMap<Integer, Integer> mVisitMap;

    /**
     * アクションバーTitle
     */
    private String mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // In EventReviewListActivity_ the saved state is restored before this runs, so after
        // rotation the Intent values are merged into the restored map, overwriting equal keys.
        getIntentParams();
    }

    @AfterViews
    void initAfterViews() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(mTitle);

        findViewById(R.id.kuchikomi_post_rating_button).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        new SiteCatalyst(getApplicationContext(), SiteCatalystPage.KUCHIKOMI_LIST).trackState();
    }

    @Override
    public void onDestroy() {
        // The DAO is only created by a reset query, so an instance that never queried builds one
        // from mVersion here so that the rows for the current key are still deleted.
        if (mReviewsDao == null) {
            mReviewsDao = new ReviewsDao(this, mVersion);
        }
        mReviewsDao.delete();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        // Both the platform and the app home ids finish; true is returned for every item, so none
        // reaches the superclass.
        if (itemId == android.R.id.home || itemId == R.id.home) {
            finish();
        }
        return true;
    }

    public void onClick(View view) {
        if (view.getId() == R.id.kuchikomi_post_rating_button) {
            onPostReview();
        }
    }

    @Override
    public void setProgressVisibility(boolean visible) {
        setSupportProgressBarIndeterminateVisibility(visible);
    }

    @Override
    public void initJwsParams() {
        // The key is created once and restored with the instance state, so a recreated screen
        // reuses the same local data key.
        if (mVersion == null) {
            mVersion = createPersistentKey();
        }
        mJwsParams.put(REQUEST_KEY_COUNT, COUNT);
    }

    @Override
    public void startQuery(int start) {
        // Start 1 marks the first page and triggers a reset; for example startQuery(21) sends
        // start "21" and appends to the existing data.
        mJwsParams.put(REQUEST_KEY_START, String.valueOf(start));
        searchList(start == 1);
    }

    @Override
    public String getDisplayTitle() {
        return mTitle;
    }

    public Float getRating() {
        return mRating;
    }

    public TreeMap<Integer, Integer> getVisitMap() {
        return mVisitMap;
    }

    @Override
    public String getRestoreVersion() {
        return mVersion;
    }

    @Override
    public void onJwsTaskFinished(EventDetailJwsHandler handler) {
        EventDetail result = handler.result;
        if (result == null) {
            // Status 503 gets the service-unavailable message; any other failure gets the generic
            // load-failure message.
            if (handler.httpStatusCode == 503) {
                ApplicationUtils.showToast(getApplicationContext(),
                        R.string.error_jws_unavailable);
            } else {
                ApplicationUtils.showToast(getApplicationContext(), getResources().getString(
                        R.string.error_failed_to_load_search));
            }
        } else {
            mRating = result.rating;
            mVisitMap = result.visitMap;

            // Both values are read back from the parameters that were sent: start from startQuery,
            // count from initJwsParams.
            final int start = Integer.parseInt(mJwsParams.get(REQUEST_KEY_START));
            final int count = Integer.parseInt(mJwsParams.get(REQUEST_KEY_COUNT));
            if (mFragment != null && mFragment instanceof ListFragmentInterface) {
                final ListFragmentInterface fragment = (ListFragmentInterface) mFragment;
                final int total = result.ratingCount;
                // For example, start 21 and count 20 give end 40; total comes from the result's
                // ratingCount.
                final int end = start + count - 1; // 最後の表示可能数
                fragment.onResultQuery(mVersion, end, total);
            }
        }

        // Runs on both the success and the failure path, after onResultQuery on success.
        if (mFragment != null && mFragment instanceof ListFragmentInterface) {
            final ListFragmentInterface fragment = (ListFragmentInterface) mFragment;
            fragment.onFinishQuery();
        }
        // Cleared under the same lock that nowQuerying reads, so the next startQuery may send
        // again.
        synchronized (this) {
            mQuerying = false;
        }

        // The post button is shown once a request has finished, whether or not it succeeded.
        findViewById(R.id.kuchikomi_post_rating_button).setVisibility(View.VISIBLE);
        setSupportProgressBarIndeterminateVisibility(false);
    }

    /**
     * Intentからのパラメータ取得
     */
    @SuppressWarnings("unchecked")
    private void getIntentParams() {
        final Intent intent = getIntent();

        final Serializable serializable = intent.getSerializableExtra(INTENT_JWS_PARAMS);
        // Unchecked cast of the launcher's parameters; these include evt_id, which onPostReview
        // reads.
        final HashMap<String, String> hashMap = (HashMap<String, String>) serializable;
        mJwsParams.putAll(hashMap);

        mTitle = intent.getStringExtra(INTENT_ACTION_BAR_TITLE);
    }

    /**
     * 前のデータを削除
     */
    private void deleteOldData(ReviewsDao dao) {
        if (dao != null) {
            dao.delete();
        }
    }

    /**
     * 口コミサーチ
     *
     * <p>
     * 口コミをサーバに問い合わせ、結果取得、及び表示/空表示をします。
     * </p>
     *
     * @param isReset
     *            true:ローカル状態のリセットを行う false:リセットは行わない
     */
    private void searchList(boolean isReset) {
        // A call made while a request is pending returns without sending anything.
        if (nowQuerying()) {
            // すでに問い合わせ中の場合は何もしない
            return;
        }
        synchronized (this) {
            mQuerying = true;
        }
        // 今までの口コミを削除する
        if (isReset) {
            // Reset: the previous DAO's rows are deleted and a new DAO is bound to mVersion; the
            // fragment is looked up only here, so mFragment stays null until the first reset
            // query.
            mTotal = -1;

            deleteOldData(mReviewsDao);
            mReviewsDao = new ReviewsDao(this, mVersion);

            mFragment = getSupportFragmentManager().findFragmentById(R.id.fragment);
            if (mFragment != null && mFragment instanceof ListFragmentInterface) {
                final ListFragmentInterface fragment = (ListFragmentInterface) mFragment;
                fragment.onResetQuery(mVersion);
            }
        }

        if (mFragment != null && mFragment instanceof ListFragmentInterface) {
            final ListFragmentInterface fragment = (ListFragmentInterface) mFragment;
            fragment.onStartQuery(mVersion);
        }
        // イベント口コミ取得用で、イベントリストの請求、取得、DB登録フレームワークの使用
        mJws = new JwsTaskWrapper<>(this, new EventDetailJwsHandler(mReviewsDao));

        // A new wrapper and handler are built for every request, and the handler receives the
        // current DAO so that the results are stored under mVersion; this activity is passed as
        // the listener for onJwsTaskFinished.
        mJws.execute(mJwsParams);
    }

    private void onPostReview() {
        // Opens the post screen with odk_type "2" and the event id taken from the request
        // parameters.
        startActivityForResult(
                new Intent(this, PostReviewActivity_.class)
                .putExtra("odk_type", "2")
                .putExtra("evt_id", mJwsParams.get("evt_id")),
                REQUEST_REVIEW
        );
    }

    private synchronized boolean nowQuerying() {
        return mQuerying;
    }

    /**
     * Hex of the current epoch milliseconds; for example 255 ms gives "ff".
     */
    private static String createPersistentKey() {
        return Long.toHexString((new Date()).getTime());
    }
}
