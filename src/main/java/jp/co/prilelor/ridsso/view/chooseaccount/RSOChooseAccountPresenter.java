/*
 * Decides the outcome of the account-choice screen and turns it into an activity result. onCreate
 * reads the client parameters, account list, description and selection, either from saved state or
 * from the launching Intent. An empty list ends with an error and a single account is returned at
 * once; longer lists are shown with any restored selection. A success result carries loginParam,
 * authAccount and accountType. A cancel result carries loginParam, error_code and error_message.
 * Both finish through destroyView, and after onDestroy clears the view, both become no-ops.
 */
package jp.co.prilelor.ridsso.view.chooseaccount;

import android.accounts.Account;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;

import jp.co.prilelor.ridsso.RIDSSO;
import jp.co.prilelor.ridsso.RSOClientParam;
import jp.co.prilelor.ridsso.internal.Logger;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
/*package*/ class RSOChooseAccountPresenter {
    private static final String TAG = RSOChooseAccountPresenter.class.getSimpleName();
    private static final String LOG_PREFIX = "[ChooseAccount] ";

    @Nullable
    private RSOClientParam clientParam;
    @Nullable
    private ArrayList<Account> accountList;
    @Nullable
    private String overrideDescription;
    @Nullable
    private Account selectedAccount;
    private RSOChooseAccountView view;

    /**
     * Saved state takes priority over the Intent, so a recreated screen keeps the user's selection
     * instead of starting fresh.
     */
    void onCreate(@NonNull RSOChooseAccountView v, @Nullable Bundle savedInstanceState) {
        this.view = v;
        final Intent intent = view.getActivity().getIntent();

        if (savedInstanceState != null) {
            this.clientParam = savedInstanceState.getParcelable(
                    RSOChooseAccountView.KEY_INSTANCE_STATE_CLIENT_PARAM);
            this.accountList = savedInstanceState.getParcelableArrayList(
                    RSOChooseAccountView.KEY_INSTANCE_STATE_ACCOUNT_LIST);
            this.overrideDescription = savedInstanceState.getString(
                    RSOChooseAccountView.KEY_INSTANCE_STATE_OVERRIDE_DESCRIPTION);
            this.selectedAccount = savedInstanceState.getParcelable(
                    RSOChooseAccountView.KEY_INSTANCE_STATE_SELECTED_ACCOUNT);

        } else {
            this.clientParam = intent.getParcelableExtra(RSOChooseAccountView.KEY_EXTRA_CLIENT_PARAM);
            this.accountList = intent.getParcelableArrayListExtra(RSOChooseAccountView.KEY_EXTRA_ACCOUNT_LIST);
            this.overrideDescription = intent.getStringExtra(RSOChooseAccountView.KEY_EXTRA_OVERRIDE_DESCRIPTION);
            this.selectedAccount = null;
        }

        // A null or empty list ends with a cancel result. Exactly one account needs no choice and
        // is returned without showing the list.
        if (this.accountList == null ||
                this.accountList.size() == 0) {
            // 106: account list is empty
            finishCancel(RIDSSO.Result.Error.Code.EMPTY_ACCOUNT_LIST,
                    "account list is empty.");
            return;

        } else if (this.accountList.size() == 1) {
            final Account account = this.accountList.get(0);
            finishSuccess(account.name, account.type);
            return;
        }

        final int selectedItem;
        if (selectedAccount == null) {
            selectedItem = RSOChooseAccountView.SELECTED_ITEM_NONE;

        } else {
            // Matches by name only. If the saved account is no longer in the list, index stays
            // SELECTED_ITEM_NONE.
            int index = RSOChooseAccountView.SELECTED_ITEM_NONE;
            // For example, a saved account named "b" in the list [a, b, c] gives index 1, and that
            // row is shown checked.
            for (int i = 0; i < this.accountList.size(); i++) {
                final Account a = this.accountList.get(i);
                if (a.name.equals(selectedAccount.name)) {
                    index = i;
                    break;
                }
            }
            selectedItem = index;
        }
        this.view.createView(this.accountList, selectedItem, this.overrideDescription);
    }

    void onDestroy() {
        this.view = null;
    }

    void onSaveInstanceState(Bundle outState) {
        if (outState == null) {
            outState = new Bundle();
        }

        // Saves the same four values that onCreate restores, under the matching instance-state
        // keys.
        outState.putParcelable(
                RSOChooseAccountView.KEY_INSTANCE_STATE_CLIENT_PARAM,
                this.clientParam);
        outState.putParcelableArrayList(
                RSOChooseAccountView.KEY_INSTANCE_STATE_ACCOUNT_LIST,
                this.accountList);
        outState.putString(
                RSOChooseAccountView.KEY_INSTANCE_STATE_OVERRIDE_DESCRIPTION,
                this.overrideDescription);
        outState.putParcelable(
                RSOChooseAccountView.KEY_INSTANCE_STATE_SELECTED_ACCOUNT,
                this.selectedAccount);
    }

    void onBackPressed() {
        // 100: cancelled by the user
        finishCancel(RIDSSO.Result.Error.Code.OPERATION_CANCELED, "Cancel choose an account.");
    }

    /**
     * Does nothing until onItemClick has recorded a selection.
     */
    void onClickPositiveButton() {
        if (selectedAccount != null) {
            finishSuccess(selectedAccount.name, selectedAccount.type);
        }
    }

    void onClickNegativeButton() {
        // Reuses the back path: the activity's onBackPressed calls this presenter's onBackPressed,
        // which produces the OPERATION_CANCELED result.
        view.getActivity().onBackPressed();
    }

    void onItemClick(int position) {
        // Positions at or past the end of the list are ignored, so a stale click cannot select an
        // account that is no longer there.
        if (accountList == null ||
                accountList.size() <= position) {
            return;
        }

        this.selectedAccount = accountList.get(position);
    }

    private boolean isViewNull() {
        if (view == null) {
            Logger.d(TAG, LOG_PREFIX + "view is null.");
            return true;
        }
        return false;
    }

    private void finishSuccess(@NonNull String accountName, @NonNull String accountType) {
        Logger.d(TAG, LOG_PREFIX + "finishSuccess. account name:" + accountName + " type:" + accountType);
        // After onDestroy the view is null, so a late call neither sets a result nor finishes
        // anything.
        if (isViewNull()) {
            return;
        }
        final Bundle data = new Bundle();
        data.putParcelable("loginParam", clientParam);
        data.putString("authAccount", accountName);
        data.putString("accountType", accountType);
        Intent intent = new Intent().putExtras(data);
        this.view.getActivity().setResult(RSOChooseAccountActivity.RESULT_OK, intent);
        this.view.destroyView();
    }

    private void finishCancel(int errCode, @NonNull String errMsg) {
        Logger.d(TAG, LOG_PREFIX + "finishCancel. code:"
                + RIDSSO.Result.Error.Code.toStringFromCode(errCode) + " msg:" + errMsg);
        if (isViewNull()) {
            return;
        }
        // The message is prefixed for the caller. For example, "account list is empty." becomes
        // "[ChooseAccount] account list is empty.".
        errMsg = LOG_PREFIX + errMsg;
        final Bundle data = new Bundle();
        data.putParcelable("loginParam", clientParam);
        data.putInt("error_code", errCode);
        data.putString("error_message", errMsg);
        Intent intent = new Intent().putExtras(data);
        this.view.getActivity().setResult(RSOChooseAccountActivity.RESULT_CANCELED, intent);
        this.view.destroyView();
    }
}
