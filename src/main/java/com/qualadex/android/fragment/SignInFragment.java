package com.qualadex.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.activity.UserAccountActivity;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.annotation.UserAction;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserAsset;

public class SignInFragment extends BaseUserAccountFragment {

    private TextView mForgotPassword;
    private Button mSignUpButton;

    public static SignInFragment newInstance(@NonNull NavigationItemAsset navAsset) {
        Debug.v();
        SignInFragment fragment = new SignInFragment();
        Bundle args = new Bundle();
        // Passing the asset through arguments lets it survive fragment recreation, unlike a
        // constructor parameter.
        args.putParcelable("key_navigation_item_asset", navAsset);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void enableAllButtons(boolean enabled) {
        super.enableAllButtons(enabled);

        // The sign-up button is only looked up when sign-ups are enabled, so it stays null
        // otherwise and must be checked here.
        if (mSignUpButton != null) {
            mSignUpButton.setEnabled(enabled);
        }

        mForgotPassword.setEnabled(enabled);
    }

    @Override
    void onActionButtonClick() {
        super.onActionButtonClick();

        // Assumes the host activity is a UserAccountActivity; any other host fails the cast.
        UserAccountActivity activity = (UserAccountActivity) mContext;
        activity.signIn(getFieldText(mEmailInput),
                getFieldText(mPasswordInput), null, null);
    }

    @Override
    public void onClick(View v) {
        Debug.v();

        int id = v.getId();

        if (id == R.id.facebook_button) {
            ((UserAccountActivity) mContext).startFacebookLogin();
        } else if (id == R.id.log_in) {
            onActionButtonClick();
        } else if (id == R.id.forgot_password) {

            // Copy the nav item asset with the forgot password screen id.
            NavigationItemAsset navigationItemAsset = new NavigationItemAsset(mNavigationItemAsset);
            // The extra is set on the copy so that this screen's own mNavigationItemAsset keeps
            // its original value if the user navigates back.
            navigationItemAsset.setExtraInt(UserAction.USER_RESET_PASSWORD);
            setFragment(navigationItemAsset);

            // Log a forgot password click event.
            Analytics.getInstance().trackEvent(R.string.event_clicked_on_forgot_password);
        } else if (id == R.id.sign_up) {

            // Copy the nav item asset with the sign up screen id.
            NavigationItemAsset navigationItemAsset = new NavigationItemAsset(mNavigationItemAsset);
            // As with forgot password, only the copy is changed, leaving this screen's asset
            // untouched.
            navigationItemAsset.setExtraInt(UserAction.USER_SIGN_UP);
            setFragment(navigationItemAsset);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {

        // mView is assigned before the setup calls and findViewById lookups below, which read
        // views from it.
        mView = inflater.inflate(R.layout.fragment_sign_in, container, false);

        // Set up input for getting a user's email.
        setupEmailInput(EditorInfo.IME_ACTION_NEXT);

        // Set up input for getting a user's password.
        setupPasswordInput();

        // Set up the button for signing in a user.
        setupActionButton(R.id.log_in);

        // Get the text view to show the title label.
        TextView titleLabel = mView.findViewById(R.id.title);

        // Show sign-in only option when sign-ups are disabled.
        if (AssetHelper.loadProductVar(mContext, getString(R.string.signup_disabled), false)) {
            // Set the heading to a custom explanation to provide the user.
            titleLabel.setText(AssetHelper.loadProductVar(mContext,
                    getString(R.string.sign_in_screen_detail), ""));
        } else {
            // Set the default welcome back text.
            String headingText = getString(R.string.welcome_back);

            // Attempt to get the active user from the user db table.
            Context context = mContext;
            UserAsset userAsset = AssetHelper.loadUser(context,
                    UserHelper.getActiveUser(context));
            // With no stored active user the generic heading is kept and the email field is left
            // empty.
            if (userAsset != null) {
                // Set personalized welcome if name available.
                if (!TextUtils.isEmpty(userAsset.getFirstName())) {
                    headingText = getString(R.string.welcome_back_x, userAsset.getFirstName());
                }

                // Prefill email if available, but don't prefill if Facebook account.
                if (!TextUtils.isEmpty(userAsset.getEmail()) &&
                        TextUtils.isEmpty(userAsset.getFacebookAuthenticationToken())) {
                    setEmailInputValue(userAsset.getEmail());
                }
            }

            // Set the heading label text.
            titleLabel.setText(headingText);

            // Set up the button that allows a user to sign in with their Facebook credentials.
            setupFacebookButton(R.string.log_in_with_facebook);

            // Get the button for creating a new account.
            mSignUpButton = mView.findViewById(R.id.sign_up);
            // The sign-up button is only wired and made visible in this branch, so with sign-ups
            // disabled it keeps its layout visibility and has no listener.
            mSignUpButton.setOnClickListener(this);
            mSignUpButton.setVisibility(View.VISIBLE);
        }

        // Set up the link app text view to the forgot password screen.
        mForgotPassword = mView.findViewById(R.id.forgot_password);
        mForgotPassword.setOnClickListener(this);

        // Hide the tangram graphic if set to be hidden.
        if (AssetHelper.loadProductVar(mContext, getString(R.string.hide_tangram_graphic), false)) {
            View graphicTangram = mView.findViewById(R.id.graphic_tangram);
            graphicTangram.setVisibility(View.GONE);
        }

        return mView;
    }

    @Override
    void onPasswordInputFocusChanged(boolean hasFocus) {
        // Tell the user they need to enter a password if no focus and they haven't entered one,
        // otherwise set the appropriate layout focused or unfocused.
        if (mPasswordState == InputFieldState.EMPTY && !hasFocus) {
            // The required-field error shows only when focus leaves an empty password field;
            // otherwise the holder just reflects the focus state.
            setFieldError(mPasswordInputHolder, mErrorFieldRequired);
        } else {
            setFieldFocused(mPasswordInputHolder, mPasswordInput, hasFocus);
        }
    }

    @Override
    void updateActionButtonState() {
        // Sign-in needs a valid email but only a non-empty password, so any password of any length
        // enables the button.
        setActionButtonEnabled(mEmailState == InputFieldState.VALID &&
                mPasswordState != InputFieldState.EMPTY);
    }
}
