/*
 * Shows a themed "network not available" alert. When the fragment is built with the finish flag,
 * it also closes the hosting activity after the user taps OK or cancels the dialog. Both exit
 * paths go through finishIfNeeded, which reads the flag back from the arguments.
 */
package net.brisavik.android.kankou.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.ui.BetterDialogFragment;
import net.brisavik.android.kankou.util.AlertDialogUtils;

public final class NetworkNotAvailableAlertDialogFragment extends BetterDialogFragment {

    private static final String KEY_IS_WITH_FINISH = "is_with_finish";

    /**
     * Defaults the flag to false, so the alert closes itself and the activity stays open.
     */
    public static NetworkNotAvailableAlertDialogFragment newInstance() {
        return newInstance(false);
    }

    public static NetworkNotAvailableAlertDialogFragment newInstance(boolean isWithFinish) {
        final NetworkNotAvailableAlertDialogFragment fragment = new NetworkNotAvailableAlertDialogFragment();
        final Bundle args = new Bundle();
        args.putBoolean(KEY_IS_WITH_FINISH, isWithFinish);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return AlertDialogUtils.getThemeDialog(getActivity())
                .setMessage(R.string.error_network_not_available)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishIfNeeded();
                    }
                })
                .create();
    }

    /**
     * Back press or a touch outside the dialog cancels it without passing through the OK listener,
     * so the activity is finished here as well.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        finishIfNeeded();
    }

    /**
     * The flag is read from the arguments on every call instead of being cached, so it survives
     * recreation. The null check skips finishing when the fragment is no longer attached to an
     * activity.
     */
    protected void finishIfNeeded() {
        boolean isWithFinish = getArguments().getBoolean(KEY_IS_WITH_FINISH);
        if (isWithFinish) {
            final FragmentActivity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }
    }
}
