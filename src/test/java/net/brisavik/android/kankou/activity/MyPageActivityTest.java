package net.brisavik.android.kankou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.dao.LoginDao;
import net.brisavik.android.kankou.dao.SightseeingHistoryDao;
import net.brisavik.android.kankou.dao.SpotBookmarkDao;
import net.brisavik.android.kankou.model.SpotDetail;
import net.brisavik.android.kankou.rest.DetailType;
import net.brisavik.android.kankou.util.SharedPreferencesUtils;

import java.util.concurrent.ThreadPoolExecutor;

import org.androidannotations.api.BackgroundExecutor;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import calvizo.rid.auth.RidAuthLoginManager;
import calvizo.rid.log.RidLog;
import stubs.server.StandInServer;
import stubs.server.StandInSettings;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MyPageActivityTest {

    private Application mApp;

    @Before
    public void pointAtTheServer() {
        mApp = RuntimeEnvironment.getApplication();
        StandInSettings.point(mApp, StandInServer.shared());
        // The RID log the logout is reported to, as the application starts it.
        RidLog.init(mApp, false);
    }

    private void logIn() {
        RidAuthLoginManager.saveAccessToken(mApp, StandInServer.shared().login("taro@example.com", "taro-pass"));
        SharedPreferencesUtils.saveHasLogin(mApp, true);
    }

    private static String latestTitle(MyPageActivity activity, int layoutId) {
        TextView title = ((ViewGroup) activity.findViewById(layoutId)).findViewById(R.id.text_title);
        return title == null ? null : title.getText().toString();
    }

    @Test
    public void topsMenuOpensMyPage() {
        SharedPreferencesUtils.saveAlreadyDisplayTutorial(mApp, true);
        SharedPreferencesUtils.saveAlreadyDisplayPpsdkTutorial(mApp, true);
        TopActivity top = Robolectric.buildActivity(TopActivity_.class).setup().get();
        top.onOptionsItemSelected(new RoboMenuItem(R.id.mypage));
        assertEquals(MyPageActivity_.class.getName(), shadowOf(top).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void showsTheMembersLatestPlanAndReportAndOpensTheirLists() throws Exception {
        logIn();
        final MyPageActivity activity = Robolectric.buildActivity(MyPageActivity_.class).setup().get();
        UiWait.until(() -> "冬の札幌 雪まつりプラン".equals(latestTitle(activity, R.id.layout_plan_cassette))
                && "浅草と上野 下町めぐり".equals(latestTitle(activity, R.id.layout_repo_cassette))
                && activity.findViewById(R.id.layout_userinfo).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.layout_login).getVisibility());

        activity.findViewById(R.id.layout_myplan_link).performClick();
        Intent plans = shadowOf(activity).getNextStartedActivity();
        assertEquals(RPlanRepoListActivity_.class.getName(), plans.getComponent().getClassName());
        assertEquals(1, plans.getIntExtra("key_ryotei_type", 0));
    }

    @Test
    public void asksToLogInWhenLoggedOut() throws Exception {
        RidAuthLoginManager.saveAccessToken(mApp, null);
        final MyPageActivity activity = Robolectric.buildActivity(MyPageActivity_.class).setup().get();
        UiWait.until(() -> activity.findViewById(R.id.layout_login).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.login_button).performClick();
        UiWait.until(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        assertEquals(AbstractBaseActivity.REQUEST_LOGIN, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    /** The settings, as the page menu's settings item shows them. */
    static View openSettings(final MyPageActivity activity) throws Exception {
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.settings));
        UiWait.until(() -> activity.getSupportFragmentManager().findFragmentByTag("settings_fragment") != null
                && activity.getSupportFragmentManager().findFragmentByTag("settings_fragment").getView() != null);
        return activity.getSupportFragmentManager().findFragmentByTag("settings_fragment").getView();
    }

    @Test
    public void settingsShowTheNicknameAndLogOut() throws Exception {
        logIn();
        final MyPageActivity activity = Robolectric.buildActivity(MyPageActivity_.class).setup().get();
        final View settings = openSettings(activity);
        // Settings ask for the nickname twice (on its views and on resume): both answers are in
        // before the logout, so that neither comes after it.
        UiWait.until(() -> "たろうさん".equals(((TextView) settings.findViewById(R.id.nickname)).getText().toString())
                && ((ThreadPoolExecutor) BackgroundExecutor.DEFAULT_EXECUTOR).getActiveCount() == 0);

        settings.findViewById(R.id.login_button).performClick();
        UiWait.until(() -> "ログイン".equals(((TextView) settings.findViewById(R.id.login_button)).getText().toString()));
        assertFalse(RidAuthLoginManager.isLogin(mApp));
        assertTrue(StandInServer.shared().requests.stream().anyMatch(r -> "/ji/api/xauth/logout.do".equals(r.path)));
    }

    @Test
    public void settingsCountAMemberWithoutAutoLoginAsLoggedOut() throws Exception {
        // A token, but auto login off and no login this run.
        RidAuthLoginManager.saveAccessToken(mApp, StandInServer.shared().login("taro@example.com", "taro-pass"));
        LoginDao.LoginForm noAutoLogin = new LoginDao.LoginForm();
        noAutoLogin.mAutoLogin = false;
        new LoginDao(mApp).save(noAutoLogin);
        final MyPageActivity activity = Robolectric.buildActivity(MyPageActivity_.class).setup().get();
        final View settings = openSettings(activity);
        UiWait.until(() -> "ログイン".equals(((TextView) settings.findViewById(R.id.login_button)).getText().toString()));
        assertFalse(RidAuthLoginManager.isLogin(mApp));
    }

    @Test
    public void settingsOpenAboutAndHelp() throws Exception {
        final MyPageActivity activity = Robolectric.buildActivity(MyPageActivity_.class).setup().get();
        final View settings = openSettings(activity);

        settings.findViewById(R.id.app_information_button).performClick();
        assertEquals(AboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.questions_button).performClick();
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals("https://help.example/", help.getDataString());
    }

    @Test
    public void countsTheFavouritesAndOpensThemAndASpotFromTheHistory() throws Exception {
        RidAuthLoginManager.saveAccessToken(mApp, null);
        SpotDetail spot = new SpotDetail();
        spot.spotId = "0130000001";
        spot.spotName = "浅草寺";
        spot.exLrgGenre = "01";
        spot.prefectureName = "東京都";
        spot.largeAreaName = "浅草・上野";
        new SpotBookmarkDao(mApp).insert(spot);
        // The row the spot's detail screen writes when it is seen.
        ContentValues seen = new ContentValues();
        seen.put("kankou_code", "0130000001");
        seen.put("kankou_xlarge_genre_code", "01");
        seen.put("kankou_middle_genre_code", "0101");
        seen.put("kankou_name", "浅草寺");
        new SightseeingHistoryDao(mApp).persist(seen);

        final MyPageActivity activity = Robolectric.buildActivity(MyPageActivity_.class).setup().get();
        final ListView history = activity.findViewById(android.R.id.list);
        final TextView favorites = activity.findViewById(R.id.favorite_count);
        UiWait.until(() -> history.getAdapter().getCount() == 2 && "1".equals(favorites.getText().toString()));

        history.performItemClick(null, 1, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(SpotEventDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("0130000001", detail.getStringExtra("id"));
        assertEquals("浅草寺", detail.getStringExtra("key_spot_name"));
        assertEquals(DetailType.SPOT, detail.getSerializableExtra("detail_type"));

        activity.findViewById(R.id.layout_favorite_spot).performClick();
        assertEquals(FavoriteActivity_.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
