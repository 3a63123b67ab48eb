/*
 * Builds a one-button alert whose message and optional request code travel in the fragment
 * arguments, so they survive re-creation of the fragment. The static factories fill the arguments,
 * onCreateDialog reads them back to build the dialog, and onDismiss reports the close to a
 * listener. A target fragment that implements the listener is notified with the target request
 * code; only when there is none does a listening host activity get the request code from the
 * arguments.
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

/**
 * エラーダイアログを表示するフラグメント。
 */
public final class SimpleAlertDialogFragment extends BetterDialogFragment {

    /**
     * Argument keys; onCreateDialog checks MESSAGE_ID_KEY first, so if both keys were ever present
     * the resource ID would win.
     */
    private static final String MESSAGE_KEY = "message";
    private static final String MESSAGE_ID_KEY = "message_id";
    private static final String REQUEST_CODE = "request_code";

    /**
     * Activity へのコールバック時に渡すリクエストコード
     */
    private int mRequestCode;

    /**
     * メッセージを渡し、フラグメントのインスタンスを生成して返す。
     *
     * @param messageId メッセージ文言のリソースID
     * @return フラグメントのインスタンス
     */
    public static SimpleAlertDialogFragment newInstance(int messageId) {
        // Each factory builds a fresh arguments bundle; any key not set here reads back as absent,
        // and REQUEST_CODE then defaults to 0.
        final SimpleAlertDialogFragment dialog = new SimpleAlertDialogFragment();
        final Bundle args = new Bundle();
        args.putInt(MESSAGE_ID_KEY, messageId);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * メッセージを渡し、フラグメントのインスタンスを生成して返す。
     *
     * @param message メッセージ文言
     * @return フラグメントのインスタンス
     */
    public static SimpleAlertDialogFragment newInstance(String message) {
        final SimpleAlertDialogFragment dialog = new SimpleAlertDialogFragment();
        final Bundle args = new Bundle();
        args.putString(MESSAGE_KEY, message);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * メッセージを渡し、フラグメントのインスタンスを生成して返す。
     *
     * @param message   メッセージ文言
     * @param messageId メッセージ文言のリソースID
     * @return フラグメントのインスタンス
     */
    public static SimpleAlertDialogFragment newInstance(String message, int messageId) {
        final SimpleAlertDialogFragment dialog = new SimpleAlertDialogFragment();
        final Bundle args = new Bundle();
        // TextUtils.isEmpty is true for both null and "", so newInstance(null, R.string.x) or
        // newInstance("", R.string.x) shows the resource text, while any non-empty string is
        // stored instead of the ID.
        if (TextUtils.isEmpty(message)) {
            args.putInt(MESSAGE_ID_KEY, messageId);
        } else {
            args.putString(MESSAGE_KEY, message);
        }
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * リクエストコードとメッセージを渡し、フラグメントのインスタンスを生成して返す。
     *
     * @param requestCode リクエストコード
     * @param messageId   メッセージ文言のリソースID
     * @return フラグメントのインスタンス
     */
    public static SimpleAlertDialogFragment newInstance(int requestCode, int messageId) {
        final SimpleAlertDialogFragment dialog = new SimpleAlertDialogFragment();
        final Bundle args = new Bundle();
        // Only the factories taking a request code store one; it reaches a listening activity,
        // while a target fragment gets its own target request code.
        args.putInt(REQUEST_CODE, requestCode);
        args.putInt(MESSAGE_ID_KEY, messageId);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * リクエストコードとメッセージを渡し、フラグメントのインスタンスを生成して返す。
     *
     * @param requestCode リクエストコード
     * @param message     メッセージ文言
     * @return フラグメントのインスタンス
     */
    public static SimpleAlertDialogFragment newInstance(int requestCode, String message) {
        final SimpleAlertDialogFragment dialog = new SimpleAlertDialogFragment();
        final Bundle args = new Bundle();
        args.putInt(REQUEST_CODE, requestCode);
        args.putString(MESSAGE_KEY, message);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * リクエストコードとメッセージを渡し、フラグメントのインスタンスを生成して返す。
     *
     * @param requestCode リクエストコード
     * @param message     メッセージ文言
     * @param messageId   メッセージ文言のリソースID
     * @return フラグメントのインスタンス
     */
    public static SimpleAlertDialogFragment newInstance(int requestCode, String message, int messageId) {
        final SimpleAlertDialogFragment dialog = new SimpleAlertDialogFragment();
        final Bundle args = new Bundle();
        args.putInt(REQUEST_CODE, requestCode);
        // Same choice as the two-argument form: newInstance(3, "", R.string.x) stores 3 and the
        // ID, shows the resource text and reports 3 to a listening activity on dismiss.
        if (TextUtils.isEmpty(message)) {
            args.putInt(MESSAGE_ID_KEY, messageId);
        } else {
            args.putString(MESSAGE_KEY, message);
        }
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Every factory sets arguments, so this is non-null when the fragment was made through one
        // of them.
        final Bundle args = getArguments();
        final AlertDialog.Builder builder = AlertDialogUtils.getThemeDialog(getActivity());
        if (args.containsKey(MESSAGE_ID_KEY)) {
            builder.setMessage(args.getInt(MESSAGE_ID_KEY));
        } else {
            builder.setMessage(args.getString(MESSAGE_KEY));
        }
        // Kept in a field because onDismiss needs it after the dialog is gone.
        mRequestCode = args.getInt(REQUEST_CODE, 0);

        // ダイアログを生成して返す
        return builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            // The handler does nothing; pressing OK closes the AlertDialog by default, which leads
            // to onDismiss.
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
            }
        }).create();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        // A target fragment exists only if the caller set one with setTargetFragment; when it is
        // absent or not a listener the host activity is tried, so at most one listener is
        // notified.
        final Fragment target = getTargetFragment();
        if (target instanceof SimpleAlertDialogFragmentListener) {
            ((SimpleAlertDialogFragmentListener) target).onDismiss(getTargetRequestCode());
        } else {
            final FragmentActivity activity = getActivity();
            if (activity instanceof SimpleAlertDialogFragmentListener) {
                ((SimpleAlertDialogFragmentListener) activity).onDismiss(mRequestCode);
            }
        }
        // The listener is notified before the base-class dismissal handling runs.
        super.onDismiss(dialog);
    }

    /**
     * ダイアログの消去を通知するリスナ用インターフェース
     */
    public interface SimpleAlertDialogFragmentListener {
        /**
         * ダイアログ消去時に呼び出されるイベントハンドラ
         *
         * @param requestCode リクエストコード
         */
        void onDismiss(int requestCode);
    }
}
