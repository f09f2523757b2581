/*
 * Displays an about screen whose buttons open a Facebook page, a Twitter page or the app rating
 * intent, logging an analytics event before each one. onCreateView reads the two social links from
 * App into fields, and onClick later reads those fields. A button whose link is null or empty is
 * hidden, so its click branch only runs when a link exists.
 */
package com.qualadex.android.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.App;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * Shows information about the app with links to social pages and app rating.
 */
public class AboutFragment extends NavigationFragment {
    /**
     * Set in onCreateView from App. When null or empty, the matching button is set to GONE.
     */
    private String mFacebookLink;
    private String mTwitterLink;

    /**
     * NavigationFragment.setupBundle stores the navigation item and position as arguments on the
     * new fragment, ready for the fragment's lifecycle to read.
     */
    public static AboutFragment newInstance(final NavigationItemAsset navigationItem, final int position) {
        Debug.v();

        final AboutFragment fragment = new AboutFragment();

        NavigationFragment.setupBundle(fragment, navigationItem, position);

        return fragment;
    }

    @Override
    protected int getLayoutViewId() {
        return R.layout.fragment_about;
    }

    @Override
    public void onClick(final View view) {
        Debug.v();

        final int id = view.getId();

        // Each branch logs its analytics event before starting the activity, so the tap is
        // recorded even if starting the activity fails.
        if (id == R.id.facebook) {
            Analytics.getInstance().trackEvent(R.string.event_tapped_on_like_us_on_facebook);
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            // This link is non-empty here, because onCreateView hides the button when the link is
            // empty and a GONE view receives no clicks.
            intent.setData(Uri.parse(mFacebookLink));
            startActivity(intent); // Start intent
        } else if (id == R.id.twitter) {
            Analytics.getInstance().trackEvent(R.string.event_tapped_on_follow_us_on_twitter);
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(mTwitterLink));
            startActivity(intent); // Start intent
        } else if (id == R.id.rate) {
            Analytics.getInstance().trackEvent(R.string.event_tapped_on_rate_this_app);
            // Utils builds the rating intent from the host context rather than from a stored link,
            // so this button is never hidden.
            startActivity(Utils.getRateIntent(mContext)); // Start intent
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        Debug.v();

        // Use super to get base layout
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        // Listeners are attached before the visibility checks. A hidden button keeps its listener
        // but cannot be tapped.
        view.findViewById(R.id.facebook).setOnClickListener(this);
        view.findViewById(R.id.twitter).setOnClickListener(this);
        view.findViewById(R.id.rate).setOnClickListener(this);

        // Links are read again on every view creation, so a changed value in App is picked up when
        // the view is rebuilt.
        mFacebookLink = App.getInstance(mContext).getFacebookLink();
        if (TextUtils.isEmpty(mFacebookLink)) {
            // Hide the facebook button
            ((Button) view.findViewById(R.id.facebook)).setVisibility(View.GONE);
        }

        mTwitterLink = App.getInstance(mContext).getTwitterLink();
        if (TextUtils.isEmpty(mTwitterLink)) {
            // Hide the twitter button
            ((Button) view.findViewById(R.id.twitter)).setVisibility(View.GONE);
        }

        // Return updated view
        return view;
    }
}
