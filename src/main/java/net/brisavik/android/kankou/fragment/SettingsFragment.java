/*
 * Shows the settings screen: a login/logout button whose look follows the stored login state, a
 * toggle that starts or stops the PPSDKManager service and remembers the choice, and buttons that
 * open an about screen or a help page in a browser. getSettingsInfo runs after the views are bound
 * and again on every resume. It asks autoLoginCheck whether a usable session exists, then either
 * fetches the nickname on a background thread or switches the UI to the logged-out look. Methods
 * marked for the background or UI thread are rerouted by the subclass, so network calls run off
 * the main thread and their view updates are posted back to it.
 */
package net.brisavik.android.kankou.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import jp.evvetro.android.PPSDKManager;
import jp.evvetro.android.PPSDKManagerListener;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.activity.AboutActivity;
import net.brisavik.android.kankou.activity.AbstractBaseActivity;
import net.brisavik.android.kankou.api.AccessTokenUtil;
import net.brisavik.android.kankou.api.JalanRestClient;
import net.brisavik.android.kankou.api.LogoutClient;
import net.brisavik.android.kankou.api.SimpleUserInfoClient;
import net.brisavik.android.kankou.dao.LoginDao;
import net.brisavik.android.kankou.listener.PPSDKListener;
import net.brisavik.android.kankou.util.SharedPreferencesUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import calvizo.core.util.ApplicationUtil;
import calvizo.rid.log.RidLog;

import retrofit.RetrofitError;

@EFragment(R.layout.fragment_settings)
public class SettingsFragment extends Fragment {

    @ViewById(R.id.nickname)
    TextView mNickname;

    @ViewById(R.id.login_button)
    Button mLoginButton;
    @ViewById(R.id.toggle_button_receive_notifications)
    ToggleButton mToggleReceiveNotifications;
    @ViewById(R.id.app_information_button)
    LinearLayout mAppInformationButton;
    @ViewById(R.id.questions_button)
    LinearLayout mQuestionsButton;

    /**
     * Spinner dialog rebuilt against the current activity each time the views are bound; shared by
     * showLogoutProgress and hideProgress.
     */
    ProgressDialog mProgressDialog;

    /**
     * Application context taken in onAttach, so service, preference and token calls made from
     * listeners or background work don't hold on to the activity.
     */
    private Context mAppContext;

    private boolean mLogoutMode;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mAppContext = context.getApplicationContext();
    }

    @AfterViews
    void initAfterViews() {
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(true);

        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A usable session makes this a logout button; otherwise it asks the host activity
                // to start login, and does nothing if the host is not an AbstractBaseActivity.
                if (autoLoginCheck()) {
                    startLogoutAuth();

                } else {
                    FragmentActivity activity = getActivity();
                    if(activity instanceof AbstractBaseActivity) {
                        AbstractBaseActivity baseActivity = (AbstractBaseActivity) activity;
                        baseActivity.goLogin();
                    }
                }
            }
        });


        // The toggle's initial state comes only from the saved preference.
        boolean isReceiveNotification = SharedPreferencesUtils.isPpsdkLocation(getActivity());
        mToggleReceiveNotifications.setChecked(isReceiveNotification);

        mToggleReceiveNotifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A ToggleButton flips its checked state before the click listener runs, so
                // checked here means the user just turned notifications on.
                if (mToggleReceiveNotifications.isChecked()) {
                    PPSDKManager.serviceStartWithAppId(mAppContext, getString(R.string.ppsdk_auth_key), (PPSDKManagerListener) PPSDKListener.getInstance(mAppContext));
                } else {
                    PPSDKManager.serviceStop(mAppContext);
                }
                // The choice is saved after the service call, so the stored flag matches what was
                // last requested.
                SharedPreferencesUtils.savePpsdkLocation(getActivity(), mToggleReceiveNotifications
                        .isChecked());
            }
        });
        mAppInformationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goAppInformation();
            }
        });
        mQuestionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goQuestions();
            }
        });

        // First load of the login state; onResume repeats it, so the screen also refreshes when
        // the user comes back from another screen.
        getSettingsInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
        getSettingsInfo();
    }

    /**
     * Not read-only: every false result also resets the button to the login look and removes the
     * stored access token.
     */
    private boolean autoLoginCheck() {
        LoginDao loginDao = new LoginDao(mAppContext);
        // && binds tighter than ||, so this is (no auto-login and no has-login) or no token. For
        // example, mAutoLogin=false, hasLogin=true and a token present gives (true && false) ||
        // false = false, so the method returns true.
        if (!loginDao.load().mAutoLogin && !SharedPreferencesUtils.getHasLogin(mAppContext) || !AccessTokenUtil.isAccessTokenAvailable(
                mAppContext)) {
            updateLoginButtonText(false);
            AccessTokenUtil.removeAccessToken(mAppContext);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Looks views up through getView() rather than the bound fields, and returns early when the
     * fragment has no activity or view, since background callers may finish after the screen is
     * gone.
     */
    @UiThread
    void updateLoginButtonText(Boolean isLogin) {
        View view = getView();
        if (getActivity() == null || view == null) {
            return;
        }
        final Button loginButton = (Button) view.findViewById(R.id.login_button);
        final TextView headerSectionLabel = (TextView) view.findViewById(R.id.myPageHeaderSectionLabel);

        // The logged-out branch also replaces the nickname text with the logged-out label, undoing
        // what updateNickname wrote.
        if (isLogin) {
            // ログイン済みの場合はログアウトボタンを表示
            loginButton.setText(R.string.logout);
            loginButton.setTextColor(ContextCompat.getColorStateList(mAppContext,
                    R.color.secondary_action_button_text_selector));
            loginButton.setBackgroundResource(R.drawable.negative_action_button_selector);
            headerSectionLabel.setText(R.string.settings_login_section_label);
        } else {
            loginButton.setText(R.string.login);
            loginButton.setTextColor(ContextCompat.getColorStateList(mAppContext,
                    R.color.primary_action_button_text_selector));
            loginButton.setBackgroundResource(R.drawable.primary_action_button_selector);
            headerSectionLabel.setText(R.string.settings_logout_section_label);
            mNickname.setText(R.string.settings_logout_label);
        }

    }

    /**
     * Runs off the main thread and fetches the nickname through SimpleUserInfoClient.get(1). On
     * success, updateNickname also switches the button to the logout look. Auth failures and other
     * client or Retrofit errors are handled the same way, falling back to the login look.
     */
    @Background
    void getNickname() {
        try {
            SimpleUserInfoClient client = new SimpleUserInfoClient(getActivity());
            updateNickname(client.get(1).nickName);

        } catch (JalanRestClient.InvalidAuthException e) {
            updateLoginButtonText(false);
        } catch (JalanRestClient.JalanRestClientException | RetrofitError e) {
            updateLoginButtonText(false);
        }
    }

    /**
     * Returns silently, with no feedback, if the fragment is detached or there is no network.
     * Otherwise each step runs in order on this thread: show the dialog, LogoutClient.logout(),
     * clear the saved cap id, flag the logout as intentional and send the log. Only then are the
     * dialog hidden and the button reset, so the dialog stays up for the whole blocking call.
     */
    @Background
    void startLogoutAuth() {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (!ApplicationUtil.isNetworkConnected(mAppContext)) {
            return;
        }
        showLogoutProgress();
        LogoutClient logoutClient = new LogoutClient(activity);
        logoutClient.logout();
        SharedPreferencesUtils.saveCapId(mAppContext, null);
        SharedPreferencesUtils.saveIsIntentionalLogout(activity, true);

        RidLog.sendLogoutLog();
        hideProgress();
        updateLoginButtonText(false);
    }

    @UiThread
    void showLogoutProgress() {
        mProgressDialog.setMessage("ログアウト中...");
        mProgressDialog.show();
    }

    @UiThread
    void hideProgress() {
        mProgressDialog.dismiss();
    }

    /**
     * The getActivity check matters because getString on a detached fragment throws, and this runs
     * after background work that may outlive the screen.
     */
    @UiThread
    void updateNickname(String nickname) {
        if (getActivity() == null) {
            return;
        }
        mNickname.setText(nickname + getString(R.string.mypage_nickname_suffix));
        updateLoginButtonText(true);
    }

    private void goAppInformation() {
        Intent intent = new Intent(getActivity(), AboutActivity.class);
        startActivity(intent);
    }

    private void goQuestions() {
        if (getActivity() == null) {
            return;
        }
        // Opens the help page in whatever app handles ACTION_VIEW for that URI.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://help.example/"));
        startActivity(intent);
    }

    /**
     * If logged in, the logout look is applied only when the nickname arrives; otherwise the
     * logged-out look is applied now, which autoLoginCheck has already done once.
     */
    private void getSettingsInfo() {
        if (autoLoginCheck()) {
            // ログインしている場合
            getNickname();
        } else {
            mLogoutMode = true;
            updateLoginButtonText(false);
        }
    }
}
