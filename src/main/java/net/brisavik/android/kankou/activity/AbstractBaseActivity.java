/*
 * Base activity that ties the analytics lifecycle collection in Config to resume and pause,
 * ignores key events once instance state has been saved, and runs the shared login flow. goLogin
 * stores the request code and an optional fragment, tracks the login page, may show the
 * expired-token toast, and then starts the login screen for a result. onActivityResult matches the
 * stored code, saves a hashed ID on success, and hands the result to the fragment. If no fragment
 * is waiting and the login was cancelled, it finishes the activity instead. Both stored fields are
 * cleared after any result.
 */
package net.brisavik.android.kankou.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

import com.adobe.mobile.Config;

import jp.evvetro.android.PPSettingsManager;

import net.brisavik.android.auth.JalanAuth;
import net.brisavik.android.kankou.DebugLog;
import net.brisavik.android.kankou.JalanKankouApplication;
import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.analytics.SiteCatalyst;
import net.brisavik.android.kankou.analytics.SiteCatalystPage;
import net.brisavik.android.kankou.util.CommonUtils;
import net.brisavik.android.kankou.util.LoginHelper;
import net.brisavik.android.kankou.util.SharedPreferencesUtils;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;

import calvizo.core.util.ToastUtil;
import calvizo.rid.log.RidLog;

/**
 * Activityの基底となるクラス。追跡・ログイン共通処理。
 */
@EActivity
public abstract class AbstractBaseActivity extends AppCompatActivity {
    private static final String TAG = "AbstractBaseActivity";

    /** ログインIntent REQUEST_CODE */
    public static final int REQUEST_LOGIN = 999;
    /** ログインIntent REQUEST_CODEキー */
    private int mLoginRequestCode = Integer.MIN_VALUE;

    /**
     * True from onSaveInstanceState until the next onResume; while it is set, onKeyDown and
     * onKeyUp return false without passing the event to super.
     */
    boolean isSavedInstance = false;

    /** ログイン結果を返されるFragment */
    Fragment mCallFragment = null;


    @Override
    protected void onResume() {
        super.onResume();
        isSavedInstance = false;
        // Paired with pauseCollectingLifecycleData in onPause, so data is collected only while the
        // activity is in the foreground.
        Config.collectLifecycleData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        isSavedInstance = true;
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Config.pauseCollectingLifecycleData();        
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (isSavedInstance) {
            return false;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (isSavedInstance) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result carrying the code that goLogin stored counts as a login; with no login
        // pending the field holds Integer.MIN_VALUE.
        if (requestCode == mLoginRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                // ログイン成功時の処理
                afterLogin(data);
            }

            // 呼び出し元Fragmentにログイン結果を返す
            if (mCallFragment != null) {
                // The fragment gets the result whatever the result code, cancel included, and the
                // activity stays open.
                mCallFragment.onActivityResult(requestCode, resultCode, data);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // 呼び出し元Fragment/Activityを閉じる場合
                finish();
            }
        }
        // 他のIntentの処理を阻害しないように clear
        mLoginRequestCode = Integer.MIN_VALUE;
        // Both fields are reset for every result, not only login results, so a later unrelated
        // result is never taken for a login.
        mCallFragment = null;
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * ログイン処理を実行（ 呼び出し元Fragmentなし ）
     */
    public void goLogin() {
        // 呼び出し元Activityでは 代表値 + null 固定
        goLogin(REQUEST_LOGIN, null);
    }

    /**
     * ログイン処理を実行
     *
     * @param requestCode 判別用のID
     * @param fragment 結果を返すFragment
     */
    @UiThread
    public void goLogin(int requestCode, Fragment fragment) {
        // Saved for onActivityResult; a second call before the result arrives replaces both
        // values.
        mLoginRequestCode = requestCode;
        mCallFragment = fragment;

        JalanKankouApplication.trackPageView("/login");
        SiteCatalyst sc = new SiteCatalyst(this, SiteCatalystPage.LOGIN);
        sc.trackState();
        // Runs before the login screen is started, so the toast is shown on the way into login.
        showLoginForcedRelease();
        startActivityForResult(new LoginHelper().createIntent(this), requestCode);
    }

    /**
     * 認証成功時のコールバック処理
     */
    private void afterLogin(Intent data) {
        // The login ID is built only when extras exist; a missing part is concatenated as the text
        // null, e.g. id "taro" with no domain gives "taro@null".
        if (data != null && data.getExtras() != null) {
            String loginId = data.getStringExtra("EMAIL_ID") + "@" + data.getStringExtra("EMAIL_DOMAIN");
            DebugLog.i(TAG, "Login ID: " + loginId);
            // RID
            RidLog.sendLoginLogWithRID(loginId);
        }

        // CAP_ID(暗号化したもの)をSharedPreferencesに保存する
        String cap_id = JalanAuth.getCapId(this);

        DebugLog.i(TAG, "Login CAP_ID: " + cap_id);

        // A null ID leaves the stored values untouched; otherwise the hash is saved, and its first
        // 16 characters become the custom ID, which needs the 32-character hash described here.
        if (cap_id != null) {
            // MD5で32文字列(半角英数のみの文字列)に変換
            cap_id = CommonUtils.convertMD5(cap_id);
            SharedPreferencesUtils.saveCapId(this, cap_id);
            // プロファイルパスポートSDK cuid セット
            PPSettingsManager.setCustomId(this, cap_id.substring(0, 16));
        }
    }

    /**
     * ログイン遷移時の強制ログイン解除
     */
    @UiThread
    public void showLoginForcedRelease() {
        final Context context = getApplicationContext();
        // The flag is set right after the toast, so repeated goLogin calls show it only once until
        // the flag is false again.
        if (!SharedPreferencesUtils.getIsIntentionalLogout(context)) {
            // 意図的なログアウトでなければ、トークン期限切れによる強制ログアウトのトーストを表示する
            ToastUtil.showToast(context, R.string.error_access_token);
            SharedPreferencesUtils.saveIsIntentionalLogout(context, true);
        }
    }
}
