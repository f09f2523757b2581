package com.qualadex.android.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;

import java.util.Locale;

/**
 * PhoneNumberDialog.
 */
public class PhoneNumberDialog extends AlertDialog {

    private String mCurrentNumber;
    private EditText mEditText;

    /**
     * Method is called during construction phase.
     *
     * @param context Provides pathway to application resources.
     */
    public PhoneNumberDialog(@NonNull Context context, @Nullable OnClickListener listener, @Nullable String currentNumber) {
        super(context);
        Debug.v();

        mCurrentNumber = currentNumber;

        setView(LayoutInflater.from(context).inflate(R.layout.dialog_phone, null));

        // With no listener there is no submit button, and enableSubmitButton then finds nothing to
        // toggle.
        if (listener != null) {
            setButton(DialogInterface.BUTTON_POSITIVE, getContext().getString(R.string.submit), listener);
        }
    }

    /**
     * Handles enabling the submit button, meaning that the phone number is valid.
     *
     * @param enable Flag indicating whether the submit button should be enabled, or not.
     */
    private void enableSubmitButton(boolean enable) {
        Debug.v("enable: %b", enable);
        // Null when the dialog was built without a listener.
        Button button = getButton(BUTTON_POSITIVE);
        if (button != null) {
            button.setEnabled(enable);
        }
    }

    /**
     * Input phone number validation method.
     */
    private void validate() {
        Debug.v();

        String phone = getPhone();
        boolean isPhoneValid = (phone != null);
        enableSubmitButton(isPhoneValid);
    }

    /**
     * Returns the entered phone number in E.164 format, or null if it cannot be formatted.
     *
     * @return The entered phone number in E.164 format, or null.
     */
    public String getPhone() {
        Debug.v();
        String phone = null;

        // Returns null until onCreate has found the input field.
        if (mEditText != null) {
            String phoneNumber = mEditText.getText().toString();

            // Convert to E164 format.
            String countryIso = Locale.getDefault().getCountry();
            // Numbers without a country code are read in the default locale's region; with "US",
            // "(650) 555-1234" becomes "+16505551234". A null result means the input could not be
            // converted.
            phone = PhoneNumberUtils.formatNumberToE164(phoneNumber, countryIso);
        }

        Debug.v("phone: %s", phone);
        return phone;
    }

    /**
     * Called upon creation of the dialog.
     *
     * @param savedInstanceState Bundle object that contains the most
     *                           recent data with regard to the app's state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();
        mEditText = findViewById(R.id.phone);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                validate();
            }
        });
        // Set after the watcher is attached, so a preset number is validated at once and submit
        // starts in the right state. A null number leaves the field empty.
        mEditText.setText(mCurrentNumber);
        mEditText.requestFocus();

        Window window = getWindow();
        if (window != null) {
            // Opens the keyboard as soon as the dialog is shown.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }
}
