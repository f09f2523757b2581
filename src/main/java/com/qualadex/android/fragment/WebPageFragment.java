package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.activity.ViewPagerActivity;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.WebPageAssetLoader;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.WebPageAsset;
import com.qualadex.android.ui.ContentWebView;

public class WebPageFragment extends BasePagerLoaderFragment
{
	private static final int LOADER_WEB_PAGE = 100;

	private ContentWebView mWebView;

	public static WebPageFragment newInstance(NavigationItemAsset navItem)
	{
		WebPageAsset webPage = new WebPageAsset();
		webPage.setId(navItem.getResourceId());

		return newInstance(navItem, webPage, 0, false, false);
	}

	public static WebPageFragment newInstance(NavigationItemAsset navItem, WebPageAsset webPage, int index, boolean hasPrevious, boolean hasNext)
	{
		// Create a new instance.
		WebPageFragment fragment = new WebPageFragment();

		// Prepare the arguments.
		Bundle arguments = new Bundle();
		arguments.putParcelable("key_navigation_item_asset", navItem);
		arguments.putParcelable("key_id", webPage);
		arguments.putInt("key_index", index);
		arguments.putBoolean("key_nav_previous", hasPrevious);
		arguments.putBoolean("key_nav_next", hasNext);

		// Assign the fragment's arguments.
		fragment.setArguments(arguments);

		return fragment;
	}

	/**
	 * Sends analytics if all data have been acquired.
	 */
	private void sendAnalytics()
	{
		// If we have the web page data and we are resumed (currently visible on
		// screen)...
		if (mContext != null && isResumed() && mAnalyticsProperties.containsKey(mContext.getString(R.string.property_web_page_id)))
		{
			// Track this view.
			Analytics.getInstance().trackEvent(R.string.event_viewed_web_page, mAnalyticsProperties);
		}
	}

	private void setupNavigation()
	{
		Debug.v();

		View navigationButtons = mView.findViewById(R.id.navigation_buttons);

		if (navigationButtons != null)
		{
			if (mContext instanceof ViewPagerActivity)
			{
				Debug.v("Setting up navigation");

				// Make sure buttons are visible.
				navigationButtons.setVisibility(View.VISIBLE);

				ImageButton btnPrevious = (ImageButton) mView.findViewById(R.id.btn_previous);
				btnPrevious.setOnClickListener(this);
				Button lblFlip = (Button) mView.findViewById(R.id.lbl_flip);
				lblFlip.setOnClickListener(this);
				lblFlip.setText(getString(R.string.next));
				ImageButton btnNext = (ImageButton) mView.findViewById(R.id.btn_next);
				btnNext.setVisibility(View.INVISIBLE);
				btnNext.setEnabled(false);

				if (!bHasPrevious)
				{
					btnPrevious.setVisibility(View.INVISIBLE);
					btnPrevious.setEnabled(false);
				}

				if (!bHasNext)
				{
					lblFlip.setText(getString(R.string.done));
				}
			}
			else
			{
				Debug.v("Navigation not supported");

				// Make sure buttons are hidden.
				navigationButtons.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		Debug.v();

		// Make sure we initialize the web page loader.
		mLoaderManager.initLoader(LOADER_WEB_PAGE, null, this);
	}

	@Override
	@NonNull
	public Loader onCreateLoader(int id, Bundle args)
	{
		Debug.v();

		Loader loader;

		// Was this a request for this web page asset?
		if (id == LOADER_WEB_PAGE)
		{
			// And query for this asset.
			loader = new WebPageAssetLoader(mContext, String.valueOf(mAsset.getId()));
		}
		else
		{
			// Let the parent create any other loader.
			loader = super.onCreateLoader(id, args);
		}

		// Return the loader.
		return loader;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflate the layout for this fragment
		mView = inflater.inflate(R.layout.fragment_web, container, false);

		// Retrieve the web view content.
		mWebView = (ContentWebView) mView.findViewById(R.id.webview);

		// Set up the navigation buttons.
		setupNavigation();

		// Return our view for display.
		return mView;
	}

	@Override
	public void onLoadFinished(Loader loader, Object data)
	{
		Debug.v();

		int id = loader.getId();

		// Was this a load for a web page?
		if (id == LOADER_WEB_PAGE)
		{
			// Do we have data and is it the expected asset?
			if (data instanceof WebPageAsset)
			{
				mAsset = (WebPageAsset) data;

				// Add analytics.
				addAnalyticsProperty(R.string.property_web_page_id, String.valueOf(mAsset.getId()));
				addAnalyticsProperty(R.string.property_web_page_title, ((WebPageAsset) mAsset).getTitle());
				addAnalyticsProperty(R.string.property_web_page_category_id, String.valueOf(((WebPageAsset) mAsset).getCategoryId()));

				// Update our view to display this content.
				updateView(id);

				// Send analytics, if appropriate.
				sendAnalytics();
			}
		}
		else
		{
			// Let the parent handle any other load.
			super.onLoadFinished(loader, data);
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		Debug.v();

		// Pause the web view (if it exists).
		if (mWebView != null)
		{
			mWebView.onPause();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		Debug.v();

		// Resume the web view (if it exists).
		if (mWebView != null)
		{
			mWebView.onResume();
		}

		// Update the title for this web page.
		setToolbarTitle(mNavigationItemAsset.getExtraString());

		// Send analytics, if appropriate.
		sendAnalytics();
	}

	@Override
	public void updateView(int id)
	{
		Debug.v(mAsset);

		// Is our web view available and the content defined?
		if (mWebView != null && mAsset != null)
		{
			WebPageAsset webPage = (WebPageAsset) mAsset;

			// Does this web page contain content?
			if (webPage.getId() > 0)
			{
				// Yes. Load it within our web view.
				mWebView.setContent(webPage, webPage.getContent());
			}
			else
			{
				// Load this url within our web view.
				mWebView.loadUrl(webPage.getUrl());
			}
		}
	}
}
