/*
 * Base for dashboard widget fragments: onCreate caches a DashboardWidgetAsset from the arguments,
 * subclasses call setup to bind the icon, title and a RecyclerView with a WidgetAdapter, and
 * onActivityCreated starts loader 0. The WidgetLoader it creates is keyed by the asset's
 * navigation group id. Finished loads reach the adapter only when the result asks for a view
 * refresh. Arguments must be set through setArguments before onCreate, and setup must run before
 * results arrive, since results that come while no adapter exists are dropped.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.adapter.WidgetAdapter;
import com.qualadex.android.loader.WidgetLoader;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.squareup.picasso.Picasso;

public abstract class WidgetBaseFragment extends BaseFragment implements
		LoaderManager.LoaderCallbacks
{
	public static final String KEY_WIDGET_NAME = "key_widget_name";
	public static final String KEY_ICON_PATH = "key_icon_path";
	public static final String ARGS_DASHBOARD_WIDGET = "args_dashboard_widget";

	/*
	 * properties
	 */

	DashboardWidgetAsset mDashboardWidgetAsset;
	private WidgetAdapter mWidgetAdapter;
	RecyclerView mRecyclerView;

	/*
	 * public fragment lifecycle methods
	 */

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// Initialize the loader.
		mLoaderManager.initLoader(0, null, this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Get arguments.
		Bundle args = getArguments();
		if (args != null)
		{
			// Cache our arguments.
			mDashboardWidgetAsset = args.getParcelable(ARGS_DASHBOARD_WIDGET);
		}
	}

	/*
	 * loader callbacks
	 */

	@NonNull
	@Override
	public Loader onCreateLoader(int id, Bundle args)
	{
		// Needs the asset cached in onCreate, so a fragment created without ARGS_DASHBOARD_WIDGET
		// has no group id to pass here.
		return new WidgetLoader(mContext, mDashboardWidgetAsset
				.getNavigationGroupId(), includeNavItemCounts());
	}

	@Override
	public void onLoadFinished(@NonNull Loader loader, Object data)
	{
		Debug.v("navigation items: %s", data);

		// Was this a load for navigation item assets to be displayed within a
		// widget?
		if (mWidgetAdapter != null && data != null)
		{
			// The cast holds because onCreateLoader only ever creates a WidgetLoader.
			WidgetLoader.Data types = (WidgetLoader.Data) data;

			// Should we refresh the views?
			if (types.refreshViews)
			{
				// Update the adapter with these assets.
				mWidgetAdapter.setNavigationItemAssets(types.navigationItemAssets);
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		// Nothing for now.
	}

	@Override
	public void updateView(int id)
	{
		// Nothing for now.
	}

	/*
	 * utility methods
	 */

	static void setArguments(@NonNull WidgetBaseFragment fragment,
	                     @NonNull NavigationItemAsset parent,
	                     @NonNull DashboardWidgetAsset asset)
	{
		Bundle args = new Bundle();
		args.putParcelable("key_navigation_item_asset", parent);
		args.putParcelable(ARGS_DASHBOARD_WIDGET, asset);

		fragment.setArguments(args);
	}

	/**
	 * Requires mView to be inflated and the asset to be cached. The content description is the id
	 * followed by the name in brackets, so an asset with id 7 and no name gives "7()".
	 */
	void setup(String widgetType)
	{
		Debug.v("widgetType: %s", widgetType);

		// Add this dashboard widget asset id and name to the content
		// description of the widget view.
		mView.setContentDescription(mDashboardWidgetAsset.getId() + "(" + (TextUtils.isEmpty(mDashboardWidgetAsset.getName()) ? "" : (mDashboardWidgetAsset.getName())) + ")");

		ImageView icon = (ImageView) mView.findViewById(R.id.icon);
		if (icon != null)
		{
			String path = mDashboardWidgetAsset.getIconAttachmentUrl();
			if (!TextUtils.isEmpty(path))
			{
				// The icon is made visible only when there is a URL; otherwise it keeps its layout
				// visibility.
				icon.setVisibility(View.VISIBLE);
				Picasso.get().load(path).into(icon);
			}
		}

		TextView title = (TextView) mView.findViewById(R.id.title);
		if (title != null)
		{
			title.setText(mDashboardWidgetAsset.getName());
			// The title is hidden only when both name and icon URL are empty, so an icon without a
			// name still leaves an empty title visible.
			title.setVisibility(TextUtils.isEmpty(mDashboardWidgetAsset.getName()) && TextUtils.isEmpty(mDashboardWidgetAsset.getIconAttachmentUrl()) ? View.GONE : View.VISIBLE);
		}

		// Setup our recycler view.
		mRecyclerView = (RecyclerView) mView.findViewById(R.id.recycler_view);
		if (mRecyclerView != null)
		{
			// onLoadFinished fills this adapter, so results that arrive before this point are
			// dropped.
			mWidgetAdapter = new WidgetAdapter(mContext, widgetType);
			mRecyclerView.setAdapter(mWidgetAdapter);
		}
	}

	/**
	 * Passed as the third WidgetLoader argument in onCreateLoader; subclasses override it to
	 * change the default of true.
	 */
	boolean includeNavItemCounts()
	{
		return true;
	}
}
