/*
 * Shows a pager of cross-sell app pages with a strip of app-icon tabs and a call-to-action button
 * that opens the current page's link in custom tabs. The adapter is created in onCreate and filled
 * when the cross-sells loader finishes. updateView then rebuilds the tab icons from the adapter,
 * loading each with Picasso and dimming the unselected ones. Tab selection, CTA taps and fragment
 * destruction each send an analytics event through trackEvent. updateView reads mTabLayout, so it
 * needs onCreateView to have bound the views first.
 */
package com.qualadex.android.fragment;

import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.adapter.CrossSellAdapter;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.CrossSellsLoader;
import com.qualadex.android.model.CrossSellAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.CenteringTabLayout;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.HashMap;

public class CrossSellFragment extends BaseFragment {

    /* constants */

    private static final int LOADER_CROSS_SELLS = 125;

    /* views */

    private Button mCtaButton;
    private CenteringTabLayout mTabLayout;
    private ViewPager mViewPager;

    /* data */

    private CrossSellAdapter mCrossSellAdapter;

    /**
     * Runs from onDestroy with no asset, so the cancel event carries an empty parameter map.
     */
    private void canceledCrossSells() {
        Debug.v();

        trackEvent(R.string.event_tapped_cancel_from_cross_sells, null);
    }

    /**
     * Returns null until updateView has given the tab its custom view from the cross_sell_tab_icon
     * layout.
     */
    private ImageView getTabIcon(@NonNull TabLayout.Tab tab) {
        Debug.v();

        ImageView result = null;

        View customView = tab.getCustomView();

        if (customView != null) {
            result = customView.findViewById(R.id.cross_sell_icon);
        }

        return result;
    }

    public static CrossSellFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();

        CrossSellFragment fragment = new CrossSellFragment();

        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);

        fragment.setArguments(args);

        return fragment;
    }

    private void openCrossSell() {
        Debug.v();

        // The tabs are set up from this pager, so the pager's current index is also the index of
        // the asset in the adapter.
        CrossSellAsset crossSellAsset = mCrossSellAdapter.getCrossSellAssetAtPosition(mViewPager.getCurrentItem());

        Utils.openUrlInCustomTabs(mContext, crossSellAsset.getCtaLink());

        // analytics event
        trackEvent(R.string.event_tapped_install_now_from_cross_sells, crossSellAsset);
    }

    private void selectedAppIcon(@NonNull CrossSellAsset crossSellAsset) {
        Debug.v();

        // analytics event
        trackEvent(R.string.event_selected_app_icon_from_cross_sells, crossSellAsset);
    }

    private void trackEvent(int eventActionId, @Nullable CrossSellAsset crossSellAsset) {
        Debug.v();

        final HashMap<String, String> params = new HashMap<>();

        // Without an asset, such as for the cancel event, the event is sent with no parameters.
        if (crossSellAsset != null) {
            params.put(mContext.getString(R.string.property_cta_link), crossSellAsset.getCtaLink());

            if (crossSellAsset.getAppIconUrl() != null) {
                // Only the file name of the icon is tracked, taken from the URL path, so a URL
                // whose path ends in /icons/app.png gives "app.png", and any query string is left
                // out.
                String imageFileName = Uri.parse(crossSellAsset.getAppIconUrl()).getLastPathSegment();
                params.put(mContext.getString(R.string.property_app_icon), imageFileName);
            }
        }

        Analytics.getInstance().trackEvent(eventActionId, params);
    }

    private void updateTab(@NonNull TabLayout.Tab tab, boolean selected) {
        Debug.v();

        View icon = getTabIcon(tab);

        if (icon != null) {
            // The selected tab's icon is fully opaque and every other tab's icon is drawn at half
            // opacity.
            icon.setAlpha(selected ? 1.0F : 0.5F);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Starts the cross-sells loader, or reconnects to an existing one; its result arrives in
        // onLoadFinished.
        mLoaderManager.initLoader(LOADER_CROSS_SELLS, null, this);
    }

    @Override
    public void onClick(View v) {
        Debug.v();

        int id = v.getId();

        if (id == R.id.cta_button) {
            openCrossSell();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Rebuilds the pager pages for the new configuration, then re-applies the tab icons and
        // their opacity.
        mCrossSellAdapter.notifyDataSetChanged();

        updateView(0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mCrossSellAdapter = new CrossSellAdapter(mContext);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Debug.v(id);

        Loader result;

        switch (id) {
            case LOADER_CROSS_SELLS:
                result = new CrossSellsLoader(mContext);
                break;

            default:
                result = super.onCreateLoader(id, args);
                break;
        }

        return result;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Debug.v();

        // inflate layout
        mView = inflater.inflate(R.layout.fragment_cross_sells, container, false);

        // setup view pager
        mViewPager = mView.findViewById(R.id.view_pager);
        // The adapter is attached before setupWithViewPager, so the tab layout builds one tab per
        // adapter page.
        mViewPager.setAdapter(mCrossSellAdapter);

        // setup button
        mCtaButton = mView.findViewById(R.id.cta_button);
        mCtaButton.setOnClickListener(this);

        // setup tab layout
        mTabLayout = mView.findViewById(R.id.tab_layout);
        mTabLayout.setupWithViewPager(mViewPager);
        // Selecting a tab restores its icon's full opacity and logs the matching asset;
        // unselecting dims it again; reselecting does nothing, so no duplicate event is sent.
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                updateTab(tab, true);
                selectedAppIcon(mCrossSellAdapter.getCrossSellAssetAtPosition(tab.getPosition()));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                updateTab(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) { }
        });

        // update view
        updateView(0);

        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Debug.v();

        canceledCrossSells();
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Debug.v(loader.getId());

        switch (loader.getId()) {
            case LOADER_CROSS_SELLS:
                // The loader's result is treated as a list of cross-sell assets, and updateView is
                // then rerun to decorate the tabs rebuilt from the refreshed adapter.
                mCrossSellAdapter.updateCrossSells((ArrayList<CrossSellAsset>)data);
                updateView(0);
                break;

            default:
                super.onLoadFinished(loader, data);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // set title
        setToolbarTitle(getString(R.string.apps_for_you));
    }

    @Override
    public void updateView(int option) {
        Debug.v();

        // Tab i corresponds to adapter page i, so the same index is used to look up each tab's
        // asset.
        int count = mTabLayout.getTabCount();
        Debug.v("tabs: %d", count);

        // update tabs to render icon
        for (int i = 0; i < count; i++) {
            TabLayout.Tab tab = mTabLayout.getTabAt(i);

            if (tab != null) {
                // The custom view is inflated only once per tab, so repeated updates reuse the
                // existing icon view.
                if (tab.getCustomView() == null) {
                    tab.setCustomView(R.layout.cross_sell_tab_icon);
                }

                View view = getTabIcon(tab);

                if (view != null) {
                    final String iconPath = mCrossSellAdapter.getCrossSellAssetAtPosition(i).getAppIconUrl();

                    // load icon image
                    if (!TextUtils.isEmpty(iconPath)) {
                        final String path = Utils.getImagePathWithUrlAsDefault(mContext, iconPath);

                        RequestCreator creator = Picasso.get().load(path);
                        // The icon is scaled to the dimen_60 resource in both width and height.
                        creator.resizeDimen(R.dimen.dimen_60, R.dimen.dimen_60)
                                .into((ImageView) view);
                    }

                    // update icon state
                    updateTab(tab, tab.isSelected());
                }
            }
        }
    }
}
