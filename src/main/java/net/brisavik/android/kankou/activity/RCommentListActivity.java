/*
 * Shows the comment list for one ryotei id taken from the intent. It fetches pages through a REST
 * client on a background thread, stores each page in a local database under a version key, and
 * reports progress to the hosted list fragment through ListFragmentInterface callbacks. The
 * fragment drives paging by calling initJwsParams and then startQuery. A query from index 1
 * creates a new version, deletes the previous version's rows and tells the fragment to reset.
 * mQuerying, guarded by the activity's monitor, allows one search at a time. A button opens the
 * comment input screen, whose OK result triggers a reload, and each comment's report button opens
 * a popup that sends a SENDTO report.
 */
package net.brisavik.android.kankou.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import jp.co.velravik.rs1.androidlib.ApplicationUtils;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.adapter.RCommentListAdapter;
import net.brisavik.android.kankou.analytics.SiteCatalystPage;
import net.brisavik.android.kankou.analytics.SiteCatalystUtil;
import net.brisavik.android.kankou.api.JalanRestClient;
import net.brisavik.android.kankou.api.RCommentListClient;
import net.brisavik.android.kankou.dao.RCommentListDao;
import net.brisavik.android.kankou.fragment.ListFragmentInterface;
import net.brisavik.android.kankou.fragment.RCommentListFragment;
import net.brisavik.android.kankou.provider.RyoteiContract;
import net.brisavik.android.kankou.rest.RCommentList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.UiThread;

import retrofit.RetrofitError;

/**
 * 旅程コメント一覧画面。
 */
@EActivity(R.layout.activity_r_comment_list)
public class RCommentListActivity extends AbstractBaseActivity implements RCommentListFragment.QueryRCommentListInterface, ProgressBarIndeterminateInterface, RCommentListAdapter.RCommentListAdapterInterface, View.OnClickListener, PopupMenu.OnMenuItemClickListener {

    /**
     * Request codes for onActivityResult; of the two, only REQUEST_INPUT_COMMENT is acted on
     * there.
     */
    public static final int REQUEST_INPUT_COMMENT = 1;
    public static final int REQUEST_REPORT = 2;

    /**
     * Version key that tags the current set of stored rows; it is set to null after a comment is
     * posted, and a new key is made on each first-page search.
     */
    @InstanceState
       String mVersion;
    /**
     * Parameters sent with every search: initJwsParams fills the fixed keys and startQuery sets
     * displayFrom.
     */
    @InstanceState
   LinkedHashMap<String, String> mJwsParams = new LinkedHashMap<String, String>();

    /**
     * DAO for the current version's rows; it is replaced when a new version starts and is created
     * lazily in onInsertDB if it is still null.
     */
    private RCommentListDao mRCommentDao;

    private String mRyoteiId;

    /**
     * Id and text of the comment whose report button was pressed last; onMenuItemClick reads them
     * when the report is sent.
     */
    private String mCommentId;
    private String mComment;
    /**
     * True while searchList runs; it is read and written only under the activity's monitor.
     */
    private boolean mQuerying;
    /**
     * Hosted list fragment, looked up lazily because the fragment may not exist yet when fields
     * are initialised.
     */
    private Fragment mFragment;

    /**
     * インテントキー 旅程ID。
     */
    public static final String INTENT_KEY_RYOTEI_ID = "key_ryotei_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The ryotei id is read after super.onCreate, so it is already set when onResume tracks
        // the page and when initJwsParams runs.
        super.onCreate(savedInstanceState);
        // インテントパラメータ取得
        getIntentParams();
    }
    @AfterViews
    void initAfterViews() {
        // ツールバーを設定
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar has to be installed as the support action bar before getSupportActionBar can
        // return it below.
        setSupportActionBar(toolbar);
        // ツールバーにホームボタンを追加
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(getResources().getString(R.string.r_comment_list_title));

        // コメント登録ボタン
        findViewById(R.id.commentInputButton).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        // Tracks the page, with the ryotei id, every time the screen becomes visible, including on
        // return from the input or report screens.
        super.onResume();
        // ---------- アクセス解析 START ----------
        SiteCatalystUtil.trackStateRyoteiPage(
                getApplicationContext(), SiteCatalystPage.R_COMMENT_LIST, Integer.toString(2), mRyoteiId
        );
        // ---------- アクセス解析 E N D ----------
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is acted on; any other result goes straight to super.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_INPUT_COMMENT:
                    // コメントを投稿した場合リロード
                    mVersion = null;
                    // Clearing mVersion and forwarding the result lets the fragment reload; the
                    // fragment is looked up here in case no search has set it yet.
                    if (mFragment == null) {
                        mFragment = getSupportFragmentManager().findFragmentById(R.id.fragment);
                    }
                    mFragment.onActivityResult(requestCode, resultCode, data);

                    break;
            }
        }
        // super is called in every case, so other request codes and results meant for fragments
        // are still dispatched.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * クリックされた場合に呼び出します。
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.commentInputButton:
                // コメント登録ボタン
                moveToCommentInputActivity();
                break;
        }

    }

    /**
     * オプションメニューを選択した場合に呼び出されます。
     *
     * @param item 選択したメニューアイテム
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home: // マテリアルデザインのActionBar用
            case R.id.home:         // 旧ActionBar用
                // Both home ids close the screen; every item is reported as handled because true
                // is returned for all of them.
                finish();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * プログレスバーを表示する/しないを指定します。
     *
     * @param visible trueを指定するとプログレスバーを表示します。 falseを指定するとプログレスバーを非表示にします。
     */
    @Override
    public void setProgressVisibility(boolean visible) {
        setSupportProgressBarIndeterminateVisibility(visible);
    }

    /**
     * 通報リスナーの初期化。
     *
     * @param ryoteiId  旅程ID。
     * @param commentId コメントID。
     * @param comment   通報する旅程コメントの内容。
     */
    @Override
    public void reportButtonOnClickListener(View view, String ryoteiId, String commentId, String comment) {
        // Stores the pressed comment's id and text for onMenuItemClick; the ryoteiId argument is
        // not kept, because the report uses mRyoteiId.
        this.mCommentId = commentId;
        this.mComment = comment;
        showPopupMenu(view);
    }

    /**
     * ポップアップメニューを表示する。
     *
     * @param v ポップアップを表示する Anchor View。
     */
    private void showPopupMenu(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.popup_menu_r_comment_list_report, popup.getMenu());
        popup.show();
        popup.setOnMenuItemClickListener(this);
    }

    /**
     * ポップアップメニューを選択した場合に呼び出されます。
     *
     * @param item 選択したメニューアイテム
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The report body fills the resource template with mRyoteiId, mCommentId and mComment, in
        // that order.
        if (item.getItemId() == R.id.report) {
            // 通報
            Intent i = new Intent();
            i.setAction(Intent.ACTION_SENDTO);
            i.setData(Uri.parse(getResources().getString(R.string.r_comment_report_mail_uri)));
            String body = String.format(getResources().getString(R.string.r_comment_report_text), mRyoteiId, mCommentId, mComment);
            i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.r_comment_report_subject));
            i.putExtra(Intent.EXTRA_TEXT, body);
            // Started with REQUEST_REPORT, which onActivityResult hands to super without any
            // reload.
            startActivityForResult(i, REQUEST_REPORT);
        }
        return true;
    }

    /**
     * 初期クエリパラメータを設定します。
     */
    @Override
    public void initJwsParams() {
        // Page size is fixed at 20, so each startQuery asks for up to 20 comments beginning at
        // displayFrom.
        mJwsParams.put("displayPerPage", "20");
        mJwsParams.put("ryoteiId", mRyoteiId);
    }

    /**
     * 旅程コメント一覧の取得を開始します。
     *
     * @param displayFrom 表示メッセージ一件目のインデックス。
     */
    @Override
    public void startQuery(int displayFrom) {
        // displayFrom is 1-based: 1 starts a fresh version, while for example 21 fetches the
        // second page into the current version.
        mJwsParams.put("displayFrom", String.valueOf(displayFrom));
        searchList(displayFrom == 1);
    }

    /**
     * Runs on a background thread through the subclass; the query callbacks it calls are posted to
     * the UI thread by the same subclass.
     */
    @Background
    void searchList(boolean first) {
        // クエリ開始済みの場合は処理しない
        synchronized(this) {
            // A call made while a search is running returns at once, so its request is dropped,
            // not queued.
            if(nowQuerying()) {
                return ;
            }
            mQuerying = true;
        }

        try {
            if(first) {
                // 最初のクエリの場合。バージョナップ
                mFragment = getSupportFragmentManager().findFragmentById(R.id.fragment);
                // ネットワークエラーチェック
                if(!ApplicationUtils.isNetworkAvailable(getApplicationContext())) {
                    // With no network the failure is reported with a null error; the finally block
                    // still sends onFinishQuery and clears mQuerying.
                    onFailQuery(null);
                    return;
                }
                // 旧データ削除
                deleteOldData(mRCommentDao);
                // バージョナップ
                mVersion = createPersistentKey();
                // The previous version's rows are deleted first, then a new key and a DAO bound to
                // it are made, so rows from the earlier list do not mix with the new one.
                mRCommentDao = new RCommentListDao(this, mVersion);
                // リセット通知
                onResetQuery(mVersion);
            }
            // クエリ開始通知
            onStartQuery(mVersion);
            // クエリ実行
            RCommentListClient client = new RCommentListClient(this);
            // Blocking network call that can throw the REST client exception or RetrofitError. On
            // success the reported last index is displayFrom + displayPerPage - 1, for example 21
            // + 20 - 1 = 40, passed along with the total count.
            RCommentList result = client.search(mJwsParams);
            // 取得データを永続化
            onInsertDB(result);
            // クエリ成功通知
            onResultQuery(mVersion,
                    result.displayFrom + result.displayPerPage - 1,
                    result.numberOfResults
            );
        } catch(JalanRestClient.JalanRestClientException e) {
            // REST client exceptions are reported with a null error, the same as no network;
            // RetrofitError is passed on so the fragment can inspect it.
            onFailQuery(null);
        } catch(RetrofitError e) {
            onFailQuery(e);
        } finally {
            // Held on the same monitor as the start check, so a new search can begin only after
            // the finish callback has been issued.
            synchronized(this) {
                onFinishQuery();
                mQuerying = false;
            }
        }
    }

    /**
     * Each UI-thread method below forwards to the fragment only when it implements
     * ListFragmentInterface; otherwise the event is dropped.
     */
    @UiThread
    void onResetQuery(String newVersion) {
        if (mFragment != null && mFragment instanceof ListFragmentInterface) {
            ((ListFragmentInterface)mFragment).onResetQuery(newVersion);
        }
    }

    @UiThread
    void onStartQuery(String version) {
        if (mFragment != null && mFragment instanceof ListFragmentInterface) {
            ((ListFragmentInterface)mFragment).onStartQuery(version);
        }
    }

    @UiThread
    void onResultQuery(String version, int displayFrom, int numberOfResults) {
        if (mFragment != null && mFragment instanceof ListFragmentInterface) {
            ((ListFragmentInterface)mFragment).onResultQuery(version, displayFrom, numberOfResults);
        }
    }

    @UiThread
    void onFinishQuery() {
        if (mFragment != null && mFragment instanceof ListFragmentInterface) {
            ((ListFragmentInterface)mFragment).onFinishQuery();
        }
    }

    @UiThread
    void onFailQuery(RetrofitError error) {
        if (mFragment != null && mFragment instanceof ListFragmentInterface) {
            ((ListFragmentInterface)mFragment).onFailedQuery(error);
        }
    }

    /**
     * クエリ実行中かどうかを返します。
     */
    synchronized boolean nowQuerying() {
        // Synchronized on the activity, the same monitor that searchList locks, so calling it
        // inside those blocks re-enters the lock without blocking.
        return mQuerying;
    }

    /**
     * インテントで受け取った引数を取得し、クラス変数に保存します。
     */
    private void getIntentParams() {
        Intent intent = getIntent();
        // 旅程ID
        mRyoteiId = intent.getStringExtra(INTENT_KEY_RYOTEI_ID);
    }

    /**
     * 旧データを削除する。
     */
    private void deleteOldData(RCommentListDao dao) {
        // The DAO is null on the first search of a fresh instance, so nothing is deleted then.
        if (dao != null) {
            dao.delete();
        }
    }

    /**
     * DBに旅程コメント一覧を格納します。
     *
     * @param result 格納する旅程コメント一覧。
     */
    private void onInsertDB(RCommentList result) {
        // A null result or review list stores nothing; otherwise each row is stamped with the
        // current version before conversion, so it belongs to this list.
        if (result != null) {
            if (result.review != null) {
                List<ContentValues> contentValuesList = new ArrayList<ContentValues>();
                for (RCommentList.Review item : result.review) {
                    item.version = mVersion;
                    contentValuesList.add(RyoteiContract.RCommentList.Review.createContentValues(item));
                }
                // 旅程コメントをDBに一括Insert
                if (mRCommentDao == null) {
                    // Created here when no DAO exists yet, for example after recreation restored
                    // mVersion and a later page arrives without a first-page query.
                    mRCommentDao = new RCommentListDao(this, mVersion);
                }
                mRCommentDao.bulkInsert(contentValuesList);
            }
        }
    }

    /**
     * コメント入力画面に遷移する。
     */
    private void moveToCommentInputActivity() {
        // Targets RCommentInputActivity_, which sets up the views and threading, and passes the
        // ryotei id under the same key.
        Intent intent = new Intent(this, RCommentInputActivity_.class);
        intent.putExtra(INTENT_KEY_RYOTEI_ID, mRyoteiId);
        startActivityForResult(intent, REQUEST_INPUT_COMMENT);
    }

    private static String createPersistentKey() {
        // Current time in milliseconds as lowercase hex; for example, 255 ms gives "ff".
        return Long.toHexString(new Date().getTime());
    }
}
