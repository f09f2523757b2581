/*
 * Builds the reset-password screen from the shared user-account base: a title, an email field and
 * a Send button. The button is enabled only while the base marks the email as valid. A tap on it
 * runs the base's action handling and then asks the hosting activity to reset the password for the
 * entered email.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.activity.UserAccountActivity;
import com.qualadex.android.model.NavigationItemAsset;

public class ResetPasswordFragment extends BaseUserAccountFragment
{
	/**
	 * Create a new instance of {@link ResetPasswordFragment}.
	 *
	 * @param navigationItemAsset The {@link NavigationItemAsset} associated with this fragment.
	 *
	 * @return A new instance of {@link ResetPasswordFragment}.
	 */
	public static ResetPasswordFragment newInstance(@NonNull final NavigationItemAsset navigationItemAsset)
	{
		Debug.v();
		
		final ResetPasswordFragment fragment = new ResetPasswordFragment();
		
		final Bundle bundle = new Bundle();
		bundle.putParcelable("key_navigation_item_asset", navigationItemAsset);
		fragment.setArguments(bundle);
		
		return fragment;
	}
	
	/**
	 * The host context must be a UserAccountActivity, or the cast throws ClassCastException.
	 */
	@Override
	void onActionButtonClick()
	{
		super.onActionButtonClick();
		
		((UserAccountActivity)mContext).resetPassword(getFieldText(mEmailInput));
	}
	
	@Override
	public void onClick(final View view)
	{
		Debug.v();
		
		// Only the action button is handled. Clicks from any other view are ignored.
		switch (view.getId())
		{
			case R.id.action_button:
				onActionButtonClick();
				break;
		}
	}
	
	@Nullable
	@Override
	public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup parent, @Nullable final Bundle savedInstanceState)
	{
		mView = inflater.inflate(R.layout.fragment_reset_password, parent, false);
		
		final TextView titleView = mView.findViewById(R.id.title);
		titleView.setText(R.string.well_email_instructions);
		
		// GO is the keyboard action offered on the email field.
		setupEmailInput(EditorInfo.IME_ACTION_GO);
		
		setupActionButton(R.id.action_button);
		mActionButton.setText(R.string.send);
		
		// The product variable defaults to false, so the graphic stays visible unless it is set.
		final boolean hideTangram = AssetHelper.loadProductVar(mContext, getString(R.string.hide_tangram_graphic), false);
		if (hideTangram)
		{
			mView.findViewById(R.id.graphic_tangram).setVisibility(View.GONE);
		}
		
		return mView;
	}
	
	@Override
	void updateActionButtonState()
	{
		// Only a VALID email enables Send. Any other state disables it.
		setActionButtonEnabled(mEmailState == InputFieldState.VALID);
	}
}
