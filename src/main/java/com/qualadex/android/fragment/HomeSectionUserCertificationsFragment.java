/*
 * Shows the user's certifications as a vertical list in a home-screen section, with the header
 * button showing how many questions are available. onCreate creates the adapter, attaches it to
 * the inherited RecyclerView and records an analytics event. After loading, the items go to the
 * adapter and the header button is refreshed from the adapter's question count.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.adapter.HomeSectionUserCertificationsAdapter;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.HomeSectionBaseLoader;
import com.qualadex.android.model.NavigationItemAsset;

public class HomeSectionUserCertificationsFragment extends HomeSectionBaseCertificationFragment {

    private HomeSectionUserCertificationsAdapter mAdapter;

    // region # Creation Methods
    @NonNull
    public static HomeSectionUserCertificationsFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();
        HomeSectionUserCertificationsFragment fragment = new HomeSectionUserCertificationsFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(arguments);
        return fragment;
    }
    // endregion

    // region # Lifecycle Methods
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();
        mAdapter = new HomeSectionUserCertificationsAdapter(mContext);
        // The inherited RecyclerView must already exist when onCreate runs, because the adapter is
        // attached to it here.
        mRecyclerView.setAdapter(mAdapter);

        // Fires on every onCreate, so a recreated fragment records the event again.
        Analytics.getInstance().trackEvent(R.string.event_viewed_certification_home_screen);
    }
    // endregion

    // region # Data Methods
    @Override
    protected void onDataLoaded(@NonNull HomeSectionBaseLoader.SectionLoaderData data) {
        // Runs the superclass handling first.
        super.onDataLoaded(data);
        mAdapter.setData(data.items);
        // Runs again after setData so the count text reflects the newly loaded items rather than
        // the state at view creation.
        setupHeaderButton();
    }
    // endregion

    // region # UI Methods
    @Override
    protected void setLayoutManager() {
        Debug.v();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
    }

    @Override
    protected void setupHeaderButton() {
        Debug.v();
        mViewAllButton.setVisibility(View.VISIBLE);
        // Turns off caps so the count text keeps its string casing.
        mViewAllButton.setAllCaps(false);
        // A count of 1 uses x_question; 0, 5 or any other count uses x_questions, with the count
        // passed as the format argument.
        mViewAllButton.setText(getString(mAdapter.getNumberOfAvailableQuestions() == 1 ? R.string.x_question : R.string.x_questions, mAdapter.getNumberOfAvailableQuestions()));
    }
    // endregion
}
