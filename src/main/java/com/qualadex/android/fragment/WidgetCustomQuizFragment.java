package com.qualadex.android.fragment;

import android.os.BaseBundle;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.content.Loader;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.loader.WidgetLoader;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * WidgetCustomQuizFragment. This widget adds a custom quiz fragment for each
 * of the supplied navigation item assets.
 */
public class WidgetCustomQuizFragment extends WidgetBaseFragment
{
	/*
	 * helper methods
	 */

	public static WidgetCustomQuizFragment newInstance(
			@NonNull NavigationItemAsset parent, @NonNull DashboardWidgetAsset asset)
	{
		Debug.v("dashboard widget: %s; navigation group id: %s",
				asset.getName(),
				asset.getNavigationGroupId());

		// Create a new instance.
		WidgetCustomQuizFragment fragment = new WidgetCustomQuizFragment();

		// Assign the fragment's arguments.
		setArguments(fragment, parent, asset);

		return fragment;
	}

	/*
	 * fragment lifecycle methods
	 */

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		return mView = inflater.inflate(R.layout.fragment_widget_container, container, false);
	}

	/*
	 * loader callbacks
	 */

	@Override
	public void onLoadFinished(@NonNull Loader loader, Object data)
	{
		// Was this a load for navigation item assets to be displayed within a
		// widget?
		if (data != null)
		{
			// A non-null result must be WidgetLoader.Data, or this cast throws ClassCastException.
			WidgetLoader.Data types = (WidgetLoader.Data) data;
			Debug.v("navigation items: %s", types.navigationItemAssets);

			// Should we refresh the views?
			if (types.refreshViews)
			{
				// Remove any fragments already shown inside our container view.
				for (Fragment child : mChildFragmentManager.getFragments())
				{
					// Children outside the widget container stay; null entries are skipped.
					if (child != null && child.getId() == R.id.widget_container)
					{
						// Allows state loss so a load that finishes after the state is saved does
						// not throw; the removal may not survive a restore.
						mChildFragmentManager.beginTransaction().remove(child).commitAllowingStateLoss();
					}
				}

				// Add a fragment for each asset of this group.
				for (NavigationItemAsset navigationItemAsset : types.navigationItemAssets)
				{
					// Add any extra information to the asset.
					BaseBundle extras = navigationItemAsset.getExtraBundle();
					// Unlike the carousel, only the icon path is added, not the widget name,
					// before the quiz fragment is built from this asset.
					extras.putString(KEY_ICON_PATH, mDashboardWidgetAsset.getIconAttachmentUrl());

					// Create a new instance of the nav item assets.
					HomeSectionCustomQuizFragment fragment = HomeSectionCustomQuizFragment.newInstance(navigationItemAsset);

					// Display this inside our container view.
					mChildFragmentManager.beginTransaction().add(R.id.widget_container, fragment, null).commitAllowingStateLoss();
				}
			}
		}
	}

	@Override
	boolean includeNavItemCounts()
	{
		return false;
	}
}
