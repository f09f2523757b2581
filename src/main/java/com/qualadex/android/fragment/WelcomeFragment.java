package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.annotation.UserAction;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * Welcome screen; both buttons open the next screen through setFragment with a copy of this
 * screen's navigation asset tagged with the chosen user action.
 */
public class WelcomeFragment extends BaseUserAccountFragment
{
	public static WelcomeFragment newInstance(@NonNull NavigationItemAsset navItem)
	{
		Debug.v();

		// Create a new instance.
		WelcomeFragment fragment = new WelcomeFragment();

		// Prepare the arguments.
		Bundle arguments = new Bundle();
		// Kept in the arguments so the asset is restored when the system re-creates the fragment.
		arguments.putParcelable("key_navigation_item_asset", navItem);

		// Assign the fragment's arguments.
		fragment.setArguments(arguments);

		return fragment;
	}

	@Override
	public void onClick(View v)
	{
		Debug.v();

		int id = v.getId();

		if (id == R.id.log_in)
		{
			Analytics.getInstance().trackEvent(R.string.event_tapped_i_have_account_from_welcome);

			// Show the log in screen.
			NavigationItemAsset navigationItemAsset = new NavigationItemAsset(mNavigationItemAsset);
			// Only the new copy gets the action, so this fragment's own asset is left untagged.
			navigationItemAsset.setExtraInt(UserAction.USER_SIGN_IN);
			setFragment(navigationItemAsset);
		}
		else if (id == R.id.sign_up)
		{
			Analytics.getInstance().trackEvent(R.string.event_tapped_sign_up_from_welcome);

			// Show the sign up screen.
			NavigationItemAsset navigationItemAsset = new NavigationItemAsset(mNavigationItemAsset);
			navigationItemAsset.setExtraInt(UserAction.USER_SIGN_UP);
			setFragment(navigationItemAsset);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Tracked in onCreate rather than onCreateView, so coming back from the back stack, which
		// rebuilds only the view, logs no second view.
		Analytics.getInstance().trackEvent(R.string.event_viewed_welcome_screen);
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		// Inflate the layout for this fragment
		mView = inflater.inflate(R.layout.fragment_welcome, container, false);

		// Setup variables.
		String welcomePreparePart1 = AssetHelper.loadProductVar(mContext, getString(R.string.welcome_screen_prepare_text_line_1), getString(R.string.improve_outcomes_through_lifelong_learning));
		String welcomePreparePart2 = AssetHelper.loadProductVar(mContext, getString(R.string.welcome_screen_prepare_text_line_2), null);
		String welcomePrepare = welcomePreparePart1;

		// Was a second welcome line stored in the assets?
		if (welcomePreparePart2 != null)
		{
			// Yes, add this to our welcome prepare text.
			welcomePrepare = welcomePreparePart1 + "\n" + welcomePreparePart2;
		}

		// Setup the title text for the welcome screen.
		TextView title = mView.findViewById(R.id.title);
		title.setText(welcomePrepare);

		// Setup call to action button.
		setupActionButton(R.id.sign_up);

		// Setup listeners.
		mView.findViewById(R.id.log_in).setOnClickListener(this);

		// Graphic stays visible unless the product variable is set to true.
		if (AssetHelper.loadProductVar(mContext, getString(R.string.hide_tangram_graphic), false))
		{
			mView.findViewById(R.id.graphic_tangram).setVisibility(View.GONE);
		}

		return mView;
	}
}
