/*
 * Defines the contract between the account-choice activity and its presenter. It holds the Intent
 * extra keys, the saved-state keys and the marker for "no row selected". The extra keys and the
 * instance-state keys use the same strings, but they are read from different bundles: the
 * launching Intent and the saved state.
 */
package jp.co.prilelor.ridsso.view.chooseaccount;

import android.accounts.Account;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
/*package*/ interface RSOChooseAccountView {

    /**
     * Valid rows are 0 or greater, so -1 means no row is checked and the confirm button starts
     * disabled.
     */
    int SELECTED_ITEM_NONE = -1;

    String KEY_EXTRA_CLIENT_PARAM = "clientParam";
    String KEY_EXTRA_ACCOUNT_LIST = "accountList";
    String KEY_EXTRA_OVERRIDE_DESCRIPTION = "overrideDescription";

    String KEY_INSTANCE_STATE_CLIENT_PARAM = "clientParam";
    String KEY_INSTANCE_STATE_ACCOUNT_LIST = "accountList";
    String KEY_INSTANCE_STATE_OVERRIDE_DESCRIPTION = "overrideDescription";
    String KEY_INSTANCE_STATE_SELECTED_ACCOUNT = "selectedAccount";

    @NonNull Context getApplicationContextFromView();

    /**
     * selectedItem is either a row index into accountList or SELECTED_ITEM_NONE.
     */
    void createView(@NonNull List<Account> accountList,
                    int selectedItem,
                    @Nullable String overrideDescription);

    void destroyView();

    @NonNull Activity getActivity();
}
