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
 * WidgetCarouselFragment is used within the Home screen to load additional
 * content. This is determined by the navigation item assets supplied to it:
 * one extended cards fragment is added for each of them.
 */
public class WidgetCarouselFragment extends WidgetBaseFragment
{
	/*
	 * helper methods
	 */

	public static WidgetCarouselFragment newInstance(
			@NonNull NavigationItemAsset parent, @NonNull DashboardWidgetAsset asset)
	{
		Debug.v("dashboard widget: %s; navigation group id: %s",
				asset.getName(),
				asset.getNavigationGroupId());

		// Create a new instance.
		WidgetCarouselFragment fragment = new WidgetCarouselFragment();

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
		// This layout supplies R.id.widget_container, which the child fragments are added to and
		// removed from.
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
			// Assumes the loader is a WidgetLoader; any other non-null data type throws
			// ClassCastException here.
			WidgetLoader.Data types = (WidgetLoader.Data) data;
			Debug.v("navigation items: %s", types.navigationItemAssets);

			// Should we refresh the views?
			if (types.refreshViews)
			{
				// Remove the fragments previously added to our container view.
				for (Fragment existing : mChildFragmentManager.getFragments())
				{
					// Only children placed in the widget container are removed; null entries in
					// the list are skipped.
					if (existing != null && existing.getId() == R.id.widget_container)
					{
						// commitAllowingStateLoss keeps a load that finishes after state is saved
						// from throwing, at the cost of this change possibly being lost on
						// restore.
						mChildFragmentManager.beginTransaction().remove(existing).commitAllowingStateLoss();
					}
				}

				// Add a fragment for each asset of this group.
				for (NavigationItemAsset navigationItemAsset : types.navigationItemAssets)
				{
					// Add any extra information to the asset.
					BaseBundle extras = navigationItemAsset.getExtraBundle();
					// Written before newInstance so each child card fragment gets the widget's
					// icon and name with its asset.
					extras.putString(KEY_ICON_PATH, mDashboardWidgetAsset.getIconAttachmentUrl());
					extras.putString(KEY_WIDGET_NAME, mDashboardWidgetAsset.getName());

					// Create a new instance of the nav item assets.
					HomeSectionExtendedCardsFragment fragment = HomeSectionExtendedCardsFragment.newInstance(navigationItemAsset);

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
