/*
 * Dialog shown after a permission is refused, with a title and message given as string resource
 * ids. One button only closes the dialog. The other closes it and opens the system details screen
 * for this app, where permissions can be changed.
 */
package net.brisavik.android.kankou.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import net.brisavik.android.kankou.util.AlertDialogUtils;

public class PermissionDeniedDialogFragment extends DialogFragment {

	/**
	 * Title and message are string resource ids, read back in onCreateDialog.
	 */
	public static PermissionDeniedDialogFragment newInstance(int title, int message) {
		PermissionDeniedDialogFragment frag = new PermissionDeniedDialogFragment();
		Bundle args = new Bundle();
		args.putInt("title", title);
		args.putInt("message", message);
		frag.setArguments(args);
		return frag;
	}
	
	@Override
    public void show(FragmentManager manager, String tag) {
        // Commits with state loss allowed, so showing the dialog after the activity has saved its
        // state does not throw.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		int title = getArguments().getInt("title");
		int message = getArguments().getInt("message");
		AlertDialog.Builder builder = AlertDialogUtils.getThemeDialog(getActivity());
		builder.setTitle(title)
				.setMessage(message)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dismiss();
					}
				})			
				.setNegativeButton("アプリ設定へ", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Closes the dialog first, then leaves for the settings screen.
						dismiss();
						goApplicationSettings();
					}
				});	
		return builder.create();
	}
	
	private void goApplicationSettings() {
		Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		// A package URI for this app makes the settings screen open on this app's own details.
		intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
		startActivity(intent);
	}
}
