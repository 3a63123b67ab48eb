package calvizo.core.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

/**
 * ダイアログを作る。
 */
public final class DialogUtil {

    private DialogUtil() {
    }

    /**
     * OK とキャンセルのボタンを持つ確認ダイアログを作る（表示は呼び出し側）。
     */
    public static Dialog createConfirmDialog(Activity activity, int message, int title,
            DialogInterface.OnClickListener okListener,
            DialogInterface.OnClickListener cancelListener) {
        return new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, okListener)
                .setNegativeButton(android.R.string.cancel, cancelListener)
                .create();
    }
}
