/*
 * Builds the sign-up form with first name, email and password fields, a create-account button, a
 * Facebook button and a terms-of-use line with two tappable links. Each first-name edit re-checks
 * the text against a letter pattern and stores the result in mFirstNameState.
 * updateActionButtonState combines that state with the email and password states to enable or
 * disable the button. A click on the button only starts the sign-up when the password state is
 * VALID. Otherwise it shows the password error on the field.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.activity.UserAccountActivity;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.CustomClickableSpan;

public class SignUpFragment extends BaseUserAccountFragment {

    // Fields
    private TextInputEditText mFirstNameInput;
    /**
     * Starts as EMPTY so the button stays disabled until a first name is typed; the text watcher
     * writes it, and both the focus listener and updateActionButtonState read it.
     */
    private InputFieldState   mFirstNameState = InputFieldState.EMPTY;

    /**
     * Packs the navigation item into the fragment arguments under "key_navigation_item_asset", so
     * it is kept when the system re-creates the fragment.
     */
    public static SignUpFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();

        SignUpFragment fragment = new SignUpFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(args);
        return fragment;
    }

    private void setupTermsOfUse() {
        Debug.v();

        // The link spans are found by searching this joined string for each link title. For
        // example, if the prefix were 30 characters and the terms title 20, the first span would
        // cover indices 30 to 50.
        String termsAndConditions = getString(R.string.terms_and_conditions);
        String privacyPolicy = getString(R.string.privacy_policy);
        String termsOfUseStr = getString(R.string.by_continuing_you_agree_to_the)
                + termsAndConditions + getString(R.string.and) + privacyPolicy;

        // Color link text.
        SpannableString termsOfUseSpannable = new SpannableString(termsOfUseStr);

        CustomClickableSpan termsOfServiceSpan = new CustomClickableSpan(mContext, R.color.primary,
                view -> Utils.openUrlInCustomTabs(mContext, "https://company.example/eula"));
        // indexOf returns the first match, so the span lands on the first place the terms title
        // appears in the joined text.
        int termsOfServiceIndex = termsOfUseStr.indexOf(termsAndConditions);
        termsOfUseSpannable.setSpan(termsOfServiceSpan, termsOfServiceIndex, termsOfServiceIndex + termsAndConditions.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

        CustomClickableSpan privacyPolicySpan = new CustomClickableSpan(mContext, R.color.primary,
                view -> Utils.openUrlInCustomTabs(mContext, "https://company.example/privacy"));
        int privacyPolicyIndex = termsOfUseStr.indexOf(privacyPolicy);
        termsOfUseSpannable.setSpan(privacyPolicySpan, privacyPolicyIndex, privacyPolicyIndex + privacyPolicy.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView termsOfUse = mView.findViewById(R.id.terms_of_use);
        // Without LinkMovementMethod the spans would be drawn in the link color, but taps would
        // never reach their click handlers.
        termsOfUse.setMovementMethod(LinkMovementMethod.getInstance());
        termsOfUse.setText(termsOfUseSpannable);
    }

    @Override
    void onActionButtonClick() {
        // The button can be enabled while the password is INVALID, because updateActionButtonState
        // only needs it non-empty, so this check is the last gate before signing up. The cast
        // needs the host activity to be a UserAccountActivity.
        if (mPasswordState == InputFieldState.VALID) {
            super.onActionButtonClick();
            ((UserAccountActivity) mContext).signUp(getFieldText(mFirstNameInput),
                    getFieldText(mEmailInput), getFieldText(mPasswordInput));
        } else {
            setFieldError(mPasswordInputHolder, mErrorPasswordInvalid);
        }
    }

    @Override
    public void onClick(View view) {
        Debug.v();

        int id = view.getId();
        // The create-account click goes through onActionButtonClick, so it gets the same password
        // check as any other trigger.
        if (id == R.id.create_account) {
            onActionButtonClick();
        } else if (id == R.id.facebook_button) {
            ((UserAccountActivity) mContext).startFacebookLogin();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_sign_up, container, false);

        ViewStub firstNameHolderStub = mView.findViewById(R.id.first_name_holder);
        // Inflating the stub swaps it for its layout and returns the inflated root, which holds
        // the first-name field and receives its errors.
        TextInputLayout firstNameInputHolder = (TextInputLayout) firstNameHolderStub.inflate();

        mFirstNameInput = firstNameInputHolder.findViewById(R.id.first_name);
        // The keyboard action moves focus on to the next field instead of submitting.
        mFirstNameInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        mFirstNameInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The pattern allows only ASCII letters, whitespace, period, comma, apostrophe and
                // hyphen. For example, "Mary-Ann O'Neil" is VALID, "José" is INVALID because é is
                // outside A-Z, and "" is EMPTY. The button state is recomputed on every keystroke.
                mFirstNameState = TextUtils.isEmpty(charSequence) ? InputFieldState.EMPTY :
                        charSequence.toString().matches("^[A-Za-z\\s.,'-]+$") ?
                                InputFieldState.VALID :
                                InputFieldState.INVALID;
                updateActionButtonState();
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void afterTextChanged(Editable editable) { }

        });

        // Errors appear only when focus leaves the field, as "required" for EMPTY and "invalid"
        // for INVALID. Gaining focus, or leaving while VALID, goes to setFieldFocused instead.
        mFirstNameInput.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus && mFirstNameState == InputFieldState.EMPTY) {
                setFieldError(firstNameInputHolder, mErrorFieldRequired);
            } else if (!hasFocus && mFirstNameState == InputFieldState.INVALID) {
                setFieldError(firstNameInputHolder, mErrorFirstNameInvalid);
            } else {
                setFieldFocused(firstNameInputHolder, mFirstNameInput, hasFocus);
            }
        });

        setupEmailInput(EditorInfo.IME_ACTION_NEXT);
        setupPasswordInput();

        // Runs after setupPasswordInput, so any hint set there is replaced by this one.
        mPasswordInputHolder.setHint(getString(R.string.password_8_characters));

        setupActionButton(R.id.create_account);
        setupFacebookButton(R.string.sign_up_with_facebook);
        // Must run after mView is inflated, because it looks up the terms TextView through mView.
        setupTermsOfUse();

        // The product variable defaults to false. When it is true, GONE removes the graphic so it
        // also stops taking up space.
        if (AssetHelper.loadProductVar(mContext, getString(R.string.hide_tangram_graphic), false)) {
            mView.findViewById(R.id.graphic_tangram).setVisibility(View.GONE);
        }

        return mView;
    }

    @Override
    void updateActionButtonState() {
        // Needs a VALID first name and a VALID email, but only a non-empty password. For example,
        // a valid name and email with a too-short password give an enabled button, and the click
        // then shows the password error.
        setActionButtonEnabled(mFirstNameState == InputFieldState.VALID &&
                mEmailState == InputFieldState.VALID &&
                mPasswordState != InputFieldState.EMPTY);
    }

}
