/*
 * Shows the favorite-repo list screen. It reads the summary flag from the launching intent, sets
 * up the toolbar, then installs one list fragment through SwitchFragmentHelper and a view-less API
 * fragment next to it. Query history is kept in mQueryInfoMap. Fragments read and replace it
 * through getQueryInfoMap and setQueryInfoMap, and it is kept across recreation as instance state.
 * When the activity is destroyed, it clears the saved search data that RyoteiSearchDao holds for
 * mVersion.
 */
package net.brisavik.android.kankou.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import java.util.HashMap;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.analytics.SiteCatalystPage;
import net.brisavik.android.kankou.analytics.SiteCatalystUtil;
import net.brisavik.android.kankou.dao.RyoteiSearchDao;
import net.brisavik.android.kankou.fragment.RMyFavoriteRepoListApiFragment;
import net.brisavik.android.kankou.fragment.RMyFavoriteRepoListApiFragment_;
import net.brisavik.android.kankou.fragment.RMyFavoriteRepoListFragment_;
import net.brisavik.android.kankou.model.QueryInfo;
import net.brisavik.android.kankou.util.SwitchFragmentHelper;
import net.brisavik.android.kankou.util.SwitchFragmentListener;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.InstanceState;

/*
 * マイお気に入り一覧画面
 */
@EActivity(R.layout.activity_r_plan_repo_list)
public class RMyFavoriteRepoListActivity
		extends AbstractBaseActivity
		implements ProgressBarIndeterminateInterface,
		SwitchFragmentHelper.SwitchControllerFragmentListener,
		RMyFavoriteRepoListApiFragment.RMyFavoriteRepoListApiListener {

	private SwitchFragmentHelper mSwitchFragmentHelper;
	private RyoteiSearchDao mRyoteiSearchDao;
	/**
	 * Tag under which SwitchFragmentListener attaches the list fragment to fragment_container.
	 */
	private final String TAB_REPO_LIST = "tab_repo_list";

	@InstanceState
	int mTotal;

	@InstanceState
	HashMap<String, String> mJwsParams;

	/**
	 * バージョン情報
	 */
	@InstanceState
	String mVersion;

	/**
	 * サマリ表示有無
	 */
	@InstanceState
	boolean mShowSummary;


	/** Queryの履歴情報 */
	@InstanceState
	HashMap<Integer, QueryInfo> mQueryInfoMap = new HashMap<>();

	/** サマリ表示有無のインテントキー */
    public static final String INTENT_KEY_IS_SHOW_SUMMARY = "key_is_show_summary";


	@AfterViews
	void initAfterViews() {
		//actionBar設定
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		// Must run before addFragment, because the mShowSummary read here is copied into the list
		// fragment's arguments.
		getIntentParams();

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setTitle(getResources().getString(R.string.favorite_repo_list_title));

		addFragment();

	}

	@Override
	protected void onResume() {
		super.onResume();

		// The third argument is the string "2", the same value the edit screen sends for repo
		// pages.
		SiteCatalystUtil.trackStateRyoteiPage(getApplicationContext(), SiteCatalystPage.R_MY_FAVORITE_REPO_LIST, Integer.toString(2), null);
	}

	@Override
	public void onDestroy(){
		//このActivityが終了する時に、保存しておいたデータをクリアする
		if (mRyoteiSearchDao == null){
			// mRyoteiSearchDao is not assigned anywhere else in this class, so a new DAO for the
			// current mVersion is built here before the delete.
			mRyoteiSearchDao = new RyoteiSearchDao(this,mVersion);
		}
		mRyoteiSearchDao.delete();

		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()){
		case android.R.id.home:
		case R.id.home:
			finish();
			break;
		default:
			break;
		}

		// Returns true for every item, so the event counts as consumed even for ids it ignores.
		return true;
	}

	@Override
	public void setProgressVisibility(boolean visibility){
		setSupportProgressBarIndeterminateVisibility(visibility);
	}

	@Override
	public HashMap<Integer,QueryInfo> getQueryInfoMap(){
		return mQueryInfoMap;
	}

	@Override
	public void setQueryInfoMap(HashMap<Integer,QueryInfo> queryInfoMap){
		mQueryInfoMap = queryInfoMap;
	}

	/**
	 * タブにフラグメントをセットします。
	 */
	private void addFragment() {
		mSwitchFragmentHelper = new SwitchFragmentHelper(this);
		SwitchFragmentHelper.FragmentHelper tabHelper;

		//マイお気に入り一覧への切り替え定義
		tabHelper = mSwitchFragmentHelper.newFragmentHelper()
				.setTabListener(new SwitchFragmentListener<RMyFavoriteRepoListFragment_>(
						RMyFavoriteRepoListActivity.this, R.id.fragment_container,
						TAB_REPO_LIST, RMyFavoriteRepoListFragment_.class)
				);
		Bundle arguments = new Bundle();
		arguments.putBoolean(
				RMyFavoriteRepoListActivity.INTENT_KEY_IS_SHOW_SUMMARY, mShowSummary);
		tabHelper.setArgs(arguments);
		mSwitchFragmentHelper.addTab(tabHelper);

		// Index 0 is the only tab added above, so the list fragment is the one shown first.
		mSwitchFragmentHelper.setInitialTab(0);//初期表示の設定
		mSwitchFragmentHelper.commit();

		//API通信用のフラグメントを追加
		if(getSupportFragmentManager().findFragmentByTag("r_my_favorite_repo_list_api_fragment") == null) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

			transaction.add(new RMyFavoriteRepoListApiFragment_(), "r_my_favorite_repo_list_api_fragment");

			transaction.commit();
		}
	}
	/**
	 * インテントよりパラメータを取得
	 */
	private void getIntentParams() {
		//インテントで渡されたデータを保持
		mShowSummary = getIntent().getBooleanExtra(INTENT_KEY_IS_SHOW_SUMMARY, true);

	}

	@Override
	public SwitchFragmentHelper getSwitchFragmentHelper() {
		return mSwitchFragmentHelper;
	}

}
