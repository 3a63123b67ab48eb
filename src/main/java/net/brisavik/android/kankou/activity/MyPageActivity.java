package net.brisavik.android.kankou.activity;

import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import java.util.HashMap;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.fragment.MyPageFragment_;
import net.brisavik.android.kankou.fragment.RMyFavoriteRepoListApiFragment;
import net.brisavik.android.kankou.fragment.RMyFavoriteRepoListApiFragment_;
import net.brisavik.android.kankou.fragment.SettingsFragment_;
import net.brisavik.android.kankou.model.QueryInfo;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.InstanceState;

/*
 * マイページ画面: MyPageFragment_ と、お気に入り旅行記件数取得用の API フラグメントを載せる
 */
@EActivity(R.layout.activity_mypage)
public class MyPageActivity extends AbstractBaseActivity
		implements RMyFavoriteRepoListApiFragment.RMyFavoriteRepoListApiListener {

	/** Queryの履歴情報 */
	@InstanceState
	HashMap<Integer, QueryInfo> mQueryInfoMap = new HashMap<>();

	@AfterViews
	void initAfterViews() {
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);

		FragmentManager manager = getSupportFragmentManager();
		if (manager.findFragmentById(R.id.fragment_container) == null) {
			manager.beginTransaction()
					.add(R.id.fragment_container, MyPageFragment_.builder().build())
					.add(new RMyFavoriteRepoListApiFragment_(), "r_my_favorite_repo_list_api_fragment")
					.commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.settings) {
			showSettings();
			return true;
		}
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The page menu's settings item shows SettingsFragment_ over the page, which is hidden, not
	 * replaced: its views stay for the answers it still awaits. Back returns to the page.
	 */
	void showSettings() {
		FragmentManager manager = getSupportFragmentManager();
		if (manager.findFragmentByTag("settings_fragment") == null) {
			manager.beginTransaction()
					.hide(manager.findFragmentById(R.id.fragment_container))
					.add(R.id.fragment_container, SettingsFragment_.builder().build(), "settings_fragment")
					.addToBackStack(null)
					.commit();
		}
	}

	@Override
	public HashMap<Integer, QueryInfo> getQueryInfoMap() {
		return mQueryInfoMap;
	}

	@Override
	public void setQueryInfoMap(HashMap<Integer, QueryInfo> queryInfoMap) {
		mQueryInfoMap = queryInfoMap;
	}
}
