/*
 * Asks the user for a new password and passes it to the hosting UserAccountActivity, which must be
 * that type because of the cast. It reuses the reset-password layout with its own title and button
 * label, and relies on BaseUserAccountFragment for the password input setup, the field state in
 * mPasswordState, the error helpers and the action button. The button is enabled for any non-empty
 * input; a click submits only when the field state is VALID and otherwise shows the
 * invalid-password error.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.activity.UserAccountActivity;
import com.qualadex.android.model.NavigationItemAsset;

// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

public class UpdatePasswordFragment extends BaseUserAccountFragment {

    // -----------------------------------------------------------------------------------------------------------------
    // Static Methods
    // -----------------------------------------------------------------------------------------------------------------

    public static UpdatePasswordFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();

        UpdatePasswordFragment updatePasswordFragment = new UpdatePasswordFragment();

        // Create bundle (Fragment args)
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_navigation_item_asset", navigationItemAsset);
        // The navigation item is stored under the shared key used by the sibling fragments.
        updatePasswordFragment.setArguments(bundle);

        return updatePasswordFragment;
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Instance Methods
    // -----------------------------------------------------------------------------------------------------------------

    @Override
    void onActionButtonClick() {
        // Because the button is already enabled for any non-empty text, a non-empty but invalid
        // password reaches the else branch and gets an inline error instead of a request.
        if (mPasswordState == InputFieldState.VALID) {
            // Base method will disable action button
            super.onActionButtonClick();

            // Update password
            String password = getFieldText(mPasswordInput);
            ((UserAccountActivity) mContext).updatePassword(password);
        } else {
            // Leaves the button enabled, so the user can correct the text and try again.
            setFieldError(mPasswordInputHolder, mErrorPasswordInvalid);
        }
    }

    @Override
    void updateActionButtonState() {
        // Only an empty field disables the button; validity is checked later, on click.
        this.setActionButtonEnabled(mPasswordState != InputFieldState.EMPTY);
    }

    // -----------------------------------------------------------------------------------------------------------------
    // View.OnClickListener Implementation
    // -----------------------------------------------------------------------------------------------------------------

    @Override
    public void onClick(View view) {
        Debug.v();

        // The action button is the only view routed here; other ids are ignored.
        if (view.getId() == R.id.action_button) {
            onActionButtonClick();
        }
    }

    // -----------------------------------------------------------------------------------------------------------------
    // BaseFragment Implementation
    // -----------------------------------------------------------------------------------------------------------------

    @Override
    public @Nullable
    View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate view
        mView = inflater.inflate(R.layout.fragment_reset_password, container, false);

        // Title
        TextView titleTextView = mView.findViewById(R.id.title);
        titleTextView.setText(R.string.enter_new_password);

        // Password input
        setupPasswordInput();

        // Action button
        setupActionButton(R.id.action_button);
        // Changed after setupActionButton so the shared layout's button carries the
        // change-password label.
        mActionButton.setText(R.string.change_password);

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set on every resume, so the toolbar shows this title again when the screen comes back
        // into view.
        setToolbarTitle(getString(R.string.change_password));
    }
}
