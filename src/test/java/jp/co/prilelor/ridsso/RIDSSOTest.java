package jp.co.prilelor.ridsso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import jp.co.prilelor.ridsso.account.RSOAccountProperties;
import jp.co.prilelor.ridsso.view.chooseaccount.RSOChooseAccountActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RIDSSOTest {

    static RSOConfig initialize() {
        RSOConfig config = RSOConfig.builder().setClientId("client").setSSOFrontUri("https://front.test/").build();
        RIDSSO.initialize(config);
        return config;
    }

    @Test
    public void initializeStoresTheConfigThatLoginStartChecksUse() {
        RSOConfig config = initialize();
        assertSame(config, RIDSSO.getConfig());
        assertTrue(RIDSSO.checkSSOLoginStart(Uri.parse("https://front.test/member/OIDCLogin/?client_id=client")));
        assertFalse(RIDSSO.checkSSOLoginStart(Uri.parse("https://front.test/member/other/")));
        assertFalse(RIDSSO.checkSSOLoginStart(Uri.parse("https://other.test/member/OIDCLogin/")));
    }

    @Test
    public void stateAndNonceAreFreshBase64UrlValues() {
        String state = RIDSSO.factoryState();
        assertTrue(state.matches("[A-Za-z0-9_-]{11}"));
        assertNotEquals(state, RIDSSO.factoryState());
        assertTrue(RIDSSO.factoryNonce().matches("[A-Za-z0-9_-]{11}"));
    }

    @Test
    public void accountsAreListedOnlyWithTheNeededPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(AccountManager.get(app)).addAccount(new Account("user@test", RSOAccountProperties.ACCOUNT_TYPE));
        assertFalse(RIDSSO.hasAccounts(app));
        assertEquals(0, RIDSSO.getAccounts(app).length);

        shadowOf(app).grantPermissions(RSOPermissions.NEEDS_PERMISSION);
        assertTrue(RIDSSO.checkNeedsPermission(app));
        assertTrue(RIDSSO.hasAccounts(app));
        assertEquals("user@test", RIDSSO.getAccounts(app)[0].name);
    }

    @Test
    public void chooseAccountAnswersTheChosenAccountOrTheCancelCode() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(RSOPermissions.NEEDS_PERMISSION);
        shadowOf(AccountManager.get(app)).addAccount(new Account("a@test", RSOAccountProperties.ACCOUNT_TYPE));
        shadowOf(AccountManager.get(app)).addAccount(new Account("b@test", RSOAccountProperties.ACCOUNT_TYPE));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        RIDSSO.chooseAccount(host, null, "Log in to the test app");
        Intent started = shadowOf(host).getNextStartedActivity();
        ActivityController<RSOChooseAccountActivity> chooser =
                Robolectric.buildActivity(RSOChooseAccountActivity.class, started).setup();
        RSOChooseAccountActivity activity = chooser.get();
        assertEquals("Log in to the test app", ((TextView) activity.findViewById(
                R.id.ridsso_choose_account_override_description_text)).getText().toString());
        shadowOf((android.widget.ListView) activity.findViewById(R.id.ridsso_choose_account_list))
                .performItemClick(1);
        activity.findViewById(R.id.ridsso_choose_account_positive_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("b@test", result.getStringExtra(RIDSSO.Result.Success.EXTRA_KEY_ACCOUNT_NAME));
        assertEquals(RSOAccountProperties.ACCOUNT_TYPE, result.getStringExtra(RIDSSO.Result.Success.EXTRA_KEY_ACCOUNT_TYPE));

        RSOChooseAccountActivity cancelled = Robolectric.buildActivity(RSOChooseAccountActivity.class, started).setup().get();
        ((Button) cancelled.findViewById(R.id.ridsso_choose_account_negative_button)).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
        assertEquals(RIDSSO.Result.Error.Code.OPERATION_CANCELED, shadowOf(cancelled).getResultIntent()
                .getIntExtra(RIDSSO.Result.Error.EXTRA_KEY_ERROR_CODE, 0));
    }
}
