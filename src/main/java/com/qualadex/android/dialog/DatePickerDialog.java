/*
 * Wraps an inflated DatePicker in an AlertDialog with OK and Cancel buttons and exposes the
 * picker's date, range and spinners. The OK handler logs the picked date and forwards the click to
 * the listener set by setOnSubmitListener. That listener can read the date back through the
 * getters while the dialog closes. Cancel has no handler and only closes the dialog.
 */
package com.qualadex.android.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;

/**
 * A dialog to pick a date with spinners, some of which (day, month, year) may be hidden.
 */
public class DatePickerDialog extends AlertDialog {

    private final DatePicker mDatePicker;
    private DialogInterface.OnClickListener mOnSubmitListener;

    public DatePickerDialog(@NonNull Context context) {
        super(context);

        // Inflated without a parent, and the cast needs the layout's root to be a DatePicker.
        mDatePicker = (DatePicker) LayoutInflater.from(context).inflate(R.layout.dialog_date_picker, null);
        setView(mDatePicker);

        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), (dialog, which) -> {
            Debug.v("Submitted: %d-%d-%d", getYear(), getMonth(), getDayOfMonth());
            if (mOnSubmitListener != null) {
                mOnSubmitListener.onClick(dialog, which);
            }
        });
        // The cast picks the listener overload of setButton, since a bare null would also match
        // the Message overload.
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (DialogInterface.OnClickListener) null);
    }

    public int getDayOfMonth() {
        return mDatePicker.getDayOfMonth();
    }

    public int getMonth() {
        // Zero-based like the DatePicker's own value, so January is 0, including in the log line
        // above.
        return mDatePicker.getMonth();
    }

    public int getYear() {
        return mDatePicker.getYear();
    }

    /**
     * Hides one of the date picker's spinners.
     *
     * @param field "day", "month" or "year"
     */
    public void hideSpinnerField(@NonNull String field) {
        // Looks the field up among the platform's own view ids. getIdentifier gives 0 when no such
        // id exists, and findViewById gives null when the picker's layout has no such view; in
        // either case nothing is hidden.
        int id = Resources.getSystem().getIdentifier(field, "id", "android");
        View spinner = id != 0 ? mDatePicker.findViewById(id) : null;
        Debug.v("field: %s, spinner: %s", field, spinner);
        if (spinner != null) {
            spinner.setVisibility(View.GONE);
        }
    }

    public void setMaxDate(long maxDate) {
        mDatePicker.setMaxDate(maxDate);
    }

    public void setMinDate(long minDate) {
        mDatePicker.setMinDate(minDate);
    }

    /**
     * @param onSubmitListener called when the user confirms the picked date
     */
    public void setOnSubmitListener(@Nullable DialogInterface.OnClickListener onSubmitListener) {
        mOnSubmitListener = onSubmitListener;
    }

    public void updateDate(int year, int month, int dayOfMonth) {
        mDatePicker.updateDate(year, month, dayOfMonth);
    }
}
