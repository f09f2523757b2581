/*
 * Shows one home-screen section as a horizontally scrolling row of cards that snaps each card to
 * the start edge. newInstance stores the navigation item in the arguments. onCreate builds the
 * adapter once, and onCreateView inflates the layout, sets up the inherited header and attaches
 * the adapter. When the inherited loader delivers section data, onDataLoaded passes the items to
 * the adapter, and configuration changes ask the adapter to update itself.
 */
package com.qualadex.android.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.adapter.HomeSectionExtendedCardsAdapter;
import com.qualadex.android.loader.HomeSectionBaseLoader;
import com.qualadex.android.model.NavigationItemAsset;

public class HomeSectionExtendedCardsFragment extends HomeSectionLoaderFragment {

    /**
     * Created in onCreate and reused by every view the fragment creates afterwards, so data handed
     * over in onDataLoaded goes to the same instance the RecyclerView shows.
     */
    private HomeSectionExtendedCardsAdapter mAdapter;

    // region # Creation Methods
    @NonNull
    public static HomeSectionExtendedCardsFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();
        HomeSectionExtendedCardsFragment fragment = new HomeSectionExtendedCardsFragment();
        Bundle arguments = new Bundle();
        // Every newInstance in these fragments uses this same key for the navigation item.
        arguments.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(arguments);
        return fragment;
    }
    // endregion

    // region # Lifecycle Methods
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        Debug.v();
        // The adapter is null until onCreate has run, so a configuration change arriving earlier
        // is ignored.
        if (mAdapter != null) {
            mAdapter.updateAdapter();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();
        // The adapter reads the inherited context and navigation item, so both must already be set
        // when onCreate runs.
        mAdapter = new HomeSectionExtendedCardsAdapter(mContext, mNavigationItemAsset);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Debug.v();

        mView = inflater.inflate(R.layout.home_section_extended_cards_view, container, false);
        mFooterView = mView.findViewById(R.id.home_section_footer);
        // The header lookups search inside mView, so the layout must be inflated and assigned
        // before this call.
        setupHeader();
        setupHeaderButton();

        RecyclerView recyclerView = mView.findViewById(R.id.recycler_view);
        // Uses the section name as the accessibility label for the whole card row.
        recyclerView.setContentDescription(mNavigationItemAsset.getName());
        // Horizontal and not reversed, so the first card sits at the start edge.
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));
        recyclerView.setAdapter(mAdapter);

        // Snap items to the start edge on scroll
        GravitySnapHelper snapHelper = new GravitySnapHelper(Gravity.START);
        snapHelper.attachToRecyclerView(recyclerView);

        return mView;
    }
    // endregion

    // region # Data Methods
    @Override
    protected void onDataLoaded(@NonNull HomeSectionBaseLoader.SectionLoaderData data) {
        Debug.v();
        if (mAdapter != null) {
            mAdapter.setData(data.items);
        }
    }
    // endregion
}
