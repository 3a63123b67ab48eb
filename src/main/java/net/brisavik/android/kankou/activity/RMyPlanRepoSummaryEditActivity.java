/*
 * Edits the summary of a plan or repo, choosing the title and the tracked page by the ryotei type
 * in the launching intent. The edit fragment hands the finished record to updateRyoteiDb, which
 * runs off the UI thread. It either inserts a new row or updates the row named by the intent's DB
 * id. On success, onSaveFinished shows a toast, returns the ryotei id with RESULT_OK and closes
 * the screen. A view-less register API fragment is added once, and a successful login result makes
 * the edit fragment retry its save.
 */
package net.brisavik.android.kankou.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.analytics.SiteCatalystPage;
import net.brisavik.android.kankou.analytics.SiteCatalystUtil;
import net.brisavik.android.kankou.api.RyoteiSearchClient;
import net.brisavik.android.kankou.dao.RyoteiSearchDao;
import net.brisavik.android.kankou.fragment.RMyPlanRepoSummaryEditFragment;
import net.brisavik.android.kankou.fragment.RPlanRepoRegisterApiFragment;
import net.brisavik.android.kankou.fragment.RPlanRepoRegisterApiFragment_;
import net.brisavik.android.kankou.provider.RyoteiContract;
import net.brisavik.android.kankou.rest.RyoteiRegister;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;

import calvizo.core.util.ToastUtil;

/**
 *
 * マイプラン/マイリポ登録・編集画面
 *
 */
@EActivity(R.layout.activity_r_my_plan_repo_summary_edit)
public class RMyPlanRepoSummaryEditActivity
		extends AbstractBaseActivity
		implements ProgressBarIndeterminateInterface,
		RMyPlanRepoSummaryEditFragment.MyRepoSummaryEditListener
{
	/** インテントキー_旅程ID*/
	public static final String INTENT_KEY_RYOTEI_ID = "ryotei_id";
	/** インテントキー_旅程DB ID */
	public static final String INTENT_KEY_RYOTEI_DB_ID = "ryotei_db_id";
	/** インテントキー_旅程タイプ */
	public static final String INTENT_KEY_RYOTEI_TYPE = "ryotei_type";

	/** 保存した旅程IDを結果として返す為のキー値*/
	public static final String INTENT_RESULT_KEY_RYOTEI_ID = "result_ryotei_db_id";

	/** インテントキー_バージョン*/
	public static final String INTENT_KEY_VERSION = "version";

	/**
	 * 保存完了時の処理
	 * @param ryoteiId
	 */
	@UiThread
	void onSaveFinished(String ryoteiId) {
		//トーストメッセージ
		ToastUtil.showToast(getApplicationContext(), R.string.regist_success_message);

		//インテント
		Intent intent = new Intent();
		// The value is the ryotei id string from the saved record, delivered to the caller's
		// onActivityResult under this key.
		intent.putExtra(INTENT_RESULT_KEY_RYOTEI_ID, ryoteiId);
		setResult(Activity.RESULT_OK, intent);

		finish();
	}

	@AfterViews
	void initAfterViews() {
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		// A missing type extra defaults to RYOTEI_TYPE_PLAN, so the plan title is shown unless the
		// caller passes another type.
		if (getRyoteiType() == RyoteiSearchClient.RYOTEI_TYPE_PLAN){
			actionBar.setTitle(getResources().getString(R.string.my_plan_summary_edit_title));
		} else {
			actionBar.setTitle(getResources().getString(R.string.my_repo_summary_edit_title));
		}

		//バックグランドで登録処理を行うためのフラグメントを設定する
		if(getSupportFragmentManager().findFragmentByTag("r_plan_repo_register_api_fragment") == null) {
			final RPlanRepoRegisterApiFragment fragment = new RPlanRepoRegisterApiFragment_();
			getSupportFragmentManager().beginTransaction()
					.add(fragment, "r_plan_repo_register_api_fragment")
					.commit();

		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		String ryoteiId = getIntent().getStringExtra(INTENT_KEY_RYOTEI_ID);
		if (getRyoteiType() == RyoteiSearchClient.RYOTEI_TYPE_PLAN){
			// Plan pages pass "1" and repo pages pass "2" as the third argument.
			SiteCatalystUtil.trackStateRyoteiPage(getApplicationContext(), SiteCatalystPage.R_MY_PLAN_SUMMARY_EDIT, Integer.toString(1), ryoteiId);
		} else {
			SiteCatalystUtil.trackStateRyoteiPage(getApplicationContext(), SiteCatalystPage.R_MY_REPO_SUMMARY_EDIT, Integer.toString(2), ryoteiId);
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		switch(requestCode){
			// Only REQUEST_LOGIN is handled here. On RESULT_OK the base class records the login
			// and the save is run again through the fragment; any other result does nothing.
			case REQUEST_LOGIN:
				if (resultCode == Activity.RESULT_OK){
					super.onActivityResult(requestCode, resultCode, data);
					// The edit fragment is looked up by the layout id R.id.fragment; if it is
					// absent or of another type, the retry is skipped.
					Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment);
					if (fragment instanceof RMyPlanRepoSummaryEditFragment){
						((RMyPlanRepoSummaryEditFragment) fragment).updateOrInsertRyotei();
					}
				}
				break;

			default:
				// Request codes other than REQUEST_LOGIN go to the base class.
				super.onActivityResult(requestCode, resultCode, data);
		}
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
		return true;
	}

	@Override
	public String getVersion() {
		Intent intent = getIntent();
		// A missing extra and an empty extra both yield null.
		if (!TextUtils.isEmpty(intent.getStringExtra(INTENT_KEY_VERSION))) {
			return intent.getStringExtra(INTENT_KEY_VERSION);
		}
		return null;
	}

	@Override
	public long getRyoteiDbId() {
		// Returns -1 when the extra is absent, which updateRyoteiDb treats as a new record.
		return getIntent().getLongExtra(INTENT_KEY_RYOTEI_DB_ID, -1);
	}

	@Override
	public int getRyoteiType() {
		return getIntent().getIntExtra(INTENT_KEY_RYOTEI_TYPE, RyoteiSearchClient.RYOTEI_TYPE_PLAN);
	}

	@Override
	public void setProgressVisibility(boolean visibility) {
		setSupportProgressBarIndeterminateVisibility(visibility);
	}

	@Override
	@Background
	public void updateRyoteiDb(RyoteiRegister ryotei) {
		String version = getVersion();
		RyoteiSearchDao ryoteiSearchDao = new RyoteiSearchDao(this, version);
		long ryoteiId = getRyoteiDbId();

		//DB IDが無い場合は新規登録
		if (ryoteiId < 0) {
			if (ryoteiSearchDao.insert(RyoteiContract.RyoteiSearch.Ryotei.createContentValues(ryotei.ryotei)) != null) {
				onSaveFinished(ryotei.ryotei.ryoteiId);
			}
		} else {
			//テーマをセットしてから更新する
			ryotei.ryotei.theme = RyoteiSearchDao.setTheme(ryotei.ryotei);

			ContentValues contentValues = RyoteiContract.RyoteiSearch.Ryotei.createContentValues(ryotei.ryotei);
			// Removing _id and version keeps the update from rewriting the row's key or its
			// version column.
			contentValues.remove("_id");
			contentValues.remove("version");
			if (ryoteiSearchDao.update(ryoteiId, contentValues) > 0) {
				onSaveFinished(ryotei.ryotei.ryoteiId);
			}
		}
	}

}
