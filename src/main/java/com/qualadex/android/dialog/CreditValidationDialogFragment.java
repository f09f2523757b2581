/*
 * Shows a two-button alert saying whether an answer earned a credit, then reports the user's
 * choice once the dialog is gone. newInstance stores the correctness flag in the arguments, and
 * onCreateDialog reads it to pick the icon, title and message. A button click only records a
 * result string in mButton, and onDismiss passes that string to the listener. The report comes
 * from onDismiss, not the click handlers, so the listener hears once per dismissal, with null when
 * the dialog closed without a button.
 */
package com.qualadex.android.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * Tells the user of a certification whether the answered question earned a credit, and lets them
 * continue with the next question or finish.
 */
public class CreditValidationDialogFragment extends DialogFragment {

    public interface OnDismissListener {
        /**
         * @param button "result_continue" or "result_finish", the button the user chose, or null
         */
        void onDismiss(@Nullable String button);
    }

    private static final String ARGS_CORRECT = "args_correct";

    private OnDismissListener mOnDismissListener;
    /**
     * Null until a button is clicked. It stays null when the dialog is cancelled by back or an
     * outside touch, and onDismiss then reports that null.
     */
    private String mButton;

    public static CreditValidationDialogFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, boolean correct) {
        Debug.v("correct: %b", correct);
        CreditValidationDialogFragment fragment = new CreditValidationDialogFragment();
        Bundle args = new Bundle();
        // Stored under the same key the fragments in this package use for their navigation item.
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        args.putBoolean(ARGS_CORRECT, correct);
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnDismissListener(@Nullable OnDismissListener onDismissListener) {
        mOnDismissListener = onDismissListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Read again from the arguments each time the dialog is built, so the flag comes from what
        // newInstance stored.
        boolean correct = requireArguments().getBoolean(ARGS_CORRECT);
        return new AlertDialog.Builder(requireActivity())
                .setIcon(correct ? R.drawable.icon_radio_correct : R.drawable.icon_radio_incorrect)
                .setTitle(correct ? R.string.correct : R.string.incorrect)
                .setMessage(correct ? R.string.credit_earned : R.string.no_credit_earned)
                .setPositiveButton(R.string.continue_button, (dialog, which) -> mButton = "result_continue")
                .setNegativeButton(R.string.done, (dialog, which) -> mButton = "result_finish")
                .create();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        Debug.v("button: %s", mButton);
        if (mOnDismissListener != null) {
            // Runs after super.onDismiss. By then a clicked button's handler has already set
            // mButton.
            mOnDismissListener.onDismiss(mButton);
        }
    }
}
