/*
 * Defines the contract between the add-account activity and its presenter, along with the Intent
 * extra keys and the saved-state key they share.
 */
package jp.co.prilelor.ridsso.view.addaccount;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
/*package*/ interface RSOAddAccountView {

    /**
     * The four extra keys are filled by the activity's createIntent.
     */
    String EXTRA_SSO_CLIENT_PARAM = "ssoClientParam";
    String EXTRA_ONE_TIME_TOKEN = "oneTimeToken";
    String EXTRA_BASE_AUTHZ_REQUEST_URI_STRING = "baseAuthZRequestUriString";
    String EXTRA_AUTHENTICATOR_RESPONSE = "authenticatorResponse";
    String INSTANCE_STATE_VALIDATE_ONE_TIME_TOKEN = "validateOneTimeToken";

    @NonNull Context getApplicationContextFromView();

    void createView();

    void destroyView();

    void showProgress();

    void hideProgress();

    /**
     * Both load methods take a full URI string that the view opens as given.
     */
    void startAuthZRequest(@NonNull String uriString);

    void startAuthZResponse(@NonNull String uriString);

    @NonNull Activity getActivity();
}
