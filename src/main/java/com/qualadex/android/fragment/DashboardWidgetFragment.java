/*
 * Builds a dashboard screen from a list of widget descriptions loaded in the background. onCreate
 * starts the loader with the fragment's arguments, and onLoadFinished passes the resulting list to
 * createWidgets. createWidgets clears the widget container, then adds one child fragment for each
 * recognised widget type, in list order. A "search" entry adds no fragment; it turns the floating
 * button into a search button, whose press reaches search() through onButtonPrimaryClick. On each
 * resume, the first dashboard (index 0) also adds or removes the transition banner fragment to
 * match TransitionHelper's answer.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.content.Loader;

import com.qualadex.android.ApptimizeHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.TransitionHelper;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.DashboardWidgetLoader;
import com.qualadex.android.model.AssetAssociable;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.CustomCoordinatorLayout;

import java.util.HashMap;
import java.util.List;

public class DashboardWidgetFragment extends BaseFragment implements CustomCoordinatorLayout.ViewActions {
    /**
     * Id for the widget-list loader; onCreateLoader and onLoadFinished both branch on it, and any
     * other id goes to the superclass.
     */
    private static final int LOADER_DASHBOARD = 100;

    /**
     * Holder of the floating action button; it is null until onCreateView runs, which
     * setupSearchWidget checks for.
     */
    private CustomCoordinatorLayout mCustomCoordinatorLayout;

    public static DashboardWidgetFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v("navigationItemAsset: %s", navigationItemAsset);

        DashboardWidgetFragment fragment = new DashboardWidgetFragment();
        Bundle args = new Bundle();
        // The navigation item travels in the arguments bundle, which onCreate hands to the loader
        // unchanged.
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        // forceLoad starts a fresh load even when initLoader returns an existing loader, so each
        // creation of the fragment fetches the widget list again; results arrive in
        // onLoadFinished.
        mLoaderManager.initLoader(LOADER_DASHBOARD, getArguments(), this).forceLoad();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_dashboard_widget, container, false);
        mCustomCoordinatorLayout = mView.findViewById(R.id.floating_action_menu_view);
        return mView;
    }

    @Override
    @NonNull
    public Loader onCreateLoader(int id, Bundle args) {
        Debug.v();

        switch (id) {
            case LOADER_DASHBOARD:
                // The loader receives the same arguments bundle that onCreate passed to
                // initLoader.
                return new DashboardWidgetLoader(mContext, args);

            default:
                return super.onCreateLoader(id, args);
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        int id = loader.getId();
        Debug.v(id);

        switch (id) {
            case LOADER_DASHBOARD:
                // The cast is unchecked, so a list holding some other element type would fail only
                // when createWidgets reads an element.
                List<DashboardWidgetAsset> dashboardWidgets = (List<DashboardWidgetAsset>) data;
                createWidgets(dashboardWidgets);
                break;

            default:
                super.onLoadFinished(loader, data);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.v();

        // Start transition check if this is the first dashboard
        int dashboardIndex = mNavigationItemAsset.getExtraBundle().getInt("key_dashboard_index");
        Debug.v("dashboardIndex: %d", dashboardIndex);

        // getInt yields 0 when the key is absent, so a navigation item with no index counts as the
        // first dashboard and also gets the banner check.
        if (dashboardIndex == 0) {
            checkForTransitionBanner();
        }
    }

    @Override
    public void onClick(View view) {
        Debug.v();
    }

    private void createWidgets(List<DashboardWidgetAsset> dashboardWidgets) {
        Debug.v("dashboardWidgets: %s", dashboardWidgets);

        // Widgets already in the holder from an earlier load are removed first, so a repeated load
        // replaces the dashboard instead of stacking a second copy.
        for (Fragment existingFragment : mChildFragmentManager.getFragments()) {
            if (existingFragment != null && existingFragment.getId() == R.id.dashboard_widgets_holder) {
                // commitAllowingStateLoss lets the transaction run even if the load finishes after
                // the state was saved, where commit would throw; such a change may be lost when
                // the fragment is restored.
                mChildFragmentManager.beginTransaction()
                        .remove(existingFragment)
                        .commitAllowingStateLoss();
            }
        }

        for (DashboardWidgetAsset dashboardWidgetAsset : dashboardWidgets) {
            String widgetType = dashboardWidgetAsset.getWidgetType();

            // Entries without a type are skipped. A type that matches no case below also leaves
            // widgetFragment null, so unknown widgets are silently dropped.
            if (widgetType == null) {
                continue;
            }

            BaseFragment widgetFragment = null;

            switch (widgetType) {
                case "carousel":
                    widgetFragment = WidgetCarouselFragment.newInstance(mNavigationItemAsset, dashboardWidgetAsset);
                    break;
                case "block":
                // Both "block" and "showcase" are shown by the same deck fragment.
                case "showcase":
                    widgetFragment = WidgetDeckFragment.newInstance(mNavigationItemAsset, dashboardWidgetAsset);
                    break;
                case "directory":
                    widgetFragment = WidgetDirectoryFragment.newInstance(mNavigationItemAsset, dashboardWidgetAsset);
                    break;
                case "media_library":
                    widgetFragment = WidgetLibraryFragment.newInstance(mNavigationItemAsset, dashboardWidgetAsset);
                    break;
                case "tiles":
                    widgetFragment = WidgetTilesFragment.newInstance(mNavigationItemAsset, dashboardWidgetAsset);
                    break;
                case "resume":
                    widgetFragment = WidgetResumeFragment.newInstance(mNavigationItemAsset, dashboardWidgetAsset);
                    break;
                case "test_prep":
                    widgetFragment = WidgetTestPrepFragment.newInstance(mNavigationItemAsset, dashboardWidgetAsset);
                    break;
                case "custom_quiz":
                    widgetFragment = WidgetCustomQuizFragment.newInstance(mNavigationItemAsset, dashboardWidgetAsset);
                    break;
                case "reference":
                    widgetFragment = WidgetReferenceFragment.newInstance(mNavigationItemAsset, dashboardWidgetAsset);
                    break;
                case "search":
                    // Search adds no child fragment; it only configures the floating button, so
                    // widgetFragment stays null for it.
                    setupSearchWidget();
                    break;
                case "messages_marquee":
                    widgetFragment = WidgetMessagesMarqueeFragment.newInstance();
                    break;
                case "today":
                    // The today widget is added only when ApptimizeHelper does not disable it;
                    // otherwise the entry is dropped like an unknown type.
                    if (!ApptimizeHelper.isTodayWidgetDisabled(mContext)) {
                        widgetFragment = WidgetTodayFragment.newInstance(dashboardWidgetAsset);
                    }

                    break;
                case "recommended_queue":
                    widgetFragment = WidgetRecommendedQueueFragment.newInstance(mNavigationItemAsset, dashboardWidgetAsset);
                    break;
            }

            if (widgetFragment != null) {
                // Each fragment is added to the same holder in its own transaction, in the order
                // the list gives them.
                mChildFragmentManager.beginTransaction()
                        .add(R.id.dashboard_widgets_holder, widgetFragment, null)
                        .commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void onMenuItemSelected(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();
    }

    @Override
    public void sendMenuAnalytics(int id) {
        Debug.v();
    }

    @Override
    public void onButtonPrimaryClick() {
        Debug.v();
        // setupSearchWidget makes the floating button a search button, so its primary click opens
        // search.
        search();
    }

    @Override
    public void onButtonSecondaryClick(@NonNull AssetAssociable menuItem) {
        Debug.v();
    }

    @Override
    public void onButtonAssetTrayClick() {
        Debug.v();
    }

    @Override
    public void updateView(int id) {
        Debug.v();
    }

    private void setupSearchWidget() {
        Debug.v();

        // If createWidgets runs before onCreateView has assigned the layout, the search button
        // setup is skipped rather than failing.
        if (mCustomCoordinatorLayout != null) {
            mCustomCoordinatorLayout.setupMenu(CustomCoordinatorLayout.MenuType.FAB, null, this);
            mCustomCoordinatorLayout.setFabIcon(R.drawable.icon_search);
        }
    }

    private void search() {
        Debug.v();

        // Create a nav asset
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        // The search screen receives a fresh navigation item with only its destination set.
        // mContext must be an Activity for the cast below.
        navigationItemAsset.setNavigationDestination("search");

        // Display search fragment
        FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);

        // Send analytics
        HashMap<String, String> properties = new HashMap<>();
        properties.put(mContext.getString(R.string.property_widget_type), "search");

        Analytics.getInstance().trackEvent(R.string.event_selected_nav_item, properties);
    }

    /**
     * Checks the transition banner and shows it if necessary.
     * If it's not supposed to be showing, removes the banner if it's visible.
     */
    private void checkForTransitionBanner() {
        Debug.v();

        boolean displayTransitionBanner = TransitionHelper.getInstance().checkForTransitionBanner(mContext);
        Debug.v("displayTransitionBanner: %b", displayTransitionBanner);

        // Looking the banner up by its container lets repeated resumes add it at most once, and
        // remove it only when it is present.
        Fragment transitionFragment = mChildFragmentManager.findFragmentById(R.id.dashboard_widget_transition);
        Debug.v("transition fragment: %s", transitionFragment);

        if (displayTransitionBanner) {
            if (transitionFragment == null) {
                mChildFragmentManager.beginTransaction()
                        .add(R.id.dashboard_widget_transition, WidgetTransitionFragment.newInstance(), null)
                        .commitAllowingStateLoss();
            }
        } else if (transitionFragment != null) {
            mChildFragmentManager.beginTransaction()
                    .remove(transitionFragment)
                    .commitAllowingStateLoss();
        }
    }
}
