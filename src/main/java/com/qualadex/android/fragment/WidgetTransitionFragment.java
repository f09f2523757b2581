/*
 * Shows a banner whose action view starts a questionnaire through TransitionHelper and records the
 * tap in analytics. newInstance attaches empty arguments, onCreateView inflates the layout and
 * registers the fragment as the action view's click listener, and onClick reacts only to that
 * view.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.TransitionHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.HashMap;
import java.util.Map;

public class WidgetTransitionFragment extends BaseFragment {

    public static WidgetTransitionFragment newInstance() {
        Debug.v();

        Bundle arguments = new Bundle();

        WidgetTransitionFragment fragment = new WidgetTransitionFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onClick(View view) {
        Debug.v();

        // The event is tracked only when a navigation item comes back from starting the
        // questionnaire. Its properties hold that item's deep link and the banner title and body
        // joined by a newline.
        if (view.getId() == R.id.action_view) {
            NavigationItemAsset navigationItem = TransitionHelper.getInstance().startQuestionnaire(mContext);
            if (navigationItem != null) {
                Map<String, String> properties = new HashMap<>();
                properties.put(getString(R.string.property_link_destination), Utils.createDeeplinkUri(navigationItem).toString());
                properties.put(getString(R.string.property_text), getString(R.string.user_transitions_banner_title) + "\n" + getString(R.string.user_transitions_banner_body));
                Analytics.getInstance().trackEvent(R.string.event_selected_banner, properties);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_widget_transition, container, false);

        View actionView = mView.findViewById(R.id.action_view);
        actionView.setOnClickListener(this);

        return mView;
    }

    @Override
    public void updateView(int loaderId) {
        Debug.v();
    }

}
