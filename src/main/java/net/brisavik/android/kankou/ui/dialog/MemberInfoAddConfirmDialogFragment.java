/*
 * Shows a themed confirmation dialog with a fixed member-only message, and on OK opens a web
 * address through a view intent and then dismisses itself. The address travels through the
 * fragment arguments from newInstance to onCreateDialog, so the dialog still has it when Android
 * recreates the fragment.
 */
package net.brisavik.android.kankou.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.ui.BetterDialogFragment;
import net.brisavik.android.kankou.util.AlertDialogUtils;

public final class MemberInfoAddConfirmDialogFragment extends BetterDialogFragment {

    private static final String RESERVATION_URL_KEY = "reservation_url";

    /**
     * The address may be null. It is kept in the arguments bundle rather than in a field, and a
     * null value later selects the fixed fallback address when OK is tapped.
     */
    public static MemberInfoAddConfirmDialogFragment newInstance(String reservation_url) {
        final MemberInfoAddConfirmDialogFragment fragment = new MemberInfoAddConfirmDialogFragment();
        final Bundle args = new Bundle();
        args.putString(RESERVATION_URL_KEY, reservation_url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle bundle = getArguments();

        final AlertDialog.Builder builder = AlertDialogUtils.getThemeDialog(getActivity());
        builder.setMessage(getString(R.string.error_cap_only_member));

        // The address is read once here and captured by the OK listener below, so the click uses
        // the value the dialog was built with.
        final String urlStr = bundle.getString(RESERVATION_URL_KEY);

        builder.setPositiveButton(getString(R.string.dialog_ok_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Uri uri;

                // URL未指定の場合は固定のログイン遷移先を開く
                if (urlStr != null) {
                    uri = Uri.parse(urlStr);
                } else {
                    uri = Uri.parse("https://www.travel.example/ji/pc/jit6001LoginBack.do?TEMP1=&TEMP4=LEVEL_K&TEMP5=https://www.travel.example/");
                }

                // ACTION_VIEW with a web Uri lets the system choose a browser or another handler.
                // If no activity can handle it, startActivity throws ActivityNotFoundException.
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                dismiss();
            }
        });
        // Cancel only closes the dialog and opens nothing.
        builder.setNegativeButton(getString(R.string.dialog_cancel_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dismiss();
            }
        });

        return builder.create();
    }
}
