/*
 * Shows a themed alert dialog whose title and message are string resource ids stored in the
 * arguments. Listeners set on the instance handle the OK and cancel buttons.
 */
package net.brisavik.android.kankou.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.util.AlertDialogUtils;

/**
 * OKボタン、キャンセルボタンを押した時に、それぞれのリスナーが呼ばれる
 */
public class OkCancelDialogFragment extends DialogFragment {

	/**
	 * Read only in onCreateDialog, so both listeners must be set before the dialog is created. A
	 * null listener leaves the button to simply close the dialog.
	 */
	private DialogInterface.OnClickListener okClickListener = null;
	private DialogInterface.OnClickListener cancelClickListener = null;
	
	/**
	 * @param title タイトルのID(@string指定)
	 * @param message メッセージのID(@string指定)
	 */
	public static OkCancelDialogFragment newInstance(int title, int message) {
		OkCancelDialogFragment frag = new OkCancelDialogFragment();
		Bundle args = new Bundle();
		args.putInt("title", title);
		args.putInt("message", message);
		frag.setArguments(args);
		return frag;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Both values are resource ids; newInstance stores them under these keys.
		int title = getArguments().getInt("title");
		int message = getArguments().getInt("message");
		// Button labels come from fixed resources, not from the arguments.
		AlertDialog.Builder builder = AlertDialogUtils.getThemeDialog(getActivity());
		builder.setTitle(title)
				.setMessage(message)
				.setPositiveButton(R.string.spot_event_detail_advertise_dialog_ok, okClickListener)
				.setNegativeButton(R.string.spot_event_detail_advertise_dialog_cancel, cancelClickListener);
		return builder.create();
	}

	/**
	 * OKボタン押下時のリスナーを扱うイベント
	 */
	public void setOnOkClickListener(DialogInterface.OnClickListener okClickListener) {
		this.okClickListener = okClickListener;
	}
	
	/**
	 * キャンセルボタン押下時のリスナーを扱うイベント
	 */
	public void setOnCancelClickListener(DialogInterface.OnClickListener cancelClickListener) {
		this.cancelClickListener = cancelClickListener;
	}
}
