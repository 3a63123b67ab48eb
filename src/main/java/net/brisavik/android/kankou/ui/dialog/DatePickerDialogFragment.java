package net.brisavik.android.kankou.ui.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;

import net.brisavik.android.kankou.R;

/**
 * A date picker whose host activity implements {@link DatePickerDialogFragmentListener}: "set"
 * hands on the picked date, "cancel" the date the picker shows, and "release" drops the date.
 */
public class DatePickerDialogFragment extends DialogFragment {

    private static final String KEY_CALENDAR = "calendar";

    public interface DatePickerDialogFragmentListener {
        void onDataSet(Calendar calendar);

        void onCancel(Calendar calendar);

        void onRelease();
    }

    public static DatePickerDialogFragment newInstance(Calendar calendar) {
        DatePickerDialogFragment fragment = new DatePickerDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_CALENDAR, calendar == null ? Calendar.getInstance() : calendar);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar cal = (Calendar) getArguments().getSerializable(KEY_CALENDAR);
        final DatePickerDialog dialog = new DatePickerDialog(getActivity(), null,
                cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.date_picker_set),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        DatePickerDialogFragmentListener l = getListener();
                        if (l != null) {
                            l.onDataSet(picked(dialog.getDatePicker()));
                        }
                    }
                });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.dialog_cancel_text),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        DatePickerDialogFragmentListener l = getListener();
                        if (l != null) {
                            l.onCancel(picked(dialog.getDatePicker()));
                        }
                    }
                });
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.date_picker_release),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        DatePickerDialogFragmentListener l = getListener();
                        if (l != null) {
                            l.onRelease();
                        }
                    }
                });
        return dialog;
    }

    private DatePickerDialogFragmentListener getListener() {
        return getActivity() instanceof DatePickerDialogFragmentListener
                ? (DatePickerDialogFragmentListener) getActivity() : null;
    }

    private static Calendar picked(DatePicker picker) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
        return cal;
    }
}
