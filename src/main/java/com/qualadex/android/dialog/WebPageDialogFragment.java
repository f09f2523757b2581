package com.qualadex.android.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.R;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.WebPageAsset;
import com.qualadex.android.ui.ContentWebView;

import java.util.HashMap;

public class WebPageDialogFragment extends SuperDialogFragment {
    public static WebPageDialogFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        // Store the values the caller provided into a bundle.
        // The bundle is then saved by the Android base SDK in the event of process death.
        // This bundle is then handed back to us so that we can pull out the
        // values we need to recreate the state.
        Bundle args = new Bundle();
        args.putParcelable(KEY_NAVIGATION_ITEM, navigationItemAsset);

        WebPageDialogFragment fragment = new WebPageDialogFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        if (args != null) {
            mNavigationItemAsset = args.getParcelable(KEY_NAVIGATION_ITEM);

            // Track event.
            HashMap<String, String> properties = new HashMap<>();
            properties.put(getString(R.string.property_asset_id), String.valueOf(mNavigationItemAsset.getResourceId()));
            Analytics.getInstance().trackEvent(R.string.event_viewed_web_page_overlay, properties);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        mDialogLayout = inflater.inflate(R.layout.fragment_web_page_dialog, container, false);
        mDialogLayout.findViewById(R.id.btn_close).setOnClickListener(v -> dismissAllowingStateLoss());

        WebPageAsset webPage = AssetHelper.loadWebPage(mContext.getContentResolver(), String.valueOf(mNavigationItemAsset.getResourceId()));
        if (webPage != null) {
            // Set the web page into the dialog.
            TextView title = mDialogLayout.findViewById(R.id.title);
            title.setText(webPage.getTitle());

            ContentWebView content = mDialogLayout.findViewById(R.id.content);
            content.setContent(webPage, webPage.getContent());
        }

        return mDialogLayout;
    }
}
