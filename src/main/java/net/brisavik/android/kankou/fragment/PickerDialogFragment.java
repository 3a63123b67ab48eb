/*
 * A dialog with two date pickers and two time pickers for choosing a from/to range, reporting the
 * result to its target fragment. newInstance packs the layout, date list, starting values and an
 * optional validator into the arguments; onCreateDialog inflates the layout, wires the buttons,
 * and moves each picker to the entry matching its starting value. OK runs the validator on a copy
 * of the arguments holding the current selection, then either shows the returned message or calls
 * onPositiveClick and dismisses. The cancel button and any cancel of the dialog, such as back,
 * call onNegativeClick. The target fragment must implement OkCancelListener.
 */
package net.brisavik.android.kankou.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.util.AlertDialogUtils;
import net.brisavik.android.kankou.util.CommonUtils;
import net.brisavik.android.kankou.util.DatePickerUtil;
import net.brisavik.android.kankou.util.DateUtil;

public class PickerDialogFragment extends DialogFragment {

    /**
     * Argument keys; the validator receives a Bundle using the same keys, so it reads the
     * selection through them.
     */
    public static final String DIALOG_LAYOUT_ID_KEY = "layout_id";
    public static final String DIALOG_SELECT_FROM_DATE_KEY = "from_date";
    public static final String DIALOG_SELECT_TO_DATE_KEY = "to_date";
    public static final String DIALOG_SELECT_FROM_TIME_KEY = "from_time";
    public static final String DIALOG_SELECT_TO_TIME_KEY = "to_time";
    public static final String DIALOG_DATE_LIST_KEY = "date_list";
    public static final String DIALOG_VALIDATOR_KEY = "dialog_validator";

    private NumberPicker mFromDatePicker;
    private NumberPicker mToDatePicker;
    private NumberPicker mFromTimePicker;
    private NumberPicker mToTimePicker;
    private TextView mErrorMsgText;

    /**
     * Shared list behind both time pickers; position 0 is treated as no time chosen, and a time is
     * passed on only when a picker is past it.
     */
    private ArrayList<String> mTimeList = DatePickerUtil.createTimeList();
    private DialogValidator mValidator;

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Widens the window to the full screen width while the height still wraps the content.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Serializable so it can live in the arguments Bundle and survive recreation; onValidate
     * returns an error message, or null or empty to accept.
     */
    public interface DialogValidator extends Serializable {
        String onValidate(Bundle selectedValues);
    }

    /**
     * Must be implemented by the fragment set as target, or the casts in the click handlers throw;
     * the request code lets one fragment tell several dialogs apart.
     */
    public interface OkCancelListener {
        void onPositiveClick(int requestCode, String fromDate, String toDate, String fromTime, String toTime);

        void onNegativeClick(int requestCode);
    }

    public static PickerDialogFragment newInstance(int dialogLayoutId, ArrayList<String> dateList, String fromDate, String toDate, DialogValidator validator) {
        PickerDialogFragment dialog = new PickerDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(DIALOG_LAYOUT_ID_KEY, dialogLayoutId);
        // Dates are stored as year, month and day strings joined with no separator, the form later
        // matched against date list entries with their slashes removed.
        bundle.putString(DIALOG_SELECT_FROM_DATE_KEY, DateUtil.getYearString(fromDate) + DateUtil.getMonthString(fromDate) + DateUtil.getDateString(fromDate));
        bundle.putString(DIALOG_SELECT_TO_DATE_KEY, DateUtil.getYearString(toDate) + DateUtil.getMonthString(toDate) + DateUtil.getDateString(toDate));
        if (DateUtil.isTimeSelect(fromDate)) {
            // Takes the characters at indexes 8 to 11, after the eight date characters; stored
            // only when DateUtil.isTimeSelect accepts the value, otherwise the time picker keeps
            // its default position.
            bundle.putString(DIALOG_SELECT_FROM_TIME_KEY, fromDate.substring(8, 12));
        }
        if (DateUtil.isTimeSelect(toDate)) {
            bundle.putString(DIALOG_SELECT_TO_TIME_KEY, toDate.substring(8, 12));
        }
        bundle.putStringArrayList(DIALOG_DATE_LIST_KEY, dateList);
        bundle.putSerializable(DIALOG_VALIDATOR_KEY, validator);
        dialog.setArguments(bundle);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (getActivity() != null) {
            AlertDialog.Builder builder = AlertDialogUtils.getThemeDialog(getActivity());
            Bundle bundle = getArguments();
            // Defaults to -1 when the key is absent; newInstance always sets it.
            int layoutId = bundle.getInt(DIALOG_LAYOUT_ID_KEY, -1);
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialogView = inflater.inflate(layoutId, null);
            builder.setView(dialogView);
            // May be null if the layout lacks this view; the error branch checks for that before
            // using it.
            mErrorMsgText = (TextView) dialogView.findViewById(R.id.erroe_msg_txt);
            Button closeButton = (Button) dialogView.findViewById(R.id.cancelButton);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Fragment fragment = getTargetFragment();
                    // Without a target fragment the dialog still closes, but no listener is told.
                    if (fragment != null) {
                        ((OkCancelListener) fragment).onNegativeClick(getTargetRequestCode());
                    }
                    dismiss();
                }
            });
            Button okButton = (Button) dialogView.findViewById(R.id.okButton);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String message = null;
                    if (mValidator != null) {
                        // The validator receives the arguments with the dates and times replaced
                        // by the current picker positions, in the same format as newInstance.
                        Bundle selected = new Bundle(getArguments());
                        ArrayList<String> dates = selected.getStringArrayList(DIALOG_DATE_LIST_KEY);
                        // Converts picker positions back to the separator-free form used by
                        // newInstance; a time entry 09:30 likewise becomes 0930.
                        selected.putString(DIALOG_SELECT_FROM_DATE_KEY, dates.get(getFromDateValue()).replace("/", ""));
                        selected.putString(DIALOG_SELECT_TO_DATE_KEY, dates.get(getToDateValue()).replace("/", ""));
                        // Removed first so that a time picker at position 0 leaves no time key,
                        // just like an input without a time.
                        selected.remove(DIALOG_SELECT_FROM_TIME_KEY);
                        selected.remove(DIALOG_SELECT_TO_TIME_KEY);
                        if (getFromTimeValue() > 0) {
                            selected.putString(DIALOG_SELECT_FROM_TIME_KEY, mTimeList.get(getFromTimeValue()).replace(":", ""));
                        }
                        if (getToTimeValue() > 0) {
                            selected.putString(DIALOG_SELECT_TO_TIME_KEY, mTimeList.get(getToTimeValue()).replace(":", ""));
                        }
                        message = mValidator.onValidate(selected);
                    }
                    // A null or empty message, which includes the case of no validator, accepts
                    // the selection.
                    if (TextUtils.isEmpty(message)) {
                        Fragment fragment = getTargetFragment();
                        if (fragment != null) {
                            int fromTime = getFromTimeValue();
                            int toTime = getToTimeValue();
                            String fromTimeStr = null;
                            String toTimeStr = null;
                            if (fromTime > 0) {
                                fromTimeStr = mTimeList.get(fromTime);
                            }
                            if (toTime > 0) {
                                toTimeStr = mTimeList.get(toTime);
                            }
                            // The listener gets the list entries as displayed, with slashes and
                            // colons kept, unlike the validator.
                            ArrayList<String> dateList = getArguments().getStringArrayList(DIALOG_DATE_LIST_KEY);
                            ((OkCancelListener) fragment).onPositiveClick(getTargetRequestCode(), dateList.get(getFromDateValue()), dateList.get(getToDateValue()), fromTimeStr, toTimeStr);
                        }
                        dismiss();
                    } else {
                        if (mErrorMsgText != null) {
                            mErrorMsgText.setVisibility(View.VISIBLE);
                            mErrorMsgText.setText(message);
                        }
                    }
                }
            });
            // Read after the listeners are installed; they only read mValidator on click, by which
            // time it is set.
            mValidator = (DialogValidator) bundle.getSerializable(DIALOG_VALIDATOR_KEY);
            createDatePicker(dialogView, bundle.getStringArrayList(DIALOG_DATE_LIST_KEY), bundle.getString(DIALOG_SELECT_FROM_DATE_KEY), bundle.getString(DIALOG_SELECT_TO_DATE_KEY));
            // The pickers exist only from here on, so getFromDateValue and the other getters throw
            // NullPointerException if called before onCreateDialog.
            createTimePicker(dialogView, mTimeList, bundle.getString(DIALOG_SELECT_FROM_TIME_KEY), bundle.getString(DIALOG_SELECT_TO_TIME_KEY));
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false); //ダイアログ表示外をタッチしても閉じないようにセット
            return dialog;
        }
        // Without an activity no dialog is built.
        return null;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A back press or any other cancel is reported as a negative click, the same as the cancel
        // button.
        Fragment fragment = getTargetFragment();
        if (fragment != null) {
            ((OkCancelListener) fragment).onNegativeClick(getTargetRequestCode());
        }
        super.onCancel(dialog);
    }

    /**
     * Returns an index into the date list, not a date string.
     */
    public int getFromDateValue() {
        return mFromDatePicker.getValue();
    }

    public int getToDateValue() {
        return mToDatePicker.getValue();
    }

    public int getFromTimeValue() {
        return mFromTimePicker.getValue();
    }

    public int getToTimeValue() {
        return mToTimePicker.getValue();
    }

    /**
     * Blocking descendant focus keeps each picker's inner edit field from taking focus, so entries
     * are chosen by scrolling rather than typing.
     */
    private void createDatePicker(View rootView, ArrayList<String> dateList, String fromDate, String toDate) {
        mFromDatePicker = (NumberPicker) rootView.findViewById(R.id.fromDatePicker);
        mFromDatePicker.setFocusable(true);
        mFromDatePicker.setFocusableInTouchMode(true);
        mToDatePicker = (NumberPicker) rootView.findViewById(R.id.toDatePicker);
        mToDatePicker.setFocusable(true);
        mToDatePicker.setFocusableInTouchMode(true);
        mFromDatePicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        mToDatePicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // Max value is size minus one because the pickers start at 0; the displayed values replace
        // the numbers with the list entries. With an empty list neither is set.
        if (CommonUtils.isNotEmpty(dateList)) {
            mFromDatePicker.setMaxValue(dateList.size() - 1);
            mFromDatePicker.setDisplayedValues(dateList.toArray(new String[0]));
            mToDatePicker.setMaxValue(dateList.size() - 1);
            mToDatePicker.setDisplayedValues(dateList.toArray(new String[0]));
        }
        setSelectedPicker(mFromDatePicker, fromDate, dateList, "/");
        setSelectedPicker(mToDatePicker, toDate, dateList, "/");
    }

    private void createTimePicker(View rootView, ArrayList<String> timeList, String fromTime, String toTime) {
        mFromTimePicker = (NumberPicker) rootView.findViewById(R.id.fromTimePicker);
        mFromTimePicker.setFocusable(true);
        mFromTimePicker.setFocusableInTouchMode(true);
        mToTimePicker = (NumberPicker) rootView.findViewById(R.id.toTimePicker);
        mToTimePicker.setFocusable(true);
        mToTimePicker.setFocusableInTouchMode(true);
        mFromTimePicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        mToTimePicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        if (CommonUtils.isNotEmpty(timeList)) {
            mFromTimePicker.setMaxValue(timeList.size() - 1);
            mFromTimePicker.setDisplayedValues(timeList.toArray(new String[0]));
            mToTimePicker.setMaxValue(timeList.size() - 1);
            mToTimePicker.setDisplayedValues(timeList.toArray(new String[0]));
        }
        // Times are compared with colons removed, dates above with slashes removed.
        setSelectedPicker(mFromTimePicker, fromTime, timeList, ":");
        setSelectedPicker(mToTimePicker, toTime, timeList,":");
    }

    /**
     * Selects the first entry whose text, with every occurrence of replace removed, equals time;
     * with replace ":" the entry 09:30 matches 0930. A null or empty time, or no match, leaves the
     * picker where it is.
     */
    private void setSelectedPicker(NumberPicker picker, String time, ArrayList<String> timeList,String replace) {
        if (TextUtils.isEmpty(time)) return;
        int len = timeList.size();
        for (int i = 0; i < len; i++) {
            String t = timeList.get(i);
            if (t.replace(replace, "").equals(time)) {
                picker.setValue(i);
                break;
            }
        }
    }
}
