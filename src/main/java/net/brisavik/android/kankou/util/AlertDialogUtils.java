package net.brisavik.android.kankou.util;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Builds the app's alert dialogs with one theme.
 */
public final class AlertDialogUtils {

    private AlertDialogUtils() {
    }

    public static AlertDialog.Builder getThemeDialog(Context context) {
        return new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
    }
}
