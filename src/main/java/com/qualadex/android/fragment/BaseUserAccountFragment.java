/*
 * Shared base for account fragments whose email and password fields are inflated from view stubs.
 * A text watcher on each field classifies its text as EMPTY, INVALID or VALID on every change and
 * then calls updateActionButtonState, whose body here is empty. Errors appear only when a field
 * loses focus in a non-valid state, and they are cleared when it regains focus. A submit, by the
 * action button path or the GO key, hides the keyboard and disables all buttons until
 * enableAllButtons(true) is called. The setup methods need mView to exist, and onCreate loads the
 * error strings that the focus handlers use.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.activity.UserAccountActivity;

import java.util.Locale;

public abstract class BaseUserAccountFragment extends BaseFragment {

    /**
     * Validity of a field, set by its text watcher; EMPTY and INVALID lead to different error
     * messages on blur.
     */
    enum InputFieldState {
        EMPTY,
        INVALID,
        VALID
    }

    Button mActionButton;
    TextInputEditText mEmailInput;
    TextInputLayout mEmailInputHolder;
    /**
     * Starts EMPTY, so leaving the email field untouched shows the required-field error.
     */
    InputFieldState mEmailState = InputFieldState.EMPTY;

    String mErrorEmailInvalid;
    String mErrorFieldRequired;
    String mErrorFirstNameInvalid;
    String mErrorPasswordInvalid;
    Button mFacebookButton;
    TextInputEditText mPasswordInput;
    TextInputLayout mPasswordInputHolder;
    InputFieldState mPasswordState = InputFieldState.EMPTY;

    /**
     * Re-enabling does not force the action button on; it defers to updateActionButtonState so the
     * button matches the current field states, while disabling turns it off unconditionally.
     */
    public void enableAllButtons(boolean enable) {
        if (enable) {
            updateActionButtonState();
        } else {
            setActionButtonEnabled(false);
        }
        // Stays null when Facebook login is disabled or the layout has no facebook_holder stub.
        if (mFacebookButton != null) {
            mFacebookButton.setEnabled(enable);
        }
    }

    String getFieldText(@NonNull TextInputEditText textInputField) {
        String value;
        Editable text = textInputField.getText();
        if (text != null) {
            value = text.toString();
        } else {
            value = "";
        }
        if (textInputField.equals(mEmailInput)) {
            value = value.toLowerCase(Locale.ROOT).trim();
        }
        return value;
    }

    /**
     * Hides the keyboard and then disables every button; the caller must call
     * enableAllButtons(true) to restore them.
     */
    void onActionButtonClick() {
        Utils.hideKeyboard(mContext, mActionButton);
        enableAllButtons(false);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        mErrorFieldRequired = getString(R.string.ua_required);
        mErrorFirstNameInvalid = getString(R.string.ua_invalid_characters_found);
        mErrorEmailInvalid = getString(R.string.ua_sorry_email_invalid);
        mErrorPasswordInvalid = getString(R.string.ua_must_be_at_least_8_characters);
    }

    /**
     * On blur, EMPTY shows the required error and INVALID shows the invalid-email error; a valid
     * blur or any gain of focus clears the error, and gaining focus also shows the keyboard.
     */
    void onEmailInputFocusChanged(boolean hasFocus) {
        if (!hasFocus && mEmailState == InputFieldState.EMPTY) {
            setFieldError(mEmailInputHolder, mErrorFieldRequired);
        } else if (!hasFocus && mEmailState == InputFieldState.INVALID) {
            setFieldError(mEmailInputHolder, mErrorEmailInvalid);
        } else {
            setFieldFocused(mEmailInputHolder, mEmailInput, hasFocus);
        }
    }

    /**
     * Same flow as the email field, with the minimum-length message used for INVALID.
     */
    void onPasswordInputFocusChanged(boolean hasFocus) {
        if (!hasFocus && mPasswordState == InputFieldState.EMPTY) {
            setFieldError(mPasswordInputHolder, mErrorFieldRequired);
        } else if (!hasFocus && mPasswordState == InputFieldState.INVALID) {
            setFieldError(mPasswordInputHolder, mErrorPasswordInvalid);
        } else {
            setFieldFocused(mPasswordInputHolder, mPasswordInput, hasFocus);
        }
    }

    void setActionButtonEnabled(boolean enabled) {
        if (mActionButton != null) {
            mActionButton.setEnabled(enabled);
        }
    }

    void setEmailInputValue(@NonNull String email) {
        // post defers setText to the view's message queue, so it runs after the current setup
        // returns; the change then fires the text watcher and updates mEmailState.
        mEmailInput.post(() -> mEmailInput.setText(email));
    }

    void setFieldError(@NonNull TextInputLayout textInputLayout, @NonNull String errorMessage) {
        textInputLayout.setError(errorMessage);
    }

    void setFieldFocused(@NonNull TextInputLayout textInputLayout, @NonNull TextInputEditText textInputField,
                         boolean focus) {
        // Clearing on every call means focusing a field, or a password turning valid, removes any
        // earlier error.
        textInputLayout.setError(null);
        if (focus) {
            Utils.showKeyboard(mContext, textInputField);
        }
    }

    void setupActionButton(@IdRes int buttonId) {
        mActionButton = mView.findViewById(buttonId);
        // Selected state affects any state-list drawable on the button.
        mActionButton.setSelected(true);
        mActionButton.setOnClickListener(this);
    }

    void setupEmailInput(int imeOption) {
        // The stub is inflated and replaced by the TextInputLayout, so this needs mView set and
        // runs once per view.
        mEmailInputHolder = (TextInputLayout) ((ViewStub) mView.findViewById(R.id.email_holder)).inflate();
        mEmailInput = mEmailInputHolder.findViewById(R.id.email);
        mEmailInput.setImeOptions(imeOption);
        mEmailInput.setOnFocusChangeListener((v, hasFocus) -> {
            onEmailInputFocusChanged(hasFocus);
        });
        mEmailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                if (TextUtils.isEmpty(text)) {
                    mEmailState = InputFieldState.EMPTY;
                } else if (!Patterns.EMAIL_ADDRESS.matcher(text).matches()) {
                    mEmailState = InputFieldState.INVALID;
                } else {
                    mEmailState = InputFieldState.VALID;
                }
                updateActionButtonState();
            }
        });

        // Prefills the email from the navigation item's extra string when one is present.
        if (!TextUtils.isEmpty(mNavigationItemAsset.getExtraString())) {
            setEmailInputValue(mNavigationItemAsset.getExtraString());
        }
    }

    void setupFacebookButton(@StringRes int facebookActionResId) {
        // Casts the context, so the host must be a UserAccountActivity.
        if (((UserAccountActivity) mContext).isFacebookLoginEnabled()) {
            ViewStub facebookHolderStub = mView.findViewById(R.id.facebook_holder);
            if (facebookHolderStub != null) {
                facebookHolderStub.inflate();
                mFacebookButton = mView.findViewById(R.id.facebook_button);
                mFacebookButton.setText(facebookActionResId);
                mFacebookButton.setOnClickListener(this);
            }
        }
    }

    void setupPasswordInput() {
        mPasswordInputHolder = (TextInputLayout) ((ViewStub) mView.findViewById(R.id.password_holder)).inflate();
        mPasswordInput = mPasswordInputHolder.findViewById(R.id.password);
        // GO is the action the editor listener below treats as submit.
        mPasswordInput.setImeOptions(EditorInfo.IME_ACTION_GO);
        mPasswordInput.setOnFocusChangeListener((v, hasFocus) -> {
            onPasswordInputFocusChanged(hasFocus);
        });
        mPasswordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                // Kept so the focused-state refresh below runs only on the transition into VALID,
                // not on every keystroke.
                InputFieldState previousPasswordState = mPasswordState;
                if (TextUtils.isEmpty(text)) {
                    mPasswordState = InputFieldState.EMPTY;
                } else if (text.length() < 8) {
                    mPasswordState = InputFieldState.INVALID;
                } else {
                    mPasswordState = InputFieldState.VALID;
                }
                /*
                    If the password has just become "VALID", refresh the focused state so that
                    any error shown is cleared.
                */
                if (mPasswordState == InputFieldState.VALID && previousPasswordState != mPasswordState) {
                    setFieldFocused(mPasswordInputHolder, mPasswordInput, mPasswordInput.hasFocus());
                }
                updateActionButtonState();
            }
        });
        mPasswordInput.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> {
            // Takes the same path as the action button; returning true consumes the event, while
            // other actions return false and keep their default handling.
            if (actionId == EditorInfo.IME_ACTION_GO) {
                onActionButtonClick();
                return true;
            }
            return false;
        });
    }

    /**
     * Empty here, yet it is called after each text change and whenever buttons are re-enabled.
     */
    void updateActionButtonState() {

    }

    /**
     * No-op for every action value.
     */
    @Override
    public void updateView(int action) {

    }
}
