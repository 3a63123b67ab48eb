/*
 * Shows a spot's review list: the activity owns the search parameters and a per-instance database
 * key, runs the review search, and reports progress to the fragment in R.id.fragment through
 * ListFragmentInterface. Intent extras seed the parameters and title in onCreate; initJwsParams
 * adds the page size and key, and startQuery sets the start index and calls searchList, which
 * hands results to ReviewsDao through the handler. onJwsTaskFinished records rating and visit
 * data, notifies the fragment, clears the busy flag and shows the post-review button. Stored
 * reviews are deleted in onDestroy.
 */
package net.brisavik.android.kankou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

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
import net.brisavik.android.kankou.model.SpotDetail;
import net.brisavik.android.kankou.ws.JwsTaskWrapper;
import net.brisavik.android.kankou.ws.SpotDetailJwsHandler;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.InstanceState;

/**
 * 口コミ一覧Activity
 */
@EActivity(R.layout.activity_spot_event_review_list)
public class SpotReviewListActivity extends AbstractBaseActivity
        implements JwsTaskListener<SpotDetailJwsHandler>, View.OnClickListener, ProgressBarIndeterminateInterface, QueryReviewListInterface {
    /**
     * Page size kept as a string because mJwsParams maps strings to strings; onJwsTaskFinished
     * parses it back to compute the last index fetched.
     */
    private final static String COUNT = "20";
    private final static String REQUEST_KEY_START = "start";
    private final static String REQUEST_KEY_COUNT = "count";

    /**
     * JWSへの送信パラメータ
     */
    public final static String INTENT_JWS_PARAMS = "jws_params";
    /**
     * リスト上部のタイトル（施設名もしくはイベント名）
     */
    public final static String INTENT_ACTION_BAR_TITLE = "title";

    /**
     * 口コミ投稿のリクエストコード
     */
    public final static int REQUEST_REVIEW = 1;

    /**
     * JWSへの検索パラメータ
     */
    @InstanceState
    LinkedHashMap<String, String> mJwsParams = new LinkedHashMap<String, String>();
    /**
     * JWS検索用TASK
     */
    private JwsTaskWrapper<SpotDetailJwsHandler> mJws;

    /**
     * 検索中フラグ
     */
    private boolean mQuerying;

    /**
     * 表示中のオブジェクト
     */
    private Fragment mFragment;

    /**
     * 表示タイトル
     */
    private String mTitle;

    /**
     * ＤＢのバージョン名
     */
    @InstanceState
    String mVersion;
    /**
     * スポットの平均口コミ評価
     */

    private Float mRating;
    /**
     * スポットの年代別訪問回数
     */
    private TreeMap<Integer, Integer> mVisitMap;

    /**
     * Count of displayed reviews; set to -1 when a new search begins and kept across recreation.
     */
    @InstanceState
    int mTotal;

    private ReviewsDao mReviewsDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // インテントの受け取り
        getIntentParams();
    }

    @AfterViews
    void initAfterViews() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();

        // 戻るボタンの表示
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(true);
        ab.setTitle(mTitle);

        // 口コミ評価ボタンが押された際に呼び出される
        findViewById(R.id.kuchikomi_post_rating_button).setOnClickListener(this);
    }


    @Override
    protected void onResume() {
        super.onResume();

        new SiteCatalyst(getApplicationContext(), SiteCatalystPage.KUCHIKOMI_LIST).trackState();
    }

    @Override
    public void onDestroy() {
        // Opens a DAO for mVersion if no search ran in this instance, so the stored reviews for
        // that key are still deleted on exit.
        if (mReviewsDao == null) {
            mReviewsDao = new ReviewsDao(this, mVersion);
        }
        mReviewsDao.delete();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
            case R.id.home:
                finish();
                break;
            default:
                break;
        }
        // Returns true for every item, so the superclass never handles any menu selection.
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.kuchikomi_post_rating_button) {
            onPostReview();
        }
    }

    @Override
    public void setProgressVisibility(boolean visible) {
        setSupportProgressBarIndeterminateVisibility(visible);
    }

    /**
     * JWSに送信する検索パラメータ
     */
    @Override
    public void initJwsParams() {
        // Keeps an existing key, for example one restored after rotation, so the same stored
        // reviews stay in use; only the first call creates one.
        if (mVersion == null) {
            mVersion = createPersistentKey();
        }
        mJwsParams.put(REQUEST_KEY_COUNT, COUNT); // 取得件数
    }

    /**
     * 指定された開始位置から検索する
     */
    @Override
    public void startQuery(int startFrom) {
        // A start of 1 marks a new search, which resets the stored reviews and the count; any
        // other value continues with the current store.
        mJwsParams.put(REQUEST_KEY_START, String.valueOf(startFrom));
        // 新規検索の場合は、新規にDBに保存する
        searchList(startFrom == 1);
    }

    /**
     * タイトルを取得する
     */
    @Override
    public String getDisplayTitle() {
        return mTitle;
    }

    @Override
    public Float getRating() {
        return mRating;
    }

    @Override
    public TreeMap<Integer, Integer> getVisitMap() {
        return mVisitMap;
    }

    @Override
    public String getRestoreVersion() {
        return mVersion;
    }

    @Override
    public void onJwsTaskFinished(SpotDetailJwsHandler handler) {
        final SpotDetail result = handler.result;
        if (result == null) {
            // No result: a 503 status shows the service-unavailable message, any other failure the
            // generic load-failure message; the fragment still receives onFinishQuery below.
            if (handler.httpStatusCode == 503) {
                ApplicationUtils.showToast(getApplicationContext(), R.string.error_jws_unavailable);
            } else {
                ApplicationUtils.showToast(getApplicationContext(), getResources().getString(R.string.error_failed_to_load_search));
            }
        } else {
            mRating = result.rating;
            mVisitMap = result.visitMap;

            // Last index fetched is startFrom + count - 1; for example, start 21 with count 20
            // gives 40, passed along with result.ratingCount.
            final int startFrom = Integer.parseInt(mJwsParams.get(REQUEST_KEY_START));
            final int count = Integer.parseInt(mJwsParams.get(REQUEST_KEY_COUNT));

            if (mFragment != null && mFragment instanceof ListFragmentInterface) {
                ((ListFragmentInterface) mFragment).onResultQuery(mVersion, startFrom + count - 1, result.ratingCount);
            }
        }

        // 検索完了を通知する
        if (mFragment != null && mFragment instanceof ListFragmentInterface) {
            ((ListFragmentInterface) mFragment).onFinishQuery();
        }

        // 検索中フラグを解除
        synchronized (this) {
            // Cleared under the same monitor as nowQuerying so a later startQuery can proceed;
            // until then further searches are dropped.
            mQuerying = false;
        }
        findViewById(R.id.kuchikomi_post_rating_button).setVisibility(View.VISIBLE);
        setSupportProgressBarIndeterminateVisibility(false);
    }

    /**
     * インテントパラメータを取得する
     */
    private void getIntentParams() {
        final Intent intent = getIntent();
        @SuppressWarnings("unchecked")
        final HashMap<String, String> jwsParams = (HashMap<String, String>) intent.getSerializableExtra(INTENT_JWS_PARAMS);
        // Merged into any restored map, so intent values win on shared keys; the intent must carry
        // INTENT_JWS_PARAMS, as putAll cannot take null.
        mJwsParams.putAll(jwsParams);
        mTitle = intent.getStringExtra(INTENT_ACTION_BAR_TITLE);
    }

    /**
     * 現在データベースに保存している口コミを削除する
     */
    private void deleteOldData(ReviewsDao mReviewsDao) {
        if (mReviewsDao != null) {
            mReviewsDao.delete();
        }
    }

    /**
     * 口コミ一覧の検索
     */
    private void searchList(boolean isNewData) {
        // A request that arrives while a search is running is dropped, not queued.
        if (nowQuerying()) {
            return;
        }
        // 検索中フラグを設定
        synchronized (this) {
            mQuerying = true;
        }

        // New search: clear what the previous DAO stored, open a fresh DAO for mVersion, and look
        // the fragment up again so it resets before the start notice.
        if (isNewData) {
            // 表示中件数をリセットする
            mTotal = -1;
            // 現在表示中のＤＢを消す
            deleteOldData(mReviewsDao);
            // 次回呼び出し用にＤＢを開く
            mReviewsDao = new ReviewsDao(this, mVersion);
            // 表示オブジェクトを取得する
            mFragment = getSupportFragmentManager().findFragmentById(R.id.fragment);
            if (mFragment != null && mFragment instanceof ListFragmentInterface) {
                ((ListFragmentInterface) mFragment).onResetQuery(mVersion);
            }
        }

        // 検索開始を通知する
        if (mFragment != null && mFragment instanceof ListFragmentInterface) {
            ((ListFragmentInterface) mFragment).onStartQuery(mVersion);
        }

        // JWSタスクを実行する
        mJws = new JwsTaskWrapper<SpotDetailJwsHandler>(SpotReviewListActivity.this, new SpotDetailJwsHandler(mReviewsDao));
        // mFragment and mReviewsDao are set only by the new-search branch, so the first search in
        // an instance must start from 1 for the fragment to be notified and the handler to get a
        // DAO.
        mJws.execute(mJwsParams);
    }

    // 口コミ投稿画面を開く
    private void onPostReview() {
        Intent postReview = new Intent(this, PostReviewActivity_.class);
        postReview.putExtra("odk_type", "1");
        // spt_id is taken from the search parameters, so it is null when the launching intent had
        // none; the result returns under REQUEST_REVIEW.
        postReview.putExtra("spt_id", mJwsParams.get("spt_id"));
        startActivityForResult(postReview, REQUEST_REVIEW);
    }

    /**
     * 現在の実行状態を返す
     *
     * @return 「検索中の場合はtrue」「検索中でないばあいはfalse」
     */
    private synchronized boolean nowQuerying() {
        return mQuerying;
    }

    /**
     * 現在時刻を16進文字列にしたキーを返す。
     */
    private static String createPersistentKey() {
        // Milliseconds since the epoch in hex, e.g. 1000 ms gives "3e8"; used as mVersion, the
        // per-instance database key.
        return Long.toHexString(new Date().getTime());
    }
}
