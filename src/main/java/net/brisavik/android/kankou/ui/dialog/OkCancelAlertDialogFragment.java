/*
 * Shows a themed OK/Cancel alert whose message comes from either a string resource id or a literal
 * string, and reports the user's choice to a listener. If a target fragment is set, it receives
 * the result with the target request code. Otherwise the hosting activity receives it with the
 * request code stored in the arguments. The Cancel button and a system cancel both go through
 * onCancel, so listeners receive cancels through a single path.
 */
package net.brisavik.android.kankou.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import net.brisavik.android.kankou.ui.BetterDialogFragment;
import net.brisavik.android.kankou.util.AlertDialogUtils;

public final class OkCancelAlertDialogFragment extends BetterDialogFragment {

    /**
     * Implemented by the target fragment or the activity. The requestCode lets one listener tell
     * apart several dialogs that report to it.
     */
    public interface OkCancelAlertDialogFragmentListener {
        public void onPositiveClick(int requestCode);
        public void onCancel(int requestCode);
    }

    /**
     * This key is absent when a factory without a request code is used, and onCreateDialog then
     * falls back to 0.
     */
    private static final String REQUEST_CODE = "request_code";

    private static final String MESSAGE_ID_KEY = "message_id";
    private static final String MESSAGE_KEY = "message";

    /**
     * Filled in onCreateDialog from the arguments. It is used only when reporting to the activity;
     * the target-fragment path uses getTargetRequestCode instead.
     */
    private int mRequestCode;

    public static OkCancelAlertDialogFragment newInstance(int messageId) {
        final OkCancelAlertDialogFragment fragment = new OkCancelAlertDialogFragment();
        final Bundle args = new Bundle();
        args.putInt(MESSAGE_ID_KEY, messageId);
        fragment.setArguments(args);
        return fragment;
    }

    public static OkCancelAlertDialogFragment newInstance(String message) {
        final OkCancelAlertDialogFragment fragment = new OkCancelAlertDialogFragment();
        final Bundle args = new Bundle();
        args.putString(MESSAGE_KEY, message);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Prefers the literal message and falls back to the resource id when the message is null or
     * empty. For example, ("", id) stores only the id, while ("Hi", id) stores only "Hi". Only one
     * key is ever set, so the containsKey check in onCreateDialog picks the intended source.
     */
    public static OkCancelAlertDialogFragment newInstance(String message, int messageId) {
        final OkCancelAlertDialogFragment fragment = new OkCancelAlertDialogFragment();
        final Bundle args = new Bundle();
        if (TextUtils.isEmpty(message)) {
            args.putInt(MESSAGE_ID_KEY, messageId);
        } else {
            args.putString(MESSAGE_KEY, message);
        }
        fragment.setArguments(args);
        return fragment;
    }

    public static OkCancelAlertDialogFragment newInstance(int requestCode, int messageId) {
        final OkCancelAlertDialogFragment fragment = new OkCancelAlertDialogFragment();
        final Bundle args = new Bundle();
        args.putInt(REQUEST_CODE, requestCode);
        args.putInt(MESSAGE_ID_KEY, messageId);
        fragment.setArguments(args);
        return fragment;
    }

    public static OkCancelAlertDialogFragment newInstance(int requestCode, String message) {
        final OkCancelAlertDialogFragment fragment = new OkCancelAlertDialogFragment();
        final Bundle args = new Bundle();
        args.putInt(REQUEST_CODE, requestCode);
        args.putString(MESSAGE_KEY, message);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Applies the same text-or-id choice as the two-argument version and also stores the request
     * code for the activity path.
     */
    public static OkCancelAlertDialogFragment newInstance(int requestCode, String message, int messageId) {
        final OkCancelAlertDialogFragment fragment = new OkCancelAlertDialogFragment();
        final Bundle args = new Bundle();
        args.putInt(REQUEST_CODE, requestCode);
        if (TextUtils.isEmpty(message)) {
            args.putInt(MESSAGE_ID_KEY, messageId);
        } else {
            args.putString(MESSAGE_KEY, message);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle bundle = getArguments();

        final AlertDialog.Builder builder = AlertDialogUtils.getThemeDialog(getActivity());
        // The id key wins whenever it is present. If neither key exists, getString returns null
        // and that null is passed to setMessage.
        if (bundle.containsKey(MESSAGE_ID_KEY)) {
            builder.setMessage(bundle.getInt(MESSAGE_ID_KEY));
        } else {
            builder.setMessage(bundle.getString(MESSAGE_KEY));
        }

        // Defaults to 0 when the dialog was created without a request code.
        mRequestCode = bundle.getInt(REQUEST_CODE, 0);

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // A target fragment takes priority over the activity. If a target is set but does
                // not implement the listener, the activity is not tried and nothing is notified.
                final Fragment targetFragment = getTargetFragment();
                if (targetFragment != null) {
                    if (targetFragment instanceof OkCancelAlertDialogFragmentListener) {
                        ((OkCancelAlertDialogFragmentListener) targetFragment)
                                .onPositiveClick(getTargetRequestCode());
                    }
                } else {
                    final FragmentActivity activity = getActivity();
                    if (activity != null && activity instanceof OkCancelAlertDialogFragmentListener) {
                        ((OkCancelAlertDialogFragmentListener) activity).onPositiveClick(mRequestCode);
                    }
                }
            }
        });

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Routes the Cancel button through the same onCancel used for back press, so
                // listeners handle a single cancel callback.
                onCancel(dialogInterface);
            }
        });

        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        final Fragment targetFragment = getTargetFragment();
        if (targetFragment != null) {
            if (targetFragment instanceof OkCancelAlertDialogFragmentListener) {
                ((OkCancelAlertDialogFragmentListener) targetFragment).onCancel(getTargetRequestCode());
            }
        } else {
            final FragmentActivity activity = getActivity();
            if (activity != null && activity instanceof OkCancelAlertDialogFragmentListener) {
                ((OkCancelAlertDialogFragmentListener) activity).onCancel(mRequestCode);
            }
        }

        super.onDismiss(dialog);
    }
}
